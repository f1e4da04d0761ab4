package com.alrovia.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.school.utils.StorageUtil;
import com.alrovia.R;
import com.alrovia.ReCharge;
import com.alrovia.SCApplication;
import com.alrovia.adapter.LoadMoreAdapterWrapper;
import com.alrovia.adapter.RcvBaseAdapter;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.hudong.AllTextActivity;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.BounceBackViewPager;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.PullToRefreshView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播礼物
 */

public class GiftChatParentView extends RelativeLayout {
	/**
	 * Starting column count; initAttr overwrites it from the screen width. Each grid page holds
	 * wnum * 2 gifts.
	 */
	private int wnum = 4;// 礼物列数
	/**
	 * Set just before the keyboard is requested or when the input grows or shrinks by a line. The
	 * soft-input listener reads it once, clears it and places ll_input above the keyboard.
	 */
	private boolean onSoftInput = false;//是否处理软键盘弹出事件
	private String bookId;
	private String friendId;
	private Activity mContext;
	private ImageLoader mIageLoader;
	private LayoutInflater inflater;
	private View view_mask;
	/**
	 * Assigned only in initChat and invoked from loadSuccess. Until initChat runs it is null, so a
	 * successful connection does not join the room.
	 */
	private ConnectCallback connectCallback;
	private ViewerCountListener viewerCountListener;
	/**
	 * Holds the most recent option dialog so that its button handler can dismiss it. All delete
	 * and copy dialogs in this view write to this one field.
	 */
	private Dialog alert;
	public ImageView iv_collect;
	public boolean liveEnd = false;

	private String userName;
	private EditText editText;
	private RecyclerView rv_chat_message;
	private LinearLayout ll_input;
	private Button yes;
	private WebView webView;
	/**
	 * Two panels that take turns: the send-gift icon hides giftListView and shows giftTab, and the
	 * tab background or a finished send swaps them back.
	 */
	View giftListView, giftTab;//礼物列表和礼物标签
	/**
	 * Stays 0 until onRoomInfoChange parses a numeric createTime.
	 */
	public long roomCreateTime;//房间创建时间
	private TextView tv_comment_list_close, tv_comment_count;
	private RelativeLayout rl_comment_list;
	private TextView tv_comment, tv_publish_comment;
	/**
	 * commentTotal is the server's RecordCount from the latest page response. Publishing and
	 * deleting adjust it locally, and it drives the count labels and the end view of the comment
	 * list.
	 */
	private int commentPageIndex = 0, commentTotal;
	/**
	 * Page 0 replaces this list instead of clearing it, so any holder of the old reference keeps
	 * the old rows until setList hands over the new one.
	 */
	private List<FriendSpeakBean> commentList = new ArrayList<>();
	private TextView tv_comment_list_count;
	private PullToRefreshView pullToRefreshView_comment;
	private RecyclerView rv_comment_list;
	private CommentAdapter commentAdapter;
	private LoadMoreAdapterWrapper loadMoreCommentAdapter;
	/**
	 * Adds the book to the user's favourites. On HTTP success the icon and the listener switch to
	 * cancelCollectClick, so the same button toggles between the two states. The token is an MD5
	 * of the method name, platform code, book id and the stored user id, joined with a fixed
	 * suffix.
	 */
	View.OnClickListener collectClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utility.avoidViolentOperation(mContext, v, 1000);
			Map<String, String> params = new HashMap<>();
			params.put("platCode", "1");
			params.put("productID", bookId);
			params.put("userID", friendId);
			params.put("token", MD5Util.md5To32("AddCollection_1_" + bookId + "_" + SharedUtil.getFriendId(mContext) + "_TOKEN_SALT"));
			PostResquest.LogURL("接口", URL.AddCollection, params, "添加收藏");

