package com.alrovia.hudong.newcamera;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * 录完的视频在预览画面上循环播放
 */
public class MediaPlayerManager {
    private static MediaPlayerManager sInstance;
    private final Application mApp;
    private MediaPlayer mPlayer;

    private MediaPlayerManager(Application app) {
        mApp = app;
    }

    public static synchronized MediaPlayerManager getInstance(Application app) {
        if (sInstance == null) {
            sInstance = new MediaPlayerManager(app);
        }
        return sInstance;
    }

    public void playMedia(Surface surface, String path) {
        stopMedia();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(path);
            mPlayer.setSurface(surface);
            mPlayer.setLooping(true);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopMedia();
        }
    }

    public void stopMedia() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
