/*
 * Runs one SMS billing order. The constructor loads the verification code map and normalises
 * feetype and command. On API 21 and above, a multi-SIM device must hold a SIM whose IMSI has the
 * Unicom prefix, or the order is rejected. For network billing with a valid phone number, the
 * verify type is first fetched from the server, and the reply reaches mResultHandler on the main
 * thread before the uplink SMS is sent. sendSMStoServer builds and validates the uplink bean,
 * hands it to SendSMS and sets hasSendOrderSMS. sendConfirmSMSToServer then allows one
 * confirmation per order SMS. verifyType, upLinkSMSMBean, sendsms and hasSendOrderSMS are the
 * state carried between these steps.
 */
package com.unicom.wounipaysms.duandai;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.unicom.wounipaysms.bean.GetMessageRsp;
import com.unicom.wounipaysms.bean.QueryConsumeReq;
import com.unicom.wounipaysms.bean.UpLinkSMSMBean;
import com.unicom.wounipaysms.bean.WoUniPayInfoBean;
import com.unicom.wounipaysms.delegate.RequestDelegate;
import com.unicom.wounipaysms.dualsimutils.SimInfoProvider;
import com.unicom.wounipaysms.net.AsyncRequest;
import com.unicom.wounipaysms.tools.CommonUtils;
import com.unicom.wounipaysms.tools.DateFormatter;
import com.unicom.wounipaysms.xml.BeanXmlParser;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

/**
 * 单机版类. 启动此类后，实例化该可以发短信
 * 
 */
public class LixianSMS {
	private static final String UNICOM_IMSI_PREFIX = "46001";

	private WoUniPayInfoBean woUniPayInfoBean;
	private UpLinkSMSMBean upLinkSMSMBean;
	private boolean hasSendOrderSMS;
	/**
	 * The map is static, so each new instance replaces it for all instances. It is loaded as a
	 * resource relative to the WoUniPay class.
	 */
	private static HashMap<String, String> mVerCodeMap;
	private Context context;
	private RequestDelegate reqDelegate;
	private SendSMS sendsms;
	private String command = "1";// 默认是单机计费,2---连网计费
	private String cporderid = "";

	private String feetype = "1";

	/**
	 * This value steers getMsg. "1" builds VerifyCode2nd from the CP, app and service IDs, "2"
	 * sets ItfType "2", and any other value sets ItfType "3".
	 */
	private String verifyType = "2";

