/*
 * Shows two comment pages for one book in two WebViews under a pair of tabs: one page for the
 * current user and one for all users, with the same JavaScript bridge object added to both.
 * onCreateView finds the views. onViewCreated wires the tab clicks and touch handling, sets up
 * both WebViews, clicks the "my" tab so that page loads first, and registers two content observers
 * that onDestroyView unregisters. Links to other hosts open outside the WebViews. Calls from page
 * script open a friend profile, an enlarged picture, or a question or ebook screen, the last two
 * by way of a Handler message. One observer uploads a picked image and hands the reply to the
 * visible page's script; the other reloads the visible page after a new post.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrovia.BookInfoActivity;
import com.alrovia.Config.Config;
import com.alrovia.LoginActivity;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.SeeImgActivity;
import com.alrovia.bean.BookBean;
import com.alrovia.hudong.FriendDetail;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.WebViewGestureListener;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本书纠错页面（我的纠错 / 全部纠错）
 * 
 */
public class JiuCuoFragment extends Fragment implements OnMenuItemClickListener{

	/**
	 * Copied from the host MenuActivity in onCreateView; its id becomes the productID query value
	 * in both page URLs.
	 */
	private volatile BookBean bookBean;
	/**
	 * 全部纠错页
	 */
	private WebView this_book_all_jiucuo;
	/**
	 * 我的纠错页
	 */
	private WebView this_book_my_jiucuo;
	
	private Activity mContext;
	private DisplayMetrics dm;
	private int width;
	/**
	 * Message codes read by handler's switch; getProductDetail_Mobile sends one of them to choose
	 * which screen opens.
	 */
	private final int OPEN_TIKU = 0;
	private final int OPEN_EBOOK = 1;
	MenuActivity.MenuCallBack mcallBack = null;
	private LinearLayout ll_my_jiucuo;
	private LinearLayout ll_all_jiucuo;
	private GestureDetector mDetector;
	WebViewGestureListener mg;
	private TextView tv_my_jiucuo;
	private TextView tv_all_jiucuo;
	private ProgressBar this_book_my_loading;
	private ProgressBar this_book_all_loading;
	private FrameLayout fl_my_jiucuo;
	private FrameLayout fl_all_jiucuo;
	public final static int REQUEST_CODE_LOCAL_PIC = 17;
	private MyProgressDialog pd;
	private NewPicObserver mNewPhotoObserver;
	private NewSpeekObserver mNewSpeekObserver;
	
