package com.umeng.umverify.model;

import org.json.JSONObject;

/**
 * Stand-in for the Umeng verify SDK, which no registry serves: the answer of a token request,
 * read from its JSON text (code, msg, token).
 */
public class UMTokenRet {

	private String code;
	private String token;

	public static UMTokenRet fromJson(String json) {
		UMTokenRet ret = new UMTokenRet();
		try {
			JSONObject o = new JSONObject(json);
			ret.code = o.optString("code", null);
			ret.token = o.optString("token", null);
		} catch (Exception e) {
			return null;
		}
		return ret;
	}

	public String getCode() {
		return code;
	}

	public String getToken() {
		return token;
	}
}
