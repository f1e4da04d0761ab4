package com.alrovia.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.R;

import java.util.List;

/**
 * 省、市、县区列表：每行一个地区名称
 */
public class AreaAdapter extends BaseAdapter {

	private List<AreaItem> list;
	private LayoutInflater inflater;

	public AreaAdapter(Context context, List<AreaItem> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_area, parent, false);
			convertView.findViewById(R.id.iv_chosed).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_area)).setText(list.get(position).getName());
		return convertView;
	}
}
