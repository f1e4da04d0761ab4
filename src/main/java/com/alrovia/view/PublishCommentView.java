/*
 * Shows an overlay for writing a comment on a product, or a reply to a post or to another reply,
 * with an emoji pager and a horizontal strip of attached pictures. The host calls initView once,
 * which inflates the layout and wires every listener; publishComment, replyComment or replyReply
 * then makes the view visible and binds the matching send listener to the yes button. On send, the
 * listener hides the view, builds a form map with an MD5 token, queues a PostResquest on
 * SCApplication.mQueue and hands the parsed bean to the caller's callback on success. headlist is
 * shared by the send listeners, the picture grid handlers and MyPicAdapter. The emoji grid writes
 * into friend_edt_content, while both send listeners read editText.
 */
package com.alrovia.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.huanxin3.ExpandGridView;
import com.alrovia.huanxin3.ExpressionAdapter;
import com.alrovia.huanxin3.ExpressionPagerAdapter;
import com.alrovia.huanxin3.SmileUtils;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.hudong.MyImageSpan;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/**
 * Every field below except inflater and screen stays null until initView runs, so the public entry
 * points depend on initView having been called first.
 */
public class PublishCommentView extends RelativeLayout {

	private Activity mContext;
	public MyProgressDialog pd;
	private ImageLoader mIageLoader;
	
	private Dialog alert;
	private Button yes;
	private EditText editText;
	private RelativeLayout ll_publish_comment;
	private LayoutInflater inflater;
	private boolean isEmojiShow = false;
	private MyPicAdapter headAdapter;
	private ArrayList<HeadBean> headlist;
	private String userName, friendId;
	private int[] screen;
	 private String speekId = "";
	 /**
	  * sendReply uses this flag to choose the endpoint and the token prefix, and to decide whether
	  * speekId is sent as talkID or as replyID.
	  */
	 private int replyType = 0;// 0代表是对说说的回复 1代表对回复的回复
	/**
	 * 表情的viewpager
	 */
	private ViewPager vPager_face;

	/**
	 * 当前表情页
	 */
	private LinearLayout ll_point, ll_face_contain;
	/** 输入框 */
	private EditText friend_edt_content;
	/** 发表按钮 */
	private TextView friend_tv_replay;
	/** 表情按钮 */
	private ImageView iv_emoticons_choose;
	/** 图片按钮 */
	private ImageView iv_friend_addpic;
	private RelativeLayout rl_top_keyboard, rl_send, rl_speak, rl_love;
	private LinearLayout ll_love_speek;
	private View iv_reply_shadow, tv_top_line;
	private List<String> reslist;
	private CommentCallback commentCallback = null;
	private ReplyCallback replyCallback = null;
	private View publishCommentView;
	private FriendSpeakBean replyBean;

	public PublishCommentView(Context context) {
		super(context);
		initAttr(context);
	}

