/*
 * Hosts the chapter-end page in a WebView and links it to the surrounding reader through an
 * EpubReaderItem.ReadViewListener. The Activity constructor turns on JavaScript and storage,
 * registers a do_question bridge and appends user and device tokens to the user agent. Each touch
 * is checked against the listener's page-transition mode and forwarded as scroll, fling or
 * full-page calls before a GestureDetector decides whether the WebView may scroll itself. Script
 * commands go through exec, which keeps retrying until onPageFinished sets isReady; initLayout
 * moves the view and toggles stopScroll, while the file chooser and comment link start other
 * activities for a result.
 */
package com.school.reader.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alrovia.BookWebActivity;
import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.hudong.SingleCameraActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;

public class EpubReaderEnd extends WebView {
	private Activity mContext;
	private boolean isNet;//是否联网
	/**
	 * Non-null while a chooser is open; openFileChooser ignores new requests until fileChooseBack
	 * delivers a result and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private EpubReaderItem.ReadViewListener viewListener; 
	/**
	 * Written only by initLayout inside this class, as a copy of the margins it last applied.
	 */
	public int topMargin, leftMargin;
	/**
	 * Set by initLayout whenever either margin is non-zero and cleared when both are zero; while
	 * set, drags go to scrollOut and GestureDetector scrolling is consumed.
	 */
	public boolean stopScroll;//是否停止滑动（对于全屏只能上下滑动一页的）
	/**
	 * Becomes true in onPageFinished and is never reset here, so after the first load exec runs
	 * scripts at once.
	 */
	private boolean isReady;//是否加载完毕
	private GestureDetector mGestureDetector;
	/**
	 * Filled by the page through the bridge's initUrl and emptied by gotoComment after it
	 * launches.
	 */
	private String commentUrl;
	
	public EpubReaderEnd(Context context) {
		this(context, null);
	}

	public EpubReaderEnd(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public EpubReaderEnd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor stores the Activity and runs initViewSetting; the other constructors
	 * leave mContext null and the view unconfigured.
	 */
	public EpubReaderEnd(Activity context, boolean isNet) {
		this(context, null);
		mContext = context;
		this.isNet = isNet;
		initViewSetting(context);
	}
	
	/**
	 * 初始化环境
	 * @param context
	 */
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	private void initViewSetting(Activity context) {
		if(isInEditMode()) {//修补环境
			return;
		}
		this.setVerticalScrollBarEnabled(false);//不显示滚动条
		this.setHorizontalScrollBarEnabled(false);
		this.getSettings().setJavaScriptEnabled(true);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);//取消过渡滑动效果
		this.setWebChromeClient(new EndViewWebChromeClient());
		this.setWebViewClient(new EndViewClient());
		// initComment's script calls window.do_question.initUrl, which reaches callback.initUrl
		// below and so sets commentUrl.
		ToolsUtil.addJavascriptInterface(this, new JavaBridgeCommon(mContext, callback), "do_question");
        
		this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setDatabaseEnabled(true);
        String path = mContext.getFilesDir().getAbsolutePath()+"/webcache";  

        this.getSettings().setAppCacheEnabled(true);//设置true控件有缓存作用   
        this.getSettings().setAppCachePath(path);//控件缓存的地址  
        
        String userAgent = this.getSettings().getUserAgentString();
        // Both strings start as "(" and a friend id replaces that with "(userID:<id>;", so a
        // friend id of 7 and a UUID of abc give "(userID:7;appToken:abc;)", and neither gives
        // "()".
        String userId = "(", appToken = userId;
        userId = SharedUtil.getFriendId(mContext);
        if(userId != null && !userId.equals("")) {
        	userId = "(userID:"+userId+";";
        	appToken = userId;
        }
        userId = ToolsUtil.getUUID(mContext);
        if(userId != null && !userId.equals("")) {
        	appToken = appToken + "appToken:"+userId+";";
        }
        appToken = appToken + ")";
        String userAgentString = userAgent+";shengcaidianzishu_android_"+ToolsUtil.getVersionName(mContext)+"_"+appToken;
        this.getSettings().setUserAgentString(userAgentString);
         
        // Events reach this detector only through the return value of the touch listener below.
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        setOnTouchListener(mTouchListener);
	}
	
