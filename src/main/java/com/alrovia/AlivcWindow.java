/*
 * Plays chapter videos with AliyunVodPlayer in a floating window laid over the activity. The
 * window can be dragged, resized from a corner handle or switched to full screen, and it stops
 * non-buyers at a free-preview limit with purchase prompts. playVideoWithId resolves a downloaded
 * file or a server-issued address, and preparedUrl hands it to prepareAsync. The prepared listener
 * then runs onVideoPrepared, which sets the duration, calls doPlay and starts the 100 ms timeClock
 * loop that refreshes time, saves progress and calls checkFree. The current path and video id are
 * kept as tags on videoView and identify what is playing.
 */
package com.alrovia;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.school.utils.StorageUtil;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.bean.VideoBean;
import com.alrovia.hudong.MyImageSpan;
import com.alrovia.hudong.ScreenListener;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.GPermisson;
import com.alrovia.util.ActivityBrightManager;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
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
import com.alrovia.view.AnchorSeekBar;
import com.alrovia.view.RoundProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Alivc 全局窗口播放器
 */

public class AlivcWindow implements View.OnClickListener, SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {
    /**
     * Host activity. It is used for inflation, for orientation requests and for runOnUiThread, and
     * it launches the pay screen with request code 42 and the login screen with request code 41,
     * so its onActivityResult must route those codes back (for example to onPayResult).
     */
    private final Activity mContext;
    private final VideoCallback callback;
    /**
     * Tag keys on videoView. tag_path holds the URL or path now loaded and tag_videoId holds the
     * chapter video id. Both are compared before restarting playback, read when saving progress
     * and cleared on close, so every switch of video must update both.
     */
    private static final int tag_path = R.string.tag_path;
    private static final int tag_videoId = R.string.tag_videoId;
    private AudioManager audiomanager;
    /**
     * Number of steps of the music stream. It is used to turn the 0–100 volume percentage shown in
     * roundPb_voice into stream steps and back.
     */
    private int maxVolume;

    // 窗口播放
    private IAliyunVodPlayer.PlayerState currentState = IAliyunVodPlayer.PlayerState.Idle;
    private AliyunVodPlayer mediaplayer;
    /**
     * Set to true by VideoPlayerPreparedListener and back to false by stopVideo. Almost every
     * player call is guarded by it, so calls made between a stop and the next prepare are silently
     * ignored.
     */
    private boolean isPrepared;
    /**
     * True when playback was paused because the surface was destroyed or the screen went off while
     * playing. surfaceCreated and onUserPresent restart the player only when it is set.
     */
    private boolean resumePlay;
    /**
     * False while the bundled intro clip is playing in video_start. doPlay and pauseOrResumeVideo
     * do nothing until it becomes true, which happens when the clip completes or fails, when no
     * clip is used, or when the surface is destroyed.
     */
    private boolean isStartEnded;
    /**
     * Playback speed multiplier. The buttons step it by 0.1 and clamp it to 0.5–2.0, and setSpeed
     * reapplies it after every prepare, so the chosen speed carries over to the next video.
     */
    private float vedio_speed = 1.0f;
    /**
     * Width divided by height of the window, 16/9 by default. It is reset from the rectangle given
     * by the caller and from the decoded video size in doPlay, and videoScaleTouch uses it to keep
     * the aspect while resizing.
     */
    private float video_ratio = 16 / 9f;
    /**
     * Total length in milliseconds, read from the player in onVideoPrepared. It is the max of both
     * seek bars and the clamp for progress values.
     */
    private int duration;
    private TranslateAnimation mShowBottom, mHiddenBottom, mShowTop, mHiddenTop;
    /**
     * inSeek is true while the user drags a bar or a seek is pending completion. inLoading is true
     * between the loading-start and loading-end callbacks. isShow tracks whether the control bar
     * is shown. While either inSeek or inLoading is true, timeClock stops overwriting the bars and
     * seekPlayer defers new seeks.
     */
    private boolean inSeek, isShow, inLoading;
    /**
     * Free-preview length in milliseconds. startVideoList sets it from its count of seconds, so
     * the default of 120 s applies only until the first list is opened. checkFree and the "免费试看前"
     * label both read it.
     */
    private int paycount = 120 * 1000;
    /** Chapter of the reader whose video this window plays; -1 outside a reader. */
    private int chapIndex = -1;
    /**
     * Whether the current book is bought. It decides whether checkFree enforces the preview limit,
     * whether the resume prompt appears, and whether pause shows ads.
     */
    private boolean isBuy;
    /**
     * Render state of the price prompt. 0 means prices are not cached and a fetch may start, 1
     * means a fetch has finished or a redraw is wanted, and 2 means the spans are already drawn.
     * Callers lower 2 to 1 to force setBuyView to rebuild the texts.
     */
    private int stateBuyView = 0;// 价格没有显示
    // 当前播放进度
    private long currentPosition;
    // 获取视频高光点
    private Map<String, JSONArray> videoPoints = new HashMap<>();

    // 视图
    private View videoView;
    private View parentView;
    //试看Layout
    private View ll_buy_show, ll_buy_now, ll_resume_show;
    //背景
    private View fl_touchview;
    //暂停时背景图片
    private View iv_playmessage;
    //广告
    private View adsView;
    //加载view
    private View ll_loading;
    private TextView tv_buffer_info;
    // 窗口播放布局
    private View rl_window_video;
    //窗口播放控制器、缩放按钮
    private View ll_seek, video_scale;
    //暂停、播放按钮
    private View bt_play, bt_pause, bt_play_full, bt_pause_full;
    // 时间、进度条、状态
    private AnchorSeekBar sb_progress, sb_progress_full;
    private TextView tv_time, tv_time_temp, tv_time_full, tv_time_temp_full;

    // 全屏播放页面布局
    private View rl_full_video, ll_back;
    //视频播放名字
    private TextView tv_vedioname;
    //锁屏按钮
    private ImageView iv_lock;
    private boolean islock;
    // 倍速、选集布局
    private View ll_more;
    private TextView tv_play_speed;
    //选集布局切换按钮、布局、图片
    private View rl_vediolist;
    private View ll_vediolist;
    private ImageView iv_vediolist;
    private ListView lv_vediolist;
    //全屏控制条、上一集、下一集
    private View ll_seek_full, iv_next, iv_last;
    //上一集、下一集Dialog
    private Dialog alert2;
    //选集布局Adapter、选集条目个数、被点击的位置、列表
    private VedioListAdapter vAdapter;
    /**
     * size is the count of the filtered episode list and temp is the index of the playing episode
     * in it. The adapter reads temp to color its rows, and the next, previous and auto-play logic
     * all move it.
     */
    private int size, temp;
    private ArrayList<VideoBean> vedioList;
    //高光点
    private TextView tv_video_point;
    //滑动跳转时间提示
    private TextView tv_connnect;
    // 亮度控制
    private View rl_light;
    private RoundProgressBar roundPb_light;
    /**
     * Screen brightness on the 0–255 scale, kept in 1–255 by changeLight.
     */
    private int currentLight;
    private AlphaAnimation alpha;
    // 音量控制
    private View rl_voice;
    private RoundProgressBar roundPb_voice;
    /**
     * Volume as a percentage, 0–100. changeVoice converts it to stream steps using maxVolume.
     */
    private int currentVolume;
    // 历史记录收集
    private HistoryEntity tempEntity;
    // 窗口最小宽高
    private int minWidth;
    private int minHeight;
    /**
     * The player renders into video_surface, while video_start is a separate VideoView used only
     * for the intro clip and is forced on top of the surface.
     */
    private SurfaceView video_surface;
    private VideoView video_start;
    // 判断横竖屏
    private int playType;
    private int oriType;
    // 窗口模式下的左边距、上边距、宽、高
    private int[] lastPotion;
    // 书籍信息
    private BookBean bookbean;
    // 记录跳转进度
    private long seekPosition;

    /**
     * Builds the view tree once and registers every listener. It creates the player and sets the
     * brightness and volume indicators. The window starts hidden, and nothing plays until one of
     * the public start methods is called.
     */
    public AlivcWindow(final Activity mContext, VideoCallback callback) {
        this.callback = callback;
        this.mContext = mContext;
        audiomanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        initAliVcPlayer();
        // The bar slides from its own position down by its full height (1.0 relative to self).
        // mShowBottom is the reverse, and the Top pair does the same upward for ll_back.
        mHiddenBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f);
        mHiddenBottom.setDuration(300);
        mShowBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowBottom.setDuration(300);
        mHiddenTop = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenTop.setDuration(300);
        mShowTop = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowTop.setDuration(300);
        // One-second fade that the touch handler applies when hiding the volume and brightness
        // indicators.
        alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(1000);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        minWidth = DensityUtil.dip2px(mContext, 192);
        minHeight = DensityUtil.dip2px(mContext, 108);

        // Inflated without a parent. videoView gets RelativeLayout params only through videoLayout
        // or the touch handlers, and code that casts getLayoutParams to
        // RelativeLayout.LayoutParams depends on that having happened.
        parentView = inflater.inflate(R.layout.layout_video_alivc, null);
        videoView = parentView.findViewById(R.id.rl_video_view);
        // 滚动监听
        videoView.setOnTouchListener(videoPositionTouch);
        videoView.setVisibility(View.GONE);
        ll_resume_show = videoView.findViewById(R.id.ll_resume_show);
        // 开始播放页面后的UI
        videoView.findViewById(R.id.tv_resume_no).setOnClickListener(this); //不使用上次记录
        // 试看购买提示
        ll_buy_show = videoView.findViewById(R.id.ll_buy_show);
        ll_buy_show.setOnClickListener(this);
        ll_buy_now = videoView.findViewById(R.id.ll_buy_now);
        ll_buy_now.setOnClickListener(this);
        videoView.findViewById(R.id.tv_buy_now).setOnClickListener(this);
        videoView.findViewById(R.id.tv_buy_vip).setOnClickListener(this);
        videoView.findViewById(R.id.tv_go_login).setOnClickListener(this);
        videoView.findViewById(R.id.buy_close).setOnClickListener(this);
        videoView.findViewById(R.id.tv_replay_video).setOnClickListener(this);

