/*
 * Wraps another RcvBaseAdapter and appends one footer row that shows a loading layout while
 * hasMoreData is true and an end layout otherwise. The footer's layout resource IDs double as its
 * view types, so onCreateViewHolder inflates them directly and hands every other type to the
 * wrapped adapter. Binding the loading footer starts its frame animation and asks OnLoad for page
 * mPagePosition. The loader answers through ILoadCallback: onSuccess advances the page, and onEnd
 * clears hasMoreData. The footer only switches to the end layout when it is rebound or
 * setHasMoreData is called.
 */
package com.alrovia.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrovia.R;

public class LoadMoreAdapterWrapper extends RcvBaseAdapter {
    private RcvBaseAdapter mAdapter;
    /**
     * Default of 10, overwritten by every requestData call.
     */
    private int mPageSize = 10;
    //基础页码，从对应的value开始,服务器端的基础页码要跟客户端一至，不一至的话设置一个与之对应的值,例如服务器端是1，则设置setPageIndex(1)
    private int mPagePosition = 0; //默认从0开始
    /**
     * While true, each bind of the footer issues another load request.
     */
    private boolean hasMoreData = true;
    private OnLoad mOnLoad;

    static class NoMoreItemVH extends RecyclerView.ViewHolder {
        public NoMoreItemVH(View itemView) {
            super(itemView);
        }
    }

    static class LoadingItemVH extends RecyclerView.ViewHolder {
        private ImageView iv_loading;

        public LoadingItemVH(View itemView) {
            super(itemView);
            try {
                iv_loading = (ImageView) itemView.findViewById(R.id.iv_loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Footer layout IDs are also its view types, so they must not equal any view type returned by
     * the wrapped adapter.
     */
    private int LoadingViewResource = R.layout.list_item_loading;
    private int EndViewIdResource = R.layout.list_item_no_more;

    public LoadMoreAdapterWrapper(RcvBaseAdapter adapter, OnLoad onLoad) {
        mAdapter = adapter;
        mOnLoad = onLoad;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LoadingViewResource) {
            View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new LoadingItemVH(v);
        } else if (viewType == EndViewIdResource) {
            View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new NoMoreItemVH(v);
        } else {
            return mAdapter.onCreateViewHolder(parent, viewType);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof LoadingItemVH) {
                try {
                    // The cast fails unless the loading layout's image holds an AnimationDrawable.
                    // The failure is only printed and the page request still runs.
                    AnimationDrawable animationDrawable = (AnimationDrawable) ((LoadingItemVH) holder).iv_loading.getDrawable();
                    animationDrawable.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // mPagePosition is the next page to fetch. Starting at 0, the first footer bind
                // loads page 0, onSuccess moves the index to 1, and the next bind loads page 1.
                requestData(mPagePosition, mPageSize); //请求下一页数据
            } else if (holder instanceof NoMoreItemVH) {
            } else {
                // The footer is always last, so wrapped positions 0 to n-1 pass through unchanged.
                mAdapter.onBindViewHolder(holder, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第一次加载和翻页
     *
     * @param pagePosition 页码，从0开始
     * @param pageSize     每页几个项目
     */
    public void requestData(int pagePosition, int pageSize) {
        try {
            mPageSize = pageSize;
            // Stored so that later footer binds repeat the request with the same size and the
            // latest page.
            mPagePosition = pagePosition;
            if (mOnLoad != null) {
                mOnLoad.load(pagePosition, pageSize, new ILoadCallback() {
                    @Override
                    public void onSuccess() {
                        // Increments the field, not the pagePosition argument. Two successful
                        // callbacks therefore advance the page by two.
                        mPagePosition = mPagePosition + 1;
                        hasMoreData = true;
                    }

                    @Override
                    public void onEnd() {
                        hasMoreData = false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoadingView(@LayoutRes int layoutResId) {
        LoadingViewResource = layoutResId;
    }

    public void setEndView(@LayoutRes int layoutResId) {
        EndViewIdResource = layoutResId;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public int getPageSize() {
        return mPageSize;
    }

    /**
     * 获取当前页码
     *
     * @return 当前页码
     */
    public int getPageIndex() {
        return mPagePosition;
    }

    /**
     * 设置当前页码
     */
    public void setPageIndex(int pagePosition) {
        this.mPagePosition = pagePosition;
    }

    /**
     * 是否有更多数据
     *
     * @return 是否有更多数据
     */
    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        // The footer sits at getItemCount() - 1, which equals the wrapped item count.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 wrapped items the count is 6, so position 5 is the footer.
        if (position == getItemCount() - 1) {
            if (hasMoreData) {
                return LoadingViewResource;
            } else {
                return EndViewIdResource;
            }
        } else {
            return mAdapter.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row exists even when the wrapped adapter is empty, so the footer alone is
        // shown and binding it triggers the first load.
        return mAdapter.getItemCount() + 1;
    }

    public interface ILoadCallback {
        /**
         * 成功获取到数据
         */
        void onSuccess();

        /**
         * 数据全部加载完毕
         */
        void onEnd();
    }

    /**
     * 需要调用加载数据的地方，并通过ILoadCallback对象，调用onSuccess和onEnd方法
     */
    public interface OnLoad {
        /**
         * Neither callback notifies the adapter; only the page index and hasMoreData change.
         */
        void load(int pagePosition, int pageSize, ILoadCallback callback);
    }
}
