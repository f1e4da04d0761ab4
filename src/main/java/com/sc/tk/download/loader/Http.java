/*
 * Wraps Apache HttpClient calls that fetch text, images, upload a raw body, read a content length
 * and fetch byte ranges. getNetStr and getNetImage pick baseGet when the get array is non-empty
 * and basePost otherwise. basePost moves the query string into a UTF-8 form body, while baseGet
 * percent-encodes each query value in place. Most requests run through doExecute, which builds a
 * fresh client with 60-second timeouts on every call. The helpers return null instead of an entity
 * when the status is not accepted, and callers then return null.
 */
package com.sc.tk.download.loader;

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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class Http {

	/**
	 * Passed to doExecute as the socket buffer size, 8 * 1024 = 8192 bytes.
	 */
	private static int BUFFER_SIZE = 8*1024;// 每次缓存的大小
	private static int SO_TIME_OUT = 5000;
	private static int CONNECTION_TIME_OUT = 5000;
	/**
	 * Only the presence of get matters; its elements are never read. A non-null, non-empty array
	 * selects GET, and anything else selects POST. The body is decoded as UTF-8, or null is
	 * returned when the helper rejected a non-200 status.
	 */
	public static String getNetStr(String actionUrl,String[] get) throws Exception{
		HttpEntity mHttpEntity;
		if(get!=null && get.length>0){
			mHttpEntity = baseGet(actionUrl);
		}else{
			mHttpEntity = basePost(actionUrl);
		}
		String mReturnStr = null;
		if(mHttpEntity!=null){
			mReturnStr = EntityUtils.toString(mHttpEntity,"UTF-8");
		}
		return mReturnStr;
	}
	
	/**
	 * 上传不带有附件的紧供coreUrl参数使用
	 */
	public static String uploadNetData(String actionUrl,String coreUrl) throws Exception{
		// coreUrl is sent as the raw request body, not as form fields. The result is null unless
		// the status is 2xx.
		HttpEntity mHttpEntity = baseUpload(actionUrl,coreUrl);
		String mReturnStr = null;
		if(mHttpEntity!=null){
			mReturnStr = EntityUtils.toString(mHttpEntity,"UTF-8");
		}
		return mReturnStr;
	}
	
	/**
	 * Uses the same GET/POST choice as getNetStr. decodeStream yields null for bytes that are not
	 * an image, and read errors are printed and also yield null. The stream is closed in finally
	 * on every path.
	 */
	public static Bitmap getNetImage(String actionUrl,String[] get) throws Exception{
		HttpEntity mHttpEntity;
		if(get!=null && get.length>0){
			mHttpEntity = baseGet(actionUrl);
		}else{
			mHttpEntity = basePost(actionUrl);
		}
		Bitmap mBitmap = null;
		InputStream imageSteam = null;
		if(mHttpEntity!=null){
		    try {
				imageSteam = mHttpEntity.getContent();
				mBitmap = BitmapFactory.decodeStream(imageSteam);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(imageSteam!=null){
					try {
						imageSteam.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return mBitmap;
	}
	
	/**
	 * Builds its own client with 200-second timeouts and shuts it down in finally, so the
	 * connection is released even when execute throws. The status is tested by hundreds, so 206 /
	 * 100 = 2 is accepted and 304 / 100 = 3 returns 0. An unknown length comes back as the
	 * entity's -1.
	 */
	public static long getContentLength(String strUrl) throws ClientProtocolException, IOException{
		BasicHttpParams mBasicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mBasicHttpParams, 200000);
		HttpConnectionParams.setSoTimeout(mBasicHttpParams, 200000);
		HttpClient mHttpClient = new DefaultHttpClient(mBasicHttpParams);
		try {
		HttpGet mHttpGet = new HttpGet(strUrl);
		HttpResponse responese = mHttpClient.execute(mHttpGet);
		int sCode  = responese.getStatusLine().getStatusCode();
		long totalSize = 0;
		if(sCode/100==2){
			HttpEntity mHttpEntity = responese.getEntity();	
			totalSize = mHttpEntity.getContentLength();
		}
		return totalSize;
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
     * 接收断点数据
     *
     * @param url url
     * @param start 起始位置
     * @param end 结束位置
     * @return 返回实体
     */
    public static HttpEntity breakPointHttpGet(String url, long start,
            long end) throws Exception {
    	if(url!=null){
    		HttpGet mHttpGet = new HttpGet(url);
	        // HTTP ranges include both ends, so start 0 and end 1023 give "bytes=0-1023", which is
	        // 1024 bytes.
	        mHttpGet.addHeader("Range", "bytes=" + start + "-" + end);
	        HttpResponse mHttpResponse = doExecute(mHttpGet);
	        int sCode = mHttpResponse.getStatusLine().getStatusCode();
	        // Any 2xx passes, so a server that ignores Range and answers 200 hands back the whole
	        // body. A null url also returns null.
	        if (sCode/100 == 2) {
	            return mHttpResponse.getEntity();
	        }
    	}
        return null;
    }
    
    /**
	 * 上传数据
	 * 
	 * @return HttpEntity
	 */
	private static HttpEntity baseUpload(String actionUrl,String coreUrl) throws Exception {
		HttpPost mHttpPost = new HttpPost(actionUrl);
		HttpEntity entity = null;
		// With a null coreUrl the POST goes out with no body.
		if(coreUrl!=null){
			byte[] data = coreUrl.getBytes("UTF-8");
			ByteArrayEntity mEntity = new ByteArrayEntity(data);
			mHttpPost.setEntity(mEntity);
		}
		HttpResponse response = doExecute(mHttpPost);
		int sCode = response.getStatusLine().getStatusCode();
		if (sCode/100 == 2) {
			HttpEntity mEntity = response.getEntity();
			return mEntity;
		}
		return entity;
	}
    
    
    /**
	 * Post请求
	 * 
	 * @return HttpEntity
	 */
	private static HttpEntity basePost(String actionUrl) throws Exception {
		String bottomUrl = actionUrl;
		List<NameValuePair> params = null;
		int pos = actionUrl.indexOf("?");
		if (pos != -1) {
			bottomUrl = actionUrl.substring(0, pos);
			params = basePostCreateParams(actionUrl);
		}
		HttpPost mHttpPost = new HttpPost(bottomUrl);
		if (params != null) {
			HttpEntity mEntity;
			mEntity = new UrlEncodedFormEntity(params, "UTF-8");
			mHttpPost.setEntity(mEntity);
		}
		HttpResponse response = doExecute(mHttpPost);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity mEntity = response.getEntity();
			return mEntity;
		}
		return null;
	}

	/**
	 * Get请求
	 * 
	 * @return HttpEntity
	 */
	public static HttpEntity baseGet(String actionUrl) throws Exception{
		String ecodingUrl = actionUrl;
		// URI(String) throws on characters such as spaces or non-ASCII, so query values are
		// encoded first. A URL without "?" is used as given.
		if (actionUrl.indexOf("?") != -1) {
			ecodingUrl = baseGeturlEncode(actionUrl);
		}
		URI uri = new URI(ecodingUrl);
		HttpGet mHttpGet = new HttpGet(uri);
		HttpResponse mHttpResponse = doExecute(mHttpGet);
		if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
			return mHttpResponse.getEntity();
		}
		return null;
	}

	// execute...
	private static HttpResponse doExecute(HttpRequestBase requestBase) throws Exception {
		// A new client and new parameters are built per call with 60-second connect and read
		// timeouts. The returned response is still read by the caller after this method returns.
		BasicHttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams,
				60000);// 连接超时
		HttpConnectionParams
				.setSoTimeout(mHttpParams, 60000);// 响应超时
		HttpConnectionParams.setSocketBufferSize(mHttpParams,
				BUFFER_SIZE);// 缓存大小
		DefaultHttpClient httpClient = new DefaultHttpClient(
				mHttpParams);
		return httpClient.execute(requestBase);
	}

	// 如果是GET请求URL里面带中文参数,对其URL编码
	private static String baseGeturlEncode(String source) {
		// Keeps everything up to and including the first "?" and splits the rest on "&". For each
		// pair, the name and "=" are kept and the value is URL-encoded. Example: "a?q=x y&n=1"
		// becomes "a?q=x+y&n=1". A pair without "=" gets an empty name part, and the whole pair is
		// encoded as a value.
		String end="";
		StringBuffer stringBuffer = new StringBuffer();
		try {
			int pos = source.indexOf("?");
			String begin = source.substring(0, pos + 1);
			stringBuffer.append(begin);
			String[] texts = source.substring(pos + 1, source.length()).split(
					"&");
			for (int i = 0; i < texts.length; i++) {
				String cen = texts[i].substring(0,
						texts[i].indexOf("=") + 1);
				end = texts[i].substring(texts[i].indexOf("=") + 1,
						texts[i].length());
				if (i == 0) {
					end = String.format(cen + "%s", URLEncoder.encode(end,
							"UTF-8"));
				} else {
					end = String.format("&" + cen + "%s", URLEncoder.encode(
							end, "UTF-8"));
				}
				stringBuffer.append(end);
			}
			return stringBuffer.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only if UTF-8 is reported unsupported.
		return "";
	}

	// 创建post请求的参数
	private static List<NameValuePair> basePostCreateParams(String actionUrl) {
		int pos = actionUrl.indexOf("?");
		String cont = actionUrl.substring(pos + 1);
		if (cont != null && cont.length()>0) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			String[] conts = cont.split("&");
			for (int i = 0; i < conts.length; i++) {
				// A limit of 2 keeps later "=" inside the value, so "k=a=b" gives ("k","a=b"). A
				// pair without "=" gets an empty value.
				String[] texts = conts[i].split("=", 2);
				list.add(new BasicNameValuePair(texts[0], texts.length > 1 ? texts[1] : ""));
			}
			return list;
		}
		// A URL ending in "?" has an empty query, and a null list makes basePost send no body.
		return null;
	}
}
