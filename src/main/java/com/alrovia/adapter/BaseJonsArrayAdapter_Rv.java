/*
 * Template RecyclerView adapter over a JSONArray whose elements are read as JSONObjects.
 * onCreateViewHolder inflates the layout from createView, falling back to item_null_info on 0.
 * MyViewHolder's constructor calls initView, so subclasses register child views by key and wire
 * clicks through setOnClickListener. onBindViewHolder passes the element at the position to
 * bindView. One click listener serves every registered view: it reads the holder stored in the
 * view's tag, looks up the current adapter position and hands that element to clickView.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrovia.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表的适配器
 * 抽象方法createView接受的参数,就是getItemViewType的返回值,通过这个参数返回一个itemView的ResId,不需要添加点击事件.
 * 添加点击事件请到clickView方法,点击事件的View必须和传过来的view一样,否则无法定位数据源,和接受响应.
 * ViewHolder的MyViewHolder方法第二个参数是 getItemViewType的返回值(默认值为0).
 * 设置控件点击事件的方法setOnClickListener,必须得在initView里面调用.
 */
public abstract class BaseJonsArrayAdapter_Rv extends RecyclerView.Adapter {
    protected JSONArray mList;
    protected Context context;
    private View.OnClickListener clickListener;

    /**
     * @param mList list数据
     */
    public BaseJonsArrayAdapter_Rv(Context context, JSONArray mList) {
        this.mList = mList;
        this.context = context;
        // The position is resolved at click time through getAdapterPosition, not captured at bind
        // time, so a tap still matches the right element after items move.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyViewHolder holder = (MyViewHolder) v.getTag(v.getId());
                    // A holder that is no longer bound reports NO_POSITION (-1). getJSONObject
                    // then throws and the catch drops the tap, as it also does for an element that
                    // is not an object.
                    int position = holder.getAdapterPosition();
                    JSONObject jsonObject = BaseJonsArrayAdapter_Rv.this.mList.getJSONObject(position);
                    clickView(v, holder, jsonObject, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Replaces the whole array and redraws every row, with no finer-grained change notifications.
     */
    protected void setList(JSONArray mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int viewResId = createView(viewType);
        if (viewResId == 0) viewResId = R.layout.item_null_info;
        View inflate = LayoutInflater.from(context).inflate(viewResId, parent, false);
        return new MyViewHolder(inflate, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int j) {
        try {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            JSONObject jsonObject = mList.getJSONObject(j);
            int itemViewType = getItemViewType(j);
            // Failures from getJSONObject or bindView are only logged, and the row keeps whatever
            // it showed before.
            bindView(viewHolder, jsonObject, itemViewType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.length();
    }

    /**
     * 创建View内容
     *
     * @param viewType viewType是指定ItemView不同类型样式的重要参数,一个View类型对应一个ItemViewType
     * @return 输出相应的itemViewResId
     */
    protected abstract int createView(int viewType);

    /**
     * 初始化View
     *
     * @param viewHolder   MyViewHolder
     * @param v            ItemView
     * @param itemViewType ItemViewType类型
     */
    protected abstract void initView(MyViewHolder viewHolder, View v, int itemViewType);

    /**
     * 填充ItemView 数据
     *
     * @param viewHolder   MyViewHolder 持有的View控件
     * @param jsonObject   JSONArray数组中的JSONObject
     * @param itemViewType ItemViewType类型
     */
    protected abstract void bindView(MyViewHolder viewHolder, JSONObject jsonObject, int itemViewType);

    /**
     * Item里的点击事件,view 是点击的view,当Item内有多个控件需要接受点击事件的时候,在外部判断获取
     *
     * @param view         点击的view
     * @param mViewHolder  MyViewHolder 持有的View控件
     * @param jsonObject   JSONArray数组中的JSONObject
     * @param itemPosition ItemPosition(getAdapterPosition)
     */
    protected abstract void clickView(View view, MyViewHolder mViewHolder, JSONObject jsonObject, int itemPosition);

    /**
     * 提供一个MyViewHolder的公用方法,这样,所有的ViewHolder可以放到子类去处理,而不必子类都写一个重复的
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private HashMap<String, View> mViews = new HashMap<>();

        public MyViewHolder(View itemView, int viewType) {

            super(itemView);
            // Runs the subclass's initView during construction, so views are registered once per
            // holder, before any bind.
            initView(this, itemView, viewType);
        }

        /**
         * 设置View控件
         *
         * @param key  控件的键
         * @param view 控件View
         */
        public void setView(String key, View view) {
            mViews.put(key, view);
        }


        @SuppressWarnings("unchecked")
        public <T extends View> T getView(String key) {
            return (T) mViews.get(key);
        }


    }

    /**
     * 设置控件的点击事件,必须得initView里面调用，
     * 有的控件涉及到动态添加,就在bindView方法中添加
     *
     * @param onClickView 设置点击事件的view
     * @param mViewHolder MyViewHolder 持有的View控件
     */
    protected void setOnClickListener(View onClickView, MyViewHolder mViewHolder) {
        // The holder is stored as a tag keyed by the view's own id. setTag with an int key
        // requires an application resource id, so a view without such an id throws here. Keying by
        // id also lets several clickable views in one item each carry the holder.
        onClickView.setTag(onClickView.getId(), mViewHolder);
        onClickView.setOnClickListener(clickListener);
    }
}
