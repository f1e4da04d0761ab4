/*
 * Makes a WebView grow to fit its page. start() tags the view with this runnable and posts it
 * every second; each run sets the layout height from getContentHeight converted by
 * DensityUtil.dip2px and reports the raw height to an optional listener. The loop stops after ten
 * resizes, or as soon as the view's tag is null. The constructor enables JavaScript, extends the
 * user agent and registers a JavaBridgeCommon under the name do_question. Unless setLoadJs(false)
 * is called first, start() also injects ToolsUtil.injectionJsOnclick one second later.
 */
package com.alrovia.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alrovia.JavaBridgeCommon;

public class WebHeightCheckAction implements Runnable{
    private final WebView webView;
    private final Activity mContext;
    private HeightChangeListener callback;
    private boolean isLoadJs = true;
    private Runnable jsLoadAction = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.e("", "开始注入js");
                webView.loadUrl("javascript:"+ToolsUtil.injectionJsOnclick);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    private int count = 0;

    /**
     * The user-agent suffix carries the app version and, when present, "userID:" and "appToken:"
     * entries; with neither present it ends in "_()".
     */
    public WebHeightCheckAction(Activity context, WebView webView) {
        this.webView = webView;
        this.mContext = context;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        String u = settings.getUserAgentString();
        String friendId = SharedUtil.getFriendId(mContext);
        String s="(";
        if(friendId!=null&&!friendId.equals("")) {
            s += "userID:"+friendId+";";
        }
        String uuid = ToolsUtil.getUUID(mContext);
        if(uuid!=null&&!uuid.equals("")) {
            s += "appToken:"+uuid+";";
        }
        s+=")";
        settings.setUserAgentString(u+";shengcaidianzishu_android_"+ToolsUtil.getVersionName(mContext)+"_"+s);
        ToolsUtil.addJavascriptInterface(webView, new JavaBridgeCommon(mContext), "do_question");
    }

    @Override
    public void run() {
        try {
            count++;
            // count is reset by start(), so after each start() run resizes at most 10 times,
            // about 10 s.
            if(count>10) return;
            // Setting the tag to null ends the loop at the next scheduled run.
            if(webView.getTag()==null) return;
            int height = webView.getContentHeight();
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            params.height = DensityUtil.dip2px(mContext, height);
            webView.setLayoutParams(params);
            if(callback != null){
                callback.onHeight(height);
            }
            // Rescheduling this runnable only after a successful resize means any exception also
            // ends the loop.
            webView.postDelayed(this, 1000);
        } catch (Exception e) {
        }
    }


    /**
     * Resetting count gives ten more resizes after each call. removeCallbacks keeps repeated calls
     * from queuing more than one pending script injection.
     */
    public void start(){
        webView.setTag(this);
        count = 0;
        webView.postDelayed(this, 1000);
        if(isLoadJs) {
            webView.removeCallbacks(jsLoadAction);
            webView.postDelayed(jsLoadAction, 1000);
        }
    }

    public void setOnHeightChange(HeightChangeListener listener){
        callback = listener;
    }

    public void setLoadJs(boolean is){
        isLoadJs = is;
    }

    public interface HeightChangeListener{
        void onHeight(int h);
    }
}
