/*
 * Plots the friends who share a given product as avatar pins on a map of fixed latitude and
 * longitude bounds, and hosts a group-chat message list for a chat group whose id arrives in the
 * launching intent. On the map side, onCreate waits for layout, then updateFriends fetches a page
 * of friends in the background into friendbeanList, and loactionFriends turns each friend into a
 * pin placed by putLoactionMark. Tapping a pin sets tempbean and fills the info card through
 * showFriend; the card's buttons open the friend's detail or a single chat. On the chat side,
 * setUpView either reuses an earlier chat login or logs in, joins the group when the user is not a
 * member, and binds a MessageAdapter. The receivers and group listener are registered in onResume
 * and removed in onPause, so those two hooks must stay paired.
 */
package com.alrovia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.GroupReomveListener;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.FriendBean;
import com.alrovia.huanxin.BaseActivity;
import com.alrovia.huanxin.MessageAdapter;
import com.alrovia.huanxin.VoicePlayClickListener;
import com.alrovia.hudong.FriendDetail;
import com.alrovia.hudong.SingleChat;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.MyProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendsDituActivity extends BaseActivity {
		/**
		 * Set to this in onCreate; used as the context for inflating pins and starting activities.
		 */
		private Activity mContext;						//父的Context
		private LayoutInflater inflater;
		private RelativeLayout pushwindow_content_layout_haoyou_loading_xyditu;		//加载时布局的View

		private TextView topTitle_xyditu;
		private ImageView iv_background_xyditu,topLeft_xyditu;
		private TextView topRight_xyditu;
		private RelativeLayout rl_friendinfo_xyditu;
		private TextView tv_friendname_xyditu,tv_age_xyditu,tv_disandtime_xyditu,tv_sign_xyditu;  //姓名和年龄
		private ImageView iv_sex_xyditu,iv_photo_xyditu,iv_location_xyditu;	   							//头像
		private TextView tv_location_xyditu;
		private RelativeLayout rl_sexandage_xyditu,rl_map_detail_xyditu,rl_map_send_message_xyditu;
		private TextView tv_checklist_xyditu;		//显示列表
		private DisplayImageOptions options;
		
		/**
		 * Pixel size of the pin container, read only after layout; putLoactionMark divides the
		 * degree spans by these.
		 */
		private int m_nWidth;
		private int m_nHeight;
		/**
		 * Map bounds in degrees: latitude runs from 63 at the top edge down to 0 at the bottom,
		 * and longitude from 73.5 at the left edge to 135 at the right; friends outside this box
		 * get no pin.
		 */
		public final double latitudeFrom = 63.0;
		public final double latitudeTo = 0;
		public final double longitudeFrom = 73.5;
		public final double longitudeTo = 135;
		/**
		 * Accumulates every fetched page and is never cleared, so each redraw places all friends
		 * fetched so far.
		 */
		ArrayList<FriendBean> friendbeanList = new ArrayList<FriendBean>();
		private AbsoluteLayout al_friends_location_xyditu;		//学友定位容器
		/**
		 * Replaced in onCreate by the "platID" extra, which is null when the intent lacks it.
		 */
		String platID = "1"; 
		/**
		 * Next page to request; updateFriends advances it only when a page comes back non-empty,
		 * so an empty or failed page is asked for again next time.
		 */
		int pageIndex = 0;
		/**
		 * Up to 200 friends per request.
		 */
		int pageSize = 200;
		BookBean productBean;
		private DituClickListener mDituClickListener;
		private MarkClickListener mMarkClickListener;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		/**
		 * Keyed by the hashCode of each pin's avatar view; the same int is set as the pin's view
		 * id, so MarkClickListener and the image callback can both find the holder.
		 */
		private SparseArray<ViewHolder> hashmap = new SparseArray<ViewHolder>();
		/**
		 * Pixel size used both to shift a pin left of its computed x and as the diameter of the
		 * overlap test in intersectViews.
		 */
		private static final int ICON_LENGHT = 44;
		
		/**
		 * Friend whose info card is shown; null while the card is hidden. The detail and message
		 * buttons read it.
		 */
		private FriendBean tempbean;
		/**
		 * Set in onCreate_GroupChat and cleared in onDestroy_GroupChat; the chat code passes it as
		 * context and dialog owner.
		 */
		public static FriendsDituActivity activityInstance = null;
		// 环信群组id
		public String toChatUsername;
		/**
		 * Of these request codes, onActivityResult branches only on REQUEST_CODE_EMPTY_HISTORY,
		 * REQUEST_CODE_ADD_TO_BLACKLIST and REQUEST_CODE_GROUP_DETAIL.
		 */
		private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
		public static final int REQUEST_CODE_CONTEXT_MENU = 3;
		private static final int REQUEST_CODE_MAP = 1;
		public static final int REQUEST_CODE_TEXT = 5;
		public static final int REQUEST_CODE_VOICE = 6;
		public static final int REQUEST_CODE_PICTURE = 7;
		public static final int REQUEST_CODE_LOCATION = 8;
		public static final int REQUEST_CODE_NET_DISK = 9;
		public static final int REQUEST_CODE_FILE = 10;
		public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
		public static final int REQUEST_CODE_PICK_VIDEO = 12;
		public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
		public static final int REQUEST_CODE_VIDEO = 14;
		public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
		public static final int REQUEST_CODE_SELECT_VIDEO = 23;
		public static final int REQUEST_CODE_SELECT_FILE = 24;
		public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;
		
		public static final int REQUEST_CODE_SELECT_USER_CARD = 16;
		public static final int REQUEST_CODE_SEND_USER_CARD = 17;
		public static final int REQUEST_CODE_CAMERA = 18;
		public static final int REQUEST_CODE_LOCAL = 19;
		public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
		public static final int REQUEST_CODE_GROUP_DETAIL = 21;

		/**
		 * Of these result codes, onActivityResult acts only on RESULT_CODE_EXIT_GROUP.
		 */
		public static final int RESULT_CODE_COPY = 1;
		public static final int RESULT_CODE_DELETE = 2;
		public static final int RESULT_CODE_FORWARD = 3;
		public static final int RESULT_CODE_OPEN = 4;
		public static final int RESULT_CODE_DWONLOAD = 5;
		public static final int RESULT_CODE_TO_CLOUD = 6;
		public static final int RESULT_CODE_EXIT_GROUP = 7;

		public static final int CHATTYPE_SINGLE = 1;
		public static final int CHATTYPE_GROUP = 2;

		public String playMsgId;

		public ProgressBar loadmorePB;
		public String MyID;
		public String NickName;
		public boolean isloading;
		/**
		 * Chat history page size; a page shorter than 20 ends paging in ListScrollListener.
		 */
		public final int pagesize = 20;
		/**
		 * Cleared once a history load returns fewer than pagesize messages; no later top-of-list
		 * scroll loads again.
		 */
		public boolean haveMoreData = true;
		public String userID;
		public EMGroup group;
		public int chatType;
		public EMConversation conversation;
		public MyProgressDialog pd;
		private ListView groupChateListView;
		public InputMethodManager manager;
		public PowerManager.WakeLock wakeLock;
		public MessageAdapter messageAdapter;
		/**
		 * Tells whether setUpView's progress dialog is up; the login callbacks only act while it
		 * is true.
		 */
		public boolean progressShow = false;
		
		
		public NewMessageBroadcastReceiver receiver;
		public GroupListener groupListener;
		/**
		 * Marks a sent message as read when a read receipt is broadcast, then redraws the list.
		 */
		private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// These receivers are registered with priority 5 on ordered broadcasts, so
				// aborting keeps lower-priority receivers from also handling the event.
				abortBroadcast();
				String msgid = intent.getStringExtra("msgid");
				String from = intent.getStringExtra("from");
				EMConversation conversation = EMChatManager.getInstance().getConversation(from);
				if (conversation != null) {
					// 把message设为已读
					EMMessage msg = conversation.getMessage(msgid);
					if (msg != null) {
						msg.isAcked = true;
					}
				}
				// Redraws even when the conversation or message was not found.
				messageAdapter.notifyDataSetChanged();
			}
		};
		/**
		 * Same flow as ackMessageReceiver, but marks the message as delivered instead of read.
		 */
		private BroadcastReceiver deliveryAckMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				abortBroadcast();
				String msgid = intent.getStringExtra("msgid");
				String from = intent.getStringExtra("from");
				EMConversation conversation = EMChatManager.getInstance().getConversation(from);
				if (conversation != null) {
					// 把message设为已送达
					EMMessage msg = conversation.getMessage(msgid);
					if (msg != null) {
						msg.isDelivered = true;
					}
				}
				messageAdapter.notifyDataSetChanged();
			}
		};
		
		/**
		 * Bound to the main looper in onCreate_GroupChat; the login callback posts adapter setup
		 * through it.
		 */
		public Handler handler;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, so this order is required.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_xueyou_ditu);
			
			mContext=this;

			// 获取传过来的环信群组id
			toChatUsername = getIntent().getStringExtra("huanxingroupid");
			
			//接收商品数据
			productBean = (BookBean) this.getIntent().getSerializableExtra("productBean");
			
			//接收平台ID
			platID = this.getIntent().getStringExtra("platID");
			
			// The same drawable stands in while loading, for an empty URI and on failure; images
			// are cached in memory and on disk.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_women)
					.showImageForEmptyUri(R.drawable.head_women)
					.showImageOnFail(R.drawable.head_women)
					.cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
					
			mDituClickListener = new DituClickListener();
			mMarkClickListener = new MarkClickListener();
			
			// initViews must run before onCreate_GroupChat, because setUpView uses
			// groupChateListView and sets listeners on it.
			initViews();
			
			onCreate_GroupChat();
			
			//布局完成后取容器尺寸并加载学友
			al_friends_location_xyditu.post(new Runnable() {
				@Override
				public void run() {
					m_nWidth = al_friends_location_xyditu.getWidth();
					m_nHeight = al_friends_location_xyditu.getHeight();
					updateFriends();
				}
			});
		}
		
		@Override
		protected void onDestroy() {
			// Each chat hook is wrapped so a failure in it cannot skip the super call that
			// follows.
			try{
			onDestroy_GroupChat();
			}catch(Exception ex){}
			EventBus.getDefault().unregister(this);
			super.onDestroy();
		}
		
		@Override
		protected void onPause() {
			try{
			onPause_GroupChat();
			}catch(Exception ex){}
			super.onPause();
		}
		
		@Override
		protected void onResume() {
			try{
			onResume_GroupChat();
			}catch(Exception ex){}
			super.onResume();
		}

		/**
		 * Looks up every view once and attaches the shared DituClickListener to the clickable
		 * ones; the map container itself is clickable so a tap on empty map hides the card.
		 */
		private void initViews(){
			rl_friendinfo_xyditu = (RelativeLayout) findViewById(R.id.rl_friendinfo_xyditu);
			rl_friendinfo_xyditu.setOnClickListener(mDituClickListener);
			
			tv_friendname_xyditu = (TextView) findViewById(R.id.tv_friendname_xyditu);
			tv_disandtime_xyditu = (TextView) findViewById(R.id.tv_disandtime_xyditu);
			tv_age_xyditu = (TextView) findViewById(R.id.tv_age_xyditu);
			iv_sex_xyditu = (ImageView) findViewById(R.id.iv_sex_xyditu);
			iv_photo_xyditu = (ImageView) findViewById(R.id.iv_photo_xyditu);
			rl_sexandage_xyditu = (RelativeLayout) findViewById(R.id.rl_sexandage_xyditu);
			
			tv_location_xyditu = (TextView) findViewById(R.id.tv_location_xyditu);
			iv_location_xyditu = (ImageView) findViewById(R.id.iv_location_xyditu);
			tv_sign_xyditu = (TextView) findViewById(R.id.tv_sign_xyditu);
			
			rl_map_detail_xyditu = (RelativeLayout) findViewById(R.id.rl_map_detail_xyditu);
			rl_map_detail_xyditu.setOnClickListener(mDituClickListener);
			rl_map_send_message_xyditu = (RelativeLayout) findViewById(R.id.rl_map_send_message_xyditu);
			rl_map_send_message_xyditu.setOnClickListener(mDituClickListener);
			
			tv_checklist_xyditu = (TextView) findViewById(R.id.tv_checklist_xyditu);
			tv_checklist_xyditu.setOnClickListener(mDituClickListener);
			
			al_friends_location_xyditu = (AbsoluteLayout) findViewById(R.id.al_friends_location_xyditu);
			al_friends_location_xyditu.setOnClickListener(mDituClickListener);
			
			// Shown only while ListScrollListener loads older messages.
			loadmorePB = (ProgressBar) findViewById(R.id.pb_load_more);
			loadmorePB.setVisibility(View.GONE);

			pushwindow_content_layout_haoyou_loading_xyditu = (RelativeLayout) findViewById(R.id.pushwindow_content_layout_haoyou_loading_xyditu);
				
			iv_background_xyditu = (ImageView) findViewById(R.id.iv_background_xyditu);
			
			//顶部布局
			View topView = findViewById(R.id.top_view_xyditu);
			
			topTitle_xyditu = (TextView) topView.findViewById(R.id.top_title);
			topTitle_xyditu.setText("学友地图");
			
			topLeft_xyditu = (ImageView) topView.findViewById(R.id.top_left);
			topLeft_xyditu.setVisibility(View.VISIBLE);
			topLeft_xyditu.setOnClickListener(mDituClickListener);
			
			groupChateListView = (ListView) findViewById(R.id.groupChateListView);
			// No dividers and a transparent cache hint for the chat rows.
			groupChateListView.setDivider(null);
			groupChateListView.setCacheColorHint(0);
		}
		
		/**
		 * 根据商品号和平台号加载用户
		 * @return
		 */
		private ArrayList<FriendBean> reloadFriendBeans(String id,String platID,int pageIndex,int pageSize){
			
			// Blocking network call; it is only reached from updateFriends' background thread.
			ArrayList<FriendBean> data = NetUtil.geFriendsSameProduct(this, id, platID, pageIndex, pageSize);
			return data;
		}
		
		
		/**
		 * Fetches one page off the UI thread, then redraws all pins on the UI thread.
		 */
		private void updateFriends() {
	        AsyncTask<Void, Void, Void>task = new AsyncTask<Void, Void, Void>(){

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Clearing first matters: intersectViews checks against the children already
					// present, so stale pins would suppress new ones.
					al_friends_location_xyditu.removeAllViews();
					loactionFriends(al_friends_location_xyditu);
					al_friends_location_xyditu.invalidate();
				}

				@Override
				protected Void doInBackground(Void... params) {
					// productBean comes from the "productBean" extra and must be present here.
					ArrayList<FriendBean> friends = reloadFriendBeans(productBean.getId(),platID,pageIndex,pageSize);
					if(friends!=null && !friends.isEmpty()){
						friendbeanList.addAll(friends);
						pageIndex++;
					}

					return null;
				}
	        	
	        };
	        task.execute();
	    }
		
		/**
		 * 定位小图标
		 */
		private boolean putLoactionMark(AbsoluteLayout containers, View view,FriendBean fb){
			
			// Converts a friend's coordinates into pixel offsets inside the container and adds the
			// pin unless another pin sits too close; returns false only for out-of-bounds
			// coordinates or a NumberFormatException.
			try{
				double locationLat = fb.getLat();
				double locationLng = fb.getLng();
				
				// Latitude must lie in 0..63 and longitude in 73.5..135, bounds included.
				if(locationLat>latitudeFrom || locationLat<latitudeTo) return false;
				if(locationLng>longitudeTo || locationLng<longitudeFrom) return false;
				
				// Degrees per pixel vertically. Example: height 630 gives 63/630 = 0.1, so
				// latitude 31.5 maps to y = (63 - 31.5)/0.1 = 315.
				double lngRatio = Math.abs(latitudeFrom-latitudeTo)/m_nHeight;
				//y 为转换后的Y坐标  纬度63°~0°  从上往下递减  所以开始值要用减数的形式
				int yPos = (int) ((latitudeFrom - locationLat)/lngRatio);
				//x 为转换后的X坐标  经度73.5°~135°
				double latRatio = Math.abs(longitudeTo-longitudeFrom)/m_nWidth;
				// Degrees per pixel horizontally. Example: width 615 gives 61.5/615 = 0.1, so
				// longitude 104.25 maps to x = (104.25 - 73.5)/0.1 = 307 after truncation, and the
				// pin's left edge lands at 307 - 44 = 263.
				int xPos = (int) ((locationLng - longitudeFrom)/latRatio);
				
				//根据经纬度   设置LayoutParams  x减去图标宽度
				AbsoluteLayout.LayoutParams vLP = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						xPos-ICON_LENGHT,
						yPos);
				// Layout params are set even when the pin is later skipped, since the overlap test
				// reads the params of pins already added.
				view.setLayoutParams(vLP);
				
				if(containers!=null){
					//自己的图钉总是画；别人的看范围内是否有重叠图钉   有的话不画
					String markId = SharedUtil.getFriendId(this);
					// The signed-in user's own pin always goes in. Other pins are added only if no
					// earlier pin is within range, so friends earlier in the list win.
					if (fb.getId().equals(markId)) {
						containers.addView(view);
					}else{
						if(!intersectViews(containers, xPos-ICON_LENGHT, yPos, ICON_LENGHT)){
							containers.addView(view);
						}
					}
				}
			}
			catch(NumberFormatException exception){
				// A friend whose coordinates cannot be read is treated as off the map.
				exception.printStackTrace();
				return false;
			}
			// True also when the overlap test skipped the pin, so the caller still schedules an
			// image load for it.
			return true;
		}
		
		/*
		 * 在指定圆形范围内是否已有图钉
		 */
		private boolean intersectViews(AbsoluteLayout containers,int xPos,int yPos,int r){
			// Linear scan over the container's children, comparing layout-param positions (left
			// edges after the icon shift), not drawn centres.
			int size = containers.getChildCount();
			for (int index =0; index<size;index++) {
				View view = containers.getChildAt(index);
				// Only children that are LinearLayout instances are compared; other children are
				// ignored.
				if(view instanceof LinearLayout){
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
					int x = lp.x;
					int y = lp.y;
					double sqrt = Math.sqrt((x - xPos) * (x - xPos) + (y - yPos)* (y - yPos));
					// r/2 is integer division: with r = 44 the limit is 22, so a pin 20 px away
					// counts as overlapping and one exactly 22 px away does not.
					if (sqrt < r / 2) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Builds one pin per fetched friend, records its holder for click lookup, places it, and
		 * loads the avatar for pins that passed the bounds check.
		 */
		protected void loactionFriends(final AbsoluteLayout containers){
			inflater = LayoutInflater.from(mContext);
			Logger.i("学友定位测试(总的):", String.valueOf(friendbeanList.size()));
			
			for(final FriendBean fb:friendbeanList){
				// Inflated without a parent; putLoactionMark supplies its layout params before it
				// is added.
				final View markView = inflater.inflate(R.layout.markview_xyditu, null);
				final ViewHolder holder = new ViewHolder();
				holder.iv_pic = (CircleImageView) markView.findViewById(R.id.iv_pic);
				holder.iv_pic_bg = (ImageView) markView.findViewById(R.id.iv_pic_bg);
				holder.friendBean = fb;
				holder.markView = markView;
				markView.setTag(holder);
				// The same int serves as map key and view id, tying clicks and image callbacks
				// back to this holder.
				hashmap.put(holder.iv_pic.hashCode(), holder);
				markView.setId(holder.iv_pic.hashCode());
				markView.setOnClickListener(mMarkClickListener);
				final boolean addFlag = putLoactionMark(al_friends_location_xyditu, markView, fb);
				if(addFlag){
					// The image request is queued after the current layout work rather than
					// started inside the loop.
					containers.post(new Runnable() {
						
						@Override
						public void run() {
							mImageLoader.displayImage(fb.getPhoto(), holder.iv_pic, options, new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									try{
										// The view handed back is the iv_pic passed to
										// displayImage, so its hashCode matches the key stored
										// above.
										ViewHolder vholder = hashmap.get(view.hashCode());
										if(vholder!=null && vholder.iv_pic!=null){
												if(loadedImage!=null){
													vholder.iv_pic.setImageBitmap(loadedImage);
												}else{
													// With no bitmap, sex code 1 gets the male
													// placeholder and every other code the female one.
													if(vholder.friendBean.getSex() == 1){
														vholder.iv_pic.setImageResource(R.drawable.pic_man);
													}else{
														vholder.iv_pic.setImageResource(R.drawable.pic_women);
													}
												}
										}
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									
								}
							});
						}
					});
				}
			}
			// Logs how many pins were actually added, after bounds and overlap filtering.
			Logger.i("学友定位测试(有效):", String.valueOf(al_friends_location_xyditu.getChildCount()));
		}
		
		
		//隐藏好友信息
		public void hideFriend(){
			rl_friendinfo_xyditu.setVisibility(View.GONE);
			// Clearing tempbean keeps the detail and message buttons tied to the card being
			// visible.
			tempbean = null;
		}
		
		//显示好友信息
		public void showFriend(){
			// Does nothing when no friend is selected.
			if(tempbean!=null){
				rl_friendinfo_xyditu.setVisibility(View.VISIBLE);
				tv_friendname_xyditu.setText(tempbean.getName());
				// Distance and last login time share one line, separated by " | ".
				tv_disandtime_xyditu.setText(tempbean.getDistance()+" | "+tempbean.getLogintime());
				tv_age_xyditu.setText(String.valueOf(tempbean.getAge()));
				
				// Sex code 0 hides the icon on a gray badge, 1 shows the male icon on blue, 2 the
				// female icon on red; any other code leaves the badge as it was.
				if(tempbean.getSex() == 0){
					iv_sex_xyditu.setVisibility(View.GONE);
					rl_sexandage_xyditu.setBackgroundResource(R.drawable.corners_bg_gray);
				}else if(tempbean.getSex() == 1){
					iv_sex_xyditu.setVisibility(View.VISIBLE);
					iv_sex_xyditu.setImageResource(R.drawable.manmark);
					rl_sexandage_xyditu.setBackgroundResource(R.drawable.corners_bg_blue);
				}else if(tempbean.getSex() == 2){
					iv_sex_xyditu.setVisibility(View.VISIBLE);
					iv_sex_xyditu.setImageResource(R.drawable.womenmark);
					rl_sexandage_xyditu.setBackgroundResource(R.drawable.corners_bg_red);
				}
				mImageLoader.displayImage(tempbean.getPhoto(), iv_photo_xyditu, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Same fallback as the pin avatars: male placeholder for sex 1, female
						// otherwise.
						if(loadedImage!=null){
							((ImageView)view).setImageBitmap(loadedImage);
						}else{
							if(tempbean.getSex() == 1){
								((ImageView)view).setImageResource(R.drawable.pic_man);
							}else{
								((ImageView)view).setImageResource(R.drawable.pic_women);
							}
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				
				// An empty location clears the text and hides the icon with INVISIBLE, which keeps
				// its space in the layout.
				if(!tempbean.getLocation().equals("")){
					tv_location_xyditu.setText(tempbean.getLocation());
					iv_location_xyditu.setVisibility(View.VISIBLE);
				}else{
					tv_location_xyditu.setText("");
					iv_location_xyditu.setVisibility(View.INVISIBLE);
				}
				// An empty signature shows a gray placeholder line; a real one is shown in black.
				if(tempbean.getSign().equals("")){
					tv_sign_xyditu.setText("这个人很懒，什么也没写。");
					tv_sign_xyditu.setTextColor(getResources().getColor(R.color.gray));
				}else{
					tv_sign_xyditu.setText(tempbean.getSign());
					tv_sign_xyditu.setTextColor(getResources().getColor(R.color.black));
				}
			}
		}
		
		protected void onDestroy_GroupChat() {
			activityInstance = null;
		}

		protected void onPause_GroupChat() {
			// The wake lock is created in onCreate_GroupChat; it is released here only if
			// currently held.
			try{
			if (wakeLock.isHeld())
				wakeLock.release();
			if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
				// 停止语音播放
				VoicePlayClickListener.currentPlayListener.stopPlayVoice();
			}}catch(Exception e1){e1.printStackTrace();}
			
			// Undoes the addGroupChangeListener from onResume_GroupChat.
			EMGroupManager.getInstance().removeGroupChangeListener(groupListener);

			// unregisterReceiver throws for a receiver that is not registered, so each call is
			// guarded on its own and one failure does not skip the rest.
			try {
				unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception e) {
			}

			try {
				unregisterReceiver(ackMessageReceiver);
			} catch (Exception e) {
			}

			try {
				unregisterReceiver(deliveryAckMessageReceiver);
			} catch (Exception e) {
			}
		}

		protected void onResume_GroupChat() {
			// Picks up messages that arrived while paused; the adapter is null until setUpView has
			// bound one.
			try {
				// 刷新消息列表
				if (messageAdapter != null) {
					messageAdapter.refresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A fresh receiver is made on each resume and dropped again in onPause.
			receiver = new NewMessageBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
			// Priority 5 on all three filters lets these receivers handle the ordered broadcasts
			// ahead of lower-priority ones and then abort them.
			intentFilter.setPriority(5);
			registerReceiver(receiver, intentFilter);
			// 注册一个ack回执消息的BroadcastReceiver
			IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
			ackMessageIntentFilter.setPriority(5);
			registerReceiver(ackMessageReceiver, ackMessageIntentFilter);
			
			// 注册一个消息送达的BroadcastReceiver
			IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getDeliveryAckMessageBroadcastAction());
			deliveryAckMessageIntentFilter.setPriority(5);
			registerReceiver(deliveryAckMessageReceiver, deliveryAckMessageIntentFilter);
			// A new listener per resume, matching the removal in onPause.
			groupListener = new GroupListener();
			// 注册群聊相关的listener
			EMGroupManager.getInstance().addGroupChangeListener(groupListener);

			String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
			if (forward_msg_id != null) {
				forwardMessage(forward_msg_id);
			}
		}

		protected void onCreate_GroupChat() {
			// Assigned first because the dialog, handler and setUpView all use activityInstance.
			activityInstance = this;
			manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard starts hidden on this screen.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
			handler = new Handler(activityInstance.getMainLooper());
			
			userID = getIntent().getStringExtra("userID");
			// This screen always shows the group chat; CHATTYPE_SINGLE is only reachable through
			// ListScrollListener's check.
			chatType = CHATTYPE_GROUP;
			pd = new MyProgressDialog(activityInstance);
			setUpView();
		}

		private void hideKeyboard_push() {
			// Hides the keyboard only when it is not already in the hidden state and some view has
			// focus.
			if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (this.getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		private void addUserToBlacklist(String username) {
			try {
				// The false argument is passed through to the chat SDK; on its exception the user
				// gets the failure toast instead.
				EMContactManager.getInstance().addUserToBlackList(username, false);
				Toast.makeText(getApplicationContext(), "移入黑名单成功", Toast.LENGTH_SHORT).show();
			} catch (EaseMobException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "移入黑名单失败", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Returns true at the first member id equal to "sc" plus the stored friend id; an empty
		 * member list returns false.
		 */
		static boolean isJoin(Context context, List<String> members) {
			boolean flag = false;
			String myid = "sc";
			myid = myid + SharedUtil.getFriendId(context);
			for (int i = 0; i < members.size(); i++) {
				if (myid.equals(members.get(i))) {
					flag = true;
					return flag;
				}
			}
			return flag;
		}

		/**
		 * Loads older chat history when the list comes to rest at its first row.
		 */
		private class ListScrollListener implements OnScrollListener {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Three conditions: the top row is visible, no load is running, and the
					// previous page was full.
					if (view.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
						loadmorePB.setVisibility(View.VISIBLE);
						List<EMMessage> messages;
						try {
							if (chatType == CHATTYPE_SINGLE) {
								// Loads up to pagesize messages older than the adapter's first
								// item; single and group chats use different SDK calls.
								messages = conversation.loadMoreMsgFromDB(messageAdapter.getItem(0).getMsgId(), pagesize);
							} else {
								messages = conversation.loadMoreGroupMsgFromDB(messageAdapter.getItem(0).getMsgId(), pagesize);
							}
						} catch (Exception e1) {
							// On failure the spinner is hidden and haveMoreData stays true, so a
							// later scroll retries.
							loadmorePB.setVisibility(View.GONE);
							return;
						}
						try {
							// Sleeps 300 ms on the thread delivering scroll events before
							// refreshing the list.
							Thread.sleep(300);
						} catch (InterruptedException e) {
						}

						if (messages.size() != 0) {
							// 刷新ui
							messageAdapter.notifyDataSetChanged();
							// Keeps the previously first message in view. Example: 20 older
							// messages load, selection moves to row 19 and paging continues; 7
							// load, selection moves to row 6 and haveMoreData becomes false.
							groupChateListView.setSelection(messages.size() - 1);
							if (messages.size() != pagesize)
								haveMoreData = false;
						} else {
							haveMoreData = false;
						}

						loadmorePB.setVisibility(View.GONE);
						isloading = false;

					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		}

		/**
		 * Reacts to removal from the group or the group's dissolution, only when the event
		 * concerns the current group id.
		 */
		class GroupListener extends GroupReomveListener {

			@Override
			public void onUserRemoved(final String groupId, String groupName) {
				// Group callbacks may arrive off the UI thread, so the toast runs through
				// runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (toChatUsername.equals(groupId)) {
							Toast.makeText(FriendsDituActivity.this, "你被群创建者从此群中移除", Toast.LENGTH_LONG).show();
							finishGroupChat();
						}
					}
				});
			}

			@Override
			public void onGroupDestroy(final String groupId, String groupName) {
				// 群被解散
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (toChatUsername.equals(groupId)) {
							Toast.makeText(FriendsDituActivity.this, "当前群聊已被群创建者解散", Toast.LENGTH_LONG).show();
							finishGroupChat();
						}
					}
				});
			}

		}

		public String getToChatUsername() {
			return toChatUsername;
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			try {
				// The exit-group result finishes this screen with RESULT_OK whatever the request
				// code was.
				if (resultCode == RESULT_CODE_EXIT_GROUP) {
					setResult(RESULT_OK);
					finish();
				} else if (resultCode == RESULT_OK) {
					if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
						// 清空会话
						EMChatManager.getInstance().clearConversation(toChatUsername);
						messageAdapter.refresh();
					} else if (requestCode == REQUEST_CODE_ADD_TO_BLACKLIST) { // 移入黑名单
						// Uses the "position" extra, defaulting to -1 when it is absent, to pick
						// the message whose sender is blacklisted.
						EMMessage deleteMsg = messageAdapter.getItem(data.getIntExtra("position", -1));
						addUserToBlacklist(deleteMsg.getFrom());
					} else {
						// For other requests, the list is refreshed and RESULT_OK set when the
						// conversation still has messages; a detail-screen return refreshes even
						// when it is empty.
						if (conversation.getMsgCount() > 0) {
							messageAdapter.refresh();
							setResult(RESULT_OK);
						} else if (requestCode == REQUEST_CODE_GROUP_DETAIL) {
							messageAdapter.refresh();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void forwardMessage(String forward_msg_id) {
			EMChatManager.getInstance().getMessage(forward_msg_id);
		}

		public void finishGroupChat() {
			Toast.makeText(this, "处理被踢和解散后的逻辑", Toast.LENGTH_LONG).show();
		}

		/**
		 * Connects the chat side. A stored connect flag of "0" reuses the existing session;
		 * otherwise it logs in first. Both paths end by ensuring group membership and binding the
		 * message adapter.
		 */
		public void setUpView() {

			progressShow = false;

			if (!progressShow) {

				// The dialog sits at the bottom and can be dismissed by touching outside it.
				pd = pd.show(activityInstance,

				"正在连接聊天服务器...", false, null, Gravity.BOTTOM);

				pd.setCanceledOnTouchOutside(true);

				progressShow = true;

			}

			// The flag becomes "0" only after a successful pass through the login branch below, so
			// later entries skip logging in again.
			if (SharedUtil.getHuanxinConnect(activityInstance) != null
					&& SharedUtil.getHuanxinConnect(activityInstance).equals("0")) {

				pd.setMessage("正在获取聊天记录...");

				// Fetching the group from the server blocks, so it runs on its own thread.
				new Thread(new Runnable() {

					public void run() {

				try {

					group = EMGroupManager.getInstance().getGroupFromServer(
							toChatUsername);

					// A non-member is added through the app's own join call rather than the chat
					// SDK.
					if (!isJoin(activityInstance, group.getMembers())) {

						// 如果不是群里的人，调接口加入群聊

						runOnUiThread(new Runnable() {

							public void run() {

								pd.setMessage("正在加入学友群...");
							}

						});

						new Thread(new Runnable() {

							public void run() {

								String userID = SharedUtil
										.getFriendId(activityInstance);

								String hxGroupID = toChatUsername;

								String json = NetUtil.joinCircle(
										activityInstance, userID, hxGroupID);

								String[] result = ParserJson
										.getCreateGroupResult(json);

								// The first element of the parsed reply is "1" on success; the
								// toast reports either outcome and the dialog is dismissed
								// afterwards.
								if (result[0].equals("1")) {

									DialogUtil.showToast(activityInstance,
											"加入群聊成功");

								} else {

									DialogUtil.showToast(activityInstance,
											"加入群聊失败");

								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										pd.dismiss();

									}

								});

							}

						}).start();

					} else {

						// Members need no join, so the dialog is closed right away.
						if (progressShow) {

							pd.dismiss();

							progressShow = false;

						}

					}

				} catch (Exception e) {

					e.printStackTrace();

					// A failed group fetch closes the dialog, logs out of chat and tells the user.
					runOnUiThread(new Runnable() {

						public void run() {

							pd.dismiss();

							EMChatManager.getInstance().logout();

							Toast.makeText(getApplicationContext(),

							"获取失败: 获取好友或群聊失败", Toast.LENGTH_LONG).show();

						}

					});

					return;

				}

					}

				}).start();

				// Runs on the calling thread immediately, without waiting for the group fetch, so
				// the history is shown while membership is still being checked.
				conversation = EMChatManager.getInstance().getConversation(toChatUsername);
				// 把此会话的未读数置为0
				conversation.getUnreadMsgCount();
				// Resets this conversation's unread count to zero on opening.
				conversation.resetUnreadMsgCount();
				messageAdapter = new MessageAdapter(activityInstance, toChatUsername, chatType);
				// 显示消息
				groupChateListView.setAdapter(messageAdapter);
				int count = groupChateListView.getCount();
				if (count > 0) {
					// Scrolls to the newest message when there is any history.
					groupChateListView.setSelection(count - 1);
				}

			} else {

				// 连接im服务器

				MyID = SharedUtil.getFriendId(activityInstance);

				// The chat account name is the stored friend id with the same "sc" prefix that
				// isJoin compares against.
				final String currentUsername = "sc" + MyID;

				final String currentPassword = "sc" + MyID;

				// Logs out of any previous chat session before logging in as the current user.
				EMChatManager.getInstance().logout();

				EMChatManager.getInstance().login(currentUsername,

				currentPassword, new EMCallBack() {

					@Override
					public void onSuccess() {
						// Everything after login runs only while the dialog from setUpView is
						// still flagged as shown.
						if (progressShow) {

							runOnUiThread(new Runnable() {

								public void run() {

									pd.setMessage("正在获取聊天记录...");

								}

							});

							try {
								// Local groups and conversations are loaded, then groups are
								// refreshed from the server before the single group lookup.
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
								EMGroupManager.getInstance().getGroupsFromServer();
								group = EMGroupManager.getInstance().getGroupFromServer(toChatUsername);

								if (!isJoin(activityInstance, group.getMembers())) {

									// 如果不是群里的人，调接口加入群聊

									runOnUiThread(new Runnable() {

										public void run() {

											pd.setMessage("正在加入学友群...");
										}

									});

									new Thread(new Runnable() {

										public void run() {

											String userID = SharedUtil.getFriendId(activityInstance);

											String hxGroupID = toChatUsername;

											String json = NetUtil.joinCircle(
													activityInstance, userID,
													hxGroupID);

											String[] result = ParserJson
													.getCreateGroupResult(json);

											if (result[0].equals("1")) {

												DialogUtil.showToast(activityInstance, "加入群聊成功");

											} else {

												DialogUtil.showToast(activityInstance, "加入群聊失败");

											}

											runOnUiThread(new Runnable() {

												@Override
												public void run() {

													pd.dismiss();

												}

											});

										}

									}).start();

								}

							} catch (Exception e) {

								e.printStackTrace();

								runOnUiThread(new Runnable() {

									public void run() {

										pd.dismiss();

										EMChatManager.getInstance().logout();

										Toast.makeText(getApplicationContext(),

										"获取失败: 获取好友或群聊失败",

										Toast.LENGTH_LONG).show();

									}

								});

								return;

							}

							// Stores the connect flag so the next setUpView takes the reuse
							// branch.
							SharedUtil.setHuanxinConnect(activityInstance, "0");

							// 更新当前用户的nickname
							boolean updatenick = NickName == null || EMChatManager.getInstance().updateCurrentUserNick(NickName);

							if (!updatenick) {
								Logger.e("LoginActivity", "update current user nick fail");
							}
							// Dismissing a dialog of a finishing activity is skipped here.
							if (!FriendsDituActivity.this.isFinishing()) {
								pd.dismiss();
							}
							// The adapter and list are view work, so they are posted to the main
							// looper instead of running on the login callback thread.
							handler.post(new Runnable() {
								public void run() {
									conversation = EMChatManager.getInstance().getConversation(toChatUsername);
									// 把此会话的未读数置为0
									conversation.getUnreadMsgCount();
									conversation.resetUnreadMsgCount();

									messageAdapter = new MessageAdapter(activityInstance, toChatUsername,chatType);
									// 显示消息
									groupChateListView.setAdapter(messageAdapter);
									int count = groupChateListView.getCount();
									if (count > 0) {
										groupChateListView.setSelection(count - 1);
									}
								}
							});
						}
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						// Login errors are reported only while the connecting dialog is shown.
						if (progressShow) {
							runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									Toast.makeText(getApplicationContext(), "登录失败: " + message, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}

			groupChateListView.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// Any touch on the chat list hides the keyboard; returning false lets the list
					// handle the touch normally.
					hideKeyboard_push();

					return false;
				}
			});
			
			groupChateListView.setOnScrollListener(new ListScrollListener());

		}
	
	/************************************************* 各种消息监听 start *************************************************/

	public class DituClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A tap on empty map hides the card; the back arrow and list button both close this
			// screen.
			if(v==al_friends_location_xyditu){
				tempbean = null;
				hideFriend();
			}else if(v==topLeft_xyditu || v==tv_checklist_xyditu){
				FriendsDituActivity.this.finish();
			}else if(v==topRight_xyditu){
				
			}else if(v==rl_map_detail_xyditu){
				// Both actions require a non-empty stored friend id; without it the user is sent
				// to the login screen by class name.
				if(SharedUtil.getFriendId(mContext)!=null && ! SharedUtil.getFriendId(mContext).equals("")){
					Intent intent=new Intent(mContext, FriendDetail.class);
					// Uses tempbean, which a pin tap set through MarkClickListener.
					intent.putExtra("friendid", tempbean.getId());
					intent.putExtra("userID", SharedUtil.getFriendId(mContext));
					intent.putExtra("headpic", tempbean.getPhoto());  //好友的头像
					
					startActivity(intent);
				}else{
					Toast.makeText(mContext, "您还没有登录，无法查看对方资料，请先到我的账户登录", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					intent.setClassName(mContext, "com.alrovia.LoginActivity");
					startActivity(intent);
				}
			}else if(v==rl_map_send_message_xyditu){
				if(SharedUtil.getFriendId(mContext)!=null && ! SharedUtil.getFriendId(mContext).equals("")){
					Intent intent = new Intent(mContext, SingleChat.class);
					// Opens a one-to-one chat with the selected friend by id and name.
					intent.putExtra("userID", tempbean.getId());
					intent.putExtra("userName", tempbean.getName());

					startActivity(intent);
				}else{
					Toast.makeText(mContext, "您还没有登录，无法给对方发消息，请先到我的账户登录", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					intent.setClassName(mContext, "com.alrovia.LoginActivity");
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Resolves the tapped pin through its view id, which loactionFriends set to the key of the
	 * holder in hashmap, then shows that friend's card.
	 */
	public class MarkClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			ViewHolder holder = hashmap.get(id);
			tempbean = holder.friendBean;
			showFriend();
		}
	}
	
	/**
	 * Per-pin record linking a pin's views to its friend; stored both as the pin's tag and in
	 * hashmap.
	 */
	public class ViewHolder{
		public CircleImageView iv_pic;
		public ImageView iv_pic_bg;
		public FriendBean friendBean;
		public FriendBean bean;
		public View markView;
	}
	
	/**
	 * Handles new-message broadcasts while this screen is resumed, refreshing the list for the
	 * current group and handing other messages to notifyNewMessage.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborting stops lower-priority receivers from also handling this ordered broadcast.
			abortBroadcast();

			String username = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			// For group messages the group id is the recipient, so the sender is replaced with it
			// before comparing to toChatUsername.
			if (message.getChatType() == ChatType.GroupChat)
				username = message.getTo();
			if (!username.equals(toChatUsername)) {
				notifyNewMessage(message);
			} else {
				// 当前会话的消息，刷新列表
				if (messageAdapter != null) {
					messageAdapter.refresh();
				}
				// Scrolls to the last row so the new message is visible.
				groupChateListView.setSelection(groupChateListView.getCount() - 1);
			}

		}
	}
}
