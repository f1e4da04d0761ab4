/*
 * Shows one texture pack, passed in the "texture" intent extra, as a grid of thumbnails with a
 * download button whose look follows the pack's state. onCreate picks the starting look from the
 * locally saved textures and TextureDownloader's shared progressMap. After that, a ContentObserver
 * on the download URI reads progressMap on each change and switches between the idle, in-progress
 * and downloaded looks. The bean's isDown and isDownloading flags are read and written by the
 * click handlers, onCreate and the observer alike. The observer is registered in onCreate and
 * removed in onDestroy.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.downloder.TextureDownloader;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.util.List;

public class TextureDetailActivity extends BasePermissionActivity {

	private GridView tablegrid;
	private ImageAdapter iAdapter;
	private ProgressBar download_item_pb;
	private TextView tv_down;
	private View iv_cancer;

	private Activity mContext;
	private TextureTabEntity bean;
	private DownloadObserver downloadObserver;

	private TextureDownloader downloader = TextureDownloader.getInstance();
	private View tv_down_info;

	private int downColor = Color.parseColor("#ff3e3e");
	private int unDownColor = Color.parseColor("#ffffff");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_texture);
		mContext = this;
		// The extra is required, since later lines use bean directly.
		bean = (TextureTabEntity) getIntent().getSerializableExtra("texture");

		((TextView) findViewById(R.id.top_title)).setText(bean.name);
		((TextView) findViewById(R.id.tv_down_num))
				.setText(bean.num + "张贴图");
		findViewById(R.id.tv_top_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_down = (TextView) findViewById(R.id.tv_down);
		tv_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps while downloaded or downloading are ignored. The flag is set before
				// startDownLoad, so a second tap cannot start another download.
				if (!bean.isDown && !bean.isDownloading) {
					tv_down.setVisibility(View.GONE);
					iv_cancer.setVisibility(View.VISIBLE);
					download_item_pb.setVisibility(View.VISIBLE);
					tv_down_info.setVisibility(View.VISIBLE);
					bean.isDownloading = true;
					downloader.startDownLoad(mContext, bean);
				}
			}
		});
		// These views are looked up after the listeners above that use them; this works because
		// those listeners run only after onCreate returns.
		iv_cancer = findViewById(R.id.iv_cancer);
		iv_cancer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel stores -1 for this pack. A later onCreate that finds that entry sees
				// neither 100 nor a positive value and leaves the inflated layout as it is.
				TextureDownloader.progressMap.put(bean.id, -1);
				hideDownload();
			}
		});
		download_item_pb = (ProgressBar) findViewById(R.id.download_item_pb);
		tv_down_info = findViewById(R.id.tv_down_info);
		tablegrid = (GridView) findViewById(R.id.tablegrid);
		int[] screenPixels = ToolsUtil.getScreenPixels(mContext);
		// The column count is screen width divided by 200, so a screen narrower than 200 px gives
		// 0 and the next division throws. For example, 1080 px gives 5 columns, and if dip2px
		// returns 60 and 30 the cell width is (1080 - 60) / 5 - 30 = 174.
		int width = screenPixels[0] / 200;
		int dip2px = DensityUtil.dip2px(mContext, 20);
		int dip2px2 = DensityUtil.dip2px(mContext, 10);
		width = (screenPixels[0] - dip2px) / width - dip2px2;// 定义每个正方形图片的宽度

		tablegrid.setColumnWidth(width);
		// The cell width is passed as the item height, so each thumbnail is square.
		iAdapter = new ImageAdapter(mContext, width, bean.textures);
		tablegrid.setAdapter(iAdapter);

		// A Handler on the main looper makes onChange run on the UI thread, so it can update views
		// directly.
		Handler handler = new Handler(getMainLooper());
		downloadObserver = new DownloadObserver(handler);
		mContext.getContentResolver().registerContentObserver(
				MyContentProvider.getUri("sc_download_texture"), true,
				downloadObserver);
		List<TextureTabEntity> localTextures = SharedUtil.getLocalTextures(mContext);
		// There are three starting states: saved locally, idle with no progress entry, or an entry
		// or running flag whose value decides the look. A value of 0 or below changes nothing.
		if (TextureDownloadActivity.checkExsit(bean.id, localTextures)) {
			bean.isDown = true;
			bean.isDownloading = false;
			tv_down.setText("已下载");
			tv_down.setBackgroundResource(R.drawable.bg_red_corner_stroke);
			tv_down.setTextColor(downColor);
		} else if (!bean.isDownloading
				&& TextureDownloader.progressMap.indexOfKey(bean.id) < 0) {
			tv_down.setText("免费下载");
			tv_down.setBackgroundResource(R.drawable.bg_red_corner);
			tv_down.setTextColor(unDownColor);
		} else {
			int i = TextureDownloader.progressMap.get(bean.id);
			if (i == 100) {
				bean.isDown = true;
				bean.isDownloading = false;
				tv_down.setVisibility(View.VISIBLE);
				tv_down.setText("已下载");
				tv_down.setBackgroundResource(R.drawable.bg_red_corner_stroke);
				tv_down.setTextColor(downColor);
				iv_cancer.setVisibility(View.GONE);
				download_item_pb.setVisibility(View.GONE);
				tv_down_info.setVisibility(View.GONE);
				tv_down.setEnabled(false);
			} else if (i > 0) {
				bean.isDown = false;
				bean.isDownloading = true;
				download_item_pb.setProgress(i);
				tv_down.setVisibility(View.GONE);
				iv_cancer.setVisibility(View.VISIBLE);
				download_item_pb.setVisibility(View.VISIBLE);
				tv_down_info.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 图片适配器
	 */
	private class ImageAdapter extends BaseAdapter {

		private final Context mContext;
		private int mItemHeight = 0;

		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private List<TextureEntity> iList;

		/**
		 * Reapplies FIT_CENTER each time an image finishes loading.
		 */
		private ImageLoadingListener imageListener = new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				ImageView imageView = (ImageView) view;
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		};

		public ImageAdapter(Activity context, int itemHeight,
				List<TextureEntity> list) {
			// Images are decoded with power-of-two subsampling, cached on disk but not in memory,
			// and drawn with corners rounded by a dip2px(6) radius.
			options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheInMemory(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 6)))
					.build();
			mContext = context;
			mItemHeight = itemHeight;
			iList = list;
		}

		public int getCount() {
			return iList == null ? 0 : iList.size();
		}

		public Object getItem(int position) {
			return iList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views and the ViewHolder are built once per convertView and fetched from its tag on
			// reuse. iv_choose stays hidden because this grid offers no selection.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_image_choose, parent, false);
				holder.iv_cache = (ImageView) convertView
						.findViewById(R.id.iv_cache);
				holder.iv_cache.setLayoutParams(new RelativeLayout.LayoutParams(
						mItemHeight, mItemHeight));
				holder.iv_cache.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.iv_choose = (ImageView) convertView
						.findViewById(R.id.iv_choose);
				holder.iv_choose.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TextureEntity textureEntity = iList.get(pos);
			if(TextUtils.isEmpty(textureEntity.thumbnail)){
				mImageLoader.displayImage("file://" + textureEntity.smallFile,
						holder.iv_cache, options, imageListener);
				holder.iv_cache.setBackgroundColor(Color.parseColor("#e5e5e5"));
			}else{
				mImageLoader.displayImage(textureEntity.thumbnail,
						holder.iv_cache, options, imageListener);
				holder.iv_cache
				.setBackgroundColor(Color.parseColor("#00ffffff"));
			}

			return convertView;
		}

		class ViewHolder {
			ImageView iv_cache;
			ImageView iv_choose;
		}
	}

	@Override
	protected void onDestroy() {
		if (downloadObserver != null) {
			// Unregistering stops onChange from touching this activity's views after it is
			// destroyed.
			getContentResolver().unregisterContentObserver(downloadObserver);
		}
		super.onDestroy();
	}

	private void hideDownload() {
		// Runs on the UI thread, so callers on any thread can use it. It restores the idle button
		// and hides the cancel, progress and info views.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tv_down.setVisibility(View.VISIBLE);
				tv_down.setText("免费下载");
				tv_down.setBackgroundResource(R.drawable.bg_red_corner);
				tv_down.setTextColor(unDownColor);
				iv_cancer.setVisibility(View.GONE);
				download_item_pb.setVisibility(View.GONE);
				tv_down_info.setVisibility(View.GONE);
			}
		});
	}

	class DownloadObserver extends ContentObserver {

		DownloadObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Logger.i("DownloadObserver", "onChange");
			try {
				// If an entry exists, 100 switches to the downloaded look only once, guarded by
				// isDown. Any other value, -1 included, is shown as progress and marks the bean as
				// downloading. If the entry is missing while downloading, the idle look is
				// restored. Exceptions are only logged.
				if (TextureDownloader.progressMap.indexOfKey(bean.id) >= 0) {
					int progress = TextureDownloader.progressMap.get(bean.id);
					if (progress == 100) {
						if (!bean.isDown) {
							Logger.i("DownloadObserver", "下载完成 : " + bean.name);
							bean.isDown = true;
							bean.isDownloading = false;

							tv_down.setVisibility(View.VISIBLE);
							tv_down.setText("已下载");
							tv_down.setBackgroundResource(R.drawable.bg_red_corner_stroke);
							tv_down.setTextColor(downColor);
							iv_cancer.setVisibility(View.GONE);
							download_item_pb.setVisibility(View.GONE);
							tv_down_info.setVisibility(View.GONE);
							tv_down.setEnabled(false);
						}
					} else {
						Logger.i("DownloadObserver", bean.name + " 下载进度 ："
								+ progress);
						bean.isDownloading = true;
						download_item_pb.setProgress(progress);
					}
				} else {
					if (bean.isDownloading) {
						bean.isDownloading = false;
						hideDownload();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
