/*
 * Hosts an online EPUB reader as one RelativeLayout: each loaded chapter is an EpubReaderItem web
 * view kept in readViews under its chapter index, with -1 for the cover and a separate endView
 * after the last chapter. Chapter files are downloaded, decrypted with AESToken, normalised with
 * jsoup and injected into an HTML template styled for the current theme, font size and page mode.
 * Drags, flings, taps and timed runnables move the current view and its neighbours, and
 * readSetting.pageTransition picks how: 0 vertical scroll, 1 horizontal slide, 2 page curl through
 * PageFlipViewNew. Every chapter view reports back through mReadListener, which updates progress,
 * bookmarks, notes, search, speech and media, and stores them through SharedUtil. Calls must come
 * in order: setAPPMakePlat before setBookInfo (which reads isApp), setBookInfo before loadTools
 * and initPageFlip (both need mContext), and loadTools before setChapList, which fills the
 * adapters and list views that loadTools created.
 */
package com.school.reader.online;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.AlivcWindow;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.util.LivingUtils;
import java.util.ArrayList;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.school.reader.pagecurl.PageFlipViewNew;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import android.widget.AdapterView;
import com.alrovia.SCApplication;
import android.content.Context;
import android.util.AttributeSet;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.alrovia.util.LivingResult;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import com.school.utils.StorageUtil;
import com.alrovia.FenxiaoShareActivity;
import com.alrovia.ProductNoteCommentErrorActivity;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.NCEEntity;
import com.alrovia.bean.VideoBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.util.ActivityBrightManager;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.NetUtil;
import com.alrovia.util.TimeUtil;
import java.net.URLEncoder;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import android.text.Selection;
import android.text.Spannable;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.PayActivity;
import com.alrovia.util.OpenActivityUtils;
import android.webkit.WebView;
import java.util.List;
import org.apache.http.NameValuePair;

public class EpubReaderOnlineSubChapter extends RelativeLayout {

	/**
	 * Set by setBookInfo and used for dialogs, resources, starting activities and runOnUiThread;
	 * every loading method dereferences it, so setBookInfo must run first.
	 */
	private Activity mContext;

	private BookBean bookBean;

	/**
	 * True only when setAPPMakePlat received "AppMakerPlat" in any letter case. In that mode
	 * setBookInfo swaps the passed settings for defaults, settings changes are not saved, several
	 * toolbar items are hidden, chapter borders are turned off and disLongPress reports true.
	 */
	private boolean isApp;

	private String bookId;// 作品ID

	/**
	 * When non-empty, the buy button stays hidden and showBuy opens the dialog that leads to this
	 * other book's detail page instead of the price dialog.
	 */
	private String ztQtBookId;//网关作品ID

	private String coverUrl;

	/**
	 * checkMark turns false in checkBookMark and true again once getCurrentPageEnd has built
	 * newBookMark; the bookmark button does nothing while it is false. imageBig blocks a second
	 * image preview until imageBack clears it.
	 */
	private boolean isBuy,imageBig,checkMark;//是否开通VIP,是否是大图看图,是否当前是标注页面

	private CatalogAdapter mAdapter;

	/**
	 * The chapter view the reader is on; gotoChapPercent and currentChapChange replace it. Most
	 * callbacks dereference it, so initCover must have run before any touch or setting event
	 * arrives.
	 */
	private EpubReaderItem currentReadView;

	/**
	 * Page shown after the last chapter; loadEndView creates it lazily, and recycleAfterChap
	 * destroys it and sets it back to null when the last chapter is recycled.
	 */
	private EpubReaderEnd endView;

	private TextView tv_bookname,tv_chaptername,tv_pageindex,tv_next_chap,tv_last_chap,lower_progress_textview,
			tv_title_info_section,tv_title_info_chap,cancelSearch,ChineseConvertor;

	private ImageButton ReadModeButton;

	private SeekBar book_navigateslider_help;

	private ListView content_frg_list,epub_bookmark_list,epub_search_result;

	private BookMarkAdapter bAdapter;

	private SearchAdapter sAdapter;

	private View ll_epub_bookmark_none,searchView,tv_result_none,ll_search_result,rl_search_touch_out,tv_result_none_all,
	    pageInfoView,rl_light_info,iv_close_fenxiao;

	private LinearLayout ll_catalog,TtsButton,LivingButton,HistoryButton;

	private TextView tv_tab_bookmark,tv_tab_catalog,BuyButton,tv_tab_search_all,tv_tab_search_near,tv_setting_textsize;

	private EditText searchText;

	private ImageView search_left,search_right,search_back,iv_fenxiao,iv_land_ori,epub_setting_color_bg0,
	    epub_setting_color_bg1,epub_setting_color_bg2,epub_setting_color_bg3,iv_setting_textsize_up,iv_setting_textsize_down,
	    iv_tools_light,iv_chap_index_undo;

	private LinearLayout ll_cb_land_ori,ll_cb_scroll,ll_cb_slide,ll_cb_curl,ll_setting,ll_more;

	private View ll_setting_colors;

	/**
	 * Replaced by a new list each time a search starts; onSearchFind fills it during a
	 * chapter-view search, and the background task in searchKeyWordAll fills it during a
	 * whole-book search.
	 */
	private ArrayList<SearchResultEntity> SearchResult;//搜索结果

	/**
	 * Two uses: in searchKeyWord it counts chapter views still searching, and onSearchEnd finishes
	 * once it drops to 0 or below; in searchKeyWordAll it counts matches for the final toast.
	 */
	private int searchNum;

	/**
	 * Chapter index that flingAction is moving; flingChap steps it by one when a chapter is pushed
	 * a full screen off, so the next tick continues with the neighbour.
	 */
	public int flingIndex;// 判断翻页方向

	/**
	 * Fling velocity in pixels per tick; flingAction shrinks speedY by 2 toward zero every 10 ms
	 * and stops once its magnitude is 2 or less.
	 */
	public float speedX,speedY;

	/**
	 * Step in pixels for each tick of the timed page-turn and catalogue runnables, one
	 * twenty-fourth of pageWidth. Example: a 1080 px screen at density 3 gives pageWidth 1080 + 96
	 * = 1176 and dis 49, so a full page slides in about 23 ticks.
	 */
	private float dis;

	private ImageButton bookmarkButton,backButton,shareButton,searchButton;

	private MusicView bgMusic;

	private AudioWindow audioWindow;

	private AlivcWindow videoWindow;

	private ImageView cacheView;

	private View topToolBar, bottomToolBar,toolBarView,fenxiaoView,settingView,mHeadCover,moreView;

	private SelectionWindow selectionWindow;

	/**
	 * Saved progress loaded in setChapList; when present, its chapter and percent decide where
	 * reading resumes.
	 */
	private ReadProgressEntity readEntity;

	private Dialog alert;

	private LoadingDialog loading;

	private BookMarkEntity newBookMark;//当前拂去进来的书签

	private BookMarkEntity currentBookMark;

	/**
	 * True while a tap- or curl-driven page turn is animating. fullPageLastAction and
	 * fullPageNextAction clear it when they finish; until then scrollFullPageLast,
	 * scrollFullPageNext, startFullPage and stopFullPage return at once, so a second gesture
	 * cannot start another loop.
	 */
	private boolean pageLock;

	/**
	 * Key passed to BookUtil.readChapWithToken for every chapter file read; htmlReload replaces it
	 * through setAESToken after reloading the catalogue.
	 */
	private String AESToken;

	/**
	 * Open study-history record for the chapter file being read. startBookHistory closes and
	 * stores it when the file changes, saveReadProgress updates its percent, and outActivity
	 * stores the last one on exit.
	 */
	private HistoryEntity tempEntity;

	/**
	 * Chapter index to chapter view. recycleChap stores null under the key rather than removing
	 * it, so a lookup of a recycled chapter returns null just like one never loaded.
	 */
	private SparseArray<EpubReaderItem> readViews;

	/**
	 * Position of the shown search result in sAdapter; the previous and next buttons in the search
	 * bar step it.
	 */
	private int currentItem;// 记录当前值

	/**
	 * Chapter index that fullPageAction, fullPageLastAction and fullPageNextAction look up on each
	 * tick.
	 */
	private int fullPageIndex;

	private static final int preLastPage = 5;

	private static final int preNextPage = 5;

	/**
	 * Screen size in pixels as floats, index 0 width and index 1 height; the orientation listener
	 * rewrites both this and screenInt so width and height match the chosen orientation.
	 */
	private float[] screen;

	private int[] screenInt;

	/**
	 * pageWidth is screen width plus 32 dp because the paged HTML templates add a 32 px column
	 * gap, so scrolling one page moves width plus gap. pageHeight is the full screen height used
	 * for scroll-mode page counts.
	 */
	private float pageHeight,pageWidth;

	/**
	 * Set from a legacy progress string in setChapList when no saved progress entity exists.
	 */
	private float readPercent;

	private NavigateView navigate;

	private View v_setting_touchout,v_catalog_touchout,v_catalog_animal,v_setting_animal,v_more_touchout,v_more_animal;

	private LinearLayout ll_light;

	private SeekBar sb_light_adjust,sb_light_adjust2;

	private long startTime;

	//缓存状态
	private final static int NOTE_STATE_UNKNOW=0;//未知

	private final static int NOTE_STATE_SUCCESS=1;//成功

	private final static int NOTE_STATE_FAILE=2;//失败

	private BookNoteView mybookNotes;

	private LinearLayout ll_note;

	private String bookDir;

	private ImageLoader mImageLoader;

	private LivingUtils livingUtils;

	// 全局静态变量区
	public static int bgColor_1d1d1f = Color.parseColor("#1d1d1f");

	public static int bgColor_f2f2f2 = Color.parseColor("#f2f2f2");

	public static int bgColor_faf5ed = Color.parseColor("#faf5ed");

	public static int bgColor_ceebce = Color.parseColor("#ceebce");

	public static int bgColor_d4daee = Color.parseColor("#d4daee");

	/**
	 * Border style passed to setbodyHtml for non-app books; setChapList draws a new random value
	 * from 1 to 6 each time a catalogue is applied.
	 */
	private int borderType = 1;

	private TtsReader tts;

	private CatalogView catalogView;

	private AnimationSet setShowCatalog,setHideCatalog,setShowSetting,setHideSetting;

	private TranslateAnimation transHideToolBarTop,transHideToolBarBottom,transShowToolBarTop,transShowToolBarBottom,transHideToolBarLeft,transShowToolBarLeft;

	private AlphaAnimation AlphaShowMore,AlphaHideMore,AlphaShowReadMode,AlphaHideReadMode;

	// 点击菜单区域
	private Rect mNextPageArea[] = { new Rect() };

	/**
	 * Tap zones for paging; initTouchAreas sets the left strip as previous page and the right
	 * strip as next page.
	 */
	private Rect mPreviousPageArea[] = { new Rect() };

	/**
	 * Tap zone that toggles the toolbar. setPageTransition makes it the whole screen in scroll
	 * mode and the middle 30 %–70 % column in paged modes; initTouchAreas also sets it.
	 */
	private Rect mCallToolbarArea = new Rect();

	/**
	 * Ordered catalogue. setChapList assigns each entry's chapIndex, and the last entry's
	 * chapIndex is used throughout as the highest chapter index, so an empty list would make those
	 * lookups throw.
	 */
	private ArrayList<ChapOnlineEntity> chapList = new ArrayList<ChapOnlineEntity>();

	/**
	 * True while the toolbar show or hide animation runs; the top-bar animation listeners clear
	 * it. Code that would toggle or auto-hide the toolbar checks it first so a running animation
	 * is not restarted.
	 */
	private boolean isAnimalToolBar = false;

	/**
	 * 没有进入view,暂存的跳转
	 */
	private HashMap<Integer, float[]> tempGoChapList = new HashMap<Integer, float[]>();

	/**
	 * Set by toolbar jumps (previous chapter, next chapter, seek bar, undo) so onOverScrolled does
	 * not hide the toolbar while the jump repositions the view; hideToolBar clears it.
	 */
	private boolean isGoChapIndex = false;// 章节切换遮挡标示

	private ArrayList<BookMarkEntity> bookmarkList = new ArrayList<BookMarkEntity>();

	/**
	 * False while any search runs; onSearchFind records hits only while it is false, and a new
	 * search is refused until it is true again.
	 */
	private boolean searchAvail = true;

	private ReadSettingEntity readSetting = new ReadSettingEntity();

	/**
	 * 待上传选择
	 */
	private ArrayList<SelectionEntity> selectionList = new ArrayList<SelectionEntity>();

	private PageFlipViewNew mFlipAnimationView = null;

	/**
	 * Signed chapter distance of the last chapter change; recycleChapAction recycles views behind
	 * the reader when it is positive and ahead of it otherwise.
	 */
	private int changeAction = 1; //切换章节动作

