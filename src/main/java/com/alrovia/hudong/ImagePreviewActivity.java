/*
 * A full-screen image previewer. It reads a list of image links, a start index, a background color
 * and optional landscape and no-share flags from the launching Intent. It shows the images in a
 * pager that seems endless because it reports a huge count and cycles at most three inflated page
 * views. Each page plays a GIF through GifMovieView, with decoded movies cached by URL, or loads a
 * bitmap through the image loader. A long press stores tempUrl and opens LongPressDialog with a
 * window snapshot, and onActivityResult then saves or shares that URL.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.DragImageView;
import com.alrovia.view.GifMovieView;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片预览页面
 */
public class ImagePreviewActivity extends Activity {
	/** ImageView的集合 */
	private ArrayList<View> views;

	/** 图片 */
	private ViewPagerFixed vPager_face;

	private ImageAdapter adapter;

	/** 当前位置指示 */
	private TextView tv_position;
	
	/**长按选中的图片链接*/
	private String tempUrl;
	
	/**上下文*/
	private Activity mContext;
	
	/**图片链接*/
	private ArrayList<String> list;
	
	private LongPressDialog longPressAlert;
	private FileDownloader downloader;
	/**
	 * Only read from the Intent; page changes never update it, so Exist always returns the
	 * starting position.
	 */
	private int index;//图片所在位置
	/** 加载网络图片使用*/
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Bitmaps are decoded as RGB_565, kept on disk but not in memory; imageScaleType is set twice
	 * and the later IN_SAMPLE_POWER_OF_2 call replaces the first.
	 */
	private DisplayImageOptions options2;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().getBooleanExtra("landscape", false)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays; imageLongClick
		// checks the same extra to skip the save/share dialog.
		if(getIntent().getBooleanExtra("disableShare", false)){
			//禁用分享功能
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		setContentView(R.layout.pic_list);
		mContext = this;
		
		downloader = FileDownloader.createFileDownloader(mContext);
		options2 = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(false)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		
		index = getIntent().getIntExtra("position", 0);
		list = (ArrayList<String>) getIntent().getSerializableExtra("list");
		// The default 0 is a fully transparent color, applied both to the page background and
		// through ToolsUtil to the window.
		int bgColor = getIntent().getIntExtra("bgColor", 0);
		findViewById(R.id.prebg).setBackgroundColor(bgColor);
		ToolsUtil.setColor(getWindow(), bgColor);
		
		tv_position = (TextView) findViewById(R.id.tv_position);
		vPager_face = (ViewPagerFixed) findViewById(R.id.vPager_face);
		
		// Leaves a 16dp gap between neighbouring pages while swiping.
		vPager_face.setPageMargin(DensityUtil.dip2px(mContext, 16));
		
		views = createCoverView(list);
		adapter = new ImageAdapter(views, list);
		vPager_face.setAdapter(adapter);
		// With one image the count is 1 and onPageSelected never writes the counter, so it is set
		// once here; an empty list yields no views, a count of 0 and no counter text.
		if(adapter.getCount() == 1){
			tv_position.setText("1/1");
		}
		
		vPager_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if(adapter.getCount() > 1){
					// Normalises the huge pager position to an index into list; the negative
					// branch guards against a negative remainder.
					int position = arg0%list.size();
					if (position < 0) {
						position = position+list.size();
					}
					// Example: page 5 of 12 gives "5/12", and length 1 sizes "5" at 14dp and "/12"
					// at 10dp.
					int length = String.valueOf(position+1).length();
					SpannableString spanString = new SpannableString((position+1)+"/"+list.size());
					spanString.setSpan(new AbsoluteSizeSpan(14, true), 
							0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new AbsoluteSizeSpan(10, true),
							length, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_position.setText(spanString);
					Logger.e("", "当前页位置："+position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		if(list.size() > 1){
			// Starts near the middle of the range so the user can swipe both ways; the offset is a
			// multiple of list.size(), so position modulo size equals index. Example: size 3 gives
			// 2147483647/6 = 357913941, times 3 = 1073741823, plus index.
			vPager_face.setCurrentItem((Integer.MAX_VALUE / (list.size() * 2)) * list.size() + index);
		}
		
	}

	/**
	 * 重写返回键方法
	 */
	@Override
	public void onBackPressed() {
		// Back closes the preview the same way a tap on the image does.
		Exist(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 12 with RESULT_OK carries the dialog's choice: "save" true stores tempUrl to
		// disk, anything else shares it.
		if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			if(data.getBooleanExtra("save", false)){
				//保存图片
				TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
					
					@Override
					public void execute() {
						try {
							// A local file is already on the device, so it is only reported, not
							// copied.
							if (tempUrl.startsWith("file://")) {
								DialogUtil.showToast(mContext, "图片已保存:"+tempUrl);
							} else {
								File dir = new File(CameraActivity.IMG_PATH);
								if(!dir.exists()){
									dir.mkdirs();
								}
								String fileName = ToolsUtil.getFileName(tempUrl);
								File file = new File(CameraActivity.IMG_PATH, fileName);
								// A non-empty file with the same derived name counts as already
								// saved and skips the download.
								if(file.exists() && file.length()>0){
									DialogUtil.showToast(mContext, "图片已保存:"+file.getAbsolutePath());
									return;
								}
								downloader.deleteFile(tempUrl);
								if(downloader.urlDownloadToFile(SCApplication.appcontext,tempUrl, file.getAbsolutePath())){
									Logger.e("", tempUrl+"图片下载完毕");
									DialogUtil.showToast(mContext, "图片已保存:"+file.getAbsolutePath());
								}else {
									DialogUtil.showToast(mContext, "图片保存失败");
								}
							}
						} catch (IOException e) {
							DialogUtil.showToast(mContext, tempUrl+"图片地址异常，保存失败");
						}catch (RuntimeException e1) {
							DialogUtil.showToast(mContext, tempUrl+e1.getMessage());
						} catch (Exception e2) {
							DialogUtil.showToast(mContext, tempUrl+"程序异常，保存失败");
						}
					}
					
					@Override
					public void onTaskNumChanged(int taskNum) {
						
					}
				});
			}else{
				//分享
				try {
					// A local image has no public address, so it is uploaded first and the
					// returned image URL is shared instead of the file path.
					if (tempUrl.startsWith("file://")) {
						// 本地图片先上传生成分享地址
						ToolsUtil.uploadPic(mContext, new MyProgressDialog(mContext), "正在生成分享地址...", tempUrl.replace("file://", ""),
						new ToolsUtil.UploadListener() {
								@Override
								public void onSuccess(HeadBean headBean) {
									Intent toMore = new Intent();
									toMore.setClass(mContext, BottomShareActivity.class);
									toMore.putExtra("LEFT_TITLE", "返回");
									ModeBean modeBean = new ModeBean();
									modeBean.setModeTitle("分享图片");
									modeBean.setModeDesc("分享图片");
									modeBean.setModeUrl(headBean.getImageUrl());
									modeBean.setModePic(headBean.getImageUrl());
									// The QR code link is URL.Get2DUrl with the image URL
									// appended.
									modeBean.setQRCodeUrl(URL.Get2DUrl + headBean.getImageUrl());
									toMore.putExtra("shareBean", modeBean);
									toMore.putExtra("shareQRCode", true);
									mContext.startActivity(toMore);
									mContext.overridePendingTransition(0, 0);
								}

								@Override
								public void onError() {
									DialogUtil.showToast(mContext, "分享地址未生成");
								}
							});
					} else {
						// 网络图片直接分享
						Intent toMore = new Intent();
						toMore.setClass(mContext, BottomShareActivity.class);
						toMore.putExtra("LEFT_TITLE", "返回");
						ModeBean modeBean = new ModeBean();
						modeBean.setModeTitle("分享图片");
						modeBean.setModeDesc("分享图片");
						modeBean.setModeUrl(tempUrl);
						modeBean.setModePic(tempUrl);
						modeBean.setQRCodeUrl(URL.Get2DUrl + tempUrl);
						toMore.putExtra("shareBean", modeBean);
						toMore.putExtra("shareQRCode", true);
						mContext.startActivity(toMore);
						mContext.overridePendingTransition(0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Every caller shown passes false, so the result is RESULT_CANCELED with the starting index;
	 * the fade transition is set after finish.
	 */
	private void Exist(boolean isSuccess) {
		Intent i = new Intent();
		i.putExtra("position", index);
		mContext.setResult(isSuccess ? Activity.RESULT_OK : Activity.RESULT_CANCELED, i);
		finish();
		mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * 创建预览页面集合，最多3个，循环复用
	 * 
	 * @param list 图片链接
	 * @return
	 */
	private ArrayList<View> createCoverView(List<String> list) {
		ArrayList<View> listOut = new ArrayList<View>();
		// Three views are enough to recycle because ViewPager by default keeps only the current
		// page and one on each side; with two images, three views still exist and two of them show
		// the same image at different positions.
		int l = 3;
		if (list.size() < 2) {
			l = list.size();
		}
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < l; i++) {
			final View view = inflater.inflate(R.layout.item_image_preview, null);
			final DragImageView imageView = (DragImageView) view.findViewById(R.id.iv_image);
			imageView.setmActivity(mContext);
			imageView.setImageSize(l);
			ViewTreeObserver vto = imageView.getViewTreeObserver();
	        // The listener is never removed, so screen width and height minus the status bar are
	        // set again on every layout pass.
	        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int[] widthHeight = ToolsUtil.getScreenPixels(mContext);
					imageView.setScreen_H(widthHeight[1] - ViewUtil.getStatusBarHeight(mContext));
					imageView.setScreen_W(widthHeight[0]);
				}
	        });
			listOut.add(view);
		}
		return listOut;
	}
	
	@SuppressWarnings("unused")
	private class ImageAdapter extends PagerAdapter{
		private ArrayList<View> viewList;
		private ArrayList<String> imageList;
		private Map<String, Movie> movieMap = new HashMap<String, Movie>();

		public ImageAdapter(ArrayList<View> viewList, ArrayList<String> imageList) {
			this.viewList = viewList;
			this.imageList = imageList;
		}

		@Override
		public int getCount() {
			// Two or more views mean two or more images, and the count then becomes
			// Integer.MAX_VALUE for endless paging.
			if (viewList == null) {
				return 0;
			} else if (viewList.size() < 2) {
				return viewList.size();
			} else {
				return Integer.MAX_VALUE;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// Two separate remainders pick the image and the recycled view slot. Example: 5
				// images, 3 views, position 7 gives image 2 in view 1.
				int po_2 = position % imageList.size();
				if (po_2 < 0) {
					po_2 = po_2+imageList.size();
				}
				
				int po = position%viewList.size();
				if (po < 0) {
					po = po+viewList.size();
				}
				final View v = viewList.get(po);
				// Because destroyItem leaves views attached, a recycled view may still sit at
				// another position and must be detached before it is added again.
				ViewParent vp = v.getParent();
				if (vp != null) {
					ViewGroup parent = (ViewGroup) vp;
					parent.removeView(v);
				}
				container.addView(v);
				setItemView(v, imageList.get(po_2));
				// The view itself is the page key, matching the identity check in
				// isViewFromObject.
				return v;
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the pager gets null as the page key.
				return null;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		private void setItemView(View v, final String imageUrl){
			final DragImageView imageView = (DragImageView) v.findViewById(R.id.iv_image);
			final GifMovieView gv_animate = (GifMovieView) v.findViewById(R.id.gv_animate);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView.setLayoutParams(params);
			// A null tag marks the bitmap as not loaded; the load listener sets it and
			// checkImageTooBig relies on it.
			imageView.setTag(null);
			imageView.setImageResource(R.drawable.anim_view_loading_bg);
			// The cast assumes anim_view_loading_bg is an animation-list, which runs as a loading
			// spinner until a bitmap or movie replaces it.
			AnimationDrawable animDrawable = (AnimationDrawable) imageView.getDrawable();
			animDrawable.start();
			// Binds the GIF view to this URL so an async callback from an earlier use of this
			// recycled view can tell it is stale.
			gv_animate.setTag(R.id.gv_animate, imageUrl);
			
			if(imageUrl.endsWith(".gif")){
				// A movie decoded earlier is reused at once, without reloading.
				Movie movie = movieMap.get(imageUrl);
				if (movie!=null) {
					imageView.setVisibility(View.GONE);
					gv_animate.setVisibility(View.VISIBLE);
					gv_animate.setMovie(movie);
				} else {
					if (imageUrl.startsWith("file://")) {
						// A local GIF is played straight from its file path and is shown before
						// any load completes.
						gv_animate.setMoviePath(Uri.parse(imageUrl).getPath());
						imageView.setVisibility(View.GONE);
						gv_animate.setVisibility(View.VISIBLE);
					} else {
						gv_animate.setMovieUrl(mContext, imageUrl, 
								new GifMovieView.GifLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Movie movie) {
								if (movie!=null) {
									// The movie is cached even if the view has moved on, so
									// returning to this image later is instant.
									movieMap.put(imageUri, movie);
									// Drops the result when the recycled view now shows a
									// different URL.
									if (!imageUrl.equals(gv_animate.getTag(R.id.gv_animate))) {
										return;
									}
									imageView.setVisibility(View.GONE);
									gv_animate.setVisibility(View.VISIBLE);
									((GifMovieView) view).setMovie(movie);
								}
							}
						});
					}
				}
			}else {
				imageView.setVisibility(View.VISIBLE);
				gv_animate.setVisibility(View.GONE);
				/**查看大图*/
				mImageLoader.displayImage(imageUrl, imageView, options2, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						// On success the URL is stored as the tag and the view is stretched to
						// fill the page.
						if (bitmap!=null) {
							ImageView dragImageView = (ImageView) view;
							dragImageView.setTag(imageUri);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							params.addRule(RelativeLayout.CENTER_IN_PARENT);
							dragImageView.setLayoutParams(params);
							dragImageView.setImageBitmap(bitmap);
						}
					}
				});
			}
			
			gv_animate.setOnClickListener(new View.OnClickListener() {
				// A tap on either view closes the preview.
				public void onClick(View v) {
					Exist(false);
				}
			});
			gv_animate.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					imageLongClick(gv_animate, imageUrl);
					return true;
				}
			});
			
			imageView.setClickCallback(new DragImageView.ClickCallback() {
				@Override
				public void onLongClickCallback() {
					imageLongClick(imageView, imageUrl);
				}
				
				@Override
				public void onClickCallback() {
					Exist(false);
				}
			});
			//重置缩放
			imageView.setScaleX(1.0f);
			imageView.setScaleY(1.0f);
			gv_animate.setScaleX(1.0f);
			gv_animate.setScaleY(1.0f);
		}
		
