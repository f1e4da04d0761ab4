/*
 * Shows a bottom share sheet over a dimmed background and hands the item passed as the "shareBean"
 * extra to the chosen channel. onCreate reads the launch extras, wires each share tile, then
 * slides the sheet up while fading the background in over 350 ms. Every way out (cancel, back,
 * tapping the dim area, the QR tile, or coming back with "autoReturn") goes through Exist, which
 * plays the reverse animations and finishes only when the slide-down ends. The animaFlag field,
 * set while the slide-down runs, keeps repeated exit requests from restarting it.
 */
package com.alrovia.hudong;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.QRCodeACtivity;
import com.alrovia.R;
import com.alrovia.bean.ModeBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.net.URL;

public class BottomShareActivity extends Activity {

	private Activity mContext;
	private RelativeLayout root_View;
	private TextView textView;
	private LinearLayout layout;
	private TranslateAnimation mHiddenBottom;
	private Boolean autoReturn = false, shareQRCode = false;
	private Button btn1;
	private int statusBarHeight;
	private int mHeight, mWidth;
	private boolean animaFlag;
	private TranslateAnimation mShowBottom;
	private ModeBean shareBean;
	private LinearLayout ll_share_more, rl_weixin_share, rl_qq_share, rl_qzone_share, rl_copy_share, rl_qrcode_share,
			rl_friend_share , rl_message_share, rl_sina_share;
	private ImageView mImageView;
	private static String imgPath = CameraActivity.IMG_PATH + File.separator + "sharePic.png";
	private static String localPath = Environment.getExternalStorageDirectory() + File.separator + "article.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(getWindow(), 0xFFFFFFFF);
		if (getIntent().getBooleanExtra("stausBar", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		}
		setContentView(R.layout.activity_bottomshare);
		mContext = this;
		shareBean = (ModeBean) getIntent().getSerializableExtra("shareBean");
		shareQRCode = getIntent().getBooleanExtra("shareQRCode", false);
		// Orientation is locked only when "sensor" is set; "landScape" then picks which
		// sensor-driven orientation, and is ignored otherwise.
		boolean sensor = getIntent().getBooleanExtra("sensor", false);
		boolean landScape = getIntent().getBooleanExtra("landScape", false);
		if (sensor) {
			if (landScape)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		root_View = (RelativeLayout) findViewById(R.id.root_View);
		findViewById(R.id.tv_share_cancer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// root_View only gets its dismiss listener once the slide-in ends, so cancel does
				// nothing during the first 350 ms.
				root_View.performClick();
			}
		});
		ll_share_more = (LinearLayout) findViewById(R.id.ll_share_more);
		// The empty listener makes the sheet clickable, so it consumes taps inside it; without it
		// those taps would fall through to root_View and close the sheet.
		ll_share_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// ll_share_more must already be found here because blur posts its background onto that
		// view.
		blur();
		rl_weixin_share = (LinearLayout) findViewById(R.id.rl_weixin_share);
		rl_weixin_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareBean != null) {
					// Each tile does nothing when no shareBean extra was passed; the string picks
					// the channel inside ToolsUtil.shareToOther.
					ToolsUtil.shareToOther(mContext, "weixin", shareBean);
				}
			}
		});
		rl_friend_share = (LinearLayout) findViewById(R.id.rl_friend_share);
		rl_friend_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareBean != null) {
					ToolsUtil.shareToOther(mContext, "circle", shareBean);
				}
			}
		});
		rl_qzone_share = (LinearLayout) findViewById(R.id.rl_qzone_share);
		rl_qzone_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareBean != null) {
					ToolsUtil.shareToOther(mContext, "shuoshuo", shareBean);
				}
			}
		});
		rl_qq_share = (LinearLayout) findViewById(R.id.rl_qq_share);
		rl_qq_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean != null) {
					ToolsUtil.shareToOther(mContext, "qq", shareBean);
				}
			}
		});
		rl_message_share = (LinearLayout) findViewById(R.id.rl_message_share);
		rl_message_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean != null) {
					ToolsUtil.shareToOther(mContext, "message", shareBean);
				}
			}
		});
		rl_sina_share = (LinearLayout) findViewById(R.id.rl_sina_share);
		rl_sina_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean != null) {
					ToolsUtil.shareToOther(mContext, "sina", shareBean);
				}
			}
		});
		rl_copy_share = (LinearLayout) findViewById(R.id.rl_copy_share);
		rl_copy_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean != null) {
					// Copies the item's mode URL, not its QR code URL, as plain text.
					ClipData clip = ClipData.newPlainText("text", shareBean.getModeUrl());
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(clip);
					DialogUtil.showToast(mContext, "已复制书本链接到剪贴板");
				}
			}
		});
		try {
			// If shareBean is null or its URL is malformed, the exception is swallowed and the
			// domain label is simply not made visible.
			if (getIntent().getBooleanExtra("fromWeb", false)) {
				TextView tv_domain = (TextView) findViewById(R.id.tv_domain);
				URL url = new URL(shareBean.getModeUrl());
				String host = url.getHost();
				if (!TextUtils.isEmpty(host)) {
					tv_domain.setVisibility(View.VISIBLE);
					tv_domain.setText("网页由" + host + "提供");
				}
			}
		} catch (Exception e) {

		}
		rl_qrcode_share = (LinearLayout) findViewById(R.id.rl_qrcode_share);
		// The QR tile is hidden unless the caller passed "shareQRCode" true.
		if (shareQRCode) {
			rl_qrcode_share.setVisibility(View.VISIBLE);
		} else {
			rl_qrcode_share.setVisibility(View.GONE);
		}
		rl_qrcode_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBean != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, QRCodeACtivity.class);
					intent.putExtra("LEFT_TITLE", "返回");
					intent.putExtra("url", shareBean.getQRCodeUrl());
					startActivity(intent);
					mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					// The sheet closes behind the QR screen that was just started.
					Exist();
				}
			}
		});
		// Moves the sheet from its own position down by its full height, i.e. off the bottom edge;
		// mShowBottom below is the same path reversed.
		this.mHiddenBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		this.mHiddenBottom.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Set while the slide-down runs so Exist ignores further calls; for example,
				// pressing back twice starts only one exit.
				animaFlag = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animaFlag = false;
				// Finishing only after the slide-down keeps the sheet visible until it has left
				// the screen; the zero transition stops a second system animation from playing.
				finish();
				mContext.overridePendingTransition(0, 0);// 消除动画
			}
		});
		this.mHiddenBottom.setDuration(350);
		mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		mShowBottom.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Deferring this listener means the dim area cannot dismiss the sheet while it is
				// still sliding in.
				root_View.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Exist();
					}
				});
			}
		});
		this.mShowBottom.setDuration(350);
		ll_share_more.startAnimation(mShowBottom);
		ValueAnimator colorAnim = ObjectAnimator.ofInt(root_View, "backgroundColor", // 将ObjectAnimator赋值给ValueAnimator
																						// ，第一个参数是对象，第二个对象属性
				mContext.getResources().getColor(R.color.transparent), mContext.getResources().getColor(R.color.half_transparent));// 设置初始值和最终值
		colorAnim.setDuration(350); // 时长
		colorAnim.setEvaluator(new ArgbEvaluator()); // ArgbEvaluator是设置颜色变化的效果
		colorAnim.start();
	}

	/**
	 * Blurs a bundled half-transparent drawable and sets it as the sheet background; on a decode
	 * failure the layout's own background stays, and any exception is only logged.
	 */
	private void blur() {
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_white_half_transparent);
			if (bitmap == null) {
				return;
			}
			final Drawable blurDrawable = ImageUtils.BoxBlurFilter(mContext, bitmap, 20, 15, 15);
			// Posting defers the background change to the sheet view's message queue instead of
			// applying it at once in onCreate.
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
		Exist();
	}

	/**
	 * Plays the exit: fades the background from half transparent back to transparent and slides
	 * the sheet down; finish happens in mHiddenBottom's end callback.
	 */
	private void Exist() {
		if (!animaFlag) {
			ValueAnimator colorAnim = ObjectAnimator.ofInt(root_View, "backgroundColor", // 将ObjectAnimator赋值给ValueAnimator
																							// ，第一个参数是对象，第二个对象属性
					mContext.getResources().getColor(R.color.half_transparent), mContext.getResources().getColor(R.color.transparent));// 设置初始值和最终值
			colorAnim.setDuration(350); // 时长
			colorAnim.setEvaluator(new ArgbEvaluator()); // ArgbEvaluator是设置颜色变化的效果
			colorAnim.start();
			ll_share_more.startAnimation(mHiddenBottom);
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// The flag is read on pause rather than in onCreate, so only a resume after the
			// activity has left the foreground (for example, coming back from a share target)
			// triggers the exit.
			autoReturn = getIntent().getBooleanExtra("autoReturn", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			if (autoReturn) {
				Exist();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
