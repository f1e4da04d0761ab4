/*
 * Shows book search hits as list rows, one per ResultMark, each with up to three context snippets
 * that have the keyword highlighted in red, plus a chapter and page label. setResult stores the
 * results and keyword but does not notify the list, so the caller has to refresh the view
 * afterwards.
 */
package com.school.reader.adapter;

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

/**
 * 书籍搜索适配器
 */
public class SearchAdapter extends BaseAdapter {

	public List<ResultMark> listResults = null;
	public Context context;
	public String	keyWork;

	public SearchAdapter(Context context) 
	{
		this.context = context;
	}

	/**
	 * keyWork must be non-null whenever the list has hits, because getView calls contains and
	 * indexOf on it.
	 */
	public void setResult(List<ResultMark> listResults,String keyWork) 
	{
		this.listResults = listResults;
		this.keyWork = keyWork;
	}

	@Override
	public int getCount() 
	{
		return listResults != null ? listResults.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns null for a null or empty list instead of indexing into it.
		if (listResults == null || listResults.size() <= 0) 
		{
			return null;
		}
		return listResults != null ? listResults.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;
		// Only a LinearLayout convertView is reused with its holder tag; any other view is
		// replaced by a freshly inflated one.
		if (convertView != null && (convertView instanceof LinearLayout)) {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		} else {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.epub_search_result_list_item, null);
			viewHolder.key = (TextView) view.findViewById(R.id.search_tv_key_word);
			viewHolder.ParagraphIndex = (TextView) view.findViewById(R.id.search_tv_page);
			
			view.setTag(viewHolder);
		}
		
		ResultMark resultMark = listResults.get(position);
		if (resultMark != null) 
		{
			List<String> stringList = resultMark.getKeyWorkList();
			StringBuffer strBuffer = new StringBuffer();
			int count = 0;
			for (String exString : stringList)
			{
				String lString = ""; //关键字 左边的字符串
				String rString = ""; //关键字 右边的字符串

				// Only the first occurrence is split out: "abcKEYdef" gives left "abc" and right
				// "def". A snippet that is null, empty or lacks the keyword keeps both sides
				// empty, so only the keyword is shown for it.
				if (null != exString && !"".equals(exString) && exString.contains(keyWork)) 
				{
					lString = exString.substring(0, exString.indexOf(keyWork));
					rString = exString.substring(exString.indexOf(keyWork) + keyWork.length(),exString.length());
				}
				// Snippets 0 to 2 are rendered, the fourth adds an ellipsis, and any later ones
				// are skipped.
				if (count == 3) 
				{
					strBuffer.append("......");
				}else if(count < 3)
				{
					// The text parts are HTML-encoded before the font tags are added, so
					// characters such as < in the book text are not read as markup by
					// Html.fromHtml.
					strBuffer.append(TextUtils.htmlEncode(lString) + "<font color=#ff0000>"+ TextUtils.htmlEncode(keyWork) + "</font>" + TextUtils.htmlEncode(rString) +"<br>");
				}
				count++;
			}
			Spanned text = Html.fromHtml(strBuffer.toString());
			viewHolder.key.setText(text);
			// The page index is shown one higher than stored, so page 0 reads as page 1; the
			// chapter index is shown as stored.
			viewHolder.ParagraphIndex.setText("第"+ String.valueOf(resultMark.getChapterindex()) + "章/第"+String.valueOf(resultMark.getPageindex()+1)+"页");
		}
		return view;
	}

	private static class ViewHolder 
	{
		public ImageView	iv;
		public TextView	key = null;
		public TextView	ParagraphIndex = null;

	}

}
