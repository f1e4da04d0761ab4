package com.alrovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrovia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 列表的适配器
 * 抽象方法createView接受的参数,就是getItemViewType的返回值,通过这个参数返回一个itemView的ResId,不需要添加点击事件.
 * 添加点击事件请到clickView方法,点击事件的View必须和传过来的view一样,否则无法定位数据源,和接受响应.
 * ViewHolder的MyViewHolder方法第二个参数是 getItemViewType的返回值(默认值为0).
 * 设置控件点击事件的方法setOnClickListener,必须得在initView里面调用.
 */
public abstract class BaseArrayListAdapter_Rv<Obj> extends RecyclerView.Adapter {
    protected ArrayList<Obj> mList;
    protected Context context;
    private View.OnClickListener clickListener;

    /**
     * @param mList list数据
     */
    public BaseArrayListAdapter_Rv(Context context, ArrayList<Obj> mList) {
        this.mList = mList;
        this.context = context;
        // One listener is shared by every clickable view. It finds the row through the holder
        // stored in the view's tag, keyed by that view's own id.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyViewHolder holder = (MyViewHolder) v.getTag(v.getId());
                    // If the item was removed before the next layout, this is NO_POSITION (-1).
                    // The get then throws and the click is dropped in the catch.
                    int position = holder.getAdapterPosition();
                    Obj jsonObject = BaseArrayListAdapter_Rv.this.mList.get(position);
                    clickView(v, holder, jsonObject, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setList(ArrayList<Obj> mList) {
        this.mList = mList;
        this.notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int viewResId = createView(viewType);
        if (viewResId == 0) viewResId = R.layout.item_null_info;
        View inflate = LayoutInflater.from(context).inflate(viewResId, parent, false);
        return new MyViewHolder(inflate, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            // Any exception from bindView is logged and the row is hidden, so a recycled holder
            // does not show the content of its previous item.
            Obj jsonObject = mList.get(position);
            int itemViewType = getItemViewType(position);
            holder.itemView.setVisibility(View.VISIBLE);
            bindView(viewHolder, jsonObject, itemViewType);
        } catch (Exception e) {
            e.printStackTrace();
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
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
     * @param jsonObject   列表中的数据对象
     * @param itemViewType ItemViewType类型
     */
    protected abstract void bindView(MyViewHolder viewHolder, Obj jsonObject, int itemViewType);

    /**
     * Item里的点击事件,view 是点击的view,当Item内有多个控件需要接受点击事件的时候,在外部判断获取
     *
     * @param view         点击的view
     * @param viewHolder   MyViewHolder 持有的View控件
     * @param jsonObject   列表中的数据对象
     * @param itemPosition ItemPosition(getAdapterPosition)
     */
    protected abstract void clickView(View view, MyViewHolder viewHolder, Obj jsonObject, int itemPosition);

    /**
     * 提供一个MyViewHolder的公用方法,这样,所有的ViewHolder可以放到子类去处理,而不必子类都写一个重复的
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private HashMap<String, View> views = new HashMap<>();

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            // Called from the constructor, so initView runs once per holder, in
            // onCreateViewHolder, not on every bind.
            initView(this, itemView, viewType);
        }


        /**
         * 设置View控件
         *
         * @param key  控件的键
         * @param view 控件View
         * @param <T>  限定继承View
         */
        public <T extends View> void setView(String key, T view) {
            views.put(key, view);
        }

        /**
         * The cast is unchecked. Asking for the wrong type fails with ClassCastException at the
         * caller, and an unknown key returns null.
         */
        public <T extends View> T getView(String key) {
            return (T) views.get(key);
        }

    }

    /**
     * 设置控件的点击事件,必须得initView里面调用，
     * 有的控件涉及到动态添加,就在bindView方法中添加
     *
     * @param onClickView 设置点击事件的view
     * @param viewHolder  MyViewHolder 持有的View控件
     */
    protected void setOnClickListener(View onClickView, MyViewHolder viewHolder) {
        // The view's id is the tag key, so it must be set. clickView receives exactly this view,
        // which lets subclasses tell clicks apart.
        onClickView.setTag(onClickView.getId(), viewHolder);
        onClickView.setOnClickListener(clickListener);
    }
}
