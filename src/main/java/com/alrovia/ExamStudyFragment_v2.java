/*
 * Builds a home feed in one RecyclerView that mixes full-width section rows (carousel ads,
 * sub-ads, a last-reading card, a followed-class tab row, a "no results" row) with grid cells for
 * a coupon cover, paged product cards and a "more" cell. initdata fills the list from disk caches
 * with network fallbacks, and resetData refetches everything from the network after a
 * pull-to-refresh or a "sc_new_download" change. queryBooks replaces the product rows and
 * loadMoreBooks appends later pages. The tab row exists twice, once as the pinned bar ll_tab_top
 * and once as a list row, and the two are kept at the same horizontal offset through the Integer
 * tag on hs_classtools. ModeTypeAdapter.tempClass holds the selected class and drives both the tab
 * styling and the classArray request parameter.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.school.utils.StorageUtil;
import com.alrovia.adapter.BaseJonsArrayAdapter_Rv;
import com.alrovia.adapter.BaseJsonArrayAdapter_Lv;
import com.alrovia.adapter.BasePaperAdapter;
import com.alrovia.adapter.LoadMoreJonsArrayAdapter_Rv;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.listener.ChangeListener;
import com.alrovia.listener.ScrollBackListener;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.util.ActivityCollector;
import com.alrovia.util.AnimationTools;
import com.alrovia.util.BaseKeyValue;
import com.alrovia.util.BookUtil;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.AutoScrollViewPager;
import com.alrovia.view.C2RoundAngleImageView;
import com.alrovia.view.ObservableHorizontalScrollView;
import com.alrovia.view.PullToRefreshView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ChangeListener so onChange receives the "sc_new_download" action bound in onCreate;
 * that action resets the selected tab and reloads the whole feed.
 */
