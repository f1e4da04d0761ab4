/*
 * Process-wide singleton that holds the latest Context, a progress dialog and notice dialogs, and
 * starts the network requests for paying and unsubscribing. payAsDuanDai stores the bean and
 * delegate and runs QueryAccodeRequest. On code "0000" it saves the returned data as SendSMS's
 * server-supplied address, then builds a LixianSMS through a main-looper Handler. sendConfirmSMS
 * later forwards the verification code to that object. quitOrder runs QuitOrderRequest and maps
 * its JSON reply to delegate calls. The notice dialog methods read the bean and delegate set by
 * payAsDuanDai, so that call must come first.
 */
package com.unicom.wounipaysms.duandai;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.unicom.wounipaysms.net2.AsyncRequest;
import com.unicom.wounipaysms.net2.BaseRequest;
import com.unicom.wounipaysms.net2.QueryAccodeRequest;
import com.unicom.wounipaysms.net2.QuitOrderRequest;
import com.unicom.wounipaysms.bean.NoticeDialogBean;
import com.unicom.wounipaysms.bean.QuitOrderInfoBean;
import com.unicom.wounipaysms.bean.WoUniPayInfoBean;
import com.unicom.wounipaysms.delegate.RequestDelegate;
import com.unicom.wounipaysms.dialog.NoticeDialog;
import com.unicom.wounipaysms.dialog.OnBackKeyListener;
import com.unicom.wounipaysms.net.NetworkStatus;
import com.unicom.wounipaysms.tools.AppConfig;

import org.json.JSONObject;

public class WoUniPay {
	private static String TAG = "WoUniPay";
	private static WoUniPay instance;

	public static final int iSDKType = 0;

	public static final boolean isDebug = false;

	public static final boolean forcedShowDialog = true;

	public static String dianboFeeType = "1";

	public static String baoyueFeeType = "13";

	public static String tuidingFeeType = "14";

	/**
	 * -1 means SendSMS picks no SIM; any other value is passed to SimInfoProvider.getSimRowId.
	 */
	public static int DUAL_DEFAULT_SIM_POS=-1;
	
	/**
	 * Static and overwritten on every getInstance call, so dialogs use the context from the most
	 * recent call.
	 */
	private static Context mContext;

	private NoticeDialog noticeDialog;

	private ProgressDialog dialog;

