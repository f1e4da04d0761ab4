package com.alrovia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrovia.bean.AreaEntity;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.PaperPrintBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.util.LivingResult;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.VideoHelper;
import com.school.utils.StorageUtil;
import com.alrovia.area.DisAreaActivity;
import com.alrovia.bean.PaperBookBean;
import com.alrovia.bean.PrintBean;
import com.alrovia.myview.MyViewPager;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The base of the product information pages (e-books, packages and videos in BookInfoActivity,
 * question banks in TKDetailActivity), both on the layout book_info_new: the views they share
 * (cover, price, buy and open buttons, ebook and print information rows, tabs, coupon, package,
 * limit and share rows, the refresh panel), the print and paper book data, and what both do with
 * them. The page fills its rows in fillInformation and shows its cover in setCoverView.
 */
public abstract class BookInfoBaseActivity extends BasePermissionActivity implements View.OnClickListener {

	private static final int REQUEST_AREA = 100;
	private static final int REQUEST_COUPON = 101;

	protected String productID;
	/** Platform number: 1 e-books, 9 question banks. */
	protected String plat;
	protected String name;
	protected MyProgressDialog pd;
	protected int[] screen;

	protected PrintBean printBean;
	protected PaperBookBean paperBean;
	/** The user has bought the printed book. */
	protected boolean printBuy;
	/** Other product of the same book: {kind ("1" e-book, else bank), id}. */
	protected String[] otherProduct;
	protected String sell;
	protected double vipPrice;
	protected double fenXiaoInch;
	/** Delivery area of a printed book, its code and whether the delivery is free. */
	protected String disArea;
	protected String areaCode;
	protected boolean freeShip;

	/** The print versions are still being fetched; the rows wait for them. */
	protected boolean waitPrintList;
	protected String categoryId;
	/** 1 when the product is free for members. */
	protected int isVip;
	/** End of the member's free use, as yyyy.MM.dd. */
	protected String vipDate;
	/** The cover video {picture, URL} and the cover picture {URL, ""}. */
	protected String[] coverVideo, coverImage;

