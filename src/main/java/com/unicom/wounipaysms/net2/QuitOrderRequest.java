/*
 * Builds the signed POST for the quitorderbyusercode path from the bean given by setQuitOrder.
 * getUrl puts the channel type, user code, timestamp, client id, key version and a signature in
 * the URL path. As a side effect it loads the order fields as parameters, which HttpClient2 then
 * posts as JSON.
 */
package com.unicom.wounipaysms.net2;

import android.text.TextUtils;

import com.unicom.wounipaysms.encrypt.Md5Util;
import com.unicom.wounipaysms.bean.QuitOrderInfoBean;
import com.unicom.wounipaysms.tools.AppConfig;
import com.unicom.wounipaysms.tools.DateFormatter;

import java.util.Date;

public class QuitOrderRequest extends PostRequest {
    private QuitOrderInfoBean quitOrder;

    public QuitOrderRequest(AsyncRequest.RequestCallback callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        String url = null;
        if (null != quitOrder) {
            String timestamp = DateFormatter.formatDateTime(new Date());
            // The signature is the MD5 of the timestamp, client id, key version and key joined in
            // that order; the key itself never appears in the URL.
            String sign = new StringBuilder(timestamp).append(quitOrder.getClientid())
                                                      .append(quitOrder.getKeyversion())
                                                      .append(quitOrder.getKey()).toString();
            sign = Md5Util.md5(sign);

            url = new StringBuilder(AppConfig.THIRD_FEE_URL).append("quitorderbyusercode/")
                                                                   .append(AppConfig.CHANNEL_TYPE)
                                                                   .append("/").append(quitOrder.getUsercode())
                                                                   .append("/").append(timestamp)
                                                                   .append("/").append(quitOrder.getClientid())
                                                                   .append("/")
                                                                   .append(quitOrder.getKeyversion())
                                                                   .append("/").append(sign)
                                                                   .toString();


            // The parameters are added here rather than in the constructor because quitOrder is
            // only known after setQuitOrder. AsyncRequest calls getUrl before the body is built,
            // so they arrive in time. Repeated calls overwrite the same keys, so there are still
            // six parameters.
            addParam("usercode", quitOrder.getUsercode());
            addParam("orderid", quitOrder.getOrderid());
            addParam("ordertype", String.valueOf(quitOrder.getOrdertype()));
            addParam("paytype", String.valueOf(quitOrder.getPaytype()));
            addParam("paycode", quitOrder.getPaycode());

            // qq is always sent; a null or empty value becomes "".
            if (!TextUtils.isEmpty(quitOrder.getQq())) {
                addParam("qq", quitOrder.getQq());
            } else {
                addParam("qq", "");
            }
        }
        return url;
    }

    public void setQuitOrder(QuitOrderInfoBean quitOrder) {
        this.quitOrder = quitOrder;
    }
}
