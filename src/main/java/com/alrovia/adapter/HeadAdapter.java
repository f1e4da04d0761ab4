package com.alrovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alrovia.R;
import com.alrovia.bean.HeadBean;
import com.alrovia.listener.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * A row of head pictures (a user's photos, a circle's members): the small picture of each, with
 * rounded corners.
 */
public class HeadAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ImageLoader mImageLoader = ImageLoader.getInstance();
	private ArrayList<HeadBean> mlist;
	private final DisplayImageOptions options;
	private final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public HeadAdapter(Context context, ArrayList<HeadBean> mlist) {
		inflater = LayoutInflater.from(context);
		this.mlist = mlist;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_women)
				.showImageForEmptyUri(R.drawable.head_women).showImageOnFail(R.drawable.head_women)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(false).cacheOnDisc(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(10)).build();
	}

	public void setList(ArrayList<HeadBean> mlist) {
		this.mlist = mlist;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView head;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_menber_info, null);
			head = (ImageView) convertView.findViewById(R.id.iv_head_view);
			convertView.setTag(head);
		} else {
			head = (ImageView) convertView.getTag();
		}
		HeadBean info = mlist.get(position);
		if (info != null) {
			mImageLoader.displayImage(info.getSmallUrl(), head, options, animateFirstListener);
		}
		return convertView;
	}
}
