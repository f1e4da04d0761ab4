/*
 * Binds individual search hits (ZLTextMark) to list rows, one highlighted snippet and its page
 * number per row. It works like EpubSearchAdapter: setResult stores the marks and keyword, and
 * getView reuses a tagged LinearLayout row or inflates one. The difference is that each mark's
 * mAroundContent fills the row on its own.
 */
package org.geometerplus.android.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.R;

import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextMark;

public class EpubSearchResultAdapter extends BaseAdapter {

	public Context context;
	public List<ZLTextMark> listMarks = null;
	public String keyWork;

	public EpubSearchResultAdapter(Context context) {
		this.context = context;
	}

	public void setResult(List<ZLTextMark> marks,String keyWork ) {
		listMarks=marks;
		this.keyWork=keyWork;
	}

	@Override
	public int getCount() {
		return listMarks != null ? listMarks.size() : 0;
	}

	@Override	
	public Object getItem(int position) {
		return (listMarks != null && listMarks.size() > 0) ? listMarks
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		// Only LinearLayout rows created below carry a ViewHolder tag, so any other recycled view
		// is replaced.
		if (convertView != null && convertView instanceof LinearLayout) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.epub_search_result_list_item,
					null);

			holder.key = (TextView) view.findViewById(R.id.search_tv_key_word);
			holder.ParagraphIndex = (TextView) view
					.findViewById(R.id.search_tv_page);

			view.setTag(holder);
		}

		ZLTextMark t = listMarks.get(position);
		if (t != null) {
			String exString = t.mAroundContent;
			String lString = "";
			String rString = "";
			// Text before and after the first keyword occurrence is kept. If the keyword is
			// absent, only the red keyword is shown.
			if (exString != null && !"".equals(exString) && exString.contains(keyWork))
			{
				 lString = exString.substring(0,
						exString.indexOf(keyWork) );
				 rString = exString.substring(
						exString.indexOf(keyWork) + keyWork.length(), exString.length());
			}
			// Encoding the pieces keeps markup-like text from the book literal inside the HTML
			// passed to fromHtml.
			holder.key.setText(Html.fromHtml(  TextUtils.htmlEncode(lString)+
					"<font color=#ff0000>"+TextUtils.htmlEncode(keyWork)+"</font>"+TextUtils.htmlEncode(rString)));
			// pageNumber is shown without adjustment. It is set by SearchUtil from
			// getCurrentPageWithCursor.
			holder.ParagraphIndex.setText("第" + String.valueOf(t.pageNumber)
					+ "页");

		}

		return view;
	}
	private static class ViewHolder {
		public ImageView iv;
		public TextView key = null;
		public TextView ParagraphIndex = null;
	}

}
