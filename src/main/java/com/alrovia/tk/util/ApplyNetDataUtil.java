/*
 * Static helpers that each send one blocking HTTP POST through the Apache HttpClient and return
 * the response body as a String. Every call builds its own DefaultHttpClient, sets connect and
 * read timeouts, posts form fields if any, reads the entity only when the status is exactly 200,
 * and shuts the client's connection manager down in a finally block. Any other status gives the
 * empty string. Caught ClientProtocolException, UnsupportedEncodingException and IOException are
 * logged and also give the empty string, except in getLoginData, which passes them to its caller.
 * No state is shared between calls.
 */
package com.alrovia.tk.util;

import android.util.Log;

import com.alrovia.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 数据通过网络返还的Json数据接口,
 */
public class ApplyNetDataUtil {

	private static final String TAG = "ApplyNetDataUtil";

	/**
	 * 通过网络的方式返还Json数据的方式
	 * 
	 * @param url
	 * @param typeName
	 * @param typeId
	 * @return
	 */
	public static String getFirstLevelData(String url, String typeName,
			String typeId) {
		// Stays empty unless a 200 response is read, so callers see "" for a failed request, a
		// non-200 status and an empty body alike.
		String jsonString = "";

		HttpClient httpClient = new DefaultHttpClient();

		// Both values are in milliseconds: 30 s to connect and 30 s per socket read. The read
		// limit applies to each read, so the whole call can take longer than 30 s.
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				30000);

