/*
 * Runs a payment screen in one of two modes picked by the constructor: topping up the account
 * balance when paymoney is above zero, or buying one book or question-bank product when paymoney
 * is zero and bookBean is set. In purchase mode initData works as a small state machine. It starts
 * a coupon query and an already-bought check together, and each callback sets its flag and calls
 * initData again; once all three flags are true it creates the server order. setShouldPay then
 * combines order price, chosen coupon and balance to decide which pay buttons show. Payment goes
 * through the balance, WeChat or a web page, and the outcome reaches the caller through
 * PayListener.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.school.utils.StorageUtil;
import com.alrovia.adapter.PayAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.CouponBean;
import com.alrovia.bean.OrderBean;
import com.alrovia.bean.PayBean;
import com.alrovia.bean.QTDetailEntity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.util.HttpUtil;
import com.alrovia.util.BookUtil;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.RoundBackgroundColorSpan;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.wxapi.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the whole checkout flow. The server order (order), the chosen coupon pair
 * (couponInfo, coupon) and the balance text (yue) are shared by the price calculation, the three
 * pay paths and the broadcast receivers, so each of these reads whatever the last callback left
 * there.
 */
@SuppressLint({"ValidFragment", "HandlerLeak", "SimpleDateFormat"})
public class PayFragment extends BaseFragment implements OnClickListener {
	// 布局
	private Activity mContext;
	private TextView payTitle;
	private PayBean payBean;
	// Mode switch read all over the class: 0 means purchase of bookBean, any positive amount means
	// a balance top-up of that many yuan.
	private double paymoney = 0;
	private TextView topTitle;
	private ImageView topLeft;
	private Handler handler = new Handler();
	// Set to true only in refleshYue, when the balance is above zero; wxPay and toPay then try to
	// spend the balance before any online payment.
	private boolean ischeckbox = false;
	private PayReceiver payReceiver;
	private ReChargeReceiver rechargeReceiver = null;

	// Order number generated locally for a WeChat top-up, in the form made by getOrder_number.
	private String Order_number = "";
	private String TAG = "PayFragment";
	IWXAPI msgApi = null;
	// Order actually sent to WeChat. It is a copy of order whose price is the amount still due
	// after coupon and balance, and onResume later checks payment status by its number.
	private OrderBean wxOrder = null;// 生成的订单
	
	private BookBean bookBean;

	private double deduction = 0;

	private int color_ed372e = Color.parseColor("#ed372e");
	private LinearLayout ll_user_charge;
	private TextView tv_user_money;
	private CheckBox cb_usecharge;
	private LinearLayout ll_user_coupon;
	private TextView tv_coupon_num;
	private TextView tv_coupon_money;
	private TextView tv_user_shouldpay;
	private TextView tv_price;
	private TextView tv_deduction;
	private View ll_kefu_choose;
	private TextView tv_buy_info;
	private TextView tv_validity;
	private TextView tv_validity2;
	private TextView tv_vip_price;
	// Readiness flags for initData: bookCheck for the ebook check, tkCheck for the question-bank
	// check, couponCheck for the coupon query. Only the check matching the package type runs, so
	// the other flag is set at once.
	private boolean bookCheck,tkCheck,couponCheck;

	private View pay_item, pay_item_wx, pay_item_web, rl_yushou;
	private View tv_kefu_info;
	private EditText et_kefu;
	private View ll_product, ll_vip_info, rl_vip_user;
	
	private int color_999999 = Color.parseColor("#999999");
	private int color_f9a09b = Color.parseColor("#f9a09b");
	private boolean isVip;
	
	private ArrayList<PayBean> payList;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options3;
	private CheckBox cb_select_agree;

	// Set to WX_PAY just before the WeChat request is sent, so the next onResume knows to query
	// payment status; onResume resets it to 0 afterwards.
	private int requestCode = 0;// 支付宝、微信支付返回结果码
	private ArrayList<CouponBean> couponList;
	private PayAdapter adapter;
	private int choosePosition = -1;
	// couponInfo holds the coupon rule (its _Code, _CutMoney, _IsBest, _TotalCount are read), and
	// coupon holds the user's concrete coupon. Both are null when no coupon is chosen.
	private JSONObject couponInfo, coupon;
	// Count of usable coupons shown in the coupon row when none is selected; it is set only when
	// at least one coupon is usable.
	private int canUseSize;
	// Account balance kept as text. In recharge mode it comes from the constructor; in purchase
	// mode refleshYue fills it, and setShouldPay treats empty or non-positive as no balance.
	private String yue;
	// order is the server order built by initOrder or refleshCouponOrder; its run number 1 means
	// the order was created. YuePay, setShouldPay and UpdateOrderClerk read it without a null
	// check, so they assume it exists.
	private OrderBean order, order2;

	private ProgressDialog mProgress = null;

	PayReq req = null;
	// Discounted price passed by the caller. When it is non-empty it is sent as payDiscount and
	// folded into the order token.
	private String discount;//传入的折扣后金额
	// JSON array of the coupons that queryCouponNew found usable; it is passed to the coupon
	// chooser and decides whether the coupon row shows.
	private JSONArray canUse;
	// Progress dialog for the WeChat steps, kept apart from the inherited pd that covers order
	// loading and balance payment.
	private MyProgressDialog pd2;
	private boolean isXuFei;
	private boolean isVipOut;
	// Receives every outcome: a boolean that is true when the user paid or already owns the
	// product, plus "0" for a top-up, "1" for a purchase, or an order number.
	private PayListener mPayListener;//支付结果回调

	// Empty constructor that the fragment framework needs to re-create the fragment; with it
	// paymoney stays 0, so the fragment is in purchase mode.
	public PayFragment() {
	}

	/**
	 * 账户充值
	 * @param paymoney 充值金额
	 * @param v 账户余额
	 * @param mPayListener 支付结果回调
	 */
	@SuppressLint("ValidFragment")
	public PayFragment(double paymoney, double v, PayListener mPayListener) {
		super();
		this.mPayListener = mPayListener;
		// A positive paymoney sends every later branch into recharge mode. The current balance v
		// is kept as text because callWx puts it into the WeChat product string.
		this.paymoney = paymoney;
		this.yue = String.valueOf(v);
	}

	/**
	 * 购买产品
	 */
	@SuppressLint("ValidFragment")
	public PayFragment(BookBean bookBean,String discount, boolean isXuFei, boolean isVipOut, PayListener mPayListener) {
		super();
		this.bookBean = bookBean;
		this.mPayListener = mPayListener;
		// paymoney keeps its default of 0 here, which selects purchase mode. isXuFei lets an
		// already-bought product with a non-zero expiry state go on to payment, and isVipOut
		// enables the "already free or already a member" exits.
		this.discount = discount;
		this.isXuFei = isXuFei; 
		this.isVipOut = isVipOut;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	
		// The WeChat API object is created with no app id; callWx registers the app id just before
		// each request is sent.
		msgApi = WXAPIFactory.createWXAPI(mContext, null);
		
		// Created once here; callWx and wxPay replace it with the dialog returned by show.
		pd2 = new MyProgressDialog(mContext);
	}

