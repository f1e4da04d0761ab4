/*
 * Main screen: a five-page pager, with swiping turned off, driven by a bottom tab bar whose icons
 * and colors can be overridden by a theme config read from disk. On creation and on each new
 * intent it sends incoming requests to other screens: push payloads, view-intent links with a
 * method parameter, QR borrow requests and unfinished exam, book or video records. It often
 * fetches product details first when the item is not stored locally. State shared across methods
 * includes the single alert dialog reference, the stored unread marks behind the red point
 * (re-read through a content observer) and static fields that other pages read. A timer thread
 * re-checks plugins every ten minutes.
 */
package com.alrovia;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlavia.PlugEntity;
import com.school.utils.StorageUtil;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.bookeditor.MyBookEditActivity;
import com.alrovia.bookeditor.MyEditBookActivity;
import com.alrovia.certification.CertificationActivity;
import com.alrovia.db.DBAdapter;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.MessagesFragment;
import com.alrovia.hudong.SingleSpeekActivity;
import com.alrovia.listener.ScrollBackListener;
import com.alrovia.net.HttpUtil;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.GPermisson;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.theme.view.CustomViewPager;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DefaultJsonUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.KsTools;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.SignCheck;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity{
	/** Where a picture picked for a reader's discussion post is cropped to (read by the readers' note panels). */
	public static Uri uritempFile;


	/**
	 * Reassigned to this in onResume and onNewIntent. Every dialog, request callback and intent in
	 * the class uses it as its context.
	 */
	private Activity mContext;
	private CustomViewPager mViewPager;
	/**
	 * Pages are looked up through this adapter's getItem, which returns the stored instance, so
	 * callers get the fragment already attached rather than a new one.
	 */
	private MyPagerAdapter mPagerAdapter;
	
	private LinearLayout llayout_all;
	private LinearLayout llayout_interaction;
	private LinearLayout llayout_ebook;
	private LinearLayout llayout_tk;
	private LinearLayout llayout_sc;
	/**
	 * Pending tab index, where -1 means none. setMainTab applies it and resets it to -1.
	 * onNewIntent calls setMainTab(tempTab), so a value placed here from outside is applied on the
	 * next intent.
	 */
	public static int tempTab = -1;
	private TextView mTvSCEBook;
	private TextView mTvInteraction;
	private TextView mTvMyEBook;
	private TextView mTvMyTk;
	private TextView mTvMySC;
	/**
	 * mImgAll is the normal home icon and mImgTop the back-to-top icon drawn in the same slot.
	 * Their alpha values (exactly 0 or 1 when settled) double as the flags the home tab click and
	 * the scroll listener test.
	 */
	private ImageView mImgAll, mImgInteraction, mImgEbook, mImgTop;
	private ImageView mImgTk;
	private ImageView mImgSc;
	/**
	 * Red point on the "me" tab. Also exposed as the static scPoint.
	 */
	private ImageView ebookRoint;
	private MyPushObserver newPushMsgObserver;
	/**
	 * One dialog slot shared by the update, cancellation, resume and feedback prompts. Most
	 * callers build a new dialog only when this is null or not showing, so one prompt is up at a
	 * time.
	 */
	private Dialog alert;
	/**
	 * Theme icon file paths, with the _none variants used for unselected tabs. They are filled
	 * only by setThemeView and read by setImageResource only while isTheme is true.
	 */
	private String pic_mian, pic_ebook, pic_coach, pic_discover, pic_my;
	private String pic_mian_none, pic_ebook_none, pic_coach_none, pic_discover_none, pic_my_none;
	/**
	 * Set only after setThemeView returns without throwing. Any missing color key or icon file
	 * leaves it false, and the tabs fall back to packaged drawables.
	 */
	private boolean isTheme;
	/**
	 * Default ARGB tab and status colors, overridden by the theme config. status_color0 to
	 * status_color4 belong to pages 0, 1, 2, 3 and 4, as applied in setCurrentFragment.
	 */
	private int un_select = 0xFF787878, text_select = 0xFFFF3E3E, status_color0 = 0xFFFFFFFF, status_color1 = 0xFFFFFFFF,status_color2 = 0xFFFFFFFF,status_color3 = 0xFFFFFFFF,status_color4 = 0xFFEA3A2A;

	/**
	 * timer and task are created once in init and cancelled and cleared in onDestroy.
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * Milliseconds. Used as the first delay (10,000 ms) and, times 60, as the repeat period
	 * (600,000 ms, i.e. ten minutes).
	 */
	private int time = 10 * 1000;
	/**
	 * True from the moment a non-empty plugin list arrives until the queued install pass finishes.
	 * While it is true, timer ticks skip the request.
	 */
	private boolean plugcheck = false;
	/**
	 * Cleared on every onCreate. onPause runs the ToolsUtil activity check only while this is
	 * false.
	 */
	public static boolean isLegal;
	/** Older tab pages' hooks: the bottom tab bar's height, the tab now shown, the red point of the "me" tab. */
	public static int height;
	public static int vpIndex;
	public static ImageView scPoint;

	/**
	 * Startup order: signature check and status bar, then the unfinished-record prompts, then
	 * layout and tabs through init. After that come the theme overrides (after init, because they
	 * recolor views init found), the cover folder, a counts request, a permission request and the
	 * ad check.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		isLegal = false;
		// When checkSafe reports false the activity is asked to finish. finish() only schedules
		// the close, so the rest of this method still runs.
		SignCheck check = new SignCheck(mContext);
		if(!check.checkSafe()) {
			mContext.finish();
		}
		ToolsUtil.setStatusBarInActivity(mContext, Color.WHITE);

		// These run before setContentView. Each shows a dialog only if the shared alert slot is
		// free, so at most the first pending record is offered on one launch.
		checkPaperRecord();
		checkBookRecord();
		checkVideoRecord();

		// init needs this layout inflated, because its findViewById calls return null without it.
		setContentView(R.layout.main_layout);
		init();
		KsTools.initKs(mContext);
		KsTools.registerReceiver(mContext);

		// The theme applies only when all of these hold: a cached theme response with a non-empty
		// URL, a readable theme_config.txt, a bg_pic file, and the current time strictly between
		// startTime and endTime. A missing or malformed time makes parse throw, and the catch
		// skips the theme.
		try {
			String json = SharedUtil.getLocalJson(mContext, URL.checkTheme);
			if(!TextUtils.isEmpty(json)) {
				if(!TextUtils.isEmpty(ParserJson.getTheme(json).getUrl())) {
					String themePath = StorageUtil.getDiskFileDir("theme");
					String json2 = ToolsUtil.readingStringFromFile(mContext, themePath, "theme_config.txt");
					if(!TextUtils.isEmpty(json2)) {
						HashMap<String, String> info = ParserJson.getThemeConfig(json2, "config2");
						if(ToolsUtil.getConfigFile(info, "bg_pic", themePath) != null) {
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date startTime=sdf.parse(info.get("startTime"));
							Date endTime=sdf.parse(info.get("endTime"));
							if(startTime.getTime() < System.currentTimeMillis()
									&& endTime.getTime() > System.currentTimeMillis()) {
								setThemeView(info, themePath);
								isTheme = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cover image folder is created on demand. The .nomedia file below follows the Android
		// convention that keeps the media scanner out of that folder.
		File file = new File(ToolsUtil.COVER_IMAGE);
		if(!file.exists()) {
			file.mkdirs();
		}
		File nomedia = new File(ToolsUtil.COVER_IMAGE, ".nomedia");
		if(!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Request for three totals with no parameters and no error listener. It is
		// fire-and-forget.
		HashMap<String, String> params7 = new HashMap<>();
		PostResquest mPostResquest7 = new PostResquest(params7, Method.POST, URL.TotalNum, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				int[] totalNum = ParserJson.getTotalNum(NetUtil.JSONTokener(response));
				// The response is cached only if at least one of the three counts is non-zero. A
				// reply of 0, 0, 0 leaves the earlier cached totals in place.
				if(totalNum[0] != 0 || totalNum[1] != 0 ||
						totalNum[2] != 0) {
					DefaultJsonUtil.setJson(mContext, URL.TotalNum, response);
				}
			}
		}, null);
		SCApplication.mQueue.add(mPostResquest7);

		try {
			// Wrapped so that a failure here cannot stop the permission request and ad check
			// below.
			ToolsUtil.parseQRcodeBitmap(mContext, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Storage permission request with an explanatory dialog. The permission group name is
		// rendered in red via HTML font markup.
		GPermisson.checkSelfPermissionWithDialog(mContext, GPermisson.GROP_STORAGE, Html.fromHtml(
				"需要授权<font color=" + "#ff3e3e" + ">" + GPermisson.GROP_STORAGE.name + "</font>，用于为您提供正常的产品内容下载、学习记录同步、缓存内容管理等服务，避免出现严重报错影响体验。"), false, null);

		ToolsUtil.checkAppAds(mContext);
	}
	/**
	 * Theme application. The bottom background and the icons are each wrapped, so one bad image is
	 * skipped. The select/unselect text colors and the getConfigFile(...).getAbsolutePath() calls
	 * are not wrapped: a missing key or file throws out to onCreate's catch, which leaves isTheme
	 * false, though colors set before that point stay.
	 */
	private void setThemeView(HashMap<String, String> info, String themePath) {
		try {
			File iconFile;
			if((iconFile = ToolsUtil.getConfigFile(info, "bg_pic", themePath)) != null) {
				ImageView iv_bottom_bg =(ImageView) findViewById(R.id.iv_bottom_bg);
				BitmapUtil.displayImage(iv_bottom_bg, iconFile.getAbsolutePath(), DensityUtil.dip2px(mContext, 360));
			}
		} catch(Exception e) {}


        // Unguarded: Color.parseColor on a missing key throws and ends theme application.
        un_select = Color.parseColor(info.get("txt_color_unselect"));
        text_select = Color.parseColor(info.get("txt_color_select"));

        // Parsed in order in one try. If, for example, status_color2 is missing, colors 0 and 1
        // take theme values, 2 to 4 keep the defaults, and setStatusTxtColor is skipped.
        try {
            status_color0 = Color.parseColor(info.get("status_color0"));
            status_color1 = Color.parseColor(info.get("status_color1"));
            status_color2 = Color.parseColor(info.get("status_color2"));
            status_color3 = Color.parseColor(info.get("status_color3"));
            status_color4 = Color.parseColor(info.get("status_color4"));
            ToolsUtil.setStatusTxtColor(mContext, status_color0);
        } catch(Exception e) {}

        // Page 0 is current at this point, so only the home label gets the selected color.
        mTvSCEBook.setTextColor(text_select);
        mTvMyEBook.setTextColor(un_select);
        mTvInteraction.setTextColor(un_select);
        mTvMySC.setTextColor(un_select);
        mTvMyTk.setTextColor(un_select);

		//首页
		pic_mian = ToolsUtil.getConfigFile(info, "pic_mian", themePath).getAbsolutePath();
		// Home starts selected, so it gets pic_mian while the other tabs get their _none images.
		// Padding is cleared so the theme image fills the icon view.
		pic_mian_none = ToolsUtil.getConfigFile(info, "pic_mian_none", themePath).getAbsolutePath();
		try {
			mImgAll.setPadding(0, 0, 0, 0);
			BitmapUtil.displayImage(mImgAll, pic_mian, DensityUtil.dip2px(mContext, 30));
		} catch(Exception e) {}

		//梧桐园
        pic_ebook = ToolsUtil.getConfigFile(info, "pic_ebook", themePath).getAbsolutePath();
		pic_ebook_none = ToolsUtil.getConfigFile(info, "pic_ebook_none", themePath).getAbsolutePath();
        try {
            mImgInteraction.setPadding(0, 0, 0, 0);
			BitmapUtil.displayImage(mImgInteraction, pic_ebook_none, DensityUtil.dip2px(mContext, 30));
        } catch(Exception e) {}

		//总题库
		pic_coach = ToolsUtil.getConfigFile(info, "pic_coach", themePath).getAbsolutePath();
		// The coach icons are only stored here. mImgTk first shows a theme image on a page change
		// through onPageSelected.
		pic_coach_none = ToolsUtil.getConfigFile(info, "pic_coach_none", themePath).getAbsolutePath();

		//发现
        pic_discover = ToolsUtil.getConfigFile(info, "pic_discover", themePath).getAbsolutePath();
        pic_discover_none = ToolsUtil.getConfigFile(info, "pic_discover_none", themePath).getAbsolutePath();
        try {
            mImgSc.setPadding(0, 0, 0, 0);
			BitmapUtil.displayImage(mImgSc, pic_discover_none, DensityUtil.dip2px(mContext, 30));
        } catch(Exception e) {}

		//个人
        pic_my = ToolsUtil.getConfigFile(info, "pic_my", themePath).getAbsolutePath();
        pic_my_none = ToolsUtil.getConfigFile(info, "pic_my_none", themePath).getAbsolutePath();
        try {
            mImgEbook.setPadding(0, 0, 0, 0);
			BitmapUtil.displayImage(mImgEbook, pic_my_none, DensityUtil.dip2px(mContext, 30));
        } catch (Exception e) {}
		// Theme back-to-top image. It stays invisible until showTop raises mImgTop's alpha.
		try {
			BitmapUtil.displayImage(mImgTop, (ToolsUtil.getConfigFile(info, "pic_back", themePath)).getAbsolutePath(), DensityUtil.dip2px(mContext, 30));
		} catch (Exception e) {}
    }

	/**
	 * Order matters: initTab finds the tab views that initViews colors, initViews creates
	 * mViewPager, and webHref may switch pages. The plugin timer starts last.
	 */
	private void init() {
		checkNewVersion(); //是否有升级
		initTab();
		initViews();
		ToolsUtil.createLogFile();
		autoLogin();
		webHref();
		//启动定时任务，定期进行插件版本校验
		if(timer == null || task == null) {
			// The null guard keeps a second init call from starting a second timer.
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					if(plugcheck == false) {
						try {
							getPlugInfoNew();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			// First run 10,000 ms after init, then every 600,000 ms. The task runs on the Timer
			// thread, not the UI thread.
			timer.schedule(task, time, time * 60);
		}
	}
	
	/**
	 * Binds the five tab buttons to pages: all→0, interaction→1, tk→2, sc→3, ebook→4. The ebook
	 * button therefore opens the last page, not its neighbour.
	 */
	private void initTab() {
		llayout_all = (LinearLayout) findViewById(R.id.theme_main_llayout_all);
        llayout_interaction = (LinearLayout) findViewById(R.id.theme_main_llayout_interaction);
		llayout_ebook = (LinearLayout) findViewById(R.id.theme_main_llayout_ebook);
		llayout_tk = (LinearLayout) findViewById(R.id.theme_main_llayout_tk);
		llayout_sc = (LinearLayout) findViewById(R.id.theme_main_llayout_sc);
		
		mTvSCEBook = (TextView) findViewById(R.id.theme_main_tv_sc_ebook);
		mTvInteraction = (TextView) findViewById(R.id.theme_main_tv_my_interaction);
		mTvMyEBook = (TextView) findViewById(R.id.theme_main_tv_my_ebook);
		mTvMyTk = (TextView) findViewById(R.id.theme_main_tv_my_tk);
		mTvMySC = (TextView) findViewById(R.id.theme_main_tv_my_sc);				
		
		mImgAll = (ImageView) findViewById(R.id.theme_main_img_all);
		mImgInteraction = (ImageView) findViewById(R.id.theme_main_img_interaction);
		mImgEbook = (ImageView) findViewById(R.id.theme_main_img_ebook);
		mImgTk = (ImageView) findViewById(R.id.theme_main_img_tk);
		mImgSc = (ImageView) findViewById(R.id.theme_main_img_sc);
		ebookRoint = (ImageView) findViewById(R.id.theme_ebook_point);
		// Published for other pages that toggle the same red point.
		scPoint = ebookRoint;
		final View bottomBar = findViewById(R.id.iv_bottom_bg);
		// Posted so the height is read after layout. Until then the static height holds 0 or a
		// previous value.
		bottomBar.post(new Runnable() {
			@Override
			public void run() {
				height = bottomBar.getHeight();
			}
		});
		mImgTop = (ImageView) findViewById(R.id.theme_main_img_top);
				
		// Tapping home while page 0 is shown and the back-to-top icon is fully visible (alpha
		// exactly 1.0) scrolls that page to the top. During a fade the alpha is fractional, so the
		// tap only selects the page.
		llayout_all.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mViewPager.getCurrentItem() == 0 && mImgTop.getAlpha() == 1.0f) {
					ExamStudyFragment_v2 f = (ExamStudyFragment_v2)mPagerAdapter.getItem(0);
					f.scrollToTop();
				}
				mViewPager.setCurrentItem(0);
			}
		});
		
		llayout_interaction.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
		
		// Index 4 is DownloadFragment in initViews' list.
		llayout_ebook.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(4);
			}
		});
		
		llayout_tk.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
			}
		});
		
		llayout_sc.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(3);
			}
		});
	}	
	
	/**
	 * Builds the five fragments, the adapter and the page listener, then registers the receiver
	 * and the unread observer. Page order in the list must match the tab indices in initTab and
	 * onPageSelected.
	 */
	private void initViews() {

		mViewPager = (CustomViewPager) findViewById(R.id.theme_main_viewpager);
		// Swiping is disabled, so pages change only through setCurrentItem calls.
		mViewPager.setCanScroll(false);
		// With a limit of 5 and five pages, every page stays created once visited range covers it.
		mViewPager.setOffscreenPageLimit(5); //设置缓存
		ArrayList<Fragment> mListFragment = new ArrayList<Fragment>();

		ExamStudyFragment_v2 fragment1 = new ExamStudyFragment_v2();
		fragment1.setScrollBack(listener); //首页
        MessagesFragment fragment2 = new MessagesFragment(); //梧桐园
        DiscoveryFragment_Web fragment3 = new DiscoveryFragment_Web();   //发现
		PrivateCoachFragment_Web fragment_web = new PrivateCoachFragment_Web();//总题库
		DownloadFragment fragment4 = new DownloadFragment();	   //个人
		// Runs before onCreate applies the theme, so this copies the default color.
		// setCurrentFragment copies status_color4 again each time page 4 is selected.
		fragment4.statuColor = status_color4;
		
		// Index 2 is the coach page and index 3 is discovery, in that order.
		mListFragment.add(fragment1);
        mListFragment.add(fragment2);
        mListFragment.add(fragment_web);
        mListFragment.add(fragment3);
		mListFragment.add(fragment4);

		mPagerAdapter = this.new MyPagerAdapter(
				getSupportFragmentManager(), mListFragment);
		mViewPager.setAdapter(mPagerAdapter);

		// isTheme is still false here, so the packaged drawable is used. A theme later replaces it
		// in setThemeView.
		setImageResource(mImgAll, pic_mian, R.drawable.ic_scebook);

		mTvSCEBook.setTextColor(text_select);
		// The listener is attached after page 0 is selected, so the first page never passes
		// through setCurrentFragment at startup.
		mViewPager.setCurrentItem(0);
		mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

		ToolsUtil.setBroadcastReceiver(mContext);
		registerContentObservers();

	}
	
	/**
	 * Offers the update dialog only when app state is "2", the cached package exists, its MD5
	 * matches the stored value, and compareVersion ranks the current version below the stored new
	 * one. Any other app state is reset to "0".
	 */
	private void checkNewVersion() {
		try {
			// A null app state throws here and is caught, which skips the check.
			if (SharedUtil.getAppState(mContext).equals("2")) {
				File saveFileApk = new File(
						FileDownloader.mLocalCachePath(mContext)
								+ "lfina.apk");
				if (saveFileApk.exists()) {
					// Dots are stripped before parsing, so "1.2.3" becomes 123. A name with any
					// other non-digit character throws and ends the check.
					int cur_version_code = Integer.parseInt(ToolsUtil.getVersionName(mContext).replace(".", ""));
					int new_version_code = Integer.parseInt(SharedUtil.getNewVersionCode(mContext).replace(".", ""));
					if (MD5Util
							.checkMd5FromFile(
									saveFileApk,
									SharedUtil.getFileMd5(mContext))) {
						// A dialog that is already showing is not replaced. The left button
						// dismisses; the right button hands off to installNewPackage without
						// dismissing.
						if (ToolsUtil.compareVersion(ToolsUtil.getVersionName(mContext), SharedUtil.getNewVersionCode(mContext)) < 0 && (alert == null || !alert.isShowing())) {
							String content = SharedUtil.getNewVersionInfo(mContext);
							alert = DialogUtil.showAlertUpdate(mContext,
									"升级提醒", content, "暂不升级", "立即升级",
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											alert.dismiss();
										}
									}, new OnClickListener() {
										@Override
										public void onClick(View v) {
											ToolsUtil.installNewPackage(mContext);
										}
									});
						}
					}				
				}
			} else {
				SharedUtil.setAppState(mContext, "0");
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when a user key is stored. The chat login happens only if an open type is also
	 * stored.
	 */
	private void autoLogin() {
		if(!TextUtils.isEmpty(SharedUtil.getUserKey(mContext))) {
			String type = SharedUtil.getOpenType(mContext);
			SharedUtil.getPosition(mContext);
			SharedUtil.getPushClient(mContext);

			if(type != null) {
				NetUtil.loginHuanxin(mContext);
			}
		}
	}

	/**
	 * Re-read on every return to this screen, so red points and the cancellation prompt reflect
	 * changes made elsewhere.
	 */
	@Override
	protected void onResume() {
		mContext = this;
		super.onResume();
        refreshRedPoint();
		checkAccountCancel();
	}

	/**
	 * Called from the Timer thread. It queues the plugin list request, and on a non-empty list
	 * queues an install pass on the data task manager. For each plugin not in state 3, an update
	 * marks state 2 and a missing install marks state 0, and each installs only over Wi-Fi.
	 */
	private void getPlugInfoNew() {
		try {
			// Cancels any queued request tagged with this activity. Only this plugin request is
			// tagged, so a still-pending earlier plugin request is dropped before a new one goes
			// out.
			SCApplication.mQueue.cancelAll(mContext);
			HashMap<String, String> params = new HashMap<String, String>();
			PostResquest mPostResquest = new PostResquest(params, Method.POST,	URL.GetPlugList, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					final ArrayList<PlugEntity> plugList = ParserJson.getPlugList(NetUtil.JSONTokener(response));
					// A null or empty list leaves plugcheck false, so the next tick asks again.
					if(plugList != null && plugList.size() > 0) {
						plugcheck = true;
						TaskManagerFactory.createDataTaskManager()
							.addTask(new ITask() {
							@Override
							public void execute() {
								try {
									org.osgi.framework.Bundle[] bundles = SCApplication.frame.getSystemBundleContext().getBundles();
									for (int i = 0; i < plugList.size(); i++) {
										PlugEntity e = plugList.get(i);
										int pluginState = 0;
										// A plugin absent from bundleState unboxes null and
										// throws. The catch leaves the state at 0.
										try {
											pluginState= SCApplication.bundleState.get(e.packageName);
										} catch (Exception e1) {}
										// The update and install checks are independent, so one
										// plugin can pass both in a single loop.
										if(ToolsUtil.checkUpdateNew(e, bundles)) {
											if(pluginState != 3) {
												SCApplication.bundleState.put(e.packageName, 2);
												if (HttpUtil.isWifi(mContext)) {
													ToolsUtil.installPlug(
														mContext, e, true);
												}
											}
										}
										if(!ToolsUtil.checkInstall(e.packageName, bundles)) {
											if(pluginState != 3) {
												SCApplication.bundleState.put(e.packageName, 0);
												if (HttpUtil.isWifi(mContext)) {
													ToolsUtil.installPlug(
														mContext, e, false);
												}
											}
										}
									}
								} catch(Exception e) {
									e.printStackTrace();
								}

								// Outside the inner try, so the flag is cleared even when the loop
								// throws.
								plugcheck = false;
							}

							@Override
							public void onTaskNumChanged(int taskNum) {
							}
						});
					}
				}
			}, null);
			// The tag is what the cancelAll call above matches on.
			mPostResquest.setTag(mContext);
			SCApplication.mQueue.add(mPostResquest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The Handler is created on the UI thread (this runs from onCreate), and descendants of the
	 * push URI also trigger the observer.
	 */
	private void registerContentObservers() {
		try {
			newPushMsgObserver = new MyPushObserver(new Handler());
			mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_push"), true, newPushMsgObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Fires whenever the sc_new_push URI is notified, which processCustomNotify and
	 * updateUnreadLabel both do. It redraws this activity's red point and DownloadFragment's.
	 */
	public class MyPushObserver extends ContentObserver {
		public MyPushObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Posted to the UI thread because onChange can be delivered off it.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						refreshRedPoint();
						Fragment f = mPagerAdapter.getItem(4);
						if(f instanceof DownloadFragment) {
							((DownloadFragment) f).refreshRedPoint();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}		
		
	}

	/**
	 * Reads the pending cancellation record stored under the current friend id. The prompt is
	 * shown unless a per-ID "dismissed" flag already exists. Only the acknowledge button writes
	 * that flag, so choosing to revoke brings the prompt back on the next resume.
	 */
	private void checkAccountCancel() {
		try {
		String isAlert ="isNeedAlert_" + SharedUtil.getFriendId(mContext);
		String isAlertJson = SharedUtil.getLocalJson(mContext, isAlert);
		if(!TextUtils.isEmpty(isAlertJson)) {
			final JSONObject result = new JSONObject(isAlertJson);
			final int ID = result.getInt("_ID");

			final String isCancelled ="isAccountCancel_" + ID;
			String isCancelledJson = SharedUtil.getLocalJson(mContext, isCancelled);
			// Any non-empty value counts as dismissed.
			if(!TextUtils.isEmpty(isCancelledJson)) {
				return;
			}

			result.getString("_UpdateTime");
			Pattern   p   =   Pattern.compile("[^0-9]");
			Matcher   m   =   p.matcher(result.getString("_UpdateTime"));
			// Every non-digit is removed before parsing, so "/Date(123456)/" becomes 123456, which
			// is then formatted for the message.
			long date = Long.parseLong(m.replaceAll("").trim());

				// An already-showing dialog is never replaced.
				if (alert == null || alert.isShowing() == false) {
					alert = DialogUtil.showAlert(mContext, "温馨提示", "您的账号于" + TimeUtil.dateToString(date, "yyyy-MM-dd HH:mm") + "申请注销，账号注销后您的购买记录、账户余额等虚拟财产将无法找回，请确保是您本人操作。", "撤销申请", "我知道了", new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							// Opens the cancellation web page without setting the flag.
							ToolsUtil.openWeb(mContext, URL.Cancellation, "注销账号");
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							// Setting this flag suppresses the prompt for this record ID from now
							// on.
							SharedUtil.setLocalJson(mContext, isCancelled, "1");
						}
					});
					alert.setCanceledOnTouchOutside(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * super.onBackPressed is never called. Back is passed only to the current page when it is a
	 * BaseFragment or BaseFragment_v2, and that page decides what happens.
	 */
	@Override
	public void onBackPressed() {
		try {
			// FragmentActivity.onStateNotSaved clears the saved-state mark, so transactions the
			// page's back handler starts are not refused.
			this.onStateNotSaved();
			Fragment fragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
			if(fragment instanceof BaseFragment) {
				((BaseFragment)fragment).onFragmentBackPressed();
			}
			if(fragment instanceof BaseFragment_v2) {
				((BaseFragment_v2)fragment).onFragmentBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Runs on every pause while isLegal is false.
		if(!isLegal) {
			ToolsUtil.checkActivityKidnap(mContext);
		}
	}

	/**
	 * Every result is forwarded to the page now shown, whichever page started the request. Request
	 * code 143 additionally starts the package install. If forwarding throws, that install is
	 * skipped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Fragment fragment = mPagerAdapter.getItem(mViewPager
					.getCurrentItem());
			fragment.onActivityResult(requestCode, resultCode, data);
			// Posted through runOnUiThread, though onActivityResult already runs on the UI thread.
			if(requestCode == 143) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToolsUtil.installNewPackage(mContext);
					}
				});
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Everything except the timer shares one try, so a throw from DBAdapter.close skips
	 * unregistering the observer and receivers. super.onDestroy runs in every case.
	 */
	@Override
	protected void onDestroy() {
		try {
			DBAdapter.close();
			ToolsUtil.unregist(mContext);
			// Own try, so a timer failure does not block observer cleanup.
			try {
				if(timer != null) {
					timer.cancel();
					timer = null;
				}
				if(task != null) {
					task.cancel();
					task = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared after unregistering so a second pass does not unregister twice.
			if(newPushMsgObserver != null) {
				mContext.getContentResolver().unregisterContentObserver(newPushMsgObserver);
				newPushMsgObserver = null;
			}				
			EventBus.getDefault().unregister(this);
			KsTools.unregisterReceiver(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		super.onDestroy();
	}

	/**
	 * setIntent comes first so that webHref, openProduct and borrowProduct, which read
	 * getIntent(), see the new intent. The extras are checked in a fixed order (push, cancelled,
	 * offline, reflesh, type, machine, plat), and every branch but plat returns. A plat intent
	 * still goes on to link handling and, for non-tourists, the unfinished-record prompts.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		mContext = this;
		super.onNewIntent(intent);
		try {
			setIntent(intent);
			// Applies any tab requested through tempTab before the extras are handled.
			setMainTab(tempTab);

			if(intent.hasExtra("jpush")) { //收到服务器推送
				Bundle bundle = intent.getExtras();
				processCustomNotify(bundle);
				return;
			}
			if(intent.hasExtra("isCancelled")) {
				Intent openIntent_register = new Intent(mContext, OneKeyRegisterActivity.class);
				// NEW_TASK together with CLEAR_TASK removes the whole existing task. finish()
				// below closes this instance as well.
				openIntent_register.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				openIntent_register.putExtra("LEFT_TITLE", "返回");
				openIntent_register.putExtra("isCancelled", true);
				openIntent_register.putExtra("mobile", intent.getStringExtra("mobile"));
				mContext.startActivity(openIntent_register);
				mContext.finish();
				return;
			}
			if(intent.hasExtra("isoffLine")) {
				Intent openIntent_register = new Intent(mContext, OneKeyRegisterActivity.class);
				openIntent_register.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				openIntent_register.putExtra("LEFT_TITLE", "返回");
				openIntent_register.putExtra("isoffLine", true);
				openIntent_register.putExtra("device", intent.getStringExtra("device"));
				openIntent_register.putExtra("time", intent.getStringExtra("time"));
				openIntent_register.putExtra("mobile", intent.getStringExtra("mobile"));
				mContext.startActivity(openIntent_register);
				mContext.finish();
				return;
			}
			// From here on, getIntent() returns the intent stored by setIntent above.
			if(getIntent().hasExtra("reflesh")) {
				Intent openIntent = new Intent(mContext, DownloadActivity_V2.class);
				openIntent.putExtra("reflesh", true);
				startActivity(openIntent);
				return;
			}
			if(getIntent().hasExtra("type")) {
				Intent openIntent = new Intent(mContext, MyEditBookActivity.class);
				openIntent.putExtra("type", 1);
				mContext.startActivity(openIntent);
				return;
			}
			// Borrow requests stop here, so their String-valued plat extra never reaches
			// openProduct's getInt.
			if(getIntent().hasExtra("machine")) {
				borrowProduct();
				return;
			}
			// No return here, so web links and records are still checked.
			if(getIntent().hasExtra("plat")) {
				openProduct();
			}
			webHref();
			// Tourist sessions skip the resume prompts on new intents, but onCreate runs them for
			// everyone.
			if(!SharedUtil.getTourist(mContext)) {
				checkPaperRecord();
				checkBookRecord();
				checkVideoRecord();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a non-zero plat and id. Plat 1 opens the ebook detail and any other value opens the
	 * question bank detail, after switching to the home page.
	 */
	private void openProduct() {
		try {
			Intent intent = this.getIntent();
			// Bundle.getInt returns 0 when the key is missing or holds another type, and 0 makes
			// the method do nothing.
			int plat = intent.getExtras().getInt("plat");
			int bookId = intent.getExtras().getInt("id");
			if(plat != 0 && bookId != 0) {
				mViewPager.setCurrentItem(0);
				String id = String.valueOf(bookId);
				if(plat == 1) {
					OpenActivityUtils.openEbookDetail(mContext, id);
				} else {
					OpenActivityUtils.openTkDetail(mContext, id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 借阅
	private void borrowProduct() {
		// Borrow flow from a scanned machine QR. The intent's token must match an MD5 the app
		// rebuilds from the book id, plat, machine number and the first 10 characters of the
		// server time, plus a fixed suffix. Only then is the loan saved, logged and its download
		// started.
		try {
		// 请求到服务器上，看能否借
		String machinNum = this.getIntent().getExtras().getString("machine");
		final String platNum = this.getIntent().getExtras().getString("plat");
		final String bookId = this.getIntent().getExtras().getString("id");
		final String token = this.getIntent().getExtras().getString("token");

		// A missing or empty machine number ends the flow silently.
		if(machinNum == null || machinNum.equals("")) {
			return ;
		}
			final String finalMachinNum = machinNum;
			String qrTime = this.getIntent().getExtras().getString("qrTime");
			// Without qrTime the older endpoint is used. With it, the newer endpoint takes qrTime
			// both as a parameter and inside the request token.
			if(TextUtils.isEmpty(qrTime)) { //兼容旧系统
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("machineCode", machinNum);
				// Request token is MD5 of "GetMachineInfo_" plus the machine number plus a fixed
				// suffix.
				String machineToken = MD5Util.md5To32("GetMachineInfo_" + machinNum
						+ "_" + "TOKEN_SALT");
				params1.put("token", machineToken);
				PostResquest.LogURL("接口", URL.GetMachineInfo, params1, "检查借阅权限");
				PostResquest mPostResquest1 = new PostResquest(params1, Method.POST, URL.GetMachineInfo, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							response = NetUtil.JSONTokener(response);
							final String code = ParserJson.getAuthorityState(response);
							// A state of "1" means the machine may lend. Anything else shows the
							// no-permission toast.
							if (code != null && code.equals("1")) {
								try {
									JSONObject result = new JSONObject(response);
									// Only the first 10 characters of the server time go into the
									// expected token, so it must match the time the QR was made
									// with.
									String time = result.getString("time").substring(0, 10);

									String tokenModel = "getToken_" + bookId + "_" + platNum
											+ "_" + finalMachinNum + "_" + time + "_TOKEN_SALT";
									String tokenNew = MD5Util.md5To32(tokenModel);

									// A null token extra throws here, and the catch below reports
									// the QR as expired.
									if (token.equals(tokenNew)) {
										String borrowTime = ParserJson.getBorrowTime(response);

										long nowtime = System.currentTimeMillis();
										// Borrow days converted to milliseconds. The 1000L keeps
										// the product long: 30 days is 2,592,000,000 ms, which is
										// above int's 2,147,483,647. Seven days gives 604,800,000.
										long endtime = nowtime + Integer.parseInt(borrowTime) * 1000L * 60 * 60 * 24;
										SharedUtil.setBorrow_v2(mContext, bookId, platNum, nowtime,
														endtime);

										addBorrow(platNum, bookId, finalMachinNum,
												borrowTime);

										// Plat "1" downloads a book and "3" a question bank. Any
										// other plat stores the loan and the log without a
										// download.
										if (platNum.equals("1")) {
											downBook(bookId, borrowTime);
										} else if (platNum.equals("3")) {
											downTiku(bookId, borrowTime);
										}
									} else {
										DialogUtil.showToast(mContext, "二维码已过期");
									}

								} catch (Exception e) {
									// Any parse failure, including a non-numeric borrow time, is
									// reported as an expired QR.
									DialogUtil.showToast(mContext, "二维码已过期");
								}

							} else {
								DialogUtil.showToast(mContext, "该设备无权借阅");
							}

						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
					}
				});
				SCApplication.mQueue.add(mPostResquest1);
			} else { //新接口
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("machineCode", machinNum);
				params1.put("qrTime", qrTime);
				// Same scheme with the "GetMachineInfo11_" prefix and qrTime added before the
				// suffix.
				String macAddress = MD5Util.md5To32("GetMachineInfo11_" + machinNum + "_" + qrTime + "_" + "TOKEN_SALT");
				params1.put("token", macAddress);
				PostResquest.LogURL("接口", URL.GetMachineInfo11, params1, "新版检查借阅权限");
				PostResquest mPostResquest1 = new PostResquest(params1, Method.POST, URL.GetMachineInfo11, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							response = NetUtil.JSONTokener(response);
							final String code = ParserJson.getAuthorityState(response);
							if (code != null && code.equals("1")) {
								try {
									JSONObject result = new JSONObject(response);
									String time = result.getString("time").substring(0, 10);

									String tokenModel = "getToken_" + bookId + "_" + platNum
											+ "_" + finalMachinNum + "_" + time + "_TOKEN_SALT";
									String tokenNew = MD5Util.md5To32(tokenModel);

									if (token.equals(tokenNew)) {
										String borrowTime = ParserJson.getBorrowTime(response);

										long nowtime = System.currentTimeMillis();
										long endtime = nowtime + Integer.parseInt(borrowTime) * 1000L * 60 * 60 * 24;
										SharedUtil.setBorrow_v2(mContext, bookId, platNum, nowtime,
												endtime);

										addBorrow(platNum, bookId, finalMachinNum,
												borrowTime);

										if (platNum.equals("1")) {
											downBook(bookId, borrowTime);
										} else if (platNum.equals("3")) {
											downTiku(bookId, borrowTime);
										}
									} else {
										DialogUtil.showToast(mContext, "二维码已过期");
									}

								} catch (Exception e) {
									DialogUtil.showToast(mContext, "二维码已过期");
								}

							} else {
								// The newer endpoint may explain a refusal. Its errMsg is shown
								// when present, otherwise the generic no-permission text.
								JSONObject result = new JSONObject(response);
								if(result.has("errMsg")) {
									DialogUtil.showToast(mContext, "" + result.getString("errMsg"));
								} else {
									DialogUtil.showToast(mContext, "该设备无权借阅");
								}
							}

						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
					}
				});
				SCApplication.mQueue.add(mPostResquest1);
			}

		} catch (Exception e) {

		}
	}

	// 增加借阅流水
	private void addBorrow(String platNum, String bookId,
			String machineNum, String borrowTime) {
		// Logs the loan with the server. The response is only normalized and then ignored, and
		// there is no error listener.
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("platNum", platNum);
		params1.put("bookId", bookId);
		params1.put("UserId", "" + SharedUtil.getFriendId(mContext));
		params1.put("PushToken", ToolsUtil.getUUID(mContext));
		params1.put("MachineNo", machineNum);
		// The device value is taken by position: the seventh entry (index 6) of the public
		// parameter list, cast to NameValuePair.
		NameValuePair p = (NameValuePair) ToolsUtil.getPublicParams(mContext).get(6);
		String device = p.getValue();
		params1.put("Device", device);
		params1.put("BorrowDays", borrowTime);
		PostResquest.LogURL("", URL.AddBorrowWater, params1, "借阅流水");
		PostResquest mPostResquest1 = new PostResquest(params1, Method.POST,
				URL.AddBorrowWater, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							response = NetUtil.JSONTokener(response);
						} catch (Exception e) {
						}
					}
				}, null);
		SCApplication.mQueue.add(mPostResquest1);
	}

	// 下载电子书
	private void downBook(final String bookId, final String borrowTime) {
		// If the book is not stored locally, its details are fetched first. The download screen
		// opens only when the parsed book is non-null with run number 1; otherwise a not-found
		// toast appears.
		if(SharedUtil.getLocalProduct(mContext, 1, Integer.parseInt(bookId), null) == null) {
			// 添加到书架
			SCApplication.mQueue.add(new RSAResquest(Method.POST,
					URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(mContext, bookId),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								response = NetUtil.JSONTokener(response);
								BookBean book = ParserJson.bookDetailParser(response, bookId);
								// Any other run number, a null book or a parse error all end at
								// the toast below.
								if(book != null && book.getRun_number() == 1) {
									refleshDownLoad("1", book.getId(),borrowTime);
									return;
								}
							} catch(Exception e) {}
							DialogUtil.showToast(mContext, "没找到这本书，请稍后再试");
						}

					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
				}
			}));
		} else {
			refleshDownLoad("1", bookId,borrowTime);
		}
	}

	// 下载题库
	private void downTiku(final String tikuId, final String borrowTime) {
		// Same flow for question banks. After the detail fetch, the local lookup is repeated and
		// must now succeed.
		if(SharedUtil.getLocalProduct(mContext, 3, Integer.parseInt(tikuId), null) == null) {
			// 添加到书架
			SCApplication.mQueue.add(new RSAResquest(Method.POST,
					URL.GetTikuDetailsNew, RequestUtil
					.getTkDetailRequest(mContext, tikuId),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								response = NetUtil.JSONTokener(response);
								// Both the parsed details and a stored local product are required
								// before the download screen opens.
								if (ParserJson.GetTikuDetails(mContext, response) != null
										&& SharedUtil.getLocalProduct(mContext, 3, Integer.parseInt(tikuId), null) != null) {
									refleshDownLoad("3", tikuId,borrowTime);
									return;
								}
							} catch(Exception e) {}
							DialogUtil.showToast(mContext, "没找到这个题库，请稍后再试");
						}

					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
				}
			}));
		} else {
			refleshDownLoad("3", tikuId,borrowTime);
		}
	}

	/**
	 * Opens the download screen with plat, id and borrow days, all as String extras.
	 */
	private void refleshDownLoad(String plat, String id, String borrowTime) {
		try {
			Intent openIntent = new Intent(mContext, DownloadActivity_V2.class);
			openIntent.putExtra("plat", plat);
			openIntent.putExtra("id", id);
			openIntent.putExtra("borrowTime", borrowTime);
			startActivity(openIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles a push payload: the extras JSON is parsed and its channelName chooses a screen.
	 * Comment, password, gift and feedback channels clear their unread mark (_type_1, _type_2,
	 * _type_0) and notify sc_new_push so the red points redraw. Any missing key throws and the
	 * whole payload is silently ignored.
	 */
	private void processCustomNotify(Bundle bundle) {
		if(bundle == null || TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
			return;
		}
		
		try { 
			JSONObject jo = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
			// Unknown channel names match no case and do nothing.
			String type = jo.getString("channelName");
			switch (type) {
				case "ZuoZheShouDaoPingLun":
				case "JiuCuoHuiFu":
				case "PingLunNeiRongBeiHuiFu":
					setMainTab(4);
					String mPlatNum = jo.getString("PlatNum");
					String mBookId = jo.getString("BookId");
					Intent openIntent = new Intent(mContext, BookWebActivity.class);
					openIntent.putExtra("title", "");
					openIntent.putExtra("url", URL.BaseInterface_WX + "/my/allcomment/" + mBookId + "-" + mPlatNum + ".html");
					openIntent.putExtra("LEFT_TITLE", "我");
					mContext.startActivity(openIntent);
					// Clearing the mark and then notifying the observer is what hides the red
					// point once the item has been opened.
					SharedUtil.setJPushType(mContext, SharedUtil.getFriendId(mContext) + "_type_1", "");
					mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_push"), null);
					break;
				case "WenTiFanKuiHuiFu":
					// Both buttons clear the feedback mark and refresh the points. The second also
					// opens the feedback screen.
					alert = DialogUtil.showProblemFeedBack(mContext, jo.getString("HuiFuNeiRong"), new OnClickListener() {
								@Override
								public void onClick(View v) {
									SharedUtil.setJPushType(mContext, SharedUtil.getFriendId(mContext) + "_type_0", "");
									alert.dismiss();
									mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_push"), null);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									mContext.startActivity(new Intent(mContext, ProblemFeedBackActivity.class).putExtra("LEFT_TITLE", "返回"));
									alert.dismiss();
									SharedUtil.setJPushType(mContext, SharedUtil.getFriendId(mContext) + "_type_0", "");
									mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_push"), null);
								}
							});
					break;
				// These three channels share one fixed page and the _type_2 mark.
				case "XiangZuoZheShenQingYueDuMiMa":
				case "XiangDuZheHuiFuYueDuMiMa":
				case "ZuoZheShouDaoLiWu":
					setMainTab(4);
					Intent openIntent2 = new Intent(mContext, BookWebActivity.class);
					openIntent2.putExtra("title", "");
					openIntent2.putExtra("url", URL.BaseInterface_XueXi_Short + "/607DB9");
					openIntent2.putExtra("LEFT_TITLE", "我");
					mContext.startActivity(openIntent2);
					SharedUtil.setJPushType(mContext, SharedUtil.getFriendId(mContext) + "_type_2", "");
					mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_push"), null);
					break;
				// Opens the download screen in newVersion mode and records the current time for
				// this plat and book. A non-numeric PlatNum throws and is swallowed.
				case "NeiRongGengXin":
					setMainTab(4);
					Intent openIntent3 = new Intent(mContext, DownloadActivity_V2.class);
					openIntent3.putExtra("type", "newVersion");
					openIntent3.putExtra("LEFT_TITLE", "我");
					openIntent3.putExtra("PlatNum", jo.getString("PlatNum"));
					openIntent3.putExtra("BookId", jo.getString("BookId"));
					mContext.startActivity(openIntent3);
					// Integer.parseInt runs after the screen has started, so a bad PlatNum still
					// opens the screen but stores no time.
					SharedUtil.setTempTime(mContext, Integer.parseInt(jo.getString("PlatNum")), jo.getString("BookId"), SharedUtil.getFriendId(mContext), System.currentTimeMillis());
					break;
				case "RenZhengShenHeJieGuo": //收到了认证审核结果
					String userId = jo.getString("userId");
					// Only results addressed to the signed-in friend id open a screen.
					if(userId != null && userId.equals(SharedUtil.getFriendId(mContext))) {
						Intent intent2 = new Intent(mContext, CertificationActivity.class);
						intent2.putExtra("isCertification", true);
						mContext.startActivity(intent2);
					}
					break;
				case "ZhuXiaoShenHeJieGuo": //账号注销审核结果
					String userId1 = jo.getString("userId");
					if(userId1 != null && userId1.equals(SharedUtil.getFriendId(mContext))) {
						Intent intent2 = new Intent(mContext, BookWebActivity.class);
						intent2.putExtra("url", URL.Cancellation);
						intent2.putExtra("title", "注销账号");
						intent2.putExtra("forbidShare", true);
						intent2.putExtra("LEFT_TITLE", "");
						mContext.startActivity(intent2);
					}
					break;
				// Opens the pushed link only when it is non-empty.
				case "QunFa": 	//群发推送，用作网页推送的跳转
					String targetUrl = JsonUtil.getObjValue(jo, "link", "");
					if(!TextUtils.isEmpty(targetUrl)) {
						ToolsUtil.openWeb(mContext, targetUrl, "");
					}
					break;
			
			}
			
		} catch (Exception e) {}		
	}

	/**
	 * The point is hidden only when all three marks (_type_0, _type_1, _type_2) for the current
	 * friend id are empty. For example, a non-empty _type_1 alone makes it visible.
	 */
	private void refreshRedPoint() {

		try {
			String myId = SharedUtil.getFriendId(mContext);
			boolean checkHuiFu = TextUtils.isEmpty(SharedUtil.getJPushType(mContext, myId + "_type_0"));
			boolean checkPinLunNeiRongBeiHuiFu = TextUtils.isEmpty(SharedUtil.getJPushType(mContext, myId + "_type_1"));
			boolean checkZuoZheShouDaoLiWu = TextUtils.isEmpty(SharedUtil.getJPushType(mContext, myId + "_type_2"));
			if (checkHuiFu && checkPinLunNeiRongBeiHuiFu && checkZuoZheShouDaoLiWu) {
				ebookRoint.setVisibility(View.GONE);
			} else {
				ebookRoint.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only ACTION_VIEW intents with data are considered. A non-empty "method" query parameter
	 * takes priority. Otherwise a URI with the app's fixed short-link prefix only switches to page
	 * 4.
	 */
	private void webHref() {
        try {
            Intent intent = this.getIntent();
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (null != uri) {
                    String method = uri.getQueryParameter("method");
                    // Routed through checkOpenMethod, which then returns without the prefix check.
                    if (null != method && !method.equals("")) {
						checkOpenMethod(uri, method);
						return;
					}
                    String url = uri.toString();
                    // The prefix is stripped into url, and the page switch is the only effect.
                    if (uri.toString().startsWith("frd://eshu.so/r/")) {
                        url = url.replace("frd://eshu.so/r/", "");
                        mViewPager.setCurrentItem(4);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * 处理从其他地方打开app，并带有特定的参数，根据参数弹出相应的页面
     */
	private void checkOpenMethod(Uri uri, String method) {
		// Each method value maps to one page switch, screen or request. Unknown values fall
		// through the switch with no effect, and any exception (for example a missing numeric
		// parameter) is caught below.
		try {
			String id = null;
			String plat = null;
			String name = null;
			String url = null;
			String questionId = null;

			if(TextUtils.isEmpty(method)) {
				return;
			}

			switch (method) {
				case "openParentClass":

					mViewPager.setCurrentItem(1);

					break;
				case "openMainType":

					mViewPager.setCurrentItem(0);

					break;
				case "gotoUrl":

					url = uri.getQueryParameter("url");
					Intent openIntent = new Intent(mContext, BookWebActivity.class);
					openIntent.putExtra("title", "");
					openIntent.putExtra("url", url);
					openIntent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(openIntent);

					break;
				case "openProduct":

					plat = uri.getQueryParameter("bookPlat");
					id = uri.getQueryParameter("bookId");
					name = uri.getQueryParameter("bookName");

					// A missing or non-numeric bookPlat throws here and nothing opens.
					ToolsUtil.openProduct(mContext, Integer.parseInt(plat), id, name, false, false, "返回");

					break;
				case "openUserLogin":

					Intent intent1 = new Intent(mContext, OneKeyRegisterActivity.class);
					mContext.startActivity(intent1);

					break;
				case "openAllBooknote": //批注

					Intent intent2 = new Intent(mContext, NoteCommentErrorActivity.class);
					mContext.startActivity(intent2);

					break;
				case "openPromotion": //推广

					// isLogin decides whether to continue. The page config is fetched only for
					// signed-in users.
					if(ToolsUtil.isLogin(mContext, null, 0)) {
						HashMap<String, String> params8 = new HashMap<>();
						PostResquest mPostResquest8 = new PostResquest(params8, Method.POST, URL.GetPageConf, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									response = NetUtil.JSONTokener(response);
									String url = ParserJson.getTuiGuangOrMingXi(response, "mypage");

									if(url != null) {
										Intent openIntent = new Intent(mContext, BookWebActivity.class);
										// Tourists get the bare URL. Other users get their friend
										// id appended directly to it.
										if(SharedUtil.getTourist(mContext)) {
											openIntent.putExtra("url", url);
										} else {
											openIntent.putExtra("url", url + SharedUtil.getFriendId(mContext));
										}
										openIntent.putExtra("title", "推广大使");
										openIntent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivity(openIntent);
									} else {
										DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
									}
								} catch (Exception e) {
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
							}
						});
						SCApplication.mQueue.add(mPostResquest8);
					}

					break;
				case "openLiving":

					Intent intent3 = new Intent(mContext, BookWebActivity.class);
					intent3.putExtra("url", URL.BaseInterface_ZhiBo);
					intent3.putExtra("title", "");
					mContext.startActivity(intent3);

					break;
				case "openSearch":

					Intent intent4 = new Intent(mContext, SearchNewActivity.class);
					mContext.startActivity(intent4);

					break;
				case "openMyBooks":

					Intent intent5 = new Intent(mContext, DownloadActivity_V2.class);
					intent5.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent5);
					break;
				case "openBookClass":

					id = uri.getQueryParameter("classId");
					name = uri.getQueryParameter("className");
					String hasSon = uri.getQueryParameter("hasSon");

					if("1".equals(hasSon)) { //有二级列表
						Intent intent6 = new Intent(mContext, MainTypeList1Activity.class);
						intent6.putExtra("id", id);
						intent6.putExtra("name", name);
						intent6.putExtra("LEFT_TITLE", "返回");
						mContext.startActivity(intent6);
					} else { //没有二级列表
						Intent openIntent6 = new Intent(mContext, MainTypeList11Activity.class);
						openIntent6.putExtra("id", id);
						openIntent6.putExtra("name", name);
						openIntent6.putExtra("LEFT_TITLE", "分类");
						mContext.startActivity(openIntent6);
					}
					break;
				case "openMyEditBooks":
					if(ToolsUtil.isLogin(mContext, null, 0)) {
						Intent intent7 = new Intent(mContext, MyEditBookActivity.class);
						mContext.startActivity(intent7);
					}
					break;
				case "openGroup":

					if(ToolsUtil.isLogin(mContext, "您还没有登录，无法查看群信息,请先登录", 0)) {
						Intent intent8 = new Intent(mContext, CiecleActivity.class);
						intent8.putExtra("LEFT_TITLE", "返回");
						mContext.startActivity(intent8);
					}

					break;
				case "openCamera":

					ToolsUtil.openClassLink(mContext, "discover_photo", null);
					break;
				case "openSweep":

					ToolsUtil.openClassLink(mContext, "discover_scan", null);
					break;
				case "openMyAccount": //余额

					if(ToolsUtil.isLogin(mContext, null, 0)) {
						Intent intent7 = new Intent(mContext, ReCharge.class);
						mContext.startActivity(intent7);
					}
					break;
				case "openSpeekDetail": //群动态详情

					String talkId = uri.getQueryParameter("talkId");
					if(!TextUtils.isEmpty(talkId)) {
						Map<String, String> params3 = new HashMap<String, String>();
						params3.put("talkID", talkId);

						// Without a friend id, a fixed fallback id is sent as getGoodUserID.
						if (SharedUtil.getFriendId(mContext) != null
								&& !SharedUtil.getFriendId(mContext).equals("")) {
							params3.put("getGoodUserID", SharedUtil.getFriendId(mContext));
						} else {
							params3.put("getGoodUserID", "10009");
						}

						PostResquest mPostResquest3 = new PostResquest(params3, Method.POST, URL.GetAllFSByParam2, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								response = NetUtil.JSONTokener(response);
								ArrayList<FriendSpeakBean> speekList = ParserJson.getSpeakList(response);
								String[] msg = ParserJson.getJsonResult(response);

								// Opens the post only when the list is non-empty with a non-null
								// first entry and the result code is "1". Otherwise the server's
								// message, msg[1], is shown.
								if(speekList != null && speekList.size() > 0 && speekList.get(0) != null && msg[0].equals("1")) {
									FriendSpeakBean bean = speekList.get(0);

									Intent i = new Intent(mContext, SingleSpeekActivity.class);
									i.putExtra("speekBean", bean);
									i.putExtra("LEFT_TITLE", "返回");
									mContext.startActivity(i);
								} else {
									DialogUtil.showToast(mContext, msg[1]);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PostResquest.showError(mContext);
							}
						});
						SCApplication.mQueue.add(mPostResquest3);
					}

					break;
				case "openTikuQuestion":
					id = uri.getQueryParameter("tikuId");
					String chapterId = uri.getQueryParameter("chapterId");
					questionId = uri.getQueryParameter("questionId");
					// Regular bank. openFreeTikuQuestion below passes true, which adds the "1"
					// filter to the local lookup.
					openTK(id, chapterId, questionId, false);
					break;
				case "openFreeTikuQuestion":
					openTK(uri.getQueryParameter("tikuId"), uri.getQueryParameter("chapterId"),
							uri.getQueryParameter("questionId"), true);
					break;
				case "openBookChapter":
					id = uri.getQueryParameter("bookId");
					String chapter = uri.getQueryParameter("chapter");
					openBook(id, chapter);
					break;
				case "openNewEditBooks":
					Intent intent9 = new Intent(mContext, MyBookEditActivity.class);
					mContext.startActivity(intent9);
					break;
				case "openMyBookEdit":
					// Creates a new book stamped with the current time.
					ToolsUtil.creatNewBook(mContext, null, System.currentTimeMillis());
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the saved exam position and clears it before deciding. A record under 3 hours old
	 * (10,800,000 ms) reopens at once: saved 2 hours ago opens directly, while 4 hours ago asks
	 * first, and only if the alert slot is free.
	 */
	private void checkPaperRecord() {
		try {
			HashMap<String, String> map = Preferences.getPaperRecord(mContext);
			final String tikuId = map.get("tikuId");
			if(!"".equals(tikuId)) {
				final String chapterId = map.get("chapterId");
				final String questionId = map.get("questionId");
				String tikuName = map.get("tikuName");
				String time = map.get("saveTime");
				// Cleared before any prompt, so the record is offered once whether or not the
				// dialog can show.
				Preferences.setPaperRecord(mContext, "", "", "","","");
				if(System.currentTimeMillis() - Long.parseLong(time) < 3 * 60 * 60 * 1000) {
					openTK(tikuId, chapterId, questionId, false);
					return;
				}
				// Same rule as elsewhere: a new dialog only when none is showing.
				boolean isAlert1 = alert == null;
				boolean isAlert2 = alert != null && alert.isShowing() == false;
				if (isAlert1 || isAlert2) {
					alert = DialogUtil.showAlert(MainActivity.this, "温馨提示", "题库《" + tikuName + "》还未做完！是否继续？", "继续做题", "取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							openTK(tikuId, chapterId, questionId, false);
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a question bank at a chapter and question. It uses the local copy when one exists,
	 * otherwise it fetches details and opens only if the bank is stored afterwards.
	 */
	private void openTK(final String tikuId, final String chapterId, final String questionId, boolean moniTiku) {
		// moniTiku true looks up the local product with the "1" variant. The check after fetching
		// uses the default lookup.
		if(SharedUtil.getLocalProduct(mContext, 3, Integer.parseInt(tikuId), moniTiku ? "1" : null) == null) {
			SCApplication.mQueue.add(new RSAResquest(Method.POST, URL.GetTikuDetailsNew, RequestUtil.getTkDetailRequest(mContext, tikuId), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						response = NetUtil.JSONTokener(response);
						// Both the parsed details and a stored product are required. A failed
						// parse or a non-numeric id both end in the not-found toast.
						if (ParserJson.GetTikuDetails(mContext, response) != null
								&& SharedUtil.getLocalProduct(mContext, 3, Integer.parseInt(tikuId), null) != null) {
							openTikuDownLoad(tikuId, chapterId, questionId);
							return;
						}
					} catch(Exception e) {}
					DialogUtil.showToast(mContext, "没找到这个题库，请稍后再试");
				}
				
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
				}
			}));
		} else {
			openTikuDownLoad(tikuId, chapterId, questionId);
		}
	}

	/**
	 * Reading screen in locationType "3" (question bank), positioned by tiku, chapter and question
	 * ids.
	 */
	private void openTikuDownLoad(final String tikuId, final String chapterId, final String questionId) {

		Intent intent = new Intent(mContext, ReadingActivity.class);
		intent.putExtra("locationType", "3");
		intent.putExtra("tikuId", tikuId);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra("questionId", questionId);
		startActivity(intent);
	}

	/**
	 * Offers to resume the last book. The record is cleared before the alert check, so if another
	 * prompt is already showing, this book prompt is lost rather than kept for later.
	 */
	private void checkBookRecord() {
		try {
			HashMap<String, String> map = SharedUtil.getReadRecord(mContext);
			final String bookId = map.get("bookId");
			final String chapter = map.get("chapter");
			String bookName = map.get("bookName");
			if(!"".equals(bookId)) {
				// An empty bookId means no record. Anything else counts as a record, even before
				// the prompt is shown.
				SharedUtil.setReadRecord(mContext, "", "", "");
				boolean isAlert1 = alert == null;
				boolean isAlert2 = alert != null && alert.isShowing() == false;
				if (isAlert1 || isAlert2) {
					alert = DialogUtil.showAlert(MainActivity.this, "温馨提示", "电子书《" + bookName + "》还未读完！是否继续？", "继续阅读", "取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							openBook(bookId, chapter);
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as openTK for books: use the local copy, or fetch details and continue only
	 * when the run number is 1.
	 */
	private void openBook(final String bookId, final String chapter) {
		try {
			if(SharedUtil.getLocalProduct(mContext, 1, Integer.parseInt(bookId), null) == null) { //添加到书架
				SCApplication.mQueue.add(new RSAResquest(Method.POST, URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(mContext, bookId), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							response = NetUtil.JSONTokener(response);
							BookBean book = ParserJson.bookDetailParser(response, bookId);
							if(book != null && book.getRun_number() == 1) {
								openBookDownLoad(bookId, chapter);
								return;
							}
						} catch(Exception e) {}
						DialogUtil.showToast(mContext, "没找到这本书，请稍后再试");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
					}
				}));
			} else {
				openBookDownLoad(bookId, chapter);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reading screen in locationType "1", positioned at the saved chapter.
	 */
	private void openBookDownLoad(final String bookId, final String chapter) {
		Intent intent = new Intent(mContext, ReadingActivity.class);
		intent.putExtra("locationType", "1");
		intent.putExtra("bookId", bookId);
		intent.putExtra("chapter", chapter);
		startActivity(intent);
	}

	/**
	 * Offers to resume the last video. Unlike the book check, the alert slot is tested before the
	 * record is cleared, so a video record survives a launch where another prompt was showing.
	 */
	private void checkVideoRecord() {
		try {
			HashMap<String, String> map = SharedUtil.getVideoRecord(mContext);
			final String bookId = map.get("bookId");

			// Both conditions must hold; otherwise the record is left untouched.
			if(!"".equals(bookId) && (alert == null || alert.isShowing() == false)) {
				final String videoId = map.get("videoId");
				final String bookName = map.get("bookName");
				String videoName = map.get("videoName");
				final String buy = map.get("buy");
				final String packageType = map.get("packageType");
				final String price = map.get("price");
				final String pic = map.get("pic");
				SharedUtil.setVideoRecord(mContext, "", "", "", false, -1, -1, "", "");
				alert = DialogUtil.showAlert(MainActivity.this, "温馨提示", "视频“" + videoName + "”还未看完！是否继续？", "继续观看", "取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ReadingActivity.class);
						intent.putExtra("locationType", "4");
						intent.putExtra("videoId", videoId);
						intent.putExtra("bookId", bookId);
						intent.putExtra("bookName", bookName);
						intent.putExtra("buy", buy);
						intent.putExtra("packageType", packageType);
						intent.putExtra("price", price);
						intent.putExtra("pic", pic);
						startActivity(intent);
						alert.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pager adapter over the fixed list from initViews. instantiateItem writes back whichever
	 * fragment the manager really attached, so getItem, which the activity uses directly, returns
	 * the live page.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mListFragment;
		private FragmentTransaction ft;

		public MyPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> mListFragment) {
			super(fm);
			this.mListFragment = mListFragment;
			ft = fm.beginTransaction();
		}

		@Override
		public Fragment getItem(int position) {
			return mListFragment.get(position);
		}

		@Override
		public int getCount() {
			return mListFragment.size();
		}

		/**
		 * Does not call super, so a page leaving the window is only recorded as hidden in ft, not
		 * detached. With the offscreen limit at 5, all five pages stay within range.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ft.hide(mListFragment.get(position));
		}

		/**
		 * super.instantiateItem reuses a fragment already in the FragmentManager under this
		 * position's tag, such as one restored after recreation. Storing it keeps getItem in step
		 * with it.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ft.show(mListFragment.get(position));
			Fragment f = (Fragment) super.instantiateItem(container, position);
			mListFragment.set(position, f);
			return f;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	/**
	 * Called on each page selection. It swaps the home and back-to-top icons, sets the status text
	 * color for the page and calls that page's initdata. Page data therefore reloads on every
	 * selection, not just the first. Pages of the same type match more than one instanceof branch.
	 */
	public void setCurrentFragment(Fragment fragment) {

		boolean isExamStudy = fragment instanceof ExamStudyFragment_v2;
		// The back-to-top state is restored only for the home page when it reports that it is
		// scrolled away.
		if(isExamStudy && ((ExamStudyFragment_v2) fragment).getScrollBack()) {
			mImgAll.setAlpha(0f);
			mImgTop.setAlpha(1f);
			mTvSCEBook.setText("回顶部");
		} else {
			mImgAll.setAlpha(1f);
			mImgTop.setAlpha(0f);
			mTvSCEBook.setText("首页");
		}

		if (fragment instanceof ExamStudyFragment) {
			ToolsUtil.setStatusTxtColor(mContext, status_color0);
			((ExamStudyFragment) fragment).initdata();
		}

        if (isExamStudy) {
            ToolsUtil.setStatusTxtColor(mContext, status_color0);
            ((ExamStudyFragment_v2) fragment).initdata();
        }
		
		// The color is copied on every selection because the fragment was created before any theme
		// color was read.
		if (fragment instanceof DownloadFragment) {
			DownloadFragment f = (DownloadFragment) fragment;
			f.statuColor = status_color4;
			f.setStatuColor();
			f.initdata();
		}
			
		if (fragment instanceof MessagesFragment) {
			ToolsUtil.setStatusTxtColor(mContext, status_color1);
			((MessagesFragment) fragment).initdata();
		}

        if (fragment instanceof KnowledgeFragment) {
            ToolsUtil.setStatusTxtColor(mContext, status_color3);
        }

		if (fragment instanceof VideoFragment) {
			ToolsUtil.setStatusTxtColor(mContext, status_color1);
			((VideoFragment) fragment).initdata();
		}
			
		if (fragment instanceof DiscoveryFragment_Web) {
			ToolsUtil.setStatusTxtColor(mContext, status_color3);
			((DiscoveryFragment_Web) fragment).initdata();
		}
			
		if (fragment instanceof PrivateCoachFragment_Web) {
			ToolsUtil.setStatusTxtColor(mContext, status_color2);
			((PrivateCoachFragment_Web) fragment).initdata();
		}

	}

	/** Refreshes the red points from the stored unread marks (older pages call it after a sign-in). */
	public static void updateUnreadLabel() {
		SCApplication.appcontext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_push"), null);
	}

	/** A page opened over a tab hands its result back: the tab now shown gets it. */
	public void onFragmentResult(Bundle data) {
		Fragment fragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
		if (fragment instanceof FragmentListener) {
			((FragmentListener) fragment).onFragmentResult(data);
		}
	}

	/**
	 * Index 2 creates a new book instead of showing page 2. Every other index switches pages
	 * directly.
	 */
	public void setCurrentTab(int currentTab) {
		if(currentTab == 2) {
			ToolsUtil.creatNewBook(mContext, null, System.currentTimeMillis());
		} else {
			mViewPager.setCurrentItem(currentTab);
		}
	}

	/**
	 * Same mapping as setCurrentTab, but it goes through tempTab. A negative value does nothing
	 * and keeps -1. For example, 4 switches to page 4 and resets tempTab to -1.
	 */
	private void setMainTab(int tab) {
		tempTab = tab;
		if (tempTab < 0) return;
		if(tempTab == 2) {
			ToolsUtil.creatNewBook(mContext, null, System.currentTimeMillis());
			tempTab = -1;
		} else {
			// If setCurrentItem throws, tempTab keeps its value, so the next onNewIntent tries
			// again.
			try {
				mViewPager.setCurrentItem(tempTab);
				tempTab = -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Keeps the bottom tab bar in step with the pager. Scroll callbacks are empty because swiping
	 * is disabled.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int page) {
			// Published for other pages that need the current index.
			vpIndex = page;
			// All five tabs are reset to unselected first, so only the switch below marks one as
			// selected.
			setImageResource(mImgAll, pic_mian_none, R.drawable.ic_scebook_null);
            setImageResource(mImgInteraction, pic_ebook_none, R.drawable.ic_interaction_null);
			setImageResource(mImgEbook, pic_my_none, R.drawable.ic_myebook_null);
			setImageResource(mImgSc, pic_discover_none, R.drawable.ic_knowlege_null);
			setImageResource(mImgTk, pic_coach_none, R.drawable.activity_main_tab_mytiku_null);

			mTvMyEBook.setTextColor(un_select);
			mTvInteraction.setTextColor(un_select);
			mTvMySC.setTextColor(un_select);
            mTvMyTk.setTextColor(un_select);
			mTvSCEBook.setTextColor(un_select);

			// Pages 2, 3 and 4 map to the tk, sc and ebook views, matching initTab's click
			// mapping.
			switch (page) {
			case 0:
				mTvSCEBook.setTextColor(text_select);
				setImageResource(mImgAll, pic_mian, R.drawable.ic_scebook);
				break;
			case 1:
                mTvInteraction.setTextColor(text_select);
                setImageResource(mImgInteraction, pic_ebook, R.drawable.ic_interaction);
				break;
			case 2:
                mTvMyTk.setTextColor(text_select);
                setImageResource(mImgTk, pic_coach, R.drawable.activity_main_tab_mytiku);
				break;
			case 3:
				mTvMySC.setTextColor(text_select);
				setImageResource(mImgSc, pic_discover, R.drawable.ic_knowlege);
				break;
			case 4:
				mTvMyEBook.setTextColor(text_select);
				setImageResource(mImgEbook, pic_my, R.drawable.ic_myebook);
				break;
			}
			// getItem returns the live instance stored by instantiateItem.
			Fragment fragment = mPagerAdapter.getItem(page);
			setCurrentFragment(fragment);
		}
	}

	/**
	 * Uses the theme file at 60 dp while a theme is active. Otherwise it uses the packaged
	 * drawable, ignoring url, which is null when no theme loaded.
	 */
	private void setImageResource(ImageView img, String url, int ressource) {
		if(isTheme) {
			BitmapUtil.displayImage(img, url, DensityUtil.dip2px(mContext, 60));
		} else {
			img.setImageResource(ressource);
		}
	}

	/**
	 * Handed to the home page, which calls showTop and hideTop as it scrolls. The two cross-fade
	 * and slide the back-to-top and home icons over 300 ms and switch the home label text.
	 */
	private ScrollBackListener listener = new ScrollBackListener() {
		@Override
		public void hideTop() {
			// Runs only from the settled visible state (alpha exactly 1). The icon slides down out
			// of the bar while the home icon slides in from above.
			if(mImgTop != null && mImgTop.getAlpha() == 1f) {
				// Nudging alpha off 1 first makes a repeat call during the 300 ms fade fail the
				// guard, and it also stops a home tap from scrolling mid-fade.
				mImgTop.setAlpha(0.99f);
				ObjectAnimator.ofFloat(mImgTop,"alpha",mImgTop.getAlpha(),0).setDuration(300).start();
				TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,1f);
				animation.setDuration(300);
				mImgTop.startAnimation(animation);

				ObjectAnimator.ofFloat(mImgAll,"alpha", mImgAll.getAlpha(),1f).setDuration(300).start();
				TranslateAnimation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,0f);
				animation1.setDuration(300);
				mImgAll.startAnimation(animation1);
				mTvSCEBook.setText("首页");
			}
		}

		@Override
		public void showTop() {
			// Runs only from the settled hidden state (alpha exactly 0) and only on page 0.
			// Setting alpha to 0.01 first blocks a second start during the fade.
			if(mImgTop != null && mImgTop.getAlpha() == 0f && mViewPager.getCurrentItem() == 0) {
				mImgTop.setAlpha(0.01f);
				ObjectAnimator.ofFloat(mImgTop,"alpha",mImgTop.getAlpha(),1).setDuration(300).start();
				TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,0f);
				animation.setDuration(300);
				mImgTop.startAnimation(animation);

				ObjectAnimator.ofFloat(mImgAll,"alpha",mImgAll.getAlpha(),0f).setDuration(300).start();
				TranslateAnimation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,-1f);
				animation1.setDuration(300);
				mImgAll.startAnimation(animation1);
				mTvSCEBook.setText("回顶部");
			}
		}
	};
}
