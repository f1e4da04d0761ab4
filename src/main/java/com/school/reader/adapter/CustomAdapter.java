/*
 * Supplies rows for a table-of-contents list: each RowData becomes one row showing its title,
 * indented by its level and drawn in a typeface loaded from the app's assets. setmContentDetails
 * replaces the whole list, and each row reuses a holder that looks up its title view once.
 */
package com.school.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.school.reader.bean.RowData;
import com.school.utils.DebugTagUtil;
import com.alrovia.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<RowData> mContentDetails = new ArrayList<RowData>();
	private Typeface tf;
	private Context context;

	public CustomAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		tf = Typeface.createFromAsset(context.getAssets(), "font/granthali.ttf");
	}

	/**
	 * 设置AdapterList内容
	 * 
	 * @param mContentDetails
	 */
	public void setmContentDetails(List<RowData> mContentDetails) {
		// Keeps the caller's list itself rather than a copy, so later changes to it show after the
		// next refresh.
		this.mContentDetails = mContentDetails;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder lHolder;
		RowData rowData = (RowData) getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.toc_list, null);
			lHolder = new ViewHolder(convertView);
			convertView.setTag(lHolder);
		}
		lHolder = (ViewHolder) convertView.getTag();
		TextView lTitle = lHolder.getTitle();

		// Indents nested entries so the chapter hierarchy is visible.
		String preSpace = getPreSpace(rowData.getLevel());
		lTitle.setText(preSpace + rowData.getTitle());
		if (tf != null) {
			lTitle.setTypeface(tf);
		} else
			DebugTagUtil.debug_speaker("字体运用失败..");

		return convertView;
	}

	/**
	 * Adds four spaces for each level above 1: level 1 gives none, level 3 gives eight, and level
	 * 0 or below gives none.
	 */
	private String getPreSpace(int level) {
		String ps = "";
		while (level-- > 1)
			ps += "    ";
		return ps;
	}

	@Override
	public int getCount() {

		return mContentDetails.size();
	}

	@Override
	public Object getItem(int pos) {
		return mContentDetails.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	private class ViewHolder {
		private View mRow;
		private TextView mTitleHolder = null;

		public ViewHolder(View row) {
			mRow = row;
		}

		public TextView getTitle() {
			// Looked up on first use and cached, so recycled rows skip findViewById.
			if (null == mTitleHolder) {
				mTitleHolder = (TextView) mRow.findViewById(R.id.title);
			}
			return mTitleHolder;
		}

	}
}
