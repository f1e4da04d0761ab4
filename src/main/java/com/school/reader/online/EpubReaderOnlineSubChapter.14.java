package com.school.reader.online;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.school.reader.pagecurl.PageFlipViewNew;
import com.alrovia.AlivcWindow;
import com.alrovia.R;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * epub阅读，翻页监听，目录跳转，进度跳转，进度保存，页码显示
 */
public class EpubReaderOnlineSubChapter extends RelativeLayout {
    private String bookId, ztQtBookId, AESToken;
    private Activity mContext;
    private int[] screenInt;
    private float pageWidth, pageHeight;
    private HistoryEntity tempEntity;
    private View pageInfoView, searchView, settingView, moreView;
    private EditText searchText;// 搜索
    private View v_catalog_touchout, v_more_touchout;// 目录，更多外部View
    private AudioWindow audioWindow;// 音频
    private MusicView bgMusic;// 背景音乐
    private AlivcWindow videoWindow;// 视频
    private TtsReader tts;// 朗读

    private SelectionWindow selectionWindow;// 选择操作窗口
    private NavigateView navigate;// 导航

    private LoadingDialog loading;

    private CatalogView catalogView;// 目录
    private BookNoteView mybookNotes;// 笔记

    private EpubReaderEnd endView;// 尾章页
    private EpubReaderItem currentReadView;
    private SparseArray<EpubReaderItem> readViews;
    private ArrayList<ChapOnlineEntity> chapList = new ArrayList<ChapOnlineEntity>();
    private ReadSettingEntity readSetting = new ReadSettingEntity();
    private long startTime;
    private boolean imageBig;
    private boolean isBuy;

