/*
 * Shows the contents of a package as one scrolling list: books, offline tkBean (题库) entries,
 * grouped course videos, single new-style videos, files, titles and headers. onCreate settles
 * whether bookBean counts as bought, then sets up the AlivcWindow player, the slide-up video
 * download panel and the list. initData then loads the package detail from the server, or from the
 * local cache when offline, and flattens it into the list that QTAdapter renders. Download
 * progress for books, tkBean entries and videos arrives through BookUtil callbacks,
 * ContentObservers, a VideoDownload listener and onChange, and each of these rebinds only the rows
 * on screen. Purchase screens report back through onActivityResult, which updates the buy flag and
 * rebinds the list.
 */
package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ChildEntity;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.QTDetailEntity;
import com.alrovia.listener.ChangeListener;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.MyRecyclerView;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.alrovia.bean.GroupEntity;
import com.alrovia.bean.QTBookBean;
import com.alrovia.bean.VideoBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.TimeUtil;
import java.util.List;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.util.DensityUtil;
import com.alrovia.view.RoundProgressBar;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.tk.download.TikuFileDownloader;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import com.android.volley.Request;
import com.alrovia.tk.download.BaseThread;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.OpenActivityUtils;
import java.io.File;
import java.text.DecimalFormat;
import com.alrovia.tk.util.Constants;
import android.content.ComponentName;
import android.os.Build;
import android.widget.HorizontalScrollView;
import com.alrovia.tk.DoTiKu1Activity;
import com.alrovia.tk.OffDoTiKu1Activity;
import com.alrovia.tk.download.DownLoadSave;
import com.alrovia.tk.download.DownloadReceiver;
import com.alrovia.view.NoScrollListView;

/**
 *	书籍所有教材
 */
public class QTBookActivity extends BasePermissionActivity implements ChangeListener {

	/**
	 * The activity itself, kept in a field so the inner adapters, observers and anonymous
	 * callbacks can all reach it.
	 */
	private Activity		mContext;

	/**
	 * The package being shown. onCreate and onActivityResult rewrite its buy flag, and rows read
	 * that flag at bind or click time, so a change only shows after a rebind.
	 */
	private BookBean		bookBean;

	/**
	 * Holds the same value as bookBean.getId(), set in onCreate; it is used for request parameters
	 * and video records.
	 */
	private String 			productID;

	/**
	 * Shared throttle timestamp in milliseconds. The book download callback and both tkBean
	 * progress observers skip their work within 200 ms of it and then reset it, so a burst from
	 * one source also holds back the others.
	 */
	private long			updatetime	= 0;

	/**
	 * Loading dialog for the detail request and the purchase sync. The show calls replace it with
	 * the instance that MyProgressDialog.show returns.
	 */
	private MyProgressDialog pd;

	/**
	 * The package type from bookBean. Values 4, 5 and 6 switch initData to the sub-product URL and
	 * parser.
	 */
	private int productType;

	/**
	 * Holds whichever confirm or warning dialog was opened last. Every handler overwrites it, and
	 * its buttons dismiss through this field.
	 */
	private Dialog alert;

	private ImageView iv_top_right;

	/**
	 * Stays null if DownloadTikuHelper.getInstance throws in onCreate. Only refelshAllTiku checks
	 * it for null; the other tkBean paths call it directly.
	 */
	private DownloadTikuHelper helper;

	private MyRecyclerView rv_qt_list;

	private QTAdapter qtAdapter;

	private LinearLayoutManager qtManager;

	/**
	 * videoDialog is the slide-up video download panel. Its tag holds the list position of the
	 * course row that opened it, so closing the panel can rebind that row.
	 */
	private View videoDialog, iv_close_video, v_out_bg;

	/**
	 * Slide animations for videoDialog; both are built in initVideoDialog and also switch the
	 * dimmed background v_out_bg.
	 */
	private TranslateAnimation mShowBottom, mHiddenBottom;

	private TextView tv_download_total, tv_download_progress;

	private RecyclerView rv_video_list;

	private LinearLayoutManager videoManager;

	/**
	 * Adapter for the panel's video list. It is refilled from a course row each time the panel
	 * opens.
	 */
	private VedioDownloadAdapter downloadVideoAdapter;

	private View tv_download_all;

	/**
	 * Maps QTAdapter positions of type-12 video rows that are downloading to their video ids.
	 * onChange rebinds only these positions, so a row that is missing here gets no live progress.
	 */
	private LinkedHashMap<Integer, String>videoDownList = new LinkedHashMap<>();

	/**
	 * The player window. recycleVideo sets it to null, and every play path calls initVideo first
	 * when it is null.
	 */
	private AlivcWindow videoWindow;

	/**
	 * Screen size in pixels from ToolsUtil; index 0 is used as the width when sizing the player.
	 */
	private float[] screen;

	/**
	 * Title colour for a video that is not playing; color_y below marks the one that is playing.
	 */
	private int color_n = 0xFF336699;

	private int color_y = 0xFFFD8985;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Runs before any view work so the base permission activity is initialised first.
		super.onCreate(savedInstanceState);
		mContext = this;
		// Window setup for the video surface: translucent pixel format, fullscreen, and the screen
		// kept on while this page is open.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_qtbook_new);
		
