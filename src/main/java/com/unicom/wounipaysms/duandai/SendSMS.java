/*
 * Sends an order text message and then a verification text message for one UpLinkSMSMBean, and
 * reports each step's outcome through a RequestDelegate. sendOrderSMSToServer registers the two
 * shared receivers, starts a one-minute timer and sends the bean's content. On the first sent
 * result, SentReceiver unregisters itself; on success it either reports the order as complete or
 * shows SecondConfirmSMSDialog, whose confirm callback leads to sendVerifySMSToServer, which
 * registers both receivers again. If no sent result arrives before the timer fires, TimeoutTask
 * sends an ordered broadcast to that same receiver carrying a timeout result code. The receivers,
 * timer and bean belong to each instance, while the PendingIntent request-code counter is static
 * and shared by all instances.
 */
package com.unicom.wounipaysms.duandai;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.unicom.wounipaysms.bean.UpLinkSMSMBean;
import com.unicom.wounipaysms.delegate.RequestDelegate;
import com.unicom.wounipaysms.dialog.SecondConfirmSMSDialog;
import com.unicom.wounipaysms.dualsimutils.SimInfoProvider;
import com.unicom.wounipaysms.net.NetworkStatus;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SendSMS implements SecondConfirmSMSDialog.SecondConfirmListener {

	private static final String TAG = "SendSMS";
	/**
	 * Order actions label the first message and verify actions the second; both sent actions route
	 * to receiver and both delivered actions route to deliverReceiver.
	 */
	private static final String SENT_SMS_ACTION_ORDER = "SENT_SMS_ACTION_ORDER";
	private static final String DELIVERED_SMS_ACTION_ORDER = "DELIVERED_SMS_ACTION_ORDER";
	private static final String SENT_SMS_ACTION_VERIFY = "SENT_SMS_ACTION_VERIFY";
	private static final String DELIVERED_SMS_ACTION_VERIFY = "DELIVERED_SMS_ACTION_VERIFY";
	private Context context;
	private BroadcastReceiver receiver;
	private UpLinkSMSMBean smsBean;
	private RequestDelegate reqDelegate;
	private BroadcastReceiver deliverReceiver;
	/**
	 * Incremented for every PendingIntent built, so each getBroadcast call gets a new request code
	 * and yields a distinct PendingIntent instead of updating an earlier one with the same action.
	 */
	private static int sendCounter;
	/**
	 * The result code that SentReceiver's timeout branch matches.
	 */
	private static final int SEND_MESSAGE_TIME_OUT_CODE = 2237; 
	public static final String SECOND_CONFRIM_SMS_ADDRESS = "106566660020" ;
	//由服务端下发的短信发送地址，非空时优先使用
	public static String SECOND_RANDOM_CONFRIM_SMS_ADDRESS_BYNETWORK ;
	public static final String SECOND_RANDOM_CONFRIM_SMS_ADDRESS_ONLINE = "106566660032" ;
	public static final String SECOND_RANDOM_CONFRIM_SMS_ADDRESS_OFFLINE = "106566660033" ;
	private Timer mTimerClock ;
 	
	/**
	 * Timeout delay in milliseconds: 60 * 1000 = 60000, one minute.
	 */
	private static final long LONG_TIMER_DURATION_SECOND = 60 * 1000;
	
	/**
	 * Leaves smsBean null, yet sendOrderSMSToServer, sendVerifySMSToServer, getSecConfirmSMSDes
	 * and confirm all read it.
	 */
	public SendSMS(Context context,RequestDelegate reqDelegate) {
		this.context = context;
		this.reqDelegate = reqDelegate;
		init();
	}
	public SendSMS(Context context, UpLinkSMSMBean smsBean,RequestDelegate reqDelegate) {
		this.context = context;
		this.smsBean = smsBean;
		this.reqDelegate = reqDelegate;
		init();
	}

	/**
	 * The receivers are created once per instance and reused across register and unregister
	 * cycles, so every unregisterReceiver call refers to these same objects.
	 */
	private void init() {
		receiver = new SentReceiver();
		deliverReceiver = new DeliverReceiver();
	}
 
	/**
	 * Starts the two-message flow; confirm and sendVerifySMSToServer depend on the state set up
	 * here.
	 */
	public void sendOrderSMSToServer() {  
		IntentFilter filter = new IntentFilter();
		filter.addAction(SENT_SMS_ACTION_ORDER);
		filter.addAction(SENT_SMS_ACTION_VERIFY);
		// From API 33 on, RECEIVER_NOT_EXPORTED keeps these broadcasts within the app; older APIs
		// do not accept the flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(DELIVERED_SMS_ACTION_ORDER);
		filter2.addAction(DELIVERED_SMS_ACTION_VERIFY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(deliverReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(deliverReceiver, filter2);
		}
		// The timer is armed before sending, so a send that never reports back still ends in a
		// timeout callback after one minute.
		resetTimer(1);
		String orderBody = smsBean.getSmsContent();
		sendSMS(getOrderSentPI(), getOrderDeliverPI(), orderBody, getSecConfirmSMSDes(smsBean.getCPID()));
	} 
	
	public void sendVerifySMSToServer(String verifyCode) {
		// 订购短信的结果已注销了接收器，验证短信的发送和送达结果要再注册接收
		IntentFilter filter = new IntentFilter(SENT_SMS_ACTION_VERIFY);
		IntentFilter filter2 = new IntentFilter(DELIVERED_SMS_ACTION_VERIFY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			context.registerReceiver(deliverReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
			context.registerReceiver(deliverReceiver, filter2);
		}
		// Type 2 makes TimeoutTask use the verify action, so a timeout is reported as a
		// verification-message timeout.
		resetTimer(2);
		sendSMS(getVerifySentPI(), getVerifyDeliverPI(), verifyCode, getSecConfirmSMSDes(smsBean.getCPID()));
		
	}
	
	/**
	 * Any exception, such as the provider refusing the insert, is logged and swallowed, and the
	 * delegate is not told.
	 */
	private void writeSentbox(String address, String body) {
		try {
			ContentValues values = new ContentValues();
			values.put("address", address);
			values.put("body", body);
			context.getContentResolver().insert(Uri.parse("content://sms/sent"),
					values);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "写入发件箱失败");
		}
	}
	
	private PendingIntent getOrderSentPI() {
		Intent intent = new Intent(SENT_SMS_ACTION_ORDER);
		return PendingIntent.getBroadcast(context, sendCounter++, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getVerifySentPI() {
		Intent intent = new Intent(SENT_SMS_ACTION_VERIFY);
		return PendingIntent.getBroadcast(context, sendCounter++, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getOrderDeliverPI() {
		Intent intent = new Intent(DELIVERED_SMS_ACTION_ORDER);
		return PendingIntent.getBroadcast(context, sendCounter++, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	private PendingIntent getVerifyDeliverPI() {
		Intent intent = new Intent(DELIVERED_SMS_ACTION_VERIFY);
		return PendingIntent.getBroadcast(context, sendCounter++, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * On API 21 and later, a DUAL_DEFAULT_SIM_POS of -1 is passed through unchanged, so no SIM is
	 * forced; any other position is mapped to a row id by SimInfoProvider. Older APIs take the
	 * path that splits long bodies.
	 */
	private void sendSMS(PendingIntent sentPI, PendingIntent deliveredPI,
			String body, String adress) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			int slotPos = WoUniPay.DUAL_DEFAULT_SIM_POS;
			if(slotPos!=-1){
				slotPos = SimInfoProvider.getInstance(Build.MODEL).getSimRowId(context,
						WoUniPay.DUAL_DEFAULT_SIM_POS);
			}
			sendSmsForDual(adress,null,body,sentPI,deliveredPI,slotPos);
		}else{
			sendSMSDefault(sentPI, deliveredPI, body, adress);
		}
		

	}

	/**
	 * divideMessage splits a long body into parts, and every part reuses the same sentPI and
	 * deliveredPI. Any exception, such as a missing send permission, is only logged, and in that
	 * case the timer later reports a timeout.
	 */
	private void sendSMSDefault(PendingIntent sentPI, PendingIntent deliveredPI,
			String body, String adress) {
		SmsManager smsManager = SmsManager.getDefault();
		List<String> texts = smsManager.divideMessage(body);
		try {
			for (String text : texts) {
				smsManager.sendTextMessage(adress, null, text, sentPI,
						deliveredPI);
			}
		} catch (Exception e) {
			Log.e(TAG, "禁止发送短信！");
		}
	}

	/**
	 * Sends the text in a single sendTextMessage call without dividing it. Only the two reflection
	 * exceptions are caught here; any other exception propagates to sendSMS's caller.
	 */
	private  void sendSmsForDual(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent, int simcardId)
	{
		try
		{
			SmsManager smsManager = SmsManager.getDefault();
			//通过反射设置mSubId，指定发送短信所用的SIM卡
			if (simcardId >= 0) {
				Field field = SmsManager.class.getDeclaredField("mSubId");
				field.setAccessible(true);
				field.set(smsManager, simcardId);
			}
			smsManager.sendTextMessage(destinationAddress, null, text, sentIntent, deliveryIntent);
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Priority is the server-supplied address if it is non-empty, otherwise the command value
	 * picks one of two fixed addresses. For example, with no server address and command "2", the
	 * first literal is returned. cpId does not affect the result.
	 */
	private String getSecConfirmSMSDes(String cpId) {
		if(!TextUtils.isEmpty(SECOND_RANDOM_CONFRIM_SMS_ADDRESS_BYNETWORK)){
			return SECOND_RANDOM_CONFRIM_SMS_ADDRESS_BYNETWORK ;
		}
		if(TextUtils.equals("2",smsBean.getCommand())){
			return "106566660032";
		}
		return "106566660033";
	}
	/**
	 * Cancelling first ensures that only one timeout is pending. A new Timer is needed each time
	 * because a cancelled Timer rejects further schedule calls.
	 */
	private void resetTimer(final int smsType) {
		if (mTimerClock != null) {
			mTimerClock.cancel();
		}
		mTimerClock = new Timer();
		mTimerClock.schedule(new TimeoutTask(smsType), LONG_TIMER_DURATION_SECOND);
	}
	/**
	 * run executes on the Timer's own background thread, not on the main thread.
	 */
	class TimeoutTask extends TimerTask {
		int smsType ; //1订购短信，2验证短信
		
		public TimeoutTask(int smsType ) {
			this.smsType = smsType ;
		} 

		@Override
		public void run() { 
			Intent intent = new Intent();
			if (smsType == 1) {
				intent.setAction(SENT_SMS_ACTION_ORDER);
			} else {
				intent.setAction(SENT_SMS_ACTION_VERIFY);
			}
			// receiver is given as the final result receiver and the timeout code as the initial
			// result, so SentReceiver's getResultCode sees that code. The timeout branch is taken
			// only when it equals SEND_MESSAGE_TIME_OUT_CODE.
			context.sendOrderedBroadcast(intent, 
					null, 
					receiver, 
					null, 
					NetworkStatus.SEND_MESSAGE_TIME_OUT.getCode(), 
					null, 
					null);
		}
		
	}

	/**
	 * Any action other than the order delivery is reported as a verification delivery. The
	 * receiver then unregisters itself, and an exception from that is swallowed.
	 */
	class DeliverReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context intent, Intent arg1) {
			if(reqDelegate!=null){
				String action = arg1.getAction();
				if (TextUtils.equals(action, DELIVERED_SMS_ACTION_ORDER)) {
					reqDelegate.requestSuccessed("收信人已经成功接收订购短信");
				} else {
					reqDelegate.requestSuccessed("收信人已经成功接收验证短信");
				}
				 
			}
			try {
				context.unregisterReceiver(deliverReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	class SentReceiver extends BroadcastReceiver {
		int resultCode ;

		@Override
		public void onReceive(Context intent, Intent arg1) {
			try {
				// Unregistering first means that later sent broadcasts in this round are not
				// handled again; sendVerifySMSToServer registers the receiver afresh for the
				// second message.
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
			// Codes not listed below, such as RESULT_ERROR_NO_SERVICE, match no case, so no
			// delegate call is made and the timer keeps running.
			int result = getResultCode();
			switch (result) {
	        case Activity.RESULT_OK:
	        	if (TextUtils.equals(arg1.getAction(), SENT_SMS_ACTION_ORDER)) {
					reqDelegate.requestSuccessed("订购短信发送成功");
					// A verifyType of "3" finishes the flow after the order message. Otherwise the
					// confirmation dialog is shown only when isShowDialog is true; if neither
					// holds, nothing more happens.
					if(TextUtils.equals("3",smsBean.getVerifyType())){
						reqDelegate.requestOrderSuccessed();
					}else if(smsBean.isShowDialog()) {
						SecondConfirmSMSDialog dialog = new SecondConfirmSMSDialog(context, smsBean);
						dialog.setSecondConfirmListener(SendSMS.this);
						dialog.show();
					}
				} else {
					reqDelegate.requestSuccessed("验证短信发送成功");
					reqDelegate.requestOrderSuccessed();
				}
				// Cancelling stops TimeoutTask from reporting a timeout after a success has
				// already been reported.
				if (mTimerClock != null) {
					mTimerClock.cancel();
				}
				WoUniPay.getInstance(context).dismissProgressDialog();
	            break ;
	        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	        case SmsManager.RESULT_ERROR_RADIO_OFF:
	        case SmsManager.RESULT_ERROR_NULL_PDU:
	        	resultCode = NetworkStatus.SEND_SMS_FAILED.getCode();
		        if(mTimerClock!=null){
					mTimerClock.cancel();
				}
	        	if (TextUtils.equals(arg1.getAction(), SENT_SMS_ACTION_ORDER)) {
					reqDelegate.requestFailed(""+resultCode,"订购短信发送失败");
				} else {
					reqDelegate.requestFailed(""+resultCode,"验证短信发送失败");
				}
	        	WoUniPay.getInstance(context).dismissProgressDialog();
	        	break ;
	        case SEND_MESSAGE_TIME_OUT_CODE:
        	    resultCode = SEND_MESSAGE_TIME_OUT_CODE ;
        	    if (TextUtils.equals(arg1.getAction(), SENT_SMS_ACTION_ORDER)) {
					reqDelegate.requestFailed(""+resultCode,"订购短信发送超时");
				} else {
					reqDelegate.requestFailed(""+resultCode,"验证短信发送超时");
				}
        	    WoUniPay.getInstance(context).dismissProgressDialog();
              break ;
	        }
			
		}
	}
	
	/**
	 * For command "1" the trimmed input is checked against getVerifyCode2nd before sending: input
	 * " 1234 " with a stored "1234" matches and is sent. A mismatch reports the wrong-code status
	 * and unregisters both receivers. Other commands send without any local check.
	 */
	@Override
	public void confirm(String verifyCode) {
		if(TextUtils.equals("1", smsBean.getCommand())) {
			if (TextUtils.equals(verifyCode.trim(),
					smsBean.getVerifyCode2nd())) {
				sendVerifySMSToServer(verifyCode.trim());
			} else {
				reqDelegate.requestFailed(NetworkStatus.INTPUT_WRONG_VERIFY_CODE.getCode()+"", NetworkStatus.INTPUT_WRONG_VERIFY_CODE.getMessage());
				unRegisterReceiver();
			}
		} else {
			 sendVerifySMSToServer(verifyCode.trim());
		}
	}
	@Override
	public void cancel() {
		// Reports the fixed code 9991 for a user cancel, then releases both receivers.
		reqDelegate.requestFailed("9991", "用户取消");
		unRegisterReceiver();
	}
	/**
	 * Each unregister has its own try, so an exception on the first, such as for a receiver that
	 * is not registered, does not skip the second.
	 */
	private void unRegisterReceiver() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			context.unregisterReceiver(deliverReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
