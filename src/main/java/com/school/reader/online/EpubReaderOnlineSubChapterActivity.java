/*
 * Hosts the online EPUB reader view full screen and connects it to intent extras, stored settings
 * and several network results. onCreate sets up the window and hands the book data to the
 * EpubReaderOnlineSubChapter view. It then queues a book-detail request that refreshes access
 * rights, a catalog load whose handler passes the parsed chapter list to the reader, a cover
 * download and a security-domain fetch. Access state is shared through SharedUtil: the detail
 * response writes the free type and password, and the catalog handler and password dialogs read
 * them later. A broadcast receiver feeds the clock and battery level to the reader, and lifecycle,
 * back, result and orientation callbacks are forwarded to the same view.
 */
package com.school.reader.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.BookUtil;
import com.alrovia.util.BookUtil.BookAnimaListener;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.DialogUtil.RightListener;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.ToolsUtil.DownLoadCallback;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class EpubReaderOnlineSubChapterActivity extends BasePermissionActivity {
	/**
	 * Created in the layout and looked up in onCreate; set to null in onDestroy, so later
	 * callbacks either check it or rely on the surrounding try/catch.
	 */
	private EpubReaderOnlineSubChapter reader;
	
	private String bookDir;
	private String bookId;
	private int chapIndex;
	private double bookPrice;
	private Dialog pAlert;
	protected Activity mContext;
	/**
	 * Book detail from the server, kept so that leaving the reader can run
	 * BookUtil.checkAndUpdateEpub with it; stays null if the detail request fails or returns no
	 * usable bean.
	 */
	private BookBean updateBean;
	/**
	 * When true, the password prompt is skipped and the chapter list is opened with the purchased
	 * flag.
	 */
	private boolean isBuy;
	
	public MyProgressDialog pd;

	@SuppressLint("HandlerLeak")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		// The window feature has to be requested before the content view is set, so it comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_reader_online_subchapter);
		
		//获取封面地址
		String coverUrl = getIntent().getStringExtra("coverUrl");
		//是否购买为试读解析页面
		isBuy = getIntent().getBooleanExtra("isBuy", false);
		//图书价格
		bookPrice = getIntent().getDoubleExtra("bookPrice", 0);
		//图书ID
		bookId = getIntent().getStringExtra("bookId");
		// True when no "background_toast" value is stored yet; onActivityResult case 155 writes
		// the stored value back based on this flag.
		isBgToast = TextUtils.isEmpty(SharedUtil.getLocalJson(mContext, "background_toast"));
		//bookBean对象
		BookBean bookBean =(BookBean) getIntent().getSerializableExtra("bookBean");
		getIntent().getBooleanExtra("isNeedUpdate", false);
		//获取EpubReader对象
		reader = (EpubReaderOnlineSubChapter) findViewById(R.id.readerView);
		chapIndex = getIntent().getIntExtra("chapIndex", -1);
		bookDir = getIntent().getStringExtra("bookDir");
		reader.setAPPMakePlat(SharedUtil.getLocalJson(mContext, bookId + "netPlat"));
		// The reader receives its book data first; the init calls that follow run after it, in
		// this order.
		reader.setBookInfo(mContext, bookDir, bookId, bookBean, coverUrl, SharedUtil.getReadSetting(mContext,SharedUtil.getUserKey(mContext)));
		reader.initPageFlip(mContext);
		reader.initCover(mContext);
		reader.initLiving(mContext);
		reader.loadTools(SharedUtil.getLocalJson(mContext, bookId + "netPlat"));
		// The local value is applied now, and it is checked again after the server detail arrives
		// in case it has changed.
		String zhentiUrl = SharedUtil.isZhenTiHuiBian(mContext, bookId);
		if(!TextUtils.isEmpty(zhentiUrl)){
			reader.setZhentiInfo(zhentiUrl);
		}
		reader.initTouchAreas();
		reader.initReadSettingView();
		try {
			// Requests the book detail. Its response updates the free type, password, music and
			// catalog version, and its error path can still prompt for a password from the locally
			// stored state.
			SCApplication.mQueue.add(new RSAResquest(Method.POST, URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(mContext, bookId), new com.android.volley.Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					try {
						//解析图书实体类并返回
						BookBean bean = ParserJson.bookDetailParser(NetUtil.JSONTokener(arg0),bookId);
						//判断是否有返回实体类，并且返回值正确
						if(bean != null && bean.getRun_number() == 1){
							//获取真题汇编地址
							String zhentiUrl = SharedUtil.isZhenTiHuiBian(mContext, bookId);
							if(!TextUtils.isEmpty(zhentiUrl)){
								reader.setZhentiInfo(zhentiUrl);
							}
							//判断获取该图书的阅读权限
							if(bean.getViewRight() != null){
								SharedUtil.setBookFreeType(mContext, bean.getViewRight(), bookId);
							}
							// A book owned by the current user is stored as free, which overrides
							// the view right saved just above.
							if(bean.getUserId() != null && bean.getUserId().equals(SharedUtil.getUserId(mContext))){
								SharedUtil.setBookFreeType(mContext, "free", bookId);
							}
							
							if(bean.getViewRight() != null && bean.getViewRight().equals("password")){
								String localPassWord = SharedUtil.getRightPassWord(mContext, bookId);
								if(!TextUtils.isEmpty(localPassWord)){
									// The stored plain password is checked by comparing its
									// upper-case 32-character MD5 with the server's view password;
									// on a mismatch it is cleared so the user is asked again.
									if(!MD5Util.md5To32(localPassWord).toUpperCase().equals(bean.getViewPassword())){
										SharedUtil.setRightPassWord(mContext, bookId, "");
									}
								}
							}
							if(!isBuy){
								if(SharedUtil.getBookFreeType(mContext, bookId).equals("password")){
									// Reusing pAlert keeps a second password dialog from opening
									// over one that is already showing.
									if(pAlert == null || !pAlert.isShowing()){
										pAlert = DialogUtil.showPasswordInput(mContext, new RightListener() {

											@Override
											public void onRight(String pass) {
												try {
													SharedUtil.setRightPassWord(mContext, bookId, pass);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onError() {
												// When the password entry ends in error, the reader
												// is closed.
												reader.outActivity();
											}
										}, bean.getViewPassword(), bookId, pd);
									}
								}
							}
							
							if(!TextUtils.isEmpty(bean.getBgMusic())){
								SharedUtil.setBgMusic(mContext, bookId, bean.getBgMusic());
								reader.playMusic(bean.getBgMusic());
							}
							// The catalog version is written only when the stored value is 0, so
							// an existing local version is never replaced here.
							if(SharedUtil.getCatalogVersion(mContext, bookId) == 0){
								SharedUtil.setCatalogVersion(mContext, bookId, bean.getCatalogVersion());
							}
							updateBean = bean;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					// On a network failure the prompt appears only when there is no stored
					// password, and null is passed as the expected password because no server
					// value is available.
					if(!isBuy){
						if(SharedUtil.getBookFreeType(mContext, bookId).equals("password")){
							String localPassWord = SharedUtil.getRightPassWord(mContext, bookId);
							if(TextUtils.isEmpty(localPassWord)){
								if(pAlert == null || !pAlert.isShowing()){
									pAlert = DialogUtil.showPasswordInput(mContext, new RightListener() {

										@Override
										public void onRight(String pass) {
											try {
												SharedUtil.setRightPassWord(mContext, bookId, pass);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onError() {
											reader.outActivity();
										}
									},null, bookId, pd);
								}
							}
						}
					}
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
		DownLoadNcxInfo.getInstance().load(new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Message codes from the catalog loader: 1 carries the catalog text in obj, 2
					// carries a toast message, and 3 carries a message followed by closing the
					// reader with an animation.
					switch (msg.what) {
					case 1:
						//返回成功
						String result = (String)msg.obj;
						//获取校验参数
						String token = ToolsUtil.parseNcxToken(mContext, result);
						//解析目录
						ArrayList<ChapOnlineEntity> chapList = ToolsUtil.parseNcx(mContext, result,
								bookDir);
						if (chapList != null && chapList.size() > 0) {
							if (reader != null) {
								reader.setAESToken(token);
								// Chapters open as purchased when any one of three conditions
								// holds: the book was bought, its price is 0 or below, or its
								// stored free type is "free".
								reader.setChapList(chapList,isBuy || bookPrice <= 0 || SharedUtil.getBookFreeType(mContext, bookId).equals("free"),
										chapIndex);
								if(HttpUtil.checkNet(mContext)){
									ArrayList<SelectionEntity> noteList = SharedUtil.getBookNote(mContext, bookId);
									// Notes are synced only when the network is available, with
									// true passed when there are no local notes for this book.
									reader.syncNotes(noteList == null || noteList.size() <= 0);
								}
							}
						} else {
							ErrorOut("目录内容为空");
						}
						break;
					case 2:
						DialogUtil.showToast(mContext, (String)msg.obj);
						break;
					case 3:
						if(pd != null && pd.isShowing()){
							pd.dismiss();
						}
						DialogUtil.showToast(mContext, (String)msg.obj);

						BookUtil.closeBookAnimal(mContext, new BookAnimaListener() {
							
							@Override
							public void startAnima() {
								((RelativeLayout)reader.getParent()).setVisibility(View.INVISIBLE);
							}
							
							@Override
							public void endAnima() {
								// The activity finishes only after the closing animation ends, and
								// overridePendingTransition(0, 0) turns off the default exit
								// transition.
								finish();
								mContext.overridePendingTransition(0, 0);
							}
						});
						break;

					default:
						break;
					}
						
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			
		}});
			
		// The cover is downloaded only when checkBookFileDown returns an empty result; a
		// successful download passes its path to the reader.
		if(TextUtils.isEmpty(ToolsUtil.checkBookFileDown(mContext, coverUrl, bookId))){
			ToolsUtil.downloadCover(mContext, coverUrl, bookId, new DownLoadCallback() {
				
				@Override
				public void downWarn(String result) {
					
				}
				
				@Override
				public void downSuccess(String arg0) {
					if(reader != null){
						reader.setCoverPath(arg0);
					}
				}
				
				@Override
				public void downFalse(String arg0) {
					
				}
			});
		}
		HashMap<String, String> postParams = new HashMap<String,String>();
		SCApplication.mQueue.add(new PostResquest(postParams, Method.POST, URL.GetEbookReaderSecurityDomain, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				String result = NetUtil.JSONTokener(arg0);
				// The response is cached under the request URL only when the parser accepts it; a
				// null error listener means a failed request is not handled.
				if(ParserJson.GetEbookReaderSecurityDomain(result) != null){
					SharedUtil.setLocalJson(mContext, URL.GetEbookReaderSecurityDomain, result);
				}
			}
		}, null));
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.TIME_TICK");
		filter.addAction("android.intent.action.BATTERY_CHANGED");
		// The receiver is unregistered in onDestroy, so the two calls stay paired.
		mContext.registerReceiver(myReceiver, new IntentFilter(filter));	
		GPermisson.checkSelfPermissionWithDialog(EpubReaderOnlineSubChapterActivity.this, GPermisson.GROP_STORAGE, Html.fromHtml("需要授权<font color=#ff3e3e>"+GPermisson.GROP_STORAGE.name+"</font>，以正常使用软件产品下载、笔记同步等功能，拒绝授权本功能无法正常使用。"),true,null);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (Intent.ACTION_TIME_TICK.equals(action)) {
					reader.setSysTime(TimeUtil.dateToString(System.currentTimeMillis(), "HH:mm"));
	            }
	            
	            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
	                // The level is multiplied before the integer division so the percent keeps its
	                // precision, for example level 57 and scale 100 give 5700 / 100 = 57.
	                int level = intent.getIntExtra("level", 0)*100;
	                int scale = intent.getIntExtra("scale", 100);
	                int percent = level / scale;
	                reader.setBatteryLevel(percent);
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (reader != null) {
				reader.recycleAllView();
				reader = null;
			}
			TaskManagerFactory.clearImageDownload();
			unregisterReceiver(myReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Only a true return from the reader's own back handling leads to the update check and
			// closing; otherwise the reader has handled the back press itself.
			if(reader.onBackPressed()){
				if(updateBean != null){
					BookUtil.checkAndUpdateEpub(mContext, bookId, updateBean);
				}
				reader.outActivity();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		try {
			// The reader is paused before super.onPause and resumed before super.onResume.
			if (reader != null) {
				reader.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			if (reader != null) {
				reader.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	public void ErrorOut(String message) {
		try {
			DialogUtil.showToast(mContext, message);
			if (reader != null) {
				reader.outActivity();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isBgToast;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case 155:
				// With no stored value, isBgToast is true and "" is written again; with a stored
				// value, "1" is written.
				SharedUtil.setLocalJson(mContext, "background_toast", isBgToast?"":"1");
				if(resultCode == Activity.RESULT_OK){
					DialogUtil.showToast(mContext, "感谢您的支持，您的认可就是我们最大的动力！");
				}
			// Case 155 has no break, so after its own steps it also runs case 156's update check
			// and closes the reader.
			case 156:
				if(updateBean != null){
					BookUtil.checkAndUpdateEpub(mContext, bookId, updateBean);
				}
				reader.outActivity();
				break;
			case 83:
				reader.fileChooseBack(data);
				break;
			case 114:
				reader.commentBack();
				break;
			case 97:
				// A result code of 1 means the purchase succeeded. Otherwise the book still counts
				// as bought when it is VIP-free or when its stored expiry value is greater than 1.
				if(resultCode == 1){
					DialogUtil.showResultToast(mContext, mContext.getResources().getString(R.string.pdf_buy_success), true);
					reader.setBuy(true);
				}else{
					if(SharedUtil.isVipFree(mContext, bookId)){
						reader.setBuy(true);
					}else if (SharedUtil.getBookExpired(this, SharedUtil.getFriendId(this), bookId) > 1){
						DialogUtil.showResultToast(mContext, "您已购买过该产品", true);
						reader.setBuy(true);
					}else{
						DialogUtil.showResultToast(mContext, mContext.getResources().getString(R.string.pdf_buy_fail), false);
					}
				}
				break;
			case 31:
				reader.imageBack();
				break;
			case 98:
				// Playback restarts at 0 when the result was not OK or no data came back.
				int startPoint = 0;
				if(resultCode == RESULT_OK && data != null){
					startPoint = data.getIntExtra("startPoint", 0);
				}
				reader.replayVideo(startPoint);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Landscape sets video type 1, and any other orientation sets 0.
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	Logger.e("", "当前屏幕为横屏");
	    	if(reader != null){
	    		reader.setVideoType(1);
	    	}
	    }else {
	    	Logger.e("", "当前屏幕为竖屏");
	    	if(reader != null){
	    		reader.setVideoType(0);
	    	}
	    }
	}
}
