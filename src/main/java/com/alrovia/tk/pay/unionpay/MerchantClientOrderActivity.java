/*
 * Shows a price passed in through the launching intent, lets the user pay it, and sends a signed
 * order request to a merchant server before handing off to the payment plugin. initViews builds
 * the order when the screen opens. A pay click adds the amount and merchant id, signs the fields
 * and starts OrderTask, which posts the order as URL-encoded XML off the UI thread. An accepted
 * reply goes through mUIHandler to submitOrderSuccess, which starts the plugin. The plugin's end
 * broadcast reaches PayecoBroadcastReceiver, which forwards the parsed response to the result
 * screen.
 */
package com.alrovia.tk.pay.unionpay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.alrovia.R;
import com.alrovia.tk.encryption.CertificateCoder;
import com.alrovia.tk.encryption.PluginAlgorithm;
import com.alrovia.tk.pay.unionpay.objects.MerchantObject;
import com.alrovia.tk.pay.unionpay.objects.SubmitOrder;
import com.alrovia.tk.pay.unionpay.objects.UpPay;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 功能：商户APP接入Payeco移动支付，服务器相关处理类
 */
public class MerchantClientOrderActivity extends Activity implements
		View.OnClickListener {

	private final String TAG = "MerchantClientOrderActivity";
	
	// 提交订单，正在加载进度框
	private final int SUBMIT_ORDER_DIALOG = 0x00;

	// 提交订单，返回报文解析成功
	private static final int UI_SUBMITORDER_SUCCESS = 0x00;
	// 提交订单，返回报文解析失败
	private static final int UI_SUBMITORDER_FAIL = 0x01;
	
	private Button pay_btn;				// 支付按钮

	private ImageButton header_back;		// 返回
	
	/**
	 * Shows the "price" extra, and its text is read back as the amount when pay is clicked.
	 */
	private TextView yinlian_jiner;
	
	/**
	 * Becomes true after a successful submission so later clicks start no new task, and false
	 * again after a failure so the user can retry.
	 */
	private boolean isSubmitOrder = false;		// 是否已经提交订单

	private Bundle bundle;

	private UpPay upPay;						// 插件消息体

	private SubmitOrder order;					// 提交订单对象

	/**
	 * Set by OrderTask.onPostExecute, read by submitOrderSuccess, then cleared to null by either
	 * result handler.
	 */
	private SubmitOrder orderResult;			// 提交订单返回对象

	private String mAmt;					// 支付调用插件金额

	private MerchantClientOrderActivity mActivity;

	// 提交订单结果的界面处理
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case UI_SUBMITORDER_SUCCESS:
				submitOrderSuccess();
				break;
			case UI_SUBMITORDER_FAIL:
				submitOrderFail();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread.
	 */
	private Handler mUIHandler = new UIHandler();

	// Payeco支付命令广播
	private static final String PAYECO_PLUGIN_PAYEND_ACTION = "com.payeco.plugin.payend.broadcast";
	// Payeco支付完成后，广播接收
	private PayecoBroadcastReceiver mPayecoPayEndReceiver;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, "onCreate");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.merchant_order);

		this.mActivity = this;

		mPayecoPayEndReceiver = new PayecoBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAYECO_PLUGIN_PAYEND_ACTION);
		// On API 33 and above the export flag is passed, and RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps away from this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mPayecoPayEndReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mPayecoPayEndReceiver, filter);
		}
		
		mActivity = this;
		// initViews reads "price" and "questionName" from these extras, so the activity needs them
		// to start.
		bundle=getIntent().getExtras();

		initViews();

	}

	private void initViews() {
		// 设置top框属性
		View yinlian_top = findViewById(R.id.yinlian_top);
		TextView title_view = (TextView) yinlian_top.findViewById(R.id.header_title);
		title_view.setText("银联卡在线支付");
		header_back = (ImageButton) yinlian_top.findViewById(R.id.header_back);
		header_back.setVisibility(View.VISIBLE);
		header_back.setOnClickListener(this);
		
		yinlian_jiner=(TextView) findViewById(R.id.yinlian_jiner);
		
		yinlian_jiner.setText(bundle.getString("price"));
		
		pay_btn = (Button) findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(this);
		

		// 实例化提交订单
		order = new SubmitOrder();
		// 消息类型
		order.setApplication("SubmitOrder.Req");
		// 消息版本号
		order.setVersion("1.1.0");
		// 商户名称
		order.setMerchantName("模拟商户");
		// 获取当前时间
		String orderTime = createOrderTime();
		// 商户订单时间
		order.setMerchantOrderTime(orderTime);
		// 商户订单ID,默认采用订单时间
		order.setMerchantOrderId(orderTime);
		order.setMerchantOrderDesc(bundle.getString("questionName"));
		// 超时时间,默认采用订单时间
		order.setTransTimeout(orderTime);
		// 商户后台地址
		order.setBackEndUrl("http://merchant");
		// 商户证书公钥
		String publicCert = getPublicKey();
		
		// Can be null, because getPublicKey returns null when the certificate asset cannot be
		// read.
		order.setMerchantPublicCert(publicCert);
	}
	
	/**
	 * 格式化显示金额，保留两位小数；金额为空时返回null
	 */
	public static String fomatAmount(String orderAmt) {
		// Returns the value with exactly two decimals, so "12.5" becomes "12.50" and "3" becomes
		// "3.00"; text that is not a number makes parseDouble throw.
		if (TextUtils.isEmpty(orderAmt)) {
			return null;
		}
		double d = Double.parseDouble(orderAmt);
		DecimalFormat myformat = new DecimalFormat();
		myformat.applyPattern("0.00");
		return myformat.format(d);
	}

	// 获取商户证书公钥，用于提交订单。
	private String getPublicKey() {
		// Any failure while opening or reading the certificate is only printed, and the method
		// then returns null.
		String publicCert = null;
		 try {
			InputStream in = getAssets().open("312000100816359-Signature.cer");
			publicCert = CertificateCoder.getCertificate(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publicCert;
	}

	// 获取商户证书私钥签名，用于提交订单。
	private String getCheckOrderSign(SubmitOrder order) {
		// Builds name=value pairs joined by '&' in this fixed order, such as
		// "merchantName=X&merchantId=Y&…"; reordering, renaming or adding a field changes the
		// signed bytes.
		StringBuilder builder = new StringBuilder();
		builder.append("merchantName").append("=").append(order.getMerchantName());
		builder.append("&").append("merchantId").append("=").append(order.getMerchantId());
		builder.append("&").append("merchantOrderId").append("=").append(order.getMerchantOrderId());
		builder.append("&").append("merchantOrderTime").append("=").append(order.getMerchantOrderTime());
		builder.append("&").append("merchantOrderAmt").append("=").append(order.getMerchantOrderAmt());
		builder.append("&").append("merchantOrderDesc").append("=").append(order.getMerchantOrderDesc());
		builder.append("&").append("transTimeout").append("=").append(order.getTransTimeout());
		
		String builderStr = builder.toString();
		String sign = null;
		try {
			InputStream keyStoreStream = getAssets().open("312000100816359-Signature.pfx");
			// getBytes() uses the platform default charset, and an IOException leaves sign null,
			// which is then stored on the order.
			sign = PluginAlgorithm.signBase64(builderStr.getBytes(), keyStoreStream, "YOUR_KEYSTORE_PASSWORD");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sign;
	}

	private String createOrderTime() {
		// Produces a 14-digit yyyyMMddHHmmss string, each field padded to two digits;
		// Calendar.MONTH starts at zero, so index 2 becomes "03", and hour 9 becomes "09".
		Calendar CD = Calendar.getInstance();
		String YY = String.valueOf(CD.get(Calendar.YEAR));
		String MM = String.valueOf(CD.get(Calendar.MONTH) + 1);
		if (MM.length() < 2) {
			MM = "0" + MM;
		}
		String DD = String.valueOf(CD.get(Calendar.DATE));
		if (DD.length() < 2) {
			DD = "0" + DD;
		}
		String HH = String.valueOf(CD.get(Calendar.HOUR_OF_DAY));
		if (HH.length() < 2) {
			HH = "0" + HH;
		}
		String NN = String.valueOf(CD.get(Calendar.MINUTE));
		if (NN.length() < 2) {
			NN = "0" + NN;
		}
		String SS = String.valueOf(CD.get(Calendar.SECOND));
		if (SS.length() < 2) {
			SS = "0" + SS;
		}
		String orderTime = YY + MM + DD + HH + NN + SS;
		return orderTime;

	}

	@Override
	public void onBackPressed() {
		// Calls the default back handling and then ends the whole process, not just this activity.
		super.onBackPressed();
		System.exit(0);
		
	};

	// 创建一个进度对话框
	private ProgressDialog createProgressDialog(String msg) {
		ProgressDialog localProgressDialog = new ProgressDialog(this);
		localProgressDialog.setTitle("");
		localProgressDialog.setMessage(msg);
		localProgressDialog.setIndeterminate(true);
		// The user cannot dismiss it, so it stays up until onPostExecute dismisses it.
		localProgressDialog.setCancelable(false);
		return localProgressDialog;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than SUBMIT_ORDER_DIALOG return null.
		Dialog localDialog = null;
		switch (id) {
		case SUBMIT_ORDER_DIALOG:
			localDialog = createProgressDialog("正在获取订单信息...");
			break;
		default:
			break;
		}
		return localDialog;
	}

	@Override
	public void onClick(View v) {
		// 获取点击按钮对应的id
		int id = v.getId();
		if (id == R.id.pay_btn) {
			// The amount comes from the displayed price text, not from the extras.
			mAmt = yinlian_jiner.getText().toString();
						
			order.setMerchantOrderAmt(BaseHelper.fomatAmount(mAmt));
			order.setMerchantId("YOUR_MERCHANT_ID");
			
			// An empty amount only shows a toast, and no signing or request happens.
			if (TextUtils.isEmpty(mAmt)) {
				Toast.makeText(mActivity, "请输入金额", Toast.LENGTH_LONG).show();
				} else {
				// 获取提交订单请求报文签名
				String sign = getCheckOrderSign(order);
				
				order.setSign(sign);
				
				System.out.println(order);
				
				// Skipped once an order has succeeded, so a later click re-signs the order but
				// sends nothing.
				if(!isSubmitOrder){
					OrderTask orderTask=new OrderTask();
					orderTask.execute();
				}
			}
		} else if(id==R.id.header_back){
			finish();
		}
	}
	int index=0;
	// 提交订单到商户后台，请求报文URL编码后发送
		private String getOrder(String object) throws IOException {
			// index counts calls only so it can be printed.
			index++;
			System.out.println(index);
			Log.i("请求订单   请求报文:::282", object);
			// The whole XML is URL-encoded as UTF-8 before sending, and doInBackground decodes the
			// reply the same way; an IOException from sending goes to the caller.
			String packData = URLEncoder.encode(object,"UTF-8");
	         String responseString = HttpsUtils1.sendHttps(packData,"http://test.payeco.com:9080/payeco_imsi/servlet/MerchantServlet");
			return responseString;
		}

		/**
		 * Shows the progress dialog, sends the order and parses the reply in the background, then
		 * picks success or failure on the UI thread.
		 */
		private class OrderTask extends AsyncTask<Void, Void, MerchantObject> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.i(TAG, "onPreExecute");
				showDialog(SUBMIT_ORDER_DIALOG);
			}

			@Override
			protected MerchantObject doInBackground(Void... params) {
				Log.i(TAG, "doInBackground");
				String resultStr = null;
				try {
					// If sending fails, resultStr stays null and the task returns null, which
					// onPostExecute treats as failure.
					resultStr = getOrder(XmlTool.objectToXml(order));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				MerchantObject result = null;
				String applicationStr = null;
				if (resultStr != null && resultStr.length() > 0) {
					try {
						applicationStr = URLDecoder.decode(resultStr, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if (applicationStr != null) {
						Log.i("请求订单  返回报文:::::::", applicationStr);
						// The reply XML is parsed into a SubmitOrder, so onPostExecute's cast back
						// to SubmitOrder holds.
						result = (SubmitOrder) XmlTool.xmlToObject(applicationStr,
								SubmitOrder.class, 1);
					}
				}else {
					Log.i("请求订单  返回报文======", "null");
				}

				return result;
			}

			@Override
			protected void onPostExecute(MerchantObject result) {
				super.onPostExecute(result);
				Log.i(TAG, "onPostExecute");
				// Dismissed before branching, so the dialog closes on every outcome.
				dismissDialog(SUBMIT_ORDER_DIALOG);
				if (result != null) {
					
					orderResult = (SubmitOrder) result;
					String respcode = orderResult.getRespCode();
					System.out.println("respcode       "+respcode);
					// Only these three response codes lead to success; any other code, including
					// null, goes to the failure path.
					if ("0000".equals(respcode)) {
						mUIHandler.sendEmptyMessage(UI_SUBMITORDER_SUCCESS);
					} else if ("00A4".equals(respcode)) {
						mUIHandler.sendEmptyMessage(UI_SUBMITORDER_SUCCESS);
					} else if ("00A3".equals(respcode)) {
						mUIHandler.sendEmptyMessage(UI_SUBMITORDER_SUCCESS);
					}else {
						mUIHandler.sendEmptyMessage(UI_SUBMITORDER_FAIL);
					}
				}
				else {
					mUIHandler.sendEmptyMessage(UI_SUBMITORDER_FAIL);
				}
			}

		}

		// 提交订单，返回报文解析成功
		private void submitOrderSuccess() {
			// Fills a plugin request from the submitted order and the server's reply, then starts
			// the plugin screen.
			isSubmitOrder = true;
			String orderId = orderResult.getMerchantOrderId();
			// The order id from the server's reply replaces the local timestamp id before the
			// plugin request is built.
			order.setMerchantOrderId(orderId);
			upPay = new UpPay();
			upPay.setApplication("示例应用");
			upPay.setMerchantName(order.getMerchantName());
			upPay.setMerchantId(order.getMerchantId());
			upPay.setMerchantOrderTime(order.getMerchantOrderTime());
			upPay.setMerchantOrderId(order.getMerchantOrderId());
			upPay.setMerchantOrderAmt(order.getMerchantOrderAmt());
			upPay.setMerchantOrderDesc(order.getMerchantOrderDesc());
			upPay.setTransTimeout(order.getTransTimeout());
			// Tells the plugin which broadcast action to send when it finishes, the one onCreate
			// registered the receiver for.
			upPay.setBackAction(PAYECO_PLUGIN_PAYEND_ACTION);
			// 商户证书私钥签名
			upPay.setSign(order.getSign());
			// 商户证书公钥
			upPay.setMerchantPublicCert(order.getMerchantPublicCert());
			// 启动插件
			Intent intent = new Intent(this,
					PayecoPluginLoadingActivity.class);
			if (upPay != null) {
				// 对象转换为xml报文
				String xmlStr = XmlTool.objectToXml(upPay);
				Log.i(TAG, "调用插件报文：" + xmlStr);
				// The plugin activity reads its request XML from the "upPay.Req" extra.
				intent.putExtra("upPay.Req", xmlStr);
				startActivity(intent);
			}else {
				Toast.makeText(mActivity, "请重新获取订单",
						Toast.LENGTH_LONG).show();
			}
			orderResult = null;
		}

		// 提交订单，返回报文解析失败
		private void submitOrderFail() {
			// Clearing the flag lets the next pay click start a new OrderTask.
			isSubmitOrder = false;
			orderResult = null;
			Toast.makeText(mActivity, "订单提交失败，请重新提交订单",
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The null check and reset keep a repeated onDestroy from unregistering twice.
			if (mPayecoPayEndReceiver != null) {
				unregisterReceiver(mPayecoPayEndReceiver);
				mPayecoPayEndReceiver = null;
			}
		}

		// Payeco支付完成后，广播接收
		public class PayecoBroadcastReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (PAYECO_PLUGIN_PAYEND_ACTION.equals(action)) {
					Bundle b = intent.getExtras();
					// The plugin's result comes as XML in the "upPay.Rsp" extra and is parsed into
					// an UpPay.
					String payResp = b.getString("upPay.Rsp");
					UpPay upPayRespObj = (UpPay) XmlTool.xmlToObject(
							payResp, UpPay.class, 1);
					Intent targetIntent = new Intent(mActivity,
							MerchantClientPayResultActivity.class);
					// The parsed object itself is put in the intent, which the putExtra overload
					// permits only for a Serializable or Parcelable type.
					targetIntent.putExtra("upPay.Req", upPayRespObj);
					MerchantClientOrderActivity.this.startActivity(targetIntent);
					// This screen closes once the result screen is started, so back from there
					// does not return here.
					mActivity.finish();
				} else {
					Toast.makeText(mActivity, "返回结果错误", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key is consumed on key-down and only finishes the activity; returning true
			// keeps the key from the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				
				finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
}
