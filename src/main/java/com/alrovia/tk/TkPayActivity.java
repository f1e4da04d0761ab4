/*
 * Lets the user pick a payment method for a question bank and start it. onCreate reads the bank's
 * id, name and count from the intent. onResume asks the server whether the logged-in user already
 * paid and records a confirmed purchase in the local download database. Radio selections set
 * pay_tag and swap the visible check icon, and the next button routes on pay_tag to a web, client,
 * online or SMS flow. The SMS flow fetches an order on MessagePayThread and passes the reply to
 * messageHandler, which starts the SMS payment SDK.
 */
package com.alrovia.tk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.AlixDemo;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.db.DownloadTikuHelper;
import com.alrovia.tk.pay.unionpay.MerchantClientOrderActivity;
import com.sc.tk.pay.webview.WebViewPaymentActivity;
import com.sc.tk.utils.ApplyNetDataUtil;
import com.alrovia.R;
import com.alrovia.util.SharedUtil;
import com.vsofo.vpaysmszf.IPayResultCallback;
import com.vsofo.vpaysmszf.SDKAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TkPayActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private RadioButton webRb;
	private RadioButton clientRb;
	private RadioButton voiceRb;
	private RadioButton onlineRb;
	private RadioButton unionpay_message_rb;
	private ImageView alipay_web_iv;
	private ImageView alipay_client_iv;
	private ImageView unionpay_voice_iv;
	private ImageView unionpay_online_iv;
	private ImageView unionpay_message_iv;

	private ImageView currentIV;
	private RadioButton currentRb;

	private TextView pay_name_tv;
	private TextView pay_count_tv;

	private Intent intent;

	/**
	 * Payment method code set by onCheckedChanged: 1 web, 2 client, 3 voice, 4 online, 5 SMS.
	 * Until a button is chosen, it stays -1 and the next button does nothing.
	 */
	int pay_tag = -1;
	private String tikuId;
	private String price;
	private String qName;
	private ProgressDialog pd;
	private String questionCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		tikuId = intent.getStringExtra("tikuId");
		price = intent.getStringExtra("price");
		qName = intent.getStringExtra("questionName");
		questionCount = intent.getStringExtra("questionCount");
		setContentView(R.layout.activity_pay);
		this.price = "0.01";
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The purchase check runs only when a user key is stored; it repeats on every resume, so
		// returning from a payment screen checks again.
		if (SharedUtil.getUserKey(getApplicationContext()) != null) {
			String[] key = { "MemberId", "ProductId" };
			String[] values = {
					SharedUtil.getUserId(getApplicationContext()), tikuId };
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					// Network work runs on this thread; the reply reaches the main thread as a
					// what=2 message for update().
					String data = ApplyNetDataUtil
							.getData(
									"http://tmobile.tiku.example/index.php/Admin/Question/checkPay",
									key, values);
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			};
			thread.start();
		}
	}

	/**
	 * Created on the main thread, so update() and its toasts run there.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				String data = (String) msg.obj;
				update(data);

			}
		}
	};

	/**
	 * Null or empty replies are ignored, and a missing info or status key ends in the
	 * JSONException catch.
	 */
	public void update(String data) {
		if (data != null && !data.equals("")) {
			try {
				JSONObject json = new JSONObject(data);
				String info = json.getString("info");
				String status = json.getString("status");
				Log.e("tkpayactivity", "111111111111111");
				// Status "1" marks the bank as paid. Any other status only shows the server's info
				// text.
				if (status.equals("1")) {
					Log.e("tkpayactivity", "2222222222222");
					DownloadTikuHelper dtHelper = DownloadTikuHelper
							.getInstance(this);
					if (SharedUtil.getUserKey(getApplicationContext()) != null) {
						// A false return is taken to mean no local row was changed, so a new
						// offline record with buy details is inserted instead.
						boolean bool = dtHelper.updateBuyState(tikuId,
								SharedUtil.getUserId(getApplicationContext()),
								"1");
						if (bool == false) {
							Log.e("tkpayactivity", "333333333333333");
							try {
								System.out.println("插入数据");

								OffLineTikuBean offLineBean = new OffLineTikuBean();
								offLineBean.setQuestionCount(questionCount);
								offLineBean.setQuestionID(tikuId);
								offLineBean.setQuestionName(qName);
								offLineBean.setPrice(price);
								offLineBean.setUserID(SharedUtil
										.getUserId(getApplicationContext()));
								dtHelper.insertTiku(offLineBean);
							} catch (Exception e) {
								System.out.println("异常");

							}
						}

					}

				} else {
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		View topView = findViewById(R.id.pay_top);
		TextView titleTV = (TextView) topView.findViewById(R.id.header_title);
		titleTV.setText("支付中心");

		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		pay_name_tv = (TextView) findViewById(R.id.pay_name_tv);
		pay_count_tv = (TextView) findViewById(R.id.pay_count_tv);

		pay_name_tv.setText(qName);
		pay_count_tv.setText("请选择支付方式（支付金额： " + price + ")");

		webRb = (RadioButton) findViewById(R.id.alipay_web_rb);
		clientRb = (RadioButton) findViewById(R.id.alipay_client_rb);
		voiceRb = (RadioButton) findViewById(R.id.unionpay_voice_rb);
		onlineRb = (RadioButton) findViewById(R.id.unionpay_online_rb);
		unionpay_message_rb = (RadioButton) findViewById(R.id.unionpay_message_rb);

		webRb.setOnCheckedChangeListener(this);
		clientRb.setOnCheckedChangeListener(this);
		voiceRb.setOnCheckedChangeListener(this);
		onlineRb.setOnCheckedChangeListener(this);
		unionpay_message_rb.setOnCheckedChangeListener(this);

		alipay_web_iv = (ImageView) findViewById(R.id.alipay_web_iv);
		alipay_client_iv = (ImageView) findViewById(R.id.alipay_client_iv);
		unionpay_voice_iv = (ImageView) findViewById(R.id.unionpay_voice_iv);
		unionpay_online_iv = (ImageView) findViewById(R.id.unionpay_online_iv);
		unionpay_message_iv = (ImageView) findViewById(R.id.unionpay_message_iv);

		// The web method's icon is assumed visible at start, so the first selection hides it.
		currentIV = alipay_web_iv;

		Button nextBtn = (Button) findViewById(R.id.pay_next);
		nextBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if (v_id == R.id.header_back) {
			finish();
		} else if (v_id == R.id.pay_next) {
			Log.e("tkpayactivity", "userkey--"
					+ (SharedUtil.getUserKey(getApplicationContext()) != null));
			// The user-key check guards methods 1, 2 and 5; method 4 starts without it.
			if (pay_tag == 1) {// 支付宝快捷支付
				if (SharedUtil.getUserKey(getApplicationContext()) != null) {
					intent = new Intent(this, WebViewPaymentActivity.class);
					intent.putExtra("tikuId", tikuId);
					intent.putExtra("price", price);
					startActivity(intent);
				} else {
					Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			} else if (pay_tag == 2) {// 支付宝客户端支付

				if (SharedUtil.getUserKey(getApplicationContext()) != null) {
					intent = new Intent(this, AlixDemo.class);
					intent.putExtra("questionID", tikuId);
					intent.putExtra("price", price);
					intent.putExtra("questionName", qName);
					startActivity(intent);
				} else {
					Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			} else if (pay_tag == 3) {// 银联语音支付(暂无)

			} else if (pay_tag == 4) {// 银联在线支付
				// Forwards every extra this activity was started with, not the fields read in
				// onCreate.
				intent = new Intent(this, MerchantClientOrderActivity.class);
				Bundle bundle = getIntent().getExtras();
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (pay_tag == 5) {// 短信支付
				if (SharedUtil.getUserKey(getApplicationContext()) != null) {

					// The member id, price and bank id go as query parameters in a plain GET URL.
					String url = "http://tk.tiku.example/Pay/Mode/mobilePay/MessageService.aspx?MemberId="
							+ SharedUtil.getUserId(getApplicationContext())
							+ "&Price="
							+ price
							+ "&ProductId="
							+ tikuId;
					System.out.println("url::" + url);
					MessagePayThread thread = new MessagePayThread(url);
					// The dialog is dismissed only in messageHandler, which runs only after a 2xx
					// reply.
					showDialog();
					thread.start();
				} else {
					Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uncheck events are ignored, so only the newly checked button changes pay_tag.
		int id = buttonView.getId();
		if (id == R.id.alipay_web_rb) {
			if (isChecked) {
				pay_tag = 1;
				changeImage(webRb, alipay_web_iv);
			}
		} else if (id == R.id.alipay_client_rb) {
			if (isChecked) {
				pay_tag = 2;
				changeImage(clientRb, alipay_client_iv);
			}
		} else if (id == R.id.unionpay_voice_rb) {
			if (isChecked) {
				pay_tag = 3;
				changeImage(voiceRb, unionpay_voice_iv);
			}
		} else if (id == R.id.unionpay_online_rb) {
			if (isChecked) {
				pay_tag = 4;
				changeImage(onlineRb, unionpay_online_iv);
			}
		} else if (id == R.id.unionpay_message_rb) {
			if (isChecked) {
				pay_tag = 5;
				changeImage(unionpay_message_rb, unionpay_message_iv);
			}
		}
	}

	/**
	 * The radio buttons are unchecked here by hand; unchecking the old one fires onCheckedChanged
	 * with false, which does nothing. Example: choosing SMS after web unchecks web, hides its icon
	 * and shows the SMS icon.
	 */
	private void changeImage(RadioButton radioButton, ImageView imageView) {
		if (radioButton != currentRb) {
			if (currentRb != null) {
				currentRb.setChecked(false);
			}
			currentRb = radioButton;

			currentIV.setVisibility(View.GONE);

			imageView.setVisibility(View.VISIBLE);
			currentIV = imageView;
		}
	}

	private void showDialog() {
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.show();
	}

	/**
	 * Receives what=1 from MessagePayThread on the main thread; other codes are ignored.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				pd.dismiss();
				String data = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(data);
					int success = json.getInt("success");
					String info = json.getString("info");
					if (success == 1) {
						// The info field of a successful reply is used as the order id in the SDK
						// URL.
						String spurl = "http://tk.tiku.example/Pay/Mode/mobilePay/MessageService.aspx?mz="
								+ price + "&oid=" + info;
						System.out.println("spurl::" + spurl);
						// The SDK result arrives in the callback; only codes 100 to 104 show
						// signValue, and any other code shows nothing.
						SDKAPI.startPay(TkPayActivity.this, spurl, qName,
								new IPayResultCallback() {

									@Override
									public void onPayResult(int resultCode,
											String signValue, String resultInfo) {
										if (100 == resultCode)
											Toast.makeText(TkPayActivity.this,
													signValue, Toast.LENGTH_LONG)
													.show();
										if (101 == resultCode)
											Toast.makeText(TkPayActivity.this,
													signValue, Toast.LENGTH_LONG)
													.show();
										if (102 == resultCode)
											Toast.makeText(TkPayActivity.this,
													signValue, Toast.LENGTH_LONG)
													.show();
										if (103 == resultCode)
											Toast.makeText(TkPayActivity.this,
													signValue, Toast.LENGTH_LONG)
													.show();
										if (104 == resultCode)
											Toast.makeText(TkPayActivity.this,
													signValue, Toast.LENGTH_LONG)
													.show();
									}
								});
					} else {
						Toast.makeText(TkPayActivity.this, info,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Fetches the SMS order reply off the main thread and hands the body to messageHandler.
	 */
	class MessagePayThread extends Thread {
		MessagePayThread(String url) {
			this.url = url;
		}

		String url;

		@Override
		public void run() {
			super.run();
			try {
				URL testUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) testUrl
						.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("GET");
				// Both connecting and each read give up after 3 seconds and end in the IOException
				// catch.
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				int status = connection.getResponseCode();
				System.out.println(status);
				// Integer division groups statuses by hundreds: 200 gives 2 and is read, while 404
				// gives 4 and sends no message.
				if (status / 100 == 2) {
					InputStream is = connection.getInputStream();
					byte[] data = new byte[1024];
					int count = 0;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					while ((count = is.read(data)) != -1) {
						bos.write(data, 0, count);
					}
					// The body is decoded with the platform default charset.
					String str = new String(bos.toByteArray());
					System.out.println(str);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = str;
					messageHandler.sendMessage(msg);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
