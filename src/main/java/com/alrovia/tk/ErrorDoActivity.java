/*
 * Opens one chapter's wrong-answer cards from the ErrorBean passed in the intent and shows them in
 * a pager, with an overlay for live pictures that appears and disappears as the LivingUtils
 * callback reports. onCreate groups the cards by type name into the inherited lists, sizes the
 * pager to the flat card list and shows card 0. It then builds the overlay and the image options,
 * and registers a callback that adds the overlay on status 2 and removes it on a null result or a
 * close. livingFirstFlag and mLivingPicVisible are shared by switchModeLiving and
 * switchModeNormal, and the flag lets the overlay be added only once.
 */
package com.alrovia.tk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.tk.bean.CardBean;
import com.alrovia.tk.bean.ErrorBean;
import com.alrovia.tk.other.DoTiKuViewpagerAdapter;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.Logger;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class ErrorDoActivity extends BaseErrorActivity {
	public  RelativeLayout livingLayout =null;
    public  ImageView livingImage=null;
    public  ImageView closeImage=null;

	private RelativeLayout mMainlayout = null ;//主布局
	
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options2;
	public boolean livingFirstFlag=true;
	public boolean mLivingPicVisible = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		mMainlayout = (RelativeLayout)findViewById(R.id.main_relativelayout);
		Intent intent = getIntent();
		initView();
		// The bean must be in the extras under "data_error_question", where ErrorReworkActivity
		// puts it; tiku_id and chapterID are read from it straight away.
		errorBean = (ErrorBean)intent.getSerializableExtra("data_error_question");
		tiku_id = errorBean.getQuestionID();
		chapterID = errorBean.getChapterID();
		
		typeNames = getTypeNameTowList(errorBean);
		
		// Each type's cards are appended to the flat cloneList and also kept as one group in
		// allUnits, so a pager position indexes across all groups in type order.
		for(int i=0;i<typeNames.size();i++){
			ArrayList<CardBean> list = getCardBeanList(errorBean,typeNames.get(i));
			Logger.d("", "typeNames.get(i)");
			cloneList.addAll(list);
			allUnits.add(list);
		}
		
		// With no cards, the pager gets no adapter and no question is shown.
		if(cloneList.size()>=1){
			tempAllUnits.addAll(allUnits);
			tempCloneList.addAll(cloneList);
			// One null slot per card, so the adapter's size matches cloneList.
			for(int k=0;k<cloneList.size();k++){
				cardViewList.add(null);
			}
			viewPagerAdapter = new DoTiKuViewpagerAdapter(cardViewList);
			viewPager.setAdapter(viewPagerAdapter);
			
			chapterName = cloneList.get(0).getChapterName();
			setQuestion(0);
		}
		
		// The overlay views must exist before the callback below can add them or load an image
		// into them.
		initLivingPicture(); 
		// The loading, empty-URL and failure cases all show the same icon; images are cached on
		// disk but not in memory.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.living_capture_icon) 
		.showImageForEmptyUri(R.drawable.living_capture_icon) 
		.showImageOnFail(R.drawable.living_capture_icon)
		.cacheInMemory(false)						
		.cacheOnDisc(true)							
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())		
 		.build();									
 				
		if (livingUtils==null)
		{
			livingUtils = new LivingUtils(this,tiku_id,"3");
			LivingUtils.ILivingNotify livingNotify = new LivingUtils.ILivingNotify()
			{
				@Override
				public void statusChanged(LivingResult livingResult) 
				{
					if (livingResult==null)
					{
						switchModeNormal();
					}else
					{
						// Any other status leaves the current mode as it is.
						if (livingResult.Status==2)
						{
							switchModeLiving();
							mImageLoader.displayImage(livingResult.headUrl, livingImage, options2); 
						}
					}
				}
				@Override
				public void statusClose() {
					switchModeNormal();
				}
			};
			livingUtils.setiLivingNotify(livingNotify);
		}
	}
	
	private void initLivingPicture() {
		// Inflated with no parent, so it stays detached until switchModeLiving adds it.
		livingLayout= (RelativeLayout) ((LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.living_picture, null);
	    livingImage= (ImageView) livingLayout.findViewById(R.id.living_image);
	    mLivingPicVisible=false;
	    livingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
        		//预览窗口的点击，直接动作
        		if(livingUtils!=null){
        			// The live view opens only if callLiving returns true.
        			boolean isLiving = livingUtils.callLiving(tiku_id,"3");
        			if(isLiving){
        				livingUtils.OpenLiving();
        			}
        		}
            }
        });
	    closeImage= (ImageView) livingLayout.findViewById(R.id.close_image);
	    closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	switchModeNormal();
            }
        });
	}
	
	private void switchModeLiving() {
		try{
			// Once the flag is false the overlay is not added again, so later status-2 results
			// only reload the image.
			if (livingFirstFlag==true)
			{
	   			mMainlayout.addView(livingLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				mLivingPicVisible=true;
				livingFirstFlag=false;
			}
		}catch(Exception ex)
		{
			
		}
	}
	
	
	private void switchModeNormal() {
		try{
			if (livingLayout!=null&&mMainlayout!=null)
			{
				mMainlayout.removeView(livingLayout);
				mLivingPicVisible=false;
			}
		}catch(Exception ex)
		{
			
		}
	}
}
