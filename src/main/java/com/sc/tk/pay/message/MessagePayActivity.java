/*
 * Lets the user pick one of five fixed amounts and starts a payment for the question bank named in
 * the launching intent. A click stores the amount in price and starts a background thread that
 * sends a GET with the member id, price and product id. A 2xx response body is posted to the
 * handler on the main thread. The handler parses it as JSON and, when success is 1, passes a
 * second URL carrying price and the returned info to SDKAPI.startPay, whose callback toasts the
 * result. price is the state shared by the click, the handler and that second URL.
 */
package com.sc.tk.pay.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.store.Preferences;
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

public class MessagePayActivity extends FragmentActivity implements
		View.OnClickListener {
	private Button messge_pay_5, messge_pay_10, messge_pay_15, messge_pay_20,
			messge_pay_30;

	private String mz = null;// 价格
	private String tikuName = "";// 题库名称
	private String price = "";
	private String tikuId = "";// 题库id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_pay);
		messge_pay_5 = (Button) findViewById(R.id.messge_pay_5);
		messge_pay_10 = (Button) findViewById(R.id.messge_pay_10);
		messge_pay_15 = (Button) findViewById(R.id.messge_pay_15);
		messge_pay_20 = (Button) findViewById(R.id.messge_pay_20);
		messge_pay_30 = (Button) findViewById(R.id.messge_pay_30);

		messge_pay_5.setOnClickListener(this);
		messge_pay_10.setOnClickListener(this);
		messge_pay_15.setOnClickListener(this);
		messge_pay_20.setOnClickListener(this);
		messge_pay_30.setOnClickListener(this);

		// The launching intent must supply questionName and questionID; tikuName is passed to
		// SDKAPI.startPay, and tikuId goes into the order request as ProductId.
		Intent intent = getIntent();
		tikuName = intent.getStringExtra("questionName");
		tikuId = intent.getStringExtra("questionID");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message_pay, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each button maps to a fixed amount string; a view id that matches no case leaves price
		// at its previous value, which is empty before the first click.
		switch (v.getId()) {
		case R.id.messge_pay_5:
			price = "5.00";
			break;
		case R.id.messge_pay_10:
			price = "10.00";
			break;
		case R.id.messge_pay_15:
			price = "15.00";
			break;
		case R.id.messge_pay_20:
			price = "20.00";
			break;
		case R.id.messge_pay_30:
			price = "30.00";
			break;
		}
		String url = "https://pay.example/Pay/Mode/mobilePay/MessageService.aspx?"
				+ "MemberId="
				+ Preferences.getUserInfo(MessagePayActivity.this).getUserID()
				+ "&Price=" + price + "&ProductId=" + tikuId;
		System.out.println("url::" + url);
		// The request runs off the main thread; each click starts a new thread, so repeated clicks
		// send repeated requests.
		MessagePayThread poThread = new MessagePayThread(url);
		poThread.start();
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main looper and handleMessage may update the UI and show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String data = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(data);
					// The body must be a JSON object with an int success and a string info; a
					// missing key or a non-JSON body throws JSONException, which is only printed,
					// so the user sees nothing.
					int success = json.getInt("success");
					String info = json.getString("info");
					if (success == 1) {

						// info is used as the order id (oid), and price is read from the field at
						// this moment rather than from the click that started the request.
						String spurl = "https://pay.example/Pay/Mode/mobilePay/MessageService.aspx?"
								+ "mz="
								+ price
								+ "&oid="
								+ info;
						System.out.println("spurl::" + spurl);
						SDKAPI.startPay(MessagePayActivity.this, spurl,
								tikuName, new IPayResultCallback() {
									@Override
									public void onPayResult(int resultCode,
											String signValue, String resultInfo) {
										// Codes 100 to 104 each show signValue as a long toast;
										// any other code shows nothing.
										if (100 == resultCode) {
											Toast.makeText(
													MessagePayActivity.this,
													signValue, Toast.LENGTH_LONG)
													.show();
										}
										if (101 == resultCode) {
											Toast.makeText(
													MessagePayActivity.this,
													signValue, Toast.LENGTH_LONG)
													.show();
										}
										if (102 == resultCode) {
											Toast.makeText(
													MessagePayActivity.this,
													signValue, Toast.LENGTH_LONG)
													.show();
										}
										if (103 == resultCode) {
											Toast.makeText(
													MessagePayActivity.this,
													signValue, Toast.LENGTH_LONG)
													.show();
										}
										if (104 == resultCode) {
											Toast.makeText(
													MessagePayActivity.this,
													signValue, Toast.LENGTH_LONG)
													.show();
										}
									}
								});
					} else {
						// For any success value other than 1, info is shown to the user as the
						// message.
						Toast.makeText(MessagePayActivity.this, info,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	class MessagePayThread extends Thread {
		String url;

		MessagePayThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			super.run();
			try {
				URL testUrl = new URL(url);
				HttpURLConnection urlConnection = (HttpURLConnection) testUrl
						.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("GET");
				urlConnection.setConnectTimeout(3000);
				urlConnection.setReadTimeout(3000);

				int code = urlConnection.getResponseCode();
				System.out.println(code);
				// Integer division keeps only the status class: 200 and 204 give 2 and are read,
				// while 302 gives 3 and 404 gives 4, so nothing is posted for them.
				if (code / 100 == 2) {
					InputStream inputStream = urlConnection.getInputStream();
					int len = -1;
					byte[] buf = new byte[1024];
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Copies the body in chunks of up to 1024 bytes until read returns -1; the
					// bytes are then decoded with the platform default charset.
					while ((len = inputStream.read(buf)) != -1) {
						baos.write(buf, 0, len);
					}
					String info = new String(baos.toByteArray());
					System.out.println(info);
					// what = 1 is the only value handleMessage acts on.
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = info;
					handler.sendMessage(msg);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