	/**
	 * The instance is created on the first call only, but mContext is replaced on every call.
	 */
	public static WoUniPay getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new WoUniPay();
		}
		return instance;
	}

	public void setServicesAddress(String ip, int port) {
		// Joins ip and port into an http URL with the servicedata.do path, ending in a query mark.
		AppConfig.SERVICE_URL_PRIMARY = "http://" + ip + ":" + port + "/servicedata.do?";
	}

	public void setRestAddress(String ip) {
		AppConfig.WEB_URL = ip;
	}

	/**
	 * The dialog is built once and reused until dismissProgressDialog clears it. Touches outside
	 * it do not close it, and back-key handling is given to OnBackKeyListener.
	 */
	public void showProgressDialog(String msg) {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setIndeterminate(true);
			dialog.setOnKeyListener(new OnBackKeyListener());
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(msg);
		dialog.show();
	}
	
	public void dismissProgressDialog() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Clearing the reference makes the next show build a new dialog on the context current
			// at that time.
			dialog = null;
		}
	}
	public ProgressDialog getProgressDialog() {
		return dialog;
	}

	public NoticeDialog getNoticeDialog() {
		return noticeDialog;
	}

	/**
	 * payIndex is 2 when the fee type equals tuidingFeeType ("14"), otherwise 1. The outcome is
	 * then reported as an HTTP order with the returned code.
	 */
	public void showOrderBackNoticeDialog(boolean isSuccess, int type, String info, String returnCode) {
		NoticeDialogBean bean = new NoticeDialogBean();
		bean.setIsSuccess(isSuccess);
		if(TextUtils.equals(woUniPayInfoBean.getFeetype(),tuidingFeeType)){
			bean.setPayIndex(2);
		}else{
			bean.setPayIndex(1);
		}
		bean.setSubject(info);
		noticeDialog = new NoticeDialog(mContext, bean, 
				new NoticeListener(isSuccess, type));
		noticeDialog.show();
		noticeDialog.setOnKeyListener(new OnBackKeyListener());
		noticeDialog.setCanceledOnTouchOutside(false);
		sendSMSCallBack(isSuccess,OrderType.HTTP, type, returnCode);
	}

	public void showNoticeDialog(boolean isSuccess, int type, String info) {
		NoticeDialogBean bean = new NoticeDialogBean();
		bean.setIsSuccess(isSuccess);
		if(TextUtils.equals(woUniPayInfoBean.getFeetype(),tuidingFeeType)){
			bean.setPayIndex(2);
		}else{
			bean.setPayIndex(1);
		}
		bean.setSubject(info);
		noticeDialog = new NoticeDialog(mContext, bean, 
				new NoticeListener(isSuccess, type));
		noticeDialog.show();
		noticeDialog.setOnKeyListener(new OnBackKeyListener());
		noticeDialog.setCanceledOnTouchOutside(false);
		sendSMSCallBack(isSuccess,OrderType.SMS, type, "");
	}
	
	/**
	 * Failed SMS orders map to the timeout status when desc equals its code, and to
	 * SEND_SMS_FAILED for any other desc. Failed HTTP orders pass desc as the code and returnCode
	 * as the message.
	 */
	private void sendSMSCallBack(boolean isSuccess,OrderType type, int desc, String returnCode) {
		if (isSuccess) {
			if(OrderType.SMS == type) {
				reqDelegate.requestSuccessed("短信发送成功");
			}else {
				reqDelegate.requestSuccessed("支付成功");
			}
		} else {
			if(OrderType.SMS == type) {
				if(NetworkStatus.SEND_MESSAGE_TIME_OUT.getCode() == desc) {
					reqDelegate.requestFailed(NetworkStatus.SEND_MESSAGE_TIME_OUT.getCode()+"",NetworkStatus.SEND_MESSAGE_TIME_OUT.getMessage());
				}else {
					reqDelegate.requestFailed(NetworkStatus.SEND_SMS_FAILED.getCode()+"",NetworkStatus.SEND_SMS_FAILED.getMessage());
				}
			} else {
				reqDelegate.requestFailed(desc+"",returnCode);
			}
		}
	}
	
	/**
	 * Carries the outcome and type for a notice dialog; ensure does nothing.
	 */
	class NoticeListener implements NoticeDialog.NoticeDialogListener {
		private boolean isSuccess;

		private int type;
		
		public NoticeListener(boolean isSuccess, int type) {
			this.isSuccess = isSuccess;
			this.type = type;
		}
		
		@Override
		public void ensure() {
		}

		
	}
	public static enum OrderType {
		HTTP, SMS 
	}
	
	
	private RequestDelegate reqDelegate ;
	private WoUniPayInfoBean woUniPayInfoBean ;
	private LixianSMS lixianSMS ;
	/**
	 * Posting through the main looper builds LixianSMS on the main thread, whatever thread
	 * onSuccess runs on.
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == SUCCESS_QUERY_ACCODE) {
				lixianSMS = new LixianSMS(woUniPayInfoBean, reqDelegate, mContext);
			}
		}
	};
	private static final int SUCCESS_QUERY_ACCODE = 101 ;
	/**
	 * A null bean starts no request and produces no callback.
	 */
	public  void payAsDuanDai(final WoUniPayInfoBean woUniPayInfoBean,final RequestDelegate delegate) {
		this.woUniPayInfoBean = woUniPayInfoBean;
		this.reqDelegate = delegate ;
		if ( woUniPayInfoBean!= null) {
			QueryAccodeRequest request = new QueryAccodeRequest(new AsyncRequest.RequestCallback() {

				@Override
				public <T> void onSuccess(T t, BaseRequest request) {
					String msg = "订购失败" ;
					try { 
						JSONObject json = new JSONObject((String)t);
					// json.get throws if the key is missing; the catch then reports 9999 with the
					// default message.
					String code = (String) json.get("code") ;
					if(TextUtils.equals(code, "0000")){
					    // Stored in a static field, so every later SendSMS.getSecConfirmSMSDes
					    // returns this address while it is non-empty.
					    SendSMS.SECOND_RANDOM_CONFRIM_SMS_ADDRESS_BYNETWORK = (String) json.get("data") ;
					    Message msgSuccess = Message.obtain();
					    msgSuccess.what = SUCCESS_QUERY_ACCODE ;
					    mainThreadHandler.sendMessage(msgSuccess);
					    } else {
						    if(TextUtils.isEmpty(code)) {
							    code = "9999" ;
						    }
						    // A missing message key makes get throw, which ends in the catch and
						    // reports 9999 instead of the server's code.
						    if((json.get("message")!=null)){
							    msg = "订购失败" + (String) json.get("message");
						    }
						    delegate.requestFailed(code, msg);
					    }
					} catch(Exception e) {
						delegate.requestFailed("9999", msg);
						e.printStackTrace(); 
					}
				}

				@Override
				public void onFailure(Exception exception) {
					delegate.requestFailed("9999", "订购失败");
				} 
			});
			request.setBean(woUniPayInfoBean) ; 
			request.execute();
		}
	}
	/**
	 * A null bean starts no request. Unlike payAsDuanDai, a failure here reports the server's
	 * message on its own, without a prefix.
	 */
	public void quitOrder(final QuitOrderInfoBean bean,final RequestDelegate delegate) {
		if (bean != null) {
			
			QuitOrderRequest request = new QuitOrderRequest(new AsyncRequest.RequestCallback() { 
				@Override
				public <T> void onSuccess(T t,BaseRequest request) {
					String msg = "退订失败" ;
					try {
					JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						if(TextUtils.equals("0000", code)){ 
							delegate.requestSuccessed("退订成功"); 
						} else { 
							if(TextUtils.isEmpty(code)){
								code = "9999" ;
							} 
							// getString throws when the key is absent, which leads to the catch
							// and code 9999.
							if(!TextUtils.isEmpty(json.getString("message"))){
								msg = json.getString("message");
							}
							delegate.requestFailed(code, msg);
					}
				} catch (Exception exception) {
						delegate.requestFailed("9999", msg);
					    exception.printStackTrace();
				}
			}
				@Override
			public void onFailure(Exception exception) {
				delegate.requestFailed("9999", "退订失败");
			}
			});
			request.setQuitOrder(bean) ;
			request.execute();
		} 
	}
	/**
	 * lixianSMS stays null until an access-code query has succeeded and the handler has run;
	 * before that the call fails with CANNOT_SEND_ORDER_MESSAGE, provided a delegate has been set.
	 */
	public void sendConfirmSMS(String verifyCode) {
		 if (lixianSMS != null) {
			lixianSMS.sendConfirmSMSToServer(verifyCode);
		 } else {
			 if(reqDelegate!=null){
				 reqDelegate.requestFailed(NetworkStatus.CANNOT_SEND_ORDER_MESSAGE.getCode()+"", NetworkStatus.CANNOT_SEND_ORDER_MESSAGE.getMessage());
			 }
		 }
	}
	
}