	/**
	 * 支付成功
	 */
	@SuppressWarnings("deprecation")
	private void TradeSuccess(){
		// Called from the WeChat status check in onResume. Both branches post to handler so the UI
		// and listener work run on the handler's thread. A purchase reports "1", closes the screen
		// and then submits the advisor number, while a top-up reports "0" and does not close the
		// screen itself.
		if(paymoney == 0){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (discount != null && !discount.equals("")) {
					}
					pd2.dismiss();
					DialogUtil.showToast(mContext, "购买成功");
					mPayListener.onPayFinish(true, "1");
					onFragmentBackPressed();
					UpdateOrderClerk();
				}
			});
		} else {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					DialogUtil.showToast(mContext, "账户充值完毕");
					pd2.dismiss();
					mPayListener.onPayFinish(true, "0");
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Takes the activity again, since the fragment can be attached to a new activity after
		// onCreate.
		mContext = getActivity();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pay_layout, container, false);
		// The root view also routes clicks to onClick, which reacts only to the coupon row id;
		// other ids fall to the empty default.
		view.setOnClickListener(this);
		// 注册广播监听
		payReceiver = new PayReceiver();
		// Web payment pages announce a finished purchase with this action; PayReceiver then
		// reports success and closes the screen. onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.alrovia.pay");
		
		// From Android 13 (API 33) registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps out, and older versions use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(payReceiver, intentFilter);
		}

		// 标题
		View top_view = view.findViewById(R.id.top_view);
		topTitle = (TextView) top_view.findViewById(R.id.top_title);
		topTitle.setText("支付中心");
		top_view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		topLeft = (ImageView) top_view.findViewById(R.id.iv_top_left);
		topLeft.setVisibility(View.VISIBLE);
		// Going back here closes the screen without calling PayListener, so the caller hears
		// nothing about an abandoned payment.
		topLeft.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				closeProgress();
				onFragmentBackPressed();
			}
		});
		
		rl_yushou = view.findViewById(R.id.rl_yushou);
		tv_validity = (TextView) view.findViewById(R.id.tv_validity);
		tv_validity2 = (TextView) view.findViewById(R.id.tv_validity2);
		
		payTitle = (TextView) view.findViewById(R.id.pay_title);
		// Recharge mode shows the amount in red after a grey label. Purchase mode shows the
		// product name and its validity lines instead.
		if(paymoney > 0){
			//充值
			payTitle.setText(Html.fromHtml("<font color=#333333>账户充值金额：&nbsp;&nbsp;</font><font color=#ed372e>" + String.valueOf(paymoney)+"元</font>"));
			// The second receiver exists only in recharge mode, which is why onDestroy checks it
			// for null before unregistering.
			rechargeReceiver = new ReChargeReceiver();
			IntentFilter intentFilter2 = new IntentFilter();
			intentFilter2.addAction("com.alrovia.recharge");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(rechargeReceiver, intentFilter2, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(rechargeReceiver, intentFilter2);
			}
		} else {
			//购买书籍
			try {
				// A failure reading the name is caught so the rest of the view is still built.
				payTitle.setText(bookBean.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			showValidity();
		}

		
		tv_user_money = (TextView) view.findViewById(R.id.tv_user_money);
		ll_user_charge = (LinearLayout) view.findViewById(R.id.ll_user_charge);
		ll_user_charge.setOnClickListener(this);
		cb_usecharge = (CheckBox) view.findViewById(R.id.cb_usecharge);
		tv_user_shouldpay = (TextView) view.findViewById(R.id.tv_user_shouldpay);
		tv_vip_price = (TextView) view.findViewById(R.id.tv_vip_price);
		ll_user_coupon = (LinearLayout) view.findViewById(R.id.ll_user_coupon);
		ll_user_coupon.setOnClickListener(this);
		tv_coupon_num = (TextView) view.findViewById(R.id.tv_coupon_num);
		tv_coupon_money = (TextView) view.findViewById(R.id.tv_coupon_money);
		ll_kefu_choose = view.findViewById(R.id.ll_kefu_choose);
		tv_kefu_info = view.findViewById(R.id.tv_kefu_info);
		et_kefu = (EditText) view.findViewById(R.id.et_kefu);
		
		tv_buy_info = (TextView) view.findViewById(R.id.tv_buy_info);
		SpannableString spannableString =  new SpannableString(getResources().getString(R.string.buy_info_2));
		// The span runs from the reminder marker for exactly its five characters, turning them
		// dark grey at 14dp while the rest of the resource text keeps its style.
		int indexOf = spannableString.toString().indexOf("重要提醒：");
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
		spannableString.setSpan(foregroundColorSpan, indexOf, indexOf + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 14.0F));
		spannableString.setSpan(absoluteSizeSpan, indexOf, indexOf + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_buy_info.setText(spannableString);
		// The purchase notice shows only in purchase mode; in recharge mode it keeps its layout
		// visibility.
		if (paymoney == 0) {
			tv_buy_info.setVisibility(View.VISIBLE);
		}
		pay_item = view.findViewById(R.id.pay_item);
		pay_item_wx = view.findViewById(R.id.pay_item_wx);
		pay_item_web = view.findViewById(R.id.pay_item_web);
		pay_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For VIP products the agreement box must be ticked before any payment. It starts
				// ticked further below, so only a user who unticks it is stopped. The same check
				// guards all three buttons.
				if (isVip && !cb_select_agree.isChecked()) {
					DialogUtil.showToast(mContext,"请先阅读并同意《学苑"+ToolsUtil.getYearVipName(mContext)+"服务条款》");
					return ;
				}
				// Pays from the balance only, then posts the advisor number for the current order.
				YuePay();
				UpdateOrderClerk();
			}
		});
		pay_item_wx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isVip && !cb_select_agree.isChecked()) {
					DialogUtil.showToast(mContext,"请先阅读并同意《学苑"+ToolsUtil.getYearVipName(mContext)+"服务条款》");
					return ;
				}
				// Both online buttons go through toPay, which picks the flow from the label
				// string.
				toPay("微信支付");
				UpdateOrderClerk();
			}
		});
		pay_item_web.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isVip && !cb_select_agree.isChecked()) {
					DialogUtil.showToast(mContext,"请先阅读并同意《学苑"+ToolsUtil.getYearVipName(mContext)+"服务条款》");
					return ;
				}
				toPay("支付宝在线支付");
				UpdateOrderClerk();
			}
		});
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		tv_deduction = (TextView) view.findViewById(R.id.tv_deduction);
		ll_vip_info = view.findViewById(R.id.ll_vip_info);
		rl_vip_user = view.findViewById(R.id.rl_vip_user);
		// Avatar options: the logged-out image stands in while loading, for an empty URI and on
		// failure; images are cached on disk but not in memory and down-sampled by powers of two.
		options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.iv_unlogin)
				.showImageForEmptyUri(R.drawable.iv_unlogin).showImageOnFail(R.drawable.iv_unlogin)
				.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		cb_select_agree = (CheckBox) view.findViewById(R.id.cb_select_agree);
		// Starts ticked, so the VIP agreement check on the pay buttons passes unless the user
		// clears it.
		cb_select_agree.setChecked(true);
		ll_product = view.findViewById(R.id.ll_product);
		// Runs last because initData and its network callbacks fill the views bound above.
		initData();
		return view;
	}
	

	/**
	 * 初始化信息，检测是否已经购买，活动优惠券等
	 */
	private void initData() {
		
		// Re-entered from every check callback. Each call shows pd when hidden, and pd is
		// dismissed only when the method runs to its end or an early exit closes the screen.
		try {
			if (pd!=null && !pd.isShowing()) pd.show();
		if (paymoney == 0) {
			// A VIP product skips the coupon and bought checks by setting all three flags, then
			// swaps the product panel for the membership panel.
			if (ToolsUtil.isVIPProduct(bookBean.getId())) {
				tkCheck = true;
				bookCheck = true;
				couponCheck = true;
				isVip = true;
				showVipInfo();
			}
			// First pass only. Example for an ebook: tkCheck is set right away, the coupon query
			// and checkBookBuy start, and the method returns. The coupon callback then finds
			// bookCheck still false and stops at the next check, and the book callback finds all
			// three true and goes on, whichever callback comes first.
			if (!couponCheck && !tkCheck && !bookCheck) {
				//查询用户可用的优惠券
				queryCouponNew();
				if (bookBean.getPackageType() == 9) {
					//电子题库
					checkTkBuy();
					bookCheck = true;
				} else {
					//电子书
					checkBookBuy();
					tkCheck = true;
				}
				return;
			}
			// Some check is still in flight; its callback calls back in here.
			if (!couponCheck || !tkCheck || !bookCheck) {
				return;
			}
			// Checks a locally stored paid marker, with platform "3" for question banks and "1"
			// otherwise, so an order paid but not yet opened is not paid twice.
			if (SharedUtil.bookOrderPayed(mContext, bookBean.getPackageType() == 9 ? "3" : "1", bookBean.getId())) {
				//该产品已支付，订单开通中，不用重复支付
				DialogUtil.showToast(mContext, "您已支付，订单开通中！");
				if (pd != null && pd.isShowing()) pd.dismiss();
				onFragmentBackPressed();
				return;
			}
			//该产品没有支付
			if (bookBean.getPackageType() == 1) {
				checkYushou();
			}
			// Creates the server order with any coupon already chosen by queryCouponNew; the
			// price, balance and coupon display follow in its callback.
			initOrder();
			showValidity();
		} else {
			// Recharge mode has no order to build, so both online pay buttons show straight away.
			pay_item_wx.setVisibility(View.VISIBLE);
			pay_item_web.setVisibility(View.VISIBLE);
		}
		if (pd != null && pd.isShowing()) pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showVipInfo() {
		// Membership panel replaces the product panel. The help link and the three benefit rows
		// all open the same membership explanation page.
		ll_vip_info.setVisibility(View.VISIBLE);
		ToolsUtil.setYearVipName(mContext, ll_vip_info);
		ll_product.setVisibility(View.GONE);
		ll_vip_info.findViewById(R.id.tv_vip_help).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsUtil.openWeb(mContext, URL.About_VIP, "什么是"+ToolsUtil.getYearVipName(mContext)+"？");
			}
		});
		ll_vip_info.findViewById(R.id.ll_vip_1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsUtil.openWeb(mContext, URL.About_VIP, "什么是"+ToolsUtil.getYearVipName(mContext)+"？");
			}
		});
		ll_vip_info.findViewById(R.id.ll_vip_2).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsUtil.openWeb(mContext, URL.About_VIP, "什么是"+ToolsUtil.getYearVipName(mContext)+"？");
			}
		});
		ll_vip_info.findViewById(R.id.ll_vip_3).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsUtil.openWeb(mContext, URL.About_VIP, "什么是"+ToolsUtil.getYearVipName(mContext)+"？");
			}
		});
		
		// Agreement text opens in the in-app web page with sharing turned off and no left title.
		TextView tv_agreement = (TextView) ll_vip_info.findViewById(R.id.tv_agreement);
		tv_agreement.setText("学苑" + ToolsUtil.getYearVipName(mContext) + "服务条款");
		tv_agreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(mContext, BookWebActivity.class);
                 intent.putExtra("url", URL.Agreement_VIP);
                 intent.putExtra("title", "学苑" + ToolsUtil.getYearVipName(mContext) + "服务条款");
				 intent.putExtra("forbidShare", true);
				 intent.putExtra("LEFT_TITLE", "");
				 mContext.startActivity(intent);
			}
		});
		String filePath = SharedUtil.getHeadPic(mContext);
		CircleImageView top_head = (CircleImageView) rl_vip_user.findViewById(R.id.top_head);
		mImageLoader.displayImage(filePath, top_head, options3);
		
		String userName = SharedUtil.getUserName(mContext);
		String nickName = SharedUtil.getNickName(mContext);
		TextView tv_user = (TextView) rl_vip_user.findViewById(R.id.tv_user);
		// Shows the nickname when one is stored, otherwise the user name.
		if (!TextUtils.isEmpty(nickName))
			tv_user.setText(nickName);
		else
			tv_user.setText(userName);
		// Asks the server for this user's membership. No error listener is passed, so a failed
		// request leaves the panel as it is.
		Map<String, String> params = new HashMap<String, String>();
		final String userId = SharedUtil.getFriendId(mContext);
		params.put("userId", userId);
		String tag = "获取会员状态";
		PostResquest.LogURL("接口", URL.GetVipStatus, params, tag);
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST , URL.GetVipStatus, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonStr) {
				try {
					jsonStr = NetUtil.JSONTokener(jsonStr);
					JSONObject jsonObject = new JSONObject(jsonStr);
					int result = jsonObject.getInt("result");
					if (result == 1) {
						// setVipInfo stores the status and returns the end date. A non-empty date
						// means the user is already a member, which either closes the screen
						// (isVipOut) or shows the renewal line.
						String end = SharedUtil.setVipInfo(mContext, userId, jsonObject);
						if (!TextUtils.isEmpty(end)) {
							if (isVipOut) {
								DialogUtil.showToast(mContext, "您已经是" + ToolsUtil.getYearVipName(mContext));
								mPayListener.onPayFinish(false, "1");
								if (pd != null && pd.isShowing()) pd.dismiss();
								onFragmentBackPressed();
								return;
							}
							
							rl_vip_user.setVisibility(View.VISIBLE);
							TextView tv_endTime = (TextView) rl_vip_user.findViewById(R.id.tv_endTime);
							// The renewal line names the current end date; four specific product
							// ids add a fixed day count to it, and any other id leaves the line
							// without one.
							String str = end + "到期，续费后有效期延长";
							if ("71915".equals(bookBean.getId())) {
								str += "365天";
							}
							if ("1000279".equals(bookBean.getId())) {
								str += "180天";
							}
							if ("1000280".equals(bookBean.getId())) {
								str += "90天";
							}
							if ("1000328".equals(bookBean.getId())) {
								str += "30天";
							}
							tv_endTime.setText(str);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			
		},  null));
	}

	private void checkYushou() {
		// Asks for all child products of the set, including courses and pre-sale items, only to
		// learn whether any child is on pre-sale.
		Map<String, String> params = new HashMap<String, String>();
		params.put("book_id", bookBean.getId());
		params.put("isShowCourse", "1");
		params.put("isShowPreSell", "1");
		String tag = "套装下所有子产品";
		PostResquest.LogURL("接口", URL.GetQuanTaoBooks, params, tag);
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.GetQuanTaoBooks, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonStr) {
				try {
					jsonStr = NetUtil.JSONTokener(jsonStr);
					QTDetailEntity qtDetailParser = ParserJson.qtDetailParser(jsonStr, false);
					// A parse that yields nothing simply leaves the pre-sale notice hidden.
					if (qtDetailParser != null && qtDetailParser.hasYuShou) {
						rl_yushou.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}, null));
	}

	private void checkBookBuy() {
		try {
			// Builds the book-detail request body with BookUtil and sends it with RSAResquest; the
			// ebook result is checked in the order gift, free for members, bought, off shelf.
			JSONObject jsonObject = BookUtil.getBookRequest(mContext, bookBean.getId());
			 SCApplication.mQueue.add(new RSAResquest(Method.POST,
					URL.GetBookDetail_Include_LimitTime, jsonObject,
					new Response.Listener<String>() {
						public void onResponse(String jsonStr) {
							jsonStr = NetUtil.JSONTokener(jsonStr);
							try {
								BookBean bean = ParserJson.bookDetailParser(jsonStr, bookBean.getId());
								// A non-empty value means the product comes free with a full set.
								// The screen closes, and unless the value is "-1" the related
								// ebook detail opens.
								String zhenTiHuiBian = SharedUtil.isZhenTiHuiBian(mContext, bookBean.getId());
								if (!TextUtils.isEmpty(zhenTiHuiBian)) {
									//该产品为全套赠品，无需购买
									DialogUtil.showToast(mContext, "该产品为全套赠品，无需购买");
									mPayListener.onPayFinish(false, "1");
									if (pd != null && pd.isShowing()) pd.dismiss();
									onFragmentBackPressed();
									if (!"-1".equals(zhenTiHuiBian)) {
										OpenActivityUtils.openEbookDetail(mContext, zhenTiHuiBian);
									}
									return;
								}
								// With isVipOut set, products free for members close the screen
								// with success false.
								if (isVipOut && SharedUtil.isVipFree(mContext, bookBean.getId())) {
										DialogUtil.showToast(mContext, "您是"+ToolsUtil.getYearVipName(mContext)+"，可免费使用该产品，无需购买");
										mPayListener.onPayFinish(false, "1");
										if (pd != null && pd.isShowing()) pd.dismiss();
										onFragmentBackPressed();
										return;
									
								}
								if (bean.isBuy()) {
									int expired = SharedUtil.getBookExpired(mContext, SharedUtil.getFriendId(mContext), bean.getId());
									// Expiry state read from local storage: -1 or 0 counts as
									// owned, so the screen closes and reports success true. Any
									// other value goes on to payment when isXuFei is set or the
									// value is at most 1; for example 1 renews, while 2 without
									// isXuFei closes as owned.
									if (expired == -1 || expired == 0) {
										if (discount != null && !discount.equals("")) {
										}
										DialogUtil.showToast(mContext, "您已购买该产品，无需再次购买");
										mPayListener.onPayFinish(true, "1");
										if (pd != null && pd.isShowing()) pd.dismiss();
										onFragmentBackPressed();
										return;
									} else if (isXuFei || expired <= 1) {
										//可以续费
									}else {
										if (discount != null && !discount.equals("")) {
										}
										DialogUtil.showToast(mContext, "您已购买该产品，无需再次购买");
										mPayListener.onPayFinish(true, "1");
										if (pd != null && pd.isShowing()) pd.dismiss();
										onFragmentBackPressed();
										return;
									}
								}
								// A positive off-shelf value stops the purchase with success
								// false.
								if (bean.getXiajia() > 0) {
									DialogUtil.showToast(mContext, "该产品已下架");
									mPayListener.onPayFinish(false, "1");
									if (pd != null && pd.isShowing()) pd.dismiss();
									onFragmentBackPressed();
									return;
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							// Reached after all exits pass, or after a parse error, which the
							// catch above swallows; it marks this check done and re-enters
							// initData.
							bookCheck = true;
							initData();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed request closes the screen; the message depends on whether a
							// network is available.
							String showStr = "";
							if (HttpUtil.checkNet(mContext)) {
								showStr = "电子书订单初始化失败，请稍后重试";
							} else {
								showStr = mContext.getResources().getString(R.string.net_enable);
							}
							DialogUtil.showToast(mContext, showStr);
							if (pd != null && pd.isShowing()) pd.dismiss();
							onFragmentBackPressed();
						}
					}));
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void checkTkBuy() {
		try {
			// Question-bank detail request keyed by product id and the question-bank user id.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", bookBean.getId());
			jsonObject.put("userId", SharedUtil.getTkUserId(mContext));
			SCApplication.mQueue.add(new RSAResquest(Method.POST, URL.GetTikuDetailsNew, jsonObject,
					new Listener<String>() {
						@Override
						public void onResponse(String jsonStr) {
							jsonStr = NetUtil.JSONTokener(jsonStr);
							try {
							// Inside this callback the local bookBean is the question-bank detail
							// and hides the field, so id and bought status come from the server
							// result.
							OffLineTikuBean bookBean = ParserJson.GetTikuDetails(mContext, jsonStr);
							if (isVipOut && SharedUtil.isVipFreeTk(mContext, bookBean.getQuestionID())) {
								DialogUtil.showToast(mContext, "您是"+ToolsUtil.getYearVipName(mContext)+"，可免费使用该产品，无需购买");
								mPayListener.onPayFinish(false, "1");
								if (pd != null && pd.isShowing()) pd.dismiss();
								onFragmentBackPressed();
								return;	
							}
							//"1"：已购
							if ("1".equals(bookBean.getIsBuy())) {
								// Same expiry rules as checkBookBuy: -1 or 0 closes as owned,
								// renewal is allowed with isXuFei or a value of at most 1, and
								// anything else closes as owned.
								int expired = SharedUtil.getTkExpired(mContext, SharedUtil.getFriendId(mContext), bookBean.getQuestionID());
								if (expired == -1 || expired == 0) {
									if (discount != null && !discount.equals("")) {
									}
									DialogUtil.showToast(mContext, "您已购买该产品，无需再次购买");
									mPayListener.onPayFinish(true, "1");
									if (pd != null && pd.isShowing()) pd.dismiss();
									onFragmentBackPressed();
									return;	
								} else if (isXuFei || expired <= 1) {
									//续费
								} else {
									if (discount != null && !discount.equals("")) {
									}
									DialogUtil.showToast(mContext, "您已购买该产品，无需再次购买");
									mPayListener.onPayFinish(true, "1");
									if (pd != null && pd.isShowing()) pd.dismiss();
									onFragmentBackPressed();
									return;	
								}
							}
							if (bookBean.getIsXiaJia()>0) {
								DialogUtil.showToast(mContext, "该产品已下架");
								mPayListener.onPayFinish(false, "1");
								if (pd != null && pd.isShowing()) pd.dismiss();
								onFragmentBackPressed();
								return;							
							}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Also reached after a swallowed parse error; marks the check done and
							// re-enters initData.
							tkCheck= true;
							initData();
						}
					}, new ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
							String showStr = "";
							if (HttpUtil.checkNet(mContext)) {
								showStr = "题库订单初始化失败，请稍后重试";
							} else {
								showStr = mContext.getResources().getString(R.string.net_enable);
							} 
							DialogUtil.showToast(mContext, showStr);
							if (pd != null && pd.isShowing()) pd.dismiss();
							onFragmentBackPressed();
						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showValidity() {
		try {
			String validity = "";
			int expired = 0;
			long expiredTime = 0;
			// Keys and expiry lookups use platform "1" for books and "3" for question banks
			// (package type 9).
			if (bookBean.getPackageType() != 9) {
				validity = SharedUtil.getLocalJson(mContext, "1_"+bookBean.getId()+"_validity");
				expired = SharedUtil.getBookExpired(mContext, SharedUtil.getFriendId(mContext), bookBean.getId());
				expiredTime = SharedUtil.getExpiredTime(mContext, SharedUtil.getFriendId(mContext), bookBean.getId());
			} else {
				validity = SharedUtil.getLocalJson(mContext, "3_"+bookBean.getId()+"_validity");
				expired = SharedUtil.getTkExpired(mContext, SharedUtil.getFriendId(mContext), bookBean.getId());
				expiredTime = SharedUtil.getTKExpiredTime(mContext, SharedUtil.getFriendId(mContext), bookBean.getId());
			}
			// The validity line shows only when a year count is stored and is not "0"; otherwise
			// both lines stay hidden or keep their state.
			if (!TextUtils.isEmpty(validity) && !"0".equals(validity)) {
				tv_validity.setVisibility(View.VISIBLE);
				tv_validity.setText("使用有效期：" + validity+"年");
				
				// An expiry state of 1 shows the expired text; any larger value shows the
				// remaining time from expiredTime plus the renewal length.
				if (expired > 0) {
					tv_validity2.setVisibility(View.VISIBLE);
					if (expired == 1) {
						tv_validity2.setText("本产品已超过使用期限，续费后可继续使用"+validity+"年");					
					} else {
						tv_validity2.setText("本产品剩余使用时间："+TimeUtil.getStringTimeValidity2(expiredTime)+"，续费后可延长"+validity+"年");					
					}
				} else {
					tv_validity2.setVisibility(View.GONE);	
				}
				
			} else {
				tv_validity.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookId", bookBean.getId());
		String url = URL.bookBuy;
		String tag = "生成订单";
		String token = "";
		String userId = SharedUtil.getFriendId(mContext);
		String userKey = "";
		String method = "";
		// Type 1 creates an ebook order with the user key; type 3 (package type 9) creates a
		// question-bank order with the question-bank user id. The method name goes into both the
		// URL and the token.
		int type = (bookBean.getPackageType() == 9 ? 3 : 1);
		
		if (type ==1) {
			params.put("userKey", SharedUtil.getUserKey(mContext));
			userKey = SharedUtil.getUserKey(mContext);
			method = "BuyEBook";
			url += "method=" + method;
		} else {
			params.put("userKey", SharedUtil.getTkUserId(mContext));
			userKey = SharedUtil.getTkUserId(mContext);
			method = "BuyTK";
			url += "method=" + method;
		}
		// Coupon codes go only when a rule is chosen, and the user coupon code only when one
		// exists too.
		if (couponInfo != null) {
		params.put("couponRuleCode", (String) JsonUtil.getObjValue(couponInfo, "_Code", ""));
		if (coupon != null) {
			params.put("couponCode", (String) JsonUtil.getObjValue(coupon, "_Code", ""));
		} 
		}
		params.put("payType", "0");
		// With a caller discount, the token is an MD5 of method, user key, book id and discount
		// joined by underscores plus a fixed suffix, so the server can check the discount.
		if (discount != null && !discount.equals("")) {
			token = MD5Util.md5To32(method+"_"+userKey+"_"+bookBean.getId()+"_"+discount+"_TOKEN_SALT");
			params.put("token", token);
			params.put("payDiscount", discount);
		}
		PostResquest.LogURL(TAG, url, params, tag);
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
            	String jsonStr = NetUtil.JSONTokener(response);
				// The price labels are filled before the order is checked; the catch keeps a
				// missing or non-numeric price from stopping the callback.
				order = ParserJson.bookBuyParser(jsonStr);

				tv_user_shouldpay.setVisibility(View.VISIBLE);
				tv_user_shouldpay.setText(Html.fromHtml("<font color=#ed372e>实付款：¥" + order.getOrder_price() + "</font>"));
				try {
					tv_price.setText("¥"+new DecimalFormat("#0.00").format(Double.parseDouble(order.getOrder_price())));
				} catch (Exception e) {
				}
				// Run number 1 means the order was created. Otherwise the server's msg, when
				// present, shows in an alert whose left button closes the screen.
				if (order == null || order.getRun_number() != 1) {
                	try {
						JSONObject json = new JSONObject(jsonStr);
						if (json.has("msg")) {
							String msg = json.getString("msg");
							DialogUtil.showAlertWithCallback(mContext, "生成订单失败", msg, "", "取消", new ClickCallback() {
								
								@Override
								public void rightClick() {
								}
								
								@Override
								public void leftClick() {
									onFragmentBackPressed();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                	return;
                }
				// The balance request answers later and recomputes the amount due through
				// setShouldPay.
				refleshYue();
				// If the server did not bind the chosen coupon, the local choice is dropped so the
				// shown price matches the order.
				int isBindCoupon = JsonUtil.getObjValue(JsonUtil.getJsonObject(response, "order"), "isBindCoupon", 0);
				if (isBindCoupon != 1) {
					couponInfo = null;
					coupon = null;
				}
				// The coupon row shows only when queryCouponNew found usable coupons.
				if (canUse == null || canUse.length() <= 0) {
					ll_user_coupon.setVisibility(View.GONE);
				} else {
					ll_user_coupon.setVisibility(View.VISIBLE);
				}
				refleshCouponNew();
				
				// For products stored with the AppMakerPlat source the advisor input and member
				// price stay hidden; any other value, including none, shows them.
				String netPlat = SharedUtil.getLocalJson(mContext, bookBean.getId()+"netPlat");
				if (netPlat != null && netPlat.equals("AppMakerPlat")){}else{
					ll_kefu_choose.setVisibility(View.VISIBLE);
					tv_kefu_info.setVisibility(View.VISIBLE);
					// Member price as a whole number followed by "/": for example price "99.50"
					// gives "99/", and four specific ids add a day count. The part from "/" to the
					// end is sized 14.
					String vip_price = ((int)Double.parseDouble(order.getOrder_price()))+"/";
					if ("71915".equals(bookBean.getId())) {
						vip_price += "365天";
					}
					if ("1000279".equals(bookBean.getId())) {
						vip_price += "180天";
					}
					if ("1000280".equals(bookBean.getId())) {
						vip_price += "90天";
					}
					if ("1000328".equals(bookBean.getId())) {
						vip_price += "30天";
					}
					TextSpanUtil.setText(mContext, tv_vip_price, vip_price, vip_price.indexOf("/"), vip_price.length(), AbsoluteSizeSpan.class, 14);
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
			}
		}));

	}
	/**
	 * 生成wx订单
	 * @param order
	 * @param buildListener
	 */
	private void buildWxOrder(OrderBean order,final BuildListener buildListener) {
		// Amount still due after coupon and balance, formatted with two decimals, for example 80
		// becomes "80.00".
		String price = new DecimalFormat("#0.00").format(setShouldPay());
		// The saved WeChat order is reused only when its price equals the current amount due;
		// otherwise a copy of order with the new price is used, so the order number stays the
		// same.
		if (wxOrder == null || Double.parseDouble(wxOrder.getOrder_price()) != Double.parseDouble(price)) {
			OrderBean Copybean = Copybean(order);
			Copybean.setOrder_price(price);
			buildListener.onSuccess(Copybean);
		} else {
			buildListener.onSuccess(wxOrder);
		}
	}
	
	// Copies the seven order fields; the name, product info and device info are filled later by
	// callWx.
	private OrderBean Copybean(OrderBean bean){
		OrderBean order = new OrderBean();
		order.setOrder_number(bean.getOrder_number());
		order.setOrder_price(bean.getOrder_price());
		order.setOrder_state(bean.getOrder_state());
		order.setOrder_time(bean.getOrder_time());
		order.setRun_number(bean.getRun_number());
		order.setSerial_number(bean.getSerial_number());
		order.setType(bean.getType());
		return order;
	}

	private void wxPay() {
		// A top-up builds a new order from a local timestamp number and paymoney and goes to
		// WeChat with mode 0.
		if (paymoney > 0) {
			try {
				wxOrder = new OrderBean();
				Order_number = getOrder_number();
				wxOrder.setOrder_number(Order_number);
				wxOrder.setOrder_price(String.valueOf(paymoney));
				callWx(wxOrder, 0);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// A purchase needs a created server order. With balance in use, anything still due goes to
		// WeChat in mode 2 and a fully covered price goes to YuePay; without balance the full
		// amount goes in mode 1.
		if (order != null && order.getRun_number() == 1) {
			pd2 = pd2.show(mContext, "正在启动微信支付...", true, null);
			buildWxOrder(order,new BuildListener() {
				
				@Override
				public void onSuccess(OrderBean order) {
					if (pd2 != null && pd2.isShowing()) pd2.dismiss();
					wxOrder = order;
					if (ischeckbox) {
						if (setShouldPay()>0) {
							callWx(wxOrder, 2);	
						} else {
							YuePay();
						}
					} else {
						callWx(wxOrder, 1);	
					}
					
				}
				
				@Override
				public void onFalse(String str) {
					if (TextUtils.isEmpty(str)) {
						PostResquest.showError(mContext);
					} else {
						DialogUtil.showToast(mContext, str);
					}
					
					if (pd2 != null && pd2.isShowing()) {
						pd2.dismiss();
					}
				}
			});
		} else {
			DialogUtil.showToast(mContext, "订单生成失败，请稍后重试");
		}
	}

	/**
	 * 微信支付 0充值 1购买 2余额加微信购买
	 * @param orderbean
	 * @param i 
	 */
	private void callWx(final OrderBean orderbean, final int i) {
		// Shows the progress dialog, then does the blocking HTTP work on a task from
		// TaskManagerFactory; every UI step afterwards is posted back through handler.
		pd2 = pd2.show(mContext,"正在启动微信支付...", true,null);
		
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int n) {
			}
			@Override
			public void execute() {
				try {
					final String orderUrl = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
					
					String product;
					// The product string is dash-separated and starts with a type code: 0 top-up
					// (amount, balance, user), 1 or 4 ebook, 3 or 5 question bank. 4 and 5 are
					// used when mode i is 2.
					if (paymoney>0) {
						//充值
						orderbean.setName("账户充值--" + String.valueOf(paymoney) + "元");
						product = "0-"+paymoney+"-"+yue+
								"-"+SharedUtil.getFriendId(mContext);
				} else {
					//图书
					orderbean.setName(bookBean.getName());
					if (bookBean.getPackageType() != 9) {
						if (i == 2) {
							product = "4-"+bookBean.getId()+"-"+
							SharedUtil.getUserKey(mContext)+","+SharedUtil.getUserId(mContext)+
							"-"+SharedUtil.getFriendId(mContext);
						} else {
							product = "1-"+bookBean.getId()+"-"+
							SharedUtil.getUserKey(mContext)+","+SharedUtil.getUserId(mContext)+
							"-"+SharedUtil.getFriendId(mContext);
						}
					} else {
						if (i == 2) {
							product = "5-"+bookBean.getId()+"-"+
							SharedUtil.getTkUserId(mContext)+
							"-"+SharedUtil.getFriendId(mContext);
						} else {
							product = "3-"+bookBean.getId()+"-"+
							SharedUtil.getTkUserId(mContext)+
							"-"+SharedUtil.getFriendId(mContext);
						}
					}
					
				}
					
					orderbean.setOrder_product_info(product);

					// Device info is "Android " plus the value of the seventh public parameter, or
					// just "Android " when that value is null.
					String osVer = ((NameValuePair) ToolsUtil.getPublicParams(mContext).get(6)).getValue();
					if (osVer != null)
					osVer = "Android "+ osVer;
					else
					osVer = "Android ";
					orderbean.setDevice_info(osVer);
					
					// Posts the order arguments to the WeChat unified-order API and reads
					// prepay_id from the XML reply; a missing or empty id counts as failure.
					final byte[] buf = Util.httpPost(orderUrl, Util.genProductArgs(orderbean));
					Map xml = Util.decodeXml(new String(buf));
					String prepay_id = (String) xml.get("prepay_id");
					
					Logger.i(TAG, "生成prepay_id：" + prepay_id);

					if (prepay_id != null && !prepay_id.equals("")) {
						req = new PayReq();
						req.appId = "WX_APP_ID_PLACEHOLDER";
						req.partnerId = "WX_PARTNER_ID_PLACEHOLDER";
						req.prepayId = prepay_id;
						req.packageValue = "Sign=WXPay";
						req.nonceStr = Util.genNonceStr();
						req.timeStamp = String.valueOf(Util.genTimeStamp());
						
						// Signature fields are added in alphabetical key order before genSign runs
						// over them.
						List<NameValuePair> signParams = new LinkedList<NameValuePair>();
						signParams.add(new BasicNameValuePair("appid", req.appId));
						signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
						signParams.add(new BasicNameValuePair("package", req.packageValue));
						signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
						signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
						signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
						
						req.sign = Util.genSign(signParams);
						signParams.add(new BasicNameValuePair("sign", req.sign));
						
						// Marks the launch so onResume queries this order's status once the user
						// comes back from WeChat.
						requestCode = Request_Result_Code.WX_PAY;
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if (pd2!=null && pd2.isShowing()) {
									pd2.dismiss();
								}
								
								// The app id is registered right before sendReq on the handler
								// thread, after the dialog is dismissed.
								msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
								msgApi.sendReq(req);
							}
						});
					} else {
						// Both an empty prepay id and any exception end here, so the user always
						// sees the failure toast and the dialog closes.
						onWxPayFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onWxPayFailed();
				}

			}
		});
	}

	private void onWxPayFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (pd2!=null && pd2.isShowing()) {
					pd2.dismiss();
				}
				DialogUtil.showToast(mContext, "启动微信支付失败");
			}
		});
	}

	private String getOrder_number() {
		// Fourteen timestamp digits followed by two random digits, a 16-digit order number.
		// java.sql.Date is used only as a Date for formatting.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String df = formatter.format(new Date(System
				.currentTimeMillis()));
		return (df + getRandom(2));
	}
	
	

	private String getRandom(int size) {
		String random = "";
		for (int i = 0; i < size; i++) {
			// Each step appends one digit from 0 to 9, so size 2 gives values from "00" to "99".
			random += String.valueOf((int) (Math.random() * 10));
		}
		return random;
	}

	private void alipayWeb() {
		// A top-up opens the recharge web page with user id and amount in the URL and returns;
		// that page ends through the recharge broadcast.
		if (paymoney > 0) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), RechargePayWebActivity.class);
			intent.putExtra("pay_url", URL.DoRecharge+"&UserId="+SharedUtil.getFriendId(mContext)+"&money="+String.valueOf(paymoney));
			intent.putExtra("pay_type", "recharge");
			startActivity(intent);
			return;
		}
		
		// Run number 1 opens the Alipay web page for the order number. Codes 11, 12 and 13 report
		// an expired login, an invalid book id and an invalid payment method. Code 14 reports
		// success with the order number and closes the screen, and anything else, including a null
		// order, shows the HTTP error.
		if (order != null && order.getRun_number() == 1) {
			requestCode = Request_Result_Code.ALI_PAY;
			Intent intent = new Intent();
			intent.setClass(getActivity(), PayWebActivity.class);
			String ALIPayApi = NetUtil.alipayapi(mContext, order.getOrder_number());
			intent.putExtra("pay_url", ALIPayApi);
			intent.putExtra("bookbean", bookBean);
			startActivity(intent);
		} else if(order!=null && order.getRun_number()==11){
			DialogUtil.showToast(getActivity(), "用户登录已过期");
		} else if(order!=null && order.getRun_number()==12){
			DialogUtil.showToast(getActivity(), "图书ID无效");
		}else if(order!=null && order.getRun_number()==13){
			DialogUtil.showToast(getActivity(), "支付方式无效");
		}else if(order!=null && order.getRun_number()==14){
			mPayListener.onPayFinish(true, order.getOrder_number());
			onFragmentBackPressed();
		}else{
			DialogUtil.showHttpError(getActivity());
		}
	}


	private void YuePay(){
		// Pays the whole order from the balance.
		if(pd!=null && !pd.isShowing()){
			pd.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", SharedUtil.getFriendId(mContext));
		params.put("bookId", bookBean.getId());
		String platNum = "";
		String token = "";
		String url = URL.YueBuy;
		String tag = "纯余额购买";
		// Platform number "1" for books and "3" for question banks (package type 9).
		if (bookBean.getPackageType() != 9) {			
			params.put("platNum", "1");
			platNum = "1";
		} else {
			params.put("platNum", "3");
			platNum = "3";
		}
		// Needs order to be set, so it is only reached after initOrder has succeeded.
		params.put("order_no", order.getOrder_number());
		params.put("osType", "android");
		// The token is an MD5 of "Buy", user id, book id and platform joined by underscores, plus
		// a fixed suffix.
		token = "Buy_"+SharedUtil.getFriendId(mContext)+"_"+bookBean.getId()+"_"+platNum+"_TOKEN_SALT";
		params.put("token", MD5Util.md5To32(token));
		
		PostResquest.LogURL("",url, params, tag);
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,
				url, new Response.Listener<String>() {
					public void onResponse(String jsonStr) {
						jsonStr = NetUtil.JSONTokener(jsonStr);
						// The result array holds a code and a message: code "1" reports success
						// and sends the advisor number; otherwise the server message, if any, is
						// shown, else a generic failure.
						String[] result = ParserJson.getCreateGroupResult(jsonStr);
						if (result != null && result[0].equals("1")) {
							DialogUtil.showToast(mContext, "余额购买成功");
							mPayListener.onPayFinish(true, "1");
							UpdateOrderClerk();
						} else if (result != null && !TextUtils.isEmpty(result[1])) {
							DialogUtil.showToast(mContext, result[1]);		
						} else {
							DialogUtil.showToast(mContext, "余额购买失败，请稍后重试");
						}
						// Every server answer, success or not, dismisses pd and closes the screen.
						pd.dismiss();
						onFragmentBackPressed();						
					}
				}, new Response.ErrorListener() {
					// A network error only dismisses pd, so the user stays on the screen and can
					// try again.
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
						pd.dismiss();
					}
				}));
	}

	/**
	 * 支付方式选择
	 * @param str
	 */
	private void toPay(String str) {
		// Dispatches on the payment label. Two labels only show a "not yet available" toast and
		// one label does nothing; only the Alipay online and WeChat labels start a payment.
		if ("银联语音支付".equals(str)) {
			// 银联语音支付
			DialogUtil.showToast(getActivity(), "暂未开通");
		} else if ("银联插件支付".equals(str)) {
			// 银联插件支付
			DialogUtil.showToast(getActivity(), "暂未开通");
		} else if ("支付宝在线支付".equals(str)) {
			// 支付宝在线支付
			if (paymoney == 0 && order!=null && yue!=null) {
				// Purchase with balance known and in use: if anything is still due, the combined
				// balance-plus-Alipay page opens for the order number; a fully covered price is
				// paid from the balance.
				if (ischeckbox) {
					if (setShouldPay()>0) {
						requestCode = Request_Result_Code.ALI_PAY;
						Intent intent = new Intent();
						intent.setClass(getActivity(), RechargePayWebActivity.class);
						String ALIPayApi = URL.ComposeYueBuy + "&order_no=" + order.getOrder_number();
						intent.putExtra("pay_url", ALIPayApi);
						intent.putExtra("pay_type", "buybook");
						startActivity(intent);
					} else {
						YuePay();
					}
				} else {
					alipayWeb();
				}
			}else {
				alipayWeb();
			}
		} else if ("支付宝客户端支付".equals(str)) {
			// 支付宝客户端支付
		} else if ("微信支付".equals(str)){
			//微信支付
			wxPay();
		}
	}

	void closeProgress() {
		try {
			// Dismisses and clears mProgress when it is set; errors from dismiss are caught.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ll_user_coupon:
			// Opens the coupon chooser with the current rule, coupon and usable list as JSON
			// strings, using empty strings for null.
			Intent intent = new Intent(mContext, CouponChooseNewActivity.class);
			intent.putExtra("coupon", coupon==null?"":coupon.toString());
			intent.putExtra("couponInfo", couponInfo==null?"":couponInfo.toString());
			intent.putExtra("couponList", canUse!=null?canUse.toString():"");
			// Started from the activity with request code 113, so the result goes to the hosting
			// activity rather than to this fragment.
			mContext.startActivityForResult(intent, 113);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		try {
			// payReceiver is registered on every view creation, and the recharge receiver only in
			// recharge mode. The try keeps a failing unregister from stopping destruction.
			getActivity().unregisterReceiver(payReceiver);
			if (rechargeReceiver != null) {
				getActivity().unregisterReceiver(rechargeReceiver);

			}
		if (pd!=null && pd.isShowing()) {
			pd.dismiss();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 广播接收者，接收支付后返回的消息
	 * 
	 */

	private class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// With a purchase order, reports success with its order number and submits the advisor
			// number; in every case the screen closes.
			if (order != null) {
				mPayListener.onPayFinish(true, order.getOrder_number());
				UpdateOrderClerk();
			}
			onFragmentBackPressed();
		}
	}

	/**
	 * 充值的广播
	 * 
	 */

	private class ReChargeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// order is only created in purchase mode, so a null order means this is a top-up;
			// success is reported with "0" before closing.
			if (order == null) {
				DialogUtil.showToast(mContext, "充值成功");
				mPayListener.onPayFinish(true, "0");
			}
			onFragmentBackPressed();
		}
	}

	@Override
	public void onFragmentBackPressed() {
		super.onFragmentBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the balance each time the screen returns, once an order price exists, so a
		// balance changed elsewhere shows up here.
		if(order!=null && order.getOrder_price()!=null){
			refleshYue();
		}
		// Only a WeChat launch is checked here; a requestCode of ALI_PAY is left to the web page
		// broadcasts.
		if (requestCode == Request_Result_Code.WX_PAY) {
			//微信返回
			if (pd2!=null && !pd2.isShowing()) {
				pd2 = pd2.show(mContext, "正在返回商户...", true,null);
			}
			// Asks ToolsUtil.checkWxBuy for the status of wxOrder's number; success runs
			// TradeSuccess, and an error only shows the message.
			ToolsUtil.checkWxBuy(mContext, wxOrder.getOrder_number(),"WX_PARTNER_ID_PLACEHOLDER",new ToolsUtil.PayCallback() {
				
				@Override
				public void paySuccess() {
					if (pd2 != null && pd2.isShowing()) {
						pd2.dismiss();
					}
					DialogUtil.showToast(mContext, "支付成功");
					TradeSuccess();
				}

				@Override
				public void payError(String str) {
					if (pd2 != null && pd2.isShowing()) {
						pd2.dismiss();
					}
					DialogUtil.showToast(mContext, str);
				}

				@Override
				public void payDismiss() {
				}
			});
			// Reset right after the query starts so later resumes do not check the same order
			// again.
			requestCode =0;
		}
	
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder localIBinder = null;
		if (getActivity().getCurrentFocus() != null) {
			localIBinder = getActivity().getCurrentFocus().getWindowToken();
		}

		if (imm != null && localIBinder != null) {
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; the keyboard is hidden only if the
			// focused view has a window token.
			imm.hideSoftInputFromWindow(localIBinder, 2);
		}
	}

	// Callback of buildWxOrder; onSuccess receives the order to send to WeChat and onFalse an
	// optional error text.
	public interface BuildListener {
		void onFalse(String string);
		void onSuccess(OrderBean order);
	}

	// 提交订单的专属课程顾问
	public void UpdateOrderClerk() {
		// Sends the advisor number typed into et_kefu for the current order, and does nothing when
		// the field is empty. The response is only logged, and order must already exist.
		try {
		String str = et_kefu.getText().toString();
		if (TextUtils.isEmpty(str)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", order.getOrder_number());
		map.put("clerkNo", str);
		String tag = "修改订单的专属课程顾问";
		// The token is an MD5 of the method name, order number and advisor number joined by
		// underscores, plus a fixed suffix.
		String token="UpdateOrderClerk_"+order.getOrder_number()+"_"+str+"_TOKEN_SALT";
		map.put("token", MD5Util.md5To32(token));
		String url = URL.UpdateOrderClerk;
		// Question-bank orders, with type "tk", use a separate endpoint.
		if (order.getType() != null && order.getType().equals("tk")) {
			url = URL.UpdateTkOrderClerk;
		}
		PostResquest.LogURL("接口",url, map, tag);
		SCApplication.mQueue.add(new PostResquest(map, Method.POST, url,
				 new Listener<String>() {

					@Override
					public void onResponse(String jsonStr) {
						jsonStr = NetUtil.JSONTokener(jsonStr);
						Logger.e("", jsonStr);
					}
				}, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询产品用户可用优惠券
	 */
	private void queryCouponNew() {
		Map<String, String> p = new HashMap<String, String>();
		final String userId = SharedUtil.getFriendId(mContext);
		p.put("bookId", bookBean.getId());
		p.put("UserId", userId);
		// Platform "3" for question banks and "1" for books; the same value keys the saved coupon
		// choice on disk.
		final String plat = bookBean.getPackageType() == 9 ? "3" : "1";
		p.put("platNum", plat);
		PostResquest.LogURL("接口", URL.Product_Coupon_User, p, "查询产品用户可用优惠券");
		SCApplication.mQueue.add(new PostResquest(p, Request.Method.POST ,URL.Product_Coupon_User, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONArray list = JsonUtil.getJsonArray(response, "list");
					if (list != null && list.length() > 0) {
						JSONArray canUse = new JSONArray();
						// Loads the coupon rule this user last chose for this product, which
						// refleshCouponOrder saved.
						JSONObject couponInfo2 = JsonUtil.getJsonObject(StorageUtil.getDiskJson(mContext, "couponInfo", plat, bookBean.getId(), userId));
						JsonUtil.getJsonObject(StorageUtil.getDiskJson(mContext, "coupon", plat, bookBean.getId(), userId));
						for (int i = 0; i < list.length(); i++) {
							JSONObject jsonObject = JsonUtil.getJsonObject(list, i);
							int couponState = ParserJson.getCouponState(mContext, jsonObject);
							// Coupon states 0, 1 and 3 are the usable ones; every other state is
							// left out.
							if (couponState == 0 || couponState == 1 || couponState == 3) {
								canUse.put(jsonObject);
								
								JSONObject objValue = JsonUtil.getObjValue(jsonObject, "_BaseInfo", new JSONObject());
								// A usable coupon is selected when nothing was saved or its _Code
								// matches the saved rule. With nothing saved every usable coupon
								// passes, so the last one in the list is the one kept.
								if (couponInfo2 == null || JsonUtil.compare(objValue, couponInfo2, "_Code") == 0) {
									couponInfo = objValue;
									coupon = ParserJson.getCanUseCoupon(mContext, jsonObject);
								}
							}
						}
						if (canUse.length() > 0) {
							canUseSize = canUse.length();
							PayFragment.this.canUse = canUse;
							// If the saved rule is no longer usable, the first usable coupon is
							// selected.
							if (couponInfo == null) {
								JSONObject jsonObject = JsonUtil.getJsonObject(canUse, 0);
								couponInfo = JsonUtil.getObjValue(jsonObject, "_BaseInfo", new JSONObject());
								coupon = ParserJson.getCanUseCoupon(mContext, jsonObject);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally makes a parse error still mark the coupon check done, so
					// initData is not stuck waiting for it.
					couponCheck = true;
					initData();
				}
			}
			
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				DialogUtil.showToast(mContext, "优惠券信息加载失败，请重试");
				// A failed query still marks the check done, so the order is created without a
				// coupon.
				couponCheck= true;
				initData();
			}
		}));
	}
	
	/**
	 * 刷新余额
	 */
	public void refleshYue(){
		// For VIP products the balance is not queried when the "isVipStopYuE" config is on, so yue
		// keeps its value and no balance is applied.
		if (bookBean != null && ToolsUtil.isVIPProduct(bookBean.getId()) && ParserJson.isConfigOpen(mContext, "isVipStopYuE")) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", SharedUtil.getFriendId(mContext));
		// The token is an MD5 of "QueryYuE", the user id and a fixed suffix.
		String token="QueryYuE_"+SharedUtil.getFriendId(mContext)+"_TOKEN_SALT";
		params.put("token", MD5Util.md5To32(token));
			
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,
					URL.QueryYuE, new Response.Listener<String>() {
						@Override
						public void onResponse(String jsonStr) {
							try {
								jsonStr = NetUtil.JSONTokener(jsonStr);
								yue = ParserJson.getYue(jsonStr);
								// A positive balance shows its row and ticks the balance option;
								// setShouldPay then recomputes the amount due with it.
								if (Double.parseDouble(yue) > 0) {
									ll_user_charge.setVisibility(View.VISIBLE);
									tv_user_money.setText(Html.fromHtml("<font color=#333333>账户余额 (共¥" + yue + ")</font>"));
									ischeckbox =true;
									cb_usecharge.setChecked(ischeckbox);
								} else {
									ll_user_charge.setVisibility(View.GONE);
								}
								setShouldPay();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtil.showToast(getActivity(), "账户余额获取失败，请重试");
						}
					}));
	}
	

	
	/**
	 * 优惠券回调刷新
	 * @param coupon 优惠信息详细
	 * @param couponInfo 优惠劵规则
	 */
	public void refleshCouponOrder(final JSONObject coupon, final JSONObject couponInfo) {
		try {
			// Choosing the same rule again (the same _Code) is ignored; any other choice,
			// including none, rebuilds the server order with that coupon.
			if (JsonUtil.compare(this.couponInfo, couponInfo, "_Code") == 0) {
				return;
			}
		if(pd!=null && !pd.isShowing()){
			pd.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookId", bookBean.getId());
		String url = URL.bookBuy;
		String tag = "刷新订单";
		String token = "";
		String method = "";
		String userKey;
		if (bookBean.getPackageType() != 9) {
			method = "BuyEBook";
			params.put("userKey", SharedUtil.getUserKey(mContext));
			userKey = SharedUtil.getUserKey(mContext);
			url += "method=" + method;
		} else {
			method = "BuyTK";
			params.put("userKey", SharedUtil.getTkUserId(mContext));
			userKey = SharedUtil.getTkUserId(mContext);
			url += "method=" + method;
		}
		if (couponInfo != null) {
			params.put("couponRuleCode", (String) JsonUtil.getObjValue(couponInfo, "_Code", ""));
			if (coupon != null) {
				params.put("couponCode", (String) JsonUtil.getObjValue(coupon, "_Code", ""));
			} 
		}
		params.put("payType", "0");
		if (discount != null && !discount.equals("")) {
			token = MD5Util.md5To32(method+"_"+userKey+"_"+bookBean.getId()+"_"+discount+"_TOKEN_SALT");
			params.put("token", token);
			params.put("payDiscount", discount);
		}
		PostResquest.LogURL(TAG, url, params, tag);
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				try {
				if (pd!=null) {
						pd.dismiss();
				}
				String jsonStr = NetUtil.JSONTokener(response);
				final OrderBean order00 = ParserJson.bookBuyParser(jsonStr);
				// A failed rebuild keeps the old order and coupon and only shows a toast.
				if (order00==null || order00.getRun_number() != 1) {
					DialogUtil.showToast(mContext, "订单刷新失败，请重试");
					return;
				}
				int isBindCoupon = JsonUtil.getObjValue(JsonUtil.getJsonObject(response, "order"), "isBindCoupon", 0);
				// The server did not bind the coupon. When no user coupon exists and the rule's
				// total count is above 10000, the sold-out message shows; otherwise a generic "not
				// usable" message shows, and the old selection stays.
				if (isBindCoupon != 1 && couponInfo != null) {
					
					int totalCount = (int) JsonUtil.getObjValue(couponInfo, "_TotalCount", 0);
					if (coupon == null && totalCount > 10000) {
						DialogUtil.showToast(mContext, "本优惠券已全部被领取，下次优惠活动下手要快哟！");
					} else {
						DialogUtil.showToast(mContext, "该优惠券不可用，请退出重试");
					}
					return;
				}
				
				// The new coupon is adopted only after the server accepts it, so the display and
				// order always match.
				PayFragment.this.couponInfo = couponInfo;
				PayFragment.this.coupon = coupon;
				order = order00;
				refleshCouponNew();
				// wxOrder is rebuilt so the next WeChat payment uses the new order and the amount
				// due after this coupon.
				wxOrder = Copybean(order);
				wxOrder.setOrder_price(new DecimalFormat("#0.00").format(setShouldPay()));
				// The choice is saved per platform, book and user, and queryCouponNew reads it
				// back as the preferred coupon on the next visit.
				StorageUtil.setDiskJson(mContext, "coupon", PayFragment.this.coupon==null?"":PayFragment.this.coupon.toString(), bookBean.getPackageType() == 9 ? 3 :1, bookBean.getId(), SharedUtil.getFriendId(mContext));
				StorageUtil.setDiskJson(mContext, "couponInfo", PayFragment.this.couponInfo!=null?PayFragment.this.couponInfo.toString():"", bookBean.getPackageType() != 9 ? 1 :3, bookBean.getId(), SharedUtil.getFriendId(mContext));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				PostResquest.showError(mContext);
				if (pd != null) {pd.dismiss();}
			}
		}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新优惠券底端信息new
	 */
	public void refleshCouponNew() {

		try {
			// Recomputes the amount due first, so coupon changes also update the price and pay
			// buttons.
			double shouldPay = setShouldPay();
			// Without a selection the badge shows the usable count, for example " 3张可用", with a
			// rounded red background from the second character on.
			if (couponInfo == null) {
				String str = " "+canUseSize+"张可用";
				TextSpanUtil.setText(mContext, tv_coupon_num, str, 1, str.length(), RoundBackgroundColorSpan.class, -1231058,-1,3);
				tv_coupon_money.setText("未选用  ");
				tv_coupon_money.setTextColor(color_999999);
			} else {
				// With a selection the badge says one was chosen, or "best offer" when _IsBest is
				// 1, and the row shows the cut amount, for example "-¥20.00".
				double cutPrice = (double) JsonUtil.getObjValue(couponInfo, "_CutMoney", 0.0);
				int isBest = JsonUtil.getObjValue(couponInfo, "_IsBest", 0);
				String str = " 已选1张";
				if (isBest == 1) {
					str = " 已选最佳优惠";
				}
				TextSpanUtil.setText(mContext, tv_coupon_num, str, 1, str.length(), RoundBackgroundColorSpan.class, color_f9a09b,-1,3);
				tv_coupon_money.setText("-¥"+new DecimalFormat("#0.00").format(cutPrice)+"  ");
				tv_coupon_money.setTextColor(color_ed372e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * 计算并显示实付款，刷新支付按钮
	 * @return double 实付金额
	 */
	private double setShouldPay() {
		// Applies the coupon first, then the balance. Example: price 100, coupon cut 20, balance
		// 30 gives 80, then 50; the deduction shows "-¥30", the online buttons show, and 50 is
		// returned.
		double d = Double.parseDouble(order.getOrder_price());
		double shouldpay = d;
		if (couponInfo != null) {
			double cutMoney = JsonUtil.getObjValue(couponInfo, "_CutMoney", 0.0);
			shouldpay -= cutMoney;
		}
		// A coupon that covers the whole price returns 0 and shows only the balance button, which
		// settles the order without online payment.
		if (shouldpay <= 0) {
			tv_user_shouldpay.setText(Html.fromHtml("<font color=#ed372e>实付款：¥" + new DecimalFormat("#0.00").format(0) +"</font>"));
			tv_deduction.setText("-¥"+new DecimalFormat("#0.00").format(0));
			setPayButton(true);
			return 0;
		}
		// Without a positive balance the full amount after the coupon is due online.
		if (TextUtils.isEmpty(yue)||Double.parseDouble(yue)<=0) {
			tv_user_shouldpay.setText(Html.fromHtml("<font color=#ed372e>实付款：¥" + new DecimalFormat("#0.00").format(shouldpay) +"</font>"));
			setPayButton(false);
			return shouldpay;
		}
		// Balance larger than the amount due: for example 80 due and 100 balance gives -20, which
		// is clamped to 0; the deduction shows "-¥80.00" and only the balance button shows.
		double shouldpay2 = shouldpay-Double.parseDouble(yue);
		if (shouldpay2<=0) {
			shouldpay2 = 0;
			tv_deduction.setText("-¥"+new DecimalFormat("#0.00").format(shouldpay));
			setPayButton(true);
		} else {
			tv_deduction.setText("-¥"+yue);
			setPayButton(false);
		}
		tv_user_shouldpay.setText(Html.fromHtml("<font color=#ed372e>实付款：¥" + new DecimalFormat("#0.00").format(shouldpay2)+"</font>"));
		return shouldpay2;
	}
	
	// true shows only the balance button, false shows only the WeChat and web buttons; the two
	// sets are never shown together.
	private void setPayButton(boolean b){
		if (b) {
			pay_item.setVisibility(View.VISIBLE);
			pay_item_wx.setVisibility(View.GONE);
			pay_item_web.setVisibility(View.GONE);
		} else {
			pay_item.setVisibility(View.GONE);
			pay_item_wx.setVisibility(View.VISIBLE);
			pay_item_web.setVisibility(View.VISIBLE);
		}
	}
	// Implemented by the caller that opened the screen; it may be called more than once in a flow,
	// for example from YuePay and then from a broadcast.
	public interface PayListener{
		/**
		 * 支付完毕
		 * @param b 用户是否付款
		 * @param no 0：充值，1：购买成功，或订单号
		 */
		void onPayFinish(boolean b, String no);
	}

}
