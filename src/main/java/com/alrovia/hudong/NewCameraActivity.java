/*
 * Runs a capture screen that shows the camera preview on a TextureView, takes a photo when the
 * progress bar is tapped and records video while it is held, then switches to a review state where
 * the user can accept or cancel. Two fields carry the review state across callbacks: a non-null
 * recorderPath means a video exists (recording or under review), and isPhotoTakingState true means
 * a saved photo is under review. onResume and the surface listener use recorderPath to decide
 * between replaying the video and opening the camera, and onPause stops any recording and releases
 * camera and player. Accepting a video first scans it into the media store, then queries it back
 * and returns it; accepting a photo returns its path directly.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.MediaEntity;
import com.alrovia.hudong.newcamera.CameraManager;
import com.alrovia.hudong.newcamera.CameraProgressBar;
import com.alrovia.hudong.newcamera.CameraView;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.hudong.newcamera.MediaPlayerManager;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 相机
 */
public class NewCameraActivity extends BasePermissionActivity implements View.OnClickListener {
    //请求码
    public static final int REQUEST_PHOTO=1;
    public static final int REQUEST_VIDEO=2;

    /**
     * Recording is capped at 60000 ms. The progress bar advances one step every PLUSH_PROGRESS
     * (100 ms), giving 600 steps at most.
     */
    private static final int MAX_RECORD_TIME = 60 * 1000;
    /**
     * Recordings shorter than 1000 ms, which is fewer than 10 progress steps, are deleted in
     * stopRecorder instead of being reviewed.
     */
    private static final int MIN_RECORD_TIME = 1 * 1000;
    private static final int PLUSH_PROGRESS = 100;

    /**
     * True only between startMediaRecord and stopRecorder. onPause and onLongClickUp check it so
     * the recorder is not stopped a second time.
     */
    private boolean isRecording;
    //录像保存地址
    private String recorderPath;
    //拍摄照片的保存地址
    private String photoPath;

    /**
     * Holds the result of savePhoto. The accept button also reads it: false is taken to mean the
     * capture was a video.
     */
    private boolean isPhotoTakingState;
    /**
     * Holds milliseconds, not seconds: the number of progress steps times 100.
     */
    private int recordSecond;

    private TextureView mTextureView;
    private CameraView mCameraView;
    private CameraProgressBar mProgressbar;
    private View rl_camera;
    private View ll_video_complete;
    private TextView iv_close;
    private TextView tv_choice;
    private ImageView iv_facing;
    private TextView tv_cancel;
    private View tv_btn_info;
    private Activity mContext;
    private ImageView tv_flash;

    private CameraManager cameraManager;
    private MediaPlayerManager playerManager;

    /**
     * Volatile because the background progress loop reads it while the UI thread writes it.
     * Clearing it ends that loop early.
     */
    private volatile boolean isSupportRecord;

    MyProgressDialog pd;
    /**
     * Created lazily on the first accept of a video, then reused and reconnected on each later
     * accept.
     */
    MediaScannerConnection msc = null;

