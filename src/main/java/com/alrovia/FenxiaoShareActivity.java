/*
 * Shows a bottom share sheet for a distribution invite: the sheet slides up over a fading backdrop
 * and offers per-channel share buttons for the ModeBean passed in the "shareBean" extra. It can
 * also render a poster panel (book picture, price, QR code, sharer name) into a PNG at localPath.
 * onCreate reads the intent extras, builds the image-loader options, wires the sheet buttons and
 * calls setFenxiaoInfo, which fills the poster and wires the poster's own buttons. saveBill needs
 * both poster images to have finished loading, as recorded in the ImageView tags, and it must
 * succeed before the poster preview or its share buttons have a file to use. Every dismissal goes
 * through Exist, which first closes the poster preview and otherwise plays the hide animation that
 * finishes the activity.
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
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.bean.ModeBean;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * 
 * 邀请分销分享的Activity
 * 
 */
public class FenxiaoShareActivity extends Activity {

	/**
	 * The activity itself, kept so the anonymous listeners and ImageLoader callbacks can show
	 * toasts, start sharing and call overridePendingTransition.
	 */
	private Activity mContext;
	private ImageView iv_bill, iv_qrcode, iv_bookpic_vedio;
	/**
	 * ll_share_more is the sliding sheet, ll_bill_info is the poster panel that saveBill captures,
	 * and ll_bill_share is the overlay that previews the saved poster and holds the poster share
	 * buttons.
	 */
	private LinearLayout ll_share_more, rl_weixin_share, rl_friend_share,
			rl_qzone_share, rl_qq_share, rl_message_share, rl_sina_share,
			rl_copy_share, rl_icon_share, ll_bill_share, ll_bill_info,
			rl_qrcode_share;
	private RelativeLayout root_View;

	private ModeBean shareBean;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Built once per activity instance from the clock at construction. Repeated saves during one
	 * visit therefore overwrite the same file under the ashengcai folder on external storage,
	 * while a new visit writes a new file.
	 */
	private final String localPath = Environment.getExternalStorageDirectory()
			+ File.separator + "ashengcai" + File.separator
			+ System.currentTimeMillis() + ".png";

	private TranslateAnimation mShowBottom;
	private TranslateAnimation mHiddenBottom;
	/**
	 * True only while mHiddenBottom is running. Exist checks it so that repeated back presses or
	 * taps do not restart the hide animation.
	 */
	private boolean animaFlag;
	/**
	 * options2 (QR code) has no placeholders. options3 and options4 show the book_default or
	 * examplepackage drawable while loading, for an empty URI and on failure. All three skip the
	 * memory cache and use the disc cache.
	 */
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private DisplayImageOptions options4;
	/**
	 * autoReturn is refreshed from the intent in onPause and acted on in onResume. shareQRCode
	 * decides whether the QR-code button is shown.
	 */
	private Boolean autoReturn = false, shareQRCode = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(getWindow(), Color.WHITE);
		// 全屏显示问题
		if (getIntent().getBooleanExtra("stausBar", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.activity_fenxiao_share);

		mContext = this;

		options2 = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
		options3 = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.book_default)
				.showImageForEmptyUri(R.drawable.book_default)
				.showImageOnFail(R.drawable.book_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		options4 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.examplepackage)
				.showImageForEmptyUri(R.drawable.examplepackage)
				.showImageOnFail(R.drawable.examplepackage)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		// shareBean may be null. The sheet buttons check for that, but setFenxiaoInfo calls its
		// getters directly, and an exception there ends poster setup early.
		shareBean = (ModeBean) getIntent().getSerializableExtra("shareBean");
		shareQRCode = getIntent().getBooleanExtra("shareQRCode", false);
		root_View = (RelativeLayout) findViewById(R.id.root_View);
		ll_share_more = (LinearLayout) findViewById(R.id.ll_share_more);
		// The empty listener makes the sheet clickable, so taps on it are consumed instead of
		// falling through to root_View, whose listener closes the sheet.
		ll_share_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		// This call must run before any dismissal, because Exist reads ll_bill_share, which is
		// only assigned inside setFenxiaoInfo.
		setFenxiaoInfo();

