/*
 * Collects a feedback text, a contact and up to ten images, then sends them with the local log
 * file to the feedback endpoint. Images come either from a strip of recent gallery photos filled
 * by a background image task or from the system picker, whose result arrives in onActivityResult.
 * The list temp of chosen paths and the ImageAdapter beans are always updated together, and the
 * adapter keeps an "add" tile as its last item. submitFeedback copies temp, then a data task
 * compresses the images, reads the log, posts the form and hands the outcome back to the UI thread
 * through mEtFeedbackContent.post. Those UI runnables are where isSubmit is reset.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.bean.FeedbackBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.KsTools;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户反馈Activity<br>
 */
@SuppressLint("NewApi")
public class UserFeedbackActivity extends BasePermissionActivity
{
	private Activity mContext;// 当前Acity

	private Button btn_submit;// submit button

	private GridView mGvFeedbackImage;// the grid view to show gallery image

	private EditText mEtFeedbackContent;// 用户反馈内容

	private EditText mEtUserConcantWay;// 用户联系方式

	private TextView topTitle;// 标题

	private ImageView iv_top_left;// 左上角返回键

	private LinearLayout linearLayout_gridtableLayout;

	private ImageAdapter mIvAdapter;

	private LinearLayout mLlImageMaybe;

	private LinearLayout mLlImageContent;

	/**
	 * Suggested recent gallery images; null until the image task fills it, and null again after
	 * clean.
	 */
	private List<FeedbackBean> allBmps;

	private static final int IMG_WIDTH = 480;

	private static final int IMG_HEIGHT = 800;

	/**
	 * Upper bound on temp's size, checked on the add tile click, on a suggestion click and again
	 * in onActivityResult.
	 */
	private static final int MAX_IMGCOUNT = 10;

	private MyProgressDialog pd;

	/**
	 * Set to true just before the upload task is queued, and back to false only in the UI
	 * runnables for success, server error or showError, so a second tap in between only shows a
	 * toast.
	 */
	private boolean isSubmit = false;// 是否提交

