/*
 * Collects a text report about one offline question and sends it to a feedback service. The
 * launching intent supplies the question number shown on screen and the card bean whose IDs go
 * into the request; without the number the screen closes at once. A submit click posts ten
 * key/value pairs through NetUtils while a progress dialog is shown. httpHandler then reads the
 * reply, where an integer Result of 1 means success and closes the screen.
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
import com.alrovia.tk.bean.LoginBean;
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.util.NetUtils;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.PushUtils;
import com.alrovia.util.SharedUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OffLineFeedbackActivity extends BaseActivity implements View.OnClickListener {
    private OffLineCardBean mCb;
    private EditText contentEt;
    private String q_NO;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        q_NO = mIntent.getStringExtra("Q_NUM");
        mCb = (OffLineCardBean) mIntent.getSerializableExtra("CardBean");
        setContentView(R.layout.tiku_feed_back);
        initView();
        
        // pushInfo is filled here before any submit; requestData writes its first two slots, so
        // this array must exist with at least two entries.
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
            // finish does not return from this method, so the click listeners below are still set.
            Toast.makeText(OffLineFeedbackActivity.this, "无法获取试题编号！",
                    Toast.LENGTH_LONG).show();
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

    String[] pushInfo;

    private void requestData() {
        String url = "http://www.feedback-server.example/Topper/Ajax/AppFeedback.ashx?method=SaveTKFeedBack";
        String etStr = contentEt.getText().toString();
        // Text made only of whitespace counts as empty and shows a toast without sending anything.
        if ("".equals(etStr.trim())) {
            Toast.makeText(OffLineFeedbackActivity.this, "反馈内容不能为空！",
                    Toast.LENGTH_SHORT).show();
        } else {
            pd = new ProgressDialog(this);
            pd.setMessage("Loading...");
            pd.show();

            // Keys pair with the value array by position, ten each. The card's qID goes out as
            // questionID, its getQuestionID value as questinPlanID, the user ID as examUserId, and
            // the last four values are fixed strings.
            String[] key = {"feedContent", "userName", "questionID", "PaperID",
                    "questinPlanID", "examUserId","qFversions","userid","channelid","appVersion"};
            // No request is sent when the CardBean extra is missing; the dialog then closes.
            if (mCb != null) {
                LoginBean bean = Preferences.getUserInfo(OffLineFeedbackActivity.this);

                // 获取push信息
                pushInfo[0] = SharedUtil.getPushUserId(this);
                pushInfo[1] = SharedUtil.getPushChanleId(this);

                String[] value = {etStr, bean.getName(), mCb.getqID(),
                        mCb.getPaperID(), mCb.getQuestionID(), bean.getUserID(), "2", "0", "0", "0"};
                NetUtils.getData(httpHandler, url, key, value);
            } else {
                pd.dismiss();
            }
        }
    }

    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null body means no usable reply, so only the dialog is closed and the screen stays
            // open.
            String webContent = NetUtils.getWebContent(msg);
            if (webContent != null) {
                getJsonData(webContent);
            } else {
                pd.cancel();
            }
        }
    };

    /**
     * Only an integer Result of 1 counts as success and closes the screen. Any other value, or a
     * body that fails to parse or lacks Result, shows the failure toast. The dismiss after the
     * catch also closes the dialog on the parse-failure path.
     */
    private void getJsonData(String webContent) {
        try {
            JSONObject jsonObject = new JSONObject(webContent);
            int result = jsonObject.getInt("Result");
            if (result == 1) {
                Toast.makeText(OffLineFeedbackActivity.this, "反馈成功！",
                        Toast.LENGTH_SHORT).show();

                finish();
            } else {
                Toast.makeText(OffLineFeedbackActivity.this, "反馈失败！",
                        Toast.LENGTH_SHORT).show();
            }
            pd.cancel();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(OffLineFeedbackActivity.this, "反馈失败！",
                    Toast.LENGTH_SHORT).show();
        }
        pd.dismiss();
    }
}
