/*
 * Lists the device's JPEG, PNG and GIF images from MediaStore, grouped by bucket name, in a grid
 * whose first cell is a camera tile, and lets the user pick a single image. A picked image is
 * returned in the "coverPage" result extra, either directly or after a round trip through the
 * system crop activity. A photo from the camera is first rotated and recompressed into cameraFile,
 * and then follows the same crop-or-return choice. The fields iMap, fList and temp are filled by
 * initData and then shared by the album list, the grid adapter and the click handlers. uritempFile
 * must be set before the crop activity starts and is read back when request 2034 returns. initData
 * runs only after storage permission is granted.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.adapter.DirAdapter;
import com.alrovia.bean.DirEntity;
import com.alrovia.bean.MediaEntity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SingleCameraActivity extends BasePermissionActivity {

	private Activity mContext;
	private TextView topTitle;

	/**
	 * Keys are bucket display names and values are that bucket's images, newest-modified first.
	 * After initData, the combined album is also stored here under its own label.
	 */
	Map<String, ArrayList<MediaEntity>> iMap = new HashMap<String, ArrayList<MediaEntity>>();
	/**
	 * Index 0 is always the combined album. The bucket entries follow it in HashMap iteration
	 * order, which is not sorted.
	 */
	ArrayList<DirEntity> fList = new ArrayList<DirEntity>();
	private Drawable down;
	private Drawable up;
	private ListView lv_dir_list;
	private LinearLayout ll_dir_list;
	private DirAdapter dAdapter;
	/**
	 * Images currently shown in the grid. Grid position p maps to temp.get(p - 1), because
	 * ImageAdapter puts the camera tile at position 0.
	 */
	ArrayList<MediaEntity> temp = new ArrayList<MediaEntity>();

	private GridView tablegrid;
	private int width;
	private ImageAdapter iAdapter;
	private int columnWidth;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private boolean aspect, crop;// 是否设置裁剪比例,是否裁剪
	private int aspectX, aspectY, outputX, outputY;// 裁剪比例,输出宽高
	/**
	 * Destination of the crop output. It is set just before each crop launch, read when request
	 * 2034 returns, and kept across activity recreation through the saved state.
	 */
	private Uri uritempFile;
	/**
	 * Rotated, recompressed copy of the camera shot. It is deleted once a crop succeeds.
	 */
	private File cameraFile; // 从相机取的图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_choose);
		mContext = SingleCameraActivity.this;
		// With no extras, both flags are true, so the screen crops at 16:9 to a 640x360 output.
		// When aspect is false, the four sizes stay 0 and are never put into the crop intent.
		aspect = getIntent().getBooleanExtra("aspect", true); // 是否设置裁剪比例
		crop = getIntent().getBooleanExtra("crop", true);// 是否裁剪
		if (aspect) {
			aspectX = getIntent().getIntExtra("aspectX", 16); // 裁剪比例
			aspectY = getIntent().getIntExtra("aspectY", 9);
			outputX = getIntent().getIntExtra("outputX", 640); // 输出宽高
			outputY = getIntent().getIntExtra("outputY", 360);
		}

		findViewById(R.id.top_view);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("相机胶卷 ");
		View ivTopLeft = findViewById(R.id.iv_top_left);
		ivTopLeft.setVisibility(View.VISIBLE);
		ivTopLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bottomView).setVisibility(View.VISIBLE);// 下栏
		// setCompoundDrawables draws using each drawable's own bounds, so both arrows are given a
		// 16dp square here. Without these bounds they would not appear.
		down = mContext.getResources().getDrawable(R.drawable.video_down);
		down.setBounds(0, 0, DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
		up = mContext.getResources().getDrawable(R.drawable.video_up);
		up.setBounds(0, 0, DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
		topTitle.setCompoundDrawables(null, null, down, null);
		topTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title acts as a toggle: it shows or hides the album panel and swaps the
				// arrow to match.
				if (ll_dir_list.getVisibility() == View.VISIBLE) {
					ll_dir_list.setVisibility(View.GONE);
					topTitle.setCompoundDrawables(null, null, down, null);
				} else {
					ll_dir_list.setVisibility(View.VISIBLE);
					topTitle.setCompoundDrawables(null, null, up, null);
				}
			}
		});

		lv_dir_list = (ListView) findViewById(R.id.lv_dir_list);
		ll_dir_list = (LinearLayout) findViewById(R.id.ll_dir_list);
		// A tap on the panel's container, outside the list rows, closes the panel and resets the
		// arrow.
		ll_dir_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_dir_list.setVisibility(View.GONE);
				topTitle.setCompoundDrawables(null, null, down, null);
			}
		});

		tablegrid = (GridView) findViewById(R.id.tablegrid);
		width = ToolsUtil.getScreenPixels(mContext)[0];
		// One column per 240 px of screen width. For example, on a 1080 px screen at density 3,
		// there are 4 columns and a column width of (1080 - 18) / 4 - 9 = 256 px. The same value
		// is used as the square tile size in ImageAdapter.
		int columnNum = width / 240;
		columnWidth = (width - DensityUtil.dip2px(mContext, 6)) / columnNum - DensityUtil.dip2px(mContext, 3);
		tablegrid.setColumnWidth(columnWidth);
		
		// The grid and album list are filled only inside onPermissionGranted. On rejection nothing
		// is loaded, and the grid keeps no adapter.
		GPermisson.checkSelfPermissionWithDialog(this, GPermisson.GROP_STORAGE, Html.fromHtml("需要授权"
                +"<font color=#ff3e3e>"+GPermisson.GROP_STORAGE.name + "</font>，以正常使用图片查看和选择功能，拒绝授权本功能将无法正常使用。"), true, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                //获取图片列表
                try {
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPermissionReject(ArrayList<String> rejectedPermissions, ArrayList<String> deniedPermissions) {

            }
        });
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			if (null != outState) {
				outState.putString("filePath", uritempFile.toString());
			}
			Logger.d("", "onSaveInstanceState");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
			if (null == uritempFile) {
				uritempFile = Uri.parse(savedInstanceState.getString("filePath"));
			}
			Logger.d("", "onRestoreInstanceState");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 文件结构图片
	private String getMediaJson(Map<Integer, MediaEntity> mimgMap) {
		String data = "";
		try {
			for (Map.Entry<Integer, MediaEntity> entry : mimgMap.entrySet()) {
				MediaEntity media = entry.getValue();
				if (media.type == 1) {
					data += media.type + "&," + media.id + "&," + media.title + "&," + media.filePath + "&;";// 媒体类型+文件ID+文件名称+文件路径
				} else if (media.type == 2) {// 媒体类型+文件ID+文件名称+文件路径+文件大小+文件播放时长
					data += media.type + "&," + media.id + "&," + media.title + "&," + media.filePath + "&," + media.size + "&," + media.duration + "&;";// 文件列表
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data.length() > 1) {
			data = data.substring(0, data.length() - 2);
		}
		return data;
	}

	private void initData() {
		ArrayList<MediaEntity> mAll = new ArrayList<MediaEntity>();
		ContentResolver mContentResolver = mContext.getContentResolver();
		// The three placeholders in the selection are bound, in order, to the three MIME types.
		// DATE_MODIFIED DESC puts the newest image first in every list built below.
		String[] where = { "image/jpeg", "image/png", "image/gif" };
		String ak = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
		Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, ak, where, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// An empty result makes moveToFirst return false, so no rows are read and only the empty
		// combined album is created.
		if (cursor.moveToFirst()) {
			do {
				try {
					int _id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					String dirName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					// The bucket list is put into iMap only after an image has been added to it.
					// So every list in iMap has at least one element, which makes the get(0) below
					// work.
					ArrayList<MediaEntity> iList = null;
					if (iMap.containsKey(dirName)) {
						iList = iMap.get(dirName);
					} else {
						iList = new ArrayList<MediaEntity>();
					}
					MediaEntity img = new MediaEntity();
					img.type = 1;
					img.id = _id;
					img.title = title;
					img.filePath = path;
					Logger.d("图片", img.title + ":" + img.filePath);
					// Rows whose DATA path no longer exists on disk are skipped. Stale MediaStore
					// entries therefore never reach the grid or the album counts.
					if (new File(img.filePath).exists()) {
						iList.add(img);
						mAll.add(img);
						iMap.put(dirName, iList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		// The combined album uses the newest image as its cover, or "" when no images were found.
		DirEntity appendItem = new DirEntity();
		appendItem.type = 1;
		appendItem.dirName = "相机胶卷";
		if (mAll.size() > 0)
			appendItem.filePath = mAll.get(0).filePath;
		else
			appendItem.filePath = "";
		appendItem.num = mAll.size();
		fList.add(appendItem);
		// Each bucket's cover is its newest image, and num is the number of images that exist on
		// disk.
		for (Map.Entry<String, ArrayList<MediaEntity>> entry : iMap.entrySet()) {
			ArrayList<MediaEntity> iList = entry.getValue();
			DirEntity mItem = new DirEntity();
			mItem.type = 1;
			mItem.dirName = entry.getKey();
			mItem.filePath = iList.get(0).filePath;
			mItem.num = iList.size();
			fList.add(mItem);
		}

		// The combined list is added only after the loop above, so it does not appear twice in
		// fList. Keying it by its label lets fList.get(0).dirName find it.
		iMap.put("相机胶卷", mAll);
		// fList always holds at least the combined entry, so this branch always runs.
		if (fList.size() > 0) {
			fList.get(0).ischoose = true;
			temp = iMap.get(fList.get(0).dirName);
			dAdapter = new DirAdapter(mContext, fList);
			lv_dir_list.setAdapter(dAdapter);
			lv_dir_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!fList.get(position).dirName.equals(topTitle.getText().toString())) {
						// Exactly one album is marked chosen, so the panel highlights only the
						// tapped row.
						for (int i = 0; i < fList.size(); i++) {
							if (position == i)
								fList.get(i).ischoose = true;
							else
								fList.get(i).ischoose = false;
						}
						dAdapter.notifyDataSetChanged();
						temp = iMap.get(fList.get(position).dirName);
						// ImageAdapter copies its list when it is constructed, so switching albums
						// needs a new adapter rather than a notify call.
						iAdapter = new ImageAdapter(mContext, columnWidth, temp);
						tablegrid.setAdapter(iAdapter);
						topTitle.setText(fList.get(position).dirName + " ");
						topTitle.setCompoundDrawables(null, null, down, null);
					}
					// The panel closes 200 ms after any tap, whether or not the album changed.
					ll_dir_list.postDelayed(new Runnable() {
						@Override
						public void run() {
							ll_dir_list.setVisibility(View.GONE);
						}
					}, 200);// milliseconds
				}
			});
		}
		iAdapter = new ImageAdapter(mContext, columnWidth, temp);
		tablegrid.setAdapter(iAdapter);
		tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Position 0 is the camera tile; every other position is an image.
					if (position == 0) {
						// External storage is checked before camera permission is requested,
						// because the photo is saved there afterwards.
						if (!ToolsUtil.ExistSDCard()) {
							DialogUtil.showToast(mContext, "SD卡不存在，不能拍照");
							return;
						}
						// On grant, CameraActivity is opened with request code 12, and its result
						// is handled in onActivityResult.
						GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                Intent intent = new Intent(mContext, CameraActivity.class);
                                intent.putExtra("LEFT_TITLE", "返回");
                                mContext.startActivityForResult(intent, 12);
                            }

                            @Override
                            public void onPermissionReject(ArrayList<String> rejectedPermissions, ArrayList<String> deniedPermissions) {
                                // A non-empty rejectedPermissions list leads to an offer to open
                                // the app settings. Any other rejection only shows a toast.
                                if(rejectedPermissions.size()>0){
                                    DialogUtil.showAlertWithCallback(mContext, "权限获取失败",
                                            "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?",
                                            "好的", "取消", new ClickCallback() {
                                                @Override
                                                public void rightClick() {
                                                    GPermisson.startSettingsActivity(mContext);
                                                }
                                                @Override
                                                public void leftClick() { }
                                            });
                                }else{
                                    DialogUtil.showToast(mContext, "该功能需要申请"+GPermisson.GROP_CAMERA.name+"！");
                                }
                            }
                        }).request();
					} else {
						// The minus one undoes the camera tile offset. For example, grid position
						// 3 picks temp.get(2).
						MediaEntity iMedia = temp.get(position - 1);
						if (!crop) {// 不裁剪
							Intent intent = new Intent();
							intent.putExtra("coverPage", iMedia.filePath);
							mContext.setResult(RESULT_OK, intent);
							mContext.finish();
						} else {
							Uri uri = Uri.parse("file://" + iMedia.filePath);
							Intent intent = new Intent("com.android.camera.action.CROP");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                                uri = FileProvider.getUriForFile(mContext, "com.alrovia.fileprovider", new File(iMedia.filePath));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            intent.setDataAndType(uri, "image/*");
							intent.putExtra("crop", "true");
							if (aspect) {
								intent.putExtra("aspectX", aspectX);
								intent.putExtra("aspectY", aspectY);
								intent.putExtra("outputX", outputX);
								intent.putExtra("outputY", outputY);
							}
							intent.putExtra("scale", true);
							intent.putExtra("scaleUpIfNeeded", true);
							// The crop output goes to a millisecond-stamped "crop.jpg" file in the
							// ashengcai folder on external storage. The parent folders are created
							// so the crop activity can write there.
							uritempFile = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + File.separator + "ashengcai" + File.separator + System.currentTimeMillis() + "crop.jpg");
							new File(uritempFile.getPath()).getParentFile().mkdirs();
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile); // 输出保存地址
							intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
							intent.putExtra("LEFT_TITLE", "返回");
							mContext.startActivityForResult(intent, 2034);// 裁剪图片
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Holds its own copy of the images, with an empty placeholder at index 0 for the camera tile.
	 * getCount is therefore the image count plus one, and later changes to the source list do not
	 * reach it.
	 */
	private class ImageAdapter extends BaseAdapter {
		private ArrayList<MediaEntity> iList = new ArrayList<MediaEntity>();
		private final Context mContext;
		private int mItemHeight = 0;

		/**
		 * itemHeight receives columnWidth and is used for both sides of each tile, so the tiles
		 * are square.
		 */
		public ImageAdapter(Activity activity, int itemHeight, ArrayList<MediaEntity> mlist) {
			mContext = activity;
			mItemHeight = itemHeight;
			iList.add(0, new MediaEntity());
			iList.addAll(mlist);
		}

		@Override
		public int getCount() {
			return iList == null ? 0 : iList.size();
		}

		@Override
		public Object getItem(int position) {
			return iList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View back;
			// Recycled views keep their ViewHolder in the tag, so the lookups and the square
			// layout params are done only once per inflated view.
			if (convertView == null) {
				holder = new ViewHolder();
				back = LayoutInflater.from(mContext).inflate(R.layout.item_image_choose, parent, false);
				holder.iv_cache = (ImageView) back.findViewById(R.id.iv_cache);
				holder.iv_cache.setLayoutParams(new RelativeLayout.LayoutParams(mItemHeight, mItemHeight));
				holder.iv_choose = (ImageView) back.findViewById(R.id.iv_choose);
				// This screen picks a single image, so the selection marker is hidden when each
				// cell is inflated.
				holder.iv_choose.setVisibility(View.GONE);
				back.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				back = convertView;
			}
			if (position == 0) {
				holder.iv_cache.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// A recycled cell may still have a pending image load. Cancelling it stops a late
				// image from covering the camera icon.
				mImageLoader.cancelDisplayTask(holder.iv_cache);
				holder.iv_cache.setImageResource(R.drawable.take_photo_selector);
			} else {
				holder.iv_cache.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The empty placeholder shows until the loader delivers this cell's image, so a
				// recycled cell never briefly shows its old picture.
				holder.iv_cache.setImageResource(R.drawable.empty_photo);
				MediaEntity iMedia = iList.get(position);
				mImageLoader.displayImage("file://" + iMedia.filePath, holder.iv_cache);
				if (iMedia.ischoose) {
					holder.iv_choose.setImageResource(R.drawable.item_choose_y);
				} else {
					holder.iv_choose.setImageResource(R.drawable.item_choose_n);
				}
			}
			return back;
		}

		class ViewHolder {
			ImageView iv_cache;
			ImageView iv_choose;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// CameraActivity returns the photo path in "pic" and the rotation in "degree".
			if (requestCode == 12) {// 从相机取图片
				if (resultCode == RESULT_OK) {
					try {
						File filetemp = new File(data.getStringExtra("pic"));
						int rotate = data.getIntExtra("degree", 0);
						if (filetemp.exists()) {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = false;// 很重要
							Bitmap bitmap = BitmapFactory.decodeFile(filetemp.getPath(), opts);
							if (rotate != 0) {
								Matrix matrix = new Matrix();
								// Rotating by 360 minus the reported degree turns the image back.
								// For example, a degree of 90 gives setRotate(270), and the width
								// and height of the new bitmap are swapped.
								matrix.setRotate(360 - rotate);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							}
							// The possibly rotated bitmap is saved as a new JPEG at quality 60.
							// The finally block closes the stream even if compress throws.
							cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ashengcai" + File.separator + System.currentTimeMillis() + ".jpg");
							cameraFile.getParentFile().mkdirs();
							FileOutputStream out = new FileOutputStream(cameraFile);
							try {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
								out.flush();
							} finally {
								out.close();
							}
							// Without cropping, the recompressed copy's path is returned and the
							// activity finishes. The return skips the super call below.
							if (!crop) {// 不裁剪
								Intent intent = new Intent();
								intent.putExtra("coverPage", cameraFile.getPath());
								mContext.setResult(RESULT_OK, intent);
								mContext.finish();
								return;
							} else {
								Intent intent = new Intent("com.android.camera.action.CROP");
								Uri uri = Uri.fromFile(cameraFile);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                                    uri = FileProvider.getUriForFile(mContext, "com.alrovia.fileprovider", cameraFile);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
								intent.setDataAndType(uri, "image/*");
								intent.putExtra("crop", "true");
								if (aspect) {
									intent.putExtra("aspectX", aspectX);
									intent.putExtra("aspectY", aspectY);
									intent.putExtra("outputX", outputX);
									intent.putExtra("outputY", outputY);
								}
								intent.putExtra("scale", true);
								intent.putExtra("scaleUpIfNeeded", true);
								// This file goes in the same folder that was created for
								// cameraFile above, so no extra mkdirs is needed here.
								uritempFile = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + File.separator + "ashengcai" + File.separator + System.currentTimeMillis() + "crop.jpg");
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile); // 输出保存地址
								intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
								intent.putExtra("LEFT_TITLE", "返回");
								startActivityForResult(intent, 2034);// 裁剪图片
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Request 2034 means a crop has finished, whether it started from the gallery or
				// the camera. The result path is resolved from uritempFile.
				if (requestCode == 2034) {
					if (resultCode == RESULT_OK) {// 剪切完毕
						try {
							Logger.e("", "裁剪完毕");
							String path = ToolsUtil.getImageAbsolutePath(mContext, uritempFile);
							Logger.e("", "裁剪完成" + path);
							// Only the cropped image is returned, so the intermediate camera copy
							// is removed. After a gallery pick cameraFile is null, and nothing is
							// deleted.
							if (null != cameraFile && cameraFile.exists()) {
								cameraFile.delete();
							}
							Intent intent = new Intent();
							intent.putExtra("coverPage", path);
							mContext.setResult(RESULT_OK, intent);
							mContext.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Runs after the handling above for every request code, except the no-crop camera path
			// that returned early.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
