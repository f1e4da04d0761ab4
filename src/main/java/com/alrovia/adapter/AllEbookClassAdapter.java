/*
 * Binds a list of BookTypeBean entries into tag-style TextViews and highlights the entry whose id
 * equals a stored selection. The selection is held in temp: setTempClass stores it and calls
 * notifyDataSetChanged so every visible row is restyled, while setList only swaps the backing
 * list. Each row gets a filled background with rounded corners, and the corner radius is converted
 * from 2dp once, in the constructor.
 */
package com.alrovia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AllEbookClassAdapter extends BaseAdapter {
	private List<BookTypeBean> mlist;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Corner radius in pixels, computed once from 2dp because it depends only on screen density.
	 */
	private final int roundRadius;
	private String temp;

	public AllEbookClassAdapter(Context mContext, List<BookTypeBean> mList) {
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mlist = mList;
		roundRadius = DensityUtil.dip2px(this.mContext, 2);
	}

	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	public BookTypeBean getItem(int position) {
		return mlist.get(position);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so layout attributes on the XML root are not applied.
			convertView = inflater.inflate(R.layout.item_class_tag, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			BookTypeBean bean = mlist.get(position);
			holder.tv_name.setText(bean.getName());
			// Both branches set colour and typeface, so a recycled view never keeps the highlight
			// of the entry it showed before. An empty or null temp highlights nothing.
			if (!TextUtils.isEmpty(temp) && temp.equals(bean.getId())) {
				holder.tv_name.setTextColor(Color.parseColor("#ff3e3e"));
				holder.tv_name.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				holder.tv_name.setTextColor(Color.parseColor("#333333"));
				holder.tv_name.setTypeface(Typeface.DEFAULT);
			}
			int mFillColor = Color.parseColor("#f3f3f3");
			// A new drawable is made on each bind, so rows never share one mutable background.
			GradientDrawable mGradientDrawable = new GradientDrawable();
			mGradientDrawable.setColor(mFillColor);
			mGradientDrawable.setCornerRadius(roundRadius);
			holder.tv_name.setBackgroundDrawable(mGradientDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_name;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setTempClass(String temp) {
		this.temp = temp;
		notifyDataSetChanged();
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged, so the new items appear only after a
	 * later refresh, such as setTempClass.
	 */
	public void setList(ArrayList<BookTypeBean> list) {
		this.mlist = list;
	}
}
