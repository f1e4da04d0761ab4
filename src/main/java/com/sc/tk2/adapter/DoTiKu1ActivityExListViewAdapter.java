package com.sc.tk2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sc.tk.R;
import com.sc.tk2.bean.DoTikuQuemMenuBean;
import com.sc.tk2.bean.DoTikuQuemMenuClassTypeBean;

import java.util.List;

/**
 * The paper menu of a bank: a group for each menu entry (chapters, past papers, ...) with its
 * icon, and under it a row for each paper or paper group it holds.
 */
public class DoTiKu1ActivityExListViewAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final List<DoTikuQuemMenuBean> data;

	public DoTiKu1ActivityExListViewAdapter(Context context, List<DoTikuQuemMenuBean> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getGroupCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<DoTikuQuemMenuClassTypeBean> children = data.get(groupPosition).getData();
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getData().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_dotiku_exlistview_groupitem, parent, false);
		}
		DoTikuQuemMenuBean bean = data.get(groupPosition);
		((TextView) convertView.findViewById(R.id.tv_group)).setText(bean.getName());
		// The first group has no line above it.
		convertView.findViewById(R.id.topLine).setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		ImageView icon = (ImageView) convertView.findViewById(R.id.img_indicator);
		if (bean.getImgURL() != null && bean.getImgURL().length() > 0 && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(bean.getImgURL(), icon);
		} else {
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().cancelDisplayTask(icon);
			}
			icon.setImageDrawable(null);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_dotiku_exlistview_childitem, parent, false);
		}
		DoTikuQuemMenuClassTypeBean bean = data.get(groupPosition).getData().get(childPosition);
		// A paper (type 2) shows its paper name; a group of papers its own name.
		String name = "2".equals(bean.getType()) ? bean.getTypeName() : bean.getName();
		((TextView) convertView.findViewById(R.id.menu_item_text)).setText(name);
		convertView.findViewById(R.id.tv_error_count).setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
