/*
 * Fixes the method to GET and stores the construction time, formatted by DateFormatter, in
 * timestamp; subclasses still supply getUrl.
 */
package com.unicom.wounipaysms.net2;

import com.unicom.wounipaysms.tools.AppConfig;
import com.unicom.wounipaysms.tools.DateFormatter;

import java.util.Date;

public abstract class GetRequest extends BaseRequest {
     protected String baseUrl = AppConfig.CHANNEL_TYPE;

    protected String timestamp;

    public GetRequest(AsyncRequest.RequestCallback callback) {
        super("GET", callback);
        timestamp = DateFormatter.formatDateTime(new Date());
    }
}
