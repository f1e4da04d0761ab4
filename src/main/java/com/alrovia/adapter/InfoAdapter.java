/*
 * Renders a JSONArray of objects that carry "name" and "url" as single-line text rows, each with a
 * small bullet on the left. Tapping a row opens HalfBookWebActivity with the row's name as "title"
 * and its decoded url as "url", with no transition animation. The constructor builds one bullet
 * drawable and one row layout params object, and every row reuses both.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.HalfBookWebActivity;
import com.alrovia.R;
import com.alrovia.util.DensityUtil;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoAdapter extends BaseAdapter {
    private JSONArray mlist = null;
    private Activity mContext = null;
    private AbsListView.LayoutParams params;
    private Drawable left;

    public InfoAdapter(Activity context, JSONArray mlist) {
        this.mlist = mlist;
        this.mContext = context;
        // Every row shares this one drawable. setBounds makes it a 4dp square, which
        // setCompoundDrawables needs because it draws with the drawable's own bounds.
        left = mContext.getResources().getDrawable(R.drawable.color_point_336699);
        left.setBounds(0, 0, DensityUtil.dip2px(mContext, 4), DensityUtil.dip2px(mContext, 4));
        // Full width and 32dp tall, applied to every row in getView.
        params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 32));
    }

    public int getCount() {
        // A null array counts as zero rows.
        return mlist == null ? 0 : mlist.length();
    }

    public Object getItem(int position) {
        try {
            return mlist.getJSONObject(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row. The cast below assumes the root
        // of item_text_index is a TextView.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_text_index, parent, false);
        try {
            TextView tv = (TextView) itemView;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setTextColor(Color.parseColor("#555555"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setCompoundDrawablePadding(DensityUtil.dip2px(mContext, 6));
            tv.setCompoundDrawables(left, null, null, null);
            tv.setLayoutParams(params);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // getString throws when "name" or "url" is missing. The catch then returns a styled
            // row with no text and no click handler.
            JSONObject j = mlist.getJSONObject(position);
            final String name = j.getString("name");
            // The url is decoded as UTF-8 once here, so the tag and the extra sent on click both
            // hold the decoded form.
            final String url = URLDecoder.decode(j.getString("url"), "utf-8");

            tv.setText(name);
            itemView.setTag(url);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null)
                        return;

                    String url = (String) v.getTag();

                    Intent intent = new Intent(mContext, HalfBookWebActivity.class);
                    intent.putExtra("title", name);
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
                    mContext.overridePendingTransition(0, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }
}