	/**
	 * Single callback object handed to every chapter view, the cover and the end view; it routes
	 * their scroll, load, selection, search, speech and media events back into this layout.
	 */
	private EpubReaderItem.ReadViewListener mReadListener = new EpubReaderItem.ReadViewListener() {
		// Counts overscroll events since the last startFullPage. Once it is above 0, further
		// movement closes an open selection window unless the note editor is showing.
		private int moveAction;

		// Called by a chapter view that failed to show its content. The error text is matched
		// against four fixed decryption messages; any other text leaves errorCode at -1 and
		// nothing happens. Nothing is tried without a network, since both recovery paths download.
		@Override
		public void htmlReload(int chapIndex, String error, float percent) {
			try {
				if (!HttpUtil.checkNet(mContext)) {
					PostResquest.showError(mContext);
					return;
				}
				EpubReaderItem item = readViews.get(chapIndex);
				ChapOnlineEntity entity = getChapByIndex(chapIndex);
				int errorCode = -1;
				switch (error) {
				case "eCode:3:本地解密失败，请检查密钥和文件是否匹配":
					errorCode = 3;
					break;
				case "eCode:2:在线解密失败，请检查密钥和文件是否匹配":
					errorCode = 2;
					break;
				case "eCode:1:RSA接口异常，查询密钥失败":
					errorCode = 1;
					break;
				case "eCode:0:未知错误":
					errorCode = 0;
					break;
				default:
					break;
				}
				// Code 0 clears only this chapter's cached HTML and reloads it into the same view
				// at its current margins and percent.
				if (errorCode == 0) {
					// 清除本章缓存后重新加载
					ToolsUtil.deleteBookHtmlCache(mContext, bookId, entity);
					// The last argument of loadChap becomes the view's constructor or resetView
					// value; here, as in gotoChapPercent, it carries a read percent.
					loadChap(entity, item, item.topMargin, item.leftMargin, percent);
				} else if (errorCode == 1 || errorCode == 2 || errorCode == 3) {
					// 解密失败：清除整本缓存，重新获取目录和密钥
					if (loading != null) {
						loading.show("正在获取最新内容...");
					}
					ToolsUtil.deleteBookHtmlCache(mContext, bookId);
					DownLoadNcxInfo.getInstance().clear();
					DownLoadNcxInfo.getInstance().load(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							try {
								if (msg.what == 1) {
									String ncx = (String) msg.obj;
									String token = ToolsUtil.parseNcxToken(mContext, ncx);
									ArrayList<ChapOnlineEntity> list = ToolsUtil.parseNcx(mContext, ncx, bookDir);
									if (list != null && list.size() > 0) {
										// Every live chapter view is destroyed before the new
										// catalogue is applied; keyAt walks all keys, and recycled
										// entries hold null and are skipped.
										for (int i = 0; i < readViews.size(); i++) {
											EpubReaderItem readerView = readViews.get(readViews.keyAt(i));
											if (readerView != null) {
												recycleChap(readerView);
											}
										}
										// A new cover view becomes currentReadView so setChapList
										// can restore progress from a clean state with the new key
										// in place.
										initCover(mContext);
										setAESToken(token);
										setChapList(list, isBuy, -1);
									} else {
										DialogUtil.showToast(mContext, "目录内容为空");
										outActivity();
									}
								} else if (msg.what == 3) {
									DialogUtil.showToast(mContext, (String) msg.obj);
									outActivity();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// The handler above must be registered before this request starts, because its
					// result is delivered to whatever handler DownLoadNcxInfo holds at that time.
					// The path passed is bookDir with one fixed path segment replaced by another.
					ToolsUtil.reloadNcx(mContext, bookId, bookDir.replace("content.example", "backup.example"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Fired by a chapter view once its content has loaded. It first schedules neighbour
		// preloading, then restores that chapter's saved notes on a worker thread, because
		// checkBookNoteExsist reads and parses the chapter file from storage.
		@Override
		public void onChapEnd(final int index) {
			removeCallbacks(preLoadChapAction);
			post(preLoadChapAction);
			// 在子线程中恢复本章的笔记划线
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						for (int i = 0; i < selectionList.size(); i++) {
							// The view is looked up again on every pass; if it was recycled while
							// the thread runs, the loop stops instead of drawing into a destroyed
							// view.
							final EpubReaderItem readerView = readViews.get(index);
							if (readerView == null) {
								return;
							}
							final SelectionEntity entity = selectionList.get(i);
							if (entity.startChap == index) {
								Logger.e("resumeBookNote", entity.startChap + "章" + entity.startP + "段" + entity.start);
								// Notes returning 0 or 1 are redrawn and notes returning 2 are
								// skipped; each redraw is posted to the UI thread because the web
								// view must be touched there.
								if (checkBookNoteExsist(entity, -1) < 2) {
									post(new Runnable() {
										@Override
										public void run() {
											try {
												readerView.resumeBookNote(entity);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							}
						}
						post(new Runnable() {
							@Override
							public void run() {
								try {
									// In curl mode the flip view keeps bitmaps of neighbouring
									// pages; once the chapter is ready it is asked to capture any
									// it still lacks.
									if (readSetting.pageTransition == 2 && !mFlipAnimationView.isBitmapReady()) {
										mFlipAnimationView.getOtherPage();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
					}
				}
			}).start();
		}

		// Routes a drag from a chapter view. An open selection window swallows it; with no
		// catalogue yet a loading hint is shown instead. chapIndex Integer.MAX_VALUE means the end
		// view is being dragged. A drag toward a paid chapter is stopped by checkScrollBuy, fed dy
		// in scroll mode and dx in slide mode.
		@Override
		public void scrollOut(int chapIndex, float dx, float dy) {
			if (selectionWindow.isShow()) {
				return;
			}
			if (chapList.size() <= 0) {
				if (!loading.isShow()) {
					loading.show("正在获取目录...");
				}
				return;
			}
			if (chapIndex == Integer.MAX_VALUE) {
				scrollEnd(dx, dy);
				return;
			}
			if (readSetting.pageTransition == 0 && checkScrollBuy(chapIndex, dy)) {
				return;
			}
			if (readSetting.pageTransition == 1 && checkScrollBuy(chapIndex, dx)) {
				return;
			}
			scrollChap(chapIndex, dx, dy);
		}

		@Override
		public void stopFling(int chapIndex) {
			removeCallbacks(flingAction);
		}

		// Starts momentum after a fling. Curl mode has no momentum: only on the last chapter with
		// less than 10 px of content left to the right does it lock paging and slide toward the
		// end view. Otherwise the velocity is stored and flingAction is restarted.
		@Override
		public void startFling(int flingIndex, float speedX, float speedY) {
			if (chapList.size() <= 0) {
				return;
			}
			if (readSetting.pageTransition == 2) {
				EpubReaderItem item = readViews.get(flingIndex);
				if (item != null && item.getScrollRight() < 10 && chapList.size() > 0
						&& flingIndex == chapList.get(chapList.size() - 1).chapIndex) {
					if (pageLock) {
						return;
					}
					Logger.e("", "仿真最后一页");
					pageLock = true;
					fullPageIndex = currentReadView.getChapIndex();
					// The current view is nudged left by one step so fullPageNextAction sees a
					// negative left margin and carries the slide through to the end view.
					currentReadView.setLayout(0, (int) -dis, screenInt[0], screenInt[1]);
					removeCallbacks(fullPageAction);
					removeCallbacks(fullPageLastAction);
					removeCallbacks(fullPageNextAction);
					postDelayed(fullPageNextAction, 10L);
				}
				return;
			}
			EpubReaderOnlineSubChapter.this.flingIndex = flingIndex;
			EpubReaderOnlineSubChapter.this.speedX = speedX;
			EpubReaderOnlineSubChapter.this.speedY = speedY;
			removeCallbacks(flingAction);
			post(flingAction);
		}

		// Called whenever another chapter becomes current. The signed difference drives recycling
		// direction, then preloading and recycling are rescheduled, titles and history updated,
		// and onOverScrolled is replayed for the new view so the progress text and seek bar
		// refresh at once.
		@Override
		public void currentChapChange(int chapIndex) {
			try {
				if (currentReadView.getChapIndex() != chapIndex) {
					Logger.e("", "章节切换" + currentReadView.getChapIndex() + "-->" + chapIndex);
					changeAction = chapIndex - currentReadView.getChapIndex();
					currentReadView = readViews.get(chapIndex);
					removeCallbacks(preLoadChapAction);
					post(preLoadChapAction);
					removeCallbacks(recycleChapAction);
					post(recycleChapAction);
					setCurrentChapInfo(chapIndex);
					mReadListener.onOverScrolled(chapIndex, currentReadView.getScrollX(), currentReadView.getScrollY(), false, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getPageTransition() {
			return readSetting.pageTransition;
		}

		@Override
		public float getPageHeight() {
			return pageHeight;
		}

		@Override
		public float getPageWidth() {
			return pageWidth;
		}

		// Turns the current chapter's scroll offset into book progress. Scroll mode uses scrollY
		// over total height. Paged modes use scrollX over total width and also work out the page
		// number for the curl view. Offsets of other chapters are ignored.
		@Override
		public void onOverScrolled(int chapIndex, int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
			if (currentReadView != null && chapIndex == currentReadView.getChapIndex() && chapList.size() >= 1) {
				float percent = 0.0F;
				if (readSetting.pageTransition == 0) {
					float scrollPercent = scrollY / Math.max(1.0F, readViews.get(chapIndex).getTotalH());
					if (scrollY != 0) {
						percent = scrollPercent;
					}
				} else {
					float x = scrollX;
					// Page numbers are 1-based and rounded. Example: pageWidth 1176 and scrollX
					// 2352 give page 3; total width 5880 gives 5 pages and percent 0.4.
					int pageIndex = Math.round(x / pageWidth + 1.0F);
					if (pageIndex == 0) {
						pageIndex = 1;
					}
					int pageCount = Math.round(readViews.get(chapIndex).getTotalW() / pageWidth);
					if (pageCount == 0) {
						pageCount = 1;
					}
					float scrollPercent = x / Math.max(1.0F, readViews.get(chapIndex).getTotalW());
					if (scrollX != 0) {
						percent = scrollPercent;
					}
					// In curl mode a page change makes the flip view rebuild all page bitmaps;
					// otherwise it only refreshes the neighbouring pages.
					if (readSetting.pageTransition == 2) {
						if (mFlipAnimationView.isPageChange(chapIndex, pageIndex, pageCount)) {
							mFlipAnimationView.updateAllPage(false);
						} else {
							mFlipAnimationView.getOtherPage();
						}
					}
				}
				if (percent > 1.0F) {
					percent = 1.0F;
				}
				// Book percent from chapter position and in-chapter percent, with the chapter
				// count taken as last index plus one. The text is only rewritten once the chapter
				// has loaded and the value changed.
				float readProgressPercent = BookUtil.getReadProgressPercent(chapIndex,
						chapList.get(chapList.size() - 1).chapIndex + 1, percent);
				String progressText = String.format("%.2f", readProgressPercent) + "%";
				if (pageInfoView != null) {
					pageInfoView.clearAnimation();
					if (currentReadView.isLoadEnd() && !tv_pageindex.getText().equals(progressText)) {
						tv_pageindex.setText(progressText);
						lower_progress_textview.setText(progressText);
						// The seek bar maximum is ten steps per chapter (set in setChapList), so
						// progress is percent times max over 100. Example: 20 chapters give max
						// 200, and 37.5 % gives step 75.
						int progress = Math.round(readProgressPercent * book_navigateslider_help.getMax() / 100.0F);
						book_navigateslider_help.setProgress(progress);
					}
					// Any reading movement hides the toolbar, except during a toolbar jump or
					// while its animation runs.
					if (!isGoChapIndex && !isAnimalToolBar && toolBarView.getVisibility() == View.VISIBLE) {
						hideToolBar();
					}
				}
				// 回到跳转前的位置时，允许撤销跳转
				if (tempGoChapList.get(1) != null && tempGoChapList.get(1)[0] == chapIndex
						&& Math.abs(percent - tempGoChapList.get(1)[1]) < 0.05) {
					// Key 1 of tempGoChapList is the jump target; once the view lands in that
					// chapter within 0.05 of its percent, undo becomes available and the new
					// position is saved.
					iv_chap_index_undo.setEnabled(true);
					mReadListener.saveReadProgress();
				}
				// The first movement after an open selection only counts; from the second on,
				// movement closes the selection unless the note editor is showing.
				if (selectionWindow.isShow()) {
					if (moveAction > 0 && !mybookNotes.isShowing()) {
						selectionWindow.closeSelection();
					}
					moveAction++;
				}
			}
		}

		// Handles a confirmed tap in screen coordinates. The toolbar zone wins and toggles the
		// toolbar unless its animation runs. Scroll mode has no tap paging. Otherwise the left
		// strip turns back and the right strip forward; those methods act only in slide mode.
		@Override
		public void onSingleTapConfirmed(int chapIndex, MotionEvent event) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			if (mCallToolbarArea.contains(x, y)) {
				if (toolBarView != null && !isAnimalToolBar) {
					if (toolBarView.getVisibility() == View.GONE) {
						showToolBar();
					} else {
						hideToolBar();
					}
				}
				return;
			}
			if (readSetting.pageTransition == 0) {
				return;
			}
			for (int i = 0; i < mPreviousPageArea.length; i++) {
				if (mPreviousPageArea[i].contains(x, y)) {
					previousPage();
					return;
				}
			}
			for (int i = 0; i < mNextPageArea.length; i++) {
				if (mNextPageArea[i].contains(x, y)) {
					nextPage();
					return;
				}
			}
		}

		// Receives the range of the visible page and prepares a bookmark candidate for it, then
		// looks for a saved bookmark overlapping the page so the toolbar button shows as selected
		// or not.
		@Override
		public void getCurrentPageEnd(int indexStart, float percentStart, float percentEnd, String content) {
			// Set here and again in the posted runnable; checkBookMark sets it false before asking
			// the view, so the bookmark button stays idle until this answer arrives.
			checkMark = true;
			try {
				newBookMark = new BookMarkEntity();
				newBookMark.indexStart = indexStart;
				newBookMark.indexEnd = indexStart;
				newBookMark.percentStart = percentStart;
				newBookMark.percentEnd = percentEnd;
				newBookMark.content = content;
				String[] titleInfo = getTitleInfo(indexStart);
				newBookMark.title = titleInfo[0] + " " + titleInfo[1];
				currentBookMark = null;
				// 查找与当前页重叠的书签
				for (int i = 0; i < bookmarkList.size(); i++) {
					BookMarkEntity mark = bookmarkList.get(i);
					// A bookmark overlaps when the page's chapter lies within the bookmark's
					// chapters and the page is neither wholly after the bookmark's end nor wholly
					// before its start. Example: bookmark in chapter 3 from 0.20 to 0.25, page
					// from 0.22 to 0.27: 0.22 is below 0.25 and 0.27 above 0.20, so they overlap.
					// The last overlapping one in the list wins.
					if (indexStart <= mark.indexEnd && indexStart >= mark.indexStart
							&& (indexStart != mark.indexEnd || !(percentStart >= mark.percentEnd))
							&& (indexStart != mark.indexStart || !(percentEnd <= mark.percentStart))) {
						currentBookMark = mark;
					}
				}
				post(new Runnable() {
					@Override
					public void run() {
						if (currentBookMark == null) {
							bookmarkButton.setSelected(false);
						} else {
							bookmarkButton.setSelected(true);
						}
						checkMark = true;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Follows a link tapped inside a chapter. Links with the book-site prefixes open in the
		// in-app browser; "cover.html" goes to the cover; any other link is matched to a catalogue
		// entry by file name, case ignored. Unmatched links do nothing.
		@Override
		public void scrollToHref(final String href) {
			if (!TextUtils.isEmpty(href)) {
				post(new Runnable() {
					@Override
					public void run() {
						if (href.startsWith(URL.GetNewest) || href.startsWith(URL.BaseInterface_E + "/Ebook/")
								|| href.startsWith(URL.BaseInterface_XueXi_Short + "/2EB24F")) {
							// 站内网页链接用网页打开
							Intent intent = new Intent(mContext, BookWebActivity.class);
							intent.putExtra("title", "");
							intent.putExtra("url", href);
							intent.putExtra("LEFT_TITLE", "阅读");
							mContext.startActivity(intent);
							return;
						}
						if (href.equalsIgnoreCase("cover.html")) {
							gotoChapPercent(-1, 0.0F);
							mReadListener.saveReadProgress();
							startBookHistory(-1);
							return;
						}
						int chapIndex = -1;
						for (ChapOnlineEntity entity : chapList) {
							if (href.equalsIgnoreCase(ToolsUtil.getFileName(entity.url))) {
								chapIndex = entity.chapIndex;
								break;
							}
						}
						if (chapIndex >= 0) {
							// Catalogue entries at or beyond the adapter's fee index are paid, so
							// comparing the list position rather than the chapter index decides
							// between jumping and offering the purchase.
							if (getIndexByChap(chapIndex) < mAdapter.getFeeChapIndex()) {
								Logger.e("", "超链接跳转章节" + chapIndex + ":" + getChapByIndex(chapIndex).title);
								gotoChapPercent(chapIndex, 0.0F);
								mReadListener.saveReadProgress();
							} else {
								showBuy(null);
							}
						}
					}
				});
			}
		}

		// Stores the current position. The history percent is clamped to at most 1 and negative
		// values leave the old one. Progress is saved as an entity, as a percent string with a "%"
		// sign, and as a reading record; related-book info is stored only when the global one
		// matches this book, otherwise emptied.
		@Override
		public void saveReadProgress() {
			try {
				ReadProgressEntity readProgress = currentReadView.getReadProgress();
				if (tempEntity != null) {
					float historyProgress = currentReadView.getHistoryProgress();
					if (historyProgress > 1.0F) {
						historyProgress = 1.0F;
					}
					if (historyProgress >= 0.0F) {
						tempEntity.percent = historyProgress;
						Logger.e("学习历史", "更新进度：" + tempEntity.percent);
					}
				}
				SharedUtil.setReadProgressEntity(mContext, bookId, readProgress);
				String readProgressPercentStr = BookUtil.getReadProgressPercentStr(readProgress.chapIndex,
						chapList.get(chapList.size() - 1).chapIndex + 1, readProgress.percent);
				SharedUtil.setReadProgress(mContext, bookId, readProgressPercentStr + "%");
				SharedUtil.setReadRecord(mContext, bookId, String.valueOf(readProgress.chapIndex), bookBean.getName());
				if (!TextUtils.isEmpty(Constants.qtId) && Constants.qtBean != null && Constants.qtId.equals(bookId)) {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, ParserJson.getQtStr(Constants.qtBean));
				} else {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Night mode is reported as -1 so chapter views can tell it apart from theme modes 0 to 3.
		@Override
		public int getThemeMode() {
			if (readSetting.isNight) {
				return -1;
			}
			return readSetting.themeMode;
		}

		// Only the current chapter may close the loading overlay, after 200 ms so the freshly
		// laid-out page shows first.
		@Override
		public void dismissLoading(int chapIndex) {
			if (currentReadView != null && chapIndex == currentReadView.getChapIndex()) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						loading.dismiss();
					}
				}, 200L);
			}
		}

		// Collects a paragraph for speech; paragraphs that are empty after removing line breaks
		// and trimming are skipped.
		@Override
		public void onFindContent(int chapIndex, int pIndex, String content) {
			if (!TextUtils.isEmpty(content.replace("\n", "").trim())) {
				Logger.e("tts", "找到朗读内容" + chapIndex + "," + pIndex);
				tts.addNewP(chapIndex, pIndex, content);
			}
		}

		// Answers whether the speech search may continue. Found paragraphs start playback checks;
		// if none were found and this is not the last chapter, the next chapter is searched if
		// loaded, else false is returned. The last chapter with none ends speech.
		@Override
		public boolean FindSpeakingResult(int chapIndex, int count) {
			if (count > 0) {
				tts.checkList();
			} else if (chapList.size() > 0 && chapIndex != chapList.get(chapList.size() - 1).chapIndex) {
				final EpubReaderItem nextView = readViews.get(chapIndex + 1);
				if (nextView == null || !nextView.isLoadEnd()) {
					Logger.e("tts", "未找到朗读内容" + chapIndex);
					return false;
				}
				post(new Runnable() {
					@Override
					public void run() {
						nextView.prepareSpeakingContent(readSetting.pageTransition);
					}
				});
			} else {
				tts.findEnd(true);
			}
			return true;
		}

		// Speech moving backwards found nothing in this chapter: it jumps into the previous
		// chapter and continues from its end if that view has loaded; otherwise, or at the first
		// chapter, it tells the reader that scrolling has ended.
		@Override
		public void findScrollLastSpeakingNone(final int index) {
			if (chapList.size() > 0 && index != 0) {
				final EpubReaderItem lastView = readViews.get(index - 1);
				if (lastView != null && lastView.isLoadEnd()) {
					post(new Runnable() {
						@Override
						public void run() {
							gotoChapPercent(index - 1, -1.0F);
							lastView.scrollLastChapSpeaking(readSetting.pageTransition);
						}
					});
				} else {
					tts.scrollEnd();
				}
			} else {
				tts.scrollEnd();
			}
		}

		// Mirror of the backwards case for moving forward; the last chapter or an unloaded next
		// chapter ends the scroll.
		@Override
		public void findScrollNextSpeakingNone(final int index) {
			if (chapList.size() > 0 && index != chapList.get(chapList.size() - 1).chapIndex) {
				final EpubReaderItem nextView = readViews.get(index + 1);
				if (nextView != null && nextView.isLoadEnd()) {
					post(new Runnable() {
						@Override
						public void run() {
							gotoChapPercent(index + 1, -1.0F);
							nextView.scrollNextChapSpeaking(readSetting.pageTransition);
						}
					});
				} else {
					tts.scrollEnd();
				}
			} else {
				tts.scrollEnd();
			}
		}

		@Override
		public void findSpeakingScroll(int chapIndex, int pIndex, String content) {
			if (!TextUtils.isEmpty(content.replace("\n", "").trim())) {
				Logger.e("TtsScroll", "找到滑动内容" + chapIndex + "/" + pIndex);
				tts.findSpeakingScroll(chapIndex, pIndex, content);
			}
		}

		// Downloads one image a chapter view could not show. Relative paths are taken from the
		// book folder; when a local file results, the image source is swapped on the UI thread,
		// but only if that chapter's view still exists and has loaded.
		@Override
		public void imageReload(final int index, final String imageUrl) {
			if (!TextUtils.isEmpty(imageUrl)) {
				TaskManagerFactory.createImageTaskManager().addTask(new ITask() {
					@Override
					public void execute() {
						String url = imageUrl;
						// 相对路径拼接电子书目录
						if (url.indexOf("http://") < 0 && imageUrl.indexOf("https://") < 0) {
							url = bookDir + imageUrl;
						}
						final String result = ToolsUtil.downloadImage(mContext, url, bookId, isApp);
						Logger.e("强制加载图片", url + "-->" + result);
						if (!TextUtils.isEmpty(result)) {
							post(new Runnable() {
								@Override
								public void run() {
									String localUrl = "file://" + result;
									EpubReaderItem item = readViews.get(index);
									if (item != null && item.isLoadEnd()) {
										item.replaceImageUrl(imageUrl, localUrl);
									}
								}
							});
						} else {
							Logger.e("", "图片下载失败" + url);
						}
					}

					@Override
					public void onTaskNumChanged(int num) {
					}
				});
			}
		}

		// Downloads the images listed by a chapter view. The list is semicolon-separated, with
		// optional leading and trailing semicolons removed first. Example: ";a.png;b.png;" becomes
		// a.png and b.png. A map key per path drops duplicates.
		@Override
		public void displayImage(final int index, String urls) {
			if (!TextUtils.isEmpty(urls)) {
				final HashMap imageMap = new HashMap<>();
				if (urls.startsWith(";")) {
					urls = urls.substring(1);
				}
				String[] paths = (urls.endsWith(";") ? urls.substring(0, urls.length() - 1) : urls).split(";");
				for (int i = 0; i < paths.length; i++) {
					imageMap.put(paths[i], "");
				}
				TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {
					@Override
					public void execute() {
						for (Iterator iterator = imageMap.entrySet().iterator(); iterator.hasNext();) {
							Map.Entry entry = (Map.Entry) iterator.next();
							final String imageUrl = (String) entry.getKey();
							String url;
							if (imageUrl.indexOf("http://") < 0 && imageUrl.indexOf("https://") < 0) {
								url = bookDir + imageUrl;
							} else {
								url = imageUrl;
							}
							// Each image is fetched in turn on a worker; successes are swapped
							// into the view on the UI thread, and failures are only logged.
							final String result = ToolsUtil.downloadImage(mContext, url, bookId, isApp);
							if (!TextUtils.isEmpty(result)) {
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String localUrl = "file://" + result;
										EpubReaderItem item = readViews.get(index);
										if (item != null) {
											item.replaceImageUrl(imageUrl, localUrl);
										}
									}
								});
								continue;
							}
							Logger.e("", "图片下载失败" + url);
						}
						// 最多重试三次显示图片
						try {
							// The counter lives on the catalogue entry, so it persists across
							// calls: the first two rounds for a chapter wait 500 ms and ask the
							// view to display its images again, and later rounds stop.
							ChapOnlineEntity entity = getChapByIndex(index);
							entity.loadImageCount++;
							if (entity.loadImageCount < 3) {
								Thread.sleep(500L);
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										EpubReaderItem item = readViews.get(index);
										if (item != null && item.isLoadEnd()) {
											item.displayImageAgain();
										}
									}
								});
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onTaskNumChanged(int num) {
					}
				});
			}
		}

		// Opens the tapped image in a preview activity whose background matches the theme.
		// imageBig blocks repeat taps until imageBack clears it.
		@Override
		public void imageClick(final String src) {
			if (!imageBig) {
				imageBig = true;
				post(new Runnable() {
					@Override
					public void run() {
						int bgColor = bgColor_f2f2f2;
						if (readSetting.isNight) {
							bgColor = bgColor_1d1d1f;
						} else if (readSetting.themeMode == 1) {
							bgColor = bgColor_faf5ed;
						} else if (readSetting.themeMode == 2) {
							bgColor = bgColor_ceebce;
						} else if (readSetting.themeMode == 3) {
							bgColor = bgColor_d4daee;
						}
						Intent intent = new Intent(mContext, ImagePreviewActivity.class);
						ArrayList list = new ArrayList<>();
						// 优先显示原图
						File file = null;
						try {
							// Prefers the full-size file named without "small_" when it exists
							// with content. A source that is not a file URI makes the File
							// constructor throw IllegalArgumentException, so the given source is
							// kept.
							file = new File(URI.create(src.replace("small_", "")));
						} catch (IllegalArgumentException e) {
						}
						if (file != null && file.exists() && file.length() > 0L) {
							list.add(src.replace("small_", ""));
						} else {
							list.add(src);
						}
						intent.putExtra("bgColor", bgColor);
						intent.putExtra("list", list);
						intent.putExtra("position", 0);
						intent.putExtra("landscape", readSetting.isLandScape);
						intent.putExtra("disableShare", !isApp);
						// Request code 31 identifies the preview when the activity returns.
						mContext.startActivityForResult(intent, 31);
						mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				});
			}
		}

		// Each chapter view calls this per hit during a chapter-view search; hits are collected
		// only while a search is marked running.
		@Override
		public void onSearchFind(int chapIndex, int pIndex, int start, String content) {
			if (!searchAvail) {
				Logger.e("search", chapIndex + "章" + pIndex + "段" + start);
				SearchResultEntity entity = new SearchResultEntity();
				entity.chapIndex = chapIndex;
				entity.pIndex = pIndex;
				entity.start = start;
				entity.content = content;
				SearchResult.add(entity);
			}
		}

		// Each searched view calls this once; the last one to finish sorts hits by chapter, then
		// paragraph, then character offset, and shows them.
		@Override
		public void onSearchEnd(int chapIndex, final String word) {
			searchNum--;
			if (searchNum <= 0) {
				searchAvail = true;
				loading.dismiss();
				// 按章节、段落、位置排序
				Collections.sort(SearchResult, new Comparator<SearchResultEntity>() {
					@Override
					public int compare(SearchResultEntity entity1, SearchResultEntity entity2) {
						if (entity1.chapIndex != entity2.chapIndex) {
							return entity1.chapIndex - entity2.chapIndex;
						} else if (entity1.pIndex != entity2.pIndex) {
							return entity1.pIndex - entity2.pIndex;
						}
						return entity1.start - entity2.start;
					}
				});
				post(new Runnable() {
					@Override
					public void run() {
						sAdapter.setList(word, SearchResult);
						if (SearchResult != null && SearchResult.size() > 0) {
							DialogUtil.showToast(mContext, "搜索完成，已找到" + SearchResult.size() + "个结果");
							tv_result_none.setVisibility(View.GONE);
						} else {
							tv_result_none.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}

		// A new text selection in a chapter view. Coordinates come in dp relative to the view, so
		// they are converted to pixels and shifted by the view's top margin to get screen
		// positions.
		@Override
		public void onSelectionChanged(int startChap, float left, float top, float right, float bottom, String text, int startP,
				int start, int endP, int end, int pageIndex) {
			int startX = DensityUtil.dip2px(mContext, left);
			int startY = DensityUtil.dip2px(mContext, top) + readViews.get(startChap).topMargin;
			int endX = DensityUtil.dip2px(mContext, right);
			int endY = DensityUtil.dip2px(mContext, bottom) + readViews.get(startChap).topMargin;
			SelectionEntity entity = new SelectionEntity();
			// New notes get an id of "id" plus the current time in milliseconds; copySelection
			// later compares these numbers to decide which copy is newer.
			entity.id = "id" + System.currentTimeMillis();
			entity.startChap = startChap;
			entity.startP = startP;
			entity.start = start;
			entity.endChap = startChap;
			entity.endP = endP;
			entity.end = end;
			entity.text = text;
			// With traditional characters shown, a selection whose text changes under conversion
			// to simplified is refused unless checkBookNoteExsist can locate it, because the
			// chapter files store simplified text.
			if (readSetting.isChineseBig && !text.equals(BookUtil.jChineseConvertor_t2s(text))
					&& checkBookNoteExsist(entity, startChap) != 1) {
				DialogUtil.showToast(mContext, "该处笔记不支持繁体，请切换为简体后重试");
				return;
			}
			selectionWindow.showNew(startX, startY, endX, endY, entity, tv_bookname.getText().toString(), "" + pageIndex,
					getChapByIndex(startChap).url, readSetting.textSize);
			// Hidden 50 ms later so the selection window is laid out before the toolbar animation
			// starts.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAnimalToolBar && toolBarView.getVisibility() == View.VISIBLE) {
						hideToolBar();
					}
				}
			}, 50L);
		}

		@Override
		public void onSelectionMove(int chapIndex, float left, float top, float right, float bottom, String text, int startP,
				int start, int endP, int end) {
			int startX = DensityUtil.dip2px(mContext, left);
			int startY = DensityUtil.dip2px(mContext, top) + readViews.get(chapIndex).topMargin;
			int endX = DensityUtil.dip2px(mContext, right);
			int endY = DensityUtil.dip2px(mContext, bottom) + readViews.get(chapIndex).topMargin;
			selectionWindow.move(startX, startY, endX, endY, startP, start, endP, end, text, readSetting.textSize);
		}

		@Override
		public void onSelectionNull() {
			post(new Runnable() {
				@Override
				public void run() {
					selectionWindow.closeSelection();
				}
			});
		}

		// Reopens the window for a saved note tapped in the text. The note is found in
		// selectionList by id, and an unknown id does nothing.
		@Override
		public void showSelectionWindow(int chapIndex, String id, float left, float top, float right, float bottom, int pageIndex) {
			try {
				int startX = DensityUtil.dip2px(mContext, left);
				int startY = DensityUtil.dip2px(mContext, top);
				int endX = DensityUtil.dip2px(mContext, right);
				int endY = DensityUtil.dip2px(mContext, bottom);
				SelectionEntity entity = null;
				for (SelectionEntity item : selectionList) {
					if (id.equals(item.id)) {
						entity = item;
						break;
					}
				}
				if (entity == null) {
					return;
				}
				selectionWindow.show(startX, startY, endX, endY, entity, tv_bookname.getText().toString(), "" + pageIndex,
						getChapByIndex(chapIndex).url);
				post(new Runnable() {
					@Override
					public void run() {
						if (!isAnimalToolBar && toolBarView.getVisibility() == View.VISIBLE) {
							hideToolBar();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Downloads video poster images like displayImage does. A relative poster path is tried
		// first under a fixed poster base; when that download returns an empty string, it is tried
		// again under the book folder.
		@Override
		public void checkVideoPoster(final int index, String posters) {
			if (!TextUtils.isEmpty(posters)) {
				final HashMap imageMap = new HashMap<>();
				if (posters.startsWith(";")) {
					posters = posters.substring(1);
				}
				String[] paths = (posters.endsWith(";") ? posters.substring(0, posters.length() - 1) : posters).split(";");
				for (int i = 0; i < paths.length; i++) {
					imageMap.put(paths[i], "");
				}
				TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {
					@Override
					public void execute() {
						for (Iterator iterator = imageMap.entrySet().iterator(); iterator.hasNext();) {
							Map.Entry entry = (Map.Entry) iterator.next();
							final String videoPoster = (String) entry.getKey();
							String url;
							if (videoPoster.indexOf("http://") < 0 && videoPoster.indexOf("https://") < 0) {
								url = "http://posters.example/images/" + videoPoster;
							} else {
								url = videoPoster;
							}
							String result = ToolsUtil.downloadImage(mContext, url, bookId, isApp);
							// 下载失败时改用电子书目录下的地址
							if (result != null && "".equals(result)) {
								Logger.e("", url + "地址不存在，换地址试试" + bookDir + videoPoster);
								String bookUrl = bookDir + videoPoster;
								result = ToolsUtil.downloadImage(mContext, bookUrl, bookId, isApp);
							}
							if (!TextUtils.isEmpty(result)) {
								final String resultNew = result;
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String localUrl = "file://" + resultNew;
										EpubReaderItem item = readViews.get(index);
										if (item != null && item.isLoadEnd()) {
											item.replaceVideoPoster(videoPoster, localUrl);
										}
									}
								});
							}
						}
						try {
							ChapOnlineEntity entity = getChapByIndex(index);
							// Same two-round redisplay limit as for images, but with its own
							// counter on the catalogue entry.
							entity.loadPosterCount++;
							if (entity.loadPosterCount < 3) {
								Thread.sleep(500L);
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										EpubReaderItem item = readViews.get(index);
										if (item != null && item.isLoadEnd()) {
											item.displayVideoPosterAgain();
										}
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onTaskNumChanged(int num) {
					}
				});
			}
		}

		// Plays a video tapped in a chapter; rtmp addresses are rewritten to the plain video base
		// before playing.
		@Override
		public void videoClick(int chapIndex, String src, String left, String top, String right, String bottom) {
			int startX = DensityUtil.dip2px(mContext, (float) Double.parseDouble(left));
			int startY = DensityUtil.dip2px(mContext, (float) Double.parseDouble(top)) + readViews.get(chapIndex).topMargin;
			int endX = DensityUtil.dip2px(mContext, (float) Double.parseDouble(right));
			int endY = DensityUtil.dip2px(mContext, (float) Double.parseDouble(bottom)) + readViews.get(chapIndex).topMargin;
			String url = String.valueOf(src);
			// rtmp地址换成普通视频地址
			String playUrl = url.lastIndexOf("rtmp:") != -1
					? url.replace(URL.BaseInterface_Video_Rtmp + "/xxv/mp4:streams", URL.BaseInterface_Video) : url;
			videoWindow.setChapIndex(chapIndex);
			// In curl mode the page is a bitmap, so the video plays full screen and the inline
			// window is closed; in other modes it plays inline over the tapped rectangle.
			if (readSetting.pageTransition == 2) {
				videoWindow.fullPlayVideo(playUrl);
				videoWindow.closeVideo();
			} else {
				videoWindow.videoClick(playUrl, startX, startY, endX, endY);
			}
		}

		// Plays tapped audio in a window over the tapped rectangle; coordinates arrive as dp
		// strings and are converted to screen pixels.
		@Override
		public void audioClick(int chapIndex, String src, String left, String top, String right, String bottom) {
			int startX = DensityUtil.dip2px(mContext, (float) Double.parseDouble(left));
			int startY = DensityUtil.dip2px(mContext, (float) Double.parseDouble(top)) + readViews.get(chapIndex).topMargin;
			int endX = DensityUtil.dip2px(mContext, (float) Double.parseDouble(right));
			int endY = DensityUtil.dip2px(mContext, (float) Double.parseDouble(bottom)) + readViews.get(chapIndex).topMargin;
			audioWindow.setChapIndex(chapIndex);
			String url = String.valueOf(src);
			audioWindow.audioClick(url, startX, startY, endX, endY);
		}

		// Chapter views ask for an animated turn to the previous page. All three page-turn
		// runnables are cancelled first so only one loop ever moves the views.
		@Override
		public void scrollFullPageLast(int chapIndex) {
			Logger.e("", "上一页" + chapIndex);
			if (pageLock) {
				return;
			}
			fullPageIndex = chapIndex;
			removeCallbacks(fullPageAction);
			removeCallbacks(fullPageLastAction);
			removeCallbacks(fullPageNextAction);
			postDelayed(fullPageLastAction, 10L);
		}

		// Forward counterpart of scrollFullPageLast, run by fullPageNextAction.
		@Override
		public void scrollFullPageNext(int chapIndex) {
			Logger.e("", "下一页" + chapIndex);
			if (pageLock) {
				return;
			}
			fullPageIndex = chapIndex;
			removeCallbacks(fullPageAction);
			removeCallbacks(fullPageLastAction);
			removeCallbacks(fullPageNextAction);
			postDelayed(fullPageNextAction, 10L);
		}

		// Asks for the view to settle to the nearest page once a drag ends; it also resets
		// moveAction for the selection-closing rule.
		@Override
		public void startFullPage(int chapIndex) {
			moveAction = 0;
			if (pageLock) {
				return;
			}
			fullPageIndex = chapIndex;
			removeCallbacks(fullPageAction);
			postDelayed(fullPageAction, 10L);
		}

		// Cancels pending page-turn loops unless a locked turn is running, which must finish to
		// release pageLock.
		@Override
		public void stopFullPage(int chapIndex) {
			if (pageLock) {
				return;
			}
			removeCallbacks(fullPageAction);
			removeCallbacks(fullPageLastAction);
			removeCallbacks(fullPageNextAction);
		}

		@Override
		public void onFingerDown(int chapIndex, float x, float y) {
			mFlipAnimationView.onFingerDown(x, y);
		}

		// Forwards finger movement to the curl view; with no catalogue yet a loading hint is shown
		// instead of letting the user page into nothing.
		@Override
		public void onFingerMove(int chapIndex, float x, float y) {
			if (chapList.size() <= 0 && !loading.isShow()) {
				loading.show("正在获取目录...");
			}
			mFlipAnimationView.onFingerMove(x, y);
		}

		@Override
		public void onFingerUp(int chapIndex, float x, float y) {
			mFlipAnimationView.onFingerUp(x, y);
		}

		// Updates the curl view's page counter for the current chapter and rebuilds its bitmaps on
		// the next frame.
		@Override
		public void updateAll(int chapIndex, int pageIndex, int pageCount) {
			if (readSetting.pageTransition == 2 && chapIndex == currentReadView.getChapIndex()) {
				mFlipAnimationView.setPageInfo(chapIndex, pageIndex, pageCount);
				post(new Runnable() {
					@Override
					public void run() {
						mFlipAnimationView.updateAllPage(false);
					}
				});
			}
		}

		// Hides the top and bottom info bars while the end view is on screen and shows them again
		// afterwards.
		@Override
		public void endChapChange(boolean show) {
			if (show) {
				pageInfoView.findViewById(R.id.bottom_readerinfo).setVisibility(View.VISIBLE);
				pageInfoView.findViewById(R.id.top_readerinfo).setVisibility(View.VISIBLE);
			} else {
				pageInfoView.findViewById(R.id.bottom_readerinfo).setVisibility(View.GONE);
				pageInfoView.findViewById(R.id.top_readerinfo).setVisibility(View.GONE);
			}
		}

		// Long press is disabled in app mode and for books with limited reading.
		@Override
		public boolean disLongPress() {
			return isApp || SharedUtil.isLimitRead(mContext, bookId);
		}

		// The catalogue title of a chapter, or null when no entry has that index.
		@Override
		public String getTitle(int chapIndex) {
			try {
				return getChapByIndex(chapIndex).title;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public void onChapStart(int chapIndex) {
		}
	};

	/**
	 * Shared no-op listener set on toolbar and panel backgrounds so taps on them do not reach the
	 * reading views below.
	 */
	private OnClickListener emptyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private int  colorSelect = Color.parseColor("#ffffff"),textClolor_88000000= Color.parseColor("#88000000");

	private int selectColor = Color.parseColor("#ff3e3e"),unSelectColor = Color.parseColor("#333333");

	private int selectColorNight = Color.parseColor("#1e466c"),SelectColorNight = Color.parseColor("#3e6e9c");

	private int night_color_text2 =  Color.parseColor("#9ca1a6"), 
			day_color_text1 = Color.parseColor("#ababab"),
			night_color_text1 = Color.parseColor("#6e7275"),
			night_color_bg1 = Color.parseColor("#131313"),
			night_color_bg2 = Color.parseColor("#ee000000"),
			night_color_bg3 = Color.parseColor("#343434"), 
			night_color_bg4 = Color.parseColor("#101418"),
			day_color_bg3   = Color.parseColor("#eeeeee");

	/**
	 * 隐藏fenxiaoView
	 */
	Runnable hideAction = new Runnable() {
		// Posted one minute after the promotion view appears; it only hides the view if it is
		// still visible.
		@Override
		public void run() {
			try {
				if (fenxiaoView.getVisibility() == View.VISIBLE) {
					fenxiaoView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable allowHideToolBar = new Runnable() {
		@Override
		public void run() {
			isAnimalToolBar = false;
		}
	};

	/**
	 * 目录跳转
	 */
	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {

		// Opens a catalogue entry. Position 0 is the cover header view, so the entry index is
		// position minus 1 and a negative result means the cover. Paid entries open the purchase
		// dialog instead.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			int index = position - 1;
            try {
                if (index < 0) {
                    gotoChapPercent(-1, 0);
                    mReadListener.saveReadProgress();
                    hideCatalog();
                } else {
                    if (index < mAdapter.getFeeChapIndex()) {
                        ChapOnlineEntity en = (ChapOnlineEntity) mAdapter.getItem(index);
                        Logger.e("", "目录接跳转章节"+en.chapIndex+":"+en.title);
                        gotoChapPercent(en.chapIndex, 0);
                        mReadListener.saveReadProgress();
                        hideCatalog();
                    } else {
                        showBuy(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	};

	/**
	 * 书签目录跳转
	 */
	private BookMarkAdapter.MarkListener mBookMarkListener = new BookMarkAdapter.MarkListener() {

		// Jumps to the start of a bookmark and closes the catalogue.
		@Override
		public void gotoBookMark(BookMarkEntity entity) {
			gotoChapPercent(entity.indexStart,entity.percentStart);
			hideCatalog();
		}

        @Override
        public void deleteBookMarkNone() {
            epub_bookmark_list.setVisibility(View.INVISIBLE);
            ll_epub_bookmark_none.setVisibility(View.VISIBLE);
        }

        // The adapter has already removed the entry from the shared bookmarkList, so only saving
        // is needed here.
        @Override
        public void deleteBookMark(BookMarkEntity entity) {
            SharedUtil.setBookMark(mContext, bookId, bookmarkList);
        }
    };

	/**
	 * Which search tab is active: true searches every chapter file, false only the loaded chapter
	 * views.
	 */
	private boolean isSearchAll = false;

	private AdapterView.OnItemClickListener sItemClick = new AdapterView.OnItemClickListener() {

		// Opens a search result. Results in paid chapters bring up the purchase dialog, unless one
		// is already showing; otherwise it jumps there and remembers the position for the step
		// buttons.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				SearchResultEntity entity = (SearchResultEntity) sAdapter.getItem(position);
				if(getIndexByChap(entity.chapIndex)>=mAdapter.getFeeChapIndex()){//超出
					if (alert == null || !alert.isShowing()) {
						showBuy(null);
					}
					return;
				}
				gotoSearchResult(entity.chapIndex,entity.pIndex,entity.start, sAdapter.getKeyWord());
				currentItem = position;
				ll_search_result.setVisibility(View.GONE);
				rl_search_touch_out.setVisibility(View.VISIBLE);
				ToolsUtil.hideSoftKeyboard(mContext, searchText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Repeats every 100 ms while the decrease button is held, down to size 10; only the label
	 * changes here, and textChangeAction applies the size later.
	 */
	private Runnable textSizeDecrease = new Runnable() {
		@Override
		public void run() {
			if(readSetting.textSize>10){
				readSetting.textSize--;
				tv_setting_textsize.setText(readSetting.textSize+"号");
				tv_setting_textsize.postDelayed(this, 100);
			}
		}
	};

	/**
	 * Increase counterpart, stopping at 36.
	 */
	private Runnable textSizeIncrease = new Runnable() {
		@Override
		public void run() {
			if(readSetting.textSize<36){
				readSetting.textSize++;
				tv_setting_textsize.setText(readSetting.textSize+"号");
				tv_setting_textsize.postDelayed(this, 100);
			}
		}
	};

	/**
	 * Applies a new font size to every loaded view. While the current view's script lock is held
	 * it retries every 100 ms. The setting is saved outside app mode, and an analytics event is
	 * sent when analytics is enabled.
	 */
	private Runnable textChangeAction =new Runnable() {
		@Override
		public void run() {
			if(!currentReadView.jsLock){
				currentReadView.jsLock = true;
				setReadViewTextSize();
				loading.show("正在调整字号...");
				if(!isApp)
				SharedUtil.setReadSetting(mContext, SharedUtil.getUserKey(mContext), readSetting);

				if(SCApplication.JAnalyticsInterfaceinit){
					HashMap<String, String> parms = new HashMap<String, String>();
					parms.put("text_size", ""+readSetting.textSize);
					ToolsUtil.addCountEvent(mContext, "ebook_read_size", parms);
				}

			} else {
				tv_setting_textsize.postDelayed(textChangeAction, 100);
			}
		}
	};

	/**
	 * 多同步
	 */
	private boolean syncIsrunning = false;

	/**
	 * 全文自动滚动
	 */
	private Runnable fullPageAction = new Runnable() {

		// One tick of settling to the nearest page. A missing view means the end view is involved;
		// stopScroll means the view sits at a chapter edge, so the chapter views themselves move;
		// otherwise the view scrolls within itself. Each tick moves by dis, repeats after 10 ms
		// until done, then saves progress.
		@Override
		public void run() {
            EpubReaderItem readView = readViews.get(fullPageIndex);
            if (readView == null) {
                if (fullPageEnd()) {
                    mReadListener.saveReadProgress();
                } else {
                    postDelayed(fullPageAction, 10);
                }
            } else {
                if(readView.stopScroll){
                    if (fullPageChap(readView)) {
                        mReadListener.saveReadProgress();
                    } else {
                        postDelayed(fullPageAction, 10);
                    }
                }else{
                    if(readView.fullPageChap(dis)){
                        mReadListener.saveReadProgress();
                    } else{
                        postDelayed(fullPageAction, 10);
                    }
                }
            }
		}
	};

	/**
	 * 目录拖动动画
	 */
	private Runnable cancerDragAction = new Runnable() {

		// Finishes a released catalogue drag by 10 ms steps. Tag "hide" keeps sliding left until
		// the panel is a full screen off, then hides it and restores full-size layout. Tag "show"
		// slides right until the margin passes 0.
		@Override
		public void run() {
			if(v_catalog_touchout.getTag()==null){
				return;
			}
			if (v_catalog_touchout.getTag().equals("hide")) {
				float left = ((RelativeLayout.LayoutParams)catalogView.getLayoutParams()).leftMargin - dis;
				if(left<-screenInt[0]){
					v_catalog_touchout.setTag(null);
					catalogView.setVisibility(View.GONE);
					v_catalog_animal.setAlpha(1);
					catalogView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenInt[0]-left),screenInt[1]);
					params.leftMargin = (int) left;
					catalogView.setLayoutParams(params);
					// The dim overlay fades with the panel. Example: panel width 918 (85 % of
					// 1080) and left margin -459 give alpha 1 - 0.5 = 0.5; below 0 it is clamped.
					float alpha = 1-(-left/v_catalog_animal.getWidth());alpha = alpha<0?0:alpha;
					v_catalog_touchout.setAlpha(alpha);
					v_catalog_touchout.postDelayed(cancerDragAction, 10);
				}
			}
			if ("show".equals(v_catalog_touchout.getTag())) {
				float left = ((RelativeLayout.LayoutParams)catalogView.getLayoutParams()).leftMargin + dis;
				if(left>0){
					v_catalog_touchout.setTag(null);
					v_catalog_animal.setAlpha(1);
					catalogView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenInt[0]-left),screenInt[1]);
					params.leftMargin = (int) left;
					catalogView.setLayoutParams(params);
					float alpha = 1-(-left/v_catalog_animal.getWidth());alpha = alpha<0?0:alpha;
					v_catalog_touchout.setAlpha(alpha);
					v_catalog_touchout.postDelayed(cancerDragAction, 10);
				}
			}

		}
	};

	/**
	 * Like fullPageAction but only toward the previous page; when it completes it releases
	 * pageLock so new turns are accepted.
	 */
	private Runnable fullPageLastAction = new Runnable() {

		@Override
		public void run() {
            EpubReaderItem readView = readViews.get(fullPageIndex);
            if (readView == null) {
                if (fullPageEndLast()) {
                    mReadListener.saveReadProgress();
                    pageLock = false;
                } else {
                    postDelayed(fullPageLastAction, 10);
                }
            } else {
                if(readView.stopScroll){
                    if (fullPageChapLast(readView)) {
                        mReadListener.saveReadProgress();
                        pageLock = false;
                    } else {
                        postDelayed(fullPageLastAction, 10);
                    }
                }else{
                    if(readView.fullPageChapLast(dis)){
                        mReadListener.saveReadProgress();
                        pageLock = false;
                    } else{
                        postDelayed(fullPageLastAction, 10);
                    }
                }
            }
		}
	};

	/**
	 * Like fullPageAction but only toward the next page; releases pageLock when it completes.
	 */
	private Runnable fullPageNextAction = new Runnable() {

		@Override
		public void run() {
            EpubReaderItem readView = readViews.get(fullPageIndex);
            if (readView == null) {
                if (fullPageEndNext()) {
                    mReadListener.saveReadProgress();
                    pageLock = false;
                } else {
                    postDelayed(fullPageNextAction, 10);
                }
            } else {
                if(readView.stopScroll){
                    if (fullPageChapNext(readView)) {
                        mReadListener.saveReadProgress();
                        pageLock = false;
                    } else {
                        postDelayed(fullPageNextAction, 10);
                    }
                }else{
                    if(readView.fullPageChapNext(dis)){
                        mReadListener.saveReadProgress();
                        pageLock = false;
                    } else{
                        postDelayed(fullPageNextAction, 10);
                    }
                }
            }
		}
	};

	/**
	 * One 10 ms tick of fling momentum. Positive speedY moves content down (scrollY falls),
	 * negative moves it up, and speed shrinks by 2 per tick. Example: speedY 20 gives steps 18,
	 * 16, … 4, about 160 ms of motion.
	 */
	public Runnable flingAction = new Runnable() {
		@Override
		public void run() {
			EpubReaderItem readView = readViews.get(flingIndex);
			if(readView==null){
				// No view under flingIndex means the end view is being flung; it keeps moving
				// until the end view cannot scroll or is at its top.
				if(endView!=null&&Math.abs(speedY)>2){
					if (speedY > 0) {
						speedY -= 2;
						if(endView.stopScroll){
							flingEnd(speedY);
						}else if(readSetting.pageTransition==0&&endView.getScrollY() <= 0){
							flingEnd(speedY);
						}else{
							int y = (int) (endView.getScrollY()-speedY);
							endView.onOverScrolled(0, y, false, false);
						}
					} else {
						speedY += 2;
						if(endView.stopScroll){
							flingEnd(speedY);
						}else {
							int y = (int) (endView.getScrollY()-speedY);
							endView.onOverScrolled(0, y, false, false);
						}
					}
					postDelayed(this, 10);
				}
			}else if(readView!=null&&readView.isLoadEnd()){
				// Inside a loaded chapter, the view scrolls itself until it hits a chapter edge
				// (stopScroll, top in scroll mode, or bottom), then flingChap moves the chapter
				// views instead.
				if(Math.abs(speedY)>2){
					if (speedY > 0) {
						speedY -= 2;
						if(readView.stopScroll){
							flingChap(flingIndex, speedX, speedY);
						}else if(readSetting.pageTransition==0&&readView.getScrollY() <= 0){
							flingChap(flingIndex, speedX, speedY);
						}else{
							int y = (int) (readView.getScrollY()-speedY);
							readView.onOverScrolled(0, y, false, false);
						}
					} else {
						speedY += 2;
						if(readView.stopScroll){
							flingChap(flingIndex, speedX, speedY);
						}else if(readSetting.pageTransition==0&&readView.isScrollBottom()){
							flingChap(flingIndex, speedX, speedY);
						}else {
							int y = (int) (readView.getScrollY()-speedY);
							readView.onOverScrolled(0, y, false, false);
						}
					}
					postDelayed(this, 10);
					if(!isAnimalToolBar&&toolBarView.getVisibility()==View.VISIBLE){
						hideToolBar();
					}
				} else {
					// Momentum has run out, so the final position is saved.
					mReadListener.saveReadProgress();
				}
			}else{
				mReadListener.saveReadProgress();
			}
		}
	};

	/**
	 * Runs after a chapter change; keeps about five pages of content on the side being read toward
	 * and destroys loaded views further away on the other side.
	 */
	private Runnable recycleChapAction = new Runnable() {
		@Override
		public void run() {
			if(chapList!=null&&chapList.size()>0){
				if(changeAction>0){//回收之前的章节
					recycleBeforeChap(currentReadView, 5);
				}else{//回收之后的章节
					recycleAfterChap(currentReadView, 5);
				}
			}
		}
	};

	/**
	 * All constructors reach initAttr; the chained ones call it again after delegating, which only
	 * recomputes the same values.
	 */
	public EpubReaderOnlineSubChapter(Context context) {
		this(context, null);
		initAttr(context);
	}

	public EpubReaderOnlineSubChapter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initAttr(context);
	}

	public EpubReaderOnlineSubChapter(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAttr(context);
	}

	/**
	 * Measures the screen and derives page sizes and the animation step before any views exist.
	 */
	private void initAttr(Context context) {
		readViews = new SparseArray<EpubReaderItem>();
		screen = ToolsUtil.getScreenPixelsFloat(context);
		screenInt = ToolsUtil.getScreenPixels(context);
		// The extra 32 dp matches the 32 px column gap the paged templates add, so each page step
		// covers one screen plus the gap.
		pageWidth = screen[0] + DensityUtil.dip2px(context, 32.0f);
		pageHeight = screen[1];
		dis = (float)pageWidth / 24.0f;
		mImageLoader = ImageLoader.getInstance();
		startTime = System.currentTimeMillis();
	}

	/**
	 * Moves the end view and the last chapter together while the end view is dragged. They stay
	 * exactly one screen apart, and the end view's margin is clamped to the screen. The progress
	 * display is forced to 100 % afterwards.
	 */
	public void scrollEnd(float distanceX, float distanceY) {
		try {
			int chapIndex = chapList.get(chapList.size() - 1).chapIndex;
			EpubReaderItem endItem = readViews.get(chapIndex);
			if (endItem == null)
				return;
			// Scroll mode, dragging down: the end view moves toward the bottom edge and the last
			// chapter follows one screen above it.
			if (endView != null && readSetting.pageTransition == 0 && distanceY > 0) {
				int top = (int) (endView.topMargin + distanceY);
				if (top > screenInt[1]) {
					top = screenInt[1];
				}
				endView.initLayout(top, 0, screenInt[0], screenInt[1]);
				endItem.setLayout(top - screenInt[1], 0, screenInt[0],
						screenInt[1]);
			} else if (endView != null && readSetting.pageTransition == 0 && distanceY < 0) {
				int top = (int) (endView.topMargin + distanceY);
				if (top < 0) {
					top = 0;
				}
				endView.initLayout(top, 0, screenInt[0], screenInt[1]);
				endItem.setLayout(top - screenInt[1], 0, screenInt[0],
						screenInt[1]);
			} else if (endView != null && readSetting.pageTransition != 0 && distanceX > 0) {
				int left = (int) (endView.leftMargin + distanceX);
				if (left > screenInt[0]) {
					left = screenInt[0];
				}
				endView.initLayout(0, left, screenInt[0], screenInt[1]);
				endItem.setLayout(0, left - screenInt[0], screenInt[0],
						screenInt[1]);
			} else if (endView != null && readSetting.pageTransition != 0 && distanceX < 0) {
				int left = (int) (endView.leftMargin + distanceX);
				// In paged modes, dragging the end view more than a quarter screen to the left
				// opens the comment page instead of moving further.
				if (left < -screenInt[0] / 4) {//几乎拖出来了。
					endView.gotoComment();
					return;
				}
				endView.initLayout(0, left, screenInt[0], screenInt[1]);
				endItem.setLayout(0, left - screenInt[0], screenInt[0],
						screenInt[1]);
			}
			String index = String.format("%.2f", 100f) + "%";
			tv_pageindex.setText(index);
			lower_progress_textview.setText(index);
			book_navigateslider_help.setProgress(book_navigateslider_help.getMax());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the current chapter and the neighbour it borders by one drag step. The neighbour
	 * always sits exactly one screen away, and nothing moves unless the neighbour has loaded.
	 * Example, scroll mode: topMargin 0, drag down 30 px, previous chapter loaded: current moves
	 * to 30, previous to 30 - screen height.
	 */
	public void scrollChap(int chapIndex, float distanceX, float distanceY) {
		try {
			EpubReaderItem pageView = readViews.get(chapIndex);
			// Scroll mode, dragging down. A top margin of 0 or more means the previous chapter is
			// entering from above; a negative margin means the next chapter is already partly
			// shown and is pushed back down.
			if (pageView != null && readSetting.pageTransition == 0 && distanceY > 0) {
				if (pageView.topMargin >= 0) {
					EpubReaderItem lastView = readViews.get(chapIndex - 1);
					if (lastView != null && lastView.isLoadEnd()) {// 已加载到html
						int top = (int) (pageView.topMargin + distanceY);
						if (top > screenInt[1])
							top = screenInt[1];
						pageView.setLayout(top, 0, screenInt[0], screenInt[1]);
						lastView.setLayout(top - screenInt[1], 0, screenInt[0],
								screenInt[1]);
					}
				} else {
					EpubReaderItem nextView = readViews.get(chapIndex + 1);
					if (nextView != null && nextView.isLoadEnd()) {
						int top = (int) (pageView.topMargin + distanceY);
						if (top > 0)
							top = 0;
						pageView.setLayout(top, 0, screenInt[0], screenInt[1]);
						nextView.setLayout(top + screenInt[1], 0, screenInt[0],
								screenInt[1]);
						nextView.overScrolled(0, 0, false, false);
					} else if (chapIndex + 1 > chapList.get(chapList.size() - 1).chapIndex) {// 还没加载到html
						scrollEnd(distanceX, distanceY);
					}
				}
			} else if (pageView != null && readSetting.pageTransition == 0 && distanceY < 0) {
				// Scroll mode, dragging up: the next chapter enters from below, clamped at one
				// full screen, or a partly shown previous chapter is pushed back up.
				if (pageView.topMargin <= 0) {
					EpubReaderItem nextView = readViews.get(chapIndex + 1);
					if (nextView != null && nextView.isLoadEnd()) {
						int top = (int) (pageView.topMargin + distanceY);
						if (top < -screenInt[1])
							top = -screenInt[1];
						pageView.setLayout(top, 0, screenInt[0], screenInt[1]);
						nextView.setLayout(top + screenInt[1], 0, screenInt[0],
								screenInt[1]);
						nextView.overScrolled(0, 0, false, false);
					} else if (chapIndex + 1 > chapList.get(chapList.size() - 1).chapIndex) {
						scrollEnd(distanceX, distanceY);
					}
				} else {
					EpubReaderItem lastView = readViews.get(chapIndex - 1);
					if (lastView != null && lastView.isLoadEnd()) {// 已加载到html
						int top = (int) (pageView.topMargin + distanceY);
						if (top < 0)
							top = 0;
						pageView.setLayout(top, 0, screenInt[0], screenInt[1]);
						lastView.setLayout(top - screenInt[1], 0, screenInt[0],
								screenInt[1]);
					}
				}
			} else if (pageView != null && readSetting.pageTransition == 1 && distanceX > 0) {
				// Slide mode repeats the same four cases horizontally, using left margins and
				// screen width.
				if (pageView.leftMargin >= 0) {
					EpubReaderItem leftView = readViews.get(chapIndex - 1);
					if (leftView != null && leftView.isLoadEnd()) {// 已加载到html
						int left = (int) (pageView.leftMargin + distanceX);
						if (left > screenInt[0])
							left = screenInt[0];
						pageView.setLayout(0, left, screenInt[0], screenInt[1]);
						leftView.setLayout(0, left - screenInt[0], screenInt[0],
								screenInt[1]);
					}
				} else {
					EpubReaderItem nextView = readViews.get(chapIndex + 1);
					if (nextView != null && nextView.isLoadEnd()) {
						int left = (int) (pageView.leftMargin + distanceX);
						if (left > 0)
							left = 0;
						pageView.setLayout(0, left, screenInt[0], screenInt[1]);
						nextView.setLayout(0, left + screenInt[0], screenInt[0],
								screenInt[1]);
					} else if (chapIndex + 1 > chapList.get(chapList.size() - 1).chapIndex) {// 还没加载到html
						scrollEnd(distanceX, distanceY);
					}
				}
			} else if (pageView != null && readSetting.pageTransition == 1 && distanceX < 0) {
				if (pageView.leftMargin <= 0) {
					EpubReaderItem nextView = readViews.get(chapIndex + 1);
					if (nextView != null && nextView.isLoadEnd()) {
						int left = (int) (pageView.leftMargin + distanceX);
						if (left < -screenInt[0])
							left = -screenInt[0];
						pageView.setLayout(0, left, screenInt[0], screenInt[1]);
						nextView.setLayout(0, left + screenInt[0], screenInt[0],
								screenInt[1]);
					} else if (chapIndex + 1 > chapList.get(chapList.size() - 1).chapIndex) {
						scrollEnd(distanceX, distanceY);
					}
				} else {
					EpubReaderItem lastView = readViews.get(chapIndex - 1);
					if (lastView != null && lastView.isLoadEnd()) {// 已加载到html
						int left = (int) (pageView.leftMargin + distanceX);
						if (left < 0)
							left = 0;

						pageView.setLayout(0, left, screenInt[0], screenInt[1]);
						lastView.setLayout(0, left - screenInt[0], screenInt[0],
								screenInt[1]);
					}
				}
			}
			// Any drag that reaches this point hides the toolbar unless its animation is running.
			if (!isAnimalToolBar && toolBarView.getVisibility() == View.VISIBLE)
				hideToolBar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps about five pages of content loaded ahead of and behind the current chapter; does
	 * nothing until the catalogue exists.
	 */
	private Runnable preLoadChapAction = new Runnable() {
		
		@Override
		public void run() {
			if (chapList == null || chapList.size() <= 0)
				return;
			preLoadNextChap(currentReadView,
					5);
			preLoadLastChap(currentReadView,
					5);
		}
	};

	/**
	 * Fling momentum applied to the end view in scroll mode, keeping the last chapter one screen
	 * above it; reaching the bottom hands flingIndex back to the last chapter.
	 */
	private void flingEnd(float velocityY) {
		try {
			int chapIndex = chapList.get(chapList.size() - 1).chapIndex;
			EpubReaderItem endItem = readViews.get(chapIndex);
			if (endItem == null || endView == null)
				return;
			if (readSetting.pageTransition == 0 && velocityY > 0) {
				int top = (int) (endView.topMargin + velocityY);
				// 这里只给个flingIndex值。
				if (top > screenInt[1]) {
					top = screenInt[1];
					flingIndex = chapIndex;
				}
				endView.initLayout(top, 0, screenInt[0], screenInt[1]);
				endItem.setLayout(top - screenInt[1], 0, screenInt[0],
						screenInt[1]);
			} else if (readSetting.pageTransition == 0 && velocityY < 0) {
				int top = (int) (endView.topMargin + velocityY);
				if (top < 0) {
					top = 0;
				}
				endView.initLayout(top, 0, screenInt[0], screenInt[1]);
				endItem.setLayout(top - screenInt[1], 0, screenInt[0],
						screenInt[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true, and shows the purchase dialog unless one is already open, when a movement
	 * toward the next chapter would lead into a paid chapter. It only checks when the catalogue
	 * exists, the chapter view exists and is not flagged stopScroll, and the distance is negative.
	 */
	private boolean checkScrollBuy(int chapIndex, float distanceX) {
		EpubReaderItem pageView = readViews.get(chapIndex);
		if (chapList.size() > 0 && pageView != null && !pageView.stopScroll && distanceX < 0) {
			int nextIndex = chapIndex + 1;
			if (nextIndex <= chapList.get(chapList.size() - 1).chapIndex) {
				int index = getIndexByChap(nextIndex);
				if (index >= mAdapter.getFeeChapIndex()) {
					if (alert == null || !alert.isShowing()) {
						showBuy(null);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks whether a note's text can still be found in a chapter's HTML and, if it moved,
	 * rewrites the note's paragraph and offsets. Returns 1 when located, 2 when not, and 0 when an
	 * error occurs before the stored paragraphs are compared.
	 */
	private int getOriTextBySelection(String text,SelectionEntity selection) {
		Element e = null;
		Elements childEs;
		// 截取失败后返回2，其余异常返回0
		int failCode = 0;
		try {
			e = BookUtil.formatChap(text);
		
		// Answer markers get a "查看答案" button span appended, as the chapter views render them, so
		// paragraph texts match what the reader selected.
		Elements ansTagEs = e.getElementsByClass("AnsTag");
		if(ansTagEs != null && ansTagEs.size() > 0){
			for(int i=0;i<ansTagEs.size();i++){
				ansTagEs.get(i).parent().appendElement("span").attr("class", "BtnShowAnsCon").text("查看答案");
			}
		}
		StringBuffer result = new StringBuffer();
		childEs = e.children();
		//先判断是否可以直接在每个子标签中定位。
		boolean canInNode = 0 <= selection.startP && selection.endP < childEs.size() && selection.startP <= selection.endP;
		
		// First try the stored paragraph range directly. Any of three comparisons succeeding
		// returns 1: exact, ignoring line breaks, or ignoring spaces.
		if (canInNode) {
			for (int i = selection.startP; i <= selection.endP; i++) {
				String itemStr = childEs.get(i).text();
				int start = 0;
				int end = itemStr.length();
				if (i == selection.startP)
					start = selection.start;
				if (i == selection.endP)
					end = selection.end;
				try {
					itemStr = itemStr.substring(start, end);
				} catch (Exception e2) {
					failCode = 2;
					break;
				}
				result.append(itemStr);
			}
			// 只要有一种匹配成立，就可以直接定位。
			if (result.toString().contains(selection.text)
					|| (result.toString().replace("\r", "")
							.replace("\n", "")
							.contains(selection.text.replace("\r", "")
									.replace("\n", "")))
					|| (result.toString().replace(" ", "")
							.contains(selection.text.replace(" ", ""))))
				return 1;
		}
		} catch (Exception e1) {
			e1.printStackTrace();
			return failCode;
		}
		try {
		// Only when the whole chapter contains the text is the wider search run; otherwise 2 is
		// returned.
		if (e.text().contains(selection.text) || (e.text()
						.replace("\r", "").replace("\n", "")
						.contains(selection.text.replace("\r", "")
								.replace("\n", "")))
						|| (e.text()
								.replace(" ", "")
								.contains(selection.text.replace(" ",
										"")))) {
			String tempStr = "";
			// 先拼接选区所在段落的文字。
			if (selection.endP < childEs.size() && selection.startP >= 0){
				for (int i = selection.startP; i <= selection.endP; i++) {
					tempStr += childEs.get(i).text();
				}
			}
			// Grows the search window one paragraph at a time around the stored range. Example:
			// startP 4, endP 5, 10 paragraphs: limit max(4, 5) × 2 = 10; odd rounds prepend
			// paragraphs 3, 2, …, even rounds append 6, 7, …; rounds off either end are skipped.
			int cycTimes = Math.max(selection.startP, childEs.size()
					- selection.endP) * 2;
			int START_INDEX = -1;
			SelectionEntity temp = null;
			int lastStartP = selection.startP;
			int lastEndP = selection.endP;
			while (START_INDEX < cycTimes) {
				START_INDEX++;
				int endPIndex = lastEndP;
				int startPIndex = lastStartP;
				if (START_INDEX > 0 && START_INDEX % 2 == 0 ) {
					endPIndex = selection.endP
							+ (int) Math.ceil(START_INDEX / 2f);
					if (0 <= endPIndex && endPIndex < childEs.size()) {
						tempStr += childEs.get(endPIndex).text();
					} else {// 如果有一侧超越边界了，这一轮就跳过。
						continue;
					}
				}
				if (START_INDEX > 0 && START_INDEX % 2 == 1 ) {
					startPIndex = selection.startP
							- (int) Math.ceil(START_INDEX / 2f);
					if (0 <= startPIndex && startPIndex < childEs.size()) {
						tempStr = childEs.get(startPIndex).text() + tempStr;
					} else {// 如果有一侧超越边界了，这一轮就跳过。
						continue;
					}
				}
				lastStartP = startPIndex;
				lastEndP = endPIndex;
				// 到了这里，至少startPIndex,endPIndex当前索引肯定是在childEs的正常范围内。
				// 先精确匹配，匹配不上再去掉空格和\r\n后匹配。

				int start = 0;
				String tempChap = tempStr;
				String tempSelect = selection.text;
				boolean needReplace = false;
				// Exact matching is tried first; if the window lacks the exact text, both sides
				// drop line breaks and spaces and findNoteInChap is told to map offsets back to
				// the original text.
				if(tempStr.indexOf(selection.text) < 0){
					tempChap = tempStr.replace("\r", "").replace("\n", "").replace(" ", "");
					tempSelect = selection.text.replace("\r", "").replace("\n", "").replace(" ", "");
					needReplace = true;
				}
				
				
				// Every occurrence in the window is tried. tempChap is cut after each hit and
				// start tracks the cut, so offsets stay relative to the whole window.
				while(tempChap.indexOf(tempSelect) >= 0){
					int cStart = tempChap.indexOf(tempSelect);
					int cEnd = tempChap.indexOf(tempSelect) + tempSelect.length();
					SelectionEntity tempEntity = findNoteInChap(
							selection, childEs, start
									+ cStart, start
									+ cEnd, lastStartP,
							lastEndP, needReplace);
					tempChap = tempChap.substring(cEnd);
					
					if(tempEntity != null){
						// An occurrence at exactly the stored offsets ends the search at once;
						// otherwise comPileIndex keeps the candidate closest to the stored
						// position.
						if (tempEntity.start == selection.start
								&& tempEntity.end == selection.end) {
							temp = tempEntity;
							START_INDEX = cycTimes;
							break;
						}
						temp = comPileIndex(tempEntity, selection, temp) ? tempEntity
										: temp;
						
					}
					start += cEnd;
				}
				

			}
			// The closest candidate found overwrites the note's position and counts as located.
			if (temp != null) {
				selection.startP = temp.startP;
				selection.endP = temp.endP;
				selection.start = temp.start;
				selection.end = temp.end;
				return 1;
			} else {
				return 2;
			}
		}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return 2;
	}

	/**
	 * Keeps one open history record per chapter file. Chapters sharing a file count as one;
	 * switching to another file stamps the end time, stores the old record and opens a new one. An
	 * unknown chapter index does nothing.
	 */
	private void startBookHistory(int chapIndex){
		try {
			ChapOnlineEntity chap = getChapByIndex(chapIndex);
			if (chap == null)
				return;
			if (tempEntity == null) {
				tempEntity = new HistoryEntity(bookId, 1,
						ToolsUtil.getFileName(chap.url), chap.title,
						SharedUtil.getFriendId(mContext),
						System.currentTimeMillis());
			} else {
				if (tempEntity.chapId.equals(ToolsUtil
						.getFileName(chap.url))) {
					return;
				} else {
					tempEntity.endTime = System.currentTimeMillis();
					ToolsUtil.addHistory(mContext, tempEntity);

					tempEntity = new HistoryEntity(bookId, 1,
							ToolsUtil.getFileName(chap.url),
							chap.title,
							SharedUtil.getFriendId(mContext),
							System.currentTimeMillis());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把不属于安全域名的链接替换为其文字。
	 */
	private String replaceLink(Element e,String chap){
		// Strips links the stored domain list does not cover: every anchor with an absolute URL
		// that contains none of the listed domains has its HTML replaced by its text in chap.
		// Relative links and listed domains stay. Any failure returns the string as modified so
		// far.
		Elements linkes;
		try {
			linkes = e.getElementsByTag("a");
			if(linkes == null || linkes.size() == 0)
				return chap;
			
			ArrayList<String> domains = ParserJson.GetEbookReaderSecurityDomain(SharedUtil.getLocalJson(mContext, URL.GetEbookReaderSecurityDomain));
			for(int i=0;i<linkes.size();i++){
				try {
					String link = linkes.get(i).attr("href");
					if(ToolsUtil.isURL(link)){
						boolean isApprove = true;
						for(int j=0;j<domains.size();j++){
							if(link.contains(domains.get(j))){
								isApprove = false;
								break;
							}
						}
						// isApprove stays true only when no listed domain matched, so true here
						// means the link gets flattened.
						if(isApprove){
							chap = chap.replace(linkes.get(i).outerHtml(), linkes.get(i).text());
						}
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return chap;
	}

    /**
     * Carries fling momentum across chapter boundaries in scroll mode by moving two views one
     * screen apart. When the current view leaves the screen completely, flingIndex moves to the
     * neighbour so the next tick continues there. Flings into paid chapters stop at
     * checkScrollBuy.
     */
    public void flingChap(int index, float px, float nextPx) {
        try {
            if (checkScrollBuy(index, nextPx)) {
                return;
            }

            EpubReaderItem thisInfo = readViews.get(index);

            // Moving down: a non-negative top margin pulls the previous chapter in from above;
            // otherwise a partly shown next chapter is pushed back, clamped at 0.
            if (thisInfo != null && readSetting.pageTransition == 0 && nextPx > 0) {
                if (thisInfo.topMargin >= 0) {
                    EpubReaderItem nextInfo = readViews.get(index - 1);
                    if (nextInfo != null) {
                        int thisTop = (int) (thisInfo.topMargin + nextPx);
                        if (thisTop > screenInt[1]) {
                            thisTop = screenInt[1];
                            flingIndex--;
                        }
                        int nextTop = thisTop - screenInt[1];
                        thisInfo.setLayout(thisTop, 0, screenInt[0], screenInt[1]);
                        nextInfo.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    }
                } else {
                    EpubReaderItem nextInfo = readViews.get(index + 1);
                    if (nextInfo != null) {
                        int thisTop = (int) (thisInfo.topMargin + nextPx);
                        if (thisTop > 0) {
                            thisTop = 0;
                        }
                        int nextTop = screenInt[1] + thisTop;
                        thisInfo.setLayout(thisTop, 0, screenInt[0], screenInt[1]);
                        nextInfo.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    } else {
                        // No next view: within the catalogue it simply waits for loading; after
                        // the last chapter the end view takes the fling.
                        if ((thisInfo.getChapIndex()+1) <= chapList.get(chapList.size() - 1).chapIndex) {

                        } else {
                            flingEnd(nextPx);
                        }
                    }
                }
            } else if (thisInfo != null && readSetting.pageTransition == 0 && nextPx < 0) {
                if (thisInfo.topMargin <= 0) {
                    EpubReaderItem nextInfo = readViews.get(index + 1);
                    if (nextInfo != null) {
                        int thisTop = (int) (thisInfo.topMargin + nextPx);
                        if (thisTop < -screenInt[1]) {
                            thisTop = -screenInt[1];
                            flingIndex++;
                        }
                        int nextTop = screenInt[1] + thisTop;
                        thisInfo.setLayout(thisTop, 0, screenInt[0], screenInt[1]);
                        nextInfo.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    } else {
                        if ((thisInfo.getChapIndex()+1) <= chapList.get(chapList.size() - 1).chapIndex) {

                        } else {
                            flingEnd(nextPx);
                        }
                    }
                } else {
                    EpubReaderItem nextInfo = readViews.get(index - 1);
                    if (nextInfo != null) {
                        int thisTop = (int) (thisInfo.topMargin + nextPx);
                        if (thisTop < 0) {
                            thisTop = 0;
                        }
                        int nextTop = thisTop - screenInt[1];
                        thisInfo.setLayout(thisTop, 0, screenInt[0], screenInt[1]);
                        nextInfo.setLayout(nextTop, 0, screenInt[0], screenInt[1]);
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * One settle step for the end view in paged modes; returns true when done. At or past half the
     * screen to the right it slides out right, showing the last chapter again; between 0 and half
     * it slides back to 0; a negative margin moves right toward 0. With no end view or last
     * chapter there is nothing to move, so it reports done.
     */
    private boolean fullPageEnd() {
        try {
            int index = chapList.get(chapList.size() - 1).chapIndex;
            EpubReaderItem thisInfo = readViews.get(index);
            if (thisInfo != null && endView != null) {
                boolean isPageFinish = false;

                if (endView.leftMargin >= screenInt[0] / 2) {
                    int thisLeftMargin = (int) (endView.leftMargin + dis);
                    if (thisLeftMargin > screenInt[0]) {
                        thisLeftMargin = screenInt[0];
                        isPageFinish = true;
                    }
                    int nextLeftMargin = (thisLeftMargin - screenInt[0]);
                    endView.initLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    thisInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } else if (endView.leftMargin > 0 && endView.leftMargin < screenInt[0] / 2) {
                    int thisLeftMargin = (int) (endView.leftMargin - dis);
                    if (thisLeftMargin < 0) {
                        thisLeftMargin = 0;
                        isPageFinish = true;
                    }
                    int nextLeftMargin = thisLeftMargin - screenInt[0];
                    endView.initLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    thisInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } else if (endView.leftMargin < 0) {
                    int thisLeftMargin = (int) (endView.leftMargin + dis);
                    if (thisLeftMargin > 0) {
                        thisLeftMargin = 0;
                        isPageFinish = true;
                    }
                    int nextLeftMargin = thisLeftMargin - screenInt[0];
                    endView.initLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    thisInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                }
                return isPageFinish;
            } else {
                return true;
            }
        } catch (Exception e) {e.printStackTrace();return true;}
    }

    /**
     * One settle step at a chapter boundary in paged modes; returns true when done. Example, width
     * 1080: margin 600 (half or more) slides right to 1080, previous chapter fully in; 300 slides
     * back to 0; -300 returns to 0; -600 slides left to -1080, next chapter fully in.
     */
    private boolean fullPageChap(EpubReaderItem thisInfo) {
        try {
            boolean isPageFinish = false;
            if (thisInfo.leftMargin >= screenInt[0] / 2) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()-1);
                int thisLeftMargin = (int) (thisInfo.leftMargin + dis);
                if (thisLeftMargin > screenInt[0]) {
                    thisLeftMargin = screenInt[0];
                    isPageFinish = true;
                }
                int nextLeftMargin = thisLeftMargin - screenInt[0];
                thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
            } else if (thisInfo.leftMargin > 0 && thisInfo.leftMargin < screenInt[0] / 2) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()-1);
                int thisLeftMargin = (int) (thisInfo.leftMargin - dis);
                if (thisLeftMargin < 0) {
                    thisLeftMargin = 0;
                    isPageFinish = true;
                }
                int nextLeftMargin = thisLeftMargin - screenInt[0];
                thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
            } else if (thisInfo.leftMargin < 0 && thisInfo.leftMargin > -screenInt[0] / 2) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()+1);
                if (nextInfo != null) {
                    int thisLeftMargin = (int) (thisInfo.leftMargin + dis);
                    if (thisLeftMargin > 0) {
                        thisLeftMargin = 0;
                        isPageFinish = true;
                    }
                    int nextLeftMargin = screenInt[0] + thisLeftMargin;
                    thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } else {
                    // No next view inside the catalogue means it is still loading and this tick
                    // does nothing; after the last chapter the end view settles instead.
                    if ((thisInfo.getChapIndex()+1) <= chapList.get(chapList.size() - 1).chapIndex) {

                    } else {
                        isPageFinish = fullPageEnd();
                    }
                }
            } else if (thisInfo.leftMargin <= -screenInt[0] / 2) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()+1);
                if (nextInfo != null) {
                    int thisLeftMargin = (int) (thisInfo.leftMargin - dis);
                    if (thisLeftMargin < -screenInt[0]) {
                        thisLeftMargin = -screenInt[0];
                        isPageFinish = true;
                    }
                    int nextLeftMargin = screenInt[0] + thisLeftMargin;
                    thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } else {
                    if ((thisInfo.getChapIndex()+1) <= chapList.get(chapList.size() - 1).chapIndex) {

                    } else {
                        isPageFinish = fullPageEnd();
                    }
                }
            }
            return isPageFinish;
        } catch (Exception e) {e.printStackTrace();return true;}
    }

    /**
     * Forward-only page step at a boundary: a positive margin (previous chapter showing) slides
     * back to 0, a negative one slides left until the next chapter fills the screen; a margin of
     * exactly 0 is treated as not done.
     */
    private boolean fullPageChapNext(EpubReaderItem thisInfo) {
        try {
            boolean isPageFinish = false;

            if (thisInfo.leftMargin > 0) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()-1);
                int thisLeftMargin = (int) (thisInfo.leftMargin - dis);
                if (thisLeftMargin < 0) {
                    thisLeftMargin = 0;
                    isPageFinish = true;
                }
                int nextLeftMargin = thisLeftMargin - screenInt[0];
                thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
            } else if (thisInfo.leftMargin < 0) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()+1);
                if (nextInfo != null) {
                    int thisLeftMargin = (int) (thisInfo.leftMargin - dis);
                    if (thisLeftMargin < -screenInt[0]) {
                        thisLeftMargin = -screenInt[0];
                        isPageFinish = true;
                    }
                    int nextLeftMargin = screenInt[0] + thisLeftMargin;
                    thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } else {
                    if ((thisInfo.getChapIndex()+1) <= chapList.get(chapList.size() - 1).chapIndex) {

                    } else {
                        isPageFinish = fullPageEndNext();
                    }
                }

            }
            return isPageFinish;
        } catch (Exception e) {e.printStackTrace();return true;}
    }

    /**
     * Forward step for the end view: slides left until its margin reaches 0, keeping the last
     * chapter one screen to its left.
     */
    private boolean fullPageEndNext() {
        try {
            int index = chapList.get(chapList.size() - 1).chapIndex;
            EpubReaderItem thisInfo = readViews.get(index);
            if (thisInfo != null && endView != null) {
                boolean isPageFinish = false;
                int thisLeftMargin = (int) (endView.leftMargin - dis);
                if (thisLeftMargin < 0) {
                    thisLeftMargin = 0;
                    isPageFinish = true;
                }
                int nextLeftMargin = thisLeftMargin - screenInt[0];
                endView.initLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                thisInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                return isPageFinish;
            } else {
                return true;
            }
        } catch (Exception e) {e.printStackTrace();return true;}
    }

    /**
     * Backward step for the end view: slides right until it is a full screen off, bringing the
     * last chapter back.
     */
    private boolean fullPageEndLast() {
        try {
            int index = chapList.get(chapList.size() - 1).chapIndex;
            EpubReaderItem thisInfo = readViews.get(index);
            if (thisInfo != null && endView != null) {
                boolean isPageFinish = false;
                int thisLeftMargin = (int) (endView.leftMargin + dis);
                if (thisLeftMargin > screenInt[0]) {
                    thisLeftMargin = screenInt[0];
                    isPageFinish = true;
                }
                int nextLeftMargin = thisLeftMargin - screenInt[0];
                endView.initLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                thisInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                return isPageFinish;
            } else {
                return true;
            }
        } catch (Exception e) {e.printStackTrace();return true;}
    }

    /**
     * Backward-only step at a boundary; a layout failure on a missing neighbour is ignored, but
     * the computed completion is still returned. A margin of exactly 0 reports not done.
     */
    private boolean fullPageChapLast(EpubReaderItem thisInfo) {
        try {
            if (thisInfo.leftMargin > 0) {
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()-1);
                boolean isPageFinish = false;
                int thisLeftMargin = (int) (thisInfo.leftMargin + dis);
                if (thisLeftMargin > screenInt[0]) {
                    thisLeftMargin = screenInt[0];
                    isPageFinish = true;
                }
                try {
                    int nextLeftMargin = thisLeftMargin - screenInt[0];
                    thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } catch (Exception e) {
                    // a failed layout still reports the computed result
                }
                return isPageFinish;
            } else if (thisInfo.leftMargin < 0) {
                boolean isPageFinish = false;
                EpubReaderItem nextInfo = readViews.get(thisInfo.getChapIndex()+1);
                int thisLeftMargin = (int) (thisInfo.leftMargin + dis);
                if (thisLeftMargin > 0) {
                    thisLeftMargin = 0;
                    isPageFinish = true;
                }
                try {
                    int nextLeftMargin = screenInt[0] + thisLeftMargin;
                    thisInfo.setLayout(0, thisLeftMargin, screenInt[0], screenInt[1]);
                    nextInfo.setLayout(0, nextLeftMargin, screenInt[0], screenInt[1]);
                } catch (Exception e) {
                    // a failed layout still reports the computed result
                }
                return isPageFinish;
            } else {
                return false;
            }
        } catch (Exception e) {return false;}
    }

    /**
     * Updates the book and section titles in the page info bar and toolbar, hides the section
     * label when empty, and moves the study history to this chapter.
     */
    private void setCurrentChapInfo(int currentIndex) {
        try {
            String[] info = getTitleInfo(currentIndex);
            tv_bookname.setText("" + info[0]);
            tv_chaptername.setText("" + info[1]);
            tv_title_info_chap.setText("" + info[0]);
            tv_title_info_section.setText("" + info[1]);

            if (TextUtils.isEmpty(info[1])) {
                tv_title_info_section.setVisibility(View.GONE);
            } else {
                tv_title_info_section.setVisibility(View.VISIBLE);
            }
            startBookHistory(currentIndex);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Returns {parent title, section title} for a chapter. The cover gives {"封面", ""}; a top-level
     * entry gives its own title and an empty section; an unknown index gives two empty strings.
     */
    private String[] getTitleInfo(int index) {
        String[] info = {"", ""};
        try {
            if (index < 0) {
                info[0] = "封面";
                return info;
            }

            int temIndex = 0;
            ChapOnlineEntity chapInfo = null;
            for (int i = 0; i < chapList.size(); i++) {
                if (index == chapList.get(i).chapIndex) {
                    temIndex = i;
                    chapInfo = chapList.get(i);
                    break;
                }
            }

            if (chapInfo != null) {
                // For a nested entry the section is its own title, and the parent is the nearest
                // earlier entry with a lower level; a top-level entry stops the walk. Example: A
                // (level 1), B (level 2), C (level 3): for C the section is C and the parent is B.
                if (chapInfo.lever > 1) {
                    int currentLever = chapInfo.lever;
                    info[1] = chapInfo.title;
                    for (int i = temIndex; i > 0; i--) {
                        temIndex--;
                        chapInfo = chapList.get(temIndex);
                        if (chapInfo.lever < currentLever) {
                            info[0] = chapInfo.title;
                            break;
                        }
                        if (chapInfo.lever <= 1) {
                            break;
                        }
                    }
                } else {
                    info[0] = chapInfo.title;
                }
            }
        } catch (Exception e) {e.printStackTrace();}
        return info;
    }

    /**
     *
     * @param context   context
     * @param bookPath  本地书籍路径
     * @param bookId    bookId
     * @param coverUrl  封面路径
     */
    public void setBookInfo(Activity context, String bookPath, String bookId, BookBean bookBean, String coverUrl, ReadSettingEntity readSetting) {
        // Stores the book identity and settings. In app mode the passed settings are replaced by
        // defaults, so setAPPMakePlat must be called before this.
        this.mContext = context;
        this.bookDir = bookPath;
        this.bookBean = bookBean;
        this.bookId = bookId;
        this.coverUrl = coverUrl;
        this.readSetting = readSetting;
        if (isApp) {
            this.readSetting = new ReadSettingEntity();
        }
    }

    /**初始化翻页动画*/
    @SuppressWarnings("deprecation")
    public void initPageFlip(Activity context){
        // Creates the curl view and its callbacks. The callbacks supply page bitmaps from chapter
        // views, decide free, first and last pages, and keep the real chapter views in step when a
        // curl finishes. Most return at once outside curl mode.
        mFlipAnimationView = new PageFlipViewNew(context, new PageFlipViewNew.ActivityCallBack() {
            @Override
            public void getBitmap(final int position, int page, int chapPage, int chapIndex) {
                if(readSetting.pageTransition!=2){
                    return;
                }
                EpubReaderItem nreadView = null;
                // Chooses the view to capture: page 0 at position 0 comes from the previous
                // chapter's last page, a page past the chapter end at position 2 from the next
                // chapter if it exists, anything else from this chapter.
                if(page < 1 && chapIndex >= 0 && position == 0) {//取上一章最后一页
                    nreadView = readViews.get(chapIndex - 1);
                } else if(page > chapPage) {
                    if(getChapByIndex(chapIndex + 1) != null && position == 2) {//取下一章的首页
                        nreadView = readViews.get(chapIndex + 1);
                    } else {
                        nreadView = readViews.get(chapIndex);
                    }
                } else {
                    nreadView = readViews.get(chapIndex);
                }
                // A missing, unloaded or still-drawing view gets a null bitmap 10 ms later so the
                // curl view asks again; after 10 tries while drawing it captures anyway.
                if(nreadView==null||!nreadView.isLoadEnd()||(nreadView.isDrawing && nreadView.drawingCount<10)){
                    if (nreadView!=null) {
                        nreadView.drawingCount++;
                    }
                    EpubReaderOnlineSubChapter.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFlipAnimationView.setPageBitmap(position, null,null);
                        }
                    }, 10);
                    return;
                }
                nreadView.drawingCount = 0;
                Bitmap bitmap = getCurrentBitmap(nreadView,chapIndex, page - 1);
                String[] text = getCurrentText(nreadView,chapIndex, page);
                mFlipAnimationView.setPageBitmap(position, bitmap,text);
            }

            // Curl finished: the cached bitmap covers the swap for a moment while the real chapter
            // view is moved back to the screen.
            @Override
            public void hideFlip() {
                if(readSetting.pageTransition!=2){
                    return;
                }
                if (pageInfoView.getVisibility()==View.GONE) {
                    pageInfoView.setVisibility(View.VISIBLE);
                }
                showFlipCache();
                currentReadView.setLayout(0, 0, screenInt[0], screenInt[1]);
            }

            // Curl starting: the real chapter view is moved one screen down, out of sight, and the
            // info bars, toolbar, selection and music button are hidden, so only the curl view
            // shows.
            @Override
            public void showFlip() {
                if(readSetting.pageTransition!=2){
                    return;
                }
                currentReadView.setLayout(screenInt[1], 0, screenInt[0], screenInt[1]);
                if (pageInfoView.getVisibility()==View.VISIBLE) {
                    pageInfoView.setVisibility(View.GONE);
                }
                if (toolBarView.getVisibility()==View.VISIBLE) {
                    bottomToolBar.clearAnimation();
                    topToolBar.clearAnimation();
                    ReadModeButton.clearAnimation();
                    toolBarView.setVisibility(View.GONE);
                }
                // 关闭划词翻译
                if (selectionWindow.isShow()) {
                    selectionWindow.getLayout().setVisibility(GONE);
                    selectionWindow.closeSelection();
                }
                bgMusic.hideMusic();
            }

            // Turning past the last page of a chapter whose successor is paid is refused and
            // offers the purchase dialog, unless one is already open.
            @Override
            public boolean isFreePage(int position, int nextPage, int chapPage) {
                if(getIndexByChap(position + 1) >= mAdapter.getFeeChapIndex()  && nextPage >= chapPage) {
                    if(alert != null && alert.isShowing()){

                    }else{
                        EpubReaderOnlineSubChapter.this.showBuy(null);
                    }
                    return false;
                }
                return true;
            }

            // The last page of a chapter with no successor is the end of the book.
            @Override
            public boolean isLastPage(int position, int nextPage, int chapPage) {
                return nextPage >= chapPage && getChapByIndex(position + 1) == null;
            }

            // Shows the page a curl landed on in the real chapter views. Page 0 or less means the
            // previous chapter's last page; past the chapter's last page means the next chapter's
            // first page; then the other view is pushed one screen aside and progress is saved.
            @SuppressWarnings("deprecation")
            @Override
            public void gotoPage(int position,int slipPage,int chapPage) {
                try {
                    if(readSetting.pageTransition!=2){
                        return;
                    }
                    if (pageInfoView.getVisibility()==View.GONE) {
                        pageInfoView.setVisibility(View.VISIBLE);
                    }
                    showFlipCache();
                    EpubReaderItem readView = readViews.get(position);
                    if(slipPage <= 0) { //显示上一章的最后一页
                        EpubReaderItem epubReaderItem = readViews.get(position - 1);
                        int chapPage2 = Math.round(epubReaderItem.getTotalW() / pageWidth);
                        mFlipAnimationView.setPageInfo(position - 1, chapPage2, chapPage2);
                        epubReaderItem.scrolltoPage(chapPage2 - 1);
                        epubReaderItem.setLayout(0, 0, screenInt[0], screenInt[1]);
                        readView.setLayout(0, screenInt[0], screenInt[0], screenInt[1]);
                    }else if (slipPage > chapPage) { //显示下一章的第一页
                        EpubReaderItem epubReaderItem = readViews.get(position + 1);
                        int chapPage2 = Math.round(epubReaderItem.getTotalW() / pageWidth);
                        mFlipAnimationView.setPageInfo(position + 1, 1, chapPage2);
                        epubReaderItem.scrolltoPage(0);
                        epubReaderItem.setLayout(0, 0, screenInt[0], screenInt[1]);
                        readView.setLayout(0, -screenInt[0], screenInt[0], screenInt[1]);
                    }else{
                        readView.scrolltoPage(slipPage -1);
                        readView.setLayout(0, 0, screenInt[0], screenInt[1]);
                    }
                    Logger.e("gotoPage", "仿真翻页gotoPage"+ position + "章" + slipPage +"页");
                    mReadListener.saveReadProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Page-number text colour for the curl view, light in night mode and translucent dark
            // otherwise.
            @Override
            public int getTextColor() {
                return readSetting.isNight?night_color_text2:textClolor_88000000;
            }

            // Only page 1 or earlier of the cover counts as the first page of the book.
            @Override
            public boolean isFirstPage(int position, int nextPage) {
                return nextPage <= 1 && position==-1;
            }
        });
        // Added at the top of the current child order so it can cover the chapter views while
        // curling.
        addView(mFlipAnimationView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows a snapshot of the curl view for 200 ms over the area so the switch to the real view
     * does not flash, then clears it; the music button comes back either way.
     */
    private void showFlipCache() {
        try {
            Bitmap bitmap = mFlipAnimationView.getCurrentBitmap();
            if (bitmap!=null&&!bitmap.isRecycled()) {
                Logger.e("", "showFlipCache防止闪烁");
                cacheView.setImageBitmap(bitmap);
                cacheView.setVisibility(View.VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cacheView.setImageResource(R.drawable.transparent);
                        cacheView.setVisibility(View.GONE);
                    }
                }, 200);
            }
            bgMusic.showMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前章第page页的标题和页码等信息
     */
    private String[] getCurrentText(EpubReaderItem readView, int position, int page) {
        // Builds {"page/total", parent title, section title}. The total is rounded up, e.g. width
        // 5880 over pageWidth 1176 gives 5. A view from an earlier chapter than position is
        // labelled with its last page, a later one with page 1.
        String[] text = {"","",""};
        int chapPage = (int) Math.ceil(readView.getTotalW() / pageWidth);
        if (readView.getChapIndex()<position) {
            //新的章节旧的页号
            text[0] = chapPage + "/" + chapPage;
        }else if (readView.getChapIndex()>position) {
            //旧的章节新的页号
            text[0] = "1" + "/" + chapPage;
        }else {
            //旧的章节旧的页号
            text[0] = page + "/" + chapPage;
        }
        String[] titleInfo = getTitleInfo(readView.getChapIndex());
        text[1] = titleInfo[0];
        text[2] = titleInfo[1];
        return text;
    }

    /**
     * 获取当前章第page页的截图
     */
    private Bitmap getCurrentBitmap(EpubReaderItem readView, int position,int page) {
        Bitmap bitmap = null;
        try {
            // RGB_565 halves memory compared with full colour; the bitmap is screen sized.
            bitmap = Bitmap.createBitmap((int)screen[0], (int)screen[1], Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            if (readView.getChapIndex()<position) {
                //新的章节旧的页号,显示最后一页
                page = (int) Math.ceil(readView.getTotalW() / pageWidth) -1;
            }else if (readView.getChapIndex()>position) {
                //旧的章节新的页号,显示第1页
                page = 0;
            }
            // Page n is drawn by shifting the canvas left n page widths; page -1 is the
            // scroll-mode case and shifts up by the view's scroll offset instead.
            if (page>=0) {
                canvas.translate(-page*pageWidth, 0);
            } else if (page==-1) {
                canvas.translate(0, -readView.getScrollY());
            }
            readView.draw(canvas);
            Logger.e("", "获取第" +readView.getChapIndex()+"章第"+(page+1)+"页的截图");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Creates the cover view at the origin and makes it current; it becomes the starting point
     * before the catalogue is known.
     */
    public void initCover(final Activity mContext) {
        currentReadView = loadCover(null,0,0);
    }

    /**
     * Swaps a local cover file into the cover view once it has been downloaded; nothing happens
     * without a cover view or path.
     */
    public void setCoverPath(final String coverLocal){
        final EpubReaderItem coverView = readViews.get(-1);
        if(coverView != null && !TextUtils.isEmpty(coverLocal)){
            post(new Runnable() {
                @Override
                public void run() {
                    coverView.replaceCoverUrl("file://" + coverLocal);
                }
            });
        }
    }

    /**
     * 加载封面页
     */
    @SuppressWarnings("deprecation")
    public EpubReaderItem loadCover(final EpubReaderItem view1, int x, int y) {
        // Loads or reuses the cover view under index -1. The cover image comes from the book's
        // downloaded file, else the image loader's disc cache, else the bundled default.
        EpubReaderItem view = view1;
        String imgUrl = "file:///android_res/drawable/book_default.png";
        if (!TextUtils.isEmpty(coverUrl)) {
            String bookLocalPath = ToolsUtil.checkBookFileDown(mContext, coverUrl, bookId);
            if (TextUtils.isEmpty(bookLocalPath)) {
                File cachefile =  ImageLoader.getInstance().getDiscCache().get(coverUrl);
                if (cachefile.exists() && cachefile.length() > 0)
                    imgUrl = "file://" + cachefile.getAbsolutePath();
            } else {
                imgUrl = "file://" + bookLocalPath;
            }
        }
        if (view1 == null) {
            view = new EpubReaderItem(mContext,-1,0);
            view.setReadViewListener(mReadListener);
            view.initLayout(x, y, screenInt[0], screenInt[1]);
            // Index 1 places the view low in the child order, beneath overlay views appended later
            // by loadTools.
            addView(view, 1);
        } else {
            view.resetView(-1,0);
            view.initLayout(x, y, screenInt[0], screenInt[1]);
        }
        readViews.put(-1, view);
        String bodyHtml = ToolsUtil.readAsset(mContext.getResources().getAssets(), "read/muban_cover.html");
        // Style sheets are pointed at a downloaded local copy; offline without one, the copy
        // bundled in the assets is used; online without one, the remote link is left in place.
        String fileM = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.MArt);
        if (!TextUtils.isEmpty(fileM)) {
            bodyHtml = bodyHtml.replace(URL.MArt,"file://"+fileM);
        } else if(!HttpUtil.checkNet(mContext)) {
            fileM = ToolsUtil.copyAssetCSSFile(mContext,URL.MArt, "css/M-Art.css");
            bodyHtml = bodyHtml.replace(URL.MArt,"file://"+fileM);
        }
        String styleCss = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.STYLESHEET);
        if (!TextUtils.isEmpty(styleCss)) {
            bodyHtml = bodyHtml.replace(URL.STYLESHEET,"file://"+styleCss);
        } else if(!HttpUtil.checkNet(mContext)) {
            styleCss = ToolsUtil.copyAssetCSSFile(mContext,URL.STYLESHEET, "css/stylesheet.css");
            bodyHtml = bodyHtml.replace(URL.STYLESHEET,"file://"+styleCss);
        }
        // The cover is fitted into the screen minus a 40 dp bar at a fixed width-to-height ratio.
        // Example 360 × 640 dp: 360 / 600 = 0.6 is below the ratio, so height becomes 509, top
        // margin (600 - 509) / 2 = 45, left margin 0.
        float ratio = 0.70640177f;//图片宽高比
        int imgWidth = DensityUtil.px2dip(mContext, screen[0]);//图片宽度
        int imgHeight = DensityUtil.px2dip(mContext, screen[1])-40;//图片高度
        if ((float)imgWidth/(float)imgHeight > ratio) {
            imgWidth = (int) ((float)imgHeight*ratio);
        } else {
            imgHeight = (int) ((float)imgWidth/ratio);
        }
        int imgTop = (DensityUtil.px2dip(mContext, screen[1])-40-imgHeight)/2;
        int imgLeft = (DensityUtil.px2dip(mContext, screen[0])-imgWidth)/2;
        bodyHtml = bodyHtml.replace("replaceUrl", imgUrl).replace("imgWidth", imgWidth + "px").replace("imgHeight", imgHeight + "px").replace("imgLeft", imgLeft + "px").replace("imgTop", imgTop + "px")
                .replace("pWidth", DensityUtil.px2dip(mContext, screen[0]) + "px").replace("pHeight", (DensityUtil.px2dip(mContext, screen[1])-40) + "px").replace("mWidth", DensityUtil.px2dip(mContext, screen[0]) + "px").replace("mHeight", DensityUtil.px2dip(mContext, screen[1]) + "px");
        // Paged modes lay the page out in CSS columns one screen wide with a 32 px gap; pageWidth
        // adds the same gap.
        if (readSetting.pageTransition != 0) {
            bodyHtml = bodyHtml.replace("-webkit-user-select: none;", "-webkit-user-select: none; -webkit-column-gap: " + 32 + "px; -webkit-column-width: " + DensityUtil.px2dip(mContext, screen[0]) + "px;");
        }
        // Theme classes: night-mode for night, day-mode15 for theme 0 and day-mode17 to day-mode19
        // for themes 1 to 3; the same mapping appears in loadChap and loadEndView.
        String bodyclass = "day-mode15";
        if (readSetting.isNight) {
            bodyclass = "night-mode";
        } else {
            switch (readSetting.themeMode) {
                case 1:
                    bodyclass = "day-mode17";
                    break;
                case 2:
                    bodyclass = "day-mode18";
                    break;
                case 3:
                    bodyclass = "day-mode19";
                    break;
            }
        }
        // Font scale in percent is textSize × 125 / 36, so size 36 gives 125 % and size 18 gives
        // 62.5 %.
        bodyHtml = bodyHtml.replace("day-mode15", bodyclass).replace("-webkit-user-select: none;","-webkit-user-select: none;font-size: "+ readSetting.textSize*125.0f/36.0f+"%;");
        view.loadDataWithBaseURL(null, bodyHtml, "text/html", "utf-8", null);
        return view;
    }

    /**
     * Downloads one chapter file and puts its content into the given view. The loading flag on the
     * catalogue entry stops preloading from requesting the same chapter twice; both callbacks
     * clear it.
     */
    private void downloadChap(final EpubReaderItem readView,final ChapOnlineEntity chap) {
        try {
            final ArrayList<ChapOnlineEntity> chaps = new ArrayList<ChapOnlineEntity>();
            chap.loading = true;
            chaps.add(chap);
            Logger.e("开始下载章节", chap.title);
            ToolsUtil.downloadBookHtml(mContext, chaps, bookId, false, new ToolsUtil.DownLoadCallback2() {
                @Override
                public void downSuccess(int result, String localPath) {
                    try {
                        long start = System.currentTimeMillis();
                        chap.loading = false;
                        // Content is only built once per entry; after that loadChap injects the
                        // cached innerHtml directly.
                        if(TextUtils.isEmpty(chap.innerHtml)) {
                            String readStr;
                            readStr = BookUtil.readChapWithToken(mContext, bookId, AESToken, localPath);
                            // A decryption error string instead of HTML gets an error page with a
                            // reload prompt, and nothing is cached.
                            String htmlerror = checkHtmlError(mContext,readStr);
                            if(!TextUtils.isEmpty(htmlerror)) {//章节内容有错误
                                readView.setbodyErrorHtml(htmlerror,readStr, chap.chapIndex < getFirstChapIndex(),chap.isTitleFullScreen);
                                return;
                            }
                            Element ele = BookUtil.formatChap(readStr);
                            String stylecss = ToolsUtil.parseJSFromHtml(ele.html());
                            String innerHtml = replaceLink(ele,stylecss);
                            chap.local = localPath;
                            // The cache keeps simplified text; conversion to traditional is
                            // applied only to the copy sent to the view, so switching scripts
                            // never needs a new download.
                            chap.innerHtml = innerHtml;
                            if(readSetting.isChineseBig) {
                                innerHtml = BookUtil.jChineseConvertor_s2t(innerHtml);
                            }
                            Logger.e("耗时检测：章节文件读取+解密+标准化+繁简",chap.title+(System.currentTimeMillis()-start));
                            readView.setbodyHtml(innerHtml, chap.chapIndex < getFirstChapIndex(),chap.isTitleFullScreen,isApp ? 0 : borderType);
                        }
                    }  catch(Exception e){
                        e.printStackTrace();
                    }

                }

                // Failure only clears the loading flag and shows the message; the next preload
                // pass may try again.
                @Override
                public void downFalse(String msg) {
                    try {
                        chap.loading = false;
                        DialogUtil.showToast(mContext, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验返回内容加解密是否出错
     */
    private String checkHtmlError(Activity mContext, String html) {
        // Maps the four known decryption error texts to a user prompt, adding "联网后" when offline,
        // and returns an empty string for normal chapter content.
        String errorStr = "";
        switch (html){
            case "eCode:3:本地解密失败，请检查密钥和文件是否匹配": //本地解密失败
                errorStr = "章节内容加载失败，请";
                break;

            case "eCode:2:在线解密失败，请检查密钥和文件是否匹配": //在线解密失败
                errorStr = "章节内容有更新，请";
                break;
            case "eCode:1:RSA接口异常，查询密钥失败": //RSA接口异常，查询密钥失败
                errorStr = "章节内容获取失败，请";
                break;
            case "eCode:0:未知错误": //未知错误
                errorStr = "程序发生未知错误，请";
                break;
            default:
                break;
        }
        if(!TextUtils.isEmpty(errorStr)){
            errorStr += !HttpUtil.checkNet(mContext) ? "联网后" : "";
            return errorStr + "点击重新加载";
        }else {
            return errorStr;
        }
    }

    /**
     * 读取书籍封底或书籍不可读时的文本
     * @param bw 宽
     * @param bh 高
     */
    private void loadEndView(int bw, int bh) {
        // Builds the end view once. Online it loads the remote end page with the theme as
        // bgColorType (0 day, 1 to 3 themes, 4 night) and the page mode; offline it fills the
        // bundled end template with local styles.
        if (endView == null) {
            endView = new EpubReaderEnd(mContext, HttpUtil.checkNet(mContext));
            endView.setReadViewListener(mReadListener);
            endView.initLayout(bw, bh, screenInt[0], screenInt[1]);
            addView(endView, 1);
            if (HttpUtil.checkNet(mContext)) {
                String bgColor = "0";
                if (readSetting.isNight) bgColor = "4";
                else {
                    switch (readSetting.themeMode) {
                        case 1:
                            bgColor = "1";
                            break;
                        case 2:
                            bgColor = "2";
                            break;
                        case 3:
                            bgColor = "3";
                            break;
                    }
                }
                String flipType = "scroll";
                if (readSetting.pageTransition != 0) flipType = "slide";
                String urlend = URL.readEnd + "bookId=" + bookId + "&bgColorType=" + bgColor+"&flipType="+flipType;
                endView.loadUrl(urlend);
                endView.initComment(bookId);
            } else {
                String html = ToolsUtil.readAsset(mContext.getResources().getAssets(), "read/muban_end.html");
                String actualUrlPath = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.STYLESHEET);
                if (!TextUtils.isEmpty(actualUrlPath)) {
                    html = html.replace(URL.STYLESHEET, "file://" + actualUrlPath);
                }else if (!HttpUtil.checkNet(mContext)) {
                    actualUrlPath = ToolsUtil.copyAssetCSSFile(mContext, URL.STYLESHEET, "css/stylesheet.css");
                    html = html.replace(URL.STYLESHEET, "file://" + actualUrlPath);
                }
                actualUrlPath = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.MArt);
                if (!TextUtils.isEmpty(actualUrlPath)) {
                    html = html.replace(URL.MArt, "file://" + actualUrlPath);
                } else if (!HttpUtil.checkNet(mContext)) {
                    actualUrlPath = ToolsUtil.copyAssetCSSFile(mContext, URL.MArt, "css/M-Art.css");
                    html = html.replace(URL.MArt, "file://" + actualUrlPath);
                }
                String sw = DensityUtil.px2dip(mContext, screen[0]) + "px";
                String sh = DensityUtil.px2dip(mContext, screen[1]) + "px";
                html = html.replace("mWidth", sw).replace("mHeight", sh);
                String theme = "day-mode15";
                if (readSetting.isNight) {
                    theme = "night-mode";
                } else {
                    switch (readSetting.themeMode) {
                        case 1:
                            theme = "day-mode17";
                            break;
                        case 2:
                            theme = "day-mode18";
                            break;
                        case 3:
                            theme = "day-mode19";
                            break;
                    }
                }
                html = html.replace("day-mode15", theme);
                endView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }

        }
    }

    /**
     * 添加章节view
     *
     * @param chap     章节
     * @param chapView 章节view，为空时新建
     * @param bw       宽
     * @param bh       高
     * @param sp       字体大小
     */
    public EpubReaderItem loadChap(ChapOnlineEntity chap, EpubReaderItem chapView, int bw, int bh, float sp) {
        // Loads a chapter into a new or reused view placed at the given top and left margins. The
        // fifth argument goes to the view's constructor or resetView; gotoChapPercent passes a
        // read percent there. A null entry loads nothing and returns null.
        if (chap == null) return null;
        if (chapView == null) {
            chapView = new EpubReaderItem(mContext, chap.chapIndex, sp);
            chapView.setReadViewListener(mReadListener);
            chapView.initLayout(bw, bh, screenInt[0], screenInt[1]);
            // A new view goes to index 1 so it stays beneath overlays; only the very first child
            // is appended.
            if (getChildCount() > 0)
                addView(chapView, 1);
            else
                addView(chapView);
        } else {
            chapView.resetView(chap.chapIndex, sp);
            chapView.initLayout(bw, bh, screenInt[0], screenInt[1]);
        }
        // Registered before content arrives, so preloading sees the chapter as present and does
        // not start a second load.
        readViews.put(chap.chapIndex, chapView);
        String html = ToolsUtil.readAsset(mContext.getResources().getAssets(), "read/muban_chapter.html");
        String actualUrlPath;
        // App-mode books use one style sheet and remove the other link; other books do the
        // reverse. Each prefers a downloaded copy, falls back to the bundled asset when offline,
        // and otherwise keeps the remote link.
        if (isApp) {
            actualUrlPath = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.MArt);
            if (!TextUtils.isEmpty(actualUrlPath)) {
                html = html.replace(URL.MArt, "file://" + actualUrlPath);
            } else if (!HttpUtil.checkNet(mContext)) {
                actualUrlPath = ToolsUtil.copyAssetCSSFile(mContext, URL.MArt, "css/M-Art.css");
                html = html.replace(URL.MArt, "file://" + actualUrlPath);
            }
            html = html.replace(URL.STYLESHEET, "");
        } else {
            actualUrlPath = ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.STYLESHEET);
            if (!TextUtils.isEmpty(actualUrlPath)) {
                html = html.replace(URL.STYLESHEET, "file://" + actualUrlPath);
            } else if (!HttpUtil.checkNet(mContext)) {
                actualUrlPath = ToolsUtil.copyAssetCSSFile(mContext, URL.STYLESHEET, "css/stylesheet.css");
                html = html.replace(URL.STYLESHEET, "file://" + actualUrlPath);
            }
            html = html.replace(URL.MArt, "");
        }
        String sw = DensityUtil.px2dip(mContext, screen[0]) + "px";
        String sh = DensityUtil.px2dip(mContext, screen[1]) + "px";
        html = html.replace("pWidth", sw).replace("pHeight", sh).replace("mWidth", sw).replace("mHeight", sh).replace("mTitle", chap.title);
        if (readSetting.pageTransition != 0) {
            String column = "-webkit-column-gap: 32px; -webkit-column-width: " + DensityUtil.px2dip(mContext, screen[0]) + "px;";
            html = html.replace("-webkit-user-select: none;", "-webkit-user-select: none; " + column);
        }
        String theme = "day-mode15";
        if (readSetting.isNight) theme = "night-mode";
        else {
            switch (readSetting.themeMode) {
                case 1:
                    theme = "day-mode17";
                    break;
                case 2:
                    theme = "day-mode18";
                    break;
                case 3:
                    theme = "day-mode19";
                    break;
            }
        }
        html = html.replace("day-mode15", theme);
        float scaleRate = readSetting.textSize * 125.0F / 36.0F;
        html = html.replace("-webkit-user-select: none;", "-webkit-user-select: none;font-size: "+scaleRate+"%;");
        chapView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // Cached content is injected straight away; without it a download starts unless one is
        // already running for this entry.
        if (!TextUtils.isEmpty(chap.innerHtml)) {
            String html2 = chap.innerHtml;
            if (readSetting.isChineseBig) html2 = BookUtil.jChineseConvertor_s2t(html2);
            chapView.setbodyHtml(html2, !(chap.chapIndex >= getFirstChapIndex()), chap.isTitleFullScreen, !isApp ? borderType : 0);
        } else if (!chap.loading) {
            downloadChap(chapView, chap);
        }
        return chapView;
    }

    /**
     * 实时讲座，监听状态
     */
    public void initLiving(Activity mContext) {
        // Creates the live-session helper for this book; its status callbacks take no action here.
        if (bookId != null) {
            livingUtils = new LivingUtils(this.mContext, bookId, "1");
            livingUtils.setiLivingNotify(new LivingUtils.ILivingNotify() {

                @Override
                public void statusChanged(LivingResult result) {
                    if (result == null) {
                        return;
                    }
                    if (result.Status == 0) {
                    } else if (result.Status == 1) {
                    }

                }

                @Override
                public void statusClose() {
                }
            });
        }
    }

	/**
	 * Builds every overlay view in its z-order: snapshot cover, info bars, music, promotion,
	 * toolbar, catalogue, video, audio, search, settings, more menu, speech, selection window,
	 * notes, loading and guide. Later views sit above earlier ones. Needs setBookInfo first;
	 * setChapList uses the adapters' list views created here.
	 */
	public void loadTools(String keyWord) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Shown briefly by showFlipCache to hide flicker when the curl view hands over to the real
		// chapter view.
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

		// Starting background music closes any playing video and audio so only one source plays.
		bgMusic = new MusicView(mContext, bookId, new MusicView.MusicCallback() {
			@Override
			public void playMusic() {
				videoWindow.closeVideo();
				audioWindow.closeAudio();
			}
		});
		this.addView(bgMusic.getLayout(), params);

		// The promotion badge appears only when a positive commission value is stored for this
		// book and the feature is enabled; it hides itself after one minute.
		String fenXiaoInch = SharedUtil.getLocalJson(mContext, bookId + "fenXiaoInch");
		if (!TextUtils.isEmpty(fenXiaoInch) && Double.parseDouble(fenXiaoInch) > 0 && ParserJson.isConfigOpen(mContext, "isOpenFenXiao", "1")) {
			fenxiaoView = inflater.inflate(R.layout.layout_bookreader_fenxiaoinfo, null);
			iv_fenxiao = (ImageView) fenxiaoView.findViewById(R.id.iv_fenxiao);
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
				// Leaving may first show a rating prompt based on reading time; in that case the
				// back press does nothing more.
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
					// Books with an active commission share through the commission activity with
					// price data; others use the plain share sheet. Both get the same share
					// template with the book's name, cover, id and a QR code for the link.
					String fenXiaoInch = SharedUtil.getLocalJson(mContext, bookId + "fenXiaoInch");
					if (!TextUtils.isEmpty(fenXiaoInch) && Double.parseDouble(fenXiaoInch) > 0 && ParserJson.isConfigOpen(mContext, "isOpenFenXiao", "1")) {
						intent.setClass(mContext, FenxiaoShareActivity.class);
						intent.putExtra("fenXiaoInch", Double.parseDouble(fenXiaoInch));
						intent.putExtra("bookId", bookId);
						intent.putExtra("function", "ProductRead");
						intent.putExtra("packageType", 0);
						String netPrice = SharedUtil.getLocalJson(mContext, bookId + "netPrice");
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
					// Acts only after getCurrentPageEnd has answered for the page. With no
					// overlapping bookmark, the candidate is added and the list sorted newest
					// first; otherwise the overlapping bookmark is removed. Both paths save the
					// list.
					if (checkMark) {
						if (currentBookMark == null) {
							bookmarkButton.setSelected(true);
							newBookMark.time = System.currentTimeMillis();
							bookmarkList.add(newBookMark);
							Collections.sort(bookmarkList, new Comparator<BookMarkEntity>() {
								@Override
								public int compare(BookMarkEntity lhs,
												   BookMarkEntity rhs) {
									// Descending by creation time, so the most recent bookmark is
									// listed first.
									return Long.compare(rhs.time, lhs.time);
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
				// Ignored while the view's script lock is held, so a theme switch cannot start
				// while another script change is running. Night mode is toggled, every view and
				// panel is restyled, and the setting is saved outside app mode.
				if (!currentReadView.jsLock) {
					currentReadView.jsLock = true;
					readSetting.isNight = !readSetting.isNight;
					setThemeMode(readSetting.isNight);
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
			}
		});
		bottomToolBar = toolBarView.findViewById(R.id.bottomToolBar);
		bottomToolBar.setOnClickListener(emptyClick);
		lower_progress_textview = (TextView) toolBarView.findViewById(R.id.lower_progress_textview);
		lower_progress_textview.setTextColor(textClolor_88000000);
		// Disabled until onOverScrolled sees the reader arrive at a toolbar jump target;
		// hideToolBar disables it again.
		iv_chap_index_undo = (ImageView) toolBarView.findViewById(R.id.iv_chap_index_undo);
		iv_chap_index_undo.setEnabled(false);
		iv_chap_index_undo.setOnClickListener(new OnClickListener() { //从章节返回 - 跳转到拖动进度条或切换章节之前的位置
			@Override
			public void onClick(View v) {
				try {
					// Undo needs both the position before the jump (key 0) and an active target
					// (key 1); it clears the target and goes back to the stored position.
					if (tempGoChapList.get(1) == null) {
						return;
					}
					if (tempGoChapList.get(0) == null) {
						return;
					}
					float[] goChapIndex = tempGoChapList.get(0);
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
					// Taps within 500 ms are dropped so a double tap cannot skip two chapters.
					if (ToolsUtil.avoidDuplicate(v, 500)) {
						return;
					}
					// The first chapter has index 0, so moving back from it only shows a toast;
					// moving back from the cover gives -1 and the same toast.
					int current = currentReadView.getChapIndex() - 1;
					if (current < 0) {
						DialogUtil.showToast(mContext, "已到达第一章");
						return;
					}
					if (getIndexByChap(current) >= mAdapter.getFeeChapIndex()) {
						showBuy(null);
					} else {
						isGoChapIndex = true;
						// Only the first jump in a series stores the starting position, so undo
						// returns to where the series began.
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
					// Past the last catalogue index only a toast is shown; a paid next chapter
					// opens the purchase dialog.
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
		// Max 1 marks a bar not yet sized; setChapList sets ten steps per chapter, and until then
		// releases are ignored.
		book_navigateslider_help.setMax(1);
		book_navigateslider_help.setProgress(1);
		book_navigateslider_help.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			private int count;
			private float temp;//章节信息更新延迟处理

			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					if (seekBar.getMax() <= 1) {
						return;
					}
					if (SCApplication.JAnalyticsInterfaceinit) {
						ToolsUtil.addCountEvent(mContext, "ebook_read_track", new HashMap<>());
					}
					seekBar.removeCallbacks(percentToChapAction);
					// The bar position is turned into a chapter and in-chapter percent by
					// BookUtil.getReadProgressChap, using the chapter count as last index plus
					// one.
					float percent = (float) seekBar.getProgress() / seekBar.getMax();
					float[] goAim = BookUtil.getReadProgressChap(percent, chapList.get(chapList.size() - 1).chapIndex + 1);
					// Dropping the bar onto a paid chapter snaps it back to the real reading
					// position and refreshes the title preview before offering the purchase.
					if (getIndexByChap((int) goAim[0]) >= mAdapter.getFeeChapIndex()) {
						//弹出购买面板时候，归位到当前章节实际阅读进度
						ReadProgressEntity entity = currentReadView.getReadProgress();
						float currentPercent = BookUtil.getReadProgressPercent(entity.chapIndex, chapList.get(chapList.size() - 1).chapIndex + 1, entity.percent);
						lower_progress_textview.setText(String.format("%.2f", currentPercent) + "%");
						temp = currentPercent / 100;
						seekBar.setProgress(Math.round(currentPercent * seekBar.getMax() / 100));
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
					// While dragging, every fifth change updates the chapter title preview at once
					// and the others wait 100 ms, so fast drags are not slowed by title lookups.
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

			// Shows the titles of the chapter the bar position maps to, using the last percent
			// recorded in temp.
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
		// Highlights a toolbar item's icon and text while pressed and restores them on release;
		// returning false lets the click listener still run.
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
				// The catalogue panel opens even before the catalogue arrives, but its list is
				// only refreshed once chapters exist.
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
				// App mode opens the comment page for the product instead of the note list; a
				// non-numeric book id shows a toast.
				if (isApp) {
					try {
						final Intent intent = new Intent(mContext, ProductNoteCommentErrorActivity.class);
						intent.putExtra("isEbook", false);
						intent.putExtra("isAll", true);
						intent.putExtra("type", 0);
						NCEEntity bean = new NCEEntity();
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
				// The popup arrow is aligned with the middle of the tapped "more" item, offset by
				// 32 dp, and kept 45 dp above the bottom.
				params.setMargins(0, 0, v.getWidth() / 2 - DensityUtil.dip2px(mContext, 32), DensityUtil.dip2px(mContext, 45));
				v_more_animal.setLayoutParams(params);
				showMore();
			}
		});
		ll_light = (LinearLayout) toolBarView.findViewById(R.id.ll_light);
		rl_light_info = toolBarView.findViewById(R.id.rl_light_info);
		iv_tools_light = (ImageView) toolBarView.findViewById(R.id.iv_tools_light);
		ll_light.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The light button swaps the progress area of the bottom bar for the brightness
				// slider and back.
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
		// Brightness is set from 1 to 255; values are clamped so the window never goes fully dark.
		sb_light_adjust2.setMax(255);//亮度值在0-255之间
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
		// Show animations slide in from beyond their edge over 300 ms; hide animations slide out
		// the same way. Only the top-bar listeners clear isAnimalToolBar, and the hide one also
		// removes the toolbar.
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
				// Only leftward drags move the panel, and not while a release animation tagged on
				// the overlay is running; the overlay fades with the distance dragged.
				if (top < 0) { //向左拖拽
					if (v_catalog_touchout.getTag() != null) {
						return;
					}
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenInt[0] - top), screenInt[1]);
					params.leftMargin = (int) top;
					catalogView.setLayoutParams(params);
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
					// Released more than 35 % of the screen to the left it closes, otherwise it
					// springs back; cancerDragAction performs either.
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
		// The catalogue panel covers 85 % of the screen width; the orientation listener resizes
		// it.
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
			// Header row of the catalogue showing cover, name and author; tapping it jumps to the
			// cover. It is why catalogue positions are offset by one.
			mHeadCover = inflater.inflate(R.layout.catalog_cover_headview, null);
			content_frg_list.addHeaderView(mHeadCover, null, false);
			//添加封面头部点击回到封面页面功能
			mHeadCover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						gotoChapPercent(-1, 0);//封面位于头部视图中
						mReadListener.saveReadProgress();
						hideCatalog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ImageView iv_cover = (ImageView) mHeadCover.findViewById(R.id.iv_cover);
			String defaultCover = "file:///android_res/drawable/book_default.png";
			String cover = defaultCover;
			// Header cover source follows the same priority as loadCover: downloaded file, then
			// disc cache, then the remote address itself.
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
					// The bookmark tab shows the list when bookmarks exist and the empty
					// placeholder otherwise.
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
		// Starting a video closes audio and background music; showWebVideo asks the chapter view
		// to show its inline video again, and failures are ignored.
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
		// Tapping "no result" in chapter search switches to the whole-book tab and starts that
		// search 200 ms later, after the tab change has been applied.
		tv_result_none.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {//查找局部无结果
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
				// Switching tabs clears the results and reopens the keyboard for a new query.
				if (isSearchAll && sAdapter != null) {
					isSearchAll = false;
					tv_tab_search_near.setTextColor(readSetting.isNight ? SelectColorNight : selectColor);
					tv_tab_search_all.setTextColor(readSetting.isNight ? night_color_text2 : unSelectColor);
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
				// Steps back through the sorted results.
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
				// Before stepping forward, the current result's chapter is checked; a paid chapter
				// offers the purchase and does not advance.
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
				// Each mode button's tag is true when selected, so tapping the active mode does
				// nothing.
				if (v.getTag() != null && (boolean) v.getTag()) {
					return;
				}
				switch (v.getId()) {
					case R.id.ll_cb_slide:
						setPageTransition(1, readSetting.isNight);
						// Converting to or from scroll mode re-lays out every chapter view, so the
						// loading overlay is shown; switching between the two paged modes needs no
						// re-layout.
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
						// Curl mode is refused on API level 19 and lower with a dialog offering
						// the system device-info screen.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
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
							// Coming from slide mode, the curl view is given the current page and
							// page count and rebuilds its bitmaps before it appears.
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
						// Only leaving a paged mode for scroll mode changes the layout of the
						// views.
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
					// The tag holds the landscape choice. Toggling it locks the activity's
					// orientation, then recomputes sizes so width and height match, resizes the
					// catalogue, bookmarks, tap zones and every chapter view, and redraws 100 ms
					// later.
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
					screen = ToolsUtil.getScreenPixelsFloat(mContext);
					screenInt = ToolsUtil.getScreenPixels(mContext);
					float sWidth = 0;
					float sHeight = 0;
					int maxPixel = 0;
					int minPixel = 0;
					// The screen may report the old orientation, so the larger side is taken as
					// width in landscape and as height in portrait. Example: 1080 × 1920 in
					// landscape becomes 1920 × 1080.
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
						bAdapter.setWidth(screenInt[0]);
						epub_bookmark_list.setAdapter(bAdapter);
					}
					pageWidth = screen[0] + DensityUtil.dip2px(mContext, 32);
					pageHeight = screen[1];
					initTouchAreas();
					// Same toolbar zones as setPageTransition: a middle column in paged modes, the
					// whole screen in scroll mode.
					if (readSetting.pageTransition != 0) { //翻页
						mCallToolbarArea.set((int) (screenInt[0] * 0.3f), 0,
								(int) (screenInt[0] * 0.7f),
								screenInt[1]);
					} else { //上下
						mCallToolbarArea.set(0, 0,
								screenInt[0],
								screenInt[1]);
					}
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
						endView.resetOrientation((boolean) v.getTag());
					}
					if (readSetting.pageTransition == 2) {
						mFlipAnimationView.resetOrientation(mContext, screenInt);
					}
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
		// The settings slider starts from the window's current brightness; the toolbar slider
		// starts at 128.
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
				// A swatch's tag is true when it is the active theme, so tapping it again does
				// nothing.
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
					// Holding a size button changes the label by one step every 100 ms; on release
					// the new size is applied 200 ms later only if it actually changed.
					downSize = readSetting.textSize;
					tv_setting_textsize.post(textSizeDecrease);//此处不进行等待直接执行
				} else if (action == MotionEvent.ACTION_UP) {
					tv_setting_textsize.removeCallbacks(textSizeDecrease);
					tv_setting_textsize.removeCallbacks(textChangeAction);
					if (downSize != readSetting.textSize) {
						tv_setting_textsize.postDelayed(textChangeAction, 200);//抬起后延迟应用字体大小
					}
				}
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
				// Switches between simplified and traditional display, updating all loaded views
				// behind a loading overlay.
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
				// The overlay was made unclickable while hiding; it is restored once the panel is
				// gone so the next opening can be dismissed by a tap.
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
		// Speech reader bridge: its callbacks prepare paragraphs in the current view, follow the
		// spoken paragraph across chapters, stop at paid chapters, and clear highlights when done.
		// Each view call is posted to the UI thread.
		tts = new TtsReader(mContext, screen, readSetting.isNight, new TtsReader.TtsCallback() {
			@Override
			public void prepareSpeakingContent() {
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
						// When speech reaches a paid chapter it stops and offers the purchase
						// instead of jumping there.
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
		// Selection window bridge: its callbacks add and update notes, search for the selected
		// word, move the selection handles, share the text, and capture the page as an image.
		selectionWindow = new SelectionWindow(mContext, readSetting.isNight, screen, bookId, new SelectionWindow.SelectionCallback() {
			@Override
			public void setUnderLine(SelectionEntity bean, int colorType) {
				EpubReaderItem task = readViews.get(bean.startChap);
				task.setUnderLine(bean.id, colorType, TextUtils.isEmpty(bean.content));
				bean.colorType = colorType;
				// A note already present by id or server id is only updated, not added twice; the
				// whole list is saved each time.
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
				// A note without a colour gets colour 1 before it is drawn.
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
					if (!task.jsLock) {
						task.jsLock = true;
						// Handle positions are kept at least 20 dp from the top and bottom, then
						// converted into the view's dp coordinates. Moves are dropped while the
						// view's script lock is held, so a slow view does not queue up moves.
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
					pageInfoView.setDrawingCacheEnabled(true);
					pageInfoView.buildDrawingCache();
					temp = Bitmap.createBitmap(pageInfoView.getDrawingCache());
					pageInfoView.setDrawingCacheEnabled(false);
					pageInfoView.destroyDrawingCache();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The capture joins a snapshot of the chapter content and the info-bar overlay:
				// the scroll position in scroll mode, or the current page index from scrollX in
				// paged modes.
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
					// Note sharing uses its own template with the note's server id in the link,
					// the selected text in the title and the book name in the description.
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
		// Note list bridge: its callbacks sync with the server, name chapters, jump to a note, and
		// delete notes.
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
					// Opening a note in a paid chapter offers the purchase instead. Otherwise the
					// note is located on a worker thread, because that reads chapter files and may
					// download.
					if (getIndexByChap(bean.startChap) >= mAdapter.getFeeChapIndex()) {
						if (alert != null && alert.isShowing()) {
							return;
						}
						showBuy(null);
						return;
					}
					if (selectionWindow.isShow()) selectionWindow.dismiss();
					mybookNotes.showOriginalText(position);
					TaskManagerFactory
							.createDataTaskManager()
							.addTask(new ITask() {
								@Override
								public void execute() {
									try {
										if (loading != null) {
											loading.show("正在加载笔记...");
										}
										// Result 1 jumps at once. Result 0 first downloads the
										// chapter file and checks again. Any other result asks the
										// server for the note's chapter file name and looks for
										// the text there.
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
											// noCache "0" and the note's server id select the
											// single saved note on the server.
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
														// The chapter is matched by file name; the last
														// matching entry wins, and index 0 is not accepted
														// as a match.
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
												// Without a usable chapter, a screenshot stored with
												// the note is shown instead, when the server has
												// one.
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

								// Ensures the chapter file is present, downloading it if needed,
								// then checks the note. Returns {"1", message} when located, {"2",
								// message} on a storage or download failure, and {"0", default
								// message} otherwise.
								private String[] checkAndDownloadChapHtml(int chapIndex) {
									String[] tips = {"0", "章节不存在或位置不正确"};
									File epubFilePath = null;
									try {
										epubFilePath = new File(StorageUtil.getBookDirectory(mContext), bookId);
										if (!epubFilePath.exists()) {
											epubFilePath.mkdirs();
										}
									} catch (Exception e) {
									}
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
										// A cached file counts only when its size equals the
										// length recorded after its last download, so a partly
										// written file is downloaded again.
										if (cacheFile.exists() && cacheFile.length() > 0 && cacheFile.length() == (SharedUtil.getFileLength(mContext, path))) {
											//本地文件存在
											chapEntity.local = path;
										} else {
											boolean[] res = SharedUtil.downloadFile(mContext, chapEntity.url, path, fileDownloader);
											if (res[0]) {//下载成功
												chapEntity.local = path;
												SharedUtil.setFileLength(mContext, path, new File(path).length());
											} else {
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
		// The first-use guide is shown when either guide flag is set; the settings guide is shown
		// later by the page-mode buttons.
		boolean showEbookFirstRead = SharedUtil.getNavigateStatus(mContext, "isEpubFirstRead");
		boolean showEbookFirstSet = SharedUtil.getNavigateStatus(mContext, "isEpubFirstSet");
		//电子书导航
		if (showEbookFirstRead || showEbookFirstSet) {
			navigate = new NavigateView(mContext);
			this.addView(navigate.getLayout(), params);
			if (showEbookFirstRead) {
				navigate.showFirstRead();
			}
		}
		setCurrentChapInfo(-1);
		// App mode hides settings, search, bookmarks and the night button, shows the brightness
		// control, and renames the note item to "评论".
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
		// FLAG_SECURE makes the system block screenshots and screen recording of this window.
		if (SharedUtil.isLimitRead(mContext, bookId)) {//限制阅读：隐藏笔记并禁止截屏
			ll_note.setVisibility(View.GONE);
			mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * Deletes a note on a worker thread. It removes the note by id, saves the list, removes it
	 * from the note list view and clears its highlight. Then it redraws notes stored within ten
	 * positions of it in the same chapter, whose overlapping highlights may have been cleared too.
	 */
	private void deleteBookNote(final int chap,final SelectionEntity b) {
		if(loading != null) loading.show("正在删除笔记...");
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
            	try {
            		int start = -1,end = -1;
            		for (SelectionEntity item:selectionList) {
    					if(item.id.equals(b.id)){
    						int i = selectionList.indexOf(item);
    						start = i - 10;
    						end = i + 10;
    						
    						selectionList.remove(item);
    						break;
    					}
    				}
            		
            		// The window is clamped to the list. Example: a note removed at index 25 of 40
            		// gives indexes 15 to 34 after removal; at index 3 it starts from 0.
            		if(start < 0) start = 0;
            		if(end > selectionList.size()) end = selectionList.size();
            		
            		SharedUtil.setBookNote(mContext, bookId, selectionList);
            		
            		mybookNotes.deleteBookNote(b);
            		
            		final EpubReaderItem readerView = readViews.get(chap);
					if(readerView != null && readerView.isLoadEnd()){
						mContext.runOnUiThread(new Runnable(){
							public void run() {
								readerView.deleteSelection(b.id);
							}
						});
						
						for (int i = start;i < end;i++) {
							final SelectionEntity item = selectionList.get(i);
							if (item.startChap == chap && checkBookNoteExsist(item, -1) < 2) {
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try{
											readerView.resumeBookNote(item);
										}catch(Exception e){e.printStackTrace();}
									}
								});
							}
						}
					}
            	} catch (Exception e) {
        			e.printStackTrace();
            	} finally {
            		if (loading != null) loading.dismiss();
            	}
            }
            
            @Override
            public void onTaskNumChanged(int taskNum) {
            	
            }
        });
	}

	/**
	 * 检查笔记是否存在
	 * @param b 笔记对象
	 * @param chapindex 章节,小于0时取笔记所在章节
	 * @return 0，已删除；1，已定位或已修复; 2，定位存在
	 */
	private int checkBookNoteExsist(SelectionEntity b,int chapindex){
		// Returns 0 when the chapter file is missing or its size differs from the recorded length,
		// 1 when the text is at its stored position or was relocated, and 2 when it cannot be
		// placed or the chapter is unknown. Relocation rewrites the note's paragraph and offsets.
		int result = 0;
		try {
			int chap = chapindex >=0 ? chapindex : b.startChap;
			ChapOnlineEntity chapterBean = getChapByIndex(chap);
			if(chapterBean == null) return 2;
			
			String htmlStr = "",path = "";
			File sdFile = null;
			try{
				//取得存储卡的目录...
				sdFile = new File(StorageUtil.getBookDirectory(mContext),bookId);
				if(!sdFile.exists()) sdFile.mkdirs();
			}catch(Exception e){}
			
			if(sdFile != null){
				//读取内容
				path = sdFile.getAbsolutePath()+"/"+ToolsUtil.getFileName(chapterBean.url);
				File f = new File(path);
				if (f.exists() && f.length() > 0) {
					// A size mismatch means the file is incomplete, so 0 is returned without
					// reading it.
					if(f.length() != SharedUtil.getFileLength(mContext, path)) return result;
					
					htmlStr = BookUtil.readChapWithToken(mContext, bookId, AESToken, path);
					//检查文件内容，确保不是下载错误的文件
					boolean isError = !TextUtils.isEmpty(checkHtmlError(mContext, htmlStr));
					if(!isError){
						//开始解析内容...
						Element bodyElement = BookUtil.formatChap(htmlStr);
						Elements rs = bodyElement.getElementsByClass("AnsTag"); //为答案标签的父元素添加查看答案按钮
						for (int i = 0; i < rs.size(); i++) {
							rs.get(i).parent().appendElement("span").attr("class","BtnShowAnsCon").text("查看答案");
						}
						
						int end = -1,startP=b.startP,endP=b.endP;
						
						StringBuffer s = new StringBuffer();
						Elements children = null;
						children = bodyElement.children();
						// First check the stored paragraphs: cut the stored offsets from the first
						// and last paragraph, join the parts, and compare with the note text as is
						// and with line breaks and spaces removed.
						if(b.startP >=0 && b.endP < children.size() && b.startP <= b.endP){
							for(int p = b.startP; p <= b.endP; p++){
								Element current = children.get(p);
								String paraTxt = current.text();
								String s2;
								try{
									s2 = paraTxt.substring(
											(p == b.startP) ? b.start : 0,
													(p == b.endP) ? b.end : paraTxt.length());
								}catch(Exception e){
									//截取失败时用已取得的内容比较
									result = 2;
									break;
								}
								s.append(s2);
							}
							if(s.toString().contains(b.text) || replaceText(s.toString()).contains(replaceText(b.text))){
								result = 1;
							}else{
								result = 2;
								// Notes saved while traditional characters were shown are also
								// tried in simplified form; a match rewrites the note text to
								// simplified.
								String t2s = BookUtil.jChineseConvertor_t2s(b.text);
								if(!b.text.equals(t2s) && (s.toString().contains(t2s) || replaceText(s.toString()).contains(replaceText(t2s)))){
									b.text = t2s;
									result = 1;
								}
							}
						}else{
							result = 2;
						}
						// The wider search runs only when the whole chapter contains the text,
						// comparing as is or with line breaks and spaces removed.
						if(result == 2 && (bodyElement.text().contains(b.text) || replaceText(bodyElement.text()).contains(replaceText(b.text)))) {
							
							String paraText = "";
							if((b.endP < children.size() && b.startP >= 0)){
								for(int p = b.startP;p <= b.endP;p++){
									paraText += children.get(p).text();
								}
							}
							
							SelectionEntity bN = null;
							// The window grows alternately one paragraph after and one before the
							// stored range. Example: startP 4, endP 5, 10 paragraphs: limit 10;
							// rounds 1, 3, 5 prepend paragraphs 3, 2, 1; rounds 2, 4 append 6, 7.
							// Rounds off either end are skipped.
							int maxRange = Math.max(b.startP, children.size() - b.endP) * 2;
							for(int index = -1;index < maxRange;){
								index++;
								if (index > 0 && index % 2 == 0) {
									int pIndex = b.endP + (int)Math.ceil(index / 2f);
									if(pIndex >= 0 && pIndex < children.size()) {
										paraText += children.get(pIndex).text();
										endP = pIndex;
									}else continue;
								}
								if (index > 0 && index % 2 == 1) {
									int pIndex = b.startP - (int)Math.ceil(index / 2f);
									if(pIndex >= 0 && pIndex < children.size()) {
										paraText = children.get(pIndex).text() + paraText;
										startP = pIndex;
									}else continue;
								}
								
								boolean isBlur = false;
								String s3 = paraText,s4 = b.text;
								// Whitespace-insensitive matching is used only when the exact text
								// is absent from the window; findNoteInChap then maps offsets back
								// to the original text.
								if(paraText.indexOf(b.text) < 0){
									isBlur =true;
									s3 = paraText.replace("\r", "").replace("\n", "").replace(" ", "");
									s4 = b.text.replace("\r", "").replace("\n", "").replace(" ", "");
								}
								
								int startRe = 0,sStas = 0;
								// Every occurrence is tried. startRe accumulates the cuts so
								// offsets stay relative to the whole window; an exact position
								// match ends both loops at once.
								while(true){
									if(s3.indexOf(s4) < 0){
										break;
									}
									sStas = s3.indexOf(s4);
									startRe += sStas;
									end = startRe + s4.length();
									
									SelectionEntity note = findNoteInChap(b, children, startRe, end, startP, endP, isBlur);
									
									s3 = s3.substring(s3.indexOf(s4) + s4.length());
									if(note != null){
										if(note.start != b.start || note.end != b.end){
											if(comPileIndex(note, b,bN)){
												bN = note;
											}
										}else{
											bN = note;
											//位置完全一致，结束查找
											index = maxRange;
											break;
										}
									}
									startRe = end;
								}
							}
							
							// The closest occurrence replaces the stored position and the note
							// counts as found.
							if(bN != null){
								b.startP = bN.startP;
								b.endP = bN.endP;
								b.start = bN.start;
								b.end = bN.end;
								result = 1;
							}
						}
					}
				}
			}
		} catch (Exception e) {e.printStackTrace();
		}
		
		return result;
		
	}

	/**
	 * Removes carriage returns, line feeds and spaces so text compares without layout whitespace.
	 */
	private String replaceText(String s){
		s = s.replace("\r", "").replace("\n", "").replace(" ", "");
		return s;
	}

	/**
	 * True when note is closer than the current best bN to the stored position b; with no best yet
	 * any note wins.
	 */
	private boolean comPileIndex(SelectionEntity note,SelectionEntity b,SelectionEntity bN){
		if(note == null) return false;
		if(bN == null) return true;
		
		try {
			// Distance is the sum of absolute offset differences, with ties broken by paragraph
			// differences. Example: stored 10–20, best 12–22 (distance 4), candidate 9–19
			// (distance 2): the candidate wins.
			int s3 = (Math.abs(b.start - bN.start) + Math.abs(b.end - bN.end));
			int s4 = (Math.abs(b.start - note.start) + Math.abs(b.end - note.end));
			if(s3 != s4) return s4 < s3;
			
			int s1 = (Math.abs(b.startP - bN.startP) + Math.abs(b.endP - bN.endP));
			int s2 = (Math.abs(b.startP - note.startP) + Math.abs(b.endP - note.endP));
			return s2 < s1;
		}
		catch (Exception e) {e.printStackTrace();}
		
		return false;
	}

	/**
	 * Maps character offsets o1 and o2 in the text of paragraphs fromP..toP, joined together, to
	 * paragraph positions. Empty paragraphs are skipped. Returns null when either offset falls
	 * outside.
	 */
	private SelectionEntity findNoteInChap(SelectionEntity b,Elements children,int o1,int o2,int fromP,int toP,boolean isBlur){
		try {
			int s1 = -1, s2 = -1,sp1 = -1,sp2 = -1,size = 0;
			for(int p=fromP;p <= toP;p++){
				Element current = children.get(p);
				String s= current.text();
				if(isBlur) s = s.replace("\r", "").replace("\n", "").replace(" ", "");
				
				if(!TextUtils.isEmpty(s)){
					// An offset equal to a paragraph's end is assigned to that paragraph. Example:
					// "abc", "defg" with o1 2 and o2 5 give start 2 in the first paragraph and end
					// 2 in the second.
					if(size <= o1 && (size+s.length() >= o1)){
						s1 = o1 - size;
						sp1 = p;
					}
					if(size <= o2 && (size+s.length() >= o2)){
						s2 = o2 - size;
						sp2 = p;
					}
					
					if(sp1 >= 0 && sp2 >= 0) break;
					size += s.length();
				}
			}
			
			if(sp1 >= 0 && sp2 >= 0){
				SelectionEntity note = new SelectionEntity();
				note.startP = sp1;
				note.endP = sp2;
				if(isBlur){//模糊匹配时按原文重新计算起止位置
					// Offsets found in whitespace-free text are recomputed on the original text.
					// In one paragraph the note text is searched from the found start. Across
					// paragraphs the start is the longest tail of the first paragraph contained in
					// the note text, and the end the longest head of the last paragraph.
					if(sp1 == sp2){
						int s5 = children.get(sp1).text().indexOf(b.text,s1);
						int s6 = s5 + b.text.length();
						if(s5 < 0) {return null;}
						note.start = s5;
						note.end = s6;
					}else{
						String startP = children.get(sp1).text();
						int xP = startP.length();
						for(int xP1 = startP.length();xP1 > 0;){
							String s5 = startP.substring(xP1-1);
							if(b.text.indexOf(s5) >=0){
								xP = xP1-1;
								xP1--;
							}else break;
						}

						String endP = children.get(sp2).text();
						int eP = 0;
						for(int eP1 = 0;eP1 < endP.length();){
							eP1++;
							String s5 = endP.substring(0,eP1);
							if(b.text.indexOf(s5) >=0){
								eP = eP1;
							}else break;
						}
						
						note.start = xP;
						note.end = eP;
					}
				}else{
					note.start = s1;
					note.end = s2;
				}
				
				return note;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	////////////////////////////视频/////////////////////////////////////
	public void setAPPMakePlat(String plat){
		// Only "AppMakerPlat", in any letter case, turns on app mode; null turns it off.
		isApp = plat != null && plat.equalsIgnoreCase("AppMakerPlat");
	}

	//重新加载视频
	private void reloadVideo(){
		// Replaces the video window with a new one at the same child position so it keeps its
		// place among the overlays; called after switching to curl mode.
		for(int i = 0;i < getChildCount();i++) {
			if(getChildAt(i) == videoWindow.getLayout()){
				videoWindow.closeVideo();
				removeView(videoWindow.getLayout());
				videoWindow = null;
				
				videoWindow = new AlivcWindow(mContext, new AlivcWindow.VideoCallback() {

					@Override
					public void closeAudio() {
						audioWindow.closeAudio();
						bgMusic.stopMusic();
					}
					
					@Override
					public void onVideoRecord(VideoBean b) {
						
					}


					@Override
					public void showWebVideo(int chap) {
						try{
							EpubReaderItem reader = readViews.get(chap);
							reader.showWebVideo();
						}catch(Exception e){}

					}
				});
				
				addView(videoWindow.getLayout(),i,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
	}

	/**
	 * Sets the tap zones from the current screen. Example 1080 × 1920: toolbar zone x 324–756 and
	 * y 384–1536, previous page x 0–324, next page x 756–1080, all at full height.
	 */
	public void initTouchAreas() {
		if (mCallToolbarArea == null) {
			mCallToolbarArea = new Rect();
		}
		mCallToolbarArea.setEmpty();
		if (mPreviousPageArea == null) {
			mPreviousPageArea = new Rect[1];
		}
		mPreviousPageArea[0].setEmpty();
		if (mNextPageArea == null) {
			mNextPageArea = new Rect[1];
		}
		mNextPageArea[0].setEmpty();

		int toolbarWidthPercent = (int)(screenInt[0] * 0.3f);
		int toolbarHeightPercent = (int) (screenInt[1] * 0.2f);
		mCallToolbarArea.set(toolbarWidthPercent, 
				toolbarHeightPercent,
				screenInt[0] - (int) (toolbarWidthPercent), 
				screenInt[1] - (int) (toolbarHeightPercent));

		mPreviousPageArea[0].set(0, 0, toolbarWidthPercent,screenInt[1]);
		mNextPageArea[0].set(screenInt[0] - toolbarWidthPercent, 0,
				screenInt[0], screenInt[1]);
	}

	/**
	 * The panel becomes visible before its slide-in animation starts.
	 */
	private void showSetting() {
		settingView.setVisibility(View.VISIBLE);
		v_setting_animal.startAnimation(setShowSetting);
	}

	/**
	 * The overlay stops taking taps while the panel slides out; the animation's end listener hides
	 * the panel and makes the overlay clickable again.
	 */
	private void hideSetting() {
		v_setting_touchout.setClickable(false);
		settingView.setVisibility(View.VISIBLE);
		v_setting_animal.startAnimation(setHideSetting);
	}

	private void showMore() {
		moreView.setVisibility(View.VISIBLE);
		moreView.startAnimation(AlphaShowMore);
	}

	/**
	 * Same pattern as hideSetting for the more menu, using a fade.
	 */
	private void hideMore() {
		v_more_touchout.setClickable(false);
		moreView.setVisibility(View.VISIBLE);
		moreView.startAnimation(AlphaHideMore);
	}

	/**
	 * Opens the catalogue; if the bookmark tab was left active, it shows the bookmark list or its
	 * empty placeholder.
	 */
	private void showCatalog() {
		try {
			catalogView.setVisibility(View.VISIBLE);
			v_catalog_animal.startAnimation(setShowCatalog);
			
			if (bAdapter != null)
				bAdapter.notifyDataSetChanged();
			
			if (content_frg_list.getVisibility() != View.VISIBLE) {
				if ((bookmarkList != null && bookmarkList.size() > 0)) {
					epub_bookmark_list.setVisibility(View.VISIBLE);
					ll_epub_bookmark_none.setVisibility(View.INVISIBLE);
					bAdapter.notifyDataSetChanged();
				} else {
					epub_bookmark_list.setVisibility(View.INVISIBLE);
					ll_epub_bookmark_none.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "hide" tag marks a running close animation, so drags and back presses ignore the panel
	 * until it finishes.
	 */
	private void hideCatalog() {
		v_catalog_touchout.setTag("hide");
		catalogView.setVisibility(View.VISIBLE);
		v_catalog_animal.startAnimation(setHideCatalog);
	}

	/*
	 * 隐藏操作栏
	 */
	private void hideToolBar() {
		// Shows the music button again and starts the slide-out; the toolbar stays visible until
		// the top animation ends.
		bgMusic.show();
		isAnimalToolBar = true;
		toolBarView.setVisibility(VISIBLE);
		bottomToolBar.startAnimation(transHideToolBarBottom);
		topToolBar.startAnimation(transHideToolBarTop);
		ReadModeButton.startAnimation(AlphaHideReadMode);
		// Hiding the toolbar ends any jump series, so undo targets and the undo button are reset.
		tempGoChapList.put(0, null);
		tempGoChapList.put(1, null);
		isGoChapIndex = false;
		iv_chap_index_undo.setEnabled(isGoChapIndex);
	}

	/*
	 * 显示操作栏
	 */
	private void showToolBar() {
		// The toolbar always reopens on the progress view, not the brightness slider.
		if (iv_tools_light.isSelected()) {
			iv_tools_light.setSelected(false);
			rl_light_info.setVisibility(View.GONE);
			toolBarView.findViewById(R.id.book_navigateslider_container)
					.setVisibility(View.VISIBLE);
			toolBarView.findViewById(R.id.ll_progress_title_info).setVisibility(View.VISIBLE);
		}
		isAnimalToolBar = true;
		bgMusic.hide();
		toolBarView.setVisibility(VISIBLE);
		bottomToolBar.startAnimation(transShowToolBarBottom);
		topToolBar.startAnimation(transShowToolBarTop);
		ReadModeButton.startAnimation(AlphaShowReadMode);
		// The bookmark state is requested after the toolbar is shown; the answer arrives later
		// through getCurrentPageEnd.
		post(new Runnable() {
			@Override
			public void run() {
				checkBookMark();
			}
		});
	}

	/**
	 * Marks the bookmark button as not ready and asks the current view to report its visible
	 * range.
	 */
	private void checkBookMark() {
		EpubReaderItem readView = currentReadView;
		if (null != readView) {
			checkMark = false;
			readView.getCurrentPageNew();
		}
	}

	/**
	 * Turns one page forward in slide mode only, and not while the view is flagged stopScroll.
	 */
	private void nextPage() {// 下页偏移
		try {
			if (null == mAdapter || currentReadView == null)
				return;
			// At a chapter's last page with a paid next chapter, the purchase dialog is offered
			// instead.
			if (currentReadView.stopScroll
					|| readSetting.pageTransition != 1)
				return;
			// 已购本最后一页
			if (currentReadView.isScrollRight()
					&& getIndexByChap(currentReadView.getChapIndex() + 1) >= mAdapter
							.getFeeChapIndex()) {
				if (null == alert || !alert.isShowing())
					showBuy(null);
				return;
			}
			// Locks further taps until fullPageNextAction completes.
			pageLock = true;
			fullPageIndex = currentReadView.getChapIndex();
			// At a chapter's last page, the view is nudged left by one step only when the next
			// chapter view exists, so the runnable carries it over; otherwise the view scrolls one
			// step and the runnable finishes the page.
			if (currentReadView.isScrollRight()) {
				if (readViews.get(fullPageIndex + 1) != null)
					currentReadView.setLayout(0, (int) -dis, screenInt[0],
							screenInt[1]);
			} else {
				currentReadView.onOverScrolled(
						(int) (currentReadView.getScrollX() + dis), 0, false,
						false);
			}
			removeCallbacks(fullPageAction);
			removeCallbacks(fullPageLastAction);
			removeCallbacks(fullPageNextAction);
			postDelayed(fullPageNextAction, 10L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backward counterpart of nextPage: at the chapter start, the view is nudged right so the
	 * previous chapter slides in, if that chapter exists.
	 */
	private void previousPage() {// 上页偏移
		if (currentReadView.stopScroll
				|| readSetting.pageTransition != 1)
			return;

		pageLock = true;
		fullPageIndex = currentReadView.getChapIndex();
		if (currentReadView.getScrollX() <= 0) {
			if (readViews.get(currentReadView.getChapIndex() - 1) != null)
				currentReadView.setLayout(0, (int) dis, screenInt[0],
						screenInt[1]);
		} else {
			currentReadView.onOverScrolled(
					(int) (currentReadView.getScrollX() - dis), 0, false, false);
		}
		removeCallbacks(fullPageAction);
		removeCallbacks(fullPageLastAction);
		removeCallbacks(fullPageNextAction);
		postDelayed(fullPageLastAction, 10L);
	}

	/**
	 * Starts reading aloud from the more menu. Without the speech plugin installed, the install
	 * dialog opens, and its install-complete button calls this again.
	 */
	private void startTts() {
		if (moreView.getVisibility() == View.VISIBLE) {
			if (!loading.isShow())
				loading.show("正在启动朗读引擎...");
			Logger.i("tts", "启动语音前先要安装插件");
			if (SharedUtil.getinstallTag(mContext, "net.alrovia.ttsplus") != 1) {
				new ZenlaViaDownloadDialog(mContext, R.style.DataDialog,
						"示例语音插件", "net.alrovia.ttsplus",
						new ZenlaViaDownloadDialog.InstallCompleteListener() {
							@Override
							public void onClick(View v) {
								if (v == ZenlaViaDownloadDialog.tv_install_complete)
									startTts();
							}
						}).show();
			} else {
				hideMore();
				hideToolBar();
				videoWindow.closeVideo();
				audioWindow.closeAudio();
				bgMusic.stopMusic();
				tts.bootSpeaking();
				tts.showTts();
				loading.dismiss();
				if (SCApplication.JAnalyticsInterfaceinit) {
					HashMap<String, String> map = new HashMap<String, String>();
					ToolsUtil.addCountEvent(mContext, "ebook_read_tts", map);
				}
			}
		}
	}

	/**
	 * Focuses the search field, puts the cursor after existing text, and opens the keyboard.
	 */
	private void showKeyboard() {
		searchText.setFocusable(true);
		searchText.setFocusableInTouchMode(true);
		searchText.requestFocus();

		CharSequence text = searchText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

		ToolsUtil.showSoftKeyboard(mContext, searchText);
	}

	/**
	 * Searches every chapter file on a worker thread and lists each occurrence. An empty keyword
	 * or a running search is refused.
	 */
	private void searchKeyWordAll() {
		final String keyWord = searchText.getText().toString().trim();
		if (keyWord.isEmpty()) {
			DialogUtil.showToast(mContext, "请填写关键词!");
			return;
		}
		if (!searchAvail) {
			DialogUtil.showToast(mContext, "正在搜索，请稍等!");
			return;
		}
		ToolsUtil.hideSoftKeyboard(mContext, searchText);
		loading.show("正在搜素...");
		SearchResult = new ArrayList<SearchResultEntity>();
		searchAvail = false;
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			boolean searchStop = false;

			@Override
			public void onTaskNumChanged(int i) {
			}

			@Override
			public void execute() {

				File f = null;
				try {
					f = new File(StorageUtil.getBookDirectory(mContext),
							bookId);
					if (!f.exists())
						f.mkdirs();
				} catch (Exception e) {
				}
				try {
					if (f == null) {
						DialogUtil.showToast(mContext, "SD卡不存在，请检查");
						return;
					}
					FileDownloader fileDownloder = FileDownloader
							.createFileDownloader(mContext);
					searchNum = 0;
					String lastUrl = "";
					// Consecutive entries sharing a file are searched once; missing or incomplete
					// files are downloaded first.
					for (int idx = 0; idx < chapList.size(); idx++) {
						// 遍历每章节，从本地读取数据，如果本地不存在，则下载
						// 与上一章节同一文件时不再重复搜索
						if (lastUrl.equals(chapList.get(idx).url))
							continue;
						lastUrl = chapList.get(idx).url;
						// Dismissing the loading overlay, for example with back, stops the scan
						// after the current chapter.
						if (!loading.isShow()) {
							searchStop = true;
							break;
						}
						String showName = chapList.get(idx).title;
						loading.show("正在搜索："
								+ (idx + 1)
								+ "/"
								+ chapList.size()
								+ "\n"
								+ (showName.length() > 10 ? showName.substring(
										0, 10) + "..." : showName));
						try {
							String local = f.getAbsolutePath()
									+ "/"
									+ ToolsUtil.getFileName(chapList
											.get(idx).url);

							File downFile = new File(local);
							if (downFile.exists()
									&& downFile.length() > 0
									&& downFile.length() == SharedUtil
											.getFileLength(mContext, local)) {
								chapList.get(idx).local = local;
							} else {
								boolean success = SharedUtil.downloadFile(
										mContext, chapList.get(idx).url, local,
										fileDownloder)[0];
								if (success) {
									chapList.get(idx).local = local;
									downFile = new File(local);
									SharedUtil.setFileLength(mContext, local,
											downFile.length());
								} else {
									downFile = new File(local);
									if (downFile.exists()
											&& downFile.length() > 0
											&& downFile.length() == SharedUtil
													.getFileLength(mContext,
															local)) {
										chapList.get(idx).local = local;
									}
								}
							}

							String html = BookUtil.readChapWithToken(mContext,
									bookId, AESToken, local);
							// Files that decrypt to an error string are skipped.
							if (!TextUtils.isEmpty(checkHtmlError(mContext,
									html)))
								continue;
							Element body = BookUtil.formatChap(html);
							Elements ansTags = body
									.getElementsByClass("AnsTag");
							for (int i = 0; i < ansTags.size(); i++) {
								Element ansTag = ansTags.get(i);
								ansTag.parent()
										.appendElement("span")
										.attr("class", "BtnShowAnsCon")
										.text("查看答案");
							}
							Elements es = body.children();

							for (int i = 0; i < es.size(); i++) {
								Element e = es.get(i);
								String pWord = e.text();
								int start = 0;
								String findWord = pWord;
								// Every occurrence counts, and start is the offset in the whole
								// paragraph. Example: paragraph "abab", key "ab": hits at 0 and 2.
								while (findWord.indexOf(keyWord) >= 0) {
									int s = findWord.indexOf(keyWord);
									int l = keyWord.length();
									findWord = findWord.substring(s + l,
											findWord.length());
									if (!searchAvail) {
										Logger.e("searchFind",
												chapList.get(idx).chapIndex + "章"
														+ i + "段" + start + s);
										SearchResultEntity srf = new SearchResultEntity();
										srf.chapIndex = chapList.get(idx).chapIndex;
										srf.pIndex = i;
										srf.start = start + s;
										srf.content = pWord;
										SearchResult.add(srf);
										searchNum++;
									}
									start += s + l;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The toast runs on the worker thread; results are sorted by chapter,
					// paragraph and offset, then handed to the list on the UI thread.
					DialogUtil
							.showToast(mContext, "搜索" + (searchStop ? "中止" : "完成")
									+ "，已找到" + searchNum + "个结果");
					searchAvail = true;
					loading.dismiss();
					Collections.sort(SearchResult,
							new Comparator<SearchResultEntity>() {
								@Override
								public int compare(SearchResultEntity lhs,
										SearchResultEntity rhs) {
									if (lhs.chapIndex != rhs.chapIndex) {
										return lhs.chapIndex - rhs.chapIndex;
									} else if (lhs.pIndex != rhs.pIndex) {
										return lhs.pIndex - rhs.pIndex;
									} else
										return lhs.start - rhs.start;
								}
							});
					post(new Runnable() {
						@Override
						public void run() {
							sAdapter.setList(keyWord, SearchResult);
							if (SearchResult == null || SearchResult.size() <= 0)
								tv_result_none_all.setVisibility(View.VISIBLE);
							else
								tv_result_none_all.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		if (SCApplication.JAnalyticsInterfaceinit) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("search_type", "all");
			map.put("search_key", keyWord);
			ToolsUtil.addCountEvent(mContext, "ebook_read_search", map);
		}
	}

	/**
	 * Searches only the loaded chapter views; each reports hits through onSearchFind and finishes
	 * through onSearchEnd.
	 */
	private void searchKeyWord() {
		String keyWord = searchText.getText().toString().trim();
		if (keyWord.isEmpty()) {
			DialogUtil.showToast(mContext, "请填写关键词!");
			return;
		}
		if (!searchAvail) {
			DialogUtil.showToast(mContext, "正在搜索，请稍等!");
			return;
		}
		ToolsUtil.hideSoftKeyboard(mContext, searchText);
		loading.show("正在搜素...");
		SearchResult = new ArrayList<SearchResultEntity>();
		searchAvail = false;
		searchReadViewWord(keyWord);
		if (SCApplication.JAnalyticsInterfaceinit) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("search_type", "chap");
			map.put("search_key", keyWord);
			ToolsUtil.addCountEvent(mContext, "ebook_read_search", map);
		}
	}

	/**
	 * Applies the stored settings to the panels; landscape is restored by clicking the orientation
	 * button. The curl view is hidden unless curl mode is active.
	 */
	public void initReadSettingView() {
		if (readSetting.isLandScape)
			ll_cb_land_ori.performClick();
		setThemeMode(readSetting.themeMode, readSetting.isNight);
		setPageTransition(readSetting.pageTransition, readSetting.isNight);
		setTextSize(readSetting.textSize, readSetting.isNight);
		setChinese(readSetting.isChineseBig, readSetting.isNight);
		setThemeMode(readSetting.isNight);
		if (readSetting.pageTransition != 2)
			mFlipAnimationView.setVisibility(View.GONE);
	}

	/**
	 * Marks the chosen swatch with a true tag, icon and outline, and paints the background and
	 * info bars in the theme colour. Night mode hides the swatches and uses the night colour.
	 */
	private void setThemeMode(int themeMode, boolean isNight) {
		try {
			if (isNight) {
				ll_setting_colors.setVisibility(View.GONE);
				pageInfoView.findViewById(R.id.top_readerinfo).setBackgroundColor(bgColor_1d1d1f) ;
				pageInfoView.findViewById(R.id.bottom_readerinfo).setBackgroundColor(bgColor_1d1d1f) ;
				setBackgroundColor(bgColor_1d1d1f) ;
			} else {
				ll_setting_colors.setVisibility(View.VISIBLE);
				switch (themeMode) {
				case 0:
					epub_setting_color_bg0.setTag(true);
					epub_setting_color_bg1.setTag(false);
					epub_setting_color_bg2.setTag(false);
					epub_setting_color_bg3.setTag(false);
					
					epub_setting_color_bg0.setImageResource(R.drawable.iv_setting_select);
					epub_setting_color_bg0.setBackgroundResource(R.drawable.bg_red_corner_stroke);
					epub_setting_color_bg1.setImageResource(R.drawable.transparent);
					epub_setting_color_bg1.setBackgroundResource(R.drawable.bg_orange_corner);
					epub_setting_color_bg2.setImageResource(R.drawable.transparent);
					epub_setting_color_bg2.setBackgroundResource(R.drawable.bg_green_light_corner);
					epub_setting_color_bg3.setImageResource(R.drawable.transparent);
					epub_setting_color_bg3.setBackgroundResource(R.drawable.bg_grey_light_corner);
					
					pageInfoView.findViewById(R.id.top_readerinfo).setBackgroundColor(bgColor_f2f2f2) ;
					pageInfoView.findViewById(R.id.bottom_readerinfo).setBackgroundColor(bgColor_f2f2f2) ;
					setBackgroundColor(bgColor_f2f2f2);
					break;
				case 1:
					epub_setting_color_bg0.setTag(false);
					epub_setting_color_bg1.setTag(true);
					epub_setting_color_bg2.setTag(false);
					epub_setting_color_bg3.setTag(false);
					
					epub_setting_color_bg0.setImageResource(R.drawable.transparent);
					epub_setting_color_bg0.setBackgroundResource(R.drawable.bg_grey_corner_stroke);
					epub_setting_color_bg1.setImageResource(R.drawable.iv_setting_select);
					epub_setting_color_bg1.setBackgroundResource(R.drawable.bg_orange_corner_stroke);
					epub_setting_color_bg2.setImageResource(R.drawable.transparent);
					epub_setting_color_bg2.setBackgroundResource(R.drawable.bg_green_light_corner);
					epub_setting_color_bg3.setImageResource(R.drawable.transparent);
					epub_setting_color_bg3.setBackgroundResource(R.drawable.bg_grey_light_corner);
					
					pageInfoView.findViewById(R.id.top_readerinfo).setBackgroundColor(bgColor_faf5ed) ;
					pageInfoView.findViewById(R.id.bottom_readerinfo).setBackgroundColor(bgColor_faf5ed) ;
					setBackgroundColor(bgColor_faf5ed);
					break;
				case 2:
					epub_setting_color_bg0.setTag(false);
					epub_setting_color_bg1.setTag(false);
					epub_setting_color_bg2.setTag(true);
					epub_setting_color_bg3.setTag(false);
					
					epub_setting_color_bg0.setImageResource(R.drawable.transparent);
					epub_setting_color_bg0.setBackgroundResource(R.drawable.bg_grey_corner_stroke);
					epub_setting_color_bg1.setImageResource(R.drawable.transparent);
					epub_setting_color_bg1.setBackgroundResource(R.drawable.bg_orange_corner);
					epub_setting_color_bg2.setImageResource(R.drawable.iv_setting_select);
					epub_setting_color_bg2.setBackgroundResource(R.drawable.bg_green_light_corner_stroke);
					epub_setting_color_bg3.setImageResource(R.drawable.transparent);
					epub_setting_color_bg3.setBackgroundResource(R.drawable.bg_grey_light_corner);
					
					pageInfoView.findViewById(R.id.top_readerinfo).setBackgroundColor(bgColor_ceebce) ;
					pageInfoView.findViewById(R.id.bottom_readerinfo).setBackgroundColor(bgColor_ceebce) ;
					setBackgroundColor(bgColor_ceebce);
					break;
				case 3:
					epub_setting_color_bg0.setTag(false);
					epub_setting_color_bg1.setTag(false);
					epub_setting_color_bg2.setTag(false);
					epub_setting_color_bg3.setTag(true);
					
					epub_setting_color_bg0.setImageResource(R.drawable.transparent);
					epub_setting_color_bg0.setBackgroundResource(R.drawable.bg_grey_corner_stroke);
					epub_setting_color_bg1.setImageResource(R.drawable.transparent);
					epub_setting_color_bg1.setBackgroundResource(R.drawable.bg_orange_corner);
					epub_setting_color_bg2.setImageResource(R.drawable.transparent);
					epub_setting_color_bg2.setBackgroundResource(R.drawable.bg_green_light_corner);
					epub_setting_color_bg3.setImageResource(R.drawable.iv_setting_select);
					epub_setting_color_bg3.setBackgroundResource(R.drawable.bg_grey_light_corner_stroke);
					
					pageInfoView.findViewById(R.id.top_readerinfo).setBackgroundColor(bgColor_d4daee) ;
					pageInfoView.findViewById(R.id.bottom_readerinfo).setBackgroundColor(bgColor_d4daee) ;
					setBackgroundColor(bgColor_d4daee);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the chosen mode button with a true tag and the toolbar tap zone for that mode, then
	 * recolours icons and texts of all mode buttons.
	 */
	private void setPageTransition(int pageTransition, boolean isNight) {
		try {
			switch (pageTransition) {
			case 0:
				mCallToolbarArea.set(0, 0, screenInt[0], screenInt[1]);
				ll_cb_curl.setTag(false);
				ll_cb_slide.setTag(false);
				ll_cb_scroll.setTag(true);
				if(isNight) {
					ll_cb_curl.setBackgroundResource(R.drawable.bg_blue_left_stroke) ;
					ll_cb_slide.setBackgroundResource(R.drawable.bg_blue_center_stroke);
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_blue_right_corner);
				} else {
					ll_cb_curl.setBackgroundResource(R.drawable.bg_grey_left_stroke);
					ll_cb_slide.setBackgroundResource(R.drawable.bg_grey_center_stroke);
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_red_right_corner);
				}
				
				break;
			case 1:
				mCallToolbarArea.set((int)(screenInt[0] * 0.3f), 0, (int)(screenInt[0] * 0.7f), screenInt[1]);
				ll_cb_curl.setTag(false);
				ll_cb_slide.setTag(true);
				ll_cb_scroll.setTag(false);
				if(isNight) {
					ll_cb_curl.setBackgroundResource(R.drawable.bg_blue_left_stroke);
					ll_cb_slide.setBackgroundResource(R.drawable.bg_blue_center);
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_blue_right_stroke);
				} else {
					ll_cb_curl.setBackgroundResource(R.drawable.bg_grey_left_stroke);
					ll_cb_slide.setBackgroundResource(R.drawable.bg_red_center);
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_grey_right_stroke);
				}
				
				break;
			case 2:
				mCallToolbarArea.set((int)(screenInt[0] * 0.3f), 0, (int)(screenInt[0] * 0.7f), screenInt[1]);
				ll_cb_curl.setTag(true);
				ll_cb_slide.setTag(false);
				ll_cb_scroll.setTag(false);
				if(isNight) {
					ll_cb_curl.setBackgroundResource(R.drawable.bg_blue_left_corner) ;
					ll_cb_slide.setBackgroundResource(R.drawable.bg_blue_center_stroke);
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_blue_right_stroke);
				} else {
					ll_cb_curl.setBackgroundResource(R.drawable.bg_red_left_corner);
					ll_cb_slide.setBackgroundResource(R.drawable.bg_grey_center_stroke);
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_grey_right_stroke);
				}
			default:
				break;
			}
			
			// mark the selected option's icon and text inside each option layout
			ViewGroup layout = (ViewGroup)ll_cb_curl.getParent() ;
			for (int i = 0; i < layout.getChildCount(); i++) {
				try {
					ViewGroup lin = (ViewGroup) layout.getChildAt(i) ;
					// Children whose tag is not a Boolean throw here and are skipped by the inner
					// catch.
					boolean select = (Boolean) lin.getTag() ;
					
					for (int j = 0; j < lin.getChildCount(); j++) {
						if(lin.getChildAt(j) instanceof ImageView) {
							if(select) lin.getChildAt(j).setSelected(true);
							else  lin.getChildAt(j).setSelected(false);
						}
						if(lin.getChildAt(j) instanceof TextView) {
							if(select) ((TextView)lin.getChildAt(j)).setTextColor(colorSelect) ;
							else if(isNight) ((TextView)lin.getChildAt(j)).setTextColor(SelectColorNight) ;
							else ((TextView)lin.getChildAt(j)).setTextColor(unSelectColor) ;
						}
					}
				} catch (Exception e) {
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the size label and chooses day or night icons for the size buttons.
	 */
	private void setTextSize(int textSize, boolean isNight) {
		try {
			tv_setting_textsize.setText(textSize+ "号");
			if(isNight) {
				iv_setting_textsize_down.setImageResource(R.drawable.iv_setting_textsize_down_night) ;
				iv_setting_textsize_up.setImageResource(R.drawable.iv_setting_textsize_up_night);
				tv_setting_textsize.setTextColor(SelectColorNight) ;
			} else {
				iv_setting_textsize_down.setImageResource(R.drawable.iv_setting_textsize_down) ;
				iv_setting_textsize_up.setImageResource(R.drawable.iv_setting_textsize_up);
				tv_setting_textsize.setTextColor(selectColor) ;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The button shows "繁" when traditional characters are active and "简" otherwise.
	 */
	private void setChinese(boolean isChineseBig, boolean isNight) {
		try {
			if(isNight)
				ChineseConvertor.setTextColor(night_color_text1);
			else 
				ChineseConvertor.setTextColor(day_color_text1);
			
			if (isChineseBig) {
				ChineseConvertor.setText("繁");
			} else {
				ChineseConvertor.setText("简");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the theme to the end view and every loaded chapter view. The bound max(last -
	 * current, current + 1) reaches both the cover and the last chapter. Example: current 3, last
	 * 10: bound 7 covers 2 down to -4 and 4 up to 10.
	 */
	private void setReadViewTheme() {
		try {
			if (endView != null) {
				endView.setThemeMode(readSetting.themeMode, readSetting.isNight);
			}
			currentReadView.setThemeMode(readSetting.themeMode, readSetting.isNight);
			EpubReaderItem tempView;
			int LoopEnd = Math.max(chapList.get(chapList.size() - 1).chapIndex - currentReadView.getChapIndex(), currentReadView.getChapIndex() + 1);
			for (int i = 1; i <= LoopEnd; i++) {
				tempView = readViews.get(currentReadView.getChapIndex() - i);
				if (tempView != null) {
					tempView.setThemeMode(readSetting.themeMode, readSetting.isNight);
				}
				tempView = readViews.get(currentReadView.getChapIndex() + i);
				if (tempView != null) {
					tempView.setThemeMode(readSetting.themeMode, readSetting.isNight);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paged modes first move the other views aside and put the current view at the origin. Earlier
	 * chapters get true as the last argument and later ones false, which the views use to tell the
	 * sides apart. The end view is placed one screen below or to the right.
	 */
	private void setReadViewPageTransition(int pageTransition) {
		try {
			EpubReaderItem tempView;
			if(pageTransition != 0){
				moveOutViews(currentReadView.getChapIndex());
				currentReadView.initLayout(0, 0, screenInt[0], screenInt[1]);
			}
			currentReadView.setPageTransition(pageTransition, readSetting.textSize, false);

			int LoopEnd = Math.max(chapList.get(chapList.size() - 1).chapIndex - currentReadView.getChapIndex(), currentReadView.getChapIndex() + 1);
			for (int i = 1; i <= LoopEnd; i++) {
				tempView = readViews.get(currentReadView.getChapIndex() - i);
				if (tempView != null) {
					tempView.setPageTransition(pageTransition, readSetting.textSize, true);
				}
				tempView = readViews.get(currentReadView.getChapIndex() + i);
				if (tempView != null) {
					tempView.setPageTransition(pageTransition, readSetting.textSize, false);
				}
			}
			if (endView != null) {
				endView.setFlipType(pageTransition);
				if (pageTransition == 0) {
					endView.initLayout(screenInt[1], 0, screenInt[0], screenInt[1]);
				} else {
					endView.initLayout(0, screenInt[0], screenInt[0], screenInt[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the script choice to every loaded view with the same two-way loop.
	 */
	private void setReadViewChinese() {
		try {
			EpubReaderItem tempView;
			currentReadView.setChinese(readSetting.isChineseBig);
			int LoopEnd = Math.max(chapList.get(chapList.size() - 1).chapIndex - currentReadView.getChapIndex(), currentReadView.getChapIndex() + 1);
			for (int j = 1; j <= LoopEnd; j++) {
				tempView = readViews.get(currentReadView.getChapIndex() - j);
				if (tempView != null) {
					tempView.setChinese(readSetting.isChineseBig);
				}
				tempView = readViews.get(currentReadView.getChapIndex() + j);
				if (tempView != null) {
					tempView.setChinese(readSetting.isChineseBig);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the font size to every loaded view; like page mode, earlier chapters get true as the
	 * last argument.
	 */
	private void setReadViewTextSize() {
		try {
			currentReadView.setTextSize(readSetting.textSize, readSetting.pageTransition, false);
			EpubReaderItem tempView;
			int LoopEnd = Math.max(chapList.get(chapList.size() - 1).chapIndex - currentReadView.getChapIndex(), currentReadView.getChapIndex() + 1);
			for (int i = 1; i <= LoopEnd; i++) {
				tempView = readViews.get(currentReadView.getChapIndex() - i);
				if (tempView != null) {
					tempView.setTextSize(readSetting.textSize, readSetting.pageTransition, true);
				}
				tempView = readViews.get(currentReadView.getChapIndex() + i);
				if (tempView != null) {
					tempView.setTextSize(readSetting.textSize, readSetting.pageTransition, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies a server note over a local note sharing its positive server id, but only when the
	 * server note's id has a larger number after "id", meaning it was created later.
	 */
	private void copySelection(SelectionEntity entity, ArrayList<SelectionEntity> notes){
		try {
			for(SelectionEntity tempSelect : notes){
				// Example: id "id2000" replaces "id1000". A non-numeric id throws and stops the
				// copy through the catch.
				if(entity.talkId > 0 && tempSelect.talkId > 0 && entity.talkId == tempSelect.talkId && (Long.parseLong(entity.id.replace("id", "")) > Long.parseLong(tempSelect.id.replace("id", "")))){
					tempSelect.id = entity.id;
					tempSelect.colorType = entity.colorType;
					tempSelect.text = entity.text;
					tempSelect.content = entity.content;
					tempSelect.startChap = entity.startChap;
					tempSelect.startP = entity.startP;
					tempSelect.start = entity.start;
					tempSelect.endChap = entity.endChap;
					tempSelect.endP = entity.endP;
					tempSelect.end = entity.end;
					tempSelect.chapName = entity.chapName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when a note with the same id exists (checked only when isWithComment) or one with the
	 * same positive server id.
	 */
	private boolean Exsist(SelectionEntity temp, ArrayList<SelectionEntity> notes, boolean isWithComment){
		try{
			for(SelectionEntity tempSelect : notes){
				if(temp.id.equals(tempSelect.id) && isWithComment){
					return true;
				}
				if(temp.talkId > 0 && tempSelect.talkId > 0 && temp.talkId == tempSelect.talkId){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*退出搜索高亮状态*/
	private void cancerHighLight(){
		// Clears search highlights in the current view and its immediate neighbours only.
		if(currentReadView != null){
			currentReadView.cancerSearch();
		}
		EpubReaderItem tempView;
		tempView = readViews.get(currentReadView.getChapIndex() - 1);
		if (tempView != null) {
			tempView.cancerSearch();
		}
		tempView = readViews.get(currentReadView.getChapIndex() + 1);
		if (tempView != null) {
			tempView.cancerSearch();
		}
	}

	/**
	 * Starts a search in every loaded view and counts them, so onSearchEnd knows when the last one
	 * finishes.
	 */
	private void searchReadViewWord(String searchKey) {
		searchNum = 0;
		for (int i = 0; i < readViews.size(); i++) {
			// Every chapter view held in readViews is visited, before and after the current
			// chapter.
			EpubReaderItem tempView = readViews.valueAt(i);
			if (tempView != null && tempView.isLoadEnd()) {
				tempView.searchWord(searchKey);
				searchNum ++;
			}
		}
	}

	/**
	 * Jumps to the chapter with percent -1, which keeps the view where it is, then lets the view
	 * scroll to the match and highlight it.
	 */
	private void gotoSearchResult(int chapIndex, int para, int word, String searchKey){
		gotoChapPercent(chapIndex, -1);
		EpubReaderItem targetView = readViews.get(chapIndex);
		if(targetView != null){
			targetView.gotoSearchResult(para, word, searchKey, readSetting.pageTransition);
		}
	}

	/**
	 * Jumps to the note's chapter, redraws the note, scrolls to it and opens it; "1" marks a note
	 * that has written content.
	 */
	private void gotoNoteResult(SelectionEntity selection){
		gotoChapPercent(selection.startChap, -1);
		EpubReaderItem targetView = readViews.get(selection.startChap);
		if(targetView != null){
			targetView.resumeBookNote(selection);
			targetView.gotoNoteResult(selection.startP, selection.start, selection.endP, selection.end, selection.text, readSetting.pageTransition);
			targetView.showNoteSelection(selection.id, TextUtils.isEmpty(selection.content)?"":"1");
		}
	}

	/**
	 * Recolours every panel for night (true) or day (false); adapters, speech, selection, music
	 * and note views are updated too. Seek bar drawables are swapped while keeping the old bounds,
	 * so the bar does not jump.
	 */
	private void setThemeMode(boolean opt) {
		try {
			int color_text2;
			int color_text1;
			int color_bg1;
			int color_bg2;
			int color_bg3;
			if (opt) {
				color_text2 = night_color_text2;
				color_text1 = night_color_text1;
				color_bg1 = night_color_bg1;
				color_bg2 = night_color_bg2;
				color_bg3 = night_color_bg3;
				tv_pageindex.setTextColor(color_text2);
				((TextView)pageInfoView.findViewById(R.id.tv_bottom_readerinfo_texttime)).setTextColor(color_text2);
				pageInfoView.findViewById(R.id.iv_bottom_readerinfo_battery).setEnabled(true);
				tv_bookname.setTextColor(color_text2);
				tv_chaptername.setTextColor(color_text2);
				
				topToolBar.setBackgroundColor(color_bg1);//背景
				
				backButton.setImageResource(R.drawable.epub_back_new_night);//返回
				//购买按钮
				BuyButton.setTextColor(SelectColorNight);
				BuyButton.setBackgroundResource(R.drawable.button_buy_state_night);
				
				searchButton.setImageResource(R.drawable.epub_search_new_night);//搜索
				
				shareButton.setImageResource(R.drawable.share_icon_new_night);//分享
				
				bookmarkButton.setImageResource(R.drawable.epub_bookmark_new_night);//书签
				
				ReadModeButton.setImageResource(R.drawable.readmode_day_new);//阅读模式
				
				// 底部容器
				toolBarView.findViewById(R.id.book_navigateslider_container).setBackgroundColor(color_bg2);
				toolBarView.findViewById(R.id.ll_progress_title_info).setBackgroundResource(R.drawable.bg_corner_d80);
				
				book_navigateslider_help.setThumb(mContext.getResources().getDrawable(R.drawable.seeek_bar_thum_b_new_night));
				
				// A new progress drawable has no bounds, so the old bounds are reapplied;
				// otherwise the bar would draw at zero size until the next layout.
				Rect bounds = book_navigateslider_help.getProgressDrawable().getBounds();
				book_navigateslider_help.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.thumbar_new_night));
				book_navigateslider_help.getProgressDrawable().setBounds(bounds);
				// 底部工具
				toolBarView.findViewById(R.id.ll_bottom_tools).setBackgroundColor(color_bg1);
				lower_progress_textview.setTextColor(color_text2);
				iv_chap_index_undo.setImageResource(R.drawable.ic_btn_undo_night);
				tv_last_chap.setTextColor(SelectColorNight);
				tv_next_chap.setTextColor(SelectColorNight);
				tv_title_info_chap.setTextColor(color_text2);
				tv_title_info_section.setTextColor(color_text2);
				
				toolBarView.findViewById(R.id.v_separation_line1).setBackgroundColor(color_bg3);
				toolBarView.findViewById(R.id.v_separation_line2).setBackgroundColor(color_bg3);
				toolBarView.findViewById(R.id.v_separation_line3).setBackgroundColor(color_bg3);
				toolBarView.findViewById(R.id.v_separation_line4).setBackgroundColor(color_bg3);
				
				v_setting_animal.setBackgroundColor(night_color_bg4);
				// 背景设置
				((ImageView) settingView.findViewById(R.id.iv_light_dark))
						.setImageResource(R.drawable.iv_light_dark_night);
				((ImageView) settingView.findViewById(R.id.iv_light_bright))
						.setImageResource(R.drawable.iv_light_bright_night);
				sb_light_adjust.setThumb(mContext.getResources()
						.getDrawable(R.drawable.seeek_bar_thum_b_new_night));
				
				Rect bounds1 = sb_light_adjust.getProgressDrawable().getBounds();
				sb_light_adjust.setProgressDrawable(mContext.getResources()
						.getDrawable(R.drawable.thumbar_new_night));
				sb_light_adjust.getProgressDrawable().setBounds(bounds1);
				
				iv_setting_textsize_down
						.setImageResource(R.drawable.iv_setting_textsize_down_night);
				iv_setting_textsize_up
						.setImageResource(R.drawable.iv_setting_textsize_up_night);
				
				tv_setting_textsize.setTextColor(SelectColorNight);
				
				ChineseConvertor.setTextColor(color_text1);
				settingView.findViewById(R.id.v_setting_line1).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line2).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line3).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line4).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line5).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line6).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line7).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line8).setBackgroundColor(color_bg3);

				// 更多界面
				v_more_animal.setBackgroundResource(R.drawable.epub_bg_more_night);
				moreView.findViewById(R.id.v_more_line1).setBackgroundColor(color_bg3);
				moreView.findViewById(R.id.v_more_line2).setBackgroundColor(color_bg3);
				moreView.findViewById(R.id.v_more_line3).setBackgroundColor(color_bg3);
				
				catalogView.findViewById(R.id.v_catalog_line1).setBackgroundColor(color_bg3);
				v_catalog_animal.setBackgroundColor(night_color_bg1);
				//目录
				if(content_frg_list.getVisibility()==View.VISIBLE){
					tv_tab_catalog.setTextColor(SelectColorNight);	
					tv_tab_bookmark.setTextColor(color_text2);
				}else{
					tv_tab_catalog.setTextColor(color_text2);	
					tv_tab_bookmark.setTextColor(SelectColorNight);
				}
				epub_bookmark_list
						.setDivider(mContext
								.getResources()
								.getDrawable(R.drawable.divider_margin_left_night));
				epub_bookmark_list.setDividerHeight(DensityUtil.dip2px(
						mContext, 1));
				// 搜索
				
				ll_search_result.setBackgroundColor(color_bg1);
				searchView.findViewById(R.id.topBar1Search).setBackgroundColor(color_bg1);
				searchView.findViewById(R.id.ll_search_tab).setBackgroundColor(color_bg1);
				searchView.findViewById(R.id.v_search_line).setBackgroundColor(color_bg3);
				
				if (isSearchAll) {
					tv_tab_search_near.setTextColor(color_text2);
					tv_tab_search_all.setTextColor(SelectColorNight);
				} else {
					tv_tab_search_near.setTextColor(SelectColorNight);
					tv_tab_search_all.setTextColor(color_text2);
				}
				searchText
						.setBackgroundResource(R.drawable.shape_edittext_bg_night);
				searchText.setTextColor(color_text2);
				cancelSearch.setTextColor(SelectColorNight);
				epub_search_result.setDivider(mContext.getResources()
						.getDrawable(R.drawable.divider_margin_null_night));
				epub_search_result.setDividerHeight(DensityUtil.dip2px(
						mContext, 1));
				

				search_left.setImageResource(R.drawable.search_left_night);
				search_back.setImageResource(R.drawable.search_back_night);
				search_right.setImageResource(R.drawable.search_right_night);
			
				//购买页面
				ll_cb_land_ori.setBackgroundResource(R.drawable.bg_blue_center_stroke);
				iv_land_ori.setImageResource(R.drawable.iv_cb_land_ori_night);
				

			} else {
				color_text2 = textClolor_88000000;
				color_text1 = day_color_text1;
				color_bg1 = colorSelect;
				color_bg3 = day_color_bg3;
				tv_pageindex.setTextColor(color_text2);
				((TextView)pageInfoView.findViewById(R.id.tv_bottom_readerinfo_texttime)).setTextColor(color_text2);
				pageInfoView.findViewById(R.id.iv_bottom_readerinfo_battery).setEnabled(false);
				tv_bookname.setTextColor(color_text2);
				tv_chaptername.setTextColor(color_text2);
				
				topToolBar.setBackgroundColor(color_bg1);
				
				backButton.setImageResource(R.drawable.epub_back_new);//返回
				//购买按钮
				BuyButton.setTextColor(selectColor);
				BuyButton.setBackgroundResource(R.drawable.button_buy_state);
				
				searchButton.setImageResource(R.drawable.epub_search_new);//搜索
				
				shareButton.setImageResource(R.drawable.share_icon_new);//分享
				
				bookmarkButton.setImageResource(R.drawable.epub_bookmark_new);//书签
				
				ReadModeButton.setImageResource(R.drawable.readmode_night_new);//阅读模式
				
				// 底部容器
				toolBarView.findViewById(R.id.book_navigateslider_container).setBackgroundColor(0xEEFFFFFF);
				toolBarView.findViewById(R.id.ll_progress_title_info).setBackgroundResource(R.drawable.bg_corner_d8f);
				
				book_navigateslider_help.setThumb(mContext.getResources().getDrawable(R.drawable.thumb_red_round));
				
				Rect bounds = book_navigateslider_help.getProgressDrawable().getBounds();
				book_navigateslider_help.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.thumbar_new));
				book_navigateslider_help.getProgressDrawable().setBounds(bounds);
				// 底部工具
				toolBarView.findViewById(R.id.ll_bottom_tools).setBackgroundColor(colorSelect);
				lower_progress_textview.setTextColor(color_text2);
				iv_chap_index_undo.setImageResource(R.drawable.ic_btn_undo);
				tv_last_chap.setTextColor(unSelectColor);
				tv_next_chap.setTextColor(unSelectColor);
				tv_title_info_chap.setTextColor(color_text2);
				tv_title_info_section.setTextColor(color_text2);
				
				toolBarView.findViewById(R.id.v_separation_line1).setBackgroundColor(color_bg3);
				toolBarView.findViewById(R.id.v_separation_line2).setBackgroundColor(color_bg3);
				toolBarView.findViewById(R.id.v_separation_line3).setBackgroundColor(color_bg3);
				toolBarView.findViewById(R.id.v_separation_line4).setBackgroundColor(color_bg3);
				
				v_setting_animal.setBackgroundColor(colorSelect);
				// 背景设置
				((ImageView) settingView.findViewById(R.id.iv_light_dark))
						.setImageResource(R.drawable.iv_light_dark);
				((ImageView) settingView.findViewById(R.id.iv_light_bright))
						.setImageResource(R.drawable.iv_light_bright);
				sb_light_adjust.setThumb(mContext.getResources()
						.getDrawable(R.drawable.thumb_red_round));
				
				Rect bounds1 = sb_light_adjust.getProgressDrawable().getBounds();
				sb_light_adjust.setProgressDrawable(mContext.getResources()
						.getDrawable(R.drawable.thumbar_new));
				sb_light_adjust.getProgressDrawable().setBounds(bounds1);
				
				iv_setting_textsize_down
						.setImageResource(R.drawable.iv_setting_textsize_down);
				iv_setting_textsize_up
						.setImageResource(R.drawable.iv_setting_textsize_up);
				
				tv_setting_textsize.setTextColor(selectColor);
				
				ChineseConvertor.setTextColor(color_text1);
				settingView.findViewById(R.id.v_setting_line1).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line2).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line3).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line4).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line5).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line6).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line7).setBackgroundColor(color_bg3);
				settingView.findViewById(R.id.v_setting_line8).setBackgroundColor(color_bg3);

				// 更多界面
				v_more_animal.setBackgroundResource(R.drawable.epub_bg_more);
				moreView.findViewById(R.id.v_more_line1).setBackgroundColor(color_bg3);
				moreView.findViewById(R.id.v_more_line2).setBackgroundColor(color_bg3);
				moreView.findViewById(R.id.v_more_line3).setBackgroundColor(color_bg3);
				
				catalogView.findViewById(R.id.v_catalog_line1).setBackgroundColor(color_bg3);
				v_catalog_animal.setBackgroundColor(colorSelect);
				//目录
				if(content_frg_list.getVisibility()==View.VISIBLE){
					tv_tab_catalog.setTextColor(selectColor);	
					tv_tab_bookmark.setTextColor(unSelectColor);
				}else{
					tv_tab_catalog.setTextColor(unSelectColor);	
					tv_tab_bookmark.setTextColor(selectColor);
				}
				epub_bookmark_list
						.setDivider(mContext.getResources().getDrawable(
								R.drawable.divider_margin_left));
				epub_bookmark_list.setDividerHeight(DensityUtil.dip2px(
						mContext, 1));
				// 搜索
				
				ll_search_result.setBackgroundColor(bgColor_f2f2f2);
				searchView.findViewById(R.id.topBar1Search).setBackgroundColor(colorSelect);
				searchView.findViewById(R.id.ll_search_tab).setBackgroundColor(colorSelect);
				searchView.findViewById(R.id.v_search_line).setBackgroundColor(color_bg3);
				
				if (isSearchAll) {
					tv_tab_search_near.setTextColor(unSelectColor);
					tv_tab_search_all.setTextColor(selectColor);
				} else {
					tv_tab_search_near.setTextColor(selectColor);
					tv_tab_search_all.setTextColor(unSelectColor);
				}
				searchText.setBackgroundResource(R.drawable.shape_edittext_bg);
				searchText.setTextColor(unSelectColor);
				cancelSearch.setTextColor(unSelectColor);
				epub_search_result.setDivider(mContext.getResources()
						.getDrawable(R.drawable.divider_margin_null));
				epub_search_result.setDividerHeight(DensityUtil.dip2px(
						mContext, 1));
				

				search_left.setImageResource(R.drawable.search_left);
				search_back.setImageResource(R.drawable.search_back);
				search_right.setImageResource(R.drawable.search_right);
				
				//购买页面
				ll_cb_land_ori.setBackgroundResource(R.drawable.bg_grey_center_stroke);
				iv_land_ori.setImageResource(R.drawable.iv_cb_land_ori);
				
			}
			// 底部4个LinearLayout
			setBottomView(ll_catalog, opt);
			// The four bottom items and three menu items take night or day icons; mode buttons
			// keep their selection state from their tags.
			setBottomView(ll_note, opt);
			setBottomView(ll_setting, opt);
			setBottomView(ll_more, opt);

			// 购买界面选择翻页设置

			setFlipView(ll_cb_curl, ll_cb_curl.getTag(), opt);
			setFlipView(ll_cb_slide, ll_cb_slide.getTag(), opt);
			setFlipView(ll_cb_scroll, ll_cb_scroll.getTag(), opt);
			setBottomView(TtsButton, opt);
			setBottomView(LivingButton, opt);
			setBottomView(HistoryButton, opt);
			
			// 头部封面
			setHeaderThemeNight(opt);

			if (mAdapter != null) {
				mAdapter.setThemeNight(opt);
			}
			if (bAdapter != null) {
				bAdapter.setThemeNight(opt);
			}
			if (sAdapter != null) {
				sAdapter.setThemeNight(opt);
			}
			if(tts!=null){
				tts.setThemeMode(opt);
			}
			if(selectionWindow!=null){
				selectionWindow.setThemeMode(opt);
			}
			if(bgMusic!=null){
				bgMusic.setThemeMode(opt);
			}
			if(mybookNotes!=null){
				mybookNotes.setThemeMode(opt);
			}
			// 分销开启时分享按钮显示动画
			String json=	SharedUtil.getLocalJson(mContext, bookId+"fenXiaoInch");
			// With an active commission, the share icon becomes a frame animation, started after
			// layout.
			if(!TextUtils.isEmpty(json)&&Double.parseDouble(json)>0&&ParserJson.isConfigOpen(mContext, "isOpenFenXiao", "1")){
				shareButton.setImageResource(R.drawable.anim_fenxiao_share);
				post(new Runnable() {
					
					@Override
					public void run() {
						try {
							AnimationDrawable frameAnimation = (AnimationDrawable)shareButton.getDrawable();
							frameAnimation.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Colours the catalogue header's name, author and divider for night or day.
	 */
	private void setHeaderThemeNight(boolean opt) {
		try {
			if (mHeadCover != null) {
				((TextView) mHeadCover.findViewById(R.id.tv_name))
						.setTextColor(opt ? Color.parseColor("#9b9b9b")
								: Color.parseColor("#333333"));
				((TextView) mHeadCover.findViewById(R.id.tv_author))
						.setTextColor(opt ? Color.parseColor("#646464")
								: Color.parseColor("#9b9b9b"));
				mHeadCover
						.findViewById(R.id.v_divider_line)
						.setBackgroundColor(
								opt ? Color.parseColor("#343434") : Color
										.parseColor("#eeeeee"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the purchase flag and, on the UI thread, the buy button and the catalogue's locked
	 * entries.
	 */
	public void setBuy(boolean finish) {
		isBuy = finish;
		EpubReaderOnlineSubChapter.this.post(new Runnable() {

			@Override
			public void run() {
				if (isBuy || !TextUtils.isEmpty(ztQtBookId))
					BuyButton.setVisibility(View.INVISIBLE);
				else
					BuyButton.setVisibility(View.VISIBLE);
				if (mAdapter != null) {
					mAdapter.setBuy(isBuy);
				}
			}
		});

	}

	public void playMusic(String urlId) {
		bgMusic.playMusic(urlId);
	}

	/**
	 * Shows the purchase dialog: the price dialog when no other book is linked, with prices from
	 * stored values (overridden by the related book's prices when it matches), or the linked
	 * book's dialog. Speech stops either way.
	 */
	private void showBuy(String buyPoint) {
		if (TextUtils.isEmpty(ztQtBookId)) {
			double price = 0;
			String price_str = SharedUtil.getLocalJson(mContext, bookId + "netPrice");
			if (!TextUtils.isEmpty(price_str)) {
				price =  Double.parseDouble(price_str);
			}
			String vipPrice_str = SharedUtil.getLocalJson(mContext, bookId + "vipPrice");
			double vipPrice = 0;
			if (!TextUtils.isEmpty(vipPrice_str)) {
				vipPrice =  Double.parseDouble(vipPrice_str);
			}

			if (Constants.qtBean != null && bookId.equals(Constants.qtId)) {
				String Id = Constants.qtBean.getId();
				price_str = SharedUtil.getLocalJson(mContext, Id + "netPrice");
				price = TextUtils.isEmpty(price_str) ? 0 : Double.parseDouble(price_str);
				vipPrice_str = SharedUtil.getLocalJson(mContext, Id + "vipPrice");
				vipPrice = TextUtils.isEmpty(vipPrice_str) ? 0 : Double.parseDouble(vipPrice_str);
			}

				// The three listeners close, buy the book, or open the monthly membership payment;
				// 97 identifies the payment result.
				alert = DialogUtil.showAlertBuyProduct(mContext, price, vipPrice, new OnClickListener() {

				@Override
				public void onClick(View v) {
						alert.dismiss();
					}
				}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
							buyBook();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							OpenActivityUtils.VIPpay(mContext, "month", 97);
						}
					});
			}
		 else {
			alert = DialogUtil.showAlertBuyZt(mContext, ztQtBookId, new OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					outActivity();
					OpenActivityUtils.openEbookDetail(mContext, ztQtBookId);
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					OpenActivityUtils.VIPpay(mContext, "month", 97);
				}
			});
		}

		tts.stopSpeaking();
	}

	/**
	 * Opens payment for the related product when it matches this book, otherwise for the book
	 * itself; the result returns with request code 97.
	 */
	private void buyBook() {
		try {
			Intent toPay = new Intent(mContext, PayActivity.class);
			if (Constants.qtBean != null && bookBean.getId().equals(Constants.qtId)) {
				toPay.putExtra("bean", Constants.qtBean);
				toPay.putExtra("isBuyQt", true);
			} else {
				toPay.putExtra("bean", bookBean);
			}
			mContext.startActivityForResult(toPay, 97);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a catalogue: numbers chapters, fills the adapters, sizes the seek bar and opens the
	 * starting chapter. Requires a non-empty list, since the last entry is read for the maximum.
	 */
	public void setChapList(ArrayList<ChapOnlineEntity> chapEntity, boolean isBuy, int openIndex) {
		borderType = (int) (Math.random() * 6) + 1;
		this.chapList = chapEntity;
		if (chapList != null && chapList.size() > 0)
			loading.dismiss();
		this.isBuy = isBuy;
		// Unpaid readers get an ad slot, and the runnable reloads the next ad when the current one
		// ends.
		if (!isBuy) {
			ToolsUtil.checkReadAds(mContext, pageInfoView.findViewById(R.id.adsView), 1, bookId, new Runnable() {

				@Override
				public void run() {
					ToolsUtil.checkReadAds(mContext, pageInfoView.findViewById(R.id.adsView), 1, bookId, this, "AppEbookReader");
				}
			}, "AppEbookReader");
		}
		String url = "";
		int fix = 0;
		// Consecutive entries with the same file share one chapter index, since they display one
		// view. Example: files a, a, b, c, c give indexes 0, 0, 1, 2, 2.
		for (int i = 0; i < this.chapList.size(); i++) {
			if (url.equals(chapList.get(i).url)) {
				fix++;
			}
			chapList.get(i).chapIndex = i - fix;
			url = chapList.get(i).url;
		}
		if (BuyButton != null) {
			if (isBuy || !TextUtils.isEmpty(ztQtBookId))
				BuyButton.setVisibility(View.INVISIBLE);
			else
				BuyButton.setVisibility(View.VISIBLE);
			ToolsUtil.hideBuyButton(mContext, BuyButton);
		}
		// Adapters are created once; later catalogues only replace chapterList and notes.
		if (mAdapter == null) {
			mAdapter = new CatalogAdapter(mContext, chapList, readSetting.isNight);
			mAdapter.setBuy(isBuy);
		}
		if (bAdapter == null) {
			bookmarkList = SharedUtil.getBookMark(mContext, bookId);
			bAdapter = new BookMarkAdapter(mContext, bookmarkList, readSetting.isNight, (int) screen[0], mBookMarkListener);
		}
		if (sAdapter == null) {
			sAdapter = new SearchAdapter(mContext, new ArrayList<>(), readSetting.isNight, "");
		}
		selectionList = SharedUtil.getBookNote(mContext, bookId);

		content_frg_list.setAdapter(mAdapter);
		content_frg_list.setOnItemClickListener(mItemClick);
		epub_bookmark_list.setAdapter(bAdapter);
		epub_search_result.setAdapter(sAdapter);
		epub_search_result.setOnItemClickListener(sItemClick);

		// Ten seek-bar steps per chapter. Example: last index 19 gives 20 chapters and max 200.
		int maxIndex = chapList.get(chapList.size() - 1).chapIndex + 1;
		book_navigateslider_help.setMax(maxIndex * 10);

		readEntity = SharedUtil.getReadProgressEntity(mContext, bookId);
		if (readEntity == null) {
			String old_readProgress = SharedUtil.getReadProgress(mContext, bookId);
			if (!TextUtils.isEmpty(old_readProgress)) {
				readPercent = 0;
				int index = old_readProgress.indexOf("/");
				try {
					if (index >= 0) {
						String[] arr = old_readProgress.split("/");
						// Legacy "page/total" progress becomes (page - 1) / total, e.g. "12/40"
						// gives 0.275; a plain number is used as is when positive.
						float tempPage = Float.parseFloat(arr[0])-1;
						float tempPercent = tempPage/ Float.parseFloat(arr[1]);
						if (tempPercent > 0)
							readPercent = tempPercent;
					} else {
						float dou = Float.parseFloat(old_readProgress);
						if (dou > 0)
							readPercent = dou;
					}
				} catch (Exception e) {
				}
			}
		}
		// Start chapter priority: an explicit openIndex that is free, then saved progress that is
		// free, else the first chapter that is not an introduction. A failed restore deletes the
		// saved progress and closes the reader.
		if (openIndex >= 0 && getIndexByChap(openIndex) < mAdapter.getFeeChapIndex()) {
			try {
				gotoChapPercent(openIndex, 0);
				loading.show("恢复阅读记录...");
				readViews.get(openIndex).scrolltoPercent(readEntity != null ? readEntity.percent : 0);
				SharedUtil.setReadRecord(mContext, bookId, "" + openIndex, bookBean.getName());
				if (!TextUtils.isEmpty(Constants.qtId) && Constants.qtBean != null && Constants.qtId.equals(bookId)) {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, ParserJson.getQtStr(Constants.qtBean));
				} else {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, "");
				}
			} catch (Exception e) {
				SharedUtil.deleteReadProgressEntity(mContext, bookId);
				DialogUtil.showToast(mContext, "阅读记录已失效，请重新打开");
				outActivity();
			}
		} else if (readEntity != null && getIndexByChap(readEntity.chapIndex) < mAdapter.getFeeChapIndex()) {
			try {
				gotoChapPercent(readEntity.chapIndex, readEntity.percent);
				loading.show("恢复上次阅读记录...");
				readViews.get(readEntity.chapIndex).scrolltoPercent(readEntity.percent);
				// 为封面
				if (readEntity.chapIndex < 0)
					EpubReaderOnlineSubChapter.this.post(preLoadChapAction);
				SharedUtil.setReadRecord(mContext, bookId, "" + readEntity.chapIndex, bookBean.getName());
				if (!TextUtils.isEmpty(Constants.qtId) && Constants.qtBean != null && Constants.qtId.equals(bookId)) {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, ParserJson.getQtStr(Constants.qtBean));
				} else {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				SharedUtil.deleteReadProgressEntity(mContext, bookId);
				DialogUtil.showToast(mContext, "阅读记录已失效，请重新打开");
				outActivity();
			}
		} else {
			// Fresh start: opens the first real chapter and preloads around it.
			try {
				gotoChapPercent(getFirstChapIndex(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			EpubReaderOnlineSubChapter.this.post(preLoadChapAction);
		}

	}

	/**
	 * List position of the first entry whose title contains neither "内容简介" nor "教师简介"; 0 when all
	 * do. Callers compare it with chapter indexes.
	 */
	private int getFirstChapIndex() {
		try {
			for (int i = 0; i < chapList.size(); i++) {
				if (!chapList.get(i).title.contains("内容简介") && !chapList.get(i).title.contains("教师简介")) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Walks forward from view. The parameter isBuy is a page budget: every following chapter uses
	 * its page count if loaded, or 1 if not. Once the budget is below zero, further loaded views
	 * are destroyed. Example: budget 5, next chapters of 3 and 4 pages leave -2, so later loaded
	 * chapters are recycled.
	 */
	private void recycleAfterChap(EpubReaderItem view, int isBuy) {
		try {
			int index = view.getChapIndex();
			int lastIndex = chapList.get(chapList.size() - 1).chapIndex;
			for (int j = index + 1; j <= lastIndex; j++) {
				EpubReaderItem view_c = readViews.get(j);
				// Recycling the last chapter also destroys the end view, which belongs to it.
				if ((isBuy < 0 && view_c != null && view_c.isLoadEnd())) {
					if (view_c.getChapIndex() == lastIndex) {
						try {
							removeView(endView);
							Logger.e("", "回收endView");
							endView.loadUrl("");
							endView.stopLoading();
							endView.setWebChromeClient(null);
							endView.setWebViewClient(null);
							endView.removeAllViews();
							endView.destroy();
							endView = null;
						} catch (Exception e) {
						}

					}
					recycleChap(view_c);
				} else {
					if (view_c != null && view_c.isLoadEnd())
						isBuy -= getBodyPage(view_c);
					else
						isBuy--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backward version of recycleAfterChap, walking down to the cover at -1.
	 */
	private void recycleBeforeChap(EpubReaderItem view, int isBuy) {
		try {
			int index = view.getChapIndex();
			for (int i = index - 1; i >= -1; i--) {
				EpubReaderItem view_c = readViews.get(i);
				if (isBuy < 0 && view_c != null && view_c.isLoadEnd()) {
					recycleChap(view_c);
				} else {
					if (view_c != null && view_c.isLoadEnd())
						isBuy -= getBodyPage(view_c);
					else
						isBuy--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores null under the chapter before removing the view, so callbacks arriving later find no
	 * view instead of a destroyed one; then the web view is emptied and destroyed.
	 */
	private void recycleChap(EpubReaderItem item) {
		try {
			readViews.put(item.getChapIndex(), null);
			removeView(item);
			Logger.e("", "回收章节" + item.getChapIndex());
			item.loadUrl("");
			item.stopLoading();
			item.setWebChromeClient(null);
			item.setWebViewClient(null);
			
			item.removeAllViews();
			item.destroy();
		} catch (Exception e) {

		}
	}

	/**
	 * Preloads behind a view. With no previous view, it creates one a screen away in the reading
	 * direction. A loaded previous view with fewer pages than the remaining budget recurses
	 * further back. An unloaded one with no download running starts its download.
	 */
	private void preLoadLastChap(EpubReaderItem firstView, int isChapCha) {
		try {
			int preIndex = firstView.getChapIndex();
			if (preIndex >= 0) {
				EpubReaderItem view_c = readViews.get(preIndex - 1);
				ChapOnlineEntity lastEntity = getChapByIndex(preIndex - 1);
				if (view_c == null) {
					int offsetX = 0;
					int offsetY = 0;
					// Scroll mode places the view one screen above; paged modes place it one
					// screen plus 36 dp to the left. The first value goes to the top margin and
					// the second to the left margin.
					if (readSetting.pageTransition == 0)
						offsetX = -screenInt[1];
					else
						offsetY = -screenInt[0] - DensityUtil.dip2px(mContext, 36);
					if (preIndex - 1 == -1)
						loadCover(null, offsetX, offsetY);
					else
						loadChap(lastEntity, null, offsetX, offsetY, 1);

				} else if (view_c.isLoadEnd() && getBodyPage(view_c) < isChapCha) {
					preLoadLastChap(view_c, isChapCha - getBodyPage(view_c));
				} else if (lastEntity != null && !lastEntity.loading && !view_c.isLoadEnd()) {
					downloadChap(view_c, lastEntity);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recolours a toolbar or menu item's text and gives its icon the night or day image chosen by
	 * the item's id.
	 */
	private void setBottomView(ViewGroup viewGroup, boolean isNight) {

		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof TextView) {
				if (isNight)
					((TextView) view).setTextColor(SelectColorNight);
				else
					((TextView) view).setTextColor(unSelectColor);
			}
			if (view instanceof ImageView) {
				switch (viewGroup.getId()) {
				case R.id.ll_catalog:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_tools_catalog_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_tools_catalog);
					break;
				case R.id.ll_setting:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_tools_setting_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_tools_setting);
					break;
				case R.id.ll_note:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_tools_note_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_tools_note);
					break;
				case R.id.ll_more:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_tools_more_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_tools_more);
					break;
				case R.id.TtsButton:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_more_tts_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_more_tts);
					break;
				case R.id.HistoryButton:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_more_his_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_more_his);
					break;
				case R.id.LivingButton:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_more_living_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_more_living);
					break;
				}
			}
		}
	}

	/**
	 * Recolours one page-mode button from its selection tag, which may be null and then counts as
	 * not selected.
	 */
	private void setFlipView(ViewGroup viewGroup, Object isCheck, boolean isNight) {
		boolean isCheckN = false;
		if (isCheck != null) {
			isCheckN = (Boolean) isCheck;
		}
		switch (viewGroup.getId()) {
		case R.id.ll_cb_slide:
			if (isNight) {
				if (isCheckN)
					ll_cb_slide.setBackgroundResource(R.drawable.bg_blue_center);
				else
					ll_cb_slide.setBackgroundResource(R.drawable.bg_blue_center_stroke);
			} else {
				if (isCheckN)
					ll_cb_slide.setBackgroundResource(R.drawable.bg_red_center);
				else
					ll_cb_slide.setBackgroundResource(R.drawable.bg_grey_center_stroke);
			}
			break;
		case R.id.ll_cb_scroll:
			if (isNight) {
				if (isCheckN)
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_blue_right_corner);
				else
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_blue_right_stroke);
			} else {
				if (isCheckN)
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_red_right_corner);
				else
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_grey_right_stroke);
			}
			break;
		case R.id.ll_cb_curl:
			if (isNight) {
				if (isCheckN)
					ll_cb_curl.setBackgroundResource(R.drawable.bg_blue_left_corner);
				else
					ll_cb_curl.setBackgroundResource(R.drawable.bg_blue_left_stroke);
			} else {
				if (isCheckN)
					ll_cb_curl.setBackgroundResource(R.drawable.bg_red_left_corner);
				else
					ll_cb_curl.setBackgroundResource(R.drawable.bg_grey_left_stroke);
			}
			break;
		}
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof TextView) {
				if (isCheckN) {
					((TextView) view).setTextColor(colorSelect);
				} else {
					if (isNight)
						((TextView) view).setTextColor(SelectColorNight);
					else
						((TextView) view).setTextColor(unSelectColor);
				}
			}
			if (view instanceof ImageView) {
				switch (viewGroup.getId()) {
				case R.id.ll_cb_slide:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.iv_cb_slide_night);
					else
						((ImageView) view).setImageResource(R.drawable.iv_cb_slide);
					break;
				case R.id.ll_cb_scroll:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.iv_cb_scroll_night);
					else
						((ImageView) view).setImageResource(R.drawable.iv_cb_scroll);
					break;
				case R.id.ll_cb_curl:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.iv_cb_curl_night);
					else
						((ImageView) view).setImageResource(R.drawable.iv_cb_curl);
					break;
				}
			}
		}
	}

    /**
     * 预加载下一章，剩余页数不足时继续向后预加载，最后一章之后加载尾章页
     */
    private void preLoadNextChap(EpubReaderItem chapView, int remainPage) {
        // Forward preloading: a missing next view is created one screen below (scroll) or to the
        // right plus 36 dp (paged). A short loaded one recurses with the remaining budget, and an
        // unloaded one restarts its download. The last chapter loads the end view instead.
        try {
            int chapIndex = chapView.getChapIndex();
            int lastIndex = chapList.get(chapList.size() - 1).chapIndex;
            if (chapIndex < lastIndex) {
                int nextIndex = chapIndex + 1;
                EpubReaderItem nextChap = readViews.get(nextIndex);
                ChapOnlineEntity chap = getChapByIndex(nextIndex);
                if (nextChap == null) {
                    int top = 0;
                    int left = 0;
                    if (readSetting.pageTransition == 0)
                        top = screenInt[1];
                    else
                        left = screenInt[0] + DensityUtil.dip2px(mContext, 36.0f);
                    loadChap(chap, null, top, left, 0);
                } else if (nextChap.isLoadEnd() && getBodyPage(nextChap) < remainPage) {
                    preLoadNextChap(nextChap, remainPage - getBodyPage(nextChap));
                } else if (chap != null && !chap.loading && !nextChap.isLoadEnd()) {
                    downloadChap(nextChap, chap);
                }
            } else if (chapIndex == lastIndex) {
                int top = 0;
                int left = 0;
                if (readSetting.pageTransition == 0)
                    top = screenInt[1];
                else
                    left = screenInt[0] + DensityUtil.dip2px(mContext, 36.0f);
                loadEndView(top, left);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List position of a chapter index: -1 for the cover and other negatives, and 0 when no entry
     * matches.
     */
    private int getIndexByChap(int chapIndex) {
        if (chapIndex < 0)
            return -1;
        try {
            for (int k = 0; k < chapList.size(); k++) {
                if (chapIndex == chapList.get(k).chapIndex)
                    return k;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Catalogue entry for a chapter index, or null for the cover, negatives and unknown indexes.
     */
    private ChapOnlineEntity getChapByIndex(int chapIndex) {
        if (chapIndex < 0)
            return null;
        try {
            for (int k = 0; k < chapList.size(); k++) {
                if (chapIndex == chapList.get(k).chapIndex)
                    return chapList.get(k);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Page count rounded up: height over pageHeight in scroll mode, width over pageWidth
     * otherwise. Example: height 5000 over 1920 gives 3.
     */
    private int getBodyPage(EpubReaderItem chapView) {
        return (int) (readSetting.pageTransition == 0 ? Math.ceil(chapView.getTotalH() / pageHeight)
                : Math.ceil(chapView.getTotalW() / pageWidth));
    }

    /**
     * Makes a chapter current at a percent: other views move aside first, then the target is
     * loaded, repositioned or re-downloaded, and currentChapChange updates state. A percent of -1
     * keeps the view's own position.
     */
    private void gotoChapPercent(int chapIndex, float percent) {
        moveOutViews(chapIndex);
        EpubReaderItem chapView = readViews.get(chapIndex);
        ChapOnlineEntity chap = getChapByIndex(chapIndex);
        if (chapView == null) {
            if (chapIndex == -1)
                loadCover(null, 0, 0);
            else
                loadChap(chap, null, 0, 0, percent);
        } else if (chapView.isLoadEnd()) {
            chapView.initLayout(0, 0, screenInt[0], screenInt[1]);
            chapView.gotoPercent(percent);
        } else if (chap != null && !chap.loading && !chapView.isLoadEnd()) {
            downloadChap(chapView, chap);
            chapView.resetView(chapIndex, percent);
            chapView.initLayout(0, 0, screenInt[0], screenInt[1]);
        }
        // Runs even when nothing loaded, so currentReadView always points at the view for the
        // requested index.
        mReadListener.currentChapChange(chapIndex);
    }

    /**
     * Lets every chapter view except the target move itself out of sight relative to the target.
     */
    private void moveOutViews(int chapIndex) {
        for (int k = 0; k < getChildCount(); k++) {
            if (getChildAt(k) instanceof EpubReaderItem) {
                EpubReaderItem chapView = (EpubReaderItem) getChildAt(k);
                if (chapView != null && chapView.getChapIndex() != chapIndex)
                    chapView.moveOut(chapIndex);
            }
        }
    }

    /**
     * Stops media and speech, then removes children one at a time from the front; web views are
     * also emptied and destroyed.
     */
    public void recycleAllView() {
        try {
            videoWindow.closeVideo();
            audioWindow.recycleAudio();
            bgMusic.recycle();
            tts.onDestroy_tts();
            int childs = getChildCount();
            for (int i = 0; i < childs; i++) {// 清理内存
                View view = getChildAt(0);
                if (view != null) {
                    removeView(view);
                    if (view instanceof WebView) {
                        WebView web = (WebView) view;
                        web.loadUrl("");
                        web.stopLoading();
                        web.setWebChromeClient(null);
                        web.setWebViewClient(null);
                        web.removeAllViews();
                        web.destroy();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停音频及翻页视图
     */
    public void pause() {
        // Pauses audio, the curl view and background music when the activity pauses.
        audioWindow.pauseAudio();
        mFlipAnimationView.onPause();
        bgMusic.onPause();
    }

    /**
     * Resumes them and rebuilds the curl bitmaps 100 ms later, after the surface is back.
     */
    public void resume() {
        try {
            audioWindow.resumeAudio();
            mFlipAnimationView.onResume();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFlipAnimationView.updateAllPage(false);
                }
            }, 100);
        } catch (Exception e) {}
    }

    /**
     * Called when the image preview returns; allows a new preview and shows the toolbar.
     */
    public void imageBack() {
        imageBig = false;
        showToolBar();
    }

    /**
     * Resumes a video at the returned position and redisplays the inline video in the current
     * chapter.
     */
    public void replayVideo(int currentPosition) {
        videoWindow.replayVideo(currentPosition);
        if (currentReadView != null)
            currentReadView.showWebVideo();
    }

    /**
     * Closes the topmost open panel, one per press, in a fixed order: guide, loading, full-screen
     * video, notes, search, catalogue, settings, more menu, speech, selection, rating prompt.
     * Returns false when something was closed and true when the caller may leave.
     */
    public boolean onBackPressed() {
        try {
            if (navigate != null && navigate.isShow()) {
                navigate.dismiss();
                return false;
            } else if (loading.isShow()) {
                loading.dismiss();
                return false;
            } else if (videoWindow != null && videoWindow.stopFullPlay()) {
                return false;
            } else if (mybookNotes != null && mybookNotes.getLayout().getVisibility() == VISIBLE) {// 笔记隐藏
                mybookNotes.dismiss();
                return false;
            } else if (searchView.getVisibility() == View.VISIBLE) {// 查询隐藏
                searchView.setVisibility(View.GONE);
                mReadListener.saveReadProgress();
                ToolsUtil.hideSoftKeyboard(mContext, searchText);
                currentReadView.cancerSearch();
                return false;
            } else if (catalogView.getVisibility() == View.VISIBLE) {// 目录隐藏
                if (v_catalog_touchout.getTag() == null)
                    hideCatalog();
                return false;
            } else if (settingView.getVisibility() == View.VISIBLE) {// 设置隐藏
                if (v_setting_touchout.isClickable())
                    hideSetting();
                return false;
            } else if (moreView.getVisibility() == View.VISIBLE) {// 更多隐藏
                if (v_more_touchout.isClickable())
                    hideMore();
                return false;
            } else if (tts.getLayout().getVisibility() == View.VISIBLE) {
                tts.stopSpeaking();
                DialogUtil.showToast(mContext, "退出朗读");
                return false;
            } else if (selectionWindow != null && selectionWindow.isShow()) {
                selectionWindow.closeSelection();
                return false;
            } else if (ToolsUtil.showAppraised(mContext, startTime)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Closes the history record with the final percent, returns the book id as the result,
     * finishes the activity without animation and clears the current reading record.
     */
    public void outActivity() {
        if (tempEntity != null) {
            try {
                float percent = currentReadView.getHistoryProgress();
                if (percent > 1.0f)
                    percent = 1.0f;
                if (percent >= 0)
                    tempEntity.percent = percent;
                tempEntity.endTime = System.currentTimeMillis();
                ToolsUtil.addHistory(mContext, tempEntity);
                tempEntity = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("bookId", bookId);
        mContext.setResult(Activity.RESULT_OK, intent);
        mContext.finish();
        mContext.overridePendingTransition(0, 0);
        SharedUtil.setReadRecord(mContext, "", "", "");
    }

    /**
     * Passes a file-picker result to the end view's comment form, if it exists.
     */
    public void fileChooseBack(Intent intent) {
        if(endView != null)
            endView.fileChooseBack(intent);
    }

    public void setVideoType(int videoType) {
    	if(videoWindow != null)
    		videoWindow.setVideoType(videoType);
	}

    public void commentBack() {
        if(endView != null)
            endView.initComment(bookId);
    }

    /**
     * Merges server notes into the local list, then uploads local notes that have no server id.
     * Runs on a worker and is skipped while a sync is running.
     */
    public void syncNotes(final boolean isDown) {
    	if(syncIsrunning) return ;
        TaskManagerFactory.createCacheTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                try {
                    syncIsrunning = true ;
                    boolean next = true;
                    // Pages are fetched from 0 until getPageNotes reports no more; isDown false
                    // skips downloading and only uploads.
                    for (int pageIndex = 0; next && isDown; pageIndex++) {
                        next = getPageNotes(pageIndex);
                    }
                    String userId = SharedUtil.getFriendId(mContext);
                    for (SelectionEntity notes : new ArrayList<SelectionEntity>(selectionList)) {
                        if(notes.startChap != notes.endChap){
                            int s = notes.startChap ;
                            int e = notes.endChap ;
                            notes.start = s ;
                            notes.end = e ;
                            Logger.e("", "修正笔记位置：" + s + "-" + e + "-" + notes.startP + "-" + notes.endP + "-" + notes.start + "-"
                                    + notes.end + "-->" + s + "-" + e + "-" + notes.startP + "-" + notes.endP + "-" + s + "-" + e);
                        }
                        // Notes with a server id are already uploaded.
                        if (notes.talkId > 0)
                            continue;
                        try {
                            Logger.e("", "笔记补传开始" + notes.id + "：" + notes.content);
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("userID", userId + ""));
                            params.add(new BasicNameValuePair("eBookID", bookId + ""));
                            params.add(new BasicNameValuePair("page", "1"));
                            params.add(new BasicNameValuePair("cutOut", notes.text + ""));
                            params.add(new BasicNameValuePair("content", notes.content + ""));
                            params.add(new BasicNameValuePair("device", ToolsUtil.getPublicParams(mContext).get(6).getValue() + ""));
                            params.add(new BasicNameValuePair("pushToken", ""));
                            params.add(new BasicNameValuePair("eBookGuid", ""));
                            params.add(new BasicNameValuePair("eBookExt", ""));
                            params.add(new BasicNameValuePair("eBookVersionNo", SharedUtil.getCatalogVersion(mContext, bookId) + ""));
                            params.add(new BasicNameValuePair("eBookPageUrl", getChapByIndex(notes.startChap).url + ""));
                            params.add(new BasicNameValuePair("eBookNoteColorNo", notes.colorType - 1 + ""));
                            params.add(new BasicNameValuePair("chapterStartPos", notes.startChap + ""));
                            params.add(new BasicNameValuePair("chapterEndPos", notes.endChap + ""));
                            params.add(new BasicNameValuePair("paragraphStartPos", notes.startP + ""));
                            params.add(new BasicNameValuePair("paragraphEndPos", notes.endP + ""));
                            params.add(new BasicNameValuePair("wordStartPos", notes.start + ""));
                            params.add(new BasicNameValuePair("wordEndPos", notes.end + ""));
                            HttpUtil.LogURL("", URL.AddNotes, params, "添加笔记");
                            String result = NetUtil.JSONTokener(HttpUtil.requestByPost(mContext, URL.AddNotes, params));
                            JSONObject object = new JSONObject(result);
                            // A result of 1 returns the new note's server id, which is stored so
                            // the note is not uploaded again.
                            if (object.getInt("result") == 1) {
                                JSONObject talkJson = object.getJSONObject("talk");
                                notes.talkId = talkJson.getInt("talkID");
                                SharedUtil.setBookNote(mContext, bookId, selectionList);
                            }
                            Logger.e("", "笔记补传结束：" + result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (loading.isShow() && mybookNotes.getLayout().getVisibility() == VISIBLE) {
	                    loading.dismiss();
	                    DialogUtil.showToast(mContext, "同步已完成！");
	                	mContext.runOnUiThread(new Runnable(){
							@Override
							public void run() {
			                    mybookNotes.showMyBookNote(selectionList);
							}
	                	});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally{
                    syncIsrunning = false ;
                }
            }

            // Fetches one page of ten notes, adds unknown ones, updates known ones through
            // copySelection, and saves. Returns whether another page exists.
            private boolean getPageNotes(int pageIndex) {
                String changyong = null;
                try {
                    Logger.e("", "笔记同步开始：第" + pageIndex + "页");
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("categoryID", "0"));
                    params.add(new BasicNameValuePair("content", ""));
                    params.add(new BasicNameValuePair("noCache", "0"));
                    params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
                    params.add(new BasicNameValuePair("pageSize", "10"));
                    params.add(new BasicNameValuePair("pageSizeNoLimit", "1"));
                    params.add(new BasicNameValuePair("platID", "1"));
                    params.add(new BasicNameValuePair("productID", bookId));
                    params.add(new BasicNameValuePair("type", "3"));
                    params.add(new BasicNameValuePair("unUserID", ""));
                    params.add(new BasicNameValuePair("userID", SharedUtil.getFriendId(mContext)));
                    HttpUtil.LogURL("", URL.GetSimple, params, "笔记同步");
                    changyong = HttpUtil.requestByPost(mContext, URL.GetSimple, params);
                    ArrayList<SelectionEntity> pageList = ParserJson.getBookNotes(changyong);
                    for (SelectionEntity notes : pageList) {
                        if (!Exsist(notes, selectionList, false)) {
                            // 修复笔记位置错乱的问题
                            if (notes.start == 0 && notes.end == 0
                                    && (notes.startChap == 0 && notes.endChap == 0 || notes.startChap != notes.endChap)) {
                                int s = notes.startChap;
                                int e = notes.endChap;
                                String chapName = notes.chapName;
                                if (!TextUtils.isEmpty(chapName)) {
                                    int temp = -1;
                                    for (int k = 0; k < chapList.size(); k++)
                                        if (ToolsUtil.getFileName(chapList.get(k).url).equals(chapName))
                                            temp = chapList.get(k).chapIndex;
                                    // A found chapter index above 0 becomes both chapter fields;
                                    // otherwise Integer.MAX_VALUE, which matches no catalogue
                                    // chapter. In both cases the stored chapter numbers become the
                                    // offsets.
                                    if (temp > 0) {
                                        Logger.e("", "修正笔记位置：" + notes.startChap + "-" + notes.endChap + "-" + notes.startP + "-" + notes.endP + "-" + notes.start + "-"
                                                + notes.end + "-->" + temp + "-" + temp + "-" + notes.startP + "-" + notes.endP + "-" + s + "-" + e);
                                        notes.startChap = notes.endChap = temp;
                                        notes.start = s;
                                        notes.end = e;
                                    } else {
                                        notes.startChap = notes.endChap = Integer.MAX_VALUE;
                                        notes.start = s;
                                        notes.end = e;
                                    }
                                }
                            }
                            selectionList.add(notes);
                        } else {
                            copySelection(notes, selectionList);
                        }
                    }
                    SharedUtil.setBookNote(mContext, bookId, selectionList);
                    Logger.e("", "笔记同步完成：共" + pageList.size() + "条");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int pageCount = 0;
                try {
                    JSONObject json = new JSONObject(changyong);
                    if (json.has("page")) {
                        pageCount = json.getJSONObject("page").getInt("PageCount");
                        int pageSize = json.getJSONObject("page").getInt("PageSize");
                        int recordCount = json.getJSONObject("page").getInt("RecordCount");
                        // Progress shows notes fetched so far, capped at the total. Example: page
                        // 2 of size 10 with 25 notes shows 25/25.
                        int count = (pageIndex + 1) * pageSize;
                        if (count > recordCount)
                            count = recordCount;
                        if (loading.isShow() && mybookNotes.getLayout().getVisibility() == VISIBLE) {
                            loading.show("正在同步笔记...\n" + count + "/" + recordCount);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Pages are numbered from 0, so with PageCount 3 pages 0, 1 and 2 are fetched.
                return pageIndex + 1 < pageCount;
            }

            @Override
            public void onTaskNumChanged(int num) {
            }
        });
    }

	/**
	 * Writes the clock text in the bottom info bar.
	 */
	public void setSysTime(String time) {
        TextView timeView = (TextView) pageInfoView.findViewById(R.id.tv_bottom_readerinfo_texttime);
        timeView.setText(time);
    }

    /**
     * Picks a battery icon by charge band: below 20, 20–39, 40–59, 60–79, 80–89, 90–100; other
     * values leave the icon unchanged.
     */
    public void setBatteryLevel(int charge) {
        ImageView batteryView = (ImageView) pageInfoView.findViewById(R.id.iv_bottom_readerinfo_battery);
        if (charge < 20)
            batteryView.setImageResource(R.drawable.jz_battery_level_10);
        else if (charge >= 20 && charge < 40)
            batteryView.setImageResource(R.drawable.jz_battery_level_30);
        else if (charge >= 40 && charge < 60)
            batteryView.setImageResource(R.drawable.jz_battery_level_50);
        else if (charge >= 60 && charge < 80)
            batteryView.setImageResource(R.drawable.jz_battery_level_70);
        else if (charge >= 80 && charge < 90)
            batteryView.setImageResource(R.drawable.jz_battery_level_90);
        else if (charge >= 90 && charge <= 100)
            batteryView.setImageResource(R.drawable.jz_battery_level_100);
    }

    /**
     * Key for decrypting chapter files; must be set before chapters are read.
     */
    public void setAESToken(String aESToken) {
		AESToken = aESToken;
	}

    /**
     * Stores the linked book and reapplies the purchase state so the buy button updates.
     */
    public void setZhentiInfo(String ztQtBookId) {
        this.ztQtBookId = ztQtBookId;
        setBuy(isBuy);
    }
}
