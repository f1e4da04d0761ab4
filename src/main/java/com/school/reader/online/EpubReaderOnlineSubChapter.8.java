package com.school.reader.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.school.utils.StorageUtil;
import com.alrovia.AlivcWindow;
import com.alrovia.BookWebActivity;
import com.alrovia.FenxiaoShareActivity;
import com.alrovia.ProductNoteCommentErrorActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.NCEEntity;
import com.alrovia.bean.VideoBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.ActivityBrightManager;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线数字书适用
 */
public class EpubReaderOnlineSubChapter extends RelativeLayout { //单一章节阅读
	public static int bgColor_f2f2f2 = Color.parseColor("#f2f2f2");//页面信息背景色
	private Activity mContext;//上下文对象
	private boolean checkMark;
	private Dialog alert;//弹窗
	private LivingUtils livingUtils;//直播回调方法类

	private long startTime;//统计开始时间

	/**
	 * Keyed by chapter index in the TTS and selection callbacks.
	 */
	private SparseArray<EpubReaderItem> readViews;//阅读页面集合
	private EpubReaderEnd endView;//阅读完成界面
	private EpubReaderItem currentReadView;//当前阅读页面
	private int currentItem;//当前查找结果位置
	private View rl_search_touch_out;//触摸遮罩
	private boolean isApp;//是否为APP内调用


	private BookBean bookBean;//电子书籍UI对象
	private String bookId, coverUrl;//电子书籍ID；封面地址
	private BookMarkEntity currentBookMark;//阅读页签信息
	private BookMarkEntity newBookMark;//待添加的页签信息
	private ImageView iv_setting_textsize_down, iv_setting_textsize_up;//文字大小设置按钮
	private LinearLayout ll_setting;//设置按钮界面
	private LinearLayout ll_note;//笔记按钮界面
	private LinearLayout ll_cb_curl, ll_cb_slide, ll_cb_scroll, ll_cb_land_ori;//翻页模式单选按钮、屏幕方向单选按钮
	private ImageView iv_land_ori;//屏幕方向选择框
	private TextView tv_setting_textsize;//文字大小显示窗
	private LinearLayout ll_catalog, ll_light;//目录按钮和亮度调节按钮
	private ImageView iv_tools_light;//亮度调节按钮状态
	private int textClolor_88000000 = Color.parseColor("#88000000");//界面字体颜色
	private int[] screenInt;
	private float[] screen;//屏幕尺寸
	private Rect mCallToolbarArea = new Rect();//屏幕分区：中间区域和三边区域
	private BookMarkAdapter bAdapter;//页签功能 适配器
	private ArrayList<ChapOnlineEntity> chapList = new ArrayList<>();//章节对象列表
	private LinearLayout ll_more;//更多选择按钮
	private View ll_epub_bookmark_none;//收藏目录-空页面提示
	private TextView tv_tab_catalog, tv_tab_bookmark;//目录切换按钮、书签切换按钮
	private ListView content_frg_list;//目录列表
	private ListView epub_bookmark_list;//页签切换列表
	private ListView epub_search_result;//查找结果集合
	private TextView tv_title_info_chap, tv_title_info_section;//工具栏-某章节-某节名称
	private TextView tv_next_chap;//工具栏下一章控件
	private TextView tv_last_chap;//工具栏上一章控件
	private TextView lower_progress_textview;//工具栏阅读进度提示框
	private ImageView iv_chap_index_undo;//拖动进度条到某一章后的退回键
	private SeekBar book_navigateslider_help;//工具栏进度条
	private AlphaAnimation AlphaShowMore, AlphaHideMore, AlphaShowReadMode, AlphaHideReadMode;//更多面板、阅读模式切换渐变动画
	//分享，页签，查找，夜间模式，返回 按钮
	private ImageButton shareButton, bookmarkButton, searchButton, ReadModeButton,
			backButton;
	private TextView BuyButton;//购买按钮
	private View toolBarView, moreView, settingView, searchView;//弹出菜单视图、更多面板视图、底部设置面板视图、搜寻面板视图
	private CatalogView catalogView;//目录面板视图
	private View topToolBar, bottomToolBar;//顶部、底部工具栏
	private NavigateView navigate;//页面导航指示
	private LoadingDialog loading;//页面加载loading视图
	private MusicView bgMusic;//背景音乐视图
	private TextView ChineseConvertor;//转置繁体还是简体按钮
	private LinearLayout TtsButton, LivingButton, HistoryButton;//TTS听书按钮、直播按钮、历史按钮
	private View rl_light_info;//亮度调节布局
	private SeekBar sb_light_adjust, sb_light_adjust2;//亮度调节，设置里的进度条与弹出菜单进度条
	private CatalogAdapter mAdapter;//目录适配器
	private SearchAdapter sAdapter;//查找适配器
	private TtsReader tts;//文字转语音播报视图
	private boolean isBuy;//是否购买标志位信息
	private ImageView cacheView;//翻页动画缓存视图
	private View mHeadCover;//定位目录至封面入口
	private ImageLoader mImageLoader;//图片加载
	private View pageInfoView;//页面信息视图，用于与翻页效果merge到一起笔记截图使用
	/**
	 * pageWidth is the screen width plus 32 dp (see the orientation handler).
	 */
	private float pageWidth, pageHeight;//每页高度宽度

	private TextView tv_tab_search_near, tv_tab_search_all;//近处查找、查找全部
	private View ll_search_result;//查找结果视图
	private EditText searchText;//查找控键
	private TextView cancelSearch;//取消按钮
	private ImageView search_left, search_right, search_back;//查找左项、右项、返回按钮控件
	private View tv_result_none, tv_result_none_all;//如果查找无结果，展示默认视图，默认视图点击等同于切换tab进行查找全部
	private View v_setting_touchout, v_setting_animal, v_catalog_touchout, v_catalog_animal, v_more_touchout, v_more_animal;//触摸拦截、动画视图
	private TextView tv_chaptername, tv_bookname, tv_pageindex;//章节名称，书籍名称，页面进度
	private AnimationSet setShowSetting, setHideSetting, setShowCatalog, setHideCatalog;//显示/隐藏动画
	private TranslateAnimation transShowToolBarBottom, transHideToolBarBottom,//底部进入
			transShowToolBarTop, transHideToolBarTop,//上面进入
			transShowToolBarLeft, transHideToolBarLeft;//左边进入

	private View fenxiaoView;//分销推广广告
	private ImageView iv_fenxiao;
	private View iv_close_fenxiao;
	private BookNoteView mybookNotes;//笔记面板
	private SelectionWindow selectionWindow;//选择面板
	private AudioWindow audioWindow;//音频视图
	private AlivcWindow videoWindow;//视频视图
	private View ll_setting_colors;//背景色设置布局
	private ImageView epub_setting_color_bg0, epub_setting_color_bg1, epub_setting_color_bg2, epub_setting_color_bg3;//背景色选项

	/**
	 * Set on panels to swallow taps so they do not fall through to the page underneath.
	 */
	private OnClickListener emptyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Builds every overlay of the reader and adds them in drawing order. Each addView stacks above
	 * the previous one, so the cache view is at the bottom and the loading view and navigation
	 * guide are on top. Reads mContext, bookId, screen, screenInt, readSetting, bookBean and
	 * mImageLoader, so these must be set before the call.
	 */
	public void loadTools(String keyWord) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		cacheView = new ImageView(mContext);
		cacheView.setBackgroundResource(R.drawable.transparent);
		cacheView.setVisibility(View.GONE);
		this.addView(cacheView, params);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pageInfoView = inflater.inflate(R.layout.layout_bookreader_readerinfo, null);
		setSysTime(TimeUtil.dateToString(System.currentTimeMillis(), "HH:mm"));
		tv_pageindex = (TextView) pageInfoView.findViewById(R.id.tv_bottom_readerinfo_pageindex);
		tv_pageindex.setTextColor(textClolor_88000000);
		tv_pageindex.setText("");
		tv_bookname = (TextView) pageInfoView.findViewById(R.id.tv_top_readerinfo_bookname);
		tv_bookname.setTextColor(textClolor_88000000);
		tv_chaptername = (TextView) pageInfoView.findViewById(R.id.tv_top_readerinfo_chaptername);
		tv_chaptername.setTextColor(textClolor_88000000);
		pageInfoView.findViewById(R.id.top_readerinfo).setBackgroundColor(bgColor_f2f2f2);
		pageInfoView.findViewById(R.id.bottom_readerinfo).setBackgroundColor(bgColor_f2f2f2);
		this.addView(pageInfoView, params);

		bgMusic = new MusicView(mContext, bookId, new MusicView.MusicCallback() {
			@Override
			public void playMusic() {
				videoWindow.closeVideo();
				audioWindow.closeAudio();
			}
		});
		this.addView(bgMusic.getLayout(), params);

