/*
 * Shows search progress rows for a reflowable book. Callers append ModeSearchResult entries one at
 * a time and may drop the last one, and each add or remove notifies the list. getView reads each
 * entry's mode: 0 renders a hit with chapter title, page position and matched text, while 1 and 2
 * render summary rows with the number searched and a "search more" or "search finished" label.
 * ReflowableControlUI supplies chapter titles and chapter counts when the book is right-to-left.
 */
package com.valteren.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.xhtml.SearchResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.valteren.reader.extra.ModeSearchResult;
import com.valteren.reader.ui.ReflowableControlUI;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	List<ModeSearchResult> sr_lists= new ArrayList<ModeSearchResult>();
	public Context context;
	public ReflowableControlUI rv;
	public String keyWork;

	public SearchAdapter(Context context, ReflowableControlUI rv) {
		super();
		this.context = context;
		this.rv = rv;
	}

	/**
	 * 添加一个搜索结果
	 * 
	 * @param msr
	 */
	public void addModeSearchResult(ModeSearchResult msr) {
		sr_lists.add(msr);
		SearchAdapter.this.notifyDataSetChanged();
	}

	/**
	 * 移除最后一个搜索结果
	 */
	public void removeModeSearchResult() {
		// Removes the last entry; the list must not be empty, or remove(-1) throws
		// IndexOutOfBoundsException.
		sr_lists.remove(sr_lists.size() - 1);
		SearchAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Clears without calling notifyDataSetChanged, so an attached list view redraws only after a
	 * later notify.
	 */
	public void removeAllModeSearchResult() {
		sr_lists.clear();
	}

	@Override
	public int getCount() {
		return sr_lists.size();
	}

	@Override
	public Object getItem(int position) {
		return sr_lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View searchItem = null;
		ViewHolder holder = null;

		int fooTextColor = Color.rgb(94, 61, 34);
		int mainTextColor = Color.rgb(50, 40, 40);
		if (convertView != null) {
			searchItem = convertView;
			// The holder sits under the TAG_HOLDER key because the same view also carries the mode
			// and result tags set below.
			holder = (ViewHolder) searchItem.getTag(R.id.TAG_HOLDER);
		} else {
			holder = new ViewHolder();
			LayoutInflater blfInflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			searchItem = (RelativeLayout) blfInflate.inflate(
					R.layout.item_search, null);
			holder.tv_chapterLabel = (TextView) searchItem
					.findViewById(R.id.tv_chapterLabel);
			holder.tv_positionLabel = (TextView) searchItem
					.findViewById(R.id.tv_positionLabel);
			holder.tv_textLabel = (TextView) searchItem
					.findViewById(R.id.tv_textLabel);
			holder.bt_itemButton = (Button) searchItem
					.findViewById(R.id.bt_itemButton);
			searchItem.setTag(R.id.TAG_HOLDER, holder);
		}
		ModeSearchResult msr = sr_lists.get(position);
		// Mode and SearchResult are stored on the row view at every bind, so after recycling they
		// match the current position.
		searchItem.setTag(R.id.TAG_MODE, msr.mode);
		searchItem.setTag(R.id.TAG_SEARCH, msr.sr);

		SearchResult sr = msr.sr;
		String title = "";
		String position1 = "";
		// Position reads as one-based page over the chapter's page count; for example pageIndex 2
		// of 12 gives "3/12".
		position1 = String.format("%d/%d", sr.pageIndex + 1,
				sr.numberOfPagesInChapter);
		int chapterIndex = sr.chapterIndex;
		if (msr.mode == 0) {
			// In right-to-left books the index is mirrored and the title comes from the UI: with
			// 10 chapters, index 2 becomes 10 - 2 - 1 = 7.
			if (rv.isRTL()) {
				chapterIndex = rv.getNumberOfChapters() - chapterIndex - 1;
				title = rv.getChapterTitle(chapterIndex);
			} else {
				title = sr.chapterTitle;
			}
			// The fallback label uses the possibly mirrored index, so chapter 0 shows as "Chapter
			// 0".
			if (title == null || title.isEmpty()) {
				title = "Chapter " + chapterIndex;
			}
			// Negative page values mean no known position, so the position label is left blank.
			if (sr.pageIndex < 0 || sr.numberOfPagesInChapter < 0) {
				position1 = "";
			}

			holder.tv_chapterLabel.setText(title);
			holder.tv_chapterLabel.setTextColor(fooTextColor);
			holder.tv_positionLabel.setText(position1);
			holder.tv_positionLabel.setTextColor(fooTextColor);
			holder.tv_textLabel.setText(sr.text);
			holder.tv_textLabel.setTextColor(mainTextColor);

		} else if (msr.mode == 1) {
			holder.tv_chapterLabel
					.setText(context.getString(R.string.searchmore));
			holder.tv_chapterLabel.setTextColor(fooTextColor);
			holder.tv_textLabel.setText(sr.numberOfSearched + " "
					+ context.getString(R.string.searchfound) + ".");
			holder.tv_textLabel.setTextColor(mainTextColor);
			holder.tv_positionLabel.setText("");
			holder.tv_positionLabel.setTextColor(fooTextColor);

		} else if (msr.mode == 2) {
			holder.tv_chapterLabel.setText(context
					.getString(R.string.searchfinished));
			holder.tv_chapterLabel.setTextColor(fooTextColor);
			holder.tv_textLabel.setText(sr.numberOfSearched + " "
					+ context.getString(R.string.searchfound) + ".");
			holder.tv_textLabel.setTextColor(mainTextColor);
			holder.tv_positionLabel.setText("");
			holder.tv_positionLabel.setTextColor(fooTextColor);
		}

		return searchItem;
	}

	/**
	 * A static holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		public TextView tv_chapterLabel = null;
		public TextView tv_positionLabel = null;
		public TextView tv_textLabel = null;
		public Button bt_itemButton = null;
	}

}
