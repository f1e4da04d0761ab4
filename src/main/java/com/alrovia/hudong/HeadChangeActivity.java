/*
 * Shows a user's profile photo as a square as wide as the screen, and lets the user replace it by
 * picking a gallery image or taking a photo. The photo shown comes from a FriendBean in the intent
 * or, failing that, from a GetDetails POST. Each menu choice sets the static flag and starts an
 * activity whose result returns to onActivityResult. Camera shots (request 12) are rotated, saved
 * as JPEG and sent to the system crop action, gallery picks (13) go straight to crop, and the crop
 * result (2034) is decoded and uploaded, after which the photo is fetched again.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.MenuTools;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像的修改
 *
 */
public class HeadChangeActivity extends BasePermissionActivity implements
	OnClickListener {

	/**
	 * Side length in pixels of the square header image; the starting 100 is replaced by the screen
	 * width in onCreate before layout uses it.
	 */
	private int mWidth = 100;
	/**
	 * Id read from SharedUtil.getFriendId at creation and sent with the uploaded image.
	 */
	private String UserID;
	private Activity mContext;
	/**
	 * Activity the menu was built with, set to this activity by initMenus; used to start the
	 * picker and to show toasts.
	 */
	private Activity menuContext;
	private TextView top_title;
	private TextView top_right;
	private ImageView iv_header;
	
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private View top_view;					// 标题的View
	
	private String headPic;
	private ArrayList<HeadBean> headlist;
	private FriendBean friendBean;
	
	private String[] menus = { "选择照片", "拍照" };
	private MyProgressDialog pd;						// 对话框
	MenuTools menuTools = null;
	/**
	 * JPEG written from the camera result before cropping; set back to null once the crop activity
	 * has been started.
	 */
	private File cameraFile;
	/**
	 * File URI the crop activity writes into; request 2034 decodes it, and the upload deletes it
	 * when finished.
	 */
	private Uri uritempFile;
	/**
	 * Rotation reported by CameraActivity; reset to 0 at the start of every result.
	 */
	private int degree = 0;
	/**
	 * Set true whenever the picker or camera is launched; a crop result is uploaded only while it
	 * is true, and it is cleared at that moment, so a later crop result with no new pick is
	 * ignored.
	 */
	public static boolean flag = false;					// 裁剪头像标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_head_change);

		UserID = SharedUtil.getFriendId(mContext);
		pd = new MyProgressDialog(mContext);
		
		// Images skip the memory cache but use the disk cache, are subsampled by powers of two and
		// honour EXIF orientation; head_women is shown while loading, for an empty URI and on
		// failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_women)
				.showImageForEmptyUri(R.drawable.head_women)
				.showImageOnFail(R.drawable.head_women).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		
		initViews();
		mWidth = ToolsUtil.getScreenPixels(mContext)[0];
		// 加载数据
		iv_header.post(new Runnable() {
			@Override
			public void run() {
				// Runs once the view has been laid out, so its layout params exist; the image
				// becomes mWidth square, e.g. 1080 by 1080 on a 1080-pixel-wide screen, and only
				// then is data loaded.
				ViewGroup.LayoutParams vp = iv_header.getLayoutParams();
				vp.width = mWidth;
				vp.height = mWidth;
				iv_header.setLayoutParams(vp);
				initData();
			}
		});
	}

	/**
	 * 点击右上角或头像时显示菜单
	 */
	@Override
	public void onClick(View view) {
		// The title-bar button and the image itself open the same photo menu.
		if (view == top_right) {
			menuTools.showMenu();
		} else if (view == iv_header) {
			menuTools.showMenu();
		}
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		top_view = findViewById(R.id.top_view);
		iv_header = (ImageView) findViewById(R.id.iv_header);
		iv_header.setOnClickListener(this);
		top_title = (TextView) top_view.findViewById(R.id.top_title);
		// Title text comes from the intent's "title" extra.
		top_title.setText(getIntent().getStringExtra("title"));
		top_right = (TextView) top_view.findViewById(R.id.top_right);
		top_right.setText("···");
		top_right.setTextSize(27);
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(this);
		// The listener handed to exDo closes this activity.
		ToolsUtil.exDo(HeadChangeActivity.this, top_view,
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		
		// Must follow setContentView, because initMenus takes the content view's first child as
		// the menu's parent.
		initMenus(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The intent's FriendBean is used only when it carries a non-empty photo URL; otherwise
		// details are fetched from the server.
		friendBean = (FriendBean) getIntent().getSerializableExtra("FriendBean");
		if (friendBean != null && !TextUtils.isEmpty(friendBean.getPhoto())) {
			// 加载头像
			loadHeadPhoto();
		} else {
			// 获取好友详细数据
			getFriendDetail();
		}
	}
	
	/**
	 * 加载头像
	 */
	private void loadHeadPhoto() {
		mImageLoader.displayImage(friendBean.getPhoto(), iv_header, options);
	}
	
	/**
	 * 获取好友信息
	 */
	private void getFriendDetail() {
		String userID = SharedUtil.getFriendId(mContext);
		String longitude = SharedUtil.getLongitude(mContext);
		String latitude = SharedUtil.getLatitude(mContext);
		String type = "GetDetails";
		String str = type + "_" + userID + "_" + "YOUR_TOKEN_SALT";
		// Token is the 32-character MD5 of "GetDetails", the id and a fixed suffix joined by
		// underscores; the same id is sent as both userID and friendID.
		String key = MD5Util.md5To32(str);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userID);
		params.put("friendID", userID);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("noCache", "1");
		params.put("token", key);
		PostResquest.LogURL("接口", URL.GetDetails, params, "获取用户的详细信息");

		PostResquest postResquest = new PostResquest(params,
			Request.Method.POST, URL.GetDetails, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					// The raw response goes through NetUtil.JSONTokener before parsing; the photo
					// is shown only if non-empty, and the menu is hidden either way.
					result = NetUtil.JSONTokener(result);
					friendBean = ParserJson.getFriendDetail(result);
					if (friendBean!= null && !TextUtils.isEmpty(friendBean.getPhoto())) {
						// 加载头像
						loadHeadPhoto();
					}
					
					menuTools.hideMenu();
				}
			}, new Response.ErrorListener() {
				// Errors are ignored, so a failed request leaves the current image in place.
				@Override
				public void onErrorResponse(VolleyError volleyError) {

				}
			});
		// Queued on the shared SCApplication.mQueue; the listeners above receive the result.
		SCApplication.mQueue.add(postResquest);
	}

	/**
	 * 返回监听事件
	 */
	@Override
	public void onBackPressed() {
		// Any exception while checking the menu still ends in finish.
		try {
			// 如果菜单正在显示，则关闭菜单
			if (menuTools.isShowing()) {
				menuTools.hideMenu();
			} else {
				finish();
			}
		} catch (Exception e) {
			finish();
		}
	}

	private void initMenus(Activity context) {
		menuContext = context;
		ViewGroup v = (ViewGroup) context.findViewById(android.R.id.content);
		// The layout root must be a RelativeLayout, or this cast throws ClassCastException.
		RelativeLayout r = (RelativeLayout) v.getChildAt(0);

		menuTools = new MenuTools(context, r, menus,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Items are matched by trimmed text against menus, ignoring case: index 0
						// opens the gallery, index 1 the camera.
						String menu = ((TextView) v).getText().toString()
								.trim();
						// 选择照片
						if (menu.equalsIgnoreCase(menus[0])) {
							chooseHeadPic();
						} else if (menu.equalsIgnoreCase(menus[1])) {
							// 拍照
							takeHeadPic();
						}
					}
				});
	}
	
	/**
	 * 开启相机
	 */
	protected void takeHeadPic() {
		// External storage must be present before the camera permission group is even requested.
		if (!ToolsUtil.ExistSDCard()) {
			DialogUtil.showToast(menuContext, "SD卡不存在，不能拍照");
			return;
		}
		GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
			@Override
			public void onPermissionGranted() {
				// Set only after permission is granted; CameraActivity replies under request 12
				// with a "pic" path and a "degree" extra.
				flag = true;
				// 启动相机
				Intent intent = new Intent(menuContext,CameraActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				startActivityForResult(intent,12);
			}

			@Override
			public void onPermissionReject(ArrayList<String> successPermissions, ArrayList<String> failPermissions) {
				// If some permissions in the group were granted but others refused, a dialog
				// offers the app settings; if none were granted, only a toast appears.
				if (successPermissions.size() > 0) {
					DialogUtil.showAlertWithCallback(mContext, "权限获取失败",
							"没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?",
							"好的", "取消", new ClickCallback() {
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

	/**
	 * 选择照片
	 */
	protected void chooseHeadPic() {
		Intent intent;
		// Below KitKat an ACTION_GET_CONTENT for any image type is used; from KitKat on,
		// ACTION_PICK on external images. Both reply under request 13.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		
		menuContext.startActivityForResult(intent, 13);
		flag = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reset so a rotation from an earlier camera result is never reused.
		degree = 0;
		try {
			if(requestCode == 12){
				if(resultCode != RESULT_OK){
					return;
				}
				String pic = data.getStringExtra("pic");
				File file = new File(pic);
				degree = data.getIntExtra("degree",0);
				// If the reported file does not exist, nothing happens and the method returns.
				if (file.exists()) {					
					BitmapFactory.Options options = new BitmapFactory.Options();
		            options.inJustDecodeBounds = false;
		            Bitmap		bit=BitmapFactory.decodeFile(file.getPath(), options);
					if(degree!=0){
						Matrix matrix=new Matrix();
						// Rotates by 360 minus degree, e.g. degree 90 gives a 270-degree rotation;
						// createBitmap with filtering true builds the rotated copy.
						matrix.setRotate(360-degree);
			             // 创建新的图片
			            bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
			                    bit.getHeight(),matrix,true);
			            
					}
					// The bitmap is saved as a quality-60 JPEG named by the current millisecond in
					// an "ashengcai" folder on external storage; mkdirs creates the folder and the
					// stream closes in finally.
					cameraFile = new File(Environment
							.getExternalStorageDirectory()+ File.separator + 
							"ashengcai" + File.separator
							+ System.currentTimeMillis() + ".jpg");
					cameraFile.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(cameraFile);
					try {
						bit.compress(Bitmap.CompressFormat.JPEG, 60, fos);
						fos.flush();
					} finally {
						fos.close();
					}
					Intent intent = new Intent("com.android.camera.action.CROP");
					Uri imageUri = Uri.fromFile(cameraFile);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						imageUri = FileProvider.getUriForFile(mContext, "com.alrovia" + ".fileprovider", cameraFile);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					intent.setDataAndType(imageUri, "image/*");
					// 设置裁剪
					intent.putExtra("crop", "true");
					// aspectX aspectY 是宽高的比例
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					// outputX outputY 是裁剪图片宽高
					intent.putExtra("outputX", 512);
					intent.putExtra("outputY", 512);
					uritempFile = Uri.parse("file:///"
							+ Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + "small.jpg");
					intent.putExtra("output", uritempFile);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("LEFT_TITLE", "返回");
					startActivityForResult(intent, 2034); // 启动裁剪程序
					cameraFile = null;
				}
				return;
			}
			// Gallery results need RESULT_OK and a non-null data URI, which is cropped directly
			// with the same settings as the camera path.
			if (resultCode == RESULT_OK && data.getData() != null && requestCode == 13) {
				Uri uri = data.getData();
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				// 设置裁剪
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", 512);
				intent.putExtra("outputY", 512);
				uritempFile = Uri.parse("file:///"
						+ Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + "small.jpg");
				intent.putExtra("output", uritempFile);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("LEFT_TITLE", "返回");
				startActivityForResult(intent, 2034); // 启动裁剪程序
				return;
			}
			
			// Handled whatever the result code; if decoding yields null, for instance because
			// cropping was cancelled and nothing was written, nothing is uploaded.
			if (requestCode == 2034) { // 返回数据
				String uri= ToolsUtil.getImageAbsolutePath(menuContext, uritempFile);
				BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inJustDecodeBounds = false;
	            Bitmap		bit=BitmapFactory.decodeFile(uri, options);
	            if(bit != null && flag == true){
	            	flag = false;
	            	uploadpic(bit);			//上传头像
	            }
	            return;
			}
		} catch (Exception e) {
			// Any exception in these branches is printed and the result dropped.
			e.printStackTrace();
		}
	}

	protected void saveHeadPic() {
	}
	 /**
	  * Blocks a second upload while one is running; both the success and failure paths clear it.
	  */
	 private boolean isuploading = false;
	/**
	 * 上传图像
	 * 
	 * @param bit
	 */
	private void uploadpic(final Bitmap bit) {
		
		// The dialog is shown only if not already showing, and the dialog returned by show
		// replaces pd.
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在上传头像...", true, null);
		}
		if(!isuploading){
			isuploading = true;
	        TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
				@Override
				public void execute() {
					try{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Compresses to a quality-60 JPEG in memory and sends the bytes with
						// UserID through NetUtil.UpUserHead, all inside the task's execute method.
						bit.compress(Bitmap.CompressFormat.JPEG, 60, baos);
						byte[] bytes = baos.toByteArray();
						String result = NetUtil.UpUserHead(menuContext,bytes,
								UserID);
						// "result" must appear after position 0; the parsed array's first element
						// "1" counts as success and triggers getFriendDetail to show the new
						// photo. A null or unmatched reply shows no toast, but the dialog is still
						// dismissed.
						if (result != null && result.indexOf("result") > 0) { // 判断请求结果
							result = ParserJson.getCreateGroupResult(result)[0];
							if (result.equals("1")) {
								DialogUtil.showToast(menuContext, "头像上传成功");
								getFriendDetail();	//获取上传后的头像
							}else{
								DialogUtil.showToast(menuContext, "上传失败，请稍后重试");
							}
						}
						isuploading = false;
						// Dismissal runs on the UI thread; the cropped file is deleted only if the
						// dialog was still showing.
						menuContext.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(pd.isShowing()){
									pd.dismiss();
									File f = new File (uritempFile.getPath());
									if(f.exists() && f.isFile()){
										f.delete();
									}
								}
							}
						});
						
					}catch (Exception e){
						// On failure the dialog is dismissed, a failure toast shown and the
						// cropped file deleted.
						isuploading = false;
						menuContext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if(pd.isShowing()){
									pd.dismiss();
								}
								DialogUtil.showToast(menuContext, "上传失败，请稍后重试");
								File f = new File (uritempFile.getPath());
								if(f.exists() && f.isFile()){
									f.delete();
								}
							}
						});
					}
				}

				@Override
				public void onTaskNumChanged(int num) {}
			});
		}
	}
}