		String fenXiaoInch = SharedUtil.getLocalJson(mContext, bookId + "fenXiaoInch");
		// The promotion banner appears only when the stored commission is positive and the feature
		// is enabled in config.
		if (!TextUtils.isEmpty(fenXiaoInch) && Double.parseDouble(fenXiaoInch) > 0 && ParserJson.isConfigOpen(mContext, "isOpenFenXiao", "1")) {
			fenxiaoView = inflater.inflate(R.layout.layout_bookreader_fenxiaoinfo, null);
			iv_fenxiao = (ImageView) fenxiaoView.findViewById(R.id.iv_fenxiao);
			// Posted so the animation starts after the view is attached. The catch covers an image
			// that is not an AnimationDrawable.
			iv_fenxiao.post(new Runnable() {
				@Override
				public void run() {
					try {
						AnimationDrawable animationDrawable = (AnimationDrawable) iv_fenxiao.getDrawable();
						animationDrawable.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			iv_fenxiao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BookWebActivity.class);
					// Tourists get the bare URL; logged-in users have their friend id appended
					// when they have one.
					intent.putExtra("url", URL.FenXiaoUrl + (SharedUtil.getTourist(mContext) ? "" : ((TextUtils.isEmpty(SharedUtil.getFriendId(mContext))) ? "" : SharedUtil.getFriendId(mContext))));
					intent.putExtra("title", "");
					intent.putExtra("forbidShare", true);
					intent.putExtra("LEFT_TITLE", "");
					mContext.startActivity(intent);
				}
			});
			iv_close_fenxiao = fenxiaoView.findViewById(R.id.iv_close_fenxiao);
			iv_close_fenxiao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fenxiaoView.removeCallbacks(hideAction);
					fenxiaoView.setVisibility(View.GONE);
				}
			});
			addView(fenxiaoView, params);
			// The banner hides itself after one minute (60 000 ms). Closing it by hand first
			// cancels that pending hide.
			fenxiaoView.postDelayed(hideAction, 1 * 60 * 1000);
		}
		toolBarView = inflater.inflate(R.layout.layout_bookreader_toolbarinfo, null);
		toolBarView.setVisibility(View.GONE);
		topToolBar = toolBarView.findViewById(R.id.topToolBar);
		topToolBar.setOnClickListener(emptyClick);
		backButton = (ImageButton) toolBarView.findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the rating prompt is shown, leaving the reader is held back.
				if (ToolsUtil.showAppraised(mContext, startTime)) return;
				outActivity();
			}
		});
		shareButton = (ImageButton) toolBarView.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					String fenXiaoInch = SharedUtil.getLocalJson(mContext, bookId + "fenXiaoInch");
					// Uses the same condition as the banner: a positive commission opens the
					// commission share screen, otherwise the plain share sheet opens.
					if (!TextUtils.isEmpty(fenXiaoInch) && Double.parseDouble(fenXiaoInch) > 0 && ParserJson.isConfigOpen(mContext, "isOpenFenXiao", "1")) {
						intent.setClass(mContext, FenxiaoShareActivity.class);
						intent.putExtra("fenXiaoInch", Double.parseDouble(fenXiaoInch));
						intent.putExtra("bookId", bookId);
						intent.putExtra("function", "ProductRead");
						intent.putExtra("packageType", 0);
						String netPrice = SharedUtil.getLocalJson(mContext, bookId + "netPrice");
						// A missing net price is sent as 0.
						intent.putExtra("price", TextUtils.isEmpty(netPrice) ? 0 : Double.parseDouble(netPrice));
					} else {
						intent.setClass(mContext, BottomShareActivity.class);
					}
					intent.putExtra("sensor", readSetting.isLandScape);
					intent.putExtra("landScape", readSetting.isLandScape);
					intent.putExtra("stausBar", true);
					intent.putExtra("LEFT_TITLE", "返回");
					ModeBean shareMode = ToolsUtil.getShareProduct(mContext);
					intent.putExtra("shareQRCode", true);
					String modeTitle = shareMode.getModeTitle();
					String modeDesc = shareMode.getModeDesc();
					modeTitle = modeTitle.replace("{#name#}", bookBean.getName());
					modeDesc = modeDesc.replace("{#name#}", bookBean.getName());
					shareMode.setModeTitle(modeTitle);
					shareMode.setModeDesc(modeDesc);
					shareMode.setModePic(bookBean.getPic());
					String modeUrl = shareMode.getModeUrl();
					modeUrl = modeUrl.replace("{#productID#}", bookId);
					modeUrl = modeUrl.replace("{#platID#}", "0");
					modeUrl += SharedUtil.getFriendIdWithFenxiao(mContext);
					shareMode.setModeUrl(modeUrl);
					// The QR code service receives the share URL percent-encoded as UTF-8.
					shareMode.setQRCodeUrl(URL.Get2DUrl + URLEncoder.encode(modeUrl, "UTF-8"));
					intent.putExtra("shareBean", shareMode);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		BuyButton = (TextView) toolBarView.findViewById(R.id.BuyButton);
		BuyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buyBook();
			}
		});
		bookmarkButton = (ImageButton) toolBarView.findViewById(R.id.bookmarkButton);
		bookmarkButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (checkMark) {
						if (currentBookMark == null) {
							bookmarkButton.setSelected(true);
							newBookMark.time = System.currentTimeMillis();
							bookmarkList.add(newBookMark);
							// Keeps the newest bookmark first by sorting on time, descending.
							Collections.sort(bookmarkList, new Comparator<BookMarkEntity>() {
								@Override
								public int compare(BookMarkEntity lhs,
												   BookMarkEntity rhs) {
									return (int) (rhs.time - lhs.time);
								}
							});
							currentBookMark = newBookMark;
							bAdapter.setList(bookmarkList);
							SharedUtil.setBookMark(mContext, bookId, bookmarkList);
						} else {
							bookmarkButton.setSelected(false);
							bookmarkList.remove(currentBookMark);
							bAdapter.setList(bookmarkList);
							currentBookMark = null;
							SharedUtil.setBookMark(mContext, bookId, bookmarkList);
						}
						if (SCApplication.JAnalyticsInterfaceinit) {
							HashMap<String, String> map = new HashMap<>();
							//页签已在上方切换，存在页签即为刚添加
							map.put("mark_type", currentBookMark != null ? "add" : "remove");
							ToolsUtil.addCountEvent(mContext, "ebook_read_mark", map);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		searchButton = (ImageButton) toolBarView.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchView.setVisibility(View.VISIBLE);
				showKeyboard();
				hideToolBar();
			}
		});
		ReadModeButton = (ImageButton) toolBarView.findViewById(R.id.ReadModeButton);
		ReadModeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle is ignored while the page's jsLock is set. The lock is taken here
				// before re-theming.
				if (!currentReadView.jsLock) {
					currentReadView.jsLock = true;
					readSetting.isNight = !readSetting.isNight;
					setThemeMode(readSetting.isNight);
					setThemeMode(readSetting.themeMode, readSetting.isNight);
					setReadViewTheme();
					// Inside the app, reading settings are not persisted.
					if (!isApp) {
						SharedUtil.setReadSetting(mContext,
								SharedUtil.getUserKey(mContext), readSetting);
					}
					if (SCApplication.JAnalyticsInterfaceinit) {
						HashMap<String, String> map = new HashMap<>();
						switch (readSetting.themeMode) {
							case 0:
								map.put("bg_color", readSetting.isNight ? "night" : "white");
								break;
							case 1:
								map.put("bg_color", readSetting.isNight ? "night" : "yellow");
								break;
							case 2:
								map.put("bg_color", readSetting.isNight ? "night" : "green");
								break;
							case 3:
								map.put("bg_color", readSetting.isNight ? "night" : "purple");
								break;
						}
						ToolsUtil.addCountEvent(mContext, "ebook_read_bg", map);
					}
				}
			}
		});
		bottomToolBar = toolBarView.findViewById(R.id.bottomToolBar);
		bottomToolBar.setOnClickListener(emptyClick);
		lower_progress_textview = (TextView) toolBarView.findViewById(R.id.lower_progress_textview);
		lower_progress_textview.setTextColor(textClolor_88000000);
		iv_chap_index_undo = (ImageView) toolBarView.findViewById(R.id.iv_chap_index_undo);
		// Stays disabled until a jump records a position to return to.
		iv_chap_index_undo.setEnabled(false);
		iv_chap_index_undo.setOnClickListener(new OnClickListener() { //从章节返回 - 跳转到拖动进度条或切换章节之前的位置
			@Override
			public void onClick(View v) {
				try {
					// Slot 0 holds the position before the first jump and slot 1 the latest jump
					// target, and undo needs both. Slot 1 is cleared, so a second undo does
					// nothing until another jump is made.
					if (tempGoChapList.get(1) == null) {
						return;
					}
					if (tempGoChapList.get(0) == null) {
						return;
					}
					float[] goChapIndex = (float[]) tempGoChapList.get(0);
					tempGoChapList.put(1, null);
					isGoChapIndex = true;
					iv_chap_index_undo.setEnabled(false);
					gotoChapPercent((int) goChapIndex[0], goChapIndex[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_last_chap = (TextView) toolBarView.findViewById(R.id.tv_last_chap);
		tv_last_chap.setTextColor(unSelectColor);
		tv_last_chap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (currentReadView == null || chapList.size() <= 0) {
						return;
					}
					// Taps within 500 ms of the previous one are dropped, so one quick double tap
					// cannot move two chapters.
					if (ToolsUtil.avoidDuplicate(v, 500)) {
						return;
					}
					int current = currentReadView.getChapIndex() - 1;
					if (current < 0) {
						DialogUtil.showToast(mContext, "已到达第一章");
						return;
					}
					// A chapter whose list position is at or past getFeeChapIndex() opens the buy
					// panel instead of navigating.
					if (getIndexByChap(current) >= mAdapter.getFeeChapIndex()) {
						showBuy(null);
					} else {
						isGoChapIndex = true;
						// Only the first origin is kept, so a chain of jumps undoes back to where
						// reading started rather than to the previous jump.
						if (tempGoChapList.get(0) == null) {
							ReadProgressEntity entity = currentReadView.getReadProgress();
							tempGoChapList.put(0, new float[]{entity.chapIndex, entity.percent});
						}
						tempGoChapList.put(1, new float[]{current, 0});
						gotoChapPercent(current, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_next_chap = (TextView) toolBarView.findViewById(R.id.tv_next_chap);
		tv_next_chap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (currentReadView == null || chapList.size() <= 0) {
						return;
					}
					if (ToolsUtil.avoidDuplicate(v, 500)) {
						return;
					}
					int current = currentReadView.getChapIndex() + 1;
					// The last entry's chapIndex is used as the upper bound, so chapter indexes
					// are expected to ascend through the list.
					if (current > chapList.get(chapList.size() - 1).chapIndex) {
						DialogUtil.showToast(mContext, "已到达最后一章");
						return;
					}
					if (getIndexByChap(current) >= mAdapter.getFeeChapIndex()) {
						showBuy(null);
					} else {
						isGoChapIndex = true;
						if (tempGoChapList.get(0) == null) {
							ReadProgressEntity entity = currentReadView.getReadProgress();
							tempGoChapList.put(0, new float[]{entity.chapIndex, entity.percent});
						}
						tempGoChapList.put(1, new float[]{current, 0.0f});
						gotoChapPercent(current, 0.0f);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_next_chap.setTextColor(unSelectColor);
		tv_title_info_chap = (TextView) toolBarView.findViewById(R.id.tv_title_info_chap);
		tv_title_info_chap.setTextColor(textClolor_88000000);
		tv_title_info_section = (TextView) toolBarView.findViewById(R.id.tv_title_info_section);
		tv_title_info_section.setTextColor(textClolor_88000000);
		book_navigateslider_help = (SeekBar) toolBarView.findViewById(R.id.book_navigateslider_help);
		// Placeholder range. onStopTrackingTouch ignores releases while the max is 1.
		book_navigateslider_help.setMax(1);
		book_navigateslider_help.setProgress(1);
		book_navigateslider_help.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			private int count;
			private float temp;//章节信息更新延迟处理

			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					// The max stays 1 until the chapter list sets a real range, so a release
					// before that does nothing.
					if (seekBar.getMax() <= 1) {
						return;
					}
					if (SCApplication.JAnalyticsInterfaceinit) {
						ToolsUtil.addCountEvent(mContext, "ebook_read_track", new HashMap<>());
					}
					seekBar.removeCallbacks(percentToChapAction);
					// Turns the slider into a fraction of the book, spread over last chapIndex + 1
					// chapters. With max 1000 and progress 250 the target is 0.25.
					float percent = (float) seekBar.getProgress() / seekBar.getMax();
					float[] goAim = BookUtil.getReadProgressChap(percent, chapList.get(chapList.size() - 1).chapIndex + 1);
					if (getIndexByChap((int) goAim[0]) >= mAdapter.getFeeChapIndex()) {
						//弹出购买面板时候，归位到当前章节实际阅读进度
						ReadProgressEntity entity = currentReadView.getReadProgress();
						// currentPercent runs from 0 to 100, while the slider holds integers
						// scaled to its max. So 37.5 with max 1000 becomes progress 375 and temp
						// 0.375.
						float currentPercent = BookUtil.getReadProgressPercent(entity.chapIndex, chapList.get(chapList.size() - 1).chapIndex + 1, entity.percent);
						lower_progress_textview.setText(String.format("%.2f", currentPercent) + "%");
						temp = currentPercent / 100;
						seekBar.setProgress(Math.round(currentPercent * seekBar.getMax() / 100));
						// Refreshes the chapter titles to match the restored position before the
						// buy panel opens.
						seekBar.post(percentToChapAction);
						showBuy(null);
					} else {
						isGoChapIndex = true;
						if (tempGoChapList.get(0) == null) {
							ReadProgressEntity entity = currentReadView.getReadProgress();
							tempGoChapList.put(0, new float[]{entity.chapIndex, entity.percent});
						}
						tempGoChapList.put(1, goAim);
						gotoChapPercent((int) goAim[0], goAim[1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) { //初始化控制变量
				count = 0;
			}

			//监听滑动条，处理跟随滑动效果
			public void onProgressChanged(SeekBar seekBar, int progres,
										  boolean fromUser) {
				if (fromUser) {
					float progress = (float) progres / seekBar.getMax();
					lower_progress_textview.setText(String.format("%.2f", progress * 100) + "%");
					// Throttles title lookups while dragging. Every fifth change runs the lookup
					// at once and the others wait 100 ms. Removing the pending action first keeps
					// at most one queued.
					boolean isFirst = count % 5 == 0;
					count++;
					temp = progress;
					seekBar.removeCallbacks(percentToChapAction);
					if (isFirst) {
						seekBar.post(percentToChapAction);
					} else {
						seekBar.postDelayed(percentToChapAction, 100);
					}
				}
			}

			private Runnable percentToChapAction = new Runnable() {
				public void run() {
					//拖动/触摸依赖,通过进度百分比转化具体章节
					try {
						float[] goAim = BookUtil.getReadProgressChap(temp, chapList.get(chapList.size() - 1).chapIndex + 1);
						String[] titleInfo = getTitleInfo((int) goAim[0]);
						tv_title_info_chap.setText(titleInfo[0] + "");
						tv_title_info_section.setText(titleInfo[1] + "");
						if (TextUtils.isEmpty(titleInfo[1])) {
							tv_title_info_section.setVisibility(View.GONE);
						} else {
							tv_title_info_section.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

		});
		View.OnTouchListener toolBarTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					View view = ((ViewGroup) v).getChildAt(i);
					if (view instanceof ImageView) {
						if (action == MotionEvent.ACTION_DOWN) {
							view.setSelected(true);
						} else if (action == MotionEvent.ACTION_UP) {
							view.setSelected(false);
						}
					} else if (view instanceof TextView) {
						if (action == MotionEvent.ACTION_DOWN) {
							if (readSetting.isNight) {
								((TextView) view)
										.setTextColor(selectColorNight);
							} else {
								((TextView) view).setTextColor(selectColor);
							}
						} else if (action == MotionEvent.ACTION_UP) {
							if (readSetting.isNight) {
								((TextView) view)
										.setTextColor(SelectColorNight);
							} else {
								((TextView) view)
										.setTextColor(unSelectColor);
							}
						}
					}
				}
				// Returning false lets the click listener still fire after the highlight changes.
				return false;
			}
		};
		ll_catalog = (LinearLayout) toolBarView.findViewById(R.id.ll_catalog);
		ll_catalog.setOnTouchListener(toolBarTouch);
		ll_catalog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideToolBar();
				showCatalog();
				if (mAdapter == null || chapList.size() <= 0) {//避免未请求到章节时点击目录为空的问题
					return;
				}
				int index = getIndexByChap(currentReadView.getChapIndex());
				mAdapter.setmContentDetails(chapList, index, isBuy);
			}
		});
		ll_note = (LinearLayout) toolBarView.findViewById(R.id.ll_note);
		ll_note.setOnTouchListener(toolBarTouch);
		ll_note.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isApp) {
					try {
						final Intent intent = new Intent(mContext, ProductNoteCommentErrorActivity.class);
						intent.putExtra("isEbook", false);
						intent.putExtra("isAll", true);
						intent.putExtra("type", 0);
						NCEEntity bean = new NCEEntity();
						// A non-numeric bookId throws here and ends in the toast below.
						bean.productID = Integer.valueOf(bookId);
						bean.productPlat = 1;
						bean.productName = SharedUtil.getLocalJson(mContext, bookId + "bookName");
						intent.putExtra("bean", bean);
						intent.putExtra("LEFT_TITLE", "阅读");
						mContext.startActivity(intent);
					} catch (Exception e) {
						DialogUtil.showToast(mContext, "本书不让评论呢.");
					}
				} else {
					hideToolBar();
					mybookNotes.showMyBookNote(selectionList);
				}
			}
		});

		ll_setting = (LinearLayout) toolBarView.findViewById(R.id.ll_setting);
		ll_setting.setOnTouchListener(toolBarTouch);
		ll_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetting();
				hideToolBar();
			}
		});
		ll_more = (LinearLayout) toolBarView.findViewById(R.id.ll_more);
		ll_more.setOnTouchListener(toolBarTouch);
		ll_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_more_animal.getLayoutParams();
				// Positions the popup's pointer at the middle of the More button, 45 dp above the
				// bottom.
				params.setMargins(0, 0, v.getWidth() / 2 - DensityUtil.dip2px(mContext, 32), DensityUtil.dip2px(mContext, 45));
				v_more_animal.setLayoutParams(params);
				showMore();
			}
		});
		ll_light = (LinearLayout) toolBarView.findViewById(R.id.ll_light);
		rl_light_info = (View) toolBarView.findViewById(R.id.rl_light_info);
		iv_tools_light = (ImageView) toolBarView.findViewById(R.id.iv_tools_light);
		ll_light.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!iv_tools_light.isSelected()) {
					rl_light_info.setVisibility(View.VISIBLE);
					toolBarView.findViewById(R.id.book_navigateslider_container).setVisibility(GONE);
					toolBarView.findViewById(R.id.ll_progress_title_info).setVisibility(GONE);
					iv_tools_light.setSelected(true);
				} else {
					rl_light_info.setVisibility(View.GONE);
					toolBarView.findViewById(R.id.book_navigateslider_container).setVisibility(View.VISIBLE);
					toolBarView.findViewById(R.id.ll_progress_title_info).setVisibility(View.VISIBLE);
					iv_tools_light.setSelected(false);
				}
			}
		});
		sb_light_adjust2 = (SeekBar) toolBarView.findViewById(R.id.sb_light_adjust2);
		sb_light_adjust2.setMax(255);//亮度值在0-255之间
		// This toolbar slider starts at mid-range 128, while the settings slider starts from the
		// current brightness.
		sb_light_adjust2.setProgress(128);
		sb_light_adjust2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				//亮度不能小于1
				progress = progress < 1 ? 1 : progress;
				//亮度范围0~255
				progress = progress > 255 ? 255 : progress;
				ActivityBrightManager.setBrightness(mContext, progress);
			}
		});
		//工具栏从顶部、底部、左侧滑入滑出
		transShowToolBarBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		transShowToolBarBottom.setDuration(300);
		transHideToolBarBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		transHideToolBarBottom.setDuration(300);
		transShowToolBarTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		transShowToolBarTop.setDuration(300);
		transShowToolBarTop.setAnimationListener(new Animation.AnimationListener() { //显示动画完成修改标志位
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Cleared when the show animation ends so the toolbar can be toggled again.
				isAnimalToolBar = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		transHideToolBarTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		transHideToolBarTop.setDuration(300);
		transHideToolBarTop.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimalToolBar = false;
				// The toolbar is hidden only after the slide-out finishes, so the animation stays
				// visible.
				toolBarView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		transShowToolBarLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		transShowToolBarLeft.setDuration(300);
		transHideToolBarLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		transHideToolBarLeft.setDuration(300);
		AlphaShowReadMode = new AlphaAnimation(0, 1);
		AlphaShowReadMode.setDuration(300);
		AlphaHideReadMode = new AlphaAnimation(1, 0);
		AlphaHideReadMode.setDuration(300);
		this.addView(toolBarView, params);
		catalogView = (CatalogView) inflater
				.inflate(R.layout.content_toc_frg_new, null);
		catalogView.setVisibility(View.GONE);
		catalogView.setOnClickListener(emptyClick);
		catalogView.setViewCallback(new CatalogView.ViewCallback() {
			@Override
			public void onDrag(float top) {
				Logger.e("", "开启拖拽" + top);
				if (top < 0) { //向左拖拽
					// A non-null tag means the release has already decided hide or show, so
					// further drag updates are ignored until the hide animation clears it.
					if (v_catalog_touchout.getTag() != null) {
						return;
					}
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenInt[0] - top), screenInt[1]);
					params.leftMargin = (int) top;
					catalogView.setLayoutParams(params);
					// The shade fades as the panel is dragged. At width 900, dragging 450 px left
					// gives alpha 0.5, and past the full width it stays at 0.
					float alpha = 1 - (-top / v_catalog_animal.getWidth());
					alpha = alpha < 0 ? 0 : alpha;
					v_catalog_touchout.setAlpha(alpha);
				}
			}

			@Override
			public void cancerDrag() {
				//获取目录视图位置,控制
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) catalogView.getLayoutParams();
				int leftMargin = params.leftMargin;
				if (leftMargin < 0) {
					// A release past 35% of the screen width (378 px on 1080) hides the catalog; a
					// shorter drag springs it back.
					if (leftMargin < screenInt[0] * -0.35d) {
						v_catalog_touchout.setTag("hide");
					} else {
						v_catalog_touchout.setTag("show");
					}
					v_catalog_touchout.post(cancerDragAction);
					Logger.e("", "结束拖拽,需要还原位置");
				}
			}
		});
		v_catalog_animal = catalogView.findViewById(R.id.v_catalog_animal);
		// The panel is sized to 85% of the screen width and is resized again on rotation.
		v_catalog_animal.setLayoutParams(new LinearLayout.LayoutParams((int) (screenInt[0] * 0.85f), screenInt[1]));
		v_catalog_touchout = catalogView.findViewById(R.id.v_catalog_touchout);
		v_catalog_touchout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCatalog();
			}
		});
		//目录隐藏到左边
		setHideCatalog = new AnimationSet(true);
		Animation alpha = new AlphaAnimation(1, 0.5f);
		alpha.setDuration(300);
		setHideCatalog.addAnimation(alpha);
		Animation tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		tran.setDuration(300);
		setHideCatalog.addAnimation(tran);
		setHideCatalog.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v_catalog_touchout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v_catalog_touchout.setTag(null);
				catalogView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		//目录显示到左侧
		setShowCatalog = new AnimationSet(true);
		Animation aplha2 = new AlphaAnimation(0.5f, 1);
		aplha2.setDuration(300);
		setShowCatalog.addAnimation(aplha2);
		Animation tran2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		tran2.setDuration(300);
		setShowCatalog.addAnimation(tran2);
		setShowCatalog.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v_catalog_touchout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v_catalog_touchout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		content_frg_list = (ListView) catalogView
				.findViewById(R.id.content_frg_list);
		try {//避免获取空异常
			mHeadCover = inflater.inflate(R.layout.catalog_cover_headview, null);
			content_frg_list.addHeaderView(mHeadCover, null, false);
			//添加封面头部点击回到封面页面功能
			mHeadCover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Chapter -1 is the cover, which sits in the list header.
						gotoChapPercent(-1, 0);//封面位于头部视图中
						mReadListener.saveReadProgress();
						hideCatalog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ImageView iv_cover = (ImageView) mHeadCover.findViewById(R.id.iv_cover);
			// Cover order: the downloaded book file, then the image loader's disk cache, then the
			// remote URL. With no URL the bundled default image is used.
			String defaultCover = "file:///android_res/drawable/book_default.png";
			String cover = defaultCover;
			if (!TextUtils.isEmpty(coverUrl)) {
				cover = coverUrl;
				//判定是否已经是本地缓存图片
				String local = ToolsUtil.checkBookFileDown(mContext, coverUrl, bookId);
				if (TextUtils.isEmpty(local)) {//图片缓存判断
					File imgFile = ImageLoader.getInstance().getDiscCache().get(coverUrl);
					if (imgFile.exists() && imgFile.length() > 0) {
						cover = "file://" + imgFile.getAbsolutePath();
					}
				} else {
					cover = "file://" + local;
				}
			}
			mImageLoader.displayImage(cover, iv_cover);
			TextView tv_name = (TextView) mHeadCover.findViewById(R.id.tv_name);
			tv_name.setText(bookBean.getName());
			TextView tv_author = (TextView) mHeadCover.findViewById(R.id.tv_author);
			String bookAuthor = SharedUtil.getLocalJson(mContext, bookId + "bookAuthor");
			if (!TextUtils.isEmpty(bookAuthor)) {
				tv_author.setText("作者：" + bookAuthor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		epub_bookmark_list = (ListView) catalogView
				.findViewById(R.id.epub_bookmark_list);
		ll_epub_bookmark_none = catalogView
				.findViewById(R.id.ll_epub_bookmark_none);
		tv_tab_catalog = (TextView) catalogView
				.findViewById(R.id.tv_tab_catalog);
		tv_tab_catalog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (content_frg_list.getVisibility() == View.INVISIBLE) {
					content_frg_list.setVisibility(View.VISIBLE);
					epub_bookmark_list.setVisibility(View.INVISIBLE);
					ll_epub_bookmark_none.setVisibility(View.INVISIBLE);
					if (readSetting.isNight) {
						tv_tab_catalog
								.setTextColor(SelectColorNight);
						tv_tab_bookmark
								.setTextColor(night_color_text2);
					} else {
						tv_tab_bookmark.setTextColor(unSelectColor);
						tv_tab_catalog.setTextColor(selectColor);
					}
				}
			}
		});
		tv_tab_bookmark = (TextView) catalogView
				.findViewById(R.id.tv_tab_bookmark);
		tv_tab_bookmark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (content_frg_list.getVisibility() == View.VISIBLE) {
					content_frg_list.setVisibility(View.INVISIBLE);
					if (bookmarkList != null && bookmarkList.size() > 0) {
						epub_bookmark_list.setVisibility(View.VISIBLE);
						ll_epub_bookmark_none.setVisibility(View.INVISIBLE);
						bAdapter.notifyDataSetChanged();
					} else {
						epub_bookmark_list.setVisibility(View.INVISIBLE);
						ll_epub_bookmark_none.setVisibility(View.VISIBLE);
					}
					if (readSetting.isNight) {
						tv_tab_catalog.setTextColor(night_color_text2);
						tv_tab_bookmark
								.setTextColor(SelectColorNight);
					} else {
						tv_tab_bookmark.setTextColor(selectColor);
						tv_tab_catalog.setTextColor(unSelectColor);
					}
				}
			}
		});
		this.addView(catalogView, params);
		videoWindow = new AlivcWindow(mContext, new AlivcWindow.VideoCallback() {
			@Override
			public void showWebVideo(int pIndex) {
				try {
					EpubReaderItem taskItem = readViews.get(pIndex);
					taskItem.showWebVideo();
				} catch (Exception e) {
				}
			}

			@Override
			public void closeAudio() {
				audioWindow.closeAudio();
				bgMusic.stopMusic();
			}

			@Override
			public void onVideoRecord(VideoBean videoBean) {
			}
		});
		this.addView(videoWindow.getLayout(), params);
		audioWindow = new AudioWindow(mContext, screen, new AudioWindow.AudioCallback() {
			@Override
			public void showWebAudio(int pIndex) {
				try {
					EpubReaderItem taskItem = readViews.get(pIndex);
					taskItem.showWebAudio();
				} catch (Exception e) {
				}
			}

			@Override
			public void closeVideo() {
				videoWindow.closeVideo();
				bgMusic.stopMusic();
			}
		});
		this.addView(audioWindow.getLayout(), params);
		searchView = inflater.inflate(R.layout.layout_bookreader_searchinfo, null);
		searchView.setVisibility(View.GONE);
		epub_search_result = (ListView) searchView
				.findViewById(R.id.epub_search_result);
		tv_result_none = searchView.findViewById(R.id.tv_result_none);
		tv_result_none.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {//查找局部无结果
				// The full search runs 200 ms after the tab switch, so the tab's state change is
				// applied first.
				tv_tab_search_all.performClick();//点击默认切换tab选中至查找全部
				tv_result_none.postDelayed(new Runnable() {
					@Override
					public void run() {
						searchKeyWordAll();
					}
				}, 200);
			}
		});
		tv_result_none_all = searchView.findViewById(R.id.tv_result_none_all);
		tv_tab_search_near = (TextView) searchView.findViewById(R.id.tv_tab_search_near);
		tv_tab_search_near.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tab acts only when the mode changes, and it clears the results so hits from
				// the other mode are not shown.
				if (isSearchAll && sAdapter != null) {
					isSearchAll = false;
					tv_tab_search_near.setTextColor(readSetting.isNight ? SelectColorNight : selectColor);
					tv_tab_search_all.setTextColor(readSetting.isNight ? night_color_text2 : unSelectColor);
					// An empty keyword with an empty list clears the previous hits.
					sAdapter.setList("", new ArrayList<SearchResultEntity>());
					tv_result_none.setVisibility(View.GONE);
					tv_result_none_all.setVisibility(View.GONE);
					showKeyboard();
				}
			}
		});
		tv_tab_search_all = (TextView) searchView.findViewById(R.id.tv_tab_search_all);
		tv_tab_search_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSearchAll && sAdapter != null) {
					isSearchAll = true;
					tv_tab_search_near.setTextColor(readSetting.isNight ? night_color_text2
							: unSelectColor);
					tv_tab_search_all.setTextColor(readSetting.isNight ? SelectColorNight : selectColor);
					sAdapter.setList("", new ArrayList<SearchResultEntity>());
					tv_result_none.setVisibility(View.GONE);
					tv_result_none_all.setVisibility(View.GONE);
					showKeyboard();
				}
			}
		});
		ll_search_result = searchView.findViewById(R.id.ll_search_result);
		rl_search_touch_out = searchView.findViewById(R.id.rl_touch_out);
		rl_search_touch_out.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping outside the result bar brings back the result list, closes search and
				// clears the highlights.
				rl_search_touch_out.setVisibility(View.GONE);
				ll_search_result.setVisibility(View.VISIBLE);
				searchView.setVisibility(View.GONE);
				currentReadView.cancerSearch();
				mReadListener.saveReadProgress();
			}
		});
		searchText = (EditText) searchView.findViewById(R.id.searchText);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (isSearchAll) {
						searchKeyWordAll();
					} else {
						searchKeyWord();
					}
					return true;
				}
				return false;

			}
		});
		searchView.findViewById(R.id.search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSearchAll) {
					searchKeyWordAll();
				} else {
					searchKeyWord();
				}
			}
		});
		cancelSearch = (TextView) searchView.findViewById(R.id.cancelSearch);
		cancelSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.setVisibility(View.GONE);
				ToolsUtil.hideSoftKeyboard(mContext, searchText);
				currentReadView.cancerSearch();
				mReadListener.saveReadProgress();
			}
		});
		search_left = (ImageView) searchView.findViewById(R.id.search_left);
		search_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentItem never goes below 0 here.
				if (currentItem == 0) {
					DialogUtil.showToast(mContext, "已搜索到第一个");
					return;
				}
				try {
					currentItem--;
					SearchResultEntity result = (SearchResultEntity) sAdapter
							.getItem(currentItem);
					gotoSearchResult(result.chapIndex, result.pIndex, result.start,
							sAdapter.getKeyWord());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		search_back = (ImageView) searchView.findViewById(R.id.search_back);
		search_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_search_touch_out.setVisibility(View.GONE);
				ll_search_result.setVisibility(View.VISIBLE);
				showKeyboard();
			}
		});
		search_right = (ImageView) searchView.findViewById(R.id.search_right);
		search_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes to the current result and then advances. A result in a paid chapter opens
				// the buy panel and the index does not move.
				if (currentItem == sAdapter.getCount() - 1) {
					DialogUtil.showToast(mContext, "已搜索到最后");
					return;
				}
				try {
					SearchResultEntity result = (SearchResultEntity) sAdapter
							.getItem(currentItem);
					if (getIndexByChap(result.chapIndex) >= mAdapter
							.getFeeChapIndex()) {
						if (alert != null && alert.isShowing()) {
							return;
						}
						showBuy(null);
					} else {
						currentItem++;
						gotoSearchResult(result.chapIndex, result.pIndex, result.start,
								sAdapter.getKeyWord());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		this.addView(searchView, params);
		settingView = inflater.inflate(R.layout.epub_bottom_setting, null);
		settingView.setVisibility(View.GONE);
		v_setting_touchout = settingView.findViewById(R.id.v_setting_touchout);
		v_setting_animal = settingView.findViewById(R.id.v_setting_animal);
		v_setting_touchout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSetting();
			}
		});
		OnClickListener TransitonListener = new OnClickListener() { //翻页模式单选
			@Override
			public void onClick(View v) {
				// A true tag marks the option already chosen, so selecting it again does nothing.
				if (v.getTag() != null && (boolean) v.getTag()) {
					return;
				}
				switch (v.getId()) {
					case R.id.ll_cb_slide:
						setPageTransition(1, readSetting.isNight);
						// Only a switch between scroll mode 0 and a paged mode 1 or 2 re-lays out
						// the chapter views. Slide and curl share the paged layout, so moving
						// between them skips the loading step.
						if (readSetting.pageTransition == 0) {
							loading.show("正在切换翻页模式...");
							setReadViewPageTransition(1);
						}
						mFlipAnimationView.dismiss();
						readSetting.pageTransition = 1;
						if (navigate != null && SharedUtil.getNavigateStatus(mContext, "isEpubFirstSet")) {
							navigate.showFirstSet();
						}
						break;
					case R.id.ll_cb_curl:
						// SDK 19 and below (Android 4.4 and older) cannot use curl mode. The
						// dialog returns before any setting is changed.
						if (Build.VERSION.SDK_INT <= 19) {
							alert = DialogUtil.showAlert(mContext, "温馨提示", "仿真模式比较消耗手机性能，\n您的手机系统版本过低，\n需要升级才能支持仿真模式。",
									"去升级", "我知道了", new OnClickListener() {
										@Override
										public void onClick(View v) {
											alert.dismiss();
											try {
												Intent intent = new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS);
												mContext.startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, new OnClickListener() {
										@Override
										public void onClick(View v) {
											alert.dismiss();
										}
									});
							return;
						}
						setPageTransition(2, readSetting.isNight);
						if (readSetting.pageTransition == 0) {
							loading.show("正在切换翻页模式...");
							setReadViewPageTransition(2);
						} else {
							// Page numbers come from the horizontal scroll. With pageWidth 1164
							// and scrollX 2328 this is page 3; totalPage is the content width
							// divided by pageWidth.
							int currentPage = Math.round(currentReadView.getScrollX() / pageWidth) + 1;
							int totalPage = Math.round(currentReadView.getTotalW() / pageWidth);
							mFlipAnimationView.setPageInfo(currentReadView.getChapIndex(), currentPage, totalPage);// 更新页面
							mFlipAnimationView.updateAllPage(false);
						}
						mFlipAnimationView.show();
						readSetting.pageTransition = 2;
						if (navigate != null && SharedUtil.getNavigateStatus(mContext, "isEpubFirstSet")) {//切换翻页模式导航提示
							navigate.showFirstSet();
						}
						reloadVideo();
						break;
					case R.id.ll_cb_scroll:
						setPageTransition(0, readSetting.isNight);
						if (readSetting.pageTransition != 0) {
							loading.show("正在切换翻页模式...");
							setReadViewPageTransition(0);
						}
						mFlipAnimationView.dismiss();
						readSetting.pageTransition = 0;
						break;
				}
				if (!isApp) {//本地存储阅读模式
					SharedUtil.setReadSetting(mContext,
							SharedUtil.getUserKey(mContext), readSetting);
				}
				if (SCApplication.JAnalyticsInterfaceinit) {
					HashMap<String, String> map = new HashMap<>();
					switch (readSetting.pageTransition) {
						case 1:
							map.put("tra", "slide");
							break;
						case 2:
							map.put("tra", "curl");
							break;
						default:
							map.put("tra", "scroll");
							break;
					}
					ToolsUtil.addCountEvent(mContext, "ebook_read_tra", map);
				}
			}
		};
		ll_cb_curl = (LinearLayout) settingView.findViewById(R.id.ll_cb_curl);
		ll_cb_curl.setOnClickListener(TransitonListener);
		ll_cb_slide = (LinearLayout) settingView.findViewById(R.id.ll_cb_slide);
		ll_cb_slide.setOnClickListener(TransitonListener);
		ll_cb_scroll = (LinearLayout) settingView.findViewById(R.id.ll_cb_scroll);
		ll_cb_scroll.setOnClickListener(TransitonListener);
		OnClickListener LandOriListener = new OnClickListener() { //屏幕方向单选
			@Override
			public void onClick(View v) {
				try {
					// The tag carries the current orientation, where true is landscape, so each
					// click flips it.
					if (v.getTag() != null && (boolean) v.getTag()) {
						videoWindow.setOriType(0);
						v.setTag(false);
						iv_land_ori.setSelected(false);
						mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						readSetting.isLandScape = false;
					} else {
						videoWindow.setOriType(1);
						v.setTag(true);
						iv_land_ori.setSelected(true);
						mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						readSetting.isLandScape = true;
					}
					if (SCApplication.JAnalyticsInterfaceinit) {
						HashMap<String, String> map = new HashMap<>();
						map.put("ori", iv_land_ori.isSelected() ? "landscape" : "portrait");
						ToolsUtil.addCountEvent(mContext, "ebook_read_ori", map);
					}
					if (!isApp) {
						SharedUtil.setReadSetting(mContext,
								SharedUtil.getUserKey(mContext), readSetting);
					}
					videoWindow.closeVideo();
					// Screen sizes are read again because the orientation has just changed.
					screen = ToolsUtil.getScreenPixelsFloat(mContext);
					screenInt = ToolsUtil.getScreenPixels(mContext);
					float sWidth = 0;
					float sHeight = 0;
					int maxPixel = 0;
					int minPixel = 0;
					// The fresh screen size may still reflect the old orientation, so the larger
					// and smaller sides are reassigned to match the chosen mode. 1080x2340 becomes
					// 2340x1080 in landscape and stays 1080x2340 in portrait.
					sWidth = Math.max(screen[0], screen[1]);//获取像素
					sHeight = Math.min(screen[0], screen[1]);
					maxPixel = Math.max(screenInt[0], screenInt[1]);
					minPixel = Math.min(screenInt[0], screenInt[1]);
					if (readSetting.isLandScape) {//按选择的横竖屏状态重排宽高
						screen[0] = sWidth;
						screen[1] = sHeight;
						screenInt[0] = maxPixel;
						screenInt[1] = minPixel;
					} else {
						screen[0] = sHeight;
						screen[1] = sWidth;
						screenInt[0] = minPixel;
						screenInt[1] = maxPixel;
					}
					v_catalog_animal.setLayoutParams(new LinearLayout.LayoutParams((int) (screenInt[0] * 0.85f), screenInt[1]));
					//重置适配屏幕宽度
					if (bAdapter != null) {
						// The adapter is set again so bookmark rows re-render at the new width.
						bAdapter.setWidth(screenInt[0]);
						epub_bookmark_list.setAdapter(bAdapter);
					}
					// The page stride is the screen width plus a 32 dp gap. Scroll positions and
					// page numbers are divided by this stride, not by the bare screen width.
					pageWidth = screen[0] + DensityUtil.dip2px(mContext, 32);
					pageHeight = screen[1];
					initTouchAreas();
					// Paged modes open the toolbar only from the middle band, 30% to 70% of the
					// width (324 to 756 px on a 1080 px screen), which leaves the sides for
					// turning pages. Scroll mode uses the whole screen.
					if (readSetting.pageTransition != 0) { //翻页
						mCallToolbarArea.set((int) (screenInt[0] * 0.3f), 0,
								(int) (screenInt[0] * 0.7f),
								screenInt[1]);
					} else { //上下
						mCallToolbarArea.set(0, 0,
								screenInt[0],
								screenInt[1]);
					}
					// Every chapter view among the children receives the new screen size.
					for (int i = 0; i < getChildCount(); i++) {
						if (getChildAt(i) instanceof EpubReaderItem) {
							try {
								EpubReaderItem item = (EpubReaderItem) getChildAt(i);
								if (item != null) {
									item.resetOrientation(screenInt);
								}
							} catch (Exception e) {
							}
						}
					}
					if (endView != null) {
						// The tag was set just above, so this cast never sees null.
						endView.resetOrientation((boolean) v.getTag());
					}
					if (readSetting.pageTransition == 2) {
						mFlipAnimationView.resetOrientation(mContext, screenInt);
					}
					// Re-lays out after 100 ms, giving the orientation request time to apply
					// before the pass runs.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							invalidate();
							requestLayout();
						}
					}, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ll_cb_land_ori = (LinearLayout) settingView.findViewById(R.id.ll_cb_land_ori);
		ll_cb_land_ori.setOnClickListener(LandOriListener);
		iv_land_ori = (ImageView) settingView.findViewById(R.id.iv_land_ori);
		sb_light_adjust = (SeekBar) settingView.findViewById(R.id.sb_light_adjust);
		sb_light_adjust.setMax(255);//亮度值在0-255之间
		sb_light_adjust.setProgress(ActivityBrightManager.getBrightness(mContext));
		sb_light_adjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				//亮度不能小于1
				progress = progress < 1 ? 1 : progress;
				//亮度范围0~255
				progress = progress > 255 ? 255 : progress;
				ActivityBrightManager.setBrightness(mContext, progress);
			}
		});
		OnClickListener ChangeThemeListener = new OnClickListener() { // 背景色选择
			@Override
			public void onClick(View v) {
				if (v.getTag() != null && (boolean) v.getTag()) {
					return;
				}
				switch (v.getId()) {
					case R.id.epub_setting_color_bg0: // 白色背景
						readSetting.themeMode = 0;
						break;
					case R.id.epub_setting_color_bg1: // 黄色背景
						readSetting.themeMode = 1;
						break;
					case R.id.epub_setting_color_bg2: // 绿色背景
						readSetting.themeMode = 2;
						break;
					case R.id.epub_setting_color_bg3: // 紫色背景
						readSetting.themeMode = 3;
						break;
				}
				setThemeMode(readSetting.themeMode, readSetting.isNight);
				setReadViewTheme();
				if (!isApp) {
					SharedUtil.setReadSetting(mContext,
							SharedUtil.getUserKey(mContext), readSetting);
				}
				if (SCApplication.JAnalyticsInterfaceinit) {
					HashMap<String, String> map = new HashMap<>();
					switch (readSetting.themeMode) {
						case 0:
							map.put("bg_color", readSetting.isNight ? "night" : "white");
							break;
						case 1:
							map.put("bg_color", readSetting.isNight ? "night" : "yellow");
							break;
						case 2:
							map.put("bg_color", readSetting.isNight ? "night" : "green");
							break;
						case 3:
							map.put("bg_color", readSetting.isNight ? "night" : "purple");
							break;
					}
					ToolsUtil.addCountEvent(mContext, "ebook_read_bg", map);
				}
			}
		};
		ll_setting_colors = settingView.findViewById(R.id.ll_setting_colors);
		epub_setting_color_bg0 = (ImageView) settingView.findViewById(R.id.epub_setting_color_bg0);
		epub_setting_color_bg0.setOnClickListener(ChangeThemeListener);
		epub_setting_color_bg1 = (ImageView) settingView.findViewById(R.id.epub_setting_color_bg1);
		epub_setting_color_bg1.setOnClickListener(ChangeThemeListener);
		epub_setting_color_bg2 = (ImageView) settingView.findViewById(R.id.epub_setting_color_bg2);
		epub_setting_color_bg2.setOnClickListener(ChangeThemeListener);
		epub_setting_color_bg3 = (ImageView) settingView.findViewById(R.id.epub_setting_color_bg3);
		epub_setting_color_bg3.setOnClickListener(ChangeThemeListener);
		iv_setting_textsize_down = (ImageView) settingView.findViewById(R.id.iv_setting_textsize_down);
		iv_setting_textsize_up = (ImageView) settingView.findViewById(R.id.iv_setting_textsize_up);
		tv_setting_textsize = (TextView) settingView.findViewById(R.id.tv_setting_textsize);
		iv_setting_textsize_down.setOnTouchListener(new View.OnTouchListener() {
			int downSize;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					downSize = readSetting.textSize;
					// The first step runs at once on press. On release the pending steps are
					// cancelled, and the new size is applied 200 ms later only if it changed.
					tv_setting_textsize.post(textSizeDecrease);//此处不进行等待直接执行
				} else if (action == MotionEvent.ACTION_UP) {
					tv_setting_textsize.removeCallbacks(textSizeDecrease);
					tv_setting_textsize.removeCallbacks(textChangeAction);
					if (downSize != readSetting.textSize) {
						tv_setting_textsize.postDelayed(textChangeAction, 200);//抬起后延迟应用字体大小
					}
				}
				// Returning true consumes the whole touch sequence, so no click listener fires on
				// these buttons.
				return true;
			}
		});
		iv_setting_textsize_up.setOnTouchListener(new View.OnTouchListener() {
			int downSize;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					downSize = readSetting.textSize;
					tv_setting_textsize.post(textSizeIncrease);
				} else if (action == MotionEvent.ACTION_UP) {
					tv_setting_textsize.removeCallbacks(textSizeIncrease);
					tv_setting_textsize.removeCallbacks(textChangeAction);
					if (downSize != readSetting.textSize) {
						tv_setting_textsize.postDelayed(textChangeAction, 200);
					}
				}
				return true;
			}
		});
		ChineseConvertor = (TextView) settingView.findViewById(R.id.ChineseConvertor);
		ChineseConvertor.setOnClickListener(new OnClickListener() { //繁体转简体

			@Override
			public void onClick(View v) {
				readSetting.isChineseBig = !readSetting.isChineseBig;
				setChinese(readSetting.isChineseBig, readSetting.isNight);
				setReadViewChinese();
				loading.show("正在转换繁简体...");
				if (!isApp) {
					SharedUtil.setReadSetting(mContext,
							SharedUtil.getUserKey(mContext), readSetting);
				}
			}
		});
		setShowSetting = new AnimationSet(true);//显示设置界面
		Animation alpha2 = new AlphaAnimation(0.5f, 1);
		alpha2.setDuration(300);
		setShowSetting.addAnimation(alpha2);
		Animation slide3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		slide3.setDuration(300);
		setShowSetting.addAnimation(slide3);
		setShowSetting.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v_setting_touchout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v_setting_touchout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		setHideSetting = new AnimationSet(true);//隐藏设置面板
		Animation alpha3 = new AlphaAnimation(1, 0.5f);
		alpha3.setDuration(300);
		setHideSetting.addAnimation(alpha3);
		Animation slide4 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		slide4.setDuration(300);
		setHideSetting.addAnimation(slide4);
		setHideSetting.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v_setting_touchout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v_setting_touchout.setClickable(true);//避免整个inflate界面隐藏后底层点击功能失效问题
				settingView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		this.addView(settingView, params);
		moreView = inflater.inflate(R.layout.epub_more_layout, null);
		moreView.setVisibility(View.GONE);
		v_more_touchout = moreView.findViewById(R.id.v_more_touchout);
		v_more_touchout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMore();
			}
		});
		v_more_animal = moreView.findViewById(R.id.v_more_animal);
		TtsButton = (LinearLayout) moreView.findViewById(R.id.TtsButton);
		TtsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startTts();
			}
		});
		LivingButton = (LinearLayout) moreView.findViewById(R.id.LivingButton);
		LivingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMore();
				hideToolBar();
				// Without a book id or a live callback, a toast is shown instead.
				if (bookId != null && livingUtils != null)
					livingUtils.callLiving(bookId, "1");//使用直播回调方法
				else
					DialogUtil.showToast(mContext, "无法发起直播.");
			}
		});
		HistoryButton = (LinearLayout) moreView.findViewById(R.id.HistoryButton);
		HistoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tourist accounts return early.
				if (ToolsUtil.isTouristLogin(mContext, null, 0))
					return;
				if (!HttpUtil.checkNet(mContext)) {
					DialogUtil.showToast(mContext, mContext.getResources()
							.getString(R.string.net_need));
				} else {
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("url", URL.BaseInterface_WX + "/studyrecord/ebookstudyrecord.html?id=" + bookId);
					intent.putExtra("title", "阅读历史");
					intent.putExtra("LEFT_TITLE", "返回");
					intent.putExtra("forbidShare", true);
					mContext.startActivity(intent);
				}
			}
		});
		AlphaShowMore = new AlphaAnimation(0, 1);
		AlphaShowMore.setDuration(200);
		AlphaHideMore = new AlphaAnimation(1, 0);
		AlphaHideMore.setDuration(200);
		AlphaHideMore.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v_more_touchout.setClickable(true);//避免整个inflate界面动画完成后视图隐藏后底层点击功能失效问题
				moreView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		this.addView(moreView, params);
		tts = new TtsReader(mContext, screen, readSetting.isNight, new TtsReader.TtsCallback() {
			@Override
			public void prepareSpeakingContent() {
				// The TTS callbacks post their view work, so it runs on this view's thread
				// whichever thread calls them.
				post(new Runnable() {
					@Override
					public void run() {
						currentReadView.prepareSpeakingContent(readSetting.pageTransition);
					}
				});
			}

			@Override
			public void prepareSpeakingNext(final int chapIndex, final int pIndex) {
				post(new Runnable() {
					@Override
					public void run() {
						currentReadView.prepareSpeakingNext(pIndex);
					}
				});
			}

			@Override
			public void showSpeakingContent(final int chapIndex, final int pIndex) {
				post(new Runnable() {
					@Override
					public void run() {
						// A paid chapter stops speaking and opens the buy panel. An already
						// showing dialog is not opened a second time.
						if (getIndexByChap(chapIndex) >= mAdapter.getFeeChapIndex()) {
							if (alert != null && alert.isShowing()) {
								return;
							}
							showBuy(null);
							tts.stopSpeaking();//播报停止
							return;
						}
						gotoChapPercent(chapIndex, -1);
						EpubReaderItem task = readViews.get(chapIndex);
						if (task != null) { //页面跟随高亮选中播报内容
							task.showSpeakingContent(pIndex, readSetting.pageTransition);
						}
					}
				});
			}

			@Override
			public void hideSpeakingContent() {
				post(new Runnable() {
					@Override
					public void run() {
						//清除最后选中，重置底色状态
						currentReadView.cancerSearch();
						mReadListener.saveReadProgress();
					}
				});
			}

			@Override
			public void scrollLastSpeaking(int chapIndex, int pIndex) {
				EpubReaderItem task = readViews.get(chapIndex);
				if (task != null) {
					Logger.e("TtsScroll", "向上切换段落" + chapIndex + "/" + pIndex);
					task.scrollLastSpeaking(pIndex, readSetting.pageTransition);
				}
			}

			@Override
			public void scrollNextSpeaking(int chapIndex, int pIndex) {
				EpubReaderItem task = readViews.get(chapIndex);
				if (task != null) {
					Logger.e("TtsScroll", "向下切换段落" + chapIndex + "/" + pIndex);
					task.scrollNextSpeaking(pIndex, readSetting.pageTransition);
				}
			}
		});
		this.addView(tts.getLayout(), params);
		selectionWindow = new SelectionWindow(mContext, readSetting.isNight, screen, bookId, new SelectionWindow.SelectionCallback() {
			@Override
			public void setUnderLine(SelectionEntity bean, int colorType) {
				EpubReaderItem task = readViews.get(bean.startChap);
				task.setUnderLine(bean.id, colorType, TextUtils.isEmpty(bean.content));
				bean.colorType = colorType;
				// A note is added only once, but the list is saved either way so a colour change
				// persists.
				if (!Exsist(bean, selectionList, true)) {
					selectionList.add(bean);
				}
				SharedUtil.setBookNote(mContext, bookId, selectionList);
			}

			@Override
			public void onSearchKeyWord(String keyWord) {
				selectionWindow.closeSelection();
				cancerHighLight();
				setReadViewTextSize();
				searchView.setVisibility(View.VISIBLE);
				searchText.setText(keyWord);
				if (isSearchAll) {
					searchKeyWordAll();
				} else {
					searchKeyWord();
				}
			}

			@Override
			public void onDelete(final SelectionEntity bean) { // 删除笔记需要谨慎
				try {
					int chapIndex = selectionWindow.chapIndex;
					deleteBookNote(chapIndex, bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAddNote(SelectionEntity bean) {
				// A note without a colour gets colour type 1.
				if (bean.colorType <= 0) {
					bean.colorType = 1;
				}
				EpubReaderItem task = readViews.get(selectionWindow.chapIndex);
				task.resumeBookNote(bean);
				if (!Exsist(bean, selectionList, true)) {
					selectionList.add(bean);
				}
				SharedUtil.setBookNote(mContext, bookId, selectionList);
			}

			@Override
			public void onUpdateNote(SelectionEntity bean) {
				SharedUtil.setBookNote(mContext, bookId, selectionList);
			}

			@Override
			public void moveSelection(int chapIndex, int pIndex, float x, float y) {
				EpubReaderItem task = readViews.get(chapIndex);
				if (task != null) {
					// jsLock skips moves while the page is still busy with the previous one.
					// upSelection below has no such check, so the final position is always
					// applied.
					if (!task.jsLock) {
						task.jsLock = true;
						// y is kept 20 dp away from the top and bottom edges. It is then converted
						// to dp relative to the item's margins and clamped to 0 through the screen
						// height in dp minus 20.
						y = Math.max(y, DensityUtil.dip2px(mContext, 20));
						y = Math.min(y, screenInt[1] - DensityUtil.dip2px(mContext, 20));
						task.moveSelection(pIndex, DensityUtil.px2dip(mContext, x - task.leftMargin),
								Math.min(Math.max(DensityUtil.px2dip(mContext, y - task.topMargin), 0), DensityUtil.px2dip(mContext, screenInt[1]) - 20));
					}
				}
			}

			@Override
			public void upSelection(int chapIndex, int pIndex, float x, float y) {
				EpubReaderItem task = readViews.get(chapIndex);
				if (task != null) {
					y = Math.max(y, DensityUtil.dip2px(mContext, 20));
					y = Math.min(y, screenInt[1] - DensityUtil.dip2px(mContext, 20));
					task.upSelection(pIndex, DensityUtil.px2dip(mContext, x - task.leftMargin),
							Math.min(Math.max(DensityUtil.px2dip(mContext, y - task.topMargin), 0), DensityUtil.px2dip(mContext, screenInt[1]) - 20));
				}
			}

			@Override
			public void cancerSelection() {
				cancerHighLight();
			}

			@Override
			public void share(final String shareText) {
				try {
					Intent intent = new Intent();
					intent.setClass(mContext, BottomShareActivity.class);
					intent.putExtra("LEFT_TITLE", "返回");
					intent.putExtra("sensor", readSetting.isLandScape);
					intent.putExtra("landScape", readSetting.isLandScape);
					intent.putExtra("stausBar", true);
					ModeBean shareMode = ToolsUtil.getShareProduct(mContext);
					shareMode.setQRCodeUrl(URL.BaseInterface_E + "/QrCodeHandlerNew.aspx?bookid=" + bookId + "&platnum=1");
					intent.putExtra("shareQRCode", true);
					String modeTitle = shareMode.getModeTitle();
					modeTitle = modeTitle.replace("{#name#}", bookBean.getName());
					shareMode.setModeTitle(modeTitle);
					shareMode.setModeDesc(shareText);
					shareMode.setModePic(bookBean.getPic());
					String modeUrl = shareMode.getModeUrl();
					modeUrl = modeUrl.replace("{#productID#}", bookId);
					modeUrl = modeUrl.replace("{#platID#}", "0");
					shareMode.setModeUrl(modeUrl);
					intent.putExtra("shareBean", shareMode);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public Bitmap getCapture() {
				Bitmap temp = null;
				try {
					// The drawing cache is copied with createBitmap before it is disabled and
					// destroyed, because the cached bitmap belongs to the view.
					pageInfoView.setDrawingCacheEnabled(true);
					pageInfoView.buildDrawingCache();
					temp = Bitmap.createBitmap(pageInfoView.getDrawingCache());
					pageInfoView.setDrawingCacheEnabled(false);
					pageInfoView.destroyDrawingCache();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Scroll mode captures the chapter with page index -1. Paged modes pass the page
				// computed from scrollX over pageWidth.
				if (readSetting.pageTransition == 0) {
					return ImageUtils.mergeBitmap(getCurrentBitmap(currentReadView, currentReadView.getChapIndex(), -1), temp);
				} else {
					int pIndex = Math.round(currentReadView.getScrollX()
							/ pageWidth);
					return ImageUtils.mergeBitmap(getCurrentBitmap(currentReadView, currentReadView.getChapIndex(), pIndex), temp);
				}
			}

			@Override
			public void shareNote(SelectionEntity bean) {
				try {
					Intent intent = new Intent();
					intent.setClass(mContext, BottomShareActivity.class);
					intent.putExtra("sensor", readSetting.isLandScape);
					intent.putExtra("landScape", readSetting.isLandScape);
					intent.putExtra("stausBar", true);
					intent.putExtra("LEFT_TITLE", "返回");
					ModeBean shareMode = ToolsUtil.getShareNote(mContext);
					String url = shareMode.getModeUrl();
					url = url.replace("{#talkID#}", bean.talkId + "");
					shareMode.setQRCodeUrl(URL.Get2DUrl + URLEncoder.encode(url, "UTF-8"));
					intent.putExtra("shareQRCode", true);
					String modeTitle = shareMode.getModeTitle();
					String modeDesc = shareMode.getModeDesc();
					String es = bean.text;
					modeTitle = modeTitle.replace("{#UIContent#}", es);
					modeDesc = modeDesc.replace("{#BookName#}", bookBean.getName());
					shareMode.setModeTitle(modeTitle);
					shareMode.setModeDesc(modeDesc);
					shareMode.setModePic(bookBean.getPic());
					shareMode.setLocalPic(null);
					shareMode.setModeUrl(url);
					intent.putExtra("shareBean", shareMode);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		this.addView(selectionWindow.getLayout(), params);
		mybookNotes = new BookNoteView(mContext, bookId, new BookNoteView.ViewCallBack() {
			@Override
			public void saveReadProgress() {
				mReadListener.saveReadProgress();
			}

			@Override
			public String[] getChapName(int chapIndex) {
				return getTitleInfo(chapIndex);
			}

			@Override
			public void syncBookNotes() {//同步笔记
				if (chapList != null && chapList.size() > 0) {
					if (!loading.isShow())
						loading.show("正在同步笔记...");
					syncNotes(true);
				} else {
					DialogUtil.showToast(mContext, "在线书籍获取中...");
				}
			}

			@Override
			public void gotoBookNote(final SelectionEntity bean, final int position) {//恢复笔记具体步骤，处理购买等异常
				try {
					if (getIndexByChap(bean.startChap) >= mAdapter.getFeeChapIndex()) {
						if (alert != null && alert.isShowing()) {
							return;
						}
						showBuy(null);
						return;
					}
					if (selectionWindow.isShow()) selectionWindow.dismiss();
					mybookNotes.showOriginalText(position);
					// The lookup and any download run in a data task. gotoNoteResult is always
					// sent back to the UI thread with runOnUiThread.
					TaskManagerFactory
							.createDataTaskManager()
							.addTask(new ITask() {
								@Override
								public void execute() {
									try {
										if (loading != null) {
											loading.show("正在加载笔记...");
										}
										// Result 1 means the note's position was found, and 0
										// means its chapter file is not ready. Any other value
										// means the stored position no longer matches, and
										// recovery from the server starts.
										int result = checkBookNoteExsist(bean, -1);
										if (result == 1) {
											mContext.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													gotoNoteResult(bean);
												}
											});
										} else if (result == 0) {
											if (loading != null) {
												loading.show("正在加载笔记章节...");
											}
											String[] tips = checkAndDownloadChapHtml(bean.startChap);
											if ("1".equals(tips[0])) {
												if (checkBookNoteExsist(bean, -1) == 1) {
													mContext.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															gotoNoteResult(bean);
														}
													});
												}
											} else if ("2".equals(tips[0])) {
												mybookNotes.showBookList();
												DialogUtil.showToast(mContext, tips[1]);
											}
										} else {//恢复笔记
											if (loading != null) {
												loading.show("电子书已更新，该笔记位置失效！开始恢复笔记...");
											}
											//从服务端获取笔记信息
											ArrayList<BasicNameValuePair> parameter = new ArrayList<>();
											parameter.add(new BasicNameValuePair("noCache", "0"));
											parameter.add(new BasicNameValuePair("talkID", bean.talkId + ""));
											HttpUtil.LogURL("", URL.GetAllByParam4,
													parameter, "笔记同步");
											String response = NetUtil
													.JSONTokener(HttpUtil.requestByPost(mContext, URL.GetAllByParam4,
															parameter));
											if (response == null) {
												mybookNotes.showBookList();
												DialogUtil.showToast(mContext, "网络不给力！请稍后重试");
												return;
											}
											JSONObject json = new JSONObject(response);
											if (json.has("talks")) {
												JSONArray ja = json.getJSONArray("talks");
												if (ja != null && ja.length() > 0 && ja.getJSONObject(0).has("chapName")) {
													String chapName = ja.getJSONObject(0).getString("chapName");
													if (!TextUtils.isEmpty(chapName)) {
														int chapId = -1;
														// The loop has no break, so when several chapters
														// share a file name the last one wins.
														for (int i = 0; i < chapList.size(); i++) {
															if (ToolsUtil.getFileName(chapList.get(i).url).equals(chapName)) {
																chapId = chapList.get(i).chapIndex;
															}
														}
														if (chapId > 0) {
															result = checkBookNoteExsist(bean, chapId);
															if (result == 0) {
																String[] tips = checkAndDownloadChapHtml(chapId);
																if ("1".equals(tips[0])) {
																	bean.startChap = chapId;
																	bean.endChap = chapId;
																	SharedUtil.setBookNote(mContext, bookId, selectionList);
																	DialogUtil.showToast(mContext, "笔记恢复成功！");
																	mContext.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			gotoNoteResult(bean);
																		}
																	});
																	return;
																} else if ("2".equals(tips[0])) {
																	DialogUtil.showToast(mContext, tips[1]);
																	mybookNotes.showBookList();
																	return;
																}
															} else if (result == 1) {
																bean.startChap = chapId;
																bean.endChap = chapId;
																SharedUtil.setBookNote(mContext,
																		bookId, selectionList);
																DialogUtil
																		.showToast(mContext, "笔记恢复成功！");
																mContext.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		gotoNoteResult(bean);
																	}
																});
																return;
															}
														}
													}
												}
												// When no chapter matches, the note's screenshot
												// from the server is shown instead, if one exists.
												if (ja != null && ja.length() > 0 && ja.getJSONObject(0).has("images")) {
													JSONArray ja1 = ja.getJSONObject(0).getJSONArray("images");
													if (ja1 != null && ja1.length() > 0 && ja1.getJSONObject(0).has("ImageUrl")) {
														String url = ja1.getJSONObject(0).getString("ImageUrl");
														if (!TextUtils.isEmpty(url)) {
															mybookNotes.showBookNotePic(url);
															DialogUtil.showToast(mContext, "开始加载笔记截图");
															return;
														}
													}
												}
											}
											mybookNotes.showBookList();
											DialogUtil.showToast(mContext, "笔记恢复失败,未找到该笔记信息！");
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										if (loading != null) {
											loading.dismiss();
										}
									}
								}

								@Override
								public void onTaskNumChanged(int sum) {
								}

								private String[] checkAndDownloadChapHtml(int chapIndex) {
									// Codes in tips[0]: "0" means the chapter was not found or the
									// note is still not located, "1" means the chapter is ready
									// and the note located, and "2" means failure, with the
									// message in tips[1].
									String[] tips = {"0", "章节不存在或位置不正确"};
									File epubFilePath = null;
									try {
										epubFilePath = new File(StorageUtil.getBookDirectory(mContext), bookId);
										if (!epubFilePath.exists()) {
											epubFilePath.mkdirs();
										}
									} catch (Exception e) {
									}
									// epubFilePath stays null only when building the path threw.
									if (epubFilePath == null) {
										tips[0] = "2";
										tips[1] = "SD卡不存在，请检查";
										return tips;
									}
									ChapOnlineEntity chapEntity = getChapByIndex(chapIndex);
									if (chapEntity != null) {
										FileDownloader fileDownloader = FileDownloader.createFileDownloader(mContext);
										String path = epubFilePath.getAbsolutePath() + "/" + ToolsUtil.getFileName(chapEntity.url);
										File cacheFile = new File(path);
										// A cached chapter is used only when it is non-empty and
										// its length equals the length recorded after its last
										// download, which rejects partial files.
										if (cacheFile.exists() && cacheFile.length() > 0 && cacheFile.length() == (SharedUtil.getFileLength(mContext, path))) {
											//本地文件存在
											chapEntity.local = path;
										} else {
											boolean[] res = SharedUtil.downloadFile(mContext, chapEntity.url, path, fileDownloader);
											if (res[0]) {//下载成功
												chapEntity.local = path;
												SharedUtil.setFileLength(mContext, path, new File(path).length());
											} else {
												// Even after a failed download, a complete file
												// already on disk is accepted.
												File retryFile = new File(path);
												if (retryFile.exists() && retryFile.length() > 0 && retryFile.length() == (SharedUtil.getFileLength(mContext, path))) {
													//本地文件存在
													chapEntity.local = path;
												} else {
													tips[0] = "2";
													tips[1] = "章节文件加载失败，请稍后重试" + chapEntity.title;
													return tips;
												}
											}
										}
										//章节文件就绪后判断笔记位置
										if (checkBookNoteExsist(bean, -1) == 1) {
											tips[0] = "1";
											tips[1] = "下载完成，位置正确";
										}
									}
									return tips;
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void deleteBookNote(SelectionEntity bean) {
				try {
					int chapIndex = bean.startChap;
					EpubReaderOnlineSubChapter.this.deleteBookNote(chapIndex, bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		this.addView(mybookNotes.getLayout(), params);
		loading = new LoadingDialog(mContext);
		this.addView(loading.getLayout(), params);
		boolean showEbookFirstRead = SharedUtil.getNavigateStatus(mContext, "isEpubFirstRead");
		boolean showEbookFirstSet = SharedUtil.getNavigateStatus(mContext, "isEpubFirstSet");
		//电子书导航
		if (showEbookFirstRead || showEbookFirstSet) {
			// The guide overlay is created only while a first-use guide is still pending; later
			// code checks navigate for null.
			navigate = new NavigateView(mContext);
			this.addView(navigate.getLayout(), params);
			if (showEbookFirstRead) {
				navigate.showFirstRead();
			}
		}
		setCurrentChapInfo(-1);
		if (isApp) {//APP内样式适配
			ll_setting.setVisibility(View.GONE);
			ll_light.setVisibility(View.VISIBLE);
			TextView tv_note = (TextView) ll_note.findViewById(R.id.tv_note);
			tv_note.setText("评论");
			searchButton.setVisibility(View.GONE);
			bookmarkButton.setVisibility(View.GONE);
			tv_tab_bookmark.setVisibility(View.GONE);
			ReadModeButton.setVisibility(View.GONE);
		}
		if (SharedUtil.isLimitRead(mContext, bookId)) {//限制阅读：隐藏笔记并禁止截屏
			ll_note.setVisibility(View.GONE);
			mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
}
