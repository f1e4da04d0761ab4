/*
 * Backs a list of bookmarks, each a PageInformation, kept sorted by the activity's time
 * comparator. setPis rebuilds the sorted list, tells the activity's handler whether any bookmarks
 * exist, and refreshes the list. Each row is a horizontal scroll view that, on finger lift, snaps
 * to either hide or fully show its delete button. Confirming a delete hands the bookmark to the
 * activity's deleteBookMark, and tapping the row body asks the activity to jump to it.
 */
package com.valteren.reader.adapter;

import android.app.Dialog;
import android.os.Message;
import android.support.xhtml.PageInformation;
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

import com.alrovia.R;
import com.alrovia.util.DialogUtil;
import com.valteren.reader.XhtmlViewActivity;
import com.valteren.reader.ui.ReflowableControlUI;
import com.school.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BookmarksAdapter extends BaseAdapter {
	private XhtmlViewActivity context;
	/**
	 * Kept in comparator order by setPis; getView and getItem index straight into it.
	 */
	private ArrayList<PageInformation> pis = new ArrayList<PageInformation>();
	private final Comparator<PageInformation> myComparator = new XhtmlViewActivity.ByTimePageInformationComparator();
	public ReflowableControlUI rv;
	/**
	 * Screen width in pixels, read once in the constructor; used both to size each row's content
	 * and to judge how far the delete button has been scrolled into view.
	 */
	int width;
	private Dialog delDialog;
	public BookmarksAdapter(XhtmlViewActivity context,ReflowableControlUI rv,ArrayList<PageInformation> pis) {
		this.rv=rv;
		this.context=context;
		setPis(pis);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}
	/**
	 * Rebuilds the list by binary-search insertion, so the result is sorted whatever the source
	 * order. An element that compares equal to one already inserted gets a non-negative search
	 * result and is dropped, so only the first is kept. Example: source keys 3, 1, 3 give search
	 * results -1, -1, then 1, leaving [1, 3].
	 */
	public void setPis(ArrayList<PageInformation> pis_source) {
		pis.clear();
		synchronized (pis) {
			for(PageInformation pi : pis_source) {
				int position = Collections.binarySearch(pis, pi, this.myComparator);
				if(position < 0) {
					pis.add(-position - 1, pi);
				}
			}
		}
		// Sends what 200 to the activity's handler when at least one bookmark remains and what 201
		// when none do, then notifies observers.
		if(pis.size()>0){
			Message msg=context.mHandler.obtainMessage(200);
			context.mHandler.sendMessage(msg);
		}else{
			Message msg=context.mHandler.obtainMessage(201);
			context.mHandler.sendMessage(msg);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public final boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public final boolean isEnabled(int position) {
		return true;
	}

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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_bookmarks_item, parent, false);
			viewHolder.imageView = ViewUtil.findImageView(convertView, R.id.bookmark_item_icon);
			viewHolder.textView = ViewUtil.findTextView(convertView, R.id.bookmark_item_text);
			viewHolder.bookTitleView = ViewUtil.findTextView(convertView, R.id.bookmark_item_booktitle);
			viewHolder.bookPositionView = ViewUtil.findTextView(convertView, R.id.bookmark_item_position);
			viewHolder.bookCreateTime = ViewUtil.findTextView(convertView, R.id.bookmark_item_createtime);
			viewHolder.iv_bookmark_delete=ViewUtil.findTextView(convertView, R.id.iv_bookmark_delete);
			viewHolder.sview=(HorizontalScrollView)convertView;
			viewHolder.rl_bookmark=(RelativeLayout)convertView.findViewById(R.id.rl_bookmark);
			// Sets the row content to the full screen width, so within the horizontal scroll view
			// the content alone fills the screen and anything laid out beside it needs a scroll to
			// be seen.
			ViewGroup.LayoutParams pa=viewHolder.rl_bookmark.getLayoutParams();
			pa.width=width;
			viewHolder.rl_bookmark.setLayoutParams(pa);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final PageInformation pi = pis.get(position);
		viewHolder.imageView.setVisibility(View.VISIBLE);
		// Empty or missing descriptions show an ellipsis instead of a blank line.
		String Content=pi.pageDescription;
		if(Content==null||Content.equals("")){
			Content="...";
		}
		viewHolder.textView.setText(Content);
		
		viewHolder.bookTitleView.setVisibility(View.VISIBLE);
		String title=pi.chapterTitle;
		if(title==null || (TextUtils.isEmpty(title))){
			title="抱歉，标题也没有，搞什么？";
		}
		viewHolder.bookTitleView.setText(title);
		
		viewHolder.bookPositionView.setVisibility(View.VISIBLE);
		// Shows the fraction pagePositionInBook as a percentage string cut to four characters:
		// 0.12345 becomes "12.345", then "12.3%".
		StringBuffer sb=new StringBuffer();
		String percent=String.valueOf(pi.pagePositionInBook*100.0);
		sb.append(percent.substring(0, Math.min(4, percent.length())));
		sb.append("%");
		viewHolder.bookPositionView.setText(sb.toString());
		
		viewHolder.bookCreateTime.setText(pi.datetime);
		final ViewHolder holder=viewHolder;
		// On finger lift the row snaps by comparing the delete button's screen x with the screen
		// width. With width 1080 and a 200-pixel button, left 1000 leaves 80 visible, under half,
		// so the row scrolls by -80 to hide it; left 950 leaves 130, so it scrolls by 950-1080+200
		// = 70 to show the whole button.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_UP:
						int[] location=new int[2];
						holder.iv_bookmark_delete.getLocationOnScreen(location);
						final int left=location[0];
						int rightMargin=((ViewHolder)v.getTag()).iv_bookmark_delete.getWidth()/2;
						if(width-left<rightMargin){
							v.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									holder.sview.smoothScrollBy(left-width, 0);
								}
							}, 20);
						}else{
							v.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									holder.sview.smoothScrollBy(left-width+holder.iv_bookmark_delete.getWidth(), 0);
								}
							}, 20);
						}
						break;
				}
				// Returning false lets the scroll view handle the event too; the 20 ms delay puts
				// the snap after that handling.
				return false;
			}
		});
		viewHolder.iv_bookmark_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delDialog=DialogUtil.showAlert(context, "提示", "确认要删除所选吗?", "确认", "取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Resets the row's scroll before the activity removes the bookmark, so the
						// view reused for another item does not open with its delete button
						// showing.
						holder.sview.scrollTo(0, 0);
						context.deleteBookMark(pi);
						delDialog.dismiss();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delDialog.dismiss();
					}
				});
			}
		});
		// Only the content area navigates; taps on the delete button go to its own listener.
		viewHolder.rl_bookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.gotoBookMarks(pi);
			}
		});
		return convertView;
	}
	class ViewHolder{
		ImageView imageView;
		TextView textView;
		TextView bookTitleView;
		TextView bookPositionView;
		TextView bookCreateTime;
		TextView iv_bookmark_delete;
		RelativeLayout rl_bookmark;
		HorizontalScrollView sview;
	}

}
