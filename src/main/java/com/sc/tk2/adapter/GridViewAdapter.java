/*
 * A grid adapter whose items are string maps. Each cell is rendered as the map's "typeName" value
 * followed by its "tikuNum" value in parentheses. Cells are recycled through a holder kept in the
 * view tag.
 */
package com.sc.tk2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sc.tk.R;

import java.util.ArrayList;
import java.util.Map;

public class GridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> mList;

	public GridViewAdapter(Context context,
			ArrayList<Map<String, String>> mList) {
		super();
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
					R.layout.adapter_first_launch_gridview, null);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		Map<String, String> map = mList.get(position);
		mHolderView.textView = (TextView) convertView
				.findViewById(R.id.textView);
		// For typeName "Math" and tikuNum "12" the cell reads "Math(12)". A missing key yields
		// null, which string concatenation prints as "null".
		mHolderView.textView.setText(map.get("typeName") + "("
				+ map.get("tikuNum") + ")");
		return convertView;
	}

	class HolderView {
		TextView textView;
	}

}
