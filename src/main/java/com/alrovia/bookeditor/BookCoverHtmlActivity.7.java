package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Editor screen whose cover is rendered in a WebView and driven through javascript: URLs, which is
 * why JavaScript is enabled.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BookCoverHtmlActivity extends BasePermissionActivity {

	private WebView wv_book_cover;
	private Activity mContext;
	private Handler mHandler;
	private String tempUrl;
	private MyProgressDialog pd;
	private View rl_main_view;
	private Animation.AnimationListener startAnimaListener;
	private int translateY;

	private DragScaleImageView tempDsiv;
	private DragScaleMaskView tempDsmv;
	private DragScaleEditView tempDsev;
	private String tempImage;

	private File cameraFile;

	private Uri uritempFile;
	/**
	 * Center-crops the image file to the width/height ratio scaleH and overwrites it in place as
	 * JPEG quality 100. Both sides here come from getDrawbleWidth(), so scaleH is 1. Example: a
	 * 400x300 bitmap gives b = 1.33 > 1, so it keeps a 300x300 region starting at x = (400 - 300)
	 * / 2 = 50. If the ratio already matches, the file is left untouched. Any failure is only
	 * logged, and the caller goes on to read the file either way.
	 */
	private void reCropBitmap(String imagePath, DragScaleMaskView dsmv) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			float height = dsmv.getDrawbleWidth();
			float width = dsmv.getDrawbleWidth();
			float scaleH = width/ height;
			float b = (float)bitmap.getWidth() / bitmap.getHeight();

			if (b != scaleH){
				Bitmap newBitmap = null;
				if (b > scaleH){
					newBitmap = Bitmap.createBitmap(bitmap, (int)((bitmap.getWidth() - bitmap.getHeight()* scaleH)/ 2), 0,(int)(bitmap.getHeight() * scaleH), bitmap.getHeight());
				}
				if (b < scaleH){
					newBitmap = Bitmap.createBitmap(bitmap, 0,(int)((bitmap.getHeight() - bitmap.getWidth()/scaleH)/ 2) , bitmap.getWidth(), (int)(bitmap.getWidth()/scaleH));
				}
				if (b== scaleH){
					newBitmap = bitmap;
				}
				FileOutputStream fos = new FileOutputStream(new File(imagePath));

				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 12) {
			if (resultCode == RESULT_OK) {
				boolean saveFlag = data.getBooleanExtra("save", false);
				if (saveFlag) {
					if (savePreviewImg()) {
						DialogUtil.showToast(mContext, "图片已保存:" + tempUrl);
					}
				} else {
					try {
						// The dialog is recreated only when pd already exists and is hidden. With
						// a null pd, no progress dialog is shown.
						if (pd != null && !pd.isShowing()) {
							pd = MyProgressDialog.show(mContext, "正在生成图片...", true,null);
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						Bitmap bm = captureWebView(wv_book_cover);
						// A failed capture leaves baos empty, so an empty byte array is uploaded.
						if (bm != null) {
							bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						}
						final byte[] bytes = baos.toByteArray();
						TaskManagerFactory.createImageTaskManager().addTask(
								new ITask() {
									@Override
									public void execute() {
										String result = NetUtil.UpUserPic(mContext,
												bytes);
										// A null result opens no share page and shows no error.
										// The dialog is still dismissed below.
										if (result != null) {
											Logger.d(mContext.getClass()
													.getSimpleName(), "图片上传:"
													+ result);
											final HeadBean b = ParserJson
													.getHeadBean(result);
											if(b != null){
												Intent intent = new Intent();
												intent.setClass(mContext,BottomShareActivity.class);
												intent.putExtra(
														"LEFT_TITLE",
														"返回");
												ModeBean modeBean = new ModeBean();
												modeBean.setModeTitle("分享图片");
												modeBean.setModeDesc("分享图片");
												modeBean.setModeUrl(b.getImageUrl());
												modeBean.setModePic(b.getImageUrl());
												// The QR code points at the uploaded image's URL
												// appended to Get2DUrl.
												modeBean.setQRCodeUrl(URL.Get2DUrl
														+ b.getImageUrl());
												intent.putExtra(
														"shareQRCode", true);
												intent.putExtra(
														"shareBean",
														modeBean);
												mContext.startActivity(intent);
												mContext.overridePendingTransition(
														0, 0);
											} else {
												PostResquest.showError(mContext);
											}
										}
										// Dismissal goes through runOnUiThread, so it reaches the
										// UI thread whichever thread execute runs on.
										mContext.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (pd != null && pd.isShowing()) {
													pd.dismiss();
												}
											}
										});
									}

									@Override
									public void onTaskNumChanged(int taskNum) {
										
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (requestCode == 66) {
			// Slides the main view back from -translateY to 0 whenever it was shifted, whatever
			// the result code. Only an OK result applies the edited text style.
			if (translateY > 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						TranslateAnimation a = new TranslateAnimation(0, 0,
								-translateY, 0);
						a.setFillAfter(true);
						a.setDuration(300L);
						a.setInterpolator(new LinearInterpolator());
						a.setAnimationListener(startAnimaListener);
						rl_main_view.startAnimation(a);
					}
				});
			}
			if (resultCode == RESULT_OK) {
				final EditEntity edit = (EditEntity) data
						.getSerializableExtra("edit");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						tempDsev.setTextStyle(edit);
						hideEditor();
					}
				});
			}
		} else if (requestCode == 67 && resultCode == RESULT_OK) {
			try {
				final String imagePath = data.getStringExtra("coverPage");
				
				if (imagePath != null && tempDsmv != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							reCropBitmap(imagePath, tempDsmv);
							Bitmap bitmap = ImageUtils.convertToBitmap(imagePath, tempDsmv.getDrawbleWidth(),tempDsmv.getDrawbleWidth());
							float h = tempDsmv.getDrawbleHeight();
							float w = tempDsmv.getDrawbleWidth();
							// s = max(b1, b2) shrinks the bitmap to fit inside the drawable box
							// while keeping its aspect ratio. Example: an 800x400 bitmap in a
							// 200x200 box gives b1 = 4 and b2 = 2, so s = 4 and the view becomes
							// 200x100.
							float b1 = (float) bitmap.getWidth() / w;
							float b2 = (float) bitmap.getHeight() / h;
							float s = Math.max(b1, b2);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempDsmv.getLayoutParams();
							params.height = (int) (bitmap.getHeight() / s);
							params.width = (int) (bitmap.getWidth() / s);
							tempDsmv.setH_W(params.width, params.height);
							tempDsmv.setImageBackground(bitmap);
							tempDsmv.setbgUrl(imagePath);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 	
		} else if (requestCode == 68 && resultCode == RESULT_OK) {
			try {
				final String imagePath = data.getStringExtra("imagePath");
				if (imagePath != null && tempDsmv != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							reCropBitmap(imagePath, tempDsmv);
							Bitmap bitmap = ImageUtils.convertToBitmap(imagePath, tempDsmv.getDrawbleWidth(), tempDsmv.getDrawbleWidth());
							float h = tempDsmv.getDrawbleHeight();
							float w = tempDsmv.getDrawbleWidth();
							float b1 = (float) bitmap.getWidth() / w;
							float b2 = (float) bitmap.getHeight() / h;
							float s = Math.max(b1, b2);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempDsmv.getLayoutParams();
							params.height = (int) (bitmap.getHeight() / s);
							params.width = (int) (bitmap.getWidth() / s);
							tempDsmv.setH_W(params.width, params.height);
							tempDsmv.setImageBackground(bitmap);
							tempDsmv.setbgUrl(imagePath);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 45 && resultCode == RESULT_OK) {
			try {
				final String filePath = data.getStringExtra("coverPage");
				if (filePath != null && tempDsiv != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Decodes against the drawable width for both dimensions. The final
							// view size comes from the fit below.
							Bitmap bitmap = ImageUtils.convertToBitmap(filePath, tempDsiv.getDrawbleWidth(), tempDsiv.getDrawbleWidth()); 
							float h = tempDsiv.getDrawbleHeight();
							float w = tempDsiv.getDrawbleWidth();
							float b1 = (float) bitmap.getWidth() / w;
							float b2 = (float) bitmap.getHeight() / h;
							float s = Math.max(b1, b2);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempDsiv.getLayoutParams();
							params.height = (int) (bitmap.getHeight() / s);
							params.width = (int) (bitmap.getWidth() / s);
							tempDsiv.setH_W(params.width, params.height);
							tempDsiv.setImageBitMap(bitmap);
							tempDsiv.setImgUrl(filePath);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 	
		} else if (requestCode == 2034 && resultCode == RESULT_OK) {
			try {
				final String imagePath= data.getStringExtra("imagePath");
				if (imagePath != null && tempDsiv != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = ImageUtils.convertToBitmap(imagePath, tempDsiv.getDrawbleWidth(), tempDsiv.getDrawbleWidth());
							float h = tempDsiv.getDrawbleHeight();
							float w = tempDsiv.getDrawbleWidth();
							float b1 = (float) bitmap.getWidth() / w;
							float b2 = (float) bitmap.getHeight() / h;
							float s = Math.max(b1, b2);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempDsiv.getLayoutParams();
							params.height = (int) (bitmap.getHeight() / s);
							params.width = (int) (bitmap.getWidth() / s);
							tempDsiv.setH_W(params.width, params.height);
							tempDsiv.setImageBitMap(bitmap);
							tempDsiv.setImgUrl(imagePath);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 	
		} else if (requestCode == 69 && resultCode == RESULT_OK) {
			try {
				final String imagePath = data.getStringExtra("coverPage");
				if (imagePath != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							wv_book_cover.loadUrl("javascript:replaceBackground('file://" + imagePath + "')");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 82 && resultCode == RESULT_OK) {
			// 选择插图
			try {
				final String imagePath = data.getStringExtra("coverPage");
				if (imagePath != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String src = "file://" + imagePath;
							wv_book_cover.loadUrl("javascript:insertImage('"
									+ src + "')");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 130 && resultCode == RESULT_OK) {
			try {
				File imageFile = new File(data.getStringExtra("pic"));
				int degree = data.getIntExtra("degree", 0);
				if (imageFile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
					if (degree != 0) {
						Matrix m = new Matrix();
						// Rotates back by the angle the capture screen reported. A degree of 0,
						// the default when the extra is absent, skips the extra bitmap copy.
						m.setRotate(360 - degree); // 旋转degree度
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), m, true);// 生成新的bitmap
					}
					// The rotated copy gets a timestamped name under "ashengcai", so repeated
					// shots don't overwrite each other. It is deleted once the crop result
					// arrives.
					cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ashengcai"
							+ File.separator + System.currentTimeMillis() + ".jpg");
					cameraFile.getParentFile().mkdirs();
					
					FileOutputStream fileOutputStream = new FileOutputStream(cameraFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60,fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();

					Intent intent = new Intent("com.android.camera.action.CROP");
					Uri uri = Uri.fromFile(cameraFile);
					if (android.os.Build.VERSION.SDK_INT >= 24) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						uri = FileProvider.getUriForFile(mContext,"com.alrovia.fileprovider",cameraFile);
					}
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("aspect", false);
					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);
					// Kept in a field because the crop result (132) carries no path. That branch
					// resolves the cropped image from this URI.
					uritempFile = Uri.parse("file://"
							+ android.os.Environment
									.getExternalStorageDirectory().getPath()
							+ File.separator + "ashengcai" + File.separator
							+ System.currentTimeMillis() + "crop.jpg");
					// 绑定输出
					intent.putExtra("output", uritempFile);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("LEFT_TITLE", "返回");
					startActivityForResult(intent, 132);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 132 && resultCode == RESULT_OK) {
			try {
				Logger.e("", "裁剪完毕");
				final String imagePath = ToolsUtil.getImageAbsolutePath(mContext,uritempFile);
				Logger.e("", "裁剪完成" + imagePath);
				// The uncropped intermediate copy is no longer needed once cropping has returned.
				if (cameraFile != null && cameraFile.exists()) {
					cameraFile.delete();
				}
				if (imagePath != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String src = "file://" + imagePath;
							wv_book_cover.loadUrl("javascript:insertImage('"
									+ src + "')");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 131 && resultCode == RESULT_OK) {
			// 封面背景拍照
			try {
				File imageFile = new File(data.getStringExtra("pic"));
				int degree = data.getIntExtra("degree", 0);
				if (imageFile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
					if (degree != 0) {
						Matrix m = new Matrix();
						m.setRotate(360 - degree); // 旋转degree度
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), m, true);// 生成新的bitmap
					}
					cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ashengcai"
							+ File.separator + System.currentTimeMillis() + ".jpg");
					cameraFile.getParentFile().mkdirs();
					
					FileOutputStream fileOutputStream = new FileOutputStream(cameraFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60,fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();

					Intent intent = new Intent("com.android.camera.action.CROP");
					Uri uri = Uri.fromFile(cameraFile);
					if (android.os.Build.VERSION.SDK_INT >= 24) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						uri = FileProvider.getUriForFile(mContext,"com.alrovia.fileprovider",cameraFile);
					}
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("aspect", true);
					// Unlike the free crop for 130, the background crop is locked to the WebView's
					// current aspect and pixel size. The background then fills the cover without
					// stretching.
					intent.putExtra("aspectX", wv_book_cover.getWidth());
					intent.putExtra("aspectY", wv_book_cover.getHeight());
					intent.putExtra("outputX", wv_book_cover.getWidth());
					intent.putExtra("outputY", wv_book_cover.getHeight());
					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);
					// Read back by the 133 branch, which has no other way to find the cropped
					// file.
					uritempFile = Uri.parse("file://"
							+ android.os.Environment
									.getExternalStorageDirectory().getPath()
							+ File.separator + "ashengcai" + File.separator
							+ System.currentTimeMillis() + "crop.jpg");
					// 绑定输出
					intent.putExtra("output", uritempFile);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("LEFT_TITLE", "返回");
					startActivityForResult(intent, 133);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 133 && resultCode == RESULT_OK) {
			// 封面背景拍照
			try {
				Logger.e("", "裁剪完毕");
				final String imagePath = ToolsUtil.getImageAbsolutePath(mContext,uritempFile);
				Logger.e("", "裁剪完成" + imagePath);
				if (cameraFile != null && cameraFile.exists()) {
					cameraFile.delete();
				}
				if (imagePath != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							wv_book_cover
									.loadUrl("javascript:replaceBackground('file://"
											+ imagePath + "')");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(requestCode == 111 && resultCode == RESULT_OK){
			try{
			final String imagePath = data.getStringExtra("coverPage");
			// Both the new file and tempImage, which names the element being replaced, must be
			// non-empty, or nothing is sent to the page.
			if (!TextUtils.isEmpty(imagePath)
					&& !TextUtils.isEmpty(tempImage)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Reads only the image dimensions, without decoding pixels. The sizes are
						// converted to dp before being passed to the page's imageReplace.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imagePath, options);
						wv_book_cover
								.loadUrl("javascript:imageReplace('"
										+ tempImage
										+ "','file://"
										+ imagePath
										+ "','"
										+ DensityUtil.px2dip(
												mContext,
												options.outWidth)
										+ "','"
										+ DensityUtil.px2dip(
												mContext,
												options.outHeight)
										+ "')");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		} else if(requestCode == 112 && resultCode == RESULT_OK){
			try {
				final String imagePath = data.getStringExtra("imagePath");
			if (!TextUtils.isEmpty(imagePath)
					&& !TextUtils.isEmpty(tempImage)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imagePath, options);
						wv_book_cover
								.loadUrl("javascript:imageReplace('"
										+ tempImage
										+ "','file://"
										+ imagePath
										+ "','"
										+ DensityUtil.px2dip(
												mContext,
												options.outWidth)
										+ "','"
										+ DensityUtil.px2dip(
												mContext,
												options.outHeight)
										+ "')");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}

}
