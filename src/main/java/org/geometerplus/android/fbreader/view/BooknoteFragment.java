/*
 * Shows a book's notes in two tabs: a local list of the current book's notes read from the book
 * collection service, and a web page of everyone's notes shown in a WebView. onStart binds the
 * collection service and, in its callback, builds the list adapters and starts three pool tasks;
 * these post messages to mHandler, which updates the views on the main thread. The WebView has
 * JavaScript enabled and this fragment is registered as its script interface; the public handler
 * methods near the end take user ids, image paths and item URLs and open matching activities. Two
 * content observers are registered in onViewCreated and unregistered in onDestroy: one uploads a
 * picked image, the other reloads the web tab.
 */
package org.geometerplus.android.fbreader.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alrovia.BookInfoActivity;
import com.alrovia.Config.Config;
import com.alrovia.LoginActivity;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.bean.BookBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.hudong.FriendDetail;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.android.fbreader.OrientationUtil;
import org.geometerplus.android.fbreader.TocMarkAcitvity;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "NewApi", "InflateParams" })
public class BooknoteFragment extends Fragment implements
		OnMenuItemClickListener {

	// Screen width in pixels, set in onCreateView. Each row's content is sized to it so the delete
	// button starts just off screen, and the row touch handler measures against it.
	private int width;

	private DisplayMetrics dm;

	private ListView this_book;
	// Web page for the all-notes tab; loadAllBooknoteWeb fills it and the picture observer calls
	// back into it.
	private WebView this_book_all; // 全部笔记

	// Message codes for the public handler below, sent by getProductDetail_Mobile.
	private final int OPEN_TIKU = 0;
	private final int OPEN_EBOOK = 1;

	// Pulling in either direction only runs Initializer3, which ends the refresh animation without
	// reloading any data.
	private PullToRefreshListView this_book_all_listview;
	// Inner list of the pull-to-refresh widget; it backs myThisBookAllAdapter.
	private ListView all_book;

	// Placeholder for an empty current-book list, switched by MSG_EMPTY and MSG_NOT_EMPTY in
	// mHandler.
	private LinearLayout mno_note_layout;
	private ProgressBar this_book_all_loading;

	// Host activity, captured in onCreate; the observers and pool tasks use it, so they rely on
	// onCreate having run first.
	private Activity mContext;

	private View view;
	private LinearLayout rl_my_booknote;
	private LinearLayout rl_all_booknote;
	private TextView tv_my_booknote;
	private TextView tv_all_booknote;
	private FrameLayout fl_my_note;
	private FrameLayout fl_all_note;
	private FrameLayout fl_all_note_web;

	// Set in onViewCreated by a cast, which throws ClassCastException if the host is any other
	// activity type.
	private TocMarkAcitvity activity;

	private DBAdapter db;

	// Upload progress dialog shared by the callbacks of NewPicObserver; it is created and
	// dismissed only on the UI thread.
	private MyProgressDialog pd;

	public final String WEBINTERFACE = "do_question";

	public final static int REQUEST_CODE_LOCAL_PIC = 17;

	private NewPicObserver mNewPhotoObserver; // 照相监听
	private NewSpeekObserver mNewSpeekObserver;// 评论

	// On a change notification, shows a progress dialog, then on a pool thread reads the image at
	// MainActivity.uritempFile, compresses it to JPEG at quality 60 and uploads the bytes with
	// NetUtil.UpUserPic. A non-null reply is passed to the page's FileUploadCallBack function. The
	// dialog is dismissed at the end, whether the decode or the upload worked.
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
					// A dialog that is already showing is reused, so repeated notifications do not
					// stack dialogs.
					if (pd == null || !pd.isShowing()) {
						pd = MyProgressDialog.show(mContext, "正在上传头像...",
								true, null);
					}
				}
			});
			// File reading and the network upload run off the main thread; only view work is
			// posted back with runOnUiThread.
			FBReaderApplication.fixedThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = null;
					InputStream in = null;
					try {
						in = mContext
								.getContentResolver()
								.openInputStream(
										MainActivity.uritempFile);
						// decodeStream returns null when the data is not a decodable image, which
						// skips the upload below.
						bitmap = BitmapFactory
								.decodeStream(in);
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
						// 把Bitmap 转换成字节数组
						ByteArrayOutputStream bStream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bStream);
						byte[] b = bStream.toByteArray();
						// Blocking network call on this pool thread; a null reply means the page
						// is not told anything.
						final String json = NetUtil.UpUserPic(mContext, b);
						if (json != null) {
							mContext.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 以 JS 字符串字面量的形式传入结果
									this_book_all
											.loadUrl("javascript:FileUploadCallBack("
													+ JSONObject.quote(json) + ")");
								}
							});
						}
					}
					// Posted after the callback runnable, so the page hears the result before the
					// dialog closes; it also runs when the decode or upload failed.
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

	// Reloads the all-notes web page whenever its observed URI changes; the load touches the
	// WebView, so it is posted to the UI thread.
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
					loadAllBooknoteWeb();
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mContext = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.booknotes, container, false);
		// The width is read once here, so rows keep this width even if the display later rotates.
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		rl_my_booknote = (LinearLayout) view.findViewById(R.id.rl_my_booknote);
		tv_my_booknote = (TextView) view.findViewById(R.id.tv_my_booknote);

		rl_all_booknote = (LinearLayout) view
				.findViewById(R.id.rl_all_booknote);
		tv_all_booknote = (TextView) view.findViewById(R.id.tv_all_booknote);

		fl_my_note = (FrameLayout) view.findViewById(R.id.fl_my_note);
		fl_all_note_web = (FrameLayout) view
				.findViewById(R.id.fl_all_note_web);
		// Both all-notes containers start hidden; the tab click handlers in onViewCreated switch
		// between fl_my_note and fl_all_note_web.
		fl_all_note_web.setVisibility(View.GONE);

		fl_all_note = (FrameLayout) view.findViewById(R.id.fl_all_note);
		fl_all_note.setVisibility(View.GONE);

		this_book_all_listview = (PullToRefreshListView) view
				.findViewById(R.id.this_book_all_listview);
		// Mode.BOTH enables pull-down and pull-up; both listeners below do the same thing.
		this_book_all_listview.setMode(Mode.BOTH);
		this_book_all_listview
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						FBReaderApplication.fixedThreadPool
								.execute(new Initializer3());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						FBReaderApplication.fixedThreadPool
								.execute(new Initializer3());
					}
				});
		all_book = this_book_all_listview.getRefreshableView();

		this_book = (ListView) view.findViewById(R.id.this_book);

		// Rows of this_book fade in from transparent over 100 ms while sliding down from one row
		// height above; the controller's 0.5 delay starts each row 50 ms (half of 100 ms) after
		// the one before.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, // fromXType
				0.0f, // fromXValue
				Animation.RELATIVE_TO_SELF, // toXType
				0.0f, // toXValue
				Animation.RELATIVE_TO_SELF, // fromYType
				-1.0f, // fromYValue
				Animation.RELATIVE_TO_SELF, // toYType
				0.0f // toYValue
		);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		this_book.setLayoutAnimation(controller);

		// Book passed in the intent extra "fbreader.book"; onStart builds the adapters only when
		// this is non-null.
		myBook = SerializerUtil.deserializeBook(getActivity().getIntent()
				.getStringExtra("fbreader.book"));
		// Taken from the static FBReader.bean. Initializer's filter, Initializer2 and
		// loadAllBooknoteWeb all skip their work while it is null.
		bookBean = FBReader.bean;

		mno_note_layout = (LinearLayout) view
				.findViewById(R.id.no_note_layout);
		// The placeholder stays visible until an addBooknote runnable sends MSG_NOT_EMPTY.
		mno_note_layout.setVisibility(View.VISIBLE);

		this_book_all = (WebView) view.findViewById(R.id.this_book_all);
		this_book_all_loading = (ProgressBar) view
				.findViewById(R.id.this_book_all_loading);
		this_book_all_loading.setVisibility(View.GONE);
		// Script support and the "do_question" interface let the loaded page call this fragment's
		// public methods and receive FileUploadCallBack.
		this_book_all.getSettings().setJavaScriptEnabled(true);
		this_book_all.addJavascriptInterface(this, "do_question");
		this_book_all.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links to any host other than the one loadAllBooknoteWeb uses are handed to an
				// external ACTION_VIEW activity, and a failure to start one is only printed. Links
				// on that host load inside this WebView. Both branches return true, so the WebView
				// never navigates on its own.
				if (!"talk.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
					try {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				view.loadUrl(url);
				view.requestFocus();
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The spinner is shown for each page start and hidden on finish or on error, so a
				// failed load does not leave it spinning.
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

		this_book_all.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The three tasks are started from the callback given to bindToService, so Initializer's
		// getBooknotes call runs against a bound collection.
		myCollection.bindToService(getActivity(), new Runnable() {
			public void run() {
				// With no book both lists are hidden and both adapters stay null; the MSG_FLUSH
				// and MSG_ALL_FLUSH branches check for null. Passing false means no add item; the
				// constructor attaches each adapter to its list.
				if (myBook != null) {

					myThisBookAdapter = new BooknotesAdapter(this_book, false);
					myThisBookAllAdapter = new BooknotesAdapter(all_book,
							false);
				} else {
					this_book.setVisibility(View.GONE);
					all_book.setVisibility(View.GONE);
				}
				FBReaderApplication.fixedThreadPool.execute(new Initializer());
				FBReaderApplication.fixedThreadPool.execute(new Initializer2());
				FBReaderApplication.fixedThreadPool.execute(new Initializer3());

			}
		});
		// Applies the screen orientation carried in the host activity's intent.
		OrientationUtil.setOrientation(getActivity(), getActivity().getIntent());
	}

	// Builds the current-book list: resolves the user id, sorts all stored notes by time, clears
	// the adapter and adds each note whose model id equals bookBean's id and whose user id equals
	// the reader's id or 10009. For example, with reader id 42, a note for this book by user 42 is
	// added and one by user 7 is skipped. It then sends MSG_FLUSH, which refreshes the list and
	// selects the my-notes tab.
	private class Initializer implements Runnable {
		@Override
		public void run() {
			if (bookBean != null) {
				// A null or empty friend id is replaced by 10009, so a reader with no stored id
				// sees only notes stored under 10009.
				String userid = SharedUtil.getFriendId(mContext);
				if (userid == null) {
					userid = "10009";
				} else if ("".equals(userid)) {
					userid = "10009";
				}
				final List<Booknote> booknotelist = myCollection.getBooknotes();
				Collections.sort(booknotelist, myComparator);
				if (booknotelist != null && !booknotelist.isEmpty()) {
					// clear and each addBooknote post separate runnables to the main looper, which
					// runs them in order, so the old rows go before the new ones arrive; MSG_FLUSH
					// is queued after them on the same looper.
					myThisBookAdapter.clear();
					for (Booknote booknote : booknotelist) {
						String modelid = booknote.getModelId();
						String beanid = bookBean.getId();
						String uid = booknote.getUserId();
						if (modelid.equalsIgnoreCase(beanid)
								&& (uid.equalsIgnoreCase(userid) || uid
										.equalsIgnoreCase("10009"))) {
							myThisBookAdapter.addBooknote(booknote);
						}
					}
				}
			}
			mHandler.obtainMessage();
			mHandler.sendEmptyMessage(MSG_FLUSH);
		}
	}

	// Sends the server request for all notes of the book; its reply is only logged.
	private class Initializer2 implements Runnable {
		@Override
		public void run() {
			if (bookBean != null) {
				loadAllBooknoteInterface();
			}
		}
	}

	// Only ends the pull-to-refresh animation and notifies the all-notes adapter through
	// MSG_ALL_FLUSH.
	private class Initializer3 implements Runnable {
		@Override
		public void run() {
			mHandler.obtainMessage();
			mHandler.sendEmptyMessage(MSG_ALL_FLUSH);
		}
	}

	// Volatile because the adapters are assigned in the bind callback and read from pool threads.
	private volatile BooknotesAdapter mySearchResultsAdapter;
	private volatile BooknotesAdapter myThisBookAdapter;
	private volatile BooknotesAdapter myThisBookAllAdapter;
	private final BookCollectionShadow myCollection = new BookCollectionShadow();
	private volatile Book myBook;
	private volatile BookBean bookBean;
	private final Comparator<Booknote> myComparator = new Booknote.ByTimeComparator();
	private final ZLResource myResource = ZLResource.resource("bookmarksView");
	private final ZLStringOption myBookmarkSearchPatternOption = new ZLStringOption(
			"BookmarkSearch", "Pattern", "");

	// Keeps notes in a LinkedList that is changed only inside runnables posted to the UI thread,
	// so pool threads may call addBooknote, remove, addAll and clear. The constructor installs the
	// adapter as its list's adapter, item-click listener and context-menu listener. addBooknote
	// sends MSG_NOT_EMPTY and remove sends MSG_EMPTY when the last note goes; clear and addAll
	// send neither, so only single adds and removes switch the placeholder.
	private final class BooknotesAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener,
			View.OnCreateContextMenuListener {
		private List<Booknote> myBooknotes = new LinkedList<Booknote>();
		private final boolean myShowAddBooknoteItem;

		BooknotesAdapter(ListView listView, boolean showAddBookmarkItem) {
			myShowAddBooknoteItem = showAddBookmarkItem;
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			listView.setOnCreateContextMenuListener(this);
		}

		/**
		 * Reads the list at once without posting, so it reflects only changes whose runnables have
		 * already run.
		 */
		public boolean empty() {
			return myBooknotes.size() == 0;
		}

		public void addBooknote(final Booknote booknote) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					myBooknotes.add(booknote);
					notifyDataSetChanged();
					mHandler.obtainMessage();
					mHandler.sendEmptyMessage(MSG_NOT_EMPTY);
				}
			});
		}

		public void remove(final Booknote b) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Removes the first note equal to b under Booknote's equals.
					myBooknotes.remove(b);
					notifyDataSetChanged();
					if (myBooknotes.size() == 0) {
						mHandler.obtainMessage();
						mHandler.sendEmptyMessage(MSG_EMPTY);
					}
				}
			});
		}

		public void addAll(final List<Booknote> booknotes) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					myBooknotes.addAll(booknotes);
					notifyDataSetChanged();
				}
			});
		}

		public void clear() {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					myBooknotes.clear();
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * The menu items use group 102 and the ids OPEN_ITEM_ID, EDIT_ITEM_ID and DELETE_ITEM_ID,
		 * which onContextItemSelected matches; a position with no note gets no menu.
		 */
		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenuInfo menuInfo) {
			final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			if (getItem(position) != null) {
				menu.setHeaderTitle(getItem(position).getText());
				menu.add(102, OPEN_ITEM_ID, 0, "打开章节");
				menu.add(102, EDIT_ITEM_ID, 0, "编辑笔记");
				menu.add(102, DELETE_ITEM_ID, 0, "删除笔记");
			}
		}

		/**
		 * Inflated rows are reused through a ViewHolder kept in the view tag. Each listener is set
		 * again on every call, so it captures the note now at this position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.booknote_item, null);
				viewHolder.booknote_icon = (ImageView) convertView
						.findViewById(R.id.booknote_icon);
				viewHolder.booknote_item_note = (TextView) convertView
						.findViewById(R.id.booknote_item_note);
				viewHolder.booknote_item_src = (TextView) convertView
						.findViewById(R.id.booknote_item_src);
				viewHolder.booknote_item_createtime = (TextView) convertView
						.findViewById(R.id.booknote_item_createtime);
				viewHolder.iv_booknote_delete = (TextView) convertView
						.findViewById(R.id.iv_booknote_delete);
				// The root of booknote_item must be a HorizontalScrollView for this cast; its
				// content is widened to the screen width so the delete button sits to the right,
				// reached by swiping.
				viewHolder.sview = (HorizontalScrollView) convertView;
				viewHolder.rl_booknote = (RelativeLayout) convertView
						.findViewById(R.id.rl_booknote);

				LayoutParams pa = viewHolder.rl_booknote.getLayoutParams();
				pa.width = width;
				viewHolder.rl_booknote.setLayoutParams(pa);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Booknote booknote = getItem(position);
			if (booknote != null) {
				viewHolder.booknote_item_note.setText(booknote.getText());
				viewHolder.booknote_item_src.setText(booknote.getSrcText());
				// getCreatetime must hold epoch milliseconds as a decimal string; otherwise
				// parseLong throws NumberFormatException. The pattern prints date, time and short
				// weekday name.
				SimpleDateFormat dateformat1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss E");
				String createTime = dateformat1.format(new Date(Long
						.parseLong(booknote.getCreatetime())));
				viewHolder.booknote_item_createtime.setText(createTime);
			}
			final ViewHolder holder = viewHolder;
			// Returns false so the scroll view still scrolls and clicks still reach the row.
			convertView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						int[] location = new int[2];
						holder.iv_booknote_delete.getLocationOnScreen(location);
						// On release, left is the delete button's x on screen. If less than half
						// the button is visible, the row scrolls by left - width to hide it;
						// otherwise by left - width + button width to show all of it. Example with
						// width 1080 and a 200 px button: left 1000 shows 80 < 100, so scroll -80;
						// left 900 shows 180, so scroll 900 - 1080 + 200 = 20. The 20 ms delay
						// lets the scroll view finish handling the up event first.
						final int left = location[0];
						final int n = ((ViewHolder) view.getTag()).iv_booknote_delete
								.getWidth() / 2;
						if (width - left < n) {
							view.postDelayed(new Runnable() {

								@Override
								public void run() {
									holder.sview.smoothScrollBy(left - width, 0);
								}
							}, 20);
						} else {
							view.postDelayed(new Runnable() {

								@Override
								public void run() {
									holder.sview.smoothScrollBy(
											left
													- width
													+ holder.iv_booknote_delete
															.getWidth(), 0);
								}
							}, 20);
						}
						break;
					}
					return false;
				}

			});

			// Confirming removes the note from myThisBookAdapter and from the collection; both
			// buttons dismiss through the shared delDialog field.
			viewHolder.iv_booknote_delete
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							delDialog = DialogUtil.showAlert(mContext, "提示",
									"确认要删除所选吗?", "确认", "取消",
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											myThisBookAdapter.remove(booknote);
											deleteBooknote(booknote);
											delDialog.dismiss();
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {
											delDialog.dismiss();
										}
									});
						}
					});

			// Tapping the row content opens the note, as onItemClick does for the list.
			viewHolder.rl_booknote.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoBooknote(booknote);
				}
			});
			return convertView;
		}

		@Override
		public final boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public final boolean isEnabled(int position) {
			return true;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final Booknote getItem(int position) {
			// Out-of-range positions give null, which the callers check; positions are expected to
			// be non-negative.
			return myBooknotes != null && position < myBooknotes.size() ? myBooknotes
					.get(position) : null;
		}

		@Override
		public final int getCount() {
			return myBooknotes != null ? myBooknotes.size() : 0;
		}

		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			final Booknote booknote = getItem(position);
			if (booknote != null) {
				gotoBooknote(booknote);
			}
		}
	}

	// Last delete confirmation shown; the dialog's button listeners dismiss it through this field.
	private Dialog delDialog;

	private class ViewHolder {
		ImageView booknote_icon;
		TextView booknote_item_note;
		TextView booknote_item_src;
		TextView booknote_item_createtime;
		TextView iv_booknote_delete;
		HorizontalScrollView sview;
		RelativeLayout rl_booknote;
	}

	// Deletes only from the collection service; callers remove the row from the adapter
	// themselves.
	private void deleteBooknote(Booknote booknote) {
		myCollection.deleteBooknote(booknote);
	}

	private final static int OPEN_ITEM_ID = 0;
	private final static int EDIT_ITEM_ID = 1;
	private final static int DELETE_ITEM_ID = 2;

	// Handles only group 102 and looks the note up in this_book's adapter at the menu position.
	// Edit opens the note, stores it in FBReaderApp and runs the "selectionBooknote" action with
	// it; delete removes the row, then the stored note.
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == 102) {
			final int position = ((AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo()).position;
			ListView view = this_book;
			final Booknote booknote = ((BooknotesAdapter) view.getAdapter())
					.getItem(position);
			switch (item.getItemId()) {
			case OPEN_ITEM_ID:
				gotoBooknote(booknote);
				return true;
			case EDIT_ITEM_ID:
				gotoBooknote(booknote);
				FBReaderApp.setBooknote(booknote);
				FBReaderApp.Instance().runAction("selectionBooknote", booknote);
				return true;
			case DELETE_ITEM_ID:
				myThisBookAdapter.remove(booknote);
				deleteBooknote(booknote);
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	// Deserializes the book from the intent extra on each call and opens the reader at the given
	// note.
	private void gotoBooknote(Booknote booknote) {
		FBReader.openBooknote(getActivity(), SerializerUtil
				.deserializeBook(getActivity().getIntent().getStringExtra(
						"fbreader.book")), booknote);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	// Delegates to the root view, so it works only after onCreateView has set view.
	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}

	public int getVisiblitiy() {
		return view.getVisibility();
	}

	// Unbinds the collection first; errors while unregistering observers are caught so
	// super.onDestroy still runs.
	@Override
	public void onDestroy() {
		myCollection.unbind();
		try {
			if (mContext != null && mNewPhotoObserver != null) {
				mContext.getContentResolver().unregisterContentObserver(
						mNewPhotoObserver);
				mNewPhotoObserver = null;
			}
			if (mContext != null && mNewSpeekObserver != null) {
				mContext.getContentResolver().unregisterContentObserver(
						mNewSpeekObserver);
				mNewSpeekObserver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Selects the my-notes tab: red text and the active background move to it and the web
		// container becomes INVISIBLE. mHandler also clicks this after each reload.
		rl_my_booknote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_my_booknote.setTextColor(getResources()
						.getColor(R.color.red));
				rl_my_booknote.setBackgroundResource(R.drawable.epub_line_l);
				tv_all_booknote.setTextColor(Color.BLACK);
				rl_all_booknote.setBackgroundResource(R.drawable.epub_line_n);
				fl_my_note.setVisibility(View.VISIBLE);
				fl_all_note_web.setVisibility(View.INVISIBLE);
			}
		});
		// Selects the all-notes tab, hides the list container with GONE and reloads the web page
		// on every selection.
		rl_all_booknote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_my_booknote.setTextColor(Color.BLACK);
				rl_my_booknote.setBackgroundResource(R.drawable.epub_line_n);
				tv_all_booknote.setTextColor(getResources().getColor(
						R.color.red));
				rl_all_booknote.setBackgroundResource(R.drawable.epub_line_l);
				fl_my_note.setVisibility(View.GONE);
				fl_all_note_web.setVisibility(View.VISIBLE);
				loadAllBooknoteWeb();
			}
		});

		activity = (TocMarkAcitvity) getActivity();

		// Each observer gets a Handler made on this thread, the main thread, so onChange runs
		// there; true also reports changes to URIs below Config.newPic and Config.newSpeek.
		mNewPhotoObserver = new NewPicObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(
				Config.newPic, true, mNewPhotoObserver);
		mNewSpeekObserver = new NewSpeekObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(
				Config.newSpeek, true, mNewSpeekObserver);

		super.onViewCreated(view, savedInstanceState);
	}

	// Builds the page address from type 3, platform 1 and the book id; for id 123 the query ends
	// in type=3&platid=1&productID=123. Later links on the same host pass shouldOverrideUrlLoading
	// and stay in the WebView.
	protected void loadAllBooknoteWeb() {
		if (bookBean == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("http://talk.example/App/TalkHandler/UserTalks_New.aspx?");
		sb.append("type=3");
		sb.append("&platid=1");
		sb.append("&productID=" + bookBean.getId());
		String loadUrl = sb.toString();

		this_book_all.loadUrl(loadUrl);
		this_book_all.requestFocus();
	}

	// Sends a GET for page 0 with up to 100 notes of type 3 through the shared Volley queue, with
	// an empty parameter map. The response is passed through NetUtil.JSONTokener and the raw text
	// is logged when that is non-null; errors are logged only when they carry a message. Reads
	// FBReader.bean directly, so callers check bookBean first.
	protected void loadAllBooknoteInterface() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://192.168.1.229/App/TalkHandler/TalkQuery.ashx?method=GetAllByParam");
		sb.append("&type=");
		sb.append("3");
		sb.append("&productID=");
		sb.append(FBReader.bean.getId());
		sb.append("&platID=");
		sb.append(String.valueOf(1));
		sb.append("&pageIndex=");
		sb.append(String.valueOf(0));
		sb.append("&pageSize=");
		sb.append(String.valueOf(100));

		HashMap<String, String> params = new HashMap<String, String>();

		SCApplication.mQueue.add(new PostResquest(params, Request.Method.GET,
				sb.toString(), new Listener<String>() {

					@Override
					public void onResponse(String result) {
						String json = NetUtil.JSONTokener(result);
						if (json != null) {
							Logger.i("loadAllBooknote ::: result :::", result);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.getMessage() != null) {
							Logger.i("loadAllBooknote ::: failed :::",
									error.getMessage());
						}
					}
				}));
	}

	// Made when the fragment is built on the main thread, so messages sent from pool threads and
	// adapter runnables are handled there; every branch touches views and needs onCreateView to
	// have run.
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message message) {

			switch (message.what) {
			case MSG_EMPTY:
				mno_note_layout.setVisibility(View.VISIBLE);
				break;
			case MSG_NOT_EMPTY:
				mno_note_layout.setVisibility(View.GONE);
				break;
			case MSG_FLUSH:
				if (myThisBookAdapter != null) {
					myThisBookAdapter.notifyDataSetChanged();
				}
				rl_my_booknote.performClick();
				break;
			case MSG_ALL_FLUSH:
				if (myThisBookAllAdapter != null) {
					myThisBookAllAdapter.notifyDataSetChanged();
				}
				// Ends the pull-to-refresh animation started by either pull direction.
				this_book_all_listview.onRefreshComplete();
				break;
			}
		};
	};

	public static final int MSG_EMPTY = 0x000001;
	public static final int MSG_NOT_EMPTY = 0x000002;
	public static final int MSG_FLUSH = 0x000003;
	public static final int MSG_ALL_FLUSH = 0x000004;

	/**
	 * 进入个人资料页面
	 */
	public void userInfoDetail_Mobile(String friendId) {
		// A null or empty id, or 10009, only shows a toast. Otherwise a reader with no stored id
		// gets a toast and LoginActivity; a logged-in reader gets FriendDetail with the friend's
		// id and the reader's own id. Any exception is printed, not rethrown.
		try {
			if (friendId == null || friendId.equals("10009")
					|| friendId.equals("")) {
				DialogUtil.showToast(mContext, "游客未登录。无法查看资料");
			} else {
				if (SharedUtil.getFriendId(mContext) == null
						|| SharedUtil.getFriendId(mContext).equals("")) {
					DialogUtil.showToast(mContext, "您还没有登录，无法查看学友资料，请先登录");
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, FriendDetail.class);
					intent.putExtra("friendid", friendId);
					intent.putExtra("userID", SharedUtil
							.getFriendId(mContext));
					mContext.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示大图片
	 * 
	 * @param zoomSrc
	 */
	public void displayPic(String zoomSrc) {
		// Null or empty paths are ignored; the string is passed unchanged as the "path" extra.
		if (zoomSrc != null && !zoomSrc.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("path", zoomSrc);
			intent.setClass(mContext, SeeImgActivity.class);
			mContext.startActivity(intent); // 启动图片查看器显示大图片
		}
	}

	/**
	 * 依据路径选择相应的查看页面
	 * 
	 * @param itemUrl
	 */
	public void getProductDetail_Mobile(String itemUrl) {
		// Work is handed to `handler` as messages, so the activity starts happen on that handler's
		// main-thread looper. Exceptions from malformed URLs are caught and printed.
		try {
			if (itemUrl != null && !itemUrl.equals("")) {
				if (itemUrl.startsWith("http://quiz.example")) {
					// For quiz URLs the id is the text after the first "id=" up to the next "&": a
					// URL ending in ?id=55&x=1 gives 55. A URL with no "id=" throws
					// ArrayIndexOutOfBoundsException, caught below.
					String[] id = itemUrl.split("id=");
					String tikuid = id[1].split("&")[0];
					android.os.Message message = new android.os.Message();
					Bundle bundle = new Bundle();
					message.setData(bundle);
					bundle.putString("id", tikuid);
					message.what = OPEN_TIKU;
					handler.sendMessage(message);
				} else {
					 String regex = "/Ebook/(.*?).html";  
				        Pattern pattern = Pattern.compile(regex);  
				        Matcher matcher = pattern.matcher(itemUrl); 
				        // Each match of the ebook pattern sends its own OPEN_EBOOK message: a path
				        // containing /Ebook/88.html gives 88 once the prefix and suffix are
				        // stripped.
				        while (matcher.find()) {  
				        	String bookid = matcher.group(0).replace("/Ebook/", "").replace(".html", "");
							android.os.Message message = new android.os.Message();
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

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message m) {
			if (getFragmentManager() != null) getFragmentManager().beginTransaction();
			switch (m.what) {
			case OPEN_TIKU:
				String tikuid = m.getData().getString("id");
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
				String bookid = m.getData().getString("id");
				Intent intent2 = new Intent(mContext,
						BookInfoActivity.class);
				intent2.putExtra("id", bookid);
				intent2.putExtra("name", "");
				mContext.startActivity(intent2);
				break;
			default:
				break;
			}
		}
	};

	public TocMarkAcitvity.MyOntouchListener listener;

	private GestureDetector gestureDetector;

	private final int VERTICALMINDISTANCE = 100;

	private final int MINVELOCITY = 100;
}
