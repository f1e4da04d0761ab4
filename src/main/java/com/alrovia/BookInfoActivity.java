/*
 * Shows the detail page of one ebook or product package and drives buying, claiming, sharing and
 * opening it. onCreate reads the product id from the intent, and initView wires the listeners and,
 * when online, calls initAllData, whose detail response fills productBean plus the print, VIP,
 * video and share fields. That response then either redirects to a web page or calls setView,
 * which renders price, buttons and info rows and queues one background task; the task fetches
 * coupons, location, package counts, print lists and intro blocks and posts each result back to
 * fillInformation on the UI thread. onResume recomputes purchase state through isBuy, while the
 * click handlers lead to the claim, pay, reader or share screens. Background music and its
 * rotating icon start in setView and are released in onPause.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.school.utils.StorageUtil;
import com.alrovia.adapter.ImageAdapter;
import com.alrovia.bean.BaseBookBean;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.NCEEntity;
import com.alrovia.bean.PaperBookBean;
import com.alrovia.bean.PaperPrintBean;
import com.alrovia.bean.PrintBean;
import com.alrovia.bean.QTDetailEntity;
import com.alrovia.db.DBAdapter;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.gift.GiftChatParentView;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.myview.MyViewPager;
import com.alrovia.net.HttpUtil;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.KsTools;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * 电子书详情
 */
public class BookInfoActivity extends BookInfoBaseActivity {
	/**
	 * Starts as a bean holding only the intent's id and is replaced in initAllData by the parsed
	 * detail, which is null when parsing fails; the click handlers, refresh methods and background
	 * task all read it.
	 */
	private BookBean productBean;
	/**
	 * This activity itself, set first in onCreate and used as the context, for finish and for
	 * runOnUiThread.
	 */
	private Activity mContext;
	/**
	 * Package type taken from the detail response. 0 is the single-ebook case, the switches here
	 * group 1/4, 2/5 and 3/6, and the button logic treats 3 and 6 as gift packages.
	 */
	private int productType;
	/**
	 * Only initialised by setMakerBook for the special make tool; its talk listener forwards to
	 * the publishSpeaks button.
	 */
	private GiftChatParentView gift_view;
	/**
	 * Value of the "isBuy" intent extra. startReadDownload uses it to mark the opened copy as
	 * bought and passes it to BookUtil.openBook; it is separate from productBean.isBuy(), which
	 * comes from the server and the local download table.
	 */
	private boolean isBuy = false;
	/** 是否从时读跳转过来 */
	private boolean fromShidu = false;
	/** true 页面已暂停 */
	private boolean isOut = false;
	/** true 已经确认过流量提示 */
	private boolean isWarn = false;
	/**
	 * Element counts of a package, set by the background task from the package-detail response.
	 * They choose the info rows in fillInformation and the flags passed to the detail and intro
	 * blocks; for a type-0 ebook that is not made with the special tool, ebookNum is forced to 1
	 * before the electronic intro request.
	 */
	private int ebookNum, tkNum, videoNum;
	/**
	 * Duration text built by TimeUtil.stringForTime5 from the package's video seconds and a colour
	 * argument, shown in the duration row for video packages.
	 */
	private String videoHours = "";
	/**
	 * Category from the package detail; the value "kaoyan" changes the package type given to
	 * setKaoyanDetailBlock and skips the print, book, electronic and team intro requests.
	 */
	private String categoryType;
	/**
	 * When non-empty, replaces the default ebook description from BookUtil.getElectronInfo in
	 * setPrintInfo.
	 */
	private String bookDesc;
	/**
	 * When non-empty, replaces the default print description from BookUtil.getPrintInfo in
	 * setPrintInfo.
	 */
	private String printDesc;
	/**资料是否为合作*/
	private boolean isHeZuo;
	/**
	 * Defaults to true, so the statement tab in setMakerBook stays hidden unless the response
	 * sends isAuthorAlroVia as something other than "1" or marks the material as cooperative.
	 */
	private boolean isAuthorAlroVia = true;
	