	public PublishCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttr(context);
	}

	public PublishCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttr(context);
	}
	
	public PublishCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
		initAttr(context);
    }

	/**
	 * Runs from every constructor and only fetches the inflater and the screen size. If
	 * publishComment or a reply method runs before initView, it hits null fields; the try block in
	 * that method catches the exception and prints it.
	 */
	void initAttr(Context context){
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		screen = ToolsUtil.getScreenPixels(context);
	}
	
	/**
	 * The try block covers the whole body, so an exception partway through leaves every later
	 * field null. eBookId is stored here and later sent as productID by sendComment.
	 */
	public void initView(Activity mContext, int eBookId) {
		try {
			this.mContext = mContext;
			this.eBookId = eBookId;
			mIageLoader = ImageLoader.getInstance();
			pd = new MyProgressDialog(this.mContext);
			friendId = SharedUtil.getFriendId(this.mContext);
			userName = SharedUtil.getUserNameHideMoblie(mContext, "", true);

			// The layout is inflated without a parent and then added with MATCH_PARENT on both
			// axes, so the overlay fills this RelativeLayout.
			publishCommentView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.layout_publish_comment, null);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(publishCommentView, layoutParams);
			
			ll_publish_comment = (RelativeLayout) publishCommentView
					.findViewById(R.id.ll_publish_comment);
			// A tap on the background layer closes the overlay through hide, which also hides the
			// keyboard.
			ll_publish_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					hide();
				}
			});
			yes = (Button) publishCommentView.findViewById(R.id.btn_send);
			editText = (EditText) publishCommentView
					.findViewById(R.id.edit_chat);
			editText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// publishComment and both reply methods call performClick on editText, which
					// runs this listener and raises the keyboard when the overlay opens.
					ToolsUtil.showSoftKeyboard(mContext, view);
				}
			});
			// The yes button turns grey and unclickable while editText is empty, and red and
			// clickable once it holds any character.
			editText.addTextChangedListener(new TextWatcher() {

				int lineCount;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					lineCount = editText.getLineCount();
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (TextUtils.isEmpty(s.toString())) {
						yes.setTextColor(Color.parseColor("#999999"));
						yes.setClickable(false);
					} else {
						yes.setTextColor(Color.parseColor("#f75858"));
						yes.setClickable(true);
					}

					if (lineCount < editText.getLineCount()) {
					}
				}
			});

			rl_top_keyboard = (RelativeLayout) publishCommentView
					.findViewById(R.id.rl_top_keyboard);
			tv_top_line = publishCommentView.findViewById(R.id.tv_top_line);
			iv_emoticons_choose = (ImageView) publishCommentView
					.findViewById(R.id.iv_emoticons_choose);
			// The emoji panel and the picture strip are never shown together: opening the emoji
			// panel hides the keyboard, selects this icon, deselects the picture icon and hides
			// hsv_pics2.
			iv_emoticons_choose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					isEmojiShow = true;
					ToolsUtil.hideSoftKeyboard(mContext,
							friend_edt_content);
					iv_emoticons_choose.setSelected(true);
					iv_friend_addpic.setSelected(false);
					iv_reply_shadow.setVisibility(View.VISIBLE);
					ll_face_contain.setVisibility(View.VISIBLE);

					if (hsv_pics2.getVisibility() == View.VISIBLE) {
						hsv_pics2.setVisibility(View.GONE);
					}
				}
			});
			iv_friend_addpic = (ImageView) publishCommentView
					.findViewById(R.id.iv_friend_addpic);
			iv_friend_addpic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ToolsUtil.hideSoftKeyboard(mContext,
							friend_edt_content);
					iv_friend_addpic.setSelected(true);
					iv_emoticons_choose.setSelected(false);
					// A headlist with more than one entry means pictures are attached, so the
					// strip is shown. Otherwise ToolsUtil.ajaxFileUpload is called directly and
					// the empty strip is never shown.
					if (headlist.size() > 1) {
						hsv_pics2.setVisibility(View.VISIBLE);
						iv_reply_shadow.setVisibility(View.VISIBLE);
						if (ll_face_contain.getVisibility() == View.VISIBLE) {
							ll_face_contain.setVisibility(View.GONE);
						}
					} else {
						ToolsUtil.ajaxFileUpload(mContext);
					}
				}
			});
			friend_edt_content = (EditText) publishCommentView
					.findViewById(R.id.friend_edt_content);
			friend_edt_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ToolsUtil.showSoftKeyboard(mContext,
							friend_edt_content);
					// After the keyboard request, this collapses the picture strip, the emoji
					// panel and the shadow, and clears both icon selections, 100 ms later.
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
			iv_reply_shadow = publishCommentView
					.findViewById(R.id.iv_reply_shadow);
			friend_tv_replay = (TextView) publishCommentView
					.findViewById(R.id.friend_tv_replay);

			rl_send = (RelativeLayout) publishCommentView
					.findViewById(R.id.rl_send);
			ll_face_contain = (LinearLayout) publishCommentView
					.findViewById(R.id.ll_face_contain);
			// Giving the emoji area a click listener makes it clickable, so taps on it are
			// consumed here instead of falling through to the background layer, which would close
			// the overlay.
			ll_face_contain.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 * 点击表情部分，么有任何效果
					 */
				}
			});
			vPager_face = (ViewPager) publishCommentView
					.findViewById(R.id.vPager_face);
			// ll_point is assigned only below this registration. That order works because
			// onPageSelected runs on later page changes, not during setup. The dot index equals
			// the page index, so there must be one dot per page.
			vPager_face
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int arg0) {
							// 把所有的点先置灰
							for (int i = 0; i < ll_point.getChildCount(); i++) {
								View v = ll_point.getChildAt(i);
								ImageView iv = (ImageView) v.findViewById(R.id.iv);
								iv.setEnabled(false);
							}
							// 在让其中一个变成亮色
							View currentV = ll_point.getChildAt(arg0);
							ImageView currentIv = (ImageView) currentV.findViewById(R.id.iv);
							currentIv.setEnabled(true);
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {

						}

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
					});
			ll_point = (LinearLayout) publishCommentView
					.findViewById(R.id.ll_point);
			// Five dots are built, with only the first enabled, to match the five pages built from
			// getGridChildView(1) through getGridChildView(5).
			for (int i = 0; i < 5; i++) {
				// 添加点到容器
				View v = View.inflate(this.mContext, R.layout.point, null);
				ImageView iv = (ImageView) v.findViewById(R.id.iv);
				if (i == 0) {
					iv.setEnabled(true);
				} else {
					iv.setEnabled(false);
				}
				ll_point.addView(v);
			}
			// If this returns 92 names, getGridChildView gives pages 1 to 4 twenty names each and
			// page 5 the remaining 12, and every page also gets a delete key.
			reslist = ToolsUtil.getExpressionRes(92);

			// 初始化表情viewpager
			List<View> views = new ArrayList<View>();
			for (int i = 1; i < 6; i++) {
				views.add(getGridChildView(i));
			}
			vPager_face.setAdapter(new ExpressionPagerAdapter(views));

			// 监听文本框内容变化
			friend_edt_content.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// When any inserted character is an emoji according to
					// ToolsUtil.isEmojiCharacter, the text saved in tmp is restored and a toast is
					// shown. setText re-enters these callbacks. resetText stops the nested
					// beforeTextChanged from overwriting tmp, and the nested onTextChanged clears
					// the flag, so the next real edit is checked again.
					try {
						if (!resetText) {
							if (count >= 1) {
								//不在BMP范围的字符占两个Java Char
								CharSequence input = s.subSequence(start, start
										+ count);
								for(int i = 0 ; i < input.length(); i ++){
									char letter = input.charAt(i);
									if(ToolsUtil.isEmojiCharacter(letter)){
										resetText = true;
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
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// The snapshot is skipped while resetText is set, so the nested callbacks
					// fired by the restoring setText cannot replace tmp with the rejected text.
					if (!resetText) {
						cursorPos = friend_edt_content.getSelectionEnd();
						// 这里用s.toString()而不直接用s是因为如果用s，
						// 那么，tmp和s在内存中指向的是同一个地址，s改变了，
						// tmp也就改变了，那么表情过滤就失败了
						tmp = s.toString();
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					// This styles rl_send only. It is red and clickable when friend_edt_content
					// holds any character, and grey and unclickable when it is empty.
					if (s.length() > 0) {
						rl_send.setClickable(true);
						friend_tv_replay.setTextColor(Color
								.parseColor("#fefefe"));
						friend_tv_replay.setBackgroundResource(R.drawable.bg_red_corner_4);
					} else {
						rl_send.setClickable(false);
						friend_tv_replay.setTextColor(Color
								.parseColor("#a1a1a1"));
						friend_tv_replay.setBackgroundResource(R.drawable.bg_grey_stroke_conners);
					}
				}
			});
			hsv_pics2 = (HorizontalScrollView) publishCommentView
					.findViewById(R.id.hsv_pics2);

			tablegrid = (GridView) publishCommentView
					.findViewById(R.id.tablegrid2);

			tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ToolsUtil.hideSoftKeyboard(mContext,
							friend_edt_content);

					// The tile whose ID is -1000 is the add-picture tile and starts an upload. Any
					// other tile opens ImagePreviewActivity with a one-item list, so position is
					// always 0, under request code 84.
					if (headlist.get(position).getID() == -1000) {
						ToolsUtil.ajaxFileUpload(mContext);
					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, ImagePreviewActivity.class);
						ArrayList<String> imgList = new ArrayList<String>();
						imgList.add(headlist.get(position).getImageUrl());
						intent.putExtra("list", imgList);
						intent.putExtra("position", 0);
						mContext.startActivityForResult(intent, 84);
						mContext.overridePendingTransition(R.anim.fade_in,
								R.anim.fade_out);
					}
				}
			});
			tablegrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {

					// A long press on a real picture sets showDelete on every entry. Returning
					// true consumes the press, so the item click above does not also fire.
					if (headlist.get(arg2).getID() != -1000) {
						for (int i = 0; i < headlist.size(); i++) {
							headlist.get(i).setShowDelete(true);
						}
						headAdapter.notifyDataSetChanged();
					}

					return true;
				}

			});

			linearLayout_gridtableLayout = (LinearLayout) publishCommentView
					.findViewById(R.id.linearLayout_gridtableLayout2);

			// headlist is rebuilt from ToolsUtil.add, and the strip width is 102 dp per entry. For
			// example, one seeded entry on a screen of density 2 gives 204 px wide by 240 px high.
			headlist = new ArrayList<HeadBean>();
			ToolsUtil.add(headlist);

			numColumns = headlist.size();
			int totalWidth = DensityUtil.dip2px(mContext, 102f) * numColumns;
			int gridviewWidth = totalWidth;
			// 表格宽度
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gridviewWidth,
					DensityUtil.dip2px(mContext, 120f));

			linearLayout_gridtableLayout.setLayoutParams(params);
			// 选择的列数
			tablegrid.setNumColumns(numColumns);

			headAdapter = new MyPicAdapter(mContext, headlist);
			tablegrid.setAdapter(headAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发布说说
	 */
	public void publishComment(CommentCallback commentCallback){
		try {
			this.commentCallback = commentCallback;
			setVisibility(View.VISIBLE);
			editText.setHint("写评论，聊看点");
			editText.requestFocus();
			editText.performClick();
			yes.setOnClickListener(sendComment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 回复说说
	 */
	public void replyComment(String speekId, String replyName,
			ReplyCallback replyCallback) {
		try {
			this.speekId = speekId;
			this.replyCallback = replyCallback;
			replyType = 0;
			setVisibility(View.VISIBLE);
			editText.setHint("回复: " + replyName);
			editText.requestFocus();
			editText.performClick();
			yes.setOnClickListener(sendReply);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回复信息（回复之后的回复）
	 */
	public void replyReply(String speekId, String replyName,
			ReplyCallback replyCallback) {
		try {
			this.speekId = speekId;
			this.replyCallback = replyCallback;
			replyType = 1;
			setVisibility(View.VISIBLE);
			editText.setHint("回复: " + replyName);
			editText.requestFocus();
			editText.performClick();
			yes.setOnClickListener(sendReply);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private FrameLayout hs_pics;
	private HorizontalScrollView hsv_pics2;
	private LinearLayout linearLayout_gridtableLayout,
			linearLayout_gridtableLayout2;
	private GridView tablegrid, tablegrid2;
	private String tmp;
	/**
	 * 光标其实位置
	 */
	private int cursorPos;
	private int numColumns;
	private boolean resetText;
	private int eBookId;
	
	/**
	 * The overlay and keyboard are hidden before validation, so the view closes even when the
	 * content is rejected as empty.
	 */
	OnClickListener sendComment = new OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				hide();
				String bookId = String.valueOf(eBookId);
				if(TextUtils.isEmpty(bookId)){
					return;
				}
				//评论内容
				String content = editText.getText().toString().trim();
				// The content is trimmed and all inner spaces are removed before the emptiness
				// test, so "  a b " passes while "   " is rejected. The trimmed text, with inner
				// spaces kept, is what gets sent.
				if (TextUtils.isEmpty(content.replace(" ", ""))) {
					DialogUtil.showToast(mContext, "内容不能为空");
					return;
				}
				// show is called only when pd is not already showing, and its return value
				// replaces pd. Both response listeners dismiss pd.
				if ((pd != null) && (!pd.isShowing())) {
					pd = pd.show(mContext, "正在提交...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}
				// The device value is taken from the seventh entry of ToolsUtil.getPublicParams
				// and is sent both as device and as strAddress.
				String device = ((NameValuePair) ToolsUtil.getPublicParams(mContext).get(6)).getValue();
				String url = URL.BaseInterface_App + "/app/TalkHandler/TalkProduct.ashx?method=AddComment";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("productPlat", "1");
				map.put("productID", bookId);
				map.put("device", device);
				map.put("content", content);
				map.put("userID", friendId);
				
				String mImage = "";
				// Every entry except the last is added as ";image,small", and then the leading ";"
				// is cut off. With pictures a/as and b/bs plus the last tile, the result is
				// "a,as;b,bs". If only one entry exists, the loop adds nothing and the value stays
				// empty.
				for (int i = 0; i < headlist.size() - 1; i++) {
					mImage += ";" + headlist.get(i).getImageUrl() + ","+ headlist.get(i).getSmallUrl();
				}
				map.put("images", mImage.length() > 0 ? mImage.substring(1,mImage.length()) : mImage);
				map.put("strAddress", device);
				// The token is the 32-character MD5 of "AddComment_", the user id, "_1_", the
				// product id and a fixed suffix. The "1" matches the productPlat value sent above.
				map.put("token",MD5Util.md5To32("AddComment_"+friendId+"_1_"+bookId+"_SALT_PLACEHOLDER"));
				
				PostResquest.LogURL("接口", url, map, "发表评论");
				
				SCApplication.mQueue.add(new PostResquest(map, 1,url,
					new Response.Listener<String>() {
					public void onResponse(String result) {
						try {
							String reString = NetUtil.JSONTokener(result);
							Logger.d(content, "发表评论:" + reString);
							// mresult[0] equal to "1" means success; otherwise mresult[1] is shown
							// as the server's message. Any parsing exception shows a generic
							// failure toast instead. pd is dismissed after every path.
							String[] mresult = ParserJson.getCreateGroupResult(reString);
							if(mresult[0].equals("1")){
								FriendSpeakBean friendSpeakBean = ParserJson.getFriendSpeakBean(reString);
								if(commentCallback != null){
									commentCallback.onSucceed(friendSpeakBean);
									// The input is cleared only when a callback was supplied.
									editText.setText("");
								}
							}else{
								DialogUtil.showToast(mContext, mresult[1]);
							}
						} catch (Exception e) {
							e.printStackTrace();
							DialogUtil.showToast(mContext, "发布失败，请重试");
						}
						if ((pd != null) && (pd.isShowing())) {
							pd.dismiss();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if ((pd != null)
								&& (pd.isShowing())) {
							pd.dismiss();
						}
						PostResquest.showError(mContext);
					}
				}));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener sendReply = new OnClickListener() {	
		@Override
		public void onClick(View view) {
			hide();
			String content = editText.getText()
					.toString();
			// Whitespace-only input is rejected only when headlist holds a single entry, meaning
			// no pictures are attached. A reply with only pictures gets the fixed text "分享图片" as
			// its content. Unlike sendComment, the text is not trimmed.
			if (content.replace(" ", "").equals("")) {
				if (headlist.size() == 1) {
					DialogUtil.showToast(mContext, "回复内容不能为空");
					return;
				}
				content = "分享图片";
			}
			String images = "";
			if (headlist.size() > 1) {
				// Each entry except the last is added as "image,small;", and then the trailing ";"
				// is dropped. For example, two pictures give "a,as;b,bs". The strip is reset and
				// redrawn here, before the request is queued, whatever the outcome.
				for (int i = 0; i < headlist.size() - 1; i++) {
					images += headlist.get(i).getImageUrl()+ ","
							+ headlist.get(i).getSmallUrl() + ";";
				}
				images = images.substring(0, images.length() - 1);
				headlist.clear();
				ToolsUtil.add(headlist);
				headAdapter.notifyDataSetChanged();
			}
			if ((pd != null) && (!pd.isShowing())) {
				pd = pd.show(mContext, "正在提交...", true, null);
				pd.setCanceledOnTouchOutside(true);
			}
			Map<String, String> params = new HashMap<String, String>();
			String url ="";
			params.put("content", content);
			String userID = SharedUtil.getFriendId(mContext);
			// When no friend id is stored, a fixed fallback userID is sent.
			if(userID.equals("")){
				userID = "10009";
			}
			params.put("userID", userID);
			params.put("images", images);
			String token;
			// The token prefix, the endpoint and the id key all follow replyType. Each token is
			// the MD5 of the prefix, the userID and a fixed suffix.
			if (replyType == 0) {// 回复内容
				token = MD5Util.md5To32("AddTalkReply_"+userID+"_"+"SALT_PLACEHOLDER");
				url = URL.AddTalkReply;
				params.put("talkID", speekId);
			} else {// 回复的回复
				token = MD5Util.md5To32("AddReplyReply_"+userID+"_"+"SALT_PLACEHOLDER");
				url = URL.AddReplyReply;
				params.put("replyID", speekId);
			}
			params.put("token", token);
			
			SCApplication.mQueue.add(new PostResquest(params, 1,url,
					new Response.Listener<String>() {
						public void onResponse(String result) {
							try {
								String reString = NetUtil.JSONTokener(result);
								String[] mresult = ParserJson.getCreateGroupResult(reString);
								// Here mresult is checked for null before indexing. On success,
								// editText is cleared even when no callback was given, and any
								// failure shows one generic toast.
								if ((mresult != null) &&(mresult[0].equals("1"))) {
									final ReplyBean replyBean = ParserJson.getReplyBean(reString);
									if(replyCallback != null){
										replyCallback.onSucceed(replyBean);
									}
									editText.setText("");
								} else {
									DialogUtil.showToast(mContext,"回复失败，请稍后重试");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if ((pd != null) && (pd.isShowing())) {
								pd.dismiss();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							PostResquest.showError(mContext);
							if ((pd != null) && (pd.isShowing())) {
								pd.dismiss();
							}
						}
					}));
		}
	};
	
	/**
	 * Implemented by the host and called from the sendComment response listener with the bean
	 * parsed from a successful response.
	 */
	public interface CommentCallback{
		void onSucceed(FriendSpeakBean friendSpeakBean);
	}
	
	/**
	 * Implemented by the host and called from the sendReply response listener with the ReplyBean
	 * parsed from a successful reply.
	 */
	public interface ReplyCallback{
		void onSucceed(ReplyBean replyBean);
	}
	
	/**
	 * Renders headlist in the picture strip. As an inner class, it reads and updates the outer
	 * mContext, numColumns, tablegrid and linearLayout_gridtableLayout.
	 */
	public class MyPicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HeadBean> mlist;

		private ImageLoader mImageLoader = ImageLoader.getInstance();

		public MyPicAdapter(Context context, ArrayList<HeadBean> list) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The list is kept by reference. initView passes headlist itself, so the clear and
			// reseed in sendReply, followed by notifyDataSetChanged, appear here.
			this.mlist = list;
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
			ViewHolder holder = null;
			// A view holder is built only for a new row. LayoutParams here resolves to
			// RelativeLayout.LayoutParams through the enclosing class and gives an 86 dp square
			// with 5 dp top and right margins.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.photo_info, null);
				holder.iv_photo_view = (ImageView) convertView
						.findViewById(R.id.iv_photo_view);
				LayoutParams lp = new LayoutParams(DensityUtil
						.dip2px(mContext, 86f), DensityUtil.dip2px(
						mContext, 86f));
				lp.setMargins(0, DensityUtil.dip2px(
						mContext, 5f), DensityUtil
						.dip2px(mContext, 5f), 0);
				holder.iv_photo_view.setLayoutParams(lp);
				holder.iv_photo_delete = (ImageView) convertView
						.findViewById(R.id.iv_photo_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HeadBean headBean = mlist.get(position);
			if (headBean != null) {
				// An entry with ID -1000 shows the add-picture drawable without a delete icon. Any
				// other entry loads its small URL through ImageLoader and shows the delete icon.
				if (headBean.getID() != -1000) {
					mImageLoader.displayImage(headBean.getSmallUrl(),
							holder.iv_photo_view, options7);

					holder.iv_photo_delete.setVisibility(View.VISIBLE);
				} else {
					holder.iv_photo_view
							.setImageResource(R.drawable.friend_add_pic);
					holder.iv_photo_delete.setVisibility(View.GONE);
				}
			}

			// position is captured when the row is bound. Deleting removes the entry from the
			// shared headlist and recomputes the width as in initView: going from three entries to
			// two shrinks the strip from 306 dp to 204 dp.
			holder.iv_photo_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mlist.remove(position);
					numColumns = mlist.size();
					// 计算表格宽度
					int totalWidth = DensityUtil.dip2px(mContext, 102f)
							* numColumns;
					int gridviewWidth = totalWidth;
					// 表格宽度
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gridviewWidth,
							DensityUtil.dip2px(mContext, 120f));
					linearLayout_gridtableLayout
							.setLayoutParams(params);
					// 选择的列数
					tablegrid.setNumColumns(numColumns);

					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Loading, empty-URI and failed images all show empty_photo. Bitmaps are cached on disk
		 * but not in memory, scaled down by powers of two, and rotated according to EXIF data.
		 */
		private final DisplayImageOptions options7 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build(); // 构建完成

		public class ViewHolder {
			ImageView iv_photo_view;
			ImageView iv_photo_delete;
		}
	}
	
	public void setImages() {
	}

	/**
	 * Builds emoji page i, counted from 1, from a slice of reslist plus a trailing delete key. It
	 * uses mContext and reslist, so it can only run after initView has set both.
	 */
	public View getGridChildView(int i) {
		View view = null;
		try {
			view = View.inflate(mContext, R.layout.expression_gridview, null);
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
				list.addAll(reslist.subList(80, reslist.size()));
			} else if (i == 6) {
				list.addAll(reslist.subList(100, reslist.size()));
			}
			list.add("delete_expression");
			final ExpressionAdapter expressionAdapter = new ExpressionAdapter(mContext, i, list);
			gv.setAdapter(expressionAdapter);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String filename = (String) expressionAdapter.getItem(position);
					try {
						if (filename != "delete_expression") { // 不是删除键，显示表情
							// The name is inserted as "[name]" at the cursor. For "ab" with the
							// cursor at 1 and the name x, the text becomes "a[x]b" and the cursor
							// moves to 4, just after "]".
							int start = friend_edt_content.getSelectionStart();
							String content = friend_edt_content.getText().toString();
							String content1 = content.substring(0, start);
							String content2 = content.substring(start, content.length());

							// 插入到对应位置
							SpannableString spannableString = new SpannableString(content1+ "[" + filename + "]"+ content2);

							// The spannable is rebuilt from plain text, so the only spans it holds
							// come from earlier matches in this same loop. A span lying fully
							// inside a new match is replaced, and a match that cuts across an
							// existing span is left without an image.
							for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2.entrySet()) {
								Matcher matcher = entry.getKey().matcher(spannableString);

								while (matcher.find()) {
									boolean set = true;
									for (MyImageSpan span : spannableString.getSpans(matcher.start(), matcher.end(), MyImageSpan.class))
										if (spannableString.getSpanStart(span) >= matcher.start()
												&& spannableString.getSpanEnd(span) <= matcher.end())
											spannableString.removeSpan(span);
										else {
											set = false;
											break;
										}
									if (set) {
										spannableString.setSpan(new MyImageSpan(mContext, entry.getValue()), matcher.start(), matcher.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									}
								}
							}

							friend_edt_content.setText(spannableString);
							CharSequence c = content1 + "[" + filename + "]";
							friend_edt_content.setSelection(c.length());
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(friend_edt_content.getText())) {
								int selectionStart = friend_edt_content.getSelectionStart();// 获取光标的位置
								if (selectionStart > 0) {
									String subText = friend_edt_content.getText().toString().substring(0, selectionStart);// 截取光标以前的字符串
									// For "hi[x]" with the cursor at 5, index is 2 and cs is
									// "[x]". If SmileUtils.containsKey2 accepts cs, the whole
									// token is deleted, leaving "hi"; otherwise only the character
									// before the cursor is removed.
									if (subText.endsWith("]")) { // 如果以]结尾，则可能为表情符号

										int index = subText.lastIndexOf("[");// 获取最后一个表情的位置
										if (index != -1) {
											CharSequence cs = subText.substring(index, selectionStart);

											if (SmileUtils.containsKey2(cs.toString())) {
												// 如果找到文本中有表情
												friend_edt_content.getEditableText().delete(index, selectionStart);// 删除最后一个表情符号
											} else {
												friend_edt_content.getEditableText().delete(selectionStart - 1, selectionStart);
											}
										} else {
											friend_edt_content.getEditableText().delete(selectionStart - 1, selectionStart);
										}
									} else {
										friend_edt_content.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * 隐藏
	 */
	public void hide(){
		try {
			setVisibility(View.GONE);
			ToolsUtil.hideSoftKeyboard(mContext,
					editText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示
	 */
	public void show(){
		try {
			setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
