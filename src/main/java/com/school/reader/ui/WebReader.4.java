package com.school.reader.ui;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.bean.RowData;
import com.school.reader.interfacer.ChapterLoadingListener;
import com.school.reader.interfacer.ReaderController;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.model.BookWrap;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.scheduler.PendingTask;
import com.school.reader.settings.RenderSettings;
import com.school.reader.vo.ChapterVO;
import com.school.utils.DebugTagUtil;
import com.school.utils.MD5Util;
import com.school.utils.ResourceUtil;
import com.school.utils.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.siegmann.epublib.ReaderConst;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint({ "NewApi", "ClickableViewAccessibility", "Recycle", "HandlerLeak", "SetJavaScriptEnabled", "InflateParams" })
public class WebReader extends RelativeLayout implements ReaderController, FlipAnimationView.PageProvider, PopupWindow.OnDismissListener{
	
	private RenderSettings mReaderSettings;
	private ReaderListener readerListener;
	
	/**
	 * 当初步加载完成所有的章节后，开始分页,定义了一个全局分页状态，用来判断是否分页完成
	 */
	private boolean mPaginating = true;
	
	private WebReaderView[] mWebViews = new WebReaderView[3];
	
	public String book_url = "";
	private String basePath ;
	private String baseUrl="";
	private String encoding="utf-8";
	
	public int mCurChapter = 0;
	public int mCurPage = 0;
	
	public BookWrap mBookWrap = new BookWrap();
	
	/**
	 * 闸门，是否允许内部触碰式手势？
	 */
	private boolean mUsingInternalGestureDetector = true;

	private FlipAnimationView mFlipAnimationView = null;
	
	RenderSettings.PageTransition transitionType = RenderSettings.PageTransition.Scroll;
	
	private EpubReaderActivity activity;
	private WebReaderView mWebViewPaginating;
	private WebReaderView mWebViewContnetPaging;
	
	// Settings are restored and stored under md5To16(book_url), with the current orientation
	// saved. The same text zoom goes to the two paginating views and the three display views,
	// since page counts depend on it.
	@Override
	public boolean initializeReader(String book_url){
		try {
			mUsingInternalGestureDetector = true;
			this.book_url = book_url;
			mReaderSettings.restoreSetting(activity.getApplicationContext(), MD5Util.md5To16(book_url));
			mReaderSettings.orientation = getResources().getConfiguration().orientation;
			mReaderSettings.storeSettings(activity.getApplicationContext(), MD5Util.md5To16(book_url));
			mWebViewContnetPaging.getSettings().setTextZoom(mReaderSettings.mTextZoom);
			mWebViewPaginating.getSettings().setTextZoom(mReaderSettings.mTextZoom);
			for(int i = 0; i < 3; i++){
				WebReaderView webView = mWebViews[i];
				webView.getSettings().setTextZoom(mReaderSettings.mTextZoom);
			}
				// The book lists are replaced on every initialization, so data from a previously
				// opened book does not carry over.
				mBookWrap.mContentDetails = new ArrayList<>();
	 			mBookWrap.mChapterList = new ArrayList<>();
				mBookWrap.mTocList = new HashMap<>();
				mBookWrap.mVideoPosterList = new LinkedList<>();
			 return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (readerListener != null) {
				readerListener.onBookError("退出！初始化阅读系统时出现失败。");
			}
			return false;
		}
		
	}
	
