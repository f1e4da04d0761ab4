/*
 * Plays a short bundled intro clip and then the video given by the "url" extra, in landscape. Two
 * VideoViews share the screen: the intro starts at once, and when it completes it hides itself and
 * starts the main view. The main view closes the activity when it completes or hits an error.
 * Touching either view toggles a title bar that hides itself after three seconds, and onDestroy
 * stops the main playback.
 */
package com.alrovia.tk;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.alrovia.R;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.util.DialogUtil;

/**
 * 在线视频播放
 *
 */
@TargetApi(11)
public class Fragment1ContentPlayActivity extends BaseActivity {
    private String url;
    private VideoView videoView;
    private VideoView videoStart;
    private Dialog dialog;
    private String title;
    private TextView tvTitle;
    private View layoutTitle;
    /**
     * Created on the main thread, so the delayed hide runnables run there.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_frame1_content_play);
        url = getIntent().getStringExtra("url"); // 视频地址
        title = getIntent().getStringExtra("title"); // 视频标题

        // A missing or empty URL shows a toast and skips all the setup below, so no playback is
        // wired up.
        if (url == null || "".equals(url)) {
            DialogUtil.showToast(this, "播放地址错误");
            return;
        }

        videoView = (VideoView) this.findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        Uri uri = Uri.parse(url);
        videoView.setVideoURI(uri);

        // The main video is prepared and focused here, but it only starts when the intro finishes.
        videoView.pause();
        videoView.requestFocus();


        videoStart = (VideoView) this.findViewById(R.id.video_start);
        videoStart.setMediaController(new MediaController(this));
        // The intro clip is addressed by an android.resource URI built from the package name and
        // the raw resource id.
        videoStart.setVideoURI(Uri.parse("android.resource://"
                + getPackageName() + "/" + R.raw.videostart));

        layoutTitle = findViewById(R.id.layout_title);
        tvTitle = (TextView) findViewById(R.id.title);
        if (title != null) {
            // Titles longer than 15 characters are cut to their first 15; e.g. a 20-character
            // title shows characters 0 to 14.
            tvTitle.setText(title.length() > 15 ? title.substring(0, 15) : title);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Landscape is requested once the stream is prepared.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Shows a toast and closes the screen; returning false means the error is not
                // marked as handled.
                DialogUtil.showToast(Fragment1ContentPlayActivity.this, "播放中出现错误");
                finish();
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap toggles the title bar, and showing it also posts a hide after 3000 ms.
                // Earlier posts are not cancelled, so a bar shown again within that window can
                // hide early. Returning false lets the VideoView handle the touch as well.
                if (layoutTitle.getVisibility() == View.INVISIBLE) {
                    layoutTitle.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (layoutTitle.getVisibility() == View.VISIBLE) {
                                layoutTitle.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 3 * 1000);
                } else {
                    layoutTitle.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        // 片头视频，播完后再播放正片
        videoStart.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        // The intro starts right away, and its completion listener below hands playback over to
        // the main video.
        videoStart.start();
        videoStart.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoStart.setVisibility(View.INVISIBLE);
                videoView.start();
            }
        });

        videoStart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (layoutTitle.getVisibility() == View.INVISIBLE) {
                    layoutTitle.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (layoutTitle.getVisibility() == View.VISIBLE) {
                                layoutTitle.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 3 * 1000);
                } else {
                    layoutTitle.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });


    }

    @Override
    protected void onResume() {
        // Landscape is requested again on every resume whenever another orientation is in effect.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    protected void onDestroy() {
        // videoView is null when onCreate returned early because of a bad URL.
        if (videoView != null)
            videoView.stopPlayback();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Back button handler; it closes the screen, and cleanup is left to onDestroy.
     */
    public void onClickBack(View view) {
        finish();
    }

}
