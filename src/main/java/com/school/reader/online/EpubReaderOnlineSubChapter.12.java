package com.school.reader.online;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.alrovia.R;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

/**
 * Reader overlay holding the toolbars, catalog, notes, settings, search and more panels;
 * setThemeMode recolours all of them for day or night.
 */
public class EpubReaderOnlineSubChapter extends RelativeLayout {

	// 听书功能
	private LinearLayout TtsButton;
	private TtsReader tts;
	// 日夜间模式页面资源
	private int colorSelect = Color.parseColor("#ffffff");
	/**
	 * Black with alpha 0x88, i.e. 136/255, about 53% opaque, so day-mode secondary text lets the
	 * background show through.
	 */
	private int textClolor_88000000 = Color.parseColor("#88000000");
	private int selectColor = Color.parseColor("#ff3e3e");
	private int unSelectColor = Color.parseColor("#333333");
	private int SelectColorNight = Color.parseColor("#3e6e9c");
	private int night_color_text2 = Color.parseColor("#9ca1a6");
	private int day_color_text1 = Color.parseColor("#ababab");
	private int night_color_text1 = Color.parseColor("#6e7275");
	private int night_color_bg1 = Color.parseColor("#131313");
	/**
	 * Alpha 0xEE is 238/255, about 93% opaque; the day slider container uses the literal
	 * 0xEEFFFFFF, white at the same alpha.
	 */
	private int night_color_bg2 = Color.parseColor("#ee000000");
	private int night_color_bg3 = Color.parseColor("#343434");
	private int night_color_bg4 = Color.parseColor("#101418");
	private int day_color_bg3 = Color.parseColor("#eeeeee");

	// 搜索按钮图片
	private ImageView search_left, search_back, search_right;
	// 控件
	private View mHeadCover;
	private TextView tv_bookname;
	private TextView tv_chaptername;
	// 弹出toolpanel面板
	private View toolBarView;
	private View topToolBar;
	private View pageInfoView;
	private TextView lower_progress_textview;
	private ImageView iv_chap_index_undo;
	// 章节切换中提示
	private TextView tv_last_chap, tv_next_chap;
	private TextView tv_title_info_chap, tv_title_info_section;
	private TextView tv_pageindex;
	// 拖动滑动条
	private SeekBar book_navigateslider_help;
	// 章节目录
	private LinearLayout ll_catalog;
	private View v_catalog_animal;
	private CatalogView catalogView;
	private ListView content_frg_list;
	// 我的笔记
	private LinearLayout ll_note;
	private BookNoteView mybookNotes;
	private ListView epub_bookmark_list;

	private LinearLayout HistoryButton, LivingButton;
	
	private CatalogAdapter mAdapter;
	private BookMarkAdapter bAdapter;

	// 搜索
	private View searchView;
	private View ll_search_result;
	private TextView tv_tab_search_near, tv_tab_search_all;
	private ListView epub_search_result;

	private TextView cancelSearch;
	private EditText searchText;
	private SearchAdapter sAdapter;
	private ImageButton bookmarkButton;
	private SelectionWindow selectionWindow;

	// 背景设置
	private LinearLayout ll_setting;
	private SeekBar sb_light_adjust;
	private ImageView iv_setting_textsize_down, iv_setting_textsize_up;
	private TextView tv_setting_textsize;
	private TextView ChineseConvertor;
	private View settingView;
	private View v_setting_animal;

	// 购买
	private View moreView;
	private LinearLayout ll_cb_curl, ll_cb_slide, ll_cb_scroll,ll_cb_land_ori,ll_more;
	private TextView BuyButton;
	private ImageButton shareButton, searchButton, ReadModeButton,backButton;

	private View v_more_animal;
	private ImageView iv_land_ori;
	
	private MusicView bgMusic;

	private TextView tv_tab_catalog,tv_tab_bookmark;
	
	private boolean isSearchAll = false;
	private String bookId;

	public static int bgColor_f2f2f2 = Color.parseColor("#f2f2f2");

	
	private Activity mContext;

