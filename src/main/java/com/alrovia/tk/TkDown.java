/*
 * Lists the offline question banks stored in the content provider's offLine_tiku table and lets
 * the user start, pause, update, buy, open and delete them. query() is the central refresh: it
 * reads rows into the shared list field through getAllTiku, switches between the list and the
 * empty placeholder, and may call requestUserHasBuyBooks, whose handler inserts missing purchased
 * books and calls initData, which queries again. Content observers on the table and on
 * Config.newTkDownLoad re-run query or the purchase fetch, and deletion runs on RemoveThread,
 * which reports back through removeHandler. The download state strings drive every row: 0 shows
 * 立即下载, 1 shows a progress bar, 2 shows 继续下载 and 3 shows 已下载 and opens the bank.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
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
import com.sc.tk.pay.alipay.AlixDemo;
import com.sc.tk.store.Preferences;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk.utils.StringUtils;
import com.sc.tk.utils.ViewUtil;
import com.sc.tk2.baidupush.PushUtils;
import com.sc.tk2.bean.FeedBackBean;
import com.sc.tk2.customview.NoScrollListView;
import com.sc.tk2.dbmanager.FeedBackTableUtil;
import com.alrovia.BaseFragment;
import com.alrovia.Config.Config;
import com.alrovia.MainActivity;
import com.alrovia.PayActivity;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the header and bottom action buttons and as the list's item
 * click listener, while row buttons use MyOnClickListener instead.
 */
