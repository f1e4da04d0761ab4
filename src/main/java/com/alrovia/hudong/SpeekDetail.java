/*
 * Shows a post's discussion page in a WebView, with a bottom reply bar that holds a text box, a
 * five-page emoticon panel and a strip of attached pictures. The activity is handed to page script
 * through a JavaScript bridge. Its public methods take the calls that open the reply bar, nested
 * detail pages, articles, pictures and course or e-book details. userTalkReply stores the target
 * post id and type in speekId and speekType, and pressing reply sends them, the text and the
 * uploaded pictures back into the page by calling submitMblReply. Picked pictures come back
 * through onActivityResult, are uploaded on a worker thread and are added to headlist, which the
 * picture grid's adapter shares. After a reply, isreplay makes the screen finish with RESULT_OK,
 * so a parent detail page reloads.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.BookWebActivity;
import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.bean.HeadBean;
import com.alrovia.huanxin3.ExpandGridView;
import com.alrovia.huanxin3.ExpressionAdapter;
import com.alrovia.huanxin3.ExpressionPagerAdapter;
import com.alrovia.huanxin3.SmileUtils;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发表说详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class SpeekDetail extends BasePermissionActivity implements View.OnClickListener,TextWatcher,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	/**
	 * Request code for a nested detail page; a RESULT_OK under this code makes onActivityResult
	 * reload this page.
	 */
	public static final int REQUEST_CODE_SPEEK_DETAIL = 36;
	/**
	 * A result under this code is decoded, read again on a worker thread, compressed to JPEG and
	 * uploaded.
	 */
	public static final int REQUEST_CODE_LOCAL_PIC = 17; // 本地图片
	/**
	 * Kept in a field so that the upload thread started in onActivityResult can open the picked
	 * picture a second time.
	 */
	private Uri uritempFile;
	private Activity mContext;
	private CustomRelativeLayout rl_custom_root;
	private PullToRefreshScrollView sc_view;
	private WebView web_circle;
	/**
	 * Page address from the "url" extra, with loginUserID added when a friend id is stored; every
	 * reload uses it.
	 */
	private String urlbase = "";
	private View topView;
	private ImageView topLeft;
	private TextView topTitle;
	/**
	 * Title from the "title" extra; the values "详情" and "学友说" change how displaytalk and
	 * getProductDetail_Mobile behave.
	 */
	private String title = "";
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageView iv_emoticons_choose,iv_keyboard_choose;
	private EditText friend_edt_content;
	private TextView friend_tv_replay;
	private RelativeLayout rl_top_keyboard;
	private LinearLayout ll_face_contain;    //表情面板
	private ViewPager vPager_face;   //viewpager表情
	private LinearLayout ll_point;  //表情页小圆点
	/**
	 * True while the reply bar or emoticon panel is up; onBackPressed then only closes them
	 * instead of finishing.
	 */
	private boolean isEmojiShow = false;   //是否显示表情键盘
	
	//=====发图片新增======//
	private ImageView iv_friend_addpic;  //添加图片按钮
	private MyPicAdapter headAdapter;
	/**
	 * Pictures attached to the reply; the code treats the last entry as the add-picture tile (ID
	 * -1000), so a size of 1 means no pictures are attached.
	 */
	private ArrayList<HeadBean> headlist;
	private GridView tablegrid;
	private HorizontalScrollView hsv_pics;
	/**
	 * Always set to headlist.size(), so the grid is a single row and its container is widened to
	 * fit every tile.
	 */
	private int numColumns;//列数 
	private LinearLayout linearLayout_gridtableLayout;
	/**
	 * Set once a reply is submitted; leaving the screen then returns RESULT_OK.
	 */
	private boolean isreplay = false;
	private MyProgressDialog pd;
	private DisplayMetrics dm; 
	
	//======回复所需的参数=====///
	private String speekId = "";
	private String speekType = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speek_detail);

		mContext = this;
		pd = new MyProgressDialog(mContext);
		urlbase = getIntent().getStringExtra("url");
		if (SharedUtil.getFriendId(mContext) != null && !SharedUtil.getFriendId(mContext).equals("")) {
			// The parameter is joined with "&", so it only forms a separate query parameter when
			// the url extra already contains a "?".
			urlbase = urlbase+"&loginUserID="+SharedUtil.getFriendId(mContext);
		}
		title = getIntent().getStringExtra("title");
		rl_custom_root = (CustomRelativeLayout) findViewById(R.id.rl_custom_root);
		rl_custom_root.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// A height drop of more than 100 px is taken as the soft keyboard opening. For
				// example, a change from 1800 to 1100 gives -700, so the reply bar shows with the
				// emoticon button visible and the panel hidden. The visibility changes are posted
				// so they do not run inside the size callback.
				int change = h-oldh;
				Logger.d("", ""+change);
				if (change < -100) {
					rl_top_keyboard.post(new Runnable() {
					    public void run() {
							rl_top_keyboard.setVisibility(View.VISIBLE);
							iv_emoticons_choose.setVisibility(View.VISIBLE);
							iv_keyboard_choose.setVisibility(View.GONE);
							ll_face_contain.setVisibility(View.GONE);
					    }
					});
				}
			}
		});
		topView = findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText(title);
		topView.setOnClickListener(this);
		ToolsUtil.exDo(mContext, topView, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same exit rule as onBackPressed: a sent reply is reported to the caller, which
				// then reloads.
				if (isreplay) {
					mContext.setResult(RESULT_OK);
				}
				finish();
			}
		});
		initViews();
		
	}

	@SuppressLint("JavascriptInterface")
	private void initViews() {
		//刷新控制
		sc_view = (PullToRefreshScrollView) findViewById(R.id.sc_view);
		// Pulling to refresh reloads urlbase and closes the keyboard; onRefreshComplete runs even
		// when there is no address, so the indicator does not stay up.
		sc_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if ((urlbase != null) && !"".equals(urlbase)) {
					web_circle.loadUrl(urlbase);
					web_circle.requestFocus();
					ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
				}
				sc_view.onRefreshComplete();
			}
		});
		
		web_circle = (WebView) findViewById(R.id.web_circle);
		//触摸屏幕隐藏键盘
		web_circle.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so that the WebView still receives the touch after the reply bar
				// and keyboard are closed.
				isEmojiShow = false;
				rl_top_keyboard.setVisibility(View.GONE);
				ll_face_contain.setVisibility(View.GONE);
				ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
				return false;
			}
		});
		final WebSettings webSettings = web_circle.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Exposes this activity to page script under JavaBridgeCommon.INTERFACE_NAME; the public
		// methods below take its callbacks.
		ToolsUtil.addJavascriptInterface(web_circle, SpeekDetail.this, JavaBridgeCommon.INTERFACE_NAME);
		if ((urlbase != null) && !"".equals(urlbase)) {
			web_circle.loadUrl(urlbase);
			web_circle.requestFocus();
			// The clients are only installed when there is an address to load.
			web_circle.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A link stays in the WebView only when its host equals the host of urlbase,
					// compared without case. Any other link, or every link when urlbase has no
					// host, goes to ACTION_VIEW. If no app can open it, the error is logged and
					// the link is still consumed.
					String host = Uri.parse(urlbase).getHost();
					if (host == null || !host.equalsIgnoreCase(Uri.parse(url).getHost())) {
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
			});
			
			// Only delegates to the default progress handling.
			web_circle.setWebChromeClient(new WebChromeClient() {
				
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
				
			});
		}
		//底部回复栏开始
		rl_top_keyboard = (RelativeLayout) findViewById(R.id.rl_top_keyboard);
		rl_top_keyboard.setOnClickListener(this);
		iv_emoticons_choose = (ImageView)findViewById(R.id.iv_emoticons_choose);
		iv_emoticons_choose.setOnClickListener(this);
		iv_keyboard_choose = (ImageView)findViewById(R.id.iv_keyboard_choose);
		iv_keyboard_choose.setOnClickListener(this);
		//====发图片新增：====//
		iv_friend_addpic = (ImageView)findViewById(R.id.iv_friend_addpic);
		iv_friend_addpic.setOnClickListener(this);
		friend_edt_content = (EditText)findViewById(R.id.friend_edt_content);
		friend_tv_replay = (TextView)findViewById(R.id.friend_tv_replay);
		friend_tv_replay.setOnClickListener(this);
		ll_face_contain = (LinearLayout)findViewById(R.id.ll_face_contain);
		ll_face_contain.setOnClickListener(this);
		vPager_face = (ViewPager)findViewById(R.id.vPager_face);
		vPager_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {
			}
			
			// Disables every dot, then enables the one for the selected page; this relies on
			// ll_point holding one child per page.
			@Override
			public void onPageSelected(int position) {
				//将当前页的小圆点设为选中，其他取消选中
				for (int i = 0; i < ll_point.getChildCount(); i++) {
					ll_point.getChildAt(i).findViewById(R.id.iv).setEnabled(false);
				}
				ll_point.getChildAt(position).findViewById(R.id.iv).setEnabled(true);
			}
		});
		ll_point = (LinearLayout)findViewById(R.id.ll_point);
		//表情共5页，每页一个小圆点
		for (int i = 0; i < 5; i++) {
			View inflate = View.inflate(mContext, R.layout.point, null);
			ImageView iv = (ImageView)inflate.findViewById(R.id.iv);
			if (i == 0) { //默认第一个小圆点选中
				iv.setEnabled(true);
			} else {
				iv.setEnabled(false);
			}
			ll_point.addView(inflate);
		}
		
		//取92个表情，每页20个，每页最后一项为删除键
		reslist = ToolsUtil.getExpressionRes(92);
		final List<View> viewlist = new ArrayList<View>();
		View v1 = getGridChildView(1);
		View v2 = getGridChildView(2);
		View v3 = getGridChildView(3);
		View v4 = getGridChildView(4);
		View v5 = getGridChildView(5);
		viewlist.add(v1);
		viewlist.add(v2);
		viewlist.add(v3);
		viewlist.add(v4);
		viewlist.add(v5);
		ExpressionPagerAdapter expressionPagerAdapter = new ExpressionPagerAdapter(viewlist);
		vPager_face.setAdapter(expressionPagerAdapter);
		friend_edt_content.addTextChangedListener(this);
		//底部回复栏结束
		hsv_pics = (HorizontalScrollView)findViewById(R.id.hsv_pics);
		tablegrid = (GridView) findViewById(R.id.tablegrid);
		tablegrid.setOnItemClickListener(this);
		tablegrid.setOnItemLongClickListener(this);
		linearLayout_gridtableLayout = (LinearLayout)findViewById(R.id.linearLayout_gridtableLayout);
		headlist = new ArrayList<HeadBean>();
		ToolsUtil.add(headlist);
		// Counts the add-picture tile as a column too.
		numColumns = headlist.size();
		dm = new DisplayMetrics();  
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);  

		// widthPixels divided by widthdp is the screen density, so windowwidth is 95 dp per column
		// in pixels. For example, 1080 px at density 3 gives widthdp 360, and one tile gives
		// 95*1080/360 = 285 px. Multiplying before dividing keeps the integer result from losing
		// precision.
		int widthdp = DensityUtil.px2dip(mContext, dm.widthPixels);
		int itemwidth = 95*numColumns;
		int windowwidth = dm.widthPixels*itemwidth/widthdp;
		//第一个参数为父容器的宽，第二个为父容器的高
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(windowwidth,
			DensityUtil.dip2px(mContext, 95));
		//父容器GirdView设置
		linearLayout_gridtableLayout.setLayoutParams(params);
		tablegrid.setNumColumns(numColumns);//设置列数量=列表集合数
		//显示在GirdView
		headAdapter = new MyPicAdapter(mContext, headlist);
		tablegrid.setAdapter(headAdapter);
	}
	
	/**
	 * Opens the link as a nested detail page titled "详情" for a result; inside a "详情" page this
	 * does nothing, so nesting stops at one level.
	 */
	public void displaytalk(String link) {
		if (!title.equals("详情")) {
			Intent intent = new Intent(mContext,SpeekDetail.class);
			intent.putExtra("url", link);
			intent.putExtra("title", "详情");
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivityForResult(intent, REQUEST_CODE_SPEEK_DETAIL);
		}
	}
	
	/**
	 * The view work is posted to rl_top_keyboard so that it runs on the UI thread. Replying to the
	 * same post again keeps the draft and the pictures and only shows the strip when pictures
	 * exist. Replying to a different post clears the text and resets headlist to just the add
	 * tile.
	 */
	public void userTalkReply(final String talkID,final String talkType) {
		rl_top_keyboard.post(new Runnable() {
		    public void run() {
		    	if ((talkID != null) && talkID.equals(speekId)) {
		    		if (headlist.size() > 1) {
		    			hsv_pics.setVisibility(View.VISIBLE);
		    		} else {
		    			hsv_pics.setVisibility(View.GONE);
		    		}
		    	}else {
		    		friend_edt_content.setText("");
		    		hsv_pics.setVisibility(View.GONE);
					headlist.clear();
					ToolsUtil.add(headlist);
					headAdapter.notifyDataSetChanged();
		    	}
		    	speekId = talkID;
				speekType = talkType;
				showKeyBoard();
		    }
		});
	}
	
	public void userInfoDetail_Mobile(String link) {
		
	}
	
	//个人信息展示头像
	public void userInfoDetail_MobileOne(String userID, String fgGuanZhu) {
		try {
			fgGuanZhu.equals("0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the article in BookWebActivity titled "文章"; a null or empty address is ignored.
	 */
	public void displayShareArticle(String strURL) {
		if ((strURL != null) && !strURL.equals("")) {
			Intent intent  = new Intent();
			intent.putExtra("url", strURL);
			intent.putExtra("title", "文章");
			intent.setClass(mContext, BookWebActivity.class);
			mContext.startActivity(intent);
		}
	}
	/**
	 * Opens the picture viewer with the address as its "path" extra, sliding in from the right.
	 */
	public void displayPic(String strURL) {
		if ((strURL != null) && !strURL.equals("")) {
			Intent intent  = new Intent();
			intent.putExtra("path", strURL);
			intent.setClass(mContext, SeeImgActivity.class);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(
					R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		}
	}
	/**
	 * Course addresses take everything after the first "id=", so "...?id=12" opens course "12".
	 * E-book addresses open one detail for each "/Ebook/…html" match. On a page titled "学友说",
	 * either kind only finishes this screen. Errors such as a course address with no "id=" are
	 * caught and logged.
	 */
	public void getProductDetail_Mobile(String url) {
		try {
			if ((url != null) && !url.equals("")) {
				if (url.startsWith(URL.BaseInterface_TK+"")) {//淘课
					if (title.equals("学友说")) {
						finish();
						return;
					}
					String ID = url.split("id=")[1];
					OpenActivityUtils.openTkDetail(mContext, ID);
				}else if (url.startsWith(URL.BaseInterface_E)) {//电子书
					if (title.equals("学友说")) {
						finish();
						return;
					}
					Pattern p =Pattern.compile("/Ebook/(.*?).html");//找出/Ebook/到.html之间的内容
					Matcher m = p.matcher(url);
					while (m.find()) {
						// For example, ".../Ebook/345.html" gives the match "/Ebook/345.html", and
						// stripping the prefix and suffix leaves "345".
						String ID = m.group(0).replace("/Ebook/", "").replace(".html", "");
						OpenActivityUtils.openEbookDetail(mContext, ID);
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * After a 100 ms delay, focuses the text box, moves the caret to the end of the text and asks
	 * the input method to show.
	 */
	private void showKeyBoard() {
		//延迟弹出键盘
		friend_edt_content.postDelayed(new Runnable() {
			@Override
			public void run() {
				isEmojiShow = true;
				// 设置可获得焦点
		        friend_edt_content.setFocusable(true);
		        friend_edt_content.setFocusableInTouchMode(true);
		        // 请求获得焦点
		        friend_edt_content.requestFocus();
				CharSequence text = friend_edt_content.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				InputMethodManager imm = (InputMethodManager) friend_edt_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(friend_edt_content, 0);
			}
		}, 100);
	}
	
	//获得色库内的表情
	private List<String> reslist;
	/**
	 * Builds emoticon page i (1 to 5) from its slice of reslist and appends "delete_expression" as
	 * the last cell, which the click handler treats as backspace.
	 */
	private View getGridChildView(int i){
		View view = View.inflate(this , R.layout.expression_gridview,null);
		ExpandGridView gv=(ExpandGridView)view.findViewById(R.id.gridview);
		List<String> list=new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		}else if(i == 2) {
			List<String> list2 = reslist.subList(20, 40);
			list.addAll(list2);
		}else if(i == 3) {
			List<String> list3 = reslist.subList(40, 60);
			list.addAll(list3);
		}else if(i == 4) {
			List<String> list4 = reslist.subList(60, 80);
			list.addAll(list4);
		}else if(i == 5) {
			List<String> list5 = reslist.subList(80, reslist.size());
			list.addAll(list5);
		}else if(i == 6) {
			List<String> list6 = reslist.subList(100, reslist.size());
			list.addAll(list6);
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(SpeekDetail.this,i,list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// Insertion rebuilds the text from plain strings as head + "[name]" + tail, so
					// every earlier image span is lost. Every pattern in SmileUtils.emoticons2 is
					// therefore run over the whole text again. A match gets an ImageSpan only when
					// no existing span reaches outside it, and spans that lie fully inside the
					// match are replaced.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						int start = friend_edt_content.getSelectionStart();
						String content = friend_edt_content.getText().toString();
						String content_head = content.substring(0, start);
						String content_tail = content.substring(start, content.length());
						SpannableString spannableString = new SpannableString(content_head + "[" + filename + "]" + content_tail);
						// 按表情表逐个匹配，把匹配到的文字替换为表情图片
						for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2.entrySet()) {
							Matcher matcher = entry.getKey().matcher(spannableString);
							while (matcher.find()) {
								ImageSpan[] spans = spannableString.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
								boolean temp = true;
								for (ImageSpan span1 : spans) {
									if (spannableString.getSpanStart(span1) >= matcher.start()
											&& spannableString.getSpanEnd(span1) <= matcher.end()) {
										spannableString.removeSpan(span1);
									} else {
										temp = false;
										break;
									}
								}
								if (temp) {
									// 将选择的表情用ImageSpan显示
									spannableString.setSpan(new ImageSpan(mContext, entry.getValue()), matcher.start(),
											matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}
						}
						friend_edt_content.setText(spannableString);
						CharSequence substring = content_head + "[" + filename + "]";
						// Puts the caret right after the new tag; for example, "ab|cd" with "[x]"
						// becomes "ab[x]cd" with the caret at 5.
						friend_edt_content.setSelection(substring.length());
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(friend_edt_content.getText())) {
							int selectionStart = friend_edt_content.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = friend_edt_content.getText().toString();
								String tempStr = body.substring(0, selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								// If the text before the caret ends with "]" and the part from the
								// last "[" to the caret is a known tag, the whole tag is deleted.
								// For example, "hi[smile]" with the caret at 9 removes "[smile]"
								// when it is a known key. In any other case, one character is
								// deleted.
								if (tempStr.endsWith("]")) {
									if (i != -1) {
										CharSequence cs = tempStr.substring(i, selectionStart);
										if (SmileUtils.containsKey2(cs.toString())) {
											friend_edt_content.getEditableText().delete(i, selectionStart);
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
		
		return view;
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only closes the reply bar and panel; a later one leaves the screen.
		if (isEmojiShow) {
			isEmojiShow = false;
			rl_top_keyboard.setVisibility(View.GONE);
			ll_face_contain.setVisibility(View.GONE);
		} else {
			if (isreplay) {
				mContext.setResult(RESULT_OK);
			}
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The picture is first decoded on the UI thread only to check that it is readable.
			// Results without a data Uri, or that do not decode, are ignored.
			if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOCAL_PIC) {
				if (data.getData() != null) {
					Uri fromFile = data.getData();
					uritempFile = fromFile;
					InputStream picStream = getContentResolver().openInputStream(fromFile);
					Bitmap mbitmap = BitmapFactory.decodeStream(picStream);
					picStream.close();
					if (mbitmap != null) {
						if ((pd != null) && !pd.isShowing()) {
							// The field is replaced by the dialog that show returns; the dialog is
							// only shown if it is not already up.
							pd = pd.show(mContext, "正在上传图片...", true, null);
						}
						new Thread(new Runnable() {
							public void run() {
								Bitmap m_bitmap = null; 
								try {
									// 读取uri所在的图片
									InputStream upStream = mContext.getContentResolver().openInputStream(
											uritempFile);
									m_bitmap = BitmapFactory.decodeStream(upStream);
									upStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// Compresses as JPEG at quality 60 before upload.
								m_bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);

								byte[] photoBytes = baos.toByteArray();
								String result = NetUtil.UpUserPic(mContext, photoBytes);
								if (result != null) {
									final HeadBean mBean = ParserJson.getHeadBean(result);
									if (mBean != null) {
										mContext.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Takes off the add tile, appends the uploaded
												// picture and adds the tile back through
												// ToolsUtil.add. The grid is then widened with the
												// same sizing as in initViews.
												headlist.remove(headlist.size()-1);
												headlist.add(mBean);
												ToolsUtil.add(headlist);
												numColumns = headlist.size();
												int widthdp = DensityUtil.px2dip(mContext, dm.widthPixels);
												int itemwidth = 95*numColumns;
												int windowwidth = dm.widthPixels*itemwidth/widthdp;
												//第一个参数为父容器的宽，第二个为父容器的高
												FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(windowwidth,DensityUtil.dip2px(mContext, 95));
												//父容器GirdView设置
												linearLayout_gridtableLayout.setLayoutParams(params);
												tablegrid.setNumColumns(numColumns);//设置列数量=列表集合数
												headAdapter.notifyDataSetChanged();
											}
										});
									}
								}
								// The dialog is closed whether or not the server reply could be
								// parsed.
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
			} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SPEEK_DETAIL) {
				// A nested detail page reported a reply, so this page reloads to show it.
				if ((urlbase != null) && !"".equals(urlbase)) {
					web_circle.loadUrl(urlbase);
					web_circle.requestFocus();
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Tapping the title bar scrolls the page back to the top.
		if(v == topView){
			try {
				sc_view.getRefreshableView().scrollTo(0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (v == topLeft) {
			if (isreplay) {
				mContext.setResult(RESULT_OK);
			}
			finish();
		}else if (v == iv_emoticons_choose) {
			// Switches from the keyboard to the emoticon panel; the keyboard button takes the
			// emoticon button's place.
			isEmojiShow = true;
			ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
			iv_emoticons_choose.setVisibility(View.INVISIBLE);
			iv_keyboard_choose.setVisibility(View.VISIBLE);
			ll_face_contain.setVisibility(View.VISIBLE);
		}else if (v == iv_keyboard_choose) {
			CharSequence text = friend_edt_content.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			InputMethodManager imm = (InputMethodManager) friend_edt_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showSoftInput(friend_edt_content, 0);
			iv_emoticons_choose.setVisibility(View.VISIBLE);
			iv_keyboard_choose.setVisibility(View.INVISIBLE);
			ll_face_contain.setVisibility(View.GONE);
		}else if (v == iv_friend_addpic) {
			// Toggles the strip of attached pictures.
			if (hsv_pics.getVisibility() == View.VISIBLE) {
				hsv_pics.setVisibility(View.GONE);
			} else {
				hsv_pics.setVisibility(View.VISIBLE);
			}
		}else if (v == friend_tv_replay) {
			String contentStr = friend_edt_content.getText().toString();
			// Text made only of spaces counts as empty. With no pictures attached, a toast appears
			// and nothing is sent; with pictures attached, the text becomes "分享图片".
			if (contentStr.replace(" ", "").equals("")) {
				//未选择图片并且没有内容时提示
				if (headlist.size() == 1) {
					DialogUtil.showToast(mContext, "回复内容不能为空");
					return;
				}
				contentStr = "分享图片";
			}
			String fileString = "";
			if (headlist.size() > 1) {
				// Each picture becomes "imageUrl,smallUrl", joined with ";", and the trailing ";"
				// is cut off; two pictures give "a,b;c,d". The size-1 bound leaves out the add
				// tile.
				for (int i = 0; i < headlist.size()-1; i++) {
					fileString += headlist.get(i).getImageUrl()+","+headlist.get(i).getSmallUrl()+";";
				}
				fileString = fileString.substring(0, fileString.length()-1);
				//回复完成后图片清空
				headlist.clear();
				ToolsUtil.add(headlist);
				headAdapter.notifyDataSetChanged();
			} 
			// Each argument is escaped so that it stays inside its single-quoted JavaScript
			// literal.
			web_circle.loadUrl("javascript:submitMblReply('"+escapeJs(speekId)+"','"+escapeJs(speekType)+"','"+escapeJs(contentStr)+"','"+escapeJs(fileString)+"')");
			isEmojiShow = false;
			rl_top_keyboard.setVisibility(View.GONE);
			ll_face_contain.setVisibility(View.GONE);
			ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
			friend_edt_content.setText("");
			isreplay = true;
		}
	}

	//转义放入JS单引号字符串中的文字
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Keeps a snapshot of the text before each edit, except during the restore that
		// onTextChanged triggers.
		if (!resetText) {
			// 保存修改前的光标位置和文本
			cursorPos = friend_edt_content.getSelectionEnd();  
			tmp = s.toString();
		}
	}
	private boolean resetText;
    private String tmp;
    private int cursorPos;
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			// The setText below fires these callbacks again; resetText lets that restore pass
			// through once without being checked.
			if (resetText) {
				resetText = false;
			} else {
				if (count >= 1) { 
					// Checks only the newly inserted characters. If any is an emoji character, the
					// text is put back to the snapshot and a toast points to the emoticon bar.
					CharSequence input = s.subSequence(start, start+count);
					// 输入了输入法自带的表情字符时还原文本
					for (int i = 0; i < input.length(); i++) {
						if (ToolsUtil.isEmojiCharacter(input.charAt(i))) {
							resetText = true;
							friend_edt_content.setText(tmp);
							friend_edt_content.invalidate();
							DialogUtil.showToast(mContext, "暂不支持其他表情输入，请使用输入法顶部表情栏");
							return;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Long-pressing a picture shows delete badges on every entry, and getView still hides the
		// badge on the add tile. Returning true consumes the press, so onItemClick does not also
		// run.
		if (headlist.get(position).getID() != -1000) { //长按非添加按钮时展示删除按钮
			for (int i = 0; i < headlist.size(); i++) {
				headlist.get(i).setShowDelete(true);
			}
			headAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
		final HeadBean mHeadBean = headlist.get(position);
		// The add tile starts a picture pick through ToolsUtil; any other tile opens its full
		// image in the viewer.
		if (mHeadBean.getID() == -1000) {
			//上传图片
			ToolsUtil.ajaxFileUpload(mContext);		
		} else {
			Intent intent  = new Intent();
			intent.putExtra("path", mHeadBean.getImageUrl());
			intent.setClass(mContext, SeeImgActivity.class);
			mContext.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		}
	}
	/**
	 * Grid adapter over the same list object as headlist, so changes made by the activity show
	 * after notifyDataSetChanged.
	 */
	public class MyPicAdapter extends BaseAdapter {
		private ArrayList<HeadBean> mlist;
		private LayoutInflater inflater;
		private DisplayImageOptions options; 
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		
		public MyPicAdapter(Context context,ArrayList<HeadBean> mlist) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
			// Shows empty_photo while loading and on empty or failed addresses, and caches on disk
			// but not in memory.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty_photo) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.empty_photo) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.empty_photo) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(false) // 设置下载的图片是否缓存在内存中 
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new SimpleBitmapDisplayer()).build(); // 构建完成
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the view holder of a recycled cell to avoid repeated findViewById calls.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.photo_info, null);
				holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
				holder.iv_photo_delete = (ImageView)convertView.findViewById(R.id.iv_photo_delete);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			HeadBean mHeadBean = mlist.get(position);
			if (mHeadBean != null) {
				// Real pictures load their small image; the add tile shows a fixed drawable and
				// never shows a delete badge.
				if (mHeadBean.getID() != -1000) {
					mImageLoader.displayImage(mHeadBean.getSmallUrl(), holder.iv_photo_view, options);
					if (mHeadBean.isShowDelete()) {
						holder.iv_photo_delete.setVisibility(View.VISIBLE);
					} else {
						holder.iv_photo_delete.setVisibility(View.GONE);
					}
				} else {
					holder.iv_photo_view.setImageResource(R.drawable.friend_add_pic);
					holder.iv_photo_delete.setVisibility(View.GONE);
				}
			}
			// The listener keeps the position from this bind and removes that entry from the
			// shared list before refreshing the grid.
			holder.iv_photo_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mlist.remove(position);
					headAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		/**
		 * Holds the two image views of one cell between binds.
		 */
		public class ViewHolder {
			ImageView iv_photo_view; // 照片
			ImageView iv_photo_delete;   //删除按钮
		}
	 }
}
