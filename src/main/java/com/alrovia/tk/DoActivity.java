/*
 * Runs a chapter test for one question bank. onCreate reads the bank id and chapter bean from the
 * Intent, calls initView and setStartTime, then requestQuanxianData fetches the user's rights from
 * the server on a task-manager thread, and requestData loads the questions afterwards. The
 * inherited mHandler turns message 1 into a click on doAnswerTv. The live-class overlay works as
 * in CollectDoActivity, except that closing it resets livingFirstFlag so a later live status can
 * show it again.
 */
package com.alrovia.tk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.TiKuFivethLevelBean;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.MD5Util;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 章节测试题 **/
@SuppressLint("SetJavaScriptEnabled")
public class DoActivity extends BaseDoActivity {

	public int n;

	public int limittime = 1000;
	
	private RelativeLayout mMainlayout = null;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	
	public ImageView livingImage;
	public ImageView closeImage;
	public RelativeLayout livingLayout;
	public boolean livingFirstFlag = true;
	
	/** 互动课堂 ： 直播图片显示 **/
	public boolean mLivingPicVisible;
	private DisplayImageOptions options2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tiku_do);
		
		mMainlayout = (RelativeLayout) findViewById(R.id.main_relativelayout);
		
		Intent intent = getIntent();
		tiku_id = intent.getStringExtra("tiku_id");
		// The Intent must carry bean_five; chapter id, paper type, name and type name all come
		// from it.
		TiKuFivethLevelBean tflb = (TiKuFivethLevelBean) intent
				.getSerializableExtra("bean_five");
		chapterID = tflb.getId();
		paperType = tflb.getPaperType();
		chapterName = tflb.getName();
		chapterTypeName = tflb.getTypeName();
		isBuy = Constants.onLineIsBuy.equals("1");
        initView();
		setStartTime();

		requestQuanxianData();
		// Assigned after the rights request has started; message 1 acts like a tap on doAnswerTv.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					doAnswerTv.performClick();
				}
			};
		};
		
		//互动直播初始化
		initLivingPicture();
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.living_capture_icon)
		.showImageForEmptyUri(R.drawable.living_capture_icon)
		.showImageOnFail(R.drawable.living_capture_icon).cacheInMemory(false)
		.cacheOnDisc(true).considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		
		if(livingUtils == null){
			livingUtils = new LivingUtils(this, tiku_id, "3");
			LivingUtils.ILivingNotify iln = new LivingUtils.ILivingNotify() {
				@Override
				public void statusChanged(LivingResult lr) {
					if(lr == null){
						switchModeNormal();
					}else{
						// Only status 2 shows the overlay; null hides it and other statuses change
						// nothing.
						if (lr.Status == 2) {
							switchModeLiving();
							mImageLoader.displayImage(lr.headUrl, livingImage, options2);
						}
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
	
	/** 直播图片初始化 **/
	private void initLivingPicture(){
		//直播激活图片
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		livingLayout = (RelativeLayout) inflater.inflate(R.layout.living_picture, null);
		livingImage = (ImageView)livingLayout.findViewById(R.id.living_image);
		mLivingPicVisible = false;
		livingImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(livingUtils != null){
					if(livingUtils.callLiving(tiku_id, "3")){
						livingUtils.OpenLiving();
					}
				}
			}
		});
		closeImage = (ImageView)livingLayout.findViewById(R.id.close_image);
		closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchModeNormal();
			}
		});
	}
	
	/**
	 *  直播模式
	 */
	private void switchModeLiving(){
		try {
			if(livingFirstFlag){
			  mMainlayout.addView(livingLayout, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
					  RelativeLayout.LayoutParams.MATCH_PARENT));
			  mLivingPicVisible = true;
			  livingFirstFlag = false;
			}
		  } catch (Exception e) {
		  }
	}
	
	/**
	 * 常态模式
	 */
	private void switchModeNormal(){
		try{
		if(livingLayout!= null && mMainlayout!=null){
			mMainlayout.removeView(livingLayout);
			mLivingPicVisible = false;
			// Resetting the flag lets the next status-2 callback add the overlay again.
			livingFirstFlag = true;
		}
		}catch(Exception e){
			
		}

		
	}

	private void requestQuanxianData() {
		// The dialog stays open here on success; only the null-response branch dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.show();
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				// Runs on the task manager's thread; the response is stored in the inherited json
				// field and handled on the main thread through handler.post.
				json = getQuanXianData(DoActivity.this, tiku_id,
						menuManageButtonID);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null response stops the flow with a notice, so requestData is never
						// called.
						if (json != null) {
							getQuanxianJsonData(json);
						} else {
							pd.dismiss();
							showNoticeDialog("获取数据失败,请稍后重试");
						}
					}
				});
			}
		});
	}

	private String getQuanXianData(Context context, String id,
			String menuManageButtonID) {
		// Shared request parameters are extended with the method name, bank id and button id the
		// server checks.
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(context);
		params.add(new BasicNameValuePair("method", "GetRight"));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("MenuManageButtonID",
				menuManageButtonID));
		// 添加验证
		params.add(new BasicNameValuePair("token", MD5Util.md5To32("GetRight_"
				+ id + "_" + menuManageButtonID + "_TOKEN_SALT_PLACEHOLDER")));
		String result = HttpUtil.requestByPost(context, "http://app.quizhost.example/TK/ZuoTiRight.ashx", params);
		// The raw POST response passes through the inherited JSONTokener before it is returned.
		return JSONTokener(result);
	}

	private void getQuanxianJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			if ("1".equals(jo.getString("status"))) {
				// Only the first element of data is read, and both counts are sent as strings and
				// parsed to int.
				JSONObject jo1 = jo.getJSONArray("data").getJSONObject(0);
				paperAnserNum = Integer.valueOf(jo1.getString("PaperAnserNum"));
				allowVideoNum = Integer
						.valueOf(jo1.getString("AllowVideoNum"));
			}
		} catch (Exception e) {
			// A missing key or a non-numeric count is printed and skipped, leaving the previous
			// limits in place.
			e.printStackTrace();
		}
		// Runs whatever the parse outcome, so the questions load even when the rights cannot be
		// read.
		requestData();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
