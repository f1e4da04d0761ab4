/*
 * Runs offline question practice: onCreate opens the per-question DownloadDBHelper and loads the
 * cards through requestDBData. Each card gets its saved answer and state from the offLine_card
 * table, the cards are numbered in one flat list, and the base class handler is signalled. A
 * second Handler, mHandler, lets messages tap the answer button or reload the current question. A
 * shake sensor, enabled in onResume and disabled in onPause, drives MyListener, which fetches
 * users of the same product and opens their result screen. A LivingUtils callback shows or removes
 * an inflated overlay carrying a head image.
 */
package com.alrovia.tk;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.ShakeFriendsResultActivity;
import com.alrovia.bean.FriendBean;
import com.alrovia.listener.IShakeListener;
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SensorAcceUtils;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OffDoActivity extends BaseOffDoActivity{
	
	private static final String TAG = "OffDoActivity";
	/**
	 * Holds only the current shake's users: onShakePrepare clears it and onGen appends each
	 * response to it.
	 */
	private ArrayList<FriendBean> sameproductFriendBeans = new ArrayList<FriendBean>();
	private SensorAcceUtils sensorAcceUtils;	// 摇动手机
	
	private RelativeLayout mMainlayout = null;
	
	public RelativeLayout livingLayout;	
	public ImageView livingImage ;	
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	public boolean mLivingPicVisible;
	private DisplayImageOptions options2;
	public ImageView closeImage;
	/**
	 * Once switchModeLiving has added the overlay this becomes false, and later calls add nothing,
	 * so livingLayout is never added to mMainlayout twice.
	 */
	public boolean livingFirstFlag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_tiku_do);
		mMainlayout = (RelativeLayout)findViewById(R.id.main_relativelayout);
		
		isReplace=true;
		ismAnswer=false;
		
		// If the helper can't be built, dHelper stays null and the database load below is skipped,
		// leaving the screen with no cards.
		try {
			dHelper = new DownloadDBHelper(OffDoActivity.this, questionID);
		} catch (Exception e) {
			dHelper=null;
			e.printStackTrace();
		}
		initView();
		if(dHelper!=null){			
			requestDBData();				
		}
		// what=1 acts as a tap on the answer button and what=2 reloads the question at the current
		// index; other codes are ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				if(msg.what==1){						
					doAnswerTv.performClick();
				}else if(msg.what==2){
					setQuestion(index);											
				}
			}
		};
		
		// 创造一个传感器工具对象
		sensorAcceUtils = new SensorAcceUtils(
				getApplicationContext(), new MyListener(), 1500, 2);		
		
		initLivingPicture();
	}
	
	private void initLivingPicture() {
		
		// Inflated without a parent so the switch methods can attach it to and detach it from
		// mMainlayout at any time.
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		livingLayout = (RelativeLayout) mInflater.inflate(R.layout.living_picture, null);// 载入布局
		livingImage = (ImageView) livingLayout.findViewById(R.id.living_image);
		mLivingPicVisible=false;
		livingImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The living screen opens only when callLiving accepts this question ID with the
				// code "3".
				if ( livingUtils != null && livingUtils.callLiving( questionID, "3"))
				{
					livingUtils.OpenLiving();
				}					
			}
		});
		
		closeImage = (ImageView) livingLayout.findViewById(R.id.close_image);
		closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchModeNormal();
			}
		});
	}
	
	private void switchModeLiving() {
		
		try {
			// The overlay fills the main layout; any exception from addView is swallowed and
			// leaves both flags unchanged.
			if (livingFirstFlag)
			{
				mMainlayout.addView(livingLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
				mLivingPicVisible = true;
				livingFirstFlag = false;
			}
			
		} catch (Exception e) {
		}
		
	}
	
	private void switchModeNormal() {
		
		try {

			// removeView on a view that is not attached does nothing, so closing twice is
			// harmless; livingFirstFlag is not reset here.
			if ( (livingLayout != null) && (mMainlayout != null) )
			{
				mMainlayout.removeView(livingLayout);
				mLivingPicVisible = false;
			}
			
		} catch (Exception e) {
		}
		
	}


	/**
	 * 查询本地数据库离线做题信息
	 * @param cBean
	 * @param paperID
	 */
	private void setAnswerAndState(OffLineCardBean cBean,String paperID,String qID){
		// Reads through the base helper, not dHelper. If several rows match, the loop leaves the
		// last row's state and answer in cBean; with no matching row the bean is left untouched.
		String sql = "select * from offLine_card where paperID=? and qID=?";
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, new String[]{paperID,qID});
		if(cursor!=null){
			try {
				while (cursor.moveToNext()) {
					cBean.setState(cursor.getString(cursor.getColumnIndex("state")));
					cBean.setmAnswer(cursor.getString(cursor.getColumnIndex("mAnswer")));										
				}				
			} catch (Exception e) {
				// Errors are only printed, and the finally block still closes the cursor.
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}			
			}			
		}		
	}
	
	/**
	 * 本地数据库获取数据
	 */
	private void requestDBData(){	
		// The dialog is created before the query, which runs synchronously on the main thread.
		createDialog();
		// cBeanList holds one inner list per group; each card gets its saved answer and state
		// before its group is appended to cloneList.
		cBeanList=dHelper.queryAllCard(paperID,typeNameTowList);
		if(!isempty(cBeanList)){
			cloneList=new ArrayList<OffLineCardBean>();
			for(int i=0;i<cBeanList.size();i++){
				for(int j=0;j<cBeanList.get(i).size();j++){
					setAnswerAndState(cBeanList.get(i).get(j), paperID, cBeanList.get(i).get(j).getqID());					
				}						
				cloneList.addAll(cBeanList.get(i));				
			}
			
			// Numbering runs across groups: groups of 3 and 2 cards are numbered 1 to 5, and total
			// becomes 5.
			for(int i=0;i<cloneList.size();i++){
				cloneList.get(i).setQuestionNum(String.valueOf(i+1));
			}
			total=cloneList.size();
			parseChapterBean();		
			// what=1 reports loaded data and what=3 an empty result to the base class handler,
			// which is separate from mHandler.
			Message message=Message.obtain();
			message.what=1;
			handler.sendMessage(message);
		}else{
			Message message=Message.obtain();
			message.what=3;	
			handler.sendMessage(message);	
		}				
	}
	
	/**
	 * Returns false as soon as one inner list has a card: [[], [a]] gives false, while [] and [[],
	 * []] both give true. A null argument throws.
	 */
	private boolean isempty(ArrayList<ArrayList<OffLineCardBean>> cList){
		if(cList.size()>0){
			for(int k=0;k<cList.size();k++){
				if(cList.get(k).size()>0){					
					return false;
				}
			}		
			return true;
		}else{
			return true;
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with disableSensor in onPause, so shakes are only detected while the screen is in
		// front.
		sensorAcceUtils.enableSensor();
		
		// Rebuilt on every resume so the options exist before the living callback first loads an
		// image; images are cached on disk only.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.living_capture_icon)
		.showImageForEmptyUri(R.drawable.living_capture_icon)
		.showImageOnFail(R.drawable.living_capture_icon)
		.cacheInMemory(false).cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer()).build();
		
		// Created once per activity instance, so later resumes keep the same helper and callback.
		if ( livingUtils == null )
		{
			livingUtils = new LivingUtils(OffDoActivity.this,questionID,"3");
			
			LivingUtils.ILivingNotify iln = new LivingUtils.ILivingNotify() {
				
				@Override
				public void statusChanged(LivingResult lr) {
					if ( lr != null ){
						
						// Only status 2 shows the overlay and loads the head image; other non-null
						// statuses change nothing, while a null result removes the overlay.
						if ( lr.Status == 2)
						{
							switchModeLiving();
							
							mImageLoader.displayImage(lr.headUrl,
									livingImage, options2);
							
						}
					}
					else{
						switchModeNormal();
					}
					
				}
				
				@Override
				public void statusClose() {
					switchModeNormal();
				}
			};
			
			livingUtils.setiLivingNotify(iln);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorAcceUtils.disableSensor();
	}
	
	private class MyListener implements IShakeListener{

		@Override
		public void onShakeComplete() {
			
			// If the request sent at onShakePrepare has already filled the list, the result screen
			// opens at once; otherwise a new request is sent with jump set, so onGen opens the
			// screen when the results arrive.
			if ( sameproductFriendBeans != null && !sameproductFriendBeans.isEmpty()){
				Intent intent = new Intent( OffDoActivity.this, ShakeFriendsResultActivity.class);
				intent.putExtra("sameproductFriendBeans", sameproductFriendBeans);			
				intent.putExtra("ID", questionID);
				intent.putExtra("plat", "3");
				
				startActivity(intent);
			}else {
				callShake(true);
			}			
		}
		
		@Override
		public void onShakePrepare() {
			// Clearing first keeps results from an earlier shake out of this one; this request
			// does not jump to the result screen.
			sameproductFriendBeans.clear();
			callShake(false);
		}
		
		@Override
		public void onShakeFailed() {
			Logger.i(TAG, "无效的摇动.");
		}
				
		public void onGen(ArrayList<FriendBean> result, boolean jump ) {
			
			// Null or empty responses are ignored entirely, adding nothing and opening nothing.
			if (result != null && result.size() > 0) {
				sameproductFriendBeans.addAll(result);
				
				if (jump){
					if ( sameproductFriendBeans != null && !sameproductFriendBeans.isEmpty()){
						Intent intent = new Intent( OffDoActivity.this, ShakeFriendsResultActivity.class);
						intent.putExtra("sameproductFriendBeans", sameproductFriendBeans);			
						intent.putExtra("ID", questionID);
						intent.putExtra("plat", "3");
						startActivity(intent);
					}else {
						DialogUtil.showToast(OffDoActivity.this, "没有找到做题学友.");
					}					
				}
			}
			
		}
		
		private void callShake(final boolean jump){
			String msg = questionID;
			Logger.i(TAG, "摇动采用的ID值为："+msg);
			String url = "http://app.quizportal.example/App/UserHandler/UserShake2.ashx?method=ShakeProductFriends";
			String plat = "3";
			String productID = questionID;
			// The token is the 32-character MD5 of the method name, platform code and product ID
			// joined by underscores, plus a fixed suffix.
			String token = MD5Util.md5To32("ShakeProductFriends_" + plat + "_" + productID+"_YOUR_TOKEN_SALT");
			String longitude = SharedUtil.getLongitude(OffDoActivity.this);
			String latitude = SharedUtil.getLatitude(OffDoActivity.this);
			
			// Without stored coordinates no request is sent, and the not-found toast appears only
			// for a jumping call.
			if(longitude!=null&&latitude!=null){
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("plat", plat);
				params.put("productID", productID);
				params.put("longitude", longitude);
				params.put("latitude", latitude);
				// Only the first page, of at most 20 users, is requested.
				params.put("pageIndex", String.valueOf(0));
				params.put("pageSize", String.valueOf(20));
				params.put("token", token);		
				PostResquest.LogURL("接口", "http://app.quizportal.example/App/UserHandler/UserShake2.ashx?method=ShakeProductFriends", params, "根据产品摇人");
				
				PostResquest mPostResquest = new PostResquest(params,
						Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String result) {
								// The raw body is passed through NetUtil.JSONTokener first; a null
								// result is dropped without calling onGen.
								result = NetUtil.JSONTokener(result);
								if (result != null) {	
									ArrayList<FriendBean> fbs = ParserJson.getfriendsSameProduct(result);
									onGen(fbs, jump);		
								}	
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Failures are only logged, so a failed shake shows the user
								// nothing.
								if ( error != null && error.getMessage() != null )
									Logger.e("SharkFriends :: ", error.getMessage());
							
							}
						});
				// Volley delivers the listeners on the main thread, which lets onGen start
				// activities directly.
				SCApplication.mQueue.add(mPostResquest);
			}else{
				if (jump){
					DialogUtil.showToast(OffDoActivity.this, "没有找到做题学友.");	
				}				
			}
		}
		
	}
}
