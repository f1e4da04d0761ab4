/*
 * Shows two switchable lists of the signed-in user's own content, image-text articles and videos,
 * and hands the tapped item's URL back to the caller through setResult before finishing. onCreate
 * builds each tab from a RecyclerView, a LoadMoreAdapter wrapping MyEditArticleAdapter or
 * MyEditVideoAdapter, and a PullToRefreshView whose refresh reloads page one. The query methods
 * post to the server through SCApplication.mQueue and keep paging state in the wrapper's
 * pageIndex, where -1 means no more pages, while the addMore methods fetch pageIndex + 1 and
 * append. Taps on the top tabs slide the matching content views in and out and restyle the tab
 * headers.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.LoadMoreAdapter;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 我制作的图文和视频
 */
public class MyArticleVideoActivity extends BasePermissionActivity {
    /**
     * This activity itself; both inner adapters use it to inflate rows, read SharedUtil values and
     * call setResult and finish.
     */
    Activity mContext;
    MyProgressDialog pd;
    /**
     * Screen width in pixels, set in onCreate before either tab is built; both adapters divide it
     * into equal image columns in their constructors, so they must be created after it is set.
     */
    private int width;
    /**
     * Rows per page, sent as a string parameter with every article and video query.
     */
    String pageSize = "10";
    private LinearLayout ll_my_articles, ll_my_videos;
    private View v_tool_my_articles, v_tool_my_videos;
    /**
     * Placeholders shown when the first page of a tab comes back empty.
     */
    private View tv_article_none, tv_edit_video_none;
    /**
     * Tab header currently selected. topTabClick compares it by reference, so a repeat tap on the
     * active tab does nothing.
     */
    private View tempView;
    /**
     * Slide animations shared by both tabs: a Hidden animation moves a view one of its own widths
     * out to that side, and a Show animation brings it in from that side. startChangeViewAnimal
     * picks a pair by direction.
     */
    private TranslateAnimation mHiddenLeft, mHiddenRight, mShowLeft, mShowRight;
    /**
     * Text colors for the selected and unselected top tab, applied by setTopTab.
     */
    private int colorSelect = Color.parseColor("#ff674b"), colorUnSelect = Color.parseColor("#777777");
    private RecyclerView lv_articlelist, lv_videolist;
    private PullToRefreshView pull_to_refresh_article, pull_to_refresh_video;
    private LinearLayoutManager articleLayoutManager, videoLayoutManager;
    private LoadMoreAdapter articleAdapter, videoAdapter;
    private ArrayList<ArticleEntity> articleList;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_article_video);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        // First element of getScreenPixels, used as the width that the thumbnail column arithmetic
        // splits.
        width = ToolsUtil.getScreenPixels(mContext)[0];

        // mHiddenLeft ends one full width to the left of the view's place; mShowLeft runs the
        // reverse and enters from the left. Each lasts 300 ms.
        mHiddenLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenLeft.setDuration(300);
        mShowLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowLeft.setDuration(300);

        // The same pair toward the right: mHiddenRight exits one width to the right, and
        // mShowRight enters from the right.
        mHiddenRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenRight.setDuration(300);
        mShowRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowRight.setDuration(300);

        // The top-left icon closes the screen without setting a result.
        findViewById(R.id.iv_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });

        ll_my_articles = (LinearLayout) findViewById(R.id.ll_my_articles);
        ll_my_articles.setOnClickListener(topTabClick);
        // Tags 0 and 1 give tab order; startChangeViewAnimal subtracts them to choose the slide
        // direction.
        ll_my_articles.setTag(0);
        ll_my_videos = (LinearLayout) findViewById(R.id.ll_my_videos);
        ll_my_videos.setOnClickListener(topTabClick);
        ll_my_videos.setTag(1);
        // The article tab counts as selected at start, so tapping it first is a no-op.
        tempView = ll_my_articles;
        initLayoutMyArticle();
        initLayoutMyVideos();
    }

    /**
     * Wires the article tab. Pull-to-refresh reloads page one through queryArticleData, and the
     * LoadMoreAdapter listener forwards load-more to addMoreArticleData and routes setList and
     * addList results into MyEditArticleAdapter after an instanceof check.
     */
    private void initLayoutMyArticle() {
        v_tool_my_articles = findViewById(R.id.v_tool_my_articles);
        pull_to_refresh_article = (PullToRefreshView) findViewById(R.id.pull_to_refresh_article);
        pull_to_refresh_article.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryArticleData();
            }
        });
        lv_articlelist = (RecyclerView) findViewById(R.id.lv_articlelist);
        articleLayoutManager = new LinearLayoutManager(mContext);
        articleLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lv_articlelist.setLayoutManager(articleLayoutManager);
        // Starts with an empty list; queryArticleData later replaces it with the first page.
        ArrayList<ArticleEntity> list = new ArrayList<ArticleEntity>();
        MyEditArticleAdapter mAdapter = new MyEditArticleAdapter(mContext, list);
        articleAdapter = new LoadMoreAdapter(mContext, mAdapter);
        // The casts below assume result is an ArrayList<ArticleEntity>, which is the type this
        // activity passes to articleAdapter.setList and addList.
        articleAdapter.setAdapterListener(lv_articlelist, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int nowItemCount) {
                addMoreArticleData();
            }

            @Override
            public void setList(RecyclerView.Adapter adapter, Object result) {
                if (adapter instanceof MyEditArticleAdapter)
                    ((MyEditArticleAdapter) (adapter)).setList((ArrayList<ArticleEntity>) result);
            }

            @Override
            public void addList(RecyclerView.Adapter adapter, Object result) {
                if (adapter instanceof MyEditArticleAdapter)
                    ((MyEditArticleAdapter) (adapter)).addList((ArrayList<ArticleEntity>) result);
            }
        });

        tv_article_none = findViewById(R.id.tv_article_none);
        // Stays hidden until queryArticleData sees an empty first page.
        tv_article_none.setVisibility(View.INVISIBLE);
        // The video tab calls queryVideoData directly, but the article tab only calls
        // setRefreshing here. queryArticleData is reached only through the refresh listener
        // registered above.
        pull_to_refresh_article.setRefreshing(true, true);
    }

    /**
     * Wires the video tab like the article tab, with queryVideoData and addMoreVideoData, and ends
     * by calling queryVideoData directly for the first load.
     */
    private void initLayoutMyVideos() {
        v_tool_my_videos = findViewById(R.id.v_tool_my_videos);
        pull_to_refresh_video = (PullToRefreshView) findViewById(R.id.pull_to_refresh_video);
        pull_to_refresh_video.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryVideoData();
            }
        });
        lv_videolist = (RecyclerView) findViewById(R.id.lv_videolist);
        int column = width / DensityUtil.dip2px(mContext, 160);
        int w = (width - DensityUtil.dip2px(mContext, 32) - (column - 1) * DensityUtil.dip2px(mContext, 8)) / column;
        SharedUtil.getLocalVideos(mContext, SharedUtil.getUserId(mContext));
        String json = SharedUtil.getLocalJson(mContext, URL.GetUserAppMakerVideos + "&ebookUID=" + SharedUtil.getUserId(mContext));
        ParserJson.getMakerVideos(json);
        ArrayList<VideoInfo> vList = new ArrayList<VideoInfo>();
        videoLayoutManager = new LinearLayoutManager(mContext);
        videoLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lv_videolist.setLayoutManager(videoLayoutManager);
        MyEditVideoAdapter mAdapter = new MyEditVideoAdapter(mContext, vList);
        videoAdapter = new LoadMoreAdapter(mContext, mAdapter);
        // As for articles, the casts assume results are ArrayList<VideoInfo>, the type passed to
        // videoAdapter.setList and addList.
        videoAdapter.setAdapterListener(lv_videolist, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int nowItemCount) {
                addMoreVideoData();
            }

            @Override
            public void setList(RecyclerView.Adapter adapter, Object result) {
                if (adapter instanceof MyEditVideoAdapter)
                    ((MyEditVideoAdapter) (adapter)).setList((ArrayList<VideoInfo>) result);
            }

            @Override
            public void addList(RecyclerView.Adapter adapter, Object result) {
                if (adapter instanceof MyEditVideoAdapter)
                    ((MyEditVideoAdapter) (adapter)).addList((ArrayList<VideoInfo>) result);
            }
        });
        // Its visibility is set only by queryVideoData's response.
        tv_edit_video_none = findViewById(R.id.tv_edit_video_none);
        queryVideoData();
    }

    /**
     * Fetches the next article page and appends it. The request asks for pageIndex + 1, and the
     * counter moves only on success.
     */
    private void addMoreArticleData() {//查询更多我制作的图文列表
        Map<String, String> params = new HashMap<String, String>();
        params.put("ebookUID", SharedUtil.getUserId(mContext));
        params.put("pageSize", pageSize);
        // Example: after the first query sets pageIndex to 1, this asks for page 2.
        params.put("pageIndex", String.valueOf(articleAdapter.pageIndex + 1));
        PostResquest.LogURL("接口", URL.GetUserAppMakerImageTextsZhuanFa, params, "加载更多我制作的图文列表" + params.get("pageIndex"));
        SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.GetUserAppMakerImageTextsZhuanFa, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                String json = NetUtil.JSONTokener(arg0);
                // Advanced only after the server answers, so a failed request leaves pageIndex on
                // the last loaded page and the same page is asked for next time.
                articleAdapter.pageIndex += 1;
                int pageCount = ParserJson.getPageCount(json);
                // A pageCount of zero or less is taken as unknown and loading goes on; otherwise
                // paging stops on the last page. Example: with pageCount 3, loading page 2 makes
                // pageIndex 2 and 3 > 2 continues; loading page 3 fails 3 > 3, so pageIndex
                // becomes -1.
                if (pageCount <= 0 || pageCount > articleAdapter.pageIndex)
                    articleAdapter.checkAutoAddMore();
                else//没有更多数据了
                    articleAdapter.pageIndex = -1;
                ArrayList<ArticleEntity> list = ParserJson.getMakerArticles(json);
                articleAdapter.addList(list);
                // Cleared after the rows are added. The error branch clears it as well, so the
                // flag does not stay set after a failure.
                articleAdapter.isRequestLoading = false;
            }
        }, new Response.ErrorListener() {//异常监听时回调的方法
            @Override
            public void onErrorResponse(VolleyError arg0) {
                articleAdapter.isRequestLoading = false;
                PostResquest.showError(mContext);
            }
        }));
    }

    /**
     * Reloads the first article page and replaces the whole list; pull-to-refresh calls it.
     */
    private void queryArticleData() {//查询我制作的图文列表
        Map<String, String> params = new HashMap<String, String>();
        params.put("ebookUID", SharedUtil.getUserId(mContext));
        params.put("pageSize", pageSize);
        // No pageIndex parameter is sent; the response is treated as page 1 below.
        PostResquest.LogURL("接口", URL.GetUserAppMakerImageTextsZhuanFa, params, "查询我制作的图文列表");
        SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.GetUserAppMakerImageTextsZhuanFa, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                // The spinner is stopped on success and on error alike.
                if (pull_to_refresh_article.isRefreshing())
                    pull_to_refresh_article.setRefreshing(false);
                String json = NetUtil.JSONTokener(arg0);
                ArrayList<ArticleEntity> list = ParserJson.getMakerArticles(json);
                // An empty result shows the placeholder; INVISIBLE keeps its space in the layout.
                if (list.size() > 0) {
                    tv_article_none.setVisibility(View.INVISIBLE);
                } else {
                    tv_article_none.setVisibility(View.VISIBLE);
                }
                // One page or less leaves nothing to load, so pageIndex is -1. Otherwise paging
                // restarts at 1, and the next addMoreArticleData asks for page 2. Example:
                // pageCount 4 gives pageIndex 1.
                if (ParserJson.getPageCount(json) <= 1)
                    articleAdapter.pageIndex = -1;
                else {
                    articleAdapter.pageIndex = 1;
                    articleAdapter.checkAutoAddMore();
                }
                // MyEditArticleAdapter.setList swaps its list reference rather than appending, so
                // a refresh starts from this first page.
                articleAdapter.setList(list);
            }
        }, new Response.ErrorListener() {//异常监听时回调的方法
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (pull_to_refresh_article.isRefreshing())
                    pull_to_refresh_article.setRefreshing(false);
                PostResquest.showError(mContext);
            }
        }));
    }

    /**
     * Video counterpart of addMoreArticleData. It posts to URL.GetUserAppMakerVideos and follows
     * the same pageIndex rules.
     */
    private void addMoreVideoData() {//查询更多我制作的视频列表
        Map<String, String> params = new HashMap<String, String>();
        params.put("ebookUID", SharedUtil.getUserId(mContext));
        params.put("pageSize", pageSize);
        params.put("pageIndex", String.valueOf(videoAdapter.pageIndex + 1));
        PostResquest.LogURL("接口", URL.GetUserAppMakerVideos, params, "加载更多我制作的视频列表" + params.get("pageIndex"));
        SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.GetUserAppMakerVideos, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                String json = NetUtil.JSONTokener(arg0);
                videoAdapter.pageIndex += 1;
                int pageCount = ParserJson.getPageCount(json);
                // Same rule as the article tab: a non-positive pageCount keeps loading; otherwise
                // pageIndex becomes -1 once it reaches pageCount.
                if (pageCount <= 0 || pageCount > videoAdapter.pageIndex)
                    videoAdapter.checkAutoAddMore();
                else//没有更多数据了
                    videoAdapter.pageIndex = -1;
                ArrayList<VideoInfo> list = ParserJson.getMakerVideos(json);
                videoAdapter.addList(list);
                videoAdapter.isRequestLoading = false;
            }
        }, new Response.ErrorListener() {//异常监听时回调的方法
            @Override
            public void onErrorResponse(VolleyError arg0) {
                videoAdapter.isRequestLoading = false;
                PostResquest.showError(mContext);
            }
        }));
    }

    /**
     * Reloads the first video page. onCreate calls it, and so does pull-to-refresh.
     */
    private void queryVideoData() {//查询我制作的视频列表
        Map<String, String> params = new HashMap<String, String>();
        params.put("ebookUID", SharedUtil.getUserId(mContext));
        params.put("pageSize", pageSize);
        PostResquest.LogURL("接口", URL.GetUserAppMakerVideos, params, "查询我制作的视频列表");
        SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.GetUserAppMakerVideos, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                if (pull_to_refresh_video.isRefreshing())
                    pull_to_refresh_video.setRefreshing(false);
                String json = NetUtil.JSONTokener(arg0);
                ArrayList<VideoInfo> list = ParserJson.getMakerVideos(json);
                // GONE removes the placeholder's space, unlike the INVISIBLE used on the article
                // tab.
                if (list.size() > 0) {
                    tv_edit_video_none.setVisibility(View.GONE);
                } else {
                    tv_edit_video_none.setVisibility(View.VISIBLE);
                }
                // Same first-page paging rule as queryArticleData.
                if (ParserJson.getPageCount(json) <= 1)
                    videoAdapter.pageIndex = -1;
                else {
                    videoAdapter.pageIndex = 1;
                    videoAdapter.checkAutoAddMore();
                }
                videoAdapter.setList(list);
            }
        }, new Response.ErrorListener() {//异常监听时回调的方法
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (pull_to_refresh_video.isRefreshing())
                    pull_to_refresh_video.setRefreshing(false);
                PostResquest.showError(mContext);
            }
        }));
    }

    /**
     * 顶部tab点击
     */
    private View.OnClickListener topTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The animation reads the old tempView, so tempView may only be updated after
            // startChangeViewAnimal runs.
            if (tempView != v) {
                startChangeViewAnimal(tempView, v);
                tempView = v;
                setTopTab(v);
            }
        }
    };

    /**
     * 开始入栈出栈动画
     *
     * @param startView 动画开始的tab
     * @param endView   动画结束的tab
     */
    private void startChangeViewAnimal(View startView, View endView) {
        final View startToolView = getViewByTag(startView);
        View endToolView = getViewByTag(endView);
        // A positive tag difference means moving from videos (1) back to articles (0): the old
        // content exits right and the new enters from the left. Otherwise the old content exits
        // left and the new enters from the right.
        if ((Integer) startView.getTag() - (Integer) endView.getTag() > 0) {
            // The animation object is shared, so its listener is replaced on every switch; it
            // hides the outgoing view only once its slide ends.
            mHiddenRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startToolView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The incoming view is made visible before both animations start, so it slides in
            // while the outgoing one slides out.
            endToolView.setVisibility(View.VISIBLE);
            startToolView.startAnimation(mHiddenRight);
            endToolView.startAnimation(mShowLeft);
        } else {
            mHiddenLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startToolView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            endToolView.setVisibility(View.VISIBLE);
            startToolView.startAnimation(mHiddenLeft);
            endToolView.startAnimation(mShowRight);
        }
    }

    /**
     * Maps a tab header to its content view; any view other than ll_my_articles maps to the video
     * content.
     */
    private View getViewByTag(View view) {
        if (view == ll_my_articles)
            return v_tool_my_articles;
        else
            return v_tool_my_videos;
    }

    /**
     * 设置顶部tab样式
     *
     * @param v 被选中的
     */
    private void setTopTab(View v) {
        // Restyles every child of the tab bar. Each child must contain descendants tagged "text"
        // (a TextView) and "image". The tapped one gets colorSelect and a visible image; the rest
        // get colorUnSelect and an invisible image.
        ViewGroup grop = (ViewGroup) v.getParent();
        for (int i = 0; i < grop.getChildCount(); i++) {
            TextView tv = (TextView) grop.getChildAt(i).findViewWithTag("text");
            View iv = grop.getChildAt(i).findViewWithTag("image");
            if (v == grop.getChildAt(i)) {
                tv.setTextColor(colorSelect);
                iv.setVisibility(View.VISIBLE);
            } else {
                tv.setTextColor(colorUnSelect);
                iv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Renders article rows in three view types from getItemViewType: 2 is an empty row, 1 a strip
     * of image_count thumbnails and 0 a single thumbnail. A tap on a row returns the article's
     * originalUrl to the caller.
     */
    private class MyEditArticleAdapter extends RecyclerView.Adapter {
        private ArrayList<ArticleEntity> iList;
        /**
         * padding is in dp and always goes through dip2px. image_count, image_w and image_h
         * describe the thumbnail grid computed in the constructor, and bgColor fills thumbnails
         * while they load.
         */
        private int padding = 8, image_count, image_w, image_h, bgColor = Color.parseColor("#e0e0e0");
        public boolean isLoading;
        private final Drawable zhuan;
        private final DisplayImageOptions options;
        /**
         * Thumbnails are placed with CENTER so the loading logo stays unscaled. Once the real
         * bitmap arrives, this switches the view to CENTER_CROP so the image fills the cell.
         */
        private ImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri,
                                          View view,
                                          Bitmap loadedImage) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        };

        public MyEditArticleAdapter(Activity mContext, ArrayList<ArticleEntity> iList) {
            this.iList = iList;
            // Columns are how many 120 dp slots fit the width. The width left after 32 dp plus 8
            // dp per gap is split evenly, with height at 3:4. Example: width 1080, with dip2px
            // giving 360 for 120 and 144 for 48, yields 3 columns, image_w (1080 - 144) / 3 = 312
            // and image_h 234.
            image_count = width / DensityUtil.dip2px(mContext, 120);
            image_w = (width - DensityUtil.dip2px(mContext, 32 + padding * (image_count - 1))) / image_count;
            image_h = image_w * 3 / 4;
            // setCompoundDrawables draws with the drawable's own bounds, so a 14 dp square is set
            // here once and reused for every row.
            zhuan = mContext.getResources().getDrawable(R.drawable.transparent);
            zhuan.setBounds(0, 0, DensityUtil.dip2px(mContext, 14), DensityUtil.dip2px(mContext, 14));
            // The loading logo stands in while loading, for an empty URI and on failure. Images
            // are cached on disc, not in memory, and fade in over 200 ms.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_logo)
                    .showImageForEmptyUri(R.drawable.loading_logo)
                    .showImageOnFail(R.drawable.loading_logo)
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
                    .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(200))
                    .build();

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 2 keeps this empty layout; types 0 and 1 replace it.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, parent, false);
            if (viewType == 0) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_image_text_info3, parent, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                // The content block's height is fixed to one thumbnail height.
                lp.height = image_h;
                view.findViewById(R.id.rl_content_change).setLayoutParams(lp);
            } else if (viewType == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_image_text_info4, parent, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                // The strip's height is one thumbnail plus 24 dp (three times padding).
                lp.height = image_h + DensityUtil.dip2px(mContext, padding * 3);
                view.findViewById(R.id.ll_pics).setLayoutParams(lp);
            }
            MyViewHolder holder = new MyViewHolder(view, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            final ArticleEntity mArticle = iList.get(position);
            // Null entries and type 2 rows bind nothing, since their holder fields are null.
            if (mArticle == null) {
            } else if (getItemViewType(position) == 2) {
            } else {
                // Untitled articles fall back to a caption built from the user's name as
                // SharedUtil returns it.
                if (TextUtils.isEmpty(mArticle.articleName))
                    myHolder.tv_title.setText(SharedUtil.getUserNameHideMoblie(mContext, null, true) + "发布的图文");
                else
                    myHolder.tv_title.setText(mArticle.articleName);
                // Articles with bookType "ZhuanFa" get the 14 dp icon at the right of the read
                // count. Other articles clear it, so a recycled row does not keep it.
                if (mArticle.bookType.equals("ZhuanFa"))
                    myHolder.tv_read_count.setCompoundDrawables(null, null, zhuan, null);
                else
                    myHolder.tv_read_count.setCompoundDrawables(null, null, null, null);
                myHolder.tv_read_count.setText("阅读量：" + mArticle.readnum);
                myHolder.tv_time.setText("" + mArticle.drafttime);
                // Starts empty, so a null imageUrls, whose split throws, yields zero images. An
                // empty string splits into one empty entry.
                String[] imgs = new String[0];
                try {
                    imgs = mArticle.imageUrls.split(",");
                } catch (Exception e) {
                }
                int imgCount = imgs.length;
                // Uses the same split and comparison as getItemViewType, so this branch runs only
                // for type 1 holders, which have ll_pics. It shows the first image_count URLs and
                // ignores the rest.
                if (imgCount >= image_count) {
                    // The strip is rebuilt only when its tag is not the very same String object as
                    // imageUrls, so rebinding the same entity keeps the existing image views.
                    if (myHolder.ll_pics.getTag() == null || myHolder.ll_pics.getTag() != mArticle.imageUrls) {
                        myHolder.ll_pics.setTag(mArticle.imageUrls);
                        myHolder.ll_pics.removeAllViews();
                        for (int i = 0; i < image_count; i++) {
                            ImageView iv = new ImageView(mContext);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(image_w, image_h);
                            lp.setMargins(0, 0, DensityUtil.dip2px(mContext, padding), 0);
                            iv.setLayoutParams(lp);
                            iv.setBackgroundColor(bgColor);
                            iv.setScaleType(ImageView.ScaleType.CENTER);
                            myHolder.ll_pics.addView(iv);
                            mImageLoader.displayImage(imgs[i], iv, options, listener);
                        }
                    }
                } else {
                    // A null or empty imageUrls hides the picture; otherwise only the first URL is
                    // shown. Example: with image_count 3, "a,b" gives a type 0 row showing a.
                    if (imgCount <= 1 && TextUtils.isEmpty(mArticle.imageUrls)) {
                        myHolder.iv_single_pic.setVisibility(View.GONE);
                    } else {
                        myHolder.iv_single_pic.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(image_w, image_h);
                        lp.setMargins(0, 0, DensityUtil.dip2px(mContext, 16), 0);
                        myHolder.iv_single_pic.setLayoutParams(lp);
                        myHolder.iv_single_pic.setScaleType(ImageView.ScaleType.CENTER);
                        // Same identity check as the strip, so the loader is skipped when this
                        // holder already shows this entity's URLs.
                        if (myHolder.iv_single_pic.getTag() == null || myHolder.iv_single_pic.getTag() != mArticle.imageUrls) {
                            myHolder.iv_single_pic.setTag(mArticle.imageUrls);
                            mImageLoader.displayImage(imgs[0],
                                    myHolder.iv_single_pic, options, listener);
                        }
                    }
                }
                myHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Appending "" turns a null originalUrl into the string "null" rather than
                        // a null extra.
                        intent.putExtra("url", mArticle.originalUrl + "");
                        // The caller receives RESULT_OK with the url extra, and the activity
                        // closes right after.
                        mContext.setResult(RESULT_OK, intent);
                        mContext.finish();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return iList == null ? 0 : iList.size();
        }

        /**
         * An empty or "0" ebookId, or IsComplete equal to 0, gives type 2 before images are
         * considered. Otherwise the image count decides: with image_count 3, "a,b,c" gives 1 and
         * "a" gives 0.
         */
        @Override
        public int getItemViewType(int position) {
            ArticleEntity mArticle = iList.get(position);
            if (TextUtils.isEmpty(mArticle.ebookId) || "0".equals(mArticle.ebookId) || mArticle.IsComplete == 0)
                return 2;
            String[] imgs = new String[0];
            try {
                imgs = mArticle.imageUrls.split(",");
            } catch (Exception e) {
            }
            if (imgs.length >= image_count)
                return 1;
            else
                return 0;
        }

        /**
         * 设置作品列表数据
         */
        public void setList(ArrayList<ArticleEntity> list) {
            // Swaps the list reference; later addList calls append to this same list object.
            this.iList = list;
        }

        public void addList(ArrayList<ArticleEntity> list) {
            this.iList.addAll(list);
        }

        /**
         * Looks up only the views its type's layout has: type 0 gets iv_single_pic, type 1 gets
         * ll_pics and type 2 gets nothing. Bind code must not touch a field that its type lacks.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            private View item;
            private ImageView iv_single_pic;
            private LinearLayout ll_pics;
            private TextView tv_title, tv_read_count, tv_time;

            private MyViewHolder(View view, int viewType) {
                super(view);
                if (viewType == 0) {
                    iv_single_pic = (ImageView) view.findViewById(R.id.iv_single_pic);
                    item = view.findViewById(R.id.item);
                    tv_title = (TextView) view.findViewById(R.id.tv_title);
                    tv_read_count = (TextView) view.findViewById(R.id.tv_read_count);
                    tv_time = (TextView) view.findViewById(R.id.tv_time);
                } else if (viewType == 1) {
                    ll_pics = (LinearLayout) view.findViewById(R.id.ll_pics);
                    item = view.findViewById(R.id.item);
                    tv_title = (TextView) view.findViewById(R.id.tv_title);
                    tv_read_count = (TextView) view.findViewById(R.id.tv_read_count);
                    tv_time = (TextView) view.findViewById(R.id.tv_time);
                }
            }
        }

    }

    /**
     * Renders video rows. Type 1 is an empty row, and type 0 shows poster, title, date, duration
     * and play count. A tap returns type "video" plus the video's originalUrl.
     */
    private class MyEditVideoAdapter extends RecyclerView.Adapter {
        private ArrayList<VideoInfo> vList;
        private int video_w, video_h, colorNone = Color.parseColor("#999999"), colorNormal = Color.parseColor("#333333");
        private final DisplayImageOptions options;

        public MyEditVideoAdapter(Activity mContext, ArrayList<VideoInfo> vList) {
            // Same column arithmetic as the article adapter: 120 dp slots, 32 dp plus 8 dp per gap
            // removed, and a 3:4 height.
            int column = width / DensityUtil.dip2px(mContext, 120);
            video_w = (width - DensityUtil.dip2px(mContext, 32 + (column - 1) * 8)) / column;
            video_h = video_w * 3 / 4;
            this.vList = vList;
            // No placeholder images and no fade; each poster is shown as soon as it loads.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
                    .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())//在加载完立即显示，不带动画效果
                    .build();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, parent, false);
            // Type 1 keeps the empty layout.
            if (viewType == 0)
                view = LayoutInflater.from(mContext).inflate(R.layout.item_video_info, parent, false);
            MyViewHolder holder = new MyViewHolder(view, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            final VideoInfo video = vList.get(i);
            if (video == null) {
            } else if (getItemViewType(i) == 1) {
            } else {
                // Tags are compared with equals, so the poster reloads only when the URL text
                // changes.
                if (myHolder.iv_single_pic.getTag() == null || !myHolder.iv_single_pic.getTag().equals(video.poster)) {
                    myHolder.iv_single_pic.setTag(video.poster);
                    mImageLoader.displayImage(video.poster, myHolder.iv_single_pic, options);
                }

                // The text color is set on every bind because holders are recycled: gray colorNone
                // with a fallback caption for untitled videos, and colorNormal otherwise.
                if (TextUtils.isEmpty(video.videoName)) {
                    myHolder.tv_title.setTextColor(colorNone);
                    myHolder.tv_title.setText(SharedUtil.getUserNameHideMoblie(mContext, null, true) + "发布的视频");
                } else {
                    myHolder.tv_title.setTextColor(colorNormal);
                    myHolder.tv_title.setText(video.videoName);
                }
                // curTime is read as milliseconds since the epoch and shown as date plus hour and
                // minute.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                myHolder.tv_time.setText(sdf.format(new Date(video.curTime)));
                StringBuffer time = new StringBuffer();
                // duration is in milliseconds. Minutes are taken within the hour and seconds
                // within the minute, each padded to two digits, so hours are dropped. Example:
                // 3725000 ms gives m 2 and s 5, shown as 02:05.
                long m = (video.duration % (60 * 60 * 1000)) / (60 * 1000);
                if (m > 9) {
                    time.append(m + ":");
                } else {
                    time.append("0" + m + ":");
                }
                long s = (video.duration % (60 * 1000)) / 1000;
                if (s > 9) {
                    time.append("" + s);
                } else {
                    time.append("0" + s);
                }
                myHolder.tv_video_time.setText(time.toString());
                myHolder.tv_play_count.setText(video.readnum + "次播放");

                // Unlike article rows, the whole itemView is clickable, and the result also
                // carries type "video".
                myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("type", "video");
                        intent.putExtra("url", video.originalUrl + "");
                        mContext.setResult(RESULT_OK, intent);
                        mContext.finish();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return vList == null ? 0 : vList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // An empty or "0" ebookId makes an empty row. There is no IsComplete check as in the
            // article adapter.
            VideoInfo mVideo = vList.get(position);
            if (TextUtils.isEmpty(mVideo.ebookId) || "0".equals(mVideo.ebookId))
                return 1;
            else
                return 0;
        }

        public void setList(ArrayList<VideoInfo> vList) {
            // Swaps the list reference; later addList calls append to it.
            this.vList = vList;
        }

        public void addList(ArrayList<VideoInfo> list) {
            this.vList.addAll(list);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_single_pic;
            private TextView tv_video_time, tv_title, tv_play_count, tv_time;

            /**
             * Type 0 sizes the poster container to video_w by video_h with a 16 dp right margin
             * once, at creation, since every type 0 row shares that size.
             */
            private MyViewHolder(View view, int viewType) {
                super(view);
                if (viewType == 0) {
                    iv_single_pic = (ImageView) view.findViewById(R.id.iv_single_pic);
                    tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
                    View rl_video_image = view.findViewById(R.id.rl_video_image);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(video_w, video_h);
                    lp.setMargins(0, 0, DensityUtil.dip2px(mContext, 16), 0);
                    rl_video_image.setLayoutParams(lp);
                    tv_title = (TextView) view.findViewById(R.id.tv_title);
                    tv_play_count = (TextView) view.findViewById(R.id.tv_play_count);
                    tv_time = (TextView) view.findViewById(R.id.tv_time);
                }
            }
        }
    }

}
