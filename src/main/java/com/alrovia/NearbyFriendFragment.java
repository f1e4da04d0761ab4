/*
 * Shows nearby classmates on a Baidu map around the user's stored GPS position, with a radar
 * animation and looping sound for the first five seconds. onCreateView starts a background request
 * for friends near the stored coordinates. The results are posted to the main thread, which
 * converts each position to map coordinates, adds one marker per friend and installs the marker,
 * map-click and map-move listeners. Each friend marker's z-index is its index in list, so a
 * clicked marker can be mapped back to its FriendBean; the user's own marker uses 10000. Panning
 * more than 10 km, or tapping the come-back button, reloads the friends and redraws every marker.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.tk.util.DialogUtil;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.FriendBean;
import com.alrovia.hudong.FriendDetail;
import com.alrovia.hudong.SingleChat;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fragment for the nearby-classmates map; it is its own click listener for the header, the info
 * card and the list buttons.
 */
public class NearbyFriendFragment extends BaseFragment implements View.OnClickListener{

	View view;
	ImageView topLeft;
	TextView topTitle,tv_nearby_comeback,tv_nearby_list,top_right;
	private Handler handler;
	MapView myMapView = null;
	BaiduMap baiduMap;
	/**
	 * Set once the first batch of markers has been drawn; until then, map movement does not
	 * trigger a reload.
	 */
	boolean isMarkerShow = false;
	boolean isset = true;
	/**
	 * Distance in metres the map centre must move from center before friends are reloaded; it is
	 * compared with DistanceUtil.getDistance.
	 */
	int distance = 10000;
	int radius = 10;
	LatLng center ;
	LatLng mylocation;
	/**
	 * Z-index, and therefore list index, of the currently enlarged marker. The start value 10000
	 * matches no friend marker, so the first click always enlarges.
	 */
	int isBig =  10000;
	int num = 200;
	/**
	 * Markers whose icon was switched to the big variant; returnBig restores and removes only the
	 * entry at index 0.
	 */
	ArrayList<Marker> listmm = new ArrayList<Marker>();
	/**
	 * Stored user coordinates kept as strings, because they are hashed into the token and sent in
	 * the request as text.
	 */
	String longitude ;  
	String latitude ;   
	Activity mContext;
	RelativeLayout rl_map_send_message,rl_map_detail,rl_radar,rl_friendinfo,rl_sexandage;
	ImageView iv_photo,iv_radar,iv_sex,iv_location;
	TextView tv_location,tv_checklist;
	TextView tv_name,tv_disandtime,tv_age,tv_sign;
	LinearLayout ll_nearby_more;
	ArrayList<FriendBean> list;
	/**
	 * Friend from the last marker click; the detail and message buttons read its id and name.
	 */
	FriendBean tempbean;
	
	/**
	 * Small and big marker icons for sex codes 1, 2 and 0; onDestroy recycles all six.
	 */
	BitmapDescriptor bd_boy,bd_boy_big,bd_girl,bd_girl_big,bd_un,bd_un_Big;
	
