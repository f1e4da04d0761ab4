/*
 * Shows a flat list of book categories, one row per BookTypeBean, with its name, an optional item
 * count and a right arrow, and turns a tap on a row into navigation. A tap goes through
 * ToolsUtil.openClass with a parameter map when the bean asks to jump. Otherwise it starts
 * MainTypeList11Activity for beans whose son flag is "N", and MainTypeList1Activity for the rest.
 * The optional parent bean only feeds the breadcrumb text passed along; MainTypeList1GroupAdapter
 * supplies its group here to nest these rows under that group.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.MainTypeList11Activity;
import com.alrovia.MainTypeList1Activity;
import com.alrovia.R;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainTypeList1Adapter extends BaseAdapter {

	private Context context;
	private ArrayList<BookTypeBean> group = null;
	/**
	 * Parent category whose name prefixes each row's navigation name; null when the list is not
	 * nested.
	 */
	private BookTypeBean parentBean = null;

	public MainTypeList1Adapter(Context context, ArrayList<BookTypeBean> group, BookTypeBean parentBean) {
		this.context = context;
		this.group = group;
		this.parentBean = parentBean;
	}

	@Override
	public int getCount() {
		return group.size();
	}

	@Override
	public BookTypeBean getItem(int position) {
		return group.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BookTypeBean listBean = getItem(position);
		View view = null;
		// The recycled row is reused as is, because text, icon and click listener are all set
		// again below, so nothing from its previous item survives.
		if (convertView == null) {
			view = LayoutInflater.from(this.context).inflate(R.layout.main_typelist1_item, null);
		} else {
			view = convertView;
		}
		TextView textview1 = (TextView) view.findViewById(R.id.main_type1_item_text);
		textview1.setText(listBean.getName());
		String text="";
		String name=listBean.getName();
		// With the count flag at 1, a bean named "History" with num 12 shows as "History (12)";
		// any other flag value shows the bare name.
		if(listBean.getIsShowProductCount()==1)
		{
			text=name+" ("+listBean.getNum()+")";	
		}else
		{
			text=name;
		}
		textview1.setText(text);
		
		ImageView imageview2 = (ImageView) view.findViewById(R.id.main_type1_item_img);
		imageview2.setBackgroundResource(R.drawable.right_arrow);

		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String navigation_name = ""; 
				// With a parent "Fiction" and a row "Mystery", the navigation name becomes
				// "Fiction-Mystery".
				if (parentBean != null) {
					navigation_name = parentBean.getName() + "-" + listBean.getName();
				} else {
					navigation_name = listBean.getName();
				}
				if(listBean.getIsJump()) {
					Map<String, String> params = new HashMap<String, String>(); 
					params.put("id", listBean.getId());
					params.put("name", listBean.getName());
					// The son flag "Y" becomes "1" and "N" becomes "0"; any other value, null
					// included, is passed through unchanged.
					String hassubtype = listBean.getSon();
					if ("Y".equals(listBean.getSon())) {
						hassubtype = "1";
					} else if ("N".equals(listBean.getSon())) {
						hassubtype = "0";
					}
					params.put("hassubtype", hassubtype);
					// The cast requires the adapter's context to be an Activity; any other Context
					// type throws ClassCastException here.
					ToolsUtil.openClass((Activity)(MainTypeList1Adapter.this.context), navigation_name, "com.alrovia.MainTypeList1Activity", params);
				} else {
					// Only an exact "N" leads to MainTypeList11Activity; every other son value,
					// null included, opens MainTypeList1Activity with type "0".
					if ("N".equals(listBean.getSon())) {
						Intent intent = new Intent(context, MainTypeList11Activity.class);
						intent.putExtra("id", listBean.getId());
						intent.putExtra("name", listBean.getName());
						intent.putExtra("LEFT_TITLE", "电子书");
						intent.putExtra("navigation_name", navigation_name);
						context.startActivity(intent);
					}
					else 
					{
						Intent intent = new Intent(context, MainTypeList1Activity.class);
						intent.putExtra("id", listBean.getId());
						intent.putExtra("name", listBean.getName());
						intent.putExtra("type", "0");
						intent.putExtra("navigation_name", navigation_name);
						intent.putExtra("LEFT_TITLE", "电子书");
						context.startActivity(intent);
					}
				}
			}
		});
		return view;
	}

}
