package com.sc.tk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Network checks and the multipart post of the feedback page.
 */
public class HttpUtil {

	/**
	 * True when a network is connected; otherwise tells the user so and answers false.
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Posts the fields and the files (name -> bytes) as multipart/form-data; answers the body of
	 * a 200 answer, else "".
	 */
	public static String requestByPost(Context context, String url, List<NameValuePair> params,
			HashMap<String, byte[]> files) {
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(Charset.forName("UTF-8"));
			ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
			if (params != null) {
				for (NameValuePair p : params) {
					builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
				}
			}
			if (files != null) {
				for (Map.Entry<String, byte[]> e : files.entrySet()) {
					builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.DEFAULT_BINARY, e.getKey() + ".png");
				}
			}
			HttpEntity entity = builder.build();
			// the platform's own connection (Apache's DefaultHttpClient has no working https socket factory here)
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			try (OutputStream out = conn.getOutputStream()) {
				entity.writeTo(out);
			}
			if (conn.getResponseCode() == 200) {
				try (InputStream in = conn.getInputStream()) {
					return new String(in.readAllBytes(), "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