	/**
	 * 触发分页任务
	 */
	public boolean triggerPagination(int chapterIndex) {
		try {
			if (chapterIndex >= 0 && chapterIndex < mBookWrap.mChapterList.size()) {
				// skip chapters that are already paginated
				for (; chapterIndex < mBookWrap.mChapterList.size(); chapterIndex++) {
					ChapterVO chapter = mBookWrap.mChapterList.get(chapterIndex);
					if (chapter.paginationState != ChapterVO.ChapterState.READY) {
						break;
					}
				}
				if (chapterIndex < mBookWrap.mChapterList.size()) {
					// start pagination at chapter chapterIndex
					PendingTask paginatingTask = new PendingTask(PendingTask.PendingTaskType.Paginating);
					paginatingTask.chapterIndex = chapterIndex;
					ChapterVO chapter = mBookWrap.mChapterList.get(chapterIndex);
					paginatingTask.chapterHref = chapter.getResource().getHref();

					DebugTagUtil.debug_pagination("生成一个分页任务.....");
					offerPaginatingTask(paginatingTask);
					return false;
				} else {
					return true;
				}

			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}

	/**
	 * 对一章回进行分页
	 */
	private  synchronized void paginatingChapter(final int chapterIndex, final WebReaderView wv,final boolean backgroundRunning) {
		if (mBookWrap.mChapterList == null || wv == null || chapterIndex < 0 || chapterIndex >= mBookWrap.mChapterList.size()) {
			return;
		}
		
		DebugTagUtil.debug_pagination("分页任务:" + chapterIndex + "  开始运行......");

		String data = "";
		final ChapterVO chaptervo = mBookWrap.mChapterList.get(chapterIndex);
		try {
			// Decoded with the platform default charset. If reading fails, an empty string is
			// loaded instead.
			data = new String(chaptervo.getResource().getData());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		data = extraDoDisplayString(data, chapterIndex);
		final String xhtml = data;
		DebugTagUtil.debug_pagination("分页任务:" + chapterIndex + "  开始运行继续......");
		wv.setChapterLoadingListener(new ChapterLoadingListener(chapterIndex) {

			@Override
			public void onLoadStarted() {
				DebugTagUtil.debug_pagination("分页任务:" + this.chapterIndex + "  网页内容开始加载......");
			}

			@Override
			public void onLoadFinished(int pageCount) {
				DebugTagUtil.debug_pagination("paginatingChapter::ChapterLoadingListener :: onLoadFinished ::" + pageCount + " chapterIndex : " + this.chapterIndex);
				try {
					if (mBookWrap != null) {
						// Only background runs record page counts and advance the chain. Other
						// runs just load the content.
						if(backgroundRunning){
							WebReader.this.paginationLoadFinished(this.chapterIndex, pageCount);
							// For example, finishing chapterIndex 4 of 10 chapters gives (5 / 10)
							// * 100 = 50.
							int progress = (int) (((float) this.chapterIndex + 1) / ((float) mBookWrap.mChapterList.size()) * 100);
							if (WebReader.this.readerListener != null) {
								readerListener.onPaginationProgressChanged(progress);
							}
							// Short-circuit order matters: triggerPagination runs only when this
							// is not the last chapter, and as a side effect it queues the next
							// unfinished chapter. Completion is reported only when it finds none
							// left.
							if (this.chapterIndex == mBookWrap.mChapterList.size() - 1||WebReader.this.triggerPagination(this.chapterIndex + 1)) {
								//分页任务完成
								DebugTagUtil.debug_pagination("分页任务完成,在这里完善完成的数据任务表.");
								DebugTagUtil.debug_pagination("分页任务完成,将所得到的数据给上层的activity ，更新界面，更新各种导航工具.");
								ChapterVO curChapter = mBookWrap.mChapterList.get(WebReader.this.mCurChapter);
								ChapterVO chapterVO = mBookWrap.mChapterList.get(mBookWrap.mChapterList.size()-1);
								// The total is the last chapter's cumulative offset plus its own
								// pages, for example 120 + 8 = 128.
								final int totalCount = chapterVO.pageCount +chapterVO.previousPageCount;
								// Repagination can shrink the current chapter, so mCurPage is
								// clamped to its last page.
								if(WebReader.this.mCurPage>(curChapter.pageCount-1)){
									WebReader.this.mCurPage = (curChapter.pageCount-1);
								}
								WebReader.this.mPaginating = false;
								// This is a 1-based book-wide page number, for example 12 earlier
								// pages + mCurPage 2 + 1 = 15.
								final int currentIndex = curChapter.previousPageCount + WebReader.this.mCurPage+1;
								WebReader.this.activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										WebReader.this.paginationReady(totalCount, currentIndex);
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onJsInspectFinished() {

			}

			@Override
			public void onImageCallback(String src) {
				
			}

			@Override
			public void updateUI() {
				// Only the curl transition uses the flip view, so other transitions skip the
				// redraw.
				if (mFlipAnimationView != null && RenderSettings.PageTransition.Curl == mReaderSettings.transitionType) {
					mFlipAnimationView.updateUI();
				}
			}

		});
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					
					wv.setXhtmlContent(xhtml);
					wv.clearCache(true);
					wv.freeMemory();
					wv.loadDataWithBaseURL(baseUrl, xhtml, "text/html",encoding, baseUrl);
				} catch (Exception e) {
					e.printStackTrace();
					if (readerListener != null) {
						readerListener.onBookError("残忍的退出了，您的系统版本或者内存可能需要升级。");
					}
				}

			}

		});
	}
	
	// A ".nomedia" file keeps the Android media scanner from indexing the folder. It is created
	// only if absent.
	public void createNoMedia(String path) {
		File nomedia = new File(path, ".nomedia");
		try {
			if (nomedia.exists() == false) {
				nomedia.getParentFile().mkdirs();
				nomedia.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void copyImgFile(String path){
		try{
			StringBuilder mFileTargetBackup = new StringBuilder();
			mFileTargetBackup = mFileTargetBackup.append(path).append(File.separator).append("images/");
			new File(mFileTargetBackup.toString()).mkdirs();
			StringBuilder backupUrl = new StringBuilder("");
			backupUrl.append("http://static.example/").append("CssModel/ebook/app/").append("images/").append("bodyBg.png");
			ResourceUtil.copyGlobalFileToDevice(activity,backupUrl.toString(), mFileTargetBackup.toString());
			backupUrl.delete(0, backupUrl.length());
			backupUrl.append("http://static.example/").append("CssModel/ebook/app/").append("images/").append("BgAnsConHide.png");
			ResourceUtil.copyGlobalFileToDevice(activity,backupUrl.toString(), mFileTargetBackup.toString());
			backupUrl.delete(0, backupUrl.length());
			backupUrl.append("http://static.example/").append("CssModel/ebook/app/").append("images/").append("endBgL.png");
			ResourceUtil.copyGlobalFileToDevice(activity,backupUrl.toString(), mFileTargetBackup.toString());
			backupUrl.delete(0, backupUrl.length());
			backupUrl.append("http://static.example/").append("CssModel/ebook/app/").append("images/").append("endBgR.png");
			ResourceUtil.copyGlobalFileToDevice(activity,backupUrl.toString(), mFileTargetBackup.toString());
			
			
			// The video poster is written under basePath, not under the path argument.
			String videoBgUrl = new StringBuilder("").append(this.basePath).append(File.separator).append("video_bg.png").toString();
			ResourceUtil.copyAssetImageToTarget(activity,"shiPin.png", videoBgUrl);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void copyCssFile(String path){
		try{
			StringBuilder backupUrl = new StringBuilder("");
			backupUrl.append("http://static.example/").append("CssModel/ebook/app/").append("stylesheet.css");
			ResourceUtil.copyGlobalFileToDevice(activity,backupUrl.toString(),path);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void copyJsFile(String path){
	}
	
	/**
	 * 解压解压内容文件
	 */
	private void unZipResource(String url,String path){
		try {
			ZipUtil.unzipAllImage(new File(url), new File(path));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
	// Returns a content URI for a ".nomedia" file created under path, or the plain path if
	// creating it fails. The authority must match a FileProvider declared for the app, otherwise
	// getUriForFile throws.
	private String getContentUri(String path){
		File baseDir = new File(path);
		File newFile = new File(baseDir,".nomedia");
		try {
			newFile.getParentFile().mkdirs();
			newFile.createNewFile();
			String authority = "com.school.activity.fileprovider";
			Uri contentUri = FileProvider.getUriForFile(activity,authority, newFile);
			path  = contentUri.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	// Depth-first and pre-order, with one tab of indent per level. Rows are appended to
	// mContentDetails without clearing it first.
	private void logContentsTable(List<TOCReference> tocReferences, int depth) {
		if (tocReferences == null) {
			return;
		}
		RowData row = null;
		for (TOCReference tocReference : tocReferences) {
			StringBuilder tocString = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				tocString.append("\t");
			}
			tocString.append(tocReference.getTitle());
			row = new RowData();
			row.setTitle(tocString.toString());
			row.setResource(tocReference.getResource());
			row.setLevel(tocReference.getLevel());
			row.setReaderState(tocReference.getReaderState());
			
			mBookWrap.mContentDetails.add(row);
			
			logContentsTable(tocReference.getChildren(), depth + 1);
		}

	}
	
	// Builds mChapterList in contents-table order. Entries with no resource are skipped. An entry
	// whose href already equals a chapter's href (ignoring case) is also skipped.
	private void validContentsTable() {
		try {
			boolean valid = true;;	
			for (RowData rd : mBookWrap.mContentDetails) {	
				valid = true;;	
				Resource res = rd.getResource();
				if(res == null)
					continue;
				String href = res.getHref();
				for(ChapterVO cvo : mBookWrap.mChapterList){
					String hrefv = cvo.getResource().getHref();
					if(hrefv.equalsIgnoreCase(href)){
						valid = false;
						break;
					}
				}
				if(valid == false){
					continue;
				}
				byte[] data = rd.getResource().getData();
				String html = new String(data, "UTF-8");
				List<String> htmlSplitter = htmlSplitter(html);
				// Short or unsplittable documents become a single chapter and keep the entry's
				// reader state.
				if(htmlSplitter == null){
					ChapterVO cvo = new ChapterVO();
					cvo.setPageCount(1);
					cvo.setResource(rd.getResource());
					cvo.setTitle(rd.getTitle());
					cvo.setReaderState(rd.getReaderState());
					mBookWrap.mChapterList.add(cvo);
					continue;
				}
				for(int i=0;i<htmlSplitter.size();i++){
						String content = htmlSplitter.get(i);	
						// Fragments default to CHAPTER_MONEY. A fragment containing "FreePoint"
						// becomes CHAPTER_CRITICAL.
						ReaderConst.ReaderState state = ReaderConst.ReaderState.CHAPTER_MONEY;
						if(content.contains("FreePoint")){
							state = ReaderConst.ReaderState.CHAPTER_CRITICAL;
						}
						Resource newres = nl.siegmann.epublib.util.ResourceUtil.createResource(content, res,i);
						if(newres == null){
							continue;
						}
						ChapterVO cvo = new ChapterVO();
						cvo.setPageCount(1);
						cvo.setResource(newres);
						cvo.setTitle(rd.getTitle());
						cvo.setReaderState(state);
						mBookWrap.mChapterList.add(cvo);
					}
				}
			 for(ChapterVO cv : mBookWrap.mChapterList){
					String href = cv.getResource().getHref();
					int length = cv.getResource().getData().length;
					DebugTagUtil.debug_split("分解结果：" + "href : " + href + "   是否免费 : " + cv.getReaderState());
				}
			  // chapters before the first critical one are free
			  for (ChapterVO cv : mBookWrap.mChapterList) {
					 if(cv.getReaderState() == ReaderConst.ReaderState.CHAPTER_CRITICAL){
						 break;
					 }
					 cv.setReaderState(ReaderConst.ReaderState.CHAPTER_FREE);
				}
			  for(ChapterVO cv : mBookWrap.mChapterList){
					String href = cv.getResource().getHref();
					int length = cv.getResource().getData().length;
					DebugTagUtil.debug_split("分解结果：" + "href : " + href + "   是否免费 : " + cv.getReaderState());
				}
			} catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	int counter;

	/**
	 * 将超过20480个字符的章节按段落切分成若干片段，太短或无法切分时返回null
	 */
	private  List<String> htmlSplitter(String html) {
		List<String> sps = null;
		counter = 0;
		if(html.length()<20480*1){
			return sps;
		}
		try {
			html.replaceAll("src=", "  src=");
			html.replaceAll("controls='controls'", "");
			html.replaceAll("<video", "<video preload='none' ");
			html.replaceAll("<audio", "<audio preload='none' ");
			int body_start_index = html.indexOf("<body>");
			int body_end_index = html.indexOf("</body>");
			
			String header = html.substring(0, body_start_index-1);
			String footer = html.substring("</body>".length()+body_end_index);
			
			String body_include_body = html.substring(body_start_index, "</body>".length()+body_end_index);
			List<String> ptagCollection = getPtagCollection("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + new String(body_include_body));
			
			String body_not_include_body =  html.substring("<body>". length()+body_start_index, body_end_index);
			String remainingBody = new String(body_not_include_body);
			String bodyText = new String(body_not_include_body);
			// Matches only "<p>" or "<p" followed by one character before ">". Paragraphs with
			// longer attribute lists are never split points.
			Pattern pattern = Pattern.compile("(?i)<p([^>]?)>(.*?)</p>");
			Matcher matcher = pattern.matcher(bodyText);
			List<String> matcher_p_result = new ArrayList<String>();
			String matchedParagraph = null,p_label;
			int start_index,end_index;
			String p_label_inner_html = null;
			while (matcher.find()) {
				matchedParagraph = matcher.group();
				start_index = matchedParagraph.indexOf(">");
				end_index = matchedParagraph.lastIndexOf("<");
				if(start_index == -1 || end_index == -1){
					counter = counter+1;
					continue;
				}
				p_label_inner_html = matchedParagraph.substring(start_index+1, end_index);
				p_label = p_label_inner_html.replaceAll("= \"", "=\"");
				if(TextUtils.isEmpty(p_label)){
					counter = counter+1;
					continue;
				}
				// paragraphs that start like answer options or list items are not split points
				if(p_label.startsWith("A")||p_label.startsWith("a")
					||p_label.startsWith("B")||p_label.startsWith("b")
					||p_label.startsWith("C")||p_label.startsWith("c")
					||p_label.startsWith("D")||p_label.startsWith("d")
					||p_label.startsWith("E")||p_label.startsWith("e")){
					counter = counter+1;
					continue;
				}
				if(p_label.startsWith("①")||p_label.startsWith("②")
					||p_label.startsWith("③")||p_label.startsWith("④")
					||p_label.startsWith("⑤")||p_label.startsWith("⑥")
					||p_label.startsWith("⑦")||p_label.startsWith("⑧")){
					counter = counter+1;
					continue;
				}
				if(p_label.startsWith("Ⅰ")||p_label.startsWith("Ⅱ")
					||p_label.startsWith("Ⅲ")||p_label.startsWith("Ⅳ")){
					counter = counter+1;
					continue;
				}
				if(p_label.startsWith("（1）")||p_label.startsWith("（2）")
					||p_label.startsWith("（3）")||p_label.startsWith("（4）")
					||p_label.startsWith("（5）")||p_label.startsWith("（6）")
					||p_label.startsWith("（7）")||p_label.startsWith("（8）")
					||p_label.startsWith("（9）")||p_label.startsWith("（10）")){
					counter = counter+1;
					continue;
				}
				// A paragraph is a candidate only if its inner HTML equals that of a direct <p>
				// child of <body>, so paragraphs nested in other elements are skipped.
				if(ptagCollection.contains(p_label)){
					counter = counter+1;
					matcher_p_result.add(matchedParagraph);
				}else{
					counter = counter+1;
				}
			}
			
			// For example, a 50000-character body gives 50000 / 20480 + 1 = 3 fragments. With 10
			// candidates, fragmentsize is 3 and the cut points are candidates 3, 6 and 9. Indices
			// that reach the end are clamped to the last candidate.
			int needFragment = (bodyText.length()/(20*1024))+1;

			int[] fragment_index = new int[needFragment];
			int fragmentsize = matcher_p_result.size()/needFragment;
			for(int i=0;i<needFragment;i++){
				int temp = fragmentsize*(i+1);
				if(temp>=matcher_p_result.size()){
					temp = matcher_p_result.size()-1;
				}
				fragment_index[i] = temp;
			}
			sps = new ArrayList<String>();
			int count = 0;
			for (int index : fragment_index) {
				 // An empty candidate list makes this lookup throw. The catch then returns null,
				 // and the chapter is kept unsplit.
				 matchedParagraph = matcher_p_result.get(index);
				int matcher_index = remainingBody.indexOf(matchedParagraph);
				 String  s = null;
				// Each fragment runs from the current remainder up to the next cut paragraph. The
				// last fragment takes everything left. Every fragment is rewrapped with the
				// original header and footer.
				if(count==fragment_index.length-1){
					 s = remainingBody.substring(0);
				}else{
					s = remainingBody.substring(0,matcher_index);
				}
				remainingBody =remainingBody.substring(matcher_index);
				sps.add(header+"<body>" + s + "</body>"+footer);
				count++;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			sps =null;
			DebugTagUtil.debug_split("老板，有一个文件无法分割.");
		}
		
		return sps;
	}
	
	
	// Collects the inner HTML of <p> elements that are direct children of <body> only.
	private static List<String> getPtagCollection(String html){
		Document doc = Jsoup.parse(html);
		Element element_body = doc.getElementsByTag("body").get(0);
		Elements element_body_childrens = element_body.children();
		List<String> result = new ArrayList<String>();
		for(Element e : element_body_childrens){
			String tagName = e.tagName();
			if(tagName.equalsIgnoreCase("p")){
				result.add(e.html());
			}
		}
		System.gc();
		return result;
	}
	
	
	public static void write_test(String content,String fn){
		try {
			String filename =  Environment.getExternalStorageDirectory() + File.separator + fn +".html";
			File deviceFile = new File(filename);
			if(!deviceFile.exists()){
				deviceFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(filename);
			OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8");
			osw.write(content);
			osw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
