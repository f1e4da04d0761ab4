/*
 * Lets the user pick an image-and-text template for an article. On creation it posts to the
 * module-list endpoint, builds a horizontal row of category tabs from the parsed result, and fills
 * a vertical list with preview images for the selected tab. Tapping a preview posts the template
 * id to the HTML endpoint. When HTML comes back, that single template is returned in an ArrayList
 * extra named "dataList" with RESULT_OK. The tab clicks, image callbacks and network listeners
 * share the tab index tempTab, the category list and the progress dialog pd, while shadows on both
 * ends of the tab strip track how far it can still scroll.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.ObservableHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章图文素材选择
 */
public class PlateModeActivity extends BasePermissionActivity {

	/**
	 * Categories parsed from the module-list response; each tab stores its index into this list as
	 * its view tag.
	 */
	private List<ModeTabEntity> list;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private Activity mContext;

	private LinearLayout ll_plate_class;
	private LinearLayout ll_plate_modes;
	private View right_shadow;
	private View left_shadow;
	/**
	 * Screen width in pixels, used both for the tab strip's remaining-scroll test and for sizing
	 * the preview images.
	 */
	private int screenWidth;
	private MyProgressDialog pd;
	private int count;
	/**
	 * Templates of the current tab as tracked for endNet; it is cleared each time setListView
	 * rebuilds the list.
	 */
	private List<ModeEntity> checkList = new ArrayList<ModeEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plate_mode);

		mImageLoader = ImageLoader.getInstance();
		mContext = PlateModeActivity.this;
		pd = new MyProgressDialog(mContext);
		// Images are cached on disk but not in memory, and are decoded with power-of-two
		// subsampling.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.imageScaleType(
						ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		screenWidth = ToolsUtil.getScreenPixels(mContext)[0];
		View view = findViewById(R.id.top_view);
		TextView title = (TextView) view.findViewById(R.id.top_title);
		title.setText("图文素材");
		TextView left = (TextView) view.findViewById(R.id.top_left_tv);
		left.setVisibility(View.VISIBLE);
		left.setText("取消");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                 finish();			
			}
		});
		view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		
		ll_plate_class = (LinearLayout) findViewById(R.id.ll_plate_class);
		ll_plate_modes = (LinearLayout) findViewById(R.id.ll_plate_modes);
		ObservableHorizontalScrollView hs = (ObservableHorizontalScrollView) findViewById(R.id.hs_classplates);
		right_shadow = findViewById(R.id.right_shadow);
		left_shadow = findViewById(R.id.left_shadow);
		hs.setScrollViewListener(new ObservableHorizontalScrollView.HorizontalScrollViewListener() {
			private boolean leftShow = false;
			private boolean rightShow = false;

			@Override
			public void onScrollChanged(ObservableHorizontalScrollView scrollView,
					int x, int y, int oldx, int oldy) {
				// The shadow on each side shows only when more than 40 pixels remain to scroll
				// that way, and a distance of exactly 40 keeps the current state. Example: content
				// 1500 px wide on a 1080 px screen at scrollX 0 hides the left shadow, and mx =
				// 420 shows the right one. At scrollX 400 the left shadow shows, and mx = 20 hides
				// the right one.
				try {
					// 根据两端剩余的滚动距离显示或隐藏左右阴影
					int paddingRight = 40 ;
					int scrollX = scrollView.getScrollX();

					// Visibility is reapplied only when a flag flips, so ordinary scrolling leaves
					// the views alone.
					boolean change = false;
					if (scrollX > paddingRight && !leftShow) {
						leftShow = true;
						change = true;
					} else if (leftShow && scrollX < paddingRight) {
						leftShow = false;
						change = true;
					}
					int mx = scrollView.getChildAt(0).getWidth() - scrollX - screenWidth;
					if (mx > paddingRight && !rightShow) {
						rightShow = true;
						change = true;
					} else if (rightShow && mx < paddingRight) {
						rightShow = false;
						change = true;
					}
					if(change){
						if(leftShow){
							left_shadow.setVisibility(View.VISIBLE);
						}else{
							left_shadow.setVisibility(View.INVISIBLE);
						}
						if(rightShow){
							right_shadow.setVisibility(View.VISIBLE);
						}else{
							right_shadow.setVisibility(View.INVISIBLE);
						}
					}

				} catch (Exception e) {
				}

			}
		});

		// The dialog returned by show replaces pd, so later dismiss calls act on the dialog
		// actually shown.
		pd = pd.show(mContext, "正在获取图文模板信息...", true, null);
		Map<String, String> params = new HashMap<String, String>();
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.FormatModule, new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				pd.dismiss();
				json = NetUtil.JSONTokener(json);
				// A null or empty body after JSONTokener, or a parse that yields no categories,
				// ends with a toast and leaves both strips empty.
				if(json == null || json.equals("")){
					DialogUtil.showToast(mContext, "获取模块信息失败");
					return;
				}
				list = ParserJson.getPlateMode(json);
				if(list == null || list.size() <= 0){
					DialogUtil.showToast(mContext, "获取模块信息失败");
					return;
				}
				LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				for (int i = 0; i < list.size(); i++) {
					View v = inflate.inflate(R.layout.item_mode_child, null);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 44));
					TextView tv = (TextView) v.findViewById(R.id.tv_mode_tab);
					tv.setPadding(DensityUtil.dip2px(mContext, 20), 0, DensityUtil.dip2px(mContext, 20), 0);
					tv.setText(list.get(i).Name);
					// Tab 0 starts highlighted because tempTab defaults to 0, which matches the
					// list that setListView(tempTab) builds below.
					if(i == 0){
						tv.setTextColor(mContext.getResources().getColor(R.color.text_select2));
					}else{
						tv.setTextColor(mContext.getResources().getColor(R.color.info_grey_light));
					}
					tv.setTag(i);
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Re-tapping the current tab does nothing. Otherwise the old tab is
							// greyed, the new one is highlighted and the template list is rebuilt
							// for it.
							if(tempTab != (Integer)v.getTag()){
								((TextView) ll_plate_class.getChildAt(tempTab).findViewById(R.id.tv_mode_tab)).setTextColor(mContext.getResources().getColor(R.color.info_grey_light));
								((TextView) v).setTextColor(mContext.getResources().getColor(R.color.text_select2));
								tempTab = (Integer)v.getTag();
								setListView(tempTab);
							}
						}
					});
					v.setLayoutParams(param);
					ll_plate_class.addView(v);
				}
				setListView(tempTab);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				PostResquest.showError(mContext);
			}
		}));
	}

	/**
	 * Index of the highlighted tab; it starts at 0 and changes only on a tab tap.
	 */
	private int tempTab;

	/**
	 * 结束循环请求结果
	 */
	private void endNet() {
		// Acts only once count equals the number of entries in checkList. It then keeps only
		// templates with non-empty html and a nonzero width-to-height ratio, and returns them as
		// "dataList" with RESULT_OK.
		if(count == checkList.size()){//完成了循环请求
			pd.dismiss();
			ArrayList<ModeEntity> dataList = new ArrayList<ModeEntity>();
			for(int i = 0; i < checkList.size(); i++){
				String html = checkList.get(i).html;
				float ww = checkList.get(i).W_H;
				if(html!= null && !html.equals("") && ww != 0 ){
					dataList.add(checkList.get(i));
				}
			}
			Intent data = new Intent();
			data.putExtra("dataList", dataList);
			mContext.setResult(Activity.RESULT_OK, data);
			mContext.finish(); 
		}
	}

	/**
	 * 设置相应tab下面的图文模板
	 * @param position tab位置
	 */
	private void setListView(int position) {
		// Does nothing when the category or its ModelList is null, which leaves the previous tab's
		// views in place.
		ModeTabEntity model = list.get(position);
		if (model != null && model.ModelList != null) {
			ll_plate_modes.removeAllViews();
			checkList.clear();
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < model.ModelList.size(); i++) {
				final ModeEntity info = model.ModelList.get(i);
				View v = inflate.inflate(R.layout.item_mode_info, null);
				// Each row is 240 dp tall until its image arrives. The image view's tag carries
				// the ModeEntity so the load callback and the click handler can both reach it.
				v.setTag(false);
				v.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 240)));
				ImageView iv = (ImageView) v.findViewById(R.id.iv_mode_image);
				iv.setTag(info);
				mImageLoader.displayImage(info.url, iv, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The image is scaled to the screen width minus 60 dp, keeping its aspect
						// ratio with integer math. Example at density 3 on a 1080 px screen: w =
						// 1080 - 180 = 900, and a 600x400 bitmap gives h = 400*900/600 = 600. With
						// 20 dp of padding the image view becomes 960x660, the row becomes 96 +
						// 600 = 696 px, and W_H = 1.5.
						if(loadedImage != null){
							ViewGroup.LayoutParams param = view.getLayoutParams();
							int w = screenWidth - DensityUtil.dip2px(mContext, 60);
							int h = loadedImage.getHeight() * w / loadedImage.getWidth();
							param.height =  DensityUtil.dip2px(mContext, 20) + h;
							param.width = DensityUtil.dip2px(mContext, 20) +  w;
							view.setLayoutParams(param);
							Logger.d("", w+","+h+"|"+param.width+","+param.height);
							((ImageView) view).setImageBitmap(loadedImage);
							View parent = (View) view.getParent();
							parent.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 32) + h));
							ModeEntity info = (ModeEntity) view.getTag();
							// W_H is set only after a successful load, so a template whose image
							// never loads keeps whatever W_H it already had.
							info.W_H = (float)w / h;
							view.setTag(info);
						}
					}
				});
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						View iv = v.findViewById(R.id.iv_mode_image);
						// The tag was set before loading started, so a tap works even before the
						// image finishes.
						final ModeEntity mode = (ModeEntity) iv.getTag();
						if(mode != null){
							pd = pd.show(mContext, "正在插入...", true, null);
							Map<String, String> params = new HashMap<String, String>();
							params.put("moduleId", mode.Id+"");
							SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.FormatModuleHtml, new Response.Listener<String>() {

								@Override
								public void onResponse(String json) {
									pd.dismiss();
									json = NetUtil.JSONTokener(json);
									String modeHtml = ParserJson.getModeHtml(json);
									// Only a non-empty HTML result closes the screen, with the
									// template's html filled in and the template returned alone in
									// the list. Otherwise a toast shows and the user can pick
									// again.
									if (!TextUtils.isEmpty(modeHtml)) {
										Logger.e("",modeHtml);
										mode.html = modeHtml;
										List<ModeEntity> dataList = new ArrayList<ModeEntity>();
										dataList.add(mode);
										Intent data = new Intent();
										data.putExtra("dataList", (ArrayList<ModeEntity>)dataList);
										mContext.setResult(Activity.RESULT_OK, data);
										mContext.finish();

									} else {
										DialogUtil.showToast(mContext, "未获取到图文素材");
									}

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError arg0) {
									pd.dismiss();
									PostResquest.showError(mContext);
								}
							}));

						}
					}
				});
				ll_plate_modes.addView(v);


			}
		}
	    
	}

}