	private static final int QUERY_VERIFY_TYPE_COMPLETE = 101;
	private static final int QUERY_VERIFY_TYPE_ERROR = 102;
	/**
	 * Bound to the main looper, so the reply is handled on the UI thread whatever thread the
	 * listener was called on.
	 */
	private Handler mResultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case QUERY_VERIFY_TYPE_COMPLETE: {
				WoUniPay.getInstance(context).dismissProgressDialog();
				GetMessageRsp responseText = (GetMessageRsp) msg.obj;
				if (responseText != null) {
					// Success needs HRet "0" and status "00000". Otherwise the status becomes the
					// error code and MENO is appended to the message. An empty verifyType falls
					// back to "2".
					if ("0".equals(responseText.getHRet())) {
						if ("00000".equals(responseText.getstatus())) {
							// 请求成功向服务器发送短信
							verifyType = responseText.getVerifyType();
							if (TextUtils.isEmpty(verifyType))
								verifyType = "2";
							sendSMStoServer();
						} else {
							String code = responseText.getstatus();
							reqDelegate.requestFailed(code, "验证方式查询失败 " + responseText.getMENO());
						}
					} else {
						String code = responseText.getstatus();
						reqDelegate.requestFailed(code, "验证方式查询失败 " + responseText.getMENO());
					}
				} else {
					// A null parse result is reported as code 9999.
					reqDelegate.requestFailed("9999", "验证方式查询失败");
				}
				break;
			}
			case QUERY_VERIFY_TYPE_ERROR:
				WoUniPay.getInstance(context).dismissProgressDialog();
				reqDelegate.requestFailed("9999", "验证方式查询失败");
				break;
			}
		}
	};

	public LixianSMS(WoUniPayInfoBean woUniPayInfoBean, RequestDelegate reqDelegate, Context context) {
		this.context = context;
		this.reqDelegate = reqDelegate;
		this.woUniPayInfoBean = woUniPayInfoBean;
		Class<? extends WoUniPay> payClass = WoUniPay.getInstance(context).getClass();
		// The whole order flow starts inside the constructor, so the delegate can be called before
		// the constructor returns.
		mVerCodeMap = CommonUtils.loadMapFromResource(payClass, "vcode/vCode.txt");

		feetype = woUniPayInfoBean.getFeetype();
		command = woUniPayInfoBean.getCommand();
		if (TextUtils.isEmpty(feetype))
			feetype = "1";
		if (TextUtils.isEmpty(command))
			command = "1";

		// 仅在 Android 5.0 及以上检测双卡状态
		if (Build.VERSION.SDK_INT >= 21) {
			boolean isDualSupprot = isDualSimSupport(context);
			if (isDualSupprot) {
				// An empty pos means no slot was chosen by the caller, so checkDualSimCardState
				// picks the slot from whichever IMSI has the prefix.
				int result = checkDualSimCardState("");
				if (result != 0) {// 至少有一张联通卡
					gotoOrder();
				} else {// 没有联通卡
					notUnicomCard();
				}
			} else {
				gotoOrder();
			}
		} else {
			gotoOrder();
		}
	}

	/**
	 * 是否需要选卡，目前总是返回false
	 */
	private boolean needSelectDefaultSimCard() {
		int result = SimInfoProvider.getInstance(Build.MODEL).getImsiList(context).length;
		if (result == 0 || result == 1) {
			return false;
		}
		return false;
	}

	/**
	 * 检测SIM卡中的联通卡并设置默认卡位置
	 * 
	 * @return 0没有联通卡，1有一张联通卡，2两张都是联通卡
	 */
	private int checkDualSimCardState(String pos) {
		// Only the first two entries are examined. Example: ["46001…", "NO_IMSI"] gives 1 and sets
		// DUAL_DEFAULT_SIM_POS to 0. If two or more entries exist and none has the prefix, the
		// result is 0 and the position is left unchanged. A non-empty pos must be numeric, or
		// Integer.valueOf throws NumberFormatException.
		int returnResult = 0;
		String[] result = SimInfoProvider.getInstance(Build.MODEL).queryImsiList(context);
		if (result.length > 1) {
			if (result[0].startsWith(UNICOM_IMSI_PREFIX) && result[1].startsWith(UNICOM_IMSI_PREFIX)) {
				returnResult = 2; // 2说明双联通卡
				if (!TextUtils.isEmpty(pos))
					WoUniPay.DUAL_DEFAULT_SIM_POS = Integer.valueOf(pos);
			} else if (result[0].startsWith(UNICOM_IMSI_PREFIX)) {// 说明只有第一张卡（sim1）是联通卡
				if (!TextUtils.isEmpty(pos)) {
					returnResult = 1;
					WoUniPay.DUAL_DEFAULT_SIM_POS = Integer.valueOf(pos);
				} else {
					returnResult = 1;
					WoUniPay.DUAL_DEFAULT_SIM_POS = 0;
				}
			}

			else if (result[1].startsWith(UNICOM_IMSI_PREFIX)) {// 说明只有第二张卡（sim2）是联通卡
				if (!TextUtils.isEmpty(pos)) {
					returnResult = 1;
					WoUniPay.DUAL_DEFAULT_SIM_POS = Integer.valueOf(pos);
				} else {
					returnResult = 1;
					WoUniPay.DUAL_DEFAULT_SIM_POS = 1;
				}
			}
		}

		else if (result.length == 1) {

			if (result[0].startsWith(UNICOM_IMSI_PREFIX)) {
				if (!TextUtils.isEmpty(pos)) {
					returnResult = 1;
					WoUniPay.DUAL_DEFAULT_SIM_POS = Integer.valueOf(pos);
				} else {// 只有一张卡且是联通卡
					returnResult = 1;
					WoUniPay.DUAL_DEFAULT_SIM_POS = 0;
				}

			}
		}

		return returnResult;

	}

	/**
	 * 判断设备是否具有双卡
	 * 
	 * @param context
	 * @return
	 */
	private boolean isDualSimSupport(Context context) {
		return SimInfoProvider.getInstance(Build.MODEL).checkMultiSim(context);
	}

	/**
	 * 获得默认的IMSI
	 * 
	 * @param context
	 * @return
	 */
	public static final String getIMSI(Context context) {
		// Unlike getMainImsi, this returns an empty string rather than a placeholder when there is
		// no IMSI.
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String id = mgr.getSubscriberId();
		if (id == null) {
			id = "";
		}
		return id;
	}

	/**
	 * 进入订购流程
	 */
	private void gotoOrder() {
		// Only network billing with a valid phone number goes through the asynchronous verify-type
		// query. Every other case sends the order SMS at once with verifyType "2".
		if (TextUtils.equals("2", command)) {// 连网计费
			String number = woUniPayInfoBean.getPhonenum();
			if (!TextUtils.isEmpty(number) && CommonUtils.isMobileNumber(number)) {// 填写了有效的手机号，先查询验证方式
				queryVerifyType();
			} else {
				verifyType = "2";
				sendSMStoServer();
			}
		} else {
			verifyType = "2";
			sendSMStoServer();// 发送短信
		}
		return;
	}

	/**
	 * 非联通卡，通知支付失败
	 */
	private void notUnicomCard() {
		reqDelegate.requestFailed("9992", "非联通的卡，请换另外的支付方式");
		return;
	}

	/**
	 * 查询验证方式
	 */
	private void queryVerifyType() {
		// The reply arrives through QueryVerifyTypeListener, which forwards it to mResultHandler.
		new QueryConsume(getVerifyTypeReqMsg(), new QueryVerifyTypeListener(), context).queryRequest();
	}

	/**
	 * 获取客户的验证方式
	 * 
	 * @return
	 */
	private QueryConsumeReq getVerifyTypeReqMsg() {
		QueryConsumeReq reqMsg = new QueryConsumeReq();
		reqMsg.setfullCpId(woUniPayInfoBean.getFullCpId());
		reqMsg.setServiceId("");
		reqMsg.setPhonenum(woUniPayInfoBean.getPhonenum());
		reqMsg.setKey(woUniPayInfoBean.getKey());
		return reqMsg;
	}

	/**
	 * 上行信息（非同步）
	 */
	protected void sendSMStoServer() {
		// Fields are checked in order: service phone, then price, then trade name. The first
		// missing one reports its code and stops, so no SendSMS is created and hasSendOrderSMS is
		// left unchanged.
		upLinkSMSMBean = getMsg();
		// 未设置服务电话
		if (TextUtils.isEmpty(upLinkSMSMBean.getServicePhone())) {
			reqDelegate.requestFailed("2235", "未填入客服电话");
			return;
		}
		// 未设置价格
		if (TextUtils.isEmpty(upLinkSMSMBean.getPrice())) {
			reqDelegate.requestFailed("2234", "未填入产品价格");
			return;
		}
		// 未设置交易名称
		if (TextUtils.isEmpty(upLinkSMSMBean.getTradeName())) {
			reqDelegate.requestFailed("2233", "未填入交易名称");
			return;
		}
		/* 发送短信 */
		sendsms = new SendSMS(context, upLinkSMSMBean, reqDelegate);
		sendsms.sendOrderSMSToServer(); // 上行信息
		// This flag permits exactly one later call to sendsms.confirm.
		hasSendOrderSMS = true;
		WoUniPay.getInstance(context).showProgressDialog("请稍候...");
	}

	/**
	 * 获得上行短信
	 * 
	 * @return
	 */
	private UpLinkSMSMBean getMsg() {
		UpLinkSMSMBean xmlMsg = new UpLinkSMSMBean();
		xmlMsg.setVerifyType(verifyType);
		xmlMsg.setCommand(command);
		xmlMsg.setFeeType(feetype);
		xmlMsg.setCPID(woUniPayInfoBean.getCpId());
		xmlMsg.setServiceID(woUniPayInfoBean.getServiceId());
		xmlMsg.setChannelID(woUniPayInfoBean.getChannelId());
		xmlMsg.setAppID(woUniPayInfoBean.getAppId());
		xmlMsg.setMyID(woUniPayInfoBean.getMyId());
		// 设置交易时间为当前机器时间
		Date d = new Date();
		// The trade time comes from the device clock.
		String time = DateFormatter.formatTime(d);
		xmlMsg.setTIME(time);
		// 设置自定义字段
		xmlMsg.setCpcustom(woUniPayInfoBean.getCpcustom());
		// 合作伙伴订单号
		xmlMsg.setCPORDERID(woUniPayInfoBean.getCporderId());

		/** 设置内容过滤类型 */
		if (TextUtils.equals("2", command)) {// 连网计费，设置好相关的字段
			// 内容过滤类型
			xmlMsg.setItfType("1");

			if (TextUtils.equals("1", verifyType)) {
				// The IDs are plainly concatenated. Example: CPID "A", AppID "B" and ServiceID "C"
				// give "ABC", and a null ID becomes the text "null".
				String uCodeCal = xmlMsg.getCPID() + xmlMsg.getAppID() + xmlMsg.getServiceID();
				xmlMsg.setVerifyCode2nd(uCodeCal);
			} else if (TextUtils.equals("2", verifyType)) {
				xmlMsg.setItfType("2");
				xmlMsg.setVerifyCode2nd("");
			} else {
				xmlMsg.setItfType("3");
				xmlMsg.setVerifyCode2nd("");
			}
		} else { // 单机计费
			// 内容过滤类型是2，从本地验证码表中随机取一个
			xmlMsg.setItfType("2");
			// The key picked from mVerCodeMap goes into VerifyCode and its mapped value into
			// VerifyCode2nd, so the two always come from the same map entry.
			String verifyCode = CommonUtils.randomKey(mVerCodeMap);
			xmlMsg.setVerifyCode(verifyCode);
			xmlMsg.setVerifyCode2nd(mVerCodeMap.get(verifyCode));
		}

		xmlMsg.setTradeName(woUniPayInfoBean.getTradeName());
		xmlMsg.setShowDialog(true);
		xmlMsg.setPrice(woUniPayInfoBean.getPrice());
		xmlMsg.setServicePhone(woUniPayInfoBean.getServicePhone());
		xmlMsg.setKey(woUniPayInfoBean.getKey());
		return xmlMsg;
	}

	/**
	 * 查询验证方式返回监听器
	 */
	public class QueryVerifyTypeListener implements AsyncRequest.ResponseListener {
		@Override
		public void onComplete(InputStream in) {
			// The parse result may be null. The handler reports that case as code 9999.
			GetMessageRsp itemList = (GetMessageRsp) BeanXmlParser.parse(GetMessageRsp.class, in);
			Message msg = Message.obtain();
			msg.what = QUERY_VERIFY_TYPE_COMPLETE;
			msg.obj = itemList;
			mResultHandler.sendMessage(msg);
		}

		@Override
		public void onError(Exception e) {
			mResultHandler.sendEmptyMessage(QUERY_VERIFY_TYPE_ERROR);
		}
	}

	/**
	 * 发送确认短信，theKeyWord为验证码
	 */
	public void sendConfirmSMSToServer(String theKeyWord) {
		// theKeyWord must not be null, since trim is called on it. Only network billing with
		// verifyType "1" accepts an empty keyword, and it then uses the VerifyCode2nd built in
		// getMsg.
		if (TextUtils.equals("2", command) && TextUtils.equals("1", verifyType)) {
			// 连网方式并且是上行短信的方式，验证码为空时使用本地生成的验证码
			if (TextUtils.isEmpty(theKeyWord.trim())) {
				if (upLinkSMSMBean != null) {
					theKeyWord = upLinkSMSMBean.getVerifyCode2nd();
				}
			}
		} else {
			// 其他方式必须填入验证码
			if (TextUtils.isEmpty(theKeyWord.trim())) {
				reqDelegate.requestFailed("9982", "验证码为空！");
				return;
			}
		}
		if (sendsms != null) {
			if (hasSendOrderSMS) {
				// The flag is cleared before confirming, so a second call without a new order SMS
				// gets code 2236.
				hasSendOrderSMS = false;
				sendsms.confirm(theKeyWord);
			} else {
				if (reqDelegate != null) {
					reqDelegate.requestFailed("2236", "订购短信尚未发送，不能发送验证短信");
				}
			}
		} else {
			// sendsms is null when sendSMStoServer has not yet created it, for example after a
			// failed field check or while the verify-type query is pending or has failed.
			if (reqDelegate != null) {
				reqDelegate.requestFailed("2238", "验证短信发送异常");
			}
		}
	}

}
