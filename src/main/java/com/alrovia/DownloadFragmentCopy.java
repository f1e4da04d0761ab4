/*
 * Shows one scrolling list that mixes the user's ebooks with question-bank ("tiku") entries, and
 * drives downloading, updating, opening, hiding and deleting each entry. A refresh sends two
 * purchase-sync requests. When both have answered, `querylocal` rebuilds `productlist` from the
 * local database: ebook rows (type 1) come first, then tiku rows (type 3). Static maps link ids to
 * list positions (`emap`, `tmap`) and track rows with a running download (`map`) or update
 * (`umap`). Six content observers and the download handlers use those maps to redraw only the rows
 * on screen. Rows are swipeable `HorizontalScrollView`s that reveal hide and delete buttons, and
 * several actions play an overlay animation on `mOpenBookView`.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.Config.Config;
import com.alrovia.adapter.AnimateDismissAdapter;
import com.alrovia.adapter.OnDismissCallback;
import com.alrovia.animationview.ExplosionField;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.MyProductBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.HideActivity;
import com.alrovia.server.MyPushMessageReceiver;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.OffDoTiKu1Activity;
import com.alrovia.tk.bean.FeedBackBean;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.BaseThread;
import com.alrovia.tk.download.DownLoadSave;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.download.TikuFileDownloader;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.FeedBackTableUtil;
import com.alrovia.tk.util.HttpUtil;
import com.alrovia.tk.util.ParseJsonUtils;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.InnerSwipeRefreshLayout;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.geometerplus.android.bean.ReadHistory;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

/**
 * Fragment that lists the user's products. Its static list, adapter and maps are shared with the
 * static entry points `reflesh` and `addTikuDownLoad`, so they outlive any single instance.
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class DownloadFragmentCopy extends BaseFragment{

	private TextView topTitle;
	private CircleImageView top_left;//头像
	// Positions in this list are the positions stored in `emap` and `tmap`. It is replaced by a
	// new list on every `querylocal`, so code that keeps an old reference sees stale rows.
	public static ArrayList<MyProductBean> productlist;	//整体数据
	// Set to null in `onCreate` and rebuilt in each `querylocal`. `addTikuDownLoad` calls it
	// directly, so that call only works once a list has been built.
	public static MyProductAdapter productAdapter;	//数据adapter
	// Static so that the static `reflesh` can find row views. It is reassigned by every
	// `onCreateView`.
	private static ListView listView;	//列表
	// Image loader display settings. Each one uses a single drawable for loading, empty URI and
	// failure, so a cover slot always shows its own kind of placeholder.
	private DisplayImageOptions options,options2,options3,options4,options5,options6,options7;	
	private Button download,jihuo_button	;
	private InnerSwipeRefreshLayout scrollView;	//下拉刷新
	private SwipeRefreshLayout nullView;	//空页面
	private	MyProgressDialog pd;	//网络请求对话框
	private Handler handler;
	private	DownloadTikuHelper helper;
	public ArrayList<BookBean> booksList;	//电子书下载列表本地数据
	private FileDownloader downloader;	//电子书下载工具类
	private MyObserver mNewDownloadObserver;//监听电子书下载队列
	private TikuDownloadStateObserver mTikuDownloadStateObserver;	//监听题库下载状态变化
	private TikuDownloadObserver mTikuDownloadObserver;	//监听题库下载进度变化
	private EbookObserver mNewEbookDownloadObserver;	//监听电子书书库变化
	private TikuUpdateStateObserver mNewTikuUpdateStateObserver;	//监听题库更新状态变化
	private TikuUpdateProgressObserver mNewTikuUpdateProgressObserver;	//监听题库更新进度变化
	private int width;
	private AnimateDismissAdapter<String> animateDismissAdapter;	//动画效果
	private DisplayMetrics dm;
	private Dialog alert;
	private TextView top_login;
	// Host activity, captured in `onCreate` and used as the context for the whole lifetime,
	// including network callbacks.
	private Activity mcontext;
	BookCollectionShadow collection = new BookCollectionShadow();
	private ExplosionField mExplosionField;
	private ImageView iv_recycle;
	// One-shot guard for `initdata`: only the first call starts a sync.
	private boolean isload=false;
	// Set when the ebook purchase request finishes, whether it succeeds or fails. `netEnd` waits
	// for this flag and `tikuload` together.
	private boolean ebookload=false;
	private boolean tikuload=false;
	// Time of the last handled tiku download-progress change, used to throttle redraws to one per
	// 200 ms.
	private long temptime=0;
	// Same throttle as `temptime`, but for update-progress changes.
	private long updatetime=0;
	// Cover aspect ratio 141:200. With a 90 dp height, `faceWidth` comes to 90 × 141 / 200 = 63.45
	// dp.
	private float AD_W=(float)141;
	private float AD_H=(float)200;
	// Tiku rows with a download started or resumed in this session, keyed by question id. The
	// download observers iterate this map, and `querylocal`/`clear` pause every entry whose state
	// is 1.
	private static HashMap<String, MyProductBean> map = new HashMap<String, MyProductBean>();
	// Tiku rows whose content update is running, keyed by question id. Filled by a row click and
	// drained by `TikuUpdateStateObserver` once the update state leaves "1".
	private static HashMap<String, MyProductBean> umap = new HashMap<String, MyProductBean>();
	// Ebook id to list position, written by `getView` each time an ebook row is bound. Progress
	// handlers use it to find the row that currently shows a book.
	private static Map<String, Integer>emap = new HashMap<String, Integer>();
	// Question id to list position, written by `getView` and `addTikuDownLoad`. If an id is
	// missing, unboxing null throws inside the observers' try blocks.
	private static Map<String, Integer>tmap = new HashMap<String,Integer>();
	private RelativeLayout mOpenBookView;
	private ImageView mOpenBookFace;	
	private String TAG="DownloadFragment";
	// Hides the open-book overlay. `showOpenAnimation` posts it after launching the reader, so the
	// overlay covers the screen until the new screen is up.
	Runnable mOpenBookViewRunnable = new Runnable() {

		@Override
		public void run() {
			mOpenBookView.setVisibility(View.GONE);
		}
	};
	
	
	// Builds the helpers and image options and registers six content observers. Each observer has
	// its own `Handler`, created here on the main thread, so every `onChange` runs on the UI
	// thread. All six are unregistered in `onDestroy`.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext=getActivity();
		// Drops any adapter left in the static field by an earlier instance, so the static helpers
		// do not update views that no longer exist.
		productAdapter=null;
		downloader = FileDownloader.createFileDownloader(mcontext);
		pd = new	MyProgressDialog(mcontext);
		// Main-thread handler. The observers post their row updates through it, and the open
		// animation posts delayed overlay hiding through it.
		handler = new Handler(mcontext.getMainLooper());
		helper = DownloadTikuHelper.getInstance(mcontext);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_img_befault)
			.showImageForEmptyUri(R.drawable.loading_img_befault)
			.showImageOnFail(R.drawable.loading_img_befault).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.iv_unlogin)
			.showImageForEmptyUri(R.drawable.iv_unlogin)
			.showImageOnFail(R.drawable.iv_unlogin).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options6 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_3d_0008)
				.showImageForEmptyUri(R.drawable.bg_3d_0008)
				.showImageOnFail(R.drawable.bg_3d_0008).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplebookbg)
				.showImageForEmptyUri(R.drawable.examplebookbg)
				.showImageOnFail(R.drawable.examplebookbg).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options4 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplebybg)
				.showImageForEmptyUri(R.drawable.examplebybg)
				.showImageOnFail(R.drawable.examplebybg).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options5 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplepackage)
				.showImageForEmptyUri(R.drawable.examplepackage)
				.showImageOnFail(R.drawable.examplepackage).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options7 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default).showImageForEmptyUri(R.drawable.book_default).showImageOnFail(R.drawable.book_default).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		// Receives download state changes for tiku entries. It redraws every tracked row and is
		// not throttled.
		mTikuDownloadStateObserver = new TikuDownloadStateObserver(new Handler());
		mcontext.getContentResolver().registerContentObserver(
				Uri.parse("content://sc_new_tikudown_state"), true,
				mTikuDownloadStateObserver);
		// Receives tiku progress changes. Each click that starts a download notifies the same URI.
		mTikuDownloadObserver = new TikuDownloadObserver(new Handler());
		mcontext.getContentResolver().registerContentObserver(
				Uri.parse("content://sc_new_tikudown_stateandprogress"), true,
				mTikuDownloadObserver);
		
		// Receives `Config.newDownLoad` changes. The handler pauses any running ebook downloads
		// and then runs a full refresh.
		mNewDownloadObserver = new MyObserver(new Handler());
		mcontext.getContentResolver().registerContentObserver(Config.newDownLoad, true,
				mNewDownloadObserver);
		
		// Receives `Config.newEbook` changes. The handler rebuilds the list from the local
		// database without any network sync.
		mNewEbookDownloadObserver=new EbookObserver(new Handler());
		mcontext.getContentResolver().registerContentObserver(Config.newEbook, true, 
				mNewEbookDownloadObserver);
		mNewTikuUpdateStateObserver = new TikuUpdateStateObserver(
				new Handler());
		mcontext.getContentResolver().registerContentObserver(
				Config.tikuUpdateState, true,
				mNewTikuUpdateStateObserver);
		mNewTikuUpdateProgressObserver = new TikuUpdateProgressObserver(
				new Handler());
		mcontext.getContentResolver().registerContentObserver(
				Config.tikuUpdateProgress, true,
				mNewTikuUpdateProgressObserver);
	}

	// Binds the book collection service (used for read history in `querylocal` and on delete),
	// reads the screen width for row sizing and swipe maths, and wires the header and
	// pull-to-refresh views. No data loads here; that waits for `initdata`.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		collection.bindToService(mcontext.getApplicationContext(), null);
		
		View view = inflater.inflate(R.layout.download_layout, container, false);
		mExplosionField = ExplosionField.attach2Window(mcontext);
		dm = new DisplayMetrics();
		mcontext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		View topView = view.findViewById(R.id.top_view);
		
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("我的电子书");
		top_left = (CircleImageView) topView.findViewById(R.id.top_left);
		// Opens the user screen. The icon stays unclickable for 500 ms so a fast double tap cannot
		// start the activity twice.
		top_left.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mcontext, UserManagActivity.class);
				mcontext.startActivity(intent);
				top_left.setClickable(false);
				top_left.postDelayed(new Runnable() {
					@Override
					public void run() {
						top_left.setClickable(true);
					}
				}, 500);
			}
		});
		iv_recycle = (ImageView) topView.findViewById(R.id.iv_recycle);
		iv_recycle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The recycle view needs a logged-in user; an empty or null friend id counts as
				// logged out and sends the user to login instead.
				if(SharedUtil.getFriendId(mcontext)==null||SharedUtil.getFriendId(mcontext).equals("")){
					DialogUtil.showToast(mcontext, "您还没有登录，无法查看产品资料，请先登录");
					Intent intent = new Intent(mcontext,
							LoginActivity.class);
					mcontext.startActivity(intent);
				}else{
					Intent intent = new Intent(mcontext,
							HideActivity.class);
					mcontext.startActivity(intent);
				}
				
			}
		});
		top_login = (TextView) topView.findViewById(R.id.top_login);
		top_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mcontext,
						LoginActivity.class);
				mcontext.startActivity(intent);
				
			}
		});
		// A linear interpolator makes the loading icon spin at a constant speed instead of easing
		// at each turn.
		Animation rotateAnimation = AnimationUtils.loadAnimation(mcontext, R.anim.update_loading_progressbar_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        
        ImageView iv = (ImageView) view.findViewById(R.id.iv_reflsh);
        iv.setAnimation(rotateAnimation);
		// Stays hidden until `querylocal` knows whether the list is empty. Both refresh layouts
		// call the same `refresh`.
		nullView = (SwipeRefreshLayout) view.findViewById(R.id.download_nullview);
		nullView.setVisibility(View.GONE);
		nullView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		download = (Button) view.findViewById(R.id.download_button);
		// The empty-page button switches the host `MainActivity` to tab 0. This cast assumes the
		// fragment is always hosted by `MainActivity`.
		download.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)mcontext).setCurrentTab(0);
				
			}
		});
	
		listView = (ListView) view.findViewById(R.id.download_listview);
		scrollView = (InnerSwipeRefreshLayout) view.findViewById(R.id.ptr_scrollview);
		scrollView
		.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});
		// 设置刷新圆圈动画颜色变化
		nullView.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Both refresh layouts get the same colour cycle, so the spinner looks the same on the
		// empty page and on the list.
		scrollView.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Full-screen overlay and its cover image, shared by the open, explode and recycle
		// animations; only one of them can use it at a time.
		mOpenBookView = (RelativeLayout) view.findViewById(R.id.book_open_anim);
		mOpenBookFace = (ImageView) view.findViewById(R.id.iv2);
		return view;
		}

	// Entry point for the first data load. After the first call `isload` stays true, so later
	// calls do nothing until a new instance is created.
	public void initdata(){
		if(!isload){			
			isload=true;
			refresh();
			reflashHeadView();
		}
		
	}
	// The header shows either a login link or the avatar, depending on whether a friend id is
	// stored. Any failure is only printed, so the header keeps its previous state.
	private void reflashHeadView(){	
		try {
			String fId = SharedUtil.getFriendId(mcontext);
			if(fId == null || "".equals(fId)){
				top_login.setVisibility(View.VISIBLE);
				top_left.setVisibility(View.GONE);
			}else{
				top_login.setVisibility(View.GONE);
				top_left.setVisibility(View.VISIBLE);
				String headpic = SharedUtil.getHeadPic(mcontext);
				mImageLoader.displayImage(headpic, top_left, options2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	// Starts both purchase syncs in parallel. Each listener sets its own flag on success or error,
	// then calls `netEnd`. Volley delivers responses on the main thread, so exactly one of the two
	// calls sees both flags true and runs `querylocal`.
	private void initUpdate() {
		ebookload=false;
		tikuload=false;
		// `show` returns the dialog it displays, and the result replaces `pd`. The check stops a
		// second refresh from stacking a second dialog.
		if(pd!=null&&!pd.isShowing()){
			pd = pd.show(mcontext, "正在同步购买记录...", true, null);
			pd.setCanceledOnTouchOutside(false);
		}
		Map<String, String> params = new HashMap<String, String>();
		String baseUrl = "http://www.bookshop.example/app/GetBookDetailBuys.ashx?phonetype=android&user_key=";
		// The user key goes into the query string, while the POST body stays empty.
		String url = baseUrl + SharedUtil.getUserKey(mcontext);
		Log.i(TAG,"购买记录："+baseUrl);
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, url, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						String json = NetUtil.JSONTokener(result);
						BookBean bb =ParserJson.bookCheckParser(json);
						// Merges the server's ebook purchase list into the local download table
						// before the list is rebuilt.
						getJsonEbookData(bb);
						
						ebookload=true;
						netEnd();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						DialogUtil.showToast(mcontext, "电子书同步失败,请稍候重试");
						ebookload=true;
						netEnd();
					}
				}));
		// Captured as final because the tiku listener runs later and must store rows under the
		// same user id that was sent.
		final String tkUserId = SharedUtil.getTkUserId(mcontext);
		Map<String, String> tikuparams = new HashMap<String, String>();
		tikuparams.put("userid", tkUserId);
		String loadurl="http://tk.edu-platform.example/app/GetQuestionByUserId.ashx?";
		PostResquest.LogURL("接口", loadurl, params, "查询题库购买记录");
		// Tiku purchase sync. On success, bought entries are written to the local tiku table
		// through `helper`.
		SCApplication.mQueue.add(new PostResquest(tikuparams, Method.POST, loadurl, 
		new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				String json = NetUtil.JSONTokener(result);
				getJsonUserBooksData(json,tkUserId);
				tikuload=true;
				netEnd();
			}	
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				tikuload=true;
				DialogUtil.showToast(mcontext, "题库同步失败,请稍候重试");
				netEnd();
			}
		}));		
	}
	// Runs `querylocal` only after both purchase requests have completed. A sync failure still
	// leads to a rebuild from whatever is stored locally.
	private void netEnd(){
		if(tikuload&&ebookload){
			querylocal();
		}
	}

	// Syncs with the server only when there is a network, a user key and a tiku user id. Otherwise
	// it shows local data at once; the offline toast appears only when the network check fails,
	// not when a key is missing.
	private void refresh() {
		try {
			if (HttpUtil.checkNet(mcontext) && SharedUtil.getUserKey(mcontext) != null && SharedUtil.getTkUserId(mcontext) != null) {
				if (SharedUtil.getUserKey(mcontext) != null) {
					initUpdate();
				}
			} else {
				if(!HttpUtil.checkNet(mcontext)){
					DialogUtil.showToast(mcontext, "联网失败,无法同步购买记录");
				}
				querylocal();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Applies the server's ebook list to the local download table, only when `getRun_number()` is
	// 1. For each server book the first local row with the same id is updated; if none exists, a
	// row is inserted and a download queued. If the local query returns null, the loop skips every
	// book and nothing is inserted.
	private void getJsonEbookData(BookBean bb) {
		try {
			if (bb == null) {
				return;
			}
			int state;
			ArrayList<BookBean> localList = DBAdapter.createDBAdapter(mcontext)
					.queryAllDown(SharedUtil.getUserKey(mcontext));
			if (bb.getRun_number() == 1) {
				if (bb.getBooks() != null && bb.getBooks().size() > 0) {
					ArrayList<BookBean> bbList = bb.getBooks();
					for (int i = 0; i < bbList.size(); i++) {
						BookBean b = bbList.get(i);
						boolean flag = false;
						if (localList == null) {
							continue;
						}
						for (int j = 0; j < localList.size(); j++) {
							BookBean localB = localList.get(j);
							
							// Checked before the id-match branch, for every local row. For
							// example, server version 3 against local version 2 marks the local
							// row as needing an update.
							if(b.getId().equals(localB.getId())&&b.getVersion()>localB.getVersion()){
								DBAdapter.createDBAdapter(mcontext).updateNeedUpdate(SharedUtil.getUserKey(mcontext), localB.getId(), true, localB.getName());
							}							
							if (b.getId().equals(localB.getId())) {
								flag = true;
								// "default" is the owner key used when a book was stored with no
								// user key (see the delete path). Such a row is moved to the
								// current user's key once the server confirms the purchase.
								if (localB.getDownUser() != null&&localB.getDownUser().equals("default")) {
									DBAdapter.createDBAdapter(mcontext)
											.updateDownK(b.getId(),
													SharedUtil.getUserKey(mcontext));
								}
								// Marks the matched row as bought (value 1) and copies the server
								// cover URL. The `break` then stops the search at the first match.
								DBAdapter.createDBAdapter(mcontext).updateDownB(
										b.getId(), SharedUtil.getUserKey(mcontext), 1);
								DBAdapter.createDBAdapter(mcontext).updateDownPic(
										b.getId(), SharedUtil.getUserKey(mcontext), b.getPic());
								break;

							} else {
								continue;
							}
						}
						// No local row matched: a new row is inserted with state 1 and the
						// download is queued straight away, so a purchase made elsewhere starts
						// downloading on this device after sync.
						if (!flag) {
							state = 1;
							DBAdapter.createDBAdapter(mcontext).insertDown(false,
									b.getId(), b.getName(), b.getBook_file(),
									SharedUtil.getUserKey(mcontext), 0, state, 0,
									b.getPic(), b.getVersion(), false,
									b.getPackageType(), b.getPackageCount(),
									b.getBook_file_back() != null?b.getBook_file_back():"",
											b.getTotal_pages(),
											b.getFree_pages());
							DownloadUtil.addDownload(mcontext, handler, b, null, false);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Stores each bought tiku entry under the current tiku user. An entry already stored under
	// that user is left alone. One stored under user "0" is updated in place by `updatebuyTiku`.
	// Any other entry is inserted. With a null user id, entries already under "0" are skipped and
	// the rest are inserted.
	private void getJsonUserBooksData(String json, String tkUserId) {
		try {
			ArrayList<OffLineTikuBean> hasBuyBooks = ParseJsonUtils.parseHasBuyBooks(mcontext, json);
			if (hasBuyBooks != null && hasBuyBooks.size() > 0) {
				for (int i = 0; i < hasBuyBooks.size(); i++) {
					if (tkUserId != null) {
					
						OffLineTikuBean bean = hasBuyBooks.get(i);
						bean.setUserID(tkUserId);
						if (helper.isOfflineTikuExit(bean, tkUserId)) {
							continue;
						} else if (helper.isOfflineTikuExit(bean,"0")){
							helper.updatebuyTiku(bean);
							continue;
						} else {
							helper.insertTiku(bean);
						}
					} else {
						if (helper.isOfflineTikuExit(hasBuyBooks.get(i),"0")){
							continue;
						} else {
							helper.insertTiku(hasBuyBooks.get(i));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Rebuilds the list from local storage. Ebooks are loaded first, filtered, and given read
	// progress from history. Running tiku downloads are then paused and `map` is cleared, and
	// filtered tiku rows are appended after the ebooks. Finally a new adapter is attached and one
	// update check is sent for finished tiku entries. There is no try block here; `refresh` and
	// `EbookObserver` catch what escapes.
	public void querylocal(){
		if(productlist!=null){
			productlist.clear();
			productlist=null;
		}
		productlist = new ArrayList<MyProductBean>();
		List<BookBean> list = DBAdapter.createDBAdapter(mcontext).queryAllDown(SharedUtil.getUserKey(mcontext));
		// Order matters: package children are dropped first, then the user's own hidden products.
		list=HideQtBookChild(list);
		list=HideProductByUser(list);
		for(BookBean bb:list){
			// Read-history key: the 16-char MD5 of the file name with "ebook" appended. The delete
			// path builds the same key to erase history.
			String book_md5 = MD5Util.md5To16(bb.getBook_file() + "ebook");
			if (book_md5 != null && !"".equals(book_md5)) {
				ReadHistory rh = collection.getReadHistory(book_md5);
				if (rh != null) {
					bb.setRead(rh.getPage_reading());
				}
			} 
			MyProductBean mbean = new MyProductBean();
			mbean.setType(1);
			mbean.setEbookbean(bb);
			productlist.add(mbean);
		}
		Iterator it = map.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, MyProductBean> me = (Entry<String, MyProductBean>) it.next();
			OffLineTikuBean bean = me.getValue().getTikubean();
			// Any tracked download still in state 1 is saved as state 2. Its thread and service
			// entry are removed and the zip transfer is paused, because `map` is cleared next and
			// no observer will follow it any more. A non-numeric state string throws out of this
			// method.
			if (Integer.parseInt(bean.getDownloadState()) == 1) {
				bean.setDownloadState(String.valueOf(2));
				helper.updateTikuStateAndProgress(bean);
				BaseThread thread = DownLoadService.mDownLoadThreads.get(bean.getQuestionID());
				if (thread != null) {
					thread.stopDownLoad();
				}
				DownLoadService.mDownLoadThreads.remove(bean.getQuestionID());
				DownLoadService.mDownload.remove(bean.getQuestionID());
				TikuFileDownloader downloader = TikuFileDownloader
						.createFileDownloader(mcontext);
				String fileUrl = "http://mobiletk.edu-platform.example/" + bean.getQuestionID()
						+ "/UpdateFiles._.zip";
				downloader.pause(fileUrl);
			}
		}
		map.clear();
		ArrayList<OffLineTikuBean> tikulist = helper.querryAllBeanByUser(SharedUtil.getTkUserId(mcontext));
		// Package children are found from the already-filtered ebook list, so a tiku linked to a
		// hidden package is not dropped by the link rule.
		tikulist=HideQtBookChild(list, tikulist);
		tikulist=HideProductByUser(tikulist);
		if(tikulist!=null){
			for(OffLineTikuBean tb:tikulist){
				MyProductBean mbean = new MyProductBean();
				mbean.setType(3);
				mbean.setTikubean(tb);
				productlist.add(mbean);
			}
		}
		// Toggles between the empty page and the list. The null test can never pass here, because
		// `productlist` was just assigned.
		if(productlist==null||productlist.size()==0){
			nullView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		}else{
			nullView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		}
		// A new adapter is made for every rebuild, wrapped by the dismiss-animation adapter that
		// the list view actually uses. `emap` and `tmap` are filled again as rows are bound.
		productAdapter = new MyProductAdapter(mcontext, productlist,listView);
		animateDismissAdapter = new AnimateDismissAdapter<String>(productAdapter, new MyOnDismissCallback());
		animateDismissAdapter.setListView(listView);
		listView.setAdapter(animateDismissAdapter);
		String checkUpdateTikuList = getCheckList(tikulist);
		// Only fully downloaded tiku entries (state 3) are checked. `getCheckList` returns null or
		// "" when there are none, and then no request is sent.
		if(checkUpdateTikuList!=null&&!checkUpdateTikuList.equals("")){
			final HashMap<String, OffLineTikuBean> checkList = getUpdateList(tikulist);
			Map<String, String> params = new HashMap<String, String>();
			params.put("QuePlans", checkUpdateTikuList);
			// The token is the 32-char MD5 of a string made from a fixed prefix, the comma-joined
			// ids and a fixed suffix. The server receives the ids and this token together.
			String rawStr = "GetVersions_" +checkUpdateTikuList + "_TOKEN_SALT";
			String token=MD5Util.md5To32(rawStr);
			params.put("token",token);
			String loadurl="http://app.edu-platform.example/TK/TKDownload.ashx?method=GetVersions";
			PostResquest.LogURL(TAG, loadurl, params, "检查题库更新");
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, loadurl, 
					new Response.Listener<String>() {

						@Override
						public void onResponse(String result) {
							String json = NetUtil.JSONTokener(result);
							// The parser returns only the entries from `checkList` that the server
							// reports as out of date. An empty result leaves every row unchanged.
							ArrayList<OffLineTikuBean> list = ParserJson.getNeedUpdateList(mcontext,json,checkList);
							if(list==null||list.size()<=0){
								return;
							}
							for(int i=0;i<list.size();i++){
								try {
									String id=list.get(i).getQuestionID();
									// Marks every row with the matching question id as having an
									// update, and resets its stored update state to "0" so the
									// next row click starts the update.
									for(int j=0;j<productlist.size();j++){
										OffLineTikuBean tikubean = productlist.get(j).getTikubean();
										if(tikubean!=null&&tikubean.getQuestionID().equals(id)){
											productlist.get(j).getTikubean().setIsUpdate("1");
											SharedUtil.setTikuState(mcontext, tikubean.getQuestionID(), "0");
										}
									}
									// The try block wraps each id on its own, so an id with no
									// `tmap` entry only skips that id's redraw.
									int position=tmap.get(list.get(i).getQuestionID());				
									int visiblePosition = listView
											.getFirstVisiblePosition();
									int lastPosition = listView
											.getLastVisiblePosition();
									// The row is redrawn only when on screen. Its child index is
									// position minus the first visible position; for example,
									// first visible 4 and position 6 give child 2.
									if (position - visiblePosition >= 0
											&& position - lastPosition <= 0) {
										View view = listView.getChildAt(position
												- visiblePosition);
										if (view != null) {
											ViewHolder holder = (ViewHolder) view
													.getTag();
											if (holder != null) {
												productAdapter.refleshUpdateTiku(
														productlist.get(position)
																.getTikubean(),
														holder);
											}
										}
									}
								} catch (Exception e) {
								}
				}
							
			
						}
					}, new Response.ErrorListener() {

						// A failed update check is ignored, and the rows simply show no
						// new-version mark.
						@Override
						public void onErrorResponse(VolleyError arg0) {
						}
					}));
		}
		
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// Stops both refresh spinners after 500 ms, whichever layout started the pull.
		listView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollView.setRefreshing(false);
				nullView.setRefreshing(false);
			}
		}, 500);
	}
	// Maps question id to entry for every fully downloaded (state 3) tiku entry. It returns null
	// for null or empty input and on any exception, and an empty map when no entry is in state 3.
	private HashMap<String, OffLineTikuBean> getUpdateList(ArrayList<OffLineTikuBean> tikulist) {
		HashMap<String, OffLineTikuBean> map;
		if (tikulist == null || tikulist.size() == 0) {
			map = null;
		} else
			try {

				map = new HashMap<String, OffLineTikuBean>();
				for (int i = 0; i < tikulist.size(); i++) {
					OffLineTikuBean tikuBean = tikulist.get(i);
					if (tikuBean.getDownloadState().equals(String.valueOf(3))) {
						map.put(tikuBean.getQuestionID(), tikuBean);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				map = null;
			}
		return map;
	
	}
	// Joins the ids of state-3 entries with commas. For example, A (state 3), B (state 1), C
	// (state 3) give "A,C". It returns null for null or empty input, and "" when no entry
	// qualifies.
	private String getCheckList(ArrayList<OffLineTikuBean> tikulist) {
		String s;
		if (tikulist == null || tikulist.size() == 0) {
			s = null;
		} else
			try {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < tikulist.size(); i++) {
					OffLineTikuBean tikuBean = tikulist.get(i);
					if (tikuBean.getDownloadState().equals(String.valueOf(3))) {
						sb = sb.append(tikuBean.getQuestionID()).append(",");
					}
				}
				s = sb.toString();
				// Drops the trailing comma only when something was appended; an empty buffer stays
				// "".
				if(sb.length()>0){
					s = sb.substring(0, sb.length() - 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				s = null;
			}
		return s;
	}

	// Removes tiku entries the current user chose to hide. An entry is dropped only when it is
	// bought (`getIsBuy` "1") and has a non-zero hide state; unbought entries always stay.
	private ArrayList<OffLineTikuBean> HideProductByUser(ArrayList<OffLineTikuBean> tikulist) {
		Map<String, Integer> remove = new HashMap<String, Integer>();
		remove=SharedUtil.getHideStateOrderbyUser(mcontext, SharedUtil.getFriendId(mcontext), 1);

		ArrayList<OffLineTikuBean> result = new ArrayList<OffLineTikuBean>();
		for(OffLineTikuBean tb:tikulist){
		
			int state = 0;
			try {
				// When the id has no entry, unboxing null throws. The exception is swallowed and
				// the state stays 0, which means "not hidden".
				state = remove.get(tb.getQuestionID());
			} catch (Exception e) {
			}
			
			if(state!=0&&tb.getIsBuy().equals("1")){
				continue;
			}else{
				result.add(tb);
			}
		}
		
		return result;
	}
	
	// Ebook form of the hide filter: a bought book with a non-zero stored hide state is left out
	// of the result.
	private List<BookBean> HideProductByUser(List<BookBean> list) {
		Map<String, Integer> remove = new HashMap<String, Integer>();
		remove=SharedUtil.getHideStateOrderbyUser(mcontext, SharedUtil.getFriendId(mcontext), 3);
		List<BookBean>result=new ArrayList<BookBean>();
		for(BookBean bb:list){
			int state = 0;
			try {
				state = remove.get(bb.getId());
			} catch (Exception e) {
			}
			if(state!=0&&bb.isBuy()){
				continue;
			}else{
				result.add(bb);
			}
		}
		return result;
	}

	// Collects the child links of every package ebook (package type neither 0 nor 9) into one map,
	// then drops each unbought tiku entry whose link value is 3. Such entries are reached through
	// their package rather than listed on their own; bought ones stay.
	private ArrayList<OffLineTikuBean> HideQtBookChild(List<BookBean> list,ArrayList<OffLineTikuBean> tikulist) {

		Map<String, Integer> remove = new HashMap<String, Integer>();
		for(BookBean bb:list){
			if(bb.getPackageType()!=0&&bb.getPackageType()!=9){
				// `getQTBookChild` receives the map built so far and returns it, so links from all
				// packages build up in `remove`.
				remove = SharedUtil.getQTBookChild(mcontext, bb.getId(), remove,3);
			}
		}
		ArrayList<OffLineTikuBean> result = new ArrayList<OffLineTikuBean>();
		for(OffLineTikuBean tb:tikulist){
			int linkState = 0;
			try {
				linkState = remove.get(tb.getQuestionID());
			} catch (Exception e) {
			}
			if(!tb.getIsBuy().equals("1")&&linkState==3){
				continue;
			}else{
				result.add(tb);
			}
		}
		return result;
	}
	
	// Ebook form of the package-child filter: an unbought book whose link value is 1 is dropped,
	// and bought books always stay.
	private List<BookBean> HideQtBookChild(List<BookBean> list) {

		Map<String, Integer> remove = new HashMap<String, Integer>();
		for(BookBean bb:list){
			if(bb.getPackageType()!=0&&bb.getPackageType()!=9){
				remove = SharedUtil.getQTBookChild(mcontext, bb.getId(), remove,1);
			}
		}

		List<BookBean> result = new ArrayList<BookBean>();
		
		for(BookBean bb:list){
			int linkState = 0;
			try {
				linkState = remove.get(bb.getId());
			} catch (Exception e) {
			}
			if(!bb.isBuy()&&linkState==1){
				continue;
			}else{
				result.add(bb);
			}
		}
	
		return result;
	}
	
	// Pushes an ebook download state into its row. The work is posted to the list view so it runs
	// on the UI thread. `state` 0 shows the progress panel, 1 updates the percentage, and 2 shows
	// the finished row with a buy prompt if unbought. Both the row and the bean in `productlist`
	// are changed only while the row is on screen.
	public static void reflesh(final String boodid,final int state,final int progress,final boolean isbuy){
		listView.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (emap.get(boodid) != null) {
						int position = emap.get(boodid);
						int visiblePosition = listView.getFirstVisiblePosition();
						int lastPosition = listView.getLastVisiblePosition();
						if (position - visiblePosition >= 0
								&& position - lastPosition <= 0) {
							
							View view = listView.getChildAt(position - visiblePosition);
							if (view == null) {
								return;
							}
							ViewHolder holder = (ViewHolder) view.getTag();
							if (holder != null) {
								if (state == 0) {
									holder.progressPan.setVisibility(View.VISIBLE);
									holder.infoPan.setVisibility(View.GONE);
									productlist.get(position).getEbookbean()
											.setDownload(true);
								} else if (state == 2) {
									holder.progressPan.setVisibility(View.GONE);
									holder.infoPan.setVisibility(View.VISIBLE);
									productlist.get(position).getEbookbean()
											.setDownload(false);
									productlist.get(position).getEbookbean()
											.setProgress(100);
									
									if (isbuy) {
										holder.info2.setText("");
									} else {
										holder.info2.setTextColor(Color.RED);
										holder.info2.setText("立即购买");
										// Tag 2 is `ACTION_BUY`, so tapping the label now opens
										// the payment screen.
										holder.info2.setTag(2);
									}
								} else if (state == 1) {
									holder.progressPan.setVisibility(View.VISIBLE);
									holder.infoPan.setVisibility(View.GONE);
									holder.progress.setProgress(progress);
									holder.progress.setVisibility(View.VISIBLE);
									holder.tvProgressInfo.setText("已下载"
											+ progress + "%");
									// Tag 3 is `ACTION_PAUSE_DOWNLOAD`, so a tap on the label
									// during a download pauses it.
									holder.info2.setTag(3);
									productlist.get(position).getEbookbean()
											.setDownload(true);
									productlist.get(position).getEbookbean()
											.setProgress(progress);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
		
	}
	// Every non-plain ebook (package type other than 0) opens in this activity with the whole bean
	// as an extra, instead of going through the download flow.
	private void openQTBook(BookBean bookBean){
		Intent intent = new Intent(mcontext,QTBookActivityTest.class);
		intent.putExtra("bookBean", (Serializable)bookBean);
		
		mcontext.startActivity(intent);
	}
	// Removes dismissed rows after the dismiss animation. Positions arrive sorted from high to
	// low, so each removal leaves the lower indexes unchanged; for example, [5, 2] removes index 5
	// and then index 2. Shows the empty page when the list runs out.
	private class MyOnDismissCallback implements OnDismissCallback{

		@Override
		public void onDismiss(final AbsListView listView, final int[] reverseSortedPositions) {
			for(int position:reverseSortedPositions){
				productlist.remove(position);
				productAdapter.setList(productlist);
				productAdapter.notifyDataSetChanged();
				if (productlist.size() == 0) {
					nullView.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
				}
			}
		}
		
	}

	// Binds both kinds of rows and owns every row action: download, pause, open, buy, hide and
	// delete, plus the overlay animations. The `info2` tag values match the ACTION constants, so
	// the label's last rendered state decides what a tap does.
	public class MyProductAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<MyProductBean> mlist;
		private ListView lv;
		/**
		 * Size of the animated cover: 63.45 dp by 90 dp (see `AD_W`/`AD_H`), in pixels.
		 */
		private float faceWidth;
		private float faceHeight;
		private float rootWidth;
		/**
		 * Content height: screen height minus `MainActivity.height` and the status bar. The
		 * animations keep overlays inside this height.
		 */
		private float rootHeight;
		public static final int STATE_DOWNLOADING = 0;
		public static final int STATE_DOWNLOAD_COMPLEATE = 1;
		public static final int STATE_DOWNLOAD_ERROR = 2;

		/**
		 * Values stored in the `info2` tag by `refleshDownloadInfo` and `reflesh`.
		 * `ACTION_DOWNLOAD` and `ACTION_CON_DOWNLOAD` share one branch.
		 */
		private static final int ACTION_DOWNLOAD = 0;
		private static final int ACTION_CON_DOWNLOAD = 1;
		private static final int ACTION_BUY = 2;
		private static final int ACTION_PAUSE_DOWNLOAD = 3;
		/**
		 * Scratch list for one dismiss call; it is cleared right after each `animateDismiss`, so
		 * it never holds more than one position.
		 */
		private List<Integer> mSelectedPositions=new ArrayList<Integer>();
		
		/**
		 * True while the list is scrolling: `getView` then sets placeholder drawables and cancels
		 * image loads instead of starting new ones.
		 */
		private boolean state=false;
		
		public MyProductAdapter(Activity mcontext,
				ArrayList<MyProductBean> productlist, ListView listView) {
			super();
			inflater = (LayoutInflater) mcontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = productlist;
			lv = listView;
			faceWidth = DensityUtil.dip2px(mcontext, 90 * AD_W / AD_H);
			faceHeight = DensityUtil.dip2px(mcontext, 90);
			rootWidth = (int) dm.widthPixels;
			rootHeight = (int) (dm.heightPixels - MainActivity.height - ViewUtil
					.getStatusBarHeight(mcontext));

		}
		
		public void setScrollState(boolean b){
			state=b;
		}

		public void setList(ArrayList<MyProductBean> productlist) {
			mlist = productlist;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row is a `HorizontalScrollView` that reveals hide and delete buttons when swiped.
		 * Listeners are attached again on every bind, so they always point at the bean now at
		 * `position`. Type 1 rows take the ebook branch and all other types the tiku branch.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
		
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.download_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.download_item_title);
				ViewGroup.LayoutParams pa = holder.title.getLayoutParams();
				// The title and info frame are sized to the screen width minus 160 dp, leaving
				// room for the cover and for the action area to the right.
				pa.width = width
						- DensityUtil.dip2px(mcontext, 80 + 80);
				holder.title.setLayoutParams(pa);
				holder.info2 = (TextView) convertView
						.findViewById(R.id.download_item_info2);
				holder.info3 = (TextView) convertView
						.findViewById(R.id.download_item_info3);
				holder.infoPan = (LinearLayout) convertView
						.findViewById(R.id.down_item_info);
				holder.progressPan = (RelativeLayout) convertView
						.findViewById(R.id.download_item_progress);
				holder.progress = (ProgressBar) convertView
						.findViewById(R.id.download_item_pb);
				holder.select = (CheckBox) convertView
						.findViewById(R.id.download_item_select);
				holder.bookFace = (ImageView) convertView
						.findViewById(R.id.download_item_iv_book_face);
				holder.bookFace_bg = (ImageView) convertView
						.findViewById(R.id.download_item_iv_book_face_bg);
				holder.tvProgressInfo = (TextView) convertView
						.findViewById(R.id.download_item_tv_progress);
				holder.hasNew = (ImageView) convertView
						.findViewById(R.id.download_item_hasnew);
				holder.hasFeedBack = (ImageView) convertView
						.findViewById(R.id.download_item_haserrorfeedback);
				holder.iv_group_choose = (TextView) convertView
						.findViewById(R.id.iv_book_delete);
				holder.tv_download_hide = (TextView) convertView
						.findViewById(R.id.tv_download_hide);
				holder.ll_info_click = (LinearLayout) convertView
						.findViewById(R.id.ll_info_click);
				holder.rl_main_info = (RelativeLayout) convertView
						.findViewById(R.id.rl_main_info);
				holder.fl_book_info = (FrameLayout) convertView
						.findViewById(R.id.fl_book_info);
				ViewGroup.LayoutParams pas = holder.fl_book_info.getLayoutParams();
				pas.width = width
						- DensityUtil.dip2px(mcontext, 80 + 80);
				holder.fl_book_info.setLayoutParams(pas);
				// The row's root is the horizontal scroll view itself, which lets swipe code
				// scroll it directly.
				holder.sview = (HorizontalScrollView) convertView;
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MyProductBean bean = mlist.get(position);
			
			if (bean != null) {
				
				if (bean.getType() == 1) {
					final BookBean ebookbean = bean.getEbookbean();
					// Records where this book is shown now. Progress handlers look the position up
					// again on every message, so they follow the book even after the row view is
					// reused.
					emap.put(ebookbean.getId(), position);
					// Each package type has its own name formatter. A type outside 0, 1, 2, 3 and
					// 9 keeps whatever title the reused view had.
					if(ebookbean.getPackageType()==2){
						holder.title.setText(BookUtil.getUnifySPBookName(ebookbean.getName()));
					}else if(ebookbean.getPackageType()==0){
						holder.title.setText(BookUtil.getUnifyEBookName(ebookbean.getName()));
					}else if(ebookbean.getPackageType()==1){
						holder.title.setText(BookUtil.getUnifyQTBookName(ebookbean.getName()));
					}else if(ebookbean.getPackageType()==9){
						holder.title.setText(BookUtil.getTKName(ebookbean.getName()));
					}else if(ebookbean.getPackageType()==3){
						holder.title.setText(BookUtil.getPackageName(ebookbean.getName()));
					}
					// Plain books and type 9 show pages read, where 0 or less means unread. Other
					// packages show their item count.
					if (ebookbean.getPackageType()==0||ebookbean.getPackageType()==9) {
						if(ebookbean.getRead()<=0){
							holder.info3.setText("未读");
						}else{
							holder.info3.setText("已读"+ebookbean.getRead()+"页");
						}
					} else {
						holder.info3.setText("资料数量:" + ebookbean.getPackageCount());
					}
					DBAdapter adapter = DBAdapter.createDBAdapter(mcontext);
					
					// The new-version mark is checked only when an adapter, a book id and a user
					// key are all present; otherwise it keeps its old visibility.
					if (adapter != null & ebookbean.getId() != null
							& SharedUtil.getUserKey(mcontext) != null) {
						if (adapter.hasNewVersion(ebookbean.getId(),
								SharedUtil.getUserKey(mcontext))) {
							holder.hasNew.setVisibility(View.VISIBLE);
						} else {
							holder.hasNew.setVisibility(View.GONE);
						}
					}
					// Shows the feedback icon if any push-received error entry names this book.
					// The loop stops at the first match, so the icon stays visible.
					if (MyPushMessageReceiver.errorList != null
							&& MyPushMessageReceiver.errorList.size() > 0) {
						for (int i = 0; i < MyPushMessageReceiver.errorList
								.size(); i++) {
							if (MyPushMessageReceiver.errorList.get(i).getBookId()
									.equals(ebookbean.getId())) {
								holder.hasFeedBack.setVisibility(View.VISIBLE);
								break;
							} else {
								holder.hasFeedBack.setVisibility(View.GONE);
							}
						}
					} else {
						holder.hasFeedBack.setVisibility(View.GONE);
					}
					holder.info3.setVisibility(View.VISIBLE);
					refleshDownloadInfo(ebookbean, holder);
					if(ebookbean.isBuy()){
						holder.tv_download_hide.setVisibility(View.VISIBLE);
					}else{
						holder.tv_download_hide.setVisibility(View.GONE);
					}
					String bgimg="http://www.bookshop.example/css/Images/bg_3d_0008.png";
			
					// Cover layout per type. Types 0 and 1 show the book picture in the background
					// view with 15 dp vertical padding over a frame image. Types 2 and 3 show the
					// picture in the front view with 40 dp bottom padding over a shared background
					// image.
					if(ebookbean.getPackageType()==0){
						holder.bookFace_bg.setVisibility(View.VISIBLE);
						int dp=15;
						holder.bookFace.setPadding(0, 0, 0, 0);
						holder.bookFace_bg.setPadding(0, DensityUtil.dip2px(mcontext, dp), 0, DensityUtil.dip2px(mcontext, dp));
						if(state){
							mImageLoader.cancelDisplayTask(holder.bookFace);
							holder.bookFace.setImageResource(R.drawable.examplebookbg);
							holder.bookFace_bg.setImageResource(R.drawable.book_default);
						}else{
								mImageLoader.displayImage(ebookbean.getBgImg(),  holder.bookFace, options3);
								mImageLoader.displayImage(ebookbean.getPic(), holder.bookFace_bg, options7);
						}
						
					}else if(ebookbean.getPackageType()==2){
						holder.bookFace_bg.setVisibility(View.VISIBLE);
						int dp=40;
						holder.bookFace_bg.setPadding(0, 0, 0, 0);
						holder.bookFace.setPadding(0, 0, 0, DensityUtil.dip2px(mcontext, dp));
						if(state){
							mImageLoader.cancelDisplayTask(holder.bookFace);
							holder.bookFace.setImageResource(R.drawable.examplepackage);
							holder.bookFace_bg.setImageResource(R.drawable.bg_3d_0008);
						}else{
							mImageLoader.displayImage(ebookbean.getPic(),  holder.bookFace, options5);
							mImageLoader.displayImage(bgimg, holder.bookFace_bg, options6);
						}
					}else if(ebookbean.getPackageType()==3){
						// The comparison is lower-cased. When a type 3 package uses the default
						// no-picture image, the background is hidden and the front view gets no
						// padding.
						if ("http://file.edu-platform.example/xxproduct/images/nopic.gif"
								.equals(ebookbean.getPic().toLowerCase())) {
							holder.bookFace_bg.setVisibility(View.INVISIBLE);
							holder.bookFace.setPadding(0, 0, 0, 0);
						}else{
							holder.bookFace_bg.setVisibility(View.VISIBLE);
							int dp = 40;
							holder.bookFace_bg.setPadding(0, 0, 0, 0);
							holder.bookFace.setPadding(0, 0, 0,
									DensityUtil.dip2px(mcontext, dp));
							if (state) {
								holder.bookFace_bg
										.setImageResource(R.drawable.bg_3d_0008);
							} else {
								mImageLoader.displayImage(bgimg,
										holder.bookFace_bg, options6);
							}
						}
						if (state) {
							mImageLoader.cancelDisplayTask(holder.bookFace);
							holder.bookFace.setImageResource(R.drawable.examplepackage);
						} else {
							mImageLoader.displayImage(ebookbean.getPic(),
									holder.bookFace, options5);
						}

					}else if(ebookbean.getPackageType()==1){
						holder.bookFace_bg.setVisibility(View.VISIBLE);
						int dp=15;
						holder.bookFace.setPadding(0, 0, 0, 0);
						holder.bookFace_bg.setPadding(0, DensityUtil.dip2px(mcontext, dp), 0, DensityUtil.dip2px(mcontext, dp));
						if(state){
							mImageLoader.cancelDisplayTask(holder.bookFace);
							holder.bookFace.setImageResource(R.drawable.examplebybg);
							holder.bookFace_bg.setImageResource(R.drawable.book_default);
						}else{
									mImageLoader.displayImage(ebookbean.getBgImg(),  holder.bookFace, options4);
									mImageLoader.displayImage(ebookbean.getPic(), holder.bookFace_bg, options7);
						}
					}
					
					// Tapping a plain ebook pauses it if downloading, or starts it if under 100%.
					// A complete book is checked for its file first: a missing zip/epub path wipes
					// the download and restarts it after 200 ms, and otherwise the book opens with
					// the cover animation. Every other package type opens in its own activity.
					holder.rl_main_info.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if (ebookbean.getPackageType() == 0) {

								// Pausing saves the download flag as 0 before pausing the
								// transfer, so a later rebuild from the database also shows the
								// book as paused.
								if (ebookbean.isDownload()) {
									
									ebookbean.setDownloadImmediately(false);
									DBAdapter.createDBAdapter(mcontext).updateDownD(
											ebookbean.getId(),
											SharedUtil.getUserKey(mcontext), 0);
									
									downloader.pause(ebookbean
											.getBook_file());
									ebookbean.setDownload(false);
									refleshDownloadInfo(ebookbean, holder);
								} else {
									if (ebookbean.getProgress() < 100) {

										ebookbean.setDownloadImmediately(true);
										ebookbean.setDownload(false);
										startDownload(ebookbean, holder, position);
										// Asks early for the large cover, whose URL has "thumb"
										// replaced by "thumb_Big". The response is ignored here;
										// `showOpenAnimation` asks for the same URL later.
										String str = ebookbean.getPic().replace("thumb", "thumb_Big");
										SCApplication.mQueue.add(new ImageRequest(str
												, new Response.Listener<Bitmap>() {

													@Override
													public void onResponse(Bitmap loadedImage) {
													}
												}, 0, 0, Bitmap.Config.RGB_565, null));							
									} else {
										// Only zip and epub files are checked for a local path;
										// other file names open directly.
										if (ebookbean.getBook_file().contains("zip")||ebookbean.getBook_file().contains("epub")) {
											String path=DownloadUtil.getBookPath(mcontext, ebookbean);
											if(path==null||"".equals(path)){
												DialogUtil.showToast(mcontext,"下载资料有误或已被删除，重新开始下载。");
												DownloadUtil.deleteDownload(mcontext, ebookbean);
												DownloadUtil.deleteZip(mcontext, ebookbean);
												String down_key = SharedUtil
														.getUserKey(mcontext);
												if (down_key == null
														|| "".equals(down_key)) {
													// With no user key, rows are stored under the
													// "default" owner; `getJsonEbookData` moves such
													// rows to the user key after login.
													down_key = "default";
												}
												DBAdapter.createDBAdapter(mcontext)
														.updateDownAll(
																ebookbean.getId(),
																down_key,
																0,
																ebookbean
																		.isBuy() ? 1
																		: 0, 0);
												DBAdapter.createDBAdapter(mcontext)
														.updateDownR(
																ebookbean.getId(),
																SharedUtil.getUserKey(mcontext),
																ebookbean.getRead());
												ebookbean.setDownloadImmediately(true);
												ebookbean.setDownload(false);
												ebookbean.setProgress(0);
												// The restart waits 200 ms after the wipe, and the
												// `return` skips the open usage report, because
												// nothing was opened.
												listView.postDelayed(new Runnable() {
													
													@Override
													public void run() {
														startDownload(ebookbean, holder, position);
														String str = ebookbean.getPic().replace("thumb", "thumb_Big");
														SCApplication.mQueue.add(new ImageRequest(str
																, new Response.Listener<Bitmap>() {

																	@Override
																	public void onResponse(Bitmap loadedImage) {
																	}
																}, 0, 0, Bitmap.Config.RGB_565, null));							
													}
												}, 200);
												return;
											}else{
												showOpenAnimation(holder, ebookbean, null);
											}
										} else {
											showOpenAnimation(holder, ebookbean, null);
										}
										try {
											// Usage report: platform "1" for ebooks. Track type
											// "1" is sent when opening, and "2" when a download
											// starts from the label.
											String productPlat="1";
											String productID=ebookbean.getId();
											String trackType="1";
											NetUtil.UserActive(productPlat, productID, trackType, mcontext);
										} catch (Exception e) {
										}
									}
								}	
							} else{
								openQTBook(ebookbean);
							}
								
						}
					});
					// A long press opens the same delete confirmation as the delete button.
					holder.rl_main_info.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View arg0) {
							
							holder.iv_group_choose.performClick();
							
							return true;
						}
					});
					
					// Hides a bought ebook. The download is paused and saved, the row is scrolled
					// shut, and after 200 ms the cover flies to the recycle icon. Then the hide
					// state is saved and the row is dismissed, so it stays out of later rebuilds.
					holder.tv_download_hide.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							DBAdapter.createDBAdapter(mcontext).updateDownD(
									ebookbean.getId(),
									SharedUtil.getUserKey(mcontext), 0);
							 downloader.pause(ebookbean.getBook_file());
							ebookbean.setDownload(false);
							refleshDownloadInfo(ebookbean, holder);
							int []location = new int[2]; 
							holder.iv_group_choose.getLocationOnScreen(location);
							int left=location[0];
							// `left` is the delete button's screen x. Scrolling by `left` minus
							// the screen width scrolls the row back to closed; for example, with a
							// width of 1080 and a button at 900, the scroll is -180.
							holder.sview.smoothScrollBy(left - width, 0);
							bean.setDeleteshow(false);
							holder.sview.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (ebookbean.getPackageType() == 0
											|| ebookbean.getPackageType() == 1) {
										showRecycleAnimation(holder, false);
									} else {
										showRecycleAnimation(holder, true);
									}
									SharedUtil.setHideState(mcontext, SharedUtil.getFriendId(mcontext),
											1, ebookbean.getId(), 1);
									mSelectedPositions.add(position);
									animateDismissAdapter.animateDismiss(mSelectedPositions);
									mSelectedPositions.clear();
								}
							}, 200);
						}
					});
					
					// Confirmed delete. The download is paused on a worker thread, read history
					// and local files are erased, and unbought children of a package are removed.
					// Then a bought book with a real user key is reset to "not downloaded" and
					// stays in the list; any other book loses its row and explodes off the list.
					holder.iv_group_choose.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							alert = DialogUtil.showAlert(mcontext, "提示",
									"确定要删除所选吗?", "确定", "取消",
									new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											alert.dismiss();
											// Database write and transfer pause run on a plain
											// thread so the dialog callback returns at once; the
											// UI changes below do not wait for them.
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													DBAdapter.createDBAdapter(mcontext).updateDownD(
															ebookbean.getId(),
															SharedUtil.getUserKey(mcontext), 0);
													downloader.pause(ebookbean
															.getBook_file());
												}
											}).start();
											ebookbean.setDownload(false);
											   
											ebookbean.setRead(0);
											if(ebookbean.getPackageType() == 0 ||ebookbean.getPackageType() == 9)
											{
												if(ebookbean.getRead()<=0){
													holder.info3.setText("未读");
												}else{
													holder.info3.setText("已读"+ebookbean.getRead()+"页");
												}
											} else {
												holder.info3.setText("资料数量:" + ebookbean.getPackageCount());
											}
											final BookBean b = ebookbean;
											// The collection is bound again before
											// `deleteReadHistory`, with the same MD5 key that
											// `querylocal` uses to read the history.
											collection.bindToService(mcontext.getApplicationContext(), null);
											String book_md5 = MD5Util.md5To16(b.getBook_file() + "ebook");
											collection.deleteReadHistory(book_md5);
											// Zip books are stored as a directory whose direct
											// files are deleted. Epub books have two separate
											// files, a processed copy and the original, each
											// deleted if its path is known.
											if(DownloadUtil.getBookPath(mcontext, b)!=null){
														if (b.getBook_file().contains("zip")) {
															File file = new File(
																	DownloadUtil.getBookPath(
																			mcontext, b));
															// 删除文件
															deleteFile(file);
														} else if (b.getBook_file().contains("epub")) {
															String filename = DownloadUtil.getEpubBookPath(mcontext, b);
															if(filename!=null&&!filename.equals("")){
																File file = new File(filename);
																deleteFile2(file);
															}							
															filename = DownloadUtil.getEpubBookOrigPath(mcontext, b);
															if(filename!=null&&!filename.equals("")){
																File file = new File(filename);
																deleteFile2(file);
															}
														}
											}
											
											int []location = new int[2]; 
											holder.iv_group_choose.getLocationOnScreen(location);
											int left=location[0];
											holder.sview.smoothScrollBy(left - width, 0);
											bean.setDeleteshow(false);
											
											String down_key = SharedUtil
													.getUserKey(mcontext);
											if (down_key == null
													|| "".equals(down_key)) {
												down_key = "default";
											}
											// For packages, the stored links map each child id to
											// 1 for an ebook child or to another value for a tiku
											// child. Only unbought children are cleaned up,
											// because bought ones are listed on their own.
											if(ebookbean.getPackageType()!=0){
												Map<String, Integer> list = SharedUtil.getQTBookLink(mcontext,
														ebookbean.getId());
												String tikuId = SharedUtil
														.getTkUserId(mcontext);
												for(Map.Entry<String, Integer>me:list.entrySet()){													
													if(me.getValue()==1){
														BookBean ebean = new BookBean();
														ebean.setId(me.getKey());
														// The check returns the stored child bean or null.
														// Only an existing, unbought child is paused, erased
														// and deleted from the table.
														BookBean lockbean = BookUtil.checkDownloadComplete(mcontext, ebean);					
														if(lockbean!=null&&!lockbean.isBuy()){
															DBAdapter.createDBAdapter(mcontext).updateDownD(
																	lockbean.getId(),
																	SharedUtil.getUserKey(mcontext), 0);
															downloader.pause(lockbean.getBook_file());
															lockbean.setDownload(false);
															lockbean.setRead(0);
															DownloadUtil.deleteDownload(mcontext, lockbean);
															DownloadUtil.deleteZip(mcontext, lockbean);
															String zipPath = FileDownloader
																	.mLocalDataPath(mcontext)
																	+ MD5Util.md5To16(lockbean
																			.getBook_file()
																			+ "ebook");
															Log.e(TAG, "删除全套资料下子书："+zipPath);
															DBAdapter.createDBAdapter(mcontext)
																	.deleteDown(
																			lockbean.getId(),
																			down_key);
														}	
													}else{
														OffLineTikuBean offbean;
														if (tikuId != null) {
															offbean = helper.querryBean(me.getKey(),
																	tikuId);
														} else {
															offbean = helper.querryBean(me.getKey(),
																	"0");
														}
														
														
														// An unbought tiku child is removed from the
														// download service tables and the local tiku table.
														// The two directories below are removed for every
														// tiku child, bought or not.
														if (offbean != null&&offbean.getQuestionID()!=null
																&& offbean.getIsBuy().equals("0")) {															
															DownLoadService.mDownLoadThreads.remove(offbean.getQuestionID());
															DownLoadService.mDownload.remove(offbean.getQuestionID());
															helper.remove(offbean);
														}
														String basePath = StorageUtil
																.getDownloadPath(mcontext);
														final File removeFile = new File(basePath,
																(new StringBuilder("/")).append(
																		offbean.getQuestionID())
																		.toString());
														if (removeFile != null && removeFile.exists()) {
															remove(removeFile);
															Log.e(TAG, "删除全套资料下子题库："+removeFile);
														}
														
														
														File removeFile2 = new File(
																StorageUtil
																		.getDownloadPath2(mcontext),
																(new StringBuilder("/").append(
																		offbean.getQuestionID()))
																		.toString());
														if (removeFile2 != null && removeFile2.exists()) {
															remove(removeFile2);
															Log.e(TAG, "删除全套资料下子题库："+removeFile2);
														}
													}
												}
											}
											// A bought book under a real user key keeps its row:
											// files are deleted and the row is reset to progress 0
											// and read 0, so it can be downloaded again.
											if (ebookbean.isBuy()
													&& !down_key.equals("default")) {
												DownloadUtil.deleteDownload(mcontext,
														ebookbean);
												DownloadUtil.deleteZip(mcontext,
														ebookbean);
												DBAdapter.createDBAdapter(mcontext)
														.updateDownAll(
																ebookbean.getId(),
																down_key,
																0,
																ebookbean
																		.isBuy() ? 1
																		: 0, 0);
												DBAdapter.createDBAdapter(mcontext)
														.updateDownR(
																ebookbean.getId(),
																down_key, 0);
												ebookbean.setDownload(false);
												ebookbean.setProgress(0);
												refleshDownloadInfo(ebookbean, holder);
											} else {

												
												// Otherwise the row is deleted from the table, and
												// after 150 ms the cover explosion runs, which also
												// dismisses the list row.
												DBAdapter.createDBAdapter(mcontext)
														.deleteDown(b.getId(), down_key);												
												holder.bookFace_bg.postDelayed(new Runnable() {

													@Override
													public void run() {
														if (ebookbean.getPackageType() == 0
																|| ebookbean.getPackageType() == 1) {
															showExplosionAnimator(position,
																	holder, false);
														} else {
															showExplosionAnimator(position,
																	holder, true);
														}

													}
												}, 150);
											}
											DownloadUtil.deleteDownload(mcontext, b);
											DownloadUtil.deleteZip(mcontext, b);
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											alert.dismiss();
										}
									});
						
						}
					});
					
					// Tapping the label reads the action from its tag, set by the last render. A
					// view with no integer tag fails the cast and does nothing.
					holder.info2
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							int action;
							try {
								action = (Integer) holder.info2.getTag();
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							switch (action) {
							case ACTION_DOWNLOAD:
							case ACTION_CON_DOWNLOAD:
								// Low or missing SD storage, at most 100 (in `getSDFreeSize`
								// units), only triggers a warning; the download still starts.
								if(!ToolsUtil.ExistSDCard()||ToolsUtil.getSDFreeSize()<=100){
									DialogUtil.showToast(mcontext, "SD卡容量已经不足100M,请及时清理");
								}
								ebookbean.setDownloadImmediately(true);
								startDownload(ebookbean, holder,position);
								try {
									String productPlat="1";
									String productID=ebookbean.getId();
									String trackType="2";
									NetUtil.UserActive(productPlat, productID, trackType, mcontext);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case ACTION_BUY:
								Intent intent = new Intent(mcontext,	PayActivity.class);
								intent.putExtra("bookid", ebookbean.getId());
								intent.putExtra("bean", (Serializable)ebookbean);
								mcontext.startActivity(intent);
								break;
							case ACTION_PAUSE_DOWNLOAD:
								// Pause work goes to the data task manager, off the UI thread. The
								// row is redrawn as paused straight away, without waiting for it.
								TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
									
									@Override
									public void execute() {
										DBAdapter.createDBAdapter(mcontext).updateDownD(ebookbean.getId(), SharedUtil.getUserKey(mcontext), 0);
										 downloader.pause(ebookbean.getBook_file());
									}

									@Override
									public void onTaskNumChanged(int taskNum) {
										
									}
								});
								
								ebookbean.setDownload(false);
								refleshDownloadInfo(ebookbean, holder);
								
								break;
							default:
								break;
							}

						}
					});
					
				} else {

						// Tiku row: a fixed front drawable over the entry's image. `info3` is
						// hidden and the label and progress come from `refleshDownloadTiku`.
						final OffLineTikuBean tikubean = bean.getTikubean();
						// Position kept for the tiku observers, which look it up to find the row
						// and the `productlist` slot for this question id.
						tmap.put(tikubean.getQuestionID(), position);
						holder.title.setText(BookUtil.getTKName(tikubean.getQuestionName()));
						holder.bookFace.setVisibility(View.VISIBLE);
						holder.bookFace_bg.setVisibility(View.VISIBLE);
							int dp=15;
							holder.bookFace.setPadding(0, 0, 0, 0);
							holder.bookFace_bg.setPadding(0, DensityUtil.dip2px(mcontext, dp), 0, DensityUtil.dip2px(mcontext, dp));
							holder.bookFace.setImageResource(R.drawable.exampletkbg);
								if(state){
									mImageLoader.cancelDisplayTask(holder.bookFace_bg);
									holder.bookFace_bg.setImageResource(R.drawable.loading_img_befault);
								}else{
									mImageLoader.displayImage(tikubean.getQuestionImage(), holder.bookFace_bg, options);
								}
					// 隐藏信息3
					holder.info3.setVisibility(View.INVISIBLE);
					refleshDownloadTiku(tikubean, holder);
					
					if(tikubean.getIsReply().equals("1")){
						holder.hasFeedBack.setVisibility(View.VISIBLE);
					}else{
						holder.hasFeedBack.setVisibility(View.GONE);
					}
					if(tikubean.getIsBuy().equals("1")){
						holder.tv_download_hide.setVisibility(View.VISIBLE);
					}else{
						holder.tv_download_hide.setVisibility(View.GONE);
					}
					// The label starts a download from state 0 (new) or 2 (paused), or opens
					// payment for state 3. Payment is built as a package type 9 `BookBean` and
					// needs a network connection.
					holder.info2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							int downloadState = Integer.parseInt(tikubean.getDownloadState());
								if (downloadState == 2||downloadState==0) {
									// State 1 is saved and the progress URI notified before the
									// bean is put in `map`. Both steps run on the UI thread and
									// the observer's handler runs after this click returns, so the
									// entry is already in `map` when the observer reads it.
									tikubean.setDownloadState(String.valueOf(1));
									helper.updateTikuStateAndProgress(tikubean);
									mcontext.getContentResolver()
											.notifyChange(
													Uri.parse("content://sc_new_tikudown_stateandprogress"),
													null);
									startTikuDownLoad(tikubean);
									refleshDownloadTiku(tikubean, holder);
									tikubean.setPosition(position);
									bean.setTikubean(tikubean);
									map.put(tikubean.getQuestionID(), bean);
									if(!ToolsUtil.ExistSDCard()||ToolsUtil.getSDFreeSize()<=100){
										DialogUtil.showToast(mcontext, "SD卡容量已经不足100M,请及时清理");
									}
									// The usage report goes only for a first download (state 0),
									// not for a resume from state 2.
									if(downloadState==0){
										try {
											String productPlat="3";
											String productID=tikubean.getQuestionID();
											String trackType="2";
											NetUtil.UserActive(productPlat, productID, trackType, mcontext);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} 
								// State 3 is checked separately from the start branch, so a single
								// tap can never both start a download and open payment.
								if (downloadState == 3) {
									if(HttpUtil.checkNet(mcontext)){
										Intent intent = new Intent(mcontext,PayActivity.class);
										BookBean b = new BookBean();
										b.setId(tikubean.getQuestionID());
										b.setPrice(Double.parseDouble(tikubean.getPrice()));
										b.setName(tikubean.getQuestionName());
										b.setCount(Integer.parseInt(tikubean.getQuestionCount()));
										b.setPackageType(9);
										b.setBook_file("");
										b.setPic(tikubean.getQuestionImage());
										intent.putExtra("bookid", tikubean.getQuestionID());
										intent.putExtra("bean", (Serializable)b);
										intent.putExtra("frominfo", false);
										mcontext.startActivity(intent);
									}else{
										DialogUtil.showToast(mcontext, "联网失败,请稍后重试");
									}
									
								}
							
						}
					});
					holder.rl_main_info.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View arg0) {
							holder.iv_group_choose.performClick();
							return true;
						}
					});
					// Row tap for tiku. A pending update (`isUpdate` "1") starts the update unless
					// the stored update state is already "1". Otherwise the download state
					// decides: 3 opens the entry, 1 pauses it, and 0 or 2 starts it.
					holder.rl_main_info.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							OffLineTikuBean tbean = bean.getTikubean();
							if ("1".equals(tbean.getIsUpdate())) {
								// Update state "1" means an update is running. The update
								// observers skip such entries until the state changes.
								if (!SharedUtil.getTikuUpdateState(mcontext, tbean.getQuestionID()).equals("1")) {
									Log.i(tbean.getQuestionID(),"更新题库");
									SharedUtil.setTikuState(mcontext, tbean.getQuestionID(), "1");
									SharedUtil.setTikuProgress(mcontext, tbean.getQuestionID(), 0);
									umap.put(tbean.getQuestionID(), bean);
									try {
										// The entry moves from `map` to `umap`, so the download
										// observers stop redrawing it while the update observers
										// take over.
										map.remove(tbean.getQuestionID());
									} catch (Exception e) {
									}
									
									startTikuUpdate(tbean);
									refleshUpdateTiku(tbean, holder);
									if(!ToolsUtil.ExistSDCard()||ToolsUtil.getSDFreeSize()<=100){
										DialogUtil.showToast(mcontext, "SD卡容量已经不足100M,请及时清理");
									}
								}								
							} else {
								int b = Integer.parseInt(tbean.getDownloadState());
								if (b == 3) {
									Log.i(tbean.getQuestionID(),"打开题库");
									showOpenAnimation(holder, null, tbean);
									try {
										String productPlat="3";
										String productID=tbean.getQuestionID();
										String trackType="1";
										NetUtil.UserActive(productPlat, productID, trackType, mcontext);
									} catch (Exception e) {
									}
								} else if (b == 1) {
									Log.i(tbean.getQuestionID(),"暂停下载");
									// Pausing follows the same steps as `querylocal` and `clear`:
									// stop the thread, drop both service entries, pause the zip
									// transfer, then save the new state. The entry stays in `map`,
									// so state changes still redraw the row.
									tbean.setDownloadState(String.valueOf(2));
									BaseThread thread = DownLoadService.mDownLoadThreads.get(tbean.getQuestionID());
									if (thread != null) {
										 thread.stopDownLoad();
									 }
									 DownLoadService.mDownLoadThreads.remove(tbean.getQuestionID());
									 DownLoadService.mDownload.remove(tbean.getQuestionID());
									 TikuFileDownloader downloader = TikuFileDownloader.createFileDownloader(mcontext);
									 String fileUrl = "http://mobiletk.edu-platform.example/" + tbean.getQuestionID() + "/UpdateFiles._.zip";
									 downloader.pause(fileUrl);
									helper.updateTikuDownloadState(tbean);
									refleshDownloadTiku(tbean, holder);
									bean.setTikubean(tbean);
									map.put(tbean.getQuestionID(), bean);
								} else if (b == 2||b==0) {
									// Same start sequence as the label's start branch: save state
									// 1, notify observers, start, redraw, then track the entry in
									// `map` with its current position.
									Log.i(tbean.getQuestionID(),"开始下载");
									tbean.setDownloadState(String.valueOf(1));
									helper.updateTikuStateAndProgress(tbean);
									mcontext.getContentResolver()
											.notifyChange(
													Uri.parse("content://sc_new_tikudown_stateandprogress"),
													null);
									startTikuDownLoad(tbean);
									refleshDownloadTiku(tbean, holder);
									tbean.setPosition(position);
									bean.setTikubean(tbean);
									map.put(tbean.getQuestionID(), bean);
									if(!ToolsUtil.ExistSDCard()||ToolsUtil.getSDFreeSize()<=100){
										DialogUtil.showToast(mcontext, "SD卡容量已经不足100M,请及时清理");
									}
									try {
										String productPlat="3";
										String productID=tbean.getQuestionID();
										String trackType="2";
										NetUtil.UserActive(productPlat, productID, trackType, mcontext);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} 		
							}
						}
					});
					// Hides a bought tiku entry. The transfer stops and the entry leaves `map`.
					// State 0 is set on the bean only. The row is scrolled shut, and after 200 ms
					// the recycle animation plays, the hide state is saved and the row is
					// dismissed.
					holder.tv_download_hide.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
								BaseThread thread = DownLoadService.mDownLoadThreads
										.get(tikubean.getQuestionID());
								if (thread != null) {
									thread.stopDownLoad();
								}
								DownLoadService.mDownLoadThreads.remove(tikubean
										.getQuestionID());
								DownLoadService.mDownload.remove(tikubean
										.getQuestionID());
								TikuFileDownloader downloader = TikuFileDownloader
										.createFileDownloader(mcontext);
								String fileUrl = "http://mobiletk.edu-platform.example/"
										+ tikubean.getQuestionID()
										+ "/UpdateFiles._.zip";
								downloader.pause(fileUrl);
								map.remove(tikubean.getQuestionID());
									tikubean.setDownloadState(String.valueOf(0));
									refleshDownloadTiku(tikubean, holder);
									int []location = new int[2]; 
									holder.iv_group_choose.getLocationOnScreen(location);
									int left=location[0];
									holder.sview.smoothScrollBy(left - width, 0);
									bean.setDeleteshow(false);
									holder.sview.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											showRecycleAnimation(holder, false);
											SharedUtil.setHideState(mcontext, SharedUtil.getFriendId(mcontext), 3, tikubean.getQuestionID(), 1);
											mSelectedPositions.add(position);
											animateDismissAdapter.animateDismiss(mSelectedPositions);
											mSelectedPositions.clear();
										}
									}, 200);
						}
					});
					// Confirmed tiku delete. The transfer stops, the partial zip is deleted,
					// service tracking is dropped and the update state is reset to "0". A bought
					// entry is reset to "not downloaded" after 200 ms and stays listed. An
					// unbought one is removed from the tiku table and explodes off the list. Both
					// download directories are removed either way.
					holder.iv_group_choose.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							alert = DialogUtil.showAlert(mcontext, "提示", "确定要删除所选吗?",
									"确定", "取消", new OnClickListener() {

										@Override
										public void onClick(View arg0) {
												BaseThread thread = DownLoadService.mDownLoadThreads
														.get(tikubean.getQuestionID());
												if (thread != null) {
													thread.stopDownLoad();
												}
												TikuFileDownloader downloader = TikuFileDownloader
														.createFileDownloader(mcontext);
												String fileUrl = "http://mobiletk.edu-platform.example/"
														+ tikubean.getQuestionID()
														+ "/UpdateFiles._.zip";
												downloader.pause(fileUrl);
												// After pausing, the file downloader also deletes
												// the partial zip for this URL, so a later download
												// starts from zero.
												downloader.deleteFile(fileUrl);
												DownLoadService.mDownLoadThreads
														.remove(tikubean.getQuestionID());
												DownLoadService.mDownload
														.remove(tikubean.getQuestionID());
												map.remove(tikubean.getQuestionID());
												
												int []location = new int[2]; 
												holder.iv_group_choose.getLocationOnScreen(location);
												int left=location[0];
												holder.sview.smoothScrollBy(left - width, 0);
												bean.setDeleteshow(false);
												
												SharedUtil.setTikuState(mcontext,
														tikubean.getQuestionID(), "0");
												// The reset runs 200 ms later, after the row has
												// scrolled shut. It clears every progress and size
												// field to "0" and saves them, so a new download
												// starts clean.
												if (tikubean.getIsBuy().equals("1")) {
													listView.postDelayed(new Runnable() {
														
														@Override
														public void run() {
															try {
																holder.progressPan
																.setVisibility(View.GONE);
														holder.infoPan
																.setVisibility(View.VISIBLE);
														holder.info2.setTextColor(Color.GRAY);
														holder.info2.setText("立即下载");
														tikubean.setDownloadState(String
																.valueOf(0));
														tikubean.setProgress("0");
														tikubean.setAllProgress("0");
														tikubean.setProgress("0");
														tikubean.setZipSize("0");
														tikubean.setDownloadSize("0");
														tikubean.setIsUpdate("0");
														helper.updateTikuStateAndProgress(tikubean);
														productlist.get(position)
																.setTikubean(tikubean);
														refleshUpdateTiku(
																		tikubean,
																		holder);
														refleshDownloadTiku(tikubean,
																		holder);
															} catch (Exception e) {
																e.printStackTrace();
															}
														
														}
													}, 200);
												} else {
													helper.remove(tikubean);
													holder.bookFace_bg
															.postDelayed(
																	new Runnable() {

																		@Override
																		public void run() {
																				showExplosionAnimator(
																						position,
																						holder, false);
																		}
																	}, 150);
												}

												String basePath = StorageUtil
														.getDownloadPath(mcontext);
												File removeFile = new File(basePath,
														(new StringBuilder("/"))
																.append(tikubean.getQuestionID())
																.toString());
												if (removeFile == null || !removeFile.exists()) {
												} else {
													remove(removeFile);
												}
												removeFile = new File(
														StorageUtil.getDownloadPath2(mcontext),
														(new StringBuilder("/")).append(
																tikubean.getQuestionID()).toString());
												if (removeFile == null || !removeFile.exists()) {
												} else {
													remove(removeFile);
												}
					                            alert.dismiss();
											
										}
									}, new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											alert.dismiss();
										}
									});
							
						
						}
					});
					
				}
				// Rows are reused, so the swipe position is restored from the bean: open rows
				// scroll by the action area's width and closed rows scroll back to 0.
				if (bean.isDeleteshow()) {
					int w = holder.ll_info_click.getWidth();
					holder.sview.scrollTo(w, 0);
				} else {
					holder.sview.scrollTo(0, 0);
				}
				// A move tells the refresh layout that a row is being dragged, so it does not take
				// the gesture. On release the row snaps open or shut. Returning false lets the
				// scroll view handle the events as usual.
				convertView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(final View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:
							if(!scrollView.getTouch()){
								scrollView.setTouch(true);
							}
							break;
						case MotionEvent.ACTION_UP:
							scrollView.setTouch(false);

							int []location = new int[2]; 
							holder.ll_info_click.getLocationOnScreen(location);
							final int left=location[0];
							int n = ((ViewHolder) view.getTag()).ll_info_click
									.getWidth() / 2;
							// Snaps shut when less than half the action area shows. For example,
							// with a width of 1080 and an area 300 wide at x 980, 100 px show
							// (under 150), so the row scrolls by -100; at x 900, 180 px show, so
							// it scrolls open by 120.
							if (width - left < n) {
								view.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											holder.sview.smoothScrollBy(left - width, 0);
											bean.setDeleteshow(false);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}, 20);
							} else {
								view.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											holder.sview.smoothScrollBy(left - width
													+ holder.ll_info_click.getWidth(), 0);
											bean.setDeleteshow(true);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}, 20);

							}

							break;
						}

						return false;
					}
				});
			}
			return convertView;
		}

		

		/**
		 * Shows the new-version mark from `isUpdate`. While the stored update state is "1" it also
		 * shows the update progress, read from SharedUtil as a whole percentage.
		 */
		private void refleshUpdateTiku(OffLineTikuBean tikubean, ViewHolder holder) {

			if (tikubean.getIsUpdate().equals("1")) {
				holder.hasNew.setVisibility(View.VISIBLE);// 更新
			} else {
				holder.hasNew.setVisibility(View.GONE);
			}

			if (SharedUtil.getTikuUpdateState(mcontext,
					tikubean.getQuestionID()).equals("1")) {
				holder.infoPan.setVisibility(View.GONE);
				holder.progress.setVisibility(View.VISIBLE);
				holder.progressPan.setVisibility(View.VISIBLE);
				holder.progress.setProgress(Integer
						.valueOf(SharedUtil.getTikuUpdateProgress(mcontext,
								tikubean.getQuestionID())));
				holder.tvProgressInfo.setText("已更新"
						+ SharedUtil.getTikuUpdateProgress(mcontext,
								tikubean.getQuestionID()) + "%");
			} else {
				holder.progressPan.setVisibility(View.GONE);
				holder.infoPan.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Draws a tiku row from its download state: 0 new, 1 downloading, 2 paused, 3 done, and 4
		 * or 5 checking. For every state except 1 the label and info panel show; state 1 shows the
		 * progress bar instead.
		 */
		private void refleshDownloadTiku(OffLineTikuBean tikubean, ViewHolder holder) {
			if (tikubean.getIsUpdate().equals("1")) {
				holder.hasNew.setVisibility(View.VISIBLE);// 更新
			} else {
				holder.hasNew.setVisibility(View.GONE);
			}

			if (tikubean.getDownloadState().equals(String.valueOf(1))) {
				holder.info2.setVisibility(View.GONE);
			} else if (tikubean.getDownloadState().equals(String.valueOf(2))) {
				holder.info2.setVisibility(View.VISIBLE);
				holder.info2.setText("继续下载");
				holder.info2.setTextColor(Color.GRAY);
			} else if (tikubean.getDownloadState().equals(String.valueOf(3))) {
				holder.info2.setVisibility(View.GONE);
				holder.info2.setText("");
			} else if (tikubean.getDownloadState().equals(String.valueOf(0))) {
				holder.info2.setVisibility(View.VISIBLE);
				holder.info2.setText("立即下载");
				holder.info2.setTextColor(Color.GRAY);
			}

			if (!tikubean.getDownloadState().equals(String.valueOf(1))) {
				holder.progressPan.setVisibility(View.GONE);
				holder.infoPan.setVisibility(View.VISIBLE);
				if (tikubean.getDownloadState().equals(String.valueOf(3))) {
					// A finished entry that is bought or costs 0 has no label; otherwise a red buy
					// label appears.
					if (tikubean.getIsBuy().equals("1")
							|| Double.parseDouble(tikubean.getPrice()) == 0) {
						holder.info2.setVisibility(View.GONE);
						holder.info2.setText("");
					} else {
						holder.info2.setVisibility(View.VISIBLE);
						holder.info2.setTextColor(Color.RED);
						holder.info2.setText("立即购买");
					}
				} else if (tikubean.getDownloadState().equals(String.valueOf(0))) {
					holder.info2.setVisibility(View.VISIBLE);
					holder.info2.setText("立即下载");
					holder.info2.setTextColor(Color.GRAY);
				} else if (tikubean.getDownloadState().equals(String.valueOf(2))) {
					holder.info2.setVisibility(View.VISIBLE);
					holder.info2.setText("继续下载");
					holder.info2.setTextColor(Color.GRAY);
				} else if (tikubean.getDownloadState().equals(String.valueOf(4))||tikubean.getDownloadState().equals(String.valueOf(5))) {
					holder.info2.setVisibility(View.VISIBLE);
					holder.info2.setText("校验中...");
					holder.info2.setTextColor(Color.GRAY);
				}
			} else {
				// Progress is current over total, as a percentage. For example, 512 of 2048 shows
				// 25.00%; a total of 0 leaves it at 0 instead of dividing.
				double curProgress = Double.parseDouble(tikubean.getProgress());
				double maxProgress = Double.parseDouble(tikubean.getAllProgress());
				double progress = 0;

				if (maxProgress != 0) {
					progress = 100 * curProgress / maxProgress;
				}

				holder.progress.setProgress((int) progress);
				holder.progress.setVisibility(View.VISIBLE);
				holder.progressPan.setVisibility(View.VISIBLE);
				if (progress >= 0) {
					String result = String.format("%.2f", progress);
					holder.tvProgressInfo.setText("已下载" + result + "%");
				}

				holder.infoPan.setVisibility(View.GONE);
				holder.info2.setVisibility(View.GONE);

			}
		}

		/**
		 * Draws an ebook row's label and panels. Packages only show a buy prompt when unbought.
		 * Plain books show progress while downloading, otherwise a label set by progress: 0 means
		 * download, 100 or more means done or buy, anything else means continue. The tag always
		 * matches the action the label shows.
		 */
		private void refleshDownloadInfo(BookBean ebookbean, ViewHolder holder) {
			
			if(ebookbean.getPackageType()!=0){
				holder.infoPan.setVisibility(View.VISIBLE);
				holder.info2.setText("");
				holder.progressPan.setVisibility(View.GONE);
				if (ebookbean.isBuy()) {
					holder.info2.setText("");
				} else {
					holder.info2.setTextColor(Color.RED);
					holder.info2.setText("立即购买");
					holder.info2.setTag(2);
				}
			}else{
				if(ebookbean.isDownload()){
					holder.infoPan.setVisibility(View.GONE);
					holder.progressPan.setVisibility(View.VISIBLE);
					holder.progress.setProgress(ebookbean.getProgress());
					holder.tvProgressInfo.setText("已下载" + String.valueOf(ebookbean.getProgress()) + "%");
				}else{
					holder.infoPan.setVisibility(View.VISIBLE);
					holder.progressPan.setVisibility(View.GONE);
					if (ebookbean.getProgress() == 0) {
						holder.info2.setVisibility(View.VISIBLE);
						holder.info2.setTextColor(Color.GRAY);
						holder.info2.setText("立即下载");
						holder.info2.setTag(0);
					} else if (ebookbean.getProgress() >= 100) {
						// Clamps to 100 and saves it, so a book reported over 100% is stored as
						// exactly complete.
						ebookbean.setProgress(100);
						DBAdapter.createDBAdapter(mcontext).updateDownP(
								ebookbean.getId(),
								SharedUtil.getUserKey(mcontext), 100);
						if (ebookbean.isBuy()) {
							holder.info2.setText("");
							holder.info2.setTag(1);
						} else {
							
							holder.info2.setTextColor(Color.RED);
							holder.info2.setText("立即购买");
							holder.info2.setTag(2);
							holder.info2.setVisibility(View.VISIBLE);
							// A book whose free pages equal its total pages (total above 0) can be
							// read in full, so it gets no buy prompt even when unbought.
							if(ebookbean.getTotal_pages()>0&&ebookbean.getFree_pages()==ebookbean.getTotal_pages()){
								holder.info2.setText("");
								holder.info2.setTag(1);
							}
						}

					} else {
						holder.info2.setVisibility(View.VISIBLE);
						holder.info2.setTextColor(Color.GRAY);
						holder.info2.setText("继续下载");
						holder.info2.setTag(0);
					}
				}
			}
		}

		/**
		 * Plays the cover-zoom effect and then opens the item. The cover is copied into the
		 * overlay at the row's screen position and scaled up to fill the content area. When the
		 * animation ends, the reader or the tiku screen starts. A null `ebookbean` means a tiku
		 * entry.
		 */
		private void showOpenAnimation(final ViewHolder holder,
				final BookBean ebookbean, final OffLineTikuBean tikubean) {
			String str;
			if (ebookbean == null) {
				str = SharedUtil.getTkBigPic(mcontext, tikubean.getQuestionID());
			} else {
				str = ebookbean.getPic().replace("thumb", "thumb_Big");
			}
			// The large cover replaces the overlay image whenever it arrives; until then the row's
			// current cover drawable is shown.
			SCApplication.mQueue.add(new ImageRequest(str
					, new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap loadedImage) {
							if (loadedImage!=null) {
										try {
											mOpenBookFace.setImageDrawable(new BitmapDrawable(loadedImage));
										} catch (Exception e) {
											e.printStackTrace();
										}	
							}
						}
					}, 0, 0, Bitmap.Config.RGB_565, null));
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mOpenBookView.setLayoutParams(rp);
			mOpenBookView.setVisibility(View.INVISIBLE);
			Drawable book = holder.bookFace_bg.getDrawable();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) faceWidth, (int) faceHeight);
			int[] location2 = new int[2];
			holder.bookFace_bg.getLocationOnScreen(location2);
			System.out.println("" + location2[0] + "," + location2[1]);
			// Places the cover centred on a point 60 dp into the row's cover, 15 dp below its top,
			// in overlay coordinates (without the status bar).
			params.leftMargin = location2[0]
					+ DensityUtil.dip2px(mcontext, 60) - (int) faceWidth / 2;
			params.topMargin = location2[1] + DensityUtil.dip2px(mcontext, 15)-
					ViewUtil.getStatusBarHeight(mcontext);
			// Keeps the cover's top inside the content area, between 0 and `rootHeight` −
			// `faceHeight`.
			float maxpadding = rootHeight - faceHeight;
			if (params.topMargin < 0) {
				params.topMargin = 0;
			}
			if (params.topMargin > maxpadding) {
				params.topMargin = (int) maxpadding;
			}
			mOpenBookFace.setLayoutParams(params);
			mOpenBookFace.setPadding(0, 0, 0, 0);
			mOpenBookFace.setImageDrawable(book);
			// Waits 100 ms so the overlay has laid out the cover before its screen position is
			// read.
			mOpenBookFace.postDelayed(new Runnable() {

				@Override
				public void run() {
					mOpenBookView.setVisibility(View.VISIBLE);
					int[] location2 = new int[2];
					mOpenBookFace.getLocationOnScreen(location2);
					System.out.println("" + location2[0] + "," + location2[1]);
					// The pivot is the cover's position as a fraction of the room left around it,
					// so scaling about it makes the cover end up exactly filling the root. For
					// example, with a root width of 1080, a cover width of 190 and x 445, the
					// pivot is 0.5.
					float pointX = location2[0]
							/ (rootWidth - faceWidth);
					float pointY = (location2[1] - ViewUtil.getStatusBarHeight(mcontext)+2)
							/ (rootHeight - faceHeight+2);
							// Clamped to 0..1 so a cover sitting slightly outside the content area
							// still scales to cover it.
							if(pointY<0){
								pointY=0;
							}
							if(pointY>1){
								pointY=1;
							}
					// Scale factors make the cover grow to the root size; the extra 2 px
					// vertically matches the 2 px added to the pivot.
					float scaleX = ((float) rootWidth) / faceWidth;
					float scaleY = (float) ( rootHeight+2) / faceHeight;
					Animation scale = new ScaleAnimation(1, scaleX, 1, scaleY,
							Animation.RELATIVE_TO_SELF, pointX,
							Animation.RELATIVE_TO_SELF, pointY);
					scale.setDuration(500);
					scale.setFillAfter(true);
					scale.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {

						}

						@Override
						public void onAnimationRepeat(Animation arg0) {

						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							if (ebookbean == null) {
								 Intent intent = new Intent();
		                           intent.setClass(
		                                   mcontext,
		                                   OffDoTiKu1Activity.class);
		                           Bundle bundle = new Bundle();
		                           Logger.e("questionID",tikubean.getQuestionID());
		                           bundle.putString("questionID",
		                                   tikubean.getQuestionID());
		                           bundle.putString("questionName",
		                                   tikubean.getQuestionName());
		                           bundle.putString("questionCount",
		                                   tikubean.getQuestionCount());
		                           bundle.putString("questionCharge",
		                                   tikubean.getPrice());
		                           bundle.putString("isBuy",
		                                   tikubean.getIsBuy());
		                           // A free entry (price 0) is passed on as bought. The same value
		                           // goes to the global `Constants.offLineIsBuy`, which the tiku
		                           // screen can read.
		                           if (Double.parseDouble(tikubean.getPrice()) == 0) {
		                               bundle.putString("isBuy", "1");
		                               Constants.offLineIsBuy = "1";
		                           } else {
		                               Constants.offLineIsBuy = tikubean.getIsBuy();
		                           }
		                           intent.putExtra("bundle", bundle);
		                           DownloadFragmentCopy.this
		                                   .startActivity(intent);
		                           // Tiku screens hide the overlay after 100 ms. Books wait 2000
		                           // ms, so the zoomed cover stays until the reader appears.
		                           handler.postDelayed(mOpenBookViewRunnable, 100);
							} else {
								BookUtil.openBook((MainActivity)mcontext, ebookbean, false);
								handler.postDelayed(mOpenBookViewRunnable, 2000);
							}

						}
					});
					mOpenBookFace.startAnimation(scale);
				}
			}, 100);
		}

		/**
		 * Puts a 120 dp overlay over the row's cover and explodes the copied cover after 100 ms,
		 * dismissing the row at the same time. After 900 ms the cover's scale and alpha are reset
		 * and both views hidden for the next animation. `b` chooses the front drawable over the
		 * background one.
		 */
		private void showExplosionAnimator(final int position,
				final ViewHolder holder, boolean b){
			RelativeLayout.LayoutParams face = new RelativeLayout.LayoutParams(
						DensityUtil.dip2px(mcontext, 120),
						DensityUtil.dip2px(mcontext, 120));
			mOpenBookView.setVisibility(View.INVISIBLE);
			int[] location2 = new int[2];
			holder.bookFace.getLocationOnScreen(location2);
			System.out.println("" + location2[0] + "," + location2[1]);
			face.leftMargin = location2[0];
			face.topMargin = location2[1]-
					ViewUtil.getStatusBarHeight(mcontext);
			// Keeps the 120 dp overlay inside the content area, with its top clamped to between 0
			// and `rootHeight` minus 120 dp.
			float maxpadding = rootHeight - DensityUtil.dip2px(mcontext, 120);
			if (face.topMargin < 0) {
				face.topMargin = 0;
			}
			if (face.topMargin > maxpadding) {
				face.topMargin = (int) maxpadding;
			}
			mOpenBookView.setLayoutParams(face);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) faceWidth, (int) faceHeight);
			params.leftMargin = DensityUtil.dip2px(mcontext, 60) - (int) faceWidth / 2;
			params.topMargin = DensityUtil.dip2px(mcontext, 15);
			mOpenBookFace.setLayoutParams(params);
			mOpenBookFace.setPadding(0, 0, 0, 0);
			Drawable book = holder.bookFace_bg.getDrawable();
			mOpenBookFace.setImageDrawable(book);
			if (b) {
				book = holder.bookFace.getDrawable();
				mOpenBookFace.setImageDrawable(book);
			}
			mOpenBookFace.postDelayed(new Runnable() {

				@Override
				public void run() {
					mOpenBookView.setVisibility(View.VISIBLE);
					mOpenBookFace.setVisibility(View.VISIBLE);
					mExplosionField.explode(mOpenBookFace);
					mSelectedPositions.add(position);
					animateDismissAdapter.animateDismiss(mSelectedPositions);
					mSelectedPositions.clear();

					mOpenBookFace.postDelayed(new Runnable() {
						@Override
						public void run() {
							mOpenBookFace.setScaleX(1f);
							mOpenBookFace.setScaleY(1f);
							mOpenBookFace.setAlpha(255f);
							mOpenBookFace.setVisibility(View.GONE);
							mOpenBookView.setVisibility(View.GONE);
						}
					}, 900);

				}
			}, 100);
		}

		/**
		 * Same overlay setup as the explosion. Then for 1 s the overlay moves to the recycle
		 * icon's centre while the cover shrinks to 20%, spins 1800° (five turns) and fades to
		 * half. The overlay is hidden when the cover animation ends.
		 */
		private void showRecycleAnimation(final ViewHolder holder, boolean b) {
			RelativeLayout.LayoutParams face = new RelativeLayout.LayoutParams(
					DensityUtil.dip2px(mcontext, 120),
					DensityUtil.dip2px(mcontext, 120));
			mOpenBookView.setVisibility(View.INVISIBLE);
			int[] location2 = new int[2];
			holder.bookFace.getLocationOnScreen(location2);
			System.out.println("" + location2[0] + "," + location2[1]);
			face.leftMargin = location2[0];
			face.topMargin = location2[1] - ViewUtil.getStatusBarHeight(mcontext);
			// rootheight是根布局的高度
			float maxpadding = rootHeight - DensityUtil.dip2px(mcontext, 120);
			
			if (face.topMargin < 0) {
				face.topMargin = 0;
			}
			if (face.topMargin > maxpadding) {
				face.topMargin = (int) maxpadding;
			}
			mOpenBookView.setLayoutParams(face);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) faceWidth, (int) faceHeight);
			params.leftMargin = DensityUtil.dip2px(mcontext, 60) - (int) faceWidth / 2;
			params.topMargin = DensityUtil.dip2px(mcontext, 15);
			mOpenBookFace.setLayoutParams(params);
			mOpenBookFace.setPadding(0, 0, 0, 0);
			Drawable book = holder.bookFace_bg.getDrawable();
			mOpenBookFace.setImageDrawable(book);
			if (b) {
				book = holder.bookFace.getDrawable();
				mOpenBookFace.setImageDrawable(book);
			}
			mOpenBookFace.postDelayed(new Runnable() {

				@Override
				public void run() {
					mOpenBookView.setVisibility(View.VISIBLE);
					int location[] = new int[2];
					mOpenBookView.getLocationOnScreen(location);
					int location2[] = new int[2];
					iv_recycle.getLocationOnScreen(location2);
					// Offset between the two centres; for example, an icon centre at 1000 and an
					// overlay centre at 300 give a move of 700 px.
					int translateX = location2[0] + iv_recycle.getWidth()/2
							- (location[0] + mOpenBookView.getWidth()/2);
					int translateY = location2[1] + iv_recycle.getHeight()/2
							- (location[1] + mOpenBookView.getHeight()/2);

					Animation translate = new TranslateAnimation(0,
							translateX, 0, translateY);
					translate.setFillAfter(false);
					
					Animation scale = new ScaleAnimation(1, 0.2f, 1, 0.2f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					Animation rotate = new RotateAnimation(0, 1800,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					Animation alpha = new AlphaAnimation(1,0.5f);

					translate.setDuration(1000);
					scale.setDuration(1000);
					rotate.setDuration(1000);
					alpha.setDuration(1000);
					// Scale, rotation and fade share one set with a shared interpolator and run on
					// the cover. The move runs on its parent, so the spinning cover travels with
					// the overlay.
					AnimationSet set = new AnimationSet(true);
					set.addAnimation(scale);
					set.addAnimation(rotate);
					set.addAnimation(alpha);
					set.setFillAfter(true);
					set.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {

						}

						@Override
						public void onAnimationRepeat(Animation arg0) {

						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							mOpenBookView.setVisibility(View.GONE);
						}
					});
					mOpenBookFace.setAnimation(set);
					set.startNow();
					mOpenBookView.startAnimation(translate);
				}
			}, 100);
		}

		/**
		 * Starts an ebook download only when none is running. Without the "immediately" flag it
		 * just redraws the row. Otherwise it queues the download with a handler and marks the bean
		 * as downloading. The handler finds the book's current row through `emap` on every
		 * message, because the row passed in may be reused by then.
		 */
		public void startDownload(final BookBean bean, final ViewHolder holder, final int position) {
			if (!bean.isDownload()) {

				if (!bean.isDownloadImmediately()) {
					holder.progressPan.setVisibility(View.GONE);
					holder.infoPan.setVisibility(View.VISIBLE);

					refleshDownloadInfo(bean, holder);
				} else {
					DownloadUtil.addDownload(mcontext,new Handler() {
						public void handleMessage(Message inMsg) {
							ViewHolder refleshholder = null;
							int visiblePosition = listView
							.getFirstVisiblePosition();
							int lastPosition = listView
									.getLastVisiblePosition();
							// The position is looked up again on every message, because rebinding
							// can move the book to a different row.
							int position=emap.get(bean.getId());
							if (position - visiblePosition >= 0
									&& position - lastPosition <= 0) {
								View view = listView.getChildAt(position
										- visiblePosition);
								if (view != null) {
									refleshholder = (ViewHolder) view.getTag();
								}
							}
							switch (inMsg.what) {
							case 0:
								int progress = (Integer) inMsg.obj;
								// Progress below 1 is stored as 1, because `refleshDownloadInfo`
								// reads a progress of 0 as "never started" and would show the
								// download label during a running download.
								if(progress<1){
									bean.setProgress(1);	
								}else{
									bean.setProgress(progress);
								}
								
								if(refleshholder!=null){
									LinearLayout infoPan = refleshholder.infoPan;
									RelativeLayout progressPan = refleshholder.progressPan;
									ProgressBar progressBar = refleshholder.progress;
									TextView tvProgressInfo = refleshholder.tvProgressInfo;
									if (bean.isDownload()) {
										infoPan.setVisibility(View.GONE);
										progressPan.setVisibility(View.VISIBLE);
									} else {
										infoPan.setVisibility(View.VISIBLE);
										progressPan.setVisibility(View.GONE);
									}
									progressBar.setProgress((int) progress);
									tvProgressInfo.setText("已下载" + progress + "%");
								}
					
								break;
							// Completion: the bean is set to 100% and not downloading, the row is
							// redrawn, and the flag is saved as 0.
							case 1:
								Logger.i(TAG, "download compleate");
								holder.progressPan.setVisibility(View.GONE);
								holder.infoPan.setVisibility(View.VISIBLE);
								bean.setProgress(100);
								bean.setDownload(false);
								if(refleshholder!=null){
									refleshDownloadInfo(bean, refleshholder);
								}
								DBAdapter.createDBAdapter(mcontext).updateDownD(
										bean.getId(),
										SharedUtil.getUserKey(mcontext), 0);
								if (bean.getBook_file().contains("zip")) {
									DownloadUtil.getBookPath(mcontext, bean);
								} else if (bean.getBook_file().contains("epub")) {
									DownloadUtil.getBookPath(mcontext, bean);
								}
								// Three seconds after completion the book opens by itself, but
								// only when the top activity is `MainActivity`, so finishing in
								// the background does not jump into the reader from another
								// screen.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										// 判断当前前台的Activity是否为主界面
									    ActivityManager am = (ActivityManager) mcontext
												.getSystemService(Context.ACTIVITY_SERVICE);

									    ComponentName cn = am.getRunningTasks(1)
												.get(0).topActivity;
										// 需注意，如果更换包名，此处需要一起变更，否则影响直接打开应用中书籍
										if (cn.getClassName().equals("com.alrovia.MainActivity")) {
											BookUtil.checkDownloadComplete(mcontext, bean);
											BookUtil.openBook(mcontext, bean, bean.isBuy());
										}
									}
								}, 3000);
								break;
							// On failure both flags are cleared, so the label returns to a
							// download or continue state instead of staying on progress.
							case 2:
								DialogUtil.showToast(mcontext, bean.getName()
										+ "下载失败!");
								bean.setDownload(false);
								bean.setDownloadImmediately(false);
								if(refleshholder!=null){
									refleshDownloadInfo(bean, refleshholder);
								}
								break;
							}
						}
					}, bean, this,true);
					//刷新进度、完成状态
					bean.setDownload(true);
					
					// The bean is already marked as downloading when this runs, so the row shows
					// the progress panel at once, before the first message.
					refleshDownloadInfo(bean, holder);
				}
			}
		}

	}

	// Runs when `Config.newDownLoad` changes. Any book in `booksList` marked as downloading is
	// paused and saved on the data task manager. Then the list is re-synced and the header
	// redrawn.
	class MyObserver extends ContentObserver {

		public MyObserver(Handler handler) {
			super(handler);

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				handler.post(new Runnable() {

					@Override
					public void run() {


						try {
							if (booksList != null) {	
								TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
									@Override
									public void onTaskNumChanged(int taskNum) {}
									@Override
									public void execute() {
										for (int i = 0; i < booksList.size(); i++) {
											BookBean bean = booksList.get(i);
											if (bean.isDownload()) {
												bean.setDownload(false);
												DBAdapter.createDBAdapter(mcontext).updateDownD(
														bean.getId(),
														SharedUtil.getUserKey(mcontext), 0);
												downloader.pause(bean.getBook_file());																																			
											}
										}
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						refresh();

						reflashHeadView();
						
						
					}
				});
			
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Views of one row, cached as the row's tag. The observers read it back from `getChildAt` to
	// redraw a row without rebinding it.
	private class ViewHolder{
		TextView title;
		TextView info2;
		TextView info3;
		LinearLayout infoPan;
		RelativeLayout progressPan;
		ProgressBar progress;
		CheckBox select;
		ImageView bookFace;
		ImageView bookFace_bg;
		TextView tvProgressInfo;
		ImageView hasNew;
		ImageView hasFeedBack;
		TextView iv_group_choose;
		LinearLayout ll_info_click;
		TextView tv_download_hide;
		RelativeLayout rl_main_info;
		FrameLayout fl_book_info;
		HorizontalScrollView sview;
		int position;
	}
	// Adds a tiku entry to the list, or finds it, and tracks it in `map` and `tmap`. For example,
	// a new entry with 7 rows already listed gets position 7. Appending notifies `productAdapter`,
	// so a list must already have been built.
	public static void addTikuDownLoad(OffLineTikuBean bean){

		MyProductBean mbBean = new MyProductBean();
		mbBean.setType(3);
		int i = checkBean(bean, productlist);
		if (i == -1) {
			if (productlist == null) {
				productlist = new ArrayList<MyProductBean>();
			}
			bean.setPosition(productlist.size());

		mbBean.setTikubean(bean);
			productlist.add(mbBean);
			productAdapter.setList(productlist);
			productAdapter.notifyDataSetChanged();
		
		} else {
			bean.setPosition(i);
		mbBean.setTikubean(bean);
		}
		map.put(bean.getQuestionID(), mbBean);
		tmap.put(bean.getQuestionID(), i == -1 ? productlist.size()-1 : i);
	}
	// Returns the index of the first row whose tiku bean has the same question id, or -1. Ebook
	// rows are skipped, and a null or empty list gives -1.
	private static int checkBean(OffLineTikuBean bean,
			ArrayList<MyProductBean> products) {
		int i = -1;
		if (products == null|| products.size()==0) {
			return i;
		} else
			for (int n = 0; n < products.size(); n++) {
				if(products.get(n).getTikubean()==null){
					continue;
				}
				if (bean.getQuestionID().equals(
						products.get(n).getTikubean().getQuestionID())) {
					i = n;
					return i;
				}

			}
		return i;
	}
// Starts a tiku download when online. State 1 is saved, the bean is registered with the download
// service, and a begin-download broadcast is sent with the question id. The large cover is also
// requested so it is at hand for the open animation. Offline, a toast is shown and nothing
// changes.
private void startTikuDownLoad(final OffLineTikuBean bean){
	try {
		if(HttpUtil.checkNet(mcontext)){
			bean.setDownloadState(String.valueOf(1));
			helper.updateTikuDownloadState(bean);
			DownLoadService.setmDownload(bean.getQuestionID(), bean);
			Intent intent = new Intent();
	        intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
	        intent.putExtra("questionID", bean.getQuestionID());
	        mcontext.sendBroadcast(intent);
	        SCApplication.mQueue.add(new ImageRequest(SharedUtil.getTkBigPic(mcontext, bean.getQuestionID())
					, new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap loadedImage) {
						}
					}, 0, 0, Bitmap.Config.RGB_565, null));
		}else{
			DialogUtil.showToast(mcontext, "联网失败,请稍后重试");
		}
		 
	} catch (Exception e) {
		e.printStackTrace();
	}
}

// Update form of the start sequence. It registers the bean and broadcasts the begin-update action,
// and leaves the download state alone.
private void startTikuUpdate(final OffLineTikuBean bean) {
	try {
		if(HttpUtil.checkNet(mcontext)){
			DownLoadService.setmDownload(bean.getQuestionID(), bean);
			Intent intent = new Intent();
	        intent.setAction(DownLoadSave.MESSAGE_BEGIN_UPDATE);
	        intent.putExtra("questionID", bean.getQuestionID());
	        mcontext.sendBroadcast(intent);
		}else{
			DialogUtil.showToast(mcontext, "联网失败,请稍后重试");
		}
		 

	} catch (Exception e) {
		e.printStackTrace();
	}
}
// On every tiku state change, each entry in `map` is reloaded from the local table and written
// back to `map` and to its `productlist` slot; rows on screen are redrawn. Unlike progress
// changes, this is not throttled, so no state change is skipped.
class TikuDownloadStateObserver extends ContentObserver {

	public TikuDownloadStateObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					Iterator it = map.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry<String, MyProductBean> me = (Entry<String, MyProductBean>) it.next();
						MyProductBean mbean = me.getValue();
						OffLineTikuBean bean = mbean.getTikubean();
						// A missing `tmap` entry throws while unboxing; the outer catch then ends
						// the whole pass, not just this entry.
						int position=tmap.get(bean.getQuestionID());
						OffLineTikuBean offbean;
							if (helper != null) {
								offbean = helper.querryBean(bean.getQuestionID(),bean.getUserID());
							} else {
								continue;
							}
							// An empty loaded id means the entry is no longer stored, so it keeps
							// its old bean and row.
							if(offbean.getQuestionID()==null||offbean.getQuestionID().equals("")){
								continue;
							}
							Log.i("debug更新下载状态", bean.getQuestionID()+":"+offbean.getDownloadState());
							offbean.setPosition(position);
							mbean.setTikubean(offbean);
							// Writing to a key that already exists is not a structural change to a
							// `HashMap`, so the iterator stays valid.
							map.put(offbean.getQuestionID(), mbean);
							productlist.set(position,mbean);	
							int visiblePosition = listView
									.getFirstVisiblePosition();
							int lastPosition = listView
									.getLastVisiblePosition();
							if (position - visiblePosition >= 0
									&& position - lastPosition <= 0) {
								
								View view = listView.getChildAt(position
										- visiblePosition);
								if (view != null) {
									ViewHolder holder = (ViewHolder) view
											.getTag();
									if (holder != null) {
										productAdapter.refleshDownloadTiku(offbean,
												holder);
									}
								}
							}
						
					}				
					productAdapter.setList(productlist);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
}
// Progress form of the state observer, throttled to one pass per 200 ms. For example, changes at
// 0, 150 and 260 ms lead to passes at 0 and 260. Only entries on screen are reloaded, so redraws
// stay cheap.
class TikuDownloadObserver extends ContentObserver {

	public TikuDownloadObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		long time = System.currentTimeMillis();	
		// Changes inside the window are dropped rather than deferred, so the last progress before
		// a pause may not be drawn until the state observer runs.
		if(time - temptime >= 200){
			temptime=time;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						Iterator it = map.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry<String, MyProductBean> me = (Entry<String, MyProductBean>) it.next();
							MyProductBean mbean = me.getValue();
							OffLineTikuBean bean = mbean.getTikubean();
							int position=tmap.get(bean.getQuestionID());
							
							int visiblePosition = listView
									.getFirstVisiblePosition();
							int lastPosition = listView
									.getLastVisiblePosition();
							if (position - visiblePosition >= 0
									&& position - lastPosition <= 0) {
								OffLineTikuBean offbean;
								if (helper != null) {
									offbean = helper.querryBean(bean.getQuestionID(),bean.getUserID());
								} else {
									continue;
								}
								if(offbean.getQuestionID()==null||offbean.getQuestionID().equals("")){
									continue;
								}
								offbean.setPosition(position);
								mbean.setTikubean(offbean);
								map.put(offbean.getQuestionID(), mbean);
								productlist.set(position,mbean);		
								
									View view = listView.getChildAt(position
											- visiblePosition);
									if (view != null) {
										ViewHolder holder = (ViewHolder) view
												.getTag();
										if (holder != null) {
											productAdapter.refleshDownloadTiku(offbean,
													holder);
										}
									}
								
							}
						}
						productAdapter.setList(productlist);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		
		}
	}
}

	// Finishes updates tracked in `umap`. Entries still in state "1" are skipped. Once the state
	// changes, the entry gets a finished toast (3) or a failed toast (2), loses its update mark
	// and leaves `umap`, and its row is redrawn.
	class TikuUpdateStateObserver extends ContentObserver {

		public TikuUpdateStateObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						Iterator it = umap.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry<String, MyProductBean> me = (Entry<String, MyProductBean>) it.next();
							MyProductBean mbean = me.getValue();
							OffLineTikuBean bean = mbean.getTikubean();
							int position=tmap.get(bean.getQuestionID());
							String updateState = SharedUtil.getTikuUpdateState(
									mcontext, bean.getQuestionID());
							// "1" means still updating, so the entry stays in `umap` for the next
							// change.
							if (updateState.equals("1")) {
								continue;
							}
							if (Integer.parseInt(updateState) == 3) {
								DialogUtil.showToast(mcontext, "更新完成");
							}else if(Integer.parseInt(updateState) == 2){
								DialogUtil.showToast(mcontext, "更新失败，请稍后刷新重试");
							}
							bean.setIsUpdate("0");
							mbean.setTikubean(bean);
							// Removing through the iterator is the only way to drop entries from
							// `umap` while looping over it without breaking the iteration.
							it.remove();
							productlist.set(position,mbean);
							
							int visiblePosition = listView
									.getFirstVisiblePosition();
							int lastPosition = listView
									.getLastVisiblePosition();
							if (position - visiblePosition >= 0
									&& position - lastPosition <= 0) {
								
								View view = listView.getChildAt(position
										- visiblePosition);
								if (view != null) {
									ViewHolder holder = (ViewHolder) view
											.getTag();
									if (holder != null) {
										productAdapter.refleshUpdateTiku(bean,
												holder);

									}
								}
							}
							}					
					} catch (Exception e) {
					}
				}
			});

		}
	}
	// Redraws update progress for entries on screen that are still updating, throttled to one pass
	// per 200 ms like the download progress observer.
	class TikuUpdateProgressObserver extends ContentObserver {
		public TikuUpdateProgressObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			long time = System.currentTimeMillis();	
			if(time - updatetime >= 200){
				updatetime=time;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							Iterator it = umap.entrySet().iterator();
							while(it.hasNext()){
								Map.Entry<String, MyProductBean> me = (Entry<String, MyProductBean>) it.next();
								MyProductBean mbean = me.getValue();
								OffLineTikuBean bean = mbean.getTikubean();
								int position=tmap.get(bean.getQuestionID());
								int visiblePosition = listView
										.getFirstVisiblePosition();
								int lastPosition = listView.getLastVisiblePosition();
								if (position - visiblePosition >= 0
										&& position - lastPosition <= 0) {
									
									if (SharedUtil.getTikuUpdateState(mcontext,
											bean.getQuestionID()).equals("1")) {
											View view = listView.getChildAt(position
													- visiblePosition);
											if (view != null) {
												ViewHolder holder = (ViewHolder) view
														.getTag();
												if (holder != null) {
													productAdapter.refleshUpdateTiku(bean,
															holder);
												}
										}
									}					
								}
						}
							
						} catch (Exception e) {
						}
					}
				});
			
			}
		}
	}
	// Deletes the direct files of a directory, without going into subdirectories or removing the
	// directory itself. For a path that is not a directory, it only shows a "file not found"
	// toast.
	public void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				return;
			}

			for (int i = 0; i < childFile.length; i++) {
				childFile[i].delete();

			}
		} else {
			DialogUtil.showToast(mcontext, "文件不存在！");
		}
	}
	// Deletes a single file. A null path, or a path that is not a file, only shows the toast.
	public void deleteFile2(File file) {
		if (file!=null && file.isFile()){
			file.delete();
		}
		else {
			DialogUtil.showToast(mcontext, "文件不存在！");
		}
	}
	// Deletes a file or a whole tree, children first, since a directory that still has entries
	// cannot be deleted.
	public static void remove(File removeFile) {
		if (removeFile.isDirectory()) {
			File[] fileList = removeFile.listFiles();
			for (File file : fileList) {
				remove(file);
			}

			removeFile.delete();
		} else {
			removeFile.delete();
		}
	}

	
	// Dismisses the dialog, hides the notifications for any books in `booksList`, stops the image
	// loader and unregisters the observers registered in `onCreate`.
	@Override
	public void onDestroy() {

			try {
				pd.dismiss();
				if (booksList != null) {
					for (int i = 0; i < booksList.size(); i++) {
						BookBean bean = booksList.get(i);
						DownloadUtil.hiddenDownload(mcontext, bean);
					}
				}
				if (mcontext != null) {
					if (mNewDownloadObserver != null) {
						mcontext.getContentResolver().unregisterContentObserver(
								mNewDownloadObserver);
						mNewDownloadObserver = null;
					}
				}
				mImageLoader.stop();
				if (mTikuDownloadObserver != null) {
					mcontext.getContentResolver().unregisterContentObserver(
							mTikuDownloadObserver);
				}
				if (mTikuDownloadStateObserver != null) {
					mcontext.getContentResolver().unregisterContentObserver(
							mTikuDownloadStateObserver);
				}
				if (mNewEbookDownloadObserver != null) {
					mcontext.getContentResolver().unregisterContentObserver(
							mNewEbookDownloadObserver);
				}
				if (mNewTikuUpdateStateObserver != null) {
					mcontext.getContentResolver().unregisterContentObserver(
							mNewTikuUpdateStateObserver);
				}
				if (mNewTikuUpdateProgressObserver != null) {
					mcontext.getContentResolver().unregisterContentObserver(
							mNewTikuUpdateProgressObserver);
				}
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}
		
		super.onDestroy();
	}
	
	// Pauses every running tiku download tracked in `map`, just as `querylocal` does, and resets
	// every non-"0" update state to "0". The maps themselves are left as they are.
	public void clear() {
		try {
		Iterator it =	map.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, MyProductBean> me = (Entry<String, MyProductBean>) it.next();
			MyProductBean mbean = me.getValue();
			OffLineTikuBean bean = mbean.getTikubean();

			if (Integer.parseInt(bean.getDownloadState()) == 1) {
			
				bean.setDownloadState(String.valueOf(2));
				helper.updateTikuStateAndProgress(bean);
				BaseThread thread = DownLoadService.mDownLoadThreads.get(bean.getQuestionID());
				if (thread != null) {
					thread.stopDownLoad();
				}
				DownLoadService.mDownLoadThreads.remove(bean.getQuestionID());
				DownLoadService.mDownload.remove(bean.getQuestionID());

				TikuFileDownloader downloader = TikuFileDownloader.createFileDownloader(mcontext);
				String fileUrl = "http://mobiletk.edu-platform.example/"
						+ bean.getQuestionID()
						+ "/UpdateFiles._.zip";
				downloader.pause(fileUrl);
			}
			if (!SharedUtil.getTikuUpdateState(mcontext,
					bean.getQuestionID()).equals("0")) {
				SharedUtil.setTikuState(mcontext, bean.getQuestionID(), "0");
			}
		}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	// On each resume the header is redrawn. Unread tiku replies are then fetched, and rows with
	// replies get the feedback icon. Finally, every pending purchase stored in preferences is sent
	// again.
	@Override
	public void onResume() {
		super.onResume();
		try {
			reflashHeadView();
			final String userID = SharedUtil.getTkUserId(mcontext);
			// "-1" and null both mean no tiku user, so no reply check is sent.
			if(userID!=null&&!userID.equals("-1")){
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", userID);
				String tourl = "http://www.edu-platform.example/Topper/Ajax/AppFeedback.ashx?method=GetUnreadTKReply";
				PostResquest.LogURL("接口", tourl, params, "检查题库是否有回复");
				SCApplication.mQueue.add(new PostResquest(params, Method.POST,
						tourl, new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
						    String json = NetUtil.JSONTokener(arg0);
						    List<FeedBackBean> data = ParseJsonUtils
						    		.parseFeedBackBeanJson(json);
						    if(data!=null&&data.size()>0){
						    	for(int i=0;i<data.size();i++){
						    		// Reply ids are matched against question ids in the current
						    		// list; matching rows get `isReply` "1", which `getView` shows
						    		// as the feedback icon after the notify.
						    		for(int j=0;j<productlist.size();j++){
						    			OffLineTikuBean tikubean = productlist.get(j).getTikubean();
						    			if(tikubean!=null&&tikubean.getQuestionID().equals(data.get(i).getQuestinPlanID())){
						    				tikubean.setIsReply("1");
						    			}
								    }		    	
						    	}	
						    	productAdapter.notifyDataSetChanged();
						    	FeedBackTableUtil.insertFeedback(mcontext.getApplicationContext(), data);
						    	}
						}
					}, null));
			}
			
			if (SharedUtil.getUserId(mcontext) != null) {
				final String user_id = SharedUtil.getUserId(mcontext);
				// Each pending order is stored as comma-separated user id, question id, platform
				// and hash code, in that order. An entry with fewer fields throws, and the outer
				// catch stops the remaining orders.
				final ArrayList<String> orderlist = Preferences.checkOrderBeanWithId(mcontext, user_id);
				if (orderlist != null) {
					for (int i = 0; i < orderlist.size(); i++) {
						final String order=orderlist.get(i);
						String []a=order.split(",");
						String userId=a[0];
						String questionID=a[1];
						String plat=a[2];
						String md5_code=a[3];
						Map<String, String> params = new HashMap<String, String>();
						params.put("plat", plat);
						params.put("user", userId);
						params.put("bookid", questionID);
						params.put("tokey", md5_code);
						String loadurl="http://app.edu-platform.example/app/AndroidBuy.ashx?method=BuyNow";
						PostResquest.LogURL("接口", loadurl, params, "产品补单");
						SCApplication.mQueue.add(new PostResquest(params, Method.POST, loadurl, 
								new Response.Listener<String>() {

									@Override
									public void onResponse(String result) {
										String json = NetUtil.JSONTokener(result);
										// The order is removed when the response body is not "1";
										// otherwise it stays for the next resume.
										if (json != null && !json.equals("1")) {
											Preferences.removeOrderBean(mcontext, order);
										}
									}
								}, null));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	// Rebuilds the list from the local database whenever `Config.newEbook` changes, with no
	// purchase sync; failures are only printed.
	class EbookObserver extends ContentObserver{

		public EbookObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);	
			try {
				querylocal();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
}
