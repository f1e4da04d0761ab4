/*
 * Shows the signed-in user's orders in a tabbed RecyclerView with pull-to-refresh and paging.
 * Book, gift and video tabs each map to a server method name, and each list request signs that
 * name with an MD5 token built from the user id. The field tempTab holds the selected tab's
 * container id and ties the pieces together: queryData, loadMore, the click handlers and the count
 * updates all read it. On first load no tab is chosen, so queryData walks book, then gift, then
 * video until one has orders. Row buttons either pay again or delete the order, and delete removes
 * the row before the server confirms.
 */
package com.alrovia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.school.utils.StorageUtil;
import com.alrovia.adapter.BaseJonsArrayAdapter_Rv;
import com.alrovia.adapter.LoadMoreJonsArrayAdapter_Rv;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.LivingEntity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.PullToRefreshView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单界面
 */

public class OrderActivity extends BasePermissionActivity {
    /**
     * Empty-state view. showSearchNone shows it when the count is zero or less and hides it
     * otherwise.
     */
    private View nullview;
    private TextView tv_tab_book, tv_tab_gift, tv_tab_video;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Image options built in onCreate: RGB_565, no memory cache and a disk cache. These are reused
     * for every row cover in bindView_P.
     */
    private DisplayImageOptions options;
    private PullToRefreshView pull_to_refresh_list;
    private OrdersAdapter adapter;
    /**
     * Shared progress dialog for the three detail fetches. Each fetch may replace it with the
     * instance returned by show().
     */
    private MyProgressDialog pd;
    /**
     * Text colours for the selected and unselected tabs. Both the tab title and its "(n)" count
     * view are recoloured.
     */
    private int colorSelecet, colorUnSelect;
    /**
     * Resource id of the selected tab container, or 0 before any tab has been chosen. Zero makes
     * queryData run its fallback chain across tabs, and loadMore falls back to the book method.
     */
    private int tempTab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        colorSelecet = mContext.getResources().getColor(R.color.text_select2);
        colorUnSelect = mContext.getResources().getColor(R.color.color_999999);
        pd = new MyProgressDialog(mContext);
        // RGB_565 uses two bytes per pixel instead of four. IN_SAMPLE_INT decodes at an integer
        // subsample of the source size, which keeps list thumbnails small.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
        setTopLayout(true, "我的订单", null, true);
    }

    @Override
    protected void initAllViews() {
        // Must be bound before any request returns, because showSearchNone toggles it from
        // response callbacks.
        nullview = findViewById(R.id.nullview);
        //  获取屏幕宽度
        int screenWidth = ToolsUtil.getScreenPixels(mContext)[0];
        int dimens100 = DensityUtil.dip2px(mContext, 100);
        int dimens24 = DensityUtil.dip2px(mContext, 24);
        // 设置 tab 的宽度，平分屏幕宽度，单 tab 最小宽度为 100dimens
        int tabwidth = Math.max(dimens100, (screenWidth - dimens24) / 4);   // 四个tab平分宽度
        // Tab width is the larger of 100dp and a quarter of (screen width minus 24dp). Example at
        // density 3: on a 1080px screen, 300 beats (1080-72)/4 = 252, so tabs are 300px and the
        // row must scroll. On a 1440px screen, (1440-72)/4 = 342 wins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabwidth, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        // tab
        View ll_tab_book = findViewById(R.id.ll_tab_book);
        // The same LayoutParams object is set on all four tab containers. Changing lp after this
        // point changes every tab.
        ll_tab_book.setLayoutParams(lp);
        tv_tab_book = (TextView) findViewById(R.id.tv_tab_book);
        ll_tab_book.setOnClickListener(tabClick);

        View ll_tab_gift = findViewById(R.id.ll_tab_gift);
        ll_tab_gift.setLayoutParams(lp);
        tv_tab_gift = (TextView) findViewById(R.id.tv_tab_gift);
        ll_tab_gift.setOnClickListener(tabClick);

        // The paper tab has no title field. setTabView never colours it, and tabClick opens a web
        // page for it instead of a list.
        View ll_tab_paper = findViewById(R.id.ll_tab_paper);
        ll_tab_paper.setLayoutParams(lp);
        ll_tab_paper.setOnClickListener(tabClick);

        View ll_tab_video = findViewById(R.id.ll_tab_video);
        ll_tab_video.setLayoutParams(lp);
        tv_tab_video = (TextView) findViewById(R.id.tv_tab_video);
        ll_tab_video.setOnClickListener(tabClick);

        RecyclerView rv_list = (RecyclerView) findViewById(R.id.rv_list);
        pull_to_refresh_list = (PullToRefreshView) findViewById(R.id.pull_to_refresh_list);
        // Pull-to-refresh reloads the first page of the current tab. If no tab is chosen yet it
        // starts from book, which restarts the fallback chain in queryData.
        pull_to_refresh_list.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryData(tempTab == 0 ? R.id.ll_tab_book : tempTab);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(layoutManager);
        // The adapter starts with an empty array. queryData's setList and loadMore's addList fill
        // it later.
        adapter = new OrdersAdapter(rv_list, new JSONArray());
        rv_list.setAdapter(adapter);
    }

    @Override
    protected void initDatas() {
        // Counts are filled for all four tabs, independently of which list is loaded. Each call
        // may finish at any time and writes only into its own tab's count view.
        initOrderCount(R.id.ll_tab_book);
        initOrderCount(R.id.ll_tab_video);
        initOrderCount(R.id.ll_tab_gift);
        initOrderCount(R.id.ll_tab_paper);
        // On first entry tempTab is 0, so this begins the book, gift, video probe in queryData.
        queryData(tempTab == 0 ? R.id.ll_tab_book : tempTab);
    }

    /**
     * 初始化tab数量数，并设置
     */
    private void initOrderCount(final int tab) {
        // Loads one tab's order count into its "(n)" label. For book, gift and video it reuses the
        // page cached on disk by queryData or an earlier call, and fetches only when that cache is
        // missing or does not parse. The paper tab always asks a separate endpoint for its count.
        final String userId = SharedUtil.getFriendId(mContext);
        switch (tab) {
            case R.id.ll_tab_book:
            case R.id.ll_tab_gift:
            case R.id.ll_tab_video:
            // Video maps to List_VideoAndLive and gift to List_QuantaoAndGift. Anything else, here
            // only the book tab, maps to List_EbookAndTk. queryData uses the same mapping.
            String finalMethod = tab == R.id.ll_tab_video ? "List_VideoAndLive" : "List_EbookAndTk";
                finalMethod = tab == R.id.ll_tab_gift ? "List_QuantaoAndGift" : finalMethod;
                // The cache is keyed by endpoint, user id and method. A count read here reflects
                // whatever page was stored last, not a fresh server value.
                String string = StorageUtil.getDiskJson(mContext, URL.MyOrder, userId, finalMethod);
                JSONObject mObj = JsonUtil.getJsonObject(string);
                if (mObj != null) {
                    setTabViewNum(tab, JsonUtil.getObjValue(mObj, "recordCount", 0));
                } else {
                    final String method = finalMethod;
                    // Method, user id and token go in the query string with an empty POST body.
                    // The token is the 32-character MD5 of method + "_" + userId + "_TOKEN_SALT",
                    // the same form queryData sends.
                    String url = URL.MyOrder + "method=" + method + "&userId=" + userId + "&token=" + MD5Util.md5To32(method + "_" + userId + "_TOKEN_SALT");
                    SCApplication.mQueue.add(new PostResquest(new HashMap<String, String>(), Request.Method.POST,
                            url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The response is cached and counted only when it has a "list"
                                // array, so other payloads leave the old label. The error listener
                                // is null, so a failed request shows nothing.
                                if (JsonUtil.getJsonArray(response, "list") != null) {
                                    StorageUtil.setDiskJson(mContext, URL.MyOrder, response, userId, method);
                                    JSONObject jObj = JsonUtil.getJsonObject(response);
                                    int recordCount = JsonUtil.getObjValue(jObj, "recordCount", 0);
                                    setTabViewNum(tab, recordCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null));
                }
                break;
            case R.id.ll_tab_paper:
                // Paper orders come from a different endpoint keyed only by user id. Their count
                // is not written to the disk cache.
                String url = URL.BaseInterface_App + "/Book/Order.ashx?method=GetOrderList&userId=" + userId;
                SCApplication.mQueue.add(new PostResquest(new HashMap<String, String>(), Request.Method.POST,
                        url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // For paper, the presence of a "books" array marks a valid response.
                            if (JsonUtil.getJsonArray(response, "books") != null) {
                                JSONObject jObj = JsonUtil.getJsonObject(response);
                                int recordCount = JsonUtil.getObjValue(jObj, "recordCount", 0);
                                setTabViewNum(tab, recordCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null));
                break;
        }
    }

    /**
     * 设置tab对应的订单数量
     */
    private void setTabViewNum(int tabID, int num) {
        try {
            // Finds the child tagged "num" inside the tab container. If the view is missing or not
            // a TextView, the exception is caught and the count is skipped.
            TextView findViewWithTag = (TextView) findViewById(tabID).findViewWithTag("num");
            // The count is also stored as a keyed tag under the tab's resource id.
            // removeTabViewNum reads it back from there, since the displayed text is "(n)" and not
            // a bare number.
            findViewWithTag.setTag(tabID, num);
            findViewWithTag.setText("(" + num + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取tab的数量对应的tv并减1
     */
    private void removeTabViewNum() {
        try {
            // Reads the count stored by setTabViewNum for the selected tab.
            TextView findViewWithTag = (TextView) findViewById(tempTab).findViewWithTag("num");
            Object tag = findViewWithTag.getTag(tempTab);
            // Decrements only when a number was stored first. If setTabViewNum has not run for
            // this tab, nothing changes. Example: stored 5 becomes "(4)".
            if (tag instanceof Integer) {
                setTabViewNum(tempTab, (int) tag - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取tab的数量对应的tv并设置颜色
     */
    private void setTabViewClor(int tabID, int color) {
        try {
            // Recolours only the count label. The caller sets the tab title colour separately.
            TextView findViewWithTag = (TextView) findViewById(tabID).findViewWithTag("num");
            findViewWithTag.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queryData(final int tabID) {
        // Also starts the indicator for tab clicks and delete reloads, not just for pull gestures.
        if (!pull_to_refresh_list.isRefreshing()) {
            pull_to_refresh_list.setRefreshing(true, true);
        }
        final String userId = SharedUtil.getFriendId(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("pageSize", String.valueOf(10));
        // Same method mapping as initOrderCount. Only the first page is requested, with no
        // pageIndex and 10 rows per page.
        String finalMethod = tabID == R.id.ll_tab_video ? "List_VideoAndLive" : "List_EbookAndTk";
        finalMethod = tabID == R.id.ll_tab_gift ? "List_QuantaoAndGift" : finalMethod;
        final String method = finalMethod;
        params.put("method", finalMethod);
        params.put("token", MD5Util.md5To32(finalMethod + "_" + userId + "_TOKEN_SALT"));
        // List and load-more requests share the pull_to_refresh_list tag. Starting a query drops
        // any pending list or page request, so a late response from a previous tab cannot
        // overwrite this one.
        SCApplication.mQueue.cancelAll(pull_to_refresh_list);
        PostResquest request = new PostResquest(params, Request.Method.POST,
                URL.MyOrder, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (pull_to_refresh_list.isRefreshing()) {
                        pull_to_refresh_list.setRefreshing(false);
                    }
                    // A missing or unparsable "list" leaves the adapter unchanged. While no tab is
                    // chosen, it still moves the fallback chain on below.
                    JSONArray array = JsonUtil.getJsonArray(response, "list");
                    if (array != null) {
                        // This must be computed before setTabView changes tempTab. It means "still
                        // probing, and this tab has orders".
                        boolean preCondition = tempTab == 0 && array.length() > 0;
                        // Once a tab is chosen, even an empty page replaces the list and shows the
                        // empty view. While probing, an empty page is skipped, so the screen keeps
                        // what it had while the next tab is tried.
                        if (tempTab != 0 || array.length() > 0) {
                            JSONObject jObj = JsonUtil.getJsonObject(response);
                            int pageCount = JsonUtil.getObjValue(jObj, "pageCount", 0);
                            int recordCount = JsonUtil.getObjValue(jObj, "recordCount", 0);
                            // Each successful page is cached. initOrderCount reads its recordCount
                            // on the next visit.
                            StorageUtil.setDiskJson(mContext, URL.MyOrder, response, userId, method);
                            setTabViewNum(tabID, recordCount);
                            // A pageCount of 0 or 1 means this first page is everything, so the
                            // adapter stops asking for more. Example: pageCount 3 leaves paging
                            // on, and loadMore fetches the rest.
                            boolean isDataEnd = pageCount >= 0 && pageCount <= 1;
                            adapter.setList(array, isDataEnd);
                            showSearchNone(recordCount);
                        }
                        // The first tab found with orders becomes the selected tab and ends the
                        // probe.
                        if (preCondition) {
                            // 暂时默认打开ebook订单列表，若有数据，则不提示去其他列表查看
                            setTabView(tabID);
                            return;
                        }
                    }
                    // Runs only while still probing, after an empty or unparsable page. Order:
                    // book goes to gift, gift goes to video, and video selects book with the empty
                    // view. Example: if book and gift return [] and video returns [], the book tab
                    // is selected with nothing shown.
                    if (tempTab == 0) {
                        if (tabID == R.id.ll_tab_gift) {
                            // 去视频
                            queryData(R.id.ll_tab_video);
                        } else if (tabID == R.id.ll_tab_video) {
                            // 首个tab没有订单
                            setTabView(R.id.ll_tab_book);
                            showSearchNone(0);
                        } else {
                            // 去赠品
                            queryData(R.id.ll_tab_gift);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error stops the probe chain where it is, so tempTab may stay 0 until
                // the next refresh or tab click.
                PostResquest.showError(mContext);
                if (pull_to_refresh_list.isRefreshing()) {
                    pull_to_refresh_list.setRefreshing(false);
                }
            }
        });
        request.setTag(pull_to_refresh_list);
        SCApplication.mQueue.add(request);
    }

    private void showSearchNone(int listSize) {
        // Callers pass recordCount or the local list length, so zero or a negative value both
        // count as empty.
        if (listSize <= 0) {
            nullview.setVisibility(View.VISIBLE);
        } else {
            nullview.setVisibility(View.GONE);
        }
    }

    private void loadMore(int pageIndex) {
        final String userId = SharedUtil.getFriendId(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // Picks the method from the selected tab. Tab 0 or the paper tab fall to default and use
        // the book method.
        switch (tempTab) {
            default:
            case R.id.ll_tab_book:
                params.put("method", "List_EbookAndTk");
                params.put("token", MD5Util.md5To32("List_EbookAndTk" + "_" + userId + "_TOKEN_SALT"));
                break;
            case R.id.ll_tab_video:
                params.put("method", "List_VideoAndLive");
                params.put("token", MD5Util.md5To32("List_VideoAndLive" + "_" + userId + "_TOKEN_SALT"));
                break;
            case R.id.ll_tab_gift:
                params.put("method", "List_QuantaoAndGift");
                params.put("token", MD5Util.md5To32("List_QuantaoAndGift" + "_" + userId + "_TOKEN_SALT"));
                break;
        }

        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(10));
        // Cancels any first-page query still in flight. A page appended after a newer setList
        // would mix two lists.
        SCApplication.mQueue.cancelAll(pull_to_refresh_list);
        PostResquest request = new PostResquest(params, Request.Method.POST,
                URL.MyOrder, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = JsonUtil.getJsonArray(response, "list");
                    if (array != null) {
                        JSONObject jObj = JsonUtil.getJsonObject(response);
                        int pageCount = JsonUtil.getObjValue(jObj, "pageCount", 0);
                        // Paging ends once the adapter's pageIndex reaches pageCount. Example:
                        // pageCount 3 and pageIndex 3 mark the end, and pageCount 0 ends at once.
                        // There is no error listener, so a failed page appends nothing.
                        boolean isDataEnd = pageCount >= 0 && pageCount <= adapter.pageIndex;
                        adapter.addList(array, isDataEnd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        request.setTag(pull_to_refresh_list);
        SCApplication.mQueue.add(request);
    }

    /**
     * 设置tab选中状态
     */
    private void setTabView(int tabID) {
        // tempTab is updated right away on the calling thread, so queryData and loadMore see the
        // new tab before the colours change.
        tempTab = tabID;
        // The runnable reads tempTab when it runs, not the tabID argument. If two calls happen
        // back to back, both paint the later tab.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exactly one of book, gift and video is coloured as selected. Any other id,
                    // such as the paper tab, leaves all colours as they were.
                    switch (tempTab) {
                        case R.id.ll_tab_book:
                            tv_tab_book.setTextColor(colorSelecet);
                            setTabViewClor(R.id.ll_tab_book, colorSelecet);
                            tv_tab_gift.setTextColor(colorUnSelect);
                            setTabViewClor(R.id.ll_tab_gift, colorUnSelect);
                            tv_tab_video.setTextColor(colorUnSelect);
                            setTabViewClor(R.id.ll_tab_video, colorUnSelect);
                            break;
                        case R.id.ll_tab_gift:
                            tv_tab_book.setTextColor(colorUnSelect);
                            setTabViewClor(R.id.ll_tab_book, colorUnSelect);
                            tv_tab_gift.setTextColor(colorSelecet);
                            setTabViewClor(R.id.ll_tab_gift, colorSelecet);
                            tv_tab_video.setTextColor(colorUnSelect);
                            setTabViewClor(R.id.ll_tab_video, colorUnSelect);
                            break;
                        case R.id.ll_tab_video:
                            tv_tab_book.setTextColor(colorUnSelect);
                            setTabViewClor(R.id.ll_tab_book, colorUnSelect);
                            tv_tab_gift.setTextColor(colorUnSelect);
                            setTabViewClor(R.id.ll_tab_gift, colorUnSelect);
                            tv_tab_video.setTextColor(colorSelecet);
                            setTabViewClor(R.id.ll_tab_video, colorSelecet);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * tab 点击事件处理
     */
    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Re-clicking the selected tab does nothing. It neither reloads nor resets paging.
            if (v.getId() == tempTab) {
                // 点击选中的列表时重复点击
                return;
            }
            // Book, gift and video select the tab and then query it, in that order, because
            // queryData reads tempTab only for the branch test.
            switch (v.getId()) {
                case R.id.ll_tab_book:
                    setTabView(v.getId());
                    queryData(tempTab);
                    break;
                case R.id.ll_tab_gift:
                    setTabView(v.getId());
                    queryData(tempTab);
                    break;
                case R.id.ll_tab_video:
                    setTabView(v.getId());
                    queryData(tempTab);
                    break;
                case R.id.ll_tab_paper:
                    // The paper tab opens a web page titled "图书订单". It does not change tempTab or
                    // the list.
                    String url = URL.BaseInterface_Book + "/buyer/orderForMobile.aspx";
                    ToolsUtil.openWeb(mContext, url, "图书订单");
                    break;
            }
        }
    };

    /**
     * 根据订单所以类型设置支付按钮
     *
     * @param state 0：立即付款，1：查看详情，2：重新下单
     */
    private void setButtons(BaseJonsArrayAdapter_Rv.MyViewHolder viewHolder, int state) {
        // Buttons are looked up by the string keys registered in initView_P.
        View view_del = viewHolder.getView("ll_order_del");
        View rl_ll_order_buy = viewHolder.getView("ll_order_buy");
        View ll_check_detail = viewHolder.getView("ll_check_detail");
        TextView tv_buy = (TextView) viewHolder.getView("tv_buy");
        // Any state other than 0, 1 or 2 changes no visibility, so the row keeps the buttons it
        // was last bound with. Delete is made INVISIBLE rather than GONE in states 1 and 2, so it
        // still takes up layout space.
        switch (state) {
            case 0://立即付款
                ll_check_detail.setVisibility(View.GONE);
                view_del.setVisibility(View.VISIBLE);
                rl_ll_order_buy.setVisibility(View.VISIBLE);
                tv_buy.setText("立即付款");
                break;
            case 1://查看详情
                ll_check_detail.setVisibility(View.VISIBLE);
                view_del.setVisibility(View.INVISIBLE);
                rl_ll_order_buy.setVisibility(View.GONE);
                break;
            case 2://重新下单
                ll_check_detail.setVisibility(View.GONE);
                view_del.setVisibility(View.INVISIBLE);
                rl_ll_order_buy.setVisibility(View.VISIBLE);
                tv_buy.setText("重新下单");
                break;
        }
    }

    /**
     * 订单列表
     */
    private class OrdersAdapter extends LoadMoreJonsArrayAdapter_Rv {
        /**
         * The order list adapter. It builds rows from item_order_product, binds order JSON, routes
         * row clicks and asks loadMore for further pages.
         */
        public OrdersAdapter(RecyclerView rv_content_list, JSONArray array) {
            super(OrderActivity.this.mContext, rv_content_list, array);
        }

        @Override
        protected int createView_P(int viewType) {
            return R.layout.item_order_product;
        }

        @Override
        protected void initView_P(MyViewHolder viewHolder, View view, int position) {
            // Registers each row view under a string key. bindView_P, setButtons and clickView_P
            // fetch views back by these exact keys.
            viewHolder.setView("rl_content_change", view.findViewById(R.id.rl_content_change));
            viewHolder.setView("tv_order_no", view.findViewById(R.id.tv_order_no));
            viewHolder.setView("tv_order_state", view.findViewById(R.id.tv_order_state));
            viewHolder.setView("iv_single_pic", view.findViewById(R.id.iv_single_pic));
            viewHolder.setView("tv_title", view.findViewById(R.id.tv_title));
            viewHolder.setView("tv_time", view.findViewById(R.id.tv_time));
            viewHolder.setView("tv_price", view.findViewById(R.id.tv_price));
            viewHolder.setView("ll_order_del", view.findViewById(R.id.ll_order_del));
            viewHolder.setView("ll_order_buy", view.findViewById(R.id.ll_order_buy));
            viewHolder.setView("tv_buy", view.findViewById(R.id.tv_buy));
            viewHolder.setView("ll_check_detail", view.findViewById(R.id.ll_check_detail));
        }

        @Override
        protected void bindView_P(MyViewHolder viewHolder, JSONObject item, int position) {
            TextView tv_title = (TextView) viewHolder.getView("tv_title");
            TextView tv_order_no = (TextView) viewHolder.getView("tv_order_no");
            TextView tv_time = (TextView) viewHolder.getView("tv_time");
            TextView tv_order_state = (TextView) viewHolder.getView("tv_order_state");
            TextView tv_price = (TextView) viewHolder.getView("tv_price");
            ImageView iv_single_pic = (ImageView) viewHolder.getView("iv_single_pic");
            // 封面
            String coverPic = JsonUtil.getObjValue(item, "coverPic", "");
            String orderNo = JsonUtil.getObjValue(item, "OrderNo", "");
            String platNum = JsonUtil.getObjValue(item, "PlatNum", "");
            String productId = JsonUtil.getObjValue(item, "ProductId", "");
            // A PlatNum "1" VIP product always gets a fixed VIP cover image in place of its own
            // coverPic.
            if ("1".equals(platNum) && ToolsUtil.isVIPProduct(productId)) {
                coverPic = "https://static.example/images/vipcover.png";
            }
            String productName = JsonUtil.getObjValue(item, "ProductName", "");// 商品名称
            // 状态
            String orderStatusTypeCode =
                    JsonUtil.getObjValue(item, "OrderStatusTypeCode", "");
            String orderTime = JsonUtil.getObjValue(item, "OrderTime", "");
            // The raw time is parsed with a non-digit pattern and then reformatted as yyyy-MM-dd
            // HH:mm:ss.
            orderTime = TimeUtil.dateToString(TimeUtil.stringToDate2(orderTime, "[^0-9]"), "yyyy-MM-dd HH:mm:ss");
            double orderFee = JsonUtil.getObjValue(item, "OrderFee", 0d);

            tv_title.setText(productName);
            tv_order_no.setText("订单号: " + orderNo);
            tv_time.setText(orderTime);
            ToolsUtil.setTextViewWithPrice(OrderActivity.this.mContext, orderFee, tv_price);
            // Covers load asynchronously into the recycled ImageView, with disk caching from the
            // shared options.
            OrderActivity.this.mImageLoader.displayImage(coverPic, iv_single_pic, OrderActivity.this.options);

            // PlatNum 1 and 5 use text status codes, compared after lowercasing. Example:
            // "OrderPayed" becomes "orderpayed", which gives state 2. The row then shows "已支付"
            // with the detail button.
            if ("1".equals(platNum) || "5".equals(platNum)) {
                int state = -1;
                // An unrecognised code leaves state -1. The status text and buttons are then not
                // touched for this bind.
                switch (orderStatusTypeCode.toLowerCase()) {
                    case "orderwaitpaying":
                        state = 0;
                        break;
                    case "orderbybalancewaitpaying":
                        state = 1;
                        break;
                    case "orderpayed":
                        state = 2;
                        break;
                    case "ordercancel":
                        state = 3;
                }

                // Cancelled orders offer re-ordering (buttons 2), paid ones offer details (buttons
                // 1), and waiting ones offer payment (buttons 0). Balance-waiting maps to the same
                // waiting display.
                switch (state) {
                    case 3:
                        // 已取消
                        setButtons(viewHolder, 2);
                        tv_order_state.setText("已取消");
                        break;
                    case 2:
                        // 已支付
                        setButtons(viewHolder, 1);
                        tv_order_state.setText("已支付");
                        break;
                    case 0:
                    case 1:
                        // 等待支付
                        tv_order_state.setText("等待支付");
                        setButtons(viewHolder, 0);
                }
            }

            // PlatNum 3 uses numeric string codes. 0 and 1 are waiting, 2 and 3 are paid, and 4 is
            // cancelled. Other values leave state -1, as above.
            if ("3".equals(platNum)) {
                // 题库、课件
                int state = -1;
                switch (orderStatusTypeCode) {
                    case "0":
                        state = 0;
                        break;
                    case "1":
                        state = 1;
                        break;
                    case "2":
                        state = 2;
                        break;
                    case "3":
                        state = 3;
                        break;
                    case "4":
                        state = 4;
                        break;
                }

                switch (state) {
                    case 4:
                        // 已取消
                        tv_order_state.setText("已取消");
                        setButtons(viewHolder, 2);
                        break;
                    case 2:
                    case 3:
                        // 已支付
                        tv_order_state.setText("已支付");
                        setButtons(viewHolder, 1);
                        break;
                    case 0:
                    case 1:
                        // 等待支付
                        tv_order_state.setText("等待支付");
                        setButtons(viewHolder, 0);
                }
            }

            // These four views are the ids clickView_P switches on. They are rebound on every bind
            // so each click carries the current holder.
            setOnClickListener(viewHolder.getView("ll_order_del"), viewHolder);
            setOnClickListener(viewHolder.getView("ll_order_buy"), viewHolder);
            setOnClickListener(viewHolder.getView("ll_check_detail"), viewHolder);
            setOnClickListener(viewHolder.getView("rl_content_change"), viewHolder);

        }

        @Override
        protected void clickView_P(View v, MyViewHolder viewHolder, JSONObject item, int position) {
            // platNum picks the product kind in every branch below: 1 e-book, 3 question bank, 5
            // live course.
            String platNum = JsonUtil.getObjValue(item, "PlatNum", "");       // 1：电子书，3：题库，5：直播
            String productId = JsonUtil.getObjValue(item, "ProductId", "");         // 商品id
            switch (v.getId()) {
                // The delete is optimistic. The row and count are dropped locally first, and the
                // server call follows. If the server reports failure or the request errors,
                // queryData reloads the list and count from the server.
                case R.id.ll_order_del:
                    // 移除数据
                    mList.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds the rows after the removed one so their positions match the
                    // shortened list.
                    notifyItemRangeChanged(position, getItemCount() - position);

                    //更新上级tab订单数量
                    removeTabViewNum();
                    // If all pages are loaded, only the empty state is updated. Otherwise,
                    // dropping below one page of 10 reloads the first page, so the list refills
                    // from the server.
                    if (isDataEnd) {
                        showSearchNone(mList.length());
                    } else {
                        if (mList.length() < 10) {
                            queryData(tempTab);
                        }
                    }
                    // 异步处理
                    Map<String, String> params;
                    params = new HashMap<String, String>();
                    String userId = SharedUtil.getFriendId(OrderActivity.this.mContext);
                    String orderNo = JsonUtil.getObjValue(item, "OrderNo", "");// 订单号
                    // The token is the MD5 of "DeleteOrder", user id, order number and platNum
                    // joined with "_" and followed by "_TOKEN_SALT". The same values are sent as
                    // parameters.
                    String tokenStr = "DeleteOrder" + "_" + userId + "_" + orderNo + "_" + platNum + "_TOKEN_SALT";
                    String token = MD5Util.md5To32(tokenStr);
                    params.put("userId", userId);
                    params.put("orderNo", orderNo);
                    params.put("platNum", platNum);
                    params.put("token", token);
                    // Logs the request URL and parameters before it is queued.
                    PostResquest.LogURL("", URL.DeleteOrder, params, "");
                    SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.DeleteOrder,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject obj = JsonUtil.getJsonObject(response);
                                        // Only result 1 counts as success. A missing result
                                        // defaults to 0, which triggers a reload.
                                        if (JsonUtil.getObjValue(obj, "result", 0).intValue() != 1) {
                                            // 删除失败，以服务端数据为准刷新列表及数量
                                            queryData(tempTab);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Shows the error and then reloads, so the optimistically
                                    // removed row comes back if the server still has it.
                                    PostResquest.showError(OrderActivity.this.mContext);
                                    queryData(tempTab);
                                }
                            }));
                    break;
                case R.id.ll_order_buy:
                    // platNum and productId must be integer strings here. Integer.parseInt throws
                    // otherwise, and this method does not catch it. A product cached on this
                    // device skips the detail fetch.
                    Object localProduct = SharedUtil.getLocalProduct(OrderActivity.this.mContext, Integer.parseInt(platNum), Integer.parseInt(productId), null);
                    // E-book orders: VIP products go to the VIP payment flow. Others open
                    // PayActivity with request code 42, using the local BookBean or fetching
                    // details first.
                    if ("1".equals(platNum)) {
                        //随身听
                        if (ToolsUtil.isVIPProduct(productId)) {
                            OpenActivityUtils.VIPpay(OrderActivity.this.mContext, OpenActivityUtils.getVIPType(productId), 0);
                        } else {
                            if (localProduct == null) {
                                requestEbookDetail(productId);
                            } else {
                                BookBean bookBean = (BookBean) localProduct;
                                Intent intent = new Intent(OrderActivity.this.mContext, PayActivity.class);
                                intent.putExtra("bookid", bookBean.getId());
                                intent.putExtra("bean", bookBean);
                                intent.putExtra("frominfo", false);
                                OrderActivity.this.mContext.startActivityForResult(intent, 42);
                            }
                        }
                    }
                    if ("3".equals(platNum)) {
                        //题库
                        if (localProduct == null) {
                            requestTkDetail(productId);
                        } else {
                            // The cached question-bank item is reshaped into a BookBean with
                            // packageType 9 and an empty book file, so PayActivity can take it.
                            // requestTkDetail does the same mapping.
                            OffLineTikuBean tk = (OffLineTikuBean) localProduct;
                            BookBean bookBean = new BookBean();
                            bookBean.setId(tk.getQuestionID());
                            bookBean.setPrice(Double.parseDouble(tk.getPrice()));
                            bookBean.setName(tk.getQuestionName());
                            bookBean.setCount(TextUtils.isEmpty(tk.getQuestionCount()) ? 0 : Integer.parseInt(tk.getQuestionCount()));
                            bookBean.setPackageType(9);
                            bookBean.setBook_file("");
                            bookBean.setPic(tk.getQuestionImage());
                            Intent intent = new Intent(OrderActivity.this.mContext, PayActivity.class);
                            intent.putExtra("bookid", tk.getQuestionID());
                            intent.putExtra("bean", bookBean);
                            intent.putExtra("frominfo", false);
                            OrderActivity.this.mContext.startActivityForResult(intent, 42);
                        }
                    }
                    // Live-course orders always fetch course details first and never use the local
                    // product.
                    if ("5".equals(platNum)) {
                        //直播
                        requestLiving(productId);
                    }
                    break;
                case R.id.ll_check_detail:
                    // Maps the selected tab to the download screen's start tab: book 1, gift 2,
                    // paper 3, video 4. Any other value stays 0.
                    int initTab = 0;
                    initTab = tempTab == R.id.ll_tab_book ? 1 : initTab;
                    initTab = tempTab == R.id.ll_tab_video ? 4 : initTab;
                    initTab = tempTab == R.id.ll_tab_gift ? 2 : initTab;
                    initTab = tempTab == R.id.ll_tab_paper ? 3 : initTab;
                    Intent intent = new Intent();
                    intent.setClass(OrderActivity.this.mContext, DownloadActivity_V2.class);
                    intent.putExtra("initTab", initTab);
                    OrderActivity.this.startActivity(intent);
                    break;
                // Tapping the row body opens the product's detail page for platNum 1, 3 or 5.
                // Other values do nothing.
                case R.id.rl_content_change:
                    if ("1".equals(platNum)) {
                        // 电子随身听
                        OpenActivityUtils.openEbookDetail(OrderActivity.this.mContext, productId);
                    }
                    if ("3".equals(platNum)) {
                        // 题库
                        OpenActivityUtils.openTkDetail(OrderActivity.this.mContext, productId);
                    }
                    if ("5".equals(platNum)) {
                        // 直播
                        Intent livingDetailIntent = new Intent(OrderActivity.this.mContext, LivingDetailActivity.class);
                        livingDetailIntent.putExtra("courseID", productId);
                        livingDetailIntent.putExtra("LEFT_TITLE", "返回");
                        OrderActivity.this.mContext.startActivity(livingDetailIntent);
                    }
                    break;
            }
        }

        @Override
        protected void loadMoreData(final int page) {
            // Paging is delegated to the activity. The adapter supplies the page number to
            // request.
            loadMore(page);
        }

        @Override
        protected void setList(JSONArray array) {
            // Passes straight through to the base list replacement.
            super.setList(array);
        }
    }

    /**
     * 请求电子随身听详情
     */

    private void requestEbookDetail(final String bookid) {
        try {
            // The dialog is shown only if it is not already up. show() returns the instance that
            // is kept in pd for dismissing.
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在加载，请稍后...", true, null);
            }
            // Detail fetches share the adapter tag, separate from the list tag. A newer pay tap
            // cancels an older detail fetch, while list reloads leave them alone.
            SCApplication.mQueue.cancelAll(adapter);
            RSAResquest request = new RSAResquest(Request.Method.POST,
                    URL.GetBookDetail_Include_LimitTime,
                    BookUtil.getBookRequest(mContext, bookid),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The raw response is normalised before parsing. A null bean shows
                                // a warning instead of opening payment.
                                response = NetUtil.JSONTokener(response);
                                BookBean bookBean = ParserJson.bookDetailParser(response, bookid);
                                if (bookBean != null) {
                                    Intent intent = new Intent(mContext, PayActivity.class);
                                    intent.putExtra("bookid", bookBean.getId());
                                    intent.putExtra("bean", bookBean);
                                    intent.putExtra("frominfo", false);
                                    mContext.startActivityForResult(intent, 42);
                                } else {
                                    PostResquest.showWarn(mContext);
                                }
                                // The dialog is dismissed after the pay screen has been started or
                                // the warning shown.
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the dialog is closed before the error message, so the
                    // user is not left behind a spinner.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    PostResquest.showError(mContext);
                }
            });
            request.setTag(adapter);
            SCApplication.mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 题库详情
     */
    private void requestTkDetail(String id) {
        try {
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在加载，请稍后...", true, null);
            }
            SCApplication.mQueue.cancelAll(adapter);
            // Question-bank details are keyed by a separate question-bank user id, not the id used
            // for orders.
            String tkUserId = SharedUtil.getTkUserId(mContext);
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("userId", tkUserId);
            // The body is the JSON object with id and userId, sent through the RSA request type.
            RSAResquest request = new RSAResquest(
                    Request.Method.POST, URL.GetTikuDetailsNew, json,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                response = NetUtil.JSONTokener(response);
                                OffLineTikuBean tk = ParserJson.GetTikuDetails(mContext,
                                        response);
                                if (tk != null) {
                                    BookBean bookBean = new BookBean();
                                    bookBean.setId(tk.getQuestionID());
                                    bookBean.setPrice(Double.parseDouble(tk.getPrice()));
                                    bookBean.setName(tk.getQuestionName());
                                    // An empty question count becomes 0, while non-numeric text
                                    // throws. The price must parse as a double, and any throw is
                                    // caught below, which leaves the dialog open.
                                    bookBean.setCount(TextUtils.isEmpty(tk.getQuestionCount()) ? 0 : Integer.parseInt(tk.getQuestionCount()));
                                    bookBean.setPackageType(9);
                                    bookBean.setBook_file("");
                                    bookBean.setPic(tk.getQuestionImage());
                                    Intent intent = new Intent(mContext, PayActivity.class);
                                    intent.putExtra("bookid", tk.getQuestionID());
                                    intent.putExtra("bean", bookBean);
                                    intent.putExtra("frominfo", false);
                                    mContext.startActivityForResult(intent, 42);
                                } else {
                                    PostResquest.showWarn(mContext);
                                }
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    PostResquest.showError(mContext);
                }
            });
            request.setTag(adapter);
            SCApplication.mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches live-course details and opens LivingPayActivity with request code 115. If parsing
     * yields no entity, it only closes the dialog, without any message.
     */
    private void requestLiving(final String courseID) {
        try {
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在加载，请稍后...", true, null);
            }
            SCApplication.mQueue.cancelAll(adapter);

            Map<String, String> params = new HashMap<String, String>();
            params.put("id", courseID);
            params.put("isapp", "1");
            params.put("platNum", "1");
            params.put("UserId", SharedUtil.getFriendId(this));
            PostResquest request = new PostResquest(params,
                    Request.Method.POST, URL.GetCourseDetail,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                response = NetUtil.JSONTokener(response);
                                LivingEntity entity = ParserJson.getLivingDetail(response);
                                if (entity != null) {
                                    Intent intent = new Intent(mContext, LivingPayActivity.class);
                                    intent.putExtra("courseID", courseID);
                                    intent.putExtra("SalePrice", entity.SalePrice);
                                    // The VIP price is passed only when it is positive and the
                                    // user has stored VIP info. Otherwise LivingPayActivity
                                    // receives only the sale price.
                                    if (entity.vipBuyPrice > 0 && !TextUtils.isEmpty(SharedUtil.getVipInfo(mContext))) {
                                        intent.putExtra("vipBuyPrice", entity.vipBuyPrice);
                                    }
                                    intent.putExtra("Name", entity.Name);
                                    startActivityForResult(intent, 115);
                                }
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    PostResquest.showError(mContext);
                }
            });
            // Shares the adapter tag, so it cancels and is cancelled by the other detail fetches.
            request.setTag(adapter);
            SCApplication.mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
