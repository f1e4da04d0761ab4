/*
 * Shows the help page using the same serviceTerms endpoint and layout as the about screen; its
 * request differs only in the parameter type=2. A background thread fetches the reply, copies
 * status, info and data into a MoreBean and posts it as message 1. On the fragment's creating
 * thread, handler dismisses the progress dialog. On status 1 it loads the content HTML from data
 * into the WebView and reveals it; otherwise it shows a toast.
 */
package com.sc.tk2.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sc.tk.R;
import com.sc.tk.bean.MoreBean;
import com.sc.tk.net.ApplyNetData;
import com.alrovia.tk.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreHelpFragment extends Fragment implements View.OnClickListener{
	private WebView more_web_view;
	private ProgressDialog pd;
	private final String url = "http://api.quizbank.example/index.php/Admin/Question/serviceTerms";
	private final String tag = "MoreHelpFragment";
	private View layoutContent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.more_about, null);
		initView(mView);
		return mView;
	}
	private void initView(View v) {
		layoutContent = v.findViewById(R.id.layout_content);
		more_web_view = (WebView) v.findViewById(R.id.more_web_view);
		pd = new ProgressDialog(getActivity());
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("Loading...");
		pd.show();
		// The network work stays on this thread, and all view updates go through handler.
		Thread thread = new Thread() {
			public void run() {
				super.run();
				String[] name = { "type" };
				String type = "帮助中心";
				String[] value = { "2" };
				String webData = ApplyNetData.getJsonData(url, name, value);

				MoreBean bean = new MoreBean();
				// An empty or null reply, or one missing status, info or data, skips every setter
				// and posts a MoreBean left at its defaults.
				if (webData != null && !webData.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(webData);
						int status = jsonObject.getInt("status");
						String info = jsonObject.getString("info");
						String data = jsonObject.getString("data");

						bean.setStatus(status);
						bean.setInfo(info);
						bean.setData(data);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (webData != null) {
					// The raw reply is logged at error level whenever it is non-null, even when it
					// is empty.
					Log.e(tag, webData);
				}
				Message message = Message.obtain();
				message.what = 1;
				message.obj = bean;
				handler.sendMessage(message);
			};
		};
		thread.start();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Created in a field initialiser with the default constructor, so it is bound to the Looper of
	 * the thread constructing the fragment. It also exists before initView starts the thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pd.dismiss();
				MoreBean bean = (MoreBean) msg.obj;
				if (bean.getStatus() == 1) {
					Log.e("data", bean.getData());
					try {
						// data holds a JSON string whose content field is the HTML. A parse error
						// leaves the layout hidden and shows no toast.
						JSONObject jo = new JSONObject(bean.getData());
						String content = jo.getString("content");
						// With the charset in the MIME type and a null encoding, content is
						// treated as plain UTF-8 text, not base64.
						more_web_view.loadData(content,
								"text/html; charset=UTF-8", null);
						layoutContent.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
				}
				break;
			}
		};
	};
}
