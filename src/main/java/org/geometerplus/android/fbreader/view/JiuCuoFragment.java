/*
 * Shows two web tabs of reader comments for the current book, one with every user's entries and
 * one filtered to the signed-in user, and links page actions back to native screens. onCreateView
 * reads the book and the shared BookBean and binds the views; onViewCreated wires the tab
 * switches, WebView clients and touch handling, then selects the personal tab. Both WebViews
 * register this fragment as a script interface, so its public methods can open a profile, an image
 * viewer or a product page. Two content observers, registered in onViewCreated and removed in
 * onDestroyView, upload a new avatar or reload the visible tab when their URIs change.
 */
package org.geometerplus.android.fbreader.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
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
import android.view.MotionEvent;
import android.view.View;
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
import com.sc.tk.tiku.activity.SeeImgActivity;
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

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.android.fbreader.OrientationUtil;
import org.geometerplus.android.fbreader.TocMarkAcitvity;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.SerializerUtil;

public class JiuCuoFragment extends Fragment implements MenuItem.OnMenuItemClickListener {
	private Activity mContext;
	private static final int OPEN_ITEM_ID = 0;
	private static final int EDIT_ITEM_ID = 1;
	private static final int DELETE_ITEM_ID = 2;

	private ProgressBar this_book_all_loading;
	private ProgressBar this_book_my_loading;
	private LinearLayout ll_my_jiucuo;
	private LinearLayout ll_all_jiucuo;

	private volatile Book myBook;
	private volatile BookBean bookBean;
	private WebView this_book_my_jiucuo, this_book_all_jiucuo;
	private FrameLayout fl_all_jiucuo, fl_my_jiucuo;
	private TextView tv_my_jiucuo, tv_all_jiucuo;

	/**
	 * 手势类
	 */
	WebViewGestureListener mg;
	private GestureDetector mDetector;

	private DisplayMetrics dm; // 屏幕大小参数

	private MyProgressDialog pd;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mContext = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept in a field because setVisibility and getVisiblitiy act on it, so
		// both only work after this method has run.
		view = inflater.inflate(R.layout.jiucuo, container, false);
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		// The book comes from the hosting activity's intent, while bookBean is read from the
		// static FBReader.bean; the loaders take the product id from bookBean, so it must be set
		// before any tab is selected.
		myBook = SerializerUtil.deserializeBook(getActivity().getIntent()
				.getStringExtra("fbreader.book"));
		bookBean = FBReader.bean;

		ll_my_jiucuo = (LinearLayout) view.findViewById(R.id.ll_my_jiucuo);
		ll_all_jiucuo = (LinearLayout) view.findViewById(R.id.ll_all_jiucuo);
		fl_my_jiucuo = (FrameLayout) view.findViewById(R.id.fl_my_jiucuo);
		this_book_my_jiucuo = (WebView) view
				.findViewById(R.id.this_book_my_jiucuo);
		this_book_my_loading = (ProgressBar) view
				.findViewById(R.id.this_book_my_loading);
		fl_all_jiucuo = (FrameLayout) view.findViewById(R.id.fl_all_jiucuo);
		this_book_all_jiucuo = (WebView) view
				.findViewById(R.id.this_book_all_jiucuo);
		this_book_all_loading = (ProgressBar) view
				.findViewById(R.id.this_book_all_loading);

		tv_my_jiucuo = (TextView) view.findViewById(R.id.tv_my_jiucuo);
		tv_all_jiucuo = (TextView) view.findViewById(R.id.tv_all_jiucuo);

