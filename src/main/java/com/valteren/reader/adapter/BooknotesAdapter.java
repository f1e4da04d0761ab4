/*
 * Adapter for the highlight and note list, which attaches itself to the given ListView as both
 * adapter and item-click listener. setHighlights loads a comparator-sorted list, addHighlight
 * appends, and removeHighlight deletes through the activity's reader view, the last two on the UI
 * thread. Each change notifies observers; the activity's handler gets what 202 after a load or add
 * leaves items and 203 when a load or removal leaves none. Rows behave like the bookmark rows:
 * snap to reveal a delete button with confirmation, tap to jump to the highlight.
 */
package com.valteren.reader.adapter;

import android.app.Dialog;
import android.os.Handler;
import android.support.xhtml.Highlight;
import android.support.xhtml.Highlights;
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

import com.alrovia.R;
import com.alrovia.util.DialogUtil;
import com.valteren.reader.XhtmlViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BooknotesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private ArrayList<Highlight> myBooknotes = new ArrayList<Highlight>();
	private final Comparator<Highlight> myComparator = new XhtmlViewActivity.ByTimeHighlightComComparator();
	private XhtmlViewActivity context;
	private int width;
	private DisplayMetrics dm;
	private Dialog delDialog;

	private class ViewHolder {
		ImageView booknote_icon;
		TextView booknote_item_note;
		TextView booknote_item_src;
		TextView booknote_item_createtime;
		TextView iv_booknote_delete;
		RelativeLayout rl_booknote;
		HorizontalScrollView sview;
	}

	/**
	 * Registering with the list view here means callers need not do it; width is the screen width
	 * in pixels used to size rows and judge the swipe snap.
	 */
	public BooknotesAdapter(XhtmlViewActivity context, ListView listView) {
		this.context = context;
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}

	public boolean empty() {
		return (myBooknotes.size() == 0);
	}

	XhtmlViewActivity getActivity() {
		return context;
	}

	/**
	 * Appends at the end, not at its comparator position; only setHighlights builds the sorted
	 * order.
	 */
	public void addHighlight(final Highlight highlight) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				myBooknotes.add(highlight);
				notifyDataSetChanged();
				Handler handler = getActivity().mHandler;
				handler.obtainMessage();
				handler.sendEmptyMessage(202);
			}
		});
	}

	/**
	 * Linear search by equals; returns -1 when absent.
	 */
	public int getHighlightIndex(Highlight highlight) {
		for(int i = 0; i < myBooknotes.size(); ++i) {
			Highlight hl = myBooknotes.get(i);
			if(hl.equals(highlight)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Removes from the reader view first and then from the list, only if present; the empty check
	 * runs either way, so 203 is also sent when the highlight was absent but the list is empty.
	 */
	public void removeHighlight(final Highlight highlight) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				int index = getHighlightIndex(highlight);
				if(index != -1) {
					context.getRcui_view().deleteHighlight(highlight);
					myBooknotes.remove(index);
					notifyDataSetChanged();
				}
				if(empty()) {
					Handler handler = getActivity().mHandler;
					handler.obtainMessage();
					handler.sendEmptyMessage(203);
				}
			}
		});
	}

	/**
	 * Same insertion scheme as the bookmark list: binary search keeps the list sorted and an item
	 * comparing equal to an inserted one is skipped. Unlike add and remove, this runs on the
	 * caller's thread.
	 */
	public void setHighlights(Highlights highlights) {
		myBooknotes.clear();
		synchronized(myBooknotes) {
			for(int i = 0; i < highlights.getSize(); ++i) {
				Highlight hl = highlights.getHighlight(i);
				int position = Collections.binarySearch(myBooknotes, hl, this.myComparator);
				if(position < 0) {
					myBooknotes.add(-position - 1, hl);
				}
			}
		}
		if(!empty()) {
			Handler handler = getActivity().mHandler;
			handler.obtainMessage();
			handler.sendEmptyMessage(202);
		} else {
			Handler handler = getActivity().mHandler;
			handler.obtainMessage();
			handler.sendEmptyMessage(203);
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

	@Override
	public int getCount() {
		// These null and bounds checks give count 0, item null and id 0 for any position past the
		// end.
		return myBooknotes != null ? myBooknotes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return myBooknotes != null && (position < myBooknotes.size()) ? myBooknotes
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return myBooknotes != null && (position < myBooknotes.size()) ? position
				: 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// A null item, from a position past the end, is ignored.
		Highlight selcetedHighlight = (Highlight) getItem(position);
		if(selcetedHighlight != null) {
			getActivity().gotoHighlight(selcetedHighlight);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.content_highlights_item, null);

			viewHolder.booknote_icon = (ImageView) convertView
					.findViewById(R.id.booknote_icon);

			viewHolder.booknote_item_note = (TextView) convertView
					.findViewById(R.id.booknote_item_note);

			viewHolder.booknote_item_src = (TextView) convertView
					.findViewById(R.id.booknote_item_src);

			viewHolder.booknote_item_createtime = (TextView) convertView
					.findViewById(R.id.booknote_item_createtime);
			
			viewHolder.iv_booknote_delete=(TextView)convertView.findViewById(R.id.iv_booknote_delete);
			
			viewHolder.sview=(HorizontalScrollView)convertView;
			
			viewHolder.rl_booknote=(RelativeLayout)convertView.findViewById(R.id.rl_booknote);
			ViewGroup.LayoutParams pa=viewHolder.rl_booknote.getLayoutParams();
			pa.width=width;
			viewHolder.rl_booknote.setLayoutParams(pa);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The highlight stays null only when the list is empty; the recycled row then keeps its
		// old text.
		Highlight highlight = null;
		if(myBooknotes != null && myBooknotes.size() > 0) {
			highlight = myBooknotes.get(position);
		}

		if(highlight != null) {
			viewHolder.booknote_item_note.setText(highlight.note);
			viewHolder.booknote_item_src.setText(highlight.text);
			viewHolder.booknote_item_createtime.setText(highlight.datetime);
			viewHolder.booknote_icon.setBackgroundColor(highlight.color);
		}
		final ViewHolder holder=viewHolder;
		// Same snap as the bookmark rows: under half the delete button visible on finger lift
		// hides it, otherwise the row scrolls so the whole button shows.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_UP:
						int[] location=new int[2];
						holder.iv_booknote_delete.getLocationOnScreen(location);
						final int left=location[0];
						int rightMargin=((ViewHolder)v.getTag()).iv_booknote_delete.getWidth()/2;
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
									holder.sview.smoothScrollBy(left-width+holder.iv_booknote_delete.getWidth(), 0);
								}
							}, 20);
						}
						break;
				}
				return false;
			}
		});
		// Captured for the listeners below; they are rebound on every getView, so a recycled row
		// acts on its current highlight.
		final Highlight selected=highlight;
		viewHolder.iv_booknote_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delDialog=DialogUtil.showAlert(context, "提示", "确认要删除所选吗?", "确认", "取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This click runs on the UI thread, so removeHighlight's runOnUiThread
						// performs the removal at once, before the dialog is dismissed.
						holder.sview.scrollTo(0, 0);
						removeHighlight(selected);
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
		viewHolder.rl_booknote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().gotoHighlight(selected);
			}
		});
		return convertView;
	}
}
