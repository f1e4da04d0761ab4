/*
 * Binds one bookmark row per HashMap. convert copies the date, page and content strings and the
 * indicator image resource id from each map into the row's views, through the ViewHolder that
 * CommonAdapter supplies.
 */
package com.alrovia.commonadapter;

import android.content.Context;

import com.alrovia.R;

import java.util.HashMap;
import java.util.List;

/**
 * 书签Adapter
 *
 */
public class BookmarksAdapter extends CommonAdapter<HashMap<String, Object>> {

    /**
     * These are the map keys that convert reads, so the code that builds the list must store its
     * values under these exact strings.
     */
    final String STR_DATE_TEXT_VIEW = "dateTextView";
    final String STR_PAGE_TEXT_VIEW = "pageTextView";
    final String STR_INDICATE_IMAGE_VIEW = "indicateImageView";
    final String STR_CONTENT_TEXT_VIEW = "contentTextView";
    final String STR_SELECT_INDICATE = "select_indicate";
    final String STR_PAGE_INDICATE = "pageId";

    /**
     * BookmarksAdapter constructor
     *
     * @param context
     * @param datas
     * @param itemLayoutResId
     */
    public BookmarksAdapter(Context context, List<HashMap<String, Object>> datas,
                            int itemLayoutResId) {
        super(context, datas, itemLayoutResId);
    }

    @Override
    public void convert(ViewHolder viewHolder, HashMap<String, Object> item) {
        // Each cast needs the stored value to have the matching type, a String for the three text
        // keys and an Integer for the image key; otherwise it throws ClassCastException.
        viewHolder.setText(R.id.dateTextView, (String) item.get(STR_DATE_TEXT_VIEW));
        viewHolder.setText(R.id.pageTextView, (String) item.get(STR_PAGE_TEXT_VIEW));
        viewHolder.setText(R.id.contentTextView, (String) item.get(STR_CONTENT_TEXT_VIEW));
        viewHolder.setImage(R.id.indicateImageView, (Integer) item.get(STR_INDICATE_IMAGE_VIEW));
    }

}
