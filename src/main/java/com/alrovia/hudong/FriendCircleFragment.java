/*
 * Shows a paged feed of posts filtered by a row of category tabs, and lets the user post, vote,
 * open details, and reply to a post or to a reply with text, emoticons and uploaded pictures.
 * `initdata` calls `searchClass` to build the tabs and `searchList` to load page 0, and
 * `updateList` appends later pages. Both list loaders queue Volley POSTs, fill article titles in
 * `wenzhanglist` on a background task, and then, back on the UI thread, resize the non-scrolling
 * `lv_friendspeak` inside the pull-to-refresh scroll view through `setListHeight`. A reply link in
 * a row calls `userTalkReply` and records `speekId`, `replyType`, `replyBean`, `tempPosition` and
 * `viewMap`, which the send button reads later. A content observer reloads the profile header,
 * tabs and feed when `Config.newDownLoad` changes.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.alrovia.BaseFragment;
import com.alrovia.BookWebActivity;
import com.alrovia.Config.Config;
import com.alrovia.LoginActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.huanxin3.ExpandGridView;
import com.alrovia.huanxin3.ExpressionAdapter;
import com.alrovia.huanxin3.ExpressionPagerAdapter;
import com.alrovia.huanxin3.SmileUtils;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FriendCircleFragment extends BaseFragment implements OnClickListener, TextWatcher,
		OnItemClickListener, OnItemLongClickListener {

	/**
	 * Request codes used with the hosting activity's `startActivityForResult`; `onActivityResult`
	 * acts on a code only when the result is `RESULT_OK`.
	 */
	public static final int REQUEST_CODE_CIRCLE_CLASS = 39;

	/**
	 * Result code for a picked local image: `onActivityResult` decodes the returned Uri, uploads
	 * it as JPEG and adds the result to `headlist`.
	 */
	public static final int REQUEST_CODE_LOCAL_PIC = 17;

	public static final int REQUEST_CODE_SPEEK_DETAIL = 36;

	private static final int REQUEST_SPEEK = 38;

	/**
	 * Current user id, or "" when not logged in. The send and vote handlers replace "" with
	 * "10009" and never set it back. `OpenUserDetail` refuses that id as it refuses "".
	 */
	private String UserId;

	private ImageView iv_photo;

	private Activity mContext;

	/**
	 * Set by the first `initdata` call, so later calls skip the initial category and feed
	 * requests.
	 */
	private boolean isload;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options1;

	private MyProgressDialog pd;

	private TextView tv_name;

	private ListView lv_friendspeak;

	/**
	 * Backing data for `FriendSpeakAdapter`, which reads this field directly. `searchList`
	 * replaces its contents, and `updateList` appends to it.
	 */
	private ArrayList<FriendSpeakBean> list;

	private FriendSpeakAdapter speakAdapter;

	/**
	 * True while the input bar is treated as open. `onFragmentBackPressed` consumes a back press
	 * to close the bar instead of leaving.
	 */
	private boolean isEmojiShow = false;

	private RelativeLayout rl_top_keyboard;

	private ImageView iv_emoticons_choose;

	private LinearLayout ll_face_contain;

	private ImageView iv_keyboard_choose;

	private LinearLayout ll_point;

	private ViewPager vPager_face;

	private TextView friend_tv_replay;

	private EditText friend_edt_content;

	private CharSequence defaultHint;

	private TextView tv_leastnum;

	private TextView topTitle;

	private View topView;

	private TextView top_right;

	private PullToRefreshScrollView sc_view;

	/**
	 * Index of the next page to request. `searchList` resets it to 0, and each non-empty response
	 * increments it, so after the first page it is 1 and `updateList` asks for page 1.
	 */
	private int pageIndex = 0;

	private int pageSize = 10;

	private LinearLayout linearLayout_gridtableLayout;

	private GridView tablegrid;

	private MyPicAdapter headAdapter;

	private HorizontalScrollView hsv_pics;

	/**
	 * Pictures to attach to the next reply. Each rebuild calls `ToolsUtil.add` after the real
	 * pictures, and the rest of the code treats the final entry as the add-picture slot (ID
	 * -1000). So a size of 1 means nothing is attached.
	 */
	private ArrayList<HeadBean> headlist;

	/**
	 * Last page parsed by `updateList`. The background title task reads it later on the UI thread
	 * to append it to `list` and to find where new rows start.
	 */
	private ArrayList<FriendSpeakBean> templist;

	private CustomRelativeLayout rl_custom_root;

	private LinearLayout ll_over_view;

	/**
	 * Root view height minus the visible window frame height. Values over 100 px are taken to mean
	 * the soft keyboard is open.
	 */
	private int heightDifference;

	private Uri uritempFile;

	/**
	 * Height in px last assigned to `lv_friendspeak`. `setListHeight` adds newly measured rows to
	 * it, and the reply send path adds the growth of one reply list.
	 */
	private int listHeight;

	private ImageView iv_friend_addpic;

	private LinearLayout ll_gridtableLayout;

	private ArrayList<BookTypeBean> allList;

	private TextView circle_tv_moreclasses;

	private DisplayMetrics dm;

	/**
	 * Set just before `onTextChanged` restores `tmp`, so the text callbacks fired by that
	 * `setText` skip filtering and clear the flag again.
	 */
	private boolean resetText;

	/**
	 * Text snapshot taken in `beforeTextChanged`, restored when an emoji character is typed.
	 */
	private String tmp;

	private int cursorPos;

	/**
	 * Number of cells in the attached-picture strip; it always equals `headlist.size()`, add slot
	 * included.
	 */
	private int numColumns;

	/**
	 * Registered in `onCreate` and unregistered in `onDestroy`; nulled so a second `onDestroy`
	 * pass does not unregister twice.
	 */
	private MyObserver mNewDownloadObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		// Normalised to "" so the later `UserId.equals(...)` checks cannot throw on a missing id.
		UserId = SharedUtil.getFriendId(mContext);
		if (UserId == null) {
			UserId = "";
		}
		pd = new MyProgressDialog(mContext);

		// Avatar options: a placeholder while loading or on failure, disk cache only, and the
		// image stretched to the view.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_women)
				.showImageForEmptyUri(R.drawable.head_women)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.head_women).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		// Options for post and reply images, with the empty-photo placeholder and disk caching.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		// The Handler is created on the thread running `onCreate`. The `true` flag also reports
		// changes to descendant Uris of `Config.newDownLoad`.
		mNewDownloadObserver = new MyObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(Config.newDownLoad,
				true, mNewDownloadObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friend_circle, container, false);

		rl_custom_root = (CustomRelativeLayout) view
				.findViewById(R.id.rl_custom_root);
		ll_over_view = (LinearLayout) view.findViewById(R.id.ll_over_view);
		// Detects the soft keyboard by comparing the root height with the visible frame on every
		// layout pass, and pads `ll_over_view` by the keyboard height so the input bar sits above
		// it.
		rl_custom_root
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								Rect r = new Rect();
								// r will be populated with the coordinates of
								// your view that area still visible.
								rl_custom_root
										.getWindowVisibleDisplayFrame(r);

								int screenHeight = rl_custom_root.getHeight();
								// Example: a root height of 1920 with a visible frame from 0 to
								// 1200 gives 720, which is above 100, so the bar is shown and 720
								// px of bottom padding is added.
								heightDifference = screenHeight
										- (r.bottom - r.top);

								if (heightDifference > 100) {
									// The change is posted so it runs after the current layout
									// callback. It only acts when the bar is GONE, so repeated
									// layout passes with the keyboard open do not reapply it.
									rl_top_keyboard.post(new Runnable() {

										@Override
										public void run() {

											if (rl_top_keyboard
													.getVisibility() == View.GONE) {
												ll_over_view.setPadding(0, 0, 0,
														heightDifference);

												rl_top_keyboard.setVisibility(View.VISIBLE);
												iv_emoticons_choose
														.setVisibility(View.VISIBLE);
												iv_keyboard_choose
														.setVisibility(View.GONE);
												ll_face_contain
														.setVisibility(View.GONE);
											}
										}
									});
								} else{
									// When the keyboard closes, only the padding is removed.
									// Hiding the bar itself is left to the touch handlers,
									// `onFragmentBackPressed` and a successful send.
									if (rl_top_keyboard.getVisibility() == View.VISIBLE) {
										ll_over_view.setPadding(0, 0, 0,0);
									}
								}

								Log.i("FriendCircle", "" + heightDifference);
							}
						});

		topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("朋友圈");
		// Tapping the title bar scrolls the feed back to the top, in `onClick`.
		topView.setOnClickListener(this);

		top_right = (TextView) topView.findViewById(R.id.top_right);
		top_right.setText("+");
		top_right.setTextSize(32);
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(this);

		initViews(view);

		return view;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews(View view) {

		ll_gridtableLayout = (LinearLayout) view
				.findViewById(R.id.ll_gridtableLayout);

		// The tab bar starts with only the default tab (id -1, marked selected). `searchClass`
		// later rebuilds it with the user's categories.
		allList = new ArrayList<BookTypeBean>();
		addBean(allList);
		addTabView(ll_gridtableLayout, allList);

		circle_tv_moreclasses = (TextView) view
				.findViewById(R.id.circle_tv_moreclasses);
		circle_tv_moreclasses.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Editing categories requires a logged-in user id. Otherwise the user is sent to
				// login. The request is started on the activity, so its result reaches the
				// activity first.
				if (SharedUtil.getFriendId(mContext) != null
						&& !SharedUtil.getFriendId(mContext).equals("")) {

					Intent intent = new Intent(mContext, CircleClass.class);
					mContext.startActivityForResult(intent,
							REQUEST_CODE_CIRCLE_CLASS);

				} else {
					DialogUtil.showToast(mContext, "您还没有登录，无法查看学友资料，请先登录");
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
			}
		});

		tv_name = (TextView) view.findViewById(R.id.tv_name);

		lv_friendspeak = (ListView) view.findViewById(R.id.lv_friendspeak);

		list = new ArrayList<FriendSpeakBean>();
		speakAdapter = new FriendSpeakAdapter(mContext, list);
		lv_friendspeak.setAdapter(speakAdapter);

		lv_friendspeak.setOnScrollListener(new PauseOnScrollListener(
				mImageLoader, true, true));

		tv_leastnum = (TextView) view.findViewById(R.id.tv_leastnum);
		// The "more below" text loads the next page through `updateList`, showing the progress
		// dialog if it is not already up.
		tv_leastnum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在加载更多内容,请稍后...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}
				updateList(tempClass);
			}
		});

		sc_view = (PullToRefreshScrollView) view.findViewById(R.id.sc_view);
		// Both directions are enabled: pulling down reloads page 0 for the current tab, and
		// pulling up appends the next page.
		sc_view.setMode(Mode.BOTH);
		sc_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				searchList(tempClass);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				updateList(tempClass);
			}

		});

		iv_photo = (CircleImageView) view.findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);

		// Profile header: the nickname is always shown, and the avatar is only loaded when a user
		// id is stored.
		try {
			tv_name.setText(SharedUtil.getNickName(mContext));
			String fId = SharedUtil.getFriendId(mContext);
			if (fId != null && !"".equals(fId)) {
				String headpic = SharedUtil.getHeadPic(mContext);
				mImageLoader.displayImage(headpic, iv_photo, options1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		rl_top_keyboard = (RelativeLayout) view
				.findViewById(R.id.rl_top_keyboard);
		rl_top_keyboard.setOnClickListener(this);

		iv_emoticons_choose = (ImageView) view
				.findViewById(R.id.iv_emoticons_choose);
		iv_emoticons_choose.setOnClickListener(this);
		iv_keyboard_choose = (ImageView) view
				.findViewById(R.id.iv_keyboard_choose);
		iv_keyboard_choose.setOnClickListener(this);

		iv_friend_addpic = (ImageView) view.findViewById(R.id.iv_friend_addpic);
		iv_friend_addpic.setOnClickListener(this);

		friend_edt_content = (EditText) view
				.findViewById(R.id.friend_edt_content);
		// Kept so `userTalkReply` can restore it after setting a "reply to name" hint.
		defaultHint = friend_edt_content.getHint();

		friend_tv_replay = (TextView) view.findViewById(R.id.friend_tv_replay);
		friend_tv_replay.setOnClickListener(this);

		ll_face_contain = (LinearLayout) view.findViewById(R.id.ll_face_contain);
		ll_face_contain.setOnClickListener(this);

		vPager_face = (ViewPager) view.findViewById(R.id.vPager_face);
		// Moves the enabled dot to the selected emoticon page. `position` must be less than the
		// dot count created below (6).
		vPager_face.setOnPageChangeListener(new OnPageChangeListener() {

			// 当某个页面被选择时回调这个方法，Arg0是当前被选页面的标号
			@Override
			public void onPageSelected(int position) {

				for (int i = 0; i < ll_point.getChildCount(); i++) {
					ll_point.getChildAt(i).findViewById(R.id.iv).setEnabled(false);
				}
				ll_point.getChildAt(position).findViewById(R.id.iv).setEnabled(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// One indicator dot per emoticon page, six in total to match `getGridChildView(1..6)`; the
		// first starts enabled. The listener above runs only on page changes, which happen after
		// this loop has filled `ll_point`.
		ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
		for (int i = 0; i < 6; i++) {
			View cview = View.inflate(mContext, R.layout.point, null);
			ImageView iv = (ImageView) cview.findViewById(R.id.iv);
			if (i == 0) {
				iv.setEnabled(true);
			} else {
				iv.setEnabled(false);
			}

			ll_point.addView(cview);
		}

		// 117 emoticon names, split into pages of 20. Page 6 takes indices 100 to 116, that is 17
		// icons. Each page also gets a delete key.
		reslist = ToolsUtil.getExpressionRes(117);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		View gv3 = getGridChildView(3);
		View gv4 = getGridChildView(4);
		View gv5 = getGridChildView(5);
		View gv6 = getGridChildView(6);
		views.add(gv1);
		views.add(gv2);
		views.add(gv3);
		views.add(gv4);
		views.add(gv5);
		views.add(gv6);
		vPager_face.setAdapter(new ExpressionPagerAdapter(views));

		friend_edt_content.addTextChangedListener(this);

		hsv_pics = (HorizontalScrollView) view.findViewById(R.id.hsv_pics);
		tablegrid = (GridView) view.findViewById(R.id.tablegrid);
		tablegrid.setOnItemClickListener(this);
		tablegrid.setOnItemLongClickListener(this);
		linearLayout_gridtableLayout = (LinearLayout) view
				.findViewById(R.id.linearLayout_gridtableLayout);
		headlist = new ArrayList<HeadBean>();
		ToolsUtil.add(headlist);
		// Sizes the horizontal picture strip to 95 dp per cell, converted to px through the ratio
		// of screen px to screen dp. Example: 1080 px at density 3 is 360 dp; one cell gives
		// 1080*95/360 = 285 px. The multiplication comes before the integer division to keep
		// precision.
		numColumns = headlist.size();
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int dp = DensityUtil.px2dip(mContext, width);
		int dp2 = numColumns * 95;
		int width2 = width * dp2 / dp;
		linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width2, DensityUtil.dip2px(mContext, 95)));
		tablegrid.setNumColumns(numColumns);

		headAdapter = new MyPicAdapter(mContext, headlist);
		tablegrid.setAdapter(headAdapter);

	}

	/**
	 * 只会取一次数据
	 */
	public void initdata() {
		// Runs at most once per fragment instance. Later reloads come from pull-to-refresh, tab
		// clicks, activity results or the observer.
		if (!isload) {
			isload = true;
			try {
				searchClass();
				searchList(tempClass);
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onFragmentBackPressed() {
		// Closes the emoticon/input bar first, and passes the back press to the base fragment only
		// when the bar is not flagged open.
		if (isEmojiShow) {
			isEmojiShow = false;
			rl_top_keyboard.setVisibility(View.GONE);
			ll_face_contain.setVisibility(View.GONE);
		} else {
			super.onFragmentBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Guarded so a missing context or an already unregistered observer cannot make
			// `onDestroy` throw.
			if (mContext != null && mNewDownloadObserver != null) {
				mContext.getContentResolver().unregisterContentObserver(
						mNewDownloadObserver);
				mNewDownloadObserver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		try {
			// A new post (`REQUEST_SPEEK`) or a returned detail screen reloads page 0 of the
			// current tab.
			if (resultCode == Activity.RESULT_OK
					&& requestCode == REQUEST_SPEEK) {
				searchList(tempClass);
			} else if (resultCode == Activity.RESULT_OK
					&& requestCode == REQUEST_CODE_SPEEK_DETAIL) {
				searchList(tempClass);
			} else if (resultCode == Activity.RESULT_OK
					&& requestCode == REQUEST_CODE_CIRCLE_CLASS) {
				// After editing categories, the tab list is rebuilt from the default tab plus the
				// categories saved for this user.
				allList.clear();
				addBean(allList);
				allList.addAll(SharedUtil.getCircleClass(mContext,
						SharedUtil.getFriendId(mContext)));

				// `checkSelectExist` marks the current tab as selected if it still exists. If it
				// does not, the method resets `tempClass` to "-1" and the feed is reloaded for the
				// default tab.
				if (!checkSelectExist(allList, tempClass)) {
					searchList(tempClass);
				}

				ll_gridtableLayout.removeAllViews();
				addTabView(linearLayout_gridtableLayout, allList);
			} else if (resultCode == Activity.RESULT_OK
					&& requestCode == REQUEST_CODE_LOCAL_PIC) {
				// Picked image: it is decoded once here only to confirm the Uri yields a bitmap.
				// The worker thread then opens and decodes it again, compresses it to JPEG at
				// quality 60 and uploads the bytes.
				if (data.getData() != null) {
					uritempFile = data.getData();

					InputStream picStream = mContext
							.getContentResolver().openInputStream(uritempFile);
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(picStream);
					} finally {
						if (picStream != null) {
							picStream.close();
						}
					}

					// A null bitmap (unreadable content) skips the upload without a message.
					if (bitmap != null) {
						if (pd != null && !pd.isShowing()) {
							pd = pd.show(mContext, "正在上传图片...", true, null);
						}
						new Thread(new Runnable() {

							@Override
							public void run() {
								Bitmap bitmap = null;
								InputStream upStream = null;
								try {
									upStream = mContext
											.getContentResolver()
											.openInputStream(
													uritempFile);
									bitmap = BitmapFactory
											.decodeStream(upStream);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} finally {
									if (upStream != null) {
										try {
											upStream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}

								ByteArrayOutputStream bStream = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 60,
										bStream);
								byte[] b = bStream.toByteArray();
								String json = NetUtil.UpUserPic(mContext, b);
								if (json != null) {
									final HeadBean bean = ParserJson
											.getHeadBean(json);
									if (bean != null) {
										mContext.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														// Replaces the trailing add slot with the uploaded
														// picture, then `ToolsUtil.add` appends a new
														// trailing entry. The strip width is then recomputed
														// with the same 95 dp per cell rule as `initViews`.
														headlist.remove(headlist
																.size() - 1);

														headlist.add(bean);

														ToolsUtil.add(headlist);
														numColumns = headlist
																.size();
														int width = dm.widthPixels;
														int dp = DensityUtil
																.px2dip(mContext,
																		width);
														int dp2 = numColumns * 95;
														int width2 = width
																* dp2 / dp;
														linearLayout_gridtableLayout
																.setLayoutParams(new FrameLayout.LayoutParams(
																		width2,
																		DensityUtil.dip2px(
																				mContext,
																				95)));
														tablegrid.setNumColumns(numColumns);

														headAdapter
																.notifyDataSetChanged();
													}
												});
									}
								}
								// Runs whether the upload returned JSON or not, so the progress
								// dialog is always closed.
								mContext.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (pd.isShowing()) {
											pd.dismiss();
										}
									}
								});

							}
						}).start();
					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		// Any exception above is only logged, and the base class still receives the result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == topView) {
			try {
				// Title-bar tap: scrolls the inner ScrollView of the pull-to-refresh view back to
				// the top.
				sc_view.getRefreshableView().scrollTo(0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == top_right) {
			Intent itent = new Intent();
			itent.setClass(mContext, Speek_HelpActivity.class);
			// Opens the new-post screen; a successful result reloads the feed through
			// `REQUEST_SPEEK`.
			mContext.startActivityForResult(itent, REQUEST_SPEEK);
		} else if (v == iv_emoticons_choose) {
			// Switches the bar to emoticon mode: it hides the keyboard, swaps the two toggle icons
			// and shows the emoticon pager.
			isEmojiShow = true;
			ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
			iv_emoticons_choose.setVisibility(View.INVISIBLE);
			iv_keyboard_choose.setVisibility(View.VISIBLE);
			ll_face_contain.setVisibility(View.VISIBLE);
		} else if (v == iv_keyboard_choose) {
			// Switches back to typing: puts the cursor at the end, asks the IME to show, and hides
			// the emoticon pager.
			CharSequence text = friend_edt_content.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}

			InputMethodManager inputManager = (InputMethodManager) friend_edt_content
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(friend_edt_content, 0);

			iv_emoticons_choose.setVisibility(View.VISIBLE);
			iv_keyboard_choose.setVisibility(View.INVISIBLE);
			ll_face_contain.setVisibility(View.GONE);
		} else if (v == iv_friend_addpic) {
			// Toggles the attached-picture strip.
			if (hsv_pics.getVisibility() == View.VISIBLE) {
				hsv_pics.setVisibility(View.GONE);
			} else {
				hsv_pics.setVisibility(View.VISIBLE);
			}
		} else if (v == friend_tv_replay) {
			String talkContent = friend_edt_content.getText().toString();

			// Spaces are stripped before the emptiness check. With no pictures attached (size 1),
			// an empty reply is rejected. With pictures, the text defaults to "分享图片".
			if (talkContent.replace(" ", "").equals("")) {
				if (headlist.size() == 1) {
					DialogUtil.showToast(mContext, "回复内容不能为空");
					return;
				} else {
					talkContent = "分享图片";
				}
			}

			String talkImage = "";
			if (headlist.size() > 1) {
				// Builds "imageUrl,smallUrl;" for every real picture, skipping the trailing add
				// slot, then drops the final ";". Example: two pictures give "a,as;b,bs". The
				// picture list is reset before the request is sent.
				for (int i = 0; i < headlist.size() - 1; i++) {
					talkImage += (headlist.get(i).getImageUrl() + ","
							+ headlist.get(i).getSmallUrl() + ";");
				}
				talkImage = talkImage
						.substring(0, talkImage.length() - 1);
				headlist.clear();
				ToolsUtil.add(headlist);
				headAdapter.notifyDataSetChanged();
			}

			if (pd != null && !pd.isShowing()) {
				pd = pd.show(mContext, "正在提交回复。。。", true, null);
				pd.setCanceledOnTouchOutside(true);
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("content", talkContent);
			// An empty id is replaced by "10009" before it goes into the request and the token.
			// `UserId` keeps that value afterwards.
			if (UserId.equals("")) {
				UserId = "10009";
			}
			params.put("userID", UserId);
			params.put("images",talkImage);

			String token;
			String url;
			// `replyType` 0 replies to a post and sends `talkID`; 1 replies to a reply and sends
			// `replyID`. Both take `speekId` as the id. The token is an MD5 of the method name
			// joined with `UserId`.
			if (replyType == 0) {
				token = MD5Util.md5To32("AddTalkReply_" + UserId + "_TOKEN_SALT");
				url = "http://api.circle.example/app/TalkHandler/TalkReply.ashx?method=AddTalkReply";
				params.put("talkID", speekId);
			} else {
				token = MD5Util.md5To32("AddReplyReply_" + UserId + "_TOKEN_SALT");
				url = "http://api.circle.example/app/TalkHandler/TalkReply.ashx?method=AddReplyReply";
				params.put("replyID", speekId);
			}

			params.put("token", token);
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							String json = NetUtil.JSONTokener(response);
							String[] str = ParserJson.getCreateGroupResult(json);
							// A first result field of "1" means success. The new reply is then
							// appended in place to the row recorded in `viewMap` when the reply
							// link was tapped, without reloading the feed.
							if (str != null && str[0].equals("1")) {
								FriendSpeakAdapter.ViewHolder holder = (FriendSpeakAdapter.ViewHolder) viewMap.get("reply")
										.getTag();
								holder.lv_replay_list.setVisibility(View.VISIBLE);
								LayoutParams a = holder.lv_replay_list
										.getLayoutParams();
								// A negative height (MATCH_PARENT or WRAP_CONTENT) is treated as
								// 0, so the height change computed below stays a real pixel
								// difference.
								if (a.height < 0) {
									a.height = 0;
								}
								System.out.println("之前高度：" + a.height);
								// The parsed reply is added to `replyBean`'s list and a new
								// `ReplyAdapter` is bound, so the row shows the new entry.
								ArrayList<ReplyBean> rlist = replyBean.getReplies();
								ReplyBean bean = ParserJson.getReplyBean(json);
								rlist.add(bean);
								replyBean.setReplies(rlist);
								ReplyAdapter reAdapter = new ReplyAdapter(mContext,
										rlist, holder, replyBean, tempPosition);
								holder.lv_replay_list.setAdapter(reAdapter);
								int height = getReplyListHeight(holder.lv_replay_list,
										reAdapter);
								holder.lv_replay_list
										.setLayoutParams(new LinearLayout.LayoutParams(
												dm.widthPixels - 40, height));
								System.out.println("之后高度：" + height);
								LayoutParams params = lv_friendspeak
										.getLayoutParams();
								// The outer list grows by the change in this reply list's height.
								// Example: from 200 to 320 px adds 120 to `listHeight`.
								params.height = listHeight + (height - a.height);
								lv_friendspeak.setLayoutParams(params);
								listHeight = params.height;

								// On success the input bar is closed, the keyboard hidden and the
								// draft cleared. On failure the draft stays for a retry.
								isEmojiShow = false;
								rl_top_keyboard.setVisibility(View.GONE);
								ll_face_contain.setVisibility(View.GONE);
								ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
								friend_edt_content.setText("");
							} else {
								DialogUtil.showToast(mContext, "回复失败，请稍后重试");
							}
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							DialogUtil.showToast(mContext, "网络不给力哦");
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}));
		} else if (v == iv_photo) {

			// Avatar tap opens the current user's own post list with the stored id, name and
			// avatar.
			Intent intent = new Intent(mContext, UserSpeekListActivity.class);
			intent.putExtra("userID", SharedUtil.getFriendId(mContext));
			intent.putExtra("name", SharedUtil.getNickName(mContext));
			intent.putExtra("headpic", SharedUtil.getHeadPic(mContext));
			startActivity(intent);

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		HeadBean hbean = headlist.get(position);
		// A long press on a real picture shows the delete badge on every entry. `MyPicAdapter`
		// never shows it on the add slot. Returning true in both branches stops a click from
		// firing after the long press.
		if (hbean.getID() != -1000) {

			for (int i = 0; i < headlist.size(); i++) {
				headlist.get(i).setShowDelete(true);
			}
			headAdapter.notifyDataSetChanged();

			return true;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The add slot (ID -1000) starts a picture pick through `ToolsUtil.ajaxFileUpload`; any
		// other cell opens a full-size preview.
		ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
		HeadBean hbean = headlist.get(position);
		if (hbean.getID() == -1000) {
			ToolsUtil.ajaxFileUpload(mContext);
		} else {
			Intent intent = new Intent();
			intent.putExtra("path", hbean.getImageUrl());
			intent.setClass(mContext, SeeImgActivity.class);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Snapshots the text and cursor before each user edit. This is skipped while `resetText`
		// is set, so the restore does not overwrite the snapshot.
		if (!resetText) {
			cursorPos = friend_edt_content.getSelectionEnd();
			// 这里用s.toString()而不是直接用s是因为如果用s，
			// 那么，tmp和s在内存中指向的是同一个地址，s改变了，tmp也就改变了，那么表情过滤就失败了
			tmp = s.toString();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			// Scans only the inserted characters. The first emoji character restores the snapshot.
			// That `setText` fires these callbacks again with `resetText` true, and the else
			// branch below clears the flag. So a paste with several emoji is rejected as a whole.
			if (!resetText) {
				if (count >= 1) {
					CharSequence input = s.subSequence(start, start + count);
					for (int i = 0; i < input.length(); i++) {
						char c = input.charAt(i);
						if (ToolsUtil.isEmojiCharacter(c)) {
							resetText = true;
							// 是表情符号就将文本还原为输入表情符号之前的内容
							friend_edt_content.setText(tmp);
							friend_edt_content.invalidate();

							DialogUtil.showToast(mContext, "暂不支持其他表情输入，请使用输入法顶部表情栏");
							return;
						}
					}
				}
			} else {
				resetText = false;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Adapter for the attached-picture strip. It works on the same list object as `headlist`, so
	 * removals here change the list the send handler reads.
	 */
	public class MyPicAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ArrayList<HeadBean> mlist;

		private ImageLoader mImageLoader = ImageLoader.getInstance();

		private DisplayImageOptions options;

		public MyPicAdapter(Context mContext, ArrayList<HeadBean> list) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = list;

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.photo_info, null);
				holder.iv_photo_view = (ImageView) convertView
						.findViewById(R.id.iv_photo_view);
				holder.iv_photo_delete = (ImageView) convertView
						.findViewById(R.id.iv_photo_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HeadBean bean = mlist.get(position);
			if (bean != null) {
				// Real pictures show their small URL and a delete badge when flagged. The add slot
				// shows the add-picture drawable and never a badge.
				if (bean.getID() != -1000) {
					mImageLoader.displayImage(bean.getSmallUrl(),
							holder.iv_photo_view, options);
					if (bean.isShowDelete()) {
						holder.iv_photo_delete.setVisibility(View.VISIBLE);
					} else {
						holder.iv_photo_delete.setVisibility(View.GONE);
					}
				} else {
					holder.iv_photo_view.setImageResource(R.drawable.friend_add_pic);
					holder.iv_photo_delete.setVisibility(View.GONE);
				}
			}

			// Removes by the position captured at bind time, then refreshes the strip through the
			// fragment's `headAdapter`.
			holder.iv_photo_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mlist.remove(position);
					headAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public class ViewHolder {
			ImageView iv_photo_view;
			ImageView iv_photo_delete;
		}
	}

	/**
	 * Feed row adapter. Rows come from the fragment's `list` field, and each row wires clicks for
	 * profile, images, reply, article, detail and votes.
	 */
	public class FriendSpeakAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public FriendSpeakAdapter(Context mContext, ArrayList<FriendSpeakBean> list) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Ignores null observers, so a null unregister does not reach the base implementation.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("rawtypes")
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			try {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();

					convertView = inflater.inflate(R.layout.friendspeak_info, null);
					holder.user_head = (ImageView) convertView
							.findViewById(R.id.user_head);
					holder.tv_friendname = (TextView) convertView
							.findViewById(R.id.tv_friendname);
					holder.tv_talkTime = (TextView) convertView
							.findViewById(R.id.tv_talkTime);
					holder.tv_device = (TextView) convertView
							.findViewById(R.id.tv_device);
					holder.ll_wenzhang = (LinearLayout) convertView
							.findViewById(R.id.ll_wenzhang);
					holder.rl_cai = (LinearLayout) convertView.findViewById(R.id.rl_cai);
					holder.rl_ding = (LinearLayout) convertView
							.findViewById(R.id.rl_ding);
					holder.tv_book_msg = (TextView) convertView
							.findViewById(R.id.tv_book_msg);
					holder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					// Post text is limited to two lines with a trailing ellipsis; the full text is
					// on the detail screen.
					holder.tv_content.setMaxLines(2);
					holder.tv_content.setEllipsize(TruncateAt.valueOf("END"));
					holder.iv_wenzhang = (ImageView) convertView
							.findViewById(R.id.iv_wenzhang);
					holder.tv_wenzhang = (TextView) convertView
							.findViewById(R.id.tv_wenzhang);
					holder.tv_replay = (TextView) convertView
							.findViewById(R.id.tv_replay);
					holder.tv_ding_num = (TextView) convertView
							.findViewById(R.id.tv_ding_num);
					holder.tv_cai_num = (TextView) convertView
							.findViewById(R.id.tv_cai_num);
					holder.ll_rootView = (LinearLayout) convertView
							.findViewById(R.id.ll_rootView);
					holder.iv_pic_single = (ImageView) convertView
							.findViewById(R.id.iv_pic_single);
					holder.hs_pics = (FrameLayout) convertView
							.findViewById(R.id.hs_pics);
					holder.tablegrid = (GridView) convertView
							.findViewById(R.id.tablegrid);
					holder.linearLayout_gridtableLayout = (LinearLayout) convertView
							.findViewById(R.id.linearLayout_gridtableLayout);
					holder.lv_replay_list = (ListView) convertView
							.findViewById(R.id.lv_replay_list);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final FriendSpeakBean bean = list.get(position);

				// Binding happens only while the bean's `isreflesh` flag is false. The loaders set
				// it on every bean 500 ms after each load, and after that `getView` returns the
				// view unchanged.
				if (bean != null && !bean.isIsreflesh()) {

					// User id "0" rows show the app icon and a fixed name. `OpenUserDetail`
					// ignores taps on them.
					if (bean.getUserID().equals("0")) {
						holder.user_head.setImageResource(R.drawable.ic_launch);
						holder.tv_friendname.setText("示例电子书");
					} else {
						mImageLoader.displayImage(bean.getUserHead(),
								holder.user_head, options1);
						holder.tv_friendname.setText(bean.getNickName());
					}
					holder.tv_talkTime.setText(bean.getTalkTime());
					// Shows the address when one is set, and otherwise the device text.
					if (bean.getAddress() != null
							&& !bean.getAddress().equals("")) {
						holder.tv_device.setText(bean.getAddress());
					} else {
						holder.tv_device.setText(bean.getDevice());
					}

					SpannableString span = ToolsUtil.replaceEmoji(mContext,
							bean.getContent());
					holder.tv_content.setText(span);

					holder.tv_ding_num.setText(String.valueOf(bean.getGood()));
					holder.tv_cai_num.setText(String.valueOf(bean.getBad()));

					// `talkTarget` "0" hides the book note. "2" and "3" show it and hide the
					// article card. Other values leave both views as they were.
					if (bean.getTalkTarget().equals("0")) {
						holder.tv_book_msg.setVisibility(View.GONE);
					} else if (bean.getTalkTarget().equals("2")) {
						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.tv_book_msg.setVisibility(View.VISIBLE);

					} else if (bean.getTalkTarget().equals("3")) {

						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.tv_book_msg.setVisibility(View.VISIBLE);
					}

					// A non-empty `cutOut` (an article link) shows the article card. Its thumbnail
					// is the first part of the first image string ("large,small"), and its title
					// comes from `wenzhanglist`. The title is empty until the background fetch
					// fills it.
					if (!bean.getCutOut().equals("")) {
						holder.ll_wenzhang.setVisibility(View.VISIBLE);
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);
						if (bean.getImages() != null
								&& bean.getImages().size() > 0) {
							String[] str = bean.getImages().get(0).split(",");
							mImageLoader.displayImage(str[0], holder.iv_wenzhang,
									options2);
						}

						String html = bean.getCutOut();
						String title = wenzhanglist.get(html);
						if (title != null && !title.equals("")) {
							holder.tv_wenzhang.setText(title);
						} else {
							holder.tv_wenzhang.setText("");
						}

					} else {
						// 用gridview显示图片
						int width = dm.widthPixels;
						// Three columns with 80 px of margins. Example: 1080 px width gives
						// (1080-80)/3 = 333.
						int columnWidth = (width - 80) / 3;

						int n = bean.getImages().size();
						if (n == 0) {
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.GONE);
						} else if (n == 1) {
							holder.iv_pic_single.setVisibility(View.VISIBLE);
							holder.hs_pics.setVisibility(View.GONE);
							String[] str = bean.getImages().get(0).split(",");
							// A single picture shows its small URL, the part after the comma.
							mImageLoader.displayImage(str[1],
									holder.iv_pic_single, options2);
						} else if (n == 4) {
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.VISIBLE);
							int numColumns = 2;
							// Four pictures use a 2x2 square grid: 333*2+30 = 696 px on a 1080 px
							// screen.
							int width2 = columnWidth * numColumns + 30;
							holder.linearLayout_gridtableLayout
									.setLayoutParams(new FrameLayout.LayoutParams(
											width2, width2));
							holder.tablegrid.setNumColumns(numColumns);
							holder.tablegrid.setColumnWidth(columnWidth);
							PicAdapter picAdapter = new PicAdapter(mContext, bean
									.getImages(), columnWidth);
							holder.tablegrid.setAdapter(picAdapter);
						} else {
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.VISIBLE);
							int numColumns = 3;
							// Otherwise the grid has three columns and ceil(n/3) rows. Example:
							// n=5 gives 2 rows, width 333*3+40 = 1039 and height 2*333+3*10 = 696.
							int numheight = (n - 1) / 3 + 1;
							int width2 = columnWidth * numColumns + 40;
							int height2 = numheight * columnWidth + (numheight + 1)
									* 10;
							holder.linearLayout_gridtableLayout
									.setLayoutParams(new FrameLayout.LayoutParams(
											width2, height2));
							holder.tablegrid.setNumColumns(numColumns);
							holder.tablegrid.setColumnWidth(columnWidth);
							PicAdapter picAdapter = new PicAdapter(mContext, bean
									.getImages(), columnWidth);
							holder.tablegrid.setAdapter(picAdapter);
						}

						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.tv_book_msg.setVisibility(View.GONE);
					}

					// The nested reply list gets an explicit height from `getReplyListHeight`,
					// since it sits inside another sized list and cannot scroll itself.
					if (bean.getReplies() != null && bean.getReplies().size() > 0) {
						holder.lv_replay_list.setVisibility(View.VISIBLE);

						ReplyAdapter reAdapter = new ReplyAdapter(mContext,
								bean.getReplies(), holder, bean, position);
						holder.lv_replay_list.setAdapter(reAdapter);
						int height = getReplyListHeight(holder.lv_replay_list, reAdapter);
						holder.lv_replay_list
								.setLayoutParams(new LinearLayout.LayoutParams(
										dm.widthPixels - 40, height));
					} else {
						holder.lv_replay_list.setVisibility(View.GONE);
					}

					holder.user_head.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							OpenUserDetail(bean.getUserID(), bean.getUserHead());
						}
					});

					holder.tv_friendname.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							OpenUserDetail(bean.getUserID(), bean.getUserHead());
						}
					});

					holder.tablegrid.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {

							ArrayList<String> list = bean.getImages();

							Intent intent = new Intent();
							intent.putExtra("list", list);
							intent.putExtra("position", position);
							intent.setClass(mContext, PicListActivity.class);
							mContext.startActivity(intent);
							mContext.overridePendingTransition(
									R.anim.slide_in_from_right,
									R.anim.slide_out_to_left);
						}
					});

					holder.iv_pic_single.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String[] str = bean.getImages().get(0).split(",");
							Intent intent = new Intent();
							intent.putExtra("path", str[0]);
							intent.setClass(mContext, SeeImgActivity.class);
							mContext.startActivity(intent);
							mContext.overridePendingTransition(
									R.anim.slide_in_from_right,
									R.anim.slide_out_to_left);
						}
					});

					final ViewHolder holder1 = holder;

					holder.tv_replay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							System.out.println("listView高度："
									+ holder1.lv_replay_list.getHeight());
							userTalkReply(bean.getTalkID(), bean.getTalkType(), "");
							// Row top within the list plus list top within the scroll content, so
							// the scroll brings the replied row to the top.
							int height = holder1.ll_rootView.getTop()
									+ lv_friendspeak.getTop();
							sc_view.getRefreshableView().scrollTo(
									0, height);
							// Records the reply target for the send button: a post reply (type 0),
							// its bean and position, and the row view. `getChildAt(position)`
							// takes a child index, so this relies on child i holding row i.
							replyType = 0;
							replyBean = list.get(position);
							tempPosition = position;
							viewMap.put("reply",
									lv_friendspeak.getChildAt(position));
						}
					});

					holder.ll_wenzhang.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							displayShareArticle(bean.getCutOut());
						}
					});

					holder.ll_rootView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							// Tapping a row while the input bar is open closes it. Returning false
							// lets the row click below still fire.
							if (rl_top_keyboard.getVisibility() == View.VISIBLE) {
								friend_edt_content.post(new Runnable() {

									@Override
									public void run() {
										isEmojiShow = false;
										rl_top_keyboard.setVisibility(View.GONE);
										ll_face_contain.setVisibility(View.GONE);
										ToolsUtil.hideSoftKeyboard(mContext,
												friend_edt_content);
									}
								});
							}
							return false;
						}
					});

					holder.ll_rootView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							try {
								Intent intent = new Intent(mContext,
										SingleSpeekActivity.class);
								// Opens the single-post screen with the bean, plus its article
								// title when it has a `cutOut`.
								intent.putExtra("speekBean", (Serializable) list.get(position));
								String title = list.get(position).getCutOut();
								if (title != null && !title.equals("")) {
									intent.putExtra("wenzhangTitle",
											wenzhanglist.get(title));
								}

								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					holder.rl_cai.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Down-vote: a local record keyed by user and talk blocks repeats. The
							// count is raised at once and rolled back on a network error.
							if (SharedUtil.getCai(mContext,
									UserId, bean.getTalkID()).equals("1")) {
								DialogUtil.showToast(mContext, "你已经踩过了");
							} else {
								// The voter is captured before `UserId` may switch to "10009", so
								// the rollback clears the same key that was set.
								final String voter = UserId;
								SharedUtil.setCai(mContext,
										UserId, bean.getTalkID(),
										"1");
								final int bad = bean.getBad();
								bean.setBad(bad + 1);
								list.get(position).setBad(bad + 1);
								holder1.tv_cai_num.setText(String.valueOf(bean.getBad()));

								Map<String, String> params = new HashMap<String, String>();
								params.put("talkID", bean.getTalkID());
								if (UserId.equals("")) {
									UserId = "10009";
								}
								params.put("userID", UserId);
								params.put("token", MD5Util.md5To32("AddBad_" + UserId + "_TOKEN_SALT"));
								SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,
										"http://api.circle.example/app/TalkHandler/TalkReply.ashx?method=AddBad",
										new Response.Listener<String>() {
											@Override
											public void onResponse(String arg0) {

											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError arg0) {
												SharedUtil.setCai(mContext, voter, bean.getTalkID(), "");
												bean.setBad(bad);
												holder1.tv_cai_num.setText(String.valueOf(bad));
												DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
											}
										}));
							}
						}
					});

					holder.rl_ding.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Up-vote, mirroring the down-vote path: local guard, optimistic
							// increment, and rollback of record and count on error.
							if (SharedUtil.getDing(mContext,
									UserId, bean.getTalkID()).equals("1")) {
								DialogUtil.showToast(mContext, "你已经顶过了");
							} else {
								final String voter = UserId;
								SharedUtil.setDing(mContext,
										UserId, bean.getTalkID(),
										"1");
								final int good = bean.getGood();
								bean.setGood(good + 1);
								list.get(position).setGood(good + 1);
								holder1.tv_ding_num.setText(String.valueOf(bean.getGood()));

								Map<String, String> params = new HashMap<String, String>();
								params.put("talkID", bean.getTalkID());
								if (UserId.equals("")) {
									UserId = "10009";
								}
								params.put("userID", UserId);
								params.put("token", MD5Util.md5To32("AddGood_" + UserId + "_TOKEN_SALT"));
								SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,
										"http://api.circle.example/app/TalkHandler/TalkReply.ashx?method=AddGood",
										new Response.Listener<String>() {
											@Override
											public void onResponse(String arg0) {

											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError arg0) {
												SharedUtil.setDing(mContext, voter, bean.getTalkID(), "");
												bean.setGood(good);
												holder1.tv_ding_num.setText(String.valueOf(good));
												DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
											}
										}));
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView user_head;

			TextView tv_friendname;

			TextView tv_talkTime;

			LinearLayout ll_wenzhang;
			ListView lv_replay_list;

			LinearLayout ll_rootView;
			LinearLayout rl_cai;

			LinearLayout rl_ding;

			TextView tv_book_msg;

			TextView tv_content;

			TextView tv_replay;

			ImageView iv_wenzhang;

			TextView tv_wenzhang;

			TextView tv_device;

			TextView tv_ding_num;

			TextView tv_cai_num;

			ImageView iv_pic_single;

			FrameLayout hs_pics;

			LinearLayout linearLayout_gridtableLayout;

			GridView tablegrid;
		}
	}

	/**
	 * Adapter for the replies under one post. It keeps the parent row's holder, bean and position,
	 * so its reply link can target that post row.
	 */
	public class ReplyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ArrayList<ReplyBean> mlist;

		private int white;

		private int yellow;

		private FriendSpeakAdapter.ViewHolder rootHolder;

		private FriendSpeakBean fBean;

		private int location;

		public ReplyAdapter(Context mContext, ArrayList<ReplyBean> list,
				FriendSpeakAdapter.ViewHolder holder, FriendSpeakBean bean,
				int position) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.mlist = list;

			white = mContext.getResources().getColor(R.color.white);

			yellow = mContext.getResources().getColor(R.color.yellow_reply);

			this.rootHolder = holder;

			this.fBean = bean;

			this.location = position;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("rawtypes")
		@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.reply_info, null);
				holder.user_head = (ImageView) convertView
						.findViewById(R.id.user_head);
				holder.tv_friendname = (TextView) convertView
						.findViewById(R.id.tv_friendname);
				holder.tv_talkTime = (TextView) convertView
						.findViewById(R.id.tv_talkTime);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_replay = (TextView) convertView
						.findViewById(R.id.tv_replay);
				holder.tv_sc_msg1 = (TextView) convertView
						.findViewById(R.id.tv_sc_msg1);
				holder.tv_sc_msg2 = (TextView) convertView
						.findViewById(R.id.tv_sc_msg2);
				holder.iv_pic_single = (ImageView) convertView
						.findViewById(R.id.iv_pic_single);
				holder.linearLayout_gridtableLayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout_gridtableLayout);
				holder.tablegrid = (GridView) convertView
						.findViewById(R.id.tablegrid);
				holder.fl_pic_list = (FrameLayout) convertView
						.findViewById(R.id.fl_pic_list);
				holder.ll_rootView = (LinearLayout) convertView
						.findViewById(R.id.ll_rootView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ReplyBean bean = mlist.get(position);
			if (bean != null && !bean.equals("")) {

				// `replyType` "0" renders "name :". "1" renders "name 回复 toName :" and makes the
				// avatar INVISIBLE, which keeps its space so the text stays aligned.
				if (bean.getReplyType().equals("0")) {
					holder.tv_friendname.setText(Html.fromHtml("<font "
							+ "color=#0066cc>" + bean.getNickName()
							+ "&nbsp;&nbsp;</font>"
							+ "<font color=#000000>" + ":</font>"));
					holder.user_head.setVisibility(View.VISIBLE);
				} else if (bean.getReplyType().equals("1")) {
					holder.tv_friendname.setText(Html.fromHtml("<font "
							+ "color=#0066cc>" + bean.getNickName()
							+ "&nbsp;&nbsp;</font>" + "<font color=#000000>"
							+ "回复&nbsp;&nbsp;" + "</font>" + "<font "
							+ "color=#0066cc>" + bean.getToNickName()
							+ "&nbsp;&nbsp;</font>" + "<font color=#000000>"
							+ ":</font>"));

					holder.user_head.setVisibility(View.INVISIBLE);
				}

				// `replyUserType` "1" replies get a yellow background, the app icon and a fixed
				// editor name, replacing the name line set above, and show both note views.
				if (bean.getReplyUserType().equals("0")) {
					holder.ll_rootView.setBackgroundColor(white);
					mImageLoader.displayImage(bean.getUserHead(),
							holder.user_head, options1);
					holder.tv_sc_msg1.setVisibility(View.GONE);
					holder.tv_sc_msg2.setVisibility(View.GONE);
				} else if (bean.getReplyUserType().equals("1")) {
					holder.ll_rootView.setBackgroundColor(yellow);
					holder.user_head.setImageResource(R.drawable.ic_launch);
					holder.tv_friendname.setText(Html
							.fromHtml("<font color=#cc0000>" + "示例编辑"
									+ "</font>"));
					holder.tv_sc_msg1.setVisibility(View.VISIBLE);
					holder.tv_sc_msg2.setVisibility(View.VISIBLE);
				}

				// Appends one full-width space per 10 characters of reply text. Example: 25
				// characters give 2 spaces.
				int num = bean.getReplyContent().length() / 10;
				System.out.println(num);

				String after = "";
				for (int i = 0; i < num; i++) {
					after += "\u3000";// 只有全角空格可以这样使用，一个全角空格等于一个汉字
				}

				SpannableString span = ToolsUtil.replaceEmoji(mContext, bean
						.getReplyContent() + after);

				holder.tv_content.setText(span);

				holder.tv_talkTime.setText(bean.getReplyTimeString());

				int width = dm.widthPixels;
				// Narrower cells than feed rows: (1080 - 180)/3 = 300 px on a 1080 px screen.
				int columnWidth = (width - 80 * 2 - 20) / 3;

				int n = bean.getImages().size();
				if (n == 0) {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.GONE);
				} else if (n == 1) {
					holder.iv_pic_single.setVisibility(View.VISIBLE);
					holder.fl_pic_list.setVisibility(View.GONE);
					String[] str = bean.getImages().get(0).split(",");
					mImageLoader.displayImage(str[1], holder.iv_pic_single,
							options2);
				} else if (n == 4) {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);
					int numColumns = 2;
					int width2 = columnWidth * numColumns + 30;
					holder.linearLayout_gridtableLayout
							.setLayoutParams(new FrameLayout.LayoutParams(
									width2, width2));
					holder.tablegrid.setNumColumns(numColumns);
					holder.tablegrid.setColumnWidth(columnWidth);
					PicAdapter picAdapter = new PicAdapter(mContext, bean
							.getImages(), columnWidth);
					holder.tablegrid.setAdapter(picAdapter);
				} else {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);
					int numColumns = 3;
					int numheight = (n - 1) / 3 + 1;
					int width2 = columnWidth * numColumns + 40;
					int height2 = numheight * columnWidth + (numheight + 1) * 10;
					holder.linearLayout_gridtableLayout
							.setLayoutParams(new FrameLayout.LayoutParams(
									width2, height2));
					holder.tablegrid.setNumColumns(numColumns);
					holder.tablegrid.setColumnWidth(columnWidth);
					PicAdapter picAdapter = new PicAdapter(mContext, bean
							.getImages(), columnWidth);
					holder.tablegrid.setAdapter(picAdapter);
				}

				holder.tablegrid.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						ArrayList<String> list = bean.getImages();

						Intent intent = new Intent();
						intent.putExtra("list", list);
						intent.putExtra("position", position);
						intent.setClass(mContext, PicListActivity.class);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					}
				});

				holder.iv_pic_single.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String[] str = bean.getImages().get(0).split(",");

						Intent intent = new Intent();
						intent.putExtra("path", str[0]);
						intent.setClass(mContext, SeeImgActivity.class);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					}
				});

				holder.tv_replay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// An editor reply gets the fixed editor name written into its bean, so the
						// reply hint shows that name.
						if (bean.getReplyUserType().equals("1")) {
							bean.setNickName("示例编辑");
						}

						// Replying to a reply sends the reply's own ID with `replyType` 1.
						// `replyBean` is still the parent post, so the new reply is appended to
						// that post's list.
						userTalkReply(bean.getID(), fBean.getTalkType(), bean
								.getNickName());
						int height = rootHolder.ll_rootView.getTop()
								+ lv_friendspeak.getTop();
						sc_view.getRefreshableView().scrollTo(0,
								height);
						replyType = 1;
						replyBean = list.get(location);
						tempPosition = location;
						viewMap.put("reply",
								lv_friendspeak.getChildAt(location));
					}
				});

				holder.user_head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (bean.getReplyUserType().equals("0")) {
							OpenUserDetail(bean.getUserID(), bean
									.getUserHead());
						}

					}
				});

				holder.tv_friendname.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (bean.getReplyUserType().equals("0")) {
							OpenUserDetail(bean.getUserID(), bean
									.getUserHead());
						}

					}
				});

				// Every touch on a reply row posts the input bar closing, whether the bar is
				// visible or not. Returning false keeps other handlers working.
				holder.ll_rootView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {

						friend_edt_content.post(new Runnable() {

							@Override
							public void run() {
								isEmojiShow = false;
								rl_top_keyboard.setVisibility(View.GONE);
								ll_face_contain.setVisibility(View.GONE);
								ToolsUtil.hideSoftKeyboard(mContext,
										friend_edt_content);
							}
						});

						return false;
					}
				});

			}

			return convertView;
		}

		public class ViewHolder {

			ImageView user_head;

			TextView tv_friendname;

			TextView tv_talkTime;

			TextView tv_content;

			TextView tv_replay;

			TextView tv_sc_msg1;
			TextView tv_sc_msg2;

			ImageView iv_pic_single;

			FrameLayout fl_pic_list;

			LinearLayout linearLayout_gridtableLayout;

			GridView tablegrid;

			LinearLayout ll_rootView;

		}
	}

	/**
	 * Grid adapter for several images. Cells are square at the given width, and each shows the
	 * small URL (second comma part) of its image string.
	 */
	public class PicAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ArrayList<String> mlist;

		private int width;

		public PicAdapter(Context mContext, ArrayList<String> list, int width) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = list;
			this.width = width;

		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.pic_info, null);
				holder.iv_photo_view = (ImageView) convertView
						.findViewById(R.id.iv_photo_view);

				holder.iv_photo_view.setLayoutParams(new RelativeLayout.LayoutParams(
						width, width));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String bean = mlist.get(position);
			if (bean != null && !bean.equals("")) {

				String[] str = bean.split(",");
				mImageLoader.displayImage(str[1], holder.iv_photo_view,
						options2);

			}

			return convertView;
		}

		public class ViewHolder {
			ImageView iv_photo_view;
		}
	}

	/**
	 * Tag stored on each category tab view. It ties the tab's bean to its label and underline, so
	 * the click handler can restyle its siblings.
	 */
	public class ViewHolder {
		BookTypeBean bean;
		TextView item_tv_class_bottom;
		TextView item_tv_class;
	}

	/**
	 * Refreshes the profile header, reloads the categories, resets to the default tab and reloads
	 * the feed. The work is posted to the root view so it runs on its UI thread.
	 */
	class MyObserver extends ContentObserver {

		public MyObserver(Handler handler) {
			super(handler);

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				rl_custom_root.post(new Runnable() {

					@Override
					public void run() {

						try {
							tv_name.setText(SharedUtil.getNickName(mContext));
							String fId = SharedUtil.getFriendId(mContext);
							if (fId != null && !"".equals(fId)) {
								String headpic = SharedUtil.getHeadPic(mContext);
								mImageLoader.displayImage(headpic, iv_photo, options1);
							}
							searchClass();

							tempClass = "-1";
							searchList(tempClass);

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Adds the default tab (id "-1"). `num` acts as the selected flag: 1 for selected, 0 for not.
	 * The tab starts selected.
	 */
	private void addBean(ArrayList<BookTypeBean> list) {
		BookTypeBean allBean = new BookTypeBean();
		allBean.setName("精选");
		allBean.setId("-1");
		allBean.setNum(1);
		list.add(allBean);
	}

	@SuppressWarnings("deprecation")
	private void addTabView(LinearLayout ll_view, ArrayList<BookTypeBean> listbean) {
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < listbean.size(); i++) {
			final BookTypeBean bean = listbean.get(i);
			ViewHolder holder = new ViewHolder();
			View convertView = li.inflate(R.layout.item_calss_tab, null);

			holder.item_tv_class_bottom = (TextView) convertView
					.findViewById(R.id.item_tv_class_bottom);
			holder.item_tv_class = (TextView) convertView
					.findViewById(R.id.item_tv_class);
			holder.bean = bean;
			holder.item_tv_class.setText(bean.getName());

			// The selected tab shows a red label and a visible underline; the others are black
			// with the underline INVISIBLE.
			if (bean.getNum() == 1) {
				holder.item_tv_class_bottom.setVisibility(View.VISIBLE);
				holder.item_tv_class.setTextColor(getResources().getColor(
						R.color.red));
			} else {
				holder.item_tv_class_bottom.setVisibility(View.INVISIBLE);
				holder.item_tv_class.setTextColor(getResources().getColor(
						R.color.black));
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					// Tapping the already selected tab does nothing. Otherwise every sibling in
					// the parent row is restyled, the `num` flags are updated, and the feed
					// reloads for the tapped id.
					if (holder.bean == null || holder.bean.getNum() == 1) {
						return;
					}

					LinearLayout ll = (LinearLayout) v.getParent();
					for (int i = 0; i < ll.getChildCount(); i++) {
						try {
							View tv = ll.getChildAt(i);
							ViewHolder mholder = (ViewHolder) tv.getTag();
							if (tv == v) {
								mholder.item_tv_class
										.setTextColor(getResources().getColor(
												R.color.red));
								mholder.item_tv_class_bottom
										.setVisibility(View.VISIBLE);

								mholder.bean.setNum(1);
							} else {
								mholder.item_tv_class_bottom
										.setVisibility(View.INVISIBLE);
								mholder.item_tv_class.setTextColor(getResources()
										.getColor(R.color.black));
								mholder.bean.setNum(0);
							}

							tv.setTag(mholder);
						} catch (Exception e) {
						}
					}

					String id = holder.bean.getId();
					tempClass = id;
					searchList(tempClass);
				}
			});
			convertView.setTag(holder);
			// Tabs are always appended to `ll_gridtableLayout`. Callers clear it first with
			// `removeAllViews` to avoid duplicates.
			ll_gridtableLayout.addView(convertView);
		}

	}

	private void searchClass() {
		Map<String, String> params = new HashMap<String, String>();
		// Fetches the user's followed categories. With an empty or failed response it falls back
		// to the categories saved locally for this user. Either way the tabs are rebuilt after the
		// default tab.
		params.put("userid", SharedUtil.getFriendId(mContext));
		PostResquest.LogURL("接口",
				"http://api.circle.example/App/UserCommonCategory.ashx?method=GetList",
				params, "获取用户已关注分类");
		SCApplication.mQueue.add(new PostResquest(
				params,
				Request.Method.POST,
				"http://api.circle.example/App/UserCommonCategory.ashx?method=GetList",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						String json = NetUtil.JSONTokener(response);
						ArrayList<BookTypeBean> clist = ParserJson.GetCategory(json);
						if (clist != null && clist.size() > 0) {
							allList.clear();
							addBean(allList);
							allList.addAll(clist);
						} else {

							allList.clear();
							addBean(allList);
							allList.addAll(SharedUtil.getCircleClass(mContext,
									SharedUtil.getFriendId(mContext)));
						}

						ll_gridtableLayout.removeAllViews();
						addTabView(linearLayout_gridtableLayout, allList);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						allList.clear();
						addBean(allList);
						allList.addAll(SharedUtil.getCircleClass(mContext,
								SharedUtil.getFriendId(mContext)));

						ll_gridtableLayout.removeAllViews();
						addTabView(linearLayout_gridtableLayout, allList);
					}
				}));

	}

	/**
	 * "-1" means the default tab: the loaders then send no CategoryID.
	 */
	private String tempClass = "-1"; // 当前选中的分类ID

	/**
	 * Article URL to title. "" means the title is not fetched yet, and "  " means it was fetched
	 * but none was found. A concurrent map because the background title task writes it while rows
	 * read it.
	 */
	private Map<String, String> wenzhanglist = new ConcurrentHashMap<String, String>();

	/**
	 * 以分页的方式获取更多说说
	 */
	private void updateList(String classId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		// Requests the page at the current `pageIndex` with the same filters as `searchList`.
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));

		if (!classId.equals("-1")) {
			params.put("CategoryID", classId);
		}

		PostResquest resquest = new PostResquest(
				params,
				Request.Method.POST,
				"http://api.circle.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						String json = NetUtil.JSONTokener(response);

						templist = ParserJson.getSpeakList(json);

						if (templist != null && templist.size() > 0) {
							// Only a non-empty page advances `pageIndex`. An empty one just ends
							// the refresh, so pulling up again asks for the same page.
							pageIndex++;

							// New article links are entered as pending (""), and existing titles
							// are left as they are.
							for (int i = 0; i < templist.size(); i++) {
								String html = templist.get(i).getCutOut();

								if (html != null && !html.equals("")) {
									String title = wenzhanglist.get(html);

									if (title == null) {
										wenzhanglist.put(html, "");
									}
								}
							}

							// Fetches titles for every pending link on a background task, across
							// all loaded pages. Only then does it append the page on the UI
							// thread, so new rows appear after the titles are known.
							TaskManagerFactory.createDataTaskManager().addTask(
									new ITask() {

										@Override
										public void execute() {
											try {
												for (Entry<String, String> me : wenzhanglist
														.entrySet()) {

													if (me.getValue().equals("")) {
														String html = me.getKey();
														String msg = ToolsUtil
																.getOneHtml(html);
														String title = ToolsUtil
																.getTitle(msg);
														if (title != null
																&& !title.equals("")) {
															wenzhanglist.put(html,
																	title);
														} else {
															wenzhanglist.put(html,
																	"  ");
														}
													}
												}

												lv_friendspeak.post(new Runnable() {

													@Override
													public void run() {
														list.addAll(templist);
														speakAdapter.notifyDataSetChanged();

														// Measures only the rows from the first new index
														// and adds them to `listHeight`. Example: 10 loaded
														// plus 10 new gives n = 10.
														setListHeight(lv_friendspeak, list.size() - templist.size());
														// Remaining count is the total reported with the
														// first bean minus the rows loaded. Example: 35
														// total and 20 loaded show 15.
														tv_leastnum
																.setText("下面还有"
																		+ String.valueOf(list.get(
																				0)
																				.getTotal()
																				- list.size())
																		+ "条内容");
														if (pd != null
																&& pd.isShowing()) {
															pd.dismiss();
														}
														sc_view.onRefreshComplete();

														// After 500 ms every bean is flagged, so later
														// `getView` calls stop rebinding rows.
														lv_friendspeak
																.postDelayed(
																		new Runnable() {

																			@Override
																			public void run() {
																				for (int i = 0; i < list
																						.size(); i++) {
																					list.get(i)
																							.setIsreflesh(
																									true);
																				}
																			}
																		}, 500);

													}
												});
											} catch (Exception e) {

												e.printStackTrace();
											}
										}

										@Override
										public void onTaskNumChanged(int taskNum) {
										}
									});
						} else {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							sc_view.onRefreshComplete();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						sc_view.onRefreshComplete();
					}
				});
		// Caching is off so each page request goes to the network.
		resquest.setShouldCache(false);
		SCApplication.mQueue.add(resquest);
	}

	/**
	 * 重新获取第一页说说
	 */
	private void searchList(String classId) {
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在加载,请稍后...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}

		// Page 0 is requested, and the old rows are cleared as soon as the response arrives, even
		// if it is empty.
		pageIndex = 0;

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));

		if (!classId.equals("-1")) {
			params.put("CategoryID", classId);
		}

		PostResquest.LogURL(
				"接口",
				"http://api.circle.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam",
				params, "按分类查询朋友圈");

		PostResquest resquest = new PostResquest(
				params,
				Request.Method.POST,
				"http://api.circle.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						String json = NetUtil.JSONTokener(response);
						ArrayList<FriendSpeakBean> newList = ParserJson.getSpeakList(json);
						list.clear();
						if (newList != null) {
							list.addAll(newList);
						}
						speakAdapter.notifyDataSetChanged();

						// With an empty response, `list` stays empty and only the dialog and
						// refresh indicator close; `tv_leastnum` keeps its old text.
						if (list != null && list.size() > 0) {
							pageIndex++;

							for (int i = 0; i < list.size(); i++) {
								String html = list.get(i).getCutOut();

								if (html != null && !html.equals("")) {
									String title = wenzhanglist.get(html);

									if (title == null) {
										wenzhanglist.put(html, "");
									}
								}
							}

							TaskManagerFactory.createDataTaskManager().addTask(
									new ITask() {

										@Override
										public void execute() {
											try {
												for (Entry<String, String> me : wenzhanglist
														.entrySet()) {

													if (me.getValue().equals("")) {
														String html = me.getKey();
														String msg = ToolsUtil
																.getOneHtml(html);
														String title = ToolsUtil
																.getTitle(msg);
														if (title != null
																&& !title.equals("")) {
															wenzhanglist.put(html,
																	title);
														} else {
															wenzhanglist.put(html,
																	"  ");
														}
													}
												}

												lv_friendspeak.post(new Runnable() {

													@Override
													public void run() {
														speakAdapter.notifyDataSetChanged();
														// A full reload measures every row from 0, so
														// `listHeight` is reset before `setListHeight` adds
														// to it.
														listHeight = 0;
														setListHeight(lv_friendspeak, 0);
														tv_leastnum.setVisibility(View.VISIBLE);
														tv_leastnum
																.setText("下面还有"
																		+ String.valueOf(list.get(
																				0)
																				.getTotal()
																				- list.size())
																		+ "条内容");
														if (pd != null
																&& pd.isShowing()) {
															pd.dismiss();
														}
														sc_view.onRefreshComplete();

														lv_friendspeak
																.postDelayed(
																		new Runnable() {

																			@Override
																			public void run() {
																				for (int i = 0; i < list
																						.size(); i++) {
																					list.get(i)
																							.setIsreflesh(
																									true);
																				}
																			}
																		}, 500);

													}
												});
											} catch (Exception e) {

												e.printStackTrace();
											}
										}

										@Override
										public void onTaskNumChanged(int taskNum) {
										}
									});
						} else {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							sc_view.onRefreshComplete();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						sc_view.onRefreshComplete();
					}
				});
		resquest.setShouldCache(false);
		// 5000 ms timeout, one retry, backoff multiplier 1.0, so the retry also waits 5000 ms.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(5 * 1000, 1, 1.0f);
		resquest.setRetryPolicy(retryPolicy);

		SCApplication.mQueue.add(resquest);
	}

	/** 表情资源列表 **/
	private List<String> reslist;

	/**
	 * 生成第i页表情的GridView
	 */
	private View getGridChildView(int i) {
		// Builds emoticon page i (1 to 6) from 20 consecutive names, or the rest for page 6, plus
		// a trailing delete key.
		View view = View.inflate(mContext, R.layout.expression_gridview,
				null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, 40));
		} else if (i == 3) {
			list.addAll(reslist.subList(40, 60));
		} else if (i == 4) {
			list.addAll(reslist.subList(60, 80));
		} else if (i == 5) {
			list.addAll(reslist.subList(80, 100));
		} else if (i == 6) {
			list.addAll(reslist.subList(100, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				mContext, i, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String filename = expressionAdapter.getItem(position);

				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// Inserts "[name]" at the cursor, then rescans the whole text against
						// every emoticon pattern. It replaces ImageSpans lying fully inside a
						// match, and skips a match when an existing span crosses its edge.
						int start = friend_edt_content.getSelectionStart();
						String body = friend_edt_content.getText().toString();
						String tempStr1 = body.substring(0,
								start);
						String tempStr2 = body.substring(
								start, body.length());

						SpannableString spannable = new SpannableString(tempStr1
								+ "[" + filename + "]" + tempStr2);

						for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2
								.entrySet()) {
							Matcher matcher = entry.getKey().matcher(spannable);
							while (matcher.find()) {
								boolean set = true;
								for (ImageSpan span : spannable.getSpans(
										matcher.start(), matcher.end(),
										ImageSpan.class))
									if (spannable.getSpanStart(span) >= matcher.start()
											&& spannable.getSpanEnd(span) <= matcher.end())
										spannable.removeSpan(span);
									else {
										set = false;
										break;
									}
								if (set) {
									spannable.setSpan(new ImageSpan(mContext,
											entry.getValue()), matcher.start(),
											matcher.end(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}
						}

						friend_edt_content.setText(spannable);

						CharSequence text = tempStr1 + "[" + filename
								+ "]";
						// Puts the cursor right after the inserted tag. Example: "ab|c" with name
						// x gives "ab[x]c" and selection 5.
						friend_edt_content.setSelection(text.length());
					} else { // 删除文字或者表情

						if (!TextUtils.isEmpty(friend_edt_content.getText())) {
							int selectionStart = friend_edt_content
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = friend_edt_content.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								// Delete key: if the text before the cursor ends with "]" and the
								// part from the last "[" is a known emoticon key, the whole tag is
								// removed. Otherwise one character is removed. Nothing happens at
								// position 0.
								if (tempStr.endsWith("]")) {
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (i != -1) {
										CharSequence cs = tempStr.substring(i,
												selectionStart);
										if (SmileUtils.containsKey2(cs.toString()))
											friend_edt_content.getEditableText().delete(i,
													selectionStart);
										else
											friend_edt_content.getEditableText().delete(
													selectionStart - 1, selectionStart);
									} else {
										friend_edt_content.getEditableText().delete(
												selectionStart - 1, selectionStart);
									}
								} else {
									friend_edt_content.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	/**
	 * Only the "reply" key is used: the feed row view to grow after a reply is sent.
	 */
	private Map<String, View> viewMap = new HashMap<String, View>();

	/**
	 * Sum of each reply row measured at the exact screen width with unspecified height, plus one
	 * divider between rows. Both callers set the adapter first, so the list's count equals the
	 * adapter's.
	 */
	private int getReplyListHeight(ListView listview, ReplyAdapter reAdapter) {
		int totalHeight = 0;
		if (reAdapter != null) {
			for (int i = 0; i < reAdapter.getCount(); i++) {
				View listItem = reAdapter.getView(i, null, listview);
				if (listItem != null) {
					listItem.measure(MeasureSpec.makeMeasureSpec(
							mContext.getResources().getDisplayMetrics().widthPixels,
							MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}

			totalHeight += listview.getDividerHeight()
					* (listview.getCount() - 1);
			return totalHeight;
		}
		return totalHeight;
	}

	/**
	 * Measures feed rows from index n at the screen width and adds their heights and dividers to
	 * `listHeight`. The outer list then shows every row without scrolling itself. Callers pass 0
	 * after a reset, or the first new index after an append.
	 */
	private void setListHeight(ListView listview, int n) {
		int totalHeight = 0;
		if (speakAdapter != null) {

			for (int i = n; i < speakAdapter.getCount(); i++) {
				View listItem = speakAdapter.getView(i, null, listview);
				if (listItem != null) {
					listItem.measure(MeasureSpec.makeMeasureSpec(
							mContext.getResources().getDisplayMetrics().widthPixels,
							MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}

			LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight + listview.getDividerHeight()
					* (listview.getCount() - n) + listHeight;
			listview.setLayoutParams(params);
			listHeight = params.height;
		}
	}

	/**
	 * Post whose reply list is extended after a successful send. It is set by the reply links in
	 * both adapters.
	 */
	private FriendSpeakBean replyBean;

	private int tempPosition;

	protected DisplayImageOptions options2;

	/**
	 * 0 means reply to a post and 1 means reply to a reply; the send button uses it to choose the
	 * endpoint and id parameter.
	 */
	private int replyType = 0; // 是 0： 回复说说
	// 1： 回复回复

	private String speekId = ""; // 记录speekID

	public void userTalkReply(final String talkID, String talkType, final String name) {

		rl_top_keyboard.post(new Runnable() {

			@Override
			public void run() {
				// `speekId` holds the last reply target. The same target keeps the draft and
				// pictures, showing the strip only when pictures exist. A new target clears the
				// text and resets `headlist` to just the trailing slot.
				if (talkID != null && talkID.equals(speekId)) {
					if (headlist.size() > 1) {
						hsv_pics.setVisibility(View.VISIBLE);
					} else {
						hsv_pics.setVisibility(View.GONE);
					}
				} else {
					friend_edt_content.setText("");
					hsv_pics.setVisibility(View.GONE);
					headlist.clear();
					ToolsUtil.add(headlist);
					headAdapter.notifyDataSetChanged();
				}
				// An empty name restores the layout's default hint; otherwise the hint reads
				// "回复name:".
				if (!name.equals("")) {
					friend_edt_content.setHint("回复" + name + ":");
				} else {
					friend_edt_content.setHint(defaultHint);
				}
				speekId = talkID;
				showKeyBoard();
			}
		});

	}

	private void showKeyBoard() {

		// Delayed 100 ms before focusing the field, moving the cursor to the end and asking the
		// IME to show. The layout listener then shows the bar once the keyboard height exceeds 100
		// px.
		friend_edt_content.postDelayed(new Runnable() {

			@Override
			public void run() {
				isEmojiShow = true;
				friend_edt_content.setFocusable(true);
				friend_edt_content.setFocusableInTouchMode(true);
				friend_edt_content.requestFocus();
				CharSequence text = friend_edt_content.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}

				InputMethodManager inputManager = (InputMethodManager) friend_edt_content
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(friend_edt_content, 0);
			}
		}, 100);

	}

	private void OpenUserDetail(String id, String head) {
		try {
			// Id "0" (the fixed sample rows) is ignored silently. Guest or empty ids get a toast.
			// A logged-in viewer opens the profile; otherwise the user is sent to login.
			if (id == null || id.equals("0")) {
				return;
			}

			if (id.equals("10009") || id.equals("")) {
				DialogUtil.showToast(mContext, "游客未登录。无法查看资料");
			} else if (SharedUtil.getFriendId(mContext) != null
					&& !SharedUtil.getFriendId(mContext).equals("")) {
				Intent intent = new Intent(mContext, FriendDetail.class);

				intent.putExtra("friendid", id);
				intent.putExtra("userID", SharedUtil.getFriendId(mContext));
				intent.putExtra("headpic", head);
				mContext.startActivity(intent);

			} else {
				DialogUtil.showToast(mContext, "您还没有登录，无法查看学友资料，请先登录");
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens a post's article link in the in-app web screen. Null or empty links are ignored.
	 */
	public void displayShareArticle(String url) {
		if (url == null || url.equals("")) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", "文章");
		intent.setClass(mContext, BookWebActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Marks the matching tab selected after clearing the first entry's flag, so a match at index 0
	 * still ends selected. Without a match, `tempClass` falls back to "-1" and the default tab
	 * keeps the flag `addBean` gave it.
	 */
	private boolean checkSelectExist(ArrayList<BookTypeBean> list, String temp) {

		for (int i = 0; i < list.size(); i++) {
			if (temp.equals(list.get(i).getId())) {
				list.get(0).setNum(0);
				list.get(i).setNum(1);
				return true;
			}
		}

		tempClass = "-1";
		return false;
	}
}
