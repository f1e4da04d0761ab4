/*
 * Lets the user draw over the image passed in the "imagePath" extra with a stroke color, an eraser
 * or a mosaic brush at a chosen width, then saves the edited image and returns its new path. All
 * drawing state lives in the MosaicView. The activity only pushes effect, color and width into it,
 * and mirrors its path count onto the undo and erase buttons. One shared click listener handles
 * every color swatch plus the erase and mosaic buttons, so the active tool is whichever was tapped
 * last. Back, the top-left button and a successful save all leave through Exsit.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.view.MosaicView;

public class ImageEditorPaintActivity extends BasePermissionActivity {
	
	/**
	 * Erase stays disabled until at least one path exists. Erase and mosaic use their selected
	 * state to show which tool is active.
	 */
	private ImageView iv_paint_erase, iv_paint_mosaic;
	private RelativeLayout ll_paints_width;
	/**
	 * Row of color swatches; its RelativeLayout children are scanned to move the selection marker.
	 */
	private LinearLayout ll_paints;
	
	/**
	 * Undo button, enabled only while the view reports a path count above zero.
	 */
	private ImageView iv_paint_clear;

	private Activity mContext;
	private MosaicView mvImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editor_paint);

		mContext = this;
		// 图片路径
		String path = getIntent().getStringExtra("imagePath");

		mvImage = (MosaicView) findViewById(R.id.iv_content);
		
		// Starts editable with the same color as the black swatch case, so drawing works before
		// any swatch is tapped.
		mvImage.setEditable(true);
		mvImage.setSrcPath(path);
		mvImage.setStrokeColor(Color.parseColor("#FF000000"));
		// At a count of zero nothing can be undone or erased, so both buttons are disabled and
		// erase is deselected.
		mvImage.setOnPathCountChangeListener(new  MosaicView.PathCountChangeListener() {
			
			@Override
			public void OnPathCountChange(int count) {
				if (count>0){
					iv_paint_clear.setEnabled(true);
					iv_paint_erase.setEnabled(true);
				}else{
					iv_paint_clear.setEnabled(false);
					iv_paint_erase.setEnabled(false);
					iv_paint_erase.setSelected(false);
				}
			}
		});
		
		ll_paints = (LinearLayout)findViewById(R.id.ll_paints);
		iv_paint_clear = (ImageView)findViewById(R.id.iv_paint_clear);
		// Starts disabled, matching an empty drawing.
		iv_paint_clear.setEnabled(false);
		iv_paint_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Undo is handled entirely by the view; this button keeps no state of its own.
				mvImage.backUpPath();
			}
		});
		iv_paint_erase = (ImageView)findViewById(R.id.iv_paint_erase);
		iv_paint_erase.setEnabled(false);
		iv_paint_mosaic = (ImageView)findViewById(R.id.iv_paint_mosaic);
		
		RelativeLayout rl_paint_color_black = (RelativeLayout)findViewById(R.id.rl_paint_color_black);
		RelativeLayout rl_paint_color_grey = (RelativeLayout)findViewById(R.id.rl_paint_color_grey);
		RelativeLayout rl_paint_color_red = (RelativeLayout)findViewById(R.id.rl_paint_color_red);
		RelativeLayout rl_paint_color_yellow = (RelativeLayout)findViewById(R.id.rl_paint_color_yellow);
		RelativeLayout rl_paint_color_green = (RelativeLayout)findViewById(R.id.rl_paint_color_green);
		RelativeLayout rl_paint_color_blue = (RelativeLayout)findViewById(R.id.rl_paint_color_blue);
		RelativeLayout rl_paint_color_purple = (RelativeLayout)findViewById(R.id.rl_paint_color_purple);
		// Shared by all nine tool views. The tapped view decides both which swatch shows a marker
		// and which effect is set.
		View.OnClickListener paintClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the ImageView marker inside the tapped swatch and hides it in every other
				// swatch. When erase or mosaic is tapped, v is an ImageView and matches no
				// RelativeLayout child, so every marker is hidden.
				for (int i = 0; i < ll_paints.getChildCount(); i++) {
					if (ll_paints.getChildAt(i) instanceof RelativeLayout) {
						boolean selected = (v == ll_paints.getChildAt(i));
						for (int j = 0; j < ((ViewGroup)ll_paints.getChildAt(i)).getChildCount(); j++) {
							if (((ViewGroup)ll_paints.getChildAt(i)).getChildAt(j) instanceof ImageView) {
								if (selected) {
									((ViewGroup)ll_paints.getChildAt(i)).getChildAt(j)
									.setVisibility(View.VISIBLE);
								} else {
									((ViewGroup)ll_paints.getChildAt(i)).getChildAt(j)
									.setVisibility(View.INVISIBLE);
								}
							}
						}
					}
				}
				// Both tool buttons are cleared first, so only the one tapped below ends up
				// selected; tapping a swatch leaves neither selected.
				iv_paint_erase.setSelected(false);
				iv_paint_mosaic.setSelected(false);
				
				// Each color case sets the COLOR effect before the color, so tapping a swatch
				// after the eraser or mosaic returns to plain drawing.
				switch (v.getId()) {
				case R.id.rl_paint_color_black:
					mvImage.setEffect(MosaicView.Effect.COLOR);
					mvImage.setStrokeColor(Color.parseColor("#FF000000"));
					ll_paints_width.setVisibility(View.VISIBLE);
					break;
				case R.id.rl_paint_color_grey:
					mvImage.setEffect(MosaicView.Effect.COLOR);
					mvImage.setStrokeColor(Color.parseColor("#FF898989"));
					ll_paints_width.setVisibility(View.VISIBLE);
					break;
				case R.id.rl_paint_color_red:
					mvImage.setEffect(MosaicView.Effect.COLOR);
					mvImage.setStrokeColor(Color.parseColor("#FFE13333"));
					ll_paints_width.setVisibility(View.VISIBLE);
					break;
				case R.id.rl_paint_color_yellow:
					mvImage.setEffect(MosaicView.Effect.COLOR);
					mvImage.setStrokeColor(Color.parseColor("#FFF48808"));
					ll_paints_width.setVisibility(View.VISIBLE);
					break;
				case R.id.rl_paint_color_green:
					mvImage.setEffect(MosaicView.Effect.COLOR);
					mvImage.setStrokeColor(Color.parseColor("#FF2DB962"));
					ll_paints_width.setVisibility(View.VISIBLE);
					break;
				case R.id.rl_paint_color_blue:
					mvImage.setEffect(MosaicView.Effect.COLOR);
					mvImage.setStrokeColor(Color.parseColor("#FF00C5F6"));
					ll_paints_width.setVisibility(View.VISIBLE);
					break;
				case R.id.rl_paint_color_purple:
					mvImage.setEffect(MosaicView.Effect.COLOR);
					mvImage.setStrokeColor(Color.parseColor("#FF8A2DB5"));
					ll_paints_width.setVisibility(View.VISIBLE);
					break;
				case R.id.iv_paint_erase:
					iv_paint_erase.setSelected(true);
					mvImage.setEffect(MosaicView.Effect.ERASE);
					ll_paints_width.setVisibility(View.VISIBLE);
					break;
				case R.id.iv_paint_mosaic:
					iv_paint_mosaic.setSelected(true);
					mvImage.setEffect(MosaicView.Effect.MOSAIC);
					ll_paints_width.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				
			}
		};
		
		iv_paint_erase.setOnClickListener(paintClick);
		iv_paint_mosaic.setOnClickListener(paintClick);
		rl_paint_color_black.setOnClickListener(paintClick);
		rl_paint_color_grey.setOnClickListener(paintClick);
		rl_paint_color_red.setOnClickListener(paintClick);
		rl_paint_color_yellow.setOnClickListener(paintClick);
		rl_paint_color_green.setOnClickListener(paintClick);
		rl_paint_color_blue.setOnClickListener(paintClick);
		rl_paint_color_purple.setOnClickListener(paintClick);
		
		// Assigned after paintClick is built, which is enough because the listener only reads it
		// when a tool is tapped.
		ll_paints_width = (RelativeLayout)findViewById(R.id.ll_paints_width);
		SeekBar volumeSeekbar = (SeekBar) findViewById(R.id.sb_progress);
		volumeSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Width is applied only when a drag ends, as 4 plus progress/5 in integer
						// division: progress 37 gives 4+7 = 11, progress 0 gives 4.
						int progress = seekBar.getProgress();
						mvImage.setStrokeWidth(4+progress/5);
						
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						
					}
				});
		// 初始化Seekbar进度
		volumeSeekbar.setProgress(50);

		// setProgress does not go through onStopTrackingTouch, so the width for the starting
		// progress is set directly: 4+50/5 = 14. It runs as a task posted to the UI thread, after
		// onCreate returns.
		volumeSeekbar.post(new Runnable() {

			@Override
			public void run() {
				mvImage.setStrokeWidth(14);
			}
		});

		findViewById(R.id.tv_top_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Exsit();
			}
		});
		
		findViewById(R.id.top_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// saveImage returns the saved file's path, or null on failure. Only a non-null
				// path is sent back under "imagePath" with RESULT_OK; otherwise the user stays
				// here and sees a toast.
				String newPath = mvImage.saveImage();
				if(newPath != null){
					Intent intent = new Intent();
					intent.putExtra("imagePath", newPath);
					setResult(RESULT_OK, intent);
					Exsit();
				}else{					
					DialogUtil.showToast(mContext, "图片保存失败");
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Exsit();
	}
	
	private void Exsit() {
		// overridePendingTransition has to follow finish() for these animations to apply to this
		// exit.
		finish();
		mContext.overridePendingTransition(R.anim.push_text_left_in, R.anim.push_text_right_out);
	}
}
