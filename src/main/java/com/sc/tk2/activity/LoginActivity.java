/*
 * Handles account login, phone-number registration and third-party sign-in through Weibo or QQ.
 * Local login and registration check connectivity and input, show the shared progress dialog and
 * pass a URL to NetUtils.getData. The reply then reaches a result Handler, which parses it into a
 * LoginBean, saves it through Preferences and finishes the screen. Weibo sign-in arrives in
 * onComplete(Bundle), fetches the profile on a WeiboThread and posts what=1 to authorHandler. QQ
 * sign-in arrives in onComplete(Object) and posts what=2. Both third-party paths save a name-only
 * bean and open ThirdPartLoginActivity with request code 1; its result closes this screen.
 */
package com.sc.tk2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.sc.tk.store.Preferences;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk.utils.Safety;
import com.sc.tk.utils.StringUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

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

/**
 * Registers itself as the Weibo and QQ auth listener, so the two onComplete overloads are told
 * apart only by parameter type: Bundle for Weibo, Object for QQ.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		WeiboAuthListener, IUiListener {
	private EditText edName;
	private EditText edPass;
	private EditText edPhone;
	private ProgressDialog pd;
	private WeiboAuth mWeiboAuth;
	/**
	 * Static and replaced on every initView call; authorHandler reads its token when it requests
	 * the QQ user profile.
	 */
	public static QQAuth mQQAuth;
	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	/**
	 * All fields used by onClick and the handlers are assigned here, so this must run in onCreate
	 * before any click can arrive.
	 */
	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("登录/注册");
		findViewById(R.id.imgHome).setVisibility(View.INVISIBLE);
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		edName = (EditText) findViewById(R.id.editTextName);
		edPass = (EditText) findViewById(R.id.editTextPass);
		edPhone = (EditText) findViewById(R.id.editTextPhone);
		findViewById(R.id.btnRegist).setOnClickListener(this);
		findViewById(R.id.layout_sina).setOnClickListener(this);
		findViewById(R.id.layout_qq).setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setMessage("loadding...");
		pd.setCanceledOnTouchOutside(false);
		// 新浪微博认证
		mWeiboAuth = new WeiboAuth(this,
				"YOUR_WEIBO_APP_KEY", "http://www.app.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// qq认证
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgBack) {
			onBackPressed();
		} else if (id == R.id.btnLogin) {
			checkLogin();
		} else if (id == R.id.btnRegist) {
			checkRegista();
		} else if (id == R.id.layout_sina) {// 新浪登录
			mWeiboAuth.anthorize(this);
		} else if (id == R.id.layout_qq) {// qq登录
			DialogUtil.showToast(this, "请稍候...");
			// A second login is started only when no valid QQ session exists; the login callbacks
			// go to this activity's IUiListener methods.
			if (!mQQAuth.isSessionValid()) {
				mTencent.loginWithOEM(this, "all", this,
						"10000144", "10000144",
						"xxxx");
			} else {
				DialogUtil.showToast(this, "您已经成功登录了QQ");
			}
		}
	}

	/**
	 * Checks run in order: network first, then the name, then the password. With both fields
	 * empty, only the name toast is shown. Values are passed through StringUtils.stringFilter only
	 * after they pass these checks.
	 */
	private void checkLogin() {
		if (HttpUtil.checkNet(this)) {
			String username = edName.getText().toString();
			String passWord = edPass.getText().toString();
			if (username == null || username.equals("")) {
				DialogUtil.showToast(this, "用户名不能为空!");
			} else {
				if (passWord == null || passWord.equals("")) {
					DialogUtil.showToast(this, "密码不能为空!");
				} else {
					username = StringUtils.stringFilter(username);
					passWord = StringUtils.stringFilter(passWord);
					requestLoginData(username, passWord);
				}
			}
		} else {
			DialogUtil.showToast(this, "联网失败,请稍后重试");
		}

	}

	/**
	 * The password is sent as its MD5 digest, and the single empty-string key and value arrays go
	 * to NetUtils.getData unchanged. The progress dialog stays open until httpLoginHandler or
	 * getLoginJsonData cancels it.
	 */
	private void requestLoginData(String userName, String passWord) {
		pd.show();
		String url = Constants.getLoginUrl(userName, Safety.getMD5(passWord));
		String[] key = { "" };
		String[] value = { "" };
		NetUtils.getData(httpLoginHandler, url, key, value);
	}

	private void checkRegista() {

		if (HttpUtil.checkNet(this)) {
			String username = edPhone.getText().toString();
			if (username == null || username.equals("")) {
				DialogUtil.showToast(this, "手机号不能为空");
			} else {
				// Both the length of exactly 11 and StringUtils.isPhone must hold; for example, a
				// 10-digit number fails before the pattern check runs.
				if (username.length() == 11 && StringUtils.isPhone(username)) {
					// The phone number is passed as both the user-name and password arguments of
					// the registration URL.
					requestRegitData(username, username);
				} else {
					DialogUtil.showToast(this, "请填写正确的手机号");
				}
			}
		} else {
			DialogUtil.showToast(this, "联网失败,请稍后重试");
		}
	}

	private void requestRegitData(String userName, String passWord) {
		pd.show();
		String url = Constants.getRegistUrl(userName, passWord);
		String[] key = { "" };
		String[] value = { "" };
		NetUtils.getData(httpRegistHandler, url, key, value);

	}

	/**
	 * A null result from NetUtils.getWebContent counts as failure and closes the dialog here. On
	 * success, closing it is left to getLoginJsonData.
	 */
	private Handler httpLoginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				Log.e("登录", webContent);
				getLoginJsonData(webContent);
			} else {
				pd.cancel();
				DialogUtil.showToast(LoginActivity.this, "登录失败");
			}
		};
	};
	private Handler httpRegistHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getRegistJsonData(webContent);
			} else {
				pd.cancel();
				DialogUtil.showToast(LoginActivity.this, "注册失败");
			}
		};
	};

	@SuppressWarnings("static-access")
	private void getRegistJsonData(String webContent) {
		LoginBean bean = ParseJsonUtils.parseRegistson(webContent);
		if (bean != null) {
			// The stored password is the MD5 of the phone field as it reads when the reply
			// arrives, not a value carried with the request.
			bean.setPassword(Safety.getMD5(edPhone.getText().toString()));
			// Sets the same state, hasLogin and autoLoad flags as a successful login, so a new
			// registration also counts as logged in.
			bean.setState("1");
			bean.setHasLogin(true);
			bean.setAutoLoad("1");
			Preferences.saveUserInfo(this, bean);
			DialogUtil.showToast(this, "注册成功");
			pd.cancel();
			finish();
		} else {
			pd.cancel();
			DialogUtil.showToast(this, "注册失败,请换一个手机号试试");
		}
	}

	private void getLoginJsonData(String webContent) {
		LoginBean bean = ParseJsonUtils.parseLoginJson(webContent);
		if (bean != null) {
			// The password field is read again at reply time, so the digest saved follows whatever
			// the field holds then.
			bean.setPassword(Safety.getMD5(edPass.getText().toString()));
			bean.setState("1");
			bean.setHasLogin(true);
			bean.setAutoLoad("1");
			Preferences.saveUserInfo(this, bean);
			DialogUtil.showToast(this, "登录成功");
			pd.cancel();
			finish();
		} else {
			DialogUtil.showToast(this, "用户名或密码错误");
			pd.cancel();
		}

	}

	@Override
	public void onComplete(Bundle arg0) {
		// 从 Bundle 中解析 Token
		Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(arg0);
		// An invalid token only shows a toast; no request is made.
		if (mAccessToken.isSessionValid()) {
			String uid = arg0.getString("uid");
			String access_token = mAccessToken.getToken();
			String url = "https://api.weibo.com/2/users/show.json?uid=" + uid
					+ "&access_token=" + access_token;
			// Runs the blocking HTTP request on a separate thread, keeping it off the main thread;
			// its result comes back through authorHandler.
			WeiboThread weiboThread = new WeiboThread(url);
			weiboThread.start();
		} else {
			DialogUtil.showToast(LoginActivity.this, "认证失败");
		}
	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		arg0.printStackTrace();

	}

	class WeiboThread extends Thread {
		String url;

		WeiboThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			super.run();
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			try {
				HttpResponse reponse = client.execute(get);
				int status = reponse.getStatusLine().getStatusCode();
				// Integer division accepts any 2xx code: 200/100 and 299/100 are both 2, while
				// 404/100 is 4. Other codes send no message, so the user sees nothing.
				if (status / 100 == 2) {
					HttpEntity entity = reponse.getEntity();
					String weibo = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(weibo);
					String username = json.getString("name");
					String id = json.getString("id");
					// The profile may lack an email field; the email then stays empty instead of
					// making getString throw.
					String mail = "";
					if (json.has("email")) {
						mail = json.getString("email");
					}
					String email = mail;
					String[] values = { username, id, email };
					Message message = Message.obtain();
					message.what = 1;
					message.obj = values;
					authorHandler.sendMessage(message);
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

	/**
	 * Runs on the main thread, so it can show toasts and start activities for results that
	 * background threads or SDK callbacks post to it.
	 */
	private Handler authorHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // sina
				String[] values = (String[]) msg.obj;
				if (values != null) {
					// The values array holds name, id and email in that order; only the name is
					// used, both for saving and as the extra.
					if (values[0] != null) {

						DialogUtil.showToast(LoginActivity.this,
								"登录成功");
						saveUserInfo(values[0]);
						openThirdPartActivity(values[0]);
					}
				}
				break;
			case 2:
				// The QQ branch makes a second request for the profile with the session token
				// instead of using the login response.
				UserInfo mInfo = new UserInfo(LoginActivity.this,
						mQQAuth.getQQToken());
				mInfo.getUserInfo(new IUiListener() {

					@Override
					public void onError(UiError arg0) {
					}

					@Override
					public void onComplete(Object arg0) {
						JSONObject jo = (JSONObject) arg0;
						// When the profile has no nickname, nothing is saved or opened and no
						// message is shown.
						if (jo.has("nickname")) {
							try {
								DialogUtil.showToast(
										LoginActivity.this, "登录成功");
								saveUserInfo(jo.getString("nickname"));
								openThirdPartActivity(jo
										.getString("nickname"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onCancel() {
					}
				});
				break;
			}
		};
	};

	@Override
	public void onComplete(Object obj) {
		// Forwards the QQ login result to case 2 of authorHandler.
		Message msg = new Message();
		JSONObject response = (JSONObject) obj;
		msg.obj = response;
		msg.what = 2;
		authorHandler.sendMessage(msg);
	}

	@Override
	public void onError(UiError arg0) {
	}

	@Override
	public void onCancel() {
	}

	/**
	 * Builds a bean with only the name and the logged-in flags; no password is stored for
	 * third-party accounts.
	 */
	private void saveUserInfo(String userName) {
		LoginBean bean = new LoginBean();
		bean.setName(userName);
		bean.setState("1");
		bean.setHasLogin(true);
		bean.setAutoLoad("1");
		Preferences.saveUserInfo(this, bean);
	}

	private void openThirdPartActivity(String userName) {
		Intent intent = new Intent(this, ThirdPartLoginActivity.class);
		intent.putExtra("userName", userName);
		// Request code 1 must match the check in onActivityResult so this screen closes when the
		// follow-up screen returns.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Any result code from request 1, including a cancel, finishes this activity.
		if (arg0 == 1) {
			finish();
		}
	}
}
