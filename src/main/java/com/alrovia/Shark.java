/*
 * Runs a shake screen with two modes: in mode 0 a strong shake asks the server for a nearby fellow
 * learner, and in mode 1 it asks for a discounted product and spends one of a per-day allowance.
 * The accelerometer callback detects the shake, shows a GameView waiting overlay and starts a
 * worker thread. That worker stores a successful JSON reply in tempjson on the UI thread. A later
 * sensor event that finds the overlay ready hands the reply to startAction, which fills either the
 * person card or the product card. shakeCount, startflag, tempjson and sharkSeq are shared between
 * the sensor callback, the worker threads and delayed UI runnables, and the delayed resets are
 * what reopen the screen for the next shake. onClick switches modes, toggles the menus and routes
 * the result button to login, payment, a free claim or the product view.
 */
package com.alrovia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.hudong.FriendDetail;
import com.alrovia.hudong.GameView;
import com.alrovia.hudong.SharkList;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as accelerometer listener in onResume and as click listener for most views, so
 * onSensorChanged and onClick are the two entry points for all user input; everything else runs
 * from them, from worker threads or from delayed runnables posted to views.
 */
public class Shark extends Activity implements SensorEventListener,View.OnClickListener{
	
	/**
	 * Set to the current instance in onCreate; the worker threads use it for runOnUiThread, toasts
	 * and preference access, and being public static it is reachable from other classes as well.
	 */
	public static Activity mContext;

	/**
	 * Filled by startAction from the latest reply: in mode 0 with the course parsed alongside the
	 * friend, in mode 1 with the shaken product; the result button in onClick reads its plat, id,
	 * name and price.
	 */
	private ProductBean pbean;
	/**
	 * Friend from the latest mode-0 reply; a click on the person card does nothing while it is
	 * null.
	 */
	private FriendBean fbean;

	private TextView tv_shake_share;
	private TextView tv_shake_list;
	private TextView tv_shake_times;
	private TextView tv_power;
	private TextView tv_discount;
	private TextView tv_price;
	private TextView tv_price_shake;
	private TextView tv_learning;
	private TextView tv_friendname;
	private TextView tv_disandtime;
	private TextView tv_location;
	private TextView tv_age;
	private TextView tv_sign;
	private TextView tv_share_cancer;
	private LinearLayout ll_book_view;
	private LinearLayout ll_people_view;
	private LinearLayout ll_shake_more;
	private LinearLayout ll_share_more;
	private ImageView iv_sex;
	private ImageView iv_photo;
	private ImageView iv_location;
	private ImageView iv_people;
	private TextView tv_shakepeople;
	private TextView tv_shakebook;
	private ImageView iv_book;
	private RelativeLayout rl_shake_book;
	private RelativeLayout rl_shake_people;
	private TextView sharkresult_bookname;
	private RelativeLayout rl_weixin_share;
	private RelativeLayout rl_friend_share;
	private RelativeLayout rl_qzone_share;
	private RelativeLayout rl_qq_share;
	private RelativeLayout rl_message_share;
	private RelativeLayout rl_sina_share;
	private RelativeLayout rl_shark_result_user;
	private TranslateAnimation mShowBottom;
	private TranslateAnimation mHiddenBottom;
	private ImageView iv_star_01;
	private ImageView iv_star_02;
	private ImageView iv_star_03;
	private ImageView iv_star_04;
	private ImageView iv_star_05;
	private TranslateAnimation rl_hidePeople;
	private TranslateAnimation rl_showPeople;
	private TranslateAnimation rl_showProduct;
	private TranslateAnimation rl_hideProduct;
	private LinearLayout ll_main_view;
	private String imgPath;
	private RelativeLayout ll_shark_wait;
	private RelativeLayout rl_sexandage;
	private TextView tv_sharkresult_getfree;
	private LinearLayout ll_shark_result_people;
	private LinearLayout ll_shark_result_product;
	private FrameLayout fl_shark_result_product;
	/**
	 * Cleared right before the pay screen is started, so onActivityResult relabels the result
	 * button only if something sets it to true while that screen is open.
	 */
	public static boolean isBuy=false;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	/**
	 * Time of the last accelerometer sample that passed the 100 ms throttle; it starts at 0, so
	 * the first sample always passes with a very large interval and a near-zero speed.
	 */
	private long mLastUpdateTime;
	/**
	 * Counts above-threshold samples since the last reset; only the sample that finds it at 0
	 * starts a request, so any nonzero value keeps further shakes from starting another one until
	 * a failure or delayed reset sets it back to 0.
	 */
	private int shakeCount = 0;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Discounted price computed in startAction from the product price and the discount level.
	 */
	private double price_shake;
	/**
	 * 0 selects the fellow-learner search and 1 the product search; only the two tab clicks in
	 * onClick change it, and each only when it holds the other value.
	 */
	private int state = 0;
	private GameView gview;
	/**
	 * Successful reply waiting to be shown; null means nothing has been stored yet, and both the 5
	 * s timeout runnables and the sensor callback test it for null.
	 */
	private String tempjson;
	/**
	 * Set when startAction is launched so later sensor events do not launch it again for the same
	 * reply; cleared together with tempjson by the delayed resets.
	 */
	private boolean startflag = false;
	private String peopletext = "正在搜寻\r\n跟您一起学习的示例学友...";
	private String booktext = "正在搜寻优惠的产品...";
	private ImageView sharkresult_bookface_bg;
	private ImageView sharkresult_book_face;
	/**
	 * Comma-separated ids of locally downloaded items, built by getMyBook only when no friend id
	 * is stored and otherwise left empty; it is sent with both shake requests.
	 */
	private String pids;
	private String userID;
	/**
	 * Image display settings differ only in placeholder, scaling and displayer: options for book
	 * covers, options2 and options3 for other product covers, and options4 to options6 for avatars
	 * with 20-pixel rounded corners chosen by the friend's sex value.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private DisplayImageOptions options4;
	private DisplayImageOptions options5;
	private DisplayImageOptions options6;
	/**
	 * Product shakes left today, read from preferences by user id and date; a product shake is
	 * refused while it is 0 or less, and startAction decrements and saves it.
	 */
	private int allow;
    private MyProgressDialog pd;
    private TextView topTitle;
    private TextView topRight;

