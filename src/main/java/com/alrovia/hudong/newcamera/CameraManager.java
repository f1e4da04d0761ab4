package com.alrovia.hudong.newcamera;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机的打开、预览、拍照、录像、变焦、对焦、闪光灯与前后摄像头切换
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    private static CameraManager sInstance;
    private final Application mApp;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    /** 0拍照, 1录像 */
    private int mCameraType;
    /** 0关闭, 1打开, 2自动 */
    private int mFlash;
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    private CameraManager(Application app) {
        mApp = app;
    }

    public static synchronized CameraManager getInstance(Application app) {
        if (sInstance == null) {
            sInstance = new CameraManager(app);
        }
        return sInstance;
    }

    public void setCameraType(int type) {
        mCameraType = type;
    }

    public boolean isSupportFlashCamera() {
        return mApp.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean isSupportFrontCamera() {
        int n = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < n; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public boolean isCameraFrontFacing() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getCameraFlash() {
        return mFlash;
    }

    private int cameraId() {
        int n = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < n; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                return i;
            }
        }
        return n > 0 ? 0 : -1;
    }

    public void openCamera(SurfaceTexture surface, int width, int height) {
        if (mCamera != null) {
            return;
        }
        int id = cameraId();
        if (id < 0) {
            return;
        }
        try {
            mCamera = Camera.open(id);
            mCamera.setDisplayOrientation(90);
            Camera.Parameters params = mCamera.getParameters();
            applyFlash(params);
            List<String> modes = params.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(params);
            mCamera.setPreviewTexture(surface);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    public void restartPreview() {
        if (mCamera != null) {
            try {
                mCamera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void closeCamera() {
        stopMediaRecord();
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mCamera.release();
            mCamera = null;
        }
    }

    public void takePhoto(Camera.PictureCallback callback) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.takePicture(null, null, callback);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void startMediaRecord(String path) {
        if (mCamera == null || mCameraType != 1) {
            return;
        }
        try {
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setProfile(CamcorderProfile.get(cameraId(), CamcorderProfile.QUALITY_480P));
            mMediaRecorder.setOrientationHint(isCameraFrontFacing() ? 270 : 90);
            mMediaRecorder.setOutputFile(path);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    public void stopMediaRecord() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * zoom为true放大一级, false缩小一级
     */
    public void handleZoom(boolean zoom) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        int value = params.getZoom() + (zoom ? 1 : -1);
        if (value < 0 || value > params.getMaxZoom()) {
            return;
        }
        params.setZoom(value);
        mCamera.setParameters(params);
    }

    /**
     * 在预览画面的(x,y)处对焦和测光
     */
    public void handleFocusMetering(float x, float y) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        Camera.Size size = params.getPreviewSize();
        Rect area = calculateArea(x, y, size == null ? 1 : size.height, size == null ? 1 : size.width);
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(area, 800));
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(areas);
        }
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(areas);
        }
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        mCamera.cancelAutoFocus();
        mCamera.setParameters(params);
        mCamera.autoFocus(null);
    }

    /** 相机对焦区域的坐标为-1000到1000 */
    private static Rect calculateArea(float x, float y, int width, int height) {
        int cx = (int) (x / width * 2000 - 1000);
        int cy = (int) (y / height * 2000 - 1000);
        int half = 100;
        return new Rect(clamp(cx - half), clamp(cy - half), clamp(cx + half), clamp(cy + half));
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    /**
     * 闪光灯依次切换: 关闭 -> 打开 -> 自动 -> 关闭
     */
    public void changeCameraFlash(SurfaceTexture surface, int width, int height) {
        mFlash = (mFlash + 1) % 3;
        if (mCamera == null) {
            openCamera(surface, width, height);
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        applyFlash(params);
        mCamera.setParameters(params);
    }

    private void applyFlash(Camera.Parameters params) {
        List<String> modes = params.getSupportedFlashModes();
        if (modes == null) {
            return;
        }
        String mode = mFlash == 1 ? Camera.Parameters.FLASH_MODE_ON
                : mFlash == 2 ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF;
        if (modes.contains(mode)) {
            params.setFlashMode(mode);
        }
    }

    /**
     * 前后摄像头切换, 并重新打开预览
     */
    public void changeCameraFacing(SurfaceTexture surface, int width, int height) {
        cameraFacing = isCameraFrontFacing() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        closeCamera();
        openCamera(surface, width, height);
    }
}