			// 向网络发请求添加收藏
			SCApplication.mQueue
					.add(new PostResquest(params, 1, URL.AddCollection, new Response.Listener<String>() {
						// The response body is not parsed; any successful reply is taken to mean
						// the book is now in the favourites.
						@Override
						public void onResponse(String response) {
							iv_collect.setImageResource(R.drawable.ic_collected);
							iv_collect.setOnClickListener(cancelCollectClick);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							PostResquest.showError(mContext);
						}
					}));
		}
	};
	/**
	 * Mirror of collectClick: removes the favourite and, on success, swaps back to the empty icon
	 * and to collectClick.
	 */
	View.OnClickListener cancelCollectClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utility.avoidViolentOperation(mContext, v, 1000);
			Map<String, String> params = new HashMap<>();
			params.put("platCode", "1");
			params.put("productID", bookId);
			params.put("userID", friendId);
			params.put("token", MD5Util.md5To32("DeleteCollection2_1_" + bookId + "_" + SharedUtil.getFriendId(mContext) + "_TOKEN_SALT"));
			PostResquest.LogURL("接口", URL.DeleteCollection2, params, "取消收藏");

			// 取消收藏
			SCApplication.mQueue
					.add(new PostResquest(params, 1, URL.DeleteCollection2, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							iv_collect.setImageResource(R.drawable.ic_collect);
							iv_collect.setOnClickListener(collectClick);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							PostResquest.showError(mContext);
						}
					}));
		}
	};
	private TextView tv_new_message;
	/**
	 * Chat lines that arrived while the list was not at its end. Each flush hands the list to the
	 * adapter and then replaces it with a fresh one.
	 */
	private ArrayList<MessageEntity> newMessageList = new ArrayList<>();
	/**
	 * Single shared queue for the large custom animations, so that those play one after another
	 * instead of overlapping.
	 */
	private CustomAnimaAction customAnimaAction = new CustomAnimaAction();
	private TextView tv_yue_info;
	private GiftListAdapter giftListAdapter;
	private ArrayList<GiftClass> giftclass;
	private int selectColor;
	private int unSelectColor;

	LinearLayout ll_gridtableLayout_main;
	LinearLayout theme_ll_dots;
	ListView gift_listview;
	public LinearLayout ll_gift_bottom;
	/**
	 * Each animation view removes itself from this layout when its animation ends, so finished
	 * animations do not stay in the hierarchy.
	 */
	SimpleAnimationCallback animateCallback = new SimpleAnimationCallback() {

		@Override
		public void onAnimationStart(View view) {
			super.onAnimationStart(view);
		}

		@Override
		public void onAnimationEnd(View view) {
			super.onAnimationEnd(view);
			removeView(view);
		}
	};
	/**
	 * Screen size in pixels from ToolsUtil.getScreenPixels; index 0 is used as the width for
	 * column counts and text widths.
	 */
	private int[] screen;
	/**
	 * Received gifts in the order they were added here, and the backing list of
	 * receivedGiftAdapter. ReceivedGiftAdapter reads it from the end, so the latest gift appears
	 * first.
	 */
	private ArrayList<GiftEntity> giftlist;
	/**
	 * Gift highlighted in the picker grid. While it is null the send button does nothing, and it
	 * is cleared again after each successful send.
	 */
	private GiftEntity selectGift;
	/**
	 * True while a free gift's request is pending, so a second tap only shows a wait message. The
	 * paid path resets it immediately in sendGift.
	 */
	private boolean isSend;
	private View tv_gift_send;

	public interface ViewerCountListener {
		void onCountChange(int count, int total);
	}

	public interface GiftCountListener {
		void onCountChange(int count);//礼物数量
	}

	public void setViewerCountListener(ViewerCountListener viewerCountListener) {
		this.viewerCountListener = viewerCountListener;
	}

	private GiftCountListener giftCountListener;

	/**
	 * Reports the current count at once so a listener registered late still gets a value. initAttr
	 * always creates giftlist, so the null check only guards against a missing list.
	 */
	public void setGiftCountListener(GiftCountListener giftCountListener) {
		this.giftCountListener = giftCountListener;
		if (giftlist != null)
			giftCountListener.onCountChange(giftlist.size());
	}

	ImageView loading;
	private OperationListener operationListener;

	public interface OperationListener {
		void onOperationChange(boolean on);
	}

	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	private View.OnClickListener talkClick;

	public void setOnTalkListener(View.OnClickListener click) {
		this.talkClick = click;
	}

	BounceBackViewPager theme_vp_gifts;
	/**
	 * The constructors chain to the three-argument one, and each level also calls initAttr, so it
	 * can run up to three times. Each run recreates the same empty lists and recomputes the same
	 * values, so the final state does not change.
	 */
	public GiftChatParentView(Context context) {
		this(context, null);
		initAttr(context);
	}

	public GiftChatParentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initAttr(context);
	}

	public GiftChatParentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttr(context);
	}

	/**
	 * Sets up the state that does not need an Activity: empty gift lists, tab colours, the
	 * inflater, the screen size and the grid column count.
	 */
	void initAttr(Context context) {
		giftlist = new ArrayList<>();
		giftclass = new ArrayList<>();
		selectColor = Color.parseColor("#ff3e3e");
		unSelectColor = Color.parseColor("#595959");
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		screen = ToolsUtil.getScreenPixels(context);
		// Width minus 20dp of margins, divided by 80dp per cell, with integer division. For
		// example, if 20dp is 60px and 80dp is 240px on a 1080px-wide screen, (1080 - 60) / 240
		// gives 4 columns.
		wnum = (screen[0] - DensityUtil.dip2px(context, 20)) / DensityUtil.dip2px(context, 80);
	}

	/**
	 * Inflates and wires both panels and adds them to this layout, then queries the balance,
	 * replays stored gift requests and creates the WebView. Every other method depends on mContext
	 * and the views found here, so this must run first. The three-argument overload sets bookId
	 * before calling it.
	 */
	public void initView(Activity mContext) {
		this.mContext = mContext;
		mIageLoader = ImageLoader.getInstance();
		// Cached once here. It is null or empty when no user is signed in, and several requests
		// below substitute a fixed id in that case.
		friendId = SharedUtil.getFriendId(mContext);
		userName = SharedUtil.getUserNameHideMoblie(mContext, "",true);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		giftListView = layoutInflater.inflate(R.layout.layout_gift_chat_list, null);
		tv_comment_count = (TextView) giftListView.findViewById(R.id.tv_comment_count);
		tv_gift_count = (TextView) giftListView.findViewById(R.id.tv_gift_count);
		// Every change to the badge text reports giftlist.size(). The badge itself caps at "20+",
		// but listeners get the real list size.
		tv_gift_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (giftCountListener != null)
					giftCountListener.onCountChange(giftlist.size());
			}
		});
		fl_comment = (FrameLayout) giftListView.findViewById(R.id.fl_comment);
		rl_gift_received = (RelativeLayout) giftListView.findViewById(R.id.rl_gift_received);
		// Setting a listener, even null, makes the panel clickable, so taps inside it are consumed
		// and do not reach the mask beneath.
		rl_gift_received.setOnClickListener(null);
		ll_gift_received_null = (LinearLayout) giftListView.findViewById(R.id.ll_gift_received_null);
		rv_gift_received_list = (RecyclerView) giftListView.findViewById(R.id.rv_gift_received_list);
		tv_gift_received_count = (TextView) giftListView.findViewById(R.id.tv_gift_received_count);
		rv_gift_received_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		receivedGiftAdapter = new ReceivedGiftAdapter(mContext, giftlist);
		rv_gift_received_list.setAdapter(receivedGiftAdapter);
		// Clears the "up" tag so the next tap on fl_gift_receive opens the panel again instead of
		// closing it.
		final TextView tv_gift_received_close = (TextView) giftListView.findViewById(R.id.tv_gift_received_close);
		tv_gift_received_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fl_gift_receive.setTag(null);
				rl_gift_received.setVisibility(GONE);
				view_mask.setVisibility(GONE);
			}
		});
		fl_gift_receive = (FrameLayout) giftListView.findViewById(R.id.fl_gift_receive);
		fl_gift_receive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag "up" means the panel is open; any other tag, including null, means
				// closed, so this listener toggles the panel.
				if (fl_gift_receive.getTag() == null || !fl_gift_receive.getTag().equals("up")) {
					fl_gift_receive.setTag("up");
					view_mask.setVisibility(VISIBLE);
					rl_gift_received.setVisibility(VISIBLE);
					if (giftlist.size() < 1) {
						ll_gift_received_null.setVisibility(VISIBLE);
						rv_gift_received_list.setVisibility(GONE);
						tv_gift_received_count.setText("");
					} else {
						ll_gift_received_null.setVisibility(GONE);
						rv_gift_received_list.setVisibility(VISIBLE);
						String num = String.valueOf(giftlist.size());
						// Html.fromHtml yields a three-character prefix, the number and a
						// three-character suffix. For num "12" the text has 8 characters: [3,5)
						// gets 17dp, and [0,2) and [6,8) get 14dp. The characters at 2 and 5 keep
						// the view's own size.
						String content = "<font color=#555555>共收到</font><strong><font color=#ff5046>" + num + "</font></strong><font color=#555555>份礼物</font>";
						Spannable span = new SpannableString(Html.fromHtml(content));
						span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 14)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 17)), 3, 3 + num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 14)), 3 + num.length() + 1, 3 + num.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_gift_received_count.setText(span);
						receivedGiftAdapter.setList(giftlist);
						rv_gift_received_list.scrollToPosition(0);
					}
				} else {
					tv_gift_received_close.performClick();
				}
			}
		});
		// Kept unclickable until initCollect learns the current favourite state and attaches the
		// matching listener.
		iv_collect = (ImageView) giftListView.findViewById(R.id.iv_collect);
		iv_collect.setClickable(false);
		// Opens the gift picker. operationListener gets true, the same signal sent when the
		// comment input opens.
		giftListView.findViewById(R.id.iv_gift_send).setOnClickListener(new OnClickListener() {// 送礼物
			@Override
			public void onClick(View v) {
				if (operationListener != null)
					operationListener.onOperationChange(true);
				giftListView.setVisibility(GONE);
				giftTab.setVisibility(VISIBLE);
			}
		});
		ll_gift_bottom = (LinearLayout) giftListView.findViewById(R.id.ll_gift_bottom);
		gift_listview = (ListView) giftListView.findViewById(R.id.gift_listview);
		// Detects taps on the gift list by hand. A touch that stays within 10px and lifts within
		// 150ms toggles the received-gift panel. Returning false lets the ListView still scroll.
		gift_listview.setOnTouchListener(new OnTouchListener() {
			int mDownX, mDownY;
			long mDownTime;
			boolean mIsWaitUpEvent;

			public boolean onTouch(View v, MotionEvent ev) {
				final int action = ev.getAction();
				final int actionCode = action & MotionEvent.ACTION_MASK;
				if (actionCode == MotionEvent.ACTION_DOWN) {
					mDownX = (int) ev.getX();
					mDownY = (int) ev.getY();
					mDownTime = System.currentTimeMillis();
					mIsWaitUpEvent = true;
					// Any touch stops the automatic scrolling of the gift list.
					gift_listview.removeCallbacks(autoScrollAction);
				}
				if (actionCode == MotionEvent.ACTION_MOVE) {
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					if (Math.abs(x - mDownX) > 10 || Math.abs(y - mDownY) > 10) {
						mIsWaitUpEvent = false;
					}
				}
				if (actionCode == MotionEvent.ACTION_UP && mIsWaitUpEvent && System.currentTimeMillis() - mDownTime < 150) {
					// 本次事件不是快速滑屏
					fl_gift_receive.performClick();
				}
				return false;
			}

		});
		// Hidden until the received-gift request in the three-argument initView succeeds or fails;
		// both outcomes make it visible.
		giftListView.setVisibility(GONE);
		addView(giftListView, params);

		// 礼物标签
		giftTab = layoutInflater.inflate(R.layout.layout_gift_tab, null);
		// An empty listener still makes the tab clickable, so taps on its body do not fall through
		// to the panel underneath.
		giftTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		giftTab.findViewById(R.id.v_tab_bg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				giftListView.setVisibility(VISIBLE);
				giftTab.setVisibility(GONE);
				if (operationListener != null)
					operationListener.onOperationChange(false);
			}
		});
		ll_gridtableLayout_main = (LinearLayout) giftTab.findViewById(R.id.ll_gridtableLayout_main);

		theme_ll_dots = (LinearLayout) giftTab.findViewById(R.id.theme_ll_dots);
		loading = (ImageView) giftTab.findViewById(R.id.spinnerImageView);
		theme_vp_gifts = (BounceBackViewPager) giftTab.findViewById(R.id.theme_vp_gifts);
		// Only the dot whose index equals the selected page is enabled. Dots exist only when
		// reSetViewPager built more than one page.
		theme_vp_gifts.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 当滑动状态改变时调用
			public void onPageScrollStateChanged(int position) {
			}

			// 当前页面被滑动时调用
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// 当新的页面被选中时调用
			public void onPageSelected(int position) {
				// 设置底部小点选中状态
				for (int i = 0; i < theme_ll_dots.getChildCount(); i++)
					if (i == position)
						theme_ll_dots.getChildAt(i).setEnabled(true);
					else
						theme_ll_dots.getChildAt(i).setEnabled(false);
			}
		});
		tv_gift_send = giftTab.findViewById(R.id.tv_gift_send);
		// Disables the button for 500ms to absorb repeated taps. The send works on a copy, because
		// the send response is parsed into the entity it is given and that should not change the
		// entity held by the grid.
		tv_gift_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectGift != null) {
					if (isSend) {
						DialogUtil.showToast(mContext, "礼物赠送中，请稍等...");
						return;
					}
					tv_gift_send.setClickable(false);
					tv_gift_send.postDelayed(new Runnable() {
						@Override
						public void run() {
							tv_gift_send.setClickable(true);
						}
					}, 500);
					GiftEntity copy = copyEntity(selectGift);
					// A positive price goes through order creation and payment; a price of zero or
					// less is sent at once as a free gift.
					if (selectGift.Price > 0) {
						creatGiftOrder(copy);
					} else {
						sendGift(copy,true);
					}
				}
			}
		});
		tv_yue_info = (TextView) giftTab.findViewById(R.id.tv_yue_info);
		// A null tag means the balance is unknown (pending or failed), so a tap retries the query.
		// Otherwise the tag holds the balance as a Double, which is passed to the recharge screen
		// started with request code 37.
		tv_yue_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() == null) {
					queryYue();
				} else {
					Intent intent = new Intent(mContext, ReCharge.class);
					intent.putExtra("LEFT_TITLE","我");
					intent.putExtra("yue", (Double) v.getTag());
					mContext.startActivityForResult(intent, 37);
				}
			}
		});
		giftTab.setVisibility(GONE);
		ll_input = (LinearLayout) giftListView.findViewById(R.id.ll_input);
		yes = (Button) giftListView.findViewById(R.id.btn_send);
		editText = (EditText) giftListView.findViewById(R.id.edit_chat);
		// Greys out and disables the send button while the input is empty. When the text wraps to
		// a different number of lines, onSoftInput is raised and a new layout is requested, so the
		// input row is placed above the keyboard again.
		editText.addTextChangedListener(new TextWatcher() {
			int lineCount;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Line count captured before the edit, for comparison after it.
				lineCount = editText.getLineCount();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (TextUtils.isEmpty(text)) {
					yes.setTextColor(0xff999999);
					yes.setClickable(false);
				} else {
					yes.setTextColor(0xfff75858);
					yes.setClickable(true);
				}

				if (lineCount != editText.getLineCount()) {
					onSoftInput = true;
					ll_input.requestLayout();
				}
			}
		});
		// Looked up through this layout rather than giftListView. giftListView was already added,
		// so the search covers it.
		tv_comment_list_close = (TextView) findViewById(R.id.tv_comment_list_close);
		view_mask = giftListView.findViewById(R.id.view_mask_chat);
		// A tap on the dim mask closes the received-gift panel and the comment list, then hides
		// the keyboard. The try block keeps a failure in any of these steps from escaping the
		// click.
		view_mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					tv_gift_received_close.performClick();
					tv_comment_list_close.performClick();
					ToolsUtil.hideSoftKeyboard(mContext, editText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		shadow_comment = findViewById(R.id.shadow_comment);
		rl_comment_list = (RelativeLayout) findViewById(R.id.rl_comment_list);
		rl_root = (CustomRelativeLayout) giftListView.findViewById(R.id.rl_gift_chat_root);
		// The listener receives the current keyboard height (0 or less when hidden) on each layout
		// change, and it handles three cases below.
		rl_root.setOnSoftInputChangeListener(new CustomRelativeLayout.OnSoftInputChangeListener() {
			@Override
			public void onSoftInputChange(final int softKeyboardHeight, Rect r) {
				try {
					// After an explicit open request it waits 200ms, then shows ll_input with a
					// bottom margin equal to the keyboard height. During this same call ll_input
					// is still GONE, so the next branch also runs.
					if (onSoftInput && softKeyboardHeight > 0) {
						Logger.d("送礼", softKeyboardHeight + "," + r.bottom);
						onSoftInput = false;
						ll_input.postDelayed(new Runnable() {
							@Override
							public void run() {
								ll_input.setVisibility(VISIBLE);
								LayoutParams params = (LayoutParams) ll_input.getLayoutParams();
								params.setMargins(0, 0, 0, softKeyboardHeight);
								params.addRule(ALIGN_PARENT_BOTTOM);
								ll_input.setLayoutParams(params);
								shadow_comment.setVisibility(INVISIBLE);
							}
						}, 200);
					}
					// The keyboard is up while the input row is still hidden: listeners are told
					// an operation is open, and an open comment list is shrunk to sit between a
					// 60dp top margin and the keyboard.
					if (softKeyboardHeight > 0 && ll_input.getVisibility() == GONE) {
						// 发送评论面板显示
						if (operationListener != null)
							operationListener.onOperationChange(true);
						if (rl_comment_list.getVisibility() == VISIBLE) {
							LayoutParams params = (LayoutParams) rl_comment_list.getLayoutParams();
							params.setMargins(0, DensityUtil.dip2px(mContext, 60), 0, softKeyboardHeight);
							rl_comment_list.setLayoutParams(params);
						}
					} else if (softKeyboardHeight <= 0 && ll_input.getVisibility() == VISIBLE) {
						// 键盘收起，隐藏输入框
						ll_input.setVisibility(GONE);
						if (operationListener != null)
							operationListener.onOperationChange(false);
						// The keyboard has closed while the input row was shown: the row is
						// hidden, the comment list gets its full height back, and the mask stays
						// only if the comment list is open.
						LayoutParams params = (LayoutParams) rl_comment_list.getLayoutParams();
						params.setMargins(0, DensityUtil.dip2px(mContext, 60), 0, 0);
						rl_comment_list.setLayoutParams(params);
						shadow_comment.setVisibility(VISIBLE);
						if (rl_comment_list.getVisibility() != VISIBLE)
							view_mask.setVisibility(GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_comment = (TextView) giftListView.findViewById(R.id.tv_comment);
		// Default handler for the comment entry. initChat and initComment replace it, and a
		// caller-supplied talkClick takes priority here.
		tv_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (talkClick != null) {
					talkClick.onClick(v);
				} else {
					onSoftInput = true;
					showKeyboard(editText);
					view_mask.setVisibility(VISIBLE);
				}
			}
		});
		tv_publish_comment = (TextView) findViewById(R.id.tv_publish_comment);
		pullToRefreshView_comment = (PullToRefreshView) findViewById(R.id.pullToRefreshView_comment);
		// Pull-to-refresh reloads page 0 of the comments.
		pullToRefreshView_comment.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshCommentList();
			}
		});
		rv_comment_list = (RecyclerView) findViewById(R.id.rv_comment_list);
		tv_comment_list_count = (TextView) findViewById(R.id.tv_comment_list_count);
		rv_chat_message = (RecyclerView) giftListView.findViewById(R.id.rv_chat_message);
		tv_new_message = (TextView) giftListView.findViewById(R.id.tv_new_message);
		// Added after giftListView so the tab draws on top of it; the WebView added by
		// setSocketClient comes after both.
		addView(giftTab, params);

		// The balance query and the replay of saved gift requests start before the WebView page
		// begins loading.
		queryYue();
		checkGiftInfo();
		setSocketClient();
	}

	/**
	 * Entry point to the comment list. initChat hides it and initComment shows it.
	 */
	public FrameLayout fl_comment;
	private CustomRelativeLayout rl_root;
	private View shadow_comment;

	/**
	 * 开始播放的时候调用
	 */
	public void initChat() {
		// Switches the shared input to live chat. It hides the comment entry, installs a scroll
		// listener that flushes buffered lines, rebinds tv_comment and the send button, and
		// creates chatMessageAdapter. Until that adapter exists, handleMessageArrive drops every
		// incoming line.
		try {
			fl_comment.setVisibility(GONE);
			// When scrolling stops with the last row fully visible and the last movement was
			// downward, buffered lines are appended and the "new messages" badge is hidden.
			rv_chat_message.addOnScrollListener(new RecyclerView.OnScrollListener() {
				boolean isSlidingToLast = false;

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					LinearLayoutManager linaerLayout = (LinearLayoutManager) recyclerView.getLayoutManager();
					// 当不滚动时
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						// 获取最后一个完全显示的ItemPosition
						int lastVisibleItem = linaerLayout.findLastCompletelyVisibleItemPosition();
						int totalItemCount = linaerLayout.getItemCount();

						// 判断是否滚动到底部
						if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
							if (newMessageList != null && newMessageList.size() > 0) {
								chatMessageAdapter.addList(newMessageList);
								newMessageList = new ArrayList<>();
								tv_new_message.setVisibility(GONE);
							}
						}
					}
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// Only the most recent scroll delta counts: a final upward nudge prevents the
					// flush even at the end of the list.
					isSlidingToLast = dy > 0;
				}
			});
			tv_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onSoftInput = true;
					showKeyboard(editText);
					if (operationListener != null)
						operationListener.onOperationChange(true);
					view_mask.setVisibility(VISIBLE);
				}
			});
			// Appends the buffered lines, jumps to the last row and hides the badge.
			tv_new_message.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatMessageAdapter.addList(newMessageList);
					if (chatMessageAdapter.getItemCount() > 1) {
						rv_chat_message.scrollToPosition(chatMessageAdapter.getItemCount() - 1);
					}
					newMessageList = new ArrayList<>();
					tv_new_message.setVisibility(GONE);
				}
			});
			// Joins the room with the user id and display name once the page reports a successful
			// connection.
			connectCallback = new ConnectCallback() {
				@Override
				public void ConnectSuccess() {
					ToolsUtil.loadJavaScript(webView, "javascript:GIFT.joinRoom('" + friendId + "','" + userName + "');");
				}
			};
			yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String msg = editText.getText().toString();
						ToolsUtil.hideSoftKeyboard(mContext, editText);
						// 转义后再拼入JS字符串
						String jsMsg = msg.replace("\\", "\\\\").replace("'", "\\'")
								.replace("\n", "\\n").replace("\r", "\\r");
						// Escapes backslashes first, then quotes and line breaks, so that the
						// backslashes added by the later steps are not doubled. For example, it's
						// becomes it\'s inside the JavaScript string. The text goes to the page,
						// and the same text is also saved as a book comment.
						ToolsUtil.loadJavaScript(webView, "javascript:GIFT.sendMessage('" + jsMsg + "');");
						editText.setText("");
						sendComment(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Starts with an empty list. addList sets the list's height as rows arrive.
			rv_chat_message.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
			chatMessageAdapter = new ChatMessageAdapter(mContext, new ArrayList<MessageEntity>());
			rv_chat_message.setAdapter(chatMessageAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将评论同步到聊天界面
	 */
	public void sendComment(String talk) {
		// Posts the chat text as a book comment in the background, with the same fields as
		// publishComment but no toast and no list update; both outcomes of the request are
		// ignored. Empty text is skipped.
		try {
			if (TextUtils.isEmpty(talk)) return;
			// Takes the value at position 6 of the shared public parameters and sends it as both
			// device and strAddress.
			String devceToken = ((NameValuePair) ToolsUtil.getPublicParams(mContext).get(6)).getValue();
			String url = URL.BaseInterface_App + "/app/TalkHandler/TalkProduct.ashx?method=AddComment";
			Map<String, String> map = new HashMap<>();
			map.put("productPlat", "1");
			map.put("productID", bookId);
			map.put("device", devceToken);
			map.put("content", talk);
			map.put("userID", friendId);
			map.put("images", "");
			map.put("strAddress", devceToken);
			map.put("token", MD5Util.md5To32("AddComment_" + friendId + "_1_" + bookId + "_TOKEN_SALT"));
			PostResquest.LogURL("接口", url, map, "发表聊天评论");
			SCApplication.mQueue.add(new PostResquest(map, 1, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化评论
	 */
	public void initComment() {
		// Switches the shared input to comments. It shows the comment entry and wires the list
		// open and close, publish and reply actions. It then wraps CommentAdapter in
		// LoadMoreAdapterWrapper with pages of 10 and requests page 0.
		try {
			fl_comment.setVisibility(VISIBLE);
			// Stays unclickable until requestComment's first parsed response, so the list cannot
			// open before anything has loaded.
			fl_comment.setClickable(false);
			rl_comment_list.setOnClickListener(null);
			fl_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					view_mask.setVisibility(VISIBLE);
					rl_comment_list.setVisibility(VISIBLE);
					if (commentAdapter != null) {
						commentAdapter.setList(commentList);
					}
				}
			});
			tv_comment_list_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					view_mask.setVisibility(GONE);
					rl_comment_list.setVisibility(GONE);
					shadow_comment.setVisibility(VISIBLE);
					ToolsUtil.hideSoftKeyboard(mContext, editText);
				}
			});
			tv_publish_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The send button has a single listener, so each entry point rebinds it:
					// publishing here, replying from a comment row or from a reply. The last one
					// opened decides what the next send does.
					yes.setOnClickListener(onPublishCommentClick);
					onSoftInput = true;
					editText.setHint("写评论，聊看点");
					showKeyboard(editText);
					view_mask.setVisibility(VISIBLE);
				}
			});
			// In comment mode the bottom entry behaves exactly like the publish button.
			tv_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_publish_comment.performClick();
				}
			});
			rv_comment_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
			commentAdapter = new CommentAdapter(mContext, commentList);
			loadMoreCommentAdapter = new LoadMoreAdapterWrapper(commentAdapter, new LoadMoreAdapterWrapper.OnLoad() {
				@Override
				public void load(int pageIndex, int pageSize, LoadMoreAdapterWrapper.ILoadCallback callback) {
					requestComment(pageIndex, pageSize, callback);
				}
			});
			loadMoreCommentAdapter.setEndView(R.layout.list_item_no_more_comment);
			loadMoreCommentAdapter.setPageSize(10);
			rv_comment_list.setAdapter(loadMoreCommentAdapter);
			// Page indexes start at 0 and the page size matches setPageSize above.
			loadMoreCommentAdapter.requestData(0, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads one page of comments for the wrapper. A non-null tag on rv_comment_list marks a
	 * request in flight; the tag is cleared in both response paths. A duplicate call made
	 * meanwhile returns without calling the callback.
	 */
	private void requestComment(final int pageIndex, int pageSize, final LoadMoreAdapterWrapper.ILoadCallback callback) {
		try {
			if (rv_comment_list.getTag() != null)
				return;
			rv_comment_list.setTag(1);
			Map<String, String> params = new HashMap<>();
			params.put("platID", "1");
			params.put("productID", bookId);
			params.put("pageIndex", String.valueOf(pageIndex));// 页码，从0开始
			params.put("pageSize", String.valueOf(pageSize));
			params.put("noCache", "1");// 不使用缓存
			// When nobody is signed in, a fixed id is sent in getGoodUserID.
			if (!TextUtils.isEmpty(friendId))
				params.put("getGoodUserID", friendId);
			else
				params.put("getGoodUserID", "10009");

			PostResquest.LogURL("接口", URL.GetAllFSByParam2, params, "加载评论");
			SCApplication.mQueue.add(new PostResquest(params, 1, URL.GetAllFSByParam2, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Stops the pull-to-refresh spinner after a 500ms delay.
					if (pullToRefreshView_comment.isRefreshing()) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								pullToRefreshView_comment.setRefreshing(false);
							}
						}, 500);
					}
					rv_comment_list.setTag(null);
					// An empty body ends the handler after the lock is released; the wrapper's
					// callback is not called.
					String json = NetUtil.JSONTokener(response);
					Logger.d(response, "加载评论:" + json);
					if (json == null || json.equals("")) {
						return;
					}
					try {
						JSONObject jsonObj = new JSONObject(json);
						// Only result 1 updates commentTotal. Any other code keeps the previous
						// total, which then decides the branches below.
						int code = jsonObj.getInt("result");
						switch (code) {
							case 1:
								JSONObject page = jsonObj.getJSONObject("page");
								commentTotal = page.getInt("RecordCount");
								break;
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					fl_comment.setClickable(true);
					// With no comments the wrapper shows the "no comment" end view, is told the
					// list has ended, and the list is replaced with an empty one.
					if (commentTotal <= 0) {
						loadMoreCommentAdapter.setEndView(R.layout.list_item_no_comment);
						callback.onEnd();
						tv_comment_list_count.setText("评论(0)");
						tv_comment_count.setVisibility(GONE);
						commentList = new ArrayList<>();
						commentAdapter.setList(commentList);
						return;
					} else {
						loadMoreCommentAdapter.setEndView(R.layout.list_item_no_more_comment);
					}
					// Counts above 999 are shown as "999+"; for example 1200 becomes "999+" and 45
					// stays "45".
					String comment = commentTotal > 999 ? "999+" : String.valueOf(commentTotal);
					tv_comment_list_count.setText("评论(" + comment + ")");
					tv_comment_count.setText(comment);
					tv_comment_count.setVisibility(VISIBLE);
					List<FriendSpeakBean> list = ParserJson.getSpeakList(json);
					// If the total is positive but no items parse, the handler returns without
					// calling the callback.
					if (list == null || list.size() == 0) {
						Logger.d("接口", "json数据解析错误");
						return;
					}
					// Page 0 starts a new list, so refreshes do not append duplicates.
					if (pageIndex == 0) {//清除列表
						commentList = new ArrayList<>();
					}
					commentList.addAll(list);
					commentAdapter.setList(commentList);
					callback.onSuccess();
					// Uses the page count stored on the last comment. With a PageCount of 3,
					// loading page 2 tells the wrapper that no pages remain.
					if (pageIndex == commentList.get(commentList.size() - 1).getPageCount() - 1) {
						callback.onEnd();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					rv_comment_list.setTag(null);
					DialogUtil.showToast(mContext, "加载评论失败");
					if (pullToRefreshView_comment.isRefreshing())
						pullToRefreshView_comment.setRefreshing(false);
				}
			}));
		} catch (Exception e) {
			if (pullToRefreshView_comment.isRefreshing())
				pullToRefreshView_comment.setRefreshing(false);
			e.printStackTrace();
		}
	}

	/**
	 * 刷新评论列表
	 */
	private void refreshCommentList() {
		// Resets the wrapper to page 0 and reloads. Before initComment has created the wrapper,
		// only the spinner is stopped.
		try {
			if (loadMoreCommentAdapter != null) {
				loadMoreCommentAdapter.setPageIndex(0);
				loadMoreCommentAdapter.requestData(0, 10);
			} else {
				pullToRefreshView_comment.setRefreshing(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the favourite button and, for a signed-in user, asks the server whether this book is
	 * already a favourite. State 1 installs the remove action and state 0 the add action. Any
	 * other value, or no signed-in user, leaves the button unclickable.
	 */
	public void initCollect() {
		try {
			iv_collect.setVisibility(VISIBLE);
			if (SharedUtil.getFriendId(mContext) == null || "".equals(SharedUtil.getFriendId(mContext))) {
				return;
			} else {
				Map<String, String> params = new HashMap<>();
				params.put("platCode", "1");
				params.put("productID", bookId);
				params.put("userID", friendId);
				params.put("token", MD5Util.md5To32("IsCollection_1_" + bookId + "_" + SharedUtil.getFriendId(mContext) + "_TOKEN_SALT"));

				SCApplication.mQueue.add(new PostResquest(params, 1, URL.IsCollection, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String json = NetUtil.JSONTokener(response);
							if (ParserJson.parseCollectState(json) == 1) {// 已收藏
								iv_collect.setClickable(true);
								iv_collect.setImageResource(R.drawable.ic_collected);
								iv_collect.setOnClickListener(cancelCollectClick);
							} else if (ParserJson.parseCollectState(json) == 0) {// 未收藏
								iv_collect.setClickable(true);
								iv_collect.setImageResource(R.drawable.ic_collect);
								iv_collect.setOnClickListener(collectClick);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
					}
				}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The WebView is the socket client: a 1x1 view attached to this layout, with JavaScript
	 * enabled and the bridge registered. It loads a bundled HTML asset without a base URL. When
	 * the page finishes loading it calls GIFT.connectServer with bookId and friendId, so bookId
	 * has to be set before this runs.
	 */
	private void setSocketClient() {
		webView = new WebView(mContext);
		addView(webView, new LayoutParams(1, 1));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ToolsUtil.loadJavaScript(webView, "javascript:GIFT.connectServer('" + bookId + "','" + friendId + "');");
			}
		});
		// 让Html里面使用JavaScript调用java
		JavaBridgeController jbc = new JavaBridgeController(webView);
		ToolsUtil.addJavascriptInterface(webView, jbc, JavaBridgeController.INTERFACE_NAME);
		String data = ToolsUtil.readAsset(mContext.getResources().getAssets(), "read/muban_nodejs.html");
		webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	/**
	 * 释放内存
	 */
	public void onDestroy() {
		// Leaves the room through the page first, while the WebView still exists, then detaches
		// it, stops loading, drops the clients and destroys it. webView ends as null.
		try {
			ToolsUtil.loadJavaScript(webView, "javascript:GIFT.leaveRoom();");
			if (webView != null) {
				removeView(webView);
				webView.loadUrl("");
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * WebViewClient that runs the same connectServer call as the inline client in setSocketClient
	 * once a page finishes.
	 */
	public class ReaderViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			ToolsUtil.loadJavaScript(webView, "javascript:GIFT.connectServer('" + bookId + "','" + friendId + "');");
		}
	}

	/**
	 * Object exposed to the page under INTERFACE_NAME. The WebView calls JavascriptInterface
	 * methods on a background thread, so each method that touches views posts its work to this
	 * layout's UI thread with post.
	 */
	public class JavaBridgeController {
		public static final String INTERFACE_NAME = "do_question";
		private WebView web;

		public JavaBridgeController(WebView web) {
			this.web = web;
		}

		@JavascriptInterface
		public void log(String msg) {
			DialogUtil.showToast(mContext, msg);
		}

		/**
		 * Expects JSON with userName and msg. The name passes through getUserNameHideMoblie, and
		 * an empty result falls back to a generic label before the line enters the chat.
		 */
		@JavascriptInterface
		public void onMessageArrive(final String data) {
			try {
				Logger.d("js", "onMessageArrive: " + data);
				post(new Runnable() {
					@Override
					public void run() {
						try {
							String json = NetUtil.JSONTokener(data);
							JSONObject jsonObj = new JSONObject(json);
							String userName = jsonObj.getString("userName");
							String msg = jsonObj.getString("msg");
							String name = SharedUtil.getUserNameHideMoblie(mContext, userName, false);
							MessageEntity entity = new MessageEntity();
							entity.user = TextUtils.isEmpty(name) ? "手机用户" : name;
							entity.message = msg;
							entity.giftUrl = "";
							handleMessageArrive(entity);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Shows the raw data string as a chat line under a fixed system label.
		 */
		@JavascriptInterface
		public void onSystemMessage(final String data) {
			try {
				Logger.d("js", "onSystemMessage: " + data);
				post(new Runnable() {
					@Override
					public void run() {
						try {
							MessageEntity entity = new MessageEntity();
							entity.user = "系统消息";
							entity.message = data;
							entity.giftUrl = "";
							handleMessageArrive(entity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads createTime, currentCount and totalCount from the JSON. The current count is raised
		 * to at least 1, so 0 or -3 are both reported as 1. A non-numeric createTime leaves
		 * roomCreateTime unchanged.
		 */
		@JavascriptInterface
		public void onRoomInfoChange(final String data) {
			try {
				Logger.d("js", "onSystemMessage: " + data);
				post(new Runnable() {
					@Override
					public void run() {
						try {
							NetUtil.JSONTokener(data);
							JSONObject jsonObj = new JSONObject(data);
							String createTime = jsonObj.getString("createTime");
							String current = jsonObj.getString("currentCount");
							String total = jsonObj.getString("totalCount");
							int currentCount = Integer.parseInt(current);//当前人数
							int totalCount = Integer.parseInt(total);//历史人数
							currentCount = currentCount <= 0 ? 1 : currentCount;
							if (viewerCountListener != null)
								viewerCountListener.onCountChange(currentCount, totalCount);
							try {
								roomCreateTime = Long.parseLong(createTime);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Called by the page after it connects; runs connectCallback on the UI thread, which joins
		 * the room in chat mode.
		 */
		@JavascriptInterface
		public void loadSuccess() {
			try {
				Logger.e("js", "连接成功");
				post(new Runnable() {
					@Override
					public void run() {
						if (connectCallback != null) {
							connectCallback.ConnectSuccess();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Called when the page reports a failed connection; the connect call is repeated after 3
		 * seconds, each time the page reports a failure.
		 */
		@JavascriptInterface
		public void loadFalse() {
			try {
				Logger.e("js", "重新连接");
				web.postDelayed(new Runnable() {
					@Override
					public void run() {
						ToolsUtil.loadJavaScript(webView, "javascript:GIFT.connectServer('" + bookId + "','" + friendId + "');");
					}
				}, 3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Another user's gift pushed through the page. It is animated, appended to giftlist, shown
		 * in the received panel and as a chat line, and the badge is updated, capped at "20+".
		 */
		@JavascriptInterface
		public void receiveGiftFromNode(final String data) {
			try {
				Logger.e("收到礼物", data);
				final String json = NetUtil.JSONTokener(data);
				post(new Runnable() {
					@Override
					public void run() {
						GiftEntity receiveGift = ParserJson.getReceiveGift(json);
						doGiftAnimal(receiveGift);
						giftlist.add(receiveGift);
						receivedGiftAdapter.setList(giftlist);
						MessageEntity entity = new MessageEntity();
						entity.user = TextUtils.isEmpty(receiveGift.UserName) ? "手机用户" : receiveGift.UserName;
						entity.user = SharedUtil.getUserNameHideMoblie(mContext, entity.user,false);
						entity.message = "送了一" + receiveGift.Quantifier + receiveGift.Name;
						entity.giftUrl = receiveGift.ThumbImg;
						handleMessageArrive(entity);
						tv_gift_count.setVisibility(VISIBLE);
						tv_gift_count.setText(giftlist.size() > 20 ? "20+" : String.valueOf(giftlist.size()));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Copies the catalogue fields, including price, animation settings and duration. Sender fields
	 * and sendSuccess are not copied, so sendGift works on an entity whose send result is still
	 * unset.
	 */
	private GiftEntity copyEntity(GiftEntity g) {
		GiftEntity gift1 = new GiftEntity();
		gift1.Id = g.Id;
		gift1.Name = g.Name;
		gift1.Quantifier = g.Quantifier;
		gift1.ThumbImg = g.ThumbImg;
		gift1.Img = g.Img;
		gift1.CategoryId = g.CategoryId;
		gift1.IsCanConfigAnimate = g.IsCanConfigAnimate;
		gift1.AnimateType = g.AnimateType;
		gift1.OrderId = g.OrderId;
		gift1.TimeLen = g.TimeLen;
		gift1.Price = g.Price;
		return gift1;
	}

	/**
	 * 创建礼物订单
	 *
	 * @param giftClass
	 */
	private void creatGiftOrder(final GiftEntity giftClass) {
		// Creates an order for the selected gift with balance payment allowed. The result array is
		// read as success flag, payment mode, order number and two more values for the payment
		// dialog. Balance mode pays immediately. Third-party mode opens GiftPayDialog, whose
		// success sends the gift on the UI thread and refreshes the balance.
		Map<String, String> map = new HashMap<>();
		map.put("userId", SharedUtil.getFriendId(mContext));
		map.put("bookId", bookId);
		// The order is placed for selectGift's id, which at the time of the click equals the id of
		// the copy passed in.
		map.put("giftId", selectGift.Id + "");
		map.put("isBalancePay", "true");
		map.put("eBookUid", SharedUtil.getUserKey(mContext));
		map.put("plat", "1");
		PostResquest.LogURL("", URL.createOrder, map, "生成礼物订单");
		SCApplication.mQueue.add(new PostResquest(map, 1, URL.createOrder, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String json = NetUtil.JSONTokener(response);
				String[] result = ParserJson.getGiftOrder(json);
				if (result != null && result[0].equals("1")) {
					if (result[1].equals("yuEPay"))
						yuEPay(result[2], giftClass);
					else if (result[1].equals("thirdPay")) {
						GiftPayDialog dialog = new GiftPayDialog(mContext, giftClass, result[2], result[3], result[4], new GiftPayDialog.PayListener() {
							@Override
							public void onPaySuccess(final GiftEntity gift, final boolean isEbook) {
								post(new Runnable() {
									@Override
									public void run() {
										sendGift(gift,isEbook);
										queryYue();
									}
								});
							}
						});
						dialog.show();
					} else
						DialogUtil.showToast(mContext, "错误的支付方式");
				} else
					DialogUtil.showToast(mContext, "订单未生成！");
				Logger.e("", json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
			}
		}));
	}

	/**
	 * Pays the order from the balance. On result 1 the gift is sent as paid and the balance is
	 * queried again; otherwise a failure toast is shown.
	 */
	private void yuEPay(String order, final GiftEntity giftClass) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", order);
		PostResquest.LogURL("", URL.yuEPay, map, "余额支付");
		SCApplication.mQueue.add(new PostResquest(map, 1, URL.yuEPay, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(response));
				if (result != null && result[0].equals("1")) {
					sendGift(giftClass,false);
					queryYue();
				} else {
					DialogUtil.showToast(mContext, "礼物支付失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
			}
		}));
	}

	/**
	 * Records and broadcasts one gift. With isFree false (already paid) the animation, list entry,
	 * badge, reset of the selection and chat line happen at once. A failed request then stores its
	 * URL for replay. With isFree true those steps wait for server success, and a failure only
	 * shows a message. A successful response is forwarded to the page with GIFT.sendGift.
	 */
	private void sendGift(final GiftEntity g,final boolean isFree) {
		isSend = true;
		giftListView.setVisibility(VISIBLE);
		giftTab.setVisibility(GONE);
		// The paid path clears isSend straight away, since nothing else is waiting on this
		// request.
		if (!isFree) {
			isSend = false;
			doGiftAnimal(g);
			giftlist.add(g);
			receivedGiftAdapter.setList(giftlist);
			tv_gift_count.setVisibility(VISIBLE);
			tv_gift_count.setText(giftlist.size() > 20 ? "20+" : String.valueOf(giftlist.size()));
			// Toggles the received-gift panel through its header, but only while the gift list
			// view is visible.
			if (gift_listview.getVisibility() == VISIBLE)
				fl_gift_receive.performClick();
			selectGift = null;
			((VGiftAdapter) theme_vp_gifts.getAdapter()).notifySelect();
			tv_gift_send.setBackgroundResource(R.drawable.bg_corner_999999);
			MessageEntity entity = new MessageEntity();
			entity.user = TextUtils.isEmpty(g.UserName) ? "手机用户" : g.UserName;
			entity.user = SharedUtil.getUserNameHideMoblie(mContext, entity.user,false);
			entity.message = "送了一" + g.Quantifier + g.Name;
			entity.giftUrl = g.ThumbImg;
			handleMessageArrive(entity);
		}
		final Map<String, String> map = new HashMap<String, String>();
		map.put("ebookId", bookId);
		map.put("sendUserId", SharedUtil.getFriendId(mContext));
		map.put("giftId", g.Id + "");
		map.put("sendOpenType", "android");
		String token = MD5Util.md5To32("SendGift_" + bookId + "_" + SharedUtil.getFriendId(mContext) + "_" + g.Id + "_TOKEN_SALT");
		map.put("token", token.toUpperCase());
		PostResquest.LogURL("", URL.sendGift, map, "赠送礼物");
		// The same parameters encoded into a URL. It is stored only if a paid send fails, so that
		// checkGiftInfo can post it again later.
		final String url = URL.sendGift + "&ebookId=" + bookId + "&sendUserId=" + SharedUtil.getFriendId(mContext) + "&giftId=" + g.Id + "&sendOpenType=android&token=" + token.toUpperCase();
		SCApplication.mQueue.add(new PostResquest(map, 1, URL.sendGift, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				isSend = false;
				String json = NetUtil.JSONTokener(response);
				ParserJson.getSendGift(json, g);
				// getSendGift fills the result into g, including sendSuccess.
				if (g.sendSuccess) {
					if (isFree) {
						doGiftAnimal(g);
						giftlist.add(g);
						receivedGiftAdapter.setList(giftlist);
						tv_gift_count.setVisibility(VISIBLE);
						tv_gift_count.setText(giftlist.size() > 20 ? "20+" : String.valueOf(giftlist.size()));
						if (gift_listview.getVisibility() == VISIBLE)
							fl_gift_receive.performClick();
						selectGift = null;
						((VGiftAdapter) theme_vp_gifts.getAdapter()).notifySelect();
						tv_gift_send.setBackgroundResource(R.drawable.bg_corner_999999);
						MessageEntity entity = new MessageEntity();
						entity.user = TextUtils.isEmpty(g.UserName) ? "手机用户" : g.UserName;
						entity.user = SharedUtil.getUserNameHideMoblie(mContext, entity.user,false);
						entity.message = "送了一" + g.Quantifier + g.Name;
						entity.giftUrl = g.ThumbImg;
						handleMessageArrive(entity);
					}
					ToolsUtil.loadJavaScript(webView, "javascript:GIFT.sendGift('" + json + "');");
				} else {
					if(isFree)
						DialogUtil.showToast(mContext, "礼物赠送失败，请重试");
					else
						SharedUtil.addGiftInfo(mContext, url);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isSend = false;
				if(isFree)
					PostResquest.showError(mContext);
				else
					SharedUtil.addGiftInfo(mContext, url);
			}
		}));
	}

	/**
	 * Posts each stored gift URL again with an empty body and removes it once the server answers
	 * result 1. There is no error listener, so failed replays stay stored for the next call, which
	 * initView makes on every setup.
	 */
	public void checkGiftInfo() {
		// 获取保存的未完成礼物请求
		final ArrayList<String> giftInfos = SharedUtil.getGiftInfo(mContext);
		for (int i = 0; i < giftInfos.size(); i++) {
			final String url = giftInfos.get(i);
			if (TextUtils.isEmpty(url)) continue;
			final HashMap<String, String> map = new HashMap<String, String>();
			PostResquest.LogURL("", url, map, "礼物补单");
			SCApplication.mQueue.add(new PostResquest(map, 1, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(response));
					if (result != null && result[0].equals("1")) {
						// 补单成功后移除
						SharedUtil.removeGiftInfo(mContext, url);
					}
				}
			}, null));
		}
	}

	/**
	 * Chooses an animation by gift id when IsCanConfigAnimate is 0: ids 1, 2, 3 and 74 use
	 * dedicated views and 75 a frame animation. Every other gift uses AnimationNormal. Each view
	 * is added on top of this layout.
	 */
	private void doGiftAnimal(GiftEntity entity) {
		Logger.e("播放动画", entity.Name);
		if (entity.IsCanConfigAnimate == 0 && entity.Id == 1)//动画车
			addView(new AnimationCar(mContext, screen, animateCallback));
		else if (entity.IsCanConfigAnimate == 0 && entity.Id == 2)//动画飞机
			addView(new AnimationPlane(mContext, screen, animateCallback));
		else if (entity.IsCanConfigAnimate == 0 && entity.Id == 3)//动画烟火
			addView(new AnimationFireworks(mContext, animateCallback));
		else if (entity.IsCanConfigAnimate == 0 && entity.Id == 75) {//国庆
			// Centred frame animation played once. A fade starts 2025ms later and runs for 200ms,
			// and the view is removed at 2205ms.
			final ImageView nationalDay = new ImageView(mContext);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			nationalDay.setLayoutParams(params);
			nationalDay.setImageResource(R.drawable.anim_gift_national_day);
			addView(nationalDay);
			AnimationDrawable animationDrawable = (AnimationDrawable) nationalDay.getDrawable();
			animationDrawable.setOneShot(true);
			animationDrawable.start();
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setStartOffset(2025);
			animation.setDuration(200);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setFillAfter(true);
			nationalDay.startAnimation(animation);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					removeView(nationalDay);
				}
			}, 2205);
		} else if (entity.IsCanConfigAnimate == 0 && entity.Id == 74)//中秋节
			addView(new AnimationAutumnRabbit(mContext, screen, animateCallback));
		else {
			DensityUtil.dip2px(mContext, 60);
			addView(new AnimationNormal(mContext, screen, entity, animateCallback));
		}

	}

	/**
	 * Adapter for the live chat rows. Gift lines draw name and text in one colour with the gift
	 * icon beside them; plain lines colour the name separately and add a colon.
	 */
	private class ChatMessageAdapter extends RecyclerView.Adapter {
		private DisplayImageOptions options;
		private ArrayList<MessageEntity> mList = new ArrayList<>();

		public ChatMessageAdapter(Activity context, ArrayList<MessageEntity> mList) {
			this.mList = mList;
			options = new DisplayImageOptions.Builder().
					cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).
					cacheOnDisc(true).considerExifParams(true).
					displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_chat, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try {
				final MyViewHolder vh = (MyViewHolder) holder;
				final MessageEntity entity = mList.get(position);
				if (entity != null) {
					String name = entity.user;
					// Names longer than 11 characters keep their first 10 and get "..."; an
					// 11-character name is shown whole.
					name = name.length() > 11 ? name.substring(0, 10) + "..." : name;
					// Name and message are HTML-escaped before they go into the markup passed to
					// Html.fromHtml, so user text is shown as text and not read as tags.
					name = TextUtils.htmlEncode(name);
					String message = TextUtils.htmlEncode(entity.message);
					String content;
					// A non-empty giftUrl marks a gift line. The extra 36dp of right padding
					// leaves room for the icon.
					if (!TextUtils.isEmpty(entity.giftUrl)) {//礼物
						vh.iv_gift.setVisibility(VISIBLE);
						vh.tv_message.setPadding(DensityUtil.dip2px(mContext, 6),
								DensityUtil.dip2px(mContext, 5),
								DensityUtil.dip2px(mContext, 36),
								DensityUtil.dip2px(mContext, 5));
						ImageLoader.getInstance().displayImage(entity.giftUrl, vh.iv_gift, options);
						content = "<font color=#074aaf>" + name + message + "</font>";
					} else {
						vh.iv_gift.setVisibility(GONE);
						vh.tv_message.setPadding(DensityUtil.dip2px(mContext, 6),
								DensityUtil.dip2px(mContext, 5),
								DensityUtil.dip2px(mContext, 6),
								DensityUtil.dip2px(mContext, 5));
						content = "<font color=#ff3e3e>" + name +
								"</font><font color=#333333>: " + message + "</font>";
					}
					vh.tv_message.setText(Html.fromHtml(content));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private class MyViewHolder extends RecyclerView.ViewHolder {
			private TextView tv_message;
			private ImageView iv_gift;

			private MyViewHolder(View view) {
				super(view);
				try {
					tv_message = (TextView) view.findViewById(R.id.tv_message);
					iv_gift = (ImageView) view.findViewById(R.id.iv_gift);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void setList(ArrayList<MessageEntity> mList) {
			try {
				this.mList.clear();
				addList(mList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Appends rows and resizes the list to 48dp per row, up to four rows (192dp); beyond that
		 * it scrolls. Two rows give 96dp. The list is only adopted by reference when the adapter's
		 * own list is null.
		 */
		public void addList(ArrayList<MessageEntity> list) {
			try {
				if (mList == null)
					mList = list;
				else
					mList.addAll(list);
				LayoutParams layoutParams = (LayoutParams) rv_chat_message.getLayoutParams();
				if (mList.size() < 4)
					layoutParams.height = DensityUtil.dip2px(mContext, mList.size() * 48);
				else
					layoutParams.height = DensityUtil.dip2px(mContext, 48 * 4);
				rv_chat_message.setLayoutParams(layoutParams);
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Created by initChat; while it is null, handleMessageArrive ignores incoming lines.
	 */
	private ChatMessageAdapter chatMessageAdapter;

	public interface ConnectCallback {
		void ConnectSuccess();
	}

	/**
	 * Adapter for comments. Each row shows author, time and content, a delete action on the user's
	 * own comments, a reply action, and the replies beneath. The up and down arrows are sized once
	 * to 12dp and shared by all rows.
	 */
	private class CommentAdapter extends RcvBaseAdapter<FriendSpeakBean> {
		private DisplayImageOptions options;
		final Drawable up = mContext.getResources().getDrawable(R.drawable.ic_comment_up);
		final Drawable down = mContext.getResources().getDrawable(R.drawable.ic_comment_down);

		public CommentAdapter(Activity context, List<FriendSpeakBean> mList) {
			this.mList = mList;
			options = new DisplayImageOptions.Builder().
					cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).
					cacheOnDisc(true).considerExifParams(true).
					displayer(new SimpleBitmapDisplayer()).build();
			up.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
			down.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_gift_chat_comment, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try {
				final MyViewHolder vh = (MyViewHolder) holder;
				final FriendSpeakBean bean = mList.get(position);
				if (bean != null) {
					String nickName = bean.getNickName();
					final String name;
					// User id "0" is the official account: app icon, a fixed label and no delete
					// action. The user's own comments show "我" with delete; others show a masked
					// nickname.
					if (bean.getUserID().equals("0")) {
						vh.iv_comment_user_img.setImageResource(R.drawable.ic_launch);
						name = "示例学堂";
						vh.iv_comment_delete.setVisibility(GONE);
					} else {
						mIageLoader.displayImage(bean.getUserHead(), vh.iv_comment_user_img, options);
						if (bean.getUserID().equals(friendId)) {
							vh.iv_comment_delete.setVisibility(VISIBLE);
							name = "我";
						} else {
							vh.iv_comment_delete.setVisibility(GONE);
							name = SharedUtil.getUserNameHideMoblie(mContext, nickName, false);
						}
					}
					vh.tv_comment_user_name.setText(name);
					// Returning false lets the long press continue to the view's own handling
					// after the copy dialog opens.
					vh.tv_comment_content.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							onTextLongClick(vh.tv_comment_content);
							return false;
						}
					});
					vh.tv_comment_publish_time.setText("发表于" + bean.getTalkTime());
					SpannableString spannableString = ToolsUtil.replaceEmoji(mContext, bean.getContent());
					vh.tv_comment_content.setText(spannableString);
					TextPaint textPaint = vh.tv_comment_content.getPaint();
					// Measures the text at the row's width (screen width minus 88dp) with a
					// spacing multiplier of 1.2, to choose how much of it to show.
					int width = screen[0] - DensityUtil.dip2px(mContext, 88);
					StaticLayout staticL = new StaticLayout(spannableString, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false);
					int lines = staticL.getLineCount();
					setCommentTextLines(lines, vh.tv_comment_content, vh.tv_comment_content_up_down, bean.getContent());
					// Toggles between 3 and 6 visible lines and swaps the label and arrow to
					// match.
					vh.tv_comment_content_up_down.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (vh.tv_comment_content_up_down.getText().toString().equals("展开")) {
								vh.tv_comment_content.setMaxLines(6);
								vh.tv_comment_content_up_down.setText("收起");
								vh.tv_comment_content_up_down.setCompoundDrawables(null, null, up, null);
							} else {
								vh.tv_comment_content.setMaxLines(3);
								vh.tv_comment_content_up_down.setText("展开");
								vh.tv_comment_content_up_down.setCompoundDrawables(null, null, down, null);
							}
						}
					});
					vh.iv_comment_delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (vh.iv_comment_delete.getVisibility() == VISIBLE)
								alert = DialogUtil.showOption(mContext, "删 除", new OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										// Uses the holder's current adapter position, so the
										// removal targets the row as it is now, even if rows
										// shifted after binding.
										deleteTalk(vh.getAdapterPosition(), bean.getTalkID());
									}
								});
						}
					});
					vh.iv_comment_reply_icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores the row position on the send button for onReplyCommentClick,
							// then rebinds the button and opens the keyboard with a reply hint.
							yes.setTag(vh.getAdapterPosition());
							yes.setOnClickListener(onReplyCommentClick);
							onSoftInput = true;
							editText.setHint("回复" + name + ":");
							showKeyboard(editText);
							view_mask.setVisibility(VISIBLE);
						}
					});
					vh.iv_comment_user_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToolsUtil.openUserHome(mContext, v, bean.getUserID());
						}
					});
					// Replies are rebuilt on every bind, and the row gets extra left and bottom
					// padding when it has any.
					if (bean.getReplies() != null && bean.getReplies().size() > 0) {
						vh.ll_comment_reply_container.setVisibility(VISIBLE);
						setReplyList(vh.ll_comment_reply_container, position);
						vh.ll_comment_root.setPadding(DensityUtil.dip2px(mContext, 16), 0, 0, DensityUtil.dip2px(mContext, 10));
					} else
						vh.ll_comment_reply_container.setVisibility(GONE);
					// Every row except the first shows a bottom divider.
					if (position != 0)
						vh.view_comment_divider_bottom.setVisibility(VISIBLE);
					else
						vh.view_comment_divider_bottom.setVisibility(GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		/**
		 * Swaps in the list reference and refreshes the counts and end view from commentTotal. The
		 * wrapper is notified because the RecyclerView holds the wrapper, not this adapter.
		 */
		@Override
		public void setList(List<FriendSpeakBean> list) {
			try {
				mList = list;
				if (commentTotal <= 0) {
					tv_comment_list_count.setText("评论(0)");
					tv_comment_count.setVisibility(GONE);
					loadMoreCommentAdapter.setEndView(R.layout.list_item_no_comment);
				} else {
					loadMoreCommentAdapter.setEndView(R.layout.list_item_no_more_comment);
					String comment = commentTotal > 999 ? "999+" : String.valueOf(commentTotal);
					tv_comment_list_count.setText("评论(" + comment + ")");
					tv_comment_count.setText(comment);
					tv_comment_count.setVisibility(VISIBLE);
				}
				loadMoreCommentAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private class MyViewHolder extends RecyclerView.ViewHolder {
			private RelativeLayout ll_comment_root;
			private CircleImageView iv_comment_user_img; //获取用户头像
			private TextView tv_comment_user_name;//获取用户名称
			private TextView tv_comment_publish_time;
			private TextView tv_comment_content;//评论内容
			private TextView tv_comment_content_up_down;
			private ImageView iv_comment_delete, iv_comment_reply_icon;

			private LinearLayout ll_comment_reply_container;
			private View view_comment_divider_bottom;

			private MyViewHolder(View view) {
				super(view);
				try {
					ll_comment_root = (RelativeLayout) view.findViewById(R.id.ll_comment_root);
					iv_comment_user_img = (CircleImageView) view.findViewById(R.id.iv_comment_user_img);
					tv_comment_user_name = (TextView) view.findViewById(R.id.tv_comment_user_name);
					tv_comment_publish_time = (TextView) view.findViewById(R.id.tv_comment_publish_time);
					tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
					tv_comment_content_up_down = (TextView) view.findViewById(R.id.tv_comment_content_up_down);
					iv_comment_delete = (ImageView) view.findViewById(R.id.iv_comment_delete);
					iv_comment_reply_icon = (ImageView) view.findViewById(R.id.iv_comment_reply_icon);
					ll_comment_reply_container = (LinearLayout) view.findViewById(R.id.ll_comment_reply_container);
					view_comment_divider_bottom = view.findViewById(R.id.view_comment_divider_bottom);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Rebuilds the reply views under one comment, one TextView per reply, with a divider
		 * between replies. A reply type of 0 shows "name:" and 1 shows "name replied to name:". A
		 * reply-user type of 1 replaces the sender with the official label.
		 */
		private void setReplyList(LinearLayout reply_container, final int position) {
			try {
				FriendSpeakBean b = mList.get(position);
				if (b == null || b.getReplies().size() <= 0) return;
				final ArrayList<ReplyBean> replies = b.getReplies();
				reply_container.removeAllViews();
				for (int i = 0; i < replies.size(); i++) {
					final ReplyBean bean = replies.get(i);
					if (bean == null) continue;
					String content = "";
					String nickName = bean.getNickName();
					String name;
					if (bean.getUserID().equals("0"))
						name = "示例学堂";
					else {
						name = SharedUtil.getUserNameHideMoblie(mContext, nickName, false);
						if (bean.getUserID().equals(friendId))
							name = "我";
					}
					// Same 11-character name rule as the chat rows.
					name = name.length() > 11 ? name.substring(0, 10) + "..." : name;
					final String finalNickName = name;
					String htmlNickName = TextUtils.htmlEncode(finalNickName);
					if (bean.getReplyType().equals("0"))
						content = "<font color=#999999>" + htmlNickName + "</font><font color=#999999>：</font>";
					else if (bean.getReplyType().equals("1"))
						content = "<font color=#999999>" + htmlNickName + "</font><font color=#333333>回复</font><font color=#999999>" +
								TextUtils.htmlEncode(SharedUtil.getUserNameHideMoblie(mContext, bean.getToNickName(), false)) + "</font><font color=#999999>：</font>";
					// Works because the sender segment was built with this exact markup. Replacing
					// that substring swaps in the official label and colour.
					if (bean.getReplyUserType().equals("1"))
						content = content.replace("<font color=#999999>" + htmlNickName + "</font>",
								"<font color=#ff3e3e>示例官方</font>");
					content += "<font color=#333333>" + TextUtils.htmlEncode(bean.getReplyContent()) + "</font>";
					TextView tv = new TextView(mContext);
					tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					tv.setMaxLines(6);
					tv.setEllipsize(TextUtils.TruncateAt.END);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					int padding = DensityUtil.dip2px(mContext, 8);
					tv.setPadding(padding, padding, padding, padding);
					tv.setText(Html.fromHtml(content));
					// Index of the reply in its comment, kept for deletion.
					final int position1 = i;
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String id = SharedUtil.getFriendId(mContext);
							// Tapping one's own reply offers to delete it. Tapping anyone else's
							// reply rebinds the send button to answer that reply (type 1 in
							// replyComment).
							if (id != null && id.equals(bean.getUserID())) {
								alert = DialogUtil.showOption(mContext, "删 除", new OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										deleteReplay(position, position1, bean.getID());
									}
								});
							} else {
								yes.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Utility.avoidViolentOperation(mContext, v, 2000);
										Utility.avoidViolentOperation(mContext, v, 2000);
										String msg = editText.getText().toString();
										ToolsUtil.hideSoftKeyboard(mContext, editText);
										replyComment(position, bean.getID(), msg, 1);
										editText.setText("");
									}
								});
								onSoftInput = true;
								editText.setHint("回复" + finalNickName + ":");
								showKeyboard(editText);
								view_mask.setVisibility(VISIBLE);

							}
						}
					});
					tv.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Copies the raw reply text rather than the rendered markup.
							alert = DialogUtil.showOption(mContext, "复 制", new OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
									ClipData clip = ClipData.newPlainText("text", bean.getReplyContent());
									ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
									clipboard.setPrimaryClip(clip);
									DialogUtil.showToast(mContext, "已复制");
								}
							});
							return false;
						}
					});
					LinearLayout replyLayout = new LinearLayout(mContext);
					replyLayout.setTag(i);
					replyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					replyLayout.setOrientation(LinearLayout.VERTICAL);
					replyLayout.addView(tv);
					// 添加分割线
					if (i != replies.size() - 1) {
						// A half-dp divider is added after every reply except the last.
						final View divider = new View(mContext);
						divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 0.5f)));
						divider.setBackgroundColor(0xffe9e9e9);
						replyLayout.addView(divider);
					}
					reply_container.addView(replyLayout);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * More than 6 measured lines: one line is shown and a tap opens the full text screen. 4 to
		 * 6 lines: 3 lines with an expand toggle. 3 or fewer: up to 3 lines with no toggle. Each
		 * branch resets the click listener, because holders are reused.
		 */
		private void setCommentTextLines(int size, TextView tv_comment_content, final TextView tv_comment_content_up_down, final String content) {
			try {
				if (size > 6) {
					tv_comment_content.setMaxLines(1);
					tv_comment_content.setBackgroundResource(R.drawable.list_selector);
					tv_comment_content_up_down.setVisibility(GONE);
					tv_comment_content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(mContext, AllTextActivity.class);
								intent.putExtra("content", content);
								intent.putExtra("LEFT_TITLE", "返回");
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else if (size > 3) {
					tv_comment_content.setBackgroundResource(R.drawable.item_selector);
					tv_comment_content_up_down.setVisibility(VISIBLE);
					tv_comment_content.setMaxLines(3);
					tv_comment_content.setOnClickListener(null);
					tv_comment_content_up_down.setText("展开");
					tv_comment_content_up_down.setCompoundDrawables(null, null, down, null);
				} else {
					tv_comment_content.setBackgroundResource(R.drawable.item_selector);
					tv_comment_content_up_down.setVisibility(GONE);
					tv_comment_content.setOnClickListener(null);
					tv_comment_content.setMaxLines(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 定时滚动，当礼物太多时，播放动画后自动滚动
	 */
	Runnable autoScrollAction = new Runnable() {
		// Each run scrolls the gift list by one row over 150ms and schedules itself again until
		// the last gift is visible. A touch down on the list removes it.
		@Override
		public void run() {
			int first = gift_listview.getFirstVisiblePosition();
			int last = gift_listview.getLastVisiblePosition();
			gift_listview.smoothScrollToPositionFromTop(first + 1, -10, 150);
			if (last < giftlist.size() - 1) {
				gift_listview.postDelayed(autoScrollAction, 150);
			}
		}
	};
	/**
	 * Delays one gift's animation; used to stagger the replay of the initial gift list.
	 */
	private class NormalAnimaAction implements Runnable {
		private GiftEntity gift;
		public NormalAnimaAction(GiftEntity g) {
			this.gift = g;
		}
		@Override
		public void run() {
			doGiftAnimal(gift);
		}
	}

	/**
	 * Plays queued gifts one at a time. Each run plays the head of the queue when nothing is
	 * playing and marks playing for TimeLen seconds. While the queue is not empty it checks again
	 * every second; a TimeLen of 3 blocks the next gift for 3000ms. Several pending posts can
	 * create parallel polling chains, but isAnimal still allows only one gift at a time.
	 */
	private class CustomAnimaAction implements Runnable {
		private boolean isAnimal;//是否正在播放动画
		private final ArrayList<GiftEntity> gifts = new ArrayList<>();

		public CustomAnimaAction() {
		}

		public void add(GiftEntity g) {
			gifts.add(g);
		}

		@Override
		public void run() {
			if (gifts.size() > 0) {
				if (!isAnimal) {//没有播放动画，执行队列里的动画
					isAnimal = true;
					final GiftEntity gift = gifts.get(0);
					doGiftAnimal(gift);
					//设置handler定时器
					postDelayed(new Runnable() {
						@Override
						public void run() {
							isAnimal = false;
						}
					}, gift.TimeLen * 1000);
					gifts.remove(0);//删除元素
				}
				postDelayed(customAnimaAction, 1000);
			}
		}
	}

	/**
	 * Shows giftlist newest first inside the received-gift panel.
	 */
	private ReceivedGiftAdapter receivedGiftAdapter;

	private TextView tv_gift_count, tv_gift_received_count;
	public FrameLayout fl_gift_receive;
	private LinearLayout ll_gift_received_null;
	private RelativeLayout rl_gift_received;
	private RecyclerView rv_gift_received_list;

	/**
	 * Type 0 replies to a comment through talkID; any other type replies to a reply through
	 * replyID. Each uses its own endpoint and token. On success the parsed reply is appended to
	 * the comment at position and the list is refreshed; otherwise the server message is shown.
	 * Empty text is ignored.
	 */
	private void replyComment(final int position, String replyID, String content, final int type) {
		if (TextUtils.isEmpty(content)) return;
		DialogUtil.showToast(mContext, "发送中...");
		Map<String, String> params = new HashMap<>();
		params.put("content", content);// 回复内容
		// A fixed id stands in when nobody is signed in.
		String id = friendId;
		if (TextUtils.isEmpty(id))
			id = "10009";
		params.put("userID", id);
		params.put("images", "");
		String url, token;
		if (type == 0) {
			token = MD5Util.md5To32("AddTalkReply_" + id + "_TOKEN_SALT");
			url = URL.AddTalkReply;
			params.put("talkID", replyID);
		} else {
			token = MD5Util.md5To32("AddReplyReply_" + id + "_TOKEN_SALT");
			url = URL.AddReplyReply;
			params.put("replyID", replyID);
		}
		params.put("token", token);
		SCApplication.mQueue
				.add(new PostResquest(params, 1, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String json = NetUtil.JSONTokener(response);
						Logger.d(response, "回复:" + json);
						String[] result = ParserJson.getCreateGroupResult(json);
						if (result[0].equals("1")) {
							ReplyBean bean1 = ParserJson.getReplyBean(json);
							commentList.get(position).getReplies().add(bean1);
							commentAdapter.setList(commentList);
						} else {
							DialogUtil.showToast(mContext, result[1]);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.showToast(mContext, "回复失败，请稍后重试");
					}
				}));
	}

	/**
	 * Send action in publish mode: hides the keyboard, publishes the text and clears the input.
	 */
	View.OnClickListener onPublishCommentClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Utility.avoidViolentOperation(mContext, v, 2000);
				Utility.avoidViolentOperation(mContext, v, 2000);
				String msg = editText.getText().toString();
				ToolsUtil.hideSoftKeyboard(mContext, editText);
				publishComment(msg);
				editText.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Send action in reply mode. The row position comes from the tag set by the reply icon, and
	 * the comment's talk id is used with type 0.
	 */
	View.OnClickListener onReplyCommentClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Utility.avoidViolentOperation(mContext, v, 2000);
				Utility.avoidViolentOperation(mContext, v, 2000);
				String msg = editText.getText().toString();
				ToolsUtil.hideSoftKeyboard(mContext, editText);
				int position = (Integer) v.getTag();
				replyComment(position, commentList.get(position).getTalkID(), msg, 0);
				editText.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Focuses the view at once but requests the keyboard 100ms later, on the view's message queue.
	 */
	public void showKeyboard(final View v) {
		v.requestFocus();
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				ToolsUtil.showSoftKeyboard(mContext, v);
			}
		}, 100);
	}

	/**
	 * 发表评论
	 */
	public void publishComment(final String talk) {
		// Posts a new comment. On success the parsed comment goes to the top of the list,
		// commentTotal grows by one and the labels refresh. A failure code shows the server's
		// message.
		if (TextUtils.isEmpty(talk)) return;
		DialogUtil.showToast(mContext, "发送中...");
		String devceToken = ((NameValuePair) ToolsUtil.getPublicParams(mContext).get(6)).getValue();
		String url = URL.BaseInterface_App + "/app/TalkHandler/TalkProduct.ashx?method=AddComment";
		Map<String, String> map = new HashMap<>();
		map.put("productPlat", "1");
		map.put("productID", bookId);
		map.put("device", devceToken);
		map.put("content", talk);
		map.put("userID", friendId);
		map.put("images", "");
		map.put("strAddress", devceToken);
		map.put("token", MD5Util.md5To32("AddComment_" + friendId + "_1_" + bookId + "_TOKEN_SALT"));
		PostResquest.LogURL("接口", url, map, "发表评论");
		SCApplication.mQueue.add(new PostResquest(map, 1, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String json = NetUtil.JSONTokener(response);
					Logger.d(talk, "发表评论:" + json);
					String[] result = ParserJson.getCreateGroupResult(json);
					if (result[0].equals("1")) {
						FriendSpeakBean bean = ParserJson.getFriendSpeakBean(json);
						commentList.add(0, bean);
						commentTotal++;
						commentAdapter.setList(commentList);
						DialogUtil.showToast(mContext, "发布成功");
					} else {
						DialogUtil.showToast(mContext, result[1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(mContext, "发布失败，请重试");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
			}
		}));
	}

	/**
	 * Offers a copy dialog for the comment text as displayed, which includes any emoji
	 * replacement.
	 */
	public void onTextLongClick(final TextView textView) {
		try {
			alert = DialogUtil.showOption(mContext, "复 制", new OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					ClipData clip = ClipData.newPlainText("text", textView.getText().toString());
					ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(clip);
					DialogUtil.showToast(mContext, "已复制");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a comment. Only after the server confirms result 1 is it removed at position and
	 * commentTotal reduced by one.
	 */
	private void deleteTalk(final int position, final String talkID) {
		Map<String, String> param = new HashMap<>();
		param.put("talkID", talkID);
		param.put("userID", friendId);
		param.put("token", MD5Util.md5To32("DeleteTalk_" + friendId + "_TOKEN_SALT"));
		SCApplication.mQueue.add(new PostResquest(param, 1, URL.DeleteTalk, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(response));
					if (result == null || !"1".equals(result[0])) {
						DialogUtil.showToast(mContext, "删除失败");
						return;
					}
					commentList.remove(position);
					commentTotal--;
					commentAdapter.setList(commentList);
					DialogUtil.showToast(mContext, "已删除");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.showToast(mContext, "删除失败");
			}
		}));
	}

	/**
	 * Deletes one reply. After confirmation, the reply at position is removed from the comment at
	 * positionParent.
	 */
	private void deleteReplay(final int positionParent, final int position, String replyID) {
		Map<String, String> param = new HashMap<>();
		param.put("replyID", replyID);
		param.put("userID", friendId);
		// This token is upper-cased before sending, unlike the delete-comment token.
		param.put("token", MD5Util.md5To32("DeleteReply_" + friendId + "_TOKEN_SALT").toUpperCase());
		PostResquest.LogURL("接口", URL.DeleteReply, param, "删除回复");
		SCApplication.mQueue.add(new PostResquest(param, 1, URL.DeleteReply, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(response));
					if (result == null || !"1".equals(result[0])) {
						DialogUtil.showToast(mContext, "删除失败");
						return;
					}
					commentList.get(positionParent).getReplies().remove(position);
					commentAdapter.setList(commentList);
					DialogUtil.showToast(mContext, "已删除");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.showToast(mContext, "删除失败");
			}
		}));
	}

	/**
	 * Adapter for the received-gift panel, showing sender avatar, gift image and a line of text
	 * for each gift.
	 */
	private class ReceivedGiftAdapter extends RecyclerView.Adapter {

		private DisplayImageOptions options;
		private ArrayList<GiftEntity> mList = new ArrayList<>();

		public ReceivedGiftAdapter(Activity context, ArrayList<GiftEntity> mList) {
			this.mList = mList;
			options = new DisplayImageOptions.Builder().
					cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).
					cacheOnDisc(true).considerExifParams(true).
					displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_received_gift, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try {
				final MyViewHolder vh = (MyViewHolder) holder;
				// Reads from the end: with 5 gifts, position 0 shows index 4, the gift added last.
				final GiftEntity bean = mList.get(mList.size() - 1 - position);
				if (bean != null) {
					String name = bean.UserName;
					name = name.length() > 11 ? name.substring(0, 10) + "..." : name;
					mIageLoader.displayImage(bean.UserHead, vh.iv_gift_sender_img, options);
					vh.iv_gift_sender_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToolsUtil.openUserHome(mContext, v, bean.UserID);
						}
					});
					vh.iv_gift_icon.setImageResource(R.drawable.transparent);
					mIageLoader.displayImage(bean.Img, vh.iv_gift_icon, options);
					String content = "<font color=#333333>" + TextUtils.htmlEncode(name) + "</font><font color=#ff5646>送了一" + TextUtils.htmlEncode(bean.Quantifier + bean.Name) + "</font>";
					vh.tv_send_info.setText(Html.fromHtml(content));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private class MyViewHolder extends RecyclerView.ViewHolder {
			private TextView tv_send_info;
			private ImageView iv_gift_icon;
			private CircleImageView iv_gift_sender_img;

			private MyViewHolder(View view) {
				super(view);
				try {
					tv_send_info = (TextView) view.findViewById(R.id.tv_send_info);
					// Caps the text width at the screen width minus 126dp, leaving room for the
					// avatar and gift image.
					tv_send_info.setMaxWidth(screen[0] - DensityUtil.dip2px(mContext, 126));
					iv_gift_icon = (ImageView) view.findViewById(R.id.iv_gift_icon);
					iv_gift_sender_img = (CircleImageView) view.findViewById(R.id.iv_gift_sender_img);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Adopts the list by reference. If the panel is open on its empty state and gifts now
		 * exist, it switches to the list. The header count is rewritten only when the list is not
		 * empty.
		 */
		public void setList(ArrayList<GiftEntity> list) {
			try {
				mList = list;
				notifyDataSetChanged();
				if (rl_gift_received.getVisibility() == View.VISIBLE &&
						rv_gift_received_list.getVisibility() == GONE && mList.size() > 0) {
					ll_gift_received_null.setVisibility(GONE);
					rv_gift_received_list.setVisibility(VISIBLE);
				}
				if (mList.size() > 0) {
					String num = String.valueOf(mList.size());
					String content = "<font color=#555555>共收到</font><strong><font color=#ff5046>" + num + "</font></strong><font color=#555555>份礼物</font>";
					Spannable span = new SpannableString(Html.fromHtml(content));
					span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 14)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 17)), 3, 3 + num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 14)), 3 + num.length() + 1, 3 + num.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_gift_received_count.setText(span);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one tab per category from the category JSON in the disk cache. The initView response
	 * writes that cache, so a failed request still shows the categories saved last time. Tapping a
	 * tab selects it and shows that category's gifts; the first tab is tapped at the end of setup.
	 */
	private void loadGiftTab() {
		ArrayList<GiftClass> list = ParserJson.giftClassParser(StorageUtil.getDiskJson(mContext, URL.GetGiftCategory));
		if (list != null && list.size() > 0) {
			giftclass = list;
			for (int i = 0; i < list.size(); i++) {
				GiftClass gc = list.get(i);
				View itemView = inflater.inflate(R.layout.item_tab_info, null);
				TextView tabName = (TextView) itemView.findViewById(R.id.tab_name);
				View tabPoint = itemView.findViewById(R.id.tab_point);
				tabName.setText(gc.Name);
				if (gc.isSelect) {
					tabName.setTextColor(selectColor);
					tabPoint.setVisibility(View.VISIBLE);
				} else {
					tabName.setTextColor(unSelectColor);
					tabPoint.setVisibility(View.INVISIBLE);
				}
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GiftClass tag = (GiftClass) v.getTag();
						// A tab whose category already has isSelect true is ignored, including the
						// automatic first tap if the parser marked that category selected.
						if (tag == null || tag.isSelect) return;
						LinearLayout parent = (LinearLayout) v.getParent();
						for (int j = 0; j < parent.getChildCount(); j++) {
							try {
								View child = parent.getChildAt(j);
								GiftClass gc = (GiftClass) child.getTag();
								if (child == v) {
									((TextView) child.findViewById(R.id.tab_name)).setTextColor(selectColor);
									child.findViewById(R.id.tab_point).setVisibility(View.VISIBLE);
									gc.isSelect = true;
								} else {
									((TextView) child.findViewById(R.id.tab_name)).setTextColor(unSelectColor);
									child.findViewById(R.id.tab_point).setVisibility(View.INVISIBLE);
									gc.isSelect = false;
								}
								child.setTag(gc);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Gifts load once per category and stay on the category object. Until then
						// the pager is hidden and the loading animation runs.
						if (tag.list == null) {
							SearchGiftsByClass(tag);
							//跳转加载状态
							theme_vp_gifts.setVisibility(View.INVISIBLE);
							((AnimationDrawable) loading.getDrawable()).start();
						} else {
							reSetViewPager(tag.list);
						}
					}
				});
				itemView.setTag(gc);
				ll_gridtableLayout_main.addView(itemView);
				if (i == 0) itemView.performClick();
			}
		}
	}

	/**
	 * Fetches up to 100 gifts for a category. A non-empty result is stored on the category and
	 * cached per category id; an empty or unparsable reply gives an empty pager. On a network
	 * error the cached JSON is used, and the error is reported only if there is no cache either.
	 */
	private void SearchGiftsByClass(final GiftClass bean) {
		Map<String, String> params = new HashMap<>();
		params.put("categoryId", bean.Id + "");
		params.put("pageSize", "100");
		PostResquest.LogURL("", URL.GetGifts, params, "通过分类查询礼物列表");
		SCApplication.mQueue.add(new PostResquest(params, 1, URL.GetGifts, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String json = NetUtil.JSONTokener(response);
				ArrayList<GiftEntity> list = ParserJson.getGiftsParser(json);
				if (list != null && list.size() > 0) {
					bean.list = list;
					StorageUtil.setDiskJson(mContext, URL.GetGifts + "&categoryId=" + bean.Id, json);
				}
				reSetViewPager(bean.list != null ? bean.list : new ArrayList<GiftEntity>());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ArrayList<GiftEntity> list = ParserJson.getGiftsParser(StorageUtil.getDiskJson(mContext, URL.GetGifts + "&categoryId=" + bean.Id));
				if (list != null && list.size() > 0) {
					bean.list = list;
					reSetViewPager(bean.list);
				} else {
					PostResquest.showError(mContext);
				}
			}
		}));
	}

	/**
	 * Replaces the pager adapter with pages for the given gifts and rebuilds the page dots. Dots
	 * appear only for two or more pages, with the first enabled.
	 */
	private void reSetViewPager(ArrayList<GiftEntity> list) {
		theme_vp_gifts.setVisibility(View.VISIBLE);
		List<View> viewList = getGridChildView(list);	// 将GridView装入集合
		VGiftAdapter vgiftadapter = new VGiftAdapter(viewList);
		theme_vp_gifts.setAdapter(vgiftadapter);
		theme_ll_dots.removeAllViews();
		if (viewList.size() > 1) {
			// 设置底部小点
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int padding = DensityUtil.dip2px(mContext, 3);
			for (int i = 0; i < viewList.size(); i++) {
				ImageView point = new ImageView(mContext);
				point.setLayoutParams(params);
				point.setScaleType(ImageView.ScaleType.CENTER);
				point.setPadding(padding, 0, padding, 0);
				point.setImageResource(R.drawable.gift_dot);
				if (i == 0) {
					point.setEnabled(true);
				} else {
					point.setEnabled(false);
				}
				theme_ll_dots.addView(point);
			}
		}
	}

	/**
	 * 填充礼物
	 */
	private List<View> getGridChildView(final ArrayList<GiftEntity> list) {
		// Pages hold two rows of wnum gifts. The page count rounds up with integer division: with
		// wnum 4 and 17 gifts, 16 / 8 + 1 gives 3 pages. An empty list gives -1 / 8 + 1 = 1, one
		// empty page.
		List<View> viewList = new ArrayList<View>();
		// 总共多少页.
		int pageCount = (list.size() - 1) / (wnum * 2) + 1;
		for (int x = 0; x < pageCount; x++) {
			final ArrayList<GiftEntity> pagegifts = getPageGifts(list, x, wnum * 2);
			View view = inflater.inflate(R.layout.item_giftpage_info, null);
			//给GridView设置参数
			GridView gridChild = (GridView) view
					.findViewById(R.id.item_gv_pagegifts);
			gridChild.setNumColumns(wnum);
			gridChild.setAdapter(new GiftPicAdapter(mContext, pagegifts));
			gridChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						GiftEntity gift = pagegifts.get(position);
						// Tapping the gift already selected changes nothing; another gift moves
						// the highlight on every page and lights up the send button.
						if (selectGift == null || gift.Id != selectGift.Id) {
							selectGift = gift;
							((VGiftAdapter) theme_vp_gifts.getAdapter()).notifySelect();
							tv_gift_send.setBackgroundResource(R.drawable.bg_corner_ff3e3e);
						}
					} catch (Exception e) {

					}
				}
			});
			viewList.add(view);
		}
		return viewList;
	}

	/**
	 * 填充截取后的数据集合
	 */
	private ArrayList<GiftEntity> getPageGifts(ArrayList<GiftEntity> mlist, int page, int num) {
		// Returns items from page * num up to the end of the page or the list. With num 8 and 17
		// gifts, page 2 holds only index 16.
		int MaxIndex = (page + 1) * num;
		if (MaxIndex > mlist.size())
			MaxIndex = mlist.size();

		ArrayList<GiftEntity> mPagelist = new ArrayList<GiftEntity>();
		for (int i = page * num; i < MaxIndex; i++) {
			mPagelist.add(mlist.get(i));
		}
		return mPagelist;
	}

	/**
	 * Grid cell adapter for one page of gifts. The selected gift, matched by id, gets a border.
	 */
	private class GiftPicAdapter extends BaseAdapter {
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private final ArrayList<GiftEntity> mlist;

		public GiftPicAdapter(Activity context, ArrayList<GiftEntity> mlist) {
			this.mlist = mlist;
			options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(false).cacheOnDisc(true)
					.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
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
			ViewHolder holder;
			View itemView = convertView;
			if (itemView == null) {
				holder = new ViewHolder();
				itemView = inflater.inflate(R.layout.gift_info, null);
				holder.iv_gift_icon = (ImageView) itemView
						.findViewById(R.id.iv_gift_icon);
				holder.tv_gift_name = (TextView) itemView
						.findViewById(R.id.tv_gift_name);
				holder.tv_gift_price = (TextView) itemView
						.findViewById(R.id.tv_gift_price);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}
			GiftEntity gift = (GiftEntity) mlist.get(position);
			if (gift != null) {
				if (selectGift != null && selectGift.Id == gift.Id)
					itemView.setBackgroundResource(R.drawable.bg_corner_strock_fc4f4f);
				else
					itemView.setBackgroundResource(R.color.transparent);
				mImageLoader.displayImage(gift.ThumbImg, holder.iv_gift_icon,
						options);
				holder.tv_gift_name.setText(gift.Name);
				// A price of zero or less shows the free label; otherwise it shows two decimals,
				// so 1.5 becomes ¥1.50.
				holder.tv_gift_price.setText(gift.Price <= 0 ? "免费" :
						"¥" + new DecimalFormat("#0.00").format(gift.Price));
			}
			return itemView;
		}

		public class ViewHolder {
			public TextView tv_gift_name;
			public TextView tv_gift_price;
			public ImageView iv_gift_icon;
		}

	}

	/**
	 * Pager over prebuilt page views. instantiateItem adds the page at index 0 and returns the
	 * view itself, which isViewFromObject compares by identity.
	 */
	class VGiftAdapter extends PagerAdapter {
		List<View> views;

		public VGiftAdapter(List<View> views) {
			this.views = views;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Refreshes each page's grid so the selection border follows selectGift.
		 */
		public void notifySelect() {
			for (int i = 0; i < views.size(); i++) {
				((GiftPicAdapter) ((GridView) views.get(i).findViewById(R.id.item_gv_pagegifts)).getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/**
	 * List adapter for sent-gift rows with the sender's avatar, name and gift.
	 */
	private class GiftListAdapter extends BaseAdapter {
		private ArrayList<GiftEntity> mlist;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options, options2;// DisplayImageOption是用于设置图片显示的类

		public GiftListAdapter(Activity context, ArrayList<GiftEntity> mlist) {
			this.mlist = mlist;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_women)
					.showImageForEmptyUri(R.drawable.head_women)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.head_women)
					.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			options2 = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(false).cacheOnDisc(true)
					.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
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
			try {
				ViewHolder holder;
				View itemView = convertView;
				if (itemView == null) {
					holder = new ViewHolder();
					itemView = inflater.inflate(R.layout.gift_send_info, null);
					holder.iv_user_head = (CircleImageView) itemView
							.findViewById(R.id.iv_user_head);
					holder.tv_send_info = (TextView) itemView
							.findViewById(R.id.tv_send_info);
					holder.iv_gift_icon = (ImageView) itemView
							.findViewById(R.id.iv_gift_icon);
					holder.tv_send_name = (TextView) itemView
							.findViewById(R.id.tv_send_name);
					itemView.setTag(holder);
				} else {
					holder = (ViewHolder) itemView.getTag();
				}
				convertView = itemView;
				GiftEntity gift = (GiftEntity) mlist.get(position);
				if (gift != null) {
					mImageLoader.displayImage(gift.UserHead,
							holder.iv_user_head, options);
					mImageLoader.displayImage(gift.ThumbImg,
							holder.iv_gift_icon, options2);
					// The masked name is written back into the entity, so later binds mask the
					// stored value again. The user's own gifts show "我".
					gift.UserName = SharedUtil.getUserNameHideMoblie(mContext, gift.UserName, false);
					holder.tv_send_name.setText(gift.UserID.equals(SharedUtil.getFriendId(mContext)) ? "我" : gift.UserName);
					holder.tv_send_info.setText("送了一" + gift.Quantifier + gift.Name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_send_name;
			public TextView tv_send_info;
			public ImageView iv_gift_icon;
			public CircleImageView iv_user_head;
		}

	}

	/**
	 * Adds one line to the chat. It is dropped before initChat or when the message is empty. It is
	 * appended straight away only if the last row is fully visible. On an empty list both values
	 * are -1 (no visible item, count 0), so the first line is always shown. Otherwise the line
	 * waits and the badge shows how many are buffered.
	 */
	private void handleMessageArrive(final MessageEntity msg) {
		try {
			if (rv_chat_message == null || chatMessageAdapter == null)
				return;
			if (TextUtils.isEmpty(msg.message)) return;
			rv_chat_message.setVisibility(VISIBLE);
			newMessageList.add(msg);
			LinearLayoutManager linaerLayout = (LinearLayoutManager) rv_chat_message.getLayoutManager();
			int lastVisibleItem = linaerLayout.findLastCompletelyVisibleItemPosition();
			int totalItemCount = linaerLayout.getItemCount();

			// 判断是否滚动到底部
			if (lastVisibleItem == (totalItemCount - 1)) {
				chatMessageAdapter.addList(newMessageList);
				if (chatMessageAdapter.getItemCount() > 1) {
					rv_chat_message.scrollToPosition(chatMessageAdapter.getItemCount() - 1);
				}
				newMessageList = new ArrayList<>();
			} else {
				if (newMessageList.size() > 0) {
					tv_new_message.setVisibility(VISIBLE);
					tv_new_message.setText(newMessageList.size() + "条新消息");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One chat line. An empty giftUrl marks a plain message; a non-empty one a gift line with an
	 * icon.
	 */
	private class MessageEntity {
		String user = "";
		String message = "";
		String giftUrl = "";
	}

	/**
	 * Fetches the balance. Negative values show as 0, and the value is stored in the view's tag
	 * for the recharge screen. On failure the tag is cleared and the text asks for a tap to retry.
	 */
	public void queryYue() {
		Map<String, String> map = new HashMap<>();
		map.put("userID", SharedUtil.getFriendId(mContext));
		map.put("token", MD5Util.md5To32("QueryYuE_" + SharedUtil.getFriendId(mContext) + "_TOKEN_SALT"));
		SCApplication.mQueue.add(new PostResquest(map, 1, URL.QueryYuE, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String json = NetUtil.JSONTokener(response);
				double yue = Double.parseDouble(ParserJson.getYue(json));
				if (yue < 0) yue = 0;
				tv_yue_info.setText("余额： ¥ " + new DecimalFormat("#0.00").format(yue));
				tv_yue_info.setTag(yue);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				tv_yue_info.setTag(null);
				tv_yue_info.setText("余额获取失败，点击重试");
			}
		}));
	}

	/**
	 * Called once the received-gift request finishes, whether it succeeded or failed.
	 */
	private InitCallback initCallback;

	public interface InitCallback {
		void initEnd();
	}

	/**
	 * Main setup entry. It stores bookId before initView(mContext), because the WebView's connect
	 * step and the gift and comment requests read it. It then loads all received gifts and the
	 * gift categories.
	 */
	public void initView(final Activity mContext, String bookId, InitCallback callback) {
		this.initCallback = callback;
		this.bookId = bookId;
		initView(mContext);
		Map<String, String> map = new HashMap<>();
		map.put("ebookId", bookId);
		// A page size of 999 asks for the whole received-gift history in one request.
		map.put("pageSize", "999");
		PostResquest.LogURL("", URL.GetEbookGifts, map, "获取已收礼物列表");
		SCApplication.mQueue.add(new PostResquest(map, 1, URL.GetEbookGifts, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String json = NetUtil.JSONTokener(response);
				ArrayList<GiftEntity> list = ParserJson.BookGiftsParser(json);
				if (list != null && list.size() > 0) {
					// The list is reversed before it becomes giftlist, and the replay below runs
					// in that order.
					Collections.reverse(list);
					giftlist = list;
					for (int i = 0; i < list.size(); i++) {
						// Gifts 1, 2, 74 and 75 join the one-at-a-time queue; all others,
						// including id 3, get their own delayed animation. Starts are 200ms apart,
						// so the third gift starts at 400ms.
						if (list.get(i).IsCanConfigAnimate == 0 && (list.get(i).Id == 1 || list.get(i).Id == 2 || list.get(i).Id == 74 || list.get(i).Id == 75)) {
							customAnimaAction.add(list.get(i));
							postDelayed(customAnimaAction, i * 200);
						} else
							postDelayed(new NormalAnimaAction(list.get(i)), i * 200);
					}
				}
				giftListView.setVisibility(VISIBLE);
				// The badge uses the total from the response, capped at "20+", not the number of
				// parsed items.
				int size = ParserJson.getBookGiftsNum(json);
				if (size > 0)
					tv_gift_count.setVisibility(VISIBLE);
				tv_gift_count.setText(size > 20 ? "20+" : String.valueOf(size));
				initCallback.initEnd();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				giftListView.setVisibility(VISIBLE);
				initCallback.initEnd();
			}
		}));

		HashMap<String, String> categoryMap = new HashMap<String, String>();
		PostResquest.LogURL("", URL.GetGiftCategory, categoryMap, "获取礼物分类");
		// The category response is cached only when it parses to a non-empty list. Both outcomes
		// then build the tabs from the cache.
		SCApplication.mQueue.add(new PostResquest(categoryMap, 1, URL.GetGiftCategory, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String json = NetUtil.JSONTokener(response);
				ArrayList<GiftClass> list = ParserJson.giftClassParser(json);
				if (list != null && list.size() > 0) {
					StorageUtil.setDiskJson(mContext, URL.GetGiftCategory, json);
				}
				loadGiftTab();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadGiftTab();
			}
		}));
	}
}