	/**
	 * Paths of the attached images in the order they were added; it matches the adapter's beans
	 * minus the trailing add tile, and a copy of it is what gets uploaded.
	 */
	private List<String> temp = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_feedback);

		mContext = this;

		pd = new MyProgressDialog(mContext);// progress dialog

		View parent = findViewById(R.id.top_view);

		{
			topTitle = (TextView) parent.findViewById(R.id.top_title);

			topTitle.setText("问题反馈");

			iv_top_left = (ImageView) parent.findViewById(R.id.iv_top_left);

			iv_top_left.setVisibility(View.VISIBLE);

			iv_top_left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();// 当前Activity结束掉
				}
			});

			// 底部阴影
			parent.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

			btn_submit = (Button) findViewById(R.id.btn_submit);

			btn_submit.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					submitFeedback();// 方法功能:提交反馈信息
				}
			});

			findViewById(R.id.tv_customer).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 联系客服
					KsTools.startTalk(mContext);
				}
			});

			mEtFeedbackContent = (EditText) findViewById(R.id.user_feedback_content);

			mEtUserConcantWay = (EditText) findViewById(R.id.user_feedback_contact_way);

			mGvFeedbackImage = (GridView) findViewById(R.id.user_feedback_image);

			linearLayout_gridtableLayout = (LinearLayout) findViewById(R.id.linearLayout_gridtableLayout);

			mIvAdapter = new ImageAdapter();

			mGvFeedbackImage.setAdapter(mIvAdapter);

			// The column count is the item count plus one, so all tiles stay in a single row; with
			// only the add tile (count 1) the grid has 2 columns. It is set again after every add
			// and remove.
			mGvFeedbackImage.setNumColumns(mIvAdapter.getCount() + 1);

			mGvFeedbackImage.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					// The last position is always the add tile, because ImageAdapter keeps it at
					// the end; clicks on other tiles do nothing here, since removal goes through
					// their delete icon.
					if (position == mIvAdapter.getCount() - 1)
					{
						if (temp.size() >= MAX_IMGCOUNT)
						{
							DialogUtil.showToast(mContext, "图片数量已达上限");
						}
						else
						{
							{
								Intent intent;
								// Before KitKat a GET_CONTENT request filtered by image MIME type
								// is used, otherwise ACTION_PICK on external images; either way
								// the result is turned into a file path through the DATA column in
								// onActivityResult.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
								{
									intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.setType("image/*");
								}
								else
								{
									intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								}
								// Request code REQUEST_CODE_LOCAL must match the check in onActivityResult.
								mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_LOCAL);
							}
						}
					}
				}
			});

			mLlImageMaybe = (LinearLayout) findViewById(R.id.user_feedback_maybe);

			// Stays hidden until the background task finds at least one recent image.
			mLlImageMaybe.setVisibility(View.GONE);

			mLlImageContent = (LinearLayout) findViewById(R.id.user_feedback_image_content);

			((TextView) findViewById(R.id.tv_feedback_history)).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mContext.startActivity(new Intent(mContext, ProblemFeedBackActivity.class).putExtra("LEFT_TITLE", "返回"));
				}
			});

			findLastestPictures();

			DialogUtil.checkJPushForMsg(mContext, "为确保您反馈的问题能收到回复，需开启定向推送服务。拒绝授权将无法收到消息提醒。\n");
		}
	}

	/**
	 * 找到图库最新的几张相片
	 */
	private void findLastestPictures()
	{
		// The task loads and decodes the recent images, then does all view work in a runnable
		// posted to mEtFeedbackContent, because views must be created and added on the UI thread.
		TaskManagerFactory.createImageTaskManager().addTask(new ITask()
		{

			@Override
			public void execute()
			{
				List<String> files = ImageUtils.getLatestImageFromPhone();

				// The size arguments 160 and 256 are the same ones onActivityResult uses for
				// picked images, so thumbnails from both sources are decoded alike.
				allBmps = ImageUtils.getBitmapsFromFile(files, 160, 256);

				mEtFeedbackContent.post(new Runnable()
				{

					@Override
					public void run()
					{
						if (allBmps.size() > 0)
						{

							for (int i = 0; i < allBmps.size(); i++)
							{
								ImageView iv = new ImageView(mContext);
								iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								// Every thumbnail except the first gets 10 px of left padding to
								// separate it from its neighbour.
								if (i > 0)
								{
									iv.setPadding(10, 0, 0, 0);
								}
								iv.setImageBitmap(allBmps.get(i).getBitmap());
								// The bean travels as the tag, so the click handler recovers its
								// path and bitmap without needing an index.
								iv.setTag(allBmps.get(i));

								iv.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										FeedbackBean feedbackBean = (FeedbackBean) v.getTag();
										// Duplicates are detected by file path against temp, the
										// same test onActivityResult uses.
										if (temp.contains(feedbackBean.getBmpPath()))
										{
											DialogUtil.showToast(mContext, "您已经添加了此图片");
										}
										else if (temp.size() >= MAX_IMGCOUNT)
										{
											DialogUtil.showToast(mContext, "图片数量已达上限");
										}
										else
										{
											// The bean goes into the adapter and its path into
											// temp in the same step. The thumbnail is then removed
											// from the strip, so each suggestion can be added only
											// once, and the section is hidden when the strip is
											// empty.
											mIvAdapter.addFeedBackInfo(feedbackBean);
											mIvAdapter.notifyDataSetChanged();
											mGvFeedbackImage.setNumColumns(mIvAdapter.getCount() + 1);
											temp.add(feedbackBean.getBmpPath());
											((LinearLayout) v.getParent()).removeView(v);

											if (mLlImageContent.getChildCount() <= 0)
											{
												// 推荐的图库相片已全部添加
												mLlImageMaybe.setVisibility(View.GONE);
											}

										}
									}
								});

								mLlImageContent.addView(iv);
							}

							// 显示推荐的图库相片
							mLlImageMaybe.setVisibility(View.VISIBLE);
						}
					}
				});

			}

			@Override
			public void onTaskNumChanged(int arg0)
			{

			}
		});
	}

	/**
	 * 提交反馈信息<br>
	 */
	private void submitFeedback()
	{
		// 防止客户点击2次
		if (isSubmit)
		{
			DialogUtil.showToast(this, "正在提交中...");

			return;
		}

		// 提交内容不能为空
		if (mEtFeedbackContent.getText().toString().trim().isEmpty())
		{
			DialogUtil.showToast(this, "请先填写反馈内容");

			return;
		}

		// 联系方式不能为空
		if (mEtUserConcantWay.getText().toString().trim().isEmpty())
		{
			DialogUtil.showToast(this, "请填写您的联系方式");

			return;
		}

		// show dialog
		if ((null != pd) && !pd.isShowing())
		{
			// The dialog is shown only if it is not already up, and the instance returned by show
			// replaces pd for the later dismiss calls.
			pd = pd.show(mContext, "正在提交中..", true, null);
		}

		isSubmit = true;

		// A copy is taken so that deletions on the UI thread, or clean nulling temp, do not change
		// the list the upload loop reads.
		final List<String> paths = new ArrayList<String>(temp);

		TaskManagerFactory.createDataTaskManager().addTask(new ITask()
		{

			@Override
			public void execute()
			{
				// Insertion order is kept: img0.jpeg, img1.jpeg and so on, then the log entry
				// last.
				LinkedHashMap<String, byte[]> byteData = new LinkedHashMap<String, byte[]>();

				// A single try wraps the loop, so an exception on one image stops the loop there.
				// Images encoded before it stay in byteData and the submission still goes ahead.
				try
				{
					for (int i = 0; i < paths.size(); i++)
					{
						Bitmap imgBitmapCompress = ImageUtils.getBitmapFromFile(paths.get(i), IMG_WIDTH, IMG_HEIGHT);

						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						imgBitmapCompress.compress(Bitmap.CompressFormat.JPEG, 40, baos);

						// The bytes sent come from Bitmap2Bytes at JPEG quality 80 and are keyed
						// by index; the third path, for example, becomes "img2.jpeg".
						byte[] Bytes = Bitmap2Bytes(imgBitmapCompress);

						Logger.i("问题反馈", "图片" + i + "大小:" + Bytes.length);

						byteData.put("img" + i + ".jpeg", Bytes);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				/* 上传日志文件 */
				File f = new File(ToolsUtil.PATH_LOG, "scebooklog.txt");

				// The log is optional. When it exists and a friend id is stored, it is uploaded on
				// its own through NetUtil.uploadLog and also attached under "errorLog" + id +
				// ".txt", so id "42" gives "errorLog42.txt".
				if (f.exists())
				{
					FileInputStream logFis = null;

					try
					{
						logFis = new FileInputStream(f);

						byte[] byteLog = new byte[logFis.available()];

						logFis.read(byteLog);

						String userId = SharedUtil.getFriendId(mContext);

						if (userId != null)
						{
							String result = NetUtil.uploadLog(mContext, userId, byteLog);

							Logger.i("上传日志", result);

							byteData.put("errorLog" + userId + ".txt", byteLog);
						}
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (logFis != null)
						{
							try
							{
								logFis.close();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}

				String result = null;

				ArrayList<NameValuePair> arrayList = parseFeedbackInfo();

				// With no images and no log the plain form post is used; otherwise the overload
				// that also takes byteData sends the files alongside the fields.
				if (byteData.isEmpty())
				{
					result = HttpUtil.requestByPost(mContext, URL.AddUserFeedBack, arrayList);
				}
				else
				{
					result = HttpUtil.requestByPost(mContext, URL.AddUserFeedBack, arrayList, byteData);

					// 只记录参数个数，不记录令牌和联系方式
					Logger.e("问题反馈", "params----" + arrayList.size() + "screen----" + byteData.size());
				}

				// A null response is treated as failure, and showError performs the UI reset on
				// the UI thread.
				if (result == null)
				{
					showError();
					return;
				}

				// Element 0 is the status, where "1" means success. On failure element 1 supplies
				// the message shown, with a fixed fallback text when it is null.
				final String[] userValue = ParserJson.getCreateGroupResult(result);

				if (userValue == null || userValue[0] == null)
				{
					showError();
				}
				else if (userValue[0].equals("1"))
				{
					// 提交成功
					mEtFeedbackContent.post(new Runnable()
					{

						@Override
						public void run()
						{
							pd.dismiss();

							isSubmit = false;

							DialogUtil.showToast(mContext, "提交成功。非常感谢您的反馈，我们会尽快处理。");

							// The log is deleted only after a successful submission, so a failed
							// one keeps it for the next attempt.
							deleteLogFile();

							finish();
						}
					});
				}
				else
				{
					final String errorInfo = userValue[1] == null ? "提交失败，请稍后重试" : userValue[1];

					mEtFeedbackContent.post(new Runnable()
					{

						@Override
						public void run()
						{
							pd.dismiss();

							isSubmit = false;

							DialogUtil.showToast(mContext, errorInfo);
						}
					});
				}
			}

			@Override
			public void onTaskNumChanged(int arg0)
			{

			}
		});

	}

	/**
	 * parse the feedback message<br>
	 * 
	 * 解析反馈信息<br>
	 * 
	 * @return 请求参数列表
	 */
	private ArrayList<NameValuePair> parseFeedbackInfo()
	{
		// Builds the form fields from stored ids and the two EditTexts. A missing friend id falls
		// back to "10009", and a missing version name or push id falls back to an empty string.
		String userID = SharedUtil.getPushUserId(this);

		String channelId = SharedUtil.getPushChanleId(this);

		ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();

		arrayList.add(new BasicNameValuePair("terminalNo", "1"));

		// 用户好友id
		String scUserId = SharedUtil.getFriendId(this);

		arrayList.add(new BasicNameValuePair("allUserId", scUserId == null ? "10009" : scUserId));

		// 应用名称
		arrayList.add(new BasicNameValuePair("appName", "示例应用"));

		// 应用版本
		String versionName = ToolsUtil.getVersionName(this);

		arrayList.add(new BasicNameValuePair("appVersion", versionName == null ? "" : versionName));

		// 用户反馈内容
		arrayList.add(new BasicNameValuePair("feedbackContent", mEtFeedbackContent.getText().toString().trim()));

		// 用户联系方式
		arrayList.add(new BasicNameValuePair("userContactWay", mEtUserConcantWay.getText().toString().trim()));

		// 手机类型
		arrayList.add(new BasicNameValuePair("phoneType", ToolsUtil.getPhoneType()));

		// 操作系统类型
		arrayList.add(new BasicNameValuePair("OSType", ToolsUtil.getOsType()));

		// 客户端UserID
		arrayList.add(new BasicNameValuePair("androidUserid", userID == null ? "" : userID));

		// 客户端ChannelID
		arrayList.add(new BasicNameValuePair("androidChannelid", channelId == null ? "" : channelId));

		// The token is the uppercased MD5 of "AddUserFeedBack_", the user id and a fixed suffix;
		// it uses the same "10009" fallback as allUserId, so the token and that field always
		// agree.
		String token = MD5Util.md5To32("AddUserFeedBack_" + (scUserId == null ? "10009" : scUserId) + "_YOUR_TOKEN_SALT").toUpperCase();

		arrayList.add(new BasicNameValuePair("token", token));

		return arrayList;
	}

	/**
	 * 显示提交错误
	 */
	private void showError()
	{
		// Only the posting is guarded; the dismiss, the flag reset and the toast run later in the
		// posted runnable.
		try
		{
			mEtFeedbackContent.post(new Runnable()
			{

				@Override
				public void run()
				{
					pd.dismiss();

					isSubmit = false;

					DialogUtil.showToast(mContext, "提交失败");
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 删除日志文件
	 */
	private void deleteLogFile()
	{
		try
		{
			// This is the same path the upload reads, so exactly the file that was sent is
			// removed.
			File f = new File(ToolsUtil.PATH_LOG, "scebooklog.txt");

			if (f.exists())
			{
				f.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Bitmap变成byte[]
	public byte[] Bitmap2Bytes(Bitmap bm)
	{
		// The encoding is independent of any earlier compress call on the same bitmap, because it
		// writes to a fresh stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	@Override
	public void onDestroy()
	{
		// Bitmaps are released before the superclass teardown runs.
		clean();
		super.onDestroy();
	}

	/** 清理界面 */
	public void clean()
	{
		// Recycles every suggestion bitmap. Beans that were moved into the adapter are these same
		// objects, so their thumbnails are recycled here as well.
		if (allBmps != null)
		{
			for (int i = 0; i < allBmps.size(); i++)
			{
				if (!allBmps.get(i).getBitmap().isRecycled())
				{
					allBmps.get(i).getBitmap().recycle();
				}
				allBmps.get(i).clean();
			}
			allBmps.clear();
			allBmps = null;
		}
		if (temp != null)
		{
			temp.clear();
			temp = null;
		}
	}

	/**
	 * Holds the attached image beans followed by one add tile bean with a null path.
	 */
	class ImageAdapter extends BaseAdapter
	{
		private List<FeedbackBean> fb;

		public ImageAdapter()
		{
			fb = new ArrayList<FeedbackBean>();

			// The list starts with only the add tile, so getCount is 1 before anything is
			// attached.
			fb.add(new FeedbackBean(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.friend_add_pic), null));
		}

		public void addFeedBackInfo(FeedbackBean p)
		{
			try
			{
				// The tile is removed, the new bean appended and a fresh tile appended after it,
				// so [tile] becomes [p, tile] and the count goes from 1 to 2.
				if (fb.size() > 0)
				{
					fb.remove(fb.size() - 1);
				}
				fb.add(p);
				FeedbackBean bean = new FeedbackBean(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.friend_add_pic), null);
				fb.add(bean);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Removes the bean by equality and leaves the trailing tile in place.
		 */
		public void removeFeedBackInfo(FeedbackBean p)
		{
			if (fb.contains(p))
			{
				fb.remove(p);
			}
		}

		@Override
		public int getCount()
		{
			return fb.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return fb.get(arg0);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = null;

			if (convertView != null)
			{
				view = convertView;
			}
			else
			{
				view = View.inflate(mContext, R.layout.photo_info, null);
			}
			ImageView imageview = (ImageView) view.findViewById(R.id.iv_photo_view);

			imageview.setImageBitmap(fb.get(position).getBitmap());

			ImageView deleteView = (ImageView) view.findViewById(R.id.iv_photo_delete);

			// The add tile never shows a delete icon.
			if (position == fb.size() - 1)
			{
				deleteView.setVisibility(View.GONE);
			}
			else
			{
				deleteView.setVisibility(View.VISIBLE);
			}

			// The container width is (count + 1) × 102 dp and its height 92 dp; with two images
			// and the tile (count 3) that is 4 × 102 = 408 dp.
			linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, (mIvAdapter.getCount() + 1) * (52 + 50)), DensityUtil.dip2px(mContext, 92)));

			deleteView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The position is captured when the view is bound, and the bean is read from
					// the adapter at click time.
					FeedbackBean feedbackBean = (FeedbackBean) mIvAdapter.getItem(position);
					mIvAdapter.removeFeedBackInfo(feedbackBean);
					// Removing the path from temp frees a slot under MAX_IMGCOUNT and lets the
					// same image be added again.
					temp.remove(feedbackBean.getBmpPath());
					mIvAdapter.notifyDataSetChanged();

					mGvFeedbackImage.setNumColumns(mIvAdapter.getCount() + 1); // 重设列数
				}
			});

			return view;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		try
		{
			super.onActivityResult(requestCode, resultCode, intent);

			// A result is handled only when the request code matches, the user confirmed and data
			// was returned.
			if (requestCode == Request_Result_Code.REQUEST_CODE_LOCAL && resultCode == Activity.RESULT_OK && intent != null)
			{
				Uri uri = intent.getData();

				String filePath[] = { MediaStore.Images.Media.DATA };

				// The path is read from the DATA column. A null cursor, a missing column or an
				// empty cursor all end the method with nothing added.
				Cursor c = getContentResolver().query(uri, filePath, null, null, null);

				if (c == null) return;

				String path = null;

				try
				{
					int columnIndex = c.getColumnIndex(filePath[0]);

					if (c.moveToFirst() && columnIndex >= 0)
					{
						path = c.getString(columnIndex);
					}
				}
				finally
				{
					// The cursor is closed in finally before the path is used, even if reading it
					// throws.
					c.close();
				}

				if (path == null) return;

				if (temp.contains(path))
				{
					DialogUtil.showToast(this, "您已经添加了此图片");
				}
				else
				{
					// The limit is checked again here for picks coming back from the picker.
					if (temp.size() >= MAX_IMGCOUNT)
					{
						DialogUtil.showToast(this, "图片数量已达上限");
					}
					else
					{
						// A 160 by 256 thumbnail is shown in the grid, while the path stored in
						// temp is what the upload re-decodes at 480 by 800.
						Bitmap bitmap = ImageUtils.getBitmapFromFile(path, 160, 256);

						mIvAdapter.addFeedBackInfo(new FeedbackBean(bitmap, path));
						mIvAdapter.notifyDataSetChanged();
						mGvFeedbackImage.setNumColumns(mIvAdapter.getCount() + 1);
						temp.add(path);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure in resolving or decoding the pick is logged and swallowed, so the screen
			// stays as it was.
			e.printStackTrace();
		}
	}
}
