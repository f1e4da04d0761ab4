/*
 * Lets the user take a head photo with the front camera for a certification flow, upload it, and
 * register the returned image URL. onCreateView checks for an SD card and a front camera, sets up
 * an oval-clipped preview, and passes the URL that the FragmentCallback holds under "head" to
 * setCameraState. An empty URL starts the live preview through openCamera; otherwise the stored
 * image is shown. A button press in state 0 triggers picCallback, which saves, re-encodes and
 * uploads the picture, posts saveHeadInfo, and on success returns to the UI thread to show the
 * image and call headToNext. photoTakingState is shared by all of these: 0 ready, 1 capturing, 2
 * photo present.
 */
package com.alrovia.certification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.bean.HeadBean;
import com.alrovia.hudong.newcamera.CameraManager;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Lint flags the non-default constructor below. When the system recreates the fragment through the
 * no-arg constructor, callback stays null, so every use of callback is null-checked.
 */
@SuppressLint("ValidFragment")
public class HeadFragment extends Fragment {

	private TextureView mTextureView;
	private CameraManager cameraManager;
	private FragmentCallback callback;
	private ImageView iv_head,iv_take_head;
	private Button btn_photo;
	private Animation rotateAnimation;
	/**
	 * 0 means ready to capture, 1 means a capture is in flight, and 2 means a head photo exists
	 * and the button acts as retake.
	 */
	private int photoTakingState;
	private Activity mContext;
	/**
	 * Built in onCreateView with memory caching off and disk caching on, and used only when the
	 * saved head image is displayed.
	 */
	private DisplayImageOptions options;
	
	public HeadFragment() {
		
	}
	
