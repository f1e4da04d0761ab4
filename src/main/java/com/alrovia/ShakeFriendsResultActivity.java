/*
 * Displays a list of friends who study the same textbook, inside a panel that starts docked at the
 * right edge and can be dragged open. The list comes from the launching intent; if that is empty,
 * page 0 is fetched through NetUtil in the background, and the activity closes when nothing comes
 * back. initAdapter sizes the panel from a measured row, and initDragViewPosition docks it.
 * MyTouchListener then resizes it while the mask is dragged, until dragCancel and dragDone make it
 * full screen. Scrolling to the end of a full page loads the next page, a tap opens a chat after
 * plugin and login checks, and a long press opens the friend's profile.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.adapter.FriendListAdapter;
import com.alrovia.bean.FriendBean;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.hudong.FriendDetail;
import com.alrovia.util.AsyncTaskUtils;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 震动结果界面，显示所搜索的同一教材的学友列表
 */
public class ShakeFriendsResultActivity extends Activity implements 
		View.OnClickListener,AdapterView.OnItemClickListener ,AbsListView.OnScrollListener,AdapterView.OnItemLongClickListener{
	
	private static final String TAG = "ShakeFriendsResultActivity";
	/**
	 * Raw pixel value with no dip2px conversion, added to the panel height and used to offset the
	 * drag mask.
	 */
	private static final int NavHeight = 40; 
	private static final int StatusHeight = 48; 

	
	/**
	 * Used in initAdapter to size the docked panel as 4 rows plus NavHeight, capped at the screen
	 * height.
	 */
	private static final int DefaultFriends = 4 ; //默认提供的列表中的学友数目
	
	private Context mContext; 
	
	//********find findViewById()***********************//

	private Timer timer;
	private TimerTask task;
	private Handler mHandler;
	
	private ImageView bt_shakefriend_result , iv_popup , iv_shakefriend_bg; 
	private Button bt_shakefriend_mask ;
	

	/**
	 * Captured once in initAdapter, so initDragViewPosition can return all three views to the
	 * docked layout; they stay null until the first adapter setup.
	 */
	private FrameLayout.LayoutParams ll_frameLayoutParams, mask_frameLayoutParams , bg_frameLayoutParams;  
	private LinearLayout ll_shakefriend_result;
	
	

	
	private View topView;
	private TextView topTitle;
	private Button topRight;
	private ImageView topLeft;
	private FrameLayout fl_shakefriend_result1 ; 
	private CheckBox ctv_shakefriend_result ; 
	
	/**
	 * TabWidth is 110dp in pixels: the strip of the panel left visible at the right edge, and the
	 * inset for both drag limits. TabHeight is the panel's top margin and is recomputed on every
	 * drag move.
	 */
	private int TabWidth  , TabHeight;  
	private int mHeight , mWidth;
	private MyTouchListener touchListenter;
	private ArrayList<FriendBean> sameproductFriendBeans = new ArrayList<FriendBean>();//搜索到的好友列表
	private ListView lv_shakefriend_result;
	private FriendListAdapter friendListAdapter = null;
	
	
	private String ID ; //教材ID
	private String plat;  //网站站点
	
	/**
	 * Total reported by the first bean; once the list holds this many entries, onScroll stops
	 * requesting pages.
	 */
	private int count ; //同教材的学友数
	private int PageSize = 20; //每次获取的条数
	/**
	 * Tracks the last page that was loaded: loadData fetches this index (0), onScroll requests
	 * PageIndex + 1, and the index is incremented only when that page returns rows.
	 */
	private int PageIndex = 0; //将要获取的页号
	private int lvHeight = 0  , lvItemHeight = 0 ; //listview的列表高度

	
	/**
	 * Cleared once a drag passes the left limit; the touch listener then ignores all events, so
	 * opening the panel by drag is one-way.
	 */
	private boolean canDrager = true; 
	/**
	 * Gate for paging: onScroll starts a load only while this is true and sets it false until that
	 * load's onPostExecute finishes.
	 */
	private boolean isShow = false ; 
	
	

	
	
	//*******************Html standard *********************//
	
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			// The img src is expected to be a decimal resource id, as built by setupTextViewImage;
			// a non-numeric source throws NumberFormatException.
			int id = Integer.parseInt(source);
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
	
	//****************************************************//
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sharkfriendresult);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		mContext = this ;
		
		// The list may be handed over by the previous screen; when it is missing or empty,
		// fillData falls back to a network load.
		@SuppressWarnings("unchecked")
		ArrayList<FriendBean> friends = (ArrayList<FriendBean>) getIntent().getSerializableExtra("sameproductFriendBeans");
		
		if(null != friends){
			sameproductFriendBeans.addAll(friends);
		}
		ID = getIntent().getStringExtra("ID");
		plat = getIntent().getStringExtra("plat");
		
		// Bound to the main looper so the Timer thread in dragStart can post view changes back to
		// the UI thread.
		mHandler = new Handler(getMainLooper());
		TabWidth = DensityUtil.dip2px(this, 110);
		
		bt_shakefriend_result = (ImageView) findViewById(R.id.bt_shakefriend_result);
		
		lv_shakefriend_result = (ListView) findViewById(R.id.lv_shakefriend_result);
		
		iv_shakefriend_bg = (ImageView) findViewById(R.id.iv_shakefriend_bg);
		// The alpha is on a 0–255 scale, so the background is drawn nearly transparent.
		iv_shakefriend_bg.setAlpha(25); 
		
		bt_shakefriend_mask = (Button) findViewById(R.id.bt_shakefriend_mask);
		ll_shakefriend_result = (LinearLayout) findViewById(R.id.ll_shakefriend_result);
		
		
		topView = (View) findViewById(R.id.top_view);
		
		iv_popup = (ImageView) findViewById(R.id.iv_popup); 
		// Tapping the popup opens the panel full screen at once, through the same two calls the
		// drag uses when it reaches the left limit.
		iv_popup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutParams par = (LayoutParams) ll_shakefriend_result.getLayoutParams();
				dragCancel(par);
				dragDone();
			}
		});
		
		fl_shakefriend_result1 = (FrameLayout) findViewById(R.id.fl_shakefriend_result1);
		ctv_shakefriend_result = (CheckBox) findViewById(R.id.ctv_shakefriend_result); 
		ctv_shakefriend_result.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only checking has an effect: the preference is saved and the prompt is hidden.
				// Unchecking is ignored.
				if(isChecked){
					SharedUtil.setIgnoreDragPrompt(ShakeFriendsResultActivity.this , true);
					bt_shakefriend_result.setImageDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)) ;
					ctv_shakefriend_result.setVisibility(View.INVISIBLE);
				} 
			}
		});
		
		if(SharedUtil.getIgnoreDragPrompt(this)){
			bt_shakefriend_result.setImageDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)) ;
			ctv_shakefriend_result.setVisibility(View.INVISIBLE);
		}
		
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("学友列表");
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.INVISIBLE);
		
		topRight = (Button) topView.findViewById(R.id.top_right);
		
		topRight.setText("   ＞   ");
		
		topRight.setVisibility(View.VISIBLE);
		topRight.setOnClickListener(this);
		topRight.setTextColor(Color.WHITE);
		
		bt_shakefriend_result.setOnClickListener(this);
		touchListenter = new MyTouchListener();
		bt_shakefriend_mask.setOnTouchListener(touchListenter);
		
		
		
		lv_shakefriend_result.setOnItemClickListener(this);
		lv_shakefriend_result.setOnItemLongClickListener(this);
		
		lv_shakefriend_result.setOnScrollListener(this);
		
		// Screen size must be known before fillData, because initAdapter and initDragViewPosition
		// compute every margin from mWidth and mHeight.
		int[] size = ToolsUtil.getScreenPixels(this);
		this.mWidth = size[0];
		this.mHeight = size[1];
		
		fillData(); 
		
		dragStart();
	}
	
	
	
	
	/**
	 * 加载数据到ListView
	 */
	private void fillData() {
		if(null != sameproductFriendBeans &&  !sameproductFriendBeans.isEmpty()){
			initAdapter();
		}else{
			loadData();
		}
		
	}




	/**
	 * 初始化ListView的Adapter，设置显示与界面控制参数
	 */
	private void initAdapter() {
		if(null != sameproductFriendBeans &&  !sameproductFriendBeans.isEmpty()){
			// The total count is read from the first bean only.
			count = sameproductFriendBeans.get(0).getCount();
			Logger.i(TAG, "sameproductFriendBeans count : " + count);
			if(null == friendListAdapter){
				//第一种情况，加载第一页数据，需要计算ListView的item 高度，从而设置ListView的高度
				
				friendListAdapter = new FriendListAdapter(getApplicationContext(), sameproductFriendBeans);
				lv_shakefriend_result.setAdapter(friendListAdapter);
				
				// Builds the first row and measures it with unspecified specs (0, 0) to get its
				// natural height plus the divider. If that fails, 110dp is used instead.
				View listItem = friendListAdapter.getView(0, null, lv_shakefriend_result);
				try {
					// 测量子View的高度
					listItem.measure(0, 0);
					lvItemHeight = listItem.getMeasuredHeight() + lv_shakefriend_result.getDividerHeight();
				}catch(Exception e){
					e.printStackTrace();
					lvItemHeight = DensityUtil.dip2px(this, 110) + lv_shakefriend_result.getDividerHeight();
				}
				// Example: a 200px row with a 2px divider gives 202; h = 4×202+40 = 848, and on a
				// 1920px screen TabHeight = (1920−848)/2 = 536.
				int h = (DefaultFriends * lvItemHeight + NavHeight);
				if(h >= mHeight){
					h = mHeight ; 
				}
				
				
				lvHeight = (h >= mHeight ? mHeight : h);
				TabHeight = (mHeight - lvHeight) / 2;
				
				ll_frameLayoutParams = (LayoutParams) ll_shakefriend_result.getLayoutParams();
				mask_frameLayoutParams = (LayoutParams) bt_shakefriend_mask.getLayoutParams();
				bg_frameLayoutParams = (LayoutParams) iv_shakefriend_bg.getLayoutParams();
				initDragViewPosition();
				// Enables onScroll paging only after the layout values above exist.
				isShow = true ; 
			}else{
				//第二种情况为再次加载，之前已经设置过了
				friendListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	
	
	
	/**
	 * 调用远程服务，重新获取同一教材的学友列表
	 * @param ID 教材ID
	 * @param plat 网站站点  
	 * @param pageIndex 页号 从0开始
	 * @param pageSize   每页获取的条数
	 * @return 学友列表
	 */
	private ArrayList<FriendBean> reloadFriendBeans(String ID, String plat, int pageIndex, int pageSize) {
		// Blocking network call; both callers run it from doInBackground.
		return NetUtil.geFriendsSameProduct(this , ID, plat, pageIndex, pageSize);
	}
	
	
	
	

	
	
	@Override
	public void onClick(View v) {
		// All three ids close the screen, and the exit slides out to the right;
		// overridePendingTransition must follow finish to apply to this exit.
		switch(v.getId()){
		case R.id.top_right:
		case R.id.top_left:
		case R.id.bt_shakefriend_result:
			Logger.i(TAG, "bt_shakefriend_result : TOP RIGHT BUTTON点击");
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
			break;
		}
	}

	
	/**
	 * 初始化ListView显示，计算上下左右边界  
	 */
	private void initDragViewPosition() {
		// Docked state: the panel's left edge sits TabWidth from the right and is centred
		// vertically. Example: width 1080 and TabWidth 330 give leftMargin 750.
		ll_frameLayoutParams.leftMargin = mWidth-TabWidth;
		ll_frameLayoutParams.topMargin = (mHeight - lvHeight ) / 2 ; 
		ll_frameLayoutParams.width =  mWidth ;
		ll_frameLayoutParams.height =  lvHeight + NavHeight ;
		
		ll_shakefriend_result.setLayoutParams(ll_frameLayoutParams);
		
		
		
		bg_frameLayoutParams.leftMargin = mWidth-TabWidth;
		bg_frameLayoutParams.topMargin = (mHeight - lvHeight) / 2 ; 
		bg_frameLayoutParams.width = mWidth;
		bg_frameLayoutParams.height =  lvHeight + NavHeight ;
		
		iv_shakefriend_bg.setLayoutParams(bg_frameLayoutParams);
		
		
		
		mask_frameLayoutParams.leftMargin = mWidth-TabWidth;
		// The mask starts NavHeight+20px below the panel top and is NavHeight shorter than the
		// list.
		mask_frameLayoutParams.topMargin = (mHeight - lvHeight ) / 2 + NavHeight + 20; 
		mask_frameLayoutParams.width = mWidth ;
		mask_frameLayoutParams.height =  lvHeight - NavHeight ;
		
		bt_shakefriend_mask.setLayoutParams(mask_frameLayoutParams);
		
		
	}
	
	
	
	/**
	 * Shows the drag mask, hides the top bar and schedules a one-shot clearing of the prompt after
	 * 3000 ms. TimerTask runs off the UI thread, so it posts its work to mHandler.
	 */
	private void dragStart() {
		bt_shakefriend_mask.setVisibility(View.VISIBLE) ;
		topView.setVisibility(View.GONE);
		iv_popup.setVisibility(View.VISIBLE);
		
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					
					@SuppressLint("NewApi")
					@Override
					public void run() {
						bt_shakefriend_result.setImageDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)) ;
						bt_shakefriend_result.setBackground(new ColorDrawable(android.graphics.Color.TRANSPARENT)) ;
						ctv_shakefriend_result.setVisibility(View.INVISIBLE);
					}
				});
			}
		};
		timer.schedule(task, 3000);
	}
	
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer and removing posted callbacks keeps the delayed prompt change from
		// touching views after destroy.
		if(null != timer){
			timer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Hiding the mask lets touches reach the list underneath.
	 */
	private void dragDone() {
		bt_shakefriend_mask.setVisibility(View.GONE) ;
		topView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 取消拖拽，显示原始结果,就是大小不变的时候
	 * @param par
	 */
	private void dragCancel(LayoutParams par) {
		iv_popup.setVisibility(View.GONE);
		
		// One params object is applied to the panel, mask and background, so all three fill the
		// parent from the top-left corner.
		par.leftMargin = 0;
		par.topMargin = 0;
		par.width = mWidth ;
		par.height = mHeight - StatusHeight - topView.getHeight() ;
		par.height = LayoutParams.MATCH_PARENT;
		
		ll_shakefriend_result.setLayoutParams(par);
		bt_shakefriend_mask.setLayoutParams(par);
		iv_shakefriend_bg.setLayoutParams(par);
		
		
	}
	
	
	
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		

	}

	
	/**
	 * 会话来自于该listview item
	 * 
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,final long id) {
		
		FriendBean bean = sameproductFriendBeans.get(position);
		if(null != bean){
			// A non-empty stored friend id counts as logged in; otherwise the user is sent to
			// LoginActivity.
			if(null != SharedUtil.getFriendId(mContext) && !SharedUtil.getFriendId(mContext).equals("")){
				
				try {
					String installapk = "com.alrovia.huanxin" , vesion = SharedUtil.getinstall(mContext, installapk);
					String installapk2 = "com.alrovia.sweep" , vesion2 = SharedUtil.getinstall(mContext, installapk2);
					String installapk3 = "com.alrovia.map" , vesion3 = SharedUtil.getinstall(mContext, installapk3);
					
					// The plugins are checked in a fixed order, and only the first one missing
					// (empty version string) is offered for download. When its install completes,
					// the listener calls onItemClick again with the same arguments, which then
					// checks the next plugin, until the chat screen can open.
					if(vesion.equals("")){
							ZenlaViaDownloadDialog alert2 = new ZenlaViaDownloadDialog((Activity) mContext, R.style.DataDialog,"悦读电子书聊天插件",installapk, new ZenlaViaDownloadDialog.InstallCompleteListener() {
								
								@Override
								public void onClick(View v) {
									if(v == ZenlaViaDownloadDialog.tv_install_complete){
										ShakeFriendsResultActivity.this.onItemClick(parent, view, position, id);
									}
								}
							});
							alert2.show();
						}else if(vesion2.equals("")){
							ZenlaViaDownloadDialog alert2 = new ZenlaViaDownloadDialog((Activity) mContext, R.style.DataDialog,"悦读电子书扫码插件",installapk2, new ZenlaViaDownloadDialog.InstallCompleteListener() {
								
								@Override
								public void onClick(View v) {
									if(v == ZenlaViaDownloadDialog.tv_install_complete){
										ShakeFriendsResultActivity.this.onItemClick(parent, view, position, id);
									}
								}
							});
							alert2.show();
						}else if(vesion3.equals("")){
							ZenlaViaDownloadDialog alert2 = new ZenlaViaDownloadDialog((Activity) mContext, R.style.DataDialog,"悦读电子书地图插件",installapk3, new ZenlaViaDownloadDialog.InstallCompleteListener() {
								
								@Override
								public void onClick(View v) {
									if(v == ZenlaViaDownloadDialog.tv_install_complete){
										ShakeFriendsResultActivity.this.onItemClick(parent, view, position, id);
									}
								}
							});
							alert2.show();
						}else{
							Intent intent5 = new Intent();
							// The chat screen is started by class name with this context, passing
							// the friend's id and name.
							intent5.setClassName(mContext, "com.alrovia.huanxin.SingleChat");
							intent5.putExtra("userID", bean.getId());
							intent5.putExtra("userName", bean.getName());
							intent5.putExtra("LEFT_TITLE", "返回");
							startActivityForResult(intent5, 1);
						}
				} catch (Exception e) {
					// Any exception while showing a dialog or starting the chat is only printed,
					// so the tap has no further effect.
					e.printStackTrace();
				}
				
				
				
				
			}else{
				DialogUtil.showToast(this, "您还没有登录，无法给对方发消息，请先到我的账户登录");
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			
		}
		
		
	}

	
	
	/**
	 * 列表项长按显示好友主界面 
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Needs the same login check as a tap; returning true consumes the long press.
		FriendBean bean = sameproductFriendBeans.get(position);
		if(null != bean){
			
			// Opening the profile needs a non-null, non-empty friend id.
			if(null != SharedUtil.getFriendId(mContext) && !SharedUtil.getFriendId(mContext).equals("")){
				Intent intent = new Intent(mContext , FriendDetail.class);
				intent.putExtra("friendid", bean.getId());
				intent.putExtra("userID", SharedUtil.getFriendId(mContext));
				intent.putExtra("headpic", bean.getPhoto());
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}else{
				DialogUtil.showToast(this, "您还没有登录，无法查看学友资料");
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
		}
		return true;
	}
	
	
	/**
	 * Drags the docked panel horizontally by raw screen X. prevX holds the last X, clamped so it
	 * never exceeds mWidth−TabWidth.
	 */
	private class MyTouchListener implements  View.OnTouchListener{
		int prevX,prevY;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			if(canDrager){
				LayoutParams par = (LayoutParams) ll_shakefriend_result.getLayoutParams();
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					prevX = (int) event.getRawX();
					if (prevX>mWidth-TabWidth){
						prevX = mWidth-TabWidth;
					}
					// Returning false on down lets the view's own touch handling run as well.
					handled = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float currentX = event.getRawX();
					if (currentX>mWidth-TabWidth){
						currentX = mWidth-TabWidth;
					}
					//x轴上，两侧滑动，中心位置为 x轴中点
					float xScale = ((float)((currentX-TabWidth)/(mWidth-(TabWidth * 2)))) ; 
				        
					
					Logger.i(TAG, "xScale : " + xScale);
					//x轴左侧滑动
					/**
					 * 距离左侧
					 */
					par.leftMargin += (int) currentX - prevX;
					/**
					 * 距离顶部
					 */
					TabHeight = (int) ((float) (mHeight - lvHeight) / 2f * xScale); 
					
					par.topMargin =  TabHeight  ;
					
					/**
					 * 主界面的高度
					 * 以listview为起始，上下均减掉NavHeight
					 */
					par.height = (int) (mHeight - (TabHeight * 2f)   + NavHeight  );
					
					prevX = (int) event.getRawX();
					if (prevX>mWidth-TabWidth){
						prevX = mWidth-TabWidth;
					}
					
					
					
					// Past the left limit the drag locks and the panel goes full screen. Past the
					// right limit it snaps back to docked. Otherwise the new params are applied to
					// all three views.
					if(par.leftMargin < TabWidth){
						/**
						 * 拖拽已经到了左侧界限，不再允许拖拽了,直到界面
						 */
						Logger.i(TAG, "OK 已经拖到位了，不能拖了");
						canDrager = false;
						dragCancel(par);
						dragDone();
					}else if(par.leftMargin > mWidth - TabWidth){
						/**
						 * 拖拽已经返回原始界限，不再允许向右拖拽了
						 */
						Logger.i(TAG, "到了原始状态，不能在往右拖了");
						initDragViewPosition();
					}else{
						ll_shakefriend_result.setLayoutParams(par);
						bt_shakefriend_mask.setLayoutParams(par);
						iv_shakefriend_bg.setLayoutParams(par);
					}
					handled = true;
					break;
				case MotionEvent.ACTION_UP:
					handled = true;
					
					// Lifting the finger before the left limit is reached returns the panel to the
					// dock, so a partial drag does not stay where it was left.
					if(canDrager && null != ll_frameLayoutParams){
						
						initDragViewPosition();
					}
					break;
					
				}
			}
			
			
			return handled;
			
		}
	}

	/**
	 * Fetches page 0 and appends any rows. The post step builds the adapter, or finishes the
	 * activity when the list is still empty.
	 */
	private void loadData(){
		
		new AsyncTaskUtils() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onPostExecute() {
				if(null != sameproductFriendBeans && !sameproductFriendBeans.isEmpty()){
					initAdapter();
				}else{
					finish();
				}
				isShow = true;
				
			}

			@Override
			public void doInBackground() {
				ArrayList<FriendBean> friends = reloadFriendBeans(ID, plat, PageIndex, PageSize);
				if( null != friends && !friends.isEmpty()){
					sameproductFriendBeans.addAll(friends);
				}
			}
		}.execute();
	}
	
	
	/**
	 * 滚动到底自动加载更多
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItem = firstVisibleItem + visibleItemCount ; 
		// Fires when the last visible row equals the number of rows in PageIndex+1 full pages:
		// with PageSize 20 and PageIndex 0, that is when row 20 is visible. A short page never
		// reaches the next multiple, so loading stops there.
		if (lastItem == (PageSize * (PageIndex + 1) )) {
			if(isShow && sameproductFriendBeans.size() != count){
				isShow = false; 
				new AsyncTaskUtils() {

					@Override
					public void onPreExecute() {
						
					}

					@Override
					public void onPostExecute() {
						// PageIndex advances only when the page has rows; an empty result leaves
						// it unchanged, so the same page is requested again at the next trigger.
						if( null != pageFriends && !pageFriends.isEmpty()){
							sameproductFriendBeans.addAll(pageFriends);
							PageIndex ++ ;
						}
						initAdapter();
						isShow = true;
					}

					// Carries the fetched page from doInBackground to onPostExecute.
					private ArrayList<FriendBean> pageFriends;

					@Override
					public void doInBackground() {
						pageFriends = reloadFriendBeans(ID, plat, PageIndex + 1, PageSize);
					}
				}.execute();
			}
		}
	}
	
	
	
	/** Set up topRight support Image*/
	private void setupTextViewImage(TextView tv , int resId){
		 // Embeds a drawable in the text through an img tag whose src is the resource id, which
		 // imageGetter then parses.
		 tv.setText("");
		 tv.append(Html.fromHtml("<img src='"+resId+"'/>", imageGetter,null));
	}
}
