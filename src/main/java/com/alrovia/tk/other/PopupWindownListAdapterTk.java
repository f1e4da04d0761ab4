package com.alrovia.tk.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.PaperListGroupBean;

import java.util.List;

/**
 * The "more" menu of a question bank's paper list: each entry's icon and name.
 */
public class PopupWindownListAdapterTk extends BaseAdapter {

	private List<PaperListGroupBean> data;
	private LayoutInflater inflater;

	public PopupWindownListAdapterTk(Context context, List<PaperListGroupBean> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_popupwindow_listview, null);
			holder.menu_item_text = (TextView) convertView.findViewById(R.id.menu_item_text);
			holder.menu_item_img = (ImageView) convertView.findViewById(R.id.menu_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PaperListGroupBean bean = data.get(position);
		holder.menu_item_text.setText(bean.getName());
		if (bean.getImgResId() != null) {
			holder.menu_item_img.setImageResource(bean.getImgResId());
		}
		return convertView;
	}

	class ViewHolder {
		TextView menu_item_text;
		ImageView menu_item_img;
	}
}
