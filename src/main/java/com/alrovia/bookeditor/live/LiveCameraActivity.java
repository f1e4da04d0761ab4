package com.alrovia.bookeditor.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

import com.alrovia.R;
import com.alrovia.hudong.newcamera.CameraManager;

/**
 * 直播拍摄：按 RequestBuilder 的参数（横竖屏、前后摄像头）打开摄像头预览。
 * 推流参数（地址、码率、分辨率、帧率、水印）随 intent 带入。
 */
public class LiveCameraActivity extends Activity {

	private CameraManager cameraManager;
	private TextureView mTextureView;

	/**
	 * 直播参数
	 */
	public static class RequestBuilder {
		private Bundle extras = new Bundle();

		public RequestBuilder bestBitrate(int value) {
			extras.putInt("bestBitrate", value);
			return this;
		}

		public RequestBuilder cameraFacing(int value) {
			extras.putInt("cameraFacing", value);
			return this;
		}

		public RequestBuilder dx(int value) {
			extras.putInt("dx", value);
			return this;
		}

		public RequestBuilder dy(int value) {
			extras.putInt("dy", value);
			return this;
		}

		public RequestBuilder site(int value) {
			extras.putInt("site", value);
			return this;
		}

		public RequestBuilder rtmpUrl(String value) {
			extras.putString("rtmpUrl", value);
			return this;
		}

		public RequestBuilder videoResolution(int value) {
			extras.putInt("videoResolution", value);
			return this;
		}

		public RequestBuilder portrait(boolean value) {
			extras.putBoolean("portrait", value);
			return this;
		}

		public RequestBuilder watermarkUrl(String value) {
			extras.putString("watermarkUrl", value);
			return this;
		}

		public RequestBuilder minBitrate(int value) {
			extras.putInt("minBitrate", value);
			return this;
		}

		public RequestBuilder maxBitrate(int value) {
			extras.putInt("maxBitrate", value);
			return this;
		}

		public RequestBuilder frameRate(int value) {
			extras.putInt("frameRate", value);
			return this;
		}

		public RequestBuilder initBitrate(int value) {
			extras.putInt("initBitrate", value);
			return this;
		}
	}

	public static void startActivity(Context context, RequestBuilder builder) {
		Intent intent = new Intent(context, LiveCameraActivity.class);
		intent.putExtras(builder.extras);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(getIntent().getBooleanExtra("portrait", true)
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_live_camera);
		cameraManager = CameraManager.getInstance(getApplication());
		cameraManager.cameraFacing = getIntent().getIntExtra("cameraFacing", 0);
		cameraManager.setCameraType(1);
		mTextureView = (TextureView) findViewById(R.id.live_texture);
		mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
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
		});
		findViewById(R.id.iv_live_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTextureView.isAvailable()) {
					cameraManager.changeCameraFacing(mTextureView.getSurfaceTexture(), mTextureView.getWidth(),
							mTextureView.getHeight());
				}
			}
		});
		findViewById(R.id.iv_live_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mTextureView.isAvailable()) {
			cameraManager.openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(),
					mTextureView.getHeight());
		}
	}

	@Override
	protected void onPause() {
		cameraManager.closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		cameraManager.closeCamera();
		super.onDestroy();
	}
}
