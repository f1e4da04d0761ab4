/*
 * Shows a camera preview on a VideoView surface, records up to maxTime milliseconds of MP4 video
 * with the Camera and MediaRecorder APIs, and then passes the file to VideoCompeleteActivity.
 * surfaceCreated opens the camera through initCamera and starts the preview, and
 * handleSurfaceChanged picks a frame rate and video size. The start button calls startRecording,
 * which prepares a recorder in initRecorder. Recording ends through the stop button, the
 * max-duration callback, or onUserLeaveHint followed by onResume; each path runs stopRecording and
 * then sendVideo. An accelerometer listener keeps the orientation fields current for the
 * recorder's orientation hint, and a Timer counts up duration, which also marks a recording in
 * progress. onActivityResult handles results from the import picker (code 45) and the completion
 * screen (code 47).
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.school.utils.StorageUtil;
import com.alrovia.R;
import com.alrovia.bean.MediaEntity;
import com.alrovia.bookeditor.live.LiveCameraActivity;
import com.alrovia.hudong.SingleVideoActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.Utils;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The SurfaceHolder callbacks tie the camera's lifetime to the preview surface, and the
 * MediaRecorder info and error listeners let the max-duration limit and recorder failures end a
 * recording.
 */
public class AddVideoActivity extends BasePermissionActivity implements
        SurfaceHolder.Callback, MediaRecorder.OnInfoListener,
        MediaRecorder.OnErrorListener {

    private PowerManager.WakeLock mWakeLock;

    private MyProgressDialog pd;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private SensorEventListener accelerometerListener;

    /**
     * The start button creates a new timer and task for each recording. back, sendVideo and
     * onDestroy cancel them inside try blocks, which also absorb the NullPointerException thrown
     * when no recording was ever started.
     */
    private Timer timer;
    private TimerTask task;
    private Activity mContext;
    private View close;
    private MediaRecorder mediaRecorder;
    private Camera mCamera;
    private VideoView mVideoView;
    private ImageView btnStart;
    private ImageView btnStop;
    /**
     * A value of -1 means no frame rate has been chosen. handleSurfaceChanged sets it from the
     * camera's supported preview rates, and initRecorder calls setVideoFrameRate only when it is
     * no longer -1.
     */
    int defaultVideoFrameRate = -1;
    private SurfaceHolder mSurfaceHolder;
    /**
     * 视频图像大小
     */
    private int previewWidth = 640;
    /**
     * The requested recording size. handleSurfaceChanged keeps 640x360 if the camera lists that
     * exact size and otherwise replaces it. initRecorder uses it for both the video size and the
     * bit rate.
     */
    private int previewHeight = 360;

    //前后摄像头
    private int frontCamera = 0;
    //录制时角度
    private int orientation;
    /**
     * Used as the orientation hint when frontCamera is 1. It equals orientation for the two
     * side-down readings but swaps 90 and 270 for the upright and upside-down readings.
     */
    private int frontorientation;
    //录制时长
    private int duration = 0;
    /**
     * Set in initRecorder to a timestamp-named .mp4 path under StorageUtil's public media path.
     * sendVideo scans this file, and the path stays set after recording ends.
     */
    private String localPath;

    private TextView tv_duration;
    private View tv_record_tab;
    private View tv_live_tab;
    private ImageView iv_toggle_falsh;

    private ImageView btn_switch;
    private Dialog alert;
    /**
     * Both values are in milliseconds. The stop button is enabled only once the counted duration
     * reaches minTime. maxTime is the recorder's hard limit and also sets the timer tick: 30000 /
     * 100 = 300 ms.
     */
    private int minTime = 2000;
    private int maxTime = 30000;

    /**
     * Created once, on the first sendVideo call, and then reused. Each sendVideo calls connect,
     * and onScanCompleted disconnects it.
     */
    MediaScannerConnection msc = null;

    private View iv_video_import;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes ahead of the
        // layout inflation below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.mContext = this;
        pd = new MyProgressDialog(mContext);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_recorder_video);
        // 获取 wakeLock,保持屏幕常亮
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock keeps the screen on while this activity is in the foreground. It is
        // released in onPause and onDestroy, and taken again in onResume.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                mContext.getLocalClassName());
        // 这里申请 wakeLock
        mWakeLock.acquire();

        // The accelerometer stays registered from here until onDestroy, so the orientation fields
        // keep updating while the activity is in the background.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        accelerometerListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // Whichever of x and y has the larger magnitude decides the quarter turn. For
                // example, a phone held upright reads about x=0 and y=9.8; that takes the y branch
                // with y>0 and gives orientation 90 and frontorientation 270. A reading with x=9.8
                // gives 0 for both fields.
                if ((Math.abs(x) - Math.abs(y)) > 0) {
                    if (x > 0) {
                        orientation = 0;
                        frontorientation = 0;
                    } else {
                        orientation = 180;
                        frontorientation = 180;
                    }
                } else if (y > 0) {
                    orientation = 90;
                    frontorientation = 270;
                } else {
                    orientation = 270;
                    frontorientation = 90;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        mSensorManager.registerListener(accelerometerListener,
                mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // initViews registers this activity as the surface callback, so the camera is opened only
        // when the surface is created, not here.
        initViews();
        ToolsUtil.checkTourist(mContext, "需要登录才可以发布视频！");
    }

    private void initViews() {
        close = findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                back();
            }
        });
        btn_switch = (ImageView) findViewById(R.id.iv_toggle_camera);
        btn_switch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });

        mVideoView = (VideoView) findViewById(R.id.mVideoView);
        // Returning false leaves the touch unconsumed. Tap-to-focus runs only when isVideoAuto is
        // true, meaning the camera had no continuous-video focus mode.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Handle touch focus
                    if (mCamera != null && isVideoAuto) {
                        Rect focusRect = new Rect();
                        float x = event.getX();
                        float y = event.getY();
                        float touchMajor = event.getTouchMajor();
                        float touchMinor = event.getTouchMinor();

                        // Builds a rectangle the size of the finger contact, centred on the touch
                        // point. For example, x=300, y=200, major=40 and minor=20 give (280, 190,
                        // 320, 210) in view coordinates; submitFocusAreaRect converts these to
                        // camera coordinates.
                        focusRect.set((int) (x - touchMajor / 2), (int) (y - touchMinor / 2),
                                (int) (x + touchMajor / 2), (int) (y + touchMinor / 2));
                        submitFocusAreaRect(focusRect);
                    }
                }
                return false;
            }
        });

        btnStart = (ImageView) findViewById(R.id.recorder_start);
        btnStart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // startRecording returns false if the camera or the recorder could not be
                // prepared. In that case the controls below are left in their idle state.
                if (!startRecording()) {
                    return;
                }
                //重置顶部
                close.setVisibility(View.INVISIBLE);
                btnStart.setVisibility(View.INVISIBLE);
                btnStart.setEnabled(false);
                btnStop.setVisibility(View.VISIBLE);
                // Stop is shown but disabled until the timer task sees that duration has reached
                // minTime.
                btnStop.setEnabled(false);
                btn_switch.setEnabled(false);
                btn_switch.setImageResource(R.drawable.ic_toggle_camera_disable);
                ((View) tv_duration.getParent()).setVisibility(View.VISIBLE);

                iv_video_import.setVisibility(View.INVISIBLE);
                tv_record_tab.setVisibility(View.INVISIBLE);
                tv_live_tab.setVisibility(View.INVISIBLE);
                // 时间控件控制

                timer = new Timer();
                // The timer ticks every maxDuration / 100 = 300 ms. The UI update posted on each
                // tick reads duration before it is increased. Stop therefore becomes enabled on
                // the eighth tick, about 2.1 s in, when the value read is 2100.
                final int maxDuration = maxTime;
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so the view changes are posted
                        // to the UI thread.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (duration >= minTime) {
                                    btnStop.setEnabled(true);
                                }
                                tv_duration.setText("  " + ToolsUtil.getTime(duration));
                            }
                        });
                        duration = duration + maxDuration / 100;
                    }
                };
                // Reset before scheduling, because the first tick runs with no delay and displays
                // this value.
                duration = 0;
                timer.schedule(task, 0, maxDuration / 100);
            }
        });
        btnStop = (ImageView) findViewById(R.id.recorder_stop);
        btnStop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled first so that a second tap cannot run stopRecording and sendVideo again
                // for the same file.
                btnStop.setEnabled(false);
                stopRecording();
                btn_switch.setEnabled(true);
                btn_switch.setImageResource(R.drawable.ic_toggle_camera);
                btnStart.setVisibility(View.VISIBLE);
                btnStop.setVisibility(View.INVISIBLE);
                sendVideo();
            }
        });

        iv_video_import = findViewById(R.id.iv_video_import);
        iv_video_import.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SingleVideoActivity.class);

                intent.putExtra("LEFT_TITLE", "返回");
                // Request code 45 is answered in onActivityResult, which expects the chosen item
                // in the "video" extra.
                mContext.startActivityForResult(intent, 45);
            }
        });

        tv_record_tab = findViewById(R.id.tv_record_tab);
        tv_live_tab = findViewById(R.id.tv_live_tab);
        tv_live_tab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The camera is released before the live screen is started, and this activity then
                // finishes itself.
                releaseCamera();

                LiveCameraActivity.RequestBuilder builder = new LiveCameraActivity.RequestBuilder()
                        .bestBitrate(600).cameraFacing(0).dx(16).dy(16)
                        .site(1).rtmpUrl("").videoResolution(2)
                        .portrait(false).watermarkUrl("").minBitrate(500)
                        .maxBitrate(800).frameRate(25).initBitrate(600);

                LiveCameraActivity.startActivity(mContext, builder);

                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
                AddVideoActivity.this.finish();
            }
        });
        iv_toggle_falsh = (ImageView) findViewById(R.id.iv_toggle_falsh);
        iv_toggle_falsh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // If the flash is in any mode other than off, it is turned off. Otherwise "torch"
                // (continuous light) is preferred, falling back to FLASH_MODE_ON. flag picks the
                // icon that matches the new state.
                boolean flag = true;
                if (mCamera == null) {
                    return;
                }
                Camera.Parameters parameters = mCamera.getParameters();
                List<String> flashModes = parameters
                        .getSupportedFlashModes();
                // A null list means the camera has no flash control, so neither the mode nor the
                // icon changes.
                if (flashModes == null) {
                    return;
                }

                String flashMode = parameters.getFlashMode();
                if (!Camera.Parameters.FLASH_MODE_OFF
                        .equals(flashMode)) {
                    parameters
                            .setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                    mCamera.setParameters(parameters);
                    flag = false;
                } else {

                    if (flashModes
                            .contains("torch")) {
                        parameters
                                .setFlashMode("torch");
                        mCamera.setParameters(parameters);
                    } else {
                        parameters
                                .setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        mCamera.setParameters(parameters);
                    }
                    flag = true;
                }
                if (!flag) {
                    iv_toggle_falsh
                            .setImageResource(R.drawable.ic_close_flash);
                } else {
                    iv_toggle_falsh
                            .setImageResource(R.drawable.ic_open_flash);
                }

            }
        });

        tv_duration = (TextView) findViewById(R.id.tv_duration);
        Drawable mDrawable = mContext.getResources().getDrawable(
                R.drawable.redpoint);
        // setCompoundDrawables draws nothing without bounds, so the red dot is given a 5 dp square
        // here.
        mDrawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5));
        tv_duration.setCompoundDrawables(mDrawable, null, null, null);
        ((View) tv_duration.getParent()).setVisibility(View.GONE);

        // surface不需要自己的维护缓冲区
        mSurfaceHolder = mVideoView.getHolder();
        // This is the callback registration that drives surfaceCreated, surfaceChanged and
        // surfaceDestroyed.
        mSurfaceHolder.addCallback(this);
        // 设置shim缓冲区
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onUserLeaveHint() {
        // A non-zero duration means a recording was started and not yet sent. The recording is
        // stopped here, and onResume sends the file when the user returns.
        if (duration > 0) {
            stopRecording();
        }
        super.onUserLeaveHint();
    }

    /**
     * Set to true only in initCamera, when the camera lacks continuous-video focus and falls back
     * to FOCUS_MODE_AUTO.
     */
    private boolean isVideoAuto = false;

    private Camera.AutoFocusCallback mAutoFocusCallBack = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                // On a successful focus, any one-shot preview callback is cleared. A failed focus
                // changes nothing.
                camera.setOneShotPreviewCallback(null);
            }
        }
    };

    private void submitFocusAreaRect(final Rect touchRect) {
        // Reads the current camera parameters and returns early if focus areas are unsupported.
        // Otherwise it replaces them with a single area built from the touch rectangle and
        // triggers one autofocus.
        Camera.Parameters parameters = mCamera.getParameters();

        if (parameters == null) {
            return;
        }

        // Check if focus areas are supported
        if (parameters.getMaxNumFocusAreas() == 0) {
            return;
        }

        // Map the view coordinates to the camera's -1000..1000 focus area range
        final Rect curTouchRect = new Rect();
        // Scales view pixels into the camera's -1000..1000 focus space. Multiplying before
        // dividing keeps integer precision. For example, on a 1080-pixel-wide view, left=280 gives
        // 280*2000/1080 = 518, and 518 - 1000 = -482.
        curTouchRect.set((touchRect.left * 2000 / mVideoView
                .getWidth()) - 1000, (touchRect.top * 2000 / mVideoView
                .getHeight()) - 1000, (touchRect.right * 2000 / mVideoView
                .getWidth()) - 1000, (touchRect.bottom * 2000 / mVideoView
                .getHeight()) - 1000);

        final Rect focusAreaRect = curTouchRect;

        final ArrayList<Camera.Area> focusAreaList = new ArrayList<Camera.Area>();
        // A single area with weight 1000, the highest weight the Camera API accepts.
        focusAreaList.add(new Camera.Area(focusAreaRect, 1000));

        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        parameters.setFocusAreas(focusAreaList);

        // A failure from setParameters or autoFocus is only printed, and the current focus is left
        // as it was.
        try {
            mCamera.setParameters(parameters);
            mCamera.autoFocus(mAutoFocusCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared exit path for the close button, the back key and a finished completion screen. It
     * frees the recorder, then the camera, then stops the timer before finishing.
     */
    public void back() {
        releaseRecorder();
        releaseCamera();
        try {
            task.cancel();
            timer.purge();
            timer.cancel();
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Releases the recorder without stopping it. Callers that need a finalised file go through
     * stopRecording, which stops first.
     */
    private void releaseRecorder() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception is swallowed. mCamera is set to null only if stopPreview and release both
     * succeed.
     */
    @SuppressWarnings("deprecation")
    protected void releaseCamera() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless a camera is open and at least two cameras exist. The start button
     * disables the switch during recording, so switching happens only between recordings.
     */
    private void switchCamera() {
        if (this.mCamera == null) {
            return;
        }
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        btn_switch.setEnabled(false);
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Toggles between camera ids 0 and 1. Opening id 1 also shows the flash-disabled icon.
        switch (this.frontCamera) {

            case 0:
                mCamera = Camera.open(1);
                frontCamera = 1;
                iv_toggle_falsh.setImageResource(R.drawable.ic_flash_disable);
                break;
            case 1:
                mCamera = Camera.open(0);
                frontCamera = 0;
                break;
        }
        try {
            mCamera.lock();
            mCamera.getParameters();
            // Rotates the preview 90 degrees, the same rotation initCamera applies.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mVideoView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            mCamera.release();
            mCamera = null;
        }
        // Recomputes the frame rate and the recording size for the newly opened camera.
        handleSurfaceChanged();
        btn_switch.setEnabled(true);
    }

    @SuppressWarnings("deprecation")
    public boolean startRecording() {
        if (mediaRecorder == null) {
            if (!initRecorder()) {
                return false;
            }
        }

        // The listeners are attached before start so that reaching maxTime arrives in onInfo and
        // failures arrive in onError.
        mediaRecorder.setOnInfoListener(this);
        mediaRecorder.setOnErrorListener(this);

        mediaRecorder.start();
        return true;
    }

    @SuppressWarnings("deprecation")
    public void stopRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example after a very short recording. That exception is logged here, and
                // cleanup continues.
                mediaRecorder.stop();
                mediaRecorder.reset();
            } catch (RuntimeException e) {
                Logger.e("video",
                        "stopRecording error:" + e.getMessage());
            }

        }
        // The recorder and camera are freed together. The next startRecording reopens the camera
        // through initRecorder and initCamera.
        releaseRecorder();
        if (mCamera != null) {
            mCamera.stopPreview();
            releaseCamera();
        }
    }

    /**
     * Configures the recorder in the order MediaRecorder requires: camera, then sources, then
     * output format, then encoders, sizes and output file, and finally prepare.
     */
    private boolean initRecorder() {
        if (mCamera == null) {
            if (!initCamera()) {
                showFailDialog();
                return false;
            }
        }

        mVideoView.setVisibility(View.VISIBLE);

        // The preview is stopped and the camera unlocked before setCamera, so that MediaRecorder
        // can take over the camera.
        mCamera.stopPreview();
        mediaRecorder = new MediaRecorder();
        mCamera.unlock();

        mediaRecorder.setCamera(mCamera);

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // The hint is taken from the latest accelerometer reading at prepare time, so the tilt at
        // the moment recording starts decides the file's rotation.
        if (frontCamera == 1) {
            mediaRecorder.setOrientationHint(frontorientation);
        } else {
            mediaRecorder.setOrientationHint(orientation);
        }

        mediaRecorder
                .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder
                .setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder
                .setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        mediaRecorder.setVideoSize(previewWidth, previewHeight);
        // The bit rate is width * height * 4. For the default 640x360 that is 921,600 bits per
        // second.
        mediaRecorder.setVideoEncodingBitRate(previewWidth * 4 * previewHeight);
        if (defaultVideoFrameRate != -1) {
            mediaRecorder.setVideoFrameRate(defaultVideoFrameRate);
        }

        localPath = StorageUtil.getPublicMediaPath() + File.separator + System.currentTimeMillis() + ".mp4";
        mediaRecorder.setOutputFile(localPath);
        // When maxTime (30000 ms) is reached, the recorder stops itself and reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo.
        mediaRecorder.setMaxDuration(maxTime);
        mediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseRecorder();
            mCamera.lock();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            releaseRecorder();
            mCamera.lock();
            return false;
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    private boolean initCamera() {
        try {
            if (frontCamera == 0) {
                mCamera = Camera.open(0);
            } else {
                mCamera = Camera.open(1);
            }

            Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            try {
                if (focusModes
                        .contains("continuous-video")) {
                    parameters
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    mCamera.autoFocus(mAutoFocusCallBack);
                    isVideoAuto = true;
                }
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera.lock();

            mSurfaceHolder = mVideoView.getHolder();
            mSurfaceHolder.addCallback(this);
            // 设置shim缓冲区
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mCamera.setDisplayOrientation(90);
        } catch (RuntimeException e) {
            Logger.e("video",
                    "init Camera fail " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * The dialog cannot be cancelled, so the only way out is confirming, which finishes the
     * activity.
     */
    private void showFailDialog() {
        alert = DialogUtil.showAlert(mContext, "温馨提示",
                "打开摄像头失败!", null, "确定", null, new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        alert.setCancelable(false);
    }

    @SuppressWarnings("deprecation")
    private void handleSurfaceChanged() {
        // Called after a camera was expected to be open. If it is missing, there is nothing to
        // preview and the activity closes.
        if (mCamera == null) {
            this.finish();
            return;
        }
        boolean hasSupportRate = false;
        List<Integer> supportedPreviewFrameRates = mCamera.getParameters().getSupportedPreviewFrameRates();
        if (supportedPreviewFrameRates != null && supportedPreviewFrameRates.size() > 0) {
            // Uses 15 fps when the camera supports it; otherwise it uses the lowest rate after
            // sorting. For example, [30, 24, 10] sorts to [10, 24, 30], so 10 is chosen.
            Collections.sort(supportedPreviewFrameRates);
            for (int i = 0; i < supportedPreviewFrameRates.size(); i++) {
                int nFrameRate = supportedPreviewFrameRates.get(i);
                if (nFrameRate == 15) {
                    hasSupportRate = true;
                }
            }
            if (hasSupportRate) {
                defaultVideoFrameRate = 15;
            } else {
                defaultVideoFrameRate = supportedPreviewFrameRates.get(0);
            }
        }
        boolean supportedResolution = false;
        List<Size> resolutionList = Utils.getResolutionList(mCamera);
        if (resolutionList != null && resolutionList.size() > 0) {
            Collections.sort(resolutionList, new Utils.ResolutionComparator());
            // Ratio of the first value returned by getScreenPixelsFloat to the second. Each camera
            // size's height/width is compared against it.
            double screenRate = ToolsUtil.getScreenPixelsFloat(mContext)[0] / ToolsUtil.getScreenPixelsFloat(mContext)[1];
            //根据屏幕宽高比去选择最佳分辨率//分辨率列表按照大小排序

            ArrayList<Size> sizes = new ArrayList<Camera.Size>();

            for (int i = 0; i < resolutionList.size(); i++) {
                Size size = resolutionList.get(i);
                if (null != size) {
                    // An exact match for the current previewWidth x previewHeight ends the search
                    // and keeps that size.
                    if (size.width == previewWidth && size.height == previewHeight) {
                        supportedResolution = true;
                        previewWidth = size.width;
                        previewHeight = size.height;
                        break;
                    }
                }
                double diff = Math.abs(screenRate - (double) size.height / (double) size.width);
                // Keeps sizes whose shape is within 0.05 of the screen ratio. For example, with a
                // ratio of 0.5625, 1280x720 (0.5625) is kept and 640x480 (0.75) is dropped.
                if (diff < 0.05) {
                    sizes.add(size);
                }
            }
            if (!supportedResolution) {
                if (sizes.size() > 0) {
                    resolutionList = sizes;
                }
                // Takes the middle entry of the matching sizes, or of the full sorted list when
                // none match. For example, 5 entries give index 2.
                int middle = resolutionList.size() / 2;
                Size optimalSize2 = resolutionList.get(middle >= resolutionList.size() ? (resolutionList.size() - 1) : middle);
                previewWidth = optimalSize2.width;
                previewHeight = optimalSize2.height;
                Logger.e("size", "重置录制尺寸" + previewWidth + "," + previewHeight);
            }
        }
    }

    /**
     * Stops the timer and zeroes duration so that onResume and onUserLeaveHint no longer see a
     * recording in progress. It then has the media scanner index localPath, and the scan result
     * leads to the completion screen.
     */
    public void sendVideo() {
        try {
            task.cancel();
            timer.purge();
            timer.cancel();
        } catch (Exception e) {
        }
        duration = 0;
        // 发送视频到指定页面
        if (TextUtils.isEmpty(localPath)) {
            Logger.e("Recorder", "recorder fail please try again!");
            return;
        }
        // The returned dialog replaces pd, and onScanCompleted dismisses that dialog.
        pd = pd.show(mContext, "正在处理视频...", true, null);
        if (msc == null) {
            msc = new MediaScannerConnection(this,
                    new MediaScannerConnectionClient() {

                        @Override
                        public void onScanCompleted(String scannedPath, Uri uri) {
                            msc.disconnect();
                            pd.dismiss();
                            try {

                                String path = ToolsUtil.getImageAbsolutePath(
                                        mContext, uri);
                                Cursor cursor = mContext
                                        .getContentResolver()
                                        .query(Video.Media.EXTERNAL_CONTENT_URI,
                                                null,
                                                Video.Media.DATA
                                                        + " LIKE ? ESCAPE '\\'",
                                                new String[]{"%" + path + "%"},
                                                Video.Media.DISPLAY_NAME);
                                // The loop starts the completion screen with request code 47 once
                                // for every matching row.
                                if (cursor.moveToFirst()) {
                                    int id;
                                    String title;
                                    String filePath;
                                    int duration;
                                    int size;
                                    String date;
                                    String bucketname;

                                    do {
                                        MediaEntity video = new MediaEntity();
                                        id = cursor.getInt(cursor
                                                .getColumnIndexOrThrow(Video.Media._ID));
                                        title = cursor.getString(cursor
                                                .getColumnIndexOrThrow(Video.Media.TITLE));
                                        filePath = cursor.getString(cursor
                                                .getColumnIndexOrThrow(Video.Media.DATA));
                                        duration = cursor.getInt(cursor
                                                .getColumnIndexOrThrow(Video.Media.DURATION));
                                        // The SIZE column is read as a long and then narrowed to
                                        // the entity's int field.
                                        size = (int) cursor.getLong(cursor
                                                .getColumnIndexOrThrow(Video.Media.SIZE));
                                        bucketname = cursor.getString(cursor
                                                .getColumnIndexOrThrow("bucket_display_name"));
                                        date = cursor.getString(cursor
                                                .getColumnIndexOrThrow(Video.VideoColumns.DATE_MODIFIED));
                                        video.type = 2;
                                        video.id = id;
                                        video.title = title;
                                        video.filePath = filePath;
                                        video.duration = duration;
                                        video.size = size;
                                        video.date = date;
                                        video.bucketName = bucketname;
                                        // The WIDTH and HEIGHT columns are read only on API 16 and
                                        // later; on older systems the entity keeps its default
                                        // width and height.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            video.height = cursor
                                                    .getInt(cursor
                                                            .getColumnIndexOrThrow(Video.VideoColumns.HEIGHT));
                                            video.width = cursor
                                                    .getInt(cursor
                                                            .getColumnIndexOrThrow(Video.VideoColumns.WIDTH));
                                        }
                                        Logger.e("视频", video.title + ":"
                                                + video.filePath);
                                        Logger.e("视频", video.width + ","
                                                + video.height + "/"
                                                + ToolsUtil.getSize(video.size));
                                        try {
                                            Intent it = new Intent();
                                            it.setClass(mContext,
                                                    VideoCompeleteActivity.class);
                                            it.putExtra("media",
                                                    video);
                                            mContext.startActivityForResult(
                                                    it, 47);
                                            mContext.overridePendingTransition(
                                                    R.anim.slide_in_from_right,
                                                    R.anim.slide_out_to_left);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } while (cursor.moveToNext());
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMediaScannerConnected() {
                            // The scan can start only after the connection is up, which is why
                            // scanFile is called here and not right after connect.
                            msc.scanFile(localPath, "video/*");
                        }
                    });
        }

        msc.connect();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            if (!initCamera()) {
                showFailDialog();
                return;
            }
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            // 开始预览摄像头的内容
            mCamera.startPreview();
            handleSurfaceChanged();
        } catch (Exception e) {
            Logger.e("video",
                    "start preview fail " + e.getMessage());
            showFailDialog();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Keeps the latest holder. initRecorder takes the recorder's preview surface from it.
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is freed whenever its preview surface goes away, and surfaceCreated opens it
        // again.
        releaseCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        // duration is only non-zero after a recording was started, until sendVideo resets it.
        if (duration > 0 && ToolsUtil.isForeground(this)) {
            // Resuming after onUserLeaveHint stopped a recording sends that file. sendVideo zeroes
            // duration, so this happens only once.
            sendVideo();
        }
    }

    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        // Only the max-duration event is handled. It ends the recording, restores the idle
        // controls and sends the file, the same as pressing stop.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Logger.v("video", "max duration reached");
            stopRecording();
            btn_switch.setEnabled(true);
            btn_switch.setImageResource(R.drawable.ic_toggle_camera);
            btnStart.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.INVISIBLE);
            if (localPath == null) return;
            sendVideo();
        }
    }

    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        // Any recorder error stops and releases the recorder and camera, then shows a retry
        // message.
        stopRecording();
        DialogUtil.showToast(mContext, "录制发生异常，请重试");
    }

    @Override
    protected void onDestroy() {
        // Frees everything taken in onCreate and during recording: recorder, camera, timer, sensor
        // listener and wake lock.
        releaseRecorder();
        releaseCamera();
        try {
            task.cancel();
            timer.purge();
            timer.cancel();
        } catch (Exception e) {
        }
        if (mSensorManager != null && accelerometerListener != null) {
            mSensorManager.unregisterListener(accelerometerListener);
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 47 comes from the completion screen. Its result code becomes this activity's result
        // before back closes the activity.
        if (47 == requestCode) {
            mContext.setResult(resultCode);
            back();
        }
        // Code 45 is an imported video. Its "video" extra is forwarded as "media" to the
        // completion screen under code 47, so the first branch handles the final result.
        if (45 == requestCode && resultCode == RESULT_OK) {
            try {
                Intent it = new Intent();
                it.setClass(mContext, VideoCompeleteActivity.class);
                it.putExtra("media", data.getSerializableExtra("video"));
                mContext.startActivityForResult(it, 47);
                mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
