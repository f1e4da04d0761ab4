/*
 * Shows a reader's bookmarks as swipe-to-delete rows, sorted with the activity's time comparator.
 * setPis rebuilds the sorted list, tells the activity's handler whether any bookmarks remain, and
 * refreshes the list. getView binds each row and wires three handlers: a touch handler that snaps
 * the swipe open or closed, a delete control that confirms and then removes the bookmark both in
 * the activity and here, and a row tap that opens the bookmark. The screen width read once in the
 * constructor sizes each row and drives the swipe arithmetic.
 */
package com.school.reader.adapter;

import android.app.Dialog;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.vo.BookmarkVO;
import com.school.utils.ViewUtil;
import com.alrovia.R;
import com.alrovia.util.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 书签列表的Adapter
 */
public class BookmarksAdapter extends BaseAdapter {

	private EpubReaderActivity context;
	private ArrayList<BookmarkVO> pis = new ArrayList<BookmarkVO>();
	/**
	 * Orders pis; setPis relies on it both for the insertion point and for dropping entries that
	 * compare equal.
	 */
	private final Comparator<BookmarkVO> myComparator = new EpubReaderActivity.ByTimeBookmarkComparator();
	private Dialog delDialog;
	/**
	 * Screen width in pixels, read once at construction; a later rotation or resize does not
	 * update it.
	 */
	int width; // 屏幕宽度

	public BookmarksAdapter(EpubReaderActivity context, ArrayList<BookmarkVO> pis) {

		super();
		this.context = context;
		// setPis uses context.mHandler, so context must be assigned before this call.
		setPis(pis);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}

	/**
	 * Builds pis by binary-search insertion: each item goes at -(result)-1, which keeps the list
	 * sorted. A non-negative result means an entry comparing equal is already present, so that
	 * item is skipped; two bookmarks equal under the comparator leave only the first. Afterwards
	 * it sends 200 to the activity handler if any bookmarks remain, or 201 if none, then refreshes
	 * the list.
	 */
	public void setPis(ArrayList<BookmarkVO> pis_source) {
		pis.clear();

		synchronized (pis) {
			for (BookmarkVO pi : pis_source) {
				final int position = Collections.binarySearch(pis, pi,
						myComparator);
				if (position < 0) {
					pis.add(-position - 1, pi);
				}
			}
		}

		if (pis.size() > 0) {
			Message msg = context.mHandler.obtainMessage(200);
			context.mHandler.sendMessage(msg);
		} else {
			Message msg = context.mHandler.obtainMessage(201);
			context.mHandler.sendMessage(msg);
		}

		notifyDataSetChanged();
	}

	/**
	 * 返回书签的条数
	 */
	@Override
	public int getCount() {
		return pis.size();
	}

	@Override
	public Object getItem(int position) {
		return pis.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when a bookmark above is deleted.
		return position;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView bookTitleView;
		TextView bookPositionView;
		TextView bookCreateTime;
		TextView iv_bookmark_delete;
		HorizontalScrollView sview;
		RelativeLayout rl_bookmark;
	}

	final public boolean areAllItemsEnabled() {
		return true;
	}

	final public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflate = LayoutInflater.from(parent.getContext());

			convertView = inflate.inflate(R.layout.content_bookmarks_item, parent,
					false);

			viewHolder.imageView = ViewUtil.findImageView(convertView,
					R.id.bookmark_item_icon);
			viewHolder.textView = ViewUtil.findTextView(convertView,
					R.id.bookmark_item_text);
			viewHolder.bookTitleView = ViewUtil.findTextView(convertView,
					R.id.bookmark_item_booktitle);
			viewHolder.bookPositionView = ViewUtil.findTextView(convertView,
					R.id.bookmark_item_position);
			viewHolder.bookCreateTime = ViewUtil.findTextView(convertView,
					R.id.bookmark_item_createtime);

			viewHolder.iv_bookmark_delete = ViewUtil.findTextView(convertView,
					R.id.iv_bookmark_delete);

			// The inflated root itself is the horizontal scroll view that the swipe handler
			// scrolls.
			viewHolder.sview = (HorizontalScrollView) convertView;

			viewHolder.rl_bookmark = (RelativeLayout) convertView
					.findViewById(R.id.rl_bookmark);

			ViewGroup.LayoutParams pa = viewHolder.rl_bookmark
					.getLayoutParams();
			// Makes the row body one screen wide; the swipe math below compares the delete
			// control's screen x against this same width.
			pa.width = width;
			viewHolder.rl_bookmark.setLayoutParams(pa);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final BookmarkVO bookmark = pis.get(position);
		viewHolder.imageView.setVisibility(View.VISIBLE);

		String Content = bookmark.getText();
		// Missing or empty text shows an ellipsis instead of a blank line.
		if (Content == null || Content.equals("")) {
			Content = "...";
		}
		viewHolder.textView.setText(Content.toString());
		viewHolder.bookTitleView.setVisibility(View.VISIBLE);

		String title = bookmark.getChaptertitle();
		if (null == title || TextUtils.isEmpty(title)) {
			title = "抱歉，标题也没有，搞什么？";
		}
		viewHolder.bookTitleView.setText(title.toString());
		viewHolder.bookPositionView.setVisibility(View.VISIBLE);

		StringBuffer sb = new StringBuffer();
		sb.append("" + "");
		viewHolder.bookPositionView.setText(sb.toString());

		viewHolder.bookCreateTime.setText(bookmark.getDatetime());

		final ViewHolder holder = viewHolder;

		// Set again on every bind, so the handler always refers to the holder of this recycled
		// view.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View view, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:

					// 获取删除图标的坐标,X方向
					final int[] location = new int[2];
					holder.iv_bookmark_delete.getLocationOnScreen(location);
					final int left = location[0];

					final int width_half = ((ViewHolder) view.getTag()).iv_bookmark_delete
							.getWidth() / 2;

					// width - left is how much of the delete control is on screen. With width 1080
					// and a 200px control (half 100), left 1020 shows 60px, so the row scrolls by
					// -60 and hides it. Left 950 shows 130px, so it scrolls by 950-1080+200 = 70
					// and reveals the control fully. Each scroll is posted with a 20ms delay so it
					// runs after this ACTION_UP has been handled.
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
										+ holder.iv_bookmark_delete
												.getWidth(), 0);
							}
						}, 20);

					}

					break;

				}
				// Returning false leaves the event unconsumed, so the HorizontalScrollView still
				// scrolls with the finger.
				return false;
			}
		});

		// Deletion goes through a confirmation dialog, kept in delDialog so either button can
		// dismiss it.
		holder.iv_bookmark_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				/**
				 * 添加删除确认
				 */
				delDialog = DialogUtil.showAlert(context, "提示", "确认要删除所选吗?",
						"确认", "取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Scrolls the row back closed so the recycled view is not reused
								// with the delete control showing.
								holder.sview.scrollTo(0, 0);

								context.deleteBookMark(bookmark);
								// Removes by object rather than by position, so the captured
								// bookmark is found even if the list shifted after binding.
								pis.remove(bookmark);//在pis中将对应的数据移除
								notifyDataSetChanged();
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

		// Tapping the row body opens the bookmark in the activity.
		holder.rl_bookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.gotoBookMark(bookmark);
			}
		});

		return convertView;
	}
}