	/**
	 * Slides the result card down from two of its own heights above its place over 1 s; used for
	 * both the person and the product card.
	 */
	private TranslateAnimation mShowTop;

	/**
	 * ShowTop and HideTop slide the top menu in and out over 500 ms, the same delay after which
	 * onClick clears Showing.
	 */
	private TranslateAnimation ShowTop;

	private TranslateAnimation HideTop;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 72 is the request code used when the pay screen is launched; the label is changed
		// through post so the update runs on the view's UI queue.
		if(requestCode==shakerequestCode&&isBuy){
			tv_sharkresult_getfree.post(new Runnable(){
				public void run(){
					tv_sharkresult_getfree.setText("购买成功，立即查看");
					tv_sharkresult_getfree.setTextColor(Color.GRAY);
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shark);
		
        // Must be assigned before the progress dialog and the preference calls below, which all
        // take mContext.
        mContext = this;
        
        pd=new MyProgressDialog(mContext);
        
        View topView = findViewById(R.id.top_view);

		// 设置顶部的颜色,并且显示文本
		topView.setBackgroundResource(R.color.redd);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("摇手机·找学友");

		// 设置左边的按钮
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		topRight = (TextView) topView.findViewById(R.id.top_right);
		topRight.setText("···");
		topRight.setTextSize(27);
		topRight.setVisibility(View.VISIBLE);
		topRight.setOnClickListener(this);
        
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		mediaPlayer = new MediaPlayer();

		// The match sound is loaded once and prepared synchronously; if an IOException occurs
		// mediaPlayer is left null and every later start is guarded by a null check, so results
		// still show, only without sound.
		AssetFileDescriptor sharkFile = getResources().openRawResourceFd(R.raw.shake_match);
		try {
			mediaPlayer.setDataSource(sharkFile.getFileDescriptor(), sharkFile.getStartOffset(), sharkFile.getLength());
			sharkFile.close();
			mediaPlayer.setVolume(0.7f, 0.7f);
			mediaPlayer.prepare();
		} catch (IOException e) {
			mediaPlayer = null;
		}


		 // Memory caching is off and disk caching on for every option set, so repeated covers and
		 // avatars are read back from disk rather than held as bitmaps.
		 options = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.book_default) 
		 .showImageForEmptyUri(R.drawable.book_default)
		 .showImageOnFail(R.drawable.book_default)
		 .cacheInMemory(false)
		 .cacheOnDisc(true)
		 .considerExifParams(true)
		 .displayer(new SimpleBitmapDisplayer())
		 .build();
		 
		 options2 = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.loading_img_befault) 
		 .showImageForEmptyUri(R.drawable.loading_img_befault)
		 .showImageOnFail(R.drawable.loading_img_befault)
		 .cacheInMemory(false)
		 .cacheOnDisc(true)
		 .considerExifParams(true)
		 .displayer(new SimpleBitmapDisplayer())
		 .build();
		 
		 options3 = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.examplepackage) 
		 .showImageForEmptyUri(R.drawable.examplepackage)
		 .showImageOnFail(R.drawable.examplepackage)
		 .cacheInMemory(false)
		 .cacheOnDisc(true)
		 .considerExifParams(true)
		 .displayer(new SimpleBitmapDisplayer())
		 .build();
		 
