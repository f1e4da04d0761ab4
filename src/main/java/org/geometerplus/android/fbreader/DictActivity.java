/*
 * Shows dictionary entries for a word on a full-screen screen. When it is started with a non-empty
 * "booknote" extra, the manual input widgets are hidden and the word is looked up in onStart;
 * otherwise the user types a word and taps query. Both paths URL-encode the word, put it into the
 * request URL, queue a request on the shared request queue, and render the JSON reply in
 * parseResult.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.util.Logger;
import com.alrovia.util.PostResquest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictActivity extends Activity {

	protected static final String TAG = "DictActivity";
	private Button bt_clear;
	private EditText etWText;
	private ImageView top_left;
	private TextView top_title;

	private String url = "http://openapi.baidu.com/public/2.0/translate/dict/simple?client_id=YOUR_CLIENT_ID&q=@word&from=auto&to=auto";
	private String dictString;
	private Button bt_query;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int fullScreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(fullScreenFlag, fullScreenFlag);
		setContentView(R.layout.activity_dict_layout);
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		bt_clear = (Button) findViewById(R.id.bt_clear);
		etWText = (EditText) findViewById(R.id.etWord);
		bt_query = (Button) findViewById(R.id.bt_query);
		// Null when the caller gives no extra; in that case onStart sends no request.
		dictString = getIntent().getStringExtra("booknote");
		// An empty extra keeps the inputs visible, yet onStart still sends a query, because
		// onStart checks only for null.
		if(dictString!=null && !"".equals(dictString)){
			bt_clear.setVisibility(View.GONE);
			etWText.setVisibility(View.GONE);
			bt_query.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, so a passed-in word is looked up
		// again on every return.
		if (dictString == null) {
			return;
		}
		String requestWord = null;
		try {
			requestWord = URLEncoder.encode(dictString, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		queryDict(requestWord);
	}
	/**
	 * 清空按钮
	 * @param view
	 */
	public void clearHandler(View view) {
		EditText etWord = (EditText) findViewById(R.id.etWord);
		etWord.setText("");
	}
	
	/**
	 * 查询按钮
	 * @param view
	 */
	public void queryHandler(View view) {
		EditText etWord = (EditText) findViewById(R.id.etWord);
		// Empty input sends nothing.
		if (etWord.getText().length() > 0) {
			// 网络访问
			String requestWord = null;
			try {
				requestWord = URLEncoder.encode(etWord.getText().toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			queryDict(requestWord);
		}
	}
	/**
	 * 查询词典
	 * @param requestWord 已经过URL编码的查询词
	 */
	private void queryDict(String requestWord){
		// String.replace swaps every occurrence, so each "@word" in the template gets the encoded
		// word.
		String tempUrl = url.replace("@word", requestWord);
		Logger.i(TAG, "::tempUrl::"+tempUrl);
		Map<String, String> params = new HashMap<String, String>();
		PostResquest request = new PostResquest(params,0,tempUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Logger.i(TAG, "onResponse::" + response);
						parseResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.i(TAG, "onErrorResponse::" + error.getMessage());
					}
				});
		// The request runs asynchronously: a reply goes to parseResult, while an error is only
		// logged and the screen is left unchanged.
		SCApplication.mQueue.add(request);
	}
	public void parseResult(String result) {
		try {
			// The result view is cleared before appending, so a new reply replaces the previous
			// one.
			TextView tvDictResult = (TextView) findViewById(R.id.tv_dict_result);
			tvDictResult.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) { // 如果开启
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS); // 关闭软键盘，开启方法相同，这个方法是切换开启与关闭状态的
			}
			JSONObject jsonObj = new JSONObject(result);
			
			// 先获得词汇
			// 然后词性，尝试循环
			JSONArray symbols  = jsonObj.getJSONObject("data").getJSONArray("symbols");
			for(int i=0;i<symbols.length();i++){
				JSONObject s =symbols.getJSONObject(i);
				for(int j=0;j<s.getJSONArray("parts").length();j++){
					JSONObject h = s.getJSONArray("parts").getJSONObject(j);
					tvDictResult.append(h.getString("part"));
					tvDictResult.append("\n");
					JSONArray means = h.getJSONArray("means");
					for(int k=0;k<means.length();k++){
						tvDictResult.append("    "+means.getString(k));
						tvDictResult.append("\n");
					}
				}
				
			}
		} catch (Exception e) {
			// A missing key or malformed reply lands here, is logged and shows a short toast; any
			// text appended before the failure stays on screen.
			Log.e(TAG, "parseResult failed", e);
			Toast.makeText(this, "未查到该词的释义", Toast.LENGTH_SHORT).show();
		}
	}

	
	
}
