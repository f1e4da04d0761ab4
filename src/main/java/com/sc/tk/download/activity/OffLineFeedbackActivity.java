/*
 * Collects free-text feedback about one offline question and posts it to a feedback endpoint.
 * onCreate reads the question number and the card bean from the launching Intent. initView then
 * closes the screen at once if no number was passed. Submitting checks the text, shows a progress
 * dialog and hands paired keys and values to NetUtils.getData. The reply arrives on httpHandler,
 * which passes the body to getJsonData to read the Result code, show the outcome and dismiss the
 * dialog.
 */
package com.sc.tk.download.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineCardBean;
import com.sc.tk.net.NetUtils;
import com.sc.tk.store.Preferences;
import com.sc.tk2.baidupush.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OffLineFeedbackActivity extends BaseActivity implements OnClickListener{

	/**
	 * Shown in the header; when the Intent has no "Q_NUM" extra, initView finishes the activity
	 * before any click can happen.
	 */
	private String q_NO;
	
	/** 编辑的反馈内容  **/
	private EditText contentEt;
	
	/**
	 * Supplies the question and paper IDs sent with the feedback; when it is null, submitting only
	 * opens and closes the dialog and sends nothing.
	 */
	private OffLineCardBean mCb;
	
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载序号
		Intent mIntent = getIntent();
		q_NO = mIntent.getStringExtra("Q_NUM");
		mCb = (OffLineCardBean) mIntent.getSerializableExtra("CardBean");
		// 加载ui
		setContentView(R.layout.tiku_feed_back);
		initView();
		// 获取推送信息
		pushInfo = PushUtils.getPushInfo(getApplicationContext());
	}


	private void initView() {
		Button submitBtn = (Button) findViewById(R.id.tiku_feed_back_submit);
		Button cancleBtn = (Button) findViewById(R.id.tiku_feed_back_cancle);
		TextView qNOTv = (TextView) findViewById(R.id.fb_q_no);
		contentEt = (EditText) findViewById(R.id.tiku_feed_back_content);
		// 序号 
		if(null != q_NO){
			qNOTv.setText(q_NO);
		}else{
			Toast.makeText(this, "无法获取试题编号！", Toast.LENGTH_LONG).show();
			finish();
		}
		// 事件				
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

	/**
	 * Push data read in onCreate; index 0 is sent as userid and index 1 as channelid.
	 */
	String[] pushInfo;

	private void requestData(){
		String url = "http://www.api.example/Topper/Ajax/AppFeedback.ashx?method=SaveTKFeedBack";
		String etStr = contentEt.getText().toString();
		// Whitespace-only input counts as empty, so no dialog opens and no request starts.
		if(etStr.trim().equals("")){
			Toast.makeText(this, "反馈内容不能为空！", Toast.LENGTH_SHORT).show();
		}else{
			pd = new ProgressDialog(this);
			pd.setMessage("Loading...");
			pd.show();

			// Keys and values are matched by position, so both arrays must keep the same
			// nine-entry order; qFversions is sent as the literal "2".
			String[] key = {"feedContent", "userName", "questionID","PaperID","questinPlanID", "examUserId", "qFversions","userid","channelid"};
			if(mCb!=null){
				LoginBean bean = Preferences.getUserInfo(this);
				String[] value = {etStr, bean.getName() ,mCb.getqID(), mCb.getPaperID(),mCb.getQuestionID(),bean.getUserID(),"2",pushInfo[0],pushInfo[1]};
				NetUtils.getData(httpHandler, url, key, value);
			} else {
				pd.dismiss();
			}
		}
	}

	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null body only cancels the dialog, with no toast, so the user can submit again.
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			}else{
				pd.cancel();
			}
		}
	};

	/**
	 * Result 1 means success and closes the screen. Any other value keeps it open for another try.
	 * Malformed JSON shows 反馈失败！ too, and the dialog is dismissed.
	 */
	private void getJsonData(String webContent){
		int Result=0;
		try {
			JSONObject mJO = new JSONObject(webContent);
			Result = mJO.getInt("Result");

			if(Result==1){
				Toast.makeText(this, "反馈成功！", Toast.LENGTH_SHORT).show();
				finish();
			}else {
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
