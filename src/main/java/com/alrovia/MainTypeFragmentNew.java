/*
 * Builds a home-screen fragment with an ad carousel, a strip of category tabs and a
 * pull-to-refresh feed that mixes articles, e-books, videos, live streams and pending video
 * uploads. Selecting a tab sets tempTag. resetToolsAdapter, refleshToolsAdapter and
 * addMoreToolsAdapter then fetch a page for that tag id, from a per-tag cache or over the Volley
 * queue, and pass it to MyToolsAdapter through setList, addPreviousPage or addNextPage. Each
 * response is compared with the current tempTag id and is dropped for display when the user has
 * switched tabs meanwhile. The adapter wraps each entity in a MakeListEntity row, picks a view
 * type per row, and on tag -2 runs saved video uploads whose progress it draws into the visible
 * rows. A content observer registered in onCreateView rebuilds tabs and feed when an upload is
 * published, and unregist removes it.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.school.utils.StorageUtil;
import com.alrovia.adapter.MyLinearLayoutManager;
import com.alrovia.adapter.PicsAdapter;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.BookMakeEntity;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.MakeListEntity;
import com.alrovia.bean.ModeTypeBean;
import com.alrovia.bean.ShopEntity;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.bookeditor.MyBookEditActivity;
import com.alrovia.bookeditor.SubEBookClassActivity;
import com.alrovia.bookeditor.live.LivePlayerActivity;
import com.alrovia.jzvideo.JZVideoPlayer;
import com.alrovia.jzvideo.JZVideoPlayerManager;
import com.alrovia.jzvideo.JZVideoPlayerStandard;
import com.alrovia.net.CustomMultipartEntity;
import com.alrovia.net.HttpUtil;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DefaultJsonUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.AutoScrollViewPager;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.MyRecyclerView;
import com.alrovia.view.MyyMaintypeView;
import com.alrovia.view.ObservableHorizontalScrollView;
import com.alrovia.view.PullToRefreshView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainTypeFragmentNew extends BaseFragment implements OnClickListener {
    /**
     * Ceiling for pageNo, the cache page index used by addMoreToolsAdapter: both page adders clamp
     * pageNo to MAX_CACHE_PAGE - 1, which is 19 with the value here.
     */
    public static int MAX_CACHE_PAGE = 20;
    private String title;
    private View view;
    private Activity mContext;
    private TextView theme_tv_class;
    private AutoScrollViewPager theme_vp_carousel;
    private LinearLayout theme_ll_dots;
    private ObservableHorizontalScrollView hs_classtools;
    private LinearLayout ll_tabclasslayout;
    private MyRecyclerView lv_toollist;
    /**
     * Number of entries requested per page, set in onCreate to columnCount * 5, so a screen
     * fitting 3 columns asks for 15.
     */
    private int pageSize;
    private MyyMaintypeView maintypeView;
    private View tv_tools_none;
    private ImageView loading_gif;
    private ArrayList<BookTypeBean> tabList;
    private PullToRefreshView mRefreshViewTools;
    /**
     * Image options: options is used for the carousel, single thumbnails and video posters,
     * options2 for video author heads, options3 for e-book covers (not cached on disk, sampled
     * down by powers of 2), options4 rounds corners by 3dp.
     */
    private DisplayImageOptions options, options2, options3, options4;
    private MyProgressDialog pd;
    private int width;
    private int colorSelect = Color.parseColor("#333333");// 选中label字体颜色
    private int colorSelectUn = Color.parseColor("#999999");// 未选中label字体颜色
    private int colorRead = Color.parseColor("#959595");// 已读
    private int colorRead2 = Color.parseColor("#cfcfcf");// 已读
    /**
     * Currently selected tab. setTabView sets it to the bean whose ischeck is 1, and every
     * asynchronous handler compares Integer.parseInt(tempTag.getId()) with its own tag id before
     * touching the list.
     */
    private BookTypeBean tempTag;// tab标记
    private List<ShopEntity> shopList = new ArrayList<>();

    private MyToolsAdapter toolAdapter;
    private ImageView theme_iv_search;
    private ImageView iv_maintype;

    /**
     * Direction for helpAction: true slides the help button out to the right, false slides it
     * back.
     */
    private boolean isHideHelp;
    private ImageView help_tool;
    private String CityName, ShowName;

    private PublishSuccessObserver mPublishSuccessObserver;
    private LinearLayoutManager toolManager;
    /**
     * Player most recently auto-started on the video tab. Its view tag holds the adapter position
     * it was started for, which the idle-scroll logic compares to avoid restarting the same video.
     */
    private JZVideoPlayerStandard tempVideo;
    /**
     * Set by the share actions when tempVideo was in state 3 at that moment, and read when the
     * SHARE_VIDEO result arrives.
     */
    private boolean resumeVideo;

    public MainTypeFragmentNew() {

    }

    /**
     * The title lives only in this field and is not put into arguments, so when the no-argument
     * constructor is used, title stays null and onCreateView keeps the layout's own title text.
     */
    @SuppressLint("ValidFragment")
    public MainTypeFragmentNew(String title) {
        this.title = title;
    }

    /**
     * Must run before onCreateView: the adapter built in initBookTools reads width and
     * columnCount, which are only set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        pd = new MyProgressDialog(mContext);
        width = ToolsUtil.getScreenPixels(mContext)[0];
        options = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .showImageForEmptyUri(null).showImageOnFail(null).cacheInMemory(false).cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_women)
                .showImageForEmptyUri(R.drawable.head_women)
                .showImageOnFail(R.drawable.head_women).cacheInMemory(false)
                .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
        options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default).showImageForEmptyUri(R.drawable.book_default)
                .showImageOnFail(R.drawable.book_default).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(false).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        options4 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_women)
                .showImageForEmptyUri(R.drawable.head_women)
                .showImageOnFail(R.drawable.head_women).cacheInMemory(false)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(mContext, 3))).build();
        // Columns are screen width divided by 120dp. For example, 1080px at density 3 gives 1080 /
        // 360 = 3 columns and a pageSize of 15.
        columnCount = width / DensityUtil.dip2px(mContext, 120);
        pageSize = columnCount * 5;// 每页请求条目数
    }

    private int columnCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused, so listeners and tabs are set up only once per
        // fragment instance. The publish observer below is registered again only after unregist.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_layout_maintype_new, container, false);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            iv_maintype = (ImageView) view.findViewById(R.id.theme_iv_booktype);
            iv_maintype.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
            TextView tv = (TextView) view.findViewById(R.id.theme_tv_title);
            if (!TextUtils.isEmpty(title))
                tv.setText(title);

            theme_iv_search = (ImageView) view
                    .findViewById(R.id.theme_iv_search);
            theme_iv_search.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext, SearchNewActivity.class);
                    it.putExtra("LEFT_TITLE", "首页");
                    mContext.startActivity(it);
                }
            });
            theme_tv_class = (TextView) view.findViewById(R.id.theme_tv_class);
            theme_tv_class.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext, BookClassActivity.class);
                    it.putExtra("LEFT_TITLE", "首页");
                    mContext.startActivity(it);
                }
            });

            view.findViewById(R.id.rl_tools_book).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it1 = new Intent(mContext, NativeTopWebActivity.class);
                    it1.putExtra("title", "");
                    it1.putExtra("url", "http://edu-portal.example/mianfeizhizuo");
                    it1.putExtra("LEFT_TITLE", "首页");
                    mContext.startActivity(it1);
                }
            });
            view.findViewById(R.id.rl_tools_pay).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it1 = new Intent(mContext, NativeTopWebActivity.class);
                    it1.putExtra("title", "");
                    it1.putExtra("url", "http://edu-portal.example/fufeizhizuo");
                    it1.putExtra("LEFT_TITLE", "首页");
                    mContext.startActivity(it1);
                }
            });

            // initBookTools has to run before the theme block, because setThemeView restyles
            // help_tool, which is looked up there.
            initBookTools();

            initdata();

            // The theme is applied only when all of these hold: the cached topic JSON has a URL,
            // the local theme config has a "config3" section with a bg_pic file, and the current
            // time lies strictly between startTime and endTime. Any missing value or parse failure
            // lands in the catch and leaves the default look.
            try {
                String str = "https://app.edu-portal.example/app/AppTopic/AppTopicHandle.ashx?method=GetTopic&version=" + "android6.0";
                String json = SharedUtil.getLocalJson(mContext, str);
                if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(ParserJson.getTheme(json).getUrl())) {
                    String basePath = StorageUtil.getDiskFileDir("theme");
                    String configPath = "theme_config.txt";
                    String configJson = ToolsUtil.readingStringFromFile(mContext, basePath, configPath);
                    if (!TextUtils.isEmpty(configJson)) {
                        HashMap<String, String> theme = ParserJson.getThemeConfig(configJson, "config3");
                        File file = ToolsUtil.getConfigFile(theme, "bg_pic", basePath);
                        if (file != null) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date start, end;
                            start = sdf.parse(theme.get("startTime"));
                            end = sdf.parse(theme.get("endTime"));
                            Logger.e("", start.getTime() + "," + end.getTime() + "/" + System.currentTimeMillis());
                            if (start.getTime() < System.currentTimeMillis() && end.getTime() > System.currentTimeMillis()) {
                                setThemeView(theme, basePath);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The observer is registered with descendant notification on, so it also fires for URIs
        // below this one; uploadVideo notifies this exact URI after a successful publish.
        if (mPublishSuccessObserver == null) {
            mPublishSuccessObserver = new PublishSuccessObserver(new Handler());
            mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_publish_success"), true,
                    mPublishSuccessObserver);
        }
        return view;
    }

    /**
     * Removes the publish observer and clears the field, so the next onCreateView registers a
     * fresh one; an exception is printed and leaves the field unchanged.
     */
    public void unregist(Activity context) {
        try {
            context.getContentResolver().unregisterContentObserver(mPublishSuccessObserver);
            mPublishSuccessObserver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the already selected tab is tapped again and when the "last seen" row is tapped.
     * It only turns the refresh indicator on when it is not already refreshing; any exception,
     * such as views not yet created, is swallowed.
     */
    public void scrolltoTop() {
        try {
            lv_toollist.smoothScrollToPosition(0);
            if (!mRefreshViewTools.isRefreshing()) {
                mRefreshViewTools.setRefreshing(true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each image step has its own try, so a missing theme file skips only that image. bg_height
     * sizes the top bar in dp: with 80, the bar is 80dp tall with 32dp bottom padding, leaving the
     * top 48dp for its content.
     */
    private void setThemeView(HashMap<String, String> theme, String basePath) {
        try {
            ImageView iv_bg_top = (ImageView) view.findViewById(R.id.iv_bg_top);
            iv_bg_top.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, Integer.parseInt(theme.get("bg_height")))));
            LinearLayout theme_ll_maintop = (LinearLayout) view.findViewById(R.id.theme_ll_maintop);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, Integer.parseInt(theme.get("bg_height"))));
            // Passing -1 as the anchor is the value of RelativeLayout.TRUE, so this pins the bar
            // to the parent's top.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            theme_ll_maintop.setLayoutParams(layoutParams);
            if (Integer.parseInt(theme.get("bg_height")) > 48) {
                theme_ll_maintop.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, (Integer.parseInt(theme.get("bg_height")) - 48)));
            }
            BitmapUtil.displayImage(iv_bg_top, ToolsUtil.getConfigFile(theme, "bg_pic", basePath).getAbsolutePath(), DensityUtil.dip2px(mContext,360));
        } catch (Exception e) {
        }
        try {
            BitmapUtil.displayImage(iv_maintype, ToolsUtil.getConfigFile(theme, "pic_sweep", basePath).getAbsolutePath(), DensityUtil.dip2px(mContext,48));
        } catch (Exception e) {
        }
        try {
            BitmapUtil.displayImage(theme_iv_search, ToolsUtil.getConfigFile(theme, "pic_search", basePath).getAbsolutePath(), DensityUtil.dip2px(mContext,48));
        } catch (Exception e) {
        }
        try {
            // The help button takes help_width dp as its width and is pinned to the right edge,
            // centered vertically; the same width is passed to the image decode.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, Integer.parseInt(theme.get("help_width"))), RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            help_tool.setLayoutParams(lp);
            BitmapUtil.displayImage(help_tool, ToolsUtil.getConfigFile(theme, "pic_help", basePath).getAbsolutePath(), DensityUtil.dip2px(mContext,Integer.parseInt(theme.get("help_width"))));
        } catch (Exception e) {
        }
        // Unlike the surrounding steps this has no try, so a missing or malformed txt_color ends
        // setThemeView here; the catch in onCreateView absorbs it, and the logo, tool images and
        // colors below are then left at their defaults.
        int color_txt = Color.parseColor(theme.get("txt_color"));
        theme_tv_class.setTextColor(color_txt);
        final ImageView theme_iv_logo = (ImageView) view.findViewById(R.id.theme_iv_logo);
        try {
            BitmapUtil.displayImage(theme_iv_logo, ToolsUtil.getConfigFile(theme, "pic_logo", basePath).getAbsolutePath(), DensityUtil.dip2px(mContext, 48));
        } catch (Exception e) {

        }
        try {
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.top_book_tools_bg), ToolsUtil.getConfigFile(theme, "bg_top_book_tools", basePath).getAbsolutePath(), DensityUtil.dip2px(mContext, 320));
        } catch (Exception e) {

        }
        try {
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.iv_tools_book), ToolsUtil.getConfigFile(theme, "pic_tools_book", basePath).getAbsolutePath(), DensityUtil.dip2px(mContext, 36));
        } catch (Exception e) {

        }
        try {
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.iv_tools_pay), ToolsUtil.getConfigFile(theme, "pic_tools_pay", basePath).getAbsolutePath(), DensityUtil.dip2px(mContext, 36));
        } catch (Exception e) {

        }
        try {
            int color_book1 = Color.parseColor(theme.get("color_book1"));
            ((TextView) view.findViewById(R.id.tv_tools_book_info)).setTextColor(color_book1);
            color_book1 = Color.parseColor(theme.get("color_book2"));
            ((TextView) view.findViewById(R.id.tv_tools_book_info2)).setTextColor(color_book1);
        } catch (Exception e) {

        }
        try {
            int color_pay1 = Color.parseColor(theme.get("color_pay1"));
            ((TextView) view.findViewById(R.id.tv_tools_pay_info)).setTextColor(color_pay1);
            color_pay1 = Color.parseColor(theme.get("color_pay2"));
            ((TextView) view.findViewById(R.id.tv_tools_pay_info2)).setTextColor(color_pay1);
        } catch (Exception e) {

        }
    }

    /**
     * Wires the feed list, refresh view, tab strip, scroll behavior, carousel and city tab. The
     * order matters: tabs are built, and tempTag chosen, before the first resetToolsAdapter parses
     * tempTag's id.
     */
    private void initBookTools() {
        lv_toollist = (MyRecyclerView) view.findViewById(R.id.lv_toollist);
        toolManager = new MyLinearLayoutManager(mContext);
        lv_toollist.setLayoutManager(toolManager);

        loading_gif = (ImageView) view.findViewById(R.id.loading_gif);
        tv_tools_none = view.findViewById(R.id.tv_tools_none);
        maintypeView = (MyyMaintypeView) view.findViewById(R.id.v_maintype_tools);
        maintypeView.setVisibility(View.VISIBLE);
        maintypeView.setListener(new MyyMaintypeView.Listener() {

            @Override
            public void onContentPostionChanged(float offset) {
                // Pull-to-refresh may only start while the header view reports an offset of at
                // most 0.05; at any larger offset dragging is handed to the header view.
                if (offset <= 0.05) {
                    mRefreshViewTools.setcanDrag(true);
                } else {
                    mRefreshViewTools.setcanDrag(false);
                }
            }
        });
        maintypeView.setVisibility(View.VISIBLE);

        mRefreshViewTools = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh2);
        mRefreshViewTools.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always refreshes whichever tab is selected at that moment.
                refleshToolsAdapter(Integer.parseInt(tempTag.getId()));
            }
        });

        hs_classtools = (ObservableHorizontalScrollView) view.findViewById(R.id.hs_classtools);
        ll_tabclasslayout = (LinearLayout) view.findViewById(R.id.ll_tabclasslayout);

        // 分类更多
        view.findViewById(R.id.tv_typemode_more).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, AllClassTabActivity.class);
                it.putExtra("tag", tempTag);
                it.putExtra("list", tabList);
                mContext.startActivityForResult(it, Request_Result_Code.REQUEST_CODE_CHOOSECLASS);
            }
        });

        help_tool = (ImageView) view.findViewById(R.id.help_tool);
        help_tool.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, BookWebActivity.class);
                it.putExtra("title", "");
                it.putExtra("url", URL.GetMoney);
                it.putExtra("LEFT_TITLE", "首页");
                mContext.startActivity(it);
            }
        });

        toolAdapter = new MyToolsAdapter(mContext, new ArrayList<BookMakeEntity>());
        lv_toollist.setAdapter(toolAdapter);
        lv_toollist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int toolsState = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastPosition = toolManager.findLastVisibleItemPosition();
                // Loads the next page once the last visible position reaches the second-to-last
                // row, for example row 14 of 16 (15 entries plus the footer). isEnd is set by
                // addMoreToolsAdapter, so repeated onScrolled calls do not start a second load
                // while one is pending.
                if (!toolAdapter.isEnd && toolAdapter.getItemCount() > 0 && toolManager.findLastVisibleItemPosition() >= toolAdapter.getItemCount() - 2) {
                    addMoreToolsAdapter(Integer.parseInt(tempTag.getId()));
                }
                // Inline playback exists only on the video tab (-4). getLocalVisibleRect shows how
                // the player is clipped: a bottom equal to full height with a top past half means
                // more than half is hidden above; a top of 0 with a bottom under half means more
                // than half is hidden below. In either case playback pauses.
                if (toolAdapter.tagId == -4) {
                    if (tempVideo != null) {
                        Rect localRect = new Rect();
                        tempVideo.getLocalVisibleRect(localRect);
                        if (localRect.bottom == tempVideo.getHeight() && localRect.top > tempVideo.getHeight() / 2) {
                            Logger.e("下滑自动暂停视频", localRect.top + "/" + localRect.bottom);
                            tempVideo.onPausePlayingAndPreparing();
                        }
                        if (localRect.top == 0 && localRect.bottom < tempVideo.getHeight() / 2) {
                            Logger.e("上滑自动暂停视频", localRect.top + "/" + localRect.bottom);
                            tempVideo.onPausePlayingAndPreparing();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // When scrolling stops, image loading resumes, the help button slides
                        // back, and on the video tab a visible video may start.
                        mImageLoader.resume();
                        if (isHideHelp) {
                            isHideHelp = false;
                            help_tool.removeCallbacks(helpAction);
                            help_tool.post(helpAction);
                        }

                        if (toolAdapter.tagId == -4) {
                            // Auto-play happens only on Wi-Fi. The scan goes through visible rows
                            // and takes the first inline-video row (type 3) whose player is not
                            // clipped at the bottom and has less than half its height hidden
                            // above. A different tracked video is released first. If that same
                            // position is already in state 3, nothing is done. Otherwise the
                            // player becomes tempVideo and is started by clicking its start
                            // button. A failure on one row, such as a view not yet laid out, is
                            // printed and the scan continues.
                            if (HttpUtil.isWifi(mContext)) {
                                int firstVisibleItemPosition = toolManager.findFirstVisibleItemPosition();
                                int lastVisibleItemPosition = toolManager.findLastVisibleItemPosition();
                                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                                    try {
                                        if (toolAdapter.getItemViewType(i) == 3) {
                                            MyToolsAdapter.MyViewHolder holder = (MyToolsAdapter.MyViewHolder) recyclerView.getChildViewHolder(toolManager.findViewByPosition(i));
                                            Rect localRect = new Rect();
                                            holder.jzvd_player.getLocalVisibleRect(localRect);
                                            if (localRect.top < holder.jzvd_player.getHeight() / 2 && localRect.bottom == holder.jzvd_player.getHeight()) {
                                                if (tempVideo != null && (int) tempVideo.getTag() != i) {
                                                    JZVideoPlayer.releaseAllVideos();
                                                }
                                                // 当前视频已在播放
                                                if (tempVideo != null && (int) tempVideo.getTag() == i && holder.jzvd_player.currentState == 3) {
                                                    break;
                                                }
                                                tempVideo = holder.jzvd_player;
                                                tempVideo.setTag(i);
                                                Logger.e("自动播放视频" + i, localRect.top + "/" + localRect.bottom + ":" + holder.tv_title.getText());
                                                holder.jzvd_player.startButton.performClick();

                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mImageLoader.resume();
                        if (!isHideHelp) {
                            isHideHelp = true;
                            help_tool.removeCallbacks(helpAction);
                            help_tool.post(helpAction);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:

                        // During a fling (settling), image loading is paused to keep scrolling
                        // smooth; dragging and idle both resume it.
                        mImageLoader.pause();
                        if (!isHideHelp) {
                            isHideHelp = true;
                            help_tool.removeCallbacks(helpAction);
                            help_tool.post(helpAction);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // The stored tool tabs must contain at least one entry, because the first one is marked
        // selected so that setTabView picks it as tempTag. Cached top categories from the server
        // are appended after it.
        tabList = SharedUtil.getMaintypeToolsClass(mContext);
        tabList.get(0).setIscheck(1);

        ArrayList<BookTypeBean> mTopCategory = SharedUtil.getBookTopCategory(
                mContext, "http://app.edu-portal.example/App/EBookToolHandler.ashx?method=GetTopCategory");
        if (mTopCategory != null && mTopCategory.size() > 0)
            tabList.addAll(mTopCategory);

        setTabView(tabList, true);

        ArrayList<BookMakeEntity> cacheList = ParserJson.getBookMakeEntity(SharedUtil.getLocalJson(mContext, URL.GetImageTextVideoBookNewest));
        if (cacheList != null && cacheList.size() > 0) {
        }
        // The first load for the default tab may be served from the per-tag cache.
        resetToolsAdapter(Integer.parseInt(tempTag.getId()),true);
        Map<String, String> getTopParams = new HashMap<String, String>();
        PostResquest.LogURL("接口", "http://app.edu-portal.example/App/EBookToolHandler.ashx?method=GetTopCategory", getTopParams, "获取电子书制作分类");
        // Fetches the category list from the server. It merges into the stored list the categories
        // whose id is not already present and is not "0", then saves the result. New tabs are
        // added on screen only when nothing was stored before, because stored categories were
        // already shown above. For example, if [5] is stored and the server returns [5, 9], the
        // store becomes [5, 9], but tab 9 appears only when the tabs are next rebuilt.
        SCApplication.mQueue.add(new PostResquest(getTopParams,
                Method.POST, "http://app.edu-portal.example/App/EBookToolHandler.ashx?method=GetTopCategory",
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String jsonBook1 = NetUtil.JSONTokener(response);
                            ArrayList<BookTypeBean> list = ParserJson.GetBookTopCategory(jsonBook1);
                            // A null parse result leaves both the store and the tabs unchanged.
                            if (list == null) {
                                return;
                            }
                            ArrayList<BookTypeBean> mTopCategory = SharedUtil.getBookTopCategory(
                                    mContext, "http://app.edu-portal.example/App/EBookToolHandler.ashx?method=GetTopCategory");
                            boolean fresh = true;
                            if (mTopCategory != null && mTopCategory.size() > 0)
                                fresh = false;
                            if (mTopCategory == null)
                                mTopCategory = new ArrayList<BookTypeBean>();
                            for (BookTypeBean bean : list) {
                                if (!checkExsist(mTopCategory, bean)) {
                                    if(!"0".equals(bean.getId())){
                                        mTopCategory.add(bean);
                                    }
                                }
                            }
                            SharedUtil.setBookTopCategory(mContext,
                                    "http://app.edu-portal.example/App/EBookToolHandler.ashx?method=GetTopCategory", mTopCategory);
                            if (fresh) {
                                tabList.addAll(mTopCategory);
                                setTabView(mTopCategory, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null));
        // 广告
        theme_vp_carousel = (AutoScrollViewPager) view.findViewById(R.id.theme_vp_carousel);
        theme_ll_dots = (LinearLayout) view.findViewById(R.id.theme_ll_dots);
        String url = "http://app.edu-portal.example/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&truepageid=47&pageid=1";
        String jsonAds = SharedUtil.getLocalJson(mContext, url);
        if (TextUtils.isEmpty(jsonAds)) {
            jsonAds = DefaultJsonUtil.default_maintype_json;
        }
        ArrayList<ModeTypeBean> jsonMode = ParserJson.getModeTypeData(mContext, jsonAds);
        ModeTypeBean mStartPageTypeBean = ParserJson.getCarousel(jsonMode);

        theme_vp_carousel.setOnTouchListener(touchListener);
        // With no carousel data, the header shrinks to 1px. After 100 ms, once layout has taken
        // effect, the header view is asked to measure its height again.
        if (mStartPageTypeBean == null || mStartPageTypeBean.getAds() == null) {
            View edv_header = view.findViewById(R.id.edv_header);
            edv_header.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            edv_header.postDelayed(new Runnable() {
                @Override
                public void run() {
                    maintypeView.setHeaderHeight();
                }
            }, 100);
        } else {
            theme_vp_carousel.setInterval(mStartPageTypeBean.getTimespan());
            setAdsView(mStartPageTypeBean);
            theme_vp_carousel.startAutoScroll();
        }
        Map<String, String> adsParams = new HashMap<String, String>();
        SCApplication.mQueue.add(new PostResquest(adsParams, Method.POST, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String json = NetUtil.JSONTokener(response);
                        if (!TextUtils.isEmpty(json)) {
                            SharedUtil.setLocalJson(mContext, url, json);
                        }
                    }
                }, null));
        // A city tab with id "-5" is inserted at index 4 of both the tab strip and tabList, which
        // keeps the two aligned; the strip must already have at least four tabs. The city is asked
        // from the server with the stored latitude and longitude when no city is cached or a new
        // location is needed; otherwise the cached names are used straight away.
        if (TextUtils.isEmpty(SharedUtil.getLocalJson(mContext, "cityName")) || SharedUtil.needLocation(mContext)) {
            getTopParams = new HashMap<String, String>();
            getTopParams.put("latitude", SharedUtil.getLatitude(mContext));
            getTopParams.put("longitude", SharedUtil.getLongitude(mContext));
            PostResquest.LogURL("接口", URL.GetCityName, getTopParams, "获取本地城市");
            SCApplication.mQueue.add(new PostResquest(getTopParams, Method.POST,
                    URL.GetCityName,
                    new Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String json = NetUtil.JSONTokener(response);
                                JSONObject res = new JSONObject(json);
                                String CityName = res.getString("CityName");
                                String ShowName = res.getString("ShowName");
                                if (!TextUtils.isEmpty(CityName)) {
                                    String tempCityName = SharedUtil.getLocalJson(mContext, "cityName");
                                    if (!TextUtils.isEmpty(tempCityName)) {
                                        // When the city changes, the cached feed for the local tab
                                        // (-5) is deleted so it is not shown for the old city.
                                        if (!tempCityName.equals(CityName)) {
                                            SharedUtil.deleteCacheJson(mContext, URL.GetImageTextVideoBookNewest + "&typeId=-5");
                                        }
                                    }
                                    SharedUtil.setLocalJson(mContext, "cityName", CityName);
                                    SharedUtil.setLocalJson(mContext, "cityShowName", ShowName);
                                    SharedUtil.setLocalJson(mContext, "cityLon", SharedUtil.getLongitude(mContext));
                                    SharedUtil.setLocalJson(mContext, "cityLat", SharedUtil.getLatitude(mContext));
                                    // Kept in fields because refresh, reset and load-more requests
                                    // for tag -5 send CityName.
                                    MainTypeFragmentNew.this.CityName = CityName;
                                    MainTypeFragmentNew.this.ShowName = ShowName;
                                    BookTypeBean bean = new BookTypeBean("-5", MainTypeFragmentNew.this.ShowName, 0);
                                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_tool_tab_info, ll_tabclasslayout, false);
                                    TextView tab = (TextView) view.findViewById(R.id.tab_name);
                                    View tabPoint = view.findViewById(R.id.tab_point);
                                    tab.setText(bean.getName());
                                    tabPoint.setVisibility(View.INVISIBLE);
                                    tab.setTextColor(colorSelectUn);
                                    tab.getPaint().setFakeBoldText(false);
                                    view.setTag(bean);
                                    ll_tabclasslayout.addView(view, 4);
                                    view.setOnClickListener(tabClick);
                                    tabList.add(4, bean);
                                }

                            } catch (Exception e) {

                            }
                        }
                    }, null));
        } else {
            CityName = SharedUtil.getLocalJson(mContext, "cityName");
            ShowName = SharedUtil.getLocalJson(mContext, "cityShowName");
            BookTypeBean bean = new BookTypeBean("-5", ShowName, 0);
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_tool_tab_info, ll_tabclasslayout, false);
            TextView tab = (TextView) view.findViewById(R.id.tab_name);
            View tabPoint = view.findViewById(R.id.tab_point);
            tab.setText(bean.getName());
            tabPoint.setVisibility(View.INVISIBLE);
            tab.setTextColor(colorSelectUn);
            tab.getPaint().setFakeBoldText(false);
            view.setTag(bean);
            ll_tabclasslayout.addView(view, 4);
            view.setOnClickListener(tabClick);
            tabList.add(4, bean);
        }
    }


    /**
     * Matches by id only, scanning the whole list. An exception during the scan, for example a
     * null id on the new bean, is printed and counts as "not present".
     */
    private boolean checkExsist(ArrayList<BookTypeBean> mTopCategory,
                                BookTypeBean bean) {
        try {
            for (BookTypeBean b : mTopCategory) {
                if (bean.getId().equals(b.getId())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pull-to-refresh for one tag. Tags -2 and -3 fetch the latest page in a fixed order and
     * replace the list. -3 uses a separate endpoint without userId. Every other tag asks for
     * random entries: -5 adds the city, -4 adds the video type, positive ids add the category. New
     * unique entries are prepended through addPreviousPage.
     */
    private void refleshToolsAdapter(final int tagId) {
        if (tempVideo != null) {
            JZVideoPlayer.releaseAllVideos();
        }

        String url = URL.GetImageTextVideoBookNewest;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageSize", pageSize + "");
        params.put("userId", SharedUtil.getFriendId(mContext) + "");
        params.put("ebookUID", SharedUtil.getUserId(mContext) + "");
        switch (tagId) {
            case -2:
                params.put("isLast", "1");
                break;
            case -3:
                url = "http://app.edu-portal.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3";
                params.remove("userId");
                break;
            case -5://本地标签
                params.put("isRandom", "1");
                params.put("CityName", CityName + "");
                break;
            case -4: //视频标签
                params.put("isRandom", "1");
                params.put("bookType", "Video");
                break;
            case -1:
                params.put("isRandom", "1");
                break;
            default:
                params.put("isRandom", "1");
                params.put("ebookToolCategoryId", tagId + "");
                break;
        }
        PostResquest.LogURL("mzy", url, params, "下拉刷新" + tagId);
        final long tempTime = System.currentTimeMillis();
        SCApplication.mQueue.add(new PostResquest(params, Method.POST, url,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Logs how long the request took, measured from when it was queued.
                        Logger.e("mzy", "本次耗时" + (System.currentTimeMillis() - tempTime));
                        String json = NetUtil.JSONTokener(response);

                        ArrayList<BookMakeEntity> mList;
                        if (tagId == -3) {
                            mList = ParserJson.getHotPointEntity(json);
                        } else {
                            mList = ParserJson.getBookMakeEntity(json);
                        }
                        if (mList != null && mList.size() > 0) {
                            // A non-empty response is cached under the tag's key with the same
                            // true flag that endReset uses, so a later reset can show it from the
                            // cache.
                            SharedUtil.setCacheJson(mContext, URL.GetImageTextVideoBookNewest + "&typeId=" + tagId, true, json);
                        }
                        if (Integer.parseInt(tempTag.getId()) == tagId) {
                            if (mList != null && mList.size() > 0) {
                                if (tv_tools_none.getVisibility() == View.VISIBLE) {
                                    tv_tools_none.setVisibility(View.INVISIBLE);
                                }
                                // For the ordered tags, the fresh page replaces the list. For
                                // random tags, unseen entries go on top, and a message reports how
                                // many, for 1500 ms. The return skips setRefreshing(false),
                                // leaving the message to finish the refresh.
                                if (tagId == -2 || tagId == -3) {
                                    toolAdapter.setList(tagId, mList);
                                    mRefreshViewTools.setRefreshing(false);
                                } else {
                                    int notifyCount = toolAdapter.addPreviousPage(mList);
                                    lv_toollist.scrollToPosition(0);
                                    if (notifyCount > 0) {
                                        mRefreshViewTools.setRefreshResult("成功为您推荐" + notifyCount + "条新内容", 1500);
                                        return;
                                    }
                                }
                            }
                            mRefreshViewTools.setRefreshing(false);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if (Integer.parseInt(tempTag.getId()) == tagId) {
                            mRefreshViewTools.setRefreshing(false);
                        }
                    }
                }));
    }

    /**
     * isEnd is set first so the scroll listener does not queue this again. Random tags first try
     * the cached page pageNo + 1, and only hit the network when it is empty. Tags -2 and -3 are
     * never read from the cache and ask the server for page pageIndex + 1. On success, isEnd is
     * cleared by addNextPage. If the page is empty or the tab has changed, it stays set until
     * setList, clearData or addPreviousPage clears it.
     */
    private void addMoreToolsAdapter(final int tagId) {
        toolAdapter.isEnd = true;

        String cacheJson = SharedUtil.getCacheJson(mContext, URL.GetImageTextVideoBookNewest + "&typeId=" + tagId, toolAdapter.pageNo + 1);
        if (!TextUtils.isEmpty(cacheJson) && tagId != -2 && tagId != -3) {
            endMore(tagId, cacheJson, false);
        } else {
            String url = URL.GetImageTextVideoBookNewest;
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageSize", pageSize + "");
            params.put("userId", SharedUtil.getFriendId(mContext) + "");
            params.put("ebookUID", SharedUtil.getUserId(mContext) + "");
            switch (tagId) {
                case -2:
                    params.put("pageIndex", (toolAdapter.pageIndex + 1) + "");
                    params.put("isLast", "1");
                    break;
                case -3:
                    params.put("pageIndex", (toolAdapter.pageIndex + 1) + "");
                    url = "http://app.edu-portal.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3";
                    params.remove("userId");
                    break;
                case -5://本地标签
                    params.put("isRandom", "1");
                    params.put("CityName", CityName + "");
                    break;
                case -4://视频标签
                    params.put("isRandom", "1");
                    params.put("bookType", "Video");
                    break;
                case -1:
                    params.put("isRandom", "1");
                    break;
                default:
                    params.put("isRandom", "1");
                    params.put("ebookToolCategoryId", tagId + "");
                    break;
            }
            PostResquest.LogURL("mzy", url, params, "加载更多" + tagId);
            SCApplication.mQueue.add(new PostResquest(params, Method.POST, url,
                    new Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            String json = NetUtil.JSONTokener(response);
                            endMore(tagId, json, true);
                        }
                    }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // A failed request clears isEnd, but only if the tab is unchanged, so
                    // scrolling can try again.
                    if (Integer.parseInt(tempTag.getId()) == tagId) {
                        toolAdapter.isEnd = false;
                    }
                }
            }));
        }
    }

    /**
     * Network pages of random tags are cached with the false flag, which appends to that tag's
     * cache. Rows are added only when the tag is still selected and the page parsed to at least
     * one entry.
     */
    private void endMore(int tagId, String json, boolean isNet) {
        ArrayList<BookMakeEntity> mList;
        if (tagId == -3) {
            mList = ParserJson.getHotPointEntity(json);
        } else {
            mList = ParserJson.getBookMakeEntity(json);
        }

        if (isNet && mList != null && mList.size() > 0) {
            if (tagId != -2 && tagId != -3) {
                SharedUtil.setCacheJson(mContext, URL.GetImageTextVideoBookNewest + "&typeId=" + tagId, false, json);
            }
        }
        if (Integer.parseInt(tempTag.getId()) == tagId) {
            if (mList != null && mList.size() > 0) {
                toolAdapter.addNextPage(mList);
            }
        }
    }

    /**
     * Releases any playing video, stops a running refresh and empties the adapter before loading,
     * so the old tab's rows never show under the new tab. useCache false, as the publish observer
     * passes, forces a network load even when page 0 is cached.
     */
    private void resetToolsAdapter(final int tagId, boolean useCache) {
        if (tempVideo != null) {
            JZVideoPlayer.releaseAllVideos();
        }
        if (mRefreshViewTools.isRefreshing()) {
            mRefreshViewTools.setRefreshing(false);
        }
        toolAdapter.clearData(tagId);

        loading_gif.setVisibility(View.VISIBLE);
        tv_tools_none.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) loading_gif.getDrawable()).start();
        String cacheJson = SharedUtil.getCacheJson(mContext, URL.GetImageTextVideoBookNewest + "&typeId=" + tagId, 0);
        if (!TextUtils.isEmpty(cacheJson) && useCache) {
            endReset(cacheJson, tagId, false);
        } else {
            String url = URL.GetImageTextVideoBookNewest;
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageSize", pageSize + "");
            params.put("userId", SharedUtil.getFriendId(mContext) + "");
            params.put("ebookUID", SharedUtil.getUserId(mContext) + "");
            switch (tagId) {
                case -2:
                    params.put("isLast", "1");
                    break;
                case -3:
                    url = "http://app.edu-portal.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3";
                    params.remove("userId");
                    break;
                case -5://本地标签
                    params.put("isRandom", "1");
                    params.put("CityName", CityName + "");
                    break;
                case -4: //视频标签
                    params.put("isRandom", "1");
                    params.put("bookType", "Video");
                    break;
                case -1:
                    params.put("isRandom", "1");
                    break;
                default:
                    params.put("isRandom", "1");
                    params.put("ebookToolCategoryId", tagId + "");
                    break;
            }
            PostResquest.LogURL("mzy", url, params, "重置标签" + tagId);
            SCApplication.mQueue.add(new PostResquest(params, Method.POST, url,
                    new Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            String json = NetUtil.JSONTokener(response);
                            endReset(json, tagId, true);
                        }
                    }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On failure the empty hint replaces the spinner, but only if the user has not
                    // switched tabs.
                    if (Integer.parseInt(tempTag.getId()) == tagId) {
                        tv_tools_none.setVisibility(View.VISIBLE);
                        loading_gif.setVisibility(View.INVISIBLE);
                    }
                }
            }));
        }
    }

    /**
     * Finishes a reset from the cache or the network. Network results with entries are cached as
     * the tag's first page. When the tag is still current, the spinner is hidden and either the
     * rows appear scrolled to the top or the empty hint shows.
     */
    private void endReset(String json, int tagId, boolean isNet) {
        ArrayList<BookMakeEntity> mList;
        if (tagId == -3) {
            mList = ParserJson.getHotPointEntity(json);
        } else {
            mList = ParserJson.getBookMakeEntity(json);
        }
        if (isNet && mList != null && mList.size() > 0) {
            SharedUtil.setCacheJson(mContext, URL.GetImageTextVideoBookNewest + "&typeId=" + tagId, true, json);
        }
        if (Integer.parseInt(tempTag.getId()) == tagId) {
            loading_gif.setVisibility(View.INVISIBLE);
            if (mList != null && mList.size() > 0) {
                toolAdapter.setList(tagId, mList);
                lv_toollist.scrollToPosition(0);
                tv_tools_none.setVisibility(View.INVISIBLE);
            } else {
                tv_tools_none.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 标签点击
     */
    private OnClickListener tabClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                BookTypeBean tag = (BookTypeBean) v.getTag();
                if (!tag.getId().equals(tempTag.getId())) {
                    tempTag = tag;
                    for (int i = 0; i < ll_tabclasslayout.getChildCount(); i++) {
                        View view = ll_tabclasslayout.getChildAt(i);
                        TextView tab = (TextView) view.findViewById(R.id.tab_name);
                        View tabPoint = view.findViewById(R.id.tab_point);
                        BookTypeBean bean = (BookTypeBean) view.getTag();
                        if (tempTag.getId() == bean.getId()) {
                            tabPoint.setVisibility(View.VISIBLE);
                            tab.setTextColor(colorSelect);
                            tab.getPaint().setFakeBoldText(true);
                        } else {
                            tabPoint.setVisibility(View.INVISIBLE);
                            tab.setTextColor(colorSelectUn);
                            tab.getPaint().setFakeBoldText(false);
                        }
                    }
                    resetToolsAdapter(Integer.parseInt(tempTag.getId()),true);
                } else {
                    scrolltoTop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * With isFirst the strip is rebuilt from scratch; otherwise the given tabs are appended. The
     * last bean with ischeck 1 becomes tempTag. If none is marked, tempTag keeps its previous
     * value.
     */
    private void setTabView(ArrayList<BookTypeBean> typelist, boolean isFirst) {
        if (isFirst) {
            // 移除原来的界面
            ll_tabclasslayout.removeAllViews();
        }
        for (int i = 0; i < typelist.size(); i++) {
            final BookTypeBean bean = typelist.get(i);
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_tool_tab_info, ll_tabclasslayout, false);
            TextView tab = (TextView) view.findViewById(R.id.tab_name);
            View tabPoint = view.findViewById(R.id.tab_point);
            tab.setText(bean.getName());
            if (bean.getIscheck() == 1) {
                tempTag = bean;
                tabPoint.setVisibility(View.VISIBLE);
                tab.setTextColor(colorSelect);
                tab.getPaint().setFakeBoldText(true);
            } else {
                tabPoint.setVisibility(View.INVISIBLE);

                tab.setTextColor(colorSelectUn);
                tab.getPaint().setFakeBoldText(false);
            }
            view.setTag(bean);
            ll_tabclasslayout.addView(view);
            view.setOnClickListener(tabClick);
        }
    }

    /**
     * The pager height follows the ad aspect ratio: at a 1080px width, 750x300 ads give a scale of
     * 0.4 and a height of 432px. Each page image carries its AdsBean as its tag. A link type "0"
     * opens an in-app screen through ToolsUtil.openClass, "1" opens the web page, and any other
     * type does nothing.
     */
    private void setAdsView(ModeTypeBean mStartPageTypeBean) {
        ArrayList<AdsBean> list = mStartPageTypeBean.getAds();
        if (list != null && list.size() > 0) {
            float scale = 1;
            try {
                scale = (float) mStartPageTypeBean.getAdsHeight()
                        / mStartPageTypeBean.getAdsWidth();//高宽比例
            } catch (Exception e) {
                e.printStackTrace();
            }
            int popHeight = (int) (width * scale);
            theme_vp_carousel.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, popHeight));
            theme_vp_carousel.invalidate();

            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            ArrayList<View> views = new ArrayList<View>();
            theme_ll_dots.removeAllViews();

            // 只有两张时复制一份，保证循环滚动
            int loopcount = 1;
            if (list.size() == 2) {
                loopcount = 2;
            }
            for (int j = 0; j < loopcount; j++) {
                for (int i = 0; i < list.size(); i++) {
                    ImageView imageView = new ImageView(mContext, null);
                    imageView.setScaleType(ScaleType.FIT_XY);
                    mImageLoader.displayImage(list.get(i).getImgUrl(), imageView, options);
                    imageView.setTag(list.get(i));
                    imageView
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        AdsBean entity = (AdsBean) v
                                                .getTag();
                                        if (entity != null) {
                                            if (entity.getLinkType() != null
                                                    && entity.getLinkType()
                                                    .equals("0")) {
                                                ToolsUtil.openClass(mContext,
                                                        "首页",
                                                        entity.getModeLink(),
                                                        entity.getParams());
                                            } else if (entity.getLinkType() != null
                                                    && entity.getLinkType()
                                                    .equals("1")) {
                                                Intent intent = new Intent(
                                                        mContext,
                                                        BookWebActivity.class);
                                                intent.putExtra(
                                                        "title",
                                                        entity.getTitle());
                                                intent.putExtra(
                                                        "url",
                                                        entity.getModeUrl());
                                                intent.putExtra("LEFT_TITLE",
                                                        "首页");
                                                mContext.startActivity(intent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    views.add(imageView);
                }
            }

            // One indicator dot per distinct ad, so two ads get two dots even though four pages
            // were built. Only the first dot starts enabled.
            for (int i = 0; i < list.size(); i++) {
                // 加载底部的小点
                ImageView imageView = new ImageView(mContext);
                imageView.setLayoutParams(dotParams);

                imageView.setScaleType(ScaleType.CENTER);
                imageView.setPadding(DensityUtil.dip2px(mContext, 4), 0,
                        DensityUtil.dip2px(mContext, 4), 0);

                imageView.setImageResource(R.drawable.guide_dot);
                if (i == 0) {
                    imageView.setEnabled(true);
                } else {
                    imageView.setEnabled(false);
                }
                theme_ll_dots.addView(imageView);
            }

            GuideAdapter adapter = new GuideAdapter(views);
            theme_vp_carousel.setAdapter(adapter);
            // A single ad hides the dots and the adapter reports one page. With more ads the pager
            // starts near the middle of its huge range, at a multiple of the view count so it
            // opens on the first ad: with 3 views, (2147483647 / 6) * 3 = 1073741823, and
            // 1073741823 % 3 = 0.
            if (list.size() <= 1) {
                theme_ll_dots.setVisibility(View.GONE);

            } else {
                theme_vp_carousel.setIndicator(theme_ll_dots);
                theme_vp_carousel.setCurrentItem((Integer.MAX_VALUE / (views
                        .size() * 2)) * views.size());
            }
        } else {
            View edv_header = view.findViewById(R.id.edv_header);
            edv_header.setVisibility(View.GONE);
        }
    }

    /**
     * Pager over a fixed list of views. With two or more views it reports Integer.MAX_VALUE pages
     * and maps a position to a view by position % size, which makes scrolling appear endless.
     */
    class GuideAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public GuideAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            if (views == null)
                return 0;
            else {
                if (views.size() < 2) {
                    return views.size();
                } else {
                    return Integer.MAX_VALUE;
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Views are never removed here; they stay in the container until instantiateItem needs
         * them again and moves them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions from the pager are non-negative, so the adjustment below only normalizes a
            // negative remainder should one occur.
            int pos = position % views.size();
            if (pos < 0) {
                pos = pos + views.size();
            }

            View view = views.get(pos);
            // 记住每个页卡都是对应view的child
            // 如果view已经存在其他父布局中，则删除，不然等下addview会崩溃
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }

            container.addView(view);

            return view;
        }
    }

    public void initdata() {
        if (mContext == null) {
            return;
        }
    }

    /**
     * The requests are started through mContext.startActivityForResult, so these results arrive
     * here only when the host activity passes them on. Picking a category rebuilds tabList from
     * the stores. The city tab is added at the end here rather than at index 4. The tab matching
     * tempTag is marked and the strip is redrawn. Only a RESULT_OK pick changes tempTag, reloads
     * the feed, and scrolls the strip to that tab.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == Request_Result_Code.REQUEST_CODE_CHOOSECLASS) {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tabList = SharedUtil.getMaintypeToolsClass(mContext);
                    if (!TextUtils.isEmpty(CityName)) {
                        tabList.add(new BookTypeBean("-5", ShowName, 0));
                    }
                    ArrayList<BookTypeBean> mTopCategory = SharedUtil.getBookTopCategory(
                            mContext, "http://app.edu-portal.example/App/EBookToolHandler.ashx?method=GetTopCategory");
                    if (mTopCategory != null && mTopCategory.size() > 0)
                        tabList.addAll(mTopCategory);

                    boolean scroll = false;
                    if (resultCode == Activity.RESULT_OK) {
                        // 分类更多返回后自动滚动到当前tag
                        tempTag = (BookTypeBean) data.getSerializableExtra("tag");
                        resetToolsAdapter(Integer.parseInt(tempTag.getId()),true);
                        scroll = true;
                    }
                    // If no tab matches, index 0 is kept; with several matches, the last one wins.
                    int curentIndex = 0;
                    for (int i = 0; i < tabList.size(); i++) {
                        BookTypeBean bean = tabList.get(i);
                        if (bean.getId().equals(tempTag.getId())) {
                            bean.setIscheck(1);
                            curentIndex = i;
                        }
                    }
                    setTabView(tabList, true);
                    if (scroll) {
                        scrollTap(curentIndex);
                    }
                }
            });
        } else if (requestCode == Request_Result_Code.REQUEST_CODE_PRODUCT_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A detail screen that returns RESULT_OK passes back the ebookId to remove
                        // from the feed.
                        String ebookId = data.getStringExtra("ebookId");
                        toolAdapter.deleteItem(ebookId);
                    }
                });

            }
        } else if (requestCode == Request_Result_Code.SHARE_VIDEO) {
            // After sharing, the tracked video is resumed by clicking start, but only when it was
            // in state 3 before sharing and is in state 5 now.
            if (resumeVideo) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (tempVideo != null) {
                                if (tempVideo.currentState == 5)
                                    tempVideo.startButton.performClick();
                            }
                        } catch (Exception e) {
                        }

                    }
                });

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delayed by 100 ms so the rebuilt tabs are laid out and getLeft returns their real offset.
     */
    private void scrollTap(final int position) {
        ll_tabclasslayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                Logger.e("isScroll", "滑动位置"
                        + ll_tabclasslayout.getChildAt(position).getLeft());
                hs_classtools.scrollTo(ll_tabclasslayout.getChildAt(position)
                        .getLeft(), 0);
            }
        }, 100);
    }

    @Override
    public void onFragmentBackPressed() {
        // The video player gets the back press first and consumes it when it returns true, for
        // example to leave full screen.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onFragmentBackPressed();
    }

    void onPauseVideo() {
        try {
            JZVideoPlayerManager.pauseAll();
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so that any refresh indicator is cleared after the view is attached and laid out
        // on resume.
        mRefreshViewTools.post(new Runnable() {
            @Override
            public void run() {
                mRefreshViewTools.setRefreshing(false, false);
            }
        });
    }

    /**
     * Feed adapter. Each row is a MakeListEntity: either a wrapper around one BookMakeEntity, read
     * as list.get(0), or a marker row (Footer, LastView) or an upload row. mList holds the rows on
     * screen. bList passes a page's new entities into checkList, which empties it again.
     */
    public class MyToolsAdapter extends Adapter {
        private ArrayList<MakeListEntity> mList;
        private ArrayList<BookMakeEntity> bList = new ArrayList<>();
        /**
         * Selected tag for the rows on screen; it decides whether video rows get an inline player
         * (type 3, only for -4) or a thumbnail row (type 8).
         */
        private int tagId = -1;//加载标签
        /**
         * pageIndex is the server page number for tags -2 and -3, counted up by addNextPage.
         * pageNo is the cache page number, counted up by both page adders and clamped below
         * MAX_CACHE_PAGE.
         */
        public int pageIndex = 0;//记录当前标签的page对应的index
        public int pageNo;
        public boolean isEnd;//是否开始执行加载更多命令，执行前置true，收到消息置false
        /**
         * The one "last seen" marker row, created on first use. addPreviousPage moves it so it
         * sits just below each newly prepended batch; curTime holds when that batch arrived.
         */
        private MakeListEntity lastPageEntity;
        private long curTime;

        /**
         * Row sizes come from the outer width and columnCount, so onCreate must have run first. At
         * 1080px, density 3 and 3 columns: image_w = (1080 - 132) / 3 = 316 and image_h = 237;
         * video_h = (1080 - 96) * 9 / 16 = 553; live_w = 316 and live_h = 398; book_w = (1080 -
         * 216) / 3 = 288 and book_h = 407.
         */
        public MyToolsAdapter(Context mContext, ArrayList<BookMakeEntity> list) {
            mList = checkList(list);
            if (!mList.contains(footEntity) && mList.size() > 0) {
                mList.add(footEntity);
            }
            zhuan = mContext.getResources().getDrawable(R.drawable.transparent);
            zhuan.setBounds(0, 0, DensityUtil.dip2px(mContext, 14), DensityUtil.dip2px(mContext, 14));

            image_w = (width - DensityUtil.dip2px(mContext, 32 + 6 * (columnCount - 1))) / columnCount;
            image_h = image_w * 3 / 4;
            video_h = (width - DensityUtil.dip2px(mContext, 32)) * 9 / 16;
            live_w = (width - DensityUtil.dip2px(mContext, 32 + 6 * (columnCount - 1))) / columnCount;
            live_h = (int) (live_w / (float) 0.793);
            book_w = (width - DensityUtil.dip2px(mContext, 32 + 20 * (columnCount - 1))) / columnCount;
            book_h = (int) (book_w / (float) 0.707);
        }

        /**
         * 按类型包装成列表条目，只保留isExist通过的条目
         *
         * @param mList
         * @return
         */
        private ArrayList<MakeListEntity> checkList(ArrayList<BookMakeEntity> mList) {
            Logger.e("mzy", "导入" + mList.size());
            ArrayList<MakeListEntity> t = new ArrayList<MakeListEntity>();
            for (int j = 0; j < mList.size(); j++) {
                BookMakeEntity item = mList.get(j);
                if (SharedUtil.isExist(mContext, item.ebookId)) {
                    switch (item.bookType) {
                        case "Ebook":
                            MakeListEntity entity0 = new MakeListEntity("Ebook");
                            entity0.list.add(item);
                            t.add(entity0);
                            break;
                        case "HotPoint":
                        case "ImageText":
                        case "ZhuanFa":
                            MakeListEntity entity3 = new MakeListEntity("ImageText");
                            entity3.list.add(item);
                            t.add(entity3);
                            break;
                        case "Video":
                            MakeListEntity entity1 = new MakeListEntity("Video");
                            entity1.list.add(item);
                            t.add(entity1);
                            break;
                        case "Live":
                            MakeListEntity entity2 = new MakeListEntity("Live");
                            entity2.list.add(item);
                            t.add(entity2);
                            break;
                    }
                }
            }
            bList.clear();
            Logger.e("mzy", "导出" + t.size());
            return t;
        }

        @Override
        public int getItemViewType(int position) {
            // ImageText rows choose their layout by image count: none gives 0; fewer URLs than
            // columnCount give 1 (single image); otherwise 2 (grid). With 3 columns, "a,b" gives 1
            // and "a,b,c,d" gives 2. Unknown types return -1.
            String bookType = mList.get(position).bookType;
            switch (bookType) {
                case "ImageText":
                    BookMakeEntity entity = mList.get(position).list.get(0);
                    if (TextUtils.isEmpty(entity.ImageUrls)) {
                        return 0;
                    } else {
                        return entity.ImageUrls.split(",").length >= columnCount ? 2 : 1;
                    }
                case "Video":
                    if (tagId != -4) {
                        return 8;
                    } else {
                        return 3;
                    }
                case "Ebook":
                    return 4;
                case "Live":
                    return 5;
                case "Header":
                    return 6;
                case "Footer":
                    return 7;
                case "Upload":
                    return 9;
                case "LastView":
                    return 10;
                default:
                    return -1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types not listed below, such as -1, keep this empty layout.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, parent, false);
            switch (viewType) {
                case 0:
                case 1:
                case 8:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_single_image_text, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_more_image_text, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_single_video_info, parent, false);
                    break;
                case 4:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_single_book_info, parent, false);
                    break;
                case 5:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_single_live_info, parent, false);
                    break;
                case 6:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_tool_top, parent, false);
                    break;
                case 7:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_tool_foot, parent, false);
                    break;
                case 9:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_video_upload, parent, false);
                    break;
                case 10:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_last_view, parent, false);
                    break;
            }
            return new MyViewHolder(view, viewType);
        }

        /**
         * 过滤已在列表中的重复条目
         *
         * @param mList
         * @return
         */
        private ArrayList<BookMakeEntity> removeDuplicates(ArrayList<BookMakeEntity> mList, List<MakeListEntity> sub) {
            for (int i = 0; i < mList.size(); i++) {
                BookMakeEntity item = mList.get(i);
                if (isDuplicates(item, sub)) {
                    mList.remove(item);
                    i--;
                }
            }
            return mList;
        }

        private boolean isDuplicates(BookMakeEntity item, List<MakeListEntity> sub) {
            for (MakeListEntity makeEntity : sub) {
                ArrayList<BookMakeEntity> list = makeEntity.list;
                for (BookMakeEntity bme : list) {
                    if (item.ebookId.equals(bme.ebookId)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * One footer instance, looked up by contains and remove so there is never more than one,
         * kept last whenever the list has rows.
         */
        private final MakeListEntity footEntity = new MakeListEntity("Footer");
        private Drawable zhuan;
        private final int image_w;
        private final int image_h;
        private final int video_h;
        private final int live_w;
        private final int live_h;
        private final int book_w;
        private final int book_h;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            final MakeListEntity bean = mList.get(position);
            String author = null;
            try {
                // The author name and publish time are computed in try blocks so a row without
                // them shows fallbacks: "null" for the author, and nothing for the time.
                author = SharedUtil.getUserNameHideMoblie(mContext, bean.list.get(0).author, false);
            } catch (Exception e) {

            }
            String publishTime = null;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                long pubTime = sdf.parse(bean.list.get(0).publishTime).getTime();
                // A relative publish time is shown only for posts under 4 days old, that is
                // 345,600,000 ms; older posts show no time.
                if (System.currentTimeMillis() - pubTime < (long) 4 * 24 * 60 * 60 * 1000) {
                    publishTime = TimeUtil.getStringTimeToNow(pubTime).toString();
                }
            } catch (Exception e) {

            }
            String readCount = ToolsUtil.getReadNum(bean.list.get(0).readCount);

            // Read state is restored on every bind because holders are reused; fields a layout
            // lacks (such as tv_info outside e-book rows) throw and are caught here.
            try {//已读标记
                if (SharedUtil.isReadAlready(mContext, bean.list.get(0).ebookId)) {
                    viewHolder.tv_title.setTextColor(colorRead);
                    viewHolder.tv_info.setTextColor(colorRead2);
                } else {
                    viewHolder.tv_title.setTextColor(colorSelect);
                    viewHolder.tv_info.setTextColor(colorSelectUn);
                }
            } catch (Exception e) {
            }
            // The drawable is cleared first because a recycled holder may carry it from a
            // forwarded post.
            try {//转发
                viewHolder.tv_author.setCompoundDrawables(null, null, null, null);
                if ("ZhuanFa".equals(bean.list.get(0).bookType)) {
                    viewHolder.tv_author.setCompoundDrawables(null, null, zhuan, null);
                }
            } catch (Exception e) {

            }

            switch (getItemViewType(position)) {
                case 0://无图
                    viewHolder.iv_single_pic.setVisibility(View.GONE);
                    viewHolder.tv_title.setText("" + bean.list.get(0).name);
                    viewHolder.tv_author.setText("" + author);
                    viewHolder.tv_time
                            .setText((TextUtils.isEmpty(publishTime) ? "" : publishTime)
                                    + "  "
                                    + (TextUtils.isEmpty(readCount) ? "" : readCount + "次阅读"));
                    viewHolder.itemView.setTag(bean.list.get(0));
                    viewHolder.itemView.setOnClickListener(imageTextClick);
                    viewHolder.tv_video_time.setVisibility(View.GONE);
                    break;
                case 1://单张图
                    viewHolder.tv_video_time.setVisibility(View.GONE);

                    viewHolder.iv_single_pic.setVisibility(View.VISIBLE);
                    viewHolder.tv_title.setText(bean.list.get(0).name);
                    viewHolder.tv_author.setText("" + author);
                    viewHolder.tv_time
                            .setText((TextUtils.isEmpty(publishTime) ? "" : publishTime)
                                    + "  "
                                    + (TextUtils.isEmpty(readCount) ? "" : readCount + "次阅读"));
                    try {
                        String[] imageUrls = bean.list.get(0).ImageUrls.split(",");
                        // The image URL is kept as the view tag so rebinding the same entity does
                        // not clear and reload the picture.
                        if (viewHolder.iv_single_pic.getTag() == null
                                || !imageUrls[0].equals(viewHolder.iv_single_pic.getTag())) {
                            viewHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(imageUrls[0], viewHolder.iv_single_pic, options);
                            viewHolder.iv_single_pic.setTag(imageUrls[0]);
                        }
                    } catch (Exception e) {
                    }
                    viewHolder.itemView.setTag(bean.list.get(0));
                    viewHolder.itemView.setOnClickListener(imageTextClick);
                    break;
                case 2://多张图
                    viewHolder.tv_title.setText(bean.list.get(0).name);
                    viewHolder.tv_author.setText("" + author);
                    viewHolder.tv_time
                            .setText((TextUtils.isEmpty(publishTime) ? "" : publishTime)
                                    + "  "
                                    + (TextUtils.isEmpty(readCount) ? "" : readCount + "次阅读"));
                    try {
                        String[] imageUrls = bean.list.get(0).ImageUrls.split(",");
                        if (viewHolder.table_image.getTag() == null
                                || imageUrls != viewHolder.table_image.getTag()) {
                            viewHolder.table_image.setAdapter(new PicsAdapter(mContext, imageUrls, image_h, columnCount));
                            viewHolder.table_image.setTag(imageUrls);
                        }
                    } catch (Exception e) {
                    }
                    viewHolder.itemView.setTag(bean.list.get(0));
                    viewHolder.itemView.setOnClickListener(imageTextClick);
                    final BookMakeEntity entity = bean.list.get(0);
                    // The grid consumes taps on its images, so it repeats the imageTextClick
                    // routing here and marks the row read itself.
                    viewHolder.table_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            if ("ImageText".equals(entity.bookType)) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(mContext, ImgArticleReadActivity.class);
                                intent.putExtra("ebookId", entity.ebookId);
                                mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_PRODUCT_DETAIL);
                            } else if ("ZhuanFa".equals(entity.bookType)) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(mContext, ImportArticleReadActivity.class);
                                intent.putExtra("ebookId", entity.ebookId);
                                mContext.startActivity(intent);
                            } else {
                                Intent it = new Intent();
                                it.putExtra("url", entity.VideoUrl);
                                it.putExtra("title", entity.name);
                                it.putExtra("isShare", true);
                                it.setClass(mContext, BookWebActivity.class);
                                mContext.startActivity(it);
                            }
                            SharedUtil.setReadAlready(mContext, entity.ebookId);
                            viewHolder.tv_title.setTextColor(colorRead);
                        }
                    });
                    break;
                case 3://视频
                    try {
                        viewHolder.tv_title.setText(bean.list.get(0).name);
                        viewHolder.tv_author.setText("" + author);
                        viewHolder.tv_time
                                .setText("" + (TextUtils.isEmpty(publishTime) ? "" : publishTime));
                        mImageLoader.displayImage(bean.list.get(0).headPic, viewHolder.iv_header,
                                options2);
                        viewHolder.jzvd_player.setUIChangeListener(new JZVideoPlayer.UIChangeListener() {
                            @Override
                            public void changeUIInfo(int visibility) {
                                viewHolder.ll_info.setVisibility(visibility);
                            }

                            @Override
                            public void shareVideo(boolean isDeleteSelf, boolean isSharePengYouQuan) {
                                BookMakeEntity beantemp = bean.list.get(0);
                                // Records whether the tracked video was playing when sharing
                                // started, so request code SHARE_VIDEO can resume it.
                                resumeVideo = tempVideo != null && (tempVideo.currentState == 3);
                                ToolsUtil.shareVideo(mContext, beantemp.ebookId, beantemp.name, beantemp.videoPic, isDeleteSelf, isSharePengYouQuan);
                            }

                        });
                        // The player is set up again on every bind, and the poster is reloaded
                        // only when its URL differs from the one stored in the thumbnail's tag.
                        viewHolder.jzvd_player.setUp(bean.list.get(0).VideoUrl, 1, viewHolder.tv_title.getText().toString());
                        viewHolder.tv_read_count.setText(bean.list.get(0).readCount + "次观看");
                        viewHolder.tv_duration_info.setText("" + ToolsUtil.getTime(bean.list.get(0).VideoDuration * 1000));
                        if (viewHolder.jzvd_player.thumbImageView.getTag() == null
                                || !bean.list.get(0).videoPic.equals(viewHolder.jzvd_player.thumbImageView.getTag())) {
                            viewHolder.jzvd_player.thumbImageView.setImageBitmap(null);
                            mImageLoader.displayImage(bean.list.get(0).videoPic, viewHolder.jzvd_player.thumbImageView, options);
                            viewHolder.jzvd_player.thumbImageView.setTag(bean.list.get(0).videoPic);
                        }
                        viewHolder.itemView.setTag(bean.list.get(0));
                        viewHolder.itemView.setOnClickListener(videoClick);
                        viewHolder.iv_header.setTag(bean.list.get(0));
                        viewHolder.iv_header.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BookMakeEntity tag = (BookMakeEntity) v.getTag();
                                ToolsUtil.openUserHome(mContext, v, String.valueOf(tag.authorId));
                            }
                        });
                        if (bean.list.get(0).commentCount > 0) {
                            viewHolder.tv_video_talk
                                    .setText(bean.list.get(0).commentCount + "");
                        } else {
                            viewHolder.tv_video_talk
                                    .setText("");
                        }
                        viewHolder.tv_video_talk.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BookMakeEntity entity = bean.list.get(0);
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(mContext, VideoArticlePlayActivity.class);
                                intent.putExtra("ebookId", entity.ebookId);
                                intent.putExtra("isTalk", true);
                                mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_PRODUCT_DETAIL);
                                SharedUtil.setReadAlready(mContext, entity.ebookId);
                                viewHolder.tv_title.setTextColor(colorRead);
                            }
                        });
                        viewHolder.iv_video_share.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BookMakeEntity beantemp = bean.list.get(0);
                                resumeVideo = tempVideo != null && (tempVideo.currentState == 3);
                                ToolsUtil.shareVideo(mContext, beantemp.ebookId, beantemp.name, beantemp.videoPic, false, false);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4://电子书
                    try {
                        viewHolder.iv_single_pic.setVisibility(View.VISIBLE);
                        viewHolder.tv_title.setText(bean.list.get(0).name);
                        viewHolder.tv_info.setText(TextUtils.isEmpty(bean.list.get(0).summary) ? "" : bean.list.get(0).summary);
                        viewHolder.tv_author.setText("" + author);
                        viewHolder.tv_time
                                .setText((TextUtils.isEmpty(publishTime) ? "" : publishTime)
                                        + "  "
                                        + (TextUtils.isEmpty(readCount) ? "" : readCount + "次阅读"));

                        try {
                            String imageUrl = bean.list.get(0).coverImgThumb;
                            if (viewHolder.iv_single_pic.getTag() == null
                                    || !imageUrl.equals(viewHolder.iv_single_pic.getTag())) {
                                viewHolder.iv_single_pic.setImageBitmap(null);
                                mImageLoader.displayImage(imageUrl, viewHolder.iv_single_pic, options3);
                                viewHolder.iv_single_pic.setTag(imageUrl);
                            }
                        } catch (Exception e) {
                        }
                        viewHolder.itemView.setTag(bean.list.get(0));
                        viewHolder.itemView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                BookMakeEntity tag = (BookMakeEntity) v.getTag();
                                // E-book rows open the detail screen through OpenActivityUtils and
                                // are marked read by recoloring the title and summary.
                                OpenActivityUtils.openEbookDetail(mContext, tag.ebookId, "", false, 123, false);
                                SharedUtil.setReadAlready(mContext, tag.ebookId);
                                TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                                tv_title.setTextColor(colorRead);
                                TextView tv_info = (TextView) v.findViewById(R.id.tv_info);
                                tv_info.setTextColor(colorRead2);
                            }
                        });
                    } catch (Exception e) {

                    }
                    break;
                case 5://直播
                    try {
                        // A VideoUrl starting with "http" is shown as a replay with its duration;
                        // any other value is shown as live with the live badge.
                        if (bean.list.get(0).VideoUrl.startsWith("http")) {//回放
                            viewHolder.tv_video_time.setVisibility(View.VISIBLE);
                            viewHolder.tv_video_time.setText(ToolsUtil.getTime(bean.list.get(0).VideoDuration * 1000));
                            viewHolder.iv_living.setVisibility(View.GONE);
                        } else {//直播中
                            viewHolder.tv_video_time.setVisibility(View.GONE);
                            viewHolder.iv_living.setVisibility(View.VISIBLE);
                        }

                        viewHolder.tv_title.setText(bean.list.get(0).name);
                        viewHolder.tv_author.setText("" + author);
                        viewHolder.tv_time
                                .setText((TextUtils.isEmpty(publishTime) ? "" : publishTime)
                                        + "  "
                                        + (TextUtils.isEmpty(readCount) ? "" : readCount + "次观看"));

                        try {
                            if (viewHolder.iv_single_pic.getTag() == null
                                    || !bean.list.get(0).videoPic.equals(viewHolder.iv_single_pic.getTag())) {
                                viewHolder.iv_single_pic.setImageBitmap(null);
                                mImageLoader.displayImage(bean.list.get(0).videoPic, viewHolder.iv_single_pic, options);
                                viewHolder.iv_single_pic.setTag(bean.list.get(0).videoPic);
                            }
                        } catch (Exception e) {

                        }
                        viewHolder.itemView.setTag(bean.list.get(0));
                        viewHolder.itemView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The same http test decides which player activity opens. Both
                                // start with request code REQUEST_CODE_PRODUCT_DETAIL, so a deletion reported back removes
                                // the row.
                                BookMakeEntity tag = (BookMakeEntity) v.getTag();
                                /*直播*/
                                if (tag.VideoUrl.startsWith("http")) {
                                    Intent intent = new Intent();
                                    Bundle b = new Bundle();
                                    b.putString("url", tag.VideoUrl);
                                    b.putString("ebookId", tag.ebookId);
                                    intent.putExtras(b);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(mContext, LiveVideoPlayActivity.class);
                                    mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_PRODUCT_DETAIL);
                                } else {
                                    Intent intent = new Intent();
                                    Bundle b = new Bundle();
                                    b.putString("url", tag.VideoUrl);
                                    b.putString("ebookId", tag.ebookId);
                                    intent.putExtras(b);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(mContext, LivePlayerActivity.class);
                                    mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_PRODUCT_DETAIL);
                                }
                                SharedUtil.setReadAlready(mContext, tag.ebookId);
                                TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                                tv_title.setTextColor(colorRead);
                            }
                        });
                    } catch (Exception e) {

                    }
                    break;
                case 6:
                    try {
                        viewHolder.tv_class_tab_trade.setOnClickListener(bookTabClick);
                        viewHolder.tv_class_tab_shcool.setOnClickListener(bookTabClick);
                        viewHolder.tv_class_tab_report.setOnClickListener(bookTabClick);
                        viewHolder.tv_class_tab_more.setOnClickListener(bookTabClick);
                    } catch (Exception e) {

                    }
                    break;
                case 7:
                    try {
                        // The footer spinner is restarted on each bind because binding a recycled
                        // holder does not keep its running animation.
                        viewHolder.iv_reflsh.setVisibility(View.VISIBLE);
                        viewHolder.tv_loading.setVisibility(View.VISIBLE);
                        viewHolder.iv_end.setVisibility(View.GONE);
                        Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.font_loading_progressbar_anim);
                        LinearInterpolator lin = new LinearInterpolator(); //设置匀速旋转
                        rotateAnimation.setInterpolator(lin);
                        viewHolder.iv_reflsh.startAnimation(rotateAnimation);
                    } catch (Exception e) {
                    }
                    break;
                case 8: //单图视频
                    viewHolder.tv_video_time.setVisibility(View.VISIBLE);
                    viewHolder.tv_video_time.setText(ToolsUtil.getTime(bean.list.get(0).VideoDuration * 1000));
                    viewHolder.iv_single_pic.setVisibility(View.VISIBLE);
                    viewHolder.tv_title.setText(bean.list.get(0).name);
                    viewHolder.tv_author.setText("" + author);
                    viewHolder.tv_time
                            .setText((TextUtils.isEmpty(publishTime) ? "" : publishTime)
                                    + "  "
                                    + (TextUtils.isEmpty(readCount) ? "" : readCount + "次观看"));
                    try {
                        if (viewHolder.iv_single_pic.getTag() == null
                                || !bean.list.get(0).videoPic.equals(viewHolder.iv_single_pic.getTag())) {
                            viewHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(bean.list.get(0).videoPic, viewHolder.iv_single_pic, options);
                            viewHolder.iv_single_pic.setTag(bean.list.get(0).videoPic);
                        }
                    } catch (Exception e) {

                    }
                    viewHolder.itemView.setTag(bean.list.get(0));
                    viewHolder.itemView.setOnClickListener(videoClick);
                    break;
                case 9:
                    try {
                        viewHolder.tv_title.setText(bean.video.videoName);
                        viewHolder.iv_single_pic.setImageBitmap(ThumbnailUtils.createVideoThumbnail(
                                bean.media.filePath, MediaStore.Video.Thumbnails.MINI_KIND));
                        viewHolder.tv_cancer.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cancel and delete act the same way: clearing active makes
                                // uploadVideo stop at its next check, and the row and its saved
                                // task are removed.
                                bean.active = false;
                                mList.remove(bean);
                                ToolsUtil.deleteUploadTask(mContext, bean, SharedUtil.getUserId(mContext));
                                notifyDataSetChanged();
                            }
                        });
                        viewHolder.tv_delete.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                bean.active = false;
                                mList.remove(bean);
                                ToolsUtil.deleteUploadTask(mContext, bean, SharedUtil.getUserId(mContext));
                                notifyDataSetChanged();
                            }
                        });
                        // The holder is stored on the retry button so the click can restyle this
                        // row before the upload is queued on the data task manager. The queued
                        // upload reports progress for the position captured at bind time.
                        viewHolder.tv_retry.setTag(viewHolder);
                        viewHolder.tv_retry.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MyViewHolder vh = (MyViewHolder) v.getTag();
                                vh.tv_state_upload.setTextColor(Color.parseColor("#0084ff"));
                                vh.tv_state_upload.setText("发布中...");
                                vh.tv_state_upload.setCompoundDrawables(null, null, null, null);
                                vh.upload_pb.setVisibility(View.VISIBLE);

                                vh.tv_cancer.setVisibility(View.VISIBLE);
                                vh.tv_delete.setVisibility(View.GONE);
                                vh.tv_retry.setVisibility(View.GONE);
                                TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
                                    @Override
                                    public void onTaskNumChanged(int taskNum) {
                                    }

                                    @Override
                                    public void execute() {
                                        uploadVideo(bean, position);
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                case 10:
                    try {
                        // Shows how long ago the batch above this marker was loaded; tapping it
                        // scrolls to the top and starts the refresh indicator.
                        viewHolder.tv_loading.setText(TimeUtil.getStringTimeToNow(curTime) + "看到这里  点击刷新");
                        viewHolder.itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scrolltoTop();
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * Each holder looks up only the views its layout type needs; all other fields stay null,
         * and the bind code wraps most uses in try blocks.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_title, tv_author, tv_time, tv_info, tv_video_time, tv_read_count, tv_duration_info, tv_video_talk;
            private View ll_info;
            private ImageView iv_single_pic, iv_reflsh;
            private ImageView iv_living;
            private GridView table_image;
            private View iv_end, tv_class_tab_shcool, tv_class_tab_report, tv_class_tab_trade, tv_class_tab_more, tv_delete, tv_retry;
            private TextView tv_loading;
            private TextView tv_state_upload;
            private ProgressBar upload_pb;
            private View tv_cancer;
            private CircleImageView iv_header;
            private ImageView iv_video_share;
            private JZVideoPlayerStandard jzvd_player;
            private View rl_video;

            MyViewHolder(View view, int viewType) {
                super(view);
                switch (viewType) {
                    case 9:
                        try {
                            tv_title = (TextView) view.findViewById(R.id.tv_title);
                            tv_state_upload = (TextView) view.findViewById(R.id.tv_state_upload);
                            iv_single_pic = (ImageView) view.findViewById(R.id.iv_single_pic);
                            upload_pb = (ProgressBar) view.findViewById(R.id.upload_pb);
                            tv_cancer = view.findViewById(R.id.tv_cancer);
                            tv_retry = view.findViewById(R.id.tv_retry);
                            tv_delete = view.findViewById(R.id.tv_delete);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 0://无图
                    case 1://单张图
                    case 8://视频文章
                        iv_single_pic = (ImageView) view.findViewById(R.id.iv_single_pic);
                        View rl_content_change = view.findViewById(R.id.rl_content_change);
                        // Single-image rows are image_h tall with an image_w by image_h picture on
                        // the left, followed by a 16dp gap.
                        rl_content_change.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, image_h));
                        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(image_w, image_h);
                        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        lp2.setMargins(0, 0, DensityUtil.dip2px(mContext, 16), 0);
                        iv_single_pic.setLayoutParams(lp2);
                        tv_title = (TextView) view.findViewById(R.id.tv_title);
                        tv_author = (TextView) view.findViewById(R.id.tv_author);
                        tv_time = (TextView) view.findViewById(R.id.tv_time);
                        tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
                        break;
                    case 2://多张图
                        table_image = (GridView) view.findViewById(R.id.table_image);
                        // The grid is one row tall: image_h high, columnCount columns of image_w
                        // with 6dp spacing, which matches the 6dp per gap subtracted when image_w
                        // was computed.
                        table_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, image_h));
                        table_image.setColumnWidth(image_w);
                        table_image.setNumColumns(columnCount);
                        table_image.setHorizontalSpacing(DensityUtil.dip2px(mContext, 6));
                        tv_title = (TextView) view.findViewById(R.id.tv_title);
                        tv_author = (TextView) view.findViewById(R.id.tv_author);
                        tv_time = (TextView) view.findViewById(R.id.tv_time);
                        break;
                    case 3://视频
                        rl_video = view.findViewById(R.id.rl_video);
                        rl_video.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, video_h));
                        tv_title = (TextView) view.findViewById(R.id.tv_title);
                        iv_header = (CircleImageView) view.findViewById(R.id.iv_header);
                        tv_author = (TextView) view.findViewById(R.id.tv_author);
                        tv_time = (TextView) view.findViewById(R.id.tv_time);
                        tv_read_count = (TextView) view.findViewById(R.id.tv_read_count);
                        tv_duration_info = (TextView) view.findViewById(R.id.tv_duration_info);
                        tv_video_talk = (TextView) view.findViewById(R.id.tv_video_talk);

                        iv_video_share = (ImageView) view.findViewById(R.id.iv_video_share);
                        ll_info = view.findViewById(R.id.ll_info);
                        jzvd_player = (JZVideoPlayerStandard) view.findViewById(R.id.jzvd_player);
                        break;
                    case 4://图书
                        iv_single_pic = (ImageView) view.findViewById(R.id.iv_single_pic);
                        View rl_content_change1 = view.findViewById(R.id.rl_content_change);
                        rl_content_change1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, book_h));
                        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(book_w, book_h);
                        lp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        lp5.setMargins(DensityUtil.dip2px(mContext, 4), 0, DensityUtil.dip2px(mContext, 20), 0);
                        iv_single_pic.setLayoutParams(lp5);
                        tv_title = (TextView) view.findViewById(R.id.tv_title);
                        tv_info = (TextView) view.findViewById(R.id.tv_info);
                        tv_author = (TextView) view.findViewById(R.id.tv_author);
                        tv_time = (TextView) view.findViewById(R.id.tv_time);
                        break;
                    case 5://直播
                        iv_single_pic = (ImageView) view.findViewById(R.id.iv_single_pic);
                        View rl_content_change2 = view.findViewById(R.id.rl_content_change);
                        rl_content_change2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, image_h));
                        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(image_w, image_h);
                        lp6.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        lp6.setMargins(0, 0, DensityUtil.dip2px(mContext, 16), 0);
                        iv_single_pic.setLayoutParams(lp6);
                        tv_title = (TextView) view.findViewById(R.id.tv_title);
                        tv_author = (TextView) view.findViewById(R.id.tv_author);
                        tv_time = (TextView) view.findViewById(R.id.tv_time);
                        tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
                        iv_living = (ImageView) view.findViewById(R.id.iv_living);
                        break;
                    case 6:
                        tv_class_tab_trade = view.findViewById(R.id.tv_class_tab_trade);
                        tv_class_tab_shcool = view.findViewById(R.id.tv_class_tab_shcool);
                        tv_class_tab_report = view.findViewById(R.id.tv_class_tab_report);
                        tv_class_tab_more = view.findViewById(R.id.tv_class_tab_more);
                        break;
                    case 7://底部加载
                        try {
                            iv_reflsh = (ImageView) view.findViewById(R.id.iv_reflsh);
                            tv_loading = (TextView) view.findViewById(R.id.tv_loading);
                            iv_end = view.findViewById(R.id.iv_end);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10:
                        try {
                            tv_loading = (TextView) view.findViewById(R.id.tv_loading);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }

        /**
         * The three shortcut tabs open a sub-category screen with a fixed id and name; "more"
         * switches to the editor screen with id "0" instead.
         */
        private OnClickListener bookTabClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, SubEBookClassActivity.class);
                switch (v.getId()) {
                    case R.id.tv_class_tab_shcool:
                        it.putExtra("id", "31");
                        it.putExtra("name", "校园");
                        break;
                    case R.id.tv_class_tab_more:
                        it = new Intent(mContext, MyBookEditActivity.class);
                        it.putExtra("id", "0");
                        it.putExtra("name", "");
                        break;
                    case R.id.tv_class_tab_report:
                        it.putExtra("id", "32");
                        it.putExtra("name", "报告");
                        break;
                    case R.id.tv_class_tab_trade:
                        it.putExtra("id", "18");
                        it.putExtra("name", "旅游");
                        break;
                    default:
                        break;
                }
                it.putExtra("LEFT_TITLE", "返回");
                mContext.startActivity(it);
            }
        };

        private OnClickListener videoClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                BookMakeEntity entity = (BookMakeEntity) v.getTag();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(mContext, VideoArticlePlayActivity.class);
                intent.putExtra("ebookId", entity.ebookId);
                mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_PRODUCT_DETAIL);
                SharedUtil.setReadAlready(mContext, entity.ebookId);
                TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_title.setTextColor(colorRead);
            }
        };

        /**
         * Opens the row's entity from the BookMakeEntity in the row's tag and marks it read by
         * recoloring the title right away.
         */
        private OnClickListener imageTextClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                BookMakeEntity entity = (BookMakeEntity) v.getTag();
                // ImageText and ZhuanFa open their readers by ebookId. Everything else opens
                // VideoUrl in the web page. Only ImageText uses request code REQUEST_CODE_PRODUCT_DETAIL, so only it can
                // report a deletion back.
                if ("ImageText".equals(entity.bookType)) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(mContext, ImgArticleReadActivity.class);
                    intent.putExtra("ebookId", entity.ebookId);
                    mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_PRODUCT_DETAIL);
                } else if ("ZhuanFa".equals(entity.bookType)) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(mContext, ImportArticleReadActivity.class);
                    intent.putExtra("ebookId", entity.ebookId);
                    mContext.startActivity(intent);
                } else {
                    Intent it = new Intent();
                    it.putExtra("url", entity.VideoUrl);
                    it.putExtra("title", entity.name);
                    it.putExtra("isShare", true);
                    it.setClass(mContext, BookWebActivity.class);
                    mContext.startActivity(it);
                }
                SharedUtil.setReadAlready(mContext, entity.ebookId);
                TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_title.setTextColor(colorRead);
            }
        };

        /**
         * Replaces all rows and resets paging. On tag -2, saved local uploads are put first. After
         * 200 ms the upload tasks are cleared, and one task uploads them one by one. It stops once
         * codeChange(taskCode) returns true, that is, when the manager no longer matches the one
         * captured here.
         */
        public void setList(int tagId, ArrayList<BookMakeEntity> list) {
            this.tagId = tagId;
            mList = checkList(list);
            if (!mList.contains(footEntity) && mList.size() > 0) {
                mList.add(footEntity);
            }
            if (tagId == -2) {
                final ArrayList<MakeListEntity> localVideoUpload = ToolsUtil.getLocalVideoUpload(mContext, SharedUtil.getUserId(mContext));
                if (localVideoUpload != null && localVideoUpload.size() > 0) {
                    mList.addAll(0, localVideoUpload);
                    lv_toollist.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TaskManagerFactory.clearUploadTask();
                            final int taskCode = TaskManagerFactory.createUploadTaskManager().hashCode();
                            TaskManagerFactory.createUploadTaskManager().addTask(new ITask() {
                                @Override
                                public void onTaskNumChanged(int taskNum) {
                                }

                                @Override
                                public void execute() {
                                    for (int i = 0; i < localVideoUpload.size(); i++) {
                                        final MakeListEntity ml = localVideoUpload.get(i);
                                        final int position = i;
                                        if (TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
                                            return;
                                        } else {
                                            // Position i matches the row index because these are
                                            // the same entries, in the same order, that were
                                            // inserted at index 0.
                                            uploadVideo(ml, position);
                                        }

                                    }
                                }
                            });
                        }
                    }, 200);
                }

            }
            pageIndex = 0;
            pageNo = 0;
            isEnd = false;
            notifyDataSetChanged();
        }

        /**
         * Empties the rows before a tab reload; tagId and pageNo are left for the following
         * setList to reset.
         */
        public void clearData(int tagId) {
            mList = new ArrayList<>();
            bList = new ArrayList<>();
            pageIndex = 0;
            isEnd = false;
            notifyDataSetChanged();

        }

        /**
         * New entries are checked for duplicates only against the last list.size() rows, or
         * against all rows when there are fewer: with 16 rows and a page of 15, rows 1 to 15 are
         * checked. The footer is removed and added again so it stays last.
         */
        public void addNextPage(ArrayList<BookMakeEntity> list) {
            ArrayList<BookMakeEntity> plist;
            if (mList.size() > list.size()) {
                plist = removeDuplicates(list, mList.subList(mList.size() - list.size(), mList.size()));
            } else {
                plist = removeDuplicates(list, mList);
            }
            bList.addAll(plist);
            ArrayList<MakeListEntity> mNextEntity = checkList(bList);
            if (mList != null && mList.contains(footEntity)) {
                mList.remove(footEntity);
            }
            if (mList == null) {
                mList = mNextEntity;
            } else {
                mList.addAll(mNextEntity);
            }
            if (!mList.contains(footEntity) && mList.size() > 0) {
                mList.add(footEntity);
            }
            this.pageIndex++;
            pageNo++;

            if (pageNo >= MAX_CACHE_PAGE) {
                pageNo = MAX_CACHE_PAGE - 1;
            }
            notifyDataSetChanged();
            // isEnd is cleared after 200 ms rather than at once, so the scroll callbacks caused by
            // this update do not immediately start another load.
            lv_toollist.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isEnd = false;
                }
            }, 200);
        }

        /**
         * 为下拉刷新提供接口
         *
         * @param list
         */
        public int addPreviousPage(ArrayList<BookMakeEntity> list) {
            ArrayList<MakeListEntity> mNextEntity;
            ArrayList<BookMakeEntity> plist;
            if (mList.size() > list.size()) {
                plist = removeDuplicates(list, mList.subList(0, list.size()));
            } else {
                plist = removeDuplicates(list, mList);
            }
            bList.addAll(plist);
            mNextEntity = checkList(bList);
            if (mList == null) {
                mList = mNextEntity;
            } else {
                curTime = System.currentTimeMillis();
                if (lastPageEntity == null) {
                    lastPageEntity = new MakeListEntity("LastView");
                }
                if (mList.contains(lastPageEntity)) {
                    mList.remove(lastPageEntity);
                }
                if (mNextEntity.size() > 0) {
                    mList.add(0, lastPageEntity);

                    mList.addAll(0, mNextEntity);
                }
            }

            pageNo++;
            if (pageNo >= MAX_CACHE_PAGE) {
                pageNo = MAX_CACHE_PAGE - 1;
            }
            notifyDataSetChanged();
            isEnd = false;
            return mNextEntity.size();
        }

        /**
         * Removes the first row whose entity has the given ebookId and renumbers the rows after
         * it; an exception during the scan is swallowed and leaves the list as it is.
         */
        public void deleteItem(String ebookId) {
            try {
                int removeIndex = -1;
                for (int i = 0; i < mList.size(); i++) {
                    MakeListEntity entity = mList.get(i);
                    if (entity.list.get(0).ebookId.equals(ebookId)) {
                        removeIndex = i;
                        break;
                    }
                }
                if (removeIndex >= 0) {
                    mList.remove(removeIndex);
                    notifyItemRemoved(removeIndex);
                    notifyItemRangeChanged(removeIndex, mList.size());
                }
            } catch (Exception e) {
            }

        }

        /**
         * Runs on a task thread in three stages, each skipped when an earlier attempt already
         * saved its result, so a retry resumes where it failed. The file upload fills progress 0
         * to 80, the generated HTML page brings it to 90, then the article is published. Any
         * failure sets progress -1 and stops.
         */
        private void uploadVideo(MakeListEntity ml, int position) {
            if (TextUtils.isEmpty(ml.video.url)) {
                try {
                    File file = new File(ml.video.filePath);
                    // The thumbnail goes next to the video, with .mp4 replaced by .jpg in the
                    // name, written as PNG data at quality 100; if the video yields no frame, the
                    // media file is tried instead.
                    String fileName = ml.video.filePath.replace(".mp4", ".jpg");
                    FileOutputStream out = new FileOutputStream(fileName);
                    try {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                                MediaStore.Video.Thumbnails.MINI_KIND);
                        if (bitmap == null) {
                            bitmap = ThumbnailUtils.createVideoThumbnail(
                                    ml.media.filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                        }
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        out.close();
                    }
                    if (!file.exists()) {
                        setProgress(position, -1);
                        return;
                    }
                    String strFile = NetUtil.uploadBookVedioFileNew(mContext,
                            file.getName(), file, new File(fileName), ml.video.bookId, "mp4",
                            new CustomMultipartEntity.ProgressListener() {

                                @Override
                                public void transferred(long num, long total) {
                                    // Transfer progress is scaled into the 0 to 80 band: 5 MB of
                                    // 10 MB gives 0.5 * 80 = 40.
                                    float temp = (float) num / total;
                                    setProgress(position, (int) (temp * 80));
                                }
                            });
                    Logger.d("上传文件", strFile);
                    String[] vedioReulst = ParserJson.getUploadResult(strFile);
                    if (vedioReulst[0].equals("1")) {
                        ml.video.url = vedioReulst[1];
                        ml.video.poster = vedioReulst[2];
                    } else {
                        setProgress(position, -1);
                        return;
                    }
                    ToolsUtil.saveUploadTask(mContext, ml, SharedUtil.getUserId(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                    setProgress(position, -1);
                    return;
                }
            }
            // Reached only when the file stage finished now or in an earlier attempt.
            setProgress(position, 80);
            if (!ml.active) {
                return;
            }
            if (TextUtils.isEmpty(ml.video.html)) {
                try {
                    String article = ToolsUtil.readAsset(mContext.getResources()
                            .getAssets(), "books/videomuban.html");
                    // The placeholder words duration, size, poster and path in the HTML template
                    // are replaced, every occurrence, with the video's values.
                    article = article.replace("duration", "" + ml.video.duration)
                            .replace("size", "" + ml.video.size)
                            .replace("poster", ml.video.poster).replace("path", ml.video.url);

                    ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS + ml.video.bookId,
                            "video.html", article);

                    String path = ToolsUtil.EDITOR_BOOKS + ml.video.bookId + "/video.html";
                    File file = new File(path);
                    if (file.exists()) {
                        Logger.d("上传章节文件", file.getAbsolutePath());
                        FileInputStream fi = new FileInputStream(file);
                        byte[] buffer = new byte[fi.available()];
                        fi.read(buffer);
                        fi.close();
                        String rs = NetUtil.uploadArticleVideoFile(mContext, ml.video.videoName, "",
                                ToolsUtil.getFileName(ml.video.url), buffer, ml.video.bookId,
                                null, ml.video.url, ml.video.duration, ml.video.poster);
                        Logger.d("上传视频html", rs);
                        String[] strs = ParserJson.getUploadResult(rs);
                        if (strs[0].equals("1")) {
                            ml.video.html = strs[1];
                        } else {
                            setProgress(position, -1);
                            return;
                        }
                        ToolsUtil.saveUploadTask(mContext, ml, SharedUtil.getUserId(mContext));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setProgress(position, -1);
                    return;
                }
            }
            setProgress(position, 90);
            if (!ml.active) {
                return;
            }
            // A successful publish records the video as complete and local, stores its publish
            // settings, drops the saved task, and notifies the observer URI, which makes
            // PublishSuccessObserver reload the feed.
            String rsString = NetUtil.PublishArticle(mContext, ml);

            String[] isPublishSuccess = ParserJson.getPublishVideo(rsString, ml.video);
            if (isPublishSuccess[0].equals("1")) {
                // 添加到本地视频列表
                ml.video.IsComplete = 1;
                ml.video.curTime = System.currentTimeMillis();
                SharedUtil.addLocalVideo(mContext, ml.video, SharedUtil.getUserId(mContext));
                SharedUtil.setPublishSetting(mContext, "", 0, "", ml.music, ml.musicName, "", "", ml.video.bookId);
                ToolsUtil.deleteUploadTask(mContext, ml, SharedUtil.getUserId(mContext));
                mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_publish_success"), null);
            } else {
                setProgress(position, -1);
            }
        }

        /**
         * -1：异常
         *
         * @param position
         * @param progressTo
         */
        private void setProgress(final int position, int progressTo) {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        int firstPosition = toolManager.findFirstVisibleItemPosition();
                        int itemP = position - firstPosition;
                        if (itemP >= 0) {
                            View viewItem = lv_toollist.getChildAt(itemP);
                            MyViewHolder viewHolder = (MyViewHolder) lv_toollist.getChildViewHolder(viewItem);
                            if (progressTo >= 0) {
                                viewHolder.tv_state_upload.setTextColor(Color.parseColor("#0084ff"));
                                viewHolder.tv_state_upload.setText("发布中...");
                                viewHolder.tv_state_upload.setCompoundDrawables(null, null, null, null);
                                viewHolder.upload_pb.setProgress(progressTo);
                                viewHolder.upload_pb.setVisibility(View.VISIBLE);

                                viewHolder.tv_cancer.setVisibility(View.VISIBLE);
                                viewHolder.tv_delete.setVisibility(View.GONE);
                                viewHolder.tv_retry.setVisibility(View.GONE);
                            } else {
                                viewHolder.tv_state_upload.setTextColor(Color.parseColor("#f6595a"));
                                Drawable null_upload_image = mContext.getResources().getDrawable(
                                        R.drawable.ic_upload_false);
                                null_upload_image.setBounds(0, 0, DensityUtil.dip2px(mContext, 12),
                                        DensityUtil.dip2px(mContext, 12));
                                viewHolder.tv_state_upload.setCompoundDrawables(
                                        null_upload_image, null, null, null);
                                viewHolder.tv_state_upload.setText("发布失败");
                                viewHolder.upload_pb.setVisibility(View.INVISIBLE);

                                viewHolder.tv_cancer.setVisibility(View.GONE);
                                viewHolder.tv_delete.setVisibility(View.VISIBLE);
                                viewHolder.tv_retry.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

        }
    }

    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                // Moving a finger over the carousel stops auto scrolling. Lifting it, or a parent
                // taking the touch, starts auto scrolling again.
                case MotionEvent.ACTION_MOVE:
                    if (v instanceof AutoScrollViewPager) {
                        AutoScrollViewPager vp = (AutoScrollViewPager) v;
                        vp.stopAutoScroll();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (v instanceof AutoScrollViewPager) {
                        AutoScrollViewPager vp = (AutoScrollViewPager) v;
                        vp.startAutoScroll();
                    }
                    break;
                default:
                    break;
            }
            // Returns false so the pager still receives and handles the touch itself.
            return false;
        }
    };

    /**
     * Copies a package of type 9 into a TikuBean, turning price and size into strings; any other
     * type returns null.
     */
    public TikuBean getTkBean(BookBean entity) {
        TikuBean tkbean = new TikuBean();
        if (entity.getPackageType() == 9) {
            tkbean.setDate(entity.getDate());
            tkbean.setDownum(entity.getDownum());
            tkbean.setId(entity.getId());
            tkbean.setName(entity.getName());
            tkbean.setPic(entity.getPic());
            tkbean.setPrice(entity.getPrice() + "");
            tkbean.setSize(entity.getSize() + "");
            tkbean.setUser(entity.getUser());
            return tkbean;
        } else {
            return null;
        }
    }

    /**
     * Moves the help button 2dp every 10 ms. Hiding stops once the next step would pass the
     * button's width; showing stops once the next step would reach 0, so the button may keep up to
     * 2dp of offset.
     */
    private Runnable helpAction = new Runnable() {

        @Override
        public void run() {
            float boundX = help_tool.getTranslationX();
            if (isHideHelp) {
                boundX += DensityUtil.dip2px(mContext, 2);
                if (boundX <= help_tool.getWidth()) {
                    help_tool.setTranslationX(boundX);
                    help_tool.postDelayed(helpAction, 10);
                }
            } else {
                boundX -= DensityUtil.dip2px(mContext, 2);
                if (boundX > 0) {
                    help_tool.setTranslationX(boundX);
                    help_tool.postDelayed(helpAction, 10);
                }
            }
        }
    };

    /**
     * Routes the four create buttons to ToolsUtil, giving each new item the current time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tools_edit_book:
                ToolsUtil.creatNewBook(mContext, null, System.currentTimeMillis());
                break;
            case R.id.tv_tools_edit_article:
                ToolsUtil.creatNewArticle(mContext, null, System.currentTimeMillis());
                break;
            case R.id.tv_tools_edit_live:
                ToolsUtil.creatNewLive(mContext, null, System.currentTimeMillis());
                break;
            case R.id.tv_tools_edit_video:
                ToolsUtil.creatNewVideo(mContext, System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    /**
     * Fires when a video upload has been published. It rebuilds tabList with the city tab at the
     * end, selects the tab at index 1, forces a network reload that bypasses the cache, redraws
     * the strip and scrolls it back to the start. The stored tabs must give at least two entries.
     */
    class PublishSuccessObserver extends ContentObserver {
        public PublishSuccessObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        tabList = SharedUtil.getMaintypeToolsClass(mContext);
                        if (!TextUtils.isEmpty(CityName)) {
                            tabList.add(new BookTypeBean("-5", ShowName, 0));
                        }
                        ArrayList<BookTypeBean> mTopCategory = SharedUtil.getBookTopCategory(
                                mContext, "http://app.edu-portal.example/App/EBookToolHandler.ashx?method=GetTopCategory");
                        if (mTopCategory != null && mTopCategory.size() > 0)
                            tabList.addAll(mTopCategory);
                        tempTag = tabList.get(1);
                        resetToolsAdapter(Integer.parseInt(tempTag.getId()), false);
                        tabList.get(1).setIscheck(1);
                        setTabView(tabList, true);
                        scrollTap(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shared image loader singleton. It is initialized with the instance, so it is ready before
     * onCreate and before any bind or scroll callback uses it.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
}
