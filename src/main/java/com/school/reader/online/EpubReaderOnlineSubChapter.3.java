package com.school.reader.online;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.school.reader.pagecurl.PageFlipViewNew;
import com.alrovia.SCApplication;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 电子书阅读器
 */
public class EpubReaderOnlineSubChapter extends RelativeLayout {

	private int[] screenInt;

	private Activity mContext;
	private boolean pageLock,isApp;

	private SparseArray<EpubReaderItem> readViews;
	
	private EpubReaderItem currentReadView;
	private EpubReaderEnd endView;
	private int fullPageIndex;
	private float dis;
	private LoadingDialog loading;

	private String bookId;
	
	private ArrayList<ChapOnlineEntity> chapList = new ArrayList<ChapOnlineEntity>();

	private OnClickListener emptyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private View v_catalog_animal,v_catalog_touchout;
	private CatalogView catalogView;
	private View fenxiaoView;
	private CatalogAdapter mAdapter;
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

	/**
	 * 工具栏(菜单)
	 */
	private View toolBarView;
	private boolean isAnimalToolBar = false;
	private Runnable allowHideToolBar = new Runnable() {
		@Override
		public void run() {
			// This clears the flag that makes flingAction leave the toolbar alone.
			isAnimalToolBar = false;
		}
	};

	private Dialog alert;

	/**
	 * 没有进入view,暂存的跳转
	 */
	private HashMap<Integer, float[]> tempGoChapList = new HashMap<Integer, float[]>();

	/**
	 * 已经进入章节
	 */
	private boolean isGoChapIndex = false;

	private ListView epub_bookmark_list;
    private View ll_epub_bookmark_none;

	/**
	 * 目录跳转
	 */
	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// List row 0 comes before the chapters and maps to index -1, which opens position -1.
			// Rows at or past getFeeChapIndex() open the purchase prompt instead of navigating.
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

