/*
 * Lets a user tip an article with the amount, title and id passed in the launching intent, by
 * paying from the account balance, through WeChat Pay, or on a web payment page. onResume fetches
 * the balance into yue and chooses which pay rows are visible. Each click handler subtracts yue
 * from money and falls back to a pure balance payment when nothing is left to charge. A balance
 * payment first asks the server for its time and then posts a signed reward request. A WeChat
 * order is built on a background task, kept in wxOrder, and checked by checkWxBuy when the content
 * observer fires; the broadcast receiver also ends the screen with RESULT_OK.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.Config.Config;
import com.alrovia.R;
import com.alrovia.RechargePayWebActivity;
import com.alrovia.ReCharge;
import com.alrovia.SCApplication;
import com.alrovia.bean.OrderBean;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.wxapi.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * SimpleDateFormat is created without an explicit locale in getOrder_number and YueEPay; the
 * annotation silences the lint warning for that.
 */
@SuppressLint("SimpleDateFormat")
public class ArticleAmmount extends Activity {

	private Activity mContext;
	private PayReceiver payReceiver;
	private View pay_item;
	private View pay_item_wx;
	private View pay_item_web;// 选择网页支付
	/**
	 * Article id from the intent extra "id"; it is sent in the web URL, the WeChat product info
	 * and the balance reward request.
	 */
	private String articleId;
	/**
	 * Tip amount as a decimal string from the intent extra "money"; every click parses it with
	 * Double.parseDouble, so a null extra or one that is not a number throws when a pay row is
	 * tapped.
	 */
	private String money;
	/**
	 * Account balance as a string. It starts at "0", so until the balance query answers, and for
	 * tourists, the full amount goes to WeChat or the web page.
	 */
	private String yue = "0";
	private LinearLayout ll_user_charge;
	private TextView tv_user_money;
	private TextView tv_user_shouldpay;
	/**
	 * Set only when the WeChat row is tapped with something left to pay; the observer uses
	 * non-null as the sign that there is an order to query.
	 */
	private OrderBean wxOrder = null;
	/**
	 * Created in onCreate with a null app id; registerApp is called just before each sendReq.
	 */
	IWXAPI msgApi = null;// 微信
	/**
	 * Replaced by the return value of show() each time, and dismissed on every response path.
	 */
	private MyProgressDialog pd;
	// 监听微信支付是否成功
	private WxPayUnknownObserver mNewWxPayUnknownObserver = null;
	/**
	 * Kept in a field so that the Runnable posted to the UI thread can read the request after the
	 * background task built it.
	 */
	PayReq req;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_articleammount);
		mContext = this;
		payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alrovia.article");
		// Any broadcast with this action is treated as a finished tip by PayReceiver; the receiver
		// is unregistered in onDestroy.
		mContext.registerReceiver(payReceiver, filter);
		msgApi = WXAPIFactory.createWXAPI(mContext, null);
		pd = new MyProgressDialog(mContext);
		TextView top_title = (TextView) findViewById(R.id.pay_top_view)
				.findViewById(R.id.top_title);
		top_title.setText("打赏");
		ToolsUtil.exDo(mContext, findViewById(R.id.pay_top_view),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView pay_title = (TextView) findViewById(R.id.pay_title);
		pay_title.setText(getIntent().getStringExtra("name"));
		money = getIntent().getStringExtra("money");
		articleId = getIntent().getStringExtra("id");
		TextView tv_price = (TextView) findViewById(R.id.tv_price);
		// The amount is shown exactly as passed, with no number formatting.
		tv_price.setText("¥" + money);
		ll_user_charge = (LinearLayout) findViewById(R.id.ll_user_charge);
		// Hidden until the balance query reports a positive balance.
		ll_user_charge.setVisibility(View.GONE);
		tv_user_money = (TextView) findViewById(R.id.tv_user_money);
		tv_user_shouldpay = (TextView) findViewById(R.id.tv_user_shouldpay);
		pay_item = findViewById(R.id.pay_item);
		pay_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YueEPay();
			}

		});
		pay_item_wx = findViewById(R.id.pay_item_wx);
		pay_item_wx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 判断应该到账的金额
				double shouldpay = Double.parseDouble(money)
						- Double.parseDouble(yue);
				if (shouldpay < 0) {
					shouldpay = 0;
				}
				if (shouldpay > 0.00) {
					try {
						wxOrder = new OrderBean();
						// A 16-character order number, the time to the second followed by two
						// random digits.
						String Order_number = getOrder_number();
						wxOrder.setOrder_number(Order_number);
						// String.valueOf on a double gives values such as "3.0", and this string
						// becomes the order price.
						wxOrder.setOrder_price(String.valueOf(shouldpay));
						wxOrder.setName("打赏文章--"
								+ getIntent().getStringExtra("name"));
						callWx(wxOrder, 0);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					YueEPay();
				}
			}
		});
		pay_item_web = findViewById(R.id.pay_item_web);
		pay_item_web.setOnClickListener(new OnClickListener() {
			// 网页支付
			@Override
			public void onClick(View v) {
				// 判断应该到账的金额
				double shouldpay = Double.parseDouble(money)
						- Double.parseDouble(yue);
				if (shouldpay < 0) {
					shouldpay = 0;
				}
				if (shouldpay > 0.00) {
					Intent intent = new Intent();
					intent.setClass(mContext,
							RechargePayWebActivity.class);
					// "0" stands for a tourist or a user without a stored friend id.
					String UserId = "0";
					if (!SharedUtil.getTourist(mContext)
							&& SharedUtil.getFriendId(mContext) != null
							&& !SharedUtil.getFriendId(mContext).equals("")) {
						UserId = SharedUtil.getFriendId(mContext);
					}
					String thirdPayAmmount = String.valueOf(shouldpay);
					// Uppercase 32-character MD5 over the user id, article id, full amount and
					// charged amount joined by underscores, plus a fixed suffix; the same four
					// values appear in the query string below.
					String token = MD5Util.md5To32(UserId + "_" + articleId
							+ "_" + money + "_" + thirdPayAmmount + "_YOUR_SIGN_SALT")
							.toUpperCase();
					intent.putExtra(
							"pay_url",
							"http://app.rewards.example"
									+ "/Article/ArticleAliPayHandle.ashx?method=DoReward"
									+ "&UserId=" + UserId + "&thirdPayAmmount="
									+ thirdPayAmmount + "&articleAmmount="
									+ money + "&articleId=" + articleId
									+ "&token=" + token + "&deviceNo=android");
					intent.putExtra("pay_type", "article");
					startActivity(intent);

				} else {
					YueEPay();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Result code 2 tells the caller that the user backed out instead of tipping.
		setResult(2);
		finish();
	}

	/**
	 * 判断微信订单是否成功购买
	 */

	private void checkWxBuy() {
		// show() returns the dialog, which replaces pd so that the later dismiss calls reach it.
		pd = pd.show(mContext, "正在返回商户...", true, null);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				try {
					String url = String
							.format("https://api.mch.weixin.qq.com/pay/orderquery");
					// The query is built from wxOrder, the order last created by the WeChat click.
					String entity = Util.genOrderQueryArgs(wxOrder);
					Log.e("打赏", "查询购买订单" + wxOrder.getOrder_number());
					byte[] buf = Util.httpPost(url, entity);
					String content = new String(buf);
					// trade_state is read from the XML reply; if it is missing or empty, the code
					// drops to the network-error toast below.
					String trade_state = (String) Util.decodeXml(content).get(
							"trade_state");
					if (trade_state != null && !trade_state.equals("")) {
						String msg = "";
						if (trade_state.equals("SUCCESS")) {
							// A paid order ends the screen with RESULT_OK, the same outcome as
							// PayReceiver.
							DialogUtil.showToast(mContext, "多谢这位看官的打赏，您的支持就是我们的动力！");
							pd.dismiss();
							mContext.setResult(Activity.RESULT_OK);
							finish();
							return;
						} else {
							// Each known unpaid state maps to a label for the toast; an unknown
							// state leaves msg empty, so the toast shows no state.
							if (trade_state.equals("REFUND")) {
								msg = "转入退款";
							} else if (trade_state.equals("NOTPAY")) {
								msg = "未支付";
							} else if (trade_state.equals("CLOSED")) {
								msg = "已关闭";
							} else if (trade_state.equals("REVOKED")) {
								msg = "已撤销";
							} else if (trade_state.equals("USERPAYING")) {
								msg = "用户支付中";
							} else if (trade_state.equals("PAYERROR")) {
								msg = "支付失败";
							}
							final String result = msg;
							pay_item_wx.post(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									DialogUtil.showToast(mContext, "打赏失败,订单状态："
											+ result);
								}
							});
							return;
						}
					}
					pay_item_wx.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							DialogUtil.showToast(mContext, "网络异常,请检查网络后重试");
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					pay_item_wx.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							DialogUtil.showToast(mContext, "网络异常,请检查网络后重试");
						}
					});
				}
			}
		});
	}

	/**
	 * 启动微信支付
	 */
	private void callWx(final OrderBean orderbean, final int type) {
		pd = pd.show(mContext, "正在启动微信支付...", true, null);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				try {
					String url = String
							.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
					String UserId = "0";
					if (!SharedUtil.getTourist(mContext)
							&& SharedUtil.getFriendId(mContext) != null
							&& !SharedUtil.getFriendId(mContext).equals("")) {
						UserId = SharedUtil.getFriendId(mContext);
					}
					// For example, price "3.0", article "42" and a tourist give "6-3.0-42-0".
					String order_product_info = "6-" + orderbean.getOrder_price()
							+ "-" + articleId + "-" + UserId;

					orderbean.setOrder_product_info(order_product_info);
					String device_info = "Android ";
					// The device suffix is the value of the entry at index 6 of the public params;
					// a shorter list throws and ends in the network-error toast.
					String device = ToolsUtil
							.getPublicParams(mContext)
							.get(6)
							.getValue();
					if (device != null) {
						device_info += device;
					}
					orderbean.setDevice_info(device_info);
					String entity = Util.genProductArgs(orderbean);
					byte[] buf = Util.httpPost(url, entity);
					String content = new String(buf);
					// Without a prepay_id from the unified order reply, no payment request is
					// built and a failure toast is shown.
					String prepay_id = (String) Util.decodeXml(content).get(
							"prepay_id");
					Logger.i("打赏", "生成prepay_id：" + prepay_id);
					if (prepay_id != null && !prepay_id.equals("")) {
						req = new PayReq();
						req.appId = "YOUR_WX_APP_ID";
						req.partnerId = "YOUR_WX_MCH_ID";
						req.prepayId = prepay_id;
						req.packageValue = "Sign=WXPay";
						req.nonceStr = Util.genNonceStr();
						req.timeStamp = String.valueOf(Util.genTimeStamp());
						// The pairs are listed in key order, and genSign derives req.sign from
						// them.
						List<NameValuePair> signParams = new LinkedList<NameValuePair>();
						signParams.add(new BasicNameValuePair("appid",
								req.appId));
						signParams.add(new BasicNameValuePair("noncestr",
								req.nonceStr));
						signParams.add(new BasicNameValuePair("package",
								req.packageValue));
						signParams.add(new BasicNameValuePair("partnerid",
								req.partnerId));
						signParams.add(new BasicNameValuePair("prepayid",
								req.prepayId));
						signParams.add(new BasicNameValuePair("timestamp",
								req.timeStamp));
						req.sign = Util.genSign(signParams);
						signParams.add(new BasicNameValuePair("sign", req.sign));
						// The SDK calls run on the UI thread via the view's post. This only hands
						// the request to WeChat; the outcome is picked up later by
						// WxPayUnknownObserver or PayReceiver.
						pay_item_wx.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								msgApi.registerApp("YOUR_WX_APP_ID");
								msgApi.sendReq(req);
							}
						});
					} else {
						pay_item_wx.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								DialogUtil.showToast(mContext, "启动微信支付失败,请重试");
							}
						});
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					pay_item_wx.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							DialogUtil.showToast(mContext, "网络异常,请检查网络后重试");
						}
					});
				}
			}
		});
	}

	// 生成订单
	private String getOrder_number() {
		// Date and time to the second, for example 14 digits, to which getRandom(2) adds two more.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		return date + getRandom(2);
	}

	/**
	 * Builds n decimal digits, each from Math.random()*10 truncated to 0–9; n = 2 gives "00" to
	 * "99".
	 */
	private String getRandom(int n) {
		String str = "";
		for (int i = 0; i < n; i++) {
			int random = (int) (Math.random() * 10);
			str += String.valueOf(random);
		}
		return str;
	}

	// 余额支付
	private void YueEPay() {
		// The amount is paid from the balance only when yue covers all of money; otherwise the
		// user is sent to recharge and no tip is made.
		if (yue != null) {
			if (Double.parseDouble(yue) < Double.parseDouble(money)) {
				Intent intent = new Intent(mContext, ReCharge.class);
				// The balance is passed as a double so the recharge screen can show it.
				intent.putExtra("yue", Double.parseDouble(yue));
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
				DialogUtil.showToast(mContext, "账户余额不足，请先充值");
			} else {
				// The dialog is opened only if it is not already showing, so a WeChat or web click
				// that falls through here does not stack dialogs.
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在打赏, 请稍后...", true, null);
				}
				// 先取服务器时间，再用它生成打赏请求的token
				Map<String, String> params = new HashMap<String, String>();
				// First request: the server time, so that the reward token is built from the
				// server clock rather than the device clock.
				SCApplication.mQueue.add(
						new PostResquest(params, Method.POST,
								"http://app.rewards.example"
										+ "/onemachine/Maker.ashx?method=GetSysTime",
								new Listener<String>() {
									public void onResponse(String response) {
										try {
											String json = NetUtil
													.JSONTokener(response);
											JSONObject obj = new JSONObject(
													json);
											if (obj != null
													&& obj.has("time")) {
												String time = obj
														.getString("time");
												SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
														"yyyy-MM-dd HH:mm:ss");
												// The time is parsed in the device's default time
												// zone into epoch milliseconds; a parse failure
												// lands in the catch and shows the timeout toast.
												Date date = simpleDateFormat
														.parse(time);
												long timeStemp = date
														.getTime();
												Map<String, String> params = new HashMap<String, String>();
												params.put("articleId",
														articleId);
												params.put("articleAmmount",
														money);
												params.put("userId",
														SharedUtil
																.getFriendId(mContext));
												params.put("device", "android");
												params.put("payType", "6");
												String timeStamp = String
														.valueOf(timeStemp);
												params.put("timeStamp",
														timeStamp);
												// The token hashes the same fields sent as params,
												// in this order: article id, amount, user id, pay
												// type, device and time stamp, plus the suffix, then
												// is uppercased.
												String token = MD5Util
														.md5To32(
																articleId
																+ "_"
																+ money
																+ "_"
																+ SharedUtil
																.getFriendId(
																		mContext)
																+ "_6_android_"
																+ timeStamp
																+ "_YOUR_SIGN_SALT")
																.toUpperCase();
												params.put("token", token);
												// Only logs the URL and params of the reward call
												// that follows.
												PostResquest
														.LogURL(
																"打赏",
																"http://app.rewards.example"
																+ "/Article/ArticleReward.ashx?action=AddArticleReward2",
																params, "打赏接口");

												SCApplication.mQueue
														.add(new PostResquest(
																params,
																Method.POST,
																"http://app.rewards.example"
																+ "/Article/ArticleReward.ashx?action=AddArticleReward2",
																new Response.Listener<String>() {
																	@Override
																	public void onResponse(
																			String response) {
																		try {
																			String json = NetUtil
																					.JSONTokener(response);
																			String[] result = ParserJson
																					.getCreateGroupResult(json);
																			// "1" in the first result field means the server
																			// accepted the tip. Any other value shows a failure
																			// toast, but the screen still finishes; only an
																			// exception keeps it open.
																			if (result[0]
																					.equals("1")) {
																				DialogUtil
																						.showToast(
																								mContext,
																								"多谢这位看官的打赏，您的支持就是我们的动力！");
																				setResult(Activity.RESULT_OK);
																			} else {
																				DialogUtil
																						.showToast(
																								mContext,
																								"打赏不成功");
																			}
																			pd.dismiss();
																			finish();
																		} catch (Exception e) {
																			pd.dismiss();
																			DialogUtil.showToast(mContext, "打赏结果获取失败");
																		}
																	}
																},

																new Response.ErrorListener() {
																	@Override
																	public void onErrorResponse(
																			VolleyError error) {
																		pd.dismiss();
																		PostResquest
																		.showError(mContext);
																	}
																}));

											} else {
												// A reply without "time" is reported as a timeout,
												// and no reward request is sent.
												pd.dismiss();
												DialogUtil.showToast(mContext,
														"打赏超时");
											}
										} catch (Exception e) {
											pd.dismiss();
											DialogUtil.showToast(mContext, "打赏超时");
										}

									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										pd.dismiss();
										DialogUtil.showToast(mContext, "打赏超时");
									}
								}));

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens on Config.wxPayUnknown including descendant URIs; each change leads to
		// checkWxBuy once a WeChat order exists.
		if (mNewWxPayUnknownObserver == null) // 监听微信支付是否成功
		{
			mNewWxPayUnknownObserver = new WxPayUnknownObserver(new Handler());
			mContext.getContentResolver().registerContentObserver(
					Config.wxPayUnknown, true, mNewWxPayUnknownObserver);
		}
		// Tourists and users without a friend id cannot pay from a balance, so only the WeChat and
		// web rows are shown and yue stays "0".
		if (SharedUtil.getTourist(mContext) == true
				|| SharedUtil.getFriendId(mContext) == null
				|| SharedUtil.getFriendId(mContext).equals("")) {
			ll_user_charge.setVisibility(View.GONE);
			pay_item.setVisibility(View.GONE);
			pay_item_wx.setVisibility(View.VISIBLE);
			pay_item_web.setVisibility(View.VISIBLE);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", SharedUtil.getFriendId(mContext));
			// Unlike the other tokens, this hash is not uppercased.
			String token = MD5Util.md5To32("QueryYuE_"
					+ SharedUtil.getFriendId(mContext) + "_YOUR_SIGN_SALT");
			params.put("token", token);
			SCApplication.mQueue.add(
					new PostResquest(params, Method.POST, "http://app.rewards.example"
							+ "/app/UserHandler/UserAccount.ashx?method=QueryYuE",
							new Listener<String>() {
								public void onResponse(String response) {
									String json = NetUtil.JSONTokener(response);
									// Later clicks use this value to work out how much to charge
									// outside the balance.
									yue = ParserJson.getYue(json);
									// With money "5" and yue "2", the balance and "¥3.00" due are
									// shown, and because 2 < 5 only the WeChat and web rows are
									// visible; with yue "8", 0.00 is due and only the balance row
									// shows.
									if (Double.parseDouble(yue) > 0) {
										ll_user_charge.setVisibility(View.VISIBLE);
										tv_user_money
										.setText(Html
												.fromHtml("<font color=#333333>账户余额(可用余额："
														+ "</font><font color=#cc0000>¥"
														+ yue
														+ "</font><font color=#333333>)</font>"));

										// 判断应该到账的金额
										double shouldpay = Double
												.parseDouble(money)
												- Double.parseDouble(yue);
										if (shouldpay < 0) {
											shouldpay = 0;
										}
										tv_user_shouldpay
										.setText(Html
												.fromHtml("<font color=#333333>应付金额："
														+ "</font><font color=#cc0000>¥"
														+ new DecimalFormat(
																"#0.00").format(shouldpay)
																+ "</font>"));

										if (Double.parseDouble(yue) < Double
												.parseDouble(money)) {
											pay_item.setVisibility(View.GONE);
											pay_item_wx
											.setVisibility(View.VISIBLE);
											pay_item_web
											.setVisibility(View.VISIBLE);
										} else {
											pay_item.setVisibility(View.VISIBLE);
											pay_item_wx
											.setVisibility(View.GONE);
											pay_item_web
											.setVisibility(View.GONE);
										}
									} else {
										// A zero or negative balance hides the balance panel and
										// its row.
										ll_user_charge.setVisibility(View.GONE);
										pay_item.setVisibility(View.GONE);
										pay_item_wx
										.setVisibility(View.VISIBLE);
										pay_item_web
										.setVisibility(View.VISIBLE);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// On failure, yue keeps its earlier value and the row
									// visibility is left unchanged.
									DialogUtil.showToast(mContext,
											"账户余额获取失败，请重试");
								}
							}));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the observer from onResume is released here as
		// well.
		mContext.unregisterReceiver(payReceiver);
		if (mNewWxPayUnknownObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(
					mNewWxPayUnknownObserver);
			mNewWxPayUnknownObserver = null;
		}
	}

	/**
	 * 广播接收打赏
	 */
	private class PayReceiver extends BroadcastReceiver {
		/**
		 * Any broadcast with the registered action counts as a completed tip, with no check of the
		 * intent's contents.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			DialogUtil.showToast(mContext, "多谢这位看官的打赏，您的支持就是我们的动力！");
			mContext.setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * 监听微信是否支付成功
	 */
	class WxPayUnknownObserver extends ContentObserver {

		public WxPayUnknownObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Any change under the watched URI triggers a query to the payment server, but only after
		 * a WeChat order was created on this screen.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (wxOrder != null) {
				checkWxBuy();
			}
		}

	}

}
