/*
 * Supplies the number cells for one node's grid on the answer card, each built from a slice of the
 * paper's question list. getView styles a cell by the question's answer state, the mode and night
 * mode, and shows either one number or a compound parent and sub number pair. Each cell's number
 * view is tagged with start plus its position, which is the index in the full question list that
 * PaperAnswerCardActivity.onItemClick reads back.
 */
package com.alrovia.tk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.DensityUtil;

import java.util.List;

/**
 * 题号格子
 */
public class UnitAdapter extends BaseAdapter{
	private final Context mContext;
	
	/**
	 * The slice handed in for one node; position 0 here corresponds to index start in the full
	 * list.
	 */
	List<PaperNodeQuestionBean> mlist;
	
	private final int start;//起始位置
	private final boolean Night_Mode;
	private final String mode;
	public UnitAdapter(Context mContext, List<PaperNodeQuestionBean> mlist, int start, boolean Night_Mode, String mode) {
		this.mContext = mContext;
		this.mlist = mlist;
		this.start = start;
		this.Night_Mode = Night_Mode;
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are the slice position, not the absolute question index; the absolute index travels
		// in the unitTv tag.
		return pos;
	}

	/**
	 * Stored as the cell view's tag; the activity reads unitTv from it to recover the tagged
	 * index.
	 */
	public class UnitViewHolder {
		TextView unitTv;
		TextView unit_top;
		TextView unitTv_mini;
		RelativeLayout rl_unit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			UnitViewHolder holder;
			// Child views are looked up again on every call, even for a recycled cell, so the
			// holder points at this cell's current children.
			if (convertView == null) {
				holder = new UnitViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.unit, null);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}
			holder.rl_unit = (RelativeLayout) convertView.findViewById(R.id.rl_unit);
			// Every cell gets a fixed 45dp square, regardless of the grid's column width.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					DensityUtil.dip2px(mContext, 45), DensityUtil.dip2px(mContext, 45));
			holder.rl_unit.setLayoutParams(params);

			holder.unitTv = (TextView) convertView.findViewById(R.id.unit);
			holder.unitTv_mini = (TextView) convertView.findViewById(R.id.unit_mini);
			holder.unit_top = (TextView) convertView.findViewById(R.id.unit_top);

			PaperNodeQuestionBean item = mlist.get(position);
			String state = item.getState();//作答状态
			int composeListOrder = item.getComposeListOrder();//复合题排序
			int listOrder = item.getListOrder();//排序
			// A composeListOrder of -1 marks a standalone question; otherwise the cell shows the
			// 1-based parent number on top and the 1-based sub number in small text, so
			// composeListOrder 2 with listOrder 0 shows 3 and 1.
			if (composeListOrder != -1) {
				holder.unitTv_mini.setVisibility(View.VISIBLE);
				holder.unit_top.setVisibility(View.VISIBLE);
				holder.unitTv.setVisibility(View.GONE);
				holder.unit_top.setText(String.valueOf(composeListOrder + 1));
				holder.unitTv_mini.setText(String.valueOf(listOrder + 1));
			} else {
				holder.unitTv_mini.setVisibility(View.GONE);
				holder.unit_top.setVisibility(View.GONE);
				holder.unitTv.setVisibility(View.VISIBLE);
				holder.unitTv.setText(String.valueOf(listOrder + 1));
			}

