/*
 * Shows a friend list with avatar, display name, distance and last login, age with a sex-coloured
 * badge, location, and a signature tagged online or offline. getView inflates friend_info once per
 * recycled row, caches its views in ViewHolder and fills them from the FriendBean at that
 * position. Avatars load through the shared ImageLoader with one of three option sets chosen by
 * sex. When setScrollState has set the flag, only the local placeholder is shown instead. setList
 * replaces the backing list without notifying, so callers refresh the view themselves.
 */
package com.alrovia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.bean.FriendBean;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class FriendListAdapter extends BaseAdapter {
	private ArrayList<FriendBean> mlist;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * While true, getView skips network avatar loads and sets the placeholder drawable directly.
	 * It is set through setScrollState.
	 */
	private boolean state = false;// 用于在行列表滚动过程中判断是否停止加载图片

	/******* 图片处理 *****/
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/***** 图片 *****/
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;

	public FriendListAdapter(Context mContext, ArrayList<FriendBean> mlist) {
		super();
		this.mContext = mContext;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mlist = mlist;

		// Used for sex 1. head_man stands in while loading, for an empty URI and on failure, and
		// avatars are cached on disc only.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_man)
				.showImageForEmptyUri(R.drawable.head_man)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.head_man).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// options2 (used for sex 2) and options3 (used for sex 0) are built with the same
		// settings, with head_women as the placeholder.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_women)
				.showImageForEmptyUri(R.drawable.head_women)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.head_women).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		options3 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_women)
				.showImageForEmptyUri(R.drawable.head_women)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.head_women).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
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

	/**
	 * A null observer is ignored rather than passed to the base class.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.friend_info, null);

			viewHolder.tv_friendname = (TextView) convertView
					.findViewById(R.id.tv_friendname);
			viewHolder.tv_disandtime = (TextView) convertView
					.findViewById(R.id.tv_disandtime);
			viewHolder.rl_sexandage = (RelativeLayout) convertView.findViewById(R.id.rl_sexandage);
			viewHolder.iv_photo = (ImageView) convertView
					.findViewById(R.id.iv_photo_simple);
			viewHolder.iv_sex = (ImageView) convertView
					.findViewById(R.id.iv_sex);
			viewHolder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			viewHolder.tv_location = (TextView) convertView
					.findViewById(R.id.tv_location);
			viewHolder.iv_location = (ImageView) convertView
					.findViewById(R.id.iv_location);
			viewHolder.tv_sign = (TextView) convertView
					.findViewById(R.id.tv_sign);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final FriendBean bean = mlist.get(position);
		if (bean != null) {
			// A non-empty remark takes precedence over the friend's name.
			if (bean.getRemark() != null && !bean.getRemark().equals("")) {
				viewHolder.tv_friendname.setText(bean.getRemark());
			} else {
				viewHolder.tv_friendname.setText(bean.getName());
			}
			// Shown as the distance, a spaced bar, then the login time, both as the bean returns
			// them.
			viewHolder.tv_disandtime.setText(bean.getDistance() + " | "
					+ bean.getLogintime());
			viewHolder.tv_age.setText(String.valueOf(bean.getAge()));
			// The load still pending for a recycled row is cancelled before a new avatar or
			// placeholder is set, so the earlier friend's photo cannot land on this row.
			mImageLoader.cancelDisplayTask(viewHolder.iv_photo);
			// Sex 0 hides the sex icon and uses a gray badge, 1 shows the man mark on blue, and 2
			// shows the woman mark on red. Any other value changes none of these views.
			if (bean.getSex() == 0) {
				viewHolder.iv_sex.setVisibility(View.GONE);
				if(state){
					viewHolder.iv_photo.setImageResource(R.drawable.head_women);
				}else{
					mImageLoader.displayImage(bean.getPhoto(), viewHolder.iv_photo,options3);
				}
				viewHolder.rl_sexandage.setBackgroundResource(R.drawable.corners_bg_gray);
			} else if (bean.getSex() == 1) {
				viewHolder.iv_sex.setVisibility(View.VISIBLE);
				viewHolder.iv_sex.setImageResource(R.drawable.manmark);
				viewHolder.rl_sexandage.setBackgroundResource(R.drawable.corners_bg_blue);
				if(state){
					viewHolder.iv_photo.setImageResource(R.drawable.head_man);
				}else{
					mImageLoader.displayImage(bean.getPhoto(), viewHolder.iv_photo,options);
				}
			} else if (bean.getSex() == 2) {
				viewHolder.iv_sex.setVisibility(View.VISIBLE);
				viewHolder.iv_sex.setImageResource(R.drawable.womenmark);
				viewHolder.rl_sexandage.setBackgroundResource(R.drawable.corners_bg_red);
				if(state){
					viewHolder.iv_photo.setImageResource(R.drawable.head_women);
				}else{
					mImageLoader.displayImage(bean.getPhoto(), viewHolder.iv_photo,options2);
				}
			}
			if (!bean.getLocation().equals("")) {
				viewHolder.tv_location.setText(bean.getLocation());
				viewHolder.iv_location.setVisibility(View.VISIBLE);
				// The first row is labelled nearest and the last row farthest. With five friends,
				// row 0 gets the nearest prefix and row 4 the farthest. A single-item list gets
				// only the nearest prefix, because of the position > 0 check.
				if (position == 0) {
					viewHolder.tv_location.setText("离你最近  "
							+ bean.getLocation());
				}
				if (position > 0 && position == mlist.size() - 1) {
					viewHolder.tv_location.setText("离你最远  "
							+ bean.getLocation());
				}
			} else {
				viewHolder.tv_location.setText("");
				viewHolder.iv_location.setVisibility(View.INVISIBLE);
			}
			// An empty signature is replaced by a gray placeholder saying the person wrote
			// nothing.
			if (bean.getSign().equals("")) {
				viewHolder.tv_sign.setText("这个人很懒，什么也没写。");
				viewHolder.tv_sign.setTextColor(mContext.getResources().getColor(R.color.gray));
			}else{
				viewHolder.tv_sign.setText(bean.getSign());
				viewHolder.tv_sign.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			// The online or offline tag is prefixed to whatever text the previous step left in
			// tv_sign, including the placeholder. Because that text is set fresh on each bind,
			// tags do not pile up on recycled rows.
			if (bean.getOnline() == 1) {
				viewHolder.tv_sign.setText("[在线]"+viewHolder.tv_sign.getText().toString());
			}else{
				viewHolder.tv_sign.setText("[离线]"+viewHolder.tv_sign.getText().toString());
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout rl_sexandage;
		public TextView tv_friendname, tv_disandtime, tv_age, tv_location,
				tv_sign;
		public ImageView iv_photo, iv_sex, iv_location;
	}

	public void setList(ArrayList<FriendBean> list) {
		this.mlist = list;
	}
	
	/**
	 * Affects only rows bound after the call, since rows already on screen are not rebound here.
	 */
	public void setScrollState(boolean state){			
		this.state = state;		
	}
}