public class ExamStudyFragment_v2 extends BaseFragment_v2 implements ChangeListener {
    /**
     * Image settings used for covers, ad slots and carousel pages: RGB_565 bitmaps, in-sample
     * scaling, disk caching only and no memory cache, with EXIF orientation applied.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions options2;
    private DisplayImageOptions options3;
    /**
     * 异步加载图片
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Besides handling pull-to-refresh, this view is the Volley tag for every product page
     * request, so cancelAll(mRefreshViewReads) drops any page still in flight before a new one is
     * queued.
     */
    private PullToRefreshView mRefreshViewReads;
    /**
     * The pinned bar's horizontal scroll view. Its tag holds the last horizontal offset (an
     * Integer) of either tab row, and every restore of a tab row's position reads it from here.
     */
    private ObservableHorizontalScrollView hs_classtools;
    private ImageView iv_maintype;
    private ImageView iv_coupon;
    private EditText search_edt_search;
    private TextView theme_tv_class;
    private ScrollBackListener callBack;
    /**
     * Direction flag read by helpAction: true slides ll_animal_info to the right until it is
     * off-screen, false slides it back toward translation 0. The scroll listener only reposts
     * helpAction when this flag actually flips.
     */
    private boolean isHideHelp;
    private ImageView free_consulation;
    private View ll_animal_info;
    private View ll_main_login;
    private RecyclerView rv_mode_list;
    /**
     * The one adapter for rv_mode_list. The item decoration, scroll listener, tab handlers and
     * ScrollAction all look up the follow row through its findPosition.
     */
    private ModeTypeAdapter modeAdapter;
    private View ll_tab_top;
    private LinearLayout ll_tabclasslayout;
    /**
     * Text colours for tabs: colorSelect marks the selected class tab and colorSelectUn the
     * others; both are parsed once in onCreate.
     */
    private int colorSelect;
    private int colorSelectUn;
    /**
     * Ordering value sent as "randomOrder" with every product page. queryBooks draws a new one for
     * page 1, loadMoreBooks reuses it so later pages follow the same order, and the daily product
     * cache stores and restores it.
     */
    private int randomOrder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the three image option sets before any view exists, because the adapter and
        // carousel read them while binding rows.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
        // Same settings as options, plus the examplepackage drawable shown while loading, for an
        // empty URI and on failure; options3 does the same with book_default.
        options2 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.examplepackage)
                .showImageForEmptyUri(R.drawable.examplepackage).showImageOnFail(R.drawable.examplepackage)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer())
                .build();
        options3 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.book_default)
                .showImageForEmptyUri(R.drawable.book_default).showImageOnFail(R.drawable.book_default)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer())
                .build();
        colorSelect = Color.parseColor("#ff3e3e");
        colorSelectUn = Color.parseColor("#333333");
        // Runs before the views are built, so the follow prompt can open on top of the feed the
        // first time the fragment is created.
        setFollowRemind();
        // Registers this fragment for the "sc_new_download" action handled in onChange.
        bindContentObserver(this, "sc_new_download");
    }

    private void setFollowRemind() {
        try {
            // 判断是否已经自动弹出过关注框
            String isRemindFollow = SharedUtil.getLocalJson(mContext, "isRemindFollow");
            // The prompt is considered only while the "isRemindFollow" local value is empty. It
            // opens only when the user follows no class. Result code REQUEST_CODE_BOOK_CATEGORY_AUTO is handled in
            // onActivityResult.
            if (TextUtils.isEmpty(isRemindFollow)) {
                // The stored follow-class JSON is read and its "list" array taken; a null or
                // zero-length array means the user follows no class and the prompt opens.
                String followClass = SharedUtil.getFollowClass(mContext);
                JSONArray listClass = JsonUtil.getJsonArray(followClass, "list");
                if (listClass == null || listClass.length() == 0) {
                    Intent intent = new Intent(mContext, FollowClassActivity.class);
                    intent.putExtra("isAuto", true);
                    // Started through the host activity, so the result reaches onActivityResult
                    // under REQUEST_CODE_BOOK_CATEGORY_AUTO; isAuto tells FollowClassActivity that
                    // it was opened automatically.
                    mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_BOOK_CATEGORY_AUTO);
                    // Passing 0 and 0 makes the follow screen appear with no transition animation.
                    mContext.overridePendingTransition(0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onChange(String action) {
        try {
            // Only "sc_new_download" is handled; any other action does nothing.
            switch (action) {
                case "sc_new_download": {
                    // 下载更新是刷新关注班级tab
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resets the shared scroll offset to 0 so both tab rows return to
                            // their start, hides the pinned bar and jumps the list to the top.
                            // This runs on the UI thread while resetData starts its own worker
                            // thread.
                            hs_classtools.setTag(0);
                            // Clearing the selected class puts the feed back on the first,
                            // recommended tab before the reload requeries products.
                            modeAdapter.tempClass = null;
                            if (ll_tab_top.getVisibility() == View.VISIBLE) {
                                ll_tab_top.setVisibility(View.GONE);
                            }
                            rv_mode_list.scrollToPosition(0);
                        }
                    });
                    // 刷新数据
                    resetData(true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The listener set here receives showTop and hideTop as the list scrolls, and hideTop whenever
     * the list data is reset.
     */
    public void setScrollBack(ScrollBackListener callBack) {
        this.callBack = callBack;
    }

    public boolean getScrollBack() {
        // Returns true once the list has scrolled more than one screen height. For example, on a
        // 1920 px tall screen an offset of 2000 px gives true and 1500 px gives false; any
        // exception leaves false.
        boolean isBack = false;
        try {
            int scrollPixel = ToolsUtil.getScreenPixels(mContext)[1];// 屏幕的高度，和手机高度有关
            int computeVerticalScrollOffset = rv_mode_list.computeVerticalScrollOffset();
            if (computeVerticalScrollOffset > scrollPixel) {
                isBack = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBack;
    }

    public void scrollToTop() {
        // Jumps straight to position 0 without animation, hides the pinned tab bar (the follow row
        // is back on screen) and tells the callback to hide its top button.
        try {
            rv_mode_list.scrollToPosition(0);
            if (ll_tab_top.getVisibility() == View.VISIBLE) {
                ll_tab_top.setVisibility(View.GONE);
            }
            if (callBack != null) {
                callBack.hideTop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    int setViewLayout() {
        // Layout that the base class inflates into the view field, which initViews then searches.
        return R.layout.fragment_layout_maintype;
    }

    void initViews() {
        final View ll_maintop = view.findViewById(R.id.theme_ll_maintop);
        ToolsUtil.setStatusBarHeight(mContext, ll_maintop, true);

        ToolsUtil.setStatusBarHeight(mContext, view.findViewById(R.id.iv_bg_top), false);

        // The scan button: it asks for the camera permission group, checks that the scan plugin is
        // installed and then launches the plugin's activity by class name.
        iv_maintype = (ImageView) view.findViewById(R.id.theme_iv_booktype);
        iv_maintype.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 访问权限
                GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        // 判断扫描插件是否安装
                        int installTag = SharedUtil.getinstallTag(mContext, "com.alrovia.sweep");
                        // Any install tag other than 1 is treated as "not installed": the download
                        // dialog opens and the launch stops there.
                        if (installTag != 1) {

                            new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "示例扫码插件", "com.alrovia.sweep",
                                    new ZenlaViaDownloadDialog.InstallCompleteListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // When the dialog's install-complete view is tapped,
                                            // performClick runs this whole handler again,
                                            // including the permission request, so the launch is
                                            // retried with the same checks.
                                            if (v == ZenlaViaDownloadDialog.tv_install_complete) {
                                                iv_maintype.performClick();
                                            }
                                        }
                                    }).show();
                            return;
                        }
                        Intent intent = new Intent();
                        // The target is given by class name, so the plugin activity is resolved at
                        // run time inside this application's context.
                        intent.setClassName(mContext.getApplicationContext(), "com.alrovia.sweep.SweepActivity");
                        intent.putExtra("LEFT_TITLE", "首页");
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onPermissionReject(ArrayList<String> fullGroup, ArrayList<String> singlePermisson) {
                        // A non-empty fullGroup leads to a dialog whose right button opens the app
                        // settings page; otherwise only a toast asks for the permission.
                        if (fullGroup.size() > 0) {
                            DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name
                                            + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消",
                                    new ClickCallback() {
                                        @Override
                                        public void rightClick() {
                                            GPermisson.startSettingsActivity(mContext);
                                        }

                                        @Override
                                        public void leftClick() {
                                        }
                                    });
                        } else {
                            DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
                        }
                    }
                }).request();
            }
        });

        iv_coupon = (ImageView) view.findViewById(R.id.theme_iv_coupon);
        iv_coupon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the coupon centre screen; the same call is used when the coupon cover cell
                // in the list is clicked.
                OpenActivityUtils.openActivity(mContext, CouponCenterActivity.class, -1);
            }
        });

        // 搜索
        search_edt_search = (EditText) view.findViewById(R.id.search_edt_search);
        search_edt_search.setHint("输入书名、作者、考试");
        // The search box acts as a button: a click opens SearchNewActivity with "首页" as the
        // back-label extra instead of accepting input here.
        search_edt_search.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchNewActivity.class);
                intent.putExtra("LEFT_TITLE", "首页");
                mContext.startActivity(intent);
            }
        });

        theme_tv_class = (TextView) view.findViewById(R.id.theme_tv_class);
        theme_tv_class.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(mContext, BookClassActivity.class);
                intent.putExtra("LEFT_TITLE", "首页");
                mContext.startActivity(intent);
            }
        });

        ll_main_login = view.findViewById(R.id.ll_main_login);
        // The login bar opens one-key registration; onResume decides whether the bar is visible.
        ll_main_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, OneKeyRegisterActivity.class));
            }
        });

        ll_animal_info = view.findViewById(R.id.ll_animal_info);
        free_consulation = (ImageView) view.findViewById(R.id.free_consulation);
        // The frame animation is started 200 ms after setup. If the drawable is not an
        // AnimationDrawable the cast throws and the catch skips the animation.
        free_consulation.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AnimationDrawable frameAnimation = (AnimationDrawable) free_consulation.getDrawable();
                    frameAnimation.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
        free_consulation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The floating help image opens the customer-service screen through
                // OpenActivityUtils.openKefu.
                OpenActivityUtils.openKefu(mContext);
            }
        });

        rv_mode_list = (RecyclerView) view.findViewById(R.id.rv_mode_list);
        // Column count is the screen width divided by 250 dp, rounded up. Example at density 3:
        // 250 dp is 750 px, so a 1080 px screen gives ceil(1.44) = 2 columns.
        final int spanCount = (int) Math.ceil((float) screenWidth / DensityUtil.dip2px(mContext, 250f));
        final int divider = DensityUtil.dip2px(mContext, 10);
        // Image width per cell. Continuing the example, divider = 30 px, so imgWidth = (1080 − 60)
        // / 2 − 30 = 480 px, which matches a 540 px column minus its 45 px + 15 px horizontal
        // offsets from the decoration below.
        int imgWidth = (screenWidth - 2 * divider) / spanCount - divider;

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items between spans to close
        // gaps left by cells of unequal height.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_mode_list.setLayoutManager(staggeredGridLayoutManager);
        // Spacing applies only to types 0 and above (product cards, the coupon cover 98 and the
        // "more" cell 99); negative types are full-width section rows and get no offsets. Outer
        // columns get 1.5 dividers on the screen side and half a divider inside, middle columns
        // half a divider on each side, e.g. 45/15 px with a 30 px divider.
        rv_mode_list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                // Reads modeAdapter at layout time, so the adapter must be set before any item is
                // measured; it is set just below, before the list is first laid out.
                int itemType = modeAdapter.getItemViewType(itemPosition);
                if (itemType >= 0) { // 产品间距
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                    int spanIndex = params.getSpanIndex();
                    outRect.top = divider;
                    if (spanIndex == 0) {
                        outRect.left = (int) (divider * 1.5f);
                        outRect.right = divider / 2;
                    } else if (spanIndex == spanCount - 1) {
                        outRect.left = divider / 2;
                        outRect.right = (int) (divider * 1.5f);
                    } else {
                        outRect.left = divider / 2;
                        outRect.right = divider / 2;
                    }
                }
            }
        });
        // Starts with an empty array; initdata fills it on a worker thread and initdata only runs
        // when the adapter has no items.
        modeAdapter = new ModeTypeAdapter(rv_mode_list, new JSONArray(), imgWidth);
        rv_mode_list.setAdapter(modeAdapter);

        rv_mode_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused only while a fling is settling and resumed on drag or
                // idle. The help view slides out on drag or settle and back when the list stops.
                // removeCallbacks before each post keeps a single helpAction loop running.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: // 停止滚动
                        mImageLoader.resume();
                        if (isHideHelp) {
                            isHideHelp = false;
                            ll_animal_info.removeCallbacks(helpAction);
                            ll_animal_info.post(helpAction);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: // 拖动滚动
                        mImageLoader.resume();
                        if (!isHideHelp) {
                            isHideHelp = true;
                            ll_animal_info.removeCallbacks(helpAction);
                            ll_animal_info.post(helpAction);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: // 释放滚动
                        mImageLoader.pause();
                        if (!isHideHelp) {
                            isHideHelp = true;
                            ll_animal_info.removeCallbacks(helpAction);
                            ll_animal_info.post(helpAction);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // 展示回到首页按钮
                    if (callBack != null) {
                        // The top button is shown when scrolling down past one screen height and
                        // hidden when scrolling up below it; between the two tests nothing
                        // changes, so small scrolls around the threshold do not flicker.
                        if (dy > 0 && rv_mode_list.computeVerticalScrollOffset() > ToolsUtil.getScreenPixels(mContext)[1]) {
                            callBack.showTop();
                        }
                        if (dy < 0 && rv_mode_list.computeVerticalScrollOffset() < ToolsUtil.getScreenPixels(mContext)[1]) {
                            callBack.hideTop();
                        }
                    }
                    // When scrolling down with the bar hidden, the bar is shown once the follow
                    // row has no bound view or its top has moved above the list's top edge, so the
                    // tabs stay reachable after the row scrolls away.
                    if (dy > 0 && ll_tab_top.getVisibility() == View.GONE) {
                        // 找到关注班级的条目
                        int followPosition = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutFollow);
                        if (followPosition >= 0) {
                            // 关注班级条目是否完全展示
                            RecyclerView.ViewHolder holder = rv_mode_list.findViewHolderForAdapterPosition(followPosition);
                            if (holder == null || holder.itemView.getTop() < 0) {
                                Logger.e("", "显示悬浮栏");
                                ll_tab_top.setVisibility(View.VISIBLE);
                                // Posted so the bar has been laid out before the shared offset
                                // from hs_classtools' tag is applied; a negative or missing tag
                                // leaves the bar where it is.
                                ll_tab_top.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Object tag = hs_classtools.getTag();
                                        if (tag != null) {
                                            Integer lastScrollX = (Integer) tag;
                                            if (lastScrollX >= 0) {
                                                hs_classtools.scrollTo(lastScrollX, 0);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } else if (dy < 0 && ll_tab_top.getVisibility() == View.VISIBLE) {
                        // 找到关注班级的条目
                        int followPosition = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutFollow);
                        // When scrolling up with the bar showing, the bar is hidden as soon as the
                        // follow row is bound and its top is at or below the list's top edge.
                        if (followPosition >= 0) {
                            final RecyclerView.ViewHolder holder = rv_mode_list.findViewHolderForAdapterPosition(followPosition);
                            // 关注班级条目是否完全展示
                            if (holder != null && holder.itemView.getTop() >= 0) {
                                Logger.e("", "隐藏悬浮栏");
                                ll_tab_top.setVisibility(View.GONE);
                                // After hiding the bar, the follow row's own scroll view is moved
                                // to the shared offset so the tab the user was looking at stays in
                                // view.
                                holder.itemView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ObservableHorizontalScrollView view = (ObservableHorizontalScrollView) holder.itemView.findViewById(R.id.hs_classtools);
                                        Object tag = hs_classtools.getTag();
                                        if (tag != null) {
                                            Integer lastScrollX = (Integer) tag;
                                            if (lastScrollX >= 0) {
                                                view.scrollTo(lastScrollX, 0);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mRefreshViewReads = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mRefreshViewReads.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            public void onRefresh() {
                // false means the reload does not re-run the follow prompt.
                resetData(false);
            }
        });
        hs_classtools = (ObservableHorizontalScrollView) view.findViewById(R.id.hs_classtools);
        // The pinned bar shares scrollListener with the follow row's scroll view, so scrolling
        // either one moves the other.
        hs_classtools.setScrollViewListener(scrollListener);

        ll_tab_top = view.findViewById(R.id.ll_tab_top);
        ll_tabclasslayout = (LinearLayout) view.findViewById(R.id.ll_tabclasslayout);
        //更多分类
        view.findViewById(R.id.tv_typemode_more).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FollowClassActivity.class);
                mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_BOOK_CATEGORY);
            }
        });
    }

    void setViews() {
        // Starts loading feed data before theming, so a missing or broken theme never delays the
        // list.
        initdata();
        // 设置主题
        try {
            String themeFile = StorageUtil.getDiskFileDir("theme");
            // The theme text is read from theme_config.txt in the "theme" disk directory; an empty
            // result skips theming entirely.
            String text = ToolsUtil.readingStringFromFile(mContext, themeFile, "theme_config.txt");//获取theme_config.txt的内容
            if (!TextUtils.isEmpty(text)) {
                // Theme values come from the "config5" section, and nothing is themed unless its
                // bg_pic file resolves to a non-null File.
                HashMap<String, String> hashMap = ParserJson.getThemeConfig(text, "config5");
                File imgFile = ToolsUtil.getConfigFile(hashMap, "bg_pic", themeFile);
                if (imgFile != null) {
                    // Both "startTime" and "endTime" must parse as "yyyy-MM-dd HH:mm:ss". A
                    // missing key or bad format throws into the catch, leaving the default look.
                    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date start = simpleDate.parse(hashMap.get("startTime"));
                    Date end = simpleDate.parse(hashMap.get("endTime"));
                    long s = start.getTime();
                    long e = end.getTime();
                    long currentTimeMillis = System.currentTimeMillis();
                    // The theme applies only while now is strictly between start and end; a window
                    // ending at the current millisecond is already over.
                    if (s < currentTimeMillis && e > currentTimeMillis) {
                        setThemeView(hashMap, themeFile);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a time-boxed theme. Each image is set inside its own try, so a missing file skips
     * just that image. The three colours are parsed outside any try, so a missing or invalid
     * colour throws back to setViews' catch and the search background and help animation steps are
     * skipped.
     */
    private void setThemeView(HashMap<String, String> hashMap, String themeFile) {
        // 首页背景图
        try {
            File configFile = ToolsUtil.getConfigFile(hashMap, "bg_pic", themeFile);
            // Images are decoded at the pixel size given as the last argument: 360 dp for the
            // background, 48 dp for the scan and coupon buttons and 32 dp for the search and voice
            // icons.
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.iv_bg_top), configFile.getAbsolutePath(), DensityUtil.dip2px(mContext, 360));
        } catch (Exception e) {

        }
        // 扫一扫按钮
        try {
            File configFile = ToolsUtil.getConfigFile(hashMap, "pic_sweep", themeFile);
            BitmapUtil.displayImage(iv_maintype, configFile.getAbsolutePath(), DensityUtil.dip2px(mContext, 48));
        } catch (Exception e) {

        }
        // 优惠券按钮
        try {
            File configFile = ToolsUtil.getConfigFile(hashMap, "pic_coupon", themeFile);
            BitmapUtil.displayImage(iv_coupon, configFile.getAbsolutePath(), DensityUtil.dip2px(mContext, 48));
        } catch (Exception e) {

        }

        // 搜索按钮
        try {
            File configFile = ToolsUtil.getConfigFile(hashMap, "pic_search", themeFile);
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.search_img_search), configFile.getAbsolutePath(), DensityUtil.dip2px(mContext, 32));
        } catch (Exception e) {

        }

        // 语音按钮
        try {
            File configFile = ToolsUtil.getConfigFile(hashMap, "pic_voice", themeFile);
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.img_voice), configFile.getAbsolutePath(), DensityUtil.dip2px(mContext, 32));
        } catch (Exception e) {

        }

        // 字体颜色
        int txt_color = Color.parseColor(hashMap.get("txt_color"));
        theme_tv_class.setTextColor(txt_color);
        // 搜索字体颜色
        int hintColor = Color.parseColor(hashMap.get("hint_color"));
        search_edt_search.setHintTextColor(hintColor);

        // 搜索框背景
        int search_background_color = Color.parseColor(hashMap.get("search_background_color"));
        try {
            // The search box background must already be a GradientDrawable; any other drawable
            // type throws and keeps its default look.
            GradientDrawable shape = (GradientDrawable) search_edt_search.getBackground();
            shape.setCornerRadius(DensityUtil.dip2px(mContext, 99));
            shape.setColor(search_background_color);
            search_edt_search.setBackground(shape);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 动画
        try {
            String pic_helps = hashMap.get("pic_helps");
            // pic_helps is a semicolon-separated list of file names inside the theme directory.
            // Names whose file does not exist are skipped, and the remaining frames each last 500
            // ms.
            if (!TextUtils.isEmpty(pic_helps) && pic_helps.length() > 0) {
                String help_width = hashMap.get("help_width");
                String help_height = hashMap.get("help_height");
                // The frame width adds 16 dp to help_width and the height uses help_height as
                // given; e.g. help_width "60" and help_height "40" give a 76 × 40 dp image view.
                int W = DensityUtil.dip2px(mContext, Integer.parseInt(help_width) + 16);
                int H = DensityUtil.dip2px(mContext, Integer.parseInt(help_height));
                LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(W, H);
                free_consulation.setLayoutParams(tabLayoutParams);
                String[] pic = pic_helps.split(";");
                if (pic.length > 0) {
                    AnimationDrawable animationDrawable = new AnimationDrawable();//帧动画
                    animationDrawable.setBounds(0, 0, W, H);
                    for (int i = 0; i < pic.length; i++) {
                        File imgFile = new File(themeFile, pic[i]);
                        if (imgFile.exists()) {
                            Bitmap image = BitmapUtil.getImage(imgFile.getAbsolutePath());
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(image);
                            animationDrawable.addFrame(bitmapDrawable, 500);
                        }
                    }

                    // setOneShot(false) makes the frames loop; the animation is started by the
                    // delayed runnable posted in initViews.
                    animationDrawable.setOneShot(false);
                    free_consulation.setImageDrawable(animationDrawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the last-reading row is added or rebound after the user comes
        // back from a reader.
        setReadingView();
        if (ll_main_login != null) {
            String friendId = SharedUtil.getFriendId(mContext);
            boolean tourist = SharedUtil.getTourist(mContext);
            // The login bar is shown when there is no friend id or the user is marked as a
            // tourist, and hidden for a logged-in non-tourist.
            if (TextUtils.isEmpty(friendId) || tourist) {
                ll_main_login.setVisibility(View.VISIBLE);
            } else {
                ll_main_login.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_BOOK_CATEGORY comes from the "more classes" button and the follow row; REQUEST_CODE_BOOK_CATEGORY_AUTO comes from the automatic
        // follow prompt.
        if (requestCode == Request_Result_Code.REQUEST_CODE_BOOK_CATEGORY || requestCode == Request_Result_Code.REQUEST_CODE_BOOK_CATEGORY_AUTO) {
            // −1 means "do not scroll the tab row"; 0 and above is the index of a child in the tab
            // layout.
            int scrollPosition = -1;
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String followClass = SharedUtil.getFollowClass(mContext);
                    JSONArray listClass = JsonUtil.getJsonArray(followClass, "list");
                    if (data != null && data.hasExtra("temp")) {
                        JSONObject temp = JsonUtil.getJsonObject(data.getStringExtra("temp"));
                        if (temp != null) {
                            // The returned class is looked up in the stored follow list by "Id"
                            // and the result used as an index; it is incremented because child 0
                            // is the recommended tab, so the third followed class (index 2)
                            // becomes child 3.
                            scrollPosition = JsonUtil.contains(listClass, temp, "Id");
                            if (scrollPosition >= 0) {
                                // The class selected in the follow screen becomes the selected
                                // tab, provided it is still followed.
                                modeAdapter.tempClass = temp;
                                // 第一个tab是“推荐”
                                scrollPosition++;
                            }
                        }
                    }
                    // 当前分类已取消关注，回到“推荐”
                    if (modeAdapter.tempClass != null
                            && JsonUtil.contains(listClass, modeAdapter.tempClass, "EbookClass") < 0) {
                        // Both the reset to null and the 0 target send the row back to the first
                        // tab. The test uses "EbookClass", unlike the "Id" lookup above.
                        modeAdapter.tempClass = null;
                        scrollPosition = 0;
                    }
                    // Rebuilds both tab rows from the stored follow list and, because isQuery is
                    // false, requests page 1 of products for the selected class.
                    setFollowView(true, false);
                    // Sends the updated follow list to the server through NetUtil.submitFollow.
                    NetUtil.submitFollow(mContext);
                    // If the pinned bar is up, the list jumps back to the follow row and the bar
                    // is hidden, so ScrollAction scrolls the tabs inside the row.
                    if (ll_tab_top.getVisibility() == View.VISIBLE) {
                        int followPosition = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutFollow);
                        rv_mode_list.scrollToPosition(followPosition);
                        ll_tab_top.setVisibility(View.GONE);
                    }
                    if (scrollPosition >= 0) {
                        // Posted to the tab layout so the scroll runs after the new tabs are laid
                        // out; ScrollAction itself retries every 50 ms until they have positions.
                        ll_tabclasslayout.post(new ScrollAction(scrollPosition));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // For the automatic prompt this runs whatever the result code, drawing attention to the
        // "more classes" button with a zoom animation.
        if (requestCode == Request_Result_Code.REQUEST_CODE_BOOK_CATEGORY_AUTO) {
            // 提示“更多分类”按钮
            try {
                View tv_typemode_more = view.findViewById(R.id.tv_typemode_more);
                // The button in the pinned bar is the default target; when the bar is hidden and
                // the follow row is bound, the row's copy is animated instead.
                if (ll_tab_top.getVisibility() == View.GONE) {
                    int followPosition = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutFollow);
                    RecyclerView.ViewHolder holder = rv_mode_list.findViewHolderForAdapterPosition(followPosition);
                    if (holder != null) {
                        tv_typemode_more = holder.itemView.findViewById(R.id.tv_typemode_more);
                    }
                }
                AnimationTools.startAnima_Zoom(tv_typemode_more, 0.7f, 1.3f, 3, 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 从服务端重新拉取首页数据
    private void resetData(final boolean isNewUser) {
        // Refetches every section from the network on a worker thread and never reads the disk
        // caches. Unlike initdata, no product rows are added here: the UI step calls
        // setFollowView(true, false), which runs queryBooks to append the coupon cover and page 1.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The follow list is submitted to the server before the sections are
                        // fetched.
                        NetUtil.submitFollow(mContext);
                        final JSONArray modeArray = new JSONArray();
                        // 广告
                        String resultInterface = HttpUtil.requestByPost(mContext, URL.FirstPageTop, new ArrayList<NameValuePair>());
                        JSONArray listTemp = JsonUtil.getJsonArray(resultInterface, "list");
                        if (listTemp != null) {
                            StorageUtil.setDiskJson(mContext, URL.FirstPageTop, resultInterface);
                            JSONObject putObject = new JSONObject().put("Package", ModeTypeAdapter.TYPE_FirstPageTop).put("list", listTemp);
                            modeArray.put(putObject);
                        }
                        // 专业分类广告
                        String resultInterface_sub = HttpUtil.requestByPost(mContext, URL.FirstPageSubTop, new ArrayList<NameValuePair>());
                        JSONArray listTemp_sub = JsonUtil.getJsonArray(resultInterface_sub, "list");
                        // Sub-ads need at least two entries; a single-entry or missing list leaves
                        // the previous disk copy and adds no row.
                        if (listTemp_sub != null && listTemp_sub.length() > 1) {
                            StorageUtil.setDiskJson(mContext, URL.FirstPageSubTop, resultInterface_sub);
                            JSONObject putObject_sub = new JSONObject().put("Package", ModeTypeAdapter.TYPE_FirstPageSubTop).put("list", listTemp_sub);
                            modeArray.put(putObject_sub);
                        }
                        // 快讯
                        String resultNews = HttpUtil.requestByPost(mContext, URL.GetInformation2, new ArrayList<NameValuePair>());
                        // News is only cached to disk here; no news row is added to the feed.
                        if (JsonUtil.getJsonArray(resultNews, "list") != null) {
                            StorageUtil.setDiskJson(mContext, URL.GetInformation2, resultNews);
                        }
                        // 阅读器
                        if (ToolsUtil.getReading(mContext) != null) {
                            // The reading row is included only when ToolsUtil.getReading returns a
                            // product.
                            JSONObject putObject = new JSONObject().put("Package", ModeTypeAdapter.TYPE_LayoutRead);
                            modeArray.put(putObject);
                        }
                        // 关注班级
                        JSONObject putObject = new JSONObject().put("Package", ModeTypeAdapter.TYPE_LayoutFollow);
                        // The follow row is always added. Its "list" is present only when a user
                        // id exists and the server returns a list, which also replaces the stored
                        // follow list.
                        String userId = SharedUtil.getFriendId(mContext);
                        if (!TextUtils.isEmpty(userId)) {
                            // 拉取关注班级
                            HashMap<String, String> postParams = new HashMap<String, String>();
                            postParams.put("method", "getUserCategory");
                            postParams.put("userId", userId);
                            String url = PostResquest.postToGet(URL.RecommCategory, postParams);
                            String resultFollow = HttpUtil.requestByPost(mContext, url, new ArrayList<NameValuePair>());
                            JSONArray followclass = JsonUtil.getJsonArray(resultFollow, "list");
                            if (followclass != null) {
                                SharedUtil.setFollowClass(mContext, followclass);
                                putObject.put("list", followclass);
                            }
                        }
                        modeArray.put(putObject);
                        // Back on the UI thread: stops the refresh spinner, swaps in the new rows
                        // (which resets paging state), then rebuilds the tabs and requests
                        // products.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRefreshViewReads.isRefreshing()) {
                                    mRefreshViewReads.setRefreshing(false);
                                }
                                modeAdapter.resetData(modeArray);
                                setFollowView(true, false);
                                // Set only by the "sc_new_download" path, so the follow prompt is
                                // checked again after that reload.
                                if (isNewUser) {
                                    setFollowRemind();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 列表滚动时隐藏或显示帮助控件
    private Runnable helpAction = new Runnable() {
        @Override
        public void run() {
            try {
                // Each run moves the view 3 dp and reposts itself after 10 ms. At density 3 that
                // is 9 px per step, so a 270 px wide view needs about 30 steps, roughly 300 ms. A
                // step that would pass the width (sliding out) or reach 0 (sliding back) is not
                // applied, so the view stops within one step of the edge.
                float translationX = ll_animal_info.getTranslationX();
                if (isHideHelp) {
                    float x = translationX + DensityUtil.dip2px(mContext, 3);
                    if (x > ll_animal_info.getWidth()) {

                    } else {
                        ll_animal_info.setTranslationX(x);
                        ll_animal_info.postDelayed(helpAction, 10);
                    }
                } else {
                    float x = translationX - DensityUtil.dip2px(mContext, 3);
                    if (x <= 0) {

                    } else {
                        ll_animal_info.setTranslationX(x);
                        ll_animal_info.postDelayed(helpAction, 10);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 处理图片点击事件
     */
    private View.OnClickListener linkClick = new View.OnClickListener() {
        // Each clickable ad view carries its JSON object as the tag, set in setAdsView and
        // GuideAdapter.createView.
        public void onClick(View v) {
            try {
                JSONObject object = (JSONObject) v.getTag();
                if (object != null) {
                    String linkType = JsonUtil.getObjValue(object, "href_link_type", "");
                    // href_link_type "0" opens an in-app screen named by href_link.android,
                    // passing the href_link.paras array as a key/value map; any other type opens
                    // "_LinkUrl" as a web page titled "_Name", and nothing happens when the URL is
                    // empty.
                    if ("0".equals(linkType)) { // 跳转到一级页面
                        JSONObject href_link = JsonUtil.getObjValue(object, "href_link", new JSONObject());
                        String link = JsonUtil.getObjValue(href_link, "android", "");
                        JSONArray paras = JsonUtil.getJsonArray(href_link, "paras");
                        HashMap<String, String> params = JsonUtil.getMapFromArray(paras, "key", "value");
                        ToolsUtil.openClass(mContext, "首页", link, params);
                    } else {// 跳转到网页
                        String linkUrl = JsonUtil.getObjValue(object, "_LinkUrl", "");
                        if (!TextUtils.isEmpty(linkUrl)) {
                            ToolsUtil.openWeb(mContext, JsonUtil.getObjValue(object, "_LinkUrl", ""),
                                    JsonUtil.getObjValue(object, "_Name", ""));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 关注班级tab点击事件
     */
    private View.OnClickListener tabClick = new View.OnClickListener() {
        // A tab's tag is its followed-class JSON, or null for the recommended tab.
        public void onClick(View v) {
            try {
                JSONObject click = (JSONObject) v.getTag();
                // A different class is detected when both the reference and the "EbookClass"
                // comparison differ; tapping the already-selected tab falls through to the else
                // branch.
                if (click != modeAdapter.tempClass && JsonUtil.compare(click, modeAdapter.tempClass, "EbookClass") != 0) {
                    // 切换了分类，显示进度条
                    if (pd != null && !pd.isShowing()) {
                        pd.show();
                    }
                    // pd.show() just above pairs with the pd.dismiss() calls in both queryBooks
                    // callbacks. setFollowView(false, false) then restyles the existing tabs
                    // without rebuilding them and requests page 1 for the new class.
                    modeAdapter.tempClass = click;
                    setFollowView(false, false);
                    // With the bar up, the list jumps back to the follow row and the bar is
                    // hidden, so the new products start right below the tabs.
                    if (ll_tab_top.getVisibility() == View.VISIBLE) {
                        int followPosition = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutFollow);
                        rv_mode_list.scrollToPosition(followPosition);
                        ll_tab_top.setVisibility(View.GONE);
                    }
                } else {
                    if (ll_tab_top.getVisibility() == View.VISIBLE) {
                        int followPosition = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutFollow);
                        // Re-tapping the selected tab returns to the follow row: above 50 items it
                        // jumps, otherwise it scrolls smoothly.
                        if (modeAdapter.getItemCount() > 50) {
                            // 超过50条数据，直接滚动
                            rv_mode_list.scrollToPosition(followPosition);
                        } else {
                            // 平滑滚动到关注班级
                            rv_mode_list.smoothScrollToPosition(followPosition);
                        }
                    }
                }
                if (callBack != null) {
                    callBack.hideTop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Stops the carousel's auto-scroll while a finger moves on it and restarts it on release or
     * cancel; returning false lets the pager still handle the touch.
     */
    private View.OnTouchListener touchViewPager = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (v instanceof AutoScrollViewPager) {
                        ((AutoScrollViewPager) v).stopAutoScroll();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v instanceof AutoScrollViewPager) {
                        ((AutoScrollViewPager) v).startAutoScroll();
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Keeps the pinned bar and the follow row's tab row at the same offset. Each change is stored
     * in hs_classtools' tag and copied to the other view. The copy calls scrollTo with the same x,
     * which raises this listener once more from the other view and then stops, because scrollTo to
     * the current position fires no scroll change.
     */
    private ObservableHorizontalScrollView.HorizontalScrollViewListener scrollListener = new ObservableHorizontalScrollView.HorizontalScrollViewListener() {

        @Override
        public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
            // 标记两个的开始滚动的位置
            try {
                hs_classtools.setTag(x);
                // A change from the follow row moves the pinned bar; a change from the pinned bar
                // moves the row's view, but only while that row is bound.
                if (scrollView != hs_classtools) {
                    hs_classtools.scrollTo(x, 0);
                } else {
                    int typemodPosition = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutFollow);
                    RecyclerView.ViewHolder holder = rv_mode_list.findViewHolderForAdapterPosition(typemodPosition);
                    if (holder != null) {
                        View view = holder.itemView;
                        ObservableHorizontalScrollView hs_classtools1 = (ObservableHorizontalScrollView) view.findViewById(R.id.hs_classtools);
                        hs_classtools1.scrollTo(x, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void initdata() {
        // Returns early before the fragment is attached, when mContext is still null.
        if (mContext == null) {
            return;
        }
        try {
            // Loads only when the adapter is empty, so calling setViews again does not duplicate
            // or replace the feed.
            if (modeAdapter.getItemCount() == 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONArray modeArray = new JSONArray();
                            JSONArray jsonArray = null;// 提前声明
                            // 广告
                            String localJson = StorageUtil.getDiskJson(mContext, URL.FirstPageTop);
                            // Each section tries its disk copy first and goes to the network only
                            // when the copy has no "list"; a network result is written back to
                            // disk for next time.
                            jsonArray = JsonUtil.getJsonArray(localJson, "list");
                            if (jsonArray != null) {
                                JSONObject putObject = new JSONObject().put("Package", ModeTypeAdapter.TYPE_FirstPageTop).put("list", jsonArray);
                                modeArray.put(putObject);
                            } else {
                                String resultInterface = HttpUtil.requestByPost(mContext, URL.FirstPageTop, new ArrayList<NameValuePair>());
                                JSONArray listTemp = JsonUtil.getJsonArray(resultInterface, "list");
                                if (listTemp != null) {
                                    localJson = resultInterface;
                                    JSONObject putObject = new JSONObject().put("Package", ModeTypeAdapter.TYPE_FirstPageTop).put("list", listTemp);
                                    modeArray.put(putObject);
                                    StorageUtil.setDiskJson(mContext, URL.FirstPageTop, localJson);
                                }
                            }
                            // 专业分类广告
                            String localJson_sub = StorageUtil.getDiskJson(mContext, URL.FirstPageSubTop);
                            jsonArray = JsonUtil.getJsonArray(localJson_sub, "list");
                            // The same two-entry minimum as in resetData applies to both the
                            // cached and the fetched sub-ad list.
                            if (jsonArray != null && jsonArray.length() > 1) {
                                JSONObject putObject = new JSONObject().put("Package", ModeTypeAdapter.TYPE_FirstPageSubTop).put("list", jsonArray);
                                modeArray.put(putObject);
                            } else {
                                String resultInterface_sub = HttpUtil.requestByPost(mContext, URL.FirstPageSubTop, new ArrayList<NameValuePair>());
                                JSONArray listTemp_sub = JsonUtil.getJsonArray(resultInterface_sub, "list");
                                if (listTemp_sub != null && listTemp_sub.length() > 1) {
                                    localJson_sub = resultInterface_sub;
                                    JSONObject putObject_sub = new JSONObject().put("Package", ModeTypeAdapter.TYPE_FirstPageSubTop).put("list", listTemp_sub);
                                    modeArray.put(putObject_sub);
                                    StorageUtil.setDiskJson(mContext, URL.FirstPageSubTop, localJson_sub);
                                }
                            }

                            // 阅读器
                            if (ToolsUtil.getReading(mContext) != null) {
                                JSONObject putObject = new JSONObject().put("Package", ModeTypeAdapter.TYPE_LayoutRead);
                                modeArray.put(putObject);
                            }
                            // 关注班级
                            JSONObject putObject = new JSONObject().put("Package", ModeTypeAdapter.TYPE_LayoutFollow);
                            String followClass = SharedUtil.getFollowClass(mContext);
                            JSONArray listClass = JsonUtil.getJsonArray(followClass, "list");
                            // A locally stored follow list is used as is; otherwise the list is
                            // requested from the server with the stored friend id, which may be
                            // empty, and saved on success.
                            if (listClass != null) {
                                putObject.put("list", listClass);
                            } else {
                                final String userId = SharedUtil.getFriendId(mContext);
                                // 拉取关注班级
                                HashMap<String, String> postParams = new HashMap<String, String>();
                                postParams.put("method", "getUserCategory");
                                postParams.put("userId", userId);
                                //请求地址
                                String baseUrl = URL.RecommCategory;
                                String url = PostResquest.postToGet(baseUrl, postParams);
                                String resultInterface = HttpUtil.requestByPost(mContext, url, new ArrayList<NameValuePair>());
                                JSONArray followclass = JsonUtil.getJsonArray(resultInterface, "list");
                                if (followclass != null) {
                                    SharedUtil.setFollowClass(mContext, followclass);
                                    putObject.put("list", followclass);
                                }
                            }
                            modeArray.put(putObject);

                            // 推荐
                            JSONArray recommArray = getCacheProducts();
                            // Products come only from today's cache (getCacheProducts). When
                            // present, a coupon cover row goes in front of them; when absent, no
                            // products are added here and queryBooks supplies them later.
                            if (recommArray != null && recommArray.length() > 0) {

                                // CouponCenter放在首页推荐产品之前
                                JSONObject couponCenter = JsonUtil.initJSONObject(new BaseKeyValue("Package", ModeTypeAdapter.TYPE_BoughtSectionCover),
                                        new BaseKeyValue("Pic", URL.CouponCenter), new BaseKeyValue("W_H", 1), new BaseKeyValue("Type", "CouponCenter"));
                                // The cover entry uses "Package" 98 with W_H 1, so it is bound as
                                // a square image cell and its click opens the coupon centre.
                                modeArray.put(couponCenter);
                                JsonUtil.addArray(modeArray, recommArray);
                            }
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    modeAdapter.resetData(modeArray);
                                    // The second argument is true exactly when a coupon cover row
                                    // exists, i.e. when cached products were used, so no page
                                    // request is sent; otherwise setFollowView calls queryBooks.
                                    setFollowView(true, modeAdapter.findPosition(ModeTypeAdapter.TYPE_BoughtSectionCover) >= 0);
                                    if (mRefreshViewReads.isRefreshing()) {
                                        mRefreshViewReads.setRefreshing(false);
                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 缓存推荐，并记录日期
    private void setCacheProducts(String result) {
        // Stores the full page-1 response together with today's "yyyyMMdd" date and the current
        // randomOrder, keyed by the product URL and the friend id, so each user has a separate
        // daily cache.
        try {
            String userId = SharedUtil.getFriendId(mContext);
            JSONObject jo = JsonUtil.getJsonObject(result);
            String localTimeStr2 = TimeUtil.dateToString(System.currentTimeMillis(), "yyyyMMdd");// 精确到天
            jo.put("time", localTimeStr2);
            jo.put("order", randomOrder);
            // queryBooks calls this only when no class is selected, so the cache always holds
            // recommended products.
            StorageUtil.setDiskJson(mContext, URL.GetUserReCommProductList, jo.toString(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取缓存的推荐
    private JSONArray getCacheProducts() {
        // Returns the cached "list" only when its stored date is today and null otherwise,
        // including when reading or parsing throws.
        try {
            String userId = SharedUtil.getFriendId(mContext);
            String localTimeStr2 = TimeUtil.dateToString(System.currentTimeMillis(), "yyyyMMdd");// 精确到天

            String diskJson = StorageUtil.getDiskJson(mContext, URL.GetUserReCommProductList, userId);
            JSONObject jo = JsonUtil.getJsonObject(diskJson);
            String time = JsonUtil.getObjValue(jo, "time", "");
            // Compares the whole "yyyyMMdd" string, so the cache is reused only on the day it was
            // saved.
            if (time.equals(localTimeStr2)) {
                JSONArray array = JsonUtil.getJsonArray(jo, "list");
                // Restoring the stored order (11 when missing) lets loadMoreBooks request page 2
                // onward in the same order as the cached page 1.
                randomOrder = JsonUtil.getObjValue(jo, "order", 11);
                return array;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void queryBooks() {
        // Marks the adapter as loading so load-more does not start while page 1 replaces the
        // product rows; resetBook clears the flag 500 ms after the swap.
        modeAdapter.beginReset();
        final Map<String, String> postParams = new HashMap<String, String>();
        final String userId = SharedUtil.getFriendId(mContext);
        postParams.put("userId", userId);
        // A new order value, from ToolsUtil.getRandomInt(10, 99), is drawn for each page-1 request
        // and kept for loadMoreBooks.
        randomOrder = ToolsUtil.getRandomInt(10, 99);//随机
        postParams.put("randomOrder", String.valueOf(randomOrder));
        postParams.put("pageIndex", String.valueOf(1));
        postParams.put("pageSize", String.valueOf(20));
        // Without a selected class no classArray is sent and the server returns recommended
        // products; with one, its "EbookClass" value filters the results.
        if (modeAdapter.tempClass != null) {
            postParams.put("classArray", String.valueOf(JsonUtil.getObjValue(modeAdapter.tempClass, "EbookClass", "")));
        }
        // Any earlier page request still in the queue is cancelled so an older response cannot
        // overwrite this one.
        SCApplication.mQueue.cancelAll(mRefreshViewReads);
        PostResquest.LogURL("", URL.GetUserReCommProductList, postParams, "");
        PostResquest resquest = new PostResquest(postParams, 1, URL.GetUserReCommProductList, new Response.Listener<String>() {

            public void onResponse(String result) {
                try {
                    JSONArray jsonArray = JsonUtil.getJsonArray(result, "list");
                    if (jsonArray != null) {
                        // 是否加载到最后一页
                        int pageCount = JsonUtil.getJsonValue(result, "pageCount", 0);
                        // Page 1 is the last when pageCount is 0 or 1: pageCount 3 gives false and
                        // more pages can load, while 0 (also the default when the key is missing)
                        // gives true.
                        boolean isDataEnd = pageCount >= 0 && pageCount <= 1;
                        // The "more" cell is appended only for a selected class; in the
                        // recommended feed the end of the data shows nothing extra.
                        if (isDataEnd && modeAdapter.tempClass != null) {
                            JSONObject object = new JSONObject().put("Package", ModeTypeAdapter.TYPE_LayoutMore);
                            jsonArray.put(object);
                        }
                        // 重置数据
                        modeAdapter.resetBook(jsonArray, isDataEnd);
                        // Only recommended results are cached, so a class-filtered page never
                        // replaces the daily recommended cache.
                        if (modeAdapter.tempClass == null) {
                            setCacheProducts(result);
                        }
                    }
                    // pd is dismissed on success whether or not the response had a list, and in
                    // the error listener below.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // On a network error PostResquest.showError is called and the product rows are left
            // unchanged.
            public void onErrorResponse(VolleyError error) {
                PostResquest.showError(mContext);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
        // The tag ties this request to the cancelAll calls in queryBooks and loadMoreBooks.
        resquest.setTag(mRefreshViewReads);// 使用下来刷新
        SCApplication.mQueue.add(resquest);
    }

    private void loadMoreBooks(final int pageIndex) {
        final Map<String, String> postParams = new HashMap<String, String>();
        final String userId = SharedUtil.getFriendId(mContext);
        postParams.put("userId", userId);

        postParams.put("pageIndex", String.valueOf(pageIndex));
        postParams.put("pageSize", String.valueOf(20));
        postParams.put("randomOrder", String.valueOf(randomOrder));
        if (modeAdapter.tempClass != null) {
            postParams.put("classArray", String.valueOf(JsonUtil.getObjValue(modeAdapter.tempClass, "EbookClass", "")));
        }
        SCApplication.mQueue.cancelAll(mRefreshViewReads);
        // Same parameters as queryBooks but for the given page, reusing the stored randomOrder. No
        // error listener is passed, so a failed page leaves the list as it was.
        PostResquest resquest = new PostResquest(postParams, 1, URL.GetUserReCommProductList, new Response.Listener<String>() {
            public void onResponse(String result) {
                try {
                    JSONArray jsonArray = JsonUtil.getJsonArray(result, "list");
                    if (jsonArray != null) {
                        // 是否加载到最后一页
                        int pageCount = JsonUtil.getJsonValue(result, "pageCount", 0);
                        // The end is reached when pageCount is at most the adapter's pageIndex;
                        // e.g. with pageCount 3, pageIndex 3 marks the end and pageIndex 2 does
                        // not. A negative pageCount never marks the end.
                        boolean isDataEnd = pageCount >= 0 && pageCount <= modeAdapter.pageIndex;
                        if (isDataEnd && modeAdapter.tempClass != null) {
                            JSONObject object = new JSONObject().put("Package", ModeTypeAdapter.TYPE_LayoutMore);
                            jsonArray.put(object);
                        }
                        // 重置数据
                        modeAdapter.addList(jsonArray, isDataEnd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        resquest.setTag(mRefreshViewReads);// 使用下来刷新
        SCApplication.mQueue.add(resquest);
    }

    private void setFollowView(boolean isReset, boolean isQuery) {
        try {
            // isReset rebuilds the pinned bar's tabs: the recommended tab first, then one tab per
            // stored followed class, in list order. Otherwise the existing tabs are only restyled
            // against tempClass.
            if (isReset) {
                ll_tabclasslayout.removeAllViews();
                View view = getClassTab(null, ll_tabclasslayout);
                ll_tabclasslayout.addView(view);
                // 同时设置关注班级
                String followClass = SharedUtil.getFollowClass(mContext);
                JSONArray listClass = JsonUtil.getJsonArray(followClass, "list");
                if (listClass != null) {
                    for (int i = 0; i < listClass.length(); i++) {
                        JSONObject jObject = JsonUtil.getJsonObject(listClass, i);
                        View viewTemp = getClassTab(jObject, ll_tabclasslayout);
                        ll_tabclasslayout.addView(viewTemp);
                    }
                }
            } else {
                for (int i = 0; i < ll_tabclasslayout.getChildCount(); i++) {
                    View view = ll_tabclasslayout.getChildAt(i);
                    JSONObject tag = (JSONObject) view.getTag();
                    setClassTab(tag, view, ll_tabclasslayout);
                }
            }
            // The same rebuild or restyle is applied to the follow row's tab layout when that row
            // is bound; an unbound row is rebuilt in bindView_P when it next appears.
            if (modeAdapter != null) {
                int followPosition = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutFollow);
                if (followPosition >= 0) {
                    RecyclerView.ViewHolder holder = rv_mode_list.findViewHolderForAdapterPosition(followPosition);
                    if (holder != null) {
                        LinearLayout ll1 = (LinearLayout) holder.itemView.findViewById(R.id.ll_tabclasslayout);
                        modeAdapter.setFollowView(ll1, isReset);
                    }
                }
            }
            // isQuery false requests page 1 of products; initdata passes true when cached products
            // were already added.
            if (!isQuery) {
                queryBooks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClassTab(JSONObject click, View view, LinearLayout parent) {
        // A tab counts as selected when JsonUtil.compare on "EbookClass" between its tag and
        // tempClass returns 0; selected tabs show the dot, colorSelect and fake bold text, all
        // others an invisible dot and plain colorSelectUn text.
        boolean isCheck = JsonUtil.compare(click, modeAdapter.tempClass, "EbookClass") == 0;
        TextView tab_name = (TextView) view.findViewById(R.id.tab_name);
        View tab_point = view.findViewById(R.id.tab_point);
        if (isCheck) {
            // 显示小红点
            tab_point.setVisibility(View.VISIBLE);
            tab_name.setTextColor(colorSelect);
            tab_name.getPaint().setFakeBoldText(true);// 粗体
        } else {
            tab_point.setVisibility(View.INVISIBLE);
            tab_name.setTextColor(colorSelectUn);
            tab_name.getPaint().setFakeBoldText(false);// 细体
        }
    }

    private View getClassTab(JSONObject click, LinearLayout parent) {
        // 自定义班级
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tool_tab_info, parent, false);
        TextView tab_name = (TextView) view.findViewById(R.id.tab_name);
        View tab_point = view.findViewById(R.id.tab_point);
        // A null class is the recommended tab and is labelled "推荐"; followed classes show their
        // "ShortName".
        if (click == null) {
            // 第一个是“推荐”
            tab_name.setText("推荐");
        } else {
            tab_name.setText(JsonUtil.getObjValue(click, "ShortName", ""));
        }
        boolean isCheck = JsonUtil.compare(click, modeAdapter.tempClass, "EbookClass") == 0;
        if (isCheck) {
            // 显示小红点
            tab_point.setVisibility(View.VISIBLE);
            tab_name.setTextColor(colorSelect);
            tab_name.getPaint().setFakeBoldText(true);// 粗体
        } else {
            tab_point.setVisibility(View.INVISIBLE);
            tab_name.setTextColor(colorSelectUn);
            tab_name.getPaint().setFakeBoldText(false);// 细体
        }
        int padding = DensityUtil.dip2px(mContext, 8);
        // The padding uses the child count before this view is added, so only the first tab gets a
        // 16 dp left inset while later tabs get 8 dp; the right inset is 8 dp for all.
        if (parent.getChildCount() > 0) {
            view.setPadding(padding, 0, padding, 0);
        } else {
            view.setPadding(padding * 2, 0, padding, 0);
        }
        // The class JSON, or null, becomes the tag that tabClick and setClassTab read back.
        view.setTag(click);
        view.setOnClickListener(tabClick);
        return view;
    }

    // 更新阅读器
    private void setReadingView() {
        try {
            ProductBean reading = ToolsUtil.getReading(mContext);
            // Does nothing before initViews has created the adapter or when there is no current
            // reading product.
            if (reading != null && modeAdapter != null) {
                int position = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutRead);
                // A missing reading row is inserted just above the follow row; an existing one is
                // rebound so its title and click target update.
                if (position < 0) {
                    modeAdapter.addReadData();
                } else {
                    modeAdapter.notifyItemChanged(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 请求题库详情，成功后刷新阅读器
    private void requestTkDetail(int id) {
        try {
            // Cancels any detail request still queued under the adapter tag, so only the latest
            // reading lookup is pending.
            SCApplication.mQueue.cancelAll(modeAdapter);
            // This request uses the tk user id rather than the friend id used by the product
            // requests.
            String userId = SharedUtil.getTkUserId(mContext);
            JSONObject jo = new JSONObject();
            jo.put("id", id);
            jo.put("userId", userId);
            RSAResquest resquest = new RSAResquest(1, URL.GetTikuDetailsNew, jo, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        String jsonTokener = NetUtil.JSONTokener(result);
                        Object localProduct = ParserJson.GetTikuDetails(mContext, jsonTokener);
                        // When parsing yields a product, the reading row is rebound; that runs
                        // setReadingView(holder), which looks the product up again through
                        // SharedUtil.getLocalProduct.
                        if (localProduct != null) {
                            int position = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutRead);
                            if (position >= 0) {
                                modeAdapter.notifyItemChanged(position);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
            resquest.setTag(modeAdapter);
            SCApplication.mQueue.add(resquest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestEbookDetail(final int bookid) {
        try {
            // Same pattern as requestTkDetail, for e-books: pending adapter-tagged requests are
            // cancelled and the reading row is rebound after a successful parse.
            SCApplication.mQueue.cancelAll(modeAdapter);
            RSAResquest resquest = new RSAResquest(1, URL.GetBookDetail_Include_LimitTime,
                    BookUtil.getBookRequest(mContext, String.valueOf(bookid)), new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        String jsonTokener = NetUtil.JSONTokener(result);
                        Object localProduct = ParserJson.bookDetailParser(jsonTokener, String.valueOf(bookid));
                        if (localProduct != null) {
                            int position = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutRead);
                            if (position >= 0) {
                                modeAdapter.notifyItemChanged(position);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
            resquest.setTag(modeAdapter);
            SCApplication.mQueue.add(resquest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ModeTypeAdapter extends LoadMoreJonsArrayAdapter_Rv {
        /**
         * Every row is a JSON object whose "Package" value becomes its view type. Negative types
         * are full-width section rows; 0 and above are grid cells, with 98 for the coupon cover
         * and 99 for the "more" cell.
         */
        public static final int TYPE_NoneInfo = -6;
        public static final int TYPE_LayoutMore = 99;
        //封面优惠券
        public static final int TYPE_BoughtSectionCover = 98;
        public static final int TYPE_LayoutFollow = -5;
        public static final int TYPE_LayoutRead = -4;
        public static final int TYPE_News = -3;
        public static final int TYPE_FirstPageTop = -2;
        public static final int TYPE_FirstPageSubTop = -7;
        /**
         * Icon shown before the view count on product cards, sized to 12 × 12 dp in the
         * constructor.
         */
        private final Drawable ic_hot;
        private int imgWidth;
        /**
         * The selected followed class, or null for the recommended tab. queryBooks and
         * loadMoreBooks send its "EbookClass", tab styling compares against it, and the "more"
         * cell opens its class listing.
         */
        public JSONObject tempClass = null;
        // 竖图裁剪后显示
        private SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null && loadedImage.getHeight() > loadedImage.getWidth()) {
                    String path = mImageLoader.getDiskCache().get(imageUri).getAbsolutePath();
                    Bitmap cropped = BitmapUtil.cropBitmap(BitmapUtil.getImageSample(path, imgWidth), 1.0, -1);
                    ((ImageView) view).setImageBitmap(cropped);
                    return;
                }
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        };

        /**
         * imgWidth is the per-cell image width computed in initViews; image heights are derived
         * from it using each item's W_H.
         */
        public ModeTypeAdapter(RecyclerView recyclerView, JSONArray array, int imgWidth) {
            super(ExamStudyFragment_v2.this.mContext, recyclerView, array);
            this.imgWidth = imgWidth;
            ic_hot = getResources().getDrawable(R.drawable.ic_hot_num);
            ic_hot.setBounds(0, 0, DensityUtil.dip2px(mContext, 12), DensityUtil.dip2px(mContext, 12));
        }

        @Override
        public int getItemViewType(int position) {
            // When the base adapter reports type 0, the row's "Package" value is returned. Every
            // case in the switch returns its own value, so the result is always "Package" itself,
            // or −1 when the key is missing; other base types pass through unchanged.
            int normalType = super.getItemViewType(position);
            if (normalType == 0) {
                JSONObject object = JsonUtil.getJsonObject(mList, position);
                Integer bookType = JsonUtil.getObjValue(object, "Package", -1);
                switch (bookType) {
                    case 0:// 纸
                        return 0;
                    case 1:// 电子
                        return 1;
                    case 2:// 手机
                        return 2;
                    case 3:// 纸质课程
                        return 3;
                    case 4:// 视频
                        return 4;
                    case 5:// MP3
                        return 5;
                    case 6:// MP4
                        return 6;
                    case 7:
                        return 7;
                    case 8:// 好书
                        return 8;
                    case 9:// 题库
                        return 9;
                    case 10:// 3G有声书
                        return 10;
                    case 11:// 资料
                        return 11;
                    case 13:// 中图音像
                        return 13;
                    case 14:// 直播
                        return 14;
                    case 98:// 优惠券推荐
                        return 98;
                    case 99:// 加载更多
                        return 99;
                }
                return bookType;
            }
            return normalType;
        }

        @Override
        protected void initView_P(BaseJonsArrayAdapter_Rv.MyViewHolder holder, View itemView, int type) {
            // Caches each row type's child views in the holder under string keys, which bindView_P
            // reads back with getView.
            switch (type) {
                case TYPE_LayoutFollow:
                    holder.setView("ll_tabclasslayout", itemView.findViewById(R.id.ll_tabclasslayout));
                    holder.setView("tv_typemode_more", itemView.findViewById(R.id.tv_typemode_more));
                    holder.setView("hs_classtools", itemView.findViewById(R.id.hs_classtools));
                    break;
                case TYPE_FirstPageTop:
                    holder.setView("theme_vp_carousel", itemView.findViewById(R.id.theme_vp_carousel));
                    holder.setView("theme_ll_dots", itemView.findViewById(R.id.theme_ll_dots));
                    break;
                case TYPE_News:
                    holder.setView("tv_news_more", itemView.findViewById(R.id.tv_news_more));
                    holder.setView("lv_news", itemView.findViewById(R.id.lv_news));
                    break;
                case TYPE_LayoutRead:
                    holder.setView("tv_reading_more", itemView.findViewById(R.id.tv_reading_more));
                    holder.setView("rl_content_read", itemView.findViewById(R.id.rl_content_read));
                    holder.setView("tv_title", itemView.findViewById(R.id.tv_title));
                    break;
                case TYPE_FirstPageSubTop:
                    holder.setView("iv_ad_1", itemView.findViewById(R.id.iv_ad_1));
                    holder.setView("iv_ad_2", itemView.findViewById(R.id.iv_ad_2));
                    holder.setView("iv_ad_3", itemView.findViewById(R.id.iv_ad_3));
                    break;
                case TYPE_BoughtSectionCover:
                    holder.setView("iv_cover", itemView.findViewById(R.id.iv_cover));
                    break;
                case TYPE_LayoutMore:
                    holder.setView("rl_more", itemView.findViewById(R.id.rl_more));
                    break;
                // Every other type of 0 or above uses the product card layout, so new product
                // package values need no case here.
                default:
                    //默认视图布局
                    if (type >= 0) {
                        // 以下皆为产品视图布局
                        holder.setView("iv_cover", itemView.findViewById(R.id.iv_cover));
                        holder.setView("tv_name", itemView.findViewById(R.id.tv_name));
                        holder.setView("tv_price", itemView.findViewById(R.id.tv_price));
                        holder.setView("tv_hot", itemView.findViewById(R.id.tv_hot));
                        holder.setView("iv_cover_vip", itemView.findViewById(R.id.iv_cover_vip));
                    }
                    break;
            }
        }

        @Override
        protected void bindView_P(final BaseJonsArrayAdapter_Rv.MyViewHolder holder, final JSONObject bean, int type) {
            switch (type) {
                // Coupon cover: height is imgWidth / W_H, so W_H 1 gives a square 480 × 480 px
                // cell in the two-column example.
                case TYPE_BoughtSectionCover: {
                    String Pic = JsonUtil.getObjValue(bean, "Pic", "");
                    double W_H = JsonUtil.getObjValue(bean, "W_H", 1.0);
                    ImageView iv_cover = (ImageView) holder.getView("iv_cover");
                    ViewGroup.LayoutParams layoutParams = iv_cover.getLayoutParams();
                    int showimgheight = (int) (imgWidth / W_H);
                    layoutParams.height = showimgheight;
                    iv_cover.setLayoutParams(layoutParams);
                    //设置显示图片
                    if (!Pic.equals(iv_cover.getTag())) {
                        // The URL stored as the tag prevents reloading the same image each time a
                        // recycled holder is rebound with the same item.
                        iv_cover.setTag(Pic);
                        iv_cover.setImageResource(R.drawable.examplepackage);
                        mImageLoader.displayImage(Pic, iv_cover, options);
                    }
                    setOnClickListener(iv_cover, holder);
                    break;
                }
                case TYPE_LayoutMore: {
                    View rl_more = holder.getView("rl_more");
                    ViewGroup.LayoutParams layoutParams = rl_more.getLayoutParams();
                    // The "more" cell is made as tall as the cell image width, a square in the
                    // grid; the whole cell is clickable.
                    layoutParams.height = imgWidth;
                    rl_more.setLayoutParams(layoutParams);
                    setOnClickListener(holder.itemView, holder);
                    break;
                }
                default: {
                    //默认视图布局
                    if (type >= 0) {
                        // 以下皆为产品视图布局
                        String cover = JsonUtil.getObjValue(bean, "Pic", "");
                        String name = JsonUtil.getObjValue(bean, "TypeName", "");
                        String bookName = JsonUtil.getObjValue(bean, "BookName", "");
                        double price = JsonUtil.getObjValue(bean, "Price", 0d);
                        int viewNum = JsonUtil.getObjValue(bean, "ViewNum", 0);
                        // A view count of 0 is replaced with a random number from
                        // ToolsUtil.getRandomInt(10, 99), drawn again on each bind.
                        if (viewNum == 0) {
                            viewNum = ToolsUtil.getRandomInt(10, 99);
                        }
                        double W_H = JsonUtil.getObjValue(bean, "W_H", 1.0);
                        //设置显示图片
                        ImageView iv_cover = (ImageView) holder.getView("iv_cover");
                        ViewGroup.LayoutParams layoutParams = iv_cover.getLayoutParams();
                        // Card image height is imgWidth / W_H; e.g. imgWidth 480 with W_H 0.75
                        // gives 640 px, and W_H 1.5 gives 320 px.
                        int showimgheight = (int) (imgWidth / W_H);
                        layoutParams.height = showimgheight;
                        iv_cover.setLayoutParams(layoutParams);
                        //是否显示标签
                        int isVipBuy = JsonUtil.getObjValue(bean, "IsVipBuy", 1);
                        ImageView iv_cover_vip = (ImageView) holder.getView("iv_cover_vip");
                        // IsVipBuy defaults to 1, which hides the badge; any other value shows it.
                        iv_cover_vip.setVisibility(isVipBuy == 1 ? View.GONE : View.VISIBLE);
                        if (!cover.equals(iv_cover.getTag())) {
                            iv_cover.setTag(cover);
                            // Taller-than-wide covers (W_H below 1) get the book_default
                            // placeholder, others examplepackage, until the real image arrives.
                            iv_cover.setImageResource(W_H < 1 ? R.drawable.book_default : R.drawable.examplepackage);
                            mImageLoader.displayImage(cover, iv_cover, options);
                        }
                        // 设置价格
                        TextView tv_price = (TextView) holder.getView("tv_price");
                        ToolsUtil.setTextViewWithPrice(mContext, price, tv_price);
                        TextView tv_name = (TextView) holder.getView("tv_name");
                        BookUtil.setBookNameWithType_v2(mContext, tv_name, bookName, 0, type, name);
                        // 阅读量
                        TextView tv_hot = (TextView) holder.getView("tv_hot");
                        ToolsUtil.setTextDrawable(tv_hot, ic_hot, ToolsUtil.getReadNum(viewNum));
                        // 监听事件
                        setOnClickListener(holder.itemView, holder);
                    } else {
                        //未定义布局，默认适配器类布局生成器
                        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                        // Section rows span all columns of the staggered grid; this is set on each
                        // bind because holders are recycled.
                        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                            params.setFullSpan(true);
                        }
                        switch (type) {
                            case TYPE_LayoutFollow: {
                                setOnClickListener(holder.getView("tv_typemode_more"), holder);
                                // Rebuilds the row's tabs on each bind because the holder may have
                                // been recycled since the follow list or selection changed.
                                setFollowView((LinearLayout) holder.getView("ll_tabclasslayout"), true);// 适配器复用
                                final ObservableHorizontalScrollView scroll = (ObservableHorizontalScrollView) holder.getView("hs_classtools");
                                // Posted so the offset is applied after the freshly added tabs are
                                // laid out.
                                scroll.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Object tag = hs_classtools.getTag();
                                        if (tag != null) {
                                            Integer lastScrollX = (Integer) tag;
                                            if (lastScrollX >= 0) {
                                                scroll.scrollTo(lastScrollX, 0);
                                            }
                                        }
                                    }
                                });
                                scroll.setScrollViewListener(scrollListener);
                                break;
                            }
                            case TYPE_FirstPageTop: {
                                AutoScrollViewPager vp_carousel = (AutoScrollViewPager) holder.getView("theme_vp_carousel");
                                LinearLayout ll_dots = (LinearLayout) holder.getView("theme_ll_dots");
                                vp_carousel.setOnTouchListener(touchViewPager);
                                JSONArray array = JsonUtil.getJsonArray(bean, "list");
                                if (array != null) {
                                    Object o = vp_carousel.getTag();
                                    // The carousel adapter is replaced only when there is none yet
                                    // or the "_ImageUrl" values differ from the list stored in the
                                    // pager's tag, so rebinding the same ads keeps the current
                                    // page and auto-scroll.
                                    if (o == null || JsonUtil.compare(array, (JSONArray) o, "_ImageUrl") != 0) {
                                        vp_carousel.setTag(array);
                                        vp_carousel.setAdapter(new GuideAdapter(vp_carousel, ll_dots, array));
                                        vp_carousel.startAutoScroll();

                                    }
                                }

                                break;
                            }
                            case TYPE_News: {
                                // 点击跳转到快讯列表
                                ListView lv_news = (ListView) holder.getView("lv_news");
                                setOnClickListener(holder.getView("tv_news_more"), holder);

                                JSONArray array = JsonUtil.getJsonArray(bean, "list");
                                if (array != null) {
                                    // A new news adapter is created on each bind from the row's
                                    // "list".
                                    lv_news.setAdapter(new NewsAdapter(array));
                                }
                                break;
                            }
                            case TYPE_LayoutRead:
                                setOnClickListener(holder.getView("tv_reading_more"), holder);
                                setReadingView(holder);
                                break;
                            case TYPE_FirstPageSubTop:
                                ImageView iv_ad_1 = (ImageView) holder.getView("iv_ad_1");
                                ImageView iv_ad_2 = (ImageView) holder.getView("iv_ad_2");
                                ImageView iv_ad_3 = (ImageView) holder.getView("iv_ad_3");
                                JSONArray array = JsonUtil.getJsonArray(bean, "list");
                                // Three fixed slots: slots past the end of the list get a null
                                // object and are hidden. Rows of this type are only built from
                                // lists with at least two entries.
                                setAdsView(iv_ad_1, JsonUtil.getJsonObject(array, 0), array.length());
                                setAdsView(iv_ad_2, JsonUtil.getJsonObject(array, 1), array.length());
                                setAdsView(iv_ad_3, JsonUtil.getJsonObject(array, 2), array.length());
                                break;
                        }
                    }
                    break;
                }
            }
        }

        // 动态设置ad的比例设定
        private void setAdsView(ImageView iv_ad, final JSONObject object, int length) {
            try {
                // A null object hides the slot, e.g. slot three when the list has two ads.
                if (object == null) {
                    iv_ad.setVisibility(View.GONE);
                    return;
                }
                ViewGroup.LayoutParams layoutParams = iv_ad.getLayoutParams();
                String imgurl = JsonUtil.getObjValue(object, "_ImageUrl", "");
                // Height follows the aspect ratio read from the image URL, with 25:8 when it
                // yields 0. Example: 1080 px screen at density 3, three ads: width = (1080 − 144)
                // / 3 = 312 px and height = 312 / 3.125 ≈ 99 px.
                float imgUrlW_H = ToolsUtil.getImgUrlW_H(imgurl);
                if (imgUrlW_H == 0) {
                    imgUrlW_H = 25f / 8f;
                }
                int width = (screenWidth - DensityUtil.dip2px(mContext, 24 + 24)) / length;
                int height = (int) (width / imgUrlW_H);
                layoutParams.height = height;
                iv_ad.setLayoutParams(layoutParams);
                // The ad JSON is stored as the tag so linkClick can route the tap.
                mImageLoader.displayImage(imgurl, iv_ad, options);
                iv_ad.setTag(object);
                iv_ad.setOnClickListener(linkClick);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void clickView_P(View view, BaseJonsArrayAdapter_Rv.MyViewHolder holder, JSONObject bean, final int position) {
            // Routes clicks by row type; each branch only runs for views given listeners in
            // bindView_P.
            int viewType = getItemViewType(position);
            if (viewType == TYPE_BoughtSectionCover) {
                // Only the "CouponCenter" cover type does anything; other "Type" values fall
                // through without action.
                String type = JsonUtil.getObjValue(bean, "Type", "");
                switch (type) {
                    case "CouponCenter":
                        // 点击去领取优惠券
                        OpenActivityUtils.openActivity(mContext, CouponCenterActivity.class, -1);
                        break;
                }
            } else if (viewType == TYPE_LayoutMore) {
                // 跳转到更多，根据之前的分类
                if (tempClass != null) {
                    // The "more" cell opens the class listing for the selected class, using its
                    // "EbookClass" and "ShortName"; without a selected class the click does
                    // nothing.
                    String proClass = JsonUtil.getObjValue(tempClass, "EbookClass", "");
                    String className = JsonUtil.getObjValue(tempClass, "ShortName", "");
                    // The navigation name list is replaced with a single "首页" entry before the
                    // listing opens.
                    ActivityCollector.nameList = new ArrayList<String>();// 清除存储的留念分类
                    ActivityCollector.nameList.add("首页");
                    ToolsUtil.openClassActivity(mContext, null, proClass, className, "1", false);
                }
            } else if (viewType >= 0) {
                // Product clicks: types 0–6 open the e-book detail, 9 the tk detail, 10 and 13 a
                // web book page, 11 a web SKU page and 14 the live course screen. Types 7, 8 and
                // 12 have no case and do nothing.
                int bookid = JsonUtil.getObjValue(bean, "BookID", -1);
                final String bookName = JsonUtil.getObjValue(bean, "BookName", "");
                switch (getItemViewType(position)) {
                    case 0:// 纸质
                    case 1:// 电子
                    case 2:// 手机端
                    case 3:// 纸质课程
                    case 4:// 视频
                    case 5:// MP3
                    case 6:// MP4
                        OpenActivityUtils.openEbookDetail(mContext, bookid + "");
                        break;
                    case 9:// 题库
                        OpenActivityUtils.openTkDetail(mContext, bookid + "");
                        break;
                    case 10:// 3G有声书
                    case 13:// 中图音像
                        // The page address is built from URL.BaseInterface_Book and the BookID.
                        String url = URL.BaseInterface_Book + "/view/book/" + bookid + ".html";
                        ToolsUtil.openWeb(mContext, url, bookName);
                        break;
                    case 11:// 资料
                        String url1 = URL.BaseInterface_Book + "/book/detail/SkuDetail.aspx?id=" + bookid;
                        ToolsUtil.openWeb(mContext, url1, bookName);
                        break;
                    case 14:// 直播
                        Intent intent = new Intent(mContext, LivingDetailActivity.class);
                        intent.putExtra("courseID", bookid + "");
                        intent.putExtra("LEFT_TITLE", "返回");
                        mContext.startActivity(intent);
                        break;
                }
            }
            // Clicks on the news row's "more" view open the news list screen.
            if (viewType == TYPE_News) {
                // 跳转到快讯列表
                Intent intent = new Intent(mContext, examNewsListActivity.class);
                intent.putExtra("title", "快讯");
                intent.putExtra("LEFT_TITLE", "首页");
                mContext.startActivity(intent);
            }
            if (viewType == TYPE_LayoutRead) {
                // In the reading row, tv_reading_more opens the reader list and rl_content_read
                // opens the product stored in its tag; a null tag (product not loaded yet) is
                // ignored.
                int id = view.getId();
                switch (id) {
                    case R.id.tv_reading_more: {// 进入阅读器
                        ToolsUtil.openClass(mContext, "首页", "com.alrovia.ReadingActivity", null);
                        break;
                    }
                    case R.id.rl_content_read: {
                        Object tag = view.getTag();
                        if (tag == null) {
                            return;
                        }
                        if (tag instanceof BookBean) {
                            BookBean book = (BookBean) tag;
                            // A purchased e-book that the SharedUtil.isBuyXiaJia check flags opens
                            // its detail page instead of the reader.
                            if (SharedUtil.isBuyXiaJia(mContext, book)) {
                                OpenActivityUtils.openEbookDetail(mContext, book.getId());
                                return;
                            }
                            OpenActivityUtils.openEbook(mContext, book, null);
                        }
                        if (tag instanceof OffLineTikuBean) {
                            OffLineTikuBean bean2 = (OffLineTikuBean) tag;
                            // 判断是否是下架资源
                            if (SharedUtil.isBuyXiaJiaTk(mContext, bean2)) {
                                // The same check exists for tk items, which then open the tk
                                // detail instead of starting practice.
                                OpenActivityUtils.openTkDetail(mContext, bean2.getQuestionID());
                                return;
                            }
                            OpenActivityUtils.openDoTk(mContext, bean2);
                        }
                        break;
                    }
                }
            }
            if (viewType == TYPE_LayoutFollow) {
                // Reached from the row's tv_typemode_more listener; the result is handled by the
                // fragment's onActivityResult under REQUEST_CODE_BOOK_CATEGORY.
                Intent intent = new Intent(mContext, FollowClassActivity.class);
                ExamStudyFragment_v2.this.mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_BOOK_CATEGORY);
            }
        }

        @Override
        protected void loadMoreData(int pageIndex) {
            // Called by the base adapter when it wants the next page; loadMoreBooks requests it
            // with the current class and order.
            loadMoreBooks(pageIndex);
        }

        @Override
        protected int createView_P(final int type) {
            switch (type) {
                case TYPE_FirstPageTop:
                    return R.layout.item_carousel_info;
                case TYPE_News:
                    return R.layout.item_news_info;
                case TYPE_FirstPageSubTop:
                    return R.layout.item_ads_info;
                case TYPE_LayoutRead:
                    return R.layout.item_reading_info;
                case TYPE_LayoutFollow:
                    return R.layout.item_follow_classes;
                case TYPE_NoneInfo:
                    return R.layout.list_item_product_none;
                case TYPE_BoughtSectionCover:
                    return R.layout.item_image_round;
                case TYPE_LayoutMore:
                    return R.layout.item_more_categoty;
            }
            // All types 0 and above share the product card layout; a negative type without a case
            // returns 0.
            if (type >= 0) {
                return R.layout.item_product_recomm_info;
            }
            return 0;
        }

        // 返回第一个相同类型布局
        public int findPosition(int type) {
            // Linear scan returning the first row whose type matches, or −1. It is called on every
            // scroll event and tab action, so its cost grows with the number of loaded products.
            for (int i = 0; i < mList.length(); i++) {
                if (getItemViewType(i) == type) {
                    return i;
                }
            }
            return -1;
        }

        public void resetData(JSONArray arr) {
            try {
                // Replaces the whole list and resets paging to page 1 with no end reached and
                // nothing loading, then tells the callback to hide its top button.
                mList = arr;
                isDataEnd = false;
                pageIndex = 1;
                isRequestLoading = false;
                notifyDataSetChanged();
                //重置置顶时，需要隐藏置顶
                if (callBack != null) {
                    callBack.hideTop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void beginReset() {
            // Marks the adapter as loading without touching the list; resetBook clears the flag
            // after the new page is in place.
            isRequestLoading = true;
        }

        public void resetBook(JSONArray array, boolean isEnd) {
            try {
                // JsonUtil.removeArray is called with the follow row's position before a fresh
                // coupon cover and the new products are appended, so the product rows are rebuilt
                // below the follow row on each class change.
                int position = findPosition(TYPE_LayoutFollow);
                JsonUtil.removeArray(mList, position);
                JSONObject couponCenter = JsonUtil.initJSONObject(new BaseKeyValue("Package", TYPE_BoughtSectionCover),
                        new BaseKeyValue("Pic", URL.CouponCenter), new BaseKeyValue("W_H", 1), new BaseKeyValue("Type", "CouponCenter"));
                mList.put(couponCenter);
                JsonUtil.addArray(mList, array);
                // An empty page adds a TYPE_NoneInfo row, which uses the "no product" layout as a
                // full-width row.
                if (array.length() == 0) {
                    JSONObject noneBean = new JSONObject().put("Package", TYPE_NoneInfo);
                    mList.put(noneBean);
                }
                //重置了加载状态
                this.isDataEnd = isEnd;
                this.pageIndex = 1;
                notifyDataSetChanged();
                //重置置顶时，需要隐藏置顶
                if (callBack != null) {
                    callBack.hideTop();
                }
                // The loading flag is cleared 500 ms after the swap, and checkMoreData then runs
                // so a short first page can lead straight into the next load.
                rv_mode_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRequestLoading = false;
                        checkMoreData();
                    }
                }, 500);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void addReadData() {
            try {
                // The reading row goes just above the follow row; without a follow row nothing is
                // inserted.
                int position = findPosition(TYPE_LayoutFollow);
                if (position >= 0) {
                    JSONObject reading = new JSONObject().put("Package", TYPE_LayoutRead);
                    mList = JsonUtil.insertJson(position, mList, reading);
                    notifyItemInserted(position);
                    // Rows from the insert point to the end are rebound because their positions
                    // all shifted by one.
                    notifyItemRangeChanged(position, getItemCount() - position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setFollowView(LinearLayout layout, boolean isReset) {
            try {
                // Copies the pinned layout's tag onto the row's layout before rebuilding the tabs
                // in the same way as the fragment's setFollowView.
                layout.setTag(ll_tabclasslayout.getTag());
                if (isReset) {
                    layout.removeAllViews();
                    View view = getClassTab(null, layout);
                    layout.addView(view);
                    // 同时设置关注班级
                    String followClass = SharedUtil.getFollowClass(mContext);
                    JSONArray listClass = JsonUtil.getJsonArray(followClass, "list");
                    if (listClass != null) {
                        for (int i = 0; i < listClass.length(); i++) {
                            JSONObject jObject = JsonUtil.getJsonObject(listClass, i);
                            View viewTemp = getClassTab(jObject, layout);
                            layout.addView(viewTemp);
                        }
                    }
                } else {
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        View view = layout.getChildAt(i);
                        JSONObject tag = (JSONObject) view.getTag();
                        setClassTab(tag, view, layout);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setReadingView(BaseJonsArrayAdapter_Rv.MyViewHolder holder) {
            ProductBean reading = ToolsUtil.getReading(mContext);
            // Shows the current reading product's name. When no local copy exists, plat 1 requests
            // the e-book detail and plat 3 the tk detail; other plat values make no request.
            if (reading != null) {
                final TextView tv_title = (TextView) holder.getView("tv_title");
                tv_title.setText(reading.getName());
                int plat = reading.getPlat();
                int bookid = reading.getBookid();
                Object localProduct = SharedUtil.getLocalProduct(mContext, plat, bookid, null);
                if (localProduct == null) {// 需要更新
                    switch (plat) {
                        case 1:
                            requestEbookDetail(bookid);
                            break;
                        case 3:
                            requestTkDetail(bookid);
                            break;
                    }
                } else {
                    // A local BookBean is titled through BookUtil with its package type; a local
                    // tk item is titled with type 9.
                    if (localProduct instanceof BookBean) {
                        BookBean book = (BookBean) localProduct;
                        int bookType = book.getPackageType();
                        BookUtil.setBookNameWithType_v2(mContext, tv_title, book.getName(), book.isReCommend, bookType, "");
                    }
                    if (localProduct instanceof OffLineTikuBean) {
                        OffLineTikuBean book = (OffLineTikuBean) localProduct;
                        BookUtil.setBookNameWithType_v2(mContext, tv_title, book.getQuestionName(), 0, 9, "");
                    }
                    // The click target gets the local product as its tag, which clickView_P uses
                    // to open the reader or practice screen.
                    View rl_content_read = holder.getView("rl_content_read");
                    rl_content_read.setTag(localProduct);
                    setOnClickListener(rl_content_read, holder);
                }
            }
        }
    }

    /**
     * 轮播图Adapter
     */
    private class GuideAdapter extends BasePaperAdapter {

        private LinearLayout main_ll_dots;
        private AutoScrollViewPager main_vp_ads;

        public GuideAdapter(AutoScrollViewPager vp_ads, LinearLayout ll_dots, JSONArray listAds) {
            // The base adapter starts with an empty list; the pages are built immediately
            // afterwards by createView and assigned to views.
            super(ExamStudyFragment_v2.this.mContext, new ArrayList<View>());
            this.main_ll_dots = ll_dots;
            this.main_vp_ads = vp_ads;
            views = createView(listAds);
            notifyDataSetChanged();
        }

        @Override
        protected List<View> createView(JSONArray listAds) {
            // Builds one rounded image page per ad, resizes the pager, builds one dot per ad and
            // sets the starting page. An empty or null list leaves no pages and a 120 px tall
            // pager.
            List<View> views = new ArrayList<View>();
            try {
                if (listAds != null && listAds.length() > 0) {
                    // 设置的画廊效果比较ok，周边间距也相等

                    int height = (int) ((screenWidth - DensityUtil.dip2px(mContext, 32)) * 0.32f);
                    int padding = DensityUtil.dip2px(mContext, 16);
                    // Pager height is 32% of the screen width minus 32 dp; e.g. a 1080 px screen
                    // at density 3 gives (1080 − 96) × 0.32 ≈ 314 px, with 16 dp side margins and
                    // 8 dp top and bottom.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                    layoutParams.leftMargin = padding;
                    layoutParams.rightMargin = padding;
                    layoutParams.topMargin = padding / 2;
                    layoutParams.bottomMargin = padding / 2;
                    main_vp_ads.setLayoutParams(layoutParams);
                    main_vp_ads.invalidate();
                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llParams.bottomMargin = padding / 2;
                    main_ll_dots.removeAllViews();
                    // 如果只有两张图片，则复制一份再添加
                    int number = 1;
                    // Exactly two ads are added twice, giving four pages; dots are still created
                    // per ad, so there are two dots.
                    if (listAds.length() == 2) {
                        number++;
                    }
                    for (int k = 0; k < number; k++) {
                        for (int i = 0; i < listAds.length(); i++) {
                            JSONObject ad = JsonUtil.getJsonObject(listAds, i);
                            ImageView imageView = new C2RoundAngleImageView(mContext);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 此处要设置为fitxy或者fitcenter
                            mImageLoader.displayImage(JsonUtil.getObjValue(ad, "_ImageUrl", ""), imageView, options);
                            imageView.setTag(ad);
                            imageView.setOnClickListener(linkClick);
                            views.add(imageView);
                        }
                    }
                    for (int i = 0; i < listAds.length(); i++) {
                        ImageView tempDot = new ImageView(mContext);
                        tempDot.setLayoutParams(llParams);
                        tempDot.setScaleType(ImageView.ScaleType.CENTER);
                        tempDot.setPadding(DensityUtil.dip2px(mContext, 4), 0, DensityUtil.dip2px(mContext, 4), 0);
                        tempDot.setImageResource(R.drawable.guide_dot);
                        // The first dot starts enabled and the rest disabled; the pager updates
                        // them once it has the indicator.
                        if (i == 0) {
                            tempDot.setEnabled(true);
                        } else {
                            tempDot.setEnabled(false);
                        }
                        main_ll_dots.addView(tempDot);
                    }
                    // A single ad hides the dots and keeps page 0 as the start.
                    if (listAds.length() <= 1) {
                        main_ll_dots.setVisibility(View.GONE);
                    } else {
                        main_vp_ads.setIndicator(main_ll_dots);
                        // Starts far into the int range at a multiple of the page count. Example
                        // with three pages: second = 2147483647 / 6 = 357913941, start item =
                        // 1073741823, which lies on the first page's place in the cycle, with room
                        // to swipe either way.
                        int second = Integer.MAX_VALUE / (views.size() * 2);//第二圈开始
                        main_vp_ads.setCurrentItem(second * views.size());
                    }

                } else {
                    // With no ads the pager is given a fixed 120 px height.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 120);
                    main_vp_ads.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return views;
        }

    }

    private class ScrollAction implements Runnable {
        /**
         * Index of the tab to reveal in the tab layout; 0 is the recommended tab.
         */
        private int position;

        public ScrollAction(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            try {
                View view = ll_tab_top;
                // Targets the pinned bar when it is visible, otherwise the follow row if it is
                // bound, and falls back to the pinned bar when the row is not bound.
                if (ll_tab_top.getVisibility() == View.GONE) {
                    int followPosition = modeAdapter.findPosition(ModeTypeAdapter.TYPE_LayoutFollow);
                    RecyclerView.ViewHolder holder = rv_mode_list.findViewHolderForAdapterPosition(followPosition);
                    if (holder != null) {
                        view = holder.itemView;
                    }
                }
                LinearLayout ll_tabclasslayout1 = (LinearLayout) view.findViewById(R.id.ll_tabclasslayout);
                final ObservableHorizontalScrollView hs_classtools1 = (ObservableHorizontalScrollView) view.findViewById(R.id.hs_classtools);
                // getChildAt returns null for an index past the last tab, and the call on it
                // throws into the catch, which ends this action without retrying.
                int left_0 = ll_tabclasslayout1.getChildAt(position).getLeft();
                int width = ll_tabclasslayout1.getWidth();
                // Layout is treated as done when either the tab's left edge or the layout width is
                // positive; for tab 0 the left edge stays 0, so the width decides.
                if (left_0 > 0 || width > 0) {
                    // 布局已完成，滚动到对应tab
                    hs_classtools.setTag(left_0);
                    hs_classtools1.smoothScrollTo(left_0, 0);
                } else {
                    // Before layout, the action reposts itself every 50 ms until the tabs have
                    // positions.
                    ll_tabclasslayout1.postDelayed(this, 50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class NewsAdapter extends BaseJsonArrayAdapter_Lv {

        /**
         * Binds the "list" array of a news section into a ListView row, one title and date per
         * entry.
         */
        public NewsAdapter(JSONArray mList) {
            super(ExamStudyFragment_v2.this.mContext, mList);
        }

        @Override
        protected int createView(int type) {
            return R.layout.item_new_info;
        }

        @Override
        protected void initView(ViewHolder_Lv holder, View convertView, int position) {
            // 初始化资源
            holder.setView("tv_new_title", convertView.findViewById(R.id.tv_new_title));
            holder.setView("tv_new_date", convertView.findViewById(R.id.tv_new_date));
        }

        @Override
        protected void bindView(ViewHolder_Lv holder, final JSONObject bean, int position, int type) {
            // 设置资源数据
            TextView tv_new_title = (TextView) holder.getView("tv_new_title");
            tv_new_title.setText(JsonUtil.getObjValue(bean, "Title", ""));
            TextView tv_new_date = (TextView) holder.getView("tv_new_date");
            // 设置时间显示
            String PubDate = JsonUtil.getObjValue(bean, "PubDate", "");
            // The "PubDate" string is formatted as "MM-dd" through TimeUtil.dateToString with the
            // pattern "[^0-9]".
            tv_new_date.setText(TimeUtil.dateToString(PubDate, "MM-dd", "[^0-9]"));
            // A click opens the "PageUrl" in BookWebActivity titled with the entry's "Title".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 打开快讯网页
                    Intent intent = new Intent(mContext, BookWebActivity.class);
                    intent.putExtra("title", JsonUtil.getObjValue(bean, "Title", ""));
                    intent.putExtra("url", JsonUtil.getObjValue(bean, "PageUrl", ""));
                    intent.putExtra("LEFT_TITLE", "首页");
                    mContext.startActivity(intent);
                    //录入资源
                    if (SCApplication.JAnalyticsInterfaceinit) {
                        // The "web_news" count event is recorded only when
                        // SCApplication.JAnalyticsInterfaceinit is true, with the opened URL as
                        // its parameter.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("url", JsonUtil.getObjValue(bean, "PageUrl", ""));
                        ToolsUtil.addCountEvent(mContext, "web_news", map);
                    }
                }
            });

        }
    }

}
