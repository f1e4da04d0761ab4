/*
 * Lists book types by name for a category column and marks one row as selected by its position.
 * choseItem starts at 0, is changed only through setchoseItem, and is read by getView to pick the
 * highlighted style.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.BookTypeBean;

import java.util.ArrayList;

public class EbookClassLeftAdapter extends BaseAdapter {
	private ArrayList<BookTypeBean> mList;
	private Context mContext;
	private int choseItem = 0;//选择的条目位置
	
	public EbookClassLeftAdapter(ArrayList<BookTypeBean> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public BookTypeBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 设置为选中的条目
	 * @param index
	 */
	public void setchoseItem(int index){
		choseItem = index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_left_lv_sub_ebook_class_activity, parent, false);
			viewHolder.tv_left_text = (TextView) convertView.findViewById(R.id.tv_left_text);
			viewHolder.view_left_red = convertView.findViewById(R.id.view_left_red);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BookTypeBean bean = mList.get(position);
		viewHolder.tv_left_text.setText(bean.getName());
		
		// Both branches set the background, text colour, bold and red marker, because a recycled
		// row may still carry the other state. With choseItem 2, row 2 gets a white background,
		// red bold text and a visible marker. Every other row gets a transparent background and
		// dark grey text, and its marker turns invisible while keeping its space.
		if(position == choseItem){
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			viewHolder.tv_left_text.setTextColor(Color.parseColor("#ff3e3e"));
			viewHolder.tv_left_text.getPaint().setFakeBoldText(true); //加粗
			viewHolder.view_left_red.setVisibility(View.VISIBLE);
		}else{
			convertView.setBackgroundColor(Color.parseColor("#00ffffff"));
			viewHolder.tv_left_text.setTextColor(Color.parseColor("#333333"));
			viewHolder.tv_left_text.getPaint().setFakeBoldText(false); //不加粗
			viewHolder.view_left_red.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder {
		public TextView tv_left_text;
		public View view_left_red;
	}

	
}
