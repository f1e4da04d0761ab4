/*
 * Shows a grid of photos, each with an optional delete badge, loading images through the
 * activity's image loader and its options2. Entries whose ID is -1000 are drawn as the add-picture
 * tile with no badge. Tapping a badge removes that entry from the list and refreshes the grid.
 */
package com.school.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.school.reader.activity.EpubReaderActivity;
import com.alrovia.R;
import com.alrovia.bean.HeadBean;

import java.util.ArrayList;

public class MyPicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HeadBean> mlist;
	EpubReaderActivity activity;
	public MyPicAdapter(EpubReaderActivity activity,Context mContext,ArrayList<HeadBean> list) {
		super();
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is held by reference, so removals here also change the caller's list.
		this.mlist = list;
		this.activity = activity;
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
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.photo_info, null);
			
			holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
			holder.iv_photo_delete = (ImageView) convertView.findViewById(R.id.iv_photo_delete);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		HeadBean bean = mlist.get(position);
		if(bean!=null){
			
			// Any other ID loads the small URL, and the badge shows only when isShowDelete is
			// true.
			if(bean.getID()!=-1000){
				activity.mImageLoader.displayImage(bean.getSmallUrl(), holder.iv_photo_view, activity.options2);
				if(bean.isShowDelete()){
					holder.iv_photo_delete.setVisibility(View.VISIBLE);
				}else{
					holder.iv_photo_delete.setVisibility(View.GONE);
				}
			}else{
				holder.iv_photo_view.setImageResource(R.drawable.friend_add_pic);
				holder.iv_photo_delete.setVisibility(View.GONE);
			}
		}
		// Set again on every bind, so position is the one this cell currently shows.
		holder.iv_photo_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes by index from the shared list; every later entry shifts down one place.
				mlist.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	public class ViewHolder {
		ImageView iv_photo_view,iv_photo_delete;
	}


}
