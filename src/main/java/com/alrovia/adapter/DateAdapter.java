/*
 * Supplies date strings to a year, month or day picker and colours them gray, except for one entry
 * per unit matching the value held in AgeActivity's static fields. The first matching year, month
 * or day is drawn black and sets the static flag for its unit, so later matches of that unit stay
 * gray until the flag is cleared.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.hudong.AgeActivity;

import java.util.ArrayList;

/**
 * 选择年、月、日的适配器类
 */

public class DateAdapter extends BaseAdapter {
	private ArrayList<String> mlist;
	private LayoutInflater inflater;
	private Activity mContext;

	public DateAdapter(Activity context, ArrayList<String> ilist) {
		mContext = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mlist = ilist;
	}

	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * DataSetObservable throws on a null observer, so a null is skipped here instead of passed on.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// 观察者为空时不注销
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
		
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.date_info, null);
			holder.dateview = (TextView) convertView
					.findViewById(R.id.tv_date_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row starts gray, including recycled ones, before the match check below.
		String date = (String) mlist.get(position);
		holder.dateview.setText(date);
		holder.dateview.setTextColor(Color.GRAY);
		// The unit is taken from the last character; the rest must parse as an integer. For
		// example, "1990年" compares 1990 with tempyear.
		if (!AgeActivity.yearinit && date.endsWith("年")) {
			if (AgeActivity.tempyear == Integer.parseInt(date.substring(0,
					date.length() - 1))) {
				// Setting the flag here means only the first bound row that matches turns black; a
				// later bind of the same value stays gray.
				AgeActivity.yearinit = true;
				holder.dateview.setTextColor(Color.BLACK);
			}
		} else if (!AgeActivity.monthinit && date.endsWith("月")) {
			if (AgeActivity.tempmonth == Integer.parseInt(date.substring(0,
					date.length() - 1))) {
				AgeActivity.monthinit = true;
				holder.dateview.setTextColor(Color.BLACK);
			}
		} else if (!AgeActivity.dayinit && date.endsWith("日")) {
			if (AgeActivity.tempday == Integer.parseInt(date.substring(0,
					date.length() - 1))) {
				AgeActivity.dayinit = true;
				holder.dateview.setTextColor(Color.BLACK);
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView dateview;
	}

}
