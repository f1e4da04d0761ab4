/*
 * Registers a user by phone number alone and then logs the new account in. A tap on the register
 * button checks the input, shows the progress dialog and starts a worker thread. That thread sends
 * the number, location and push JSON and a signature through NetUtil.userRegNew. On success it
 * stores the account in SharedUtil, fires content-change notifications and leaves the fragment. It
 * then starts a second thread that logs into the chat service with an account derived from the
 * friend id, and the worker always finishes by dismissing the dialog on the UI thread.
 */
package com.alrovia;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.alrovia.Config.Config;
import com.alrovia.bean.UserBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;

public class OneKeyRegisterFragment extends BaseFragment implements View.OnClickListener{

	private View view;
	/**
	 * This class's own dialog, created in onCreateView; it hides the progress dialog field
	 * inherited from BaseFragment.
	 */
	private MyProgressDialog pd;
	private TextView userlogin_register, topTitle;
	private EditText userRegister_username;
	private ImageView topLeft;
	/**
	 * Used for UI-thread posts and content notifications, including those made after
	 * onFragmentBackPressed has run.
	 */
	private Activity mContext;
	private String position;
	private String pushClient;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; either value may be null, and the worker then sends default JSON with
		// zero coordinates and empty fields.
		position = SharedUtil.getPosition(getActivity());
		pushClient = SharedUtil.getPushClient(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.onekey_register, container, false);
		view.setOnClickListener(this);
		mContext=getActivity();
		pd=new MyProgressDialog(mContext);
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("注册");
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		initViews();
		setViews();
		return view;
	}

	private void setViews() {

	}

	private void initViews() {
		userRegister_username=(EditText) view.findViewById(R.id.userRegister_username);
		userlogin_register=(TextView) view.findViewById(R.id.userlogin_register);
		userlogin_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			this.onFragmentBackPressed();
		}else if(v==userlogin_register){
			final String register_username=userRegister_username.getText().toString();
			if(TextUtils.isEmpty(register_username)){
				DialogUtil.showToast(getActivity(), "请输入手机号");
			}else if(register_username.length()!=11){
				DialogUtil.showToast(getActivity(), "用户名必须是手机号码");
			}else{
		        if (!pd.isShowing()) {//防止卡顿时多次登陆
		            pd = pd.show(mContext, "正在注册...", true, null);
		        }
				new Thread(new Runnable() {
					public void run() {
						if(position==null){
							position="{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
						}
						if(pushClient==null){
							pushClient="{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";
						}
						final String loginFrom="8";
						// The signature is an MD5 digest of the number wrapped in a fixed prefix
						// and suffix, so it differs for each number.
						final String sign=MD5Util.md5To32("MobileUserRegister_"+
								register_username+
								"_scxuexi");
						String json=NetUtil.userRegNew(getActivity(), register_username, position, pushClient,loginFrom,sign);
						// A null reply, or one where "result" is absent or found only at index 0,
						// is treated as an HTTP error.
						if (json!=null && json.indexOf("result")>0) {
							 // result is parsed first but only consulted when the bean did not
							 // report run number 1; then a first element of "0" shows the server's
							 // message from the second element.
							 String[] result = ParserJson.getCreateGroupResult(json);
		                        final UserBean bean = ParserJson.userselfParser(json);
		                        if(bean!=null&&bean.getRun_number()==1){
		                        	mContext.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											String user_key=bean.getUser_key();
											// Success also needs a non-empty user key; otherwise
											// the stored key is cleared and a failure toast is
											// shown.
											if(user_key!=null&&!"".equals(user_key)){
												SharedUtil.setUserName(getActivity(), register_username);
												// The stored password is the phone number itself.
												SharedUtil.setUserPassword(getActivity(), register_username);
												SharedUtil.setOpenType(getActivity(), "-1");
												SharedUtil.setUserKey(getActivity(), user_key);
												SharedUtil.setUserId(getActivity(), bean.getUserId());
												SharedUtil.setTkUserId(getActivity(), bean.getTkUserid());
												SharedUtil.setNickName(getActivity(), bean.getNickName());
												SharedUtil.setFriendId(getActivity(), bean.getFriendId());
					                      
					                            DialogUtil.showToast(getActivity(), "登录成功");
					                            mContext.getContentResolver().notifyChange(Config.newDownLoad,null);
					                            mContext.getContentResolver().notifyChange(Config.newTkDownLoad,null);
					                            
					                            // Everything after this call uses the stored
					                            // mContext rather than getActivity().
					                            OneKeyRegisterFragment.this.onFragmentBackPressed();
					                            
					                            mContext.getContentResolver().notifyChange(Config.newRegisterLogin,null);
					                            /**
					                    		 * 启动新的线程第三方聊天登陆
					                    		 */
					                            new Thread(new Runnable() {
					                                public void run() {
					                                	// Logs out any existing chat session before logging
					                                	// in, using "sc" plus the friend id stored above as
					                                	// both username and password.
					                                	SharedUtil.updatelocal(mContext,SharedUtil.getFriendId(mContext));
					                    				EMChatManager.getInstance().logout(); // 先退出已登录的账号
					                    				/**
					                    				 * 初始化登陆环信账号
					                    				 */
					                    				final String currentUsername = "sc"+SharedUtil.getFriendId(mContext);
					                    				final String currentPassword = currentUsername;
					                    				EMChatManager.getInstance().login(currentUsername,
					                    						currentPassword, new EMCallBack() {// 回调
					                    							@Override
					                    							public void onSuccess() {
					                    								// If loading or fetching groups throws, a toast is
					                    								// shown and the nickname update, unread label
					                    								// refresh and login notification are all skipped.
					                    								try {
					                    									// ** 第一次登录或者之前logout后，加载所有本地群和回话
					                    									EMGroupManager.getInstance().loadAllGroups();
					                    									EMChatManager.getInstance().loadAllConversations();

					                    									// 处理好友和群组
					                    									EMGroupManager.getInstance().getGroupsFromServer();
					                    								} catch (Exception e) {
					                    									e.printStackTrace();
					                    									DialogUtil.showToast(mContext, "好友和考试圈信息获取失败");
					                    									return;
					                    								}
					                    								// 更新当前用户的nickname
					                    								boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
					                    										SharedUtil.getNickName(mContext));
					                    								
					                    								// A failed nickname update is only logged; login
					                    								// still goes on to the label refresh and the
					                    								// notification.
					                    								if (!updatenick) {
					                    									
					                    									Log.e("LoginActivity", "update current user nick fail");
					                    								}
					                    								
					                    								mContext.runOnUiThread(new Runnable() {
					                        								@Override
					                        								public void run() {
					                        									MainActivity.updateUnreadLabel();
					                        								}
					                        							});
					                    								// Fired only after a successful chat login,
					                    								// separately from newRegisterLogin, which fires as
					                    								// soon as registration succeeds.
					                    								mContext.getContentResolver().notifyChange(Config.newUserLogin,null);
					                    							}

					                    							@Override
					                    							public void onProgress(int progress, String status) {

					                    							}

					                    							// A chat login failure is ignored: the registration
					                    							// stays stored, but newUserLogin is never fired.
					                    							@Override
					                    							public void onError(final int code, final String message) {
					                    								
					                    							}
					                    						});
					                    			
					                                }
					                            }).start();
											}else{
												SharedUtil.setUserKey(getActivity(), null);
					                            DialogUtil.showToast(getActivity(), "注册失败,请稍后重试");
											}
										}
		                        		
									});
		                        }else if(result[0].equals("0")){
		    						DialogUtil.showToast(mContext, result[1]);
		                        }else{
		                            DialogUtil.showToast(mContext, "注册失败,请稍后重试");
		                        }
		                    } else {
		                        DialogUtil.showHttpError(mContext);
		                    }
		                    // Runs after every outcome, including server failures and the HTTP
		                    // error path. The success branch posts its UI work earlier from this
		                    // same thread, so the dismissal is queued after it.
		                    mContext.runOnUiThread(new Runnable() {
		                        @Override
		                        public void run() {
		                            if (pd.isShowing())
		                                pd.dismiss();
		                        }
		                    });
		                }
		            }).start();
			}
		}
	}

}
