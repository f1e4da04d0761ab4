/*
 * Static helpers over Apache HttpClient. Each request made through doExecute builds a new
 * DefaultHttpClient with 60-second connect and read timeouts. The helpers return the response
 * entity only on success, otherwise null; range and upload requests accept any 2xx status, while
 * plain GET and POST require exactly 200. getNetStr and getNetImage send a GET when a non-empty
 * parms array is passed, and otherwise a POST that moves the query string into a form body.
 * getContentLength uses its own client with retries, and breakPointHttpGet asks for a byte range
 * so a download can resume.
 */
package com.alrovia.tk.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Http {

	/**
	 * Socket buffer size given to every client that doExecute builds.
	 */
	private static int BUFFER_SIZE = 8192;
	private static int CONNECTION_TIME_OUT = 5000;
	private static int SO_TIME_OUT = 5000;

	public static String getNetStr(String strUrl, String[] parms)
			throws Exception {
		HttpEntity entity = null;
		// Only whether parms is non-empty matters, never its contents: new String[]{"x"} selects
		// GET, while null or an empty array selects POST.
		if (parms != null && parms.length > 0)
			entity = Http.baseGet(strUrl);
		else
			entity = Http.basePost(strUrl);
		if (entity != null) {
			// The body is decoded as UTF-8; null means the status was not 200.
			return EntityUtils.toString(entity, HTTP.UTF_8);
		}
		return null;
	}

	public static String uploadNetData(String strUrl, String data)
			throws Exception {
		// The string is sent as the raw request body, not as form fields.
		HttpEntity entity = baseUpload(strUrl, data);
		if (entity != null) {
			return EntityUtils.toString(entity, HTTP.UTF_8);
		}
		return null;
	}

	public static Bitmap getNetImage(String strUrl, String[] parms)
			throws Exception {
		HttpEntity entity = null;
		if (parms != null && parms.length > 0)
			entity = Http.baseGet(strUrl);
		else
			entity = Http.basePost(strUrl);
		Bitmap bmp = null;
		if (entity != null) {
			InputStream in = null;
			try {
				in = entity.getContent();
				// decodeStream returns null for data that is not an image, and the caught
				// exceptions also leave bmp null.
				bmp = BitmapFactory.decodeStream(in);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bmp;
	}

	public static long getContentLength(String strUrl) throws IOException { 
		HttpClient httpClient = new DefaultHttpClient();// 创建HttpClient对象
		try {
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			// Retries a failed request up to 3 times, including requests that were already sent
			// (the true flag).
			HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
					3, true);
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.SO_TIMEOUT, 60000);
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
			((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(retryHandler);
			// 发送GET请求，获得服务器的响应
			HttpResponse response = httpClient
					.execute(new HttpGet(strUrl));
			// Integer division by 100 accepts every status from 200 to 299.
			if (response.getStatusLine().getStatusCode() / 100 == 2) {
				// HttpEntity.getContentLength is negative when the server does not give a length.
				return response.getEntity().getContentLength();
			}

		} catch (IOException e) {
			// I/O failures reach the caller; any other exception is printed and ends in the return
			// of 0.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases the connection, and it runs even after
			// the return above.
			httpClient.getConnectionManager().shutdown();
		}
		// 0 is returned for non-2xx responses and for non-I/O errors.
		return 0;
	}

	/**
	 * 断点下载
	 * */
	public static HttpEntity breakPointHttpGet(String requestURL,
											   long downloadPosition, long contentLength) throws Exception {
		if (requestURL != null) {
			HttpGet request = new HttpGet(requestURL);
			// 是请求数据从downloadPosition到contentLength，而不是要求downloadPosition之后的所有数据
			request.addHeader("Range", "bytes=" + downloadPosition + "-"
					+ contentLength);
			// The end of an HTTP range is inclusive: position 1000 with contentLength 5000 sends
			// "bytes=1000-5000".
			HttpResponse response = doExecute(request);
			// A 206 Partial Content reply to the range request passes this 2xx check.
			if (response.getStatusLine().getStatusCode() / 100 == 2) {
				return response.getEntity();
			}
		}
		return null;
	}

	private static HttpEntity baseUpload(String requestURL, String messages)
			throws Exception {
		HttpPost request = new HttpPost(requestURL);

		byte[] bs = null;
		// A null message sends the POST with no body.
		if (messages != null) {
			bs = messages.getBytes(HTTP.UTF_8);
			HttpEntity reqEntity = new ByteArrayEntity(bs);
			request.setEntity(reqEntity);
		}

		HttpResponse response = null;
		response = Http.doExecute(request);
		if (response.getStatusLine().getStatusCode() / 100 == 2) {
			return response.getEntity();
		}
		return null;
	}

	private static HttpEntity basePost(String requestURL) throws Exception {
		// 传递post方式url
		HttpPost request = null;
		List<NameValuePair> postParams = null;
		int isParameter = requestURL.indexOf("?");
		if (isParameter != -1) {
			request = new HttpPost(requestURL.substring(0, isParameter));
			postParams = Http.basePostCreateParams(requestURL);
		} else {
			request = new HttpPost(requestURL);
		}
		if (postParams != null) {
			UrlEncodedFormEntity urlEncFormEntity = new UrlEncodedFormEntity(
					postParams, HTTP.UTF_8);
			request.setEntity(urlEncFormEntity);
		}
		HttpResponse response = null;
		response = Http.doExecute(request);
		// Only an exact 200 counts as success here.
		if (response.getStatusLine().getStatusCode() == 200) {
			return response.getEntity();
		}
		return null;
	}

	public static HttpEntity baseGet(String requestURL) throws Exception {
		HttpResponse response = null;
		String url = requestURL;
		int isParameter = requestURL.indexOf("?");
		if (isParameter != -1) {
			// Only the values are URL-encoded, so the URI constructor below can accept values that
			// contain spaces or other characters it would reject.
			requestURL = Http.baseGeturlEncode(requestURL); // urlEncode
			url = requestURL;
		}
		URI uri = new URI(url);
		HttpGet request = new HttpGet(uri);
		response = Http.doExecute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			return response.getEntity();
		}
		return null;
	}

	private static HttpResponse doExecute(HttpRequestBase request)
			throws Exception {
		HttpResponse response = null;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);
		HttpConnectionParams.setSocketBufferSize(httpParams, BUFFER_SIZE);
		// A fresh client per request, so no connections or cookies carry over between calls.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		response = httpClient.execute(request);
		return response;
	}

	/** * UrlEncode的处理方法 */
	private static String baseGeturlEncode(String sourceUrl) {
		try {
			StringBuffer strbuf = new StringBuffer();
			String[] tmp = {};
			// The query is split on "&", and each pair is then split at its first "=": "a?q=x
			// y&n=1" becomes "a?q=x+y&n=1", because URLEncoder writes a space as "+".
			tmp = sourceUrl.substring(sourceUrl.indexOf("?") + 1,
					sourceUrl.length()).split("&");
			strbuf.append(sourceUrl.substring(0, sourceUrl.indexOf("?") + 1));
			for (int i = 0; i < tmp.length; i++) {
				// A pair with no "=" gives an empty left part, so the whole pair is encoded as if
				// it were a value.
				String left = tmp[i].substring(0, tmp[i].indexOf("=") + 1);
				String right = tmp[i].substring(tmp[i].indexOf("=") + 1,
						tmp[i].length());
				strbuf.append(i == 0 ? String.format(left + "%s",
						URLEncoder.encode(right, HTTP.UTF_8)) // String.format(format,
																// args)
																// 根据format指定的格式，把args的值转化成格式化的字符串
						: String.format("&" + left + "%s", URLEncoder.encode(
								right, HTTP.UTF_8)));
			}
			return strbuf.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The empty string is returned only when UTF-8 encoding is unsupported.
		return "";
	}

	private static List<NameValuePair> basePostCreateParams(String url) {
		String paramStr = url.substring(url.indexOf("?") + 1);
		// basePost calls this only for URLs that contain "?", so paramStr is the text after it,
		// and it is empty when the URL ends in "?".
		if (paramStr != null && paramStr.length() > 0) {
			String[] pUrl = {};
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			pUrl = paramStr.split("&");
			for (int i = 0; i < pUrl.length; i++) {
				String[] itemVal = {};
				// The limit of 2 keeps later "=" signs in the value: "t=a=b" gives key t and value
				// a=b.
				itemVal = pUrl[i].split("=", 2);
				// 参数值为空时（如 "key="）按空字符串处理
				params.add(new BasicNameValuePair(itemVal[0], itemVal.length > 1 ? itemVal[1] : ""));
			}
			return params;
		}
		return null;
	}

}