	public HeadFragment(FragmentCallback callback){
		this.callback = callback;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = this.getActivity();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Assigned here as well because onCreateView runs before onActivityCreated, and the checks
		// and camera setup below already need the activity.
		mContext = this.getActivity();
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		
		View view = inflater.inflate(R.layout.certification_head_layout, container, false);
		try {
			//为了防止事件穿透而设定的
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
				}
			});
			
			try {
				//判断SD卡是否存在
				if(ToolsUtil.ExistSDCard()==false){
					DialogUtil.showToast(mContext, "SD卡不存在，不能拍摄");
					return view;
				}
				
				cameraManager = CameraManager.getInstance(mContext.getApplication());
				
				// 是否支持前置摄像头
				if (!cameraManager.isSupportFrontCamera()) {
					DialogUtil.showToast(mContext, "找不到前置摄像头");
					return view;
				}
				
				// The front camera must be selected before any openCamera call, because both the
				// preview and savePhoto's facing flag depend on it.
				cameraManager.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
				cameraManager.setCameraType(0);
				
				View rootView = view.findViewById(R.id.rootView);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					//21以下系统无法设置
					rootView.setOutlineProvider(new ViewOutlineProvider() {
						@Override
						@TargetApi(Build.VERSION_CODES.LOLLIPOP)
						public void getOutline(View view, Outline outline) {
							// Draws a circle whose diameter is the view width, centred vertically.
							// For example, with width 600 and height 800, the oval spans 0..600
							// horizontally and 100..700 vertically.
							outline.setOval(0, (view.getHeight() - view.getWidth()) / 2, view.getWidth(),
									(view.getHeight() - view.getWidth()) / 2 + view.getWidth());
						}
					});

					// Without clipping, the outline would only shape shadows; clipping makes the
					// camera preview itself appear round.
					rootView.setClipToOutline(true);

				}

				mTextureView = (TextureView) view.findViewById(R.id.mTextureView);
				iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
				iv_take_head = (ImageView) view.findViewById(R.id.iv_take_head);
				rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.font_loading_progressbar_anim);
				
				
				
				
				// Overrides the resource's timing so each cycle of the overlay animation runs at
				// constant speed for 1500 ms.
				LinearInterpolator lin = new LinearInterpolator();  
				rotateAnimation.setDuration(1500);  
				rotateAnimation.setInterpolator(lin);
				
				btn_photo = (Button) view.findViewById(R.id.btn_photo);
				btn_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Presses in state 1 fall to default and are ignored, so a second capture
						// cannot start while one is being processed. State 2 resets to 0 and
						// leaves restoring the preview to the callback's rePhoto.
						switch (photoTakingState) {
						case 0:
							// Capture is only attempted once the preview surface exists; otherwise
							// the press does nothing and the state stays 0.
							if (mTextureView.isAvailable()) {
								photoTakingState = 1;
								cameraManager.takePhoto(picCallback);
							}
							break;
						case 2:
							photoTakingState = 0;
							if(HeadFragment.this.callback!=null)
								HeadFragment.this.callback.rePhoto();
							break;

						default:
							break;
						}
					}
				});
				if(callback!=null)
					callback.checkEdit(CertificationActivity.STATE_HEAD);
				// With no callback, the URL is null, so the fragment starts in live-preview mode.
				setCameraState(callback != null ? callback.getParam("head") : null);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// This line also runs when the inner block throws, so the activity is still told about
			// the head step after a setup failure; on normal completion it repeats the call made
			// above.
			if(callback!=null)
				callback.checkEdit(CertificationActivity.STATE_HEAD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		return view;
	}
	
	protected void setCameraState(String headUrl) {
		// With no existing URL, the preview is shown and the camera opened. With a URL, the
		// uploaded image is shown and the camera stays closed.
		if (TextUtils.isEmpty(headUrl)) {
			mTextureView.setVisibility(View.VISIBLE);
			btn_photo.setText("立即拍摄");
			iv_head.setVisibility(View.GONE);
			
			iv_take_head.setAnimation(rotateAnimation);
			openCamera();
		} else {
			// Setting state 2 makes the button act as retake and stops onResume from reopening the
			// camera.
			photoTakingState = 2;
			mTextureView.setVisibility(View.GONE);
			btn_photo.setText("重新拍摄");
			iv_head.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(headUrl, iv_head,options);
			
			iv_take_head.clearAnimation();
		}
	}
	
	
	/**
	 * The camera is opened only after the permission group is granted.
	 */
	protected void openCamera() {
		GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
			@Override
			public void onPermissionGranted() {
				// If the surface is not ready yet, opening is deferred to the listener's
				// onSurfaceTextureAvailable.
				if (mTextureView.isAvailable()) {
					cameraManager.openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
				}
				else
					mTextureView.setSurfaceTextureListener(listener);

			}

			@Override
			public void onPermissionReject(ArrayList<String> deniedPermissions, ArrayList<String> deniedNotAskAgainPermission) {

				// Non-empty deniedPermissions leads to a dialog whose right button opens the app
				// settings; otherwise only a toast is shown.
				if (deniedPermissions.size() > 0) {
					DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback() {

						@Override
						public void rightClick() {
							GPermisson.startSettingsActivity(mContext);
						}

						@Override
						public void leftClick() {
						}

					});
				} else {
					DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
				}

			}
		}).request();
	}

	public void forbidEdit() {
		// INVISIBLE rather than GONE keeps the button's layout space while preventing further
		// captures or retakes.
		btn_photo.setVisibility(View.INVISIBLE);
	}
	
	private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			cameraManager.openCamera(surface, width, height);
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Returning true lets the TextureView release the surface texture itself.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	};
	
	/**
	 * 拍照回调
	 */
	private Camera.PictureCallback picCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			// The JPEG processing and both network requests run inside the task manager's task;
			// results reach the views only through runOnUiThread.
			TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {
				@Override
				public void execute() {
					try {
						String uploadPhotoFile = FileUtils.getUploadPhotoFile(mContext);
						// The front-facing flag is passed so savePhoto can adjust the image for
						// the mirrored front camera.
						FileUtils.savePhoto(uploadPhotoFile, data, cameraManager.isCameraFrontFacing());
						Uri originUrl = Uri.fromFile(new File(uploadPhotoFile));
						// On N and above, the file is reached through the FileProvider authority;
						// the stream below is opened through the ContentResolver in either case.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							//版本判断
							originUrl = FileProvider.getUriForFile(mContext, "com.alrovia.fileprovider", new File(uploadPhotoFile));
						}
						InputStream photoStream = mContext.getContentResolver().openInputStream(originUrl);
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeStream(photoStream);
						} finally {
							// Closing in finally releases the stream even when decoding throws.
							photoStream.close();
						}
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						// The decoded bitmap is re-encoded as JPEG at quality 100, and those bytes
						// are what gets uploaded.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
						byte[] bytes= baos.toByteArray();
						// The upload reply is parsed into a HeadBean; without a non-empty image
						// URL, the code falls through to the generic failure below.
						final HeadBean bean = ParserJson.getHeadBean(NetUtil.UpUserPic(mContext, bytes));
						if(bean!=null&&!TextUtils.isEmpty(bean.getImageUrl())){
							List<NameValuePair> params = new ArrayList<NameValuePair>();
				    		params.add(new BasicNameValuePair("method", "saveHeadInfo"));
				    		params.add(new BasicNameValuePair("UserId", SharedUtil.getFriendId(mContext)));
				    		params.add(new BasicNameValuePair("headUrl", bean.getImageUrl()));
				    		
				    		// This second request binds the uploaded image URL to the current user
				    		// id.
				    		String result = HttpUtil.requestByPost(mContext, URL.AuthorCertification, params);
				    		
				    		JSONObject object = new JSONObject(NetUtil.JSONTokener(result));
							// A result of 1 counts as success; any other reply is handled by the
							// errMsg branch or the generic failure.
							if(object.has("result")&&object.getInt("result")==1){
								mContext.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										photoTakingState = 2;
										setCameraState(bean.getImageUrl());
										if(callback!=null)
											callback.headToNext(bean.getImageUrl());
									}
								});
								// Returning here skips the generic failure toast at the end.
								return;
							}else if(object.has("errMsg")){
								photoTakingState = 0;
								DialogUtil.showToast(mContext,object.getString("errMsg"));
								return;
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					// Reached on any exception, on a missing image URL, or on a reply that has
					// neither result 1 nor errMsg. Resetting to 0 lets the button capture again.
					photoTakingState = 0;
					DialogUtil.showToast(mContext,"头像保存失败，请重试");
				}

				@Override
				public void onTaskNumChanged(int taskNum) {
				}
			});
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Releases the camera while the fragment is paused; the catch also covers
			// cameraManager being null after an early return.
			cameraManager.closeCamera();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The camera is reopened only while no photo exists (state 0 or 1) and the surface is
			// still available.
			if (mTextureView.isAvailable() && photoTakingState < 2)
				cameraManager.openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
