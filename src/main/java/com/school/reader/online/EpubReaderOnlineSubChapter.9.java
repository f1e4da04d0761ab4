package com.school.reader.online;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.school.utils.StorageUtil;
import com.alrovia.AlivcWindow;
import com.alrovia.bean.VideoBean;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.BookUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.util.ArrayList;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 功能：	 在线浏览的EPUB内容显示
 */
public class EpubReaderOnlineSubChapter extends RelativeLayout{
	
	private Activity mContext;
	private SparseArray<EpubReaderItem> readViews;
	private ListView content_frg_list;
	private String bookId,AESToken;
	private LoadingDialog loading;
	private AnimationSet setHideSetting,setHideCatalog;
	private BookMarkAdapter bAdapter;
	private ArrayList<BookMarkEntity> bookmarkList = new ArrayList<BookMarkEntity>();
	private ArrayList<SelectionEntity> selectionList = new ArrayList<SelectionEntity>();
	private ListView epub_bookmark_list;
	private View ll_epub_bookmark_none,settingView,v_setting_touchout,v_setting_animal,moreView,v_more_touchout,
	v_catalog_animal,v_catalog_touchout;
	private CatalogView catalogView;
	private int [] screenInt;
	private BookNoteView mybookNotes;
	private AnimationSet setShowSetting,setShowCatalog;
	private AlphaAnimation AlphaShowMore,AlphaHideMore;
	private AlivcWindow videoWindow;
	private MusicView bgMusic;
	private AudioWindow audioWindow;
	private boolean isApp;
	/**
	 * Runs on a task thread. List edits and storage happen there, while view changes are posted to
	 * the UI thread. The loading dialog is always dismissed in finally.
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
    						// Marks a window of up to 10 notes on each side of the deleted one.
    						// After removal the later notes shift down by one, so the window
    						// covers up to 10 before and 9 after. If the id is not found, end
    						// stays -1 and nothing is re-applied.
    						start = i - 10;
    						end = i + 10;
    						
    						selectionList.remove(item);
    						break;
    					}
    				}
            		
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
							// Re-applies neighbouring notes of the same chapter unless the check
							// returns 2. The check may also rewrite their positions.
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
					// A size different from the recorded length is treated as an incomplete file,
					// so 0 is returned.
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
						// Checks the saved range against the stored text, comparing both exactly
						// and with whitespace stripped.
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
								// Also tries the simplified-Chinese form of the note text. On a
								// match, the note keeps the converted text.
								String t2s = BookUtil.jChineseConvertor_t2s(b.text);
								if(!b.text.equals(t2s) && (s.toString().contains(t2s) || replaceText(s.toString()).contains(replaceText(t2s)))){
									b.text = t2s;
									result = 1;
								}
							}
						}else{
							result = 2;
						}
						// The text exists elsewhere in the chapter. Widen the range around the old
						// paragraphs until the best placement is found.
						if(result == 2 && (bodyElement.text().contains(b.text) || replaceText(bodyElement.text()).contains(replaceText(b.text)))) {
							
							String paraText = "";
							if((b.endP < children.size() && b.startP >= 0)){
								for(int p = b.startP;p <= b.endP;p++){
									paraText += children.get(p).text();
								}
							}
							
							SelectionEntity bN = null;
							// Odd steps add a paragraph before and even steps add one after. Index
							// 0 is the original range; 1 gives startP-1, 2 gives endP+1, 3 gives
							// startP-2, and so on. Steps outside the chapter are skipped.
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
								// Falls back to whitespace-free matching, so offsets are counted
								// in the stripped text.
								if(paraText.indexOf(b.text) < 0){
									isBlur =true;
									s3 = paraText.replace("\r", "").replace("\n", "").replace(" ", "");
									s4 = b.text.replace("\r", "").replace("\n", "").replace(" ", "");
								}
								
								int startRe = 0,sStas = 0;
								// Visits every occurrence in the widened text. startRe keeps
								// offsets relative to the full string even though s3 is cut after
								// each hit.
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
	
	private String replaceText(String s){
		s = s.replace("\r", "").replace("\n", "").replace(" ", "");
		return s;
	}
	
	/**
	 * Returns true when note is closer to b than the current best bN. Character offsets are
	 * compared first and paragraph indexes only break ties. For b 5..12, bN 3..12 (distance 2) and
	 * note 5..13 (distance 1), it returns true. Equal distances return false, so the earlier
	 * candidate is kept.
	 */
	private boolean comPileIndex(SelectionEntity note,SelectionEntity b,SelectionEntity bN){
		if(note == null) return false;
		if(bN == null) return true;
		
		try {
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
	 * Maps offsets o1..o2 in the joined text of paragraphs fromP..toP back to a paragraph and an
	 * offset. Empty paragraphs are skipped. Returns null when either end is not found.
	 */
	private SelectionEntity findNoteInChap(SelectionEntity b,Elements children,int o1,int o2,int fromP,int toP,boolean isBlur){
		try {
			int s1 = -1, s2 = -1,sp1 = -1,sp2 = -1,size = 0;
			for(int p=fromP;p <= toP;p++){
				Element current = children.get(p);
				String s= current.text();
				if(isBlur) s = s.replace("\r", "").replace("\n", "").replace(" ", "");
				
				if(!TextUtils.isEmpty(s)){
					// The >= test lets an offset at a paragraph's end resolve to that paragraph
					// rather than the next one.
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
					if(sp1 == sp2){
						// The stripped offset s1 is only a search start in the raw text. Returns
						// null if the raw text is not found from there.
						int s5 = children.get(sp1).text().indexOf(b.text,s1);
						int s6 = s5 + b.text.length();
						if(s5 < 0) {return null;}
						note.start = s5;
						note.end = s6;
					}else{
						String startP = children.get(sp1).text();
						int xP = startP.length();
						// The start becomes the longest tail of the first paragraph that occurs in
						// the note text. The end becomes the longest head of the last paragraph
						// that occurs in it.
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
		// Null gives false. The comparison ignores case.
		isApp = plat != null && plat.equalsIgnoreCase("AppMakerPlat");
	}
	
	//重新加载视频
	private void reloadVideo(){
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
				
				// Re-inserts the new video layout at the old child index, so its stacking order
				// among siblings is unchanged.
				addView(videoWindow.getLayout(),i,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
	}
	
	
	/**
	 * 初始化手势识别区域
	 * 
	 */
	private Rect[] mNextPageArea = { new Rect() }; //下一页
	private Rect[] mPreviousPageArea = { new Rect() };//上一页
	private Rect mCallToolbarArea = new Rect();//手势显示区域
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

		// Side strips are 30% of screenInt[0] and the toolbar band leaves 20% of screenInt[1] at
		// top and bottom. For 1080x1920 the toolbar area is (324,384,756,1536), previous is
		// (0,0,324,1920) and next is (756,0,1080,1920).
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
	
	
	private void showSetting() {
		settingView.setVisibility(View.VISIBLE);
		v_setting_animal.startAnimation(setShowSetting);
	}

	private void hideSetting() {
		// The view stays visible and the touch-out is disabled while the hide animation plays.
		v_setting_touchout.setClickable(false);
		settingView.setVisibility(View.VISIBLE);
		v_setting_animal.startAnimation(setHideSetting);
	}
	
	private void showMore() {
		moreView.setVisibility(View.VISIBLE);
		moreView.startAnimation(AlphaShowMore);
	}

	private void hideMore() {
		v_more_touchout.setClickable(false);
		moreView.setVisibility(View.VISIBLE);
		moreView.startAnimation(AlphaHideMore);
	}

	private void showCatalog() {
		try {
			catalogView.setVisibility(View.VISIBLE);
			v_catalog_animal.startAnimation(setShowCatalog);
			
			if (bAdapter != null)
				bAdapter.notifyDataSetChanged();
			
			// The bookmark list or the empty placeholder is set only when the contents list is not
			// showing.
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
	private void hideCatalog() {
		v_catalog_touchout.setTag("hide");
		catalogView.setVisibility(View.VISIBLE);
		v_catalog_animal.startAnimation(setHideCatalog);
	}
	
}