	/**
	 * 建立与JavaScript的连接桥梁
	 */
	public final String WEBINTERFACE = "do_question";
	private MenuActivity activity;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, before onCreateView, because onCreateView reads the window metrics and the
		// book through it.
		mContext=getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.jiucuo, container,false);
		
		dm=new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width=dm.widthPixels;
		// The host activity must be a MenuActivity or this cast throws ClassCastException.
		this.bookBean = ((MenuActivity)mContext).myBean;
		ll_my_jiucuo = (LinearLayout) view.findViewById(R.id.ll_my_jiucuo);
		ll_all_jiucuo = (LinearLayout) view.findViewById(R.id.ll_all_jiucuo);
		
		fl_my_jiucuo = (FrameLayout) view.findViewById(R.id.fl_my_jiucuo);
		this_book_my_jiucuo = (WebView) view.findViewById(R.id.this_book_my_jiucuo);
		this_book_my_loading = (ProgressBar) view.findViewById(R.id.this_book_my_loading);
		
		fl_all_jiucuo = (FrameLayout) view.findViewById(R.id.fl_all_jiucuo);
		this_book_all_jiucuo = (WebView) view.findViewById(R.id.this_book_all_jiucuo);
		this_book_all_loading = (ProgressBar) view.findViewById(R.id.this_book_all_loading);
		tv_my_jiucuo = (TextView) view.findViewById(R.id.tv_my_jiucuo);
		tv_all_jiucuo = (TextView) view.findViewById(R.id.tv_all_jiucuo);
		// Both spinners start hidden; each WebView client shows its spinner when a page starts.
		this_book_my_loading.setVisibility(View.GONE);
		this_book_all_loading.setVisibility(View.GONE);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	/**
	 * 菜单事件
	 */
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}
	/**
	 * Acts on the inflated root view, so it is only usable after onCreateView has run.
	 */
	public void setVisibility(int visibility)
	  {
	    this.view.setVisibility(visibility);
	  }
	  public int getVisiblitiy() { return this.view.getVisibility(); }

	@Override
	public void onDestroyView() {
		// Both observers are created in onViewCreated, so this pairs with that registration.
		mContext.getContentResolver().unregisterContentObserver(mNewPhotoObserver);
		mContext.getContentResolver().unregisterContentObserver(mNewSpeekObserver);
		super.onDestroyView();
	}

	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		activity = (MenuActivity)getActivity();
		// Each tab click sets red text and the selected background on its own tab, sets black text
		// and the plain background on the other, shows only its own frame, and reloads its page.
		// The observers later pick their target by which frame is visible.
		ll_my_jiucuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_all_jiucuo.setTextColor(Color.BLACK);
				ll_all_jiucuo.setBackgroundResource(R.drawable.epub_line_n);
				tv_my_jiucuo.setTextColor(getResources().getColor(R.color.red));
				ll_my_jiucuo.setBackgroundResource(R.drawable.epub_line_l);
				fl_all_jiucuo.setVisibility(View.GONE);
				fl_my_jiucuo.setVisibility(View.VISIBLE);
				loadMyJiuCuoWeb();
			}
		});
		
		ll_all_jiucuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_my_jiucuo.setTextColor(Color.BLACK);
				ll_my_jiucuo.setBackgroundResource(R.drawable.epub_line_n);
				tv_all_jiucuo.setTextColor(getResources().getColor(R.color.red));
				ll_all_jiucuo.setBackgroundResource(R.drawable.epub_line_l);
				fl_my_jiucuo.setVisibility(View.GONE);
				fl_all_jiucuo.setVisibility(View.VISIBLE);
				loadAllJiuCuoWeb();
			}
		});
		// The WebViews are set up before the performClick below, so the first load already has the
		// client and the script bridge.
		initMyJiuCuoWebview();
		initAllJiuCuoWebview();
		// Created before performClick because loadMyJiuCuoWeb calls mg.putObject, which would
		// throw a NullPointerException if mg were still null.
		mg = new WebViewGestureListener(getActivity(),null);
		mDetector = new GestureDetector(getActivity(), mg);
		
		// One detector serves both WebViews, so each touch first names its WebView through mg.
		// Returning the detector's result as consumed keeps the WebView from handling that event
		// itself.
		this_book_my_jiucuo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				mg.setCurrentWebView(JiuCuoFragment.this.this_book_my_jiucuo);
				return mDetector.onTouchEvent(event);
			}
		});
		
		this_book_all_jiucuo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				mg.setCurrentWebView(JiuCuoFragment.this.this_book_all_jiucuo);
				return mDetector.onTouchEvent(event);
			}
		});
		// Selects the "my" tab at start, which also triggers its first load.
		ll_my_jiucuo.performClick();
		
		mNewPhotoObserver = new NewPicObserver(new Handler());
		// Passing true also delivers changes to URIs below Config.newPic and Config.newSpeek.
		mContext.getContentResolver().registerContentObserver(Config.newPic, true, mNewPhotoObserver);
				
		mNewSpeekObserver = new NewSpeekObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(Config.newSpeek, true, mNewSpeekObserver);
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * 纠错页之外的站点在手机浏览器中打开，不在带本页接口的webview中加载
	 */
	private boolean openOtherSite(String url) {
		if ("app.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
			return false;
		}
		try {
			// If no activity can handle the intent, the exception is only logged. The method still
			// returns true, so the WebView does not load that URL either.
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 初始化本书上的webview
	 */
	private void initMyJiuCuoWebview() {
		this_book_my_jiucuo.getSettings().setJavaScriptEnabled(true);
		this_book_my_jiucuo.addJavascriptInterface(this, WEBINTERFACE);
		this_book_my_jiucuo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (openOtherSite(url)) {
					return true;
				}
				// Links on the same host are loaded into the same WebView by hand, which is why
				// true is returned.
				view.loadUrl(url);
				view.requestFocus();
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The spinner shows on start and hides on finish and on error, so a failed load
				// does not leave it running.
				this_book_my_loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				this_book_my_loading.setVisibility(View.GONE);
				
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				this_book_my_loading.setVisibility(View.GONE);
			}
		});
		// Only calls super; progress is not shown beyond the spinner.
		this_book_my_jiucuo.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	/**
	 * 初始化所有的webview
	 */
	private void initAllJiuCuoWebview() {
		// Same setup as the "my" WebView, but drives its own spinner.
		this_book_all_jiucuo.getSettings().setJavaScriptEnabled(true);
		this_book_all_jiucuo.addJavascriptInterface(this, WEBINTERFACE);
		this_book_all_jiucuo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (openOtherSite(url)) {
					return true;
				}
				view.loadUrl(url);
				view.requestFocus();
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				this_book_all_loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				this_book_all_loading.setVisibility(View.GONE);
				
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				this_book_all_loading.setVisibility(View.GONE);
			}
		});
		this_book_all_jiucuo.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	/**
	 * 加载页面
	 */
	protected void loadAllJiuCuoWeb() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://app.example/App/TalkHandler/UserTalks_New.aspx?");
		sb.append("type=1");
		sb.append("&platid=1");
		sb.append("&productID="+bookBean.getId());
		String loadUrl = sb.toString();
		// The WebView and its URL go to mg before loading; the "my" page does the same.
		mg.putObject(this_book_all_jiucuo, loadUrl);
		this_book_all_jiucuo.loadUrl(loadUrl);
		this_book_all_jiucuo.requestFocus();
	}
	
	/**
	 * 加载我的页面
	 */
	protected void loadMyJiuCuoWeb() {
		
		// A null or empty friend id becomes "10009", the same value userInfoDetail_Mobile treats
		// as a visitor.
		String userid = SharedUtil.getFriendId(mContext);
		if(userid==null)
		{
			userid = "10009";
		}else if("".equals(userid))
		{
			userid = "10009";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("http://app.example/App/TalkHandler/UserTalks_New.aspx?");
		sb.append("type=1");
		sb.append("&platid=1");
		sb.append("&productID="+bookBean.getId());
		// The userID parameter is the only difference from the all-comments URL.
		sb.append("&userID="+userid);
		String loadUrl = sb.toString();
		mg.putObject(this_book_my_jiucuo, loadUrl);
		this_book_my_jiucuo.loadUrl(loadUrl);
		this_book_my_jiucuo.requestFocus();
	}
	public void setCallback(MenuActivity.MenuCallBack cb)
	{
		this.mcallBack = cb;
	}
	
	/**
	 * 打开好友页面
	 * 
	 * @param friendId
	 */
	public void userInfoDetail_Mobile(String friendId) {
		try {
			// A null, empty or "10009" id only shows the visitor toast. Any other id then needs
			// the current user to be logged in.
			if (friendId != null && !friendId.equals("10009") && !friendId.equals("")) {
				// When no user id is stored, a toast is shown and the login screen opens.
				// Otherwise FriendDetail opens with both the target id and the current user's id.
				if (SharedUtil.getFriendId(mContext)==null || SharedUtil.getFriendId(mContext).equals("")) {
					DialogUtil.showToast(mContext, "您还没有登录，无法查看学友资料，请先登录");
					Intent intent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
			
				} else {
					Intent intent = new Intent(mContext, FriendDetail.class);
					intent.putExtra("friendid",  friendId);
					intent.putExtra("userID", SharedUtil.getFriendId(mContext));
					mContext.startActivity(intent);
				}
				
			} else {
				DialogUtil.showToast(mContext, "游客未登录。无法查看资料");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 放大评论里面的图片
	 * 
	 * @param zoomSrc
	 */
	public void displayPic(String zoomSrc) {
		// Null or empty paths are ignored; any other value is passed unchanged to SeeImgActivity
		// as "path".
		if (zoomSrc != null && !zoomSrc.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("path", zoomSrc);
			intent.setClass(mContext, SeeImgActivity.class);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 跳转到相关的教辅
	 * 
	 * @param itemUrl
	 */
	public void getProductDetail_Mobile(String itemUrl) {
		try {
			if (itemUrl != null && !itemUrl.equals("")) {
				if (itemUrl.startsWith("http://tk.example")) {
					String tikuid = itemUrl.split("id=")[1].split("&")[0];
					// Screens are opened through handler rather than here, because WebView calls
					// bridge methods on a thread other than the main one.
					Message message = new Message();
					Bundle bundle = new Bundle();
					message.setData(bundle);
					bundle.putString("id", tikuid);
					message.what = OPEN_TIKU;
					handler.sendMessage(message);
				} else {
					// The lazy group stops at the first ".html" after "/Ebook/". For
					// ".../Ebook/987.html", group(0) is "/Ebook/987.html" and the replacements
					// leave "987". Each match sends its own message, so two matches open two
					// screens.
					String regex = "/Ebook/(.*?).html";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(itemUrl);
					while (matcher.find()) {
						String bookid = matcher.group(0).replace("/Ebook/", "").replace(".html", "");
						Message message = new Message();
						Bundle bundle = new Bundle();
						message.setData(bundle);
						bundle.putString("id", bookid);
						message.what = OPEN_EBOOK;
						handler.sendMessage(message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created when the fragment is constructed, so it runs on that thread's Looper.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (getFragmentManager() != null) getFragmentManager().beginTransaction();
			
			
			switch (msg.what) {
			case OPEN_TIKU:
				String tikuid = msg.getData().getString("id");
				// Only the id is set on the TikuBean passed to TKDetailActivity, and isFree is
				// always false here.
				TikuBean tbean = new TikuBean();
				tbean.setId(tikuid);
				Intent intent = new Intent(mContext,TKDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tbean",  tbean);
				intent.putExtras(bundle);
				intent.putExtra("isFree", false);
				mContext.startActivity(intent);
				break;
			case OPEN_EBOOK:
				// 将参数传递
				String bookid = msg.getData().getString("id");
				Intent intent2 = new Intent(mContext, BookInfoActivity.class);
				intent2.putExtra("id", bookid);
				// The name extra is sent as an empty string and only the id identifies the book.
				intent2.putExtra("name", "");
				mContext.startActivity(intent2);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 新图片监听
	 */
	class NewPicObserver extends ContentObserver {

		/**
		 * The Handler given here sets the thread on which onChange is delivered.
		 */
		public NewPicObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The dialog is shown on the UI thread only when none is showing, so repeated changes
			// do not stack dialogs.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if((pd==null)||(!pd.isShowing()))
					{
						pd=pd.show(mContext, "正在上传头像...", true, null);
					}
				}
			});
			
			
			// Decoding and uploading run on a new thread so the network call stays off the main
			// thread; every result goes back through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					InputStream in = null;
					try {
						in = mContext.getContentResolver().openInputStream(MainActivity.uritempFile);
						// Returns null for data it cannot decode, and then the upload is skipped.
						bitmap = BitmapFactory.decodeStream(in);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (bitmap != null) {
						ByteArrayOutputStream bStream = new ByteArrayOutputStream();
						// JPEG at quality 60 is what gets uploaded.
						bitmap.compress(CompressFormat.JPEG, 60, bStream);
						byte[] b = bStream.toByteArray();
						final String json = NetUtil.UpUserPic(mContext,b);
						// A non-null reply goes inside single quotes to FileUploadCallBack on
						// whichever page is visible. If neither frame is visible, it is dropped.
						if (json != null) {
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (fl_all_jiucuo.getVisibility() == View.VISIBLE) {
										JiuCuoFragment.this.this_book_all_jiucuo.loadUrl("javascript:FileUploadCallBack('"+ json+ "')");
									} else if (fl_my_jiucuo.getVisibility() == View.VISIBLE) {
										JiuCuoFragment.this.this_book_my_jiucuo.loadUrl("javascript:FileUploadCallBack('"+ json+ "')");
									}
								}
							});
						}
					}
					// Runs whether or not the decode or upload worked, so the dialog is always
					// closed once the thread finishes.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(pd!=null && pd.isShowing())
							{
								pd.dismiss();
							}
							
						}
					});
					
				}
			}).start();
		}
	}
	/**
	 * 新发布监听（有发布的评论过后，要刷新第一页）
	 */
	class NewSpeekObserver extends ContentObserver {

		public NewSpeekObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reloads only the page whose frame is visible, so a new post shows up on that
					// page.
					if (fl_all_jiucuo.getVisibility() == View.VISIBLE) {
						loadAllJiuCuoWeb();
					} else if (fl_my_jiucuo.getVisibility() == View.VISIBLE) {
						loadMyJiuCuoWeb();
					}
				}
			});
			
		}
	}

}
