/*
 * Shows one gift's image in an ImageView and plays a randomly placed pop-in, pause, then
 * shrink-and-drop animation on it. Both constructors call loadImage. It uses a completed file in
 * the gift disk directory when one exists; otherwise it queues a download task whose success hands
 * the bitmap and startAnimation back to the UI thread. startAnimation sizes the phases from the
 * gift's TimeLen, sets RelativeLayout margins, and reports start and end through the optional
 * AnimationCallback. The download path casts the Context to Activity, so it must be one.
 */
package com.alrovia.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.school.utils.StorageUtil;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.IOException;

public class AnimationNormal extends ImageView{

	private Context mContext;
	private GiftEntity mGiftEntity;

	/**
	 * Total animation length in ms; stays 2000 unless startAnimation finds a positive TimeLen, and
	 * keeps the last value set.
	 */
	private int defaultTimeLen = 2000;
	private AnimationCallback mCallback;
	private FileDownloader downloader;
	/**
	 * Screen size as used below: index 0 is width, index 1 is height.
	 */
	private final int[] mScreen;

	/**
	 * Leaves mCallback null, so start, end and failure notifications are all skipped.
	 */
	public AnimationNormal(Context context, int[] mScreen, GiftEntity giftEntity) {
		super(context);
		this.mContext = context;
		this.mScreen = mScreen;
		this.mGiftEntity = giftEntity;
		loadImage();
	}
	
	public AnimationNormal(Context context, final int[] mScreen, final GiftEntity giftEntity, AnimationCallback callback) {
		super(context);
		this.mContext = context;
		this.mCallback = callback;
		this.mScreen = mScreen;
		this.mGiftEntity = giftEntity;
		loadImage();
	}