		 options4 = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.head_man) 
		 .showImageForEmptyUri(R.drawable.head_man)
		 .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		 .showImageOnFail(R.drawable.head_man)
		 .cacheInMemory(false)
		 .cacheOnDisc(true)
		 .considerExifParams(true)
		 .displayer(new RoundedBitmapDisplayer(20))
		 .build();
		 
		 options5 = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.head_women) 
		 .showImageForEmptyUri(R.drawable.head_women)
		 .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		 .showImageOnFail(R.drawable.head_women)
		 .cacheInMemory(false)
		 .cacheOnDisc(true)
		 .considerExifParams(true)
		 .displayer(new RoundedBitmapDisplayer(20))
		 .build();
		 
		 options6 = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.head_women) 
		 .showImageForEmptyUri(R.drawable.head_women)
		 .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		 .showImageOnFail(R.drawable.head_women)
		 .cacheInMemory(false)
		 .cacheOnDisc(true)
		 .considerExifParams(true)
		 .displayer(new RoundedBitmapDisplayer(20))
		 .build();
		 
         // RELATIVE_TO_SELF values are multiples of the view's own size: -2.0 on Y starts the card
         // two heights above its final place and 0.0 ends it there.
         mShowTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, -2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
         mShowTop.setDuration(1000);
         
         HideTop= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
         HideTop.setDuration(500);
         
         ShowTop= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
         ShowTop.setDuration(500);

         // mHiddenBottom and mShowBottom move the share panel one own height down and back over
         // 500 ms, matching the 500 ms flag reset in onClick.
         mHiddenBottom= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
         mHiddenBottom.setDuration(500);

         mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
         mShowBottom.setDuration(500);  
         
         // RELATIVE_TO_PARENT values move the tabs by a whole parent width: the product tab comes
         // in from the right and the people tab leaves to the left, both in 300 ms, the same delay
         // after which the changing lock is released.
         rl_showProduct = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                 Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
         rl_showProduct.setDuration(300);       
         
         rl_hideProduct= new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                 Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
         rl_hideProduct.setDuration(300);  
         
         rl_hidePeople= new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                 Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
         rl_hidePeople.setDuration(300);  
         
         rl_showPeople = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                 Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
         rl_showPeople.setDuration(300);
         
         // A null friend id is treated as logged out: userID becomes an empty string so the
         // preference keys and requests still get a string, and only in that case are locally
         // downloaded items collected into pids.
         userID=SharedUtil.getFriendId(mContext);
         pids="";
         if(userID==null){
        	 userID="";
        	 pids=getMyBook();
         }
         
         // The allowance is keyed by user id and today's date, so each new day reads a separate
         // counter.
         String date=TimeUtil.getDate("yyyy-MM-dd");
         allow=SharedUtil.getTimes(mContext,userID,date);
        
		// Runs after allow is read because initViews writes the allowance into tv_shake_times.
		initViews();
		
		initImagePath();
	}


	/**
	 * Binds every view used by the screen and registers this activity as click listener on the
	 * tabs, share targets, main area, person card, result button, list, share and cancel texts;
	 * onClick then tells them apart by identity.
	 */
	private void initViews() {
		ll_shark_wait=(RelativeLayout) findViewById(R.id.ll_shark_wait);
		rl_shake_people=(RelativeLayout) findViewById(R.id.rl_shake_people);
		rl_shake_people.setOnClickListener(this);
		rl_shake_book=(RelativeLayout) findViewById(R.id.rl_shake_book);
		rl_shake_book.setOnClickListener(this);
		rl_sexandage=(RelativeLayout) findViewById(R.id.rl_sexandage);
		rl_shark_result_user=(RelativeLayout) findViewById(R.id.rl_shark_result_user);
		rl_shark_result_user.setOnClickListener(this);
		rl_weixin_share=(RelativeLayout) findViewById(R.id.rl_weixin_share);
		rl_weixin_share.setOnClickListener(this);
		rl_friend_share=(RelativeLayout) findViewById(R.id.rl_friend_share);
		rl_friend_share.setOnClickListener(this);
		rl_qzone_share=(RelativeLayout) findViewById(R.id.rl_qzone_share);
		rl_qzone_share.setOnClickListener(this);
		rl_qq_share=(RelativeLayout) findViewById(R.id.rl_qq_share);
		rl_qq_share.setOnClickListener(this);
		rl_message_share=(RelativeLayout) findViewById(R.id.rl_message_share);
		rl_message_share.setOnClickListener(this);
		rl_sina_share=(RelativeLayout) findViewById(R.id.rl_sina_share);
		rl_sina_share.setOnClickListener(this);
		ll_main_view=(LinearLayout) findViewById(R.id.ll_main_view);
		ll_main_view.setOnClickListener(this);
		ll_shark_result_people=(LinearLayout) findViewById(R.id.ll_shark_result_people);
		ll_shark_result_product=(LinearLayout) findViewById(R.id.ll_shark_result_product);
		ll_book_view=(LinearLayout) findViewById(R.id.ll_book_view);
		ll_people_view=(LinearLayout) findViewById(R.id.ll_people_view);
		ll_shake_more=(LinearLayout) findViewById(R.id.ll_shake_more);
		ll_share_more=(LinearLayout) findViewById(R.id.ll_share_more);
		fl_shark_result_product=(FrameLayout) findViewById(R.id.fl_shark_result_product);
		tv_friendname=(TextView) findViewById(R.id.tv_friendname);
		tv_disandtime=(TextView) findViewById(R.id.tv_disandtime);
		tv_location=(TextView) findViewById(R.id.tv_location);
		tv_age=(TextView) findViewById(R.id.tv_age);
		tv_sign=(TextView) findViewById(R.id.tv_sign);
		tv_learning=(TextView) findViewById(R.id.tv_learning);
		tv_learning.setOnClickListener(this);
		tv_shakepeople=(TextView) findViewById(R.id.tv_shakepeople);
		tv_shakebook=(TextView) findViewById(R.id.tv_shakebook);
		sharkresult_bookname=(TextView) findViewById(R.id.sharkresult_bookname);
		tv_price_shake=(TextView) findViewById(R.id.tv_price_shake);
		tv_price=(TextView) findViewById(R.id.tv_price);
		tv_discount=(TextView) findViewById(R.id.tv_discount);
		tv_power=(TextView) findViewById(R.id.tv_power);
		tv_sharkresult_getfree=(TextView) findViewById(R.id.tv_sharkresult_getfree);
		tv_sharkresult_getfree.setOnClickListener(this);
		tv_shake_times=(TextView) findViewById(R.id.tv_shake_times);
		// Shows the allowance read in onCreate; startAction and the limit-reached reply rewrite
		// the same text later.
		tv_shake_times.setText("今天可以摇 "+String.valueOf(allow)+" 次");
		tv_shake_list=(TextView) findViewById(R.id.tv_shake_list);
		tv_shake_list.setOnClickListener(this);
		tv_shake_share=(TextView) findViewById(R.id.tv_shake_share);
		tv_shake_share.setOnClickListener(this);
		tv_share_cancer=(TextView) findViewById(R.id.tv_share_cancer);
		tv_share_cancer.setOnClickListener(this);
		iv_sex=(ImageView) findViewById(R.id.iv_sex);
		iv_photo=(ImageView) findViewById(R.id.iv_photo);
		iv_location=(ImageView) findViewById(R.id.iv_location);
		iv_people=(ImageView) findViewById(R.id.iv_people);
		iv_book=(ImageView) findViewById(R.id.iv_book);
		iv_star_01=(ImageView) findViewById(R.id.iv_star_01);
		iv_star_02=(ImageView) findViewById(R.id.iv_star_02);
		iv_star_03=(ImageView) findViewById(R.id.iv_star_03);
		iv_star_04=(ImageView) findViewById(R.id.iv_star_04);
		iv_star_05=(ImageView) findViewById(R.id.iv_star_05);
		sharkresult_bookface_bg=(ImageView) findViewById(R.id.sharkresult_bookface_bg);
		sharkresult_book_face=(ImageView) findViewById(R.id.sharkresult_book_face);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops accelerometer updates while the screen is not in front; onResume registers again.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the counter on resume lets the first strong shake after returning start a
		// request even if a delayed reset had not run yet.
		shakeCount=0;
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private double maxspeed = 0d;
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Samples closer than 100 ms to the last accepted one are dropped, and the timestamp only
		// moves on accepted samples, so the interval used in the speed formula is always at least
		// 100 ms.
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - mLastUpdateTime;
		if (timeInterval < 100) {
			return;
		}
		mLastUpdateTime = currentUpdateTime;
		int sensorType = (int) event.sensor.getType();
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];
			// The change is taken against the previous accepted sample, so a phone held still
			// gives deltas near zero whatever its orientation.
			float deltaX = x - mLastX;
			float deltaY = y - mLastY;
			float deltaZ = z - mLastZ;
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			// Speed is the length of the change vector divided by the interval in ms and scaled by
			// 10000; a change of 3 over 100 ms gives 3 / 100 * 10000 = 300, which is exactly at
			// the threshold and does not yet count.
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
					* deltaZ)
					/ timeInterval * 10000;

			if (speed > maxspeed)
				maxspeed = speed;

			if (speed > 300) {
              // Only the first above-threshold sample after a reset starts a request and shows the
              // overlay; later ones just increase shakeCount.
              if(shakeCount==0){
               String text;
            	if(state==0){
                text=peopletext;
                SharkPeople();
            	}else{
            	 // Only product mode checks the allowance; returning here skips the shakeCount
            	 // increment, so the counter stays 0 and each later strong shake is checked and
            	 // refused again.
            	 if(allow<=0){
            		 return;
            	 }
            	 text=booktext;
            	 SharkBook();
            	}
            	// A new GameView is added for every request and removed again by the timeout,
            	// failure or result paths; GameView.m is reset to 0 here because startAction later
            	// derives the discount from it.
            	ll_shark_wait.setVisibility(View.VISIBLE);
            	gview = new GameView(this, text);
            	ll_shark_wait.addView(gview);
            	gview.setOnClickListener(this); 			
			    GameView.m=0;
              }
              shakeCount++;
            }
			// Checked on every accepted sample, not only on shakes: once GameView.ismove is set
			// and a reply is stored, startAction runs only once per reply because startflag stays
			// true until a delayed reset.
			if(GameView.ismove&&!startflag){
				if(tempjson!=null){
					startflag=true;
					startAction();
				 }
			}
		}
	}

	/**
	 * Request generation counter: each request takes the incremented value and a timeout
	 * increments it again, so a reply is stored only if no newer request or timeout happened after
	 * it started.
	 */
	private int sharkSeq = 0;

	/**
	 * Sends the product request on a new thread and races it against a 5 s timeout posted to the
	 * overlay; results reach the UI only through runOnUiThread or posted runnables.
	 */
	private void SharkBook() {
		final int seq = ++sharkSeq;
		new Thread(new Runnable() {
			public void run() {
				// Posted from the worker thread but run on the UI thread; if nothing is stored
				// after 5 s it removes the overlay, shows a toast, bumps sharkSeq so a late reply
				// is dropped, and clears the shake state 1 s later, so strong shakes in that
				// second do not start a new request.
				ll_shark_wait.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(tempjson==null){
					    	 ll_shark_wait.removeView(gview);
					    	 ll_shark_wait.setVisibility(View.GONE);
   						     DialogUtil.showToast(mContext, "哎呀，运气不好，没有摇到结果");
   						     ll_shark_wait.postDelayed(new Runnable() {
								@Override
								public void run() {
									shakeCount=0; 
									maxspeed=0; 
									startflag=false;
									tempjson=null;
								}
							}, 1000);  
						sharkSeq++;
						}
					}
				}, 5000);
				
				// Blocking network call, which is why the method runs on its own thread; a null
				// reply leaves only the timeout to end the wait.
				final String json=NetUtil.SharkBook(mContext,userID,pids);
				
				// The reply is parsed only when "result" appears after its first character;
				// otherwise nothing is done and the timeout path applies.
				if (json!= null &&json.indexOf("result")>0) {
						  // code[0] of "1" means success, "0" means the server sent a message in
						  // code[1] for the toast, and any other value shows the generic error.
						  final String[] code=ParserJson.getCreateGroupResult(json);
							if(code[0].equals("1")){
								mContext.runOnUiThread(new Runnable() {
									public void run() {
										// A reply from an older request or one that already timed
										// out has a seq behind sharkSeq and is discarded.
										if(seq==sharkSeq){
											tempjson=json;
										}
									}
								});
							}else{
								// On failure the overlay is removed and all shake state cleared at
								// once, without the 1 s pause used after a timeout.
								mContext.runOnUiThread(new Runnable() {
									public void run() {
								    	 ll_shark_wait.removeView(gview);
								    	 ll_shark_wait.setVisibility(View.GONE);
								    	 shakeCount=0; 
								    	 maxspeed=0; 
								    	 startflag=false;
								    	 tempjson=null;
										if(code[0].equals("0")){
											DialogUtil.showToast(mContext, code[1]);
											// The limit-reached message zeroes the allowance and
											// saves it for today, so later product shakes are
											// refused before any request is sent.
											if(code[1].equals("已达今日上限，明天再摇吧")){
											   allow=0;
											   String date=TimeUtil.getDate("yyyy-MM-dd");
											   tv_shake_times.setText("今天可以摇 "+String.valueOf(allow)+" 次");
											   SharedUtil.updateTimes(mContext,allow,userID,date);
											}
										} else {
											PostResquest.showError(mContext);
										}
									}
								});
							}
				}
			}}).start();

	}

	/**
	 * Same request, timeout and sequence handling as SharkBook, but for people and with no
	 * allowance handling; the coordinates come from preferences on the worker thread.
	 */
	private void SharkPeople() {
		final int seq = ++sharkSeq;
		new Thread(new Runnable() {
			public void run() {
			    final String longitude =SharedUtil.getLongitude(mContext);  //获取经度值
	            final String latitude =SharedUtil.getLatitude(mContext);    //获取纬度值
	            
				ll_shark_wait.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(tempjson==null){
					    	 ll_shark_wait.removeView(gview);
					    	 ll_shark_wait.setVisibility(View.GONE);
    						 DialogUtil.showToast(mContext, "哎呀，运气不好，没有摇到结果");
    						 ll_shark_wait.postDelayed(new Runnable() {
								@Override
								public void run() {
									shakeCount=0; 
									maxspeed=0; 
									startflag=false;
									tempjson=null;
								}
							}, 1000);   
						sharkSeq++;
					}}
				}, 5000);
				
				// Blocking call on the worker thread; userID is empty and pids filled only when no
				// friend id was stored in onCreate.
				final String json=NetUtil.SharkPeople(mContext,userID,longitude,latitude,pids);
				
				if (json!= null &&json.indexOf("result")>0) {
					final String[] code=ParserJson.getCreateGroupResult(json);
					if(code[0].equals("1")){
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									if(seq==sharkSeq){
										tempjson=json;
									}
								}
							});
					}else{
							mContext.runOnUiThread(new Runnable() {
								public void run() {
							    	 ll_shark_wait.removeView(gview);
							    	 ll_shark_wait.setVisibility(View.GONE);
							    	 shakeCount=0; 
							    	 maxspeed=0; 
							    	 startflag=false;
							    	 tempjson=null;
									if(code[0].equals("0")){
										DialogUtil.showToast(mContext, code[1]);
									} else {
										PostResquest.showError(mContext);
									}
								}
							});
						}
					}			
				}

				}).start();

			}
	
	/**
	 * Consumes tempjson: with the overlay still shown it waits 3 s, then fills one result card,
	 * and 3 s after that clears the shared shake state, which is what lets the next shake start a
	 * request.
	 */
	private void startAction(){
		if(state==0){
			// The raw reply is saved under the user id immediately, before the delay and before
			// parsing.
			SharedUtil.saveMyPeople(mContext,userID,tempjson);
			ll_shark_wait.postDelayed(new Runnable(){
				public void run() {
					ll_shark_wait.removeView(gview);
				    ll_shark_wait.setVisibility(View.GONE);
					// Both beans come from the same reply: the friend for the card and the course
					// shown in its learning line.
					fbean=ParserJson.ShakeFriendSameTime(tempjson);
					pbean=ParserJson.ShakeFriendSameTime2(tempjson);
					if(fbean!=null){
				    if(mediaPlayer!=null) mediaPlayer.start(); 
					tv_friendname.setText(fbean.getName());
					tv_disandtime.setText(fbean.getDistance()+" | "+fbean.getLogintime());
					tv_age.setText(String.valueOf(fbean.getAge()));
					String ta="Ta";
					
					// The sex value picks the avatar option set and age colour: 0 hides the sex
					// icon, 1 and 2 show the male or female icon; any other value leaves icon and
					// photo as they were.
					if(fbean.getSex()==0){
						tv_age.setTextColor(Color.BLACK);
						iv_sex.setVisibility(View.GONE);
						mImageLoader.displayImage(fbean.getPhoto(), iv_photo, options6, animateFirstListener);
					}else if(fbean.getSex()==1){
						ta="他";
						tv_age.setTextColor(getResources().getColor(R.color.blue_man));
						iv_sex.setVisibility(View.VISIBLE);
						iv_sex.setImageResource(R.drawable.shake_man);
						mImageLoader.displayImage(fbean.getPhoto(), iv_photo, options4, animateFirstListener);
					}else if(fbean.getSex()==2){
						ta="她";
						tv_age.setTextColor(getResources().getColor(R.color.red_women));
						iv_sex.setVisibility(View.VISIBLE);
						iv_sex.setImageResource(R.drawable.shake_women);
						mImageLoader.displayImage(fbean.getPhoto(), iv_photo, options5, animateFirstListener);
					}
					
					// INVISIBLE rather than GONE keeps the icon's space, so the layout does not
					// shift when a friend has no location.
					if(!fbean.getLocation().equals("")){
				     tv_location.setText(fbean.getLocation());
				     iv_location.setVisibility(View.VISIBLE);
					}else{
					 tv_location.setText("");
					 iv_location.setVisibility(View.INVISIBLE);
					}
					if(fbean.getSign().equals("")){
						tv_sign.setText("这个人很懒，什么也没写。");
					}else{
					    tv_sign.setText(fbean.getSign());
				    }
					// The online prefix is added to whatever text was set above, e.g. an empty
					// sign becomes "[在线]" followed by the placeholder sentence.
					if(fbean.getOnline()==1){
					    tv_sign.setText("[在线]"+tv_sign.getText().toString());
					 }else{
				        tv_sign.setText("[离线]"+tv_sign.getText().toString());
					 }
					
					// ta is the pronoun chosen by the sex branch above, so the line reads with the
					// friend's pronoun, or "Ta" for sex 0.
					if(pbean!=null){
					tv_learning.setText(Html.fromHtml(ta+"正在学习“"+pbean.getName()+"”"));
				    }else{
				    tv_learning.setText(Html.fromHtml(ta+"还没有感兴趣的课程哦！"));
					}
					
					
					ll_shark_result_people.startAnimation(mShowTop);
					ll_shark_result_people.setVisibility(View.VISIBLE);
					// The reset is scheduled only when a friend was parsed, 3 s after the card is
					// shown.
					ll_shark_result_people.postDelayed(new Runnable() {
						@Override
						public void run() {
							shakeCount = 0;
							maxspeed = 0;
							startflag = false;
							tempjson = null;
						}
					}, 3000);
					}
				}
				}, 3000);
			
		}else{
			// The allowance is reloaded from preferences, decremented and saved here, before the 3
			// s delay and before the reply is parsed, so every shake that reaches this point is
			// charged.
			String date=TimeUtil.getDate("yyyy-MM-dd");
			allow=SharedUtil.getTimes(mContext,userID,date);
		    allow--;
		    SharedUtil.updateTimes(mContext,allow,userID,date);
			
			ll_shark_wait.postDelayed(new Runnable(){
			public void run() {
				ll_shark_wait.removeView(gview);
				ll_shark_wait.setVisibility(View.GONE);
				tv_shake_times.setText("今天可以摇 "+String.valueOf(allow)+" 次");
				pbean=ParserJson.ShakeProduct(tempjson);
				if(pbean!=null){
			    if(mediaPlayer!=null) mediaPlayer.start();
				sharkresult_bookname.setText("["+pbean.getType()+"]"+pbean.getName());
				
				// The first three types draw the cover into the background view with 15 dp top and
				// bottom padding under a frame image; the video type swaps roles, drawing the
				// cover into the front view with 40 dp bottom padding; other types leave both
				// images unchanged.
				if(pbean.getType().equals("3D电子书")){
					sharkresult_bookface_bg.setVisibility(View.VISIBLE);
					 int pd=15;
					 sharkresult_book_face.setPadding(0, 0, 0, 0);
				     sharkresult_bookface_bg.setPadding(0, DensityUtil.dip2px(mContext, pd),0, DensityUtil.dip2px(mContext, pd));
				    
					 mImageLoader.displayImage(pbean.getCover(), sharkresult_bookface_bg, options, animateFirstListener);
					 sharkresult_book_face.setImageResource(R.drawable.examplebookbg);
				}else if(pbean.getType().equals("3D题库")){
					sharkresult_bookface_bg.setVisibility(View.VISIBLE);
					 int pd=15;
					 sharkresult_book_face.setPadding(0, 0, 0, 0);
				     sharkresult_bookface_bg.setPadding(0, DensityUtil.dip2px(mContext, pd),0, DensityUtil.dip2px(mContext, pd));
				     
					 mImageLoader.displayImage(pbean.getCover(), sharkresult_bookface_bg, options2, animateFirstListener);
					 sharkresult_book_face.setImageResource(R.drawable.exampletkbg);
				}else if(pbean.getType().equals("考研全套")){
					sharkresult_bookface_bg.setVisibility(View.VISIBLE);
					 int pd=15;
					 sharkresult_book_face.setPadding(0, 0, 0, 0);
				     sharkresult_bookface_bg.setPadding(0, DensityUtil.dip2px(mContext, pd),0, DensityUtil.dip2px(mContext, pd));
					
					 mImageLoader.displayImage(pbean.getCover(), sharkresult_bookface_bg, options, animateFirstListener);
					 sharkresult_book_face.setImageResource(R.drawable.exampleqtbg);
				}else if(pbean.getType().equals("圣才视频")){
					sharkresult_bookface_bg.setVisibility(View.VISIBLE);
					 int pd=40;
					 sharkresult_bookface_bg.setPadding(0, 0, 0, 0);
					 sharkresult_book_face.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, pd));
					 
					 mImageLoader.displayImage(pbean.getCover(), sharkresult_book_face, options3, animateFirstListener);
					 sharkresult_bookface_bg.setImageResource(R.drawable.bg_3d_0008);
				}
				// The original price is drawn struck through next to the discounted one.
				tv_price.setText("原价：￥"+String.valueOf(pbean.getPrice()));
				tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
				
				// The discount level is half of GameView.m in integer division, capped at 10; e.g.
				// m = 9 gives 4, shown as "6折", while m = 25 gives 12, capped to 10.
				int discount=GameView.m/2;
				discount=discount>10?10:discount;
				getStarCount(discount);
				
				tv_discount.setText(String.valueOf(10-discount)+"折");
				
				// A level of 10 or a zero price makes the product free; the button label set here
				// is what onClick later tests to choose between buying and claiming.
				if(discount==10||pbean.getPrice()==0){
					   tv_discount.setText("免费");
					   tv_sharkresult_getfree.setText("立即领取");
					   tv_sharkresult_getfree.setTextColor(getResources().getColor(R.color.blue_free));
			    }else{
					   tv_sharkresult_getfree.setText("立即购买");
					   tv_sharkresult_getfree.setTextColor(getResources().getColor(R.color.red_buy));
			    }
				
				// E.g. price 50 with level 4 gives 50 * 6 / 10.0 = 30.0; with level 10 it is 0.0.
				price_shake=pbean.getPrice()*(10-discount)/10.0;
				
				tv_price_shake.setText("￥"+String.valueOf(price_shake));
				
				fl_shark_result_product.startAnimation(mShowTop);
				ll_shark_result_product.setVisibility(View.VISIBLE);
				
				// Any exception from the activity report is caught, so reporting cannot stop the
				// card from finishing.
				try{
				  String typeStr=String.valueOf(pbean.getPlat());
				  String bookId=String.valueOf(pbean.getBookid());
			      String trackId="5";
				  NetUtil.UserActive(typeStr,bookId,trackId,mContext);
				}catch(Exception e){
				  e.printStackTrace();
				}
				
				// Reset runs only when a product was parsed, 3 s after the card appears.
				fl_shark_result_product.postDelayed(new Runnable() {
					@Override
					public void run() {
						 shakeCount=0;
						 maxspeed=0; 
						 startflag=false;
					     tempjson=null;
					}
				}, 3000); 
			  }
			}
			}, 3000);
		 }
	}

	/**
	 * Maps the discount level to visible stars: 10 or more gives 5, 6 to 9 gives 4, 5 gives 3, 3
	 * or 4 gives 2 and anything lower gives 1; stars beyond the count are set GONE.
	 */
	private int getStarCount(int discount) {
		int starCount=1;
		if(discount>=10){
			starCount=5;
			iv_star_01.setVisibility(View.VISIBLE);
			iv_star_02.setVisibility(View.VISIBLE);
			iv_star_03.setVisibility(View.VISIBLE);
			iv_star_04.setVisibility(View.VISIBLE);
			iv_star_05.setVisibility(View.VISIBLE);
		}else if(discount>=6){
			starCount=4;
			iv_star_01.setVisibility(View.VISIBLE);
			iv_star_02.setVisibility(View.VISIBLE);
			iv_star_03.setVisibility(View.VISIBLE);
			iv_star_04.setVisibility(View.VISIBLE);
			iv_star_05.setVisibility(View.GONE);
		}else if(discount>=5){
			starCount=3;
			iv_star_01.setVisibility(View.VISIBLE);
			iv_star_02.setVisibility(View.VISIBLE);
			iv_star_03.setVisibility(View.VISIBLE);
			iv_star_04.setVisibility(View.GONE);
			iv_star_05.setVisibility(View.GONE);
		}else if(discount>=3){
			starCount=2;
			iv_star_01.setVisibility(View.VISIBLE);
			iv_star_02.setVisibility(View.VISIBLE);
			iv_star_03.setVisibility(View.GONE);
			iv_star_04.setVisibility(View.GONE);
			iv_star_05.setVisibility(View.GONE);
		}else{
			starCount=1;
			iv_star_01.setVisibility(View.VISIBLE);
			iv_star_02.setVisibility(View.GONE);
			iv_star_03.setVisibility(View.GONE);
			iv_star_04.setVisibility(View.GONE);
			iv_star_05.setVisibility(View.GONE);
		}
		return starCount;
	}
	
	/**
	 * Joins downloaded book ids with prefix 1_ and offline question-bank ids with prefix 3_, in
	 * that order, e.g. books 12 and 40 plus bank 7 give "1_12,1_40,3_7"; empty lists give "".
	 */
	private String getMyBook(){
		String pids = "";
		List<BookBean> list=DBAdapter.createDBAdapter(mContext).queryAllDown(SharedUtil.getUserKey(mContext));
		ArrayList<OffLineTikuBean> tlist = queryTkDown();
		
		for(int i=0;i<list.size();i++){
			BookBean bean=list.get(i);
			if(pids.equals("")){
			  pids="1_"+bean.getId();
			}else{
			  pids=pids+",1_"+bean.getId();
			}
		}
		
		for(int i=0;i<tlist.size();i++){
			OffLineTikuBean bean=tlist.get(i);
			if(pids.equals("")){
			  pids="3_"+bean.getQuestionID();
			}else{
			  pids=pids+",3_"+bean.getQuestionID();
			}
		}
		
		return pids;
	}
	private static final Uri OFFLINE_TIKU = Uri.parse("content://com.sc.tk.download.loader.DownloadProvider/offLine_tiku");
	private static final String AUTHORITY = "com.sc.tk.download.loader.DownloadProvider";
	private ContentResolver resolver;
	/**
	 * Reads offline question banks from the download content provider; any exception is printed
	 * and whatever rows were read before it are still returned, so failure yields a shorter or
	 * empty list, never null.
	 */
	private ArrayList<OffLineTikuBean> queryTkDown() {
		String selection;
		String[] selectionArgs;
		Cursor cursor = null;
		ArrayList<OffLineTikuBean> list = new ArrayList<OffLineTikuBean>();
		try {
			// Without a user key only rows with userID 0 are matched; with one, rows for 0 or the
			// question-bank user id are matched.
			if (SharedUtil.getUserKey(mContext) == null) {
				selection = "userID=?";
				selectionArgs = new String[] { "0" };
			} else {
				selection = "userID=? or userID=?";
				String realUserId;
				realUserId = SharedUtil.getTkUserId(mContext);
				selectionArgs = new String[] { "0", realUserId };
			}
			resolver = mContext.getContentResolver();
			cursor = resolver.query(OFFLINE_TIKU, null, selection,
					selectionArgs, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					OffLineTikuBean bean = new OffLineTikuBean();
					bean.setQuestionName(cursor.getString(
							cursor.getColumnIndex("questionName")));
					bean.setQuestionID(cursor.getString(
							cursor.getColumnIndex("questionID")));
					list.add(bean);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the cursor only if an exception skipped the close in the
			// loop path, avoiding a second close.
			if (cursor != null && (!cursor.isClosed()))
				cursor.close();
		}
		return list;
	}

	private float mLastX = 0;
	private float mLastY = 0;
	private float mLastZ = 0;

	private ImageLoader mImageLoader = ImageLoader.getInstance();//圖片加載工具
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();

	/**
	 * isShow records whether the top menu is open and Showing blocks further toggles during its
	 * 500 ms animation.
	 */
	private boolean isShow=false;
	private boolean Showing=false;
	/**
	 * Copies the raw test picture to external storage as test.png once; an existing file is kept,
	 * and any failure is logged and ignored.
	 */
	private void initImagePath() {
		imgPath = Environment.getExternalStorageDirectory() + "/test.png";
		try {
			File oldfile = new File(imgPath);
			if (!oldfile.exists()) {

				InputStream inStream = getResources().openRawResource(
						R.raw.testpic);
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(imgPath);
					byte[] buffer = new byte[1024];
					int byteread = 0; // 读取的字节数
					// Copies in 1024-byte chunks until read returns -1; both streams are closed in
					// the finally even if a write fails.
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				} finally {
					inStream.close();
					if (fs != null) {
						fs.close();
					}
				}
			}
		} catch (Exception e) {
			Logger.d("", "Problem copying file");
			e.printStackTrace();
		}
	}

	/**
	 * Lock that ignores tab clicks for 300 ms while the tab animations run.
	 */
	private boolean changing=false;
	/**
	 * Open state and animation lock for the bottom share panel, used like isShow and Showing.
	 */
	private boolean isBottomShow=false;
	private boolean BottomShowing=false;
	private ImageView topLeft;
	/**
	 * Request codes passed to startActivityForResult; only the pay code is checked in
	 * onActivityResult.
	 */
	private int shakerequestCode=72;
	private int loginrequestCode=73;
	@Override
	public void onClick(View v) {
		if(v==topLeft){
			finish();
		}else if(v==rl_shake_people){
			// The people tab only acts in people mode and moves to product mode; the book tab
			// below does the reverse, so repeated clicks on the same tab do nothing.
			if(state!=0){
				return;
			}
			if(!changing){
		    changing=true;
			ll_people_view.setVisibility(View.GONE);
			ll_book_view.setVisibility(View.VISIBLE);
			
			iv_people.setImageResource(R.drawable.shake_people);
			tv_shakepeople.setTextColor(Color.WHITE);
			iv_book.setImageResource(R.drawable.shake_book_choose);
			tv_shakebook.setTextColor(getResources().getColor(R.color.orgg));
			topTitle.setText("摇手机·抢优惠");
			
			rl_shake_people.startAnimation(rl_hidePeople);
			rl_shake_book.startAnimation(rl_showProduct);
			
			// The people tab is hidden at once while its slide-out runs; in the reverse switch it
			// is made visible only after the 300 ms slide-in.
			rl_shake_people.setVisibility(View.GONE);
			rl_shake_people.postDelayed(new Runnable() {
				@Override
				public void run() {
					changing=false;
				}
			}, 300);
			
			state=1;
			}
		}else if(v==rl_shake_book){
			if(state!=1){
				return;
			}
			
			if(!changing){
		    changing=true;
			ll_people_view.setVisibility(View.VISIBLE);
			ll_book_view.setVisibility(View.GONE);
			
			iv_people.setImageResource(R.drawable.shake_people_choose);
			tv_shakepeople.setTextColor(getResources().getColor(R.color.orgg));
			iv_book.setImageResource(R.drawable.shake_book);
			tv_shakebook.setTextColor(Color.WHITE);
			topTitle.setText("摇手机·找学友");
			
			rl_shake_book.startAnimation(rl_hideProduct);
			rl_shake_people.startAnimation(rl_showPeople);
			
			
			rl_shake_people.postDelayed(new Runnable() {
				@Override
				public void run() {
					changing=false;
					rl_shake_people.setVisibility(View.VISIBLE);
				}
			}, 300);
			
			
			state=0;
			}
		
		}else if(v==topRight){
			// Toggles the top menu; both branches require Showing to be false, so clicks during
			// the 500 ms animation are ignored.
			if(isShow && !Showing){
				Showing=true;
				ll_shake_more.startAnimation(HideTop);
				ll_shake_more.setVisibility(View.GONE);
				ll_shake_more.postDelayed(new Runnable() {
					@Override
					public void run() {
						Showing=false;
						isShow=false;
					}
				}, 500);
			}else if(!isShow && !Showing){
				Showing=true;
				ll_shake_more.startAnimation(ShowTop);
				ll_shake_more.setVisibility(View.VISIBLE);
				ll_shake_more.postDelayed(new Runnable() {
					@Override
					public void run() {
						Showing=false;
						isShow=true;
					}
				}, 500);
			}
			
		}else if(v==tv_shake_list){
			   Intent intent = new Intent(mContext, SharkList.class);
			   intent.putExtra("LEFT_TITLE", "摇一摇");
	           startActivity(intent);
		}else if(v==tv_shake_share){
				Intent intent=new Intent();
				intent.setClass(mContext, BottomShareActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				// 要分享的内容放在Bean里面传过去
				intent.putExtra("shareBean",ToolsUtil.getShareShake(mContext));
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
		}else if (v==tv_share_cancer){
			if(  isBottomShow && !BottomShowing){
					BottomShowing = true;
					ll_share_more.startAnimation(mHiddenBottom);
					ll_share_more.setVisibility(View.GONE);
					ll_share_more.postDelayed(new Runnable() {
						@Override
						public void run() {
							BottomShowing = false;
							isBottomShow = false;
						}
					}, 500);
				}
		}else if(v==ll_main_view){
			// A tap on the main area closes whichever of the two panels is open.
			if(isShow&& !Showing){
				Showing = true;
				ll_shake_more.startAnimation(HideTop);
				ll_shake_more.setVisibility(View.GONE);
				ll_shake_more.postDelayed(new Runnable() {
					@Override
					public void run() {
						Showing = false;
						isShow = false;
					}
				}, 500);
			}
			
			if( isBottomShow && !BottomShowing){
				BottomShowing = true;
				ll_share_more.startAnimation(mHiddenBottom);
				ll_share_more.setVisibility(View.GONE);
				ll_share_more.postDelayed(new Runnable() {
					@Override
					public void run() {
						BottomShowing = false;
						isBottomShow = false;
					}
				}, 500);
			}
			
		}else if(v==rl_shark_result_user){
			  // Opening the friend's details needs a stored friend id; without one the login
			  // screen is started instead.
			  if(fbean!=null){
				  if(SharedUtil.getFriendId(mContext)!=null&&!SharedUtil.getFriendId(mContext).equals("")){
				       Intent intent = new Intent(mContext, FriendDetail.class);
						  intent.putExtra("friendid", fbean.getId());
						  intent.putExtra("userID",SharedUtil.getFriendId(mContext));
						  intent.putExtra("headpic", fbean.getPhoto());
						  intent.putExtra("LEFT_TITLE", "摇一摇");
						  mContext.startActivity(intent);	
				  }else{
					   DialogUtil.showToast(mContext, "您还没有登录，无法查看学友资料，请先登录");
					   Intent intent = new Intent(this, LoginActivity.class);
					   startActivityForResult(intent,loginrequestCode);
				  }
			  }
			 
		}else if(v==tv_learning){
			 
		}else if(v==tv_sharkresult_getfree){
			// Login is required for both buying and claiming; after that the action is chosen by
			// the button's current label.
			if(SharedUtil.getFriendId(mContext)==null||SharedUtil.getFriendId(mContext).equals("")){
				  DialogUtil.showToast(mContext, "您还没有登录，无法购买或领取优惠产品，请先登录");
				   Intent intent = new Intent(this, LoginActivity.class);
				   startActivityForResult(intent,loginrequestCode);
				   return;
			}
			 if(tv_sharkresult_getfree.getText().toString().equals("立即购买")){
					Intent intent=new Intent(this,PayActivity.class);
					BookBean b=new BookBean();
					b.setId(String.valueOf(pbean.getBookid()));
					b.setName(pbean.getName());
					if(pbean.getPlat()==3)
					  b.setPackageType(9);
				    intent.putExtra("bookid", b.getId());
					intent.putExtra("bean",b);
					// 折扣文本形如“10折”，取“折”前的数字
					int a=Integer.valueOf(tv_discount.getText().toString().replace("折", ""));
					// The number before the discount mark is divided by 10 for the pay screen,
					// e.g. "6折" gives 6 and "0.6"; this branch is reached only for non-free
					// products, so the text always holds a number.
					intent.putExtra("shakediscount",String.valueOf(a/10.0));
					intent.putExtra("frominfo", true);
					isBuy=false;
					startActivityForResult(intent, shakerequestCode);
			 }else if(tv_sharkresult_getfree.getText().toString().equals("立即领取")){
					if(!pd.isShowing())
			       	pd=pd.show(mContext,"正在领取...", true, null);
					new Thread(new Runnable(){

						@Override
						public void run() {
						    // plat "1" uses the user id and "3" the question-bank user id; any
						    // other value sends a null id.
						    String category=String.valueOf(pbean.getPlat());
							String uId=null;
							if(category.equals("1")){
								uId=SharedUtil.getUserId(mContext);
							}else if(category.equals("3")){
								uId=SharedUtil.getTkUserId(mContext);
							}
							String g_code=String.valueOf(pbean.getBookid());
							String json = NetUtil.buySuccess(mContext,category,uId,g_code,false);
							// Only a reply equal to "1" counts as a successful claim; the new
							// label blocks another claim because onClick then takes the final
							// branch.
							if (json != null && json.equals("1")) {
								tv_sharkresult_getfree.post(new Runnable(){
									public void run(){
										tv_sharkresult_getfree.setText("领取成功，立即查看");
										tv_sharkresult_getfree.setTextColor(Color.GRAY);
									}
								});

							} else {
								DialogUtil.showToast(mContext, "领取失败！请重新尝试领取");
							}
							
							// The dialog is dismissed on the UI thread whether the claim succeeded
							// or not.
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									if (pd.isShowing()) {
										pd.dismiss();
									}
								}
							});
						}
					}).start();
			}else{
				// Reached after a successful claim or purchase relabels the button; opens the main
				// screen with the product's plat and id.
				Intent intent = new Intent(mContext, MainActivity.class);
				Bundle b = new Bundle();
				b.putInt("plat",pbean.getPlat());
			    b.putInt("id", pbean.getBookid());
			    intent.putExtras(b);
				startActivity(intent);
			}
		}
	}
}
