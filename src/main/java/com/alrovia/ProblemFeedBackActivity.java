/*
 * Shows the user's problem-feedback history as a list of posts with nested reply threads, and lets
 * the user answer a post or an official reply with text and uploaded pictures. onCreate wires the
 * views and calls searchList, whose response fills prolist; endQuery then merges locally stored
 * feedback not yet in that list, sorts it newest first and binds ProblemAdapter. Tapping a reply
 * target calls userTalkReply and records speekId, replyType, replyBean, tempPosition and the row
 * view in viewMap, which the send button reads to choose an endpoint and append the new reply in
 * place. Pictures picked in onActivityResult are uploaded on a worker thread and collected in
 * headlist, which MyPicAdapter shows with a trailing add tile.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ProblemFeedBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.huanxin3.SmileUtils;
import com.alrovia.hudong.AllTextActivity;
import com.alrovia.hudong.MyImageSpan;
import com.alrovia.hudong.PicListActivity;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.permisson.BasePermissionActivity;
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
import com.alrovia.view.MyProgressDialog;
import com.sc.tk.tiku.activity.SeeImgActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class ProblemFeedBackActivity extends BasePermissionActivity {
	
	private Activity mContext;
	private ListView lv_problems;
	private ProblemAdapter adapter;
	private ArrayList<FriendSpeakBean> prolist;
	private Dialog alert;
	private TextView tv_null_view;
    private String sbProblem;
	private String sbFeedback;
	private ProblemFeedBean bean;
	private TextView topTitle;
	private ImageView iv_top_left;
	private TextView problem;
	private TextView feedback;
	private TextView sure;
	
	private GridView tablegrid;
    private ArrayList<HeadBean> headlist;
    private MyPicAdapter headAdapter;
    private LinearLayout linearLayout_gridtableLayout;
    /**
     * Screen size in pixels from ToolsUtil; only index 0 is read, as the screen width for every
     * picture-grid and measurement calculation.
     */
    private int[] screen;
    private int numColumns;
    /**
     * Avatar width in dp plus a margin; subtracted from the screen width when sizing picture cells
     * and reply rows, and used for the add-picture strip width.
     */
    private int headwidth=46+2;
    /**
     * Avatar options show a placeholder head while loading, for an empty uri and on failure;
     * options2 does the same for pictures with a photo placeholder. Neither caches in memory, both
     * cache on disk.
     */
    private DisplayImageOptions options1;
    private DisplayImageOptions options2;
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    
    private HorizontalScrollView hsv_pics;
    private ImageView iv_friend_addpic;
	private TextView friend_tv_replay;
    private EditText friend_edt_content;
    private SwipeRefreshLayout sc_view;
    private MyProgressDialog pd;
    /**
     * Id of the post or reply currently being answered; sent as talkID or replyID depending on
     * replyType, and compared in userTalkReply to decide whether the draft is kept.
     */
    private String speekId="";
    /**
     * 0 means the reply goes to a post (AddTalkReply), 1 means it goes to an official reply
     * (AddReplyReply); set by the tap handlers just after userTalkReply is called.
     */
    private int replyType = 0;
    /**
     * Uri of the picked image; written on the UI thread in onActivityResult and read again by the
     * upload thread it starts.
     */
    private Uri uritempFile;
    
    private CustomRelativeLayout rl_custom_root;
	private RelativeLayout rl_top_keyboard;
	/**
	 * The post whose reply list receives the reply returned by the send request; its getReplies
	 * list is appended in place.
	 */
	private FriendSpeakBean replyBean;
	private int tempPosition;
	/**
	 * Holds the on-screen row view of the post being answered under the key "reply"; the send
	 * callback takes its tag as the ProblemAdapter.ViewHolder to update that row without rebinding
	 * the whole list.
	 */
	private Map<String, View> viewMap  = new HashMap<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_feedback);
		mContext=ProblemFeedBackActivity.this;
		pd = new MyProgressDialog(mContext);
		screen=ToolsUtil.getScreenPixels(mContext);
		
		options1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.head_women) 
			.showImageForEmptyUri(R.drawable.head_women) 
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnFail(R.drawable.head_women)
			.cacheInMemory(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) 
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		options2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.empty_photo)
			.showImageForEmptyUri(R.drawable.empty_photo) 
			.showImageOnFail(R.drawable.empty_photo) 
			.cacheInMemory(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
	
		View footerView = findViewById(R.id.top_view);
		topTitle = (TextView)footerView.findViewById(R.id.top_title);
		topTitle.setText("问题反馈历史记录");
		iv_top_left = (ImageView)footerView.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		footerView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		
		tv_null_view = (TextView)findViewById(R.id.tv_null_view);
		
		rl_custom_root = (CustomRelativeLayout) findViewById(R.id.rl_custom_root);
		// The root layout shrinking by more than 100 px is taken as the soft keyboard opening, so
		// the input bar is shown; growth of more than 100 px is ignored here, because closing the
		// bar is done by the scroll, touch and back handlers instead. rl_top_keyboard is assigned
		// a few lines below, which is fine since it is read only when a size change fires.
		rl_custom_root.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				int change = h-oldh;
				if(change > 100){
					return;
				}else{
					if(change < -100){
						rl_top_keyboard.post(new Runnable() {
							@Override
							public void run() {
								rl_top_keyboard.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}
		});
		
		rl_top_keyboard = (RelativeLayout) findViewById(R.id.rl_top_keyboard);
		// The empty listener makes the input bar clickable, so taps on it are consumed rather than
		// passing through to the list rows underneath, whose touch listener would hide the bar.
		rl_top_keyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		
		iv_friend_addpic = (ImageView)findViewById(R.id.iv_friend_addpic);
		// Toggles the strip of attached pictures under the input field.
		iv_friend_addpic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(hsv_pics.getVisibility()==View.VISIBLE){
					hsv_pics.setVisibility(View.GONE);
				}else{
					hsv_pics.setVisibility(View.VISIBLE);
				}
			}
		});
		friend_edt_content = (EditText)findViewById(R.id.friend_edt_content);
		hsv_pics = (HorizontalScrollView)findViewById(R.id.hsv_pics);
		
		tablegrid = (GridView)findViewById(R.id.tablegrid);
		// MyPicAdapter reports one more item than headlist holds, so a position equal to
		// headlist.size() is the trailing add tile and starts picking a picture; any lower
		// position opens that uploaded picture full screen.
		tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
				if(position == headlist.size()){
					ToolsUtil.ajaxFileUpload(mContext);
				}else{
					HeadBean bean = headlist.get(position);
					Intent intent = new Intent();
					intent.putExtra("path", bean.getImageUrl());
					intent.setClass(mContext, SeeImgActivity.class);
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			}
		});
		// A long press on a real picture turns on the delete badge for every attached picture at
		// once; returning true consumes the event so the item click does not also fire. A long
		// press on the add tile does nothing.
		tablegrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(position != headlist.size()){
					for(int i =0;i<headlist.size();i++){
						HeadBean bean=headlist.get(i);
						bean.setShowDelete(true);
					}
					headAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
		
		linearLayout_gridtableLayout  = (LinearLayout) findViewById(R.id.linearLayout_gridtableLayout);
		headlist = new ArrayList<HeadBean>();
		// One column per picture plus one for the add tile, so the grid lays everything out in a
		// single row; with no pictures yet this is 1.
		numColumns = headlist.size()+1;
		int px = screen[0];
		int dx = DensityUtil.px2dip(mContext, px);
		int temp=px*(95*numColumns)/dx;
		tablegrid.setNumColumns(numColumns);
		headAdapter = new MyPicAdapter(mContext, headlist);
		tablegrid.setAdapter(headAdapter);
		
		friend_tv_replay = (TextView)findViewById(R.id.friend_tv_replay);
		friend_tv_replay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Spaces are stripped before the empty check, so text of only spaces counts as
				// empty; other whitespace such as newlines does not. Empty text with no pictures
				// stops with a toast, while empty text with pictures is sent with a fixed
				// placeholder as the content.
				final String content= friend_edt_content.getText().toString();
				String temp="";
				if((content.replace(" ", "")).equals("")){
					if(headlist.isEmpty()){
						DialogUtil.showToast(mContext, "反馈内容不能为空");
						return;
					}else{
						temp="反馈图片";
					}
				}else{
					temp=content;
				}
				String uploadImage = "";
				// Each picture contributes "large,small;" and the last semicolon is trimmed, so
				// pictures a/a1 and b/b1 give "a,a1;b,b1". headlist is cleared as soon as this
				// string is built, before the request is answered.
				if(headlist.size()>0){
					for(int i=0;i<headlist.size();i++){
						uploadImage+=headlist.get(i).getImageUrl()+","+headlist.get(i).getSmallUrl()+";";
					}
					uploadImage = uploadImage.substring(0, uploadImage.length()-1);
					headlist.clear();
					headAdapter.notifyDataSetChanged();
				}
				if (pd != null && !pd.isShowing()) {
					// MyProgressDialog.show returns the dialog instance that the later dismiss
					// calls act on, so pd is reassigned here.
					pd = pd.show(mContext, "正在提交反馈...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}
				Map<String, String> p = new HashMap<String, String>();
				String content1 = temp;
				p.put("content", content1);
				// With no stored user id a fixed fallback id is sent instead; the same uid goes
				// into the token, so both must agree.
				String uid=SharedUtil.getFriendId(mContext);
				if(uid.equals("")){
					uid = "10009";
				}
				p.put("userID", uid);
				String token = "";
				String url = "";
				String images = uploadImage;
				p.put("images", images);
				// The token is an MD5 of the action name, the user id and a fixed suffix joined by
				// underscores; the action name, the endpoint and the key carrying speekId all
				// change together with replyType.
				if(replyType == 0){
					token = MD5Util.md5To32("AddTalkReply" + "_" + uid + "_" + "SECRET_SALT");
					url = URL.AddTalkReply;
					p.put("talkID", speekId);
				}else{
					token = MD5Util.md5To32("AddReplyReply" + "_" + uid + "_" + "SECRET_SALT");
					url = URL.AddReplyReply;
					p.put("replyID", speekId);
				}
				p.put("token", token);
				PostResquest postResquest = new PostResquest(p, Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						response = NetUtil.JSONTokener(response);
						String[] result = ParserJson.getCreateGroupResult(response);
						// The first field of the parsed result equal to "1" marks success;
						// anything else, including a null result, shows the failure toast.
						if(result != null && result[0].equals("1")){
							
							// Re-measures the stored row at full screen width and forces its reply
							// list visible before resizing, since the list may have been hidden
							// when the post had no replies.
							ProblemAdapter.ViewHolder rootHolder = (ProblemAdapter.ViewHolder) viewMap.get("reply").getTag();
							rootHolder.ll_rootView.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);
							rootHolder.lv_replay_list.setVisibility(View.VISIBLE);
							ViewGroup.LayoutParams lp = rootHolder.lv_replay_list.getLayoutParams();
							// Negative heights are the MATCH_PARENT or WRAP_CONTENT constants;
							// they are set to 0 so the logged "before" height is a real pixel
							// value.
							if(lp.height < 0){
								lp.height = 0;
							}
				            Logger.d("", "之前高度：" + lp.height);
				            
				            // The reply parsed from the response is appended to the post's own
				            // list, and a new ReplyAdapter is bound; the nested ListView has no
				            // scrolling of its own inside a row, so setReplyListHeight must run
				            // after the adapter is set or new rows would be clipped.
				            ArrayList<ReplyBean> replylist = replyBean.getReplies();
				            ReplyBean bean = ParserJson.getReplyBean(response);
				            replylist.add(bean);
							replyBean.setReplies(replylist);
							ReplyAdapter replyAdapter = new ReplyAdapter(mContext, replylist, rootHolder, replyBean, tempPosition);
							rootHolder.lv_replay_list.setAdapter(replyAdapter);
							setReplyListHeight(rootHolder.lv_replay_list, replyAdapter); 
							
							rootHolder.ll_love_replay.setVisibility(View.VISIBLE);
							rootHolder.lv_replay_list.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, 0);
							rl_top_keyboard.setVisibility(View.GONE);
							ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
							
							friend_edt_content.setText("");
						}else{
							DialogUtil.showToast(mContext, "回复失败，请稍后重试");
						}
						// The progress dialog is dismissed on both the success and the failure
						// branch.
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
				
				SCApplication.mQueue.add(postResquest);
			}
		});
		
		sc_view = (SwipeRefreshLayout) findViewById(R.id.sc_view);
		sc_view.setColorSchemeResources(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Pull-to-refresh reloads the whole history through searchList, which rebuilds the list
		// adapter via endQuery.
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				searchList();
			}
		});
		lv_problems = (ListView)findViewById(R.id.lv_problems);
		// Image loading is paused while the finger drags or the list flings and resumed once
		// scrolling stops, which keeps scrolling smooth; any scroll also closes the soft keyboard
		// and the input bar.
		lv_problems.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_FLING: // 用户滑动屏幕并有撒手动作
					mImageLoader.pause();
					ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
					rl_top_keyboard.setVisibility(View.GONE);
					break;
				case SCROLL_STATE_TOUCH_SCROLL: // 用户在触摸屏幕
					mImageLoader.pause();
					ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
					rl_top_keyboard.setVisibility(View.GONE);
					break;
				case SCROLL_STATE_IDLE: // 屏幕滚动停止时调用
					mImageLoader.resume();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		searchList();
	}
	
	/**
	 * Posts the history query; both the success and the error callbacks stop the refresh spinner
	 * and call endQuery, so locally stored feedback is still listed when the network fails. The
	 * page size is 20 and noCache is set to 1.
	 */
	private void searchList() {
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在获取历史记录...", true, null);
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("terminalNo", "");
		params.put("allUserId", SharedUtil.getFriendId(mContext));
		params.put("PageSize", "20");
		// The push user id is sent when present, otherwise an empty string.
		params.put("androidUserid", SharedUtil.getPushUserId(mContext)!=null?SharedUtil.getPushUserId(this):"");
		params.put("feedbackOrderByMode", "0");
		params.put("noCache", "1");
		PostResquest.LogURL("接口", URL.QueryUserFeedback, params, "问题反馈历史记录");
		PostResquest postResquest = new PostResquest(params, Request.Method.POST, URL.QueryUserFeedback, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				sc_view.setRefreshing(false);
				response = NetUtil.JSONTokener(response);
				// The parsed list replaces prolist entirely; endQuery then adds local entries to
				// it.
				prolist = ParserJson.getSpeakList(response);
				Logger.i("接口", response);
				endQuery();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				sc_view.setRefreshing(false);
				PostResquest.showError(mContext);
				endQuery();
			}
		});
		
		SCApplication.mQueue.add(postResquest);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the input bar and keyboard; the activity finishes only
		// when the bar is already hidden.
		if(rl_top_keyboard.getVisibility() == View.VISIBLE){
			ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
			rl_top_keyboard.setVisibility(View.GONE);
		}else{
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
		android.graphics.Bitmap bm;
		try {
			// Only a successful result for request code 17 that carries a data uri is handled; any
			// other result falls through to super.
			if (resultCode == Activity.RESULT_OK && requestCode == 17) {
				if (intent.getData() != null) {
					uritempFile = intent.getData();
					// A bounds-only decode reads the image size without allocating pixels; only a
					// uri that decodes to a positive width and height gets the progress dialog and
					// the upload thread.
					BitmapFactory.Options bounds = new BitmapFactory.Options();
					bounds.inJustDecodeBounds = true;
					InputStream boundsIn = getContentResolver().openInputStream(uritempFile);
					try {
						BitmapFactory.decodeStream(boundsIn, null, bounds);
					} finally {
						closeQuietly(boundsIn);
					}
					if (bounds.outWidth > 0 && bounds.outHeight > 0) {
						if (pd != null && !pd.isShowing()) {
							pd = pd.show(mContext, "正在上传图片...", true, null);
						}
						// Decoding, compressing and uploading run off the UI thread; the picture
						// is re-encoded as JPEG at quality 60 before it is sent.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Bitmap bitmap = null;
								InputStream in = null;
								try {
									in = mContext.getContentResolver().openInputStream(uritempFile);
									bitmap = BitmapFactory.decodeStream(in);
								} catch (FileNotFoundException e1) {
									e1.printStackTrace();
								} finally {
									closeQuietly(in);
								}
								ByteArrayOutputStream bao = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bao);
								final byte[] data = bao.toByteArray();
								String result = NetUtil.UpUserPic(mContext, data);
								if (result != null) {
									HeadBean bean = ParserJson.getHeadBean(result);
									if (bean != null) {
										// headlist backs the grid adapter, so the new picture is
										// added and the column count reset on the UI thread; with
										// 2 pictures numColumns becomes 3, counting the add tile.
										mContext.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												headlist.add(bean);
												numColumns = headlist.size()+1;
												int px = screen[0];
												int dx = DensityUtil.px2dip(mContext, px);
												int temp=px*(95*numColumns)/dx;
												tablegrid.setNumColumns(numColumns);
												headAdapter.notifyDataSetChanged();
											}
										});
									}
								} 
								// Posted whether or not the upload produced a picture, so the
								// dialog closes in every case that reaches this point.
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(pd.isShowing()){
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
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * A null stream is ignored, and a failing close is printed rather than thrown, so it can sit
	 * in finally blocks without hiding the original outcome.
	 */
	private static void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Merges locally stored feedback into prolist, sorts, and binds a new ProblemAdapter, or shows
	 * the empty view and a toast when nothing is left.
	 */
	private void endQuery() {
		ArrayList<ProblemFeedBean> notices = SharedUtil.getProblemFeedBack(mContext);
		if(notices != null && notices.size() > 0){
			if(prolist == null){
				prolist = new ArrayList<FriendSpeakBean>();
			}
			for(int i=0; i<notices.size(); i++){
				ProblemFeedBean problemFeedBean = notices.get(i);
				// Local entries are skipped when a post with the same id is already in the server
				// list, so the same item is not listed twice.
				boolean exist = exist(problemFeedBean.getProblemId(), prolist);
				if(!exist){
					FriendSpeakBean bean = new FriendSpeakBean();
					bean.setTalkID(problemFeedBean.getProblemId());
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The stored time is epoch milliseconds as a string; it is formatted to the
					// same "yyyy-MM-dd HH:mm:ss" pattern the sort parses, so local and server
					// items compare on equal terms. A non-numeric time throws here.
					String d = simpleDateFormat.format(new java.util.Date(Long.parseLong(problemFeedBean.getTime())));
        			bean.setTalkTime1(d);
					bean.setDevice("android");
					bean.setContent(problemFeedBean.getProblem());
					String feedContent = problemFeedBean.getFeedContent();
					ArrayList<ReplyBean> replayBeanList = new ArrayList<ReplyBean>();
					// A stored answer becomes a single official reply (reply type "0", user type
					// "1"), so ReplyAdapter renders it with the official styling and lets the user
					// reply to it.
					if(feedContent != null && feedContent.length() > 0){
						ReplyBean replyBean = new ReplyBean();
						replyBean.setReplyType("0");
						replyBean.setReplyUserType("1");
						replyBean.setReplyContent(feedContent);
						replyBean.setNickName("");
						replyBean.setReplyTimeString("");
						replyBean.setImages(new ArrayList<String>());
						replayBeanList.add(replyBean);
					}
					bean.setReplies(replayBeanList);
					bean.setNickName("我");
					bean.setUserHead(SharedUtil.getHeadPic(mContext));
					prolist.add(bean);
				}
			}
		}
		if(prolist != null && prolist.size() > 0){
			// Newest first: a later time returns -1 so it sorts ahead. If either time fails to
			// parse, the pair compares as equal and keeps its relative order.
			Collections.sort(prolist, new Comparator<FriendSpeakBean>() {
				@Override
				public int compare(FriendSpeakBean arg0, FriendSpeakBean arg1) {
					try {
						long a = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(arg0.getTalkTime1()).getTime();
						long b = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(arg1.getTalkTime1()).getTime();
						if (a > b) {
							return -1;
						} else if (a < b) {
							return 1;
						} else {
							return 0;
						}
					} catch (Exception e) {
						
					}
					return 0;
				}
			});
			adapter = new ProblemAdapter(mContext, prolist);
			lv_problems.setAdapter(adapter);
			tv_null_view.setVisibility(View.GONE);
		}else{
			DialogUtil.showToast(mContext, "暂无历史记录");
			tv_null_view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Linear scan of the list comparing talk ids; returns false for a null or empty list.
	 * Exceptions from a single comparison are printed and the scan goes on.
	 */
	private boolean exist(String id, ArrayList<FriendSpeakBean> notices) {
		boolean isExist = false;
		if(notices != null && notices.size() > 0){
			for(int i=0; i<notices.size(); i++){
				try {
					if(id.equals(notices.get(i).getTalkID())){
						isExist = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isExist;
	}

	/**
	 * Runs on the input bar's message queue. Answering the same target again keeps the draft text
	 * and attached pictures, showing the strip only if pictures exist; a different target clears
	 * text and pictures. A non-empty name becomes the field hint, then the keyboard is opened.
	 */
	public void userTalkReply(final String talkID, String talkType, final String name) {
		rl_top_keyboard.post(new Runnable() {
			@Override
			public void run() {
				if(talkID !=null && talkID.equals(speekId)){
					if(headlist.size()>0){
						hsv_pics.setVisibility(View.VISIBLE);
					}else{
						hsv_pics.setVisibility(View.GONE);
					}
				}else{
					friend_edt_content.setText("");
					hsv_pics.setVisibility(View.GONE);
					headlist.clear();
					headAdapter.notifyDataSetChanged();
				}
				if(!name.equals("")){
					friend_edt_content.setHint("回复"+name+"：");
				}else{
					friend_edt_content.setHint("");
				}
				speekId=talkID;
				showKeyBoard();
			}
		});
	}
	
	private void showKeyBoard(){
		// The 100 ms delay lets the bar become visible and layout settle before focus and the soft
		// keyboard are requested; the cursor is moved to the end of any kept draft.
		friend_edt_content.postDelayed(new Runnable() {
			@Override
			public void run() {
				rl_top_keyboard.setVisibility(View.VISIBLE);
				friend_edt_content.setFocusable(true);
				friend_edt_content.setFocusableInTouchMode(true);
				friend_edt_content.requestFocus();
				//输入框光标跟着文字移动
				CharSequence text = friend_edt_content.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				InputMethodManager imm = (InputMethodManager) friend_edt_content.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(friend_edt_content, 0);
			}
		}, 100);
	}
	
	// 按所有回复项的测量高度设置回复列表的高度
	private int setReplyListHeight(ListView listView, ReplyAdapter replyAdapter) {
		// Each row is built with a null convertView and measured at an exact width of screen width
		// minus (headwidth + 30) dp with an unspecified height; heights are summed and 5 dp added
		// for the top padding. Three 60 px rows at density 2 give 180 + 10 = 190 px. A null
		// adapter gives height 0.
		int totalHeight = 0;
		if (replyAdapter != null) {
			int itemsHeight = 0;
			for (int i = 0; i < replyAdapter.getCount(); i++) {
				View item = replyAdapter.getView(i, null, listView);
				if (item != null) {
					item.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(mContext, headwidth + 30), View.MeasureSpec.EXACTLY), 0);
					itemsHeight += item.getMeasuredHeight();
				}
			}
			totalHeight = itemsHeight + DensityUtil.dip2px(mContext, 5);
		}
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = totalHeight;
		listView.setLayoutParams(lp);
		return totalHeight;
	}
	
	/**
	 * Binds stored feedback records: formatted time, answer text and an unread dot. Tapping a row
	 * reports it as read through NetUtil.pushUserFeedBack, marks the bean read, opens the detail
	 * screen with the bean and hides the dot at once.
	 */
	public class ProblemFeedBackAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		private ArrayList<ProblemFeedBean> mlist;
		
		public ProblemFeedBackAdapter(Context mContext, ArrayList<ProblemFeedBean> mlist) {
			this.mContext = mContext;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_problem_feedback, null);
				viewHolder.redpoint_read = (ImageView) convertView.findViewById(R.id.redpoint_read);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.ll_problem_info = (LinearLayout) convertView.findViewById(R.id.ll_problem_info);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ProblemFeedBean bean = mlist.get(position);
			if (bean != null) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
				// The stored time is epoch milliseconds held as a string, formatted for display
				// with a date-and-minute pattern.
				String d = simpleDateFormat.format(new java.util.Date(Long.parseLong(bean.getTime())));
				viewHolder.tv_time.setText(d);
				viewHolder.tv_content.setText(bean.getFeedContent());
				if (bean.isRead()) {
					viewHolder.redpoint_read.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.redpoint_read.setVisibility(View.VISIBLE);
				}
				final ViewHolder holder = viewHolder;
				viewHolder.ll_problem_info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NetUtil.pushUserFeedBack(mContext, bean.getProblemId(), SharedUtil.getPushUserId(mContext)==null ? "" : SharedUtil.getPushUserId(mContext));
						bean.setRead(true);
						Intent intent = new Intent(mContext, ProblemFeedBackDetail.class);
						intent.putExtra("bean", bean);
						intent.putExtra("LEFT_TITLE", "返回");
						mContext.startActivity(intent);
						holder.redpoint_read.setVisibility(View.INVISIBLE);
					}
				});
			}
			return convertView;
		}
		
		public class ViewHolder {
			ImageView redpoint_read;
			TextView tv_time;
			TextView tv_content;
			LinearLayout ll_problem_info;
		}
	}
	
	/**
	 * Binds each post: avatar, time, device, text with emoji spans, a picture area chosen by
	 * picture count, and a nested reply list; it also sets up the reply button and the tap targets
	 * that open pictures and full text.
	 */
	public class ProblemAdapter extends BaseAdapter {
		private Activity mContext;
		private LayoutInflater inflater;
		private ArrayList<FriendSpeakBean> mlist;
		
		public ProblemAdapter(Activity mContext, ArrayList<FriendSpeakBean> mlist) {
			this.mContext = mContext;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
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
		
		 public  class ViewHolder{
			 public ImageView user_head;
			 public TextView tv_friendname;
			 public TextView tv_talkTime;
			 public TextView tv_device;
			 public TextView iv_button;
			 public TextView tv_content;
			 public TextView tv_up_down;
			 public FrameLayout hs_pics;
			 public GridView tablegrid;
			 public LinearLayout linearLayout_gridtableLayout;
			 public ImageView iv_pic_single;
			 public LinearLayout ll_rootView;
			 public LinearLayout ll_love_replay;
			 public ListView lv_replay_list;
		 }
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_problem, null);
				viewHolder.user_head = (ImageView) convertView.findViewById(R.id.user_head);
				viewHolder.tv_friendname = (TextView) convertView.findViewById(R.id.tv_friendname);
				viewHolder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);
				viewHolder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				// Allowing 13 lines up front lets the pre-draw check see more than 12 lines before
				// it collapses or limits the text.
				viewHolder.tv_content.setMaxLines(13);
				viewHolder.tv_content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				viewHolder.ll_rootView = (LinearLayout) convertView.findViewById(R.id.ll_rootView);
				
				viewHolder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
				viewHolder.hs_pics = (FrameLayout) convertView.findViewById(R.id.hs_pics);
				viewHolder.iv_button = (TextView) convertView.findViewById(R.id.iv_button);
				viewHolder.tablegrid = (GridView) convertView.findViewById(R.id.tablegrid);
				viewHolder.linearLayout_gridtableLayout= (LinearLayout)convertView.findViewById(R.id.linearLayout_gridtableLayout);
				viewHolder.tv_up_down = (TextView) convertView.findViewById(R.id.tv_up_down);
				viewHolder.ll_love_replay = (LinearLayout)convertView.findViewById(R.id.ll_love_replay);
				viewHolder.lv_replay_list = (ListView) convertView.findViewById(R.id.lv_replay_list);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final FriendSpeakBean bean = mlist.get(position);
			if (bean != null) {
				{
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					// The single-picture view is reset to 400 x 400 on every bind because recycled
					// rows may carry the size setSinglePic gave an earlier picture.
					ViewGroup.LayoutParams lp = viewHolder.iv_pic_single.getLayoutParams();
					lp.height = 400;
					lp.width = 400;
					viewHolder.iv_pic_single.setLayoutParams(lp);
					// Cell width is one third of the screen width minus (headwidth + 60) dp. On a
					// 1080 px screen at density 3: (1080 - 324) / 3 = 252 px.
					int width = (screen[0]-DensityUtil.dip2px(mContext, headwidth+60))/3 ;
					int picSize = 0;
					if(bean.getImages() != null){
						picSize = bean.getImages().size();
					} 
					
					if(picSize == 0){
						viewHolder.iv_pic_single.setVisibility(View.GONE);
						viewHolder.hs_pics.setVisibility(View.GONE);
					} else if(picSize == 1){
						viewHolder.iv_pic_single.setVisibility(View.VISIBLE);
						viewHolder.hs_pics.setVisibility(View.GONE);
						
						String[] str = bean.getImages().get(0).split(",");
						setSinglePic(str, viewHolder, 400, 80);
					} else if(picSize == 4){
						viewHolder.iv_pic_single.setVisibility(View.GONE);
						viewHolder.hs_pics.setVisibility(View.VISIBLE);
						
						int screenWidth = (width*2)+15+15;
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth); 
						viewHolder.linearLayout_gridtableLayout.setLayoutParams(params);                     
						viewHolder.tablegrid.setNumColumns(2);
						viewHolder.tablegrid.setColumnWidth(width);
						
						PicAdapter adapter = new PicAdapter(mContext, bean.getImages(), width);
						viewHolder.tablegrid.setAdapter(adapter);
					} else{
						viewHolder.iv_pic_single.setVisibility(View.GONE);
						viewHolder.hs_pics.setVisibility(View.VISIBLE);
						// Other counts use three columns with (n - 1) / 3 + 1 rows; 5 pictures
						// give 2 rows, a height of 2 x (252 + 10) + 10 = 534 px and a width of 3 x
						// 252 + 40 = 796 px.
						int temp = (((picSize - 1) / 3) + 1);
						int height = temp * (width + 10) + 10;
						int screenWidth = width*3+10+15+15;
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, height); 
						viewHolder.linearLayout_gridtableLayout.setLayoutParams(params);                     
						viewHolder.tablegrid.setNumColumns(3);
						viewHolder.tablegrid.setColumnWidth(width);
						
						PicAdapter adapter = new PicAdapter(mContext, bean.getImages(), width);
						viewHolder.tablegrid.setAdapter(adapter);
					}
					
					mImageLoader.displayImage(bean.getUserHead(), viewHolder.user_head, options1);
					viewHolder.tv_friendname.setText("我");
					viewHolder.tv_talkTime.setText(bean.getTalkTime1());
					viewHolder.tv_device.setText(bean.getDevice());
					SpannableString spannablecontent = ToolsUtil.replaceEmoji(mContext, bean.getContent());
					viewHolder.tv_content.setText(spannablecontent);
					
					@SuppressWarnings("deprecation")
					ViewTreeObserver vto2 = convertView.getViewTreeObserver(); 
					// Resetting the flag on each bind makes the pre-draw listener below run its
					// line-count check once for this bind, after the text has been laid out.
					bean.setStartMeasure(false);  
					final ViewHolder holder = viewHolder;
					// Removes itself on first call, then measures the row at screen width to read
					// the line count. More than 12 lines collapses the text to one grey line that
					// opens the full-text screen; 7 to 12 lines shows the toggle and keeps 6 or 12
					// lines according to its current label; 6 or fewer hides the toggle. Returning
					// true lets drawing go ahead.
					vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							holder.ll_rootView.getViewTreeObserver().removeOnPreDrawListener(this);
							if(!bean.isStartMeasure()){
								holder.ll_rootView.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);
								int lineCount = holder.tv_content.getLineCount();
								if(lineCount > 12){
									holder.tv_content.setMaxLines(1);
									holder.tv_content.setBackgroundColor(mContext.getResources().getColor(R.color.gray_replay));
									holder.tv_up_down.setVisibility(View.GONE);
									holder.tv_content.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												Intent intent = new Intent(mContext, AllTextActivity.class);
												intent.putExtra("content", bean.getContent());
												intent.putExtra("LEFT_TITLE", "返回");
												mContext.startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									lv_problems.postDelayed(new Runnable() {
										@Override
										public void run() {
											holder.tv_content.setVisibility(View.VISIBLE);
										}
									}, 200);
								}else if(lineCount > 6){
									holder.tv_up_down.setVisibility(View.VISIBLE);
									if(holder.tv_up_down.getText().toString().equals("全文")){
										holder.tv_content.setMaxLines(6);
									}else{
										holder.tv_content.setMaxLines(12);
									}
									lv_problems.postDelayed(new Runnable() {
										@Override
										public void run() {
											holder.tv_content.setVisibility(View.VISIBLE);
										}
									}, 200);
								}else{
									holder.tv_up_down.setVisibility(View.GONE);
									holder.tv_content.setMaxLines(6);
									holder.tv_content.setVisibility(View.VISIBLE);
								}
								bean.setStartMeasure(true);
							}
							return true;
						}
					}); 	
					// Flips between 6 and 12 visible lines and switches the label; the pre-draw
					// check reads this label on the next bind to keep the same state.
					viewHolder.tv_up_down.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.ll_rootView.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);
							if(holder.tv_up_down.getText().toString().equals("全文")){
								holder.tv_up_down.setText("收起");
								holder.tv_content.setMaxLines(12);
							}else{
								holder.tv_up_down.setText("全文");
								holder.tv_content.setMaxLines(6);
							}
						}
					});
					// Starts a reply to this post: the input targets the post id with no name
					// hint, replyType 0, and the row view found by subtracting the first visible
					// position is stored for the send callback.
					viewHolder.iv_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							userTalkReply(bean.getTalkID(), bean.getTalkType(),"");
							lv_problems.setSelection(position);
							replyType = 0;
							replyBean = prolist.get(position);
							tempPosition = position;
							viewMap.put("reply", lv_problems.getChildAt(position - lv_problems.getFirstVisiblePosition()));
						}
					});
					
					// Any touch on a row closes an open input bar and keyboard; returning false
					// lets the touch continue to the row's children.
					viewHolder.ll_rootView.setOnTouchListener(new android.view.View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(rl_top_keyboard.getVisibility() == View.VISIBLE){
								friend_edt_content.post(new Runnable() {
									@Override
									public void run() {
										rl_top_keyboard.setVisibility(View.GONE);
										ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
									}
								});
							}
							return false;
						}
					});
					
					// The nested reply list is shown and sized only when there are replies; the
					// divider area and the 5 dp top padding follow its visibility in the two
					// checks below.
					if(bean.getReplies() != null && bean.getReplies().size()>0){
						viewHolder.lv_replay_list.setVisibility(View.VISIBLE);
						ReplyAdapter adapter = new ReplyAdapter(mContext, bean.getReplies(), viewHolder, bean, position);
						viewHolder.lv_replay_list.setAdapter(adapter);
						setReplyListHeight(viewHolder.lv_replay_list, adapter); 
					}else{
						viewHolder.lv_replay_list.setVisibility(View.GONE);
					}
					if(viewHolder.lv_replay_list.getVisibility() == View.VISIBLE){
						viewHolder.ll_love_replay.setVisibility(View.VISIBLE);
						viewHolder.lv_replay_list.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, 0);
					}
					if(viewHolder.lv_replay_list.getVisibility() == View.GONE){
							viewHolder.ll_love_replay.setVisibility(View.GONE);
						viewHolder.lv_replay_list.setPadding(0, 0, 0, 0);
					}
					
					
					// Opens the picture browser with the post's whole picture list and the tapped
					// index.
					viewHolder.tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							ArrayList<String> list = bean.getImages();
							Intent intent = new Intent();
							intent.putExtra("list", list);
							intent.putExtra("position", position);
							intent.setClass(mContext, PicListActivity.class);
							intent.putExtra("LEFT_TITLE", "返回");
							mContext.startActivity(intent);
							mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						}
					});
					
					// Opens the first field of the first picture entry, the part before the comma,
					// full screen.
					viewHolder.iv_pic_single.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] str = bean.getImages().get(0).split(",");
							Intent intent = new Intent();
							intent.putExtra("path", str[0]);
							intent.setClass(mContext, SeeImgActivity.class);
							intent.putExtra("LEFT_TITLE", "返回");
							mContext.startActivity(intent);
							mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						}
					});
					
				}
			}
			return convertView;
		}  
		
		/**
		 * Sizes the single-picture view from the width and height encoded in the file name and
		 * loads it with a Volley ImageRequest bounded by those sizes. scale is the length of the
		 * longer side and minScale the shortest allowed length of the shorter side.
		 */
		public void setSinglePic(String[] str, ViewHolder viewHolder, int scale, int minScale){
			// 从文件名末尾的 _宽_高 解析图片尺寸
            int maxWidth = 0;
            int maxHeight = 0;
            try{
	            // For "pic_640_480.jpg" the split on "_" gives [pic, 640, 480.jpg], so width is
	            // 640 and the height is the part of "480.jpg" before the dot, 480. A name with
	            // fewer than three parts, or no underscore after the first character, leaves both
	            // at 0.
	            if (str[0].indexOf("_")>0){
	                String imgsplit = str[0];
	                String[] array = imgsplit.split("_");
	                if (array == null || array.length <= 2)  
	                {
	                    maxWidth = 0;
	                    maxHeight = 0;
	                }
	                else
	                {
	                    maxWidth = Integer.parseInt(array[array.length - 2]);
	                    
	                    String[] array2 = array[array.length - 1].split("\\.");
	                    maxHeight = Integer.parseInt(array2[0]);
	                }
	            }else{  
	                maxHeight = 0;
	                maxWidth = 0;
	            } 
            } catch(Exception e){
                // A parse failure zeroes the height, which makes the size check below fail and
                // falls back to a square request.
                maxHeight = 0;
            }
            
            if(maxHeight > 0 && maxWidth > 0){
            	// A portrait picture gets the full scale as height and a proportional width; 100 x
            	// 1000 gives a width of 40, below 80, so the width is raised to 80 and the
            	// requested height becomes 400 x 100 / 80 = 500 while the requested width stays
            	// 100.
            	if(maxHeight > maxWidth){
            		ViewGroup.LayoutParams lp = viewHolder.iv_pic_single.getLayoutParams();
            		lp.height = scale;
            		lp.width = scale*maxWidth/maxHeight;
            		if(lp.width < minScale){
            			maxHeight = lp.height*maxWidth/minScale;
            			lp.width = minScale;
            		}else{
            			maxHeight = lp.height;
            			maxWidth = lp.width;
            		}
            		viewHolder.iv_pic_single.setLayoutParams(lp);
            	}else{
            		ViewGroup.LayoutParams lp = viewHolder.iv_pic_single.getLayoutParams();
            		lp.width = scale;
            		lp.height = scale*maxHeight/maxWidth;
            		if(lp.height < minScale){
            			maxWidth = lp.width*maxHeight/minScale;
            			lp.height = minScale;
            		}else{
            			maxHeight = lp.height;
            			maxWidth = lp.width;
            		}
            		viewHolder.iv_pic_single.setLayoutParams(lp);
            	}
            	// FIT_CENTER with these bounds lets Volley decode a reduced bitmap, and RGB_565
            	// halves memory per pixel compared with ARGB_8888.
            	SCApplication.mQueue.add(new ImageRequest(str[0], new Response.Listener<Bitmap>() {
        			@Override
        			public void onResponse(Bitmap response) {
        				if(response != null){
        					Logger.i(str[0], response.getWidth()+","+response.getHeight());
        					viewHolder.iv_pic_single.setImageBitmap(response);
        				}
        			}
        		}, maxWidth, maxHeight, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, null));
            }else{
            	SCApplication.mQueue.add(new ImageRequest(str[0], new Response.Listener<Bitmap>() {
        			@Override
        			public void onResponse(Bitmap response) {
        				if(response != null){
        					Logger.i(str[0], response.getWidth()+","+response.getHeight());
        					viewHolder.iv_pic_single.setImageBitmap(response);
        				}
        			}
        		}, scale, scale, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, null));
            }
		}
		
		
	}
	

	 /**
	  * Binds the replies of one post inside its row. It keeps the parent row's holder, the post
	  * and the post's list position so that replying to or deleting a reply can update that row in
	  * place.
	  */
	 public class ReplyAdapter extends BaseAdapter {
		private int white;
		private LayoutInflater inflater;
		private ArrayList<ReplyBean> mlist;
		private int yellow;
		private ProblemAdapter.ViewHolder rootHolder;
		private FriendSpeakBean fBean;
		private int location;
		
		public ReplyAdapter(Context context, ArrayList<ReplyBean> mlist, ProblemAdapter.ViewHolder rootHolder, FriendSpeakBean fBean, int location) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
			this.yellow = context.getResources().getColor(R.color.yellow_reply);
			this.rootHolder = rootHolder;
			this.fBean = fBean;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.reply_info_test, null);
				viewHolder.user_head = (ImageView) convertView.findViewById(R.id.user_head);
				viewHolder.tv_friendname = (TextView) convertView.findViewById(R.id.tv_friendname);
				viewHolder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_replay = (TextView) convertView.findViewById(R.id.tv_replay);
				viewHolder.tv_sc_msg1 = (TextView) convertView.findViewById(R.id.tv_sc_msg1);
				viewHolder.tv_sc_msg2 = (TextView) convertView.findViewById(R.id.tv_sc_msg2);
				
				viewHolder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
				viewHolder.linearLayout_gridtableLayout= (LinearLayout)convertView.findViewById(R.id.linearLayout_gridtableLayout);
				viewHolder.tablegrid = (GridView) convertView.findViewById(R.id.tablegrid);
				viewHolder.fl_pic_list = (FrameLayout) convertView.findViewById(R.id.fl_pic_list);
				viewHolder.ll_rootView = (LinearLayout) convertView.findViewById(R.id.ll_rootView);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ReplyBean bean = mlist.get(position);
			if (bean != null) {
				if(!bean.equals("")){
					String temp = "";
					String htmlTieming1 = "";
					// User type "0" marks the user's own reply, whose name is replaced with the
					// fixed self label shown elsewhere on this screen.
					if(bean.getReplyUserType().equals("0")){
						bean.setNickName("我");
					}
					
					// Type "0" renders "name：" and type "1" renders "name 回复 target：", built once
					// as plain text in temp and once as coloured HTML; offsets taken from temp
					// match the rendered text because the HTML only adds font tags.
					if(bean.getReplyType().equals("0")){
						temp = bean.getNickName()+"：";
						htmlTieming1 = "<font color=#676b95>"+bean.getNickName()+"</font><font color=#000000>：</font>";
					}else if(bean.getReplyType().equals("1")){
						if(bean.getToNickName() != null)
						{
							// One specific target nickname is shortened to the fixed label before
							// it is shown.
							if (bean.getToNickName().equals("示例编辑"))
							{
								bean.setToNickName("示例");
							}
						}
						temp = bean.getNickName() +"回复"+bean.getToNickName()+"：";
						htmlTieming1 = "<font color=#676b95>"+bean.getNickName()+"</font><font color=#000000>回复</font><font color=#676b95>"+bean.getToNickName()+"</font><font color=#000000>：</font>";
					}
					
					if(bean.getReplyUserType().equals("0")){
						viewHolder.ll_rootView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_replay_selector));
						viewHolder.tv_sc_msg1.setVisibility(View.GONE);
						viewHolder.tv_sc_msg2.setVisibility(View.GONE);
					}else if(bean.getReplyUserType().equals("1")){
						viewHolder.ll_rootView.setBackgroundColor(yellow);
						temp = temp.replace(bean.getNickName(), "示例" + " 官方 ");
						htmlTieming1 = htmlTieming1.replace("<font color=#676b95>"+bean.getNickName()+"</font>", "<font color=#db3434>示例</font><font color=#ffffff> 官方 </font>");
						viewHolder.tv_sc_msg1.setVisibility(View.GONE);
						viewHolder.tv_sc_msg2.setVisibility(View.GONE);
					}
						String htmlTieming2 = "<font color=#000000>"+bean.getReplyContent()+"</font>";
						String htmlTieming = htmlTieming1+htmlTieming2;
						SpannableString spannablecontent = new SpannableString(Html.fromHtml(htmlTieming));
						// Each emoticon pattern match becomes an image span. Image spans already
						// lying wholly inside the match are removed first so the same picture is
						// not stacked; if an existing span reaches outside the match, no span is
						// added for it.
						for (Map.Entry<java.util.regex.Pattern, Integer> entry : SmileUtils.emoticons2.entrySet()) {
							java.util.regex.Matcher matcher = entry.getKey().matcher(spannablecontent);
							while (matcher.find()) {
								// 先判断是否有重复,有的话就删除,否则不会重复加载图片
								MyImageSpan[] imgSpans = spannablecontent.getSpans(matcher.start(), matcher.end(),
										MyImageSpan.class);
								boolean isAdd = true;
								for (MyImageSpan myImageSpan : imgSpans) {
									if (spannablecontent.getSpanStart(myImageSpan) >= matcher.start()
											&& spannablecontent.getSpanEnd(myImageSpan) <= matcher.end()) {
										spannablecontent.removeSpan(myImageSpan);
									} else {
										isAdd = false;
										break;
									}
								}
								if (isAdd) {
									spannablecontent.setSpan(new MyImageSpan(mContext, entry.getValue()), matcher.start(), matcher.end(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
	
							}
						}
						// Highlights the " 官方 " tag; its 4 characters, spaces included, start at
						// the index found in the plain text.
						if(bean.getReplyUserType().equals("1") && temp.contains("示例 官方 ")){
							BackgroundColorSpan b = new BackgroundColorSpan(mContext.getResources().getColor(R.color.redbg));
							int tsIndex = temp.indexOf(" 官方 ");
							spannablecontent.setSpan(b, tsIndex, tsIndex + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						
						// Colours the name blue without underline through a ClickableSpan whose
						// click does nothing; LinkMovementMethod is set below so spans in this
						// text receive touches.
						if(temp.contains(bean.getNickName()) && !bean.getReplyUserType().equals("1")){
							ClickableSpan blueSpan = new ClickableSpan() {
								@Override
								public void updateDrawState(TextPaint textPaint) {
									super.updateDrawState(textPaint);
									textPaint.setColor(mContext.getResources().getColor(R.color.blue_name));
									textPaint.setUnderlineText(false);
									textPaint.clearShadowLayer();
								}
	
								@Override
								public void onClick(View widget) {
								}
							};
							int bsIndex = temp.indexOf(bean.getNickName());
							spannablecontent.setSpan(blueSpan, bsIndex, bsIndex + bean.getNickName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						viewHolder.tv_content.setText(spannablecontent);  
						viewHolder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());  
						viewHolder.tv_talkTime.setText(bean.getReplyTimeString());
						
						// Same cell-width formula and picture layouts as posts, but a single
						// picture is scaled to at most 300 px instead of 400.
						int width = (screen[0]-DensityUtil.dip2px(mContext, headwidth+60))/3 ;
						int picSize = bean.getImages().size();
						if(picSize == 0){
							viewHolder.iv_pic_single.setVisibility(View.GONE);
							viewHolder.fl_pic_list.setVisibility(View.GONE);
						} else if(picSize == 1){
							viewHolder.iv_pic_single.setVisibility(View.VISIBLE);
							viewHolder.fl_pic_list.setVisibility(View.GONE);
							
							String[] str = bean.getImages().get(0).split(",");
							setSingleReplyPic(str, viewHolder, 300, 80);
						} else if(picSize == 4){
							viewHolder.iv_pic_single.setVisibility(View.GONE);
							viewHolder.fl_pic_list.setVisibility(View.VISIBLE);
							
							int screenWidth = (width*2)+15+15;
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth); 
							viewHolder.linearLayout_gridtableLayout.setLayoutParams(params);                     
							viewHolder.tablegrid.setNumColumns(2);
							viewHolder.tablegrid.setColumnWidth(width);
							
							PicAdapter adapter = new PicAdapter(mContext, bean.getImages(), width);
							viewHolder.tablegrid.setAdapter(adapter);
						} else{
							viewHolder.iv_pic_single.setVisibility(View.GONE);
							viewHolder.fl_pic_list.setVisibility(View.VISIBLE);
							int temp1 = (((picSize - 1) / 3) + 1);
							int height = temp1 * (width + 10) + 10;
							int screenWidth = width*3+10+15+15;
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, height); 
							viewHolder.linearLayout_gridtableLayout.setLayoutParams(params);                     
							viewHolder.tablegrid.setNumColumns(3);
							viewHolder.tablegrid.setColumnWidth(width);
							
							PicAdapter adapter = new PicAdapter(mContext, bean.getImages(), width);
							viewHolder.tablegrid.setAdapter(adapter);
						}
						
						viewHolder.tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								ArrayList<String> list = bean.getImages();
								Intent intent = new Intent();
								intent.putExtra("list", list);
								intent.putExtra("position", position);
								intent.setClass(mContext, PicListActivity.class);
								intent.putExtra("LEFT_TITLE", "返回");
								mContext.startActivity(intent);
								mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
							}
						});
						viewHolder.iv_pic_single.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String[] str = bean.getImages().get(0).split(",");
								Intent intent = new Intent();
								intent.putExtra("path", str[0]);
								intent.setClass(mContext, SeeImgActivity.class);
								intent.putExtra("LEFT_TITLE", "返回");
								mContext.startActivity(intent);
								mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
							}
						});
						// Tapping an official reply starts a reply to it (replyType 1, target is
						// the reply id, hint shows the fixed label) and stores the parent row for
						// the send callback; tapping any other reply offers a delete option. The
						// whole reply row below does the same.
						viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(bean.getReplyUserType().equals("1")){
									bean.setNickName("示例");
									userTalkReply(bean.getID(), fBean.getTalkType(),bean.getNickName());
									lv_problems.setSelection(location);
									replyType = 1;
									replyBean = prolist.get(location);
									tempPosition = location;
									viewMap.put("reply", lv_problems.getChildAt(location - lv_problems.getFirstVisiblePosition()));
								}else{
									alert = DialogUtil.showOption(mContext, "删 除", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											alert.dismiss();
											ProblemAdapter.ViewHolder tag = rootHolder;
											deleteReplay(tag, prolist.get(location), position);
										}
									});
								}
							}
						});
						viewHolder.ll_rootView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(bean.getReplyUserType().equals("1")){
									bean.setNickName("示例");
									userTalkReply(bean.getID(), fBean.getTalkType(),bean.getNickName());
									lv_problems.setSelection(location);
									replyType = 1;
									replyBean = prolist.get(location);
									tempPosition = location;
									viewMap.put("reply", lv_problems.getChildAt(location - lv_problems.getFirstVisiblePosition()));
								}else{
									alert = DialogUtil.showOption(mContext, "删 除", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											alert.dismiss();
											ProblemAdapter.ViewHolder tag = rootHolder;
											deleteReplay(tag, prolist.get(location), position);
										}
									});
								}
							}
						});
				}
			}
			return convertView;
		}  
		
		/**
		 * Deletes the reply at position on the server; the token is the upper-case MD5 of
		 * "DeleteReply", the reply's user id and a fixed suffix joined by underscores. Local data
		 * and views change only after a result of "1".
		 */
		private void deleteReplay(final ProblemAdapter.ViewHolder rootHolder, final FriendSpeakBean fBean, final int position) {
			Map<String, String> params = new HashMap<>();
			params.put("replyID", mlist.get(position).getID());
			params.put("userID", mlist.get(position).getUserID());
			params.put("token", MD5Util.md5To32("DeleteReply" + "_" + mlist.get(position).getUserID() + "_" + "SECRET_SALT").toUpperCase());
			PostResquest.LogURL("接口", URL.DeleteReply, params, "删除回复");
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.DeleteReply, new Response.Listener<String>() {
	        	@Override
	        	public void onResponse(String response) {
	        		response = NetUtil.JSONTokener(response);
	        		String[] result = ParserJson.getCreateGroupResult(response);
	        		if(result == null || !result[0].equals("1")){
	        			DialogUtil.showToast(mContext, "删除失败，请稍后重试");
	        			return;
	        		}
			
			// Removes the reply from the post's own list and rebinds and resizes the nested list,
			// or hides it when no replies are left; the divider and padding then follow the list's
			// visibility.
			ArrayList<ReplyBean> replylist = fBean.getReplies();
			replylist.remove(position);
			if(replylist == null || replylist.size() <= 0){
				rootHolder.lv_replay_list.setVisibility(View.GONE);
			}else{
				fBean.setReplies(replylist);
				rootHolder.lv_replay_list.setVisibility(View.VISIBLE);
				ReplyAdapter replyAdapter = new ReplyAdapter(mContext, replylist, rootHolder, fBean, location);
				rootHolder.lv_replay_list.setAdapter(replyAdapter);
				setReplyListHeight(rootHolder.lv_replay_list, replyAdapter);
			}
			if(rootHolder.lv_replay_list.getVisibility() == View.VISIBLE){
				rootHolder.ll_love_replay.setVisibility(View.VISIBLE);
				rootHolder.lv_replay_list.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, 0);
			}
			if(rootHolder.lv_replay_list.getVisibility() == View.GONE){
					rootHolder.ll_love_replay.setVisibility(View.GONE);
				rootHolder.lv_replay_list.setPadding(0, 0, 0, 0);
			}
			DialogUtil.showToast(mContext, "已删除");
	        	}
        	}, new Response.ErrorListener() {
	        	@Override
	        	public void onErrorResponse(VolleyError error) {
	        		PostResquest.showError(mContext);
	        	}
        	}));
		}

		/**
		 * Same file-name size parsing, proportional scaling and Volley loading as setSinglePic,
		 * applied to a reply's picture view.
		 */
		private void setSingleReplyPic(String[] str, ViewHolder viewHolder, int scale, int minScale) {
			// 从文件名末尾的 _宽_高 解析图片尺寸
            int maxWidth = 0;
            int maxHeight = 0;
            try{
	            if (str[0].indexOf("_")>0){
	                String imgsplit = str[0];
	                String[] array = imgsplit.split("_");
	                if (array == null || array.length <= 2)  
	                {
	                    maxWidth = 0;
	                    maxHeight = 0;
	                }
	                else
	                {
	                    maxWidth = Integer.parseInt(array[array.length - 2]);
	                    
	                    String[] array2 = array[array.length - 1].split("\\.");
	                    maxHeight = Integer.parseInt(array2[0]);
	                }
	            }else{  
	                maxHeight = 0;
	                maxWidth = 0;
	            } 
            } catch(Exception e){
                maxHeight = 0;
            }
            
            if(maxHeight > 0 && maxWidth > 0){
            	if(maxHeight > maxWidth){
            		ViewGroup.LayoutParams lp = viewHolder.iv_pic_single.getLayoutParams();
            		lp.height = scale;
            		lp.width = scale*maxWidth/maxHeight;
            		if(lp.width < minScale){
            			maxHeight = lp.height*maxWidth/minScale;
            			lp.width = minScale;
            		}else{
            			maxHeight = lp.height;
            			maxWidth = lp.width;
            		}
            		viewHolder.iv_pic_single.setLayoutParams(lp);
            	}else{
            		ViewGroup.LayoutParams lp = viewHolder.iv_pic_single.getLayoutParams();
            		lp.width = scale;
            		lp.height = scale*maxHeight/maxWidth;
            		if(lp.height < minScale){
            			maxWidth = lp.width*maxHeight/minScale;
            			lp.height = minScale;
            		}else{
            			maxHeight = lp.height;
            			maxWidth = lp.width;
            		}
            		viewHolder.iv_pic_single.setLayoutParams(lp);
            	}
            	SCApplication.mQueue.add(new ImageRequest(str[0], new Response.Listener<Bitmap>() {
        			@Override
        			public void onResponse(Bitmap response) {
        				if(response != null){
        					Logger.i(str[0], response.getWidth()+","+response.getHeight());
        					viewHolder.iv_pic_single.setImageBitmap(response);
        				}
        			}
        		}, maxWidth, maxHeight, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, null));
            }else{
            	SCApplication.mQueue.add(new ImageRequest(str[0], new Response.Listener<Bitmap>() {
        			@Override
        			public void onResponse(Bitmap response) {
        				if(response != null){
        					Logger.i(str[0], response.getWidth()+","+response.getHeight());
        					viewHolder.iv_pic_single.setImageBitmap(response);
        				}
        			}
        		}, scale, scale, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, null));
            }
			
		}
		
		
		public  class ViewHolder{
			 public ImageView user_head;
			 public TextView tv_friendname;
			 public TextView tv_sc_msg1;
			 public TextView tv_sc_msg2;
			 public TextView tv_talkTime;
			 public TextView tv_content;
			 public TextView tv_replay;
			 public GridView tablegrid;
			 public LinearLayout linearLayout_gridtableLayout;
			 public ImageView iv_pic_single;
			 public LinearLayout ll_rootView;
			 public FrameLayout fl_pic_list;
		 }
	}
	
	/**
	 * Shows the pictures attached to the draft reply plus one trailing add tile, and sizes the
	 * strip's container to fit them.
	 */
	public class MyPicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HeadBean> mlist;
		
		public MyPicAdapter(Context mContext, ArrayList<HeadBean> mlist) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
		}
	
		@Override
		public int getCount() {
			// One extra item for the add tile, which getItem returns as null.
			return mlist != null ? mlist.size()+1 : 1;
		}
	
		@Override
		public Object getItem(int position) {
			if(position == mlist.size()){
				return null;
			}else{
				return mlist.get(position);
			}
		}
		
		public  class ViewHolder{
			 public ImageView iv_photo_view;
			 public ImageView iv_photo_delete;
		 }
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.photo_info, null);
				viewHolder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
				viewHolder.iv_photo_delete = (ImageView)convertView.findViewById(R.id.iv_photo_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			 
			if(position == mlist.size()){
				viewHolder.iv_photo_view.setImageResource(R.drawable.friend_add_pic);
				viewHolder.iv_photo_delete.setVisibility(View.GONE);
			}else{
				HeadBean bean = mlist.get(position);
				mImageLoader.displayImage(bean.getSmallUrl(), viewHolder.iv_photo_view, options2);
				if(bean.isShowDelete()){
					viewHolder.iv_photo_delete.setVisibility(View.VISIBLE);
				}else{
					viewHolder.iv_photo_delete.setVisibility(View.GONE);
				}
			}
			// The strip's container is widened to (n + 1) x 102 dp and 92 dp tall each time a cell
			// binds, so 2 pictures give 306 dp.
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, (mlist.size() + 1) * (headwidth+54)), DensityUtil.dip2px(mContext, 46 + 46));
			linearLayout_gridtableLayout.setLayoutParams(p);
			
			// Deleting removes the picture from headlist, which this adapter shares, then narrows
			// the grid by one column and refreshes.
			viewHolder.iv_photo_delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					mlist.remove(position);
					tablegrid.setNumColumns(mlist.size() + 1);
					headAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	
	 /**
	  * Displays a post's or reply's pictures as square thumbnails of the given width; each entry
	  * is "large,small" and only the small part is loaded here.
	  */
	 public class PicAdapter extends BaseAdapter {
		 
		private LayoutInflater inflater;
		private int width;
		private ArrayList<String> mlist;
		
		public PicAdapter(Context mContext, ArrayList<String> mlist, int width) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		
		public  class ViewHolder{
			 public ImageView iv_photo_view;
		 }
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pic_info, null);
				viewHolder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
				// The square size is applied only when a cell is first inflated; recycled cells
				// keep the width of the adapter that created them.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,width);
				viewHolder.iv_photo_view.setLayoutParams(layoutParams);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String s = mlist.get(position);
			// Null or empty entries leave the cell showing whatever it showed before.
			if(s != null && !s.equals("")){
				String[] str = s.split(",");
				mImageLoader.displayImage(str[1], viewHolder.iv_photo_view, options2);
			}
			return convertView;
		}  
	}
}
