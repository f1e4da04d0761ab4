package com.school.reader.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import java.util.ArrayList;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EpubReaderOnlineSubChapter extends RelativeLayout{
	public int flingIndex;
	private float[] screen;
	private int[] screenInt;
	private float pageWidth, pageHeight, dis;
	private String bookId;
	private EpubReaderItem currentReadView;// 当前view
	private HistoryEntity tempEntity;
	private TextView tv_pageindex;
	private TextView lower_progress_textview;
	private SeekBar book_navigateslider_help;
	private EpubReaderEnd endView;
	private Activity mContext;
	private ImageLoader mImageLoader;
	private ArrayList<ChapOnlineEntity> chapList = new ArrayList<ChapOnlineEntity>();
	private SparseArray<EpubReaderItem> readViews;
	private CatalogAdapter mAdapter;
	private View toolBarView;
	private long startTime;
	private boolean isAnimalToolBar = false;
	private ReadSettingEntity readSetting = new ReadSettingEntity();
	
	private Dialog alert;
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
	
	private void initAttr(Context context) {
		readViews = new SparseArray<EpubReaderItem>();
		screen = ToolsUtil.getScreenPixelsFloat(context);
		screenInt = ToolsUtil.getScreenPixels(context);
		// The page is 32 dp wider than the screen. At density 3 on a 1080 px screen that gives
		// 1080 + 96 = 1176, and dis = 49.
		pageWidth = screen[0] + DensityUtil.dip2px(context, 32.0f);
		pageHeight = screen[1];
		dis = (float)pageWidth / 24.0f;
		mImageLoader = ImageLoader.getInstance();
		startTime = System.currentTimeMillis();
	}
	public void scrollEnd(float distanceX, float distanceY) {
		try {
			int chapIndex = chapList.get(chapList.size() - 1).chapIndex;
			EpubReaderItem endItem = readViews.get(chapIndex);
			if (endItem == null)
				return;
			// The end view only follows vertical drags in mode 0 and horizontal drags otherwise.
			// The last chapter's view always stays one screen before it.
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
				// -screenInt[0] / 4 uses integer division: on a 1080 px wide screen, going past
				// -270 opens the comments and returns before the progress is set.
				if (left < -screenInt[0] / 4) {//几乎拖出来了。
					endView.gotoComment();
					return;
				}
				endView.initLayout(0, left, screenInt[0], screenInt[1]);
				endItem.setLayout(0, left - screenInt[0], screenInt[0],
						screenInt[1]);
			}
			// Reaching the end view always shows 100.00% and a full slider.
			String index = String.format("%.2f", 100f) + "%";
			tv_pageindex.setText(index);
			lower_progress_textview.setText(index);
			book_navigateslider_help.setProgress(book_navigateslider_help.getMax());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void scrollChap(int chapIndex, float distanceX, float distanceY) {
		try {
			EpubReaderItem pageView = readViews.get(chapIndex);
			if (pageView != null && readSetting.pageTransition == 0 && distanceY > 0) {
				// A top margin at or below 0 means the page has not been pushed up, so dragging
				// down pulls the previous chapter in above it. Otherwise the page slides back
				// toward 0 with the next chapter below.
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
						// A neighbour moves only once isLoadEnd() is true, so the two views never
						// separate while one has no html.
						nextView.overScrolled(0, 0, false, false);
					} else if (chapIndex + 1 > chapList.get(chapList.size() - 1).chapIndex) {// 还没加载到html
						scrollEnd(distanceX, distanceY);
					}
				}
			} else if (pageView != null && readSetting.pageTransition == 0 && distanceY < 0) {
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
			// toolBarView must be set before any drag. A null value is caught by the outer catch,
			// but then the toolbar is never hidden.
			if (!isAnimalToolBar && toolBarView.getVisibility() == View.VISIBLE)
				hideToolBar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Runnable preLoadChapAction = new Runnable() {
		
		@Override
		public void run() {
			// The preload covers five chapters on each side of the current view.
			if (chapList == null || chapList.size() <= 0)
				return;
			preLoadNextChap(currentReadView,
					5);
			preLoadLastChap(currentReadView,
					5);
		}
	};
	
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
					// Only a fling that reaches the bottom of the screen records flingIndex, as
					// the last chapter's index. Horizontal mode is ignored here.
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
	
	private boolean checkScrollBuy(int chapIndex, float distanceX) {
		EpubReaderItem pageView = readViews.get(chapIndex);
		// Only a forward drag (distanceX < 0) on a scrollable page checks whether the next chapter
		// is paid.
		if (chapList.size() > 0 && pageView != null && !pageView.stopScroll && distanceX < 0) {
			int nextIndex = chapIndex + 1;
			if (nextIndex <= chapList.get(chapList.size() - 1).chapIndex) {
				int index = getIndexByChap(nextIndex);
				// The chapter's position in the list is compared with the first fee index. A true
				// result blocks the scroll even when a buy dialog is already showing, but no
				// second dialog is opened.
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
	private int getOriTextBySelection(String text,SelectionEntity selection) {
		Element e = null;
		Elements childEs;
		// 截取失败后返回2，其余异常返回0
		int failCode = 0;
		try {
			e = BookUtil.formatChap(text);
		
		Elements ansTagEs = e.getElementsByClass("AnsTag");
		if(ansTagEs != null && ansTagEs.size() > 0){
			for(int i=0;i<ansTagEs.size();i++){
				// The button label becomes part of each parent's text(), so every offset below
				// counts it.
				ansTagEs.get(i).parent().appendElement("span").attr("class", "BtnShowAnsCon").text("查看答案");
			}
		}
		StringBuffer result = new StringBuffer();
		childEs = e.children();
		//先判断是否可以直接在每个子标签中定位。
		boolean canInNode = 0 <= selection.startP && selection.endP < childEs.size() && selection.startP <= selection.endP;
		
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
			// Rounds alternate between widening the range on each side. With startP 3, endP 5 and
			// 10 children, cycTimes is max(3, 5) * 2 = 10. Round 0 searches the original
			// paragraphs, odd rounds prepend startP - ceil(n/2) and even rounds append endP + n/2.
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
						// A skipped side still uses up its round, and lastStartP/lastEndP keep the
						// last range that was actually added.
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
				// Once the exact text is missing, both strings lose \r, \n and spaces. The offsets
				// passed on then count in the stripped text, which is why needReplace goes to
				// findNoteInChap.
				if(tempStr.indexOf(selection.text) < 0){
					tempChap = tempStr.replace("\r", "").replace("\n", "").replace(" ", "");
					tempSelect = selection.text.replace("\r", "").replace("\n", "").replace(" ", "");
					needReplace = true;
				}
				
				
				while(tempChap.indexOf(tempSelect) >= 0){
					int cStart = tempChap.indexOf(tempSelect);
					int cEnd = tempChap.indexOf(tempSelect) + tempSelect.length();
					SelectionEntity tempEntity = findNoteInChap(
							selection, childEs, start
									+ cStart, start
									+ cEnd, lastStartP,
							lastEndP, needReplace);
					// Cutting tempChap after each hit while adding cEnd to start keeps start +
					// cStart as an offset into the whole joined text.
					tempChap = tempChap.substring(cEnd);
					
					if(tempEntity != null){
						if (tempEntity.start == selection.start
								&& tempEntity.end == selection.end) {
							temp = tempEntity;
							// Setting START_INDEX to cycTimes together with the break ends both
							// loops on an exact start/end match. Other candidates go through
							// comPileIndex to pick between them.
							START_INDEX = cycTimes;
							break;
						}
						temp = comPileIndex(tempEntity, selection, temp) ? tempEntity
										: temp;
						
					}
					start += cEnd;
				}
				

			}
			// The caller's selection is rewritten in place, so after a return of 1 its indices may
			// point to other paragraphs.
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
	private void startBookHistory(int chapIndex){
		try {
			ChapOnlineEntity chap = getChapByIndex(chapIndex);
			if (chap == null)
				return;
			// The first chapter only opens an entry. A later chapter change stamps endTime, saves
			// the previous entry and opens a new one.
			if (tempEntity == null) {
				tempEntity = new HistoryEntity(bookId, 1,
						ToolsUtil.getFileName(chap.url), chap.title,
						SharedUtil.getFriendId(mContext),
						System.currentTimeMillis());
			} else {
				// Chapters are compared by the file name of their url, so reopening the same
				// chapter keeps the current entry and its start time.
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
							// A link whose href contains any listed domain string is kept. Any
							// other URL link is turned into its text.
							if(link.contains(domains.get(j))){
								isApprove = false;
								break;
							}
						}
						if(isApprove){
							// String.replace swaps every place where the element's exact outerHtml
							// appears in chap, not just this element.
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
}
