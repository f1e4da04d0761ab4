package com.sc.tk2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sc.tk.R;
import com.sc.tk2.bean.DoTikuQuemMenuBean;

import java.util.List;

/**
 * The rows of the "more" popup of a bank's paper menu (errors redone, collected, statistics):
 * each entry's name and icon.
 */
public class PopupWindownListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<DoTikuQuemMenuBean> data;

	public PopupWindownListAdapter(Context context, List<DoTikuQuemMenuBean> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_popupwindow_listview, parent, false);
		}
		DoTikuQuemMenuBean bean = data.get(position);
		((TextView) convertView.findViewById(R.id.menu_item_text)).setText(bean.getName());
		ImageView img = (ImageView) convertView.findViewById(R.id.menu_item_img);
		if (bean.getImgURL() != null && bean.getImgURL().length() > 0 && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(bean.getImgURL(), img);
		}
		return convertView;
	}
}
