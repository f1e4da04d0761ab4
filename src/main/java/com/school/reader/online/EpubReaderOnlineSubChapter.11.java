package com.school.reader.online;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alrovia.R;
import java.util.ArrayList;

/**
 * Reader container that applies the settings panel state to the chapter views in readViews and
 * keeps the panel controls in step with readSetting.
 */
public class EpubReaderOnlineSubChapter extends RelativeLayout {
	
	//颜色
	public static int bgColor_1d1d1f = Color.parseColor("#1d1d1f") ;
	/**灰色背景*/
	public static int bgColor_f2f2f2 = Color.parseColor("#f2f2f2") ;
	/**褐色背景*/
	public static int bgColor_faf5ed = Color.parseColor("#faf5ed") ;
	/**绿色背景*/
	public static int bgColor_ceebce = Color.parseColor("#ceebce") ;
	/**蓝色背景*/
	public static int bgColor_d4daee = Color.parseColor("#d4daee") ;
	
	private ArrayList<ChapOnlineEntity> chapList = new ArrayList<ChapOnlineEntity>();
	/**
	 * Keyed by chapter index. Chapters may be missing, and a lookup of an absent or negative index
	 * returns null, so every lookup below is null-checked.
	 */
	private SparseArray<EpubReaderItem> readViews;
	private ReadSettingEntity readSetting = new ReadSettingEntity();
	private Rect mCallToolbarArea = new Rect();

	
	private int[] screenInt;
	private ImageView iv_setting_textsize_down ;
	private ImageView iv_setting_textsize_up ;
	private TextView tv_setting_textsize ;
	private TextView ChineseConvertor ;
	private LinearLayout ll_cb_curl ;
	private LinearLayout ll_cb_slide ;
	private LinearLayout ll_cb_scroll ;
	private View ll_setting_colors ;
	
	private ImageView epub_setting_color_bg0 ;
	private ImageView epub_setting_color_bg1 ;
	private ImageView epub_setting_color_bg2 ;
	private ImageView epub_setting_color_bg3 ;
	
	/**
	 * Text colour of the selected page-transition option. The night colour below is used for
	 * unselected options at night and for the text-size label at night.
	 */
	private int colorSelect = Color.parseColor("#ffffff") ;
	private int selectColor = Color.parseColor("#ff3e3e") ;
	private int unSelectColor = Color.parseColor("#333333") ;
	private int SelectColorNight = Color.parseColor("#3e6e9c") ;
	private EpubReaderItem currentReadView;
	private EpubReaderEnd endView;
	private View pageInfoView ;
	private int searchNum;
	
	private int day_color_text1 = Color.parseColor("#ababab");
	private int night_color_text1 = Color.parseColor("#6e7275");
	
