/*
 * Finishes a third-party sign-in by asking for either a phone number or a password, depending on
 * the arguments, and sending it to the login service. The request runs on a task-manager worker,
 * and its JSON is parsed into a UserBean. The result is posted back to the UI thread through
 * mHandler. On success, the identity is stored in SharedUtil and in the "user_info" preferences,
 * and the host activity is told. Content-change notifications are then fired, and a separate
 * thread logs the chat account out and back in.
 */
package com.alrovia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.alrovia.Config.Config;
import com.alrovia.bean.UserBean;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

public class OterRegisterFragment extends BaseFragment implements View.OnClickListener{
	private String tag = "OthreRegisterFragment";
	private Activity mContext;
	private TextView topTitle;
	private Button sureBtn;
	private TextView name,text,userTv;
	private EditText telNo;
	private ProgressDialog dialog;
	/**
	 * All copied from the arguments in onCreate, then passed unchanged to the login request.
	 */
	private String NKname,openType,openid,position,pushClient,loginFrom,token;
	/**
	 * type 0 means the input field holds a phone number and any other value means a password;
	 * othertype 1 relabels the account as a Weibo user.
	 */
	private int type,othertype;
	private Handler mHandler;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		// getArguments() must be non-null; absent int keys read as 0, so a bundle without "type"
		// falls back to phone-number mode.
		Bundle data =getArguments();
		NKname = data.getString("NKname");
		openType = data.getString("openType");
		position  = data.getString("position");
		pushClient  = data.getString("pushClient");
		loginFrom  = data.getString("loginFrom");
		token  = data.getString("token");
		openid = data.getString("openid");
		type = data.getInt("type");
		othertype = data.getInt("othertype");

		dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在登录，请稍后...");
		dialog.setCancelable(false);
		// Created in onCreate on the main thread, so runnables posted from the worker task run on
		// the UI thread.
		mHandler = new Handler();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.otherregister, container,false);
		topTitle = (TextView)view.findViewById(R.id.topview).findViewById(R.id.top_title);
		topTitle.setText("登录");
		ImageView top_left = (ImageView) view.findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFragmentBackPressed();
				
			}
		});
		
		name = (TextView)view.findViewById(R.id.qqName);
		text = (TextView)view.findViewById(R.id.otherlogin_text);
		userTv = (TextView)view.findViewById(R.id.otherlogin_user);
		
		//手机号码
		telNo = (EditText)view.findViewById(R.id.telNo);
		//确定按钮
		sureBtn = (Button)view.findViewById(R.id.otherlogin_register);
		
		//刷新第三方登录控件相应的内容
		name.setText(NKname);
		// Only type 1 changes the hint; a type of 2 keeps the phone hint on screen, although
		// regeister still validates the input as a password.
		if(type==1){
			telNo.setHint("请输入密码");
			text.setText("为了确保用户的账户安全，请输入密码！");
		}
		if(othertype ==1 ){
			userTv.setText("微博用户");
		}
		//注册
		sureBtn.setOnClickListener(this);
		return view;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.otherlogin_register:
			regeister();
			break;

		default:
			break;
		}
		
	}

	private void regeister() {
		// For type 0 only the length is checked, not the characters: "1380013" (7 chars) is
		// rejected, while any 11-character text passes. Other types only require non-empty input.
		final String telno = telNo.getText().toString();
		if(type==0){
			if (TextUtils.isEmpty(telno)) {
				DialogUtil.showToast(getActivity(), "请输入手机号");
				return;
			}
			if (telno.length() != 11) {
				DialogUtil.showToast(getActivity(), "用户名必须是手机号码");
				return;
			}
		}else{
			if (TextUtils.isEmpty(telno)) {
				DialogUtil.showToast(getActivity(), "请输入密码");
				return;
			}
			
		}
		
		pd.show();
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void execute() {
				String json = "";
				// Whatever othertype is, type decides which of the last two arguments carries the
				// input: the phone goes second-to-last with a null password, or the password goes
				// last with a null phone.
				if(othertype == 0){
					if(type == 0){
						json = NetUtil.userOtherLoginNew(getActivity(), openType, openid, NKname, position, pushClient, loginFrom, token, telno, null);
					}else{
						json = NetUtil.userOtherLoginNew(getActivity(), openType, openid, NKname, position, pushClient, loginFrom, token, null, telno);
					}
				}else{
					if(type == 0){
						json = NetUtil.userOtherLoginNew(getActivity(), openType, openid, NKname, position, pushClient, loginFrom, token, telno, null);
					}else{
						json = NetUtil.userOtherLoginNew(getActivity(), openType, openid, NKname, position, pushClient, loginFrom, token, null, telno);
					}
				}
				// A null bean, or a run_number other than 1, falls through to the failure branch
				// below.
				final UserBean ub = ParserJson.userOtherParser(json);
				mHandler.post(new Runnable() {
					@Override
					public void run(){
						// The fragment may have been detached before the response arrived, so this
						// guard stops any use of a null activity.
						if (getActivity() == null) {
							return;
						}
						if (ub != null&&ub.getRun_number()==1) {
							SharedUtil.setOpenType(getActivity(), openType);
							SharedUtil.setOpenId(getActivity(), openid);
							SharedUtil.setUserKey(getActivity(),ub.getUser_key());
							SharedUtil.setUserId(getActivity(),ub.getUserId());
							SharedUtil.setTkUserId(getActivity(), ub.getTkUserid());
							SharedUtil.setNickName(getActivity(), ub.getNickName());
							SharedUtil.setFriendId(getActivity(), ub.getFriendId());

							// The tkUserid is also kept under "user_id" in the private "user_info"
							// file; commit writes synchronously before the host activity is
							// notified.
							SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info",
									Activity.MODE_PRIVATE);

							SharedPreferences.Editor editor = sharedPreferences.edit();

							// 保存题库用户id
							editor.putString("user_id", ub.getTkUserid());
							editor.commit();

							if (dialog.isShowing()) dialog.dismiss();
							DialogUtil.showToast(getActivity(), "登录成功");
							Activity myActivity = getActivity();
							Class act = myActivity.getClass();
						    // The host must be MainActivity or PayActivity, or the cast throws.
						    // Only the MainActivity branch pops this fragment; PayActivity
						    // receives onUserFragmentResult instead.
						    if (MainActivity.class != act) {
						    		((PayActivity) getActivity())
							                .onUserFragmentResult(null);
						    }else{
						    	((MainActivity) getActivity())
				                .onFragmentResult(null);
						    	
							onFragmentBackPressed();
						    }
							hideKeyboard();
							  // Observers registered on these URIs are told to reload their
							  // download lists for the new user.
							  myActivity.getContentResolver().notifyChange(Config.newDownLoad, null);
							  myActivity.getContentResolver().notifyChange(Config.newTkDownLoad, null);
							// The chat re-login is blocking, so it runs on its own thread rather
							// than the UI thread.
							new Thread(new Runnable() {
								


								@Override
								public void run() {
									SharedUtil.updatelocal(mContext,SharedUtil.getFriendId(mContext));
									// 重新登录聊天账号
									EMChatManager.getInstance().logout();  
									// Chat credentials are derived from the friend id: a friend id
									// of 1024 gives both username and password "sc1024".
									String currentUsername = "sc"+SharedUtil.getFriendId(mContext);
									String currentPassword = currentUsername;
									EMChatManager.getInstance().login(currentUsername,
											currentPassword, new EMCallBack() {//回调
												@Override
												public void onSuccess() {
													try {
														// If loading fails, a toast is shown and the method
														// returns before the nickname update and the
														// newUserLogin notification.
														EMGroupManager.getInstance().loadAllGroups();
														EMChatManager.getInstance().loadAllConversations();
														EMGroupManager.getInstance().getGroupsFromServer();
													} catch (Exception e) {
														e.printStackTrace();
														DialogUtil.showToast(	mContext, "好友和考试圈信息获取失败");
														return;
													}
													// 更新当前用户的nickname
													boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(SharedUtil.getNickName(mContext));
													if (!updatenick) {
														Log.e("LoginActivity","update current user nick fail");
													}
													// The callback thread is not the UI thread, so the
													// unread badge is refreshed through runOnUiThread.
													mContext.runOnUiThread(new Runnable() {
														public void run() {
															MainActivity.updateUnreadLabel();
														}
													});
													mContext.getContentResolver().notifyChange(Config.newUserLogin, null);
												}

												@Override
												public void onProgress(int progress, String status) {

												}

												// Chat login errors are ignored; the app login
												// stored above stays in place.
												@Override
												public void onError(int code, String message) {

												}
											});
								}
							}).start();

						} else {
							// Failure path: the stored identity is left untouched and only a toast
							// is shown.
							dialog.dismiss();
							DialogUtil.showToast(getActivity(), "登录失败");
						}
					}
				});
				
				
				pd.dismiss();
				
			}

			@Override
			public void onTaskNumChanged(int taskNum) {
				
			}
		});
		
		
	}
}
