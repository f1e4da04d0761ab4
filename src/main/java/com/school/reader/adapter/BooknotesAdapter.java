/*
 * Lists a book's highlights and notes as swipe-to-delete rows, each showing its note, quoted text,
 * time and a colored marker. The constructor installs the adapter and its item-click listener on
 * the given ListView. setSelections fills the list sorted by the activity's time comparator, while
 * addHighlight, removeHighlight and clear change it on the UI thread. addHighlight sends 202 to
 * the activity handler, removeHighlight sends 203 once the list is empty, setSelections sends
 * whichever applies, and clear sends nothing. Deleting removes a note from the SelectionEngine
 * store as well as from the list, and tapping a row or its body jumps to the note.
 */
package com.school.reader.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.bean.Selection;
import com.school.reader.bean.SelectionColor;
import com.school.reader.engine.SelectionEngine;
import com.alrovia.R;
import com.alrovia.util.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BooknotesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private EpubReaderActivity context;
	private ArrayList<Selection> myBooknotes = new ArrayList<Selection>();
	/**
	 * Sort order used by setSelections; addHighlight appends without it.
	 */
	private final Comparator<Selection> myComparator = new EpubReaderActivity.ByTimeSelectionComparator(); 
	private Dialog delDialog;
	/**
	 * Screen width in pixels at construction, used for the row width and the swipe math.
	 */
	private int width; // 屏幕宽度
	private DisplayMetrics dm;

	public BooknotesAdapter(EpubReaderActivity context, ListView listView) {
		this.context = context;
		// Registers this adapter with the list at construction, so the caller does not call
		// setAdapter itself.
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
		
		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}
	
	public boolean empty() {
		return myBooknotes.size() == 0;
	}

	EpubReaderActivity getActivity() {
		return context;
	}
	
	/**
	 * 在列表中添加一个高亮
	 * 
	 * @param highlight
	 */
	public void addHighlight(final Selection highlight) {
			// Posted to the UI thread because the data behind a ListView adapter may only change
			// there. The highlight is appended at the end rather than placed in time order, and
			// 202 is sent regardless of list size.
			getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				myBooknotes.add(highlight);
				notifyDataSetChanged();

				final Handler mHandler = getActivity().mHandler;
				mHandler.obtainMessage();
				mHandler.sendEmptyMessage(202);
			}
		});
	}

	/**
	 * Linear search using equals; -1 means absent, and removeHighlight treats it that way.
	 */
	public int getHighlightIndex(Selection highlight) {
		for (int i = 0; i < myBooknotes.size(); ++i) {
			final Selection hl = myBooknotes.get(i);
			if (hl.equals(highlight)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 删除一条笔记
	 * 
	 * @param selection
	 */
	public void removeHighlight(final Selection selection) {
		getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				// The store delete happens only when the selection is in this list; an unknown
				// selection changes nothing here.
				final int index = getHighlightIndex(selection);
				if (index != -1) {
					SelectionEngine.getInstance(context,selection.getBookid()).delete(selection);
					myBooknotes.remove(index);
					notifyDataSetChanged();
				}
				// Checked even when nothing was removed, so a call on an already empty list still
				// sends 203.
				if (empty()) {

					final Handler mHandler = getActivity().mHandler;
					mHandler.obtainMessage();
					mHandler.sendEmptyMessage(203);
				}
			}
		});
	}

	/**
	 * 按时间排序后设置笔记列表
	 * 
	 * @param highlights
	 */
	 public void setSelections(List<Selection> highlights) {
		// Unlike the other mutators, this runs on the caller's thread. Each highlight is inserted
		// at its binary-search insertion point, keeping time order, and one that compares equal to
		// an entry already present is skipped. Afterwards it sends 202 if any notes remain,
		// otherwise 203.
		myBooknotes.clear();
		synchronized (myBooknotes) {
			for (int i = 0; i < highlights.size(); i++) {
				final Selection hl = highlights.get(i);
				final int position = Collections.binarySearch(myBooknotes, hl,
						myComparator);

				if (position < 0) {
					myBooknotes.add(-position - 1, hl);
				}
			}
		}
		if (!empty()) {
			final Handler mHandler = getActivity().mHandler;
			mHandler.obtainMessage();
			mHandler.sendEmptyMessage(202);
		} else {
			final Handler mHandler = getActivity().mHandler;
			mHandler.obtainMessage();
			mHandler.sendEmptyMessage(203);
		}

		notifyDataSetChanged();
	}

	public void clear() {
		getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				myBooknotes.clear();
				notifyDataSetChanged();
			}
		});
	}
	
	public int getCount() {
		return myBooknotes != null ? myBooknotes.size() : 0;
	}

	public Object getItem(int position) {
		// Positions past the end yield null, which onItemClick treats as nothing to open.
		return myBooknotes != null && position < myBooknotes.size() ? myBooknotes.get(position) : null;
	}
	
	public long getItemId(int position) {
		// Ids are positions, so they shift when a note above is removed.
		return myBooknotes != null && position < myBooknotes.size() ? position : 0;
	}

	
	private class ViewHolder {
		ImageView booknote_icon;
		TextView booknote_item_note;
		TextView booknote_item_src;
		TextView booknote_item_createtime;
		TextView iv_booknote_delete;

		HorizontalScrollView sview;
		RelativeLayout rl_booknote;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
		
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.content_highlights_item, null);

			viewHolder.booknote_icon = (ImageView) convertView
					.findViewById(R.id.booknote_icon);
			viewHolder.booknote_item_note = (TextView) convertView
					.findViewById(R.id.booknote_item_note);
			viewHolder.booknote_item_src = (TextView) convertView
					.findViewById(R.id.booknote_item_src);
			viewHolder.booknote_item_createtime = (TextView) convertView
					.findViewById(R.id.booknote_item_createtime);

			viewHolder.iv_booknote_delete = (TextView) convertView
					.findViewById(R.id.iv_booknote_delete);

			// The inflated root is itself the scroll view that the swipe handler moves.
			viewHolder.sview = (HorizontalScrollView) convertView;

			viewHolder.rl_booknote = (RelativeLayout) convertView
					.findViewById(R.id.rl_booknote);
			ViewGroup.LayoutParams pa = viewHolder.rl_booknote
					.getLayoutParams();
			// Makes the row body one screen wide; the swipe math compares against this same width.
			pa.width = width;
			viewHolder.rl_booknote.setLayoutParams(pa);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Selection selection = null;
		// selection stays null only when the list is empty, and then no fields are bound.
		if (myBooknotes != null && myBooknotes.size() > 0) {
			selection = myBooknotes.get(position);// array填充 数据源
		}

		if (selection != null) {
			viewHolder.booknote_item_note.setText(selection.getNote());
			viewHolder.booknote_item_src.setText(selection.getText());
			viewHolder.booknote_item_createtime.setText(selection.datetime);

			// Maps the stored color to a palette index and back to a color string, which
			// Color.parseColor turns into the marker background.
			final int index = SelectionColor.getIndexByColor(selection.getColor());
			viewHolder.booknote_icon.setBackgroundColor(Color.parseColor(SelectionColor.getColorByIndex(index)));
		}

		final ViewHolder holder = viewHolder;

		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View view, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:

					// 获取删除图标的坐标,X方向
					final int[] location = new int[2];
					holder.iv_booknote_delete.getLocationOnScreen(location);
					final int left = location[0];

					final int width_half = ((ViewHolder) view.getTag()).iv_booknote_delete
							.getWidth() / 2;

					// width - left is the visible part of the delete control. If less than half is
					// visible, scrolling by left - width closes the row. Otherwise, scrolling by
					// left - width + control width brings the control's right edge to the screen
					// edge. For example, with width 720 and a 160px control, left 600 shows 120px,
					// which is at least 80, so the row scrolls by 600-720+160 = 40.
					if (width - left < width_half) {
						// 删除图标露出不到一半时收回
						view.postDelayed(new Runnable() {
							@Override
							public void run() {

								holder.sview.smoothScrollBy(left - width, 0);
							}
						}, 20);
					} else {
						view.postDelayed(new Runnable() {
							@Override
							public void run() {
								holder.sview.smoothScrollBy(left - width
										+ holder.iv_booknote_delete
												.getWidth(), 0);
							}
						}, 20);

					}

					break;

				}
				// Left unconsumed so the scroll view keeps handling the drag.
				return false;
			}
		});

		// Captured per bind so the dialog and the row tap act on the note shown when this row was
		// bound.
		final Selection clickedSelection = selection;
		holder.iv_booknote_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/**
				 * 添加删除确认
				 */
				delDialog = DialogUtil.showAlert(context, "提示",
						"确认要删除所选吗?", "确认", "取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Closes the swipe before removal so the recycled row is not
								// reused open.
								holder.sview.scrollTo(0, 0);
								
								// removeHighlight deletes from the store and the list on the UI
								// thread and sends 203 if that was the last note.
								removeHighlight(clickedSelection);
								delDialog.dismiss();
							}
						},

						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								delDialog.dismiss();
							}
						});
			}
		});

		holder.rl_booknote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳到笔记的位置
				getActivity().gotoSelection(clickedSelection);

			}
		});

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,
			long id) {
		// getItem returns null for a position past the end, so such a click is ignored.
		Selection selection = (Selection) getItem(position);
		if (selection == null)
			return;

		getActivity().gotoSelection(selection);
	}
}
