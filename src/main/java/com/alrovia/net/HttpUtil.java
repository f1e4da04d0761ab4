package com.alrovia.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alrovia.util.Logger;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.ToolsUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * 同步的 HTTP 请求（须在子线程调用）和网络状态判断。
 * 请求失败（网络异常或非 200）时返回 null。
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean checkNet(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isConnectedToInternet(Context context) {
		return checkNet(context);
	}

	/**
	 * 当前连接是否为 wifi
	 */
	public static boolean isWifi(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String requestByGet(Context context, String url) {
		return execute(new HttpGet(ToolsUtil.setshuProxy(url)));
	}

	/**
	 * 表单（application/x-www-form-urlencoded, UTF-8）提交
	 */
	public static String requestByPost(Context context, String url, List<? extends NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(ToolsUtil.setshuProxy(url));
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * multipart/form-data 提交：文本参数加文件（参数名 -> 文件内容）
	 */
	public static String requestByPost(Context context, String url, List<? extends NameValuePair> params,
			Map<String, byte[]> files) {
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(UTF8);
			ContentType text = ContentType.create("text/plain", UTF8);
			if (params != null) {
				for (NameValuePair p : params) {
					builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
				}
			}
			if (files != null) {
				for (Map.Entry<String, byte[]> e : files.entrySet()) {
					builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.DEFAULT_BINARY, e.getKey());
				}
			}
			HttpPost post = new HttpPost(ToolsUtil.setshuProxy(url));
			post.setEntity(builder.build());
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * multipart/form-data 提交文件（参数名 -> 文件），上传进度报给 listener
	 */
	public static String requestByPostNew(Context context, String url, List<? extends NameValuePair> params,
			Map<String, File> files, CustomMultipartEntity.ProgressListener listener) {
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(UTF8);
			ContentType text = ContentType.create("text/plain", UTF8);
			if (params != null) {
				for (NameValuePair p : params) {
					builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> e : files.entrySet()) {
					builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.DEFAULT_BINARY, e.getKey());
				}
			}
			HttpPost post = new HttpPost(ToolsUtil.setshuProxy(url));
			post.setEntity(new CustomMultipartEntity(builder.build(), listener));
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 与 RSAResquest 相同的加密请求：请求体为加密后的 json，返回内容解密后返回
	 */
	public static String requestByRSA(Context context, String url, JSONObject request) {
		try {
			HttpPost post = new HttpPost(ToolsUtil.setshuProxy(url));
			post.setEntity(new StringEntity(RSAResquest.rsaEncode(request), ContentType.create("application/json", UTF8)));
			byte[] data = executeBytes(post);
			if (data == null) {
				return null;
			}
			return new String(RSAResquest.desDecrypt(data), UTF8).replace("\n", "").replace("\r", "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 打印请求地址和参数（调试用）
	 */
	public static void LogURL(String tag, String url, List<? extends NameValuePair> params, String toast) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (NameValuePair p : params) {
				sb.append(sb.indexOf("?") >= 0 ? "&" : "?").append(p.getName()).append("=").append(p.getValue());
			}
		}
		Logger.e(tag, toast + ":" + sb);
	}

	private static String execute(HttpUriRequest request) {
		byte[] data = executeBytes(request);
		return data == null ? null : new String(data, UTF8);
	}

	private static byte[] executeBytes(HttpUriRequest request) {
		MyHttpClient client = MyHttpClient.newInstance(null);
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == 200 && entity != null) {
				return EntityUtils.toByteArray(entity);
			}
			Logger.e(TAG, request.getURI() + " -> " + response.getStatusLine());
		} catch (Exception e) {
			Logger.e(TAG, request.getURI() + " -> " + e);
		} finally {
			try {
				client.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
