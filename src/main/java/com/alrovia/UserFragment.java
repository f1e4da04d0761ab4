/*
 * Drives the account and settings tab: on view creation it binds the row views, then either shows
 * the logged-in header from stored preferences or tries a background auto-login with saved
 * credentials. onClick sends each row tap to a login, profile, password, web-page, upgrade,
 * cache-cleaning or feedback screen placed into the usertabcontent frame. Login state lives in
 * SharedUtil, where a non-empty user key means logged in. checkLogin re-reads that key on resume
 * and whenever a child screen reports back through onFragmentResult. Red dots mirror two
 * SharedUtil flags, and the cache size is recomputed from disk on every resume.
 */
package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.Config.Config;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.SettingBean;
import com.alrovia.bean.UserBean;
import com.alrovia.cache.DataManager;
import com.alrovia.hudong.EditDataFragment;
import com.alrovia.hudong.UserDataFragment;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.AppUpgrade;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.XCRoundRectImageView;

import java.io.File;
import java.util.ArrayList;

public class UserFragment extends BaseFragment implements OnClickListener {
	protected static final String TAG = "UserFragment";
	private Activity mContext;
	private View login;
	private View loginView;
	private View register;
	private View loginout;
	private View about;
	private View version;
	private View help;
	private View user_password;
	private View cleanChache;
	private View userFeedback;
	private TextView versionTv, cache;
	private TextView loginName, loginId;
	private ImageView imgCheckVersion;// 检查更新
	private ImageView imgFeedBack;// 反馈
	private XCRoundRectImageView user_img_photo;
	private Handler handler = new Handler();
	private UserFeedbackFragment mUserFeedbackFragment;
	private ProblemFeedBackDialog feedfragmentdialog;
	private FrameLayout fLayout;
	private RelativeLayout rLayout01, rLayout02;
	private Dialog alert;
	/**
	 * Set only by the cleaning worker thread and read on the UI thread, so a second tap is refused
	 * while a clean runs.
	 */
	private boolean isCleaning;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
	/**
	 * position and pushClient are JSON strings read once in onCreate; the auto-login thread
	 * replaces a null value with a default before use.
	 */
	private String position;
	private String pushClient;
	/**
	 * Folder that getCatch measures; the external storage path is resolved when the fragment is
	 * constructed.
	 */
	private String mLocalDataPath = Environment.getExternalStorageDirectory()
			+ "/.alrovia/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Read only here, so autoLogin uses these values until the fragment is created again.
		position = SharedUtil.getPosition(mContext);
		pushClient = SharedUtil.getPushClient(mContext);
		mUserFeedbackFragment = new UserFeedbackFragment();
		// One drawable stands in while loading, for an empty URL and on failure; images are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_women)
				.showImageForEmptyUri(R.drawable.head_women)
				.showImageOnFail(R.drawable.head_women).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_layout, container, false);
		// Setting a listener makes the root clickable, so taps on empty areas are consumed instead
		// of reaching views under the fragment.
		view.setOnClickListener(this);

		login = view.findViewById(R.id.user_login);
		register = view.findViewById(R.id.user_login_view);
		about = view.findViewById(R.id.user_about);
		help = view.findViewById(R.id.user_help);
		version = view.findViewById(R.id.rl_user_version);
		versionTv = (TextView) view.findViewById(R.id.user_version_tv);
		// Same id as login, so both fields hold the same view; checkLogin and the auto-login
		// result hide it through this field.
		loginView = view.findViewById(R.id.user_login);
		loginout = view.findViewById(R.id.user_loginout);
		user_password = view.findViewById(R.id.user_password);
		cleanChache = view.findViewById(R.id.rl_user_clean_cache);
		cache = (TextView) view.findViewById(R.id.user_clean_tv);
		userFeedback = view.findViewById(R.id.user_feedback);

		loginName = (TextView) view.findViewById(R.id.user_login_name);
		loginId = (TextView) view.findViewById(R.id.user_tv_userId);
		imgCheckVersion = (ImageView) view
				.findViewById(R.id.redpoint_userversion);// 检查更新
		imgFeedBack = (ImageView) view.findViewById(R.id.redpoint_userfeedback);

		fLayout = (FrameLayout) view.findViewById(R.id.usertabcontent);
		user_img_photo = (XCRoundRectImageView) view
				.findViewById(R.id.user_img_photo);
		rLayout01 = (RelativeLayout) view.findViewById(R.id.user_rLayout01);
		rLayout02 = (RelativeLayout) view.findViewById(R.id.user_rLayout02);

		rLayout01.setOnClickListener(this);
		rLayout02.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		about.setOnClickListener(this);
		help.setOnClickListener(this);
		version.setOnClickListener(this);
		loginout.setOnClickListener(this);
		user_password.setOnClickListener(this);
		userFeedback.setOnClickListener(this);
		cleanChache.setOnClickListener(this);
		// Must run after the views above are bound, because checkLogin and the posted header
		// update write into them.
		autoLogin();

		isFeedBack();
		return view;
	}

	/**
	 * Returns early when auto-login is off, when checkLogin already found a user key, or when the
	 * saved username or password is null or empty. Otherwise a worker thread sends the login
	 * request; on success it stores the returned user key and switches the header to the logged-in
	 * state. Every failure path clears the user key.
	 */
	private void autoLogin() {
		boolean autoLogin = SharedUtil.getUserAuto(mContext);
		if (!autoLogin) {
			return;
		}

		boolean checkLogin = checkLogin();
		if (checkLogin) {
			return;
		}
		final String username = SharedUtil.getUserName(mContext);
		final String password = SharedUtil.getUserPassword(mContext);
		if (username == null || "".equals(username) || password == null
				|| "".equals(password)) {
			return;
		}

		new Thread(new Runnable() {
			@SuppressWarnings("unused")
			@Override
			public void run() {
				// Default position: zero coordinates and empty place fields.
				if (position == null) {
					position = "{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
				}
				if (pushClient == null) {
					pushClient = "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";
				}
				// Both values are non-null after the defaults above, so this branch always runs.
				if (position != null && pushClient != null) {
					// Request signature: the 32-character MD5 hex of a fixed-format string joining
					// the username and password, computed anew on each attempt.
					String authKey = MD5Util.md5To32("MobileUserLogin_"
							+ username + "_" + password + "_scxuexi");
					String userstr = NetUtil.userLoginNew(getActivity(),
							username, password, position, pushClient, authKey, 0);
					// A null bean means no parsable response and is reported as an HTTP error in
					// the last else.
					final UserBean ubean = ParserJson.userselfParser(userstr);
					if (ubean != null) {// 不为空
						// A run number of 1 marks success; any other value counts as a failed
						// login.
						if (ubean.getRun_number() == 1) {// 入口
							String userkey = ubean.getUser_key();
							if (userkey != null && !"".equals(userkey)) {
								SharedUtil
										.setUserKey(getActivity(), userkey);
								// Views may only be touched on the UI thread, and this handler was
								// created there when the fragment was constructed.
								handler.post(new Runnable() {

									@Override
									public void run() {
										loginView.setVisibility(View.GONE);
										loginName.setText(SharedUtil
												.getNickName(mContext));
										loginId.setText("圣才学友号："
												+ SharedUtil
														.getFriendId(mContext));
										rLayout01.setVisibility(View.VISIBLE);
										rLayout02.setVisibility(View.VISIBLE);
										// Notifying these two URIs lets observers of the download
										// lists refresh now that a user key exists.
										mContext.getContentResolver().notifyChange(
												Config.newDownLoad, null);
										mContext.getContentResolver().notifyChange(
												Config.newTkDownLoad, null);

									}
								});
							} else {
								// Clearing the key stops checkLogin from treating the user as
								// logged in.
								SharedUtil.setUserKey(getActivity(), null);
								DialogUtil.showToast(getActivity(), "登录失败,请稍后重试");
							}
						} else {
							SharedUtil.setUserKey(getActivity(), null);
							DialogUtil.showToast(getActivity(), "登录失败,请稍后重试");
						}
					} else {// 为空
						SharedUtil.setUserKey(getActivity(), null);
						DialogUtil.showHttpError(getActivity());
					}

				}

			}
		}).start();

	}

	/**
	 * A non-empty user key counts as logged in. checkLogin then fills the name and id, shows the
	 * profile rows and the password row, starts an avatar fetch, and returns true. With no key it
	 * changes nothing and returns false.
	 */
	private boolean checkLogin() {
		boolean hasLogin = false;
		// 显示用户名
		Log.i("TAG", "------------");
		String strUserKey = SharedUtil.getUserKey(mContext);
		if (strUserKey != null && !"".equals(strUserKey)) {
			loginView.setVisibility(View.GONE);
			loginName.setText(SharedUtil.getNickName(mContext));
			loginId.setText("圣才学友号：" + SharedUtil.getFriendId(mContext));
			rLayout01.setVisibility(View.VISIBLE);
			rLayout02.setVisibility(View.VISIBLE);
			user_password.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String ret = NetUtil.getNickName(
							SharedUtil.getFriendId(mContext), mContext);
					// indexOf must be above 0, so a response that starts with "users" is ignored.
					if (ret != null && ret.indexOf("users") > 0) {
						final ArrayList<HeadBean> headlist = ParserJson
								.combileHead(SharedUtil.getFriendId(mContext),
										ret);
						// Only the first entry's small image URL is displayed.
						if (headlist != null && headlist.size() > 0) {
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mImageLoader
											.displayImage(
													headlist.get(0)
															.getSmallUrl(),
													user_img_photo,
													options,
													animateFirstListener);
								}
							});
						}
					}
				}
			}).start();
			hasLogin = true;
		}
		return hasLogin;
	}

	@Override
	public void onClick(View v) {
		// The frame is shown on every tap before the id switch; onFragmentResult hides it again.
		fLayout.setVisibility(View.VISIBLE);
		// The child manager holds screens owned by this fragment, and the parent manager holds the
		// login and profile screens. Each case commits at most one of the two transactions.
		final FragmentTransaction childTransaction = getChildFragmentManager()
				.beginTransaction();
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		switch (v.getId()) {
		case R.id.user_login:
			fragmentTransaction.add(R.id.usertabcontent,
					new UserLoginFragment(), "mainactivity");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.user_login_view:// 注册
			childTransaction
					.add(R.id.usertabcontent, new UserLoginFragment());
			childTransaction.addToBackStack(null);
			childTransaction.commit();
			break;
		case R.id.user_rLayout01:// 进入圣才学友信息个人资料编辑。
			UserDataFragment data = new UserDataFragment();
			fragmentTransaction.add(R.id.usertabcontent, data);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.user_rLayout02:// 修改当前昵称
			EditDataFragment edit = new EditDataFragment();
			fragmentTransaction.add(R.id.usertabcontent, edit);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.user_loginout:// 登陆
			childTransaction
					.add(R.id.usertabcontent, new UserLoginFragment());
			childTransaction.addToBackStack(null);
			childTransaction.commit();
			break;
		case R.id.user_password:// 修改密码
			childTransaction.add(R.id.usertabcontent, new PasswordFragment());
			childTransaction.addToBackStack(null);
			childTransaction.commit();
			break;
		case R.id.user_about:
			pd.show();
			// The fetch runs on the data task manager. The captured childTransaction is committed
			// later, only when the response parses with run number 1; otherwise just the progress
			// dialog is dismissed.
			TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

				@Override
				public void onTaskNumChanged(int taskNum) {
				}

				@Override
				public void execute() {
					String str = NetUtil.about(mContext);
					SettingBean bean = ParserJson.settingParser(str);
					pd.dismiss();
					if (bean != null) {
						Logger.d(TAG, bean.toString());
						if (bean.getRun_number() == 1) {
							Logger.i(TAG, "bean is not null");
							childTransaction
									.add(R.id.usertabcontent, new WebFragment(
											"关于圣才", bean.getInfo()));
							childTransaction.addToBackStack(null);
							childTransaction.commit();
						}
					}
				}
			});
			break;
		case R.id.user_help:// 帮 助
			pd.show();
			TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

				@Override
				public void onTaskNumChanged(int taskNum) {
				}

				@Override
				public void execute() {
					String str = NetUtil.help(mContext);
					SettingBean bean = ParserJson.settingParser(str);
					pd.dismiss();
					if (bean != null) {
						if (bean.getRun_number() == 1) {
							childTransaction
									.add(R.id.usertabcontent, new WebFragment(
											"帮助中心", bean.getInfo()));
							childTransaction.addToBackStack(null);
							childTransaction.commit();
						}
					}
				}
			});
			break;
		case R.id.rl_user_version:// 检查更新
			pd.show();
			// Opening the check clears the pending-update flag and its dot. The main tab dot then
			// stays visible only when the feedback flag is set and the pager index is 3.
			SharedUtil.setIsVersionUp(mContext, false);
			if (imgCheckVersion.getVisibility() == View.VISIBLE) {
				imgCheckVersion.setVisibility(View.GONE);
			}

			if (SharedUtil.getIsFeedback(mContext) && MainActivity.vpIndex == 3) {
				MainActivity.scPoint.setVisibility(View.VISIBLE);
			} else {
				MainActivity.scPoint.setVisibility(View.GONE);
			}

			AppUpgrade au = AppUpgrade.getInstance(mContext, new Handler());
			// Only message 100 dismisses the progress dialog; other messages leave it showing.
			au.setHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 100) {
						pd.dismiss();
					}
				}
			});
			// A new check is started only when no upgrade is already in progress.
			if (!AppUpgrade.isUpdating()) {
				au.checkForUpgrade(true);
			}
			break;
		case R.id.rl_user_clean_cache:
			cleanCache();
			break;
		case R.id.user_feedback:// 意见反馈
			// Mirror of the version case: the main tab dot now depends on the pending-update flag.
			if (SharedUtil.getIsVersionUp(mContext) && MainActivity.vpIndex == 3) {
				MainActivity.scPoint.setVisibility(View.VISIBLE);
			} else {
				MainActivity.scPoint.setVisibility(View.GONE);
			}
			if (imgFeedBack.getVisibility() == View.VISIBLE) {
				imgFeedBack.setVisibility(View.GONE);
			}
			// The old feedback fragment is released first, so onActivityResult forwards results to
			// the newest one.
			if (mUserFeedbackFragment != null) {
				mUserFeedbackFragment.clean();
				mUserFeedbackFragment = null;
			}
			mUserFeedbackFragment = new UserFeedbackFragment();
			feedfragmentdialog = new ProblemFeedBackDialog();
			// When the feedback flag is set, the dialog fragment is added and the flag is
			// consumed. Otherwise an activity is started, and the transaction commits with nothing
			// added.
			if (SharedUtil.getIsFeedback(mContext)) {// 如果为true
				childTransaction.add(R.id.usertabcontent, feedfragmentdialog);
				SharedUtil.setIsFeedback(mContext, false);
			} else
				startActivity(new Intent(getActivity(),
						UserFeedbackFragment.class));
			childTransaction.addToBackStack(null);
			childTransaction.commit();
			break;
		}
	}

	private void cleanCache() {
		// While a clean runs, repeated taps only show a toast instead of opening a second
		// confirmation.
		if (this.isCleaning) {//是为了防止用户点击太多以至产生已经在缓存清理
			DialogUtil.showToast(getActivity(), "正在清理缓存");
		} else {
			alert = DialogUtil.showAlert(mContext, "缓存清理",
					"清除缓存可以节省SD卡空间，但是在使用过程中会消耗更多的流量。如果SD卡空间充足，不建议清理。", "清除", "取消",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The flag spans only the DataManager call; the toast comes
									// after it is cleared.
									isCleaning = true;
									DataManager.instantiate().cleanCache();
									isCleaning = false;
									DialogUtil.showToast(getActivity(), "缓存已清理");
								}
							}).start();
							alert.dismiss();
							// The label is zeroed at once, without waiting for the worker; the
							// next onResume recomputes it from disk.
							cache.setText("0.00B");
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
		}
	}

	/**
	 * Child screens report back here. The check is posted so it runs after the current callback,
	 * once the frame is hidden.
	 */
	@Override
	public void onFragmentResult(Bundle arguments) {
		fLayout.setVisibility(View.GONE);
		handler.post(new Runnable() {
			@Override
			public void run() {
				checkLogin();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the login header, the red dots, the cache size and the version label each time
		// the tab resumes.
		checkLogin();
		isFeedBack();
		String str = getCatch();
		cache.setText(str);

		versionTv.setText(AppUpgrade.current_version);
	}

	/**
	 * Sums the lengths of plain files directly under the folder and does not descend into
	 * subfolders. For example, files of 1024 and 512 bytes give 1536 bytes, which is then
	 * formatted for display. Returns an empty string when the folder is missing or anything
	 * throws.
	 */
	public String getCatch() {
		String str = "";
		try {
			File file = new File(mLocalDataPath);
			long fileSize = 0;
			if (file.exists()) {
				File[] files = file.listFiles();
				for (File f : files) {
					if (!f.isDirectory()) {
						fileSize += f.length();
					}
				}
				String size = Formatter.formatFileSize(mContext, fileSize);
				str = size;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return str;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("UserFragment", requestCode + "---" + resultCode + "---" + data);
		// Forwarded so the feedback fragment created in onClick gets results from activities it
		// started through this host.
		if (mUserFeedbackFragment != null)
			mUserFeedbackFragment.onActivityResult(requestCode, resultCode,
					data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the feedback dot and the update dot exactly when their SharedUtil flags are set, and
	 * hides them otherwise.
	 */
	public void isFeedBack() {
		if (SharedUtil.getIsFeedback(mContext)) {
			imgFeedBack.setVisibility(View.VISIBLE);
		} else {
			imgFeedBack.setVisibility(View.GONE);
		}
		if (SharedUtil.getIsVersionUp(mContext)) {
			imgCheckVersion.setVisibility(View.VISIBLE);
		} else {
			imgCheckVersion.setVisibility(View.GONE);
		}
	}
}
