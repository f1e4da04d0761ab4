/*
 * Shows one bundle as a scrolling screen with three parts: a list of child products (books when
 * plat is 1, question banks when plat is 3), a grouped video course list with an embedded player,
 * and a slide-up panel for caching videos. onCreate settles the bundle's buy flag from
 * preferences, intent extras and VIP state, wires the buttons and panel animations, and calls
 * fillData. fillData reads cached JSON when offline or sends two Volley requests; each finished
 * load sets bookLoad or videoLoad and calls endNet, which acts only once both are true.
 * QTBookAdapter draws product rows and starts, pauses and deletes downloads, while four content
 * observers refresh visible rows through the activity's map of question-bank beans, each holding
 * its row index in qtBookList. VedioAdapter plays videos through AlivcWindow, VedioDownloadAdapter
 * shows the same videos with cache controls fed by a VideoDownload listener, and
 * QTBookAdapter.destroy must run on exit to unregister the observers.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.QTBookBean;
import com.alrovia.bean.VideoBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.net.HttpUtil;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.DoTiKu1Activity;
import com.alrovia.tk.OffDoTiKu1Activity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.BaseThread;
import com.alrovia.tk.download.DownLoadSave;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.DownloadReceiver;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.download.TikuFileDownloader;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.InnerScrollView;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollListView;
import com.alrovia.view.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * HandlerLeak lint is suppressed for the whole class; the nested adapter creates plain Handler
 * instances on the main thread to back its content observers.
 */
@SuppressLint("HandlerLeak")
public class QTBookActivityOld extends BasePermissionActivity {
    /**
     * Log tag used when a question-bank download or update is skipped because there is no network.
     */
    private static final String TAG = QTBookActivity.class.getSimpleName();
    /**
     * The activity itself, set first in onCreate; every nested adapter, listener and callback uses
     * it for dialogs, preferences, resources and starting activities.
     */
    private Activity mContext;
    /**
     * Child products of the bundle, shown by QTBookAdapter; fillData replaces the whole list after
     * parsing, so the adapter must be handed the new reference through setList before notifying,
     * and the row index of each entry is what question-bank beans store as their position.
     */
    private ArrayList<QTBookBean> qtBookList = new ArrayList<>();
    /**
     * The bundle received through the "bookBean" intent extra; its buy flag is changed in onCreate
     * and onActivityResult and is read by every purchase gate, by play records and by the screens
     * this activity opens.
     */
    private BookBean bookBean;
    private ImageView iv_top_right;

    private LinearLayout ll_books;
    private NoScrollListView lv_books;
    private QTBookAdapter qtBookAdapter;
    /**
     * Loading dialog; show() returns the dialog that is actually displayed, so callers assign the
     * result back to this field before later isShowing and dismiss checks.
     */
    private MyProgressDialog pd;

    /**
     * Bundle ID, copied from bookBean in onCreate and stored with every video play record.
     */
    private String productID;
    /**
     * Screen size in pixels as floats; index 0 (the width) sizes the player area when a video
     * starts.
     */
    private float[] screen;
    /**
     * One dialog reference shared by every alert on this screen; each button handler dismisses
     * whatever dialog this field holds at that moment, and the per-video delete button reads it to
     * avoid opening a second confirmation.
     */
    private Dialog alert;
    private View tv_download_all;

    /**
     * Text colours for the row "open" label: red when the product can be opened, grey when a
     * zip-format book is not ready.
     */
    private static final int COLOR_RED = Color.parseColor("#ff5f55");
    private static final int COLOR_GEAY = Color.parseColor("#bababa");

    /**
     * Player overlay attached to root_view; recycleVideo sets it to null, and the play handlers
     * call initVideo again when they find it null.
     */
    private AlivcWindow videoWindow;
    /**
     * Parsed video detail; besides the video list it supplies the video count and total seconds
     * shown by endNet.
     */
    private VideoBean vbean;
    private LinearLayout ll_vedios;
    private NoScrollListView lv_vedios;
    private VedioAdapter vedioAdapter;
    private InnerScrollView scrollView;
    private View videoDialog;
    private View v_out_bg;
    private View iv_close_video;
    private TranslateAnimation mShowBottom;
    private TranslateAnimation mHiddenBottom;
    private RecyclerView rv_video_list;
    private VedioDownloadAdapter downloadVideoAdapter;
    private View rl_buy;
    private TextView tv_buy;
    private TextView tv_info;
    private ImageView iv_video_download;
    private TextView tv_total_hours;

    /**
     * Completion flags for the product load and the video load; endNet does nothing until both are
     * true, so the summary is built exactly once whichever response arrives last.
     */
    private boolean bookLoad = false;
    private boolean videoLoad = false;
    /**
     * Video list shared by the play list and the cache panel; fillData replaces it with the parsed
     * list and passes the new reference to both adapters.
     */
    private ArrayList<VideoBean> vedioList = new ArrayList<>();

    private LinearLayout ll_info;
    private TextView tv_download_total;
    private TextView tv_download_progress;
    /**
     * Layout manager of the cache panel list, queried for the visible range so download callbacks
     * only rebind rows that are on screen.
     */
    private LinearLayoutManager manager;
    /**
     * Question-bank beans keyed by question ID, each carrying its row index in qtBookList;
     * fillData fills it, the observers walk it to find rows to refresh, and downloadTK and
     * setTikuBeanAndRead copy the stored position onto freshly loaded beans.
     */
    private HashMap<String, OffLineTikuBean> map = new HashMap<String, OffLineTikuBean>();

