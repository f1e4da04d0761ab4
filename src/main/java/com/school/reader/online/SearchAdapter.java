/*
 * Shows search hits in a list, each as a snippet of surrounding text with the keyword coloured.
 * The constructor and setList copy the hits and store the keyword. getView cuts each hit's content
 * at start, trims both sides to 50 characters, escapes them and wraps the keyword in a font tag.
 * The constructor and setThemeNight set the text, keyword and background colours that every later
 * getView reads.
 */
package com.school.reader.online;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<SearchResultEntity> mList;
    private String keyWord;
    private String keyColor = "#c30d23";
    private int textColor = Color.parseColor("#595757");
    private int bgColor = Color.parseColor("#ffffff");
    private boolean isNight;

    public SearchAdapter(Activity context, ArrayList<SearchResultEntity> list, boolean isNight, String keyWord)
    {
        mContext = context;
        // The caller's list is copied, so later changes to it don't reach the adapter; a null list
        // throws here.
        mList = new ArrayList<SearchResultEntity>();
        for (int i = 0; i < list.size(); i++) {
            mList.add(list.get(i));
        }
        this.keyWord = keyWord;
        this.isNight = isNight;
        // There is no else branch because the fields already start with the day colours.
        if (isNight) {
            textColor = Color.parseColor("#9ca1a6");
            keyColor = "#3e6e9c";
            bgColor = Color.parseColor("#1d1d1f");
        }
    }

    public void setThemeNight(boolean isNight) {
        this.isNight = isNight;
        if (isNight) {
            textColor = Color.parseColor("#9ca1a6");
            keyColor = "#3e6e9c";
            bgColor = Color.parseColor("#1d1d1f");
        } else {
            textColor = Color.parseColor("#595757");
            keyColor = "#c30d23";
            bgColor = Color.parseColor("#ffffff");
        }
        // Refreshes the visible rows so they pick up the new palette.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null is returned only for an empty list; an out-of-range position on a non-empty list
        // still throws.
        if (mList != null && mList.size() > 0)
            return mList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View v = convertView;
        // A view is inflated only when none is recycled, and its holder is kept in the tag, so
        // each row view runs findViewById once.
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.epub_search_result_list_item, parent, false);
            holder.key = (TextView)v.findViewById(R.id.search_tv_key_word);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        // The colours are reapplied on every bind because a recycled view may still carry the
        // other theme's colours.
        holder.key.setTextColor(textColor);
        v.setBackgroundColor(bgColor);
        SearchResultEntity entity = mList.get(position);
        if (entity != null) {
            // The content must contain the keyword at start, or the substring calls throw. For
            // example, with 120 characters, start 80 and a 4-character keyword, str1 is 80
            // characters and becomes "..." plus its last 50, and str2 keeps all 36.
            String str1 = entity.content.substring(0, entity.start);
            if (str1.length() > 50) {
                str1 = "..." + str1.substring(str1.length() - 50);
            }
            String str2 = entity.content.substring(entity.start + keyWord.length());
            if (str2.length() > 50) {
                str2 = str2.substring(0, 50) + "...";
            }
            // Each piece is escaped before the font tag is added, so markup characters in the
            // content show as text, and newlines become line breaks.
            String str = toHtml(str1) + "<font color="+ keyColor +">" + toHtml(keyWord) + "</font>" + toHtml(str2);
            Spanned spanned = Html.fromHtml(str);
            holder.key.setText(spanned);
        }
        return v;
    }

    /**
     * The keyword is replaced together with the hits because getView uses its length to find where
     * each match ends.
     */
    public void setList(String key, ArrayList<SearchResultEntity> list)
    {
        mList = new ArrayList<SearchResultEntity>();
        for (int i = 0; i < list.size(); i++) {
            mList.add(list.get(i));
        }
        keyWord = key;
        notifyDataSetChanged();
    }

    public String getKeyWord() {
        return keyWord;
    }

    private static String toHtml(String s) {
        return TextUtils.htmlEncode(s).replace("\n", "<br>");
    }

    private static class ViewHolder
    {
        public TextView key = null;
    }
}
