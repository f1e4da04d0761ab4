/*
 * Shows the offline question banks kept by a content provider and drives their download, pause,
 * delete, update and opening from one list. query() loads rows for the shared user "0" plus the
 * logged-in user into list, the adapter's only data source, and a content observer re-runs query()
 * whenever the provider changes. Downloads start by marking the row in the database, registering
 * it with DownLoadService and sending a broadcast. Deletion, order retries and network requests
 * run off the main thread and report back through Handlers that touch views and list. initView
 * must run before any query(), because query() uses scrollView and mAdapter.
 */
package com.sc.tk.download.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sc.tk.R;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.bean.XMLBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.db.DownloadTikuHelper;
import com.sc.tk.download.loader.BaseThread;
import com.sc.tk.download.loader.DownLoadSave;
import com.sc.tk.download.loader.DownLoadService;
import com.sc.tk.download.loader.StorageUtil;
import com.sc.tk.download.loader.TikuObserver;
import com.sc.tk.download.loader.Utils;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.sc.tk.pay.activity.PayActivity;
import com.sc.tk.pay.alipay.AlixDemo;
import com.sc.tk.store.Preferences;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk.utils.StringUtils;
import com.sc.tk.utils.ViewUtil;
import com.sc.tk2.activity.Main2Activity;
import com.sc.tk2.activity.OffDoTiKu1Activity;
import com.sc.tk2.application.TiKuApplication;
import com.sc.tk2.baidupush.PushUtils;
import com.sc.tk2.bean.FeedBackBean;
import com.sc.tk2.customview.NoScrollListView;
import com.sc.tk2.dbmanager.FeedBackTableUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the header, select-all, remove and empty-state buttons, plus taps on whole rows of the
 * list.
 */
public class DownLoadFragment extends Fragment implements OnClickListener, OnItemClickListener{
	private final String tag = "DownLoadFragment";
	/**
	 * The authority and path below form the URI this fragment both queries and observes.
	 */
	private static final String AUTHORITY = "com.sc.tk.download.loader.DownloadProvider";
	private static final Uri OFFLINE_TIKU = Uri.parse("content://" + AUTHORITY
			+ "/offLine_tiku");
	private LoginBean loginBean;
	private Button download_header_back; // 返回按钮
	private Button download_header_shanchu;
	private NoScrollListView downListView;
	private LinearLayout down_undown;
	private LinearLayout dl_remove_linear;
	private Button dl_select_all_btn, dl_remove_btn;
	/**
	 * Backing data for DownloadAdapter; query() swaps in a new list, and the adapter reads this
	 * field on every call, so it always sees the latest one.
	 */
	private ArrayList<OffLineTikuBean> list;
	private DownloadAdapter mAdapter;
	private ProgressDialog pd;
	/**
	 * Rows checked in delete mode; filled by the per-row checkbox listeners and read by
	 * RemoveThread.
	 */
	private ArrayList<OffLineTikuBean> selectDelQuestionIDList;
	private ArrayList<OffLineTikuBean> hasBuyBooks;

	private PullToRefreshScrollView scrollView;

