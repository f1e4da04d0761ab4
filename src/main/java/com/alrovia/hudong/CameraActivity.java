package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.hudong.newcamera.CameraManager;
import com.alrovia.hudong.newcamera.FileUtils;

import java.io.File;

/**
 * 拍照页面: 预览相机画面, 按快门拍一张照片存到IMG_PATH下, 以"pic"(文件路径)和"degree"(照片还需旋转的角度,
 * 照片已转正, 为0)返回给调用者
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends Activity {
    /** 拍照、剪裁及编辑器下载的图片、字体、纹理等的保存目录 */
    public static final String IMG_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "ashengcai";

    private TextureView mTextureView;
    private CameraManager cameraManager;
    private boolean isTaking;

    private final Camera.PictureCallback callback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            String path = IMG_PATH + File.separator + System.currentTimeMillis() + ".jpg";
            if (FileUtils.savePhoto(path, data, cameraManager.isCameraFrontFacing())) {
                Intent intent = new Intent();
                intent.putExtra("pic", path);
                intent.putExtra("degree", 0);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                isTaking = false;
                cameraManager.restartPreview();
            }
        }
    };

    private final TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            cameraManager.openCamera(surface, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            cameraManager.closeCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        cameraManager = CameraManager.getInstance(getApplication());
        cameraManager.setCameraType(0);
        mTextureView = (TextureView) findViewById(R.id.camera_preview);
        TextView back = (TextView) findViewById(R.id.camera_back);
        String leftTitle = getIntent().getStringExtra("LEFT_TITLE");
        if (!TextUtils.isEmpty(leftTitle)) {
            back.setText(leftTitle);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.camera_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTaking) {
                    isTaking = true;
                    cameraManager.takePhoto(callback);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTextureView.isAvailable()) {
            cameraManager.openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(listener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraManager.closeCamera();
        isTaking = false;
    }
}
