/*
 * Shows a pull-to-refresh list of claimable coupon batches and marks each row by comparing it with
 * the signed-in user's own coupons. initDatas fetches both lists inside one queued task and caches
 * the user's coupons on disk under URL.GetMyCoupon and the friend id. It raises "sc_new_coupon"
 * when that cache changes. onChange reacts to that key by reloading the adapter's couponList from
 * disk and recounting usable coupons, and to "sc_new_download" by refetching. The inner adapter
 * binds each batch, derives its state through getUseCoupon, and routes taps to login, claiming, or
 * opening the related category or products, while loadMore appends further pages through the
 * Volley queue.
 */
package com.alrovia;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.school.utils.StorageUtil;
import com.alrovia.adapter.BaseJonsArrayAdapter_Rv;
import com.alrovia.adapter.LoadMoreJonsArrayAdapter_Rv;
import com.alrovia.listener.ChangeListener;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.ActivityCollector;
import com.alrovia.util.BaseKeyValue;
import com.alrovia.util.DefaultJsonUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RoundBackgroundColorSpan;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ChangeListener so that onChange receives the two keys bound in initAllViews.
 */
public class CouponCenterActivity
        extends BasePermissionActivity
        implements ChangeListener {
    /**
     * Bottom bar that opens the user's coupon web page; setCouponCount hides it for tourists and
     * fills its count view.
     */
    private View ll_bottom;
    /**
     * Progress dialog shared by claiming and the related-items lookup; it is replaced by the
     * instance that show returns, and each response, error and exception path dismisses it.
     */
    private MyProgressDialog pd;
    /**
     * Pull-to-refresh container that also serves as the Volley tag for load-more requests, so a
     * new page request cancels the previous one.
     */
    private PullToRefreshView pull_to_refresh_list;
    /**
     * Null until initAllViews runs; onChange checks for that before touching it.
     */
    private CouponCenterAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        pd = new MyProgressDialog(mContext);
        setTopLayout(true, "领券中心", null, true);
    }

    @Override
    protected void initAllViews() {
        // Pulling down reruns initDatas, which reloads page one and hands it to the adapter
        // through setList.
        pull_to_refresh_list = findViewById(R.id.pull_to_refresh_list);
        pull_to_refresh_list.setBackgroundResource(R.color.background2);
        pull_to_refresh_list.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initDatas();
            }
        });
        RecyclerView rv_list = findViewById(R.id.rv_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(mLayoutManager);
        // Starts empty; initDatas supplies page one and loadMore appends later pages.
        adapter = new CouponCenterAdapter(new JSONArray(), rv_list);
        rv_list.setAdapter(adapter);
        // Subscribes to the two keys that onChange handles; initDatas and requestGetCoupon raise
        // sc_new_coupon themselves whenever the cached coupon list changes.
        bindContentObserver(this,
                "sc_new_coupon",
                "sc_new_download");

        ll_bottom = this.findViewById(R.id.ll_bottom);
        ll_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web page listing the user's own coupons, built on
                // URL.BaseInterface_WX.
                ToolsUtil.openWeb(mContext,
                        URL.BaseInterface_WX + "/my/mycoupon.html",
                        "我的优惠券");
            }
        });
    }

    /**
     * Reloads everything from page one: first the user's coupons, then the batch list, and finally
     * the count and the spinner.
     */
    @Override
    protected void initDatas() {
        // Turns the spinner on only when it is not already running, so a pull-triggered call does
        // not restart it.
        if (!pull_to_refresh_list.isRefreshing())
            pull_to_refresh_list.setRefreshing(true, true);
        // Both network calls run inside one queued task, and every UI change is posted back with
        // runOnUiThread.
        TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                try {
                    final String friendId = SharedUtil.getFriendId(mContext);
                    // A missing friend id counts as a tourist, as does the stored tourist flag;
                    // setCouponCount, onChange and loadMore repeat the same test.
                    boolean isTourist = friendId == null ||
                            SharedUtil.getTourist(mContext);
                    // For a signed-in user, loads all of their coupons as one page (pageSize 9999,
                    // status -1) before the batch list, so getUseCoupon can match rows when they
                    // bind.
                    if (!isTourist) {//登录
                        //我的优惠券
                        String myCouponUrl = URL.GetMyCoupon
                                + "&pageIndex=1&pageSize=9999&status=-1"
                                + "&UserID=" + friendId;
                        //初始化参数
                        List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
                        //发送请求
                        String result = HttpUtil.requestByPost(mContext, myCouponUrl, nameParams);
                        // When no list array is found, both the disk cache and couponList keep
                        // their previous values.
                        JSONArray couponList = JsonUtil.getJsonArray(result, "list");
                        if (couponList != null) {
                            // Writes the disk cache and broadcasts sc_new_coupon only when the
                            // response differs from the cached copy; the adapter's couponList is
                            // replaced either way.
                            if (!DefaultJsonUtil.compareJson(result
                                    , StorageUtil.getDiskJson(mContext,
                                            URL.GetMyCoupon, friendId))) {
                                StorageUtil.setDiskJson(mContext, URL.GetMyCoupon
                                        , result, friendId);
                                ToolsUtil.notifyChange(mContext, "sc_new_coupon");
                            }
                            adapter.couponList = couponList;
                        }
                    }

                    //优惠券中心
                    String limitUrl = URL.ListCoupon_User
                            + "&pageIndex=1&pageSize=10";
                    // Only the first page of 10 is fetched here, and later pages come from
                    // loadMore; tourists send no userId.
                    if (!isTourist) {
                        limitUrl += "&userId=" + friendId;
                    }
                    //初始化参数
                    List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
                    //发送请求
                    String result = HttpUtil.requestByPost(mContext, limitUrl, nameParams);
                    final JSONArray list = JsonUtil.getJsonArray(result, "list");
                    if (list != null) {
                        JSONObject page = JsonUtil.getJsonObject(result, "page");
                        // A missing page object or PageCount yields 0.
                        int pageCount = JsonUtil.getObjValue(page, "PageCount", 0);
                        // A PageCount of 0 or 1 marks this first page as the last, e.g. 1 stops
                        // load-more while 3 keeps it; a negative count does not stop paging.
                        final boolean isEndPage = pageCount >= 0
                                && pageCount <= 1;
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setList replaces the rows and receives whether paging should
                                // stop.
                                adapter.setList(list, isEndPage);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not a request threw, so the spinner always stops and the
                    // count is redrawn from the disk cache.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setCouponCount();
                            if (pull_to_refresh_list.isRefreshing())
                                pull_to_refresh_list.setRefreshing(false);
                        }
                    });
                }
            }

            // Task-count changes need no handling here.
            @Override
            public void onTaskNumChanged(int taskNum) {

            }
        });
    }

    /**
     * Counts from the disk cache rather than the adapter, so the number always matches the list
     * last saved for this friend id.
     */
    private void setCouponCount() {
        try {
            String friendId = SharedUtil.getFriendId(mContext);
            boolean isTourist = friendId == null ||
                    SharedUtil.getTourist(mContext);
            // Tourists have no coupons of their own, so the bottom bar is hidden for them.
            ll_bottom.setVisibility(isTourist ? View.GONE : View.VISIBLE);
            TextView tv_coupon_count = this.findViewById(R.id.tv_coupon_count);
            String couponListStr = StorageUtil.getDiskJson(mContext, URL.GetMyCoupon, friendId);
            JSONArray jsonArray = JsonUtil.getJsonArray(couponListStr, "list");
            int unUsedCount = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject es = JsonUtil.getJsonObject(jsonArray, i);
                // Uses the same threshold as getUseCoupon, e.g. cached states 1, 2 and 3 give a
                // count of 1.
                int state = ParserJson.getMyCouponState(es);
                //只统计可用的
                if (state <= 1) {
                    unUsedCount++;
                }
            }
            tv_coupon_count.setText(String.valueOf(unUsedCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChange(String action) {
        try {
            // sc_new_coupon reloads couponList from disk and refreshes the count; sc_new_download
            // reruns initDatas. UI work is posted with runOnUiThread in both cases.
            switch (action) {
                case "sc_new_coupon":
                    if (adapter == null) return;
                    try {
                        String friendId = SharedUtil.getFriendId(mContext);
                        boolean isTourist = friendId == null
                                || SharedUtil.getTourist(mContext);
                        if (isTourist) {
                            adapter.couponList = null;
                        }
                        String diskJson = StorageUtil.getDiskJson(mContext,
                                URL.GetMyCoupon, friendId);
                        // Rows that are already bound keep their old state until they are rebound,
                        // because nothing here notifies the adapter.
                        JSONArray couponList = JsonUtil.getJsonArray(diskJson, "list");
                        adapter.couponList = couponList;
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setCouponCount();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "sc_new_download":
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initDatas();
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds coupon batches from the list endpoint. couponList holds the user's claimed coupons;
     * initDatas, onChange and requestGetCoupon write it, and getUseCoupon reads it when a row
     * binds.
     */
    private class CouponCenterAdapter extends LoadMoreJonsArrayAdapter_Rv {
        public JSONArray couponList;//我领取的优惠券列表

        public CouponCenterAdapter(JSONArray list
                , RecyclerView recyclerView) {
            super(mContext, recyclerView, list);
        }

        @Override
        protected int createView_P(int viewType) {
            return R.layout.item_coupon_info5;
        }

        @Override
        protected void initView_P(BaseJonsArrayAdapter_Rv.MyViewHolder holder, View root, int position) {
            // Views are registered under string keys that bindView_P and clickView_P use to fetch
            // them, so renaming a key means changing it in all three places.
            holder.setView("v_coupon_bg", root.findViewById(R.id.v_coupon_bg));
            holder.setView("tv_coupon_1", root.findViewById(R.id.tv_coupon_1));
            holder.setView("tv_coupon_2", root.findViewById(R.id.tv_coupon_2));
            holder.setView("tv_coupon_3", root.findViewById(R.id.tv_coupon_3));
            holder.setView("tv_coupon_4", root.findViewById(R.id.tv_coupon_4));
            holder.setView("tv_coupon_5", root.findViewById(R.id.tv_coupon_5));
            holder.setView("tv_get", root.findViewById(R.id.tv_get));
        }

        @Override
        protected void bindView_P(BaseJonsArrayAdapter_Rv.MyViewHolder holder, JSONObject bean, int position) {
            TextView tv_coupon_1 = (TextView) holder.getView("tv_coupon_1");
            TextView tv_coupon_2 = (TextView) holder.getView("tv_coupon_2");
            TextView tv_coupon_3 = (TextView) holder.getView("tv_coupon_3");
            TextView tv_coupon_4 = (TextView) holder.getView("tv_coupon_4");
            TextView tv_coupon_5 = (TextView) holder.getView("tv_coupon_5");
            TextView tv_get = (TextView) holder.getView("tv_get");
            View v_coupon_bg = holder.getView("v_coupon_bg");

            try {
                //优惠券面值文字
                String tv1 = "";
                //优惠券类型文字
                String tv3 = "";
                //优惠券类型
                String _CouponTypeCode = JsonUtil.getObjValue(bean, "_CouponTypeCode", "");
                // An unknown type code leaves tv1 and tv3 empty and leaves the value view as it
                // was.
                switch (_CouponTypeCode) {
                    case "ManJian": {
                        //满减情况
                        double tv0 = JsonUtil.getObjValue(bean, "_Man", 0.0);
                        double tv2 = JsonUtil.getObjValue(bean, "_Jian", 0.0);
                        tv1 = ToolsUtil.formatString("¥ %s", tv2);
                        // The large span starts at index 2, which skips the two leading characters
                        // "¥ " so that only the amount is enlarged.
                        TextSpanUtil.setText(mContext, tv_coupon_1
                                , tv1, 2, tv1.length()
                                , AbsoluteSizeSpan.class, 36);
                        tv3 = ToolsUtil.formatString("满减券[满%s元可用]", tv0);
                        tv_coupon_2.setBackgroundResource(R.drawable.bg_corner_ffe9cd);
                    }
                    break;
                    case "ZheKou": {
                        //折扣情况
                        double tv2 = JsonUtil.getObjValue(bean, "_ZheKou", 0.0);
                        // Multiplies _ZheKou by 10 for display, e.g. 0.85 shows as 8.5; the span
                        // stops two characters short of the end, leaving " 折" at normal size.
                        tv1 = ToolsUtil.formatString("%s 折", tv2 * 10);
                        TextSpanUtil.setText(mContext, tv_coupon_1
                                , tv1, 0, tv1.length() - 2
                                , AbsoluteSizeSpan.class, 36);
                        tv3 = "折扣券";
                        tv_coupon_2.setBackgroundResource(R.drawable.bg_corner_ddf2d5);
                    }
                    break;
                    case "XianJin": {
                        //现金
                        double _MianZhi = JsonUtil.getObjValue(bean, "_MianZhi", 0.0);
                        tv1 = ToolsUtil.formatString("¥ %s", _MianZhi);
                        TextSpanUtil.setText(mContext, tv_coupon_1
                                , tv1, 2, tv1.length()
                                , AbsoluteSizeSpan.class, 36);
                        tv3 = "现金券";
                        tv_coupon_2.setBackgroundResource(R.drawable.bg_corner_d0eaff);
                    }
                    break;
                }
                //设置样式
                Map<Object, int[]> spans = new HashMap<>();
                // The first three characters become bold at size 14, which covers the
                // three-character type names such as 现金券 and the start of the 满减 text.
                spans.put(TextSpanUtil.initSpan(mContext, StyleSpan.class, Typeface.BOLD), new int[]{0, 3});
                spans.put(TextSpanUtil.initSpan(mContext, AbsoluteSizeSpan.class
                        , 14), new int[]{0, 3});
                TextSpanUtil.setTextSpans(tv_coupon_2, tv3, spans, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //优惠券关联
                String guanLian = JsonUtil.getObjValue(bean, "_GuanLian", "all");
                String gl = "全部电子书题库";
                switch (guanLian) {
                    case "category":
                        gl = "指定分类";
                        break;
                    case "product":
                        gl = "指定产品";
                        break;
                }
                String tv5 = "可用于：" + gl + "  查看";
                Map<Object, int[]> spans = new HashMap<>();
                // Spans are located with indexOf so they follow the chosen label: gray on the
                // label, red on 查看.
                int index = tv5.indexOf(gl);
                spans.put(TextSpanUtil.initSpan(mContext, ForegroundColorSpan.class
                        , 0xff666666), new int[]{index, index + gl.length()});
                int index1 = tv5.indexOf("查看");
                spans.put(TextSpanUtil.initSpan(mContext, ForegroundColorSpan.class
                        , 0xffe53737), new int[]{index1, index1 + 2});
                TextSpanUtil.setTextSpans(tv_coupon_3, tv5, spans, false);
                // The raw _GuanLian value becomes the tag that clickView_P reads to choose where
                // to navigate.
                tv_coupon_3.setTag(guanLian);
                setOnClickListener(tv_coupon_3, holder);

            } catch (Exception e) {
                e.printStackTrace();
            }

            //优惠券状态
            JSONObject useCouponInfo = getUseCoupon(bean);
            //优惠券状态  -1:游客 1:可使用 2:已过期 3:已使用 其他:可领取
            int couponState = JsonUtil.getObjValue(useCouponInfo, "couponState", 0);
            //领取数
            int count = JsonUtil.getObjValue(useCouponInfo, "count", 0);
            try {
                switch (couponState) {
                    case 1://可使用
                        v_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_6);
                        tv_get.setText("立\n即\n使\n用");//白字
                        tv_get.setTextColor(0xffffffff);
                        break;
                    case 2: //已过期
                        v_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_disabled);
                        tv_get.setText("已\n过\n期");//灰字
                        tv_get.setTextColor(0xff666666);
                        break;
                    case 3: //已使用
                        v_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_disabled);
                        tv_get.setText("已\n使\n用");//灰字
                        tv_get.setTextColor(0xff666666);
                        break;
                    default:
                        v_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_5);
                        tv_get.setText("立\n即\n领\n取");//白字
                        tv_get.setTextColor(0xffffffff);
                        break;
                }
                // The state is stored as an Integer tag that clickView_P casts back to pick the
                // action.
                tv_get.setTag(couponState);
                setOnClickListener(tv_get, holder);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //时间限制
                String timeLimit = "";
                //使用方式
                int _UseType = JsonUtil.getObjValue(bean, "_UseType", 0);
                //使用方式：1:领取后有效 其他:限定时间
                if (_UseType == 1) {
                    //领取后有效时长
                    int _ExpireHours = JsonUtil.getObjValue(bean, "_ExpireHours", 0);
                    // Before a claim, the validity is measured from now, e.g. _ExpireHours 24 adds
                    // 24*3600*1000 = 86,400,000 ms to the current time; the 1000L factor makes the
                    // final product a long.
                    timeLimit = "有效期：领取后"
                            + String.format("%s以内有效"
                            , TimeUtil.getStringTimeValidity2(
                                    System.currentTimeMillis()
                                            + _ExpireHours * 3600 * 1000L));//单位小时
                    // For a usable or expired claim, the range is recomputed from the claim time,
                    // and both ends must parse to positive times or the earlier text stays.
                    if (couponState == 1 || couponState == 2) {
                        //优惠券领取时间
                        String _LingQuTime = JsonUtil.getObjValue(useCouponInfo, "_LingQuTime", "");
                        long time1 = TimeUtil.stringToDate2(_LingQuTime, "[^0-9]");
                        long time2 = time1 + _ExpireHours * 3600 * 1000L;
                        if (time1 > 0 && time2 > 0) {
                            timeLimit = "有效期："
                                    + TimeUtil.dateToString(time1, "yyyy.MM.dd")
                                    + " - "
                                    + TimeUtil.dateToString(time2, "yyyy.MM.dd");
                        }
                    }
                } else {
                    //_UseStart_UseEnd
                    String _UseStart = JsonUtil.getObjValue(bean, "_UseStart", "");
                    String _UseEnd = JsonUtil.getObjValue(bean, "_UseEnd", "");
                    // A fixed window uses _UseStart and _UseEnd; if either one fails to parse to a
                    // positive time, only the label is shown.
                    long time1 = TimeUtil.stringToDate2(_UseStart, "[^0-9]");
                    long time2 = TimeUtil.stringToDate2(_UseEnd, "[^0-9]");
                    if (time1 > 0 && time2 > 0) {
                        timeLimit = "有效期："
                                + TimeUtil.dateToString(time1, "yyyy.MM.dd")
                                + " - "
                                + TimeUtil.dateToString(time2, "yyyy.MM.dd");
                    } else {
                        timeLimit = "有效期：";
                    }
                }
                // Starts the gray span after the four-character label 有效期：, so only the dates are
                // colored.
                TextSpanUtil.setText(mContext, tv_coupon_4, timeLimit, 4, timeLimit.length(),
                        ForegroundColorSpan.class, 0xff666666);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //优惠券领取数量限制
                int _OneManCount = JsonUtil.getObjValue(bean, "_OneManCount", 1);
                String numLimit = ToolsUtil.formatString("每人限领%s张", _OneManCount);
                int _lingQuMy = JsonUtil.getObjValue(bean, "_lingquMy", 0);
                // Takes the larger of the server's _lingquMy, which requestGetCoupon bumps locally
                // after a claim, and the matched count from getUseCoupon.
                int myCount = Math.max(_lingQuMy, count);
                if (myCount > 0) {
                    numLimit += ToolsUtil.formatString(" (已领取%s张)", myCount);
                    // With a limit of 3 and 1 claimed, the claimed note and 继续领取 are both
                    // appended. With 3 claimed, only the note is appended, and with none claimed,
                    // only the limit text shows.
                    if (_OneManCount > myCount) {
                        numLimit += "    继续领取";
                    }
                }

                int index1 = numLimit.indexOf("继续领取");
                // Without the 继续领取 suffix the text is plain; otherwise the suffix gets a rounded
                // red background span.
                if (index1 < 0) {
                    tv_coupon_5.setText(numLimit);
                } else {
                    TextSpanUtil.setText(mContext, tv_coupon_5, numLimit, index1, index1 + 4,
                            RoundBackgroundColorSpan.class, 0xffe53737, 0xffe53737, 2, 1);
                }
                setOnClickListener(tv_coupon_5, holder);
            } catch (Exception e) {
                e.printStackTrace();
            }

            setOnClickListener(tv_get, holder);
        }

        /**
         * Returns couponState -1 for tourists. It returns 1 with the matched couponInfo as soon as
         * any claimed copy is usable, otherwise the highest of 2 and 3 among the matches, or 0
         * when nothing matches; count tallies the non-usable matches. For example, an expired copy
         * followed by a used one gives state 3 and count 2, and keeps the expired copy's
         * _LingQuTime.
         */
        private JSONObject getUseCoupon(JSONObject fbLimit) {

            JSONObject jsonObject = JsonUtil.initJSONObject(
                    new BaseKeyValue("couponState", 0));
            try {
                // Only the stored tourist flag is checked here, unlike the friend-id test used
                // elsewhere.
                if (SharedUtil.getTourist(mContext)) {
                    jsonObject.put("couponState", -1);
                    return jsonObject;
                }
                if (couponList == null) return jsonObject;
                //优惠券领取批次
                for (int i = 0; i < couponList.length(); i++) {
                    //我领取的优惠券
                    JSONObject fbCoupon = JsonUtil.getJsonObject(couponList, i);
                    //优惠券领取批次
                    JSONObject couponBatchInfo = JsonUtil.getObjValue(fbCoupon
                            , "couponBatchInfo", new JSONObject());
                    //判断是否领取
                    boolean isLingQu = JsonUtil.compare(fbLimit
                            , couponBatchInfo, "_Code") == 0;
                    if (!isLingQu) continue;
                    JSONObject couponInfo = JsonUtil.getObjValue(fbCoupon, "couponInfo", new JSONObject());
                    //优惠券状态
                    int couponState = ParserJson.getMyCouponState(fbCoupon);
                    // A state of 1 or lower ends the search at once, so the count stays 0 in that
                    // case.
                    if (couponState <= 1) {//可使用
                        couponInfo.put("couponState", 1);
                        return couponInfo;
                    }
                    //保留较大的状态
                    int couponState1 = JsonUtil.getObjValue(jsonObject, "couponState", 0);
                    if (couponState1 < 2
                            && couponState == 2) {
                        jsonObject.put("couponState", 2);
                        jsonObject.put("_LingQuTime", JsonUtil.getObjValue(couponInfo, "_LingQuTime", ""));
                    }
                    if (couponState1 < 3
                            && couponState == 3) {
                        jsonObject.put("couponState", 3);
                    }
                    //记录已领取数量
                    int count = JsonUtil.getObjValue(jsonObject, "count", 0);
                    jsonObject.put("count", count + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Caches related data by batch code: a JSONObject for a category or a JSONArray for
         * products. requestGuanLian_ByCode fills it, later taps read it, and it lasts as long as
         * the adapter.
         */
        private HashMap<String, Object> limits = new HashMap<>();

        @Override
        protected void clickView_P(View v, BaseJonsArrayAdapter_Rv.MyViewHolder holder
                , JSONObject bean, final int position) {
            switch (v.getId()) {
                case R.id.tv_get:
                    try {
                        int status = (int) v.getTag();
                        // -1 prompts a login with request code 116. 0 simulates a tap on
                        // tv_coupon_5 to claim, and 1 simulates a tap on tv_coupon_3 to open the
                        // related items; expired (2) and used (3) do nothing.
                        switch (status) {
                            case -1://未登录
                                ToolsUtil.isTouristLogin(mContext
                                        , "登录领取优惠券", 116);
                                break;
                            case 0://点击领取
                                holder.getView("tv_coupon_5").performClick();
                                break;
                            case 1://点击使用
                                holder.getView("tv_coupon_3").performClick();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_coupon_5://领取
                    try {
                        // Shows the dialog only if it is not already visible; requestGetCoupon
                        // dismisses it on every outcome.
                        if (pd != null && !pd.isShowing()) {
                            pd = pd.show(mContext,
                                    "正在领取,请稍后...", true, null);
                        }
                        final String code = JsonUtil.getObjValue(bean, "_Code", "");
                        requestGetCoupon(bean, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_coupon_3://点击事件
                    try {
                        String link = (String) v.getTag();
                        // The all case and an empty tag go straight to the book class list with no
                        // request.
                        if ("all".equals(link) || TextUtils.isEmpty(link)) {
                            Intent intent = new Intent(mContext, BookClassActivity.class);
                            mContext.startActivity(intent);
                            return;
                        }
                        final String code = JsonUtil.getObjValue(bean, "_Code", "");
                        // On a cache miss, the data is fetched and the method returns, because the
                        // response opens the screen itself.
                        Object datas = limits.get(code);
                        if (datas == null) {
                            if (pd != null && !pd.isShowing()) {
                                pd = pd.show(mContext,
                                        "正在加载,请稍后...", true, null);
                            }
                            requestGuanLian_ByCode(code);
                            return;
                        }
                        // The cached type must match the tag: a category needs a JSONObject and
                        // products a JSONArray, otherwise nothing opens.
                        if ("category".equals(link)
                                && datas instanceof JSONObject) {
                            openGuanLian_Category((JSONObject) datas);
                        }
                        if ("product".equals(link)
                                && datas instanceof JSONArray) {
                            openGuanLian_Products((JSONArray) datas);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        @Override
        protected void loadMoreData(int pageIndex) {
            // Delegates to the activity's loadMore, which appends pages through addList.
            loadMore(pageIndex);
        }

        //根据优惠券批次号获取关联的分类或产品
        private void requestGuanLian_ByCode(final String code) {
            //删除旧请求
            SCApplication.mQueue.cancelAll(adapter);
            //参数
            Map<String, String> params = new HashMap<>();
            // The batch code is the only parameter; requests carry the adapter as their tag, so
            // the cancelAll above drops any related-items lookup still pending.
            params.put("code", code);
            PostResquest postResquest = new PostResquest(params,
                    Request.Method.POST,
                    URL.GetCouponGuanLian_ByCode,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (pd != null) pd.dismiss();
                                //获取关联分类
                                JSONObject jsonObject = JsonUtil.getJsonObject(response, "category");
                                // If a response carries both a category and books, both screens
                                // open and the cache ends up holding the books array.
                                if (jsonObject != null) {
                                    limits.put(code, jsonObject);
                                    openGuanLian_Category(jsonObject);
                                }
                                //获取关联产品
                                JSONArray jsonArray = JsonUtil.getJsonArray(response, "books");
                                if (jsonArray != null) {
                                    limits.put(code, jsonArray);
                                    openGuanLian_Products(jsonArray);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Nothing is cached on error, so the next tap retries the request.
                            if (pd != null) pd.dismiss();
                            PostResquest.showError(mContext);
                        }
                    });
            postResquest.setTag(adapter);
            SCApplication.mQueue.add(postResquest);
        }

        private void openGuanLian_Products(JSONArray books) {
            Intent intent = new Intent(mContext, NewBookListActivity.class);
            // Passes the product array to the list screen as a JSON string under books.
            intent.putExtra("books", books.toString());
            intent.putExtra("name", "可用产品");
            mContext.startActivity(intent);
        }

        private void openGuanLian_Category(JSONObject _category) {
            // Resets the shared navigation name list to a single 详情 entry before opening the
            // category screen.
            ActivityCollector.nameList = new ArrayList<>();
            ActivityCollector.nameList.add("详情");
            //分类是否有子分类
            boolean _HaveChild = JsonUtil.getObjValue(_category, "_HaveChild", false);
            // Categories with children open MainTypeList1Activity, and leaf categories open
            // MainTypeList11Activity.
            Class<?> cls = _HaveChild ? MainTypeList1Activity.class : MainTypeList11Activity.class;
            Intent intent = new Intent(mContext, cls);
            //分类id
            String _Id = JsonUtil.getObjValue(_category, "_Id", "");
            //分类名称
            String _CategoryAlias = JsonUtil.getObjValue(_category, "_CategoryAlias", "");
            //跳转到分类列表
            intent.putExtra("id", _Id);
            intent.putExtra("name", _CategoryAlias);
            intent.putExtra("navigation_name", _CategoryAlias);
            intent.putExtra("type", "0");
            mContext.startActivity(intent);
        }

        private void requestGetCoupon(final JSONObject bean, final int position) {
            // Runs the claim on a new thread, since requestByPost returns the response directly.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String code = JsonUtil.getObjValue(bean, "_Code", "");
                        String friendId = SharedUtil.getFriendId(mContext);
                        //领取优惠券
                        String getCouponUrl = URL.Get_Coupon
                                + "batchCode=" + code
                                + "&UserId=" + friendId;
                        //初始化参数
                        List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
                        //发送请求
                        String result = HttpUtil.requestByPost(mContext, getCouponUrl, nameParams);
                        JSONObject jsonObject = JsonUtil.getJsonObject(result);
                        // A missing result defaults to -1 and takes the failure branch; only 1
                        // counts as success.
                        final int state = JsonUtil.getObjValue(jsonObject, "result", -1);
                        if (state == 1) {
                            //当前领取
                            int _lingQuMy = JsonUtil.getObjValue(bean, "_lingquMy", 0);
                            // Bumps _lingquMy in the bound bean so the rebind shows the new
                            // claimed count without waiting on the server list.
                            bean.put("_lingquMy", _lingQuMy + 1);
                            String myCouponUrl = URL.GetMyCoupon
                                    + "&pageIndex=1&pageSize=9999&status=-1"
                                    + "&UserID=" + friendId;
                            // Then refreshes the user's full coupon list the same way initDatas
                            // does, so getUseCoupon sees the new claim.
                            String result1 = HttpUtil.requestByPost(mContext, myCouponUrl,
                                    new ArrayList<NameValuePair>());
                            JSONArray couponList = JsonUtil.getJsonArray(result1, "list");
                            if (couponList != null) {
                                if (!DefaultJsonUtil.compareJson(result1
                                        , StorageUtil.getDiskJson(mContext,
                                                URL.GetMyCoupon, friendId))) {
                                    StorageUtil.setDiskJson(mContext, URL.GetMyCoupon
                                            , result1, friendId);
                                    ToolsUtil.notifyChange(mContext, "sc_new_coupon");
                                }
                                adapter.couponList = couponList;
                            }
                        } else {
                            String msg = JsonUtil.getObjValue(jsonObject, "msg", "");
                            // Shows the server's msg if it has one, otherwise a generic retry
                            // message.
                            DialogUtil.showToast(mContext, TextUtils.isEmpty(msg) ? "领取失败，请稍后重试" : msg);
                        }
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null) pd.dismiss();
                                // Only the tapped row is rebound, using the position captured when
                                // it was clicked.
                                if (state == 1)
                                    adapter.notifyItemChanged(position);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception dismisses the dialog and shows the generic error.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null) pd.dismiss();
                                PostResquest.showError(mContext);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Fetches page pageIndex of the batch list through Volley, sending userId only for signed-in
     * users.
     */
    private void loadMore(int pageIndex) {
        final String friendId = SharedUtil.getFriendId(mContext);
        boolean isTourist = friendId == null ||
                SharedUtil.getTourist(mContext);
        Map<String, String> params = new HashMap<>();
        if (!isTourist) {
            params.put("userId", friendId);
        }
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(10));
        // Cancels the earlier request tagged with pull_to_refresh_list, so only the latest page
        // request can append.
        SCApplication.mQueue.cancelAll(pull_to_refresh_list);
        // No error listener is passed, so nothing here reacts to a failed page.
        PostResquest postResquest = new PostResquest(params,
                Request.Method.POST,
                URL.ListCoupon_User,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONArray list = JsonUtil.getJsonArray(response, "list");
                            if (list != null) {
                                JSONObject page = JsonUtil.getJsonObject(response, "page");
                                int pageCount = JsonUtil.getObjValue(page, "PageCount", 0);
                                // Paging ends once PageCount is at most the adapter's pageIndex,
                                // e.g. PageCount 3 with pageIndex 3; a missing count of 0 also
                                // ends it.
                                boolean isEndPage = pageCount >= 0
                                        && pageCount <= adapter.pageIndex;
                                adapter.addList(list, isEndPage);
                            }
                        } catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                null);
        postResquest.setTag(pull_to_refresh_list);
        SCApplication.mQueue.add(postResquest);
    }

}