	private MediaPlayer mediaPlayer = null;
    private MyProgressDialog pd;
    /**
     * True while ll_nearby_more is shown. It only flips 500 ms after a slide finishes.
     */
    boolean isShow = false;
	/**
	 * True while a slide animation is running; every toggle checks it so a second tap during the
	 * 500 ms is ignored.
	 */
	boolean Showing = false;
	private TranslateAnimation mHiddenTop;
	private TranslateAnimation mShowTop;
	  /**
	   * Zoom limits applied once friends load; the initial zoom of 15 lies inside this 14–19
	   * range.
	   */
	  private float max = 19;
	    private float min = 14;
	    
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up image options, the dialog, the saved location, the map SDK, the radar sound and
		// the marker icons, all before the view exists.
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Avatar options for sex 1: the male placeholder is shown while loading, for an empty URI
		// and on failure, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_man)
				.showImageForEmptyUri(R.drawable.head_man)
				.showImageOnFail(R.drawable.head_man)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		// Avatar options for sex 2, using the female placeholder.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_women)
				.showImageForEmptyUri(R.drawable.head_women)
				.showImageOnFail(R.drawable.head_women)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		// Avatar options for sex 0; the settings are the same as options2.
		options3 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_women)
				.showImageForEmptyUri(R.drawable.head_women)
				.showImageOnFail(R.drawable.head_women)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		 
		pd = new MyProgressDialog(mContext);
		// Read here so the first request and the map centre in onCreateView can use them;
		// onCreateView parses both with Double.parseDouble.
		latitude = SharedUtil.getLatitude(mContext);
		longitude = SharedUtil.getLongitude(mContext);
		// Runs before onCreateView inflates the layout that holds the MapView, because the SDK
		// must be initialised before a map view is created.
		SDKInitializer.initialize(mContext.getApplicationContext());
		// Bound to the main looper, so runnables posted from the worker threads can touch views
		// and the map.
		handler = new Handler(mContext.getMainLooper());	
		
		mediaPlayer = new MediaPlayer();
		// The raw sound is read through a descriptor with an offset and length, because a resource
		// inside the APK is not a standalone file.
		AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.radar_hold); 
		try {			
		     mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(), file.getLength()); 
		     file.close(); 
		     mediaPlayer.setVolume(0.7f, 0.7f);
		     mediaPlayer.prepare();	    
		 } catch (IOException ioe) { 
			 // If loading fails, the player is released and nulled; every later use checks for
			 // null, so the screen then runs silently.
			 mediaPlayer.release();
			 mediaPlayer = null;
		 } 
		if (mediaPlayer != null) {
		// After the first play ends, this restarts the sound and switches looping on. It keeps
		// going until the five-second timer in onCreateView calls stop.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {	
			@Override
			public void onCompletion(MediaPlayer arg0) {
				mediaPlayer.start();			
				mediaPlayer.setLooping(true);				
			}
		});
		mediaPlayer.start();
		}
		
		initbd();
	}
	
	/**
	 * Decodes the six marker icons once. Marker code compares icons by reference against these
	 * fields, so they must not be recreated.
	 */
	private void initbd(){
		bd_boy = BitmapDescriptorFactory.fromResource(R.drawable.boy);
		bd_boy_big = BitmapDescriptorFactory.fromResource(R.drawable.boy_big);
		bd_girl = BitmapDescriptorFactory.fromResource(R.drawable.girl);	
		bd_girl_big = BitmapDescriptorFactory.fromResource(R.drawable.girl_big);
   	 	bd_un = BitmapDescriptorFactory.fromResource(R.drawable.un);
   	 	bd_un_Big = BitmapDescriptorFactory.fromResource(R.drawable.un_big);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// Inflates the map screen; the root itself is also made clickable through this fragment.
		view = inflater.inflate(R.layout.baidumapshow,container,false);
		view.setOnClickListener(this);
		
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView)topView.findViewById(R.id.top_title);
		topTitle.setText("附近学友");
		topLeft = (ImageView)topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		top_right = (TextView)topView.findViewById(R.id.top_right);
		top_right.setText("···");
		top_right.setTextSize(22);
		// Stays hidden until the first request returns at least one friend.
		top_right.setVisibility(View.GONE);
		top_right.setOnClickListener(this);		
		
		rl_map_send_message = (RelativeLayout)view.findViewById(R.id.rl_map_send_message);
		rl_map_send_message.setOnClickListener(this);
		rl_map_detail = (RelativeLayout)view.findViewById(R.id.rl_map_detail);
		rl_map_detail.setOnClickListener(this);
		rl_radar = (RelativeLayout)view.findViewById(R.id.rl_radar);
		rl_friendinfo = (RelativeLayout)view.findViewById(R.id.rl_friendinfo);
		rl_friendinfo.setOnClickListener(this);
		tv_nearby_list = (TextView)view.findViewById(R.id.tv_nearby_list);
		tv_nearby_list.setOnClickListener(this);
		tv_nearby_comeback = (TextView)view.findViewById(R.id.tv_nearby_comeback);
		tv_nearby_comeback.setOnClickListener(this);
		tv_name = (TextView)view.findViewById(R.id.tv_friendname);
		tv_disandtime = (TextView)view.findViewById(R.id.tv_disandtime);
		tv_age = (TextView)view.findViewById(R.id.tv_age);
		rl_sexandage = (RelativeLayout)view.findViewById(R.id.rl_sexandage);
		iv_sex = (ImageView)view.findViewById(R.id.iv_sex);
		
		tv_location = (TextView)view.findViewById(R.id.tv_location);
		iv_photo = (ImageView)view.findViewById(R.id.iv_photo);
		iv_location = (ImageView)view.findViewById(R.id.iv_location);
		iv_radar = (ImageView)view.findViewById(R.id.iv_radar);
		ll_nearby_more = (LinearLayout)view.findViewById(R.id.ll_nearby_more);
		 // Slides the more panel up by its own height over 500 ms; mShowTop below runs the reverse
		 // move, from -1 to 0.
		 mHiddenTop = new TranslateAnimation(
				 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		            0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, -1.0f);
		 mHiddenTop.setDuration(500);
		 mShowTop = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		            0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f);
			mShowTop.setDuration(500);
		// Spins the radar about its centre for one second per turn; a repeat count of 10 gives 11
		// turns, about 11 s, while the radar layer is hidden after 5 s.
		Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(10);
	    LinearInterpolator lir = new LinearInterpolator();  
	    rotateAnimation.setInterpolator(lir);  
	    iv_radar.startAnimation(rotateAnimation); 
		
		tv_sign = (TextView)view.findViewById(R.id.tv_sign);
		tv_checklist = (TextView)view.findViewById(R.id.tv_checklist);
		tv_checklist.setOnClickListener(this);
		//获取附近学友并在地图上标记
		
    	Runnable mRunnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					// Only the first page is requested; num caps how many friends come back.
					int pageIndex = 0;
					// Token is the 32-character MD5 of a fixed pattern built from the longitude
					// and latitude. The same pattern is rebuilt for each request, with whatever
					// coordinates that request sends.
					String token = MD5Util.md5To32("ByPosition_" + longitude + "_" + latitude + "_scxuexi");
					
					String userID = SharedUtil.getFriendId(mContext);
					// Both coordinate pairs are the stored position here, because on first load
					// the search point and the user's point are the same.
					String resurt = NetUtil.getFriendsByPosition(mContext,longitude, latitude, longitude, latitude, String.valueOf(radius), String.valueOf(pageIndex), String.valueOf(num), token, userID);
					list = ParserJson.getFriendsParser(resurt);
					
					// The result reaches the map on the main thread. onCreateView also runs on
					// that thread, so this runnable cannot start before baiduMap and center are
					// assigned below.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							try {
								//标记可放大最大值
								baiduMap.setMaxAndMinZoomLevel( max, min );
								//获取标记List
								if(list!=null && list.size()>0){
									top_right.setVisibility(View.VISIBLE);
					                // Friend positions arrive as GPS coordinates and are converted
					                // to the map's coordinate system before the markers are
					                // placed.
					                CoordinateConverter converter  = new CoordinateConverter();
						    		converter.from(CoordinateConverter.CoordType.GPS);
						    		
					                for(int i=0;i<list.size();i++)
					                {
	
					                	FriendBean fb = list.get(i);
										LatLng location = new LatLng(fb.getLat(),fb.getLng());									
										// One converter is reused: each coord call replaces its
										// input before convert.
										converter.coord(location);
										LatLng ll = converter.convert();
							    		MarkerOptions mo = new MarkerOptions();
						            	// A sex value other than 0, 1 or 2 sets no icon on the
						            	// marker.
						            	if(fb.getSex()==1)
						            		mo.icon(bd_boy);
						            	else if(fb.getSex()==0)
						            		mo.icon(bd_un);
						            	else if(fb.getSex()==2)
						            		mo.icon(bd_girl);
								    	 			    		
							    		    MarkerOptions oo = mo		
							    		    		.position(ll);
							    		        oo.perspective(false);
	
							    			// The z-index is the list index. This is how the click
							    			// listener finds the friend, and how it tells friends
							    			// apart from the own-position marker at 10000.
							    			baiduMap.addOverlay(oo).setZIndex(i);
									
					                }
								}
						    	// Set even when the list is empty, so panning can still load
						    	// friends later.
						    	isMarkerShow = true;
								baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
									public boolean onMarkerClick(Marker marker) {
										// z-index to list index: values below 10000 are friends;
										// the own marker at 10000 is ignored.
										int i = marker.getZIndex();
										if(i<10000){
											tempbean = list.get(i);
											rl_friendinfo.setVisibility(View.VISIBLE);
											tv_name.setText(list.get(i).getName());
											tv_disandtime.setText(list.get(i).getDistance()+" | "+list.get(i).getLogintime());
											tv_age.setText(String.valueOf(list.get(i).getAge()));
											// Returns true only when a different marker is clicked
											// than the enlarged one; only then is the big icon
											// applied below.
											boolean isB = returnBig(i);
												
											//photo
											if(list.get(i).getSex()==0){
												iv_sex.setVisibility(View.GONE);
												
												mImageLoader.displayImage(list.get(i).getPhoto(), iv_photo, options3, animateFirstListener);
												rl_sexandage.setBackgroundResource(R.drawable.corners_bg_gray);
												if(isB)
													marker.setIcon(bd_un_Big);
											}
											else if(list.get(i).getSex()==1){
												iv_sex.setVisibility(View.VISIBLE);
												iv_sex.setImageResource(R.drawable.manmark);
												rl_sexandage.setBackgroundResource(R.drawable.corners_bg_blue);
												mImageLoader.displayImage(list.get(i).getPhoto(), iv_photo, options, animateFirstListener);
												if(isB)
													marker.setIcon(bd_boy_big);
											}
											else if(list.get(i).getSex()==2){
												iv_sex.setVisibility(View.VISIBLE);
												iv_sex.setImageResource(R.drawable.womenmark);
												rl_sexandage.setBackgroundResource(R.drawable.corners_bg_red);
												mImageLoader.displayImage(list.get(i).getPhoto(), iv_photo, options2, animateFirstListener);
												if(isB)
													marker.setIcon(bd_girl_big);
											}
											
											// Remembers the marker so returnBig can shrink it on
											// the next click. isBig is then set to this marker's
											// z-index again.
											listmm.add(marker);
											isBig = marker.getZIndex();
											
										//createloc
											if(!list.get(i).getLocation().equals("")){
												tv_location.setText(list.get(i).getLocation());
												iv_location.setVisibility(View.VISIBLE);
											}
											else{
												tv_location.setText("");
												iv_location.setVisibility(View.INVISIBLE);
											}
											//checksign
											if(list.get(i).getSign().equals("")){
												tv_sign.setText("这个人很懒，什么也没写。");
												tv_sign.setTextColor(getResources().getColor(R.color.gray));
											}
											else{
												tv_sign.setText(list.get(i).getSign());
												tv_sign.setTextColor(getResources().getColor(R.color.black));
											}}
										// Returning true marks the click as handled by this
										// listener.
										return true;
									}
								});
								
								
								//地图被点击事件
								baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {	
									// POI taps are not handled here.
									public boolean onMapPoiClick(MapPoi arg0) {
										return false;
									}
									// A tap on empty map closes the info card, shrinks the
									// enlarged marker and slides the more panel away if it is
									// open.
									public void onMapClick(LatLng arg0) {
										rl_friendinfo.setVisibility(View.GONE);
										// -1 matches no marker, so returnBig restores the enlarged
										// icon and clears isBig; the same marker then enlarges
										// again on its next click.
										returnBig(-1);
										if(isShow&&(!Showing))
										{
											Showing = true;
											ll_nearby_more.startAnimation(mHiddenTop);
											ll_nearby_more.setVisibility(View.GONE);
											handler.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													Showing = false;
													isShow = false;
												}
											}, 500);									
										}
										
										
										
									}
								});
								
								//地图移动和放大
								baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
									@Override
									public void onMapStatusChangeStart(MapStatus arg0) {		        		
						        	}
									@Override
									public void onMapStatusChangeFinish(MapStatus arg0) {
						        	}
									@Override
									public void onMapStatusChange(MapStatus arg0) {
										// Any map movement closes an open more panel, using the
										// same guarded slide as a map tap.
										if(isShow&&(!Showing))
										{
											Showing = true;
											ll_nearby_more.startAnimation(mHiddenTop);
											ll_nearby_more.setVisibility(View.GONE);
											handler.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													Showing = false;
													isShow = false;
												}
											}, 500);									
										}
										LatLng ll =arg0.target; 
										// center only changes when a reload starts, so the
										// distance builds up from the last reload point. For
										// example, panning 12 km from it reloads; 8 km does not.
										if(DistanceUtil.getDistance(center,ll)>distance&&isMarkerShow){
											center = ll;
											//清空标记，显示新的标记
											if(!pd.isShowing())
								            pd = pd.show(mContext, "扫描更多好友信息...", false, null);
											// Network work runs off the main thread; map changes
											// are sent back through runOnUiThread.
											new Thread(new Runnable() {
												public void run() {
													// The token and the first coordinate pair use the
													// new map centre. The second pair stays at the
													// stored user position.
													String token = MD5Util.md5To32("ByPosition_" + String.valueOf(center.longitude) + "_" + String.valueOf(center.latitude) + "_scxuexi");
													
													String userID = SharedUtil.getFriendId(mContext);
													String resurt = NetUtil.getFriendsByPosition(mContext,String.valueOf(center.longitude), String.valueOf(center.latitude), longitude, latitude, String.valueOf(radius), "0", String.valueOf(num), token, userID);
													// A response is used only if it contains "userBases"
													// after its first character; otherwise the old
													// markers remain.
													if(resurt!=null&&resurt.indexOf("userBases")>0){
														mContext.runOnUiThread(new Runnable(){
									                        public void run(){										                        	
									                        	// Replacing list also changes what marker z-indexes
									                        	// point to; this is safe because the map is cleared
									                        	// and redrawn from the new list.
									                        	list = null;
									            				list = ParserJson.getFriendsParser(resurt);
									            				if(list!=null&&list.size()>0){
									            					//清空地图，重新设定标记							    		    		
									            		    		CoordinateConverter converter  = new CoordinateConverter();
									            		    		converter.from(CoordinateConverter.CoordType.GPS);
									            		    		
									            		    		//定制标记
																	LatLng lng = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));		
																	// The own position is converted again because
																	// baiduMap.clear removes the own marker as well as
																	// the friend markers.
																	converter.coord(lng);
																	LatLng desLatLng = converter.convert();
																	mylocation = desLatLng;
																	// Clears every overlay, including the enlarged
																	// marker still held in listmm.
																	baiduMap.clear();
									            		    		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.myll);
									            			    	MarkerOptions oo = new MarkerOptions().icon(bd)
									            			    		    		.position(mylocation);		    		
									            			    				// The own marker gets 10000 again so the click
									            			    				// listener skips it.
									            			    				baiduMap.addOverlay(oo).setZIndex(10000);
									            			    			
									            		    		for(int i=0;i<list.size();i++){
									            		    			
									            		    			FriendBean fb = list.get(i);
									            						LatLng location = new LatLng(fb.getLat(),fb.getLng());									
									            						converter.coord(location);
									            						LatLng ll = converter.convert();
									            			    		MarkerOptions mo = new MarkerOptions();
									            			    		if(fb.getSex()==1)
									            		            		mo.icon(bd_boy);
									            		            	else if(fb.getSex()==0)
									            		            		mo.icon(bd_un);
									            		            	else if(fb.getSex()==2)
									            		            		mo.icon(bd_girl);
									            		    		mo.position(ll);
									            		    		// Reloaded markers use perspective(true); the first
									            		    		// load uses false.
									            		    		mo.perspective(true);
									            		    		
									            			    	// The z-index is again the list index within the new
									            			    	// list.
									            			    	baiduMap.addOverlay(mo).setZIndex(i);
									            			    	
									            			    			
									            		    		}
									            				}
								                        	
									                        }});
														
														
													}
													// Runs whether or not the response was accepted, so
													// the progress dialog always closes.
													mContext.runOnUiThread(new Runnable(){
								                        public void run(){
								                       	if(pd.isShowing())
								    					pd.dismiss();
								                           	
								                        }});
												}
											}).start();
											
										}							
						        	}
								});
								
								
								
								
								
							} catch (Exception e) {
								// Any error while drawing or installing listeners is only printed;
								// the map stays as it is.
								e.printStackTrace();
							}
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// First friend request; it runs in parallel with the radar timer below.
		new Thread(mRunnable).start();
		
		Runnable mRunnable2 = new Runnable() {		
			@Override
			public void run() {
				try {					
					// Keeps the radar overlay and sound for five seconds. If interrupted, it stops
					// sleeping early and still hides the radar.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}					
				handler.post(new Runnable() {					
					@Override
					public void run() {
						// Ends the intro: hides the radar layer, changes the title and stops the
						// looping sound.
						rl_radar.setVisibility(View.GONE);
						topTitle.setText("雷达扫描附近学友");
			        	if (mediaPlayer != null)
			        		mediaPlayer.stop();
					}
				});
			}
		};
		new Thread(mRunnable2).start();
		
		//MapView
	    	// 获取控件
			myMapView = (MapView) view.findViewById(R.id.bmapView);
			
		
			// 设置放大缩小显示
			myMapView.showZoomControls(true);
			// 获取所有子view
			int childCount = myMapView.getChildCount();
			// Makes every ImageView child of the MapView visible; these are taken to be the zoom
			// buttons.
			for (int i = 0; i < childCount; i++) {
				View child = myMapView.getChildAt(i);
				if (child instanceof ImageView) {// 判断view 为 imageView
					ImageView zoom = (ImageView) child;
					// 设置控件显示
					 zoom.setVisibility(View.VISIBLE);
				}
			}
		    // baiduMap is assigned here, before the posted result runnable can run on this thread.
		    baiduMap = myMapView.getMap();
		    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            //设定地图中心点；
            CoordinateConverter converter  = new CoordinateConverter();
    		// The stored position is converted from GPS in the same way as the friend positions,
    		// so that all markers line up.
    		converter.from(CoordinateConverter.CoordType.GPS);  		
    		LatLng lng = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));		
			converter.coord(lng);
	  		LatLng desLatLng = converter.convert();  		

    		// center is the reference point for the 10 km reload check; mylocation is where the
    		// own marker is drawn.
    		center = desLatLng;
    		mylocation = desLatLng;
			// Opens at zoom 15 on the user.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(desLatLng, 15);	
			baiduMap.animateMapStatus(u);
			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.myll);
			MarkerOptions oo = new MarkerOptions().icon(bd)
					.position(desLatLng);
			// Own-position marker at z-index 10000, which is outside the range of friend list
			// indexes.
			baiduMap.addOverlay(oo).setZIndex(10000);
		
		return view;
	}	
	
	   /**
	    * Shrinks the previously enlarged marker and records i as the new one. It returns false
	    * when i is already enlarged, so a repeat click changes nothing. Example: isBig 10000 and
	    * click on 3 gives true, and isBig becomes 3; a second click on 3 gives false.
	    */
	   private boolean returnBig(int i){
		   boolean isB = false; 
		   if(isBig==i){
				isB = false;
			}
			else{
				// Only the oldest stored marker is restored, by comparing its current icon with
				// the three big descriptors.
				if(listmm!=null&&listmm.size()>0){
					if(listmm.get(0).getIcon()==bd_boy_big)
						listmm.get(0).setIcon(bd_boy);	
					if(listmm.get(0).getIcon()==bd_girl_big)
						listmm.get(0).setIcon(bd_girl);
					if(listmm.get(0).getIcon()==bd_un_Big)
						listmm.get(0).setIcon(bd_un);	
					// The restored marker is dropped whether or not one of its icons matched.
					listmm.remove(0);
				}
				
				// Updated even for -1, which then acts as "nothing enlarged".
				isBig = i;
				isB = true;
			}
		   return isB;
	   }
	    
      @Override
  public void onResume() {
      super.onResume();
      // The MapView must get the fragment's resume, pause and destroy calls to manage its
      // rendering.
      myMapView.onResume();
     
      } 

  @Override
  public void onDestroy() {
     super.onDestroy();
	  myMapView.onDestroy();
     // Releases the player and nulls it; other code checks for null before touching it.
     if (mediaPlayer != null) {
    	 mediaPlayer.release();
    	 mediaPlayer = null;
     }
     // 回收 bitmap 资源
     if (bd_boy != null) {
    	 bd_boy.recycle();
    	 bd_boy = null;
     }
     if (bd_boy_big != null) {
    	 bd_boy_big.recycle();
    	 bd_boy_big = null;
     }
     if (bd_girl != null) {
    	 bd_girl.recycle();		
    	 bd_girl = null;
     }
     if (bd_girl_big != null) {
    	 bd_girl_big.recycle();		
    	 bd_girl_big = null;
     }
     if (bd_un != null) {
    	 bd_un.recycle();
    	 bd_un = null;
     }
     if (bd_un_Big != null) {
    	 bd_un_Big.recycle();		
    	 bd_un_Big = null;
     }

     
  }  
  
  @Override