	/**
	 * The steps run in a fixed order: clean the id, divert VIP products, read the extras, seed
	 * productBean, and only then build the views, because initView starts the network request that
	 * reads productID and plat.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		screen = ToolsUtil.getScreenPixels(mContext);
		setContentView(R.layout.book_info_new);
		Intent intent = getIntent();
		productID = intent.getStringExtra("id");
		// 修正id
		if (productID != null && productID.contains("?")) {
			// Cuts the id at the first '?', so an id such as "123?from=x" becomes "123" before the
			// VIP check and every request use it.
			productID = productID.substring(0, productID.indexOf("?"));
		}
		//判断跳转是否是会员产品
		if (ToolsUtil.isVIPProduct(productID)) {//如果是会员,进入Vip界面
			ToolsUtil.openClass(mContext, ToolsUtil.getYearVipName(mContext), "com.alrovia.VIPFragment", null);
			mContext.finish();
			return;
		}
		// Platform number for ebooks, sent with the open log in initView and the paid-order check
		// in the buy click.
		plat = "1";
		name = intent.getStringExtra("name");
		isBuy = intent.getBooleanExtra("isBuy", false);
		fromShidu = intent.getBooleanExtra("fromShidu", false);
		// Seeds a bean holding only the id so productBean is not null before the response arrives;
		// isBuy() returns early on it because its name is still empty.
		productBean = new BookBean();
		productBean.setId(productID);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the page as active again; onPause sets the flag back to true.
		isOut = false;
		// Runs on every return to the page, so a purchase or claim made on another screen updates
		// the buttons without reloading the detail.
		isBuy();

	}

	@Override
	protected void onPause() {
		// Releases the music player and cancels the rotation timer. Nothing restarts the music on
		// resume; only setView and the icon click call playMusic again.
		try {
			isOut = true;
			// 重置音乐图标
			if (book_music_bg.getVisibility() == View.VISIBLE) {
				// Resets the spinning music icon to upright, since the timer that rotates it is
				// about to be stopped.
				book_music_bg.setRotation(0);
			}
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
				player = null;
			}
			// 停止计时任务
			if (timer != null) {
				// Cancels the task, purges and cancels the timer, then drops both references so
				// onPrepared builds a fresh Timer on the next playback.
				task.cancel();
				timer.purge();
				timer.cancel();
				task = null;
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Lets the base class handle the views it owns before the ids handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bookinfo_pic:
			openBookPic();
			break;
		case R.id.bookinfo_read: // 打开电子书
		case R.id.read_button:// 底部打开/购买按钮
			openBook();
			break;
		case R.id.bookinfo_buy:
			if (productBean == null)
				return;
			// The already-bought shortcut needs both the bought flag and the label "已购买"; a bought
			// but expired product carries the renewal label set in refleshPackage and goes on to
			// the pay screen as a renewal.
			if (productBean.isBuy() && "已购买".equals(buy.getText())) {
				DialogUtil.showToast(mContext, "已经购买！");
				// Hands the buy button and 3000 ms to Utility.avoidViolentOperation after the
				// toast.
				Utility.avoidViolentOperation(mContext, buy, 3000);
			} else {
				// SharedUtil.bookOrderPayed reports a paid order for this platform and id that is
				// still being opened; the click stops here so no second pay screen opens.
				boolean orderPayed = SharedUtil.bookOrderPayed(mContext, plat, productID);
				if (orderPayed) {
					DialogUtil.showToast(mContext, "您已支付，订单开通中！");
					break;
				}
				// 根据按钮文字的变化进行判断
				toBuyBook();
			}
			break;
		case R.id.ll_speek_more://说课更多
			// Converts the current package type with BookUtil.getOldPackageType; the special make
			// tool overrides it with 5 below.
			int packageType = BookUtil.getOldPackageType(productType);
			//制作工具为“AppMakerPlat”的类型是5
			if ( productBean.getMakeTool() != null && productBean.getMakeTool().equals("AppMakerPlat")){
				packageType = 5;
			}
			Intent intent = new Intent(mContext, ProductNoteCommentErrorActivity.class);
			intent.putExtra("isEbook", true);
			intent.putExtra("isAll", true);
			intent.putExtra("type", packageType);
			NCEEntity bean =  new NCEEntity();
			// Integer.valueOf requires productID to be numeric text; there is no try around this
			// branch.
			bean.productID = Integer.valueOf(productID);
			bean.productPlat = 1;
			// The name comes from the locally stored JSON key "<id>bookName", not from
			// productBean.
			bean.productName = SharedUtil.getLocalJson(mContext,productID + "bookName");
			intent.putExtra("bean", bean);
			intent.putExtra("LEFT_TITLE", "详情");
			mContext.startActivity(intent);
			break;
		case R.id.other_product_button://其他跳转的产品
			if (otherProduct != null) {
				// otherProduct[0] holds the platform number and otherProduct[1] the id; "1" opens
				// an ebook detail page, and any other value goes to openTkDetail.
				if ("1".equals(otherProduct[0])) {
					OpenActivityUtils.openEbookDetail(mContext, otherProduct[1]);
				} else {
					OpenActivityUtils.openTkDetail(mContext, otherProduct[1]);
				}
			}
			break;
		case R.id.bookinfo_qtdetail:
			// "-1" from isZhenTiHuiBian means no linked package; any other value is used as the id
			// of a package opened with package type 1.
			String tupianId = SharedUtil.isZhenTiHuiBian(mContext, productID);
			if (!"-1".equals(tupianId)) {
				BaseBookBean bookBean = new BookBean();
				bookBean.setPackageType(1);
				bookBean.setId("" + tupianId);
				openNewBookInfo(bookBean);
			}
			break;
		case R.id.tv_package_info://点击套餐
			// Checked before the package test, so a limited-read product always opens the
			// LimitRead page.
			if (SharedUtil.isLimitRead(mContext, productID)) {// 限时免费跳转
				Intent intent3 = new Intent(mContext, BookWebActivity.class);
				intent3.putExtra("url", URL.LimitRead);
				intent3.putExtra("title", "");
				intent3.putExtra("LEFT_TITLE", "");
				mContext.startActivity(intent3);
				return;
			}
			String zhenTiURL = SharedUtil.isZhenTiHuiBian(mContext, productID);
			//如果是会员资料,不处理点击
			if (!TextUtils.isEmpty(zhenTiURL)) {
				return;
			}
			Intent intent2 = new Intent(mContext, BookWebActivity.class);
			intent2.putExtra("title", "");
			String vipURL = URL.BaseInterface_XueXi + "/view/board/20181106/7823.html";
			intent2.putExtra("url", vipURL);
			intent2.putExtra("LEFT_TITLE", "详情");
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

	@Override
	protected void initView() {
		super.initView();
		// Runs after the base class has bound its shared views, which the listeners below
		// reference.
		gift_view = (GiftChatParentView) findViewById(R.id.gift_view);
		gift_view.setOnTalkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forwards the gift view's talk action to the publishSpeaks button, so both use
				// the same handler.
				publishSpeaks.performClick();
				
			}
		});
		imgSharing.setVisibility(View.VISIBLE);
		imgSharing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					// 分销赚钱
					if (rl_fenxiao.getVisibility() == View.VISIBLE) {
						intent.setClass(mContext, FenxiaoShareActivity.class);
						intent.putExtra("fenXiaoInch", fenXiaoInch);
						intent.putExtra("bookId", productBean.getId());
						intent.putExtra("function", "ProductDetail");
						intent.putExtra("packageType", BookUtil.getOldPackageType(productType));
						intent.putExtra("price", productBean.getPrice());
					} else {
						intent.setClass(mContext, BottomShareActivity.class);
					}
					intent.putExtra("LEFT_TITLE", "返回");

					// 解析默认模式
					ModeBean modeBean = ToolsUtil.getShareProduct(mContext);
					// Fills the {#name#} placeholder of the default share template with the
					// product name, in both title and description.
					String modeTitle = modeBean.getModeTitle().replace("{#name#}", productBean.getName());
					String modeDesc = modeBean.getModeDesc().replace("{#name#}", productBean.getName());
					// 有自定义分享描述
					if (productBean != null && !TextUtils.isEmpty(productBean.getShareDescription())) {
						modeDesc = productBean.getShareDescription();
					}
					modeBean.setModeTitle(modeTitle);
					modeBean.setModeDesc(modeDesc);

					// The share picture is always the product's small picture.
					modeBean.setModePic(productBean.getPic());

					Map<String, String> params = new HashMap<String, String>();
					params.put("bookid", productBean.getId());
					params.put("platnum", "1");
					modeBean.setParams(params);

					// Replaces {#productID#} with the id and {#platID#} with "0", then appends the
					// friend suffix from SharedUtil; a template "a/{#productID#}/{#platID#}" for
					// id 123 becomes "a/123/0" plus that suffix.
					String modeUrl = modeBean.getModeUrl().replace("{#productID#}", productBean.getId()).replace("{#platID#}", "0") + SharedUtil.getFriendIdWithFenxiao(mContext);
					// The full share URL is URL-encoded as UTF-8 and appended to the QR endpoint;
					// the checked encoding exception falls into the catch below.
					modeBean.setQRCodeUrl(URL.Get2DUrl + URLEncoder.encode(modeUrl, "UTF-8"));
					modeBean.setModeUrl(modeUrl);
					intent.putExtra("shareBean", modeBean);
					intent.putExtra("shareQRCode", true);
					mContext.startActivity(intent);
					// Passing 0 for both animations makes the share screen appear without a
					// transition.
					mContext.overridePendingTransition(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		vPager_cover = (MyViewPager) findViewById(R.id.vPager_cover);
		vPager_cover.setParentView(mScrollView);
		book_pic_num = (TextView) findViewById(R.id.book_pic_num);
		book_music_bg = (ImageView) findViewById(R.id.book_music_bg);
		// 音乐播放及暂停
		book_music_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Toggles an existing player; without a player, it builds one from the
					// background music URL when there is one.
					if (player != null) {
						if (player.isPlaying()) {
							player.pause();
						} else {
							player.start();
						}
					} else if (!TextUtils.isEmpty(productBean.getBgMusic())) {
						playMusic(productBean.getBgMusic());
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
		//记录产品打开
		try {
			// Reports that this product was opened; any failure is swallowed so the page still
			// loads.
			NetUtil.UserActive(plat, productID, "0",mContext);
		} catch (Exception e) {
		}

		// The refresh button repeats the start-up sequence, but only when a network is available.
		bt_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HttpUtil.checkNet(mContext)) {
					initAllData();
					initSkityView();
				} else {
					PostResquest.showError(mContext);
				}
			}
		});
		// When offline at start, only the refresh panel is shown and no request is sent.
		if (HttpUtil.checkNet(mContext)) {
			initAllData();
			initSkityView();
		} else {
			rl_refresh.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
		}
	}
	
	/** 客服页面联动接口 */
	@Override
	protected JSONObject getProductAttributes() {
		// Builds the product attributes for KsTools.goodsTrack in setView: type, id, name, price,
		// cover and the share link made as in the share click but without the friend suffix.
		// Returns null when anything throws.
		try {
			JSONObject obj = new JSONObject();
			obj.put("产品类型", "电子书");
			obj.put("产品ID", productBean.getId());
			obj.put("产品名称", productBean.getName());
			obj.put("产品价格", productBean.getPrice());
			obj.put("产品封面", productBean.getBigPic());
			obj.put("产品链接", ToolsUtil.getShareProduct(mContext).getModeUrl().replace("{#productID#}", productBean.getId()).replace("{#platID#}", "0"));
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 请求产品详情
	 */
	private void initAllData() {
		//弹出加载对话框
		if (pd != null && !pd.isShowing()) {
			// Shows the loading dialog only when pd already exists and is not showing; pd is
			// replaced by the dialog that show returns.
			pd = pd.show(mContext, "正在玩命加载...", true, null);
			pd.setCanceledOnTouchOutside(false);
		}
		try {
			// Posts the encrypted detail request for productID; everything below runs in Volley's
			// response callbacks.
			RSAResquest resquest = new RSAResquest(Request.Method.POST, URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(mContext, productID),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// The dialog is dismissed and the content shown before parsing, so
								// a failed parse still leaves the dialog closed.
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								mScrollView.setVisibility(View.VISIBLE);
								mScrollView.smoothScrollTo(0, 0);
								rl_refresh.setVisibility(View.GONE);
								read_button.setVisibility(View.VISIBLE);
								String json = NetUtil.JSONTokener(response);
								Logger.i("", "电子书详情:" + json);
								// A null result or a run_number other than 1 swaps the page for
								// the refresh panel and stops; the fields below stay unset.
								productBean = ParserJson.bookDetailParser(json, productID);
								if (productBean == null) {
									rl_refresh.setVisibility(View.VISIBLE);
									mScrollView.setVisibility(View.GONE);
									return;
								}
								if (productBean.getRun_number() != 1) {
									rl_refresh.setVisibility(View.VISIBLE);
									mScrollView.setVisibility(View.GONE);
									return;
								}
								productType = productBean.getPackageType();
								// 获取下载状态设置按钮
								boolean isDownload = productBean.isBuy() || DBAdapter.createDBAdapter(mContext).queryDownB(productID, SharedUtil.getUserKey(mContext));
								productBean.setBuy(isDownload);
								try {
									JSONObject jsonObj = new JSONObject(json);
									if (jsonObj.has("book")) {
										jsonObj = jsonObj.getJSONObject("book");
										printBean = new PrintBean();
										// isPrint is 0, 1 or 2 as the comment below says; 0 leaves
										// printBean.isPrint at its default.
										int isPrint = jsonObj.getInt("isPrint");
										String userPrint = jsonObj.getString("userPrint");
										if ("Y".equals(userPrint)) {
											printBuy = true;
										}
										// 0：不能打印 1：电子书+纸质书 2：电子书+图书
										if (isPrint != 0) {
											printBean.isPrint = isPrint;
										}
										// waitPrintList is raised only for packages with a print
										// option; the background task in setView clears it after
										// the element list arrives.
										if (productType == 0 || printBean == null || printBean.isPrint == 0) {
											// 不等待打印数量
										} else {
											// 获取不同版本下载书籍列表,等待回调刷新
											waitPrintList = true;
										}

										// pages, printFee, printBuyUrl and coverTipDesc are read
										// with throwing getters, so a missing key skips every
										// optional field after it; the inner catch still lets the
										// redirect checks and setView run.
										int pages = jsonObj.getInt("pages");
										printBean.pages = pages;
										// 邮寄费
										double printFee = jsonObj.getDouble("printFee");
										printBean.price = printFee;
										String printBuyUrl = jsonObj.getString("printBuyUrl");
										printBean.url = printBuyUrl;
										// 简单说明
										printBean.coverTipDesc = jsonObj.getString("coverTipDesc");
										// 是否有图书
										if (jsonObj.has("tushuId")) {
											paperBean = new PaperBookBean();
											paperBean.tushuId = jsonObj.getString("tushuId");
										}
										if (jsonObj.has("fenXiaoInch")) {
											fenXiaoInch = jsonObj.getDouble("fenXiaoInch");
										}
										if (jsonObj.has("class_id")) {
											categoryId = jsonObj.getString("class_id");
										}
										if (jsonObj.has("isVip")) {
											isVip = jsonObj.getInt("isVip");
											String vipEndTime = jsonObj.getString("vipEndTime");
											String date = "";
											try {
												// Converts "yyyy-MM-dd HH:mm:ss" into "yyyy.MM.dd";
												// an unparseable value leaves date empty and the
												// first space-separated token of the product date is
												// used instead.
												Date parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(vipEndTime);
												date = new SimpleDateFormat("yyyy.MM.dd").format(parse);
											} catch (ParseException e) {
											}
											if (TextUtils.isEmpty(date)) {
												date = productBean.getDate().split(" ")[0];
											}
											vipDate = date;
											vipPrice = jsonObj.getDouble("vipBuyPrice");
										}
										if (jsonObj.has("sellPoint")) {
											String str = jsonObj.getString("sellPoint");
											// The literal text "null" is treated like an empty
											// selling point.
											if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
												sell = str;
											}
										}
										// Member material never shows distribution: the ratio is
										// zeroed, and setFenxiaoInfo only acts on a ratio above 0.
										if (!TextUtils.isEmpty(SharedUtil.isZhenTiHuiBian(mContext, productID))) {
											//将分销比例置为0
											fenXiaoInch = 0D;
										}

										if(jsonObj.has("isHeZuo")) {
											isHeZuo = "1".equals(jsonObj.getString("isHeZuo"));
										}
										if (jsonObj.has("isAuthorAlroVia")) {
											isAuthorAlroVia = "1".equals(jsonObj.getString("isAuthorAlroVia"));
										}
										// 封面视频
										if (jsonObj.has("coverVideoUrl")) {
											String videoUrl = jsonObj.getString("coverVideoUrl");
											String videoImage = jsonObj.getString("coverVideoImage");
											// The cover video is kept only with a non-empty URL,
											// stored as { image, url }.
											if (!TextUtils.isEmpty(videoUrl)) {
												coverVideo = new String[] { videoImage, videoUrl };
											}
										}
										// 导学视频
										if (jsonObj.has("daoxueVideoUrl")) {
											String videoUrl = jsonObj.getString("daoxueVideoUrl");
											String videoImage = jsonObj.getString("daoxueVideoImg");
											if (!TextUtils.isEmpty(videoUrl)) {
												// A non-empty guide-video URL adds the video tab,
												// passing { image, url }.
												setVideoTab(new String[] { videoImage, videoUrl });
											}
										}
										// 需另行购买的产品
										if (jsonObj.has("isBuyOther") && "1".equals(jsonObj.getString("isBuyOther"))) {
											String otherPlatNum = jsonObj.getString("BuyOtherPlatNum");
											String otherBookId = jsonObj.getString("BuyOtherBookId");
											otherProduct = new String[] { otherPlatNum, otherBookId };
										}
										// The cover gallery always starts with the big picture and
										// an empty second entry.
										coverImage = new String[] { productBean.getBigPic(), "" };
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								String bookUrl = SharedUtil.getLocalJson(mContext, productID + "readTool");
								// A product whose stored read tool is "free", opened from anywhere
								// other than the trial-read screen, is sent to that web page with
								// share data from local JSON and this page finishes.
								if (fromShidu == false && bookUrl != null && bookUrl.equals("free")) {
									Intent intent = new Intent();
									intent.putExtra("url", URL.shidu + productID);
									intent.putExtra("title", "详情");
									intent.putExtra("isShare", true);

									ModeBean modeBean = ToolsUtil.getShareProduct(mContext);
									String modeTitle = modeBean.getModeTitle().replace("{#name#}", SharedUtil.getLocalJson(mContext,productID + "bookName"));
									String modeDesc = SharedUtil.getLocalJson(mContext,productID + "shareDesc");
									if(!TextUtils.isEmpty(modeDesc)){
										modeBean.setModeDesc(modeDesc);
									}
									modeBean.setModeTitle(modeTitle);
									try {
										String picUrl = SharedUtil.getLocalJson(mContext,productID + "netCover");
										if(!TextUtils.isEmpty(picUrl)){
											modeBean.setModePic(picUrl);
										}
									} catch (Exception e) {
									}
									modeBean.setModeUrl(URL.shidu + productID);
									intent.putExtra("shareBean", modeBean);
									intent.setClass(mContext, BookWebActivity.class);
									mContext.startActivity(intent);
									mContext.overridePendingTransition(0, 0);
									finish();
									return;
								} else if (productBean.isZhenTiHuiBian == 1) {
									// 真题汇编打开网页详情
									String url = URL.BaseInterface_E + "/EBooks/EBookDetails.aspx?id=" + productBean.getId();
									ToolsUtil.openWeb(mContext, url, productBean.getName());
									mContext.overridePendingTransition(0, 0);
									finish();
								} else {
									setView();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure shows the refresh panel and closes the dialog; the
							// bean keeps whatever it held before.
							PostResquest.showError(mContext);
							rl_refresh.setVisibility(View.VISIBLE);
							mScrollView.setVisibility(View.GONE);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}

						}
					});
			SCApplication.mQueue.add(resquest);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Renders the parsed detail. The order matters: refleshPackage sets button states that
	 * refleshLimit may override, and a delisted product returns before distribution, ads, tracking
	 * and the background task, unless it is in limited read.
	 */
	private void setView() {

		// 播放音乐
		if (!TextUtils.isEmpty(productBean.getBgMusic())) {
			// Starts the background music at once; without a URL the music icon is hidden.
			playMusic(productBean.getBgMusic());
		} else {
			book_music_bg.setVisibility(View.GONE);
		}
		// 保存阅读权限
		if (productBean.getViewRight() != null) {
			// Stores the view right for this product, and an owner's own product is then
			// overwritten as "free".
			SharedUtil.setBookFreeType(mContext, productBean.getViewRight(), productBean.getId());
		}
		if (productBean.getUserId() != null) {// 是自己免费产品
			if (productBean.getUserId().equals(SharedUtil.getUserId(mContext))) {
				SharedUtil.setBookFreeType(mContext, "free", productBean.getId());
			}
		}

		// "免费领取" is the label toBuyBook compares to choose a free claim; it applies to price 0 or
		// to a "免费" entry name while the free-time flag is "1".
		if (productBean.getPrice() == 0) {
			buy.setText("免费领取");
		} else if (name != null && name.equals("免费") && SharedUtil.getFreeTime(mContext) != null && SharedUtil.getFreeTime(mContext).equals("1")) {//
			buy.setText("免费领取");
		}

		// Only a paid product that is not password-protected, not the user's own and not opened
		// from the free entry shows the ebook buy row; each other case leaves the row as it was.
		if (name != null && name.equals("免费") && SharedUtil.getFreeTime(mContext) != null && SharedUtil.getFreeTime(mContext).equals("1")) {
			// 免费产品
		} else if (productBean.getPrice() <= 0) {
			// 免费产品
		} else if (productBean.getViewRight() != null && productBean.getViewRight().equals("password")) {
			// 设置密码
		} else if (productBean.getUserId() != null && (SharedUtil.getUserId(mContext) != null) && productBean.getUserId().equals(SharedUtil.getUserId(mContext))) {
			// 用户自己的产品 免费
		} else {
			rl_buy_ebook.setVisibility(View.VISIBLE);
		}
		// Formats with "#0.00", so 12.5 shows "12.50"; refleshPackage later replaces it with "免费"
		// when the price is 0 or below.
		price.setText(new DecimalFormat("#0.00").format(productBean.getPrice()));

		if (productBean.getBanquan() > 0) {// "已获得版权认证"
			View bookinfo_banquan = findViewById(R.id.bookinfo_banquan);
			bookinfo_banquan.setVisibility(View.VISIBLE);
			bookinfo_banquan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("url", URL.BaseInterface_WX + "/licence/" + productBean.getId() + ".html");
					intent.putExtra("LEFT_TITLE", "详情");
					mContext.startActivity(intent);
				}
			});
		}
		if (!TextUtils.isEmpty(productBean.getCertNo())) {// 版权号
			TextView bookinfo_banquan = (TextView) findViewById(R.id.bookinfo_banquan);
			bookinfo_banquan.setVisibility(View.VISIBLE);
			bookinfo_banquan.setText("版权号：" + productBean.getCertNo() + ">");
			bookinfo_banquan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("url", URL.BaseInterface_WX + "/licence/" + productBean.getId() + ".html");
					intent.putExtra("LEFT_TITLE", "详情");
					mContext.startActivity(intent);
				}
			});
		}
		// 印刷物扩展
		setPrintInfo();
		//如果是AppMakerPlat工具制作
		setMakerBook();
		// Fills the info rows with what is known now; the background task calls it again after
		// each result.
		fillInformation();
		refleshPackage();
		refleshLimit();
		// 下架产品直接返回
		if (productBean.getXiajia() > 0 && !SharedUtil.isLimitRead(mContext, productID)) {
			// Delisted products get the delisted view and skip everything below, including the
			// background task.
			showXiajia(productType);
			return;
		}
		setFenxiaoInfo();
		setProductAds();

		//客服联动
		KsTools.goodsTrack(mContext, getProductAttributes());
		
		//异步请求
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNumCount) {
			}

			@Override
			public void execute() {
				try {
					//请求优惠券
					getProductCoupon(plat, productID);
					// 根据定位设置运费
					if (printBean != null && printBean.isPrint != 0) {
						try {
							//下载省市
							ToolsUtil.downloadFile(mContext, FileDownloader.createFileDownloader(mContext), URL.province_city,
									StorageUtil.getBookDirectory(mContext).getAbsolutePath());
							List<NameValuePair> map = new ArrayList<>();
							String result = HttpUtil.requestByPost(mContext, URL.cityjson, map);
							result = NetUtil.JSONTokener(result);
							JSONObject obj = new JSONObject(result);
							String areaCode = obj.getString("proCode");
							String pro = obj.getString("pro");
							String city = obj.getString("city");
							// Joins province and city with a space, dropping whichever is empty.
							String disArea = (TextUtils.isEmpty(pro) ? "" : pro + " ") + (TextUtils.isEmpty(city) ? "" : city);
							BookInfoActivity.this.disArea = disArea;
							BookInfoActivity.this.areaCode = areaCode;
							freeShip = ToolsUtil.checkFreeShip(mContext, areaCode);

						} catch (Exception e) {
							e.printStackTrace();
						}
						detailTab.post(new Runnable() {
							@Override
							public void run() {
								fillInformation();
							}
						});
					}

					// 请求全套资料数量
					if (productType != 0) {
						try {
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("ebookId", productID));
							nvps.add(new BasicNameValuePair("book_id", productID));
							nvps.add(new BasicNameValuePair("isShowCourse", "1"));
							nvps.add(new BasicNameValuePair("isShowPreSell", "1"));
							nvps.add(new BasicNameValuePair("isShowTuShu", "1"));
							nvps.add(new BasicNameValuePair("isShowFile", "1"));
							nvps.add(new BasicNameValuePair("isShowJiangYi", "1"));
							QTDetailEntity entity;
							if (ToolsUtil.in(productType, new int[] { 4, 5, 6 })) {
								String qtResult = HttpUtil.requestByPost(mContext, URL.GetProductElements, nvps);
								HttpUtil.LogURL("", URL.GetQuanTaoBooks, nvps, "全套列表");
								entity = ParserJson.qtDetailParserNew(qtResult, true);
								if (entity != null) {
									SharedUtil.setQtBook(mContext, productID, NetUtil.JSONTokener(qtResult), true);
								}
							} else {
								String qtResult = HttpUtil.requestByPost(mContext, URL.GetQuanTaoBooks, nvps);
								entity = ParserJson.qtDetailParser(qtResult, false);
								if (entity != null) {
									SharedUtil.setQtBook(mContext, productID, NetUtil.JSONTokener(qtResult), false);
								}
							}
							// The counts and texts are kept only when parsing succeeded;
							// fillInformation is still posted afterwards either way.
							if(entity!=null) {
								ebookNum = entity.ebookNum;
								tkNum = entity.tkNum;
								videoNum = entity.videoNum;
								videoHours = TimeUtil.stringForTime5(entity.videoSeconds, "#666666");
								// Shows the presale row when the package reports one.
								if (entity.hasYuShou) {
									detailTab.post(new Runnable() {
										@Override
										public void run() {
											findViewById(R.id.rl_yushou).setVisibility(View.VISIBLE);
										}
									});
								}
								categoryType = entity.categoryType;
								bookDesc = entity.bookDesc;
								printDesc = entity.printDesc;
								// Re-runs setPrintInfo so the package's bookDesc and printDesc
								// replace the default texts.
								detailTab.post(new Runnable() {
									@Override
									public void run() {
										setPrintInfo();
									}
								});
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						detailTab.post(new Runnable() {
							@Override
							public void run() {
								fillInformation();
							}
						});

					}

					// For a single ebook linked to a paper book, the stub that only holds tushuId
					// is replaced by the full detail when it parses.
					if (productType == 0 && paperBean != null) {
						try {
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("BookId", paperBean.tushuId));
							String paperResult = HttpUtil.requestByPost(mContext, URL.GetPaperBook, nvps);

							paperResult = NetUtil.JSONTokener(paperResult);
							PaperBookBean entity = ParserJson.GetPaperBook(paperResult);
							if (entity != null) {
								paperBean = entity;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						detailTab.post(new Runnable() {
							@Override
							public void run() {
								fillInformation();
							}
						});
					}

					// 异步请求印刷物列表
					if (productType != 0 && printBean != null && printBean.isPrint != 0) {
						try {
							//列出印刷物
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("ebookId", productID));
							String result = HttpUtil.requestByPost(mContext, URL.ListElement, nvps);
							result = NetUtil.JSONTokener(result);
							JSONObject object = new JSONObject(result);
							// Only result == 1 updates pages and counts and clears waitPrintList;
							// otherwise the lists stay null and fillInformation keeps its waiting
							// state.
							if (object.has("result") && object.getInt("result") == 1) {
								//总共的页数
								printBean.pages = object.getInt("totalPages");
								//印刷物数量
								printBean.num = object.getInt("totalPrintElementCount");
								//有印刷物数据
								if (object.has("list")) {
									JSONArray array = object.getJSONArray("list");
									printBean.books = new ArrayList<PaperPrintBean>();
									printBean.papers = new ArrayList<PaperPrintBean>();
									for (int i = 0; i < array.length(); i++) {
										if (array.getJSONObject(i).getInt("platNum") == 2) {
											String printName = array.getJSONObject(i).getString("bookName");
											String pages = array.getJSONObject(i).getString("bookId");
											printBean.papers.add(new PaperPrintBean(printName, "", pages, "2", "2"));
										} else {
											int platNum = array.getJSONObject(i).getInt("platNum");
											int printType = array.getJSONObject(i).getInt("isPrint");
											String printName = array.getJSONObject(i).getString("bookName");
											String bookId = array.getJSONObject(i).getString("bookId");
											int printPages = array.getJSONObject(i).getInt("pages");
											if (printType == 2) {
												printBean.papers.add(new PaperPrintBean(printName, "", bookId, String.valueOf(platNum), String.valueOf(printType)));
											} else {
												printBean.books.add(new PaperPrintBean(printName, String.valueOf(printPages), bookId, String.valueOf(platNum), String.valueOf(printType)));
											}
										}
									}
								}
								waitPrintList = false;
								detailTab.post(new Runnable() {

									@Override
									public void run() {
										fillInformation();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 获取产品介绍下面的可点击view
					boolean gotoXiangxi2 = false;
					boolean gotoXiangxi = false;
					if (ToolsUtil.in(productType, new int[] { 1, 4 })) {
						gotoXiangxi = getPlatDetailBlock("" + productBean.getClassid(), ebookNum > 0, tkNum > 0, videoNum > 0);
					} else {
						gotoXiangxi2 = getPlatDetailBlock2();
					}
					// When the type-1/4 block was found, the catalog, intro, team and FAQ requests
					// below are all skipped.
					if (!gotoXiangxi) {
						// 获取考研书籍详情信息
						int packageTypeOld = "kaoyan".equals(categoryType) ? BookUtil.getOldPackageType(productType) : 2;
						if (!setKaoyanDetailBlock(packageTypeOld)) {
							// 获取产品目录
							if (ToolsUtil.in(productType, new int[] { 1, 2, 4, 5 })) {
								contentTab.post(new Runnable() {
									@Override
									public void run() {
										String url = URL.GetBookCatalogForApp + "id=" + productID + "&type=" + productType;
										contents_web_view.loadUrl(url);
										contentTab.setVisibility(View.VISIBLE);
									}
								});
							} else if (!TextUtils.isEmpty(productBean.getDir())) {
								contentTab.post(new Runnable() {
									@Override
									public void run() {
										contents_web_view.loadUrl(productBean.getDir());
										contentTab.setVisibility(View.VISIBLE);
									}
								});
							}
						}

						// Loads the intro web page only for types other than 1 and 4 with no
						// second block; the URL gains the print flag and package type.
						if (!gotoXiangxi2 && !ToolsUtil.in(productType, new int[] { 1, 4 }) && !TextUtils.isEmpty(productBean.getInfo())) {
							introTab.post(new Runnable() {
								@Override
								public void run() {
									introduction_web_view.loadUrl(productBean.getInfo() + "&isPrint=" + printBean.isPrint + "&isPackage=" + productType);
									introTab.setVisibility(View.VISIBLE);
								}
							});
						}
						if (!"kaoyan".equals(categoryType)) {
							// 纸质书介绍
							String syntro = "";
							// Print intro key: a type-0 ebook with isPrint 1 uses the ebook key,
							// and a package with printed books uses the video key for types 2 and
							// 5 or the full-set key otherwise.
							if (productType == 0 && printBean != null && printBean.isPrint == 1) {
								syntro = "EbookPrintIntro";
							}
							if (productType != 0 && printBean != null && printBean.books != null && printBean.books.size() > 0) {
								if (ToolsUtil.in(productType, new int[] { 2, 5 })) {
									syntro = "SCVideoPrintIntro";
								} else {
									syntro = "QuantaoPrintIntro";
								}
							}
							if (!TextUtils.isEmpty(syntro)) {
								getPrintIntro(syntro, printBean.books);
							}

							// 图书介绍
							String printIntro = "";
							// Paper-book intro key: a type-0 ebook with isPrint 2, or a package
							// with paper items; both use the same key.
							if (productType == 0 && printBean != null && printBean.isPrint == 2) {
								printIntro = "EbookBookIntro";
							}
							if (productType != 0 && printBean != null && printBean.papers != null && printBean.papers.size() > 0) {
								printIntro = "EbookBookIntro";
							}
							if (!TextUtils.isEmpty(printIntro)) {
								getPaperIntro(printIntro, printBean.papers);
							}

							// 电子产品介绍
							String txImgIntro = "";
							// Electronic intro key follows the type groups; ebookNum is set to 1
							// for plain ebooks so the intro flags report an ebook.
							if (productType == 0 && !"AppMakerPlat".equals(productBean.getMakeTool())) {
								txImgIntro = "Ebook_Intro_Electronic";
								ebookNum = 1;
							}
							if (ToolsUtil.in(productType, new int[] { 1, 4 })) {
								txImgIntro = "Quantao_Intro_Electronic";
							}
							if (ToolsUtil.in(productType, new int[] { 2, 5 })) {
								txImgIntro = "SCVideo_Intro_Electronic";
							}
							if (!TextUtils.isEmpty(txImgIntro)) {
								getProductIntro(txImgIntro, ebookNum > 0, tkNum > 0, videoNum > 0);
							}

							// 团队介绍
							if (!"AppMakerPlat".equals(productBean.getMakeTool())) {
								// The team intro is requested only for authors whose name starts
								// with the fixed prefix, and never for the special make tool.
								if(productBean.getAuthor().startsWith("示例文化")){
									String tyIntro = "AlroviaTeam";
									getTeamIntro(tyIntro);
								}
							}
						}
						// 常见问答
						String fID = "";
						// FAQ key: plain ebooks pick the print or book variant from isPrint 1 or
						// 2, while types 1/4 and 2/5 switch to their print-and-book variant for
						// any non-zero isPrint.
						if (productType == 0 && !"AppMakerPlat".equals(productBean.getMakeTool())) {
							fID = "Ebook_FAQ";
							if (printBean != null && printBean.isPrint == 1) {
								// 电子书+印刷物
								fID = "EbookAndPrint_FAQ";
							}
							if (printBean != null && printBean.isPrint == 2) {
								// 电子书+图书
								fID = "EbookAndBook_FAQ";
							}
						}
						if (ToolsUtil.in(productType, new int[] { 1, 4 })) {
							fID = "Quantao_FAQ";
							if (printBean != null && printBean.isPrint != 0) {
								// 电子书+印刷物
								fID = "QuantaoAndPrintAndBook_FAQ";
							}
						}
						if (ToolsUtil.in(productType, new int[] { 2, 5 })) {
							fID = "SCVideo_FAQ";
							if (printBean != null && printBean.isPrint != 0) {
								// 电子书+印刷物
								fID = "SCVideoAndPrintAndBook_FAQ";
							}
						}
						if (!TextUtils.isEmpty(fID)) {
							getFAQIntro(fID);
						}
					}
					
					// Live, speak and recommendation data load last, after the intro requests,
					// whatever branch ran above.
					getLiving();
					getSpeekList();

					requestTuiJianData();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**制作工具为AppMakerPlat显示相关信息*/
	private void setMakerBook(){
		// Chooses the cover layout: the special make tool gets the gift view, a cover cache check
		// and a swipeable image gallery; other products get imgCustom and setMainImages. The
		// statement tab is decided afterwards for both.
		try {
			if (productBean.getMakeTool() != null && productBean.getMakeTool().equals("AppMakerPlat")){
				gift_view.initView(mContext, productBean.getId(), new GiftChatParentView.InitCallback() {
					
					@Override
					public void initEnd() {
						//设置list区域下方留白
						mScrollView.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 50));
					}
				});
				// 制作工具是 AppMakerPlat
				if (productBean.getDate() != null && !productBean.getDate().equals(SharedUtil.getPublishTime(mContext, productBean.getId()))) {
					ToolsUtil.deleteImageCache(productBean.getBigPic(), true, true);
					SharedUtil.setPublishTime(mContext, productBean.getId(), productBean.getDate());
				}
				setCoverView();
				
				Map<String,String> map = new HashMap<>();
				map.put("ebookId",productID);
				PostResquest.LogURL("", URL.GetBookImages, map, "获取图片列表");
				PostResquest request = new PostResquest(map,Request.Method.POST, URL.GetBookImages,new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The gallery is built only when the server returns at least one image;
						// the big cover is inserted first, so the gallery is that cover followed
						// by the returned images.
						ArrayList<String> imags = ParserJson.BookImagesParser(NetUtil.JSONTokener(response));
						if (imags != null && imags.size() > 0) {
							vPager_cover.setVisibility(View.VISIBLE);
							rl_book_cover.setVisibility(View.INVISIBLE);
							book_pic_num.setVisibility(View.VISIBLE);
							imags.add(0,productBean.getBigPic());
							ArrayList<RelativeLayout> lists = createCoverView(imags);
							adapter = new ImageAdapter(mContext,lists,imags);
							vPager_cover.setAdapter(adapter);
							// Starts deep inside a near-endless position range on a multiple of
							// the image count, so swiping works in both directions; with 3 images
							// it is 2147483647 / 6 * 3 = 1073741823, and 1073741823 % 3 = 0 shows
							// the first image.
							vPager_cover.setCurrentItem(Integer.MAX_VALUE / (imags.size() * 2) * imags.size(),false);
							// The counter's first character is drawn at 14 dp and the rest at 12
							// dp.
							SpannableString number = new SpannableString("1/"+adapter.getImageSize());
							number.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 14)), 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							number.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 12)), 1,number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							book_pic_num.setText(number);
							
							vPager_cover.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int position) {
									// Maps the endless position back to an image number; position
									// 1073741824 with 3 images gives 1073741824 % 3 + 1 = 2, shown
									// as "2/3".
									String currentPage = String.valueOf(position % adapter.getImageSize() + 1);
									SpannableString  spanStr = new SpannableString(currentPage + "/" + adapter.getImageSize());
									spanStr.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 14)), 0,currentPage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									spanStr.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 12)), currentPage.length(),spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									book_pic_num.setText(spanStr);
								}
								
								@Override
								public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int state) {
									
								}
							});
						}
					}
				},null);
				SCApplication.mQueue.add(request);
			} else {
				imgCustom.setVisibility(View.VISIBLE);
				setMainImages();
			}
			
			String author = productBean.getAuthor();
			if (TextUtils.isEmpty(author)) {
				// An empty author is shown as "未知" in the statement text.
				author = "未知";
			}
			// Cooperative material or a foreign author shows the statement tab, with "name" in the
			// string resource replaced by the author.
			if (isHeZuo || !isAuthorAlroVia) {
				statement_tab.setVisibility(View.VISIBLE);
				TextView tv_statement_info = (TextView) statement_tab.findViewById(R.id.tv_statement_info);
				tv_statement_info.setText(mContext.getResources().getString(R.string.statement_info).replace("name", author));
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/** 购买产品 刷新界面 */
	private void isBuy() {
		// Does nothing until the detail response has given the bean a name, which skips the first
		// onResume that follows onCreate.
		if (productBean == null || TextUtils.isEmpty(productBean.getName())) {
			return;
		}
		DBAdapter dbAdapter = DBAdapter.createDBAdapter(mContext);
		String userKey = SharedUtil.getUserKey(mContext);
		List downBooks = dbAdapter.queryAllDown(userKey);
		for (int i = 0; i < downBooks.size(); i++) {
			// Only lifts a false flag to the stored record's value; a bought product is never
			// turned back to unbought here.
			if (((BookBean) downBooks.get(i)).getId().equals(productBean.getId())) {
				if (!productBean.isBuy()) {
					productBean.setBuy(((BookBean) downBooks.get(i)).isBuy());
				}
			}
		}
		// 限时免费
		refleshPackage();
		refleshLimit();
		refleshCoupon();
	}

	/** 显示出版类型,是否有印刷书 */
	private void setPrintInfo() {
		// Shows the print purchase row only when isPrint is non-zero; otherwise an ebook info row
		// that is still empty is hidden.
		boolean hasPrintInfo = false;
		if (printBean != null && printBean.isPrint != 0) {
			hasPrintInfo = true;
		}
		if (hasPrintInfo) {// 有印刷物选项时才显示
			if (printBuy) {
				buyprint.setText("已购买");
			}
			rl_buy_print.setVisibility(View.VISIBLE);
			// The print price is the print fee plus the ebook price: 5 plus 12.5 shows "17.50".
			tv_print_price.setText(new DecimalFormat("#0.00").format(printBean.price + productBean.getPrice()));
			tv_print_num.setText(!TextUtils.isEmpty(printDesc) ? printDesc : BookUtil.getPrintInfo(productType, printBean.isPrint, printBean.pages));
			tv_ebook_info.setText(!TextUtils.isEmpty(bookDesc) ? bookDesc : BookUtil.getElectronInfo(productType, printBean.isPrint));
			tv_ebook_info.setTag("ebook");
		} else if (TextUtils.isEmpty(tv_ebook_info.getText().toString())) {// 资料简介
			tv_ebook_info.setVisibility(View.GONE);
		}
		// The title gets a prefix from BookUtil chosen by print type and package type.
		CharSequence prodA = BookUtil.getBeforeBookNameStr(productBean.getName(), printBean.isPrint, productType);
		bookName.setText(prodA);

		// 副标题(销售要点)
		if (!TextUtils.isEmpty(sell)) {
			bookinfo_sell.setVisibility(View.VISIBLE);
			// Jsoup.parse(...).text() strips HTML tags from the selling point before showing it.
			bookinfo_sell.setText(Jsoup.parse(sell).text());
		}
	}

	/** 限时免费 */
	private void refleshLimit() {
		// Limited-read products hide detail, share, speak and both buy rows and show the limit
		// time; this runs after refleshPackage, so it overrides that method's visibility choices.
		if (SharedUtil.isLimitRead(mContext, productID)) {
			detailTab.setVisibility(View.GONE);
			imgSharing.setVisibility(View.GONE);
			speekTab.setVisibility(View.GONE);
			rl_buy_ebook.setVisibility(View.GONE);
			rl_buy_print.setVisibility(View.GONE);
			rl_limit_info.setVisibility(View.VISIBLE);
			tv_limit_time.setText(SharedUtil.getLimitTime(mContext, productID, 0));
			ll_package_info.setVisibility(View.VISIBLE);
			if (productBean.isBuy()) {// 已购买,显示阅读时长情况
				findViewById(R.id.ll_read_info).setVisibility(View.VISIBLE);
				// 0阅读中 1已过期 2未开启
				int limitState = SharedUtil.getLimitState(mContext, productID);
				switch (limitState) {
				case 1:
					tv_endTime.setText("已过期");
					tv_endTime.setTextColor(Color.parseColor("#ff5d53"));
					break;
				case 2:
					tv_endTime.setText(SharedUtil.getLimitTime(mContext, productID, 1) + "后可阅读");
					tv_endTime.setTextColor(Color.parseColor("#ffcb88"));
					break;
				default:
					tv_endTime.setTextColor(Color.parseColor("#04be02"));
					tv_endTime.setText("剩余阅读时间：" + SharedUtil.getLimitTime(mContext, productID, 2));
					break;
				}
			} else {
				//无购买阅读无显示
				tv_endTime.setText("");
				findViewById(R.id.ll_read_info).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 分销
	 */
	private  void  setFenxiaoInfo(){
		// Distribution needs a positive ratio, no limited read, a product not made with the
		// special tool, not delisted, and the "isOpenFenXiao" config set to "1"; any failed check
		// returns without changes.
		if(fenXiaoInch>0&&!SharedUtil.isLimitRead(mContext, productID)){
			//如果有制作工具并且不为AppMakerPlat
			if ( productBean == null || "AppMakerPlat".equals(productBean.getMakeTool())){
				return;
			}
			if (productBean !=null && productBean.getXiajia() > 0) {
				return;
			}
			if (!ParserJson.isConfigOpen(mContext, "isOpenFenXiao", "1")){//控制分销功能
				return;
			}
			//设置分享按钮动画
			imgSharing.setImageResource(R.drawable.anim_fenxiao_share);
			// Posted so the frame animation starts after the drawable has been set on the view; a
			// drawable of another type fails the cast and is only logged.
			imgSharing.post(new Runnable() {
				@Override
				public void run() {
					try {
						AnimationDrawable drawable = (AnimationDrawable) imgSharing.getDrawable();
						drawable.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			//显示分销信息
			ToolsUtil.setFenXiaoView(mContext, rl_fenxiao, fenXiaoInch);
		}
	}
	
	
	/** 显示电子书包 */
	private void refleshPackage() {
		
		// Sets the read and buy button texts and the expiry row from the price, the view right,
		// the bought flag and the stored expiry type, then applies VIP, member-material and
		// other-product states.
		try {

			// The base label comes from BookUtil by tool, type and name; password products swap
			// "立即" for "凭密码" and hide the buy row, free ones swap it for "免费".
			read.setText(BookUtil.getBtnName(productBean.getMakeTool(), productType, productBean.getName()));
			if (productBean.getViewRight() != null && productBean.getViewRight().equals("password")) {
				// 设置密码
				read.setText(BookUtil.getBtnName(productBean.getMakeTool(), productType, productBean.getName()).replace("立即", "凭密码"));
				rl_buy_ebook.setVisibility(View.GONE);
			} else if (productBean.getPrice() <= 0) {
				// 免费产品
				read.setText(BookUtil.getBtnName(productBean.getMakeTool(), productType, productBean.getName()).replace("立即", "免费"));
				rl_buy_ebook.setVisibility(View.VISIBLE);
				price.setText("免费");
			}
			
			
			// Icon, expiry row and read colour are reset on every call, so repeated calls from
			// onResume do not keep a previous state.
			ic_open.setBackgroundResource(BookUtil.getBtnPic(productType,productBean.getName()));
			int expiredType = SharedUtil.getBookExpired(mContext,SharedUtil.getFriendId(mContext),productBean.getId());
			ll_package_info.setVisibility(View.GONE);
			tv_endTime.setText("");
			read.setTextColor(Color.parseColor("#ff3e3e"));
			if (productBean.isBuy()) {//购买或领取后 
				// Expiry type 0 means bought with no limit, 1 means expired and needing renewal,
				// and any other value is checked against the stored end time.
				switch (expiredType) {
				case 0:
					buy.setText("已购买");
					//隐藏礼包优惠券提示
					ll_coupon_info.setVisibility(View.GONE);
					break;
				case 1:
					buy.setText("续费");
					tv_endTime.setText( "已过期,需续费后才能继续使用");
					ll_package_info.setVisibility(View.VISIBLE);
					tv_endTime.setTextColor(Color.parseColor("#ff5d53"));
					// Expired gift packages (types 3 and 6) grey out the read label and swap to
					// the unavailable gift icon.
					if(ToolsUtil.in(productType, new int[] { 3, 6 })){
						read.setTextColor(Color.parseColor("#bababa"));//已经过期
						 ic_open.setBackgroundResource(R.drawable.ic_open_gift_un);
					}
					break;
				default:
					// An empty validity string means no end date, so it shows as bought; otherwise
					// the renewal label and remaining time appear.
					String endTime = TimeUtil.getStringTimeValidity(SharedUtil.getExpiredTime(mContext,SharedUtil.getFriendId(mContext),productBean.getId()));
						if (TextUtils.isEmpty(endTime)) {
							buy.setText("已购买");
							ll_coupon_info.setVisibility(View.GONE);
						} else {
							buy.setText("续费");
							ll_package_info.setVisibility(View.VISIBLE);
							tv_endTime.setText("剩余使用时间：" + endTime);
							tv_endTime.setTextColor(Color.parseColor("#04be02"));
						}
					break;
				}
				
			} else {
				buy.setText("购买");
				// Unbought gift packages read "立即领取" with the claim icon; openBook then routes
				// them to ExchangePackage.
				if (ToolsUtil.in(productType, new int[] { 3, 6 })) {// 礼包优惠券都可以成为礼包
					read.setText("立即领取");
					ic_open.setBackgroundResource(R.drawable.ic_book_get_white);
				}
			}

			// refleshVip gets five flags: made with the special tool, limited read, delisted,
			// price equal to the VIP price, and free; its result is passed to the member-material
			// check.
			refleshIsZhenTiHuiBian(refleshVip(productBean != null && "AppMakerPlat".equals(productBean.getMakeTool()), SharedUtil.isLimitRead(mContext, productID),
					productBean != null && productBean.getXiajia() > 0, productBean != null && productBean.getPrice() == vipPrice, productBean.getPrice() == 0));
			
			disEnableBuyBtn();
			
			// A product that must be bought elsewhere shows an extra button whose inner read
			// button forwards to it, labelled by the stored platform.
			if (otherProduct != null) {
				other_product_button.setVisibility(View.VISIBLE);
				other_product_button.findViewById(R.id.rl_open_button).setVisibility(View.VISIBLE);
				other_product_button.findViewById(R.id.bookinfo_read).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						other_product_button.performClick();
					}
				});
				((Button)other_product_button.findViewById(R.id.bookinfo_read)).setText("1".equals(otherProduct[0]) ? "购买完整软件产品" : "购买完整题库");
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**判断是否为真题汇编 点击详情弹窗*/
	private void refleshIsZhenTiHuiBian(boolean betterPackage){
		// Member material hides both buy rows and shows a note built from two checks. With
		// vipPrice at 0 or below and packageId "-1", the note adds a comma, the VIP opening clause
		// and the closing clause; with vipPrice above 0 and packageId "-1", only the opening words
		// remain; with both, the VIP clause and the full-set clause are joined by "或".
		try {
			String packageId = SharedUtil.isZhenTiHuiBian(mContext, productID);
			if(!TextUtils.isEmpty(packageId)){
				rl_buy_print.setVisibility(View.GONE);
				rl_buy_ebook.setVisibility(View.GONE);
				//显示会员资料
				TextView tvZhenti = (TextView) findViewById(R.id.tv_zhenti_info);
				tvZhenti.setVisibility(View.VISIBLE);
				String zhentiU = "<font color=\"#F02929\">说明：</font>本资料为免费赠送";
				if (vipPrice <= 0 || !"-1".equals(packageId)) {
					zhentiU += "，";
				}
				if(vipPrice <= 0){
					zhentiU+= "开通" + ToolsUtil.getYearVipName(mContext);
				}
				if (vipPrice <= 0 && !"-1".equals(packageId)) {
					zhentiU += "或";
				}
				if(!"-1".equals(packageId)){
					zhentiU += "购买全套资料";
				}
				if (vipPrice <= 0 || !"-1".equals(packageId)) {
					zhentiU += "即可免费使用本资料。";
				}
				tvZhenti.setText(Html.fromHtml(zhentiU));
				// A linked package shows the package-detail entry, and a visible VIP buy button is
				// labelled for renewal or first opening by SharedUtil.isVipOut.
				if ( !"-1".equals(packageId)) {
					qtdetail.setVisibility(View.VISIBLE);
					if (vip_buy.getVisibility() == View.VISIBLE) {
						TextView tv_vip_buy = (TextView) findViewById(R.id.tv_vip_buy);
						if (SharedUtil.isVipOut(mContext)) {
							tv_vip_buy.setText("会员续费");
						}else{
							tv_vip_buy.setText("开通会员");
						}
					} 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 重新填写资料信息 */
	@Override
	protected void fillInformation() {
		// Fills the ebook and print info columns. Called at several stages (after the detail,
		// after location, package and print results, after count updates), so each call rebuilds
		// the texts from current fields.
		try {
			TextView[] tvs = new TextView[] { text_book1, text_book2, text_book3, text_book4, text_book5, text_book6, text_book7 };

			boolean hasPrint = printBean != null && printBean.isPrint != 0;
			if (hasPrint) {
				// Without a looked-up area, a fixed default area and code are used and shipping
				// counts as free.
				if (TextUtils.isEmpty(disArea)) {
					disArea = "湖北省武汉市";
					areaCode = "420100";
					freeShip = true;
				}
				String printStr = freeShip ? "包邮" : "加付快递费";
				String address_print = "送至: " + disArea + "  " + printStr;
				SpannableString ss = new SpannableString(address_print);
				// Colours the area and the shipping text by finding each inside the built string.
				int start = address_print.indexOf(disArea);
				int end = start + disArea.length();
				ss.setSpan(new ForegroundColorSpan(0xff336699), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = address_print.indexOf(printStr);
				end = start + printStr.length();
				int xgsColor = Color.parseColor("#cc6600");
				ss.setSpan(new ForegroundColorSpan(xgsColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Single ebooks show book data for isPrint 2 or print data otherwise; packages
				// show element counts only after the element list has loaded, so their rows are
				// left unchanged while waiting.
				if (productType == 0) {
					if (printBean.isPrint == 2) {
						// 显示的是图书
						text_print0.setText("图书信息");
						if (!TextUtils.isEmpty(paperBean.author)) {
							setTextWithLeading(text_print1, new SpannableString("作者: " + paperBean.author));
						}
						if (!TextUtils.isEmpty(paperBean.publish)) {
							setTextWithLeading(text_print2, new SpannableString("出版社: " + paperBean.publish));
						}
						text_print3.setVisibility(View.GONE);
						text_print4.setVisibility(View.GONE);
						if (paperBean.pubDate > 0) {
							setTextWithLeading(text_print5, new SpannableString("出版时间: " + TimeUtil.dateToString(paperBean.pubDate, "yyyy.MM.dd")));
						}

						setTextWithLeading(text_print6, ss);
						text_print6.setOnClickListener(disAreaClick);
						text_print7.setVisibility(View.GONE);
					} else {
						// 显示的是纸质书
						text_print0.setText("纸质书信息");

						setTextWithLeading(text_print1, new SpannableString("页数: " + "约" + printBean.pages + "页"));
						setTextWithLeading(text_print2, new SpannableString("打印: A4纸胶装"));
						setTextWithLeading(text_print3, ss);
						text_print3.setOnClickListener(disAreaClick);
						text_print4.setVisibility(View.GONE);
						text_print5.setVisibility(View.GONE);
						text_print6.setVisibility(View.GONE);
						text_print7.setVisibility(View.GONE);
					}
				} else {
					// 显示的是图书+印刷物
					text_print0.setText("纸质书/图书信息");
					if (printBean.books != null && printBean.papers != null) {
						String content = "包括: " + (printBean.books.size() > 0 ? printBean.books.size() + "种纸质书，" : "")
								+ (printBean.papers.size() > 0 ? printBean.papers.size() + "种图书" : "");
						// When there are no paper books the trailing comma is removed: "包括:
						// 2种纸质书，" becomes "包括: 2种纸质书"; with both kinds the comma between them
						// stays.
						setTextWithLeading(text_print1, new SpannableString(Html.fromHtml(content.endsWith("，") ? content.replace("，", "") : content)));
						setTextWithLeading(text_print2, new SpannableString("打印: A4纸胶装"));
						setTextWithLeading(text_print3, ss);
						text_print3.setOnClickListener(disAreaClick);
						text_print4.setVisibility(View.GONE);
						text_print5.setVisibility(View.GONE);
						text_print6.setVisibility(View.GONE);
						text_print7.setVisibility(View.GONE);
					}
				}
				text_print0.setVisibility(View.VISIBLE);
				findViewById(R.id.v_middle).setVisibility(View.VISIBLE);
			} else {
				// 没有印刷物
				tvs = new TextView[] { text_book1, text_print1, text_book2, text_print2, text_book3, text_print3, text_book4 };
			}

			//制作工具开通包类型
			int printType = productType;
			// The special make tool uses layout 7 whatever its package type.
			if (productBean.getMakeTool() != null && productBean.getMakeTool().equals("AppMakerPlat")) {
				// 制作工具是 AppMakerPlat
				printType = 7;
			}
			List<String> infor = new ArrayList<String>();
			String time = "";
			try {
				// Converts the product date to "yyyy.MM.dd"; when parsing fails, the first
				// space-separated token of the raw date is used.
				Date parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(productBean.getDate());
				time = new SimpleDateFormat("yyyy.MM.dd").format(parse);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(time)) {
				time = productBean.getDate().split(" ")[0];
			}
			String mediaInfo = "包括: " + (videoNum > 0 ? videoNum + "个视频" : "");
			if (mediaInfo.endsWith("，")) {
				mediaInfo = mediaInfo.substring(0, mediaInfo.length() - 1);
			}
			// Each type picks its own rows and calls setWlcb with a mode and the ebook and
			// question bank counts; a single ebook gets three rows: reads, update and file size.
			switch (printType) {
			case 0:
				text_book0.setText("电子书信息");
				infor.add("阅读: " + ToolsUtil.getReadNum(productBean.getReadnum()) + "次");
				if (TextUtils.isEmpty(productBean.getPublishTime())) {
					infor.add("更新: " + "未知");
				} else {
					infor.add("更新: " + time);
				}
				infor.add("文件: " + FileUtils.formetFileSize(productBean.getSize()));
				setWlcb(1, 0, 0);
				break;
			case 1:
			case 4:// 拆分和全套
				text_book0.setText("电子书信息");
				infor.add("浏览: " + ToolsUtil.getReadNum(productBean.getReadnum()) + "次");
				if (TextUtils.isEmpty(productBean.getPublishTime())) {
					infor.add("更新: " + "未知");
				} else {
					infor.add("更新: " + time);
				}
				setWlcb(2, ebookNum, tkNum);
				if (videoNum > 0) {
					infor.add(mediaInfo);
				}
				break;
			case 2:
			case 5:// 视频
				text_book0.setText("电子书信息");
				infor.add("下载: " + productBean.getDownum() + "次");
				infor.add("播放: " + ToolsUtil.getReadNum(productBean.getReadnum()) + "次");
				if (TextUtils.isEmpty(productBean.getPublishTime())) {
					infor.add("更新: " + "未知");
				} else {
					infor.add("更新: " + time);
				}
				infor.add("时长: " + videoHours);
				infor.add(mediaInfo);
				setWlcb(2, ebookNum, tkNum);
				break;
			case 3:
			case 6:// 礼包和优惠券
				text_book0.setText("大礼包信息");
				infor.add("领取: " + productBean.getDownum() + "次");
				if (TextUtils.isEmpty(productBean.getPublishTime())) {
					infor.add("更新: " + "未知");
				} else {
					infor.add("更新: " + time);
				}
				if (videoNum > 0) {
					infor.add(mediaInfo);
				}
				setWlcb(2, ebookNum, tkNum);
				break;
			case 7:
				text_book0.setText("电子书信息");
				if (productBean.getPrice() > 0) {
					infor.add("价格: " + "¥ " + new DecimalFormat("#0.00").format(productBean.getPrice()));
				}
				if (TextUtils.isEmpty(productBean.getAuthor())) {
					infor.add("作者: " + "未知");
				} else {
					infor.add("作者: " + productBean.getAuthor());
				}
				infor.add("阅读: " + ToolsUtil.getReadNum(productBean.getReadnum()) + "人");
				if (TextUtils.isEmpty(productBean.getPublishTime())) {
					infor.add("更新: " + "未知");
				} else {
					infor.add("更新: " + time);
				}
				infor.add("文件: " + FileUtils.formetFileSize(productBean.getSize()));
				setWlcb(2, 0, 0);
				break;
			}
			// Only the first tvs.length rows are written; extra entries are dropped.
			for (int i = 0; i < infor.size(); i++) {
				if (i < tvs.length)
					setTextWithLeading(tvs[i], new SpannableString(Html.fromHtml(infor.get(i))));
			}
			// Hides every view after the last filled one in the current order; for 3 rows without
			// print, book1, print1 and book2 are used, so book3 to book7 and print2 to print7 are
			// hidden.
			switch (infor.size()) {
			case 2:
				if (!hasPrint) {
					text_book2.setVisibility(View.GONE);
					text_book3.setVisibility(View.GONE);
					text_book4.setVisibility(View.GONE);
					text_book5.setVisibility(View.GONE);
					text_book6.setVisibility(View.GONE);
					text_book7.setVisibility(View.GONE);

					text_print2.setVisibility(View.GONE);
					text_print3.setVisibility(View.GONE);
					text_print4.setVisibility(View.GONE);
					text_print5.setVisibility(View.GONE);
					text_print6.setVisibility(View.GONE);
					text_print7.setVisibility(View.GONE);
				} else {
					text_book3.setVisibility(View.GONE);
					text_book4.setVisibility(View.GONE);
					text_book5.setVisibility(View.GONE);
					text_book6.setVisibility(View.GONE);
					text_book7.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (!hasPrint) {
					text_book3.setVisibility(View.GONE);
					text_book4.setVisibility(View.GONE);
					text_book5.setVisibility(View.GONE);
					text_book6.setVisibility(View.GONE);
					text_book7.setVisibility(View.GONE);

					text_print2.setVisibility(View.GONE);
					text_print3.setVisibility(View.GONE);
					text_print4.setVisibility(View.GONE);
					text_print5.setVisibility(View.GONE);
					text_print6.setVisibility(View.GONE);
					text_print7.setVisibility(View.GONE);
				} else {
					text_book4.setVisibility(View.GONE);
					text_book5.setVisibility(View.GONE);
					text_book6.setVisibility(View.GONE);
					text_book7.setVisibility(View.GONE);
				}
				break;
			case 4:
				if (!hasPrint) {
					text_book3.setVisibility(View.GONE);
					text_book4.setVisibility(View.GONE);
					text_book5.setVisibility(View.GONE);
					text_book6.setVisibility(View.GONE);
					text_book7.setVisibility(View.GONE);

					text_print3.setVisibility(View.GONE);
					text_print4.setVisibility(View.GONE);
					text_print5.setVisibility(View.GONE);
					text_print6.setVisibility(View.GONE);
					text_print7.setVisibility(View.GONE);
				} else {
					text_book5.setVisibility(View.GONE);
					text_book6.setVisibility(View.GONE);
					text_book7.setVisibility(View.GONE);
				}
				break;
			case 5:
				if (!hasPrint) {
					text_book4.setVisibility(View.GONE);
					text_book5.setVisibility(View.GONE);
					text_book6.setVisibility(View.GONE);
					text_book7.setVisibility(View.GONE);

					text_print3.setVisibility(View.GONE);
					text_print4.setVisibility(View.GONE);
					text_print5.setVisibility(View.GONE);
					text_print6.setVisibility(View.GONE);
					text_print7.setVisibility(View.GONE);
				} else {
					text_book6.setVisibility(View.GONE);
					text_book7.setVisibility(View.GONE);
				}
				break;
			case 6:
				if (!hasPrint) {
					text_book4.setVisibility(View.GONE);
					text_book5.setVisibility(View.GONE);
					text_book6.setVisibility(View.GONE);
					text_book7.setVisibility(View.GONE);

					text_print4.setVisibility(View.GONE);
					text_print5.setVisibility(View.GONE);
					text_print6.setVisibility(View.GONE);
					text_print7.setVisibility(View.GONE);
				} else {
					text_book7.setVisibility(View.GONE);
				}
				break;
			case 7:
				if (!hasPrint) {
					text_book5.setVisibility(View.GONE);
					text_book6.setVisibility(View.GONE);
					text_book7.setVisibility(View.GONE);

					text_print4.setVisibility(View.GONE);
					text_print5.setVisibility(View.GONE);
					text_print6.setVisibility(View.GONE);
					text_print7.setVisibility(View.GONE);
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 播放音乐 */
	private void playMusic(String musicUrl) {
		// Prepares the background music asynchronously; nothing happens offline. An existing
		// player is stopped and reset for reuse, while a setup failure shows a toast and releases
		// it.
		try {
			if (!HttpUtil.checkNet(mContext)) {
				return;
			}
			if (player != null) {
				player.stop();
				player.reset();
			} else {
				player = new MediaPlayer();
			}
			if (TextUtils.isEmpty(musicUrl)) {
				return;
			}
			Uri uri = Uri.parse(musicUrl);
			player.setDataSource(mContext, uri);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.showToast(mContext, "播放异常，请稍后重试!");
			if (player != null) {
				player.release();
				player = null;
			}
			return;
		}

		// Reached only when the try block neither returned nor failed. The listeners are attached
		// after prepareAsync has started.
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				// Playback starts once preparation finishes; the icon and timer are then set up on
				// the UI thread.
				mp.start();
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							book_music_bg.setVisibility(View.VISIBLE);
							// Any previous timer is cancelled before a new one is made, so only
							// one rotation runs.
							if (timer != null) {
								timer.cancel();
							}
							timer = new Timer();
							task = new TimerTask() {
								public void run() {
									try {
										book_music_bg.post(new Runnable() {

											public void run() {
												if (player != null && player.isPlaying()) {
													// Every 50 ms the icon turns 3 degrees while music
													// plays: 60 degrees a second, a full turn in 6
													// seconds, wrapping at 360.
													int angle = ((int) book_music_bg.getRotation() + 3) % 360;
													book_music_bg.setRotation(angle);
												}
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							};
							timer.schedule(task, 0, 50);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					DialogUtil.showToast(mContext, "播放异常，请稍后重试!(" + what + "," + extra + ")");
					if (player != null) {
						player.release();
						player = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Pausing and rewinding keeps the prepared player, so the next icon tap restarts
				// from the beginning and the rotation stops because it only turns while playing.
				try {
					if (player != null) {
						player.pause();
						player.seekTo(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 打开封面详情 */
	private void openBookPic() {
		// Opens the cover preview directly when the cover was already uploaded or the type is not
		// 2 or 3; for types 2 and 3 it first renders the cover layout to an image and uploads it.
		try {
			if (rl_book_cover.getTag() != null || !ToolsUtil.in(productType, new int[] { 2, 3 })) {
				Intent intent = new Intent();
				intent.setClass(mContext, ImagePreviewActivity.class);
				ArrayList<String> datas = new ArrayList<String>();
				datas.add(productBean.getBigPic());
				intent.putExtra("list", datas);
				intent.putExtra("position", 0);
				startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_PREVIEWIMAGE);
				mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} else {
				// 需生成封面并上传
				if (pd != null && !pd.isShowing()) {
					String msg = "正在生成封面...";
					pd = pd.show(mContext, msg, true, null);
				}
				TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {
					@Override
					public void onTaskNumChanged(int taskNumCount) {
					}

					@Override
					public void execute() {
						try {
							// Captures the cover layout's drawing cache as a JPEG at quality 100
							// and frees the cache before uploading.
							rl_book_cover.setDrawingCacheEnabled(true);
							rl_book_cover.buildDrawingCache();
							Bitmap bitmap = rl_book_cover.getDrawingCache(true);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();

							if (bitmap != null) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							}
							rl_book_cover.setDrawingCacheEnabled(false);
							rl_book_cover.destroyDrawingCache();
							byte[] res = baos.toByteArray();
							// NetUtil.UpUserPic uploads the bytes; a parsed result replaces the
							// big picture URL and tags the cover, so the next tap previews without
							// uploading again.
							String json = NetUtil.UpUserPic(mContext, res);
							if (json != null) {
								HeadBean headBean = ParserJson.getHeadBean(json);
								if (headBean != null) {
									productBean.setBigPic(headBean.getImageUrl());
									rl_book_cover.setTag(1);
									Intent intent = new Intent();
									intent.setClass(mContext, ImagePreviewActivity.class);
									ArrayList<String> datas = new ArrayList<String>();
									datas.add(headBean.getImageUrl());
									intent.putExtra("list", datas);
									intent.putExtra("position", 0);
									startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_PREVIEWIMAGE);
									mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								} else {
									PostResquest.showError(mContext);
								}
							}
							// The dialog is closed on the UI thread whatever the upload result.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/** 打开电子书 */
	private void openBook() {
		// Opens the product: limited-read checks first, then the trial-read redirect, then
		// packages through openQTBook, and single ebooks through startReadDownload after an
		// optional mobile-data warning.
		try {
			if (productBean == null) {
				DialogUtil.showToast(mContext, "抱歉 ，您查看的这本书有异常，请您联系客服.");
				return;
			}
			if (SharedUtil.isLimitRead(mContext, productID)) {// 限时免费
				// Limited-read products open only online, when bought and while the state is 0;
				// the network toast shows only in the offline case.
				if (!HttpUtil.checkNet(mContext) || !productBean.isBuy() || SharedUtil.getLimitState(mContext, productID) != 0) {// 无网/未购买/限免未开始
					if (!HttpUtil.checkNet(mContext)) {
						DialogUtil.showToast(mContext, "该产品必须联网使用！");
					}
					return;
				}

			}
			String bookUrl = SharedUtil.getLocalJson(mContext, productID + "readTool");
			// The reverse of the check in the detail response: when opened from the trial-read
			// screen, a "free" read tool goes back to that web page, clearing activities above it.
			if (fromShidu == true && bookUrl != null && bookUrl.equals("free")) {// 是从时读界面跳转过来
				Intent intent = new Intent();
				intent.putExtra("url", URL.shidu + productID);
				intent.putExtra("title", "详情");
				intent.putExtra("isShare", true);
				ModeBean modeBean = ToolsUtil.getShareProduct(mContext);
				String modeTitle = modeBean.getModeTitle().replace("{#name#}", SharedUtil.getLocalJson(mContext, productID + "bookName"));
				String modeDesc = SharedUtil.getLocalJson(mContext, productID + "shareDesc");
				if (!TextUtils.isEmpty(modeDesc)) {
					modeBean.setModeDesc(modeDesc);
				}
				modeBean.setModeTitle(modeTitle);
				try {
					String picUrl = SharedUtil.getLocalJson(mContext, productID + "netCover");
					if (!TextUtils.isEmpty(picUrl)) {
						modeBean.setModePic(picUrl);
					}
				} catch (Exception e) {
				}
				modeBean.setModeUrl(URL.shidu + productID);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("shareBean", modeBean);
				intent.setClass(mContext, BookWebActivity.class);
				mContext.startActivity(intent);
				finish();
				return;
			}
			// Calls BookUtil.checkBuyState for this id before either branch opens the product.
			BookUtil.checkBuyState(mContext, productBean.getId());
			if (productType != 0) {// 判断是否开通;已开通但过期跳转续费
				// Non-VIP users of gift packages must claim first; an expired claim opens nothing.
				if (ToolsUtil.in(productType, new int[] { 3, 6 }) && TextUtils.isEmpty(SharedUtil.getVipInfo(mContext))) {// 非会员
					if (!productBean.isBuy()) {// 未开通,跳转领取
						ExchangePackage();
						return;
					} else if (productBean.isBuy() && SharedUtil.getBookExpired(mContext, SharedUtil.getFriendId(mContext), productBean.getId()) == 1) {
						//过期提示,不做任何操作
						return;
					}
				}
				openQTBook(productBean);
				DBAdapter dbAdapter = DBAdapter.createDBAdapter(mContext);
				// A package opened for the first time is inserted into the download table and the
				// "sc_new_ebook_down" URI is notified.
				boolean isDown = dbAdapter.queryDown(productBean.getId(), SharedUtil.getUserKey(mContext));
				if (!isDown) {
					DBAdapter.createDBAdapter(mContext).insertDown(productBean.getId(), productBean.getName(), productBean.getBook_file(), SharedUtil.getUserKey(mContext), 0, 0,
							productBean.isDownload() ? 1 : 0, productBean.getPic(), productBean.getVersion(), false, productType, productBean.getPackageCount(),
							productBean.getBook_file_back() != null ? productBean.getBook_file_back() : "", productBean.getTotal_pages(), productBean.getFree_pages());
					mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_ebook_down"), null);
				}
			} else {
				// Offline, only a toast is shown and the code goes on to startReadDownload, since
				// the data warning needs a network.
				if (!HttpUtil.checkNet(mContext)) {
					DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_enable));
				}
				// On mobile data the warning appears once; confirming sets isWarn, so later opens
				// in this activity skip it.
				if (HttpUtil.checkNet(mContext) && !HttpUtil.isWifi(mContext) && !isWarn) {
					String title = "温馨提示";
					String text = "您当前处于2G/3G/4G网络，继续阅读本书将会消耗流量";
					String cancle = "取消";
					String oked = "继续阅读";
					alert = DialogUtil.showAlert(mContext, title, text, oked, cancle, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							isWarn = true;
							startReadDownload(productBean);
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					return;
				}
				startReadDownload(productBean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers a completed local download; otherwise opens the bean directly unless its file ends
	 * with ".zip". Both paths store the current time through setTempTime with 1 and set the book
	 * location before opening.
	 */
	private void startReadDownload(BookBean bookBean) {
		BookBean downloadBook = BookUtil.checkDownloadComplete(mContext, bookBean);
		BookUtil.checkBookUpdate(mContext, bookBean);
		if (downloadBook != null) {
			// The intent's isBuy flag marks the downloaded copy as bought before opening.
			if (isBuy) {
				downloadBook.setBuy(true);
			}
			BookUtil.setBookLocation(mContext, bookBean, pic);
			BookUtil.openBook(mContext, downloadBook, isBuy);
			SharedUtil.setTempTime(mContext, 1, bookBean.getId(), SharedUtil.getFriendId(mContext), System.currentTimeMillis());
		} else {
			if (bookBean.getBook_file() != null && bookBean.getBook_file().endsWith(".zip")) {
				DialogUtil.showToast(mContext, "APP不支持该软件产品格式");
				return;
			}
			SharedUtil.setTempTime(mContext, 1, bookBean.getId(), SharedUtil.getFriendId(mContext), System.currentTimeMillis());
			BookUtil.setBookLocation(mContext, bookBean, pic);
			BookUtil.openBook(mContext, bookBean, isBuy);
		}
	}

	private void toBuyBook() {
		if (productBean != null) {
			// The button label decides the path: "免费领取" claims in the background, and any other
			// label opens the pay screen, as a renewal when the label is "续费".
			if (buy.getText().equals("免费领取")) {
				pd.show();
				TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

					@Override
					public void onTaskNumChanged(int taskNumCount) {

					}

					@Override
					public void execute() {
						// NetUtil.buyFreeBook runs in the queued task; an empty or missing reply
						// shows the claim-failed toast.
						String json = NetUtil.buyFreeBook(mContext, productBean.getId(), SharedUtil.getUserId(mContext));
						Logger.e("免费领取", "json--" + json);
						if (json != null && !"".equals(json)) {
							try {
								JSONObject obj = new JSONObject(json);
								JSONObject queryObj = obj.getJSONObject("query");
								// run_number 1 stores the product as bought in the download table
								// and updates the UI; 2 means already claimed, and any other value
								// or parse error shows a failure.
								if (queryObj.getInt("run_number") == 1) {
									DBAdapter.createDBAdapter(mContext).insertDown(productBean.getId(), productBean.getName(), productBean.getBook_file(),
											SharedUtil.getUserKey(mContext), 0, 1, productBean.isDownload() ? 1 : 0, productBean.getPic(), productBean.getVersion(), false,
											productType, productBean.getPackageCount(),
											productBean.getBook_file_back() != null ? productBean.getBook_file_back() : "", productBean.getTotal_pages(),
											productBean.getFree_pages());
									productBean.setBuy(true);
									DBAdapter.createDBAdapter(mContext).updateDownB(productBean.getId(), SharedUtil.getUserKey(mContext), 1, productType);
									mContext.runOnUiThread(new Runnable() {
										public void run() {
											if (pd != null && pd.isShowing()) {
												pd.dismiss();
											}
											DialogUtil.showToast(mContext, "免费领取成功！");
											buy.setText("已领取");
											read_button.setVisibility(View.VISIBLE);
										}
									});

								} else if (queryObj.getInt("run_number") == 2) {
									mContext.runOnUiThread(new Runnable() {
										public void run() {
											if (pd != null && pd.isShowing()) {
												pd.dismiss();
											}
											DialogUtil.showToast(mContext, "已经领取！");
										}
									});

								} else {
									mContext.runOnUiThread(new Runnable() {
										public void run() {
											if (pd != null && pd.isShowing()) {
												pd.dismiss();
											}
											DialogUtil.showToast(mContext, "领取失败！");
										}
									});

								}
							} catch (Exception e) {
								e.printStackTrace();
								mContext.runOnUiThread(new Runnable() {
									public void run() {
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}
										DialogUtil.showToast(mContext, "领取失败！");
									}
								});
							}
						} else {
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
									DialogUtil.showToast(mContext, "领取失败！");
								}
							});
						}

					}
				});
			} else if (productBean != null) {
				Intent intent = new Intent(mContext, PayActivity.class);
				intent.putExtra("bookid", productBean.getId());
				intent.putExtra("bean", productBean);
				intent.putExtra("frominfo", true);
				intent.putExtra("isxufei", buy.getText().equals("续费"));
				intent.putExtra("LEFT_TITLE", "详情");
				startActivity(intent);
			}
		}
	}

	/** 兑换大礼包 */
	private void ExchangePackage() {
		// Claims a gift package through a POST request with the user, product, platform 1 and
		// package type, plus an MD5 token built from a fixed prefix, the friend id, the product id
		// and a fixed suffix.
		pd = pd.show(mContext, "正在领取大礼包...", true, null);
		Map<String, String> map = new HashMap<String, String>();
		String friendId = SharedUtil.getFriendId(mContext);
		map.put("AlluserID", friendId);
		map.put("mac", "");
		map.put("productID", productID);
		map.put("platID", "1");
		map.put("code", "");
		map.put("IsPackage", String.valueOf(productType));
		map.put("token", MD5Util.md5To32("ExchangePackage_" + friendId + "__" + productID + "_1__" + "TOKEN_SALT_PLACEHOLDER"));
		PostResquest.LogURL("", URL.ExchangePackage, map, "领取大礼包");
		PostResquest request = new PostResquest(map, Request.Method.POST, URL.ExchangePackage, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String json = NetUtil.JSONTokener(response);
				/** 关闭进度 */
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (json != null && !json.equals("")) {
					try {
						JSONObject obj = new JSONObject(json);
						int result = obj.getInt("result");
						// Result 1 shows the message and opens the download screen with
						// MainActivity.tempTab set to 4; result 2 opens the returned URL for a web
						// claim.
						if (result == 1) {
							DialogUtil.showToast(mContext, obj.getString("msg"));
							Intent intent = new Intent();
							intent.setClass(mContext, DownloadActivity_V2.class);
							MainActivity.tempTab = 4;
							intent.putExtra("reflesh", true);
							startActivity(intent);
							return;
						} else if (result == -1) {
							DialogUtil.showToast(mContext, obj.getString("errMsg"));
						} else if (result == 2) {
							// 跳转网页领取
							String url = obj.getString("url");
							Intent intent = new Intent(mContext, BookWebActivity.class);
							intent.putExtra("title", "兑换大礼包");
							intent.putExtra("url", url);
							intent.putExtra("LEFT_TITLE", "返回");
							startActivity(intent);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Every path that does not return, result -1 included, ends with this generic
				// failure toast.
				DialogUtil.showToast(mContext, "领取失败，请稍后重试");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.showToast(mContext, "网络不给力哦，请稍后重试");
				/** 关闭进度 */
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		});
		SCApplication.mQueue.add(request);
	}

	/** 从电子书包打开非打印版, 不考虑印刷物 */
	private void openQTBook(BookBean productBean) {
		// Opens the package screen with the whole bean; print items are not considered here.
		Intent intent = new Intent(mContext, QTBookActivity.class);
		intent.putExtra("bookBean", productBean);
		intent.putExtra("LEFT_TITLE", "详情");
		startActivity(intent);
	}

	@Override
	protected void setCommentText(int count) {
		try {
			// The base text is set first; the special make tool then shows "评论(暂无)" for 0 or the
			// count in brackets.
			super.setCommentText(count);
			if (productBean.getMakeTool() != null && productBean.getMakeTool().equals("AppMakerPlat")){
				commentTabs.setText("评论(" + (count == 0 ? "暂无" : count) + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setDownload_Read(int downnum,int readnum) {
		try {
		
			// Stores the new counts on the bean and redraws the info rows on the UI thread, since
			// the rows show read and download counts.
			if (productBean != null) {
				productBean.setDownum(downnum+"");
				productBean.setReadnum(readnum);
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						fillInformation();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	protected void setCoverView() {
		// Both branches load the big picture into the same view with the coverLoaded callback;
		// only the non-video, non-gift branch closes the progress dialog first.
		if (productBean != null) {
			if (ToolsUtil.in(productType, new int[] { 2, 3, 5, 6 })) {
				// 视频及礼包加载封面
				mImageLoader.displayImage(productBean.getBigPic(), pic, options3, coverLoaded);
			} else {
				// 其他产品在详情位置
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				mImageLoader.displayImage(productBean.getBigPic(), pic, options3, coverLoaded);
			}
		}
	}
}
