/*
 * Sends a GET or POST with UTF-8 form-encoded parameters and returns the response body stream on
 * HTTP 200, or null otherwise. GET appends the encoded string to the URL and uses the Apache
 * client. POST writes the same string as the body over HttpURLConnection. Both paths use 30-second
 * connect and read timeouts.
 */
package com.unicom.wounipaysms.net;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpRequester {

	private static String TAG = "HttpNet";
	
	/**
	 * Recreated on each GET, so it only refers to the most recent client.
	 */
	private HttpClient client;
	
	public InputStream sendRequest(String url, RequestParams params, String method) {
		InputStream result = null;

		try {
			// Any other method string returns null; a null method throws inside the try and also
			// ends as null.
			if (method.equals("GET")) {
				// No separator is added, so the url must already end in '?', e.g.
				// ".../servicedata.do?" plus "a=1&b=2".
				StringBuffer strBuf = new StringBuffer(url);
				strBuf.append(buildQueryString(params));
				
				HttpGet get = new HttpGet(strBuf.toString());
				BasicHttpParams p = new BasicHttpParams();	
				HttpConnectionParams.setConnectionTimeout(p, 30 * 1000);
				HttpConnectionParams.setSoTimeout(p, 30 * 1000);
			    client = new DefaultHttpClient(p);
				HttpResponse response = client.execute(get);
				
				if (response.getStatusLine().getStatusCode() == 200) {
					result = response.getEntity().getContent();
				} else {
					Log.d(TAG, "httpResponseCode = " + response.getStatusLine().getStatusCode());
					// Non-200 responses shut down this client and leave result null.
					client.getConnectionManager().shutdown();
				}			
				
			}else if(method.equals("POST")){
				
					String param = buildQueryString(params);
					
					URL reqURL;
					reqURL = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) reqURL.openConnection();
					connection = (HttpURLConnection) reqURL.openConnection();
					
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setConnectTimeout(30*1000);
					connection.setReadTimeout(30*1000);
					connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
					connection.setRequestProperty("Content-Length", Integer.toString(param.length()));
					connection.setUseCaches(false);
					DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
					writer.write(param.getBytes());
					writer.flush();
					writer.close();

					// Only status 200 yields a stream; any other code disconnects and the method
					// returns null.
					if (connection.getResponseCode() == 200){	
						result  =  connection.getInputStream();
					} else {
						connection.disconnect();
					}
			}
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return null;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}	
		if (result == null){
			return null;
		}
		return result;
	}

	/**
	 * Encodes keys and values as UTF-8 and joins them with & in insertion order. For example, a="x
	 * y" and b="1" give "a=x+y&b=1", and null params give an empty string.
	 */
	public static String buildQueryString(RequestParams params){

		if(params == null){
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		int cnt = params.size();
		boolean first = true;
		for(int i=0; i<cnt; i++){
			if(first == true){
				first = false;
			}else{
				sb.append("&");
			}

			try {
				sb.append(
					(URLEncoder.encode(params.getKey(i), "utf-8") + "="
							+ URLEncoder.encode(params.getValue(i), "utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			
		}
		return sb.toString();
	}
}
