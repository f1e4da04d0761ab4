/*
 * Plays the tracks of one audio group, named by the "groupId" extra, with timed subtitle lines
 * that scroll and highlight as playback moves. onCreate wires the controls, then gets the group
 * JSON from the local cache or the network; endNet parses it, picks the track and calls
 * startPlayAudio, which resets the one shared MediaPlayer and prepares it asynchronously.
 * onPrepared starts playback and a single Timer that pushes the position into the seek bar, the
 * time label and LrcAdapter.autoScroll every 500 ms. The buffering and info listeners pause and
 * resume through the isAutoPause flag, and AudioDownload callbacks drive the download button and
 * deliver subtitles. The listeners share isPrepared, isAutoPause, max, temp and the play button's
 * tag, which records whether the user wants playback running.
 */
package com.alrovia.audioplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AudioPlayerActivity extends BasePermissionActivity {
    private Activity mContext;
    private TextView topTitle;
    private ListView rv_audio_list;
    private SeekBar sb_progress;
    private ImageView ap_last_15;
    private ImageView ap_next_15;
    private ImageView ap_btn_playOrPause;
    private TextView tv_time_progress;
    private TextView tv_time_total;
    private ImageView ap_download;
    private ImageView ap_list;
    private ImageView iv_loading;
    private ImageView ap_loading;
    private ImageView iv_ad;
    private View iv_ad_close;
    private View rl_ads;

    /**
     * True only from onPrepared until the next startPlayAudio or stopAudio; seeking, skipping and
     * the play/pause toggle all require it.
     */
    private boolean isPrepared;
    /**
     * Set while the stream lacks data at the current position, and at the start of every
     * non-downloaded track; seeking and skipping are ignored while it is set.
     */
    private boolean isAutoPause;

    private MediaPlayer player;
    private TimerTask task;
    private Timer timer;

    private String groupId;
    private ArrayList<AudioEntity> audioList;
    /**
     * Current track; null until endNet has parsed the group, and the play button refuses taps
     * until then.
     */
    private AudioEntity temp;
    private LrcAdapter mAdapter;
    /**
     * True between finger down and up on the subtitle list, so the timer's autoScroll does not
     * fight a manual scroll.
     */
    private boolean isTouch;

    /**
     * True while the seek bar thumb is dragged, so timer ticks stop overwriting the thumb
     * position.
     */
    private boolean startTouch;
    /**
     * Track duration in milliseconds from getDuration in onPrepared, 0 before that; used to clamp
     * positions and to scale the buffering percentage.
     */
    private long max;

    private MyProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        setContentView(R.layout.activity_audio_player);
        groupId = getIntent().getStringExtra("groupId");
        // Without a group id nothing can be loaded, so the screen closes before any view is looked
        // up.
        if (TextUtils.isEmpty(groupId)) {
            DialogUtil.showToast(mContext, "无效的二维码");
            mContext.finish();
            return;
        }
        topTitle = (TextView) findViewById(R.id.top_view).findViewById(R.id.top_title);
        findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        View v = findViewById(R.id.iv_top_left);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //音频进度
        sb_progress = (SeekBar) findViewById(R.id.sb_progress);
        // The seek bar works in milliseconds because onPrepared sets its max to the duration; the
        // label follows every change, but the player only seeks when the drag ends.
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int currentPosition = progress;
                // Clamps the label to the duration, e.g. progress 61000 with max 60000 shows
                // 60000.
                if (currentPosition > max) {
                    currentPosition = (int) max;
                }
                tv_time_progress.setText(TimeUtil.stringForTime(currentPosition));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startTouch = false;
                // A drag released before preparation or during auto pause only moves the thumb;
                // the player position is left alone.
                if (player != null && isPrepared && !isAutoPause) {
                    try {
                        int progress = sb_progress.getProgress();
                        player.seekTo(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        tv_time_progress = (TextView) findViewById(R.id.tv_time_progress);
        tv_time_total = (TextView) findViewById(R.id.tv_time_total);
        //PRE
        ap_last_15 = (ImageView) findViewById(R.id.ap_last_15);
        ap_last_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.avoidViolentOperation(mContext, v, 500);
                if (player != null && isPrepared && !isAutoPause) {
                    try {
                        // Steps back 15 s from the seek bar position, not from the player's, e.g.
                        // 9000 gives -6000, clamped to 0.
                        int progress = sb_progress.getProgress();
                        int currentPosition = progress - 15000;
                        if (currentPosition < 0) {
                            currentPosition = 0;
                        }
                        player.seekTo(currentPosition);
                        sb_progress.setProgress(currentPosition);
                        tv_time_progress.setText(TimeUtil.stringForTime(currentPosition));
                        // Re-syncs the subtitle highlight to the new position unless the user is
                        // holding the list.
                        if (mAdapter != null && mAdapter.getCount() > 0 && !isTouch) {
                            mAdapter.autoScroll(currentPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //NEXT
        ap_next_15 = (ImageView) findViewById(R.id.ap_next_15);
        ap_next_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.avoidViolentOperation(mContext, v, 500);
                if (player != null && isPrepared && !isAutoPause) {
                    try {
                        int progress = sb_progress.getProgress();
                        // Steps forward 15 s, clamped to the duration, e.g. 50000 + 15000 with max
                        // 60000 becomes 60000.
                        int currentPosition = progress + 15000;
                        if (currentPosition > max) {
                            currentPosition = (int) max;
                        }
                        player.seekTo(currentPosition);
                        sb_progress.setProgress(currentPosition);
                        tv_time_progress.setText(TimeUtil.stringForTime(currentPosition));
                        if (mAdapter != null && mAdapter.getCount() > 0 && !isTouch) {
                            mAdapter.autoScroll(currentPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //下载
        ap_download = (ImageView) findViewById(R.id.ap_download);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        ap_loading = (ImageView) findViewById(R.id.ap_loading);
        ap_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag records download state: null means not downloaded, 1 downloading and 0
                // downloaded. Only a null tag starts a download, so repeated taps do not enqueue
                // the track again.
                Object tag = ap_download.getTag();
                if (tag == null && temp != null) {
                    ap_download.setImageResource(R.drawable.iv_ap_downloading);
                    ap_download.setTag(1);
                    iv_loading.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) iv_loading.getDrawable()).start();
                    AudioDownload.getInstance(mContext).setDownloadGroup(groupId);
                    AudioDownload.getInstance(mContext).addAudioDownload(mContext, temp);
                }
            }
        });
        //列表
        ap_list = (ImageView) findViewById(R.id.ap_list);
        ap_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen opens only after the group has loaded; the track it chooses
                // comes back through onActivityResult under the same request code.
                if (audioList != null && audioList.size() > 0) {
                    Intent i = new Intent(mContext, AudioListActivity.class);
                    i.putExtra("bean", temp);
                    i.putExtra("groupId", groupId);
                    i.putExtra("list", audioList);
                    i.putExtra("isPlaying", (player != null && isPrepared && player.isPlaying()));
                    i.putExtra("isFromMedia", true);
                    // Request code REQUEST_CODE_AUDIOLIST is the one handled in onActivityResult.
                    mContext.startActivityForResult(i, Request_Result_Code.REQUEST_CODE_AUDIOLIST);
                    mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                }
            }
        });
        //广告
        rl_ads = findViewById(R.id.rl_ads);
        // An empty click listener makes the panel clickable, so taps on its empty area are
        // consumed and do not reach the views behind it.
        rl_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        iv_ad = (ImageView) findViewById(R.id.iv_ad);
        iv_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (temp != null) {
                        // Only a value that ToolsUtil.isURL accepts opens the web screen; any
                        // other ad link makes the tap do nothing.
                        if (ToolsUtil.isURL(temp._AdUrl)) {
                            Intent i = new Intent(mContext, BookWebActivity.class);
                            i.putExtra("title", "");
                            i.putExtra("url", temp._AdUrl);
                            mContext.startActivity(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        iv_ad_close = findViewById(R.id.iv_ad_close);
        iv_ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_ads.setVisibility(View.GONE);
            }
        });
        //播放
        ap_btn_playOrPause = (ImageView) findViewById(R.id.ap_btn_playOrPause);
        // The tag holds the drawable id on display: iv_ap_start means paused or stopped,
        // iv_ap_pause means playback is wanted. The buffering listener reads it before resuming.
        ap_btn_playOrPause.setTag(R.drawable.iv_ap_start);
        ap_btn_playOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.avoidViolentOperation(mContext, v, 1000);
                try {
                    if (temp == null) {
                        DialogUtil.showToast(mContext, "音频加载中，请稍后");
                        return;
                    }

                    if (player != null && player.isLooping()) {
                        DialogUtil.showToast(mContext, "正在加载音频，请稍后");
                        return;
                    }

                    // Toggles a prepared player. A player that is still preparing, or that
                    // stopAudio has released, restarts the track from the beginning through
                    // startPlayAudio.
                    if (player != null && isPrepared) {
                        if (((int) ap_btn_playOrPause.getTag()) == R.drawable.iv_ap_start) {
                            player.start();
                            ap_btn_playOrPause.setTag(R.drawable.iv_ap_pause);
                            ap_btn_playOrPause.setImageResource(R.drawable.iv_ap_pause);
                            rl_ads.setVisibility(View.GONE);
                        } else {
                            player.pause();
                            ap_btn_playOrPause.setTag(R.drawable.iv_ap_start);
                            ap_btn_playOrPause.setImageResource(R.drawable.iv_ap_start);
                            // The ad panel reappears on pause only for tracks that have an ad
                            // image.
                            if (!TextUtils.isEmpty(temp._AdImageUrl)) {
                                rl_ads.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        startPlayAudio(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rv_audio_list = (ListView) findViewById(R.id.lv_audio_list);
        // Returning false lets the ListView still handle the touch and scroll.
        rv_audio_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouch = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        isTouch = false;
                        break;
                }
                return false;
            }
        });
        // The adapter starts empty; lines come from the cached text in startPlayAudio or from
        // onTxtResult.
        mAdapter = new LrcAdapter(new ArrayList<LrcEntity>());
        rv_audio_list.setAdapter(mAdapter);
        AudioDownload.getInstance(mContext).addDownloadListener(mContext, downloadCallback);
        // The cache key is URL.AudioGroup + "_" + groupId. With no cached copy, a progress dialog
        // is shown and playback waits for the network; with a cached copy, playback starts at once
        // and the request only refreshes the cache for later visits.
        if (TextUtils.isEmpty(SharedUtil.getLocalJson(mContext, URL.AudioGroup + "_" + groupId))) {
            pd = pd.show(mContext, "正在加载，请稍后...", true, null);
            SCApplication.mQueue.add(new PostResquest(new HashMap<String, String>(), 1
                    , URL.AudioGroup + "&id=" + groupId, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        String json = NetUtil.JSONTokener(result);
                        JSONObject jsonObject = new JSONObject(json);
                        // Only responses that carry both "result" and "audioGroup" are stored, and
                        // endNet reads the cache rather than this response.
                        if (jsonObject.has("result") && jsonObject.has("audioGroup")) {
                            SharedUtil.setLocalJson(mContext, URL.AudioGroup + "_" + groupId, json);
                            SharedUtil.checkAudioList(mContext, groupId, jsonObject);//检测下载
                        }
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        endNet();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // A failed first load dismisses the dialog without calling endNet, so no track
                    // is chosen and the play button keeps refusing taps.
                    PostResquest.showError(mContext);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }));
        } else {
            endNet();
            // The background refresh has no error listener, so a failure leaves the cached copy as
            // it was without telling the user.
            SCApplication.mQueue.add(new PostResquest(new HashMap<String, String>(), 1
                    , URL.AudioGroup + "&id=" + groupId, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        String json = NetUtil.JSONTokener(result);
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("result") && jsonObject.has("audioGroup")) {
                            SharedUtil.setLocalJson(mContext, URL.AudioGroup + "_" + groupId, json);
                            SharedUtil.checkAudioList(mContext, groupId, jsonObject);//检测下载
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null));
        }
    }

    /**
     * Reads the cached group, builds the track list and plays the track whose _Id matches the "id"
     * extra, else the first. A parsed list that is empty, or JSON missing either key, shows a
     * toast and closes the screen.
     */
    private void endNet() {
        try {
            String json = SharedUtil.getLocalJson(mContext, URL.AudioGroup
                    + "_" + groupId);
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("result") && jsonObject.has("audioGroup")) {
                ArrayList<AudioEntity> array = ParserJson.getAudioList(json);
                if (array != null && array.size() > 0) {
                    audioList = array;
                    String id = getIntent().getStringExtra("id");
                    temp = array.get(0);
                    for (AudioEntity bean : audioList) {
                        // Compares as strings, e.g. extra "42" matches a bean whose _Id is 42
                        // through "" + 42.
                        if (id != null && id.equals("" + bean._Id)) {
                            temp = bean;
                            break;
                        }
                    }
                    startPlayAudio(temp);
                    return;
                }
            }
            DialogUtil.showToast(mContext, "数据异常，请联系客服!code:" + groupId);
            mContext.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in this order: check the source URL, look for a downloaded file, set up the
     * download and loading views, reset or create the player, clear the progress views, set the
     * source and listeners and prepare, then load subtitles and the ad image. Offline with nothing
     * downloaded, it returns before the player is touched.
     */
    private void startPlayAudio(AudioEntity audioEntity) {
        try {
            if (TextUtils.isEmpty(audioEntity._SrcUrl)) {
                DialogUtil.showToast(mContext, "音频地址不存在!");
                return;
            }
            // A non-empty value is the path of the downloaded copy, which is played in place of
            // _SrcUrl.
            String audio = AudioDownload.getInstance(mContext).getDownloadAudio(mContext, audioEntity._Id + "");
            if (!HttpUtil.checkNet(mContext) && TextUtils.isEmpty(audio)) {
                DialogUtil.showToast(mContext, "您还未下载，音频需要联网才能使用,请先联网!");
                return;
            }
            // A downloaded track needs no buffering, so auto pause is cleared; a streamed one
            // starts auto-paused with the spinner on until the first buffering update shows data
            // ahead of the position.
            if (!TextUtils.isEmpty(audio)) {
                ap_download.setImageResource(R.drawable.iv_ap_downloaded);
                ap_download.setTag(0);
                iv_loading.setVisibility(View.INVISIBLE);
                isAutoPause = false;
                ap_loading.clearAnimation();
                ap_loading.setVisibility(View.INVISIBLE);
            } else {
                ap_download.setImageResource(R.drawable.iv_ap_download);
                ap_download.setTag(null);
                iv_loading.setVisibility(View.INVISIBLE);
                isAutoPause = true;
                ap_loading.setVisibility(View.VISIBLE);
                final Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                ap_loading.setAnimation(operatingAnim);
            }
            // One MediaPlayer is reused; stop and reset put it back in the Idle state, where
            // setDataSource is allowed. After stopAudio has released it, the field is null and a
            // new one is made.
            if (player != null) {
                player.stop();
                player.reset();
            } else {
                player = new MediaPlayer();
            }
            // Cleared before the new source is set, so seeks and toggles wait for this track's
            // onPrepared.
            isPrepared = false;
            topTitle.setText(audioEntity._Title);
            //初始化
            tv_time_total.setText("00:00");
            tv_time_progress.setText("00:00");
            sb_progress.setProgress(0);
            sb_progress.setSecondaryProgress(0);
            // An empty list also resets the highlight to -1 through setList.
            if (mAdapter != null && mAdapter.getCount() > 0) {
                mAdapter.setList(new ArrayList<LrcEntity>());
            }
            Uri VideoURL = Uri.parse(TextUtils.isEmpty(audio) ? audioEntity._SrcUrl : audio);
            player.setDataSource(mContext, VideoURL);
            player.setOnPreparedListener(audioPreparedListener);
            player.setOnCompletionListener(audioCompletionListener);
            player.setOnInfoListener(audioInfoListener);
            player.setOnBufferingUpdateListener(audioBufferListener);
            player.setOnErrorListener(audioErrorListener);
            // Returns at once; playback begins in audioPreparedListener.
            player.prepareAsync();
            String txt = AudioDownload.getInstance(mContext).getDownloadTxt(mContext, audioEntity);
            if (!HttpUtil.checkNet(mContext) && TextUtils.isEmpty(txt)) {
                DialogUtil.showToast(mContext, "字幕未缓存,请联网获取字幕!");
            }
            // The cached subtitle text is used only when the audio is downloaded too. Otherwise
            // stopAllDownload is called and this track is queued, and onTxtResult fills the list
            // when its text arrives.
            if (!TextUtils.isEmpty(txt) && !TextUtils.isEmpty(audio)) {
                ArrayList<LrcEntity> parseLrc = ToolsUtil.parseLrc(mContext, txt);
                if (parseLrc != null && parseLrc.size() > 0) {
                    mAdapter.setList(parseLrc);
                }
            } else {
                AudioDownload.getInstance(mContext).setDownloadGroup(groupId);
                AudioDownload.getInstance(mContext).stopAllDownload();
                AudioDownload.getInstance(mContext).addAudioDownload(mContext, audioEntity);
            }
            if (!TextUtils.isEmpty(audioEntity._AdImageUrl)) {
                ImageLoader.getInstance().displayImage(audioEntity._AdImageUrl, iv_ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the player prepared, shows the pause icon, starts playback and sizes the seek bar to
     * the duration. The Timer is created only once for the activity; later tracks reuse it because
     * each tick reads the player and max fields afresh.
     */
    private MediaPlayer.OnPreparedListener audioPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                isPrepared = true;
                ap_btn_playOrPause.setImageResource(R.drawable.iv_ap_pause);
                ap_btn_playOrPause.setTag(R.drawable.iv_ap_pause);
                player.start();
                sb_progress.setProgress(0);
                max = player.getDuration();
                sb_progress.setMax((int) max);
                tv_time_total.setText(TimeUtil.stringForTime((int) max));
                tv_time_progress.setText(TimeUtil.stringForTime(0));
                //设置进度条
                if (timer == null) {
                    timer = new Timer();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                // Each tick runs on the Timer thread, so it only reads the player
                                // there and posts all view changes through runOnUiThread. Ticks
                                // are skipped while paused or while the thumb is dragged.
                                if (player != null && isPrepared && !startTouch && player.isPlaying()) {
                                    final int temp = player.getCurrentPosition();
                                    // Clamps to the duration, e.g. 60120 with max 60000 gives
                                    // 60000.
                                    final int finalTemp = temp > max ? (int) max : temp;
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                sb_progress.setProgress(finalTemp);
                                                tv_time_progress.setText(TimeUtil.stringForTime(finalTemp));
                                                if (mAdapter != null && mAdapter.getCount() > 0 && !isTouch) {
                                                    mAdapter.autoScroll(finalTemp);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // First tick at once, then every 500 ms.
                    timer.schedule(task, 0, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Converts the buffer percentage to milliseconds and compares it with the playhead. If the
     * buffered point is behind, playback auto-pauses; once it moves ahead again, playback resumes
     * only if the play button tag says playing, so a user pause is kept.
     */
    private MediaPlayer.OnBufferingUpdateListener audioBufferListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
            // max is a long, so i * max does not overflow int, e.g. 40 * 200000 / 100 = 80000.
            int secondaryPosition = (int) (i * max / 100);
            sb_progress.setSecondaryProgress(secondaryPosition);
            if (secondaryPosition < sb_progress.getProgress()) {
                //0~100
                try {
                    Logger.e("onInfo", "开始缓冲");
                    if (player != null && player.isPlaying()) {
                        isAutoPause = true;
                        ap_loading.setVisibility(View.VISIBLE);
                        final Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
                        LinearInterpolator lin = new LinearInterpolator();
                        operatingAnim.setInterpolator(lin);
                        ap_loading.setAnimation(operatingAnim);
                        player.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The same check ends the auto pause that startPlayAudio sets for a streamed track.
            if (isAutoPause) {
                try {
                    Logger.e("onInfo", "缓冲进度：" + i);
                    if (secondaryPosition > sb_progress.getProgress()) {
                        isAutoPause = false;
                        ap_loading.clearAnimation();
                        ap_loading.setVisibility(View.INVISIBLE);
                        if (((int) ap_btn_playOrPause.getTag()) == R.drawable.iv_ap_pause) {
                            player.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Buffering start pauses in the same way as audioBufferListener; buffering end only logs, and
     * resuming is left to audioBufferListener once enough is buffered. Returning true marks every
     * info event as handled.
     */
    private MediaPlayer.OnInfoListener audioInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            try {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Logger.e("onInfo", "缓冲开始");
                        if (player != null && player.isPlaying()) {
                            isAutoPause = true;
                            ap_loading.setVisibility(View.VISIBLE);
                            final Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
                            LinearInterpolator lin = new LinearInterpolator();
                            operatingAnim.setInterpolator(lin);
                            ap_loading.setAnimation(operatingAnim);
                            player.pause();
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Logger.e("onInfo", "缓冲结束处理");
                        break;
                    default:
                        Logger.e("onInfo", "其他信息：" + what);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    /**
     * Releases the finished player and starts the same track again with a new one, so each track
     * repeats until the user changes it. Timer ticks skip while the player is null or unprepared.
     */
    private MediaPlayer.OnCompletionListener audioCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            //播放完毕，重新播放
            try {
                stopAudio();
                DialogUtil.showToast(mContext, "播放完毕！重新播放");
                startPlayAudio(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The message depends on whether the track had finished preparing. The player is released and
     * the icon set to start, so the next tap goes through startPlayAudio.
     */
    private MediaPlayer.OnErrorListener audioErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            try {
                if (isPrepared) {
                    DialogUtil.showToast(mContext, "亲，音频出错啦！请重新播放");
                } else {
                    DialogUtil.showToast(mContext, "音频连接超时!");
                }
                stopAudio();
                ap_btn_playOrPause.setImageResource(R.drawable.iv_ap_start);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Each view change in these callbacks is posted through runOnUiThread, so it takes effect on
     * the UI thread whichever thread calls back.
     */
    AudioDownload.AudioDownloadListener downloadCallback = new AudioDownload
            .AudioDownloadListener() {
        @Override
        public void onTxtResult(boolean isSuccess, final int id, final String txt) {
            try {
                // Subtitles are applied only for the current track and only while the list is
                // empty, so a later result never replaces lines already showing.
                if (temp != null && isSuccess && id == temp._Id && mAdapter.getCount() == 0) {
                    final ArrayList<LrcEntity> list = ToolsUtil.parseLrc(mContext, txt);
                    if (list != null && list.size() > 0) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.setList(list);
                            }
                        });
                    }
                }
                if (temp != null && id == temp._Id && !isSuccess && mAdapter.getCount() == 0) {
                    DialogUtil.showToast(mContext, "字幕加载失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String message) {
            DialogUtil.showToast(mContext, message);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ap_download.setImageResource(R.drawable.iv_ap_download);
                    ap_download.setTag(null);
                    iv_loading.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public void onWarn(String message) {
            DialogUtil.showToast(mContext, message);
        }

        @Override
        public void onProgress(String groupId, float progress) {
            try {
                // The groupId argument is parsed as an int and compared with the track's _Id; a
                // non-numeric value throws and is caught below. The tag check starts the animation
                // only once, not on every progress event.
                if (temp != null && Integer.parseInt(groupId) == temp._Id) {
                    Object tag = ap_download.getTag();
                    if (tag == null || (int) tag != 1) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ap_download.setImageResource(R.drawable.iv_ap_downloading);
                                ap_download.setTag(1);
                                iv_loading.setVisibility(View.VISIBLE);
                                ((AnimationDrawable) iv_loading.getDrawable()).start();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFalse(String groupId, String reason) {
            try {
                // A failed download of the current track resets the button so a tap can queue it
                // again.
                if (temp != null && Integer.parseInt(groupId) == temp._Id) {
                    DialogUtil.showToast(mContext, reason);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ap_download.setImageResource(R.drawable.iv_ap_download);
                            ap_download.setTag(null);
                            iv_loading.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish(String groupId, String filePath) {
            try {
                // Only the button changes; the playing source stays as it was, and the downloaded
                // file is picked up the next time startPlayAudio runs.
                if (temp != null && Integer.parseInt(groupId) == temp._Id) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ap_download.setImageResource(R.drawable.iv_ap_downloaded);
                            ap_download.setTag(0);
                            iv_loading.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Holds the subtitle lines, whose time field is compared with the player position in
     * milliseconds, and highlights the line at tempPosition.
     */
    private class LrcAdapter extends BaseAdapter {
        private ArrayList<LrcEntity> mList;
        /**
         * Index of the highlighted line; -1 means none.
         */
        private int tempPosition = -1;

        public LrcAdapter(ArrayList<LrcEntity> lrcList) {
            this.mList = lrcList;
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
        public View getView(int position, View convertView, ViewGroup arg2) {
            try {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    // The row layout's root must be a TextView, since the inflated view is used
                    // directly as the text.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.jz_layout_clarity_item, arg2, false);
                    holder.text = (TextView) convertView;
                    holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    holder.text.setPadding(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5),
                            DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5));
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                LrcEntity item = mList.get(position);
                holder.text.setText(item.txt);
                // Rows are recycled, so both colours must be set each time.
                if (tempPosition == position) {
                    holder.text.setTextColor(Color.parseColor("#ff3e3e"));
                } else {
                    holder.text.setTextColor(Color.parseColor("#777777"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            public TextView text;
        }

        public void setList(ArrayList<LrcEntity> list) {
            // A non-empty list keeps the old index; autoScroll recomputes it on the next tick
            // because isReading or the range check fails.
            if (list.size() == 0) {
                tempPosition = -1;
            }
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * Recomputes only when the highlight is out of range or no longer covers the player's
         * current position. It takes the line before the first one timed after progress: times 0,
         * 5000, 12000 with progress 7000 give 1, and progress before the first line gives -1. If
         * no line is later, the index is left as it was.
         */
        public void autoScroll(final int progress) {
            try {
                if (tempPosition < 0 || tempPosition >= mList.size() || !isReading(tempPosition)) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).time > progress) {
                            tempPosition = i - 1;
                            break;
                        }
                    }
                    // Scrolls so the line sits at (screen height - 180 dp) / 2 from the list top,
                    // animated over 200 ms.
                    int y = (ToolsUtil.getScreenPixels(mContext)[1] - DensityUtil.dip2px(mContext, 180)) / 2;
                    rv_audio_list.smoothScrollToPositionFromTop(tempPosition, y, 200);
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * True when the player's position is at or past this line's time and before the next
         * line's time; the last line stays true until the end. Returns false when unprepared,
         * which forces autoScroll to recompute.
         */
        private boolean isReading(int tempPosition) {
            try {
                if (player == null || !isPrepared) {
                    return false;
                }
                long currentTime = player.getCurrentPosition();
                if (currentTime < mList.get(tempPosition).time) {
                    return false;
                }
                if (tempPosition == mList.size() - 1) {
                    return true;
                }
                if (currentTime < mList.get(tempPosition + 1).time) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Releases the player and nulls the field, so later calls must go through startPlayAudio to
     * build a new one; exceptions here are swallowed.
     */
    public void stopAudio() {
        try {
            isPrepared = false;
            player.setOnPreparedListener(null);
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases the player and stops the shared Timer so no further ticks touch views of the
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            stopAudio();
            if (task != null) {
                task.cancel();
            }
            task = null;
            if (timer != null) {
                // Removes cancelled tasks, then cancels the Timer so it schedules nothing more.
                timer.purge();
                timer.cancel();
            }
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Request_Result_Code.REQUEST_CODE_AUDIOLIST) {
            try {
                // Registers the download callback again after the list screen closes.
                AudioDownload.getInstance(mContext).addDownloadListener(mContext, downloadCallback);
                if (resultCode == RESULT_OK && data != null) {
                    final AudioEntity bean = (AudioEntity) data.getSerializableExtra("bean");
                    // Switches only when a different track was chosen; picking the current one
                    // leaves playback running. onActivityResult already runs on the UI thread, so
                    // runOnUiThread runs the switch at once.
                    if (bean._Id != temp._Id) {
                        this.temp = bean;
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPlayAudio(AudioPlayerActivity.this.temp);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