	private MyOnClickListener myOnClickListener;
	private Dialog delDialog;
	private DownloadTikuHelper helper;
	private Activity mActivity;
	/**
	 * Receives one message per pending order retried in onResume.
	 */
	private Handler myhandler;
	// 打开课本动画
	private View mOpenBookView;
	private ImageView mOpenBookFace;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 resolver = getActivity().getContentResolver();
		tikuObserver = new TikuObserver(handler);
		resolver.registerContentObserver(OFFLINE_TIKU, true, tikuObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 helper = DownloadTikuHelper
				.getInstance(getActivity());
		View mView = inflater.inflate(R.layout.download_list_page, container,
				false);
		initView(mView);
		// A message with what 2 and result "1" removes that saved order from Preferences; any
		// other result keeps it, so onResume retries it.
		myhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2) {
					String str = (String) msg.obj;
					if (str != null && !str.equals("")) {
						if (str.equals("1")) {
							String orderBean = msg.getData().getString(
									"orderBean");
							Preferences.removeOrderBean(getActivity(),
									orderBean);
						}
					}
				}
			}
		};
		loginBean = Preferences.getUserInfo(mActivity);
		flag = false;
		initMyTiKuData();
		return mView;
	}
	
	/**
	 * Shows the empty-state panel and hides the delete button when no rows exist, and stores 0 or
	 * 1 as the has-my-tiku preference. The purchased-books request is skipped once
	 * getJsonUserBooksData has set the static Constants flag; pull-to-refresh asks again
	 * regardless.
	 */
	private void initMyTiKuData(){
		initData();
		if(list.size()==0){
			downListView.setVisibility(View.INVISIBLE);
			down_undown.setVisibility(View.VISIBLE);
			download_header_shanchu.setVisibility(View.INVISIBLE);
			Preferences.saveHasMyTiku(mActivity, 0);
		}else{
			down_undown.setVisibility(View.GONE);
			downListView.setVisibility(View.VISIBLE);
			download_header_shanchu.setVisibility(View.VISIBLE);
			Preferences.saveHasMyTiku(mActivity, 1);
		}
		loginBean = Preferences.getUserInfo(mActivity);
		if(loginBean.isHasLogin()  && !Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU){
			requestUserHasBuyBooks(loginBean.getUserID());
		}
	}
	
	public	void onResume() {
		super.onResume();
		// Reloads on every resume, so the first display loads the data twice: once from
		// onCreateView and once here.
		initMyTiKuData();
		String userID = loginBean.getUserID();
		// Unread replies are requested only when a user ID is present and is not "-1".
		if (userID != null && !userID.equals("-1")) {
			requestUnReadReply(userID);
		}
		loginBean = Preferences.getUserInfo(mActivity);
		if (loginBean.isHasLogin()) {
			String user_id = loginBean.getUserID();
			ArrayList<String> orderlist = Preferences.checkOrderBeanWithId(
					getActivity(), user_id);
			// Each saved order is a comma-separated string read by position as user, book ID,
			// platform and token, so "u,q,p,t" gives parts[0] = "u" and parts[3] = "t". The
			// requests run on a new thread because AlixDemo.requestByGet blocks, and each result
			// goes to myhandler.
			if (orderlist != null) {
				Runnable mRunnable = new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < orderlist.size(); i++) {
							String order = orderlist.get(i);
							String[] parts = order.split(",");
							String user_id = parts[0];
							String questionID = parts[1];
							String plat = parts[2];
							String md5_code = parts[3];
							String urll = "https://app.example/app/AndroidBuy.ashx?method=BuyNow&plat="
									+ plat
									+ "&user="
									+ user_id
									+ "&bookid="
									+ questionID + "&tokey=" + md5_code;
							String result = AlixDemo.requestByGet(
									getActivity(), urll);
							Message message = Message.obtain();
							message.what = 2;
							message.obj = result;
							Bundle bundle = new Bundle();
							bundle.putString("orderBean", order);
							message.setData(bundle);
							myhandler.sendMessage(message);
						}
					}
				};
				new Thread(mRunnable).start();
			}
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param mView
	 */
	private void initView(View mView) {
		// Binds every view and listener; the adapter and the selection list are created here, so
		// this must run before initData.
		mActivity = getActivity();
		myOnClickListener = new MyOnClickListener();
		View topView = mView.findViewById(R.id.down_top);
		down_undown = (LinearLayout) mView.findViewById(R.id.down_undown);
		download_header_back = (Button) topView
				.findViewById(R.id.download_header_back);
		download_header_back.setOnClickListener(this);
		download_header_shanchu = (Button) topView
				.findViewById(R.id.download_header_shanchu);
		download_header_shanchu.setOnClickListener(this);
		dl_select_all_btn = (Button) mView.findViewById(R.id.dl_select_all_btn);
		dl_select_all_btn.setOnClickListener(this);
		dl_remove_btn = (Button) mView.findViewById(R.id.dl_remove_btn);
		dl_remove_btn.setOnClickListener(this);
		dl_remove_linear = (LinearLayout) mView
				.findViewById(R.id.dl_remove_linear);
		Button nowDownBtn = (Button) mView
				.findViewById(R.id.download_nowgo_btn);
		nowDownBtn.setOnClickListener(this);
		scrollView = (PullToRefreshScrollView) mView
				.findViewById(R.id.ptr_scrollview);
		scrollView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		// Pulling down re-requests the purchased books; getJsonUserBooksData or
		// httpUserBooksHandler ends the refresh.
		scrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				requestUserHasBuyBooks(loginBean.getUserID());

			}
		});
		downListView = (NoScrollListView) mView.findViewById(R.id.down_listview);
		downListView.setOnItemClickListener(this);
		mAdapter = new DownloadAdapter();
		downListView.setAdapter(mAdapter);
		mOpenBookView = (RelativeLayout) mView
				.findViewById(R.id.book_open_anim);
		mOpenBookFace = (ImageView) mView.findViewById(R.id.iv2);
		selectDelQuestionIDList = new ArrayList<OffLineTikuBean>();
	}

	public void initData() {
		// The list is created only when null, but query() replaces it with a fresh one anyway.
		if (list == null) 
			list = new ArrayList<OffLineTikuBean>();
		query();
	}
	
	public void query() {
		Cursor cursor = null;
		try {
			String selection;
			String[] selectionArgs;
			// With a stored load status, rows of the shared user "0" and the current user are both
			// shown; for user "57" the arguments are {"0", "57"}. Without one, only rows of "0"
			// are shown.
			if (Preferences.getLoadStatus(mActivity) != null) {
				LoginBean bean = Preferences.getUserInfo(mActivity);
				selection = "userID=? or userID=?";
				selectionArgs = new String[] { "0", bean.getUserID() };
			} else {
				Log.i("DownLoadFragment", "没有用户登录");
				selection = "userID=?";
				selectionArgs = new String[] { "0" };
			}
			cursor = resolver.query(OFFLINE_TIKU, null, selection,
					selectionArgs, null);
			list = getAllTiku(cursor);
			// While a pull-to-refresh is still running the adapter is not notified here.
			if(!scrollView.isRefreshing()){
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// getAllTiku usually closes the cursor already; the check avoids closing it twice.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	/**
	 * Maps each row to a bean by column name. saveName has "" appended, so a null column becomes
	 * the string "null". If an exception occurs, the rows read so far are returned.
	 */
	public ArrayList<OffLineTikuBean> getAllTiku(Cursor cursor) {
		ArrayList<OffLineTikuBean> list = new ArrayList<OffLineTikuBean>();
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					OffLineTikuBean bean = new OffLineTikuBean();
					bean.setQuestionName(cursor.getString(cursor
							.getColumnIndex("questionName")));
					bean.setQuestionID(cursor.getString(cursor
							.getColumnIndex("questionID")));
					bean.setQuestionCount(cursor.getString(cursor
							.getColumnIndex("questionCount")));
					bean.setIsBuy(cursor.getString(cursor
							.getColumnIndex("isBuy")));
					bean.setPrice(cursor.getString(cursor
							.getColumnIndex("price")));
					bean.setDownloadState(cursor.getString(cursor
							.getColumnIndex("downloadState")));
					bean.setQuestionSize(cursor.getString(cursor
							.getColumnIndex("questionSize")));
					bean.setSaveName(cursor.getString(cursor
							.getColumnIndex("saveName")) + "");
					bean.setUserID(cursor.getString(cursor
							.getColumnIndex("userID")));
					bean.setAllProgress(cursor.getString(cursor
							.getColumnIndex("allProgress")));
					bean.setProgress(cursor.getString(cursor
							.getColumnIndex("progress")));
					bean.setDownloadSize(cursor.getString(cursor
							.getColumnIndex("downloadSize")));
					bean.setZipSize(cursor.getString(cursor
							.getColumnIndex("zipSize")));
					bean.setIsUpdate(cursor.getString(cursor
							.getColumnIndex("isUpdate")));
					bean.setQuestionImage(cursor.getString(cursor
							.getColumnIndex("questionImage")));
					list.add(bean);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Compares the update.xml and updatetemp.xml entries by index. An entry goes into the update
	 * list when its ver differs or when it lies past the end of the current file. For current vers
	 * [1,1,2] and temp vers [1,2,2,1], indexes 1 and 3 are taken. The row is then reset to
	 * downloading with allProgress "20" and zero progress, and saveName is set to the first
	 * changed entry's ver.
	 */
	private void updataTiku(OffLineTikuBean item) {
		String questionID = item.getQuestionID();
		String basePath;
		// Logged-in users keep their files in a subfolder named by user ID, so the folder is
		// basePath/userID/questionID.
		if (Preferences.getLoadStatus(mActivity) == null) {
			basePath = StorageUtil.getDownloadPath(mActivity);
		} else {
			LoginBean bean = Preferences.getUserInfo(mActivity);
			basePath = StorageUtil.getDownloadPath(mActivity) + "/"
					+ bean.getUserID();
		}
		File savePath = new File(basePath, "/" + questionID);
		File currentFile = new File(savePath, "/update.xml");
		File tempFile = new File(savePath, "/updatetemp.xml");
		try {
			FileInputStream currentFis = new FileInputStream(currentFile);
			FileInputStream tempFis = new FileInputStream(tempFile);
			List<XMLBean> currentList = Utils.parseXML(currentFis);
			List<XMLBean> tmepList = Utils.parseXML(tempFis);
			currentFis.close();
			tempFis.close();
			OffLineTikuBean offLineBean = new OffLineTikuBean();
			List<XMLBean> list = new ArrayList<XMLBean>();
			for (int i = 0; i < tmepList.size(); i++) {
				if (i < currentList.size()) {
					XMLBean cBean = currentList.get(i);
					XMLBean tBean = tmepList.get(i);
					// Entries are matched only by position, so both files must list them in the
					// same order.
					if (!cBean.getVer().equals(tBean.getVer())) {
						list.add(tBean);
					}
				} else {
					XMLBean tBean = tmepList.get(i);
					list.add(tBean);
				}
			}
			offLineBean.setQuestionID(questionID);
			offLineBean.setUserID(item.getUserID());
			offLineBean.setQuestionImage(item.getQuestionImage());
			offLineBean.setSaveName(list.get(0).getVer());
			offLineBean.setDownloadState(String.valueOf(1));
			// Each changed entry counts as 10 progress units.
			offLineBean.setAllProgress(String.valueOf(list.size() * 10));
			offLineBean.setProgress("0");
			offLineBean.setZipSize("0");
			offLineBean.setDownloadSize("0");
			helper.updateTikuStateAndProgress(offLineBean);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_nowgo_btn:
			((Main2Activity) getActivity()).goToAllTikuFragment();
			break;
		// Leaving delete mode clears the selection and both adapter flags, so no row stays
		// checked.
		case R.id.download_header_back:
			download_header_back.setVisibility(View.GONE);
			download_header_shanchu.setVisibility(View.VISIBLE);
			dl_remove_linear.setVisibility(View.GONE);
			selectDelQuestionIDList.clear();
			mAdapter.showCheck = false;
			mAdapter.checkAll = false;
			mAdapter.notifyDataSetChanged();
			break;
		// Entering delete mode only turns on checkbox display; the rows show checkboxes when they
		// are next bound.
		case R.id.download_header_shanchu:
			download_header_back.setVisibility(View.VISIBLE);
			download_header_shanchu.setVisibility(View.INVISIBLE);
			dl_remove_linear.setVisibility(View.VISIBLE);
			mAdapter.showCheck = true;
			mAdapter.notifyDataSetChanged();
			break;
		// Select-all only sets a flag; getView checks each box when it next binds the row.
		case R.id.dl_select_all_btn:
			mAdapter.checkAll = true;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.dl_remove_btn:// 删除
			// Nothing happens when no row is selected; otherwise a confirmation dialog is shown,
			// then a non-cancelable progress dialog covers RemoveThread until removeHandler closes
			// it.
			if (selectDelQuestionIDList != null
					&& selectDelQuestionIDList.size() > 0) {
				delDialog = DialogUtil.showAlert(getActivity(), "提示",
						"确认要删除所选吗?", "确认", "取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								delDialog.cancel();
								pd = new ProgressDialog(mActivity);
								pd.setCancelable(false);
								pd.setMessage("正在删除");
								pd.show();
								mAdapter.showCheck = false;
								mAdapter.checkAll = false;
								RemoveThread removeThread = new RemoveThread();
								removeThread.start();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								delDialog.cancel();
							}
						});

			}
			break;
		case R.id.remove_item_update_tv:
			// Row buttons carry their list index in the view tag.
			int index = (Integer) v.getTag();
			OffLineTikuBean offlineBean = list.get(index);
			updataTiku(offlineBean);
			break;
		case R.id.down_item_quantity_tv:
			int position = (Integer) v.getTag();
			OffLineTikuBean bean = list.get(position);
			startDownLoad(bean);
			break;
		}
	}

	/**
	 * With a network, the row is saved as state 1 (downloading) before DownLoadService gets the
	 * bean, so the list shows progress at once. The begin broadcast names the bank by questionID.
	 * Without a network only a toast is shown.
	 */
	private void startDownLoad(OffLineTikuBean bean) {
		if (HttpUtil.checkNet(getActivity())) {
			bean.setDownloadState(String.valueOf(1));
			helper.updateTikuDownloadState(bean);
			DownLoadService.setmDownload(bean.getQuestionID(), bean);
			Intent intent = new Intent();
			intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
			intent.putExtra("questionID", bean.getQuestionID());
			getActivity().sendBroadcast(intent);
		} else {
			DialogUtil.showToast(mActivity, "联网失败,请稍后重试");
		}
	}
	
	/**
	 * Runs the database and file deletions off the main thread. Purchased rows (isBuy "1") are
	 * kept but reset to state 0 with zero progress, and a what-2 message is posted for each one.
	 * Other rows are removed from the database together with their download folder. A final what-1
	 * message ends delete mode.
	 */
	private class RemoveThread extends Thread {
		public void run() {
			super.run();
			for (int i = 0; i < selectDelQuestionIDList.size(); i++) {
				OffLineTikuBean bean = selectDelQuestionIDList.get(i);
				if(bean.getIsBuy().equals("1")){
					bean.setDownloadState(String.valueOf(0));
					bean.setProgress("0");
					bean.setAllProgress("0");
					bean.setProgress("0");
					bean.setZipSize("0");
					bean.setDownloadSize("0");
					helper.updateTikuStateAndProgress(bean);
					Message messag = Message.obtain();
					messag.what = 2;
					removeHandler.sendMessage(messag);
				}else{
					helper.remove(bean);
					String basePath = StorageUtil
							.getDownloadPath(mActivity);
					File removeFile;
					// Files of the shared user "0" sit directly under the download path; other
					// users' files sit under a folder named by their user ID.
					if (bean.getUserID()
							.equals("0")) {
						removeFile = new File(basePath, "/"
								+ bean.getQuestionID());
					} else {
						removeFile = new File(basePath, "/"
								+ bean.getUserID() + "/"
								+ bean.getQuestionID());
					}
					if (removeFile.exists()) {
						remove(removeFile);
					}
				}
			}
			Message messag = Message.obtain();
			messag.what = 1;
			removeHandler.sendMessage(messag);
		}

		/**
		 * The file at the path is deleted. A directory there is deleted with everything under it.
		 */
		private void remove(File removeFile) {
			// Children are deleted first because File.delete fails on a non-empty directory;
			// listFiles returns null when the directory can't be read.
			if (removeFile.isDirectory()) {
				File[] children = removeFile.listFiles();
				if (children != null) {
					for (File child : children) {
						remove(child);
					}
				}
			}
			removeFile.delete();
		}
	}

	/**
	 * TikuObserver sends its change notices here; each one reloads the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			query();
		}
	};
	public boolean flag = false;
	
	@Override
	public void onDestroy(){
		 super.onDestroy();
		 resolver.unregisterContentObserver(tikuObserver);
		 for (OffLineTikuBean bean : list) {
				if (Integer.parseInt(bean.getDownloadState())==1) {
					bean.setDownloadState(String.valueOf(2));
					helper.updateTikuStateAndProgress(bean);
					BaseThread thread = DownLoadService.mDownLoadThreads.get(bean.getQuestionID());
					if (thread != null) {
						thread.stopDownLoad();
					}
					DownLoadService.mDownLoadThreads.remove(bean
							.getQuestionID());
					DownLoadService.mDownload
							.remove(bean.getQuestionID());
				}
			}
	}

	/**
	 * showCheck toggles checkbox display; checkAll asks every bound row to check its box.
	 */
	private class DownloadAdapter extends BaseAdapter implements
			OnCheckedChangeListener {
		public boolean showCheck;
		public boolean checkAll;

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater
						.from(getActivity());
				convertView = mInflater.inflate(
						R.layout.adapter_download_listview_item, null);
				viewHolder.imgView = (ImageView) convertView
						.findViewById(R.id.imageView);
				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.down_item_title_tv);
				viewHolder.buyStateTv = (TextView) convertView
						.findViewById(R.id.down_item_buy_state_tv);
				viewHolder.quantityTv = (TextView) convertView
						.findViewById(R.id.down_item_quantity_tv);
				viewHolder.downPb = (ProgressBar) convertView
						.findViewById(R.id.down_item_progressbar);
				viewHolder.cb = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				viewHolder.layoutDownState = convertView
						.findViewById(R.id.layout1);
				viewHolder.downStateTv = (TextView) convertView
						.findViewById(R.id.down_item_downstate_tv);
				viewHolder.imgReply = (ImageView) convertView.findViewById(R.id.reply_Img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final OffLineTikuBean bean = (OffLineTikuBean) getItem(position);
			// The image view's tag holds the URL it currently shows. A freshly inflated row loads
			// and tags its image here, and a recycled row reloads only when its URL differs from
			// the tag.
			if (viewHolder.imgView.getTag() == null) {
				ImageLoader.getInstance().displayImage(
						bean.getQuestionImage(),
						viewHolder.imgView,
						TiKuApplication.getInstance()
								.getmLoadImageOptions());
				viewHolder.imgView.setTag(bean
						.getQuestionImage());
			}
			if (bean.getQuestionImage() != null) {
				if (!viewHolder.imgView.getTag().equals(
						bean.getQuestionImage())) {
					ImageLoader
							.getInstance()
							.displayImage(
									bean.getQuestionImage(),
									viewHolder.imgView,
									TiKuApplication
											.getInstance()
											.getmLoadImageOptions());
					viewHolder.imgView.setTag(bean
							.getQuestionImage());
				}
			}
			// The name is wrapped between two bracketed labels, each colored separately.
			SpannableStringBuilder changeKeyWordColor = StringUtils.changeKeyWordColor(
					"[3D题库]" + bean.getQuestionName() + "[免费下载]",
					"[3D题库]", "#F02929", "[免费下载]", "#00427C");
			viewHolder.titleTv.setText(changeKeyWordColor);
			viewHolder.titleTv.setTag(position);
			// Hiding the checkbox also unchecks it, so a recycled row does not carry an old check
			// into normal mode.
			if (!showCheck) {
				viewHolder.cb.setVisibility(View.GONE);
				viewHolder.cb.setChecked(false);
			} else {
				viewHolder.cb.setVisibility(View.VISIBLE);
			}
			// checkAll can only check a box; it never unchecks one already checked.
			if (!viewHolder.cb.isChecked()) {
				viewHolder.cb.setChecked(checkAll);
			}

			// A new listener is set on each bind so it refers to this row's bean; the selection
			// never gets duplicates and loses the bean on uncheck.
			viewHolder.cb
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								if (!selectDelQuestionIDList.contains(bean)) {
									selectDelQuestionIDList.add(bean);
								}
							} else {
								if (selectDelQuestionIDList.contains(bean)) {
									selectDelQuestionIDList.remove(bean);
								}
							}
						}
					});
			// State 0 shows "download now", 2 shows "continue download", 3 shows "downloaded", and
			// 1 hides the button because a progress bar is shown instead.
			if (bean.getDownloadState().equals(String.valueOf(1))) {
				viewHolder.quantityTv.setVisibility(View.INVISIBLE);
			} else if (bean.getDownloadState().equals(String.valueOf(2))) {
				viewHolder.quantityTv.setVisibility(View.VISIBLE);
				viewHolder.quantityTv.setText("继续下载");
			} else if (bean.getDownloadState().equals(String.valueOf(3))) {
				viewHolder.quantityTv.setVisibility(View.VISIBLE);
				viewHolder.quantityTv.setText("已下载");
			} else if (bean.getDownloadState().equals(String.valueOf(0))) {
				viewHolder.quantityTv.setVisibility(View.VISIBLE);
				viewHolder.quantityTv.setText("立即下载");
			}
			viewHolder.quantityTv.setTag(position);
			viewHolder.quantityTv.setOnClickListener(myOnClickListener);
			// Outside downloading, the buy label shows only when the bank is not bought and its
			// price is not ".00".
			if (!bean.getDownloadState().equals(String.valueOf(1))) {
				viewHolder.downPb.setVisibility(View.INVISIBLE);
				viewHolder.layoutDownState.setVisibility(View.INVISIBLE);
				viewHolder.buyStateTv.setVisibility(View.VISIBLE);
				if (!bean.getIsBuy().equals("1") && !bean.getPrice().equals(".00")) {
					viewHolder.buyStateTv.setVisibility(View.VISIBLE);
				} else {
					viewHolder.buyStateTv.setVisibility(View.INVISIBLE);
				}
				viewHolder.buyStateTv.setTag(position);
				viewHolder.buyStateTv
						.setOnClickListener(myOnClickListener);
				if (bean.getDownloadState().equals(String.valueOf(3))) {
					viewHolder.quantityTv.setVisibility(View.VISIBLE);
					viewHolder.quantityTv.setText("已下载");
				} else if (bean.getDownloadState().equals(
						String.valueOf(0))) {
					viewHolder.quantityTv.setVisibility(View.VISIBLE);
					viewHolder.quantityTv.setText("立即下载");
				} else if (bean.getDownloadState().equals(
						String.valueOf(2))) {
					viewHolder.quantityTv.setVisibility(View.VISIBLE);
					viewHolder.quantityTv.setText("继续下载");
				}
			} else {
				// While downloading, the bar uses allProgress as its maximum and progress as its
				// position; allProgress "20" with progress "5" fills a quarter of the bar, and the
				// percent text comes from StringUtils.getDownPercent.
				int maxProgress = Integer.parseInt(list.get(position)
						.getAllProgress());
				int curProgress = Integer.parseInt(list.get(position)
						.getProgress());
				viewHolder.downPb.setVisibility(View.VISIBLE);
				viewHolder.downPb.setMax(maxProgress);
				viewHolder.downPb.setProgress(curProgress);
				viewHolder.layoutDownState.setVisibility(View.VISIBLE);
				String percent = StringUtils.getDownPercent(curProgress, maxProgress);
				viewHolder.downStateTv.setText(percent);
				viewHolder.buyStateTv.setVisibility(View.INVISIBLE);
				viewHolder.quantityTv.setVisibility(View.INVISIBLE);
			}

			// isReply is set to "1" by getUnReadReply for banks with unread feedback replies.
			if(bean.getIsReply().equals("1")){
				viewHolder.imgReply.setVisibility(View.VISIBLE);
			}else{
				viewHolder.imgReply.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
		}
	}

	/**
	 * Caches a row's child views, so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		ImageView imgView;
		TextView titleTv;
		TextView buyStateTv;
		TextView quantityTv;
		ProgressBar downPb;
		TextView downStateTv;
		CheckBox cb;
		View layoutDownState;
		ImageView imgReply;
	}

	/**
	 * Shared by each row's download button and buy label; the list index comes from the view tag.
	 * The download button acts only in state 0 or 2, and the buy label opens PayActivity with the
	 * bank's ID, price, name and count only in state 3.
	 */
	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			OffLineTikuBean bean = list.get(position);
			int d_state = Integer.parseInt(bean.getDownloadState());
			if (v.getId() == R.id.down_item_quantity_tv && (d_state == 2 || d_state == 0)) {
				if (HttpUtil.checkNet(getActivity())) {
					Log.e("！！！！","开始下载");
					bean.setDownloadState(String.valueOf(1));
					helper.updateTikuDownloadState(bean);
					DownLoadService.setmDownload(bean.getQuestionID(), bean);
					Intent intent = new Intent();
					intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
					intent.putExtra("questionID", bean.getQuestionID());
					getActivity().sendBroadcast(intent);
				} else {
					DialogUtil.showToast(mActivity, "联网失败,请稍后重试");
				}
			} else if (v.getId() == R.id.down_item_buy_state_tv && d_state == 3) {
				if (HttpUtil.checkNet(getActivity())) {
					Intent intent = new Intent(getActivity(),
							PayActivity.class);
					intent.putExtra("tikuId", bean.getQuestionID());
					intent.putExtra("price", bean.getPrice());
					intent.putExtra("questionName", bean.getQuestionName());
					intent.putExtra("questionCount", bean.getQuestionCount());
					startActivity(intent);
				} else {
					DialogUtil.showToast(mActivity, "联网失败,请稍后重试");
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		OffLineTikuBean tBean = (OffLineTikuBean) parent.getItemAtPosition(position);
		int downloadState = Integer.parseInt(tBean.getDownloadState());
		Log.e("downloadState",downloadState+"");
		if(downloadState == 3){
			openTiku(view, (int)id);
		}else if(downloadState == 1){
			tBean.setDownloadState("2");
			helper.updateTikuDownloadState(tBean);
			BaseThread thread = DownLoadService.mDownLoadThreads
					.get(tBean.getQuestionID());
			if (thread != null) {
				thread.stopDownLoad();
			}
			DownLoadService.mDownLoadThreads
					.remove(tBean
							.getQuestionID());
			DownLoadService.mDownload
					.remove(tBean
							.getQuestionID());
		}else if(downloadState == 2 || downloadState == 0){
			startDownLoad(tBean);
		}
	}
	
	/**
	 * Copies the tapped cover into the overlay at the same place in the window, scales it up over
	 * the fragment, and when the animation ends opens OffDoTiKu1Activity with the bank's details.
	 * The overlay is hidden 2000 ms later.
	 */
	private void openTiku(View view, final int position){
		ImageView bookFace = (ImageView)view.findViewById(R.id.imageView);
		int[] location = new int[2];
		bookFace.getLocationInWindow(location);
		Drawable book = bookFace.getDrawable(); 
		mOpenBookFace.setBackgroundDrawable(book);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bookFace.getLayoutParams());
		// The window y coordinate is capped at 915 before it is used as a margin and a pivot.
		if(location[1] > 915){
			location[1] = 915;
		}
		// Subtracting the status-bar height converts the window coordinate into the overlay's own
		// coordinates.
		int topGap = location[1] - ViewUtil.getStatusBarHeight(mActivity);
		params.leftMargin = location[0];
		params.topMargin = topGap;
		mOpenBookFace.setLayoutParams(params);
		mOpenBookView.setVisibility(View.VISIBLE);
		
		float rootWidth = getView().getMeasuredWidth();
		float rootHeight = getView().getMeasuredHeight();
		float faceWidth = mOpenBookFace.getLayoutParams().width;
		float faceHeight = mOpenBookFace.getLayoutParams().height;
		// Scale is the fragment size over the cover size plus a margin; a 1080-wide fragment and a
		// 270-wide cover give 4.1 horizontally. The pivot is the cover's position as a fraction of
		// the fragment size, nudged slightly.
		float scaleX = rootWidth/faceWidth+0.1f;
		float scaleY = rootHeight/faceHeight+0.6f;
		ScaleAnimation bsa = new ScaleAnimation(1, scaleX, 1, scaleY,Animation.RELATIVE_TO_SELF, location[0]/rootWidth+0.02f, Animation.RELATIVE_TO_SELF, location[1]/rootHeight+0.05f);
		bsa.setDuration(500);
		bsa.setFillAfter(true);
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(bsa);
	    mOpenBookFace.startAnimation(animSet);
		
		bsa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OffDoTiKu1Activity.class);
				Bundle bundle = new Bundle();
				Log.e("questionID", list.get(position).getQuestionID());
				bundle.putString("questionID", list.get(position).getQuestionID());
				bundle.putString("questionName", list.get(position).getQuestionName());
				bundle.putString("questionCount", list.get(position).getQuestionCount());
				bundle.putString("questionCharge", list.get(position).getPrice());
				bundle.putString("isBuy", list.get(position).getIsBuy());
				
				// A price of ".00" counts as free, so the static offLineIsBuy flag becomes "1";
				// otherwise it takes the row's isBuy.
				if (list.get(position).getPrice().equals(".00"))
					Constants.offLineIsBuy = "1";
				else
					Constants.offLineIsBuy = list.get(position).getIsBuy();
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				handler.postDelayed(mOpenBookViewRunnable, 2000);	
			}
		});
	}
	
	Runnable mOpenBookViewRunnable = new Runnable() {
		@Override
		public void run() {
			mOpenBookView.setVisibility(View.GONE);		
		}
	};
	/**
	 * 请求用户已购买的题库
	 * 
	 * @param userID
	 */
	private void requestUserHasBuyBooks(String userID) {
		// Shows the host activity's progress dialog; httpUserBooksHandler or getJsonUserBooksData
		// dismisses it.
		if (HttpUtil.checkNet(getActivity())) {
			((Main2Activity) getActivity()).pd.show();
			String url = Constants.getUserHasBuyBookUrl(userID);
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(httpUserBooksHandler, url, key, value);
		} else {
			DialogUtil.showToast(mActivity, "联网失败,请稍候重试");
		}
	}

	private Handler httpUserBooksHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			// When there is no content, only the refresh and the dialog are ended; the list stays
			// as it was.
			if (webContent != null) {
				getJsonUserBooksData(webContent);
			} else {
				scrollView.onRefreshComplete();
				((Main2Activity) getActivity()).pd.dismiss();
			}
		}

	};

	/**
	 * Inserts each purchased bank not yet stored for the current user, then sets the static flag
	 * that stops initMyTiKuData from asking again, and reloads the list.
	 */
	private void getJsonUserBooksData(String webContent) {
		hasBuyBooks = ParseJsonUtils.parseHasBuyBooks(mActivity, webContent);
		if (hasBuyBooks != null && hasBuyBooks.size() > 0) {
			for (int i = 0; i < hasBuyBooks.size(); i++) {
				if (!helper.isOfflineTikuExit(
						hasBuyBooks.get(i),
						Preferences.getUserInfo(mActivity).getUserID())) {
					helper.insertTiku(hasBuyBooks.get(i));
				}
			}
			down_undown.setVisibility(View.GONE);
			downListView.setVisibility(View.VISIBLE);
		}
		Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = true;
		initData();
		scrollView.onRefreshComplete();
		((Main2Activity) getActivity()).pd.dismiss();
	}
	
	/**
	 * what 1 comes once after all deletions: it leaves delete mode, reloads, switches between list
	 * and empty state, and dismisses the dialog. what 2 comes for each reset purchased row and
	 * only reloads and dismisses.
	 */
	private Handler removeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				download_header_back.setVisibility(View.INVISIBLE);
				download_header_shanchu.setVisibility(View.VISIBLE);
				dl_remove_linear.setVisibility(View.GONE);
				list.removeAll(selectDelQuestionIDList);
				query();
				if (list.size() <= 0) {
					downListView.setVisibility(View.INVISIBLE);
					down_undown.setVisibility(View.VISIBLE);
					Preferences.saveHasMyTiku(mActivity, 0);
				} else {
					downListView.setVisibility(View.VISIBLE);
					down_undown.setVisibility(View.GONE);
					Preferences.saveHasMyTiku(mActivity, 1);
				}
				pd.dismiss();
				break;
			case 2:
				query();
				pd.dismiss();
				break;
			}

		};
	};
	
	private ContentResolver resolver;
	private TikuObserver tikuObserver;
	private Handler replyHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				Log.e("webContent", webContent);
				getUnReadReply(webContent);
			}
		}
	};

	/**
	 * 反馈
	 */
	private void requestUnReadReply(String userID) {
		// The unread-reply URL is built from the first element of the push info.
		if (HttpUtil.checkNet(getActivity())) {
			String[] pushInfo = PushUtils.getPushInfo(mActivity);
			String url = Constants.getUnreadTKReplyUrl(pushInfo[0]);
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(replyHandler, url, key, value);
		}
	}
	
	/**
	 * Marks every row whose questionID matches a feedback's plan ID, refreshes the list, and
	 * stores the feedback in the local table.
	 */
	private void getUnReadReply(String webContent) {
		List<FeedBackBean> data = ParseJsonUtils.parseFeedBackBeanJson(webContent);
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getQuestionID().equals(data.get(i).getQuestinPlanID())) {
						list.get(j).setIsReply("1");
					}
				}
			}
			List<OffLineTikuBean> oldList = new ArrayList<OffLineTikuBean>();
			oldList.addAll(list);
			list.clear();
			list.addAll(oldList);
			mAdapter.notifyDataSetChanged();
				FeedBackTableUtil.insertFeedback(getActivity().getApplicationContext(), data);
		}
	}
}
