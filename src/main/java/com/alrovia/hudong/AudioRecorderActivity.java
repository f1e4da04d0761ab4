/*
 * Records microphone audio into a 3GP file, registers it through the media scanner to get a
 * MediaStore entry, lets the user play, pause and resume it, and returns the entry to the caller.
 * The field state (0 to 4) decides what a tap on the center button does. One shared
 * Timer/TimerTask pair drives either the live level display while recording or the progress ring
 * while playing, so it has to be cancelled before the other use starts. Recording goes
 * initRecorder, then startRecording, then stopRecording, then getAudio. Cancelling goes through
 * reSetRecorder, and leaving goes through Exist, which releases the recorder, timer and player
 * before finishing.
 */
package com.alrovia.hudong;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.MediaEntity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.RoundProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads an optional int extra "type" and an optional serializable MediaEntity extra "audio". When
 * a new recording is confirmed, it returns a one-element MediaEntity list under "MediaData" with
 * RESULT_OK.
 */
public class AudioRecorderActivity extends BasePermissionActivity {

    private Activity mContext;
    private ImageView iv_center;
    private View root_View;
    private Dialog alert;
    /**
     * Both are milliseconds: the stop button stays unclickable until the counted duration reaches
     * minTime, and maxTime is passed to MediaRecorder.setMaxDuration.
     */
    private int minTime = 5*1000, maxTime = 60*1000;
    /**
     * Set by initRecorder to a fresh file for each recording, or to the entity's filePath when the
     * screen opens with existing audio; getAudio scans it, playback parses it, and reSetRecorder
     * deletes the file it names.
     */
    private String localPath;
    private RoundProgressBar rpb;
    private View ll_recorder_complete, tv_cancer;
    private TextView tv_sure, tv_audio_duration;
    /**
     * Transitions: 0 to 1 in startRecording, 1 to 2 only after a scan yields an entity, 2 to 3 in
     * onPrepared, 3 and 4 alternate on taps, and reSetRecorder returns any state to 0.
     */
    private int state;//0:未开始录音，1：正在录音，2:录音完毕 3:正在播放 4:暂停播放
    /**
     * stopRecording sets timer to null, and the playback branch only creates its own timer when
     * timer is null.
     */
    private Timer timer;
    private TimerTask task;
    private MediaRecorder audioRecorder;
    /**
     * Elapsed recording time in milliseconds, counted by the level task in 200 ms steps rather
     * than read from the recorder.
     */
    private int duration = 0;
    private MyProgressDialog pd;
    /**
     * Created lazily on the first getAudio call and reconnected on every later call.
     */
    MediaScannerConnection msc = null;
    private TextView tv_info;
    private MediaPlayer player = null;
    /**
     * False when the screen opened with existing audio; tv_sure then closes without setting a
     * result.
     */
    private boolean isadd = true;
    /**
     * Null until a scan finds a matching MediaStore row; tv_sure ignores taps while it is null.
     */
    MediaEntity entty;


    @Override
    protected void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        setContentView(R.layout.activity_bottom_audio);
        mContext = this;

