/*
 * Response handler that builds a BaseMsg from the raw reply body through gson.a, decrypts its
 * message when the status is non-negative, and forwards success or failure to a MSGCallBack.
 */
package com.zenlavia.base;

import com.zenlavia.base.model.AndroidMode;

import org.apache.http.Header;
import org.synebex.sv.aw;
import org.synebex.sv.cX;

public class BaseJsonHttpResponseHandlerImp extends cX<BaseMsg> {
	private aw gson = null;
	private MSGCallBack callback = null;

	public BaseJsonHttpResponseHandlerImp(MSGCallBack callback) {
		this.callback = callback;
		gson = new aw();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String errorResponse, BaseMsg response) {
		callback.onFailure(statusCode, headers, throwable, errorResponse);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
			BaseMsg basemsg) {
		// A status of 0 or above gets its message read through gson.a as an AndroidMode and
		// replaced by that object's Decrypt output. A negative status reaches the callback with
		// the message unchanged.
		if (basemsg.getStutes() >= 0) {
			String decrypt = gson.a(basemsg.getMsg(), AndroidMode.class)
					.Decrypt("");
			basemsg.setMsg(decrypt);
		}

		callback.onSuccess(basemsg);
	}

	@Override
	protected BaseMsg parseResponse(String rawJsonData, boolean isFailure) {
		return gson.a(rawJsonData, BaseMsg.class);
	}

}
