/*
 * Abstract payment screen shared by course purchases and account top-ups (payType 2). Subclasses
 * supply the layout, their own view setup and a balance-only payment, while this class binds the
 * shared coupon, balance and payment-method widgets. The amount owed is worked out by setShouldPay
 * from the order price, the selected coupon's _CutMoney and the fetched balance in yue, and that
 * result also decides which payment buttons are visible. A WeChat payment builds a repriced order
 * copy, fetches a prepay id on a background task and sends a signed PayReq to the WeChat app;
 * requestCode then makes onResume check the order once the user returns. Success comes either from
 * that check or from a broadcast on the com.alrovia.pay action, and both paths call mPayListener
 * without a null check, so it must be set before a payment finishes.
 */
package com.alrovia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.school.utils.StorageUtil;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.OrderBean;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.RoundBackgroundColorSpan;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.wxapi.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasePayFragment extends BaseFragment_v2 implements
		View.OnClickListener {

	/**
	 * WeChat API handle created in onCreate; callWx registers the app id on it just before sending
	 * the signed request.
	 */
	IWXAPI msgApi = null;
	protected TextView payTitle;
	// 用户优惠券
	protected LinearLayout ll_user_coupon;
	private TextView tv_coupon_num;
	private TextView tv_coupon_money;
	// 用户账户余额
	private LinearLayout ll_user_charge;
	private TextView tv_user_money;
	protected CheckBox cb_usecharge;
	private TextView tv_deduction;
	protected View ll_kefu_choose;
	private EditText et_kefu;
	protected TextView tv_user_should_pay;
	protected View pay_item;
	protected View pay_item_wx;
	protected View pay_item_web;

	protected MyProgressDialog pdd;
	protected String yue;
	protected PayListener mPayListener;

	protected BookBean bookBean;
	protected OrderBean order;

	/**
	 * Copy of order whose price is the amount still owed after coupon and balance; buildWxOrder
	 * reuses it while that price and the order number are unchanged, and onResume checks its order
	 * number after a WeChat payment.
	 */
	protected OrderBean wxOrder = null;

	// 2 是用户充值
	protected int payType;

	// 优惠券列表
	protected JSONArray canUse ;
	// 可用优惠券数量
	protected int canUseSize ;
	// 已选的优惠券
	protected JSONObject couponInfo ;
	/**
	 * The concrete coupon, while couponInfo holds the selected coupon rule; refreshCouponOrder
	 * replaces both together once the server accepts the binding.
	 */
	protected JSONObject coupon;
	// vip有效期是否已到期
	protected boolean isVipOut;

	/**
	 * Used by refreshCouponNew: red for a chosen coupon's amount, grey for the not-chosen text.
	 */
	private int color_ed372e = Color.parseColor("#ed372e");
	private int color_999999 = Color.parseColor("#999999");

	/**
	 * isVip is passed as "1" after a purchase and "0" after a top-up.
	 */
	public interface PayListener {
		void onPayFinish(boolean isSuccess, String isVip);
	}

	private PayReceiver payReceiver;

	/**
	 * Handles the com.alrovia.pay broadcast and reports the same outcome as TradeSuccess; it
	 * updates the order clerk only when an order exists.
	 */
	private class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (payType != 2) {
				DialogUtil.showToast(mContext, "购买成功");
				if (order != null) {
					// 修改订单的专属课程顾问
					UpdateOrderClerk();
				}
				mPayListener.onPayFinish(true, "1");
			} else {
				DialogUtil.showToast(mContext, "账户充值完毕");
				mPayListener.onPayFinish(true, "0");
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver is registered on mContext, not on the fragment, so it stays active until
		// onDestroy unregisters it.
		msgApi = WXAPIFactory.createWXAPI(mContext, null);
		pdd = new MyProgressDialog(mContext);

		payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alrovia.pay");
		// On Android 13 and later the not-exported flag limits the receiver to broadcasts from
		// this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(payReceiver, filter);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the coupon row are handled here; the pay item clicks registered
		// in initViews do nothing in this switch unless a subclass overrides onClick.
		switch (v.getId()) {
		case R.id.iv_top_left:
			onFragmentBackPressed();
			break;
		case R.id.ll_user_coupon:
			// 用户优惠券弹框
			Intent couponIntent = new Intent(mContext, CouponChooseNewActivity.class);
			// 优惠券
			couponIntent.putExtra("coupon", coupon == null ? "" :  coupon.toString());
			// 优惠券
			couponIntent.putExtra("couponInfo", couponInfo == null ? "" :  couponInfo.toString());
			// 可用优惠券列表
			couponIntent.putExtra("couponList", canUse == null ? "" :  canUse.toString());
			// The chooser gets the current coupon, rule and usable list as JSON strings, with an
			// empty string for null; its result returns to the hosting activity under request code
			// 113.
			mContext.startActivityForResult(couponIntent, 113);
			break;
		}
	}

	/**
	 * Set to WX_PAY once a WeChat request is about to be sent and to ALI_PAY when the web payment
	 * page opens; onResume acts only on WX_PAY and resets it to 0, so the check runs once per
	 * payment.
	 */
	private int requestCode = 0;

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The balance is fetched again on every resume except for top-ups, so returning from
			// another screen shows the current amount.
			if (payType != 2) {
				// 获取用户余额
				refreshYue();
			}

			// 微信刷新订单
			if (requestCode == Request_Result_Code.WX_PAY) {
				if (pdd != null && !pdd.isShowing())
					pdd = pdd.show(mContext, "正在返回商户...", true, null);

				// Queries the payment result for wxOrder's order number; success shows a toast and
				// runs TradeSuccess, while an error only shows its message and leaves the screen
				// open.
				ToolsUtil.checkWxBuy(mContext, wxOrder.getOrder_number(),
						"YOUR_WX_PARTNER_ID", new ToolsUtil.PayCallback() {

							@Override
							public void paySuccess() {
								if (pdd != null && pdd.isShowing())
									pdd.dismiss();
								DialogUtil.showToast(mContext, "支付成功");
								TradeSuccess();
							}

							@Override
							public void payError(String error) {
								if (pdd != null && pdd.isShowing())
									pdd.dismiss();
								DialogUtil.showToast(mContext, error);
							}

							@Override
							public void payDismiss() {
								if (pdd != null && pdd.isShowing())
									pdd.dismiss();
							}
						});

				// Reset right after starting the check so a later resume does not query the same
				// order again.
				requestCode = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering a receiver that is not registered throws, and the try block swallows that;
		// the progress dialog is closed before the fragment is gone.
		try {
			if (payReceiver != null)
				mContext.unregisterReceiver(payReceiver);
			if (pdd != null && pdd.isShowing())
				pdd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	int setViewLayout() {
		// The layout id comes from the subclass.
		return setViewLayout_P();
	}

	@Override
	void initViews() {
		// Binds all shared widgets and wires the listeners first, then calls initViews_P, so
		// subclasses can rely on these fields being set.
		View top = view.findViewById(R.id.top_view);
		((TextView) top.findViewById(R.id.top_title)).setText("支付中心");
		top.findViewById(R.id.bottomView)
				.setVisibility(View.VISIBLE);
		ImageView left = ((ImageView) top.findViewById(R.id.iv_top_left));
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);

		payTitle = (TextView) view.findViewById(R.id.pay_title);

		ll_user_coupon = ((LinearLayout) view
				.findViewById(R.id.ll_user_coupon));
		ll_user_coupon.setOnClickListener(this);
		tv_coupon_num = ((TextView) view.findViewById(R.id.tv_coupon_num));
		tv_coupon_money = ((TextView) view.findViewById(R.id.tv_coupon_money));

		ll_user_charge = ((LinearLayout) view
				.findViewById(R.id.ll_user_charge));
		tv_user_money = ((TextView) view.findViewById(R.id.tv_user_money));
		cb_usecharge = ((CheckBox) view.findViewById(R.id.cb_usecharge));
		tv_deduction = ((TextView) view.findViewById(R.id.tv_deduction));

		ll_kefu_choose = view.findViewById(R.id.ll_kefu_choose);
		et_kefu = (EditText) view.findViewById(R.id.et_kefu);

		TextView tv_buy_info = (TextView) view.findViewById(R.id.tv_buy_info);

		SpannableString ss = new SpannableString(getResources().getString(
				R.string.buy_info_2));
		// The buy_info_2 string must contain the "重要提醒：" prefix; if it does not, indexOf gives -1
		// and setSpan throws.
		int start = ss.toString().indexOf("重要提醒：");
		int length = "重要提醒：".length();
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start,
				start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 14dp is converted to pixels so the highlighted prefix scales with screen density.
		ss.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 14)),
				start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_buy_info.setText(ss);

		tv_user_should_pay = (TextView) view
				.findViewById(R.id.tv_user_shouldpay);

		pay_item = view.findViewById(R.id.pay_item);
		pay_item_wx = view.findViewById(R.id.pay_item_wx);
		pay_item_web = view.findViewById(R.id.pay_item_web);

		pay_item.setOnClickListener(this);
		pay_item_wx.setOnClickListener(this);
		pay_item_web.setOnClickListener(this);

		// Runs last so subclass setup can override anything configured above.
		initViews_P();
	}

	protected abstract void initViews_P();

	@Override
	void setViews() {
		setViews_P();
	}

	protected abstract int setViewLayout_P();

	protected abstract void setViews_P();

	/**
	 * Called by wxPay and aliPay when balance use is checked and setShouldPay returns 0, meaning
	 * coupon and balance together cover the whole order.
	 */
	protected abstract void YuePay();

	/**
	 * Requires an order the server created successfully (run number 1). wxOrder is repriced first;
	 * then with the balance box checked a positive remainder goes to WeChat in mode 2 and a zero
	 * remainder goes to YuePay, and without it the full coupon-reduced price goes in mode 1.
	 * Example: price 30, coupon 5, balance 10, box checked gives 15, so wxOrder costs "15.00" and
	 * callWx runs with mode 2.
	 */
	protected void wxPay() {
		if (order != null && order.getRun_number() == 1) {
			wxOrder = buildWxOrder(order);
			// 判断是否使用余额
			if (cb_usecharge.isChecked()) {
				if (setShouldPay() > 0) {
					callWx(wxOrder, 2);
				} else
					YuePay();
			} else {
				callWx(wxOrder, 1);
			}
		} else
			DialogUtil.showToast(mContext, "订单生成失败，请稍后重试");
	}

	/**
	 * Runs on a data task thread: it names the order, encodes a product-info string, posts the
	 * order to the unified order endpoint and, if a prepay id comes back, signs a PayReq and sends
	 * it on the UI thread. The payType parameter (1 or 2, whether balance is used) shadows the
	 * field, which is read as BasePayFragment.this.payType to tell a top-up from a purchase.
	 */
	protected void callWx(final OrderBean orderBean, final int payType) {
		pdd = pdd.show(mContext, "正在启动微信支付...", true, null);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			public void execute() {
				try {
					String url = String
							.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
					String entity;
					if (BasePayFragment.this.payType == 2) {
						orderBean.setName("账户充值--" + orderBean.getOrder_price()
								+ "元");
						// A top-up encodes 0, the price, the current balance and the friend id,
						// joined by dashes.
						entity = "0-"
								+ orderBean.getOrder_price()
								+ "-"
								+ yue
								+ "-"
								+ SharedUtil.getFriendId(BasePayFragment.this.mContext);

					} else {
						orderBean.setName(bookBean.getName());
						// 使用余额时前缀为 4/5，否则为 1/3
						if (bookBean.getPackageType() != 9) {
							entity = (payType == 2 ? "4-" : "1-")
									+ bookBean.getId()
									+ "-"
									+ SharedUtil
											.getUserKey(BasePayFragment.this.mContext)
									+ ","
									+ SharedUtil
											.getUserId(BasePayFragment.this.mContext)
									+ "-"
									+ SharedUtil
											.getFriendId(BasePayFragment.this.mContext);
						} else
							entity = (payType == 2 ? "5-" : "3-")
									+ bookBean.getId()
									+ "-"
									+ SharedUtil
											.getTkUserId(BasePayFragment.this.mContext)
									+ "-"
									+ SharedUtil
											.getFriendId(BasePayFragment.this.mContext);
					}
					orderBean.setOrder_product_info(entity);
					// 获取公共的参数
					List<NameValuePair> pList = ToolsUtil
							.getPublicParams(BasePayFragment.this.mContext);
					// 加入设备信息
					String appDeviceName = pList.get(6).getValue();
					String deviceInfo;
					if (appDeviceName != null)
						deviceInfo = "Android" + " " + appDeviceName;
					else
						deviceInfo = "Android ";
					orderBean.setDevice_info(deviceInfo);

					// The response is XML; only prepay_id is read, and a missing or empty value
					// takes the failure path.
					byte[] buf = Util.httpPost(url,
							Util.genProductArgs(orderBean));
					String content = new String(buf);
					Map<String, String> xml = Util.decodeXml(content);

					String entity2 = xml.get("prepay_id");
					if (entity2 != null && !entity2.equals("")) {
						// Kept in a field so the UI-thread runnable below can send the same
						// request.
						BasePayFragment.this.req = new PayReq();
						BasePayFragment.this.req.appId = "YOUR_WX_APP_ID";
						BasePayFragment.this.req.partnerId = "YOUR_WX_PARTNER_ID";
						BasePayFragment.this.req.prepayId = entity2;
						BasePayFragment.this.req.packageValue = "Sign=WXPay";
						BasePayFragment.this.req.nonceStr = Util.genNonceStr();
						BasePayFragment.this.req.timeStamp = String
								.valueOf(Util.genTimeStamp());
						// Keys are added in ascending ASCII order, as WeChat Pay's signature rule
						// requires.
						List<NameValuePair> signParams = new LinkedList<NameValuePair>();
						signParams.add(new BasicNameValuePair("appid",
								BasePayFragment.this.req.appId));
						signParams.add(new BasicNameValuePair("noncestr",
								BasePayFragment.this.req.nonceStr));
						signParams.add(new BasicNameValuePair("package",
								BasePayFragment.this.req.packageValue));
						signParams.add(new BasicNameValuePair("partnerid",
								BasePayFragment.this.req.partnerId));
						signParams.add(new BasicNameValuePair("prepayid",
								BasePayFragment.this.req.prepayId));
						signParams.add(new BasicNameValuePair("timestamp",
								BasePayFragment.this.req.timeStamp));
						BasePayFragment.this.req.sign = Util
								.genSign(signParams);
						// sign is appended only after genSign runs, so it is never part of its own
						// signature.
						signParams.add(new BasicNameValuePair("sign",
								BasePayFragment.this.req.sign));
						// Set before the request is sent, so the next onResume after the WeChat
						// app returns runs the payment check.
						BasePayFragment.this.requestCode = Request_Result_Code.WX_PAY;

						// Dialog and SDK calls are posted to the UI thread because this code runs
						// on the task thread.
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pdd != null && pdd.isShowing())
									pdd.dismiss();
								msgApi.registerApp("YOUR_WX_APP_ID");
								msgApi.sendReq(req);
							}
						});
					} else
						wxOrderFailed();
				} catch (Exception e) {
					// Any network, parsing or signing exception ends the same way as a missing
					// prepay id.
					e.printStackTrace();
					wxOrderFailed();
				}
			}

			public void onTaskNumChanged(int remainTaskNums) {
			}

		});
	}

	PayReq req;

	/**
	 * Posted to the UI thread because callWx calls this from its task thread.
	 */
	private void wxOrderFailed() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pdd != null && pdd.isShowing())
					pdd.dismiss();
				DialogUtil.showToast(mContext, "微信支付启动失败，请稍后重试");
			}
		});
	}

	/**
	 * Follows the same decision as wxPay, but a balance-assisted payment opens the ComposeYueBuy
	 * URL with the order number, and a plain one opens the URL built by NetUtil.alipayapi.
	 */
	protected void aliPay() {
		if (order != null && order.getRun_number() == 1) {
			// 判断是否使用余额
			if (cb_usecharge.isChecked()) {
				if (setShouldPay() > 0) {
					String payUrl = URL.ComposeYueBuy + "&order_no="
							+ order.getOrder_number();
					alipayWeb(payUrl);
				} else
					YuePay();
			} else {
				String payUrl = NetUtil.alipayapi(mContext,
						order.getOrder_number());
				alipayWeb(payUrl);
			}

		} else
			DialogUtil.showToast(mContext, "订单生成失败，请稍后重试");
	}

	private void alipayWeb(String payUrl) {
		// Setting ALI_PAY keeps onResume from starting a WeChat check when the web page closes.
		requestCode = Request_Result_Code.ALI_PAY;
		Intent payWeb = new Intent(mContext, PayWebActivity.class);
		payWeb.putExtra("pay_url", payUrl);
		payWeb.putExtra("bookbean", bookBean);
		mContext.startActivity(payWeb);
	}

	/**
	 * 获取余额
	 */
	public void refreshYue() {
		// For payType 1 the isVipStopYuE config flag cancels the fetch, leaving yue unchanged; the
		// token is the MD5 of the action name, the friend id and the salt.
		if (payType == 1)
			if (ParserJson.isConfigOpen(mContext, "isVipStopYuE"))
				return;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", SharedUtil.getFriendId(mContext));
		params.put(
				"token",
				MD5Util.md5To32("QueryYuE_"
						+ SharedUtil.getFriendId(mContext) + "_" + "YOUR_TOKEN_SALT"));
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.QueryYuE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String data = NetUtil.JSONTokener(response);
							yue = ParserJson.getYue(data);
							// A positive balance shows the balance row and checks balance use by
							// default; a non-numeric value throws and skips the recalculation
							// below.
							if (Double.parseDouble(yue) > 0) {
								ll_user_charge.setVisibility(View.VISIBLE);
								tv_user_money
										.setText(Html
												.fromHtml("<font color=#333333>账户余额 (共¥"
														+ yue + ")</font>"));
								cb_usecharge.setChecked(true);
							} else
								ll_user_charge.setVisibility(View.GONE);
							// Recalculated after each successful fetch so totals and buttons
							// reflect the new yue.
							setShouldPay();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error yue keeps its previous value.
						DialogUtil.showToast(getActivity(), "账户余额获取失败，请重试");
					}
				}));
	}

	// 计算应付款
	protected double setShouldPay() {
		// 应付款
		double price = Double.parseDouble(order.getOrder_price());
		// 如果有优惠券 当前支付的 优惠券不为空
		if (couponInfo != null)
			price -= JsonUtil.getObjValue(couponInfo, "_CutMoney", 0d);
		// 优惠券抵扣完毕
		if (price <= 0) {
			// Each call both returns the amount owed and updates the total text and button
			// visibility, so callers such as buildWxOrder also refresh the screen. When the coupon
			// covers the whole price, 0.00 is shown and the balance-only button appears, whatever
			// the checkbox says.
			tv_user_should_pay.setText(Html.fromHtml("<font color="
					+ "#ed372e" + ">实付款：" + "¥"
					+ new DecimalFormat("#0.00").format(0) + "</font>"));
			tv_deduction.setText("-¥" + new DecimalFormat("#0.00").format(0));
			setPayButton(true);
			// Example: price 20 with _CutMoney 25 gives -5, so 0 is returned.
			return 0;
		} else if (cb_usecharge.isChecked() && !TextUtils.isEmpty(yue) && Double.parseDouble(yue) > 0) {
			// Price 25 with balance 30 gives rest -5, so the deduction shows 25.00 and 0 is
			// returned; price 25 with balance 10 gives rest 15, the deduction shows the raw yue
			// text and 15 is returned.
			double rest = price - Double.parseDouble(yue);
			if (rest <= 0) {
				// 余额足够抵扣
				tv_deduction.setText("-¥"
						+ new DecimalFormat("#0.00").format(price));
				setPayButton(true);
				price = 0;
			} else {
				tv_deduction.setText("-¥" + yue);
				setPayButton(false);
				price = rest;
			}

		} else {
			// Without usable balance the coupon-reduced price is owed in full and only the
			// external payment buttons show; the deduction text is left as it was.
			tv_user_should_pay.setText(Html.fromHtml("<font color="
					+ "#ed372e" + ">实付款：" + "¥"
					+ new DecimalFormat("#0.00").format(price) + "</font>"));
			setPayButton(false);
			return price;
		}
		// Both balance cases reach this point to print the remainder, which is 0.00 when the
		// balance covers it.
		tv_user_should_pay.setText(Html.fromHtml("<font color="
				+ "#ed372e" + ">实付款：" + "¥"
				+ new DecimalFormat("#0.00").format(price) + "</font>"));
		return price;
	}

	/**
	 * 使用优惠券后的界面
	 */
	protected void refreshCouponNew( ) {
		try {
			// Totals are recomputed first so they match the coupon state before the coupon row is
			// redrawn.
			setShouldPay();
			// 未选中优惠券
			if (couponInfo == null) {
				String str = " " + canUseSize + "张可用";
				TextSpanUtil.setText(mContext, tv_coupon_num, str, 1, str.length()
						, RoundBackgroundColorSpan.class, -1231058
						,-1, 3);
				tv_coupon_money.setText("未选用  ");
				tv_coupon_money.setTextColor(color_999999);
			} else {
				// 优惠券抵扣金额
				double money = JsonUtil.getObjValue(couponInfo, "_CutMoney", 0d);
				// 是否是最佳优惠券
				int isBest = JsonUtil.getObjValue(couponInfo, "_IsBest", 0);
				// Only _IsBest equal to 1 gives the best-coupon label; any other value, including
				// a missing key, gives the one-coupon label.
				String str = isBest == 1 ? " 已选最佳优惠" : " 已选1张";
				TextSpanUtil.setText(mContext, tv_coupon_num, str, 1, str.length()
						, RoundBackgroundColorSpan.class, -417637
						,-1, 3);
				// Example: a _CutMoney of 5 shows "-¥5.00" followed by two spaces.
				tv_coupon_money.setText("-¥"
						+ new DecimalFormat("#0.00").format(money) + "  ");
				tv_coupon_money.setTextColor(color_ed372e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 联网刷新订单
	protected void refreshCouponOrder(JSONObject coupon, final JSONObject selectLabel) {
		try {
			// Nothing is sent when JsonUtil.compare returns 0 for the _Code of the current and the
			// newly selected rule.
			if (JsonUtil.compare(couponInfo, selectLabel, "_Code") == 0)
				return;
			if (pdd != null && !pdd.isShowing())
				pdd = pdd.show(mContext, "绑定优惠券...", true, null);
			Map<String, String> params = new HashMap<String, String>();
			params.put("bookId", bookBean.getId());
			int packageType = bookBean.getPackageType();
			String url = URL.bookBuy;
			// The URL.bookBuy prefix gets the method appended; package type 9 uses BuyTK and the
			// Tk user id, other packages use BuyEBook and the user key, the same split as callWx.
			if (packageType != 9) {
				params.put("userKey", SharedUtil.getUserKey(mContext));
				url += "method=BuyEBook";
			} else {
				params.put("userKey", SharedUtil.getTkUserId(mContext));
				url += "method=BuyTK";
			}
			// A null selection sends no coupon codes, which asks for the order without a coupon;
			// couponCode goes out only when a concrete coupon comes with the rule.
			if (selectLabel != null) {
				params.put("couponRuleCode",
						JsonUtil.getObjValue(selectLabel, "_Code", ""));
				if (coupon != null)
					params.put("couponCode",
							JsonUtil.getObjValue(coupon, "_Code", ""));
			}
			params.put("payType", "0");
			// The parameter coupon shadows the field, so the callback uses this final copy and
			// writes the field through BasePayFragment.this.
			final JSONObject coupon2 = coupon;
			PostResquest.LogURL("", url, params, "刷新订单");
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								if (pdd != null)
									pdd.dismiss();
								OrderBean orderBean = ParserJson
										.bookBuyParser(NetUtil
												.JSONTokener(response));
								if (orderBean != null
										&& orderBean.getRun_number() == 1) {
									JSONObject orderobj = JsonUtil
											.getJsonObject(response, "order");
									int isBindCoupon = JsonUtil.getObjValue(
											orderobj, "isBindCoupon", 0);
									// The new order and coupon state are applied only if the
									// server bound the coupon or none was requested; wxOrder is
									// then repriced and both coupon objects are saved to disk,
									// keyed by 3 for package type 9 or else 1, the book id and the
									// friend id.
									if (isBindCoupon == 1
											|| selectLabel == null) {
										couponInfo = selectLabel;
										BasePayFragment.this.coupon = coupon2;
										order = orderBean;
										refreshCouponNew();
										wxOrder = buildWxOrder(orderBean);
										StorageUtil.setDiskJson(
												mContext,
												"coupon",
												BasePayFragment.this.coupon == null ? ""
														: BasePayFragment.this.coupon
																.toString(),
												bookBean.getPackageType() == 9 ? 3
														: 1, bookBean.getId(),
												SharedUtil
														.getFriendId(mContext));
										StorageUtil
												.setDiskJson(
														mContext,
														"couponInfo",
														couponInfo == null ? ""
																: couponInfo
																		.toString(),
														bookBean.getPackageType() != 9 ? 1 : 3,
														bookBean.getId(),
														SharedUtil
																.getFriendId(mContext));
									} else {
										// A refused rule with no concrete coupon and a _TotalCount
										// above 10000 gets the sold-out message; any other refusal
										// gets the generic one.
										int couponSize = JsonUtil.getObjValue(selectLabel, "_TotalCount", 0);
										if(coupon2 == null && couponSize > 10000)
											DialogUtil.showToast(mContext, "本优惠券已全部被领取，下次优惠活动下手要快哟！");
										else
											DialogUtil.showToast(mContext, "该优惠券不可用，请退出重试");
									}
								} else
									DialogUtil.showToast(mContext, "订单刷新失败，请重试");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network error the dialog closes and the current order and
							// coupon stay unchanged.
							PostResquest.showError(mContext);
							if (pdd != null)
								pdd.dismiss();
						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * true shows only pay_item, used when nothing is left to pay externally; false shows the
	 * WeChat and web items instead.
	 */
	protected void setPayButton(boolean enable) {
		if (enable) {
			pay_item.setVisibility(View.VISIBLE);
			pay_item_wx.setVisibility(View.GONE);
			pay_item_web.setVisibility(View.GONE);
		} else {
			pay_item.setVisibility(View.GONE);
			pay_item_wx.setVisibility(View.VISIBLE);
			pay_item_web.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called from the WeChat check callback; it posts to the UI thread and reports the same
	 * outcome as PayReceiver, always updating the clerk for purchases.
	 */
	private void TradeSuccess() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (payType != 2) {
						DialogUtil.showToast(mContext, "购买成功");
						// 修改订单的专属课程顾问
						UpdateOrderClerk();
						mPayListener.onPayFinish(true, "1");
					} else {
						DialogUtil.showToast(mContext, "账户充值完毕");
						mPayListener.onPayFinish(true, "0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns a copy of orderBean priced at the current setShouldPay amount, or the existing
	 * wxOrder when its price string and order number already match. Example: an amount of 15
	 * formats as "15.00"; a wxOrder with price "15.00" and the same number is returned unchanged.
	 * The copy has no name, product info or device info until callWx fills them in.
	 */
	protected OrderBean buildWxOrder(OrderBean orderBean) {
		OrderBean order = new OrderBean();
		try {
			String money = new DecimalFormat("#0.00").format(setShouldPay());
			if (wxOrder == null || !money.equals(wxOrder.getOrder_price())
					|| !TextUtils.equals(orderBean.getOrder_number(), wxOrder.getOrder_number())) {
				order.setOrder_number(orderBean.getOrder_number());
				order.setOrder_price(orderBean.getOrder_price());
				order.setOrder_state(orderBean.getOrder_state());
				order.setOrder_time(orderBean.getOrder_time());
				order.setRun_number(orderBean.getRun_number());
				order.setSerial_number(orderBean.getSerial_number());
				order.setType(orderBean.getType());
				// Replaces the full price copied above with the amount still owed.
				order.setOrder_price(money);
				return order;
			} else
				return wxOrder;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

	// 修改订单的专属课程顾问
	public void UpdateOrderClerk() {
		try {
			String clerkNo = et_kefu.getText().toString();
			// Runs only when a clerk number was typed; the token is the MD5 of the action name,
			// order number, clerk number and salt.
			if (!TextUtils.isEmpty(clerkNo)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderNo", order.getOrder_number());
				params.put("clerkNo", clerkNo);
				String token = "UpdateOrderClerk_" + order.getOrder_number()
						+ "_" + clerkNo + "_" + "YOUR_TOKEN_SALT";
				params.put("token", MD5Util.md5To32(token));
				String url = URL.UpdateOrderClerk;
				// Orders of type "tk" go to their own clerk-update endpoint.
				if (order.getType() != null && order.getType().equals("tk"))
					url = URL.UpdateTkOrderClerk;
				PostResquest.LogURL("接口", url, params, "修改订单的专属课程顾问");
				// The response is only logged, and nothing in the payment flow waits for it.
				SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Logger.e("", NetUtil.JSONTokener(response));
							}
						}, null));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
