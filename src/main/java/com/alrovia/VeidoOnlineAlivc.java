/*
 * Plays one video full screen in landscape, keeping the screen on and hiding the status bar.
 * onCreate builds an AlivcWindow, adds its layout to root_view, and then waits for that layout to
 * attach to a window. Once attached, it reads the "path" extra, looks up the saved progress for
 * that path and starts full playback sized to the screen. onDestroy closes the video and removes
 * its layout, and turning the device to portrait finishes the activity.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alrovia.bean.VideoBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

/**
 * 全屏横屏播放视频
 */
public class VeidoOnlineAlivc extends BasePermissionActivity
{

    /**
     * Holds this activity so the anonymous listeners and utility calls below can use it as a
     * context.
     */
    private Activity mContext;
    /**
     * Created in initVideo and cleared to null in onDestroy, so later uses check it for null
     * first.
     */
    private AlivcWindow videoWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉系统状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);// 横屏，可随传感器翻转

        setContentView(R.layout.vedioonline_alivc);
        // initVideo must run first, because initdate dereferences videoWindow.getLayout() and
        // would throw a NullPointerException otherwise.
        initVideo();

        initdate();
    }

    private void initdate()
    {
        // Playback is not started directly in onCreate; it starts only when the video layout is
        // attached to a window.
        videoWindow.getLayout().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener()
        {

            @Override
            public void onWindowDetached()
            {

            }

            @Override
            public void onWindowAttached()
            {
                Intent getintent = getIntent();
                getintent.getStringExtra("name");
                // The same path string is both the lookup key for the saved progress and the
                // source handed to directlyFullPlay.
                String videoLocalad = getintent.getStringExtra("path");

                int progress = SharedUtil.getVedioProgress(mContext, videoLocalad);

                // Skips playback if onDestroy has already cleared videoWindow before the attach
                // callback fires.
                if (videoWindow != null)
                {
                    videoWindow.setVideoType(1);
                    videoWindow.directlyFullPlay(videoLocalad, progress);
                    int[] screenPixels = ToolsUtil.getScreenPixels(mContext);
                    // Places the video at origin 0,0 with screenPixels[0] and screenPixels[1] as
                    // its extent.
                    videoWindow.videoLayout(0, 0, screenPixels[0], screenPixels[1]);
                }
            }
        });
    }

    private void initVideo()
    {
        // Every callback is left empty, so this screen ignores share, record and audio-close
        // events from the player.
        videoWindow = new AlivcWindow(mContext, new AlivcWindow.VideoCallback()
        {

            @Override
            public void showWebVideo(int originId)
            {
            }

            @Override
            public void onVideoRecord(VideoBean videoBean)
            {
            }

            @Override
            public void closeAudio()
            {

            }
        });
        //加载视频框
        ((RelativeLayout) findViewById(R.id.root_view)).addView(videoWindow.getLayout(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (videoWindow != null)
            {
                // The video is closed before its layout is removed and the reference dropped; any
                // exception in this teardown is printed rather than crashing the activity's
                // destruction.
                videoWindow.closeVideo();

                RelativeLayout view = (RelativeLayout) findViewById(R.id.root_view);
                view.removeView(videoWindow.getLayout());
                videoWindow = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The activity requested sensor landscape, so a change to portrait closes the screen
        // instead of laying it out again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            finish();
        }
    }
}
