/*
 * Shows the service-terms page. On view creation it shows a progress dialog and starts a
 * background thread. The thread posts type=1 to the serviceTerms endpoint, packs status, info and
 * data from the JSON reply into a MoreBean, and sends it to handler as message 1. handler runs on
 * the thread that created the fragment. It dismisses the dialog, then either parses data for its
 * content HTML and shows it in the WebView, or shows a toast when status is not 1.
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

public class MoreAboutFragment extends Fragment implements View.OnClickListener{
	private WebView more_web_view;
	private ProgressDialog pd;
	private final String url = "http://api.quizbank.example/index.php/Admin/Question/serviceTerms";
	private final String tag = "MoreAboutFragment";
	private View layoutContent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.more_about, null);
		initView(mView);
		return mView;
	}
	private void initView(View v){
		layoutContent = v.findViewById(R.id.layout_content);
		more_web_view = (WebView)v.findViewById(R.id.more_web_view);
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The network call runs off the UI thread, and views are only touched later from handler.
		Thread thread = new Thread(){
			public void run() {
				super.run();
				String[] name = {"type"};
				String[] value = {"1"};
				String webData = ApplyNetData.getJsonData(url, name, value);
				
				MoreBean bean = new MoreBean();
				// The setters run only after all three fields parse. An empty, null or malformed
				// reply therefore sends a MoreBean with its default values.
				if(webData!=null&&!webData.equals("")){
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
				if(webData!=null){
					Log.i(tag, webData);
				}
				Message message = Message.obtain();
				message.what = 1;
				message.obj = bean;
				// handler is a field set at construction, so it exists before this thread starts.
				handler.sendMessage(message);
			};
		};
		thread.start();
	}
	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		switch (v_id) {
		// The back header pops the fragment back stack, returning to the previous fragment.
		case R.id.header_back:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The dialog is dismissed before the result is checked, so it closes on success
				// and failure alike.
				pd.dismiss();
				MoreBean bean = (MoreBean)msg.obj;
				if(bean.getStatus()==1){
					try {
						// data is itself a JSON string whose content field holds the HTML. On a
						// JSON error the content layout stays hidden and no toast is shown.
						JSONObject jo = new JSONObject(bean.getData());
						String content = jo.getString("content");
						// The charset is given in the MIME type and the encoding is null rather
						// than base64, so content is read as plain UTF-8 text.
						more_web_view.loadData(content, "text/html; charset=UTF-8", null);
						layoutContent.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
				}
				break;
			}
		}
	};
}
