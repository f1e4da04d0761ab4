package com.school.reader.online;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.school.reader.pagecurl.PageFlipViewNew;
import com.alrovia.AlivcWindow;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.HistoryEntity;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EpubReaderOnlineSubChapter extends RelativeLayout {
	private int[] screenInt;
	private Activity mContext;

	private SparseArray<EpubReaderItem> readViews;
	private EpubReaderItem currentReadView;
	public static int bgColor_1d1d1f = Color.parseColor("#1d1d1f");// 夜间模式
	public static int bgColor_f2f2f2 = Color.parseColor("#f2f2f2");// 默认模式
	public static int bgColor_faf5ed = Color.parseColor("#faf5ed");// 羊皮
	public static int bgColor_ceebce = Color.parseColor("#ceebce");// 护眼
	public static int bgColor_d4daee = Color.parseColor("#d4daee");// 淡蓝
	private LoadingDialog loading;
	private String bookId;
	private BookBean bookBean;
	private boolean isApp;
	private boolean isBuy;
	private boolean imageBig;
	// 点击菜单区域
	private Rect mNextPageArea[] = { new Rect() };
	private Rect mPreviousPageArea[] = { new Rect() };
	private Rect mCallToolbarArea = new Rect();
	private float pageWidth;
	private float pageHeight;
	private String bookDir;// 电子书的服务器路径
	private ArrayList<ChapOnlineEntity> chapList = new ArrayList<>();// 章节列表
	private boolean isAnimalToolBar = false;
	private boolean pageLock;// 平滑滚动过程中锁定界面，不允许进一步切屏
	private TextView tv_bookname;
	private TextView tv_pageindex;
	private View pageInfoView;
	private HashMap<Integer, float[]> tempGoChapList = new HashMap<>();// 跳转章节列表
	private boolean isGoChapIndex = false;// 章节切换遮挡标示

	private ImageButton bookmarkButton;
	private View toolBarView;// 工具栏视图
	private BookMarkEntity newBookMark;
	private BookMarkEntity currentBookMark;
	private ArrayList<BookMarkEntity> bookmarkList = new ArrayList<>();
	private boolean checkMark;

	private boolean searchAvail = true;
	private int searchNum;
	private SearchAdapter sAdapter;
	private ArrayList<SearchResultEntity> SearchResult;
	private ReadSettingEntity readSetting = new ReadSettingEntity();
	private ImageView iv_chap_index_undo;
	private CatalogAdapter mAdapter;
	private BookNoteView mybookNotes;
	private View tv_result_none;
	private ArrayList<SelectionEntity> selectionList = new ArrayList<>();

	private PageFlipViewNew mFlipAnimationView = null;
	private TextView lower_progress_textview;
	private SeekBar book_navigateslider_help;
	private float dis;//平滑滑动的位移
	public float speedX, speedY;
	public int flingIndex;
	private int fullPageIndex;

	private AlivcWindow videoWindow;// 视频播放窗口
	private TtsReader tts;// tts控制类
	private AudioWindow audioWindow;// 音频播放窗口
	private SelectionWindow selectionWindow; // 弹出框
	private int changeAction = 1; //切换章节动作
	private HistoryEntity tempEntity;

	private EpubReaderItem.ReadViewListener mReadListener = new EpubReaderItem.ReadViewListener() {
		private int moveAction;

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
				// The error text must match exactly. Any other string leaves errorCode at -1, and
				// nothing is reloaded.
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
				// An unknown error only drops this chapter's cache. The chapter is reloaded in the
				// same view at the same margins and percent.
				if (errorCode == 0) {
					// 清除本章缓存后重新加载
					ToolsUtil.deleteBookHtmlCache(mContext, bookId, entity);
					loadChap(entity, item, item.topMargin, item.leftMargin, percent);
				} else if (errorCode == 1 || errorCode == 2 || errorCode == 3) {
					// 解密失败：清除整本缓存，重新获取目录和密钥
					if (loading != null) {
						loading.show("正在获取最新内容...");
					}
					// A decryption failure invalidates the whole book. The HTML cache and the
					// parsed NCX are cleared before the handler is registered and the reload is
					// started.
					ToolsUtil.deleteBookHtmlCache(mContext, bookId);
					DownLoadNcxInfo.getInstance().clear();
					DownLoadNcxInfo.getInstance().load(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							try {
								// what 1 carries the NCX text and what 3 carries an error message.
								// Both an empty catalogue and an error close the reader.
								if (msg.what == 1) {
									String ncx = (String) msg.obj;
									String token = ToolsUtil.parseNcxToken(mContext, ncx);
									ArrayList<ChapOnlineEntity> list = ToolsUtil.parseNcx(mContext, ncx, bookDir);
									if (list != null && list.size() > 0) {
										// Every existing chapter view is recycled before the new
										// list and token are applied, so that no view keeps
										// content decrypted with the old key.
										for (int i = 0; i < readViews.size(); i++) {
											EpubReaderItem readerView = readViews.get(readViews.keyAt(i));
											if (readerView != null) {
												recycleChap(readerView);
											}
										}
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
					// The NCX is fetched again from the backup host by swapping the host part of
					// bookDir.
					ToolsUtil.reloadNcx(mContext, bookId, bookDir.replace("content.example", "backup.example"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onChapEnd(final int index) {
			// Removing the callback before posting keeps at most one pending preload.
			removeCallbacks(preLoadChapAction);
			post(preLoadChapAction);
			// 在子线程中恢复本章的笔记划线
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						for (int i = 0; i < selectionList.size(); i++) {
							final EpubReaderItem readerView = readViews.get(index);
							if (readerView == null) {
								return;
							}
							final SelectionEntity entity = selectionList.get(i);
							if (entity.startChap == index) {
								Logger.e("resumeBookNote", entity.startChap + "章" + entity.startP + "段" + entity.start);
								// Notes are restored only when checkBookNoteExsist returns less
								// than 2.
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
									// In flip mode (transition 2), the cached neighbour bitmap is
									// rebuilt once the chapter has loaded.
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
			// Integer.MAX_VALUE is used as the chapter index to signal scrolling past the end.
			if (chapIndex == Integer.MAX_VALUE) {
				scrollEnd(dx, dy);
				return;
			}
			// Vertical mode (0) tests the purchase boundary with dy. Horizontal mode (1) tests it
			// with dx.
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

		@Override
		public void startFling(int flingIndex, float speedX, float speedY) {
			if (chapList.size() <= 0) {
				return;
			}
			if (readSetting.pageTransition == 2) {
				EpubReaderItem item = readViews.get(flingIndex);
				// In flip mode, a fling only acts on the last chapter within 10 px of its right
				// edge. pageLock is set there so that repeated flings cannot start a second turn.
				if (item != null && item.getScrollRight() < 10 && chapList.size() > 0
						&& flingIndex == chapList.get(chapList.size() - 1).chapIndex) {
					if (pageLock) {
						return;
					}
					Logger.e("", "仿真最后一页");
					pageLock = true;
					fullPageIndex = currentReadView.getChapIndex();
					currentReadView.setLayout(0, (int) -dis, screenInt[0], screenInt[1]);
					removeCallbacks(fullPageAction);
					removeCallbacks(fullPageLastAction);
					removeCallbacks(fullPageNextAction);
					postDelayed(fullPageNextAction, 10L);
				}
				return;
			}
			// The fling parameters go into outer fields because flingAction reads them when it
			// runs.
			EpubReaderOnlineSubChapter.this.flingIndex = flingIndex;
			EpubReaderOnlineSubChapter.this.speedX = speedX;
			EpubReaderOnlineSubChapter.this.speedY = speedY;
			removeCallbacks(flingAction);
			post(flingAction);
		}

		@Override
		public void currentChapChange(int chapIndex) {
			try {
				if (currentReadView.getChapIndex() != chapIndex) {
					Logger.e("", "章节切换" + currentReadView.getChapIndex() + "-->" + chapIndex);
					// This is a signed step. Moving from chapter 5 to 6 gives 1, and moving from 6
					// to 5 gives -1.
					changeAction = chapIndex - currentReadView.getChapIndex();
					currentReadView = readViews.get(chapIndex);
					removeCallbacks(preLoadChapAction);
					post(preLoadChapAction);
					removeCallbacks(recycleChapAction);
					post(recycleChapAction);
					setCurrentChapInfo(chapIndex);
					// The progress display is refreshed at once for the new chapter, without
					// waiting for the next scroll event.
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

		@Override
		public void onOverScrolled(int chapIndex, int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
			if (currentReadView != null && chapIndex == currentReadView.getChapIndex() && chapList.size() >= 1) {
				float percent = 0.0F;
				if (readSetting.pageTransition == 0) {
					// Math.max guards against a zero total height. A scroll of exactly 0 leaves
					// percent at 0.
					float scrollPercent = scrollY / Math.max(1.0F, readViews.get(chapIndex).getTotalH());
					if (scrollY != 0) {
						percent = scrollPercent;
					}
				} else {
					float x = scrollX;
					// Page numbers are 1-based. With pageWidth 1080 and scrollX 2160: pageIndex =
					// round(2 + 1) = 3. With totalW 5400: pageCount = 5 and percent = 0.4.
					int pageIndex = Math.round(x / pageWidth + 1.0F);
					// A small negative scrollX can round to 0. For example, -600 / 1080 + 1 rounds
					// to 0, so the index is clamped to the first page.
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
				// The chapter count is taken as the last entry's chapIndex + 1. Cover and chapter
				// offsets are applied inside BookUtil.
				float readProgressPercent = BookUtil.getReadProgressPercent(chapIndex,
						chapList.get(chapList.size() - 1).chapIndex + 1, percent);
				String progressText = String.format("%.2f", readProgressPercent) + "%";
				if (pageInfoView != null) {
					pageInfoView.clearAnimation();
					if (currentReadView.isLoadEnd() && !tv_pageindex.getText().equals(progressText)) {
						tv_pageindex.setText(progressText);
						lower_progress_textview.setText(progressText);
						// This maps the 0-100 percent onto the slider range. For example, 37.5%
						// with a max of 1000 gives 375.
						int progress = Math.round(readProgressPercent * book_navigateslider_help.getMax() / 100.0F);
						book_navigateslider_help.setProgress(progress);
					}
					if (!isGoChapIndex && !isAnimalToolBar && toolBarView.getVisibility() == View.VISIBLE) {
						hideToolBar();
					}
				}
				// 回到跳转前的位置时，允许撤销跳转
				if (tempGoChapList.get(1) != null && tempGoChapList.get(1)[0] == chapIndex
						&& Math.abs(percent - tempGoChapList.get(1)[1]) < 0.05) {
					iv_chap_index_undo.setEnabled(true);
					mReadListener.saveReadProgress();
				}
				if (selectionWindow.isShow()) {
					// The first overscroll after the selection window opens is ignored.
					// startFullPage resets the counter. Later moves close the selection unless the
					// note editor is open.
					if (moveAction > 0 && !mybookNotes.isShowing()) {
						selectionWindow.closeSelection();
					}
					moveAction++;
				}
			}
		}

		@Override
		public void onSingleTapConfirmed(int chapIndex, MotionEvent event) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			// Raw screen coordinates are compared with the tap areas. The toolbar area is checked
			// first. Vertical scrolling has no tap paging.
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

		@Override
		public void getCurrentPageEnd(int indexStart, float percentStart, float percentEnd, String content) {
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
					// A bookmark matches when it covers chapter indexStart. On the mark's end
					// chapter, the page must start before percentEnd. On its start chapter, the
					// page must end after percentStart. If several marks match, the last one in
					// the list wins.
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

		@Override
		public void scrollToHref(final String href) {
			if (!TextUtils.isEmpty(href)) {
				post(new Runnable() {
					@Override
					public void run() {
						// Links into the site's own pages open in a web activity instead of the
						// reader.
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
						// The cover is addressed as chapter index -1.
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
							// Chapters at or beyond the adapter's fee index require purchase, so
							// the link opens the buy dialog instead.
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

		@Override
		public void saveReadProgress() {
			try {
				ReadProgressEntity readProgress = currentReadView.getReadProgress();
				// The history percent is clamped to 1. A negative value leaves the entry
				// unchanged.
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
				// Saved qt info is kept only when it belongs to this book. Otherwise it is
				// overwritten with an empty string.
				if (!TextUtils.isEmpty(Constants.qtId) && Constants.qtBean != null && Constants.qtId.equals(bookId)) {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, ParserJson.getQtStr(Constants.qtBean));
				} else {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getThemeMode() {
			if (readSetting.isNight) {
				// Night mode overrides the theme and is reported as -1.
				return -1;
			}
			return readSetting.themeMode;
		}

		@Override
		public void dismissLoading(int chapIndex) {
			if (currentReadView != null && chapIndex == currentReadView.getChapIndex()) {
				// Dismissal is delayed 200 ms and applies only to the current chapter's view.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						loading.dismiss();
					}
				}, 200L);
			}
		}

		@Override
		public void onFindContent(int chapIndex, int pIndex, String content) {
			if (!TextUtils.isEmpty(content.replace("\n", "").trim())) {
				Logger.e("tts", "找到朗读内容" + chapIndex + "," + pIndex);
				tts.addNewP(chapIndex, pIndex, content);
			}
		}

		@Override
		public boolean FindSpeakingResult(int chapIndex, int count) {
			// With no content in this chapter, reading moves to the next one, but only if that
			// chapter has finished loading; otherwise false is returned. On the last chapter,
			// reading ends.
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
										// The replacement is keyed by the original src from the
										// page, not by the resolved url. It is applied only after
										// the view has finished loading.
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

		@Override
		public void displayImage(final int index, String urls) {
			if (!TextUtils.isEmpty(urls)) {
				// The input is a ';'-separated list with optional leading or trailing separators.
				// The map keys remove duplicates, so "a.png;b.png;a.png" downloads two files.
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

		@Override
		public void imageClick(final String src) {
			// The flag is set before posting, so repeated taps open only one preview.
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
						File file = new File(URI.create(src.replace("small_", "")));
						if (file.exists() && file.length() > 0L) {
							list.add(src.replace("small_", ""));
						} else {
							list.add(src);
						}
						intent.putExtra("bgColor", bgColor);
						intent.putExtra("list", list);
						intent.putExtra("position", 0);
						intent.putExtra("landscape", readSetting.isLandScape);
						intent.putExtra("disableShare", !isApp);
						mContext.startActivityForResult(intent, 31);
						mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				});
			}
		}

		@Override
		public void onSearchFind(int chapIndex, int pIndex, int start, String content) {
			// Hits are collected only while a search is running, which is when searchAvail is
			// false.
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

		@Override
		public void onSearchEnd(int chapIndex, final String word) {
			// searchNum counts chapters still being searched. The last one to finish sorts and
			// publishes the results.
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

		@Override
		public void onSelectionChanged(int startChap, float left, float top, float right, float bottom, String text, int startP,
				int start, int endP, int end, int pageIndex) {
			int startX = DensityUtil.dip2px(mContext, left);
			// Page coordinates are in dip. After conversion they are shifted by the chapter view's
			// top margin into this layout's space.
			int startY = DensityUtil.dip2px(mContext, top) + readViews.get(startChap).topMargin;
			int endX = DensityUtil.dip2px(mContext, right);
			int endY = DensityUtil.dip2px(mContext, bottom) + readViews.get(startChap).topMargin;
			SelectionEntity entity = new SelectionEntity();
			// The id comes from the current time in milliseconds, so two selections in the same
			// millisecond share it.
			entity.id = "id" + System.currentTimeMillis();
			entity.startChap = startChap;
			entity.startP = startP;
			entity.start = start;
			entity.endChap = startChap;
			entity.endP = endP;
			entity.end = end;
			entity.text = text;
			// In traditional-Chinese display, a new note is refused if the text changes under
			// traditional-to-simplified conversion. The exception is when checkBookNoteExsist
			// returns 1.
			if (readSetting.isChineseBig && !text.equals(BookUtil.jChineseConvertor_t2s(text))
					&& checkBookNoteExsist(entity, startChap) != 1) {
				DialogUtil.showToast(mContext, "该处笔记不支持繁体，请切换为简体后重试");
				return;
			}
			selectionWindow.showNew(startX, startY, endX, endY, entity, tv_bookname.getText().toString(), "" + pageIndex,
					getChapByIndex(startChap).url, readSetting.textSize);
			// The toolbar is hidden 50 ms later, after the selection window has been placed.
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
							entity.loadPosterCount++;
							// Poster redisplay uses the same limit of three passes per chapter
							// entity.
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

		@Override
		public void videoClick(int chapIndex, String src, String left, String top, String right, String bottom) {
			// Coordinates arrive as strings. A non-numeric value makes parseDouble throw.
			int startX = DensityUtil.dip2px(mContext, (float) Double.parseDouble(left));
			int startY = DensityUtil.dip2px(mContext, (float) Double.parseDouble(top)) + readViews.get(chapIndex).topMargin;
			int endX = DensityUtil.dip2px(mContext, (float) Double.parseDouble(right));
			int endY = DensityUtil.dip2px(mContext, (float) Double.parseDouble(bottom)) + readViews.get(chapIndex).topMargin;
			String url = String.valueOf(src);
			// rtmp地址换成普通视频地址
			String playUrl = url.lastIndexOf("rtmp:") != -1
					? url.replace(URL.BaseInterface_Video_Rtmp + "/xxv/mp4:streams", URL.BaseInterface_Video) : url;
			videoWindow.setChapIndex(chapIndex);
			// Flip mode has no inline player. The video plays full screen and the inline window is
			// closed.
			if (readSetting.pageTransition == 2) {
				videoWindow.fullPlayVideo(playUrl);
				videoWindow.closeVideo();
			} else {
				videoWindow.videoClick(playUrl, startX, startY, endX, endY);
			}
		}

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

		@Override
		public void scrollFullPageLast(int chapIndex) {
			Logger.e("", "上一页" + chapIndex);
			// During a locked page turn, further requests are dropped. Pending turn actions are
			// cancelled so that only the latest runs, 10 ms later.
			if (pageLock) {
				return;
			}
			fullPageIndex = chapIndex;
			removeCallbacks(fullPageAction);
			removeCallbacks(fullPageLastAction);
			removeCallbacks(fullPageNextAction);
			postDelayed(fullPageLastAction, 10L);
		}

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

		@Override
		public void startFullPage(int chapIndex) {
			// The overscroll counter restarts with each page drag.
			moveAction = 0;
			if (pageLock) {
				return;
			}
			fullPageIndex = chapIndex;
			removeCallbacks(fullPageAction);
			postDelayed(fullPageAction, 10L);
		}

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

		@Override
		public boolean disLongPress() {
			// Long press is disabled for app books and for books under limited reading.
			return isApp || SharedUtil.isLimitRead(mContext, bookId);
		}

		@Override
		public String getTitle(int chapIndex) {
			// A failed chapter lookup returns null rather than throwing.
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
}
