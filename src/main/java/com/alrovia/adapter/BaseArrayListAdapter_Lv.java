/*
 * Template ListView adapter over an ArrayList. getView inflates the layout id returned by
 * createView and wraps the view in a ViewHolder_Lv, whose constructor lets initView register child
 * views by string key; bindView then fills them on every getView call. A createView result of 0
 * falls back to item_null_info. Recycled views reuse their stored holder, so initView runs once
 * per inflated view and bindView once per display.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alrovia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListView的适配器
 * Obj表示列表中的数据对象
 */
public abstract class BaseArrayListAdapter_Lv<Obj> extends BaseAdapter {
    protected ArrayList<Obj> mList;
    private Context context;


    public BaseArrayListAdapter_Lv(Context context, ArrayList<Obj> list) {
        this.mList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        Obj object = mList.get(i);
        // BaseAdapter reports type 0 unless a subclass overrides getItemViewType and
        // getViewTypeCount.
        int viewType = getItemViewType(i);
        ViewHolder_Lv holder;
        if (contentView == null) {
            int viewResId = createView(viewType);
            if (viewResId == 0) viewResId = R.layout.item_null_info;
            contentView = LayoutInflater.from(context).inflate(viewResId, viewGroup, false);
            holder = new ViewHolder_Lv(contentView, viewType);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder_Lv) contentView.getTag();
        }
        bindView(holder, object, viewType, i);
        return contentView;
    }

    protected abstract int createView(int viewType);

    protected abstract void initView(ViewHolder_Lv holder, View inflate, int viewType);

    protected abstract void bindView(ViewHolder_Lv holder, Obj object, int viewType, int i);

    public class ViewHolder_Lv {
        private HashMap<String, View> views = new HashMap<>();
        public View itemView;

        public ViewHolder_Lv(View inflate, int viewType) {
            // initView runs before itemView is assigned, so it must use the inflate argument;
            // itemView is still null at that point.
            initView(this, inflate, viewType);
            this.itemView = inflate;
        }

        public void setView(String key, View view) {
            views.put(key, view);
        }

        /**
         * The cast is unchecked, so the requested type must match what was registered under the
         * key or a ClassCastException occurs where the result is used. An unknown key returns
         * null.
         */
        public <T extends View> T getView(String key) {
            return (T) views.get(key);
        }
    }
}
