/*
 * Shows another user's profile screen and lets the current user send that user a friend request or
 * set a private remark for them. onCreate builds the views and then initData gets the current
 * user's friend list, from a locally stored JSON copy when its status is "1" or else by a
 * GetFriends request. Either way the list reaches LoadDetail, which posts GetDetails for the
 * "friendid" intent extra, stores the parsed result in fbean, fills the views and attaches every
 * click handler, so no handler exists until the details arrive. The friend list decides whether
 * the add button shows, and request code 23 is shared by the "more" screen and the remark editor.
 * The "animation" extra picks the matching enter and exit effects.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.FriendMore;
import com.alrovia.GroupDialog;
import com.alrovia.GroupDialog.GroupDialogListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.FriendBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.switchlayout.BaseEffects;
import com.alrovia.switchlayout.SwichLayoutInterFace;
import com.alrovia.switchlayout.SwitchLayout;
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
import com.alrovia.view.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class FriendDetail extends BasePermissionActivity implements SwichLayoutInterFace{
	/**
	 * View references are looked up once in initViews and filled in by the GetDetails callback.
	 */
	private TextView top_name,tv_sign,tv_add_friend,tv_send_msg,tv_learning, tv_remark;
	private XCRoundRectImageView top_head;
	private ImageView iv_sex;
	/**
	 * One progress dialog shared by all requests; each success and error path dismisses it.
	 */
	private MyProgressDialog pd;

	/**
	 * Used only by PicAdapter for the photo grid; the avatar is loaded with the loader's default
	 * options.
	 */
	private DisplayImageOptions options;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Null until GetDetails returns parsable details; the click handlers that read it are attached
	 * only after that.
	 */
	private FriendBean fbean;
	private RelativeLayout rl_learning, rl_photos, rl_remark;
	float xRatio, yRatio;
	private Activity mContext;
	private GroupDialog alert;
	private GridView theme_gv_photos;
	/**
	 * Effect index from the "animation" extra; -1 means no effect was requested.
	 */
	private int animation = -1; // 动画效果

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both FriendMore and UpdateDataActivity are started with code 23, so any RESULT_OK here
		// is treated as a remark edit and its "content" extra is saved.
		if(requestCode == 23 && resultCode == Activity.RESULT_OK){
			try {
				// Remarks are stored per pair of current user id and friend id, so the same friend
				// can carry a different remark under another login.
				SharedUtil.setRemark(mContext, SharedUtil.getFriendId(mContext), fbean.getId(), data.getStringExtra("content"));
				tv_remark.setText(data.getStringExtra("content"));
				
				// Re-reads the stored friend list to re-decide whether the add button should show;
				// an exception here, such as fbean still being null, is caught and printed.
				ArrayList<FriendBean> fbeans = ParserJson.getFriendsByIdParser(SharedUtil.getLocalJson(mContext, URL.GetFriends + "," + SharedUtil.getFriendId(mContext)));
				if(ParserJson.checkFriend(fbean.getId(), fbeans)){//已经是好友
					tv_add_friend.setVisibility(View.GONE);
				} else {
					tv_add_friend.setVisibility(View.VISIBLE);
				}
			} catch (Exception e){ e.printStackTrace(); }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.empty_photo) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.empty_photo) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.empty_photo) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new SimpleBitmapDisplayer())
		.build(); // 构建完成
		
		setContentView(R.layout.activity_friend_detail);

		View titleContainer=findViewById(R.id.top_view); 
		TextView title=(TextView)titleContainer.findViewById(R.id.top_title);
		title.setText("详细资料");

		TextView rightText=(TextView)titleContainer.findViewById(R.id.top_right);
		// The right side of the title bar becomes a "···" button that opens FriendMore.
		rightText.setText("···");
		rightText.setTextSize(27);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until GetDetails has produced fbean.
				if(fbean!=null) {
					Intent intent = new Intent(mContext,FriendMore.class);
					intent.putExtra("friendbean", fbean);
					intent.putExtra("userID", SharedUtil.getFriendId(mContext));
					intent.putExtra("LEFT_TITLE", "返回");
					startActivityForResult(intent, 23);
				}
			}
		});
		
		ToolsUtil.exDo(this ,titleContainer ,new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only indexes 1 and up play the exit effect; 0 and the default -1 finish
				// directly.
				if (animation > 0) {
					setExitSwichLayout();
				} else {
					finish();
				}
			}
		});
		// Created before initData, because the request callbacks dismiss it.
		pd=new MyProgressDialog(mContext);
		initViews();
		initData();
		
		try {
			// If the intent has no extras, getExtras returns null and the exception is caught, so
			// animation stays -1 and no enter effect runs.
			animation = this.getIntent().getExtras().getInt("animation", -1);
			xRatio = this.getIntent().getExtras().getFloat("xRatio", 0.5f);
			yRatio = this.getIntent().getExtras().getFloat("yRatio", 0.5f);
			setEnterSwichLayout();
		} catch (Exception e) { e.printStackTrace(); }
	}

	private void initViews() {
		top_head=(XCRoundRectImageView)findViewById(R.id.top_head);
		top_name=(TextView)findViewById(R.id.top_name);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_sign=(TextView)findViewById(R.id.tv_sign);

		tv_send_msg=(TextView)findViewById(R.id.tv_send_msg);
		tv_add_friend=(TextView)findViewById(R.id.tv_add_friend);

		tv_learning=(TextView)findViewById(R.id.tv_learning);
		rl_learning=(RelativeLayout)findViewById(R.id.rl_learning);
		rl_photos=(RelativeLayout)findViewById(R.id.rl_photos);
		rl_remark=(RelativeLayout)findViewById(R.id.rl_remark);
		iv_sex=(ImageView)findViewById(R.id.iv_sex);
		theme_gv_photos=(GridView)findViewById(R.id.theme_gv_photos);
		// The grid itself takes no press or focus state; taps are handled by its touch listener
		// and by the item views' click listeners.
		theme_gv_photos.setClickable(false);
		theme_gv_photos.setPressed(false);
		theme_gv_photos.setFocusable(false);
		theme_gv_photos.setFocusableInTouchMode(false);
	}

	private void initData() {
		String friendID = SharedUtil.getFriendId(mContext);
		// The stored key joins the GetFriends URL and the current id with a comma, e.g. GetFriends
		// URL + ",42" for id 42.
		String localjson = SharedUtil.getLocalJson(mContext, URL.GetFriends+","+friendID);
		
		String[] msg = ParserJson.getCreateGroupResult(localjson);
		// Status "1" in the first result field means the stored list is usable; anything else,
		// including no stored copy, falls back to the network.
		if (msg !=null && msg.length > 0 && msg[0].equals("1")) {
			ArrayList<FriendBean> fbeans = ParserJson.getFriendsByIdParser(localjson);
			LoadDetail(fbeans);
		} else {
			getFriends();
		}
	}
	
	private void getFriends() {
		Map<String, String> params = new HashMap<String, String>();
		final String friendID = SharedUtil.getFriendId(mContext);

		String longitude = SharedUtil.getLongitude(mContext);
		String latitude = SharedUtil.getLatitude(mContext);

		// The token is built by hashing a string made from the endpoint name, the current id and a
		// fixed suffix; GetDetails and FriendRequest use their own prefixes in the same way.
		String str = "GetFriends_" + friendID + "_TOKEN_SALT";
		String token = MD5Util.md5To32(str);

		params.put("userID", friendID);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("token", token);
		PostResquest.LogURL("", URL.GetFriends, params,"查询好友");
		Response.Listener<String> listener_new = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String content = NetUtil.JSONTokener(response);
				String[] msg = ParserJson.getCreateGroupResult(content);

				// On success the response is stored under the same key initData reads, so the next
				// visit can skip this request.
				if (msg != null && msg.length >0 && msg[0].equals("1")) {
					SharedUtil.setLocalJson(mContext, URL.GetFriends+","+friendID, content);
					ArrayList<FriendBean> fbeans = ParserJson.getFriendsByIdParser(content);
					LoadDetail(fbeans);
				} else {
					// Failure stops here: no details request is made and the screen stays empty.
					DialogUtil.showToast(mContext, "用户信息加载失败，请稍后重试");
					try {
						if(pd!=null&&pd.isShowing()) pd.dismiss();
					} catch (Exception e) { e.printStackTrace(); }
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
				try {
					if(pd!=null&&pd.isShowing()) pd.dismiss();
				} catch (Exception e) { e.printStackTrace(); }
			}
		};
		// 添加请求对象到请求队列中
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,URL.GetFriends, listener_new,
				errorListener));
	}
	
	/**
	 * Works out the friend state from fbeans and sends the details request; everything the screen
	 * shows is set in its success callback.
	 */
	private void LoadDetail(final ArrayList<FriendBean> fbeans) {
		String userID = SharedUtil.getFriendId(mContext);
		// The value from SharedUtil.getFriendId is sent as userID, and the profile being viewed
		// comes from the "friendid" extra.
		String friendID = this.getIntent().getStringExtra("friendid");

		String longitude = SharedUtil.getLongitude(mContext);
		String latitude = SharedUtil.getLatitude(mContext);
		String str = "GetDetails_" + userID + "_TOKEN_SALT";
		String token = MD5Util.md5To32(str);
		Map<String, String> params = new HashMap<String, String>();

		params.put("userID", userID);
		params.put("friendID", friendID);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("token", token);
		PostResquest.LogURL("", URL.GetDetails, params,"获取用户详情");
		Response.Listener<String> listener_new = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String content = NetUtil.JSONTokener(response);
				// A null result skips all view setup but still dismisses the progress dialog
				// below.
				fbean = ParserJson.getFriendDetail(content);
				if (fbean != null) {
					mImageLoader.displayImage(fbean.getPhoto(), top_head);
					top_name.setText(fbean.getName());

					// The signature is only shown when its trimmed text is longer than one
					// character.
					String str=fbean.getSign().trim();
					if(str!=null&&str.length()>1)
					tv_sign.setText(fbean.getSign());

					String bookName = fbean.getBookName();

					// The learning row stays hidden unless a book name is present.
					if (bookName != null) {
						rl_learning.setVisibility(View.VISIBLE);
						tv_learning.setText(bookName);
					}

					tv_send_msg.setVisibility(View.VISIBLE);

					// The add button is hidden when the viewed id is already in the friend list.
					if(ParserJson.checkFriend(fbean.getId(), fbeans)){//已经是好友
						tv_add_friend.setVisibility(View.GONE);
					} else {
						tv_add_friend.setVisibility(View.VISIBLE);
					}
					
					// The "add" extra sends a friend request automatically with a fixed message,
					// but only if the two users are not already friends.
					boolean add = getIntent().getBooleanExtra("add", false);
					if(add){
						if(!ParserJson.checkFriend(fbean.getId(), fbeans)){
							if(pd!=null&&!pd.isShowing()){
								pd = pd.show(mContext, "正在发送好友申请...", true, null);
							}
							Map<String, String> params = new HashMap<String, String>();

							params.put("fromUserID", SharedUtil.getFriendId(mContext));
							params.put("toUserID", fbean.getId());
							params.put("message", "我正在使用乐学的扫一扫功能添加你为好友，快点同意一起学习吧!");
							String friendrequestStr = "FriendRequest_" + fbean.getId()
									+ "_" + SharedUtil.getFriendId(mContext)
									+ "_TOKEN_SALT";
							String friendrequestToken = MD5Util.md5To32(friendrequestStr);
							params.put("token", friendrequestToken);

							Response.Listener<String> listener_come = new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									String content = NetUtil.JSONTokener(response);
									String[] msg = ParserJson.addFriendResult(content);
									String toaststr = "请求发送失败，请重试";
									if (content != null && msg != null) {
										// The second field tells the outcome: "0" means the
										// request is waiting for approval, "1" means they are now
										// friends; status "0" shows the server's text from the
										// second field.
										if (msg[0].equals("1") && msg[1].equals("0")) {
											tv_add_friend.setVisibility(View.GONE);
											toaststr = "请求发送成功！\n等待对方确认";
										} else if (msg[0].equals("1") && msg[1].equals("1")) {
											// Reloads the friend list, which stores it again and
											// runs LoadDetail a second time so the screen reflects
											// the new friendship.
											getFriends();
											tv_add_friend.setVisibility(View.GONE);
											toaststr = "已成功加为好友";
										} else if (msg[0].equals("0")) {
											toaststr = msg[1] + "！";
										}
										DialogUtil.showToast(mContext, toaststr);
									} else {
										DialogUtil.showToast(mContext, toaststr);
									}
									if(pd!=null&&pd.isShowing()) pd.dismiss();
								}
							};
							Response.ErrorListener errorListener_come = new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									PostResquest.showError(mContext);
									if(pd!=null&&pd.isShowing()) pd.dismiss();
								}
							};
							
							// 添加请求对象到请求队列中
							SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,URL.FriendRequest, listener_come,
									errorListener_come));
							
						}
					}
					
					iv_sex.setVisibility(View.VISIBLE);
					// Sex code 2 shows the female icon; any other value shows the male icon.
					if(fbean.getSex() == 2) iv_sex.setImageResource(R.drawable.iv_female);
					else iv_sex.setImageResource(R.drawable.iv_male);
					
					tv_remark.setText(SharedUtil.getRemark(mContext, SharedUtil.getFriendId(mContext), fbean.getId()));
					
					ArrayList<String> plist = fbean.getPicList();
					
					if (plist != null && plist.size() > 0) {
						// Columns are the screen width minus 360 px, divided by 120; e.g. 1080 px
						// gives 720 / 120 = 6 columns and a grid width of 6 * 110 - 10 = 650 px.
						int width = ToolsUtil.getScreenPixels(mContext)[0];
						width = width - 360;
						int row = width / 120;

						theme_gv_photos.setNumColumns(row);
						android.view.ViewGroup.LayoutParams layoutParams;
						layoutParams = theme_gv_photos.getLayoutParams();
						layoutParams.width = row * 110 - 10;
						theme_gv_photos.setLayoutParams(layoutParams);

						// The column count is passed as the adapter's limit, so at most one row of
						// photos is shown.
						PicAdapter picAdapter = new PicAdapter(mContext, plist,row);
						theme_gv_photos.setAdapter(picAdapter);
					}
					
					top_head.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ArrayList<String> list = new ArrayList<String>();
							list.add(fbean.getPhoto());
							
							Intent intent = new Intent();
							intent.putExtra("list", list);
							intent.putExtra("position", 0);
							intent.setClass(mContext, PicListActivity.class);
							mContext.startActivity(intent);
							mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						}
					});

					rl_learning.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ToolsUtil.openProduct(mContext,fbean.getBookPlat(),fbean.getBookid(),fbean.getBookName(),false,false,"返回");
						}
					});


					tv_send_msg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});

					tv_add_friend.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							alert=new GroupDialog(mContext, R.style.ChargeDialog,5,fbean.getName(),new GroupDialogListener() {
								@Override
								public void onClick(View v) {
									if (v.getId() == R.id.rl_cancer) {
										alert.dismiss();
									} else if (v.getId() == R.id.rl_sure) {
										// Messages longer than 50 characters are rejected before
										// any request is sent; the text is read from GroupDialog's
										// static edit field.
										if(GroupDialog.ed_newgroup.getText().length()>50){
											DialogUtil.showToast(mContext, "消息内容过长");
										} else {
											if (!pd.isShowing()) {
												pd = pd.show(mContext,
														"正在发送申请...", true, null);
											}
											String fromID=SharedUtil.getFriendId(mContext);
											// A missing current id is sent as an empty string, and
											// the token is built from the same value.
											if(fromID==null)
											fromID="";
											String toID = fbean.getId();
											String message = GroupDialog.ed_newgroup.getText().toString();
											String str = "FriendRequest_" + toID +
													"_" + fromID + "_" +"TOKEN_SALT";
											String token = MD5Util.md5To32(str);
											Map<String, String> params = new HashMap<String, String>();
											params.put("fromUserID", fromID);
											params.put("toUserID", toID);
											params.put("message", message);
											params.put("token", token);
											PostResquest.LogURL("接口", URL.FriendRequest, params,"发送好友申请");
											Response.Listener<String> listener_new = new Response.Listener<String>() {

												@Override
												public void onResponse(String response) {
													String content = NetUtil.JSONTokener(response);
													String[] msg = ParserJson.addFriendResult(content);
													String toaststr = "请求发送失败，请重试";
													if (content != null && msg != null) {
														if (msg[0].equals("1") && msg[1].equals("0")) {
															tv_add_friend.setVisibility(View.GONE);
															toaststr = "请求发送成功！\n等待对方确认";
														} else if (msg[0].equals("1") && msg[1].equals("1")) {
															getFriends();
															tv_add_friend.setVisibility(View.GONE);
															toaststr = "已成功加为好友";
														} else if (msg[0].equals("0")) {
															toaststr = msg[1] + "！";
														}
														DialogUtil.showToast(mContext, toaststr);
													} else {
														DialogUtil.showToast(mContext, toaststr);
													}
													if(pd!=null&&pd.isShowing()){
														pd.dismiss();
													}
													// The dialog closes after the response whatever the
													// outcome; the toast carries the result.
													alert.dismiss();
												}
											};
											Response.ErrorListener errorListener_new = new Response.ErrorListener() {
												@Override
												public void onErrorResponse(VolleyError error) {
													PostResquest.showError(mContext);
													if(pd!=null&&pd.isShowing()){
														pd.dismiss();
													}
													alert.dismiss();
												}
											};
											
											// 添加请求对象到请求队列中
											SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,URL.FriendRequest, listener_new,
													errorListener_new));
										}
									}
								}
							});
							alert.show();
						}
					});

					rl_photos.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(mContext,UserSpeekListActivity.class);
							intent.putExtra("userID",fbean.getId());
							intent.putExtra("name",fbean.getName());
							intent.putExtra("headpic", fbean.getPhoto());
							intent.putExtra("LEFT_TITLE", "发现");
							mContext.startActivity(intent);
						}
					});

					// Returning false lets the touch event continue to the grid; the profile's
					// post list opens on finger up.
					theme_gv_photos.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								Intent intent=new Intent(mContext,UserSpeekListActivity.class);
								intent.putExtra("userID",fbean.getId());
								intent.putExtra("name",fbean.getName());
								intent.putExtra("headpic", fbean.getPhoto());
								intent.putExtra("LEFT_TITLE", "发现");
								mContext.startActivity(intent);
							}
							return false;
						}
					});
					
					rl_remark.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(mContext, UpdateDataActivity.class);
							intent.putExtra("title", "设置备注");
							intent.putExtra("content", SharedUtil.getRemark(mContext, SharedUtil.getFriendId(mContext), fbean.getId()));
							intent.putExtra("hint", "设置备注");
							intent.putExtra("LEFT_TITLE", "返回");
							// The result comes back to onActivityResult under code 23, where the
							// new remark is saved and shown.
							mContext.startActivityForResult(intent, 23);
						}
					});
				}
				pd.dismiss();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
				pd.dismiss();
			}
		};
		// 添加请求对象到请求队列中
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,URL.GetDetails, listener_new,
				errorListener));
	}

	/**
	 * 图片适配器
	 */
	public class PicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> mlist;
		private int width;

		/**
		 * pictureWidth is the column count; longer lists are cut to that many items, e.g. 9 URLs
		 * with 6 columns keeps the first 6, while shorter lists are used as the same object.
		 */
		public PicAdapter( Context context,  ArrayList<String> list,
				int pictureWidth) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (list.size() > pictureWidth) {
				mlist = new ArrayList<String>();
				mlist.addAll(list.subList(0, pictureWidth));
			}else {
				mlist = list;
			}
		}
		

		@Override
		public int getCount() {
			// A null list shows an empty grid instead of failing.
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
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Each new cell gets a fixed 100 by 100 pixel image, which matches the 110 px
				// column step used for the grid width.
				convertView = inflater.inflate(R.layout.pic_info, null);
				holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
				
				RelativeLayout.LayoutParams layoutParams;
				layoutParams = new RelativeLayout.LayoutParams(100, 100);
				holder.iv_photo_view.setLayoutParams(layoutParams );
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = mlist.get(position);
			// Null or empty paths leave the cell's current image in place.
			if (path != null && !path.equals("")) {
				mImageLoader.displayImage(path, holder.iv_photo_view, options);
			}
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping any photo behaves like tapping the photos row and opens the post
					// list.
					rl_photos.performClick();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			ImageView iv_photo_view;
		}
	}

	@Override
	public void setEnterSwichLayout() {
		Logger.i("动态效果", "setEnterSwichLayout animation : " + animation);
		switch (animation) {
		case 0:
			SwitchLayout.get3DRotateFromLeft(this, false, null);
			break;
		case 1:
			SwitchLayout.getSlideFromBottom(this, false, BaseEffects.getMoreSlowEffect());
			break;
		case 2:
			SwitchLayout.getSlideFromTop(this, false, BaseEffects.getReScrollEffect());
			break;
		case 3:
			SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
			break;
		case 4:
			SwitchLayout.getSlideFromRight(this, false, null);
			break;
		case 5:
			SwitchLayout.getFadingIn(this);
			break;
		case 6:
			// Index 6 scales from the ratios read from the intent, both 0.5 unless given.
			SwitchLayout.ScaleBig(this, false, null, xRatio, yRatio);
			break;
		case 7:
			SwitchLayout.FlipUpDown(this, false, BaseEffects.getQuickToSlowEffect());
			break;
		case 8:
			SwitchLayout.ScaleBigLeftTop(this, false, null);
			break;
		case 9:
			SwitchLayout.getShakeMode(this, false, null, 3);
			break;
		case 10:
			SwitchLayout.RotateLeftCenterIn(this, false, null);
			break;
		case 11:
			SwitchLayout.RotateLeftTopIn(this, false, null);
			break;
		case 12:
			SwitchLayout.RotateCenterIn(this, false, null);
			break;
		case 13:
			SwitchLayout.ScaleToBigHorizontalIn(this, false, null);
			break;
		case 14:
			SwitchLayout.ScaleToBigVerticalIn(this, false, null);
		default:
			break;
		}
	}

	@Override
	public void setExitSwichLayout() {
		Logger.i("动态效果", "setExitSwichLayout animation : " + animation);
		switch (animation) {
		case 0:
			SwitchLayout.get3DRotateFromRight(this, true, null);
			break;
		case 1:
			SwitchLayout.getSlideToBottom(this, true, BaseEffects.getMoreSlowEffect());
			break;
		case 2:
			SwitchLayout.getSlideToTop(this, true, BaseEffects.getReScrollEffect());
			break;
		case 3:
			SwitchLayout.getSlideToLeft(this, true, BaseEffects.getLinearInterEffect());
			break;
		case 4:
			SwitchLayout.getSlideToRight(this, true, null);
			break;
		case 5:
			SwitchLayout.getFadingOut(this, true);
			break;
		case 6:
			SwitchLayout.ScaleSmall(this, true, null, xRatio, yRatio);
			break;
		case 7:
			SwitchLayout.FlipUpDown(this, true, BaseEffects.getQuickToSlowEffect());
			break;
		case 8:
			SwitchLayout.ScaleSmallLeftTop(this, true, null);
			break;
		case 9:
			SwitchLayout.getShakeMode(this, true, null, 3);
			break;
			case 10:
			SwitchLayout.RotateLeftCenterOut(this, true, null);
			break;
		case 11:
			SwitchLayout.RotateLeftTopOut(this, true, null);
			break;
		case 12:
			SwitchLayout.RotateCenterOut(this, true, null);
			break;
		case 13:
			SwitchLayout.ScaleToBigHorizontalOut(this, true, null);
			break;
		case 14:
			SwitchLayout.ScaleToBigVerticalOut(this, true, null);
			break;
		
		default:
			break;
		}
	}

}
