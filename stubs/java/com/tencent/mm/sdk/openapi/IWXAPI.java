package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the Tencent WeChat SDK, which no registry serves: the WeChat app's API.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
