/*
 * Backs a popup menu list in which row i shows the text data[i] beside the drawable resource
 * data_img[i]. Rows reuse recycled views through a ViewHolder stored as the view's tag. setData
 * swaps both lists together and asks the list to redraw.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;

import java.util.List;

public class PopupWindownListAdapter extends BaseAdapter {
	private List<String>	data;
	private List<Integer>	data_img;
	private Context		 context;
	private LayoutInflater inflater;

	public PopupWindownListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public PopupWindownListAdapter(Context context, List<String> data, List<Integer> data_img) {
		this.context = context;
		this.data = data;
		this.data_img = data_img;
		inflater = LayoutInflater.from(this.context);
	}

	public void setData(List<String> data, List<Integer> data_img) {
		this.data = data;
		this.data_img = data_img;
		notifyDataSetChanged();
	}

	/**
	 * Data must be set, by the three-argument constructor or by setData, before the list asks for
	 * a count, because data.size() is read with no null check.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_popupwindow_listview, null);
			holder.menu_item_text = (TextView) convertView.findViewById(R.id.menu_item_text);
			holder.menu_item_img = (ImageView) convertView.findViewById(R.id.menu_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.menu_item_text.setText(data.get(position));
		// data_img needs at least as many entries as data, since it is indexed by the same
		// position as the text list.
		holder.menu_item_img.setImageResource(data_img.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView  menu_item_text;
		ImageView menu_item_img;
	}
}
