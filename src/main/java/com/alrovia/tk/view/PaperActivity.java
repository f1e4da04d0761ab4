/*
 * Runs a question-paper screen: the abstract activity reads bank and paper ids from the "bundle"
 * extra, stores the mode, has a subclass assign the presenter, then builds the title bar, footer,
 * more-menu popup, exam clock and video window around a PaperView that shows the questions. Taps
 * go through onClick to the presenter, and the presenter answers through IPaperView methods, most
 * of which post to the UI thread. Stored reading settings drive colours, font size and a night
 * palette. An exam clock ticks each second on the time label and saves elapsed seconds per bank,
 * paper and mode, while child-screen results arrive in onActivityResult.
 */
package com.alrovia.tk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.school.reader.online.NavigateView;
import com.alrovia.AlivcWindow;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.bean.VideoBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.frame.PaperView;
import com.alrovia.tk.presenter.IPaperPresenter;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.ActivityBrightManager;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearly every method wraps its body in a catch-all that only prints the stack trace, so a failure
 * part-way leaves the screen in whatever state it had reached. setPresenter must assign
 * mPaperPresenter, because onCreate uses it right after that call and many handlers call it
 * without a null check.
 */
public abstract class PaperActivity extends PaperBaseActivity implements IPaperView, OnClickListener {

    /**
     * Evaluated per instance, so log lines carry the concrete subclass name rather than
     * PaperActivity.
     */
    protected final String TAG = getClass().getSimpleName();// 类名

    /**
     * 传递过来的参数包
     */
    protected Bundle bundle;

    /**
     * 试卷id
     */
    protected String paperID;

    /**
     * 题库id
     */
    protected String tiKuID;

    /**
     * 当前工作模式  0:顺序  1：背题  2：测试
     */
    protected int mode;
    public int allowQuestion = 5;

    /**
     * 当前（本地）UI设置
     */
    protected int[] setInfo;

    /**
     * UI
     */
    protected RelativeLayout main, paper_layout;
    /**
     * view_mask is shown while the more popup is open and hidden again by the popup's dismiss
     * listener; ll_tk_clock holds the exam clock and becomes visible only through startTimeClock.
     */
    protected View topView, morePopView, view_mask, ll_tk_clock;
    protected ImageView backBtn, moreBtn, iv_tk_clock, iv_tk_clock_time;
    protected TextView titleTv, titleIndex, answerCard, paperReset, feedback, paperSetting, living, tv_tk_time;
    protected CheckBox cb_mark, cb_collect;
    /**
     * Its max is set to the question count and its progress to the 1-based position, both in
     * setJumpButtonState.
     */
    private ProgressBar index_pb;
    protected LinearLayout foot_view, ll_popupWin;
    protected TextView doLastTv, doNextTv;
    protected CheckBox doMarkCb, doCollectCb;
    protected TextView go_cards;
    /**
     * Null until initLivingPicture inflates it; that null check is what limits initLivingPicture's
     * setup to a single run per activity.
     */
    public RelativeLayout livingLayout;

    /**
     * Built lazily on the first showMorePopupWindow call and reused afterwards. resetClick
     * dismisses it without a null check; the reset entry lives inside this popup, so the popup
     * exists by the time that listener runs.
     */
    protected PopupWindow morePopupWindow;

    /**
     * Assigned by setPresenter in onCreate and handed to PaperView in initPaperView; loading,
     * marks, collections, buying, submitting and leaving all go through it.
     */
    protected IPaperPresenter mPaperPresenter;
    /**
     * Holds the question list and current index, which navigation, the position counter, the exam
     * dialogs and the clock estimate read directly.
     */
    protected PaperView paperView;
    /**
     * Single slot for whichever dialog was shown last; each new dialog overwrites it, and the
     * shared listeners below dismiss whatever it refers to at click time.
     */
    protected Dialog alert;
    public LivingUtils livingUtils;
    public AlivcWindow videoWindow;
    /**
     * Arrow icons for the previous and next buttons; setUI reloads them for the day or night
     * palette and setJumpButtonState applies them, so they are null until setUI has run.
     */
    protected Drawable can_goLast, no_goLast, can_goNext, no_goNext;

    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Options for the live-stream thumbnail: one placeholder for loading, empty URI and failure,
     * disk caching without memory caching, and power-of-two subsampling. initLivingPicture
     * replaces this with an identical instance.
     */
    private DisplayImageOptions options2 = new DisplayImageOptions.Builder()
            //设置图片在下载期间显示的图片
            .showImageOnLoading(R.drawable.living_capture_icon)
            //设置图片Uri为空或是错误的时候显示的图片
            .showImageForEmptyUri(R.drawable.living_capture_icon)
            //设置图片加载/解码过程中错误时候显示的图片
            .showImageOnFail(R.drawable.living_capture_icon)
            //设置下载的图片是否缓存在内存中
            .cacheInMemory(false)
            //设置图片缩放方式
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            //设置下载的图片是否缓存在SD卡中
            .cacheOnDisc(true).considerExifParams(true)
            .displayer(new SimpleBitmapDisplayer()).build();

    /**
     * 字体颜色
     */
    protected int textColor_canGo = 0xff333333;
    /**
     * Same RGB as the enabled colour but with alpha 0x33, about 20% opacity, used to grey out a
     * direction button at either end of the paper; setUI overwrites both colours per palette.
     */
    protected int textColor_cannotGo = 0x33333333;

    /**
     * Rendering parameters passed to PaperView.setSetInfo. getSetInfo derives them from the stored
     * settings array, for example a size step of 2 in setInfo[0] gives "16".
     */
    protected String size = "16";
    protected String color = "#000000";
    protected String bgColor = "#f5f5f5";
    /**
     * Set from setInfo[4]: 0 gives an empty string, 1 gives "s", 2 gives "t"; any other value
     * keeps the previous string.
     */
    protected String ChineseType = "";
    /**
     * Cleared the first time the live overlay is added, so switchModeLiving attaches livingLayout
     * at most once per activity even if later updates report a live stream again.
     */
    public boolean livingFirstFlag = true;
    private NavigateView navigate;
    private float[] screen;
    /**
     * The string "1" means the bank is bought; it unlocks submission, answer viewing and ad-free
     * reading. The field is assigned only in onCreate, and branches that later write "1" to
     * storage finish the screen with a reload result instead of updating it.
     */
    private String isTkBuy;

