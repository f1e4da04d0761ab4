package com.alrovia.tk.other;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.PaperListGroupBean;

import java.util.List;

/**
 * The paper menu of a question bank: a group for each module (chapters, past papers, ...) with
 * its icon, and under it its rows: class titles (type "1", indented by their depth, with their
 * paper count) and papers (type "2"), which the screen opens on a click.
 */
public class DoTiKu1ActivityExListViewAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<PaperListGroupBean> data;
	/** Number of questions in the whole bank. */
	private String questionCount;
	/** The bank's id. */
	private String questionId;

	public DoTiKu1ActivityExListViewAdapter(Context context, List<PaperListGroupBean> data, String questionCount,
			String questionId) {
		this.mContext = context;
		this.data = data;
		this.questionCount = questionCount;
		this.questionId = questionId;
	}

	public String getQuestionCount() {
		return questionCount;
	}

	public String getQuestionId() {
		return questionId;
	}

	@Override
	public int getGroupCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<PaperListGroupBean> children = data.get(groupPosition).getPaperListGroupList();
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getPaperListGroupList().get(childPosition);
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
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dotiku_exlistview_groupitem, null);
		}
		PaperListGroupBean bean = data.get(groupPosition);
		((TextView) convertView.findViewById(R.id.tv_group)).setText(bean.getName());
		ImageView indicator = (ImageView) convertView.findViewById(R.id.img_indicator);
		if (bean.getImgResId() != null) {
			indicator.setImageResource(bean.getImgResId());
		}
		// The first group has no gap and no line above it.
		convertView.findViewById(R.id.topView).setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.topLine).setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dotiku_exlistview_childitem, null);
		}
		PaperListGroupBean bean = data.get(groupPosition).getPaperListGroupList().get(childPosition);
		TextView title = (TextView) convertView.findViewById(R.id.menu_item_text);
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		ImageView rightIndicator = (ImageView) convertView.findViewById(R.id.img_indicator);
		TextView tv_count = (TextView) convertView.findViewById(R.id.tv_error_count);
		int indent = (int) (mContext.getResources().getDisplayMetrics().density * 12);
		if ("2".equals(bean.getType())) {
			// A paper: clickable, no count.
			title.setText(bean.getTypeName() == null ? "" : bean.getTypeName().trim());
			title.setTextColor(Color.parseColor("#333333"));
			title.setPadding(indent, 0, 0, 0);
			img.setVisibility(View.INVISIBLE);
			rightIndicator.setImageResource(R.drawable.item_indicator);
			rightIndicator.setVisibility(View.VISIBLE);
			tv_count.setVisibility(View.GONE);
		} else {
			// A class title, indented by its depth, with the number of papers under it.
			title.setText(bean.getName() == null ? "" : bean.getName().trim());
			title.setTextColor(Color.parseColor("#578ec7"));
			title.setPadding(indent * Math.max(bean.getDeep(), 0), 0, 0, 0);
			img.setVisibility(View.VISIBLE);
			rightIndicator.setVisibility(View.INVISIBLE);
			if (bean.getExamCount() != null && bean.getExamCount().length() > 0) {
				tv_count.setVisibility(View.VISIBLE);
				tv_count.setText(bean.getExamCount() + "套");
			} else {
				tv_count.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