        // The granted callback is empty because the rest of onCreate builds the screen regardless;
        // only a rejection changes the flow.
        GPermisson.with(mContext).permisson(GPermisson.GROP_MICROPHONE.permissions).callback(new PermissionCallback() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionReject(ArrayList<String> rejectedList, ArrayList<String> foreverRejectedList) {
                // With entries in rejectedList, a dialog offers the settings screen or leaving.
                // When rejectedList is empty, the screen only toasts and closes.
                if (rejectedList.size() > 0) {
                    alert = DialogUtil.showAlert(mContext, "权限获取失败", "没有" + GPermisson.GROP_MICROPHONE.name + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的"
                            , "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    if (alert != null && alert.isShowing())
                                        alert.dismiss();
                                    GPermisson.startSettingsActivity(mContext);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (alert != null && alert.isShowing())
                                        alert.dismiss();
                                    Exist();
                                }
                            });
                    // Not cancelable, so the user has to pick settings or leave rather than
                    // dismiss the dialog and stay without the microphone.
                    alert.setCancelable(false);
                } else {
                    DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_MICROPHONE.name + "！");
                    Exist();
                }
            }
        }).request();
        // Replaced in getAudio by the dialog that pd.show returns.
        pd = new MyProgressDialog(mContext);
        root_View = findViewById(R.id.root_View);
        // The dimmed background is applied 500 ms after creation; Exist sets it back to
        // transparent before finishing.
        root_View.postDelayed(new Runnable() {
            @Override
            public void run() {
                root_View.setBackgroundColor(mContext.getResources().getColor(
                        R.color.half_transparent));
            }
        }, 500);
        // A tap outside the panel queues a task whose execute injects a BACK key through
        // Instrumentation. That key lands in onBackPressed, so closing this way still shows the
        // confirmation dialog, and any exception from the injection is only printed.
        root_View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
                    @Override
                    public void onTaskNumChanged(int taskNum) {
                    }

                    @Override
                    public void execute() {
                        try {
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        // An empty listener makes the panel consume its own taps, so only taps outside it reach
        // root_View's close handler.
        findViewById(R.id.ll_audio_recorder).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        // The close button reuses the outside-tap path, including the back confirmation.
        findViewById(R.id.tv_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        root_View.performClick();
                    }
                });
        tv_audio_duration = (TextView) findViewById(R.id.tv_audio_duration);
        tv_info = (TextView) findViewById(R.id.tv_info);
        iv_center = (ImageView) findViewById(R.id.iv_center);
        iv_center.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // State 0 starts the recorder, locks the button and schedules the 200 ms level
                // task. If startRecording returns false, the UI stays in state 0.
                if (state == 0) {//开始录音
                    if (!startRecording()) {
                        return;
                    }
                    DialogUtil.showToast(mContext, "录音开始");
                    // Re-enabled by the level task once duration reaches minTime; with 200 ms
                    // ticks that is after 25 ticks, giving 5000 ms.
                    iv_center.setClickable(false);
                    iv_center.setImageResource(R.drawable.text_audio_stop);
                    tv_info.setVisibility(View.VISIBLE);
                    timer = new Timer();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask.run executes on the timer thread, so view changes are
                            // posted to the UI thread while duration is incremented directly on
                            // the timer thread after posting.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int a = audioRecorder.getMaxAmplitude();
                                        Logger.e("", "音量大小：" + a);
                                        double db = 0;
                                        // getMaxAmplitude gives the peak since its last call. The
                                        // a > 1 guard keeps db at 0 for silence instead of taking
                                        // log10 of 0. For example, a = 3162 gives about 70 dB,
                                        // which falls into the db < 72 branch and shows
                                        // audio_voice_6.
                                        if (a > 1) {
                                            db = 20 * Math.log10(a);
                                        }
                                        Logger.d("", "分贝值：" + db);
                                        if (duration >= minTime) {
                                            iv_center.setClickable(true);
                                        }
                                        tv_audio_duration.setText("  " + ToolsUtil.getTime(duration));
                                        // Values of 0 or below select the silent icon, anything
                                        // under 60 selects the second, then each 3 dB band up to
                                        // 90 selects the next icon, and 90 or more selects the
                                        // last.
                                        if (db <= 0) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_1);
                                        } else if (db < 60) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_2);
                                        } else if (db < 63) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_3);
                                        } else if (db < 66) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_4);
                                        } else if (db < 69) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_5);
                                        } else if (db < 72) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_6);
                                        } else if (db < 75) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_7);
                                        } else if (db < 78) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_8);
                                        } else if (db < 81) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_9);
                                        } else if (db < 84) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_10);
                                        } else if (db < 87) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_11);
                                        } else if (db < 90) {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_12);
                                        } else {
                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_13);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            duration += 200;//累加获取时间
                        }
                    };
                    // Reset before scheduling so the first run, at delay 0, shows 0:00 and the
                    // minTime check starts from zero.
                    duration = 0;
                    tv_audio_duration.setVisibility(View.VISIBLE);
                    timer.schedule(task, 0, 200);
                } else if (state == 1) { //停止录音
                    stopRecording();
                    getAudio();
                } else if (state == 2) {//播放
                    if (player != null) {
                        player.stop();
                        player.release();
                    }
                    final Uri uri = Uri.parse(localPath);
                    player = MediaPlayer.create(mContext, uri);
                    if (player == null) {
                        DialogUtil.showToast(mContext, "无法播放此音频!");
                        return;
                    }
                    // Moves to state 3 and sets the ring's max to the track length in
                    // milliseconds, so the progress task can pass getCurrentPosition straight to
                    // setProgress.
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                state = 3;
                                iv_center.setImageResource(R.drawable.text_audio_pause);
                                int max = player.getDuration();
                                tv_audio_duration.setText("0:00");
                                rpb.setMax(max);
                                player.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // Releases the player and returns the UI to state 2. Returning false means
                    // MediaPlayer also calls the completion listener, which applies the same state
                    // 2 reset.
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            try {
                                DialogUtil.showToast(mContext, "播放异常，请稍后重试!(" + what + "," + extra + ")");
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                state = 2;
                                iv_center.setImageResource(R.drawable.text_audio_play);
                                rpb.setProgress(0);
                                tv_audio_duration.setBackgroundResource(R.color.white);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                    // Keeps the player object; the next tap in state 2 stops and releases it
                    // before creating a new one.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                state = 2;
                                iv_center.setImageResource(R.drawable.text_audio_play);
                                rpb.setProgress(0);
                                tv_audio_duration.setBackgroundResource(R.color.white);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The progress task is created only when no timer exists, for example after
                    // stopRecording cleared it or when the screen opened straight into playback.
                    // It then keeps ticking across plays and skips every tick unless a player is
                    // playing and the ring's max is something other than 100.
                    if (timer == null) {
                        timer = new Timer();
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    if (player != null && rpb.getMax() != 100 && player.isPlaying()) {
                                        // Posted through the view because the tick runs on the
                                        // timer thread, while views and the player position are
                                        // read on the UI thread.
                                        rpb.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    int curr = player.getCurrentPosition();
                                                    rpb.setProgress(curr);
                                                    Logger.d("", "播放进度:" + curr);
                                                    tv_audio_duration.setText(ToolsUtil.getTime(curr));
                                                    // Math.random() * 13 truncates to 0 through 12, so
                                                    // the level icon during playback is random
                                                    // animation, not measured audio; 0 matches no case
                                                    // and leaves the background as it was.
                                                    int a = (int) (Math.random() * 13);
                                                    switch (a) {
                                                        case 1: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_1);
                                                            break;
                                                        }
                                                        case 2: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_2);
                                                            break;
                                                        }
                                                        case 3: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_3);
                                                            break;
                                                        }
                                                        case 4: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_4);
                                                            break;
                                                        }
                                                        case 5: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_5);
                                                            break;
                                                        }
                                                        case 6: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_6);
                                                            break;
                                                        }
                                                        case 7: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_7);
                                                            break;
                                                        }
                                                        case 8: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_8);
                                                            break;
                                                        }
                                                        case 9: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_9);
                                                            break;
                                                        }
                                                        case 10: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_10);
                                                            break;
                                                        }
                                                        case 11: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_11);
                                                            break;
                                                        }
                                                        case 12: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_12);
                                                            break;
                                                        }
                                                        case 13: {
                                                            tv_audio_duration.setBackgroundResource(R.drawable.audio_voice_13);
                                                            break;
                                                        }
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
                        timer.schedule(task, 0, 200);
                    }
                } else if (state == 3) {//播放状态，需要暂停
                    // Pausing only happens while the player is actually playing; otherwise the tap
                    // is ignored and state stays 3.
                    if (player != null && player.isPlaying()) {
                        try {
                            player.pause();
                            state = 4;//暂停
                            iv_center.setImageResource(R.drawable.text_audio_play);
                            tv_audio_duration.setBackgroundResource(R.color.white);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (state == 4) {//暂停状态，则继续播放
                    // Resumes from the paused position; the progress task picks up again because
                    // isPlaying turns true.
                    if (player != null) {
                        try {
                            state = 3;
                            iv_center.setImageResource(R.drawable.text_audio_pause);
                            player.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Both branches at the end of onCreate set the button clickable again once the remaining
        // views are bound.
        iv_center.setClickable(false);

        rpb = (RoundProgressBar) findViewById(R.id.rpb);
        ll_recorder_complete = findViewById(R.id.ll_recorder_complete);
        tv_cancer = findViewById(R.id.tv_cancer);
        tv_cancer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reSetRecorder();
            }
        });

        tv_sure = (TextView) findViewById(R.id.tv_sure);
        // type 1 only changes the confirm button's label; the confirm behavior is the same.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            tv_sure.setText("完成");
        }
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores confirmation until a scan or the launch extra has produced an entity.
                if (entty == null) {
                    return;
                }
                // In edit mode no result is set, so the caller gets the default cancelled result.
                if (isadd) {
                    ArrayList<MediaEntity> datas = new ArrayList<MediaEntity>();
                    datas.add(entty);
                    Intent data = new Intent();
                    data.putExtra("MediaData", datas);
                    mContext.setResult(RESULT_OK, data);
                }
                Exist();
            }
        });

        // When opened with an existing MediaEntity, the screen skips recording and goes straight
        // to state 2 with the completion buttons shown. performClick then runs the state 2 branch,
        // so playback starts at once.
        if (getIntent().getSerializableExtra("audio") != null && getIntent().getSerializableExtra("audio") instanceof MediaEntity) {
            this.entty = (MediaEntity) getIntent().getSerializableExtra("audio");
            state = 2;
            iv_center.setImageResource(R.drawable.text_audio_play);
            ll_recorder_complete.setVisibility(View.VISIBLE);
            tv_info.setVisibility(View.INVISIBLE);
            iv_center.setClickable(true);
            isadd = false;
            localPath = entty.filePath;
            iv_center.performClick();//开始播放
        } else {
            iv_center.setClickable(true);
            tv_info.setVisibility(View.INVISIBLE);
            iv_center.setImageResource(R.drawable.text_audio_record);
            ll_recorder_complete.setVisibility(View.INVISIBLE);
            tv_audio_duration.setText("点击开始录音");
            tv_audio_duration.setBackgroundResource(R.color.white);
            rpb.setProgress(0);
            state = 0;
        }
    }

    //获取录音文件
    private void getAudio() {
        // An empty path means no recording file was set up, so there is nothing to scan and state
        // stays as it is.
        if (TextUtils.isEmpty(localPath)) {
            Logger.e("Recorder", "recorder fail please try again!");
            return;
        }
        // The dialog that show returns replaces pd, and onScanCompleted dismisses that same
        // instance.
        pd = pd.show(mContext, "正在处理音频...", true, null);
        // The client is created once and refers back to the msc field, so later calls only
        // reconnect the existing connection.
        if (msc == null) {
            msc = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // This callback does not run on the main thread, which is why the state change
                    // at the end is posted with runOnUiThread. Disconnecting first lets the next
                    // getAudio call connect again.
                    msc.disconnect();
                    pd.dismiss();
                    try {
                        // The scanned Uri is turned back into a path and matched with LIKE against
                        // DATA. If several rows contain that path, the loop overwrites entty each
                        // time and keeps the last one.
                        String imgPath = ToolsUtil.getImageAbsolutePath(mContext, uri);
                        ContentResolver cr = AudioRecorderActivity.this.mContext.getContentResolver();
                        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + " LIKE ? ESCAPE '\\'", new String[]{"%" + imgPath + "%"}, null);
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                                // SIZE is read as a long and narrowed to int for the entity field.
                                int size = (int) cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                                String date_modified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));

                                entty = new MediaEntity();
                                entty.type = 3;
                                entty.id = id;
                                entty.title = title;
                                entty.filePath = album;
                                entty.duration = duration;
                                entty.size = size;
                                entty.date = date_modified;
                                Logger.d("音频", entty.title + ":" + entty.filePath);
                            } while (cursor.moveToNext());
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a found entity moves the UI to state 2 and shows the cancel and confirm
                    // buttons; otherwise the screen stays in state 1.
                    if (entty != null) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                state = 2;
                                iv_center.setImageResource(R.drawable.text_audio_play);
                                ll_recorder_complete.setVisibility(View.VISIBLE);
                                tv_info.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void onMediaScannerConnected() {
                    // connect is asynchronous, so the scan is requested only once the service
                    // reports it is connected.
                    msc.scanFile(localPath, "audio/*");
                }
            });
        }
        // Every call connects again, and onMediaScannerConnected then scans the current localPath.
        msc.connect();
    }

    /**
     * A recorder is created only when none exists. stopRecording always releases it, so each
     * recording normally gets a fresh recorder and a new file. A false return from initRecorder
     * makes the click handler return without feedback.
     */
    public boolean startRecording() {
        if (audioRecorder == null) {
            if (!initRecorder()) {//初始化录音机
                return false;
            }
        }
        // When the recorder reports code 800, it stops and scans exactly like a user tap in state
        // 1.
        audioRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == 800) { // 达到最大长度时
                    Logger.v("video", "max duration reached");
                    stopRecording();
                    getAudio();
                }
            }
        });

        // On a recorder error, recording stops, the UI goes back to state 0 through reSetRecorder,
        // which also deletes the partial file, and the button is re-enabled.
        audioRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                stopRecording();
                reSetRecorder();
                iv_center.setClickable(true);
                DialogUtil.showToast(mContext, "录音错误，code:" + what + "err:" + extra);
            }
        });
        // Listeners are attached before start so no early callback is missed, and state becomes 1
        // only after start returns.
        audioRecorder.start();

        state = 1;
        return true;
    }

    /**
     * The listeners are cleared first so no further recorder callbacks reach the activity during
     * teardown. stop can throw when too little was recorded, which is logged rather than
     * propagated.
     */
    public void stopRecording() {
        if (audioRecorder != null) {
            audioRecorder.setOnErrorListener(null);
            audioRecorder.setOnInfoListener(null);
            try {
                audioRecorder.stop();
                audioRecorder.reset();
            } catch (Exception e) {
                Logger.e("video", "stopRecording error:" + e.getMessage());
            }
            // The level task and timer are cancelled and the timer is set to null, which lets the
            // playback branch create its own progress timer later.
            task.cancel();
            timer.purge();
            timer.cancel();
            timer = null;
            tv_audio_duration.setBackgroundResource(R.color.white);
        }
        // The recorder is released even if stop failed, so the next startRecording builds a new
        // one.
        releaseRecorder();
    }


    private void releaseRecorder() {
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
    }

    /**
     * MediaRecorder needs its setters in this order: source, output format, encoder, output file,
     * max duration, then prepare. The file name comes from System.currentTimeMillis() under
     * CameraActivity.IMG_PATH.
     */
    private boolean initRecorder() {
        audioRecorder = new MediaRecorder();
        //3、然后是获取的多媒体文件，比如你需要从话筒之类的硬件。
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 4、设置多媒体的输出格式。
        audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // 5、指定你需要的编码方式，这里要说明的是你要保存成文件的，使用了怎样的编码方式。
        audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 6、创建一个你想要保存的文件，随后可以播放这个文件。
        localPath = CameraActivity.IMG_PATH + File.separator + System.currentTimeMillis() + ".3gp";
        // localPath is assigned before setOutputFile, so getAudio and reSetRecorder always refer
        // to the file this recorder writes.
        audioRecorder.setOutputFile(localPath);
        audioRecorder.setMaxDuration(maxTime);

        // A failing prepare returns false and the recorder object stays assigned; startRecording
        // then reports the failure to the click handler.
        try {
            audioRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Back never closes the screen directly: "是" goes through Exist, and "否" only dismisses the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        alert = DialogUtil.showAlert(mContext, "温馨提示", "是否要结束当前录音？", "是", "否",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        alert.dismiss();
                        Exist();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        alert.dismiss();
                    }
                });
    }


    /**
     * Stops the timer task and player and returns the UI to state 0 with no entity. Exceptions are
     * swallowed, so a missing task or timer doesn't block the reset. It then deletes the file at
     * localPath, and in edit mode that is the existing entity's file.
     */
    private void reSetRecorder() {
        try {
            task.cancel();
            timer.purge();
            timer.cancel();
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
        iv_center.setImageResource(R.drawable.text_audio_record);
        ll_recorder_complete.setVisibility(View.INVISIBLE);
        tv_audio_duration.setText("点击开始录音");
        tv_audio_duration.setBackgroundResource(R.color.white);
        rpb.setProgress(0);
        state = 0;
        entty = null;
        File file = new File(localPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Clears the dim, releases the recorder, cancels the timer and stops the player, ignoring
     * exceptions from parts that were never created. finish and the slide animation are posted so
     * they run after the current click or dialog handling returns.
     */
    private void Exist() {
        root_View.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        releaseRecorder();
        try {
            task.cancel();
            timer.purge();
            timer.cancel();
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
        root_View.post(new Runnable() {
            @Override
            public void run() {
                finish();
                mContext.overridePendingTransition(R.anim.slide_in_from_top,
                        R.anim.slide_out_to_bottom);
            }
        });
    }

    /**
     * super.onActivityResult is called for every request code; only request code 142 triggers the
     * extra permission check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 142) {
            //从设置界面返回后仍未获得录音权限则退出
            if (!GPermisson.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
                Exist();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