    /**
     * Elapsed exam seconds, ticked by ascAction or descAction and written to storage on pause, on
     * each whole minute, on reset and through saveExamTime.
     */
    private long used;
    private HistoryEntity tempEntity;
    /**
     * Total allotted seconds; zero makes startTimeClock count up instead of down.
     */
    private long remain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup sits in one try block: if the "bundle" extra is absent, getString on
        // null throws and everything after it, including view setup, is skipped.
        try {
            setContentView(R.layout.activity_paper);
            screen = ToolsUtil.getScreenPixelsFloat(this);
            Intent intent = getIntent();
            bundle = intent.getBundleExtra("bundle");
            tiKuID = bundle.getString("questionID");
            paperID = bundle.getString("paperID");
            // The key is "isTkBuy_" plus bank id plus "_" plus the friend id, the same key the
            // purchase branches in onActivityResult write, so a purchase is remembered per bank
            // and per user.
            isTkBuy = SharedUtil.getLocalJson(this, "isTkBuy_" + tiKuID + "_" + SharedUtil.getFriendId(this));
            //检查广告
            if (!"1".equals(isTkBuy)) {
                // Only readers without the purchase flag get the ad check. The Runnable handed to
                // ToolsUtil calls checkReadAds again with itself as the callback, so each time
                // ToolsUtil runs it the ad check repeats with the same arguments.
                ToolsUtil.checkReadAds(this, findViewById(R.id.adsView), 3, tiKuID, new Runnable() {
                    @Override
                    public void run() {
                        ToolsUtil.checkReadAds(PaperActivity.this, findViewById(R.id.adsView), 3, tiKuID, this, "APPTkReader");
                    }
                }, "APPTkReader");
            }

            // The mode defaults to 0 when the extra is missing. It is stored per bank and paper as
            // "remember" for 1, "exam" for 2, and an empty string for 0 or any other value.
            mode = intent.getIntExtra("mode", 0);
            switch (mode) {
                case 1:
                    SharedUtil.setPaperMode(this, tiKuID, paperID, "remember");
                    break;
                case 2:
                    SharedUtil.setPaperMode(this, tiKuID, paperID, "exam");
                    break;
                default:
                    SharedUtil.setPaperMode(this, tiKuID, paperID, "");
                    break;
            }

            // setPresenter must leave mPaperPresenter assigned: the next line calls it, and
            // initPaperView passes it to PaperView.
            setPresenter();

            mPaperPresenter.setTkInfo(bundle);


            // initMainView must run before initPaperView: it finds paper_layout, which receives
            // the PaperView, and it computes size, color, bgColor and ChineseType, which
            // initPaperView passes on.
            initMainView();
            initPaperView();


            // Only the two search subclasses reach initData from onCreate.
            if (this instanceof OffSearchPaperActivity || this instanceof OnSearchPaperActivity) {
                initData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses; empty in this class.
     */
    protected void initData() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result carrying an "index": a value of zero or more jumps PaperView to that card.
            // When the index is absent (-1), a RESULT_OK in exam mode submits the exam; in every
            // other case nothing happens.
            case 108:
                try {
                    if (data == null) {
                        return;
                    }
                    int index = data.getIntExtra("index", -1);
                    if (index == -1) {
                        if (resultCode == Activity.RESULT_OK && mode == 2) {//交卷
                            mPaperPresenter.examSubmit();
                        }
                        return;
                    }
                    // The true flag is the difference from getPaperCardData, which asks PaperView
                    // for the same card load with false.
                    paperView.loadCardData(index, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 109 is the request code showPayDialog opens VIP payment with. Any one of three
            // conditions grants access: resultCode 1, the bank being VIP-free, or getTkExpired
            // returning more than 1; the first that holds stores the purchase flag and finishes
            // with a reload result.
            case 109:
                try {
                    // The caller receives changeUser true whenever the current friend id no longer
                    // equals the stored "temp_user" value, for example after switching accounts on
                    // the payment screen.
                    boolean changeUser = !SharedUtil.getFriendId(this).equals(SharedUtil.getLocalJson(this, "temp_user"));
                    if (resultCode == 1) {
                        Logger.d(TAG, "购买回来");
                        SharedUtil.setLocalJson(this, "isTkBuy" + "_" + tiKuID + "_" + SharedUtil.getFriendId(this), "1");
                        Intent intent = new Intent();
                        intent.putExtra("reload", true);
                        intent.putExtra("mode", mode);
                        intent.putExtra("chapterId", paperID);
                        intent.putExtra("chapterName", mPaperPresenter.getChapterName());
                        intent.putExtra("changeUser", changeUser);
                        setResult(Activity.RESULT_OK, intent);
                        // The result is set before the presenter's onBackClick so that it is
                        // already in place if that call finishes the activity.
                        mPaperPresenter.onBackClick();
                    } else if (SharedUtil.isVipFreeTk(PaperActivity.this, tiKuID)) {
                        SharedUtil.setLocalJson(this, "isTkBuy" + "_" + tiKuID + "_" + SharedUtil.getFriendId(this), "1");
                        Intent intent = new Intent();
                        intent.putExtra("reload", true);
                        intent.putExtra("mode", mode);
                        intent.putExtra("chapterId", paperID);
                        intent.putExtra("chapterName", mPaperPresenter.getChapterName());
                        intent.putExtra("changeUser", changeUser);
                        setResult(Activity.RESULT_OK, intent);
                        mPaperPresenter.onBackClick();
                    } else if (SharedUtil.getTkExpired(PaperActivity.this, SharedUtil.getFriendId(this), tiKuID) > 1) {
                        SharedUtil.setLocalJson(this, "isTkBuy" + "_" + tiKuID + "_" + SharedUtil.getFriendId(this), "1");
                        Intent intent = new Intent();
                        intent.putExtra("reload", true);
                        intent.putExtra("mode", mode);
                        intent.putExtra("chapterId", paperID);
                        intent.putExtra("chapterName", mPaperPresenter.getChapterName());
                        intent.putExtra("changeUser", changeUser);
                        setResult(Activity.RESULT_OK, intent);
                        mPaperPresenter.onBackClick();
                    }

                    // Whichever branch ran, a rights-refresh request is logged and queued on the
                    // application's Volley queue with the bank parameters from RequestUtil; the
                    // response only goes to NetUtil.JSONTokener and no error listener is given.
                    RSAResquest.LogUrl("接口", "http://api.example/TK/QuePlanPractice.ashx?method=RefreshTKRight", RequestUtil.getTkRequest(this, tiKuID), "刷新使用权限");
                    SCApplication.mQueue.add(new RSAResquest(Request.Method.POST, "http://api.example/TK/QuePlanPractice.ashx?method=RefreshTKRight",
                            RequestUtil.getTkRequest(this, tiKuID), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                NetUtil.JSONTokener(s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Settings result: on RESULT_OK the stored settings are reread, brightness is applied
            // from setInfo[3], the arrow buttons are restyled, and the new font size, colours and
            // script go to PaperView before it reapplies its web view settings.
            case 110:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        getSetInfo();
                        ActivityBrightManager.setBrightness(this, setInfo[3]);
                        // Needed after getSetInfo because setUI, which getSetInfo may call, loads
                        // new arrow drawables but does not put them on the buttons.
                        setJumpButtonState(paperView.index);
                        paperView.setSetInfo(size, color, bgColor, ChineseType);
                        paperView.setWebViewSetting();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Answer-entry result: on RESULT_OK the content and card id are written into the
            // question at the returned index; an index below zero is ignored.
            case 138:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        String cardId = data.getStringExtra("id");
                        int index = data.getIntExtra("index", -1);
                        String content = data.getStringExtra("content");
                        if (index >= 0) {
                            paperView.setAnswer(index, cardId, content);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Video result: startPoint is in milliseconds and the seek target is seconds minus
            // five, e.g. 65000 gives 60.0. Missing data or a startPoint of -1 leaves the progress
            // unchanged.
            case 98:
                try {
                    if (data == null) {
                        return;
                    }
                    int startPoint = data.getIntExtra("startPoint", -1);
                    if (startPoint == -1) {
                        return;
                    }
                    paperView.setVideoProgress(((double) startPoint) / 1000 - 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // On RESULT_OK a user without the purchase flag is sent to MainActivity tab 4 with
            // "reflesh" when getTkExpired returns -1 or 1; otherwise the flag is stored and the
            // screen finishes with a reload result. Users already flagged go straight to the
            // reload result, which here carries no chapterName or changeUser.
            case 34:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (!"1".equals(isTkBuy)) {
                            int tkExpired = SharedUtil.getTkExpired(PaperActivity.this, SharedUtil.getFriendId(this), tiKuID);
                            if (tkExpired == -1 || tkExpired == 1) {
                                Intent intent = new Intent(this, MainActivity.class);
                                // tempTab is a static field on MainActivity and is set before the
                                // activity is started.
                                MainActivity.tempTab = 4;
                                intent.putExtra("reflesh", true);
                                startActivity(intent);
                                return;
                            }
                            SharedUtil.setLocalJson(this, "isTkBuy" + "_" + tiKuID + "_" + SharedUtil.getFriendId(this), "1");
                        }
                        Intent intent = new Intent();
                        intent.putExtra("reload", true);
                        intent.putExtra("mode", mode);
                        intent.putExtra("chapterId", paperID);
                        setResult(Activity.RESULT_OK, intent);
                        mPaperPresenter.onBackClick();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Media is paused rather than closed here; onDestroy is where the audio is closed and
            // the video window shut.
            paperView.pauseVideo();
            paperView.pauseAudio();
            // Only a positive count is written, so a paper with no elapsed time does not overwrite
            // the stored value with 0.
            if (used > 0) {
                SharedUtil.setLocalJson(this, SharedUtil.usedTime + tiKuID + "_" + paperID + "_" + mode, used + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveExamTime() {
        try {
            if (used > 0) {
                SharedUtil.setLocalJson(this, SharedUtil.usedTime + tiKuID + "_" + paperID + "_" + mode, used + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            paperView.closeAudio();
            if (livingUtils != null) {
                livingUtils.onDestroy();
            }
            videoWindow.closeVideo();
            paperView.destroy();
            // Both tick Runnables are removed from the label's queue; a pending tick would
            // otherwise run after destruction and keep reposting itself every second.
            tv_tk_time.removeCallbacks(ascAction);
            tv_tk_time.removeCallbacks(descAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (navigate != null && navigate.isShow()) {
                navigate.dismiss();
                return;
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                backBtn.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Landscape switches the video window to type 1 and hides the system UI. Returning to
            // portrait reads the playback position before closeVideo, then hands PaperView that
            // position in seconds, e.g. 90500 ms resumes at 90.5.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Logger.e("", "当前屏幕为横屏");
                if (videoWindow != null) {
                    videoWindow.setVideoType(1);
                    ToolsUtil.setSystemUi(getWindow(), true, -1);
                }
            } else {
                Logger.e("", "当前屏幕为竖屏");
                // With no video window there is nothing to restore, and the system UI call below
                // is skipped.
                if (videoWindow == null) {
                    return;
                }
                long currentPosition = videoWindow.getCurrentPosition();
                videoWindow.setVideoType(0);
                videoWindow.closeVideo();
                if (currentPosition > 0) {
                    paperView.setVideoProgress(((double) currentPosition) / 1000);
                }
                ToolsUtil.setSystemUi(getWindow(), false, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void loadData(int index) {
        try {
            setJumpButtonState(index);
            mPaperPresenter.loadData(index);
            initLivingPicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Live-stream overlay views created by initLivingPicture; mLivingPicVisible records whether
     * livingLayout is currently attached to main.
     */
    public ImageView closeImage;
    public ImageView livingImage;
    public boolean mLivingPicVisible;

    /**
     * Builds the overlay but does not attach it. switchModeLiving attaches it when LivingUtils
     * reports status 2, and switchModeNormal detaches it on a null result, a close event or the
     * close button.
     */
    void initLivingPicture() {
        try {
            if (livingLayout != null) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            livingLayout = (RelativeLayout) inflater.inflate(R.layout.living_picture, null);
            livingImage = (ImageView) livingLayout.findViewById(R.id.living_image);
            mLivingPicVisible = false;
            livingImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (livingUtils != null) {
                        // A tap opens the stream only when callLiving, given this bank and the
                        // same "3" the LivingUtils constructor receives, returns true; with no
                        // LivingUtils the tap does nothing.
                        if (livingUtils.callLiving(tiKuID, "3")) {
                            livingUtils.OpenLiving();
                        }
                    }
                }
            });

            closeImage = (ImageView) livingLayout.findViewById(R.id.close_image);
            closeImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchModeNormal();
                }
            });

            options2 = new DisplayImageOptions.Builder()
                    //设置图片在下载期间显示的图片
                    .showImageOnLoading(R.drawable.living_capture_icon)
                    //设置图片Uri为空或是错误的时候显示的图片
                    .showImageForEmptyUri(R.drawable.living_capture_icon)
                    //设置图片加载/解码过程中错误时候显示的图片
                    .showImageOnFail(R.drawable.living_capture_icon)
                    //设置下载的图片是否缓存在内存中
                    .cacheInMemory(false)
                    //设置图片缩放方式
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    //设置下载的图片是否缓存在SD卡中
                    .cacheOnDisc(true).considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer()).build();
            // A LivingUtils that already exists keeps its own notifier; only a newly created one
            // gets the listener below.
            if (livingUtils == null) {

                livingUtils = new LivingUtils(this, tiKuID, "3");
                LivingUtils.ILivingNotify iLivingNotify = new LivingUtils.ILivingNotify() {
                    @Override
                    public void statusChanged(LivingResult livingResult) {
                        if (livingResult == null) {
                            switchModeNormal();
                        } else {
                            // Any other non-null status leaves the overlay as it is.
                            if (livingResult.Status == 2) {// 正在直播
                                switchModeLiving();
                                // The head image loads with options2 after the layout is attached;
                                // once livingFirstFlag is false, later live reports only reload
                                // this image.
                                mImageLoader.displayImage(livingResult.headUrl, livingImage, options2);
                            }
                        }
                    }

                    @Override
                    public void statusClose() {
                        switchModeNormal();
                    }


                }
                ;
                livingUtils.setiLivingNotify(iLivingNotify);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * removeView on a view that is not a child of main does nothing, so repeated calls are
     * harmless. Since livingFirstFlag stays false, a later live report does not add the overlay
     * back during this activity.
     */
    private void switchModeNormal() {
        try {
            if (livingLayout == null) {
                return;
            }
            if (main == null) {
                return;
            }

            main.removeView(livingLayout);
            mLivingPicVisible = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchModeLiving() {
        try {
            if (livingFirstFlag) {
                main.addView(livingLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mLivingPicVisible = true;
                livingFirstFlag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PaperView fills paper_layout and receives the presenter, the current text settings and the
     * purchase flag; paper_layout must already have been found by initMainView.
     */
    protected void initPaperView() {
        try {
            paperView = new PaperView(this);
            paperView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            paper_layout.addView(paperView);
            paperView.setPresenter(mPaperPresenter);
            paperView.setSetInfo(size, color, bgColor, ChineseType);
            paperView.setTkBuy(isTkBuy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public PaperView getPaperView() {
        return paperView;
    }

    @Override
    public void insertQuestionList(final List<PaperNodeQuestionBean> questionList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                paperView.setQuestionList(questionList);
            }
        });
    }

    @Override
    public void getPaperCardData(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                paperView.loadCardData(index, false);
            }
        });
    }

    @Override
    public void setPaperCardView(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                paperView.setCardView(index);
            }
        });
    }

    /**
     * Finds and wires the surrounding views. Every view the rest of the class uses (main, topView,
     * the footer buttons, tv_tk_time, foot_view) is assigned here, so this must run before setUI,
     * getSetInfo and any click handling.
     */
    protected void initMainView() {
        try {
            main = (RelativeLayout) findViewById(R.id.main_layout);
            // The first-read guide is added over the screen only while the stored navigate status
            // for "isPaperFirstRead" is true; onBackPressed dismisses it before anything else.
            if (SharedUtil.getNavigateStatus(this, "isPaperFirstRead")) {
                navigate = new NavigateView(this);
                main.addView(navigate.getLayout(), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                navigate.showFirstPaperRead();
            }
            paper_layout = (RelativeLayout) findViewById(R.id.paper_view);

            topView = findViewById(R.id.top_view);
            titleTv = (TextView) findViewById(R.id.top_title);
            titleTv.setVisibility(View.VISIBLE);
            titleIndex = (TextView) findViewById(R.id.top_right_title);
            index_pb = (ProgressBar) findViewById(R.id.index_pb);
            topView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
            backBtn = (ImageView) topView.findViewById(R.id.iv_top_left);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(this);
            moreBtn = (ImageView) topView.findViewById(R.id.iv_top_right);
            moreBtn.setVisibility(View.VISIBLE);
            moreBtn.setImageResource(R.drawable.ic_more);
            moreBtn.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5));
            moreBtn.setOnClickListener(this);
            view_mask = findViewById(R.id.view_mask);
            view_mask.setOnClickListener(this);
            foot_view = (LinearLayout) findViewById(R.id.foot_view);

            doLastTv = (TextView) findViewById(R.id.do_last_tv);
            doLastTv.setOnClickListener(this);
            doNextTv = (TextView) findViewById(R.id.do_next_tv);
            doNextTv.setOnClickListener(this);

            go_cards = (TextView) findViewById(R.id.go_cards);
            go_cards.setOnClickListener(this);
            doMarkCb = (CheckBox) findViewById(R.id.do_mark_cb);
            doMarkCb.setOnClickListener(this);
            doCollectCb = (CheckBox) findViewById(R.id.do_collect_cb);
            doCollectCb.setOnClickListener(this);
            // Exam mode keeps the mark box and hides collect, and every other mode does the
            // reverse; the more popup applies the same split to its own copies.
            if (mode == 2) {
                doCollectCb.setVisibility(View.GONE);
            } else {
                doMarkCb.setVisibility(View.GONE);
            }
            ll_tk_clock = findViewById(R.id.ll_tk_clock);
            ll_tk_clock.setOnClickListener(this);
            iv_tk_clock = (ImageView) findViewById(R.id.iv_tk_clock);
            iv_tk_clock_time = (ImageView) findViewById(R.id.iv_tk_clock_time);
            // The clock hand turns linearly once every 60000 ms, one revolution per minute,
            // restarting forever around its own centre.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lin = new LinearInterpolator();
            rotate.setInterpolator(lin);
            rotate.setDuration(1000 * 60);
            rotate.setRepeatCount(Animation.INFINITE);//设置重复次数
            rotate.setRepeatMode(Animation.RESTART);
            iv_tk_clock_time.setAnimation(rotate);
            tv_tk_time = (TextView) findViewById(R.id.tv_tk_time);

            // All three video callbacks are empty. The window's layout is added full-size to main
            // after the views before it, so it draws above them.
            videoWindow = new AlivcWindow(this, new AlivcWindow.VideoCallback() {
                @Override
                public void onVideoRecord(VideoBean bean) {
                }

                @Override
                public void showWebVideo(int progress) {

                }

                @Override
                public void closeAudio() {

                }
            });
            main.addView(videoWindow.getLayout(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            setInfo = Preferences.getSetInfo(this);
            // Theme values 0 and 5 are rewritten as 1 and saved back before use; setUI and
            // getSetInfo then treat 6 as the night palette.
            if (setInfo[2] == 5 || setInfo[2] == 0) {
                setInfo[2] = 1;
            }
            Preferences.saveSetInfo(this, setInfo);

            // setUI is called here because getSetInfo calls it only when the theme changes between
            // the value it remembers and the one it rereads, and on this first call both are the
            // same.
            setUI(setInfo[2]);
            getSetInfo();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any type other than 6 gets the day palette and 6 gets the night palette. Arrow drawables are
     * reloaded but not reassigned to the buttons, which setJumpButtonState does.
     */
    protected void setUI(int type) {
        try {
            if (type != 6) {
                topView.setBackgroundColor(Color.WHITE);
                foot_view.setBackgroundColor(Color.WHITE);
                titleTv.setTextColor(Color.rgb(51, 51, 51));
                titleIndex.setTextColor(Color.rgb(153, 153, 153));
                topView.findViewById(R.id.bottomView).setBackgroundColor(0xFFFF3E3E);
                backBtn.setImageResource(R.drawable.forward_black);
                backBtn.setPadding(DensityUtil.dip2px(this, 6), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 6), DensityUtil.dip2px(this, 15));
                moreBtn.setImageResource(R.drawable.ic_more);
                can_goLast = getResources().getDrawable(R.drawable.do_left_dir);
                // Bounds are set because setCompoundDrawables draws each drawable with the bounds
                // it already has, unlike the variant that uses intrinsic sizes.
                can_goLast.setBounds(0, 0, DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
                no_goLast = getResources().getDrawable(R.drawable.do_left_dir_no);
                no_goLast.setBounds(0, 0, DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
                doLastTv.invalidate();
                can_goNext = getResources().getDrawable(R.drawable.do_right_dir);
                can_goNext.setBounds(0, 0, DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
                no_goNext = getResources().getDrawable(R.drawable.do_right_dir_no);
                no_goNext.setBounds(0, 0, DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
                doNextTv.invalidate();

                textColor_canGo = 0xff333333;
                textColor_cannotGo = 0x33333333;
                // wh 0 puts the icon above the text, which the footer checkboxes use.
                setCompoundView(doMarkCb, 0, R.drawable.do_mark_cb, 0xff333333, new int[]{0, 0, DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24)});
                setCompoundView(doCollectCb, 0, R.drawable.do_collect_cb, 0xff333333, new int[]{0, 0, DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24)});

                tv_tk_time.setTextColor(textColor_canGo);
                iv_tk_clock.setImageResource(R.drawable.ic_tk_clock);
                iv_tk_clock_time.setImageResource(R.drawable.ic_tk_clock_time);

                go_cards.setTextColor(textColor_canGo);
                Drawable tempDraw = getResources().getDrawable(R.drawable.icon_answer_card);
                tempDraw.setBounds(0, 0, DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24));
                go_cards.setCompoundDrawables(null, tempDraw, null, null);

                index_pb.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_web));
            } else {
                topView.setBackgroundColor(0xFF101418);
                foot_view.setBackgroundColor(0xFF101418);
                titleTv.setTextColor(0xFF3E6E9C);
                titleIndex.setTextColor(0xFF3E6E9C);
                topView.findViewById(R.id.bottomView).setBackgroundColor(0xFF13171B);

                backBtn.setImageResource(R.drawable.epub_back_new_night);
                backBtn.setPadding(DensityUtil.dip2px(this, 6), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 6), DensityUtil.dip2px(this, 8));
                moreBtn.setImageResource(R.drawable.ic_more_night);

                can_goLast = getResources().getDrawable(R.drawable.do_left_dir_night);
                can_goLast.setBounds(0, 0, DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
                no_goLast = getResources().getDrawable(R.drawable.do_left_dir_no_night);
                no_goLast.setBounds(0, 0, DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
                doLastTv.invalidate();
                can_goNext = getResources().getDrawable(R.drawable.do_right_dir_night);
                can_goNext.setBounds(0, 0, DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
                no_goNext = getResources().getDrawable(R.drawable.do_right_dir_no_night);
                no_goNext.setBounds(0, 0, DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
                doNextTv.invalidate();

                textColor_canGo = 0xFF2F5173;
                textColor_cannotGo = 0x332F5173;
                setCompoundView(doMarkCb, 0, R.drawable.do_mark_cb_night, 0xFF2F5173, new int[]{0, 0, DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24)});
                setCompoundView(doCollectCb, 0, R.drawable.do_collect_cb_night, 0xFF2F5173, new int[]{0, 0, DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24)});

                tv_tk_time.setTextColor(textColor_canGo);
                iv_tk_clock.setImageResource(R.drawable.ic_tk_clock_night);
                iv_tk_clock_time.setImageResource(R.drawable.ic_tk_clock_time_night);

                go_cards.setTextColor(textColor_canGo);
                Drawable tempDraw = getResources().getDrawable(R.drawable.icon_answer_card_night);
                tempDraw.setBounds(0, 0, DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24));
                go_cards.setCompoundDrawables(null, tempDraw, null, null);

                index_pb.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_night));
            }
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * pad is a bounds rectangle {left, top, right, bottom}, not padding, so {0, 0, 24dp, 24dp}
     * gives a 24dp square. wh above zero places the icon left of the text, otherwise above it.
     */
    protected void setCompoundView(TextView view, int wh, int resid, int color, int[] pad) {
        try {
            view.setTextColor(color);
            Drawable drawable = getResources().getDrawable(resid);
            drawable.setBounds(pad[0], pad[1], pad[2], pad[3]);
            if (wh > 0) {
                view.setCompoundDrawables(drawable, null, null, null);
            } else {
                view.setCompoundDrawables(null, drawable, null, null);
            }
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
    }

    // 更改UI设置
    protected void getSetInfo() {
        try {
            // The previous theme is kept so the end of the method can tell whether setUI must
            // switch between the day and night palettes.
            int prevStyle = setInfo[2];
            setInfo = Preferences.getSetInfo(this);

            // Font size is the stored step plus 14, e.g. step 2 gives "16", the initial default.
            size = "" + (setInfo[0] + 14);

            // setInfo[1] values 0, 1 and 2 pick three text colours and anything else falls back to
            // black; the night branch below overrides this choice.
            if (setInfo[1] == 0) {
                color = "#666666";
            } else if (setInfo[1] == 1) {
                color = "#000000";
            } else if (setInfo[1] == 2) {
                color = "#0b426b";
            } else {
                color = "#000000";
            }

            // 6 is night with its own text colour; 1 to 4 are day backgrounds with a white footer.
            // Any other value keeps the previous bgColor and footer colour.
            if (setInfo[2] == 6) {
                bgColor = "#13191d";
                color = "#999999";
                foot_view.setBackgroundColor(Color.parseColor("#101418"));
            } else if (setInfo[2] == 1) {
                bgColor = "#f5f5f5";
                foot_view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else if (setInfo[2] == 2) {
                bgColor = "#faf5ed";
                foot_view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else if (setInfo[2] == 3) {
                bgColor = "#ceebce";
                foot_view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else if (setInfo[2] == 4) {
                bgColor = "#d4daee";
                foot_view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            main.setBackgroundColor(Color.parseColor(bgColor));

            if (setInfo[4] == 0) {
                ChineseType = "";
            } else if (setInfo[4] == 1) {
                ChineseType = "s";
            } else if (setInfo[4] == 2) {
                ChineseType = "t";
            }

            // Only crossing into or out of 6 restyles the bars, e.g. 2 to 6 calls setUI(6) and 6
            // to 3 calls setUI(1); moves among 1 to 4 change only the backgrounds set above.
            if (prevStyle != setInfo[2] && setInfo[2] == 6) {
                setUI(6);
            } else if (prevStyle != setInfo[2] && prevStyle == 6) {
                setUI(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTopTitle(final String topTitle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleTv.setText(topTitle);
            }
        });

    }


    @Override
    public void showMorePopupWindow() {
        try {
            if (morePopupWindow == null) {
                LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                morePopView = mLayoutInflater.inflate(R.layout.popupwindow_do_more2, null);
                morePopupWindow = new PopupWindow(morePopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                morePopupWindow.setFocusable(true);
                ll_popupWin = (LinearLayout) morePopView.findViewById(R.id.ll_popupWin);
                LayoutParams params = ll_popupWin.getLayoutParams();
                // Fixed 120dp width and a white background with 4dp corners; the same
                // GradientDrawable is recoloured in place on later shows.
                params.width = DensityUtil.dip2px(this, 120);
                ll_popupWin.setLayoutParams(params);
                ll_popupWin.setPadding(0, DensityUtil.dip2px(this, 4), 0, DensityUtil.dip2px(this, 4));
                GradientDrawable myGrad = new GradientDrawable();
                myGrad.setCornerRadius(DensityUtil.dip2px(this, 4));
                myGrad.setColor(Color.WHITE);
                ll_popupWin.setBackgroundDrawable(myGrad);

                answerCard = (TextView) morePopView.findViewById(R.id.textView_anwserCard);
                paperReset = (TextView) morePopView.findViewById(R.id.textView_Reset);
                feedback = (TextView) morePopView.findViewById(R.id.textView_FeedBack);
                paperSetting = (TextView) morePopView.findViewById(R.id.textView_Setting);
                living = (TextView) morePopView.findViewById(R.id.textView_Living);

                RelativeLayout rl_textView_anwserCard = (RelativeLayout) morePopView.findViewById(R.id.rl_textView_anwserCard);
                rl_textView_anwserCard.setOnClickListener(this);

                cb_mark = (CheckBox) morePopView.findViewById(R.id.cb_mark);
                cb_mark.setOnClickListener(this);
                cb_collect = (CheckBox) morePopView.findViewById(R.id.cb_collect);
                cb_collect.setOnClickListener(this);
                if (mode == 2) {
                    cb_mark.setVisibility(View.GONE);
                } else {
                    cb_collect.setVisibility(View.GONE);
                }
                RelativeLayout rl_textView_Reset = (RelativeLayout) morePopView.findViewById(R.id.rl_textView_Reset);
                rl_textView_Reset.setOnClickListener(this);
                // Reset is not offered in mode 1.
                if (mode == 1) {
                    rl_textView_Reset.setVisibility(View.GONE);
                }
                RelativeLayout rl_textView_FeedBack = (RelativeLayout) morePopView.findViewById(R.id.rl_textView_FeedBack);
                rl_textView_FeedBack.setOnClickListener(this);
                RelativeLayout rl_textView_Setting = (RelativeLayout) morePopView.findViewById(R.id.rl_textView_Setting);
                rl_textView_Setting.setOnClickListener(this);
                RelativeLayout rl_textView_Living = (RelativeLayout) morePopView.findViewById(R.id.rl_textView_Living);
                rl_textView_Living.setOnClickListener(this);

            }
            cb_mark.setChecked(doMarkCb.isChecked());
            cb_collect.setChecked(doCollectCb.isChecked());
            // Night palette only for theme 6; all other themes get the day colours and icons.
            if (setInfo[2] != 6) {
                morePopView.findViewById(R.id.view_1).setBackgroundColor(Color.parseColor("#eeeeee"));
                morePopView.findViewById(R.id.view_2).setBackgroundColor(Color.parseColor("#eeeeee"));
                morePopView.findViewById(R.id.view_3).setBackgroundColor(Color.parseColor("#eeeeee"));
                morePopView.findViewById(R.id.view_4).setBackgroundColor(Color.parseColor("#eeeeee"));
                ((ImageView) morePopView.findViewById(R.id.icon_1)).setImageResource(R.drawable.icon_menu_answer_card);
                ((ImageView) morePopView.findViewById(R.id.icon_2)).setImageResource(R.drawable.icon_menu_paper_reset);
                ((ImageView) morePopView.findViewById(R.id.icon_3)).setImageResource(R.drawable.icon_menu_feedback);
                ((ImageView) morePopView.findViewById(R.id.icon_4)).setImageResource(R.drawable.icon_menu_paper_setting);
                ((ImageView) morePopView.findViewById(R.id.icon_5)).setImageResource(R.drawable.icon_menu_living);
                answerCard.setTextColor(0xff333333);
                paperReset.setTextColor(0xff333333);
                feedback.setTextColor(0xff333333);
                paperSetting.setTextColor(0xff333333);
                living.setTextColor(0xff333333);
                GradientDrawable myGrad = (GradientDrawable) ll_popupWin.getBackground();
                myGrad.setColor(Color.WHITE);
                setCompoundView(cb_mark, 2, R.drawable.do_mark_cb, 0xff333333, new int[]{0, 0, DensityUtil.dip2px(this, 28), DensityUtil.dip2px(this, 28)});
                setCompoundView(cb_collect, 2, R.drawable.do_collect_cb, 0xff333333, new int[]{0, 0, DensityUtil.dip2px(this, 28), DensityUtil.dip2px(this, 28)});
            } else {
                morePopView.findViewById(R.id.view_1).setBackgroundColor(0xFF393F44);
                morePopView.findViewById(R.id.view_2).setBackgroundColor(0xFF393F44);
                morePopView.findViewById(R.id.view_3).setBackgroundColor(0xFF393F44);
                morePopView.findViewById(R.id.view_4).setBackgroundColor(0xFF393F44);
                ((ImageView) morePopView.findViewById(R.id.icon_1)).setImageResource(R.drawable.icon_menu_answer_card_night);
                ((ImageView) morePopView.findViewById(R.id.icon_2)).setImageResource(R.drawable.icon_menu_paper_reset_night);
                ((ImageView) morePopView.findViewById(R.id.icon_3)).setImageResource(R.drawable.icon_menu_feedback_night);
                ((ImageView) morePopView.findViewById(R.id.icon_4)).setImageResource(R.drawable.icon_menu_paper_setting_night);
                ((ImageView) morePopView.findViewById(R.id.icon_5)).setImageResource(R.drawable.icon_menu_living_night);
                answerCard.setTextColor(0xFF2F5173);
                paperReset.setTextColor(0xFF2F5173);
                feedback.setTextColor(0xFF2F5173);
                paperSetting.setTextColor(0xFF2F5173);
                living.setTextColor(0xFF2F5173);
                GradientDrawable myGrad = (GradientDrawable) ll_popupWin.getBackground();
                myGrad.setColor(0xFF101418);
                setCompoundView(cb_mark, 2, R.drawable.do_mark_cb_night, 0xFF2F5173, new int[]{0, 0, DensityUtil.dip2px(this, 28), DensityUtil.dip2px(this, 28)});
                setCompoundView(cb_collect, 2, R.drawable.do_collect_cb_night, 0xFF2F5173, new int[]{0, 0, DensityUtil.dip2px(this, 28), DensityUtil.dip2px(this, 28)});
            }
            // A background drawable together with outside touch lets a tap outside close the
            // popup, and the dismiss listener then hides view_mask again.
            morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            morePopupWindow.setOutsideTouchable(true);
            morePopupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    view_mask.setVisibility(View.GONE);
                }
            });
            // The vertical offset is the button's screen y minus the top bar's, e.g. bar at 50 and
            // button at 62 gives 12 pixels; the horizontal offset is a fixed 20 pixels.
            int[] point = new int[2];
            topView.getLocationOnScreen(point);
            int[] anchorPoint = new int[2];
            moreBtn.getLocationOnScreen(anchorPoint);
            morePopupWindow.showAsDropDown(moreBtn, 20, anchorPoint[1] - point[1]);
            view_mask.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPayDialog() {
        // Shown only to users without the purchase flag and never over a dialog still visible. The
        // price defaults to the presenter's string, or 0 when empty; for the bank matching
        // Constants.qtId both prices come from storage keyed by the Constants.qtBean id. A
        // non-numeric price string throws NumberFormatException out of this method.
        if (!"1".equals(isTkBuy) && (alert == null || !alert.isShowing())) {

            String tkPrice = mPaperPresenter.getTkPrice();
            double netPrice = TextUtils.isEmpty(tkPrice) ? 0 : Double.parseDouble(tkPrice);
            double vipPrice = 0;
            if (Constants.qtBean != null && tiKuID.equals(Constants.qtId)) {
                String id = Constants.qtBean.getId();
                String netPriceStr = SharedUtil.getLocalJson(mContext, id + "netPrice");
                netPrice = TextUtils.isEmpty(netPriceStr) ? 0 : Double.parseDouble(netPriceStr);

                String vipPriceStr = SharedUtil.getLocalJson(mContext, id + "vipPrice");
                vipPrice = TextUtils.isEmpty(vipPriceStr) ? 0 : Double.parseDouble(vipPriceStr);

            }
            // Three handlers: close, buy through the presenter, or monthly VIP payment opened with
            // request code 109, whose result lands in onActivityResult.
            alert = DialogUtil.showAlertBuyProduct(mContext, netPrice, vipPrice, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }
                    , new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            mPaperPresenter.goBuy();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();

                            OpenActivityUtils.VIPpay(mContext, "month", 109);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Popup checkboxes forward to the footer ones, so state changes and presenter
                // calls happen in one place.
                case R.id.cb_collect:
                    doCollectCb.performClick();
                    break;
                case R.id.cb_mark:
                    doMarkCb.performClick();
                    break;
                case R.id.do_mark_cb:
                    // When avoidDuplicate returns true the tap is dropped; mark and collect pass
                    // 500, the previous arrow 250.
                    if (ToolsUtil.avoidDuplicate(doMarkCb, 500)) {
                        return;
                    }
                    mPaperPresenter.onMarkClick(paperView.index);
                    break;
                case R.id.do_last_tv:
                    if (ToolsUtil.avoidDuplicate(doLastTv, 250)) {
                        return;
                    }
                    // On the first question exam mode does nothing; other modes offer the previous
                    // paper or a return to the catalogue.
                    if (paperView.index == 0) {
                        if (mode == 2) {
                        } else {
                            onFirstClickLast();
                        }
                    } else {
                        paperView.clickLast();
                    }
                    break;
                case R.id.do_next_tv:
                    // avoidViolentOperation is called for its effect only; handling continues
                    // whatever it does.
                    Utility.avoidViolentOperation(this, doNextTv, 250);
                    // The -1 check stops an unloaded index from matching an empty list, where size
                    // minus one is also -1. On the last question exam mode opens the answer card
                    // and other modes show the end-of-paper dialog.
                    if (paperView.index != -1 && paperView.index == paperView.questionList.size() - 1) {//最后一个
                        if (mode == 2) {
                            mPaperPresenter.onAnswerCardClick();
                        } else {
                            onLastClickNext();
                        }
                    } else {
                        paperView.clickNext();
                    }
                    break;
                case R.id.do_collect_cb:
                    if (ToolsUtil.avoidDuplicate(doCollectCb, 500)) {
                        return;
                    }
                    mPaperPresenter.onCollectClick(paperView.index, doCollectCb);
                    break;
                case R.id.go_cards:
                case R.id.rl_textView_anwserCard:
                    mPaperPresenter.onAnswerCardClick();
                    if (morePopupWindow != null && morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                    break;
                case R.id.rl_textView_FeedBack:
                    mPaperPresenter.onFeedBackClick(paperView.index);
                    if (morePopupWindow != null && morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                    break;
                case R.id.rl_textView_Setting:
                    mPaperPresenter.onSetPaperClick();
                    if (morePopupWindow != null && morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                    break;
                case R.id.rl_textView_Living:
                    // This calls callLiving without arguments, unlike the thumbnail tap;
                    // livingUtils is created by initLivingPicture, which runs on the first
                    // question load.
                    if (livingUtils.callLiving()) {
                        livingUtils.OpenLiving();
                    }
                    if (morePopupWindow != null && morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                    break;
                case R.id.rl_textView_Reset://重置试卷
                    // Only asks; resetClick does the reset.
                    alert = DialogUtil.showAlert(this, "温馨提示", "确定要重置试卷吗？", "确定", "取消", resetClick, dismissClick);
                    break;
                case R.id.iv_top_right:
                    mPaperPresenter.onMoreClick();
                    break;
                case R.id.iv_top_left:
                    if (mode == 2) {
                        // For the exit summary a question counts as not done when its state is "1"
                        // or "3". The submit button then requires the purchase flag and a network
                        // connection before calling examSubmit.
                        int noDoCount = 0;
                        for (PaperNodeQuestionBean bean : paperView.questionList) {
                            if ("3".equals(bean.getState()) || "1".equals(bean.getState())) {
                                noDoCount++;
                            }
                        }
                        alert = DialogUtil.showTkExamOut(this, paperView.questionList.size(), noDoCount, used, remain, backClick, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!"1".equals(isTkBuy)) {
                                    DialogUtil.showToast(PaperActivity.this, "交卷功能需购买才能使用，请先购买！");
                                    return;
                                }
                                if (!HttpUtil.checkNet(PaperActivity.this)) {
                                    DialogUtil.showToast(PaperActivity.this, "交卷功能需联网才能使用，请联网后交卷！");
                                    return;
                                }
                                mPaperPresenter.examSubmit();
                                alert.dismiss();
                            }
                        });
                    } else {
                        // Other modes confirm ending practice, with mode 1 worded as ending
                        // memorisation.
                        alert = DialogUtil.showAlert(this, "温馨提示", "确定要结束" + (mode == 1 ? "背题" : "练习") + "吗？", "确定", "取消", backClick, dismissClick);
                    }
                    break;
                case R.id.ll_tk_clock:
                    // Tapping the clock pauses it: both ticks are removed, the rest dialog shows
                    // the count done (state "0" or "2"), used and remain, and either its button or
                    // cancelling restarts the clock from the current values.
                    tv_tk_time.removeCallbacks(ascAction);
                    tv_tk_time.removeCallbacks(descAction);
                    int hadDo = 0;
                    for (PaperNodeQuestionBean bean : paperView.questionList) {
                        if ("0".equals(bean.getState()) || "2".equals(bean.getState())) {
                            hadDo++;
                        }
                    }
                    alert = DialogUtil.showTkRest(this, paperView.questionList.size(), hadDo, used, remain, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                alert.dismiss();
                                startTimeClock(used, remain);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            try {
                                startTimeClock(used, remain);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shared listeners read alert when clicked, so they act on whichever dialog was stored
     * last.
     */
    OnClickListener dismissClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                alert.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    OnClickListener resetClick = new OnClickListener() {
        // Media is stopped before the presenter resets the paper. Elapsed time is zeroed and saved
        // only if it was positive; a running tick then continues from 0.
        @Override
        public void onClick(View v) {
            try {
                paperView.closeAudio();
                paperView.pauseVideo();
                mPaperPresenter.onResetPaperClick();
                morePopupWindow.dismiss();
                alert.dismiss();
                if (used > 0) {
                    used = 0;
                    SharedUtil.setLocalJson(PaperActivity.this, SharedUtil.usedTime + tiKuID + "_" + paperID + "_" + mode, used + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    OnClickListener backClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                mPaperPresenter.onBackClick();
                alert.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Finishes with goNext, the next paper id and the mode in the result.
     */
    OnClickListener nextPaper = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                intent.putExtra("goNext", true);
                intent.putExtra("chapterId", mPaperPresenter.getNextPaperID());
                intent.putExtra("mode", mode);
                setResult(Activity.RESULT_OK, intent);
                mPaperPresenter.onBackClick();
                alert.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Finishes with goLast, the previous paper id, the chapter name and the mode in the result.
     */
    OnClickListener lastPaper = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                intent.putExtra("goLast", true);
                intent.putExtra("chapterId", mPaperPresenter.getLastPaperID());
                intent.putExtra("chapterName", mPaperPresenter.getChapterName());
                intent.putExtra("mode", mode);
                setResult(Activity.RESULT_OK, intent);
                mPaperPresenter.onBackClick();
                alert.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Without the purchase flag the dialog is replaced by a buy prompt and nothing is returned;
     * otherwise the screen finishes with lookAnswer and the current paper id.
     */
    OnClickListener showAnswer = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!"1".equals(isTkBuy)) {
                    alert.dismiss();
                    alert = DialogUtil.showAlert(PaperActivity.this, "", "您还未购买，无权限查看", "购买", "确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            mPaperPresenter.goBuy();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("lookAnswer", true);
                intent.putExtra("chapterId", paperID);
                setResult(Activity.RESULT_OK, intent);
                mPaperPresenter.onBackClick();
                alert.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Counting-up tick: increments used, shows it, reposts itself after 1000 ms, and saves
     * whenever used is a whole minute, e.g. 60 or 120. It stops only when removed from tv_tk_time.
     */
    private Runnable ascAction = new Runnable() {
        @Override
        public void run() {
            try {
                used++;
                // The time formatter is given milliseconds, hence used times 1000; the int cast
                // exceeds its range past about 2147483 seconds.
                tv_tk_time.setText(TimeUtil.stringForTime2((int) (used * 1000)));
                tv_tk_time.postDelayed(ascAction, 1000);
                if (used % 60 == 0) {
                    SharedUtil.setLocalJson(PaperActivity.this, SharedUtil.usedTime + tiKuID + "_" + paperID + "_" + mode, used + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Countdown tick. Each run increments used; while time remains it shows remain minus used,
     * turns the clock red under 300 seconds and reposts. When used passes remain, used is clamped
     * to remain and saved, and without reposting the screen either leaves with a toast (no
     * purchase flag, or offline) or submits. E.g. remain 600: used 600 shows zero, the next tick
     * clamps and submits.
     */
    private Runnable descAction = new Runnable() {
        @Override
        public void run() {
            try {
                used++;
                long could_use = remain - used;
                if (could_use < 0) {
                    used = remain;
                    SharedUtil.setLocalJson(PaperActivity.this, SharedUtil.usedTime + tiKuID + "_" + paperID + "_" + mode, used + "");
                    if (!"1".equals(isTkBuy)) {
                        DialogUtil.showToast(PaperActivity.this, "考试时间已到，请先购买！");
                        mPaperPresenter.onBackClick();
                        return;
                    }
                    if (!HttpUtil.checkNet(PaperActivity.this)) {
                        DialogUtil.showToast(PaperActivity.this, "考试时间已到，请联网后交卷！");
                        mPaperPresenter.onBackClick();
                        return;
                    }
                    mPaperPresenter.examSubmit();
                } else {
                    if (could_use < 300) {
                        tv_tk_time.setTextColor(getResources().getColor(R.color.text_select));
                        iv_tk_clock.setImageResource(R.drawable.ic_red_tk_clock);
                        iv_tk_clock_time.setImageResource(R.drawable.ic_red_tk_clock_time);
                    }
                    tv_tk_time.setText(TimeUtil.stringForTime2((int) (could_use * 1000)));
                    tv_tk_time.postDelayed(descAction, 1000);
                }
                // This minute save also runs after expiry, writing the clamped value again when
                // remain is a whole minute.
                if (used % 60 == 0) {
                    SharedUtil.setLocalJson(PaperActivity.this, SharedUtil.usedTime + tiKuID + "_" + paperID + "_" + mode, used + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void resetPaperView(final int index) {
        try {
            paperView.index = index;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void videoFullPlay(final String path, final long currentPosition) {
        try {
            if (videoWindow != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoWindow.directlyFullPlay(path, currentPosition);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setMarkIconState(final String mark) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("1".equals(mark)) {
                        doMarkCb.setChecked(false);
                    } else if ("0".equals(mark)) {
                        doMarkCb.setChecked(false);
                    } else if ("3".equals(mark)) {
                        doMarkCb.setChecked(true);
                    } else if ("2".equals(mark)) {
                        doMarkCb.setChecked(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setCollectIconState(final String collect) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("1".equals(collect)) {
                        doCollectCb.setChecked(true);
                    } else if ("0".equals(collect)) {
                        doCollectCb.setChecked(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setJumpButtonState(int index) {
        try {
            if (index == 0) {//第一题
                doLastTv.setTextColor(textColor_cannotGo);
                doLastTv.setCompoundDrawables(null, no_goLast, null, null);
            } else {
                doLastTv.setTextColor(textColor_canGo);
                doLastTv.setCompoundDrawables(null, can_goLast, null, null);
            }
            if (index == paperView.questionList.size() - 1) {
                doNextTv.setTextColor(textColor_cannotGo);
                doNextTv.setCompoundDrawables(null, no_goNext, null, null);
            } else {
                doNextTv.setTextColor(textColor_canGo);
                doNextTv.setCompoundDrawables(null, can_goNext, null, null);
            }


            int total = paperView.questionList.size();
            if (total > 0) {
                index_pb.setMax(total);
                index_pb.setProgress(index + 1);
                titleIndex.setText((index + 1) + "/" + total);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void autoSaveProgress(String source, String doState) {

    }

    protected void onFirstClickLast() {
        // An empty previous paper id means this is the bank's first question, so the dialog offers
        // a return to the catalogue through backClick; otherwise it offers the previous paper
        // through lastPaper.
        try {
            if (TextUtils.isEmpty(mPaperPresenter.getLastPaperID())) {//没有上一份试卷
                alert = DialogUtil.showAlert(PaperActivity.this, "温馨提示", "当前是本题库第一题", "返回目录", "继续做题", backClick, dismissClick);
            } else {
                alert = DialogUtil.showAlert(PaperActivity.this, "温馨提示", "当前是本试卷第一题", "上一份试卷", "继续做题", lastPaper, dismissClick);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onLastClickNext() {
        // Button labels and listeners are added in matching order, so btnList[i] uses listener[i]:
        // view answers first in mode 0 only, then return to catalogue when there is no next paper,
        // or next paper when there is one.
        try {
            if (TextUtils.isEmpty(mPaperPresenter.getNextPaperID())) {//没有下份试卷
                ArrayList<String> btnList = new ArrayList<>();
                List<OnClickListener> listener = new ArrayList<>();
                if (mode == 0) {
                    btnList.add("查看答卷");
                    listener.add(showAnswer);
                }
                btnList.add("返回目录");
                listener.add(backClick);
                alert = DialogUtil.showAlertCompound(PaperActivity.this, "温馨提示", "本题库已做完", "取消", dismissClick, btnList, listener);
            } else {
                ArrayList<String> btnList = new ArrayList<>();
                List<OnClickListener> listener = new ArrayList<>();
                if (mode == 0) {
                    btnList.add("查看答卷");
                    listener.add(showAnswer);
                }
                btnList.add("下一份试卷");
                listener.add(nextPaper);
                alert = DialogUtil.showAlertCompound(PaperActivity.this, "温馨提示", "本试卷已做完", "取消", dismissClick, btnList, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始考试计时：有剩余时间时倒计时，否则正计时
     *
     * @param used   已用秒数
     * @param remain 总时长秒数
     */
    protected void startTimeClock(long used, long remain) {
        try {
            // Each call posts a new tick without removing a pending one, so a running tick must be
            // removed first or two would run at once; the clock tap removes both before its dialog
            // restarts the clock.
            this.used = used;
            this.remain = remain;
            ll_tk_clock.setVisibility(View.VISIBLE);
            // A positive remain starts the countdown display at remain minus used, clamped at
            // zero, e.g. 1800 and 300 give 1500 seconds. The clamp affects only this display, and
            // the first tick then expires.
            if (this.remain > 0) {
                long could_use = remain - this.used;
                if (could_use < 0) {
                    could_use = 0;
                }
                tv_tk_time.setText(TimeUtil.stringForTime2((int) (could_use * 1000)));
                tv_tk_time.postDelayed(descAction, 1000);
            } else {
                tv_tk_time.setText(TimeUtil.stringForTime2((int) (used * 1000)));
                tv_tk_time.postDelayed(ascAction, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化考试计时
     */
    void initTimeClock() {
        try {
            // Restores elapsed seconds for this bank, paper and mode. Only exam mode gets a limit:
            // the stored remain for this bank and MenuManageButtonID, or one minute per question,
            // e.g. 40 questions give 2400 seconds. Other modes pass 0 and count up.
            String local_used = SharedUtil.getLocalJson(PaperActivity.this, SharedUtil.usedTime + tiKuID + "_" + paperID + "_" + mode);
            long used = TextUtils.isEmpty(local_used) ? 0 : Long.parseLong(local_used);


            String MenuManageButtonID = bundle.getString("MenuManageButtonID");
            long remain = 0;
            String local_remain = SharedUtil.getLocalJson(PaperActivity.this, SharedUtil.remainTime + tiKuID + "_" + MenuManageButtonID);
            if (mode == 2) {
                if (TextUtils.isEmpty(local_remain)) {
                    if (paperView != null && paperView.questionList.size() > 0) {
                        remain = paperView.questionList.size() * 60;
                    } else {
                        // No questions yet: retry every second until the list is non-empty, then
                        // start the clock once.
                        tv_tk_time.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initTimeClock();
                            }
                        }, 1000);
                        return;
                    }
                } else {
                    remain = Long.parseLong(local_remain);
                }
            }
            startTimeClock(used, remain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
