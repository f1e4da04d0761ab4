/*
 * Lets the user send free-text feedback about one question to a server. onCreate reads the
 * question number and CardBean from the intent, inflates the form and reads the push info sent
 * with each report. Submit runs requestData, which rejects blank text, shows a progress dialog and
 * sends nine matched keys and values through NetUtils.getData; httpHandler receives the reply and
 * getJsonData reads its Result, closing the screen on success.
 */
package com.alrovia.tk;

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

import com.alrovia.R;
import com.alrovia.tk.bean.CardBean;
import com.alrovia.tk.bean.LoginBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.util.NetUtils;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈界面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Shown by requestData and closed by the reply handler or when no CardBean is available.
	 */
	private ProgressDialog pd;
	private EditText contentEt;
	private String q_NO;
	private CardBean mCb;
	/**
	 * Entries 0 and 1 are sent as "userid" and "channelid".
	 */
	String pushInfo[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 获取数据 */
		Intent mIntent = getIntent();
		q_NO=mIntent.getStringExtra("Q_NUM");
		mCb = (CardBean) mIntent
				.getSerializableExtra("CardBean");
		
		setContentView(R.layout.tiku_feed_back);
		initView();
		pushInfo = PushUtils.getPushInfo(getApplicationContext());;
	}
	
	private void initView() {
		Button submitBtn = (Button) findViewById(R.id.tiku_feed_back_submit);
		Button cancleBtn = (Button) findViewById(R.id.tiku_feed_back_cancle);
		TextView qNOTv = (TextView) findViewById(R.id.fb_q_no);
		contentEt = (EditText) findViewById(R.id.tiku_feed_back_content);
		// Without a question number the screen shows a toast and finishes at once.
		if(q_NO!=null){
			qNOTv.setText(q_NO);
		}else{
			Toast.makeText(FeedBackActivity.this, "无法获取试题编号！", Toast.LENGTH_LONG).show();
			this.finish();
		}
		submitBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tiku_feed_back_submit:
			requestData();
			break;
		case R.id.tiku_feed_back_cancle:
			FeedBackActivity.this.finish();
			break;
		
		default:
			break;
		}
	}
	
	/**请求提交数据**/
	private void requestData() {
		String url = "http://www.tiku.example/Topper/Ajax/AppFeedback.ashx?method=SaveTKFeedBack";
		String etStr = contentEt.getText().toString();

		// The blank check trims, so whitespace-only text is rejected, but the untrimmed text is
		// what gets sent.
		if("".equals(etStr.trim())) {
			Toast.makeText(FeedBackActivity.this, "反馈内容不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			pd = new ProgressDialog(FeedBackActivity.this);
			pd.setMessage("Loading...");
			pd.show();
			// Keys and values match by index, nine each: for example "PaperID" receives the card's
			// chapter id and "questinPlanID" its bank id.
			String key[] = {
					"feedContent", "userName", "questionID", "PaperID", "questinPlanID","examUserId","qFversions","userid","channelid"
				};
			if(mCb!=null){
				LoginBean bean = Preferences.getUserInfo(this);
				String value[] = {
						etStr, bean.getName(), mCb.getqID(), mCb.getChapterId(), mCb.getTikuID(),bean.getUserID(),"2",pushInfo[0],pushInfo[1]
					};
				NetUtils.getData(httpHandler, url, key, value);
			} else {
				pd.dismiss();
			}
		}
	
	}
	private void getJsonData(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			int status = jo.getInt("Result");
			// Only a Result of 1 closes the screen; any other value keeps the text so the user can
			// retry.
			if(status==1){
				Toast.makeText(FeedBackActivity.this, "反馈成功！", Toast.LENGTH_SHORT).show();
				FeedBackActivity.this.finish();
			}else{
				Toast.makeText(FeedBackActivity.this, "反馈失败！", Toast.LENGTH_SHORT).show();
			}
			pd.cancel();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(FeedBackActivity.this, "反馈失败！", Toast.LENGTH_SHORT).show();
		}
		// Closes the dialog on every path, including a reply that is not valid JSON.
		pd.dismiss();
		
	}
	
	/**
	 * Receives the reply from NetUtils.getData; a null body only closes the dialog, without a
	 * message to the user.
	 */
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			String strResult = NetUtils.getWebContent(msg);
			if(strResult != null) {
				getJsonData(strResult);
			} else {
				pd.cancel();
				
			}
		};
	};
}
