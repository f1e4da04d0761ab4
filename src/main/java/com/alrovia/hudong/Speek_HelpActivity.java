/*
 * Builds a screen for writing a text post with emoticons and up to a row of uploaded pictures,
 * then sends it to one of three server endpoints chosen from the "speaktype" intent extra. Picked
 * or captured photos are decoded and compressed on a background thread, uploaded, and the returned
 * bean is appended to headlist on the UI thread, where headlist always ends with a placeholder
 * entry whose ID is -1000 that draws the add button. Text and picture URLs can be kept as a draft
 * in SharedUtil under the product ID and are restored in initViews. A TextWatcher rejects system
 * emoji characters, so emoticons enter the text only as bracketed tokens from the pager, which
 * regex matching turns into image spans.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.MediaEntity;
import com.alrovia.bean.POIBean;
import com.alrovia.huanxin3.ExpandGridView;
import com.alrovia.huanxin3.ExpressionAdapter;
import com.alrovia.huanxin3.ExpressionPagerAdapter;
import com.alrovia.huanxin3.SmileUtils;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class Speek_HelpActivity extends BasePermissionActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * The activity itself, used as Context and also for startActivityForResult, runOnUiThread and
	 * setResult.
	 */
	private Activity mContext;
	/**
	 * Sent as userID with every publish request and in the book token; an empty or missing friend
	 * ID is replaced by the fixed value below.
	 */
	private String UserID;
	private ImageView iv_top_left;
	private TextView top_title;
	private TextView iv_publish;
	private RelativeLayout rl_send;
	private ImageView iv_emoticons_choose, iv_friend_addpic; // 表情图标，添加图片
	private EditText et_content;
	private LinearLayout ll_face_contain;
	private GridView tablegrid;
	private ViewPager vPager_face;
	private HorizontalScrollView hsv_pics2;
	private LinearLayout ll_point;// 点布局对象
	private MyPicAdapter headAdapter;
	private RelativeLayout rl_top_keyboard;
	private LinearLayout linearLayout_gridtableLayout;
	private DisplayMetrics dm;
	/**
	 * The adapter is built on this same list object after initViews, so removals made by the
	 * adapter are seen by the publish loops; the last entry is the add-button placeholder.
	 */
	private ArrayList<HeadBean> headlist;// 用于显示头像等的集合
	public static final int REQUEST_CODE_CAMERA = 27; // 照相
	public static final int REQUEST_CODE_LOCAL = 28; // 本地图片
	public static final int REQUEST_CODE_ADDRESS = 29; // 地址
	private MyProgressDialog pd;
	private LinearLayout ll_photo_window, ll_draft_window;
	private TextView tv_camera, tv_photo, tv_cancer, tv_cancer_draft, tv_save,
			tv_nosave;// 从相册选择，拍照选择，取消，暂存草稿，不保存
	/**
	 * These flags turn true only 500 ms after a show animation starts and false 500 ms after a
	 * hide, so checks during an animation still see the previous value.
	 */
	private boolean isBottomShow = false, isDraftShow = false; // 选择图片或视频框，草稿箱框是否显示
	private RelativeLayout rl_photo_window_bg; // 透明灰色背景
	/**
	 * Both slide vertically by the view's own height: hidden moves from 0 to 1.0 of its height,
	 * show moves from 1.0 back to 0.
	 */
	private TranslateAnimation mHiddenBottom, mShowBottom;
	private ArrayList<POIBean> poislist = new ArrayList<POIBean>();
	private File cameraFile;
	private boolean isEmojiShow = false;// 表情是否显示
	/**
	 * Always set to headlist.size() after a change, placeholder included; the grid's parent is
	 * made numColumns times 88 dp wide.
	 */
	private int numColumns;
	private CustomRelativeLayout rl_root;
	/**
	 * Rotation in degrees applied to the next decoded photo; set from the intent here and from the
	 * camera result, and reset to 0 at the start of each onActivityResult.
	 */
	private int degree = 0;
	/**
	 * Compared in the send handler: "BookInfoSpeak" and "SeekSpeak" pick their own endpoints,
	 * anything else, null included, picks the default post.
	 */
	private String typeString = "";
	/**
	 * Key for both draft entries and the productID parameter of a book comment.
	 */
	private String productIdString = "";
	private String imgUri = "";
	private String platNumber = "";
	/**
	 * Sent as categoryId by the default post only when not null.
	 */
	private String tempClass = null;
	/**
	 * Sent as platID by the default post only when greater than zero.
	 */
	private int platID;

	/**
	 * Reads the launch extras, starts uploads for any passed-in image before the views exist, and
	 * wires the title bar and the root size listener before initViews builds the rest.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_speek_help);
		mContext = Speek_HelpActivity.this;
		pd = new MyProgressDialog(mContext);
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		UserID = SharedUtil.getFriendId(mContext);
		// An unknown user falls back to a fixed ID so the request parameters are never null.
		if (UserID == null || UserID.equals("")) {
			UserID = "10009";
		}
		Intent mIntent = getIntent();
		typeString = mIntent.getStringExtra("speaktype");
		productIdString = mIntent.getStringExtra("productId");
		platNumber = mIntent.getStringExtra("plat");
		imgUri = mIntent.getStringExtra("imgUri");
		degree = mIntent.getIntExtra("degree", 0);
		// imgUri is decoded as a plain file path (type 1) and locUri through the content resolver
		// (type 2); their results reach headlist through runOnUiThread, which is queued behind
		// this onCreate, so initViews has created headlist by then.
		if (imgUri != null && !"".equals(imgUri.trim())) {
			upLoadPhoto(Uri.parse(imgUri), 1);
		}
		String locUri = mIntent.getStringExtra("locUri");
		if (locUri != null && !"".equals(locUri.trim())) {
			upLoadPhoto(Uri.parse(locUri), 2);
		}
		tempClass = mIntent.getStringExtra("tempClass");
		platID = mIntent.getIntExtra("platID", 0);
		// From-Y 0 to to-Y 1.0 relative to self pushes the panel down out of sight; mShowBottom
		// reverses it, both over the same 500 ms used by the delayed flag updates.
		mHiddenBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenBottom.setDuration(500);
		mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
		mShowBottom.setDuration(500);
		View topView = findViewById(R.id.top_view);
		iv_top_left = (ImageView) topView.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(this);
		top_title = (TextView) topView.findViewById(R.id.top_title);
		top_title.setText("写评论");
		topView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		iv_publish = (TextView) findViewById(R.id.friend_tv_replay);
		rl_send = (RelativeLayout) findViewById(R.id.rl_send);
		rl_send.setOnClickListener(this);
		rl_root = (CustomRelativeLayout) findViewById(R.id.rl_root);
		// change is the new height minus the old one; a growth above 100 px posts an empty
		// runnable, while a shrink above 100 px, for example 1920 to 1100 giving -820, posts a
		// reset that hides the emoticon panel and picture strip and deselects both buttons.
		rl_root.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				int change = h - oldh;
				if (change > 100) {// 软键盘弹出
					if (isEmojiShow) {
						// 避免在点击表情按钮之后立即关闭表情框又立即弹出表情框，造成闪动的现象
					} else {
						rl_top_keyboard.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				} else if (change < -100) {// 软键盘隐藏
					rl_top_keyboard.post(new Runnable() {
						@Override
						public void run() {
							rl_top_keyboard.setVisibility(View.VISIBLE);
							iv_emoticons_choose.setSelected(false);
							iv_friend_addpic.setSelected(false);
							ll_face_contain.setVisibility(View.GONE);
							hsv_pics2.setVisibility(View.GONE);
							isEmojiShow = false;
							iv_emoticons_choose.setVisibility(View.VISIBLE);
							ll_face_contain.setVisibility(View.GONE);
						}
					});
				}
			}
		});
		initViews();
	}

	@Override
	public void onBackPressed() {
		// Back closes the topmost overlay first, in the order emoticon panel, picture window,
		// draft window, and returns so one press closes one thing.
		if (isEmojiShow) {// 如果表情开着
			isEmojiShow = false;
			ll_face_contain.setVisibility(View.GONE);
			return;
		} else if (isBottomShow) {// 如果选择视频图片窗口开着
			ll_photo_window.startAnimation(mHiddenBottom);
			ll_photo_window.setVisibility(View.GONE);
			// The grey background and the flag are cleared only after the 500 ms hide animation
			// has run.
			rl_photo_window_bg.postDelayed(new Runnable() {
				@Override
				public void run() {
					rl_photo_window_bg.setVisibility(View.GONE);
					isBottomShow = false;
				}
			}, 500);
			return;
		} else if (isDraftShow) {// 如果草稿窗口开着
			ll_draft_window.startAnimation(mHiddenBottom);
			ll_draft_window.setVisibility(View.GONE);
			rl_photo_window_bg.postDelayed(new Runnable() {
				@Override
				public void run() {
					rl_photo_window_bg.setVisibility(View.GONE);
					isDraftShow = false;
				}
			}, 500);
			return;
		}

		// When the first picture shows its delete mark, back clears the marks on all real
		// pictures, skipping the last (placeholder) entry, instead of leaving.
		if (headlist.get(0).isShowDelete()
				&& headlist.size() > 1) {
			for (int i = 0; i < headlist.size() - 1; i++) {
				headlist.get(i).setShowDelete(false);
			}
			headAdapter.notifyDataSetChanged();
			return;
		}
		// Spaces are removed before the empty test and size <= 1 means only the placeholder is
		// left, so "   " with no pictures finishes at once; anything else asks whether to keep a
		// draft.
		if (et_content.getText().toString().replace(" ", "").equals("")
				&& headlist.size() <= 1) {// 如果内容为空，则直接返回（列表最后一项是添加按钮）
			finish();
		} else {// 否则弹出草稿保存窗口
			if (!isDraftShow) {
				rl_photo_window_bg.setVisibility(View.VISIBLE);
				ll_draft_window.setVisibility(View.VISIBLE);
				ll_draft_window.startAnimation(mShowBottom);
				ll_draft_window.postDelayed(new Runnable() {
					@Override
					public void run() {
						isDraftShow = true;
					}
				}, 500);
			}
		}
	}

	/**
	 * Finds the remaining views, builds the five emoticon pages with their page dots, focuses the
	 * editor, restores any draft text and pictures, and sizes the picture grid.
	 */
	private void initViews() {
		rl_top_keyboard = (RelativeLayout) findViewById(R.id.rl_top_keyboard);
		rl_top_keyboard.setOnClickListener(this);
		iv_emoticons_choose = (ImageView) findViewById(R.id.iv_emoticons_choose);
		iv_emoticons_choose.setOnClickListener(this);
		iv_friend_addpic = (ImageView) findViewById(R.id.iv_friend_addpic);
		iv_friend_addpic.setOnClickListener(this);

		tv_photo = (TextView) findViewById(R.id.tv_photo);
		tv_photo.setOnClickListener(this);
		tv_camera = (TextView) findViewById(R.id.tv_camera);
		tv_camera.setOnClickListener(this);
		tv_cancer = (TextView) findViewById(R.id.tv_cancer);
		tv_cancer.setOnClickListener(this);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
		tv_nosave = (TextView) findViewById(R.id.tv_nosave);
		tv_nosave.setOnClickListener(this);
		tv_cancer_draft = (TextView) findViewById(R.id.tv_cancer_draft);
		tv_cancer_draft.setOnClickListener(this);
		rl_photo_window_bg = (RelativeLayout) findViewById(R.id.rl_photo_window_bg);
		rl_photo_window_bg.setOnClickListener(this);
		ll_photo_window = (LinearLayout) findViewById(R.id.ll_photo_window);
		ll_draft_window = (LinearLayout) findViewById(R.id.ll_draft_window);

		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setOnClickListener(this);
		ll_face_contain = (LinearLayout) findViewById(R.id.ll_face_contain);
		ll_face_contain.setOnClickListener(this);
		vPager_face = (ViewPager) findViewById(R.id.vPager_face);
		hsv_pics2 = (HorizontalScrollView) findViewById(R.id.hsv_pics);
		// The listener lights only the dot at the selected index, so ll_point needs one child per
		// page; the loop below adds five dots for the five pages.
		vPager_face
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					// 某一页面被选中时调用
					@Override
					public void onPageSelected(int position) {
						for (int i = 0; i < ll_point.getChildCount(); i++) {
							ll_point.getChildAt(i).findViewById(R.id.iv)
									.setEnabled(false);// 改回未被点亮状态
						}
						ll_point.getChildAt(position).findViewById(R.id.iv)
								.setEnabled(true);// 点亮指定的点
					}

					// 页面状态改变时调用
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		// 有几个页面就装几个点
		for (int i = 0; i < 5; i++) {
			// 找到点布局对象
			View view = View.inflate(mContext, R.layout.point, null);
			// 找到点的控件
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			// Only the first dot starts lit, matching the pager's initial page 0.
			if (i == 0) {
				iv.setEnabled(true);
			} else {
				iv.setEnabled(false);// false为未被点亮，true,为被点亮
			}
			ll_point.addView(view);
		}

		
		// Must be filled before getGridChildView runs, which slices it into pages.
		reslist = ToolsUtil.getExpressionRes(92);
		
		
		// Pages 1 to 4 take 20 names each and page 5 takes index 80 to the end, so with 92 names
		// the last page holds 12.
		View gridview1 = getGridChildView(1);
		View gridview2 = getGridChildView(2);
		View gridview3 = getGridChildView(3);
		View gridview4 = getGridChildView(4);
		View gridview5 = getGridChildView(5);
		
		List<View> views = new ArrayList<View>();
		views.add(gridview1);
		views.add(gridview2);
		views.add(gridview3);
		views.add(gridview4);
		views.add(gridview5);

		vPager_face.setAdapter(new ExpressionPagerAdapter(views));

		// After a 100 ms delay the field is focused, the cursor is moved to the end of any
		// restored draft, and the input method is asked to show.
		et_content.postDelayed(new Runnable() {
			@Override
			public void run() {
				et_content.setFocusable(true);
				et_content.setFocusableInTouchMode(true);
				et_content.requestFocus();
				CharSequence charSequence = et_content.getText();
				if (charSequence instanceof Spannable) {
					Selection.setSelection((Spannable) charSequence,
							charSequence.length());
				}
				InputMethodManager inputMethodManager = (InputMethodManager) et_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(et_content, 0);
			}
		}, 100);
		// Added before the draft text is set below, so restored text also runs through the emoji
		// check and enables the send button in afterTextChanged.
		et_content.addTextChangedListener(this);

		tablegrid = (GridView) findViewById(R.id.tablegrid);
		tablegrid.setOnItemClickListener(this);
		linearLayout_gridtableLayout = (LinearLayout) findViewById(R.id.linearLayout_gridtableLayout);
		headlist = new ArrayList<HeadBean>();
		// The saved draft is plain text; each emoticon token in it is found again by the
		// SmileUtils.emoticons2 patterns and given an image span.
		String localConent = SharedUtil.getDraftContent(mContext,
				productIdString);
		if (localConent != null) {
			et_content.setText(localConent);
			String content = et_content.getText().toString();
			SpannableString spannableString = new SpannableString(content);
			for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2
					.entrySet()) {
				// For each match, ImageSpans lying wholly inside it are replaced, while a span
				// reaching outside the match, for example 2 to 9 against a match at 3 to 9,
				// cancels the new span for that match.
				Matcher matcher = entry.getKey().matcher(spannableString);
				while (matcher.find()) {
					boolean allowAdd = true;
					ImageSpan[] imageSpans = spannableString.getSpans(
							matcher.start(), matcher.end(), ImageSpan.class);
					for (ImageSpan span : imageSpans) {
						if (spannableString.getSpanStart(span) >= matcher
								.start()
								&& spannableString.getSpanEnd(span) <= matcher
										.end()) {
							spannableString.removeSpan(span);
						} else {
							allowAdd = false;
							break;
						}
					}
					if (allowAdd) {
						spannableString.setSpan(new MyImageSpan(mContext,
								entry.getValue()), matcher.start(),
								matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			et_content.setText(spannableString);
		}

		// A non-empty draft image string is parsed back into beans; it uses the
		// "small,large;small,large" form written by getImage.
		String localPicPath = SharedUtil.getDraftImage(mContext,
				productIdString);
		if (localPicPath != null && !localPicPath.equals("")) {
			headlist = addImage(localPicPath);
		}
		// The column count is taken after the placeholder is added, so three saved pictures give
		// four columns and a grid 4 × 88 = 352 dp wide and 80 dp high.
		headlist = ToolsUtil.add(headlist);
		numColumns = headlist.size();
		FrameLayout.LayoutParams gridtablegridParent_Params = new FrameLayout.LayoutParams(
				numColumns * DensityUtil.dip2px(mContext, 88),
				DensityUtil.dip2px(mContext, 80));// 设置父布局的宽，高
		linearLayout_gridtableLayout
				.setLayoutParams(gridtablegridParent_Params);
		tablegrid.setNumColumns(numColumns);
		headAdapter = new MyPicAdapter(mContext, headlist);
		tablegrid.setAdapter(headAdapter);
	}
	
	/**
	 * Emoticon file names loaded in initViews and sliced by getGridChildView.
	 */
	private List<String> reslist;
	/**
	 * 生成第i页的表情Grid
	 * 
	 * @param i 页码，从1开始
	 * @return 表情页的视图
	 */
	private View getGridChildView(int i) {
		// Inflates one grid page and fills it with a 20-name slice of reslist selected by the
		// 1-based page number.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if(i ==2){
			List<String> list2 = reslist.subList(20, 40);
			list.addAll(list2);
		}else if(i ==3){
			List<String> list3 = reslist.subList(40, 60);
			list.addAll(list3);
		}else if(i ==4){
			List<String> list4 = reslist.subList(60, 80);
			list.addAll(list4);
		}else if(i ==5){
			List<String> list5 = reslist.subList(80, reslist.size());//80-92
			list.addAll(list5);
		}else if(i ==6){
			List<String> listn = reslist.subList(100, reslist.size());
			list.addAll(listn);
		}
		// Every page ends with the delete key entry, so a full page has 21 cells.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, i, list);
		gv.setAdapter(expressionAdapter);
		// An emoticon press rebuilds the whole text with "[name]" inserted at the cursor; the
		// delete key removes a full token or one character.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// Example: text "abcd" with the cursor at 2 and name x becomes "ab[x]cd",
						// and the cursor is put after the token at index 5.
						int cursor = et_content.getSelectionStart();
						String cmmString = et_content.getText().toString();
						String beforeStr = cmmString.substring(0, cursor);
						String afterstr= cmmString.substring(cursor,cmmString.length()); 
						// Because setText replaces the content with a new SpannableString, the
						// span pass below runs over the entire text, not only the inserted token,
						// so earlier emoticons keep their images.
						SpannableString spannableString = new SpannableString(beforeStr+"["+filename+"]"+afterstr);
						for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2
								.entrySet()) {
							Matcher matcher = entry.getKey().matcher(spannableString);
							while (matcher.find()) {
								boolean allowAdd = true;
								ImageSpan[] imageSpans = spannableString.getSpans(
										matcher.start(), matcher.end(), ImageSpan.class);
								for (ImageSpan span : imageSpans) {
									if (spannableString.getSpanStart(span) >= matcher
											.start()
											&& spannableString.getSpanEnd(span) <= matcher
													.end()) {
										spannableString.removeSpan(span);
									} else {
										allowAdd = false;
										break;
									}
								}
								if (allowAdd) {
									spannableString.setSpan(new MyImageSpan(mContext,
											entry.getValue()), matcher.start(),
											matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}
						}
						et_content.setText(spannableString);
						CharSequence chars = beforeStr+"["+filename+"]";
						et_content.setSelection(chars.length());
						
				
					} else {// 删除键
						// Only the text before the cursor is examined; if it ends with "]" and the
						// piece from the last "[" is a known key, the whole piece is deleted, for
						// example "ab[x]" with the cursor at 5 loses indices 2 to 5 if "[x]" is a
						// key.
						if (!TextUtils.isEmpty(et_content.getText())) {
							int selectionStart = et_content.getSelectionStart();
							if (selectionStart > 0) {
								String body = et_content.getText().toString()
										.substring(0, selectionStart);
								if (body.endsWith("]")) {
									int tempStart = body.lastIndexOf("[");
									if (tempStart != -1) {// 多个][
										String tempStr = body.substring(
												tempStart, selectionStart)
												.toString();
										if (SmileUtils.containsKey2(tempStr)) {
											et_content
													.getEditableText()
													.delete(tempStart,
															selectionStart);
										} else {
											// A "]" that does not close a known key is removed
											// alone, like any other character.
											et_content
													.getEditableText()
													.delete(selectionStart - 1,
															selectionStart);
										}
									} else {// 删除一个字符
										et_content.getEditableText().delete(
												selectionStart - 1,
												selectionStart);
									}
								} else {// 删除一个字符
									et_content.getEditableText().delete(
											selectionStart - 1,
											selectionStart);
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
	 * Parses "small,large;small,large" into beans in order; an entry without a comma throws on
	 * array[1], which is caught, so only the beans parsed before it are returned.
	 */
	private ArrayList<HeadBean> addImage(String imageUrl) {
		ArrayList<HeadBean> list = new ArrayList<HeadBean>();
		try {
			String[] strrList = imageUrl.split(";");
			for (int i = 0; i < strrList.length; i++) {
				String[] array = strrList[i].split(",");
				HeadBean bean = new HeadBean();
				bean.setSmallUrl(array[0]);
				bean.setImageUrl(array[1]);
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The tapped cell is either the placeholder, which opens the picture source window, or a real
	 * picture, which opens a preview at the same index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ToolsUtil.hideSoftKeyboard(mContext, et_content);
		if (headlist.get(position).getID() == -1000) {// 点击的是添加图标
			if (!isBottomShow) {
				rl_photo_window_bg.setVisibility(View.VISIBLE);
				ll_photo_window.setVisibility(View.VISIBLE);
				ll_photo_window.startAnimation(mShowBottom);
				ll_photo_window.postDelayed(new Runnable() {
					@Override
					public void run() {
						isBottomShow = true;
					}
				}, 500);
			}
		} else {// 此时position在集合长度之内
			// getImages keeps headlist order without the placeholder, so the grid position also
			// indexes the preview list.
			ArrayList<String> imagepaths = getImages(headlist);
			Intent localIntent = new Intent();
			localIntent.putExtra("list", imagepaths);
			localIntent.putExtra("position", position);
			localIntent.setClass(mContext, ImagePreviewActivity.class);
			mContext.startActivity(localIntent);
			mContext.overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		}
	}

	/**
	 * Collects the large URLs of all entries except the last; a list holding only the placeholder,
	 * or null, gives an empty list.
	 */
	private ArrayList<String> getImages(ArrayList<HeadBean> list2) {
		ArrayList<String> list = new ArrayList<String>();
		if (list2 != null && list2.size() > 1) {
			for (int i = 0; i < list2.size() - 1; i++) {
				list.add(list2.get(i).getImageUrl());
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same leave-or-ask rule as back: size < 2 means only the placeholder remains; otherwise
		// the emoticon panel and keyboard are closed before the draft window slides in.
		case R.id.iv_top_left:
			if (et_content.getText().toString().replace(" ", "").equals("")
					&& headlist.size() < 2) {
				// 如果评论内容为空
				finish();
			} else {
				if (isEmojiShow) {
					isEmojiShow = false;
					ll_face_contain.setVisibility(View.GONE);
				}
				ToolsUtil.hideSoftKeyboard(mContext, et_content);
				if (!isDraftShow) {
					rl_photo_window_bg.setVisibility(View.VISIBLE);
					ll_draft_window.setVisibility(View.VISIBLE);
					ll_draft_window.startAnimation(mShowBottom);
					ll_draft_window.postDelayed(new Runnable() {
						@Override
						public void run() {
							isDraftShow = true;
						}
					}, 500);
				}
			}
			break;
		// The draft is saved under the product ID, so each product keeps its own draft text and
		// pictures.
		case R.id.tv_save:// 保存草稿
			String draftContent = et_content.getText().toString();
			String draftImage = getImage(headlist);
			SharedUtil.setDraftContent(mContext, draftContent, productIdString);
			SharedUtil.setDraftImage(mContext, draftImage, productIdString);
			finish();
			break;
		// Not saving writes empty strings, which initViews treats as no pictures and as empty
		// text.
		case R.id.tv_nosave:
			SharedUtil.setDraftContent(mContext, "", productIdString);
			SharedUtil.setDraftImage(mContext, "", productIdString);
			finish();
			break;
		case R.id.tv_cancer: // 视频图片弹出窗中取消
			// 关闭窗口
			if (isBottomShow) {
				ll_photo_window.startAnimation(mHiddenBottom);
				ll_photo_window.setVisibility(View.GONE);
				rl_photo_window_bg.postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_photo_window_bg.setVisibility(View.GONE);
						isBottomShow = false;
					}
				}, 500);
			}
			break;
		case R.id.tv_cancer_draft:
			if (isDraftShow) {
				ll_draft_window.startAnimation(mHiddenBottom);
				ll_draft_window.setVisibility(View.GONE);
				rl_photo_window_bg.postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_photo_window_bg.setVisibility(View.GONE);
						isDraftShow = false;
					}
				}, 500);
			}
			break;
		// Request code 46 is the one onActivityResult reads MediaData for.
		case R.id.tv_photo: // 点击从相册选择视频图片
			Intent i = new Intent(mContext, MultipleCameraActivity.class);
			i.putExtra("LEFT_TITLE", "返回");
			i.putExtra("type", 0);
			mContext.startActivityForResult(i, 46);
			break;
		case R.id.tv_camera: // 点击拍照
			// The camera needs external storage and the camera permission group; only after the
			// grant callback is the camera screen started with REQUEST_CODE_CAMERA.
			if (!ToolsUtil.ExistSDCard()) {
				DialogUtil.showToast(mContext, "SD卡不存在，不能拍照");
				return;
			} else {
				GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
					@Override
					public void onPermissionGranted() {
						Intent intent = new Intent(mContext, CameraActivity.class);
						mContext.startActivityForResult(intent, REQUEST_CODE_CAMERA);
					}

					@Override
					public void onPermissionReject(ArrayList<String> grantedPermssion, ArrayList<String> rejectPermission) {
						// With some permissions granted, the user is offered the settings screen;
						// with none, only a toast explains the need.
						if (grantedPermssion.size() > 0) {
							DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback() {
								@Override
								public void rightClick() {
									GPermisson.startSettingsActivity(mContext);
								}

								@Override
								public void leftClick() {

								}
							});
						} else {
							DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
						}
					}
				}).request();
			}
			break;
		// Tapping the grey background closes whichever of the two windows is open, each with its
		// own delayed flag reset.
		case R.id.rl_photo_window_bg: //透明灰色背景
			if (isBottomShow) {
				ll_photo_window.startAnimation(mHiddenBottom);
				ll_photo_window.setVisibility(View.GONE);
				rl_photo_window_bg.postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_photo_window_bg.setVisibility(View.GONE);
						isBottomShow = false;
					}
				}, 500);
			}
			if (isDraftShow) {
				ll_draft_window.startAnimation(mHiddenBottom);
				ll_draft_window.setVisibility(View.GONE);
				rl_photo_window_bg.postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_photo_window_bg.setVisibility(View.GONE);
						isDraftShow = false;
					}
				}, 500);
			}
			break;
		case R.id.iv_friend_addpic://选择图片按钮
			// The button's selected state tracks whether the picture strip is shown.
			if (iv_friend_addpic.isSelected()) {
				hsv_pics2.setVisibility(View.GONE);
				iv_friend_addpic.setSelected(false);
			} else {
				// With only the placeholder there is nothing to show, so position 0, the
				// placeholder, is clicked to go straight to onItemClick and the source window.
				if(headlist.size()==1){
					// 只有添加按钮时，直接弹出选择图片窗口
					tablegrid.performItemClick(null, 0,R.id.tablegrid);
				}else{
					hsv_pics2.setVisibility(View.VISIBLE);
					iv_friend_addpic.setSelected(true);
				}
			}
			// 隐藏软键盘
			ToolsUtil.hideSoftKeyboard(mContext, et_content);
			break;
		case R.id.iv_emoticons_choose:  //点击表情
			// The button's selected state is the panel state: selected hides the panel and brings
			// back the keyboard, unselected does the reverse; the picture strip is closed either
			// way.
			if (iv_emoticons_choose.isSelected()) {
				isEmojiShow = false;// 表情栏没有打开
				ToolsUtil.showSoftKeyboard(mContext, et_content);
				iv_emoticons_choose.setSelected(false);
				ll_face_contain.setVisibility(View.GONE);
			} else {
				isEmojiShow = true;// 表情栏已经打开
				ToolsUtil.hideSoftKeyboard(mContext, et_content);
				iv_emoticons_choose.setSelected(true);
				ll_face_contain.setVisibility(View.VISIBLE);
			}
			if (hsv_pics2.getVisibility() == View.VISIBLE) {
				hsv_pics2.setVisibility(View.GONE);
				iv_friend_addpic.setSelected(false);
			}
			break;
		// Tapping the field returns to plain typing, closing both the emoticon panel and the
		// picture strip.
		case R.id.et_content: 
			ToolsUtil.showSoftKeyboard(mContext, et_content);
			hsv_pics2.setVisibility(View.GONE);
			iv_friend_addpic.setSelected(false);
			iv_emoticons_choose.setSelected(false);
			ll_face_contain.setVisibility(View.GONE);
			isEmojiShow = false;
			break;
		case R.id.rl_send://发送到后台
			int type = 0;
			// A missing "speaktype" extra leaves typeString null; the equals call then throws, the
			// empty catch swallows it, and type stays 0, the default post.
			try {
				if (typeString.equals("BookInfoSpeak")) {
					type = 1;//product为图书
				} else if (typeString.equals("SeekSpeak")) {
					type = 2;//求助
				}
			} catch (Exception e) {
			}
			if (type == 1) {
				publishBookInfoSpeak();//发布talk图书评论
			} else if (type == 0) {
				publishDefault(); //默认

			} else if (type == 2) {
				publishSeekHelp();//发布求助评论
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the external storage root path, which is looked up only when the state is
	 * MEDIA_MOUNTED.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir.toString();
	}

	/**
	 * Writes "small,large;" for each entry but the last and trims the final ";", so two pictures
	 * give "s1,l1;s2,l2" and the placeholder alone gives "".
	 */
	private String getImage(ArrayList<HeadBean> headbeanlist) {
		try {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < headbeanlist.size() - 1; i++) {
				HeadBean headBean = headbeanlist.get(i);
				sb.append(headBean.getSmallUrl()).append(",")
						.append(headBean.getImageUrl()).append(";");
			}

			if (headbeanlist.size() > 1) {
				return sb.substring(0, sb.length() - 1);
			} else {
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 拍摄或选择后回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Reset first so gallery picks are not turned by an angle left from an earlier camera
			// result; only the camera branch sets a new value.
			degree = 0;
			ToolsUtil.hideSoftKeyboard(mContext, et_content);
			if (requestCode == REQUEST_CODE_CAMERA
					&& resultCode == Activity.RESULT_OK) {
				// The camera screen returns a file path in "pic", which is decoded directly as a
				// file (type 1).
				cameraFile = new File(data.getStringExtra("pic"));
				degree = data.getIntExtra("degree", 0);
				if (cameraFile != null && cameraFile.exists()) {
					hsv_pics2.setVisibility(View.VISIBLE);
					iv_friend_addpic.setSelected(true);
					upLoadPhoto(Uri.parse(cameraFile.getAbsolutePath()), 1);
				}
			} else if (requestCode == 46 && resultCode == Activity.RESULT_OK) {
				if (data.getSerializableExtra("MediaData") != null) {
					hsv_pics2.setVisibility(View.VISIBLE);
					iv_friend_addpic.setSelected(true);
					ArrayList<MediaEntity> medias = (ArrayList<MediaEntity>) data
							.getSerializableExtra("MediaData");
					// Each picked item starts its own upload thread on a file Uri read through the
					// content resolver (type 2); every thread reads the shared degree field when
					// it decodes.
					for (MediaEntity entity : medias) {
						upLoadPhoto(Uri.fromFile(new File(entity.filePath)), 2);
					}
				}
			}
			// The source window is closed after any result, successful or not.
			if (isBottomShow) {
				ll_photo_window.startAnimation(mHiddenBottom);
				ll_photo_window.setVisibility(View.GONE);
				rl_photo_window_bg.postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_photo_window_bg.setVisibility(View.GONE);
						isBottomShow = false;
					}
				}, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the shared progress dialog, then on a new thread decodes, rotates, compresses and
	 * uploads one picture and appends the returned bean on the UI thread.
	 */
	private void upLoadPhoto(final Uri uritempFile, final int type) {
		if (null != pd && !pd.isShowing()) {
			pd = pd.show(mContext, "正在加载照片...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					// A sample size of 4 decodes a 4000 × 3000 picture at 1000 × 750, and RGB_565
					// stores 2 bytes per pixel, so about 1.5 MB instead of 48 MB at full size in
					// ARGB_8888.
					opts.inSampleSize = 4;
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inSampleSize = 4;
					opts.inTempStorage = new byte[100 * 1024];
					opts.inInputShareable = true;
					opts.inPurgeable = true;
					// Type 1 treats the Uri path as a file; any other type opens the Uri through
					// the content resolver and closes the stream after decoding.
					if (type == 1) {
						bitmap = BitmapFactory.decodeFile(uritempFile.getPath(),
								opts);
					} else {
						InputStream in = mContext.getContentResolver().openInputStream(uritempFile);
						try {
							bitmap = BitmapFactory.decodeStream(in, null, opts);
						} finally {
							if (in != null) {
								in.close();
							}
						}
					}
					if (degree != 0) {
						Matrix m = new Matrix();
						// The matrix turns by 360 - degree, so a degree of 90 is applied as a 270
						// degree rotation.
						m.setRotate(360 - degree);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), m, true);
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// JPEG quality 60 is compressed into memory before the bitmap is recycled, so
					// recycling cannot affect the bytes sent.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();// 回收bitmap空间
					}
					byte[] bytes = baos.toByteArray();
					// A null reply or a reply that does not parse into a bean adds nothing, yet
					// the dialog below is still dismissed without an error toast.
					String json = NetUtil.UpUserPic(mContext, bytes);
					if (json != null) {
						final HeadBean head = ParserJson.getHeadBean(json);
						if (head != null) {
							mContext.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The placeholder is taken off the end, the new picture
									// appended, and ToolsUtil.add called again so the add button
									// stays last, then the grid is resized and the strip shown.
									headlist.remove(headlist.size() - 1);
									headlist.add(head);
									ToolsUtil.add(headlist);
									numColumns = headlist.size();
									FrameLayout.LayoutParams gridtablegridParent_Params = new FrameLayout.LayoutParams(
											numColumns
													* DensityUtil.dip2px(
															mContext, 88),
											DensityUtil.dip2px(mContext, 80));// 设置父布局的宽，高
									linearLayout_gridtableLayout
											.setLayoutParams(gridtablegridParent_Params);
									tablegrid.setNumColumns(numColumns);
									headAdapter.notifyDataSetChanged();
									hsv_pics2.setVisibility(View.VISIBLE);
									iv_friend_addpic.setSelected(true);
								}
							});
						}
					}
					// Each upload thread dismisses the shared dialog when it finishes, whichever
					// thread ends first.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (null != pd && pd.isShowing()) {
								pd.dismiss();
							}
						}
					});
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (null != pd && pd.isShowing()) {
								pd.dismiss();
							}
							DialogUtil.showToast(mContext, "照片加载失败，请重试");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Send is clickable only when the text is non-empty; a lone space still counts here, but each
	 * publish method trims and rejects it.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			rl_send.setClickable(true);
			iv_publish.setTextColor(Color.parseColor("#fefefe"));
			iv_publish.setBackgroundResource(R.drawable.bg_red_corner_4);
		} else {
			rl_send.setClickable(false);
			iv_publish.setTextColor(Color.parseColor("#a1a1a1"));
			iv_publish.setBackgroundResource(R.drawable.bg_grey_stroke_conners);
		}
	}

	// 输入表情前的光标位置
	private int cursorPos;
	// 输入表情前EditText中的文本
	private String tmp;
	// 是否重置了EditText的内容
	private boolean resetText;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Snapshots the text before each change, except during the reset started by onTextChanged.
		if (!resetText) {
			cursorPos = et_content.getSelectionEnd();
			tmp = s.toString();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checks only the inserted range start to start + count; the first emoji character found
		// restores the snapshot and shows a toast.
		try {
			if (!resetText) {
				if (count >= 1) { // 表情符号的字符长度最小为1
					CharSequence c = s.subSequence(start, start + count);
					for (int i = 0; i < c.length(); i++) {
						if (ToolsUtil.isEmojiCharacter(c.charAt(i))) {
							// setText below fires this watcher again; resetText makes that nested
							// beforeTextChanged skip the snapshot and the nested onTextChanged
							// clear the flag, so the restore is not itself checked.
							resetText = true;
							et_content.setText(tmp);
							et_content.invalidate();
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

	/**
	 * Draws each headlist entry as an 80 dp cell, a real picture with a delete mark or the
	 * placeholder add button, and removes entries when their mark is tapped.
	 */
	public class MyPicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HeadBean> mlist;
		private DisplayImageOptions options;
		private ImageLoader mImageLoader = ImageLoader.getInstance();

		public MyPicAdapter(Context context, ArrayList<HeadBean> mlist) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
			// Pictures use empty_photo while loading, for empty URLs and on failure, are cached on
			// disk but not in memory, and honour EXIF orientation.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo)
					.cacheInMemory(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheOnDisc(true).considerExifParams(true)
					.build();
		}

		@Override
		public int getCount() {
			if (mlist == null)
				return 0;
			else
				return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			ImageView iv_photo_view;
			ImageView iv_photo_delete;
		}

		/**
		 * Cells are recycled through the ViewHolder tag, so both branches set padding, scale type
		 * and background every time instead of keeping a recycled cell's look.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.photo_info, null);
				holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
				holder.iv_photo_delete = (ImageView) convertView.findViewById(R.id.iv_photo_delete);
				RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 74), DensityUtil.dip2px(mContext, 74));
				ivLp.setMargins(0, DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5), 0);
				holder.iv_photo_view.setLayoutParams(ivLp);

				AbsListView.LayoutParams convertLp = new AbsListView.LayoutParams(DensityUtil.dip2px(mContext, 80), DensityUtil.dip2px(mContext, 80));
				convertView.setLayoutParams(convertLp);
				convertView.setPadding(DensityUtil.dip2px(mContext, 1), DensityUtil.dip2px(mContext, 1), DensityUtil.dip2px(mContext, 1), DensityUtil.dip2px(mContext, 1));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HeadBean bean = mlist.get(position);
			if (bean != null) {
				// The delete mark is shown only for real pictures, so the placeholder cannot be
				// removed through it.
				if (bean.getID() != -1000) {// 显示已上传的图片
					holder.iv_photo_delete.setVisibility(View.VISIBLE);
					holder.iv_photo_view.setPadding(DensityUtil.dip2px(mContext, 1), DensityUtil.dip2px(mContext, 1), DensityUtil.dip2px(mContext, 1), DensityUtil.dip2px(mContext, 1));
					holder.iv_photo_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.iv_photo_view.setBackgroundResource(R.drawable.bg_white_stroke);
					mImageLoader.displayImage(bean.getSmallUrl(),
							holder.iv_photo_view, options);
				} else {// 显示添加图片按钮
					holder.iv_photo_delete.setVisibility(View.GONE);
					holder.iv_photo_view.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.iv_photo_view.setBackgroundColor(Color.parseColor("#eeeeee"));
					holder.iv_photo_view.setPadding(DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
					@SuppressWarnings("deprecation")
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_img_add);
					holder.iv_photo_view.setImageBitmap(bitmap);
				}
			}
			// The listener captures this bind's position; removing the entry also shrinks
			// numColumns and the grid width by one 88 dp cell.
			holder.iv_photo_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mlist.remove(position);
					numColumns = mlist.size();
					FrameLayout.LayoutParams gridtablegridParent_Params = new FrameLayout.LayoutParams(
							numColumns * DensityUtil.dip2px(mContext, 88),
							DensityUtil.dip2px(mContext, 80));// 设置父布局的宽，高
					linearLayout_gridtableLayout.setLayoutParams(gridtablegridParent_Params);
					tablegrid.setNumColumns(numColumns);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	private void publishDefault() {
		// Posts a plain talk: closes the emoticon panel, rejects trimmed empty text, and sends
		// text, pictures and device info.
		try {
			String imageurls = "";
			if (isEmojiShow) {
				isEmojiShow = false;// 关闭表情栏
				ll_face_contain.setVisibility(View.GONE);
			}
			final String content = et_content.getText().toString().trim();
			if (content.equals("")) {
				DialogUtil.showToast(mContext, "内容不能为空");
			} else {
				if (null != pd && !pd.isShowing()) {// 判断progressDialog是否打开
					pd = pd.show(mContext, "正在发布...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}
				// Pictures are sent as "large,small;large,small", the reverse of the draft order;
				// the leading ";" is cut so one picture gives "l1,s1".
				for (int i = 0; i < headlist.size() - 1; i++) {//除了最后一项全部合并
					imageurls += (";" + headlist.get(i).getImageUrl() + ","+ headlist.get(i).getSmallUrl());//拼接大小图字符串
				}
				if (imageurls.length() > 0) {//如果url有内容，去掉开头的分号
					imageurls = imageurls.substring(1, imageurls.length());
				}
		 		// The device value is the seventh public parameter and is sent as both device and
		 		// strAddress.
		 		String device = ToolsUtil.getPublicParams(mContext).get(6).getValue(); //属性值
				String url = URL.BaseInterface_App+ "/app/TalkHandler/TalkReply.ashx?method=AddTalk";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("content", content);
				params.put("userID", UserID);
				params.put("device", device);
				params.put("images", imageurls);
				params.put("strAddress", device);
				if (tempClass != null) {
					params.put("categoryId", tempClass);//分类
				}
				if (platID > 0) {
					params.put("platID", String.valueOf(platID));
				}
				PostResquest.LogURL("接口", url, params, "发表说说");
				SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, url, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									String json = NetUtil.JSONTokener(response);
									String[] message = ParserJson.getCreateGroupResult(json);
									// "1" in the first result field means success: the draft is
									// cleared, RESULT_OK set and the screen closed; the dialog is
									// dismissed on either outcome.
									if (message[0].equals("1")) {
										DialogUtil.showToast(mContext, "发布成功，等待审核");
										SharedUtil.setDraftContent(mContext, "",productIdString);//发布成功，将草稿清空；
										SharedUtil.setDraftImage(mContext, "", productIdString);
										Intent intent = new Intent();
										intent.setClass(mContext, MainActivity.class);
										mContext.setResult(RESULT_OK, intent);
										Speek_HelpActivity.this.finish();
										overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
									} else {

										DialogUtil.showToast(mContext,"发布失败，请重试");

									}
									if (null != pd && pd.isShowing()) {
										pd.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
									DialogUtil.showToast(mContext,	 "发布失败，请重试");
									if (null != pd && pd.isShowing()) {
										pd.dismiss();
									}
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (null != pd && pd.isShowing()) {
									pd.dismiss();
								}
								PostResquest.showError(mContext);
							}
						}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 发布图书对应的说说
	private void publishBookInfoSpeak() {
		// Posts a comment on a product: same text and picture rules as the default post, plus plat
		// and product IDs and a token.
		try {
			String imgUrls = "";
			if (isEmojiShow) {
				isEmojiShow = false;// 关闭表情栏
				ll_face_contain.setVisibility(View.GONE);
			}
			final String content = et_content.getText().toString().trim();
			if (content.equals("")) {
				DialogUtil.showToast(mContext, "内容不能为空");
			} else {
				if (null != pd && !pd.isShowing()) {// 判断progressDialog是否打开
					pd = pd.show(mContext, "正在发布...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}
				for (int i = 0; i < headlist.size() - 1; i++) {
					imgUrls += (";" + headlist.get(i).getImageUrl() + ","
							+ headlist.get(i).getSmallUrl());
				}
				if (imgUrls.length() > 0) {
					imgUrls = imgUrls.substring(1, imgUrls.length());
				}
				String device = ToolsUtil.getPublicParams(mContext).get(6)
						.getValue(); // 属性值
				String url = URL.BaseInterface_App + "/app/TalkHandler/TalkProduct.ashx?method=AddComment";
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("productPlat", platNumber);
                params.put("productID", productIdString);
                params.put("device", device);
                params.put("content", content);
                params.put("userID", UserID);
                params.put("images", imgUrls);
                params.put("strAddress", device);
                // The token is the 32-character MD5 of "AddComment_", user ID, plat and product ID
                // joined by "_" and a fixed suffix.
                String key = "AddComment_" + UserID + "_" + platNumber + "_"+ productIdString + "_YOUR_TOKEN_SALT";
                key = MD5Util.md5To32(key);
                params.put("token", key);
				SCApplication.mQueue.add(new PostResquest(params,
						Request.Method.POST, url, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									// The dialog is dismissed before parsing, so a failed parse
									// only shows the retry toast.
									if (null != pd && pd.isShowing()) {
										pd.dismiss();
									}
									String json = NetUtil.JSONTokener(response);
                                    String[] message = ParserJson.getCreateGroupResult(json);
                                    // 发布成功之后返回上一个页面并带回结果
                                    if (message[0].equals("1")) {
                                        DialogUtil.showToast(mContext, "发布成功");
                                        SharedUtil.setDraftContent(mContext, "", productIdString);//清掉草稿
                                        SharedUtil.setDraftImage(mContext, "", productIdString);
                                        Intent intent = new Intent();
                                        // The caller gets "BookInfoPubulishOK" and the raw reply
                                        // JSON in the result intent.
                                        intent.putExtra("result", "BookInfoPubulishOK"); //填写对应功能
                                        intent.putExtra("json", json);
                                        mContext.setResult(RESULT_OK, intent);
                                        Speek_HelpActivity.this.finish();
                                        overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
                                    } else {
                                        DialogUtil.showToast(mContext,"" + "发布失败，请重试");
                                    }
								} catch (Exception e) {
									e.printStackTrace();
									DialogUtil.showToast(mContext, "发布失败，请重试");
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (null != pd && pd.isShowing()) {
									pd.dismiss();
								}
								PostResquest.showError(mContext);
							}
						}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 发布求帮助评论
	private void publishSeekHelp() {
		// Posts a help request to the same endpoint as the default post, adding type "4" and
		// leaving out categoryId and platID.
		try {
			String imgUrls = "";
			if (isEmojiShow) {
				isEmojiShow = false;// 关闭表情栏
				ll_face_contain.setVisibility(View.GONE);
			}
			final String content = et_content.getText().toString().trim();
			if (content.equals("")) {
				DialogUtil.showToast(mContext, "内容不能为空");
			} else {
				if (null != pd && !pd.isShowing()) {// 判断progressDialog是否打开
					pd = pd.show(mContext, "正在发布...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}
				for (int i = 0; i < headlist.size() - 1; i++) {
					imgUrls += (";" + headlist.get(i).getImageUrl() + ","
							+ headlist.get(i).getSmallUrl());
				}
				if (imgUrls.length() > 0) {
					imgUrls = imgUrls.substring(1, imgUrls.length());
				}
				String device = ToolsUtil.getPublicParams(mContext).get(6)
						.getValue(); // 属性值
				String url = URL.BaseInterface_App
						+ "/app/TalkHandler/TalkReply.ashx?method=AddTalk";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("content", content);
				params.put("userID", UserID);
				params.put("images", imgUrls);
				params.put("device", device);
				params.put("strAddress", device);
				params.put("type", "4");//这个参数表示这个talk为求助
				SCApplication.mQueue.add(new PostResquest(params,
						Request.Method.POST, url, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									String json = NetUtil.JSONTokener(response);
									String[] message = ParserJson
											.getCreateGroupResult(json);
									if (message[0].equals("1")) {
										DialogUtil.showToast(mContext, "发布成功，等待审核");
										SharedUtil.setDraftContent(mContext, "", productIdString);
										SharedUtil.setDraftImage(mContext, "", productIdString);
										Intent intent = new Intent();
										intent.putExtra("result", "SeekHelpPubulishOK");
										// mContext is this activity, so both calls set the same
										// result, "SeekHelpPubulishOK".
										mContext.setResult(RESULT_OK, intent);
										Speek_HelpActivity.this.setResult(RESULT_OK,intent);
										Speek_HelpActivity.this.finish();
										overridePendingTransition(
												R.anim.slide_in_from_left,
												R.anim.slide_out_to_right);
									} else {
										DialogUtil.showToast(mContext,
												"发布失败，请重试");
									}
									if (null != pd && pd.isShowing()) {
										pd.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
									DialogUtil.showToast(mContext, "发布失败，请重试");
									if (null != pd && pd.isShowing()) {
										pd.dismiss();
									}
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (null != pd && pd.isShowing()) {
									pd.dismiss();
								}
								PostResquest.showError(mContext);
							}
						}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
