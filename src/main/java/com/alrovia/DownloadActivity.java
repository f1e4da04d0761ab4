/*
 * Lists the user's downloaded and bought products (ebooks, packages, question banks and courses)
 * in book, gift and course tabs, and lets the rows start, pause, update, open, hide and delete
 * them. onCreate prepares shared state, registers six content observers, and then either follows a
 * deep link straight into a product or shows the local list and syncs. Syncing sends three
 * requests: refresh calls initUpdate, whose ebook and question-bank calls write the local tables
 * and, through netEnd, trigger querylocal once both have finished; querylocal then rebuilds the
 * lists and adapters from those tables. Row state lives in the local tables, the downloader and
 * SharedUtil. The static maps map, umap, emap and tmap let the observers find and repaint the one
 * visible row whose download or update changed.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.animationview.ExplosionField;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.MyProductBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.HideActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.tk.DoTiKu1Activity;
import com.alrovia.tk.OffDoTiKu1Activity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.DownLoadSave;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.DownloadReceiver;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.util.BookUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ParserJson;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.InnerSwipeRefreshLayout;
import com.alrovia.view.MyProgressDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.AnimateDismissAdapter;
import com.alrovia.hudong.CollectionBean;
import com.alrovia.tk.util.HttpUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import java.util.Map;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.tk.util.ParseJsonUtils;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.JsonUtil;
import java.util.Collections;
import java.util.Comparator;
import org.json.JSONArray;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import com.alrovia.adapter.BaseJsonArrayAdapter_Lv;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.view.RoundProgressBar;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import com.alrovia.bean.ModeBean;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.download.BaseThread;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.download.TikuFileDownloader;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.TimeUtil;
import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import com.android.volley.toolbox.ImageRequest;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.ScaleAnimation;
import com.alrovia.animationview.ExplosionAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import com.alrovia.adapter.OnDismissCallback;
import java.util.Iterator;

/**
 * The activity owns six content observers, three swipe-refresh tabs and one overlay used for the
 * open and delete animations. The static lists and maps below outlive any instance, so a new
 * instance starts with the previous one's tracked downloads until querylocal and the observers
 * replace them.
 */
@SuppressLint({"InlinedApi", "NewApi", "HandlerLeak"})
public class DownloadActivity extends BasePermissionActivity {

	// Rows of the book tab: one MyProductBean per ebook (type 1) or question bank (type 3),
	// rebuilt from the local databases by querylocal and re-sorted after products are opened. It
	// is static, so adapters, observers and the dismiss callback all reach the same list.
	// querylocal clears the old list, assigns a new one and moves rows of book type 0 out into
	// giftlist.
	public static ArrayList<MyProductBean> productlist = null;

    // Rows moved out of productlist by isolateGift (those with book type 0). They are shown on tab
    // 1 through giftAdapter and are re-sorted on their own when a package is opened from that tab.
    public static ArrayList<MyProductBean> giftlist;

    // Adapter for listView. A new instance is created on every querylocal, so a reference kept
    // across a refresh points at an adapter bound to an earlier list. It is null until the first
    // querylocal, which is why refreshRows checks it.
    public static MyProductAdapter productAdapter;

    // Ebook file downloader created in onCreate. getView reads its taskList order and pause flags
    // to choose the download icon for epub rows, and beginBookDownloadTask resumes its queue after
    // the user returns from a reader.
    private FileDownloader downloader;
    /** 书的下载进度、完成、失败：列表按下载任务显示状态，刷新列表；不能下载时提示原因 */
    private BookUtil.BookDownloadCallBack callback = new BookUtil.BookDownloadCallBack() {
        // Progress, completion and error callbacks only repaint the list. getView reads the row
        // state back from downloader and the database, so bookId and progress go unused here.
        @Override
        public void onUpdate(String bookId, float progress) {
            refreshRows();
        }

        @Override
        public void onComplete(String bookId) {
            refreshRows();
        }

        @Override
        public void onError(String bookId, String err) {
            refreshRows();
        }

        @Override
        public void onFalse(String tip) {
            // Reported when a download cannot start; only the tip is shown and the list is left as
            // it is.
            DialogUtil.showToast(mcontext, tip);
        }
    };

    // Download callbacks may arrive off the main thread, so the repaint is posted with
    // runOnUiThread. The null check covers callbacks that fire before querylocal has built
    // productAdapter.
    private void refreshRows() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // Watches the sc_new_download URI; on a change it pauses every tracked question-bank download
    // and re-syncs. All six observers are registered in onCreate and are unregistered and nulled
    // in onDestroy.
    private MyObserver mNewDownloadObserver;

    // Watches sc_new_tikudown_stateandprogress and repaints visible downloading question banks, at
    // most once per 500 ms.
    private TikuDownloadObserver mTikuDownloadObserver;

    // Watches sc_new_ebook_down and rebuilds the whole list through querylocal on each change.
    private EbookObserver mNewEbookDownloadObserver;

    // Watches sc_tiku_update_state and finishes the umap entries whose update is no longer
    // running.
    private TikuUpdateStateObserver mNewTikuUpdateStateObserver;

    // Watches sc_tiku_update_progress and repaints the rows of running updates, throttled through
    // updatetime.
    private TikuUpdateProgressObserver mNewTikuUpdateProgressObserver;

    // Watches sc_new_tikudown_state. It works like the download progress observer but without
    // throttling, and it also rewrites off-screen rows in productlist.
    private TikuDownloadStateObserver mTikuDownloadStateObserver;

    private TextView download;

    // Empty-state pane with its own pull-to-refresh. ifNull shows it in place of the active tab's
    // list when that list has no rows.
    private SwipeRefreshLayout nullView;

    // Empty-state variant for a signed-in user with a friend id; nullview_2 is used instead for
    // tourists and for users without a friend id.
    private LinearLayout nullview_1;

    private LinearLayout nullview_2;

    // Main-looper handler that posts observer work, delayed row taps and the follow-up steps of
    // the open animation onto the UI thread.
    private Handler handler;

    // Book-tab list. When the distribution header is added, every adapter position is shifted by
    // getHeaderViewsCount, and the code below adds that count before it looks up child views.
    private ListView listView;

    // Gift-tab list. It is given giftAdapter directly, while animateDismissAdapter2 is tied to it
    // through setListView.
    private ListView giftListView;

    // Cover options for question-bank rows: disk cache only, power-of-two downsampling and EXIF
    // rotation honoured, with the default loading image as placeholder.
    private DisplayImageOptions options;

    // Same caching as options but without placeholders; used for the fixed cover of showcase
    // ebooks.
    private DisplayImageOptions options2;

    private DisplayImageOptions options3;

    private DisplayImageOptions options4;

    // Package placeholder, used for video and gift-package thumbnails and by the video adapter.
    private DisplayImageOptions options5;

    private DisplayImageOptions options6;

    // Book placeholder, used for the ebook covers of package types 0, 1 and 4.
    private DisplayImageOptions options7;

    // Question-bank downloads being tracked, keyed by question id. addDownLoadTikuListener adds
    // rows in states 1, 4 or 5, downloadTK adds the rows it starts or pauses, and the download
    // observers iterate the map to find rows to repaint. It is static, so it survives across
    // instances; the account-switch observer clears it.
    private static HashMap<String, MyProductBean> map = new HashMap<String, MyProductBean>();

    // Explosion overlay attached to the window; showExplosionAnimator uses it to burst the cover
    // of a deleted row.
    private ExplosionField mExplosionField;

    private Drawable drawable;

    // Singleton access to the local question-bank tables, which hold state, progress, buy flag and
    // counts per question id and user id.
    private DownloadTikuHelper helper;

    // Full-window overlay that carries a copy of a row cover for the open, delete and recycle
    // animations; it is hidden when idle.
    private RelativeLayout mOpenBookView;

    // Cover image inside mOpenBookView that gets scaled, exploded or spun; its size is faceWidth
    // by faceHeight.
    private ImageView mOpenBookFace;

    // Selected tab: 0 is books, 1 gifts, 2 courses. Because it is static, onCreate resets it to 0.
    // querylocal, the dismiss callback, the row touch listener and the package-open handler all
    // branch on it.
    private static int tab = 0;

    // Screen width in pixels, taken from dm. It sets the row title width, the video cover size and
    // the snap math of swipe-to-reveal.
    private int width;

    // Display metrics filled in onCreate. MyProductAdapter's constructor reads them, so they must
    // be set before the first querylocal.
    private DisplayMetrics dm;

    // Top-bar button that opens the hidden-products screen after a login check; it is also the
    // target point of the recycle animation.
    private ImageView iv_recycle;

    private LinearLayout ll_tab_book;

    private TextView tv_tab_book;

    private LinearLayout ll_tab_gift;

    private TextView tv_tab_gift;

    private LinearLayout ll_tab_video;

    private TextView tv_tab_video;

    private LinearLayout ll_tab_live;

    private LinearLayout ll_tab_paper;

    // Tab label colours, selected and unselected, loaded in onCreate.
    protected int colorSelecet;

    protected int colorUnSelect;

    // Shared progress dialog. pd.show returns the dialog, which is then kept here; querylocal and
    // the gift claim dismiss it.
    private MyProgressDialog pd;

    private Intent mIntent;

    // Book-tab refresh container; row touch handlers toggle its touch flag while a row is swiped
    // sideways.
    private InnerSwipeRefreshLayout scrollView;

    private InnerSwipeRefreshLayout giftscrollView;

    private TextView login_button;

    private ImageView iv_top_left;

    // This activity, assigned first in onCreate and used as the context everywhere, including from
    // the inner adapters and observers.
    private Activity mcontext;

    private ListView videoListView;

    // Course rows parsed from the CourseBuyList response. They are only checked for emptiness
    // here; the course adapter reads the raw JSON array.
    private List<JSONObject> videolist;

    private InnerSwipeRefreshLayout videoscrollView;