    /**
     * Settles the buy flag before any view reads it, builds the top bar, buy bar, play list,
     * product list and cache panel, then starts loading data and asks for storage permission.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Translucent pixel format, full-screen window and a screen that stays awake while this
        // activity is showing.
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qtbook);
        // Without the bundle extra the method stops after inflating the layout, so no adapter,
        // listener or data load is set up; onDestroy and onBackPressed wrap their adapter calls in
        // try blocks that tolerate the null adapter.
        bookBean = (BookBean) getIntent().getSerializableExtra("bookBean");
        if (bookBean == null) return;
        // A stored expiry value of 1 for this bundle and the current friend ID withdraws a
        // purchase; the later checks can still grant access again.
        if (bookBean.isBuy()) {
            if (SharedUtil.getBookExpired(mContext, SharedUtil.getFriendId(mContext), bookBean.getId()) == 1) {
                bookBean.setBuy(false);
            }
        }
        // A stored borrow value of "1" for this bundle grants access.
        if (SharedUtil.getBorrow(mContext, bookBean.getId(), "1").equals("1")) {
            bookBean.setBuy(true);
        }
        // An intent flag named isXuexiAgent also grants access.
        if (getIntent().getBooleanExtra("isXuexiAgent", false)) {
            bookBean.setBuy(true);
        }
        // VIP-free bundles are granted only when the device is online or a purchase is already
        // recorded; otherwise the screen shows a toast and finishes. The earlier checks run first,
        // so a borrow or agent grant satisfies the offline case.
        if (SharedUtil.isVipFree(mContext, this.bookBean.getId())) {
            if (HttpUtil.checkNet(this) || bookBean.isBuy()) {
                bookBean.setBuy(true);
            } else {
                DialogUtil.showToast(this, ToolsUtil.getYearVipName(mContext) + "需联网免费使用！");
                mContext.finish();
                return;
            }
        }
        // Tapping outside the loading dialog cancels it.
        pd = new MyProgressDialog(mContext);
        pd.setCanceledOnTouchOutside(true);
        productID = bookBean.getId();
        // Reports activity on this product to the server with fixed arguments.
        NetUtil.UserActive("1", productID, "1", mContext);
        View topView = this.findViewById(R.id.top_view);
        ((TextView) topView.findViewById(R.id.top_title)).setText(bookBean.getName());
        View iv_top_left = topView.findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
        // Top-left back button: finish() does not stop the handler, so the observer unregistering
        // and player shutdown that follow still run.
        iv_top_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                try {
                    qtBookAdapter.destroy();
                    if (videoWindow != null)
                        videoWindow.closeVideo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        iv_top_right = (ImageView) topView.findViewById(R.id.iv_top_right);
        iv_top_right.setImageResource(R.drawable.epub_more_his);
        // Top-right button opens the video watch-history web page; tourists are stopped by the
        // login check, and the page needs a network connection.
        iv_top_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ToolsUtil.isTouristLogin(mContext, null, 0)) return;
                if (!HttpUtil.checkNet(mContext)) {
                    DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_need));
                    return;
                }
                Intent intent = new Intent(mContext, BookWebActivity.class);
                String url = URL.BaseInterface_WX + "/studyrecord/videostudyrecord.html?id=" + bookBean.getId();
                intent.putExtra("url", url);
                intent.putExtra("title", "观看历史");
                intent.putExtra("LEFT_TITLE", "返回");
                intent.putExtra("forbidShare", true);
                mContext.startActivity(intent);
            }
        });
        View bottomView = topView.findViewById(R.id.bottomView);
        bottomView.setVisibility(View.VISIBLE);
        // Read once here; the play handlers later use index 0 to size the player.
        screen = ToolsUtil.getScreenPixelsFloat(mContext);
        // The player overlay is created and added to root_view before the rest of the views are
        // looked up.
        initVideo();
        scrollView = (com.alrovia.view.InnerScrollView) findViewById(R.id.sv_scrolllist);
        rl_buy = findViewById(R.id.rl_buy);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_buy.setVisibility(View.VISIBLE);
        iv_video_download = (ImageView) findViewById(R.id.iv_video_download);
        iv_video_download.setSelected(false);
        // Opening the cache panel: taps within 500 ms of the previous one are ignored, the bundle
        // must be bought, and the player is closed before the panel slides up.
        iv_video_download.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ToolsUtil.avoidDuplicate(arg0, 500)) return;
                if (!bookBean.isBuy()) {
                    DialogUtil.showToast(mContext, "购买该视频后，方可下载");
                    return;
                }
                recycleVideo();
                videoDialog.setVisibility(View.VISIBLE);
                videoDialog.startAnimation(mShowBottom);
            }
        });
        // Package type 3 relabels the buy button for the gift-pack flow handled in its click
        // listener.
        if (bookBean.getPackageType() == 3) {
            tv_buy.setText(" 领取大礼包");
        }
        // A bought bundle hides the buy bar and marks the cache icon selected; onActivityResult
        // does the same when a purchase completes later.
        if (bookBean.isBuy()) {
            rl_buy.setVisibility(View.GONE);
            iv_video_download.setSelected(true);
        }
        tv_buy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Already bought only shows a toast; package type 3 opens the activation page with
                // request code 41, and other types open PayActivity with code 42. Both results are
                // handled in onActivityResult, and the private startActivity overload closes the
                // player first.
                if (bookBean.isBuy()) {
                    DialogUtil.showToast(mContext, "已经购买！");
                } else if (bookBean.getPackageType() != 3) {
                    Intent intent = new Intent(mContext, com.alrovia.PayActivity.class);
                    intent.putExtra("bookid", bookBean.getId());
                    intent.putExtra("bean", bookBean);
                    intent.putExtra("frominfo", true);
                    startActivity(intent, 42);
                } else {
                    Intent intent = new Intent(mContext, BookWebActivity.class);
                    intent.putExtra("title", "激活");
                    intent.putExtra("url", URL.BaseInterface_E + "/ComGift.aspx?id=" + bookBean.getId());
                    startActivity(intent, 41);
                }

            }
        });
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_total_hours = (TextView) findViewById(R.id.tv_total_hours);
        ll_vedios = (LinearLayout) findViewById(R.id.ll_vedios);
        lv_vedios = (NoScrollListView) findViewById(R.id.lv_vedios);
        vedioAdapter = new VedioAdapter(mContext, vedioList);
        lv_vedios.setAdapter(vedioAdapter);

        ll_books = (LinearLayout) findViewById(R.id.ll_books);
        lv_books = (NoScrollListView) findViewById(R.id.lv_books);
        qtBookAdapter = new QTBookAdapter(mContext, qtBookList);
        lv_books.setAdapter(qtBookAdapter);

        videoDialog = findViewById(R.id.videoDialog);
        // The empty listener makes the panel consume taps so they do not reach the views behind
        // it.
        videoDialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
        v_out_bg = findViewById(R.id.v_out_bg);
        iv_close_video = findViewById(R.id.iv_close_video);
        // Closing only starts the hide animation; mHiddenBottom's end listener is what sets the
        // panel to GONE.
        iv_close_video.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ToolsUtil.avoidDuplicate(arg0, 500)) return;
                videoDialog.startAnimation(mHiddenBottom);
            }
        });

        tv_download_all = findViewById(R.id.tv_download_all);
        // Queues every video in the list for caching, after a confirmation when on a mobile
        // network.
        tv_download_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                downloadVideoAdapter.downLoadAllVideos();
            }
        });
        // Long-pressing the download summary asks to delete every cached video; returning false
        // leaves the long press unconsumed.
        findViewById(R.id.rl_video_download_info).setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                downloadVideoAdapter.deleteAllVideoDownload();
                return false;
            }
        });
        tv_download_total = (TextView) findViewById(R.id.tv_download_total);
        tv_download_progress = (TextView) findViewById(R.id.tv_download_progress);
        rv_video_list = (RecyclerView) findViewById(R.id.rv_video_list);
        ((SimpleItemAnimator) rv_video_list.getItemAnimator()).setSupportsChangeAnimations(false);
        manager = new LinearLayoutManager(mContext);
        rv_video_list.setLayoutManager(manager);
        downloadVideoAdapter = new VedioDownloadAdapter(mContext, vedioList);
        rv_video_list.setAdapter(downloadVideoAdapter);
        // Hide animation: the panel slides from its own position down by its full height over 500
        // ms.
        mHiddenBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
        mHiddenBottom.setDuration(500);
        // The dim background is cleared as soon as hiding starts, and the panel becomes GONE only
        // at the end so the slide stays visible.
        mHiddenBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v_out_bg.setBackgroundResource(R.color.transparent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoDialog.setVisibility(View.GONE);
            }
        });
        // Show animation: the panel starts one full height below its place and slides up to it
        // over 500 ms.
        mShowBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        mShowBottom.setDuration(500);
        // The panel becomes visible as the slide starts, and the dim background is added only when
        // the slide has finished.
        mShowBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                videoDialog.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v_out_bg.setBackgroundResource(R.color.half_transparent);
            }
        });

        // Any exception while starting the loads is caught and ignored, so the permission check
        // below still runs.
        try {
            fillData();
        } catch (Exception e) {

        }
        // Asks for the storage permission group with an explanatory dialog, since books, question
        // banks and videos are all saved to storage.
        GPermisson.checkSelfPermissionWithDialog(mContext, GPermisson.GROP_STORAGE, Html.fromHtml("需要授权<font color=#ff3e3e>" + GPermisson.GROP_STORAGE.name + "</font>，" +
                "用于为您提供正常的产品内容下载服务，避免出现严重报错影响体验。"), false, null);
    }

    /**
     * Tears down the player: closes playback, removes its layout from root_view and sets the field
     * to null so later play taps rebuild it via initVideo. Any exception is printed and ignored,
     * so calling it when the player is already gone is harmless.
     */
    private void recycleVideo() {
        try {
            if (videoWindow != null) {
                videoWindow.closeVideo();
                RelativeLayout root_view = (RelativeLayout) findViewById(R.id.root_view);
                root_view.removeView(videoWindow.getLayout());
                videoWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the player overlay and adds it over the whole root layout; only onVideoRecord does
     * anything, and the audio and web-video callbacks are left empty.
     */
    private void initVideo() {
        videoWindow = new AlivcWindow(mContext, new AlivcWindow.VideoCallback() {
            // Called by the player for the video it is playing: the bundle's details and the
            // video's name are saved as the latest play record, and the play list is redrawn so
            // the highlight moves to this video.
            @Override
            public void onVideoRecord(VideoBean currentVideoBean) {
                try {
                    SharedUtil.setVideoRecord(mContext, currentVideoBean.getId(), productID,
                            bookBean.getName(), bookBean.isBuy(), bookBean.getPackageType(),
                            bookBean.getPrice(), bookBean.getPic(), currentVideoBean.getName());
                    vedioAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void closeAudio() {

            }

            @Override
            public void showWebVideo(int currentPosition) {

            }
        });
        // The overlay fills root_view, which is the same container recycleVideo later removes it
        // from.
        RelativeLayout root_view = (RelativeLayout) findViewById(R.id.root_view);
        root_view.addView(videoWindow.getLayout(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads product and video data. Offline, both come from JSON cached in preferences by an
     * earlier online load, and both flags are set at once; online, the product request is always
     * sent and the video request only when the package type is not 1. Every path sets its flag and
     * calls endNet.
     */
    private void fillData() {
        // The dialog is shown only if it is not already up, and show's return value replaces pd.
        if (pd != null && !pd.isShowing())
            pd = pd.show(mContext, mContext.getResources().getString(R.string.loading), true, null);
        // Uses the question-bank module's network check.
        if (!com.alrovia.tk.util.HttpUtil.checkNet(mContext)) {
            String first = SharedUtil.getQtBook(mContext, bookBean.getId());
            String video = SharedUtil.getQtVedio(mContext, bookBean.getId());
            qtBookList = ParserJson.parseQTBookNew(first);
            String tiku_userId;
            // For each question-bank row (plat 3), its bean gets the row index and the stored
            // question-bank user ID, or "0" when none is stored, and is keyed by question ID so
            // the observers can find the row later.
            if (qtBookList != null && qtBookList.size() >= 0) {
                tiku_userId = SharedUtil.getTkUserId(mContext);
                for (int i = 0; i < qtBookList.size(); i++) {
                    if (qtBookList.get(i).getPlat() != 3) continue;
                    OffLineTikuBean bean = qtBookList.get(i).getTikuBean();
                    bean.setPosition(i);
                    if (tiku_userId != null)
                        bean.setUserID(tiku_userId);
                    else
                        bean.setUserID("0");
                    // The map here is the field: the local map of request parameters is declared
                    // further down in this method.
                    map.put(bean.getQuestionID(), bean);
                }
                ll_books.setVisibility(View.VISIBLE);
                qtBookAdapter.setList(qtBookList);
                qtBookAdapter.notifyDataSetChanged();
            }
            // Cached video JSON drives both video adapters and shows the history button, the same
            // as the online response does.
            vbean = ParserJson.vedioDetailParser(video);
            if (vbean != null) {
                vedioList = vbean.getVedios();
                if (vedioList != null && vedioList.size() >= 0) {
                    ll_vedios.setVisibility(View.VISIBLE);
                    vedioAdapter.setList(vedioList);
                    vedioAdapter.notifyDataSetChanged();
                    downloadVideoAdapter.setList(vedioList);
                    iv_top_right.setVisibility(View.VISIBLE);
                }
            }
            // With no request pending, both flags are set before endNet, and checkVideoRecord then
            // plays the video named in the intent, if any.
            videoLoad = true;
            bookLoad = true;
            endNet();
            checkVideoRecord();
            return;
        }
        // This local parameter map shadows the field, which is why the response listener writes
        // through QTBookActivityOld.this.map.
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookBean.getId());
        map.put("type", "");
        PostResquest.LogURL("接口", URL.GetAllBooksNew, map, "全套书下所有子产品");
        // Method code 1 is Volley's POST.
        PostResquest request = new PostResquest(map, 1, URL.GetAllBooksNew, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // When no payload can be extracted, qtBookList keeps its current contents and only
                // the flag and endNet run.
                String first = NetUtil.JSONTokener(response);
                if (first != null) {
                    qtBookList = ParserJson.parseQTBookNew(first);
                    if (qtBookList != null && qtBookList.size() >= 0) {
                        // The raw JSON is saved for offline use and the child products are linked
                        // to this bundle in preferences before the rows are built.
                        SharedUtil.setQtBook(mContext, bookBean.getId(), first, false);
                        SharedUtil.LinkQTBook(mContext, bookBean.getId(), qtBookList);
                        String tiku_userId = SharedUtil.getTkUserId(mContext);
                        for (int i = 0; i < qtBookList.size(); i++) {
                            if (qtBookList.get(i).getPlat() != 3) continue;
                            OffLineTikuBean bean = qtBookList.get(i).getTikuBean();
                            bean.setPosition(i);
                            if (tiku_userId != null)
                                bean.setUserID(tiku_userId);
                            else
                                bean.setUserID("0");
                            // The field map, reached past the local parameter map that shadows it.
                            QTBookActivityOld.this.map.put(bean.getQuestionID(), bean);
                        }
                        ll_books.setVisibility(View.VISIBLE);
                        qtBookAdapter.setList(qtBookList);
                        qtBookAdapter.notifyDataSetChanged();
                        // The version check runs only after an online load, and only after the new
                        // list has been handed to the adapter.
                        qtBookAdapter.checkUpdate();
                    }
                }
                // Set whether or not parsing produced rows, so a bad payload cannot block endNet.
                bookLoad = true;
                endNet();
            }
        }, new Response.ErrorListener() {

            // A failed request still counts as finished; otherwise endNet would never dismiss the
            // loading dialog.
            @Override
            public void onErrorResponse(VolleyError e) {
                bookLoad = true;
                endNet();
            }
        });
        SCApplication.mQueue.add(request);
        // Package type 1 has no videos; its video flag is set at once, and endNet still waits for
        // the product response.
        if (bookBean.getPackageType() != 1) {
            Map<String, String> map1 = new HashMap<>();
            map1.put("book_id", bookBean.getId());
            map1.put("user_key", "");
            PostResquest.LogURL("接口", URL.Video, map1, "全套资料下所有视频");
            PostResquest request1 = new PostResquest(map1, 1, URL.Video, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String first = NetUtil.JSONTokener(response);
                    if (first != null) {
                        // The video JSON is cached before parsing, for the offline branch to
                        // reuse.
                        SharedUtil.setQtVedio(mContext, bookBean.getId(), first);
                        vbean = ParserJson.vedioDetailParser(first);
                        if (vbean != null) {
                            vedioList = vbean.getVedios();
                            if (vedioList != null && vedioList.size() >= 0) {
                                ll_vedios.setVisibility(View.VISIBLE);
                                vedioAdapter.setList(vedioList);
                                vedioAdapter.notifyDataSetChanged();
                                downloadVideoAdapter.setList(vedioList);
                                iv_top_right.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // After the flag and summary, checkVideoRecord tries to start the video
                    // requested through the intent.
                    videoLoad = true;
                    endNet();
                    checkVideoRecord();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError e) {
                    // On failure the flag is still set and checkVideoRecord still runs, against
                    // whatever the list already holds.
                    videoLoad = true;
                    endNet();
                    checkVideoRecord();
                }
            });
            SCApplication.mQueue.add(request1);
        } else {
            videoLoad = true;
            endNet();
        }
    }

    /**
     * Finishes loading once both flags are true: dismisses the dialog, shows an error when neither
     * list has entries, and otherwise builds an HTML summary of product count, video count and
     * hours.
     */
    private void endNet() {
        if (videoLoad && bookLoad) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Only when both the product list and the video list are null or empty.
            if ((qtBookList == null || qtBookList.size() == 0) && (vedioList == null || vedioList.size() == 0)) {
                PostResquest.showError(mContext);
                return;
            }
            StringBuffer sb = new StringBuffer();
            // Opening phrase by package type: 2 and 3 have their own wording, every other type the
            // default.
            if (bookBean.getPackageType() == 2) sb.append("本青禾视频共包括");
            else if (bookBean.getPackageType() == 3) sb.append("本大礼包共包括");
            else sb.append("本全套资料共包括");
            // Book and question-bank totals are read from the first product row, not counted over
            // the list.
            int bookcount = 0;
            int tikucount = 0;
            if (qtBookList != null && qtBookList.size() > 0) {
                bookcount = qtBookList.get(0).getBooknum();
                tikucount = qtBookList.get(0).getTikunum();
            }
            int videocount = 0;
            // videocount only decides whether the video part is written; the number shown comes
            // from vbean's own video count.
            if (vbean != null && vbean.getVedios() != null && vedioList != null && vedioList.size() > 0) {
                videocount = vedioList.size();
            }
            if (bookcount + tikucount > 0) {
                sb.append("<font color=#ff605b>" + (bookcount + tikucount) + "</font>种软件产品、");
            }
            if (videocount > 0) {
                // Hours are total seconds divided by 3600 and rounded half up, e.g. 9000 s gives
                // 2.5 and then 3.
                sb.append("<font color=#ff605b>" + vbean.getVediocount() + "</font>个视频 (共<font color=#ff605b>" + Math.round(vbean.getSeconds() / 3600f) + "</font>小时) 、");
                tv_total_hours.setText("共" + Math.round(vbean.getSeconds() / 3600f) + "个小时");
            }
            if (bookBean.getPackageType() == 3) sb.append("。<font color=#cc6600>【提醒】</font>若需纸质书(或图书)，可联系在线客服！");
            sb.append("。");
            // Each part ends with "、", so the join is tidied: "…种软件产品、。" becomes "…种软件产品。"; for
            // type 3, "、。<font…" becomes "。<font…", and the reminder's "！" followed by the final
            // "。" becomes "！".
            String info = sb.toString().replace("、。", "。").replace("！。", "！");
            tv_info.setText(Html.fromHtml(info));
            // The text is set on tv_info, but tv_info is hidden while its container ll_info is
            // shown.
            tv_info.setVisibility(View.GONE);
            ll_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays the video whose ID arrives in the "videoId" extra. A fresh row view is built with
     * getView, its tag gives the holder, and a click on its play area runs the normal play checks.
     * For a collapsed row, getView returns a placeholder without that tag and the resulting
     * exception is caught and printed.
     */
    private void checkVideoRecord() {
        try {
            String videoId = getIntent().getStringExtra("videoId");
            if (TextUtils.isEmpty(videoId)) return;
            for (int i = 0; i < vedioList.size(); i++) {
                if (vedioList.get(i).getId().equals(videoId)) {
                    // A new row is inflated rather than looking for one on screen, so a holder
                    // exists whatever the list has laid out.
                    VedioAdapter.VedioViewHolder holder = (VedioAdapter.VedioViewHolder) vedioAdapter.getView(i, null, lv_vedios).getTag();
                    holder.ll_play.performClick();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches another screen after closing the player; a negative request code starts it plainly,
     * any other code starts it for a result. Failures to start are printed and ignored.
     */
    private void startActivity(Intent intent, int requestCode) {
        try {
            recycleVideo();
            if (requestCode < 0) {
                mContext.startActivity(intent);
            } else {
                mContext.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the adapter's content observers, detaches this screen's video download listener
     * by passing null, and closes the player, then lets the base class finish.
     */
    @Override
    public void onDestroy() {
        try {
            qtBookAdapter.destroy();
            VideoDownload.getInstance(mContext).addDownloadListener(mContext, null);
            recycleVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Back first asks the player to leave full-screen; if it did, that consumes the press.
     * Otherwise observers and player are released before the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (videoWindow != null)
            if (videoWindow.stopFullPlay()) return;
        try {
            qtBookAdapter.destroy();
            recycleVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Landscape switches the player to video type 1, any other orientation to 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.e("", "当前屏幕为横屏");
            if (videoWindow != null)
                videoWindow.setVideoType(1);
        } else {
            Logger.e("", "当前屏幕为竖屏");
            if (videoWindow != null)
                videoWindow.setVideoType(0);
        }
    }

    /**
     * Code 42 returns from payment: VIP-free status or a bought record in the local download table
     * for this user marks the bundle bought and tells the player. Code 41 returns from activation:
     * the purchase list is fetched from the server and a match is marked bought and written to the
     * local table. Code 106 restarts the book download queue.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 42) {
            if (bookBean == null) return;
            // VIP-free status counts as bought even before the local table is checked.
            if (SharedUtil.isVipFree(mContext, bookBean.getId())) {
                bookBean.setBuy(true);
                rl_buy.setVisibility(View.GONE);
                iv_video_download.setSelected(true);
            }
            // With no user key, the method returns before the player is told about the payment.
            try {
                final String down_key = SharedUtil.getUserKey(mContext);
                if (down_key == null || "".equals(down_key)) return;
                List<BookBean> tempList;
                // Every local record for this user key is checked; any bought record with this
                // bundle's ID marks the bundle bought.
                tempList = DBAdapter.createDBAdapter(mContext).queryAllDown(down_key);
                for (int i = 0; i < tempList.size(); i++) {
                    if (tempList.get(i).getId().equals(bookBean.getId()) && tempList.get(i).isBuy()) {
                        bookBean.setBuy(tempList.get(i).isBuy());
                        rl_buy.setVisibility(View.GONE);
                        iv_video_download.setSelected(true);
                    }
                }
                // The player gets the bundle with whatever buy flag the checks above settled on.
                if (videoWindow != null)
                    videoWindow.onPayResult(bookBean);
            } catch (Exception e) {
            }
        } else if (requestCode == 41) {
            // Without a user key nothing is synced and no dialog is shown.
            final String down_key2 = SharedUtil.getUserKey(mContext);
            if (down_key2 == null || "".equals(down_key2)) return;
            // The loading dialog covers the purchase sync and is dismissed in both response paths.
            if (pd != null && !pd.isShowing())
                pd = pd.show(mContext, "正在同步购买记录...", true, null);
            try {
                JSONObject json = new JSONObject();
                json.put("phonetype", "android");
                json.put("user_key", SharedUtil.getUserKey(mContext) + "");
                RSAResquest.LogUrl("接口", URL.bookCheckNew, json, "获取软件产品购买记录");
                // Request built by RSAResquest with the JSON body above; the reply is parsed into
                // a bean whose getBooks lists the user's bought products.
                RSAResquest request = new RSAResquest(Method.POST, URL.bookCheckNew, json,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    BookBean mBean = (BookBean) ParserJson.bookCheckParser(NetUtil.JSONTokener(response));
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    ArrayList<BookBean> mList = mBean.getBooks();
                                    for (int i = 0; i < mList.size(); i++) {
                                        // Only an entry whose ID equals the bundle's changes
                                        // anything; other bought products in the list are ignored
                                        // here.
                                        if (mList.get(i).getId().equals(bookBean.getId())) {
                                            bookBean.setBuy(true);
                                            rl_buy.setVisibility(View.GONE);
                                            iv_video_download.setSelected(true);
                                            if (videoWindow != null)
                                                videoWindow.onPayResult(bookBean);
                                            // A local row is inserted only when none exists for
                                            // this bundle and user key, and updateDownB then runs
                                            // for it in either case.
                                            if (!DBAdapter.createDBAdapter(mContext).queryDown(bookBean.getId(), down_key2)) {
                                                DBAdapter.createDBAdapter(mContext).insertDown(bookBean.getId(), bookBean.getName(), bookBean.getBook_file(), down_key2, 0, 1, bookBean.isDownload() ? 1 : 0, bookBean.getPic(), bookBean.getVersion(), false, bookBean.getPackageType(), bookBean.getPackageCount(), bookBean.getBook_file_back() != null ? bookBean.getBook_file_back() : "", bookBean.getTotal_pages(), bookBean.getFree_pages());
                                            }
                                            DBAdapter.createDBAdapter(mContext).updateDownB(bookBean.getId(), down_key2, 1, bookBean.getPackageType());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError e) {
                                // A failed sync shows the generic error and closes the loading
                                // dialog; the buy flag stays as it was.
                                PostResquest.showError(mContext);
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        });
                SCApplication.mQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 106) {
            try {
                // Restarts the book download queue with the adapter's callback and downloader, the
                // same pair the adapter's constructor uses.
                BookUtil.beginBookDownloadTask(mContext, qtBookAdapter.callback, qtBookAdapter.downloader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter for the child-product list. Books use FileDownloader and the callback below,
     * question banks use TikuFileDownloader, DownloadTikuHelper's table and broadcasts to the
     * download service. Rows show their state only through the show* helpers and setOpenButton.
     * The four observers registered in the constructor stay active until destroy is called.
     */
    public class QTBookAdapter extends BaseAdapter {
        private ArrayList<QTBookBean> mList;

        /**
         * Shared Universal Image Loader instance that loads the cover of each row.
         */
        protected ImageLoader mImageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options7;
        private DisplayImageOptions options;
        private int width;
        /**
         * Row kinds for the show* helpers: PRODUCT_PDF is a book whose file ends in .zip,
         * PRODUCT_BOOK any other book, PRODUCT_TK a question bank; only PRODUCT_PDF greys the open
         * button while not downloaded.
         */
        private static final int PRODUCT_PDF = 0;
        private static final int PRODUCT_BOOK = 1;
        private static final int PRODUCT_TK = 2;
        /**
         * Book downloader whose task list also drives row state: index below 0 means not queued,
         * and each task's pause flag marks a pause.
         */
        private FileDownloader downloader;
        private TikuFileDownloader tikudownloader;
        private DownloadTikuHelper helper;

        /**
         * Watches download state changes for question banks, registered in the constructor.
         */
        private TikuDownloadStateObserver mTikuDownloadStateObserver;

        /**
         * On any change, posts to the list's UI thread and re-reads every mapped question bank
         * from the download table; entries without a stored row or question ID are skipped. Found
         * beans keep their row index, replace the map entry and the product row's bean, and a
         * visible row is redrawn by refleshTikuInfo.
         */
        class TikuDownloadStateObserver extends ContentObserver {
            public TikuDownloadStateObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                try {
                    lv_books.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Iterator iter = map.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iter.next();
                                    OffLineTikuBean b = (OffLineTikuBean) entry.getValue();
                                    if (helper != null) {
                                        OffLineTikuBean bean = helper.checkTikuDown(b.getQuestionID(), b.getUserID());
                                        // A missing row or an empty question ID means nothing has
                                        // been stored for that bank yet, so its row is left alone.
                                        if (bean == null || bean.getQuestionID() == null || bean.getQuestionID().equals("")) {
                                            continue;
                                        }
                                        int position = b.getPosition();
                                        bean.setPosition(position);
                                        map.put(bean.getQuestionID(), bean);
                                        qtBookList.get(position).setTikuBean(bean);
                                        // getChildAt treats the list position as the child index;
                                        // a null child means no row view to update, while the data
                                        // is still updated.
                                        View view = lv_books.getChildAt(position);
                                        if (view != null) {
                                            QTBookViewHolder viewholder = (QTBookViewHolder) view.getTag();
                                            if (viewholder != null) {
                                                refleshTikuInfo(bean, viewholder);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private TikuDownloadProgressObserver mTikuDownloadProgressObserver;

        /**
         * Same refresh as the state observer, but for progress notifications, limited to one pass
         * per 200 ms.
         */
        class TikuDownloadProgressObserver extends ContentObserver {
            public TikuDownloadProgressObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                long nowtime = System.currentTimeMillis();
                // The timestamp is the adapter-wide updatetime, shared with the update-progress
                // observer, so a burst from either one suppresses the other within the same 200 ms
                // window.
                if (nowtime - updatetime < 200) return;
                updatetime = nowtime;
                try {
                    lv_books.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Iterator iter = map.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iter.next();
                                    OffLineTikuBean b = (OffLineTikuBean) entry.getValue();

                                    if (helper != null) {
                                        OffLineTikuBean bean = helper.checkTikuDown(b.getQuestionID(), b.getUserID());
                                        if (bean == null || bean.getQuestionID() == null || bean.getQuestionID().equals("")) {
                                            continue;
                                        }
                                        int position = b.getPosition();
                                        bean.setPosition(position);
                                        map.put(bean.getQuestionID(), bean);
                                        qtBookList.get(position).setTikuBean(bean);
                                        View view = lv_books.getChildAt(position);
                                        if (view != null) {
                                            QTBookViewHolder viewholder = (QTBookViewHolder) view.getTag();
                                            if (viewholder != null) {
                                                refleshTikuInfo(bean, viewholder);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private TikuUpdateStateObserver mNewTikuUpdateStateObserver;

        /**
         * Reacts to question-bank update state changes: for each mapped bank it reads the stored
         * update state, skips "1" (an update still running), toasts on 3 (finished, new-content
         * flag cleared) or 2 (stopped, flag kept so the row offers a retry) and redraws the row's
         * update badge and button.
         */
        class TikuUpdateStateObserver extends ContentObserver {
            public TikuUpdateStateObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                try {
                    lv_books.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Iterator iter = map.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iter.next();
                                    OffLineTikuBean b = (OffLineTikuBean) entry.getValue();
                                    int position = b.getPosition();
                                    // A state that is null or not a number throws and ends the
                                    // whole pass through the catch below.
                                    String state = SharedUtil.getTikuUpdateState(mContext, b.getQuestionID());
                                    if (state.equals("1")) {
                                        continue;
                                    }
                                    // Values other than 1, 2 and 3 leave the flag unchanged but
                                    // still redraw the row.
                                    if (Integer.parseInt(state) == 3) {
                                        DialogUtil.showToast(mContext, "更新完成");
                                        b.setIsUpdate("0");
                                    } else if (Integer.parseInt(state) == 2) {
                                        DialogUtil.showToast(mContext, "更新停止，请点击重试");
                                        b.setIsUpdate("1");
                                    }
                                    // The mapped bean itself is put back on the product row, so
                                    // map and list refer to the same object.
                                    qtBookList.get(position).setTikuBean(b);
                                    View view = lv_books.getChildAt(position);
                                    if (view != null) {
                                        QTBookViewHolder viewholder = (QTBookViewHolder) view.getTag();
                                        if (viewholder != null) {
                                            refleshUpdateTiku(b, viewholder);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private TikuUpdateProgressObserver mNewTikuUpdateProgressObserver;

        /**
         * During updates, limited to one pass per 200 ms through the shared updatetime, marks
         * every bank whose update state is "1" as having new content and redraws it, so
         * refleshUpdateTiku shows the stored update progress.
         */
        class TikuUpdateProgressObserver extends ContentObserver {
            public TikuUpdateProgressObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                long nowsize = System.currentTimeMillis();
                if (nowsize - updatetime < 200) {
                    return;
                }
                updatetime = nowsize;
                try {
                    lv_books.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Iterator iter = map.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iter.next();
                                    OffLineTikuBean b = (OffLineTikuBean) entry.getValue();
                                    int position = b.getPosition();
                                    // Only banks currently updating are touched; all others are
                                    // left as they are.
                                    if (SharedUtil.getTikuUpdateState(mContext, b.getQuestionID()).equals("1")) {
                                        b.setIsUpdate("1");
                                        qtBookList.get(position).setTikuBean(b);
                                        View view = lv_books.getChildAt(position);
                                        if (view != null) {
                                            QTBookViewHolder viewholder = (QTBookViewHolder) view.getTag();
                                            if (viewholder != null) {
                                                refleshUpdateTiku(b, viewholder);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Receives book download events from FileDownloader and BookUtil and redraws the matching
         * rows on the UI thread.
         */
        private BookUtil.BookDownloadCallBack callback = new BookUtil.BookDownloadCallBack() {
            private long temptime;

            @Override
            public void onUpdate(final String id, final float progress) {
                long nowtime = System.currentTimeMillis();
                // Progress is forwarded at most every 500 ms, but values of 1 or less always pass:
                // 0.5 arriving 100 ms after the last update is shown, 40 at the same moment is
                // dropped.
                if (nowtime - temptime < 500 && progress > 1) return;
                temptime = nowtime;
                try {
                    lv_books.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every row whose book ID matches is updated; rows whose book bean
                            // lookup throws are skipped by the inner catch and the loop continues.
                            for (int i = 0; i < mList.size(); i++) {
                                try {
                                    if (mList.get(i).getBookBean().getId().equals(id)) {
                                        View view = lv_books.getChildAt(i);
                                        if (view != null) {
                                            QTBookViewHolder viewholder = (QTBookViewHolder) view.getTag();
                                            if (viewholder != null) {
                                                showDownProgress(viewholder, progress, PRODUCT_BOOK);
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After an error, a row still in the download queue shows as paused, and a row no
            // longer queued shows as not downloaded.
            @Override
            public void onError(final String id, String err) {
                Logger.e("下载异常", id + ":" + err);
                try {
                    lv_books.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mList.size(); i++) {
                                try {
                                    if (mList.get(i).getBookBean().getId().equals(id)) {
                                        View view = lv_books.getChildAt(i);
                                        if (view != null) {
                                            QTBookViewHolder viewholder = (QTBookViewHolder) view.getTag();
                                            if (viewholder != null) {
                                                // The same queue-index test getView uses: below 0
                                                // means the task is not queued.
                                                if (downloader.isTaskExsit(id) < 0) {
                                                    showUnDown(viewholder, PRODUCT_BOOK);
                                                } else {
                                                    showPause(viewholder, PRODUCT_BOOK);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception err) {

                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failure without a book ID only produces a toast.
            @Override
            public void onFalse(final String err) {
                DialogUtil.showToast(mContext, err);
            }

            // The matching visible rows switch to complete, which hides their download area.
            @Override
            public void onComplete(final String id) {
                Logger.e("下载完成", id + ":");
                try {
                    lv_books.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mList.size(); i++) {
                                try {
                                    if (mList.get(i).getBookBean().getId().equals(id)) {
                                        View view = lv_books.getChildAt(i);
                                        if (view != null) {
                                            QTBookViewHolder viewholder = (QTBookViewHolder) view.getTag();
                                            if (viewholder != null) {
                                                showComplete(viewholder, PRODUCT_BOOK);
                                            }
                                        }
                                    }
                                } catch (Exception err) {

                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        /**
         * Throttle timestamp shared by both progress observers.
         */
        private long updatetime = 0;

        /**
         * Stores the list and screen width, prepares two image option sets, gets the download
         * helpers, registers the four observers and resumes any pending book downloads with this
         * adapter's callback.
         */
        public QTBookAdapter(Activity c, ArrayList<QTBookBean> list) {
            this.mList = list;
            // Screen width in pixels: each row's main area is sized to it, and the swipe-to-delete
            // scroll math measures against it.
            this.width = ToolsUtil.getScreenPixels(c)[0];
            // Book covers: placeholder for loading, empty URI and failure, no memory cache, disk
            // cache on, down-sampling by powers of two and EXIF orientation respected.
            options7 = new DisplayImageOptions.Builder()
                    // 设置图片下载期间显示的图片
                    .showImageOnLoading(R.drawable.book_default)
                    // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageForEmptyUri(R.drawable.book_default)
                    // 设置图片加载或解码过程中发生错误显示的图片
                    .showImageOnFail(R.drawable.book_default)
                    // 设置下载的图片是否缓存在内存中
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();// 构建完成
            // Question-bank covers: same settings with a different placeholder.
            options = new DisplayImageOptions.Builder()
                    // 设置图片下载期间显示的图片
                    .showImageOnLoading(R.drawable.loading_img_befault)
                    // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageForEmptyUri(R.drawable.loading_img_befault)
                    // 设置图片加载或解码过程中发生错误显示的图片
                    .showImageOnFail(R.drawable.loading_img_befault)
                    // 设置下载的图片是否缓存在内存中
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
            // Download table helper for question banks; the observers and getView read download
            // state through it, and rows are inserted and updated through it.
            helper = DownloadTikuHelper.getInstance(c);
            downloader = FileDownloader.createFileDownloader(c);
            tikudownloader = TikuFileDownloader.createFileDownloader(c);

            // Each observer gets a Handler made on the constructing thread, the main thread in
            // onCreate, so onChange arrives there; descendant URIs are included for all four.
            mTikuDownloadStateObserver = new TikuDownloadStateObserver(new Handler());
            c.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_tikudown_state"), true, mTikuDownloadStateObserver);

            mTikuDownloadProgressObserver = new TikuDownloadProgressObserver(new Handler());
            c.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_tikudown_stateandprogress"), true, mTikuDownloadProgressObserver);
            mNewTikuUpdateStateObserver = new TikuUpdateStateObserver(new Handler());
            c.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_tiku_update_state"), true, mNewTikuUpdateStateObserver);
            mNewTikuUpdateProgressObserver = new TikuUpdateProgressObserver(new Handler());
            c.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_tiku_update_progress"), true, mNewTikuUpdateProgressObserver);
            // Restarts pending book downloads as soon as the adapter exists, so rows can receive
            // progress from the start.
            BookUtil.beginBookDownloadTask(c, callback, downloader);
        }

        /**
         * Asks the server which fully downloaded question banks have newer versions. The comma
         * list of their IDs is sent with an MD5 token made from the list between a fixed prefix
         * and suffix; banks reported as needing an update get isUpdate "1" and an update state of
         * "0", and their visible rows are redrawn. The request has no error listener.
         */
        public void checkUpdate() {
            String checklist = getCheckList(qtBookList);
            // Nothing is sent when no bank is fully downloaded or the list could not be built.
            if (checklist == null || checklist.equals("")) return;
            Map<String, String> map = new HashMap<String, String>();
            map.put("QuePlans", checklist);
            map.put("token", MD5Util.md5To32("GetVersions_" + checklist + "_TOKEN_SALT"));
            PostResquest.LogURL("接口", URL.GetVersions, map, "检查题库更新");
            SCApplication.mQueue.add(new PostResquest(map, Method.POST, URL.GetVersions,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String res = NetUtil.JSONTokener(response);
                            // Local beans of the fully downloaded banks, keyed by question ID,
                            // which the parser compares with the server reply.
                            HashMap<String, OffLineTikuBean> list = getUpdateList(qtBookList);
                            ArrayList<OffLineTikuBean> updateList = ParserJson.getNeedUpdateList(mContext, res, list);
                            if (updateList == null || updateList.size() <= 0) return;
                            for (int i = 0; i < updateList.size(); i++) {
                                try {
                                    String qid = updateList.get(i).getQuestionID();
                                    for (int k = 0; k < qtBookList.size(); k++) {
                                        if (qtBookList.get(k).getPlat() != 3) continue;
                                        OffLineTikuBean tiKu = qtBookList.get(k).getTikuBean();
                                        // Only the product row holding the returned question ID is
                                        // changed; rows with no bean or another ID are skipped.
                                        if (tiKu == null || !tiKu.getQuestionID().equals(qid)) continue;
                                        qtBookList.get(k).getTikuBean().setIsUpdate("1");
                                        // Update state "0" marks an update that is available but
                                        // not running, so refleshUpdateTiku shows the complete
                                        // button with the new-content badge.
                                        SharedUtil.setTikuState(mContext, tiKu.getQuestionID(), "0");
                                        View view = lv_books.getChildAt(k);
                                        if (view != null) {
                                            QTBookViewHolder viewholder = (QTBookViewHolder) view.getTag();
                                            if (viewholder != null) {
                                                refleshUpdateTiku(qtBookList.get(k).getTikuBean(), viewholder);
                                            }
                                        }
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                    }, null));
        }

        /**
         * Returns the list-side beans of question banks whose stored download state is 3 (fully
         * downloaded), keyed by question ID; null for an empty list or on any exception.
         */
        private HashMap<String, OffLineTikuBean> getUpdateList(ArrayList<QTBookBean> list) {
            if (list == null || list.size() == 0) return null;
            try {
                HashMap<String, OffLineTikuBean> tikulist = new HashMap<String, OffLineTikuBean>();
                String userID = SharedUtil.getTkUserId(mContext);
                if (userID == null || userID.equals("")) userID = "0";
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getPlat() != 3) continue;
                    OffLineTikuBean tiKu = list.get(i).getTikuBean();
                    OffLineTikuBean bean = helper.checkTikuDown(tiKu.getQuestionID(), userID);
                    // The stored row is used only for its state; the map receives the bean from
                    // the product list.
                    if (bean != null && String.valueOf(3).equals(bean.getDownloadState())) {
                        tikulist.put(tiKu.getQuestionID(), tiKu);
                    } else {
                        continue;
                    }
                }
                return tikulist;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Joins the IDs of question banks whose stored download state is 3, e.g. banks A, B, C in
         * states 3, 1, 3 give "A,C,", and the last comma is then cut to "A,C". Returns "" when
         * none qualify and null for an empty list or on error.
         */
        private String getCheckList(ArrayList<QTBookBean> list) {
            if (list == null || list.size() == 0) return null;
            try {
                StringBuffer buff = new StringBuffer();
                String userID = SharedUtil.getTkUserId(mContext);
                if (userID == null || userID.equals("")) userID = "0";
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getPlat() != 3) continue;
                    OffLineTikuBean tiKu = list.get(i).getTikuBean();
                    OffLineTikuBean bean = helper.checkTikuDown(tiKu.getQuestionID(), userID);
                    // Banks without a stored row or state are left out, the same as those still
                    // downloading.
                    if (bean != null && bean.getDownloadState() != null) {
                        if (bean.getDownloadState().equals(String.valueOf(3))) {
                            buff.append(bean.getQuestionID());
                            buff.append(",");
                        } else {
                            continue;
                        }
                    }
                }
                // Cuts the trailing comma only when something was appended, so an empty buffer
                // stays "".
                String checklist = buff.toString();
                if (buff.length() > 0) {
                    checklist = buff.substring(0, buff.length() - 1);
                }
                return checklist;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Swaps the list reference only; the caller must call notifyDataSetChanged afterwards.
         */
        public void setList(ArrayList<QTBookBean> list) {
            this.mList = list;
        }

        /**
         * Unregisters all four content observers. The back button, onBackPressed and onDestroy all
         * call it, and exceptions are printed and ignored.
         */
        public void destroy() {
            try {
                mContext.getContentResolver().unregisterContentObserver(mTikuDownloadStateObserver);
                mContext.getContentResolver().unregisterContentObserver(mTikuDownloadProgressObserver);
                mContext.getContentResolver().unregisterContentObserver(mNewTikuUpdateStateObserver);
                mContext.getContentResolver().unregisterContentObserver(mNewTikuUpdateProgressObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A null list counts as empty.
         */
        @Override
        public int getCount() {
            if (mList != null) {
                return mList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int arg0) {
            return mList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Binds one product row: reuses the holder from the tag, fills the type header, HTML
         * description, cover and name, sets the download state (by zip record, queue position or
         * stored bank state), and attaches the delete, download, open, detail and swipe listeners
         * on every bind so they capture this row's bean.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final QTBookViewHolder holder;
            View view;
            // New rows are inflated and their holder is stored as the tag; the observers and
            // callbacks later fetch it through getChildAt(...).getTag().
            if (convertView == null) {
                holder = new QTBookViewHolder();
                view = View.inflate(mContext, R.layout.qtbook_item, null);
                holder.ll_check_detail = (LinearLayout) view.findViewById(R.id.ll_check_detail);
                holder.rl = (RelativeLayout) view.findViewById(R.id.rl);
                // The main area is made exactly one screen wide, which the swipe math in the touch
                // listener relies on.
                holder.rl.setLayoutParams(new LinearLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
                holder.iv = (ImageView) view.findViewById(R.id.iv);
                holder.iv_print = (ImageView) view.findViewById(R.id.iv_print);
                holder.hasNew = (ImageView) view.findViewById(R.id.qtbook_item_hasnew);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.ll_open = (LinearLayout) view.findViewById(R.id.ll_open);
                holder.iv_open = (ImageView) view.findViewById(R.id.iv_open);
                holder.tv_open = (TextView) view.findViewById(R.id.tv_open);
                holder.sview = (HorizontalScrollView) view.findViewById(R.id.hs_sview);
                holder.tv_book_delete = (TextView) view.findViewById(R.id.tv_book_delete);
                holder.rl_book_download = (RelativeLayout) view.findViewById(R.id.rl_book_download);
                holder.iv_book_download = (ImageView) view.findViewById(R.id.iv_book_download);
                holder.roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
                // Progress values passed in are percentages.
                holder.roundProgressBar.setMax(100);
                holder.ll_top_info = view.findViewById(R.id.ll_top_info);
                holder.tv_top_info = (TextView) view.findViewById(R.id.tv_top_info);
                holder.tv_description = (TextView) view.findViewById(R.id.tv_description);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (QTBookViewHolder) view.getTag();
            }

            // Empty type or description hides that part, since recycled rows may carry the
            // previous row's text.
            final QTBookBean qtBookBean = mList.get(position);
            if (!TextUtils.isEmpty(qtBookBean.getType())) {
                holder.ll_top_info.setVisibility(View.VISIBLE);
                holder.tv_top_info.setText(qtBookBean.getType());
            } else {
                holder.ll_top_info.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(qtBookBean.getDescription())) {
                holder.tv_description.setVisibility(View.VISIBLE);
                holder.tv_description.setText(Html.fromHtml(qtBookBean.getDescription()));
            } else {
                holder.tv_description.setVisibility(View.GONE);
            }
            // Cleared on every bind so a recycled row shows no leftover image here.
            holder.iv_print.setImageResource(0);
            // Books (plat 1): package type 3 shows the full name, other types the name shortened
            // by BookUtil.getBookName with both limits 0.
            if (qtBookBean.getPlat() == 1) {
                mImageLoader.displayImage(qtBookBean.getPic(), holder.iv, options7);
                if (bookBean.getPackageType() == 3)
                    holder.tv_name.setText(qtBookBean.getName());
                else
                    holder.tv_name.setText(BookUtil.getBookName(qtBookBean.getName(), 0, 0));
                holder.tv_open.setText("立即阅读");
                // Zip-format books take their state from the completion check and the local
                // download record.
                if (qtBookBean.getBookBean().getBook_file() != null && qtBookBean.getBookBean().getBook_file().endsWith(".zip")) {
                    // With no complete file: no record shows not downloaded; a record not marked
                    // downloading shows pause when progress is above 0, otherwise not downloaded;
                    // a downloading record shows loading at progress 0 and the percentage
                    // otherwise.
                    if (BookUtil.checkDownloadComplete(mContext, qtBookBean.getBookBean()) == null) {
                        BookBean bookBean1 = DBAdapter.createDBAdapter(mContext).queryBean(qtBookBean.getBookBean().getId(), SharedUtil.getUserId(mContext));
                        if (bookBean1 == null) {
                            showUnDown(holder, PRODUCT_PDF);
                        } else if (!bookBean1.isDownload()) {
                            if (bookBean1.getProgress() <= 0) {
                                showUnDown(holder, PRODUCT_PDF);
                            } else {
                                showPause(holder, PRODUCT_PDF);
                            }
                        } else {
                            if (bookBean1.getProgress() <= 0) {
                                showLoading(holder, PRODUCT_PDF);
                            } else {
                                showDownProgress(holder, bookBean1.getProgress(), PRODUCT_PDF);
                            }
                        }
                    } else {
                        showComplete(holder, PRODUCT_PDF);
                    }
                } else {//h5
                    // Other books count as complete only when both the directory JSON and the
                    // cover JSON are stored and every file they list is on disk.
                    String book_info = SharedUtil.getLocalJson(mContext, qtBookBean.getBookBean().getId() + "netDir");
                    String book_cover = SharedUtil.getLocalJson(mContext, qtBookBean.getBookBean().getId() + "netCover");
                    if (!TextUtils.isEmpty(book_info) && !TextUtils.isEmpty(book_cover)
                            && BookUtil.isSingleBookDownLoadComple(mContext, qtBookBean.getBookBean().getId(), book_info, book_cover)) {
                        showComplete(holder, PRODUCT_BOOK);
                    } else {
                        // Otherwise the row follows the download queue: not queued, paused, or
                        // running, and only the task at index 0 shows a percentage while later
                        // tasks show the waiting icon.
                        int position1 = downloader.isTaskExsit(qtBookBean.getBookBean().getId());
                        if (position1 < 0) {
                            showUnDown(holder, PRODUCT_BOOK);
                        } else if (downloader.taskList.get(position1).pause) {
                            showPause(holder, PRODUCT_BOOK);
                        } else {
                            if (position1 == 0) {
                                showDownProgress(holder, downloader.taskList.get(position1).progress, PRODUCT_BOOK);
                            } else {
                                showLoading(holder, PRODUCT_BOOK);
                            }
                        }
                    }
                }
            } else if (qtBookBean.getPlat() == 3) {
                mImageLoader.displayImage(qtBookBean.getPic(), holder.iv, options);
                // Question banks (plat 3): package type 3 shows the full name, other types the
                // name shortened with limits 0 and 9.
                if (bookBean.getPackageType() == 3)
                    holder.tv_name.setText(qtBookBean.getName());
                else
                    holder.tv_name.setText(BookUtil.getBookName(qtBookBean.getName(), 0, 9));
                // The update badge is drawn first and the download state second; the second call's
                // show* helper decides the final button.
                refleshUpdateTiku(qtBookBean.getTikuBean(), holder);

                refleshTikuInfo(qtBookBean.getTikuBean(), holder);
            }

            // The delete button removes the row's local copy and resets its state; it is bound
            // anew on every bind so it acts on this row's bean.
            holder.tv_book_delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Books: the download is paused, the local row cleared of download, read state
                    // and progress, the queue task removed, cache and extracted files and the zip
                    // deleted, and the row shown as not downloaded with the kind matching its file
                    // type.
                    if (qtBookBean.getPlat() == 1) {
                        BookBean bookBean = qtBookBean.getBookBean();
                        String down_key = SharedUtil.getUserKey(mContext);
                        if (down_key == null || "".equals(down_key)) {
                            down_key = "default";
                        }
                        // The pause key is the book's file URL.
                        downloader.pause(bookBean.getBook_file());
                        DBAdapter.createDBAdapter(mContext).updateDownD(bookBean.getId(), down_key, 0);
                        bookBean.setDownload(false);
                        bookBean.setRead(0);
                        BookUtil.removeDownloadTask(mContext, bookBean.getId());
                        // The loading dialog is passed so the cache deletion can show it.
                        BookUtil.deleteBookFileCache(mContext, bookBean.getId(), bookBean.getBook_file(), pd);
                        DownloadUtil.deleteDownload(mContext, bookBean);
                        DownloadUtil.deleteZip(mContext, bookBean);
                        DBAdapter.createDBAdapter(mContext).updateDownAll(bookBean.getId(), down_key, 0, bookBean.isBuy() ? 1 : 0, 0);
                        DBAdapter.createDBAdapter(mContext).updateDownR(bookBean.getId(), down_key, 0);
                        bookBean.setProgress(0);
                        showUnDown(holder, bookBean.getBook_file() != null && bookBean.getBook_file().endsWith(".zip") ? PRODUCT_PDF : PRODUCT_BOOK);
                    } else if (qtBookBean.getPlat() == 3) {
                        // Question banks: the row switches to not downloaded at once, then sync
                        // dates, download thread, zip download, service maps, open offline
                        // databases and update state are reset.
                        showUnDown(holder, PRODUCT_TK);
                        final OffLineTikuBean tikubean = qtBookBean.getTikuBean();
                        SharedUtil.setTkSynchroDate(mContext, tikubean.getQuestionID(), 0);
                        SharedUtil.setTkCollectSyncDate(mContext, tikubean.getQuestionID(), 0);
                        // A running download thread is stopped before its entry is removed from
                        // the service maps.
                        BaseThread t = DownLoadService.mDownLoadThreads.get(tikubean.getQuestionID());
                        if (t != null)
                            t.stopDownLoad();
                        TikuFileDownloader downloader = TikuFileDownloader.createFileDownloader(mContext);
                        // The zip is keyed by the bank's download URL, so pause and delete must
                        // use this exact form.
                        String key = URL.BaseInterface_TKDown + tikubean.getQuestionID() + "/UpdateFiles._.zip";

                        downloader.pause(key);
                        downloader.deleteFile(key);

                        DownLoadService.mDownLoadThreads.remove(tikubean.getQuestionID());
                        DownLoadService.mDownload.remove(tikubean.getQuestionID());
                        try {
                            // Dropping the cached databases makes the next offline open start from
                            // fresh files.
                            DownloadDBHelper.offlinedbs.put(tikubean.getQuestionID(), null);
                            OffLineDBHelper.reset(SharedUtil.getFriendId(mContext) + "_" + tikubean.getQuestionID(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Update state "0" for this bank, so no update progress is shown for it.
                        SharedUtil.setTikuState(mContext, tikubean.getQuestionID(), String.valueOf(0));
                        // After 200 ms the bean's state, progress, sizes and update flag are
                        // zeroed and saved, giving the stopped thread time before the table row is
                        // overwritten.
                        lv_books.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    tikubean.setDownloadState(String.valueOf(0));
                                    tikubean.setProgress("0");
                                    tikubean.setAllProgress("0");
                                    tikubean.setProgress("0");
                                    tikubean.setZipSize("0");
                                    tikubean.setDownloadSize("0");
                                    tikubean.setIsUpdate("0");
                                    helper.updateTikuStateAndProgress(tikubean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 200);
                        // The bank's folder under each of the two download paths is deleted by a
                        // background task; remove stops early if the bank starts downloading again
                        // meanwhile.
                        String path = StorageUtil.getDownloadPath(mContext);
                        final File file = new File(path, "/" + tikubean.getQuestionID());
                        if (file.exists()) {
                            ITask task = new ITask() {

                                @Override
                                public void onTaskNumChanged(int a) {

                                }

                                @Override
                                public void execute() {
                                    remove(file, tikubean);
                                }
                            };
                            TaskManagerFactory.createDataTaskManager().addTask(task);
                        }

                        final File file2 = new File(StorageUtil.getDownloadPath2(mContext), "/" + tikubean.getQuestionID());
                        if (file2.exists()) {
                            ITask task = new ITask() {

                                @Override
                                public void onTaskNumChanged(int a) {

                                }

                                @Override
                                public void execute() {
                                    remove(file2, tikubean);
                                }
                            };
                            TaskManagerFactory.createDataTaskManager().addTask(task);
                        }
                    }
                    // Scrolls the row back so the delete button is hidden again: with a 1080 px
                    // screen and the button's left edge at 800 px, smoothScrollBy(-280) brings the
                    // main area back into view.
                    final int[] location = new int[2];
                    holder.tv_book_delete.getLocationOnScreen(location);
                    final int x = location[0];
                    holder.sview.smoothScrollBy(x - width, 0);
                }
            });
            // The download area starts, resumes or pauses a download; exceptions are printed so a
            // bad row does not crash the list.
            holder.rl_book_download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        if (qtBookBean.getPlat() == 1) {
                            // Zip books delegate to the row click, which only reports that the
                            // format is not supported.
                            if (qtBookBean.getBookBean().getBook_file() != null && qtBookBean.getBookBean().getBook_file().endsWith(".zip")) {
                                holder.rl.performClick();
                            } else {
                                String book_info = SharedUtil.getLocalJson(mContext, qtBookBean.getBookBean().getId() + "netDir");
                                String book_cover = SharedUtil.getLocalJson(mContext, qtBookBean.getBookBean().getId() + "netCover");
                                // A book found complete only updates its display, since there is
                                // nothing to download.
                                if (!TextUtils.isEmpty(book_info) && !TextUtils.isEmpty(book_cover)
                                        && BookUtil.isSingleBookDownLoadComple(mContext, qtBookBean.getBookBean().getId(), book_info, book_cover)) {//完成
                                    showComplete(holder, PRODUCT_BOOK);
                                } else {
                                    // Not queued starts a single-book download and shows loading;
                                    // paused clears the flag and restarts the queue; running sets
                                    // the pause flag and shows pause.
                                    int postion1 = downloader.isTaskExsit(qtBookBean.getBookBean().getId());
                                    if (postion1 < 0) {//没有下载该任务
                                        BookUtil.startDownloadSingleBook(mContext, false, qtBookBean.getBookBean().getId(), callback);
                                        showLoading(holder, PRODUCT_BOOK);
                                    } else if (downloader.taskList.get(postion1).pause) {//恢复
                                        // Resuming just clears the flag; beginBookDownloadTask
                                        // then processes the queue again.
                                        downloader.taskList.get(postion1).pause = false;
                                        showLoading(holder, PRODUCT_BOOK);
                                        BookUtil.beginBookDownloadTask(mContext, callback, downloader);
                                    } else {
                                        // Pausing only sets the flag, which the downloader reads.
                                        downloader.taskList.get(postion1).pause = true;
                                        showPause(holder, PRODUCT_BOOK);
                                    }
                                }
                            }
                        } else if (qtBookBean.getPlat() == 3) {
                            // isRead false makes a tap here pause a running bank download and
                            // skips the auto-download setting.
                            downloadTK(holder, qtBookBean, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A row tap opens the product: books through setBookBeanAndRead, question banks
            // through setTikuBeanAndRead.
            holder.rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        if (qtBookBean.getPlat() == 1) {
                            setBookBeanAndRead(holder, qtBookBean);
                        } else if (qtBookBean.getPlat() == 3) {
                            setTikuBeanAndRead(holder, qtBookBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The open button behaves exactly like tapping the row.
            holder.ll_open.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    holder.rl.performClick();
                }
            });
            // Opens the intro page when the book's info URL or the bank's abstract URL is present;
            // otherwise nothing happens.
            holder.ll_check_detail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (qtBookBean.getPlat() == 1) {
                        BookBean bookBean = qtBookBean.getBookBean();
                        if (!TextUtils.isEmpty(bookBean.getInfo())) {
                            Intent intent = new Intent(mContext, BookWebActivity.class);
                            intent.putExtra("title", "简介");
                            intent.putExtra("url", bookBean.getInfo());
                            intent.putExtra("LEFT_TITLE", "详情");
                            QTBookActivityOld.this.startActivity(intent, -1);
                        }

                    } else if (qtBookBean.getPlat() == 3) {
                        OffLineTikuBean bean = qtBookBean.getTikuBean();
                        if (!TextUtils.isEmpty(bean.getAbstractUrl())) {
                            Intent intent = new Intent(mContext, BookWebActivity.class);
                            intent.putExtra("title", "简介");
                            intent.putExtra("url", bean.getAbstractUrl());
                            intent.putExtra("LEFT_TITLE", "详情");
                            QTBookActivityOld.this.startActivity(intent, -1);
                        }
                    }
                }
            });
            // Snaps the horizontal swipe so the delete button is either fully shown or hidden, and
            // tells the outer scroll view when a swipe is under way.
            holder.sview.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // While dragging, the outer InnerScrollView is flagged as touched; the
                        // flag is cleared when the finger lifts.
                        case MotionEvent.ACTION_MOVE:
                            if (!scrollView.getTouch()) {
                                scrollView.setTouch(true);
                            }
                            break;
                        // The snap is decided from where the delete button sits on screen when the
                        // finger lifts.
                        case MotionEvent.ACTION_UP:
                            scrollView.setTouch(false);
                            final int[] location = new int[2];
                            holder.tv_book_delete.getLocationOnScreen(location);
                            final int left = location[0];
                            int mid = holder.tv_book_delete.getWidth() / 2;
                            // Less than half the button showing snaps it away, e.g. screen 1080,
                            // button 200 wide with its left at 1000: 80 px show, below 100, so
                            // scroll by -80. With its left at 950, 130 px show, so scroll by -130
                            // + 200 = +70 to reveal it fully.
                            if (width - left < mid) {
                                // The snap waits 20 ms so the scroller finishes its own handling
                                // of the release first.
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            holder.sview.smoothScrollBy(left - width, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 20);
                            } else {
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            holder.sview.smoothScrollBy(left - width + holder.tv_book_delete.getWidth(), 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 20);
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false lets the horizontal scroller still receive and handle every
                    // touch itself.
                    return false;

                }
            });
            return view;
        }

        /**
         * Deletes the direct children of a directory; File.delete does not remove non-empty
         * subdirectories. A path that is not a directory only shows a toast.
         */
        public void deleteFile(File file) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files.length == 0 && files == null) {

                } else {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
            } else {
                DialogUtil.showToast(mContext, "文件不存在！");
            }
        }

        /**
         * Deletes a single regular file; anything else, including null, shows a toast.
         */
        public void deleteFile2(File file) {
            if (file != null && file.isFile()) {
                file.delete();
            } else {
                DialogUtil.showToast(mContext, "文件不存在！");
            }
        }

        /**
         * Recursively deletes a bank's folder. Before each child it re-reads the bank's stored
         * download state and stops at once when that is above 0, because a new download has
         * started and the remaining files stay. Every entry is renamed to its path plus the
         * current time in milliseconds, and the renamed entry is deleted.
         */
        public void remove(File file, OffLineTikuBean bean) {

            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    OffLineTikuBean bean2 = helper.querryBean(bean.getQuestionID(), bean.getUserID());
                    if (bean2 != null && bean2.getDownloadState() != null) {
                        try {
                            // A state that cannot be parsed is ignored and deletion goes on.
                            if (Integer.parseInt(bean2.getDownloadState()) > 0) {
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                    remove(f, bean);
                }
                // The directory itself is renamed and deleted only after all of its children were
                // visited.
                File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
                file.renameTo(to);
                to.delete();
            } else {
                File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
                file.renameTo(to);
                to.delete();
            }
        }

        /**
         * Starts, pauses, resumes, retries or updates a question-bank download based on its stored
         * state (0 none, 1 downloading, 2 paused, 3 complete, 4 or 5 error). isRead true means the
         * call comes from opening the bank: it runs only when auto-download is on and never pauses
         * a running download.
         */
        private void downloadTK(QTBookViewHolder holder, final QTBookBean qtBookBean, boolean isRead) {
            if (isRead) {
                if (!ToolsUtil.isAutoDownload(mContext)) return;
            }
            OffLineTikuBean tikubean = qtBookBean.getTikuBean();
            String userID = SharedUtil.getTkUserId(mContext);
            if (userID == null || userID.equals("")) userID = "0";
            // A bank without a stored row gets one inserted under the current user ID, or "0", and
            // is read back so bean is never a fresh in-memory object.
            OffLineTikuBean bean = helper.checkTikuDown(tikubean.getQuestionID(), userID);
            if (bean == null) {//不存在该表
                tikubean.setUserID(userID);
                helper.insertTiku(tikubean);
                bean = helper.checkTikuDown(tikubean.getQuestionID(), userID);
            }
            // The row index comes from the map entry fillData made, so the bank's question ID must
            // already be in the map.
            bean.setPosition(map.get(bean.getQuestionID()).getPosition());
            map.put(bean.getQuestionID(), bean);
            // The stored state is a string and must parse as a number here.
            int downloadstate = Integer.parseInt(bean.getDownloadState());
            // A complete bank flagged for an update starts the update unless one is already
            // running (state "1"), and only when online; without the flag the row just shows
            // complete.
            if (downloadstate == 3) {//更新
                if ("1".equals(tikubean.getIsUpdate())) {
                    if (!com.alrovia.tk.util.HttpUtil.checkNet(mContext)) {
                        alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                    } else {
                        if (SharedUtil.getTikuUpdateState(mContext, tikubean.getQuestionID()) != null
                                && SharedUtil.getTikuUpdateState(mContext, tikubean.getQuestionID()).equals("1")) {
                            return;
                        } else {
                            startTikuUpdate(bean, isRead);
                            showLoading(holder, PRODUCT_TK);
                        }
                    }
                } else {
                    showComplete(holder, PRODUCT_TK);
                }
            } else {//下载
                // Every state other than complete needs a network connection; offline, only the
                // alert appears.
                if (!com.alrovia.tk.util.HttpUtil.checkNet(mContext)) {
                    alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                } else {
                    // Pausing stores state 2, stops the thread, removes the bank from the service
                    // maps, pauses the zip by its URL key and saves the state before showing
                    // pause.
                    if (downloadstate == 1 && !isRead) {//pause
                        Logger.i(bean.getQuestionID(), "暂停下载");
                        bean.setDownloadState(String.valueOf(2));
                        BaseThread t = DownLoadService.mDownLoadThreads.get(bean.getQuestionID());
                        if (t != null)
                            t.stopDownLoad();
                        DownLoadService.mDownLoadThreads.remove(bean.getQuestionID());
                        DownLoadService.mDownload.remove(bean.getQuestionID());

                        String key = URL.BaseInterface_TKDown + bean.getQuestionID() + "/UpdateFiles._.zip";
                        tikudownloader.pause(key);
                        helper.updateTikuDownloadState(bean);
                        showPause(holder, PRODUCT_TK);
                    } else if (downloadstate == 2 || downloadstate == 0) {//start
                        // Not started (0) and paused (2) both begin a download.
                        Logger.i(bean.getQuestionID(), "开始下载");
                        showLoading(holder, PRODUCT_TK);
                        startTikuDownLoad(bean);
                    } else if (downloadstate == 4 || downloadstate == 5) {//error
                        // Error states show loading, and a new download starts only when no thread
                        // is running for this bank (isThreadRun returns -1).
                        showLoading(holder, PRODUCT_TK);
                        if (DownLoadService.isThreadRun(bean.getQuestionID()) == -1) {
                            showLoading(holder, PRODUCT_TK);
                            startTikuDownLoad(bean);
                        }
                    }
                }
            }
        }

        /**
         * Opens a question bank. Complete banks open offline unless an update is flagged; then,
         * when online, the online version opens and the update starts. Incomplete banks open
         * online, when there is a network, and the download is started with isRead true.
         */
        private void setTikuBeanAndRead(QTBookViewHolder holder, QTBookBean qtBookBean) {
            OffLineTikuBean tikubean = qtBookBean.getTikuBean();
            String userID = SharedUtil.getTkUserId(mContext);
            if (userID == null || userID.equals("")) userID = "0";
            OffLineTikuBean bean = helper.checkTikuDown(tikubean.getQuestionID(), userID);
            if (bean == null) {//不存在该表
                tikubean.setUserID(userID);
                helper.insertTiku(tikubean);
                bean = helper.checkTikuDown(tikubean.getQuestionID(), userID);
            }
            bean.setPosition(map.get(bean.getQuestionID()).getPosition());
            map.put(bean.getQuestionID(), bean);
            int downloadstate = Integer.parseInt(bean.getDownloadState());
            // Shows complete first; the update branch may replace it with loading.
            if (downloadstate == 3) {
                showComplete(holder, PRODUCT_TK);
                // With an update flagged and no network, only the alert appears and nothing opens.
                if ("1".equals(tikubean.getIsUpdate())) {
                    if (!com.alrovia.tk.util.HttpUtil.checkNet(mContext)) {
                        alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                    } else {
                        // Opened online first, because the local copy is out of date while the
                        // update runs.
                        openOnLineTiku(tikubean);
                        if (SharedUtil.getTikuUpdateState(mContext, tikubean.getQuestionID()) != null
                                && SharedUtil.getTikuUpdateState(mContext, tikubean.getQuestionID()).equals("1")) {
                            return;
                        } else {
                            startTikuUpdate(bean, true);
                            showLoading(holder, PRODUCT_TK);
                        }
                    }
                } else {
                    // The stored bean is passed, so the offline screen opens with the table's
                    // current values.
                    openOffLineTiku(bean, holder);
                }
            } else {
                if (!com.alrovia.tk.util.HttpUtil.checkNet(mContext)) {
                    alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();

                        }
                    });
                } else {
                    // The online bank opens while the download starts behind it; with isRead true
                    // the download obeys the auto-download setting and never pauses a running one.
                    openOnLineTiku(tikubean);
                    downloadTK(holder, qtBookBean, true);
                    showLoading(holder, PRODUCT_TK);
                }
            }
        }

        /**
         * Opens the online question-bank screen with the bundle as "qtInfo" and the bank's ID,
         * name, count, price, size and image in a bundle extra, and stores the bundle's buy flag
         * for this bank and friend ID.
         */
        public void openOnLineTiku(OffLineTikuBean b) {
            Logger.i(b.getQuestionID(), "打开在线题库");
            Intent intent = new Intent();
            intent.putExtra("qtInfo", bookBean);
            Bundle bundle = new Bundle();
            Logger.e("questionID", b.getQuestionID());
            bundle.putString("questionID", b.getQuestionID());
            bundle.putString("questionName", b.getQuestionName());
            bundle.putString("questionCount", b.getQuestionCount());
            bundle.putString("questionCharge", b.getPrice());
            // The child bank inherits the bundle's purchase as "1" or "0".
            bundle.putString("isBuy", bookBean.isBuy() ? "1" : "0");
            SharedUtil.setQTProductIsBuy(mContext, b.getQuestionID(), SharedUtil.getFriendId(mContext), bookBean.isBuy() ? "1" : "0");
            bundle.putString("key_tiku_six_level_qname", b.getQuestionName());
            // The six-level extra is always null here; only its name key carries the bank's name.
            bundle.putSerializable("key_tiku_six_level", null);
            bundle.putString("questionSize", b.getQuestionSize());
            bundle.putString("pic", b.getQuestionImage());
            intent.setClass(mContext, DoTiKu1Activity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent, -1);
        }

        /**
         * Opens the offline question-bank screen after checking that its local database can be
         * opened. If opening throws, the local copy is discarded like a delete (folder removal,
         * zip, service maps, sync dates, database handles and stored state reset) and a fresh
         * download starts instead of opening.
         */
        public void openOffLineTiku(OffLineTikuBean removebean, QTBookViewHolder holder) {
            Logger.i(removebean.getQuestionID(), "打开离线题库");
            try {
                // The instance is only a check: its constructor throws when the downloaded
                // database is missing or damaged.
                new DownloadDBHelper(mContext, removebean.getQuestionID());
            } catch (Exception e) {
                try {
                    DialogUtil.showToast(mContext, "下载题库有误或已被删除，重新下载");
                    // Only the first download path is cleared here, through the same background
                    // removal used by delete.
                    String path = StorageUtil.getDownloadPath(mContext);
                    final File file = new File(path, "/" + removebean.getQuestionID());
                    if (file.exists()) {
                        ITask task = new ITask() {

                            @Override
                            public void onTaskNumChanged(int a) {

                            }

                            @Override
                            public void execute() {
                                remove(file, removebean);
                            }
                        };
                        TaskManagerFactory.createDataTaskManager().addTask(task);
                    }


                    // Zip is paused and deleted by the bank's download URL key, as in the delete
                    // button.
                    String key = URL.BaseInterface_TKDown + removebean.getQuestionID() + "/UpdateFiles._.zip";
                    tikudownloader.pause(key);
                    tikudownloader.deleteFile(key);

                    DownLoadService.mDownLoadThreads.remove(removebean.getQuestionID());
                    DownLoadService.mDownload.remove(removebean.getQuestionID());
                    SharedUtil.setTkSynchroDate(mContext, removebean.getQuestionID(), 0);
                    SharedUtil.setTkCollectSyncDate(mContext, removebean.getQuestionID(), 0);
                    try {
                        DownloadDBHelper.offlinedbs.put(removebean.getQuestionID(), null);
                        OffLineDBHelper.reset(SharedUtil.getFriendId(mContext) + "_" + removebean.getQuestionID(), null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // State, progress, sizes and update flag are zeroed before saving, so the
                    // download below starts from nothing.
                    removebean.setDownloadState(String.valueOf(0));
                    removebean.setProgress("0");
                    removebean.setAllProgress("0");
                    removebean.setProgress("0");
                    removebean.setZipSize("0");
                    removebean.setDownloadSize("0");
                    removebean.setIsUpdate("0");
                    helper.updateTikuStateAndProgress(removebean);
                    Logger.i(removebean.getQuestionID(), "开始下载");
                    // startTikuDownLoad sets the state to 1 and sends the begin-download
                    // broadcast.
                    startTikuDownLoad(removebean);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Returns without opening the screen; the user opens it again once the new
                // download has finished.
                return;
            }
            // Local copy works: the offline screen opens with the bundle, the bank's details and
            // the bundle's buy flag, which is also stored for this bank.
            Intent intent = new Intent();
            intent.putExtra("qtInfo", bookBean);
            intent.setClass(mContext, OffDoTiKu1Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("questionID", removebean.getQuestionID());
            bundle.putString("pic", removebean.getQuestionImage());
            bundle.putString("questionName", removebean.getQuestionName());
            bundle.putString("questionCount", removebean.getQuestionCount());
            bundle.putString("questionCharge", removebean.getPrice());
            bundle.putString("isBuy", bookBean.isBuy() ? "1" : "0");
            SharedUtil.setQTProductIsBuy(mContext, removebean.getQuestionID(), SharedUtil.getFriendId(mContext), bookBean.isBuy() ? "1" : "0");
            intent.putExtra("bundle", bundle);
            intent.putExtra("LEFT_TITLE", "返回");
            startActivity(intent, -1);
        }

        /**
         * Waiting state: download area with the loading icon, no progress ring, open button set
         * for the given kind.
         */
        private void showLoading(QTBookViewHolder holder, int type) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download.setImageResource(R.drawable.iv_book_loading);
            holder.roundProgressBar.setVisibility(View.GONE);
            setOpenButton(holder, type, false);
        }

        /**
         * Only zip books (PRODUCT_PDF) grey the open button when permission is false; other books
         * and question banks always show it red with their own icon.
         */
        private void setOpenButton(QTBookViewHolder holder, int type, boolean promission) {
            switch (type) {
                case PRODUCT_PDF:
                    if (promission) {
                        holder.tv_open.setTextColor(COLOR_RED);
                        holder.iv_open.setBackgroundResource(R.drawable.ic_open_book);
                    } else {
                        holder.tv_open.setTextColor(COLOR_GEAY);
                        holder.iv_open.setBackgroundResource(R.drawable.ic_open_no);
                    }
                    break;
                case PRODUCT_BOOK:
                    holder.tv_open.setTextColor(COLOR_RED);
                    holder.iv_open.setBackgroundResource(R.drawable.ic_open_book);
                    break;
                case PRODUCT_TK:
                    holder.tv_open.setTextColor(COLOR_RED);
                    holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper);
                    break;
                default:
                    break;
            }
        }

        /**
         * Paused state: pause icon with the progress ring showing its last value without text.
         */
        private void showPause(QTBookViewHolder holder, int type) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download.setImageResource(R.drawable.iv_book_pause);
            holder.roundProgressBar.setVisibility(View.VISIBLE);
            holder.roundProgressBar.setTextEnable(false);
            setOpenButton(holder, type, false);
        }

        /**
         * Complete: the whole download area is hidden and the open button is enabled.
         */
        private void showComplete(QTBookViewHolder holder, int type) {
            holder.rl_book_download.setVisibility(View.GONE);
            setOpenButton(holder, type, true);
        }

        /**
         * Not downloaded: download icon, no progress ring.
         */
        private void showUnDown(QTBookViewHolder holder, int type) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download.setImageResource(R.drawable.iv_book_download);
            holder.roundProgressBar.setVisibility(View.GONE);
            setOpenButton(holder, type, false);
        }

        /**
         * Percentage state: the icon goes transparent and the ring shows its text; the float is
         * cut to an int, so 42.9 shows 42.
         */
        private void showDownProgress(QTBookViewHolder holder, float progress, int type) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download.setImageResource(R.drawable.transparent);
            holder.roundProgressBar.setVisibility(View.VISIBLE);
            holder.roundProgressBar.setTextEnable(true);
            holder.roundProgressBar.setProgress((int) progress);
            setOpenButton(holder, type, false);
        }

        /**
         * Views of one product row, kept as the row's tag; callbacks and observers reach them
         * through lv_books.getChildAt(position).getTag().
         */
        public class QTBookViewHolder {
            LinearLayout ll_check_detail;
            RelativeLayout rl;
            ImageView iv;
            ImageView iv_print;
            TextView tv_name;
            LinearLayout ll_open;
            ImageView iv_open;
            HorizontalScrollView sview;
            TextView tv_book_delete;
            public RelativeLayout rl_book_download;
            public RoundProgressBar roundProgressBar;
            public ImageView iv_book_download;
            ImageView hasNew;
            public View ll_top_info;
            TextView tv_top_info;
            public TextView tv_description;
            TextView tv_open;
        }

        /**
         * Opens a child book. Zip-format books only get a toast. Otherwise the player is closed,
         * the bundle's buy flag is stored for the child, the cover view is passed to
         * setBookLocation, the child ID and the bundle are put in static Constants fields, and the
         * book opens with the bundle's buy flag.
         */
        private void setBookBeanAndRead(QTBookViewHolder holder, QTBookBean qtBookBean) {
            if (qtBookBean.getBookBean().getBook_file() != null && qtBookBean.getBookBean().getBook_file().endsWith(".zip")) {
                DialogUtil.showToast(mContext, "APP不支持该软件产品格式");
                return;
            }
            recycleVideo();
            SharedUtil.setQTProductIsBuy(mContext, qtBookBean.getBookBean().getId(), SharedUtil.getFriendId(mContext), bookBean.isBuy() ? "1" : "0");
            BookUtil.setBookLocation(mContext, qtBookBean.getBookBean(), holder.iv);
            // Static, so these stay set after this screen closes, and the next book opened
            // overwrites them.
            Constants.qtId = qtBookBean.getBookBean().getId();
            Constants.qtBean = bookBean;
            BookUtil.openBook(mContext, qtBookBean.getBookBean(), bookBean.isBuy());

        }

        /**
         * Starts updating a downloaded question bank by sending the begin-update broadcast. isRead
         * true means it comes from opening the bank and only runs when auto-download is on.
         */
        private void startTikuUpdate(OffLineTikuBean bean, boolean isRead) {
            try {
                if (isRead) {
                    if (!ToolsUtil.isAutoDownload(mContext)) return;
                }
                // Update state "1" and progress 0 are written before the network check, and
                // refleshUpdateTiku and the observers read them back from preferences.
                SharedUtil.setTikuState(mContext, bean.getQuestionID(), "1");
                SharedUtil.setTikuProgress(mContext, bean.getQuestionID(), 0);
                if (!com.alrovia.tk.util.HttpUtil.checkNet(mContext)) {
                    Logger.d(TAG, "startTikuUpdate: 无网络，未更新");
                    return;
                }
                // Missing storage or less than 100 of free space only shows a toast; the update is
                // still started.
                if (!ToolsUtil.ExistSDCard() || ToolsUtil.getSDFreeSize() < 100) {
                    DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.card_nomore));
                }
                // The bean is registered with the download service before the broadcast that names
                // it by question ID.
                DownLoadService.setmDownload(bean.getQuestionID(), bean);
                Intent i = new Intent();
                i.setAction(DownLoadSave.MESSAGE_BEGIN_UPDATE);
                // From Android 8 the broadcast names DownloadReceiver explicitly, since implicit
                // broadcasts no longer reach manifest-declared receivers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    i.setComponent(new ComponentName(mContext, DownloadReceiver.class));
                }
                i.putExtra("questionID", bean.getQuestionID());
                mContext.sendBroadcast(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Starts or resumes a question-bank download: checks the network, warns about storage,
         * saves the state, registers the bean with the service and sends the begin-download
         * broadcast, naming the receiver explicitly on Android 8 and later.
         */
        private void startTikuDownLoad(OffLineTikuBean bean) {
            try {
                if (!com.alrovia.tk.util.HttpUtil.checkNet(mContext)) {
                    Logger.d(TAG, "startTikuDownLoad: 无网络，未下载");
                    return;
                }
                if (!ToolsUtil.ExistSDCard() || ToolsUtil.getSDFreeSize() < 100) {
                    DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.card_nomore));
                }
                // Error states 4 and 5 are kept as they are; every other state becomes 1
                // (downloading) before saving.
                if (Integer.parseInt(bean.getDownloadState()) != 4 && Integer.parseInt(bean.getDownloadState()) != 5)
                    bean.setDownloadState(String.valueOf(1));
                // Saved before the broadcast, so the observers already see the new state when the
                // service starts.
                helper.updateTikuDownloadState(bean);
                DownLoadService.setmDownload(bean.getQuestionID(), bean);
                Intent i = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    i.setComponent(new ComponentName(mContext, DownloadReceiver.class));
                }
                i.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
                i.putExtra("questionID", bean.getQuestionID());
                mContext.sendBroadcast(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Draws the update part of a question-bank row: with isUpdate "1" the new-content badge
         * shows, and the row shows update progress from preferences while the update state is "1",
         * otherwise the complete button.
         */
        private void refleshUpdateTiku(OffLineTikuBean b, QTBookViewHolder holder) {
            if (b.getIsUpdate() != null && b.getIsUpdate().equals("1")) {
                holder.hasNew.setVisibility(View.VISIBLE);
                // The stored update state must not be null here.
                if (SharedUtil.getTikuUpdateState(mContext, b.getQuestionID()).equals("1")) {
                    showDownProgress(holder, SharedUtil.getTikuUpdateProgress(mContext, b.getQuestionID()), PRODUCT_TK);
                } else {
                    showComplete(holder, PRODUCT_TK);
                }
            } else {
                // No update flagged: badge hidden and row complete.
                holder.hasNew.setVisibility(View.GONE);
                showComplete(holder, PRODUCT_TK);
            }
        }

        /**
         * Draws a question-bank row from its stored download state: no row is not downloaded, 3
         * complete, 1 a percentage or loading, 2 paused, 0 not downloaded, 4 or 5 paused only when
         * no thread is running. Any other value leaves the row unchanged. Also labels the open
         * button for practice.
         */
        private void refleshTikuInfo(OffLineTikuBean b, QTBookViewHolder holder) {
            holder.tv_open.setText("立即做题");
            String userID = SharedUtil.getTkUserId(mContext);
            if (userID == null || userID.equals("")) userID = "0";
            OffLineTikuBean bean = helper.checkTikuDown(b.getQuestionID(), userID);
            if (bean == null) {
                showUnDown(holder, PRODUCT_TK);
            } else {
                // The stored state must parse as a number.
                int downloadstate = Integer.parseInt(bean.getDownloadState());

                if (downloadstate == 3) {
                    showComplete(holder, PRODUCT_TK);
                } else if (Integer.parseInt(bean.getDownloadState()) == 1) {
                    // Progress and total are stored as decimal strings.
                    double npro = Double.parseDouble(bean.getProgress());
                    double totalpro = Double.parseDouble(bean.getAllProgress());
                    double processvalue = 0;
                    // A total of 0 keeps the value at 0 and the row shows loading; otherwise e.g.
                    // 3.2 of 8 gives 40, and 0.1 of 8 gives 1.25, which rounds up to 2.
                    if (totalpro != 0) {
                        processvalue = npro * 100 / totalpro;
                    }
                    if (processvalue > 0) {
                        showDownProgress(holder, (int) Math.ceil(processvalue), PRODUCT_TK);
                    } else {
                        showLoading(holder, PRODUCT_TK);
                    }
                } else if (downloadstate == 2) {
                    showPause(holder, PRODUCT_TK);
                } else if (downloadstate == 0) {
                    showUnDown(holder, PRODUCT_TK);
                } else if (downloadstate == 4 || downloadstate == 5) {
                    // While a thread is still running for an errored bank, the row keeps what it
                    // showed before.
                    if (DownLoadService.isThreadRun(bean.getQuestionID()) == -1) {
                        showPause(holder, PRODUCT_TK);
                    }
                }
            }
        }
    }

    /**
     * Play list adapter. Views are inflated anew on every call, not recycled. Header rows show the
     * course name with an arrow and fold their course's videos; video rows show name, minutes,
     * size and a cached mark, and start playback. Collapsed videos render as an empty placeholder.
     */
    private class VedioAdapter extends BaseAdapter {
        private ArrayList<VideoBean> mList;
        private Drawable down;
        private Drawable up;
        private int color_n = Color.parseColor("#333333");
        private int color_y = Color.parseColor("#fd8985");

        public VedioAdapter(Activity c, ArrayList<VideoBean> list) {
            this.mList = list;
            // Arrow drawables for folded and open headers; bounds are set before each use because
            // setCompoundDrawables draws with the drawable's own bounds.
            down = getResources().getDrawable(R.drawable.video_down);
            up = getResources().getDrawable(R.drawable.video_up);
        }

        public void setList(ArrayList<VideoBean> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            if (mList != null) {
                return mList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int arg0) {
            return mList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Headers and videos share one list, and isHead marks the headers.
            final VideoBean vebean = mList.get(position);
            if (vebean.isHead()) {
                View view = View.inflate(mContext, R.layout.vedio_top, null);
                VedioViewHolder holder = new VedioViewHolder();
                holder.tv_vediotypename = (TextView) view.findViewById(R.id.tv_vediotypename);
                view.setTag(holder);
                holder.tv_vediotypename.setText(vebean.getCourseName());
                if (vebean.isHide()) {
                    // Each arrow is a 16 dp square.
                    down.setBounds(0, 0, DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
                    holder.tv_vediotypename.setCompoundDrawables(null, null, down, null);
                } else {
                    up.setBounds(0, 0, DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
                    holder.tv_vediotypename.setCompoundDrawables(null, null, up, null);
                }
                // Tapping a header flips its hidden flag and copies it to the videos of the same
                // course order ID that follow it, then redraws the list.
                holder.tv_vediotypename.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            String courseOrderId = vebean.getCourseOrderId();
                            vebean.setHide(!vebean.isHide());
                            // The walk starts at the header, skips headers and stops at the first
                            // video of another course: for [H(a), v(a), v(a), H(b), v(b)], tapping
                            // H(a) changes rows 1 and 2, skips row 3 and stops at row 4.
                            for (int i = position; i < mList.size(); i++) {
                                if (!mList.get(i).isHead()) {
                                    if (mList.get(i).getCourseOrderId().equals(courseOrderId)) {
                                        mList.get(i).setHide(vebean.isHide());
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();
                    }
                });
                return view;
            } else {
                // Hidden videos return a placeholder view with no holder tag, so nothing below
                // runs for them.
                View view = View.inflate(mContext, R.layout.vedio_item, null);
                if (vebean.isHide()) {
                    return View.inflate(mContext, R.layout.item_null_info, null);
                }
                VedioViewHolder holder = new VedioViewHolder();
                holder.tv_vedioname = (TextView) view.findViewById(R.id.tv_vedioname);
                // The video the player is playing is drawn in the highlight colour, all others in
                // the normal colour, and also when no player exists.
                if (videoWindow != null) {
                    if (videoWindow.isPlay(vebean)) {
                        holder.tv_vedioname.setTextColor(color_y);
                    } else {
                        holder.tv_vedioname.setTextColor(color_n);
                    }
                } else {
                    holder.tv_vedioname.setTextColor(color_n);
                }
                holder.tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
                // The TimeUtil value is divided by 60000 and rounded for the minutes label, e.g.
                // 1,530,000 gives 25.5, shown as 26.
                long second = TimeUtil.getStringTimeToSecond(vebean.getvTime());
                holder.tv_video_time.setText((int) Math.round(second / 60000d) + "分钟");
                holder.tv_video_size = (TextView) view.findViewById(R.id.tv_video_size);
                holder.tv_video_size.setText(FileUtils.formetFileSize(vebean.getvSize()));
                holder.tv_download_complete = view.findViewById(R.id.tv_download_complete);
                // The cached mark shows only when a downloaded file path is stored for this video
                // ID.
                if (TextUtils.isEmpty(VideoDownload.getInstance(mContext).getDownloadVideo(mContext, vebean.getId()))) {
                    holder.tv_download_complete.setVisibility(View.INVISIBLE);
                } else {
                    holder.tv_download_complete.setVisibility(View.VISIBLE);
                }

                holder.ll_play = (LinearLayout) view.findViewById(R.id.ll_play);
                // Offline, an uncached video only gets an alert; on a mobile network it needs
                // confirmation; otherwise it plays at once. Both playing paths save a play record,
                // rebuild the player if needed, start the list at this position and redraw for the
                // highlight.
                holder.ll_play.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // download state 2: the video is fully cached locally
                        if (!com.alrovia.tk.util.HttpUtil.checkNet(mContext) &&
                                VideoDownload.getInstance(mContext).getDownloadState(mContext, vebean) != 2) {
                            alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            });
                        } else if (!com.alrovia.tk.util.HttpUtil.isWifi(mContext) &&
                                VideoDownload.getInstance(mContext).getDownloadState(mContext, vebean) != 2) { // 非wifi环境下播放
                            alert = DialogUtil.showAlert(mContext, "温馨提示", "你正在使用非WiFi网络\n继续播放需消耗流量", "继续", "取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    SharedUtil.setVideoRecord(mContext, vebean.getId(), productID, bookBean.getName(), bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(), vebean.getName());
                                    // A null player, after recycleVideo, is rebuilt before use.
                                    if (videoWindow == null) initVideo();
                                    // The numbers passed are 0, 48 dp, the screen width and the
                                    // width times 9/16 plus 48 dp; on a 1080 px wide screen at
                                    // density 3 that is 0, 144, 1080 and 751.
                                    videoWindow.startVideoList(position, mList, 0,
                                            DensityUtil.dip2px(mContext, 48), (int) screen[0], (int) screen[0] * 9 / 16 + DensityUtil.dip2px(mContext, 48), bookBean);
                                    notifyDataSetChanged();
                                }
                            }, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();

                                }
                            });
                        } else {
                            SharedUtil.setVideoRecord(mContext, vebean.getId(), productID, bookBean.getName(), bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(), vebean.getName());
                            if (videoWindow == null) initVideo();
                            videoWindow.startVideoList(position, mList, 0,
                                    DensityUtil.dip2px(mContext, 48), (int) screen[0], (int) screen[0] * 9 / 16 + DensityUtil.dip2px(mContext, 48), bookBean);
                            notifyDataSetChanged();
                        }
                    }
                });
                // The play area carries its video as the tag.
                holder.ll_play.setTag(vebean);
                // The name comes from the activity's vedioList at this position, the same list
                // fillData passed to this adapter.
                holder.tv_vedioname.setText("•  " + vedioList.get(position).getName());
                view.setTag(holder);
                return view;
            }
        }

        /**
         * Views of one row; header rows fill only tv_vediotypename, and video rows fill the rest.
         */
        public class VedioViewHolder {
            public LinearLayout ll_play;
            public TextView tv_vedioname;
            public TextView tv_vediotypename;
            public TextView tv_video_time;
            public TextView tv_video_size;
            public View tv_download_complete;
        }
    }


    /**
     * Cache panel adapter over the same video list. Types are -1 footer (always one extra row), 0
     * hidden video, 1 header and 2 video. It registers a VideoDownload listener in its
     * constructor; onDestroy replaces that listener with null. It also keeps total size and length
     * for the summary line.
     */
    private class VedioDownloadAdapter extends RecyclerView.Adapter {
        private ArrayList<VideoBean> mList;
        private Drawable down;
        private Drawable up;
        /**
         * Sums over the whole list recomputed in setList: totalSize in bytes from getvSize,
         * totalSeconds from TimeUtil, and downloadSize refilled by refleshDownloadInfo.
         */
        private long totalSize;
        private long downloadSize;
        private long totalSeconds;

        public VedioDownloadAdapter(Activity c, ArrayList<VideoBean> list) {
            this.mList = list;
            down = c.getResources().getDrawable(R.drawable.video_down);
            down.setBounds(0, 0, DensityUtil.dip2px(c, 16), DensityUtil.dip2px(c, 16));
            up = c.getResources().getDrawable(R.drawable.video_up);
            up.setBounds(0, 0, DensityUtil.dip2px(c, 16), DensityUtil.dip2px(c, 16));
            // Download events can arrive off the UI thread, so every view change is moved there
            // with runOnUiThread; per-video changes only rebind the row when it is visible.
            VideoDownload.getInstance(c).addDownloadListener(c, new VideoDownload.VideoDownloadListener() {
                private long temptime;

                @Override
                public void onWarn(String info) {
                    DialogUtil.showToast(mContext, info);
                }

                // A failed download shows its message, and the row for that key is redrawn if
                // visible.
                @Override
                public void onFalse(final String downKey, String info) {
                    DialogUtil.showToast(mContext, info);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int index = getViewIndex(downKey);
                            int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                            int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                            // An ID not in the list gives -1, which is outside the visible range,
                            // so nothing is redrawn.
                            if (firstVisibleItemPosition <= index && index <= lastVisibleItemPosition) {
                                // The payload makes this a partial rebind; without an override
                                // taking payloads, the adapter rebinds the whole row.
                                notifyItemChanged(index, 1);
                            }
                        }
                    });
                }

                @Override
                public void onError(String info) {
                    DialogUtil.showToast(mContext, info);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                // A finished download redraws its visible row and also the play list, so the
                // cached mark appears there.
                @Override
                public void onFinish(final String downKey, String info) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int index = getViewIndex(downKey);
                            int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                            int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                            if (firstVisibleItemPosition <= index && index <= lastVisibleItemPosition) {
                                notifyItemChanged(index, 1);
                            }
                            vedioAdapter.notifyDataSetChanged();
                        }
                    });

                }

                // Progress redraws the row at most once per second, and the summary line every
                // fifth second.
                @Override
                public void onProgress(final String downKey, final float progress) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // temptime is this listener's own timestamp, separate from the product
                    // adapter's throttles.
                    if (currentTimeMillis - temptime < 1000) return;
                    temptime = currentTimeMillis;
                    Logger.e(downKey, "下载进度" + progress);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int index = getViewIndex(downKey);
                                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                                int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                                if (firstVisibleItemPosition <= index && index <= lastVisibleItemPosition) {
                                    notifyItemChanged(index, 1);
                                }
                                // Runs when the whole seconds of the last accepted update divide
                                // by 5, e.g. 12,345,678 ms is 12,345 s, so the summary is
                                // refreshed.
                                if ((temptime / 1000) % 5 == 0)
                                    refleshDownloadInfo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            });
        }

        /**
         * Writes the summary lines: total hours, total size and free space, then downloaded size
         * and an hours figure scaled from the share of bytes downloaded. Does nothing until
         * setList has computed both totals above 0.
         */
        private void refleshDownloadInfo() {
            // Both totals must be positive, which also keeps the division below safe.
            if (totalSize > 0 && totalSeconds > 0) {
                try {
                    tv_download_total.setText("共" + Math.round(totalSeconds / 3600000.0) + "小时/"
                            + FileUtils.formetFileSize(totalSize) + "  可用空间" + FileUtils.formetFileSize(ToolsUtil.getSDFreeByte()));
                    downloadSize = 0;
                    for (VideoBean v : mList) {
                        // Downloaded bytes for each video are read from element 0 of
                        // FileDownloader's length array for its ID.
                        int[] downloadLength = FileDownloader.createFileDownloader(mContext).getDownloadLength(v.getId());
                        downloadSize += downloadLength[0];
                    }
                    // Hours are scaled by bytes: with 1000 MB in all, 10 hours (36,000,000) and
                    // 250 MB downloaded, the result is 9,000,000, shown as ceil(2.5) = 3 hours.
                    long seconds = downloadSize * totalSeconds / totalSize;
                    // Downloaded hours are rounded up, while total hours above are rounded to the
                    // nearest.
                    tv_download_progress.setText("已下载" + (int) (Math.ceil(seconds / 3600000.0)) + "小时/" + FileUtils.formetFileSize(downloadSize));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Types 0 and -1 keep the empty placeholder layout; 1 inflates the header and 2 the video
         * row, both attached to the parent's layout parameters.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.item_null_info, null);
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(mContext).inflate(R.layout.vedio_top, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(mContext).inflate(R.layout.vedio_down_item, parent, false);
                    break;
            }
            return new MyViewHolder(view, viewType);
        }

        /**
         * Binds headers and video rows; types 0 and -1 need no binding. Listeners are bound anew
         * each time so they act on the bean at this position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            int viewtype = getItemViewType(position);
            switch (viewtype) {
                case 1:
                    try {
                        final VideoBean vebean = mList.get(position);
                        myViewHolder.tv_vediotypename.setText(vebean.getCourseName());
                        if (vebean.isHide()) {
                            myViewHolder.tv_vediotypename.setCompoundDrawables(null, null, down, null);
                        } else {
                            myViewHolder.tv_vediotypename.setCompoundDrawables(null, null, up, null);
                        }
                        // Header tap folds or opens the course as in the play list, then setList
                        // notifies the list and recomputes the totals.
                        myViewHolder.tv_vediotypename.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                try {
                                    String courseOrderId = vebean.getCourseOrderId();
                                    vebean.setHide(!vebean.isHide());
                                    for (int i = position; i < mList.size(); i++) {
                                        if (!mList.get(i).isHead()) {
                                            if (mList.get(i).getCourseOrderId().equals(courseOrderId)) {
                                                mList.get(i).setHide(vebean.isHide());
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reuses setList for its notify and summary refresh; the list
                                // reference is unchanged.
                                setList(mList);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Video row: name, minutes and size, then one of three states picks which of the
                // cached mark, download button, delete button and progress ring is visible.
                case 2:
                    try {
                        final VideoBean vebean = mList.get(position);
                        myViewHolder.tv_vedioname.setText("•  " + vebean.getName());
                        long second = TimeUtil.getStringTimeToSecond(vebean.getvTime());
                        myViewHolder.tv_video_time.setText((int) (Math.round(second / 60000d)) + "分钟");
                        myViewHolder.tv_video_size.setText(FileUtils.formetFileSize(vebean.getvSize()));
                        // The download state is asked from the VideoDownload singleton for every
                        // bind.
                        int downloadState = VideoDownload.getInstance(mContext).getDownloadState(mContext, vebean);
                        // 0: not downloaded, 1: downloading, 2: complete
                        switch (downloadState) {
                            case 0:
                                myViewHolder.tv_download_complete.setVisibility(View.INVISIBLE);
                                myViewHolder.iv_video_down.setVisibility(View.VISIBLE);
                                myViewHolder.iv_video_delete.setVisibility(View.INVISIBLE);
                                myViewHolder.fl_video_progress.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                myViewHolder.tv_download_complete.setVisibility(View.INVISIBLE);
                                myViewHolder.iv_video_down.setVisibility(View.INVISIBLE);
                                myViewHolder.iv_video_delete.setVisibility(View.INVISIBLE);
                                myViewHolder.fl_video_progress.setVisibility(View.VISIBLE);
                                myViewHolder.video_progress.setProgress(VideoDownload.getInstance(mContext).getDownloadPercent(mContext, vebean));
                                break;
                            case 2:
                                myViewHolder.tv_download_complete.setVisibility(View.VISIBLE);
                                myViewHolder.iv_video_down.setVisibility(View.INVISIBLE);
                                myViewHolder.iv_video_delete.setVisibility(View.VISIBLE);
                                myViewHolder.fl_video_progress.setVisibility(View.INVISIBLE);
                                break;
                        }
                        // Download tap: offline gives a toast, a mobile network needs a
                        // confirmation that shows the video's size, otherwise the row switches to
                        // the ring at once and the video is queued under this bundle's ID.
                        myViewHolder.iv_video_down.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!com.alrovia.tk.util.HttpUtil.checkNet(mContext)) {
                                    DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_enable));
                                    return;
                                }
                                // On Wi-Fi the dialog is skipped and the code below runs directly.
                                if (!com.alrovia.tk.util.HttpUtil.isWifi(mContext)) {// 非wifi环境下
                                    alert = DialogUtil.showAlert(mContext, "温馨提示", "您正在使用移动网络，下载将消耗" + FileUtils.formetFileSize(vebean.getvSize()) + "流量，是否继续下载？", "仍要下载", "暂不下载", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();
                                            myViewHolder.tv_download_complete.setVisibility(View.INVISIBLE);
                                            myViewHolder.iv_video_down.setVisibility(View.INVISIBLE);
                                            myViewHolder.iv_video_delete.setVisibility(View.INVISIBLE);
                                            myViewHolder.fl_video_progress.setVisibility(View.VISIBLE);
                                            myViewHolder.video_progress.setProgress(VideoDownload.getInstance(mContext).getDownloadPercent(mContext, vebean));
                                            // The bundle ID is set before each queueing call.
                                            VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
                                            VideoDownload.getInstance(mContext).addVideoDownload(mContext, vebean);
                                        }
                                    }, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();

                                        }
                                    });
                                    return;
                                }
                                myViewHolder.tv_download_complete.setVisibility(View.INVISIBLE);
                                myViewHolder.iv_video_down.setVisibility(View.INVISIBLE);
                                myViewHolder.iv_video_delete.setVisibility(View.INVISIBLE);
                                myViewHolder.fl_video_progress.setVisibility(View.VISIBLE);
                                myViewHolder.video_progress.setProgress(VideoDownload.getInstance(mContext).getDownloadPercent(mContext, vebean));
                                VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
                                VideoDownload.getInstance(mContext).addVideoDownload(mContext, vebean);
                            }
                        });
                        // Long-pressing the row runs the delete handler even when the delete
                        // button is hidden; returning false leaves the long press unconsumed.
                        myViewHolder.itemView.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                myViewHolder.iv_video_delete.performClick();
                                return false;
                            }
                        });
                        myViewHolder.iv_video_delete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A second confirmation is not opened while one is still showing.
                                if (alert == null || !alert.isShowing()) {
                                    alert = DialogUtil.showAlert(mContext, "温馨提示", "是否要删除当前视频缓存？", "是", "否", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();
                                            myViewHolder.tv_download_complete.setVisibility(View.INVISIBLE);
                                            myViewHolder.iv_video_down.setVisibility(View.VISIBLE);
                                            myViewHolder.iv_video_delete.setVisibility(View.INVISIBLE);
                                            myViewHolder.fl_video_progress.setVisibility(View.INVISIBLE);
                                            // Pause comes before delete, then the summary line is
                                            // recomputed.
                                            VideoDownload.getInstance(mContext).pauseVideoDownload(mContext, vebean);
                                            VideoDownload.getInstance(mContext).deleteVideoDownload(mContext, vebean);
                                            refleshDownloadInfo();
                                        }
                                    }, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();
                                        }
                                    });
                                }
                            }
                        });
                        // Tapping the ring pauses the download and shows the download button
                        // again; the downloaded part is kept.
                        myViewHolder.fl_video_progress.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myViewHolder.tv_download_complete.setVisibility(View.INVISIBLE);
                                myViewHolder.iv_video_down.setVisibility(View.VISIBLE);
                                myViewHolder.iv_video_delete.setVisibility(View.INVISIBLE);
                                myViewHolder.fl_video_progress.setVisibility(View.INVISIBLE);
                                VideoDownload.getInstance(mContext).pauseVideoDownload(mContext, vebean);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        /**
         * One extra row for the footer when the list has items; an empty or null list shows
         * nothing, not even the footer.
         */
        @Override
        public int getItemCount() {
            if (mList != null && mList.size() > 0) {
                return mList.size() + 1;
            }
            return 0;
        }

        /**
         * The position equal to the list size is the footer; exceptions fall back to type 0, the
         * empty placeholder.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 0;
            try {
                // Position equal to the size is the footer row added by getItemCount.
                if (position == mList.size()) {
                    type = -1;
                } else if (mList.get(position).isHead()) {
                    type = 1;
                } else if (!mList.get(position).isHide()) {
                    type = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return type;
        }

        /**
         * Replaces the list, notifies, recomputes total length (skipping empty time strings) and
         * total size, and refreshes the summary; a null list leaves the totals at 0 through the
         * catch.
         */
        public void setList(ArrayList<VideoBean> list) {
            this.mList = list;
            notifyDataSetChanged();
            try {
                // Totals start from 0 each time, so repeated calls, including from header taps, do
                // not add up.
                totalSeconds = 0;
                for (VideoBean v : mList) {
                    if (!TextUtils.isEmpty(v.getvTime()))
                        totalSeconds += TimeUtil.getStringTimeToSecond(v.getvTime());
                }
                totalSize = 0;
                for (VideoBean v : mList) {
                    totalSize += v.getvSize();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called after the totals so the summary uses the new sums.
            refleshDownloadInfo();
        }

        /**
         * Views of one row in the cache panel; only the fields for its type are looked up.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private View iv_video_down;
            private View iv_video_delete;
            private View fl_video_progress;
            private RoundProgressBar video_progress;
            private TextView tv_vedioname;
            private TextView tv_vediotypename;
            private TextView tv_video_time;
            private TextView tv_video_size;
            private View tv_download_complete;

            public MyViewHolder(View view, int type) {
                super(view);
                switch (type) {
                    // The footer is 80 dp tall and full width.
                    case -1:
                        try {
                            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 80)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 0:
                        break;
                    case 1:
                        tv_vediotypename = (TextView) view.findViewById(R.id.tv_vediotypename);
                        break;
                    case 2:
                        iv_video_down = view.findViewById(R.id.iv_video_down);
                        iv_video_delete = view.findViewById(R.id.iv_video_delete);
                        fl_video_progress = view.findViewById(R.id.fl_video_progress);
                        video_progress = (RoundProgressBar) view.findViewById(R.id.video_progress);
                        tv_vedioname = (TextView) view.findViewById(R.id.tv_vedioname);
                        tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
                        tv_video_size = (TextView) view.findViewById(R.id.tv_video_size);
                        tv_download_complete = view.findViewById(R.id.tv_download_complete);
                        break;
                }
            }
        }

        /**
         * Index of the first row with this ID, or -1 when none matches or the list is null; header
         * rows can match only if they share an ID with a download key.
         */
        private int getViewIndex(String downloadID) {
            int index = -1;
            try {
                for (int i = 0; i < mList.size(); i++) {
                    if (downloadID.equals(mList.get(i).getId())) {
                        index = i;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return index;
        }

        /**
         * Queues every video under this bundle's ID: offline gives a toast, a mobile network needs
         * a confirmation showing the total size of all videos, Wi-Fi queues at once.
         */
        public void downLoadAllVideos() {
            if (!com.alrovia.tk.util.HttpUtil.checkNet(mContext)) {// 判断网络
                DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_enable));
                return;
            } else if (!com.alrovia.tk.util.HttpUtil.isWifi(mContext)) {// 非wifi环境下
                alert = DialogUtil.showAlert(mContext, "温馨提示", "您正在使用移动网络，下载将消耗" + FileUtils.formetFileSize(totalSize) + "流量，是否继续下载？", "仍要下载", "暂不下载", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
                        VideoDownload.getInstance(mContext).addVideoDownloadAll(mContext, mList);
                        notifyDataSetChanged();
                        DialogUtil.showToast(mContext, "所有视频已加入缓存列表");
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();

                    }
                });
            } else {
                VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
                VideoDownload.getInstance(mContext).addVideoDownloadAll(mContext, mList);
                notifyDataSetChanged();
                DialogUtil.showToast(mContext, "所有视频已加入缓存列表");
            }

        }

        /**
         * After confirmation stops every running download, deletes the cached files of every video
         * in the list, redraws and recomputes the summary.
         */
        public void deleteAllVideoDownload() {
            alert = DialogUtil.showAlert(mContext, "温馨提示", "确认删除所有视频缓存？", "确认", "取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    VideoDownload.getInstance(mContext).stopAllDownload();
                    VideoDownload.getInstance(mContext).deleteAllVideoDownloadList(mContext, mList);
                    notifyDataSetChanged();
                    refleshDownloadInfo();
                    DialogUtil.showToast(mContext, "所有视频缓存已清除");
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
        }
    }

}
