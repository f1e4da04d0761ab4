/*
 * Lists AttentionTypeBean categories, each as a row with the type name and an image. The image is
 * shown or hidden according to the bean's IsCun value. Rows are recycled through a holder kept in
 * the view tag.
 */
package com.sc.tk2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk2.bean.AttentionTypeBean;

import java.util.ArrayList;

public class FirstLaunchTypeListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<AttentionTypeBean> mList;

	public FirstLaunchTypeListViewAdapter(Context context,
			ArrayList<AttentionTypeBean> mList) {
		super();
		this.context = context;
		this.mList = mList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView mHolderView = null;
		if (convertView == null) {
			mHolderView = new HolderView();
			convertView = inflater.inflate(
					R.layout.adapter_first_launch_listview, null);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		AttentionTypeBean bean = mList.get(position);
		// The views are looked up on every call and stored in the holder, so the holder is
		// refilled each time rather than reused as a cache.
		mHolderView.textView = (TextView) convertView
				.findViewById(R.id.textView1);
		mHolderView.textView.setText(bean.getTypeName());

		mHolderView.imgView = (ImageView) convertView
				.findViewById(R.id.imgView);
		// An IsCun of "0" hides the image and any other value shows it. A null value makes equals
		// throw, and the catch then hides the image.
		try {
			if (bean.getIsCun().equals("0")) {
				mHolderView.imgView.setVisibility(View.GONE);
			} else {
				mHolderView.imgView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			mHolderView.imgView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class HolderView {
		TextView textView;
		ImageView imgView;
	}

}
