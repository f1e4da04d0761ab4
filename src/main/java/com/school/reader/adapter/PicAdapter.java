/*
 * Shows a grid of square images whose URLs come from comma-separated strings, loading each through
 * the activity's image loader and its options2. Every cell is width by width pixels, using the
 * width passed to the constructor.
 */
package com.school.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.school.reader.activity.EpubReaderActivity;
import com.alrovia.R;

import java.util.ArrayList;

public class PicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> mlist;
	EpubReaderActivity activity;
	private int width;
	public PicAdapter(EpubReaderActivity activity,ArrayList<String> list,int width) {
		super();
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mlist = list;
		this.width = width;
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
		ViewHolder_JiuCuo holder;
		if(convertView==null){
			holder = new ViewHolder_JiuCuo();
			convertView = inflater.inflate(R.layout.pic_info, null);
			
			holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
			
			// Set once at inflation; recycled cells keep the square size.
			holder.iv_photo_view.setLayoutParams(new RelativeLayout.LayoutParams(width,width));
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder_JiuCuo) convertView.getTag();
		}
		String bean = mlist.get(position);
		// Null or empty entries load no URL, so the recycled view's last image and any pending load are cleared.
		if(bean!=null&&!bean.equals("")){
			// Each non-empty entry is split on commas, and the second piece is used as the URL, so
			// "a,b" loads b; a non-empty entry needs at least one comma.
			String[] s = bean.split(",");
			activity.mImageLoader.displayImage(s[1], holder.iv_photo_view, activity.options2);
		} else {
			activity.mImageLoader.displayImage(null, holder.iv_photo_view, activity.options2);
		}
		return convertView;
	}
	public class ViewHolder_JiuCuo {
		ImageView iv_photo_view;
	}


}
