/*
 * Runs the "My Account" tab: it shows login state, cache size, version and an unread-feedback dot,
 * and dispatches each row tap to login, logout, about/help, cache clearing, feedback or update
 * checking. onCreateView reads the stored user info before building the views, because the view
 * setup chooses labels from that login state. Each onResume asks the server for unread feedback
 * replies, and the handler fills feedBackList. Feedback taps then show those replies one at a
 * time, removing each and marking it read on the server. Cache size is computed on a worker thread
 * and posted back to the label, whose visibility later decides whether clearing is offered.
 */
package com.sc.tk2.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.sc.tk.store.Preferences;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.FilePathUtils;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk.utils.UpadateAkpUtils;
import com.sc.tk2.activity.LoginActivity;
import com.sc.tk2.activity.Main2Activity;
import com.sc.tk2.activity.MyAccountAboutAndHelpActivity;
import com.sc.tk2.activity.UserFeedBackActivity;
import com.sc.tk2.baidupush.PushUtils;
import com.sc.tk2.bean.FeedBackBean;

import java.io.File;
import java.util.List;

/**
 * 我的账户
 * 
 */
public class MyAccountFragment extends Fragment implements OnClickListener {

	private View rootView;
	private LoginBean bean;
	/**
	 * Local copy of the login flag; it is set from preferences at creation, after a login result,
	 * and false on logout.
	 */
	private boolean hasLogin;
	private TextView tvLogin;
	private TextView tvAbout;
	private TextView tvHelp;
	private TextView tvCacheSize;
	private TextView tvFeedback;
	private View layout_clear, layout_checkupdate;
	private TextView tvRegist;
	private Button btnExit;
	/**
	 * Holds whichever alert is currently showing, so its button listeners can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Request code shared by the account and register rows, so both login paths go through
	 * onActivityResult.
	 */
	public final static int REQUST_CODE = 1;
	private TextView tvVersionName;
	/**
	 * Unread replies from the last server query; the feedback row shows element 0 and removes it
	 * once dismissed.
	 */
	private List<FeedBackBean> feedBackList;
	private View imgHasReply;
	/**
	 * Captured once at view creation and passed along when a reply is marked read.
	 */
	private String userID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_myaccount, null);
		// Must run before initView, which reads bean and hasLogin to pick the account label and
		// button visibility.
		initdata();
		initView();
		userID = Preferences.getUserInfo(getActivity()).getUserID();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-queried on every resume, so replies that arrive while another screen is open show up
		// on return.
		requestUnReadReply();
	}

	private void initdata() {
		bean = Preferences.getUserInfo(getActivity().getApplicationContext());
		hasLogin = bean.isHasLogin();
	}

	private void initView() {

		// 隐藏左上角返回键
		rootView.findViewById(R.id.imgBack).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.imgHome).setVisibility(View.INVISIBLE);
		((TextView) rootView.findViewById(R.id.tv_title)).setText("我的帐户");

		tvLogin = (TextView) rootView.findViewById(R.id.textViewAccount);
		tvLogin.setOnClickListener(this);

		tvRegist = (TextView) rootView.findViewById(R.id.textViewRegist);
		tvRegist.setOnClickListener(this);

		btnExit = (Button) rootView.findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);

		// Logged out shows the login prompt and register row; logged in shows the name and the
		// exit button instead.
		if (!hasLogin) {
			tvLogin.setText("我的账户:未登录,立即登录");
			btnExit.setVisibility(View.GONE);
			tvRegist.setVisibility(View.VISIBLE);
		} else {
			tvLogin.setText("我的账户:" + bean.getName());
			btnExit.setVisibility(View.VISIBLE);
			tvRegist.setVisibility(View.GONE);
		}

		tvAbout = (TextView) rootView.findViewById(R.id.textViewAbout);
		tvAbout.setOnClickListener(this);

		tvHelp = (TextView) rootView.findViewById(R.id.textViewHelp);
		tvHelp.setOnClickListener(this);

		layout_clear = rootView.findViewById(R.id.layout_clear);
		layout_clear.setOnClickListener(this);
		tvCacheSize = (TextView) rootView.findViewById(R.id.textViewCacheSize);
		// Starts an asynchronous size computation; the label is filled in later from the worker
		// thread.
		getCacheSize();

		tvFeedback = (TextView) rootView.findViewById(R.id.textViewFeedback);
		tvFeedback.setOnClickListener(this);

		layout_checkupdate = rootView.findViewById(R.id.layout_checkUpadate);
		layout_checkupdate.setOnClickListener(this);
		tvVersionName = (TextView) rootView.findViewById(R.id.textViewVersionName);
		tvVersionName.setText("当前版本:" + UpadateAkpUtils.getVersionName(getActivity().getApplicationContext()));
		// 还有未读回复提示(红点):
		imgHasReply = rootView.findViewById(R.id.imgHasReply);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textViewAccount) {
			// 判断是否已经登录:
			if (!hasLogin) {
				Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
				startActivityForResult(intent, REQUST_CODE);
			}
		} else if (id == R.id.textViewRegist) {
			// 弹出登陆框
			Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
			startActivityForResult(intent, REQUST_CODE);
		} else if (id == R.id.btnExit) {
			// 退出登录:
			exitLogin();
		} else if (id == R.id.textViewAbout) {
			// 关于我们:
			Intent intentAbout = new Intent(getActivity().getApplicationContext(), MyAccountAboutAndHelpActivity.class);
			// The same activity serves both About ("1") and Help ("2"), told apart by the "where"
			// extra.
			intentAbout.putExtra("where", "1");
			startActivity(intentAbout);
		} else if (id == R.id.textViewHelp) {
			// 使用帮助:
			Intent intentHelp = new Intent(getActivity().getApplicationContext(), MyAccountAboutAndHelpActivity.class);
			intentHelp.putExtra("where", "2");// 点击使用帮助
			startActivity(intentHelp);
		} else if (id == R.id.layout_clear) {
			// 清除缓存:
			clearCache();
		} else if (id == R.id.textViewFeedback) {
			// 意见反馈:
			if (feedBackList == null || feedBackList.size() == 0) {
				Intent intentFeedBack = new Intent(getActivity(), UserFeedBackActivity.class);
				startActivity(intentFeedBack);
			} else {
				showUserFeedBackDialog(feedBackList.get(0));
			}
		} else if (id == R.id.layout_checkUpadate) {
			// 检查更新
			if (HttpUtil.checkNet(getActivity())) {
				// Assumes the host is Main2Activity; a false return from checkUpdate is reported
				// as already up to date.
				if (!((Main2Activity)getActivity()).checkUpdate()) {
					DialogUtil.showToast(getActivity(), "已经是最新版本");
				}
			} else {
				DialogUtil.showToast(getActivity(), "联网失败, 请稍后重试");
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; preferences are re-read and the UI changes only if they now
		// say logged in.
		if (requestCode == REQUST_CODE) {
			bean = Preferences.getUserInfo(getActivity());
			if (bean.isHasLogin()) {
				tvLogin.setText("我的账户:" + bean.getName());
				tvRegist.setVisibility(View.GONE);
				btnExit.setVisibility(View.VISIBLE);
				hasLogin = true;
			}
		}

	}

	/**
	 * 退出登录
	 */
	private void exitLogin() {
		dialog = DialogUtil.showAlert(getActivity(), "退出登录", "是否退出该账号?", "退出", "取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears identity fields and login flags, saves them, then resets the view to the
				// logged-out layout.
				bean = Preferences.getUserInfo(getActivity());
				bean.setHasLogin(false);
				bean.setAutoLoad("0");
				bean.setState("0");
				// 清除密码和用户名
				bean.setUserID(null);
				bean.setName(null);
				bean.setPassword(null);
				hasLogin = false;
				Preferences.saveUserInfo(getActivity(), bean);
				tvLogin.setText("我的账户:未登录,立即登录");
				btnExit.setVisibility(View.GONE);
				tvRegist.setVisibility(View.VISIBLE);
				// 重置题库请求标志
				Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
				dialog.dismiss();
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shared between the worker thread that formats the size and the Runnable that shows it.
	 */
	String size;

	/**
	 * 获取文件夹大小
	 */
	private void getCacheSize() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				long fileSize = 0;
				try {
					File file = new File(FilePathUtils.getSaveFilePath());
					fileSize = FilePathUtils.getFolderSize(file);
				} catch (Exception e1) {
				}
				// Example: an empty folder or a failed size read gives 0, so size becomes "0 Byte"
				// and the label is hidden instead of showing zero.
				if (fileSize > 0)
					size = FilePathUtils.FormetFileSize(fileSize);
				else
					size = "0 Byte";
				if (tvCacheSize != null) {
					// Posting through the view moves the label update onto the UI thread, since
					// this code runs on a worker thread.
					tvCacheSize.post(new Runnable() {
						@Override
						public void run() {
							if (size.equals("0 Byte")) {
								tvCacheSize.setVisibility(View.INVISIBLE);
							} else {
								tvCacheSize.setText(size);
								tvCacheSize.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		};
		thread.start();

	}

	//缓存清理:
	private void clearCache() {
		// Relies on getCacheSize hiding the label for "0 Byte"; a hidden label means nothing to
		// clear, so only a toast is shown.
		if (tvCacheSize.getVisibility() == View.VISIBLE) {
			// 弹出清除提示框
			dialog = DialogUtil.showAlert(getActivity(), "清除缓存", getActivity().getResources().getString(R.string.clear_cache_memo), "清除", "取消",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();// 取消dialog
							// Taken before the thread starts so the worker uses this activity
							// reference instead of calling getActivity itself.
							final android.app.Activity activity = getActivity();
							Thread thread = new Thread() {
								@Override
								public void run() {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DialogUtil.showToast(activity, "正在清理请稍后...");
										}
									});
									FilePathUtils.clearCache(activity);
									// Starts another size thread, so the label refreshes on its
									// own schedule; the "done" toast does not wait for it.
									getCacheSize();
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DialogUtil.showToast(activity, "清理完毕");
										}
									});
								}
							};
							thread.start();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();// 取消dialog
						}
					});
		} else {
			DialogUtil.showToast(getActivity(), "当前程序在最佳状态,缓存为0");
		}
	}

	
	/**
	 * 查询未读的用户反馈
	 */
	private void requestUnReadReply() {
		
		// Without a network nothing is requested, and feedBackList keeps its previous value.
		if(HttpUtil.checkNet(getActivity())){
			String[] pushInfo = PushUtils.getPushInfo(getActivity());
			// The URL is built from the first push-info entry; the response arrives on
			// replyHandler.
			String url = Constants.getUnreadUserReplyUrl(pushInfo[0]);
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(replyHandler, url, key, value);
		}
		
	}

	// 接收返回的网络请求结果
	private Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getUnReadReply(webContent);
			}
		}
	};

	/**
	 * 解析数据并设置解析
	 * 
	 * @param webContent
	 */
	private void getUnReadReply(String webContent) {
		// Replaces any earlier list; this method only turns the dot on, and the reply dialog turns
		// it off when the list empties.
		feedBackList = ParseJsonUtils.parseFeedBackBeanJson(webContent);
		if (feedBackList != null && feedBackList.size() > 0) {
			imgHasReply.setVisibility(View.VISIBLE);
			((Main2Activity) getActivity()).setHasReplyVisible(true);
		}
	}

	/**
	 * 显示用户反馈的回复对话框
	 * 
	 * @param bean
	 */
	private void showUserFeedBackDialog(final FeedBackBean bean) {
		dialog = DialogUtil.showFeedBackDialog(getActivity(), true, bean, new OnClickListener() {
			@Override
			public void onClick(View v) {// 确定
				dialog.dismiss();
				// Removal happens whether or not the read request below is sent, so the reply is
				// not shown again in this session.
				feedBackList.remove(bean);
				if (feedBackList.size() == 0)
					if (imgHasReply.getVisibility() == View.VISIBLE) {
						imgHasReply.setVisibility(View.GONE);
						((Main2Activity) getActivity()).setHasReplyVisible(false);
					}
				// 发送已读请求
				requestSetFeedBackReaded(userID, bean.getId());
			}
		}, new OnClickListener() {// 取消
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				feedBackList.remove(bean);
				if (feedBackList.size() == 0)
					if (imgHasReply.getVisibility() == View.VISIBLE) {
						imgHasReply.setVisibility(View.GONE);
						((Main2Activity) getActivity()).setHasReplyVisible(false);
					}
				// 发送已读请求
				requestSetFeedBackReaded(userID, bean.getId());
			}
		});
	}

	/**
	 * 发送用户反馈已读请求
	 * 
	 * @param userID
	 * @param id
	 */
	private void requestSetFeedBackReaded(String userID, String id) {
		
		if(HttpUtil.checkNet(getActivity())){
			String[] pushInfo = PushUtils.getPushInfo(getActivity());
			String url = Constants.getSetFeedBackReadedUrl(pushInfo[0], id);
			String[] key = { "" };
			String[] value = { "" };
			// Sent with a fresh Handler whose messages are not processed, so the server response
			// is ignored.
			NetUtils.getData(new Handler(), url, key, value);
		}
		
	}

}
