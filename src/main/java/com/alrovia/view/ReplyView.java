/*
 * Builds and runs a bottom reply bar that an Activity embeds to post replies to a talk or to
 * another reply, with typed text, inline emoticon images and a strip of uploaded photos. The host
 * calls onCommentBtnClick or onReplyClick, which record the target id, the reply type and the
 * tapped view's screen position. userTalkReply then keeps or resets the draft, and showKeyBoard
 * opens the keyboard and asks the callback to scroll so the tapped item stays above the bar.
 * Tapping send joins the text and photo URLs into a Volley POST; on success the parsed reply is
 * appended to the FriendSpeakBean and reported through ViewCallback. Photos chosen by the host
 * come back through onSelectPhotoBack, are uploaded off the UI thread and added to headlist, the
 * list that MyPicAdapter also renders.
 */
package com.alrovia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.MyViewHolder;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.huanxin3.ExpandGridView;
import com.alrovia.huanxin3.ExpressionAdapter;
import com.alrovia.huanxin3.ExpressionPagerAdapter;
import com.alrovia.huanxin3.SmileUtils;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.hudong.MyImageSpan;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyView {

	/**
	 * Reassigned to whatever show returns, so later isShowing and dismiss calls act on the dialog
	 * actually on screen.
	 */
	private MyProgressDialog pd;
	private Activity activity;
	public View myReplyView;
	/**
	 * Set when the emoji panel or the keyboard is opened; while it is true, onBackPressed closes
	 * the bar and consumes the back press.
	 */
	private boolean isEmojiShow;

	// 键盘
	private CustomRelativeLayout rl_custom_root;
	private View rl_top_keyboard;
	private ImageView iv_emoticons_choose, iv_friend_addpic;
	private EditText friend_edt_content;
	private View iv_reply_shadow;
	private TextView friend_tv_replay;
	private RelativeLayout rl_send;
	private LinearLayout ll_face_contain;
	/**
	 * Set by showKeyBoard and cleared by the size listener once it has reset the panels, so that
	 * reset runs at most once per opening.
	 */
	public boolean isBottom;

	// 表情
	private ViewPager vPager_face;
	private LinearLayout ll_point;
	/**
	 * Emoticon names that getGridChildView slices into pages of twenty, plus one delete key per
	 * page.
	 */
	public List<String> reslist;

	// 添加图片
	private HorizontalScrollView hsv_pics2;
	private GridView tablegrid;
	private LinearLayout linearLayout_gridtableLayout;
	/**
	 * Holds the uploaded photos followed by one trailing add-photo entry (ID -1000) that the code
	 * relies on ToolsUtil.add to append, so a size above 1 means at least one real photo.
	 */
	private ArrayList<HeadBean> headlist;
	private MyPicAdapter headAdapter;

	/**
	 * Screen x and y of the tapped view; the y value is moved to that view's bottom edge so
	 * showKeyBoard can compare it with the bar's top.
	 */
	private int[] commentPosition = new int[2];
	private MyViewHolder myHolder;
	private FriendSpeakBean replyBean;
	/**
	 * Id of the talk or reply being answered; userTalkReply compares a new id with it to decide
	 * whether the current draft survives.
	 */
	public String speekId = "", speekType = "";
	/**
	 * 0 posts to AddTalkReply with talkID, 1 posts to AddReplyReply with replyID.
	 */
	private int replyType;

	private ViewCallback callback;

	/**
	 * Implemented by the host list screen: one method receives the updated bean after a successful
	 * post, the other scrolls the list by a pixel offset.
	 */
	public interface ViewCallback {
		void onCommentSuccess(MyViewHolder myHolder,
				final FriendSpeakBean replyBean);

		public void smoothScrollBy(int dx, int dy);
	}

	/**
	 * Listeners below read fields such as rl_top_keyboard, ll_point and headlist that are assigned
	 * later in this constructor, which works only because they read them when fired, not when
	 * created.
	 */
	public ReplyView(Activity c, CustomRelativeLayout root, ViewCallback v) {
		this.activity = c;
		pd = new MyProgressDialog(activity);
		myReplyView = ((LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.reply_bottom, null);
		callback = v;
		rl_custom_root = root;
		rl_custom_root
				.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {

					@Override
					public void onSizeChanged(final int w, final int h,
							final int oldw, final int oldh) {
						// A drop in root height of more than 100 pixels while isBottom is set
						// resets the bar on the next frame: text row visible, emoji and photo
						// panels closed, both buttons unselected. Changes of 100 pixels or less
						// are ignored as noise.
						int change = h - oldh;
						if (change > 100) {
							// 键盘显示了
						} else if (change < -100) {
							if (isBottom) {
								// 键盘隐藏了
								rl_top_keyboard.post(new Runnable() {

									@Override
									public void run() {
										rl_top_keyboard.setVisibility(View.VISIBLE);
										iv_emoticons_choose.setSelected(false);
										iv_friend_addpic.setSelected(false);
										ll_face_contain.setVisibility(View.GONE);
										hsv_pics2.setVisibility(View.GONE);
										iv_reply_shadow.setVisibility(View.GONE);
										isBottom = false;
									}
								});
							}
						}
					}
				});

		// A touch on the area outside the bar hides the bar, the emoji panel and the keyboard, but
		// only while the bar is visible.
		myReplyView.findViewById(R.id.v_touch_out).setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (rl_top_keyboard.getVisibility() == View.VISIBLE) {
							friend_edt_content.post(new Runnable() {

								@Override
								public void run() {
									isEmojiShow = false;
									rl_top_keyboard.setVisibility(View.GONE);
									ll_face_contain.setVisibility(View.GONE);
									ToolsUtil.hideSoftKeyboard(activity, friend_edt_content);
								}
							});
						}
						// Returning false lets the touch continue to the views underneath, so the
						// list can still scroll on the same gesture.
						return false;
					}
				});
		rl_top_keyboard = myReplyView.findViewById(R.id.rl_top_keyboard);
		// The empty listener makes the bar clickable, so taps on it are consumed and do not reach
		// v_touch_out or the views behind it.
		rl_top_keyboard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		iv_emoticons_choose = (ImageView) myReplyView.findViewById(R.id.iv_emoticons_choose);
		iv_emoticons_choose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard and shows the emoji panel with the shadow; if the photo strip
				// is open, it is closed so only one panel shows at a time.
				isEmojiShow = true;
				ToolsUtil.hideSoftKeyboard(activity, friend_edt_content);
				iv_emoticons_choose.setSelected(true);
				iv_reply_shadow.setVisibility(View.VISIBLE);
				ll_face_contain.setVisibility(View.VISIBLE);
				if (hsv_pics2.getVisibility() == View.VISIBLE) {
					hsv_pics2.setVisibility(View.GONE);
					iv_friend_addpic.setSelected(false);
				}
			}
		});
		iv_friend_addpic = (ImageView) myReplyView.findViewById(R.id.iv_friend_addpic);
		iv_friend_addpic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsUtil.hideSoftKeyboard(activity, friend_edt_content);
				iv_friend_addpic.setSelected(true);
				// With at least one real photo, it opens the strip and closes the emoji panel;
				// with only the add entry, it goes straight to the picker, whose result returns
				// through onSelectPhotoBack.
				if (headlist.size() > 1) {
					hsv_pics2.setVisibility(View.VISIBLE);
					iv_reply_shadow.setVisibility(View.VISIBLE);
					if (ll_face_contain.getVisibility() == View.VISIBLE) {
						ll_face_contain.setVisibility(View.GONE);
						iv_emoticons_choose.setSelected(false);
					}
				} else {
					// 添加照片
					ToolsUtil.ajaxFileUpload(activity);
				}
			}
		});
		friend_edt_content = (EditText) myReplyView.findViewById(R.id.friend_edt_content);
		friend_edt_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsUtil.showSoftKeyboard(activity, friend_edt_content);
				// The 100 ms delay gives the keyboard time to start opening before the panels
				// collapse, which avoids a visible jump of the bar.
				friend_edt_content.postDelayed(new Runnable() {

					@Override
					public void run() {
						hsv_pics2.setVisibility(View.GONE);
						iv_friend_addpic.setSelected(false);
						iv_emoticons_choose.setSelected(false);
						ll_face_contain.setVisibility(View.GONE);
						iv_reply_shadow.setVisibility(View.GONE);
					}
				}, 100);

			}
		});

		iv_reply_shadow = myReplyView.findViewById(R.id.iv_reply_shadow);

		friend_tv_replay = (TextView) myReplyView.findViewById(R.id.friend_tv_replay);
		rl_send = (RelativeLayout) myReplyView.findViewById(R.id.rl_send);
		rl_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String content = friend_edt_content.getText().toString();
				String images = "";
				// Blank text, where only spaces count as blank, is rejected unless a photo is
				// attached; in that case a fixed caption is sent instead.
				if (content.replace(" ", "").equals("")) {
					if (headlist.size() == 1) {
						DialogUtil.showToast(activity, "回复内容不能为空");
						return;
					} else {
						if (headlist.size() > 1) {
							StringBuilder builders = new StringBuilder();
							// The loop stops before the last entry so the add-photo tile is never
							// sent.
							for (int i = 0; i < headlist.size() - 1; i++) {
								builders.append(headlist.get(i).getImageUrl()
										+ "," + headlist.get(i).getSmallUrl()
										+ ";");
							}
							// Drops the trailing semicolon; two photos give
							// "big1,small1;big2,small2".
							images = builders.substring(0, builders.length() - 1);
						}
						content = "分享图片";
					}
				} else {
					if (headlist.size() > 1) {
						StringBuilder builders = new StringBuilder();
						for (int i = 0; i < headlist.size() - 1; i++) {
							builders.append(headlist.get(i).getImageUrl() + ","
									+ headlist.get(i).getSmallUrl() + ";");
						}
						images = builders.substring(0, builders.length() - 1);

					}
				}
				// The dialog is shown only if it is not already up, so a second tap while a post
				// is in flight does not stack another dialog.
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(activity, "正在提交回复...", true, null);
					pd.setCanceledOnTouchOutside(false);
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("content", content);
				String friendId = SharedUtil.getFriendId(activity);
				// Falls back to a fixed default id when no friend id is stored, and that id then
				// also goes into the token.
				if (TextUtils.isEmpty(friendId)) {
					friendId = "10009";
				}
				params.put("userID", friendId);
				params.put("images", images);
				String token = "";
				String requestUrl = "";
				// The token is an MD5 digest of the action name, the user id and a fixed suffix,
				// so it must match the endpoint chosen in the same branch.
				if (replyType == 0) {
					token = MD5Util.md5To32("AddTalkReply_" + friendId
							+ "_YOUR_TOKEN_SALT");
					requestUrl = URL.AddTalkReply;
					params.put("talkID", speekId);
				} else {
					token = MD5Util.md5To32("AddReplyReply_" + friendId
							+ "_YOUR_TOKEN_SALT");
					requestUrl = URL.AddReplyReply;
					params.put("replyID", speekId);
				}
				params.put("token", token);
				SCApplication.mQueue.add(new PostResquest(params, Method.POST,
						requestUrl, new Response.Listener<String>() {

							@Override
							public void onResponse(String arg0) {
								try {
									// The response is cleaned with NetUtil.JSONTokener before
									// parsing; a first result field equal to "1" means success,
									// and any parse exception is treated as a failure.
									arg0 = NetUtil.JSONTokener(arg0);
									String[] result = ParserJson
											.getCreateGroupResult(arg0);
									if (result != null
											&& result[0].equals("1")) {
										// The new reply is appended to the bean's own list before
										// the callback runs, so the host can redraw that row from
										// the bean alone.
										ArrayList<ReplyBean> replyList = replyBean
												.getReplies();
										replyList.add(ParserJson
												.getReplyBean(arg0));
										replyBean.setReplies(replyList);
										callback.onCommentSuccess(myHolder,
												replyBean);
										isEmojiShow = false;
										rl_top_keyboard
												.setVisibility(View.GONE);
										ll_face_contain
												.setVisibility(View.GONE);
										ToolsUtil
												.hideSoftKeyboard(
														activity,
														friend_edt_content);
										friend_edt_content.setText("");
										// Resets the photo list to just the add entry, matching a
										// fresh draft.
										headlist.clear();
										ToolsUtil.add(headlist);
										headAdapter.notifyDataSetChanged();
									} else {
										DialogUtil.showToast(activity,
												"回复失败，请稍后重试");
									}
								} catch (Exception e) {
									e.printStackTrace();
									DialogUtil.showToast(activity,
											"回复失败，请稍后重试");
								}
								// Runs after both the success and the failure branch, so the
								// dialog closes on every parsed response.
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								// Network or HTTP errors show the shared error message and close
								// the dialog; the draft is kept for a retry.
								PostResquest.showError(activity);
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							}
						}));
			}
		});

		ll_face_contain = (LinearLayout) myReplyView.findViewById(R.id.ll_face_contain);
		// Like the bar's listener, this one keeps taps on the emoji panel from falling through to
		// v_touch_out.
		ll_face_contain.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		vPager_face = (ViewPager) myReplyView.findViewById(R.id.vPager_face);
		vPager_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Disables every page dot and then enables the one at the selected index, so
				// exactly one dot is lit.
				for (int i = 0; i < ll_point.getChildCount(); i++) {
					ll_point.getChildAt(i).findViewById(R.id.iv)
							.setEnabled(false);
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

		ll_point = (LinearLayout) myReplyView.findViewById(R.id.ll_point);
		// Five dots for the five emoticon pages built below; the first starts lit to match page
		// one.
		for (int i = 0; i < 5; i++) {
			View point = View.inflate(activity, R.layout.point, null);
			ImageView iv = (ImageView) point.findViewById(R.id.iv);
			if (i == 0) {
				iv.setEnabled(true);
			} else {
				iv.setEnabled(false);
			}
			ll_point.addView(point);
		}
		reslist = ToolsUtil.getExpressionRes(92);
		List<View> views = new ArrayList<View>();
		// Builds pages 1 to 5, so the i == 6 branch in getGridChildView is not reached from here.
		for (int i = 1; i < 6; i++) {
			views.add(getGridChildView(i));
		}
		vPager_face.setAdapter(new ExpressionPagerAdapter(views));

		// Blocks emoji characters typed from the keyboard and toggles the send button on whether
		// any text is present.
		friend_edt_content.addTextChangedListener(new TextWatcher() {
			public boolean resetText;
			public String tmp;
			public int cursorPos;

			public void afterTextChanged(Editable s) {
				// Send is clickable only when the box has text; attached photos alone do not
				// enable it through this watcher.
				if (s.length() > 0) {
					rl_send.setClickable(true);
					friend_tv_replay.setTextColor(Color.parseColor("#fefefe"));
					friend_tv_replay.setBackgroundResource(R.drawable.bg_red_corner_4);
				} else {
					rl_send.setClickable(false);
					friend_tv_replay.setTextColor(Color.parseColor("#a1a1a1"));
					friend_tv_replay.setBackgroundResource(R.drawable.bg_grey_stroke_conners);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Keeps a copy of the text from before each edit, so an edit that inserts an emoji
				// can be rolled back to it.
				if (!resetText) {
					cursorPos = friend_edt_content.getSelectionEnd();
					tmp = s.toString();
				}
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					if (!resetText) {
						// Only insertions are checked (count of at least 1); deletions never
						// trigger a rollback.
						if (count >= 1) {
							// 提取出输入的字符，含表情符号则恢复原文本
							CharSequence input = s.subSequence(start,
									start + count);
							for (int i = 0; i < input.length(); i++) {
								if (ToolsUtil.isEmojiCharacter(input.charAt(i))) {
									resetText = true;
									// setText re-enters this watcher; resetText makes that nested
									// pass skip the check and then clear the flag in the else
									// branch.
									friend_edt_content.setText(tmp);
									friend_edt_content.invalidate();
									DialogUtil.showToast(activity, "暂不支持其他表情输入，请使用输入法顶部表情栏");
									return;
								}
							}
						}
					} else {
						resetText = false;
					}
				} catch (Exception e) {
				}
			}

		});

		hsv_pics2 = (HorizontalScrollView) myReplyView.findViewById(R.id.hsv_pics2);
		tablegrid = (GridView) myReplyView.findViewById(R.id.tablegrid2);
		tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				ToolsUtil.hideSoftKeyboard(activity, friend_edt_content);
				// The add entry opens the picker; any other entry opens a full-screen preview of
				// its large image.
				if (headlist.get(position).getID() == -1000) {
					// 添加照片
					ToolsUtil.ajaxFileUpload(activity);
				} else {
					Intent intent1 = new Intent();
					intent1.setClass(activity, ImagePreviewActivity.class);
					ArrayList<String> bigUrl = new ArrayList<String>();
					bigUrl.add((headlist.get(position).getImageUrl()));
					intent1.putExtra("list", bigUrl);
					intent1.putExtra("position", 0);

					// The preview gets a one-item list at index 0, so it shows only the tapped
					// photo; request code 84 returns to the host Activity.
					activity.startActivityForResult(intent1, 84);
					activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});
		tablegrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Long press on a real photo flags every entry for delete mode; returning true
				// stops a normal click from following.
				if (headlist.get(position).getID() != -1000) {
					for (int i = 0; i < headlist.size(); i++) {
						headlist.get(i).setShowDelete(true);
					}
					headAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
		linearLayout_gridtableLayout = (LinearLayout) myReplyView.findViewById(R.id.linearLayout_gridtableLayout2);
		headlist = new ArrayList<HeadBean>();
		ToolsUtil.add(headlist);
		int length = headlist.size();

		// The grid is sized to fit all entries in one row inside the horizontal scroller: three
		// entries give 306 dp by 120 dp with three columns.
		int widthPix = DensityUtil.dip2px(activity, 102) * length;
		int heightPix = DensityUtil.dip2px(activity, 120);

		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
				widthPix, heightPix);
		linearLayout_gridtableLayout.setLayoutParams(linearParams);

		tablegrid.setNumColumns(length);

		headAdapter = new MyPicAdapter(activity, headlist);
		tablegrid.setAdapter(headAdapter);
	}

	/**
	 * Returns one emoticon page for index i. Tapping a face inserts a bracketed token rendered as
	 * an image span; tapping the delete key removes one token or one character before the cursor.
	 */
	public View getGridChildView(int i) {
		View view = View.inflate(activity, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			list.addAll(reslist.subList(0, 20));
		} else if (i == 2) {
			list.addAll(reslist.subList(20, 40));
		} else if (i == 3) {
			list.addAll(reslist.subList(40, 60));
		} else if (i == 4) {
			list.addAll(reslist.subList(60, 80));
		} else if (i == 5) {
			// The last page takes what is left; if reslist holds 92 names, page five gets 12 faces
			// plus the delete key.
			list.addAll(reslist.subList(80, reslist.size()));
		} else if (i == 6) {
			list.addAll(reslist.subList(100, reslist.size()));
		}
		// Every page ends with the delete key, which the click handler below tells apart from
		// faces by its name.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				activity, i, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = (String) expressionAdapter.getItem(position);
				try {
					// Rebuilds the whole text with "[name]" inserted at the cursor and re-styles
					// it, because setText replaces the old spans.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						int selectIndex = friend_edt_content
								.getSelectionStart();
						String content = friend_edt_content.getText()
								.toString();
						String left = content.substring(0, selectIndex);
						String right = content.substring(selectIndex,
								content.length());
						SpannableString smiledText = new SpannableString(left
								+ "[" + filename + "]" + right);
						// Each SmileUtils.emoticons2 pattern is searched over the full text, so
						// tokens typed earlier are turned into images again too.
						for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2
								.entrySet()) {
							Matcher matcher = entry.getKey().matcher(
									smiledText);
							while (matcher.find()) {
								boolean set = true;
								// Spans lying wholly inside the match are replaced; a span that
								// only partly overlaps it blocks the new span for that match.
								for (MyImageSpan span : smiledText.getSpans(
										matcher.start(), matcher.end(),
										MyImageSpan.class))
									if (smiledText.getSpanStart(span) >= matcher
											.start()
											&& smiledText.getSpanEnd(span) <= matcher
													.end())
										smiledText.removeSpan(span);
									else {
										set = false;
										break;
									}
								if (set) {
									smiledText.setSpan(new MyImageSpan(
											activity, entry.getValue()),
											matcher.start(), matcher.end(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}
						}
						friend_edt_content.setText(smiledText);
						// The cursor goes right after the inserted token: with "ab", cursor 1 and
						// face "x", the text becomes "a[x]b" and the cursor moves to 4.
						content = left + "[" + filename + "]";
						// 输入过文字表情的编辑框设置光标位置
						friend_edt_content.setSelection(content.length());
					} else { // delete_expression
						// Nothing happens on empty text or with the cursor at position 0.
						if (!TextUtils.isEmpty(friend_edt_content.getText())) {
							int selectionStart = friend_edt_content
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = friend_edt_content.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								if (tempStr.endsWith("]")) {
									// With "hi[x]" and the cursor at 5, "[" is found at 2 and
									// positions 2 to 5 are deleted if "[x]" is a known key;
									// otherwise only the "]" is removed.
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (i != -1) {
										CharSequence cs = tempStr.substring(i,
												selectionStart);
										if (SmileUtils.containsKey2(cs.toString()))
											friend_edt_content.getEditableText()
													.delete(i, selectionStart);
										else
											friend_edt_content.getEditableText()
													.delete(selectionStart - 1,
															selectionStart);
									} else {
										// A "]" with no "[" before it is deleted as a single
										// character.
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
	 * Starts a reply to the talk itself: records the button's bottom edge, the holder and the
	 * bean, then opens the bar with no hint.
	 */
	public void onCommentBtnClick(MyViewHolder myHolder,
			final FriendSpeakBean replyBean) {
		myHolder.iv_button.getLocationOnScreen(commentPosition);
		commentPosition[1] += myHolder.iv_button.getMeasuredHeight();
		this.myHolder = myHolder;
		replyType = 0;
		this.replyBean = replyBean;
		userTalkReply(replyBean.getTalkID(), replyBean.getTalkType(), "");
	}

	/**
	 * Starts a reply to an existing reply, using that reply's id as the target and its nickname in
	 * the hint.
	 */
	public void onReplyClick(final ReplyBean reply, final MyViewHolder myHolder,
			final FriendSpeakBean replyBean, View v) {
		// Reply user type "1" overwrites the nickname on the passed ReplyBean itself, so the
		// replaced name also stays in that bean.
		if (reply.getReplyUserType().equals("1")) {
			reply.setNickName("示例官方 ");
		}
		v.getLocationOnScreen(commentPosition);
		commentPosition[1] += v.getMeasuredHeight();
		this.myHolder = myHolder;
		replyType = 1;
		this.replyBean = replyBean;
		userTalkReply(reply.getID(), replyBean.getTalkType(),
				reply.getNickName());
	}

	/**
	 * The same target id keeps the draft text and photos and only matches the strip's visibility
	 * to whether a photo exists; a new id clears the text and photos first.
	 */
	public void userTalkReply(String speekId, String talkType, String nickName) {
		if (speekId != null && speekId.equals(this.speekId)) {
			if (headlist.size() > 1) {
				hsv_pics2.setVisibility(View.VISIBLE);
				iv_reply_shadow.setVisibility(View.VISIBLE);
			} else {
				hsv_pics2.setVisibility(View.GONE);
				iv_reply_shadow.setVisibility(View.GONE);
			}
		} else {
			friend_edt_content.setText("");
			hsv_pics2.setVisibility(View.GONE);
			iv_reply_shadow.setVisibility(View.GONE);
			headlist.clear();
			ToolsUtil.add(headlist);
			headAdapter.notifyDataSetChanged();
		}
		// nickName must not be null here; an empty name clears the hint.
		if (!nickName.equals("")) {
			friend_edt_content.setHint("回复" + nickName + "：");
		} else {
			friend_edt_content.setHint("");
		}
		this.speekId = speekId;
		this.speekType = talkType;
		showKeyBoard();
	}

	/**
	 * Focuses the box, moves the cursor to the end and shows the keyboard. After 200 ms, once the
	 * layout has settled, it checks whether the bar now covers the tapped item.
	 */
	private void showKeyBoard() {
		isBottom = true;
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
		final int[] keyboardLocation = new int[2];
		myReplyView.postDelayed(new Runnable() {

			@Override
			public void run() {
				myReplyView.findViewById(R.id.tv_top_line).getLocationOnScreen(
						keyboardLocation);
				// Compares the item's bottom with the bar's top line: an item bottom at 1500 px
				// and a line top at 1100 px scroll the list by 400 px.
				if (commentPosition[1] > keyboardLocation[1]) {
					// 键盘盖住了评论
					Logger.d("", "键盘盖住了评论");
					callback.smoothScrollBy(0, commentPosition[1]
							- keyboardLocation[1]);
				}
			}
		}, 200);
	}

	/**
	 * Handles the picker result: the image is decoded on the calling thread, and a null bitmap or
	 * any exception ends the method with no upload and no dialog.
	 */
	public void onSelectPhotoBack(Intent intent) {
		try {
			Uri originalUri = intent.getData(); // 获得图片的uri

			InputStream picStream = activity.getContentResolver()
					.openInputStream(originalUri);
			Bitmap bm = BitmapFactory.decodeStream(picStream);
			picStream.close();
			if (bm != null) {
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(activity, "正在上传图片...", true, null);
				}
				hsv_pics2.setVisibility(View.VISIBLE);
				iv_reply_shadow.setVisibility(View.VISIBLE);
				if (ll_face_contain.getVisibility() == View.VISIBLE) {
					ll_face_contain.setVisibility(View.GONE);
					iv_emoticons_choose.setSelected(false);
				}
				final Bitmap bitmap = bm;
				// Compression and upload run as a task from TaskManagerFactory; list and view
				// changes are posted back with runOnUiThread.
				TaskManagerFactory.createImageTaskManager().addTask(
						new ITask() {
							@Override
							public void execute() {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								if (bitmap != null) {
									// JPEG quality 60 keeps the upload small; the same bytes go to
									// NetUtil.UpUserPic.
									bitmap.compress(Bitmap.CompressFormat.JPEG, 60,
											baos);
								}
								byte[] buffer = baos.toByteArray();
								String result = NetUtil.UpUserPic(activity,
										buffer);
								if (result != null) {
									final HeadBean bean = ParserJson
											.getHeadBean(result);
									if (bean != null) {
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// Removes the trailing add entry, appends the
												// uploaded photo and then calls ToolsUtil.add so the
												// add entry ends up last again, followed by the same
												// resize as in the constructor.
												headlist.remove(headlist
														.size() - 1);
												headlist.add(bean);
												ToolsUtil.add(headlist);
												int length = headlist.size();
												int widthPix = DensityUtil
														.dip2px(activity, 102)
														* length;
												int heightPix = DensityUtil
														.dip2px(activity, 120);

												FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
														widthPix, heightPix);
												linearLayout_gridtableLayout
														.setLayoutParams(linearParams);
												tablegrid.setNumColumns(length);

												headAdapter
														.notifyDataSetChanged();
											}
										});
									}
								}
								// Runs whether or not the upload or parse succeeded, so the upload
								// dialog always closes.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (pd.isShowing()) {
											pd.dismiss();
										}
									}
								});
							}

							@Override
							public void onTaskNumChanged(int num) {
							}
						});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true, and hides the bar and emoji panel, only while isEmojiShow is set; otherwise
	 * the host handles back itself.
	 */
	public boolean onBackPressed() {
		if (isEmojiShow) {
			isEmojiShow = false;
			rl_top_keyboard.setVisibility(View.GONE);
			ll_face_contain.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * Shows headlist as photo tiles: real entries load their small image and show a delete badge,
	 * and the -1000 entry shows the add icon with no badge.
	 */
	public class MyPicAdapter extends BaseAdapter {
		private ArrayList<HeadBean> mlist;
		private LayoutInflater inflater;
		private final DisplayImageOptions options;
		private ImageLoader mImageLoader = ImageLoader.getInstance();

		public MyPicAdapter(Context context, ArrayList<HeadBean> list) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = list;
			// Images are cached on disk but not in memory and are downsampled by powers of two;
			// loading, empty and failed states all show the same placeholder.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo).cacheInMemory(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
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

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;

			// Recycled views reuse their holder; the 86 dp tile size and margins are set only when
			// a view is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.photo_info, null);
				holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
				RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(
						DensityUtil.dip2px(activity, 86),
						DensityUtil.dip2px(activity, 86));
				vp.setMargins(0, DensityUtil.dip2px(activity, 5),
						DensityUtil.dip2px(activity, 5), 0);
				holder.iv_photo_view.setLayoutParams(vp);

				holder.iv_photo_delete = (ImageView) convertView.findViewById(R.id.iv_photo_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HeadBean bean = mlist.get(position);
			if (bean != null) {
				if (bean.getID() != -1000) {
					mImageLoader.displayImage(bean.getSmallUrl(),
							holder.iv_photo_view, options);
					holder.iv_photo_delete.setVisibility(View.VISIBLE);
				} else {
					holder.iv_photo_view
							.setImageResource(R.drawable.friend_add_pic);
					holder.iv_photo_delete.setVisibility(View.GONE);
				}
			}

			// Deleting removes the entry from the shared list and shrinks the grid width and
			// column count to match the new size.
			holder.iv_photo_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mlist.remove(position);
					int length = mlist.size();
					int widthPix = DensityUtil.dip2px(activity, 102) * length;
					int heightPix = DensityUtil.dip2px(activity, 120);

					FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
							widthPix, heightPix);
					linearLayout_gridtableLayout.setLayoutParams(linearParams);
					tablegrid.setNumColumns(length);

					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			ImageView iv_photo_view;
			ImageView iv_photo_delete;
		}
	}

}
