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

public class EpubReaderOnlineSubChapter extends RelativeLayout {

	/**
	 * This holds an Activity, not just a Context, so the view keeps that Activity reachable for as
	 * long as the view itself is referenced.
	 */
	private Activity mContext;
	private BookBean bookBean;
	private boolean isApp;
	private String bookId;// 作品ID
	private String ztQtBookId;//网关作品ID
	private String coverUrl;
	private boolean isBuy,imageBig,checkMark;//是否开通VIP,是否是大图看图,是否当前是标注页面
	private CatalogAdapter mAdapter;
	private EpubReaderItem currentReadView;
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
	
	private ArrayList<SearchResultEntity> SearchResult;//搜索结果
	private int searchNum;

	
	/**
	 * flingIndex, speedX and speedY are public, so code outside this class can set them, and
	 * nothing here limits their values.
	 */
	public int flingIndex;// 判断翻页方向
	public float speedX,speedY;
	private float dis;

	private ImageButton bookmarkButton,backButton,shareButton,searchButton;
	private MusicView bgMusic;
	private AudioWindow audioWindow;
	private AlivcWindow videoWindow;
	private ImageView cacheView;

	private View topToolBar, bottomToolBar,toolBarView,fenxiaoView,settingView,mHeadCover,moreView;

	private SelectionWindow selectionWindow;
	private ReadProgressEntity readEntity;

	private Dialog alert;
	private LoadingDialog loading;
	private BookMarkEntity newBookMark;//当前拂去进来的书签
	private BookMarkEntity currentBookMark;

	private boolean pageLock;

	private String AESToken;

	private HistoryEntity tempEntity;

	/**
	 * SparseArray maps int keys to items without boxing the keys.
	 */
	private SparseArray<EpubReaderItem> readViews;
	private int currentItem;// 记录当前值
	private int fullPageIndex;

	/**
	 * These are private constants, so only this class reads them. Keeping them separate lets the
	 * backward and forward counts differ, though both are 5 now.
	 */
	private static final int preLastPage = 5;
	private static final int preNextPage = 5;

	private float[] screen;
	private int[] screenInt;
	private float pageHeight,pageWidth;
	private float readPercent;

	private NavigateView navigate;

	private View v_setting_touchout,v_catalog_touchout,v_catalog_animal,v_setting_animal,v_more_touchout,v_more_animal;
	private LinearLayout ll_light;
	private SeekBar sb_light_adjust,sb_light_adjust2;


	private long startTime;

	//缓存状态
	private final static int NOTE_STATE_UNKNOW=0;//未知
	/**
	 * Because unknown is 0, an int field that is never assigned already reads as the unknown
	 * state.
	 */
	private final static int NOTE_STATE_SUCCESS=1;//成功
	private final static int NOTE_STATE_FAILE=2;//失败
	
	private BookNoteView mybookNotes;
	
	private LinearLayout ll_note;

	private String bookDir;
	
	private ImageLoader mImageLoader;

	private LivingUtils livingUtils;

	// 全局静态变量区
	public static int bgColor_1d1d1f = Color.parseColor("#1d1d1f");
	/**
	 * Like the dark colour above, these colours are static and not final. They are parsed once
	 * when the class loads, shared by every instance, and any code can reassign them, so a change
	 * made for one reader shows in all of them.
	 */
	public static int bgColor_f2f2f2 = Color.parseColor("#f2f2f2");
	public static int bgColor_faf5ed = Color.parseColor("#faf5ed");
	public static int bgColor_ceebce = Color.parseColor("#ceebce");
	public static int bgColor_d4daee = Color.parseColor("#d4daee");
	private int borderType = 1;
	
	private TtsReader tts;
	private CatalogView catalogView;
	private AnimationSet setShowCatalog,setHideCatalog,setShowSetting,setHideSetting;
	private TranslateAnimation transHideToolBarTop,transHideToolBarBottom,transShowToolBarTop,transShowToolBarBottom,transHideToolBarLeft,transShowToolBarLeft;
	private AlphaAnimation AlphaShowMore,AlphaHideMore,AlphaShowReadMode,AlphaHideReadMode;

}
