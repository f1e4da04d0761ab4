/*
 * Shows the signed-in user's purchased and borrowed products in a tabbed RecyclerView and manages
 * downloads for ebooks and question banks from each row. There are three tabs: ebooks with
 * question banks, bundles and gifts, and video courses; a fourth tab opens the paper-book orders
 * web page instead. onCreate sets up the downloaders, image options and a content observer, and
 * initAllViews builds the tabs and an empty adapter. initDatas then reads the cached tab counts
 * and the intent extras, and calls queryData for the first page; the adapter later calls loadMore
 * for further pages. The selected tab id (tempTab) and the product-detail cache (tempDetails) are
 * shared by all of these paths. Question-bank progress arrives through onChange and ebook progress
 * through the adapter's BookDownloadCallBack, and both redraw only the rows currently on screen.
 */
package com.alrovia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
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
import com.alrovia.adapter.LoadMoreJonsArrayAdapter_Rv;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.QTDetailEntity;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.listener.ChangeListener;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.BaseThread;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.TikuFileDownloader;
import com.alrovia.tk.download.Utils;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.util.BookUtil;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.RoundBackgroundColorSpan;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.PullToRefreshView;
import com.alrovia.view.RoundProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ChangeListener so that the two question-bank download keys registered in onCreate are
 * delivered to onChange.
 */
public class DownloadActivity_V2 extends BasePermissionActivity implements ChangeListener {
    private PullToRefreshView pull_to_refresh_list;
    private View nullview;

    private RecyclerView rv_list;

    private MyProgressDialog pd;

    /**
     * Shared ImageLoader singleton that loads every row's cover; options below controls how each
     * bitmap is decoded and cached.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * RGB_565 stores two bytes per pixel and drops alpha; covers are cached only on disk, so
     * scrolled-off bitmaps are not kept in memory by the loader.
     */
    private DisplayImageOptions options;//显示图像时的设置

    /**
     * Created once in initAllViews; onChange, onResume and the request callbacks check or use it,
     * so they must not run any download or list logic before it exists.
     */
    private PurchaseAdapter adapter;

    /**
     * Looks up and updates local question-bank download records by question id and user id.
     */
    private DownloadTikuHelper helper;

    private int colorSelecet, colorUnSelect;
    private TextView tv_tab_book, tv_tab_gift, tv_tab_video;

    /**
     * Holds the R.id of the selected tab, or 0 while none has been chosen. queryData treats 0 as
     * "first load" and advances through the tabs until one returns rows.
     */
    private int tempTab;

    /**
     * Ebook downloader; setButtons and setDownBook read its taskList by the index that isTaskExsit
     * returns.
     */
    private FileDownloader downloader;
    /**
     * Question-bank downloader, used here only to pause a zip download by its URL.
     */
    private TikuFileDownloader downloader_tk;

    /**
     * Cache of product detail beans keyed "plat_productId", for example "1_123" for a BookBean and
     * "3_45" for an OffLineTikuBean. It is filled from local storage or from detail requests, and
     * read when opening, downloading, deleting and choosing a row's view type.
     */
    private HashMap<String, Object> tempDetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        // Selected and unselected colours, applied to both the tab label and its count text.
        colorSelecet = mContext.getResources().getColor(R.color.text_select2);
        colorUnSelect = mContext.getResources().getColor(R.color.color_999999);

        pd = new MyProgressDialog(mContext);

        // Both downloaders are created before the adapter exists because setButtons reads the
        // ebook downloader's task list while binding rows.
        downloader = FileDownloader.createFileDownloader(mContext);
        downloader_tk = TikuFileDownloader.createFileDownloader(mContext);

        helper = DownloadTikuHelper.getInstance(mContext);

        tempDetails = new HashMap<>();

        // Built before any row is bound; bindView_P passes these options to every displayImage
        // call.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        setTopLayout(true, "已购买", null, true);

