/*
 * Shows a live course web page in a WebView, taking its address from the LivingResult that the
 * launching intent carries under "living_status". onCreate sets up the header and the page frame,
 * then initOmit configures the WebView, extends its user agent and loads the address. A tap on the
 * page shows the header again and restarts a three-second timer that posts INVISIBLE_TOPVIEW to
 * mHandler. myWebChromeClient moves full-screen video into video_fullView in landscape and back
 * out in portrait. The back key, inCustomView and hideCustomView read the same xCustomView state,
 * so back leaves full screen first, then steps back in page history, then finishes.
 */
package com.alrovia;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.LivingResult;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.WebViewGestureListener;

import java.util.Timer;
import java.util.TimerTask;

public class LivingActivity extends BasePermissionActivity {

    /**
     * Message codes for mHandler; only INVISIBLE_TOPVIEW is sent anywhere in this class.
     */
    protected static final int INVISIBLE_TOPVIEW = 101 ;
    protected static final int UPDATE_VERSE = 102 ;
    protected static final int LOADING_FINISHED = 103 ;
    

    private String living_address;
    private RelativeLayout top_view;
    private ImageView top_left;
    private TextView top_title;
    private FrameLayout omit_living_framelayout;
    private WebView wv_omit;
    private FrameLayout video_fullView; // 全屏时视频加载view
    /**
     * Kept as a field so hideCustomView can call the same client's onHideCustomView.
     */
    private myWebChromeClient xwebchromeclient;
    /**
     * Non-null exactly while a full-screen view is attached to video_fullView; the callback beside
     * it is the one to notify when that view is removed.
     */
    private View                         xCustomView;
    private android.webkit.WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * Built over webGestureListener in initOmit and fed every touch on wv_omit.
     */
    private GestureDetector mDetector;
    WebViewGestureListener webGestureListener;
    private LivingResult living_status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living);
        
        // Precondition: the intent must carry a LivingResult under this key, or the next line
        // throws a NullPointerException.
        living_status = (LivingResult) getIntent().getSerializableExtra("living_status");
        living_address = living_status.CourseUrl;
        
        top_view = (RelativeLayout) findViewById(R.id.top_view);
        top_view.setVisibility(View.VISIBLE);
        top_view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        ImageView back = (ImageView) findViewById(R.id.iv_top_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if( wv_omit !=null){
                    // Loads an empty address into the page before finishing, the same step
                    // onDestroy takes; the null check covers the case where onDestroy has already
                    // run.
                    wv_omit.loadUrl("");
                }
                LivingActivity.this.finish();
            }
        });
        
        
        top_title = (TextView) findViewById(R.id.top_title);

        omit_living_framelayout = (FrameLayout)findViewById(R.id.omit_living_framelayout);
        omit_living_framelayout.setVisibility(View.GONE);
        wv_omit = (WebView) findViewById(R.id.wv_omit);
        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        
        
        top_title.setText("直播详情");

        
        // The page frame is shown before initOmit so the WebView is visible while the address
        // loads.
        omit_living_framelayout.setVisibility(View.VISIBLE);
        
        initOmit();
        
    }



	private void initOmit() {
        // Only single-tap-up does anything; every other callback returns false so the gesture
        // stays unclaimed.
        webGestureListener = new WebViewGestureListener(this, new WebViewGestureListener.WebCallback() {
            
            @Override
            public void onShowPress(WebView web, MotionEvent e) {
            }
            
            @Override
            public boolean onSingleTapUp(View web, MotionEvent e) {
                // Matches because onTouch sets wv_omit as the current view before each event
                // reaches the detector.
                if (web == wv_omit) {
                    Logger.i("initOmit : ", "点击事情处理.");
                    //点击出现top栏
                    top_view.setVisibility(View.VISIBLE);
                    startTimerHidetoolsbar();
                }
                
                // Returning false lets the WebView go on handling the tap.
                return false;
            }
            
            @Override
            public boolean onScroll(WebView web, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }
            
            @Override
            public void onLongPress(WebView web, MotionEvent e) {
            }
            
            @Override
            public boolean onDown(WebView web, MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(WebView web, MotionEvent e) {
                return false;
            }
            
            @Override
            public boolean onDoubleTap(WebView web, MotionEvent e) {
                return false;
            }
            
            @Override
            public boolean onSingleTapConfirmed(WebView iv, MotionEvent e) {
                return false;
            }
        });
        
        mDetector = new GestureDetector(this, webGestureListener);
        
        wv_omit.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The current view must be set before forwarding, since the listener passes it to
                // the callbacks; when the detector returns false, the WebView still scrolls and
                // zooms normally.
                webGestureListener.setCurrentWebView(wv_omit);
                return mDetector.onTouchEvent(event);
            }
        });
        
        
        
        Logger.i("LivingActivity  :: ", "直播地址：" + living_address);
        
        final WebSettings webSettings = wv_omit.getSettings();
        webSettings.setBuiltInZoomControls(true); //设置缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); //概览
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true); //js
        webSettings.setDomStorageEnabled(true);//开启DOMstorage缓存
        webSettings.setSupportMultipleWindows(true);
        
        //自定义用户代理
        //设置userAgent
        String userAgent = webSettings.getUserAgentString();
        //拼接token和版本号（可选）
        String token = SharedUtil.getFriendId( this);
        userAgent += ";shengcaidianzishu_android_"+ToolsUtil.getVersionName(this)+"_"+"(";
        // A null or empty id or token is left out, but the parentheses are always added.
        if(token!=null&&!"".equals(token)){
            userAgent +="userID:"+token+";";
        }
        
        String appToken = ToolsUtil.getUUID(this);
        if(appToken!=null&&!"".equals(appToken)){
            userAgent +="appToken:"+appToken+";";
        }
        
        userAgent +=")";
        webSettings.setUserAgentString(userAgent);
        
        // The chrome client handles full-screen video; the view client keeps link loading inside
        // this WebView.
        xwebchromeclient = new myWebChromeClient();
        wv_omit.setWebChromeClient(xwebchromeclient);
        wv_omit.setWebViewClient(new myWebViewClient());
        // 加载需要显示的网页
        wv_omit.loadUrl(living_address);
    }
    
    /**
     * Cancelling the old timer first means repeated taps restart the three-second countdown
     * instead of stacking timers.
     */
    protected void startTimerHidetoolsbar() {
        if (timer != null ) {
              timer.cancel();
              timer = null ;
        }
        
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // run() executes on the Timer's own thread, so the work goes through mHandler
                // rather than touching views directly.
                Message msg = mHandler.obtainMessage();
                msg.what = INVISIBLE_TOPVIEW;
                mHandler.sendMessage(msg);
            }
        }, 3000);            
    }
    
    private Timer timer ;
    
    /**
     * Created during activity construction, so it is bound to the main thread's looper.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // 收到的消息目前不做处理
        }
    };



	public class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every requested address is loaded here and true is returned, so links open inside
			// this page instead of being handed elsewhere.
			view.loadUrl(url);
			view.requestFocus();
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
		};
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
	}

	public class myWebChromeClient extends WebChromeClient {
		private View xprogressvideo;
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Orientation and the hidden page frame are set before the check below, so they also
			// apply when a second request is refused.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			omit_living_framelayout.setVisibility(View.INVISIBLE);
			// 已有全屏视图时直接结束本次请求
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// Saving the view and callback lets onHideCustomView undo this and lets inCustomView
			// report full-screen state.
			video_fullView.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			video_fullView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {

			if (xCustomView == null)// 不是全屏播放状态
				return;
			
			// Undoes onShowCustomView in order: portrait, detach the view, clear the state, tell
			// the WebView through the saved callback, then show the page again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			xCustomView.setVisibility(View.GONE);
			video_fullView.removeView(xCustomView);
			xCustomView = null;
			video_fullView.setVisibility(View.GONE);
			xCustomViewCallback.onCustomViewHidden();
			omit_living_framelayout.setVisibility(View.VISIBLE);
		}
		
		// 视频加载时进程loading
		@Override
		public View getVideoLoadingProgressView() {
			// Inflated on the first request and reused on later calls.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater
						.from(LivingActivity.this);
				xprogressvideo = inflater.inflate(
						R.layout.video_loading_progress,
						null);

			}
			return xprogressvideo;
		}

	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // The timer and any queued INVISIBLE_TOPVIEW message are cleared so nothing is posted to
	    // the handler after destruction.
	    if (timer != null) {
	        timer.cancel();
	        timer = null;
	    }
	    mHandler.removeMessages(INVISIBLE_TOPVIEW);
	    video_fullView.removeAllViews();
	    wv_omit.loadUrl("");
	    wv_omit.stopLoading();
	    // The clients are detached before destroy(); wv_omit is then nulled, which is what the
	    // back button's null check relies on.
	    wv_omit.setWebChromeClient(null);
	    wv_omit.setWebViewClient(null);
	    wv_omit.destroy();
	    wv_omit = null;
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	/**
	 * onHideCustomView returns early when nothing is full screen, but portrait is requested here
	 * in either case.
	 */
	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	
	@Override
	protected void onResume() {
		super.onResume();
	     // A failure in the reflective call is only printed; the direct call below runs either
	     // way.
	     try {
	            wv_omit.getClass().getMethod("onResume").invoke(wv_omit, (Object[])null);
	        }
	        catch(Exception e) {
	                e.printStackTrace();
	        }
	     
		wv_omit.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();		
        try {
            wv_omit.getClass().getMethod("onPause").invoke(wv_omit, (Object[])null);
        }
        catch(Exception e) {
                e.printStackTrace();
        }
        
        wv_omit.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves full screen, then goes back in page history, and only then finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				return true;
			}

			if (( xCustomView == null) && wv_omit.canGoBack()) {
				wv_omit.goBack();
				return true;
			}
			// After finish the method returns false, leaving the key event unconsumed.
			finish();
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}



	
}
