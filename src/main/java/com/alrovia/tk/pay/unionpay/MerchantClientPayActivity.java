/*
 * Collects an order passed in by the caller into a payment request, hands it as XML to a payment
 * plugin activity when the pay row is tapped, and waits for the plugin's pay-end broadcast. The
 * receiver registered in onCreate and removed in onDestroy turns the returned XML into an UpPay,
 * opens the result screen with it and finishes this activity.
 */
package com.alrovia.tk.pay.unionpay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.alrovia.R;
import com.alrovia.tk.pay.unionpay.objects.SubmitOrder;
import com.alrovia.tk.pay.unionpay.objects.UpPay;

public class MerchantClientPayActivity extends Activity implements View.OnClickListener {
	private final String TAG="MerchantClientPayActivity";

	private MerchantClientPayActivity mActivity;
	private UpPay upPay;

	protected ProgressDialog mDowloadDialog;
	protected Thread mDownLoadThread;
	
	private PayecoBroadcastReceiver mPayecoPayEndReceiver;
	/**
	 * The plugin reports completion with this action. It is both the receiver's filter action and
	 * the request's back action, so the two must stay equal or the receiver never fires.
	 */
	private static final String PAYECO_PLUGIN_PAYEND_ACTION = "com.payeco.plugin.payend.broadcast";
	
	private final int PAY_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_to_pay);
		mActivity = this;

		mPayecoPayEndReceiver = new PayecoBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction(PAYECO_PLUGIN_PAYEND_ACTION);
		// From API 33 the flagged overload is used. RECEIVER_NOT_EXPORTED accepts broadcasts only
		// from this app, and the plugin activity is started by class from here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mPayecoPayEndReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mPayecoPayEndReceiver, intentFilter);
		}

		initViews();
	}

	private void initViews() {

		mContext = this;
		
		// The caller must put a SubmitOrder under the key "submitOrder". Its fields are copied
		// into the request along with a fixed application name and the back action.
		SubmitOrder submitOrder = (SubmitOrder) getIntent().getSerializableExtra("submitOrder");
		
		upPay = new UpPay();
		upPay.setApplication("UpPay.Req");
		upPay.setMerchantName(submitOrder.getMerchantName());
		upPay.setMerchantId(submitOrder.getMerchantId());
		upPay.setMerchantOrderTime(submitOrder.getMerchantOrderTime());
		upPay.setMerchantOrderId(submitOrder.getMerchantOrderId());
		upPay.setMerchantOrderAmt(submitOrder.getMerchantOrderAmt());
		upPay.setMerchantOrderDesc(submitOrder.getMerchantOrderDesc());
		upPay.setTransTimeout(submitOrder.getTransTimeout());
		upPay.setBackAction(PAYECO_PLUGIN_PAYEND_ACTION);
		upPay.setSign(submitOrder.getSign());
		upPay.setMerchantPublicCert(submitOrder.getMerchantPublicCert());

		RelativeLayout payByPayecoLayout = (RelativeLayout) findViewById(R.id.payByPayecoLayout);
		payByPayecoLayout.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payByPayecoLayout:
			Intent intent = new Intent(this, PayecoPluginLoadingActivity.class);
			if(upPay!=null) {
				// The request travels as an XML string under "upPay.Req". The plugin's answer
				// comes back later through PayecoBroadcastReceiver, not as an activity result.
				String payParam = XmlTool.objectToXml(upPay);
				Log.i(TAG, "调用插件报文："+payParam);
				intent.putExtra("upPay.Req", payParam);
				startActivity(intent);
			} else {
				Toast.makeText(mActivity, "请重新获取订单", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Non-static inner class, so it can start activities and finish the enclosing screen.
	 */
	public class PayecoBroadcastReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (PAYECO_PLUGIN_PAYEND_ACTION.equals(action)) {
				Bundle bundle = intent.getExtras();
				// The response XML is read from "upPay.Rsp". It becomes an UpPay that reaches the
				// result screen as a Serializable extra.
				String payResp = bundle.getString("upPay.Rsp");
				UpPay upPayRespObj = (UpPay) XmlTool.xmlToObject(payResp, UpPay.class, 1);
				
				Intent intentTarget = new Intent(mActivity, MerchantClientPayResultActivity.class);
				intentTarget.putExtra("upPay", upPayRespObj);
				startActivity(intentTarget);
				// Finishing here keeps the pay screen off the back stack, and onDestroy then
				// unregisters this receiver.
				mActivity.finish();
			} else {
				Toast.makeText(mActivity, "返回结果出错", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Clearing the field after unregistering stops a second unregisterReceiver call for the
		// same receiver.
		if (mPayecoPayEndReceiver != null) {
			unregisterReceiver(mPayecoPayEndReceiver);
			mPayecoPayEndReceiver = null;
		}
	}
	
	/**
	 * Managed-dialog callback. Only PAY_DIALOG yields a progress dialog, and any other id returns
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PAY_DIALOG:
			dialog = BaseHelper.createProgressDialog(this, "正在支付");
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Dismiss errors, such as a window that is already gone, are printed and swallowed so the
	 * caller keeps running.
	 */
	void closeProgress(Dialog payingDialog) {
		if (payingDialog != null) {
			try {
				payingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	Context mContext = null;
}