public void onPause() {
      super.onPause();
      myMapView.onPause();
      }
  
  @Override
  public void onClick(View v) {
  	// Opens the friend's detail page; a non-null saved friend id is treated as logged in,
  	// otherwise a toast asks the user to log in first.
  	if(v==rl_map_detail){
			if(SharedUtil.getFriendId(mContext) != null)
			{
				Intent intent = new Intent(mContext,FriendDetail.class);
				// Uses the friend from the last marker click.
				intent.putExtra("friendid", tempbean.getId());	
				intent.putExtra("userID", SharedUtil.getFriendId(mContext));
				mContext.startActivity(intent);
			}
			else
			{
				DialogUtil.showToast(mContext, "您还没有登录，无法查看对方资料，请先到我的账户登录");
			}
			
		}
		else if(v==rl_map_send_message){
			if(SharedUtil.getFriendId(mContext) != null)
			{
				Intent intent = new Intent(mContext,SingleChat.class);
				// Opens a one-to-one chat with the clicked friend's id and name.
				intent.putExtra("userID", tempbean.getId());
                intent.putExtra("userName", tempbean.getName());
    			startActivity(intent);
			}
			else
			{
				DialogUtil.showToast(mContext, "您还没有登录，无法给对方发消息，请先到我的账户登录");
			}
			
		}
		else if(v==tv_checklist){
			// Adds the list view of the same friends on top of the map and puts it on the back
			// stack, so back returns to the map.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.nearby_realtabcontent,new FriendListFragment(this.list));
			ft.addToBackStack(null);
			ft.commit();
			
		}
		else if(v==topLeft){
			// Header back arrow goes through the base fragment's back handling.
			onFragmentBackPressed();
		}
		else if(v==top_right){
			// Toggles the more panel: hide when shown, show when hidden, and do nothing while a
			// slide is running.
			if(isShow&&(!Showing))
			{
				Showing = true;
				ll_nearby_more.startAnimation(mHiddenTop);
				ll_nearby_more.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Showing = false;
						isShow = false;
					}
				}, 500);
				
				
			}
			else if((!isShow)&&(!Showing)){
				// The panel becomes visible at once; isShow only becomes true after the 500 ms
				// slide.
				Showing = true;
				ll_nearby_more.startAnimation(mShowTop);
				ll_nearby_more.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Showing = false;
						isShow = true;
					}
				}, 500);
			}
			
		}
		else if(v==tv_nearby_list){
			// Same list screen as tv_checklist.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.nearby_realtabcontent,new FriendListFragment(this.list));
			ft.addToBackStack(null);
			ft.commit();	
		}
		else if(v==tv_nearby_comeback){
			// Returns to the user's own position: the progress dialog is shown only if it is not
			// already open.
			if(!pd.isShowing())
			pd = pd.show(mContext, "正在返回...", false, null);
			new Thread(new Runnable() {
				public void run() {
					// Reads the stored position again, so a location saved since onCreate is used
					// for both the search point and the user point.
					longitude = SharedUtil.getLongitude(mContext);  
					latitude = SharedUtil.getLatitude(mContext);  	
					String token = MD5Util.md5To32("ByPosition_" + longitude + "_" + latitude + "_scxuexi");
					
					String userID = SharedUtil.getFriendId(mContext);
					String resurt = NetUtil.getFriendsByPosition(mContext,longitude, latitude, longitude, latitude, String.valueOf(radius), "0", String.valueOf(num), token, userID);
					// Same "userBases" check as the pan reload; if it fails, the dialog closes and
					// the map is left as it is.
					if(resurt!=null&&resurt.indexOf("userBases")>0){
						mContext.runOnUiThread(new Runnable(){
	                        public void run(){										                        	
	                        	list = null;
	            				list = ParserJson.getFriendsParser(resurt);
	            				if(list!=null&&list.size()>0){
	            					//清空地图，重新设定标记							    		    		
	            		    		CoordinateConverter converter  = new CoordinateConverter();
	            		    		converter.from(CoordinateConverter.CoordType.GPS);
	            		    		
	            		    		//定制标记
									LatLng lng = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));		
									converter.coord(lng);
									LatLng desLatLng = converter.convert();
									mylocation = desLatLng;
									//平移
							        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mylocation, 15);	
							        // Moves the camera back to the user at zoom 15, then redraws
							        // all markers for the new list.
							        baiduMap.animateMapStatus(u);
							        
									// The clear also removes the own marker, which is added again
									// right after this.
									baiduMap.clear();
	            		    		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.myll);
	            			    	MarkerOptions oo = new MarkerOptions().icon(bd)
	            			    		    		.position(mylocation);		    		
	            			    				baiduMap.addOverlay(oo).setZIndex(10000);
	        				
	            		    		for(int i=0;i<list.size();i++){
	            		    			
	            		    			FriendBean fb = list.get(i);
	            						LatLng location = new LatLng(fb.getLat(),fb.getLng());									
	            						converter.coord(location);
	            						LatLng ll = converter.convert();
	            			    		MarkerOptions mo = new MarkerOptions();
	            			    		if(fb.getSex()==1)
	            		            		mo.icon(bd_boy);
	            		            	else if(fb.getSex()==0)
	            		            		mo.icon(bd_un);
	            		            	else if(fb.getSex()==2)
	            		            		mo.icon(bd_girl);
	            		    		mo.position(ll);
	            		    		mo.perspective(true);
	            		    		
	            			    	// Friend markers get their list index as z-index, as in every
	            			    	// other load.
	            			    	baiduMap.addOverlay(mo).setZIndex(i);
	            			    	
	            			    			
	            		    		}
	            				}
                        	
	                        }});
						
					}
					// Closes the dialog on both paths once the request finishes.
					mContext.runOnUiThread(new Runnable(){
                        public void run(){
                       	if(pd.isShowing())
    					pd.dismiss();
                           	
                        }});
				}
			}).start();
																
		}
  }
}
