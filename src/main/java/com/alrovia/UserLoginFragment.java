/*
 * A login screen fragment that signs a user in three ways: username and password, Weibo, or QQ.
 * Each way sends a login request off the main thread and posts the parsed UserBean back through
 * handler. On success it saves the account fields through SharedUtil, reports to the host activity
 * (MainActivity or PayActivity), sends content notifications, and logs in to the chat service on a
 * separate thread. An open-login account the server does not recognise opens OterRegisterFragment
 * instead. onCreate must build the SDK clients before any click uses them, and the observer
 * registered in onCreateView is removed in onDestroyView.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.alrovia.Config.Config;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.OtherUserBean;
import com.alrovia.bean.UserBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.utils.HttpUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginFragment extends BaseFragment implements View.OnClickListener{

	private Button loginView;
	private TextView registerView;
	private EditText passwordView;
	private EditText usernameView;
	private SsoHandler mSsoHandler;
	//微博登录
	private RelativeLayout iv_sina;
	//qq
	private RelativeLayout iv_qq;
	/**
	 * QQ and Weibo SDK clients, created once in initThirdLogin during onCreate; the Weibo and QQ
	 * click handlers use them directly, so they are non-null only after onCreate.
	 */
	public QQAuth mQQAuth;
	public Tencent mTencent;
	public WeiboAuth mWeibo;
	private UserInfo mInfo;
	
	/**
	 * Location JSON read from SharedUtil in onCreate; each login path replaces a null value with a
	 * default JSON whose fields are zero or empty before sending it.
	 */
	private String position;
	/**
	 * Push-registration JSON from SharedUtil; a null value is replaced by a default JSON with
	 * empty ids before each login request.
	 */
	private String pushClient;
	private Activity mContext;
	private TextView topTitle;
	String TAG = "UserLoginFragment";
	private MyObserver mNewRegisterObserver;//注册监听
	private TextView tv_forget_password;
	/**
	 * Created while the fragment is constructed, so it posts to the main thread; every network
	 * result returns to the UI through it.
	 */
	private Handler handler = new Handler();
	private int flag;
	/**
	 * Progress dialog for the QQ path only; the password and Weibo paths use pd instead.
	 */
	private ProgressDialog dialog;
	/**
	 * Set to 1 when QQ authorization completes; the next onResume shows the dialog once and clears
	 * the flag, so the dialog covers the user-info requests that follow.
	 */
	private int QQFlag = 0;
	private ImageView iv_show_pwd;
	private boolean isPwdShow = false;//密码是否显示
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = SharedUtil.getPosition(getActivity());
		
		pushClient = SharedUtil.getPushClient(getActivity());
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在登录，请稍后...");
		dialog.setCancelable(false);
		if(getFragmentManager().findFragmentByTag("mainactivity")!=null){
			  flag = 0;
		}else{
			  flag = 1;
		}
		initThirdLogin();
	}

	/**
	 * The QQ SDK returns through the host activity, so this fragment resumes after authorization;
	 * the flag check shows the dialog at that point.
	 */
	public void onResume() {
		super.onResume();
		if(QQFlag == 1){
			dialog.show();
			QQFlag = 0;
		}
	}
	/**
	 * Builds the QQ clients and the Weibo auth client from an app key, a callback address and a
	 * comma-joined scope list; xlLogin and onClickLogin assume these exist.
	 */
	private void initThirdLogin(){
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getActivity());
		mWeibo = new WeiboAuth(getActivity(), "YOUR_WEIBO_APP_KEY", "http://auth.example/member/myaccount/quicklogin/weibo/callback.aspx", "email,direct_messages_read,direct_messages_write," +
    			"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
    			"follow_app_official_microblog");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view gets this fragment as its click listener; its id matches no case in
		// onClick, so such clicks fall to default and do nothing, while the view being clickable
		// keeps touches from reaching views beneath it.
		View view = inflater.inflate(R.layout.userlogin_layout, container, false);
		view.setOnClickListener(this);
		mContext = getActivity();
		topTitle = (TextView) view.findViewById(R.id.top_view).findViewById(R.id.top_title);
		topTitle.setText("登录");
		ImageView top_left = (ImageView) view.findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFragmentBackPressed();
			}
		});
		usernameView = (EditText) view.findViewById(R.id.userlogin_username);
		passwordView = (EditText) view.findViewById(R.id.userlogin_password);
		registerView = (TextView) view.findViewById(R.id.userlogin_register);
		tv_forget_password = (TextView) view.findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);
		loginView = (Button) view.findViewById(R.id.userlogin_login);
		iv_show_pwd = (ImageView) view.findViewById(R.id.iv_show_pwd);
		iv_show_pwd.setOnClickListener(this);
		iv_sina = (RelativeLayout) view.findViewById(R.id.iv_sina);
		iv_sina.setOnClickListener(this);
		iv_qq = (RelativeLayout) view.findViewById(R.id.iv_qq);
		iv_qq.setOnClickListener(this);
		registerView.setOnClickListener(this);
		loginView.setOnClickListener(this);
		
		// Registered on every onCreateView and removed in onDestroyView, so each view lifetime
		// holds exactly one observer.
		registerContentObservers();
		return view;
	}
	
	/**
	 * Passing true for notifyForDescendants makes a change on Config.newRegisterLogin or on any
	 * URI under it trigger MyObserver.
	 */
	private void registerContentObservers(){
		mNewRegisterObserver = new MyObserver(new Handler());
		getActivity().getContentResolver().registerContentObserver(Config.newRegisterLogin, true, mNewRegisterObserver);
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mNewRegisterObserver!=null){
			// Unregisters through mContext, the activity saved in onCreateView; clearing the field
			// makes a second call skip this step.
			mContext.getContentResolver().unregisterContentObserver(mNewRegisterObserver);
			mNewRegisterObserver = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// A transaction is begun for every click, but only the register and forgot-password
		// branches commit it; the others leave it unused.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.userlogin_register:
			// Both branches add a new fragment over this one in userlogintabcontent and push it on
			// the back stack, so Back returns to the login screen.
			ft.add(R.id.userlogintabcontent, new OneKeyRegisterFragment());
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.tv_forget_password://找回密码
			ft.add(R.id.userlogintabcontent, new PasswordgetBackFragment());
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.iv_show_pwd://显示密码
			// Each click swaps the password field between the two transformation methods and the
			// matching icon, and flips isPwdShow.
			if (!isPwdShow) {
				passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_show_pwd.setBackgroundResource(R.drawable.show);
				isPwdShow = true;
			}else {
				passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_show_pwd.setBackgroundResource(R.drawable.unshow);
				isPwdShow = false;
			}
			
			break;
		case R.id.userlogin_login:
			// String.valueOf on the Editable never yields null here, so the real check is the
			// empty string; a field holding only spaces passes and is sent.
			final String username = String.valueOf(usernameView.getText());
			final String password = String.valueOf(passwordView.getText());
			if(username!=null&&!"".equals(username)){
				if(password!=null&&!"".equals(password)){
					pd.show();
					// The request runs in a task from the data task manager; execute does the
					// blocking network call and hands the result to the UI thread through
					// handler.post.
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
						
						@Override
						public void onTaskNumChanged(int taskNum) {
							
						}
						
						@Override
						public void execute() {
							//这里是正常的非第三方登陆，不用对是否注册进行判断
									if(position==null){
										position = "{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
									}
									if(pushClient==null){
										pushClient = "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";
									}
									// Request signature: the 32-character MD5 of
									// "MobileUserLogin_" + username + "_" + password + "_" + the
									// salt constant, so username a and password b hash
									// "MobileUserLogin_a_b_" followed by the salt.
									String token = MD5Util.md5To32("MobileUserLogin_"+username+"_"+password+"_"+"YOUR_TOKEN_SALT");
									final String json = NetUtil.userLoginNew(getActivity(), username, password, position, pushClient,token, 0);
									// A null bean means the response could not be parsed, which
									// ends in the HTTP error message; run_number 1 with a
									// non-empty user_key is the only success case.
									final UserBean bean = ParserJson.userselfParser(json);
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											if(bean!=null){
												if(bean.getRun_number()==1){
													final String user_key = bean.getUser_key();
													if(user_key!=null&&!"".equals(user_key)){
														//保存用户信息
														SharedUtil.setUserName(getActivity(), username);
														SharedUtil.setUserPassword(getActivity(), password);
														// Open type "-1" marks a password login; the Weibo
														// path stores "1" and the QQ path "0".
														SharedUtil.setOpenType(getActivity(), "-1");
														SharedUtil.setUserKey(getActivity(), user_key);
														SharedUtil.setUserId(getActivity(), bean.getUserId());
														SharedUtil.setTkUserId(getActivity(), bean.getTkUserid());
														SharedUtil.setNickName(getActivity(), bean.getNickName());
														//登陆成功后，获取friendid
														SharedUtil.setFriendId(getActivity(), bean.getFriendId());
														// The TK user id is also written to the "user_info"
														// preferences under "user_id"; commit writes
														// synchronously before the host is told of the
														// login.
														SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info",
																Context.MODE_PRIVATE);
														SharedPreferences.Editor editor = sharedPreferences.edit();
														editor.putString("user_id", bean.getTkUserid());
														editor.commit();
														if(pd.isShowing()){
															pd.dismiss();
														}
														hideKeyboard();
														DialogUtil.showToast(getActivity(), "登录成功");
														Activity myActivity = getActivity();
														// Exact class comparison: a subclass of MainActivity
														// also takes the first branch, and any host that is
														// not MainActivity must be a PayActivity or the cast
														// throws ClassCastException.
														Class c = myActivity.getClass(); 
														if (MainActivity.class != c) { 
															//如果不是MainActivity发出的，就是PayActivity发出的
															((PayActivity)getActivity()).onUserFragmentResult(null);
														}else{
															//如果是MainActivity发出的，就是MainActivity的我的发出的
															((MainActivity)getActivity()).onFragmentResult(null);
															// Only the MainActivity host pops this screen; a
															// PayActivity host handles the result itself.
															onFragmentBackPressed();
														}
														
														// These notifications tell observers of the two
														// download URIs that the logged-in user has changed.
														myActivity.getContentResolver().notifyChange(Config.newDownLoad, null);
														myActivity.getContentResolver().notifyChange(Config.newTkDownLoad, null);
														// Chat login blocks, so it runs on a new thread; it
														// reads the friend id just saved by SharedUtil, so
														// it must start after the saves above.
														new Thread(new Runnable() {
															
															@Override
															public void run() {
																SharedUtil.updatelocal(mContext, SharedUtil.getFriendId(mContext));
																// Logging out first drops any previous chat session
																// before the new account logs in.
																EMChatManager.getInstance().logout();
																// Chat credentials come from the friend id: a friend
																// id of 42 gives user name and password "sc42".
																final String currentUsername = "sc"+SharedUtil.getFriendId(mContext);
																final String currentPassword = currentUsername;
																EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
																	
																	@Override
																	public void onSuccess() {
																		
																		/**
																		 * 加载聊天数据及好友列表
																		 */
																		try {
																			// If any of these loads throws, the callback shows a
																			// toast and returns, so the nickname update, unread
																			// label refresh and newUserLogin notification are
																			// all skipped.
																			EMGroupManager.getInstance().loadAllGroups();//加载信息
																			EMChatManager.getInstance().loadAllConversations();
																			EMGroupManager.getInstance().getGroupsFromServer();
																		} catch (Exception e) {
																			e.printStackTrace();
																			DialogUtil.showToast(mContext, "好友和考试圈信息获取失败");
																			return;
																		}
																		boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(SharedUtil.getNickName(mContext));
																		if (!updatenick) {
																			Log.e("LoginActivity", "update current user nick fail");
																		}
																		//更新未读消息数
																		mContext.runOnUiThread(new Runnable() {
																			
																			@Override
																			public void run() {
																				MainActivity.updateUnreadLabel();
																			}
																		});
																		mContext.getContentResolver().notifyChange(Config.newUserLogin, null);																		
																	}
																	
																	@Override
																	public void onProgress(int arg0, String arg1) {
																	}
																	
																	// Chat login errors and progress are ignored, so a
																	// failed chat login leaves only the account login in
																	// place, with no message.
																	@Override
																	public void onError(int arg0, String arg1) {
																	}
																});
																
															}
														}).start();
													}else{
														// The server accepted the request but returned no
														// user_key, so the login is treated as failed.
														if(pd.isShowing()){
															pd.dismiss();
														}
														DialogUtil.showToast(getActivity(), "登录失败,请稍后重试");
													}
												}else{
													
													// Any run_number other than 1 is reported as a wrong
													// account or password.
													if(pd.isShowing()){
														pd.dismiss();
													}
													DialogUtil.showToast(getActivity(), "帐号或密码错误");
												}
											}
											else{
												
												if(pd.isShowing()){
													pd.dismiss();
												}
												DialogUtil.showHttpError(getActivity());
											}
										}
									
								
							});
						}
					});
				}else{
					DialogUtil.showToast(getActivity(), "请输入密码");
				}
			}else{
				DialogUtil.showToast(getActivity(), "请输入帐号");
			}
			break;
		case R.id.iv_sina:
			xlLogin();
			break;
		case R.id.iv_qq:
			onClickLogin();
			break;
		default:
			break;
		}
	}
	/**
	 * Hides the keyboard before the base class handles the back navigation.
	 */
	public void onFragmentBackPressed() {
		hideKeyboard();
		super.onFragmentBackPressed();
	}
	
	/**
	 * Unlike the login paths, this casts the host to MainActivity without checking, so it needs a
	 * MainActivity host.
	 */
	public void onFragmentResult(Bundle data) {
		Log.i(TAG, "-----------user login---------onFragmentResult");
		onFragmentBackPressed();
		((MainActivity)getActivity()).onFragmentResult(null);
	}
	public void xlLogin(){
		// Starts Weibo authorization; the result arrives in AuthDialogListener.onComplete.
		mWeibo.authorize(new AuthDialogListener(), 0);
		
	}
	class AuthDialogListener implements WeiboAuthListener{
        @SuppressLint("NewApi")
		@Override
        public void onComplete(Bundle values) {
            // getString with a default gives "" when there is no code, so an empty code, not null,
            // is what ends the flow with a failure toast.
            final String code = values.getString("code", "");
            if(values==null){
            	DialogUtil.showToast(getActivity(), "登录失败");
            }else{
                if (TextUtils.isEmpty(code)) {
                	DialogUtil.showToast(getActivity(), "登录失败");
                }else{
                    if (code != null) {
                    	pd.show();
                    	// The code-to-token exchange and both server calls run inside a data task,
                    	// and the outcome returns to the UI through handler.post.
                    	TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
							
							@Override
							public void onTaskNumChanged(int taskNum) {
							}
							
							@Override
							public void execute() {
					        		//开启线程获取accessToken和unid
	                        		try {
	                        			String JSON = NetUtil.access_token(getActivity(), code);
	                                    // Element 0 of the parsed array is used both as the open
	                                    // id and as the first argument to users_show, and element
	                                    // 1 is passed with it.
	                                    final String[] result = ParserJson.sinaParser(JSON);
	                                    String ujson = NetUtil.users_show(getActivity(), result[0], result[1]);
	                                    final OtherUserBean ob = ParserJson.otherUserParser(null, ujson);
	                                    Log.e(TAG, "sina------------ujson:"+ob.getNkname());
	                                    if (result != null){
	                                    	final String sinaopenId = result[0];
	                                    	final String sinanickName = ob.getNkname();
	                                    	if(position==null){
	                							position = "{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
	                						}
	                						if(pushClient==null){
	                							pushClient = "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";
	                						}
	                						// The open-login signature is the MD5 of
	                						// "MobileOpenLogin_" + open id + "_1_" + the salt, so
	                						// open id 123 hashes "MobileOpenLogin_123_1_" followed
	                						// by the salt; the QQ path uses "_0_".
	                						final String sinatoken = MD5Util.md5To32("MobileOpenLogin_"+result[0]+"_1"+"_"+"YOUR_TOKEN_SALT");
	                						String uolj = NetUtil.userOtherLoginNew(getActivity(),"1", sinaopenId, sinanickName, position, pushClient, "8", sinatoken, null, null);
	                						final UserBean ub = ParserJson.userOtherParser(uolj);
	                						//通知ui线程刷新界面
	                						handler.post(new Runnable() {
												
												@Override
												public void run() {
													// run_number 1 means success; run_number 0 with
													// errCode 2 or 3 opens registration; any other
													// errCode gives a failure toast, and a null bean or
													// another run_number gives the system error toast.
													if(ub!=null&&ub.getRun_number()==1){
														SharedUtil.setOpenType(getActivity(), "1");
														SharedUtil.setOpenId(getActivity(), sinaopenId);
														SharedUtil.setUserKey(getActivity(), ub.getUser_key());
														SharedUtil.setUserId(getActivity(), ub.getUserId());
														SharedUtil.setTkUserId(getActivity(), ub.getTkUserid());
														SharedUtil.setNickName(getActivity(), ub.getNickName());
														//登陆成功后，获取friendid
														SharedUtil.setFriendId(getActivity(), ub.getFriendId());
														SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info",
																Context.MODE_PRIVATE);
														SharedPreferences.Editor editor = sharedPreferences.edit();
														editor.putString("user_id", ub.getTkUserid());
														editor.commit();
														if(pd.isShowing()){
															pd.dismiss();
														}
														DialogUtil.showToast(getActivity(), "登录成功");
														Activity myActivity = getActivity();
														Class c = myActivity.getClass(); 
														// Same host dispatch as the password path: an exact
														// MainActivity match pops this screen, and any other
														// host is cast to PayActivity.
														if (MainActivity.class != c) { 
															//如果不是MainActivity发出的，就是PayActivity发出的
															((PayActivity)getActivity()).onUserFragmentResult(null);
														}else{
															//如果是MainActivity发出的，就是MainActivity的我的发出的
															((MainActivity)getActivity()).onFragmentResult(null);
															onFragmentBackPressed();
														}
														
														
														myActivity.getContentResolver().notifyChange(Config.newDownLoad, null);
														myActivity.getContentResolver().notifyChange(Config.newTkDownLoad, null);
														// Same chat login sequence as the password path,
														// keyed on the friend id just saved.
														new Thread(new Runnable() {
															
															@Override
															public void run() {
																SharedUtil.updatelocal(mContext,SharedUtil.getFriendId(mContext));
																
																EMChatManager.getInstance().logout();
																final String currentUsername = "sc"+SharedUtil.getFriendId(mContext);
																final String currentPassword = currentUsername;
																EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
																	
																	@Override
																	public void onSuccess() {
																		
																		/**
																		 * 加载聊天数据及好友列表
																		 */
																		try {
																			EMGroupManager.getInstance().loadAllGroups();//加载信息
																			EMChatManager.getInstance().loadAllConversations();
																			EMGroupManager.getInstance().getGroupsFromServer();
																		} catch (Exception e) {
																			e.printStackTrace();
																			DialogUtil.showToast(mContext, "好友和考试圈信息获取失败");
																			return;
																		}
																		boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(SharedUtil.getNickName(mContext));
																		if (!updatenick) {
																			Log.e("LoginActivity", "update current user nick fail");
																		}
																		//更新未读消息数
																		mContext.runOnUiThread(new Runnable() {
																			
																			@Override
																			public void run() {
																				MainActivity.updateUnreadLabel();
																			}
																		});
																		mContext.getContentResolver().notifyChange(Config.newUserLogin, null);																		
																	}
																	
																	@Override
																	public void onProgress(int arg0, String arg1) {
																	}
																	
																	@Override
																	public void onError(int arg0, String arg1) {
																	}
																});
																
															}
														}).start();
													}else if(ub!=null&&ub.getRun_number()==0){
														if(ub.getErrCode()==2){
															if(pd.isShowing()){
																pd.dismiss();
															}
															// errCode 2 opens registration with type 0; the
															// bundle carries the open type, nickname, position,
															// push JSON, token and open id, so the registration
															// screen has the data needed to repeat the open
															// login.
															FragmentManager fm = getFragmentManager();
															OterRegisterFragment of = new OterRegisterFragment();
															Bundle bundle = new Bundle();
															bundle.putString("openType", "1");
															bundle.putString("NKname", sinanickName);
															bundle.putString("position", position);
															bundle.putString("pushClient", pushClient);
															bundle.putString("loginFrom", "8");
															bundle.putString("token", sinatoken);
															bundle.putString("openid", sinaopenId);
															bundle.putInt("othertype", 1);
															bundle.putInt("type", 0);
															of.setArguments(bundle);
											    			FragmentTransaction ft = fm.beginTransaction();
											    			// Added to usertabcontent, not to the
											    			// userlogintabcontent used by the register button,
											    			// and pushed on the back stack.
											    			ft.add(R.id.usertabcontent,  of);
											    			ft.addToBackStack(null);
											    			ft.commit();
														}else if(ub.getErrCode()==3){
															if(pd.isShowing()){
																pd.dismiss();
															}
															FragmentManager fm = getFragmentManager();
															OterRegisterFragment of = new OterRegisterFragment();
															Bundle bundle = new Bundle();
															bundle.putString("openType", "1");
															bundle.putString("NKname", sinanickName);
															bundle.putString("position", position);
															bundle.putString("pushClient", pushClient);
															bundle.putString("loginFrom", "8");
															bundle.putString("token", sinatoken);
															bundle.putString("openid", sinaopenId);
															bundle.putInt("othertype", 1);
															bundle.putInt("type", 1);
															of.setArguments(bundle);
											    			FragmentTransaction ft = fm.beginTransaction();
											    			ft.add(R.id.usertabcontent,  of);
											    			ft.addToBackStack(null);
											    			ft.commit();
														}else{
															if(pd.isShowing()){
																pd.dismiss();
															}
															DialogUtil.showToast(getActivity(), "登录失败");
														}
													}else{
														if(pd.isShowing()){
															pd.dismiss();
														}
														DialogUtil.showToast(getActivity(), "系统错误,登录失败");
													}
												}
											});
	                                    }else{
	                                    	pd.dismiss();
				                            DialogUtil.showToast(getActivity(), "登录失败");
	                                    }
	                        		} catch (Exception e) {
	                        			pd.dismiss();
	                        			e.printStackTrace();
				              			DialogUtil.showToast(getActivity(), "登录失败");
	                        		}	
							}

						});
                    }
                }
            }
        }
        @Override
        public void onWeiboException(WeiboException arg0) {
        }
        
        @Override
        public void onCancel() {
        }
    }
	/**
	 * Receives the result of the QQ API request started in updateUserInfo; the bean built from the
	 * user-info response is passed in and filled further from this response.
	 */
	private class BaseApiListener implements IRequestListener{
		private OtherUserBean mob;
		
		public BaseApiListener(OtherUserBean ob){
			mob = ob;
		}
		@Override
		public void onComplete(JSONObject response) {
			Log.i(TAG, "IRequestListener.onComplete:"+response.toString());
    		// The parser is given the existing bean, so fields from both QQ responses end up in
    		// one OtherUserBean; its nickname is what the server receives.
    		mob = ParserJson.otherUserParser(mob,response.toString());
    		// The dialog shown in onResume is closed as soon as the QQ data arrives, before the
    		// server login request.
    		dialog.dismiss();
			// The open id comes from the Tencent session, not from either response; the token
			// signs it with "_0_" for QQ.
			final String qqopenId = mTencent.getOpenId();
			final String qqnickName = mob.getNkname();
			if(position==null){
				position = "{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
			}
			if(pushClient==null){
				pushClient = "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";
			}
			final String qqtoken = MD5Util.md5To32("MobileOpenLogin_"+qqopenId+"_0"+"_"+"YOUR_TOKEN_SALT");
    		// The server call runs in the SDK callback itself, and only the UI work is posted
    		// through handler.
    		String uolj = NetUtil.userOtherLoginNew(getActivity(), "0", qqopenId, qqnickName, position, pushClient, "8", qqtoken,null,null);
    		final UserBean ub = ParserJson.userOtherParser(uolj);
			//通知ui线程刷新界面
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Same result rules as the Weibo path: 1 is success, 0 with errCode 2 or 3
					// opens registration with type 0 or 1, and anything else shows a failure
					// toast.
					if(ub!=null&&ub.getRun_number()==1){
						
						// Open type "0" marks a QQ login, and the QQ open id is saved for later
						// open logins.
						SharedUtil.setOpenType(getActivity(), "0");
						SharedUtil.setOpenId(getActivity(), qqopenId);
						SharedUtil.setUserKey(getActivity(), ub.getUser_key());
						SharedUtil.setUserId(getActivity(), ub.getUserId());
						SharedUtil.setTkUserId(getActivity(), ub.getTkUserid());
						SharedUtil.setNickName(getActivity(), ub.getNickName());
						//登陆成功后，获取friendid
						SharedUtil.setFriendId(getActivity(), ub.getFriendId());
						SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("user_id", ub.getTkUserid());
						editor.commit();
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						DialogUtil.showToast(getActivity(), "登录成功");
						Activity myActivity = getActivity();
						Class c = myActivity.getClass(); 
						if (MainActivity.class != c) { 
							//如果不是MainActivity发出的，就是PayActivity发出的
							((PayActivity)getActivity()).onUserFragmentResult(null);
						}else{
							//如果是MainActivity发出的，就是MainActivity的我的发出的
							((MainActivity)getActivity()).onFragmentResult(null);
							onFragmentBackPressed();
						}
						
						myActivity.getContentResolver().notifyChange(Config.newDownLoad, null);
						myActivity.getContentResolver().notifyChange(Config.newTkDownLoad, null);
						// Same chat login sequence as the other paths, using "sc" plus the saved
						// friend id as both user name and password.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								SharedUtil.updatelocal(mContext, SharedUtil.getFriendId(mContext));
								EMChatManager.getInstance().logout();
								final String currentUsername = "sc"+SharedUtil.getFriendId(mContext);
								final String currentPassword = currentUsername;
								EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
									
									@Override
									public void onSuccess() {
										
										/**
										 * 加载聊天数据及好友列表
										 */
										try {
											EMGroupManager.getInstance().loadAllGroups();//加载信息
											EMChatManager.getInstance().loadAllConversations();
											EMGroupManager.getInstance().getGroupsFromServer();
										} catch (Exception e) {
											e.printStackTrace();
											DialogUtil.showToast(mContext, "好友和考试圈信息获取失败");
											return;
										}
										boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(SharedUtil.getNickName(mContext));
										if (!updatenick) {
											Log.e("LoginActivity", "update current user nick fail");
										}
										//更新未读消息数
										mContext.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												MainActivity.updateUnreadLabel();
											}
										});
										mContext.getContentResolver().notifyChange(Config.newUserLogin, null);
										
									}
									
									@Override
									public void onProgress(int arg0, String arg1) {
									}
									
									@Override
									public void onError(int arg0, String arg1) {
									}
								});
								
							}
						}).start();
					}else if(ub!=null&&ub.getRun_number()==0){
						// errCode 2 sends the user to registration with othertype 0 and type 0,
						// carrying the QQ open id, nickname and token.
						if(ub.getErrCode()==2){
							if(pd.isShowing()){
								pd.dismiss();
							}
							FragmentManager fm = getFragmentManager();
							OterRegisterFragment of = new OterRegisterFragment();
							Bundle bundle = new Bundle();
							bundle.putString("openType", "0");
							bundle.putString("NKname", qqnickName);
							bundle.putString("position", position);
							bundle.putString("pushClient", pushClient);
							bundle.putString("loginFrom", "8");
							bundle.putString("token", qqtoken);
							bundle.putString("openid", qqopenId);
							bundle.putInt("othertype", 0);
							bundle.putInt("type", 0);
							of.setArguments(bundle);
			    			FragmentTransaction ft = fm.beginTransaction();
			    			ft.add(R.id.usertabcontent,  of);
			    			ft.addToBackStack(null);
			    			ft.commit();
						}else if(ub.getErrCode()==3){
							if(pd.isShowing()){
								pd.dismiss();
							}
							FragmentManager fm = getFragmentManager();
							OterRegisterFragment of = new OterRegisterFragment();
							Bundle bundle = new Bundle();
							bundle.putString("openType", "0");
							bundle.putString("NKname", qqnickName);
							bundle.putString("position", position);
							bundle.putString("pushClient", pushClient);
							bundle.putString("loginFrom", "8");
							bundle.putString("token", qqtoken);
							bundle.putString("openid", qqopenId);
							bundle.putInt("othertype", 0);
							bundle.putInt("type", 1);
							of.setArguments(bundle);
			    			FragmentTransaction ft = fm.beginTransaction();
			    			ft.add(R.id.usertabcontent,  of);
			    			ft.addToBackStack(null);
			    			ft.commit();
						}else{
							if(pd.isShowing()){
								pd.dismiss();
							}
							DialogUtil.showToast(getActivity(), "登录失败");
						}
					}else{
						if(pd.isShowing()){
							pd.dismiss();
						}
						DialogUtil.showToast(getActivity(), "系统错误,登录失败");
					}
				}
			});
		}
		@Override
		public void onConnectTimeoutException(
				ConnectTimeoutException arg0) {
			// Each transport failure closes the dialog and shows the same failure toast; only
			// onUnknowException logs without a toast.
			dialog.dismiss();
			DialogUtil.showToast(getActivity(), "登录失败");
		}
		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException arg0) {
			dialog.dismiss();
			DialogUtil.showToast(getActivity(), "登录失败");
		}
		
		@Override
		public void onIOException(IOException arg0) {
			dialog.dismiss();
			DialogUtil.showToast(getActivity(), "登录失败");
		}
		@Override
		public void onJSONException(JSONException arg0) {
			dialog.dismiss();
			DialogUtil.showToast(getActivity(), "登录失败");
		}
		@Override
		public void onMalformedURLException(
				MalformedURLException arg0) {
			dialog.dismiss();
			DialogUtil.showToast(getActivity(), "登录失败");
				
		}
		@Override
		public void onNetworkUnavailableException(
				HttpUtils.NetworkUnavailableException arg0) {
			dialog.dismiss();
			DialogUtil.showToast(getActivity(), "登录失败");
			}
		@Override
		public void onSocketTimeoutException(
				SocketTimeoutException arg0) {
			dialog.dismiss();
			DialogUtil.showToast(getActivity(), "登录失败");
			}
		@Override
		public void onUnknowException(Exception arg0) {
			dialog.dismiss();
		Log.e(TAG, arg0.toString());
		}
		
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the activity result to the Tencent client so it can deliver the QQ login
        // outcome to the listener passed to loginWithOEM; the host must route activity results to
        // this fragment for that to happen.
        if (mTencent != null) {
        	mTencent.onActivityResult(requestCode, resultCode, data);
    		Log.i(TAG, requestCode+"---"+resultCode+"---"+data);
        }
    }
    
	//qq
    private void onClickLogin() {
        // With no valid QQ session a click starts login; with a valid one it only logs out, so the
        // following click starts a fresh login.
        if (!mQQAuth.isSessionValid())
        {
            IUiListener listener = new BaseUiListener() {
                
                @Override
                protected void doComplete(JSONObject values)
                {
                	// On QQ authorization the flag makes onResume show the dialog, then the
                	// user-info fetch starts.
                	Log.e(TAG, "qq login complete");
                	QQFlag = 1;
                    updateUserInfo();
                }
            };
            mTencent.loginWithOEM(getActivity(), "all", listener, "10000144","10000144", "xxxx");
        }
        else
        {
            mQQAuth.logout(getActivity());
        }
    }
    
	/**
	 * Adapts the QQ SDK callback: onComplete casts the response to JSONObject and hands it to
	 * doComplete, which does nothing unless overridden, while errors and cancellation are only
	 * logged.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}
		
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Log.e(TAG, "error");
		}

		@Override
		public void onCancel() {
			Log.e(TAG, "cancle");
		}

	}
	
    /**
     * Runs only with a valid QQ session; it fetches the basic user info and then chains
     * requestAsync with a BaseApiListener holding the parsed bean, so the server login in
     * BaseApiListener sees both responses.
     */
    private void updateUserInfo() {
        if (mQQAuth != null && mQQAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                // Errors and cancellation from the user-info call stop the chain with nothing
                // shown or dismissed.
                @Override
                public void onError(UiError e) {
                	
                }

                @Override
                public void onComplete(final Object values) {
            		Log.i(TAG, "mTencent-----------------IUiListener values:"+values);
            		OtherUserBean ob = ParserJson.otherUserParser(null, values.toString());
            		mTencent.requestAsync("all", null, "GET", new BaseApiListener(ob), null);
                }

                @Override
                public void onCancel() {
                }
            };
            mInfo = new UserInfo(getActivity(), mQQAuth.getQQToken());
            mInfo.getUserInfo(listener);
        }
        
    }

	private void setBroadcastReceiver() {
	}

	private void checkExistBook() {
		ArrayList<BookBean> books = DBAdapter.createDBAdapter(getActivity()).queryAllDown(SharedUtil.getUserKey(getActivity()));
		if(books!=null){
			books.size();
		}
	}

	/**
	 * Reacts to a change on Config.newRegisterLogin by reporting to the host, just as after a
	 * login; for a MainActivity host it also pops this screen.
	 */
	class MyObserver extends ContentObserver{

		public MyObserver(Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The observer's Handler already runs on the main thread, and this still posts the
			// work through runOnUiThread on the saved activity.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Activity myActivity = mContext;
					Class c = myActivity.getClass(); 
					// Exact class check: any host other than MainActivity is cast to PayActivity.
					if (MainActivity.class != c) { 
						//如果不是MainActivity发出的，就是PayActivity发出的
						((PayActivity)myActivity).onUserFragmentResult(null);
					}else{
						//如果是MainActivity发出的，就是MainActivity的我的发出的
						((MainActivity)myActivity).onFragmentResult(null);
						onFragmentBackPressed();
					}
				}
			});
		}
	}
}
