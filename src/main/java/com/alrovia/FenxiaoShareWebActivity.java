/*
 * Shows a share sheet that slides up over a dimmed backdrop, sends the ModeBean from the intent to
 * a chosen share channel through ToolsUtil, copies its link, or opens a QR code screen. It also
 * builds a poster from a remote picture, an optional QR code image and the user's name. saveBill
 * renders that poster view to a PNG at localPath, which the poster share sub-panel then passes to
 * ToolsUtil.shareToOtherBill. Every dismissal goes through Exist: it first closes the poster
 * sub-panel if it is open, and otherwise plays the hide animation, whose end finishes the
 * activity.
 */
package com.alrovia;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.bean.ModeBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * 分销分享网页界面
 */
public class FenxiaoShareWebActivity extends Activity{

	/**
	 * Holds this activity itself; listeners and helpers use it as their Context.
	 */
	private Activity mContext;
	
	private LinearLayout ll_share_more,
	rl_weixin_share,
	rl_friend_share,
	rl_qzone_share,
	rl_qq_share,
	rl_message_share,
	rl_sina_share,
	rl_copy_share,
	rl_icon_share,
	rl_qrcode_share;

	/**
	 * Slides the share panel down by its own height. Its end listener calls finish().
	 */
	private TranslateAnimation mHiddenBottom ;// 隐藏的动画 
	private TranslateAnimation mShowBottom ;  // 显示的动画 
	private RelativeLayout root_View;
	/**
	 * Set to true while mHiddenBottom is running, so that Exist does not start the hide animation
	 * again on a repeated tap or back press.
	 */
	private boolean animaFlag;
	private ModeBean shareBean;
	private DisplayImageOptions options2;
	/**
	 * Boxed flags. autoReturn starts false and is only set in onPause. shareQRCode decides whether
	 * the QR code entry is shown.
	 */
	private Boolean autoReturn = false , shareQRCode = false;
	
	/** 海报相关图片view */
	private ImageView iv_bill_net,iv_bill,iv_qrcode;
	/** 海报信息布局 */
	private View ll_bill_info,ll_bill_share;
	/**
	 * The image loader is a shared singleton. Both the poster picture and the QR code are loaded
	 * through it.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	/** 海报远程图地址 */
	private String billUrl;
	/**
	 * Computed once per activity instance from the current time. Each save from this screen
	 * therefore overwrites the same file in the ashengcai folder, and the poster share buttons
	 * send that same path.
	 */
	private final String localPath = Environment.getExternalStorageDirectory()
			+ File.separator + "ashengcai" + File.separator
			+ System.currentTimeMillis() + ".png";

	private String outPath;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(getWindow(), Color.WHITE);
		// When the "stausBar" extra is true, the window goes fullscreen before the content view is
		// set.
		if (getIntent().getBooleanExtra("stausBar", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_fenxiao_share_web);
		
		mContext = this;
		// RGB_565 uses 2 bytes per pixel instead of 4. These images are kept in the disk cache
		// only, not in the memory cache.
		options2 = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false).cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		// May be null. Each share and QR listener checks it before use, so a missing bean turns
		// those buttons into no-ops.
		shareBean  = (ModeBean) getIntent().getSerializableExtra("shareBean");
		shareQRCode  = getIntent().getBooleanExtra("shareQRCode",false);