        @Override
        public void deleteBookMark(BookMarkEntity entity) {
            // The entity is not used here. The whole bookmarkList is saved, so it must already
            // reflect the removal.
            SharedUtil.setBookMark(mContext, bookId, bookmarkList);
        }
    };

	private ArrayList<BookMarkEntity> bookmarkList = new ArrayList<BookMarkEntity>();

	/**
	 * 搜索
	 */
	private boolean searchAvail = true;
	private EditText searchText;
	private SearchAdapter sAdapter;
	private View rl_search_touch_out, ll_search_result;
	private boolean isSearchAll = false;
	private AdapterView.OnItemClickListener sItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				SearchResultEntity entity = (SearchResultEntity) sAdapter.getItem(position);
				// Results in chapters past the free range open the purchase prompt, but only when
				// no alert is already showing, so dialogs do not stack.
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

	private int currentItem;

	/**
	 * 阅读设定
	 */
	private TextView tv_setting_textsize;
	private ReadSettingEntity readSetting = new ReadSettingEntity();
	private Runnable textSizeDecrease = new Runnable() {
		@Override
		public void run() {
			// The lower bound is 10. While it is above 10, this re-posts itself every 100 ms until
			// the bound is reached or the callback is removed.
			if(readSetting.textSize>10){
				readSetting.textSize--;
				tv_setting_textsize.setText(readSetting.textSize+"号");
				tv_setting_textsize.postDelayed(this, 100);
			}
		}
	};
	private Runnable textSizeIncrease = new Runnable() {
		@Override
		public void run() {
			// The upper bound is 36, and it repeats every 100 ms like textSizeDecrease.
			if(readSetting.textSize<36){
				readSetting.textSize++;
				tv_setting_textsize.setText(readSetting.textSize+"号");
				tv_setting_textsize.postDelayed(this, 100);
			}
		}
	};
	private Runnable textChangeAction =new Runnable() {
		@Override
		public void run() {
			// jsLock is set before the size is applied. While the lock is held, this retries every
			// 100 ms instead of running twice.
			if(!currentReadView.jsLock){
				currentReadView.jsLock = true;
				setReadViewTextSize();
				loading.show("正在调整字号...");
				// The setting is saved for the user only when isApp is false.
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
    public int flingIndex;

	/**
	 * 待上传选择
	 */
	private ArrayList<SelectionEntity> selectionList = new ArrayList<SelectionEntity>();

	private PageFlipViewNew mFlipAnimationView = null;
	/**
	 * 翻页判断区域Rect
	 */
	private Rect[] mNextPageArea = {new Rect()};
	private Rect[] mPreviousPageArea = {new Rect()};
	private Rect mCallToolbarArea = new Rect();

	/**
	 * 全文自动滚动
	 */
	private Runnable fullPageAction = new Runnable() {

		@Override
		public void run() {
            EpubReaderItem readView = readViews.get(fullPageIndex);
            // A null item means fullPageIndex has no chapter view, so the end page is advanced
            // instead. Ticks repeat every 10 ms until a step reports done, and then progress is
            // saved.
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

		@Override
		public void run() {
			// The tag sets the direction ("hide" or "show"). A null tag ends the animation.
			if(v_catalog_touchout.getTag()==null){
				return;
			}
			if (v_catalog_touchout.getTag().equals("hide")) {
				// Each tick moves leftMargin by dis. The width is screenInt[0]-left, so the right
				// edge stays at screenInt[0]. For example, with a 1080 px screen and left -300,
				// the width is 1380.
				float left = ((RelativeLayout.LayoutParams)catalogView.getLayoutParams()).leftMargin - dis;
				// Below -screenInt[0] the catalog is fully off-screen. The tag is cleared and the
				// layout is reset to MATCH_PARENT for the next show.
				if(left<-screenInt[0]){
					v_catalog_touchout.setTag(null);
					catalogView.setVisibility(View.GONE);
					v_catalog_animal.setAlpha(1);
					catalogView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenInt[0]-left),screenInt[1]);
					params.leftMargin = (int) left;
					catalogView.setLayoutParams(params);
					// Alpha fades with the distance moved off-screen and is clamped at 0. For
					// example, left -270 over a width of 1080 gives 0.75.
					float alpha = 1-(-left/v_catalog_animal.getWidth());alpha = alpha<0?0:alpha;
					v_catalog_touchout.setAlpha(alpha);
					v_catalog_touchout.postDelayed(cancerDragAction, 10);
				}
			}
			if (v_catalog_touchout.getTag().equals("show")) {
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
	private Runnable fullPageLastAction = new Runnable() {

		@Override
		public void run() {
            EpubReaderItem readView = readViews.get(fullPageIndex);
            if (readView == null) {
                if (fullPageEndLast()) {
                    mReadListener.saveReadProgress();
                    // Unlike fullPageAction, this releases pageLock when it finishes.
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
	private Runnable fullPageNextAction = new Runnable() {

		@Override
		public void run() {
            EpubReaderItem readView = readViews.get(fullPageIndex);
            if (readView == null) {
                if (fullPageEndNext()) {
                    mReadListener.saveReadProgress();
                    // This releases pageLock when it finishes, the same as fullPageLastAction.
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


	public float speedX, speedY;
	/**
	 * Each 10 ms tick moves the view by -speedY and then brings speedY 2 closer to zero. The fling
	 * stops once |speedY| is 2 or less. For example, a start of 10 gives steps of 8, 6, 4 and 2,
	 * which is 4 ticks and 20 px in all.
	 */
	public Runnable flingAction = new Runnable() {
		@Override
		public void run() {
			EpubReaderItem readView = readViews.get(flingIndex);
			if(readView==null){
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
					// The toolbar is hidden only while isAnimalToolBar is false, so an animation
					// in progress is not cut off.
					if(!isAnimalToolBar&&toolBarView.getVisibility()==View.VISIBLE){
						hideToolBar();
					}
				} else {
					mReadListener.saveReadProgress();
				}
			}else{
				mReadListener.saveReadProgress();
			}
		}
	};

	/**
	 * 方向 last/current
	 */
	private int changeAction = 1;
	private Runnable recycleChapAction = new Runnable() {
		@Override
		public void run() {
			if(chapList!=null&&chapList.size()>0){
				// A positive changeAction recycles chapters before the current one, and any other
				// value recycles those after it. Nothing happens when chapList is empty.
				if(changeAction>0){//回收之前的章节
					recycleBeforeChap(currentReadView, 5);
				}else{//回收之后的章节
					recycleAfterChap(currentReadView, 5);
				}
			}
		}
	};
}
