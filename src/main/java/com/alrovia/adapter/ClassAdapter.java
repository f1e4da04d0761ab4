/*
 * Binds category entries into rows that show the category name, an optional count badge and an
 * optional bracketed total. Rows are recycled through a ViewHolder kept in the view tag, and
 * setList only swaps the list without notifying observers.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.BookTypeBean;

import java.util.ArrayList;

/**
 * 选择圈子分类的数据适配器
 */

public class ClassAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Backing list; getCount treats null as empty.
	 */
	private ArrayList<BookTypeBean> mlist;

	public ClassAdapter(Activity activity, ArrayList<BookTypeBean> ilist) {
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mlist = ilist;
	}

	public void setList(ArrayList<BookTypeBean> ilist) {
		this.mlist = ilist;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_circle_class, null);
			// The title view is found under the id scebook_select_item_title.
			holder.circle_tv_class = (TextView) convertView.findViewById(R.id.scebook_select_item_title);
			holder.tv_msg_number = (TextView) convertView.findViewById(R.id.tv_msg_number);
			holder.tv_class_number = (TextView) convertView.findViewById(R.id.tv_class_number);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BookTypeBean bookType = mlist.get(position);

		// When the name is null, the recycled row keeps whatever text it showed before.
		if (bookType != null && bookType.getName() != null)
			holder.circle_tv_class.setText(bookType.getName());

		// The badge appears only for a positive run_number, e.g. 3 shows "3"; zero or less hides
		// it.
		if (bookType.getRun_number() > 0) {
			holder.tv_msg_number.setText(String.valueOf(bookType.getRun_number()));
			holder.tv_msg_number.setVisibility(View.VISIBLE);
		} else {
			holder.tv_msg_number.setVisibility(View.GONE);
		}

		// A positive num shows as "(12)" for 12; otherwise the text is cleared so recycled rows
		// show nothing.
		if (bookType.getNum() > 0) {
			holder.tv_class_number.setText("(" + bookType.getNum() + ")");
		} else {
			holder.tv_class_number.setText("");
		}

		return convertView;
	}

	public class ViewHolder {
		TextView circle_tv_class;
		public TextView tv_class_number;
		public TextView tv_msg_number;
	}

}
