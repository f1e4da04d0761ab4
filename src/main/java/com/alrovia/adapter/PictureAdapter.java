package com.alrovia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PictureAdapter extends BaseAdapter {

	Activity context;
	List<String> piclist;

	public PictureAdapter(Activity context) {
		this.context = context;
	}
	
	public void removeInfo(int position) {
		// Needs a list already set through setInfos that supports remove; with a null list this
		// throws.
		piclist.remove(position);
		notifyDataSetChanged();
	}
	public List<String> getInfos() {
		return piclist;
	}

	public void setInfos(List<String> piclist) {
		this.piclist = piclist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return piclist != null && piclist.size() > 0 ? piclist.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns null for a null or empty list rather than throwing.
		return piclist != null && piclist.size() > 0 ? piclist.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_picture, null);

			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.textView = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		String info = piclist.get(position);
		// Only strings starting with http or a slash load. Any other string loads nothing, so a
		// recycled row keeps its previous picture.
		if(info.startsWith("http")) {
			ImageLoader.getInstance().displayImage(info,holder.imageView);
		} else if (info.startsWith("/")) {
			ImageLoader.getInstance().displayImage("file://" + info, holder.imageView);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);

		// 文件名为时间戳时显示为日期
		int index = info.lastIndexOf('/');
		String filenameFull = info.substring(index + 1);
		index = filenameFull.lastIndexOf('.');
		// Strips the extension after the last dot; e.g. "/a/photo_1.jpg" gives "photo_1", which
		// fails Long.parseLong and is shown as it is.
		String filename = index >= 0 ? filenameFull.substring(0, index) : filenameFull;

		String text;
		try {
			text = sdf.format(new Date(Long.parseLong(filename)));
		} catch (Exception e) {
			text = filename;
		}

		holder.textView.setText(text);


		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
