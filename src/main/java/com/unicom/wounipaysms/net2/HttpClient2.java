/*
 * Sends a BaseRequest over HttpURLConnection and returns the response body stream, or null. For
 * GET the parameters are appended to the URL as an encoded query string; for POST they go in a
 * JSON body. Only a 200 reply yields a stream. Other status codes, other method names and any
 * exception all give null. Both branches use 30-second connect and read timeouts.
 */
package com.unicom.wounipaysms.net2;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpClient2 {
    private static String TAG = "HttpNet";

    // 发送网络请求
    public InputStream send(String url, BaseRequest request, String method) {
        InputStream inStream = null;
        // A null method throws at equals and is caught below, so send returns null.
        try {
            // 如果为"GET"请求的处理
            if (method.equals("GET")) {
                // 拼接url地址
                StringBuffer strBuffer = new StringBuffer(url).append(buildQueryString(request));
                // buildQueryString starts with "?" whenever there are parameters, so a url that
                // already has its own query must come with none.
                URL url1 = new URL(strBuffer.toString());
                HttpURLConnection httpConnection = (HttpURLConnection) url1.openConnection();
                httpConnection.setConnectTimeout(30 * 1000);
                httpConnection.setReadTimeout(30 * 1000);
                httpConnection.connect();
                if (httpConnection.getResponseCode() == 200) {
                    inStream = httpConnection.getInputStream();
                }
            } else if (method.equals("POST")) {
                // 如果为"POST"
                // 参数拼装到Json中
                String body = buildJsonBody(request);

                URL url1 = new URL(url);
                HttpURLConnection httpConnection = (HttpURLConnection) url1.openConnection();
                // 参数设置，设置可读可写，连接时间和读取的时间
                httpConnection = (HttpURLConnection) url1.openConnection();
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.setConnectTimeout(30 * 1000);
                httpConnection.setReadTimeout(30 * 1000);

                // 设置请求方式
                httpConnection.setRequestMethod("POST");
                // 设置请求头
                httpConnection.setRequestProperty("Content-Type", " application/json");
                // Content-Length uses the char count. This matches the bytes written, because URL
                // encoding leaves only ASCII in keys and values and the JSON punctuation is ASCII
                // too.
                httpConnection.setRequestProperty("Content-Length",
                                                  Integer.toString(body.length()));
                httpConnection.setUseCaches(false);

                // 设置Json参数
                DataOutputStream out = new DataOutputStream(httpConnection.getOutputStream());
                out.write(body.getBytes());
                out.flush();
                out.close();
                // 访问服务器，获取数据
                if (httpConnection.getResponseCode() == 200) {
                    inStream = httpConnection.getInputStream();
                }
            }
        } catch (SocketTimeoutException e1) {
            e1.printStackTrace();
            // 超时
            return null;
        } catch (Exception e) {
            // 其他异常
            e.printStackTrace();
            return null;
        }
        // 返回inStream数据
        if (inStream == null) {
            return null;
        }
        return inStream;
    }

    /**
     * Builds "?name=value&..." with both parts URL-encoded as UTF-8; a null request or no
     * parameters gives "". For example, a=1 and b="x y" give "?a=1&b=x+y".
     */
    public static String buildQueryString(BaseRequest request) {
        if (request == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        // 拼接url
        for (int loc = 0; loc < request.getParamCount(); loc++) {

            if (first) {
                builder.append("?");
                first = false;
            } else {
                builder.append("&");
            }

            try {
                builder.append(URLEncoder.encode(request.getParamName(loc), "utf-8")).append("=")
                       .append(URLEncoder.encode(request.getParamValue(loc), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return builder.toString();
    }

    /**
     * 把参数写入Json中
     */
    public String buildJsonBody(BaseRequest request) {

        JSONObject jsonObject = new JSONObject();

        for (int loc = 0; loc < request.getParamCount(); loc++) {

            try {
                // Keys and values are URL-encoded before they go into the JSON, so "x y" is sent
                // as "x+y". A pair whose encoding throws, such as one with a null value, is
                // skipped and the rest are kept.
                jsonObject.put(URLEncoder.encode(request.getParamName(loc), "utf-8"),
                               URLEncoder.encode(request.getParamValue(loc), "utf-8"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

}