		// Both spinners start hidden; the WebView clients show them only while a page is loading.
		this_book_my_loading.setVisibility(View.GONE);
		this_book_all_loading.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		OrientationUtil.setOrientation(getActivity(), getActivity()
				.getIntent());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	/**
	 * Changes the visibility of the whole inflated layout, not of a single tab.
	 */
	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}

	public int getVisiblitiy() {
		return view.getVisibility();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration at the end of onViewCreated, so no observer outlives the
		// views it loads into.
		mContext.getContentResolver().unregisterContentObserver(mNewPhotoObserver);
		mContext.getContentResolver().unregisterContentObserver(mNewSpeekObserver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private TocMarkAcitvity activity;
	View view;
	private int width;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// TocMarkAcitvity.
		activity = (TocMarkAcitvity) getActivity();

		// Each tab header restyles both headers, shows its own frame, hides the other, and reloads
		// its page on every click rather than reusing the last load.
		ll_my_jiucuo.setOnClickListener(new View.OnClickListener() {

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
		ll_all_jiucuo.setOnClickListener(new View.OnClickListener() {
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
		initMyJiuCuoWebview();
		initAllJiuCuoWebview();

		// The gesture listener is created before the first tab click below, because the loaders
		// pass each URL to it together with its WebView.
		mg = new WebViewGestureListener(getActivity(), null);
		mDetector = new GestureDetector(getActivity(), mg);
		this_book_my_jiucuo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener is told which WebView was touched before the shared detector sees
				// the event, since one detector serves both views.
				mg.setCurrentWebView(this_book_my_jiucuo);
				return mDetector.onTouchEvent(event);
			}
		});
		this_book_all_jiucuo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mg.setCurrentWebView(this_book_all_jiucuo);
				return mDetector.onTouchEvent(event);
			}
		});

		// Selecting the personal tab here triggers its first page load, so it must come after both
		// WebViews are configured and the gesture listener exists.
		ll_my_jiucuo.performClick();

		// Both observers watch their URI and its descendants; their callbacks run on the handler
		// of the thread that calls onViewCreated.
		mNewPhotoObserver = new NewPicObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(Config.newPic,
				true, mNewPhotoObserver);
		
		mNewSpeekObserver = new NewSpeekObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(Config.newSpeek,
				true, mNewSpeekObserver);
		
		super.onViewCreated(view, savedInstanceState);
	}

	private void initMyJiuCuoWebview() {
		this_book_my_jiucuo.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach this fragment through the name held in WEBINTERFACE.
		this_book_my_jiucuo.addJavascriptInterface(this, WEBINTERFACE);

		this_book_my_jiucuo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages on the comment host stay inside the WebView; any other link is passed
				// to the system, and returning true means the WebView never follows a link by
				// itself.
				if (isJiuCuoPage(url)) {
					view.loadUrl(url);
					view.requestFocus();
				} else {
					openExternally(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The spinner appears when a page starts and is hidden again on finish or on
				// error, so a failed load does not leave it spinning.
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

		this_book_my_jiucuo.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});
	}

	private void initAllJiuCuoWebview() {
		this_book_all_jiucuo.getSettings().setJavaScriptEnabled(true);
		// Configured the same way as the personal WebView, with the same host rule for links and
		// its own spinner.
		this_book_all_jiucuo.addJavascriptInterface(this, WEBINTERFACE);

		this_book_all_jiucuo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isJiuCuoPage(url)) {
					view.loadUrl(url);
					view.requestFocus();
				} else {
					openExternally(url);
				}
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
	 * Returns true only for http or https URLs whose host matches the fixed comment host, ignoring
	 * case; null, relative or other-scheme URLs return false.
	 */
	private boolean isJiuCuoPage(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "app.example".equalsIgnoreCase(uri.getHost());
	}

	private void openExternally(String url) {
		try {
			// If no installed app can handle the URL, the exception is printed and the tap does
			// nothing.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载所有人纠错链接
	 */
	protected void loadAllJiuCuoWeb() {
		// Query shape: type=1, platid=1 and productID from bookBean; unlike the personal URL, it
		// carries no userID, so it is not filtered to one user.
		StringBuffer sb = new StringBuffer();
		sb.append("http://app.example/App/TalkHandler/UserTalks_New.aspx?");
		sb.append("type=1");
		sb.append("&platid=1");
		sb.append("&productID=");
		sb.append(bookBean.getId());
		String loadUrl = sb.toString();
		// The URL is recorded with its WebView before loading it.
		mg.putObject(this_book_all_jiucuo, loadUrl);
		this_book_all_jiucuo.loadUrl(loadUrl);
		this_book_all_jiucuo.requestFocus();
	}

	/**
	 * 加载自己纠错链接
	 */
	protected void loadMyJiuCuoWeb() {
		// A null or empty stored id is replaced by the fixed fallback "10009", so the request
		// always carries a userID parameter.
		String userid = SharedUtil.getFriendId(mContext);
		if (userid == null) {
			userid = "10009";
		} else if ("".equals(userid)) {
			userid = "10009";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("http://app.example/App/TalkHandler/UserTalks_New.aspx?");
		sb.append("type=1");
		sb.append("&platid=1");
		sb.append("&productID=");
		sb.append(bookBean.getId());
		sb.append("&userID=");
		sb.append(userid);

		String loadUrl = sb.toString();
		mg.putObject(this_book_my_jiucuo, loadUrl);
		this_book_my_jiucuo.loadUrl(loadUrl);
		this_book_my_jiucuo.requestFocus();
	}

	/**
	 * message.what values that select which detail screen the handler opens.
	 */
	private final int OPEN_TIKU = 0;
	private final int OPEN_EBOOK = 1;

	/**
	 * 网页调用的 JavaScript 接口名
	 */
	public final String WEBINTERFACE = "do_question";

	// 打开个人档案
	public void userInfoDetail_Mobile(String friendId) {
		try {
			// Three outcomes: a null, empty or "10009" id only shows a toast; a valid id without a
			// stored login shows a toast and opens LoginActivity; otherwise FriendDetail opens
			// with both the target id and the current user's id.
			if (friendId != null && !friendId.equals("10009")
					&& !friendId.equals("")) {
				if (SharedUtil.getFriendId(mContext) != null
						&& !SharedUtil.getFriendId(mContext).equals("")) {
					Intent intent = new Intent(mContext, FriendDetail.class);
					intent.putExtra("friendid", friendId);
					intent.putExtra("userID",
							SharedUtil.getFriendId(mContext));
					mContext.startActivity(intent);
				} else {
					DialogUtil.showToast(mContext, "您还没有登录，无法查看学友资料，请先登录");
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
			} else {
				DialogUtil.showToast(mContext, "游客未登录。无法查看资料");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 显示大图
	public void displayPic(String zoomSrc) {
		// A null or empty path is ignored; otherwise the path is handed unchanged to
		// SeeImgActivity.
		if (zoomSrc != null && !zoomSrc.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("path", zoomSrc);
			intent.setClass(mContext, SeeImgActivity.class);
			mContext.startActivity(intent);
		}
	}

	// 打开商品页面：题库或电子书详情
	public void getProductDetail_Mobile(String itemUrl) {
		try {
			if (itemUrl != null && !itemUrl.equals("")) {
				// For the question-bank host the id is the text between "id=" and the next "&":
				// "...?id=42&x=1" splits into "42&x=1" and then gives "42". A URL without "id="
				// makes index 1 out of range, and the catch below only prints the exception.
				if (itemUrl.startsWith("http://tk.example")) {
					String[] itemUrl_split = itemUrl.split("id=");
					String tikuid = itemUrl_split[1].split("&")[0];

					Message message = new Message();
					Bundle bundle = new Bundle();
					message.setData(bundle);
					bundle.putString("id", tikuid);
					message.what = OPEN_TIKU;
					// Starting the screen is posted to the handler instead of done here, so it
					// runs on the looper of the thread that created the fragment rather than on
					// the calling thread.
					handler.sendMessage(message);
				} else {
					// Otherwise every "/Ebook/<id>.html" match is stripped to its id, so
					// "/Ebook/123.html" yields "123"; each match sends its own message, so two
					// matches open two book screens and none opens nothing.
					String regex = "/Ebook/(.*?).html";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(itemUrl);
					while (matcher.find()) {
						String bookid = matcher.group(0).replace("/Ebook/", "")
								.replace(".html", "");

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
	 * Created when the fragment is constructed, so its messages are handled on that thread's
	 * looper.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (getFragmentManager() != null) getFragmentManager().beginTransaction();
			switch (message.what) {
			case OPEN_TIKU:
				String tikuid = message.getData().getString("id");
				// The question bank is passed as a TikuBean holding only the id, under the key
				// "tbean", with isFree set to false.
				TikuBean tbean = new TikuBean();
				tbean.setId(tikuid);
				Intent intent = new Intent(mContext, TKDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tbean", tbean);
				intent.putExtras(bundle);
				intent.putExtra("isFree", false);
				mContext.startActivity(intent);
				break;

			case OPEN_EBOOK:
				String bookid = message.getData().getString("id");
				// The book detail screen receives only the parsed id plus the fixed name text.
				Intent intent2 = new Intent(mContext, BookInfoActivity.class);
				intent2.putExtra("id", bookid);
				intent2.putExtra("name", "最新");
				mContext.startActivity(intent2);
				break;
			}
		}
	};

	private NewPicObserver mNewPhotoObserver;

	private NewSpeekObserver mNewSpeekObserver;

	/**
	 * 监听上传头像
	 */
	class NewPicObserver extends ContentObserver {
		public NewPicObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (pd == null || pd.isShowing() == false) {
						pd = pd.show(mContext, "正在上传头像...", true, null);
					}
				}
			});
			FBReaderApplication.fixedThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = null;
					InputStream in = null;
					try {
						in = mContext.getContentResolver().openInputStream(
								MainActivity.uritempFile);
						// If the file cannot be opened or decoded, bitmap stays null and the
						// upload is skipped, but the dialog is still dismissed below.
						bitmap = BitmapFactory.decodeStream(in);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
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
						bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bStream);

						final byte[] b = bStream.toByteArray();

						final String json = NetUtil.UpUserPic(mContext, b);
						if (json != null) {
							// 转义后作为 JavaScript 字符串参数传入
							final String script = "javascript:FileUploadCallBack('"
									+ json.replace("\\", "\\\\").replace("'", "\\'")
											.replace("\n", "\\n").replace("\r", "\\r")
									+ "')";
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The callback goes only to the WebView whose frame is
									// visible; if neither frame is visible the reply is dropped.
									if (fl_all_jiucuo.getVisibility() == View.VISIBLE) {
										this_book_all_jiucuo.loadUrl(script);
									} else if (fl_my_jiucuo.getVisibility() == View.VISIBLE) {
										this_book_my_jiucuo.loadUrl(script);
									}

								}
							});
						}
					}
					// Posted after the script runnable, so the dialog closes only once the
					// callback has been queued, and it closes whether or not the upload gave a
					// reply.
					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					});
				}
			});
		}
	}
	
	
	
	/**
	 * 监听发言，刷新当前纠错页面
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
					// Reloads go through the same loaders as the tab clicks, so the URL is
					// rebuilt; with neither frame visible nothing reloads.
					if (fl_all_jiucuo.getVisibility() == View.VISIBLE) {
						loadAllJiuCuoWeb();
					} else if (fl_my_jiucuo.getVisibility() == View.VISIBLE) {
						loadMyJiuCuoWeb();
					}
				}
			});
		}
	}

	public static final int REQUEST_CODE_LOCAL_PIC = 17;
}
