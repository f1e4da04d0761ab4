/*
 * Publishes a shared article link. The user taps the dashed box to paste clipboard text as the
 * link, may clear it, and taps publish to post it to URL.addTalk. strUrl is the state shared by
 * the paste, clear and publish handlers, and publishing does nothing while it is null or empty.
 * The intent extras tempClass and articleType give the optional category and the article type,
 * which also picks the title text. On a successful reply the activity finishes with RESULT_OK.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.BookWebActivity;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.HashMap;

/**
 * 说说，发布文章链接
 */
@SuppressLint("NewApi")
public class Speek_Hot_ArticleActivity extends BasePermissionActivity {
    private Activity mContext;
    private TextView top_left_tv;
    private TextView top_right;
    private MyProgressDialog pd;
    private TextView et_content;// 图文分享链接
    private TextView tv_help;// 图文说明
    private String strUrl;// 分享链接
    private TextView tv_clear;
    private String UserID;
    private String tempClass;

    private String articleType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speek_hot);
        mContext = this;

        pd = new MyProgressDialog(mContext);
        // When no friend id is stored, a fixed default user id is sent instead.
        UserID = SharedUtil.getFriendId(mContext);
        if (UserID == null || UserID.equals(""))
            UserID = "10009";
        tempClass = getIntent().getStringExtra("tempClass");
        articleType = getIntent().getStringExtra("articleType");
        if (articleType == null)//如果没有，默认为0
            articleType = "0";
        View top_view = findViewById(R.id.top_view);
        top_left_tv = (TextView) top_view.findViewById(R.id.top_left_tv);
        top_left_tv.setText("取消");
        top_left_tv.setVisibility(View.VISIBLE);
        top_left_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_right = (TextView) top_view.findViewById(R.id.top_right);
        top_right.setText("发布");
        top_right.setTextColor(mContext.getResources().getColor(R.color.green_txt));
        top_right.setVisibility(View.VISIBLE);
        top_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Publish is ignored until a link has been pasted. The progress dialog is shown
                // only when it is not already showing, but each tap with a link sends another
                // request.
                if (strUrl != null && !strUrl.equals("")) {
                    if (pd != null && !pd.isShowing()) {
                        pd = pd.show(mContext, "正在发布...", true, null);
                        pd.setCanceledOnTouchOutside(true);
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("content", "");
                    params.put("userID", UserID);
                    params.put("device", "android");
                    params.put("strUrl", strUrl);
                    params.put("articleType", articleType);
                    // categoryId is sent only when the starting intent carried tempClass.
                    if (tempClass != null)
                        params.put("categoryId", tempClass);
                    PostResquest.LogURL("接口", URL.addTalk, params, "发表说说");

                    SCApplication.mQueue.add(new PostResquest(params, 1, URL.addTalk, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                if (pd != null)
                                    pd.dismiss();
                                // The code treats the parsed reply as a pair: "1" in the first
                                // slot means accepted, and a non-null second slot is the message
                                // shown on failure.
                                String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(response));
                                if (result[0].equals("1")) {
                                    DialogUtil.showToast(mContext, "发布成功，等待审核");
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, MainActivity.class);
                                    mContext.setResult(RESULT_OK, intent);
                                    finish();
                                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                                } else {
                                    DialogUtil.showToast(mContext, result[1] != null ? result[1] : "发布失败，请重试");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // The error toast comes before the dismiss, and both sit in one try,
                            // so an exception from either is only printed.
                            try {
                                PostResquest.showError(mContext);
                                pd.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }));

                }
            }
        });
        TextView top_title = (TextView) top_view.findViewById(R.id.top_title);
        // articleType, "0" by default, picks the type name placed in the title.
        top_title.setText("发" + ToolsUtil.getTitleName(articleType) + "文章");
        et_content = (TextView) findViewById(R.id.et_content);
        // The box starts with a coloured HTML hint; the clear button restores the same markup.
        et_content.setText(Html.fromHtml("<font color=#09ba07>请点击本虚线区域<br/>即可将已复制的网址链接粘贴于此<br/></font><font color=#888888>(粘贴后，提交，即可发布成功)</font>"));
        et_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 获取剪切板管理器
                ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Every item of the primary clip is converted with coerceToText, so URIs and
                // intents also yield a string. The items are joined with no separator into the
                // link. Nothing changes when the clipboard has no primary clip.
                if (cbm.hasPrimaryClip()) {
                    // 获取内容
                    ClipData data = cbm.getPrimaryClip();
                    // 复制内容的个数
                    String inStr = "";
                    int count = data.getItemCount();
                    for (int i = 0; i < count; i++) {
                        ClipData.Item item = data.getItemAt(i);
                        // 将内容转为文本
                        CharSequence str = item.coerceToText(mContext);
                        Logger.i("clip_user", "item : " + i + ": " + str);
                        inStr = inStr + str;
                    }
                    et_content.setText(inStr);
                    // tv_clear is assigned below onCreate's listener setup; it is set by the time
                    // any tap arrives.
                    tv_clear.setVisibility(View.VISIBLE);
                    strUrl = inStr;
                    // The white background marks a filled box; clear switches back to the dashed
                    // green one.
                    et_content.setBackgroundResource(R.drawable.corners_bg_white_n);
                }
            }

        });
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Emptying strUrl makes publish a no-op again until the next paste.
                strUrl = "";
                et_content.setText(Html.fromHtml("<font color=#09ba07>请点击本虚线区域<br/>即可将已复制的网址链接粘贴于此<br/></font><font color=#888888>(粘贴后，提交，即可发布成功)</font>"));
                tv_clear.setVisibility(View.GONE);
                et_content.setBackgroundResource(R.drawable.green_dash_bg);
            }
        });
        tv_help = (TextView) findViewById(R.id.tv_help);
        tv_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the help page in BookWebActivity with its own title and back label.
                Intent intent = new Intent(mContext, BookWebActivity.class);
                intent.putExtra("url", URL.Hot_Article_HELP);
                intent.putExtra("title", "图文说明");
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivity(intent);
            }
        });
    }

}
