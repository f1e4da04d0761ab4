/*
 * Lets the user place one text-and-image overlay on top of a photo and export the combined result.
 * onCreate builds an overlay layer backed by the image's base bitmap. It also builds a tab strip
 * of text sets (a built-in set copied from assets plus saved ones) and a row of previews for the
 * selected tab. Tapping a preview places a draggable overlay; its edit button opens another
 * screen, whose result updates that overlay through tempDetv. The confirm button renders the layer
 * at the source image's pixel size, writes a PNG and returns its path as the "imagePath" result.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MosaicView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageEditorTextActivity extends Activity {

	private ImageLoader mImageLoader=ImageLoader.getInstance();
	private Activity mContext;
	private String filePath;

	private RelativeLayout rl_iv_content;
	private MosaicView mvImage;
	private RelativeLayout rl_iv_text;
	private DragEditTextView tempDetv;
	private ImageTextEntity tempBean;
	/**
	 * Index 0 is always the built-in set from CopyLocalTexts, and entries read through SharedUtil
	 * follow it, so positions here match the tag on each tab view.
	 */
	private List<ImageTextTabEntity> tabs=new ArrayList<ImageTextTabEntity>();
	private LinearLayout ll_tabs;
	/**
	 * Tab currently shown in the preview row, and below it its position; tempIndex survives a tab
	 * rebuild in onActivityResult and is clamped there if the list shrank.
	 */
	private ImageTextTabEntity tempTab;
	private int tempIndex;

	private LinearLayout ll_texts;
	
	private String localIcon="default_text_icon.png";
	/**
	 * Paired by position with localTexts2 and with the preset layouts built in CopyLocalTexts: the
	 * entry here becomes the preview (smallFile), the one in localTexts2 the full image
	 * (filePath).
	 */
	private String[] localTexts={"default_text_1_a.png",
								 "default_text_2_a.png",
								 "default_text_3_a.png",
								 "default_text_4_a.png",
								 "default_text_5_a.png",
								 "default_text_6_a.png"
								};
	private String[] localTexts2={"default_text_1_b.png",
								 "default_text_2_b.png",
								 "default_text_3_b.png",
								 "default_text_4_b.png",
								 "default_text_5_b.png",
								 "default_text_6_b.png"
								};
	
	private int loadedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editor_text);
		mContext=this;
		
		filePath=getIntent().getStringExtra("imagePath");
		
		rl_iv_content=(RelativeLayout)findViewById(R.id.rl_iv_content);
		mvImage=(MosaicView)findViewById(R.id.iv_content);
		mvImage.setEditable(false);
		mvImage.setSrcPath(filePath);
		// Runs 100 ms later and reads mvImage's image rectangle; the new layer takes that
		// rectangle's width, height and top-left offset, so overlays are placed relative to the
		// drawn image rather than the whole container.
		rl_iv_content.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				rl_iv_text = new RelativeLayout(mContext);
				Rect rect=mvImage.getmImageRect();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.right-rect.left, rect.bottom-rect.top);
				params.setMargins(rect.left,rect.top,0,0);
				rl_iv_text.setLayoutParams(params);
				rl_iv_content.addView(rl_iv_text);
				
				// Any touch on the bare layer deselects every overlay; returning false leaves the
				// event unconsumed.
				rl_iv_text.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						for (int i = 0; i < rl_iv_text.getChildCount(); i++){
							rl_iv_text.getChildAt(i).setSelected(false);
						}
						return false;
					}
				});
				// With the base bitmap as its background, the layer itself shows the photo beneath
				// its overlays.
				Drawable d=new BitmapDrawable(mvImage.getBmBaseLayer());
				rl_iv_text.setBackgroundDrawable(d);
			}
		}, 100);
		
		
		
		
		textClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until the delayed setup above has created rl_iv_text; clearing all
				// children first means only one overlay exists at a time.
				if(rl_iv_text!=null){
					rl_iv_text.removeAllViews();
					// The tag is the preview's position in tempTab, set by setTexts.
					int index=(Integer)v.getTag();
					final ImageTextEntity bean=tempTab.imagetexts.get(index);
					
					for (int i = 0; i < rl_iv_text.getChildCount(); i++){
						if (rl_iv_text.getChildAt(i) instanceof DragScaleImageView){
							rl_iv_text.getChildAt(i).setSelected(false);
						}
					}
					
					// Fits the full image into a 400-pixel box, then raises the smaller side to at
					// least 120 while keeping the ratio. Example: 800x200 gives scale 0.5, so
					// 400x100; the height is below 120, so the width becomes 120*400/100 = 480 and
					// the height 120.
					BitmapUtil.Size size=BitmapUtil.getImageSize(bean.filePath);
					float scale1=((float)400)/size.width;
					float scale2=((float)400)/size.height;
					float scale=scale1<scale2?scale1:scale2;
					int i_width=(int) (size.width*scale);
					int i_height=(int) (size.height*scale);
					if(i_width<120){
						i_height=120*i_height/i_width;
						i_width=120;
					}
					if(i_height<120){
						i_width=120*i_width/i_height;
						i_height=120;
					}
						
					// A tap deselects the other children, delete removes this view, and edit
					// remembers the view and its entity before opening the editor with request
					// code 55.
					DragEditTextView detv=new DragEditTextView(mContext,new DragEditTextView.SingleClickListener() {
						
						@Override
						public void onSingleClick(DragEditTextView detv) {
							for (int i = 0; i < rl_iv_text.getChildCount(); i++){
								if (rl_iv_text.getChildAt(i) != detv)
									rl_iv_text.getChildAt(i).setSelected(false);
							}							
						}
						
						@Override
						public void onDeleteClick(DragEditTextView detv) {
							rl_iv_text.removeView(detv);
						}
						
						@Override
						public void onEditClick(DragEditTextView detv, ImageTextEntity bean) {
							tempDetv=detv;
							tempBean=bean;
							Intent intent=new Intent(mContext,DragEditTextActivity.class);
							intent.putExtra("textBean", tempBean);
							startActivityForResult(intent, 55);
						}

						@Override
						public void onLocationChange(DragEditTextView detv) {
							
						}
					},bean);
					detv.setClickable(true);
					
					// The view is 72 pixels larger than the image on each axis (552x192 in the
					// example above) and is centred in the layer; setH_W receives the image size
					// itself.
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(i_width+72, i_height+72);
					detv.setH_W(i_width, i_height);
					params1.addRule(RelativeLayout.CENTER_IN_PARENT);
					detv.setLayoutParams(params1);
					
					rl_iv_text.addView(detv);
					
					// The bitmap is loaded with the fit scale, not with the size raised to the 120
					// minimum.
					detv.setImageBitMap(BitmapUtil.getImage(bean.filePath, scale));				
					detv.setSelected(true);
				}
			}
		};
		
		// Highlights the tapped tab white, outlines the rest, and refills the preview row with
		// that tab's entries.
		tabClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index=(Integer)v.getTag();
				tempTab=tabs.get(index);
				for(int i=0;i<ll_tabs.getChildCount();i++){
					if(i==index){
						ll_tabs.getChildAt(i).setBackgroundResource(R.color.white);
					}else{
						ll_tabs.getChildAt(i).setBackgroundResource(R.drawable.bg_grey_stroke);
					}
				}
				tempIndex=index;
				setTexts(tempTab);
			}
		};
		
		//get tabs
		ImageTextTabEntity init=new ImageTextTabEntity();
		init.name="默认";
		init.tabIcon=CameraActivity.IMG_PATH+File.separator+"text"+File.separator+localIcon;
		init.imagetexts=CopyLocalTexts();
		tabs.add(init);
		List<ImageTextTabEntity> tabsTemp=SharedUtil.getLocalTexts(mContext);
		if(tabsTemp!=null && tabsTemp.size()>0){
			tabs.addAll(tabsTemp);
		}
		ll_tabs=(LinearLayout)findViewById(R.id.ll_tabs);
		// setTabs attaches tabClick, so the listeners above must be assigned before this call.
		setTabs(tabs,0);
		
		//get init texts
		tempTab=tabs.get(0);
		ll_texts=(LinearLayout)findViewById(R.id.ll_texts);
		// setTexts likewise attaches textClick to every preview it creates.
		setTexts(tempTab);

		//下载
		View iv_tabs_add=findViewById(R.id.iv_tabs_add);
		iv_tabs_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TextDownloadActivity.class);
				intent.putExtra("LEFT_TITLE","返回");
				// Request codes 56 here and 59 below both lead onActivityResult to rebuild the tab
				// list.
				startActivityForResult(intent, 56);
			}
		});
		
		//管理
		View iv_tabs_set=findViewById(R.id.iv_tabs_set);
		iv_tabs_set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TextManageActivity.class);
				intent.putExtra("LEFT_TITLE","返回");
				startActivityForResult(intent, 59);
			}
		});
		
		//top
		View tv_top_left=findViewById(R.id.tv_top_left);
		tv_top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View top_right=findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears selection on every overlay before the layer is captured 100 ms later.
				for (int i = 0; i < rl_iv_text.getChildCount(); i++){
					rl_iv_text.getChildAt(i).setSelected(false);
				}
				rl_iv_text.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						BitmapUtil.Size size=BitmapUtil.getImageSize(filePath);
						// The layer is rendered at the source file's pixel dimensions, not at its
						// on-screen size.
						Bitmap bitmap=ToolsUtil.getViewBitmap(mContext, rl_iv_text, size.width, size.height);
						try {
							File destfile=new File(CameraActivity.IMG_PATH);
							if(!destfile.exists()){
								destfile.mkdirs();
							}
							// This local name shadows the filePath field; the output is a new
							// timestamp-named PNG in IMG_PATH, and this path is what goes back to
							// the caller.
							String filePath=CameraActivity.IMG_PATH+File.separator+System.currentTimeMillis()+".png";
							FileOutputStream fos=new FileOutputStream(filePath);
							try {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.flush();
							} finally {
								fos.close();
							}
							
							Intent intent=new Intent();
							intent.putExtra("imagePath", filePath);
							setResult(RESULT_OK,intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							DialogUtil.showToast(mContext, "图片保存失败");
						}						
					}
				}, 100);					
			}
		});
	}
	
	/**
	 * Rebuilds the tab strip from scratch: each view is tagged with its list position for
	 * tabClick, and only the view at index gets the white background.
	 */
	private void setTabs(List<ImageTextTabEntity> tabs,int index){
		ll_tabs.removeAllViews();
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		for(int i=0;i<tabs.size();i++){
			View convertView=inflater.inflate(R.layout.item_tabs_info, null);
			convertView.setTag(i);
			ImageView iv_tab_info=(ImageView)convertView.findViewById(R.id.iv_tab_info);
			if(i==index){
				convertView.setBackgroundResource(R.color.white);
			}
			// Icons are read from local paths through the image loader's file scheme.
			mImageLoader.displayImage("file://"+tabs.get(i).tabIcon, iv_tab_info);
			convertView.setLayoutParams(params);
			ll_tabs.addView(convertView);
			convertView.setOnClickListener(tabClick);
		}
	}
	/**
	 * Replaces the preview row with one view per entry of the given tab, each tagged with its
	 * position for textClick and showing that entry's smallFile.
	 */
	private void setTexts(ImageTextTabEntity imagetexts){
		ll_texts.removeAllViews();
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(DensityUtil.dip2px(mContext, 5),DensityUtil.dip2px(mContext, 10),DensityUtil.dip2px(mContext, 5),DensityUtil.dip2px(mContext, 10));
		for(int i=0;i<imagetexts.imagetexts.size();i++){
			View convertView=inflater.inflate(R.layout.item_texture_info, null);
			convertView.setTag(i);
			ImageView iv_preview=(ImageView)convertView.findViewById(R.id.iv_preview);
			mImageLoader.displayImage("file://"+imagetexts.imagetexts.get(i).smallFile, iv_preview);
			convertView.setLayoutParams(params);
			ll_texts.addView(convertView);
			convertView.setOnClickListener(textClick);
		}
	}
	
	private View.OnClickListener tabClick;
	private View.OnClickListener textClick;

	/**
	 * Ensures the text folder and a .nomedia marker exist, copies any missing built-in assets into
	 * it, and returns six entities, each pairing a preview, a full image and a preset text layout.
	 * Existing files are never overwritten, so repeat calls only rebuild the list.
	 */
	private List<ImageTextEntity> CopyLocalTexts(){
		List<ImageTextEntity> imageTexts=new ArrayList<ImageTextEntity>();
		String path=CameraActivity.IMG_PATH+File.separator+"text";
		File destfile=new File(path);
		if(!destfile.exists()){
			destfile.mkdirs();
		}
		destfile=new File(path, "/.nomedia");
		if(!destfile.exists()){
			try {
				destfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// tes.get(j) is the layout for the j-th asset pair below, so this list must hold at least
		// as many entries as localTexts.
		ArrayList<List<TextEntity>> tes=new ArrayList<List<TextEntity>>();
		
		List<TextEntity> tes1=new ArrayList<TextEntity>();
		tes1.add(new TextEntity().set(500, 200, 0, 0, 500, 200, "请输入文字", 32, "ffffff", "99", 0, "宋体", 0, false, false, true, true));
		tes.add(tes1);
		
		List<TextEntity> tes2=new ArrayList<TextEntity>();
		tes2.add(new TextEntity().set(600, 200, 0, 58, 600, 85, "Photo by Me", 32, "000000", "ff", 0, "宋体", 0, false, false, true, true));
		tes.add(tes2);
		
		List<TextEntity> tes3=new ArrayList<TextEntity>();
		tes3.add(new TextEntity().set(600, 125, 120, 20, 475, 80, "Photo by Me", 32, "ffffff", "ff", 0, "宋体", -1, false, false, true, true));
		tes.add(tes3);
		
		List<TextEntity> tes4=new ArrayList<TextEntity>();
		tes4.add(new TextEntity().set(600, 450, 0, 203, 600, 85, "Photo by Me", 32, "ffffff", "ff", 0, "宋体", 0, false, false, true, true));
		tes.add(tes4);
		
		List<TextEntity> tes5=new ArrayList<TextEntity>();
		tes5.add(new TextEntity().set(600, 469, 0, 170, 600, 110, "我的摄影作品", 32, "ffffff", "ff", 0, "宋体", 0, false, false, true, true));
		tes5.add(new TextEntity().set(600, 469, 0, 290, 600, 45, "2016/8/18 Wuhan", 32, "ffffff", "ff", 0, "宋体", 0, false, false, true, true));
		tes.add(tes5);

		List<TextEntity> tes6=new ArrayList<TextEntity>();
		tes6.add(new TextEntity().set(583, 79, 60, 2, 521, 75, "我的摄影作品", 32, "ffffff", "ff", 0, "宋体", -1, false, false, true, true));
		tes.add(tes6);
		
		AssetManager mAssetManager = mContext.getResources().getAssets();
		for(int j=0;j<localTexts.length;j++){			
			File destfile1=new File(path, localTexts[j]);
			if(!destfile1.exists()){
				ToolsUtil.copyAsset(mAssetManager, localTexts[j], destfile1);
			}
			File destfile2=new File(path, localTexts2[j]);
			if(!destfile2.exists()){
				ToolsUtil.copyAsset(mAssetManager, localTexts2[j], destfile2);
			}
			ImageTextEntity t=new ImageTextEntity();
			t.smallFile=destfile1.getAbsolutePath();
			t.filePath=destfile2.getAbsolutePath();
			t.texts=tes.get(j);
			imageTexts.add(t);
		}		
		// The tab icon is copied as well, because the default tab's tabIcon points at this file.
		File destfile1=new File(path, localIcon);
		if(!destfile1.exists()){
			ToolsUtil.copyAsset(mAssetManager, localIcon, destfile1);
		}		
		return imageTexts;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edited entity is applied to the overlay whose edit button was pressed last.
		if(requestCode==55 && resultCode==RESULT_OK){
            final ImageTextEntity bean=(ImageTextEntity) data.getSerializableExtra("textBean");
            rl_iv_text.post(new Runnable() {
				
				@Override
				public void run() {
		            tempDetv.setImageTextEntity(bean);					
				}
			});

		}
		// Re-reads the built-in set and the saved tabs when the download or management screen
		// returns, since either may have changed the saved list.
		if(requestCode==56 || requestCode==59 && resultCode==RESULT_OK){
			tabs.clear();
			ImageTextTabEntity init=new ImageTextTabEntity();
			init.name="默认";
			init.tabIcon=CameraActivity.IMG_PATH+File.separator+"text"+File.separator+localIcon;
			init.imagetexts=CopyLocalTexts();
			tabs.add(init);
			List<ImageTextTabEntity> tabsTemp=SharedUtil.getLocalTexts(mContext);
			if(tabsTemp!=null && tabsTemp.size()>0){
				tabs.addAll(tabsTemp);
			}
			// The previous tab position is kept unless the list shrank; in that case it falls back
			// to the last tab.
			ll_tabs.post(new Runnable() {
				
				@Override
				public void run() {
					if(tempIndex>tabs.size()-1){
						tempIndex=tabs.size()-1;
					}
					setTabs(tabs,tempIndex);
					tempTab=tabs.get(tempIndex);
					setTexts(tempTab);					
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