        // Registers for a state-only key and a state-and-progress key; both arrive in onChange
        // with the key as content.
        bindContentObserver(this, "sc_new_tikudown_state", "sc_new_tikudown_stateandprogress");
    }

    @Override
    public void onChange(String content) {
        // Redraws the download state of each visible row when a question-bank download event
        // arrives; other keys are ignored.
        switch (content) {
            case "sc_new_tikudown_stateandprogress":
            case "sc_new_tikudown_state":
                try {
                    // Events can arrive before initAllViews has created the adapter, so they are
                    // dropped until then.
                    if (adapter == null) {
                        return;
                    }

                    // Progress events can be frequent, so they are dropped when
                    // ToolsUtil.avoidDuplicate on rv_list with 500 reports a repeat; state-only
                    // events always pass.
                    if ("sc_new_tikudown_stateandprogress".equals(content)) {
                        if (ToolsUtil.avoidDuplicate(rv_list, 500)) {
                            return;
                        }
                    }

                    // The cast depends on the LinearLayoutManager set in initAllViews.
                    LinearLayoutManager manager = (LinearLayoutManager) rv_list.getLayoutManager();
                    int first = manager.findFirstVisibleItemPosition();
                    int last = manager.findLastVisibleItemPosition();
                    // Visits every visible position inclusively; for example, positions 3 to 7
                    // give five calls. showTkDownState itself skips rows that are not question
                    // banks.
                    while (first <= last) {
                        // The flag is true only for progress events; state-only events pass false,
                        // so the row is drawn with progress 0.
                        adapter.showTkDownState(first, "sc_new_tikudown_stateandprogress".equals(content));
                        first++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Each time the screen comes back to the foreground, the adapter's ebook callback is
        // handed to BookUtil.beginBookDownloadTask again so ebook rows keep receiving download
        // updates.
        super.onResume();

        try {
            if (adapter != null) {
                adapter.beginBookDownCallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initAllViews() {
        nullview = findViewById(R.id.nullview);
        // Each tab gets max(100dp, (screen width - 24dp) / 4). For example, on a 1080px screen at
        // density 3: (1080 - 72) / 4 = 252px, which is less than 300px (100dp), so each tab is
        // 300px wide.
        int ll_width = Math.max(DensityUtil.dip2px(mContext, 100), (ToolsUtil.getScreenPixels(mContext)[0] - DensityUtil.dip2px(mContext, 24)) / 4);
        // One LayoutParams instance is shared by all four tab containers.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ll_width, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        View ll_tab_book = findViewById(R.id.ll_tab_book);
        ll_tab_book.setLayoutParams(params);
        tv_tab_book = (TextView) findViewById(R.id.tv_tab_book);
        ll_tab_book.setOnClickListener(tabClick);
        View ll_tab_gift = findViewById(R.id.ll_tab_gift);
        ll_tab_gift.setLayoutParams(params);
        tv_tab_gift = (TextView) findViewById(R.id.tv_tab_gift);
        ll_tab_gift.setOnClickListener(tabClick);
        // The paper tab's label is not kept because setTabView never recolours it; clicking it
        // opens a web page and does not change tempTab.
        View ll_tab_paper = findViewById(R.id.ll_tab_paper);
        ll_tab_paper.setLayoutParams(params);
        ll_tab_paper.setOnClickListener(tabClick);
        View ll_tab_video = findViewById(R.id.ll_tab_video);
        ll_tab_video.setLayoutParams(params);
        tv_tab_video = (TextView) findViewById(R.id.tv_tab_video);
        ll_tab_video.setOnClickListener(tabClick);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        pull_to_refresh_list = (PullToRefreshView) findViewById(R.id.pull_to_refresh_list);
        pull_to_refresh_list.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the current tab. While no tab is chosen it queries the book tab,
                // and tempTab stays 0, so the first-load auto-advance still applies.
                queryData(tempTab == 0 ? R.id.ll_tab_book : tempTab);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(layoutManager);
        // Starts with an empty list; queryData later replaces it through setList.
        adapter = new PurchaseAdapter(rv_list, new JSONArray());
        rv_list.setAdapter(adapter);
    }

    @Override
    protected void initDatas() {
        // Shows the tab counts before the list query starts. The counts may come from disk, and
        // queryData later overwrites the count of the tab it loads.
        initPurchaseCount();

        // Values 1 to 4 preselect a tab. Any other value leaves tempTab at 0, so queryData picks
        // the first tab that has rows.
        int initTab = getIntent().getIntExtra("initTab", 0);
        switch (initTab) {
            case 1://图书
                setTabView(R.id.ll_tab_book);
                break;
            case 2://礼包
                setTabView(R.id.ll_tab_gift);
                break;
            case 3://纸质书订单
                setTabView(R.id.ll_tab_paper);
                break;
            case 4://视频课程
                setTabView(R.id.ll_tab_video);
                break;
        }

        // A non-empty borrowTime means the screen was opened after a scan-to-borrow. The id and
        // plat extras then name the product, and both must parse as integers.
        String borrowTime = getIntent().getStringExtra("borrowTime");
        if (!TextUtils.isEmpty(borrowTime)) {
            String id = getIntent().getStringExtra("id");
            String plat = getIntent().getStringExtra("plat");

            // The cast below depends on plat: plat 1 is treated as a BookBean and plat 3 as an
            // OffLineTikuBean. When no local product is found, nothing is opened and no toast is
            // shown.
            Object product = SharedUtil.getLocalProduct(mContext, Integer.parseInt(plat), Integer.parseInt(id), null);
            if (product != null) {
                String tip = "扫码借阅完成，您有" + borrowTime + "天的免费使用时间";
                if ("1".equals(plat)) {//图书
                    BookBean bookBean = (BookBean) product;
                    // A product the user already owns needs no borrow record, so the record is
                    // removed and the toast text changes.
                    if (bookBean.isBuy()) {
                        SharedUtil.deleteBorrow_v2(mContext, plat, id);
                        tip = "您已购买此产品，无需借阅";
                    }

                    // Limited-time products cannot be borrowed. The borrow record is removed and
                    // initDatas returns at once, so neither the book nor the list query at the end
                    // runs.
                    if (SharedUtil.isLimitRead(mContext, id)) {
                        DialogUtil.showToast(mContext, "限时阅读产品，无法借阅");
                        SharedUtil.deleteBorrow_v2(mContext, plat, id);
                        return;
                    }

                    OpenActivityUtils.openEbook(mContext, bookBean, null, true, null);
                    // Chooses the tab that lists this package type: 0 goes to the book tab; 1, 3,
                    // 4 and 6 go to gifts; 2 and 5 go to video. Any other type keeps the previous
                    // tempTab.
                    switch (bookBean.getPackageType()) {
                        case 0://电子书
                            tempTab = R.id.ll_tab_book;
                            break;
                        case 1:
                        case 3:
                        case 4:
                        case 6:
                            tempTab = R.id.ll_tab_gift;
                            break;
                        case 2://视频
                        case 5:
                            tempTab = R.id.ll_tab_video;
                            break;
                    }
                }

                // Question banks are listed together with ebooks (method List_EbookAndTk), so a
                // borrowed bank selects the book tab.
                if ("3".equals(plat)) {//题库
                    OffLineTikuBean book = (OffLineTikuBean) product;
                    if ("1".equals(book.getIsBuy())) {
                        SharedUtil.deleteBorrow_v2(mContext, plat, id);
                        tip = "您已购买此产品，无需借阅";
                    }

                    if (SharedUtil.isLimitTk(mContext, id)) {
                        DialogUtil.showToast(mContext, "限时阅读产品，无法借阅");
                        SharedUtil.deleteBorrow_v2(mContext, plat, id);
                        return;
                    }

                    OpenActivityUtils.openDoTk(mContext, book);
                    tempTab = R.id.ll_tab_book;
                }

                DialogUtil.showToast(mContext, tip);
                // The tab is selected only after the product has been opened; if tempTab is still
                // 0, setTabView recolours nothing.
                setTabView(tempTab);
            }
        }

        // Starts the list load. When no tab was chosen above, the book tab is queried first and
        // the auto-advance in queryData decides the final tab.
        queryData(tempTab == 0 ? R.id.ll_tab_book : tempTab);
    }

    /**
     * Fills the four tab counts, preferring a disk copy stored per user under "GetOrderCount". The
     * network is asked only when no cached model exists, so cached counts are not refreshed here.
     */
    private void initPurchaseCount() {
        final String userId = SharedUtil.getFriendId(mContext);
        String local = StorageUtil.getDiskJson(mContext, URL.MyPurchase, userId, "GetOrderCount");
        JSONObject model = JsonUtil.getJsonObject(local, "model");
        if (model != null) {
            // A missing key counts as 0. The four counts feed the book, gift, video and paper tabs
            // in that order of keys.
            int list1 = JsonUtil.getObjValue(model, "ebookTkCount", 0);//电子书和题库的数量
            int list2 = JsonUtil.getObjValue(model, "quantaoCount", 0);//全套产品的数量
            int list3 = JsonUtil.getObjValue(model, "courseCount", 0);//视频课程的数量
            int list4 = JsonUtil.getObjValue(model, "bookCount", 0);//纸质书的数量
            setTabViewNum(R.id.ll_tab_book, list1);
            setTabViewNum(R.id.ll_tab_video, list3);
            setTabViewNum(R.id.ll_tab_gift, list2);
            setTabViewNum(R.id.ll_tab_paper, list4);
        } else {
            // The request is authorised by a 32-character MD5 token computed from the method name,
            // the user id and a fixed suffix; queryData and loadMore build their tokens the same
            // way.
            String token = MD5Util.md5To32("GetOrderCount_" + userId + "_scxuexi");
            String url = URL.MyPurchase + "method=" + "GetOrderCount"
                    + "&userId=" + userId
                    + "&token=" + token;

            Map<String, String> map = new HashMap<>();
            // All parameters travel in the URL, so the body map is empty. The error listener is
            // null, so a failed request leaves the counts unchanged.
            PostResquest postResquest = new PostResquest(map, 1, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject model = JsonUtil.getJsonObject(response, "model");
                                if (model != null) {
                                    // Only responses that contain a model are written to disk, so
                                    // a malformed reply is never cached and the next visit asks
                                    // again.
                                    StorageUtil.setDiskJson(mContext, URL.MyPurchase, response, userId, "GetOrderCount");
                                    int list1 = JsonUtil.getObjValue(model, "ebookTkCount", 0);//电子书和题库的数量
                                    int list2 = JsonUtil.getObjValue(model, "quantaoCount", 0);//全套产品的数量
                                    int list3 = JsonUtil.getObjValue(model, "courseCount", 0);//视频课程的数量
                                    int list4 = JsonUtil.getObjValue(model, "bookCount", 0);//纸质书的数量
                                    setTabViewNum(R.id.ll_tab_book, list1);
                                    setTabViewNum(R.id.ll_tab_video, list3);
                                    setTabViewNum(R.id.ll_tab_gift, list2);
                                    setTabViewNum(R.id.ll_tab_paper, list4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
            SCApplication.mQueue.add(postResquest);
        }
    }

    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the tab that is already selected does nothing, which avoids a duplicate
            // query.
            if (v.getId() == tempTab) {
                return;
            }

            // Jumps to the top before the list is replaced so the new tab does not open partway
            // down.
            rv_list.scrollToPosition(0);

            switch (v.getId()) {
                case R.id.ll_tab_book://电子书 题库
                    // setTabView sets tempTab at once, so queryData(tempTab) loads the clicked
                    // tab, and the first-load auto-advance does not apply because tempTab is no
                    // longer 0.
                    setTabView(v.getId());
                    queryData(tempTab);
                    break;
                case R.id.ll_tab_gift://全套 礼包
                    setTabView(v.getId());
                    queryData(tempTab);
                    break;
                case R.id.ll_tab_video://视频课程
                    setTabView(v.getId());
                    queryData(tempTab);
                    break;
                case R.id.ll_tab_paper://纸质书订单
                    // The paper tab has no list here; it opens the orders page and leaves the
                    // current tab and list as they are.
                    ToolsUtil.openWeb(mContext, URL.BaseInterface_Book + "/buyer/orderForMobile.aspx", "图书订单");
                    break;
            }
        }
    };

    private void setTabView(int index) {
        // tempTab is set on the calling thread before the recolouring is posted, so a queryData
        // call made right after sees the new tab.
        tempTab = index;

        // Recolouring is posted through runOnUiThread. Only the three list tabs are handled; any
        // other id, including the paper tab, leaves the colours unchanged.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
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
     * Finds the count TextView inside the tab container by its "num" tag. A missing view raises an
     * exception that is caught and only logged.
     */
    private void setTabViewClor(int parent, int color) {
        try {
            TextView tv_num = (TextView) findViewById(parent).findViewWithTag("num");
            tv_num.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the count as "(n)", for example 12 becomes "(12)", and also stores the number as a
     * keyed tag under the tab's id.
     */
    private void setTabViewNum(int parent, int num) {
        try {
            TextView tv_num = (TextView) findViewById(parent).findViewWithTag("num");
            tv_num.setTag(parent, num);
            tv_num.setText(String.format("(%d)", num));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the empty-state view when the length is 0 or less, and hides it otherwise.
     */
    private void showSearchNone(int length) {
        if (length <= 0) {
            nullview.setVisibility(View.VISIBLE);
        } else {
            nullview.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a question bank from the cached detail. On a cache miss it requests the detail with
     * openRead set; a successful reply caches the bean and calls this method again, which then
     * finds the cache entry.
     */
    private void openTkRead(JSONObject json) {
        String bookId = JsonUtil.getObjValue(json, "ProductId", "");
        Object tag = tempDetails.get("3_" + bookId);
        if (tag == null) {
            requestTkDetail(json, true);
            return;
        }
        OffLineTikuBean tiku = (OffLineTikuBean) tag;
        OpenActivityUtils.openDoTk(mContext, tiku);
    }

    /**
     * Same flow as openTkRead for ebooks; the cover view is passed on to
     * OpenActivityUtils.openEbook.
     */
    private void openBookRead(View cover, JSONObject json) {
        String bookId = JsonUtil.getObjValue(json, "ProductId", "");
        Object tag = tempDetails.get("1_" + bookId);
        if (tag == null) {
            requestEbookDetail(json, true, cover);
            return;
        }
        BookBean book = (BookBean) tag;
        OpenActivityUtils.openEbook(mContext, book, cover);
    }

    /**
     * 请求电子书的详情所需信息
     *
     * @param json
     */
    private void requestEbookDetail(final JSONObject json, final boolean openRead, final View cover) {
        // Loads ebook details. A user-triggered open shows the progress dialog and reopens the
        // book when the reply arrives; a preload only fills tempDetails.
        try {
            if (openRead && pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在加载，请稍后...",
                        true, null);
            }

            // The tag decides what gets cancelled. Opens are tagged with the adapter, so a new
            // open cancels any earlier pending open. Preloads are tagged with their row JSON, so
            // each cancels only its own earlier preload.
            SCApplication.mQueue.cancelAll(openRead ? adapter : json);

            final String bookId = JsonUtil.getObjValue(json, "ProductId", "");
            RSAResquest request = new RSAResquest(Request.Method.POST, URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(mContext, bookId),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The reply is passed through NetUtil.JSONTokener before
                                // ParserJson.bookDetailParser builds the bean for this bookId.
                                String json1 = NetUtil.JSONTokener(response);
                                BookBean newBook = ParserJson.bookDetailParser(json1, bookId);
                                if (newBook != null) {
                                    tempDetails.put("1_" + bookId, newBook);

                                    if (openRead) {
                                        openBookRead(cover, json);
                                    }
                                } else {
                                    // An empty parse shows a warning even when the request was
                                    // only a preload.
                                    PostResquest.showWarn(mContext);
                                }

                                // The dialog is dismissed on every path that gets a reply,
                                // including the parse-failure path.
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    // Network errors are reported only for user-triggered opens; failed preloads
                    // stay silent.
                    if (openRead) {
                        PostResquest.showError(mContext);
                    }
                }
            });
            request.setTag(openRead ? adapter : json);
            SCApplication.mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant for borrow rows, which carry "bookId" rather than ProductId. On success,
     * notifyItemChanged makes getItemViewType run again for the row, and the row can then find the
     * cached bean.
     */
    private void requestEbookDetail(final JSONObject json, final int position) {
        final String bookId = JsonUtil.getObjValue(json, "bookId", "");

        RSAResquest request = new RSAResquest(Request.Method.POST, URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(mContext, bookId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String json = NetUtil.JSONTokener(response);
                            BookBean newBook = ParserJson.bookDetailParser(json, bookId);
                            if (newBook != null) {
                                tempDetails.put("1_" + bookId, newBook);

                                adapter.notifyItemChanged(position);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
        // Tagged with the row JSON, but no earlier request is cancelled first, so repeated layouts
        // of an unresolved row can queue several requests.
        request.setTag(json);
        SCApplication.mQueue.add(request);
    }

    /**
     * Question-bank counterpart of the first requestEbookDetail, with the same dialog and
     * cancel-tag rules; successful replies are cached under "3_" + id.
     */
    private void requestTkDetail(final JSONObject json, final boolean openRead) {
        try {
            final String tkID = JsonUtil.getObjValue(json, "ProductId", "");

            if (openRead && pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在加载，请稍后...",
                        true, null);
            }

            SCApplication.mQueue.cancelAll(openRead ? adapter : json);

            RSAResquest detailRequest = new RSAResquest(Request.Method.POST,
                    URL.GetTikuDetailsNew, RequestUtil.getTkDetailRequest(DownloadActivity_V2.this, tkID),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String json1 = NetUtil.JSONTokener(response);
                                OffLineTikuBean offLineTikuBean = ParserJson.GetTikuDetails(mContext, json1);

                                if (offLineTikuBean != null) {
                                    tempDetails.put("3_" + tkID, offLineTikuBean);

                                    if (openRead) {
                                        openTkRead(json);
                                    }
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
                public void onErrorResponse(VolleyError arg0) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    if (openRead) {
                        PostResquest.showError(mContext);
                    }
                }
            });
            detailRequest.setTag(openRead ? adapter : json);
            SCApplication.mQueue.add(detailRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Borrow-row variant for question banks, keyed by "bookId". It cancels the row's earlier
     * request and refreshes the row by position when the reply arrives.
     */
    private void requestTkDetail(final JSONObject json, final int position) {
        try {
            final String tkID = JsonUtil.getObjValue(json, "bookId", "");

            SCApplication.mQueue.cancelAll(json);

            RSAResquest detailRequest = new RSAResquest(Request.Method.POST, URL.GetTikuDetailsNew, RequestUtil.getTkDetailRequest(DownloadActivity_V2.this, tkID),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String json1 = NetUtil.JSONTokener(response);
                                OffLineTikuBean offLineTikuBean = ParserJson.GetTikuDetails(mContext, json1);

                                if (offLineTikuBean != null) {
                                    tempDetails.put("3_" + tkID, offLineTikuBean);

                                    adapter.notifyItemChanged(position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
            detailRequest.setTag(json);
            SCApplication.mQueue.add(detailRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads page one of a tab's list and replaces the adapter contents. The spinner is forced on
     * so every path, including the auto-advance recursion, shows loading.
     */
    private void queryData(final int tab) {
        if (!pull_to_refresh_list.isRefreshing()) {
            pull_to_refresh_list.setRefreshing(true, true);
        }

        final String userId = SharedUtil.getFriendId(mContext);

        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        // The server method depends on the tab: video uses List_VideoAndLive, gift uses
        // List_QuantaoAndGift, and the book tab or any other id uses List_EbookAndTk.
        String method = "List_EbookAndTk";
        if (tab == R.id.ll_tab_video) {
            method = "List_VideoAndLive";
        }
        if (tab == R.id.ll_tab_gift) {
            method = "List_QuantaoAndGift";
        }
        map.put("method", method);
        final String finalMethod = method;
        String token = MD5Util.md5To32(method+"_"+userId+"_scxuexi");
        map.put("token", token);

        // Cancels both the previous page-one request and any pending loadMore, so a late reply
        // from the old tab cannot replace or extend the new list.
        SCApplication.mQueue.cancelAll(pull_to_refresh_list);
        SCApplication.mQueue.cancelAll(rv_list);

        PostResquest postResquest = new PostResquest(map, 1, URL.MyPurchase,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (pull_to_refresh_list.isRefreshing()) {
                                pull_to_refresh_list.setRefreshing(false);
                            }

                            JSONArray list = JsonUtil.getJsonArray(response, "list");
                            // A reply without a list array changes nothing, except during first
                            // load (tempTab 0). In that case the tabs are tried in the order book,
                            // gift, video; after video the book tab is selected and the empty view
                            // is shown.
                            if (list == null) {
                                if (tempTab == 0) {
                                    if (tab == R.id.ll_tab_gift) {
                                        queryData(R.id.ll_tab_video);
                                    } else if (tab == R.id.ll_tab_video) {
                                        setTabView(R.id.ll_tab_book);
                                        showSearchNone(0);
                                    } else {
                                        queryData(R.id.ll_tab_gift);
                                    }
                                }
                                return;
                            }

                            // Local borrow records are merged through JsonUtil.addArray, and the
                            // combined borrow array becomes the list. Borrow rows are resolved
                            // later in getItemViewType.
                            JSONArray array = SharedUtil.checkBorrow(mContext);
                            if (array != null) {
                                JsonUtil.addArray(array, list);
                                list = array;
                            }

                            // The same auto-advance applies to an empty result on first load. For
                            // example, if ebooks are empty, gifts are queried; if gifts are empty
                            // too, videos are queried; if those are also empty, the book tab is
                            // selected with the empty view.
                            if (tempTab == 0 && list.length() <= 0) {//第一次查询，查询到了数据展示，未查到，则切换下一个
                                if (tab == R.id.ll_tab_gift) {
                                    queryData(R.id.ll_tab_video);
                                } else if (tab == R.id.ll_tab_video) {
                                    setTabView(R.id.ll_tab_book);
                                    showSearchNone(0);
                                } else {
                                    queryData(R.id.ll_tab_gift);
                                }

                                return;
                            }

                            JSONObject model = JsonUtil.getJsonObject(response);
                            int pageCount = JsonUtil.getObjValue(model, "pageCount", 0);
                            int recordCount = JsonUtil.getObjValue(model, "recordCount", 0);

                            // The raw reply is stored per user and method.
                            StorageUtil.setDiskJson(mContext, URL.MyPurchase, response,userId,finalMethod);

                            // recordCount comes from the server and does not include merged borrow
                            // rows; it replaces the count shown by initPurchaseCount.
                            setTabViewNum(tab, recordCount);
                            // Paging stops when pageCount is 0 or 1. For example, pageCount 3
                            // keeps load-more enabled, and a negative pageCount also keeps it
                            // enabled because the first test fails.
                            boolean noMoreData = pageCount >= 0 && pageCount <= 1;

                            adapter.setList(list, noMoreData);
                            showSearchNone(list.length());
                            // On first load, the tab whose query returned rows becomes the
                            // selected tab.
                            if (tempTab == 0 && list.length() > 0) {//第一次查询，查询到了数据，则记录并展示
                                setTabView(tab);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure an error is shown and the spinner stops; there is no
                        // auto-advance, so tempTab can stay 0.
                        PostResquest.showError(mContext);

                        if (pull_to_refresh_list.isRefreshing()) {
                            pull_to_refresh_list.setRefreshing(false);
                        }
                    }
                });
        postResquest.setTag(pull_to_refresh_list);
        SCApplication.mQueue.add(postResquest);
    }

    /**
     * Appends the next page of the current tempTab, with the method and token built exactly as in
     * queryData plus pageIndex.
     */
    private void loadMore(int loadPageIndex) {
        final String userId = SharedUtil.getFriendId(mContext);

        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        String method = "List_EbookAndTk";
        if (tempTab == R.id.ll_tab_video) {
            method = "List_VideoAndLive";
        }
        if (tempTab == R.id.ll_tab_gift) {
            method = "List_QuantaoAndGift";
        }
        map.put("method", method);
        String token = MD5Util.md5To32(method+"_"+userId+"_scxuexi");
        map.put("token", token);
        map.put("pageIndex", String.valueOf(loadPageIndex));

        // Cancels only an earlier load-more, leaving a page-one request from queryData untouched.
        SCApplication.mQueue.cancelAll(rv_list);

        PostResquest postResquest = new PostResquest(map, 1, URL.MyPurchase,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray list = JsonUtil.getJsonArray(response, "list");
                            // A reply without a list is ignored, and there is no error listener,
                            // so a failed page leaves the adapter as it is.
                            if (list == null) {
                                return;
                            }

                            JSONObject model = JsonUtil.getJsonObject(response);
                            int pageCount = JsonUtil.getObjValue(model, "pageCount", 0);

                            // Paging stops once pageCount is at most the adapter's pageIndex. For
                            // example, with pageCount 3 and pageIndex 3 there are no more pages.
                            boolean noMoreData = pageCount >= 0 && pageCount <= adapter.pageIndex;

                            adapter.addList(list, noMoreData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                null);
        postResquest.setTag(rv_list);
        SCApplication.mQueue.add(postResquest);
    }

    /**
     * Adapter over the JSON rows. View types decide which rows are shown for the current tab, and
     * binding sets the cover, title, open and download buttons, limit and borrow text, and click
     * routing.
     */
    private class PurchaseAdapter extends LoadMoreJonsArrayAdapter_Rv {

        private PurchaseAdapter(RecyclerView recyclerView, JSONArray mList) {
            super(DownloadActivity_V2.this.mContext, recyclerView, mList);
        }

        /**
         * Any non-negative type uses the product row layout. Negative types get layout 0, and
         * initView_P and bindView_P skip them.
         */
        @Override
        protected int createView_P(int item_type) {
            int layoutID = 0;
            if (item_type >= 0) {
                layoutID = R.layout.item_purchase_product;
            }
            return layoutID;
        }

        /**
         * Only rows the base class types as 0 are examined. Ordinary purchase rows, which have no
         * borrowKey, keep type 0; borrow rows are resolved and filtered by tab here.
         */
        @Override
        public int getItemViewType(int position) {
            int item_type = super.getItemViewType(position);
            if (item_type == 0) {
                try {
                    JSONObject json = JsonUtil.getJsonObject(mList, position);

                    String borrowKey = JsonUtil.getObjValue(json, "borrowKey", "");
                    if (TextUtils.isEmpty(borrowKey)) {
                        return item_type;
                    }

                    int plat = JsonUtil.getObjValue(json, "plat", 1);
                    int bookId = JsonUtil.getObjValue(json, "bookId", 0);
                    // Looks in tempDetails first, then in local storage, and caches any local hit
                    // for later lookups.
                    Object o = tempDetails.get(plat + "_" + bookId);
                    if (o == null) {//缓存为空，读取本地记录
                        o = SharedUtil.getLocalProduct(mContext, plat, bookId, null);
                        if (o != null) {
                            tempDetails.put(plat + "_" + bookId, o);
                        }
                    }

                    // If the product is still unknown, its detail is requested and the row stays
                    // hidden (-1); the request's notifyItemChanged re-types the row once the bean
                    // is cached.
                    if (o == null) {//本地记录为空，请求
                        if (plat == 1) {
                            requestEbookDetail(json, position);
                        }

                        if (plat == 3) {
                            requestTkDetail(json, position);
                        }

                        return -1;
                    }

                    String productId = JsonUtil.getObjValue(json, "ProductId", "");
                    // Fills the purchase-style keys into the row JSON only once, when ProductId is
                    // still absent; binding and clicks read those keys.
                    if (TextUtils.isEmpty(productId)) {
                        initBorrowJson(json, o);
                    }

                    int isPackage = JsonUtil.getObjValue(json, "isPackage", 0);
                    // Tab filter for borrow rows. The book tab shows question banks and isPackage
                    // 0; gifts show 1, 3, 4 and 6; video shows 2 and 5; any other tempTab hides
                    // the row. For example, a borrowed bundle with isPackage 3 is hidden on the
                    // video tab.
                    switch (tempTab) {
                        case R.id.ll_tab_book:
                            if (plat == 3 || isPackage == 0) {
                                item_type = 1;
                            } else {
                                item_type = -1;
                            }
                            break;
                        case R.id.ll_tab_gift:
                            if (isPackage == 1 || isPackage == 3 || isPackage == 4 || isPackage == 6) {
                                item_type = 1;
                            } else {
                                item_type = -1;
                            }
                            break;
                        case R.id.ll_tab_video:
                            if (isPackage == 2 || isPackage == 5) {
                                item_type = 1;
                            } else {
                                item_type = -1;
                            }
                            break;
                        default:
                            item_type = -1;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return item_type;
        }

        /**
         * Copies bean fields onto the keys that purchase rows carry, so bindView_P and clickView_P
         * handle borrow rows the same way as purchases. Question banks get isPackage 9, the same
         * type bindView_P assigns to plat 3.
         */
        private void initBorrowJson(JSONObject json, Object o) {
            try {
                if (o instanceof BookBean) {
                    BookBean book=(BookBean)o;
                    json.put("ProductId",book.getId());
                    json.put("ProductName",book.getName());
                    json.put("PlatNum",1);
                    json.put("isPackage",book.getPackageType());
                    json.put("coverPic",book.getBigPic());
                }
                if (o instanceof OffLineTikuBean) {
                    OffLineTikuBean tiku=(OffLineTikuBean)o;
                    json.put("ProductId",tiku.getQuestionID());
                    json.put("ProductName",tiku.getQuestionName());
                    json.put("PlatNum",3);
                    json.put("isPackage",9);
                    json.put("coverPic",tiku.getQuestionImage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void initView_P(MyViewHolder myViewHolder, View v, int item_type) {
            // Hidden rows have no inflated layout, so there are no views to look up.
            if (item_type < 0) return;

            myViewHolder.setView("rl_content_change", v.findViewById(R.id.rl_content_change));
            myViewHolder.setView("iv_single_pic", v.findViewById(R.id.iv_single_pic));
            myViewHolder.setView("rl_book_download", v.findViewById(R.id.rl_book_download));
            myViewHolder.setView("roundProgressBar", v.findViewById(R.id.roundProgressBar));
            myViewHolder.setView("iv_book_download", v.findViewById(R.id.iv_book_download));
            myViewHolder.setView("ll_delete", v.findViewById(R.id.ll_delete));
            myViewHolder.setView("ll_check_detail", v.findViewById(R.id.ll_check_detail));
            myViewHolder.setView("ll_open", v.findViewById(R.id.ll_open));
            myViewHolder.setView("tv_open", v.findViewById(R.id.tv_open));
            // Stores tv_open's original text colour as a keyed tag; showLimitRead restores it
            // because expired rows grey it out and views are recycled.
            TextView tv_open_init = (TextView) v.findViewById(R.id.tv_open);
            tv_open_init.setTag(R.id.tv_open, tv_open_init.getCurrentTextColor());
            myViewHolder.setView("iv_open", v.findViewById(R.id.iv_open));
            myViewHolder.setView("tv_title", v.findViewById(R.id.tv_title));
            myViewHolder.setView("tv_endTime", v.findViewById(R.id.tv_endTime));
            myViewHolder.setView("iv_limit", v.findViewById(R.id.iv_limit));
            myViewHolder.setView("tv_item_limit_time", v.findViewById(R.id.tv_item_limit_time));
        }

        @Override
        protected void bindView_P(final MyViewHolder myViewHolder, final JSONObject json, int item_type) {
            if (item_type < 0) return;

            final TextView tv_title = (TextView) myViewHolder.getView("tv_title");
            ImageView iv_single_pic = (ImageView) myViewHolder.getView("iv_single_pic");

            String productName = JsonUtil.getObjValue(json, "ProductName", "");
            // packageType is overridden by platform: plat 3 becomes 9 and plat 5 becomes 14,
            // matching the cases in setButtons.
            int plat = JsonUtil.getObjValue(json, "PlatNum", 1);
            int packageType = JsonUtil.getObjValue(json, "isPackage", 0);
            if (plat == 3) {//题库
                packageType = 9;
            }
            if (plat == 5) {//直播
                packageType = 14;
            }
            String coverpic = JsonUtil.getObjValue(json, "coverPic", "");
            BookUtil.setBookNameWithType_v2(mContext, tv_title, productName, 0, packageType, "");

            mImageLoader.displayImage(coverpic, iv_single_pic, options);

            // Order matters. setButtons sets the download button first, showLimitRead may then
            // hide it and grey the open button, and showBorrow runs last so the borrow time
            // overwrites tv_endTime.
            setButtons(myViewHolder, packageType, json);
            showLimitRead(myViewHolder, json);
            showBorrow(myViewHolder, json);

            // Fetches details in the background so that tapping open usually finds them cached.
            preLoadDetail(json);

            // All five clickable views are routed to clickView_P with this holder.
            setOnClickListener(myViewHolder.getView("ll_open"), myViewHolder);
            setOnClickListener(myViewHolder.getView("ll_check_detail"), myViewHolder);
            setOnClickListener(myViewHolder.getView("ll_delete"), myViewHolder);
            setOnClickListener(myViewHolder.getView("rl_content_change"), myViewHolder);
            setOnClickListener(myViewHolder.getView("rl_book_download"), myViewHolder);
        }

        /**
         * Resolves a row's detail bean from tempDetails, then from local storage; if neither has
         * it, a silent detail request is started for ebooks or question banks. Other platforms are
         * never requested.
         */
        private void preLoadDetail(JSONObject json) {
            int plat = JsonUtil.getObjValue(json, "PlatNum", 1);
            String bookId = JsonUtil.getObjValue(json, "ProductId", "");
            Object o = tempDetails.get(plat + "_" + bookId);
            if (o == null) {//缓存为空，读取本地记录
                // ProductId must parse as an integer here.
                o = SharedUtil.getLocalProduct(mContext, plat, Integer.parseInt(bookId), "1");
                if (o != null) {
                    tempDetails.put(plat + "_" + bookId, o);
                }
            }

            if (o == null && plat == 1) {//本地记录为空，请求
                requestEbookDetail(json, false, null);
            } else if (o == null && plat == 3) {
                requestTkDetail(json, false);
            }
        }

        private void showLimitRead(MyViewHolder myViewHolder, JSONObject json) {
            int plat = JsonUtil.getObjValue(json, "PlatNum", 1);
            String proId = JsonUtil.getObjValue(json, "ProductId", "");
            TextView tv_limitTime = (TextView) myViewHolder.getView("tv_item_limit_time");
            TextView tv_endTime = (TextView) myViewHolder.getView("tv_endTime");
            View iv_limit = myViewHolder.getView("iv_limit");
            View rl_book_download = myViewHolder.getView("rl_book_download");
            TextView tv_open = (TextView) myViewHolder.getView("tv_open");
            ImageView iv_open = (ImageView) myViewHolder.getView("iv_open");
            // Restores the default open colour first, because a recycled view may still carry the
            // grey of an expired row.
            Object defaultOpenColor = tv_open.getTag(R.id.tv_open);
            if (defaultOpenColor instanceof Integer) {
                tv_open.setTextColor((Integer) defaultOpenColor);
            }
            // Only ebooks and question banks with IsLimitTime 1 show the limit display; every
            // other row has the indicator hidden and its time texts cleared.
            if ((plat != 1 && plat != 3) || JsonUtil.getObjValue(json, "IsLimitTime", 0) != 1) {
                iv_limit.setVisibility(View.GONE);
                tv_limitTime.setVisibility(View.GONE);
                tv_endTime.setText("");
                tv_limitTime.setText("");
                return;
            }

            // The server times are parsed with non-digit characters as separators, then
            // reformatted as yyyy-MM-dd HH:mm:ss for local storage.
            String beginTime = TimeUtil.dateToString(TimeUtil
                    .stringToDate2(JsonUtil.getObjValue(json, "LimitStartTime", ""), "[^0-9]"), "yyyy-MM-dd HH:mm:ss");
            String endTime = TimeUtil.dateToString(TimeUtil
                    .stringToDate2(JsonUtil.getObjValue(json, "LimitEndTime", ""), "[^0-9]"), "yyyy-MM-dd HH:mm:ss");
            int isExpired = JsonUtil.getObjValue(json, "isExpired", 0);
            if (plat == 1) {
                // The times and the expiry flag are stored first, because the SharedUtil getters
                // below compute the displayed times and the state from these stored values.
                SharedUtil.setLocalLimitInfo(mContext, proId, isExpired, beginTime, endTime);
            } else {
                SharedUtil.setLocalLimitTkInfo(mContext, proId, isExpired, beginTime, endTime);
            }

            // Limited-time products cannot be downloaded, so the download button is hidden.
            rl_book_download.setVisibility(View.GONE);
            iv_limit.setVisibility(View.VISIBLE);

            tv_limitTime.setVisibility(View.VISIBLE);
            tv_limitTime.setText(String.format("有效期：\n%s", plat == 1 ? SharedUtil.getLimitTime(mContext, proId, 0) : SharedUtil.getLimitTkTime(mContext, proId, 0)));

            int state;
            if (plat == 1) {
                state = SharedUtil.getLimitState(mContext, proId);
            } else {
                state = SharedUtil.getTkLimitState(mContext, proId);
            }
            switch (state) {
                case 0://可阅读
                    String state2 = " 剩余阅读时间：" + (plat == 1 ? SharedUtil.getLimitTime(mContext, proId, 2) : SharedUtil.getLimitTkTime(mContext, proId, 2));
                    // The span starts at index 1, which leaves the leading space outside the
                    // rounded background.
                    TextSpanUtil.setText(mContext, tv_endTime, state2, 1, state2.length(),
                            RoundBackgroundColorSpan.class, 0xff04be02, 0xff04be02, 2, 1);
                    break;
                case 1://已过期
                    // The span runs from 1 to 4, which covers exactly the three characters after
                    // the leading space in " 已过期".
                    TextSpanUtil.setText(mContext, tv_endTime, " 已过期", 1, 4,
                            RoundBackgroundColorSpan.class, 0xffff5d53, 0xffff5d53, 2, 1);
                    // Expired and not-yet-started rows grey out the open button; the click itself
                    // is not blocked here.
                    iv_open.setImageResource(R.drawable.ic_open_no);
                    tv_open.setTextColor(0xffbababa);
                    break;
                case 2://未开始
                    String state1 = " " + (plat == 1 ? SharedUtil.getLimitTime(mContext, proId, 1) : SharedUtil.getLimitTkTime(mContext, proId, 1)) + "后可阅读";
                    TextSpanUtil.setText(mContext, tv_endTime, state1, 1, state1.length(),
                            RoundBackgroundColorSpan.class, 0xffffcb88, 0xffffcb88, 2, 1);
                    iv_open.setImageResource(R.drawable.ic_open_no);
                    tv_open.setTextColor(0xffbababa);
                    break;
            }
        }

        /**
         * Sets the open button's text and icon by package type and, for ebooks and question banks,
         * the download button state.
         */
        private void setButtons(MyViewHolder myViewHolder, int packageType, JSONObject json) {
            TextView tv_open = (TextView) myViewHolder.getView("tv_open");
            ImageView iv_open = (ImageView) myViewHolder.getView("iv_open");
            View rl_book_download = myViewHolder.getView("rl_book_download");
            View ll_delete = myViewHolder.getView("ll_delete");

            switch (packageType) {
                case 0://电子书
                    tv_open.setText("立即阅读");
                    iv_open.setImageResource(R.drawable.ic_open_book);

                    String bookId = JsonUtil.getObjValue(json, "ProductId", "");
                    // isTaskExsit gives the task's index in taskList or a negative value. With no
                    // task, a fully downloaded book shows state 3 (button hidden) and any other
                    // book shows state 0.
                    int result = downloader.isTaskExsit(bookId);
                    if (result < 0) {
                        int state = BookUtil.isBookDownloadComplete(mContext, bookId) ? 3 : 0;
                        showDownState(myViewHolder, state, 0);
                    } else {
                        if (downloader.taskList.get(result).pause) {
                            showDownState(myViewHolder, 2, 0);
                        } else {
                            // Only the task at index 0 has its progress drawn; later running tasks
                            // show the loading icon.
                            if (result == 0) {
                                showDownState(myViewHolder, 1, (int) downloader.taskList.get(result).progress);
                            } else {
                                showDownState(myViewHolder, 1, 0);
                            }
                        }
                    }
                    break;
                case 9://题库
                    tv_open.setText("立即做题");
                    iv_open.setImageResource(R.drawable.ic_open_paper);

                    String tk = JsonUtil.getObjValue(json, "ProductId", "");
                    String userID = SharedUtil.getTkUserId(mContext);
                    // Records are keyed by user; with no user id, the local records use "0".
                    if (TextUtils.isEmpty(userID)) {
                        userID = "0";
                    }
                    OffLineTikuBean tkBean = helper.checkTikuDown(tk, userID);
                    if (tkBean == null) {
                        showDownState(myViewHolder, 0, 0);
                    } else {
                        int status = Integer.parseInt(tkBean.getDownloadState());
                        // Status 1 shows progress as a percentage. For example, 250 of 1000 gives
                        // 25; a total of 0 gives 0 instead of dividing.
                        if (status == 1) {
                            double current = Double.parseDouble(tkBean.getProgress());
                            double currentAll = Double.parseDouble(tkBean.getAllProgress());
                            double result1;
                            if (currentAll != 0) {
                                result1 = current * 100 / currentAll;
                            } else {
                                result1 = 0;
                            }
                            showDownState(myViewHolder, status, (int) result1);
                        } else {
                            // Other statuses are passed straight to showDownState, which handles
                            // 0, 2, 3, 4 and 5 and leaves the view unchanged for any other value.
                            showDownState(myViewHolder, status, 0);
                        }
                    }
                    break;
                case 1:
                case 4:
                    rl_book_download.setVisibility(View.GONE);

                    tv_open.setText("立即使用");
                    iv_open.setImageResource(R.drawable.ic_open_book);
                    break;
                case 3:
                case 6:
                    rl_book_download.setVisibility(View.GONE);

                    tv_open.setText("立即使用");
                    iv_open.setImageResource(R.drawable.ic_open_gift);
                    break;
                case 2://视频
                case 5:
                    rl_book_download.setVisibility(View.GONE);

                    tv_open.setText("立即观看");
                    iv_open.setImageResource(R.drawable.ic_open_video);
                    break;
                case 14://直播
                    rl_book_download.setVisibility(View.GONE);

                    tv_open.setText("立即观看");
                    iv_open.setImageResource(R.drawable.ic_open_video);
                    break;
            }

            // INVISIBLE hides the delete button for live items but keeps its space, so the row
            // layout does not shift.
            if (packageType == 14) {
                ll_delete.setVisibility(View.INVISIBLE);
            } else {
                ll_delete.setVisibility(View.VISIBLE);
            }
        }

        /**
         * For rows that have a local borrow record, replaces tv_endTime with the remaining borrow
         * time in blue. Rows without a record keep whatever showLimitRead set.
         */
        private void showBorrow(MyViewHolder myViewHolder, JSONObject json) {
            String plat = JsonUtil.getObjValue(json, "PlatNum", "");
            String bookID = JsonUtil.getObjValue(json, "ProductId", "");
            if (SharedUtil.getBorrow_v2(context, bookID, plat) == null) {
                return;
            }

            String borrowTxt = "剩余借阅时间：" + SharedUtil.getBorrowTime(mContext, bookID, plat);
            TextView tv_endTime = (TextView) myViewHolder.getView("tv_endTime");
            TextSpanUtil.setText(mContext, tv_endTime, borrowTxt, 0, borrowTxt.length(),
                    ForegroundColorSpan.class, 0xff00a3ff);
        }

        /**
         * Draws the download button. State 0 shows the download icon, 1, 4 and 5 show loading or a
         * progress ring, 2 shows paused, and 3 hides the button. For example, state 1 with
         * progress 40 shows the ring at 40 with text.
         */
        private void showDownState(MyViewHolder myViewHolder, int state, int progress) {
            View rl_book_download = myViewHolder.getView("rl_book_download");
            ImageView iv_book_download = (ImageView) myViewHolder.getView("iv_book_download");
            RoundProgressBar roundProgressBar = (RoundProgressBar) myViewHolder.getView("roundProgressBar");

            switch (state) {
                case 0:
                    rl_book_download.setVisibility(View.VISIBLE);
                    iv_book_download.setImageResource(R.drawable.iv_book_download);
                    roundProgressBar.setVisibility(View.GONE);
                    break;
                case 1:
                case 4:
                case 5:
                    if (progress <= 0) {
                        rl_book_download.setVisibility(View.VISIBLE);
                        iv_book_download.setImageResource(R.drawable.iv_book_loading);
                        roundProgressBar.setVisibility(View.GONE);
                    } else {
                        rl_book_download.setVisibility(View.VISIBLE);
                        iv_book_download.setImageResource(R.drawable.transparent);
                        roundProgressBar.setVisibility(View.VISIBLE);
                        roundProgressBar.setTextEnable(true);
                        roundProgressBar.setProgress(progress);
                    }
                    break;
                case 2:
                    rl_book_download.setVisibility(View.VISIBLE);
                    iv_book_download.setImageResource(R.drawable.iv_book_pause);
                    roundProgressBar.setVisibility(View.VISIBLE);
                    roundProgressBar.setTextEnable(false);
                    break;
                case 3:
                    rl_book_download.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        protected void clickView_P(View v, MyViewHolder myViewHolder, JSONObject json, int position) {
            int plat = JsonUtil.getObjValue(json, "PlatNum", 1);
            final String proId = JsonUtil.getObjValue(json, "ProductId", "");
            switch (v.getId()) {
                case R.id.rl_content_change://电子书和题库都直接阅读或做题
                    // Tapping the content area runs the same path as the open button.
                    myViewHolder.itemView.findViewById(R.id.ll_open).performClick();
                    break;
                case R.id.ll_open:
                    if (plat == 1) {//电子书
                        openBookRead(myViewHolder.getView("iv_single_pic"), json);
                    }
                    if (plat == 3) {//题库
                        openTkRead(json);
                    }
                    if (plat == 5) {//直播
                        // Live items open the same detail screen from both the open and the detail
                        // buttons.
                        Intent s = new Intent(mContext, LivingDetailActivity.class);
                        s.putExtra("courseID", proId);
                        s.putExtra("LEFT_TITLE", "返回");
                        mContext.startActivity(s);
                    }
                    break;
                case R.id.ll_check_detail:
                    if (plat == 1) {//电子书
                        OpenActivityUtils.openEbookDetail(mContext, proId);
                    }
                    if (plat == 3) {//题库
                        OpenActivityUtils.openTkDetail(mContext, proId);
                    }
                    if (plat == 5) {//直播
                        Intent s = new Intent(mContext, LivingDetailActivity.class);
                        s.putExtra("courseID", proId);
                        s.putExtra("LEFT_TITLE", "返回");
                        mContext.startActivity(s);
                    }
                    break;
                case R.id.ll_delete:
                    if (plat == 1) {//电子书
                        deleteBookCache(myViewHolder, json);
                    }
                    if (plat == 3) {//题库
                        deleteTkCache(myViewHolder, json);
                    }
                    break;
                case R.id.rl_book_download:
                    if (plat == 1) {//电子书
                        setDownBook(myViewHolder, json);
                    }
                    if (plat == 3) {//题库
                        setDownTk(myViewHolder, json);
                    }
                    // Remembers the tapped row's position so that getBookPosition finds it without
                    // scanning when download callbacks arrive.
                    downMap.put(plat + "_" + proId, position);
                    break;
            }
        }

        /**
         * Single ebooks (isPackage 0) are cleared at once; bundles first show the cache size and
         * ask for confirmation.
         */
        private void deleteBookCache(MyViewHolder myViewHolder, JSONObject json) {
            final int isPackage = JsonUtil.getObjValue(json, "isPackage", 0);
            String fileName = "";
            final String bookId = JsonUtil.getObjValue(json, "ProductId", "");
            switch (isPackage) {
                case 0:
                    // Limited-time books cannot be downloaded again, so their button is hidden
                    // instead of reset to the download icon.
                    if (SharedUtil.isLimitRead(mContext, bookId)) {
                        showDownState(myViewHolder, 3, 0);
                    } else {
                        showDownState(myViewHolder, 0, 0);
                    }

                    Object o = tempDetails.get("1_" + bookId);
                    if (o == null) {//缓存为空，读取本地记录
                        o = SharedUtil.getLocalProduct(mContext, 1, Integer.parseInt(bookId), "1");
                    }
                    if (o != null) {
                        // The file name is needed to pause the download; if the detail bean is not
                        // found, an empty name is passed on.
                        fileName = ((BookBean) o).getBook_file();
                    }

                    downloader.pause(fileName);
                    BookUtil.removeDownloadTask(mContext, bookId);
                    BookUtil.deleteBookFileCache(mContext, bookId, fileName, pd);
                    break;
                default:
                    // A bundle needs a stored entity to compute its cache size; without one, the
                    // user is told there is no cache.
                    final QTDetailEntity entity = SharedUtil.getQtBookNew(mContext, bookId);
                    if (entity == null) {
                        DialogUtil.showToast(mContext, "暂无产品缓存");
                        return;
                    }

                    long size = BookUtil.getQtCacheSize(mContext, entity);
                    // A size of 0 or less only shows an information dialog whose callbacks do
                    // nothing.
                    if (size <= 0) {
                        DialogUtil.showAlertWithCallback(mContext, "温馨提醒",
                                "已经很干净了，无需清理", "我知道了", "", new ClickCallback() {
                                    @Override
                                    public void leftClick() {
                                    }

                                    @Override
                                    public void rightClick() {
                                    }
                                });
                        return;
                    }
                    DialogUtil.showAlertWithCallback(mContext, "温馨提醒",
                            "确定要删除该套装下的所有产品缓存吗？删除后可节省" + FileUtils.formetFileSize(size) + "空间",
                            "清理", "取消", new ClickCallback() {
                                @Override
                                public void leftClick() {
                                }

                                @Override
                                public void rightClick() {
                                    // The rightClick callback stops this bundle's video downloads
                                    // before deleting its cached files.
                                    VideoDownload.getInstance(mContext).stopAllDownload(bookId);
                                    BookUtil.deleteQTBookCache(mContext, entity, pd);
                                }
                            });
                    break;
            }
        }

        /**
         * Resets the button, zeroes the local record's state, progress and sizes so later redraws
         * show it as not downloaded, and then removes the task and deletes the files.
         */
        private void deleteTkCache(MyViewHolder myViewHolder, JSONObject json) {
            String tk = JsonUtil.getObjValue(json, "ProductId", "");
            if (SharedUtil.isLimitTk(mContext, tk)) {
                showDownState(myViewHolder, 3, 0);
            } else {
                showDownState(myViewHolder, 0, 0);
            }

            String userID = SharedUtil.getTkUserId(mContext);
            if (TextUtils.isEmpty(userID)) {
                userID = "0";
            }
            OffLineTikuBean tkBean = helper.checkTikuDown(tk, userID);
            if (tkBean != null) {
                tkBean.setDownloadState(String.valueOf(0));
                tkBean.setProgress("0");
                tkBean.setAllProgress("0");
                tkBean.setZipSize("0");
                tkBean.setDownloadSize("0");
                tkBean.setIsUpdate("0");
                helper.updateTikuStateAndProgress(tkBean);
            }

            Utils.removeDownloadTask(mContext, tk);
            Utils.deleteTkFileCache(mContext, tk, pd);
        }

        /**
         * Toggles a question-bank download through its local record's state, creating the record
         * from cached details when none exists.
         */
        private void setDownTk(MyViewHolder myViewHolder, JSONObject json) {
            String tk = JsonUtil.getObjValue(json, "ProductId", "");
            String userID = SharedUtil.getTkUserId(mContext);
            if (TextUtils.isEmpty(userID)) {
                userID = "0";
            }
            OffLineTikuBean tikuBean = helper.checkTikuDown(tk, userID);
            if (tikuBean == null) {
                Object o = tempDetails.get("3_" + tk);
                if (o == null) {
                    // Without cached details the record cannot be created, so details are
                    // requested silently and this tap does nothing more; a later tap can proceed.
                    requestTkDetail(json, false);
                    return;
                }

                tikuBean = (OffLineTikuBean) o;
                tikuBean.setUserID(userID);
                // The user id is set first because record existence and insertion are per user.
                if (!helper.isOfflineTikuExit(tikuBean, userID)) {
                    helper.insertTiku(tikuBean);
                }
            }

            int status = Integer.parseInt(tikuBean.getDownloadState());
            switch (status) {
                // Not started (0) or paused (2): marks the row as downloading, persists state 1,
                // starts the download and reports the activity.
                case 0:
                case 2:
                    showDownState(myViewHolder, 1, 0);
                    tikuBean.setDownloadState(String.valueOf(1));
                    helper.updateTikuDownloadState(tikuBean);
                    Utils.startTikuDownLoad(mContext, tikuBean, true);

                    NetUtil.UserActive("3", tikuBean.getQuestionID(), "2", mContext);
                    break;
                // Running (1): stops and removes the service thread for this question id and
                // pauses the zip download by its URL, then persists state 2.
                case 1://正在下载，暂停
                    showDownState(myViewHolder, 2, 0);
                    tikuBean.setDownloadState(String.valueOf(2));
                    BaseThread baseThread = DownLoadService.mDownLoadThreads.get(tikuBean
                            .getQuestionID());
                    if (baseThread != null) {
                        baseThread.stopDownLoad();
                    }
                    DownLoadService.mDownLoadThreads.remove(tikuBean.getQuestionID());
                    DownLoadService.mDownload.remove(tikuBean.getQuestionID());

                    String url = URL.BaseInterface_TKDown + tikuBean.getQuestionID() + "/UpdateFiles._" + ".zip";
                    downloader_tk.pause(url);

                    helper.updateTikuDownloadState(tikuBean);
                    break;
                case 3:
                    showDownState(myViewHolder, 3, 0);
                    break;
                case 4:
                case 5:
                    showDownState(myViewHolder, 1, 0);
                    // States 4 and 5 restart only when no download thread is running for this id
                    // (isThreadRun returns -1); otherwise only the loading display is set.
                    if (DownLoadService.isThreadRun(tikuBean.getQuestionID()) == -1) {
                        tikuBean.setDownloadState(String.valueOf(1));
                        helper.updateTikuDownloadState(tikuBean);
                        Utils.startTikuDownLoad(mContext, tikuBean, true);
                    }
                    break;
            }
        }

        /**
         * Maps "plat_productId" to a row position. It is cleared whenever setList replaces the
         * list; addList appends rows, so existing positions stay valid.
         */
        private HashMap<String, Integer> downMap = new HashMap<>();

        /**
         * Redraws one visible question-bank row from its local record. Non-bank rows, rows off
         * screen and rows without a holder are skipped.
         */
        private void showTkDownState(final int position, final boolean anyway) {
            try {
                if (adapter == null) {
                    return;
                }

                final JSONObject json = JsonUtil.getJsonObject(mList, position);
                if (json == null) {
                    return;
                }
                int plat = JsonUtil.getObjValue(json, "PlatNum", 1);
                if (plat != 3) {
                    return;
                }

                View view = rv_list.getLayoutManager().findViewByPosition(position);
                if (view == null) {
                    return;
                }

                final MyViewHolder holder = (MyViewHolder) rv_list.getChildViewHolder(view);
                if (holder == null) {
                    return;
                }

                final String bookId = JsonUtil.getObjValue(json, "ProductId", "");
                String userID = SharedUtil.getTkUserId(mContext);
                if (TextUtils.isEmpty(userID)) {
                    userID = "0";
                }

                final OffLineTikuBean tkBean = helper.checkTikuDown(bookId, userID);
                // Without a local record the row is drawn as not downloaded (state 0).
                int status = 0;//默认状态
                if (tkBean != null) {
                    status = Integer.parseInt(tkBean.getDownloadState());
                }

                //正在下载，则看是否需要展示下载进度
                int progress = 0;
                // Progress is computed only for progress events on a running download; for
                // example, 30 of 120 gives 25.
                if (anyway && status == 1) {
                    double current = Double.parseDouble(tkBean.getProgress());
                    double currentAll = Double.parseDouble(tkBean.getAllProgress());
                    if (currentAll != 0) {
                        progress = (int) (current * 100 / currentAll);
                    }
                }

                final int finalStatus = status;
                final int finalProgress = progress;
                // The redraw is posted through runOnUiThread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownState(holder, finalStatus, finalProgress);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only single ebooks can be downloaded. A book that is complete on disk shows state 3;
         * otherwise the tap starts, resumes or pauses its task.
         */
        private void setDownBook(MyViewHolder myViewHolder, JSONObject json) {
            int isPackage = JsonUtil.getObjValue(json, "isPackage", 0);
            if (isPackage != 0) {
                return;
            }

            String bookId = JsonUtil.getObjValue(json, "ProductId", "");
            String netDir = SharedUtil.getLocalJson(mContext, bookId + "netDir");
            String netCover = SharedUtil.getLocalJson(mContext, bookId + "netCover");
            // Completion is checked against the stored netDir and netCover values; if either is
            // missing, the book counts as not downloaded.
            if (!TextUtils.isEmpty(netDir) && !TextUtils.isEmpty(netCover)
                    && BookUtil.isSingleBookDownLoadComple(mContext, bookId, netDir, netCover)) {
                showDownState(myViewHolder, 3, 0);
            } else {
                int result = downloader.isTaskExsit(bookId);
                if (result < 0) {
                    BookUtil.startDownloadSingleBook(mContext, false, bookId, callback);
                    showDownState(myViewHolder, 1, 0);
                } else {
                    // A paused task is unpaused and the download task is begun again with this
                    // callback. A running task only has its pause flag set, which the downloader
                    // is left to act on.
                    if (downloader.taskList.get(result).pause) {
                        downloader.taskList.get(result).pause = false;
                        showDownState(myViewHolder, 1, 0);
                        BookUtil.beginBookDownloadTask(mContext, callback, downloader);
                    } else {
                        downloader.taskList.get(result).pause = true;
                        showDownState(myViewHolder, 2, 0);
                    }
                }
            }
        }

        /**
         * Redraws an ebook row from a download callback, but only while the row is laid out on
         * screen.
         */
        private void showBookDownState(String bookId, final int state, final int progress) {
            try {
                if (adapter == null) {
                    return;
                }

                final int position = getBookPosition(bookId);
                if (position < 0) {
                    return;
                }

                View view = rv_list.getLayoutManager().findViewByPosition(position);
                if (view == null) {
                    return;
                }

                final MyViewHolder holder = (MyViewHolder) rv_list.getChildViewHolder(view);
                if (holder == null) {
                    return;
                }

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownState(holder, state, progress);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uses the remembered position when there is one; otherwise scans for the first row with
         * PlatNum 1 and a matching ProductId, remembers it and returns it, or returns -1 if none
         * matches.
         */
        private int getBookPosition(String bookId) {
            if (downMap.containsKey("1_" + bookId)) {
                return downMap.get("1_" + bookId);
            }

            for (int i = 0; i < mList.length(); i++) {
                JSONObject json = JsonUtil.getJsonObject(mList, i);

                int plat = JsonUtil.getObjValue(json, "PlatNum", 1);
                String proId = JsonUtil.getObjValue(json, "ProductId", "");

                if (plat == 1 && proId.equals(bookId)) {
                    downMap.put("1_" + bookId, i);
                    return i;
                }
            }
            return -1;
        }

        /**
         * Ebook download events, delivered to the rows through showBookDownState.
         */
        private BookUtil.BookDownloadCallBack callback = new BookUtil.BookDownloadCallBack() {
            @Override
            public void onError(String bookId, String e) {
                // After an error, a task that still exists is shown as paused (2); otherwise the
                // button returns to the download icon (0).
                showBookDownState(bookId, downloader.isTaskExsit(bookId) < 0 ? 0 : 2, 0);
            }

            @Override
            public void onFalse(String tip) {
                DialogUtil.showToast(mContext, tip);
            }

            @Override
            public void onUpdate(String bookId, float progress) {
                // Progress updates are dropped when ToolsUtil.avoidDuplicate on topView with 500
                // reports a repeat, which limits how often rows are redrawn.
                if (ToolsUtil.avoidDuplicate(topView, 500)) {
                    return;
                }

                showBookDownState(bookId, 1, (int) progress);
            }

            @Override
            public void onComplete(String bookId) {
                showBookDownState(bookId, 3, 0);
            }
        };

        /**
         * Called from onResume so downloads report to this adapter's callback again.
         */
        private void beginBookDownCallback() {
            BookUtil.beginBookDownloadTask(mContext, callback, downloader);
        }

        @Override
        protected void loadMoreData(int pageIndex) {
            loadMore(pageIndex);
        }

        @Override
        protected void setList(JSONArray array) {
            super.setList(array);

            // Cached positions are cleared because a replaced list invalidates them.
            downMap.clear();
        }
    }
}
