/*
 * Shows a gift's price and name and lets the user pay for an existing order either with WeChat Pay
 * through the SDK or on a web payment page opened in PayWebActivity. The WeChat path builds an
 * OrderBean, asks the unifiedorder endpoint for a prepay_id on a background task, signs a PayReq
 * and hands it to the SDK on the UI thread. Results come back two ways: a "com.alrovia.pay"
 * broadcast, taken as success, or a change on the sc_new_wx_pay_unknown content URI, which runs an
 * orderquery for the same order. Both listeners are registered in onCreate and removed in dismiss,
 * and doResult reports to PayListener before dismissing.
 */
package com.alrovia.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alrovia.PayWebActivity;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.OrderBean;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.wxapi.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GiftPayDialog extends Dialog {
	private Activity mContext;
	/**
	 * Shared by the launch, query and error paths; it is replaced by the dialog that show returns,
	 * and every path dismisses it on the UI thread.
	 */
	private MyProgressDialog pd;
	private TextView tv_pay_price;
	private IWXAPI msgApi = null;
	/**
	 * Non-null only while registered, so the null checks keep registering and unregistering to one
	 * time each.
	 */
	private WxPayUnknownObserver mNewWxPayUnknownObserver;
	/**
	 * Built on each WeChat click; checkWxBuy later reads its order number.
	 */
	private OrderBean wxOrder;
	/**
	 * Written on the worker thread and read by the Runnable posted to the UI thread.
	 */
	private PayReq req;
	private PayReceiver payReceiver;
	private String orderNo;
	private String payCenterBusinessCode;
	private String payCenterToken;
	private GiftEntity gift;
	private PayListener callBack;
	
	/**
	 * callBack must be non-null, since doResult calls it without a check; orderNo,
	 * payCenterBusinessCode and payCenterToken go into the web payment URL.
	 */
	public GiftPayDialog(Activity context,GiftEntity gift,String orderNo,String payCenterBusinessCode, String payCenterToken, PayListener callBack) {
		super(context, R.style.DataDialog);
		this.gift = gift;
		mContext = context;
		msgApi = WXAPIFactory.createWXAPI(mContext, null);
		pd = new MyProgressDialog(mContext);
		this.orderNo = orderNo;
		this.payCenterBusinessCode = payCenterBusinessCode;
		this.payCenterToken = payCenterToken;
		this.callBack = callBack;
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay);
		tv_pay_price = (TextView)findViewById(R.id.tv_pay_price);
		// Two fixed decimals, e.g. a price of 5 shows "5.00" and 0.5 shows "0.50".
		tv_pay_price.setText(Html.fromHtml("<font size=18>￥ </font>"+"<font size=20>"+new DecimalFormat("#0.00").format(gift.Price)+"</font>"));
		((TextView)findViewById(R.id.tv_giftname)).setText("礼物名称:  "+gift.Name);
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.pay_item_wx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					wxOrder = new OrderBean();
					wxOrder.setOrder_number(orderNo);
					wxOrder.setOrder_price(String.valueOf(gift.Price));
					pd = pd.show(mContext, "正在启动微信支付...", true, null);
					// The network round trip runs on the task manager's worker so the UI thread
					// never blocks on it.
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
						@Override
						public void onTaskNumChanged(int size) {
						}
						@Override
						public void execute() {
							try
							{
								String url = String
										.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
								wxOrder.setName("赠送礼物（"+gift.Name+"）");
								// For example, orderNo "A1" and friend id 42 give "7-A1-42".
								String order_product_info = "7-"+orderNo+"-"+SharedUtil.getFriendId(mContext);
								wxOrder.setOrder_product_info(order_product_info);		
								List<NameValuePair> params = ToolsUtil.getPublicParams(mContext);
								// Reads the seventh public parameter by position, so it depends on
								// the order getPublicParams builds; a null value still yields
								// "Android ".
								String deviceInfo = params.get(6).getValue();
								if (deviceInfo != null)
								{
									deviceInfo = "Android " + deviceInfo;
								}
								else
								{
									deviceInfo = "Android ";
								}
								wxOrder.setDevice_info(deviceInfo);
								String entity = Util.genProductArgs(wxOrder);// 请求xml字符串
								byte[] buf = Util.httpPost(url, entity);// 请求微信服务端并获取返回
								String content = new String(buf);
								Map<String, String> xml = Util
										.decodeXml(content);// xml解析为map
								String prepayId = xml.get("prepay_id");// 取得prepayid
								// A missing or empty prepay_id means the order was not created, so
								// only an error toast is shown.
								if (prepayId != null && !prepayId.equals(""))
								{
									// 构造请求
									req = new PayReq();
									req.appId = "WX_APP_ID_PLACEHOLDER";
									req.partnerId = "WX_PARTNER_ID_PLACEHOLDER";// 商家id
									req.prepayId = prepayId;
									req.packageValue = "Sign=WXPay";
									req.nonceStr = Util.genNonceStr();// 随机字符串
									req.timeStamp = String
											.valueOf(Util.genTimeStamp());// 时间戳
									List<NameValuePair> signParams = new LinkedList<NameValuePair>();
									signParams.add(new BasicNameValuePair("appid",
											req.appId));
									signParams.add(new BasicNameValuePair(
											"noncestr", req.nonceStr));
									signParams.add(new BasicNameValuePair("package",
											req.packageValue));
									signParams.add(new BasicNameValuePair(
											"partnerid", req.partnerId));
									signParams.add(new BasicNameValuePair(
											"prepayid", req.prepayId));
									signParams.add(new BasicNameValuePair(
											"timestamp", req.timeStamp));
									// The signature covers the six fields above, with keys added
									// in alphabetical order.
									req.sign = Util.genSign(signParams);// 签名
									signParams.add(new BasicNameValuePair("sign",
											req.sign));
									// The progress dialog and the SDK call are handled on the UI
									// thread, reached through a view's post.
									tv_pay_price.post(new Runnable() {
										@Override
										public void run() {
											if(pd != null && pd.isShowing())
												pd.dismiss();
											// The app id is registered just before sendReq, which
											// the SDK needs to route the request.
											msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
											msgApi.sendReq(req);// 开始请求支付
										}
									});
								}
								else
								{
									showPayError("微信支付启动失败，请稍后重试");
								}
							}catch(Exception ex)
							{
								ex.printStackTrace();
								showPayError("微信支付启动失败，请稍后重试");
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.pay_item_web).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent();
				webIntent.setClass(mContext, PayWebActivity.class);
				// The order number, business code and token are passed to the page as query
				// parameters.
				webIntent.putExtra("pay_url", URL.BaseInterface_User+"/PayCenter/PayModel/WapAliPay/RedirectWapAliPay.aspx?"
						+ "orderNo="+orderNo+"&businessCode="+payCenterBusinessCode+"&token="+payCenterToken);
				webIntent.putExtra("bookbean", new BookBean());
				mContext.startActivity(webIntent);
			}
		});
		// Registered here so a payment result can reach the dialog while it is open.
		registerReceiver();
	}
	
	private void registerReceiver() {
		if(payReceiver==null){
			payReceiver = new PayReceiver();
			IntentFilter filter = new IntentFilter();
            filter.addAction("com.alrovia.pay");
            // From Android 13 the receiver is registered as not exported, so other apps cannot
            // send it this action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(payReceiver, filter);
            }
		}
		if(mNewWxPayUnknownObserver == null){
			mNewWxPayUnknownObserver = new WxPayUnknownObserver(new Handler());
			// Passing true also reports changes to URIs below this one.
			mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_wx_pay_unknown"), true,
					mNewWxPayUnknownObserver);
		}
	}
	
	/**
	 * Back presses and outside touches cancel through dismiss as well, so the listeners are always
	 * released here.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		unRegisterReceiver();
	}
	
	private void unRegisterReceiver() {
		// Fields are cleared so a second dismiss does not unregister again, which for the receiver
		// would throw.
		if (mContext != null && mNewWxPayUnknownObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mNewWxPayUnknownObserver);
			mNewWxPayUnknownObserver = null;
		}
		if(mContext!=null && payReceiver!=null){
			mContext.unregisterReceiver(payReceiver);
			payReceiver = null;
		}
	}
	
	private class WxPayUnknownObserver extends ContentObserver{
        
        public WxPayUnknownObserver(Handler handlerInit) {
            super(handlerInit);
        }
        
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            
            checkWxBuy();
        }
    }
	
	private class PayReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action counts as a paid order; the intent's contents are not
			// read.
			doResult(false);
		}
	}
	
	private void checkWxBuy() {
		// The progress dialog is shown only if it is not already up, for example after a launch
		// that is still running.
		if(pd!=null&&!pd.isShowing())
			pd = pd.show(mContext, "正在返回商户...", true, null);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int size) {
			}

			@Override
			public void execute() {
				try{
					String status = "";
					String url = String
							.format("https://api.mch.weixin.qq.com/pay/orderquery");
					// Queries the order that the WeChat click handler set in wxOrder.
					String entity = Util.genOrderQueryArgs(
							wxOrder.getOrder_number(),
							"WX_PARTNER_ID_PLACEHOLDER");
					Logger.e("PayGift", "查询购买订单" + wxOrder.getOrder_number());
					byte[] buf = Util.httpPost(url, entity);
					String content = new String(buf);
					Map<String, String> xml = Util.decodeXml(content);
					String trade_state = xml.get("trade_state");
					if (trade_state != null && !trade_state.equals("")) {
						// SUCCESS ends the flow through doResult, which reports to the listener
						// and closes the dialog.
						if (trade_state.equals("SUCCESS")) {
							DialogUtil
									.showToast(mContext,
											"支付成功");
							doResult(false);
							return;
						}
						
						// Any other state is mapped to a label; an unknown state leaves it empty,
						// so the toast ends after "订单状态：".
						if (trade_state.equals("REFUND"))
							status = "转入退款";
						else if (trade_state.equals("NOTPAY"))
							status = "未支付";
						else if (trade_state.equals("CLOSED"))
							status = "已关闭";
						else if (trade_state.equals("REVOKED"))
							status = "已撤销";
						else if (trade_state.equals("USERPAYING"))
							status = "用户支付中";
						else if (trade_state.equals("PAYERROR"))
							status = "支付失败";
						final String result = status;
						tv_pay_price.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								DialogUtil
										.showToast(mContext,
												"订单状态：" + result);
							}
						});
					} else {
						tv_pay_price.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								DialogUtil
										.showToast(
												mContext,
												"网络异常,订单未同步。请重新登录同步购买记录，如有问题，联系客服");
							}
						});
					}
				}catch(Exception ex)
				{
					ex.printStackTrace();
					showPayError("网络异常,订单未同步。请重新登录同步购买记录，如有问题，联系客服");
				}
			}
		});
	}
	
	public interface PayListener{
		/**
		 * Every call in this class passes false for needRefresh.
		 */
		void onPaySuccess(GiftEntity gift, boolean needRefresh);
	}
	
	/**
	 * Posts to the UI thread, so the worker-thread catch blocks can call it safely.
	 */
	private void showPayError(final String msg){
		tv_pay_price.post(new Runnable() {
			@Override
			public void run() {
				if(pd != null && pd.isShowing())
					pd.dismiss();
				DialogUtil.showToast(mContext, msg);
			}
		});
	}
	
	/**
	 * The listener runs before dismiss, so the receiver is still registered while the callback
	 * executes.
	 */
	private void doResult(boolean needRefresh){
		callBack.onPaySuccess(gift, needRefresh);
		dismiss();
	}
}
