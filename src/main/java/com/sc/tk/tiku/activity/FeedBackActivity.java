/*
 * Collects a free-text report about one question and posts it to a feedback service. The question
 * number and its CardBean arrive as intent extras, and the screen closes at once if there is no
 * number. Submitting checks the text, shows a progress dialog and hands parallel key/value arrays
 * to NetUtils. The reply comes back through httpHandler to getJsonData, which closes the dialog
 * and, on success, the activity.
 */
package com.sc.tk.tiku.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.CardBean;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.net.NetUtils;
import com.sc.tk.store.Preferences;
import com.sc.tk2.baidupush.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private EditText contentEt;
	private String q_NO;
	private CardBean mCb;
	private ProgressDialog pd;
	String[] pushInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		q_NO = mIntent.getStringExtra("Q_NUM");
		mCb = (CardBean) mIntent.getSerializableExtra("CardBean");
		setContentView(R.layout.tiku_feed_back);
		initView();
		// This still runs when initView has already called finish(), because finish() does not
		// leave onCreate early. requestData sends indices 0 and 1 of this array as userid and
		// channelid.
		pushInfo = PushUtils.getPushInfo(getApplicationContext());
	}

	private void initView() {
		Button submitBtn = (Button) findViewById(R.id.tiku_feed_back_submit);
		Button cancleBtn = (Button) findViewById(R.id.tiku_feed_back_cancle);
		TextView qNOTv = (TextView) findViewById(R.id.fb_q_no);
		contentEt = (EditText) findViewById(R.id.tiku_feed_back_content);
		if (q_NO != null) {
			qNOTv.setText(q_NO);
		} else {
			Toast.makeText(this, "无法获取试题编号！", Toast.LENGTH_LONG).show();
			finish();
		}
		submitBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.tiku_feed_back_submit) {
			requestData();
		} else if (vId == R.id.tiku_feed_back_cancle) {
			finish();
		}
	}

	private void requestData() {
		String url = "http://www.tiku-site.example/Topper/Ajax/AppFeedback.ashx?method=SaveTKFeedBack";
		String etStr = contentEt.getText().toString();
		// The text is trimmed first, so text made only of spaces counts as empty and nothing is
		// sent.
		if (etStr.trim().equals("")) {
			Toast.makeText(this, "反馈内容不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			pd = new ProgressDialog(this);
			pd.setMessage("Loading...");
			pd.show();
			// NetUtils pairs each key with the value at the same position, so both arrays must
			// keep the same nine-entry order.
			String[] key = new String[] { "feedContent", "userName",
					"questionID", "PaperID", "questinPlanID", "examUserId",
					"qFversions", "userid", "channelid" };
			if (mCb != null) {
				LoginBean bean = Preferences.getUserInfo(this);
				String[] value = new String[] { etStr, bean.getName(),
						mCb.getqID(), mCb.getChapterId(), mCb.getTikuID(),
						bean.getUserID(), "2", pushInfo[0], pushInfo[1] };
				NetUtils.getData(httpHandler, url, key, value);
			} else {
				pd.dismiss();
			}
		}

	}

	/**
	 * This handler is built while the activity is constructed, so replies are handled on the UI
	 * thread that shows toasts and closes pd.
	 */
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			} else {
				// When there is no reply text, the dialog closes with no message.
				pd.cancel();
			}
		}
	};

	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			// Only a Result of exactly 1 counts as success. Any other number keeps the screen open
			// for another try. A reply that is not JSON, or that lacks Result, goes to the catch
			// and shows the same failure toast.
			int result = jo.getInt("Result");
			if (result == 1) {
				Toast.makeText(this, "反馈成功！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, "反馈失败！", Toast.LENGTH_SHORT).show();
			}
			pd.cancel();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "反馈失败！", Toast.LENGTH_SHORT).show();
		}
		pd.dismiss();
	}

}
