/*
 * Builds a profile screen: a header with avatar, name and VIP state, a top bar that fades in on
 * scroll, and blocks of tabs and rolling pictures described by page-configuration JSON. initData
 * renders stored or bundled JSON at once, then requests a fresh copy and renders again once it is
 * stored. parseDiscoverJson turns the text into beans through getDiscoveryBean and the parse
 * methods, then into views. onResume runs checkUserInfo, whose response writes account data to
 * SharedUtil before refleshHeadView reads it back. Fields such as shop_name, count_money and
 * coupon_desc point at rows only after parseDiscoverJson builds them; callbacks write through them
 * later.
 */
package com.alrovia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.school.utils.StorageUtil;
import com.alrovia.audioplayer.AudioListEntity;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.DModelBean;
import com.alrovia.bean.DiscoveryBean;
import com.alrovia.bean.ModelPicBean;
import com.alrovia.bean.ModelTabsBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.hudong.EditDataActivity;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.listener.ChangeListener;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.DefaultJsonUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.KsTools;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.ObservableScrollView;
import com.alrovia.view.ScrollViewListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate binds this fragment to the "sc_new_download" and "sc_new_coupon" keys, so onChange is
 * called when either is notified. onCreate must run before onCreateView, because the context,
 * handler, inflater, image options and drawables read while building views are all set there.
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class DownloadFragment extends BaseFragment implements ChangeListener {

	private static final int COUNT_PER_BLOCK = 3;
	private static final int COUNT_PER_ROW = 1;
	// These margins are raw pixels applied to the rolling-picture block in parseDiscoverJson. They
	// do not pass through dip2px, so they stay the same number of pixels on every screen density.
	private static final int BLOCK_BOTTOM_MARGIN = 5;
	public static final int BLOCK_TOP_MARGIN = 30;

	// getDiscoveryBean replaces this with a fresh bean on every parse, and models is set only when
	// at least one model parsed. parseDiscoverJson reads it right after the call to decide whether
	// to rebuild the container.
	private DiscoveryBean discoveryBean;

	private LinearLayout unicomLayout;

	// Anchor views for the first-run guide in showHelp. If target1 is null the first guide step is
	// not posted, and if target is null the second step is not posted and the first step omits
	// "positionNext".
	private LinearLayout target, target1;
	private boolean isCleaning;
	private MyProgressDialog pd;
	private Dialog alert;
	private Activity mContext;

	private LinearLayout chatLinearLayout;
	//消息 评论批注
	LinearLayout ll_my_message, ll_comment_mark;
	// These start as the header's dot views, and initRedpointAndText repoints them at the dot
	// inside the "my_set" or "my_message" row it builds.
	private View set_redpoint,set_redpoint2;
	private TextView msg_redpoint,msg_redpoint2;
	private TextView tab_info_read;
	// Each top icon comes in a pair. The grey twin of the scan and share icons forwards its click
	// to the plain icon, and setThemeView loads the theme images whose keys end in "1" into the
	// grey set.
	private ImageView iv_top_setting,iv_top_setting_grey, iv_top_service,iv_top_service_grey, iv_top_message,iv_top_message_grey
	,iv_top_share,iv_top_share_grey, iv_top_sweep,iv_top_sweep_grey;

	// view_container receives every block built by parseDiscoverJson. ll_my_set is assigned when a
	// "my_set" row is built, and refreshRedPoint ignores it while it is still null.
	private LinearLayout view_container,ll_my_set;
	// ll_top_white's alpha is animated between 0 and 1 by the scroll listener, and setStatuColor
	// reads that alpha. rl_my_top is the user header; it also serves as the tag for cancelling
	// account requests.
	private RelativeLayout ll_top_white,rl_my_top;

	// These point into rows created in parseDiscoverJson: the "my_account" balance, the "userShop"
	// extra text and the coupon row's extra text. Until a matching row exists they are null, and
	// the writes in checkUserInfo throw inside their try blocks, so those results are not shown.
	private TextView count_money,shop_name,coupon_desc;
	private LayoutInflater disInflater;
	// options3 is for the avatar, options for tab icons and options2 for rolling pictures.
	// options2 sets no placeholder, so a picture slot stays empty until its image arrives.
	private DisplayImageOptions options,options2,options3;
	// screen[0] is used as the screen width in pixels when the grid block works out its column
	// count and item width.
	private int[] screen;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	private boolean isload = false;
	private ObservableScrollView scroll_view;

	private int msgCount = 0;
	private UserFeedbackActivity mUserFeedbackFragment;
	// The handler runs on the main looper. View additions in parseDiscoverJson are posted through
	// it, so they run after the current parse finishes and in the order they were posted.
	private Handler handler;
	// Comes from the GetUserInfo response, where 1 means the user's shop is open. The "userShop"
	// row's click reads it to choose between the shop's own link and the open-shop page.
	private int isOpenZhishiShop = 0;
	// Bounds for these three drawables are set once in onCreate, because setCompoundDrawables
	// draws a drawable at the bounds it already has rather than sizing it.
	private Drawable arrowGrey;
	private Drawable triangleBlue;
	private Drawable right;
	// The status-bar text colour used while the top bar is fully transparent. Nothing in this
	// class assigns it, so it must be set from outside before setStatuColor is called.
	public int statuColor;

	// The alpha is checked for exactly 0, so the custom colour applies only once a fade-out has
	// completed. Every other alpha, including the values partway through an animation, gives white
	// text. If it is called before onCreateView, ll_top_white is null, and the exception is caught
	// and printed.
	public void setStatuColor(){
		try {
			if (ll_top_white.getAlpha() == 0f) {
				ToolsUtil.setStatusTxtColor(mContext, statuColor);
			} else {
				ToolsUtil.setStatusTxtColor(mContext, Color.WHITE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// All of these are set inside one try block. An exception partway through leaves the
			// later fields null, and the methods that use them then throw inside their own try
			// blocks.
			mContext = getActivity();
			pd = new MyProgressDialog(mContext);
			handler = new Handler(Looper.getMainLooper());
			screen = ToolsUtil.getScreenPixels(mContext);
			mUserFeedbackFragment = new UserFeedbackActivity();
			disInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.iv_unlogin) // 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.iv_unlogin) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.iv_unlogin) // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new SimpleBitmapDisplayer())
					.build();

			// This subscribes to two change keys, and each notification reaches onChange with the
			// key as its argument.
			bindContentObserver(this, "sc_new_download","sc_new_coupon");

			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_fragment_me)
					.showImageForEmptyUri(R.drawable.icon_default_fragment_me)
					.showImageOnFail(R.drawable.icon_default_fragment_me)
					.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();

			options2 = new DisplayImageOptions.Builder()
					.showImageOnLoading(null).showImageForEmptyUri(null)
					.showImageOnFail(null).cacheInMemory(false)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();

			// Example of the bounds: at density 3, 7 by 12 dp gives a 21 by 36 pixel arrow. The
			// other two drawables are sized the same way.
			arrowGrey=mContext.getResources().getDrawable(R.drawable.right_arrow);
			arrowGrey.setBounds(0, 0, DensityUtil.dip2px(mContext, 7), DensityUtil.dip2px(mContext, 12));

			triangleBlue=mContext.getResources().getDrawable(R.drawable.ic_triangle_blue);
			triangleBlue.setBounds(0, 0, DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 7));

			right = mContext.getResources().getDrawable(R.drawable.right_white);
			right.setBounds(0, 0, DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 16));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_download_layout,container, false);
		// The padding view's height is reset to the status-bar height only on API 23 and above. On
		// older systems it keeps the height set in the layout.
		ToolsUtil.setStatusBarHeight(mContext, v.findViewById(R.id.ll_top_white), true);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			int statusBarHeight = ViewUtil.getStatusBarHeight(mContext);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,statusBarHeight);
			// -1 equals RelativeLayout.TRUE, the value that a rule taking no anchor needs.
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
			View v_top_padding= v.findViewById(R.id.v_top_padding);
			v_top_padding.setLayoutParams(lp);
		}
		ll_top_white = (RelativeLayout) v.findViewById(R.id.ll_top_white);
		// A tap on the faded-in bar is forwarded to the header, so both run the same login-or-edit
		// logic.
		ll_top_white.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_my_top.performClick();
			}
		});
		iv_top_setting_grey=(ImageView)v.findViewById(R.id.iv_top_setting_grey);
		iv_top_service_grey=(ImageView)v.findViewById(R.id.iv_top_service_grey);
		iv_top_message_grey=(ImageView)v.findViewById(R.id.iv_top_message_grey);
		iv_top_sweep_grey=(ImageView)v.findViewById(R.id.iv_top_sweep_grey);
		iv_top_share_grey=(ImageView)v.findViewById(R.id.iv_top_share_grey);

		set_redpoint=v.findViewById(R.id.set_redpoint);
		set_redpoint2=v.findViewById(R.id.set_redpoint2);
		msg_redpoint=(TextView) v.findViewById(R.id.msg_redpoint);
		msg_redpoint2=(TextView) v.findViewById(R.id.msg_redpoint2);
		rl_my_top = (RelativeLayout) v.findViewById(R.id.rl_user_top);
		rl_my_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty friend id or the tourist flag sends the user to registration. Only a
				// registered user reaches the profile editor.
				if (TextUtils.isEmpty(SharedUtil
						.getFriendId(mContext))|| SharedUtil
						.getTourist(mContext)) {
					Intent intent=new Intent(mContext,OneKeyRegisterActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, EditDataActivity.class);
					intent.putExtra("LEFT_TITLE", "我");
					mContext.startActivity(intent);
				}
			}
		});
		((TextView)rl_my_top.findViewById(R.id.tv_vip_buy1)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.openClass(mContext, "我-开通", "com.alrovia.VIPPayActivity", null);
			}
		});

		((TextView)rl_my_top.findViewById(R.id.tv_vip_buy2)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.openClass(mContext, "我-续费", "com.alrovia.VIPPayActivity", null);
			}
		});

		iv_top_setting=(ImageView)v.findViewById(R.id.iv_top_setting);
		iv_top_message=(ImageView)v.findViewById(R.id.iv_top_message);
		iv_top_service=(ImageView)v.findViewById(R.id.iv_top_service);
		iv_top_sweep=(ImageView)v.findViewById(R.id.iv_top_sweep);
		iv_top_share=(ImageView)v.findViewById(R.id.iv_top_share);
		tab_info_read = (TextView) v.findViewById(R.id.tab_info_read);
		view_container = (LinearLayout) v
				.findViewById(R.id.view_container);
		scroll_view= (ObservableScrollView) v.findViewById(R.id.scroll_view);
		// tempState remembers the direction of the last animation: 1 for fading in and -1 for
		// fading out. Scroll events that ask for the same direction again do not restart the
		// animation.
		scroll_view.setScrollViewListener(new ScrollViewListener() {
			private int tempState=0;
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				try {
					int newState;
					// The threshold is 48 dp, which is 144 px at density 3. Scrolling down from
					// y=140 to y=150 with alpha 0 gives 1 and a fade-in. Scrolling up from y=120
					// to y=100 with alpha 1 gives -1 and a fade-out. Movement that stays on one
					// side of the threshold gives 0, and nothing starts.
					if(DensityUtil.dip2px(mContext,48)<=y&&y>oldy&&ll_top_white.getAlpha()!=1f){
						newState=1;
					} else if(DensityUtil.dip2px(mContext,48)>=y&&y<oldy&&ll_top_white.getAlpha()!=0f){
						newState=-1;
					} else newState=0;
					if(tempState!=newState&&newState!=0){
						tempState=newState;
						// Each animation starts from the current alpha, so a reversed animation
						// continues from wherever the last one stopped. The fade-out is built
						// first and is replaced only when the new state is 1.
						ObjectAnimator animator = ObjectAnimator.ofFloat(ll_top_white,"alpha",ll_top_white.getAlpha(),0f).setDuration(200);
						if(newState==1)
							animator = ObjectAnimator.ofFloat(ll_top_white,"alpha",ll_top_white.getAlpha(),1f).setDuration(200);
						animator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								// The status colour is updated only at animation end, because
								// setStatuColor depends on the final alpha.
								setStatuColor();
							}
						});
						animator.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		v.findViewById(R.id.rl_tab_buy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, DownloadActivity_V2.class);
				intent.putExtra("LEFT_TITLE", "我");
				mContext.startActivity(intent);
			}
		});

		v.findViewById(R.id.rl_tab_reading).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.openClass(mContext, "我", "com.alrovia.ReadingActivity", null);
			}
		});
		// initData runs after the views are looked up, because parseDiscoverJson writes into
		// view_container and the top icons found above.
		initData();

		try {
			// The theme applies only when all of these hold: stored theme JSON with a url, a
			// theme_config.txt file, a "config4" map containing a "my_top_bg" file, and the
			// current time strictly between startTime and endTime in yyyy-MM-dd HH:mm:ss format. A
			// missing or unparseable time throws and is caught, and then no theme is applied.
			String json=SharedUtil.getLocalJson(mContext,URL.checkTheme);
			if(!TextUtils.isEmpty(json)&&!TextUtils.isEmpty(ParserJson.getTheme(json).getUrl())){
				String dir2Path=StorageUtil.getDiskFileDir("theme");
				String config=ToolsUtil.readingStringFromFile(mContext,dir2Path,"theme_config.txt");
				if(!TextUtils.isEmpty(config)){
					HashMap<String, String> map=ParserJson.getThemeConfig(config,"config4");
					if(ToolsUtil.getConfigFile(map,"my_top_bg",dir2Path)!=null){
						String startTime=map.get("startTime");
						String endTime=map.get("endTime");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date s = sdf.parse(startTime);
						Date e = sdf.parse(endTime);
						if(s.getTime()<System.currentTimeMillis()&&e.getTime()>System.currentTimeMillis()){
							setThemeView(v,map,dir2Path);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	// Each image has its own try block. A key whose file is missing makes getConfigFile's result
	// fail at getAbsolutePath, and only that one image is skipped. The background is decoded at a
	// target size of 360 dp and the icons at 48 dp.
	private void setThemeView(View view,HashMap<String, String> map, String dir2Path) {
		try {
			ImageView iv_top_bg=(ImageView)view.findViewById(R.id.pic_top_bg);
			String my_top_bg=ToolsUtil.getConfigFile(map,"my_top_bg",dir2Path).getAbsolutePath();
			BitmapUtil.displayImage(iv_top_bg,my_top_bg,DensityUtil.dip2px(mContext, 360));
		} catch (Exception e) {}
		try {
			String my_top_setting1=ToolsUtil.getConfigFile(map,"my_top_setting1",dir2Path).getAbsolutePath();
			BitmapUtil.displayImage(iv_top_setting_grey,my_top_setting1,DensityUtil.dip2px(mContext, 48));
		} catch (Exception e) {}
		try {
			String my_top_service1=ToolsUtil.getConfigFile(map,"my_top_service1",dir2Path).getAbsolutePath();
			BitmapUtil.displayImage(iv_top_service_grey,my_top_service1,DensityUtil.dip2px(mContext, 48));
		} catch (Exception e) {}
		try {
			String my_top_message1=ToolsUtil.getConfigFile(map,"my_top_message1",dir2Path).getAbsolutePath();
			BitmapUtil.displayImage(iv_top_message_grey,my_top_message1,DensityUtil.dip2px(mContext, 48));
		} catch (Exception e) {}
		try {
			String my_top_sweep1=ToolsUtil.getConfigFile(map,"my_top_sweep1",dir2Path).getAbsolutePath();
			BitmapUtil.displayImage(iv_top_sweep_grey,my_top_sweep1,DensityUtil.dip2px(mContext, 48));
		} catch (Exception e) {}
		try {
			String my_top_share1=ToolsUtil.getConfigFile(map,"my_top_share1",dir2Path).getAbsolutePath();
			BitmapUtil.displayImage(iv_top_share_grey,my_top_share1,DensityUtil.dip2px(mContext, 48));
		} catch (Exception e) {}

		try {
			String my_top_setting=ToolsUtil.getConfigFile(map,"my_top_setting",dir2Path).getAbsolutePath();
			BitmapUtil.displayImage(iv_top_setting,my_top_setting,DensityUtil.dip2px(mContext, 48));
		} catch (Exception e) {}
		try {
			String my_top_service=ToolsUtil.getConfigFile(map,"my_top_service",dir2Path).getAbsolutePath();
			BitmapUtil.displayImage(iv_top_service,my_top_service,DensityUtil.dip2px(mContext, 48));
		} catch (Exception e) {}
		try {
			String my_top_message=ToolsUtil.getConfigFile(map,"my_top_message",dir2Path).getAbsolutePath();
			BitmapUtil.displayImage(iv_top_message,my_top_message,DensityUtil.dip2px(mContext, 48));
		} catch (Exception e) {}
		try {
			String my_top_sweep=ToolsUtil.getConfigFile(map,"my_top_sweep",dir2Path).getAbsolutePath();
			BitmapUtil.displayImage(iv_top_sweep,my_top_sweep,DensityUtil.dip2px(mContext, 48));
		} catch (Exception e) {}
		try {
			String my_top_share=ToolsUtil.getConfigFile(map,"my_top_share",dir2Path).getAbsolutePath();
			BitmapUtil.displayImage(iv_top_share,my_top_share,DensityUtil.dip2px(mContext, 48));
		} catch (Exception e) {}
	}

	/**
	 * fragment初始化方法
	 */
	public void initdata() {
		// Marks the fragment as loaded and then runs the guide. It does not build content;
		// initData does that.
		if (!isload) {
			isload = true;
		}
		showHelp();
	}
	/**
	 * 
	 * 引导逻辑
	 */
	private void showHelp() {
		// The first-run guide has two steps stored in SharedUtil. Step one sets FirstDownLoad only
		// inside the runnable posted 500 ms later, so the step-two check later in the same call
		// still sees it empty and skips. Step two therefore fires on a later call. The delay lets
		// layout finish so getLocationOnScreen returns real positions.
		if (SharedUtil.getFirstDownLoad(mContext) == null
				|| SharedUtil.getFirstDownLoad(mContext).equals("")) {
			if (target1 != null) {
				target1.postDelayed(new Runnable() {
					@Override
					public void run() {
						int[] position = new int[2];
						target1.getLocationOnScreen(position);
						Intent intent = new Intent(mContext,
								HelpActivity.class);
						intent.putExtra("type", "2");
						// Subtracting the status-bar height turns a screen y into a y below the
						// bar. For example, a view at screen y 300 with a 72 px bar passes 228.
						intent.putExtra("position", position[1]-ViewUtil.getStatusBarHeight(mContext));
						if (target != null) {
							int[] position2 = new int[2];
							target.getLocationOnScreen(position2);
							intent.putExtra("positionNext", position2[1]-ViewUtil.getStatusBarHeight(mContext));
						}
						intent.putExtra("LEFT_TITLE", "返回");
						mContext.startActivity(intent);
						SharedUtil.setFirstDownLoad(mContext, "1");
					}
				}, 500);
			}
		}
		if (SharedUtil.getFirstDownLoad(mContext) != null
				&& SharedUtil.getFirstDownLoad(mContext).equals("1")
				&& (SharedUtil.getFirstEarnMoney(mContext) == null || SharedUtil
						.getFirstEarnMoney(mContext).equals(""))) {
			if (target != null) {
				target.postDelayed(new Runnable() {
					@Override
					public void run() {
						int[] position = new int[2];
						target.getLocationOnScreen(position);
						Intent intent = new Intent(mContext,
								HelpActivity.class);
						intent.putExtra("type", "3");
						intent.putExtra("position", position[1]-ViewUtil.getStatusBarHeight(mContext));
						intent.putExtra("LEFT_TITLE", "返回");
						mContext.startActivity(intent);
						SharedUtil.setFirstEarnMoney(mContext, "1");
					}
				}, 500);
			}
		}
	}

	private void checkUserInfo(){
		// Requests still pending under the rl_my_top tag are cancelled first, so repeated onResume
		// calls leave only the newest account request queued.
		SCApplication.mQueue.cancelAll(rl_my_top);
		Map<String, String> map = new HashMap<String, String>();
		final String userId = SharedUtil.getFriendId(mContext);
		map.put("userID", userId);
		map.put("method", "GetUserInfo");
		PostResquest userRequest =new PostResquest(map, Request.Method.POST,
				URL.UserAccount, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JSONObject jsonObject = null;
				try {
					String json= NetUtil.JSONTokener(response);
					JSONObject jsonObject2 = new JSONObject(json);
					// headPic is read first with getString. If it is missing, the outer catch
					// refreshes the header from the old stored values and returns, and none of the
					// later fields are saved.
					jsonObject = jsonObject2.getJSONObject("account");
					SharedUtil.setHeadPic(mContext,jsonObject.getString("headPic"));
					if(jsonObject.has("isAuthorCertify")){
						if(jsonObject.getInt("isAuthorCertify")==1){
							SharedUtil.setLocalJson(mContext,URL.AuthorCertification,"1");
						}else {
							SharedUtil.setLocalJson(mContext,URL.AuthorCertification,"");
						}
					}
					if(jsonObject.has("isVip")){
						SharedUtil.setVipInfo(mContext, userId, jsonObject);
					}
					try {
						double yuE= jsonObject.getDouble("yuE");
						// For example, a balance of 12.5 formats as "12.50" and shows as "¥12.50".
						// The formatted string is kept in yue and passed along by
						// routeClickAction.
						DecimalFormat df = new DecimalFormat("#0.00");
						yue=df.format(yuE);
						count_money.setText("¥"+yue);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					refleshHeadView();
					return;
				}
				try {
					// getInt throws when the key is absent. The empty catch then leaves
					// isOpenZhishiShop and shop_name as they were, and the header is still
					// refreshed below.
					isOpenZhishiShop=jsonObject.getInt("isOpenZhishiShop");
					if (isOpenZhishiShop==1) {
						requestShopDetail();
						shop_name.setTextColor(0xffb3b3b3);
						shop_name.getCurrentTextColor();
						shop_name.setCompoundDrawables(null, null,
								arrowGrey, null);
					}else{
						shop_name.setText("我要开通");
						shop_name.setVisibility(View.VISIBLE);
						shop_name.setTextColor(0xff317df3);
						shop_name.setCompoundDrawables(null, null,
								triangleBlue, null);
					}
				} catch (Exception e) {}
				// The header is refreshed on every path, whether the request succeeded, failed or
				// returned bad JSON, so it always reflects whatever SharedUtil holds.
				refleshHeadView();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
				refleshHeadView();
			}
		});
		userRequest.setTag(rl_my_top);
		SCApplication.mQueue.add(userRequest);
	}

	private void refleshHeadView(){
		try {
			// Nothing happens while no friend id is stored or before the header view exists.
			if (!TextUtils.isEmpty(SharedUtil.getFriendId(mContext))&&rl_my_top!=null) {
				CircleImageView user_top_head=(CircleImageView) rl_my_top
						.findViewById(R.id.user_top_head);
				ImageView iv_certify=(ImageView)rl_my_top.findViewById(R.id.iv_certify);
				TextView user_top_name=(TextView) rl_my_top
						.findViewById(R.id.user_top_name);
				TextView tv_goLogin=(TextView) rl_my_top
						.findViewById(R.id.tv_goLogin);
				TextView tv_user_info=(TextView) rl_my_top
						.findViewById(R.id.tv_user_info);
				TextView tv_vip_logo=(TextView) rl_my_top
						.findViewById(R.id.tv_vip_logo);
				String url=SharedUtil.getHeadPic(mContext);
				// The view's tag holds the last URL shown, so the avatar is loaded again only when
				// the stored URL changes.
				if (user_top_head.getTag()==null||!url.equals(user_top_head.getTag())) {
					mImageLoader.displayImage(url,user_top_head,options3);
					user_top_head.setTag(url);
				}
				if(TextUtils.isEmpty(SharedUtil.getLocalJson(mContext,URL.AuthorCertification))){
					iv_certify.setVisibility(View.GONE);
				}else {
					iv_certify.setVisibility(View.VISIBLE);
				}
				if (SharedUtil.getTourist(mContext)) {
					tv_goLogin.setText("登录/注册");
					tv_goLogin.setCompoundDrawables(null, null,right, null);
					user_top_name.setText("");
					tv_user_info.setText("游客 "+SharedUtil.getNickName(mContext));
					tv_vip_logo.setVisibility(View.GONE);
				}else {
					tv_goLogin.setText("");
					tv_goLogin.setCompoundDrawables(null, null,null, null);
					String name = SharedUtil.getUserName(mContext);
					String nickName = SharedUtil.getNickName(mContext);
					// A non-empty nickname is preferred, and the user name is the fallback.
					if (nickName != null && !nickName.equals("")) {
						user_top_name.setText(nickName);
					} else {
						user_top_name.setText(name);
					}
				}
				//刷新阅读记录
				ProductBean pb = ToolsUtil.getReading(mContext);
				if (pb != null &&!TextUtils.isEmpty(pb.getName())) {
					tab_info_read.setText(pb.getName());
				} else {
					tab_info_read.setText("暂无记录");
				}

				ImageView iv_vip_logo=(ImageView)rl_my_top.findViewById(R.id.iv_vip_logo);
				TextView tv_vip_buy1=(TextView)rl_my_top.findViewById(R.id.tv_vip_buy1);
				TextView tv_vip_buy2=(TextView)rl_my_top.findViewById(R.id.tv_vip_buy2);
				// There are three VIP states. A non-empty vipInfo shows the expiry and the renew
				// button. If isVipOut is set, the expired logo and the renew button appear.
				// Otherwise the open button appears, and for registered users a not-yet-opened
				// notice.
				String vipInfo=SharedUtil.getVipInfo(mContext);
				if (!TextUtils.isEmpty(vipInfo)) {
					iv_vip_logo.setVisibility(View.VISIBLE);
					iv_vip_logo.setImageResource(R.drawable.iv_vip_logo);
					tv_vip_buy1.setVisibility(View.GONE);
					tv_vip_buy2.setVisibility(View.VISIBLE);
					tv_user_info.setText(vipInfo+"到期");
					tv_vip_logo.setVisibility(View.VISIBLE);
					tv_vip_logo.setTextColor(0xff99651c);
					tv_vip_logo.setBackgroundResource(R.drawable.vip_bg_info_2);
				} else if (SharedUtil.isVipOut(mContext)) {
					iv_vip_logo.setVisibility(View.VISIBLE);
					iv_vip_logo.setImageResource(R.drawable.iv_vip_logo_out);
					tv_vip_buy1.setVisibility(View.GONE);
					tv_vip_buy2.setVisibility(View.VISIBLE);
					tv_user_info.setText("已过期");
					tv_vip_logo.setVisibility(View.VISIBLE);
					tv_vip_logo.setTextColor(0xff888888);
					tv_vip_logo.setBackgroundResource(R.drawable.vip_bg_info_3);
				} else {
					iv_vip_logo.setVisibility(View.GONE);
					if (!SharedUtil.getTourist(mContext)) {
						tv_user_info.setText("尚未开通"+ToolsUtil.getYearVipName(mContext));
					}
					tv_vip_logo.setVisibility(View.GONE);
					tv_vip_buy1.setVisibility(View.VISIBLE);
					tv_vip_buy2.setVisibility(View.GONE);
				}
				// These calls run after the branches have set both buttons, so they act on the
				// state just chosen.
				ToolsUtil.setYearVipName(mContext);
				ToolsUtil.hideVipButton(mContext, tv_vip_buy1);
				ToolsUtil.hideVipButton(mContext, tv_vip_buy2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestShopDetail() {
		// The same friend id is sent as both viewer and shop owner, which asks for the user's own
		// shop page.
		Map<String, String> map = new HashMap<String, String>();
		map.put("meUserId", SharedUtil.getFriendId(mContext));
		map.put("shopUserId", SharedUtil.getFriendId(mContext));
		map.put("method", "GetSingleShopFirstPage");
		PostResquest shopRequest = new PostResquest(map, Request.Method.POST,
				URL.ZhiShiShop, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					response = NetUtil.JSONTokener(response);
					// The name is shown only for a non-empty reply with result 1 and a basicInfo
					// object. No error listener is given, so a failed request leaves shop_name as
					// checkUserInfo set it.
					if (TextUtils.isEmpty(response)) return;
					JSONObject jsonObject = new JSONObject(response);

					int result=jsonObject.getInt("result");
					if (result!=1) return;
					JSONObject basicinfo=jsonObject.getJSONObject("basicInfo");
					if (basicinfo==null) return;
					String ShopName=basicinfo.getString("_ShopName");
					shop_name.setText(ShopName);
					shop_name.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
		}, null);
		SCApplication.mQueue.add(shopRequest);
	}


	@Override
	public void onChange(String change) {
		if (change == null) return;
		// Keys other than the two listed are ignored. View changes go through runOnUiThread so
		// they happen on the main thread whatever thread delivers the change.
		switch (change) {
			case "sc_new_download":
				try {
					KsTools.bindUser(mContext);
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//返回头部
							scroll_view.scrollTo(0, 0);
						}
					});
				} catch (Exception e) {
				}
				break;
			case "sc_new_coupon":
				try {
					// Nothing is done while no coupon row has been built, because setCouponUse
					// writes into that row's text.
					if(coupon_desc==null)return;
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setCouponUse(coupon_desc);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
	private void setCouponUse(TextView coupon_desc) {
		try {
			// For example, cached coupons with states 0, 1 and 2 count as 2 and show "2张可用".
			// INVISIBLE rather than GONE keeps the row's layout unchanged when nothing is shown.
			if (SharedUtil.getFriendId(mContext) == null || SharedUtil.getTourist(mContext)){
				coupon_desc.setVisibility(View.INVISIBLE);
				return;
			}
			JSONArray array=JsonUtil.getJsonArray(StorageUtil.getDiskJson(mContext,URL.GetMyCoupon,SharedUtil.getFriendId(mContext)),"list");
			if (array==null){
				coupon_desc.setVisibility(View.INVISIBLE);
				return;
			}
			int size=0;
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = JsonUtil.getJsonObject(array, i);
				int state=ParserJson.getMyCouponState(object);
				if (state<=1) {
					size++;
				}
			}
			if (size==0) {
				coupon_desc.setVisibility(View.INVISIBLE);
			}else {
				coupon_desc.setVisibility(View.VISIBLE);
				coupon_desc.setText(size+"张可用");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			// pd is dismissed so the dialog does not outlive the fragment, and image loading is
			// stopped before super runs.
			if(pd!=null){pd.dismiss();}
			mImageLoader.stop();
		} catch (Exception e) {}
		super.onDestroy();
	}
	
	// 广告切换逻辑

	class GuideAdapter extends PagerAdapter {

		/**
		 * The pages are built in advance. A position is an index into this list, and
		 * instantiateItem returns the view itself as the key, so isViewFromObject compares by
		 * identity and destroyItem removes the same instance.
		 */
		private ArrayList<View> views;

		public GuideAdapter(ArrayList<View> views) {
			this.views = views;
		}


		// 销毁position位置的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		// 获得当前界面数
		@Override
		public int getCount() {
			return views == null ? null : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

	}

	// One ImageView is made per picture, and its click opens that picture's link through adsClick.
	// The timer starts after 3 s and fires every 3 s. Each tick is posted to the pager so
	// setCurrentItem runs on the main thread.
	private void createAdsView(final ViewPager viewPager,ArrayList<ModelPicBean> picList) {
		final ArrayList<View> views = new ArrayList<View>();
		Timer timer=new Timer();
		if (picList == null || picList.size() == 0)
			return;
		final int paperSize = picList.size();
		for (int i = 0; i < paperSize; i++) {
			final ModelPicBean modelPic=picList.get(i);
			ImageView imageView = new ImageView(mContext, null);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageLoader.displayImage(picList.get(i).pic_url, imageView, options2);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adsClick(modelPic);
				}
			});
			views.add(imageView);
		}
		GuideAdapter vpAdapter = new GuideAdapter(views);
		vpAdapter.notifyDataSetChanged();
		viewPager.setAdapter(vpAdapter);


		timer.schedule(new TimerTask() {
			int position = 0;
			int count = paperSize;
			@Override
			public void run() {
				viewPager.post(new Runnable() {
					
					@Override
					public void run() {
							// Trace with 3 pages: ticks show pages 1 and 2. The next tick gives 3,
							// which setViews ignores, and position is reset to -1. The tick after
							// that shows page 0, so the cycle is 1, 2, pause, 0, 1, 2.
							position++;
							setViews(viewPager, paperSize, position);
							if(position>=count)position=-1;
					}
				});
			}
		}, 3000, 3000);
	}

	private void setViews(ViewPager viewPager, int len, int i) {
		// Positions outside 0 to len-1 are ignored, which is how the reset tick above does
		// nothing.
		if (i >=0 && i<len)
			try {
				viewPager.setCurrentItem(i);
			} catch (Exception e) {
				Logger.e(TAG, e.toString());
			}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Account data and dots are refreshed on each resume, so changes made on other screens
			// show when the user returns.
			checkUserInfo();
			refreshRedPoint();
		} catch (Exception e) {}
	}
	public void refreshRedPoint(){
		try {
			String userId=SharedUtil.getFriendId(mContext);
			// The keys are the user id plus "_type_0", "_type_1" and "_type_2". A non-empty value
			// turns on the dot of the settings, comment and message rows.
			boolean isSetHave=TextUtils.isEmpty(SharedUtil.getJPushType(mContext, userId+"_type_0"));
			boolean isSubscribe=TextUtils.isEmpty(SharedUtil.getJPushType(mContext, userId+"_type_1"));
			boolean isMesgHave=TextUtils.isEmpty(SharedUtil.getJPushType(mContext, userId+"_type_2"));//消息中心

			if(!isSetHave){
				refreshRedPoint(ll_my_set,true);
			} else {
				refreshRedPoint(ll_my_set,false);
			}
			if(!isSubscribe){
				refreshRedPoint(ll_comment_mark,true);
			}else {
				refreshRedPoint(ll_comment_mark,false);
			}
			if(!isMesgHave){
				// The message value must parse as an int before the dot is shown. "3" shows it,
				// while a non-numeric value throws and leaves the message dot as it was.
				Integer.parseInt(SharedUtil.getJPushType(mContext, userId+"_type_2"));
				refreshRedPoint(ll_my_message,true);
			} else {
				refreshRedPoint(ll_my_message,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void refreshRedPoint(View view,boolean b){
		// A null view means that row was not built from the configuration, and then there is
		// nothing to update.
		if(view == null){
			return;
		}
		try {
			ImageView tab_redpoint=((ImageView)view.findViewById(R.id.tab_redpoint));
			if(b){
				tab_redpoint.setVisibility(View.VISIBLE);
			} else {
				tab_redpoint.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void initData() {
		// The same pageid and truepageid are written again as literals when the response is
		// stored. The stored key and the bundled-default key must match, or the cached copy would
		// never be read back.
		int pageid = 6;
		int truepageid = 79;

		// 读取本地默认缓存文件
		String defaultDiscoverJsonStr = DefaultJsonUtil.getJson(mContext,
				URL.AppPageConfig + "&pageid=" + pageid + "&truepageid="
						+ truepageid, "default/mine.json");
		// The stored or bundled copy is rendered synchronously, so the page has content before the
		// network replies.
		defaultDiscoverJsonStr = NetUtil.JSONTokener(defaultDiscoverJsonStr);
		parseDiscoverJson(defaultDiscoverJsonStr);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageid", pageid + "");
		map.put("truepageid", truepageid + "");
		PostResquest.LogURL(getClass().getSimpleName(), URL.AppPageConfig,
				map, "我的");
		// 请求程序发现页面配置
		PostResquest getAppPageConfig = new PostResquest(map, Request.Method.POST,
				URL.AppPageConfig, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JSONArray jsonArray = JsonUtil
						.getJsonArray(response, "pageconf");
				// Only a reply containing a "pageconf" array is kept. It is rendered only when
				// storing it succeeds, so the next start shows the same content.
				if (jsonArray != null) {
					String json = URL.AppPageConfig + "&pageid="
							+ 6 + "&truepageid=" + 79;
					if (DefaultJsonUtil.setJson(mContext, json, response)) {
						parseDiscoverJson(NetUtil.JSONTokener(response));
					}
				}
			}
		}, null);
		SCApplication.mQueue.add(getAppPageConfig);
		// The header is filled from stored values now, and checkUserInfo updates it again when its
		// request returns.
		refleshHeadView();
	}
	
	private void parseDiscoverJson(String response){
		if (response==null||"".equals(response)) {
			return;
		}
		getDiscoveryBean(response);
		// The container is cleared only when the new parse produced models. An empty or failed
		// parse keeps the blocks already shown.
		if(discoveryBean!=null&&discoveryBean.models!=null&&discoveryBean.models.size()>0){
			view_container
					.removeAllViews();
			// 模块列表
			for(int i=0;i<discoveryBean.models.size();i++){
				DModelBean modelBean=discoveryBean.models.get(i);
				// 类型60不显示
				if(modelBean!=null&&"60".equals(modelBean.model_type)){
				}else if (modelBean!=null&&"40".equals(modelBean.model_type)) {
					// A model with id "1373" is skipped before any view is made. Id "1378" is
					// built but never added, because isHasDate is cleared below.
					if("1373".equals(modelBean.model_id)) {
						continue;
					}
					boolean isHasDate = false;
					final LinearLayout ll_block=new LinearLayout(mContext);
					if(modelBean!=null&&modelBean.tabs!=null&&modelBean.tabs.size()>0){
						//水平列表
						if("2".equals(modelBean.list_type)){
							ll_block.setOrientation(LinearLayout.HORIZONTAL);
							ll_block.setBackgroundResource(R.drawable.user_center_selector);
							LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							if(i==0){
								lpp.topMargin=0;
								lpp.height= DensityUtil.dip2px(mContext,73);
								ll_block.setBackgroundResource(R.drawable.bottom_stroke);
							}else {
								lpp.topMargin=DensityUtil.dip2px(mContext,12);
								lpp.height= DensityUtil.dip2px(mContext,74);
								ll_block.setBackgroundResource(R.drawable.top_bottom_stroke);
							}
							lpp.gravity=Gravity.CENTER;
							ll_block.setLayoutParams(lpp);

							for(int j=0;j<modelBean.tabs.size();j++){
								final ModelTabsBean  modelTabsBean=modelBean.tabs.get(j);
								if(modelTabsBean==null||hideWhich(modelTabsBean)) {
									continue;
								}
								final LinearLayout ll_item = (LinearLayout) disInflater.inflate(R.layout.discovery_func_item_horizon, null);
								ll_item.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										routeClickAction(mContext, modelTabsBean, ll_item);
									}
								});
								LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
								llp1.weight=1;
								llp1.height= DensityUtil.dip2px(mContext,72);
								ll_item.setLayoutParams(llp1);

								ImageView iv_tabIcon = (ImageView) ll_item.findViewById(R.id.tab_icon);
								TextView tv_tabName = (TextView) ll_item.findViewById(R.id.tab_name);
								if (modelTabsBean.tab_name != null && !"".equals(modelTabsBean.tab_name)) {
									tv_tabName.setText(modelTabsBean.tab_name);
									mImageLoader.displayImage(modelTabsBean.tab_icon, iv_tabIcon, options);
								}
								initRedpointAndText(modelTabsBean, ll_item);
								ll_block.addView(ll_item);
								// A divider follows each item except the one at the last index of
								// tabs.
								if(j<modelBean.tabs.size()-1){
									View line =new View(mContext);
									LinearLayout.LayoutParams lpp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									lpp3.height= DensityUtil.dip2px(mContext,45.5f);
									lpp3.width= DensityUtil.dip2px(mContext,0.5f);
									lpp3.gravity=Gravity.CENTER;
									line.setBackgroundColor(Color.parseColor("#eeeeee"));
									line.setLayoutParams(lpp3);
									ll_block.addView(line);
								}
								isHasDate = true;
							}
						}
						//垂直列表
						if("1".equals(modelBean.list_type)||"".equals(modelBean.list_type)||modelBean.list_type==null) {
							ll_block.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							if(i==0){
								lpp.topMargin=0;
							}else {
								lpp.topMargin=DensityUtil.dip2px(mContext,12);
							}
							lpp.leftMargin=DensityUtil.dip2px(mContext,16);
							lpp.rightMargin=DensityUtil.dip2px(mContext,16);
							ll_block.setLayoutParams(lpp);
							ll_block.setPadding(DensityUtil.dip2px(mContext, 4), 0,DensityUtil.dip2px(mContext, 4), 0);
							ll_block.setBackgroundResource(R.drawable.bg_white_corners_4);
							for(int j=0;j<modelBean.tabs.size();j++){
								final ModelTabsBean modelTabsBean=modelBean.tabs.get(j);
								if(modelTabsBean==null||hideWhich(modelTabsBean)) continue;
								// A scan tab becomes the top-bar icon and is not added as a row. A
								// share tab sets up the top-bar icon and also continues on to
								// become a row.
								if("discover_scan".equals(modelTabsBean.href_link_mark)){
									iv_top_sweep.setVisibility(View.VISIBLE);
									iv_top_sweep.setImageResource(R.drawable.ic_sweep_white);
									iv_top_sweep.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											routeClickAction(mContext, modelTabsBean, iv_top_sweep);
										}
									});
									iv_top_sweep_grey.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											iv_top_sweep.performClick();
										}
									});
									// 扫一扫只显示在顶部
									continue;
								} else if("discover_share".equals(modelTabsBean.href_link_mark)){
									iv_top_share.setVisibility(View.VISIBLE);
									iv_top_share.setImageResource(R.drawable.ic_share_white);
									iv_top_share.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											routeClickAction(mContext, modelTabsBean, iv_top_sweep);
										}
									});
									iv_top_share_grey.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											iv_top_share.performClick();
										}
									});
								}
								final LinearLayout ll_item = (LinearLayout) disInflater.inflate(R.layout.item_fragment_download_vertical, null);
								LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								llp1.weight=1;
								// The first and last rows get a 1 dp margin so they sit inside the
								// card's rounded corners.
								if(j==0){
									llp1.topMargin=DensityUtil.dip2px(mContext,1);
								}
								if(j==modelBean.tabs.size()-1){
									llp1.bottomMargin=DensityUtil.dip2px(mContext,1);
								}
								ll_item.setLayoutParams(llp1);
								ll_item.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										routeClickAction(mContext, modelTabsBean, ll_item);
									}
								});
								LinearLayout ll_count_info = (LinearLayout) ll_item.findViewById(R.id.count_info);
								TextView tv_count_money = (TextView) ll_item.findViewById(R.id.count_money);
								ImageView iv_tabIcon = (ImageView) ll_item.findViewById(R.id.tab_icon);
								TextView tv_tabName = (TextView) ll_item.findViewById(R.id.tab_name);
								TextView tv_tabExtra = (TextView) ll_item.findViewById(R.id.tab_extra);
								// A tab without a name is dropped here, after inflation, so it
								// gets no row and no divider.
								if (TextUtils.isEmpty(modelTabsBean.tab_name))
									continue;
								tv_tabName.setText(modelTabsBean.tab_name);
									// Only one of these branches applies, in this order. A
									// "userShop" row takes over the extra text and its click, and
									// ignores any tab_desc. Otherwise tab_desc is shown, and only
									// when that is empty does a coupon row get its count.
									if ("userShop".equals(modelTabsBean.href_link_mark)) {
										shop_name=tv_tabExtra;
										ll_item.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Tourists get a login prompt and the click stops
												// there.
												if(ToolsUtil.isTouristLogin(mContext,"游客请先登录",0)){
													return;
												}
												// A copy is routed, so the configured tab keeps its
												// own href_link. An open shop appends the user's id
												// to the configured link; otherwise the fixed
												// open-shop page under BaseInterface_WX is used.
												ModelTabsBean mbtb=new ModelTabsBean();
												if(isOpenZhishiShop==1){
													mbtb.href_link =modelTabsBean.href_link+ SharedUtil.getFriendId(mContext);
												}else{
													mbtb.href_link =URL.BaseInterface_WX + "/#/userShop/openShop/";
												}
												mbtb.href_link_type=modelTabsBean.href_link_type;
												mbtb.href_link_mark=modelTabsBean.href_link_mark;
												mbtb.tab_name=modelTabsBean.tab_name;
												routeClickAction(mContext, mbtb, ll_item);
											}
										});
									} else if(!TextUtils.isEmpty(modelTabsBean.tab_desc)){
										tv_tabExtra.setText(modelTabsBean.tab_desc);
										tv_tabExtra.setVisibility(View.VISIBLE);
									} else if(modelTabsBean.tab_name.contains("优惠券")){
										coupon_desc = tv_tabExtra;
										tv_tabExtra.setVisibility(View.VISIBLE);
										setCouponUse(tv_tabExtra);
									}
								mImageLoader.displayImage(modelTabsBean.tab_icon, iv_tabIcon, options);
								// Only the "my_account" row shows the balance and becomes
								// count_money. Other rows use INVISIBLE so their layout does not
								// shift.
								if ("my_account".equals(modelTabsBean.href_link_mark)) {
									count_money = tv_count_money;
									ll_count_info.setVisibility(View.VISIBLE);
									tv_count_money.setVisibility(View.VISIBLE);
								} else {
									ll_count_info.setVisibility(View.INVISIBLE);
									tv_count_money.setVisibility(View.INVISIBLE);
								}
								if ("my_set".equals(modelTabsBean.href_link_mark)) {
									ll_my_set=ll_item;
								}else {
									// Opening the message or comment row clears its counter
									// (type_2 or type_1) and notifies "sc_new_push", so observers
									// of that key can refresh their dots.
									if ("my_message".equals(modelTabsBean.href_link_mark)) {
										ll_my_message=ll_item;
										ll_item.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												routeClickAction(mContext, modelTabsBean, ll_item);
												SharedUtil.setJPushType(mContext, SharedUtil.getFriendId(mContext)+"_type_2", "");
												mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_push"), null);
											}
										});
									} else if ("discover_friendspeek".equals(modelTabsBean.href_link_mark)) {
										ll_comment_mark=ll_item;
										ll_item.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												routeClickAction(mContext, modelTabsBean, ll_item);
												SharedUtil.setJPushType(mContext, SharedUtil.getFriendId(mContext)+"_type_1", "");
												mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_push"), null);
											}
										});
									}
								}
								initRedpointAndText(modelTabsBean, ll_item);
								ll_block.addView(ll_item);
								if(j<modelBean.tabs.size()-1){
									View line =new View(mContext);
									LinearLayout.LayoutParams lpp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									lpp4.height= DensityUtil.dip2px(mContext,0.5f);
									// Vertical dividers are inset 8 dp on each side, unlike the
									// full-height dividers of the horizontal row.
									lpp4.leftMargin= DensityUtil.dip2px(mContext,8);
									lpp4.rightMargin=DensityUtil.dip2px(mContext,8);
									line.setBackgroundColor(Color.parseColor("#eeeeee"));
									line.setLayoutParams(lpp4);
									ll_block.addView(line);
								}
								isHasDate = true;
							}
						}
						if("3".equals(modelBean.list_type)){
							// List type "3" is a grid. isHasDate is set up front, so the block is
							// added even if every tab is hidden.
							isHasDate = true;
							ll_block.setOrientation(LinearLayout.VERTICAL);
							ll_block.setBackgroundResource(R.drawable.user_center_selector);
							LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							if(i==0){
								lpp.topMargin=0;
								ll_block.setBackgroundResource(R.drawable.bottom_stroke);
							}else {
								lpp.topMargin=DensityUtil.dip2px(mContext,12);
								ll_block.setBackgroundResource(R.drawable.top_bottom_stroke);
							}
							lpp.gravity=Gravity.CENTER;
							ll_block.setLayoutParams(lpp);
							if(modelBean.tabs.size()<=0)continue;
							// The title and its divider line are added only when ishow_title is
							// "1".
							if("1".equals(modelBean.ishow_title)){
								TextView title=new TextView(mContext);
								title.setText(modelBean.title);
								title.setPadding(DensityUtil.dip2px(mContext,16),DensityUtil.dip2px(mContext,12),0,DensityUtil.dip2px(mContext,12));
								title.setTextColor(0xff858585);
								title.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
								ll_block.addView(title);
								View line=new View(mContext);
								line.setBackgroundColor(0xffd2d2d2);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext,0.5f));
								lp.leftMargin=DensityUtil.dip2px(mContext,16);
								lp.rightMargin=DensityUtil.dip2px(mContext,16);
								line.setLayoutParams(lp);
								ll_block.addView(line);
							}
							GridLayout glInfoTab = new GridLayout(mContext);
							glInfoTab.setOrientation(GridLayout.HORIZONTAL);
							//使用dip做运算计算屏幕分成多少列
							int columnCount= (int) (screen[0]/DensityUtil.dip2px(mContext,120));
							glInfoTab.setColumnCount(columnCount);
							glInfoTab.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							glInfoTab.setPadding(DensityUtil.dip2px(mContext,16),DensityUtil.dip2px(mContext,6),DensityUtil.dip2px(mContext,16),DensityUtil.dip2px(mContext,6));
							int itemWidth=(screen[0]- DensityUtil.dip2px(mContext,32))/columnCount;
							for(int j=0;j<modelBean.tabs.size();j++){
								final ModelTabsBean modelTabsBean=modelBean.tabs.get(j);
								if(modelTabsBean==null||hideWhich(modelTabsBean)) continue;
								if("discover_scan".equals(modelTabsBean.href_link_mark)){
									iv_top_sweep.setVisibility(View.VISIBLE);
									iv_top_sweep.setImageResource(R.drawable.ic_sweep_white);
									iv_top_sweep.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											routeClickAction(mContext, modelTabsBean, iv_top_sweep);
										}
									});
									iv_top_sweep_grey.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											iv_top_sweep.performClick();
										}
									});
									// 扫一扫只显示在顶部
									continue;
								} else if("discover_share".equals(modelTabsBean.href_link_mark)){
									iv_top_share.setVisibility(View.VISIBLE);
									iv_top_share.setImageResource(R.drawable.ic_share_white);
									iv_top_share.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											routeClickAction(mContext, modelTabsBean, iv_top_sweep);
										}
									});
									iv_top_share_grey.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											iv_top_share.performClick();
										}
									});
								}
								final LinearLayout ll_item = (LinearLayout) disInflater.inflate(R.layout.discovery_func_item_horizon, null);
								ll_item.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										routeClickAction(mContext, modelTabsBean, ll_item);
									}
								});
								LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
								ll_item.setLayoutParams(llp1);
								ll_item.setPadding(0, DensityUtil.dip2px(mContext,10),0,DensityUtil.dip2px(mContext,10));
								ImageView iv_tabIcon = (ImageView) ll_item.findViewById(R.id.tab_icon);
								TextView tv_tabName = (TextView) ll_item
										.findViewById(R.id.tab_name);
								if (modelTabsBean.tab_name != null
										&& !"".equals(modelTabsBean.tab_name)) {
									tv_tabName.setText(modelTabsBean.tab_name);
									mImageLoader.displayImage(
											modelTabsBean.tab_icon, iv_tabIcon,
											options);

								}
								initRedpointAndText(modelTabsBean, ll_item);
								glInfoTab.addView(ll_item);
							}
							ll_block.addView(glInfoTab);
						}
						//该模块不显示
						if ("1378".equals(modelBean.model_id)) {
							isHasDate=false;
						}
						// The block is posted rather than added directly, so blocks appear in loop
						// order after this method returns.
						if(isHasDate){
							handler.post(new Runnable() {
								@Override
								public void run() {
									view_container.addView(ll_block);
								}
							});
						}
					}
				} else if (modelBean!=null&&"11".equals(modelBean.model_type)) {
					final ArrayList<ModelPicBean> picBean = modelBean.rolling_pics;
					if (picBean != null && picBean.size() > 0) {
						// 过滤没有图片的项
						ArrayList<ModelPicBean> list=new ArrayList<ModelPicBean>();
						for (ModelPicBean bean:picBean) {
							// Pictures without a URL are removed. The block is added only if at
							// least one picture remains.
							if (bean.pic_url!=null&&!"".equals(bean.pic_url)) {
								list.add(bean);
							}
						}
						final LinearLayout ll_ad=new LinearLayout(mContext);
						LinearLayout.LayoutParams lpp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lpp.topMargin=BLOCK_TOP_MARGIN;
						lpp.bottomMargin=BLOCK_BOTTOM_MARGIN;
						ll_ad.setLayoutParams(lpp);
						final ViewPager viewpager=new ViewPager(mContext);
						ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						try {
							// "height" is taken as a pixel count. A missing or non-numeric value
							// keeps WRAP_CONTENT.
							layoutParams.height=Integer.parseInt(modelBean.height);
						} catch (Exception e) {
						}
						viewpager.setLayoutParams(layoutParams);
						createAdsView(viewpager,list);
						ll_ad.addView(viewpager);
						if(list.size()>0){
							handler.post(new Runnable() {
								@Override
								public void run() {
									view_container.addView(ll_ad);
								}
							});
						}
					}
				}
			}
			checkChinaUnicomPhone();
			// The bottom ads come from the cached "MePageBottom" JSON. They are posted after every
			// block, so they land at the end of the container.
			String json =StorageUtil.getDiskJson(mContext,URL.MePageBottom);
			if (!TextUtils.isEmpty(json)) {
				ArrayList<AdsBean> list = ParserJson.getAdsBean(json);
				if (list!=null&&list.size()>0) {
					final View view=ToolsUtil.showAdsView(mContext, list, DensityUtil.dip2px(mContext, 15));
					handler.post(new Runnable() {
						@Override
						public void run() {
							view_container.addView(view);
						}
					});
				}
			}
		}
	}

    private void checkChinaUnicomPhone() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedUtil.getUserName(mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
    }
	public void routeClickAction(Context context, ModelTabsBean tabsBean, View view) {
		try {
			// 跳转新页面
			if ("0".equals(tabsBean.href_link_type)) {
				String href_link = tabsBean.href_link;
				if ("0".equals(href_link)&& !TextUtils.isEmpty(tabsBean.href_link_mark)) {
					href_link = tabsBean.href_link_mark;
				}
				ToolsUtil.openClassLink(mContext,href_link,yue);
			} else if("1".equals(tabsBean.href_link_type)){
				openOutLink(tabsBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String yue;
	public boolean hideWhich(ModelTabsBean tab){
		// About, help, clean-cache, feedback and update tabs are hidden. Customer service and
		// every other mark, including null, are shown.
		if("discover_about".equals(tab.href_link_mark)){
			return true;
		} else if("discover_help".equals(tab.href_link_mark)){
			return true;
		} else if("discover_customerservice".equals(tab.href_link_mark)){
			return false;
		} else if("discover_cleancache".equals(tab.href_link_mark)){
			return true;
		} else if("discover_feedback".equals(tab.href_link_mark)){
			return true;
		} else if("discover_update".equals(tab.href_link_mark)){
			return true;
		}
		return false;
	}
	public void initRedpointAndText(ModelTabsBean modelTabsBean, LinearLayout item) {
		// The dispatch is on href_link_mark, and only the first matching branch runs. A mark that
		// matches none leaves the row's dots and extra text as inflated.
		if ("discover_cleancache".equals(modelTabsBean.href_link_mark)) {
			TextView tv_tabExtra = (TextView) item
					.findViewById(R.id.tab_extra);
			String catchSize = getCatch();
			tv_tabExtra.setText(catchSize);
		} else if ("discover_feedback".equals(modelTabsBean.href_link_mark)) {
			this.isFeedBack(item);
		} else if ("discover_update".equals(modelTabsBean.href_link_mark)) {
			TextView tv_tabExtra = (TextView) item
					.findViewById(R.id.tab_extra);
			String appName = ToolsUtil.getVersionName(mContext);
			tv_tabExtra.setText("当前版本:" + appName);
			this.isUpdate(item);
		} else if ("discover_chat".equals(modelTabsBean.href_link_mark)) {
			// Example: 2 unread chats plus a stored "3" gives 5, so the dot shows.
			// SharedUtil.getNum must return a numeric string, because parseInt here has no catch.
			msgCount = ToolsUtil.getUnreadMsgCountTotal(mContext)
					+ Integer.parseInt(SharedUtil.getNum(mContext));
			chatLinearLayout = item;
			ImageView iv_tabredpoint = (ImageView) item
					.findViewById(R.id.tab_redpoint);
			if (msgCount > 0) {
				iv_tabredpoint.setVisibility(View.VISIBLE);
			} else {
				iv_tabredpoint.setVisibility(View.GONE);
			}
		}else if ("my_set".equals(modelTabsBean.href_link_mark)) {
			try {
				ImageView iv_tabredpoint =(ImageView) item.findViewById(R.id.tab_redpoint);
				String currentCode = ToolsUtil.getVersionName(mContext);
                // Versions are compared part by part, for example "3.10.0" is above "3.2.1", which
                // shows the dot. A version that is not numeric throws, and the dot keeps its
                // inflated state.
                currentCode = currentCode.replace(".", "");
                int current = Integer.parseInt(currentCode);
				String newCode = SharedUtil.getNewVersionCode(mContext);
				newCode = newCode.replace(".", "");
				int newCodeNumber = Integer.parseInt(newCode);
				// The dot shows only when compareVersion reports the installed version below the
				// stored new one.
				if (ToolsUtil.compareVersion(ToolsUtil.getVersionName(mContext), SharedUtil.getNewVersionCode(mContext)) < 0) {
					iv_tabredpoint.setVisibility(View.VISIBLE);
				} else {
					iv_tabredpoint.setVisibility(View.GONE);
				}
				set_redpoint=iv_tabredpoint;
			} catch (Exception e) {
				
			}
		} else if ("my_message".equals(modelTabsBean.href_link_mark)) {
			try {
				TextView iv_tabredpoint = (TextView) item.findViewById(R.id.tab_redpoint_tv);
				// The message count is shown as text in the dot. An empty or non-numeric value
				// throws, and the dot and msg_redpoint then stay as they were.
				int mesgNum = Integer.parseInt(SharedUtil.getJPushType(mContext, SharedUtil.getFriendId(mContext)+"_type_2"));
				if (mesgNum>0) {
					iv_tabredpoint.setVisibility(View.VISIBLE);
					iv_tabredpoint.setText(""+mesgNum);
				} else {
					iv_tabredpoint.setVisibility(View.GONE);
				}
				msg_redpoint=iv_tabredpoint;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 缓存目录
	private String mLocalDataPath = Environment.getExternalStorageDirectory()
			+ "/.alrovia/";

	/**
	 * 获取缓存大小
	 **/
	public String getCatch() {
		// Only files directly inside the directory are summed, so subdirectories add nothing. A
		// missing directory or any failure returns an empty string, which leaves the row's extra
		// text blank.
		try {
			File f = new File(mLocalDataPath);
			if (!f.exists()) {
				return "";
			}
			File[] files = f.listFiles();
			long size = 0;
			for (File file : files) {
				if (!file.isDirectory()) {
					size += file.length();
				}
			}

			return FileUtils.formetFileSize(size);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public  void isFeedBack(LinearLayout item) {
		ImageView iv_tabredpoint = (ImageView) item
				.findViewById(R.id.tab_redpoint);
		// The dot follows the stored feedback flag.
		boolean isFeedBack = SharedUtil.getIsFeedback(mContext);
		if (isFeedBack) {
			iv_tabredpoint.setVisibility(View.VISIBLE);
		} else {
			iv_tabredpoint.setVisibility(View.GONE);
		}
	}

	public void isUpdate(LinearLayout item) {
		ImageView iv_tabredpoint = (ImageView) item
				.findViewById(R.id.tab_redpoint);
		try {
			String currentCode = ToolsUtil.getVersionName(mContext);
			currentCode = currentCode.replace(".", "");
			int current = Integer.parseInt(currentCode);
			String newCode = SharedUtil.getNewVersionCode(mContext);
			newCode = newCode.replace(".", "");
			int newCodeNumber = Integer.parseInt(newCode);
			// This uses the same rule as the "my_set" row: the dot shows only when the installed
			// version compares below the stored new one.
			if (ToolsUtil.compareVersion(ToolsUtil.getVersionName(mContext), SharedUtil.getNewVersionCode(mContext)) < 0) {
				iv_tabredpoint.setVisibility(View.VISIBLE);
			} else {
				iv_tabredpoint.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}
	
	public void openOutLink(ModelTabsBean mTabsBean) {
		if (mTabsBean != null) {
			Intent intent = new Intent(mContext, BookWebActivity.class);
			intent.putExtra("title", mTabsBean.tab_name);
			String url = null;
			// A promotion link needs a logged-in user and appends the user's id as AllUserID.
			// Without login the method returns, and the check prompts as ToolsUtil.isLogin
			// decides.
			if ("discover_promotion".equals(mTabsBean.href_link_mark)) {
				if(ToolsUtil.isLogin(mContext, "您还没有登录，无法查看推广信息,请先登录", 0)){
					url=mTabsBean.href_link + "?AllUserID=" + SharedUtil.getFriendId(mContext);
				} else {
					return;
				}
			} else {
				url=mTabsBean.href_link;
			}
			// Coupon pages stop for tourists after the prompt from isTouristLogin.
			if (mTabsBean.tab_name.contains("优惠券")&&ToolsUtil.isTouristLogin(mContext,"您尚未登录，请先登录",0)) return;

			// Two specific paths open native screens instead of the web page and return early.
			if(url.contains("wx.app.example/#/other/mytracksModify")){
				Intent intent2=new Intent(mContext,TracksModifyActivity.class);
				intent2.putExtra("title", "收藏与浏览");
				intent2.putExtra("LEFT_TITLE", "我");
				mContext.startActivity(intent2);
				return;
			}
			if(url.contains("wx.app.example/#/other/errorcorrecting_comment")){
				Intent intent2=new Intent(mContext,NoteCommentErrorActivity.class);
				intent2.putExtra("title", "笔记评论纠错");
				intent2.putExtra("LEFT_TITLE", "我");
				mContext.startActivity(intent2);
				return;
			}
			intent.putExtra("url", url);
			intent.putExtra("LEFT_TITLE", "我");
			startActivity(intent);
			// Opening the message page through a web link also clears the type_2 counter and
			// notifies "sc_new_push", matching the row's own click.
			if("my_message".equals(mTabsBean.href_link_mark)){
				SharedUtil.setJPushType(mContext, SharedUtil.getFriendId(mContext)+"_type_2", "");
				mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_push"), null);
			}
		}
	}

	public void adsClick(ModelPicBean modelPicBean) {
		if (modelPicBean != null) {
			// The picture's href_link is opened in the web screen whatever its href_link_type is.
			Intent intent = new Intent(mContext, BookWebActivity.class);
			intent.putExtra("title", modelPicBean.title);
			intent.putExtra("url", modelPicBean.href_link);
			intent.putExtra("LEFT_TITLE", "我");
			startActivity(intent);
		}

	}

	private void processString(final String tString, final List<String> lists) {
		// chatLinearLayout is assigned only when a "discover_chat" row is built. Every click
		// appends the same string again, so the list can hold repeats.
		chatLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lists.add(tString);
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, requestCode + "---" + resultCode + "---" + data);
		// The result is passed to the feedback object first, then to the superclass.
		if (mUserFeedbackFragment != null) {
			mUserFeedbackFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*********   程序发现页json 开始解析 ***********/
	//分块布局
	public void getDiscoveryBean(String response){
		if(response==null||"".equals(response)){
			return;
		}
		// A fresh bean replaces the old one before parsing, so a later failure leaves models null,
		// and parseDiscoverJson then keeps the existing views.
		discoveryBean=new DiscoveryBean();
		try {
			JSONObject discoverBeanJson=new JSONObject(response);
			int result=discoverBeanJson.getInt("result");
			// Results 0 and 1 are both accepted. pageid and modelcount are optional, but a missing
			// "pageconf" throws and yields no models.
			if(result==1||result==0){
				try{
					discoveryBean.pageid = discoverBeanJson.getInt("pageid");
				}catch(Exception e){}
				try{
					discoveryBean.modelcount = discoverBeanJson.getInt("modelcount");
				}catch(Exception e){}
				//模块列表
				JSONArray modelsJsonAry=discoverBeanJson.getJSONArray("pageconf");
				if(modelsJsonAry.length()>0){
					ArrayList<DModelBean> modelList=new ArrayList<DModelBean>();
					for(int x=0;x<modelsJsonAry.length();x++){
						JSONObject model = modelsJsonAry.getJSONObject(x);
						// Models that fail to parse come back null and are dropped. models is set
						// only when at least one remains.
						DModelBean modelBean = parseDModel(model);
						if(modelBean!=null){
							modelList.add(modelBean);
						}
					}
					if(modelList.size()>0){
						discoveryBean.models=modelList;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//模块
	public DModelBean parseDModel(JSONObject model){
		if(model==null){
			return null;
		}
		DModelBean modelBean=new DModelBean();
		try{
			// Each field is copied only when its key is present. model_order and position use
			// getInt, so a non-numeric value throws and the whole model is dropped.
			if(model.has("list_type")){
				modelBean.list_type=model.getString("list_type");
			}
			if(model.has("model_id")){
				modelBean.model_id=model.getString("model_id");
			}
			if(model.has("model_name")){
				modelBean.model_name=model.getString("model_name");
			}
			if(model.has("model_order")){
				modelBean.model_order=model.getInt("model_order");
			}
			if(model.has("model_type")){
				modelBean.model_type=model.getString("model_type");
			}
			if(model.has("title")){
				modelBean.title=model.getString("title");
			}
			if(model.has("position")){
				modelBean.position=model.getInt("position");
			}
			if(model.has("terminals")){
				modelBean.terminals=model.getString("terminals");
			}
			if(model.has("ishow_title")){
				modelBean.ishow_title=model.getString("ishow_title");
			}
			if(model.has("ishow_name")){
				modelBean.ishow_name=model.getString("ishow_name");
			}
			if(model.has("height")){
				modelBean.height=model.getString("height");
			}
			//轮播属性
			if(model.has("rolling_type")){
				modelBean.rolling_type=model.getString("rolling_type");
			}
			if(model.has("rolling_count")){
				modelBean.rolling_count=model.getString("rolling_count");
			}
			if(model.has("timespan")){
				modelBean.timespan=model.getString("timespan");
			}

			//轮播块
			if("11".equals(modelBean.model_type)&&model.has("rolling_pics")){
				JSONArray pics=model.getJSONArray("rolling_pics");
				if(pics.length()>0){
					ArrayList<ModelPicBean> list=new ArrayList<ModelPicBean>();
					for(int a=0;a<pics.length();a++){
						JSONObject pic=pics.getJSONObject(a);
						ModelPicBean pb= parseModelPic(pic);
						list.add(pb);
					}
					if(list.size()>0){
						modelBean.rolling_pics=list;
					}
				}
			}else if("40".equals(modelBean.model_type)&&model.has("tabs")){
				JSONArray  tabs=model.getJSONArray("tabs");
				if(tabs.length()>0){
					ArrayList<ModelTabsBean> lists=new ArrayList<ModelTabsBean>();
					for(int b=0;b<tabs.length();b++){
						JSONObject tab=tabs.getJSONObject(b);
						ModelTabsBean mt= parseModelTab(tab);
						if(mt==null){
							continue;
						}
						//判断听力是否有文件下载
						if("my_listening_comprehension".equals(mt.href_link)) {
							ArrayList<AudioListEntity> mList = SharedUtil.getLocalAudioList(mContext);
							if (mList == null ||mList.size() <= 0) {
								continue;
							}
						}
						lists.add(mt);
					}
					// tabs is left null when every tab was dropped. parseDiscoverJson then builds
					// nothing for the model.
					if(lists.size()>0){
						modelBean.tabs=lists;
					}
				}
			}else if("60".equals(modelBean.model_type)&&model.has("tabs")){
				JSONArray  tabs=model.getJSONArray("tabs");
				if(tabs.length()>0){
					ArrayList<ModelTabsBean> lists=new ArrayList<ModelTabsBean>();
					for(int b=0;b<tabs.length();b++){
						JSONObject tab=tabs.getJSONObject(b);
						ModelTabsBean mt= parseModelTab(tab);
						//检测 听力是否有下载记录？
						if("my_listening_comprehension".equals(mt.href_link)) {
							ArrayList<AudioListEntity> mList = SharedUtil.getLocalAudioList(mContext);
							if (mList == null ||mList.size() <= 0) {
								continue;
							}
						}
						lists.add(mt);
					}
					if(lists.size()>0){
						modelBean.tabs=lists;
					}
				}
			}
		}catch(Exception e){
			return null;
		}
		return modelBean;
	}
	//模块大块下的每个iTEM
	public ModelTabsBean parseModelTab(JSONObject tab){
		if(tab==null){
			return null;
		}
		// Parsing runs in three stages, and a failure in any stage returns null for the whole tab.
		ModelTabsBean mb=new ModelTabsBean();
		try {
			if(tab.has("tab_name")){
				mb.tab_name=tab.getString("tab_name");
			}
		}catch (Exception e){
			return null;
		}
		JSONObject href_link=null;
		try {
			if(tab.has("href_link")){
				try{
					// href_link can be an object or a plain string. For a string, getJSONObject
					// throws, and the fallback below reads it as text.
					href_link=tab.getJSONObject("href_link");
				}catch(Exception e){}
				if(href_link!=null){
					if(href_link.has("android")){
						mb.href_link=href_link.getString("android");
					}
					if(href_link.has("paras")){
						JSONArray paras=href_link.getJSONArray("paras");
						if(paras.length()>0){
							for(int a=0;a<paras.length();a++){
								JSONObject para=paras.getJSONObject(a);
								// A href_link_mark among the paras takes precedence. The top-level
								// href_link_mark is read only when the paras gave none or an empty
								// one.
								if("href_link_mark".equals(para.getString("key"))){
									mb.href_link_mark=para.getString("value");
								}
							}
						}
					}
				}else{
					mb.href_link=tab.getString("href_link");
				}
			}
		}catch(Exception e){
			return null;
		}
		try {
			if(tab.has("tab_desc")){
				mb.tab_desc=tab.getString("tab_desc");
			}
			if(tab.has("href_link_type")){
				mb.href_link_type=tab.getString("href_link_type");
			}
			if((mb.href_link_mark==null||"".equals(mb.href_link_mark))&&tab.has("href_link_mark")){
				mb.href_link_mark=tab.getString("href_link_mark");
			}
			if(tab.has("tab_icon")){
				mb.tab_icon=tab.getString("tab_icon");
			}
			if(tab.has("tab_icon_type")){
				mb.tab_icon_type=tab.getString("tab_icon_type");
			}
			if(tab.has("ishow_reddot")){
				mb.ishow_reddot=tab.getString("ishow_reddot");
			}
			// Key and value pairs go into a LinkedHashMap, which keeps them in input order. A
			// repeated key overwrites the value but keeps its first position. The map is stored
			// only when non-empty.
			if(tab.has("tab_icon_list")){
				JSONArray tabs=tab.getJSONArray("tab_icon_list");

				LinkedHashMap<String,String> map=new LinkedHashMap<String, String>();
				if(tabs.length()>0){
					for(int v=0;v<tabs.length();v++){
						JSONObject t=tabs.getJSONObject(v);
						String key=t.getString("key");
						String value=t.getString("value");
						map.put(key, value);
					}
					mb.tab_icon_list=map;
				}
			}
		}catch(Exception e){
			return null;
		}
		return mb;
	}
	//滚动图片
	public ModelPicBean parseModelPic(JSONObject pic){
		if(pic==null){
			return null;
		}
		// Fields are copied only when present. Unlike tab_icon_list, pic_url_list is stored even
		// when its array is empty.
		ModelPicBean pb=new ModelPicBean();
		try {
			if(pic.has("title")){
				pb.title=pic.getString("title");
			}
			if(pic.has("pic_name")){
				pb.pic_name=pic.getString("pic_name");
			}
			if(pic.has("href_link")){
				pb.href_link=pic.getString("href_link");
			}
			if(pic.has("href_link_type")){
				pb.href_link_type=pic.getString("href_link_type");
			}
			if(pic.has("pic_url")){
				pb.pic_url=pic.getString("pic_url");
			}
			if(pic.has("pic_url_type")){
				pb.pic_url_type=pic.getString("pic_url_type");
			}
			if(pic.has("pic_url_list")){
				JSONArray pics=pic.getJSONArray("pic_url_list");

					LinkedHashMap<String,String> map=new LinkedHashMap<String, String>();
					if(pics.length()>0){
						for(int v=0;v<pics.length();v++){
							JSONObject t=pics.getJSONObject(v);
							String key=t.getString("key");
							String value=t.getString("value");
							map.put(key, value);
						}
					}
					pb.pic_url_list=map;
			}
		}catch(Exception e){
			return null;
		}
		return pb;
	}

	/*********   程序发现页json 结束解析 ***********/
}
