package com.sc.tk.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * One request of NetUtils.getData: posts the key/value pairs (empty keys are left out) to the
 * url and hands the answer to the handler: what 1 with "webContent" on success, the HTTP status
 * (404, 500, ...) when the server refuses, 900 when no connection could be made in time, 901 when
 * the answer did not come in time, 902 on any other network error, 903 on any other fault.
 */
public class HttpThread extends Thread {

	private final Handler handler;
	private String url;
	private String[] key;
	private String[] value;

	public HttpThread(Handler handler) {
		this.handler = handler;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setKey(String[] key) {
		this.key = key;
	}

	public void setValue(String[] value) {
		this.value = value;
	}

	@Override
	public void run() {
		Message msg = Message.obtain();
		HttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter("http.socket.timeout", 30 * 1000);
		client.getParams().setIntParameter("http.connection.timeout", 30 * 1000);
		try {
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			if (key != null && value != null) {
				for (int i = 0; i < key.length && i < value.length; i++) {
					if (key[i] != null && key[i].length() > 0) {
						pairs.add(new BasicNameValuePair(key[i], value[i]));
					}
				}
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				Bundle bundle = new Bundle();
				bundle.putString("webContent", EntityUtils.toString(response.getEntity(), "UTF-8"));
				msg.setData(bundle);
				msg.what = 1;
			} else {
				msg.what = status;
			}
		} catch (ConnectTimeoutException e) {
			msg.what = 900;
		} catch (SocketTimeoutException e) {
			msg.what = 901;
		} catch (IOException e) {
			msg.what = 902;
		} catch (Exception e) {
			msg.what = 903;
		} finally {
			client.getConnectionManager().shutdown();
		}
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
}
