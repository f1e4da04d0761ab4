/*
 * Shows the members of one circle, whose id comes from the launching intent, in a paged list.
 * onCreate sizes a page from the screen, builds the views and then runs searchList, which posts
 * page 0 to URL.GetUsers through the shared Volley queue and replaces the shown rows;
 * pull-to-refresh runs it again. Scrolling until the footer row appears calls updateList, which
 * posts the current pageIndex and appends the result. The isLoading flag, shared by both requests
 * and the scroll listener, blocks further page loads while one is running and for a short delay
 * afterwards.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.FriendListAdapter;
import com.alrovia.bean.FriendBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CircleMenbers extends BasePermissionActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView topTitle;
    private ImageView topLeft;
    private String circleID, groupName;// 圈id //圈名字
    /**
     * list holds the latest parsed page; templist is what the adapter shows, replaced on refresh
     * and appended to when paging.
     */
    private ArrayList<FriendBean> list, templist;
    private Activity mContext;
    private ListView listview;
    /**
     * pageIndex is the next page to ask for: searchList resets it to 0, and each response with
     * rows advances it by one; pageSize is recomputed in onCreate.
     */
    private int pageIndex = 0, pageSize = 20;
    private FriendListAdapter friendListAdapter = null;
    private MyProgressDialog pd;
    /**
     * Starts true so no scroll callback can start paging before the first response clears it.
     */
    private boolean isLoading = true;
    private View mListViewFooter;
    private LinearLayout ll_loading;
    private TextView tv_loading;
    private ImageView iv_reflsh;
    private SwipeRefreshLayout sc_view;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circlemenbers);
        mContext = this;
        // Integer division of element 1 of getScreenPixels by 600dp in pixels, plus one, times
        // ten: with 1920 and a 600dp of 1800 pixels, 1920/1800 is 1, so the page size is (1+1)*10
        // = 20.
        pageSize = (ToolsUtil.getScreenPixels(mContext)[1] / DensityUtil.dip2px(mContext, 600) + 1) * 10;
        View topView = findViewById(R.id.top_view);
        topView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title bar jumps back to the first row.
                listview.setSelection(0);
            }
        });
        ToolsUtil.exDo(this, topView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleMenbers.this.finish();
            }
        });
        topTitle = (TextView) topView.findViewById(R.id.top_title);
        topTitle.setText(ToolsUtil.getResString(this, R.string.circlemember));
        pd = new MyProgressDialog(mContext);// 创建请求加载dialog
        circleID = getIntent().getStringExtra("circleID");
        initViews();
        // Must follow initViews, because the response callbacks use templist, the adapter and
        // sc_view, all created there.
        searchList();
    }

    /**
     * Loads page 0 and replaces whatever is shown; used at start and on pull-to-refresh.
     */
    private void searchList() {
        if (pd != null && !pd.isShowing()) {
            // pd.show returns the dialog it shows, so the field is reassigned to it; nothing is
            // shown if a dialog is already on screen.
            pd = pd.show(mContext, "正在读取圈成员信息...", true, null);
            pd.setCanceledOnTouchOutside(true);
        }
        isLoading = true;
        pageIndex = 0;
        String userLongitude = SharedUtil.getLongitude(mContext);
        String userLatitude = SharedUtil.getLatitude(mContext);
        // The token is the MD5 of a fixed-format string built around circleID, so it is the same
        // for every page of this circle.
        String signature = MD5Util.md5To32("GetUsers_" + circleID + "_scxuexi");
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageSize", String.valueOf(pageSize));
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("longitude", userLongitude);
        map.put("latitude", userLatitude);
        map.put("circleID", circleID);
        map.put("token", signature);
        SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.GetUsers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {// 成功时返回
                String json;
                json = NetUtil.JSONTokener(response);
                list = ParserJson.getMembersFriend(json);
                if (list != null && list.size() > 0) {
                    // The old list, which the adapter still holds, is emptied before setList hands
                    // the adapter the new one.
                    templist.clear();
                    templist = list;
                    friendListAdapter.setList(templist);
                    friendListAdapter.notifyDataSetChanged();
                    // Moves to 1 so the first updateList asks for the second page.
                    pageIndex ++;
                }else {
                    // An empty or unparsable response leaves the shown rows as they were.
                    DialogUtil.showToast(mContext,"暂无圈成员");
                }
                // 取消加载提示框
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                sc_view.setRefreshing(false);
                // isLoading is cleared one second later, giving the list time to lay out the new
                // rows before onScroll may page again.
                sc_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                    }
                }, 1000);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // On failure the current rows stay, and isLoading is still released after the same
                // delay so paging can resume.
                PostResquest.showError(mContext);
                sc_view.setRefreshing(false);
                sc_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                    }
                }, 1000);
            }
        })
        );
    }

    /**
     * Fetches the page at pageIndex and appends it; called from onScroll once the footer row comes
     * into view.
     */
    private void updateList() {
        isLoading = true;
        // Shows the footer's loading row while the request runs.
        ll_loading.setVisibility(View.VISIBLE);
        iv_reflsh.setVisibility(View.VISIBLE);
        tv_loading.setVisibility(View.VISIBLE);
        // Treats the list as complete when it is empty or when the first row's getNum() equals the
        // rows loaded, for example getNum() 35 with 35 rows; then no request is sent.
        if (templist.isEmpty() || templist.get(0).getNum() == templist.size()){
            DialogUtil.showToast(mContext,"已经到底了");
            sc_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                    ll_loading.setVisibility(View.GONE);
                    iv_reflsh.setVisibility(View.VISIBLE);
                    tv_loading.setVisibility(View.VISIBLE);
                    // Scroll distance is the footer's bottom minus the refresh layout's bottom,
                    // less 12dp and one more pixel, applied over 500 ms.
                    int scroll = mListViewFooter.getBottom() - sc_view.getBottom()- DensityUtil.dip2px(mContext, 12f) - 1;
                    listview.smoothScrollBy(scroll, 500);
                }
            }, 200);
            return;
        }
        String userLongitude = SharedUtil.getLongitude(mContext);
        String userLatitude = SharedUtil.getLatitude(mContext);
        String signature = MD5Util.md5To32("GetUsers_" + circleID + "_scxuexi");
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageSize", String.valueOf(pageSize));
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("longitude", userLongitude);
        map.put("latitude", userLatitude);
        map.put("circleID", circleID);
        map.put("token", signature);
        SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.GetUsers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {// 成功时返回
                String json;
                json = NetUtil.JSONTokener(response);
                list = ParserJson.getMembersFriend(json);
                if (list != null && list.size() > 0) {
                    // addList appends into templist in place and returns it, so setList receives
                    // the same instance.
                    templist = addList(templist, list);
                    friendListAdapter.setList(templist);
                    friendListAdapter.notifyDataSetChanged();
                    pageIndex ++;
                }else {
                    DialogUtil.showToast(mContext,"已经到底了");
                }
                // 取消加载提示框
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                sc_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        ll_loading.setVisibility(View.GONE);
                        iv_reflsh.setVisibility(View.VISIBLE);
                        tv_loading.setVisibility(View.VISIBLE);
                        // Only a page with no rows scrolls the footer back; a page with rows keeps
                        // the current position.
                        if (list == null || list.size() == 0){
                            int scroll = mListViewFooter.getBottom() - sc_view.getBottom()- DensityUtil.dip2px(mContext, 12f) - 1;
                            listview.smoothScrollBy(scroll, 500);
                        }
                    }
                }, 200);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                PostResquest.showError(mContext);
                sc_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        ll_loading.setVisibility(View.GONE);
                        iv_reflsh.setVisibility(View.VISIBLE);
                        tv_loading.setVisibility(View.VISIBLE);
                        int scroll = mListViewFooter.getBottom() - sc_view.getBottom() - DensityUtil.dip2px(mContext, 12f) - 1;
                        listview.smoothScrollBy(scroll, 500);
                    }
                }, 200);
            }
        })
        );
    }

    /**
     * Builds the footer, wires the refresh and scroll listeners and creates the adapter over an
     * empty templist.
     */
    private void initViews() {
        mListViewFooter = LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null, false);
        Animation anim_sc_active = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
        anim_sc_active.setInterpolator(new LinearInterpolator());
        ll_loading = (LinearLayout) mListViewFooter.findViewById(R.id.ll_loading);
        tv_loading = (TextView) mListViewFooter.findViewById(R.id.tv_loading);
        iv_reflsh = (ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
        iv_reflsh.setAnimation(anim_sc_active);
        listview = (ListView) findViewById(R.id.collectlist_view);
        // Added before setAdapter, so the ListView wraps the adapter and getAdapter().getCount()
        // in onScroll counts this footer as well.
        listview.addFooterView(mListViewFooter);
        listview.setOnItemClickListener(this);
        sc_view = (SwipeRefreshLayout) findViewById(R.id.sc_view);
        sc_view.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchList();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last visible position seen by the previous onScroll call, used to tell downward
            // scrolling from upward or still.
            int tempItem = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Logger.d("", "停止滚动，加载图片");
                    // The adapter is told when scrolling starts and stops; on stop all rows are
                    // redrawn.
                    friendListAdapter.setScrollState(false);
                    friendListAdapter.notifyDataSetChanged();
                } else {
                    friendListAdapter.setScrollState(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int itemsLastIndex = firstVisibleItem + visibleItemCount;
                // Pages only when idle, when the end position grew since the last call, and when
                // it equals the count including the footer: 20 members plus the footer is 21, so
                // first 15 with 6 visible gives 21 and loads.
                if (!isLoading && itemsLastIndex > 0) {
                    if (itemsLastIndex - tempItem > 0) {
                        if (itemsLastIndex == listview.getAdapter().getCount()) {
                            updateList();
                        }
                    }
                }
                tempItem = itemsLastIndex;
            }
        });
        templist = new ArrayList<FriendBean>();
        friendListAdapter = new FriendListAdapter(mContext, templist);
        listview.setAdapter(friendListAdapter);
    }

    /**
     * Appends addlist's items to list in order, mutating and returning list; duplicates are kept.
     */
    private ArrayList<FriendBean> addList(ArrayList<FriendBean> list, ArrayList<FriendBean> addlist) {
        for (int i = 0; i < addlist.size(); i++) {
            list.add(addlist.get(i));
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // A position past the members, such as the footer row, throws inside the try and is
            // swallowed by the empty catch.
            FriendBean friendBean = templist.get(position);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v == topLeft) {
            finish();
        }
    }
}
