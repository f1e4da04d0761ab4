/*
 * Adapter for a list of HeadBean photos, loaded through the activity's image loader with its
 * options2. A bean with ID -1000 renders as a fixed add-picture tile with no delete button; other
 * beans load their small image and show the delete button only when isShowDelete is true. Tapping
 * delete removes that item from the list handed in and refreshes.
 */
package com.valteren.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alrovia.R;
import com.alrovia.bean.HeadBean;
import com.valteren.reader.XhtmlViewActivity;

import java.util.ArrayList;

public class MyPicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HeadBean>mlist;
	XhtmlViewActivity activity;
	
	public MyPicAdapter(XhtmlViewActivity activity, Context mContext,ArrayList<HeadBean>list){
		// 准备好用到的LayoutInflater
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Holds the caller's list object itself, so removals here change the caller's list; a null
		// list gives a count of 0.
		mlist=list;
		this.activity = activity;
	}
	public int getCount() {
		return mlist==null? 0:mlist.size();
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.photo_info, null);
			holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
			holder.iv_photo_delete = (ImageView) convertView.findViewById(R.id.iv_photo_delete);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView
					.getTag();
		}
		// A null bean leaves the recycled row's previous image and button state unchanged.
		HeadBean bean = mlist.get(position);
		if (bean != null) {
			// ID为-1000时显示添加图片的占位项
			if(bean.getID() != -1000){
				//网络请求头像
				activity.mImageLoader.displayImage(bean.getSmallUrl(),holder.iv_photo_view,activity.options2);
				if (bean.isShowDelete()) {
					holder.iv_photo_delete.setVisibility(View.VISIBLE);
				}else {
					holder.iv_photo_delete.setVisibility(View.GONE);
				}
			}else{
				holder.iv_photo_view.setImageResource(R.drawable.friend_add_pic);
				holder.iv_photo_delete.setVisibility(View.GONE);
			}
		}
		// Rebound on each getView so position matches the row's current item; removal shifts later
		// items down and notifyDataSetChanged redraws them.
		holder.iv_photo_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mlist.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_photo_view, iv_photo_delete;
	}
}