		private void imageLongClick(View v,String imgUrl){
			if(getIntent().getBooleanExtra("disableShare", false)){
				//禁用分享功能
				return;
			}
			// Blocks a second dialog while one is still showing.
			if(longPressAlert != null && longPressAlert.isShowing()){
				return;
			} 
			// tempUrl must be set here because onActivityResult reads it when the dialog's result
			// returns.
			tempUrl = imgUrl;
			longPressAlert = new LongPressDialog(mContext, imgUrl);
			longPressAlert.show();
			// Posting delays the capture until after the current message, so the snapshot is taken
			// of the activity window once the dialog has been shown.
			v.post(new Runnable() {
				@Override
				public void run() {
					try {
						// 将decorView上的layout以Bitmap的形式同步
						View layout = getWindow().getDecorView();
						layout.setDrawingCacheEnabled(true);
						layout.buildDrawingCache();
						// The cache is copied because it is destroyed two lines later.
						Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
						longPressAlert.setImgBitmap(bitmap);
						layout.setDrawingCacheEnabled(false);
						layout.destroyDrawingCache();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		/**
		 * 已加载完成的图片改为铺满显示
		 * @param position
		 */
		public void checkImageTooBig(int position){
			try {
				// Maps the position to a view slot without correcting a negative remainder; a
				// non-null tag means the bitmap has loaded, so the view is switched to fill the
				// page.
				int po = position%viewList.size();
				DragImageView imageView = (DragImageView) viewList.get(po).findViewById(R.id.iv_image);
				if (imageView.getTag()!=null) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageView.setLayoutParams(params);
				}
			} catch (Exception e) {
				
			}
		}
		
	}

}
