package com.alrovia.hudong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.CircleBean;

import java.util.List;

/**
 * Rows of circles: name, kind, description and member count.
 */
public class CircleAdapter extends BaseAdapter {

	private Context mContext;
	private List<CircleBean> list;

	public CircleAdapter(Context context, List<CircleBean> list) {
		this.mContext = context;
		this.list = list;
	}

	public void setList(List<CircleBean> list) {
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_list, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_circle_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_circle_type);
			holder.tv_descript = (TextView) convertView.findViewById(R.id.tv_circle_descript);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_circle_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CircleBean bean = list.get(position);
		holder.tv_name.setText(bean.getName());
		holder.tv_type.setText(bean.getType());
		holder.tv_descript.setText(bean.getDescript());
		holder.tv_count.setText(bean.getUserCount() + "人");
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name, tv_type, tv_descript, tv_count;
	}
}
