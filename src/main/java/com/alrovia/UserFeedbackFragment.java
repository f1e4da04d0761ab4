/*
 * Runs a feedback form screen where the user types a message and a contact, and attaches up to ten
 * images picked from the gallery or from a strip of recent photos. Picked paths are kept in temp,
 * and their thumbnails sit in ImageAdapter, whose list always ends with an "add" placeholder.
 * Submitting starts a background thread that re-decodes each path, JPEG-encodes it, checks the
 * inputs, uploads the log file if one exists, and posts the form and images. The outcome comes
 * back as a numeric code to mHandler, which shows a toast and on success deletes the log and
 * closes the screen.
 */
package com.alrovia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.bean.FeedbackBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.util.Baiduyun;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户反馈
 */
public class UserFeedbackFragment extends Activity implements OnClickListener {
	private static final String TAG = "UserFeedbackFragment";
	private View test;
	private EditText mEtFeedbackContent, mEtUserConcantWay;
	private TextView mTvWordCountTips, topTitle;
	private LinearLayout mLlImageMaybe, mLlImageContent, mLlImageAdd;

	/**
	 * Paths of the attached images, kept in step with the adapter's beans; it drives both the
	 * duplicate check and the ten-image limit, and submitFeedback copies it to choose what to
	 * upload.
	 */
	private List<String> temp = new ArrayList<String>();
	/**
	 * Checked against temp.size() before every add path, so an eleventh image is refused with a
	 * toast.
	 */
	private static final int MAX_IMGCOUNT = 10;
	/**
	 * Request code passed to startActivityForResult for the gallery picker.
	 */
	protected static final int RESULT_LOAD_IMAGE = 777;
	/**
	 * Filled by the background load in findLastestPictures and released in clean().
	 */
	private List<FeedbackBean> allBmps;// 所有的图片
	private GridView mGvFeedbackImage;
	private ImageView mIvAdd;
	private ImageAdapter mIvAdapter;

