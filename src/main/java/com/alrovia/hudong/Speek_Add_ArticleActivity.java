/*
 * Lets the user compose and publish a post of text, photos and video, or audio, chosen by the
 * "addType" intent extra, and submit it to URL.AddHot. onCreate reads the extras, shows the
 * matching panel and wires the publish button. Text posts go straight onto the Volley queue. Media
 * posts first upload each file in mlist on a background task, collect the returned URLs, then post
 * them as JSON arrays. mlist is shared by the grid adapter, the publish handler and
 * onActivityResult, which refills it when the picker or recorder started with request code 46
 * returns.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.MediaEntity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class Speek_Add_ArticleActivity extends BasePermissionActivity {
	private TextView top_left_tv;// 取消
	private TextView top_right;// 发布
	private TextView tv_help;
	private EditText et_title;
	private EditText et_content;
	private EditText et_content2;// 内容2
	private GridView tablegrid;// 表格
	private LinearLayout ll_add_text;// 添加文字
	private LinearLayout ll_add_media;// 添加媒体
	private Activity mContext;
	private MyMediaAdapter mediaAdapter;
	/**
	 * Selected media for the grid and the upload loop; camera mode may replace it with the list
	 * passed in "MediaData", so code must not hold an older reference.
	 */
	private ArrayList<MediaEntity> mlist = new ArrayList<MediaEntity>();
	private int width;// 屏幕宽度
	/**
	 * Columns that fit at 180 px each; columnWidth divides the width left after 32dp of padding
	 * among them, minus 10dp spacing per cell.
	 */
	private int numColumns;
	private int columnWidth;
	private MyProgressDialog pd;
	/**
	 * One of "type_txt", "type_camera" or "type_audio"; it picks the panel shown, the publish
	 * branch and what the add tile opens.
	 */
	private String addType;// 添加类型:添加文字,照片和视频,语音
	private String UserID;
	private String articleType;// 文章类型
	private String tempClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speek_article);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		UserID = SharedUtil.getFriendId(mContext);
		// Falls back to a fixed id when no id is stored, so the request parameters and token
		// always have a user value.
		if (UserID == null || UserID.equals("")) {
			UserID = "10009";
		}
		articleType = getIntent().getStringExtra("articleType");
		tempClass = getIntent().getStringExtra("tempClass");

		View top_view = findViewById(R.id.top_view);// 头部view
		top_left_tv = (TextView) top_view.findViewById(R.id.top_left_tv);
		top_left_tv.setText("取消");
		top_left_tv.setVisibility(View.VISIBLE);
		top_left_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_right = (TextView) top_view.findViewById(R.id.top_right);
		top_right.setText("发布");
		top_right.setTextColor(mContext.getResources().getColor(R.color.green_txt));
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发布按钮
				if (addType != null && addType.equals("type_txt")) {
					final String title = et_title.getText().toString().trim();
					final String content = et_content.getText().toString().trim();
					if (title.length() == 0) {
						DialogUtil.showToast(mContext, "标题不能为空!");
						return;
					}
					if (content.length() == 0) {
						DialogUtil.showToast(mContext, "内容不能为空!");
						return;
					}
					if (pd != null && !pd.isShowing()) {
						// show returns the dialog that is actually displayed, so it replaces pd;
						// the callbacks later dismiss that same instance.
						pd = pd.show(mContext, "正在提交...", true, null);
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("text", content);// 内容
					params.put("title", title);// 标题
					params.put("device", "android");
					params.put("articleType", articleType);
					if(tempClass != null){
						params.put("tempClass", tempClass);
					}
					params.put("UserId", UserID);
					// The token is the uppercased 32-char MD5 of articleType, UserID and a fixed
					// suffix joined by "|"; every branch builds it the same way, so a change must
					// be made in all three.
					String securityToken = MD5Util.md5To32(articleType + "|" + UserID + "|SALT_PLACEHOLDER").toUpperCase();
					params.put("token", securityToken);

					PostResquest.LogURL("接口", URL.AddHot, params, "发文字");
					// Posts with method 1 (POST in Volley's numbering); the listener handles both
					// outcomes and always dismisses the progress dialog.
					SCApplication.mQueue.add(new PostResquest(params, 1, URL.AddHot, new Listener<String>() {

						@Override
						public void onResponse(String response) {
							if (pd != null) {
								pd.dismiss();
							}
							response = NetUtil.JSONTokener(response);
							Logger.e("接口", response);
							String[] resultArray = ParserJson.getCreateGroupResult(response);
							// The parsed result holds a status code first and a message second;
							// "1" means accepted, so the screen returns RESULT_OK to its caller
							// and closes; otherwise the server message, or a default, is shown.
							if (resultArray[0].equals("1")) {
								DialogUtil.showToast(mContext, "提交成功，等待审核");
								Intent intent = new Intent();
								mContext.setResult(RESULT_OK, intent);
								finish();
								overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
							} else {
								DialogUtil.showToast(mContext, resultArray[1] != null ? resultArray[1] : "提交失败，请重试");
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (pd != null) {
								pd.dismiss();
							}
							PostResquest.showError(mContext);
						}
					}));
					// 发送照片和视频
				} else if (addType != null && addType.equals("type_camera")) {
					// Camera branch needs at least one picked item; the upload runs off the UI
					// thread on the data task manager.
					if (mlist.size() == 0) {
						DialogUtil.showToast(mContext, "请先选择视频或图片");
						return;
					}
					if (pd != null && !pd.isShowing()) {
						pd = pd.show(mContext, "正在上传...", true, null);
						pd.setCanceledOnTouchOutside(false);
					}
					// Read before the task starts, since the background thread cannot read the
					// EditText directly.
					final String content2 = et_content2.getText().toString().trim();
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

						@Override
						public void onTaskNumChanged(int aTaskNum) {}

						@Override
						public void execute() {

							ArrayList<String> imageUrlList = new ArrayList<String>();// 图片链接列表
							ArrayList<String> videoUrlList = new ArrayList<String>();// 视频链接列表
							boolean uploadFailed = false;

							// Each existing file is read whole into memory and uploaded; images
							// (type 1) and videos (type 2) add their URLs to separate lists. A
							// failed parse or any exception sets uploadFailed, while a missing
							// file is skipped without setting it.
							for (int i = 0; i < mlist.size(); i++) {
								try {
									File imageFile = new File(mlist.get(i).filePath);
									if (imageFile.exists()) {
										Logger.d("上传文件", imageFile.getName());
										FileInputStream fis = new FileInputStream(imageFile);
										byte[] buffer = new byte[fis.available()];
										fis.read(buffer);
										fis.close();
										// The last argument tells the upload whether the item is
										// taller than it is wide.
										String response = NetUtil.uploadFile(mContext, UserID, imageFile.getName(), buffer, mlist.get(i).height > mlist.get(i).width);
										Logger.e("上传结果", response);
										if (mlist.get(i).type == 1) {// 图片
											String imageUrl = ParserJson.getImageJson(response);
											if (imageUrl != null) {
												imageUrlList.add(imageUrl);
											} else {
												uploadFailed = true;
											}
										}
										if (mlist.get(i).type == 2) {// 视频
											String videoUrl = ParserJson.getVedioJson(response);
											if (videoUrl != null) {
												videoUrlList.add(videoUrl);
											} else {
												uploadFailed = true;
											}
										}
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									uploadFailed = true;
								} catch (Exception e) {
									e.printStackTrace();
									uploadFailed = true;
								}
							}
							// View.post moves the dialog text change back to the UI thread.
							top_right.post(new Runnable() {

								@Override
								public void run() {
									if (pd != null) {
										pd.setMessage("正在提交...");
									}
								}
							});
							// 上传到接口
							if (!uploadFailed && (videoUrlList.size() > 0 || imageUrlList.size() > 0)) {
								// Reached only when no upload failed and at least one URL came
								// back, so skipped missing files alone never lead to a post with
								// no media.
								String imageArray = ParserJson.getJsonArray(imageUrlList);
								String videoArray = ParserJson.getJsonArray(videoUrlList);

								Map<String, String> params = new HashMap<String, String>();
								// With a caption it serves as both text and title; without one the
								// title is the name for articleType followed by "分享".
								if (content2.length() > 0) {
									params.put("text", content2);
									params.put("title", content2);
								} else {
									params.put("title", ToolsUtil.getTitleName(articleType) + "分享");
								}
								params.put("device", "android");
								params.put("articleType", articleType);
								if(tempClass != null){
									params.put("tempClass", tempClass);
								}
								params.put("UserId", UserID);
								params.put("hotImage", imageArray);
								params.put("hotVideo", videoArray);
								String securityToken = MD5Util.md5To32(articleType + "|" + UserID + "|SALT_PLACEHOLDER").toUpperCase();
								params.put("token", securityToken);

								PostResquest.LogURL("接口", URL.AddHot, params, "发视频和图片");
								SCApplication.mQueue.add(new PostResquest(params, 1, URL.AddHot, new Listener<String>() {
									@Override
									public void onResponse(String response) {
										if (pd != null) {
											pd.dismiss();
										}
										response = NetUtil.JSONTokener(response);
										Logger.e("接口", response);
										String[] resultArray = ParserJson.getCreateGroupResult(response);
										if (resultArray[0].equals("1")) {
											DialogUtil.showToast(mContext, "提交成功，等待审核");
											Intent intent = new Intent();
											mContext.setResult(RESULT_OK, intent);
											finish();
											overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
										} else {
											DialogUtil.showToast(mContext, resultArray[1] != null ? resultArray[1] : "提交失败，请重试");
										}
									}
								}, new ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										PostResquest.showError(mContext);
										if (pd != null) {
											pd.dismiss();
										}
									}
								}));
							} else {
								// Covers both a failed upload and an empty result; the toast and
								// dismiss run on the UI thread.
								top_right.post(new Runnable() {
									@Override
									public void run() {
										DialogUtil.showToast(mContext, "图片或视频上传失败，请稍后重试");
										if (pd != null) {
											pd.dismiss();
										}
									}
								});
							}
						}
					});
					// 发布语音
				} else if (addType != null && addType.equals("type_audio")) {
					// Audio branch: same flow as the camera branch, but every uploaded file's URL
					// is parsed as audio and sent as "hotAudio".
					if (mlist.size() == 0) {
						DialogUtil.showToast(mContext, "请先选择音频");
						return;
					}
					if (pd != null && !pd.isShowing()) {
						pd = pd.show(mContext, "正在上传...", true, null);
						pd.setCanceledOnTouchOutside(false);
					}
					final String content2 = et_content2.getText().toString().trim();
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

						@Override
						public void onTaskNumChanged(int aTaskNum) {}

						@Override
						public void execute() {

							ArrayList<String> audioUrlList = new ArrayList<String>();// 语音链接列表
							boolean uploadFailed = false;
							for (int i = 0; i < mlist.size(); i++) {
								try {
									File audioFile = new File(mlist.get(i).filePath);
									if (audioFile.exists()) {
										Logger.d("上传文件", audioFile.getName());
										FileInputStream fis = new FileInputStream(audioFile);
										byte[] buffer = new byte[fis.available()];
										fis.read(buffer);
										fis.close();
										// Also sends the height-versus-width flag, taken from the
										// entity's fields even though it is audio.
										String response = NetUtil.uploadFile(mContext, UserID, audioFile.getName(), buffer, mlist.get(i).height > mlist.get(i).width);
										Logger.d("上传文件", response);
										String audioUrl = ParserJson.getAudioJson(response);
										if (audioUrl != null) {
											audioUrlList.add(audioUrl);
										} else {
											uploadFailed = true;
										}
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									uploadFailed = true;
								} catch (Exception e) {
									e.printStackTrace();
									uploadFailed = true;
								}
							}
							top_right.post(new Runnable() {
								@Override
								public void run() {
									if (pd != null) {
										pd.setMessage("正在提交...");
									}
								}
							});
							// 上传到接口
							if (!uploadFailed && audioUrlList.size() > 0) {
								// Runs only if every audio upload returned a URL and at least one
								// did.
								String audioArray = ParserJson.getJsonArray(audioUrlList);
								Map<String, String> params = new HashMap<String, String>();
								if (content2.length() > 0) {
									params.put("text", content2);
									params.put("title", content2);
								} else {
									params.put("title", ToolsUtil.getTitleName(articleType) + "分享");
								}
								params.put("device", "android");
								params.put("articleType", articleType);
								if(tempClass != null){
									params.put("tempClass", tempClass);
								}
								params.put("UserId", UserID);
								params.put("hotAudio", audioArray);
								String securityToken = MD5Util.md5To32(articleType + "|" + UserID + "|SALT_PLACEHOLDER").toUpperCase();
								params.put("token", securityToken);

								PostResquest.LogURL("接口", URL.AddHot, params, "发音频");
								SCApplication.mQueue.add(new PostResquest(params, 1, URL.AddHot, new Listener<String>() {
									@Override
									public void onResponse(String response) {
										if (pd != null) {
											pd.dismiss();
										}
										response = NetUtil.JSONTokener(response);
										Logger.e("接口", response);
										String[] resultArray = ParserJson.getCreateGroupResult(response);
										if (resultArray[0].equals("1")) {
											DialogUtil.showToast(mContext, "提交成功，等待审核");
											Intent intent = new Intent();
											mContext.setResult(RESULT_OK, intent);
											finish();
											overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
										} else {
											DialogUtil.showToast(mContext, resultArray[1] != null ? resultArray[1] : "提交失败，请重试");
										}
									}
								}, new ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										PostResquest.showError(mContext);
										if (pd != null) {
											pd.dismiss();
										}
									}
								}));
							} else {
								top_right.post(new Runnable() {
									@Override
									public void run() {
										DialogUtil.showToast(mContext, "视频上传失败，请稍后重试");
										if (pd != null) {
											pd.dismiss();
										}
									}
								});
							}
						}
					});
				}
			}
		});
		et_title = (EditText) findViewById(R.id.et_title);// 标题
		et_content = (EditText) findViewById(R.id.et_content);// 内容
		et_content2 = (EditText) findViewById(R.id.et_content2);// 内容2
		TextView top_title = (TextView) top_view.findViewById(R.id.top_title);
		ll_add_text = (LinearLayout) findViewById(R.id.ll_add_text);// 添加文字
		ll_add_media = (LinearLayout) findViewById(R.id.ll_add_media);// 添加媒体
		// Read after the publish listener is set, which is fine because the listener checks
		// addType only when clicked.
		addType = getIntent().getStringExtra("addType");
		if (addType != null && addType.equals("type_txt")) {
			top_title.setText("发文字");
			ll_add_text.setVisibility(View.VISIBLE);
		}
		tablegrid = (GridView) findViewById(R.id.tablegrid);
		// 计算每个条目宽度
		width = ToolsUtil.getScreenPixels(mContext)[0];
		numColumns = width / 180;
		// Example: width 1080 gives 6 columns; if 32dp is 96 px and 10dp is 30 px, columnWidth =
		// (1080 − 96) / 6 − 30 = 134.
		columnWidth = (width - DensityUtil.dip2px(mContext, 32)) / numColumns - DensityUtil.dip2px(mContext, 10);
		tablegrid.setColumnWidth(columnWidth);

		// 发照片和视频
		if (addType != null && addType.equals("type_camera")) {
			top_title.setText("发视频和图片");
			ll_add_media.setVisibility(View.VISIBLE);
			// Media picked before this screen opened arrives here; if absent, mlist stays the
			// empty list.
			ArrayList<MediaEntity> list = (ArrayList<MediaEntity>) getIntent().getSerializableExtra("MediaData");
			if (list != null) {
				mlist = list;
			}

			setViewHeight(mlist.size());
			mediaAdapter = new MyMediaAdapter(mContext, columnWidth);
			tablegrid.setAdapter(mediaAdapter);
			
		}
		// 发语音
		if (addType != null && addType.equals("type_audio")) {
			top_title.setText("发语音");
			ll_add_media.setVisibility(View.VISIBLE);
			
			// Audio mode starts empty and fills only through onActivityResult.
			setViewHeight(mlist.size());
			mediaAdapter = new MyMediaAdapter(mContext, columnWidth);
			tablegrid.setAdapter(mediaAdapter);
		}

		tv_help = (TextView) findViewById(R.id.tv_help);
		tv_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BookWebActivity.class);
				intent.putExtra("url", URL.Add_Article_HELP);
				intent.putExtra("title", "图文说明");
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * 设置视图高度
	 */
	private void setViewHeight(int n) {
		// The +1 leaves room for the add tile: with 6 columns, 5 items plus the tile fit in 1 row,
		// and 6 items push the tile to a 2nd row (row = 6/6 + 1 = 2).
		int row = n / numColumns + 1;
		// Each row is a cell plus 10dp spacing; 138dp is added for the rest of the panel.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row * (columnWidth + DensityUtil.dip2px(mContext, 10)) + DensityUtil.dip2px(mContext, 138));
		ll_add_media.setLayoutParams(params1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择媒体返回
		if (requestCode == 46 && resultCode == RESULT_OK) {
			// Both MultipleCameraActivity and AudioRecorderActivity return with request code 46
			// and a "MediaData" list.
			if (data.getSerializableExtra("MediaData") != null) {
				ArrayList<MediaEntity> list = (ArrayList<MediaEntity>) data.getSerializableExtra("MediaData");
				if (list != null) {
					// The camera picker gets the full current list and returns the whole
					// selection, so it replaces mlist; the recorder returns new items, which are
					// appended.
					if(this.addType != null && this.addType.equals("type_camera")){
						mlist.clear();
					}
					mlist.addAll(list);

					setViewHeight(mlist.size());
					mediaAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Grid adapter over mlist with one extra trailing cell that acts as the add button; it reads
	 * the outer activity's mlist, addType and tablegrid directly.
	 */
	private class MyMediaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One more than the list size, for the add tile; an empty list still shows the tile.
			return mlist != null ? mlist.size() + 1 : 1;
		}

		@Override
		public Object getItem(int position) {
			// Null marks the add tile at the last position.
			return position == mlist.size() ? null : mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater inflater;
		private final Activity mContext;
		private int mItemHeight;
		private ImageLoader mImageLoader = ImageLoader.getInstance();

		/**
		 * mItemHeight is the column width, so each thumbnail is a square 5dp smaller than its
		 * cell.
		 */
		public MyMediaAdapter(Activity context, int mItemHeight) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = context;
			this.mItemHeight = mItemHeight;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_media_info, null);
				holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
				// Sizing and margins are set once when the row view is created; recycled views
				// keep them.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mItemHeight - DensityUtil.dip2px(mContext, 5), mItemHeight - DensityUtil.dip2px(mContext, 5));
				params.setMargins(0, DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5), 0);
				holder.iv_photo_view.setLayoutParams(params);
				holder.iv_photo_delete = (ImageView) convertView.findViewById(R.id.iv_photo_delete);
				holder.iv_photo_play = (ImageView) convertView.findViewById(R.id.iv_photo_play);
				holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);

				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(mItemHeight - DensityUtil.dip2px(mContext, 5), LayoutParams.WRAP_CONTENT);
				params1.setMargins(0, 0, DensityUtil.dip2px(mContext, 5), 0);
				params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				holder.tv_duration.setLayoutParams(params1);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 添加
			if (position == mlist.size()) {
				// Add tile: hides the delete, play and duration overlays a recycled view may still
				// show, and clears the tag so pending video thumbnails never land on it.
				holder.iv_photo_view.setImageResource(R.drawable.friend_add_pic);
				holder.iv_photo_view.setTag(null);
				holder.iv_photo_view.setBackgroundResource(R.color.transparent);
				holder.iv_photo_delete.setVisibility(View.GONE);
				holder.iv_photo_play.setVisibility(View.GONE);
				holder.tv_duration.setVisibility(View.GONE);
				holder.iv_photo_view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Camera mode passes mlist so the picker starts with the current
						// selection.
						if (addType != null && addType.equals("type_camera")) {
							Intent intent = new Intent(mContext, MultipleCameraActivity.class);
							intent.putExtra("LEFT_TITLE", "返回");
							intent.putExtra("type", 0);
							intent.putExtra("MediaData", mlist);
							mContext.startActivityForResult(intent, 46);
						}else if (addType != null && addType.equals("type_audio")) {
							// Audio items are capped at 9, checked only here before opening the
							// recorder.
							if (mlist.size() >= 9) {
								DialogUtil.showToast(mContext, "文件数量已达上限");
								return;
							}
							Intent intent = new Intent(mContext, AudioRecorderActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("LEFT_TITLE", "返回");
							mContext.startActivityForResult(intent, 46);
							mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
						}
					}
				});
			} 
			else {
				final MediaEntity bean = mlist.get(position);
				// The tag ties this view to its entity, so async work can tell whether the view
				// was recycled for another item.
				holder.iv_photo_view.setTag(bean);
				if (bean.type == 1) {
					holder.iv_photo_delete.setVisibility(View.VISIBLE);
					holder.iv_photo_play.setVisibility(View.GONE);
					holder.tv_duration.setVisibility(View.GONE);
					holder.iv_photo_view.setImageResource(R.color.background);
					mImageLoader.displayImage("file://" + bean.filePath, holder.iv_photo_view);
					holder.iv_photo_view.setBackgroundResource(R.color.transparent);
				}
				if (bean.type == 2) {
					holder.iv_photo_view.setImageResource(R.color.background);// 设置背景
					final ViewHolder videoHolder = holder;
					// Video thumbnails are decoded on the image task manager to keep the UI thread
					// free; the cell shows the background color until then.
					TaskManagerFactory.createImageTaskManager().addTask(new ITask() {

						@Override
						public void onTaskNumChanged(int aTaskNum) {}

						@Override
						public void execute() {
							final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(bean.filePath, MediaStore.Images.Thumbnails.MINI_KIND);
							if (bitmap != null) {
								tablegrid.post(new Runnable() {
									@Override
									public void run() {
										// Sets the bitmap only if the view still shows the same
										// entity, otherwise a recycled cell would get another
										// video's thumbnail.
										if (videoHolder.iv_photo_view.getTag() == bean)
											videoHolder.iv_photo_view.setImageBitmap(bitmap);
									}
								});
							}
						}
					});
					holder.iv_photo_view.setBackgroundResource(R.color.transparent);
					holder.iv_photo_delete.setVisibility(View.VISIBLE);
					holder.iv_photo_play.setImageResource(R.drawable.play_sp);// 设置视频播放按钮(视频)
					holder.iv_photo_play.setVisibility(View.VISIBLE);
					holder.tv_duration.setVisibility(View.VISIBLE);// 时长
					holder.tv_duration.setText(ToolsUtil.getTime(bean.duration));// 时长
				}
				// Audio items show no image, only a stroked background with a play icon and the
				// duration.
				if (bean.type == 3) {
					holder.iv_photo_view.setImageResource(R.color.transparent);// 设置背景
					holder.iv_photo_view.setBackgroundResource(R.drawable.bg_white_stroke);// 设置背景
					holder.iv_photo_play.setImageResource(R.drawable.play_yp);// 设置语音播放按钮
					holder.iv_photo_play.setVisibility(View.VISIBLE);
					holder.iv_photo_delete.setVisibility(View.VISIBLE);// 设置删除按钮
					holder.tv_duration.setVisibility(View.VISIBLE);// 时长
					holder.tv_duration.setText(ToolsUtil.getTime(bean.duration));// 时长
				}

				holder.iv_photo_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses the position captured when this cell was bound, then refreshes the
						// grid and shrinks the panel height to match.
						mlist.remove(position);
						mediaAdapter.notifyDataSetChanged();
						setViewHeight(mlist.size());
					}
				});
				holder.iv_photo_view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// In camera mode a tap previews the whole list from this item; in audio
						// mode it opens the recorder with this entity, and the result is not
						// awaited.
						if (addType != null && addType.equals("type_camera")) {
							Intent intent = new Intent();
							if (mlist.size() > 0) {
								intent.setClass(mContext, MediaPreviewActivity.class);
								intent.putExtra("mediaList", mlist);
								intent.putExtra("position", position);
								mContext.startActivity(intent);
								mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
							}
						} else if (addType != null && addType.equals("type_audio")) {
							Intent intent = new Intent(mContext, AudioRecorderActivity.class);
							intent.putExtra("LEFT_TITLE", "返回");
							intent.putExtra("type", 1);
							intent.putExtra("audio", (Serializable) mlist.get(position));
							mContext.startActivity(intent);
							mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
						}
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iv_photo_view;// 媒体照片
			ImageView iv_photo_delete;// 媒体删除
			ImageView iv_photo_play;// 播放按钮
			public TextView tv_duration;// 显示时长
		}
	}
}
