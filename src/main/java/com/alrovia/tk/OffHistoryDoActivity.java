/*
 * Loads an offline paper's saved questions from the local databases on a worker thread and shows
 * them for review, with an overlay for a live session that appears when the session reports status
 * 2. onCreate sets the review flags and opens a DownloadDBHelper. Only if that succeeds does it
 * start requestDBData, which merges each card's stored answer and state, numbers the cards across
 * all groups and posts message 1 or 3 to the inherited handler. mHandler turns message 1 into a
 * click on the answer view and message 2 into setQuestion(index). initLivingPicture builds the
 * overlay, which LivingUtils callbacks attach or detach through switchModeLiving and
 * switchModeNormal.
 */
package com.alrovia.tk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;

import java.io.IOException;
import java.util.ArrayList;

public class OffHistoryDoActivity extends BaseOffDoActivity {

    private RelativeLayout mMainlayout = null;

    public ImageView livingImage;

    public ImageView closeImage;

    public RelativeLayout livingLayout;

    public boolean mLivingPicVisible;

    private DisplayImageOptions options2;

    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    public boolean livingFirstFlag = true;// 第一次

    /**
     * 初始化视图组件
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiku_do);
        // mMainlayout is the parent the live overlay is added to and removed from, so both switch
        // methods depend on it being found here.
        mMainlayout = (RelativeLayout) findViewById(R.id.main_relativelayout);
        // 是否需要还原选项、解析、答案及扩展
        isReplace = true;
        // 提交状态
        isJiaojuan = false;
        // 是否在做答案区
        ismAnswer = false;
        chapterType = "1";

        try {
            // If the download database fails to open, dHelper stays null and requestDBData below
            // is skipped; the views are still built but no cards are loaded.
            dHelper = new DownloadDBHelper(this, questionID);
        } catch (Exception e) {
            dHelper = null;
            e.printStackTrace();
        }
        initView();

        if (dHelper != null) {
            requestDBData();
        }

        // mHandler is assigned after requestDBData has started its thread, and that thread posts
        // to handler rather than to this one.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    doAnswerTv.performClick();
                } else if (msg.what == 2) {
                    setQuestion(index);
                }

            }
        };

        initLivingPicture();

        // Loading, an empty URI and a failed load all show the same capture icon; the image is
        // cached on disk but not in memory.
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.living_capture_icon)
                .showImageForEmptyUri(R.drawable.living_capture_icon)
                .showImageOnFail(R.drawable.living_capture_icon)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // LivingUtils is built only while the inherited field is still null, so a notifier
        // registered earlier is kept; the "3" matches the value passed to callLiving on click.
        if (livingUtils == null) {
            livingUtils = new LivingUtils(this, questionID, "3");
            LivingUtils.ILivingNotify iln = new LivingUtils.ILivingNotify() {
                @Override
                public void statusChanged(LivingResult lr) {
                    if (lr == null) {
                        switchModeNormal();
                    } else if (lr.Status == 2) {
                        switchModeLiving();
                        mImageLoader.displayImage(lr.headUrl,livingImage,options2);
                    }
                }
                @Override
                public void statusClose() {
                    switchModeNormal();
                }
            };
            livingUtils.setiLivingNotify(iln);
        }
    }

    private void initLivingPicture() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the overlay stays detached until switchModeLiving adds it to
        // mMainlayout.
        livingLayout = (RelativeLayout)inflater.inflate(R.layout.living_picture, null);
        livingImage = (ImageView) livingLayout.findViewById(R.id.living_image);
        mLivingPicVisible = false;
        livingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (livingUtils != null) {
                    // OpenLiving runs only when callLiving reports true for this questionID.
                    if(livingUtils.callLiving(questionID, "3")){
                        livingUtils.OpenLiving();
                    }
                }
            }
        });
        closeImage = (ImageView) livingLayout.findViewById(R.id.close_image);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchModeNormal();
            }
        });
    }

    private void switchModeLiving() {
        try {
            // livingFirstFlag is cleared after the first add and never set back in this class, so
            // the overlay is attached at most once per activity instance; any exception from
            // addView is ignored.
            if(livingFirstFlag) {
                mMainlayout.addView(livingLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                mLivingPicVisible = true;
                livingFirstFlag = false;
            }
        } catch (Exception e){}
    }

    private void switchModeNormal() {
        try {
            // mLivingPicVisible is cleared only when both views exist, and any exception from
            // removeView is swallowed so it does not propagate to the click or callback.
            if (livingLayout != null && mMainlayout != null) {
                mMainlayout.removeView(livingLayout);
                mLivingPicVisible = false;
            }
        } catch (Exception e){}
    }

    /**
     * Copies state and mAnswer from the offLine_card rows matching paperId and qId into bean. With
     * several rows the last one wins, and with none the bean keeps its values. It runs on
     * requestDBData's worker thread, and finally closes the cursor on every path.
     */
    private void setAnswerAndState(OffLineCardBean bean, String paperId,
                                   String qId) {
        String sql = "select * from offLine_card where paperID=? and qID=?";
        Cursor c = helper.getWritableDatabase().rawQuery(sql,
                new String[]{paperId, qId});
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String state = c.getString(c.getColumnIndex("state"));
                    String answer = c.getString(c.getColumnIndex("mAnswer"));
                    bean.setState(state);
                    bean.setmAnswer(answer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * 查询数据，并添加到cloneList容器中
     */
    private void requestDBData() {
        createDialog();
        Thread th = new Thread() {

            public void run() {

                // queryAllCard returns cards grouped by type; isempty treats an empty outer list
                // the same as a list made only of empty groups.
                cBeanList = dHelper.queryAllCard(paperID, typeNameTowList);
                if (!isempty(cBeanList)) {
                    cloneList = new ArrayList<OffLineCardBean>();

                    // Each bean gets its saved answer and state before its group is appended, so
                    // cloneList holds merged beans in group order.
                    for (int i = 0; i < cBeanList.size(); i++) {
                        for (int j = 0; j < cBeanList.get(i).size(); j++) {
                            setAnswerAndState(cBeanList.get(i).get(j), paperID, cBeanList.get(i).get(j).getqID());
                        }
                        cloneList.addAll(cBeanList.get(i));
                    }
                    // Numbers run across the flattened list, not per group: groups of sizes 3 and
                    // 2 are numbered 1 to 5, so the second group's first card is "4".
                    for (int i = 0; i < cloneList.size(); i++) {

                        cloneList.get(i).setQuestionNum(String.valueOf((i + 1)));
                    }

                    // total and the numbering are set before message 1 is posted.
                    total = cloneList.size();

                    parseChapterBean();

                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    // Message 3 reports that no group held any card.
                    Message msg = Message.obtain();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }

            }

            private boolean isempty(ArrayList<ArrayList<OffLineCardBean>> cList) {
                if (cList.size() > 0) {
                    for (int i = 0; i < cList.size(); i++) {
                        if (cList.get(i).size() > 0) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    return true;
                }
            }
        };
        th.start();
    }
}
