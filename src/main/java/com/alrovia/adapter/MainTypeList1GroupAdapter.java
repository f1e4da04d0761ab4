/*
 * Lists top-level book categories, each row a header with a name and an optional count. Groups
 * that have children show them inline in a nested NoScrollListView driven by a
 * MainTypeList1Adapter. A group is drawn folded, with its arrow and no nested list, when it has no
 * children or its force-unfold flag is set. Header taps follow the same jump, son-flag and
 * activity choice as the child rows. The exception is a group whose son flag is not "N": it only
 * opens MainTypeList1Activity when force-unfolded, and otherwise a tap does nothing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.MainTypeList11Activity;
import com.alrovia.MainTypeList1Activity;
import com.alrovia.R;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainTypeList1GroupAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BookTypeBean> group = null;
	/**
	 * Overwritten by each getView call, so it refers only to the nested list of the row bound most
	 * recently, not to any particular group.
	 */
	private NoScrollListView listview;

	public MainTypeList1GroupAdapter(Context context, ArrayList<BookTypeBean> group) {
		this.context = context;
		this.group = group;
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
		final BookTypeBean groupBean = getItem(position);
		View view = null;
		if (convertView == null) {
			view = LayoutInflater.from(this.context).inflate(R.layout.main_typelist1_group_item, null);
		} else {
			view = convertView;
		}
		LinearLayout ll_group_item = (LinearLayout) view.findViewById(R.id.ll_group_item);
		String text = "";
		TextView textview1 = (TextView) view.findViewById(R.id.main_type1_item_text);
		String name = groupBean.getName();
		if (groupBean.getIsShowProductCount() == 1) {
			text = name + " (" + groupBean.getNum() + ")";
		} else {
			text = name;
		}
		textview1.setVisibility(View.VISIBLE);
		textview1.setText(text);

		ImageView imageview2 = (ImageView) view.findViewById(R.id.main_type1_item_img);
		listview = (NoScrollListView) view.findViewById(R.id.main_type1_vicelist);

		// Children are listed inline only when the list is non-null, non-empty and the
		// force-unfold flag is off. For example, a group with 3 children and the flag off shows
		// all 3 below its header, while the same group with the flag on shows only the arrow.
		if (groupBean.getChilds() == null || groupBean.getChilds().size() <= 0 || groupBean.getForceUnFolder()) {
			imageview2.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		} else {
			// INVISIBLE rather than GONE keeps the arrow's space in the header layout.
			imageview2.setVisibility(View.INVISIBLE);
			ArrayList<BookTypeBean> vice = groupBean.getChilds();
			listview.setVisibility(View.VISIBLE);
			// A new child adapter is built on every bind, with this group as parent, so child
			// navigation names read "group-child".
			MainTypeList1Adapter vicelist = new MainTypeList1Adapter(context, vice, groupBean);
			listview.setAdapter(vicelist);
		}
		ll_group_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(groupBean.getIsJump()) {
					Map<String, String> params = new HashMap<String, String>(); 
					params.put("id", groupBean.getId());
					params.put("name", groupBean.getName());
					String hassubtype = groupBean.getSon();
					if ("Y".equals(groupBean.getSon())) {
						hassubtype = "1";
					} else if ("N".equals(groupBean.getSon())) {
						hassubtype = "0";
					}
					params.put("hassubtype", hassubtype);
					// As in the child adapter, the context must be an Activity; the navigation
					// name here is the group name alone, with no parent prefix.
					ToolsUtil.openClass((Activity)(MainTypeList1GroupAdapter.this.context), groupBean.getName(), "com.alrovia.MainTypeList1Activity", params);
				} else {
					if ("N".equals(groupBean.getSon())) {
						Intent intent = new Intent(context, MainTypeList11Activity.class);
						intent.putExtra("id", groupBean.getId());
						intent.putExtra("name", groupBean.getName());
						intent.putExtra("navigation_name", groupBean.getName());
						intent.putExtra("LEFT_TITLE", "电子书");
						context.startActivity(intent);
					} else if (groupBean.getForceUnFolder()) {
						Intent intent = new Intent(context, MainTypeList1Activity.class);
						intent.putExtra("id", groupBean.getId());
						intent.putExtra("name", groupBean.getName());
						intent.putExtra("type", "0");
						intent.putExtra("navigation_name", groupBean.getName());
						intent.putExtra("LEFT_TITLE", "电子书");
						context.startActivity(intent);
					}
				}
			}
		});
		return view;
	}
	
}
