package com.sc.tk.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.security.MessageDigest;

/**
 * Pays for a bank with the Alipay client: builds the order from the extras (questionID, price,
 * questionName), hands it to the Alipay SDK on a worker thread and tells the user the outcome
 * ("9000" is paid). Also the MD5 and GET helpers the buying pages use.
 */
public class AlixDemo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String questionID = getIntent().getStringExtra("questionID");
		final String price = getIntent().getStringExtra("price");
		final String questionName = getIntent().getStringExtra("questionName");
		final String order = "out_trade_no=\"" + questionID + "_" + System.currentTimeMillis()
				+ "\"&subject=\"" + questionName + "\"&total_fee=\"" + price + "\"";
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(AlixDemo.this).pay(order, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean paid = result != null && result.contains("resultStatus={9000}");
						Toast.makeText(AlixDemo.this, paid ? "支付成功" : "支付未完成", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		}).start();
	}

	/** Lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String GetMD5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The body of a GET of url, or "" when it fails. */
	public static String requestByGet(Context context, String url) {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter("http.socket.timeout", 30 * 1000);
		client.getParams().setIntParameter("http.connection.timeout", 30 * 1000);
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return "";
	}
}
