/*
 * Runs a text-style editor over an EditEntity passed in the "edit" extra, with the soft keyboard
 * and a style panel taking turns at the bottom of the screen. Each control (text field, clear
 * button, alignment, direction, colour strip, opacity bar, size buttons) writes straight into the
 * shared edit object and calls notifyEdit, which saves it through SharedUtil and fires a
 * content-URI change so other screens can follow along live. The "editType" extra picks the
 * starting view: a panel tab, or the keyboard. Only the top_right button returns the edited entity
 * as the activity result; the back key and a tap on the background close without setting one.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

public class UpdateCoverEditActivity extends BasePermissionActivity{

	private Activity mContext;
	/**
	 * Width in pixels of one colour cell. It is set once in onCreate and used both to lay out the
	 * strip and to turn a touch x into a cell index.
	 */
	private float width; 
	private int colorSelecet,colorUnSelect;
	private String tempColor,tempTrans;
	/**
	 * Font size in the units shown in tv_size. edit.fontSize keeps the pixel value from
	 * DensityUtil.dip2px of this number.
	 */
	private int tempSize;
	/**
	 * Hex RGB strings for the colour strip, 24 entries. Index i must match reslist[i], because one
	 * touch position indexes both arrays.
	 */
	private String colorlist[] ={"ffffff","cccccc","999999","666666","333333","000000",
								"cc6600","990000","cc0000","ff0000","ff6600","ff9900",
								"ffcc00","99cc00","66cc00","009900","66ccff","0099ff",
								"0066cc","000066","330066","660099","ff3399",
								"ffcccc"};      
	/**
	 * Preview drawables, one for each colorlist entry and in the same order. They are shown in the
	 * popup and in iv_cur_color.
	 */
	private int reslist[] = { R.drawable.white_point_strock,
							  R.drawable.color_point_cccccc,
							  R.drawable.color_point_999999,
							  R.drawable.color_point_666666,
							  R.drawable.color_point_333333,
							  R.drawable.color_point_000000,
							  
							  R.drawable.color_point_cc6600,
							  R.drawable.color_point_990000,
							  R.drawable.color_point_cc0000,
							  R.drawable.color_point_ff0000, 
							  R.drawable.color_point_ff6600,
							  R.drawable.color_point_ff9900,
							  
							  R.drawable.color_point_ffcc00,
							  R.drawable.color_point_99cc00,
							  R.drawable.color_point_66cc00, 
							  R.drawable.color_point_009900,
							  R.drawable.color_point_66ccff,
							  R.drawable.color_point_0099ff,
							  
							  R.drawable.color_point_0066cc,
							  R.drawable.color_point_000066,
							  R.drawable.color_point_330066,
							  R.drawable.color_point_660099,
							  R.drawable.color_point_ff3399,
							  R.drawable.color_point_ffcccc
										
	};
	
	private RelativeLayout root_View;
	private EditText edt_content;
	private TextView tv_size_decrease;
	private TextView tv_size_increase;
	private TextView tv_size;
	private TextView tv_style_type;
	private TextView tv_style_font;
	private ImageView iv_text_style; 
	private ImageView iv_text_jianpan;
	
	private LinearLayout rg_text_align_1;
	private ImageView iv_text_align_left; 
	private ImageView iv_text_align_center;
	private ImageView iv_text_align_right;
	private LinearLayout rg_text_align_2;
	private ImageView iv_text_align_horizon; 
	private ImageView iv_text_align_vertical;
	private View top_right;
	private ImageView iv_content_clear;
	private LinearLayout ll_text_style_s_c1,ll_text_style_s_c2;
	private View rl_font_default,rl_font_sans,rl_font_serif,rl_font_monospace;
	private View iv_font_default,iv_font_sans,iv_font_serif,iv_font_monospace;
	private View ll_text_style;
	private View iv_style_type,iv_style_font;	
	private ImageView iv_cur_color;
	private TextView tv_cur_transparent;
	private LinearLayout ll_colors;
	private SeekBar sb_progress;
	
	/**
	 * Colour preview bubble. It is inflated on the first strip touch, added to root_View, and then
	 * reused and moved on every later touch.
	 */
	private View PopupView;
	private EditEntity edit;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_edit);
		mContext = this;
		int[] screenPixels = ToolsUtil.getScreenPixels(mContext);
		// Spreads the screen width, minus the DensityUtil.dip2px(80) margin, evenly over the 24
		// colours. If that leaves 480 px, each cell is 20 px.
		width = (screenPixels[0] - DensityUtil.dip2px(mContext, 80))/colorlist.length; 
		colorSelecet = mContext.getResources().getColor(R.color.text_select2);
		colorUnSelect = mContext.getResources().getColor(R.color.info_grey);		
		
		// Every handler below reads and writes this one object, so it must be present in the
		// intent before anything else touches it.
		edit = (EditEntity) getIntent().getSerializableExtra("edit");
		int editType = getIntent().getIntExtra("editType", 0);
		tempSize = DensityUtil.px2dip(mContext,edit.fontSize);
		
		root_View = (RelativeLayout)findViewById(R.id.root_View);
		// The half-transparent backdrop is applied 500 ms after creation, not at once. Exist later
		// clears it back to transparent.
		root_View.postDelayed(new Runnable() {			
			@Override
			public void run() {
				root_View.setBackgroundColor(mContext.getResources().getColor(R.color.half_transparent));
			}
		}, 500);
		root_View.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ToolsUtil.hideSoftKeyboard(mContext, edt_content);
				Exist();
			}
		});
		
		//根据被遮挡的高度判断软键盘是否弹出
		root_View.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {			
			@Override
			public void onGlobalLayout() {
				int rootInvisibleHeight = root_View.getRootView().getHeight() - root_View.getHeight();
				Logger.e("", rootInvisibleHeight+"");
				if (rootInvisibleHeight > 200) {
					if(ll_text_style.getVisibility() == View.VISIBLE){
						ll_text_style.setVisibility(View.GONE);
						iv_text_style.setVisibility(View.VISIBLE);
						iv_text_jianpan.setVisibility(View.GONE);
					}
				} else if (rootInvisibleHeight > 0) {
					ll_text_style.setVisibility(View.VISIBLE);
					iv_text_style.setVisibility(View.GONE);
					iv_text_jianpan.setVisibility(View.VISIBLE);
				}
			}
		});
		
		ll_text_style = findViewById(R.id.ll_text_style);
		// Consumes taps on the panel so they do not fall through to root_View, whose click
		// listener closes the screen.
		ll_text_style.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
		iv_text_style =(ImageView) findViewById(R.id.iv_text_style);
		iv_text_style.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ToolsUtil.hideSoftKeyboard(mContext, edt_content);
				// The keyboard is hidden first and the panel is shown 100 ms later, so the two do
				// not take up the bottom area at the same moment.
				edt_content.postDelayed(new Runnable() {			
					@Override
					public void run() {
						ll_text_style.setVisibility(View.VISIBLE);
					}
				}, 100);	
				iv_text_style.setVisibility(View.GONE);
				iv_text_jianpan.setVisibility(View.VISIBLE);
			}
		});
		iv_text_jianpan = (ImageView)findViewById(R.id.iv_text_jianpan);
		iv_text_jianpan.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				iv_text_style.setVisibility(View.VISIBLE);
				iv_text_jianpan.setVisibility(View.GONE);
				ll_text_style.setVisibility(View.GONE);
				// The reverse switch hides the panel right away and asks for the keyboard 150 ms
				// later.
				edt_content.postDelayed(new Runnable() {			
					@Override
					public void run() {
						ToolsUtil.showSoftKeyboard(mContext, edt_content);
					}
				}, 150);				
			}
		});
		edt_content = (EditText)findViewById(R.id.edt_content);
		edt_content.setText(edit.text);
		// Puts the cursor after the existing text. An empty string gives position 0.
		edt_content.setSelection(edit.text.length());
		edt_content.addTextChangedListener(new TextWatcher() {				
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0){
					iv_content_clear.setVisibility(View.VISIBLE);
				}else{
					iv_content_clear.setVisibility(View.INVISIBLE);
				}
			}				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}				
			@Override
			public void afterTextChanged(Editable s) {					
				// Posted so the handler reads the field's final text after this edit has been
				// applied, then copies it into edit.text and notifies.
				edt_content.post(new Runnable() {
					@Override
					public void run() {
						String content = edt_content.getText().toString();
						edit.text=content;
						notifyEdit();
					}
				});
			}
		});
		iv_content_clear = (ImageView)findViewById(R.id.iv_content_clear);
		iv_content_clear.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// setText("") also triggers the TextWatcher, which later posts the same empty
				// text. The direct assignment here updates edit at once.
				edt_content.setText("");
				edit.text = "";
				notifyEdit();
			}
		});
		
		top_right = findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ToolsUtil.hideSoftKeyboard(mContext, edt_content);
				// The only exit that hands the edited entity back with RESULT_OK.
				Intent resultIntent = new Intent();
				resultIntent.putExtra("edit", edit);
				setResult(RESULT_OK, resultIntent);
				Exist();
			}
		});
		
		tv_style_type = (TextView)findViewById(R.id.tv_style_type);
		tv_style_type.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Switches to the first tab. It shows container c1, highlights the "type" label
				// and moves the underline. The fields set further down are only read at click
				// time, so this works even though they are assigned after the listener.
				ll_text_style_s_c1.setVisibility(View.VISIBLE);
				ll_text_style_s_c2.setVisibility(View.GONE);
				tv_style_type.setTextColor(colorSelecet);
				tv_style_font.setTextColor(colorUnSelect);
				iv_style_type.setVisibility(View.VISIBLE);
				iv_style_font.setVisibility(View.GONE);
			}
		});
		tv_style_font = (TextView)findViewById(R.id.tv_style_font);
		tv_style_font.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ll_text_style_s_c1.setVisibility(View.GONE);
				ll_text_style_s_c2.setVisibility(View.VISIBLE);
				tv_style_type.setTextColor(colorUnSelect);
				tv_style_font.setTextColor(colorSelecet);
				iv_style_type.setVisibility(View.GONE);
				iv_style_font.setVisibility(View.VISIBLE);
			}
		});
		
		ll_text_style_s_c1 = (LinearLayout)findViewById(R.id.ll_text_style_s_c1);
		ll_text_style_s_c2 = (LinearLayout)findViewById(R.id.ll_text_style_s_c2);
		iv_style_type = findViewById(R.id.iv_style_type);
		iv_style_font = findViewById(R.id.iv_style_font);
		//=======对齐方式=======
		rg_text_align_1 = (LinearLayout)findViewById(R.id.rg_text_align_1);
		iv_text_align_left  = (ImageView) findViewById(R.id.iv_text_align_left);
		iv_text_align_center = (ImageView) findViewById(R.id.iv_text_align_center);
		iv_text_align_right = (ImageView) findViewById(R.id.iv_text_align_right);
		// Maps the stored alignType to a button: positive means right, negative means left, zero
		// means center. Any value, such as 5 or -3, lands in one of the three.
		if(edit.alignType>0){
			iv_text_align_right.setSelected(true);
		}else if(edit.alignType<0){
			iv_text_align_left.setSelected(true);
		}else{
			iv_text_align_center.setSelected(true);
		}
		View.OnClickListener listener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clears the selection on every child of the group, so only the tapped button
				// stays selected. Then it writes -1, 0 or 1 to match the check at the top.
				for(int i=0;i<rg_text_align_1.getChildCount();i++){
					rg_text_align_1.getChildAt(i).setSelected(false);
				}
				switch (v.getId()) {
				case R.id.iv_text_align_left:
					iv_text_align_left.setSelected(true);
					edit.alignType = -1;
					break;
				case R.id.iv_text_align_center:
					iv_text_align_center.setSelected(true);
					edit.alignType = 0;
					break;
				case R.id.iv_text_align_right:
					iv_text_align_right.setSelected(true);
					edit.alignType = 1;
					break;
				}
				notifyEdit();
			}
		};
		iv_text_align_left.setOnClickListener(listener);
		iv_text_align_center.setOnClickListener(listener);
		iv_text_align_right.setOnClickListener(listener);
		//=====文字走向=======
		rg_text_align_2 = (LinearLayout)findViewById(R.id.rg_text_align_2);
		iv_text_align_horizon = (ImageView) findViewById(R.id.iv_text_align_horizon);
		iv_text_align_vertical = (ImageView) findViewById(R.id.iv_text_align_vertical);
		if(edit.isVertical){
			iv_text_align_vertical.setSelected(true);
		}else{
			iv_text_align_horizon.setSelected(true);
		}
		View.OnClickListener listener2 = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Same one-of-two pattern for text direction. It stores a plain boolean in
				// edit.isVertical.
				for(int i=0;i<rg_text_align_2.getChildCount();i++){
					rg_text_align_2.getChildAt(i).setSelected(false);
				}
				switch (v.getId()) {
				case R.id.iv_text_align_horizon:
					iv_text_align_horizon.setSelected(true);
					edit.isVertical = false;
					break;
				case R.id.iv_text_align_vertical:
					iv_text_align_vertical.setSelected(true);
					edit.isVertical = true;
					break;
				}
				notifyEdit();
			}
		};
		iv_text_align_horizon.setOnClickListener(listener2);
		iv_text_align_vertical.setOnClickListener(listener2);
		
		iv_cur_color = (ImageView)findViewById(R.id.iv_cur_color);	
		ll_colors = (LinearLayout)findViewById(R.id.ll_colors);
		tv_cur_transparent = (TextView)findViewById(R.id.tv_cur_transparent);
		sb_progress = (SeekBar)findViewById(R.id.sb_progress);
		
		//设置颜色
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams((int)width, LinearLayout.LayoutParams.MATCH_PARENT);										
	    for(int i =0;i<colorlist.length;i++){	    	
	    	View view = new View(mContext);
	    	view.setLayoutParams(params);
	    	view.setBackgroundColor(Color.parseColor("#"+colorlist[i]));
	    	ll_colors.addView(view);
	    }
	    ll_colors.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				switch(me.getAction()) {  
			      case MotionEvent.ACTION_DOWN: 
			      case MotionEvent.ACTION_MOVE: 
			    	   // Turns the x inside the strip into a cell index and clamps it to 0..23.
			    	   // With 20 px cells, x = 130 gives index 6 ("cc6600"). A drag past the right
			    	   // end keeps index 23.
			    	   int position = (int) (me.getX()/width);
			    	   if(position<0){
			    		   position =0;
			    	   }
			    	   if(position>(colorlist.length-1)){
			    		   position =colorlist.length-1;
			    	   }
					   // Raw screen x is passed on for placing the popup. Each DOWN and MOVE event
					   // re-applies the colour and notifies.
					   showPopupwindow(position,me.getRawX());
			        break;
			      case MotionEvent.ACTION_UP:
			    	  if(PopupView!=null && PopupView.getVisibility()==View.VISIBLE){
			    		  PopupView.setVisibility(View.GONE);
			    	  }
			    	 break;
				}
				// Returning true keeps the gesture, so MOVE and UP events still arrive here.
				return true;
			}
		});
	    
	    //seekbar
	    sb_progress.setProgress(100);
	    sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Scales 0..100 onto a two-digit hex alpha. 50 gives 128, which is "80". 100 gives
				// 256, clamped to 255, which is "ff". 3 gives 7, which is padded to "07".
				int size = progress * 256 / 100;
				if(size < 0){
					size = 0;
				}
				if(size > 255){
					size = 255;
				}
				tempTrans = Integer.toHexString(size);
				if (tempTrans.length() == 1)
					tempTrans = "0" + tempTrans;
				tv_cur_transparent.setText(progress+"%");
				
				edit.transparent = tempTrans;
				notifyEdit();				
			}
		});
	    				
		//字体大小
		tv_size_decrease = (TextView)findViewById(R.id.tv_size_decrease);
		tv_size_decrease.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Decrements with a floor of 0. The value is shown as typed and stored in
				// edit.fontSize after DensityUtil.dip2px.
				tempSize = tempSize - 1;
				if(tempSize < 0){
					tempSize = 0;
				}
				tv_size.setText(tempSize+"");
				edit.fontSize = DensityUtil.dip2px(mContext, tempSize);
				notifyEdit();
			}
		});
		tv_size = (TextView)findViewById(R.id.tv_size);
		tv_size.setText(tempSize+"");
		tv_size_increase = (TextView)findViewById(R.id.tv_size_increase);
		tv_size_increase.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Increments with no upper bound, mirroring the decrease handler.
				tempSize = tempSize + 1;
				tv_size.setText(tempSize+"");
				edit.fontSize = DensityUtil.dip2px(mContext, tempSize);
				notifyEdit();				
			}
		});
		//=====字体
		rl_font_default = findViewById(R.id.rl_font_default);
		// Each font row keeps its selected state as a Boolean tag, and only one is true at a time.
		// The default row starts selected.
		rl_font_default.setTag(true);
		iv_font_default = findViewById(R.id.iv_font_default);
		rl_font_sans = findViewById(R.id.rl_font_sans);
		rl_font_sans.setTag(false);
		iv_font_sans = findViewById(R.id.iv_font_sans);
		rl_font_serif  = findViewById(R.id.rl_font_serif);
		rl_font_serif.setTag(false);
		iv_font_serif = findViewById(R.id.iv_font_serif);
		rl_font_monospace = findViewById(R.id.rl_font_monospace);
		rl_font_monospace.setTag(false);
		iv_font_monospace = findViewById(R.id.iv_font_monospace);
		
		View.OnClickListener listener3 = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// If the tapped row is already selected, nothing happens. Otherwise its tag and
				// check mark are turned on and the other three are turned off. This handler only
				// changes tags and visibility; it does not write to edit or call notifyEdit.
				switch (v.getId()) {
				case R.id.rl_font_default:
					if(!((Boolean)rl_font_default.getTag())){
						rl_font_default.setTag(true);
						iv_font_default.setVisibility(View.VISIBLE);
						rl_font_sans.setTag(false);
						iv_font_sans.setVisibility(View.GONE);
						rl_font_serif.setTag(false);
						iv_font_serif.setVisibility(View.GONE);
						rl_font_monospace.setTag(false);
						iv_font_monospace.setVisibility(View.GONE);
					}
					break;
				case R.id.rl_font_sans:
					if(!((Boolean)rl_font_sans.getTag())){
						rl_font_default.setTag(false);
						iv_font_default.setVisibility(View.GONE);
						rl_font_sans.setTag(true);
						iv_font_sans.setVisibility(View.VISIBLE);
						rl_font_serif.setTag(false);
						iv_font_serif.setVisibility(View.GONE);
						rl_font_monospace.setTag(false);
						iv_font_monospace.setVisibility(View.GONE);
					}
					break;
				case R.id.rl_font_serif:
					if(!((Boolean)rl_font_serif.getTag())){
						rl_font_default.setTag(false);
						iv_font_default.setVisibility(View.GONE);
						rl_font_sans.setTag(false);
						iv_font_sans.setVisibility(View.GONE);
						rl_font_serif.setTag(true);
						iv_font_serif.setVisibility(View.VISIBLE);
						rl_font_monospace.setTag(false);
						iv_font_monospace.setVisibility(View.GONE);
					}
					break;
				case R.id.rl_font_monospace:
					if(!((Boolean)rl_font_monospace.getTag())){
						rl_font_default.setTag(false);
						iv_font_default.setVisibility(View.GONE);
						rl_font_sans.setTag(false);
						iv_font_sans.setVisibility(View.GONE);
						rl_font_serif.setTag(false);
						iv_font_serif.setVisibility(View.GONE);
						rl_font_monospace.setTag(true);
						iv_font_monospace.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		};
		rl_font_default.setOnClickListener(listener3);
		rl_font_sans.setOnClickListener(listener3);
		rl_font_serif.setOnClickListener(listener3);
		rl_font_monospace.setOnClickListener(listener3);
		
		// Runs last so every view and listener above is in place before performClick fires them. 1
		// opens the panel on the font tab, 2 opens it on the type tab, and any other value shows
		// the keyboard after 100 ms.
		if(editType==1){
			ll_text_style.setVisibility(View.VISIBLE);
			tv_style_font.performClick();
		}else if(editType==2){
			ll_text_style.setVisibility(View.VISIBLE);
			tv_style_type.performClick();
		}else{
			edt_content.postDelayed(new Runnable() {			
				@Override
				public void run() {
					ToolsUtil.showSoftKeyboard(mContext, edt_content);
				}
			}, 100);
		}
	}
	@Override
	public void onBackPressed() {
		// Closes through the same path as a background tap, without setting a result.
		Exist();
	};
	
	private void Exist(){
		// Drops the backdrop, then posts finish and the slide transition so they run on a later
		// main-thread pass.
		root_View.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		root_View.post(new Runnable() {			
			@Override
			public void run() {
				finish();
				mContext.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);				
			}
		});
	}
	
	/**
	 * Shared by every control. It saves the current edit, then notifies observers of the
	 * "sc_new_edit_change" URI through the content resolver. It runs on every keystroke, seek step
	 * and colour move.
	 */
	private void notifyEdit(){
		SharedUtil.setEditEntity(mContext, edit);
		mContext.getContentResolver().notifyChange(
				MyContentProvider.getUri("sc_new_edit_change"),
				null);
	}
	
	private void showPopupwindow(int position, float x) {
		if(PopupView == null){				
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout=inflater.inflate(R.layout.popupwindow_do_more6,null);
			PopupView = layout;
			root_View.addView(PopupView);
		}	    
	    // Looked up through the activity after PopupView has been added to root_View, so it finds
	    // the view inside the inflated layout.
	    ImageView tv_color = (ImageView) findViewById(R.id.iv_choose_color);
	    tv_color.setImageResource(reslist[position]);
	    iv_cur_color.setImageResource(reslist[position]);
	    //计算popupwindow在屏幕的位置
	    int[] pLocation=new int[2];
	    ll_colors.getLocationOnScreen(pLocation);  	  
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 32),DensityUtil.dip2px(mContext, 60));   	    
	    // Keeps x within the strip's left and right edges. It then shifts the bubble 18 units left
	    // and places its top 46 units above the strip's screen y, less the status-bar height,
	    // which matches the RelativeLayout's margin space.
	    x = x < ll_colors.getLeft()?ll_colors.getLeft():x;
	    x = x > ll_colors.getRight()?ll_colors.getRight():x;
	    x = x - DensityUtil.dip2px(mContext, 18);	    
	    params.setMargins((int)x,pLocation[1]-DensityUtil.dip2px(mContext, 46)-ViewUtil.getStatusBarHeight(mContext),0,0);
	    PopupView.setLayoutParams(params);	    
	    PopupView.setVisibility(View.VISIBLE);
	    // The chosen hex string goes into edit.colorStr with no '#', in the same form as
	    // colorlist.
	    tempColor = colorlist[position];
	    edit.colorStr=tempColor;
	    notifyEdit();
	}
	
}