		httpClient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 30000);

		// The request carries no form body; only the URL is posted.
		HttpPost httpPost = new HttpPost(url);

		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				// EntityUtils takes the charset from the response Content-Type, falling back to
				// the library default when none is given.
				jsonString = EntityUtils.toString(httpEntity);
				Logger.i(TAG, "jsonString");
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "IOException");
			e.printStackTrace();
		} finally {
			// Runs on every path and releases the connections of this one-off client, which is not
			// used again.
			httpClient.getConnectionManager().shutdown();
		}
		// Logs the result even when it is still the empty string.
		Logger.i(TAG, jsonString);

		return jsonString;

	}

	/**
	 * 通过网络的方式返还Json数据的方式 ( 第一个参数用于提交链接地址，第三个参数作为id提交 )
	 * 
	 * @param url
	 * @param typeName
	 * @param typeId
	 * @return
	 */
	public static String getJsonData(String url, String typeName, String typeId) {
		String jsonString = "";

		HttpClient httpClient = new DefaultHttpClient();

		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				30000);

		httpClient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 30000);

		// The form holds one field, "id", set to typeId; with typeId "42" the body is id=42.
		BasicNameValuePair basicNameValuePairs = new BasicNameValuePair("id",
				typeId);

		List<NameValuePair> basicNameValuePairsList = new ArrayList<NameValuePair>();

		basicNameValuePairsList.add(basicNameValuePairs);

		HttpPost httpPost = new HttpPost(url);
		try {
			// No charset is passed, so the library's default form encoding applies to the field
			// value.
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
					basicNameValuePairsList);

			// 将请求体内容加入请求中
			httpPost.setEntity(requestHttpEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream is = httpResponse.getEntity().getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The body is copied in 1024-byte chunks until read returns -1 at end of stream,
				// so the whole response is held in memory.
				byte[] by = new byte[1024];
				int count = -1;
				while ((count = is.read(by)) != -1) {
					bos.write(by, 0, count);
					bos.flush();
				}
				byte[] data = bos.toByteArray();
				// Decodes with the platform default charset, not one taken from the response
				// headers.
				jsonString = new String(data);
				if (is != null) {
					is.close();
				}
				if (bos != null) {
					bos.close();
				}

			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u042d\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffdIO\ufffd\ucce3");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return jsonString;

	}

	// 以多个键值对提交并获取返回数据
	public static String getData(String url, String[] typeName, String[] type) {
		String htmlString = "";

		HttpClient httpClient = new DefaultHttpClient();

		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				30000);

		httpClient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 30000);

		List<NameValuePair> basicNameValuePairsList = new ArrayList<NameValuePair>();

		// typeName and type are parallel arrays, and pair i is typeName[i]=type[i], so {"a","b"}
		// with {"1","2"} posts a=1&b=2. The loop runs over typeName.length, so a shorter type
		// array throws ArrayIndexOutOfBoundsException, which nothing here catches.
		for (int i = 0; i < typeName.length; i++) {
			BasicNameValuePair basicNameValuePairs = new BasicNameValuePair(
					typeName[i], type[i]);
			basicNameValuePairsList.add(basicNameValuePairs);
		}

		HttpPost httpPost = new HttpPost(url);
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
					basicNameValuePairsList);

			// 将请求体内容加入请求中
			httpPost.setEntity(requestHttpEntity);

			// On failure this helper writes only stack traces, with no tagged log line.
			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream is = httpResponse.getEntity().getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] by = new byte[1024];
				int count = -1;
				while ((count = is.read(by)) != -1) {
					bos.write(by, 0, count);
					bos.flush();
				}
				byte[] data = bos.toByteArray();
				// Same default-charset decoding as getJsonData.
				htmlString = new String(data);
				if (is != null) {
					is.close();
				}
				if (bos != null) {
					bos.close();
				}

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		// "" here means a non-200 status, a caught failure or an empty body; the caller cannot
		// tell which.
		return htmlString;
	}

	/**
	 * 通过网络的方式返还Html数据的方式 ( 第一个参数用于提交链接地址，第三个参数作为type提交 )
	 * 
	 * @param url
	 * @param typeName
	 * @param type
	 * @return htmlString
	 */
	public static String getHtmlData(String url, String typeName, String type) {
		String htmlString = "";

		HttpClient httpClient = new DefaultHttpClient();

		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				30000);

		httpClient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 30000);

		// The form holds one field named "type", carrying the third argument.
		BasicNameValuePair basicNameValuePairs = new BasicNameValuePair("type",
				type);

		List<NameValuePair> basicNameValuePairsList = new ArrayList<NameValuePair>();

		basicNameValuePairsList.add(basicNameValuePairs);

		HttpPost httpPost = new HttpPost(url);
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
					basicNameValuePairsList);

			// 将请求体内容加入请求中
			httpPost.setEntity(requestHttpEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream is = httpResponse.getEntity().getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] by = new byte[1024];
				int count = -1;
				while ((count = is.read(by)) != -1) {
					bos.write(by, 0, count);
					bos.flush();
				}
				byte[] data = bos.toByteArray();
				// Decoded with the platform default charset before the streams are closed.
				htmlString = new String(data);
				if (is != null) {
					is.close();
				}
				if (bos != null) {
					bos.close();
				}
				// Logged only on the 200 path, once the whole body has been read.
				Logger.d("", htmlString + "");

			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u042d\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffdIO\ufffd\ucce3");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return htmlString;

	}

	/**
	 * 登录信息返回
	 * 
	 * @param url
	 * @param name
	 * @param value
	 * @return
	 */
	public static String getLoginData(String url, String[] name, String[] value)
			throws ClientProtocolException, IOException {
		String htmlString = "";

		HttpParams parms = new BasicHttpParams();

		// Sets a client parameter named "charset"; the form and reply encodings are set separately
		// below.
		parms.setParameter("charset", "UTF-8");

		// Timeouts are 20 s here, not 30 s, and they go into a BasicHttpParams passed to the
		// client constructor instead of being set on the client afterward.
		HttpConnectionParams.setConnectionTimeout(parms, 20000);

		HttpConnectionParams.setSoTimeout(parms, 20000);

		HttpClient httpClient = new DefaultHttpClient(parms);

		List<NameValuePair> basicNameValuePairsList = new ArrayList<NameValuePair>();

		// name and value are parallel arrays paired by index, and a value array shorter than name
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < name.length; i++) {
			BasicNameValuePair basicNameValuePairs = new BasicNameValuePair(
					name[i], value[i]);

			basicNameValuePairsList.add(basicNameValuePairs);
		}

		HttpPost httpPost = new HttpPost(url);
		// Field values are percent-encoded as UTF-8, so non-ASCII names and passwords keep their
		// characters.
		HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
				basicNameValuePairsList, "UTF-8");

		// 将请求体内容加入请求中
		httpPost.setEntity(requestHttpEntity);

		// There is no catch. ClientProtocolException and IOException from execute or from reading
		// reach the caller, while the finally still shuts the client down.
		try {
		HttpResponse httpResponse = httpClient.execute(httpPost);

		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			InputStream is = httpResponse.getEntity().getContent();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] by = new byte[1024];
			int count = -1;
			while ((count = is.read(by)) != -1) {
				bos.write(by, 0, count);
				bos.flush();
			}
			byte[] data = bos.toByteArray();
			// Decoded explicitly as UTF-8, unlike the other helpers, which use the platform
			// default.
			htmlString = new String(data, "UTF-8");
			Logger.i(TAG, htmlString);
			if (is != null) {
				is.close();
			}
			if (bos != null) {
				bos.close();
			}

		}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return htmlString;
	}

	public static String getRigisterData(String url, String username,
			String password, String e_mail) {
		String htmlString = "";

		HttpClient httpClient = new DefaultHttpClient();

		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				30000);

		httpClient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 30000);

		// Posts three fields, username, password and e_mail, in that order.
		BasicNameValuePair basicNameValuePairs = new BasicNameValuePair(
				"username", username);

		BasicNameValuePair basicNameValuePairs1 = new BasicNameValuePair(
				"password", password);
		BasicNameValuePair basicNameValuePairs2 = new BasicNameValuePair(
				"e_mail", e_mail);

		List<NameValuePair> basicNameValuePairsList = new ArrayList<NameValuePair>();

		basicNameValuePairsList.add(basicNameValuePairs);
		basicNameValuePairsList.add(basicNameValuePairs1);
		basicNameValuePairsList.add(basicNameValuePairs2);

		HttpPost httpPost = new HttpPost(url);
		try {
			// The form is UTF-8 encoded, but the reply below is still decoded with the platform
			// default charset.
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
					basicNameValuePairsList, "UTF-8");

			// 将请求体内容加入请求中
			httpPost.setEntity(requestHttpEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream is = httpResponse.getEntity().getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] by = new byte[1024];
				int count = -1;
				while ((count = is.read(by)) != -1) {
					bos.write(by, 0, count);
					bos.flush();
				}
				byte[] data = bos.toByteArray();
				htmlString = new String(data);
				if (is != null) {
					is.close();
				}
				if (bos != null) {
					bos.close();
				}
				// Logged only when a 200 reply was read; failures leave htmlString as "".
				Logger.i(TAG, "getRigisterData : " + htmlString);
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u042d\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffdIO\ufffd\ucce3");
			e.printStackTrace();
		} finally {
			// Runs after a caught exception as well, so the client is shut down before the empty
			// string is returned.
			httpClient.getConnectionManager().shutdown();
		}

		return htmlString;

	}

}
