/*
 * Shows a paged feed of posts and lets the user like, up-vote, down-vote, reply to and delete
 * replies on them, with an input bar, an emoji pager and picture attachments. The posts come by
 * POST from the URL passed in the launching intent. They render in a ListView nested inside a
 * pull-to-refresh ScrollView, and the ListView's height is set by hand to the sum of its rows.
 * FriendSpeakAdapter binds each post and builds a ReplyAdapter for that post's replies. PicAdapter
 * draws picture grids, and MyPicAdapter manages the pictures attached to the reply being written.
 * Tap handlers store the chosen post in shared fields, which the like popup and the send button
 * read later. Any change to a row's height is measured before the edit and applied to the outer
 * list about 200 ms later.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.huanxin3.ExpandGridView;
import com.alrovia.huanxin3.ExpressionAdapter;
import com.alrovia.huanxin3.ExpressionPagerAdapter;
import com.alrovia.huanxin3.SmileUtils;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全部互动
 *
 */
public class SpeekListActivity extends BasePermissionActivity implements
		OnClickListener {
	/**
	 * When an activity started with this request code returns RESULT_OK, onActivityResult reloads
	 * the first page and asks the server to skip its cache.
	 */
	public static final int REQUEST_CODE_SPEEK_DETAIL = 36;
	/**
	 * Request code for picking a local picture; the picked image is checked, compressed to JPEG
	 * and uploaded as a reply attachment.
	 */
	public static final int REQUEST_CODE_LOCAL_PIC = 17;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private FriendSpeakAdapter speakAdapter;
	private MyPicAdapter headAdapter;
	private ListView lv_friendspeak;
	private Activity mContext;
	/**
	 * Backing data for FriendSpeakAdapter, which reads this field directly rather than its
	 * constructor argument; searchList replaces the contents and updateList appends to them.
	 */
	private ArrayList<FriendSpeakBean> list;
	/**
	 * Holds the page most recently parsed by updateList; its size tells setListHeight where the
	 * newly appended rows begin.
	 */
	private ArrayList<FriendSpeakBean> templist;
	/**
	 * Image options for avatars: the same placeholder shows while loading, for an empty URI and on
	 * failure, and images are cached on disk but not in memory.
	 */
	private DisplayImageOptions options1;
	/**
	 * Image options for post and reply pictures; they fall back to the empty-photo drawable.
	 */
	private DisplayImageOptions options2;
	private PullToRefreshScrollView sc_view;
	/**
	 * Shared progress dialog; each caller shows it only when it is not already showing and stores
	 * the returned dialog back here.
	 */
	private MyProgressDialog pd;
	private Map<String, String> wenzhanglist = new HashMap<String, String>();
	/**
	 * Target of the next reply. It holds a talk ID when replyType is 0 and a reply ID when
	 * replyType is 1. userTalkReply compares against it to decide whether the current draft is
	 * kept.
	 */
	private String speekId = "";
	private String speekType = "";
	private TextView tv_leastnum;
	private LinearLayout ll_point;
	private TextView friend_tv_replay;
	private ImageView iv_friend_addpic;
	private RelativeLayout rl_top_keyboard;
	private EditText friend_edt_content;
	private LinearLayout ll_face_contain;
	private ViewPager vPager_face;
	private ImageView iv_keyboard_choose;
	private ImageView iv_emoticons_choose;
	/**
	 * Post whose reply list grows when a send succeeds; it is set by whichever tap opened the
	 * input bar.
	 */
	private FriendSpeakBean replyBean;
	/**
	 * Index in list of replyBean; it is passed to the rebuilt ReplyAdapter so that later reply
	 * taps still point at the right post.
	 */
	private int tempPosition;
	/**
	 * True while the emoji panel or the input bar opened from it is up; onBackPressed closes them
	 * first instead of finishing.
	 */
	private boolean isEmojiShow = false;
	private DisplayMetrics dm;
	/**
	 * Column count of the attachment grid, kept equal to the size of headlist, which includes the
	 * trailing add tile.
	 */
	private int numColumns;
	private GridView tablegrid;
	private LinearLayout ll_love_speek;
	private RelativeLayout rl_love;
	private TextView tv_love;
	private RelativeLayout rl_speek;
	/**
	 * Last pixel height applied to lv_friendspeak. setListHeight adds newly measured rows on top
	 * of it, so a full re-measure must reset it to 0 first.
	 */
	private int listHeight;
	private TextView topTitle;
	private ImageView topLeft;
	private View topView;
	/**
	 * Pictures attached to the reply draft. ToolsUtil.add appends the tile whose ID is -1000,
	 * which the grid shows as the add button, so a size of 1 means no pictures are attached.
	 */
	private ArrayList<HeadBean> headlist;
	private LinearLayout linearLayout_gridtableLayout;
	/**
	 * speekbean, speekholder and speekposition are set together when the like popup is placed, and
	 * rl_love and rl_speek act on them.
	 */
	private FriendSpeakBean speekbean;
	private Dialog alert;
	private FriendSpeakAdapter.ViewHolder speekholder;
	private int speekposition;
	/**
	 * Selects the send endpoint: 0 posts to AddTalkReply with a talkID, and 1 posts to
	 * AddReplyReply with a replyID.
	 */
	private int replyType=0;
	/**
	 * The "reply" key holds the list row whose ViewHolder tag the send-success handler updates in
	 * place.
	 */
	private Map<String, View> viewMap = new HashMap<String, View>();
	/**
	 * Next page to request. searchList resets it to 0, and it advances only after a response that
	 * contains rows.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Expression names loaded once in initViews and split across the emoji pages in steps of 20.
	 */
	private List<String> reslist;
	/**
	 * Text as it stood just before the latest edit; it is restored when a typed emoji character is
	 * rejected.
	 */
	private String tmp;
	/**
	 * Set just before setText(tmp) so that the onTextChanged call caused by that restore is
	 * skipped once and then cleared.
	 */
	private boolean resetText;// 后台更改文本标识
	private boolean isBottom;
	private int cursorPos;
	private CustomRelativeLayout rl_custom_root;
	private HorizontalScrollView hsv_pics;
	private String UserId;// 收藏点赞用的
	private int headwidth = 48;// 头像宽度(dp)
	/**
	 * Posts still on the server, computed as the total reported by the first item minus the rows
	 * loaded. It stays 0 until a page arrives, and while it is 0 updateList only stops the
	 * spinners.
	 */
	private int leastnum;
	/**
	 * List endpoint read from the intent extra "url"; searchList and updateList both post to it.
	 */
	private String url;
	/**
	 * URI of the picked picture, kept in a field so that the upload thread can open it again for
	 * the full decode.
	 */
	private Uri uritempFile;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speek_list);
		mContext = this;
		UserId = SharedUtil.getFriendId(mContext);
		if (UserId == null) {
			UserId = "";
		}
		// One dialog instance is reused by every loading, uploading and sending step.
		pd = new MyProgressDialog(mContext);// 进度条
		// 头像图片配置
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_women)
				.showImageForEmptyUri(R.drawable.head_women)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.head_women).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// The picture options differ from the avatar options only in placeholder; both scale by
		// powers of two and respect EXIF orientation.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		rl_custom_root = (CustomRelativeLayout) findViewById(R.id.rl_custom_root);
		// A soft keyboard is inferred from root size changes: a shrink of more than 100 px counts
		// as the keyboard opening, and growth is ignored. For example, a height going from 1800 to
		// 1100 gives a change of -700, which shows the input bar.
		rl_custom_root
				.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {

					@Override
					public void onSizeChanged(int w, int h, final int oldw,
							final int oldh) {
						// A change inside ±100 px matches neither branch, so small layout shifts
						// do not toggle the input bar.
						int change = h - oldh;
						if (change > 100) {
							// 软键盘收起
						} else {
							if (change < -100) {
								// 软键盘弹起
								rl_top_keyboard.post(new Runnable() {
									@Override
									public void run() {
										// Runs through post so that the visibility changes happen
										// after the current size pass, not during it.
										rl_top_keyboard.setVisibility(View.VISIBLE);
										iv_emoticons_choose.setVisibility(View.VISIBLE);
										iv_keyboard_choose.setVisibility(View.GONE);
										ll_face_contain.setVisibility(View.GONE);
									}
								});
							}
						}
					}
				});

		topView = findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		// An empty or missing "title" extra falls back to the default heading.
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = "笔记、纠错、评论";
		}
		topTitle.setText(title);
		// A tap on the title bar is handled in onClick, where it scrolls back to the top and
		// closes the input bar.
		topView.setOnClickListener(this);
		ToolsUtil.exDo(mContext, topView, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initViews();
	}

	private void initViews() {
		lv_friendspeak = (ListView) findViewById(R.id.lv_friendspeak);
		list = new ArrayList<FriendSpeakBean>();
		// The adapter reads the field list, so that list must exist before the adapter is created
		// or used.
		speakAdapter = new FriendSpeakAdapter(mContext, list);
		lv_friendspeak.setAdapter(speakAdapter);
		lv_friendspeak.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
		// Pauses image loading while the list is scrolled or flung.
		lv_friendspeak.setOnScrollListener(new PauseOnScrollListener(
				mImageLoader, true, true));

		// 查看更多
		tv_leastnum = (TextView) findViewById(R.id.tv_leastnum);
		// The "more below" label loads the next page with a progress dialog, the same as a
		// pull-up.
		tv_leastnum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is only requested when none is showing; pd.show returns the dialog
				// that is kept.
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在加载更多内容,请稍后...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}
				updateList();
			}
		});

		sc_view = (PullToRefreshScrollView) findViewById(R.id.sc_view);
		// Pulling down reloads page 0 with the server cache allowed, and pulling up appends the
		// next page.
		sc_view.setMode(Mode.BOTH);
		sc_view.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				searchList(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				updateList();
			}
		});
		// Any touch on the scroll content closes the input bar, emoji panel, keyboard and like
		// popup. It returns false so the scroll still receives the touch.
		sc_view.getRefreshableView().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				isEmojiShow = false;
				// 隐藏表情
				rl_top_keyboard.setVisibility(View.GONE);
				ll_face_contain.setVisibility(View.GONE);
				ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
				ll_love_speek.setVisibility(View.GONE);
				return false;
			}
		});

		rl_top_keyboard = (RelativeLayout) findViewById(R.id.rl_top_keyboard);
		rl_top_keyboard.setOnClickListener(this);
		iv_emoticons_choose = (ImageView) findViewById(R.id.iv_emoticons_choose);
		iv_emoticons_choose.setOnClickListener(this);
		iv_keyboard_choose = (ImageView) findViewById(R.id.iv_keyboard_choose);
		iv_keyboard_choose.setOnClickListener(this);
		iv_friend_addpic = (ImageView) findViewById(R.id.iv_friend_addpic);
		iv_friend_addpic.setOnClickListener(this);
		friend_edt_content = (EditText) findViewById(R.id.friend_edt_content);
		friend_tv_replay = (TextView) findViewById(R.id.friend_tv_replay);
		friend_tv_replay.setOnClickListener(this);
		ll_love_speek = (LinearLayout) findViewById(R.id.ll_love_speek);
		rl_love = (RelativeLayout) findViewById(R.id.rl_love);
		tv_love = (TextView) findViewById(R.id.tv_love);
		// Toggles the current user's like on the post chosen through the like popup. It decides
		// between like and unlike from the stored isLove flag, sends the request, updates the
		// counts and like list locally at once, and resizes the row.
		rl_love.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_love_speek.setVisibility(View.GONE);
				// The item at speekposition decides the branch, so speekposition must have been
				// set by the popup placement in getView.
				if (list.get(speekposition).isLove()) {
					// 去掉赞
					Map<String, String> pmap = new HashMap<String, String>();
					// Unlike branch: it posts talkID, userID and token to URL.AddBad. The response
					// is ignored, and the local state below changes before any answer arrives.
					pmap.put("talkID", speekbean.getTalkID());
					UserId = SharedUtil.getFriendId(mContext);
					// A missing or empty friend ID falls back to the fixed user ID 10009, for both
					// the request and the token.
					if (UserId == null || UserId.equals("")) {
						UserId = "10009";
					}
					pmap.put("userID", UserId);
					// The token is MD5Util.md5To32 of the action name, an underscore, the user ID
					// and a fixed suffix; every like, vote and reply request here builds it the
					// same way.
					String AddBadmd5 = MD5Util.md5To32("AddBad_" + UserId
							+ "_SALT_PLACEHOLDER");
					pmap.put("token", AddBadmd5);
					PostResquest AddBadprdata = new PostResquest(pmap,
							Method.POST, URL.AddBad,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {

								}
							}, null);
					SCApplication.mQueue.add(AddBadprdata);

					// 当前多少个赞
					int mynumber = list.get(speekposition).getLoveCount();
					int mygoodnumber = list.get(speekposition).getGood();
					int good = mynumber - 1;
					int mysuccess = mygoodnumber - 1;
					list.get(speekposition).setLoveCount(good);
					list.get(speekposition).setGood(mysuccess);
					speekbean.setLoveCount(good);
					speekbean.setGood(mysuccess);
					// 取消过程中如果点击赞按钮重新设置标识
					list.get(speekposition).setLove(false);
					speekbean.setLove(false);
					// 当前列表删除自己
					ArrayList<FriendBean> loveUsers = list.get(speekposition)
							.getLoveUsers();
					// Scans the whole list and keeps the last index whose ID equals the stored
					// friend ID. Only that one entry is removed, and nothing is removed when no
					// entry matches.
					int position1 = -1;
					// 删除当前用户
					for (int i = 0; i < loveUsers.size(); i++) {
						FriendBean freindBean = loveUsers.get(i);
						if (freindBean.getId().equals(
								SharedUtil.getFriendId(mContext))) {
							position1 = i;
						}
					}
					if (position1 >= 0) {
						loveUsers.remove(position1);
					}
					list.get(speekposition).setLoveUsers(loveUsers);
					speekbean.setLoveUsers(loveUsers);
					// 根布局
					speekholder.ll_rootView.measure(
							View.MeasureSpec.makeMeasureSpec(mContext
									.getResources().getDisplayMetrics().widthPixels,
									View.MeasureSpec.EXACTLY), 0);
					// Measures the row at exact screen width with an unspecified height (a spec of
					// 0), capturing its height before refleshLove changes it.
					final int before = speekholder.ll_rootView.getMeasuredHeight();
					// 刷新赞
					speakAdapter.refleshLove(speekbean, speekholder, speekposition);
					// Recomputes the divider, padding and container visibility from the new like
					// and reply state.
					speakAdapter.setReplyLoveState(speekholder);
					// 去掉赞,第一条回复没有padding
					if (good == 0
							&& speekholder.lv_replay_list.getVisibility() == View.VISIBLE) {
						// When the last like is removed and replies are showing, setReplyLoveState
						// gives the reply list a 5 dp top padding, so 5 dp is added to the list's
						// fixed height to match.
						ViewGroup.LayoutParams para = speekholder.lv_replay_list
								.getLayoutParams();
						para.height = para.height
								+ DensityUtil.dip2px(mContext, 5);
						speekholder.lv_replay_list.setLayoutParams(para);
					}
					// 重新设置高度
					lv_friendspeak.postDelayed(new Runnable() {

						@Override
						public void run() {
							// 设置高度
							speakAdapter.setListHeight(speekholder, before);
						}
					}, 200);
				} else {
					// 加赞
					Map<String, String> AddGoodmap = new HashMap<String, String>();
					AddGoodmap.put("talkID", speekbean.getTalkID());
					UserId = SharedUtil.getFriendId(mContext);
					String nickName = SharedUtil.getNickName(mContext);
					// A nickname that passes the mobile check is masked by keeping characters 0 to
					// 2 and from 7 onward, with four asterisks in between; an 11-character value
					// keeps its first three and last four characters.
					if (ToolsUtil.checkMobile(nickName)) {
						nickName = nickName.substring(0, 3) + "****" + nickName.substring(7);
					}
					// With no stored friend ID, the fallback user ID is paired with the guest
					// name.
					if (UserId == null || UserId.equals("")) {
						UserId = "10009";
						nickName = "游客";
					}
					AddGoodmap.put("userID", UserId);
					String AddGoodmd5 = MD5Util.md5To32("AddGood_" + UserId
							+ "_SALT_PLACEHOLDER");
					AddGoodmap.put("token", AddGoodmd5);
					PostResquest AddGoodprdata = new PostResquest(AddGoodmap,
							Method.POST, URL.AddGood,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {

								}
							}, null);
					SCApplication.mQueue.add(AddGoodprdata);

					// 当前多少个赞
					int mynumber = list.get(speekposition).getLoveCount();
					int mygood = list.get(speekposition).getGood();
					int good = mynumber + 1;
					int success = mygood + 1;
					list.get(speekposition).setLoveCount(good);
					list.get(speekposition).setGood(success);
					speekbean.setLoveCount(good);
					speekbean.setGood(success);
					// 取消过程中如果点击赞按钮重新设置标识
					list.get(speekposition).setLove(true);
					speekbean.setLove(true);
					// 当前列表加上自己
					ArrayList<FriendBean> loveUsers = list.get(speekposition)
							.getLoveUsers();
					// The new FriendBean carries the masked or guest name so that refleshLove
					// shows it straight away.
					FriendBean freindBean = new FriendBean();
					freindBean.setId(UserId);
					freindBean.setName(nickName);
					loveUsers.add(freindBean);
					list.get(speekposition).setLoveUsers(loveUsers);
					speekbean.setLoveUsers(loveUsers);
					// 根布局
					speekholder.ll_rootView.measure(
							View.MeasureSpec.makeMeasureSpec(mContext
									.getResources().getDisplayMetrics().widthPixels,
									View.MeasureSpec.EXACTLY), 0);
					// Row height before refreshing, used later as the baseline for adjusting the
					// outer list.
					final int before = speekholder.ll_rootView.getMeasuredHeight();

					speakAdapter.refleshLove(speekbean, speekholder, speekposition);
					speakAdapter.setReplyLoveState(speekholder);
					// 第一个赞,第一条回复
					if (good == 1
							&& speekholder.lv_replay_list.getVisibility() == View.VISIBLE) {
						// The first like makes the like row visible, which removes the 5 dp
						// reply-list top padding, so 5 dp is taken off the reply list's fixed
						// height.
						ViewGroup.LayoutParams para = speekholder.lv_replay_list
								.getLayoutParams();
						para.height = para.height
								- DensityUtil.dip2px(mContext, 5);
						speekholder.lv_replay_list.setLayoutParams(para);
					}
					// The 200 ms delay lets the changed row lay out before setListHeight
					// re-measures it and moves the outer list height by the difference.
					lv_friendspeak.postDelayed(new Runnable() {

						@Override
						public void run() {
							// 设置高度
							speakAdapter.setListHeight(speekholder, before);
						}
					}, 200);
				}

			}
		});
		rl_speek = (RelativeLayout) findViewById(R.id.rl_speek);
		// The comment action of the popup opens the input bar to reply to the selected post, with
		// replyType 0.
		rl_speek.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 回复列表
				int height = speekholder.lv_replay_list.getHeight();
				Logger.d("", "listView高度：" + height);
				replyType = 0;
				replyBean = list.get(speekposition);
				tempPosition = speekposition;
				// 通过postion获取当前listViewitem
				viewMap.put("reply", lv_friendspeak.getChildAt(speekposition));
				ll_love_speek.setVisibility(View.GONE);
				// An empty nickname clears the input hint, marking a reply to the post itself.
				userTalkReply(speekbean.getTalkID(), speekbean.getTalkType(), "");
				// Scrolls the outer ScrollView so that the selected row's top lines up with the
				// top of the view.
				int top = speekholder.ll_rootView.getTop()
						+ lv_friendspeak.getTop();
				sc_view.getRefreshableView().scrollTo(0, top);
			}
		});

		ll_face_contain = (LinearLayout) findViewById(R.id.ll_face_contain);
		ll_face_contain.setOnClickListener(this);

		vPager_face = (ViewPager) findViewById(R.id.vPager_face);
		// Keeps the page dots in step with the emoji pager: all dots are disabled, then the one at
		// the selected index is enabled.
		vPager_face.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < ll_point.getChildCount(); i++) {
					View childAt = ll_point.getChildAt(i);
					ImageView imageView = (ImageView) childAt
							.findViewById(R.id.iv);
					imageView.setEnabled(false);
				}
				ll_point.getChildAt(position).findViewById(R.id.iv)
						.setEnabled(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		// Five dots are created, one for each of the five emoji pages added below, and the first
		// starts enabled.
		for (int i = 0; i < 5; i++) {
			View view = View.inflate(mContext, R.layout.point, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			if (i == 0) {
				iv.setEnabled(true);
			} else {
				iv.setEnabled(false);
			}
			ll_point.addView(view);
		}
		// 92 expression names: pages 1 to 4 take 20 each, and page 5 takes the remaining 12, plus
		// a delete cell on every page.
		reslist = ToolsUtil.getExpressionRes(92);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		View gv3 = getGridChildView(3);
		View gv4 = getGridChildView(4);
		View gv5 = getGridChildView(5);
		views.add(gv1);
		views.add(gv2);
		views.add(gv3);
		views.add(gv4);
		views.add(gv5);
		vPager_face.setAdapter(new ExpressionPagerAdapter(views));

		// Rejects characters that ToolsUtil.isEmojiCharacter flags. When one arrives, the text is
		// rolled back to its previous content and the user is told to use the emoji bar instead.
		friend_edt_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					// This callback was caused by the restore below; the flag is cleared and
					// nothing is checked.
					if (resetText) {
						resetText = false;
					} else if (count >= 1) {
						// Only the inserted range from start to start+count is scanned. Deletions
						// have a count of 0 and are never checked.
						CharSequence input = s.subSequence(start, start
								+ count);
						for (int i = 0; i < input.length(); i++) {
							if (ToolsUtil.isEmojiCharacter(input.charAt(i))) {
								// Set before the restore so that the nested change callback skips
								// its own check.
								resetText = true;
								// 是表情符号就将文本还原为输入表情符号之前的内容
								friend_edt_content.setText(tmp);
								friend_edt_content.invalidate();
								DialogUtil.showToast(mContext,
										"暂不支持其他表情输入，请使用输入法顶部表情栏");
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				// Records the text as it stood before each user edit; programmatic restores do not
				// overwrite it.
				if (!resetText) {
					// cursorPos用于记住光标初始位置，便于在对剪切板的文件进行非法性判断后，选择性地删除非法文字
					cursorPos = friend_edt_content.getSelectionEnd();
					// tmp用于记住输入非法性文字钱的合法文本
					tmp = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		hsv_pics = (HorizontalScrollView) findViewById(R.id.hsv_pics);
		tablegrid = (GridView) findViewById(R.id.tablegrid);
		// A tap on the add tile (ID -1000) starts ToolsUtil.ajaxFileUpload, and a tap on a picture
		// opens it full screen by its image URL.
		tablegrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);//上传图片
				HeadBean headBean = headlist.get(position);
				if (headBean.getID() == -1000) {// 删除集合之后要重新判断
					// Any other tile is an uploaded picture, opened in SeeImgActivity with a slide
					// transition.
					ToolsUtil.ajaxFileUpload(mContext); //追加图片
				} else {
					Intent intent = new Intent();
					intent.putExtra("path", headBean.getImageUrl());
					intent.setClass(mContext, SeeImgActivity.class);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);
				}
			}
		});
		// A long press on any picture tile turns on delete badges for every tile. Returning true
		// consumes the press so no click follows.
		tablegrid.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				HeadBean headBean = headlist.get(position);
				if (headBean.getID() != -1000) {
					for (int i = 0; i < headlist.size(); i++) {
						headlist.get(i).setShowDelete(true);
					}
					headAdapter.notifyDataSetChanged();
				}
				// The long press is consumed even on the add tile, where nothing changes.
				return true;
			}
		});
		linearLayout_gridtableLayout = (LinearLayout) findViewById(R.id.linearLayout_gridtableLayout);
		headlist = new ArrayList<HeadBean>();
		// headlist starts with just the add tile appended by ToolsUtil.add.
		ToolsUtil.add(headlist);
		numColumns = headlist.size();// 设置gridview的列数
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Container width is numColumns × 95 dp converted to pixels through the width-to-dp ratio.
		// For example, on a 1080 px screen that measures 360 dp, one column gives 1080 × 95 / 360
		// = 285 px; the multiplication happens before the integer division.
		LayoutParams layoutParams = new LayoutParams(dm.widthPixels
				* (numColumns * 95) / DensityUtil.px2dip(mContext, dm.widthPixels),
				DensityUtil.dip2px(mContext, 95));
		linearLayout_gridtableLayout.setLayoutParams(layoutParams);
		tablegrid.setNumColumns(numColumns);
		headAdapter = new MyPicAdapter(mContext, headlist);
		tablegrid.setAdapter(headAdapter);

		// url must be read before searchList, which posts to it at once.
		url = getIntent().getStringExtra("url");
		searchList(0);
	}

	/**
	 * 更新
	 */
	private void updateList() {
		// With no rows left (or none loaded yet, since leastnum starts at 0), it only stops the
		// dialog and the pull animation.
		if (leastnum == 0) {
			pd.dismiss();
			sc_view.onRefreshComplete();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// Sends the current pageIndex, which is advanced only after a non-empty page.
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		// The current friend ID, or the fixed fallback ID, goes out as getGoodUserID.
		if (SharedUtil.getFriendId(mContext) == null
				|| SharedUtil.getFriendId(mContext).equals("")) {
			map.put("getGoodUserID", "10009");
		} else {
			map.put("getGoodUserID", SharedUtil.getFriendId(mContext));
		}

		PostResquest postRequest = new PostResquest(map, Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						response = NetUtil.JSONTokener(response);
						templist = ParserJson.getSpeakList(response);
						// Only a page with rows changes state; an empty or unparsable page just
						// stops the spinners.
						if (templist != null && templist.size() > 0) {// 还有数据
							pageIndex++;
							list.addAll(templist);
							// After the adapter refresh, setListHeight measures only the rows
							// starting at the first new index and adds them to the current
							// listHeight. With 10 rows loaded and 10 new ones, it measures rows 10
							// to 19.
							speakAdapter.notifyDataSetChanged();
							// 计算listview的高度
							setListHeight(lv_friendspeak, list.size() - templist.size());
							// For example, a total of 35 with 20 rows loaded gives 15, shown as
							// the count of posts below.
							leastnum = list.get(0).getTotal() - list.size();
							tv_leastnum
									.setText("下面还有" + String.valueOf(leastnum) + "条内容");

							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							sc_view.onRefreshComplete();
							// After 500 ms every item is marked isreflesh, and getView then skips
							// rebinding those rows. The delay leaves time for the synchronous
							// measure and first draw to bind the new rows.
							lv_friendspeak.postDelayed(new Runnable() {

								@Override
								public void run() {
									for (int i = 0; i < list.size(); i++) {
										list.get(i).setIsreflesh(true);
									}
								}
							}, 500);
						} else {// 没有数据
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// An empty page leaves leastnum unchanged, so the next pull-up asks
							// for the same pageIndex again.
							sc_view.onRefreshComplete();
						}

					}
				}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors show a shared error message and stop both spinners.
				PostResquest.showError(mContext);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				sc_view.onRefreshComplete();
			}
		});
		SCApplication.mQueue.add(postRequest);
	}

	/**
	 * 搜索List
	 */
	private void searchList(int n) {
		// Shows the loading dialog only when it is not already up.
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在加载,请稍后...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}
		pageIndex = 0;
		Map<String, String> map = new HashMap<String, String>();
		// Passing 1 adds noCache=1 to the request; onActivityResult uses this after a detail
		// screen returns.
		if(n == 1){
			map.put("noCache", "1");
		}
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		if (SharedUtil.getFriendId(mContext) == null
				|| SharedUtil.getFriendId(mContext).equals("")) {
			map.put("getGoodUserID", "10009");
		} else {
			map.put("getGoodUserID", SharedUtil.getFriendId(mContext));
		}

		PostResquest postRequest = new PostResquest(map, Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						response = NetUtil.JSONTokener(response);
						// 请求成功
						ArrayList<FriendSpeakBean> newList = ParserJson.getSpeakList(response);
						// The list is cleared even when parsing returns null, which leaves the
						// feed empty.
						list.clear();
						if (newList != null) {
							list.addAll(newList);
						}
						speakAdapter.notifyDataSetChanged();
						// A non-empty first page resets the manual height: listHeight goes to 0
						// and all rows from index 0 are measured.
						if (list.size() > 0) {// 还有数据
							pageIndex++;
							// 计算listview的高度
							listHeight = 0;
							// Measures every row from the first, so the height equals the sum of
							// all rows plus dividers.
							setListHeight(lv_friendspeak, 0);
							tv_leastnum.setVisibility(View.VISIBLE);
							// Recomputes the remaining count from the first item's total, the same
							// way updateList does.
							leastnum = list.get(0).getTotal() - list.size();
							tv_leastnum
									.setText("下面还有" + String.valueOf(leastnum) + "条内容");
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							sc_view.onRefreshComplete();
							// Marks rows bound after the first draw, as updateList does, so later
							// getView calls return them without rebinding.
							lv_friendspeak.postDelayed(new Runnable() {

								@Override
								public void run() {
									for (int i = 0; i < list.size(); i++) {
										list.get(i).setIsreflesh(true);
									}
								}
							}, 500);
						} else {// 没有数据
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							sc_view.onRefreshComplete();
						}

					}
				}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				sc_view.onRefreshComplete();
			}
		});
		SCApplication.mQueue.add(postRequest);

	}

	@Override
	public void onBackPressed() {
		// Back first closes the emoji panel and input bar when they are open; otherwise it
		// finishes the activity.
		if (isEmojiShow) {
			isEmojiShow = false;
			// 隐藏表情
			rl_top_keyboard.setVisibility(View.GONE);
			ll_face_contain.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A detail screen returning RESULT_OK triggers a reload that bypasses the server
			// cache.
			if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SPEEK_DETAIL) {//回复动态
				searchList(1);
			} else if (resultCode == RESULT_OK
					&& requestCode == REQUEST_CODE_LOCAL_PIC) {//选择图片
				if (data.getData() != null) {
					// The URI is stored in a field so the background thread can open it again.
					uritempFile = data.getData();
					InputStream picStream = getContentResolver().openInputStream(uritempFile);
					BitmapFactory.Options bounds = new BitmapFactory.Options();
					// A bounds-only decode reads the picture's size without allocating pixels.
					bounds.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(picStream, null, bounds);
					picStream.close();
					// A width above 0 means the stream decoded as an image, so only then does the
					// upload start.
					if (bounds.outWidth > 0) {
						if (pd != null && !pd.isShowing()) {
							pd = pd.show(mContext, "正在上传图片...", true, null);
						}

						// Decoding, compressing and uploading run on a plain thread; each UI
						// change is sent back with runOnUiThread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								Bitmap photo = null;
								try {
									InputStream upStream = getContentResolver()
											.openInputStream(uritempFile);
									photo = BitmapFactory.decodeStream(upStream);
									upStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								// Re-encodes the picture as JPEG at quality 60 before uploading
								// the bytes through NetUtil.UpUserPic.
								photo.compress(Bitmap.CompressFormat.JPEG, 60, os);
								byte[] buffer = os.toByteArray();
								// A null result or an unparsable HeadBean leaves the attachment
								// grid unchanged.
								String result = NetUtil.UpUserPic(mContext, buffer);
								if (result != null) {
									final HeadBean bean = ParserJson.getHeadBean(result);
									if (bean != null) {
										mContext.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// Removes the trailing add tile, appends the
												// uploaded picture, then lets ToolsUtil.add append
												// the tile again, so the add tile stays last. For
												// example, [add] becomes [pic, add].
												headlist
														.remove(headlist.size() - 1);
												headlist.add(bean);
												ToolsUtil.add(headlist);
												numColumns = headlist.size();// 设置gridview的列数
												// Recomputes the grid container width with the same
												// 95 dp per column formula used in initViews.
												LayoutParams layoutParams = new LayoutParams(
														dm.widthPixels
																* (numColumns * 95)
																/ DensityUtil.px2dip(
																mContext,
																dm.widthPixels),
														DensityUtil.dip2px(
																mContext, 95));
												linearLayout_gridtableLayout
														.setLayoutParams(layoutParams);
												tablegrid.setNumColumns(numColumns);
												headAdapter.notifyDataSetChanged();
											}
										});

									}
								}
								// The dialog is dismissed whether or not the upload produced a
								// picture.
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
		// Any exception in the pick branch is caught and printed before the superclass call.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		if (view == topLeft) {
			finish();
		} else if (view == topView) {
			try {
				// Scrolls the outer ScrollView to the top and closes every input surface.
				sc_view.getRefreshableView().scrollTo(0, 0);
				isEmojiShow = false;
				// 隐藏表情
				rl_top_keyboard.setVisibility(View.GONE);
				ll_face_contain.setVisibility(View.GONE);
				ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view == iv_emoticons_choose) {
			// Opens the emoji panel with the keyboard hidden; INVISIBLE keeps the emoji button's
			// layout space while the keyboard button takes its place.
			isEmojiShow = true;
			ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
			iv_emoticons_choose.setVisibility(View.INVISIBLE);
			iv_keyboard_choose.setVisibility(View.VISIBLE);
			ll_face_contain.setVisibility(View.VISIBLE);
		} else if (view == iv_keyboard_choose) {
			showKeyBoard();
		} else if (view == iv_friend_addpic) {
			// Shows or hides the strip of attached pictures.
			if (hsv_pics.getVisibility() == View.VISIBLE) {
				hsv_pics.setVisibility(View.GONE);
			} else {
				hsv_pics.setVisibility(View.VISIBLE);
			}
		} else if (view == friend_tv_replay) {
			// Sends the draft as a reply to the post or to a reply, depending on replyType, with
			// any attached pictures.
			String content = friend_edt_content.getText().toString();
			// Text counts as empty once spaces are removed; other whitespace is kept.
			if (content.replace(" ", "").equals("")) {
				// Empty text with only the add tile is refused; empty text with pictures is sent
				// with a default caption.
				if(headlist.size() == 1) {
					DialogUtil.showToast(mContext, "回复内容不能为空");
					return;
				}
				content = "分享图片";//当发送内容为空时默认发送分享图片
			}
			String images = "";
			// Builds "imageUrl,smallUrl" pairs joined by ";" and skips the trailing add tile. For
			// example, two pictures give "a,as;b,bs" once the last ";" is cut off.
			if (headlist.size() > 1) {
				for (int i = 0; i < headlist.size() - 1; i++) {
					images += headlist.get(i).getImageUrl() + ","
							+ headlist.get(i).getSmallUrl() + ";";
				}
				// 去掉最后的分号
				images = images.substring(0, images.length() - 1);
				// The attachments are reset to just the add tile before the request is answered.
				headlist.clear();
				ToolsUtil.add(headlist);
				headAdapter.notifyDataSetChanged();
			}


			// The reply dialog can be dismissed by touching outside it.
			if (pd != null && !pd.isShowing()) {
				pd = pd.show(mContext, "正在提交回复...", true, null);
				pd.setCanceledOnTouchOutside(true);
			}
			String md5 = "";// 校验token
			String url = "";// 接口
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", content);
			// A missing or empty friend ID falls back to the fixed user ID, which is used in both
			// the body and the token.
			String speekUserId = SharedUtil.getFriendId(mContext);
			if (speekUserId == null || speekUserId.equals("")) {
				speekUserId = "10009";
			}
			map.put("userID", speekUserId);
			map.put("images", images);
			// replyType 0 uses the post endpoint with talkID, and any other value uses the reply
			// endpoint with replyID; speekId fills whichever key applies.
			if (replyType == 0) {
				md5 = MD5Util.md5To32("AddTalkReply_"
						+ speekUserId + "_SALT_PLACEHOLDER");
				url = URL.AddTalkReply;
				map.put("talkID", speekId);
			} else {
				md5 = MD5Util.md5To32("AddReplyReply_"
						+ speekUserId + "_SALT_PLACEHOLDER");
				url = URL.AddReplyReply;
				map.put("replyID", speekId);
			}
			map.put("token", md5);
			// The response listener updates the row held in viewMap under "reply", not the whole
			// list.
			PostResquest prdata = new PostResquest(map, Method.POST, url,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							response = NetUtil.JSONTokener(response);
							// The first element of the parsed result must equal "1" for success; a
							// null result counts as failure.
							String[] result = ParserJson
									.getCreateGroupResult(response);
							// 成功
							if (result != null && result[0].equals("1")) {
								// 点击回复按钮的位置
								final FriendSpeakAdapter.ViewHolder holder = (FriendSpeakAdapter.ViewHolder) viewMap
										.get("reply").getTag();
								// 根布局
								holder.ll_rootView
										.measure(
												View.MeasureSpec.makeMeasureSpec(
														mContext.getResources()
																.getDisplayMetrics().widthPixels,
														View.MeasureSpec.EXACTLY),
												0);
								// Row height before the new reply, the baseline for adjusting the
								// outer list.
								final int before = holder.ll_rootView
										.getMeasuredHeight();// 如果高度没变不需要重新设置listview高度
								// Forces the reply list visible, since this might be the post's
								// first reply.
								holder.lv_replay_list
										.setVisibility(View.VISIBLE);
								ViewGroup.LayoutParams para = holder.lv_replay_list
										.getLayoutParams();
								// 刷新回复列表
								if (para.height < 0) {
									// A negative height (the MATCH_PARENT or WRAP_CONTENT
									// constant) is reset to 0 before the list is re-measured.
									para.height = 0;
								}
								// Appends the reply parsed from the response to replyBean and
								// gives the list a new adapter over the grown list.
								ArrayList<ReplyBean> replies = replyBean
										.getReplies();
								replies.add(ParserJson
										.getReplyBean(response));
								replyBean.setReplies(replies);
								// The new adapter is tied to tempPosition so that taps inside it
								// target the same post.
								ReplyAdapter replyAdapter = new ReplyAdapter(
										mContext, replies, holder,
										replyBean, tempPosition);
								holder.lv_replay_list
										.setAdapter(replyAdapter);
								// With the like row hidden, the reply list gets 5 dp of top
								// padding, so 5 dp is added to its measured height.
								if (holder.ll_love_users.getVisibility() == View.GONE) {
									setReplyListHeight(
											holder.lv_replay_list,
											replyAdapter, true);
								} else {
									setReplyListHeight(
											holder.lv_replay_list,
											replyAdapter, false);
								}

								// 刷新赞和评论的状态
								speakAdapter.setReplyLoveState(holder);

								// 重新设置高度
								lv_friendspeak.postDelayed(new Runnable() {

									@Override
									public void run() {
										// 设置高度
										speakAdapter.setListHeight(holder,
												before);
									}
								}, 200);
								// After success the input bar, emoji panel and keyboard are closed
								// and the draft text is cleared.
								isEmojiShow = false;
								// 隐藏表情
								rl_top_keyboard.setVisibility(View.GONE);
								ll_face_contain.setVisibility(View.GONE);
								ToolsUtil.hideSoftKeyboard(mContext,
										friend_edt_content);
								// The cleared text is empty, so the emoji check in the text
								// watcher has no inserted characters to scan.
								friend_edt_content.setText("");
							} else {// 失败

								DialogUtil.showToast(mContext,
										"回复失败，请稍后重试");
							}
							// The dialog closes on both success and failure.
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network errors show the shared error message; the draft text stays in place.
					PostResquest.showError(mContext);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			});
			SCApplication.mQueue.add(prdata);
		}
	}

	private void showKeyBoard() {
		// isBottom is only set here.
		isBottom = true;
		// The 100 ms delay lets the preceding visibility changes settle before focus is requested
		// and the keyboard is shown.
		friend_edt_content.postDelayed(new Runnable() {
			@Override
			public void run() {
				isEmojiShow = true;
				friend_edt_content.setFocusable(true);
				friend_edt_content.setFocusableInTouchMode(true);
				friend_edt_content.requestFocus();
				CharSequence text = friend_edt_content.getText();
				// Moves the cursor to the end of the existing draft.
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				InputMethodManager imm = (InputMethodManager) friend_edt_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Flag 0 requests the keyboard without forcing it.
				imm.showSoftInput(friend_edt_content, 0);
			}
		}, 100);
	}

	/**
	 * Adapter
	 */
	public class FriendSpeakAdapter extends BaseAdapter {
		/**
		 * Created once from the context passed to the constructor.
		 */
		private LayoutInflater inflater;

		/**
		 * The list argument is not stored; every method reads the activity's list field.
		 */
		public FriendSpeakAdapter(Context c, ArrayList<FriendSpeakBean> mlist) {
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as 0 rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// A null observer is ignored instead of being passed to the superclass.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		/**
		 * Binds one post: its header text and links by talk type, pictures, author, content
		 * folding, like row, replies and every tap handler. It binds only rows not yet marked
		 * isreflesh.
		 */
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder viewholder = null;
			try {
				// A recycled view carries its ViewHolder as its tag; a new view is inflated and
				// its children are looked up once.
				if (convertView != null) {
					viewholder = (ViewHolder) convertView.getTag();
				} else {
					viewholder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.friendspeak_info_test, null);
					viewholder.user_head = (ImageView) convertView
							.findViewById(R.id.user_head);
					viewholder.tv_friendname = (TextView) convertView
							.findViewById(R.id.tv_friendname);
					viewholder.tv_talkTime = (TextView) convertView
							.findViewById(R.id.tv_talkTime);
					viewholder.tv_device = (TextView) convertView
							.findViewById(R.id.tv_device);
					viewholder.ll_wenzhang = (LinearLayout) convertView
							.findViewById(R.id.ll_wenzhang);
					viewholder.rl_cai = (LinearLayout) convertView
							.findViewById(R.id.rl_cai);
					viewholder.rl_ding = (LinearLayout) convertView
							.findViewById(R.id.rl_ding);
					viewholder.tv_book_msg = (TextView) convertView
							.findViewById(R.id.tv_book_msg);
					viewholder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					// Content starts capped at 13 lines with an end ellipsis; the pre-draw check
					// later sets 1, 6 or 12.
					viewholder.tv_content.setMaxLines(13);
					viewholder.tv_content.setEllipsize(TextUtils.TruncateAt
							.valueOf("END"));
					viewholder.iv_wenzhang = (ImageView) convertView
							.findViewById(R.id.iv_wenzhang);
					viewholder.tv_wenzhang = (TextView) convertView
							.findViewById(R.id.tv_wenzhang);
					viewholder.tv_replay = (TextView) convertView
							.findViewById(R.id.tv_replay);
					viewholder.tv_ding_num = (TextView) convertView
							.findViewById(R.id.tv_ding_num);
					viewholder.tv_cai_num = (TextView) convertView
							.findViewById(R.id.tv_cai_num);
					viewholder.ll_rootView = (LinearLayout) convertView
							.findViewById(R.id.ll_rootView);
					viewholder.iv_pic_single = (ImageView) convertView
							.findViewById(R.id.iv_pic_single);
					viewholder.hs_pics = (FrameLayout) convertView
							.findViewById(R.id.hs_pics);
					viewholder.iv_button = (ImageView) convertView
							.findViewById(R.id.iv_button);
					viewholder.ll_love_users = (LinearLayout) convertView
							.findViewById(R.id.ll_love_users);
					viewholder.tv_love_users = (TextView) convertView
							.findViewById(R.id.tv_love_users);
					viewholder.middle_line = convertView
							.findViewById(R.id.middle_line);
					viewholder.ll_love_replay = (LinearLayout) convertView
							.findViewById(R.id.ll_love_replay);
					viewholder.tv_cutoff = (TextView) convertView
							.findViewById(R.id.tv_cutoff);
					viewholder.tablegrid = (GridView) convertView
							.findViewById(R.id.tablegrid);
					viewholder.linearLayout_gridtableLayout = (LinearLayout) convertView
							.findViewById(R.id.linearLayout_gridtableLayout);
					viewholder.tv_up_down = (TextView) convertView
							.findViewById(R.id.tv_up_down);
					viewholder.lv_replay_list = (ListView) convertView
							.findViewById(R.id.lv_replay_list);
					convertView.setTag(viewholder);
				}
				// Also reached for recycled rows; marked rows skip the binding block and return
				// the view as it is.
				final FriendSpeakBean bean = list.get(position);
				// Binding happens only while isreflesh is false, which is before the 500 ms
				// marking after a load.
				if (bean != null && !bean.isIsreflesh()) {
					// The talk type picks the header text, the link spans and which picture or
					// article views show.
					if (bean.getTalkType().equals("纠错")) {//纠错

						viewholder.ll_wenzhang.setVisibility(View.GONE);
						viewholder.iv_pic_single.setVisibility(View.GONE);
						viewholder.hs_pics.setVisibility(View.GONE);

						// A productPlat of "1" shows the page header and the excerpt, and "3"
						// shows the question header with an extra link.
						if(bean.getProductPlat().equals("1")){//图书纠错
							// The excerpt view shows only when the cut-out text is non-empty.
							if(bean.getCutOut() == null || bean.getCutOut().equals("")){
								viewholder.tv_cutoff.setVisibility(View.GONE);
							}else{
								viewholder.tv_cutoff.setVisibility(View.VISIBLE);
								viewholder.tv_cutoff.setText(bean.getCutOut());
							}
							viewholder.tv_book_msg
								.setText(Html
										.fromHtml("<font color=#cc0000>["
												+ bean.getTalkType()
												+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
												+ bean.getProductName()
												+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
												+ bean.getPage()
												+ "</font><font color=#000000>页有问题：</font>"));
							// The header is built again as a SpannableString so a ClickableSpan
							// can sit on the product name; it replaces the plain text set just
							// above.
							final SpannableString temp = new SpannableString(
									Html.fromHtml("<font color=#cc0000>["
											+ bean.getTalkType()
											+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
											+ bean.getProductName()
											+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
											+ bean.getPage()
											+ "</font><font color=#000000>页有问题：</font>"));
							// Tapping the name opens the ebook detail for the product ID.
							// updateDrawState paints the link blue with no underline or shadow.
							ClickableSpan bookSpan = new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									OpenActivityUtils.openEbookDetail(mContext, bean.getProductID());
								}

								// 重写此方法可去除下划线
								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(SpeekListActivity.this.getResources()
											.getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}
							};
							// The rendered prefix "[" + two-character type + "]" + two
							// non-breaking spaces + "“" is 7 characters, so the product name runs
							// from 7 to 7 + its length.
							temp.setSpan(bookSpan, 7, bean.getProductName()
									.length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

							viewholder.tv_book_msg.setText(temp);
							viewholder.tv_book_msg
									.setMovementMethod(LinkMovementMethod.getInstance());
						}else if (bean.getProductPlat().equals("3")) {//题库纠错
							//试题解析
							viewholder.tv_cutoff.setVisibility(View.GONE);
							// This plain text is set first so that its rendered length can be read
							// further down.
							viewholder.tv_book_msg
									.setText(Html
											.fromHtml("<font color=#cc0000>["
													+ bean.getTalkType()
													+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
													+ bean.getProductName()
													+ "</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font><font color=#0066cc>查看该试题</font><font color=#000000>）：</font>"));
							final String s1 = "<font color=#cc0000>["
									+ bean.getTalkType()
									+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
									+ bean.getProductName()
									+ "</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font><font color=#0066cc>查看该试题</font><font color=#000000>）：</font>";
							// s1 is the same markup, now turned into a spannable for the two
							// links.
							final SpannableString temp = new SpannableString(
									Html.fromHtml(s1));
							// Opens QuestionDetailActivity with the paper and question IDs.
							ClickableSpan questionSpan = new ClickableSpan() {// 试题
								@Override
								public void onClick(View widget) {
									Intent intent = new Intent(mContext,
											QuestionDetailActivity.class);
									intent.putExtra("paperID", bean.getPaperID());
									intent.putExtra("questionID",
											bean.getQuestionID());
									intent.putExtra("LEFT_TITLE", "返回");
									mContext.startActivity(intent);
								}

								// 重写此方法可去除下划线
								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(SpeekListActivity.this
											.getResources().getColor(
													R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}
							};
							// The product-name link opens the question bank detail by product ID.
							ClickableSpan tkSpan = new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									OpenActivityUtils.openTkDetail(mContext, bean.getProductID());
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(SpeekListActivity.this
											.getResources().getColor(
													R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}
							};
							// Uses the rendered text, without tags, so the offsets match the
							// spannable.
							String s2 = viewholder.tv_book_msg.getText()
									.toString();
							// The question link "查看该试题" is 5 characters and is followed by "）：",
							// so it spans from length-7 to length-2.
							temp.setSpan(questionSpan, s2.length() - 7,
									s2.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							// Same 7-character offset as the other headers, since the type is
							// again two characters.
							temp.setSpan(tkSpan, 7, bean.getProductName()
									.length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

							viewholder.tv_book_msg.setText(temp);
							viewholder.tv_book_msg
									.setMovementMethod(LinkMovementMethod
											.getInstance());
						}
					} else if (bean.getTalkType().equals("评论")) {//评论
						viewholder.ll_wenzhang.setVisibility(View.GONE);
						viewholder.iv_pic_single.setVisibility(View.GONE);
						viewholder.hs_pics.setVisibility(View.GONE);
						viewholder.tv_cutoff.setVisibility(View.GONE);

						viewholder.tv_book_msg
								.setText(Html
										.fromHtml("<font color=#cc0000>["
												+ bean.getTalkType()
												+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
												+ bean.getProductName()
												+ "</font><font color=#000000>”&nbsp;&nbsp;评论说：</font>"));
						// A comment header has only the product link; no page number or excerpt.
						final SpannableString temp = new SpannableString(
								Html.fromHtml("<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
										+ bean.getProductName()
										+ "</font><font color=#000000>”&nbsp;&nbsp;评论说：</font>"));
						// The link opens the ebook detail for productPlat "1" and the question
						// bank detail for anything else.
						ClickableSpan productSpan = new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								// productPlat is read when the tap happens, not when the row is
								// bound.
								if(bean.getProductPlat().equals("1")){
									OpenActivityUtils.openEbookDetail(mContext, bean.getProductID());
								}else{
									OpenActivityUtils.openTkDetail(mContext, bean.getProductID());
								}

							}

							// 重写此方法可去除下划线
							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(SpeekListActivity.this.getResources()
										.getColor(R.color.info_blue));
								ds.setUnderlineText(false);
								ds.clearShadowLayer();
							}
						};
						// Same offset rule: seven prefix characters before the product name.
						temp.setSpan(productSpan, 7, bean.getProductName()
								.length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						viewholder.tv_book_msg.setText(temp);
						viewholder.tv_book_msg
								.setMovementMethod(LinkMovementMethod
										.getInstance());
					} else if (bean.getTalkType().equals("笔记")) {// 笔记
						viewholder.ll_wenzhang.setVisibility(View.GONE);
						viewholder.iv_pic_single.setVisibility(View.GONE);
						viewholder.hs_pics.setVisibility(View.GONE);
						// Notes show the excerpt only when one is present.
						if(bean.getCutOut() == null || bean.getCutOut().equals("")){
							viewholder.tv_cutoff.setVisibility(View.GONE);
						}else{
							viewholder.tv_cutoff.setVisibility(View.VISIBLE);
							viewholder.tv_cutoff.setText(bean.getCutOut());
						}
						viewholder.tv_book_msg
								.setText(Html
										.fromHtml("<font color=#cc0000>["
												+ bean.getTalkType()
												+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
												+ bean.getProductName()
												+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
												+ bean.getPage()
												+ "</font><font color=#000000>页做了笔记：</font>"));
						final SpannableString temp = new SpannableString(
								Html.fromHtml("<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
										+ bean.getProductName()
										+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
										+ bean.getPage()
										+ "</font><font color=#000000>页做了笔记：</font>"));
						ClickableSpan bookSpan = new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								OpenActivityUtils.openEbookDetail(mContext, bean.getProductID());
							}

							// 重写此方法可去除下划线
							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(SpeekListActivity.this.getResources()
										.getColor(R.color.info_blue));
								ds.setUnderlineText(false);
								ds.clearShadowLayer();
							}
						};
						// The two-character "笔记" type keeps the product name at offset 7.
						temp.setSpan(bookSpan, 7, bean.getProductName()
								.length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						viewholder.tv_book_msg.setText(temp);
						viewholder.tv_book_msg
								.setMovementMethod(LinkMovementMethod
										.getInstance());
					} else if (bean.getTalkType().equals("求助")) {// 求助
						// Help requests have only a type tag in the header; their pictures are
						// laid out below.
						viewholder.tv_cutoff.setVisibility(View.GONE);
						viewholder.ll_wenzhang.setVisibility(View.GONE);
						viewholder.tv_book_msg
								.setText(Html
										.fromHtml("<font color=#cc0000>["
												+ bean.getTalkType()
												+ "]&nbsp;&nbsp;</font>"));
						// Cell width is a third of the screen minus (headwidth + 60) dp. For
						// example, on a 1080 px screen at density 3: (1080 − 324) / 3 = 252 px.
						int width = (dm.widthPixels
								- DensityUtil.dip2px(mContext, (headwidth + 60))) / 3;
						// Every images entry is a "large,small" pair separated by a comma.
						int piccount = bean.getImages().size();
						if (piccount == 0) {
							viewholder.iv_pic_single.setVisibility(View.GONE);
							viewholder.hs_pics.setVisibility(View.GONE);
						} else {
							if (piccount == 1) {
								viewholder.iv_pic_single
										.setVisibility(View.VISIBLE);
								viewholder.hs_pics.setVisibility(View.GONE);
								// A single picture shows its small URL (index 1); tapping it opens
								// the large one (index 0).
								String url = bean.getImages().get(0);
								final String[] urls = url.split(",");
								mImageLoader.displayImage(urls[1],
										viewholder.iv_pic_single, options2);
							} else {
								// Exactly four pictures use a 2×2 grid in a square container 2 ×
								// width + 30 px wide.
								if (piccount == 4) {
									viewholder.iv_pic_single
											.setVisibility(View.GONE);
									viewholder.hs_pics
											.setVisibility(View.VISIBLE);
									// The 30 px leaves room for the grid spacing around two cells.
									LayoutParams layoutParams = new LayoutParams(
											width * 2 + 30, width * 2 + 30);
									viewholder.linearLayout_gridtableLayout
											.setLayoutParams(layoutParams);
									viewholder.tablegrid.setNumColumns(2);
									viewholder.tablegrid.setColumnWidth(width);
									PicAdapter picAdapter = new PicAdapter(
											mContext, bean.getImages(), width);
									viewholder.tablegrid.setAdapter(picAdapter);
								} else {// 3列
									viewholder.iv_pic_single
											.setVisibility(View.GONE);
									viewholder.hs_pics
											.setVisibility(View.VISIBLE);
									// rows is n/3 rounded up. For example, 5 pictures give (5 − 1)
									// / 3 + 1 = 2 rows, and the height is 2 × width + 10 × 3.
									int rows = (piccount - 1) / 3 + 1;
									// Three columns need 3 × width + 40 px of width.
									LayoutParams layoutParams = new LayoutParams(
											width * 3 + 40, width * rows
											+ 10 * (rows + 1));
									viewholder.linearLayout_gridtableLayout
											.setLayoutParams(layoutParams);
									viewholder.tablegrid.setNumColumns(3);
									viewholder.tablegrid.setColumnWidth(width);
									PicAdapter picAdapter = new PicAdapter(
											mContext, bean.getImages(), width);
									viewholder.tablegrid.setAdapter(picAdapter);
								}

							}
						}

					} else if (bean.getTalkType().equals("说说")) {
						viewholder.tv_cutoff.setVisibility(View.GONE);
						viewholder.tv_book_msg
								.setText(Html
										.fromHtml("<font color=#cc0000>["
												+ bean.getTalkType()
												+ "]&nbsp;&nbsp;</font>"));
						// A status post with a non-empty cut-out becomes an article card; the
						// cut-out is later opened as the article URL.
						if (!bean.getCutOut().equals("")) {
							viewholder.ll_wenzhang.setVisibility(View.VISIBLE);
							viewholder.iv_pic_single.setVisibility(View.GONE);
							viewholder.hs_pics.setVisibility(View.GONE);
							String[] urls;
							// The article thumbnail uses the first image's index 0 part and is set
							// only when images exist.
							if (bean.getImages() != null
									&& bean.getImages().size() > 0) {
								// split on "," yields the large URL at index 0.
								urls = bean.getImages().get(0).split(",");
								mImageLoader.displayImage(urls[0],
										viewholder.iv_wenzhang, options2);
							}
							// The card title is the product name, or empty.
							String listname = bean.getProductName();
							if (listname != null && !listname.equals("")) {
								viewholder.tv_wenzhang.setText(listname);
							} else {
								viewholder.tv_wenzhang.setText("");
							}
						} else {
							viewholder.ll_wenzhang.setVisibility(View.GONE);
							// Without an article, status posts use the same picture layout as help
							// requests.
							int width = (dm.widthPixels
									- DensityUtil
									.dip2px(mContext, (headwidth + 60))) / 3;
							int piccount = bean.getImages().size();
							if (piccount == 0) {
								viewholder.iv_pic_single
										.setVisibility(View.GONE);
								viewholder.hs_pics.setVisibility(View.GONE);
							} else {
								if (piccount == 1) {
									viewholder.iv_pic_single
											.setVisibility(View.VISIBLE);
									viewholder.hs_pics.setVisibility(View.GONE);
									String url = bean.getImages().get(0);
									final String[] urls = url.split(",");
									// The single picture shows its small URL.
									mImageLoader
											.displayImage(urls[1],
													viewholder.iv_pic_single,
													options2); // 显示小图
								} else {
									// Four pictures again use the 2×2 layout.
									if (piccount == 4) {
										viewholder.iv_pic_single
												.setVisibility(View.GONE);
										viewholder.hs_pics
												.setVisibility(View.VISIBLE);
										LayoutParams layoutParams = new LayoutParams(
												width * 2 + 30, width * 2 + 30);
										viewholder.linearLayout_gridtableLayout
												.setLayoutParams(layoutParams);
										viewholder.tablegrid.setNumColumns(2);
										viewholder.tablegrid
												.setColumnWidth(width);
										PicAdapter picAdapter = new PicAdapter(
												mContext, bean.getImages(),
												width);
										viewholder.tablegrid
												.setAdapter(picAdapter);
									} else {// 3列
										viewholder.iv_pic_single
												.setVisibility(View.GONE);
										viewholder.hs_pics
												.setVisibility(View.VISIBLE);
										// Other counts use three columns with the rounded-up row
										// count.
										int rows = (piccount - 1) / 3 + 1;
										LayoutParams layoutParams = new LayoutParams(
												width * 3 + 40, width * rows
												+ 10 * (rows + 1));
										viewholder.linearLayout_gridtableLayout
												.setLayoutParams(layoutParams);
										viewholder.tablegrid.setNumColumns(3);
										viewholder.tablegrid
												.setColumnWidth(width);
										PicAdapter picAdapter = new PicAdapter(
												mContext, bean.getImages(),
												width);
										viewholder.tablegrid
												.setAdapter(picAdapter);
									}

								}
							}

						}
					}
					// User ID "0" shows the launcher icon and a fixed display name instead of a
					// loaded avatar.
					if (bean.getUserID().equals("0")) {
						viewholder.user_head
								.setImageResource(R.drawable.ic_launch);
						viewholder.tv_friendname.setText("知行");
					} else {
						mImageLoader.displayImage(bean.getUserHead(),
								viewholder.user_head, options1);
						viewholder.tv_friendname.setText(bean.getNickName());
					}
					viewholder.tv_talkTime.setText(bean.getTalkTime());
					// A non-empty address takes the place of the device text.
					if(bean.getAddress() != null && !bean.getAddress().equals("")){
						viewholder.tv_device.setText(bean.getAddress());
					}else {
						viewholder.tv_device.setText(bean.getDevice());
					}

					/**
					 * 显示说说内容和查看全文
					 */

					String content = bean.getContent();

					// ToolsUtil.replaceEmoji turns the stored content into a spannable that is
					// shown in full before folding.
					SpannableString spannableString = ToolsUtil.replaceEmoji(
							mContext, content);

					viewholder.tv_content.setText(spannableString);

					// 计算ListView根布局高度
					final ViewHolder holder = viewholder;
					// The pre-draw listener decides folding only once per bean, when the line
					// count is known; startMeasure guards repeats.
					convertView.getViewTreeObserver().addOnPreDrawListener(
							new ViewTreeObserver.OnPreDrawListener() {

								@Override
								public boolean onPreDraw() {
									// Removes itself on the first call so that folding is decided
									// only once per listener.
									holder.ll_rootView.getViewTreeObserver()
											.removeOnPreDrawListener(this);
									// 只在第一次绘制前测量一次
									if (!bean.isStartMeasure()) {
										// Row height before folding, the baseline for the
										// outer-list adjustment.
										holder.ll_rootView
												.measure(
														View.MeasureSpec.makeMeasureSpec(
																mContext.getResources()
																		.getDisplayMetrics().widthPixels,
																View.MeasureSpec.EXACTLY),
														0);
										int before = holder.ll_rootView
												.getMeasuredHeight(); // 改变前的条目高度，用于更新listview高度
										Logger.i("第" + position + "行高度", "" +
												before);

										// More than 12 lines: one gray line that opens
										// AllTextActivity when tapped. 7 to 12 lines: a 全文/收起
										// toggle at 6 or 12 lines. 6 or fewer: no toggle. For
										// example, 9 lines with the label "全文" are capped at 6.
										int measuredLines = holder.tv_content.getLineCount();
										// 超过12行只显示一行，点击查看全文
										if (measuredLines > 12) {
											// Long content collapses to one line with a gray
											// background, and its toggle is hidden.
											holder.tv_content.setMaxLines(1);
											holder.tv_content
													.setBackgroundColor(mContext
															.getResources()
															.getColor(
																	R.color.gray_replay));
											holder.tv_up_down
													.setVisibility(View.GONE);
											// 查看全文
											holder.tv_content
													.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															try {
																// Opens the full text in its own screen, with a
																// back-labelled title.
																Intent intent = new Intent(
																		mContext,
																		AllTextActivity.class);
																intent.putExtra(
																		"content",
																		bean.getContent());
																intent.putExtra(
																		"LEFT_TITLE",
																		"返回");
																mContext.startActivity(intent);
															} catch (Exception e) {
																e.printStackTrace();
															}

														}
													});
											// 重新设置高度
											lv_friendspeak.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															// After 200 ms the row is re-measured and the outer
															// list height is shifted by the difference.
															holder.tv_content
																	.setVisibility(View.VISIBLE);
															// 设置高度
															setListHeight(holder,
																	before);
														}
													}, 200);
										} else if (measuredLines > 6) {
											// The toggle label decides the starting cap, so a
											// recycled "收起" label keeps 12 lines.
											holder.tv_up_down
													.setVisibility(View.VISIBLE);
											// 判断全文和收起文本
											if (holder.tv_up_down.getText()
													.toString().equals("全文")) {
												holder.tv_content
														.setMaxLines(6);
											} else {
												holder.tv_content
														.setMaxLines(12);
											}

											// 重新设置高度
											lv_friendspeak.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															holder.tv_content
																	.setVisibility(View.VISIBLE);
															// 设置高度
															setListHeight(holder,
																	before);
														}
													}, 200);
										} else {
											// Short content needs no toggle.
											holder.tv_up_down
													.setVisibility(View.GONE);
											holder.tv_content.setMaxLines(6);
											holder.tv_content.setVisibility(View.VISIBLE);
										}
										// Marks this post so a later pre-draw does not fold it
										// again.
										list.get(position).setStartMeasure(true);
									}
									return true;
								}
							});

					// 收起和全文
					viewholder.tv_up_down.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Row height before the toggle.
							holder.ll_rootView
									.measure(
											View.MeasureSpec.makeMeasureSpec(
													mContext.getResources()
															.getDisplayMetrics().widthPixels,
													View.MeasureSpec.EXACTLY),
											0);
							final int before = holder.ll_rootView
									.getMeasuredHeight();

							// 查看全文
							if (holder.tv_up_down.getText().toString()
									.equals("全文")) {
								holder.tv_up_down.setText("收起");
								holder.tv_content.setMaxLines(12);
							} else {
								holder.tv_up_down.setText("全文");
								holder.tv_content.setMaxLines(6);
							}
							// 重新设置高度
							lv_friendspeak.postDelayed(new Runnable() {
								@Override
								public void run() {
									// 设置高度
									setListHeight(holder, before);
								}
							}, 200);
						}
					});

					// 点赞和踩数量
					viewholder.tv_ding_num.setText(String.valueOf(bean.getGood()));
					viewholder.tv_cai_num.setText(String.valueOf(bean.getBad()));

					// Builds the like row before setReplyLoveState reads its visibility.
					refleshLove(bean, viewholder, position);

					// 点击时触发
					viewholder.ll_rootView
							.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									// Touching a row closes the input bar and popup only when one
									// is open. It returns false so clicks still fire.
									if (rl_top_keyboard.getVisibility() == View.VISIBLE
											|| ll_love_speek.getVisibility() == View.VISIBLE) {
										friend_edt_content.post(new Runnable() {

											@Override
											public void run() {
												isEmojiShow = false;
												// 隐藏表情
												rl_top_keyboard
														.setVisibility(View.GONE);
												ll_face_contain
														.setVisibility(View.GONE);
												ToolsUtil.hideSoftKeyboard(
														mContext,
														friend_edt_content);
												ll_love_speek
														.setVisibility(View.GONE);
											}
										});
									}
									// Not consuming the touch lets the row's click listeners run.
									return false;
								}
							});

					// 设置赞
					viewholder.iv_button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Toggles the like/comment popup beside the tapped button; any
							// exception while placing it is dropped.
							try {
								// 已经弹出了就取消
								if (speekposition == position
										&& ll_love_speek.getVisibility() == View.VISIBLE) {
									ll_love_speek
											.setVisibility(View.GONE);
								} else {
									int location[] = new int[2];// xy
									// Screen coordinates of the button, used to place the popup.
									v.getLocationOnScreen(location);
									// 显示不同的语句
									if (bean.isLove()) {
										tv_love.setText("取消");
									} else {
										tv_love.setText("赞");
									}
									// INVISIBLE lets the popup take on a measured size before it
									// is placed.
									ll_love_speek
											.setVisibility(View.INVISIBLE);
									// After 100 ms, the popup's width and height are known.
									ll_love_speek.postDelayed(
											new Runnable() {

												@Override
												public void run() {
													// Keeps the popup's own size and moves only its
													// margins.
													RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
															ll_love_speek.getWidth(),
															ll_love_speek.getHeight());
													// Left margin is the button's x minus 180 dp, so the
													// popup opens to the left of the button.
													para.leftMargin = location[0]
															- DensityUtil.dip2px(
															mContext,
															180);
													// Top margin is the button's y minus 5 dp minus the
													// status bar height, which turns screen y into the
													// content's coordinates.
													para.topMargin = location[1]
															- DensityUtil.dip2px(
															mContext,
															5)
															- ViewUtil.getStatusBarHeight(mContext);
													ll_love_speek
															.setLayoutParams(para);
													// The selection fields are set only here, so rl_love
													// and rl_speek act on the post whose popup was last
													// placed.
													speekholder = holder;
													speekbean = bean;
													speekposition = position;
													ll_love_speek.setVisibility(View.VISIBLE);
												}
											}, 100);
								}
							} catch (Exception e) {
							}

						}
					});

					// 回复列表点击
					viewholder.ll_rootView
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
								}
							});

					// 重新设置高度
					if (bean.getReplies() != null
							&& bean.getReplies().size() > 0) {
						// Posts with replies get a fresh ReplyAdapter and a fixed list height.
						viewholder.lv_replay_list.setVisibility(View.VISIBLE);
						ReplyAdapter replyAdapter = new ReplyAdapter(mContext,
								bean.getReplies(), viewholder, bean, position);
						viewholder.lv_replay_list.setAdapter(replyAdapter);
						// The 5 dp extra applies when the like row is hidden, matching the padding
						// setReplyLoveState gives.
						if (viewholder.ll_love_users.getVisibility() == View.GONE) {
							setReplyListHeight(viewholder.lv_replay_list,
									replyAdapter, true);
						} else {
							setReplyListHeight(viewholder.lv_replay_list,
									replyAdapter, false);
						}
					} else {
						// With no replies the list is hidden, and setReplyLoveState then sets the
						// divider and container.
						viewholder.lv_replay_list.setVisibility(View.GONE);
					}

					// 刷新回复列表
					setReplyLoveState(viewholder);

					// 跳转
					viewholder.user_head
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									OpenUserDetail(bean.getUserID(),
											bean.getUserHead());
								}
							});
					viewholder.tv_friendname
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									OpenUserDetail(bean.getUserID(),
											bean.getUserHead());
								}
							});
					// Opens PicListActivity with every image pair and the tapped index.
					viewholder.tablegrid
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
														View view, int position, long id) {
									// This local list shadows the activity field.
									ArrayList<String> list = bean.getImages();
									Intent intent = new Intent();
									intent.putExtra("list", list);
									intent.putExtra("position", position);
									intent.setClass(mContext,
											PicListActivity.class);
									mContext.startActivity(intent);
									mContext.overridePendingTransition(R.anim.slide_in_from_right,
											R.anim.slide_out_to_left);// 图片

								}
							});
					viewholder.iv_pic_single
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Opens the large URL from the first image pair.
									String url = bean.getImages().get(0);
									final String[] urls = url.split(",");
									Intent intent = new Intent();
									intent.putExtra("path", urls[0]);
									intent.setClass(mContext,
											SeeImgActivity.class);
									mContext.startActivity(intent);
									mContext.overridePendingTransition(R.anim.slide_in_from_right,
											R.anim.slide_out_to_left);
								}
							});
					viewholder.tv_replay
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens the input bar for a reply to the post with no nickname
									// hint, then stores the target for the send handler.
									userTalkReply(bean.getTalkID(), bean.getTalkType(), "");
									int top = holder.ll_rootView.getTop() + lv_friendspeak.getTop();
									sc_view.getRefreshableView().scrollTo(0, top);
									replyType = 0;
									replyBean = list.get(position);
									tempPosition = position;
									// Stores the row view so the send handler can update its
									// holder.
									viewMap.put("reply", lv_friendspeak.getChildAt(position));
								}
							});
					viewholder.ll_wenzhang
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// cutOut is passed as the article URL; displayShareArticle
									// ignores null or empty values.
									displayShareArticle(bean.getCutOut());
								}
							});
					viewholder.rl_cai.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Down-vote, with a local once-only check per user and post.
							String userID = SharedUtil.getFriendId(mContext);
							if (userID == null || userID.equals("")) {
								userID = "10009";
							}
							String string = SharedUtil.getCai(mContext, userID,
									bean.getTalkID());
							// A stored value of "1" means this user already voted on this post
							// here, so only a notice is shown.
							if (string.equals("1")) {
								DialogUtil.showToast(mContext, "你已经踩过了");
							} else {
								// Records the vote locally before the request so repeat taps are
								// blocked.
								SharedUtil.setCai(mContext, userID,
										bean.getTalkID(), "1");
								// Optimistic count: for example, 4 becomes 5 at once and returns
								// to 4 if the request fails.
								final int goodNum = bean.getBad() + 1;
								bean.setBad(goodNum);
								list.get(position).setBad(goodNum);
								holder.tv_cai_num.setText(String.valueOf(bean
										.getBad()));
								final Map<String, String> pmap = new HashMap<String, String>();
								pmap.put("talkID", bean.getTalkID());
								if (userID.equals("")) {
									userID = "10009";
								}
								pmap.put("userID", userID);
								String AddBadmd5 = MD5Util.md5To32("AddBad_"
										+ userID + "_SALT_PLACEHOLDER");
								pmap.put("token", AddBadmd5);
								// Posts to URL.AddBad; a successful response changes nothing
								// further.
								PostResquest AddBadprdata = new PostResquest(
										pmap, Method.POST, URL.AddBad,
										new Listener<String>() {

											@Override
											public void onResponse(
													String response) {

											}
										}, new ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {
												// On error the local flag is cleared and the bean
												// and label go back to the old count; the list item,
												// being the same bean here, follows.
												SharedUtil.setCai(mContext, pmap.get("userID"), bean.getTalkID(), "");
												bean.setBad(goodNum - 1);
												holder.tv_cai_num.setText(String.valueOf(goodNum - 1));
												PostResquest.showError(mContext);
											}
										});
								SCApplication.mQueue.add(AddBadprdata);
							}
						}
					});
					viewholder.rl_ding.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String userID = SharedUtil.getFriendId(mContext);
							if (userID == null || userID.equals("")) {
								userID = "10009";
							}
							// Up-vote works the same way, with its own stored flag and
							// URL.AddGood.
							String string = SharedUtil.getDing(mContext, userID,
									bean.getTalkID());
							if (string.equals("1")) {
								DialogUtil.showToast(mContext, "你已经顶过了");
							} else {
								SharedUtil.setDing(mContext, userID,
										bean.getTalkID(), "1");
								// For example, 7 becomes 8 at once and returns to 7 if the request
								// fails.
								final int goodNum = bean.getGood() + 1;
								bean.setGood(goodNum);
								list.get(position).setGood(goodNum);
								holder.tv_ding_num.setText(String.valueOf(bean
										.getGood()));
								final Map<String, String> pmap = new HashMap<String, String>();
								pmap.put("talkID", bean.getTalkID());
								if (userID.equals("")) {
									userID = "10009";
								}
								pmap.put("userID", userID);
								String AddBadmd5 = MD5Util.md5To32("AddGood_"
										+ userID + "_SALT_PLACEHOLDER");
								pmap.put("token", AddBadmd5);
								PostResquest AddBadprdata = new PostResquest(
										pmap, Method.POST, URL.AddGood,
										new Listener<String>() {

											@Override
											public void onResponse(
													String response) {

											}
										}, new ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {
												// Rolls back the flag and count on failure.
												SharedUtil.setDing(mContext, pmap.get("userID"), bean.getTalkID(), "");
												bean.setGood(goodNum - 1);
												holder.tv_ding_num.setText(String.valueOf(goodNum - 1));
												PostResquest.showError(mContext);
											}
										});
								SCApplication.mQueue.add(AddBadprdata);
							}
						}
					});

				}
			} catch (Exception e) {
				// An exception anywhere in binding is printed, and the row keeps whatever was set
				// before it.
				e.printStackTrace();
			}
			// Both bound and skipped rows return the same view instance.
			return convertView;
		}

		/**
		 * 条目高度变化后重新设置ListView高度
		 */
		private void setListHeight(ViewHolder holder, int before) {
			// Re-measures the row at exact screen width, then shifts the outer list height by the
			// row's change. For example, an outer height of 3000 with a row going from 400 to 520
			// becomes 3120.
			holder.ll_rootView.measure(View.MeasureSpec.makeMeasureSpec(
					mContext.getResources().getDisplayMetrics().widthPixels,
					View.MeasureSpec.EXACTLY), 0);
			int measuredHeight = holder.ll_rootView.getMeasuredHeight();
			// An unchanged height leaves the outer list alone.
			if (measuredHeight != before) {
				ViewGroup.LayoutParams params = lv_friendspeak.getLayoutParams();
				Logger.i("变更前高度", "" + params.height);
				listHeight = params.height;
				// The list's current LayoutParams height is taken as the base, not the cached
				// listHeight.
				params.height = listHeight - before + measuredHeight;
				lv_friendspeak.setLayoutParams(params);
				listHeight = params.height;
				Logger.i("变更后高度", "" + listHeight);
			}
		}

		/**
		 * Views of one post row, looked up once at inflation and stored as the row's tag; the
		 * activity reads it back through the row's tag.
		 */
		public class ViewHolder {
			// 头像
			private ImageView user_head;
			// 用户名
			private TextView tv_friendname;
			// 时间
			private TextView tv_talkTime;
			// 设备
			private TextView tv_device;
			// 文章布局
			private LinearLayout ll_wenzhang;
			// 踩
			private LinearLayout rl_cai;
			// 顶
			private LinearLayout rl_ding;
			// 说说或笔迹
			private TextView tv_book_msg;
			// 内容
			private TextView tv_content;
			// 图片
			private ImageView iv_wenzhang;
			private TextView tv_wenzhang;
			// 回复
			private TextView tv_replay;
			// 点赞数和踩数
			private TextView tv_ding_num;
			private TextView tv_cai_num;
			// 根布局
			private LinearLayout ll_rootView;
			// 图片
			private ImageView iv_pic_single;
			private FrameLayout hs_pics;
			// 赞按钮
			public ImageView iv_button;
			public LinearLayout ll_love_users;
			public TextView tv_love_users;
			public View middle_line;
			public LinearLayout ll_love_replay;
			// 笔迹切图
			private TextView tv_cutoff;
			private LinearLayout linearLayout_gridtableLayout;
			private GridView tablegrid;
			// 全文
			public TextView tv_up_down;
			// 回复列表
			private ListView lv_replay_list;
		}

		/**
		 * 设置赞回复列表布局位置
		 */
		public void setReplyLoveState(ViewHolder viewholder) {
			// Sets the divider, the like/reply container and the reply-list padding from the two
			// visibilities. A view in the INVISIBLE state matches no branch and leaves things
			// unchanged.
			int love = viewholder.ll_love_users.getVisibility();
			int reply = viewholder.lv_replay_list.getVisibility();
			if (love == View.VISIBLE && reply == View.VISIBLE) {
				viewholder.middle_line.setVisibility(View.VISIBLE);
				viewholder.ll_love_replay.setVisibility(View.VISIBLE);
				viewholder.lv_replay_list.setPadding(0, 0, 0, 0);
			}
			if (love == View.VISIBLE && reply == View.GONE) {
				viewholder.middle_line.setVisibility(View.GONE);
				viewholder.ll_love_replay.setVisibility(View.VISIBLE);
				viewholder.lv_replay_list.setPadding(0, 0, 0, 0);
			}
			// Replies with no likes get 5 dp of top padding; this is why setReplyListHeight adds 5
			// dp in that case.
			if (love == View.GONE && reply == View.VISIBLE) {
				viewholder.ll_love_replay.setVisibility(View.VISIBLE);
				viewholder.middle_line.setVisibility(View.GONE);
				viewholder.lv_replay_list.setPadding(0,
						DensityUtil.dip2px(mContext, 5), 0, 0);
			}
			// With neither likes nor replies, the whole container is hidden.
			if (love == View.GONE && reply == View.GONE) {
				viewholder.middle_line.setVisibility(View.GONE);
				viewholder.ll_love_replay.setVisibility(View.GONE);
				viewholder.lv_replay_list.setPadding(0, 0, 0, 0);
			}
		}

		// 刷新点赞布局
		private void refleshLove(final FriendSpeakBean bean,
								 final ViewHolder viewholder, final int position) {
			// The like row is hidden when the count is 0 or below or the user list is empty.
			if (bean.getLoveCount() <= 0 || bean.getLoveUsers().size() <= 0) {
				viewholder.ll_love_users.setVisibility(View.GONE);
			} else {
				try {
					viewholder.ll_love_users.setVisibility(View.VISIBLE);
					ArrayList<FriendBean> loveUsers = bean.getLoveUsers();
					// 尾巴
					String caution = "";
					// The "and N others" tail uses good, not loveCount, and appears only when good
					// is above 3.
					if (bean.getGood() > 3) {
						caution = "<font color=#000000>等" + bean.getGood()
								+ "人觉得很赞</font>";
					}
					// 最多显示三个人
					String nameWhole = "<font color=#676b95>i</font>";
					String nameWholeTest = "i";
					// Takes up to the first three likers. A comma follows each name except the
					// third or the last.
					for (int i = 0; i < (loveUsers.size() < 3 ? loveUsers.size()
							: 3); i++) {
						String name = loveUsers.get(i).getName();
						if (name != null && !name.equals("")) {
							// Masked exactly as in the like handler.
							if(ToolsUtil.isMobile(name)) {
								name = name.substring(0, 3) + "****" + name.substring(7);
							}
							// 第三个或最后一个不加逗号
							if (i == 2 || i == loveUsers.size() - 1) {
								nameWhole += "<font color=#676b95>" + name
										+ "</font>";
								nameWholeTest += name;
							} else {
								nameWhole += "<font color=#676b95>" + name
										+ "</font><font color=#000000>,</font>";
								nameWholeTest += name + ",";
							}
						}
					}

					// nameWholeTest mirrors the rendered text without font tags, so indexes found
					// in it line up with the spannable.
					nameWhole += caution;
					nameWholeTest += caution;
					// Html.fromHtml removes the font tags, leaving the same characters as
					// nameWholeTest.
					final SpannableString spannableString = new SpannableString(
							Html.fromHtml(nameWhole));

					// Adds a clickable span to each named liker, found by the first occurrence of
					// its masked name.
					for (int i = 0; i < (loveUsers.size() < 3 ? loveUsers.size()
							: 3); i++) {
						final String id = loveUsers.get(i).getId();
						final String name = loveUsers.get(i).getName();
						if (name == null || name.equals("")) {
						} else {
							String temp = name;
							if(ToolsUtil.isMobile(name)) {
								temp = temp.substring(0, 3) + "****" + temp.substring(7);
							}
							ClickableSpan span = new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									OpenUserDetail(id, null);
								}

								// 重写此方法可去除下划线
								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(mContext.getResources()
											.getColor(R.color.blue_name));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}
							};
							// 设置
							int start = nameWholeTest.indexOf(temp);
							int end = start + temp.length();
							spannableString.setSpan(span, start, end,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}

					// 设置图片
					Drawable drawable = getResources().getDrawable(
							R.drawable.iv_loved);
					// The heart drawable is sized 18×18 dp.
					drawable.setBounds(
							0,
							0,
							DensityUtil.dip2px(mContext, 18),
							DensityUtil.dip2px(mContext,
									18));
					ImageSpan imageSpan = new ImageSpan(drawable,
							ImageSpan.ALIGN_BOTTOM);
					// Replaces the "i" at index 0 with the heart.
					spannableString.setSpan(imageSpan, 0, 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewholder.tv_love_users.setText(spannableString);
					viewholder.tv_love_users
							.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 打开文章
	 */
	public void displayShareArticle(String url) {
		// A null or empty URL does nothing; otherwise BookWebActivity opens with a fixed title.
		if (url != null && !url.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.putExtra("title", "文章");
			intent.setClass(mContext, BookWebActivity.class);
			mContext.startActivity(intent);
		}

	}

	/**
	 * 设置高度
	 *
	 * @param listView
	 */
	private void setListHeight(ListView listView, int position) {
		// Sums the heights of rows from position to the end and adds them to listHeight. It calls
		// getView with no recycled view, which binds only beans not yet marked isreflesh.
		FriendSpeakAdapter listAdapter = speakAdapter;
		if (listAdapter != null) {
			int totalHeight = 0;
			// Callers pass 0 for a full re-measure, or the first new index when appending.
			for (int i = position; i < listAdapter.getCount(); i++) {
				// A fresh view is built for each measured row.
				View listItem = listAdapter.getView(i, null, listView);
				if(listItem!=null){
					listItem.measure(
							View.MeasureSpec.makeMeasureSpec(mContext.getResources()
									.getDisplayMetrics().widthPixels,
									View.MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			// Adds one divider per measured row.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// For example, a listHeight of 3000, 10 new rows of 300 px and a 2 px divider give
			// 3000 + 20 + 3000 = 6020.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listView.getCount() - position))
					+ listHeight;
			listView.setLayoutParams(params);
			// The stored listHeight becomes the base for the next append.
			listHeight = params.height;
			Logger.i("ListView高度", "" + listHeight);
		}
	}

	/**
	 * 回复说说或回复
	 */

	public void userTalkReply(final String talkID, final String talkType,
							  String nickName) {

		// Runs through post so it happens after the tap. Replying to the same target keeps the
		// draft and its pictures; a new target clears both and resets the attachments to the add
		// tile.
		rl_top_keyboard.post(new Runnable() {

			@Override
			public void run() {
				// For the same target, the picture strip shows only when real pictures are
				// attached.
				if (talkID != null && talkID.equals(speekId)) {
					if (headlist.size() > 1) {
						hsv_pics.setVisibility(View.VISIBLE);
					}else{
						hsv_pics.setVisibility(View.GONE);
					}
				} else {
					// A new target gets empty text, a hidden strip and just the add tile.
					friend_edt_content.setText("");
					hsv_pics.setVisibility(View.GONE);
					headlist.clear();
					ToolsUtil.add(headlist);
					headAdapter.notifyDataSetChanged();
				}

				// A nickname gives the hint "回复" + nickname + "："; an empty one clears the hint.
				if (!nickName.equals("")) {
					friend_edt_content.setHint("回复" + nickName + "：");
				} else {
					friend_edt_content.setHint("");
				}
				// The target ID and type are stored before the keyboard opens, and the send
				// handler reads them.
				speekId = talkID;
				speekType = talkType;
				showKeyBoard();
			}
		});
	}

	/**
	 * 打开用户详情
	 */
	private void OpenUserDetail(String id, String userheadurl) {
		try {
			if (id == null || id.equals("0")) {// 游客或官方老师
				return;
			}

		} catch (Exception e) {

		}
	}

	/**
	 * 设置回复listview高度
	 *
	 * @param listView
	 */
	private int setReplyListHeight(ListView listView,
								   final ReplyAdapter listAdapter, boolean isAddMargin) {
		// Sums each reply row measured at screen width minus (headwidth + 30) dp, adds 5 dp when
		// isAddMargin is set, applies the total as the list height and returns it. A null adapter
		// gives a height of 0.
		int totalHeight = 0;
		if (listAdapter != null) {
			// Each reply view is built fresh through getView for measuring.
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				if(listItem!=null){
					// The measuring width leaves room for the avatar column and margins.
					listItem.measure(
							View.MeasureSpec.makeMeasureSpec(mContext.getResources()
									.getDisplayMetrics().widthPixels
									- DensityUtil.dip2px(mContext,
									(headwidth + 30)),
									View.MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			// The extra 5 dp matches the top padding used when the like row is hidden.
			if (isAddMargin) {
				totalHeight += DensityUtil.dip2px(mContext, 5);
			}
		}
		// The height is applied even when the adapter is null.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
		return totalHeight;
	}

	/**
	 * Binds one post's replies and handles reply-to-reply, image viewing and deleting one's own
	 * reply. It keeps the parent row's holder, the post and the post's index so that these actions
	 * target the right row and the send handler can update it.
	 */
	public class ReplyAdapter extends BaseAdapter {
		private ArrayList<ReplyBean> mlist;
		private LayoutInflater inflater;
		private int white;
		/**
		 * Background color for replies where replyUserType is "1".
		 */
		private int yellow;
		/**
		 * Holder of the parent post row, used for scroll position.
		 */
		private FriendSpeakAdapter.ViewHolder rootHolder;
		private FriendSpeakBean fBean;
		/**
		 * Index of the parent post in list, used to find its row and data.
		 */
		private int location;

		public ReplyAdapter(Context c, ArrayList<ReplyBean> mlist,
							FriendSpeakAdapter.ViewHolder rootholder,
							FriendSpeakBean fbean, int location) {
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
			white = c.getResources().getColor(R.color.white);
			yellow = c.getResources().getColor(R.color.yellow_reply);
			this.rootHolder = rootholder;
			fBean = fbean;
			this.location = location;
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

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// Views are looked up once per inflated row and stored as the tag.
			ViewHolder viewholder = null;
			if (convertView != null) {
				viewholder = (ViewHolder) convertView.getTag();
			} else {
				viewholder = new ViewHolder();
				convertView = inflater.inflate(R.layout.reply_info_test, null);
				viewholder.user_head = (ImageView) convertView
						.findViewById(R.id.user_head);
				viewholder.tv_friendname = (TextView) convertView
						.findViewById(R.id.tv_friendname);
				viewholder.tv_talkTime = (TextView) convertView
						.findViewById(R.id.tv_talkTime);
				viewholder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewholder.tv_replay = (TextView) convertView
						.findViewById(R.id.tv_replay);
				viewholder.tv_sc_msg1 = (TextView) convertView
						.findViewById(R.id.tv_sc_msg1);
				viewholder.tv_sc_msg2 = (TextView) convertView
						.findViewById(R.id.tv_sc_msg2);
				viewholder.iv_pic_single = (ImageView) convertView
						.findViewById(R.id.iv_pic_single);
				viewholder.linearLayout_gridtableLayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout_gridtableLayout);
				viewholder.tablegrid = (GridView) convertView
						.findViewById(R.id.tablegrid);
				viewholder.fl_pic_list = (FrameLayout) convertView
						.findViewById(R.id.fl_pic_list);
				viewholder.ll_rootView = (LinearLayout) convertView
						.findViewById(R.id.ll_rootView);
				convertView.setTag(viewholder);
			}
			// Later steps build info (plain text) and infoLabel (markup) in parallel, so that span
			// offsets found in info match the rendered text.
			final ReplyBean bean = mlist.get(position);
			if (bean != null && !bean.equals("")) {
				String info = "";
				String infoLabel = "";
				// Type "0" renders "name：", and type "1" renders "name回复target：".
				if (bean.getReplyType().equals("0")) {
					info = bean.getNickName() + "：";
					infoLabel = "<font color=#676b95>" + bean.getNickName()
							+ "</font><font color=#000000>：</font>";

				} else if (bean.getReplyType().equals("1")) {
					info = bean.getNickName() + "回复" + bean.getToNickName()
							+ "：";
					infoLabel = "<font color=#676b95>" + bean.getNickName()
							+ "</font><font color=#000000>回复</font><font color=#676b95>"
							+ bean.getToNickName()
							+ "</font><font color=#000000>：</font>";

				}

				// Member replies get the selector background, and both tag views stay hidden.
				if (bean.getReplyUserType().equals("0")) {// 会员
					viewholder.ll_rootView
							.setBackgroundDrawable(mContext.getResources()
														   .getDrawable(R.drawable.list_replay_selector));
					viewholder.tv_sc_msg1.setVisibility(View.GONE);
					viewholder.tv_sc_msg2.setVisibility(View.GONE);
				} else if (bean.getReplyUserType().equals("1")) {// 官方编辑
					// Replies where replyUserType is "1" get the yellow background, and their
					// nickname is replaced by a fixed label in both strings.
					viewholder.ll_rootView.setBackgroundColor(yellow);
					// 再次处理,根据
					info = info.replace(bean.getNickName(), "知行编辑"
							+" "+ "官方 ");
					// The same replacement in the markup colors the label red and the marker
					// white, keeping the plain text identical.
					infoLabel = infoLabel.replace("<font color=#676b95>"
							+ bean.getNickName() + "</font>",
							"<font color=#cc0000>知行编辑</font><font color=#ffffff>"+" "+ "官方 </font>");
					viewholder.tv_sc_msg1.setVisibility(View.GONE);
					viewholder.tv_sc_msg2.setVisibility(View.GONE);
				}
				// Reply content is appended in black after the prefix.
				String content = "<font color=#000000>"
						+ bean.getReplyContent() + "</font>";
				infoLabel += content;
				SpannableString spannableString = new SpannableString(
						Html.fromHtml(infoLabel));
				// Replaces each emoticon pattern match with a MyImageSpan. Spans lying wholly
				// inside a match are removed first; a span overlapping it only in part blocks the
				// new span.
				for (Map.Entry<Pattern, Integer> entry : SmileUtils
						.emoticons2.entrySet()) {
					Matcher matcher = entry.getKey().matcher(spannableString);
					while (matcher.find()) {
						// set stays true unless an existing span overlaps the match only in part.
						boolean set = true;
						for (MyImageSpan span : spannableString.getSpans(
								matcher.start(), matcher.end(),
								MyImageSpan.class)) {
							if (spannableString.getSpanStart(span) >= matcher
									.start()
									&& spannableString.getSpanEnd(span) <= matcher
									.end()) {
								spannableString.removeSpan(span);
							} else {
								set = false;
								break;
							}
						}
						// Sets a new span over the whole match.
						if (set) {
							spannableString.setSpan(new MyImageSpan(
															mContext, entry.getValue()), matcher.start(),
									matcher.end(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}

				// Highlights the official marker. " 官方 " is 4 characters, so the span covers both
				// spaces and the two characters between.
				if (bean.getReplyUserType().equals("1")&&info.contains("知行编辑 官方 ")) {
					BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(
							mContext.getResources()
									.getColor(R.color.redbg));
					int start = 0;
					// The index comes from the plain string, which has the same characters as the
					// spannable.
					start = info.indexOf(" 官方 ");
					int end = start + 4;
					spannableString.setSpan(backgroundColorSpan, start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}


				// Makes the first occurrence of the author's nickname clickable. For the official
				// replacement the nickname is usually gone, so no span is added.
				if (info.contains(bean.getNickName())) {
					// 添加点击事件
					ClickableSpan clickableSpan = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							OpenUserDetail(bean.getUserID(),
									bean.getUserHead());
						}

						// 重写此方法可去除下划线
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(mContext.getResources()
									.getColor(R.color.blue_name));
							ds.setUnderlineText(false);
							ds.clearShadowLayer();
						}
					};
					// 设置
					int start = info.indexOf(bean.getNickName());
					int end = start + bean.getNickName().length();
					spannableString.setSpan(clickableSpan, start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				viewholder.tv_content.setText(spannableString);
				viewholder.tv_content
						.setMovementMethod(LinkMovementMethod.getInstance());
				viewholder.tv_talkTime.setText(bean.getReplyTimeString());

				// Reply picture cells leave (headwidth + 70) dp, a little more than post cells,
				// then divide by 3.
				int width = (dm.widthPixels
						-  DensityUtil.dip2px(mContext, (headwidth + 70))) / 3;
				// Same layouts as for posts: hidden for 0, a single picture for 1, 2×2 for 4,
				// three columns otherwise.
				int piccount = bean.getImages().size();
				if (piccount == 0) {
					viewholder.iv_pic_single.setVisibility(View.GONE);
					viewholder.fl_pic_list.setVisibility(View.GONE);
				} else {
					if (piccount == 1) {
						viewholder.iv_pic_single.setVisibility(View.VISIBLE);
						viewholder.fl_pic_list.setVisibility(View.GONE);
						String url = bean.getImages().get(0);
						// Shows the small URL of the single picture.
						final String[] urls = url.split(",");
						mImageLoader.displayImage(urls[1],
								viewholder.iv_pic_single, options2);
					} else {
						if (piccount == 4) {
							viewholder.iv_pic_single.setVisibility(View.GONE);
							viewholder.fl_pic_list
									.setVisibility(View.VISIBLE);
							// The 2×2 container is 2 × width + 30 px square.
							LayoutParams layoutParams = new LayoutParams(
									width * 2 + 30, width * 2 + 30);
							viewholder.linearLayout_gridtableLayout
									.setLayoutParams(layoutParams);
							viewholder.tablegrid.setNumColumns(2);
							viewholder.tablegrid.setColumnWidth(width);
							PicAdapter picAdapter = new PicAdapter(mContext,
									bean.getImages(), width);
							viewholder.tablegrid.setAdapter(picAdapter);
						} else {// 3列
							viewholder.iv_pic_single.setVisibility(View.GONE);
							viewholder.fl_pic_list
									.setVisibility(View.VISIBLE);
							// For example, 7 pictures give 3 rows and a height of 3 × width + 40.
							int rows = (piccount - 1) / 3 + 1;
							LayoutParams layoutParams = new LayoutParams(
									width * 3 + 40, width * rows + 10
									* (rows + 1));
							viewholder.linearLayout_gridtableLayout
									.setLayoutParams(layoutParams);
							viewholder.tablegrid.setNumColumns(3);
							viewholder.tablegrid.setColumnWidth(width);
							PicAdapter picAdapter = new PicAdapter(mContext,
									bean.getImages(), width);
							viewholder.tablegrid.setAdapter(picAdapter);
						}

					}
				}


				// Opens the full gallery at the tapped index.
				viewholder.tablegrid
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								ArrayList<String> list = bean.getImages();
								Intent intent = new Intent();
								intent.putExtra("list", list);
								intent.putExtra("position", position);
								intent.setClass(mContext, PicListActivity.class);
								mContext.startActivity(intent);
								mContext.overridePendingTransition(R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);// 图片

							}
						});
				viewholder.iv_pic_single
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens the large URL of the first picture.
								String url = bean.getImages().get(0);
								final String[] urls = url.split(",");
								Intent intent = new Intent();
								intent.putExtra("path", urls[0]);
								intent.setClass(mContext, SeeImgActivity.class);
								mContext.startActivity(intent);
								mContext.overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);
							}
						});
				// 赋值reply
				viewholder.tv_replay
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Replying to an official editor changes this bean's nickname to
								// the fixed label, so the hint shows that label.
								if (bean.getReplyUserType().equals("1")) {// 官方编辑
									bean.setNickName("知行编辑");
								}
								// The target becomes this reply's ID, so the send handler uses the
								// reply-to-reply endpoint.
								userTalkReply(bean.getID(), fBean.getTalkType(),
										bean.getNickName());
								int top = rootHolder.ll_rootView.getTop()
										+ lv_friendspeak.getTop();
								sc_view.getRefreshableView()
										.scrollTo(0, top);
								// These fields are written after userTalkReply's posted runnable
								// is queued, and before the user can press send.
								replyType = 1;
								replyBean = list.get(location);
								tempPosition = location;
								// 通过postion获取当前listViewitem
								viewMap.put("reply", lv_friendspeak
										.getChildAt(location));
							}
						});
				viewholder.user_head
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (bean.getReplyUserType().equals("0")) {
									OpenUserDetail(bean.getUserID(),
											bean.getUserHead());
								}

							}
						});
				viewholder.tv_friendname
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (bean.getReplyUserType().equals("0")) {
									OpenUserDetail(bean.getUserID(),
											bean.getUserHead());
								}

							}
						});
				// A tap on one's own reply offers deletion; a tap on anyone else's starts a reply
				// to it.
				viewholder.tv_content
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {// 自己回复删除
								// The current friend ID is compared with the reply author; no
								// stored ID means no delete option.
								String userID = SharedUtil
										.getFriendId(mContext);
								// The matching check uses the stored friend ID only, without the
								// fallback ID.
								if (userID != null && userID.equals(bean.getUserID())) {
									alert = DialogUtil.showOption(mContext, "删 除",
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													alert.dismiss();
													// Reads the parent row's holder by child index,
													// which needs the outer list to show every row.
													final FriendSpeakAdapter.ViewHolder holder = (FriendSpeakAdapter.ViewHolder) lv_friendspeak
															.getChildAt(location).getTag();
													deleteReplay(holder, list.get(location), position);
												}
											});
								} else {
									// The non-owner path matches the reply button's behavior and
									// also hides the like popup.
									if (bean.getReplyUserType().equals("1")) {// 官方编辑
										bean.setNickName("知行编辑");
									}
									userTalkReply(bean.getID(), fBean.getTalkType(),
											bean.getNickName());
									int top = rootHolder.ll_rootView.getTop()
											+ lv_friendspeak.getTop();
									sc_view.getRefreshableView()
											.scrollTo(0, top);
									replyType = 1;
									replyBean = list.get(location);
									tempPosition = location;
									// 通过postion获取当前listViewitem
									viewMap.put("reply", lv_friendspeak
											.getChildAt(location));
									ll_love_speek.setVisibility(View.GONE);
								}
							}
						});
				// The whole reply row behaves exactly like a tap on its content.
				viewholder.ll_rootView
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String userID = SharedUtil
										.getFriendId(mContext);
								if (userID != null && userID.equals(bean.getUserID())) {
									alert = DialogUtil.showOption(mContext, "删 除",
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													alert.dismiss();
													final FriendSpeakAdapter.ViewHolder holder = (FriendSpeakAdapter.ViewHolder) lv_friendspeak
															.getChildAt(location).getTag();
													deleteReplay(holder, list.get(location), position);
												}
											});
								} else {
									if (bean.getReplyUserType().equals("1")) {// 官方编辑
										bean.setNickName("知行编辑");
									}
									userTalkReply(bean.getID(), fBean.getTalkType(),
											bean.getNickName());
									int top = rootHolder.ll_rootView.getTop()
											+ lv_friendspeak.getTop();
									sc_view.getRefreshableView()
											.scrollTo(0, top);
									replyType = 1;
									replyBean = list.get(location);
									tempPosition = location;
									// 通过postion获取当前listViewitem
									viewMap.put("reply", lv_friendspeak
											.getChildAt(location));
									ll_love_speek.setVisibility(View.GONE);
								}
							}
						});

			}

			return convertView;
		}

		/**
		 * Views of one reply row, stored as its tag.
		 */
		public class ViewHolder {
			// 头像
			ImageView user_head;
			// 用户名
			TextView tv_friendname;
			// 内容
			TextView tv_content;
			// 时间
			TextView tv_talkTime;
			// 回复
			TextView tv_replay;
			// 官方回复标识
			TextView tv_sc_msg1;
			// 自己回复标识
			TextView tv_sc_msg2;
			// 布局
			LinearLayout ll_rootView;
			LinearLayout linearLayout_gridtableLayout;
			GridView tablegrid;
			ImageView iv_pic_single;
			FrameLayout fl_pic_list;
		}

		/**
		 * Deletes one reply on the server. On success it removes the reply from the post, rebuilds
		 * the reply list and its height, fixes the separators and adjusts the outer list height.
		 */
		private void deleteReplay(final FriendSpeakAdapter.ViewHolder holder,
								  final FriendSpeakBean fBean, final int position) {
			Map<String, String> map = new HashMap<String, String>();
			// The reply's own ID and its author's ID are sent, and the token is built from the
			// author ID.
			map.put("replyID", mlist.get(position).getID());
			map.put("userID", mlist.get(position).getUserID());
			String md5string = MD5Util.md5To32("DeleteReply_"
					+ mlist.get(position).getUserID() + "_SALT_PLACEHOLDER");
			// Unlike the other requests here, this token is sent in upper case.
			md5string = md5string.toUpperCase();
			map.put("token", md5string);
			// 打印接口参数
			PostResquest.LogURL("接口", URL.DeleteReply, map, "删除回复");
			// No error listener is given, so a network failure shows nothing.
			PostResquest DeleteTalkdata = new PostResquest(map,
														   Method.POST, URL.DeleteReply, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(response));
					// Any result other than "1" leaves every list unchanged and shows a failure
					// notice.
					if (result == null || !"1".equals(result[0])) {
						DialogUtil.showToast(mContext, "删除失败");
						return;
					}
					// 根布局
					holder.ll_rootView.measure(View.MeasureSpec.makeMeasureSpec(
							mContext.getResources().getDisplayMetrics().widthPixels,
							View.MeasureSpec.EXACTLY), 0);
					// Row height before the removal.
					final int before = holder.ll_rootView.getMeasuredHeight();

					// Removes by position from the post's reply list.
					ArrayList<ReplyBean> replies = fBean.getReplies();
					replies.remove(position);
					// 刷新回复列表
					if (replies != null && replies.size() > 0) {
						// Remaining replies get a new adapter tied to the same post index.
						holder.lv_replay_list.setVisibility(View.VISIBLE);
						ReplyAdapter replyAdapter = new ReplyAdapter(mContext, replies,
																	 holder, fBean, location);
						holder.lv_replay_list.setAdapter(replyAdapter);
						if (holder.ll_love_users.getVisibility() == View.GONE) {
							setReplyListHeight(holder.lv_replay_list,
											   replyAdapter, true);
						} else {
							setReplyListHeight(holder.lv_replay_list,
											   replyAdapter, false);
						}
					} else {
						holder.lv_replay_list.setVisibility(View.GONE);
					}
					// 刷新赞和评论的状态
					speakAdapter.setReplyLoveState(holder);
					// 重新设置高度
					lv_friendspeak.postDelayed(new Runnable() {

						@Override
						public void run() {
							// 设置高度
							speakAdapter.setListHeight(holder,
													   before);
						}
					}, 200);
					// Confirms deletion; the height adjustment is still waiting on its 200 ms
					// delay.
					DialogUtil.showToast(mContext, "已删除");
				}
			}, null);
			SCApplication.mQueue.add(DeleteTalkdata);
		}

	}

	/**
	 * 加载图片和删除图片
	 */
	public class MyPicAdapter extends BaseAdapter {

		/**
		 * Created once from the constructor's context.
		 */
		private LayoutInflater inflater;
		/**
		 * The same list as headlist.
		 */
		private ArrayList<HeadBean> mlist;

		public MyPicAdapter(Context c, ArrayList<HeadBean> mlist) {
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
		}

		@Override
		public int getCount() {
			// A null list counts as 0 tiles.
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

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder viewholder = null;
			// Recycled views reuse their stored holder.
			if (convertView != null) {
				viewholder = (ViewHolder) convertView.getTag();
			} else {
				viewholder = new ViewHolder();
				convertView = inflater.inflate(R.layout.photo_info, null);
				viewholder.iv_photo_view = (ImageView) convertView
						.findViewById(R.id.iv_photo_view);
				viewholder.iv_photo_delete = (ImageView) convertView
						.findViewById(R.id.iv_photo_delete);
				convertView.setTag(viewholder);
			}
			HeadBean headBean = mlist.get(position);
			if (headBean != null) {
				// The add tile shows its drawable and never a delete badge.
				if (headBean.getID() == -1000) {
					viewholder.iv_photo_view
							.setImageResource(R.drawable.friend_add_pic);
					viewholder.iv_photo_delete.setVisibility(View.GONE);
				} else {
					// Uploaded pictures show their small URL, with a badge only after a long press
					// turned deletion on.
					mImageLoader.displayImage(headBean.getSmallUrl(),
							viewholder.iv_photo_view, options2);
					if (headBean.isShowDelete()) {
						viewholder.iv_photo_delete.setVisibility(View.VISIBLE);
					}else{
						viewholder.iv_photo_delete.setVisibility(View.GONE);
					}
				}
			}
			// Removes this tile and redraws. The column count and container width stay as they
			// were until the next upload recomputes them.
			viewholder.iv_photo_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by the position captured when the view was bound.
					mlist.remove(position);
					headAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public class ViewHolder {
			// 图片
			ImageView iv_photo_view;
			ImageView iv_photo_delete;
		}

	}

	/**
	 * Adapter
	 */
	public class PicAdapter extends BaseAdapter {
		/**
		 * Created once from the constructor's context.
		 */
		private LayoutInflater inflater;
		private ArrayList<String> mlist;
		/**
		 * Square cell size in pixels, computed by the caller from the screen width.
		 */
		private int width;

		public PicAdapter(Context c, ArrayList<String> mlist, int width) {
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			if (convertView != null) {
				viewholder = (ViewHolder) convertView.getTag();
			} else {
				viewholder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pic_info, null);
				viewholder.iv_photo_view = (ImageView) convertView
						.findViewById(R.id.iv_photo_view);
				// The cell size is set only when a view is inflated.
				android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
						width, width);
				viewholder.iv_photo_view.setLayoutParams(layoutParams);
				convertView.setTag(viewholder);
			}
			String url = mlist.get(position);
			// Null or empty entries leave the cell's previous image in place.
			if (url != null && !url.equals("")) {
				// Each entry is "large,small"; the grid shows the small URL.
				final String[] urls = url.split(",");
				mImageLoader.displayImage(urls[1], viewholder.iv_photo_view,
						options2);
			}
			return convertView;
		}

		public class ViewHolder {
			ImageView iv_photo_view;
		}
	}

	/**
	 * Builds one emoji page for index i from reslist with a delete cell at the end. Tapping an
	 * emoji inserts "[name]" at the cursor; tapping delete removes a whole emoji token or one
	 * character.
	 */
	private View getGridChildView(int i) {
		View convertView = View.inflate(this, R.layout.expression_gridview,
				null);
		ExpandGridView gv = (ExpandGridView) convertView
				.findViewById(R.id.gridview);
		// Cells for this page; its last entry is always the delete cell.
		final List<String> list = new ArrayList<String>();
		// Pages 1 to 4 take 20 names each.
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
			// Page 5 takes whatever remains after the first 80.
			list.addAll(reslist.subList(80, reslist.size()));
		} else if (i == 6) {
			list.addAll(reslist.subList(100, reslist.size()));
		}
		// The delete cell is identified by this name.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				i, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long arg3) {
				// Reads the tapped cell's name from the adapter.
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// Inserts "[name]" at the cursor. For example, "ab" with the cursor at 1
						// becomes "a[X]b", and the cursor ends at 4, just after the token.
						int start = friend_edt_content.getSelectionStart();
						String substring = friend_edt_content.getText()
								.toString();
						String substring1 = substring.substring(0, start);
						String substring2 = substring.substring(start,
								substring.length());
						// The token is wrapped in brackets, which the emoticon patterns match.
						String content = substring1 + "[" + filename + "]"
								+ substring2;
						SpannableString spannableString = new SpannableString(
								content);
						// Rebuilds every emoticon image over the new text, with the same overlap
						// rules as the reply list.
						for (Map.Entry<Pattern, Integer> entry : SmileUtils
								.emoticons2.entrySet()) {
							Matcher matcher = entry.getKey().matcher(
									spannableString);
							while (matcher.find()) {
								boolean set = true;
								for (ImageSpan span : spannableString.getSpans(
										matcher.start(), matcher.end(),
										ImageSpan.class)) {
									if (spannableString.getSpanStart(span) >= matcher
											.start()
											&& spannableString.getSpanEnd(span) <= matcher
											.end()) {
										spannableString.removeSpan(span);
									} else {
										set = false;
										break;
									}
								}
								if (set) {
									spannableString.setSpan(new ImageSpan(
													mContext, entry.getValue()),
											matcher.start(), matcher.end(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}
						}
						// Setting new text also fires the emoji text watcher, which checks only
						// the changed range.
						friend_edt_content.setText(spannableString);
						String substring3 = substring1 + "[" + filename + "]";
						// Places the cursor right after the inserted token.
						friend_edt_content.setSelection(substring3.length());
					} else { // 删除文字或者表情
						// Delete does nothing on empty text.
						if (!TextUtils.isEmpty(friend_edt_content.getText())) {
							int selectionStart = friend_edt_content
									.getSelectionStart();// 这里这个是光标所在的位置
							// With the cursor at 0 there is nothing before it to delete.
							if (selectionStart > 0) {
								String body = friend_edt_content.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								// When the text before the cursor ends with "]", it may be an
								// emoji token.
								if (tempStr.endsWith("]")) {
									// Looks for the last "[" before the cursor.
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (i != -1) {
										CharSequence cs = tempStr.substring(i,
												selectionStart);
										// A known key is deleted whole; for example, "hi[X]" with
										// the cursor at 5 becomes "hi". An unknown bracket text
										// loses only one character.
										if (SmileUtils.containsKey2(cs.toString()))
											friend_edt_content.getEditableText()
													.delete(i, selectionStart);
										else
											friend_edt_content.getEditableText()
													.delete(selectionStart - 1,
															selectionStart);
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
		return convertView;
	}

}
