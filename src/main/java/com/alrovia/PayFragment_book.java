/*
 * Runs the purchase screen for one product: an e-book, or a question bank when its package type is
 * 9, with platform code "1" or "3" sent to the server for each. On setup it fires a coupon query
 * and one ownership check in parallel. Each callback sets its flag and calls initData again, so
 * initData both starts the chain and joins it. Only when all three flags are set does it create an
 * order and show the price and validity. Balance payment then posts that order's number with an
 * MD5 token and reports the outcome through the PayListener.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.school.utils.StorageUtil;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.QTDetailEntity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.util.HttpUtil;
import com.alrovia.util.BookUtil;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// =====================
// 支付
// =====================
public class PayFragment_book extends BasePayFragment {

	/**
	 * The no-argument form is the one the framework uses when it re-creates a fragment; it sets
	 * none of the fields that the other constructor fills.
	 */
	public PayFragment_book() {

	}
	
	/**
	 * isVipOut turns on the VIP-free checks in both ownership checks. isXuFei lets an already
	 * bought product whose expired value is above 1 still go on to ordering.
	 */
	@SuppressLint("ValidFragment")
	public PayFragment_book(BookBean bookBean, boolean isXuFei, boolean isVipOut, PayListener mPayListener) {
		this.bookBean = bookBean;
		this.mPayListener = mPayListener;
		this.isXuFei = isXuFei;
		payType = 0;
		this.isVipOut = isVipOut;
	}
	
	@Override
	protected void initViews_P() {
		// These views are filled later by checkYushou, showValidity and initOrder, so this must
		// run before the order chain starts.
		rl_yushou = view.findViewById(R.id.rl_yushou);
		tv_validity = (TextView) view.findViewById(R.id.tv_validity);
		tv_validity2 = (TextView) view.findViewById(R.id.tv_validity2);
		tv_price = (TextView) view.findViewById(R.id.tv_price);
	}

	@Override
	protected void setViews_P() {
		// setViews_P is where the check and order chain starts, through the first initData call.
		payTitle.setText(bookBean.getName());
		initData();
	}
	
	@Override
	protected void YuePay() {
		// The dialog reference is replaced by the one the show call returns, and only when one
		// exists and is not already visible.
		if (pdd != null && !pdd.isShowing()) pdd = pdd.show(mContext, "购买中...", true, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", SharedUtil.getFriendId(mContext));
		params.put("bookId", bookBean.getId());
		String plat = "1";
		if (bookBean.getPackageType() == 9) {
			params.put("platNum", "3");//电子书是1，题库是3
			plat = "3";
		} else {
			params.put("platNum", "1");//电子书是1，题库是3
		}
		// order is set by initOrder's response, so balance payment only works after an order has
		// been generated.
		params.put("order_no", order.getOrder_number());
		params.put("osType", "android");
		// The token is the 32-character MD5 of "Buy_", the user id, the book id and the platform
		// code joined by underscores, plus a fixed suffix. For user 12 and e-book 34 the string
		// starts "Buy_12_34_1_".
		params.put("token", MD5Util.md5To32("Buy_" + SharedUtil.getFriendId(mContext) + "_" + bookBean.getId() + "_" + plat + "_TOKEN_SALT_PLACEHOLDER"));
		PostResquest.LogURL("", URL.YueBuy, params, "纯余额购买");
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.YueBuy, new Listener<String>() {

			@Override
			public void onResponse(String json) {
				if (pdd != null) pdd.dismiss();
				// The parsed result holds a status in slot 0, where "1" means success, and a
				// server message in slot 1 that is shown on failure.
				String[] groupResult = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(json));
				if (groupResult != null && groupResult[0].equals("1")) {
					DialogUtil.showToast(mContext, "余额购买成功");
					mPayListener.onPayFinish(true, "1");
					UpdateOrderClerk();
				} else if (groupResult != null && !TextUtils.isEmpty(groupResult[1])) {
					DialogUtil.showToast(mContext, groupResult[1]);
				} else {
					DialogUtil.showToast(mContext, "余额购买失败，请稍后重试");
				}
				// The screen closes after every server reply, successful or not. On a network
				// error it stays open so the user can retry.
				onFragmentBackPressed();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// No listener callback is made here, so the caller hears nothing about network
				// failures.
				PostResquest.showError(mContext);
				if (pdd != null) pdd.dismiss();
			}
		}));
	}
	
	@Override
	public void onClick(View v) {
		// The balance, WeChat and Alipay items are handled here; any other view goes to the base
		// class.
		switch (v.getId()) {
			case R.id.pay_item:
				YuePay();
				break;
			case R.id.pay_item_wx:
				wxPay();
				break;
			case R.id.pay_item_web:
				aliPay();
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	
	///=========================
	///检查关联订单，然后查询优惠券，然后下订单
	///=========================
	private boolean couponCheck;//优惠券是否检查完毕
	/**
	 * Only one of tkCheck and bookCheck is ever set by a response. initData sets the other to true
	 * at once, because a product is either a question bank or an e-book.
	 */
	private boolean tkCheck;//题库是否检查完毕
	private boolean bookCheck;//电子书是否检查完毕
	
	/**
	 * On the first call all flags are false, so it queues the requests. Each later call comes from
	 * a callback, and only the one that finds all three flags true creates the order. For an
	 * e-book whose coupon reply arrives first, couponCheck becomes true but bookCheck is still
	 * false, so nothing happens. The book-check reply then completes the set.
	 */
	private void initData() {
		try {
			if (pdd != null && !pdd.isShowing()) pdd = pdd.show(mContext, "初始化订单...", true, null);
			
			// A call with some flags set but not all does nothing, which is how the first callback
			// to arrive waits for the second.
			if (couponCheck || tkCheck || bookCheck) {
				if (couponCheck && tkCheck && bookCheck) {
					// A locally recorded payment for this platform and id ends the flow before any
					// order is created.
					if (SharedUtil.bookOrderPayed(mContext, bookBean.getPackageType() == 9 ? "3" : "1", bookBean.getId())) {
						DialogUtil.showToast(mContext, "您已支付，订单开通中！");
						if (pdd != null && pdd.isShowing()) pdd.dismiss();
						onFragmentBackPressed();
					} else {
						// The presale check runs only for package type 1, and its reply arrives on
						// its own without blocking the order.
						if (bookBean.getPackageType() == 1) {
							checkYushou();
						}
						// Ordering runs only after the coupon query has finished, so couponInfo
						// and coupon hold their final choice when sent.
						initOrder();
						showValidity();
						if (pdd == null && !pd.isShowing()) {
							return;
						}
						pdd.dismiss();
					}
				}
			} else {
				queryCouponNew();//优惠券
				
				if (bookBean.getPackageType() == 9) {
					checkTkBuy();//题库
					// Setting the unused flag after queueing is enough, because Volley delivers
					// responses on the main thread, after this method returns.
					bookCheck = true;
				} else {
					checkBookBuy();//电子书
					tkCheck = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// ==========
	// 优惠券
	// ==========
	private void queryCouponNew() {
		// Fetches the coupons this user can use on this product, keeps the usable ones in canUse,
		// and picks one as couponInfo and coupon for the order.
		Map<String, String> params = new HashMap<String, String>();
		final String userId = SharedUtil.getFriendId(mContext);
		params.put("bookId", bookBean.getId());
		params.put("UserId", userId);
		final String plat;
		if (bookBean.getPackageType() == 9) {
			plat = "3";//电子书是1，题库是3
		} else {
			plat = "1";
		}
		params.put("platNum", plat);
		PostResquest.LogURL("接口", URL.Product_Coupon_User, params, "查询产品用户可用优惠券");
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.Product_Coupon_User, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				try {
					JSONArray ja = JsonUtil.getJsonArray(result, "list");
					if (ja != null && ja.length() > 0) {
						JSONArray resultList = new JSONArray();
						
						//缓存的该产品使用的优惠券
						JSONObject localJo = JsonUtil.getJsonObject(StorageUtil
								.getDiskJson(mContext,"couponInfo", plat, bookBean.getId(), userId));
						JsonUtil.getJsonObject(StorageUtil
								.getDiskJson(mContext,"coupon", plat, bookBean.getId(), userId));
						
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = JsonUtil.getJsonObject(ja, i);
							int couponState = ParserJson.getCouponState(mContext, jo);
							// Only coupons whose parsed state is 0, 1 or 3 are kept as usable.
							if (couponState == 0 || couponState == 1 || couponState == 3) {
								resultList.put(jo);
								JSONObject couponInfoJO = JsonUtil.getObjValue(jo, "_BaseInfo", new JSONObject());
								// A usable coupon whose "_Code" matches the cached coupon info is
								// chosen. With no cache, every usable coupon matches, so the last
								// one in the list wins.
								if (localJo == null || JsonUtil.compare(couponInfoJO, localJo, "_Code") == 0) {
									couponInfo = couponInfoJO;
									PayFragment_book.this.coupon = ParserJson.getCanUseCoupon(mContext, jo);
								}
							}
						}
						
						if (resultList.length() > 0) {
							canUseSize = resultList.length();
							canUse = resultList;
							
							// If nothing matched the cache, the first usable coupon becomes the
							// default.
							if (couponInfo == null) {
								JSONObject jo = JsonUtil.getJsonObject(resultList, 0);
								couponInfo = JsonUtil.getObjValue(jo, "_BaseInfo", new JSONObject());
								PayFragment_book.this.coupon = ParserJson.getCanUseCoupon(mContext, jo);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// The flag is set in finally so that a parse error still lets the chain go on,
					// with no coupon applied.
					couponCheck = true;
					initData();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed coupon query still lets ordering go on, just without a coupon.
				DialogUtil.showToast(mContext, "优惠券信息加载失败，请重试");
				couponCheck = true;
				initData();
			}
		}));
	}
	
	/**
	 * Checks the question bank, using the bank's own user id, for VIP-free use, an existing
	 * purchase, or withdrawal. Any of these closes the screen; otherwise it marks tkCheck.
	 */
	private void checkTkBuy() {
		try {
			JSONObject object = new JSONObject();
			object.put("id", bookBean.getId());
			object.put("userId", SharedUtil.getTkUserId(mContext));
			SCApplication.mQueue.add(new RSAResquest(Method.POST, URL.GetTikuDetailsNew, object, new Listener<String>() {
				
				@Override
				public void onResponse(String result) {
					String json = NetUtil.JSONTokener(result);
					try {
						OffLineTikuBean offLineTiku = ParserJson.GetTikuDetails(mContext, json);
						
						if (isVipOut && SharedUtil.isVipFreeTk(mContext, offLineTiku.getQuestionID())) {
							DialogUtil.showToast(mContext, "您是" + ToolsUtil.getYearVipName(mContext) + "，可免费使用该产品，无需购买");
							mPayListener.onPayFinish(false, "1");
							if (pdd != null && pdd.isShowing()) pdd.dismiss();
							onFragmentBackPressed();
							return;
						}
						
						if ("1".equals(offLineTiku.getIsBuy())) {
							
							int expired = SharedUtil.getTkExpired(mContext, SharedUtil.getFriendId(mContext), offLineTiku.getQuestionID());
							// An expired value of -1 or 0 is treated as a valid purchase. A value
							// of 1 always falls through, since showValidity treats it as past its
							// term. A value of 5 falls through only when isXuFei is set.
							if (expired == -1 || expired == 0) {
								DialogUtil.showToast(mContext, "您已购买该产品，无需再次购买");
								mPayListener.onPayFinish(true, "1");
								if (pdd != null && pdd.isShowing()) pdd.dismiss();
								onFragmentBackPressed();
								return;
							}
							
							if (!isXuFei && expired > 1) {
								DialogUtil.showToast(mContext, "您已购买该产品，无需再次购买");
								mPayListener.onPayFinish(true, "1");
								if (pdd != null && pdd.isShowing()) pdd.dismiss();
								onFragmentBackPressed();
								return;
							}
						}
						if (offLineTiku.getIsXiaJia() > 0) {
							DialogUtil.showToast(mContext, "该产品已下架");
							mPayListener.onPayFinish(false, "1");
							if (pdd != null && pdd.isShowing()) pdd.dismiss();
							onFragmentBackPressed();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					tkCheck = true;
					initData();
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// On a request error tkCheck is never set, so initData never completes and the
					// screen is closed instead.
					DialogUtil.showToast(mContext, HttpUtil.checkNet(mContext) ? "题库订单初始化失败，请稍后重试" : mContext.getResources().getString(R.string.net_enable));
					if (pdd != null && pdd.isShowing()) pdd.dismiss();
					onFragmentBackPressed();
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does the same checks for an e-book, and first checks whether the book is a gift from a full
	 * set.
	 */
	private void checkBookBuy() {
		try {
			SCApplication.mQueue.add(new RSAResquest(Method.POST, URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(mContext, bookBean.getId()), new Listener<String>() {
				
				@Override
				public void onResponse(String result) {
					String json = NetUtil.JSONTokener(result);
					try {
						BookBean checkBean = ParserJson.bookDetailParser(json, bookBean.getId());
						String msg = SharedUtil.isZhenTiHuiBian(mContext, bookBean.getId());
						// A non-empty message marks a gift. Any value other than "-1" is passed as
						// an id to open that e-book's detail page after closing.
						if (!TextUtils.isEmpty(msg)) {
							DialogUtil.showToast(mContext, "该产品为全套赠品，无需购买");
							mPayListener.onPayFinish(false, "1");
							if (pdd != null && pdd.isShowing()) pdd.dismiss();
							onFragmentBackPressed();
							if (!"-1".equals(msg)) OpenActivityUtils.openEbookDetail(mContext, msg);
							return;
						}
						
						if (isVipOut && SharedUtil.isVipFree(mContext, bookBean.getId())) {
							DialogUtil.showToast(mContext, "您是" + ToolsUtil.getYearVipName(mContext) + "，可免费使用该产品，无需购买");
							mPayListener.onPayFinish(false, "1");
							if (pdd != null && pdd.isShowing()) pdd.dismiss();
							onFragmentBackPressed();
							return;
						}
						
						// The expired value rules here are the same as in the question bank check.
						if (checkBean.isBuy()) {
							
							int expired = SharedUtil.getBookExpired(mContext, SharedUtil.getFriendId(mContext), checkBean.getId());
							if (expired == -1 || expired == 0) {
								DialogUtil.showToast(mContext, "您已购买该产品，无需再次购买");
								mPayListener.onPayFinish(true, "1");
								if (pdd != null && pdd.isShowing()) pdd.dismiss();
								onFragmentBackPressed();
								return;
							} 
							
							if (!isXuFei && expired > 1) {
								DialogUtil.showToast(mContext, "您已购买该产品，无需再次购买");
								mPayListener.onPayFinish(true, "1");
								if (pdd != null && pdd.isShowing()) pdd.dismiss();
								onFragmentBackPressed();
								return;
							}
						}
						if (checkBean.getXiajia() > 0) {
							DialogUtil.showToast(mContext, "该产品已下架");
							mPayListener.onPayFinish(false, "1");
							if (pdd != null && pdd.isShowing()) pdd.dismiss();
							onFragmentBackPressed();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					bookCheck = true;
					initData();
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					DialogUtil.showToast(mContext, HttpUtil.checkNet(mContext) ? "电子书订单初始化失败，请稍后重试" : mContext.getResources().getString(R.string.net_enable));
					if (pdd != null && pdd.isShowing()) pdd.dismiss();
					onFragmentBackPressed();
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	///检测是否存在预售
	private void checkYushou() {
		// The error listener is null, so a failed presale query leaves rl_yushou hidden and has no
		// other effect.
		Map<String, String> params = new HashMap<String, String>();
		params.put("book_id", bookBean.getId());
		params.put("isShowCourse", "1");
		params.put("isShowPreSell", "1");
		PostResquest.LogURL("接口", URL.GetQuanTaoBooks, params, "套装下所有子产品");
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.GetQuanTaoBooks, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					QTDetailEntity yushou = ParserJson.qtDetailParser(NetUtil.JSONTokener(result), false);
					// Only a parsed reply flagged hasYuShou reveals the presale row; nothing here
					// hides it again.
					if (yushou != null && yushou.hasYuShou) {
						rl_yushou.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null));
	}
	
	///展示产品有效期
	private void showValidity() {
		// Reads the stored validity in years under the key "1_<id>_validity" or "3_<id>_validity",
		// along with the expired state and expiry time for the matching platform.
		try {
			String validity = "";
			int expired = 0;
			long expiredTime = 0;
			if (bookBean.getPackageType() != 9) {
				validity = SharedUtil.getLocalJson(mContext, "1_" + bookBean.getId() + "_validity");
				expired = SharedUtil.getBookExpired(mContext, SharedUtil.getFriendId(mContext), bookBean.getId());
				expiredTime = SharedUtil.getExpiredTime(mContext, SharedUtil.getFriendId(mContext), bookBean.getId());
			} else {
				validity = SharedUtil.getLocalJson(mContext, "3_" + bookBean.getId() + "_validity");
				expired = SharedUtil.getTkExpired(mContext, SharedUtil.getFriendId(mContext), bookBean.getId());
				expiredTime = SharedUtil.getTKExpiredTime(mContext, SharedUtil.getFriendId(mContext), bookBean.getId());
			}
			
			// An empty value or "0" means no term, so both validity lines stay hidden.
			if (TextUtils.isEmpty(validity) || "0".equals(validity)) {
				tv_validity.setVisibility(View.GONE);
			} else {
				tv_validity.setVisibility(View.VISIBLE);
				tv_validity.setText("使用有效期："+validity+"年");
				
				// An expired value of 1 means the term has passed. A value above 1 shows the
				// remaining time: with validity "2" and expired 3 it shows the time left and
				// "extend 2 years". A value of 0 or -1 shows the term only.
				if (expired > 0) {
					tv_validity2.setVisibility(View.VISIBLE);
					if (expired == 1) {
						tv_validity2.setText("本产品已超过使用期限，续费后可继续使用"+validity+"年");
					} else {
						tv_validity2.setText("本产品剩余使用时间："+ TimeUtil.getStringTimeValidity2(expiredTime) +"，续费后可延长"+validity+"年");
					}
				} else {
					tv_validity2.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//生成订单
	private void initOrder() {
		// E-books send the user key with method=BuyEBook, and question banks send the bank user id
		// with method=BuyTK. Both send payType "0" and any chosen coupon.
		Map<String, String> map = new HashMap<String, String>();
		map.put("bookId", bookBean.getId());
		
		String url = URL.bookBuy;
		int type = 1;//电子书是1，题库是3
		if (bookBean.getPackageType() == 9) {
			type = 3;
		}
		if (type == 1) {
			map.put("userKey", SharedUtil.getUserKey(mContext));
			url = url + "method=BuyEBook";
		} else {
			map.put("userKey", SharedUtil.getTkUserId(mContext));
			url = url + "method=BuyTK";
		}
		if (couponInfo != null) {
			// The coupon's own code is sent only when a rule code is also present, because both
			// come from the same coupon selection.
			map.put("couponRuleCode", JsonUtil.getObjValue(couponInfo, "_Code", ""));
			if (coupon != null) map.put("couponCode", JsonUtil.getObjValue(coupon, "_Code", ""));
		}
		map.put("payType", "0");
		
		PostResquest.LogURL("", url, map, "生成订单");
		SCApplication.mQueue.add(new PostResquest(map, Method.POST, url, new Listener<String>() {
			
			@Override
			public void onResponse(String json) {
				try {
					String result = NetUtil.JSONTokener(json);
					order = ParserJson.bookBuyParser(result);
					tv_user_should_pay.setVisibility(View.VISIBLE);
					String text = "<font color=#ed372e>实付款：¥"+order.getOrder_price()+"</font>";
					tv_user_should_pay.setText(Html.fromHtml(text));
					try {
						// The price is shown with two decimals, so "12.5" becomes "¥12.50". If it
						// does not parse, the earlier text is left as it was.
						tv_price.setText("¥"+new DecimalFormat("#0.00").format(Double.parseDouble(order.getOrder_price())));
					} catch (Exception e) {}
					// A run_number of 1 marks a created order. Only then is the balance refreshed
					// and the coupon and customer-service rows shown.
					if (order != null && order.getRun_number() == 1) {
						refreshYue();
						
						JSONObject jo = JsonUtil.getJsonObject(json, "order");
						int isBindCoupon = JsonUtil.getObjValue(jo, "isBindCoupon", 0);
						// If the server did not bind the coupon, the local choice is cleared so
						// refreshCouponNew shows no coupon applied.
						if (isBindCoupon != 1) {
							couponInfo = null;
							PayFragment_book.this.coupon = null;
						}
						
						if (canUse == null || canUse.length() <= 0) { 
							ll_user_coupon.setVisibility(View.GONE);
						} else {
							ll_user_coupon.setVisibility(View.VISIBLE);
						}
						refreshCouponNew();
						
						String netPlat = SharedUtil.getLocalJson(mContext, bookBean.getId() + "netPlat");
						// The customer-service chooser is shown unless the stored netPlat value
						// for this book equals "AppMakerPlat".
						if (netPlat == null || !netPlat.equals("AppMakerPlat")) {
							ll_kefu_choose.setVisibility(View.VISIBLE);
						}
						
					} else {
						// On failure the server's "msg" is shown in a dialog, and its left button
						// closes the screen.
						JSONObject jo = JsonUtil.getJsonObject(result);
						String msg = JsonUtil.getObjValue(jo, "msg", "");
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
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network error here shows an error message and leaves the screen open without
				// an order.
				PostResquest.showError(mContext);
			}
		}));
	}
	
	@Override
	protected int setViewLayout_P() {
		// The layout from this method is the view that initViews_P searches for its rows.
		return R.layout.pay_layout_book;
	}
	
	/**
	 * isXuFei is set once by the constructor and read only by the two ownership checks.
	 */
	private boolean isXuFei;

	/**
	 * rl_yushou is only ever made visible, by checkYushou.
	 */
	private View rl_yushou;
	private TextView tv_validity;
	private TextView tv_validity2;
	private TextView tv_price;
}