	/**
	 * Bounds used to decode images for upload; grid thumbnails use the smaller 160x256.
	 */
	private static final int IMG_WIDTH = 480;
	private static final int IMG_HEIGHT = 800;
	/**
	 * Set before the upload thread starts and cleared on each of its exits, so a second tap on
	 * submit only shows a toast.
	 */
	private boolean isSubmit = false;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_feedback);
		// 搜索手机上最近的图片
		findLastestPictures();
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("问题反馈");
		ImageView top_left = (ImageView) findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		// 返回按钮
		top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightButton = (TextView) findViewById(R.id.top_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("提交");
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				submitFeedback();

			}
		});
		test = findViewById(R.id.test);
		test.setOnClickListener(this);
		test.setVisibility(View.GONE);
		mTvWordCountTips = (TextView) findViewById(R.id.user_feedback_tip);
		mEtFeedbackContent = (EditText) findViewById(R.id.user_feedback_content);
		mEtUserConcantWay = (EditText) findViewById(R.id.user_feedback_contact_way);
		mLlImageMaybe = (LinearLayout) findViewById(R.id.user_feedback_maybe);
		mLlImageContent = (LinearLayout) findViewById(R.id.user_feedback_image_content);
		mLlImageAdd = (LinearLayout) findViewById(R.id.user_feedback_add);
		mIvAdd = (ImageView) findViewById(R.id.user_feedback_iv_add);
		// The listener reads mGvFeedbackImage at click time, after the assignment further down has
		// run, so it is not null then.
		mIvAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (temp.size() >= MAX_IMGCOUNT) {
					DialogUtil.showToast(UserFeedbackFragment.this, "图片数量已达上限");
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					
					startActivityForResult(intent, RESULT_LOAD_IMAGE);

					// The picker is launched before the layout swap, so the grid is shown even if
					// the user backs out without choosing an image.
					if (mLlImageAdd != null) {
						mLlImageAdd.setVisibility(View.GONE);
						mGvFeedbackImage.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mGvFeedbackImage = (GridView) findViewById(R.id.user_feedback_image);
		mEtFeedbackContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts characters against 300 and turns the tip red at 300 or more; for example,
				// a 305-character text shows "（  305/300）" in red.
				if (s.length() >= 300) {
					mTvWordCountTips.setTextColor(Color.RED);
				} else {
					mTvWordCountTips.setTextColor(Color.GRAY);
				}
				mTvWordCountTips.setText("（  " + s.length() + "/" + "300）");
			}
		});
		mIvAdapter = new ImageAdapter();
		mGvFeedbackImage.setAdapter(mIvAdapter);

		mGvFeedbackImage.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the last cell, the "add" placeholder, opens the picker; taps on image cells
				// do nothing here.
				if (position == mIvAdapter.getCount() - 1) {
					if (temp.size() >= MAX_IMGCOUNT) {
						DialogUtil.showToast(UserFeedbackFragment.this,
								"图片数量已达上限");
					} else {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, RESULT_LOAD_IMAGE);
					}
				}
			}
		});
		
	}

	/**
	 * Handles any OK result that carries data by resolving the returned URI to a file path, then
	 * adding its thumbnail unless the path is already present or ten images are attached.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.e(TAG, "requestcode" + requestCode + "ressultcode" + resultCode+"data--"+data);
		if (resultCode == RESULT_OK && data!=null) {
			Uri selectedImage = data.getData();
			Logger.e(TAG, selectedImage + "---selectedImage");

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Asks the content resolver for the MediaStore DATA column, which holds the file path
			// on disk.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor!=null){
				boolean hasRow = cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// An empty cursor or a missing column gives a null path, and the method returns
			// without adding anything.
			String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (picturePath == null) {
				return;
			}

			if (temp.contains(picturePath)) {
				DialogUtil.showToast(UserFeedbackFragment.this, "您已经添加了此图片");
			} else {
				if (temp.size() >= MAX_IMGCOUNT) {
					DialogUtil.showToast(UserFeedbackFragment.this, "图片数量已达上限");
				} else {
					// A small 160x256 thumbnail is decoded for the grid; the full file is decoded
					// again at upload time from the stored path.
					Bitmap bmp = ImageUtils.getBitmapFromFile(picturePath, 160,
							256);
					// The bean goes in front of the placeholder, and the path is recorded in temp
					// so later picks of the same file are caught.
					mIvAdapter.addFeedBackInfo(new FeedbackBean(bmp,
							picturePath));
					mIvAdapter.notifyDataSetChanged();
					temp.add(picturePath);
				}
			}

			}
			

		}

	}

	/**
	 * 图片adapter
	 */
	class ImageAdapter extends BaseAdapter {
		/**
		 * Newest images come first and the placeholder comes last; with A then B picked the list
		 * is [B, A, add] and getCount() is 3.
		 */
		private List<FeedbackBean> fb = new ArrayList<FeedbackBean>();

		/**
		 * Seeds the list with the "add" icon bean, whose path is null, so the placeholder is
		 * present from the start.
		 */
		public ImageAdapter() {
			Bitmap b = BitmapFactory.decodeResource(getResources(),
					R.drawable.user_feedback_add_pic);
			FeedbackBean feed = new FeedbackBean(b, null);
			fb.add(feed);
		}

		public void addFeedBackInfo(FeedbackBean feedback) {
			// Inserting at index 0 keeps the placeholder at the end of the list.
			fb.add(0, feedback);
		}

		public void removeFeedBackInfo(FeedbackBean feedback) {
			if (fb.contains(feedback)) {
				fb.remove(feedback);
			}
		}

		@Override
		public int getCount() {
			return fb.size();
		}

		@Override
		public Object getItem(int position) {
			return fb.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = View.inflate(UserFeedbackFragment.this,
						R.layout.item_image_maybe, null);
			} else {
				view = convertView;
			}
			ImageView iv = (ImageView) view
					.findViewById(R.id.user_feedback_iv_maybe);
			iv.setImageBitmap(fb.get(position).getBitmap());
			ImageView delete = (ImageView) view
					.findViewById(R.id.user_feedback_iv_delete);
			// The last position is the placeholder, so it never shows a delete button.
			if (position == fb.size() - 1) {
				delete.setVisibility(View.GONE);
			} else {
				delete.setVisibility(View.VISIBLE);
			}
			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FeedbackBean fb = (FeedbackBean) mIvAdapter
							.getItem(position);
					mIvAdapter.removeFeedBackInfo(fb);

					// Removes the path string from temp so the same image can be picked again and
					// the count goes down.
					temp.remove(fb.getBmpPath());

					mIvAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}
	}

	/**
	 * Handles taps on a recent-photo view: its tag is the FeedbackBean, and a tap moves that image
	 * from the strip into the grid.
	 */
	@Override
	public void onClick(View v) {
		// Clicks from views that are not an ImageView, such as the hidden test view, fall through
		// and do nothing.
		if (v instanceof ImageView) {
			FeedbackBean fb = (FeedbackBean) v.getTag();
			Logger.i(TAG, fb.getBmpPath());
			if (temp.contains(fb.getBmpPath())) {
				DialogUtil.showToast(UserFeedbackFragment.this, "您已经添加了此图片");
			} else {
				if (mGvFeedbackImage.getVisibility() == View.GONE) {
					mGvFeedbackImage.setVisibility(View.VISIBLE);
					mLlImageAdd.setVisibility(View.GONE);
				}
				mIvAdapter.addFeedBackInfo(fb);
				mIvAdapter.notifyDataSetChanged();
				temp.add(fb.getBmpPath());
				// The tapped view is taken out of the strip, and the strip is hidden once its last
				// child is gone.
				mLlImageContent.removeView(v);
				int count = mLlImageContent.getChildCount();
				if (count <= 0) {
					mLlImageMaybe.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Encodes the bitmap as JPEG at quality 80 and returns the bytes.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	/**
	 * Validates, builds and posts the feedback off the UI thread, reporting back through mHandler
	 * with what -1, -2, 1 or 10.
	 */
	private void submitFeedback() {
		if (isSubmit) {
			DialogUtil.showToast(this, "正在提交中..");
			return;
		}
		isSubmit = true;
		// A snapshot of temp, so the worker walks a fixed list while the UI may still add or
		// remove images.
		final List<String> paths = new ArrayList<String>(temp);
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交反馈..");
		pd.setCancelable(true);
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Maps part names to JPEG bytes, named by index: two images give "img0.jpeg" and
				// "img1.jpeg".
				HashMap<String, byte[]> screen = new HashMap<String, byte[]>();
				for (int i = 0; i < paths.size(); i++) {

					Bitmap bmp = ImageUtils.getBitmapFromFile(paths.get(i),
							IMG_WIDTH, IMG_HEIGHT);
					bmp.compress(Bitmap.CompressFormat.JPEG, 40,
							new ByteArrayOutputStream());

					byte[] b = Bitmap2Bytes(bmp);
					Logger.i(TAG, "byte-len--" + b.length);
					screen.put("img" + i + ".jpeg", b);
				}
				// Stops with -1 only when the text is empty and no image was attached, so images
				// alone count as content; a blank contact then stops with -2.
				if (isEmpty(screen)) {
					pd.dismiss();
					isSubmit = false;
					Message msg = Message.obtain();
					msg.what = -1;
					mHandler.sendMessage(msg);

					return;
				} else if (TextUtils.isEmpty(mEtUserConcantWay.getText())) {
					pd.dismiss();
					isSubmit = false;
					Message msg = Message.obtain();
					msg.what = -2;
					mHandler.sendMessage(msg);

					return;
				} else {
					// 解析表单信息
					final ArrayList<NameValuePair> strInfo = parseFeedbackInfo();

					// 上传日志
					File file = new File(ToolsUtil.PATH_LOG + "scebooklog.txt");
					// The log is read whole into a buffer sized by available() and uploaded only
					// when a friend id is stored.
					if (file.exists()) {
						FileInputStream fis;
						try {
							fis = new FileInputStream(file);
							int len = fis.available();
							byte f[] = new byte[len];
							int count = fis.read(f);
							if (count == -1) {
							}
							String userID = SharedUtil
									.getFriendId(UserFeedbackFragment.this);
							if (userID != null) {
								NetUtil.uploadLog(UserFeedbackFragment.this,
										userID, f);
							}
							fis.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// With no images the form-only overload of requestByPost is called; otherwise
					// the image map goes along with the form fields.
					final String ret = screen.isEmpty() ? HttpUtil
							.requestByPost(
									UserFeedbackFragment.this,
									"http://www.app.example/Topper/Ajax/AppFeedback.ashx?method=SaveUserFeedBack",
									strInfo) : HttpUtil.requestByPost(
									UserFeedbackFragment.this,
									"http://www.app.example/Topper/Ajax/AppFeedback.ashx?method=SaveUserFeedBack",
									strInfo, screen);
					Logger.e(TAG, strInfo.toString() + "screen----"
							+ (screen.isEmpty() ? screen.size() : screen));
					if (ret != null) {
						final String info = ParserJson.problemFeedBack(ret);
						Logger.e(TAG, ret);
						if (info != null) {
							// Success is only this exact parsed reply; any other text, a null
							// parse or a null response all end with code 1.
							if (info.equals("反馈提交成功！")) {
								pd.dismiss();
								isSubmit = false;
								Message msg = new Message();
								msg.what = 10;
								mHandler.sendMessage(msg);
							} else {
								pd.dismiss();
								isSubmit = false;
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						} else {
							pd.dismiss();
							isSubmit = false;
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);

						}
					} else {

						pd.dismiss();
						isSubmit = false;
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);

					}
				}
			}
		}).start();

	}

	/**
	 * Builds the nine form fields: app name, version, trimmed content, user name, trimmed contact,
	 * device, OS, and the two push ids.
	 */
	private ArrayList<NameValuePair> parseFeedbackInfo() {

		ArrayList<NameValuePair> strInfo = null;
		// Null version and user name become empty strings; the push ids are passed as they are.
		if (SharedUtil.getPushUserId(this) != null
				&& SharedUtil.getPushChanleId(this) != null) {
			strInfo = new ArrayList<NameValuePair>();
			strInfo.add(new BasicNameValuePair("appName", "scebook"));
			strInfo.add(new BasicNameValuePair("appVersion", ToolsUtil
					.getVersionName(UserFeedbackFragment.this) == null ? ""
					: ToolsUtil.getVersionName(UserFeedbackFragment.this)));
			strInfo.add(new BasicNameValuePair("feedContent",
					mEtFeedbackContent.getText().toString().trim()));
			strInfo.add(new BasicNameValuePair("userName", SharedUtil
					.getUserName(UserFeedbackFragment.this) == null ? ""
					: SharedUtil.getUserName(UserFeedbackFragment.this)));
			strInfo.add(new BasicNameValuePair("userContactWay",
					mEtUserConcantWay.getText().toString().trim()));
			strInfo.add(new BasicNameValuePair("device", ToolsUtil
					.getPhoneType()));
			strInfo.add(new BasicNameValuePair("sdkVersion", ToolsUtil
					.getOsType()));
			strInfo.add(new BasicNameValuePair("userid", SharedUtil
					.getPushUserId(UserFeedbackFragment.this)));
			strInfo.add(new BasicNameValuePair("channelid", SharedUtil
					.getPushChanleId(this)));
		} else {
			// When either push id is missing the push binding is started first; the same fields
			// are then built, reading the push ids again.
			Baiduyun.bindBaidu(UserFeedbackFragment.this);
			strInfo = new ArrayList<NameValuePair>();
			strInfo.add(new BasicNameValuePair("appName", "scebook"));
			strInfo.add(new BasicNameValuePair("appVersion", ToolsUtil
					.getVersionName(UserFeedbackFragment.this) == null ? ""
					: ToolsUtil.getVersionName(UserFeedbackFragment.this)));
			strInfo.add(new BasicNameValuePair("feedContent",
					mEtFeedbackContent.getText().toString().trim()));
			strInfo.add(new BasicNameValuePair("userName", SharedUtil
					.getUserName(UserFeedbackFragment.this) == null ? ""
					: SharedUtil.getUserName(UserFeedbackFragment.this)));
			strInfo.add(new BasicNameValuePair("userContactWay",
					mEtUserConcantWay.getText().toString().trim()));
			strInfo.add(new BasicNameValuePair("device", ToolsUtil
					.getPhoneType()));
			strInfo.add(new BasicNameValuePair("sdkVersion", ToolsUtil
					.getOsType()));
			strInfo.add(new BasicNameValuePair("userid", SharedUtil
					.getPushUserId(UserFeedbackFragment.this)));
			strInfo.add(new BasicNameValuePair("channelid", SharedUtil
					.getPushChanleId(this)));

		}
		return strInfo;
	}

	/**
	 * Created as a field on the UI thread, so handleMessage runs on the main looper and may touch
	 * views and finish the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The messages sent by submitFeedback carry no obj, so code 1 always shows the failure
			// toast.
			if (msg.what == 1) {
				pd.dismiss();
				String ret = (String) msg.obj;
				if (ret == null) {
					DialogUtil.showToast(UserFeedbackFragment.this, "提交失败");
				}
			}
			// On success the log file is deleted so it is not uploaded again, and the screen
			// closes.
			if (msg.what == 10) {
				DialogUtil.showToast(UserFeedbackFragment.this,
						"提交成功。非常感谢您的反馈，我们会尽快处理。");
				deleteLogFile();
				finish();
			}
			if (msg.what == -1) {
				DialogUtil.showToast(UserFeedbackFragment.this, "请先填写反馈内容");
			}
			if (msg.what == -2) {
				DialogUtil
						.showToast(UserFeedbackFragment.this, "请填写您的联系方式！");
			}

		}
	};

	/**
	 * Deletes the same log file that submitFeedback uploads.
	 */
	private void deleteLogFile() {
		File file = new File(ToolsUtil.PATH_LOG + "scebooklog.txt");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * True only when the feedback text is empty and the map has no entries.
	 */
	private boolean isEmpty(HashMap<String, byte[]> screen) {
		boolean ret = false;
		if (TextUtils.isEmpty(mEtFeedbackContent.getText())
				&& screen.size() <= 0) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * 获取手机中最近的图片
	 */
	public void findLastestPictures() {

		// Loads recent phone images as 160x256 bitmaps on a worker thread and stores them in
		// allBmps.
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<String> paths = ImageUtils.getLatestImageFromPhone();
				allBmps = ImageUtils.getBitmapsFromFile(paths, 160, 256);
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = allBmps;
				mHandler.sendMessage(msg);
			}
		}).start();

	}
	
	
	/**
	 * Frees the bitmaps and lists before the framework tears the activity down.
	 */
	@Override
	public void onDestroy() {

		clean();
		super.onDestroy();
	}
	/**
	 * Recycles each recent-photo bitmap not already recycled, lets each bean clean itself, then
	 * drops allBmps and empties temp.
	 */
	public void clean() {
		
		if (allBmps!=null){
			for (int i = 0; i < allBmps.size(); i++) {
				// The isRecycled check keeps a bitmap from being recycled twice.
				if (!allBmps.get(i).getBitmap().isRecycled()){
					allBmps.get(i).getBitmap().recycle();	
				}
				
				allBmps.get(i).clean();
			}
			
			allBmps.clear();
			allBmps =null;
		}
		
		// temp is nulled after clearing, so code that runs after clean() must not use it.
		if (temp!=null){
			temp.clear();
			temp = null;
		}
	}
}
