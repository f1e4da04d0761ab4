package com.alrovia.adapter;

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
 * The second level of a category: one cell per sub-category name; the item is the BookTypeBean.
 */
public class MainType1GridAdapter extends BaseAdapter {

	private final Context context;
	private final List<BookTypeBean> list;

	public MainType1GridAdapter(Context context, List<BookTypeBean> list) {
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
		int pad = DensityUtil.dip2px(context, 8);
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine();
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setText(getItem(position).getName());
		return tv;
	}
}
