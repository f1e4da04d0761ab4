/*
 * Collects a user's correction note about one exam question and posts it to the question-feedback
 * endpoint. onCreate reads the question number and question bean from the Intent, builds the view,
 * loads push info and asks for push permission. A submit tap passes a 1000 ms duplicate-tap check
 * and then calls requestData. requestData validates the text, shows a progress dialog and queues a
 * Volley POST on the app-wide queue. The response is unwrapped and passed to getJsonData, which
 * shows a toast and closes the screen when Result is 1. The dialog field pd is shared by the
 * request code and every callback that closes it.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.NetUtils;
import com.alrovia.tk.util.PushUtils;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试题反馈
 */
public class PaperFeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Question number shown at the top of the screen; if the "Q_NUM" extra is absent, initView
     * shows a toast and closes the screen.
     */
    private String q_NO; //问题编号
    private EditText contentEt; //反馈内容
    private ProgressDialog pd;
    /**
     * Filled by PushUtils in onCreate; requestData overwrites indexes 0 and 1 with the stored push
     * user and channel ids, which are sent as "userid" and "channelid".
     */
    String[] pushInfo;

    /**
     * Bean from the "CardBean" extra that supplies the question, paper and plan ids for the
     * request; when it is null, a submit only flashes the dialog and sends nothing.
     */
    private PaperNodeQuestionBean mCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        q_NO = intent.getStringExtra("Q_NUM");
        mCb = (PaperNodeQuestionBean) intent.getSerializableExtra("CardBean");
        setContentView(R.layout.tiku_feed_back);
        initView();
        pushInfo = PushUtils.getPushInfo(getApplicationContext());
        DialogUtil.checkJPushForMsg(this, "为确保您纠错的问题能收到回复，需开启定向推送服务。拒绝授权将无法收到消息提醒。\n");
    }

    private void initView() {
        Button button = (Button) findViewById(R.id.tiku_feed_back_submit);
        Button cancelBtn = (Button) findViewById(R.id.tiku_feed_back_cancle);
        TextView textView = (TextView) findViewById(R.id.fb_q_no);
        contentEt = (EditText) findViewById(R.id.tiku_feed_back_content);
        // finish() does not return from this method, so the listeners below are still attached
        // when the number is missing.
        if (q_NO != null) {
            textView.setText(q_NO);
        } else {
            Toast.makeText(this, "无法获取试题编号！", Toast.LENGTH_LONG).show();
            finish();
        }
        button.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tiku_feed_back_submit:
                // When avoidDuplicate reports this tap as a repeat within its 1000 ms window, the
                // tap is ignored and no request is built.
                if (ToolsUtil.avoidDuplicate(view, 1000)){
                    return;
                }
                requestData();
                break;
            case R.id.tiku_feed_back_cancle:
                finish();
                break;
            default:
                break;
        }
    }

    private void requestData() {
        String fb_content = contentEt.getText().toString();
        // Whitespace-only text counts as empty, but the untrimmed text is what gets sent.
        if ("".equals(fb_content.trim())) {
            Toast.makeText(this, "反馈内容不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            pd = new ProgressDialog(this);
            pd.setMessage("Loading...");
            pd.show();
        }
        // The dialog is already showing at this point, so it must be dismissed before returning.
        if(mCb==null) {
            pd.dismiss();
            return;
        }

        // A null stored id becomes "", so these two parameters never carry null.
        pushInfo[0]= SharedUtil.getPushUserId(this) == null ? "" : SharedUtil.getPushUserId(this);
        pushInfo[1]= SharedUtil.getPushChanleId(this) == null ? "" : SharedUtil.getPushChanleId(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("feedContent", fb_content);
        params.put("userName", SharedUtil.getUserName(PaperFeedbackActivity.this));
        params.put("questionID", mCb.getQuestionID());
        params.put("PaperID", mCb.getPaperID());
        params.put("questinPlanID", mCb.getTiKuID());
        params.put("examUserId", SharedUtil.getTkUserId(this));
        params.put("qFversions", "2");
        params.put("userid", pushInfo[0]);
        params.put("channelid", pushInfo[1]);
        params.put("device", "安卓"+ "APP");
        params.put("appVersion", SharedUtil.getAppVesion(this));
        PostResquest.LogURL("接口", Constants.QUESTION_FEEDBACK_URL, params, "提交试题纠错反馈");
        // Both callbacks cancel pd, so the dialog closes on success and on network failure; a
        // failure shows no message to the user.
        PostResquest httpRequest = new PostResquest(
                params, Request.Method.POST,
                Constants.QUESTION_FEEDBACK_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.cancel();
                // NetUtil.JSONTokener converts the raw body before it is parsed as JSON.
                String msg = NetUtil.JSONTokener(response);
                getJsonData(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                pd.cancel();
            }
        });

        SCApplication.mQueue.add(httpRequest);

    }

    /**
     * Expects a JSON object with an integer "Result": 1 shows a success toast and closes the
     * screen, while any other value shows a failure toast and keeps the screen open for another
     * try. A parse error or a missing key only prints the stack trace. pd is dismissed at the end
     * in every case.
     */
    private void getJsonData(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            if (json.getInt("Result") == 1) {
                Toast.makeText(this, "反馈成功！", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, "反馈失败！", Toast.LENGTH_SHORT).show();
            }
            pd.cancel();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pd.dismiss();
    }

    /**
     * Reads a message's content through NetUtils.getWebContent; non-null content goes through the
     * same getJsonData path, and null only closes the dialog.
     */
    private Handler httpHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = NetUtils.getWebContent(msg);
            if (result != null) {
                getJsonData(result);
            } else {
                pd.cancel();
            }
        }
    };

}
