/*
 * Builds one grid cell for each BookTypeBean. Each call inflates a fresh item layout and limits
 * the label's length and line count according to the type string. It shows a count badge when the
 * entry allows it and its num is non-negative, and it draws a leading drawable for entries whose
 * num is -2. A positive ischeck becomes the cell's pixel width and adds a trailing arrow image; a
 * negative ischeck makes the cell fully transparent.
 */
package com.alrovia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.hudong.MyImageSpan;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.TextSpanUtil;

import java.util.ArrayList;

/**
 * 图书分类GridViewAdapter
 */
@SuppressLint({ "InflateParams", "ViewHolder" })
public class BookClassGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;	
	private ArrayList<BookTypeBean> mList;
	private String type;
	private Drawable left;
	public BookClassGridViewAdapter(Context context,ArrayList<BookTypeBean> list,String type){
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = list;
		this.type = type;
		left = mContext.getResources().getDrawable(R.drawable.iv_more);
        // setCompoundDrawables draws with the bounds as given, so the 20x4 dp size, converted to
        // pixels, must be set once here before the drawable is used in getView.
        left.setBounds(0, 0, DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 4));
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
		// A negative num is used directly as the id, so marker entries such as num -2 get id -2.
		// Every other entry uses its position, so num 5 at position 3 gets id 3.
		return getItem(position).getNum() < 0 ? getItem(position).getNum() : position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
		BookTypeBean bean = getItem(position);
			// The recycled convertView is ignored and a new layout is inflated on every call.
			// Settings such as alpha 0 from an earlier binding therefore never carry over.
			convertView = inflater.inflate(R.layout.item_gv_card_book_class, null);
			TextView text = (TextView)convertView.findViewById(R.id.text);
			TextView num = (TextView)convertView.findViewById(R.id.num);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// Types "0" and "1" cap the label at 14 characters over two lines, and type "2" caps it at
		// 10 characters on one line. Any other type keeps the layout defaults. The filters also
		// apply to the setText call below.
		if("0".equals(type)){
			text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
			text.setMaxLines(2);
			params.height = DensityUtil.dip2px(mContext, 60);
		}else if("1".equals(type)){
			text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
			text.setMaxLines(2);
			params.height = DensityUtil.dip2px(mContext, 60);
		}else if("2".equals(type)){
			text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			text.setMaxLines(1);
			params.height = DensityUtil.dip2px(mContext, 60);
		}
		text.setText(bean.getShortName());
		if(bean.getNum() == -2){
			text.setCompoundDrawables(left, null, null, null);
		}else{
			text.setCompoundDrawables(null, null, null, null);
		}
		if(bean.getIsShowProductCount() == 1 && bean.getNum() >= 0){
			num.setVisibility(View.VISIBLE);
			num.setText(bean.getNum()+"");
		}else{
			num.setVisibility(View.GONE);
		}
		// The height is 60 dp whichever branch ran above.
		params.height = DensityUtil.dip2px(mContext, 60);
		convertView.setLayoutParams(params);
		if(bean.getIscheck() > 0){
			// ischeck is used as a pixel width, and the 60 dp height is kept.
			convertView.setLayoutParams(new AbsListView.LayoutParams(bean.getIscheck(), params.height));
			String contentName = bean.getShortName() + " >";
			Drawable right = mContext.getResources().getDrawable(R.drawable.right_arrow);
			right.setBounds(0, 0, DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 12));
			// The span covers only the final character, so for "Art >" (length 5) the range 4..5
			// turns the ">" into the arrow image.
			TextSpanUtil.setText(mContext, text, contentName, contentName.length() -1, contentName.length() , MyImageSpan.class, right);
		}
		if(bean.getIscheck() < 0){
			// The cell becomes invisible but still takes up its grid slot.
			convertView.setAlpha(0);
		}
	}catch(Exception e){
		e.printStackTrace();
	}
		return convertView; 
	}
}
