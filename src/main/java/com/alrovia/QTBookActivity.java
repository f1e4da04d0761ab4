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

/**
 *	书籍所有教材
 */
public class QTBookActivity extends BasePermissionActivity implements ChangeListener {

	private Activity		mContext;

	private BookBean		bookBean;
	
	private String 			productID;

	private long			updatetime	= 0;

	private MyProgressDialog pd;
	
	private int productType;
	
	private Dialog alert;
	
	private ImageView iv_top_right;
	
	private DownloadTikuHelper helper;
	
	private MyRecyclerView rv_qt_list;
	private QTAdapter qtAdapter;
	private LinearLayoutManager qtManager;
	
	private View videoDialog, iv_close_video, v_out_bg;
	private TranslateAnimation mShowBottom, mHiddenBottom;
	private TextView tv_download_total, tv_download_progress;
	private RecyclerView rv_video_list;
	private LinearLayoutManager videoManager;
	private VedioDownloadAdapter downloadVideoAdapter;
	private View tv_download_all;
	private LinkedHashMap<Integer, String>videoDownList = new LinkedHashMap<>();
	
	private AlivcWindow videoWindow;
	
	private float[] screen;

	private int color_n = -13408615;
	private int color_y = -161403;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_qtbook_new);
		
		bookBean = (BookBean) getIntent().getSerializableExtra("bookBean");
		if(bookBean == null){
			return;
		}
		//过期变成未购买
		if(bookBean.isBuy()){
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
		if(!bookBean.isBuy()){//未购买时显示广告
			ToolsUtil.checkReadAds(mContext, findViewById(R.id.adsView), 1, bookBean.getId(), new Runnable(){
				@Override
				public void run() {
					ToolsUtil.checkReadAds(mContext, findViewById(R.id.adsView), 1, bookBean.getId(), this, "PackageReader");
				}}, "APPTkReader");
		}
		pd = new MyProgressDialog(mContext);
		pd.setCanceledOnTouchOutside(true);
		try {
			helper = DownloadTikuHelper.getInstance(mContext);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		productID = bookBean.getId();
		productType = bookBean.getPackageType();
		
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
		String fenXiaoInchJson = SharedUtil.getLocalJson(mContext,bookBean.getId() + "fenXiaoInch");

		if(!TextUtils.isEmpty(fenXiaoInchJson) && Double.parseDouble(fenXiaoInchJson) > 0 &&
				ParserJson.isConfigOpen(mContext, "isOpenFenXiao", "1")){//判断是否显示分销弹窗
			ToolsUtil.setFenXiaoView(this,findViewById(R.id.rl_fenxiao),Double.parseDouble(fenXiaoInchJson));
			final View tv_fenxiao_share = findViewById(R.id.iv_fenxiao_btn);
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
			findViewById(R.id.ll_fenxiao_info2).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_fenxiao_share.performClick();
				}
			});
		}
		
		screen =  ToolsUtil.getScreenPixelsFloat(mContext);
		
		initVideo();//初始化播放器
		
		initVideoDialog();
		
		rv_qt_list = (MyRecyclerView)findViewById(R.id.rv_qt_list);
		((SimpleItemAnimator) rv_qt_list.getItemAnimator()).setSupportsChangeAnimations(false);
		qtManager = new LinearLayoutManager(mContext);
		rv_qt_list.setLayoutManager(qtManager);
		qtAdapter = new QTAdapter(new ArrayList<ChildEntity>());
		rv_qt_list.setAdapter(qtAdapter);
		
		//获取产品下所有子产品
		initData();
		GPermisson.checkSelfPermissionWithDialog(mContext, GPermisson.GROP_STORAGE, Html.fromHtml("需要授权<font color=#ff3e3e>"
				+ GPermisson.GROP_STORAGE.name + "</font>，用于为您提供正常的产品内容下载服务，避免出现严重报错影响体验。"), false, null);
		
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
				if(ToolsUtil.avoidDuplicate(v, 500)){
					return;
				}
				videoDialog.startAnimation(mHiddenBottom);
				try {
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
		if (!HttpUtil.checkNet(mContext)) {//本地
			QTDetailEntity qTDetailEntity = SharedUtil.getQtBookNew(mContext, bookBean.getId());
			if (qTDetailEntity != null) {
				ArrayList<ChildEntity> showList = getShowList(qTDetailEntity);//添加所有子产品
				qtAdapter.setList(showList);
				qtAdapter.notifyDataSetChanged();
				
				checkVideoRecord();
			}
			return;
		}
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, getResources().getString(R.string.loading),
					true, null);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("book_id", productID);
		map.put("ebookId", bookBean.getId());
		map.put("isShowCourse", "1");
		map.put("isShowPreSell", "1");
		map.put("isShowTuShu", "1");
		map.put("isShowFile", "1");
		map.put("isShowJiangYi", "1");
		String url = URL.GetQuanTaoBooks;
		if(ToolsUtil.in(productType, new int[]{4,5,6})){//子产品
			url = URL.GetProductElements;
		}
		PostResquest.LogURL("接口", url, map, "套装下所有子产品");
		PostResquest request = new PostResquest(map, Method.POST, url,new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try{
					String json = NetUtil.JSONTokener(response);
					QTDetailEntity qTDetailEntity = ParserJson.qtDetailParser(json,false);
					boolean isSubProduct = ToolsUtil.in(productType, new int[]{4,5,6});
					if(isSubProduct){
						qTDetailEntity = ParserJson.qtDetailParserNew(json,true);//子产品需要调整数据
					}
					if (qTDetailEntity != null) {
						SharedUtil.setQtBook(mContext, bookBean.getId(), json, isSubProduct);
						
						linkQTBook(qTDetailEntity);
						
						ArrayList<ChildEntity> list = getShowList(qTDetailEntity);//添加所有子产品
						qtAdapter.setList(list);
						qtAdapter.notifyDataSetChanged();
						
						checkTkUpdate(qTDetailEntity);
						
						checkVideoRecord();
					}
					
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		},new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);//服务器错误/请求超时/网络无连接
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		});
		SCApplication.mQueue.add(request);
	}
	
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
		String checkList = getCheckList(qTDetailEntity);
		if (!TextUtils.isEmpty(checkList)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("QuePlans", checkList);
			String loginKey = MD5Util.md5To32("GetVersions_"+ checkList +"_scxuexi");
			map.put("token", loginKey);
			PostResquest.LogURL("接口", URL.GetVersions, map, "检查题库更新");
			Response.Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String json = NetUtil.JSONTokener(response);
					HashMap<String, OffLineTikuBean> updateList = getUpdateList(qTDetailEntity);
					ArrayList<OffLineTikuBean> checkList = ParserJson.getNeedUpdateList(mContext, json, updateList);
					if(checkList != null && checkList.size() > 0){
						qtAdapter.setTkUpdateList(checkList);
					}
				}
			};
			PostResquest request = new PostResquest(map, Method.POST, URL.GetVersions, listener, null);
			SCApplication.mQueue.add(request);
		}
	}
	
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
			if(stringBuffer.length() > 0){
				check = stringBuffer.substring(0, stringBuffer.length() - 1);
			}
			return check;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
