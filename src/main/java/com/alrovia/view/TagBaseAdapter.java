package com.alrovia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.DensityUtil;

import java.util.List;

/**
 * The category tags of the home page: one bordered label per category name.
 */
public class TagBaseAdapter extends BaseAdapter {

	private final Context context;
	private final List<BookTypeBean> list;

	public TagBaseAdapter(Context context, List<BookTypeBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public BookTypeBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int h = DensityUtil.dip2px(context, 10);
		int v = DensityUtil.dip2px(context, 4);
		tv.setPadding(h, v, h, v);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine();
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setBackgroundColor(Color.parseColor("#F5F5F5"));
		tv.setText(getItem(position).getName());
		return tv;
	}
}
