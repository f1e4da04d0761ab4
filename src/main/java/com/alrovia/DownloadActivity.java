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
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.InnerSwipeRefreshLayout;
import com.alrovia.view.MyProgressDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

@SuppressLint({"InlinedApi", "NewApi", "HandlerLeak"})
public class DownloadActivity extends BasePermissionActivity {

    // These static fields are shared by every instance of this activity and by code that reads
    // them directly. Replacing them here affects all readers.
    public static ArrayList<MyProductBean> productlist;
    public static ArrayList<MyProductBean> giftlist;
    public static MyProductAdapter productAdapter;
    private FileDownloader downloader;
    private MyObserver mNewDownloadObserver;
    private TikuDownloadObserver mTikuDownloadObserver;
    private EbookObserver mNewEbookDownloadObserver;
    private TikuUpdateStateObserver mNewTikuUpdateStateObserver;
    private TikuUpdateProgressObserver mNewTikuUpdateProgressObserver;
    private TikuDownloadStateObserver mTikuDownloadStateObserver;
    private TextView download;
    private SwipeRefreshLayout nullView;
    private LinearLayout nullview_1;
    private LinearLayout nullview_2;
    private Handler handler;
    private ListView listView;
    private ListView giftListView;
    private DisplayImageOptions options;
    private DisplayImageOptions options2;
    private DisplayImageOptions options3;
    private DisplayImageOptions options4;
    private DisplayImageOptions options5;
    private DisplayImageOptions options6;
    private DisplayImageOptions options7;
    // This static map holds question-bank beans by question ID. It outlives the activity and is
    // written when a deep link starts an automatic download.
    private static HashMap<String, MyProductBean> map = new HashMap<String, MyProductBean>();
    private ExplosionField mExplosionField;
    private Drawable drawable;
    private DownloadTikuHelper helper;
    private RelativeLayout mOpenBookView;
    private ImageView mOpenBookFace;
    private static int tab = 0;
    private int width;
    private DisplayMetrics dm;
    private ImageView iv_recycle;
    private LinearLayout ll_tab_book;
    private TextView tv_tab_book;
    private LinearLayout ll_tab_gift;
    private TextView tv_tab_gift;
    private LinearLayout ll_tab_video;
    private TextView tv_tab_video;
    private LinearLayout ll_tab_live;
    private LinearLayout ll_tab_paper;
    protected int colorSelecet;
    protected int colorUnSelect;
    private MyProgressDialog pd;
    private Intent mIntent;
    private InnerSwipeRefreshLayout scrollView;
    private InnerSwipeRefreshLayout giftscrollView;
    private TextView login_button;
    private ImageView iv_top_left;
    private Activity mcontext;
    private ListView videoListView;
    private List<JSONObject> videolist;
    private InnerSwipeRefreshLayout videoscrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mcontext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_layout);
        downloader = FileDownloader.createFileDownloader(mcontext);
        pd = new MyProgressDialog(mcontext);
        mIntent = getIntent();
        // This handler is bound to the main looper, so work posted to it may touch views.
        handler = new Handler(mcontext.getMainLooper());
        // tab is static and shared by all instances, so it is reset here. A new screen then always
        // starts on the book tab, whatever an earlier instance left.
        tab = 0;
        drawable = getResources().getDrawable(R.drawable.clock);
        // The clock drawable is bounded to 36 by 36 pixels so it can be drawn without its own
        // bounds set.
        drawable.setBounds(0, 0, 36, 36);
        helper = DownloadTikuHelper.getInstance(mcontext);
        // All option sets skip the memory cache and keep images on disk. IN_SAMPLE_POWER_OF_2
        // decodes with power-of-two subsampling to save memory. They differ only in the
        // placeholder shown while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_img_befault)
                .showImageForEmptyUri(R.drawable.loading_img_befault)
                .showImageOnFail(R.drawable.loading_img_befault)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer())

                .build();

        // This set has no placeholder, so the view keeps whatever it showed until the image
        // arrives.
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
        // Each observer is built with a Handler created on the main thread, so onChange runs on
        // the UI thread. Passing true also delivers changes to URIs below the given one.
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
        dm = new DisplayMetrics();
        mcontext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // This is the screen width in pixels at creation time. It is not updated on rotation.
        width = dm.widthPixels;

        iv_top_left = (ImageView) findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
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
                // The hidden-items screen opens only for a logged-in user. Otherwise isLogin shows
                // the prompt instead.
                if (ToolsUtil.isLogin(mcontext, "您还没有登录，无法查看产品资料，请先登录", 0)) {
                    Intent intent = new Intent(mcontext, HideActivity.class);
                    intent.putExtra("LEFT_TITLE", "返回");
                    mcontext.startActivity(intent);
                }
            }
        });
        ll_tab_book = (LinearLayout) findViewById(R.id.ll_tab_book);
        tv_tab_book = (TextView) findViewById(R.id.tv_tab_book);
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
                // Switching tabs shows the empty view when the tab's list is null or empty. The
                // same check is repeated for the gift and video tabs.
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
        Animation rotate = AnimationUtils.loadAnimation(mcontext,
                R.anim.update_loading_progressbar_anim);
        // 添加匀速转动动画
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        ((ImageView) findViewById(R.id.iv_reflsh)).setAnimation(rotate);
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
        nullView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
        download = (TextView) this.findViewById(R.id.download_button);
        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mcontext, MainActivity.class);
                // tempTab is set before MainActivity starts so it opens on its first tab. This
                // activity then finishes so it is not left behind in the back stack.
                MainActivity.tempTab = 0;
                startActivity(intent);
                finish();
            }
        });
        listView = (ListView) this.findViewById(R.id.download_listview);
        // The distribution header is added only when the "isOpenFenXiao" config equals "1".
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
                            // The friend id is appended to the URL only for a non-tourist user
                            // with a non-empty id. Otherwise the bare URL is used.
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
            // The header is added as not selectable. Because it takes list position 0, adapter
            // positions must be shifted by getHeaderViewsCount when finding row views.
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
        // All four refresh layouts use the same colors and all call refresh(), so a pull on any
        // tab reloads everything.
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


        final String borrowTime = getIntent().getStringExtra("borrowTime");
        // Only one start path runs. The "reflesh" extra has priority over borrowTime, and
        // borrowTime has priority over the locationType deep link.
        if (getIntent().getBooleanExtra("reflesh", false)) {
            querylocal();
            initUpdate();
        } else {
            if (borrowTime != null && !borrowTime.equals("")) {
                final String id = getIntent().getStringExtra("id");
                final String plat = getIntent().getStringExtra("plat");
                querylocal();

                // The download starts 500 ms after querylocal, posted on the list's queue, not
                // inside onCreate. borrowTime is only given to startDownLoad when it is non-null
                // and non-empty.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startDownLoad(plat, id, borrowTime);
                    }
                }, 500);

            } else {
                TextUtils.isEmpty(getIntent().getStringExtra("newVersion"));
                try {
                    final String locationType = getIntent().getStringExtra("locationType");

                    // A non-empty locationType always ends in querylocal and return, even for
                    // values other than 1, 3 and 4. In that case the refresh, the download task
                    // and the storage permission prompt below are skipped.
                    if(!TextUtils.isEmpty(locationType)){
                        if(locationType.equals("1")){

                            final String bookId = getIntent().getStringExtra("bookId");
                            final String chapterId = getIntent().getStringExtra("chapter");

                            // The agent info is read from local JSON under "qtInfo-1-" plus the
                            // book id. The question-bank path uses the "qtInfo-3-" prefix instead.
                            String agentId = SharedUtil.getLocalJson(mcontext,
                                    "qtInfo-1-" + bookId);


                            BookBean bean = new BookBean();
                            bean.setId(bookId);

                            DBAdapter dbAdapter = DBAdapter.createDBAdapter(mcontext);

                            BookBean checkBean =
                                    dbAdapter.queryBean(bean.getId(), SharedUtil.getUserId(mcontext));

                            // A record already stored with an .epub file opens directly. Anything
                            // else goes through checkDownloadComplete, and only if that returns
                            // null is the list scrolled to the book.
                            if(checkBean!=null && (checkBean.getBook_file() != null
                                    && checkBean.getBook_file().endsWith(".epub"))){
                                BookUtil.openBook(mcontext, checkBean, checkBean.isBuy(), chapterId, agentId);
                                // The first argument of setTempTime is 1 for books. The
                                // question-bank paths below pass 3.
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
                                    // This runs 500 ms later on the list's queue instead of
                                    // inline. querylocal is called again inside it so productlist
                                    // reflects the latest local state before the position lookup.
                                    listView.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            querylocal();
                                            // A negative result means the book is not in
                                            // productlist, and the list is then left where it is.
                                            final int position = CheckPosition(productlist, "1", bookId);
                                            if (position >= 0 && listView != null) {
                                                listView.setSelection(position);

                                                BookBean bookBean = productlist.get(position).getEbookbean();
                                                // The entry is only opened for package type 0 books
                                                // that are not downloaded and below 100 percent.
                                                // Finished or packaged entries are only scrolled to.
                                                if (bookBean != null && bookBean.getPackageType() == 0
                                                        && !bookBean.isDownload() && bookBean.getProgress() < 100) {
                                                    productAdapter.loadBigPic(bookBean);
                                                    // 打开该条目：可见时点击其主信息区
                                                    handler.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            try {

                                                                // Worked example: with one header view and position
                                                                // 3, index is 4. If rows 2 to 6 are visible, offset
                                                                // is 4 - 2 = 2 and last becomes 4 - 6 = -2, so the
                                                                // row is on screen and is child 2. getChildAt counts
                                                                // from the first visible row, not from the adapter
                                                                // start, so the header count must be added first.
                                                                int index = position + listView.getHeaderViewsCount();

                                                                int first = listView.getFirstVisiblePosition();
                                                                int last = listView.getLastVisiblePosition();

                                                                // last is reused to hold how far the target row is
                                                                // past the last visible row. A value of zero or less
                                                                // means the row is not below the screen.
                                                                last = index - last;
                                                                int offset = index - first;

                                                                // The click is only made when the row is on screen.
                                                                // A row that is scrolled away has no child view, so
                                                                // nothing is clicked.
                                                                if (offset >= 0 && last <= 0) {
                                                                    View view = listView.getChildAt(offset);
                                                                    if (view != null) {
                                                                        final ViewHolder holder = (ViewHolder) view
                                                                                .getTag();
                                                                        // This relies on the row's tag being the adapter's
                                                                        // ViewHolder. Any exception here, including a wrong
                                                                        // tag, is dropped, so opening the entry silently
                                                                        // does nothing.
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
                            // An empty or missing question-bank user id is replaced by "0" before
                            // the local lookup.
                            if (userID == null || userID.equals(""))
                                userID = "0";
                            OffLineTikuBean localTiku = helper.checkTikuDown(tikuId, userID);
                            // A downloaded question bank opens the offline activity. Otherwise the
                            // online detail activity is opened, after optionally starting a
                            // download.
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
                                    // Download states 4 and 5 are kept as they are. Every other
                                    // state is set to "1" before it is written back through the
                                    // helper. parseInt throws on a non-numeric state, and the
                                    // outer catch then takes over.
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
                                    // The static map is keyed by question ID, so a second deep
                                    // link to the same bank replaces the earlier entry.
                                    map.put(localTiku.getQuestionID(),
                                            productBean);
                                    // The bean is handed to DownLoadService before the broadcast
                                    // is sent. Keep this order so the bean is already registered
                                    // when the broadcast goes out.
                                    DownLoadService.setmDownload(
                                            localTiku.getQuestionID(), localTiku);
                                    Intent intent = new Intent();
                                    // From Android O on, implicit broadcasts do not reach
                                    // receivers declared in the manifest, so the receiver is named
                                    // explicitly. Older versions rely on the action alone.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        intent.setComponent(new ComponentName(mcontext,
                                                DownloadReceiver.class));
                                    }
                                    // The question ID extra is what the broadcast carries to
                                    // identify which bank to download.
                                    intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
                                    intent.putExtra("questionID",
                                            localTiku.getQuestionID());
                                    mcontext.sendBroadcast(intent);
                                }
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("key_tiku_six_level_qname",
                                        localTiku.getQuestionName());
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

                                BookBean bookBean = DBAdapter.createDBAdapter(mcontext).queryBean(bookId, SharedUtil.getUserKey(mcontext));
                                if(bookBean!=null){
                                    Intent intent = new Intent(mcontext,
                                            QTBookActivity.class);

                                    intent.putExtra("bookBean", bookBean);
                                    intent.putExtra("videoId", videoId);
                                    intent.putExtra("LEFT_TITLE", "返回");
                                    // Request code 107 is used for both video entry points, so
                                    // results from either one arrive under the same code.
                                    mcontext.startActivityForResult(intent, 107);

                                }else{
                                    String buy = getIntent().getStringExtra("buy");
                                    // parseBoolean is true only for "true", in any letter case.
                                    // Any other value opens nothing when the book is not found
                                    // locally.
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
                                        mcontext.startActivityForResult(intent, 107);
                                    }
                                }

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        querylocal();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Default start: load the local list, refresh, begin pending book downloads, then
                // ask for storage permission with an explanatory dialog.
                querylocal();
                refresh();
                BookUtil.beginBookDownloadTask(mcontext, callback, downloader);
                GPermisson.checkSelfPermissionWithDialog(this, GPermisson.GROP_STORAGE, Html.fromHtml("需要授权<font color=#ff3e3e>" + GPermisson.GROP_STORAGE.name + "</font>，用于为您提供正常的产品内容下载服务，避免出现严重报错影响体验。"), false, null);
            }
        }

    }

    // Requeries the local list whenever the e-book download URI changes. Any failure during the
    // requery is dropped so the observer never throws.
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

}