        root_View = (RelativeLayout) findViewById(R.id.root_View) ;
		ll_share_more = (LinearLayout) findViewById(R.id.ll_share_more) ;
		// An empty listener makes the panel clickable. Taps on it are consumed there and do not
		// reach root_View's dismiss listener.
		ll_share_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// Runs before the share buttons are wired. If it throws, its catch block swallows the
		// error and onCreate still continues.
		setFenxiaoInfo();
		findViewById(R.id.tv_share_cancer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Exist();
			}
		});
		
		
		rl_weixin_share = (LinearLayout) findViewById(R.id.rl_weixin_share);
		rl_weixin_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean!=null) {
					// The channel keys "weixin", "circle", "shuoshuo", "qq", "message" and "sina"
					// are passed to ToolsUtil unchanged. Each button differs only in its key.
					ToolsUtil.shareToOther(mContext, "weixin", shareBean);
				}
			}
		});
		rl_friend_share = (LinearLayout) findViewById(R.id.rl_friend_share);
		rl_friend_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean!=null) {
					ToolsUtil.shareToOther(mContext, "circle", shareBean);
				}
			}
		});
		rl_qzone_share = (LinearLayout) findViewById(R.id.rl_qzone_share);
		rl_qzone_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean!=null) {
					ToolsUtil.shareToOther(mContext, "shuoshuo", shareBean);
				}
			}
		});
		rl_qq_share = (LinearLayout) findViewById(R.id.rl_qq_share);
		rl_qq_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean!=null) {
					ToolsUtil.shareToOther(mContext, "qq", shareBean);
				}
			}
		});
		rl_message_share = (LinearLayout) findViewById(R.id.rl_message_share);
		rl_message_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean!=null) {
					ToolsUtil.shareToOther(mContext, "message", shareBean);
				}
			}
		});
		rl_sina_share = (LinearLayout) findViewById(R.id.rl_sina_share);
		rl_sina_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean!=null) {
					ToolsUtil.shareToOther(mContext, "sina", shareBean);
				}
			}
		});
		rl_copy_share = (LinearLayout) findViewById(R.id.rl_copy_share);
		rl_copy_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean!=null) {
					// Puts the bean's mode URL on the clipboard as plain text, then shows a toast.
					ClipData clip = ClipData.newPlainText("text", shareBean.getModeUrl());// 复制分享链接
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(clip);
					DialogUtil.showToast(mContext, "已复制书本链接到剪贴板");
				}
			}
		});
		
		rl_icon_share = (LinearLayout) findViewById(R.id.rl_icon_share);
		rl_icon_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The poster sub-panel opens only when the PNG was written. The view then shows
				// that local file, so iv_bill displays exactly what the bill share buttons will
				// send.
				if (saveBill()) {
					ll_bill_share.setVisibility(View.VISIBLE);
					mImageLoader.displayImage("file://" + localPath,iv_bill);
				}
			}
		});

		rl_qrcode_share = (LinearLayout) findViewById(R.id.rl_qrcode_share);
		// Whether the QR code entry is shown depends only on the "shareQRCode" extra.
		if(shareQRCode){
			rl_qrcode_share.setVisibility(View.VISIBLE);
		}else {
			rl_qrcode_share.setVisibility(View.GONE);
		}
        rl_qrcode_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareBean!=null) {
                    Intent in = new Intent();
                    in.setClass(mContext, QRCodeACtivity.class);
                    in.putExtra("LEFT_TITLE", "返回");
                    in.putExtra("url", shareBean.getQRCodeUrl());
                    startActivity(in);
                    mContext.overridePendingTransition(R.anim.fade_in,
                            R.anim.fade_out);
                    // Starts the hide animation after launching the QR screen, so this share sheet
                    // closes behind it.
                    Exist();
                }
            }
        });

		
		// The Y offset goes from 0 to 1.0 of the panel's own height, which moves it fully below
		// its resting place.
		mHiddenBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenBottom.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animaFlag = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				animaFlag = false;
				finish();
				// Passing 0, 0 turns off the window transition, so the slide-down is the only
				// visible exit effect.
				mContext.overridePendingTransition(0, 0);
			}
		});
		mHiddenBottom.setDuration(350);

		// The reverse of mHiddenBottom: the panel moves from one height below into place over 350
		// ms.
		mShowBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowBottom.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { 
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) { 

				// The dismiss listener on the backdrop is attached only once the panel has fully
				// appeared. A tap during the entry animation therefore does nothing.
				root_View.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Exist();
					}
				});
			}
		});
		mShowBottom.setDuration(350);

		ll_share_more.startAnimation(mShowBottom);
		// Fades the backdrop from transparent to half-transparent in step with the slide.
		// ArgbEvaluator blends each colour channel separately; plain int interpolation would pass
		// through unrelated colours.
		ValueAnimator ani  = ObjectAnimator.ofInt(root_View, "backgroundColor",  
				mContext.getResources().getColor(R.color.transparent),
				mContext.getResources().getColor(R.color.half_transparent));
		ani.setDuration(350);
		ani.setEvaluator(new ArgbEvaluator());
		ani.start();
	}

	/**
	 * Fills in the poster: its size on the screen, the commission text, the remote picture, the QR
	 * code and the user label. It also wires the save, poster share and poster cancel buttons. All
	 * of this runs inside one try block, so an exception skips every step after it.
	 */
	private void setFenxiaoInfo(){

		try {
			double fenXiaoInch = getIntent().getDoubleExtra("fenXiaoInch", 0);
			billUrl = getIntent().getStringExtra("bill");
			
			View scroll = findViewById(R.id.sv_bill_info);
			// Screen height in pixels is compared with dp thresholds. For example, at density 2,
			// 789dp is 1578px: a 1500px screen gets a scroll height of 1500 - 510 = 990px and a
			// 40dp top margin.
			if (ToolsUtil.getScreenPixels(mContext)[1] < DensityUtil
					.dip2px(mContext, 789)) {
			     RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ToolsUtil.getScreenPixels(mContext)[1]-DensityUtil.dip2px(mContext, 255));
			     // -1 is RelativeLayout.TRUE, which turns on horizontal centring.
			     linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL,-1); 
			     linearParams.topMargin = DensityUtil.dip2px(mContext, 40);
			     scroll.setLayoutParams(linearParams);
			} else if (ToolsUtil.getScreenPixels(mContext)[1] < DensityUtil
					.dip2px(mContext, 939)) {
				RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL,-1); 
				linearParams.topMargin = ToolsUtil.getScreenPixels(mContext)[1] - DensityUtil.dip2px(mContext, 749);
			    scroll.setLayoutParams(linearParams);
			}
			
			ll_bill_info = findViewById(R.id.ll_bill_info);
			// An empty listener so that taps on the poster are consumed and do not fall through to
			// the views behind it.
			ll_bill_info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			if (fenXiaoInch>0) {
				TextView tv_chujia_inch = (TextView) findViewById(R.id.tv_fenxiao_inch);
				// "#0.00" always gives two decimals, for example 3.5 becomes "3.50". The same
				// formatted string goes into both str and findText, so indexOf finds it and only
				// "可赚3.50元" is coloured red.
				String fxInc = new DecimalFormat("#0.00").format(fenXiaoInch);
				// For a tourist, the text is prefixed with "登录后".
				String str = (SharedUtil.getTourist(mContext)?"登录后":"")+"分享（朋友注册并购买后可赚"+fxInc+"元）";
				String findText = "可赚"+fxInc+"元";
				SpannableString span = new SpannableString(str);
				int start = str.indexOf(findText);
				int end = start + findText.length();
				span.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.red)), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_chujia_inch.setText(span);
			}
			
			iv_bill_net = (ImageView) findViewById(R.id.iv_bill_net);
			// tag 记录加载完成的图片地址，保存海报前据此判断是否已加载
			iv_bill_net.setTag(null);
			mImageLoader.displayImage(billUrl
					, iv_bill_net,options2, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// A non-null tag marks the poster picture as loaded. saveBill refuses
							// to render until this tag and the QR tag are both set.
							iv_bill_net.setTag(imageUri);
						}
					});
			
			iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);

			// With no QR URL, the QR tag is set to billUrl so that saveBill does not wait for a QR
			// image that never loads. The bottom row of the poster is hidden.
			if(TextUtils.isEmpty(shareBean.getQRCodeUrl())){
				iv_qrcode.setTag(billUrl);
				findViewById(R.id.ll_bottom_views).setVisibility(View.GONE);
			}else {
				iv_qrcode.setTag(null);
				mImageLoader.displayImage(shareBean.getQRCodeUrl()
						, iv_qrcode,options2, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								iv_qrcode.setTag(imageUri);
							}
						});
			}
			
			TextView tv_share_user = (TextView) findViewById(R.id.tv_share_user);
			String userName = SharedUtil.getUserName(mContext);
			// An empty stored name falls back to "游客".
			if (TextUtils.isEmpty(userName)) {
				userName = "游客";
			}
			if(ToolsUtil.isMobile(userName)){
				// Masks the middle of a mobile number. For example, "13812345678" becomes
				// "138****5678": the first three and last four digits are kept.
				userName = userName.substring(0, 3) + "****" + userName.substring(7);
			}
			tv_share_user.setText(userName+"分享");
			
			findViewById(R.id.rl_save_bill).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (saveBill()) {
						// The toast only appears when saveBill returned true. Otherwise saveBill
						// has already shown its own toast.
						DialogUtil.showToast(mContext, "海报已保存至/ashengcai/文件夹");
					}
				}
			});

			
			///////////////////海报 分销分享///////////////
			ll_bill_share = findViewById(R.id.ll_bill_share);
			// An empty listener so that taps inside the poster share sub-panel do not reach the
			// views beneath it.
			ll_bill_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			iv_bill = (ImageView) findViewById(R.id.iv_bill);
			if (fenXiaoInch>0) {
				TextView tv_chujia_inch = (TextView) findViewById(R.id.tv_fenxiao_inch2);
				String fxInc = new DecimalFormat("#0.00").format(fenXiaoInch);
				// The same commission text as above, reworded for the poster sub-panel. The
				// coloured span is found the same way.
				String str = (SharedUtil.getTourist(mContext)?"登录后分享":"分享")+
						"给朋友注册并购买，您可赚"+fxInc+"元";
				String findText = "可赚"+fxInc+"元";
				SpannableString span = new SpannableString(str);
				int start = str.indexOf(findText);
				int end = start + findText.length();
				span.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.red)), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_chujia_inch.setText(span);
			}

			((LinearLayout)findViewById(R.id.rl_weixin_share_bill)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shareBean!=null) {
						// Points the bean at the saved PNG before sharing. The sub-panel only
						// opens after saveBill succeeded, so the file exists when these buttons
						// are reachable.
						shareBean.setLocalPic(localPath);
						ToolsUtil.shareToOtherBill(mContext, "weixin", shareBean);
					}
				}
			});
			((LinearLayout)findViewById(R.id.rl_friend_share_bill)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shareBean!=null) {
						shareBean.setLocalPic(localPath);
						ToolsUtil.shareToOtherBill(mContext, "circle", shareBean);
					}
				}
			});
			((LinearLayout)findViewById(R.id.rl_qzone_share_bill)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shareBean!=null) {
						shareBean.setLocalPic(localPath);
						ToolsUtil.shareToOtherBill(mContext, "shuoshuo", shareBean);
					}
				}
			});
			((LinearLayout)findViewById(R.id.rl_qq_share_bill)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shareBean!=null) {
						shareBean.setLocalPic(localPath);
						ToolsUtil.shareToOtherBill(mContext, "qq", shareBean);
					}
				}
			});
			((LinearLayout)findViewById(R.id.rl_sina_share_bill)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shareBean!=null) {
						shareBean.setLocalPic(localPath);
						ToolsUtil.shareToOtherBill(mContext, "sina", shareBean);
					}
				}
			});
			
			findViewById(R.id.tv_share_cancer2).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes only the poster sub-panel; the share sheet stays open.
					ll_bill_share.setVisibility(View.GONE);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Returns true only after the poster view has been drawn into its drawing cache and written to
	 * localPath as a PNG. It returns false with a "still generating" toast while either image tag
	 * is null, and false with a failure toast on any exception.
	 */
	private boolean saveBill(){
		try {
			if (iv_qrcode.getTag()!=null&&iv_bill_net.getTag()!=null) {
				ll_bill_info.setDrawingCacheEnabled(true);
				ll_bill_info.buildDrawingCache();
				Bitmap billBitmap = ll_bill_info.getDrawingCache(true);
				
				File savePicFile;
				savePicFile = new File(localPath);
				// 保证父文件夹存在
				savePicFile.getParentFile().mkdirs();
				FileOutputStream outPutStream;
				outPutStream = new FileOutputStream(savePicFile);
				try {
					// The quality value 100 is ignored for PNG, which is lossless.
					billBitmap.compress(Bitmap.CompressFormat.PNG, 100, outPutStream);
					outPutStream.flush();
				} finally {
					// The stream is closed even if compress or flush throws. The exception still
					// reaches the outer catch.
					outPutStream.close();
				}
				
				// Turns the drawing cache off again, so that later redraws of the poster are not
				// held in a cached bitmap.
				ll_bill_info.setDrawingCacheEnabled(false);
				ll_bill_info.destroyDrawingCache();

				
				// 其次把文件插入到系统图库
				try {
					// A failure here is caught on its own, so a PNG that was written still counts
					// as saved and the method returns true.
					MediaStore.Images.Media.insertImage(mContext
							.getContentResolver(), localPath,
							ToolsUtil.getFileName(localPath), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 最后通知图库更新
				mContext.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
								+ localPath)));
				
				return true;
			}else {
				DialogUtil.showToast(mContext, "海报生成中，请稍后...");
			}
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.showToast(mContext, "海报保存失败，请稍后重试");
		}
		return false;
	}
	
	/**
	 * Decodes a half-transparent drawable, box-blurs it through ImageUtils and posts the result to
	 * the share panel's UI queue as its background. It returns early if decoding gives null.
	 */
	private void blur(){
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_white_half_transparent);
			if (bitmap == null)
				return;
			final Drawable blurDrawable = ImageUtils.BoxBlurFilter(mContext, bitmap, 20, 15, 15);
			ll_share_more.post(new Runnable() {
				@Override
				public void run() {
					ll_share_more.setBackgroundDrawable(blurDrawable);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onBackPressed() {
		// Back goes through Exist, so it closes the poster sub-panel first and otherwise animates
		// out instead of finishing at once.
		Exist();
	}

	/**
	 * Two-stage dismissal. An open poster sub-panel is hidden and nothing else happens. Otherwise
	 * the backdrop fade-out and the slide-down start together, unless the slide-down is already
	 * running.
	 */
	private void Exist(){
		if (ll_bill_share.getVisibility()==View.VISIBLE) {
			ll_bill_share.setVisibility(View.GONE);
			return;
		}
		if(!animaFlag){
			ValueAnimator ani  = ObjectAnimator.ofInt(root_View, "backgroundColor",  
					mContext.getResources().getColor(R.color.half_transparent), 
					mContext.getResources().getColor(R.color.transparent));
			ani.setDuration(350);
			ani.setEvaluator(new ArgbEvaluator());
			ani.start();
			ll_share_more.startAnimation(mHiddenBottom);
		}
	}
	
	@Override
	protected void onPause() {
		try {
			super.onPause();
			// Reads the "autoReturn" extra only when the activity is paused, for example when a
			// share channel's screen opens.
			autoReturn = getIntent().getBooleanExtra("autoReturn", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
			// The first onResume after onCreate sees false, because autoReturn has not been read
			// yet. Only a return from another screen, with the extra set, closes the sheet.
			if(autoReturn){
				Exist();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
