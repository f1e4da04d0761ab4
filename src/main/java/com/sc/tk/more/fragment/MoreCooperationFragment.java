/*
 * Signs the user in with a Weibo account and stores the result as the local login. Authorization
 * reports to mWeiboAuthListener. With a valid token, WeiboThread reads the user's profile off the
 * main thread and posts name, id and email as message 1 to the fragment's own handler. That
 * handler starts a second thread that sends the three values to the server's third-party login
 * endpoint and saves the returned LoginBean when its status is 1. It then posts 2 or 3 back, so
 * the back stack pop or the failure toast runs on the main thread.
 */
package com.sc.tk.more.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.more.activity.MoreActivity;
import com.sc.tk.net.JsonUtil;
import com.sc.tk.store.Preferences;
import com.sc.tk.utils.ApplyNetDataUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.Tencent;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCooperationFragment extends Fragment implements View.OnClickListener {
	
	private final String tag = "MoreCooperationFragment";
	
	private Resources res;

	/*QQ创建腾讯对象*/
	private Tencent mTencent;
	
	/*微博创建的对象*/
	private WeiboAuth mWeiboAuth;
	
	private Handler mHandler;
	
	private ProgressDialog mProgressDialog;
	
	private Context mAppContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MoreActivity, or this cast throws.
		mHandler = ((MoreActivity) getActivity()).getmHandler();
		// The application context outlives the activity, so the background login thread can still
		// save preferences after the fragment detaches.
		mAppContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.more_cooperation_login, null);
		initView(mView);
		return mView;
	}

	private void initView(View v) {
		res = getActivity().getResources();
		View topView = v.findViewById(R.id.cooperation_top);
		TextView titleTv = (TextView) topView.findViewById(R.id.header_title);
		titleTv.setText(res.getString(R.string.hezuo));

		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);

		Button qqBtn = (Button) v.findViewById(R.id.cooperation_qq);
		Button xlBtn = (Button) v.findViewById(R.id.cooperation_xl);
		Button rrBtn = (Button) v.findViewById(R.id.cooperation_rr);
		qqBtn.setOnClickListener(this);
		xlBtn.setOnClickListener(this);
		rrBtn.setOnClickListener(this);
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
		
		mWeiboAuth  = new WeiboAuth(getActivity(), "YOUR_WEIBO_APP_KEY", "http://www.quizbank.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			// Pops the top back stack entry, returning to the fragment MoreActivity showed before
			// this one.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
			
			/*微博登录*/
		case R.id.cooperation_xl:
			// Starts the authorization flow; the outcome arrives later through the callbacks of
			// mWeiboAuthListener.
			mWeiboAuth.anthorize(mWeiboAuthListener);
			break;
			
		}
	}
	
	private WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {

		@Override
		public void onComplete(Bundle values) {
			System.out.println("onComplete");
			Oauth2AccessToken mAccessToken = Oauth2AccessToken
					.parseAccessToken(values);
			// Without a valid session nothing is requested and no login happens; the returned code
			// is only printed.
			if (mAccessToken.isSessionValid()) {
				String uid = values.getString("uid");
				String access_token = mAccessToken.getToken();

				System.out.println("uid::" + uid);

				// The uid and token go straight into the query string of the users/show request
				// that WeiboThread makes.
				String url = "https://api.weibo.com/2/users/show.json?" + "uid="
						+ uid + "&access_token=" + access_token;

				WeiboThread weiboThread = new WeiboThread(url);
				weiboThread.start();
			} else {
				String code = values.getString("code");
				System.out.println(code);
			}
		}

		@Override
		public void onCancel() {
			System.out.println("onCancel()");
		}

		@Override
		public void onWeiboException(WeiboException exception) {
			System.out.println("onCancel()");
			exception.printStackTrace();

		}
	};
	/**
	 * 微博线程
	 */
	class WeiboThread extends Thread {

		String url;

		WeiboThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			super.run();

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			try {
				HttpResponse reponse = httpClient.execute(get);
				int status = reponse.getStatusLine().getStatusCode();
				// Integer division accepts any 2xx status: 200 / 100 and 204 / 100 both give 2.
				// Other statuses end the thread without sending a message.
				if (status / 100 == 2) {
					HttpEntity entity = reponse.getEntity();
					String weibo = EntityUtils.toString(entity);
					System.out.println(weibo);

					JSONObject json = new JSONObject(weibo);
					
					// getString throws JSONException when name or id is missing; the catch below
					// prints it and no message is sent.
					String username = json.getString("name");
					String id = json.getString("id");
					String email = "";
					
					// Email is optional and stays an empty string when absent.
					if(json.has("email")){
						email = json.getString("email");
					}
					
					// The order matters because it pairs position by position with the field names
					// username, key and email in the login thread, so the account id is sent as
					// key.
					String[] value = {username,id,email};
					
					Message message = Message.obtain();
					message.what = 1;
					message.obj = value;
					// This goes to the fragment's own main-thread handler, not MoreActivity's, so
					// code 1 here does not trigger the activity's code 1.
					handler.sendMessage(message);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message 1 carries the profile array. The array is logged here and handed to a new
			// thread, since the login request cannot run on the main thread.
			if(msg.what == 1){
				final String[] value = (String[])msg.obj;
				
				for(String msg1:value){
					System.out.println("dengluxinxi:::"+msg1);
				}
				
				Thread thread = new Thread(new Runnable() {//在新线程中请求网络数据
					
					@Override
					public void run() {
						
						String url = "http://mobile.quizbank.example/index.php/Admin/login/login_three";
						
						String[] name = {"username","key","email"};
						
						try {
							LoginBean bean = JsonUtil.parseLogin(ApplyNetDataUtil.getLoginData(url, name, value));
							// Any status other than 1 counts as failure and posts 3 without
							// touching the stored user info.
							if (bean.getStatus() != 1) {
								handler.sendEmptyMessage(3);
								return;
							}
							// Saving happens before message 2 is sent, so the stored login is
							// written by the time the main thread reacts.
							Preferences.saveUserInfo(mAppContext, bean);
							Message msg = Message.obtain();
							msg.what = 2;
							handler.sendMessage(msg);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						}
					}
				}); 
				thread.start();
				
			}
			//解析数据成功
			else if(msg.what == 2 && getActivity() != null){
				// The getActivity() check drops results that arrive after the fragment has been
				// detached.
				getActivity().getSupportFragmentManager().popBackStack("mMoreFragment", 0);
			}
			else if(msg.what == 3 && getActivity() != null){
				Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
