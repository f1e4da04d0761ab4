/*
 * Feeds a list view with image cells, one per path in the string array, each an ImageView of fixed
 * height filled by the shared Universal Image Loader instance. The constructor fixes the cell
 * height and the cap on shown items. getCount limits the rows to the smaller of that cap and the
 * array length. getView inflates a new row and starts an asynchronous image load into it.
 */
package com.alrovia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.util.DensityUtil;

public class PicsAdapter extends BaseAdapter {
	private Activity			mContext;
	private ImageLoader			mImageLoader	= ImageLoader.getInstance();
	private DisplayImageOptions	options;										// 初始化图片选项
	private String[]			mlist;
	private int					height;
	private int					imageCount;

	public PicsAdapter(Activity context, String[] mlist, int height, int showAllCount) {
		this.mContext = context;
		this.mlist = mlist;
		// The stored height is the passed height minus dip2px(mContext, 1), so every row is one
		// converted unit shorter than the caller asked for.
		this.height = height - DensityUtil.dip2px(mContext, 1);
		this.imageCount = showAllCount;
		// 新建DisplayImageOptions并初始化
		options = new DisplayImageOptions.Builder()
																							.showImageOnLoading(null) // 设置图片下载期间显示的图片
																							.showImageForEmptyUri(null) // 设置图片Uri为空或是错误的时候显示的图片
																							.showImageOnFail(null) // 设置图片加载或解码过程中发生错误显示的图片
																							.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
																							.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
																							.displayer(new SimpleBitmapDisplayer())
																							.build(); // 构建完成
	}

	@Override
	public int getCount() {
		// A null array gives zero rows; otherwise, for example, 9 paths with showAllCount 4 give 4
		// rows, and 2 paths with showAllCount 4 give 2.
		return mlist == null ? 0 : Math.min(imageCount, mlist.length);
	}

	@Override
	public Object getItem(int position) {
		return mlist[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater;
		View view;
		inflater = LayoutInflater.from(mContext);
		// A fresh row is inflated on every call and convertView is not reused, so each row gets
		// its own layout params sized to the stored height.
		view = inflater.inflate(R.layout.item_image_info, null);
		try {
			String filePath = mlist[position];
			ImageView book_cover = (ImageView) view.findViewById(R.id.iv_single_pic);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			book_cover.setLayoutParams(params);
			mImageLoader.displayImage(filePath, book_cover, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
}