    // Order matters: mcontext, downloader, pd, handler, helper, the image options and dm are set
    // up before any path reaches querylocal, because querylocal, MyProductAdapter and the
    // observers read them. The intent then picks one of several entry routes at the end of the
    // method.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mcontext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_layout);
        downloader = FileDownloader.createFileDownloader(mcontext);
        pd = new MyProgressDialog(mcontext);
        mIntent = getIntent();
        handler = new Handler(mcontext.getMainLooper());
        // tab is static, so it is reset to the book tab for every new instance.
        tab = 0;
        drawable = getResources().getDrawable(R.drawable.clock);
        drawable.setBounds(0, 0, 36, 36);
        helper = DownloadTikuHelper.getInstance(mcontext);
        // The image option sets share one caching policy: no memory cache, disk cache,
        // power-of-two downsampling and EXIF orientation. They differ only in the placeholder
        // shown while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_img_befault)
                .showImageForEmptyUri(R.drawable.loading_img_befault)
                .showImageOnFail(R.drawable.loading_img_befault)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer())

                .build();

        options2 = new DisplayImageOptions.Builder()
                .cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer())
                .build();
        options6 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_3d_0008)
                .showImageForEmptyUri(R.drawable.bg_3d_0008)
                .showImageOnFail(R.drawable.bg_3d_0008)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer())

                .build();

        options3 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.examplebookbg)
                .showImageForEmptyUri(R.drawable.examplebookbg)
                .showImageOnFail(R.drawable.examplebookbg)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer())

                .build();
        options4 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.examplebybg)
                .showImageForEmptyUri(R.drawable.examplebybg)
                .showImageOnFail(R.drawable.examplebybg)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer())

                .build();
        options5 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.examplepackage)
                .showImageForEmptyUri(R.drawable.examplepackage)
                .showImageOnFail(R.drawable.examplepackage)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer())

                .build();
        options7 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.book_default)
                .showImageForEmptyUri(R.drawable.book_default)
                .showImageOnFail(R.drawable.book_default)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer())
                .build();
        // Each observer gets a Handler created here on the main thread, so its onChange runs on
        // the main looper. The argument true also delivers changes to URIs below the given one.
        mTikuDownloadStateObserver = new TikuDownloadStateObserver(new Handler());
        mcontext.getContentResolver().registerContentObserver(
                MyContentProvider.getUri("sc_new_tikudown_state"), true,
                mTikuDownloadStateObserver);
        mTikuDownloadObserver = new TikuDownloadObserver(new Handler());
        mcontext.getContentResolver().registerContentObserver(
                MyContentProvider.getUri("sc_new_tikudown_stateandprogress"), true,
                mTikuDownloadObserver);
        mNewDownloadObserver = new MyObserver(new Handler());
        mcontext.getContentResolver().registerContentObserver(
                MyContentProvider.getUri("sc_new_download"), true,
                mNewDownloadObserver);
        mNewEbookDownloadObserver = new EbookObserver(new Handler());
        mcontext.getContentResolver().registerContentObserver(
                MyContentProvider.getUri("sc_new_ebook_down"), true,
                mNewEbookDownloadObserver);
        mNewTikuUpdateStateObserver = new TikuUpdateStateObserver(new Handler());
        mcontext.getContentResolver().registerContentObserver(
                MyContentProvider.getUri("sc_tiku_update_state"), true,
                mNewTikuUpdateStateObserver);
        mNewTikuUpdateProgressObserver = new TikuUpdateProgressObserver(
                new Handler());
        mcontext.getContentResolver().registerContentObserver(
                MyContentProvider.getUri("sc_tiku_update_progress"),
                true, mNewTikuUpdateProgressObserver);
        mExplosionField = ExplosionField.attach2Window(mcontext);
        // Screen size is read once here; later rotation or resizing does not update width or dm.
        dm = new DisplayMetrics();
        mcontext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

        iv_top_left = (ImageView) findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
        // The back arrow only finishes the activity.
        iv_top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        colorSelecet = mcontext.getResources().getColor(R.color.text_select2);
        colorUnSelect = mcontext.getResources().getColor(R.color.color_999999);
        iv_recycle = (ImageView) findViewById(R.id.iv_recycle);
        iv_recycle.setVisibility(View.VISIBLE);
        iv_recycle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login is required. When the user is not logged in, ToolsUtil.isLogin receives
                // the prompt text and returns false, and nothing opens.
                if (ToolsUtil.isLogin(mcontext, "您还没有登录，无法查看产品资料，请先登录", 0)) {
                    Intent intent = new Intent(mcontext, HideActivity.class);
                    intent.putExtra("LEFT_TITLE", "返回");
                    mcontext.startActivity(intent);
                }
            }
        });
        ll_tab_book = (LinearLayout) findViewById(R.id.ll_tab_book);
        tv_tab_book = (TextView) findViewById(R.id.tv_tab_book);
        // Each tab switch recolours the labels, shows only that tab's container, and then lets
        // ifNull swap in the empty pane when the tab's list has no rows. ifNull only touches the
        // container it is given, so the other containers are hidden here first.
        ll_tab_book.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tab = 0;
                tv_tab_book.setTextColor(colorSelecet);
                tv_tab_gift.setTextColor(colorUnSelect);
                tv_tab_video.setTextColor(colorUnSelect);
                giftscrollView.setVisibility(View.GONE);
                videoscrollView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                ifNull(productlist == null || productlist.size() == 0, scrollView);
            }
        });
        ll_tab_gift = (LinearLayout) findViewById(R.id.ll_tab_gift);
        tv_tab_gift = (TextView) findViewById(R.id.tv_tab_gift);
        ll_tab_gift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tab = 1;
                tv_tab_book.setTextColor(colorUnSelect);
                tv_tab_video.setTextColor(colorUnSelect);
                tv_tab_gift.setTextColor(colorSelecet);
                giftscrollView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                videoscrollView.setVisibility(View.GONE);
                ifNull(giftlist == null || giftlist.size() == 0, giftscrollView);
            }
        });
        ll_tab_video = (LinearLayout) findViewById(R.id.ll_tab_video);
        tv_tab_video = (TextView) findViewById(R.id.tv_tab_video);
        ll_tab_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tab = 2;
                tv_tab_book.setTextColor(colorUnSelect);
                tv_tab_gift.setTextColor(colorUnSelect);
                tv_tab_video.setTextColor(colorSelecet);
                giftscrollView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                videoscrollView.setVisibility(View.VISIBLE);
                ifNull(videolist == null || videolist.size() == 0, videoscrollView);
            }
        });
        ll_tab_live = (LinearLayout) findViewById(R.id.ll_tab_live);
        // The live and paper tabs open web pages instead of switching lists, so tab and the
        // visible container stay as they were.
        ll_tab_live.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, BookWebActivity.class);
                intent.putExtra("url", URL.BaseInterface_XueXi_Short + "/livebuy");
                intent.putExtra("title", "直播");
                intent.putExtra("LEFT_TITLE", "");
                mcontext.startActivity(intent);
            }
        });
        ll_tab_paper = (LinearLayout) findViewById(R.id.ll_tab_paper);
        ll_tab_paper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, BookWebActivity.class);
                intent.putExtra("url", URL.BaseInterface_Book + "/buyer/orderForMobile.aspx");
                intent.putExtra("title", "图书");
                intent.putExtra("LEFT_TITLE", "");
                mcontext.startActivity(intent);
            }
        });
        // The refresh icon spins at a constant speed because a LinearInterpolator replaces the
        // default accelerate/decelerate curve.
        Animation rotate = AnimationUtils.loadAnimation(mcontext,
                R.anim.update_loading_progressbar_anim);
        // 添加匀速转动动画
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        ((ImageView) findViewById(R.id.iv_reflsh)).setAnimation(rotate);
        // Hidden until ifNull finds an empty tab.
        nullView = (SwipeRefreshLayout) findViewById(R.id.download_nullview);
        nullView.setVisibility(View.GONE);
        nullview_1 = (LinearLayout) findViewById(R.id.nullview_1);
        nullview_2 = (LinearLayout) findViewById(R.id.nullview_2);
        login_button = (TextView) findViewById(R.id.login_button);
        login_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext,
                        OneKeyRegisterActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                mcontext.startActivity(intent);
            }
        });
        // All four pull-to-refresh containers call refresh, which syncs with the server or falls
        // back to the local list.
        nullView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
        download = (TextView) this.findViewById(R.id.download_button);
        // Sets MainActivity.tempTab before starting it, then finishes this screen so the back
        // stack does not return here.
        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mcontext, MainActivity.class);
                MainActivity.tempTab = 0;
                startActivity(intent);
                finish();
            }
        });
        listView = (ListView) this.findViewById(R.id.download_listview);
        // The distribution header is added only when the isOpenFenXiao config equals 1. It is
        // added as non-selectable and shifts every list position by one, which is why positions
        // below are offset by getHeaderViewsCount.
        if (ParserJson.isConfigOpen(mcontext, "isOpenFenXiao",
                "1")) {
            View view = getLayoutInflater().inflate(
                    R.layout.layout_fenxiao_info, null);
            // 分销Head点击事件
            view.findViewById(R.id.fenxiaoHead).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mcontext,
                                    BookWebActivity.class);
                            // The friend id is appended to the distribution URL, except for
                            // tourists or when the id is empty; in those cases the bare URL is
                            // opened.
                            intent.putExtra(
                                    "url",
                                    URL.FenXiaoUrl
                                            + (SharedUtil.getTourist(mcontext) || TextUtils
                                            .isEmpty(SharedUtil
                                                    .getFriendId(mcontext)) ? ""
                                            : SharedUtil
                                            .getFriendId(mcontext)));
                            intent.putExtra("title", "");
                            intent.putExtra("forbidShare", true);
                            intent.putExtra("LEFT_TITLE", "");
                            mcontext.startActivity(intent);
                        }
                    });
            listView.addHeaderView(view, null, false);
        }

        videoListView = (ListView) this.findViewById(R.id.video_listview);
        videoscrollView = (InnerSwipeRefreshLayout) this.findViewById(R.id.video_scrollview);
        videoscrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });

        giftListView = (ListView) this.findViewById(R.id.gift_listview);
        giftscrollView = (InnerSwipeRefreshLayout) this
                .findViewById(R.id.gift_scrollview);
        giftscrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
        scrollView = (InnerSwipeRefreshLayout) this
                .findViewById(R.id.ptr_scrollview);
        scrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // All four refresh containers use the same four-colour spinner.
        nullView.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        scrollView.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        giftscrollView.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        videoscrollView.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mOpenBookView = (RelativeLayout) this.findViewById(R.id.book_open_anim);
        mOpenBookFace = (ImageView) this.findViewById(R.id.iv2);


        // Entry routes. reflesh true shows the local list and syncs. A non-empty borrowTime shows
        // the list and then runs the borrow flow. Otherwise a locationType deep link opens a
        // product directly, and the plain path shows the local list, syncs, resumes book downloads
        // and asks for storage permission.
        final String borrowTime = getIntent().getStringExtra("borrowTime");
        if (getIntent().getBooleanExtra("reflesh", false)) {
            querylocal();
            initUpdate();
        } else {
            if (borrowTime != null && !borrowTime.equals("")) {
                final String id = getIntent().getStringExtra("id");
                final String plat = getIntent().getStringExtra("plat");
                querylocal();

                // The 500 ms delay lets the newly set adapter lay out its rows before
                // startDownLoad selects one and taps it.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startDownLoad(plat, id, borrowTime);
                    }
                }, 500);

            } else {
                TextUtils.isEmpty(getIntent().getStringExtra("newVersion"));
                try {
                    // locationType 1 opens an ebook, 3 a question bank and 4 a video. Every
                    // non-empty value ends in querylocal and return, so these routes skip refresh,
                    // the download resume and the permission check.
                    final String locationType = getIntent().getStringExtra("locationType");

                    if(!TextUtils.isEmpty(locationType)){
                        if(locationType.equals("1")){

                            final String bookId = getIntent().getStringExtra("bookId");
                            final String chapterId = getIntent().getStringExtra("chapter");

                            // Agent info cached for this product under qtInfo-1- plus the book id,
                            // passed on to the reader.
                            String agentId = SharedUtil.getLocalJson(mcontext,
                                    "qtInfo-1-" + bookId);


                            BookBean bean = new BookBean();
                            bean.setId(bookId);

                            DBAdapter dbAdapter = DBAdapter.createDBAdapter(mcontext);

                            BookBean checkBean =
                                    dbAdapter.queryBean(bean.getId(), SharedUtil.getUserId(mcontext));

                            // A local record with an epub file is opened at once at the requested
                            // chapter, and its open time is stamped so it sorts first. Otherwise
                            // checkDownloadComplete decides whether a finished download can be
                            // opened.
                            if(checkBean!=null && (checkBean.getBook_file() != null
                                    && checkBean.getBook_file().endsWith(".epub"))){
                                BookUtil.openBook(mcontext, checkBean, checkBean.isBuy(), chapterId, agentId);
                                SharedUtil.setTempTime(mcontext, 1,
                                        checkBean.getId(), SharedUtil.getFriendId(mcontext),
                                        System.currentTimeMillis());
                            }else{
                                BookBean bookBean = BookUtil.checkDownloadComplete(mcontext, bean);
                                if(bookBean!=null){
                                    BookUtil.openBook(mcontext, bookBean, bookBean.isBuy(), chapterId, agentId);
                                    SharedUtil.setTempTime(mcontext, 1,
                                            bookBean.getId(), SharedUtil.getFriendId(mcontext),
                                            System.currentTimeMillis());
                                }else{
                                    // Not downloaded yet: after 500 ms the list is rebuilt and
                                    // scrolled to the book. For an unfinished single-file book
                                    // (package type 0, not downloading, progress below 100), the
                                    // cover request is then issued and the row is tapped once it
                                    // is on screen.
                                    listView.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            querylocal();
                                            final int position = CheckPosition(productlist, "1", bookId);
                                            if (position >= 0 && listView != null) {
                                                listView.setSelection(position);

                                                BookBean bookBean = productlist.get(position).getEbookbean();
                                                if (bookBean != null && bookBean.getPackageType() == 0
                                                        && !bookBean.isDownload() && bookBean.getProgress() < 100) {
                                                    productAdapter.loadBigPic(bookBean);
                                                    // 打开该条目：可见时点击其主信息区
                                                    handler.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            try {

                                                                // The row is tapped only if it is on screen.
                                                                // Example: with one header, position 4 gives index
                                                                // 5; with rows 3 to 8 visible, offset is 2 and index
                                                                // minus last is -3, so child 2 is tapped. The
                                                                // variable last is reused to hold that difference.
                                                                int index = position + listView.getHeaderViewsCount();

                                                                int first = listView.getFirstVisiblePosition();
                                                                int last = listView.getLastVisiblePosition();

                                                                last = index - last;
                                                                int offset = index - first;

                                                                if (offset >= 0 && last <= 0) {
                                                                    View view = listView.getChildAt(offset);
                                                                    if (view != null) {
                                                                        final ViewHolder holder = (ViewHolder) view
                                                                                .getTag();
                                                                        // performClick runs the same handler that a user tap
                                                                        // on the row runs.
                                                                        holder.rl_main_info.performClick();
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }, 500);
                                }
                            }
                        }else if(locationType.equals("3")){

                            String tikuId = getIntent().getStringExtra("tikuId");
                            String chapterId = getIntent().getStringExtra("chapterId");
                            String questionId = getIntent().getStringExtra("questionId");

                            String agentId = SharedUtil.getLocalJson(mcontext,
                                    "qtInfo-3-" + tikuId);
                            // 从数据库中取出购买信息
                            String userID = SharedUtil.getTkUserId(mcontext);
                            // The question-bank tables store guests under user id 0, so an empty
                            // id falls back to it.
                            if (userID == null || userID.equals(""))
                                userID = "0";
                            OffLineTikuBean localTiku = helper.checkTikuDown(tikuId, userID);
                            // Downloaded banks open offline with the stored details plus the deep
                            // link's chapter and question ids. The open time is stamped so the
                            // bank sorts first in the list.
                            if (ToolsUtil.tkIsDownloaded(mcontext,
                                    tikuId)) {
                                Intent intent = new Intent();
                                intent.putExtra("qtInfo",
                                        ParserJson.getQtInfo(agentId));
                                intent.setClass(mcontext,
                                        OffDoTiKu1Activity.class);
                                Bundle bundle = new Bundle();
                                Logger.e("questionID", localTiku.getQuestionID());
                                bundle.putString("pic",
                                        localTiku.getQuestionImage());
                                bundle.putString("questionID",
                                        localTiku.getQuestionID());
                                bundle.putString("questionName",
                                        localTiku.getQuestionName());
                                bundle.putString("questionCount",
                                        localTiku.getQuestionCount());
                                bundle.putString("questionCharge",
                                        localTiku.getPrice());
                                bundle.putString("isBuy",
                                        localTiku.getIsBuy());

                                bundle.putString("locationType", locationType);
                                bundle.putString("chapterId", chapterId);
                                bundle.putString("qId", questionId);


                                intent.putExtra("bundle", bundle);
                                startActivity(intent);
                                SharedUtil.setTempTime(mcontext, 3,
                                        localTiku.getQuestionID(), SharedUtil.getFriendId(mcontext),
                                        System.currentTimeMillis());
                            } else {
                                MyProductBean productBean;
                                if (ToolsUtil.isAutoDownload(mcontext)) {
                                    // With auto download on, the bank is marked downloading (1)
                                    // unless it is in update state 4 or 5. It is then tracked in
                                    // map and in the service, and a begin-download broadcast is
                                    // sent. The online practice screen opens in every case.
                                    if (Integer.parseInt(localTiku.getDownloadState()) != 4
                                            && Integer.parseInt(localTiku.getDownloadState()) != 5) {
                                        localTiku.setDownloadState(String
                                                .valueOf(1));
                                    }
                                    helper.updateTikuDownloadState(localTiku);
                                    localTiku.setIsUpdate("0");
                                    productBean = new MyProductBean();
                                    productBean.setType(3);
                                    productBean.setTikubean(localTiku);
                                    map.put(localTiku.getQuestionID(),
                                            productBean);
                                    DownLoadService.setmDownload(
                                            localTiku.getQuestionID(), localTiku);
                                    Intent intent = new Intent();
                                    // From Android O, manifest receivers do not receive implicit
                                    // broadcasts, so the intent names DownloadReceiver explicitly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        intent.setComponent(new ComponentName(mcontext,
                                                DownloadReceiver.class));
                                    }
                                    intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
                                    intent.putExtra("questionID",
                                            localTiku.getQuestionID());
                                    mcontext.sendBroadcast(intent);
                                }
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("key_tiku_six_level_qname",
                                        localTiku.getQuestionName());
                                // An empty list is passed under the six-level key so the online
                                // screen gets a non-null value.
                                bundle.putSerializable("key_tiku_six_level",
                                        new ArrayList<>());
                                bundle.putString("questionID",
                                        localTiku.getQuestionID());
                                bundle.putString("questionName",
                                        localTiku.getQuestionName());
                                bundle.putString("questionCount",
                                        localTiku.getQuestionCount());
                                bundle.putString("questionSize",
                                        String.valueOf(localTiku.getQuestionSize()));
                                bundle.putString("isBuy", localTiku.getIsBuy());
                                bundle.putString("questionCharge",
                                        localTiku.getPrice());
                                bundle.putString("pic",
                                        localTiku.getQuestionImage());

                                bundle.putString("locationType", locationType);
                                bundle.putString("chapterId", chapterId);
                                bundle.putString("qId", questionId);

                                msg.setData(bundle);
                                Intent intent = new Intent(mcontext,
                                        DoTiKu1Activity.class);
                                intent.putExtra("qtInfo",
                                        ParserJson.getQtInfo(agentId));
                                intent.putExtra("bundle", bundle);
                                intent.putExtra("LEFT_TITLE", "详情");
                                startActivity(intent);
                                SharedUtil.setTempTime(mcontext, 3,
                                        localTiku.getQuestionID(), SharedUtil.getFriendId(mcontext),
                                        System.currentTimeMillis());
                            }
                        }else if(locationType.equals("4")){

                            try {
                                String videoId = getIntent().getStringExtra("videoId");
                                String bookId = getIntent().getStringExtra("bookId");

                                // A locally stored book opens in QTBookActivity with the video id.
                                // Otherwise QTBookActivityOld opens only when the buy extra parses
                                // as true (case-insensitive), using a bean built from the intent's
                                // id and name.
                                BookBean bookBean = DBAdapter.createDBAdapter(mcontext).queryBean(bookId, SharedUtil.getUserKey(mcontext));
                                if(bookBean!=null){
                                    Intent intent = new Intent(mcontext,
                                            QTBookActivity.class);

                                    intent.putExtra("bookBean", bookBean);
                                    intent.putExtra("videoId", videoId);
                                    intent.putExtra("LEFT_TITLE", "返回");
                                    // Request code QTBOOK is used for both video entry points, so
                                    // results from either one arrive under the same code.
                                    mcontext.startActivityForResult(intent, Request_Result_Code.QTBOOK);

                                }else{
                                    String buy = getIntent().getStringExtra("buy");
                                    if(!TextUtils.isEmpty(buy) && Boolean.parseBoolean(buy) ){
                                        Intent intent = new Intent(mcontext,
                                                QTBookActivityOld.class);
                                        BookBean book = new BookBean();
                                        book.setId(bookId);
                                        book.setName(getIntent().getStringExtra("bookName"));
                                        intent.putExtra("bookBean", book);
                                        intent.putExtra("videoId", videoId);
                                        intent.putExtra("isXuexiAgent",true);
                                        intent.putExtra("LEFT_TITLE", "返回");
                                        mcontext.startActivityForResult(intent, Request_Result_Code.QTBOOK);
                                    }
                                }

                            } catch (NumberFormatException e) {
                                // Only NumberFormatException is caught here. Other exceptions
                                // reach the outer catch, after which execution falls through to
                                // the default path below.
                                e.printStackTrace();
                            }
                        }
                        querylocal();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Default route, also reached when the deep-link code above throws: the local list
                // first, then the server sync, then the resume of queued book downloads, then the
                // storage permission prompt.
                querylocal();
                refresh();
                BookUtil.beginBookDownloadTask(mcontext, callback, downloader);
                GPermisson.checkSelfPermissionWithDialog(this, GPermisson.GROP_STORAGE, Html.fromHtml("需要授权<font color=#ff3e3e>" + GPermisson.GROP_STORAGE.name + "</font>，用于为您提供正常的产品内容下载服务，避免出现严重报错影响体验。"), false, null);
            }
        }

    }

    // Any ebook download change rebuilds the whole list through querylocal; failures are swallowed
    // so a bad record cannot crash the observer.
    class EbookObserver extends ContentObserver {

        public EbookObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                querylocal();

            } catch (Exception e) {

            }

        }
    }

	// Adapter for the gift tab, recreated together with productAdapter in every querylocal.
	public static MyProductAdapter giftAdapter;

	// Dismiss wrapper around giftAdapter; hidden rows of package type 3 are animated out through
	// it.
	private AnimateDismissAdapter<String> animateDismissAdapter2;

	// Dismiss wrapper around productAdapter and the adapter actually set on listView.
	// animateDismiss fades rows out, and MyOnDismissCallback then removes them from the list.
	private AnimateDismissAdapter<String> animateDismissAdapter;   //此动画

	// Maps an ebook id to its row index in productlist, header not included. getView and the
	// post-sort loops fill it; onActivityResult uses it to find the row whose read progress
	// changed.
	private static Map<String, Integer> emap = new HashMap<String, Integer>();

	// Maps a question id to its row index in productlist, header not included; the question-bank
	// observers add getHeaderViewsCount to find the child view. Entries are written when a row is
	// bound or after a resort, so a bank that was never drawn has no entry.
	private static Map<String, Integer> tmap = new HashMap<String, Integer>();

	private String TAG = DownloadActivity.class.getSimpleName();

	/**
	 * @description 取消注册观察者
	 */
	@Override
	protected void onDestroy() {
		// Each field is nulled once unregistered, so the null checks make a repeated call
		// harmless.
		try {
			if(mNewDownloadObserver!=null){
				mcontext.getContentResolver().unregisterContentObserver(mNewDownloadObserver);
				mNewDownloadObserver=null;
			}
			if(mNewEbookDownloadObserver!=null){
				mcontext.getContentResolver().unregisterContentObserver(mNewEbookDownloadObserver);
				mNewEbookDownloadObserver=null;
			}
			if(mNewTikuUpdateProgressObserver!=null){
				mcontext.getContentResolver().unregisterContentObserver(mNewTikuUpdateProgressObserver);
				mNewTikuUpdateProgressObserver=null;
			}
			if(mNewTikuUpdateStateObserver!=null){
				mcontext.getContentResolver().unregisterContentObserver(mNewTikuUpdateStateObserver);
				mNewTikuUpdateStateObserver=null;
			}
			if(mTikuDownloadObserver!=null){
				mcontext.getContentResolver().unregisterContentObserver(mTikuDownloadObserver);
				mTikuDownloadObserver=null;
			}
			if(mTikuDownloadStateObserver!=null){
				mcontext.getContentResolver().unregisterContentObserver(mTikuDownloadStateObserver);
				mTikuDownloadStateObserver=null;
			}
          
        } catch (Exception e) {
        }
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes restart the book download task. Only EPUB_READ with RESULT_OK and a
		// non-empty bookId goes on to refresh that row's read progress.
		if(requestCode == Request_Result_Code.QTBOOK){
			BookUtil.beginBookDownloadTask(mcontext, callback, downloader);
		}
		if (requestCode == Request_Result_Code.EPUB_READ) {
			BookUtil.beginBookDownloadTask(mcontext, callback, downloader);
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					final String bookId = data.getStringExtra("bookId");
					if (!TextUtils.isEmpty(bookId)) {
					// The update is posted to the handler. emap maps the book to its row, and the
					// text changes only if that row is on screen; an off-screen row picks up the
					// saved progress the next time getView binds it.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							 try {
									 for (Map.Entry<String, Integer> entry : emap
												.entrySet()) {
											if (entry.getKey().equals(bookId)) {
												int position = entry.getValue()
														+ DownloadActivity.this.listView
																.getHeaderViewsCount();
												int f = DownloadActivity.this.listView
														.getFirstVisiblePosition();
												int l = DownloadActivity.this.listView
														.getLastVisiblePosition();
												// Visibility check example: with one header, an emap
												// value of 2 gives position 3; with rows 1 to 6
												// visible, child 2 is updated.
												if (position - f >= 0
														&& position - l <= 0) {
													View view = DownloadActivity.this.listView
															.getChildAt(position - f);
													if (view != null) {
														ViewHolder holder = (ViewHolder) view
																.getTag();
														if (holder != null) {
															String pageString = SharedUtil
																	.getReadProgress(
																			DownloadActivity.this.mcontext,
																			bookId);
															if (!TextUtils
																	.isEmpty(pageString)) {
																holder.info3
																		.setText("已读"
																				+ pageString);
															} else {
																holder.info3.setText("尚未阅读");
															}
														}

													}

												}
											}
										}
				        		
				        	} catch (Exception e) {
				        		
				        	}
							
						}
					});
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Rebuilds the collection entries (type 2). Existing type 2 rows are removed, one row per
	// CollectionBean is appended with the first marked top, and setTop then recomputes every top
	// flag in list order. A null dlist becomes an empty list; on an exception the partly updated
	// list is returned.
	private ArrayList<MyProductBean> addCollection(ArrayList<MyProductBean> dlist,ArrayList<CollectionBean> clist){
		try {
        if(dlist == null){
        	dlist = new ArrayList<>();
        }else if(dlist.size()>0){
        	ArrayList<MyProductBean> cmlist = new ArrayList<MyProductBean>();
            for (int j = 0; j < dlist.size(); j++) {
            	if(dlist.get(j).getType()==2){
            		cmlist.add(dlist.get(j));
            	}
            }
            dlist.removeAll(cmlist);
        }
        if(clist!=null&&clist.size()>0){
        	for(int i=0; i < clist.size();i++){
        		MyProductBean bean = new MyProductBean();
        		if(i==0){
        			bean.setTop(true);
                }
        		bean.setType(2);
        		bean.setCollectbean(clist.get(i));
        		dlist.add(bean);
            }
        }
        dlist = setTop(dlist);
		}catch (Exception e) {
			e.printStackTrace();
		}
        return dlist;  
    }

	/**启动下载
	 */
	public void startDownLoad(final String plat, final String id, final String borrowTime) {
		// Runs on the handler: rebuilds the list, finds the borrowed product and scrolls to it.
		// CheckPosition returns -1 when the product is missing, so position falls below the header
		// count and the method returns; with one header, for example, -1 + 1 = 0, which is less
		// than 1.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					querylocal();
					final int position=CheckPosition(productlist, plat, id)+listView.getHeaderViewsCount();
					
					if (position < listView.getHeaderViewsCount()) {
						return;
					}
					if(listView!=null){
						listView.setSelection(position);//定位到当前书
					}else{
						return;
					}
					//电子书
					if(plat.equals("1")){
						// A bought ebook needs no borrowing. Otherwise an unfinished single-file
						// book (package 0, not downloading, progress under 100) is tapped in a
						// second post, which runs after setSelection has laid out the rows, and
						// the borrow-period toast is shown.
						BookBean bookBean = productlist.get(position-listView.getHeaderViewsCount()).getEbookbean();
						if(bookBean.isBuy()){
							DialogUtil.showToast(mcontext, "您已购买此书，无需借阅");
							return;
						}else{
							if(bookBean.getPackageType()==0&&!bookBean.isDownload()&&!(bookBean.getProgress()>=100)){
								handler.post(new Runnable() {
									@Override
									public void run() {
										int f = listView.getFirstVisiblePosition();
										int l = listView.getLastVisiblePosition();
										if (position - f >= 0 && position - l <= 0) {
											View view = listView.getChildAt(position - f);
											if (view != null) {
												ViewHolder holder = (ViewHolder) view.getTag();
												if (holder != null) {
													holder.rl_main_info.performClick();//开始下载
												}
											}
										}
									}
								});
								
							}
							DialogUtil.showToast(mcontext, "扫码借阅完成，您有"+borrowTime+"天的免费阅读时间");
						}
					}else if(plat.equals("3")){
						//题库
						OffLineTikuBean tikubean = productlist.get(position-listView.getHeaderViewsCount()).getTikubean();
						// A bank counts as owned when its buy flag is 1 or its price parses to 0.
						// Otherwise a bank that is not flagged for update and is neither
						// downloaded (3) nor downloading (1) is tapped to start its download; the
						// borrow toast is shown in both cases.
						int state = Integer.parseInt(tikubean.getDownloadState());
						if(tikubean.getIsBuy().equals("1") || Double.parseDouble(tikubean.getPrice()) == 0){
							DialogUtil.showToast(mcontext, "您已购买此题库，无需借阅");
							return;
						}else{
							if(!("1".equals(tikubean.getIsUpdate()))){
								if(state != 3 && state != 1){
									handler.post(new Runnable() {
										@Override
										public void run() {
											int f = listView.getFirstVisiblePosition();
											int l = listView.getLastVisiblePosition();
											if (position - f >= 0 && position - l <= 0) {
												View view = listView.getChildAt(position - f);
												if (view != null) {
													ViewHolder holder = (ViewHolder) view.getTag();
													if (holder != null) {
														holder.rl_main_info.performClick();//开始下载
													}
												}
											}
										}
									});
								
								}
							}
							DialogUtil.showToast(mcontext, "扫码借阅完成，您有"+borrowTime+"天的免费做题时间");
						}
					}
				} catch (Exception e) {
				}
			}
		});
		
		
	}

	// Linear search in which the first match wins. plat 1 matches ebook rows by book id and plat 3
	// matches question-bank rows by question id. Any other plat, a null or empty list, or an
	// exception gives -1.
	private int CheckPosition(ArrayList<MyProductBean> dlist,String plat,String id) {
		if(dlist==null){
			return -1;
		}
		if(dlist.size()==0){
			return -1;
		}
		try {
			for (int i = 0; i < dlist.size(); i++) {
				if(plat.equals("1")){
					//判断在电子书中
					if(dlist.get(i).getType()==1 && dlist.get(i).getEbookbean().getId().equals(id)){
						return i;
					}
				}else if(plat.equals("3")){
					//判断在题库中
					if(dlist.get(i).getType()==3 && dlist.get(i).getTikubean().getQuestionID().equals(id)){
						return i;
					}
				}
			}
		} catch (Exception e) {
		}
		return -1;
	}

	// Syncs only when online and both user ids are non-null. Otherwise it warns when offline and
	// shows whatever the local tables hold. The sync's list rebuild happens later, through netEnd,
	// once both calls in initUpdate finish.
	private void refresh() {
		try {
			if (HttpUtil.checkNet(mcontext) && SharedUtil.getUserKey(mcontext) != null && SharedUtil.getTkUserId(mcontext) != null) {
				if (SharedUtil.getUserKey(mcontext) != null) {
					initUpdate();
				}
			} else {
				if (!HttpUtil.checkNet(mcontext)){
					DialogUtil.showToast(mcontext, "联网失败,无法同步购买记录");
				}

				querylocal();
			}
		} catch (Exception e) {
		}
	}

	// Rebuilds both tab lists and their adapters from the local tables. Ebooks and question banks
	// are filtered, wrapped as rows, sorted by last open time, checked for updates on Wi-Fi, split
	// into book and gift lists and bound to new adapters; the empty pane and refresh spinners are
	// then updated.
	public void querylocal() {
		// The old list is cleared before it is replaced, so an adapter still bound to it shows no
		// rows rather than old ones.
		if (productlist != null) {
			productlist.clear();
			productlist = null;
		}
		productlist = new ArrayList<>();
		// Ebook rows are all downloaded-table rows of the current user key, minus unbought
		// children of visible packages (HideQtBookChild) and rows hidden for this user
		// (HideProductByUser).
		List<BookBean> hideqt = HideQtBookChild(DBAdapter.createDBAdapter(SCApplication.appcontext).queryAllDown(SharedUtil.getUserKey(mcontext)));
		List<BookBean> hidePro = HideProductByUser(hideqt);
		for (BookBean bookBean : hidePro) {
			boolean isLimitRead = SharedUtil.isLimitRead(mcontext, bookBean.getId());
			MyProductBean myBean = new MyProductBean();
			myBean.setType(1);
			myBean.setEbookbean(bookBean);
			productlist.add(myBean);
		}
		ArrayList<OffLineTikuBean> fordbAllTikuBean = helper.querryAllBeanByUser(SharedUtil.getTkUserId(mcontext));
		// Question banks are filtered against hidePro, the ebooks that survived filtering, so a
		// package that was itself hidden does not hide its child banks.
		ArrayList<OffLineTikuBean> fodukuall = HideQtBookChild(hidePro,fordbAllTikuBean); 
		ArrayList<OffLineTikuBean> dukuall = HideProductByUser(fodukuall);
		if(dukuall!=null&&dukuall.size()>0){
				for(OffLineTikuBean tikubean :dukuall){
					boolean isLimitTk = SharedUtil.isLimitTk(mcontext, tikubean.getQuestionID());
					// The update flag is cleared on every rebuild; the version check below sets it
					// again for banks the server reports as newer.
					tikubean.setIsUpdate("0");
					MyProductBean myBean = new MyProductBean();
					myBean.setType(3);
					myBean.setTikubean(tikubean);
					productlist.add(myBean);
				}
		}
		productlist=sortByDoTime(productlist);
		String localID = SharedUtil.getFriendId(mcontext);
		// Banks in state 1, 4 or 5 are added to map so the download observers keep repainting
		// them.
		addDownLoadTikuListener(productlist);
		// The version check runs only on Wi-Fi and only when at least one bank is fully downloaded
		// (state 3); otherwise getCheckList returns an empty string or null.
		String checkString = getCheckList(dukuall);
		if (HttpUtil.isWifi(mcontext) && checkString != null && !checkString.equals("")) {
			final HashMap<String, OffLineTikuBean> updateList = getUpdateList(dukuall);
			Map<String, String> updateCheckMap = new HashMap<String, String>();
			updateCheckMap.put("QuePlans", checkString);
			// The token is the 32-character MD5 of the id list wrapped in the method name and a
			// fixed suffix.
			updateCheckMap.put("token",MD5Util.md5To32("GetVersions_"+checkString+"_scxuexi"));
			PostResquest.LogURL(TAG, URL.GetVersions, updateCheckMap, "检查题库更新");
			SCApplication.mQueue.add(new PostResquest(updateCheckMap, Request.Method.POST,URL.GetVersions,
					new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					// Runs later on the main thread. Banks the server reports as newer get their
					// update flag set and their stored update state reset to 0, and a visible row
					// is repainted through tmap. A bank with no tmap entry throws and is skipped
					// by the per-item catch, keeping the flag already set. productlist here is
					// whatever the static field holds when the response arrives.
					response = NetUtil.JSONTokener(response);
					ArrayList<OffLineTikuBean> needUpdateList = ParserJson.getNeedUpdateList(mcontext,response,updateList);
					if(needUpdateList!=null&&needUpdateList.size()>0){
						for (int j = 0; j < needUpdateList.size(); j++) {
							try {
								String qid = needUpdateList.get(j).getQuestionID();
								for (int i = 0; i < productlist.size(); i++) {
									OffLineTikuBean tikubean = productlist.get(i).getTikubean();
									if(tikubean!=null&&tikubean.getQuestionID().equals(qid)){
										productlist.get(i).getTikubean().setIsUpdate("1");
										SharedUtil.setTikuState(mcontext, tikubean.getQuestionID(), "0");
									}
								}
								int position=tmap.get(needUpdateList.get(j).getQuestionID())+listView.getHeaderViewsCount();
								int f = listView.getFirstVisiblePosition();
								int l = listView.getLastVisiblePosition();
								if (position - f >= 0 && position - l <= 0) {
									View view = listView.getChildAt(position - f);
									if (view != null) {
										ViewHolder holder = (ViewHolder) view.getTag();
										if (holder != null) {
											OffLineTikuBean tikuBean = productlist.get(position-listView.getHeaderViewsCount()).getTikubean();
											productAdapter.refleshUpdateTiku(tikuBean, holder);//刷新本地适配器
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
			},new Response.ErrorListener() {
				// Version-check failures are ignored, and the update flags simply stay cleared.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}));
		}
		
		// Book-type-0 rows move to giftlist before the adapters are built, so each list view gets
		// only its own rows.
		isolateGift(productlist);
		// New adapters are built on every call, each bound to the list it is given here, and the
		// dismiss wrappers are rebuilt around them.
		productAdapter = new MyProductAdapter(mcontext, productlist,listView);
		animateDismissAdapter = new AnimateDismissAdapter<String>(productAdapter,
				new DownloadActivity.MyOnDismissCallback());
		animateDismissAdapter.setListView(listView);
		listView.setAdapter(animateDismissAdapter);
		

		
		giftAdapter = new MyProductAdapter(mcontext, giftlist,giftListView);
		animateDismissAdapter2 = new AnimateDismissAdapter<String>(giftAdapter,
				new DownloadActivity.MyOnDismissCallback());
		animateDismissAdapter2.setListView(giftListView);
		giftListView.setAdapter(giftAdapter);
		
		
	  // Only the active tab's emptiness is checked; the other tabs are checked when the user
	  // switches to them.
	  switch (tab) {
		case 0:
			
			ifNull(productlist==null||productlist.size()==0,scrollView);
			break;
		case 1:
			ifNull(giftlist==null||giftlist.size()==0,giftscrollView);
            break;
        case 2:
			
			ifNull(videolist==null||videolist.size()==0,videoscrollView);
            break;

		default:
			break;
		}
		
	
		// Uses the filtered ebooks, before the gift split, so every visible ebook without a cached
		// cover gets a detail request.
		checkBigPic(hidePro);
		
		try {
			if((pd!=null)&&(pd.isShowing())) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The spinners stop after 500 ms. The course tab's spinner is stopped by the course
		// request instead.
		listView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				giftscrollView.setRefreshing(false);
				scrollView.setRefreshing(false);   
				nullView.setRefreshing(false);   
			}
		}, 500);
		
	}

	// When is is true, the empty pane replaces scroll, showing nullview_2 when the friend id is
	// missing or the user is a tourist and nullview_1 otherwise. When is is false, the pane hides
	// and scroll shows. Other tab containers are not touched.
	public void ifNull(boolean is, InnerSwipeRefreshLayout scroll) {
		if(is){
			nullView.setVisibility(View.VISIBLE);
			if(SharedUtil.getFriendId(mcontext)==null||SharedUtil.getFriendId(mcontext).equals("")||SharedUtil.getTourist(mcontext)){
				nullview_1.setVisibility(View.GONE);
				nullview_2.setVisibility(View.VISIBLE);
			}else{
				nullview_1.setVisibility(View.VISIBLE);
				nullview_2.setVisibility(View.GONE);
			}
			scroll.setVisibility(View.GONE);
		}else{
			nullView.setVisibility(View.GONE);
			scroll.setVisibility(View.VISIBLE);
		}
    }

	/**分离出退换书
	 */
	private void isolateGift(ArrayList<MyProductBean> bookbeans) {
		// Moves every row with book type 0, in order, into a fresh giftlist and removes those rows
		// from the given list in place, so productlist keeps only the others.
		ArrayList<MyProductBean> giftlist1 = new ArrayList<MyProductBean>();
		for (MyProductBean bocebean : bookbeans) {
			if (bocebean.getBookType() == 0) {
				giftlist1.add(bocebean);
			}
		}
		bookbeans.removeAll(giftlist1);
		giftlist = new ArrayList<MyProductBean>();
		giftlist = giftlist1;
	}

	//只能用于产品列表里边用
	private void checkBigPic(List<BookBean> list) {
		// For each ebook without a cached netCover entry, a detail request is queued; a successful
		// response with run number 1 only logs the cover URL. The requests are independent, so n
		// books without covers cost n requests per querylocal.
		for(BookBean book :list){
			try {
				String localJson = SharedUtil.getLocalJson(mcontext, book.getId()+"netCover");
				if(TextUtils.isEmpty(localJson)){
					SCApplication.mQueue.add(new RSAResquest(Request.Method.POST, URL.GetBookDetail_Include_LimitTime,BookUtil.getBookRequest(mcontext, book.getId()), new Response.Listener<String>() {
					
						@Override
						public void onResponse(String response) {
						   try {
							   BookBean json2Bean = ParserJson.bookDetailParser(NetUtil.JSONTokener(response), book.getId());
							   if(json2Bean!=null&&json2Bean.getRun_number()==1){
								   String bigPic = json2Bean.getBigPic();
								   Logger.e("", "检查大图"+book.getId()+":"+bigPic);
							   }
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}	
				},null));
				}  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**为这些题库注册监听
	 */
	private void addDownLoadTikuListener(ArrayList<MyProductBean> productlist2) {
		
		// Only question-bank rows in state 1, 4 or 5 are added, and a question id already tracked
		// keeps its existing bean.
		for(int i=0;i<productlist2.size();i++){
			if(productlist2.get(i).getType()==3){
				OffLineTikuBean t = productlist2.get(i).getTikubean();
				int state = Integer.parseInt(t.getDownloadState());
				if(state == 1 || state == 4 ||state == 5 ){
					if(! (map.containsKey(t.getQuestionID()))){
						map.put(t.getQuestionID(), productlist2.get(i));
					}
				}
			}
		}
	}

    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    // Completion flags for the ebook and question-bank sync calls; netEnd waits for both.
    private boolean ebookload = false;

    private boolean tikuload = false;

    // Sort order is higher book type first, then most recently opened first, using the time stored
    // with setTempTime. Example: two rows of the same book type opened at times 200 and 100
    // compare as -1, so the row opened at 200 comes first. Equal times compare as 0 and keep their
    // order, since Collections.sort is stable.
    public class TimeComp implements Comparator<MyProductBean> {

        private String userId;

        public TimeComp(String userId){
            this.userId=userId;
        }

        @Override
        public int compare(MyProductBean arg0, MyProductBean arg1) {
            if (arg0.getBookType() < arg1.getBookType()) {
                return 1;
            } else if (arg0.getBookType() > arg1.getBookType()) {
                return -1;
            }
            long arg00 = SharedUtil.getTempTime(mcontext, arg0.getType(),
                    arg0.getId(), userId);
            long arg11 = SharedUtil.getTempTime(mcontext, arg1.getType(),
                    arg1.getId(), userId);
            if (arg00 < arg11) {
                return 1;
            }
            return arg00 == arg11 ? 0 : -1;
        }
    }

    // Starts three independent requests: ebook purchases (written to the ebook table),
    // question-bank purchases (written to the bank table) and bought courses (shown in the course
    // tab). The first two set their flag on success and on error alike and call netEnd, so the
    // list is rebuilt once after both finish. The course call refreshes its own tab.
    private void initUpdate() {
        ebookload = false;
        tikuload = false;
        // The dialog is shown only if it is not already up; pd.show returns the dialog that is
        // then kept in pd.
        if (pd != null && !pd.isShowing()) {
            pd = pd.show(mcontext, "正在同步购买记录...", true, null);
            pd.setCanceledOnTouchOutside(false);
        }

        JSONObject object = new JSONObject();

        try {
            object.put("phonetype", "android");
            object.put("user_key", SharedUtil.getUserKey(mcontext) + "");
            RSAResquest.LogUrl("接口", URL.bookCheckNew, object, "获取软件产品购买记录");
          RSAResquest jsonObjectRequest = new RSAResquest(Request.Method.POST, URL.bookCheckNew, object,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String arg0) {
                            BookBean bookbean = ParserJson.bookCheckParser(NetUtil.JSONTokener(arg0));
                            getJsonEbookData(bookbean);

                                ebookload = true;
                                netEnd();
                        }
                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            DialogUtil.showToast(mcontext, "电子书同步失败,请稍候重试");
                                ebookload = true;
                                netEnd();
                        }
                    });
            SCApplication.mQueue.add(jsonObjectRequest);// 放到总队列
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String userkey = SharedUtil.getTkUserId(mcontext);
        try {
            object = new JSONObject();
            object.put("userid", userkey);

            RSAResquest.LogUrl("", URL.GetQuestionByUserIdNew, object, "题库购买记录");
            RSAResquest jsonObjectRequest = new RSAResquest(Request.Method.POST,
                    URL.GetQuestionByUserIdNew, object, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String arg0) {
                            arg0 = NetUtil.JSONTokener(arg0);
                            getJsonUserBooksData(arg0, userkey);

                                tikuload = true;
                                netEnd();
                        }
                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            tikuload = true;
                            DialogUtil.showToast(mcontext, "题库同步失败,请稍候重试");
                            netEnd();
                        }
                    });

            SCApplication.mQueue.add(jsonObjectRequest);// 放到总队列

        } catch (Exception e) {
            e.printStackTrace();
        }
        final String friendId=SharedUtil.getFriendId(mcontext);
        try {
            // This local map holds the request parameters and shadows the static download map
            // inside this block.
            Map<String, String> map = new HashMap<>();
            map.put("userId", friendId);
            map.put("token",MD5Util.md5To32("BuyList_"+friendId+"_scxuexi"));
            PostResquest stringRequest = new PostResquest(map, Request.Method.POST,
                    URL.CourseBuyList, new Response.Listener<String>() {

                @Override
                public void onResponse(String arg0) {
                    // The course list is rebuilt from the response's list array each time, and the
                    // empty pane is updated only while the course tab is showing.
                    JSONArray jsonArray= JsonUtil.getJsonArray(arg0,"list");
                    videolist= JsonUtil.arrayToList(jsonArray);
                    CourseAdapter adapter = new CourseAdapter(mcontext, jsonArray);
                    videoListView.setAdapter(adapter);

                    if (tab == 2) {
                        ifNull((videolist == null || videolist.size() == 0), videoscrollView);
                    }
                    videoscrollView.setRefreshing(false);
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    DialogUtil.showToast(mcontext, "课程同步失败,请稍候重试");
                    videoscrollView.setRefreshing(false);
                }
            });
            SCApplication.mQueue.add(stringRequest);// 放到总队列
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Called from both sync callbacks; whichever finishes second finds both flags set and rebuilds
    // the list. Example: ebooks return first, so ebookload is true and tikuload false, and nothing
    // happens; when the banks return, both flags are true and querylocal runs.
    private void netEnd() {
        if (tikuload && ebookload) {
            querylocal();
        }
    }

    // When run number is 1, merges the server's bought-ebook list into the local table. Matched
    // ids get their update, owner, buy, cover and file fields refreshed, and unmatched ids are
    // inserted as bought. If the local query returns null, nothing is written at all.
    private void getJsonEbookData(BookBean bookbean) {
        if (bookbean != null) {

            try {

                boolean isExit = false;// 是否存在
                ArrayList<BookBean> datas = DBAdapter.createDBAdapter(SCApplication.appcontext).queryAllDown(
                        SharedUtil.getUserKey(mcontext));
                if (bookbean.getRun_number() == 1) {

                    if (bookbean.getBooks() != null && bookbean.getBooks().size() > 0) {
                        ArrayList<BookBean> books = bookbean.getBooks();
                        for (int i = 0; i < books.size(); i++) {
                            BookBean bean = books.get(i);
                            if (datas != null) {
                                isExit = false;
                                for (int j = 0; j < datas.size(); j++) {
                                    BookBean oldBean = datas.get(j);
                                    if (bean.getId().equals(oldBean.getId())) {

                                        isExit = true;

                                        // Example: server version 3 against local version 2 sets
                                        // the need-update flag; an equal or lower version leaves
                                        // it alone.
                                        if (bean.getVersion() > oldBean.getVersion()) {
                                            // 更新
                                            DBAdapter.createDBAdapter(SCApplication.appcontext).updateNeedUpdate(
					    SharedUtil.getUserKey(mcontext), oldBean.getId(), true,
                                                    bean.getName());
                                        }

                                        // Rows downloaded before login carry the owner default and
                                        // are handed over to the current user key.
                                        if (oldBean.getDownUser() != null && oldBean.getDownUser().equals("default")) {
                                            DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownK(
                                                    bean.getId(), SharedUtil.getUserKey(mcontext));
                                        }

                                        DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownB(bean.getId(),
                                                SharedUtil.getUserKey(mcontext), 1);// 更新购买状态
                                        DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownPic(bean.getId(),
                                                SharedUtil.getUserKey(mcontext), bean.getPic());
                                        DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownFile(
                                                bean.getId(), SharedUtil.getUserKey(mcontext), bean.getBook_file());
                                        break;
                                    }
                                }

                                // A book the server reports but the local table lacks is inserted
                                // for this user key with the server's metadata.
                                if (!isExit) {
                                    DBAdapter
                                            .createDBAdapter(SCApplication.appcontext)
                                            .insertDown(
                                                    false,
                                                    bean.getId(),
                                                    bean.getName(),
                                                    bean.getBook_file(),
                                                    SharedUtil.getUserKey(mcontext),
                                                    0,
                                                    1,
                                                    0,
                                                    bean.getPic(),
                                                    bean.getVersion(),
                                                    false,
                                                    bean.getPackageType(),
                                                    bean.getPackageCount(),
                                                    bean.getBook_file_back() == null ? "" : bean.getBook_file_back(),
						    bean.getTotal_pages(),
						    bean.getFree_pages());

                                }
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // With a user id, banks are stored under that id. A new bank that exists as a guest row (user
    // 0) is converted with updatebuyTiku, a brand-new one is inserted, and an existing one only
    // gets its count refreshed. Without a user id, the same insert-or-count rule runs against the
    // guest rows.
    private void getJsonUserBooksData(String arg0, String userkey) {
        try {
            ArrayList<OffLineTikuBean> offlineTikuBeans = ParseJsonUtils.parseHasBuyBooks(mcontext, arg0);
            if (offlineTikuBeans != null && offlineTikuBeans.size() > 0) {
                for (int i = 0; i < offlineTikuBeans.size(); i++) {
                    OffLineTikuBean bean = offlineTikuBeans.get(i);
                    if (userkey != null) {
                        //单独插入非游客题库
                        bean.setUserID(userkey);
                        if (!helper.isOfflineTikuExit(bean, userkey)) {
                            if (helper.isOfflineTikuExit(bean, "0")) {
                                helper.updatebuyTiku(bean);//更新为购买的题库
                            } else
                                helper.insertTiku(bean); //购买的题库不存在
                        } else {
                            helper.updateTikuCount(bean);//购买题库存在，只更新题库数量
                        }

                    } else {
                    	//游客题库
                        if (!helper.isOfflineTikuExit(bean, "0")) {
                            helper.insertTiku(bean);//游客题库不存在
                        } else
                            helper.updateTikuCount(bean);//存在则更新题库数量
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Sorts in place and returns the same list; null stays null. The friend id selects whose open
    // times are compared.
    private ArrayList<MyProductBean> sortByDoTime(ArrayList<MyProductBean> list) {
        if (list == null) {
            return null;
        }
        final String userId=SharedUtil.getFriendId(mcontext);
        Collections.sort(list, new TimeComp(userId) );
        return list;
    }

    /**
     * 找出最近一次进度的位置进行定位
     */
    private int getSelection(BookBean ebookBean, OffLineTikuBean tikuBean, ArrayList<MyProductBean> mList) {
        // Returns the index of the first row matching the ebook, which is checked first, or else
        // the question bank. It returns 0 when both are null, when nothing matches or on an
        // exception, so the list falls back to its top.
        if (mList == null) {
            return 0;
        }
        int position = 0;
        int type = 0;

        if (ebookBean != null)
            type = 1;
        else if (tikuBean != null)
            type = 3;
        try {
            for (int i = 0; i < mList.size(); i++) {
                MyProductBean bean = mList.get(i);
                if (bean.getType() == type) {
                    if (type == 1 && TextUtils.equals(bean.getEbookbean().getId(), ebookBean.getId())) {
                        position = i;
                        break;
                    } else if (type == 3
                            && TextUtils.equals(bean.getTikubean().getQuestionID(), tikuBean.getQuestionID())) {
                        position = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * 隐藏全托挂接子
     *
     * @param tikuBeans2
     */
    private ArrayList<OffLineTikuBean> HideQtBookChild(List<BookBean> books, ArrayList<OffLineTikuBean> tikuBeans2) {
        // Children of visible packages (package type neither 0 nor 9) are collected into one map
        // by getQTBookChild, here with marker 3 for question banks.
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < books.size(); i++) {
            BookBean bookBean = books.get(i);
            if (bookBean.getPackageType() != 0 && bookBean.getPackageType() != 9)
                map = SharedUtil.getQTBookChild(mcontext, bookBean.getId(), map, 3);

        }
        // A bank is dropped only when it is unbought and marked 3 as a package child; bought
        // children stay visible.
        ArrayList<OffLineTikuBean> filterbooks = new ArrayList<OffLineTikuBean>();
        for (int i = 0; i < tikuBeans2.size(); i++) {
            OffLineTikuBean tikuBean = tikuBeans2.get(i);
            int childHideState = 0;
            try {
                // A missing key unboxes null and throws; the catch leaves childHideState at 0, so
                // banks not listed are kept.
                childHideState = map.get(tikuBean.getQuestionID());
            } catch (Exception e) {
            }
            // 购买了不隐藏
            if (!(!tikuBean.getIsBuy().equals("1") && childHideState == 3))
                filterbooks.add(tikuBean);

        }
        return filterbooks;
    }

    // Same filter for ebooks, using marker 1: unbought ebooks that are children of a visible
    // package are hidden, and a missing key again leaves the book in place.
    private List<BookBean> HideQtBookChild(List<BookBean> books) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < books.size(); i++) {
            BookBean bookBean = books.get(i);
            if (bookBean.getPackageType() != 0 && bookBean.getPackageType() != 9)
                map = SharedUtil.getQTBookChild(mcontext, bookBean.getId(), map, 1);

        }
        List<BookBean> filtterbooks = new ArrayList<BookBean>();
        for (int i = 0; i < books.size(); i++) {
            BookBean bookBean = books.get(i);
            int childHideState = 0;
            try {
                childHideState = map.get(bookBean.getId());
            } catch (Exception e) {
            }
            // 购买过就不隐藏了
            if (!(!bookBean.isBuy() && childHideState == 1))
                filtterbooks.add(bookBean);

        }
        return filtterbooks;
    }

    /**
     * 隐藏特定产品
     *
     * @param books
     * @return
     */
    private List<BookBean> HideProductByUser(List<BookBean> books) {
        // Hide states saved for this friend id; for ebooks the map is read with category 3.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map = SharedUtil.getHideStateOrderbyUser(mcontext, SharedUtil.getFriendId(mcontext),
                3);
        List<BookBean> filtterbooks = new ArrayList<BookBean>();
        for (int i = 0; i < books.size(); i++) {
            BookBean bookBean = books.get(i);
            int childHideState = 0;
            try {
                childHideState = map.get(bookBean.getId());
            } catch (Exception e) {
            }

            // A book is dropped when it has a nonzero hide state and is bought. One fixed id is
            // always dropped.
            if (!(childHideState != 0 && bookBean.isBuy()) && !"71915".equals(bookBean.getId()))
                filtterbooks.add(bookBean);

        }
        return filtterbooks;
    }

    /**
     * 隐藏特定产品2
     *
     * @param tikuBeans2
     * @return
     */
    private ArrayList<OffLineTikuBean> HideProductByUser(ArrayList<OffLineTikuBean> tikuBeans2) {
        Map<String, Integer> map2 = new HashMap<String, Integer>();
        // Same rule for question banks, with the hide map read under category 1: bought banks with
        // a nonzero hide state are dropped.
        map2 = SharedUtil.getHideStateOrderbyUser(mcontext, SharedUtil.getFriendId(mcontext),
                1);
        ArrayList<OffLineTikuBean> tikuBeans1 = new ArrayList<OffLineTikuBean>();
        for (int i = 0; i < tikuBeans2.size(); i++) {
            OffLineTikuBean tikuBean = tikuBeans2.get(i);
            int childHideState = 0;
            try {
                childHideState = map2.get(tikuBean.getQuestionID());
            } catch (Exception e) {
            }

            if (!(childHideState != 0 && tikuBean.getIsBuy().equals("1")))
                tikuBeans1.add(tikuBean);

        }
        return tikuBeans1;
    }

    /**
     * 每组（类型2、书类型0、其他）的第一项置顶标记
     */
    private ArrayList<MyProductBean> setTop(ArrayList<MyProductBean> list) {
        // Marks the first row of each of three groups as top, in list order: collection rows (type
        // 2), rows of book type 0, and all others. Every later row in a group is cleared. Example:
        // type 2, book type 0, book type 1, type 2 gives top, top, top, not top.
        if (list != null && list.size() > 0) {
            boolean typeTopSet = false;
            boolean otherTopSet = false;
            boolean bookTypeZeroTopSet = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 2) {
                    if (!typeTopSet) {
                        list.get(i).setTop(true);
                        typeTopSet = true;
                    } else {
                        list.get(i).setTop(false);
                    }
                } else if (list.get(i).getBookType() == 0) {
                    if (!bookTypeZeroTopSet) {
                        list.get(i).setTop(true);
                        bookTypeZeroTopSet = true;
                    } else {
                        list.get(i).setTop(false);
                    }
                } else if (!otherTopSet) {
                    list.get(i).setTop(true);
                    otherTopSet = true;
                } else {
                    list.get(i).setTop(false);
                }
            }
        }
        return list;
    }

    /**
     * 拼接下载状态为3的题库ID，逗号分隔
     */
    private String getCheckList(ArrayList<OffLineTikuBean> tikuBeans2) {
        // Example: banks 11 (state 3), 12 (state 1) and 13 (state 3) give 11,13, with the trailing
        // comma cut. No state-3 bank gives an empty string; null or empty input, or an exception,
        // gives null.
        if (tikuBeans2 != null && tikuBeans2.size() != 0) {
            try {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < tikuBeans2.size(); i++) {
                    OffLineTikuBean tikuBean = tikuBeans2.get(i);
                    if (tikuBean.getDownloadState().equals(String.valueOf(3))) {
                        buffer.append(tikuBean.getQuestionID());
                        buffer.append(",");
                    }
                }
                String checkList = buffer.toString();
                return buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : checkList;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    // Uses the same state-3 filter as getCheckList, keyed by question id so the version response
    // can be matched back to the local beans.
    private HashMap<String, OffLineTikuBean> getUpdateList(ArrayList<OffLineTikuBean> tikuBeans2) {
        if (tikuBeans2 != null && tikuBeans2.size() != 0) {
            try {
                HashMap<String, OffLineTikuBean> updateMap = new HashMap<String, OffLineTikuBean>();
                for (int i = 0; i < tikuBeans2.size(); i++) {
                    OffLineTikuBean tikuBean = tikuBeans2.get(i);
                    if (tikuBean.getDownloadState().equals(String.valueOf(3))) {
                        updateMap.put(tikuBean.getQuestionID(), tikuBean);
                    }
                }
                return updateMap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    // 视频-----------------------------------------------------------------------------------------

    private class MyVideoAdapter extends BaseAdapter {
        /**
         * Binds MyProductBean rows by their ebook name and big picture, and opens
         * QTBookActivityOld for a result when a row is tapped.
         */
        private ArrayList<MyProductBean> mlist = null;
        private LayoutInflater inflater;

        public MyVideoAdapter(Activity mcontent, ArrayList<MyProductBean> mlist, ListView view) {
            super();
            this.mlist = mlist;
            this.inflater = (LayoutInflater) mcontent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // 返回child的数量

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mlist.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder viewholder = null;

            if (view == null) {// 这里是优化ListView的原理
                // 创建一个viewholder
                viewholder = new ViewHolder();
                // Screens at least 450 dp wide use the wide layout, with a cover one third of the
                // screen wide; narrower screens use full width minus 32 dp. Both keep 16:9.
                // Example: 1080 px at density 3 (450 dp is 1350 px) is narrow, so the height is
                // (1080 - 96) * 9 / 16 = 553.
                if (width >= DensityUtil.dip2px(mcontext, 450f)) {
                    view = inflater.inflate(R.layout.buy_video_item, null);

                } else {
                    view = inflater.inflate(R.layout.buy_video_item_small, null);

                }
                viewholder.title = (TextView) view.findViewById(R.id.tv_video_title);
                viewholder.bookFace = (ImageView) view.findViewById(R.id.iv_video_pic);
                if (width < DensityUtil.dip2px(mcontext, 450f)) {
                    int height = (width - DensityUtil.dip2px(mcontext, 32f)) * 9 / 16;
                    viewholder.bookFace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                } else {
                    int totalw = width / 3;
                    int height = totalw * 9 / 16;
                    viewholder.bookFace.setLayoutParams(new LinearLayout.LayoutParams(totalw, height));
                }
                view.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) view.getTag();
            }

            final MyProductBean bean = mlist.get(position);
            if (bean != null) {
                viewholder.title.setText(bean.getEbookbean().getName());
                String url = bean.getEbookbean().getBigPic();
                mImageLoader.displayImage(url, viewholder.bookFace, options5);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mcontext, QTBookActivityOld.class);
                        intent.putExtra("bookBean", bean.getEbookbean());
                        intent.putExtra("isXuexiAgent", true);
                        intent.putExtra("LEFT_TITLE", "返回");

                        // Requested with QTBOOK so onActivityResult restarts the ebook download
                        // task when that screen closes.
                        mcontext.startActivityForResult(intent, Request_Result_Code.QTBOOK);
                    }
                });

            }

            return view;
        }
    }

	// 课程列表适配器
	private class CourseAdapter extends BaseJsonArrayAdapter_Lv {
		/**
		 * Course rows are bound from the raw JSON objects: PName is the title, FrontConvers the
		 * cover, and FreeFileUrl the page opened in the web view on tap.
		 */
		private DisplayImageOptions options1;
		private RelativeLayout.LayoutParams params;

		public CourseAdapter(Context context, JSONArray jsonArray) {
			super(context, jsonArray);
			// 计算宽度比率，避免图片溢出
			int realWidth = Math.min(DensityUtil.dip2px(context, 200), ToolsUtil.getScreenPixels(context)[0] / 3);
			params = new RelativeLayout.LayoutParams(realWidth, realWidth);
			params.rightMargin = DensityUtil.dip2px(context, 12);

			// RGB_565 halves bitmap memory compared with ARGB_8888; only the disk cache is used.
			options1 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565) // 可减少一半图片大小
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(false) // 内存缓存
			.cacheOnDisk(true) // 磁盘缓存
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		protected void initView(ViewHolder_Lv vHolder, View convertView, int position) {
			vHolder.setView("iv_cover", convertView.findViewById(R.id.iv_single_pic));
			vHolder.setView("tv_title", convertView.findViewById(R.id.tv_title));
			vHolder.setView("tv_price", convertView.findViewById(R.id.tv_price));
			vHolder.setView("tv_num", convertView.findViewById(R.id.tv_num));
			vHolder.getView("iv_cover").setLayoutParams(params);

		}

		@Override
		protected int createView(int position) {

			return R.layout.item_paper_search_result_v2;
		}

		@Override
		protected void bindView(ViewHolder_Lv vHolder, JSONObject json, final int relPosition, int groupPosition) {
			try {
				// tv_title
				TextView iname = (TextView) (vHolder.getView("tv_title"));
				final String name = JsonUtil.getObjValue(json, "PName", "");
				iname.setText(name);
				// iv_cover
				ImageView iPhotoView = (ImageView) vHolder.getView("iv_cover");
				String coverUrl = JsonUtil.getObjValue(json, "FrontConvers", "");
				DownloadActivity.this.mImageLoader.displayImage(coverUrl, iPhotoView, options1);
				final String url = JsonUtil.getObjValue(json, "FreeFileUrl", "");
				vHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToolsUtil.openWeb(DownloadActivity.this.mContext, url, name);
					}
				});
				// tv_num
				TextView itips = (TextView) (vHolder.getView("tv_num"));
				// Colours the first four characters of the label red.
				TextSpanUtil.setText(DownloadActivity.this.mcontext, itips, "立即学习", 0, 4, ForegroundColorSpan.class, 0xFFE53737);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 方便管理
	 */
	public class ViewHolder {
		/**
		 * Row views of download_item, attached as the row's tag so observers and delayed taps can
		 * reach a visible row through getChildAt followed by getTag.
		 */
		ImageView bookFace;
		ImageView hasFeedBack;
		TextView title;
		TextView info2; // 进度
		TextView tvProgressInfo; // 进度文字
		TextView info3; // 文件大小
		TextView tv_open;
		ProgressBar progress;
		TextView iv_group_choose;
		LinearLayout progressPan;
		LinearLayout infoPan;
		FrameLayout fl_open;
		FrameLayout fl_book_info;
		ImageView iv_open, iv_print;
		ImageView hasNew;

		RelativeLayout rl_book_face;
		View ll_package;
		LinearLayout ll_purchase, ll_borrow, ll_share, ll_check_detail, ll_info_click;
		RelativeLayout rl_main_info;
		TextView tv_borrow, tv_fenxiao_Inch, tv_tkComputer, tv_endTime, tv_download_hide;

		public RoundProgressBar roundProgressBar;
		public ImageView iv_book_download;
		public View v_bookpic_vedio;
		public TextView download_item_limit_time;
		public View iv_limit;
		ImageView iv_bookpic_vedio;
		public RelativeLayout rl_book_download;
		HorizontalScrollView sview;
	}

	/**
	 * 列表适配器
	 */
	public class MyProductAdapter extends BaseAdapter {

		/**
		 * Binds product rows for the book and gift tabs. Each row is a horizontal scroll view
		 * whose right edge holds the delete and hide buttons; type 3 rows are question banks and
		 * type 1 rows are ebooks or packages. Row taps open products, the download icon starts or
		 * pauses downloads, and delete or hide removes the row with an animation. The adapter
		 * shares map, umap, emap, tmap and the overlay views with the activity.
		 */
		private LayoutInflater inflater;

		/**
		 * Scroll-state switch: when true, covers are not loaded and the default image is shown
		 * instead.
		 */
		private boolean state = false;

		/**
		 * The current confirmation or error dialog. Each new dialog overwrites it, and its buttons
		 * dismiss whatever it holds.
		 */
		private Dialog alert;

		public static final int STATE_DOWNLOADING = 0;

		public static final int STATE_DOWNLOAD_COMPLEATE = 1;

		public static final int STATE_DOWNLOAD_ERROR = 2;

		private static final int ACTION_DOWNLOAD = 0; // 下载、打开入口

		private static final int ACTION_CON_DOWNLOAD = 1; // 暂停后，继续下载

		private static final int ACTION_BUY = 2; // 购买

		private static final int ACTION_PAUSE_DOWNLOAD = 3; // 下载暂停

		/**
		 * Scratch list passed to animateDismiss and cleared right after, so it holds at most one
		 * position between calls.
		 */
		private List<Integer> mSelectedPositions = new ArrayList<Integer>();

		private ArrayList<MyProductBean> mlist;

		/**
		 * The last opened ebook or question bank, with the other set to null;
		 * mOpenBookViewRunnable uses them to reselect that row after resorting.
		 */
		private BookBean ebean = null;

		private OffLineTikuBean tbean = null;

		/**
		 * Size of the animated cover: 62 by 88 dp.
		 */
		private float faceWidth;

		private float faceHeight;

		/**
		 * Window size without the status bar. It is the target size of the open zoom and the lower
		 * limit for overlay placement.
		 */
		private float rootHeight;

		private float rootWidth;

		/**
		 * Reads dm, so the activity must fill it before building an adapter.
		 */
		public MyProductAdapter(Activity context, ArrayList<MyProductBean> list, ListView listView) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = list;
			faceWidth = DensityUtil.dip2px(context, 62);
			faceHeight = DensityUtil.dip2px(context, 88);
			rootWidth = dm.widthPixels;
			rootHeight = dm.heightPixels - ViewUtil.getStatusBarHeight(context);
		}

		public void setScrollState(boolean meditState) {
			this.state = meditState;
		}

		/**
		 * Only repoints the list; callers call notifyDataSetChanged themselves.
		 */
		public void setList(ArrayList<MyProductBean> list) {
			this.mlist = list;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		/**
		 * Runs after a product opens. It hides the overlay, resorts productlist so the product
		 * just opened comes first, reapplies the top flags, rebinds, records every row index in
		 * emap and tmap, and scrolls to the opened product.
		 */
		Runnable mOpenBookViewRunnable = new Runnable() {

			@Override
			public void run() {
				mOpenBookView.setVisibility(View.GONE);

				// 按照打开顺序排序
				productlist = sortByDoTime(productlist);

				// 置顶
				productlist = setTop(productlist);

				productAdapter.setList(productlist);
				productAdapter.notifyDataSetChanged();

				// 记录电子书与题库在列表中的位置
				for (int i = 0; i < productlist.size(); i++) {
					if (productlist.get(i).getType() == 1) {
						emap.put(productlist.get(i).getEbookbean().getId(), i);
					} else if (productlist.get(i).getType() == 3) {
						tmap.put(productlist.get(i).getTikubean().getQuestionID(), i);
					}
				}

				int position = getSelection(ebean, tbean, productlist);
				listView.setSelection(position);
			}
		};

		/**
		 * Holders are recycled between rows, so each bind first resets the shared views (limit
		 * badge, package strip, share button, padding) before the type branch sets them again.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;  
			View cv = convertView;  
			if (cv == null) {  
				holder = new ViewHolder();  
				cv = inflater.inflate(R.layout.download_item, null);  
				holder.title = (TextView) cv.findViewById(R.id.download_item_title);
				ViewGroup.LayoutParams layoutParams2 = holder.title.getLayoutParams();
				// The title and the info frame get the screen width minus 128 dp; at 1080 px and
				// density 3 that is 1080 - 384 = 696 px.
				layoutParams2.width=(width-DensityUtil.dip2px(mcontext,128));
				holder.title.setLayoutParams(layoutParams2);
				holder.ll_share = (LinearLayout) cv.findViewById(R.id.ll_share);//分销赚的钱
				holder.tv_fenxiao_Inch = (TextView) cv.findViewById(R.id.tv_fenxiao_Inch);
				holder.ll_purchase = (LinearLayout) cv.findViewById(R.id.ll_purchase);//购买按钮
				holder.ll_check_detail = (LinearLayout) cv.findViewById(R.id.ll_check_detail);//查看按钮
				holder.fl_open = (FrameLayout) cv.findViewById(R.id.fl_open);
				holder.iv_open = (ImageView) cv.findViewById(R.id.iv_open);
				holder.tv_open = (TextView) cv.findViewById(R.id.tv_open);
				holder.info2 = (TextView) cv.findViewById(R.id.download_item_info2);
				holder.info3 = (TextView) cv.findViewById(R.id.download_item_info3);
				holder.tv_tkComputer  = (TextView) cv.findViewById(R.id.tv_tkComputer);
				holder.infoPan = (LinearLayout) cv.findViewById(R.id.down_item_info);
				holder.progressPan = (LinearLayout) cv.findViewById(R.id.download_item_progress);
				holder.progress = (ProgressBar) cv.findViewById(R.id.download_item_pb);
				holder.bookFace = (ImageView) cv.findViewById(R.id.download_item_iv_book_face);
				holder.iv_print= (ImageView) cv.findViewById(R.id.iv_print);
				holder.rl_book_face=(RelativeLayout) cv.findViewById(R.id.book_face);
				holder.iv_bookpic_vedio = (ImageView) cv.findViewById(R.id.iv_bookpic_vedio);
				holder.v_bookpic_vedio = cv.findViewById(R.id.v_bookpic_vedio);
				// On screens narrower than 360 dp, the detail, purchase and open buttons shrink to
				// 64 by 45 dp, centred.
				if(ToolsUtil.getScreenPixels(mcontext)[0]<DensityUtil.dip2px(mcontext, 360)){//窄屏缩小右侧按钮
		            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mcontext, 64), DensityUtil.dip2px(mcontext, 45));
		            layoutParams.gravity=Gravity.CENTER;
		            holder.ll_check_detail.setLayoutParams(layoutParams);
		            holder.ll_purchase.setLayoutParams(layoutParams);
		            holder.fl_open.setLayoutParams(layoutParams);
				}
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				// The video thumbnail sits 27 percent of 124 dp down from the top of the cover.
				layoutParams3.setMargins(0, (int)(DensityUtil.dip2px(mcontext, 124)*0.27f), 0,0);
				holder.v_bookpic_vedio.setLayoutParams(layoutParams3);
				// The thumbnail is 80 percent of 88 dp wide with a 16:9 height; at density 3 that
				// is 211 by 118 px after truncation.
				float big_img2_height = DensityUtil.dip2px(mcontext, 88)*0.8f;
				holder.iv_bookpic_vedio.setLayoutParams(new LinearLayout.LayoutParams((int)big_img2_height,(int)(big_img2_height*9/16)));
				holder.tvProgressInfo = (TextView) cv.findViewById(R.id.download_item_tv_progress);
				holder.hasNew = (ImageView) cv.findViewById(R.id.download_item_hasnew);
				holder.hasFeedBack = (ImageView) cv.findViewById(R.id.download_item_haserrorfeedback);
				holder.iv_group_choose = (TextView) cv.findViewById(R.id.iv_book_delete);
				holder.tv_download_hide = (TextView) cv.findViewById(R.id.tv_download_hide);
				holder.ll_info_click = (LinearLayout)cv.findViewById(R.id.ll_info_click);
				holder.rl_main_info = (RelativeLayout)cv.findViewById(R.id.rl_main_info);
				holder.fl_book_info = (FrameLayout) cv.findViewById(R.id.fl_book_info);
				ViewGroup.LayoutParams layoutParams = holder.fl_book_info.getLayoutParams();
				layoutParams.width=(width-DensityUtil.dip2px(mcontext,128));
				holder.fl_book_info.setLayoutParams(layoutParams);
				holder.sview = (HorizontalScrollView)cv.findViewById(R.id.hs_sview);
				holder.ll_borrow = (LinearLayout)cv.findViewById(R.id.ll_borrow);
				holder.tv_borrow = (TextView)cv.findViewById(R.id.tv_borrow);
				holder.rl_book_download = (RelativeLayout)cv.findViewById(R.id.rl_book_download);
				holder.iv_book_download = (ImageView)cv.findViewById(R.id.iv_book_download);
				holder.roundProgressBar = (RoundProgressBar)cv.findViewById(R.id.roundProgressBar);
				holder.roundProgressBar.setMax(100);
				holder.ll_package = cv.findViewById(R.id.ll_package);
				holder.tv_endTime = (TextView)cv.findViewById(R.id.tv_endTime);
				holder.iv_limit = cv.findViewById(R.id.iv_limit);
				holder.download_item_limit_time = (TextView)cv.findViewById(R.id.download_item_limit_time);
				cv.setTag(holder);  
			} else {  
				holder = (ViewHolder) cv.getTag();  
			}
			try {
				final MyProductBean bean = mlist.get(position);
				if(bean == null){
					return cv;
				}
				holder.bookFace.setPadding(DensityUtil.dip2px(mcontext, 0.5f),DensityUtil.dip2px(mcontext, 0.5f),
						DensityUtil.dip2px(mcontext, 2),DensityUtil.dip2px(mcontext, 2));
				holder.iv_limit.setVisibility(View.GONE);
				holder.download_item_limit_time.setVisibility(View.GONE);
				holder.ll_package.setVisibility(View.GONE);
				holder.ll_share.setVisibility(View.INVISIBLE);
				if(bean.getType() == 3){ //题库
					final OffLineTikuBean tikubean = bean.getTikubean();
					// The row index is recorded at bind time for the observers.
					tmap.put(tikubean.getQuestionID(), position);
					holder.iv_print.setImageResource(0);
					holder.title.setText(BookUtil.getUnifyBookName(tikubean.getQuestionName(), 0, 9));
					holder.iv_group_choose.setText("删除");
					holder.v_bookpic_vedio.setVisibility(View.GONE);
					if(state){
						mImageLoader.cancelDisplayTask(holder.bookFace);
						holder.bookFace.setImageResource(R.drawable.loading_img_befault);
					}else{
						mImageLoader.displayImage(tikubean.getQuestionImage(), holder.bookFace, options);
					}
					holder.info3.setText("共"+tikubean.getQuestionCount()+"道题");
					
					holder.iv_open.setVisibility(View.VISIBLE);
					holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper);
					holder.tv_open.setTextColor(COLOR_RED);
					holder.tv_open.setText("做题");
					
					// The download icon state comes from the bank table, not from the row bean.
					refleshDownloadTiku(tikubean, holder);
					if(tikubean.getIsReply().equals("1")){
						holder.hasFeedBack.setVisibility(View.VISIBLE);
					}else{
						holder.hasFeedBack.setVisibility(View.GONE);
					}
					holder.ll_borrow.setVisibility(View.GONE);//借阅标记先隐藏
					holder.info2.setText("购买");//默认
					
					// Bought bank: getTkExpired returning 1 means expired, shown in red with a
					// renew button. Any value other than 0 or -1 means a timed licence, shown with
					// its remaining time when the formatted end time is non-empty.
					if(tikubean.getIsBuy().equals("1")){  
						//已购，不需要购买按钮
						holder.ll_purchase.setVisibility(View.INVISIBLE);
						holder.tv_download_hide.setVisibility(View.VISIBLE);
						int tkIsExpired = SharedUtil.getTkExpired(mcontext, SharedUtil.getFriendId(mcontext), tikubean.getQuestionID());
						if(tkIsExpired==1){
							holder.info2.setText("续费");
							holder.ll_package.setVisibility(View.VISIBLE);
							holder.tv_endTime.setText("已过期");
							holder.tv_endTime.setTextColor(COLOR_RED);
							holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_red_text);
							holder.ll_purchase.setVisibility(View.VISIBLE);
						}else if(tkIsExpired!=0&&tkIsExpired!=-1){//在线时间
							String endTime = TimeUtil.getStringTimeValidity(SharedUtil.getTKExpiredTime(mcontext, SharedUtil.getFriendId(mcontext), tikubean.getQuestionID()));
							if(!TextUtils.isEmpty(endTime)){
								holder.info2.setText("续费");
								holder.ll_purchase.setVisibility(View.VISIBLE);
								holder.ll_package.setVisibility(View.VISIBLE);
								holder.tv_endTime.setText("剩余使用时间："+endTime);
								holder.tv_endTime.setTextColor(COLOR_GREEN);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_green_txt2);
							}
						}
					}else{
						//未购，需要购买按钮
						holder.ll_purchase.setVisibility(View.VISIBLE);
						// Not bought: a borrowed bank shows its borrow time; otherwise a free bank
						// (price 0) hides the purchase button.
						holder.tv_download_hide.setVisibility(View.GONE);
						if(SharedUtil.getBorrow(mcontext, tikubean.getQuestionID(),"3" ).equals("1")){
							holder.ll_borrow.setVisibility(View.VISIBLE);
							holder.tv_borrow.setText( " "+SharedUtil.getBorrowTime(mcontext,tikubean.getQuestionID(), "3")+"");
						}else{
							if(Double.parseDouble(tikubean.getPrice())==0){
								holder.ll_purchase.setVisibility(View.INVISIBLE);//不显示按钮的操作是隐藏
							}							
						}
					}
					String fenXiaoInchTk= SharedUtil.getLocalJson(mcontext, tikubean.getQuestionID()+"fenXiaoInchTk");
					// The earning label appears only for a positive stored amount with the
					// distribution config open; the amount is formatted to two decimals, so 3.5
					// reads as 3.50.
					if(!TextUtils.isEmpty(fenXiaoInchTk)&&Double.parseDouble(fenXiaoInchTk)>0&&ParserJson.isConfigOpen(mcontext, "isOpenFenXiao", "1")){
						holder.ll_share.setVisibility(View.VISIBLE);
						holder.tv_fenxiao_Inch.setText("赚"+new DecimalFormat("#0.00").format(Double.parseDouble(fenXiaoInchTk))+"元");//分销课程--题库
					}
					
					// Time-limited banks hide purchase and download and show their validity. For
					// bought ones, limit state 0 shows the remaining time, 1 shows expired and 2
					// shows when practice opens; states 1 and 2 grey out the open button. Unbought
					// ones are greyed out with no text.
					if(SharedUtil.isLimitTk(mcontext, tikubean.getQuestionID())){
						holder.ll_purchase.setVisibility(View.INVISIBLE);
						holder.rl_book_download.setVisibility(View.GONE);
						holder.iv_limit.setVisibility(View.VISIBLE);
						holder.download_item_limit_time.setVisibility(View.VISIBLE);
						holder.ll_package.setVisibility(View.VISIBLE);
						holder.download_item_limit_time.setText("有效期：\n"+SharedUtil.getLimitTkTime(mcontext, tikubean.getQuestionID(), 0));
						if(tikubean.getIsBuy().equals("1")){  
							int readState = SharedUtil.getTkLimitState(mcontext,tikubean.getQuestionID());
							switch (readState) {
							case 0:     //可做题，显示剩余时间
								holder.tv_endTime.setText("剩余做题时间："+SharedUtil.getLimitTkTime(mcontext, tikubean.getQuestionID(), 2));
								holder.tv_endTime.setTextColor(COLOR_GREEN);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_green_txt2);
								break;
							case 1:     //已过期
								holder.tv_endTime.setText("已过期");
								holder.tv_endTime.setTextColor(COLOR_RED);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_red_text);
								holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper_no);
								holder.tv_open.setTextColor(COLOR_GEAY);
								break;
							case 2:     //尚未到可做题时间
								holder.tv_endTime.setText(SharedUtil.getLimitTkTime(mcontext, tikubean.getQuestionID(), 1)+"后可做题");
								holder.tv_endTime.setTextColor(COLOR_YELLOW);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_yellow_text);
								holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper_no);
								holder.tv_open.setTextColor(COLOR_GEAY);
								break;
							}
						}else{
							//未购买
							holder.tv_endTime.setText("");
							holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper_no);
							holder.tv_open.setTextColor(COLOR_GEAY);
						}
					}
					// Purchase needs network. The bank is passed as a BookBean with package type
					// 9, and a missing count becomes 0. The renew flag is true when the button
					// text reads as renew.
					holder.ll_purchase.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(HttpUtil.checkNet(mcontext)){
								Intent intent=new Intent(mcontext,PayActivity.class);
								BookBean bean=new BookBean();
								bean.setId(tikubean.getQuestionID());
								bean.setPrice(Double.parseDouble(tikubean.getPrice()));
								bean.setName(tikubean.getQuestionName());
								bean.setCount(TextUtils.isEmpty(tikubean.getQuestionCount())?0:Integer.parseInt(tikubean.getQuestionCount()));
								bean.setPackageType(9);
								bean.setBook_file("");
								bean.setPic(tikubean.getQuestionImage());
								intent.putExtra("bookid", tikubean.getQuestionID());
								intent.putExtra("bean", bean);
								intent.putExtra("frominfo", false);
								intent.putExtra("isxufei", holder.info2.getText().equals("续费"));
								intent.putExtra("LEFT_TITLE", "返回");
								mcontext.startActivity(intent);
							}else{
								DialogUtil.showToast(mcontext, "联网失败,请稍后重试");
							}
						}
					});
					// A long press opens the delete dialog.
					holder.rl_main_info.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							holder.iv_group_choose.performClick();
							return true;
						}
					});
					holder.rl_main_info.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Taps within 500 ms of the previous one are ignored, and the buy
							// state is refreshed before openTK decides how to open.
							if(ToolsUtil.avoidDuplicate(v,500))
								return;
							ToolsUtil.checkBuyState(mcontext, helper, tikubean.getQuestionID()); //打开前获取题库购买状态
							openTK(holder,bean,tikubean,position);
						}
					});
					holder.fl_open.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							holder.rl_main_info.performClick();
						}
					});
					holder.rl_book_download.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							downloadTK(holder,bean,position,false);
						}
					});
					// Hide stops any running download thread, drops the bank from the service and
					// from map, pauses the zip, shows the row as not downloaded and scrolls it
					// closed. 200 ms later it flies the cover to the recycle button, stores hide
					// state 1 under category 3 and animates the row out.
					holder.tv_download_hide.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//下载中取消下载,使用DownLoadServer和TikuFileDownloader 
							BaseThread tikuThread = DownLoadService.mDownLoadThreads.get(tikubean.getQuestionID());
							if (tikuThread != null) {
								tikuThread.stopDownLoad();
							}
							DownLoadService.mDownLoadThreads.remove(tikubean.getQuestionID());
							DownLoadService.mDownload.remove(tikubean.getQuestionID());
							TikuFileDownloader.createFileDownloader(mcontext).pause(URL.BaseInterface_TKDown+tikubean.getQuestionID()+ "/UpdateFiles._.zip");
							map.remove(tikubean.getQuestionID());
							tikubean.setDownloadState(String.valueOf(0));
							refleshDownloadTiku(tikubean, holder);
							int[] location = new int[2];
							holder.iv_group_choose.getLocationOnScreen(location);
							int left =location[0];
							// left is the delete button's x position on screen; scrolling by left
							// minus width closes the row. Example: with width 1080 and left 900,
							// the row scrolls by -180.
							holder.sview.smoothScrollBy(left-width, 0);
							bean.setDeleteshow(false);

							holder.sview.postDelayed(new Runnable() {
								@Override
								public void run() {
									showRecycleAnimation(holder,false);
									 SharedUtil.setHideState(mcontext, SharedUtil.getFriendId(mcontext), 3, tikubean.getQuestionID(), 1);
									 mSelectedPositions.add(position);
									 animateDismissAdapter.animateDismiss(mSelectedPositions);
									 mSelectedPositions.clear(); 
									
								}
							}, 200);
							
						}
					});
					holder.iv_group_choose.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The warning mentions the borrow record only when the bank was
							// borrowed.
							String content = SharedUtil.getBorrow(mcontext, tikubean.getQuestionID(),"3").equals("1")?"您已借阅该题库，删除后借阅记录将一并删除，确定要删除所选吗?":"确定要删除所选吗?";
					    	alert = DialogUtil.showAlert(mcontext, "提示", content, "确定", "取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// On confirm, the sync dates and borrow record are
										// cleared, the download thread, service entries, zip and
										// cached database handles are released, and the stored
										// update state is reset.
										if(!SharedUtil.isLimitTk(mcontext, tikubean.getQuestionID())){
											showUnDown(holder,3);
										}
										SharedUtil.setTkSynchroDate(mcontext, tikubean.getQuestionID(), 0);
										SharedUtil.setTkCollectSyncDate(DownloadActivity.this, tikubean.getQuestionID(), 0);
										if(SharedUtil.getBorrow(mcontext, tikubean.getQuestionID(),"3").equals("1")){
											SharedUtil.deleteBorrow_v2(mcontext,tikubean.getQuestionID(),"3"); //清除借阅记录
										}
										//下载中取消下载,使用DownLoadServer和TikuFileDownloader 
										BaseThread tikuThread = DownLoadService.mDownLoadThreads.get(tikubean.getQuestionID());
										if (tikuThread != null) {
											tikuThread.stopDownLoad();
										}
										TikuFileDownloader downloader = TikuFileDownloader.createFileDownloader(mcontext);
										String url = URL.BaseInterface_TKDown+tikubean.getQuestionID()+ "/UpdateFiles._.zip";
										downloader.pause(url);
										downloader.deleteFile(url);
										DownLoadService.mDownLoadThreads.remove(tikubean.getQuestionID());
										DownLoadService.mDownload.remove(tikubean.getQuestionID());
										try {
											DownloadDBHelper.offlinedbs.put(tikubean.getQuestionID(), null);
											OffLineDBHelper.reset(SharedUtil.getFriendId(mcontext)+"_"+tikubean.getQuestionID(), null);
										} catch (Exception e) {
											e.printStackTrace();
										}
										map.remove(tikubean.getQuestionID());
										
										int[] location = new int[2];
										holder.iv_group_choose.getLocationOnScreen(location);
										int left =location[0];
										holder.sview.smoothScrollBy(left-width, 0);
										bean.setDeleteshow(false);
										//修改数据库为0状态
										SharedUtil.setTikuState(mcontext, tikubean.getQuestionID(), "0");
										// Bought banks stay listed: after 200 ms their download
										// fields are zeroed and saved. Unbought banks are removed
										// from the table, and their row explodes after 150 ms.
										if(tikubean.getIsBuy().equals("1")){
											listView.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													try{
														holder.progressPan.setVisibility(View.INVISIBLE);
														holder.infoPan.setVisibility(View.VISIBLE);
														tikubean.setDownloadState(String.valueOf(0));
														tikubean.setProgress(String.valueOf(0));
														tikubean.setAllProgress("0");
														tikubean.setProgress("0");
														tikubean.setZipSize("0");
														tikubean.setDownloadSize("0");
														tikubean.setIsUpdate("0");
														helper.updateTikuStateAndProgress(tikubean);
														productlist.get(position).setTikubean(tikubean);
													}catch(Exception e){
														e.printStackTrace();
													}
											}
										}, 200);
										}else{
											helper.remove(tikubean);
											holder.bookFace.postDelayed(new Runnable() {
												@Override
												public void run() {
													showExplosionAnimator(position,holder,false);
												}
											},150);
										}
										// Both storage roots are checked, and the bank's folder is
										// deleted as a background task through remove.
										String downloadPath = StorageUtil.getDownloadPath(mcontext);
										final File removeFile = new File(downloadPath, "/" + tikubean.getQuestionID());
										if (removeFile.exists()) {
											final OffLineTikuBean removebean = tikubean;
											TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
												@Override
												public void execute() {
													MyProductAdapter.this.remove(removeFile, removebean);
												}
												@Override
												public void onTaskNumChanged(int taskNum) {
												}
											});
										}
										final File removeFile2 = new File(StorageUtil.getDownloadPath2(mcontext), "/" + tikubean.getQuestionID());
										if (removeFile2.exists()) {
											final OffLineTikuBean removebean = tikubean;
											TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
												@Override
												public void execute() {
													MyProductAdapter.this.remove(removeFile2, removebean);
												}
												@Override
												public void onTaskNumChanged(int taskNum) {
												}
											});
										}
										alert.dismiss();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
						
						}
					});
					
				}else if(bean.getType() == 1){ //电子书
					
					// Ebook and package rows; the coding-computer label only applies to banks, so
					// it is hidden here.
					holder.tv_tkComputer.setVisibility(View.GONE);
					final BookBean ebookbean = bean.getEbookbean();
					emap.put(ebookbean.getId(), position);
					holder.iv_print.setImageResource(0);
					//图书名称和打印机图标
					holder.title.setText(BookUtil.getUnifyBookName(ebookbean.getName(), ebookbean.isPrint,ebookbean.getPackageType()));
					holder.infoPan.setVisibility(View.VISIBLE);
					holder.info3.setVisibility(View.VISIBLE);
					// Read progress is shown only for single-file books (package 0) and type 9; an
					// empty stored progress reads as not yet read.
					if(ebookbean.getPackageType()==0||ebookbean.getPackageType()==9){ 
						String progress = SharedUtil.getReadProgress(mcontext,ebookbean.getId());
						if("".equals(progress)){
							holder.info3.setText("尚未阅读");
						}else{
							holder.info3.setText("已读"+progress);
						}
						
					}else{
						holder.info3.setText("");
					}
					
					holder.iv_group_choose.setText("删除");
					DBAdapter adapter = DBAdapter.createDBAdapter(SCApplication.appcontext);
					if(adapter!=null&ebookbean.getId()!=null
							&SharedUtil.getUserKey(mcontext)!=null){
						// The new-version badge follows the table's need-update check.
						if (adapter.hasNewVersion(ebookbean.getId(), SharedUtil.getUserKey(mcontext))) {  
							holder.hasNew.setVisibility(View.VISIBLE);
						}else{
							holder.hasNew.setVisibility(View.GONE);
						}
					}
					holder.iv_open.setBackgroundResource(R.drawable.ic_open_book);
					holder.tv_open.setTextColor(COLOR_RED);
					holder.tv_open.setText("阅读");
					holder.fl_open.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							holder.rl_main_info.performClick();
							
						}
					});
					// Package type decides the row. Type 0 is a downloadable epub or zip; types 1
					// and 4 are used directly; types 2 and 5 are videos; types 3 and 6 are gift
					// packages. Videos and gift packages are drawn with a thumbnail over a
					// background.
					switch (ebookbean.getPackageType()) {
					case 0: // epub,zip
						holder.v_bookpic_vedio.setVisibility(View.GONE);
						if(state){
							mImageLoader.cancelDisplayTask(holder.bookFace);
							holder.bookFace.setImageResource(R.drawable.book_default);
						}else{
							String localCover = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");//本地获取封面
							mImageLoader.displayImage(TextUtils.isEmpty(localCover)?ebookbean.getPic():localCover, holder.bookFace, options7);
						}
						// 判断epub是否已下载完成
						if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".epub")){
							// An epub counts as downloaded only when both the stored directory
							// entry and the cover entry exist and isSingleBookDownLoadComple
							// confirms the files.
							String localDir= SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netDir");
							String localCoverPic = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");
							if(!TextUtils.isEmpty(localDir)&&!TextUtils.isEmpty(localCoverPic)&&BookUtil.isSingleBookDownLoadComple(mcontext, ebookbean.getId(),localDir,localCoverPic)){
								showComplete(holder, 1);
							} else{
								holder.rl_book_download.setVisibility(View.VISIBLE);
								// taskExsit is the index in downloader.taskList, or negative when
								// there is no task. A paused task shows the pause icon, index 0
								// (the head of the queue) shows its progress, and later tasks show
								// as waiting.
								int taskExsit = downloader.isTaskExsit(ebookbean.getId());
								if (taskExsit < 0) { // 没有下载任务
									showUnDown(holder,1);
								}else{
									if (downloader.taskList.get(taskExsit).pause) { // 暂停
										showPause(holder,1);
									}else{
										if(taskExsit == 0){ // 第一个下载任务
											showDownProgress(holder, downloader.taskList.get(taskExsit).progress,1);
										}else{ // 其他下载任务
											showLoading(holder,1);
										}
									}
								}
							}
						}
						// Zip books: a finished download shows complete. Otherwise, not
						// downloading with no progress shows the download icon, not downloading
						// with progress shows pause, downloading with no progress shows loading,
						// and downloading with progress shows the percentage.
						if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".zip")){
							if(BookUtil.checkDownloadComplete(mcontext, ebookbean)!=null){
								showComplete(holder, 9);
							}else{
								if(!ebookbean.isDownload()){
									if(ebookbean.getProgress()<=0){
										showUnDown(holder, 9);
									}else{
										showPause(holder, 9);
									}
								}else{
									if(ebookbean.getProgress()<=0){
										showLoading(holder, 9);
									}else{
										showDownProgress(holder, ebookbean.getProgress(),9);
									}
								}
							}
						}
						break;
					case 1:
					case 4:
						holder.iv_open.setBackgroundResource(R.drawable.ic_open_book);
						holder.tv_open.setText("使用");
						holder.v_bookpic_vedio.setVisibility(View.GONE);
						holder.rl_book_download.setVisibility(View.GONE);
						if(state){
							mImageLoader.cancelDisplayTask(holder.bookFace);
							holder.bookFace.setImageResource(R.drawable.book_default);
						}else{
						String localCover = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");//本地获取封面
						mImageLoader.displayImage(TextUtils.isEmpty(localCover)?ebookbean.getPic():localCover, holder.bookFace, options7);
						}
						break;
					case 2:
					case 5:
						holder.iv_open.setBackgroundResource(R.drawable.ic_open_video);
						holder.tv_open.setText("观看");
						holder.rl_book_download.setVisibility(View.GONE);
						holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
						holder.bookFace.setImageResource(R.drawable.pic_vedio_bg);
						if(state){
							mImageLoader.cancelDisplayTask(holder.iv_bookpic_vedio);
							holder.iv_bookpic_vedio.setImageResource(R.drawable.examplepackage);
						}else{
							String localCover = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");//本地获取封面
							mImageLoader.displayImage(TextUtils.isEmpty(localCover)?ebookbean.getPic():localCover, holder.iv_bookpic_vedio, options5);
						}
						break;
					case 3:
					case 6:
						holder.iv_open.setBackgroundResource(R.drawable.ic_open_gift);
						holder.tv_open.setText("使用");
						holder.rl_book_download.setVisibility(View.GONE);
						holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
						holder.bookFace.setImageResource(R.drawable.pic_dalibao_bg);
						if(state){
							mImageLoader.cancelDisplayTask(holder.iv_bookpic_vedio);
							holder.iv_bookpic_vedio.setImageResource(R.drawable.examplepackage);	
						}else{
							String localCover = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");//本地获取封面
							mImageLoader.displayImage(TextUtils.isEmpty(localCover)?ebookbean.getPic():localCover, holder.iv_bookpic_vedio, options5);
						}
						break;
					default:
						break;
					}
					holder.ll_borrow.setVisibility(View.GONE);//电子书借阅
					holder.info2.setText("购买");
					
					// Bought: an expiry value of 1 shows expired with a renew button and greys the
					// icon of gift packages (type 3). Values other than 0 and -1 show the
					// remaining time when the formatted end time is non-empty.
					boolean isBuy = ebookbean.isBuy();
					if(isBuy){  //已购 
						holder.ll_purchase.setVisibility(View.INVISIBLE);
						holder.tv_download_hide.setVisibility(View.VISIBLE);
						int isExpierd = SharedUtil.getBookExpired(mcontext, SharedUtil.getFriendId(mcontext), ebookbean.getId());
						if(isExpierd==1){
							if(ebookbean.getPackageType()==3){
								holder.iv_open.setBackgroundResource(R.drawable.ic_open_gift_un);
								holder.tv_open.setTextColor(COLOR_GEAY);
							}
							holder.info2.setText("续费");
							holder.ll_package.setVisibility(View.VISIBLE);
							holder.tv_endTime.setText("已过期");
							holder.tv_endTime.setTextColor(COLOR_RED);
							holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_red_text);
							holder.ll_purchase.setVisibility(View.VISIBLE);
						}else if(isExpierd!=0&&isExpierd!=-1){//在线时间
							String endTime = TimeUtil.getStringTimeValidity(SharedUtil.getExpiredTime(mcontext, SharedUtil.getFriendId(mcontext), ebookbean.getId()));
							if(!TextUtils.isEmpty(endTime)){
								holder.info2.setText("续费");
								holder.ll_purchase.setVisibility(View.VISIBLE);
								holder.ll_package.setVisibility(View.VISIBLE);
								holder.tv_endTime.setText("剩余使用时间："+endTime);
								holder.tv_endTime.setTextColor(COLOR_GREEN);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_green_txt2);
							}
						}
					}else{  //未购买
						holder.ll_purchase.setVisibility(View.VISIBLE);
						holder.tv_download_hide.setVisibility(View.GONE);
						if(SharedUtil.getBorrow(mcontext,ebookbean.getId(),"1" ).equals("1")){
							holder.ll_borrow.setVisibility(View.VISIBLE);
							holder.tv_borrow.setText( " "+SharedUtil.getBorrowTime(mcontext, ebookbean.getId(),"1")+"");
						}else{
							// Free or password books hide the purchase button; unbought gift
							// packages label the open button as claim.
							String bookfree=SharedUtil.getBookFreeType(mcontext, ebookbean.getId());
							if(bookfree.equals("free")||bookfree.equals("password")){
								holder.ll_purchase.setVisibility(View.INVISIBLE);//不显示按钮的操作是隐藏
							}else if(ebookbean.getPackageType()==3) {
								holder.tv_open.setText("领取");
							}
						}
					}
					String fenXiaoInch= SharedUtil.getLocalJson(mcontext, ebookbean.getId()+"fenXiaoInch");
					if(!TextUtils.isEmpty(fenXiaoInch)&&Double.parseDouble(fenXiaoInch)>0&&ParserJson.isConfigOpen(mcontext, "isOpenFenXiao", "1")){
						holder.ll_share.setVisibility(View.VISIBLE);
						holder.tv_fenxiao_Inch.setText("赚"+new DecimalFormat("#0.00").format(Double.parseDouble(fenXiaoInch))+"元");//分销课程--电子书
					}
					// Time-limited books follow the same states as time-limited banks, with
					// reading texts instead of practice texts.
					if(SharedUtil.isLimitRead(mcontext, ebookbean.getId())){
						holder.ll_purchase.setVisibility(View.INVISIBLE);
						holder.rl_book_download.setVisibility(View.GONE);
						holder.iv_limit.setVisibility(View.VISIBLE);
						holder.download_item_limit_time.setVisibility(View.VISIBLE);
						holder.ll_package.setVisibility(View.VISIBLE);
						holder.download_item_limit_time.setText("有效期：\n"+SharedUtil.getLimitTime(mcontext, ebookbean.getId(), 0));
						if(isBuy){
							int readState = SharedUtil.getLimitState(mcontext, ebookbean.getId());
							switch (readState) {
							case 0:     //可阅读，显示剩余时间
								holder.tv_endTime.setText("剩余阅读时间："+SharedUtil.getLimitTime(mcontext, ebookbean.getId(), 2));
								holder.tv_endTime.setTextColor(COLOR_GREEN);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_green_txt2);
								break;
							case 1:     //已过期
								holder.tv_endTime.setText("已过期");
								holder.tv_endTime.setTextColor(COLOR_RED);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_red_text);
								holder.iv_open.setBackgroundResource(R.drawable.ic_open_no);
								holder.tv_open.setTextColor(COLOR_GEAY);
								break;
							case 2:     //尚未到可阅读时间
								holder.tv_endTime.setText(SharedUtil.getLimitTime(mcontext, ebookbean.getId(), 1)+"后可阅读");
								holder.tv_endTime.setTextColor(COLOR_YELLOW);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_yellow_text);
								holder.iv_open.setBackgroundResource(R.drawable.ic_open_no);
								holder.tv_open.setTextColor(COLOR_GEAY);
								break;
							}
						}else{
							//未购买
							holder.tv_endTime.setText("");
							holder.iv_open.setBackgroundResource(R.drawable.ic_open_no);
							holder.tv_open.setTextColor(COLOR_GEAY);
						}
					}
					// Epub: with no task a download starts, a paused task resumes and restarts the
					// queue, and a running task is paused; a finished epub only refreshes the
					// icon. Zip books are handled as a row tap.
					holder.rl_book_download.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".epub")){ //描述文件和封面都下载完毕，才算完毕
								String localDir= SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netDir");
								String localCoverPic = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");
								if(!TextUtils.isEmpty(localDir)&&!TextUtils.isEmpty(localCoverPic)&&BookUtil.isSingleBookDownLoadComple(mcontext, ebookbean.getId(),localDir,localCoverPic)){
									showComplete(holder, 1);
								} else{
									int taskExsit = downloader.isTaskExsit(ebookbean.getId());
									if (taskExsit < 0) { // 没有下载任务
										BookUtil.startDownloadSingleBook(mcontext, false,ebookbean.getId(), callback);
										showLoading(holder, 1);
									}else{
										if (downloader.taskList.get(taskExsit).pause) { // 暂停
											downloader.taskList.get(taskExsit).pause = false;
											showLoading(holder,1);
											BookUtil.beginBookDownloadTask(mcontext, callback, downloader);
										}else{
											downloader.taskList.get(taskExsit).pause = true;
											showPause(holder,1);
										}
									}
								}
							}
							if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".zip")){
								holder.rl_main_info.performClick();
							}
							
						}
					});
					holder.rl_main_info.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(ToolsUtil.avoidDuplicate(v,500))
								return;
							
							// Time-limited books open only when online, bought and in limit state
							// 0; only the offline case shows a message.
							if(SharedUtil.isLimitRead(mcontext, ebookbean.getId())){
								if((!HttpUtil.checkNet(mcontext)) ||(!ebookbean.isBuy()) || (SharedUtil.getLimitState(mcontext, ebookbean.getId())!=0)){
									if(!HttpUtil.checkNet(mcontext)){
										DialogUtil.showToast(mcontext, "该产品必须联网使用！");
									}
									return;
								}
							}
							BookUtil.checkBuyState(mcontext,ebookbean.getId());//打开前获取电子书购买状态
							
							// Packages: unbought gift packages go to the claim flow, and expired
							// gift packages ignore the tap. Others open QTBookActivity and stamp
							// the open time; 200 ms later the current tab's list is resorted and
							// rebound and the row is reselected.
							if(ebookbean.getPackageType()!=0){
								if(ebookbean.getPackageType()==3&&!ebookbean.isBuy()){ //未购买时弹出兑换
									ExchangePackage(ebookbean);
									return;
								}
								if(ebookbean.getPackageType()==3&&(!ebookbean.isBuy()||(SharedUtil.getBookExpired(mcontext, SharedUtil.getFriendId(mcontext)
										, ebookbean.getId())==1))){  //已过有效期，点击无效果
									return;
								}
								openQTBook(ebookbean);
								SharedUtil.setTempTime(mcontext, 1, ebookbean.getId(),SharedUtil.getFriendId(mcontext),System.currentTimeMillis());//手动点开电子书记录时间
									listView.postDelayed(new Runnable() {

										@Override
										public void run() {
											// Only tabs 0 and 1 are resorted; on the course tab
											// the list is only notified.
											switch (tab) {
											case 0:
												productlist  = sortByDoTime(productlist);
												productlist = setTop(productlist);
												setList(productlist);
												break;
											case 1:
												giftlist  = sortByDoTime(giftlist); 
												giftlist = setTop(giftlist);
												setList(giftlist);
												break;
											}
											notifyDataSetChanged();
											for (int i = 0; i < productlist.size(); i++) {
												if(productlist.get(i).getType()==1){
													emap.put(productlist.get(i).getEbookbean().getId(), i);
												}else if(productlist.get(i).getType()==3){
													tmap.put(productlist.get(i).getTikubean().getQuestionID(), i);
												}
											}
											int selection = getSelection(ebookbean, null,productlist);
											listView.setSelection(selection);
										}
									}, 200);
									return;
								}
							// Single-file books open through the animation only when the file is
							// an epub.
							if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".epub")){
								showOpenAnimation(holder, ebookbean, null, 0);//epub开启动画
							}else{
								DialogUtil.showToast(mcontext, "APP不支持该软件产品格式");
							}
						}
					});
					holder.rl_main_info.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							holder.iv_group_choose.performClick(); //删除图片和事件
							return true;
						}
					});
					// Hide clears the download flag in the table and pauses the file. After the
					// row scrolls closed, it flies the cover to the recycle button, stores hide
					// state 1 under category 1 and animates the row out, through the gift-tab
					// wrapper for package type 3.
					holder.tv_download_hide.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//取消下载
							DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownD(ebookbean.getId(), SharedUtil.getUserKey(mcontext), 0);
							downloader.pause(ebookbean.getBook_file());
							ebookbean.setDownload(false);
							
							int[] location = new int[2];
							holder.iv_group_choose.getLocationOnScreen(location);
							int left =location[0];
							holder.sview.smoothScrollBy(left-width, 0);
							bean.setDeleteshow(false);
							holder.sview.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(ebookbean.getPackageType()!=0&&ebookbean.getPackageType()!=1){
										// Package types other than 0 and 1 pass true.
										showRecycleAnimation(holder,true);
									}else{
										showRecycleAnimation(holder,false);
									}
									 SharedUtil.setHideState(mcontext, SharedUtil.getFriendId(mcontext), 1, ebookbean.getId(), 1);
									 mSelectedPositions.add(position);
									 if (ebookbean.getPackageType() == 3) {
										 animateDismissAdapter2.animateDismiss(mSelectedPositions);
									 } else {
										 animateDismissAdapter.animateDismiss(mSelectedPositions);
									}
									 mSelectedPositions.clear();
								}
							}, 200);
						}
					});
					holder.iv_group_choose.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String content = SharedUtil.getBorrow(mcontext, ebookbean.getId(),"1").equals("1")?"您已借阅本书，删除后借阅记录将一并删除，确定要删除所选吗?":"确定要删除所选吗?";
							alert = DialogUtil.showAlert(mcontext, "提示", content, "确定", "取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
									if(SharedUtil.getBorrow(mcontext, ebookbean.getId(),"1").equals("1")){
										SharedUtil.deleteBorrow_v2(mcontext,ebookbean.getId(),"1");//清除借阅记录
									}
									// Without a user key the table rows use the owner default, the
									// same value that getJsonEbookData hands over to a real key.
									String userKey = SharedUtil.getUserKey(mcontext);
									if (userKey==null||"".equals(userKey)){
										userKey="default";
									}
									downloader.pause(ebookbean.getBook_file());
									DBAdapter.createDBAdapter(mcontext).updateDownD(ebookbean.getId(), userKey, 0);
									ebookbean.setDownload(false);
									ebookbean.setRead(0); //按钮刷新下载/暂停
									
									// Epub books also drop their queued task and cached files.
									if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".epub")){
										// 删除下载任务
										BookUtil.removeDownloadTask(mcontext,ebookbean.getId());
										// 删除下载文件
										BookUtil.deleteBookFileCache(mcontext, ebookbean.getId(),ebookbean.getBook_file(), pd);
									}
									
									int[] location = new int[2];
									holder.iv_group_choose.getLocationOnScreen(location);
									int left =location[0];
									holder.sview.smoothScrollBy(left-width, 0);
									bean.setDeleteshow(false);
									
									// For packages, the videos are stopped and deleted, then each
									// linked child is cleaned up. Unbought child ebooks (value 1)
									// lose their download state, files and table row. Unbought
									// child banks (buy flag 0) lose their service entries, cached
									// handles, table row, zip and folders. Bought children are
									// left alone.
									if(ebookbean.getPackageType()!=0){  //全套书包判断题目下子书
										VideoDownload.getInstance(mContext).stopAllDownload(bean.getId());
										VideoDownload.getInstance(mcontext).deleteAllVideoDownloadNew(mcontext,bean.getId());
										Map<String,Integer> map=SharedUtil.getQTBookLink(mcontext, ebookbean.getId());
										String userFriendId = SharedUtil.getTkUserId(mcontext);//题库下书
										for (Map.Entry<String, Integer> entry : map.entrySet()) {
											if(entry.getValue()==1){//电子书
												BookBean book = new BookBean();
												book.setId(entry.getKey());
												BookBean checkBook = BookUtil.checkDownloadComplete(mcontext, book);
												if(checkBook!=null){
													if(!checkBook.isBuy()){  //跳过已购子电子书
														DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownD(checkBook.getId(), SharedUtil.getUserKey(mcontext), 0);
														downloader.pause(checkBook.getBook_file());
														checkBook.setDownload(false);
														checkBook.setRead(0);
														
														DownloadUtil.deleteDownload(mcontext, checkBook); //删下子书文件避免残留已下载的
														DownloadUtil.deleteZip(mcontext, checkBook);
														// The path is only logged.
														String dbPath = FileDownloader.mLocalDataPath(mcontext) + MD5Util.md5To16(checkBook.getBook_file()+"ebook");
														Logger.e(TAG,"删除全套资料下子书："+dbPath);
														//删下子书的数据库信息
														DBAdapter.createDBAdapter(SCApplication.appcontext).deleteDown(checkBook.getId(), userKey);
													}
												}
											}else{
												OffLineTikuBean tikuBean=null;
												if (userFriendId!=null){
													tikuBean = helper.querryBean(entry.getKey(),userFriendId);
												}else{
													tikuBean = helper.querryBean(entry.getKey(), "0");
												}
												if(tikuBean!=null&&tikuBean.getQuestionID()!=null&&tikuBean.getIsBuy().equals("0")){  //跳过已购子题库
													DownLoadService.mDownLoadThreads.remove(tikuBean.getQuestionID());
													DownLoadService.mDownload.remove(tikuBean.getQuestionID());
													//删除OffLineDb中的包名key绑定
													try {
														DownloadDBHelper.offlinedbs.put(tikuBean.getQuestionID(), null);
														OffLineDBHelper.reset(SharedUtil.getFriendId(mcontext)+"_"+tikuBean.getQuestionID(), null);
													} catch (Exception e) {
														e.printStackTrace();
													}
													helper.remove(tikuBean);
													//题目zip包子题的删除
													String url = URL.BaseInterface_TKDown+tikuBean.getQuestionID()+ "/UpdateFiles._.zip";
													TikuFileDownloader.createFileDownloader(mcontext).deleteFile(url);
													//删除本地题库文件
													String downloadPath = StorageUtil.getDownloadPath(mcontext);
													final File removeFile = new File(downloadPath, "/" + tikuBean.getQuestionID());
													if (removeFile.exists()) {
														final OffLineTikuBean removebean = tikuBean;
														TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
															@Override
															public void execute() {
																MyProductAdapter.this.remove(removeFile, removebean);
															}
															@Override
															public void onTaskNumChanged(int taskNum) {
															}
														});
														Logger.e(TAG,"删除全套资料下子题库："+removeFile);
													}
													final File removeFile2 = new File(StorageUtil.getDownloadPath2(mcontext), "/" + tikuBean.getQuestionID());
													if (removeFile2.exists()) {
														final OffLineTikuBean removebean = tikuBean;
														TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
															@Override
															public void execute() {
																MyProductAdapter.this.remove(removeFile2, removebean);
															}
															@Override
															public void onTaskNumChanged(int taskNum) {
															}
														});
														Logger.e(TAG,"删除全套资料下子题库："+removeFile2);
													}
												}
											}
										}
									}
									
									// 删除离线下载文件
									DownloadUtil.deleteDownload(mcontext, ebookbean);
									// 删除压缩包
									DownloadUtil.deleteZip(mcontext, ebookbean);
									
									holder.progressPan.setVisibility(View.INVISIBLE);
									holder.infoPan.setVisibility(View.VISIBLE);
									holder.info3.setText("尚未阅读");
									// Single-file books outside the reading limit show the
									// download icon again, with type 9 for zip and 1 for epub.
									if(ebookbean.getPackageType()==0&&!SharedUtil.isLimitRead(mcontext, ebookbean.getId())){
										showUnDown(holder,(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".zip"))?9:1);
									}
									// Bought books with a real user key keep their row with a
									// reset download state. Others lose their table row and
									// explode after 150 ms, forced for package types other than 0
									// and 1.
									if(ebookbean.isBuy()&&!userKey.equals("default")){
										DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownAll(ebookbean.getId(),
												userKey, 0, ebookbean.isBuy()?1:0,0);

										DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownR(ebookbean.getId(), userKey, 0);
										ebookbean.setDownload(false);
										ebookbean.setProgress(0);
									} else //数据库里存有数据但未下载时，仍删除数据库信息 
									{
										DBAdapter.createDBAdapter(SCApplication.appcontext).deleteDown(ebookbean.getId(), userKey);
										holder.bookFace.postDelayed(new Runnable() {
											@Override
											public void run() {
												if(ebookbean.getPackageType()!=0&&ebookbean.getPackageType()!=1){
													showExplosionAnimator(position,holder,true);
												}else{
													showExplosionAnimator(position,holder,false);
												}
											}
										},150);
									}
									
								}
								
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}
							});
						}
					});
					
					holder.ll_purchase.setOnClickListener(new View.OnClickListener() {

					@Override
						public void onClick(View v) {
								Intent intent=new Intent(mcontext,PayActivity.class);
								intent.putExtra("bookid", ebookbean.getId());
								intent.putExtra("bean", ebookbean);
								intent.putExtra("isxufei", holder.info2.getText().equals("续费"));
								intent.putExtra("LEFT_TITLE", "返回");
								mcontext.startActivity(intent);
						}
					});
					// Showcase ebooks hide the menu strip and detail button and show a fixed
					// square image. A tap opens the detail page, replacing the open handler set
					// above.
					if(!TextUtils.isEmpty(SharedUtil.isZhenTiHuiBian(mcontext,ebookbean.getId()))){
							//展位图电子书
							holder.ll_info_click.setVisibility(View.GONE);//不加载购买等MenuItem
							holder.title.setText(BookUtil.getBookName(ebookbean.getName(), 0, 0));
							holder.ll_purchase.setVisibility(View.INVISIBLE);
							holder.ll_check_detail.setVisibility(View.GONE);
							holder.tv_open.setText("查看");
							holder.info3.setText("");
							mImageLoader.displayImage(URL.zhentiPic, holder.bookFace,options2);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mcontext, 88), DensityUtil.dip2px(mcontext, 88));
							holder.rl_book_face.setLayoutParams(layoutParams);
							holder.rl_main_info.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) { //打开详情页
									OpenActivityUtils.openEbookDetail(mcontext, ebookbean.getId());
								}
							});
					} else{
						holder.ll_check_detail.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mcontext, 88), DensityUtil.dip2px(mcontext, 124));
						holder.rl_book_face.setLayoutParams(layoutParams);
					}
				}
				// Applied last so its rule overrides the purchase visibility chosen above.
				ToolsUtil.hideBuyButton(mcontext, holder.ll_purchase);
				// Share fills the share template's name, product and platform placeholders (9 for
				// banks, 0 for ebooks). It appends the distribution friend id to the link and
				// builds the QR address from the URL-encoded link. Missing amounts and prices
				// become 0.
				holder.ll_share.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							if(bean.getType() == 3){
								Intent intent = new Intent();
								String price=bean.getTikubean().getPrice();
								intent.setClass(mcontext, FenxiaoShareActivity.class);
								String fenXiaoInch = SharedUtil.getLocalJson(mcontext, bean.getTikubean().getQuestionID() + "fenXiaoInchTk");
								intent.putExtra("fenXiaoInch", TextUtils.isEmpty(fenXiaoInch) ? 0 : Double.parseDouble(fenXiaoInch));
								intent.putExtra("packageType",9);
								intent.putExtra("bookId", bean.getTikubean().getQuestionID());
								intent.putExtra("function", "BuyList");
								intent.putExtra("price", TextUtils.isEmpty(price) ?0:Double.parseDouble(price));
								intent.putExtra("LEFT_TITLE", "返回");
								 
								ModeBean shareBean = ToolsUtil.getShareProduct(mcontext);
								String title = shareBean.getModeTitle().replace("{#name#}", bean.getTikubean().getQuestionName());
								String desc = shareBean.getModeDesc().replace("{#name#}", bean.getTikubean().getQuestionName());
								shareBean.setModeTitle(title);
								shareBean.setModeDesc(desc);
								shareBean.setModePic(bean.getTikubean().getQuestionImage());
								
								Map<String, String> map = new HashMap<String, String>();
								map.put("bookid", bean.getTikubean().getQuestionID());
								map.put("platnum", "3");
								shareBean.setParams(map);
								String modeUrl = shareBean.getModeUrl().replace("{#productID#}", bean.getTikubean().getQuestionID()).replace("{#platID#}", "9") + SharedUtil.getFriendIdWithFenxiao(mcontext);
								shareBean.setQRCodeUrl(URL.Get2DUrl + URLEncoder.encode(modeUrl, "UTF-8"));
								shareBean.setModeUrl(modeUrl);
								intent.putExtra("shareBean", shareBean);
								intent.putExtra("shareQRCode", true); 
								mcontext.startActivity(intent);
								mcontext.overridePendingTransition(0, 0);
							}else if(bean.getType() == 1){
								Intent intent = new Intent();
								intent.setClass(mcontext, FenxiaoShareActivity.class);
								intent.putExtra("LEFT_TITLE", "返回");
								String fenXiaoInch = SharedUtil.getLocalJson(mcontext, bean.getEbookbean().getId() + "fenXiaoInch");
								intent.putExtra("fenXiaoInch", TextUtils.isEmpty(fenXiaoInch) ? 0 : Double.parseDouble(fenXiaoInch));
								intent.putExtra("bookId", bean.getEbookbean().getId());
								intent.putExtra("function", "BuyList");
								intent.putExtra("packageType",bean.getEbookbean().getPackageType());
								String price = SharedUtil.getLocalJson(mcontext, bean.getEbookbean().getId() + "netPrice");
								intent.putExtra("price", TextUtils.isEmpty(price) ?0:Double.parseDouble(price));
								ModeBean shareBean = ToolsUtil.getShareProduct(mcontext);
								intent.putExtra("shareQRCode", true); 
								String title = shareBean.getModeTitle().replace("{#name#}", bean.getEbookbean().getName());
								String desc = shareBean.getModeDesc().replace("{#name#}", bean.getEbookbean().getName());
								shareBean.setModeTitle(title);
								shareBean.setModeDesc(desc);
								shareBean.setModePic(SharedUtil.getLocalJson(mcontext, bean.getEbookbean().getId() + "netCover"));
								String modeUrl = shareBean.getModeUrl().replace("{#productID#}", bean.getEbookbean().getId()).replace("{#platID#}", "0") + SharedUtil.getFriendIdWithFenxiao(mcontext);
								shareBean.setModeUrl(modeUrl);
								shareBean.setQRCodeUrl(URL.Get2DUrl + URLEncoder.encode(modeUrl, "UTF-8"));
								intent.putExtra("shareBean", shareBean);
								mcontext.startActivity(intent);
								mcontext.overridePendingTransition(0, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
					
				holder.ll_check_detail.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(bean.getType() == 3){
								final OffLineTikuBean tikubean = bean.getTikubean();
								OpenActivityUtils.openTkDetail(mcontext, tikubean.getQuestionID(),tikubean.getQuestionName(), !"0".equals(tikubean.getIsBuy()),false,-1,null);
							}else if(bean.getType() == 1){
								final BookBean ebookbean = bean.getEbookbean();
								OpenActivityUtils.openEbookDetail(mcontext, ebookbean.getId(), ebookbean.getName(), false, -1, false);
							}
						}
					});
				
				// Recycled rows are scrolled to match the bean's revealed state.
				if(bean.isDeleteshow()){
					int  width= holder.ll_info_click.getWidth();
					holder.sview.scrollTo(width, 0);
				}else{
					holder.sview.scrollTo(0, 0);
				}
				// While a row moves sideways, the tab's refresh container is flagged as touched,
				// and on release the row snaps. If the visible part of the button strip (width
				// minus left) is under half the strip's width, the row closes; otherwise it opens
				// fully. Example: width 1080, strip 300 and left 900 leave 180 visible, which is
				// over 150, so the row scrolls by 120 and opens. Returning false lets the scroll
				// view handle the event too.
				holder.sview.setOnTouchListener(new View.OnTouchListener(){  
					
					@Override  
					public boolean onTouch(View v, MotionEvent event) {  
						int action = event.getAction();   
						switch (action) {  
						case MotionEvent.ACTION_DOWN:  
							break;  
						case MotionEvent.ACTION_MOVE:    
							switch (tab) {
							case 0:
								if (scrollView.getTouch()==false) {  
									scrollView.setTouch(true);
								}
								break;
							case 1:
								if (giftscrollView.getTouch()==false) {
									giftscrollView.setTouch(true);
								}
								break;

							}
							break;   
						case MotionEvent.ACTION_UP:  
							switch (tab) {
							case 0:
								scrollView.setTouch(false);
								break;
							case 1:
								giftscrollView.setTouch(false);
								break;
							}
							int[] location = new int[2];
							holder.ll_info_click.getLocationOnScreen(location);// 获取内容的位置
							final int left =location[0];
							int w = holder.ll_info_click.getWidth();
							int half = w/2;
							if(width-left < half){     
								v.postDelayed(new Runnable() {
									@Override
									public void run() {
										try{
											holder.sview.smoothScrollBy(left-width, 0);
											bean.setDeleteshow(false);
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}, 20); //需要有时间等待控件初始化位置
							}else {  
								v.postDelayed(new Runnable() {
									@Override
									public void run() {
										try{
											int  w= holder.ll_info_click.getWidth();
											holder.sview.smoothScrollBy(left-width+w, 0);
											bean.setDeleteshow(true);
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}, 20); //需要有时间等待控件初始化位置
							}  
							break;   
						case MotionEvent.ACTION_CANCEL:  
							break;   
						}  
						return false;  
					}  
				});  
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cv;
		}

		/**
		 * Starts, pauses, resumes or updates a bank download according to the state in the bank
		 * table. With isOpen true, used when opening a bank, it does nothing unless auto download
		 * is on. State 3 with the update flag starts an update unless one is already running;
		 * state 3 without it hides the icon. In other states: offline shows an alert; state 1
		 * pauses (except when opening); states 2 and 0 start a download and report activity;
		 * states 4 and 5 restart only when no thread is running.
		 */
		public void downloadTK(ViewHolder holder,MyProductBean bean,int position,boolean isOpen){
			try {
				if(isOpen&&!ToolsUtil.isAutoDownload(DownloadActivity.this.mcontext))
					return;
				OffLineTikuBean tikubean = bean.getTikubean();
				String fid = SharedUtil.getTkUserId(DownloadActivity.this.mcontext);
				if(fid==null||fid.equals("")){
					fid = "0";
				}
				
				OffLineTikuBean tbean =  DownloadActivity.this.helper.checkTikuDown(tikubean.getQuestionID(), fid);
				
				int state = Integer.parseInt(tbean.getDownloadState());
				if(state==3){
					if("1".equals(tikubean.getIsUpdate())){
						if(!HttpUtil.checkNet(DownloadActivity.this.mcontext)){
							String s = "网络连接失败，请稍后重试!";
							alert = DialogUtil.showAlert(DownloadActivity.this.mcontext, "温馨提示", s, "","确定",null, new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}});
						}else{
							if(SharedUtil.getTikuUpdateState(DownloadActivity.this.mcontext,tikubean.getQuestionID()).equals("1")){
								return;
							}
							Logger.i(tikubean.getQuestionID(), "更新题库");
							umap.put(tikubean.getQuestionID(), bean);
							
							map.remove(tikubean.getQuestionID());
							
							// A manual tap (isOpen false) starts the update even when auto
							// download is off.
							this.startTikuUpdate(tikubean, isOpen);
							this.showLoading(holder, 3);
							this.showDownProgress(holder, 0,3);
						}
					}else{
						holder.rl_book_download.setVisibility(View.GONE);
					}
				}else{
					
					
					if(!HttpUtil.checkNet(DownloadActivity.this.mcontext)){
						String s = "网络连接失败，请稍后重试!";
						alert = DialogUtil.showAlert(DownloadActivity.this.mcontext, "温馨提示", s, "","确定",null, new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}});
					}else{
						if(state==1&&!isOpen){
							Logger.i(tikubean.getQuestionID(), "暂停下载");
							this.showPause(holder, 3); 
							// Pause writes state 2, stops and forgets the thread, pauses the zip,
							// and keeps the bank in map so the observers still repaint it.
							tikubean.setDownloadState(String.valueOf(2));
							//暂停

							BaseThread TempThread = DownLoadService.mDownLoadThreads.get(tikubean.getQuestionID());
							if(TempThread!=null){
								TempThread.stopDownLoad();
							}

							DownLoadService.mDownLoadThreads.remove(tikubean.getQuestionID());
							DownLoadService.mDownload.remove(tikubean.getQuestionID());

							TikuFileDownloader downloader = TikuFileDownloader.createFileDownloader(DownloadActivity.this.mcontext);
							downloader.pause(URL.BaseInterface_TKDown+tikubean.getQuestionID()+"/UpdateFiles._.zip");
							
							DownloadActivity.this.helper.updateTikuDownloadState(tikubean);
							bean.setTikubean(tikubean);
							DownloadActivity.map.put(tikubean.getQuestionID(), bean);
						}else if(state==2||state==0){
							this.showLoading(holder, 3);
							Logger.i(tikubean.getQuestionID(), "开始下载");
							startTikuDownLoad(tikubean,true);
							bean.setTikubean(tikubean);
							DownloadActivity.map.put(tikubean.getQuestionID(), bean);
							try {
								NetUtil.UserActive("3", tikubean.getQuestionID(), "2", DownloadActivity.this.mcontext);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}else if(state==4||state==5){
							this.showLoading(holder, 3);
							if(DownLoadService.isThreadRun(tikubean.getQuestionID())==-1){
                                this.showLoading(holder, 3);
								startTikuDownLoad(tikubean,false);
								bean.setTikubean(tikubean);
								DownloadActivity.map.put(tikubean.getQuestionID(), bean);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Opens a bank. Computer-only banks do nothing, and time-limited banks need network, a
		 * purchase and limit state 0. A downloaded bank with an update opens online and starts the
		 * update when auto download is on; a downloaded bank without one opens offline, or online
		 * if time-limited. A bank that is not downloaded opens online and starts a download when
		 * auto download is on. Only the routes that reach the end report the open and set the
		 * reading entry.
		 */
		public void openTK(ViewHolder holder,MyProductBean bean,OffLineTikuBean tbean,int position) {
			try {
				OffLineTikuBean tikubean = bean.getTikubean();
				String fid = SharedUtil.getTkUserId(DownloadActivity.this.mcontext);
				if(fid==null||fid.equals("")){
					fid = "0";
				}
				if(SharedUtil.getTkComputer(DownloadActivity.this.mcontext,tbean.getQuestionID())!=0){
					return;
				}
				if(SharedUtil.isLimitTk(DownloadActivity.this.mcontext, tbean.getQuestionID())) {
					if (!HttpUtil.checkNet(DownloadActivity.this.mcontext) || !tbean.getIsBuy().equals("1") || (SharedUtil.getTkLimitState(DownloadActivity.this.mcontext, tbean.getQuestionID()) != 0)) {
						if (!HttpUtil.checkNet(DownloadActivity.this.mcontext)) {
							String s = "该产品必须联网使用！";
							DialogUtil.showToast(DownloadActivity.this.mcontext, s);
						}
						return;
					}
				}
				OffLineTikuBean obean = DownloadActivity.this.helper.checkTikuDown(tikubean.getQuestionID(), fid);
				
				int state = Integer.parseInt(obean.getDownloadState());
				if(state==3){
					if("1".equals(tikubean.getIsUpdate())){
						if(!HttpUtil.checkNet(DownloadActivity.this.mcontext)){
							String s = "网络连接失败，请稍后重试!";
							alert = DialogUtil.showAlert(DownloadActivity.this.mcontext, "温馨提示", s, "","确定",null, new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}});
							return;
						}
						else
						{
							Logger.i(tikubean.getQuestionID(), "打开在线题库");
							this.showOpenAnimation(holder, null,tikubean,0);

							if(SharedUtil.getTikuUpdateState(DownloadActivity.this.mcontext,tikubean.getQuestionID()).equals("1")){
								return;
							}
							Logger.i(tikubean.getQuestionID(), "更新题库");
							umap.put(tikubean.getQuestionID(), bean);

							map.remove(tikubean.getQuestionID());

							this.startTikuUpdate(tikubean, true);
							this.showDownProgress(holder, 0,3);
							return;
						}
					}
					else{
						if (SharedUtil.isLimitTk(DownloadActivity.this.mcontext, tbean.getQuestionID())){
							this.showOpenAnimation(holder, null,tikubean,0);
						} else {
							this.openOffLineTiku(holder,tbean,tikubean,state,bean,position);
						}
					}
				}
				else{
					if(!HttpUtil.checkNet(DownloadActivity.this.mcontext)){
						String s = "网络连接失败，请稍后重试!";
						alert = DialogUtil.showAlert(DownloadActivity.this.mcontext, "温馨提示", s, "","确定",null, new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}});
						return;
					}else{
						Logger.i(tikubean.getQuestionID(), "打开在线题库");
						this.downloadTK(holder,bean,position,true);
						this.showOpenAnimation(holder, null,tikubean,0);
					}
				}
				String bId = tikubean.getQuestionID();
				NetUtil.UserActive("3", bId, "1", DownloadActivity.this.mcontext);

				ToolsUtil.setReading(DownloadActivity.this.mcontext,"3", bId,
						tikubean.getQuestionName());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Queues a Volley request for the cached cover URL; the callback does not use the bitmap.
		 */
		private void loadBigPic(BookBean bookbean) {
			try {
				String url = null;
				url = SharedUtil.getLocalJson(DownloadActivity.this.mcontext, bookbean.getId()+"netCover");
				if(!TextUtils.isEmpty(url)){
					ImageRequest request = new ImageRequest(url,
							new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {

						}
					}, 0, 0 , Bitmap.Config.RGB_565, null);
					SCApplication.mQueue.add(request);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Returns the index of the first bean with the same book id and type, or -1.
		 */
		private int checkIndex(ArrayList<CollectionBean> list,CollectionBean cb){
			if(list!=null&&list.size()>0){
				for(int i=0;i<list.size();i++){
					CollectionBean b = list.get(i);
					if(b.getBookId().equals(cb.getBookId())&&b.getBookType()==cb.getBookType()){
						return i;
					}
				}
			}
			return  -1;
		}

		/**
		 * A running update (state 1) shows its stored progress. Otherwise a pending update shows
		 * the badge and the download icon, and no pending update hides both.
		 */
		private void refleshUpdateTiku(OffLineTikuBean tbean, ViewHolder holder) {
			if(SharedUtil.getTikuUpdateState(DownloadActivity.this.mcontext,tbean.getQuestionID()).equals("1")){
				float updateProgress = SharedUtil.getTikuUpdateProgress(DownloadActivity.this.mcontext,tbean.getQuestionID());
				showDownProgress(holder, updateProgress,3);
			}
			else{
				if(tbean.getIsUpdate().equals("1")){
					holder.hasNew.setVisibility(View.VISIBLE);
					showUnDown(holder, 3);
				}else{
					holder.hasNew.setVisibility(View.GONE);
					holder.rl_book_download.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Maps the bank table state to the row. A missing bank or state 0 shows the download icon,
		 * 3 shows the update badge or hides the icon, 1 shows percent progress and 2 shows pause.
		 * A computer-only flag then greys the open button and hides the download icon.
		 */
		private void refleshDownloadTiku(OffLineTikuBean tbean, ViewHolder holder) {
			String fid = SharedUtil
					.getTkUserId(DownloadActivity.this.mcontext);
			if(fid==null||fid.equals("")){
				fid = "0";
			}
			OffLineTikuBean btb = DownloadActivity.this.helper
					.checkTikuDown(tbean.getQuestionID(), fid);
			if (btb == null) {
				showUnDown(holder, 3);
			} else {
				int state = Integer.parseInt(btb.getDownloadState());
				if (state == 0) {
					showUnDown(holder, 3);
				} else if (state == 3) {
					if (tbean.getIsUpdate().equals("1")) {
						holder.hasNew.setVisibility(View.VISIBLE);
						showUnDown(holder, 3);
					} else {
						holder.hasNew.setVisibility(View.GONE);
						holder.rl_book_download.setVisibility(View.GONE);
					}
				} else if (Integer.parseInt(btb.getDownloadState()) == 1) {
                    // Example: 350 of 1000 gives 35, and 1 of 3 gives 33.3, which is rounded up to
                    // 34. A zero total shows loading.
                    double p = Double.parseDouble(btb.getProgress());
                    double all = Double.parseDouble(btb.getAllProgress());
                    double a = 0;
                    if(all!=0)
                        a=p*100/all;
					if (a > 0) {
						showDownProgress(holder, (int) Math.ceil(a),3);
					} else {
						this.showLoading(holder, 3);
					}

				} else if (state == 2) {
					this.showPause(holder, 3);
				} else if (state == 4 || state == 5) {
					DownLoadService.isThreadRun(btb.getQuestionID());
				}
			}
			if(SharedUtil.getTkComputer(DownloadActivity.this.mcontext,tbean.getQuestionID())==0){
				holder.info3.setVisibility(View.VISIBLE);
				holder.tv_tkComputer.setVisibility(View.GONE);
				holder.tv_open.setTextColor(COLOR_RED);
				holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper);
			}else{
				holder.info3.setVisibility(View.GONE);
				holder.tv_tkComputer.setVisibility(View.VISIBLE);
				holder.tv_open.setTextColor(COLOR_GEAY);
				holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper_no);
				if(holder.rl_book_download.getVisibility()==View.VISIBLE){
					holder.rl_book_download.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Computer-only banks get a message. If reading the offline database throws, a dialog
		 * offers to reopen online: local files, zip, service entries and cached handles are
		 * dropped, and the bean is reset and saved. The download then restarts 200 ms later, the
		 * bank opens through openTK, and an error report is sent. In every case that does not
		 * return early, the row is then set to the open state and the open animation starts.
		 */
		public void openOffLineTiku(final ViewHolder holder,final OffLineTikuBean to,
				final OffLineTikuBean tb, int state, final MyProductBean bean, final int position) {
			Logger.i(tb.getQuestionID(), "打开离线题库");
			try{
                if(new DownloadDBHelper(DownloadActivity.this.mcontext,tb.getQuestionID()).isComputer()){
                    DialogUtil.showToast(DownloadActivity.this.mcontext, "本题库只有电脑版，请在电脑上学习使用！");
                    return;
                }
			}catch(Exception e){
				alert = DialogUtil.showAlertCompound(DownloadActivity.this.mcontext, "提示", "数据读取失败，需重新打开",
						"重新打开（需联网）", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SharedUtil.setTkSynchroDate(DownloadActivity.this.mcontext,to.getQuestionID(),0);
						SharedUtil.setTikuState(DownloadActivity.this.mcontext,tb.getQuestionID(),"0");
						String path = StorageUtil.getDownloadPath(DownloadActivity.this.mcontext);
						final File removeFile = new File(path,"/"+tb.getQuestionID());

						if(removeFile.exists()) {
                            final OffLineTikuBean removebean = tb;
                            TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

                                @Override
                                public void execute() {
                                    MyProductAdapter.this.remove(removeFile, removebean);
                                }

                                @Override
                                public void onTaskNumChanged(int taskNum) {

                                }
                            });
                        }
						TikuFileDownloader downloader = TikuFileDownloader.createFileDownloader(DownloadActivity.this.mcontext);
						String fileurl = URL.BaseInterface_TKDown+to.getQuestionID()+"/UpdateFiles._.zip";
						downloader.pause(fileurl);
						downloader.deleteFile(fileurl);

						DownLoadService.mDownLoadThreads.remove(to.getQuestionID());
						DownLoadService.mDownload.remove(to.getQuestionID());

						SharedUtil.setTkSynchroDate(DownloadActivity.this.mcontext,to.getQuestionID(),0);
					  	SharedUtil.setTkCollectSyncDate(DownloadActivity.this, to.getQuestionID(),0);

						DownloadDBHelper.offlinedbs.put(to.getQuestionID(), null);
						OffLineDBHelper.reset(SharedUtil.getFriendId(DownloadActivity.this.mcontext) + "_" + to.getQuestionID(), null);
						
						holder.progressPan.setVisibility(View.INVISIBLE);
						holder.infoPan.setVisibility(View.VISIBLE);
						tb.setDownloadState(String.valueOf(0));
						tb.setProgress("0");
						tb.setAllProgress("0");
						tb.setProgress("0");
						tb.setZipSize("0");
						tb.setDownloadSize("0");
						tb.setIsUpdate("0");
						helper.updateTikuStateAndProgress(tb);
						productlist.get(position).setTikubean(tb);
						refleshUpdateTiku(tb,holder);
						refleshDownloadTiku(tb,holder);
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									Logger.i(tb.getQuestionID(), "重新下载");
									bean.setTikubean(tb);
									map.put(tb.getQuestionID(), bean);
									startTikuDownLoad(tb,true);
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						},200);
						// The bank now has state 0 in the table, so openTK takes the
						// not-downloaded path.
						openTK(holder,bean,to,position);

						ToolsUtil.addErrorsReport(DownloadActivity.this.mcontext,"3",to.getQuestionID(),null);
					}
				}, null, null);
			}
			holder.progressPan.setVisibility(View.INVISIBLE);
			holder.infoPan.setVisibility(View.VISIBLE);
			holder.iv_open.setVisibility(View.VISIBLE);
			holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper);
			holder.tv_open.setTextColor(COLOR_RED);
			holder.tv_open.setText("做题");
			showOpenAnimation(holder, null, tb, state);
		}

		/**
		 * Ebooks open at once from the row's cover. One second later the list is resorted with the
		 * book first, scrolled to the top, and the cover location is recomputed from the first
		 * child. Banks get a zoom instead: a copy of the row cover is placed over it and scaled to
		 * fill the window, and the matching practice screen opens when the zoom ends.
		 */
		private void showOpenAnimation(final ViewHolder holder, final BookBean ebookbean, final OffLineTikuBean tikubean, final int position) {
			try {
				if (ebookbean != null) {
					BookUtil.setBookLocation(mcontext, ebookbean, holder.bookFace);
					BookUtil.openBook(mcontext, ebookbean, false);
					ebean = ebookbean;
					tbean = null;
					handler.postDelayed(mOpenBookViewRunnable, 1000);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							/* 重新对列表信息排序 */
							productlist = sortByDoTime(productlist);
							/* 将置顶的教材移到最上面,保持它置顶的位置不受最近做题时间影响 */
							productlist = setTop(productlist);
							productAdapter.setList(productlist);
							productAdapter.notifyDataSetChanged();
							
							for (int i = 0; i < productlist.size(); i++) {
								if (productlist.get(i).getType() == 1) {
									emap.put(productlist.get(i).getEbookbean().getId(), i);
								} else if (productlist.get(i).getType() == 3) {
									tmap.put(productlist.get(i).getTikubean().getQuestionID(), i);
								}
							}
							listView.setSelection(0);
							
							listView.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									try {
										ViewHolder holder = (ViewHolder) listView.getChildAt(listView.getHeaderViewsCount() + 0).getTag();
										BookUtil.setBookLocation(mcontext, ebookbean, holder.bookFace);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 500);
						}
					}, 1000);

					SharedUtil.setTempTime(mcontext, 1, ebookbean.getId(), 
							SharedUtil.getFriendId(mcontext), System.currentTimeMillis());
				} else {
					// The full-size bank image replaces the copied cover once it loads.
					String netCover = ebookbean == null ? SharedUtil.getTkBigPic(mcontext, tikubean.getQuestionID()) :
						SharedUtil.getLocalJson(mcontext, ebookbean.getId()+"netCover");
					if (!TextUtils.isEmpty(netCover)) {
						SCApplication.mQueue.add(new ImageRequest(netCover, new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap bitmap) {
								if (bitmap != null) {
									try {
										mOpenBookFace.setImageDrawable(new BitmapDrawable(bitmap));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 0, 0, Bitmap.Config.RGB_565, null));
					}
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					mOpenBookView.setLayoutParams(params);
					mOpenBookView.setVisibility(View.INVISIBLE);
					Drawable drawable = holder.bookFace.getDrawable();
					params = new RelativeLayout.LayoutParams((int) faceWidth, (int) faceHeight);
					int[] location = new int[2];
					holder.bookFace.getLocationOnScreen(location);
					Logger.d("", location[0] + "," + location[1]);
					// The 62 dp face is centred in the 88 dp cover frame (44 dp minus half its
					// width) and moved down 5 dp. It is then clamped between 0 and rootHeight
					// minus faceHeight so it stays on screen.
					params.leftMargin = location[0] + DensityUtil.dip2px(mcontext, 44) - (int)faceWidth/2;
					params.topMargin = location[1] + DensityUtil.dip2px(mcontext, 5) - ViewUtil.getStatusBarHeight(mcontext);
					float maxTopMargin = rootHeight - faceHeight;
					if (params.topMargin < 0) {
						params.topMargin = 0;
					}
					if (params.topMargin > maxTopMargin) {
						params.topMargin = (int) maxTopMargin;
					}
					mOpenBookFace.setLayoutParams(params);
					mOpenBookFace.setPadding(0, 0, 0, 0);
					mOpenBookFace.setImageDrawable(drawable);

					mOpenBookFace.postDelayed(new Runnable() {
						public void run() {
							mOpenBookView.setVisibility(View.VISIBLE);
							int[] location = new int[2];
							mOpenBookFace.getLocationOnScreen(location);
							Logger.d("", location[0] + "," + location[1]);
							// The pivot is the face's position as a fraction of its free travel,
							// so the zoomed face lands on the window edges. Example: rootWidth
							// 1080, faceWidth 186 and x 100 give pivotX = 100 / 894 = 0.11 and
							// scaleX = 1080 / 186 = 5.8.
							float pivotX = location[0] / (rootWidth - faceWidth);
							float pivotY = (location[1] - ViewUtil.getStatusBarHeight(mcontext) + 2) / (rootHeight - faceHeight + 2);
							if (pivotY < 0) {
								pivotY = 0;
							}
							if (pivotY > 1) {
								pivotY = 1;
							}
							float scaleX = rootWidth / faceWidth;
							float scaleY = (rootHeight + 2) / faceHeight;
							Animation animation = new ScaleAnimation(1, scaleX, 1, scaleY, Animation.RELATIVE_TO_SELF, pivotX,
									Animation.RELATIVE_TO_SELF, pivotY);
							animation.setDuration(500);
							animation.setFillAfter(true);
							animation.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation arg0) {
								}
								public void onAnimationRepeat(Animation arg0) {
								}
								public void onAnimationEnd(Animation arg0) {
									try {
										if (ebookbean == null) {
											Intent intent = new Intent();
											Bundle data = new Bundle();
											Logger.e("questionID", tikubean.getQuestionID());
											data.putString("pic", tikubean.getQuestionImage());
											data.putString("questionID", tikubean.getQuestionID());
											data.putString("questionName", tikubean.getQuestionName());
											String szTiku = SharedUtil.getLocalJson(mcontext, tikubean.getQuestionID()+"_question_count");
											data.putString("questionCount", TextUtils.isEmpty(szTiku) ? tikubean.getQuestionCount() : szTiku);
											data.putString("questionCharge", tikubean.getPrice());
											data.putString("isBuy", tikubean.getIsBuy());
											// Downloaded banks open offline; the others open
											// online with the extra fields the online screen
											// needs.
											if (ToolsUtil.tkIsDownloaded(mcontext, tikubean.getQuestionID())) {//已下载则离线打开，否则在线打开
												intent.setClass(mcontext, OffDoTiKu1Activity.class);
												intent.putExtra("bundle", data);
											} else {
												data.putString("key_tiku_six_level_qname", tikubean.getQuestionName());
												data.putSerializable("key_tiku_six_level", null);
												data.putString("questionSize", tikubean.getQuestionSize());
												data.putString("pic", tikubean.getQuestionImage());
												intent.setClass(mcontext, DoTiKu1Activity.class);
												intent.putExtra("bundle", data);
											}

											startActivity(intent);
											ebean = null;
											tbean = tikubean;
											// mOpenBookViewRunnable hides the overlay and
											// reselects the bank after resorting.
											handler.postDelayed(mOpenBookViewRunnable, 500);

											SharedUtil.setTempTime(mcontext, 3, tikubean.getQuestionID(), 
													SharedUtil.getFriendId(mcontext), System.currentTimeMillis());
										} else {
											BookUtil.openBook(mcontext, ebookbean, false);
											ebean = ebookbean;
											tbean = null;
											handler.postDelayed(mOpenBookViewRunnable, 1000);

											SharedUtil.setTempTime(mcontext, 1, ebookbean.getId(), 
													SharedUtil.getFriendId(mcontext), System.currentTimeMillis());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							mOpenBookFace.startAnimation(animation);
						}
					}, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Offline calls return silently, and low storage only shows a warning. Update states 4 and
		 * 5 are kept and every other state becomes 1. The state is saved, the bank is registered
		 * with DownLoadService, and a begin-download broadcast goes to DownloadReceiver,
		 * explicitly addressed from Android O on.
		 */
		private void startTikuDownLoad(OffLineTikuBean tikubean,boolean showToat){
			try {
				if(!HttpUtil.checkNet(mcontext)){
					Logger.d(TAG,"startTikuDownLoad: 无网络，未下载");
				    return;
			    }
				
				if (!ToolsUtil.ExistSDCard()
						|| ToolsUtil.getSDFreeSize() < 100) {
					DialogUtil
							.showToast(mcontext, mcontext.getResources().getString(R.string.card_nomore));
				}

				if(Integer.parseInt(tikubean.getDownloadState())==4||
						Integer.parseInt(tikubean.getDownloadState())==5)
				{//更新下载
				}else{
					//下载
				    tikubean.setDownloadState(String.valueOf(1));
				}
				helper.updateTikuDownloadState(tikubean);
				//添加对应的下载任务
				DownLoadService.setmDownload(tikubean.getQuestionID(), tikubean);
				Intent intent = new Intent();
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					intent.setComponent(new ComponentName(mcontext, DownloadReceiver.class));
				}

				intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
				intent.putExtra("questionID", tikubean.getQuestionID());
				mcontext.sendBroadcast(intent);
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}

		//开始更新题库
		private void startTikuUpdate(OffLineTikuBean tikubean,boolean checkAutoSet) {
			try {
				
				if (checkAutoSet) {
					if (!ToolsUtil.isAutoDownload(mcontext)) {// 未开启自动下载时不更新
						return;
					}
				}
				//刷新状态
				SharedUtil.setTikuState(mcontext, tikubean.getQuestionID(), "1");
				//刷新进度
				SharedUtil.setTikuProgress(mcontext, tikubean.getQuestionID(), 0);
                if(!HttpUtil.checkNet(mcontext)){
                	Logger.d(TAG,"startTikuUpdate: 无网络，未更新");
				    return;
			    }
                
				if (!ToolsUtil.ExistSDCard() || ToolsUtil.getSDFreeSize() < 100) {
					DialogUtil.showToast(mcontext,mcontext.getResources().getString(R.string.card_nomore));
				}
				//添加对应的下载任务
				DownLoadService.setmDownload(tikubean.getQuestionID(), tikubean);
				Intent intent = new Intent();
				intent.setAction(DownLoadSave.MESSAGE_BEGIN_UPDATE);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					intent.setComponent(new ComponentName(mcontext, DownloadReceiver.class));
				}

				intent.putExtra("questionID", tikubean.getQuestionID());
				mcontext.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Claims an unbought gift package. Result 1 triggers refresh, -1 shows the server's
		 * message, and 2 opens the returned URL in a web page. Any other result, an empty body or
		 * a parse error shows a failure toast. The token is an MD5 of the friend id and product id
		 * joined with fixed parts.
		 */
		private void ExchangePackage(BookBean tempBook) {
			pd = pd.show(mcontext, "正在领取大礼包...", true, null);
			Map<String, String> params = new HashMap<String, String>();
			String friendId = SharedUtil.getFriendId(mcontext);
			params.put("AlluserID", friendId);
			params.put("mac", "");
			params.put("productID", tempBook.getId());
			params.put("platID", "1");
			params.put("code", "");
			params.put("IsPackage", "3");
			params.put("token", MD5Util.md5To32("ExchangePackage_" + friendId + "_" + "_" + tempBook.getId()
					+ "_1__" + "API_SALT_PLACEHOLDER"));
			PostResquest.LogURL("", URL.ExchangePackage, params, "领取大礼包");
			// Method 1 is POST in Volley.
			SCApplication.mQueue.add(new PostResquest(params, 1, URL.ExchangePackage,
					new Response.Listener<String>() {
						public void onResponse(String result) {
							String response = NetUtil.JSONTokener(result);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							if (response != null && !response.equals("")) {
								try {
									JSONObject json = new JSONObject(response);
									int rel = json.getInt("result");
									if (rel == 1) {
										refresh();
										return;
									} else if (rel == -1) {
										DialogUtil.showToast(mcontext, json.getString("errMsg"));
									} else if (rel == 2) {
										String url = json.getString("url");
										Intent intent = new Intent(mcontext, BookWebActivity.class);
										intent.putExtra("title", "兑换大礼包");
										intent.putExtra("url", url);
										intent.putExtra("LEFT_TITLE", "返回");
										startActivity(intent);
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							DialogUtil.showToast(mcontext, "领取失败，请稍后重试");
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError volleyError) {
							DialogUtil.showToast(mcontext, "网络不给力哦，请稍后重试");
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}));
		}

		/**
		 * Deletes the files directly inside a directory; non-empty subdirectories and the
		 * directory itself remain. A non-directory shows a toast.
		 */
		public void deleteFile(File file) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files == null || files.length == 0) {
					return;
				}
				for (int i = 0; i < files.length; i++)
					files[i].delete();
			} else {
				DialogUtil.showToast(mcontext, "文件不存在！");
			}

		}

		public void deleteFile2(File file) {
			if (file != null && file.isFile()) {
				file.delete(); // 删除文件
			} else {
				DialogUtil.showToast(mcontext, "文件不存在！");
			}
		}

		/**
		 * Deletes a bank folder depth first. Before each child it re-reads the bank, and if its
		 * download state is above 0 again, deletion stops and leaves the rest. Each entry is
		 * renamed to its path plus the current time before it is deleted, so the original path is
		 * freed at once. An unreadable directory makes listFiles return null, and the loop then
		 * throws into the catch.
		 */
		public void remove(final File f, final OffLineTikuBean bean) {
			try {
				if (f.isDirectory()) {
					for (File file : f.listFiles()) {
						OffLineTikuBean ft = helper.querryBean(bean.getQuestionID(), bean.getUserID());
						if (ft != null && ft.getDownloadState() != null) {
							try {
								if (Integer.parseInt(ft.getDownloadState()) > 0) {
									return;
								}
							} catch (Exception e) {
							}
						}
						remove(file, bean);
					}
					File to = new File(f.getAbsolutePath() + System.currentTimeMillis());
					f.renameTo(to);
					to.delete();
				} else {
					File to = new File(f.getAbsolutePath() + System.currentTimeMillis());
					f.renameTo(to);
					to.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Opened for a result so onActivityResult restarts the ebook download task on return.
		 */
		private void openQTBook(BookBean mbean) {
			Intent intent = new Intent(mcontext, QTBookActivity.class);
			intent.putExtra("bookBean", mbean);
			intent.putExtra("LEFT_TITLE", "返回");
			mcontext.startActivityForResult(intent, Request_Result_Code.QTBOOK);
		}

		/**
		 * Places the 88 dp overlay frame over the row cover, clamped to the window, with the cover
		 * copy inside. After 100 ms it explodes the copy and animates the row out; after the
		 * explosion's duration it resets scale and alpha and hides the overlay.
		 */
		private void showExplosionAnimator(final int position, final ViewHolder holder, boolean isForce) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mcontext, 88), DensityUtil.dip2px(mcontext, 88));
			mOpenBookView.setVisibility(View.INVISIBLE);
			int[] location = new int[2];
			holder.bookFace.getLocationOnScreen(location);
			Logger.d("", location[0] + "," + location[1]);
			params.leftMargin = location[0];
			params.topMargin = location[1] - ViewUtil.getStatusBarHeight(mcontext);
			float maxTopMargin = rootHeight - DensityUtil.dip2px(mcontext, 88);
			if (params.topMargin < 0) {
				params.topMargin = 0;
			}
			if (params.topMargin > maxTopMargin) {
				params.topMargin = (int) maxTopMargin;
			}
			mOpenBookView.setLayoutParams(params);
			params = new RelativeLayout.LayoutParams((int) faceWidth, (int) faceHeight);
			params.leftMargin = DensityUtil.dip2px(mcontext, 44) - (int)faceWidth/2;
			params.topMargin = DensityUtil.dip2px(mcontext, 5);
			mOpenBookFace.setLayoutParams(params);
			mOpenBookFace.setPadding(0, 0, 0, 0);
			
			Drawable d = holder.bookFace.getDrawable();
			mOpenBookFace.setImageDrawable(d);
			
			if (isForce) {
				d = holder.bookFace.getDrawable();
				mOpenBookFace.setImageDrawable(d);
			}

			mOpenBookFace.postDelayed(new Runnable() {
				public void run() {
					mOpenBookView.setVisibility(View.VISIBLE);
					// 进入爆炸区域
					mOpenBookFace.setVisibility(View.VISIBLE);
					mExplosionField.explode(mOpenBookFace);
					mSelectedPositions.add(Integer.valueOf(position));
					animateDismissAdapter.animateDismiss(mSelectedPositions);
					mSelectedPositions.clear();

					mOpenBookFace.postDelayed(new Runnable() {
						@Override
						public void run() {
							mOpenBookFace.setScaleX(1);
							mOpenBookFace.setScaleY(1);
							mOpenBookFace.setAlpha(1);
							mOpenBookFace.setVisibility(View.GONE);
							mOpenBookView.setVisibility(View.GONE);
						}
					}, ExplosionAnimator.DEFAULT_DURATION);
				}
			}, 100);
		}

        /**
         * Flies a copy of the row cover into the recycle button. The overlay frame moves from its
         * centre to the button's centre while the face shrinks to 20 percent, spins five turns and
         * fades to half, all over one second; the overlay hides at the end.
         */
        private void showRecycleAnimation(final ViewHolder holder,
                boolean isNoAnimation) {
            iv_recycle.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dip2px(mcontext, 88), DensityUtil.dip2px(
                    mcontext, 88));

            final int[] location = new int[2];

            mOpenBookView.setVisibility(View.INVISIBLE);
            holder.bookFace.getLocationOnScreen(location);
            Logger.d("",location[0]+","+location[1]);
            layoutParams.leftMargin = location[0];
            layoutParams.topMargin = location[1]
                    - ViewUtil.getStatusBarHeight(mcontext);
            float tempLeftMargin = rootHeight
                    - DensityUtil.dip2px(mcontext, 88);
            if (layoutParams.topMargin < 0) {
                layoutParams.topMargin = 0;
            }
            if (layoutParams.topMargin > tempLeftMargin) {
                layoutParams.topMargin = (int) tempLeftMargin;
            }

            mOpenBookView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                    (int) faceWidth, (int) faceHeight);
            layoutParams1.leftMargin = DensityUtil.dip2px(mcontext, 44)
                    - (int) faceWidth / 2;
            layoutParams1.topMargin = DensityUtil.dip2px(mcontext, 5);
            mOpenBookFace.setLayoutParams(layoutParams1);
            mOpenBookFace.setPadding(0, 0, 0, 0);
            Drawable startFace = holder.bookFace.getDrawable();
            mOpenBookFace.setImageDrawable(startFace);
            if (isNoAnimation) {
                Drawable endFace = holder.bookFace.getDrawable();
                mOpenBookFace.setImageDrawable(endFace);
            }
            mOpenBookFace.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOpenBookView.setVisibility(View.VISIBLE);

                    int[] fromLoc = new int[2];
                    mOpenBookView.getLocationOnScreen(fromLoc);

                    int[] toLoc = new int[2];
                    iv_recycle.getLocationOnScreen(toLoc);

                    // Example: a button at (980, 60) sized 80 and an overlay at (40, 700) sized
                    // 264 have centres (1020, 100) and (172, 832), so the offset is (848, -732).
                    int offsetX = (toLoc[0] + iv_recycle.getWidth() / 2)
                            - (fromLoc[0] + mOpenBookView.getWidth() / 2);
                    int offsetY = (toLoc[1] + iv_recycle.getHeight() / 2)
                            - (fromLoc[1] + mOpenBookView.getHeight() / 2);

                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            0, offsetX, 0, offsetY);
                    translateAnimation.setFillAfter(false);

                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,
                            0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    RotateAnimation rotateAnimation = new RotateAnimation(0,
                            360 * 5, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,
                            0.5f);

                    translateAnimation.setDuration(1000);
                    scaleAnimation.setDuration(1000);
                    rotateAnimation.setDuration(1000);
                    alphaAnimation.setDuration(1000);

                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(rotateAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    animationSet
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mOpenBookView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                    mOpenBookFace.setAnimation(animationSet);
                    animationSet.startNow();

                    mOpenBookView.startAnimation(translateAnimation);
                }
            }, 100);
        }

        /**
         * Type 1 and type 3 rows get the red book or paper icon. Type 9 is red only when complete
         * and grey otherwise. Other types keep their icon.
         */
        public void setOpenButton(ViewHolder holder, int booktype,
                boolean iscomplete) {
            switch (booktype) {
                case 1:
                    holder.tv_open.setTextColor(COLOR_RED);
                    holder.iv_open
                            .setBackgroundResource(R.drawable.ic_open_book);
                    break;
                case 3:
                    holder.tv_open.setTextColor(COLOR_RED);
                    holder.iv_open
                            .setBackgroundResource(R.drawable.ic_open_paper);
                    break;
                case 9:
                    if (iscomplete) {
                        holder.tv_open.setTextColor(COLOR_RED);
                        holder.iv_open
                                .setBackgroundResource(R.drawable.ic_open_book);
                    } else {
                        holder.tv_open.setTextColor(COLOR_GEAY);
                        holder.iv_open
                                .setBackgroundResource(R.drawable.ic_open_no);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Waiting: loading icon, progress ring hidden.
         */
        private void showLoading(ViewHolder holder, int booktype) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download.setImageResource(R.drawable.iv_book_loading);
            holder.roundProgressBar.setVisibility(View.GONE);
            setOpenButton(holder, booktype, false);
        }

        /**
         * Paused: pause icon over the ring, without text.
         */
        private void showPause(ViewHolder holder, int booktype) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download.setImageResource(R.drawable.iv_book_pause);
            holder.roundProgressBar.setVisibility(View.VISIBLE);
            holder.roundProgressBar.setTextEnable(false);
            setOpenButton(holder, booktype, false);
        }

        /**
         * Done: download icon hidden and open button red.
         */
        private void showComplete(ViewHolder holder, int booktype) {
            holder.rl_book_download.setVisibility(View.GONE);
            holder.tv_open.setTextColor(COLOR_RED);
            holder.iv_open.setBackgroundResource(R.drawable.ic_open_book);
            setOpenButton(holder, booktype, true);
        }

        /**
         * Not downloaded: download icon, ring hidden.
         */
        private void showUnDown(ViewHolder holder, int booktype) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download
                    .setImageResource(R.drawable.iv_book_download);
            holder.roundProgressBar.setVisibility(View.GONE);
            setOpenButton(holder, booktype, false);
        }

        /**
         * Progress: ring with text. The float is truncated, so 35.9 shows as 35.
         */
        private void showDownProgress(ViewHolder holder, float progress,
                                      int booktype) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download.setImageResource(R.drawable.transparent);
            holder.roundProgressBar.setVisibility(View.VISIBLE);
            holder.roundProgressBar.setTextEnable(true);
            holder.roundProgressBar.setProgress((int) progress);
            setOpenButton(holder, booktype, false);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
	}

	// Button and label colours shared by all rows.
	private static final int COLOR_RED = Color.parseColor("#ff5d53");

	private static final int COLOR_GEAY= Color.parseColor("#bababa");

	private static final int COLOR_GREEN = Color.parseColor("#04be02");

	private static final int COLOR_YELLOW = Color.parseColor("#ffcb88");

	// Banks with an update in flight, keyed by question id. downloadTK and openTK fill it, and the
	// update-state observer drains it.
	private static HashMap<String, MyProductBean> umap = new HashMap<String, MyProductBean>();

    // Time of the last handled update-progress change, used for the 500 ms throttle.
    private long updatetime = 0;

    // Removes each dismissed position from the current tab's list, reapplies the top flags,
    // rebinds and re-checks emptiness. Dismissals on the course tab change nothing.
    private class MyOnDismissCallback implements OnDismissCallback {
        @Override
        public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
            for (int position : reverseSortedPositions) {
                try {
                    switch (tab) {
                        case 0:
                            productlist.remove(position);
                            productlist = setTop(productlist);
                            productAdapter.setList(productlist);
                            productAdapter.notifyDataSetChanged();
                            ifNull(
                                    !(productlist != null && productlist.size() != 0),
                                    scrollView);
                            break;
                        case 1:
                            giftlist.remove(position);
                            giftlist = setTop(giftlist);
                            giftAdapter.setList(giftlist);
                            giftAdapter.notifyDataSetChanged();
                            ifNull(!(giftlist != null && giftlist.size() != 0),
                                    giftscrollView);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 切换账号：暂停所有正在下载的题库并刷新
    class MyObserver extends ContentObserver {
        public MyObserver(Handler handler) {
            super(handler);

        }

        /**
         * Each tracked bank still downloading (state 1) is paused: state 2 is saved, its thread is
         * stopped, its service entries are dropped and its zip is paused. Banks in other states
         * are only forgotten when map is cleared. refresh then re-syncs for the new account.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (Iterator<Map.Entry<String, MyProductBean>> iterator = map
                                    .entrySet().iterator(); iterator.hasNext(); ) {
                                Map.Entry<String, MyProductBean> entry = iterator
                                        .next();
                                OffLineTikuBean tikubean = entry.getValue()
                                        .getTikubean();
                                if (Integer.parseInt(tikubean
                                        .getDownloadState()) == 1) {
                                    tikubean.setDownloadState(String.valueOf(2));
                                    helper.updateTikuStateAndProgress(tikubean);
                                    BaseThread mDownLoadThread;
                                    if ((mDownLoadThread = DownLoadService.mDownLoadThreads
                                            .get(tikubean.getQuestionID())) != null)
                                        mDownLoadThread.stopDownLoad();

                                    DownLoadService.mDownLoadThreads
                                            .remove(tikubean.getQuestionID());

                                    DownLoadService.mDownload
                                            .remove(tikubean.getQuestionID());
                                    TikuFileDownloader
                                            .createFileDownloader(mcontext)
                                            .pause(URL.BaseInterface_TKDown
                                                    + tikubean.getQuestionID()
                                                    + "/UpdateFiles._.zip");
                                }
                            }
                            Logger.d(TAG, "切换账号，暂停当前所有题库下载任务");
                            map.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refresh();
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    // 题库更新UI状态
    class TikuUpdateStateObserver extends ContentObserver {
        private long temptime = 0;

        public TikuUpdateStateObserver(Handler handler) {
            super(handler);
        }

        /**
         * For each bank in umap whose update state has left 1: state 3 shows done and state 2
         * shows failed. The update flag is then cleared, the entry is removed through the
         * iterator, and the row bean is written back and repainted if visible. A non-numeric state
         * or a missing tmap entry throws and ends the pass.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        for (Iterator<Map.Entry<String, MyProductBean>> iterator = umap
                                .entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, MyProductBean> entry = iterator
                                    .next();
                            MyProductBean bean = entry.getValue();
                            OffLineTikuBean tikubean = bean.getTikubean();
                            // Example: a tmap value of 4 with one header gives index 5 and list
                            // slot 4.
                            int index = tmap.get(
                                    tikubean.getQuestionID()).intValue()
                                    + listView.getHeaderViewsCount();
                            String updatestate = SharedUtil.getTikuUpdateState(
                                    mcontext, tikubean.getQuestionID());
                            if (!updatestate.equals("1")) {
                                if (Integer.parseInt(updatestate) == 3) {
                                    DialogUtil.showToast(mcontext, "更新完成");
                                } else if (Integer.parseInt(updatestate) == 2) {
                                    DialogUtil.showToast(mcontext,
                                            "更新失败，请稍后刷新重试");
                                }
                                tikubean.setIsUpdate("0");
                                bean.setTikubean(tikubean);

                                iterator.remove();
                                productlist.set(
                                        index - listView.getHeaderViewsCount(),
                                        bean);
                                int first = listView.getFirstVisiblePosition();
                                int last = listView.getLastVisiblePosition();
                                if (index - first >= 0 && index - last <= 0) {
                                    View v = listView.getChildAt(index - first);
                                    if (v != null) {
                                        ViewHolder holder = (ViewHolder) v.getTag();
                                        if (holder != null) {
                                            productAdapter.refleshUpdateTiku(
                                                    tikubean, holder);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    // 题库更新进度
    class TikuUpdateProgressObserver extends ContentObserver {
        public TikuUpdateProgressObserver(Handler handler) {
            super(handler);
        }

        /**
         * Changes within 500 ms of the last handled one are dropped and not replayed. Example:
         * changes at 0, 200 and 600 ms handle only 0 and 600.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            long ctime = System.currentTimeMillis();
            if (ctime - updatetime < 500) {
                return;
            }
            updatetime = ctime;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        for (Iterator<Map.Entry<String, MyProductBean>> iterator = umap
                                .entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, MyProductBean> entry = iterator
                                    .next();
                            OffLineTikuBean tikubean = entry.getValue()
                                    .getTikubean();
                            int index = tmap.get(
                                    tikubean.getQuestionID()).intValue()
                                    + listView.getHeaderViewsCount();
                            int first = listView.getFirstVisiblePosition();
                            int last = listView.getLastVisiblePosition();
                            if (index - first >= 0 && index - last <= 0) {
                                String updatestate = SharedUtil
                                        .getTikuUpdateState(mcontext,
                                                tikubean.getQuestionID());
                                // Only visible rows with a running update are repainted.
                                if (updatestate.equals("1")) {
                                    View v = listView.getChildAt(index - first);
                                    if (v != null) {
                                        ViewHolder holder = (ViewHolder) v
                                                .getTag();
                                        if (holder != null) {
                                            productAdapter.refleshUpdateTiku(
                                                    tikubean, holder);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    // 题库下载进度
    class TikuDownloadObserver extends ContentObserver {
        private long temptime = 0;

        public TikuDownloadObserver(Handler handler) {
            super(handler);
        }

        /**
         * Throttled like the update progress observer, but with its own timestamp. Each tracked
         * visible bank is reloaded from the table and replaces its row bean in map and productlist
         * before the row is repainted.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            long ctime = System.currentTimeMillis();
            if (ctime - temptime < 500) {
                return;
            }
            temptime = ctime;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        for (Iterator<Map.Entry<String, MyProductBean>> iterator = map
                                .entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, MyProductBean> entry = iterator
                                    .next();
                            MyProductBean bean = entry.getValue();
                            OffLineTikuBean tikubean = bean.getTikubean();
                            int index = tmap.get(
                                    tikubean.getQuestionID()).intValue()
                                    + listView.getHeaderViewsCount();
                            int first = listView.getFirstVisiblePosition();
                            int last = listView.getLastVisiblePosition();
                            if (index - first >= 0 && index - last <= 0) {
                                if (helper != null) {
                                    OffLineTikuBean local = helper
                                            .querryBean(
                                                    tikubean.getQuestionID(),
                                                    tikubean.getUserID());
                                    if (local.getQuestionID() != null
                                            && !local.getQuestionID().equals("")) {
                                        bean.setTikubean(local);
                                        map.put(local.getQuestionID(), bean);
                                        productlist.set(index
                                                        - listView
                                                        .getHeaderViewsCount(), bean);

                                        View v = listView.getChildAt(index
                                                - first);
                                        if (v != null) {
                                            ViewHolder holder = (ViewHolder) v
                                                    .getTag();
                                            if (holder != null) {
                                                productAdapter
                                                        .refleshDownloadTiku(
                                                                local, holder);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Repoints the adapter at productlist without notifying; the repainting
                        // was done row by row above.
                        productAdapter.setList(productlist);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    // 题库下载状态
    class TikuDownloadStateObserver extends ContentObserver {
        private long temptime = 0;

        public TikuDownloadStateObserver(Handler handler) {
            super(handler);
        }

        /**
         * Not throttled, so no state change is dropped. Every tracked bank is reloaded and written
         * into map and productlist whether visible or not, and only the visible rows are
         * repainted.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        for (Iterator<Map.Entry<String, MyProductBean>> iterator = map
                                .entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, MyProductBean> entry = iterator
                                    .next();
                            MyProductBean bean = entry.getValue();
                            OffLineTikuBean tikubean = bean.getTikubean();
                            int index = tmap.get(
                                    tikubean.getQuestionID()).intValue()
                                    + listView.getHeaderViewsCount();
                            if (helper != null) {
                                OffLineTikuBean local = helper.querryBean(
                                        tikubean.getQuestionID(),
                                        tikubean.getUserID());
                                if (local.getQuestionID() != null
                                        && !local.getQuestionID().equals("")) {
                                    bean.setTikubean(local);
                                    map.put(local.getQuestionID(), bean);
                                    productlist.set(index
                                                    - listView
                                                    .getHeaderViewsCount(), bean);

                                    int first = listView
                                            .getFirstVisiblePosition();
                                    int last = listView
                                            .getLastVisiblePosition();
                                    if (index - first >= 0
                                            && index - last <= 0) {
                                        View v = listView.getChildAt(index
                                                - first);
                                        if (v != null) {
                                            ViewHolder holder = (ViewHolder) v
                                                    .getTag();
                                            if (holder != null) {
                                                productAdapter
                                                        .refleshDownloadTiku(
                                                                local, holder);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        productAdapter.setList(productlist);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }
}