		findViewById(R.id.tv_share_cancer).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Exist();
					}
				});
		// Each channel button passes its own channel key and shareBean to ToolsUtil.shareToOther.
		// When SharedUtil.getTourist is false, it also calls addShareWater with the bookId,
		// packageType and function extras plus a channel label.
		rl_weixin_share = (LinearLayout) findViewById(R.id.rl_weixin_share);
		rl_weixin_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shareBean != null) {
					ToolsUtil.shareToOther(mContext, "weixin",
							shareBean);
					if (!SharedUtil.getTourist(mContext)) {
						ToolsUtil.addShareWater(mContext, getIntent()
								.getStringExtra("bookId"), getIntent()
								.getIntExtra("packageType", 0), getIntent()
								.getStringExtra("function"), "微信");
					}
				}
			}
		});
		rl_friend_share = (LinearLayout) findViewById(R.id.rl_friend_share);
		rl_friend_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shareBean != null) {
					ToolsUtil.shareToOther(mContext, "circle",
							shareBean);
					if (!SharedUtil.getTourist(mContext)) {
						ToolsUtil.addShareWater(mContext, getIntent()
								.getStringExtra("bookId"), getIntent()
								.getIntExtra("packageType", 0), getIntent()
								.getStringExtra("function"), "朋友圈");
					}
				}
			}
		});
		rl_qzone_share = (LinearLayout) findViewById(R.id.rl_qzone_share);
		rl_qzone_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shareBean != null) {
					ToolsUtil.shareToOther(mContext, "shuoshuo",
							shareBean);
					if (!SharedUtil.getTourist(mContext)) {
						ToolsUtil.addShareWater(mContext, getIntent()
								.getStringExtra("bookId"), getIntent()
								.getIntExtra("packageType", 0), getIntent()
								.getStringExtra("function"), "空间");
					}
				}
			}
		});
		rl_qq_share = (LinearLayout) findViewById(R.id.rl_qq_share);
		rl_qq_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shareBean != null) {
					ToolsUtil.shareToOther(mContext, "qq", shareBean);
					if (!SharedUtil.getTourist(mContext)) {
						ToolsUtil.addShareWater(mContext, getIntent()
								.getStringExtra("bookId"), getIntent()
								.getIntExtra("packageType", 0), getIntent()
								.getStringExtra("function"), "QQ");
					}
				}
			}
		});
		rl_message_share = (LinearLayout) findViewById(R.id.rl_message_share);
		rl_message_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shareBean != null) {
					ToolsUtil.shareToOther(mContext, "message",
							shareBean);
					if (!SharedUtil.getTourist(mContext)) {
						ToolsUtil.addShareWater(mContext, getIntent()
								.getStringExtra("bookId"), getIntent()
								.getIntExtra("packageType", 0), getIntent()
								.getStringExtra("function"), "短信");
					}
				}
			}
		});
		rl_sina_share = (LinearLayout) findViewById(R.id.rl_sina_share);
		rl_sina_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shareBean != null) {
					ToolsUtil.shareToOther(mContext, "sina", shareBean);
					if (!SharedUtil.getTourist(mContext)) {
						ToolsUtil.addShareWater(mContext, getIntent()
								.getStringExtra("bookId"), getIntent()
								.getIntExtra("packageType", 0), getIntent()
								.getStringExtra("function"), "微博");
					}
				}
			}
		});
		rl_copy_share = (LinearLayout) findViewById(R.id.rl_copy_share);
		rl_copy_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shareBean != null) {
					// Copies only the mode URL as plain text and confirms with a toast that the
					// book link was copied.
					ClipData clipData = ClipData.newPlainText("text",
							shareBean.getModeUrl());
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(clipData);
					DialogUtil.showToast(mContext, "已复制书本链接到剪贴板");
				}
			}
		});
		rl_icon_share = (LinearLayout) findViewById(R.id.rl_icon_share);
		rl_icon_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The preview is shown only after saveBill has written the poster file, because
				// showBillInfo loads the image from localPath.
				if (saveBill()) {
					showBillInfo();
				}
			}
		});
		rl_qrcode_share = (LinearLayout) findViewById(R.id.rl_qrcode_share);
		// The QR-code option is hidden unless the caller passed shareQRCode as true.
		if (shareQRCode) {
			rl_qrcode_share.setVisibility(View.VISIBLE);
		} else {
			rl_qrcode_share.setVisibility(View.GONE);
		}
		rl_qrcode_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens QRCodeACtivity with the QR code URL under a fade transition, then starts
				// closing this sheet through Exist.
				if (shareBean != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, QRCodeACtivity.class);
					intent.putExtra("LEFT_TITLE", "返回");
					intent.putExtra("url", shareBean.getQRCodeUrl());
					startActivity(intent);
					mContext.overridePendingTransition(R.anim.fade_in,
							R.anim.fade_out);
					Exist();
				}
			}
		});

		// Slides the sheet down by 100% of its own height. Starting it sets animaFlag, and its end
		// finishes the activity with no exit transition, since the sheet has already left the
		// screen.
		mHiddenBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f);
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
				mContext.overridePendingTransition(0, 0);
			}
		});
		mHiddenBottom.setDuration(350);
		// Mirror of mHiddenBottom: the sheet starts one own height below its resting place and
		// slides up over 350 ms.
		mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f);
		mShowBottom.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The backdrop listener is attached only after the slide-in ends, so a tap during
				// the first 350 ms cannot start the hide animation mid-show.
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

		// ArgbEvaluator blends the two colour ints channel by channel; interpolating them as plain
		// integers would pass through unrelated colours. The fade runs for the same 350 ms as the
		// slide.
		ValueAnimator anim = ObjectAnimator.ofInt(root_View, "backgroundColor",
				new int[] {
						mContext.getResources().getColor(R.color.transparent),
						mContext.getResources().getColor(
								R.color.half_transparent) });
		anim.setDuration(350);
		anim.setEvaluator(new ArgbEvaluator());
		anim.start();
	}

	/** 显示分销海报分享的页面 **/
	private void showBillInfo() {
		ll_bill_share.setVisibility(View.VISIBLE);
		mImageLoader.displayImage("file://" + localPath, iv_bill);
	}

	private void setFenxiaoInfo() {
		// Fills the poster panel from the intent extras, shareBean and the stored user name, sizes
		// its scroll container to the screen, and wires the poster buttons. Everything runs inside
		// one try, so any exception is printed and the remaining setup is skipped.
		try {
			double fenXiaoInch = getIntent().getDoubleExtra("fenXiaoInch", 0);
			int packageType = getIntent().getIntExtra("packageType", 0);
			double price = getIntent().getDoubleExtra("price", 0);
			View sv_bill_info = findViewById(R.id.sv_bill_info);
			// With screen height H in pixels: if H is below the 835dp value, the container gets a
			// fixed height of H minus the 255dp value and a 40dp top margin. If H is below the
			// 985dp value, it wraps its content with a top margin of H minus the 795dp value,
			// which is about 40dp at the lower edge and under 190dp at the upper edge. Taller
			// screens keep the layout file's params.
			if (ToolsUtil.getScreenPixels(mContext)[1] < DensityUtil.dip2px(
					mContext, 835f)) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						ToolsUtil.getScreenPixels(mContext)[1]
								- DensityUtil.dip2px(mContext, 255f));
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				params.topMargin = DensityUtil.dip2px(mContext, 40f);
				sv_bill_info.setLayoutParams(params);
			} else if (ToolsUtil.getScreenPixels(mContext)[1] < DensityUtil
					.dip2px(mContext, 985f)) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				params.topMargin = ToolsUtil.getScreenPixels(mContext)[1]
						- DensityUtil.dip2px(mContext, 795f);
				sv_bill_info.setLayoutParams(params);
			}

			ll_bill_info = (LinearLayout) findViewById(R.id.ll_bill_info);
			ll_bill_info.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			TextView tv_fenxiao_inch = (TextView) findViewById(R.id.tv_fenxiao_inch);
			// The pattern "#0.00" always gives two decimals and at least one integer digit; for
			// example, 3.5 becomes 3.50 and 0 becomes 0.00.
			DecimalFormat df = new DecimalFormat("#0.00");
			String money = df.format(fenXiaoInch);
			String title = (SharedUtil.getTourist(mContext) ? "登录后" : "")
					+ "分享（朋友注册并购买后可赚" + money + "元）";
			String keyword = "可赚" + money + "元";
			SpannableString sp = new SpannableString(title);
			// The keyword is built from the same money string, so it is always found. For example,
			// with 3.50 and a logged-in user the prefix before it is 11 characters long, giving
			// start 11 and end 18. The tourist prefix adds 3, giving 14 and 21.
			int start = title.indexOf(keyword);
			int end = start + keyword.length();
			sp.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.red)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_fenxiao_inch.setText(sp);

			iv_bookpic_vedio = (ImageView) findViewById(R.id.iv_bookpic_vedio);
			// The tag stays null until a load listener stores the loaded URI, and saveBill treats
			// a null tag as "still loading".
			iv_bookpic_vedio.setTag(null);
			ImageView iv_bookpic = (ImageView) findViewById(R.id.bookinfo_pic);
			View v_bookpic_vedio = findViewById(R.id.v_bookpic_vedio);
			// The listener always tags iv_bookpic_vedio, even in the branch that loads into
			// iv_bookpic, so saveBill's check on that view works for every packageType.
			SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					iv_bookpic_vedio.setTag(imageUri);
				}
			};
			// Types 2 and 3 show the cover inside iv_bookpic_vedio over a type-specific background
			// in iv_bookpic. Every other type, including the default 0, loads the cover straight
			// into iv_bookpic and hides the overlay.
			if (packageType == 2 || packageType == 3) {
				mImageLoader.displayImage(shareBean.getModePic(),
						iv_bookpic_vedio, options4, listener);
				if (packageType == 2) {
					iv_bookpic.setImageResource(R.drawable.pic_vedio_bg);
				}
				if (packageType == 3) {
					iv_bookpic.setImageResource(R.drawable.pic_dalibao_bg);
				}
				v_bookpic_vedio.setVisibility(View.VISIBLE);
			} else {
				v_bookpic_vedio.setVisibility(View.GONE);
				mImageLoader.displayImage(shareBean.getModePic(), iv_bookpic,
						options3, listener);
			}
			((TextView) findViewById(R.id.bookinfo_title)).setText(BookUtil
					.getUnifyBookName(shareBean.getModeTitle(), 0, packageType));

			((TextView) findViewById(R.id.tv_product_price)).setText(df
					.format(price));

			iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
			iv_qrcode.setTag(null);
			mImageLoader.displayImage(shareBean.getQRCodeUrl(), iv_qrcode,
					options2, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							iv_qrcode.setTag(imageUri);
						}
					});

			TextView tv_share_user = (TextView) findViewById(R.id.tv_share_user);
			String userName = SharedUtil.getUserName(mContext);
			// An empty or missing stored name is shown as the guest label.
			if (TextUtils.isEmpty(userName)) {
				userName = "游客";
			}
			// Masks a phone-number name by keeping the first 3 and the last characters from index
			// 7 onward; for example, 13812345678 becomes 138****5678.
			if (ToolsUtil.isMobile(userName)) {
				userName = userName.substring(0, 3) + "****" + userName.substring(7);
			}
			tv_share_user.setText(userName + "分享");
			findViewById(R.id.rl_save_bill).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The toast naming the ashengcai folder appears only when saveBill
							// returned true; its own failure toasts cover the other cases.
							if (saveBill()) {
								DialogUtil.showToast(mContext, "海报已保存至/ashengcai/文件夹");
							}
						}
					});

			ll_bill_share = (LinearLayout) findViewById(R.id.ll_bill_share);
			// The empty listener makes the preview overlay consume taps, so they do not reach
			// root_View and close the whole sheet.
			ll_bill_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			iv_bill = (ImageView) findViewById(R.id.iv_bill);
			TextView tv_fenxiao_inch2 = (TextView) findViewById(R.id.tv_fenxiao_inch2);
			// Same colouring as the first title. With 3.50, the keyword starts at index 12 for a
			// logged-in user and at index 15 for a tourist, whose prefix is 3 characters longer.
			String title2 = (SharedUtil.getTourist(mContext) ? "登录后分享" : "分享")
					+ "给朋友注册并购买，您可赚" + money + "元";
			String keyword2 = "可赚" + money + "元";
			SpannableString sp2 = new SpannableString(title2);
			int start2 = title2.indexOf(keyword2);
			int end2 = start2 + keyword2.length();
			sp2.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.red)), start2, end2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_fenxiao_inch2.setText(sp2);

			((LinearLayout) findViewById(R.id.rl_weixin_share_bill))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (shareBean != null) {
								// The poster variants first point shareBean at the saved file and
								// then call shareToOtherBill. Their buttons sit inside
								// ll_bill_share, which only becomes visible after saveBill
								// succeeded.
								shareBean.setLocalPic(localPath);
								ToolsUtil.shareToOtherBill(mContext,
										"weixin", shareBean);
								if (!SharedUtil.getTourist(mContext)) {
									ToolsUtil.addShareWater(mContext,
											getIntent()
													.getStringExtra("bookId"),
											getIntent().getIntExtra(
													"packageType", 0),
											getIntent().getStringExtra(
													"function"), "微信");
								}
							}
						}
					});
			((LinearLayout) findViewById(R.id.rl_friend_share_bill))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (shareBean != null) {
								shareBean.setLocalPic(localPath);
								ToolsUtil.shareToOtherBill(mContext,
										"circle", shareBean);
								if (!SharedUtil.getTourist(mContext)) {
									ToolsUtil.addShareWater(mContext,
											getIntent()
													.getStringExtra("bookId"),
											getIntent().getIntExtra(
													"packageType", 0),
											getIntent().getStringExtra(
													"function"), "朋友圈");
								}
							}
						}
					});
			((LinearLayout) findViewById(R.id.rl_qzone_share_bill))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (shareBean != null) {
								shareBean.setLocalPic(localPath);
								ToolsUtil.shareToOtherBill(mContext,
										"shuoshuo", shareBean);
								if (!SharedUtil.getTourist(mContext)) {
									ToolsUtil.addShareWater(mContext,
											getIntent()
													.getStringExtra("bookId"),
											getIntent().getIntExtra(
													"packageType", 0),
											getIntent().getStringExtra(
													"function"), "空间");
								}
							}
						}
					});
			((LinearLayout) findViewById(R.id.rl_qq_share_bill))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (shareBean != null) {
								shareBean.setLocalPic(localPath);
								ToolsUtil.shareToOtherBill(mContext,
										"qq", shareBean);
								if (!SharedUtil.getTourist(mContext)) {
									ToolsUtil.addShareWater(mContext,
											getIntent()
													.getStringExtra("bookId"),
											getIntent().getIntExtra(
													"packageType", 0),
											getIntent().getStringExtra(
													"function"), "QQ");
								}
							}
						}
					});
			((LinearLayout) findViewById(R.id.rl_sina_share_bill))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (shareBean != null) {
								shareBean.setLocalPic(localPath);
								ToolsUtil.shareToOtherBill(mContext,
										"sina", shareBean);
								if (!SharedUtil.getTourist(mContext)) {
									ToolsUtil.addShareWater(mContext,
											getIntent()
													.getStringExtra("bookId"),
											getIntent().getIntExtra(
													"packageType", 0),
											getIntent().getStringExtra(
													"function"), "微博");
								}
							}
						}
					});
			findViewById(R.id.tv_share_cancer2).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Closes only the poster preview; the share sheet underneath stays
							// open.
							ll_bill_share.setVisibility(View.GONE);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存海报到本地
	 */
	private boolean saveBill() {
		// Refuses with a "poster is being generated" toast until both the QR code and cover have
		// loaded. Otherwise it snapshots ll_bill_info, writes the PNG, registers it with the
		// gallery and returns true; any other exception shows a failure toast and returns false.
		try {
			if (iv_qrcode.getTag() == null
					|| iv_bookpic_vedio.getTag() == null) {
				DialogUtil.showToast(mContext, "海报生成中，请稍后...");
				return false;
			}
			// The drawing cache must be enabled before buildDrawingCache so that getDrawingCache
			// returns the rendered panel.
			ll_bill_info.setDrawingCacheEnabled(true);
			FileOutputStream output = null;
			try {
				ll_bill_info.buildDrawingCache();
				Bitmap bitmap = ll_bill_info.getDrawingCache(true);
				File file = new File(localPath);
				// Creates the ashengcai folder on first use; FileOutputStream cannot create
				// missing parent directories.
				file.getParentFile().mkdirs();
				output = new FileOutputStream(file);
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bitmap.compress(CompressFormat.PNG, 100, output);
				output.flush();
			} finally {
				// The cache is released and the stream closed even when capturing or writing
				// throws, before the outer catch reports the failure.
				ll_bill_info.setDrawingCacheEnabled(false);
				ll_bill_info.destroyDrawingCache();
				if (output != null) {
					output.close();
				}
			}
			try {
				// A failure to add the gallery entry is only printed, so saveBill still returns
				// true once the file itself was written.
				MediaStore.Images.Media.insertImage(
						mContext.getContentResolver(), localPath,
						ToolsUtil.getFileName(localPath), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Asks the media scanner to index the new file so that gallery apps can see it.
			mContext.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse("file://" + localPath)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.showToast(mContext, "海报保存失败，请稍后重试");
			return false;
		}
	}

	// 模糊化背景
	private void blur() {
		// Decodes a half-transparent background, returns quietly if decoding yields null, and
		// passes it to ImageUtils.BoxBlurFilter. The resulting drawable is applied through
		// ll_share_more.post, so the background change runs on the UI thread.
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_white_half_transparent);
			if (bitmap == null) {
				return;
			}
			final Drawable blurDrawable = ImageUtils.BoxBlurFilter(mContext,
					bitmap, 20, 15, 15);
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
		// The back key follows the same path as the cancel button, so it first closes the poster
		// preview if it is open.
		Exist();
	}

	private void Exist() {
		// The first dismissal closes only the poster preview; a second one starts the sheet's
		// exit.
		if (ll_bill_share.getVisibility() == View.VISIBLE) {
			ll_bill_share.setVisibility(View.GONE);
			return;
		}
		// While the hide animation runs, further calls do nothing; its end listener finishes the
		// activity.
		if (!animaFlag) {
			ValueAnimator anim = ObjectAnimator
					.ofInt(root_View, "backgroundColor", new int[] {
							mContext.getResources().getColor(
									R.color.half_transparent),
							mContext.getResources().getColor(
									R.color.transparent) });
			anim.setDuration(350);
			anim.setEvaluator(new ArgbEvaluator());
			anim.start();
			ll_share_more.startAnimation(mHiddenBottom);
		}
	}

	protected void onPause() {
		try {
			super.onPause();
			// The flag is read on every pause, so the first onResume, which runs before any
			// onPause, never sees it as true.
			autoReturn = getIntent().getBooleanExtra("autoReturn", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onResume() {
		try {
			super.onResume();
			// After the activity is paused, for example while another app handles a share, and
			// then resumed, a true "autoReturn" extra closes the sheet automatically.
			if (autoReturn) {
				Exist();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
