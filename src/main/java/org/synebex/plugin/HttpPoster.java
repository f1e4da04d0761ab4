/*
 * Sends form-encoded POST requests over HTTP or HTTPS without blocking the caller. Each call opens
 * a connection, joins the params into a key=value body, and sets the POST headers and connect
 * timeout. It then hands the body and callback to a PostTask or PostSecureTask on ThreadPool. Each
 * task receives this poster, which stores the connection in the httpConnection or httpsConnection
 * field. Those fields hold only the most recent connection opened by this instance. Errors raised
 * before the task is queued are reported through handleError.
 */
package org.synebex.plugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HttpClient POST 工具类
 *
 */
public class HttpPoster implements HttpClient2 {


    /**
     * Connect timeout in milliseconds, 10 s. No read timeout is set here.
     */
    private final int defaultTimeout = 10000;
    private int connectTimeout = defaultTimeout;

    HttpURLConnection httpConnection;

    HttpsURLConnection httpsConnection;

    /**
     * Bound to the main thread's looper, so runnables posted to it run on the UI thread.
     */
    private Handler mHandler;

    public HttpPoster() throws IOException {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Captures the exception's stack trace as a string and passes it to the callback as the
     * failure message, with status 0 and null as the second argument.
     */
    final void handleError(Exception e, HttpCallback cb) {
        e.printStackTrace();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        cb.onFailure(0, null, sw.toString());
    }

    @Override
    public void postRequest(final String murl,
                            final RequestParams params, final HttpCallback cb) {
        boolean queued = false;
        try {
            httpConnection = (HttpURLConnection) new URL(murl).openConnection();
            Log.e("uri", murl);
            // Keys and values are appended as given. Each pair ends with '&' and the last
            // character is stripped below, so {a=1, b=2} gives the body "a=1&b=2".
            final Map<String, String> m = params.getParams();
            StringBuffer tsb = new StringBuffer();
            for (Map.Entry<String, String> se : m.entrySet()) {
                tsb.append(se.getKey() + "=" + se.getValue() + "&");
            }
            // With an empty parameter map the buffer is empty, so substring(0, -1) throws and
            // handleError reports it.
            final String sparam = tsb.substring(0, tsb.length() - 1).toString();
            System.err.println("sparam:" + sparam);
            //设置请求方式为POST，默认为GET
            httpConnection.setRequestMethod("POST");
            httpConnection.setDoOutput(true);
            httpConnection.setUseCaches(false);
            //设置通用的请求属性
            httpConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            //内容长度
            httpConnection.setRequestProperty("Content-Length",
                    String.valueOf(sparam.getBytes().length));


            // Content-Length above counts encoded bytes, not characters, using the platform
            // default charset.
            httpConnection.setConnectTimeout(connectTimeout);
            // The request is only prepared here and the task performs it later. Setting queued
            // stops the finally block from disconnecting the connection the task will use.
            ThreadPool.execute(new PostTask(this,sparam,cb));
            queued = true;
        } catch (Exception e) {
            handleError(e, cb);
        } finally {
            // Disconnects only when setup failed before the task was queued.
            if (!queued && httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }

    @Override
    public void postSecureRequest(String murl, RequestParams params,
                                  final HttpCallback cb) {
        boolean queued = false;
        try {
            // A TLS context initialised with null key and trust managers uses the platform
            // defaults. Its socket factory is applied to this connection only.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            httpsConnection = (HttpsURLConnection) new URL(murl).openConnection();
            httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
            Log.e("uri", murl);
            final Map<String, String> m = params.getParams();
            StringBuffer tsb = new StringBuffer();
            for (Map.Entry<String, String> se : m.entrySet()) {
                tsb.append(se.getKey() + "=" + se.getValue() + "&");
            }
            final String sparam = tsb.substring(0, tsb.length() - 1).toString();
            System.err.println("sparam:" + sparam);
            //设置请求方式为POST，默认为GET
            httpsConnection.setRequestMethod("POST");
            httpsConnection.setDoOutput(true);
            httpsConnection.setUseCaches(false);
            //设置通用的请求属性
            httpsConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            //内容长度
            httpsConnection.setRequestProperty("Content-Length",
                    String.valueOf(sparam.getBytes().length));


            httpsConnection.setConnectTimeout(connectTimeout);
            // Same flow as the plain request, but PostSecureTask uses httpsConnection.
            ThreadPool.execute(new PostSecureTask(this,sparam,cb));
            queued = true;

        } catch (Exception e) {
            handleError(e, cb);
        } finally {
            if (!queued && httpsConnection != null) {
                httpsConnection.disconnect();
            }
        }
    }
}
