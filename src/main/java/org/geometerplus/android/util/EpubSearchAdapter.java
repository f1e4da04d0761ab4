/*
 * Binds per-page search results to list rows, where each row shows up to three keyword snippets
 * with the keyword in red and a page label. setResult stores the result list and the keyword that
 * the rest of the adapter reads. getCount and getItem report on that list. getView reuses a
 * LinearLayout row through the ViewHolder kept in its tag, or inflates a new row, and then
 * rebuilds the highlighted HTML for the ResultMark at that position.
 */
package org.geometerplus.android.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.ResultMark;

import java.util.List;

public class EpubSearchAdapter extends BaseAdapter {

	public Context context;
	public List<ResultMark> listResults = null;
	public String keyWork;

	public EpubSearchAdapter(Context context) {
		this.context = context;
	}

	public void setResult(List<ResultMark> results, String keyWork) {
		listResults = results;
		this.keyWork = keyWork;
	}

	@Override
	public int getCount() {
		return listResults != null ? listResults.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (listResults != null && listResults.size() > 0) ? listResults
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
		// A row is reused only if it is a LinearLayout, because only rows built below carry a
		// ViewHolder tag.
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
		
		// The list adapter asks only for positions below getCount, so the list is non-null here.
		ResultMark r_new = listResults.get(position);
		if (r_new != null) {

			List<String> stringList = r_new.getKeyWorkList();
			StringBuffer sb = new StringBuffer();
			int count = 0;
			// Show at most three snippets per page, then an ellipsis
			for (String exString : stringList) {
				String lString = "";
				String rString = "";
				// If a snippet is null, empty or lacks the keyword, both sides stay empty and the
				// line shows only the highlighted keyword.
				if (exString != null && !"".equals(exString)
						&& exString.contains(keyWork)) {
					// The snippet is split around the first occurrence of the keyword, so "ab key
					// cd" with keyword "key" gives "ab " and " cd".
					lString = exString.substring(0,
							exString.indexOf(keyWork));
					rString = exString.substring(
							exString.indexOf(keyWork) + keyWork.length(),
							exString.length());
				}

				// With five snippets, counts 0 to 2 add lines, count 3 adds one "......", and
				// count 4 adds nothing.
				if (count == 3) {
					sb.append("......");
				} else if (count < 3) {
					// The text pieces are HTML-encoded so that characters such as < or & in book
					// text stay literal, and only the font tag is parsed by Html.fromHtml.
					sb.append(TextUtils.htmlEncode(lString)
							+ "<font color=#ff0000>" + TextUtils.htmlEncode(keyWork) + "</font>"
							+ TextUtils.htmlEncode(rString) + "<br>");
				}
				count++;

			}
			Spanned span = Html.fromHtml(sb.toString());
			holder.key.setText(span);
			// The stored page index counts from zero and is shown one higher, so index 4 displays
			// as page 5.
			holder.ParagraphIndex.setText("第"
					+ String.valueOf(r_new.getPageindex() + 1) + "页");

		}

		return view;
	}
	private static class ViewHolder {
		public ImageView iv;
		public TextView key = null;
		public TextView ParagraphIndex = null;
	}

}