	/**
	 * 0 means undecided, 1 horizontal, -1 vertical; reset on each ACTION_DOWN in full-page mode.
	 */
	int orientation;//本次滑动的方向
	float lastX, lastY;
	/**滑动控制*/
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			// In transition 0 only a downward drag while the content is at its top (getScrollY()
			// <= 0), or any drag while stopScroll is set, is handed to the reader.
			if(viewListener.getPageTransition() == 0) {
				switch(action) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getRawX();
					lastY = event.getRawY();
					if(viewListener != null) {//滑动结束
						// Every scroll call this view makes to the listener passes
						// Integer.MAX_VALUE as its first argument.
						viewListener.stopFling(Integer.MAX_VALUE);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					float offsetX = event.getRawX() - lastX;
					float offsetY = event.getRawY() - lastY;
					// Moves within 10 px on both axes are ignored without resetting lastX/lastY,
					// so offsets build up: from a down at (0,0), a move to (4,4) is dropped and
					// one to (8,12) forwards offset (8,12).
					if(Math.abs(offsetX) > 10 ||
							Math.abs(offsetY) > 10) {
						lastX = event.getRawX();
						lastY = event.getRawY();
						if(stopScroll && viewListener != null) {//停止滑动
							viewListener.scrollOut(Integer.MAX_VALUE, offsetX, offsetY);
						}else if(viewListener != null && viewListener.getPageTransition() == 0 &&//只判断向下滑动
								offsetY>0 && getScrollY()<=0) {
							viewListener.scrollOut(Integer.MAX_VALUE, offsetX, offsetY);
						}
					} 
					break;
				default:
					break;
				}
			}else {
				switch(action) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getRawX();
					lastY = event.getRawY();
					if(viewListener != null) {//滑动结束
						viewListener.stopFullPage(Integer.MAX_VALUE);
					}
					orientation = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					float offsetX = event.getRawX() - lastX;
					float offsetY = event.getRawY() - lastY;
					if(Math.abs(offsetX) > 10 ||
							Math.abs(offsetY) > 10) {
						// The direction is latched by the first move past the threshold; a tie
						// between the axes counts as vertical.
						if(orientation == 0) {
							if(Math.abs(offsetX) > Math.abs(offsetY)) {//横向滑动
								orientation = 1;
							}else {
								orientation = -1;
							}
						}
						lastX = event.getRawX();
						lastY = event.getRawY();
						if(stopScroll && viewListener != null) {//停止滑动
							viewListener.scrollOut(Integer.MAX_VALUE, offsetX, offsetY);
						}else if(viewListener != null && viewListener.getPageTransition() != 0 &&//只判断横向滑动
								orientation>0) {
							viewListener.scrollOut(Integer.MAX_VALUE, offsetX, offsetY);
						}
					} 
					break;
				case MotionEvent.ACTION_UP:
					// While the page is displaced, lifting the finger hands control back to the
					// reader through startFullPage.
					if(viewListener != null && stopScroll) {
						viewListener.startFullPage(Integer.MAX_VALUE);
					}
					break;
				}
			}
			// When the detector reports the event handled, onTouch returns true and the WebView
			// does not scroll its own content; onScroll below makes this happen for moves while
			// stopScroll is set.
			return mGestureDetector.onTouchEvent(event);
		}
		
	};
	
	/**滑动控制*/
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only a downward fling counts here; its speed is compressed to sqrt(|vy|)+10, so 2500
			// px/s becomes 60, and passed with zero horizontal speed.
			if(viewListener.getPageTransition() == 0) {
				if((e2.getRawY() - e1.getRawY())>0) {
					velocityY = (float) (Math.sqrt(Math.abs(velocityY))+10);
					viewListener.startFling(Integer.MAX_VALUE, 0, velocityY);
				}
			}else {
				// A rightward fling in full-page mode calls scrollFullPageLast, and only while the
				// page is displaced.
				if((e2.getRawX() - e1.getRawX())>0) {
					if(stopScroll) {//停止滑动
						viewListener.scrollFullPageLast(Integer.MAX_VALUE);
					}
				}
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// With stopScroll clear the base listener returns false, so the WebView scrolls
			// normally.
			if(!stopScroll) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
			return true;
		}
	};
	
	/** The reader's fling moves the end page through this. */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	/**
	 * 旋转屏幕后进行调整位置
	 */
	public void resetOrientation(Boolean mCurrentPage) {
		try {
			// Any exception, such as layout params of another type, is caught below and only
			// printed.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			int width = params.width, height = params.height;
			if(viewListener.getPageTransition() == 0) {
				// Snaps a part-way offset before the swap: within half the old height it returns
				// to 0, beyond it goes to the old width minus 1, one less than the new height;
				// e.g. height 1920, width 1080, topMargin 1200 becomes 1079.
				if(params.topMargin != 0) {
					if(params.topMargin > 0) {
						if(params.topMargin<height/2) {
							params.topMargin = 0;
						}else {
							params.topMargin = width-1;
						}
					}else if(params.topMargin<0) {
						if(params.topMargin<-height/2) {
							params.topMargin = -width+1;
						}else {
							params.topMargin = 0;
						}
					}
				}
			}else {
				if(params.leftMargin != 0) {
					if(params.leftMargin > 0) {
						if(params.leftMargin<width/2) {
							params.leftMargin = 0;
						}else {
							params.leftMargin = height-1;
						}
					}else if(params.leftMargin<0) {
						if(params.leftMargin<-width/2) {
							params.leftMargin = -height+1;
						}else {
							params.leftMargin = 0;
						}
					}
				}
			}
			// Width and height are swapped to follow the rotated screen.
			params.width = height;//宽高互换
			params.height = width;
			setLayoutParams(params);
			int[] position = ToolsUtil.getScreenPixels(getContext());
			// Screen pixels are converted with px2dip and written to the page as CSS px values.
			int height1 = DensityUtil.px2dip(mContext, position[1]);
			int width1 = DensityUtil.px2dip(mContext, position[0]);
			
			final String cmd = "javascript: $('html').css({'min-height':"+height1+"+'px','min-width':"+width1+"+'px'});" +
        			"$(document.body).css({'height': "+height1+" + 'px','width':"+width1+" + 'px'});";
			exec(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls made before the page is ready are re-posted every 100 ms on the view's handler, with
	 * no limit, until onPageFinished sets isReady.
	 */
	protected void exec(final String trigger) {
		if(isReady) {
			ToolsUtil.loadJavaScript(this, trigger);
		}else {//延迟处理
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					exec(trigger);
				}
			}, 100);
		}
    }
	
	/**
	 * A coverPage extra naming an existing file is sent to the media scanner and its file Uri
	 * returned; otherwise null is delivered, including when a null intent throws and is caught.
	 */
	public void fileChooseBack(Intent intent) {
		if(mUploadMessage == null) {
			return;
		}
		Uri contentUri = null;
		try {
			String coverPage = intent.getStringExtra("coverPage");
			if(null != coverPage) {
				File imgFile = new File(coverPage);
				if(imgFile.exists()) {
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					contentUri = Uri.fromFile(imgFile);
					mediaScanIntent.setData(contentUri);
					mContext.sendBroadcast(mediaScanIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUploadMessage.onReceiveValue(contentUri);
		// Cleared after every result, delivered or not, which lets the next chooser open.
		mUploadMessage = null;
	}

	public class EndViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true at the end keeps the WebView from navigating itself; links are acted
			// on only while EpubReaderOnlineSubChapterActivity is on top.
			Logger.e("跳转检测", url);
			if((url.startsWith(URL.BaseInterface_E+"/Ebook/")
					|| url.startsWith(URL.BaseInterface_XueXi_Short+"/2EB24F")) && 
					ToolsUtil.isActivityTop(mContext, EpubReaderOnlineSubChapterActivity.class.getName())) {
				viewListener.scrollToHref(url);
			}
			// The marker must appear after index 0 for the comment page to open.
			if(url.indexOf("my_errorcorrecting_comment")>0 && 
					ToolsUtil.isActivityTop(mContext, EpubReaderOnlineSubChapterActivity.class.getName())) {
				gotoComment();
			}
			 return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// isReady is set before exec so this command runs at once and pending retries succeed
			// on their next try.
			isReady = true;
			int[] position = ToolsUtil.getScreenPixels(mContext);
			int height = DensityUtil.px2dip(mContext, position[1]);
			int width = DensityUtil.px2dip(mContext, position[0]);
        	// Turns off text selection and sizes html and body to the screen in dp.
        	final String cmd = "javascript: $('html').css({'-webkit-user-select':'none','min-height':"+height+"+'px','height':'100%','min-width':"+width+"+'px','width':'100%'});" +
        			"$(document.body).css({'height': "+height+" + 'px','width':"+width+" + 'px','position': 'relative'});";
        	exec(cmd);
		}
		
	}

	public class EndViewWebChromeClient extends WebChromeClient {

		/**
		 * The one- and three-argument forms both delegate to the private two-argument form.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		private void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// A request arriving while one is pending is dropped and the first callback kept.
			if(mUploadMessage != null) {
				return;
			}
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(mContext, SingleCameraActivity.class);
			intent.putExtra("aspect", false);
			intent.putExtra("LEFT_TITLE", "返回");
			// The result returns to the host Activity under request code 83.
			mContext.startActivityForResult(intent, 83);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}
	}
	/**
	 * 设置监听器，实现viewpage与当前视图的交互
	 * @param listener
	 */
	public void setReadViewListener(EpubReaderItem.ReadViewListener listener) {
		viewListener = listener;
		if(viewListener != null) {
			// Themes 0 to 3 and night mode -1 each set a background; any other value leaves it
			// unchanged.
			switch(viewListener.getThemeMode()) {
			case 0:
				setBackgroundColor(EpubReaderOnlineSubChapter.bgColor_f2f2f2);
				break;
			case 1:
				setBackgroundColor(EpubReaderOnlineSubChapter.bgColor_faf5ed);
				break;
			case 2:
				setBackgroundColor(EpubReaderOnlineSubChapter.bgColor_ceebce);
				break;
			case 3:
				setBackgroundColor(EpubReaderOnlineSubChapter.bgColor_d4daee);
				break;
			case -1://夜间模式
				setBackgroundColor(EpubReaderOnlineSubChapter.bgColor_1d1d1f);
				break;
			}
		}
	}
	
	public void initLayout(int topMargin, int leftMargin, int width, int height) {
		this.topMargin = topMargin;
		this.leftMargin = leftMargin;
		RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(width, height);
		layoutParameters.topMargin = topMargin; 
		layoutParameters.leftMargin = leftMargin;
		setLayoutParams(layoutParameters);
		// Both margins 0 means fully in place; endChapChange(false) is sent only when stopScroll
		// was set, so repeated calls do not repeat it.
		if(topMargin == 0 && leftMargin == 0) {
			if(stopScroll) {
				stopScroll = false;
				if(viewListener != null) {
					viewListener.endChapChange(false);
				}
			}
		}else {
			if(!stopScroll) {
				stopScroll = true;
			}
			// A margin equal to the view's own size means it has moved out completely; e.g. height
			// 1920 with topMargin 1920 hides the keyboard and sends endChapChange(true) on every
			// such call.
			if(topMargin == height || leftMargin == width) {//已完全移出
				ToolsUtil.hideSoftKeyboard(mContext, EpubReaderEnd.this);
				if(viewListener != null) {
					viewListener.endChapChange(true);
				}
			}
		}
	}
	
	/**
	 * 设置阅读背景主题
	 * @param theme
	 * @param nightMode 是否是夜间模式
	 */
	public void setThemeMode(int theme, boolean nightMode) {
		if(isNet) {
			// Online pages get style 4 in night mode instead of the theme, so theme 2 at night
			// sends setBgStyle('4'); offline pages receive both values as strings.
			exec("javascript:setBgStyle('"+(nightMode ? 4 : theme)+"');");
		}else {
			exec("javascript:RD.setThemeMode('"+theme+"','"+nightMode+"');");
		}
		
	}
	
	/**
	 * 设置翻页风格
	 * @param type
	 */
	public void setFlipType(int type) {
		if(isNet) {
			// A type above 0 selects slide and anything else scroll; offline pages receive
			// nothing.
			exec("javascript:setFlipType('"+(type>0?"slide":"scroll")+"');");
		}
	}
	
	public void gotoComment() {
		// The URL is cleared only after a successful launch, so a failed launch leaves it for the
		// next call.
		if(!TextUtils.isEmpty(commentUrl)) {
			try {
				Intent intent = new Intent(mContext, BookWebActivity.class);
				intent.putExtra("title", "笔记评论");
				intent.putExtra("url", commentUrl);
				intent.putExtra("LEFT_TITLE", "阅读");
				mContext.startActivityForResult(intent, 114);
				mContext.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_left);
				commentUrl = null;
			} catch (Exception e) {
			}
			
		}
	}
	
	/**
	 * 评论功能，联网阅读时才有
	 */
	public void initComment(String commentId) {
		if(isNet) {
			// commentId is inserted into the script without quotes, so it must be a valid
			// JavaScript literal such as a number.
			exec("javascript:var url = getCommentListUrl("+commentId+");window.do_question.initUrl(url);");
		}
	}
	
	private JavaBridgeCommon.ActivityCallback callback = new JavaBridgeCommon.ActivityCallback() {
		
		@Override
		public void webShareBill(String title, String desc, String imgUrl, String linkUrl,
				String showType, String fee) {
		}
		
		@Override
		public void webShare(final String title, final String desc, final String imgUrl, final String linkUrl) {
		}
		
		@Override
		public void paySuccess() {
		}
		
		@Override
		public void payArticle(String goodsId, String goodsName) {
		}
		
		@Override
		public void longPressImg(String callback) {
		}
		
		@Override
		public void loginSuccess() {
		}

		@Override
		public void initUrl(String url) {
			// Each call overwrites any URL not yet used by gotoComment.
			commentUrl = url;
		}
		
	};
}