    /**
     * Installed only from onResume, when the TextureView has no surface yet. It then does the same
     * open-or-replay work that onResume would have done.
     */
    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A non-null recorderPath means a finished video is waiting for review, so it is
            // replayed on the new surface instead of reopening the camera.
            if (null != recorderPath) {
                ll_video_complete.setVisibility(View.VISIBLE);
                tv_btn_info.setVisibility(View.GONE);
                setTakeButtonShow(false);
                playerManager.playMedia(new Surface(surface), recorderPath);
            } else {
                setTakeButtonShow(true);
                ll_video_complete.setVisibility(View.GONE);
                tv_btn_info.setVisibility(View.VISIBLE);
                cameraManager.openCamera(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private Camera.PictureCallback callback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // Capture controls are hidden at once so no second capture can start while the image
            // is being saved.
            setTakeButtonShow(false);
            // Saving runs on a background task queue, and the UI changes are posted back through
            // runOnUiThread.
            TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {
                @Override
                public void execute() {
                    photoPath = FileUtils.getUploadPhotoFile(mContext);
                    // Whether the front lens is active is passed along with the bytes so savePhoto
                    // can treat front-camera images differently.
                    isPhotoTakingState = FileUtils.savePhoto(photoPath, data, cameraManager.isCameraFrontFacing());
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isPhotoTakingState) {
                                ll_video_complete.setVisibility(View.VISIBLE);
                                tv_btn_info.setVisibility(View.GONE);
                                iv_close.setVisibility(View.GONE);
                            } else {
                                // If saving failed, the capture controls come back so the user can
                                // retry.
                                setTakeButtonShow(true);
                            }
                        }
                    });
                }

                @Override
                public void onTaskNumChanged(int taskNum) {

                }
            });
        }
    };

    /**
     * Opens this screen with REQUEST_PHOTO. The caller then receives either "imagepath", or
     * "MediaData" plus "videopath", in its result intent.
     */
    public static void lanuchForPhoto(Activity activity){
        Intent intent =new Intent(activity, NewCameraActivity.class);
        activity.startActivityForResult(intent,REQUEST_PHOTO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        setContentView(R.layout.activity_camera);
        initView();
        // Must come after initView, because initDatas sets visibility on tv_flash, iv_facing and
        // rl_camera.
        initDatas();
    }

    private void initView() {
        mTextureView = (TextureView) findViewById(R.id.mTextureView);
        mCameraView = (CameraView) findViewById(R.id.mCameraView);
        mProgressbar = (CameraProgressBar) findViewById(R.id.mProgressbar);
        rl_camera = findViewById(R.id.rl_camera);
        rl_camera.setOnClickListener(this);
        iv_close = (TextView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        tv_choice = (TextView) findViewById(R.id.tv_choice);
        tv_choice.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_facing = (ImageView) findViewById(R.id.iv_facing);
        iv_facing.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_flash = (ImageView) findViewById(R.id.tv_flash);
        tv_flash.setOnClickListener(this);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        ll_video_complete = findViewById(R.id.ll_video_complete);
        ll_video_complete.setOnClickListener(this);
        tv_btn_info = findViewById(R.id.tv_btn_info);
    }

    @Override
    protected void initDatas() {
        // Both managers are obtained with the application context rather than this activity.
        cameraManager = CameraManager.getInstance(getApplication());
        playerManager = MediaPlayerManager.getInstance(getApplication());
        // isSupportRecord is false unless a long press has set it, so this normally selects camera
        // type 0. The long-press handler switches to 1 and releasing switches back.
        cameraManager.setCameraType(isSupportRecord ? 1 : 0);
        //设置是否支持闪光灯
        tv_flash.setVisibility(cameraManager.isSupportFlashCamera() ? View.VISIBLE : View.GONE);
        //闪光灯状态
        setCameraFlashState();
        //设置是否支持前后置翻转
        iv_facing.setVisibility(cameraManager.isSupportFrontCamera() ? View.VISIBLE : View.GONE);
        //是否支持前后翻转镜头或支持闪光灯
        rl_camera.setVisibility(cameraManager.isSupportFlashCamera() || cameraManager.isSupportFrontCamera() ? View.VISIBLE : View.GONE);

        // 60000 / 100 = 600 steps, matching the loop bound in onLongClick.
        mProgressbar.setMaxProgress(MAX_RECORD_TIME / PLUSH_PROGRESS);
        mProgressbar.setOnProgressTouchListener(new CameraProgressBar.OnProgressTouchListener() {
            @Override
            public void onClick(CameraProgressBar mProgressBar) {
                //点击拍摄
                cameraManager.takePhoto(callback);
                isSupportRecord = false;

            }

            @Override
            public void onLongClick(CameraProgressBar mProgressBar) {
                //最多60秒
                //长按可拍摄
                isSupportRecord = true;
                cameraManager.setCameraType(1);
                rl_camera.setVisibility(View.GONE);
                tv_btn_info.setVisibility(View.GONE);
                //开始录像的地址
                recorderPath = FileUtils.getUploadVideoFile(mContext);
                cameraManager.startMediaRecord(recorderPath);
                isRecording = true;
                TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {
                    @Override
                    public void execute() {
                        // Runs i from 0 to 600. Each pass posts one progress step and sleeps 100
                        // ms. Releasing the button clears isSupportRecord and ends the loop;
                        // reaching i == 600, about 60 s, posts stopRecorder(true) instead. Because
                        // steps are posted to the UI thread, the progress value reflects how long
                        // the recording lasted.
                        for (int i = 0; i <= MAX_RECORD_TIME / PLUSH_PROGRESS && isSupportRecord; i++) {
                            if (i == MAX_RECORD_TIME / PLUSH_PROGRESS && isSupportRecord) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopRecorder(true);
                                    }
                                });
                                break;
                            }
                            Logger.e("progress", i + "/" + mProgressbar.getProgress());
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressbar.setProgress(mProgressbar.getProgress() + 1);
                                }
                            });
                            try {
                                Thread.sleep(PLUSH_PROGRESS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onTaskNumChanged(int taskNum) {

                    }
                });
            }

            @Override
            public void onZoom(boolean zoom) {
                cameraManager.handleZoom(zoom);
            }


            @Override
            public void onLongClickUp(CameraProgressBar mProgressBar) {
                // The flag is cleared first so the background loop stops adding progress. Its last
                // step can still arrive after stopRecorder has reset the bar.
                isSupportRecord = false;
                cameraManager.setCameraType(0);
                if (isRecording) {
                    stopRecorder(true);
                }
            }

            @Override
            public void onPointerDown(float x, float y) {
                if (null != mTextureView) {
                    mCameraView.setFoucsPoint(new PointF(x, y));
                }
            }
        });

        mCameraView.setOnViewTouchListener(new CameraView.OnViewTouchListener() {
            @Override
            public void handleFocus(float x, float y) {
                // Any exception from focus metering is only printed, so a failed focus never
                // closes the screen.
                try {
                    cameraManager.handleFocusMetering(x, y);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleZoom(boolean zoom) {
                cameraManager.handleZoom(zoom);
            }
        });
    }

    /**
     * Maps flash state 0 to unselected and 1 to selected. Any other value leaves the icon
     * unchanged.
     */
    private void setCameraFlashState(){
        int state=cameraManager.getCameraFlash();
        switch (state){
            case 0:
                tv_flash.setSelected(false);
                break;
            case 1:
                tv_flash.setSelected(true);
                break;
        }
    }

    private void setTakeButtonShow(boolean show) {
        if (show) {
            mProgressbar.setVisibility(View.VISIBLE);
            // The flash/facing bar comes back only if the device supports at least one of those
            // features, matching initDatas.
            rl_camera.setVisibility(cameraManager.isSupportFlashCamera() || cameraManager.isSupportFrontCamera() ? View.VISIBLE : View.GONE);
        } else {
            mProgressbar.setVisibility(View.GONE);
            rl_camera.setVisibility(View.GONE);
        }
    }

    /**
     * hasPreview is true from button release and from the time limit, and false from onPause,
     * where nothing should start playing.
     */
    private void stopRecorder(boolean hasPreview) {
        isRecording = false;
        cameraManager.stopMediaRecord();
        // For example, 8 steps gives 800 ms, which is below MIN_RECORD_TIME, so the file is
        // deleted and the capture controls return; 25 steps gives 2500 ms, which is kept.
        recordSecond = mProgressbar.getProgress() * PLUSH_PROGRESS;
        // Reset before either branch so the next recording starts from zero steps.
        mProgressbar.reset();
        if (recordSecond < MIN_RECORD_TIME) {
            if (recorderPath != null) {
                FileUtils.delteFiles(new File(recorderPath));
                recorderPath = null;
                recordSecond = 0;
            }
            setTakeButtonShow(true);
            return;
        }
        if (hasPreview) {
            //录像结束预览界面
            if (mTextureView != null && mTextureView.isAvailable()) {
                setTakeButtonShow(false);
                mProgressbar.setVisibility(View.GONE);
                ll_video_complete.setVisibility(View.VISIBLE);
                tv_btn_info.setVisibility(View.GONE);
                iv_close.setVisibility(View.GONE);
                // The camera is closed before the player draws to the same surface.
                cameraManager.closeCamera();
                playerManager.playMedia(new Surface(mTextureView.getSurfaceTexture()), recorderPath);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from the background the surface may still exist and no availability
        // callback will come, so the work is done here directly.
        if (mTextureView.isAvailable()) {
            if (null != recorderPath) {
                ll_video_complete.setVisibility(View.VISIBLE);
                tv_btn_info.setVisibility(View.GONE);
                setTakeButtonShow(false);
                playerManager.playMedia(new Surface(mTextureView.getSurfaceTexture()), recorderPath);
            } else {
                ll_video_complete.setVisibility(View.GONE);
                tv_btn_info.setVisibility(View.VISIBLE);
                setTakeButtonShow(true);
                cameraManager.openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
            }
        } else {
            mTextureView.setSurfaceTextureListener(listener);
        }
    }

    @Override
    protected void onPause() {
        if (isRecording){
            // Finishes the file without starting playback, since the screen is going away. A clip
            // under 1000 ms is still discarded.
            stopRecorder(false);
        }
        cameraManager.closeCamera();
        playerManager.stopMedia();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mCameraView.removeOnZoomListener();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // finish without setResult, so the caller sees the default RESULT_CANCELED.
        if (id == R.id.iv_close) {
            finish();
        } else if (id == R.id.tv_choice) {
            Intent intent = new Intent();
            if (!isPhotoTakingState) {//视频，扫描文件
                // The dialog stays up until the scanner reports completion.
                pd = pd.show(mContext, "正在处理视频...", true, null);
                if (msc == null) {
                    msc = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // Disconnects and dismisses before the query so both happen even if
                            // the query later throws.
                            msc.disconnect();
                            pd.dismiss();
                            Cursor cur = null;
                            try {
                                //重新定位视频文件路径
                                String filePath = ToolsUtil.getImageAbsolutePath(mContext, uri);
                                String selection = MediaStore.Video.Media.DATA + " LIKE ? ESCAPE '\\'";
                                String[] selectionArgs = new String[]{"%" + filePath + "%"};
                                cur = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, MediaStore.Video.Media.DISPLAY_NAME);
                                if (cur.moveToFirst()) {
                                    // Every matching row builds a new one-element list and calls
                                    // setResult, so with several matches the last row in
                                    // DISPLAY_NAME order is the one returned.
                                    do {
                                        int _id = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                        String title = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                                        String _path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        int duration = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                        int size = (int) cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                        String bucket_display_name = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                                        String date = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));

                                        ArrayList<MediaEntity> list = new ArrayList<>();
                                        MediaEntity entity = new MediaEntity();
                                        entity.type = 2;
                                        entity.id = _id;
                                        entity.title = title;
                                        entity.filePath = _path;
                                        entity.duration = duration;
                                        entity.size = size;
                                        entity.date = date;
                                        entity.bucketName = bucket_display_name;
                                        // HEIGHT and WIDTH are read only on API 16 and above; on
                                        // older versions they keep their defaults.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            entity.height = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                                            entity.width = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                                        }
                                        Logger.d("视频", entity.title + ":" + entity.filePath);
                                        list.add(entity);
                                        Intent dataIntent = new Intent();
                                        dataIntent.putExtra("MediaData", list);
                                        dataIntent.putExtra("videopath", recorderPath);
                                        setResult(RESULT_OK, dataIntent);
                                    } while (cur.moveToNext());
                                }
                                if (cur != null) {
                                    cur.close();
                                }
                                // Runs even when no row matched, in which case this callback has
                                // set no result.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMediaScannerConnected() {
                            // Scanning can only start after the connection is up; its result
                            // arrives in onScanCompleted.
                            msc.scanFile(recorderPath, "video/*");
                        }
                    });
                }
                msc.connect();
            } else {
                // The photo branch needs no scan, and returns the saved path at once.
                intent.putExtra("imagepath", photoPath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.tv_flash) {
            // The preview surface and size are passed, then the icon is refreshed from the
            // manager's new flash state.
            cameraManager.changeCameraFlash(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
            setCameraFlashState();
        } else if (id == R.id.iv_facing) {
            // A non-zero flash state is toggled once before switching lenses, and the icon is
            // refreshed to match.
            if(cameraManager.getCameraFlash()!=0){
                cameraManager.changeCameraFlash(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
                setCameraFlashState();
            }
            cameraManager.changeCameraFacing(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());

        } else if (id == R.id.tv_cancel) {
            // Cancelling a video deletes the file and clears recorderPath, so later resumes open
            // the camera instead of replaying. The camera is reopened because stopRecorder closed
            // it for playback.
            if (recorderPath != null) {
                FileUtils.delteFiles(new File(recorderPath));
                recorderPath = null;
                recordSecond = 0;
                playerManager.stopMedia();
                setTakeButtonShow(true);
                ll_video_complete.setVisibility(View.GONE);
                tv_btn_info.setVisibility(View.VISIBLE);
                iv_close.setVisibility(View.VISIBLE);
                cameraManager.openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
            } else {
                // Photo review keeps the camera open, so only the preview is restarted. Clearing
                // the flag also makes a later accept take the video branch unless a new photo is
                // saved.
                if (isPhotoTakingState) {
                    isPhotoTakingState = false;
                    ll_video_complete.setVisibility(View.GONE);
                    tv_btn_info.setVisibility(View.VISIBLE);
                    iv_close.setVisibility(View.VISIBLE);
                    setTakeButtonShow(true);
                    cameraManager.restartPreview();
                }
            }

        }
    }
}
