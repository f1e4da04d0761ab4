package com.school.reader.online;

import android.app.Activity;
import android.app.Dialog;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.school.reader.pagecurl.PageFlipViewNew;
import com.school.utils.StorageUtil;
import com.alrovia.AlivcWindow;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EpubReaderOnlineSubChapter extends RelativeLayout {
	private String bookId, AESToken;
	private ArrayList<ChapOnlineEntity> chapList = new ArrayList<ChapOnlineEntity>();
	private CatalogAdapter mAdapter;
	private int fullPageIndex, screenInt[], searchNum;
	private Activity mContext;
	private float dis;
	private SparseArray<EpubReaderItem> readViews;
	private EpubReaderItem currentReadView;
	private MusicView bgMusic;
	private ImageButton ReadModeButton;
	private TtsReader tts;
	private ArrayList<SearchResultEntity> SearchResult;
	private AudioWindow audioWindow;
	private AlivcWindow videoWindow;
	private View toolBarView, bottomToolBar, topToolBar, rl_light_info, tv_result_none_all;
	private Dialog alert;
	private LoadingDialog loading;
	private SearchAdapter sAdapter;
	private EditText searchText;
	private ImageView iv_tools_light, iv_chap_index_undo;
	private boolean pageLock, isAnimalToolBar = false, checkMark,
			isGoChapIndex = false, searchAvail = true;
	private HashMap<Integer, float[]> tempGoChapList = new HashMap<Integer, float[]>();
	private TranslateAnimation transShowToolBarBottom, transHideToolBarBottom,
			transShowToolBarTop, transHideToolBarTop;
	private AlphaAnimation AlphaShowReadMode, AlphaHideReadMode;
	private LinearLayout ll_cb_land_ori;
	private View moreView;
	private ReadSettingEntity readSetting = new ReadSettingEntity();
	private PageFlipViewNew mFlipAnimationView = null;

	/*
	 * 隐藏操作栏
	 */
	private void hideToolBar() {
		bgMusic.show();
		isAnimalToolBar = true;
		toolBarView.setVisibility(VISIBLE);
		bottomToolBar.startAnimation(transHideToolBarBottom);
		topToolBar.startAnimation(transHideToolBarTop);
		ReadModeButton.startAnimation(AlphaHideReadMode);
		// Leaving the toolbar drops both saved jump positions and disables undo for chapter jumps.
		tempGoChapList.put(0, null);
		tempGoChapList.put(1, null);
		isGoChapIndex = false;
		iv_chap_index_undo.setEnabled(isGoChapIndex);
	}

	/*
	 * 显示操作栏
	 */
	private void showToolBar() {
		// If the brightness panel was open, it is closed and the slider and progress views are
		// restored before the toolbar animates in.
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
		// The bookmark check is posted so it runs after the show animations have started.
		post(new Runnable() {
			@Override
			public void run() {
				checkBookMark();
			}
		});
	}

	private void checkBookMark() {
		EpubReaderItem readView = currentReadView;
		if (null != readView) {
			checkMark = false;
			readView.getCurrentPageNew();
		}
	}

	private void nextPage() {// 下页偏移
		try {
			if (null == mAdapter || currentReadView == null)
				return;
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
			pageLock = true;
			fullPageIndex = currentReadView.getChapIndex();
			// At a chapter edge the whole view shifts by one page width, but only when the
			// neighbouring chapter's view is loaded. Otherwise it scrolls one page within the
			// chapter.
			if (currentReadView.isScrollRight()) {
				if (readViews.get(fullPageIndex + 1) != null)
					currentReadView.setLayout(0, (int) -dis, screenInt[0],
							screenInt[1]);
			} else {
				currentReadView.onOverScrolled(
						(int) (currentReadView.getScrollX() + dis), 0, false,
						false);
			}
			// All pending page actions are cleared first, so only one page-turn action is ever
			// queued.
			removeCallbacks(fullPageAction);
			removeCallbacks(fullPageLastAction);
			removeCallbacks(fullPageNextAction);
			postDelayed(fullPageNextAction, 10L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void previousPage() {// 上页偏移
		if (currentReadView.stopScroll
				|| readSetting.pageTransition != 1)
			return;

		pageLock = true;
		fullPageIndex = currentReadView.getChapIndex();
		// A scroll of 0 means the first page of the chapter, so the layout moves to the previous
		// chapter instead of scrolling.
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

	private void startTts() {
		if (moreView.getVisibility() == View.VISIBLE) {
			if (!loading.isShow())
				loading.show("正在启动朗读引擎...");
			Logger.i("tts", "启动语音前先要安装插件");
			// Without the plugin, the install dialog opens and reading aloud restarts only once
			// install completes. Video, audio and background music are stopped before speaking
			// starts.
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

	private void showKeyboard() {
		searchText.setFocusable(true);
		searchText.setFocusableInTouchMode(true);
		searchText.requestFocus();

		CharSequence text = searchText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			// Places the cursor after the existing text.
			Selection.setSelection(spanText, text.length());
		}

		ToolsUtil.showSoftKeyboard(mContext, searchText);
	}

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
					for (int idx = 0; idx < chapList.size(); idx++) {
						// 遍历每章节，从本地读取数据，如果本地不存在，则下载
						// 与上一章节同一文件时不再重复搜索
						if (lastUrl.equals(chapList.get(idx).url))
							continue;
						lastUrl = chapList.get(idx).url;
						// Closing the loading dialog cancels the search. It stops before the next
						// file, and the final toast reports it as stopped.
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
							// A cached file is reused only if it is non-empty and its length
							// matches the length stored when it was last downloaded. Otherwise it
							// is downloaded again.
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
									// If the download fails, a complete earlier copy is still
									// used. The file at local is read below even when neither case
									// sets chapList.local.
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
							// Chapters whose HTML fails checkHtmlError are skipped without adding
							// results.
							if (!TextUtils.isEmpty(checkHtmlError(mContext,
									html)))
								continue;
							Element body = BookUtil.formatChap(html);
							Elements ansTags = body
									.getElementsByClass("AnsTag");
							// The answer label is appended before paragraph text is taken, so
							// pIndex and start count this label as part of the paragraph.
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
								// Each pass resumes right after the last match, so overlapping
								// hits are not counted. With keyword "aa", the text "aaa" gives
								// one match at 0.
								while (findWord.indexOf(keyWord) >= 0) {
									int s = findWord.indexOf(keyWord);
									int l = keyWord.length();
									findWord = findWord.substring(s + l,
											findWord.length());
									// Results are only recorded while searchAvail is false, which
									// holds from the start of this search until it finishes below.
									if (!searchAvail) {
										Logger.e("searchFind",
												chapList.get(idx).chapIndex + "章"
														+ i + "段" + start + s);
										SearchResultEntity srf = new SearchResultEntity();
										srf.chapIndex = chapList.get(idx).chapIndex;
										srf.pIndex = i;
										// start is the offset within the whole paragraph text, not
										// within the shortened findWord. With pWord "abab" and
										// keyword "ab", the hits are at 0 and then 0 + 2 = 2.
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

					DialogUtil
							.showToast(mContext, "搜索" + (searchStop ? "中止" : "完成")
									+ "，已找到" + searchNum + "个结果");
					searchAvail = true;
					loading.dismiss();
					// Results are ordered by chapter, then paragraph, then offset. Subtraction is
					// safe here because all three are non-negative indexes.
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
					// The adapter and the empty-result view are updated through post, which runs
					// on this view's UI thread rather than on the task thread.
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

	public void initReadSettingView() {
		// performClick runs the landscape option's click handler rather than only setting its
		// checked state.
		if (readSetting.isLandScape)
			ll_cb_land_ori.performClick();
		setThemeMode(readSetting.themeMode, readSetting.isNight);
		setPageTransition(readSetting.pageTransition, readSetting.isNight);
		setTextSize(readSetting.textSize, readSetting.isNight);
		setChinese(readSetting.isChineseBig, readSetting.isNight);
		setThemeMode(readSetting.isNight);
		// The flip animation view is kept visible only for page transition mode 2.
		if (readSetting.pageTransition != 2)
			mFlipAnimationView.setVisibility(View.GONE);
	}
}
