/*
 * Renders one row per first-level category name, showing a bracketed title above a grid of that
 * category's second-level categories. Row count and titles come from the name list, and grid
 * contents come from the map. SelectFragment owns and keeps mutating both structures and calls
 * notifyDataSetChanged as responses arrive. Tapping a grid item adds a list fragment over
 * realtabcontent on the back stack. A childless item, or one whose son flag is "N", opens
 * MainTypeList11Fragment; any other item opens MainTypeList1Fragment.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alrovia.MainTypeList11Fragment;
import com.alrovia.MainTypeList1Fragment;
import com.alrovia.R;
import com.alrovia.SelectFragment;
import com.alrovia.bean.BookTypeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全部分类Adapter
 * 
 */
public class AllKindsAdapter extends BaseAdapter {
	private Context mContext;
	private SelectFragment mFragment;
	private Map<String, BookTypeBean> mAllKinds;
	private List<String> mKindName;
	

	/**
	 * Stores the given map and list without copying them, so changes made by the caller show up
	 * after the next notify.
	 */
	public AllKindsAdapter(Context context, SelectFragment fragment, Map<String, BookTypeBean> allkinds,
			List<String> kindName) {
		mContext = context;
		mFragment = fragment;
		mAllKinds = allkinds;
		mKindName = kindName;
	}

	@Override
	public int getCount() {
		// Only names in the list become rows, so map entries with no listed name are never drawn.
		return mKindName.size();
	}

	@Override
	public Object getItem(int position) {
		// May return null when the name's map entry is null.
		return mAllKinds.get(mKindName.get(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Guards the base class, which throws when asked to unregister a null observer.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.scebook_allkinds_item, null);
			vHolder = new ViewHolder();
			vHolder.tvKindName = (TextView) convertView.findViewById(R.id.scebook_allkinds_item_title);
			vHolder.gvKinds = (GridView) convertView.findViewById(R.id.scebook_allkinds_item_kinds);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// For example, the name Novels is shown as 【Novels】.
		vHolder.tvKindName.setText("【" + mKindName.get(position) + "】");
		// 第二层的list
		BookTypeBean kinds = mAllKinds.get(mKindName.get(position));
		// A null entry and a bean with a null list both take the else branch, which clears the
		// grid.
		ArrayList<BookTypeBean> btb = kinds == null ? null : kinds.getBookTypes();
		if (btb != null) {// 默认都给了个空的bean，所以要检查
			// A new grid adapter is built on every getView, so a notify from SelectFragment
			// redraws the grid with the current map entry.
			vHolder.gvKinds.setAdapter(new MainType1GridAdapter(mContext, btb));
			vHolder.gvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BookTypeBean bean = (BookTypeBean) parent.getItemAtPosition(position);
					ArrayList<BookTypeBean> cl = bean.getChilds();
					// An item whose child list is null or empty, or whose son flag is "N", opens
					// the one-level list. Otherwise the item opens MainTypeList1Fragment. The
					// tapped item's id and name are passed in both cases.
					if (cl == null || cl.size() == 0 || "N".equals(bean.getSon())) {
						FragmentTransaction ft = mFragment.getFragmentManager().beginTransaction();
						ft.add(R.id.realtabcontent, new MainTypeList11Fragment(bean.getId(), bean.getName()));
						// Added to the back stack, so pressing back removes the list fragment and
						// shows this screen again.
						ft.addToBackStack(null);
						ft.commit();

					} else {
						FragmentTransaction ft = mFragment.getFragmentManager().beginTransaction();
						ft.add(R.id.realtabcontent, new MainTypeList1Fragment(bean.getId(), bean.getName()));
						ft.addToBackStack(null);
						ft.commit();
					}
				}
			});
		} else {
			// A recycled row may still hold the previous category's grid and listener, so both are
			// cleared.
			vHolder.gvKinds.setAdapter(null);
			vHolder.gvKinds.setOnItemClickListener(null);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvKindName;
		GridView gvKinds;
	}
}
