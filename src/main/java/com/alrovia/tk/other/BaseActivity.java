package com.alrovia.tk.other;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import com.alrovia.R;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.swipeback.SwipeBackActivityBase;
import com.alrovia.tk.swipeback.SwipeBackLayout;

/**
 * 题库页面的基类: 右滑返回, 自定义toast
 */
public class BaseActivity extends FragmentActivity implements SwipeBackActivityBase {
    private SwipeBackLayout mSwipeBackLayout;
    /** 题目音频的播放器和播放条 */
    private MediaPlayer tkPlayer;
    private View tkAudioView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }

    /**
     * 自定义toast弹框
     */
    public void showToast(Context context, String toastCon) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toast_tv);
        text.setText(toastCon);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
    /**
     * 播放题目中的音频: 题库已下载时用本地的同名文件, 否则用网络地址; 播放条显示, 点击暂停/继续, 播完隐藏
     */
    public void initTkAudioView(Context context, String path, View audioView, String tikuId) {
        stoptkAudio();
        if (path == null || path.length() == 0) {
            return;
        }
        String source = path;
        File local = new File(StorageUtil.getTkDownloadPath(context, tikuId), path.substring(path.lastIndexOf("/") + 1));
        if (local.exists()) {
            source = local.getAbsolutePath();
        }
        tkAudioView = audioView;
        tkPlayer = new MediaPlayer();
        try {
            tkPlayer.setDataSource(source);
            tkPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            tkPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stoptkAudio();
                }
            });
            tkPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stoptkAudio();
            return;
        }
        if (audioView != null) {
            audioView.setVisibility(View.VISIBLE);
            audioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tkPlayer == null) {
                        return;
                    }
                    if (tkPlayer.isPlaying()) {
                        tkPlayer.pause();
                    } else {
                        tkPlayer.start();
                    }
                }
            });
        }
    }

    /** 停止题目音频并隐藏播放条 */
    public void stoptkAudio() {
        if (tkPlayer != null) {
            try {
                tkPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tkPlayer.release();
            tkPlayer = null;
        }
        if (tkAudioView != null) {
            tkAudioView.setVisibility(View.GONE);
            tkAudioView = null;
        }
    }
}
