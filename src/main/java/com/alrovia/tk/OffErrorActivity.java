/*
 * Runs offline practice of previously wrong questions. onCreate builds the view, then
 * requestDBData loads the error cards on a background thread, flattens them, clears each card's
 * earlier answer and result, and signals the base class handler with what=1 or what=3. The living
 * overlay is set up as on the practice screen, but here the LivingUtils callback is registered
 * once in onCreate. switchModeNormal resets livingFirstFlag, so the overlay can be shown again
 * after it is closed.
 */
package com.alrovia.tk;

import android.app.Service;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;

import java.util.ArrayList;

public class OffErrorActivity extends BaseOffErrorActivity{

	private RelativeLayout mMainlayout = null;
	
	public RelativeLayout livingLayout;	
	public ImageView livingImage ;	
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	public boolean mLivingPicVisible;
	private DisplayImageOptions options2;
	public ImageView closeImage;
	public boolean livingFirstFlag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_tiku_do);
		mMainlayout = (RelativeLayout)findViewById(R.id.main_relativelayout);
	
		// Practice always starts at the first card.
		index=0;
		// A failure leaves dHelper null, but requestDBData still runs because it reads through
		// helper.
		try {
			dHelper = new DownloadDBHelper(OffErrorActivity.this, questionID);
		} catch (Exception e) {
			dHelper=null;
			e.printStackTrace();
		}
		initView();
		requestDBData();
		initLivingPicture();
		
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.living_capture_icon)
		.showImageForEmptyUri(R.drawable.living_capture_icon)
		.showImageOnFail(R.drawable.living_capture_icon)
		.cacheInMemory(false).cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer()).build();
		
		// Registered only when livingUtils is still null, so the callback is set once per activity
		// instance.
		if ( livingUtils == null )
		{
			livingUtils = new LivingUtils(OffErrorActivity.this, questionID, "3");
			
			LivingUtils.ILivingNotify iln = new LivingUtils.ILivingNotify() {
				
				@Override
				public void statusChanged(LivingResult lr) {
					if ( lr != null ){
						
						// Only status 2 adds the overlay and loads the head image; a null result
						// removes it.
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
	
	private void initLivingPicture() {
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		livingLayout = (RelativeLayout) mInflater.inflate(R.layout.living_picture, null);// 载入布局
		livingImage = (ImageView) livingLayout.findViewById(R.id.living_image);
		mLivingPicVisible=false;
		livingImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( livingUtils != null && livingUtils.callLiving( questionID, "3") )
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

			if ( (livingLayout != null) && (mMainlayout != null) )
			{
				mMainlayout.removeView(livingLayout);
				mLivingPicVisible = false;
				// Resetting the flag lets the next status-2 callback add the overlay again.
				livingFirstFlag = true;
			}
			
		} catch (Exception e) {
		}
		
	}
	
	private void requestDBData(){
		
		createDialog();
		// The queries run off the main thread; cBeanList, cloneList and total are written here
		// before the message hands control back to the base class handler.
		Thread thread=new Thread(){
				@Override
				public void run() {	
					typeNameTowList=helper.getErrorCardTypeNameTow(questionID, paperID);
					cBeanList=helper.getErrorCard(questionID, paperID, typeNameTowList);					
					// Only the outer list is checked, so groups that are all empty still take the
					// what=1 path with total 0.
					if(cBeanList.size()!=0){
						cloneList=new ArrayList<OffLineCardBean>();
						for(int i=0;i<cBeanList.size();i++){						
							cloneList.addAll(cBeanList.get(i));
						}					
						for(int i=0;i<cloneList.size();i++){
							cloneList.get(i).setQuestionNum(String.valueOf(i+1));
							// Each card is reset to an empty answer with isRight "0" and state
							// "0", and numbered 1 to n across groups, so every wrong question
							// starts unanswered.
							cloneList.get(i).setmAnswer("");
							cloneList.get(i).setIsRight("0");
							cloneList.get(i).setState("0");
						}
						total=cloneList.size();
						Message message=Message.obtain();
						message.what=1;
						handler.sendMessage(message);
					}else{
						Message message=Message.obtain();
						message.what=3;	
						handler.sendMessage(message);	
					}					
				}
			};		
		thread.start();		
	}
}
