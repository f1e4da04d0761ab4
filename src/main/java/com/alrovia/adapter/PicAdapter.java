/*
 * Shows a list of image entries as square thumbnails, loading each through the shared Universal
 * Image Loader instance with fixed placeholder and caching options. The width passed in sets both
 * sides of every image view. Each row keeps its image view in a ViewHolder tag, so rebinding a
 * recycled row only starts a new load. Each list entry is a comma-separated string whose second
 * field is the image URL.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;

import java.util.ArrayList;

public class PicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> mlist;
	private int width;
	private int height;

	public PicAdapter(Context context, ArrayList<String> list, int width) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mlist = list;
		this.width = width;
		// Height equals width, so every thumbnail is square; for example, width 200 gives a 200 by
		// 200 view.
		this.height = width;
	}

	// 获取图片的个数
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	// 获取图片
	public Object getItem(int position) {
		return mlist.get(position);
	}

	// 获取图片ID
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		ImageView iv_photo_view;
	}

	/**
	 * The empty-photo drawable shows while loading, for a null or empty URI, and on failure.
	 * Images are cached on disk but not in memory and decoded at a power-of-two sample size, with
	 * EXIF orientation taken into account.
	 */
	private final DisplayImageOptions options7 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
			.showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo).cacheInMemory(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
			.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

	public View getView(final int posion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.pic_info, null);
			holder.iv_photo_view = (ImageView) view.findViewById(R.id.iv_photo_view);
			// These are RelativeLayout params, so the image view's parent in pic_info has to be a
			// RelativeLayout. They are set only at inflation, which works because width is fixed
			// for the adapter's lifetime.
			holder.iv_photo_view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			view.setTag(holder);
		} else {
			// get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// getInstance returns the shared loader, which must already be initialised with a
		// configuration before displayImage is called.
		ImageLoader mImageLoader = ImageLoader.getInstance();
		String url = mlist.get(posion);
		// A non-empty entry must hold at least one comma, because the URL loaded is its second
		// comma-separated field. Null or empty entries load no URL, which clears the recycled image.
		if (url != null && !url.equals("")) {
			String[] dd = url.split(",");
			mImageLoader.displayImage(dd[1], holder.iv_photo_view, options7);
		} else {
			mImageLoader.displayImage(null, holder.iv_photo_view, options7);
		}
		return view;
	}
}