			if ("0".equals(state)) {//未答
				holder.rl_unit.setBackgroundResource(Night_Mode ? R.drawable.ic_question_un_answered_night : R.drawable.ic_question_un_answered);
				holder.unitTv.setTextColor(Night_Mode ? 0xff777777 : 0xff9d9d9d);
				holder.unitTv_mini.setTextColor(Night_Mode ? 0xff777777 : 0xff9d9d9d);
				holder.unit_top.setTextColor(Night_Mode ? 0xff777777 : 0xff9d9d9d);
			} else if ("1".equals(state)) {//已答
				// In exam mode an answered question takes the correct style regardless of isRight.
				// Outside exam mode, subjective questions get a neutral answered style, and
				// objective ones count as correct only when isRight is "1", with any other value,
				// null included, styled as wrong.
				if ("exam".equals(mode)) {//模式为考试
					holder.rl_unit.setBackgroundResource(Night_Mode ? R.drawable.ic_question_answered_y_night : R.drawable.ic_question_answered_y);
					holder.unitTv.setTextColor(0xff3b97ff);
					holder.unitTv_mini.setTextColor(0xff3b97ff);
					holder.unit_top.setTextColor(0xff3b97ff);
				} else if (!Constants.isObject(item.getQuestionBaseTypeCode())) {//主观题
					holder.rl_unit.setBackgroundResource(Night_Mode ? R.drawable.ic_question_answered_night : R.drawable.ic_question_answered);
					holder.unitTv.setTextColor(Night_Mode ? 0xffcccccc : 0xff666666);
					holder.unitTv_mini.setTextColor(Night_Mode ? 0xffcccccc : 0xff666666);
					holder.unit_top.setTextColor(Night_Mode ? 0xffcccccc : 0xff666666);
				} else if ("1".equals(item.getIsRight())) {//非考试，客观题 获取对错
					holder.rl_unit.setBackgroundResource(Night_Mode ? R.drawable.ic_question_answered_y_night : R.drawable.ic_question_answered_y);
					holder.unitTv.setTextColor(0xff3b97ff);
					holder.unitTv_mini.setTextColor(0xff3b97ff);
					holder.unit_top.setTextColor(0xff3b97ff);
				} else {
					holder.rl_unit.setBackgroundResource(Night_Mode ? R.drawable.ic_question_answered_n_night : R.drawable.ic_question_answered_n);
					holder.unitTv.setTextColor(0xffff3e3e);
					holder.unitTv_mini.setTextColor(0xffff3e3e);
					holder.unit_top.setTextColor(0xffff3e3e);
				}
			} else if ("2".equals(state)) {//未答标记
				holder.rl_unit.setBackgroundResource(Night_Mode ? R.drawable.ic_question_mark_night : R.drawable.ic_question_mark);
				holder.unitTv.setTextColor(Night_Mode ? 0xff777777 : 0xff9d9d9d);
				holder.unitTv_mini.setTextColor(Night_Mode ? 0xff777777 : 0xff9d9d9d);
				holder.unit_top.setTextColor(Night_Mode ? 0xff777777 : 0xff9d9d9d);
			} else if ("3".equals(state)) {//做完标记
				if ("exam".equals(mode)) {//考试
					holder.rl_unit.setBackgroundResource(Night_Mode ? R.drawable.ic_question_mark_answered_y_night : R.drawable.ic_question_mark_answered_y);
					holder.unitTv.setTextColor(0xff3b97ff);
					holder.unitTv_mini.setTextColor(0xff3b97ff);
					holder.unit_top.setTextColor(0xff3b97ff);
				} else if (!Constants.isObject(item.getQuestionBaseTypeCode())) {//主观题
					holder.rl_unit.setBackgroundResource(Night_Mode ? R.drawable.ic_question_mark_answered_night : R.drawable.ic_question_mark_answered);
					holder.unitTv.setTextColor(Night_Mode ? 0xffcccccc : 0xff666666);
					holder.unitTv_mini.setTextColor(Night_Mode ? 0xffcccccc : 0xff666666);
					holder.unit_top.setTextColor(Night_Mode ? 0xffcccccc : 0xff666666);
				} else if ("1".equals(item.getIsRight())) {//非考试，对
					holder.rl_unit.setBackgroundResource(Night_Mode ? R.drawable.ic_question_mark_answered_y_night : R.drawable.ic_question_mark_answered_y);
					holder.unitTv.setTextColor(0xff3b97ff);
					holder.unitTv_mini.setTextColor(0xff3b97ff);
					holder.unit_top.setTextColor(0xff3b97ff);
				} else {//非考试，错
					holder.rl_unit.setBackgroundResource(Night_Mode ? R.drawable.ic_question_mark_answered_n_night : R.drawable.ic_question_mark_answered_n);
					holder.unitTv.setTextColor(0xffff3e3e);
					holder.unitTv_mini.setTextColor(0xffff3e3e);
					holder.unit_top.setTextColor(0xffff3e3e);
				}
			}
			// start + position is the question's index in the full list; if an exception above
			// skips this line, a freshly inflated cell has no tag and onItemClick falls back to
			// index 0.
			holder.unitTv.setTag(start + position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
