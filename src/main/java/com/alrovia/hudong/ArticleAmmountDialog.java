/*
 * Shows a dialog for tipping an article. The user picks one of three preset amounts or types their
 * own, and the dialog then pays from the account balance, through WeChat Pay, or through a web
 * payment page. When the dialog is created it requests the balance, and setViewState switches the
 * visible pay rows by comparing the balance with getPayMoney. A WeChat payment stores its order in
 * wxOrder, and a later content-change notification makes checkWxBuy query that order's state. A
 * broadcast, a confirmed WeChat order or a successful balance payment each report success to
 * PaySuccessListener and close the dialog after 500 ms.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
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
 * The dialog binds to an Activity because it starts other activities, including one started for a
 * result, and registers its receiver and observer on that Activity.
 */
@SuppressLint("SimpleDateFormat")
public class ArticleAmmountDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView tv_top_title,tv_sure_data,tv_user_money;
	private TextView tv_money_1,tv_money_2,tv_money_3;
	private EditText ed_content;
	private LinearLayout pay_item_web,pay_item_wx;
	private LinearLayout ll_user_charge,ll_pay_yue,ll_pay_other;

	private Activity mContext;
	/**
	 * Holds the selected amount: 1, 2 and 3 are the preset buttons and 4 is the custom amount
	 * typed into ed_content; getPayMoney turns this value into money.
	 */
	private int paystate;
	private MyProgressDialog pd;
	PayReq req;
	IWXAPI msgApi = null;
	/**
	 * Created only when a WeChat payment starts; WxPayUnknownObserver checks it so that a content
	 * change with no WeChat order in progress does nothing.
	 */
	private OrderBean wxOrder = null;

	private PayReceiver payReceiver;
	
	/**
	 * Starts at -1 until the balance request succeeds; each check here treats a value of zero or
	 * below as having no usable balance.
	 */
	private double yue;
	
	private PaySuccessListener listener;
	
  /**
   * InputFilter applied to ed_content; the TextWatcher below is what trims the digits, and this
   * filter only ever returns null or a shortened slice of the typed source.
   */
  InputFilter lengthfilter = new InputFilter() {  
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
            // 删除等特殊字符，直接返回   
        	CharSequence layout = null;
        	if("".equals(source.toString())){  
            }else{  
                String dValue = dest.toString();  
                String[] splitArray = dValue.split("//.");  
                if(splitArray.length>1){  
                    String dotValue = splitArray[1];  
                    int diff = (dotValue.length()+1)-2;//2是保留2位小数  
                    if(diff > 0 ){  //保留两位小数
                    	layout = source.subSequence(start, end-diff);
                    }  
                }    
            }
            // A null return keeps the typed text as it is; a non-null return replaces the inserted
            // source.
            return layout;
        }  
    };  

	/**
	 * The WeChat API object and the progress dialog are created here, before onCreate, so the
	 * click handlers and background tasks can use them at any time; paystate 1 makes the 0.88
	 * preset the default.
	 */
	public ArticleAmmountDialog(Activity context, int theme,String ArticleId,String ArticleName,PaySuccessListener PaySuccessListener) {
		super(context,theme);
		this.listener = PaySuccessListener;
		mContext = context;
		msgApi = WXAPIFactory.createWXAPI(mContext, null);
		pd = new MyProgressDialog(mContext);
		this.articleId = ArticleId;
		this.articleName = ArticleName;
		this.yue = -1;
		this.paystate = 1;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private String articleId,articleName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_articleammount);
		
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setOnClickListener(this);
		
		pay_item_web = (LinearLayout) findViewById(R.id.pay_item_web);
		pay_item_web.setOnClickListener(this);
		pay_item_wx = (LinearLayout) findViewById(R.id.pay_item_wx);
		pay_item_wx.setOnClickListener(this);
		tv_sure_data = (TextView) findViewById(R.id.tv_sure_data);
		tv_sure_data.setOnClickListener(this);

		ll_user_charge = (LinearLayout)findViewById(R.id.ll_user_charge);
        tv_user_money = (TextView)findViewById(R.id.tv_user_money);

        ed_content = (EditText)findViewById(R.id.ed_content);
        // Trims the custom amount to at most 6 integer digits and 2 decimals by writing the
        // shortened text back. That setText runs this callback again on the shorter text, which
        // then passes. Any exception is swallowed, so bad input only leaves the text as typed.
        ed_content.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					String  dValue = s.toString();  
		            boolean b = true;
		             // Example: "1234567.891" splits into "1234567" and "891". The integer part is
		             // cut to "123456", giving "123456.891", and then one extra decimal is
		             // removed, giving "123456.89".
		             String[] splitArray = dValue.split("\\.");  
		             if(splitArray.length>1){  
		            	 String intValue = splitArray[0];
		            	 if(intValue.length()>6){
                             dValue = dValue.replace(intValue, intValue.substring(0,6));
		            		 ed_content.setText(dValue);
                             b = false;
		            	 }
		                 String dotValue = splitArray[1];  
		                 // diff is the number of decimals beyond two; "12.345" gives diff 1, and
		                 // the last character is cut to leave "12.34".
		                 int diff = (dotValue.length())-2;//2是控制保留2位小数  
		                 if(diff > 0 ){  
		                     String v = dValue.substring(0, dValue.length()-diff);//保留两位
		                     ed_content.setText(v);  
		                     b = false;
		                 }  
		             }else{  
		            	 // This branch has no fractional part, so only the total length is capped;
		            	 // "12345678" becomes "123456".
		            	 int length = 6;//保留6位整数7位总长度
		            	 if(dValue.indexOf(".")>0){
		            		 length = length + 1;
		            	 }
		            	 if(dValue.length()>length){
                             dValue = dValue.substring(0, length);
		            		 ed_content.setText(dValue);
                             b = false;
		            	 }
		             }  
		             // The caret goes after the inserted text when nothing was cut and back to the
		             // insert position when the text was rewritten, so it never points past the
		             // shortened text.
		             CharSequence text = ed_content.getText();  
		             if(text instanceof Spannable){  
		            	 Spannable spanText = (Spannable)text;  
		            	 if(b){
		            		 Selection.setSelection(spanText, start+count);
		            	 }else{
		            		 Selection.setSelection(spanText, start);
		            	 }
		             }
		             try{
		            	 // Any positive custom amount switches to paystate 4 and un-highlights all
		            	 // three presets. Empty or unparsable text throws here and is ignored,
		            	 // which leaves the previous selection in place.
		            	 if(Double.parseDouble(ed_content.getText().toString())>0){
		            		  paystate = 4;
		            		  tv_money_1.setBackgroundResource(R.drawable.btn_background_normal);
		            		  tv_money_2.setBackgroundResource(R.drawable.btn_background_normal);
		            		  tv_money_3.setBackgroundResource(R.drawable.btn_background_normal);
		            	 }
		             }catch (Exception e) {
					}
		             // Runs after every edit so the pay rows follow the new amount.
		             setViewState();
				}catch (Exception e) {
				}
			}   
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}   
			public void afterTextChanged(Editable s) {} 
		});  

        // setFilters replaces any filters the layout declared, for example a maxLength, with this
        // single filter.
        ed_content.setFilters(new InputFilter[] { lengthfilter }); 
        
        tv_money_1 = (TextView)findViewById(R.id.tv_money_1);
        tv_money_1.setOnClickListener(this);
        tv_money_2 = (TextView)findViewById(R.id.tv_money_2);
        tv_money_2.setOnClickListener(this);
        tv_money_3 = (TextView)findViewById(R.id.tv_money_3);
        tv_money_3.setOnClickListener(this);
        
        ll_pay_other = (LinearLayout)findViewById(R.id.ll_pay_other);
        ll_pay_yue = (LinearLayout)findViewById(R.id.ll_pay_yue);
        
        // Matches the default chosen in the constructor by highlighting the first preset.
        paystate = 1;
        tv_money_1.setBackgroundResource(R.drawable.btn_background_choose);
		tv_money_2.setBackgroundResource(R.drawable.btn_background_normal);
		tv_money_3.setBackgroundResource(R.drawable.btn_background_normal);
        
		initYue();
		
	    // The observer watches Config.wxPayUnknown, including child URIs, and dismiss unregisters
	    // it; the null check stops a second registration if onCreate runs again.
	    if (mNewWxPayUnknownObserver == null) {
	    	mNewWxPayUnknownObserver = new WxPayUnknownObserver(new Handler());

	    	mContext.getContentResolver().registerContentObserver(
	    			Config.wxPayUnknown, true, mNewWxPayUnknownObserver);
	    }
		
	    // Receives "com.alrovia.article" broadcasts on the host Activity, and dismiss unregisters
	    // it.
	    payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alrovia.article");
		mContext.registerReceiver(payReceiver, filter);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (mNewWxPayUnknownObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mNewWxPayUnknownObserver);
			mNewWxPayUnknownObserver = null;
		}
		if (payReceiver != null) {
			mContext.unregisterReceiver(payReceiver);
			payReceiver = null;
		}
	}
	
             //初始化余额
	private void initYue() {

		// Without a stored user id the dialog closes at once. Otherwise it POSTs the id with an
		// MD5 token built from "QueryYuE_", the id and a salt, and stores the parsed balance in
		// yue.
		String userId = SharedUtil.getFriendId(mContext);
		if(userId == null || userId.equals("")){dismiss();return;}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userId);
		String token = MD5Util.md5To32("QueryYuE_" + userId + "_YOUR_TOKEN_SALT");
		params.put("token", token);
		SCApplication.mQueue.add(new PostResquest(
				params,
				Request.Method.POST,
				"http://app.learning-portal.example/app/UserHandler/UserAccount.ashx?method=QueryYuE",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String temp = NetUtil.JSONTokener(response);
						String data = ParserJson.getYue(temp);
						try{
							// If the parsed value is not a number, yue keeps its previous value
							// (-1 before any success), but the view is still refreshed.
							yue = Double.parseDouble(data);
						}catch (Exception e) {
						}
						setViewState();
						}
					}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.showToast(mContext, "账户余额获取失败，请重试");
					}
				}));
	}
	
             
             //控制界面显示
	private void setViewState() {	
		// With a balance, the balance line is shown. The balance-only row appears when the amount
		// due does not exceed the balance, and the third-party rows appear otherwise. Example:
		// with a balance of 5, the 5.88 preset shows the other pay options and the 0.88 preset
		// shows the balance row.
		if(yue>0){//有余额
			ll_user_charge.setVisibility(View.VISIBLE);//显示可用余额
            String msg = "<font color=#333333>使用账户余额(可用余额为</font><font color=#cc0000>¥" + yue + "</font><font color=#333333>)</font>";  
            tv_user_money.setText(Html.fromHtml(msg));
            double payMoney = getPayMoney();
            double shouldpay = payMoney - yue;
            if(shouldpay>0){
            	ll_pay_yue.setVisibility(View.GONE);
            	ll_pay_other.setVisibility(View.VISIBLE);
            }else{
            	ll_pay_yue.setVisibility(View.VISIBLE);
            	ll_pay_other.setVisibility(View.GONE);
            }
		}else{//没有余额
			ll_user_charge.setVisibility(View.GONE);//不显示可用余额
			ll_pay_yue.setVisibility(View.GONE);
        	ll_pay_other.setVisibility(View.VISIBLE);
		}
	}
	
             //获取应该支付的金额
	private double getPayMoney() {
		// Maps paystate to a price: 0.88, 5.88 and 8.88 for the presets, the parsed text for 4,
		// and 0.01 when the custom text does not parse or paystate has any other value.
		double money = 0;
		if(paystate==1){
			money = 0.88;
		}else if(paystate==2){
			money = 5.88;
		}else if(paystate==3){
			money = 8.88;
		}else{
			if(paystate==4){
				try{
					String data = ed_content.getText().toString();
					money = Double.parseDouble(data);
					return money;
				}catch (Exception e) {}
			}
			money = 0.01;
		}
		return money;
	}

	/**
	 * The three preset buttons share one pattern: set paystate, highlight only the chosen button,
	 * hide the keyboard, and recompute the pay rows. The pay buttons charge only what the balance
	 * does not cover.
	 */
	@Override
	public void onClick(View v) {
		if(v == tv_money_1){
			paystate = 1;
			tv_money_1.setBackgroundResource(R.drawable.btn_background_choose);
			tv_money_2.setBackgroundResource(R.drawable.btn_background_normal);
			tv_money_3.setBackgroundResource(R.drawable.btn_background_normal);
			ToolsUtil.hideSoftKeyboard(mContext, ed_content);
			setViewState();
		}else if(v == tv_money_2){
			paystate = 2;
			tv_money_1.setBackgroundResource(R.drawable.btn_background_normal);
			tv_money_2.setBackgroundResource(R.drawable.btn_background_choose);
			tv_money_3.setBackgroundResource(R.drawable.btn_background_normal);
			ToolsUtil.hideSoftKeyboard(mContext, ed_content);
			setViewState();
		}else if(v == tv_money_3){
			paystate = 3;
			tv_money_1.setBackgroundResource(R.drawable.btn_background_normal);
			tv_money_2.setBackgroundResource(R.drawable.btn_background_normal);
			tv_money_3.setBackgroundResource(R.drawable.btn_background_choose);
			ToolsUtil.hideSoftKeyboard(mContext, ed_content);
			setViewState();
		}else if(v == tv_top_title){
			dismiss();
		}else if(v == pay_item_wx){
			// The shortfall is clamped at zero. Example: with a balance of 5 and the 5.88 preset,
			// WeChat is charged the remaining difference; with a balance of 10, the balance pays
			// the whole amount.
			double payMoney = getPayMoney();
			double shouldpay = payMoney - yue;
			if(shouldpay<0){
				shouldpay = 0;
			}
			if(shouldpay>0){//余额不足调用其他支付
				/*微信*/
				try {
					//1//计算支付金额改为余额后要付的价格
					wxOrder = new OrderBean();
					//2//获取独立订单号
					String Order_number = getOrder_number();
					wxOrder.setOrder_number(Order_number);
					wxOrder.setOrder_price(String.valueOf(shouldpay));
					wxOrder.setName("打赏文章--" + articleName);
					callWx(wxOrder, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{//余额足够
				YueEPay();
			}
		}else if(v == pay_item_web){
			double payMoney = getPayMoney();
			double shouldpay = payMoney - yue;
			if(shouldpay<0){
				shouldpay = 0;
			}
			
			// The web page receives both the full tip (articleAmmount) and the part left for
			// third-party payment (thirdPayAmmount), so the server can take the rest from the
			// balance.
			if(shouldpay>0){
				Intent intent = new Intent();
				intent.setClass(mContext, RechargePayWebActivity.class);
				// Tourists and users without a stored id are sent as "0".
				String UserId = "0";
				if (!SharedUtil.getTourist(mContext)) {
					if (SharedUtil.getFriendId(mContext) != null
							&& !SharedUtil.getFriendId(mContext).equals("")) {
						UserId = SharedUtil.getFriendId(mContext);
					}
				}
				String thirdPayAmmount = String.valueOf(shouldpay);
				// The token is an upper-case MD5 of user id, article id, full amount and
				// third-party amount joined by underscores plus a salt, so it must be recomputed
				// whenever any of these query values changes.
				String token = MD5Util.md5To32(UserId+"_"+articleId+"_"+String.valueOf(payMoney)+"_"+thirdPayAmmount+"_YOUR_TOKEN_SALT").toUpperCase();
				intent.putExtra(
						"pay_url",
						"http://app.learning-portal.example/Article/ArticleAliPayHandle.ashx" + "?method=DoReward" + "&UserId="+UserId + "&thirdPayAmmount="+thirdPayAmmount + "&articleAmmount="+String.valueOf(payMoney) + "&articleId="+articleId + "&token="+token + "&deviceNo=android");
				intent.putExtra("pay_type", "article");
				mContext.startActivity(intent);
			}else{
				YueEPay();
			}
		}else if(v == tv_sure_data){
			YueEPay();
		}
	}
	
	/**
	 * Shows a progress dialog and runs the WeChat order query on the task manager's background
	 * thread. UI updates for the failure branches are posted to the main thread through
	 * pay_item_wx.
	 */
	private void checkWxBuy() {

		pd = pd.show(mContext,
				"正在返回商户...", true, null);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			// 这个方法会在任务数发生变化的时候调用
			@Override
			public void onTaskNumChanged(int taskNum){

			}

			// 这个方法会使用异步线程的方式调用
			@Override
			public void execute() {
				try {
					String url = String
							.format("https://api.mch.weixin.qq.com/pay/orderquery");
					// Builds the query arguments from wxOrder, which was set in onClick before
					// callWx ran.
					String entity = Util.genOrderQueryArgs(wxOrder);
					Log.e("打赏", "查询购买订单" + wxOrder.getOrder_number());

					byte[] buf = Util.httpPost(url, entity);

					String content = new String(buf);

					Map<String, String> xml = Util.decodeXml(content);
					String trade_state = xml.get("trade_state");
					// A missing or empty trade_state is reported as a network error.
					if (trade_state == null || trade_state.equals("")) {
						pay_item_wx.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								DialogUtil.showToast(mContext,
										"网络异常,请检查网络后重试");
							}
						});
					} else {
						String msg = "";
						// On SUCCESS the listener is told and the dialog closes 500 ms later
						// through tv_sure_data's handler.
						if (trade_state.equals("SUCCESS")) {
							DialogUtil.showToast(mContext, "多谢这位看官的打赏，您的支持就是我们的动力！");
							listener.PaySuccess(true);
							tv_sure_data.postDelayed(new Runnable(){
							    @Override
							    public void run() {
									dismiss();
							    }
							}, 500);
						} else {
							// Each known WeChat state gets a readable label for the failure toast;
							// an unlisted state gives an empty label.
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
							// Copied into a final local so the posted Runnable can read it.
							final String result = msg;
							pay_item_wx.post(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									DialogUtil.showToast(
											mContext, "打赏失败,订单状态：" + result);
								}
							});
						}
					}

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
	 * Non-null only between onCreate and dismiss.
	 */
	private WxPayUnknownObserver mNewWxPayUnknownObserver = null;

	/**
	 * Runs on the Handler passed in at construction, which was created on the thread that ran
	 * onCreate.
	 */
	class WxPayUnknownObserver extends ContentObserver {

		public WxPayUnknownObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Any change under Config.wxPayUnknown triggers an order query, but only after this
			// dialog has started a WeChat order.
			if (wxOrder != null) {
				checkWxBuy();
			}
		}
	}

     //微信支付
	private void callWx(final OrderBean orderbean, final int type) {
		// Creates the WeChat prepay order on a background thread, then builds and signs a PayReq
		// and sends it to the WeChat app from the main thread.
		pd = pd.show(mContext, "正在启动微信支付...", true,
				null);

		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			// 这个方法会在任务数发生变化的时候调用
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			// 这个方法会使用异步线程的方式调用
			@Override
			public void execute() {
				try {
					String url = String
							.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
					
					String UserId = "0";
					if (!SharedUtil.getTourist(mContext)) {
						if (SharedUtil.getFriendId(mContext) != null
								&& !SharedUtil.getFriendId(mContext).equals("")) {
							UserId = SharedUtil.getFriendId(mContext);
						}
					}
					// The product info is "6-price-articleId-userId"; for example, a price of 0.88
					// for article 12 by a tourist gives "6-0.88-12-0".
					String order_product_info = 6+"-"+orderbean.getOrder_price()+"-"+articleId+"-"+UserId;
					orderbean.setOrder_product_info(order_product_info);
					String device_info = "Android ";
					// Reads the value of the seventh entry in the public parameter list; if it is
					// null, the device info stays "Android ".
					String device = ToolsUtil.getPublicParams(mContext).get(6).getValue();
					if(device != null){
						device_info += device;
					}
					orderbean.setDevice_info(device_info);
					String entity = Util.genProductArgs(orderbean);
					byte[] buf = Util.httpPost(url, entity);

					String content = new String(buf);

					Map<String, String> xml = Util.decodeXml(content);
					String prepay_id = xml.get("prepay_id");
					Logger.i("打赏", "生成prepay_id：" + prepay_id);
					// Without a prepay_id, no payment request can be built, so the task stops
					// after the toast.
					if (prepay_id == null || prepay_id.equals("")) {
						pay_item_wx.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								DialogUtil.showToast(mContext, "启动微信支付失败,请重试");
							}
						});
						return;
					}
					// packageValue "Sign=WXPay" and the fresh nonce and timestamp are among the
					// signed fields below, so none of them may change after genSign runs.
					req = new PayReq();
					req.appId = "YOUR_WX_APP_ID";
					req.partnerId = "YOUR_WX_PARTNER_ID";
					req.prepayId = prepay_id;
					req.packageValue = "Sign=WXPay";
					req.nonceStr = Util.genNonceStr();
					req.timeStamp = String.valueOf(Util.genTimeStamp());

					// The six signed fields are added in ascending key order: appid, noncestr,
					// package, partnerid, prepayid and timestamp.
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

					// registerApp is called just before sendReq because the API object was created
					// without an app id.
					pay_item_wx.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							msgApi.registerApp("YOUR_WX_APP_ID");
							msgApi.sendReq(req);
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
     
     //获取随机订单号
	private String getOrder_number() {
		// Produces a 16-character order number, for example 14 timestamp digits followed by "07".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		return date + getRandom(2);
	}

	/**
	 * Returns n random decimal digits, each drawn on its own from 0 to 9; n of zero or less
	 * returns an empty string.
	 */
	private String getRandom(int n) {
		String str = "";
		for (int i = 0; i < n; i++) {
			int random = (int) (Math.random() * 10);
			str += String.valueOf(random);
		}
		return str;
	}
	
	/**
	 * Every broadcast with the registered action counts as a successful tip: toast, listener
	 * callback and a dismiss delayed by 500 ms. The intent's contents are not read.
	 */
	private class PayReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
			DialogUtil.showToast(mContext, "多谢这位看官的打赏，您的支持就是我们的动力！");
			listener.PaySuccess(true);
			tv_sure_data.postDelayed(new Runnable(){
			    @Override
			    public void run() {
					dismiss();
			    }
			}, 500);
		}
	}

	/**
	 * Implemented by the caller to learn that a tip has been paid; each call here passes true.
	 */
	public interface PaySuccessListener {
		/**
		 * 购买成功回调
		 */
		public void PaySuccess(Boolean isSuccess);
	}
	
	/**
	 * Returns silently when no positive balance is known. If the balance is short, it opens the
	 * recharge screen; otherwise it pays the whole tip from the balance in two chained requests.
	 */
	private void YueEPay() {
		if(yue<=0){
			return;
		}
		double payMoney = getPayMoney();
		double shouldpay = payMoney - yue;
		if(shouldpay>0){//余额不足
			Intent intent = new Intent(mContext, ReCharge.class);
			intent.putExtra("yue", yue);
			intent.putExtra("LEFT_TITLE", "返回");
			// Request code 37 identifies this recharge in the Activity's onActivityResult; the
			// current balance goes along as the "yue" extra.
			mContext.startActivityForResult(intent, 37);	
			DialogUtil.showToast(mContext, "账户余额不足，请先充值");
		}else{
			//进度框未显示时才显示
			if (pd != null) {
				// The show call is skipped while a progress dialog is already visible, so two
				// overlapping pay taps do not stack dialogs.
				if (!pd.isShowing()) {
					pd = pd.show(mContext, "正在打赏, 请稍后...", true, null);
				}
			}

			// 先获取服务器时间
			Map<String, String> params = new HashMap<String, String>();
			SCApplication.mQueue.add(new PostResquest(
					params,
					Request.Method.POST,
					"http://app.learning-portal.example/onemachine/Maker.ashx?method=GetSysTime",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								String temp = NetUtil.JSONTokener(response);
								JSONObject jsonObject = new JSONObject(temp);
								if (jsonObject == null || !jsonObject.has("time")) {
									DialogUtil.showToast(
											mContext, "打赏超时");
									pd.dismiss();
									return;
								}
								
								// The server's time is used instead of the device clock for the
								// timestamp that goes into the reward token. If "time" is missing,
								// or the value does not parse as yyyy-MM-dd HH:mm:ss, the result
								// is an "打赏超时" toast.
								String time = jsonObject.getString("time");

								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date date = simpleDateFormat.parse(time);
								long timeStemp = date.getTime();
								
								Map<String, String> params = new HashMap<String, String>();
								params.put("articleId", articleId);//打赏文章id
								params.put("articleAmmount", String.valueOf(payMoney));//打赏金额
								params.put("userId", SharedUtil.getFriendId(mContext));
								params.put("device", "android");
								params.put("payType", "6");
								String timeStamp = String.valueOf(timeStemp);
								params.put("timeStamp", timeStamp);
								// The token is an upper-case MD5 of articleId, amount, userId,
								// "6", "android" and the server timestamp joined by underscores
								// plus a salt, in the same order as the params above.
								params.put("token", MD5Util.md5To32(articleId+"_"+String.valueOf(payMoney)+"_"+SharedUtil.getFriendId(mContext)+"_"+"6"+"_"+"android"+"_"+timeStamp+"_YOUR_TOKEN_SALT").toUpperCase());
								PostResquest.LogURL("打赏", "http://app.learning-portal.example/Article/ArticleReward.ashx?action=AddArticleReward2", params, "打赏接口");

								SCApplication.mQueue
										.add(new PostResquest(
												params,
												Request.Method.POST,
												"http://app.learning-portal.example/Article/ArticleReward.ashx?action=AddArticleReward2",
												new Response.Listener<String>() {
													@Override
													public void onResponse(
															String response) {
														try {
															String temp = NetUtil
																	.JSONTokener(response);
															String[] result = ParserJson.getCreateGroupResult(temp);
															// Only "1" in the first result slot counts as
															// success; anything else shows a failure toast, and
															// the progress dialog is closed on both paths.
															if(result[0].equals("1")){
																DialogUtil
																.showToast(
																		mContext,
																		"多谢这位看官的打赏，您的支持就是我们的动力！");
																listener.PaySuccess(true);
																tv_sure_data.postDelayed(new Runnable(){
																    @Override
																    public void run() {
																		dismiss();
																    }
																}, 500);
															}else{
																DialogUtil
																.showToast(
																		mContext,
																		"打赏不成功");
															}
															pd.dismiss();
														} catch (Exception e) {
															pd.dismiss();
															DialogUtil.showToast(mContext, "打赏结果获取失败");
														}
													}
												}, new Response.ErrorListener() {
													@Override
													public void onErrorResponse(
															VolleyError error) {
														PostResquest
																.showError(mContext);
														pd.dismiss();
													}
												}));

							} catch (Exception e) {
								pd.dismiss();
								DialogUtil.showToast(mContext, "打赏超时");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtil.showToast(
									mContext, "打赏超时");
							pd.dismiss();
						}
					}));

		}
	}

	/**
	 * 刷新用户余额
	 */
	public void refleshYue() {
		// Re-requests the balance, and setViewState redraws the pay rows when the response
		// arrives.
		initYue();
	}
}