	/**
	 * Applies night styling when opt is true and day styling when false. Everything runs inside
	 * one try block, so an exception, such as a null view or an id missing from a layout, ends the
	 * pass there, and views not yet reached keep the previous mode's look.
	 */
	private void setThemeMode(boolean opt) {
		try {
			int color_text2;
			int color_text1;
			int color_bg1;
			int color_bg2;
			// Only the night branch assigns color_bg2, so any use of it below the if/else would
			// not compile under definite assignment; the day branch uses literal colours where
			// night uses color_bg2.
			int color_bg3;
			if (opt) {
				color_text2 = night_color_text2;
				color_text1 = night_color_text1;
				color_bg1 = night_color_bg1;
				color_bg2 = night_color_bg2;
				color_bg3 = night_color_bg3;
				tv_pageindex.setTextColor(color_text2);
				((TextView)pageInfoView.findViewById(R.id.tv_bottom_readerinfo_texttime)).setTextColor(color_text2);
				// The battery icon's enabled flag changes with the mode: true at night, false by
				// day.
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
				
				// Capture the current bounds before replacing the progress drawable and copy them
				// onto the new one, so the bar keeps its drawn size until the next layout pass
				// instead of starting with the new drawable's own bounds.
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
				
				// Same bounds carry-over as for the navigation slider, applied to the brightness
				// bar.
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
					// The catalog tab counts as selected when content_frg_list is visible,
					// otherwise the bookmark tab does, so re-theming keeps whichever tab is
					// showing highlighted.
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
				
				// The highlighted search tab follows isSearchAll, so re-theming does not change
				// which scope looks selected.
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
				// Day branch; color_bg2 stays unassigned here, see the note on its declaration.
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
				
				// Day counterpart of the bounds carry-over; the new drawable is given the old
				// one's bounds.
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
			// The bottom entries are restyled after both branches, with opt passed through, so
			// each helper picks its own day or night resources.
			setBottomView(ll_note, opt);
			setBottomView(ll_setting, opt);
			setBottomView(ll_more, opt);

			// 购买界面选择翻页设置

			setFlipView(ll_cb_curl, ll_cb_curl.getTag(), opt);
			// Each flip option's tag is read at the moment of the call, so the style applied
			// depends on whatever tag that view holds then.
			setFlipView(ll_cb_slide, ll_cb_slide.getTag(), opt);
			setFlipView(ll_cb_scroll, ll_cb_scroll.getTag(), opt);
			setBottomView(TtsButton, opt);
			setBottomView(LivingButton, opt);
			setBottomView(HistoryButton, opt);
			
			// 头部封面
			setHeaderThemeNight(opt);

			// These are null-checked because they may not exist yet; one created after this call
			// does not get the mode from here.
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
			// The share animation check runs last, after shareButton has been given its plain icon
			// in either branch, so the animation replaces that icon rather than being overwritten
			// by it. The stored value is a string parsed as a double; an empty value skips the
			// animation, and a non-numeric one throws NumberFormatException, which the outer catch
			// absorbs without undoing the earlier restyling. A null bookId still builds a key,
			// because string concatenation turns it into "null".
			if(!TextUtils.isEmpty(json)&&Double.parseDouble(json)>0&&ParserJson.isConfigOpen(mContext, "isOpenFenXiao", "1")){
				shareButton.setImageResource(R.drawable.anim_fenxiao_share);
				// Start the frame animation in a posted runnable instead of inline.
				// AnimationDrawable.start() is commonly deferred until the view is attached and
				// the new drawable is set, since starting too early can leave the animation
				// frozen.
				post(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The cast fails if the drawable is not an AnimationDrawable; the
							// local catch keeps that failure inside the runnable.
							AnimationDrawable frameAnimation = (AnimationDrawable)shareButton.getDrawable();
							frameAnimation.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
		} catch (Exception e) {
			// Failures anywhere above are only logged, and the layout is left partly restyled.
			e.printStackTrace();
		}

	}

	/**
	 * Recolours the book cover header's name, author and divider, dark greys at night and light
	 * ones by day. Its own try block means a failure here does not stop the adapters and sub-views
	 * that setThemeMode themes afterwards.
	 */
	private void setHeaderThemeNight(boolean opt) {
		try {
			// mHeadCover can be null, in which case the header is left as it is.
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
}
