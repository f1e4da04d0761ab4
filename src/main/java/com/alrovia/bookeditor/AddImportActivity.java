/*
 * Screen for importing an article from a web address. It shows an instruction page in a WebView,
 * keeps the address field free of newlines, and on submit adds a scheme if needed, checks the
 * format, and posts the address with a hashed token to the GetHtmlContent endpoint through the
 * shared Volley queue. A status of "1" opens ImportPreViewActivity for a result with the parsed
 * page; other outcomes show toasts. The progress dialog shown before the request is dismissed in
 * both the success and error listeners. A delayed task runs the tourist check and opens the
 * keyboard, and onDestroy tears down the WebView.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.BookWebActivity;
import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AddImportActivity extends BasePermissionActivity {
	Activity mContext;
	EditText edt_url;
	WebView wv_quote_instruction;
	View iv_delete;
	private MyProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keyboard starts hidden and the window pans instead of resizing; the delayed task at the
		// end of onCreate opens the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_import);
		mContext=this;
		pd= new MyProgressDialog(mContext);
		View iv_top_left=findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		this.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView top_title=(TextView)findViewById(R.id.top_title);
		top_title.setText("转入文章");

		//引导页
        wv_quote_instruction=(WebView)findViewById(R.id.wv_quote_instruction);
        wv_quote_instruction.getSettings().setJavaScriptEnabled(true);
        wv_quote_instruction.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the instruction page's own host stay in this WebView; others open outside it.
                String host = Uri.parse(url).getHost();
                // Returning true on both paths means the WebView never navigates by itself;
                // same-host pages are loaded explicitly, and a null host (a link with no
                // authority) goes to the external intent.
                if (host != null && host.equalsIgnoreCase(Uri.parse(URL.zhuanwen).getHost())) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    // If no app can handle the link, startActivity throws; the exception is caught
                    // and logged, so the tap has no visible effect.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        ToolsUtil.addJavascriptInterface(wv_quote_instruction, new JavaBridgeCommon(mContext, null), JavaBridgeCommon.INTERFACE_NAME);
        wv_quote_instruction.loadUrl(URL.zhuanwen);
        
		//edittext
		edt_url=(EditText)findViewById(R.id.edt_url);
		edt_url.addTextChangedListener(new TextWatcher() {
			String d_temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Pasting "a\nb" leaves "ab". The setText call re-enters this method, but the text
				// then matches, so it does not loop; the cursor is moved to the end because
				// setText resets the selection.
				if (s.length() > 0) {
					d_temp = s.toString();
					d_temp = d_temp.replaceAll("\n", "");
					if (!d_temp.equals(edt_url.getText().toString())) {
						edt_url.setText(d_temp);
						edt_url.setSelection(d_temp.length());
					}
				}
				// INVISIBLE keeps the clear button's layout space, so the field does not shift as
				// the button appears and disappears.
				if (s.length() > 0)
					iv_delete.setVisibility(View.VISIBLE);
				else
					iv_delete.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		/**
		 * 删除
		 */
		iv_delete=findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires the watcher with an empty text, which hides this button again.
				edt_url.setText("");
			}
		});
		
		findViewById(R.id.tv_wheretoview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.avoidViolentOperation(mContext, v, 1000);
				Intent i=new Intent(mContext, BookWebActivity.class);
				i.putExtra("url", URL.KnowMore);
				i.putExtra("title", "");
				i.putExtra("LEFT_TITLE", "");
				mContext.startActivity(i);
				
			}
		});
		findViewById(R.id.tv_add_quote).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(edt_url.getText().toString())) {
					DialogUtil.showToast(mContext, "输入网址不能为空");
				} else {
					String url =edt_url.getText().toString();
					if (!url.startsWith("http://") && !url.startsWith("https://")) 
						url="http://"+edt_url.getText().toString();
					
					if(!ToolsUtil.isURL(url)) {
						DialogUtil.showToast(mContext, "网址格式不正确");
						return;
					}
					// show returns the dialog instance, which replaces pd so the listeners dismiss
					// the one actually on screen.
					pd = pd.show(mContext, "正在加载...", true, null);
					
					Map<String, String> requestmap = new HashMap<String, String>();
					String encode="";
					try {
						// UTF-8 is always supported in Java, so the empty fallback is not expected
						// to be sent.
						encode = URLEncoder.encode(url, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					requestmap.put("url", encode);
					requestmap.put("type", "2");
					// The token is hashed from the raw address, while the "url" parameter carries
					// the encoded form.
					requestmap.put("token",MD5Util.md5To32("GetHtmlContent_" + url + "_SALT_PLACEHOLDER"));
					PostResquest.LogURL("", URL.GetHtmlContent, requestmap, "解析网址:");
					SCApplication.mQueue.add(new PostResquest(requestmap, 1, URL.GetHtmlContent,new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// Dismissed before parsing so the dialog closes even when parsing
								// throws.
								pd.dismiss();
								response=NetUtil.JSONTokener(response);
								String[] result=ParserJson.getCreateGroupResult(response);
								// Status "1" opens the preview with request code 81. "0" shows the
								// server's message from result[1]. Any other value, including
								// null, gets a generic toast. Exceptions are logged and get the
								// same generic toast.
								if(result[0]!=null&&result[0].equals("1")){
									WebEntity web=ParserJson.GetHtmlContent(response);
									Intent i=new Intent(mContext,ImportPreViewActivity.class);
									i.putExtra("web", web);
									mContext.startActivityForResult(i, 81);
								}else if(result[0]!=null&&result[0].equals("0")){
									DialogUtil.showToast(mContext, result[1]);
								}else 
									DialogUtil.showToast(mContext, "网页不能解析");
								
							} catch (Exception e) {
								e.printStackTrace();
								DialogUtil.showToast(mContext, "网页不能解析");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network or HTTP failures close the dialog and show the shared error
							// message instead of a parse toast.
							pd.dismiss();
							PostResquest.showError(mContext);
						}
					}));
				}
			}
		});
		// Runs on the UI thread 200 ms after onCreate, after the WebView has been attached.
		wv_quote_instruction.postDelayed(new Runnable() {
			@Override
			public void run() {
				ToolsUtil.checkTourist(mContext, "需要登录才可以转入文章！");
				edt_url.requestFocus();
				ToolsUtil.showSoftKeyboard(mContext, edt_url);
			}
		}, 200);
	}
	@Override
	protected void onDestroy() {
		// The WebView is nulled after destroy so a repeated call skips it; any exception is logged
		// so super.onDestroy still runs.
		try {
			if (wv_quote_instruction != null) {
				wv_quote_instruction.removeAllViews();
				wv_quote_instruction.destroy();
				wv_quote_instruction = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
}
