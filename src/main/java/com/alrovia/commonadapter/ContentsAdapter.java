/*
 * Binds one contents row per HashMap, reading a String under "titleTextView" and an Integer image
 * id under "indicateImageView" and setting them on the row's title and indicator views.
 */
package com.alrovia.commonadapter;

import android.content.Context;

import com.alrovia.R;

import java.util.HashMap;
import java.util.List;

/**
 * 目录Adapter
 *
 */
public class ContentsAdapter extends CommonAdapter<HashMap<String, Object>> {

    public ContentsAdapter(Context context, List<HashMap<String, Object>> datas,
                           int itemLayoutResId) {
        super(context, datas, itemLayoutResId);
    }

    @Override
    public void convert(ViewHolder viewHolder, HashMap<String, Object> item) {
        viewHolder.setText(R.id.titleTextView, (String) item.get("titleTextView"));
        viewHolder.setImage(R.id.indicateImageView, (Integer) item.get("indicateImageView"));
    }
}
