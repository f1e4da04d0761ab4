/*
 * Sends the verify-type query as a GET request to AppConfig.SERVICE_URL_PRIMARY. The request
 * carries the service name, the CP ID, the phone number and an hmac computed from those values
 * plus the key, and the response goes to the listener given at construction.
 */
package com.unicom.wounipaysms.duandai;

import android.content.Context;

import com.unicom.wounipaysms.bean.QueryConsumeReq;
import com.unicom.wounipaysms.encrypt.Md5Util;
import com.unicom.wounipaysms.net.AsyncRequest;
import com.unicom.wounipaysms.net.HttpRequester;
import com.unicom.wounipaysms.net.RequestParams;
import com.unicom.wounipaysms.tools.AppConfig;

public class QueryConsume {

	private QueryConsumeReq requestBean;
	private AsyncRequest.ResponseListener listener;
	private static String TAG = "QueryConsume";

	public QueryConsume(QueryConsumeReq requestBean, AsyncRequest.ResponseListener listener, Context context) {
		this.requestBean = requestBean;
		this.listener = listener;
	}

	// 查询方式验证
	public void queryRequest() {
		AsyncRequest request = new AsyncRequest(new HttpRequester());
		RequestParams params = getQueryParams();
		request.requestAsync(AppConfig.SERVICE_URL_PRIMARY, "GET", params, listener);
	}

	public RequestParams getQueryParams() {
		// Example: cpid "X", phone "Y" and key "Z" give "cpid=X&phonenum=Y&key=Z", which
		// Md5Util.encode turns into the hmac. The key is sent only inside this digest, never as a
		// parameter of its own.
		String str = new StringBuffer().append("cpid=").append(requestBean.getfullCpId()).append("&").append("phonenum=").append(requestBean.getPhonenum()).append("&").append("key=")
				.append(requestBean.getKey()).toString();
		String hmac = Md5Util.encode(str);

		RequestParams params = new RequestParams();
		params.put("serviceid", "QueryVerifyType");
		params.put("cpid", requestBean.getfullCpId());
		params.put("phonenum", requestBean.getPhonenum());
		params.put("hmac", hmac);
		return params;
	}
}
