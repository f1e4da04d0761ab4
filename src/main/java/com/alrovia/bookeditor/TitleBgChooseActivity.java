/*
 * Lets the user choose a title background for a book and hands the chosen title HTML back to the
 * caller as the "titleHtml" result extra. The grid shows an upload header plus the entries in
 * mTitleList, which starts with one built-in entry and grows page by page from the server through
 * LoadMoreAdapterWrapper and requestData. Tapping an entry either returns its HTML directly or
 * fetches it by id. The upload sheet goes one of two ways: a photo picked in SingleCameraActivity
 * (request 89), or a shot from CameraActivity (request 12) that is rotated, saved and sent to a
 * system crop (request 2034). Either way the image reaches upLoadImg, which turns the uploaded
 * image's URL into the title HTML. The cameraFile and uritempFile fields carry state between those
 * activity results.
 */
package com.alrovia.bookeditor;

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
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.LoadMoreAdapterWrapper;
import com.alrovia.adapter.RcvBaseAdapter;
import com.alrovia.crop.FileUtil;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.hudong.SingleCameraActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleBgChooseActivity extends BasePermissionActivity {

	private Activity mContext;
	private RecyclerView recyclerView;
	/**
	 * Owned by the activity; the adapter first gets a copy, and after the first loaded page
	 * setList hands it this very list. An entry at index i appears at adapter position i + 1
	 * because of the header.
	 */
	private List<TitleBgEntity> mTitleList = new ArrayList<>();

	private TitleBgAdapter rootAdapter;

	private TranslateAnimation mHiddenBottom;
	private TranslateAnimation mShowBottom;

	private RelativeLayout rl_photo_window_bg;
	private LinearLayout ll_photo_window;
	private TextView tv_cancer, tv_photo, tv_camera;

	private MyProgressDialog pd;

	/**
	 * Rotated camera shot written before cropping; deleted once the crop result arrives.
	 */
	private File cameraFile;// 照相后的临时图片
	/**
	 * Where the crop writes its output; read back when request 2034 returns.
	 */
	private Uri uritempFile;

	protected DisplayImageOptions options;
	/**
	 * Screen size in pixels; index 0 (the width) sets the crop aspect and output size.
	 */
	private int[] screen;
	protected boolean isLoading = true;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_bg_choose);
		mContext = this;
		// Caches in memory only and rounds preview corners with a radius of 10.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(false).considerExifParams(true).displayer(new RoundedBitmapDisplayer(10)).build();
		screen = ToolsUtil.getScreenPixels(this);
		pd = new MyProgressDialog(mContext);
		// Slides the sheet from its place down by its own height. The 200 ms duration matches the
		// delay before the backdrop is set to GONE.
		mHiddenBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenBottom.setDuration(200);
		// Moves the sheet from one own-height below its place back up into view.
		mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowBottom.setDuration(200);
		initView();
	}

	private void initView() {
		View topView = findViewById(R.id.top_view);
		TextView titleTextView = (TextView) findViewById(R.id.top_title);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText("选择标题背景");
		View bottomView = topView.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);
		View backView = topView.findViewById(R.id.iv_top_left);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rl_photo_window_bg = (RelativeLayout) findViewById(R.id.rl_photo_window_bg);
		ll_photo_window = (LinearLayout) findViewById(R.id.ll_photo_window);
		tv_cancer = (TextView) findViewById(R.id.tv_cancer);
		tv_photo = (TextView) findViewById(R.id.tv_photo);
		tv_camera = (TextView) findViewById(R.id.tv_camera);

		recyclerView = (RecyclerView) findViewById(R.id.rv_root);
		recyclerView.setHasFixedSize(true);
		final int[] screen = ToolsUtil.getScreenPixels(this);
		// Fits as many 140 dp columns as the width allows, never fewer than one. Example: 1080 px
		// wide at density 3 gives 140 dp = 420 px and 1080 / 420 = 2 columns.
		int spanCount = Math.max(1, screen[0] / DensityUtil.dip2px(this, 140));
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
		recyclerView.setLayoutManager(gridLayoutManager);
		// Column width after 32 dp of side padding and 12 dp between columns. Example: (1080 - 96
		// - 36) / 2 = 474 px. It is set here, before the adapter exists, because TitleBgVH reads
		// it when it sizes each preview.
		spanWidth = (screen[0] - DensityUtil.dip2px(this, 32)
				- DensityUtil.dip2px(this, 12) * (spanCount - 1)) / spanCount;

		View headerView = LayoutInflater.from(this).inflate(R.layout.title_bg_choose_header, recyclerView, false);
		headerView.findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rl_photo_window_bg.setVisibility(View.VISIBLE);
				ll_photo_window.startAnimation(mShowBottom);
			}
		});

		// Lets the slide-down finish before the backdrop disappears; hiding it at once would cut
		// the animation short.
		rl_photo_window_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_photo_window.startAnimation(mHiddenBottom);
				rl_photo_window_bg.postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_photo_window_bg.setVisibility(View.GONE);
					}
				}, 200);
			}
		});

		// Cancel reuses the backdrop's close path, so both close the sheet the same way.
		tv_cancer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_photo_window_bg.performClick();
			}
		});

		// The picked image comes back in the "coverPage" extra under request 89. The aspect and
		// output are width by width * 18 / 64; for 1080 px that is 19440 / 64 = 303 after integer
		// division.
		tv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SingleCameraActivity.class);
				intent.putExtra("aspect", true);
				intent.putExtra("aspectX", screen[0]);
				intent.putExtra("aspectY", (screen[0] * 18 / 64));
				intent.putExtra("outputX", screen[0]);
				intent.putExtra("outputY", (screen[0] * 18 / 64));
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 89);
			}
		});

		tv_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taking a photo needs external storage, because the shot and the crop output are
				// written there.
				if (!ToolsUtil.ExistSDCard()) {
					DialogUtil.showToast(TitleBgChooseActivity.this, "SD卡不存在，不能拍照");
					return;
				}

				// Opens the custom camera (request 12) only once the camera permission group is
				// granted. On rejection, a non-empty list leads to a dialog whose right button
				// opens the app settings; an empty list only shows a toast.
				GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
					@Override
					public void onPermissionGranted() {
						//自定义相机
						Intent intent = new Intent(mContext,CameraActivity.class);
						mContext.startActivityForResult(intent, 12);
					}

					@Override
					public void onPermissionReject(ArrayList<String> permissions, ArrayList<String> never_asked_permissions) {
						if (permissions.size() > 0) {
							DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?",
									"好的", "取消", new ClickCallback() {
										@Override
										public void leftClick() {

										}

										@Override
										public void rightClick() {
											GPermisson.startSettingsActivity(mContext);
										}
									});
						} else {
							DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
						}
					}
				}).request();
			}
		});

		// Built-in entry with Id 0. onItemClick returns its HTML with no request, and the
		// {BookName} placeholder is left for the editor.
		TitleBgEntity titleDetail = new TitleBgEntity();
		titleDetail.Id = 0;
		titleDetail.Name = "无标题背景";
		titleDetail.ContextHTML = "<div class=\"M-Art-Head M-Art-Head-Default\">" +
				"  <div class=\"M-Art-Title\" data-placeholder=\"请输入标题\">{BookName}</div>" +
				"</div>";
		mTitleList.add(titleDetail);

		rootAdapter = new TitleBgAdapter(headerView, mTitleList);
		// The header at position 0 and the position after the last entry (mTitleList.size() + 1)
		// take a full row; every entry takes one column.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (position == mTitleList.size() + 1 || rootAdapter.isHeader(position)) {
					return gridLayoutManager.getSpanCount();
				}
				return 1;
			}
		});
		loadMoreCommentAdapter = new LoadMoreAdapterWrapper(rootAdapter, new LoadMoreAdapterWrapper.OnLoad() {
			@Override
			public void load(int page, int size, LoadMoreAdapterWrapper.ILoadCallback callback) {
				requestData(page, size, callback);
			}
		});
		loadMoreCommentAdapter.setLoadingView(R.layout.img_item_loading);
		recyclerView.setAdapter(loadMoreCommentAdapter);
		// Clears the flag that has blocked loading since the field was set, then asks for page 0.
		// The page holds five rows, so two columns give 10 entries.
		isLoading = false;
		loadMoreCommentAdapter.requestData(0, 5*spanCount);
	}

	/**
	 * Invoked by the load-more wrapper with a zero-based page index. On a reply it checks the
	 * result flag and record count, appends the parsed entries, and reports success or end through
	 * the callback.
	 */
	private void requestData(final int page, final int size, final LoadMoreAdapterWrapper.ILoadCallback callback) {
		try {
			// Blocks overlapping page requests. The flag starts true so nothing loads until
			// initView clears it just before the first request. It is cleared again once a reply
			// or a network error has been handled.
			if (isLoading) {
				return;
			}
			isLoading = true;
			Map<String, String> map = new HashMap<>();
			map.put("pageIndex", String.valueOf(page));
			map.put("pageSize", String.valueOf(size));
			map.put("action", "GetTitleTemplate");
			PostResquest.LogURL("接口", URL.AppDatumManagement, map, "加载标题模板");
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.AppDatumManagement,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String responseData = NetUtil.JSONTokener(response);
							Logger.d(response, "加载标题模板:"+responseData);
							if (TextUtils.isEmpty(responseData)) {
								isLoading = false;
								callback.onEnd();
								return;
							}
							// Stays 0 when the result flag is not 1 or the JSON fails to parse,
							// and a 0 count ends loading.
							int result =0;
							int pageCount =0;
							try {
								JSONObject jsonObject = new JSONObject(responseData);
								if(jsonObject.getInt("result")==1) {
									result = jsonObject.getInt("recordCount");
									pageCount = jsonObject.getInt("pageCount");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (result <= 0) {
								callback.onEnd();
								return;
							}
							List<TitleBgEntity> data = ParserJson.getTitleList(responseData);
							if (data != null && data.size() != 0) {
								// Shifted by one for the header. With only the built-in entry, new
								// rows are inserted starting at position 2.
								int positionStart = mTitleList.size()+1;
								mTitleList.addAll(data);
								rootAdapter.setList(mTitleList);
								loadMoreCommentAdapter.notifyItemRangeInserted(positionStart, data.size());
								callback.onSuccess();
							} else {
								Logger.d("接口", "json数据解析错误");
								isLoading = false;
								callback.onEnd();
								return;
							}
							// Page indexes start at 0, so with pageCount 3 the reply for page 2 is
							// the last and loading ends.
							if (page == pageCount - 1) {
								callback.onEnd();
							}
							isLoading = false;
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The callback is not told here, so the wrapper is neither marked done nor
					// ended; only the toast reports the failure.
					isLoading = false;
					DialogUtil.showToast(TitleBgChooseActivity.this, "加载失败,请重试");
				}
			}));
		} catch (Exception e) {
			isLoading = false;
			e.printStackTrace();
		}
	}

	private int spanWidth;

	private LoadMoreAdapterWrapper loadMoreCommentAdapter;


	@Override
	public void onBackPressed() {
		// Back first closes the open upload sheet, the same way a tap on the backdrop does.
		if (rl_photo_window_bg.getVisibility() == View.VISIBLE) {
			rl_photo_window_bg.performClick();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Entry 0 returns its local HTML at once. Any other entry is fetched by id as "moduleId", and
	 * its model.ContextHTML is returned with RESULT_OK before the activity finishes.
	 */
	private void onItemClick(final TitleBgEntity entity) {
		try {
			if (entity.Id == 0) {
				Intent intent = new Intent();
				intent.putExtra("titleHtml", entity.ContextHTML);
				mContext.setResult(RESULT_OK, intent);
				mContext.finish();
			} else {
				// Reassigned because show returns the dialog it displays, and both listeners below
				// dismiss that dialog.
				pd = pd.show(mContext, "正在应用...", true, null);
				Map<String, String> params = new HashMap<>();
				params.put("action", "GetTitleTemplateById");
				params.put("moduleId", entity.Id + "");
				SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,
						URL.AppDatumManagement, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						String responseData = NetUtil.JSONTokener(response);
						if (!TextUtils.isEmpty(responseData)) {
							try {
								JSONObject jsonObject = new JSONObject(responseData);
								if (jsonObject.getInt("result") == 1) {
									JSONObject contentDetail = jsonObject.getJSONObject("model");
									if (contentDetail != null) {
										String titleHtml = contentDetail.getString("ContextHTML");
										Intent intent = new Intent();
										intent.putExtra("titleHtml", titleHtml);
										mContext.setResult(RESULT_OK, intent);
										mContext.finish();
										return;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Reached on an empty reply, a result other than 1, or a JSON error.
						DialogUtil.showToast(mContext, "未获取到标题模板");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						PostResquest.showError(mContext);
					}
				}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Position 0 is always the header, and position p shows mList[p - 1], so the count is one more
	 * than the list size.
	 */
	private class TitleBgAdapter extends RcvBaseAdapter<TitleBgEntity> {
		private final int ITEM_VIEW_TYPE_HEADER = 0;
		private final int ITEM_VIEW_TYPE_ITEM = 1;
		private final View header;

		private TitleBgAdapter(View header, List<TitleBgEntity> list) {
			if (header == null) {
				throw new IllegalArgumentException("header may not be null");
			}
			this.header = header;
			// Copied at construction; from the first loaded page on, setList replaces it with the
			// activity's list.
			this.mList = new ArrayList<>(list);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == ITEM_VIEW_TYPE_HEADER) {
				return new HeaderVH(header);
			}
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_bg_choose, parent, false);
			return new TitleBgVH(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try {
				if (isHeader(position)) {
					return;
				}
				final TitleBgVH mHolder = (TitleBgVH) holder;
				// Minus one skips the header slot.
				final TitleBgEntity bean = mList.get(position - 1);
				if (bean == null) {
					return;
				}
				mHolder.tv_name.setText(bean.Name);
				// Entry 0 shows a local drawable centered. Others first clear the holder's
				// recycled image, then load Thumbnail and switch to FIT_XY when it arrives.
				if(bean.Id == 0){
					mHolder.iv_preview.setImageResource(R.drawable.ic_no_title_bg);
					mHolder.iv_preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}else {
					mHolder.iv_preview.setImageResource(0);
					mImageLoader.displayImage(bean.Thumbnail, mHolder.iv_preview,
							options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
															  View view, Bitmap bitmap) {
									mHolder.iv_preview.setScaleType(ImageView.ScaleType.FIT_XY);
									((ImageView) view).setImageBitmap(bitmap);
									super.onLoadingComplete(imageUri, view, bitmap);
								}
							});
				}
				mHolder.mItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick(bean);
					}
				});
				// The in-use marker is hidden on every row.
				mHolder.iv_using.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (isHeader(position)) {
				return ITEM_VIEW_TYPE_HEADER;
			}
			return ITEM_VIEW_TYPE_ITEM;
		}

		@Override
		public int getItemCount() {
			return mList.size() + 1;
		}

		@Override
		public void setList(List<TitleBgEntity> list) {
			try {
				mList = list;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private boolean isHeader(int position) {
			return position == 0;
		}
	}

	private class HeaderVH extends RecyclerView.ViewHolder {

		private HeaderVH(View itemView) {
			super(itemView);
		}
	}

	private class TitleBgVH extends RecyclerView.ViewHolder {
		private View mItemView;
		private TextView tv_name;
		private ImageView iv_preview;
		private ImageView iv_using;

		private TitleBgVH(View itemView) {
			super(itemView);
			try {
				mItemView = itemView;
				tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				iv_preview = (ImageView) itemView.findViewById(R.id.iv_preview);
				// Preview is one column wide with a 60:138 height ratio; 474 px wide gives 474 *
				// 60 / 138 = 206 px high. The cast expects the item layout to place the preview in
				// a FrameLayout.
				FrameLayout.LayoutParams Img_params = (FrameLayout.LayoutParams) iv_preview.getLayoutParams();
				Img_params.width = spanWidth;
				Img_params.height = spanWidth * 60 / 138;
				iv_preview.setLayoutParams(Img_params);
				iv_using = (ImageView) itemView.findViewById(R.id.iv_using);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}






	/**
	 * Three results chain together. 12 (camera) saves the shot and starts a crop as 2034, 2034
	 * uploads the crop, and 89 (picker) uploads its file directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12 && resultCode == RESULT_OK) {
			try {

				File file = new File(data.getStringExtra("pic"));
				int degree = data.getIntExtra("degree", 0);
				if (file.exists()) {
					String path = file.getPath();
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
					// Turns by 360 - degree, so a shot reported at 90 is turned by 270.
					if (degree != 0) {
						Matrix m = new Matrix();
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						m.setRotate(360 - degree); // 旋转angle度
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);// 从新生成图片
					}
					// Named by timestamp and saved as JPEG at quality 60, giving the crop a file
					// to read.
					cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ashengcai"
							+ File.separator + System.currentTimeMillis() + ".jpg");
					cameraFile.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(cameraFile);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
						fos.flush();
					} finally {
						fos.close();
					}

					Intent intent = new Intent("com.android.camera.action.CROP");
					Uri uri = Uri.fromFile(cameraFile);
					// From Android 7.0, file URIs handed to another app are refused, so a
					// FileProvider content URI with a read grant is passed instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(mContext, "com.alrovia.fileprovider", cameraFile);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}

					intent.setDataAndType(uri, "image/*");
					// 开启裁剪
					intent.putExtra("crop", "true");

					// Uses the same width by width * 18 / 64 shape as the picker path, so both
					// routes yield images of one ratio.
					intent.putExtra("aspectX", screen[0]);
					intent.putExtra("aspectY", (screen[0] * 18 / 64));

					intent.putExtra("outputX", screen[0]);
					intent.putExtra("outputY", (screen[0] * 18 / 64));

					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);


					// A plain file URI built from the current time; it is kept in a field because
					// the crop result intent is not read for the path.
					uritempFile = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath()
							+ File.separator + "ashengcai" + File.separator + System.currentTimeMillis() + "crop.jpg");

					intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("LEFT_TITLE", "返回");
					startActivityForResult(intent, 2034);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 89 && resultCode == RESULT_OK) {
			try {
				upLoadImg(data.getStringExtra("coverPage"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 2034 && resultCode == RESULT_OK) {
			try {
				Logger.e("", "裁剪完毕");
				// Resolves the crop output to a path, then removes the intermediate camera file
				// before uploading.
				String imgStr = ToolsUtil.getImageAbsolutePath(mContext, uritempFile);
				Logger.e("", "裁剪完成" + imgStr);
				if (cameraFile != null && cameraFile.exists()) {
					cameraFile.delete();
				}
				upLoadImg(imgStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Runs for every request code, including ones not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Shows the progress dialog unless one is already visible, then does the work on the image
	 * task manager. It reads the file's bytes, uploads them, and expects JSON with "error" equal
	 * to "0" and a "url". Any other outcome leaves applied false and shows a toast on the UI
	 * thread.
	 */
	public void upLoadImg(final String filPath) {
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在生成图片...", true, null);
		}
		TaskManagerFactory.createImageTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskSize) {

			}

			@Override
			public void execute() {
				File file = new File(filPath);
				byte[] buffer = FileUtil.readFile(filPath);

				String result = NetUtil.uploadFile(mContext, file.getName(),
						buffer);
				boolean applied = false;
				if (result != null) {
					try {
						Logger.d(mContext.getClass().getSimpleName(), "图片上传:" + result);
						JSONObject object = new JSONObject(result);
						if (object.has("error")) {
							if (object.getString("error").equals("0")) {
								String strUrl = object.getString("url");
								String TEMPLATE_HTML = "<div class=\"M-Art-Head M-Art-Head-0\" style=\"background-image: url({bgImgUrl})\">" +
										"<div class=\"M-Art-Title\" data-placeholder=\"请输入标题\">{BookName}</div>" +
										"</div>";
								// Only the background URL is filled in; {BookName} stays for the
								// editor to replace.
								String titleHtml = TEMPLATE_HTML.replace("{bgImgUrl}",strUrl);
								Intent intent = new Intent();
								intent.putExtra("titleHtml", titleHtml);
								mContext.setResult(RESULT_OK, intent);
								mContext.finish();
								applied = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!applied) {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.showToast(mContext, "图片上传失败,请重试");
						}
					});
				}
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}


			}
		});

	}

}
