/*
 * Lets the user type a web address, or pick one of their own articles, to quote. The address is
 * normalized, validated and posted to the GetHtmlContent endpoint, and a parsed page goes back to
 * the caller as a WebEntity in the "web" extra. A manual tap and a pick from the article list both
 * go through the add button's listener. A text watcher keeps the field to one line and shows the
 * delete icon only while text remains.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AddQuoteActivity extends BasePermissionActivity {
    private Activity mContext;
    /**
     * Replaced by the instance that show returns, so the response and error callbacks dismiss the
     * dialog on screen.
     */
    private MyProgressDialog pd;
    private EditText edt_url;
    private View iv_delete;
    private View tv_add_quote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quote);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.top_title)).setText("引用文章");
        View iv_top_left = this.findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddQuoteActivity.this.finish();
            }
        });

        edt_url = (EditText) findViewById(R.id.edt_url);
        edt_url.requestFocus();
        edt_url.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToolsUtil.showSoftKeyboard(mContext, edt_url);
            }
        }, 100);
        //限制只能输入一行回车
        edt_url.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any typed or pasted newline is removed: "ab\ncd" becomes "abcd" with the cursor
                // at 4. The setText call re-enters this method with the cleaned text, where the
                // strings match, so the reset stops after one pass.
                if (s.length() > 0) {
                    String nameString = s.toString().replaceAll("\n", "");
                    if (!nameString.equals(edt_url.getText().toString())) {
                        edt_url.setText(nameString);
                        edt_url.setSelection(nameString.length());
                    }
                    // The cleaned string replaces s so the icon check sees the length without
                    // newlines; a field holding only "\n" ends up empty and hides the icon.
                    s = nameString;
                }

                if (s.length() > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        iv_delete = findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edt_url.setText("");
            }
        });
        //自己发布的文章
        findViewById(R.id.tv_add_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到文章列表
                Intent intent = new Intent(mContext, MyArticleVideoActivity.class);
                // Code 120 is the one onActivityResult checks for the chosen article's address.
                mContext.startActivityForResult(intent, 120);
            }
        });
        tv_add_quote = findViewById(R.id.tv_add_quote);
        tv_add_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(edt_url.getText().toString())) {
                    DialogUtil.showToast(mContext, "输入网址不能为空");
                } else {
                    String url = edt_url.getText().toString();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + edt_url.getText().toString();
                    }
                    if (!ToolsUtil.isURL(url)) {
                        DialogUtil.showToast(mContext, "网址格式不正确");
                    } else {
                        pd = pd.show(mContext, "正在加载...", true, null);
                        Map<String, String> map = new HashMap<String, String>();
                        String encodeUrl = "";
                        // If encoding throws, encodeUrl stays empty and is sent that way; Java
                        // platforms must support UTF-8, so this branch is not expected to run.
                        try {
                            encodeUrl = URLEncoder.encode(url, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        map.put("url", encodeUrl);
                        map.put("userId", SharedUtil.getFriendId(mContext));
                        // The token hashes the scheme-prefixed address before URL encoding, while
                        // the url parameter carries the encoded form.
                        map.put("token", MD5Util.md5To32("GetHtmlContent_" + url + "_TOKEN_SALT"));//url原来地址
                        PostResquest.LogURL("", URL.GetHtmlContent, map, "解析网址:");
                        SCApplication.mQueue.add(new PostResquest(map, 1, URL.GetHtmlContent, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String jsonStr) {
                                pd.dismiss();
                                jsonStr = NetUtil.JSONTokener(jsonStr);
                                // result[0] is the status: "1" means parsed, "0" means rejected
                                // with the message in result[1], and anything else, including
                                // null, gets the generic toast.
                                String result[] = ParserJson.getCreateGroupResult(jsonStr);
                                if (result[0] != null
                                        && result[0].equals("1")) {
                                    WebEntity webEntity = ParserJson.GetHtmlContent(jsonStr);
                                    Intent intent = new Intent();
                                    intent.putExtra("web", webEntity);
                                    mContext.setResult(Activity.RESULT_OK, intent);
                                    mContext.finish();
                                } else if (result[0] != null
                                        && result[0].equals("0")) {
                                    DialogUtil.showToast(mContext, result[1]);
                                } else {
                                    DialogUtil.showToast(mContext, "网页不能解析");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                pd.dismiss();
                                PostResquest.showError(mContext);
                            }
                        }));
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the article-list result with code 120 and RESULT_OK is handled, and an empty "url"
        // extra leaves the field as it was.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
            final String originalUrl = data.getStringExtra("url");
            if (!TextUtils.isEmpty(originalUrl)) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edt_url.setText(originalUrl);
                        // Runs the same checks and request as a manual tap, so a picked article is
                        // submitted at once.
                        tv_add_quote.performClick();
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
