/*
 * Shows book categories as a list of text tabs built in code, highlighting each BookTypeBean whose
 * ischeck is 1. Taps are passed on through OnItemClickListener. Selection changes only through
 * selectedPosition or selectedCategory, which clear every flag, set one, store its id in
 * selectedCategory and redraw the whole list.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.DensityUtil;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter {
	private Activity mContext;
	private List<BookTypeBean> mList;
	/**
	 * Id of the selected category; because it starts at "0", a selectedCategory request for "0"
	 * does nothing.
	 */
	private String selectedCategory = "0";
	private OnItemClickListener onItemClickListener = null;

	public TabAdapter(Activity mContext) {
		super();
		this.mContext = mContext;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setList(List<BookTypeBean> list) {
		this.mList = list;
	}

	public List<BookTypeBean> getList() {
		return this.mList;
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		TextView tv = new TextView(mContext);
		return new TabVH(tv);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
			int position) {
		TabVH vh = (TabVH) holder;
		BookTypeBean bookTypeBean = mList.get(position);
		// Styling is applied on every bind because recycled views keep the look of the last item
		// they showed.
		setItemColor(vh.mItemView, bookTypeBean.getIscheck() == 1);
		vh.mItemView.setText(bookTypeBean.getName());
		vh.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the tap happens, so it follows later moves; it is
				// NO_POSITION (-1) while an update is pending.
				if (onItemClickListener != null) {
					// Notify the click
					onItemClickListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	/**
	 * The else branch restores the default colour set in TabVH and clears fake bold on the view's
	 * own paint.
	 */
	void setItemColor(TextView mItemView, boolean b) {
		if (b) {
			mItemView.setTextColor(0xfff64b4b);
			TextPaint tp = mItemView.getPaint();
			tp.setFakeBoldText(true);
		} else {
			mItemView.setTextColor(0xff777777);
			TextPaint tp = mItemView.getPaint();
			tp.setFakeBoldText(false);
		}
	}

	private class TabVH extends RecyclerView.ViewHolder {
		TextView mItemView;

		private TabVH(View itemView) {
			super(itemView);
			try {
				// The cast holds because onCreateViewHolder passes only a TextView. Layout, 16sp
				// size and dip2px(10) padding are set once per holder, not on every bind.
				mItemView = (TextView) itemView;
				mItemView
						.setLayoutParams(new RecyclerView.LayoutParams(
								RecyclerView.LayoutParams.WRAP_CONTENT,
								RecyclerView.LayoutParams.WRAP_CONTENT));
				mItemView.setTextColor(0xff777777);
				mItemView.setGravity(Gravity.CENTER);
				mItemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				int padding = DensityUtil.dip2px(mContext, 10);
				mItemView.setPadding(padding, padding, padding, padding);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A bad position or a null list is only logged. With a bad position every flag has already
	 * been cleared, but no redraw happens.
	 */
	void selectedPosition(int position) {
		try {
			for (BookTypeBean bookTypeBean : mList) {
				bookTypeBean.setIscheck(0);
			}

			BookTypeBean bookTypeBean = mList.get(position);
			bookTypeBean.setIscheck(1);
			selectedCategory = bookTypeBean.getId();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the last matching index, or -1 if the id is already selected or not found. For
	 * example, with ids "3","5" and "5" selected, "3" selects index 0 and returns 0, while "5"
	 * returns -1 and changes nothing.
	 */
	int selectedCategory(String bookcategoryid) {
		int pos = -1;
		try {
			if (!selectedCategory.equals(bookcategoryid)) {
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).getId().equals(bookcategoryid)) {
						pos = i;
					}
				}
				if (pos != -1) {
					selectedPosition(pos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pos;
	}

	/**
	 * Records the id only and leaves flags and views as they are; a later selectedCategory call
	 * with the same id returns -1.
	 */
	void setSelectedCategory(String bookcategoryid) {
		this.selectedCategory = bookcategoryid;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
