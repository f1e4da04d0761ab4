/*
 * Runs the question-answering screen for a fifth-level chapter and lays a live-picture overlay
 * over it while a live session is active. onCreate copies the chapter fields from the intent into
 * inherited state and requests the data behind a progress dialog. It also registers a LivingUtils
 * callback whose status drives switchModeLiving and switchModeNormal. initLivingPicture inflates
 * the overlay once, and the two switch methods add it to or remove it from mMainlayout.
 */
package com.alrovia.tk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.tk.bean.TiKuFivethLevelBean;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.Logger;

public class ResultDoActivity extends BaseDoActivity{
	private RelativeLayout mMainlayout = null;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Stays true until the overlay is first added; after that, switchModeLiving adds nothing more.
	 */
	public boolean livingFirstFlag = true;

	public RelativeLayout livingLayout;

	public boolean mLivingPicVisible;

	public ImageView livingImage;

	public ImageView closeImage;

	private DisplayImageOptions options2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		mMainlayout = (RelativeLayout) findViewById(R.id.main_relativelayout);

		Intent intent = this.getIntent();
		// The intent must carry the bank id and a TiKuFivethLevelBean under "bean_five", whose
		// fields become the chapter being answered.
		tiku_id = intent.getStringExtra("tiku_id");
		TiKuFivethLevelBean tflb = (TiKuFivethLevelBean) intent
				.getSerializableExtra("bean_five");
		chapterID = tflb.getId();
		paperType = tflb.getPaperType();
		chapterName = tflb.getName();
		chapterTypeName = tflb.getTypeName();
		chapterTag = "5";
		// Purchase state comes from the shared Constants value and is true only when it is exactly
		// "1".
		isBuy = Constants.onLineIsBuy.equals("1");
		isJiaojuan = true;
		initView();
		setStartTime();
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.show();
		requestData();
		// The overlay views must exist before the living callback can show or hide them.
		initLivingPicture();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.living_capture_icon)
				.showImageForEmptyUri(R.drawable.living_capture_icon)
				.showImageOnFail(R.drawable.living_capture_icon)
				.cacheInMemory(false).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		if (livingUtils == null) {
			livingUtils = new LivingUtils(this, tiku_id, "3");
			LivingUtils.ILivingNotify iln = new LivingUtils.ILivingNotify() {

				@Override
				public void statusChanged(LivingResult lr) {
					// A null result hides the overlay. Status 2 shows it and loads the head image,
					// showing the capture icon while loading, for an empty address or on failure.
					// Any other status changes nothing.
					if (lr == null) {
						switchModeNormal();
					} else if (lr.Status == 2) {
						switchModeLiving();
						mImageLoader.displayImage(lr.headUrl,
								livingImage, options2);
					}

				}

				@Override
				public void statusClose() {
					switchModeNormal();
				}

			};
			livingUtils.setiLivingNotify(iln);
		}

		// Replaces the inherited handler with one that only logs each message it receives.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Logger.i("题库", "？？？？？？？");
			};
		};

	}

	private void initLivingPicture() {
		LayoutInflater mLayoutInflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		livingLayout = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.living_picture, null);
		livingImage = (ImageView) livingLayout.findViewById(R.id.living_image);
		mLivingPicVisible = false;
		livingImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (livingUtils != null) {
					// The session is opened only when callLiving returns true for this bank with
					// mode "3".
					if (livingUtils.callLiving(tiku_id, "3")) {
						livingUtils.OpenLiving();
					}
				}
			}
		});
		closeImage = (ImageView) livingLayout.findViewById(R.id.close_image);
		closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchModeNormal();

			}
		});
	}

	private void switchModeLiving() {
		try {
			// The overlay is added at full size only on the first call; later calls leave it off
			// screen, even after switchModeNormal has removed it.
			if (livingFirstFlag) {
				mMainlayout.addView(livingLayout, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				mLivingPicVisible = true;
				livingFirstFlag = false;
			}
		} catch (Exception e) {
		}

	}

	private void switchModeNormal() {
		try {
			if (livingLayout != null && mMainlayout != null) {
				// Removing a view that is not attached has no effect, so this may run any number
				// of times.
				mMainlayout.removeView(livingLayout);
				mLivingPicVisible = false;
			}
		} catch (Exception e) {
		}
	}

	

}