	/**加载图片*/
	public void loadImage() {
		downloader = FileDownloader.createFileDownloader(mContext);
		String giftDir = StorageUtil.getDiskFileDir("gift");
		StorageUtil.setNoMedia(giftDir);
		String fileName = ToolsUtil.getFileName(mGiftEntity.Img);
		final File gifFile = new File(giftDir, fileName);
		// The cached file is reused only if it exists and the downloader reports the download for
		// this URL and path complete; otherwise it is fetched again.
		if(gifFile.exists() && downloader.isFileDownloadComple(mContext, mGiftEntity.Img, gifFile.getAbsolutePath())){
			Bitmap bitmap = ImageUtils.getLocalBitmap(gifFile.getAbsolutePath());
			setImageBitmap(bitmap);
			startAnimation(mScreen, mGiftEntity);
		}else {
			Logger.e("礼物", "下载图片" + mGiftEntity.Img);
			TaskManagerFactory.createImageTaskManager().addTask(new ITask() {

				@Override
				public void onTaskNumChanged(int count) {
				}

				@Override
				public void execute() {
					// Work here runs inside the image task manager's task, so every view change
					// below is sent through runOnUiThread.
					downloader.deleteFile(mGiftEntity.Img);
					try {
						if(downloader.urlDownloadToFile(mContext, mGiftEntity.Img, gifFile.getAbsolutePath())){
							((Activity)mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Logger.e("礼物", "下载完毕,显示动画" + gifFile.getAbsolutePath());
									Bitmap bitmap = ImageUtils.getLocalBitmap(gifFile.getAbsolutePath());
									setImageBitmap(bitmap);
									startAnimation(mScreen, mGiftEntity);
								}
							});
						}
					} catch (IOException e) {
						// Each failure still reports an end, so the callback hears of this view
						// even though no animation ran.
						Logger.w(mContext.getClass().getSimpleName(), "文件异常，下载暂停: " + mGiftEntity.Img);
						notifyEndOnUiThread();
					} catch (RuntimeException e) {
						Logger.w(mContext.getClass().getSimpleName(), e.getMessage() + "mGiftEntity.Img: " + mGiftEntity.Img);
						notifyEndOnUiThread();
					} catch (Exception e) {
						Logger.w(mContext.getClass().getSimpleName(), "程序异常，下载停止: " + mGiftEntity.Img);
						notifyEndOnUiThread();
					}
				}
			});
		}

	}

	/**
	 * Reports an end on the Activity's UI thread; does nothing when no callback was given.
	 */
	private void notifyEndOnUiThread() {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onAnimationEnd(AnimationNormal.this);
				}
			}
		});
	}

	public void startAnimation(final int[] mScreen, final GiftEntity mGiftEntity) {
		try {
			
			// TimeLen is in seconds: 3 gives 3000 ms; zero or negative keeps the current length.
			if(mGiftEntity.TimeLen > 0){
				defaultTimeLen = mGiftEntity.TimeLen * 1000;
			}

			/*----------------------------------------------------------------------*/
			//x 轴位移动画
			float fromX = (float)(mScreen[0]-DensityUtil.dip2px(mContext, 80)) / mScreen[0];
			// fromX caps the start so the image keeps 80 dp of room: if dip2px gives 240 on a
			// 1080-wide screen, fromX is 840/1080 ≈ 0.778, so x falls in [0, 0.778).
			final float x = (float) Math.random() * fromX;  //动画开始位置的x轴百分比
			
			/*----------------------------------------------------------------------*/
			//y 轴位移动画
			final float y = (float) Math.random() * 0.4f;  //动画开始位置的y轴百分比
			
			// y lies in [0, 0.4), so the image starts in the top 40% of the screen; the height is
			// fixed at 80 dp and the width wraps the bitmap.
			RelativeLayout.LayoutParams pItem = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 80));
			// Fractions become pixel margins, e.g. width 1080 and x 0.5 give leftMargin 540.
			pItem.leftMargin = (int) (mScreen[0]*x);
			pItem.topMargin = (int) (mScreen[1]*y);
			pItem.rightMargin = 0;
			pItem.bottomMargin = 0;
			setLayoutParams(pItem);
			requestLayout();
			
			/*前半段动画x,y放大到一定倍数，后半段动画x,y压缩到0 */
			
			ScaleAnimation bunsInAnimaion = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// The timeline splits into thirds: with 3000 ms, scale-in runs 0–1000, nothing changes
			// 1000–2000, and shrink plus move run 2000–3000.
			bunsInAnimaion.setDuration(defaultTimeLen/3);
			
			ScaleAnimation bunsOutAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			bunsOutAnimation.setDuration(defaultTimeLen/3);
			bunsOutAnimation.setStartOffset(defaultTimeLen*2/3);
			

			// Moves right by width·(1 − x − 0.3) and down by height·(1 − y); with height 1920 and
			// y 0.2 that is 1536 px, which with topMargin 384 reaches the bottom edge.
			TranslateAnimation posAnimat = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mScreen[0]*(1f - x - 0.3f), // from 左到右: 0 --> (1 - x - 0.3) * mScreen WIDTH
				    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mScreen[1]*(1f - y));  //from 上到下: 0 --> (1 - y) * mScreen HEIGHT
			posAnimat.setDuration(defaultTimeLen/3);
			posAnimat.setStartOffset(defaultTimeLen*2/3);
			

			AnimationSet bunsAnimationSet = new AnimationSet(true);
			bunsAnimationSet.addAnimation(bunsInAnimaion);
			bunsAnimationSet.addAnimation(bunsOutAnimation);
			bunsAnimationSet.addAnimation(posAnimat);
			// Keeps the final state (scaled to zero, moved) after the set ends, until the callback
			// acts.
			bunsAnimationSet.setFillAfter(true);
			
			startAnimation(bunsAnimationSet);
			/*----------------------------------------------------------------------*/
			bunsAnimationSet.setAnimationListener(new Animation.AnimationListener() {  
			    public void onAnimationStart(Animation animation) {  
			    	// Queued with post so the callback runs as its own UI-thread message, not
			    	// inside the animation's frame handling.
			    	AnimationNormal.this.post(new Runnable() {
			    		@Override
			    		public void run() {
			    			if (mCallback != null) {
			    				mCallback.onAnimationStart(AnimationNormal.this);
							}
						}
					});
			    }  
			  
			    @Override  
			    public void onAnimationRepeat(Animation animation) {
			    }
			    @Override  
			    public void onAnimationEnd(Animation animation) {  
			    	AnimationNormal.this.post(new Runnable() {
			    		@Override
			    		public void run() {
			    			if (mCallback != null) {
			    				mCallback.onAnimationEnd(AnimationNormal.this);
			    			}
			    		}
			    	});
			    }  
			}); 
		} catch (Exception e) {
			// Any exception here is printed and swallowed; the callback then gets neither start
			// nor end.
			e.printStackTrace();
		}
		
	}
}
