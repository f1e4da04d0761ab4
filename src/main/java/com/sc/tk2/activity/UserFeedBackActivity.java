/*
 * Collects a feedback message, a contact field and up to ten gallery images, then sends them in
 * one POST through HttpUtil.requestByPost from a background thread. Picked images reach
 * ImageAdapter for display and the path list temp from two places: onActivityResult, or a tapped
 * suggestion thumbnail in onClick. temp is the shared record behind the duplicate check, the count
 * limit and the upload. submitFeedback copies temp, rescales and JPEG-encodes each file on a
 * worker thread, then reports through mHandler, which shows the outcome on the UI thread. The
 * activity finishes only when the server JSON has Result "1".
 */
package com.sc.tk2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.store.Preferences;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ImageUtils;
import com.sc.tk2.baidupush.PushUtils;
import com.sc.tk2.bean.FeedbackBitmapBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈
 *
 */
public class UserFeedBackActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * Request code given to the gallery picker; onActivityResult does not compare against it and
	 * handles any OK result that carries data.
	 */
	protected static final int RESULT_LOAD_IMAGE = 777;

	private EditText mEtFeedbackContent;
	private EditText mEtUserConcantWay;
	private GridView mGvFeedbackImage;
	private LinearLayout mLlImageMaybe;
	private LinearLayout mLlImageContent;
	private LinearLayout mLlImageAdd;
	private ImageView mIvAdd;
	private TextView mTvWordCountTips;
	private ImageAdapter mIvAdapter;
	private List<FeedbackBitmapBean> allBmps;
	ProgressDialog pd;

	/**
	 * Paths of the images added so far, in add order, kept in step with ImageAdapter's list minus
	 * its trailing add tile; used for the duplicate check, the MAX_IMGCOUNT limit and as the
	 * upload source.
	 */
	private List<String> temp = new ArrayList<String>();
	/**
	 * Set while a submit is in flight so a second tap on the OK button only shows a toast.
	 */
	private boolean isSubmit = false;
	private ImageView scaleImg;
	private View test;
	private ScrollView scroll_content;

	private static final int MAX_IMGCOUNT = 10;
	/**
	 * Upload images are decoded within 480x800, larger than the 160x256 thumbnails made in
	 * onActivityResult.
	 */
	private static final int IMG_WIDTH = 480;
	private static final int IMG_HEIGHT = 800;

	/**
	 * Message codes: 0 carries a list of suggestion bitmaps to show, 1 carries the server reply
	 * string (or null), -1 means nothing was filled in, -2 means the contact field is empty.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				List<FeedbackBitmapBean> allBmps = (List<FeedbackBitmapBean>) msg.obj;
				if (allBmps.size() <= 0)
					return;
				for (int i = 0; i < allBmps.size(); i++) {
					ImageView iv = new ImageView(UserFeedBackActivity.this);

					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(params);

					// Left padding spaces every thumbnail after the first from its neighbour.
					if (i > 0) {
						iv.setPadding(10, 0, 0, 0);
					}

					iv.setImageBitmap(allBmps.get(i).getBitmap());
					// The bean is stored as the tag so onClick can move this thumbnail into the
					// grid.
					iv.setTag(allBmps.get(i));
					iv.setOnClickListener(UserFeedBackActivity.this);
					mLlImageContent.addView(iv);
				}

				mLlImageMaybe.setVisibility(View.VISIBLE);
			}
			if (msg.what == 1) {
				pd.dismiss();
				String ret = (String) msg.obj;
				if (ret == null) {
					DialogUtil.showToast(UserFeedBackActivity.this, "提交失败");
				} else {

					try {
						JSONObject jsonObject = new JSONObject(ret);
						Log.e("！！！！！！！", jsonObject.toString());
						// Success needs the string "1"; a reply without a Result key throws
						// JSONException and falls into the failure toast below.
						if (jsonObject.getString("Result").equals("1")) {
							DialogUtil.showToast(UserFeedBackActivity.this, "提交成功。非常感谢您的反馈，我们会尽快处理");
							mEtFeedbackContent.setText("");
							mEtUserConcantWay.setText("");
							finish();
						} else {
							DialogUtil.showToast(UserFeedBackActivity.this, "提交失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(UserFeedBackActivity.this, "提交失败");
					}
				}
			}
			if (msg.what == -1) {
				DialogUtil.showToast(UserFeedBackActivity.this, "请先填写反馈内容");
			}
			if (msg.what == -2) {
				DialogUtil.showToast(UserFeedBackActivity.this, "请先填写联系方式");
			}
		}
	};

	/**
	 * Filled in onCreate; parseFeedbackInfo sends index 0 as userid and index 1 as channelid, so
	 * it needs at least two entries.
	 */
	String[] pushInfo;

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.imgBack) {
			onBackPressed();
		} else if (viewId == R.id.imgOk) {
			submitFeedback();
		}else if (viewId == R.id.user_feedback_iv_add) {
			// Same limit as in onItemClick and onActivityResult, checked before the picker opens.
			if (temp.size() >= MAX_IMGCOUNT) {
				DialogUtil.showToast(this, "图片数量已达上限");
			} else {
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, RESULT_LOAD_IMAGE);

				// Swaps the empty-state add area for the grid, whose last cell is the add tile
				// from then on.
				if (mLlImageAdd != null) {
					mLlImageAdd.setVisibility(View.GONE);
					mGvFeedbackImage.setVisibility(View.VISIBLE);
				}
			}
		} else if (viewId == R.id.scaleImg) {
			scaleImg.setVisibility(View.GONE);
			scroll_content.setVisibility(View.VISIBLE);
		} else if (v instanceof ImageView) {
			FeedbackBitmapBean fb = (FeedbackBitmapBean) v.getTag();
			if (temp.contains(fb.getBmpPath())) {
				DialogUtil.showToast(this, "您已经添加了此图片");
				return;
			}

			if (mGvFeedbackImage.getVisibility() == View.GONE) {
				mGvFeedbackImage.setVisibility(View.VISIBLE);
				mLlImageAdd.setVisibility(View.GONE);
			}

			mIvAdapter.addFeedBackInfo(fb);
			mIvAdapter.notifyDataSetChanged();

			// The path goes into temp and the view leaves the suggestion row, so the same image
			// cannot be added twice; the row is hidden once empty.
			temp.add(fb.getBmpPath());
			mLlImageContent.removeView(v);
			int count = mLlImageContent.getChildCount();
			if (count <= 0) {
				mLlImageMaybe.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_feedback);
		initView();

		// 获取推送信息
		pushInfo = PushUtils.getPushInfo(getApplicationContext());
	}

	private void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgOk).setOnClickListener(this);

		scroll_content = (ScrollView) findViewById(R.id.scroll_content);

		mTvWordCountTips = (TextView) findViewById(R.id.user_feedback_tip);

		mEtFeedbackContent = (EditText) findViewById(R.id.user_feedback_content);
		mEtUserConcantWay = (EditText) findViewById(R.id.user_feedback_contact_way);

		mLlImageMaybe = (LinearLayout) findViewById(R.id.user_feedback_maybe);
		mLlImageContent = (LinearLayout) findViewById(R.id.user_feedback_image_content);
		mLlImageAdd = (LinearLayout) findViewById(R.id.user_feedback_add);

		mIvAdd = (ImageView) findViewById(R.id.user_feedback_iv_add);
		mIvAdd.setOnClickListener(this);

		mGvFeedbackImage = (GridView) findViewById(R.id.user_feedback_image);
		mEtFeedbackContent.addTextChangedListener(this);

		mIvAdapter = new ImageAdapter();
		mGvFeedbackImage.setAdapter(mIvAdapter);
		mGvFeedbackImage.setOnItemClickListener(this);

		scaleImg = (ImageView) findViewById(R.id.scaleImg);
		scaleImg.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// addFeedBackInfo inserts at index 0, so the add tile stays last; with two images added,
		// getCount() is 3 and position 2 opens the picker.
		if (position == mIvAdapter.getCount() - 1) {
			if (temp.size() >= MAX_IMGCOUNT) {
				DialogUtil.showToast(this, "图片数量已达上限");
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, RESULT_LOAD_IMAGE);
			}
		} else {
			// Any other cell shows its bitmap full size in scaleImg and hides the scroll content
			// until scaleImg is tapped.
			scaleImg.setImageBitmap(((FeedbackBitmapBean) parent
					.getItemAtPosition(position)).getBitmap());
			scaleImg.setVisibility(View.VISIBLE);
			scroll_content.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Turns the counter red from 300 characters on; it only colours the count.
		if (s.length() >= 300)
			mTvWordCountTips.setTextColor(Color.RED);
		else
			mTvWordCountTips.setTextColor(Color.GRAY);

		mTvWordCountTips.setText("（  " + s.length() + "/300）");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor == null) {
				return;
			}

			// The file path is read from the DATA column of the first row for the picked URI.
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();// 释放资源

			// Duplicates are detected by equal path strings, the same key stored in temp.
			if (temp.contains(picturePath)) {
				DialogUtil.showToast(this, "您已经添加了此图片");
				return;
			}

			if (temp.size() >= MAX_IMGCOUNT) {
				DialogUtil.showToast(this, "图片数量已达上限");
			} else {
				// The thumbnail is bounded to 160 wide by 160 * 16 / 10 = 256 high.
				int defalutWidth = 160;

				Bitmap bmp = ImageUtils.getBitmapFromFile(picturePath,
						defalutWidth, defalutWidth * 16 / 10);
				// The new bean goes in front, so the grid shows the newest image first and the add
				// tile last.
				mIvAdapter.addFeedBackInfo(new FeedbackBitmapBean(bmp,
						picturePath));
				mIvAdapter.notifyDataSetChanged();

				temp.add(picturePath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Encodes as JPEG at quality 80; the result becomes one entry of the upload map.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	private void submitFeedback() {
		if (isSubmit) {
			DialogUtil.showToast(UserFeedBackActivity.this, "正在提交中..");
			return;
		}

		isSubmit = true;
		// A snapshot, so the worker thread iterates a fixed list while the UI thread may still
		// change temp.
		final List<String> paths = new ArrayList<String>(temp);

		pd = new ProgressDialog(this);
		pd.setMessage("正在提交反馈..");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				isSubmit = true;

				HashMap<String, byte[]> screen = new HashMap<String, byte[]>();
				for (int i = 0; i < paths.size(); i++) {
					Bitmap bmp = ImageUtils.getBitmapFromFile(paths.get(i),
							IMG_WIDTH, IMG_HEIGHT);
					byte[] imageBytes = Bitmap2Bytes(bmp);
					// Keys follow temp order: img0.jpeg, img1.jpeg and so on.
					screen.put("img" + i + ".jpeg", imageBytes);
				}

				// isEmpty is true only when contact, content and images are all empty; the flag is
				// reset so the user can try again.
				if (isEmpty(screen)) {
					pd.dismiss();
					isSubmit = false;

					Message msg = Message.obtain();
					msg.what = -1;
					mHandler.sendMessage(msg);
					return;
				}

				// The contact field is required on its own, even when content or images are
				// present.
				if (TextUtils.isEmpty(mEtUserConcantWay.getText())) {
					pd.dismiss();
					isSubmit = false;

					Message msg = Message.obtain();
					msg.what = -2;
					mHandler.sendMessage(msg);
					return;
				}

				ArrayList<NameValuePair> strInfo = parseFeedbackInfo();
				String ret = HttpUtil
						.requestByPost(
								UserFeedBackActivity.this,
						"https://www.feedback-service.example/Topper/Ajax/AppFeedback.ashx?method=SaveUserFeedBack",
								strInfo, screen);

				// ret may be null, which the handler reports as a failed submit.
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = ret;
				mHandler.sendMessage(msg);
				isSubmit = false;
			}
		}).start();
	}

	/**
	 * Builds the form fields sent with the images; userName falls back to an empty string when the
	 * stored name is null.
	 */
	private ArrayList<NameValuePair> parseFeedbackInfo() {
		ArrayList<NameValuePair> strInfo = new ArrayList<NameValuePair>();
		strInfo.add(new BasicNameValuePair("appName", "sctiku"));
		strInfo.add(new BasicNameValuePair("appVersion", "2.0"));
		strInfo.add(new BasicNameValuePair("feedContent", mEtFeedbackContent
				.getText().toString().trim()));
		strInfo.add(new BasicNameValuePair("userName", Preferences
				.getUserInfo(UserFeedBackActivity.this).getName() == null ? ""
				: Preferences.getUserInfo(UserFeedBackActivity.this).getName()));
		strInfo.add(new BasicNameValuePair("userContactWay",
				mEtUserConcantWay.getText().toString().trim()));
		strInfo.add(new BasicNameValuePair("device", Build.MODEL));
		strInfo.add(new BasicNameValuePair("sdkVersion", "android_"
				+ Build.VERSION.SDK_INT));
		strInfo.add(new BasicNameValuePair("userid", pushInfo[0]));
		strInfo.add(new BasicNameValuePair("channelid", pushInfo[1]));

		return strInfo;
	}

	/**
	 * Returns true only when all three inputs are empty; any one of them being filled makes it
	 * false.
	 */
	private boolean isEmpty(HashMap<String, byte[]> screen) {
		boolean ret = false;
		if (TextUtils.isEmpty(mEtUserConcantWay.getText())
				&& TextUtils.isEmpty(mEtFeedbackContent.getText())
				&& screen.size() <= 0)
			ret = true;

		return ret;
	}

	/**
	 * Holds the added images newest-first, followed by a fixed add tile.
	 */
	class ImageAdapter extends BaseAdapter {
		private List<FeedbackBitmapBean> fb = new ArrayList<FeedbackBitmapBean>();

		/**
		 * The add tile is created first with a null path and stays at the end because later items
		 * are inserted at index 0.
		 */
		public ImageAdapter() {
			FeedbackBitmapBean feed = new FeedbackBitmapBean(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.user_feedback_add_pic), null);
			fb.add(feed);
		}

		public void addFeedBackInfo(FeedbackBitmapBean feedback) {
			fb.add(0, feedback);
		}

		public void removeFeedBackInfo(FeedbackBitmapBean feedback) {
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
			View v = null;

			if (convertView == null) {
				v = View.inflate(UserFeedBackActivity.this,
						R.layout.item_image_maybe, null);
			} else {
				v = convertView;
			}
			ImageView iv = (ImageView) v
					.findViewById(R.id.user_feedback_iv_maybe);
			iv.setImageBitmap(fb.get(position).getBitmap());

			ImageView delete = (ImageView) v
					.findViewById(R.id.user_feedback_iv_delete);

			// The last cell is the add tile, so its delete button is hidden.
			if (position == fb.size() - 1) {
				delete.setVisibility(View.GONE);
			} else {
				delete.setVisibility(View.VISIBLE);
			}

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks the bean up by the position bound when the cell was drawn, then
					// removes it from both the adapter and temp so the count limit and duplicate
					// check stay in step.
					FeedbackBitmapBean fb = (FeedbackBitmapBean) mIvAdapter
							.getItem(position);
					mIvAdapter.removeFeedBackInfo(fb);
					temp.remove(fb.getBmpPath());
					mIvAdapter.notifyDataSetChanged();
				}
			});
			return v;
		}
	}

	/**
	 * Recycles the bitmaps held in allBmps, calls each bean's clean, then empties and nulls
	 * allBmps and temp; onDestroy calls it.
	 */
	public void clean() {
		if (allBmps != null) {
			for (int i = 0; i < allBmps.size(); i++) {
				if (!allBmps.get(i).getBitmap().isRecycled()) {
					allBmps.get(i).getBitmap().recycle();
				}

				allBmps.get(i).clean();
			}
			allBmps.clear();
			allBmps = null;
		}

		if (temp != null) {
			temp.clear();
			temp = null;
		}
	}

	@Override
	public void onDestroy() {
		clean();
		super.onDestroy();
	}
}