	/**
	 * At night themeMode is ignored and the swatch row is hidden. Themes 0 to 3 each tag exactly
	 * one swatch true. Any other value leaves swatches and backgrounds as they were. Exceptions,
	 * such as views not bound yet, are only printed.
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
	 * Value 0 selects the scroll option, 1 the slide option and 2 the curl option. Tags must be
	 * set here because the loop below reads them to colour icons and text. Any other value keeps
	 * the previous tags.
	 */
	private void setPageTransition(int pageTransition, boolean isNight) {
		try {
			switch (pageTransition) {
			case 0:
				// Scroll mode makes the whole screen the toolbar tap area.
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
				// Other modes use only the middle 40% of the width, for example 324 to 756 on a
				// 1080-pixel-wide screen.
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
					// Children without a Boolean tag throw here. The inner catch skips that child
					// and continues with the next one.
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
	
	private void setTextSize(int textSize, boolean isNight) {
		try {
			// Shows the size number followed by "号".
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
	
	private void setChinese(boolean isChineseBig, boolean isNight) {
		try {
			if(isNight)
				ChineseConvertor.setTextColor(night_color_text1);
			else 
				ChineseConvertor.setTextColor(day_color_text1);
			
			if (isChineseBig) {
				// The label shows "繁" when isChineseBig is true and "简" otherwise.
				ChineseConvertor.setText("繁");
			} else {
				ChineseConvertor.setText("简");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The end view and the current chapter are updated before the loop. An empty chapList throws
	 * on the LoopEnd line and is caught, so only those two views change.
	 */
	private void setReadViewTheme() {
		try {
			if (endView != null) {
				endView.setThemeMode(readSetting.themeMode, readSetting.isNight);
			}
			currentReadView.setThemeMode(readSetting.themeMode, readSetting.isNight);
			EpubReaderItem tempView;
			// This distance reaches every chapter on both sides of the current one. For example,
			// with chapters 0 to 9 and the current chapter at 3, max(9 - 3, 3 + 1) = 6, so indices
			// 2 down to -3 and 4 up to 9 are visited. Negative indices simply return null.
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
	
	private void setReadViewPageTransition(int pageTransition) {
		try {
			EpubReaderItem tempView;
			// For every mode except 0, views outside the current chapter are moved out and the
			// current view is laid out full screen before the new mode is applied.
			if(pageTransition != 0){
				moveOutViews(currentReadView.getChapIndex());
				currentReadView.initLayout(0, 0, screenInt[0], screenInt[1]);
			}
			// The current chapter and the chapters after it pass false. The chapters before it
			// pass true.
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
			// The end view is placed differently for mode 0 and for the other modes. Its
			// initLayout takes the same four screen-based arguments as the current view's.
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
	
	private void setReadViewTextSize() {
		try {
			// Uses the same before and after split as the page-transition update: true for earlier
			// chapters, false for the current chapter and later ones.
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
	 * Overwrites each note that shares a positive talkId with entity, but only when entity's id
	 * number is larger. For example, "id12" replaces "id9" because 12 > 9. A non-numeric id
	 * throws, and the catch ends the whole loop, so later notes are left unchanged.
	 */
	private void copySelection(SelectionEntity entity, ArrayList<SelectionEntity> notes){
		try {
			for(SelectionEntity tempSelect : notes){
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
	 * A matching id counts only when isWithComment is true. A matching positive talkId always
	 * counts. Any exception, such as a null id, yields false.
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
	 * searchNum counts only the views that were already loaded and searched. Unloaded chapters are
	 * skipped without being counted.
	 */
	private void searchReadViewWord(String searchKey) {
		searchNum = 0;
		for (int i = 0; i < chapList.size(); i++) {
			// The offset goes backwards from the current chapter, from the current chapter itself
			// down by up to chapList.size() - 1.
			EpubReaderItem tempView = readViews.get(currentReadView.getChapIndex() - i);
			if (tempView != null && tempView.isLoadEnd()) {
				tempView.searchWord(searchKey);
				searchNum ++;
			}
		}
	}
	
	private void gotoSearchResult(int chapIndex, int para, int word, String searchKey){
		// The chapter is opened first so that its view can be found in readViews. If the view is
		// still absent, no jump happens.
		gotoChapPercent(chapIndex, -1);
		EpubReaderItem targetView = readViews.get(chapIndex);
		if(targetView != null){
			targetView.gotoSearchResult(para, word, searchKey, readSetting.pageTransition);
		}
	}
	
	private void gotoNoteResult(SelectionEntity selection){
		gotoChapPercent(selection.startChap, -1);
		EpubReaderItem targetView = readViews.get(selection.startChap);
		if(targetView != null){
			targetView.resumeBookNote(selection);
			targetView.gotoNoteResult(selection.startP, selection.start, selection.endP, selection.end, selection.text, readSetting.pageTransition);
			// The second argument is "1" when the note has content and "" otherwise.
			targetView.showNoteSelection(selection.id, TextUtils.isEmpty(selection.content)?"":"1");
		}
	}
	
}
