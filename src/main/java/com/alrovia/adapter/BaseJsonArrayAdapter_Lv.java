/*
 * ListView template adapter over a JSONArray. getView inflates the layout from createView, falling
 * back to item_null_info on 0. ViewHolder_Lv's constructor lets initView register child views by
 * key, and bindView fills them on every call. setData replaces the array and refreshes the list.
 * getData returns the held array itself, so edits to it show after the next refresh.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alrovia.R;
import com.alrovia.util.JsonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ListView的适配器,数据源为JSONArray
 */
public abstract class BaseJsonArrayAdapter_Lv extends BaseAdapter {
    protected JSONArray mList;
    private Context context;

    public BaseJsonArrayAdapter_Lv(Context context, JSONArray list) {
        this.mList = list;
        this.context = context;
    }

    public void setData(JSONArray list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public JSONArray getData() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.length();
    }

    @Override
    public Object getItem(int i) {
        // Element lookup goes through JsonUtil.getJsonObject, and getView casts its result to
        // JSONObject.
        return JsonUtil.getJsonObject(mList, i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        JSONObject jsonObject = (JSONObject) getItem(i);
        int viewType = getItemViewType(i);
        ViewHolder_Lv mHolder;
        if (contentView == null) {
            int viewResId = createView(viewType);
            if (viewResId == 0) viewResId = R.layout.item_null_info;
            contentView = LayoutInflater.from(context).inflate(viewResId, viewGroup, false);
            mHolder = new ViewHolder_Lv(contentView, viewType);
            contentView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder_Lv) contentView.getTag();
        }
        bindView(mHolder, jsonObject, viewType, i);
        return contentView;
    }

    protected abstract int createView(int viewType);

    protected abstract void initView(ViewHolder_Lv mHolder, View inflate, int viewType);

    protected abstract void bindView(ViewHolder_Lv mHolder, JSONObject jsonObject, int viewType, int i);

    public class ViewHolder_Lv {
        private HashMap<String, View> views = new HashMap<>();
        public View itemView;

        public ViewHolder_Lv(View inflate, int viewType) {
            // initView runs before itemView is set, so it must work from the inflate argument.
            initView(this, inflate, viewType);
            this.itemView = inflate;
        }

        public void setView(String key, View view) {
            views.put(key, view);
        }

        /**
         * The cast is unchecked, so the caller's type must match the view stored under the key. An
         * unknown key returns null.
         */
        public <T extends View> T getView(String key) {
            return (T) views.get(key);
        }

    }
}
