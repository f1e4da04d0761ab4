/*
 * Lists bookmarks in a ListView, where each row is a horizontal scroll view that a swipe opens to
 * reveal a delete button beside the bookmark content. Rows are recycled through a ViewHolder kept
 * in the row's tag, and every bind reapplies the current day or night palette and the bookmark
 * text. On release, a swipe snaps the row fully open or closed. Deleting asks for confirmation,
 * removes the entry from the shared list and reports through MarkListener, including when the list
 * becomes empty; tapping the content reports the bookmark to open.
 */
package com.school.reader.online;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.TimeUtil;

import java.util.ArrayList;

/** 书签adapter */
public class BookMarkAdapter extends BaseAdapter {
	private Activity mContext;
	private ArrayList<BookMarkEntity> mList;
	private int text_color1 = Color.parseColor("#868686");
	private int text_color2 = Color.parseColor("#333333");
	private int bg_color = Color.parseColor("#ff3e3e");
	private Dialog delDialog;
	private boolean isNight;
	private int width;
	private MarkListener listener;

	public BookMarkAdapter(Activity context,
			ArrayList<BookMarkEntity> markList, boolean isNight, int width,
			MarkListener listener) {
		mContext = context;
		mList = markList;
		this.isNight = isNight;
		// Rows take seven eighths of the given width with integer division, e.g. 1080 gives 945;
		// the rest of the row holds the delete button off screen.
		this.width = 7 * width / 8;
		this.listener = listener;
		if (this.isNight) {
			text_color1 = Color.parseColor("#646464");
			text_color2 = Color.parseColor("#9b9b9b");
			bg_color = Color.parseColor("#3e6e9c");
		}
	}

	/**
	 * Swaps the three palette colours and rebinds visible rows; setWidth does not rebind, and rows
	 * already inflated keep their earlier width.
	 */
	public void setThemeNight(boolean isnight) {
		this.isNight = isnight;
		if (isnight) {
			text_color1 = Color.parseColor("#646464");
			text_color2 = Color.parseColor("#9b9b9b");
			bg_color = Color.parseColor("#3e6e9c");
		} else {
			text_color1 = Color.parseColor("#868686");
			text_color2 = Color.parseColor("#333333");
			bg_color = Color.parseColor("#ff3e3e");
		}
		notifyDataSetChanged();
	}

	public void setWidth(int width) {
		this.width = 7 * width / 8;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.content_bookmarks_item_new, parent, false);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.bookmark_item_text);
			viewHolder.bookTitleView = (TextView) convertView
					.findViewById(R.id.bookmark_item_booktitle);
			viewHolder.bookCreateTime = (TextView) convertView
					.findViewById(R.id.bookmark_item_createtime);
			viewHolder.iv_bookmark_delete = convertView
					.findViewById(R.id.iv_bookmark_delete);
			viewHolder.sview = (HorizontalScrollView) convertView;
			viewHolder.rl_bookmark = (RelativeLayout) convertView
					.findViewById(R.id.rl_bookmark);

			// The content width is set only when a row is first inflated, so recycled rows keep
			// the width that applied then.
			viewHolder.rl_bookmark.setLayoutParams(new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.bookTitleView.setTextColor(text_color1);
		viewHolder.textView.setTextColor(text_color2);
		viewHolder.bookCreateTime.setTextColor(text_color1);
		viewHolder.iv_bookmark_delete.setBackgroundColor(bg_color);
		final BookMarkEntity bookMarkEntity = mList.get(position);
		String content = bookMarkEntity.content;
		// Empty or null text and titles are shown as an ellipsis so the row never collapses.
		if (content == null || content.equals("")) {
			content = "...";
		}
		viewHolder.textView.setText(content);
		viewHolder.bookTitleView.setVisibility(View.VISIBLE);
		String chapterName = bookMarkEntity.title;
		if (chapterName == null || TextUtils.isEmpty(chapterName)) {
			chapterName = "...";
		}
		viewHolder.bookTitleView.setText(chapterName);
		viewHolder.bookCreateTime.setText(TimeUtil
				.getStringTimeToNow(bookMarkEntity.time));
		// on release, snap the row either open (delete button shown) or closed
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					// The delete button's screen x is compared against the row width, which takes
					// the row as starting at the screen's left edge. With a button width of 200
					// and a swipe of 60, less than half is revealed, so the row scrolls back by
					// 60; with a swipe of 150, it scrolls a further 50 to open fully.
					int[] location = new int[2];
					viewHolder.iv_bookmark_delete.getLocationOnScreen(location);
					final int left = location[0];
					final int halfWidth = ((ViewHolder) v.getTag()).iv_bookmark_delete
							.getWidth() / 2;
					if (BookMarkAdapter.this.width - left < halfWidth) {
						// Posted with a delay, so it runs after the scroll view has handled this
						// up event itself.
						v.postDelayed(new Runnable() {

							@Override
							public void run() {
								viewHolder.sview.smoothScrollBy(left
										- BookMarkAdapter.this.width, 0);
							}
						}, 20);
					} else {
						v.postDelayed(new Runnable() {

							@Override
							public void run() {
								viewHolder.sview.smoothScrollBy(
										left
												- BookMarkAdapter.this.width
												+ viewHolder.iv_bookmark_delete
														.getWidth(), 0);
							}
						}, 20);
					}
					break;
				}
				// Returning false leaves the event to the scroll view, which is what performs the
				// swipe.
				return false;
			}
		});
		viewHolder.iv_bookmark_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delDialog = DialogUtil.showAlert(mContext, "提示", "确认要删除该书签吗?",
						"确认", "取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The row is scrolled closed before removal because this view will
								// be recycled for another bookmark.
								viewHolder.sview.scrollTo(0, 0);
								// Removes by object equality from the list shared with the caller,
								// then tells the listener; deleteBookMarkNone follows only when
								// nothing is left.
								mList.remove(bookMarkEntity);
								BookMarkAdapter.this.notifyDataSetChanged();
								delDialog.dismiss();
								listener.deleteBookMark(bookMarkEntity);
								if (getCount() == 0) {
									listener.deleteBookMarkNone();
								}
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								delDialog.dismiss();
							}
						});
			}
		});
		viewHolder.rl_bookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.gotoBookMark(bookMarkEntity);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView textView;
		TextView bookTitleView;
		TextView bookCreateTime;
		RelativeLayout rl_bookmark;
		View iv_bookmark_delete;
		HorizontalScrollView sview;
	}

	public void setList(ArrayList<BookMarkEntity> bookmarkList) {
		this.mList = bookmarkList;
		notifyDataSetChanged();
	}

	public interface MarkListener {
		public void deleteBookMark(BookMarkEntity bookmark);

		public void gotoBookMark(BookMarkEntity bookmark);

		public void deleteBookMarkNone();
	}

}
