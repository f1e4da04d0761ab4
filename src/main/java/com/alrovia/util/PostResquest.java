/*
 * Volley string request that sends a map as form parameters, plus static helpers for logging,
 * toasts and a load test. Every request routes its URL through ToolsUtil.setshuProxy and uses a
 * 30-second policy with a single retry. postToGet rebuilds a query-style URL for logs. Test fires
 * 1000 POSTs through SCApplication.mQueue and logs a running failure percentage from two shared
 * static counters.
 */
package com.alrovia.util;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.net.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class PostResquest extends StringRequest {
    /** 超时时间 */
    public static final int    SOCKET_TIMEOUT     = 30000;
    /** 默认尝试次数 */
    public static final int    DEFAULT_MAX_RETRIES = 1;
    /**
     * These counters are shared across all Test runs. They are doubles so the percentage uses
     * floating division, e.g. 3 failures and 97 successes log 3.0.
     */
    private static double failCount = 0;
    private static double successCount = 0;
    /**
     * 30000 ms timeout, 1 retry and Volley's default backoff multiplier.
     */
    private final DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT,
            DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    private Map<String, String> map;
    public PostResquest(Map<String, String> map, int method, String url, Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super(method, ToolsUtil.setshuProxy(url), listener, errorListener);
        // The field is already initialized when the constructor body runs, so this installs the
        // 30-second policy, which the getRetryPolicy override also returns.
        this.setRetryPolicy(getRetryPolicy());
        this.map = map;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes this map as the form body for POST and PUT. It is held by reference, so
        // changes made to it before sending are included.
        return map;
    }

    public static void LogURL(String tag, String url, Map<String, String> map, String s) {
        Logger.e(tag, s +  ":" + postToGet(url, map));
    }

    public static String postToGet(String url, Map<String, String> map) {
        StringBuffer sb = new StringBuffer();
        int i = 1;
        for(Map.Entry<String, String> entry : map.entrySet()) {
            // A separator goes before every entry except the first one when the url ends in "?"
            // and has no "&". Examples: "a?" with k=v, x=y gives "a?k=v&x=y", and "a?p=1" with k=v
            // gives "a?p=1&k=v". Values are not URL-encoded, and an empty map returns url
            // unchanged.
            if(i > 1 || !url.endsWith("?") || url.contains("&")) {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            i++;
        }
        return url + sb.toString();
    }

    public static void Test(final HashMap<String, String> maps, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i = 1; i < 1001; i++) {
                    // Method 1 is Volley's POST, and all 1000 requests share the same maps
                    // instance.
                    SCApplication.mQueue.add(new PostResquest(maps, 1, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            successCount ++;
                            Logger.i("Test", NetUtil.JSONTokener(result));
                            Logger.d("", "失败率：" + ((failCount * 100) / (failCount + successCount)) + "");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            failCount++;
                            if(error != null && error.getMessage() != null)
                                Logger.e("Test", error.getMessage());
                            Logger.d("", "失败率：" + ((failCount * 100) / (failCount + successCount)) + "");
                        }
                    }));
                }
            }
        }).start();
    }

    public static void showError(Activity act){
        // The toast shows net_error when a network is available and net_enable when it is not.
        if (HttpUtil.checkNet(act)) {
            DialogUtil.showToast(act, act.getResources().getString(R.string.net_error));
        } else {
            DialogUtil.showToast(act, act.getResources().getString(R.string.net_enable));
        }
    }

    public static void showWarn(Activity act){
        DialogUtil.showToast(act, act.getResources().getString(R.string.server_error));
    }
}
