package com.alrovia.net;

import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpClient with the app's defaults: 30 s connect and read timeouts and, when given, a
 * User-Agent.
 */
@SuppressWarnings("deprecation")
public class MyHttpClient extends DefaultHttpClient {

	private MyHttpClient() {
		super();
	}

	/**
	 * A new client; userAgent may be null (the library's default is then kept).
	 */
	public static MyHttpClient newInstance(String userAgent) {
		MyHttpClient client = new MyHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		if (userAgent != null) {
			params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		}
		return client;
	}
}