    /**
     * 预加载下一章，剩余页数不足时继续向后预加载，最后一章之后加载尾章页
     */
    private void preLoadNextChap(EpubReaderItem chapView, int remainPage) {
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
                    // A new chapter is placed just off-screen: below the screen when
                    // pageTransition is 0, otherwise to the right by the screen width plus 36dp.
                    // Only the flip then brings it into view.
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
     * Returns the list position of a chapter number. It gives -1 for a negative number and 0 when
     * the number is not in chapList.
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
     * Returns null for a negative number or one not in chapList, so callers must check before
     * reading fields.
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

    private int getBodyPage(EpubReaderItem chapView) {
        // Pages are counted by rounding up along the scroll axis. For example, totalH 2500 with
        // pageHeight 800 gives 3.125, which becomes 4 pages, so a partly filled last page still
        // counts.
        return (int) (readSetting.pageTransition == 0 ? Math.ceil(chapView.getTotalH() / pageHeight)
                : Math.ceil(chapView.getTotalW() / pageWidth));
    }

    private void gotoChapPercent(int chapIndex, float percent) {
        // Other chapter views are moved out before the target is shown, so only the target stays
        // in place.
        moveOutViews(chapIndex);
        EpubReaderItem chapView = readViews.get(chapIndex);
        ChapOnlineEntity chap = getChapByIndex(chapIndex);
        if (chapView == null) {
            // Chapter index -1 stands for the cover, which has no entry in chapList.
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
        // The listener is told of the new chapter in every branch, even while the chapter is still
        // loading.
        mReadListener.currentChapChange(chapIndex);
    }

    private void moveOutViews(int chapIndex) {
        for (int k = 0; k < getChildCount(); k++) {
            if (getChildAt(k) instanceof EpubReaderItem) {
                EpubReaderItem chapView = (EpubReaderItem) getChildAt(k);
                if (chapView != null && chapView.getChapIndex() != chapIndex)
                    chapView.moveOut(chapIndex);
            }
        }
    }

    public void recycleAllView() {
        try {
            videoWindow.closeVideo();
            audioWindow.recycleAudio();
            bgMusic.recycle();
            tts.onDestroy_tts();
            // The child count is taken once and child 0 is always removed, because every removal
            // shifts the remaining children down.
            int childs = getChildCount();
            for (int i = 0; i < childs; i++) {// 清理内存
                View view = getChildAt(0);
                if (view != null) {
                    removeView(view);
                    if (view instanceof WebView) {
                        WebView web = (WebView) view;
                        // Each WebView is emptied and stopped, its clients are detached and then
                        // it is destroyed, so no callback reaches this layout after teardown.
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
        audioWindow.pauseAudio();
        mFlipAnimationView.onPause();
        bgMusic.onPause();
    }

    public void resume() {
        try {
            audioWindow.resumeAudio();
            mFlipAnimationView.onResume();
            // The page redraw runs 100 ms after the flip view resumes. Any exception while
            // resuming is ignored.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFlipAnimationView.updateAllPage(false);
                }
            }, 100);
        } catch (Exception e) {}
    }

    public void imageBack() {
        imageBig = false;
        showToolBar();
    }

    public void replayVideo(int currentPosition) {
        videoWindow.replayVideo(currentPosition);
        // The chapter's own web video is shown again after playback resumes from the given
        // position.
        if (currentReadView != null)
            currentReadView.showWebVideo();
    }

    /**
     * Returns false when back only closed one layer, and true when the caller may leave the
     * reader. Only the first visible layer in this order is closed per press. An exception also
     * returns true.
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
                // While the catalog's touch-out view carries a tag, back is consumed without
                // hiding the catalog.
                if (v_catalog_touchout.getTag() == null)
                    hideCatalog();
                return false;
            } else if (settingView.getVisibility() == View.VISIBLE) {// 设置隐藏
                if (v_catalog_touchout.isClickable())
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

    public void outActivity() {
        if (tempEntity != null) {
            try {
                float percent = currentReadView.getHistoryProgress();
                // Progress is capped at 1.0. A negative value leaves the saved percent unchanged.
                if (percent > 1.0f)
                    percent = 1.0f;
                if (percent >= 0)
                    tempEntity.percent = percent;
                tempEntity.endTime = System.currentTimeMillis();
                ToolsUtil.addHistory(mContext, tempEntity);
                // Clearing the entity makes sure the history entry is written at most once.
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
        // The read record is cleared after the result is set and the activity has finished.
        SharedUtil.setReadRecord(mContext, "", "", "");
    }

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

    private boolean syncIsrunning = false ;
    private ArrayList<SelectionEntity> selectionList = new ArrayList<SelectionEntity>();

    public void syncNotes(final boolean isDown) {
    	// Skips the call while a sync task is running. The flag is set and cleared inside the
    	// task.
    	if(syncIsrunning) return ;
        TaskManagerFactory.createCacheTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                try {
                    syncIsrunning = true ;
                    boolean next = true;
                    // Server pages are fetched only when isDown is true. Otherwise only local
                    // notes are uploaded.
                    for (int pageIndex = 0; next && isDown; pageIndex++) {
                        next = getPageNotes(pageIndex);
                    }
                    String userId = SharedUtil.getFriendId(mContext);
                    for (SelectionEntity notes : selectionList) {
                        if(notes.startChap != notes.endChap){
                            int s = notes.startChap ;
                            int e = notes.endChap ;
                            notes.start = s ;
                            notes.end = e ;
                            Logger.e("", "修正笔记位置：" + s + "-" + e + "-" + notes.startP + "-" + notes.endP + "-" + notes.start + "-"
                                    + notes.end + "-->" + s + "-" + e + "-" + notes.startP + "-" + notes.endP + "-" + s + "-" + e);
                        }
                        // A note with a talkId is already on the server and is not sent again.
                        if (notes.talkId > 0)
                            continue;
                        // Each upload has its own catch, so one failing note does not stop the
                        // rest.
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
                            // The color number is sent one lower than colorType, so colorType 1 is
                            // sent as "0".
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
                            if (object.getInt("result") == 1) {
                                JSONObject talkJson = object.getJSONObject("talk");
                                notes.talkId = talkJson.getInt("talkID");
                                // The list is saved after every successful upload, so talkIds
                                // already received survive if a later note fails.
                                SharedUtil.setBookNote(mContext, bookId, selectionList);
                            }
                            Logger.e("", "笔记补传结束：" + result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The completion toast and list refresh only happen when the loading dialog
                    // and the notes panel are both visible.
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

            // Fetches one page of 10 notes and merges it into selectionList: new notes are added
            // and known ones are updated in place. It returns whether another page exists.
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
                                    // No break here, so when several chapters share a file name
                                    // the last match wins.
                                    for (int k = 0; k < chapList.size(); k++)
                                        if (ToolsUtil.getFileName(chapList.get(k).url).equals(chapName))
                                            temp = chapList.get(k).chapIndex;
                                    // A match at chapter index 0 counts as no match. Unmatched
                                    // notes get Integer.MAX_VALUE as their chapter.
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
                // pageCount stays 0 when the response is missing or cannot be parsed, so paging
                // stops.
                int pageCount = 0;
                try {
                    JSONObject json = new JSONObject(changyong);
                    if (json.has("page")) {
                        pageCount = json.getJSONObject("page").getInt("PageCount");
                        int pageSize = json.getJSONObject("page").getInt("PageSize");
                        int recordCount = json.getJSONObject("page").getInt("RecordCount");
                        // The progress count is capped at the total. For example, pageIndex 2,
                        // pageSize 10 and recordCount 25 give 30, shown as 25/25.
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
                // For example, pageIndex 0 with PageCount 3 returns true, while pageIndex 2
                // returns false.
                return pageIndex + 1 < pageCount;
            }

            @Override
            public void onTaskNumChanged(int num) {
            }
        });
    }

	public void setSysTime(String time) {
        TextView timeView = (TextView) pageInfoView.findViewById(R.id.tv_bottom_readerinfo_texttime);
        timeView.setText(time);
    }

    public void setBatteryLevel(int charge) {
        ImageView batteryView = (ImageView) pageInfoView.findViewById(R.id.iv_bottom_readerinfo_battery);
        // Charge is mapped to bands below 20, 20–39, 40–59, 60–79, 80–89 and 90–100. A value above
        // 100 leaves the current icon unchanged.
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
    
    public void setAESToken(String aESToken) {
		AESToken = aESToken;
	}

    public void setZhentiInfo(String ztQtBookId) {
        this.ztQtBookId = ztQtBookId;
        // Applies the current purchase state again after the id is set.
        setBuy(isBuy);
    }
    
    private PageFlipViewNew mFlipAnimationView = null;
}
