/*
 * Builds the GET URL for the queryAccode call from the bean given by setBean. getUrl stamps the
 * current time and adds cpid, serviceid, timestamp and a passcode, which is the MD5 of that
 * timestamp.
 */
package com.unicom.wounipaysms.net2;

import com.unicom.wounipaysms.encrypt.Md5Util;
import com.unicom.wounipaysms.bean.WoUniPayInfoBean;
import com.unicom.wounipaysms.tools.AppConfig;
import com.unicom.wounipaysms.tools.DateFormatter;

import java.util.Date;

public class QueryAccodeRequest extends GetRequest {

    private WoUniPayInfoBean bean;

    public QueryAccodeRequest(AsyncRequest.RequestCallback callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        String url = null;
        // Without a bean the URL is null, so send fails and the callback gets onFailure; setBean
        // must be called before execute.
        if (null != bean) {
            // Each call takes a fresh timestamp, shadowing the one set at construction, so the
            // signed value matches the one placed in the URL.
            String timestamp = DateFormatter.formatDateTime(new Date());

            String sign = sign(timestamp+"");

            // No parameters are added, so buildQueryString appends nothing after this URL's own
            // query.
            url = new StringBuilder(AppConfig.THIRD_FEE_URL).append("queryAccode?").append("cpid=")
                                                          .append(bean.getFullCpId())
                                                          .append("&").append("serviceid=")
                                                          .append(bean.getFullServiceId())
                                                          .append("&").append("timestamp=")
                                                          .append(timestamp)
                                                          .append("&").append("passcode=")
                                                          .append(sign).toString();

        }
        return url;
    }

    private String sign(String orignal) {
        return Md5Util.md5(orignal + "");
    }

    /** 传入订购参数配置 */
    public void setBean(WoUniPayInfoBean bean) {
        this.bean = bean;
    }

}
