/*
 * Base for RecyclerView adapters over a JSONArray that page in more rows as the user scrolls.
 * Footer rows live in the array itself as objects whose "viewType" is -98 (loading) or -99 (end).
 * getItemViewType, createView, initView and bindView handle those two types and pass every other
 * type to the abstract _P hooks. A scroll listener calls checkMoreData, which keeps one footer at
 * the tail and calls loadMoreData(pageIndex + 1) once little scroll distance is left. The subclass
 * answers with addList, which removes the footer, drops recent duplicates, appends the rows,
 * advances pageIndex and checks again. setList resets paging to page 1.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.alrovia.R;
import com.alrovia.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LoadMoreJonsArrayAdapter_Rv extends BaseJonsArrayAdapter_Rv {
    /**
     * Footer layouts; public so a subclass can change them before rows are created.
     */
    public int layoutResId_More = R.layout.item_tool_foot;
    public int layoutResId_End = R.layout.item_tool_end;

    //数据是否已全部加载，是否正在请求
    protected boolean isDataEnd, isRequestLoading;
    //当前页码
    public int pageIndex;

    /**
     * Every switch tests these two values first, so subclass view types must avoid -99 and -98.
     */
    private final int VIEWTYPE_END = -99;
    private final int VIEWTYPE_MORE = -98;
    /**
     * Loading starts when less than 3840 scroll-range units remain past the visible area.
     */
    private int autoLoadDistance = 256 * 15;

    private RecyclerView mRecyclerView;

    public LoadMoreJonsArrayAdapter_Rv(Context context, RecyclerView recyclerView, JSONArray mList) {
        super(context, mList);
        mRecyclerView = recyclerView;
        // Every adapter built on a RecyclerView adds its own listener here, and each scroll event
        // runs checkMoreData.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkMoreData();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        try {
            JSONObject j = mList.getJSONObject(position);
            // Rows without a footer viewType fall through to the base class's view type.
            int viewType = JsonUtil.getObjValue(j, "viewType", 0);
            switch (viewType) {
                case VIEWTYPE_END:
                case VIEWTYPE_MORE:
                    return viewType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    protected abstract int createView_P(int viewType);

    protected abstract void loadMoreData(int pageIndex);

    protected abstract void initView_P(BaseJonsArrayAdapter_Rv.MyViewHolder holder, View root, int viewType);

    protected abstract void bindView_P(BaseJonsArrayAdapter_Rv.MyViewHolder holder, JSONObject j, int viewType);

    protected abstract void clickView_P(View view, BaseJonsArrayAdapter_Rv.MyViewHolder holder, JSONObject j, int viewType);

    @Override
    protected int createView(int viewType) {
        switch (viewType) {
            case VIEWTYPE_END:
                return layoutResId_End;
            case VIEWTYPE_MORE:
                return layoutResId_More;
        }
        return createView_P(viewType);
    }

    @Override
    protected void initView(MyViewHolder holder, View root, int viewType) {
        switch (viewType) {
            case VIEWTYPE_END:
                break;
            case VIEWTYPE_MORE:
                // The "iv_reflsh" key must match the lookup in bindView.
                holder.setView("iv_reflsh", root.findViewById(R.id.iv_reflsh));
                break;
            default:
                initView_P(holder, root, viewType);
        }
    }

    @Override
    protected void bindView(BaseJonsArrayAdapter_Rv.MyViewHolder holder, JSONObject j, int viewType) {
        try {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            switch (viewType) {
                case VIEWTYPE_END:
                    // Full span makes the footer stretch across all columns of a staggered grid.
                    if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                        ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                    }
                    break;
                case VIEWTYPE_MORE:
                    if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                        ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                    }

                    // The spinning animation is restarted each time the loading footer is bound.
                    Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.font_loading_progressbar_anim);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    holder.getView("iv_reflsh").startAnimation(operatingAnim);
                    break;
                default:
                    bindView_P(holder, j, viewType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void clickView(View view, BaseJonsArrayAdapter_Rv.MyViewHolder holder, JSONObject j, int viewType) {
        clickView_P(view, holder, j, viewType);
    }

    //是否有更多数据
    public void checkMoreData() {
        try {
            // An empty list never gets a footer and never triggers a load from scrolling.
            if (mRecyclerView == null || getItemCount() == 0) {
                return;
            }
            int viewType = getItemViewType(getItemCount() - 1);

            // The footer type is fixed by isDataEnd at the moment it is appended. The notify is
            // posted because the RecyclerView throws if the adapter is notified while it is
            // scrolling or computing a layout.
            if (viewType != VIEWTYPE_END && viewType != VIEWTYPE_MORE) {
                JSONObject j = new JSONObject();
                j.put("viewType", isDataEnd ? VIEWTYPE_END : VIEWTYPE_MORE);
                mList.put(j);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(getItemCount() - 1);
                    }
                });
            }

            if (isDataEnd || isRequestLoading) {
                return;
            }
            if (mRecyclerView.getLayoutManager().canScrollVertically()) {
                // With offset 1000 and extent 800, the visible end is 1800. A range of 5000 leaves
                // 3200, which is below 3840, so the next page is requested.
                int offset = mRecyclerView.computeVerticalScrollOffset() + mRecyclerView.computeVerticalScrollExtent();
                int extent = mRecyclerView.computeVerticalScrollRange() - offset;
                if (extent < autoLoadDistance) {
                    isRequestLoading = true;
                    // Right after setList, pageIndex is 1, so the first automatic request asks for
                    // page 2.
                    loadMoreData(pageIndex + 1);
                }
            }
            if (mRecyclerView.getLayoutManager().canScrollHorizontally()) {
                int offset = mRecyclerView.computeHorizontalScrollOffset() + mRecyclerView.computeHorizontalScrollExtent();
                int extent = mRecyclerView.computeHorizontalScrollRange() - offset;
                if (extent < autoLoadDistance) {
                    isRequestLoading = true;
                    loadMoreData(pageIndex + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void addList(JSONArray array, boolean isEnd) {
        // With 10, each new row is compared against the last 12 existing rows.
        addList(array, isEnd, 10);
    }

    public void addList(JSONArray array, boolean isEnd, int duplicateRemoval) {
        try {
            // n is the old last index, where the footer sat. With 20 rows plus a footer, n is 20.
            // After 10 new rows are appended the count is 30, so rows 20 to 29 are refreshed.
            int n = getItemCount() - 1;

            //去掉页尾显示数据
            int viewType = getItemViewType(getItemCount() - 1);
            if (viewType == VIEWTYPE_END || viewType == VIEWTYPE_MORE) {
                mList.remove(getItemCount() - 1);
            }

            // Duplicate checking runs only against existing rows and removes items from the
            // caller's array in place.
            if (getItemCount() > 0) {
                removeDuplicates(array, (duplicateRemoval + 1));///添加的数据判断重复
            }

            JsonUtil.addArray(mList, array);
            // Set before the posted check so the re-added footer reflects whether the data has
            // ended.
            isDataEnd = isEnd;
            pageIndex++;
            notifyItemRangeChanged(n, getItemCount() - n);

            // Posted so the flag is cleared and the check runs after this change is applied.
            // Loading chains page after page until the remaining distance exceeds autoLoadDistance
            // or isEnd is true.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    isRequestLoading = false;
                    checkMoreData(); //当前页数据加载完后再次检查是否需要加载下一页
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setList(JSONArray mList, boolean isEnd) {
        try {
            // Replaces the array reference and treats it as page 1. The check below appends a
            // footer at once if the list is not empty.
            this.mList = mList;
            isDataEnd = isEnd;
            pageIndex = 1;

            isRequestLoading = false;

            notifyDataSetChanged();
            checkMoreData(); //当前页数据加载完后再次检查是否需要加载下一页
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检查数组中是否已经存在，删除重复项
    //尾部的size个子项中，判断重复
    private JSONArray removeDuplicates(JSONArray array, int size) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject j = JsonUtil.getJsonObject(array, i);
            if (isDuplicates(j, size)) {
                // After a removal the next element shifts into index i, so i is stepped back to
                // test it.
                array.remove(i);
                i--;
            }
        }
        return array;
    }

    //检查数组中是否已经存在
    private boolean isDuplicates(JSONObject j, int size) {
        //从底部开始找
        int i = getItemCount() - 1;
        // Scans from the last index down to max(0, last - size), which is size + 1 rows. With 30
        // rows and a size of 11, rows 29 down to 18 are checked.
        int min = Math.max(0, i - size);
        for (; i >= min; i--) {
            JSONObject item = JsonUtil.getJsonObject(mList, i);
            if (item == null) continue;
            // Equality is exact string equality of the two objects' JSON output, so the same
            // fields in a different order do not match.
            if (item.toString().equals(j.toString())) {
                return true;
            }
        }
        return false;
    }

}
