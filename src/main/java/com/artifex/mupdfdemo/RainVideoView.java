/*
 * A RelativeLayout-based video player that stacks a SurfaceView, a placeholder ImageView, a
 * centred loading spinner and an inflated control panel, and drives one MediaPlayer through
 * integer states. openAndStartVideo builds the player only once the surface exists and prepares it
 * asynchronously; the prepared callback applies any pending seek and calls start, while start,
 * pause and the click handler all check isInPlaybackState first. A Timer ticks every second and
 * posts a message to a Handler, so setProgress runs on the Handler's thread and not on the Timer
 * thread, and maps position onto a 0..1000 bar. Surface destruction releases the player, and
 * completion rewinds the bar and shows the placeholder again.
 */
package com.artifex.mupdfdemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alrovia.R;
import com.alrovia.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class RainVideoView extends RelativeLayout implements View.OnClickListener {
    /**
     * States move IDLE to PREPARING (player created) to PREPARED (onPrepared) to PLAYING, which
     * toggles with PAUSED and ends in PLAYBACK_COMPLETED; a failed setDataSource gives ERROR, and
     * release returns to IDLE.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final String TAG = "RainVideoView";

    /**
     * Message code shared by the timer task that sends it and the handler that acts on it.
     */
    private static final int UPDATE_PLAYER_PROGRESS = 0x00;
    /**
     * Duration in milliseconds of the control panel's slide in and slide out.
     */
    private static final int DELAY_CONTROLLORPAN_ANIM = 400;


    private Context mContext;


    private int mVideoWidth;
    private int mVideoHeight;

    private int mCurrentState = STATE_IDLE;

    private ImageView mPlayerBackground;
    private ProgressBar mLoading;


    private SurfaceView mSurfaceView;
    private RelativeLayout mViewControllorPan;
    private LinearLayout mControllorPlay;
    private ImageButton mIBPlay;
    private ImageButton mIBFullScreen;
    private ProgressBar mPlayerProgress;

    private Uri mUri = null;
    private SurfaceHolder mSurfaceHolder = null;
    private MediaPlayer mMediaPlayer = null;
    private int mDuration;
    private int mMediaCurrentPosition;
    private boolean mDragging;
    private int mSeekWhenPrepared;
    private int mParentWidth;
    private int mParentHeight;
    private RainVideoState mRainVideoState;
    private int mCurrentPosition;
    private boolean isSurfaceCreated;
    private RainPlayerControll mRainPlayerControll;
    private MediaController mMeidaController;

    /**
     * Callback for state changes; in this class it is only invoked with STATE_ERROR, when the data
     * source cannot be set.
     */
    public interface RainVideoState {
        void onState(int state);
    }


    /**
     * mSurfaceHolder is non-null only between surfaceCreated and surfaceDestroyed, and
     * openAndStartVideo refuses to build a player without it.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {


        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            isSurfaceCreated = true;
            mSurfaceHolder = holder;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            isSurfaceCreated = false;
            mSurfaceHolder = null;
            // The display the player draws into is gone, so the player is released and a later
            // start has to build a new one.
            release(true);
        }


    };

    /**
     * The first Timer and task are never scheduled here; updatePlayProgress cancels and replaces
     * both each time progress updates begin.
     */
    Timer mTimer = new Timer();
    TimerTask tt = createProgressTask();

    private TimerTask createProgressTask() {
        return new TimerTask() {

            // Runs on the Timer's background thread, so it only posts a message instead of
            // touching views itself.
            @Override
            public void run() {
                //update player progress if controllor pan is showing
                if (isControllerPanShowing())
                    updatePlayProgressHandler.sendEmptyMessage(UPDATE_PLAYER_PROGRESS);
            }
        };
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so
     * setProgress runs there rather than on the Timer thread.
     */
    private Handler updatePlayProgressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == UPDATE_PLAYER_PROGRESS) {
                setProgress();
            }
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Order matters: the timer stops first so a late tick cannot move the bar after it is
            // rewound to 0 below.
            stopUpdatePlayProgress();
            showPlayerBackground();
            updatePausePlay();
            mPlayerProgress.setProgress(0);
            // Being in PLAYBACK_COMPLETED keeps isInPlaybackState true, so the next start replays
            // at once and again hides the placeholder and restarts the timer.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
        }
    };


    /**
     * Each constructor keeps the context for later inflation and player creation, then builds the
     * child views.
     */
    public RainVideoView(Context context) {
        super(context);
        mContext = context;
        initVideoView();
    }

    public RainVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initVideoView();
    }

    public RainVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initVideoView();
    }

    /**
     * 设置播放器默认图片
     *
     * @param bm
     */
    public void setPlayerDefaultImage(Bitmap bm) {
        if (mPlayerBackground != null)
            mPlayerBackground.setImageBitmap(bm);
    }

    /**
     * 显示播放器背景
     */
    public void showPlayerBackground() {
        if (mPlayerBackground != null)
            mPlayerBackground.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏播放器背景
     */
    public void hidePlayerBackground() {
        if (mPlayerBackground != null)
            mPlayerBackground.setVisibility(View.GONE);
    }

    /**
     * requestLayout makes onLayout centre the spinner again with its current measured size.
     */
    public void showLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mLoading.requestLayout();
        }
    }


    public void hideLoading() {
        if (mLoading != null)
            mLoading.setVisibility(View.GONE);
    }


    public void doClean() {

    }

    /**
     * Child order sets drawing order: the surface is inserted at index 0 at the back, the
     * placeholder covers it until playback starts, and the spinner and then the panel are drawn on
     * top.
     */
    private void initVideoView() {
        initSurfaceView();
        initPlayerBackground();
        initLoading();
        initControllorPlay();
    }

    /**
     * 播放控制层；布局文件
     */
    @SuppressLint("WrongViewCast")
    private void initControllorPlay() {
        RelativeLayout.LayoutParams panParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The panel root must be a RelativeLayout, because onLayout pins every RelativeLayout
        // child to the bottom edge.
        mViewControllorPan = (RelativeLayout) View.inflate(mContext, R.layout.video_controller, null);
        mControllorPlay = (LinearLayout) mViewControllorPan.findViewById(R.id.controllor_play);
        mIBPlay = (ImageButton) mControllorPlay.findViewById(R.id.playerButton);
        mIBFullScreen = (ImageButton) mControllorPlay.findViewById(R.id.norScreenButton);
        mPlayerProgress = (ProgressBar) mControllorPlay.findViewById(R.id.seekbar_player_progress);
        // Only a SeekBar accepts user drags; a plain ProgressBar just displays progress.
        if (mPlayerProgress instanceof SeekBar) {
            SeekBar mSeekBar = (SeekBar) mPlayerProgress;
            mSeekBar.setOnSeekBarChangeListener(mSeekBarChangerListener);
        }
        // The bar works in thousandths of the duration, e.g. 30 s into a 120 s video shows 250.
        mPlayerProgress.setMax(1000);

        mIBPlay.setOnClickListener(this);
        mIBFullScreen.setOnClickListener(this);
        mViewControllorPan.setLayoutParams(panParams);
        addView(mViewControllorPan);
    }

    private void initLoading() {
        mLoading = new ProgressBar(mContext);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(mLoading, loadingParams);
        // The spinner starts hidden and appears only while a player is preparing.
        hideLoading();
    }

    /**
     * 播放器背景；默认图片
     */
    private void initPlayerBackground() {
        mPlayerBackground = new ImageView(mContext);
        mPlayerBackground.setOnClickListener(this);
        mPlayerBackground.setBackgroundResource(R.drawable.ic_launch);
        addView(mPlayerBackground);
    }

    /**
     * 初始化surfaceview
     */
    private void initSurfaceView() {
        mSurfaceView = new SurfaceView(mContext);
        mSurfaceView.setOnClickListener(this);
        mVideoWidth = 0;
        mVideoHeight = 0;
        mSurfaceView.getHolder().addCallback(mSHCallback);
        // Push buffers let the MediaPlayer feed frames straight into this surface.
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.setFocusable(true);
        mSurfaceView.setFocusableInTouchMode(true);
        mSurfaceView.requestFocus();
        mCurrentState = STATE_IDLE;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSurfaceView.setLayoutParams(params);
        addView(mSurfaceView, 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the panel and spinner are measured, because onLayout uses measured sizes just for
        // them and stretches the other children to full size.
        measureChild(mViewControllorPan, widthMeasureSpec, heightMeasureSpec);
        measureChild(mLoading, widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        mParentWidth = width;
        mParentHeight = height;
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The panel goes at the bottom at its measured height, the spinner is centred, and
        // everything else fills the view; e.g. in 1080x600 with a 120 px panel the panel spans y
        // 480..600, and a 96x96 spinner sits at (492,252)-(588,348).
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof RelativeLayout) {
                int cHeight = v.getMeasuredHeight();
                Logger.d(TAG, "width===" + (width) + "height===" + height + "pan height===" + cHeight);
                v.layout(0, height - cHeight, width, height);
            } else if (v instanceof ProgressBar) {
                v.layout((width - v.getMeasuredWidth()) / 2, (height - v.getMeasuredHeight()) / 2, (width - v.getMeasuredWidth()) / 2
                        + v.getMeasuredWidth(), (height - v.getMeasuredHeight()) / 2 + v.getMeasuredHeight());
            } else {
                v.layout(0,0,width,height);
            }

        }
    }

    /**
     * EXACTLY and AT_MOST both take the offered size, so a wrap_content parent still gets the full
     * size; UNSPECIFIED gives 0.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        return result;
    }


    /**
     * 设置播放地址
     *
     * @param path
     */
    public void setMediaPath(String path) {
        // A null or empty path leaves any earlier mUri in place, which lets start call
        // openAndStartVideo(null) to reopen the last source.
        if (path != null && !"".equals(path)) {
            setMediaUri(Uri.parse(path));
        }
    }

    /**
     * 设置uri
     *
     * @param uri
     */
    public void setMediaUri(Uri uri) {
        if (uri != null)
            mUri = uri;
    }

    /**
     * 播放
     */
    public void openAndStartVideo(String streamURI) {
        // With no surface yet, only a short toast is shown and nothing else changes, so callers
        // should wait for isSurfaceViewCreated.
        setMediaPath(streamURI);
        if (mSurfaceHolder == null ) {
            Toast.makeText(mContext, "ca ca ca", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mUri == null)
            throw new RuntimeException("the path can not be null");
        // A player is built only when none exists; an existing prepared player is just resumed,
        // and one still PREPARING is left alone.
        if (mMediaPlayer == null) {
            showLoading();
            mCurrentState = STATE_PREPARING;
            mMediaPlayer = new MediaPlayer();
            // -1 makes getDuration query the player instead of returning a stale value.
            mDuration = -1;
            try {
                mMediaPlayer.setDataSource(mContext, mUri);
            } catch (Exception e) {
                e.printStackTrace();
                // The unprepared player is released so a later call can build a fresh one.
                mMediaPlayer.release();
                mMediaPlayer = null;
                hideLoading();
                mCurrentState = STATE_ERROR;
                if (mRainVideoState != null)
                    mRainVideoState.onState(STATE_ERROR);
                return;
            }
            // Preparation returns immediately and finishes later, when the prepared listener below
            // sets PREPARED and starts playback.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mCurrentState = STATE_PREPARED;
                    // Applies a position that seekTo stored while the player was not ready yet,
                    // then clears it so it is used once.
                    if (mSeekWhenPrepared != 0) {
                        mp.seekTo(mSeekWhenPrepared);
                        mSeekWhenPrepared = 0;
                    }
                    start();
                }
            });
        } else if (isInPlaybackState()) {

            start();
        }

    }

    /**
     * custom method
     */

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isSurfaceViewCreated() {
        return isSurfaceCreated;
    }

    public void setRainVideoState(RainVideoState rvs) {
        mRainVideoState = rvs;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    /**
     * The timer is stopped before the player is reset and released, and the state returns to IDLE
     * so the next start builds a fresh player.
     */
    private void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            stopUpdatePlayProgress();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
        }
    }

    public void stop() {
        release(false);
    }

    /**
     * True only for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a live player.
     */
    private boolean isInPlaybackState() {
        return (mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    }


    /**
     * When not ready, this falls back to openAndStartVideo(null) with the stored URI; during
     * PREPARING that call does nothing because a player already exists.
     */
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            // True on the first start after onPrepared or after playback completed. That is when
            // the background and spinner are hidden and the progress timer is started. A resume
            // from PAUSED skips this.
            if (this.mCurrentState == STATE_PREPARED || this.mCurrentState == STATE_PLAYBACK_COMPLETED) {
                this.hidePlayerBackground();
                this.hideLoading();
                updatePlayProgress();
            }
            // Called after the player starts, so isPlaying is true and the button shows the pause
            // icon.
            updatePausePlay();
            mCurrentState = STATE_PLAYING;
        } else {

            openAndStartVideo(null);
        }
    }

    public void pause() {
        if (isInPlaybackState()) {
            // A player that is prepared but not running is left as it is, so pause never moves
            // PREPARED or COMPLETED to PAUSED.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
                updatePausePlay();
            }
        }
    }

    /**
     * The first positive duration is cached until release; outside playback states -1 is returned
     * and the cache cleared.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            if (mDuration > 0) {
                return mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return mDuration;
        }
        mDuration = -1;
        return mDuration;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Outside playback states the position is kept and applied in onPrepared; otherwise any
     * pending seek is dropped.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {

            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public int getBufferPercentage() {
        return 0;
    }

    public boolean canPause() {
        return false;
    }

    public boolean canSeekBackward() {
        return false;
    }

    public boolean canSeekForward() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Tapping the picture both toggles the control panel and toggles playback.
        if (v == mSurfaceView || v == mPlayerBackground) {
            if (isControllerPanShowing()) {
                hideControllerPan();
            } else {
                showControllerPan();
            }
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        }
        if (v == mIBFullScreen) {
            Logger.d(TAG, "fullScreen button");
            // mRainPlayerControll must be set with setRainPlayerControll before the full-screen
            // button can be tapped.
            mRainPlayerControll.onFullscreen();
        } else if (v == mIBPlay) {
            Logger.d(TAG, "play button");
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

    private boolean isControllerPanShowing() {
        // Panel visibility is the flag that also decides whether timer ticks update the bar.
        return mViewControllorPan.getVisibility() == View.VISIBLE;
    }

    private void showControllerPan() {
        // Slides the panel up from one panel height below its place into position.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(DELAY_CONTROLLORPAN_ANIM);
        anim.setFillAfter(true);
        mViewControllorPan.setAnimation(anim);
        mViewControllorPan.setVisibility(View.VISIBLE);
    }


    private void hideControllerPan() {
        // Slides the panel down by its own height while it is set GONE.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(DELAY_CONTROLLORPAN_ANIM);
        anim.setFillAfter(true);
        mViewControllorPan.setAnimation(anim);
        mViewControllorPan.setVisibility(View.GONE);
    }

    public void setRainPlayerControll(RainPlayerControll controll) {
        mRainPlayerControll = controll;
    }

    /**
     * 播放器播放之后的扩展接口；1.全屏切换
     */
    public interface RainPlayerControll {
        public void onFullscreen();
    }

    /**
     * A cancelled Timer or TimerTask cannot be reused, so both are rebuilt; the first tick comes
     * after 1 s and then every 1 s.
     */
    public void updatePlayProgress() {
        if (mTimer != null) {
            // a scheduled or cancelled Timer/TimerTask cannot be scheduled again
            stopUpdatePlayProgress();
            mTimer = new Timer();
            tt = createProgressTask();
            mTimer.schedule(tt, 1000, 1000);
        }
    }

    public void stopUpdatePlayProgress() {
        if (mTimer != null) {
            tt.cancel();
            mTimer.cancel();
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarChangerListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While dragging, setProgress leaves the bar alone so timer ticks do not pull the
            // thumb back.
            mDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mDragging = false;
            setProgress();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Seeks only while playing, mapping thousandths to milliseconds, e.g. progress 250 of
            // a 120000 ms video seeks to 30000 ms.
            if (fromUser && (mMediaPlayer != null) && mMediaPlayer.isPlaying()) {
                long duration = mMediaPlayer.getDuration();
                long newposition = (progress * duration) / 1000L;
                mMediaPlayer.seekTo((int) newposition);
            }
        }
    };

    private int setProgress() {
        int position = 0;

        // Returns 0 without touching the bar when there is no player, the user is dragging, or
        // playback is paused or finished.
        if (mMediaPlayer == null || mDragging || !mMediaPlayer.isPlaying()) {
            return position;
        }
        position = mMediaPlayer.getCurrentPosition();

        int duration = mMediaPlayer.getDuration();
        if (mPlayerProgress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mPlayerProgress.setProgress((int) pos);
            }
        }

        return position;
    }

    /**
     * 更新暂停播放状态
     */
    protected void updatePausePlay() {
        // Picks the icon from the player's real isPlaying state, so it must be called after a
        // start or pause has taken effect.
        if (mMediaPlayer != null && mIBPlay != null) {
            if (mMediaPlayer.isPlaying()) {
                mIBPlay.setImageResource(R.drawable.pdf_pause_n);
            } else {
                mIBPlay.setImageResource(R.drawable.pdf_player_n);
            }
        }
    }
}
