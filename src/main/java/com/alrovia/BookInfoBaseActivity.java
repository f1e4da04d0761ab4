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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrovia.bean.AreaEntity;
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

import org.json.JSONObject;

import java.util.ArrayList;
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

	protected String productID;
	/** Platform number: 1 e-books, 9 question banks. */
	protected String plat;
	protected String name;
	protected MyProgressDialog pd;
	protected float[] screen;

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
		String url = URL.ReadCount + "method=GetReadCount&productID=" + productID + "&plat=" + plat;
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
		disEnableBuyBtn();
		rl_open_button.setVisibility(View.GONE);
		rl_buy_print.setVisibility(View.GONE);
		tv_endTime.setVisibility(View.VISIBLE);
		tv_endTime.setText(productType == 10 ? "该题库仅支持电脑端使用" : "该产品已下架");
		tv_endTime.setTextColor(Color.parseColor("#ff5d53"));
	}

	/** The buy button greyed out and without effect. */
	protected void disEnableBuyBtn() {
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
	}

	private static class TypedValueHolder {
		static float dp(android.content.Context c, int dp) {
			return dp * c.getResources().getDisplayMetrics().density;
		}
	}
}