        // 卡顿加载提示
        fl_touchview = videoView.findViewById(R.id.fl_touchview);
        iv_playmessage = videoView.findViewById(R.id.iv_playmessage);
        adsView = videoView.findViewById(R.id.adsView);
        tv_connnect = (TextView) videoView.findViewById(R.id.tv_connnect);
        //高光点
        tv_video_point = (TextView) videoView.findViewById(R.id.tv_video_point);
        video_surface = (SurfaceView) videoView.findViewById(R.id.video_surface);
        // Surface callbacks attach the player display and pause or resume playback when the
        // surface is lost or recreated.
        video_surface.getHolder().addCallback(this);
        video_start = (VideoView) videoView.findViewById(R.id.video_start);
        // Keeps the intro VideoView above video_surface so the clip shows while the main surface
        // is hidden during address resolution.
        video_start.setZOrderOnTop(true);
        video_start.setZOrderMediaOverlay(true);
        video_start.getHolder().setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);

        ll_loading = videoView.findViewById(R.id.ll_loading);
        tv_buffer_info = (TextView) videoView.findViewById(R.id.tv_buffer_info);
        // The loading spinner rotates forever at a constant rate. It is started once here and only
        // its container ll_loading is shown or hidden afterwards.
        Animation animation = AnimationUtils.loadAnimation(mContext,
                R.anim.font_loading_progressbar_anim);
        animation.setInterpolator(new LinearInterpolator());
        ImageView iv_reflsh = (ImageView) videoView.findViewById(R.id.iv_reflsh);
        iv_reflsh.startAnimation(animation);

        // 窗口模式UI
        rl_window_video = videoView.findViewById(R.id.rl_window_video);
        ll_seek = videoView.findViewById(R.id.ll_seek);
        ll_seek.setOnClickListener(this);
        videoView.findViewById(R.id.video_full).setOnClickListener(this); //窗口全屏按钮
        videoView.findViewById(R.id.video_close).setOnClickListener(this);
        video_scale = (ImageView) videoView.findViewById(R.id.video_scale);
        video_scale.setOnTouchListener(videoScaleTouch);
        // 暂停播放
        bt_play = (ImageView) videoView.findViewById(R.id.bt_play);
        bt_play.setOnClickListener(this);
        bt_pause = (ImageView) videoView.findViewById(R.id.bt_pause);
        bt_pause.setOnClickListener(this);
        // 滚动条
        sb_progress = (AnchorSeekBar) videoView.findViewById(R.id.sb_progress);
        sb_progress.setOnSeekBarChangeListener(this);
        // 时间
        tv_time = (TextView) videoView.findViewById(R.id.tv_time);
        tv_time_temp = (TextView) videoView.findViewById(R.id.tv_time_temp);

        // 全屏播放内容
        rl_full_video = videoView.findViewById(R.id.rl_full_video);
        tv_vedioname = (TextView) videoView.findViewById(R.id.tv_vedioname);
        ll_seek_full = videoView.findViewById(R.id.ll_seek_full);
        ll_seek_full.setOnClickListener(this);
        ll_back = videoView.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        videoView.findViewById(R.id.bt_stop).setOnClickListener(this);
        sb_progress_full = (AnchorSeekBar) videoView.findViewById(R.id.sb_progress_full);
        sb_progress_full.setOnSeekBarChangeListener(this);
        tv_time_temp_full = (TextView) videoView.findViewById(R.id.tv_time_temp_full);
        tv_time_full = (TextView) videoView.findViewById(R.id.tv_time_full);
        // 暂停播放
        bt_play_full = (ImageView) videoView.findViewById(R.id.bt_play_full);
        bt_pause_full = (ImageView) videoView.findViewById(R.id.bt_pause_full);
        bt_play_full.setOnClickListener(this);
        bt_pause_full.setOnClickListener(this);
        // 更多内容
        videoView.findViewById(R.id.iv_more).setOnClickListener(this);
        ll_more = videoView.findViewById(R.id.ll_more);
        ll_more.setVisibility(View.GONE);
        ll_more.setOnClickListener(this);
        tv_play_speed = (TextView) videoView.findViewById(R.id.tv_play_speed);
        videoView.findViewById(R.id.iv_slow).setOnClickListener(this);
        videoView.findViewById(R.id.iv_quick).setOnClickListener(this);
        // 选集布局
        lv_vediolist = (ListView) videoView.findViewById(R.id.lv_vediolist);
        ll_vediolist = videoView.findViewById(R.id.ll_vediolist);
        ll_vediolist.setVisibility(View.GONE);
        iv_vediolist = (ImageView) videoView.findViewById(R.id.iv_vediolist);
        rl_vediolist = videoView.findViewById(R.id.rl_vediolist);
        rl_vediolist.setVisibility(View.GONE);
        rl_vediolist.setOnClickListener(this);
        iv_last = videoView.findViewById(R.id.iv_last);
        iv_last.setVisibility(View.GONE);
        iv_last.setOnClickListener(this);
        iv_next = videoView.findViewById(R.id.iv_next);
        iv_next.setVisibility(View.GONE);
        iv_next.setOnClickListener(this);

        // 声音控制
        rl_voice = videoView.findViewById(R.id.rl_voice);
        rl_voice.setVisibility(View.GONE);
        // 亮度调节
        rl_light = videoView.findViewById(R.id.rl_light);
        rl_light.setVisibility(View.GONE);
        roundPb_light = (RoundProgressBar) videoView.findViewById(R.id.roundPb_light);
        // 设置初始亮度
        currentLight = ActivityBrightManager.getBrightness(mContext);
        // Converts 0–255 brightness to a percentage. For example, 128 * 100 / 255 = 50 in integer
        // math.
        roundPb_light.setProgress(currentLight * 100 / 255);
        roundPb_voice = (RoundProgressBar) videoView.findViewById(R.id.roundPb_voice);
        // 当前音量占最大音量的百分比
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
        roundPb_voice.setProgress(currentVolume);

        iv_lock = (ImageView) videoView.findViewById(R.id.iv_lock);
        iv_lock.setVisibility(View.GONE);
        iv_lock.setOnClickListener(this);
    }

    /**
     * Single dispatcher for all buttons of both window and full-screen layouts. Any exception
     * inside a branch is printed and the click is dropped.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.bt_play:
                case R.id.bt_play_full:
                case R.id.bt_pause:
                case R.id.bt_pause_full:
                    pauseOrResumeVideo();
                    break;
                case R.id.bt_stop:
                    // Same exit logic as stopFullPlay, with an analytics event added. It restores
                    // portrait for oriType 0, and otherwise landscape plus a direct layout swap
                    // when oriType is 1.
                    if (playType == 1) {
                        playType = 0; // 窗口模式
                        rl_full_video.setVisibility(View.GONE);
                        if (oriType == 0) {
                            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
                        } else {
                            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏

                            if (oriType == 1) {
                                setVideoType(0);
                            }
                        }
                        if (SCApplication.JAnalyticsInterfaceinit) {
                            Map<String, String> data = new HashMap<>();
                            data.put("type", "window");
                            ToolsUtil.addCountEvent(mContext, "video_full_play", data);
                        }
                    }
                    break;
                case R.id.buy_close:
                    ll_buy_now.setVisibility(View.GONE);
                    // Hiding ll_buy_now first matters because setBuyView shows the small
                    // ll_buy_show strip only while the full prompt is hidden.
                    setBuyView(isBuy);
                    break;
                case R.id.iv_last:
                    // Only offered when an earlier episode exists. The confirm handler runs a
                    // fixed order: stopVideo clears the old player, startVideoHistory saves the
                    // old record, and the tags change before playVideoWithId because later
                    // callbacks read them.
                    if (temp > 0 && vedioList != null && vedioList.size() > 0) {
                        alert2 = DialogUtil.showAlert(mContext, "温馨提示", "是否播放上一节?",
                                "确定", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        temp--;
                                        VideoBean bean = vedioList.get(temp);
                                        stopVideo();
                                        startVideoHistory(bean);
                                        String url = bean.getVideoUrl();
                                        videoView.setTag(tag_path, url);
                                        videoView.setTag(tag_videoId, bean.getId());
                                        playVideoWithId(url, bean.getId());
                                        tv_vedioname.setText(bean.getName());
                                        showLastAndNext(temp, size);
                                        vAdapter.notifyDataSetChanged();
                                        callback.onVideoRecord(bean);
                                        alert2.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert2.dismiss();
                                    }
                                });
                    }
                    break;
                // Locking hides the toolbars through hideToolbar(false), which leaves iv_lock
                // visible and re-posts hideAction. The lock icon disappears later when hideAction
                // runs hideToolbar(true).
                case R.id.iv_lock:
                    if (islock) {
                        islock = false;
                        iv_lock.setImageResource(R.drawable.ic_lock);
                        showToolbar(true);
                    } else {
                        islock = true;
                        iv_lock.setImageResource(R.drawable.ic_locked);
                        DialogUtil.showToast(mContext, "已锁屏");
                        hideToolbar(false);
                    }
                    break;
                // The more panel and the episode list share space, so opening one collapses the
                // other and resets the list arrow icon.
                case R.id.iv_more:
                    if (ll_more.getVisibility() == View.VISIBLE) {
                        ll_more.setVisibility(View.GONE);
                    } else {
                        ll_more.setVisibility(View.VISIBLE);
                        ll_vediolist.setVisibility(View.GONE);
                        iv_vediolist.setImageResource(R.drawable.vediolist_down);
                    }
                    break;
                case R.id.iv_next:
                    // Only offered when a later episode exists. The confirm handler follows the
                    // same order as the previous-episode branch, but its own exceptions are caught
                    // inside so a failure cannot escape the dialog callback.
                    if (vedioList != null && temp < vedioList.size() - 1 && vedioList.size() > 0) {
                        alert2 = DialogUtil.showAlert(mContext, "温馨提示", "是否播放下一节?",
                                "确定", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            temp++;
                                            VideoBean bean = vedioList.get(temp);
                                            stopVideo();
                                            startVideoHistory(bean);
                                            String url = bean.getVideoUrl();
                                            videoView.setTag(tag_path, url);
                                            videoView.setTag(tag_videoId, bean.getId());
                                            playVideoWithId(url, bean.getId());
                                            tv_vedioname.setText(bean.getName());
                                            showLastAndNext(temp, size);
                                            vAdapter.notifyDataSetChanged();
                                            callback.onVideoRecord(bean);
                                            alert2.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert2.dismiss();
                                    }
                                });
                    }
                    break;
                // Repeated float additions drift, so the shown value is rounded half-up to one
                // decimal. For example, 1.0f plus 0.1f three times prints as 1.3x, while the
                // player gets the unrounded float.
                case R.id.iv_quick:
                    if (mediaplayer != null && isPrepared) {
                        vedio_speed += 0.1f;
                        if (vedio_speed > 2.0f) {
                            vedio_speed = 2.0f;
                        }
                        mediaplayer.setPlaySpeed(vedio_speed);
                        float speed = new BigDecimal(vedio_speed).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        tv_play_speed.setText(speed + "x");

                        // 倍速播放统计
                        if (SCApplication.JAnalyticsInterfaceinit) {
                            Map<String, String> data = new HashMap<>();
                            data.put("speed", "" + vedio_speed);
                            ToolsUtil.addCountEvent(mContext, "video_speed", data);
                        }
                    }
                    break;
                // Mirror of the speed-up branch with a floor of 0.5; 1.0 stepped down five times
                // ends at 0.5.
                case R.id.iv_slow:
                    if (mediaplayer != null && isPrepared) {
                        vedio_speed -= 0.1f;
                        if (vedio_speed < 0.5f) {
                            vedio_speed = 0.5f;
                        }
                        mediaplayer.setPlaySpeed(vedio_speed);
                        float speed = new BigDecimal(vedio_speed).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        tv_play_speed.setText(speed + "x");

                        // 倍速播放统计
                        if (SCApplication.JAnalyticsInterfaceinit) {
                            Map<String, String> data = new HashMap<>();
                            data.put("speed", "" + vedio_speed);
                            ToolsUtil.addCountEvent(mContext, "video_speed", data);
                        }
                    }
                    break;
                // Opens the pay screen with request code 42, only for a known book that is not yet
                // bought.
                case R.id.ll_buy_show:
                case R.id.tv_buy_now:
                    if (bookbean != null && !isBuy) {
                        Intent intent = new Intent(mContext, PayActivity.class);
                        intent.putExtra("bookid", bookbean.getId());
                        intent.putExtra("bean", bookbean);
                        intent.putExtra("frominfo", false);
                        mContext.startActivityForResult(intent, 42);
                    }
                    break;
                case R.id.rl_vediolist:
                    if (ll_vediolist.getVisibility() == View.VISIBLE) {
                        ll_vediolist.setVisibility(View.GONE);
                        iv_vediolist.setImageResource(R.drawable.vediolist_down);
                    } else {
                        ll_vediolist.setVisibility(View.VISIBLE);
                        iv_vediolist.setImageResource(R.drawable.vediolist_up);
                        ll_more.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tv_buy_vip:
                    if (bookbean != null && !isBuy)
                        OpenActivityUtils.VIPpay(mContext, "month", 42);
                    break;
                case R.id.tv_go_login:
                    Intent intent = new Intent(mContext, OneKeyRegisterActivity.class);
                    intent.putExtra("LEFT_TITLE", "返回");
                    mContext.startActivityForResult(intent, 41);
                    break;
                // Restarts from 0 after the preview prompt. currentPosition is cleared first so
                // that doPlay does not seek back to the old position once the new prepare
                // completes.
                case R.id.tv_replay_video:
                    ll_buy_now.setVisibility(View.GONE);
                    setBuyView(isBuy);
                    String url = (String) (videoView.getTag(tag_path));
                    currentPosition = 0;
                    sb_progress.setProgress((int) currentPosition);
                    sb_progress_full.setProgress((int) currentPosition);
                    if (!TextUtils.isEmpty(url))
                        playVideoWithId(url, (String) videoView.getTag(tag_videoId));
                    break;
                // "Do not resume" is honored only once prepared. It seeks to the start and drops
                // the pending fade so the prompt hides at once.
                case R.id.tv_resume_no:
                    if (mediaplayer != null && isPrepared) {
                        currentPosition = 0;
                        seekPlayer(0);
                        ll_resume_show.removeCallbacks(alphaAction);
                        ll_resume_show.setVisibility(View.GONE);
                    }
                    break;
                // A true result from ToolsUtil.avoidDuplicate(v, 1000) skips closing.
                case R.id.video_close: //关闭按钮
                    if (ToolsUtil.avoidDuplicate(v, 1000))
                        return;
                    closeVideo();
                    break;
                // Entering full screen records the current margins and size into lastPotion before
                // changing anything, then requests sensor landscape. For oriType 1 the full layout
                // is applied at once. A second press leaves full screen through stopFullPlay.
                case R.id.video_full: //窗口全屏按钮
                    if (playType == 0) { // 窗口模式
                        playType = 1;
                        RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                        lastPotion = new int[]{_params.leftMargin, _params.topMargin, _params.width, _params.height};
                        rl_window_video.setVisibility(View.GONE);

                        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        if (oriType == 1) {
                            setVideoType(1);
                        }
                    } else {
                        stopFullPlay();
                    }
                    //播放全屏按钮统计
                    if (SCApplication.JAnalyticsInterfaceinit) {
                        Map<String, String> data = new HashMap<>();
                        data.put("type", "full");
                        ToolsUtil.addCountEvent(mContext, "video_full_play", data);
                    }
                default:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进度条回调函数
     *
     * @param progress 当前进度位置
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and also for every setProgress call made by the refresh code. The
        // value is clamped to duration, the time labels are updated and both bars are mirrored so
        // window and full-screen views agree. The point tooltip appears only for user drags.
        if (progress > duration) {
            progress = duration;
        }
        set(progress, duration);
        sb_progress.setProgress(progress);
        sb_progress_full.setProgress(progress);
        if (fromUser) {
            showVideoPoint(progress);
        }
    }

    /**
     * 开始拖动进度条回调
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Setting inSeek stops timeClock from moving the thumb under the finger, and the auto-hide
        // timer is cancelled while dragging.
        inSeek = true;
        ll_seek.removeCallbacks(hideAction);
    }

    /**
     * 结束拖动回调
     *
     * @param seekBar 进度条
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is sent only once the drag ends, so intermediate thumb positions never reach
        // the player. The 10-second auto-hide countdown then starts again.
        inSeek = false;
        if (mediaplayer != null && isPrepared) {
            seekPlayer(seekBar.getProgress());
        }
        ll_seek.postDelayed(hideAction, 10000);
        tv_video_point.setVisibility(View.INVISIBLE);
    }

    /**
     * Enforces the free preview for unbought books with a known duration. It triggers once the
     * position passes paycount + 500 ms while playing, or passes paycount + 10 s in any state. It
     * pauses, seeks back 5 s and shows the purchase prompt. For example, with paycount 120000 a
     * position of 120600 pauses, seeks to 115000 and shows 02:00 on the bars.
     */
    private void checkFree() {
        try {
            if (currentPosition > paycount + 500) {
                if (currentPosition >= paycount + 10000 || mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started) {
                    if (bookbean != null && !isBuy && duration > 0) {
                        mediaplayer.pause();
                        seekPlayer(paycount - 5000);
                        set(paycount, duration);
                        sb_progress.setProgress(paycount);
                        sb_progress_full.setProgress(paycount);
                        if (ll_buy_now.getVisibility() == View.GONE) {
                            ll_buy_now.setVisibility(View.VISIBLE);
                            setBuyView(isBuy);
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // ==================================================================
    // 时间刷新
    // ==================================================================

    /**
     * 刷新控制条
     */
    private Runnable timeClock = new Runnable() {
        // Self-reposting 100 ms loop on the UI thread, started by onVideoPrepared. It refreshes
        // position only when no drag, load or pending seek could make the player value stale. It
        // runs the preview check and mirrors state changes onto the play and pause buttons.
        @Override
        public void run() {
            try {
                if (mediaplayer != null && mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started) {
                    if (!inSeek && !inLoading && seekPosition == 0) {
                        refleshTime();
                    }
                    checkFree();
                    // Saves progress near each 5-second mark. The whole seconds must be divisible
                    // by 5 and the millisecond part under 200, so with 100 ms ticks a mark such as
                    // 10050 and 10150 gives one or two writes.
                    long temp = currentPosition / 1000;
                    if (temp % 5 == 0 && currentPosition % 1000 < 200) {
                        SharedUtil.saveVedioProgress(mContext, (String) (videoView.getTag(tag_path)), (int) currentPosition);
                    }
                }
                if (mediaplayer != null) {
                    // currentState still holds the previous tick's state here, so these blocks run
                    // only on a transition into Started or Paused, not on every tick.
                    if (mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started && mediaplayer.getPlayerState() != currentState) {
                        iv_playmessage.setVisibility(View.GONE);
                        fl_touchview.setBackgroundResource(R.color.transparent);
                        bt_play.setVisibility(View.INVISIBLE);
                        bt_pause.setVisibility(View.VISIBLE);
                        bt_play_full.setVisibility(View.INVISIBLE);
                        bt_pause_full.setVisibility(View.VISIBLE);
                    }
                    if (mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused && mediaplayer.getPlayerState() != currentState) {
                        iv_playmessage.setVisibility(View.VISIBLE);
                        fl_touchview.setBackgroundResource(R.color.bg_pause);
                        bt_play.setVisibility(View.VISIBLE);
                        bt_pause.setVisibility(View.INVISIBLE);
                        bt_play_full.setVisibility(View.VISIBLE);
                        bt_pause_full.setVisibility(View.INVISIBLE);
                    }
                    currentState = mediaplayer.getPlayerState();
                }
                // Reposting only after the work keeps one pending run per loop. An exception
                // before this line skips the repost.
                videoView.postDelayed(this, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Copies the player position into currentPosition. The bars and labels are redrawn only when
     * the whole second changes, which keeps 100 ms ticks from rewriting the UI ten times a second.
     * A player position beyond duration is ignored.
     */
    private void refleshTime() {
        try {
            long temp = currentPosition / 1000;
            if (mediaplayer.getCurrentPosition() > duration) {
                return;
            }
            currentPosition = mediaplayer.getCurrentPosition();
            if (temp != currentPosition / 1000) {
                // 加载更新控制条时间
                set((int) (currentPosition), duration);
                if (tempEntity != null && duration > 0) {
                    tempEntity.total = duration;
                    tempEntity.progress = (int) currentPosition;
                    // Fraction watched for the history record. For example, 30000 / 120000.0 =
                    // 0.25.
                    tempEntity.percent = currentPosition / (double) duration;
                }
                try {
                    sb_progress.setProgress((int) currentPosition);
                    sb_progress_full.setProgress((int) currentPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The display is reattached every time the surface comes back. Playback resumes here only if
     * surfaceDestroyed had paused a playing video. resumePlay is left set, so onUserPresent can
     * still act on it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mediaplayer != null && isPrepared && isStartEnded && resumePlay) {
                mediaplayer.start();
            }
            mediaplayer.setDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards surface size changes to the player.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            mediaplayer.surfaceChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses on screen-off and resumes when the user unlocks, using the same resumePlay flag as
     * the surface callbacks.
     */
    private ScreenListener.ScreenStateListener screenListener = new ScreenListener.ScreenStateListener() {
        @Override
        public void onUserPresent() {
            try {
                // Resume only if screen-off or surface loss had paused a playing video. Clearing
                // the flag stops a later unlock from restarting a video the user paused.
                if (mediaplayer != null && isPrepared && isStartEnded && resumePlay) {
                    mediaplayer.start();
                    resumePlay = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScreenOn() {
        }

        @Override
        public void onScreenOff() {
            try {
                // If the flag is already set, the video was paused by us, and re-reading the now
                // Paused state would wrongly clear the flag.
                if (resumePlay) {
                    return;
                }
                if (!isStartEnded) {
                    isStartEnded = true;
                }
                if (mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started) {
                    mediaplayer.pause();
                    resumePlay = true;
                } else {
                    resumePlay = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Losing the surface ends any intro wait. If the player was playing, it is paused and marked
     * for resumption in surfaceCreated or onUserPresent.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (!isStartEnded) {
                isStartEnded = true;
            }
            if (mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started) {
                mediaplayer.pause();
                resumePlay = true;
            } else {
                resumePlay = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复播放内容隐藏动画
     */
    private Runnable alphaAction = new Runnable() {
        // Fades the resume prompt over 500 ms and removes it when the fade ends. onVideoPrepared
        // schedules it 5 s after showing the prompt, and playVideoWithId and the no-resume button
        // cancel it.
        @Override
        public void run() {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(500);//设置动画持续时间
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ll_resume_show.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            ll_resume_show.startAnimation(animation);
        }
    };

    /**
     * Retries a deferred seek. seekPlayer may post this again until the player is in Started or
     * Paused and not busy, so the latest target survives a slow start.
     */
    private Runnable seekAction = new Runnable() {
        @Override
        public void run() {
            if (mediaplayer != null && isPrepared) {
                seekPlayer(seekPosition);
            }
        }
    };

    /**
     * Animates translationY from a1 to a2. A duration of 0 moves the view at once, which
     * showToolbar uses so prompts clear the control bar immediately.
     */
    private void traslateAnima(View v, int a1, int a2, int t) {
        try {
            // 沿Y轴平移
            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY",
                    a1, a2);
            animator.setDuration(t);  //设置动画时间
            animator.start(); //开始执行动画
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================================================================
    // 控制条
    // ==================================================================

    /**
     * 直接全屏播放
     *
     * @param path  文件路径
     * @param start 开始时间
     */

    public void directlyFullPlay(String path, long start) {
        try {
            currentPosition = start;
            videoLayout(0, 0, 0, 0);
            //预加载视频
            videoView.setTag(tag_path, path);
            playVideoWithId(path, null);
            //显示视频界面
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoView.setVisibility(View.VISIBLE);
                }
            });
            // 更改为全屏 记录MSG
            RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            lastPotion = new int[]{_params.leftMargin, _params.topMargin, _params.width, _params.height};
            rl_window_video.setVisibility(View.GONE);
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 右侧亮度变化
     *
     * @param a 移动的y轴距离
     * @param b 屏幕高度
     */
    private void changeLight(float a, float b) {
        // Moving down (positive a) darkens. The change is the fraction of screen height scaled to
        // 255. For example, 100 px on a 1000 px screen subtracts 25 after truncation. The result
        // is clamped to 1–255 and mirrored as a percentage.
        float add = (a / b) * 255;
        currentLight = currentLight - (int) add;
        if (currentLight < 1) {
            currentLight = 1;
        }
        if (currentLight > 255) {
            currentLight = 255;
        }
        setbrightnessValue(currentLight);
        int light = currentLight * 100 / 255;
        roundPb_light.setProgress(light);
    }

    /**
     * 重新设置亮度
     *
     * @param a 亮度值0~255
     */
    private void setbrightnessValue(float a) {
        // A zero brightness is raised to 1 before being applied.
        if (a == 0) {
            a = 1f;
        }
        ActivityBrightManager.setBrightness(mContext, (int) a);
    }

    /**
     * 左侧音量变化
     *
     * @param a 移动的y轴距离
     * @param b 屏幕高度
     */
    private void changeVoice(float a, float b) {
        // Moving down lowers volume by the fraction of screen height in percent. For example, 50
        // px on 1000 px removes 5. Stream steps are floor(percent × maxVolume / 100), so 46% of 15
        // steps sets 6.
        int add = (int) ((a / b) * 100);
        currentVolume = currentVolume - add;
        if (currentVolume < 0) {
            currentVolume = 0;
        }
        if (currentVolume > 100) {
            currentVolume = 100;
        }
        int volume = (int) (currentVolume * 1.0f * maxVolume / 100);
        audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        roundPb_voice.setProgress(currentVolume);
    }

    /**
     * 改变播放时间
     *
     * @param a 时间改变
     */
    private void changeSeekbar(int a) {
        // Applies the swipe offset to the full-screen bar's progress, clamped to [0, max]. For
        // example, progress 10000 with a change of −15000 seeks to 0.
        if (mediaplayer != null && isPrepared) {
            int temp = sb_progress_full.getProgress();
            int total = sb_progress_full.getMax();
            temp += a;
            if (temp < 0) {
                temp = 0;
            }
            if (temp > total) {
                temp = total;
            }
            long dis = temp;
            try {
                seekPlayer(dis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 控制条时间显示
     *
     * @param temp
     * @param total
     */
    private void set(int temp, int total) {
        // Writes the same clamped time pair into both window and full-screen labels.
        if (temp > total) {
            temp = total;
        }
        tv_time.setText(TimeUtil.stringForTime(total));
        tv_time_temp.setText(TimeUtil.stringForTime(temp));
        tv_time_full.setText(TimeUtil.stringForTime(total));
        tv_time_temp_full.setText(TimeUtil.stringForTime(temp));

    }

    /**
     * The caller must add this root to its layout. videoView is positioned inside it with
     * RelativeLayout margins.
     */
    public View getLayout() {
        return parentView;
    }

    /**
     * Turns edge coordinates into size plus margins on the UI thread. For example, (20, 100, 404,
     * 316) gives a 384×216 view at left 20 and top 100.
     */
    public void videoLayout(int l, int t, int r, int b) {
        if (videoView != null) {
            final int left = l;
            final int right = r;
            final int top = t;
            final int bottom = b;
            //显示视频界面
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int w = right - left;
                    int h = bottom - top;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                    params.leftMargin = left;
                    params.topMargin = top;
                    videoView.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * 关闭视频播放窗口
     */
    public void closeVideo() {
        try {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopVideo();
                        //记录历史
                        if (tempEntity != null) {
                            tempEntity.endTime = System.currentTimeMillis();
                            ToolsUtil.addHistory(mContext, tempEntity);
                            tempEntity = null;
                        }
                        //隐藏视频布局、显示缩略图
                        if (video_start.isPlaying()) {
                            video_start.stopPlayback();
                        }
                        videoView.setVisibility(View.GONE);
                        videoView.setTag(tag_path, null);

                        stopFullPlay();

                        int index = (Integer) (parentView.getTag());
                        callback.showWebVideo(index);
                        parentView.setTag(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止视频播放
     */
    public void stopVideo() {
        try {
            if (videoView.getTag(tag_path) != null) {
                Logger.e("saveVedioProgress", "清空进度");
                SharedUtil.setVideoRecord(mContext, "", "", "", false, -1, -1d, "", "");
            }
            if (mediaplayer != null && isPrepared) {
                mediaplayer.stop();
                mediaplayer.reset();
                isPrepared = false;
                currentPosition = 0;
            }
            sb_progress.setProgress(0);
            sb_progress_full.setProgress(0);
            set(0, 0);
            adsView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新播放视频
     *
     * @param position 重新播放位置
     */
    public void replayVideo(int position) {
        currentPosition = position;
        try {
            if (mediaplayer != null && isPrepared) {
                seekPlayer(position);
                mediaplayer.start();
            } else {
                String url = (String) (videoView.getTag(tag_path));
                if (!TextUtils.isEmpty(url))
                    playVideoWithId(url, (String) videoView.getTag(tag_videoId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 播放当前视频
     */
    private void playVideoWithId(final String path, final String videoId) {
        try {
            callback.closeAudio();
            if (TextUtils.isEmpty(path)) {
                DialogUtil.showToast(mContext, "视频地址不存在!");
                return;
            }
            String downPath = VideoDownload.getInstance(mContext).getDownloadVideo(mContext, videoId);
            if (!HttpUtil.checkNet(mContext) && TextUtils.isEmpty(downPath)) {
                DialogUtil.showToast(mContext, "本视频需要联网才能观看,请先联网!");
                return;
            }
            iv_playmessage.setVisibility(View.GONE);
            fl_touchview.setBackgroundResource(R.color.transparent);
            ll_loading.setVisibility(View.GONE);
            ll_resume_show.removeCallbacks(alphaAction);
            ll_resume_show.setVisibility(View.GONE);

            // Highlight points load in parallel with the address lookup, and the "_v2" suffix also
            // selects the newer points API.
            initVideoPoint(videoId, path.endsWith("_v2"));

            if (TextUtils.isEmpty(downPath)) {
                // The main surface stays hidden until onVideoPrepared shows it, so the intro clip
                // or a blank area covers the address lookup.
                video_surface.setVisibility(View.GONE);
                if (ToolsUtil.isRawFileExist(mContext, R.raw.videostart, "4DE99BD3F3FDFABD067DC1175C336BEB")) {
                    isStartEnded = false;
                    video_start.setVisibility(View.VISIBLE);
                    video_start.setVideoURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.videostart));
                    video_start.start();
                    // Both completion and failure of the intro end the wait and call doPlay(true).
                    // If the main video is already prepared it starts; otherwise the buffering
                    // overlay is shown until onVideoPrepared calls doPlay again.
                    video_start.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mp != null) mp.reset();
                            isStartEnded = true;
                            video_start.setVisibility(View.GONE);
                            doPlay(true);
                        }
                    });
                    video_start.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if (mp != null) mp.reset();
                            isStartEnded = true;
                            video_start.setVisibility(View.GONE);
                            doPlay(true);
                            return true;
                        }
                    });
                } else {
                    isStartEnded = true;
                }
                if (TextUtils.isEmpty(videoId)) {
                    preparedUrl(path);
                } else if (path.endsWith("_v2")) {
                    Map<String, String> param = new HashMap<>();
                    param.put("chapUID", videoId);
                    param.put("token", MD5Util.md5To32("GetChapVideoSafeUrl_" + videoId + "_YOUR_TOKEN_SALT"));
                    // bookbean must already be set, as startVideoList does, or this line throws
                    // and the outer catch abandons the load.
                    param.put("book_id", bookbean.getId());
                    param.put("userId", SharedUtil.getFriendId(mContext));
                    param.put("timeStamp", String.valueOf(System.currentTimeMillis()));
                    PostResquest.LogURL("接口", URL.GetChapVideoSafeUrl_New, param, "获取新视频的下载地址");
                    SCApplication.mQueue.add(new PostResquest(param, 1, URL.GetChapVideoSafeUrl_New,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String result) {
                                    String json = NetUtil.JSONTokener(result);
                                    Logger.e("GetChapVideoSafeUrl", "获取视频的下载地址:" + json);
                                    // An empty parsed address means the server gave nothing
                                    // playable. The shared error is shown and prepare is never
                                    // called.
                                    String newPath = ParserJson.getRealPath(json);
                                    if (TextUtils.isEmpty(newPath)) {
                                        PostResquest.showError(mContext);
                                    } else {
                                        preparedUrl(newPath);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PostResquest.showError(mContext);
                        }
                    }));
                } else {
                    Map<String, String> param = new HashMap<>();
                    param.put("chapUID", videoId);
                    param.put("token", MD5Util.md5To32("GetChapVideoSafeUrl_" + videoId + "_YOUR_TOKEN_SALT"));
                    PostResquest.LogURL("接口", URL.GetChapVideoSafeUrl, param, "获取视频的下载地址");
                    SCApplication.mQueue.add(new PostResquest(param, 1, URL.GetChapVideoSafeUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String result) {
                                    String json = NetUtil.JSONTokener(result);
                                    Logger.e("GetChapVideoSafeUrl", "获取视频的下载地址:" + json);
                                    String newPath = ParserJson.getRealPath(json);
                                    if (TextUtils.isEmpty(newPath)) {
                                        PostResquest.showError(mContext);
                                    } else {
                                        preparedUrl(newPath);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PostResquest.showError(mContext);
                        }
                    }));
                }
            } else {
                // 播放本地视频
                isStartEnded = true;
                preparedUrl(downPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves markers from the cache, or else cancels any outstanding points request tagged with
     * the cache map and requests the list. The newer API returns its points under "list". Only a
     * parsed non-null array is cached, so a failed request is retried on the next visit.
     */
    private void initVideoPoint(final String chapUID, boolean haveWaterMark) {
        try {
            if (videoPoints.containsKey(chapUID)) {
                JSONArray arr = videoPoints.get(chapUID);
                sb_progress.setPoints(getVideoPoints(arr));
                sb_progress_full.setPoints(getVideoPoints(arr));
            } else {
                SCApplication.mQueue.cancelAll(videoPoints);
                String url1 = URL.BaseInterface_Center + String.format("/Topper/Element/ajax.aspx?action=GetEleVideoChapTimeSpanJSON&ChapUID=%s", chapUID);
                String url2 = URL.BaseInterface_Ebook + String.format("/ChapVideo/ChapVideoShowPoint.ashx?method=List&chapVideoId=%s&pageIndex=1&pageSize=99999", chapUID);
                final String url = haveWaterMark ? url2 : url1;
                final boolean isNew = haveWaterMark;
                PostResquest videoPointRequest = new PostResquest(new HashMap<String, String>(), 1, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray points = JsonUtil.getJsonArray(response);
                        if (isNew) points = JsonUtil.getJsonArray(response, "list");
                        if (points != null) {
                            videoPoints.put(chapUID, points);
                            sb_progress.setPoints(getVideoPoints(points));
                            sb_progress_full.setPoints(getVideoPoints(points));
                        }
                    }
                }, null);
                videoPointRequest.setTag(videoPoints);
                SCApplication.mQueue.add(videoPointRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each point to a start time in milliseconds. "_Sec" is seconds × 1000, and
     * "BeginTime" is an HH:mm:ss time minus midnight, so "00:01:30" gives 90000. Entries with
     * neither key stay 0.
     */
    private int[] getVideoPoints(JSONArray arr) {
        int[] points = new int[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            JSONObject point = JsonUtil.getJsonObject(arr, i);
            if (point.has("_Sec")) {
                points[i] = 1000 * JsonUtil.getObjValue(point, "_Sec", 0);
            } else if (point.has("BeginTime")) {
                points[i] = (int) (TimeUtil.stringToDate(JsonUtil.getObjValue(point, "BeginTime", ""), "HH:mm:ss") - TimeUtil.stringToDate("00:00:00", "HH:mm:ss"));
            }

        }
        return points;
    }

    /**
     * For "_Sec" lists it walks in order and remembers the last name whose second is not past the
     * position, showing it when a later point is reached. For example, points at 0, 60 and 120 s
     * with position 75000 show the 60 s name. For BeginTime lists the first range containing the
     * position is shown if titled.
     */
    private void showVideoPoint(int currentPosition) {
        try {
            Object id = videoView.getTag(tag_videoId);
            String preName = "";
            if (id != null && videoPoints.containsKey(id)) {
                JSONArray arr = videoPoints.get(id);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject point = JsonUtil.getJsonObject(arr, i);
                    if (point.has("_Sec")) {
                        int sec = JsonUtil.getObjValue(point, "_Sec", 0);
                        String name = JsonUtil.getObjValue(point, "_ShowPointName", "");
                        if (sec > currentPosition / 1000) {
                            if (!TextUtils.isEmpty(preName)) showVideoPop(preName, currentPosition);
                            break;
                        }
                        preName = name;
                    } else if (point.has("BeginTime")) {
                        long startTime = TimeUtil.stringToDate(JsonUtil.getObjValue(point, "BeginTime", ""), "HH:mm:ss") - TimeUtil.stringToDate("00:00:00", "HH:mm:ss");
                        long endTime = TimeUtil.stringToDate(JsonUtil.getObjValue(point, "EndTime", ""), "HH:mm:ss") - TimeUtil.stringToDate("00:00:00", "HH:mm:ss");
                        if (endTime >= currentPosition && startTime <= currentPosition) {
                            String title = JsonUtil.getObjValue(point, "Title", "");
                            if (!TextUtils.isEmpty(title)) showVideoPop(title, currentPosition);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the tooltip 1.2 of its own height above the active control bar, centered on the x
     * position the seek bar reports for this progress.
     */
    private void showVideoPop(String name, int currentPosition) {
        try {
            tv_video_point.setVisibility(View.VISIBLE);
            tv_video_point.setText(name);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_video_point.getLayoutParams();
            int leftMargin = (playType == 0) ? sb_progress.getLocationWithProgress(currentPosition) : sb_progress_full.getLocationWithProgress(currentPosition);
            int topMargin = (playType == 0) ? videoView.getHeight() - ll_seek.getHeight() : videoView.getHeight() - ll_seek_full.getHeight();
            params.topMargin = (int) (topMargin - 1.2 * tv_video_point.getHeight());
            params.leftMargin = leftMargin - tv_video_point.getWidth() / 2;
            tv_video_point.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频预处理
     *
     * @param url 视频url
     */
    private void preparedUrl(String url) {
        AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
        alsb.setSource(url);
        mediaplayer.prepareAsync(alsb.build());
    }

    /**
     * 暂停或播放视频
     */
    private void pauseOrResumeVideo() {
        if (mediaplayer != null && isPrepared && isStartEnded) {
            try {
                if (mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started) {
                    mediaplayer.pause();
                    iv_playmessage.setVisibility(View.VISIBLE);
                    fl_touchview.setBackgroundResource(R.color.bg_pause);
                    bt_play.setVisibility(View.VISIBLE);
                    bt_pause.setVisibility(View.INVISIBLE);
                    bt_play_full.setVisibility(View.VISIBLE);
                    bt_pause_full.setVisibility(View.INVISIBLE);
                    if (!isBuy && videoView.getTag(tag_videoId) != null)
                        ToolsUtil.checkReadAds(mContext, videoView.findViewById(R.id.adsView), 1, bookbean.getId(), null, "VideoPlayer");
                } else if (mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused || mediaplayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Prepared) {
                    mediaplayer.start();
                    iv_playmessage.setVisibility(View.GONE);
                    fl_touchview.setBackgroundResource(R.color.transparent);
                    bt_play.setVisibility(View.INVISIBLE);
                    bt_pause.setVisibility(View.VISIBLE);
                    bt_play_full.setVisibility(View.INVISIBLE);
                    bt_pause_full.setVisibility(View.VISIBLE);
                    adsView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogUtil.showToast(mContext, "视频加载中，请稍等...");
        }
    }

    /**
     * 视频播放
     */
    private void doPlay(boolean isFirst) {
        if (mediaplayer != null && isPrepared && isStartEnded) {
            try {
                // 调整窗口大小
                float w = (float) mediaplayer.getVideoWidth();
                float h = (float) mediaplayer.getVideoHeight();
                if (w / h != video_ratio) {
                    video_ratio = w / h;
                    if (videoView != null) {
                        final int left = videoView.getLeft();
                        final int right = videoView.getRight();
                        final int top = videoView.getTop();
                        final int bottom = (int) (top + (right - left) / video_ratio);
                        videoLayout(left, top, right, bottom);
                    }
                }
                ll_loading.setVisibility(View.GONE);
                video_start.setVisibility(View.GONE);
                //继续播放
                if (currentPosition > 0) {
                    sb_progress.setProgress((int) currentPosition);
                    sb_progress_full.setProgress((int) currentPosition);
                    seekPlayer(currentPosition);
                }
                mediaplayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isFirst) {
            ll_loading.setVisibility(View.VISIBLE);
            tv_buffer_info.setText("缓冲中...");
        }
    }

    /**
     * 跳转到指定播放位置
     */
    private void seekPlayer(long position) {
        try {
            if (currentState == IAliyunVodPlayer.PlayerState.Started || currentState == IAliyunVodPlayer.PlayerState.Paused) {
                if (inSeek || inLoading) {
                    // 视频加载中，延时跳转
                    seekPosition = position;
                    videoView.removeCallbacks(seekAction);
                    videoView.postDelayed(seekAction, 200);
                } else {
                    inSeek = true;
                    mediaplayer.seekTo((int) position);
                    seekPosition = 0;
                }
            } else {
                seekPosition = position;
                videoView.removeCallbacks(seekAction);
                videoView.postDelayed(seekAction, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频UI变化
     *
     * @param path
     * @param l
     * @param t
     * @param r
     * @param b
     */
    public void videoClick(final String path, final int l, final int t, final int r, final int b) {
        try {
            final int left = l;
            final int right = r;
            final int top = t;
            final int bottom = b;
            videoLayout(left, top, right, bottom);
            video_ratio = (float) (right - left) / (float) (bottom - top);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoView.getVisibility() == View.VISIBLE) {
                        if (videoView.getTag(tag_path) == null || !videoView.getTag(tag_path).equals(path)) {
                            stopVideo();
                            videoView.setTag(tag_path, path);
                            currentPosition = SharedUtil.getVedioProgress(mContext, path);
                            playVideoWithId(path, null);
                        }
                    } else {
                        videoView.setTag(tag_path, path);
                        currentPosition = SharedUtil.getVedioProgress(mContext, path);
                        playVideoWithId(path, null);
                        videoView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 打开视频列表, 默认前2分钟可以免费试看
     *
     * @param position 重新播放位置
     * @param list     视频列表
     * @param l        左部边距
     * @param t        顶部边距
     * @param r        右部边距
     * @param b        底部边距
     */
    public void startVideoList(int position, ArrayList<VideoBean> list, int l, int t, int r, int b, BookBean vipbean) {
        // Defaults the free preview to 120 seconds.
        startVideoList(position, list, l, t, r, b, vipbean, 120);
    }

    /**
     * Opens a chapter list at index first for a book. It sets the preview limit, disables
     * resizing, positions the window and plays the chosen episode unless it is already loaded. It
     * rebuilds the buy prompt and episode list and starts a history record.
     */
    public void startVideoList(final int first, ArrayList<VideoBean> list, int l, int t, int r, int b, BookBean vipbean, int count) {
        try {
            paycount = count * 1000;
            video_scale.setVisibility(View.GONE);
            isBuy = vipbean.isBuy();
            bookbean = vipbean;
            videoLayout(l, t, r, b);
            video_ratio = (float) (r - l) / (float) (b - t);
            VideoBean v = list.get(first);
            String path = v.getVideoUrl();
            String videoId = v.getId();
            if (videoView.getVisibility() == View.VISIBLE) {
                if (videoView.getTag(tag_path) == null || !videoView.getTag(tag_path).equals(path)) {
                    stopVideo();
                    videoView.setTag(tag_path, path);
                    videoView.setTag(tag_videoId, v.getId());
                    playVideoWithId(path, videoId);
                    ll_buy_now.setVisibility(View.GONE);
                }
            } else {
                //预加载视频
                videoView.setTag(tag_path, path);
                videoView.setTag(tag_videoId, v.getId());
                playVideoWithId(path, videoId);
                //显示视频界面
                videoView.setVisibility(View.VISIBLE);
            }
            // 处理加载时多次点击购买出现
            if (stateBuyView == 2)
                stateBuyView = 1;
            setBuyView(isBuy);
            // Set after the load is queued. This is fine because prepare is asynchronous and
            // onVideoPrepared reads the value later.
            currentPosition = SharedUtil.getVedioProgress(mContext, path);
            //初始化
            tv_vedioname.setText(v.getName());
            // Head entries are dropped, so indices differ from the caller's list, and the current
            // episode is found again by URL.
            vedioList = RemoveHead(list);
            if (vedioList != null && vedioList.size() > 0) {
                rl_vediolist.setVisibility(View.VISIBLE);
                size = vedioList.size();
                temp = getPosition(v, vedioList);
                showLastAndNext(temp, size);
                vAdapter = new VedioListAdapter(vedioList);
                lv_vediolist.setAdapter(vAdapter);
                lv_vediolist.setSelection(temp);
            }
            startVideoHistory(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the small buy strip only for unbought books while the full prompt is hidden, and shows
     * login for tourists. Prices come from local JSON cached under the book id. When missing, one
     * book-detail request is made, tagged so a newer call cancels it, and on success the method
     * calls itself again with stateBuyView 1.
     */
    private void setBuyView(boolean isBuy) {
        try {
            ll_buy_show.setVisibility(isBuy || (ll_buy_now.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
            if (SharedUtil.getTourist(mContext)) {
                videoView.findViewById(R.id.tv_go_login).setVisibility(View.VISIBLE);
            } else {
                videoView.findViewById(R.id.tv_go_login).setVisibility(View.GONE);
            }

            String _netPrice = SharedUtil.getLocalJson(mContext, bookbean.getId() + "netPrice");
            String _vipPrice = SharedUtil.getLocalJson(mContext, bookbean.getId() + "vipPrice");
            if (TextUtils.isEmpty(_netPrice) || TextUtils.isEmpty(_vipPrice)) {
                if (stateBuyView > 0) return;

                SCApplication.mQueue.cancelAll(ll_buy_now);
                RSAResquest req = new RSAResquest(Request.Method.POST, URL.GetBookDetail_Include_LimitTime,
                        BookUtil.getBookRequest(mContext, bookbean.getId()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        String json = NetUtil.JSONTokener(result);
                        BookBean bb = ParserJson.bookDetailParser(json, bookbean.getId());
                        if (bb != null && bb.getRun_number() == 1) {
                            stateBuyView = 1;
                            setBuyView(isBuy);
                        } else {
                            DialogUtil.showToast(mContext, "价格信息加载失败！");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.showToast(mContext, "价格信息加载失败！");
                    }
                });
                req.setTag(ll_buy_now);
                SCApplication.mQueue.add(req);
                return;
            }

            // Already drawn, so the texts are not rebuilt until a caller lowers the state.
            if (stateBuyView > 1) return;
            double netPrice = Double.parseDouble(_netPrice);
            double vipPrice = Double.parseDouble(_vipPrice);

            TextView tv_buy_now = (TextView) videoView.findViewById(R.id.tv_buy_now);
            ToolsUtil.hideBuyButton(mContext, tv_buy_now);
            // Two decimals are always shown, so 9.9 becomes "9.90元", and the price part is drawn
            // at 18 dp.
            DecimalFormat price = new DecimalFormat("#0.00");
            String priceStr = price.format(netPrice) + "元";
            String buyStr = "直接购买\n" + priceStr;

            SpannableString priceSpan = new SpannableString(buyStr);
            int priceStart = buyStr.indexOf(priceStr);
            int priceEnd = priceStart + priceStr.length();
            priceSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 18)), priceStart, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_buy_now.setText(priceSpan);

            TextView tv_buy_vip = (TextView) videoView.findViewById(R.id.tv_buy_vip);
            // Equal prices mean membership gives no discount, so the member button is hidden. A
            // zero member price switches the text to the free label.
            if (netPrice == vipPrice) {
                tv_buy_vip.setVisibility(View.GONE);
            } else {
                tv_buy_vip.setVisibility(View.VISIBLE);
                String vipStr = price.format(vipPrice) + "元";
                String openStr = "开通" + ToolsUtil.getYearVipName(mContext) + "再购买\n" + vipStr;
                if (vipPrice == 0) {
                    vipStr = "免费观看";
                    openStr = "开通" + ToolsUtil.getYearVipName(mContext) + "\n" + vipStr;
                }

                SpannableString openSpan = new SpannableString(openStr);
                int openStart = openStr.indexOf(vipStr);
                int openEnd = openStart + vipStr.length();
                openSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 18)), openStart, openEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_buy_vip.setText(openSpan);
            }
            ToolsUtil.hideVipButton(mContext, tv_buy_vip);
            TextView tv_buy_info = (TextView) videoView.findViewById(R.id.tv_buy_info);
            // The info line always starts with the preview length. The buy and member links are
            // appended only when their config flags allow, which is why the index checks below use
            // > 0.
            String timeStr = TimeUtil.stringForTime6(paycount / 1000);
            String adviceStr = "免费试看前" + timeStr + "    " + (ParserJson.isConfigOpen(mContext, "is_Android_ShowBuy") ? "购买 >" : "");
            if (netPrice != vipPrice && ParserJson.isConfigOpen(mContext, "is_YearVIP_ShowBuy")) {
                adviceStr += "    开通会员 >";
            }
            SpannableString adviceSpan = new SpannableString(adviceStr);
            if (adviceStr.indexOf("购买 >") > 0) {
                ClickableSpan pay = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        videoView.findViewById(R.id.tv_buy_now).performClick();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xFFFF3E3E);
                        ds.setUnderlineText(false);
                        ds.clearShadowLayer();
                    }
                };
                int payStart = adviceStr.indexOf("购买 >");
                // "购买 >" is four characters, so the span covers all of it. Its last character ">"
                // is drawn as the arrow image.
                int payEnd = payStart + 4;
                adviceSpan.setSpan(pay, payStart, payEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.gift_arrow_right);
                rightDrawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, 15));
                adviceSpan.setSpan(new MyImageSpan(rightDrawable), payEnd - 1, payEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (adviceStr.indexOf("开通会员 >") > 0) {
                ClickableSpan pay = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        videoView.findViewById(R.id.tv_buy_vip).performClick();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xFFFDDFAB);
                        ds.setUnderlineText(false);
                        ds.clearShadowLayer();
                    }
                };
                int payStart = adviceStr.indexOf("开通会员 >");
                // "开通会员 >" is six characters. The click span covers it and the final ">" is
                // replaced by the smaller arrow image.
                int payEnd = payStart + 6;
                adviceSpan.setSpan(pay, payStart, payEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.fenxiao_arrow_right2);
                rightDrawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 6), DensityUtil.dip2px(mContext, 10));
                adviceSpan.setSpan(new MyImageSpan(rightDrawable), payEnd - 1, payEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_buy_info.setText(adviceSpan);
            // Clickable spans react to taps only with a movement method set on the TextView.
            tv_buy_info.setMovementMethod(LinkMovementMethod.getInstance());
            stateBuyView = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and saves any open record with its end time before starting a new one for this
     * episode, so switching episodes gives one record each. It needs bookbean.
     */
    private void startVideoHistory(VideoBean v) {
        try {
            //记录观看历史
            if (tempEntity == null) {
                tempEntity = new HistoryEntity(bookbean.getId(), 2, v.getId(), v.getName(), SharedUtil.getFriendId(mContext), System.currentTimeMillis());
            } else {
                tempEntity.endTime = System.currentTimeMillis();
                ToolsUtil.addHistory(mContext, tempEntity);
                tempEntity = new HistoryEntity(bookbean.getId(), 2, v.getId(), v.getName(), SharedUtil.getFriendId(mContext), System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, temp 0 with size 3 hides previous and shows next, and temp 2 with size 3 hides
     * next.
     */
    private void showLastAndNext(int temp, int size) {
        try {
            if (temp == 0) {
                iv_last.setVisibility(View.GONE);
            } else {
                iv_last.setVisibility(View.VISIBLE);
            }
            if (size == temp + 1) {
                iv_next.setVisibility(View.GONE);
            } else {
                if (size > 0) {
                    iv_next.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the episode by URL equality and returns -1 when it is absent.
     */
    private int getPosition(VideoBean v, ArrayList<VideoBean> v2) {
        for (int i = 0; i < v2.size(); i++) {
            if (v.getVideoUrl().equals(v2.get(i).getVideoUrl())) {
                return i;
            }
        }
        return -1;
    }

    //去掉无用视频
    private ArrayList<VideoBean> RemoveHead(ArrayList<VideoBean> list) {
        ArrayList<VideoBean> vList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isHead()) {
                vList.add(list.get(i));
            }
        }
        return vList;
    }

    /**
     * 打开全屏播放页面
     *
     * @param path
     */
    public void fullPlayVideo(final String path) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent alibc = new Intent();
                alibc.setClass(mContext, VeidoOnlineAlivc.class);
                alibc.putExtra("isbuy", true);
                alibc.putExtra("path", path);
                alibc.putExtra("type", "1");
                alibc.putExtra("startPoint", 0);
                alibc.putExtra("isEnded", path.indexOf(URL.BaseInterface_Video_Rtmp + "/xxv/mp4:streams") < 0);
                mContext.startActivityForResult(alibc, Request_Result_Code.RESULT_CODE_PLAY_VIDEO);
            }
        });
    }

    public void setOriType(int oriType) {
        this.oriType = oriType;
    }

    /**
     * Swaps the layout between window (restored from lastPotion) and full screen (MATCH_PARENT),
     * then shows the toolbar with auto-hide. For oriType 0 playType becomes type. For other
     * oriType values the existing playType is used, so callers must set it first.
     */
    public void setVideoType(int type) {
        if (oriType == 0)
            playType = type;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (playType == 0) { // 返回窗口播放
                        RelativeLayout.LayoutParams wParams = new RelativeLayout.LayoutParams(lastPotion[2], lastPotion[3]);
                        wParams.leftMargin = lastPotion[0];
                        wParams.topMargin = lastPotion[1];
                        videoView.setLayoutParams(wParams);
                        rl_window_video.setVisibility(View.VISIBLE);
                        rl_full_video.setVisibility(View.GONE);
                    } else { // 全屏播放
                        RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        fParams.leftMargin = 0;
                        fParams.topMargin = 0;
                        videoView.setLayoutParams(fParams);
                        rl_full_video.setVisibility(View.VISIBLE);
                        rl_window_video.setVisibility(View.GONE);
                    }
                    showToolbar(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 退出全屏播放
     *
     * @return 是否由全屏切回窗口
     */
    public boolean stopFullPlay() {
        if (playType == 1) {
            playType = 0; // 窗口模式
            rl_full_video.setVisibility(View.GONE);
            if (oriType == 0) {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
            } else {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏

                if (oriType == 1) {
                    setVideoType(0);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 播放视频列表
     */
    private class VedioListAdapter extends BaseAdapter {
        private ArrayList<VideoBean> mList;
        private LayoutInflater inflater;
        private int red = Color.parseColor("#ff605b"), white = Color.parseColor("#ffffff");

        public VedioListAdapter(ArrayList<VideoBean> mList) {
            this.inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_vediolistadapter, null);
                holder.tv_vedioname = (TextView) convertView.findViewById(R.id.tv_vedioname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final VideoBean periodicalInfo = mList.get(position);
            if (periodicalInfo != null) {
                holder.tv_vedioname.setText(periodicalInfo.getName());
                if (position == temp) {
                    holder.tv_vedioname.setTextColor(red);
                } else {
                    holder.tv_vedioname.setTextColor(white);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (temp != position) {
                            temp = position;
                            VideoBean v = vedioList.get(temp);
                            stopVideo();
                            startVideoHistory(v);
                            String url = v.getVideoUrl();
                            videoView.setTag(tag_path, url);
                            videoView.setTag(tag_videoId, v.getId());
                            playVideoWithId(url, v.getId());
                            tv_vedioname.setText(v.getName());
                            showLastAndNext(temp, size);
                            notifyDataSetChanged();
                            callback.onVideoRecord(v);
                        }
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            TextView tv_vedioname;
        }
    }

    /**
     * Updates the bought flag after payment. The full prompt is hidden if now bought, and the
     * price view is forced to redraw.
     */
    public void onPayResult(BookBean bean) {
        isBuy = bean.isBuy();
        // 试看购买更新
        if (isBuy && ll_buy_now.getVisibility() == View.VISIBLE) {
            ll_buy_now.setVisibility(View.GONE);
        }
        if (stateBuyView == 2)
            stateBuyView = 1;
        setBuyView(isBuy);
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    // 列表中对比
    public boolean isPlay(VideoBean vb) {
        try {
            if (vedioList == null) return false;
            return vedioList.get(temp).getId().equals(vb.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies the speed only when prepared and shows it rounded to one decimal.
     */
    private void setSpeed(float speed) {
        if (mediaplayer != null && isPrepared) {
            mediaplayer.setPlaySpeed(speed);
            float fspeed = new BigDecimal(speed).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            tv_play_speed.setText(fspeed + "x");
        }
    }

    /**
     * Shows the bar for the current mode. Visible buy or resume prompts jump up by the bar height
     * so they are not covered. Full screen also slides in the top bar and lock icon. With isHide
     * true a 10-second auto-hide is scheduled.
     */
    private void showToolbar(boolean isHide) {
        try {
            isShow = true;
            if (playType == 0) {
                ll_seek.setVisibility(View.VISIBLE);
                ll_seek.startAnimation(mShowBottom);
                if (ll_buy_show.getVisibility() == View.VISIBLE)
                    traslateAnima(ll_buy_show, 0, -ll_seek.getHeight(), 0);
                if (ll_resume_show.getVisibility() == View.VISIBLE)
                    traslateAnima(ll_resume_show, 0, -ll_seek.getHeight(), 0);
            } else if (playType == 1) {
                ll_seek_full.setVisibility(View.VISIBLE);
                ll_seek_full.startAnimation(mShowBottom);
                if (ll_buy_show.getVisibility() == View.VISIBLE)
                    traslateAnima(ll_buy_show, 0, -ll_seek_full.getHeight(), 0);
                if (ll_resume_show.getVisibility() == View.VISIBLE)
                    traslateAnima(ll_resume_show, 0, -ll_seek_full.getHeight(), 0);
                ll_back.setVisibility(View.VISIBLE);
                ll_back.startAnimation(mShowTop);
                iv_lock.setVisibility(View.VISIBLE);
            }
            if (isHide) {
                ll_seek.removeCallbacks(hideAction);
                ll_seek.postDelayed(hideAction, 10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the active bars out and eases the prompts back down over 300 ms, then hides all bars
     * and side panels. isLock true also hides the lock icon; false re-posts hideAction so the lock
     * icon hides later.
     */
    private void hideToolbar(boolean isLock) {
        try {
            isShow = false;
            ll_seek.removeCallbacks(hideAction);
            if (playType == 0) {
                if (ll_seek.getVisibility() == View.VISIBLE) {
                    ll_seek.startAnimation(mHiddenBottom);
                    if (ll_buy_show.getVisibility() == View.VISIBLE)
                        traslateAnima(ll_buy_show, -ll_seek.getHeight(), 0, 300);
                    if (ll_resume_show.getVisibility() == View.VISIBLE)
                        traslateAnima(ll_resume_show, -ll_seek.getHeight(), 0, 300);
                }
            } else if (playType == 1) {
                if (ll_seek_full.getVisibility() == View.VISIBLE) {
                    ll_seek_full.startAnimation(mHiddenBottom);
                    if (ll_buy_show.getVisibility() == View.VISIBLE)
                        traslateAnima(ll_buy_show, -ll_seek_full.getHeight(), 0, 300);
                    if (ll_resume_show.getVisibility() == View.VISIBLE)
                        traslateAnima(ll_resume_show, -ll_seek_full.getHeight(), 0, 300);
                }
                if (ll_back.getVisibility() == View.VISIBLE) {
                    ll_back.startAnimation(mHiddenTop);
                }
            }
            ll_seek.setVisibility(View.GONE);
            ll_seek_full.setVisibility(View.GONE);
            ll_back.setVisibility(View.GONE);
            if (ll_more.getVisibility() == View.VISIBLE) { //隐藏更多面板
                ll_more.setVisibility(View.GONE);
            }
            if (ll_vediolist.getVisibility() == View.VISIBLE) {//隐藏视频列表
                ll_vediolist.setVisibility(View.GONE);
                iv_vediolist.setImageResource(R.drawable.vediolist_down);
            }
            if (isLock) {
                iv_lock.setVisibility(View.GONE);
            } else {
                ll_seek.postDelayed(hideAction, 10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Auto-hide checks again every 10 s while the episode list is open, so an open list is never
     * collapsed under the user.
     */
    private Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            if (ll_vediolist.getVisibility() == View.VISIBLE) {
                ll_seek.postDelayed(this, 10000);
            } else {
                hideToolbar(true);
            }
        }
    };

    ///*********************************************************
    // * OnTouchListener(进度条、音量控制)
    // */
    private View.OnTouchListener videoPositionTouch = new View.OnTouchListener() {
        private Runnable doubleClickAction = new Runnable() {
            @Override
            public void run() {
                waitDoubleClick = false;
            }
        };
        int lastX = 0;
        int lastY = 0;

        int screenW;
        int screenH;
        float mPosX, mCurrentPosX; //滑动坐标X
        float mPosY, mCurrentPosY; //滑动坐标Y
        private long clickTimeUp, clickTimeUDown;
        private boolean waitDoubleClick;
        private int change;
        private int changtype;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // changtype fixes the gesture kind for the whole touch: 1 volume, 2
                    // brightness, 3 seek. A swipe that starts as volume cannot turn into
                    // brightness or seeking midway.
                    changtype = 0;
                    change = 0;
                    screenW = parentView.getWidth();
                    screenH = parentView.getHeight();

                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    mPosX = event.getX();
                    mPosY = event.getY();
                    clickTimeUDown = System.currentTimeMillis();

                    if (waitDoubleClick) {
                        waitDoubleClick = false;
                        pauseOrResumeVideo();
                    } else {
                        waitDoubleClick = true;
                        videoView.removeCallbacks(doubleClickAction);
                        videoView.postDelayed(doubleClickAction, 300);
                    }

                    // 取消隐藏任务
                    ll_seek.removeCallbacks(hideAction);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Gestures are ignored only when locked in full screen. Window dragging is
                    // never blocked by the lock.
                    if (!islock || playType != 1) {
                        mCurrentPosX = event.getX();
                        mCurrentPosY = event.getY();
                        if (Math.abs(mCurrentPosX - mPosX) > 10 || Math.abs(mCurrentPosY - mPosY) > 10) {
                            if (playType == 1) {
                                if (Math.abs(mCurrentPosX - mPosX) < Math.abs(mCurrentPosY - mPosY) && changtype != 3) {
                                    if (mPosX < screenW / 2 && mCurrentPosX < screenW / 2 && changtype != 2) {
                                        rl_voice.setVisibility(View.VISIBLE);
                                        changeVoice(mCurrentPosY - mPosY, screenH);
                                        if (changtype == 0) {
                                            changtype = 1;
                                        }
                                    } else if (mPosX > screenW / 2 && mCurrentPosX > screenW / 2 && changtype != 1) {
                                        rl_light.setVisibility(View.VISIBLE);
                                        changeLight(mCurrentPosY - mPosY, screenH);
                                        if (changtype == 0) {
                                            changtype = 2;
                                        }
                                    }
                                } else if (Math.abs(mCurrentPosX - mPosX) > Math.abs(mCurrentPosY - mPosY) && changtype != 1 && changtype != 2) {
                                    if (!isShow) showToolbar(false); // 显示面板
                                    // Seek offset grows with horizontal travel, with a full screen
                                    // width equal to 20% of the duration. For example, a 600000 ms
                                    // video dragged 100 px on a 2000 px screen adds 3000 ms.
                                    change += (int) (sb_progress.getMax() * 0.2f * (mCurrentPosX - mPosX) / screenW);
                                    tv_connnect.setVisibility(View.VISIBLE);
                                    if (change < 0) {
                                        tv_connnect.setText("-" + TimeUtil.stringForTime(-change));
                                    } else {
                                        tv_connnect.setText("+" + TimeUtil.stringForTime(change));
                                    }
                                    if (changtype == 0) {
                                        changtype = 3;
                                    }
                                }
                            }
                            // Positions are reset after each processed move, so volume, brightness
                            // and seek all receive per-move deltas rather than the total from the
                            // touch start.
                            mPosX = mCurrentPosX;
                            mPosY = mCurrentPosY;

                            // 拖动变化
                            if (playType == 0) {
                                int dx = (int) event.getRawX() - lastX;
                                int dy = (int) event.getRawY() - lastY;
                                int left = videoView.getLeft() + dx;
                                int top = videoView.getTop() + dy;
                                int right = videoView.getRight() + dx;
                                int bottom = videoView.getBottom() + dy;
                                // 左
                                if (left < 0) {
                                    left = 0;
                                    right = left + videoView.getWidth();
                                }
                                // 右
                                if (right > parentView.getWidth()) {
                                    right = parentView.getWidth();
                                    left = right - videoView.getWidth();
                                }
                                // 上
                                if (top < 0) {
                                    top = 0;
                                    bottom = top + videoView.getHeight();
                                }
                                // 下
                                if (bottom > parentView.getHeight()) {
                                    bottom = parentView.getHeight();
                                    top = bottom - videoView.getHeight();
                                }
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(right - left, bottom - top);
                                layoutParams.leftMargin = left;
                                layoutParams.topMargin = top;
                                videoView.setLayoutParams(layoutParams);
                            }
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // 结束拖动后再记录位置
                    int _r = videoView.getRight();
                    int _b = videoView.getBottom();
                    int _l = videoView.getLeft();
                    int _t = videoView.getTop();
                    // Re-applies the final frame through videoLayout so the position is stored in
                    // the view's params.
                    videoLayout(_l, _t, _r, _b);

                    // A tap needs under 10 px movement since the last processed move, a press
                    // shorter than 150 ms, and more than 300 ms since the previous tap.
                    if (Math.abs(event.getRawX() - lastX) < 10 && Math.abs(event.getRawY() - lastY) < 10) {
                        if (System.currentTimeMillis() - clickTimeUp > 300 && System.currentTimeMillis() - clickTimeUDown < 150) {
                            clickTimeUp = System.currentTimeMillis();
                            if (islock) { //点击屏幕唤起/隐藏锁屏按钮
                                if (iv_lock.getVisibility() == View.GONE) {
                                    iv_lock.setVisibility(View.VISIBLE);
                                } else {
                                    iv_lock.setVisibility(View.GONE);
                                }
                                return true;
                            } else {//点击屏幕唤起/隐藏播放面板
                                if (isShow) {
                                    hideToolbar(true);
                                } else {
                                    showToolbar(false);
                                }
                            }
                        }
                    }
                    tv_connnect.setText("");
                    if (rl_light.getVisibility() == View.VISIBLE) {
                        rl_light.startAnimation(alpha);
                        rl_light.setVisibility(View.GONE);
                    }
                    if (rl_voice.getVisibility() == View.VISIBLE) {
                        rl_voice.startAnimation(alpha);
                        rl_voice.setVisibility(View.GONE);
                    }
                    // The seek is applied only on release and only beyond 5 s, so small horizontal
                    // jitter does not move playback.
                    if (changtype == 3 && Math.abs(change) > 5000) {
                        changeSeekbar(change);
                    }
                    ll_seek.postDelayed(hideAction, 10000);
                    break;
            }
            return true;
        }
    };

    /**
     * Resize handle anchored at the bottom-right corner: only left and top move. The larger axis
     * of each move drives the change and the other follows video_ratio. For example, with ratio
     * 16/9, x −32 and y −5 give y −18.
     */
    private View.OnTouchListener videoScaleTouch = new View.OnTouchListener() {
        private int lastX;
        private int lastY;
        float mPosX, mCurrentPosX; //滑动坐标X
        float mPosY, mCurrentPosY; //滑动坐标Y

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    mPosX = event.getX();
                    mPosY = event.getY();

                    if (minWidth > videoView.getWidth()) {
                        minWidth = videoView.getWidth();
                    }
                    if (minHeight > videoView.getHeight()) {
                        minHeight = videoView.getHeight();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    mCurrentPosX = event.getX();
                    mCurrentPosY = event.getY();
                    // A 20 px threshold limits relayouts. A zero y is raised to 1 so the axis
                    // comparison never divides by zero.
                    if (Math.abs(mCurrentPosX - mPosX) > 20 || Math.abs(mCurrentPosY - mPosY) > 20) {
                        mPosX = mCurrentPosX;
                        mPosY = mCurrentPosY;
                        // 拖动变化
                        int x = (int) event.getRawX() - lastX;
                        int y = (int) event.getRawY() - lastY;
                        if (y == 0) y = 1;
                        if ((float) Math.abs(x) / Math.abs(y) > 1) {
                            y = (int) (x / video_ratio);
                        } else {
                            x = (int) (y * video_ratio);
                        }
                        int left = videoView.getLeft() + x;
                        int top = videoView.getTop() + y;
                        int right = videoView.getRight();
                        int bottom = videoView.getBottom();
                        // 上
                        if (top < 0) {
                            top = 0;
                            left = right - (int) ((bottom - top) * video_ratio);
                        }
                        // 最小高
                        if (bottom - top < minHeight) {
                            top = bottom - minHeight;
                            left = right - (int) ((bottom - top) * video_ratio);
                        }
                        // 左
                        if (left < 0) {
                            left = 0;
                            top = (int) (bottom - (right - left) / video_ratio);
                        }
                        // 最小宽
                        if (right - left < minWidth) {
                            left = right - minWidth;
                            top = (int) (bottom - (right - left) / video_ratio);
                        }

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(right - left, bottom - top);
                        layoutParams.leftMargin = left;
                        layoutParams.topMargin = top;
                        videoView.setLayoutParams(layoutParams);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 结束拖动后再记录位置
                    int _r = videoView.getRight();
                    int _b = videoView.getBottom();
                    int _l = videoView.getLeft();
                    int _t = videoView.getTop();
                    videoLayout(_l, _t, _r, _b);
                    break;
            }
            return true;
        }
    };

    // 面板回调
    public interface VideoCallback {
        public void onVideoRecord(VideoBean video);

        public void showWebVideo(int position);

        public void closeAudio();
    }

    // 弱引用监听 -- 防止内存泄露
    private static class VideoPlayerPreparedListener implements IAliyunVodPlayer.OnPreparedListener {
        private WeakReference<AlivcWindow> weakReference;

        public VideoPlayerPreparedListener(AlivcWindow alivcWindow) {
            weakReference = new WeakReference<>(alivcWindow);
        }

        @Override
        public void onPrepared() {
            AlivcWindow video = weakReference.get();
            if (video != null) {
                video.isPrepared = true;
                video.onVideoPrepared();
            }
        }
    }

    /**
     * Forwards player info codes to onVideoInfo for logging.
     */
    private class VideoPlayerInfoListener implements IAliyunVodPlayer.OnInfoListener {
        private WeakReference<AlivcWindow> weakReference;

        public VideoPlayerInfoListener(AlivcWindow alivcWindow) {
            weakReference = new WeakReference<>(alivcWindow);
        }

        @Override
        public void onInfo(int infoCode, int extraValue) {
            AlivcWindow video = weakReference.get();
            if (video != null) {
                video.onVideoInfo(infoCode, extraValue);
            }
        }
    }

    /**
     * Forwards end of playback to onVideoCompletion.
     */
    private static class VideoPlayerCompletionListener implements IAliyunVodPlayer.OnCompletionListener {
        private WeakReference<AlivcWindow> weakReference;

        public VideoPlayerCompletionListener(AlivcWindow alivcWindow) {
            weakReference = new WeakReference<>(alivcWindow);
        }

        @Override
        public void onCompletion() {
            AlivcWindow video = weakReference.get();
            if (video != null) {
                video.onVideoCompletion();
            }
        }
    }

    /**
     * Forwards only the error code, which selects the cache cleanup in onVideoError.
     */
    private static class VideoPlayerErrorListener implements IAliyunVodPlayer.OnErrorListener {
        private WeakReference<AlivcWindow> weakReference;

        public VideoPlayerErrorListener(AlivcWindow alivcWindow) {
            weakReference = new WeakReference<>(alivcWindow);
        }

        @Override
        public void onError(int errorCode, int errorEvent, String errorMsg) {
            AlivcWindow video = weakReference.get();
            if (video != null) {
                video.onVideoError(errorCode);
            }
        }
    }

    /**
     * Forwards seek completion, which clears inSeek.
     */
    private static class VideoPlayerOnSeekCompleteListener implements IAliyunVodPlayer.OnSeekCompleteListener {
        private WeakReference<AlivcWindow> weakReference;

        public VideoPlayerOnSeekCompleteListener(AlivcWindow alivcWindow) {
            weakReference = new WeakReference<>(alivcWindow);
        }

        @Override
        public void onSeekComplete() {
            AlivcWindow video = weakReference.get();
            if (video != null) {
                video.onSeekComplete();
            }
        }
    }

    /**
     * Maps load start and end to the inLoading flag and overlay. Progress is passed on with a net
     * speed of 0.
     */
    private static class VideoPlayerLoadingStatusListener implements IAliyunVodPlayer.OnLoadingListener {
        private WeakReference<AlivcWindow> weakReference;

        public VideoPlayerLoadingStatusListener(AlivcWindow alivcWindow) {
            weakReference = new WeakReference<>(alivcWindow);
        }

        @Override
        public void onLoadStart() {
            AlivcWindow video = weakReference.get();
            if (video != null) {
                video.onVideoLoadingBegin();
            }
        }

        @Override
        public void onLoadEnd() {
            AlivcWindow video = weakReference.get();
            if (video != null) {
                video.onVideoLoadingEnd();
            }
        }

        @Override
        public void onLoadProgress(int progress) {
            AlivcWindow video = weakReference.get();
            if (video != null) {
                video.onVideoLoadingProgress(progress, 0);
            }
        }
    }

    /**
     * Creates the player once per window with a 7200000 ms maximum buffer and a 20000 ms network
     * timeout. Play caching goes into the app's video cache dir, with 2 * 3600 and 2048 as its
     * limits. All callbacks and the screen on/off listener are registered here.
     */
    private void initAliVcPlayer() {
        try {
            // 视频播放
            mediaplayer = new AliyunVodPlayer(mContext);
            // 关闭本地日志
            mediaplayer.disableNativeLog();
            // 设置Referer
            mediaplayer.setReferer(URL.BaseInterface_App);
            // 设置最长缓冲时间
            mediaplayer.setMaxBufferDuration(7200000);
            // 设置超时时间
            mediaplayer.setNetworkTimeout(20000);
            // 设置缓存路径
            mediaplayer.setPlayingCache(true, StorageUtil.getVideoCacheDir(mContext), 2 * 3600, 2048);
            // 加载准备完毕
            mediaplayer.setOnPreparedListener(new VideoPlayerPreparedListener(this));
            // 视频错误回调函数
            mediaplayer.setOnErrorListener(new VideoPlayerErrorListener(this));
            // 加载更新回调
            mediaplayer.setOnLoadingListener(new VideoPlayerLoadingStatusListener(this));
            // 播放结束回调
            mediaplayer.setOnCompletionListener(new VideoPlayerCompletionListener(this));
            // 视频信息
            mediaplayer.setOnInfoListener(new VideoPlayerInfoListener(this));
            mediaplayer.setOnSeekCompleteListener(new VideoPlayerOnSeekCompleteListener(this));
            new ScreenListener(mContext).begin(screenListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 视频准备完成
     */
    private void onVideoPrepared() {
        // 续播提示
        if (isBuy || videoView.getTag(tag_videoId) == null) {
            if (currentPosition <= 1000) {
                currentPosition = 0;
            } else {
                ll_resume_show.setVisibility(View.VISIBLE);
                TextView tv_resume_time = (TextView) ll_resume_show.findViewById(R.id.tv_resume_time);
                tv_resume_time.setText("上次看到" + TimeUtil.stringForTime((int) currentPosition) + "，正在续播");
                // 恢复播放按钮延时执行，用于隐藏
                ll_resume_show.postDelayed(alphaAction, 5000);
            }
        } else {
            currentPosition = 0;
        }
        // 开始播放SV
        if (video_surface.getVisibility() != View.VISIBLE) {
            video_surface.setVisibility(View.VISIBLE);
        }
        // 设置视频拉伸比例
        mediaplayer.setVideoScalingMode(
                IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        // 设置显示播放控制面板
        if (!isShow)
            showToolbar(true); // 默认隐藏延时
        setSpeed(vedio_speed);
        bt_play.setVisibility(View.INVISIBLE);
        bt_pause.setVisibility(View.VISIBLE);
        bt_play_full.setVisibility(View.INVISIBLE);
        bt_pause_full.setVisibility(View.VISIBLE);
        // 总时间，滚动条
        duration = (int) mediaplayer.getDuration();
        sb_progress.setMax(duration);
        sb_progress_full.setMax(duration);
        doPlay(false);

        // 定时处理 进度条++设备监听
        videoView.removeCallbacks(timeClock);
        videoView.postDelayed(timeClock, 100);
    }

    /**
     * 视频错误
     */
    private void onVideoError(int code) {
        try {
            if (!GPermisson.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogUtil.showToast(mContext, "未开启外部存储器读写权限\n" + code);
            } else if (!HttpUtil.checkNet(mContext)) {
                DialogUtil.showToast(mContext, "网络异常！请重新播放\n" + code);
            } else {
                DialogUtil.showToast(mContext, "亲，视频出错啦！请重新播放\n" + code);

                // 错误码4003时清理视频缓存
                if (code == 4003) {
                    File tempPath = new File(StorageUtil.getVideoCacheDir(mContext));
                    if (tempPath.exists())
                        ToolsUtil.deleteFiles(tempPath);
                }
            }
            closeVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频播放完毕
     */
    private void onVideoCompletion() {
        try {
            if (!HttpUtil.checkNet(mContext) && TextUtils.isEmpty(VideoDownload.getInstance(mContext).getDownloadVideo(mContext, (String) videoView.getTag(tag_videoId)))) {
                DialogUtil.showToast(mContext, "本视频需要联网才能观看,请先联网!");
                return;
            }

            if (videoView.getTag(tag_path) != null) {
                SharedUtil.saveVedioProgress(mContext, (String) videoView.getTag(tag_path), 0);
            }

            if (temp < size - 1 && size > 0) {
                DialogUtil.showToast(mContext, "播放完毕！自动播放下一节");
                temp++;
                VideoBean v = vedioList.get(temp);
                stopVideo();
                startVideoHistory(v);
                String url = v.getVideoUrl();
                videoView.setTag(tag_path, url);
                videoView.setTag(tag_videoId, v.getId());
                playVideoWithId(url, v.getId());
                tv_vedioname.setText(v.getName());
                showLastAndNext(temp, size);
                vAdapter.notifyDataSetChanged();
                callback.onVideoRecord(v);
            } else {
                DialogUtil.showToast(mContext, "播放完毕！");
                closeVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转完成
     */
    private void onSeekComplete() {
        inSeek = false;
        refleshTime();
        checkFree();
    }

    /**
     * 视频信息
     *
     * @param infoCode
     * @param extra
     */
    private void onVideoInfo(int infoCode, int extra) {
        // 101、102、105 不记录日志
        if (infoCode != 101 && infoCode != 102 && infoCode != 105) {
            Logger.e("onVideoInfo", infoCode + ":" + extra);
        }
    }

    /**
     * 视频开始加载
     */
    private void onVideoLoadingBegin() {
        // inLoading stops timeClock refreshes and makes seekPlayer defer until loading ends.
        ll_loading.setVisibility(View.VISIBLE);
        inLoading = true;
    }

    /**
     * 视频加载进度
     *
     * @param percent  百分比
     * @param netSpeed
     */
    private void onVideoLoadingProgress(int percent, float netSpeed) {
        tv_buffer_info.setText("缓冲中..." + percent + "%");
    }

    /**
     * 视频加载结束
     */
    private void onVideoLoadingEnd() {
        ll_loading.setVisibility(View.GONE);
        inLoading = false;
    }

    public void setChapIndex(int chapIndex) {
        this.chapIndex = chapIndex;
    }
}
