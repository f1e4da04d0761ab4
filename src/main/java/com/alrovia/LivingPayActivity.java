/*
 * Runs the checkout screen for a live course. It takes the price from the launching intent and
 * lets the user attach live codes that lower the amount due. It then asks the server for an order
 * and pays through a web page or the WeChat app, or just closes when the codes cover the whole
 * order. Shared fields link the steps: setPayPrice recomputes payPrice whenever codes or the
 * switch change, and getOrderNo fills orderNo, which the web redirect and the WeChat check in
 * onResume read later. requestCode marks that WeChat was launched, and each code row keeps its
 * discount in a chain of view tags that the price, duplicate and order steps all read back.
 * Successful paths end in close, which reports RESULT_OK: a pay broadcast, a login result, a
 * confirmed WeChat payment or a code-only order.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.OrderBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.SwitchButtonNew;
import com.alrovia.wxapi.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and switch listener, so onClick and onCheckedChanged serve every
 * view wired in initView.
 */
@SuppressLint({ "ValidFragment", "HandlerLeak", "SimpleDateFormat" })
public class LivingPayActivity extends BasePermissionActivity implements
		OnClickListener,SwitchButtonNew.OnCheckedChangeListener  {
	// Created and registered only in initView, so it stays null when onCreate returns early for a
	// tourist.
	private PayReceiver payReceiver;
	private TextView pay_item, pay_item_wx, pay_item_web,tv_user_shouldpay;
	private String courseID, Name;
	// Full price before codes; the VIP price replaces it when one above zero is passed in.
	private double SalePrice;
	private MyProgressDialog pd;
	private Activity mContext;
	// Filled by getKey and sent by checkBuy as the euserid parameter.
	private String LiveCheckRightKey = "";
	IWXAPI msgApi = null;
	// Set to Request_Result_Code.WX_PAY just before WeChat is launched, and reset to 0 by onResume
	// after the payment check is started.
	private int requestCode;
	// Created on the main thread with the activity, so runnables posted from the WeChat task run
	// where dialogs and views may be touched.
	private Handler handler = new Handler();
	private SwitchButtonNew switch_livingCode;
	private LinearLayout ll_livingCode_container,ll_livingCode_add;
	// Cleared at the start of getOrderNo and set from the server reply; the web redirect and the
	// WeChat status check both read it.
	private String orderNo = "";
	// Holds whichever dialog is open last: the code entry dialog from onClick or the delete option
	// from a code row. checkLivingCode dismisses through this field.
	private Dialog dialog;
	private LayoutInflater inflater;
	// Amount actually charged. setPayPrice sets it to SalePrice, or to SalePrice minus the code
	// discounts, clamped at 0.
	private double payPrice=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.living_pay_layout);
		mContext = this;
		try {
			pd = new MyProgressDialog(mContext);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Intent intent = getIntent();
			courseID = intent.getStringExtra("courseID");
			// Example: SalePrice 99 with vipBuyPrice 79 gives 79. A missing or zero VIP extra
			// keeps 99.
			SalePrice = intent.getDoubleExtra("SalePrice", 0);
			double vipPrice = intent.getDoubleExtra("vipBuyPrice", 0);
			if (vipPrice > 0) {
				SalePrice = vipPrice;
			}
			Name = intent.getStringExtra("Name");
			View top_view = findViewById(R.id.top_view);
			TextView top_title = ((TextView) findViewById(R.id.top_title));
			top_title.setText("支付中心");
			top_view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
			ImageView iv_top_left = (ImageView) top_view
					.findViewById(R.id.iv_top_left);
			iv_top_left.setVisibility(View.VISIBLE);
			iv_top_left.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((TextView) findViewById(R.id.pay_title)).setText(Name);
			((TextView) findViewById(R.id.tv_price)).setText("¥"
					+ String.valueOf(SalePrice));

			// 处理游客登录
			if (ToolsUtil.isTouristLogin(mContext, "购买请先登录", 116)) {
				// When the tourist check returns true the screen stops here, with no payment views
				// and no receiver. The 116 passed to it is the request code that onActivityResult
				// answers by closing.
				return;
			}
			initView();
		} catch (Exception e) {
			// Any failure during setup is only printed, which can leave a partly built screen.
			e.printStackTrace();
		}
	}

	private void getKey() {
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		// show returns the dialog instance that is then kept in pd. The cancel settings above are
		// applied to the previous instance.
		pd = pd.show(mContext, "请稍候...", true, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", courseID);
		map.put("userId", SharedUtil.getFriendId(this));
		PostResquest.LogURL("直播", URL.getLiveCheckRightKey, map, "获取直播验证信息");
		SCApplication.mQueue
				.add(new PostResquest(map, Method.POST,
						URL.getLiveCheckRightKey, new Listener<String>() {

							public void onResponse(String json) {
								// The key comes from the raw reply through NetUtil.JSONTokener. An
								// empty key closes the screen instead of going on to checkBuy.
								String string = NetUtil.JSONTokener(json);
								if (!TextUtils.isEmpty(string)) {
									LiveCheckRightKey = string;
									checkBuy();
								} else {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
									close();
								}
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								DialogUtil.showToast(mContext, "获取验证信息失败");
								close();
							}

						}));
	}

	/** 获取购买状态 */
	private void checkBuy() {
		if (TextUtils.isEmpty(LiveCheckRightKey)) {
			close();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", courseID);
		map.put("euserid", LiveCheckRightKey);
		PostResquest.LogURL("直播", URL.CheckUserRight, map, "获取购买状态");
		// Sends the course id and the key. A Result of -1 (not bought) builds the payment views;
		// any other value closes the screen as already owned.
		SCApplication.mQueue.add(new PostResquest(map,
				Method.POST, URL.CheckUserRight, new Listener<String>() {

					@Override
					public void onResponse(String json) {
						try {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							String j = NetUtil.JSONTokener(json);
							Logger.i("获取购买状态", j);
							JSONObject object = new JSONObject(j);
							int result = object.getInt("Result");
							// 未购买
							if (result == -1) {
								initView();
								// 已购买
							} else {
								close();
							}
						} catch (JSONException e) {
							// The progress dialog is already dismissed before parsing, so a
							// malformed reply leaves the screen idle rather than stuck.
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						DialogUtil.showToast(mContext, "验证信息失效");
						close();
					}
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 游客登录或直接登录
		if (requestCode == 116) {
			close();
		}
	}

	public void initView() {
		try {
			// The receiver listens for the com.alrovia.pay action. On Android 13 and later it is
			// registered as not exported, so only broadcasts from this app reach it.
			payReceiver = new PayReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.alrovia.pay");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(payReceiver, intentFilter);
			}
			// callWx later uses this API object from a posted runnable, so WeChat payment depends
			// on initView having run.
			msgApi = WXAPIFactory.createWXAPI(mContext, null);
			tv_user_shouldpay = (TextView) findViewById(R.id.tv_user_shouldpay);
			switch_livingCode = (SwitchButtonNew)findViewById(R.id.switch_livingCode);
			// The listener is attached before the code containers are looked up, which is why
			// onCheckedChanged guards against nulls.
			switch_livingCode.setOnCheckedChangeListener(this);
			ll_livingCode_container = (LinearLayout)findViewById(R.id.ll_livingCode_container);
			ll_livingCode_add = (LinearLayout)findViewById(R.id.ll_livingCode_add);
			ll_livingCode_add.setOnClickListener(this);
			pay_item_web = (TextView) findViewById(R.id.pay_item_web);
			pay_item_web.setOnClickListener(this);
			pay_item_wx = (TextView) findViewById(R.id.pay_item_wx);
			pay_item_wx.setOnClickListener(this);
			pay_item = (TextView) findViewById(R.id.pay_item);
			pay_item.setOnClickListener(this);
			// Shows the starting amount and picks which pay buttons are visible.
			setPayPrice();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setPayPrice() {
		try {
			// Example: SalePrice 50 with codes worth 20 and 15.5 gives 14.5. Codes worth 40 and 30
			// give -20, which is clamped to 0.
			if(switch_livingCode.isChecked()) {
				double discount = 0;//抵扣金额
				for(int i = 0;i< ll_livingCode_container.getChildCount();i++) {
					// Each row's tag is its code TextView, and that view's tag is the discount as
					// a Double, unboxed by the cast. Rows must keep this chain or the cast fails
					// and the catch swallows it.
					TextView tv_livingCode = (TextView)ll_livingCode_container.getChildAt(i).getTag();
					discount +=(double)tv_livingCode.getTag();
				}
				payPrice = SalePrice - discount < 0 ? 0 : SalePrice - discount;
				// Going through Double.toString and rounding half up to two places removes binary
				// residue, so the shown amount has at most two decimals.
				payPrice =  new BigDecimal(Double.toString(payPrice)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				tv_user_shouldpay.setText("应付金额：¥" + String.valueOf(payPrice));
			}else {
				payPrice = SalePrice;
				tv_user_shouldpay.setText("应付金额：¥" + String.valueOf(SalePrice));
			}

			// The exact comparison works because a zero total can only come from the clamp or from
			// rounding. Zero shows only the confirm item; a positive amount shows the web and
			// WeChat items instead.
			if(payPrice == 0) {
				pay_item_web.setVisibility(View.GONE);
				pay_item_wx.setVisibility(View.GONE);
				pay_item.setVisibility(View.VISIBLE);
			}else if(payPrice > 0){
				pay_item_web.setVisibility(View.VISIBLE);
				pay_item_wx.setVisibility(View.VISIBLE);
				pay_item.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCheckedChanged(SwitchButtonNew s, boolean isChecked) {
		try {
			if(ll_livingCode_container == null || ll_livingCode_add == null)
				return;
			if(isChecked){
				ll_livingCode_container.setVisibility(View.VISIBLE);
				ll_livingCode_add.setVisibility(View.VISIBLE);
				// Turning the switch on with no codes yet opens the entry dialog at once through
				// the add row's click.
				if(ll_livingCode_container.getChildCount()<=0)
					ll_livingCode_add.performClick();
			}else {
				ll_livingCode_container.setVisibility(View.GONE);
				ll_livingCode_add.setVisibility(View.GONE);
			}
			// Turning off restores the full price but keeps the rows, so turning back on applies
			// them again.
			setPayPrice();
		}catch (Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Utility.avoidViolentOperation(mContext, view, 1000);

		switch (id) {
			// This item is visible only when payPrice is 0. The screen closes only when the server
			// marks the order as paid by codes; otherwise it stays open.
			case R.id.pay_item:
				getOrderNo(new PayListener() {
					@Override
					public void onFinish(String orderNo, String businessCode, String payCenterToken, boolean isZhiboCodePay) {
						if(isZhiboCodePay) {
							close();
						}
					}
				});
				break;
			case R.id.pay_item_web:
				getOrderNo(new PayListener() {
					@Override
					public void onFinish(String orderNo, String businessCode, String payCenterToken, boolean isZhiboCodePay) {
						Intent intent = new Intent();
						intent.setClass(mContext, PayWebActivity.class);
						// Uses the orderNo field, which getOrderNo sets before calling the
						// listener, so it equals the callback argument. The business code and
						// token come from the same reply.
						String pay_Url = URL.BaseInterface_User + "/PayCenter/PayModel/WapAliPay/RedirectWapAliPay.aspx?orderNo=" + LivingPayActivity.this.orderNo+"&businessCode="+businessCode+"&token="+payCenterToken;
						intent.putExtra("pay_url", pay_Url);
						BookBean bookBean = new BookBean();
						intent.putExtra("bookbean", bookBean);
						startActivity(intent);
					}
				});
				break;
			case R.id.pay_item_wx:
				getOrderNo(new PayListener() {
					@Override
					public void onFinish(String orderNo, String businessCode, String token, boolean isZhiboCodePay) {
						callWx(orderNo);
					}
				});
				break;
			case R.id.ll_livingCode_add:
				// Stored in the dialog field so that a successful code check can dismiss it.
				dialog = showLivingCodeDialog();
				break;
		}
	}

	public Dialog showLivingCodeDialog() {
		final Dialog alert = new Dialog(this, R.style.alertdialog);
		try {
			final View convertView = inflater.inflate(
					R.layout.dialog_living_code, null);
			final EditText ed_living_code = (EditText)convertView.findViewById(R.id.ed_living_code);
			final TextView tv_message = (TextView)convertView.findViewById(R.id.tv_message);
			final ImageView iv_loading = (ImageView)convertView.findViewById(R.id.iv_loading);
			// The cast expects the loading image to be an animation drawable; the animation starts
			// here and only the view's visibility is toggled later.
			AnimationDrawable animationDrawable = (AnimationDrawable) iv_loading.getDrawable();
			animationDrawable.start();
			ed_living_code.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					// Any edit clears an earlier server error, so a stale message never sits under
					// a new code.
					if(!TextUtils.isEmpty(tv_message.getText().toString())){
						tv_message.setText("");
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			ed_living_code.requestFocus();
			// Posted with a delay so it runs after alert.show() below has shown the dialog.
			ed_living_code.postDelayed(new Runnable() {
				@Override
				public void run() {
					ToolsUtil.showSoftKeyboard(LivingPayActivity.this, ed_living_code);
				}
			}, 100);
			final Button yes = (Button) convertView.findViewById(R.id.alert_yes);
			ed_living_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard's Done action acts like the confirm button while that button is
					// clickable.
					if (actionId == EditorInfo.IME_ACTION_DONE) {

						if (yes.isClickable()) {
							yes.performClick();
						}
						return true;
					}
					return false;
				}
			});


			yes.setClickable(false);
			ImageView close = (ImageView)convertView.findViewById(R.id.iv_close);

			alert.setContentView(convertView);
			alert.setCancelable(true);
			alert.setCanceledOnTouchOutside(true);
			alert.show();
			// In Android, attaching a click listener marks the button clickable again, so the Done
			// key path above can reach it.
			yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utility.avoidViolentOperation(LivingPayActivity.this,yes,
							1000);
					String livingCode = ed_living_code.getText().toString();
					// An empty code is rejected locally; otherwise the code goes to the server for
					// checking.
					if(TextUtils.isEmpty(livingCode)) {
						Toast.makeText(LivingPayActivity.this,"亲，直播码不能为空",Toast.LENGTH_SHORT).show();
						return;
					}
					checkLivingCode(livingCode,tv_message,iv_loading);
				}
			});


			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return alert;

	}
	private void checkLivingCode(final String livingCode, final TextView tv_message, final ImageView iv_loading) {
		iv_loading.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", livingCode);
		map.put("liveCourseId", courseID);
		PostResquest.LogURL("直播", URL.checkedZhiboCodeExt, map, "检查直播码是否可用");
		SCApplication.mQueue.add(new PostResquest(map, Method.POST,
				URL.checkedZhiboCodeExt, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				try {
					// Hides the spinner 300 ms after the reply, so it stays visible at least
					// briefly even for fast responses.
					iv_loading.postDelayed(new Runnable() {
						@Override
						public void run() {
							iv_loading.setVisibility(View.INVISIBLE);
						}
					}, 300);
					result = NetUtil.JSONTokener(result);
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("result");
					// Any result other than 1 shows the server's error inside the dialog and
					// leaves it open for another try.
					if(code!=1){
						String msg = jsonObject.getString("error");
						tv_message.setText(msg);
						return;
					}
					Double price = jsonObject.getDouble("price");
					addLivingCodeView(livingCode, price);
					// Relies on dialog still referencing the code entry dialog opened in onClick.
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				iv_loading.setVisibility(View.INVISIBLE);
				PostResquest.showError(LivingPayActivity.this);
			}
		}));
	}

	private void addLivingCodeView(String livingCode, double discount) {
		try{
			// Duplicates are found by exact, case-sensitive text, so entering "A1" twice is
			// refused but "a1" after "A1" is accepted.
			for(int i=0;i<ll_livingCode_container.getChildCount();i++) {
				TextView textView = (TextView)ll_livingCode_container.getChildAt(i).getTag();
				if(textView.getText().toString().equals(livingCode)) {
					DialogUtil.showToast(mContext, "亲，直播码不能重复");
					return;
				}
			}

			View livingCodeLayout= inflater.inflate(R.layout.item_living_code, null);
			TextView tv_livingCode = (TextView)livingCodeLayout.findViewById(R.id.tv_livingCode);
			TextView tv_discount = (TextView)livingCodeLayout.findViewById(R.id.tv_discount);

			tv_livingCode.setText(livingCode);
			tv_discount.setText("抵扣¥" + String.valueOf(discount));

			livingCodeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					Utility.avoidViolentOperation(LivingPayActivity.this, v, 750);
					// The dialog field is reused for the delete option, so it now points at this
					// dialog rather than the code entry one.
					dialog = DialogUtil.showOption(mContext, "删 除", new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							// Removes the tapped row and recomputes the price, which can show the
							// web and WeChat items again.
							ll_livingCode_container.removeView(v);
							setPayPrice();
						}
					});
				}
			});
			// Builds the tag chain: row to code TextView to discount. setPayPrice, the duplicate
			// check and getOrderNo all read it back.
			tv_livingCode.setTag(discount);
			livingCodeLayout.setTag(tv_livingCode);
			ll_livingCode_container.addView(livingCodeLayout);
			setPayPrice();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callWx(final String orderNo) {
		// The progress dialog is shown before the amount check, and a zero or negative amount
		// returns without starting a payment.
		pd = pd.show(mContext, "正在启动微信支付...", true,  null);
		if(payPrice <= 0){
			return;
		}
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			// 生成统一订单相关参数
			public void execute() {
				try {
					OrderBean order = new OrderBean();
					order.setName(Name);
					// 订单号
					order.setOrder_number(orderNo);
					// 订单价格
					order.setOrder_price(String.valueOf(payPrice));
					// 格式：8-订单号-课程id-用户id
					String outTradeNo = 8 + "-" + orderNo + "-" + courseID
							+ "-" + SharedUtil.getFriendId(mContext);
					Logger.i("直播", outTradeNo);
					order.setOrder_product_info(outTradeNo);
					// 设置付款设备信息
					NameValuePair info = (NameValuePair) ToolsUtil.getPublicParams(LivingPayActivity.this).get(6);
					String device_info = info.getValue();
					device_info = device_info!=null ? "Android " + device_info : "Android ";
					order.setDevice_info(device_info);
					String entity = Util.genProductArgs(order);
					// Posts the generated order arguments to the unified order endpoint and
					// decodes the XML reply into a map.
					byte[] bytes = Util.httpPost(String.format(
							"https://api.mch.weixin.qq.com/pay/unifiedorder"),
							entity);
					String content = new String(bytes);
					Map<String, String> resultCallBack = Util.decodeXml(content);
					String prepayId = resultCallBack.get("prepay_id");

					Logger.i("直播", "生成prepay_id：" + prepayId);
					// 根据统一下单接口返回的prepay_id等参数生成调起支付接口的各参数
					if (prepayId == null || prepayId.equals("")) {
						onWxPayFailed();
						return;
					}
					final PayReq req = new PayReq();
					req.appId = "YOUR_WX_APP_ID";
					req.partnerId = "YOUR_WX_PARTNER_ID";
					req.prepayId = prepayId;
					req.packageValue = "Sign=WXPay";
					req.nonceStr = Util.genNonceStr();
					req.timeStamp = String.valueOf(Util.genTimeStamp());

					// The signature covers six fields added in key order: appid, noncestr,
					// package, partnerid, prepayid, timestamp. The sign value is appended only
					// after it is computed.
					List<NameValuePair> signParams = new LinkedList<NameValuePair>();
					signParams.add(new BasicNameValuePair("appid", req.appId));
					signParams.add(new BasicNameValuePair("noncestr",
							req.nonceStr));
					signParams.add(new BasicNameValuePair("package",
							req.packageValue));
					signParams
							.add(new BasicNameValuePair("partnerid", req.partnerId));
					signParams.add(new BasicNameValuePair("prepayid",
							req.prepayId));
					signParams.add(new BasicNameValuePair("timestamp",
							req.timeStamp));
					req.sign = Util.genSign(signParams);
					signParams.add(new BasicNameValuePair("sign", req.sign));
					// Tells onResume to check the payment status when the user comes back from
					// WeChat.
					requestCode = Request_Result_Code.WX_PAY;
					// Dialog handling and the SDK call run on the main handler, since this code
					// runs inside the task.
					handler.post(new Runnable() {
						public void run() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							msgApi.registerApp("YOUR_WX_APP_ID");
							msgApi.sendReq(req);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while building the order or request ends in the same failure
					// toast.
					onWxPayFailed();
				}
			}

			@Override
			public void onTaskNumChanged(int num) {

			}
		});

	}

	private void onWxPayFailed() {
		// Posting to the handler lets this be called from the WeChat task as well as the main
		// thread.
		handler.post(new Runnable() {
			public void run() {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				DialogUtil.showToast(mContext, "启动微信支付失败");
			}
		});
	}

	public void getOrderNo(final PayListener listener) {
		pd = pd.show(mContext, "正在生成订单...", true,  null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("liveCourseId", courseID);
		map.put("userId", SharedUtil.getFriendId(this));
		//拼接直播码
		try {
			// Example: rows "A1" and "B2" build ",A1,B2", and substring(1) drops the leading comma
			// to send "A1,B2". Codes are sent only when the switch is on and at least one row
			// exists.
			if (switch_livingCode.isChecked() && ll_livingCode_container.getChildCount() > 0) {
				String livingCodeStr = "";
				for (int i = 0; i < ll_livingCode_container.getChildCount(); i++) {
					TextView textView = (TextView) ll_livingCode_container.getChildAt(i).getTag();
					livingCodeStr += "," + textView.getText().toString();
				}
				map.put("zhiboCode", livingCodeStr.substring(1, livingCodeStr.length()));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared so a failed request cannot leave an earlier order number for the redirect or the
		// status check.
		orderNo = "";
		PostResquest.LogURL("直播", URL.createLiveCourseOrderInfo, map, "生成支付订单");
		SCApplication.mQueue.add(new PostResquest(map, Method.POST,
				URL.createLiveCourseOrderInfo, new Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							result = NetUtil.JSONTokener(result);
							JSONObject jsonObject = new JSONObject(result);
							Logger.d("直播", "生成支付订单" + result);
							int resultCode = jsonObject.getInt("result");
							// On result 1, four fields are read. If any is missing, getString or
							// getBoolean throws, the catch prints it, and the listener is not
							// called.
							if (resultCode == 1) {
								orderNo = jsonObject.getString("orderNo");
								String businessCode = jsonObject.getString("payCenterBusinessCode");
								String payCenterToken = jsonObject.getString("payCenterToken");
								boolean isZhiboCodePay = jsonObject.getBoolean("isZhiboCodePay");
								if(listener!=null) {
									listener.onFinish(orderNo, businessCode, payCenterToken, isZhiboCodePay);
								}
							} else {
								// Other results show the server's errMsg and leave the screen
								// open.
								String errMsg = jsonObject.getString("errMsg");
								DialogUtil.showToast(mContext, errMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(LivingPayActivity.this);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		}));
	}
	// Called once a server order exists, with the order number, the pay center business code and
	// token, and whether codes already paid the order.
	public interface  PayListener {
		void onFinish(String orderNo,String businessCode,String payCenterToken, boolean isZhiboCodePay);
	}
	
	
	/** 返回成功结果并关闭页面 */
	private void close() {
		Intent intent = new Intent();
		mContext.setResult(RESULT_OK, intent);
		finish();
	}

	// Any broadcast with the registered action closes the screen with RESULT_OK; the intent's
	// contents are not read.
	private class PayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			close();
		}

	}

	@Override
	public void onDestroy() {
		try {

			// Wrapped in try because the receiver is registered only when initView ran.
			unregisterReceiver(payReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After returning from WeChat, the order's status is checked with the partner id. Success
		// closes the screen, an error only shows its message, and a dismiss does nothing.
		if (requestCode == Request_Result_Code.WX_PAY) {
			if (pd != null && !pd.isShowing()) {
				pd = pd.show(mContext, "正在返回商户...", true, null);
			}
			ToolsUtil.checkWxBuy(mContext, orderNo, "YOUR_WX_PARTNER_ID",
					new ToolsUtil.PayCallback() {

						@Override
						public void paySuccess() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							DialogUtil.showToast(mContext, "支付成功");
							close();
						}

						@Override
						public void payError(String msg) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							DialogUtil.showToast(mContext, msg);
						}

						@Override
						public void payDismiss() {
						}
					});
			// Reset right after starting the check, so later resumes do not query again.
			requestCode = 0;
		}
	}
}
