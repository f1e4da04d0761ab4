/*
 * Binds one note row per HashMap. convert fills the date, page, content and source text views and
 * two image views, the indicator and an icon, from the map's values through the ViewHolder that
 * CommonAdapter passes in.
 */
package com.alrovia.commonadapter;

import android.content.Context;

import com.alrovia.R;

import java.util.HashMap;
import java.util.List;

/**
 * 笔记Adapter
 * 
 */
public class BooknoteAdapter extends CommonAdapter<HashMap<String, Object>> {

	final String STR_DATE_TEXT_VIEW = "dateTextView";
	final String STR_PAGE_TEXT_VIEW = "pageTextView";
	final String STR_INDICATE_IMAGE_VIEW = "indicateImageView";
	final String STR_CONTENT_TEXT_VIEW = "contentTextView";
	final String STR_SOURCE_TEXT_VIEW = "sourceTextView";
	final String STR_SELECT_INDICATE = "select_indicate";
	final String STR_PAGE_INDICATE = "pageId";
	final String STR_ICON_IMAGE = "iconImageView";

	/**
	 * BookNoteAdapter constructor
	 * 
	 * @param context
	 * @param datas
	 * @param itemLayoutResId
	 */
	public BooknoteAdapter(Context context, List<HashMap<String, Object>> datas, int itemLayoutResId) {
		super(context, datas, itemLayoutResId);
	}

	@Override
	public void convert(ViewHolder viewHolder, HashMap<String, Object> item) {
		viewHolder.setText(R.id.dateTextView, (String) item.get(STR_DATE_TEXT_VIEW));
		// The page text comes from the "pageId" key rather than "pageTextView", so the data list
		// must hold the page label as a String under "pageId".
		viewHolder.setText(R.id.pageTextView, (String) item.get(STR_PAGE_INDICATE));
		// Both image keys must hold Integer resource ids; a String or any other type at either key
		// throws ClassCastException.
		viewHolder.setImage(R.id.indicateImageView, (Integer) item.get(STR_INDICATE_IMAGE_VIEW));
		viewHolder.setText(R.id.contentTextView, (String) item.get(STR_CONTENT_TEXT_VIEW));
		viewHolder.setText(R.id.sourceTextView, (String) item.get(STR_SOURCE_TEXT_VIEW));
		viewHolder.setImage(R.id.iconImageView, (Integer) item.get(STR_ICON_IMAGE));

	}

}