	/** The guide video of the detail tab, once setVideoTab has shown one. */
	protected VideoHelper videoHelper;
	protected MediaPlayer player;
	protected android.app.Dialog alert;
	protected com.alrovia.adapter.ImageAdapter adapter;
	protected Timer timer;
	protected TimerTask task;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options1, options2, options3;
	/** Set once the cover has loaded. */
	protected boolean isCoverLoaded = false;
	protected ImageLoadingListener coverLoaded = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			isCoverLoaded = true;
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	};

	protected ScrollView mScrollView;
	protected View rl_refresh, bt_refresh;
	protected ImageView pic, imgSharing, imgCustom, book_music_bg;
	protected MyViewPager vPager_cover;
	protected TextView book_pic_num;
	protected View rl_book_cover;
	protected TextView bookName, price, bookinfo_sell, tv_endTime;
	protected TextView buy, read, buyprint, tv_print_price, tv_print_num, tv_ebook_info;
	protected View ic_open, rl_open_button, rl_buy_ebook, rl_buy_print, other_product_button;
	protected View ll_package_info, ll_coupon_info, rl_limit_info, rl_fenxiao, qtdetail, vip_buy, statement_tab;
	protected TextView tv_limit_time, tv_wlcb;
	protected View detailTab, speekTab;
	protected TextView commentTabs;
	protected View publishSpeaks, read_button, contentTab, introTab;
	protected android.webkit.WebView contents_web_view, introduction_web_view;
	protected TextView text_book0, text_book1, text_book2, text_book3, text_book4, text_book5, text_book6, text_book7;
	protected TextView text_print0, text_print1, text_print2, text_print3, text_print4, text_print5, text_print6,
			text_print7;

	/** Choosing the delivery area of a printed book. */
	protected View.OnClickListener disAreaClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onDisAreaClick();
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = new MyProgressDialog(this);
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		options2 = options1;
		options3 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** Fills the information rows from the loaded product. */
	protected abstract void fillInformation();

	/** Shows the product's cover. */
	protected abstract void setCoverView();

	/** The product's attributes for the goods tracking. */
	protected abstract JSONObject getProductAttributes();

	/** The product's download and read counts, as the server has them. */
	protected abstract void setDownload_Read(int download, int read);

	/**
	 * Finds the shared views and sets the top bar (back, title) and the clicks this class handles.
	 * Call it after setContentView.
	 */
	protected void initView() {
		setTopLayout(Boolean.TRUE, "详情", null, false);
		mScrollView = (ScrollView) findViewById(R.id.sv_book_info);
		rl_refresh = findViewById(R.id.rl_refresh);
		bt_refresh = findViewById(R.id.bt_refresh);
		pic = (ImageView) findViewById(R.id.bookinfo_pic);
		imgSharing = (ImageView) findViewById(R.id.img_sharing);
		imgCustom = (ImageView) findViewById(R.id.img_custom);
		book_music_bg = (ImageView) findViewById(R.id.book_music_bg);
		vPager_cover = (MyViewPager) findViewById(R.id.vPager_cover);
		book_pic_num = (TextView) findViewById(R.id.book_pic_num);
		rl_book_cover = findViewById(R.id.rl_book_cover);
		bookName = (TextView) findViewById(R.id.bookinfo_name);
		price = (TextView) findViewById(R.id.bookinfo_price);
		bookinfo_sell = (TextView) findViewById(R.id.bookinfo_sell);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		buy = (TextView) findViewById(R.id.bookinfo_buy);
		read = (TextView) findViewById(R.id.read_button);
		ic_open = findViewById(R.id.ic_open);
		rl_open_button = findViewById(R.id.rl_open_button);
		rl_buy_ebook = findViewById(R.id.rl_buy_ebook);
		rl_buy_print = findViewById(R.id.rl_buy_print);
		buyprint = (TextView) findViewById(R.id.bookinfo_buyprint);
		tv_print_price = (TextView) findViewById(R.id.tv_print_price);
		tv_print_num = (TextView) findViewById(R.id.tv_print_num);
		tv_ebook_info = (TextView) findViewById(R.id.tv_ebook_info);
		other_product_button = findViewById(R.id.other_product_button);
		ll_package_info = findViewById(R.id.ll_package_info);
		ll_coupon_info = findViewById(R.id.ll_coupon_info);
		rl_limit_info = findViewById(R.id.rl_limit_info);
		tv_limit_time = (TextView) findViewById(R.id.tv_limit_time);
		rl_fenxiao = findViewById(R.id.rl_fenxiao);
		qtdetail = findViewById(R.id.bookinfo_qtdetail);
		vip_buy = findViewById(R.id.tv_vip_buy);
		statement_tab = findViewById(R.id.statement_tab);
		tv_wlcb = (TextView) findViewById(R.id.tv_wlcb);
		detailTab = findViewById(R.id.detail_tab);
		speekTab = findViewById(R.id.speek_tab);
		commentTabs = (TextView) findViewById(R.id.tv_comment_tab);
		publishSpeaks = findViewById(R.id.publish_speaks);
		read_button = findViewById(R.id.read_button);
		contentTab = findViewById(R.id.content_tab);
		introTab = findViewById(R.id.intro_tab);
		contents_web_view = (android.webkit.WebView) findViewById(R.id.contents_web_view);
		introduction_web_view = (android.webkit.WebView) findViewById(R.id.introduction_web_view);
		TextView[] books = new TextView[8];
		TextView[] prints = new TextView[8];
		int[] bookIds = { R.id.text_book0, R.id.text_book1, R.id.text_book2, R.id.text_book3, R.id.text_book4,
				R.id.text_book5, R.id.text_book6, R.id.text_book7 };
		int[] printIds = { R.id.text_print0, R.id.text_print1, R.id.text_print2, R.id.text_print3, R.id.text_print4,
				R.id.text_print5, R.id.text_print6, R.id.text_print7 };
		for (int i = 0; i < 8; i++) {
			books[i] = (TextView) findViewById(bookIds[i]);
			prints[i] = (TextView) findViewById(printIds[i]);
		}
		text_book0 = books[0]; text_book1 = books[1]; text_book2 = books[2]; text_book3 = books[3];
		text_book4 = books[4]; text_book5 = books[5]; text_book6 = books[6]; text_book7 = books[7];
		text_print0 = prints[0]; text_print1 = prints[1]; text_print2 = prints[2]; text_print3 = prints[3];
		text_print4 = prints[4]; text_print5 = prints[5]; text_print6 = prints[6]; text_print7 = prints[7];

		pic.setOnClickListener(this);
		buy.setOnClickListener(this);
		read.setOnClickListener(this);
		findViewById(R.id.bookinfo_read).setOnClickListener(this);
		qtdetail.setOnClickListener(this);
		buyprint.setOnClickListener(this);
		vip_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.openClass(BookInfoBaseActivity.this, ToolsUtil.getYearVipName(BookInfoBaseActivity.this),
						"com.alrovia.VIPFragment", null);
			}
		});
		ll_coupon_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookInfoBaseActivity.this, HalfCouponActivity.class);
				intent.putExtra("plat", plat);
				intent.putExtra("id", productID);
				startActivityForResult(intent, REQUEST_COUPON);
			}
		});
	}

	@Override
	protected void onPause() {
		if (videoHelper != null) {
			videoHelper.closeVideo();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Shows the page's content in place of the refresh panel and asks the server for the
	 * product's download and read counts.
	 */
	protected void initSkityView() {
		rl_refresh.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(productID)) {
			return;
		}
		getDownload_Read(productID, Integer.parseInt(plat));
	}

	/**
	 * Asks the server for the download and read counts of a product (type: its platform number)
	 * and hands them to setDownload_Read.
	 */
	protected void getDownload_Read(String id, int type) {
		String url = URL.ReadCount + "method=GetReadCount&productID=" + id + "&plat=" + type;
		SCApplication.mQueue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("result") == 1) {
						setDownload_Read(json.optInt("downloadCount"), json.optInt("readCount"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}));
	}

	/** Shows the cover: the custom pictures are not there, so the product's own cover. */
	protected void setMainImages() {
		imgCustom.setVisibility(View.GONE);
		rl_book_cover.setVisibility(View.VISIBLE);
		setCoverView();
	}

	/** The ad above the information rows, for this product. */
	protected void setProductAds() {
		ToolsUtil.checkReadAds(this, findViewById(R.id.adsView), 1, productID, null);
	}

	/** The number of comments on the comment tab. */
	protected void setCommentText(int count) {
		commentTabs.setText("评论(" + count + ")");
	}

	/**
	 * A product taken off sale (9 a bank, 10 a bank for computers only, else the product type):
	 * nothing can be bought or opened and a notice says why.
	 */
	protected void showXiajia(int productType) {
		offSale = true;
		disEnableBuyBtn();
		rl_open_button.setVisibility(View.GONE);
		rl_buy_print.setVisibility(View.GONE);
		tv_endTime.setVisibility(View.VISIBLE);
		tv_endTime.setText(productType == 10 ? "该题库仅支持电脑端使用" : "该产品已下架");
		tv_endTime.setTextColor(Color.parseColor("#ff5d53"));
	}

	/** Set once the product is shown as taken off sale. */
	private boolean offSale;

	/** The buy button greyed out and without effect while the product is off sale (the buy states call it again after each change). */
	protected void disEnableBuyBtn() {
		if (!offSale) {
			return;
		}
		buy.setEnabled(false);
		buy.setClickable(false);
		buy.setTextColor(Color.parseColor("#bababa"));
	}

	/** The coupon row is shown only while the product is not bought. */
	protected void refleshCoupon() {
		ll_coupon_info.setVisibility("已购买".equals(buy.getText().toString()) ? View.GONE : View.VISIBLE);
	}

	/**
	 * What the product holds: 2 a package of ebookNum e-books and tkNum question banks; 1 a
	 * single e-book and 3 a question bank show no such row.
	 */
	protected void setWlcb(int type, int ebookNum, int tkNum) {
		if (type == 2 && (ebookNum > 0 || tkNum > 0)) {
			StringBuilder sb = new StringBuilder("包含: ");
			if (ebookNum > 0) {
				sb.append(ebookNum).append("本电子书");
			}
			if (tkNum > 0) {
				sb.append(ebookNum > 0 ? "，" : "").append(tkNum).append("个题库");
			}
			tv_wlcb.setText(sb.toString());
			tv_wlcb.setVisibility(View.VISIBLE);
		} else {
			tv_wlcb.setVisibility(View.GONE);
		}
	}

	/** Sets an information row with the spacing between lines that the rows use. */
	protected void setTextWithLeading(TextView tv, SpannableString text) {
		tv.setVisibility(View.VISIBLE);
		tv.setLineSpacing(TypedValueHolder.dp(this, 4), 1.0f);
		tv.setText(text, TextView.BufferType.SPANNABLE);
	}

	/** Opens the information page of another product (a package of the same book). */
	protected void openNewBookInfo(com.alrovia.bean.BaseBookBean bean) {
		if (bean.getPackageType() == 9) {
			com.alrovia.util.OpenActivityUtils.openTkDetail(this, bean.getId());
		} else {
			com.alrovia.util.OpenActivityUtils.openEbookDetail(this, bean.getId());
		}
	}

	/** Asks for the delivery area of the printed book; the rows are filled again with it. */
	protected void onDisAreaClick() {
		String path = ToolsUtil.isGlobalFileDownloadComplete(this, URL.province_city);
		if (TextUtils.isEmpty(path)) {
			DialogUtil.showToast(this, "信息获取中，请稍后");
			return;
		}
		ArrayList<AreaEntity> provinces = ToolsUtil.parseAreaXml(this, path);
		if (provinces != null && provinces.size() > 0) {
			Intent intent = new Intent(this, DisAreaActivity.class);
			intent.putExtra("list", provinces);
			intent.putExtra("type", "province");
			if (!TextUtils.isEmpty(areaCode)) {
				intent.putExtra("tempCode", areaCode);
			}
			startActivityForResult(intent, REQUEST_AREA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_AREA && resultCode == RESULT_OK && data != null) {
			disArea = data.getStringExtra("disArea");
			areaCode = data.getStringExtra("areaCode");
			fillInformation();
		}
		// -2: a coupon was claimed after signing in in the coupon list; the row is asked for again.
		if (requestCode == REQUEST_COUPON && resultCode == -2) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getProductCoupon(plat, productID);
				}
			}).start();
		}
	}

	/**
	 * The guide video of the product {picture, URL}: shown in the detail tab, played in place when
	 * its picture is tapped.
	 */
	protected void setVideoTab(String[] video) {
		View videoTab = findViewById(R.id.ll_video_tab);
		videoTab.setVisibility(View.VISIBLE);
		ImageView cover = (ImageView) videoTab.findViewById(R.id.iv_book_pic);
		mImageLoader.displayImage(video[0], cover, options1);
		if (videoHelper != null) {
			videoHelper.closeVideo();
		}
		videoHelper = new VideoHelper(this, 0, videoTab, video[1]);
		cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoHelper.preparedUrl();
			}
		});
	}

	/** One page for each picture of the cover carousel, at most 3: the pager reuses them in turn. */
	protected ArrayList<RelativeLayout> createCoverView(ArrayList<String> imags) {
		ArrayList<RelativeLayout> views = new ArrayList<RelativeLayout>();
		int l = Math.min(3, imags.size());
		for (int i = 0; i < l; i++) {
			RelativeLayout view = new RelativeLayout(this);
			ImageView iv = new ImageView(this);
			iv.setId(R.id.iv_book_pic);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			view.addView(iv, params);
			views.add(view);
		}
		return views;
	}

	/**
	 * The members' row: shown for a product that members use free (isVip 1), unless it is made
	 * with the maker tool, read free for a limited time, taken off sale, free, or costs members
	 * the same. Returns whether the row is shown.
	 */
	protected boolean refleshVip(boolean isMaker, boolean isLimit, boolean isXiajia, boolean samePrice, boolean isFree) {
		boolean show = isVip == 1 && !isMaker && !isLimit && !isXiajia && !samePrice && !isFree;
		vip_buy.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			TextView tv_vip_buy = (TextView) vip_buy;
			tv_vip_buy.setText(SharedUtil.isVipOut(this) ? "会员续费" : "开通会员");
			if (!TextUtils.isEmpty(vipDate)) {
				tv_endTime.setVisibility(View.VISIBLE);
				tv_endTime.setText("会员免费使用至" + vipDate);
			}
		}
		return show;
	}

	/**
	 * Asks for the coupons the user can use on this product (runs off the UI thread), keeps the
	 * answer for the coupon list (HalfCouponActivity reads it) and shows the coupon row when
	 * there are any.
	 */
	protected void getProductCoupon(String plat, String productID) {
		try {
			String userId = SharedUtil.getFriendId(this);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("bookId", productID));
			nvps.add(new BasicNameValuePair("UserId", userId));
			nvps.add(new BasicNameValuePair("platNum", plat));
			String result = HttpUtil.requestByPost(this, URL.Product_Coupon_User, nvps);
			JSONObject obj = new JSONObject(NetUtil.JSONTokener(result));
			if (obj.optInt("result") != 1) {
				return;
			}
			StorageUtil.setDiskJson(this, URL.Product_Coupon_User, result, plat, productID, userId);
			JSONArray list = obj.optJSONArray("list");
			final int count = list == null ? 0 : list.length();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((LinearLayout) ll_coupon_info).removeAllViews();
					if (count > 0) {
						TextView tv = new TextView(BookInfoBaseActivity.this);
						tv.setText("领券: 本产品有" + count + "张可用优惠券 >");
						((LinearLayout) ll_coupon_info).addView(tv);
						ll_coupon_info.setVisibility(View.VISIBLE);
						refleshCoupon();
					} else {
						ll_coupon_info.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The product's detail blocks from the platform (runs off the UI thread): for packages of a
	 * category (classId) with what they hold. Returns whether blocks were shown in place of the
	 * introduction.
	 */
	protected boolean getPlatDetailBlock(String classId, boolean hasEbook, boolean hasTk, boolean hasVideo) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("bookId", productID));
		nvps.add(new BasicNameValuePair("platNum", plat));
		nvps.add(new BasicNameValuePair("classId", classId));
		nvps.add(new BasicNameValuePair("hasEbook", hasEbook ? "1" : "0"));
		nvps.add(new BasicNameValuePair("hasTk", hasTk ? "1" : "0"));
		nvps.add(new BasicNameValuePair("hasVideo", hasVideo ? "1" : "0"));
		return showDetailBlocks(nvps);
	}

	/** The product's own detail blocks (runs off the UI thread); whether any were shown. */
	protected boolean getPlatDetailBlock2() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("bookId", productID));
		nvps.add(new BasicNameValuePair("platNum", plat));
		return showDetailBlocks(nvps);
	}

	private boolean showDetailBlocks(List<NameValuePair> nvps) {
		try {
			String result = NetUtil.JSONTokener(HttpUtil.requestByPost(this, URL.getPlatDetailBlock, nvps));
			JSONObject obj = new JSONObject(result);
			JSONArray list = obj.optJSONArray("list");
			if (obj.optInt("result") != 1 || list == null || list.length() == 0) {
				return false;
			}
			final StringBuilder html = new StringBuilder();
			for (int i = 0; i < list.length(); i++) {
				JSONObject block = list.getJSONObject(i);
				html.append("<h3>").append(block.optString("title")).append("</h3>").append(block.optString("content"));
			}
			introTab.post(new Runnable() {
				@Override
				public void run() {
					introduction_web_view.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
					introTab.setVisibility(View.VISIBLE);
				}
			});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The catalogue of an entrance-exam (kaoyan) book, by its old package type (runs off the UI
	 * thread). Returns whether it was shown; otherwise the page shows its own catalogue.
	 */
	protected boolean setKaoyanDetailBlock(int packageType) {
		try {
			String url = URL.ProductSecondInfo + "method=GetCatalog&productID=" + productID + "&type=" + packageType;
			JSONObject obj = new JSONObject(NetUtil.JSONTokener(HttpUtil.requestByGet(this, url)));
			final String catalog = obj.optString("catalog");
			if (obj.optInt("result") != 1 || TextUtils.isEmpty(catalog)) {
				return false;
			}
			contentTab.post(new Runnable() {
				@Override
				public void run() {
					contents_web_view.loadDataWithBaseURL(null, catalog, "text/html", "utf-8", null);
					contentTab.setVisibility(View.VISIBLE);
				}
			});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** The introduction of the printed copies (key: the text to show) with their list. */
	protected void getPrintIntro(String key, ArrayList<PaperPrintBean> books) {
		StringBuilder items = new StringBuilder();
		if (books != null) {
			for (PaperPrintBean book : books) {
				items.append("<br/>").append(book.bookName);
				if (!TextUtils.isEmpty(book.page)) {
					items.append(" (约").append(book.page).append("页)");
				}
			}
		}
		addIntroBlock(key, items.toString());
	}

	/** The introduction of the paper books that come with the product, with their list. */
	protected void getPaperIntro(String key, ArrayList<PaperPrintBean> papers) {
		StringBuilder items = new StringBuilder();
		if (papers != null) {
			for (PaperPrintBean paper : papers) {
				items.append("<br/>").append(paper.bookName);
			}
		}
		addIntroBlock(key, items.toString());
	}

	/** The introduction of the electronic product: its e-book, question bank and video parts. */
	protected void getProductIntro(String key, boolean hasEbook, boolean hasTk, boolean hasVideo) {
		addIntroBlock(key, "", new BasicNameValuePair("hasEbook", hasEbook ? "1" : "0"),
				new BasicNameValuePair("hasTk", hasTk ? "1" : "0"), new BasicNameValuePair("hasVideo", hasVideo ? "1" : "0"));
	}

	/** The introduction of the team that made the product. */
	protected void getTeamIntro(String key) {
		addIntroBlock(key, "");
	}

	/** The common questions about this kind of product. */
	protected void getFAQIntro(String key) {
		addIntroBlock(key, "");
	}

	/**
	 * Asks the configured text of key (runs off the UI thread) and adds it as a block of the
	 * detail tab: its title, its content and the extra lines.
	 */
	private void addIntroBlock(String key, final String extra, NameValuePair... more) {
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("key", key));
			for (NameValuePair p : more) {
				nvps.add(p);
			}
			JSONObject obj = new JSONObject(NetUtil.JSONTokener(HttpUtil.requestByPost(this, URL.DayinDesc, nvps)));
			if (obj.optInt("result") != 1) {
				return;
			}
			final String title = obj.optString("title");
			final String content = obj.optString("content");
			addBlock(title, content + extra, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Adds a block (title, HTML text, what a tap does) to the detail tab, on the UI thread. */
	private void addBlock(final String title, final String html, final View.OnClickListener click) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout blocks = (LinearLayout) findViewById(R.id.ll_detail_blocks);
				if (!TextUtils.isEmpty(title)) {
					TextView tvTitle = new TextView(BookInfoBaseActivity.this);
					tvTitle.setText(title);
					tvTitle.setTextSize(16);
					blocks.addView(tvTitle);
				}
				TextView tvContent = new TextView(BookInfoBaseActivity.this);
				tvContent.setText(Html.fromHtml(html));
				if (click != null) {
					tvContent.setOnClickListener(click);
				}
				blocks.addView(tvContent);
				blocks.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The live course that comes with the product (runs off the UI thread): shown as a block that
	 * opens the live page.
	 */
	protected void getLiving() {
		try {
			String token = MD5Util.md5To32(productID + "_" + plat);
			String json = NetUtil.getLiveCourse(this, productID, plat, SharedUtil.getFriendId(this), token);
			if (TextUtils.isEmpty(json)) {
				return;
			}
			final LivingResult result = ParserJson.getLiveCourse(json);
			if (result == null || result.Result != 1 || TextUtils.isEmpty(result.CourseUrl)) {
				return;
			}
			String state = result.Status == 1 ? "正在直播，点击进入" : result.Status == 2 ? "直播已结束" : "直播未开始";
			addBlock("直播课", state, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BookInfoBaseActivity.this, LivingActivity.class);
					intent.putExtra("living_status", result);
					intent.putExtra("LEFT_TITLE", "返回");
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The latest comments on the product (runs off the UI thread): their number on the comment
	 * tab and the first ones under it; "more" opens them all.
	 */
	protected void getSpeekList() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("platID", plat);
			map.put("productID", productID);
			map.put("pageIndex", "0");
			map.put("pageSize", "3");
			map.put("type", "1,2,3");
			String userId = SharedUtil.getFriendId(this);
			map.put("getGoodUserID", TextUtils.isEmpty(userId) ? "10009" : userId);
			String json = NetUtil.JSONTokener(HttpUtil.requestByGet(this, PostResquest.postToGet(URL.GetAllByParam4, map)));
			final ArrayList<FriendSpeakBean> list = ParserJson.getSpeakList(json);
			if (list == null) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setCommentText(list.size() > 0 ? list.get(0).getTotal() : 0);
					LinearLayout more = (LinearLayout) findViewById(R.id.ll_speek_more);
					more.removeAllViews();
					for (FriendSpeakBean speak : list) {
						TextView tv = new TextView(BookInfoBaseActivity.this);
						tv.setText(Html.fromHtml(speak.getNickName() + ": " + speak.getContent()));
						more.addView(tv);
					}
					if (list.size() > 0) {
						TextView tv = new TextView(BookInfoBaseActivity.this);
						tv.setText("查看全部评论 >");
						more.addView(tv);
						more.setOnClickListener(BookInfoBaseActivity.this);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Products recommended with this one, from its category (runs off the UI thread): each opens
	 * its own information page.
	 */
	protected void requestTuiJianData() {
		try {
			String url = URL.GetFirstPageReCommandBook + "&categoryId=" + (categoryId == null ? "" : categoryId)
					+ "&bookId=" + productID + "&platNum=" + plat;
			BookBean bean = ParserJson.bookListParser(NetUtil.JSONTokener(HttpUtil.requestByGet(this, url)));
			if (bean == null || bean.getBooks() == null) {
				return;
			}
			String title = "相关推荐";
			for (final BookBean book : bean.getBooks()) {
				addBlock(title, book.getName(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openNewBookInfo(book);
					}
				});
				title = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class TypedValueHolder {
		static float dp(android.content.Context c, int dp) {
			return dp * c.getResources().getDisplayMetrics().density;
		}
	}
}