public class TkDown extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String tag = "DownLoadFragment";
	private MyOnClickListener myOnClickListener;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DownloadTikuHelper helper;
	private ContentResolver resolver;
	/**
	 * Replaced by a new list on every query(), so the adapter, the click handlers and openTiku all
	 * index into whatever the latest query produced.
	 */
	private ArrayList<OffLineTikuBean> list;
	/**
	 * Decoded once in onCreate and drawn on every row's front image; recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private Activity mActivity;
	public boolean flag = false;

	private DownloadAdapter mAdapter;
	private static final String AUTHORITY = "com.sc.tk.download.loader.DownloadProvider";
	/**
	 * The same table is queried by query() and watched by mTikuObserver, so any change notified on
	 * it re-reads the rows.
	 */
	private static final Uri OFFLINE_TIKU = Uri.parse("content://" + AUTHORITY + "/offLine_tiku");

	private LinearLayout down_undown;
	private Button download_header_back;
	private Button download_header_shanchu;
	private LinearLayout dl_remove_linear;
	private Button dl_select_all_btn;
	private Button dl_remove_btn;
	private NoScrollListView downListView;
	private Dialog delDialog;
	/**
	 * Wraps handler, and every message handler receives re-runs query().
	 */
	private TikuObserver mTikuObserver;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// resolver must exist before query() runs; onCreate precedes onCreateView, so the query
		// issued there can use it.
		resolver = getActivity().getContentResolver();
		mTikuObserver = new TikuObserver(handler);
		// notifyForDescendants is true, so changes reported on child URIs of the table also reach
		// the observer.
		resolver.registerContentObserver(OFFLINE_TIKU, true, mTikuObserver);
		bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.examplebg);
		// Shared by getView and openTiku: one placeholder for loading, empty URI and failure, with
		// memory and disk caching.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_img_befault)
				.showImageForEmptyUri(R.drawable.loading_img_befault)
				.showImageOnFail(R.drawable.loading_img_befault)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

	}

	/**
	 * Handles any message the same way, whatever its what value. The delayed runnable posted in
	 * openTiku runs as a callback and does not reach handleMessage, so it does not trigger a
	 * query.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			query();
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Obtains the singleton database helper used for state, progress, insert and remove
		// writes.
		helper = DownloadTikuHelper.getInstance(getActivity());
		View mView = inflater.inflate(R.layout.download_list_page, container, false);
		// Must run before initMyTiKuData, because query() writes to the views and adapter that
		// initView creates.
		initView(mView);


		// Receives the replayed order results from onResume. A result of exactly "1" removes that
		// stored order string from Preferences. An empty or different result leaves the string to
		// be replayed on the next onResume.
		myhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2) {
					String str = (String) msg.obj;
					if (str == null || str.equals("")) {
						return;
					}
					if (str.equals("1")) {
						String orderBean = msg.getData().getString("orderBean");
						Preferences.removeOrderBean(getActivity(), orderBean);
					}
				}
			}

			;
		};

		flag = false;

		initMyTiKuData();

		// Registers the purchase-refresh observer once per view. onDestroyView unregisters it,
		// while mTikuObserver lives until onDestroy.
		registerContentObservers();

		return mView;
	}

	private MyObserver mNewDownloadObserver;

	private void registerContentObservers() {
		// A Handler made on the main thread delivers onChange there, so requestUserHasBuyBooks can
		// show the dialog.
		mNewDownloadObserver = new MyObserver(new Handler());
		getActivity().getContentResolver().registerContentObserver(Config.newTkDownLoad, true, mNewDownloadObserver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mNewDownloadObserver != null) {
			// Pairs with registerContentObservers, so a recreated view does not stack a second
			// observer on Config.newTkDownLoad.
			resolver.unregisterContentObserver(mNewDownloadObserver);
			mNewDownloadObserver = null;
		}
	}

	private void initMyTiKuData() {
		initData();
	}


	/**
	 * Re-reads the table, asks for unread feedback replies, then replays stored orders on a
	 * background thread. Together with the call in onCreateView, the first display runs query()
	 * twice.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e(tag, "onResume");
		initMyTiKuData();
		String userID = SharedUtil.getTkUserId(mActivity);
		if (userID != null) {
			// A user id of "-1" is treated as no user, so no reply request is made.
			if (!userID.equals("-1")) {
				requestUnReadReply(userID);
			}
		}

		// Without a user key, stored orders are not replayed.
		if (SharedUtil.getUserKey(mActivity) == null) {
			return;
		}
		String user_id = SharedUtil.getTkUserId(mActivity);
		// Each stored order is one comma-separated string of user id, book id, platform and token;
		// for example "7,42,2,x" yields user 7 and bookid 42. A null result means there is nothing
		// to replay.
		final ArrayList<String> orderlist = Preferences.checkOrderBeanWithId(getActivity(), user_id);
		if (orderlist == null) {
			return;
		}
		// The network calls block, so they run off the UI thread. Each result goes to myhandler
		// together with its original order string, so exactly that entry can be removed.
		Runnable mRunnable = new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < orderlist.size(); i++) {
					String order = orderlist.get(i);
					// A string with fewer than four parts throws here and ends the thread,
					// skipping the remaining orders.
					String[] a = order.split(",");
					String user_id = a[0];
					String questionID = a[1];
					String plat = a[2];
					String md5_code = a[3];

					String urll = "http://app.example/app/AndroidBuy.ashx?method=BuyNow&plat=" + plat
							+ "&user=" + user_id + "&bookid=" + questionID + "&tokey=" + md5_code;

					String result = AlixDemo.requestByGet(getActivity(), urll);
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

	private Handler myhandler;

	/**
	 * Captures mActivity, which query(), the toasts and the SharedUtil lookups use from then on.
	 */
	private void initView(View mView) {
		mActivity = getActivity();
		myOnClickListener = new MyOnClickListener();
		View topView = mView.findViewById(R.id.down_top);
		down_undown = (LinearLayout) mView.findViewById(R.id.down_undown);

		download_header_back = (Button) topView.findViewById(R.id.download_header_back);
		download_header_back.setOnClickListener(this);

		download_header_shanchu = (Button) topView.findViewById(R.id.download_header_shanchu);
		download_header_shanchu.setOnClickListener(this);

		dl_select_all_btn = (Button) mView.findViewById(R.id.dl_select_all_btn);
		dl_select_all_btn.setOnClickListener(this);

		dl_remove_btn = (Button) mView.findViewById(R.id.dl_remove_btn);
		dl_remove_btn.setOnClickListener(this);

		dl_remove_linear = (LinearLayout) mView.findViewById(R.id.dl_remove_linear);

		Button nowDownBtn = (Button) mView.findViewById(R.id.download_nowgo_btn);
		nowDownBtn.setOnClickListener(this);


		// Pull-down refresh re-fetches purchased books. getJsonUserBooksData ends the refresh with
		// onRefreshComplete.
		scrollView = (PullToRefreshScrollView) mView.findViewById(R.id.ptr_scrollview);
		scrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				requestUserHasBuyBooks(SharedUtil.getTkUserId(mActivity));
			}
		});

		downListView = (NoScrollListView) mView.findViewById(R.id.down_listview);
		downListView.setOnItemClickListener(this);
		// The adapter reads the list field directly, so replacing list and calling
		// notifyDataSetChanged is enough to redraw.
		mAdapter = new DownloadAdapter();
		downListView.setAdapter(mAdapter);

		// Overlay that holds the enlarged cover during the book-opening animation in openTiku.
		mOpenBookView = (RelativeLayout) mView.findViewById(R.id.book_open_anim);
		mOpenBookFace = (ImageView) mView.findViewById(R.id.iv2);
		// Selection shared by the row checkbox listeners, the delete button and RemoveThread;
		// removeHandler and the back button clear it.
		selectDelQuestionIDList = new ArrayList<OffLineTikuBean>();
	}

	private PullToRefreshScrollView scrollView;

	/**
	 * Creates an empty list only on the first call, so the adapter has something to count before
	 * the query finishes.
	 */
	public void initData() {
		if (list == null) {
			list = new ArrayList<OffLineTikuBean>();
		}
		query();
	}


	/**
	 * Rebuilds list from the provider, updates the visibility of the empty state and the delete
	 * button, stores a has-books flag, and may start the one-time purchase fetch.
	 */
	public void query() {
		Cursor cursor = null;
		try {
			try {
				String selection;
				String[] array;
				// A logged-in user sees the shared rows (userID "0") plus their own. Without a
				// user key, only the shared rows are returned.
				if (SharedUtil.getUserKey(mActivity) != null) {
					selection = "userID=? or userID=?";
					array = new String[]{"0", SharedUtil.getTkUserId(mActivity)};
				} else {
					selection = "userID=?";
					array = new String[]{"0"};
					Log.i(tag, "没有用户登录");
				}

				cursor = resolver.query(OFFLINE_TIKU, null, selection, array, null);
				list = getAllTiku(cursor);

				// An empty result shows the placeholder, hides the delete button and saves 0 as
				// the has-books flag; otherwise the reverse, with 1 saved.
				if (list.size() == 0) {
					downListView.setVisibility(View.INVISIBLE);
					down_undown.setVisibility(View.VISIBLE);
					download_header_shanchu.setVisibility(View.INVISIBLE);
					Preferences.saveHasMyTiku(mActivity, 0);
				} else {
					down_undown.setVisibility(View.GONE);
					downListView.setVisibility(View.VISIBLE);
					download_header_shanchu.setVisibility(View.VISIBLE);
					Preferences.saveHasMyTiku(mActivity, 1);
				}

				// The fetch starts from here only while the Constants flag is false.
				// getJsonUserBooksData sets it to true, which stops the cycle query → fetch →
				// initData → query.
				if (SharedUtil.getUserKey(mActivity) != null) {
					if (!Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU) {
						requestUserHasBuyBooks(SharedUtil.getTkUserId(mActivity));
					}
				}

				// While a pull refresh is running, the adapter is not notified here. The initData
				// call that follows the fetch queries again and notifies.
				if (!scrollView.isRefreshing()) {
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} finally {
			// getAllTiku already closes the cursor when reading succeeds; the isClosed check
			// avoids a second close and covers the failure path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Maps each row to a bean by column name. A null cursor gives an empty list. A missing column
	 * makes getColumnIndex return -1, the read throws, and the beans read so far are returned.
	 */
	public ArrayList<OffLineTikuBean> getAllTiku(Cursor cursor) {
		ArrayList<OffLineTikuBean> list = new ArrayList<OffLineTikuBean>();
		if (cursor == null)
			return list;
		try {
			while (cursor.moveToNext()) {
				OffLineTikuBean bean = new OffLineTikuBean();
				bean.setQuestionName(cursor.getString(cursor.getColumnIndex("questionName")));
				bean.setQuestionID(cursor.getString(cursor.getColumnIndex("questionID")));
				bean.setQuestionCount(cursor.getString(cursor.getColumnIndex("questionCount")));
				bean.setIsBuy(cursor.getString(cursor.getColumnIndex("isBuy")));
				bean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
				bean.setDownloadState(cursor.getString(cursor.getColumnIndex("downloadState")));
				bean.setQuestionSize(cursor.getString(cursor.getColumnIndex("questionSize")));
				// Concatenating with "" turns a null saveName into the text "null" rather than
				// null.
				bean.setSaveName("" + cursor.getString(cursor.getColumnIndex("saveName")));
				bean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
				bean.setAllProgress(cursor.getString(cursor.getColumnIndex("allProgress")));
				bean.setProgress(cursor.getString(cursor.getColumnIndex("progress")));
				bean.setDownloadSize(cursor.getString(cursor.getColumnIndex("downloadSize")));
				bean.setZipSize(cursor.getString(cursor.getColumnIndex("zipSize")));
				bean.setIsUpdate(cursor.getString(cursor.getColumnIndex("isUpdate")));
				bean.setQuestionImage(cursor.getString(cursor.getColumnIndex("questionImage")));
				list.add(bean);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.download_nowgo_btn:
				((MainActivity) getActivity()).setCurrentTab(0);
				break;
			// Leaves edit mode: hides the checkboxes, clears the selection and turns off
			// select-all before redrawing.
			case R.id.download_header_back:
				download_header_back.setVisibility(View.GONE);
				download_header_shanchu.setVisibility(View.VISIBLE);
				dl_remove_linear.setVisibility(View.GONE);
				selectDelQuestionIDList.clear();
				mAdapter.showCheck = false;
				mAdapter.checkAll = false;
				mAdapter.notifyDataSetChanged();
				break;
			// Enters edit mode; checkboxes appear on the next redraw through showCheck.
			case R.id.download_header_shanchu:
				download_header_back.setVisibility(View.VISIBLE);
				download_header_shanchu.setVisibility(View.INVISIBLE);
				dl_remove_linear.setVisibility(View.VISIBLE);
				mAdapter.showCheck = true;
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.dl_select_all_btn:
				// checkAll takes effect in getView, where unchecked boxes become checked and their
				// listeners add the row beans to the selection.
				mAdapter.checkAll = true;
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.dl_remove_btn:
				// Acts only when at least one row is selected. Confirming shows a non-cancelable
				// progress dialog, which removeHandler dismisses, resets the adapter flags so the
				// redraw hides checkboxes, and starts RemoveThread.
				if (selectDelQuestionIDList != null) {
					if (selectDelQuestionIDList.size() > 0) {
						delDialog = DialogUtil.showAlert(getActivity(),
								"提示", "确认要删除所选吗?", "确认", "取消",
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										delDialog.cancel();
										pd = new com.alrovia.view.MyProgressDialog(mActivity);
										pd.setCancelable(false);
										pd.setMessage("正在删除");
										pd.show();
										mAdapter.showCheck = false;
										mAdapter.checkAll = false;
										RemoveThread removeThread = new RemoveThread();
										removeThread.start();

									}
								},
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										delDialog.cancel();

									}
								});
					}
				}
				break;
			case R.id.remove_item_update_tv:
				// The view's tag holds the row position, which indexes the current list.
				int index = (Integer) v.getTag();
				OffLineTikuBean bean_update = list.get(index);
				updataTiku(bean_update);
				break;
			case R.id.down_item_quantity_tv:
				int position = (Integer) v.getTag();
				OffLineTikuBean bean = list.get(position);
				// Starts the download directly, without the low-storage warning shown by
				// MyOnClickListener.
				startDownLoad(bean);
				break;
			default:
				break;
		}
	}

	/**
	 * Writes state 1 to the database before registering the bean with DownLoadService and
	 * broadcasting the begin action with its questionID. Without a network, only a toast is shown
	 * and nothing changes.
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
	 * 跟新题库
	 */
	private void updataTiku(OffLineTikuBean offLineBean) {
		// The listed record keeps its ids, picture and flags, which the update below writes back.
		String questionID = offLineBean.getQuestionID();
		// A logged-in user's files live in a subfolder named by user id, for example <download
		// root>/15/42/update.xml for user 15 and book 42.
		String basePath;
		if (SharedUtil.getUserKey(mActivity) == null) {
			basePath = StorageUtil.getDownloadPath(mActivity);
		} else {
			basePath = StorageUtil.getDownloadPath(mActivity) + "/" + SharedUtil.getTkUserId(mActivity);
		}
		File savePath = new File(basePath, "/" + questionID);
		// update.xml is the installed list and updatetemp.xml the newer one; both are parsed into
		// XMLBean lists and compared.
		File currentFile = new File(savePath, "/update.xml");
		File tempFile = new File(savePath, "/updatetemp.xml");
		FileInputStream currentFis = null;
		FileInputStream tempFis = null;
		try {
			currentFis = new FileInputStream(currentFile);
			tempFis = new FileInputStream(tempFile);
			List<XMLBean> currentList = Utils.parseXML(currentFis);
			List<XMLBean> tmepList = Utils.parseXML(tempFis);


			// collect entries whose version changed or that are new
			List<XMLBean> list = new ArrayList<XMLBean>();
			// The comparison is by index. If current has 3 entries and temp has 5, and ver differs
			// at index 1, then indexes 1, 3 and 4 are collected.
			for (int i = 0; i < tmepList.size(); i++) {
				if (i < currentList.size()) {
					XMLBean cBean = currentList.get(i);
					XMLBean tBean = tmepList.get(i);
					if (!cBean.getVer().equals(tBean.getVer())) {
						list.add(tBean);
					}
				} else {
					XMLBean tBean = tmepList.get(i);
					list.add(tBean);
				}
			}
			// With nothing changed, the record is left untouched.
			if (list.isEmpty()) {
				return;
			}
			// saveName takes the first changed entry's ver, and progress restarts from 0.
			offLineBean.setSaveName(list.get(0).getVer());
			offLineBean.setDownloadState(String.valueOf(1));
			// Allows 10 progress units per changed entry, so the 3 changed entries above give
			// allProgress 30.
			offLineBean.setAllProgress(String.valueOf(list.size() * 10));
			offLineBean.setProgress(String.valueOf(0));
			offLineBean.setZipSize(String.valueOf(0));
			offLineBean.setDownloadSize(String.valueOf(0));
			helper.updateTikuStateAndProgress(offLineBean);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed even when only the first one opened.
			closeStream(currentFis);
			closeStream(tempFis);
		}

	}

	private void closeStream(FileInputStream fis) {
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OffLineTikuBean tBean = (OffLineTikuBean) parent.getItemAtPosition(position);
		int downloadState = Integer.parseInt(tBean.getDownloadState());
		Log.e("downloadState", String.valueOf(downloadState));
		if (downloadState == 3) {
			openTiku(view, (int) id);
		} else if (downloadState == 1) {
			// Pausing saves state 2 first, then stops the running thread and removes the
			// questionID from both DownLoadService maps, so a later start registers it afresh.
			tBean.setDownloadState(String.valueOf(2));
			helper.updateTikuDownloadState(tBean);
			BaseThread thread = DownLoadService.mDownLoadThreads.get(tBean.getQuestionID());
			if (thread != null) {
				thread.stopDownLoad();
			}
			DownLoadService.mDownLoadThreads.remove(tBean.getQuestionID());
			DownLoadService.mDownload.remove(tBean.getQuestionID());

		} else if (downloadState == 2
				|| downloadState == 0) {
			startDownLoad(tBean);
		}
	}

	/**
	 * Handles the download and buy buttons inside rows. getView puts the row position in each
	 * button's tag.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			final OffLineTikuBean bean = list.get(position);
			int d_state = Integer.parseInt(bean.getDownloadState());
			switch (v.getId()) {
				case R.id.down_item_quantity_tv:
					if (d_state == 2
							|| d_state == 0) {
						if (HttpUtil.checkNet(getActivity())) {
							// 判断SD卡剩余空间
							if (!ToolsUtil.ExistSDCard() || ToolsUtil.getSDFreeSize() <= 100) {
								DialogUtil.showToast(mActivity, "SD卡容量已经不足100M,请及时清理");
							}
							Log.e("！！！！", "开始下载");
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
					break;
				case R.id.down_item_buy_state_tv:
					// The buy button acts only on state 3 rows. The price is parsed as a double
					// and the count as an int, so non-numeric values throw before PayActivity
					// starts.
					if (d_state == 3) {
						if (HttpUtil.checkNet(getActivity())) {
							Intent intent = new Intent(getActivity(), PayActivity.class);
							BookBean b = new BookBean();
							b.setId(bean.getQuestionID());
							b.setPrice(Double.parseDouble(bean.getPrice()));
							b.setName(bean.getQuestionName());
							b.setCount(Integer.parseInt(bean.getQuestionCount()));
							b.setPackageType(9);
							b.setBook_file("");
							b.setPic(bean.getQuestionImage());
							intent.putExtra("bookid", bean.getQuestionID());
							intent.putExtra("bean", b);
							intent.putExtra("frominfo", false);
							startActivity(intent);
						} else {
							DialogUtil.showToast(mActivity, "联网失败,请稍后重试");
						}

					}
					break;
				default:
					break;
			}

		}

	}

	/**
	 * Caches one row's child views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView imgView;
		ImageView imgView_bg;
		TextView titleTv;
		TextView buyStateTv;
		TextView quantityTv;
		ProgressBar downPb;
		CheckBox cb;
		View layoutDownState;
		TextView downStateTv;
		ImageView imgReply;
	}

	private ArrayList<OffLineTikuBean> selectDelQuestionIDList;

	/**
	 * showCheck and checkAll are set by onClick and by the delete flow, and every getView call
	 * reads them.
	 */
	private class DownloadAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
		public boolean showCheck;
		public boolean checkAll;

		@Override
		public int getCount() {
			// A null list counts as zero rows.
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
		public View getView(final int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row builds and tags its holder; a recycled row reuses the holder stored in its
			// tag.
			if (contentView == null) {
				viewHolder = new ViewHolder();
				contentView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_download_listview_item, null);
				viewHolder.imgView = (ImageView) contentView.findViewById(R.id.imageView);
				viewHolder.imgView_bg = (ImageView) contentView.findViewById(R.id.imageView_bg);
				viewHolder.titleTv = (TextView) contentView.findViewById(R.id.down_item_title_tv);
				viewHolder.buyStateTv = (TextView) contentView.findViewById(R.id.down_item_buy_state_tv);
				viewHolder.quantityTv = (TextView) contentView.findViewById(R.id.down_item_quantity_tv);
				viewHolder.downPb = (ProgressBar) contentView.findViewById(R.id.down_item_progressbar);
				viewHolder.cb = (CheckBox) contentView.findViewById(R.id.checkBox);

				viewHolder.layoutDownState = contentView.findViewById(R.id.layout1);
				viewHolder.downStateTv = (TextView) contentView.findViewById(R.id.down_item_downstate_tv);
				viewHolder.imgReply = (ImageView) contentView.findViewById(R.id.reply_Img);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}

			final OffLineTikuBean bean = (OffLineTikuBean) getItem(position);
			// The cover's tag remembers the last requested URL. The first bind always loads; later
			// binds reload only when the URL differs, so rebinding the same row does not restart
			// the load.
			if (viewHolder.imgView_bg.getTag() == null) {
				mImageLoader.displayImage(bean.getQuestionImage(), viewHolder.imgView_bg, options);
				viewHolder.imgView_bg.setTag(bean.getQuestionImage());
			}
			if (bean.getQuestionImage() != null && !viewHolder.imgView_bg.getTag().equals(bean.getQuestionImage())) {
				mImageLoader.displayImage(bean.getQuestionImage(), viewHolder.imgView_bg, options);
				viewHolder.imgView_bg.setTag(bean.getQuestionImage());
			}

			SpannableStringBuilder changeKeyWordColor = StringUtils.changeKeyWordColor("[3D题库]" +
					bean.getQuestionName() + "[免费下载]", "[3D题库]", "#F02929", "[免费下载]", "#00427C");
			viewHolder.titleTv.setText(changeKeyWordColor);
			viewHolder.titleTv.setTag(position);

			// Hiding the checkboxes also unchecks them, which fires their listeners and removes
			// the beans from the selection.
			if (!showCheck) {
				viewHolder.cb.setVisibility(View.GONE);
				viewHolder.cb.setChecked(false);
			} else {
				viewHolder.cb.setVisibility(View.VISIBLE);
			}

			// checkAll only turns boxes on and never unchecks one.
			if (!viewHolder.cb.isChecked()) {
				viewHolder.cb.setChecked(checkAll);
			}
			// The listener is replaced on each bind so that it refers to this row's bean. The
			// contains checks keep the selection free of duplicates.
			viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!selectDelQuestionIDList.contains(bean))
							selectDelQuestionIDList.add(bean);
					} else {
						if (selectDelQuestionIDList.contains(bean))
							selectDelQuestionIDList.remove(bean);
					}
				}
			});

			//为item的立即下载添加点击事件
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

			// For rows that are not downloading, the progress views are hidden. The buy button is
			// hidden when isBuy is "1" or the price is ".00".
			if (!bean.getDownloadState().equals(String.valueOf(1))) {
				viewHolder.downPb.setVisibility(View.INVISIBLE);
				viewHolder.layoutDownState.setVisibility(View.INVISIBLE);
				viewHolder.buyStateTv.setVisibility(View.VISIBLE);

				//为item包月按钮添加点击事件
				if (bean.getIsBuy().equals("1") || bean.getPrice().equals(".00")) {
					viewHolder.buyStateTv.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.buyStateTv.setVisibility(View.VISIBLE);
				}

				viewHolder.buyStateTv.setTag(position);
				viewHolder.buyStateTv.setOnClickListener(myOnClickListener);

				if (bean.getDownloadState().equals(String.valueOf(3))) {
					viewHolder.quantityTv.setVisibility(View.VISIBLE);
					viewHolder.quantityTv.setText("已下载");
				} else if (bean.getDownloadState().equals(String.valueOf(0))) {
					viewHolder.quantityTv.setVisibility(View.VISIBLE);
					viewHolder.quantityTv.setText("立即下载");
				} else if (bean.getDownloadState().equals(String.valueOf(2))) {
					viewHolder.quantityTv.setVisibility(View.VISIBLE);
					viewHolder.quantityTv.setText("继续下载");
				}

			} else {
				// Progress comes from the row's strings. For example, allProgress 30 and progress
				// 12 set max 30 and progress 12, and getDownPercent(12, 30) provides the label.
				int maxProgress = Integer.parseInt(list.get(position).getAllProgress());
				int curProgress = Integer.parseInt(list.get(position).getProgress());

				viewHolder.downPb.setVisibility(View.VISIBLE);
				viewHolder.downPb.setMax(maxProgress);
				viewHolder.downPb.setProgress(curProgress);

				viewHolder.layoutDownState.setVisibility(View.VISIBLE);
				viewHolder.downStateTv.setText(StringUtils.getDownPercent(curProgress, maxProgress));
				viewHolder.buyStateTv.setVisibility(View.INVISIBLE);// 开通包月
				viewHolder.quantityTv.setVisibility(View.INVISIBLE);// 立即下载
			}

			//显示消息的提示图标(图片)
			if (bean.getIsReply().equals("1")) {
				viewHolder.imgReply.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgReply.setVisibility(View.GONE);
			}

			viewHolder.imgView_bg.setVisibility(View.VISIBLE);
			viewHolder.imgView.setVisibility(View.VISIBLE);
			// Applies the same 15dp vertical cover padding that openTiku uses, so the animated
			// copy lines up with the row.
			int dp = 15;
			viewHolder.imgView.setPadding(0, 0, 0, 0);
			viewHolder.imgView_bg.setPadding(0, DensityUtil.dip2px(getActivity(), dp), 0, DensityUtil.dip2px(getActivity(), dp));
			viewHolder.imgView.setImageBitmap(bitmap);
			return contentView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}

	}

	/**
	 * First posts the list removal to the UI thread so that the rows disappear at once, then
	 * processes the database and files off the UI thread. It finally sends what 1 so that
	 * removeHandler re-queries and closes the dialog.
	 */
	private class RemoveThread extends Thread {
		@Override
		public void run() {
			super.run();
			removeHandler.post(new Runnable() {
				@Override
				public void run() {
					list.removeAll(selectDelQuestionIDList);
					mAdapter.notifyDataSetChanged();
				}
			});
			for (int i = 0; i < selectDelQuestionIDList.size(); i++) {
				OffLineTikuBean bean =  selectDelQuestionIDList.get(i);

				// Bought books keep their row but are reset to state 0 with zero progress and
				// sizes, and a what 2 message refreshes the list. Other books are deleted from the
				// database and their folder is removed.
				if (bean.getIsBuy().equals("1")) {
					bean.setDownloadState(String.valueOf(0));
					bean.setProgress("0");
					bean.setAllProgress("0");
					bean.setProgress("0");
					bean.setZipSize("0");
					bean.setDownloadSize("0");
					helper.updateTikuStateAndProgress(bean);
					Message message = Message.obtain();
					message.what = 2;
					removeHandler.sendMessage(message);
				} else {
					helper.remove(bean);
					final String basePath = StorageUtil.getDownloadPath(mActivity);
					File removeFile;
					// Shared rows (userID "0") live directly under the download root; for example,
					// user 15 and book 42 map to <root>/15/42.
					if (bean.getUserID().equals("0")) {
						removeFile = new File(basePath, "/" + bean.getQuestionID());
					} else {
						removeFile = new File(basePath, "/" + bean.getUserID() + "/" + bean.getQuestionID());
					}
					if (removeFile.exists()) {
						remove(removeFile);
					}

				}
			}
			Message message = Message.obtain();
			message.what = 1;
			removeHandler.sendMessage(message);

		}

		/**
		 * Deletes depth-first so that each directory is empty before its own delete. A null
		 * listFiles result is skipped, and delete results are not checked.
		 */
		private void remove(File removeFile) {
			if (removeFile.isDirectory()) {
				File[] files = removeFile.listFiles();
				if (files != null) {
					for (File f : files) {
						remove(f);
					}
				}
			}
			removeFile.delete();
		}
	}

	/**
	 * Created on the main thread, so its messages from RemoveThread touch views there. what 1 ends
	 * edit mode, clears the selection, re-queries and dismisses the dialog; what 2 re-queries and
	 * dismisses it.
	 */
	private Handler removeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					download_header_back.setVisibility(View.INVISIBLE);
					download_header_shanchu.setVisibility(View.VISIBLE);
					dl_remove_linear.setVisibility(View.GONE);
					selectDelQuestionIDList.clear();
					query();
					if (list.size() > 0) {
						downListView.setVisibility(View.VISIBLE);
						down_undown.setVisibility(View.GONE);
						Preferences.saveHasMyTiku(mActivity, 1);
					} else {
						downListView.setVisibility(View.INVISIBLE);
						down_undown.setVisibility(View.VISIBLE);
						Preferences.saveHasMyTiku(mActivity, 0);
					}
					pd.dismiss();
					break;
				case 2:
					query();
					pd.dismiss();
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Hides the opening overlay; openTiku posts it 2000 ms after starting the next activity.
	 */
	Runnable mOpenBookViewRunnable = new Runnable() {
		@Override
		public void run() {
			mOpenBookView.setVisibility(View.GONE);
		}
	};

	/**
	 * Copies the tapped row's cover onto the overlay at the same window position, scales it up to
	 * fill the fragment, and when the animation ends starts OffDoTiKu1Activity with the row's
	 * fields.
	 */
	private void openTiku(View view, final int position) {
		ImageView bookFace = (ImageView) view.findViewById(R.id.imageView_bg);
		ImageView imgView = (ImageView) view.findViewById(R.id.imageView);
		imgView.setPadding(0, 0, 0, 0);
		int dp = 15;
		bookFace.setPadding(0, DensityUtil.dip2px(getActivity(), dp), 0, DensityUtil.dip2px(getActivity(), dp));
		final OffLineTikuBean bean = (OffLineTikuBean) mAdapter.getItem(position);
		mImageLoader.displayImage(bean.getQuestionImage(), bookFace, options);
		bookFace.setTag(bean.getQuestionImage());
		int location[] = new int[2];
		bookFace.getLocationInWindow(location);
		Drawable book = bookFace.getDrawable();
		mOpenBookFace.setBackgroundDrawable(book);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bookFace.getLayoutParams());
		// The cover's y position is clamped to at most 915 before it is used as a margin and a
		// pivot.
		if (location[1] > 915) {
			location[1] = 915;
		}
		// Subtracting the status bar height converts the window y into a top margin inside the
		// content area.
		int topGap = location[1] - ViewUtil.getStatusBarHeight(mActivity);
		params.leftMargin = location[0];
		params.topMargin = topGap;
		mOpenBookFace.setLayoutParams(params);
		mOpenBookView.setVisibility(View.VISIBLE);
		float rootWidth = getView().getMeasuredWidth();
		float rootHeight = getView().getMeasuredHeight();
		float faceWidth = mOpenBookFace.getLayoutParams().width;
		float faceHeight = mOpenBookFace.getLayoutParams().height;
		// Scale factors fill the fragment with a margin: a 1080 px wide root and a 200 px face
		// give 1080/200 + 0.1 = 5.5. The pivots are fractions of the face size taken from the
		// cover's position.
		float scaleX = rootWidth / faceWidth + 0.1f;
		float scaleY = rootHeight / faceHeight + 0.6f;
		ScaleAnimation bsa = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY,
				Animation.RELATIVE_TO_SELF, location[0] / rootWidth + 0.02f,
				Animation.RELATIVE_TO_SELF, location[1] / rootHeight + 0.05f);
		System.out.println("mzy:" + scaleX + "," + scaleY + "," + location[0] / rootWidth + 0.02f + "," + location[1] / rootHeight + 0.05f);
		bsa.setDuration(500);
		// fillAfter keeps the enlarged cover on screen until mOpenBookViewRunnable hides the
		// overlay.
		bsa.setFillAfter(true);
		AnimationSet animSet = new AnimationSet(true);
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

				// A price of ".00" counts as bought in Constants.offLineIsBuy; otherwise the row's
				// isBuy is stored.
				if (list.get(position).getPrice().equals(".00")) {
					Constants.offLineIsBuy = "1";
				} else {
					Constants.offLineIsBuy = list.get(position).getIsBuy();
				}
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				handler.postDelayed(mOpenBookViewRunnable, 2000);
			}
		});

	}

	private ImageView mOpenBookFace;
	private View mOpenBookView;

	/**
	 * Shows the progress dialog and requests the user's purchased books asynchronously, with
	 * httpUserBooksHandler receiving the reply. Without a network, only a toast is shown.
	 */
	private void requestUserHasBuyBooks(String userID) {
		if (HttpUtil.checkNet(getActivity())) {
			pd.show();
			String url = Constants.getUserHasBuyBookUrl(userID);
			Log.e(tag, "url---" + url);
			String[] key = {""};
			String[] value = {""};
			NetUtils.getData(httpUserBooksHandler, url, key, value);
		} else {
			DialogUtil.showToast(mActivity, "联网失败,请稍候重试");
		}
	}


	private ArrayList<OffLineTikuBean> hasBuyBooks;

	private Handler httpUserBooksHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			// Only non-null content is parsed. getJsonUserBooksData is what ends the pull refresh
			// and dismisses the dialog.
			if (webContent != null) {
				getJsonUserBooksData(webContent);
				Log.e(tag, "已购的书籍--" + webContent);
			}
		}
	};

	/**
	 * Stamps each purchased book with the current user id, or checks against "-1" when there is
	 * none, and inserts it only if no matching row exists. Then it marks the fetch done, ends the
	 * refresh, re-queries and dismisses the dialog.
	 */
	private void getJsonUserBooksData(String webContent) {
		hasBuyBooks = ParseJsonUtils.parseHasBuyBooks(mActivity, webContent);
		if (hasBuyBooks != null && hasBuyBooks.size() > 0) {
			for (int i = 0; i < hasBuyBooks.size(); i++) {
				if (SharedUtil.getTkUserId(mActivity) != null) {
					hasBuyBooks.get(i).setUserID(SharedUtil.getTkUserId(mActivity));
					if (!helper.isOfflineTikuExit(hasBuyBooks.get(i), SharedUtil.getTkUserId(mActivity))) {
						helper.insertTiku(hasBuyBooks.get(i));
					}
				} else {
					if (!helper.isOfflineTikuExit(hasBuyBooks.get(i), "-1")) {
						helper.insertTiku(hasBuyBooks.get(i));
					}
				}
			}

			down_undown.setVisibility(View.GONE);
			downListView.setVisibility(View.VISIBLE);
		}
		// Set even when parsing returns null or nothing, so query() does not repeat the fetch.
		Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = true;
		scrollView.onRefreshComplete();
		initData();
		pd.dismiss();
	}

	/**
	 * The URL is keyed by the first element of the push info rather than the userID argument.
	 * Nothing is requested without a network.
	 */
	private void requestUnReadReply(final String userID) {
		if (HttpUtil.checkNet(getActivity())) {

			String[] pushInfo = PushUtils.getPushInfo(mActivity);
			String url = Constants.getUnreadTKReplyUrl(pushInfo[0]);
			String[] key = {""};
			String[] value = {""};
			NetUtils.getData(replyHandler, url, key, value);
		}
	}

	/**
	 * Unregisters the table observer, recycles the shared bitmap, and pauses every state 1
	 * download by saving state 2, stopping its thread and removing it from both DownLoadService
	 * maps.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTikuObserver != null) {
			resolver.unregisterContentObserver(mTikuObserver);
			mTikuObserver = null;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		for (OffLineTikuBean bean : list) {
			if (Integer.parseInt(bean.getDownloadState()) == 1) {
				bean.setDownloadState(String.valueOf(2));
				helper.updateTikuStateAndProgress(bean);
				BaseThread thread = DownLoadService.mDownLoadThreads.get(bean.getQuestionID());
				if (thread != null) {
					thread.stopDownLoad();
				}
				DownLoadService.mDownLoadThreads.remove(bean.getQuestionID());
				DownLoadService.mDownload.remove(bean.getQuestionID());
			}
		}
	}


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
	 * Marks rows whose questionID matches a reply's plan id with isReply "1", redraws, and stores
	 * the replies through FeedBackTableUtil. An empty or null parse changes nothing.
	 */
	private void getUnReadReply(String webContent) {
		List<FeedBackBean> data	=	ParseJsonUtils.parseFeedBackBeanJson(webContent);
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getQuestionID().equals(data.get(i).getQuestinPlanID())) {
						list.get(j).setIsReply("1");
					}
				}
			}
			List<OffLineTikuBean>oldList	=	new ArrayList<OffLineTikuBean>();
			oldList.addAll(list);
			list.clear();
			list.addAll(oldList);
			mAdapter.notifyDataSetChanged();
			FeedBackTableUtil.insertFeedback(getActivity().getApplicationContext(), data);
		}
	}

	/**
	 * Each change on Config.newTkDownLoad re-fetches purchased books, whatever the Constants flag
	 * says, so newly bought books are inserted and shown.
	 */
	class MyObserver extends ContentObserver {

		public MyObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			requestUserHasBuyBooks(SharedUtil.getTkUserId(mActivity));
		}
	}


}
