/*
 * Binds a list of book entries into cells that show a cover image, a video thumbnail over a fixed
 * background, or a "more" tile. All child view sizes come from the width passed in, and images
 * load asynchronously through the shared ImageLoader with disk-cached display options. For some
 * entries, a stored publication date is compared with the entry's date so that a stale cached
 * cover is deleted before it is shown. setList only swaps the list reference and does not notify
 * observers.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BaseBookBean;
import com.alrovia.bean.BookBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

/**
 * 绘本适配器类
 *
 */
public class BookPicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<? extends BaseBookBean> mlist;

	/**
	 * Process-wide ImageLoader singleton; every cell's load and cancel calls go through it.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Display option sets built once in the constructor; options3 and options4 each use one
	 * placeholder for loading, empty URI and failure, and all skip the memory cache, cache on disk
	 * and downsample by powers of two.
	 */
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private DisplayImageOptions options4;
	private DisplayImageOptions options7;

	/**
	 * Cell width in pixels; getView reads it only when inflating a new row.
	 */
	private int width;
	/**
	 * Values above zero show the book name under the picture; zero or below hide it.
	 */
	private int isShow;

	/**
	 * Cover height is width / W_H, so a 200 px cell gets a cover about 282 px tall.
	 */
	private float W_H = 0.7070707f;
	/**
	 * Divisor for the video thumbnail height: a 160 px wide thumbnail becomes 160 / 1.7777 = 90 px
	 * tall.
	 */
	private float V_W_H = 1.7777777777777f;

	/**
	 * Fraction removed from each side of the video thumbnail width: 200 * (1 - 2 * 0.1) = 160 px.
	 */
	private float paddingWeight = 0.1f;

	private Activity mContext;

	/** 书名显示在图下（旧的首页分类页用的形式） */
	public BookPicAdapter(Activity context, ArrayList<? extends BaseBookBean> ilist, int width) {
		// Defaults isShow to 1, so the name is visible.
		this(context, ilist, width, 1);
	}

	public BookPicAdapter(Activity context, ArrayList<? extends BaseBookBean> ilist, int width, int isShow) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mlist = ilist;
		this.width = width;
		this.isShow = isShow;
		this.mContext = context;
		options2 = new DisplayImageOptions.Builder().cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

		options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplepackage).showImageForEmptyUri(R.drawable.examplepackage)
				.showImageOnFail(R.drawable.examplepackage).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

		options4 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default).showImageForEmptyUri(R.drawable.book_default)
				.showImageOnFail(R.drawable.book_default).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

		options7 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_img_befault).showImageForEmptyUri(R.drawable.loading_img_befault)
				.showImageOnFail(R.drawable.loading_img_befault).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * The new width only reaches rows inflated afterwards, because recycled rows keep the layout
	 * params set at inflation.
	 */
	public void setList(ArrayList<BookBean> ilist, int width) {
		this.mlist = ilist;
		this.width = width;
	}

	public void setList(ArrayList<BookBean> ilist) {
		this.mlist = ilist;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Sizes and rules are applied only on first inflation; recycled views reuse them through
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bookpic_info, null);
			holder.iv_bookpic_vedio = (ImageView) convertView.findViewById(R.id.iv_bookpic_vedio);
			// For width 200 the video thumbnail is 160 x 90 px.
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams((int) (width * (1 - 2 * paddingWeight)), (int) ((width * (1 - 2 * paddingWeight)) / V_W_H));
			holder.iv_bookpic_vedio.setLayoutParams(l);
			holder.iv_bookpic = (ImageView) convertView.findViewById(R.id.iv_bookpic);
			holder.iv_print = (ImageView) convertView.findViewById(R.id.iv_print);
			holder.iv_bookpic.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (width / W_H)));
			// Square overlay as wide as the cell, pinned to the bottom of the cover area.
			RelativeLayout.LayoutParams w = new RelativeLayout.LayoutParams(width, width);
			w.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			holder.iv_print.setLayoutParams(w);
			holder.iv_bookpic.setPadding(DensityUtil.dip2px(mContext, 0.5F), DensityUtil.dip2px(mContext, 0.5f), DensityUtil.dip2px(mContext, 2),
					DensityUtil.dip2px(mContext, 2));
			holder.v_bookpic_vedio = convertView.findViewById(R.id.v_bookpic_vedio);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			// Pushes the video overlay down by width * 0.27 / W_H, about 76 px for a 200 px cell.
			p.setMargins(0, (int) (width * 0.27f / W_H), 0, 0);
			holder.v_bookpic_vedio.setLayoutParams(p);
			holder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_name);
			holder.rl_more = (RelativeLayout) convertView.findViewById(R.id.rl_more);
			// The "more" tile takes the same size as a cover, so it lines up with neighbouring
			// cells.
			holder.rl_more.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (width / W_H)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is printed, and the row is returned as bound so far.
		try {
			BaseBookBean bookbean = mlist.get(position);

			if (isShow > 0) {
				holder.tv_book_name.setVisibility(View.VISIBLE);
			} else {
				holder.tv_book_name.setVisibility(View.GONE);
			}

			// An entry whose name is exactly "ShowMoreButton" acts as a marker for the "more" tile
			// instead of a book.
			if ("ShowMoreButton".equals(bookbean.getName())) {
				holder.rl_more.setVisibility(View.VISIBLE);
				holder.iv_bookpic.setVisibility(View.GONE);
				holder.tv_book_name.setText("");
			} else {
				holder.rl_more.setVisibility(View.GONE);
				holder.iv_bookpic.setVisibility(View.VISIBLE);

				holder.tv_book_name.setText(bookbean.getName());

				// Clears any overlay image left on a recycled row.
				holder.iv_print.setImageResource(0);

				// Package types 0, 1 and 9 show a cover in iv_bookpic; every other type shows the
				// video layout.
				if (bookbean.getPackageType() == 0 || bookbean.getPackageType() == 9 || bookbean.getPackageType() == 1) {
					holder.v_bookpic_vedio.setVisibility(View.GONE);
					// 取消图片下载
					mImageLoader.cancelDisplayTask(holder.iv_bookpic);
					// The cache check applies only to types 0 and 1 whose make tool equals
					// "AppMakerPlat" ignoring case and whose pub date is non-null.
					if (bookbean.getPackageType() == 0 || bookbean.getPackageType() == 1) {
						// 书的发布时间发生变化时，删除此书封面的缓存图片
						if (bookbean.getMakeTool() != null && bookbean.getMakeTool().equalsIgnoreCase("AppMakerPlat") && bookbean.getPubDate() != null) {
							// Saving the new date right after deleting means the cache is dropped
							// once per date change, not on every bind.
							if (!bookbean.getPubDate().equals(SharedUtil.getBookPubDate(SCApplication.appcontext, bookbean.getId()))) {
								ToolsUtil.deleteImageCache(bookbean.getPic(), true, true);
								SharedUtil.setBookPubDate(SCApplication.appcontext, bookbean.getId(), bookbean.getPubDate());
							}
						}
						mImageLoader.displayImage(bookbean.getPic(), holder.iv_bookpic, options4);
					}

					if (bookbean.getPackageType() == 9) {
						mImageLoader.displayImage(bookbean.getPic(), holder.iv_bookpic, options4);
					}
				} else {
					holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
					mImageLoader.cancelDisplayTask(holder.iv_bookpic);
					// The pending cover load is cancelled first so that a load started for an
					// earlier item cannot replace this background.
					holder.iv_bookpic.setImageResource(R.drawable.pic_vedio_bg);
					mImageLoader.cancelDisplayTask(holder.iv_bookpic_vedio);
					mImageLoader.displayImage(bookbean.getPic(), holder.iv_bookpic_vedio, options3);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Cached child views, stored as the row's tag.
	 */
	public class ViewHolder {
		ImageView iv_bookpic;
		public View v_bookpic_vedio;
		ImageView iv_bookpic_vedio;
		ImageView iv_print;
		TextView tv_book_name;
		RelativeLayout rl_more;
	}

}