		// The package must arrive as a Serializable "bookBean" extra. Without it the method
		// returns after setContentView, so no adapter, player or listeners are ever set up.
		bookBean = (BookBean) getIntent().getSerializableExtra("bookBean");
		if(bookBean == null){
			return;
		}
		//过期变成未购买
		if(bookBean.isBuy()){
			// An expired purchase for this friend id turns the book back to unbought. This check
			// comes first so the borrow, agent, VIP and free checks below can grant access again.
			if(SharedUtil.getBookExpired(mContext, SharedUtil.getFriendId(mContext), bookBean.getId()) == 1){
				bookBean.setBuy(false);
			}
		}
		//借阅变成已购买
		if(SharedUtil.getBorrow(mContext, bookBean.getId(),"1").equals("1")){
			bookBean.setBuy(true);
		}
		if(getIntent().getBooleanExtra("isXuexiAgent", false)){//如果是学习中心代理商
			bookBean.setBuy(true);
		}
		// In VIP-free mode a book that is not bought can only be used online: offline, a toast is
		// shown and the activity closes. Online, the VIP grant marks it bought.
		if(SharedUtil.isVipFree(mContext, bookBean.getId())){
			if(!HttpUtil.checkNet(QTBookActivity.this) && !bookBean.isBuy()){
				DialogUtil.showToast(QTBookActivity.this, ToolsUtil.getYearVipName(mContext) + "需联网免费使用！");
				mContext.finish();
				return;
			}
			bookBean.setBuy(true);
		}
		if(SharedUtil.isBookFree(mContext, bookBean.getId())){
			bookBean.setBuy(true);
		}
		// Ads are checked only for books that are still unbought after all the grants above. The
		// first call is tagged APPTkReader; its callback runs the check again tagged PackageReader
		// and passes itself as the callback, so it can keep re-arming.
		if(!bookBean.isBuy()){//未购买时显示广告
			ToolsUtil.checkReadAds(mContext, findViewById(R.id.adsView), 1, bookBean.getId(), new Runnable(){
				@Override
				public void run() {
					ToolsUtil.checkReadAds(mContext, findViewById(R.id.adsView), 1, bookBean.getId(), this, "PackageReader");
				}}, "APPTkReader");
		}
		// Touching outside cancels the loading dialog, so the user can dismiss it while a request
		// is still pending.
		pd = new MyProgressDialog(mContext);
		pd.setCanceledOnTouchOutside(true);
		// If getInstance throws, helper stays null, and later tkBean paths depend on it.
		try {
			helper = DownloadTikuHelper.getInstance(mContext);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		productID = bookBean.getId();
		productType = bookBean.getPackageType();
		
		// Reports user activity and sets the reading record before any views are set up. Both
		// calls use this package's id and name.
		NetUtil.UserActive("1", productID, "1", mContext);//用户活跃统计打点
		ToolsUtil.setReading(mContext, "1", productID, bookBean.getName());
		
		View view = findViewById(R.id.top_view);
		((TextView)view.findViewById(R.id.top_title)).setText(bookBean.getName());
		View top_left = view.findViewById(R.id.iv_top_left);
		top_left.setVisibility(View.VISIBLE);
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The top-right button opens the video watch history as a web page for this package.
		// Tourist logins and offline devices are turned away first.
		iv_top_right = (ImageView) view.findViewById(R.id.iv_top_right);
		iv_top_right.setImageResource(R.drawable.epub_more_his);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ToolsUtil.isTouristLogin(mContext, null, 0)){
					return;
				}
				if (!HttpUtil.checkNet(mContext)) {
					DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_need));
					return;
				}
				Intent intent = new Intent(mContext, BookWebActivity.class);
				String url = URL.BaseInterface_WX+ "/studyrecord/videostudyrecord.html?" +
						"id=" + bookBean.getId();
				intent.putExtra("url", url);
				intent.putExtra("title", "观看历史");//观看记录
				intent.putExtra("LEFT_TITLE", "返回");
				intent.putExtra("forbidShare", true);
				mContext.startActivity(intent);
			}
		});
		//分销弹窗
		view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		// A stored share-commission amount for this book, saved under its id plus "fenXiaoInch".
		// It must be non-empty, parse to a number above zero, and the isOpenFenXiao config flag
		// must be on for the share strip to show.
		String fenXiaoInchJson = SharedUtil.getLocalJson(mContext,bookBean.getId() + "fenXiaoInch");

		if(!TextUtils.isEmpty(fenXiaoInchJson) && Double.parseDouble(fenXiaoInchJson) > 0 &&
				ParserJson.isConfigOpen(mContext, "isOpenFenXiao", "1")){//判断是否显示分销弹窗
			ToolsUtil.setFenXiaoView(this,findViewById(R.id.rl_fenxiao),Double.parseDouble(fenXiaoInchJson));
			final View tv_fenxiao_share = findViewById(R.id.iv_fenxiao_btn);
			// Builds the share page: it fills {#name#} in the template title and description and
			// uses the book's own share description when there is one. It also replaces
			// {#productID#} and sets {#platID#} to 0 in the link, appends the friend-id suffix,
			// and makes a QR link from the URL-encoded address. Any exception, such as a missing
			// template or a number that will not parse, is only logged, and nothing opens.
			tv_fenxiao_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.setClass(mContext,FenxiaoShareActivity.class);
						intent.putExtra("stausBar", true);
						intent.putExtra("fenXiaoInch",Double.parseDouble(SharedUtil.getLocalJson(mContext,bookBean.getId() + "fenXiaoInch")));
						intent.putExtra("bookId",bookBean.getId());
						intent.putExtra("function","ProductRead");
						intent.putExtra("packageType", BookUtil.getOldPackageType(bookBean.getPackageType()));
						String netPriceJson = SharedUtil.getLocalJson(mContext,bookBean.getId() + "netPrice");
						// A missing net price is sent as 0 rather than failing the parse.
						intent.putExtra("price",TextUtils.isEmpty(netPriceJson) ? 0 : Double.parseDouble(netPriceJson));
						intent.putExtra("LEFT_TITLE", "返回");
						//分享赚
						ModeBean info = ToolsUtil.getShareProduct(mContext);
						String shareTitle = info.getModeTitle().replace("{#name#}", bookBean.getName());
						String shareDesc = info.getModeDesc().replace("{#name#}", bookBean.getName());
						if(bookBean != null && !TextUtils.isEmpty(bookBean.getShareDescription())){
							shareDesc = bookBean.getShareDescription();
						}
						info.setModeTitle(shareTitle);
						info.setModeDesc(shareDesc);
						info.setModePic(bookBean.getPic());
						Map<String, String> shareMap = new HashMap<String,String>();
						shareMap.put("bookid", bookBean.getId());
						shareMap.put("platnum", "1");        //分享产品
						info.setParams(shareMap);
						String modeUrl = info.getModeUrl().replace("{#productID#}", bookBean.getId()).replace("{#platID#}", "0");
						modeUrl = modeUrl + SharedUtil.getFriendIdWithFenxiao(mContext);
						info.setQRCodeUrl(URL.Get2DUrl + URLEncoder.encode(modeUrl, "UTF-8"));
						info.setModeUrl(modeUrl);
						intent.putExtra("shareBean", info);
						intent.putExtra("shareQRCode", true);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(0,0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Taps anywhere on the info area go through the share button, so both start the same
			// share page.
			findViewById(R.id.ll_fenxiao_info2).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_fenxiao_share.performClick();
				}
			});
		}
		
		screen =  ToolsUtil.getScreenPixelsFloat(mContext);
		
		// The player and the download panel are built before the list, because rows bound later
		// use videoWindow, videoDialog and downloadVideoAdapter.
		initVideo();//初始化播放器
		
		initVideoDialog();
		
		rv_qt_list = (MyRecyclerView)findViewById(R.id.rv_qt_list);
		((SimpleItemAnimator) rv_qt_list.getItemAnimator()).setSupportsChangeAnimations(false);
		qtManager = new LinearLayoutManager(mContext);
		rv_qt_list.setLayoutManager(qtManager);
		// The adapter starts with an empty list. Its constructor already registers the tkBean
		// ContentObservers and starts the pending book download task.
		qtAdapter = new QTAdapter(new ArrayList<ChildEntity>());
		rv_qt_list.setAdapter(qtAdapter);
		
		//获取产品下所有子产品
		initData();
		// Asks for storage permission with an explanation dialog; the content does not wait for
		// the result.
		GPermisson.checkSelfPermissionWithDialog(mContext, GPermisson.GROP_STORAGE, Html.fromHtml("需要授权<font color=#ff3e3e>"
				+ GPermisson.GROP_STORAGE.name + "</font>，用于为您提供正常的产品内容下载服务，避免出现严重报错影响体验。"), false, null);
		
		// Subscribes onChange to the two video download keys, so VideoDownload state and progress
		// changes reach the list.
		bindContentObserver(this, "sc_video_down", "sc_video_down_progress");//监听下载状态
	}

	@Override
	public void onChange(String selfChange) {
		try {
			switch (selfChange) {
			case "sc_video_down":
				if(qtAdapter == null){
					return;
				}
				for (Entry<Integer, String> entry : videoDownList.entrySet()) {
					int key = entry.getKey();
					int first = qtManager.findFirstVisibleItemPosition();
					int end = qtManager.findLastVisibleItemPosition();
					if(!(first <= key && key <= end)){
						continue;
					}
					qtAdapter.notifyItemChanged(key);
				}
				break;
			case "sc_video_down_progress":
				if(qtAdapter == null){
					return;
				}
				// Progress events are dropped whenever ToolsUtil.avoidDuplicate returns true for
				// rv_video_list with 500, the same guard the click handlers use on their views.
				// State changes above are not throttled this way.
				if(ToolsUtil.avoidDuplicate(rv_video_list, 500)){
					return;
				}
				for (Entry<Integer, String> entry : videoDownList.entrySet()) {
					int key = entry.getKey();
					int first = qtManager.findFirstVisibleItemPosition();
					int end = qtManager.findLastVisibleItemPosition();
					if(!(first <= key && key <= end)){
						continue;
					}
					qtAdapter.notifyItemChanged(key);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initVideoDialog(){
		videoDialog = findViewById(R.id.videoDialog);
		// An empty click listener makes the panel consume taps, so they do not reach the list rows
		// behind it.
		videoDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		v_out_bg = findViewById(R.id.v_out_bg);
		iv_close_video = findViewById(R.id.iv_close_video);
		iv_close_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated taps within 500 ms are ignored, so the hide animation cannot be started
				// twice.
				if(ToolsUtil.avoidDuplicate(v, 500)){
					return;
				}
				videoDialog.startAnimation(mHiddenBottom);
				try {
					// The tag is set when a course row opens the panel. Before that it is null,
					// and the cast throws; the catch only logs it.
					int position = (int) videoDialog.getTag();
					qtAdapter.notifyItemChanged(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		tv_download_all = findViewById(R.id.tv_download_all);
		tv_download_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//全部下载,未下载的都下载
				downloadVideoAdapter.downLoadAllVideos();
			}
		});
		// A long press on the panel's size header offers to delete every cached video of the
		// course shown.
		findViewById(R.id.rl_video_download_info).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				downloadVideoAdapter.deleteAllVideoDownload();
				return false;
			}
		});
		tv_download_total = (TextView)findViewById(R.id.tv_download_total);
		tv_download_progress = (TextView)findViewById(R.id.tv_download_progress);
		
		rv_video_list = (RecyclerView)findViewById(R.id.rv_video_list);
		((SimpleItemAnimator) rv_video_list.getItemAnimator()).setSupportsChangeAnimations(false);
		videoManager = new LinearLayoutManager(mContext);
		rv_video_list.setLayoutManager(videoManager);
		downloadVideoAdapter = new VedioDownloadAdapter(mContext, new ArrayList<>());
		rv_video_list.setAdapter(downloadVideoAdapter);
		
		//top->bottom
		mHiddenBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 1);
		mHiddenBottom.setDuration(500);
		mHiddenBottom.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The dim background is cleared as soon as hiding starts, and the panel is set to
				// GONE only when the slide ends, so it stays visible while it moves.
				v_out_bg.setBackgroundResource(R.color.transparent);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				videoDialog.setVisibility(View.GONE);
			}
		});
		//bottom->top
		mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				1, Animation.RELATIVE_TO_SELF, 0);
		mShowBottom.setDuration(500);
		mShowBottom.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The panel becomes visible when the slide-in starts; the background is only
				// dimmed once it is fully in place.
				videoDialog.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				v_out_bg.setBackgroundResource(R.color.half_transparent);
			}
		});
	}

	private void initData() {// 网络获取
		// With no network, the list is built from the detail cached by an earlier successful load.
		// With no cache the list stays empty, and no dialog or request is made.
		if (!HttpUtil.checkNet(mContext)) {//本地
			QTDetailEntity qTDetailEntity = SharedUtil.getQtBookNew(mContext, bookBean.getId());
			if (qTDetailEntity != null) {
				ArrayList<ChildEntity> showList = getShowList(qTDetailEntity);//添加所有子产品
				qtAdapter.setList(showList);
				qtAdapter.notifyDataSetChanged();
				
				// Autoplay runs only after the list is set, because startVideo searches the
				// adapter's rows.
				checkVideoRecord();
			}
			return;
		}
		// The loading dialog shows only if it is not already up, so overlapping loads do not stack
		// dialogs.
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, getResources().getString(R.string.loading),
					true, null);
		}

		Map<String, String> map = new HashMap<String, String>();
		// book_id and ebookId both carry bookBean's id, since productID was copied from it in
		// onCreate.
		map.put("book_id", productID);
		map.put("ebookId", bookBean.getId());
		map.put("isShowCourse", "1");
		map.put("isShowPreSell", "1");
		map.put("isShowTuShu", "1");
		map.put("isShowFile", "1");
		map.put("isShowJiangYi", "1");
		String url = URL.GetQuanTaoBooks;
		// Package types 4, 5 and 6 use the element endpoint and are parsed again below with the
		// newer parser.
		if(ToolsUtil.in(productType, new int[]{4,5,6})){//子产品
			url = URL.GetProductElements;
		}
		PostResquest.LogURL("接口", url, map, "套装下所有子产品");
		PostResquest request = new PostResquest(map, Method.POST, url,new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try{
					String json = NetUtil.JSONTokener(response);
					// The plain parse always runs first. For sub-products its result is replaced
					// by qtDetailParserNew with the same JSON, so only one of the two results is
					// used.
					QTDetailEntity qTDetailEntity = ParserJson.qtDetailParser(json,false);
					boolean isSubProduct = ToolsUtil.in(productType, new int[]{4,5,6});
					if(isSubProduct){
						qTDetailEntity = ParserJson.qtDetailParserNew(json,true);//子产品需要调整数据
					}
					if (qTDetailEntity != null) {
						// The steps run in this order: cache the JSON for offline use, link the
						// member ids, replace and redraw the list, check for tkBean updates, then
						// autoplay. Any exception jumps to the catch, which shows the error toast
						// and skips the remaining steps.
						SharedUtil.setQtBook(mContext, bookBean.getId(), json, isSubProduct);
						
						linkQTBook(qTDetailEntity);
						
						ArrayList<ChildEntity> list = getShowList(qTDetailEntity);//添加所有子产品
						qtAdapter.setList(list);
						qtAdapter.notifyDataSetChanged();
						
						checkTkUpdate(qTDetailEntity);
						
						checkVideoRecord();
					}
					
					// A null parse result leaves the list as it was, but the dialog is still
					// closed.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}catch (Exception e) {
					e.printStackTrace();
					PostResquest.showError(mContext);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		},new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Covers server errors, timeouts and no connection alike: a toast is shown and the
				// dialog closes, and the list keeps whatever it showed before.
				PostResquest.showError(mContext);//服务器错误/请求超时/网络无连接
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		});
		SCApplication.mQueue.add(request);
	}

	/**
	 * Plays the video named by the "videoId" extra, if any. It is called after each list fill, so
	 * an extra that matches no row does nothing.
	 */
	private void checkVideoRecord() {
		try{//有指定视频时自动播放
			String videoId = getIntent().getStringExtra("videoId");
			if (!TextUtils.isEmpty(videoId)) {
				Logger.d(getClass().getSimpleName(),"自动播放====>>>" + videoId);
				qtAdapter.startVideo(videoId);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取题库更新
	 */
	private void checkTkUpdate(final QTDetailEntity qTDetailEntity){
		// An empty or null list, such as when no tkBean entry has finished downloading, means no
		// request is sent.
		String checkList = getCheckList(qTDetailEntity);
		if (!TextUtils.isEmpty(checkList)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("QuePlans", checkList);
			// The token is the 32-character MD5 of the comma list wrapped in a fixed prefix and
			// suffix, so the server can check it matches the QuePlans parameter.
			String loginKey = MD5Util.md5To32("GetVersions_"+ checkList +"_scxuexi");
			map.put("token", loginKey);
			PostResquest.LogURL("接口", URL.GetVersions, map, "检查题库更新");
			Response.Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String json = NetUtil.JSONTokener(response);
					// The map of downloaded entries is rebuilt when the response arrives.
					// ParserJson compares it with the server versions and returns the ones that
					// need an update.
					HashMap<String, OffLineTikuBean> updateList = getUpdateList(qTDetailEntity);
					ArrayList<OffLineTikuBean> checkList = ParserJson.getNeedUpdateList(mContext, json, updateList);
					if(checkList != null && checkList.size() > 0){
						qtAdapter.setTkUpdateList(checkList);
					}
				}
			};
			// No error listener is passed, so a failed version check changes nothing on screen.
			PostResquest request = new PostResquest(map, Method.POST, URL.GetVersions, listener, null);
			SCApplication.mQueue.add(request);
		}
	}

	/**
	 * Joins the ids of fully downloaded tkBean entries into one comma list. For example, keys "12"
	 * and "34" give "12,34," and the trailing comma is cut to "12,34". The order follows HashMap
	 * iteration, not list order.
	 */
	private String getCheckList(QTDetailEntity qTDetailEntity){
		if(qTDetailEntity == null){
			return null;
		}
		try {
			StringBuffer stringBuffer = new StringBuffer();
			HashMap<String, OffLineTikuBean> updateList = getUpdateList(qTDetailEntity);
			for (Entry<String, OffLineTikuBean> entry : updateList.entrySet()) {
				stringBuffer.append(entry.getKey()).append(",");
			}
			String check = stringBuffer.toString();
			// With no entries the buffer is empty, and the empty string is returned, which
			// checkTkUpdate treats as nothing to check.
			if(stringBuffer.length() > 0){
				check = stringBuffer.substring(0, stringBuffer.length() - 1);
			}
			return check;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 返回已下载完成的题库，以题库ID为键
	private HashMap<String, OffLineTikuBean> getUpdateList(QTDetailEntity detailEntity) {
		// Returns null for a null detail and also when anything inside throws, for example when
		// helper is null.
		if (detailEntity == null)
			return null;
		try {
			HashMap<String,OffLineTikuBean> map = new HashMap<>();
			OffLineTikuBean tiku = null;
			String stud_id = SharedUtil.getTkUserId(mContext);
			if(stud_id==null||stud_id.equals("")){
				// With no tkBean user id, the local records saved under user "0" are checked.
				stud_id = "0";
			}
			for (GroupEntity group : detailEntity.groups) {
				for (ChildEntity entity : group.children) {
					if (entity.tkBean != null) {
						tiku = entity.tkBean;
						OffLineTikuBean db = helper.checkTikuDown(tiku.getQuestionID(), stud_id);
						if (db != null && db.getDownloadState() != null) {
							// Only download state "3" counts; entries with no local record or
							// another state are left out.
							if (db.getDownloadState().equals(String.valueOf(3)))
								map.put(tiku.getQuestionID(), tiku);
						}
					}
				}
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Flattens the detail into rows tagged by platnum: "head" first, then "description", then for
	 * each group a "title" row, its children and a group "description", and finally "foot".
	 * getItemViewType maps these tags to layouts. If anything throws, the rows built so far are
	 * returned.
	 */
	private ArrayList<ChildEntity> getShowList(QTDetailEntity objs) {
		ArrayList<ChildEntity> list = new ArrayList<ChildEntity>();
		try {
			ChildEntity entity = new ChildEntity();
			entity.platnum = "head";
			StringBuffer hintBuffer = new StringBuffer();

			// Package types 3 and 6 and types 2 and 5 each get their own opening phrase; every
			// other type uses the general one.
			switch (bookBean.getPackageType()) {
			case 3:
			case 6:
				hintBuffer.append("本大礼包共包括");
				break;
			case 2:
			case 5:
				hintBuffer.append("本视频课程共包括");
				break;
			default:
				hintBuffer.append("本全套资料共包括");
			}
			
			// The software-product count is books plus tkBean entries. For example, with 2 books,
			// 1 entry and 3 videos the text reads: opening phrase, red 3, red 1, red 3 videos with
			// the total time, and the list separators.
			if (objs.ebookNum+objs.tkNum > 0) {
				hintBuffer.append("<font color=" + "#ff605b" + ">" + (objs.ebookNum+objs.tkNum) + "</font>" + "种软件产品、");
			}
			
			if (objs.tkNum > 0) {
				hintBuffer.append("<font color=" + "#ff605b" + ">" + objs.tkNum + "</font>" + "种题库、");
			}

			if (objs.videoNum > 0) {
				hintBuffer.append("<font color=" + "#ff605b" + ">" + objs.videoNum + "</font>" + "个视频 (共" + TimeUtil.stringForTime5(objs.videoSeconds,"#ff605b") + ") 、");
			}
			
			// Every part ends with the list separator, so one is always left before the final full
			// stop. Replacing "、。" with "。" removes it; with no parts the text is just the opening
			// phrase and the full stop.
			String hinttext = hintBuffer.append("。").toString();
			entity.text = hinttext.replace("、。", "。");
			list.add(entity);

			ChildEntity description = new ChildEntity();
			description.platnum = "description";
			StringBuffer descriptionBuffer = new StringBuffer();
			switch (bookBean.getPackageType()) {
			case 3:
			case 6:
				descriptionBuffer.append("本大礼包详细的");
				break;
			case 2:
			case 5:
				descriptionBuffer.append("本视频课程详细的");
				break;
			default:
				descriptionBuffer.append("本全套资料详细的");
			}
			
			if (objs.ebookNum > 0) {
				descriptionBuffer.append("电子书、");
			}
			
			if (objs.tkNum > 0) {
				descriptionBuffer.append("题库、");
			}

			if (objs.videoNum > 0) {
				descriptionBuffer.append("视频、");
			}
			
			// The same trimming for the description: "、文" becomes "文", so "…视频、文件列表如下：" loses the
			// separator before the closing words.
			String descriptiontext = descriptionBuffer.append("文件列表如下：").toString();
			description.text = descriptiontext.replace("、文", "文");
			list.add(description);

			for (GroupEntity group : objs.groups) {
				ChildEntity title = new ChildEntity();
				title.platnum = "title";
				title.text = group.title;
				list.add(title);
				
				// Children are added as-is, so their own platnum decides their row type.
				for (ChildEntity child : group.children) {
					list.add(child);
				}
				
				ChildEntity groupDescription = new ChildEntity();
				groupDescription.platnum = "description";
				groupDescription.text = group.description;
				list.add(groupDescription);
			}
			
			// Applies only with no ebooks or question banks and exactly one group with exactly one
			// child. That single video gets the value 1 in the adapter's videoMap.
			if (objs.ebookNum+objs.tkNum <= 0 && objs.groups.size()==1 && objs.groups.get(0).children.size()==1) {
				ChildEntity unique = objs.groups.get(0).children.get(0);
				if(unique.videoBean!=null) {
					qtAdapter.videoMap.put(unique.videoBean.getCourseOrderId(), 1);
				}
			}
			
			ChildEntity foot = new ChildEntity();
			foot.platnum = "foot";
			list.add(foot);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	// 关联特定的电子书
	private void linkQTBook(QTDetailEntity objs) {
		// Collects plat 1 for book children whose platnum is "1" and plat 3 for every tkBean
		// child. The ids must parse as int; otherwise the exception ends onResponse in its catch,
		// before the list is set.
		List<QTBookBean> list = new ArrayList<QTBookBean>();
		for (GroupEntity group : objs.groups) {
			for (ChildEntity child : group.children) {
				if (child.bookBean != null && child.platnum.equals("1")) {
					QTBookBean qtBook = new QTBookBean();
					qtBook.setPlat(1);
					qtBook.setId(Integer.parseInt(child.bookBean.getId()));
					list.add(qtBook);
				}
				
				if (child.tkBean != null) {
					QTBookBean qtBook = new QTBookBean();
					qtBook.setPlat(3);
					qtBook.setId(Integer.parseInt(child.tkBean.getQuestionID()));
					list.add(qtBook);
				}
			}
		}
		// Nothing is stored when the package has no book or tkBean members.
		if (list.size()>0) {
			SharedUtil.LinkQTBook(mContext, bookBean.getId(), list);
		}
	}

	private void initVideo() {
		// The player reports each video it starts through onVideoRecord. That call saves the watch
		// record under this package and rebinds the course row, so the playing title is coloured.
		videoWindow = new AlivcWindow(mContext,new AlivcWindow.VideoCallback() {
			
			@Override
			public void showWebVideo(int itemId) {
				
			}
			
			@Override
			public void onVideoRecord(VideoBean video) {
				try {
					SharedUtil.setVideoRecord(mContext,video.getId(), productID, bookBean.getName(), bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(),video.getName());

					qtAdapter.videoChange(video);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void closeAudio() {

			}
		});
		((RelativeLayout) findViewById(R.id.root_view)).addView(videoWindow.getLayout(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Closes playback and detaches the player layout. The field is set to null so the next play
	 * call builds a fresh window through initVideo.
	 */
	private void recycleVideo() {
		try {
			if (videoWindow!=null) {
				videoWindow.closeVideo();
				((RelativeLayout) findViewById(R.id.root_view)).removeView(videoWindow.getLayout());
				videoWindow = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the adapter's observers and the player. qtAdapter is null if onCreate returned
		// early; the resulting exception is only logged.
		super.onDestroy();
		try {
			qtAdapter.destroy();
			recycleVideo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// While the player is in full-screen mode, stopFullPlay handles Back; only when it returns
		// false does Back close the activity.
		if (videoWindow!=null&&videoWindow.stopFullPlay()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Landscape sets video type 1 and every other orientation sets 0, so the player follows
		// each rotation.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logger.e("", "当前屏幕为横屏");
			if (videoWindow!=null){
				videoWindow.setVideoType(1);
			}	
		} else {
			//显示为竖屏
			Logger.e("", "当前屏幕为竖屏");
			if (videoWindow!=null){
				videoWindow.setVideoType(0);
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 42 is used by both the direct purchase and the VIP purchase buttons. The VIP state
		// and the locally stored product are checked again, and the player gets the updated bean.
		// Any exception here is ignored without logging.
		if (requestCode==42) {
			if(bookBean==null)
				return;
			if (SharedUtil.isVipFree(mContext, bookBean.getId())) {
				bookBean.setBuy(true);
				qtAdapter.notifyDataSetChanged();
			}
			try {
				BookBean local_bookBean = ((BookBean) SharedUtil.getLocalProduct(mContext, 1, Integer.parseInt(bookBean.getId()), null));
				if (local_bookBean!=null&&local_bookBean.isBuy()) {
					bookBean.setBuy(true);
					qtAdapter.notifyDataSetChanged();
				}
				if (videoWindow!=null) {
					videoWindow.onPayResult(bookBean);
				}
			} catch (Exception e) {
				
			}
		}else if(requestCode==41&&resultCode==-1){
			// A purchase sync needs a user key; without one the result is ignored.
			final String down_key = SharedUtil.getUserKey(mContext);
			if(TextUtils.isEmpty(down_key))
				return;
			if (pd!=null&&!pd.isShowing()) {
				pd = pd.show(mContext, "正在同步购买记录...", true, null);
			}
			try {
				SCApplication.mQueue.add(new RSAResquest(1, URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(mContext, bookBean.getId()),				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							BookBean myBookBean = ParserJson.bookDetailParser(NetUtil.JSONTokener(response), bookBean.getId());
							// A confirmed purchase makes sure a download record exists for this
							// book and user key, inserting it if missing, and then marks it
							// through updateDownB.
							if (myBookBean!=null&&myBookBean.isBuy()) {
								bookBean.setBuy(true);
								
								if (!DBAdapter.createDBAdapter(mContext).queryDown(bookBean.getId(), down_key)) {
									DBAdapter.createDBAdapter(mContext).insertDown(bookBean.getId(), bookBean.getName(), bookBean.getBook_file(), down_key, 0, 1, bookBean.isDownload()?1:0,
											bookBean.getPic(), bookBean.getVersion(),false,bookBean.getPackageType(),bookBean.getPackageCount(),bookBean.getBook_file_back() == null?"":bookBean.getBook_file_back(),
											bookBean.getTotal_pages(), bookBean.getFree_pages());
								}
								DBAdapter.createDBAdapter(mContext).updateDownB(bookBean.getId(), down_key, 1, bookBean.getPackageType());
							}else if (SharedUtil.isVipFree(mContext, bookBean.getId())) {
								bookBean.setBuy(true);
							}
							qtAdapter.notifyDataSetChanged();
							if (videoWindow!=null) {
								videoWindow.onPayResult(bookBean);
							}
							if (pd!=null&&pd.isShowing()) {
								pd.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
						if (pd!=null&&pd.isShowing()) {
							pd.dismiss();
						}
					}
				}));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode==106) {
			try {
				BookUtil.beginBookDownloadTask(mContext, qtAdapter.callback,qtAdapter.downloader);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Backs the slide-up download panel. setList puts the course bean at position 0 as a header
	 * row and adds an empty VideoBean at the end as a spacer row. Every position in between is one
	 * video. Progress comes from a VideoDownload listener registered once in the constructor.
	 */
	private class VedioDownloadAdapter extends RecyclerView.Adapter {

		private ArrayList<VideoBean> mList;

		/**
		 * Totals for the shown course: bytes, and a duration summed from getStringTimeToSecond,
		 * which refleshDownloadInfo divides by 3,600,000 to get hours. downloadSize is worked out
		 * again on each refresh.
		 */
		private long totalSize,downloadSize,totalSeconds;

		public VedioDownloadAdapter(Activity activity,ArrayList<VideoBean> videoList) {
			mList = videoList;
			// The listener is added when the adapter is built, in initVideoDialog, so it outlives
			// any one course shown in the panel.
			VideoDownload.getInstance(mContext).addDownloadListener(mContext, new VideoDownload.VideoDownloadListener() {
				
				// 上次刷新进度的时间，用于把刷新限制为每秒一次
				public long temptime;
				@Override
				public void onProgress(final String rateType, float progress) {
					long currenttime = System.currentTimeMillis();
					// Returns early when less than 1000 ms have passed since the last accepted
					// update.
					if (currenttime-temptime<1000) {
						return;
					}
					temptime = currenttime;
					
					Logger.e(rateType, "下载进度"+progress);
					// Row updates are posted to the UI thread, because RecyclerView changes must
					// happen there.
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// getViewIndex gives -1 for an id not in the panel, so the
								// visibility test keeps that update from drawing.
								int index = getViewIndex(rateType);
								int firstVisibleItem = videoManager.findFirstVisibleItemPosition();
								int lastVisibleItem = videoManager.findLastVisibleItemPosition();
								if (firstVisibleItem <= index && index <= lastVisibleItem) {
									// The payload 1 marks this as a partial rebind;
									// onBindViewHolder still rebinds the whole row.
									notifyItemChanged(index,1);
								}
								
								// The size header is refreshed when the whole seconds of temptime
								// divide by 5. For example, 10,000 ms gives 10 seconds and a
								// refresh; 11,000 ms does not. At one update per second this is
								// about every fifth update.
								if (temptime/1000%5==0) {
									refleshDownloadInfo();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				@Override
				public void onFinish(final String rateType, String path) {
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int index = getViewIndex(rateType);
							int firstVisibleItem = videoManager.findFirstVisibleItemPosition();
							int lastVisibleItem = videoManager.findLastVisibleItemPosition();
							if (firstVisibleItem <= index && index <= lastVisibleItem) {
								notifyItemChanged(index,1);
							}
							// A finished video rebinds the whole panel, so its state and buttons
							// change.
							notifyDataSetChanged();
						}
					});
				}
				
				@Override
				public void onError(String error) {
					// An error toasts its message and rebinds the whole panel, so no row keeps
					// showing a stale state.
					DialogUtil.showToast(mContext, error);
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
				
				@Override
				public void onWarn(String alertMsg) {
					DialogUtil.showToast(mContext, alertMsg);
				}
				
				@Override
				public void onFalse(final String rateType,String errorMessage) {
					// A failed video toasts the message and redraws only that row, if it is
					// visible.
					DialogUtil.showToast(mContext, errorMessage);
					
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int index = getViewIndex(rateType);
							int firstVisibleItem = videoManager.findFirstVisibleItemPosition();
							int lastVisibleItem = videoManager.findLastVisibleItemPosition();
							if (firstVisibleItem <= index && index <= lastVisibleItem) {
								notifyItemChanged(index,1);
							}
						}
					});
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Rows start from an empty info layout with no parent, which the spacer row keeps.
			// Types 1 and 2 replace it with the header and video layouts.
			View view = View.inflate(mContext, R.layout.item_null_info, null);
			switch (viewType) {
			case 1:
				view = LayoutInflater.from(mContext).inflate(R.layout.vedio_top, parent,false);
				break;
			case 2:
				view = LayoutInflater.from(mContext).inflate(R.layout.vedio_down_item, parent, false);
				break;
			}
			return new MyViewHolder(view, viewType);
		}

		class MyViewHolder extends RecyclerView.ViewHolder{

			private View iv_video_down;
			private View iv_video_delete;
			private View fl_video_progress;
			private RoundProgressBar video_progress;
			private View tv_download_complete;
			private TextView tv_vedioname;
			private TextView tv_video_time;
			private TextView tv_video_size;

			private TextView tv_vediotypename;
			
			/**
			 * Looks up only the views its view type uses; the other fields stay null.
			 */
			public MyViewHolder(View itemView, int viewType) {
				super(itemView);
				
				switch (viewType) {
				case 1:
					tv_vediotypename = (TextView) itemView.findViewById(R.id.tv_vediotypename);
					tv_vediotypename.setCompoundDrawables(null, null, null, null);
					break;

				case 2:
					iv_video_down = itemView.findViewById(R.id.iv_video_down);
					iv_video_delete = itemView.findViewById(R.id.iv_video_delete);
					fl_video_progress = itemView.findViewById(R.id.fl_video_progress);
					video_progress = (RoundProgressBar) itemView.findViewById(R.id.video_progress);
					tv_vedioname = (TextView) itemView.findViewById(R.id.tv_vedioname);
					tv_video_time = (TextView) itemView.findViewById(R.id.tv_video_time);
					tv_video_size = (TextView) itemView.findViewById(R.id.tv_video_size);
					tv_download_complete = itemView.findViewById(R.id.tv_download_complete);
					break;

				case -1:
					try {
						// The spacer was inflated without a parent, so it has no layout params.
						// This gives it full width and 80dp height, which keeps the last video
						// clear of the panel's edge.
						itemView.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 80.0F)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holdera, int index) {
			final MyViewHolder holder = (MyViewHolder) holdera;
			// Position 0 holds the course bean, so the header shows its course name. The last
			// position holds the empty spacer bean, which is not read.
			final VideoBean bean = mList.get(index);
			int viewType = getItemViewType(index);
			
			switch (viewType) {
			case 1:		//章节
				try {
					holder.tv_vediotypename.setText(bean.getCourseName());
					holder.tv_vediotypename.setBackgroundResource(R.color.white);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case -1:	//占位视图
				break;
				
			case 2:		//单个视频
				try {
					holder.tv_vedioname.setText("•  " + bean.getName());
					// Video length in minutes, rounded: for example, 150,000 from
					// getStringTimeToSecond is 2.5 minutes, shown as "3分钟".
					holder.tv_video_time.setText((int) Math.round(TimeUtil.getStringTimeToSecond(bean.getvTime()) / (1000.0 * 60)) + "分钟");
					holder.tv_video_size.setText(FileUtils.formetFileSize(bean.getvSize()));
					
					// VideoDownload states: 0 not downloaded, 1 in progress with a percent ring, 2
					// complete with the delete button.
					switch (VideoDownload.getInstance(mContext).getDownloadState(mContext, bean)) {
					case 0://默认
						holder.tv_download_complete.setVisibility(View.INVISIBLE);
						holder.iv_video_down.setVisibility(View.VISIBLE);
						holder.iv_video_delete.setVisibility(View.INVISIBLE);
						holder.fl_video_progress.setVisibility(View.INVISIBLE);
						break;

					case 1://进行中
						holder.tv_download_complete.setVisibility(View.INVISIBLE);
						holder.iv_video_down.setVisibility(View.INVISIBLE);
						holder.iv_video_delete.setVisibility(View.INVISIBLE);
						holder.fl_video_progress.setVisibility(View.VISIBLE);
						holder.video_progress.setProgress(VideoDownload.getInstance(mContext).getDownloadPercent(mContext, bean));
						break;

					case 2://已完成
						holder.tv_download_complete.setVisibility(View.VISIBLE);
						holder.iv_video_down.setVisibility(View.INVISIBLE);
						holder.iv_video_delete.setVisibility(View.VISIBLE);
						holder.fl_video_progress.setVisibility(View.INVISIBLE);
						break;
					}

					holder.iv_video_down.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!HttpUtil.checkNet(mContext)) {
								DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_enable));
								return;
							}
							
							// On mobile data the download starts only after the user confirms the
							// size shown in the dialog. On Wi-Fi it starts at once. Both paths
							// switch the row to the progress view and then set the download book
							// before queuing the video.
							if (!HttpUtil.isWifi(mContext)) {//当前网络为非WIFI
								alert = DialogUtil.showAlert(mContext, "温馨提示", 
										"您正在使用移动网络，下载将消耗"+FileUtils.formetFileSize(bean.getvSize())+"流量，是否继续下载？", "仍要下载", "暂不下载", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										
										holder.tv_download_complete.setVisibility(View.INVISIBLE);
										holder.iv_video_down.setVisibility(View.INVISIBLE);
										holder.iv_video_delete.setVisibility(View.INVISIBLE);
										holder.fl_video_progress.setVisibility(View.VISIBLE);
										holder.video_progress.setProgress(VideoDownload.getInstance(mContext).getDownloadPercent(mContext, bean));
										
										VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
										VideoDownload.getInstance(mContext).addVideoDownload(mContext, bean);
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
								return;
							}
							
							holder.tv_download_complete.setVisibility(View.INVISIBLE);
							holder.iv_video_down.setVisibility(View.INVISIBLE);
							holder.iv_video_delete.setVisibility(View.INVISIBLE);
							holder.fl_video_progress.setVisibility(View.VISIBLE);
							holder.video_progress.setProgress(VideoDownload.getInstance(mContext).getDownloadPercent(mContext, bean));
							
							VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
							VideoDownload.getInstance(mContext).addVideoDownload(mContext, bean);

						}
					});
					
					// A long press runs the delete button's handler even when that button is
					// hidden, so the delete confirmation can be reached from any row.
					holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							holder.iv_video_delete.performClick();
							return false;
						}
					});

					holder.iv_video_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A new confirmation opens only if no dialog from alert is already
							// showing.
							if (alert==null || !alert.isShowing()) {
								alert = DialogUtil.showAlert(mContext, "温馨提示", 
										"是否要删除当前视频缓存？", "是", "否", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										
										holder.tv_download_complete.setVisibility(View.INVISIBLE);
										holder.iv_video_down.setVisibility(View.VISIBLE);
										holder.iv_video_delete.setVisibility(View.INVISIBLE);
										holder.fl_video_progress.setVisibility(View.INVISIBLE);
										
										// The video is paused before its cache is deleted, so no
										// transfer is still writing to the files being removed.
										VideoDownload.getInstance(mContext).pauseVideoDownload(mContext, bean);
										VideoDownload.getInstance(mContext).deleteVideoDownload(mContext, bean);
										refleshDownloadInfo();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
							}
						}
					});

					// Tapping the progress ring pauses the download and shows the download button
					// again.
					holder.fl_video_progress.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.tv_download_complete.setVisibility(View.INVISIBLE);
							holder.iv_video_down.setVisibility(View.VISIBLE);
							holder.iv_video_delete.setVisibility(View.INVISIBLE);
							holder.fl_video_progress.setVisibility(View.INVISIBLE);
							
							VideoDownload.getInstance(mContext).pauseVideoDownload(mContext, bean);
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		@Override
		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
	    public int getItemViewType(int position) {
			int result;
			if (position == 0) {
				result = 1;
			} else if (position == mList.size() - 1) {
				result = -1;
			} else {
				result = 2;
			}
			
			return result;
	    }

		/**
		 * Sums size and duration over the given videos only. It then copies the list and adds the
		 * header and spacer, so the totals do not include those two rows.
		 */
		public void setList(VideoBean courseName , ArrayList<VideoBean> list) {
			try {
				totalSize = 0;
				totalSeconds = 0;
				for (VideoBean vede:list) {
					totalSize = totalSize + vede.getvSize();
					if (!TextUtils.isEmpty(vede.getvTime())) {
						totalSeconds = totalSeconds + TimeUtil.getStringTimeToSecond(vede.getvTime());
					}
				}
				mList=new ArrayList<VideoBean>(list);
				mList.add(0,courseName);		//首位插入填充章节，用于区分单个视频
				mList.add(new VideoBean());	//尾部添加占位填充
				notifyDataSetChanged();
				refleshDownloadInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Finds the row of a video id by a linear search; returns -1 when no row matches. Rows
		 * whose id is null are skipped through equals returning false.
		 */
		private int getViewIndex(String vedioId) {
			int result = -1;
			try {
				for (int i = 0; i < mList.size(); i++) {
					if (vedioId.equals(mList.get(i).getId())) {
						result = i;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		/**
		 * 刷新下载内容信息
		 */
		private void refleshDownloadInfo() {
			// With a zero size or duration the labels keep their old text, which also keeps the
			// division below from dividing by zero.
			if (totalSize <= 0 || totalSeconds <= 0) {return;}
			
			try {
				// Total hours, rounded: for example, 5,400,000 ms is 1.5 hours, shown as 2.
				int htotal = (int) Math.round(totalSeconds / (1000.0 * 60 * 60));
				tv_download_total.setText("共" + htotal + "小时/" + FileUtils.formetFileSize(totalSize) + "  可用空间"
						+ FileUtils.formetFileSize(ToolsUtil.getSDFreeByte()));

				downloadSize = 0;
				for (VideoBean bean:mList) {
					if (!TextUtils.isEmpty(bean.getId())) {
						// Adds up the bytes stored so far for each row that has an id, using the
						// first value of getDownloadLength.
						int[] length = FileDownloader.createFileDownloader(mContext).getDownloadLength(bean.getId());
						downloadSize = downloadSize + length[0];
					}
				}
				// Downloaded time is the byte share of the total time, rounded up. For example,
				// 250 MB of 1000 MB over 14,400,000 ms gives 3,600,000 ms, shown as 1 hour.
				int hsize = (int) Math.ceil(downloadSize * totalSeconds / totalSize / (1000.0 * 60 * 60));
				tv_download_progress.setText("已下载" + hsize + "小时/" + FileUtils.formetFileSize(downloadSize));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 下载全部视频
		 */
		public void downLoadAllVideos() {
			// Same rules as the per-video download: no network means a toast, and mobile data asks
			// first and quotes the total size of the course.
			if (!HttpUtil.checkNet(mContext)) {
				DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_enable));
				return;
			}
			
			if (!HttpUtil.isWifi(mContext)) {//当前网络为非WIFI
				alert = DialogUtil.showAlert(mContext, "温馨提示", 
						"您正在使用移动网络，下载将消耗"+FileUtils.formetFileSize(totalSize)+"流量，是否继续下载？", "仍要下载", "暂不下载", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();

						VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
						// The whole mList is handed over, including the header and spacer rows.
						VideoDownload.getInstance(mContext).addVideoDownloadAll(mContext, mList);
						notifyDataSetChanged();
						DialogUtil.showToast(mContext, "所有视频已加入缓存列表");
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				return;
			}
			
			VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
			VideoDownload.getInstance(mContext).addVideoDownloadAll(mContext, mList);
			notifyDataSetChanged();
			DialogUtil.showToast(mContext, "所有视频已加入缓存列表");

		}

		/**
		 * 删除全部视频缓存
		 */
		public void deleteAllVideoDownload() {
			// Asks first. Confirming stops every running download before deleting this course's
			// caches, then redraws the rows and the size header.
			alert = DialogUtil.showAlert(mContext, "温馨提示", 
					"确认删除所有视频缓存？", "确认", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();

					VideoDownload.getInstance(mContext).stopAllDownload();
					VideoDownload.getInstance(mContext).deleteAllVideoDownloadList(mContext, mList);
					notifyDataSetChanged();
					refleshDownloadInfo();
					DialogUtil.showToast(mContext, "所有视频缓存已清除");
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
		}
	}

	// 视频的列表
	private class VideoAdapter extends BaseAdapter {
		private ArrayList<VideoBean> mList;
		private LayoutInflater mInflate;

		public VideoAdapter(LayoutInflater mInflate, ArrayList<VideoBean> list) {
			this.mList = list;
			this.mInflate = mInflate;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			convertView = mInflate.inflate(R.layout.vedio_item, parent, false);
			try {
				final VideoBean videoBean = mList.get(position);
				final VedioViewHolder holder = new VedioViewHolder();
				holder.tv_vedioname = (TextView) convertView.findViewById(R.id.tv_vedioname);

				// Compares with the player's current video so the playing one gets color_y.
				if (videoWindow != null && videoWindow.isPlay(videoBean)) {
					holder.tv_vedioname.setTextColor(color_y);
				} else {
					holder.tv_vedioname.setTextColor(color_n);
				}

				SpannableString mSpannableString = new SpannableString("•  " + videoBean.getName());
				// The first line has no indent and wrapped lines are indented 13dp, which lines
				// wrapped text up after the bullet.
				mSpannableString.setSpan(
						new LeadingMarginSpan.Standard(0, DensityUtil.dip2px(mContext, 13)), 0,
						mSpannableString.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				holder.tv_vedioname.setText(mSpannableString);

				holder.tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);
				long time = TimeUtil.getStringTimeToSecond(videoBean.getvTime());
				// The duration is divided by 60,000 to get minutes and then rounded: for example,
				// 90,000 gives 1.5, shown as "2分钟".
				Double minu = time / 60000.0;
				holder.tv_video_time
						.setText((int) Math.round(minu) + "分钟");
				holder.tv_video_size = (TextView) convertView.findViewById(R.id.tv_video_size);
				holder.tv_video_size.setText(FileUtils.formetFileSize(videoBean.getvSize()));

				holder.tv_download_complete = convertView.findViewById(R.id.tv_download_complete);
				// 如果已经下载了 显示下载完成
				if (TextUtils.isEmpty(VideoDownload.getInstance(mContext).getDownloadVideo(mContext, videoBean.getId()))) {
					holder.tv_download_complete.setVisibility(View.INVISIBLE);
				} else {
					holder.tv_download_complete.setVisibility(View.VISIBLE);
				}
				holder.ll_play = (LinearLayout) convertView.findViewById(R.id.ll_play);
				holder.ll_play.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {
						try {
							// Offline, only fully downloaded videos (state 2) play; anything else
							// shows a network error. On mobile data, a video that is not
							// downloaded needs confirmation first.
							if (!HttpUtil.checkNet(mContext) &&
									VideoDownload.getInstance(mContext).getDownloadState(mContext, videoBean) != 2) {
								alert = DialogUtil.showAlert(mContext, "温馨提示",
										"网络连接失败，请稍后重试!", "", "确定", null,
										new View.OnClickListener() {
											@Override
											public void onClick(View paramView) {
												alert.dismiss();
											}
										});
								return;
							}
							if (!HttpUtil.isWifi(mContext) &&
									VideoDownload.getInstance(mContext).getDownloadState(mContext, videoBean) != 2) {
								alert = DialogUtil.showAlert(mContext, "温馨提示",
										"你正在使用非WiFi网络\n继续播放需消耗流量",
										"继续", "取消", new View.OnClickListener() {
											@Override
											public void onClick(View paramView) {
												alert.dismiss();
												// 记录看过的视频
												SharedUtil.setVideoRecord(mContext, videoBean.getId(), productID, bookBean.getName(),
														bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(), videoBean.getName());
												// 播放
												if (videoWindow == null) {
													initVideo();
												}
												// Starts the whole course list at this video. The
												// sizes sent are 0, 48dp, the screen width and 48dp
												// plus nine-sixteenths of the width. For a
												// 1080-pixel width that last part is 607 pixels,
												// because of integer division after the int cast.
												videoWindow.startVideoList(position, mList, 0,
														DensityUtil.dip2px(mContext, 48), (int) screen[0],
														(int) screen[0] * 9 / 16 + DensityUtil.dip2px(mContext, 48),
														bookBean);
												// Redraws the list so the new playing title gets its
												// colour.
												notifyDataSetChanged();
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View paramView) {
												alert.dismiss();
											}
										});
							} else {
								// 记录看过的视频
								SharedUtil.setVideoRecord(mContext, videoBean.getId(), productID, bookBean.getName(),
										bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(), videoBean.getName());
								if (videoWindow == null) {
									initVideo();
								}
								videoWindow.startVideoList(position, mList, 0,
										DensityUtil.dip2px(mContext, 48), (int) screen[0],
										(int) screen[0] * 9 / 16 + DensityUtil.dip2px(mContext, 48),
										bookBean);
								notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class VedioViewHolder {
			public TextView tv_vedioname;
			public TextView tv_video_size;
			public TextView tv_video_time;
			public LinearLayout ll_play;
			public View tv_download_complete;
		}
	}

	// 介绍书相关描述 业务
	private class QTAdapter extends RecyclerView.Adapter {

		/**
		 * These constants match the index argument of the show helpers and setOpenButton: 0 for
		 * zip books, 1 for other books, 2 for tkBean entries. Most calls pass the literal number
		 * instead.
		 */
		private final int PRODUCT_PDF = 0;

		private final int PRODUCT_BOOK = PRODUCT_PDF + 1;

		private final int PRODUCT_TK = PRODUCT_BOOK + 1;

		private final int COLOR_RED = Color.parseColor("#ff5f55");

		private final int COLOR_GEAY = Color.parseColor("#bababa");

		protected ImageLoader mImageLoader = ImageLoader.getInstance();

		private ArrayList<ChildEntity> mList;

		/**
		 * options uses the book placeholder, options2 the zhenti link image, and options3 RGB_565
		 * with no placeholder. All three cache on disk only.
		 */
		private DisplayImageOptions options;

		private DisplayImageOptions options2;

		private DisplayImageOptions options3;

		private LayoutInflater inflate;

		/**
		 * Course order ids mapped to 1 mark expanded course rows; a missing key means collapsed.
		 */
		private HashMap<String, Integer> videoMap;

		/**
		 * Screen width in pixels. It sets the width of book rows and is the reference for the
		 * delete-button scroll maths.
		 */
		private final int width;

		private FileDownloader downloader;

		private TikuFileDownloader tikudownloader;

		/**
		 * Built in setList from mList; refelshAllTiku walks it. It is null until the first
		 * setList.
		 */
		private HashMap<String, OffLineTikuBean> tkMap;

		private TikuDownloadStateObserver mTikuDownloadStateObserver;

		private TikuDownloadProgressObserver mTikuDownloadProgressObserver;

		private TikuUpdateStateObserver mNewTikuUpdateStateObserver;

		private TikuUpdateProgressObserver mNewTikuUpdateProgressObserver;

		public QTAdapter(ArrayList<ChildEntity> mList) {
			this.mList = mList;
			inflate = LayoutInflater.from(mContext);
			videoMap = new HashMap<String, Integer>();
			width = ToolsUtil.getScreenPixels(mContext)[0];

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.book_default)
					.showImageForEmptyUri(R.drawable.book_default)
					.showImageOnFail(R.drawable.book_default).cacheInMemory(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();

			options2 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.zhentilink)
					.showImageForEmptyUri(R.drawable.zhentilink)
					.showImageOnFail(R.drawable.zhentilink).cacheInMemory(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();

			options3 = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			downloader = FileDownloader.createFileDownloader(mContext);
			tikudownloader = TikuFileDownloader.createFileDownloader(mContext);

			// Each observer is created with a Handler on the constructing thread, so onChange runs
			// there. destroy must unregister all four.
			mTikuDownloadStateObserver = new TikuDownloadStateObserver(new Handler());
			mContext.getContentResolver().registerContentObserver(
					MyContentProvider.getUri("sc_new_tikudown_state"),
					true, mTikuDownloadStateObserver);

			mTikuDownloadProgressObserver = new TikuDownloadProgressObserver(new Handler());
			mContext.getContentResolver().registerContentObserver(
					MyContentProvider.getUri("sc_new_tikudown_stateandprogress"),
					true, mTikuDownloadProgressObserver);

			mNewTikuUpdateStateObserver = new TikuUpdateStateObserver(new Handler());
			mContext.getContentResolver().registerContentObserver(
					MyContentProvider.getUri("sc_tiku_update_state"),
					true, mNewTikuUpdateStateObserver);

			mNewTikuUpdateProgressObserver = new TikuUpdateProgressObserver(new Handler());
			mContext.getContentResolver().registerContentObserver(
					MyContentProvider.getUri("sc_tiku_update_progress"),
					true, mNewTikuUpdateProgressObserver);

			// callback is a field initializer, so it is already set when the constructor body runs
			// this call.
			BookUtil.beginBookDownloadTask(mContext, callback, downloader);
		}

		private BookUtil.BookDownloadCallBack callback = new BookUtil.BookDownloadCallBack() {
			@Override
			public void onUpdate(final String productid, final float progress) {
				try {
					long nowtime = System.currentTimeMillis();
					// 限制刷新频率
					if ((nowtime - updatetime) < 200) {
						return;
					}
					mContext.runOnUiThread(new Runnable() {
						@Override public void run() {
							try {
								final int itemid = getViewIndex(productid);
								if (itemid < 0) {
									return;
								}
								int first = qtManager.findFirstVisibleItemPosition();
								int last = qtManager.findLastVisibleItemPosition();
								if (first <= itemid && itemid <= last) {
									View v = qtManager.findViewByPosition(itemid);
									// The row is visible, so findViewByPosition returns its view
									// and the holder can be updated without a rebind.
									MyViewHolder holder = (MyViewHolder) rv_qt_list.getChildViewHolder(v);
									showDownProgress(holder, progress, PRODUCT_BOOK);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					updatetime = nowtime;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(final String productid, String result) {
				try {
					Logger.e("下载异常", productid + ":" + result);
					mContext.runOnUiThread(new Runnable() {
						@Override public void run() {
							try {
								final int itemid = getViewIndex(productid);
								if (itemid < 0) {
									return;
								}
								int first = qtManager.findFirstVisibleItemPosition();
								int last = qtManager.findLastVisibleItemPosition();
								if (first <= itemid && itemid <= last) {
									View v = qtManager.findViewByPosition(itemid);
									MyViewHolder holder = (MyViewHolder) rv_qt_list.getChildViewHolder(v);
									// A task that is no longer queued shows the download button
									// again; one still queued shows as paused.
									if (downloader.isTaskExsit(productid) < 0) {
										showUnDown(holder, PRODUCT_BOOK);
									} else {
										showPause(holder, PRODUCT_BOOK);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onComplete(final String productid) {
				try {
					Logger.e("下载完成", productid + ":");
					mContext.runOnUiThread(new Runnable() {
						@Override public void run() {
							try {
								final int itemid = getViewIndex(productid);
								if (itemid < 0) {
									return;
								}
								int first = qtManager.findFirstVisibleItemPosition();
								int last = qtManager.findLastVisibleItemPosition();
								if (first <= itemid && itemid <= last) {
									View v = qtManager.findViewByPosition(itemid);
									MyViewHolder holder = (MyViewHolder) rv_qt_list.getChildViewHolder(v);
									showComplete(holder, PRODUCT_BOOK);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFalse(String mss) {
				DialogUtil.showToast(mContext, mss);
			}
		};

		// 题库下载状态变化
		class TikuDownloadStateObserver extends ContentObserver {

			/**
			 * Download state changes redraw every tkBean row without throttling.
			 */
			public TikuDownloadStateObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				try {
					refelshAllTiku(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 题库下载进度变化
		class TikuDownloadProgressObserver extends ContentObserver {

			public TikuDownloadProgressObserver(Handler handler) {
				super(handler);
			}

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Progress changes are throttled by the shared updatetime, then redraw the
                    // download state.
                    if (currentTimeMillis - updatetime < 200) return;
                    updatetime = currentTimeMillis;
                    refelshAllTiku(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}

		// 题库更新进度变化
		class TikuUpdateProgressObserver extends ContentObserver {

			public TikuUpdateProgressObserver(Handler handler) {
				super(handler);
			}

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Update progress uses the same throttle but redraws the update view (true).
                    if (currentTimeMillis - updatetime < 200) return;
                    updatetime = currentTimeMillis;
                    refelshAllTiku(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}

		// 题库更新状态变化
		class TikuUpdateStateObserver extends ContentObserver {

			public TikuUpdateStateObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				try {
					refelshAllTiku(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
			// Starts from the empty layout, which unknown types such as -1 keep. Types 5 and 6
			// share the book layout.
			View v = inflate.inflate(R.layout.item_null_info, parent, false);
			switch (type) {
			case 1:
				v = inflate.inflate(R.layout.layout_qt_head_info, parent, false);
				break;
			case 2:
				v = inflate.inflate(R.layout.layout_qt_title_info, parent, false);
				break;
			case 3:
				v = inflate.inflate(R.layout.layout_qt_description_info, parent,
						false);
				break;
			case 4:
				v = inflate.inflate(R.layout.item_tool_end, parent, false);
				break;
			case 5:
				v = inflate.inflate(R.layout.layout_qt_book_info, parent, false);
				break;
			case 6:
				v = inflate.inflate(R.layout.layout_qt_book_info, parent, false);
				break;
			case 7:
				v = inflate.inflate(R.layout.layout_qt_video_info, parent, false);
				break;
			case 8:
				v = inflate.inflate(R.layout.layout_qt_before_info, parent, false);
				break;
			case 9:
				v = inflate.inflate(R.layout.item_data_info, parent, false);
				break;
			case 10:
				v = inflate.inflate(R.layout.item_zhenti_info, parent, false);
				break;
			case 11:
				v = inflate.inflate(R.layout.item_qt_book_info, parent, false);
				break;
			case 12:
				v = inflate.inflate(R.layout.item_qt_video_new, parent, false);
				break;
			}
			return new MyViewHolder(v, type);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try{
				final MyViewHolder myHolder = (MyViewHolder) holder;
				final ChildEntity entity = mList.get(position);
				int type = getItemViewType(position);
				switch (type) {
					case 1://购买引导
						myHolder.tv_info.setText(Html.fromHtml(entity.text));
						// The buy bar shows only while the package is unbought.
						if(bookBean.isBuy()){
							myHolder.rl_buy.setVisibility(View.GONE);
						}else{
							myHolder.rl_buy.setVisibility(View.VISIBLE);
						}
						String netPrice = SharedUtil.getLocalJson(mContext, bookBean.getId()+"netPrice");
						String vipPrice = SharedUtil.getLocalJson(mContext, bookBean.getId()+"vipPrice");
						// With no stored prices, any pending request tagged with this row is
						// cancelled before a new one is sent. On success (run_number 1) only
						// position 0 is rebound, and the stored prices are read again there.
						if(TextUtils.isEmpty(netPrice) || TextUtils.isEmpty(vipPrice)) {
							SCApplication.mQueue.cancelAll(myHolder.itemView);
                            RSAResquest requestInclude = new RSAResquest(Request.Method.POST,URL.GetBookDetail_Include_LimitTime,
                                    BookUtil.getBookRequest(mContext, bookBean.getId()),
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            BookBean bookbean2 = ParserJson.bookDetailParser(NetUtil.JSONTokener(response), bookBean.getId());
                                            if (bookbean2 != null && bookbean2.getRun_number() == 1) {
                                                notifyItemRangeChanged(0, 1);
                                            } else {
                                                DialogUtil.showToast(mContext, "价格信息加载失败！");
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    DialogUtil.showToast(mContext, "价格信息加载失败！");
                                }
                            });
							requestInclude.setTag(myHolder.itemView);
							SCApplication.mQueue.add(requestInclude);
						}else {
							double netp = Double.parseDouble(netPrice);
							double vipp = Double.parseDouble(vipPrice);
							// Prices use two decimals, for example 29.9 gives "29.90元". The
							// AbsoluteSizeSpan gets 18dp converted to pixels, so only the price
							// part is larger.
							String direct_buy = new DecimalFormat("#0.00").format(netp) + "元";
							String msg_now = "直接购买\n" + direct_buy;
							SpannableString ss_info = new SpannableString(msg_now);
							int start_info = msg_now.indexOf(direct_buy);
							int end_info = start_info + direct_buy.length();
							ss_info.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 18)), start_info, end_info, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							myHolder.tv_buy_now.setText(ss_info);
							ToolsUtil.hideBuyButton(mContext,myHolder.tv_buy_now);
							// Equal net and VIP prices hide the VIP button. A VIP price of 0
							// changes the label to the free-viewing text.
							if(netp==vipp){
								myHolder.tv_buy_vip.setVisibility(View.GONE);
							}else{
								myHolder.tv_buy_vip.setVisibility(View.VISIBLE);
								String vip_buy = new DecimalFormat("#0.00").format(vipp) + "元";
								String msg_vip = "开通" + ToolsUtil.getYearVipName(mContext) + "再购买\n" + vip_buy;
								if(vipp == 0){
									vip_buy = "免费观看";
									msg_vip = "开通" + ToolsUtil.getYearVipName(mContext) + "\n" + vip_buy;
								}
								SpannableString ss_vip = new SpannableString(msg_vip);
								int start_vip = msg_vip.indexOf(vip_buy);
								int end_vip = start_vip + vip_buy.length();
								ss_vip.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 18)), start_vip, end_vip, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 调整开通vip的字体大小
								myHolder.tv_buy_vip.setText(ss_vip);
								ToolsUtil.hideVipButton(mContext,myHolder.tv_buy_vip);
							}
						}
						myHolder.tv_buy_now.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Buying is skipped once the package counts as bought. Both buy
								// buttons use request code 42, which onActivityResult handles.
								if(bookBean==null || bookBean.isBuy()){
									return;
								}
								Intent intent = new Intent(mContext,PayActivity.class);
								intent.putExtra("bookid",bookBean.getId());
								intent.putExtra("bean",bookBean);
								intent.putExtra("frominfo",false);
								mContext.startActivityForResult(intent, 42);
							}
						});
						myHolder.tv_buy_vip.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OpenActivityUtils.VIPpay(mContext,"month",42);
							}
						});
						break;
					case 3://目录简介
						ChildEntity entity2 = entity;
						if(TextUtils.isEmpty(entity2.text)){
							myHolder.tv_description.setVisibility(View.GONE);
						}else{
							myHolder.tv_description.setVisibility(View.VISIBLE);
							myHolder.tv_description.setText(Html.fromHtml(entity2.text));
						}
						break;
					case 2://目录
						myHolder.tv_title.setText(entity.text);
						break;
					case 5://书籍列表
						ChildEntity e = entity;
						mImageLoader.displayImage(e.bookBean.getPic(), myHolder.iv, options);
						myHolder.tv_name.setText(BookUtil.getBookName(e.bookBean.getName(), 0, 0));
						myHolder.tv_open.setText("立即阅读");
						// Books whose file is missing or does not end in .zip are tracked through
						// the FileDownloader task list. .zip books use their download database row
						// instead.
						if(e.bookBean.getBook_file()==null||!e.bookBean.getBook_file().endsWith(".zip")){
							String oldCid = SharedUtil.getLocalJson(mContext, e.bookBean.getId()+"netDir");
							String oldCover = SharedUtil.getLocalJson(mContext,e.bookBean.getId()+"netCover");
							// The book counts as downloaded only if its stored directory and cover
							// keys exist and BookUtil confirms the files.
							if(TextUtils.isEmpty(oldCid)||TextUtils.isEmpty(oldCover) || !BookUtil.isSingleBookDownLoadComple(mContext, e.bookBean.getId(),oldCid,oldCover)){
								int downloadState = downloader.isTaskExsit(e.bookBean.getId());
                                if (downloadState < 0) {
                                    showUnDown(myHolder, 1);
                                }else{
                                    // A paused task shows as paused. Only the task at index 0 of
                                    // taskList shows its progress; tasks queued behind it show the
                                    // loading icon.
                                    if (downloader.taskList.get(downloadState).pause) {
                                        showPause(myHolder, 1);
                                    }else if (downloadState == 0){
                                        showDownProgress(myHolder, downloader.taskList.get(downloadState).progress, 1);
                                    }else{
                                        showLoading(myHolder, 1);
                                    }
                                }
							}else{
								showComplete(myHolder,1);
							}
						}else {
							if(BookUtil.checkDownloadComplete(mContext, e.bookBean)==null){
								BookBean rb = DBAdapter.createDBAdapter(mContext).queryBean(e.bookBean.getId(), SharedUtil.getUserId(mContext));
								if(rb==null){
									showUnDown(myHolder,0);
								}else{
									// For .zip books with no finished file, the database row
									// decides the view: not downloading with progress of 0 or less
									// means not downloaded, with progress above 0 means paused.
									// Downloading with progress of 0 or less shows loading,
									// otherwise the progress ring.
									if(!rb.isDownload()){
										if(rb.getProgress()<=0){
											showUnDown(myHolder,0);
										}else{
											showPause(myHolder,0);
										}
									}else {
										if(rb.getProgress()<=0){
											showLoading(myHolder,0);
										}else{
											showDownProgress(myHolder,rb.getProgress(),0);
										}
									}
								}
							}else{
								showComplete(myHolder,0);
							}
						}
						myHolder.rl_book_download.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									ChildEntity e = entity;
									if(e.bookBean.getBook_file()==null||!e.bookBean.getBook_file().endsWith(".zip")){
										String oldCid = SharedUtil.getLocalJson(mContext, e.bookBean.getId()+"netDir");
										String oldCover = SharedUtil.getLocalJson(mContext,e.bookBean.getId()+"netCover");
										if(TextUtils.isEmpty(oldCid)||TextUtils.isEmpty(oldCover) || !BookUtil.isSingleBookDownLoadComple(mContext, e.bookBean.getId(),oldCid,oldCover)){
											// Tapping toggles the queued task: a new download
											// starts with the shared callback. A paused task is
											// resumed and the queue restarted, and a running one
											// is flagged to pause.
											int pos = downloader.isTaskExsit(e.bookBean.getId());
                                            if (pos < 0) {
                                                BookUtil.startDownloadSingleBook(mContext,false,e.bookBean.getId(),callback);
                                                showLoading(myHolder, 1);
                                            }else{
                                                if (downloader.taskList.get(pos).pause) {
                                                    downloader.taskList.get(pos).pause = false;
                                                    showLoading(myHolder, 1);
	                                        		BookUtil.beginBookDownloadTask(mContext, callback,downloader);
                                                }else{
                                                    downloader.taskList.get(pos).pause = true;
                                                    showPause(myHolder, 1);
                                                }
                                            }
										}else{
											showComplete(myHolder,1);
										}
									}else {
										// .zip books go through the row tap, where
										// setBookBeanAndRead shows the unsupported-format toast.
										myHolder.rl.performClick();
									}
								}catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						});
						myHolder.rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setBookBeanAndRead(myHolder, entity.bookBean);
							}
						});
						myHolder.ll_open.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myHolder.rl.performClick();
							}
						});
						myHolder.ll_check_detail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BookBean b = entity.bookBean;
								if (!TextUtils.isEmpty(b.getInfo())) {
									Intent intent = new Intent(mContext, BookWebActivity.class);
									intent.putExtra("title", "简介");
									intent.putExtra("url", b.getInfo());
									intent.putExtra("LEFT_TITLE", "详情");
									startActivity(intent);
								}
							}
						});
						myHolder.tv_book_delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									BookBean b = entity.bookBean;
									String userId = SharedUtil.getUserKey(mContext);
									// With no user key, the records under "default" are reset.
									if (userId == null || "".equals(userId)) {
										userId = "default";
									}
									// Pauses the transfer, resets the database rows and the bean,
									// removes the task, and deletes the cache, download record and
									// zip before showing the download button again.
									downloader.pause(b.getBook_file());
									DBAdapter.createDBAdapter(mContext).updateDownD(b.getId(), userId, 0);
									b.setDownload(false);
									b.setRead(0);
									BookUtil.removeDownloadTask(mContext, b.getId());
									BookUtil.deleteBookFileCache(mContext, b.getId(), b.getBook_file(), pd);
									DownloadUtil.deleteDownload(mContext, b);
									DownloadUtil.deleteZip(mContext, b);
									DBAdapter.createDBAdapter(mContext).updateDownAll(b.getId(),userId, 0, b.isBuy()?1:0,0);
									DBAdapter.createDBAdapter(mContext).updateDownR(b.getId(),userId,0);
									b.setProgress(0);
									showUnDown(myHolder,( b.getBook_file()!=null&& b.getBook_file().endsWith(".zip"))?0:1);
									int[] location = new int[2];
									myHolder.tv_book_delete.getLocationOnScreen(location);
									int left = location[0];
									// Scrolls the row back so the delete button goes off screen.
									// For example, a button at x=900 on a 1080-pixel screen gives
									// a scroll of -180.
									int distanceX = left - width;
									myHolder.sview.smoothScrollBy(distanceX, 0);
								}catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						});
						myHolder.sview.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(final View v, MotionEvent event) {
								int action = event.getAction();
								switch (action) {
								case MotionEvent.ACTION_DOWN:
									break;

								case MotionEvent.ACTION_UP:
									int[] location = new int[2];
									myHolder.tv_book_delete.getLocationOnScreen(location);
									final int left = location[0];
									int btn_width = myHolder.tv_book_delete.getWidth()/2;
									// On release, if less than half the delete button is visible
									// the row snaps shut, otherwise it snaps fully open. With
									// width 1080 and a 200-pixel button: left 1000 shows 80, so it
									// scrolls -80 and closes; left 950 shows 130, so it scrolls
									// +70 and puts the button at 880, fully open.
									if((width-left)<btn_width){
										// The snap is posted 20 ms later, so it runs after the
										// scroll view has handled this ACTION_UP, which it still
										// gets because onTouch returns false.
										v.postDelayed(new Runnable() {
											@Override
											public void run() {
												try{
													myHolder.sview.smoothScrollBy(left-width, 0);
												}catch (Exception e2) {
													e2.printStackTrace();
												}
											}
										}, 20);
									}else{
										v.postDelayed(new Runnable() {
											@Override
											public void run() {
												try{
													myHolder.sview.smoothScrollBy(left-width+myHolder.tv_book_delete.getWidth(), 0);
												}catch (Exception e2) {
													e2.printStackTrace();
												}
											}
										}, 20);
									}
									break;
								}
								return false;
							}
						});
						break;
					case 6://离线题库
						ChildEntity e2 = entity;
						mImageLoader.displayImage(e2.tkBean.getQuestionImage(), myHolder.iv, options);
						myHolder.tv_name.setText(BookUtil.getBookName(e2.tkBean.getQuestionName(), 0, 9));
						// refleshTikuInfo runs last, so its download-state view replaces the
						// update progress drawn just before. The hasNew badge set by
						// refleshUpdateTiku stays.
						refleshUpdateTiku(e2.tkBean, myHolder);
						refleshTikuInfo(e2.tkBean,myHolder);
						myHolder.rl_book_download.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								downloadTK(myHolder, entity.tkBean,false);
							}
						});
						myHolder.rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setTikuBeanAndRead(myHolder, entity.tkBean);
							}
						});
						myHolder.tv_book_delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									// Delete order: show the download button, clear the sync
									// dates, stop and forget the service thread, pause and delete
									// the zip, drop cached databases, and set the update state to
									// "0".
									showUnDown(myHolder,2);
									final OffLineTikuBean tikubean = entity.tkBean;
									SharedUtil.setTkSynchroDate(mContext,tikubean.getQuestionID(), 0);
									SharedUtil.setTkCollectSyncDate(mContext, tikubean.getQuestionID(), 0);
									BaseThread baseThread = DownLoadService.mDownLoadThreads.get(tikubean.getQuestionID());
									if (baseThread != null) {
										baseThread.stopDownLoad();
									}
									String down_url = URL.BaseInterface_TKDown + tikubean.getQuestionID() + "/UpdateFiles._.zip";
									tikudownloader.pause(down_url);
									tikudownloader.deleteFile(down_url);
									DownLoadService.mDownLoadThreads.remove(tikubean.getQuestionID());
									DownLoadService.mDownload.remove(tikubean.getQuestionID());
									try{
										DownloadDBHelper.offlinedbs.put(tikubean.getQuestionID(), null);
										OffLineDBHelper.reset(SharedUtil.getFriendId(mContext)+"_"+tikubean.getQuestionID(), null);
									}catch (Exception e1) {
										e1.printStackTrace();
									}
									SharedUtil.setTikuState(mContext,tikubean.getQuestionID(),"0");
									// The stored record is reset 200 ms later with a user id of
									// "0" when none is set. entity.tkBean is replaced by the reset
									// bean so later binds see it.
									myHolder.itemView.postDelayed(new Runnable() {
										@Override
										public void run() {
											try{
												tikubean.setDownloadState(String.valueOf(0));
												tikubean.setProgress("0");
												tikubean.setAllProgress("0");
												tikubean.setProgress("0");
												tikubean.setZipSize("0");
												tikubean.setDownloadSize("0");
												tikubean.setIsUpdate("0");
												String userId = SharedUtil.getTkUserId(mContext);
												if(TextUtils.isEmpty(userId)){
													userId = "0";
												}
												tikubean.setUserID(userId);
												entity.tkBean = tikubean;
												helper.updateTikuStateAndProgress(tikubean);
											}catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, 200);
									new Thread(new Runnable() {

										@Override
										public void run() {
											// The folder is renamed with a time suffix before it
											// is deleted on a background thread. This frees the
											// original path at once for a new download while the
											// old files are removed.
											File old = new File(StorageUtil.getDownloadPath(mContext), "/" + tikubean.getQuestionID());
											if (old.exists()) {
												File newFile = new File(old.getAbsolutePath() + System.currentTimeMillis());
												if (old.renameTo(newFile)) {
													ToolsUtil.deleteFiles(newFile);
												}
											}
										}
									}).start();
									int[] location = new int[2];
									myHolder.tv_book_delete.getLocationOnScreen(location);
									int left = location[0];
									int distanceX = left - width;
									myHolder.sview.smoothScrollBy(distanceX, 0);
								}catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						});
						myHolder.ll_open.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myHolder.rl.performClick();
							}
						});
						myHolder.ll_check_detail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OffLineTikuBean tkb = entity.tkBean;
								if (!TextUtils.isEmpty(tkb.getAbstractUrl())) {
									Intent intent = new Intent(mContext, BookWebActivity.class);
									intent.putExtra("title", "简介");
									intent.putExtra("url", tkb.getAbstractUrl());
									intent.putExtra("LEFT_TITLE", "详情");
									startActivity(intent);
								}
							}
						});
						myHolder.sview.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(final View v, MotionEvent event) {
								int action = event.getAction();
								switch (action) {
								case MotionEvent.ACTION_DOWN:
									break;

								case MotionEvent.ACTION_UP:
									int[] location = new int[2];
									myHolder.tv_book_delete.getLocationOnScreen(location);
									final int left = location[0];
									int btn_width = myHolder.tv_book_delete.getWidth()/2;
									if((width-left)<btn_width){
										v.postDelayed(new Runnable() {
											@Override
											public void run() {
												try{
													myHolder.sview.smoothScrollBy(left-width, 0);
												}catch (Exception e2) {
													e2.printStackTrace();
												}
											}
										}, 20);
									}else{
										v.postDelayed(new Runnable() {
											@Override
											public void run() {
												try{
													myHolder.sview.smoothScrollBy(left-width+myHolder.tv_book_delete.getWidth(), 0);
												}catch (Exception e2) {
													e2.printStackTrace();
												}
											}
										}, 20);
									}
									break;
								}
								return false;
							}
						});
						break;
					case 7://视频聚合
						ChildEntity vez = entity;
						// The course header shows the name and the total duration. The nested list
						// gets a new VideoAdapter on every bind.
						myHolder.tv_name.setText(BookUtil.getBookName(vez.videoBean.getCourseName(), 0, 2));
						myHolder.tv_hour.setText("时长："+TimeUtil.stringForTime4(vez.videoBean.getSeconds()));
						VideoAdapter adapter = new VideoAdapter(inflate, vez.videoBean.getVedios());
                		myHolder.lv_videos.setAdapter(adapter);
                		// Only a videoMap value of 1 expands the course. Tapping the header flips
                		// the entry and rebinds this position.
                		if(videoMap.containsKey(vez.videoBean.getCourseOrderId()) && videoMap.get(vez.videoBean.getCourseOrderId())==1){
                			myHolder.lv_videos.setVisibility(View.VISIBLE);
                			myHolder.iv_up_down.setImageResource(R.drawable.video_up);
                		}else{
                			myHolder.lv_videos.setVisibility(View.GONE);
                			myHolder.iv_up_down.setImageResource(R.drawable.video_down);
                		}
                		myHolder.rl_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(videoMap.containsKey(vez.videoBean.getCourseOrderId()) && videoMap.get(vez.videoBean.getCourseOrderId())==1){
									videoMap.remove(vez.videoBean.getCourseOrderId());
									notifyItemChanged(position);
								}else{
									videoMap.put(vez.videoBean.getCourseOrderId(), 1);
									notifyItemChanged(position);
								}
							}
						});
                		// For bought packages the icon opens the download panel; for others it
                		// just expands the course, like a header tap.
                		if(bookBean.isBuy()){
                			myHolder.iv_video_down.setImageResource(R.drawable.iv_book_download);
							myHolder.iv_video_down.setBackgroundResource(R.drawable.bg_corner_half_trans_99);
							myHolder.iv_video_down.setOnClickListener(new View.OnClickListener() {
                				@Override
                				public void onClick(View v) {
									if(ToolsUtil.avoidDuplicate(v, 500)){
										return;
									}
                					// Checks purchase again at tap time, since the bind-time state
                					// may have changed since.
                					if(!bookBean.isBuy()){
        								DialogUtil.showToast(mContext, "购买该视频后，方可下载");
        								return;
        							}
                					// Closes the player before the panel opens. It then fills the
                					// panel from this course, stores the position as the panel's
                					// tag for rebinding on close, and slides the panel in.
                					recycleVideo();
                					downloadVideoAdapter.setList(vez.videoBean, vez.videoBean.getVedios());
                					videoDialog.setVisibility(View.VISIBLE);
                					videoDialog.setTag(position);
                					videoDialog.startAnimation(mShowBottom);
                					// Counts the video_down event with book, course id and course
                					// name only when the analytics SDK is initialised.
                					if(SCApplication.JAnalyticsInterfaceinit){
                						HashMap<String,String> analyticsMap = new HashMap<String,String>();
                						analyticsMap.put("book_id", bookBean.getId());
                						analyticsMap.put("video_id", vez.videoBean.getCourseOrderId());
                						analyticsMap.put("video_name", vez.videoBean.getCourseName());
                						ToolsUtil.addCountEvent(mContext, "video_down", analyticsMap);
                					}
                				}
                			});
                		}else{
							myHolder.iv_video_down.setImageResource(R.drawable.playmessage);
							myHolder.iv_video_down.setBackgroundResource(0);
							myHolder.iv_video_down.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									myHolder.rl_item.performClick();
								}
							});
                		}
						break;
					case 8://下载专区
						myHolder.tv_name.setText(entity.bookBean.getName());
						break;
					case 9://下载专区－文件
						ChildEntity e4 = entity;
						myHolder.tv_name.setText(e4.dataBean.title);
						myHolder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Files open in the browser only for bought packages; otherwise a
								// toast is shown.
								if(!bookBean.isBuy()){
    								DialogUtil.showToast(mContext, "购买该产品后，方可下载");
    								return;
    							}
								ToolsUtil.openBrowser(mContext, entity.dataBean.fileUrl);
							}
						});
						break;
					case 10://题库电子专区
						ChildEntity e5 = entity;
						mImageLoader.displayImage(URL.zhentiPic, myHolder.iv, options2);
						myHolder.tv_name.setText(BookUtil.getBookName(e5.bookBean.getName(), 0, 0));
						myHolder.rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the detail page with the book id and this package's id as
								// packageId.
								String url = URL.BaseInterface_E+"/EBooks/EBookDetails.aspx?id="
										+e5.bookBean.getId()+"&packageId="+productID;
								ToolsUtil.openWeb(mContext, url, e5.bookBean.getName());
							}
						});
						myHolder.ll_open.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myHolder.rl.performClick();
							}
						});
						break;
					case 11://电子专区
						ChildEntity e6 = entity;
						mImageLoader.displayImage(e6.bookBean.getPic(), myHolder.iv, options3);
						myHolder.tv_name.setText(BookUtil.getBookName(e6.bookBean.getName(), 0, 10));
						myHolder.rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String url = URL.BaseInterface_Book + "/view/book/"+e6.bookBean.getId()+".html";
								ToolsUtil.openWeb(mContext, url, e6.bookBean.getName());
							}
						});
						break;
					case 12:
						ChildEntity e7 = entity;
						// All fields come from the newVideo JSON, with defaults of "" and a size
						// of 0. The VideoBean built here holds only the id and a URL key of id
						// plus "_" plus videoType.
						String videoId = JsonUtil.getObjValue(e7.newVideo, "id","");
						String videoName = JsonUtil.getObjValue(e7.newVideo, "name","");
						String videoTime = JsonUtil.getObjValue(e7.newVideo, "interval","");
						String videoUrlKey = JsonUtil.getObjValue(e7.newVideo, "videoType","");
						String coverPicUrl = JsonUtil.getObjValue(e7.newVideo, "coverPic","");
						if(!TextUtils.isEmpty(coverPicUrl)){
							mImageLoader.displayImage(coverPicUrl,myHolder.iv,options3);
						}else{
							myHolder.iv.setImageResource(R.drawable.transparent);
						}
						final  int videoSize = JsonUtil.getObjValue(e7.newVideo,"size",0);
						final VideoBean vb = new VideoBean();
						final ArrayList<VideoBean> list = new ArrayList<>();
						vb.setId(videoId);
						vb.setVideoUrl(videoId+"_"+videoUrlKey);
						list.add(vb);
						// Same highlight rule as the course list: color_y when the player reports
						// this bean as playing.
						if(videoWindow!=null&&videoWindow.isPlay(vb))
							myHolder.tv_name.setTextColor(color_y);
						else
							myHolder.tv_name.setTextColor(color_n);
						myHolder.tv_name.setText(videoName);
						// interval is in milliseconds; shown in whole minutes
						double minute = (double)TimeUtil.getStringTimeToSecond(videoTime)/(1*60*1000);
						myHolder.tv_video_time.setText(Math.round(minute)+"分钟");
						myHolder.tv_video_size.setText(FileUtils.formetFileSize(videoSize));
						if(TextUtils.isEmpty(VideoDownload.getInstance(mContext).getDownloadVideo(mContext, vb.getId())))
							myHolder.tv_download_complete.setVisibility(View.INVISIBLE);
						else
							myHolder.tv_download_complete.setVisibility(View.VISIBLE);
						// VideoDownload state 1 shows progress and adds the row to videoDownList
						// so onChange keeps it updated. State 2 maps to the complete view (3) and
						// state 0 to not downloaded (0).
						switch (VideoDownload.getInstance(mContext).getDownloadState(mContext, vb)){
							case 1:
								showDownState(myHolder,1,VideoDownload.getInstance(mContext).getDownloadPercent(mContext, vb));
								videoDownList.put(position, vb.getId());
								break;
							case 2:
								showDownState(myHolder,3,0);
								break;
							case 0:
								showDownState(myHolder,0,0);
								break;
						}
						// Unbought packages hide the download control and show the play icon only.
						if(!bookBean.isBuy()){
							myHolder.rl_book_download.setVisibility(View.INVISIBLE);
							myHolder.iv_video_play.setVisibility(View.VISIBLE);
						}
						myHolder.rl_book_download.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(ToolsUtil.avoidDuplicate(v, 500))
									return;
								// A tap during a download pauses it and removes the row from
								// videoDownList. Otherwise it starts a download, with a
								// mobile-data confirmation that quotes the size.
								if(VideoDownload.getInstance(mContext).getDownloadState(mContext, vb)==1){
									showDownState(myHolder,0,0);
									VideoDownload.getInstance(mContext).pauseVideoDownload(mContext,vb);
									videoDownList.remove(position);
								}else{
									if(!HttpUtil.checkNet(mContext)){
										DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_enable));
										return;
									}
									if(!HttpUtil.isWifi(mContext)){
										alert=DialogUtil.showAlert(mContext, "温馨提示", "您正在使用移动网络，下载将消耗"
												+FileUtils.formetFileSize(videoSize)+"流量，是否继续下载？",
												"仍要下载", "暂不下载", new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														alert.dismiss();
														int percent = VideoDownload.getInstance(mContext).getDownloadPercent(mContext, vb);
														showDownState(myHolder,1,percent);
														VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
														VideoDownload.getInstance(mContext).addVideoDownload(mContext,vb);
													}
												}, new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														alert.dismiss();
													}
												});
									}else{
										int percent = VideoDownload.getInstance(mContext).getDownloadPercent(mContext, vb);
										showDownState(myHolder,1,percent);
										VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
										VideoDownload.getInstance(mContext).addVideoDownload(mContext, vb);
										videoDownList.put(position, vb.getId());
									}
								}
							}
						});
						myHolder.iv_video_delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The delete confirmation opens only when no dialog from alert is
								// already showing. Confirming resets the row, stops progress
								// tracking, pauses and then deletes the cache.
								if(alert==null || !alert.isShowing() ){
									alert = DialogUtil.showAlert(mContext, "温馨提示","是否要删除当前视频缓存？",
											"是", "否", new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													alert.dismiss();
													showDownState(myHolder,0,0);
													videoDownList.remove(position);
													VideoDownload.getInstance(mContext).pauseVideoDownload(mContext,vb);
													VideoDownload.getInstance(mContext).deleteVideoDownload(mContext,vb);
							    				}
											}, new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													alert.dismiss();
												}
											});
								}
							}
						});
						myHolder.rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v){
								try{
									// Same play rules as the course list: offline, only downloaded
									// videos play; on mobile data an undownloaded video needs
									// confirmation. The free preview is the JSON freeSec, 120 when
									// the key is missing.
									if (!HttpUtil.checkNet(mContext) && VideoDownload.getInstance(mContext).getDownloadState(mContext,vb)!=2) {
										alert = DialogUtil.showAlert(mContext, "温馨提示","网络连接失败，请稍后重试!", "", "确定", null, new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												alert.dismiss();
											}
										});
									} else {
										if(!HttpUtil.isWifi(mContext)&&VideoDownload.getInstance(mContext).getDownloadState(mContext,vb)!=2){
					    					String message = "你正在使用非WiFi网络\n继续播放需消耗流量";
					    					alert=DialogUtil.showAlert(mContext, "温馨提示", message, "继续","取消", new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													alert.dismiss();
													SharedUtil.setVideoRecord(mContext, vb.getId(), productID,bookBean.getName(),bookBean.isBuy(), bookBean.getPackageType(),bookBean.getPrice(),bookBean.getPic(),vb.getName());
			            							if (videoWindow == null)
			            								initVideo();
			            							final int freeSec = JsonUtil.getObjValue(entity.newVideo,"freeSec",120);
				            						videoWindow.startVideoList(0, list, 0, DensityUtil.dip2px(mContext, 48),(int)screen[0], DensityUtil
				            								.dip2px(mContext, 48) + (int)screen[0]*9/16, bookBean,freeSec);
				            						notifyDataSetChanged();
					    						}
												},new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														alert.dismiss();
													}
									    		});
					    				}else{
					    					SharedUtil.setVideoRecord(mContext, vb.getId(), productID,bookBean.getName(),bookBean.isBuy(), bookBean.getPackageType(),bookBean.getPrice(),bookBean.getPic(),vb.getName());
			            					if (videoWindow == null)
			            						initVideo();
			            					final int freeSec = JsonUtil.getObjValue(entity.newVideo,"freeSec",120);
			            					videoWindow.startVideoList(0, list, 0, DensityUtil.dip2px(mContext, 48),(int)screen[0], DensityUtil
			            								.dip2px(mContext, 48) + (int)screen[0]*9/16, bookBean,freeSec);
			            					notifyDataSetChanged();
			            				}
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						break;
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}

        @Override
        public int getItemViewType(int position) {

            // Maps platnum to a layout type. A book ("1") uses the zhenti layout 10 when
            // SharedUtil.isZhenTiHuiBian returns text for its id, otherwise 5. Any unknown tag
            // gives -1 and the empty layout.
            String platnum = mList.get(position).platnum;
            switch (platnum) {
                case "head": {
                    return 1;
                }
                case "title": {
                    return 2;
                }
                case "description": {
                    return 3;
                }
                case "foot": {
                    return 4;
                }
                case "1": {  //电子书
                    if (TextUtils.isEmpty(SharedUtil.isZhenTiHuiBian(mContext, mList.get(position).bookBean.getId()))) {
                        return 5;
                    } else {
                        return 10;
                    }
                }
                case "3": {
                    return 6;
                }
                case "course":
                case "chap": {
                    return 7;
                }
                case "-1":
                case "-3": {
                    return 8;
                }
                case "file": {
                    return 9;
                }
                case "videoNew": {
                    return 12;
                }
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * Replaces the rows and rebuilds tkMap from their tkBean entries by question id. Callers
         * must call notifyDataSetChanged themselves.
         */
        public void setList(ArrayList<ChildEntity> mList) {
            this.mList = mList;
            tkMap = new HashMap<>();
            for (ChildEntity obj : mList) {
                if (obj.tkBean != null) {
                    tkMap.put(obj.tkBean.getQuestionID(), obj.tkBean);
                }
            }
        }

        /**
         * Plays the first video in any course row whose id matches. It passes the video's index,
         * the row position, the course's video list and the course order id.
         */
        public void startVideo(String done) {
            for (int i = 0; i < mList.size(); i++) {
                ChildEntity beans = mList.get(i);
                if (beans.videoBean != null){
                    ArrayList<VideoBean>benses = beans.videoBean.getVedios();
                    for (int j = 0; j < benses.size(); j++) {
                        VideoBean bean = benses.get(j);
                        if (done.equals(bean.getId())){
                            playVideo(bean,j,i,benses,beans.videoBean.getCourseOrderId());
                            return;
                        }
                    }
                }
                if (beans.newVideo != null){
                    String content = JsonUtil.getObjValue(beans.newVideo,"id","");
                    if (done.equals(content)){

                    }
                }
            }


        }

        /**
         * bookID receives the course order id and is used as the videoMap key, so the course row
         * opens expanded around the video that starts.
         */
        private void playVideo(VideoBean vebean, int j, int index, ArrayList<VideoBean>benses,String bookID) {
            try {
                // Offline, only downloaded videos (state 2) may play; on mobile data, undownloaded
                // ones ask first.
                if (!HttpUtil.checkNet(mContext) && VideoDownload.getInstance(mContext).getDownloadState(mContext, vebean) != 2) {
                    alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    return;
                }
                if (!HttpUtil.isWifi(mContext) && VideoDownload.getInstance(mContext).getDownloadState(mContext, vebean) != 2) {
                    alert = DialogUtil.showAlert(mContext, "温馨提示",
                            "你正在使用非WiFi网络\n继续播放需消耗流量", "继续", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    SharedUtil.setVideoRecord(mContext,vebean.getId(), productID, bookBean.getName(), bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(), vebean.getName());

                                    if (videoWindow == null) {
                                        initVideo();
                                    }

                                    // Starts at index j of the course list with the same 48dp top
                                    // and 16:9 sizes as the course rows, then expands and rebinds
                                    // row index.
                                    videoWindow.startVideoList(j, benses, 0, DensityUtil.dip2px(mContext,48), (int) screen[0], DensityUtil.dip2px(mContext,48) + (int) screen[0] * 9 / 16,bookBean);
                                    videoMap.put(bookID,1);
                                    notifyItemChanged(index);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            });
                    return;
                }

                SharedUtil.setVideoRecord(mContext,vebean.getId(), productID, bookBean.getName(), bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(), vebean.getName());

                if (videoWindow == null) {
                    initVideo();
                }

                videoWindow.startVideoList(j, benses, 0, DensityUtil.dip2px(mContext,48), (int) screen[0], DensityUtil.dip2px(mContext,48) + (int) screen[0] * 9 / 16,bookBean);
                videoMap.put(bookID,1);
                notifyItemChanged(index);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Called when the player moves to another video; it rebinds the first course row that
         * holds it so the new title is coloured.
         */
        public void videoChange(VideoBean vebean) {
            for (int i = 0; i < mList.size(); i++) {
                ChildEntity obj = mList.get(i);
                if(obj.videoBean != null){
                    ArrayList<VideoBean> beans = obj.videoBean.getVedios();
                    for (int j = 0; j < beans.size(); j++) {
                        VideoBean bean = beans.get(j);
                        if (vebean.getId().equals(bean.getId())){
                            notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Runs on the UI thread. For each tkBean in tkMap it reads the stored download record for
         * the current user ("0" when empty). It writes the record into both tkMap and the matching
         * row, and redraws the row only if it is visible. b picks the update view (true) or the
         * download view (false).
         */
        void refelshAllTiku(final boolean b) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (tkMap == null) {
                            return;
                        }
                        int startIndex = qtManager.findFirstVisibleItemPosition();
                        int endIndex = qtManager.findLastVisibleItemPosition();

                        String userID = SharedUtil.getTkUserId(mContext);
                        if (TextUtils.isEmpty(userID)) {
                            userID = "0";
                        }
                        OffLineTikuBean newBean;
                        MyViewHolder holder;
                        for (Map.Entry<String, OffLineTikuBean> obj : tkMap.entrySet()) {
                            OffLineTikuBean bean = obj.getValue();
                            if (helper == null){
                                return;
                            }
                            newBean = helper.checkTikuDown(bean.getQuestionID(), userID);
                            // Records without a question id, or entries no longer in the list, are
                            // skipped.
                            if (newBean == null || newBean.getQuestionID() == null || newBean.getQuestionID().equals("")) continue;
                            int index = getViewIndex(newBean);
                            if (index < 0) continue;
                            tkMap.put(newBean.getQuestionID(), newBean);
                            mList.get(index).tkBean = newBean;
                            if (startIndex <= index && index <= endIndex) {
                                holder = (MyViewHolder) rv_qt_list.getChildViewHolder(qtManager.findViewByPosition(index));
                                if (b) {
                                    refleshUpdateTiku(newBean, holder);
                                } else {
                                    refleshTikuInfo(newBean, holder);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Unregisters all four observers registered in the constructor; onDestroy calls it.
         */
        public void destroy() {
            try {
                mContext.getContentResolver().unregisterContentObserver(mTikuDownloadStateObserver);
                mContext.getContentResolver().unregisterContentObserver(mTikuDownloadProgressObserver);
                mContext.getContentResolver().unregisterContentObserver(mNewTikuUpdateStateObserver);
                mContext.getContentResolver().unregisterContentObserver(mNewTikuUpdateProgressObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * downloadState 1 means downloading, with a loading icon until progress is above 0 and a
         * ring after that. 0 means not downloaded. 3 means complete and shows the play and delete
         * buttons. Other values change nothing.
         */
        private void showDownState(MyViewHolder ho, final int downloadState, int progress) {
            switch (downloadState) {
                case 1:// 下载中
                    ho.rl_book_download.setVisibility(View.VISIBLE);
                    ho.iv_video_play.setVisibility(View.INVISIBLE);
                    ho.tv_download_complete.setVisibility(View.INVISIBLE);
                    ho.iv_video_delete.setVisibility(View.INVISIBLE);
                    if (progress <= 0) {
                        ho.iv_video_down.setImageResource(R.drawable.iv_book_loading);
                        ho.roundProgressBar.setVisibility(View.GONE);
                    } else {
                        ho.iv_video_down.setImageResource(R.drawable.transparent);
                        ho.roundProgressBar.setVisibility(View.VISIBLE);
                        ho.roundProgressBar.setTextEnable(true);
                        ho.roundProgressBar.setProgress(progress);
                    }
                    break;

                case 0:// 未下载
                    ho.rl_book_download.setVisibility(View.VISIBLE);
                    ho.iv_video_play.setVisibility(View.INVISIBLE);
                    ho.tv_download_complete.setVisibility(View.INVISIBLE);
                    ho.iv_video_down.setImageResource(R.drawable.iv_book_download);
                    ho.iv_video_delete.setVisibility(View.INVISIBLE);
                    ho.roundProgressBar.setVisibility(View.GONE);
                    break;

                case 3:// 下载完成
                    ho.tv_download_complete.setVisibility(View.VISIBLE);
                    ho.rl_book_download.setVisibility(View.INVISIBLE);
                    ho.iv_video_play.setVisibility(View.VISIBLE);
                    ho.iv_video_delete.setVisibility(View.VISIBLE);
                    break;

            }
        }

        /**
         * Marks each listed entry as having an update and sets its stored update state to "0". The
         * update view is redrawn only on visible rows.
         */
        public void setTkUpdateList(final ArrayList<OffLineTikuBean> downList) {
            try {
                int startIndex = qtManager.findFirstVisibleItemPosition();
                int endIndex = qtManager.findLastVisibleItemPosition();
                MyViewHolder holder;
                for (OffLineTikuBean bean : downList) {
                    int index = getViewIndex(bean);
                    if (index < 0) {
                        continue;
                    }
                    mList.get(index).tkBean.setIsUpdate("1");
                    SharedUtil.setTikuState(mContext, bean.getQuestionID(), "0");
                    if (startIndex <= index && index <= endIndex) {
                        holder = (MyViewHolder) rv_qt_list.getChildViewHolder(qtManager.findViewByPosition(index));
                        refleshUpdateTiku(mList.get(index).tkBean, holder);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The hasNew badge shows for entries flagged "1". A stored update state of "1" means an
         * update is running and shows its stored progress; in every other case the download button
         * is hidden.
         */
        private void refleshUpdateTiku(OffLineTikuBean bean, MyViewHolder ho) {
            if (bean.getIsUpdate() != null && bean.getIsUpdate().equals("1")) {
                ho.hasNew.setVisibility(View.VISIBLE);
                if ("1".equals(SharedUtil.getTikuUpdateState(mContext, bean.getQuestionID()))) {
                    showDownProgress(ho, SharedUtil.getTikuUpdateProgress(mContext, bean.getQuestionID()), 2);
                } else {
                    showComplete(ho, 2);
                }
            } else {
                ho.hasNew.setVisibility(View.GONE);
                showComplete(ho, 2);
            }
        }

        /**
         * Maps the stored download state to the view: 0 not downloaded, 1 downloading, 2 paused, 3
         * complete. A missing record counts as not downloaded. A state that will not parse throws
         * and leaves the view unchanged.
         */
        private void refleshTikuInfo(OffLineTikuBean bean, MyViewHolder ho) {
            try {
                ho.tv_open.setText("立即做题");
                String pID = SharedUtil.getTkUserId(mContext);
                if (pID == null || pID.equals("")) {
                    pID = "0";
                }
                OffLineTikuBean localBean = helper.checkTikuDown(bean.getQuestionID(), pID);
                if (localBean == null) {
                    showUnDown(ho, 2);
                    return;
                }
                int state = Integer.parseInt(localBean.getDownloadState());
                if (state == 3) {
                    showComplete(ho, 2);
                } else if (state == 1) {
                    double progress = Double.parseDouble(localBean.getProgress());
                    double allProgress = Double.parseDouble(localBean.getAllProgress());
                    // Percent is progress over allProgress, rounded up, and 0 when allProgress is
                    // 0. For example, 30 of 120 gives 25, and 31 of 120 gives 25.83, shown as 26.
                    double percent = allProgress != 0.0 ? progress * 100.0 / allProgress : 0.0;
                    if (percent > 0.0) {
                        showDownProgress(ho, (int) Math.ceil(percent), 2);
                    } else {
                        showLoading(ho, 2);
                    }
                } else if (state == 2) {
                    showPause(ho, 2);
                } else if (state == 0) {
                    showUnDown(ho, 2);
                } else if ((state == 4 || state == 5) && DownLoadService.isThreadRun(localBean.getQuestionID()) == -1) {
                    // 下载线程已不在运行时显示为暂停
                    showPause(ho, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The show helpers set the download button, its icon and the progress ring, then let
         * setOpenButton colour the open action.
         */
        private void showUnDown(MyViewHolder ho, int index) {
            ho.rl_book_download.setVisibility(View.VISIBLE);
            ho.iv_book_download.setImageResource(R.drawable.iv_book_download);
            ho.roundProgressBar.setVisibility(View.GONE);
            setOpenButton(ho, index, false);
        }

        private void showComplete(MyViewHolder ho, int index) {
            ho.rl_book_download.setVisibility(View.GONE);
            setOpenButton(ho, index, true);
        }

        private void showDownProgress(MyViewHolder ho, float progress, int index) {
            ho.rl_book_download.setVisibility(View.VISIBLE);
            ho.iv_book_download.setImageResource(R.drawable.transparent);
            ho.roundProgressBar.setVisibility(View.VISIBLE);
            ho.roundProgressBar.setTextEnable(true);
            ho.roundProgressBar.setProgress((int) progress);
            setOpenButton(ho, index, false);
        }

        private void showLoading(MyViewHolder ho, int index) {
            ho.rl_book_download.setVisibility(View.VISIBLE);
            ho.iv_book_download.setImageResource(R.drawable.iv_book_loading);
            ho.roundProgressBar.setVisibility(View.GONE);
            setOpenButton(ho, index, false);
        }

        private void showPause(MyViewHolder ho, int index) {
            ho.rl_book_download.setVisibility(View.VISIBLE);
            ho.iv_book_download.setImageResource(R.drawable.iv_book_pause);
            ho.roundProgressBar.setVisibility(View.VISIBLE);
            ho.roundProgressBar.setTextEnable(false);
            setOpenButton(ho, index, false);
        }

        /**
         * Only index 0 (zip books) shows the open action grey when b is false; indexes 1 and 2 are
         * always red, with a book or paper icon.
         */
        private void setOpenButton(MyViewHolder ho, int index, boolean b) {
            switch (index) {
                case 0:
                    if (b) {
                        ho.tv_open.setTextColor(COLOR_RED);
                        ho.iv_open.setBackgroundResource(R.drawable.ic_open_book);
                    } else {
                        ho.tv_open.setTextColor(COLOR_GEAY);
                        ho.iv_open.setBackgroundResource(R.drawable.ic_open_no);
                    }
                    break;
                case 1:
                    ho.tv_open.setTextColor(COLOR_RED);
                    ho.iv_open.setBackgroundResource(R.drawable.ic_open_book);
                    break;
                case 2:   //题库
                    ho.tv_open.setTextColor(COLOR_RED);
                    ho.iv_open.setBackgroundResource(R.drawable.ic_open_paper);
                    break;
            }
        }

        private void setBookBeanAndRead(final MyViewHolder ho, final BookBean bean) {
            // .zip book files are refused with a toast before anything else happens.
            if (bean.getBook_file() != null && bean.getBook_file().endsWith(".zip")) {
                DialogUtil.showToast(mContext, "APP不支持该软件产品格式");
                return;
            }

            recycleVideo();
            // Closes the player and stores the package's buy state for this book and friend id. It
            // also records the chosen book and the package bean in Constants before opening,
            // passing the package's buy flag.
            SharedUtil.setQTProductIsBuy(mContext, bean.getId(), SharedUtil.getFriendId(mContext), bookBean.isBuy() ? "1" : "0");
            BookUtil.setBookLocation(mContext, bean, ho.iv);
            Constants.qtId = bean.getId();
            Constants.qtBean = bookBean;
            BookUtil.openBook(mContext, bean, bookBean.isBuy());
        }

        /**
         * 根据是书籍ID获取到所在的QTAdapter的位置
         *
         * @param bookID 电子书籍id
         */
        private int getViewIndex(String bookID) {

            // Returns the first row whose bookBean id matches, or -1, which the callers treat as
            // off the list.
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).bookBean == null) continue;
                if (mList.get(i).bookBean.getId().equals(bookID)) return i;
            }
            return -1;
        }

        /**
         * Matches rows by tkBean question id; a null id on the searched bean throws and the catch
         * returns -1.
         */
        private int getViewIndex(OffLineTikuBean bean) {
            try {
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).tkBean == null) continue;
                    if (bean.getQuestionID().equals(mList.get(i).tkBean.getQuestionID())) {
                        return i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        private void setTikuBeanAndRead(final MyViewHolder ho, OffLineTikuBean bean) {
            String pID = SharedUtil.getTkUserId(mContext);
            if (pID == null || pID.equals("")) {
                pID = "0";
            }
            // Creates the local record on first use so the later download and update calls always
            // find one.
            OffLineTikuBean localBean = helper.checkTikuDown(bean.getQuestionID(), pID);

            if (localBean == null) {
                bean.setUserID(pID);
                helper.insertTiku(bean);
                localBean = helper.checkTikuDown(bean.getQuestionID(), pID);
            }
            // Downloaded entries with a pending update need the network. They open online and
            // start an update unless the stored update state is already "1". Downloaded entries
            // without an update open offline.
            if (ToolsUtil.tkIsDownloaded(mContext, bean.getQuestionID())) {
                showComplete(ho, 2);
                if ("1".equals(bean.getIsUpdate())) {
                    if (!HttpUtil.checkNet(mContext)) {
                        alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                        return;
                    }
                    openOnLineTiku(bean);
                    if (SharedUtil.getTikuUpdateState(mContext, bean.getQuestionID()) == null) {
                        startTikuUpdate(localBean, true);
                        showLoading(ho, 2);
                    } else if (SharedUtil.getTikuUpdateState(mContext, bean.getQuestionID()).equals("1")) {
                    } else {
                        startTikuUpdate(localBean, true);
                        showLoading(ho, 2);
                    }
                } else {
                    openOffLineTiku(localBean, ho);
                }
            } else {
                if (!HttpUtil.checkNet(mContext)) {
                    alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    return;
                }
                // Entries not downloaded open online right away, and a download is requested with
                // isUpdate true. That request only starts when automatic download is on, yet the
                // loading icon is shown in both cases.
                openOnLineTiku(bean);
                downloadTK(ho, bean, true);
                showLoading(ho, 2);
            }
        }

        /**
         * Holds every view any row type may need; each type fills only its own fields, so the
         * binder must touch only those.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            private View ll_check_detail;
            private ImageView iv;
            private TextView tv_name;
            private TextView tv_hour;
            private TextView tv_title;
            private TextView tv_description;
            private TextView tv_open;
            private ImageView iv_video_play;
            private ImageView iv_video_delete;
            private View rl_book_download;
            private ImageView iv_video_down;
            private NoScrollListView lv_videos;
            private View rl_buy;
            private RoundProgressBar roundProgressBar;
            private TextView tv_video_size;
            private ImageView iv_up_down;
            private TextView tv_video_time;
            private TextView tv_buy_vip;
            private TextView tv_buy_now;
            private TextView tv_download_complete;
            private ImageView iv_book_download;
            private TextView tv_book_delete;
            private ImageView iv_open;
            private HorizontalScrollView sview;
            private ImageView hasNew;
            private View rl;
            private View rl_item;
            private View ll_open;
            private TextView tv_info;

            public MyViewHolder(View inflate, int viewType) {
                super(inflate);
                switch (viewType) {
                    case 1:
                        tv_info = inflate.findViewById(R.id.tv_info);
                        rl_buy = inflate.findViewById(R.id.rl_buy);
                        tv_buy_now = inflate.findViewById(R.id.tv_buy_now);
                        tv_buy_vip = inflate.findViewById(R.id.tv_buy_vip);
                        ToolsUtil.setYearVipName(mContext,inflate);
                        break;

                    case 2:
                        tv_title = inflate.findViewById(R.id.tv_title);
                        break;

                    case 3:
                        tv_description = inflate.findViewById(R.id.tv_description);
                        break;

                    case 5:
                    case 6:
                        ll_check_detail = (LinearLayout) inflate.findViewById(R.id.ll_check_detail);
                        rl = inflate.findViewById(R.id.rl);
                        // Book rows take the full screen width, so the delete button in the same
                        // HorizontalScrollView starts just off screen and shows only after a
                        // swipe.
                        rl.setLayoutParams(new LinearLayout.LayoutParams(QTAdapter.this.width, LinearLayout.LayoutParams.WRAP_CONTENT));
                        iv = inflate.findViewById(R.id.iv);
                        hasNew = inflate.findViewById(R.id.qtbook_item_hasnew);
                        tv_name = inflate.findViewById(R.id.tv_name);
                        ll_open = (LinearLayout) inflate.findViewById(R.id.ll_open);
                        iv_open = inflate.findViewById(R.id.iv_open);
                        tv_open = inflate.findViewById(R.id.tv_open);
                        sview = inflate.findViewById(R.id.hs_sview);
                        tv_book_delete = inflate.findViewById(R.id.tv_book_delete);
                        rl_book_download = inflate.findViewById(R.id.rl_book_download);
                        iv_book_download = inflate.findViewById(R.id.iv_book_download);
                        roundProgressBar = inflate.findViewById(R.id.roundProgressBar);
                        // Percent values from 0 to 100 are drawn on this ring.
                        roundProgressBar.setMax(100);
                        break;

                    case 7:
                        rl_item = inflate.findViewById(R.id.rl_item);
                        iv_video_down = inflate.findViewById(R.id.iv_video_down);
                        iv_up_down = inflate.findViewById(R.id.iv_up_down);
                        tv_name = inflate.findViewById(R.id.tv_name);
                        tv_hour = inflate.findViewById(R.id.tv_hour);
                        lv_videos = inflate.findViewById(R.id.lv_videos);
                        break;

                    case 8:
                        tv_name = inflate.findViewById(R.id.tv_name);
                        break;

                    case 9:
                        tv_name = inflate.findViewById(R.id.tv_name);
                        ImageView iv_type = inflate.findViewById(R.id.iv_type);
                        iv_type.setImageResource(R.drawable.color_point_e53737);
                        break;

                    case 10:
                        iv = inflate.findViewById(R.id.iv);
                        tv_name = inflate.findViewById(R.id.tv_name);
                        rl = inflate.findViewById(R.id.rl);
                        ll_open = inflate.findViewById(R.id.ll_open);
                        break;

                    case 11:
                        iv = inflate.findViewById(R.id.iv);
                        tv_name = inflate.findViewById(R.id.tv_name);
                        rl = inflate.findViewById(R.id.rl);
                        break;

                    case 12:
                        iv = inflate.findViewById(R.id.iv_video_bg);
                        tv_name = inflate.findViewById(R.id.tv_name);
                        rl = inflate.findViewById(R.id.rl_item);
                        tv_video_time = inflate.findViewById(R.id.tv_video_time);
                        tv_video_size = inflate.findViewById(R.id.tv_video_size);
                        tv_download_complete = inflate.findViewById(R.id.tv_download_complete);
                        iv_video_play = inflate.findViewById(R.id.iv_video_play);
                        rl_book_download = inflate.findViewById(R.id.rl_video_download);
                        iv_video_down = inflate.findViewById(R.id.iv_video_download);
                        iv_video_delete = inflate.findViewById(R.id.iv_video_delete);
                        roundProgressBar = inflate.findViewById(R.id.roundProgressBar);
                        break;
                }
            }

        }

        /**
         * 打开在线题库
         *
         * @param bookBean
         */
        public void openOnLineTiku(OffLineTikuBean bookBean) {
            Logger.i(bookBean.getQuestionID(), "打开在线题库");
            Intent intent = new Intent();
            intent.putExtra("qtInfo", QTBookActivity.this.bookBean);
            Bundle bundle = new Bundle();;
            Logger.e("questionID",bookBean.getQuestionID());
            bundle.putString("questionID", bookBean.getQuestionID());
            bundle.putString("questionName", bookBean.getQuestionName());
            bundle.putString("questionCount", bookBean.getQuestionCount());
            bundle.putString("questionCharge", bookBean.getPrice());
            bundle.putString("isBuy", QTBookActivity.this.bookBean.isBuy() ? "1" : "0");
            SharedUtil.setQTProductIsBuy(mContext, bookBean.getQuestionID(), SharedUtil.getFriendId(mContext), QTBookActivity.this.bookBean.isBuy() ? "1" : "0");
            bundle.putString("key_tiku_six_level_qname", bookBean.getQuestionName());
            // The six-level key is deliberately put as null.
            bundle.putSerializable("key_tiku_six_level",null);
            bundle.putString("questionSize",bookBean.getQuestionSize());
            bundle.putString("pic",bookBean.getQuestionImage());
            intent.setClass(mContext, DoTiKu1Activity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);

        }

        /**
         * 打开本地题库
         *
         * @param tiKuListBean
         */
        public void openOffLineTiku(OffLineTikuBean tiKuListBean, MyViewHolder holder) {
            Logger.i(tiKuListBean.getQuestionID(), "打开离线题库");
            try {
                // Opening this helper checks the downloaded files. If it throws, the entry is
                // reset and downloaded again, and nothing opens this time.
                DownloadDBHelper dbHelper = new DownloadDBHelper(mContext, tiKuListBean.getQuestionID());// 检查下载文件是否有误
            } catch (Exception e) {
                try {
                    DialogUtil.showToast(mContext, "下载题库有误或已被删除，重新下载");

                    // The same reset as the row's delete button: rename and delete the folder in
                    // the background, drop the zip and service maps, and clear sync dates and
                    // cached databases. The record is then set back to state 0 before a new
                    // download starts.
                    File file = new File(StorageUtil.getDownloadPath(mContext), "/" + tiKuListBean.getQuestionID());
                    if (file.exists()) {// 删除旧的文件
                        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
                        if (file.renameTo(to)) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    ToolsUtil.deleteFiles(to);
                                }
                            }).start();
                        }
                    }
                    String sDownLoadURL = URL.BaseInterface_TKDown + tiKuListBean.getQuestionID() + "/UpdateFiles._.zip";

                    tikudownloader.pause(sDownLoadURL);
                    tikudownloader.deleteFile(sDownLoadURL);
                    DownLoadService.mDownLoadThreads.remove(tiKuListBean.getQuestionID());
                    DownLoadService.mDownload.remove(tiKuListBean.getQuestionID());

                    SharedUtil.setTkSynchroDate(mContext, tiKuListBean.getQuestionID(), 0L);
                    SharedUtil.setTkCollectSyncDate(mContext, tiKuListBean.getQuestionID(), 0L);

                    try {
                        // 重置离线数据库
                        DownloadDBHelper.offlinedbs.put(tiKuListBean.getQuestionID(), null);
                        OffLineDBHelper.reset(SharedUtil.getFriendId(mContext) + "_" + tiKuListBean.getQuestionID(), null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }


                    tiKuListBean.setDownloadState(String.valueOf(0));
                    tiKuListBean.setProgress("0");
                    tiKuListBean.setAllProgress("0");
                    tiKuListBean.setProgress("0");
                    tiKuListBean.setZipSize("0");
                    tiKuListBean.setDownloadSize("0");
                    tiKuListBean.setIsUpdate("0");
                    helper.updateTikuStateAndProgress(tiKuListBean);

                    Logger.i(tiKuListBean.getQuestionID(), "开始下载");

                    startTikuDownLoad(tiKuListBean);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            }

            // A valid download opens OffDoTiKu1Activity with the package bean and the entry's
            // details.
            Intent intent = new Intent();
            intent.putExtra("qtInfo", QTBookActivity.this.bookBean);
            intent.setClass(mContext, OffDoTiKu1Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("questionID", tiKuListBean.getQuestionID());
            bundle.putString("pic", tiKuListBean.getQuestionImage());
            bundle.putString("questionName", tiKuListBean.getQuestionName());
            bundle.putString("questionCount", tiKuListBean.getQuestionCount());
            bundle.putString("questionCharge", tiKuListBean.getPrice());
            bundle.putString("isBuy", QTBookActivity.this.bookBean.isBuy() ? "1" : "0");
            SharedUtil.setQTProductIsBuy(mContext, tiKuListBean.getQuestionID(), SharedUtil.getFriendId(mContext), QTBookActivity.this.bookBean.isBuy() ? "1" : "0");
            intent.putExtra("bundle", bundle);
            intent.putExtra("LEFT_TITLE", "返回");

            startActivity(intent);
        }

        /**
         * 下载子题库
         *
         * @param tiKuListBean
         */
        private void downloadTK(MyViewHolder holder, OffLineTikuBean tiKuListBean, boolean isUpdate) {
            // isUpdate is true only for downloads that start on their own when opening an entry.
            // Those are skipped unless automatic download is on; row taps pass false and always go
            // ahead.
            if (isUpdate && !ToolsUtil.isAutoDownload(mContext)) {
                return;
            }
            String userID = SharedUtil.getTkUserId(mContext);
            if (userID == null || userID.equals("")) {
                userID = "0";
            }
            OffLineTikuBean bean = helper.checkTikuDown(tiKuListBean.getQuestionID(), userID);
            if (bean == null) {// 本地没有下载信息
                tiKuListBean.setUserID(userID);
                helper.insertTiku(tiKuListBean);
                bean = helper.checkTikuDown(tiKuListBean.getQuestionID(), userID);
            }
            // The state must parse as an int; the record is guaranteed here because a missing one
            // was just inserted.
            int state = Integer.parseInt(bean.getDownloadState());
            if (state == 3) {// 下载完成
                if ("1".equals(tiKuListBean.getIsUpdate())) {
                    if (HttpUtil.checkNet(mContext)) {

                        // Complete entries with an update pending start the update unless the
                        // stored update state is already "1". Without a network, an alert is shown
                        // instead.
                        if (SharedUtil.getTikuUpdateState(mContext, tiKuListBean.getQuestionID()) != null
                                && SharedUtil.getTikuUpdateState(mContext, tiKuListBean.getQuestionID()).equals("1")) {
                            // 正在更新
                        } else {
                            startTikuUpdate(bean, isUpdate);
                            showLoading(holder, 2);
                        }

                    } else {
                        alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });
                        return;
                    }
                } else {
                    showComplete(holder, 2);
                }
            } else {// 未下载完成
                if (HttpUtil.checkNet(mContext)) {
                    // A tap on a running download (state 1) pauses it: state 2 is saved, the
                    // thread is stopped and dropped from the service maps, and the zip transfer is
                    // paused.
                    if (state == 1 && !isUpdate) {// 正在下载，被点击后置于暂停状态
                        Logger.i(bean.getQuestionID(), "暂停下载");
                        bean.setDownloadState(String.valueOf(2));
                        BaseThread thread = DownLoadService.mDownLoadThreads.get(bean.getQuestionID());
                        if (thread != null) {
                            thread.stopDownLoad();
                        }
                        DownLoadService.mDownLoadThreads.remove(bean.getQuestionID());
                        DownLoadService.mDownload.remove(bean.getQuestionID());

                        String sDownLoadURL = URL.BaseInterface_TKDown + bean.getQuestionID() + "/UpdateFiles._.zip";

                        tikudownloader.pause(sDownLoadURL);
                        helper.updateTikuDownloadState(bean);
                        showPause(holder, 2);
                    } else if (state == 2 || state == 0) {// 暂停或未下载
                        Logger.i(bean.getQuestionID(), "开始下载");
                        showLoading(holder, 2);
                        startTikuDownLoad(bean);
                    } else if (state == 4 || state == 5) {
                        showLoading(holder, 2);
                        if (DownLoadService.isThreadRun(bean.getQuestionID()) == -1) {
                            showLoading(holder, 2);
                            startTikuDownLoad(bean);// 如果线程不存在
                        }
                    }
                } else {
                    alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    return;
                }
            }
        }

        private void startTikuDownLoad(OffLineTikuBean bean) {
            try {
                if (!HttpUtil.checkNet(mContext)) {
                    Logger.d("startTikuDownLoad", "无网络，未下载");
                    return;
                }
                // Low or missing storage only shows a warning; the download still goes ahead.
                if (!ToolsUtil.ExistSDCard() || ToolsUtil.getSDFreeSize() < 100) {
                    DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.card_nomore));
                }
                // States 4 and 5 are kept as they are; any other state becomes 1 before it is
                // saved.
                if (Integer.parseInt(bean.getDownloadState()) == 4 || Integer.parseInt(bean.getDownloadState()) == 5) {

                } else {
                    bean.setDownloadState(String.valueOf(1));
                }
                helper.updateTikuDownloadState(bean);

                DownLoadService.setmDownload(bean.getQuestionID(), bean);
                Intent mIntent = new Intent();
                // From Android 8.0 implicit broadcasts do not reach receivers declared in the
                // manifest, so the intent names DownloadReceiver directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mIntent.setComponent(new ComponentName(mContext, DownloadReceiver.class));
                }
                mIntent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
                mIntent.putExtra("questionID", bean.getQuestionID());
                mContext.sendBroadcast(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void startTikuUpdate(OffLineTikuBean bean, boolean isUpdate) {
            try {
                if (isUpdate && !ToolsUtil.isAutoDownload(mContext)) {
                    return;
                }
                // Marks the update as running with progress 0 before the network check, then hands
                // the bean to DownLoadService and sends the begin-update broadcast.
                SharedUtil.setTikuState(mContext, bean.getQuestionID(), "1");
                SharedUtil.setTikuProgress(mContext, bean.getQuestionID(), 0);
                if (!HttpUtil.checkNet(mContext)) {
                    Logger.d("startTikuUpdate", "无网络，未更新");
                    return;
                }
                if (!ToolsUtil.ExistSDCard() || ToolsUtil.getSDFreeSize() < 100) {
                    DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.card_nomore));
                }
                DownLoadService.setmDownload(bean.getQuestionID(), bean);
                Intent mIntent = new Intent();
                mIntent.setAction(DownLoadSave.MESSAGE_BEGIN_UPDATE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mIntent.setComponent(new ComponentName(mContext, DownloadReceiver.class));
                }
                mIntent.putExtra("questionID", bean.getQuestionID());
                mContext.sendBroadcast(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
}
