package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ChildEntity;
import com.alrovia.bean.VideoBean;
import com.alrovia.listener.ChangeListener;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyRecyclerView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QTBookActivity extends BasePermissionActivity implements ChangeListener {
    private Activity mContext;
    private BookBean bookBean;
    private String productID;
    private float[] screen;
    private Dialog alert;
    private DownloadTikuHelper helper;
    private LinearLayoutManager qtManager;
    private MyRecyclerView rv_qt_list;
    private AlivcWindow videoWindow;

    private class QTAdapter extends RecyclerView.Adapter {

        private final int COLOR_GEAY;
        private final int COLOR_RED;

        private TikuDownloadStateObserver mTikuDownloadStateObserver;
        private TikuDownloadProgressObserver mTikuDownloadProgressObserver;
        private TikuUpdateStateObserver mNewTikuUpdateStateObserver;
        private TikuUpdateProgressObserver mNewTikuUpdateProgressObserver;
        private HashMap<String, OffLineTikuBean> tkMap;
        private HashMap<String,Integer>videoMap;

        @Override
        public int getItemViewType(int position) {

            String platnum = mList.get(position).platnum;
            // platnum must not be null, because switching on a null String throws
            // NullPointerException. Unknown values map to type -1.
            switch (platnum) {
                case "head": {
                    return 1;
                }
                case "title": {
                    return 2;
                }
                case "description": {
                    return 3;
                }
                case "foot": {
                    return 4;
                }
                case "1": {  //电子书
                    // An ebook row uses type 10 instead of 5 whenever the stored value for its
                    // book id is non-empty.
                    if (TextUtils.isEmpty(SharedUtil.isZhenTiHuiBian(mContext, mList.get(position).bookBean.getId()))) {
                        return 5;
                    } else {
                        return 10;
                    }
                }
                case "3": {
                    return 6;
                }
                case "course":
                case "chap": {
                    return 7;
                }
                case "-1":
                case "-3": {
                    return 8;
                }
                case "file": {
                    return 9;
                }
                case "videoNew": {
                    return 12;
                }
            }
            return -1;
        }

        private ArrayList<ChildEntity> mList;

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * mList must not be null here, even though getItemCount tolerates null. Rows sharing a
         * question ID keep only the last bean in tkMap.
         */
        public void setList(ArrayList<ChildEntity> mList) {
            this.mList = mList;
            tkMap = new HashMap<>();
            for (ChildEntity obj : mList) {
                if (obj.tkBean != null) {
                    tkMap.put(obj.tkBean.getQuestionID(), obj.tkBean);
                }
            }
        }


        /**
         * Only the first video whose id matches done is played; the search stops there.
         */
        public void startVideo(String done) {
            for (int i = 0; i < mList.size(); i++) {
                ChildEntity beans = mList.get(i);
                if (beans.videoBean != null){
                    ArrayList<VideoBean>benses = beans.videoBean.getVedios();
                    for (int j = 0; j < benses.size(); j++) {
                        VideoBean bean = benses.get(j);
                        if (done.equals(bean.getId())){
                            playVideo(bean,j,i,benses,beans.videoBean.getCourseOrderId());
                            return;
                        }
                    }
                }
                if (beans.newVideo != null){
                    String content = (String) JsonUtil.getObjValue(beans.newVideo,"id","");
                    if (done.equals(content)){

                    }
                }
            }


        }
        private void playVideo(VideoBean vebean, int j, int index, ArrayList<VideoBean>benses,String bookID) {
            try {
                // A local download state of 2 skips both network checks below; any other state
                // needs a connection, and on a non-WiFi network the user must confirm first.
                if (!HttpUtil.checkNet(mContext) && VideoDownload.getInstance(mContext).getDownloadState(mContext, vebean) != 2) {
                    alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    return;
                }
                if (!HttpUtil.isWifi(mContext) && VideoDownload.getInstance(mContext).getDownloadState(mContext, vebean) != 2) {
                    alert = DialogUtil.showAlert(mContext, "温馨提示",
                            "你正在使用非WiFi网络\n继续播放需消耗流量", "继续", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    // The "continue" path repeats the same record, init, start and
                                    // mark steps as the direct path further down, so changes to
                                    // one must be made in both.
                                    SharedUtil.setVideoRecord(mContext,vebean.getId(), productID, bookBean.getName(), bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(), vebean.getName());

                                    if (videoWindow == null) {
                                        initVideo();
                                    }

                                    // The player sits 48dp from the top at full screen width with
                                    // a 16:9 height. The cast binds to screen[0] alone, so for a
                                    // 1080px width the bottom edge is 48dp in px plus 1080 * 9 /
                                    // 16 = 607.
                                    videoWindow.startVideoList(j, benses, 0, DensityUtil.dip2px(mContext,48), (int) screen[0], DensityUtil.dip2px(mContext,48) + (int) screen[0] * 9 / 16,bookBean);
                                    // The key is the course order id passed in as bookID, not the
                                    // video id; the row at index is then rebound so it can show
                                    // the playing state.
                                    videoMap.put(bookID,1);
                                    notifyItemChanged(index);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            });
                    return;
                }

                SharedUtil.setVideoRecord(mContext,vebean.getId(), productID, bookBean.getName(), bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(), vebean.getName());

                if (videoWindow == null) {
                    initVideo();
                }

                videoWindow.startVideoList(j, benses, 0, DensityUtil.dip2px(mContext,48), (int) screen[0], DensityUtil.dip2px(mContext,48) + (int) screen[0] * 9 / 16,bookBean);
                videoMap.put(bookID,1);
                notifyItemChanged(index);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * vebean.getId() must not be null. Only the first row holding a video with that id is
         * rebound.
         */
        public void videoChange(VideoBean vebean) {
            for (int i = 0; i < mList.size(); i++) {
                ChildEntity obj = mList.get(i);
                if(obj.videoBean != null){
                    ArrayList<VideoBean> beans = obj.videoBean.getVedios();
                    for (int j = 0; j < beans.size(); j++) {
                        VideoBean bean = beans.get(j);
                        if (vebean.getId().equals(bean.getId())){
                            notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        }

        void refelshAllTiku(final boolean b) {
            // The refresh touches row views, so it is posted to the UI thread and may be called
            // from other threads.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (tkMap == null) {
                            return;
                        }
                        // The visible range is read once before the loop. Rows outside it only get
                        // the new bean in mList and pick it up on their next bind.
                        int startIndex = qtManager.findFirstVisibleItemPosition();
                        int endIndex = qtManager.findLastVisibleItemPosition();

                        String userID = SharedUtil.getTkUserId(mContext);
                        if (TextUtils.isEmpty(userID)) {
                            // An empty tiku user ID is looked up as "0", the same key used in
                            // refleshTikuInfo and setTikuBeanAndRead, so all three find the same
                            // local record.
                            userID = "0";
                        }
                        OffLineTikuBean newBean;
                        MyViewHolder holder;
                        // Writing a question ID that is already a key only replaces its value,
                        // which HashMap allows during iteration. A new key would be a structural
                        // change and would end the loop through the catch below.
                        for (Map.Entry<String, OffLineTikuBean> obj : tkMap.entrySet()) {
                            OffLineTikuBean bean = obj.getValue();
                            // With no helper the whole refresh stops, not just this entry.
                            if (helper == null){
                                return;
                            }
                            newBean = helper.checkTikuDown(bean.getQuestionID(), userID);
                            if (newBean == null || newBean.getQuestionID() == null || newBean.getQuestionID().equals("")) continue;
                            int index = getViewIndex(newBean);
                            if (index < 0) continue;
                            tkMap.put(newBean.getQuestionID(), newBean);
                            mList.get(index).tkBean = newBean;
                            if (startIndex <= index && index <= endIndex) {
                                holder = (MyViewHolder) rv_qt_list.getChildViewHolder(qtManager.findViewByPosition(index));
                                if (b) {
                                    refleshUpdateTiku(newBean, holder);
                                } else {
                                    refleshTikuInfo(newBean, holder);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        public void destroy() {
            // All four unregisters share one try, so an exception from one skips the ones after
            // it.
            try {
                mContext.getContentResolver().unregisterContentObserver(mTikuDownloadStateObserver);
                mContext.getContentResolver().unregisterContentObserver(mTikuDownloadProgressObserver);
                mContext.getContentResolver().unregisterContentObserver(mNewTikuUpdateStateObserver);
                mContext.getContentResolver().unregisterContentObserver(mNewTikuUpdateProgressObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        private void showDownState(MyViewHolder ho, final int downloadState, int progress) {
            switch (downloadState) {
                case 1:// 下载中
                    ho.rl_book_download.setVisibility(View.VISIBLE);
                    ho.iv_video_play.setVisibility(View.INVISIBLE);
                    ho.tv_download_complete.setVisibility(View.INVISIBLE);
                    ho.iv_video_delete.setVisibility(View.INVISIBLE);
                    // A progress of zero or less shows the loading image instead of an empty ring.
                    if (progress <= 0) {
                        ho.iv_video_down.setImageResource(R.drawable.iv_book_loading);
                        ho.roundProgressBar.setVisibility(View.GONE);
                    } else {
                        ho.iv_video_down.setImageResource(R.drawable.transparent);
                        ho.roundProgressBar.setVisibility(View.VISIBLE);
                        ho.roundProgressBar.setTextEnable(true);
                        ho.roundProgressBar.setProgress(progress);
                    }
                    break;

                case 0:// 未下载
                    ho.rl_book_download.setVisibility(View.VISIBLE);
                    ho.iv_video_play.setVisibility(View.INVISIBLE);
                    ho.tv_download_complete.setVisibility(View.INVISIBLE);
                    ho.iv_video_down.setImageResource(R.drawable.iv_book_download);
                    ho.iv_video_delete.setVisibility(View.INVISIBLE);
                    ho.roundProgressBar.setVisibility(View.GONE);
                    break;

                // The completed state does not touch roundProgressBar, and states other than 0, 1
                // and 3 leave every view as it is.
                case 3:// 下载完成
                    ho.tv_download_complete.setVisibility(View.VISIBLE);
                    ho.rl_book_download.setVisibility(View.INVISIBLE);
                    ho.iv_video_play.setVisibility(View.VISIBLE);
                    ho.iv_video_delete.setVisibility(View.VISIBLE);
                    break;

            }
        }

        public void setTkUpdateList(final ArrayList<OffLineTikuBean> downList) {
            try {
                int startIndex = qtManager.findFirstVisibleItemPosition();
                int endIndex = qtManager.findLastVisibleItemPosition();
                MyViewHolder holder;
                for (OffLineTikuBean bean : downList) {
                    int index = getViewIndex(bean);
                    if (index < 0) {
                        continue;
                    }
                    // tkBean is non-null here, because getViewIndex only matches rows whose tkBean
                    // is set. The update state is reset to "0" along with the flag.
                    mList.get(index).tkBean.setIsUpdate("1");
                    SharedUtil.setTikuState(mContext, bean.getQuestionID(), "0");
                    if (startIndex <= index && index <= endIndex) {
                        holder = (MyViewHolder) rv_qt_list.getChildViewHolder(qtManager.findViewByPosition(index));
                        refleshUpdateTiku(mList.get(index).tkBean, holder);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void refleshUpdateTiku(OffLineTikuBean bean, MyViewHolder ho) {
            if (bean.getIsUpdate() != null && bean.getIsUpdate().equals("1")) {
                ho.hasNew.setVisibility(View.VISIBLE);
                if (SharedUtil.getTikuUpdateState(mContext, bean.getQuestionID()).equals("1")) {
                    showDownProgress(ho, SharedUtil.getTikuUpdateProgress(mContext, bean.getQuestionID()), 2);
                } else {
                    showComplete(ho, 2);
                }
            } else {
                ho.hasNew.setVisibility(View.GONE);
                showComplete(ho, 2);
            }
        }

        private void refleshTikuInfo(OffLineTikuBean bean, MyViewHolder ho) {
            try {
                ho.tv_open.setText("立即做题");
                String pID = SharedUtil.getTkUserId(mContext);
                if (pID == null || pID.equals("")) {
                    pID = "0";
                }
                OffLineTikuBean localBean = helper.checkTikuDown(bean.getQuestionID(), pID);
                if (localBean == null) {
                    showUnDown(ho, 2);
                    return;
                }
                // A non-numeric state or progress throws and is caught below, leaving the row as
                // it was.
                int state = Integer.parseInt(localBean.getDownloadState());
                if (state == 3) {
                    showComplete(ho, 2);
                } else if (state == 1) {
                    double progress = Double.parseDouble(localBean.getProgress());
                    double allProgress = Double.parseDouble(localBean.getAllProgress());
                    // A zero total is treated as 0% rather than dividing by zero. Math.ceil makes
                    // any started download show at least 1%: 1 of 300 is 0.33%, shown as 1.
                    double percent = allProgress != 0.0 ? progress * 100.0 / allProgress : 0.0;
                    if (percent > 0.0) {
                        showDownProgress(ho, (int) Math.ceil(percent), 2);
                    } else {
                        showLoading(ho, 2);
                    }
                } else if (state == 2) {
                    showPause(ho, 2);
                } else if (state == 0) {
                    showUnDown(ho, 2);
                } else if ((state == 4 || state == 5) && DownLoadService.isThreadRun(localBean.getQuestionID()) == -1) {
                    // 下载线程已不在运行时显示为暂停
                    showPause(ho, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showUnDown(MyViewHolder ho, int index) {
            ho.rl_book_download.setVisibility(View.VISIBLE);
            ho.iv_book_download.setImageResource(R.drawable.iv_book_download);
            ho.roundProgressBar.setVisibility(View.GONE);
            setOpenButton(ho, index, false);
        }

        private void showComplete(MyViewHolder ho, int index) {
            ho.rl_book_download.setVisibility(View.GONE);
            setOpenButton(ho, index, true);
        }

        private void showDownProgress(MyViewHolder ho, float progress, int index) {
            ho.rl_book_download.setVisibility(View.VISIBLE);
            ho.iv_book_download.setImageResource(R.drawable.transparent);
            ho.roundProgressBar.setVisibility(View.VISIBLE);
            ho.roundProgressBar.setTextEnable(true);
            ho.roundProgressBar.setProgress((int) progress);
            setOpenButton(ho, index, false);
        }

        private void showLoading(MyViewHolder ho, int index) {
            ho.rl_book_download.setVisibility(View.VISIBLE);
            ho.iv_book_download.setImageResource(R.drawable.iv_book_loading);
            ho.roundProgressBar.setVisibility(View.GONE);
            setOpenButton(ho, index, false);
        }

        private void showPause(MyViewHolder ho, int index) {
            ho.rl_book_download.setVisibility(View.VISIBLE);
            ho.iv_book_download.setImageResource(R.drawable.iv_book_pause);
            // A paused download keeps the ring visible but hides its percentage text.
            ho.roundProgressBar.setVisibility(View.VISIBLE);
            ho.roundProgressBar.setTextEnable(false);
            setOpenButton(ho, index, false);
        }

        /**
         * index selects the product kind, not a list position: 0 depends on b, 1 always shows the
         * book icon, 2 always shows the paper icon. Other values change nothing.
         */
        private void setOpenButton(MyViewHolder ho, int index, boolean b) {
            switch (index) {
                case 0:
                    if (b) {
                        ho.tv_open.setTextColor(COLOR_RED);
                        ho.iv_open.setBackgroundResource(R.drawable.ic_open_book);
                    } else {
                        ho.tv_open.setTextColor(COLOR_GEAY);
                        ho.iv_open.setBackgroundResource(R.drawable.ic_open_no);
                    }
                    break;
                case 1:
                    ho.tv_open.setTextColor(COLOR_RED);
                    ho.iv_open.setBackgroundResource(R.drawable.ic_open_book);
                    break;
                case 2:   //题库
                    ho.tv_open.setTextColor(COLOR_RED);
                    ho.iv_open.setBackgroundResource(R.drawable.ic_open_paper);
                    break;
            }
        }

        private void setBookBeanAndRead(final MyViewHolder ho, final BookBean bean) {
            // Zip products are rejected before any playback or stored state is changed.
            if (bean.getBook_file() != null && bean.getBook_file().endsWith(".zip")) {
                DialogUtil.showToast(mContext, "APP不支持该软件产品格式");
                return;
            }

            recycleVideo();
            // The purchase flag stored for this item comes from the activity's bookBean, not from
            // the item bean.
            SharedUtil.setQTProductIsBuy(mContext, bean.getId(), SharedUtil.getFriendId(mContext), bookBean.isBuy() ? "1" : "0");
            BookUtil.setBookLocation(mContext, bean, ho.iv);
            // These static fields are set before openBook is called.
            Constants.qtId = bean.getId();
            Constants.qtBean = bookBean;
            BookUtil.openBook(mContext, bean, bookBean.isBuy());
        }

        /**
         * 根据是书籍ID获取到所在的QTAdapter的位置
         *
         * @param bookID 电子书籍id
         */
        private int getViewIndex(String bookID) {

            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).bookBean == null) continue;
                if (mList.get(i).bookBean.getId().equals(bookID)) return i;
            }
            return -1;
        }

        /**
         * Any exception, including a null question ID on bean, is swallowed and reported as -1,
         * the same as not found.
         */
        private int getViewIndex(OffLineTikuBean bean) {
            try {
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).tkBean == null) continue;
                    if (bean.getQuestionID().equals(mList.get(i).tkBean.getQuestionID())) {
                        return i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        private void setTikuBeanAndRead(final MyViewHolder ho, OffLineTikuBean bean) {
            String pID = SharedUtil.getTkUserId(mContext);
            if (pID == null || pID.equals("")) {
                pID = "0";
            }
            OffLineTikuBean localBean = helper.checkTikuDown(bean.getQuestionID(), pID);

            // When no local record exists, one is inserted under the current user and read back,
            // so localBean carries the stored state.
            if (localBean == null) {
                bean.setUserID(pID);
                helper.insertTiku(bean);
                localBean = helper.checkTikuDown(bean.getQuestionID(), pID);
            }
            if (ToolsUtil.tkIsDownloaded(mContext, bean.getQuestionID())) {
                showComplete(ho, 2);
                // A downloaded bank flagged for update needs a network connection. It opens online
                // and starts an update unless the stored update state is already "1".
                if ("1".equals(bean.getIsUpdate())) {
                    if (!HttpUtil.checkNet(mContext)) {
                        alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                        return;
                    }
                    openOnLineTiku(bean);
                    // A missing update state and any value other than "1" both start the update.
                    if (SharedUtil.getTikuUpdateState(mContext, bean.getQuestionID()) == null) {
                        startTikuUpdate(localBean, true);
                        showLoading(ho, 2);
                    } else if (SharedUtil.getTikuUpdateState(mContext, bean.getQuestionID()).equals("1")) {
                    } else {
                        startTikuUpdate(localBean, true);
                        showLoading(ho, 2);
                    }
                } else {
                    // A downloaded bank with no pending update opens offline without checking the
                    // network.
                    openOffLineTiku(localBean, ho);
                }
            } else {
                if (!HttpUtil.checkNet(mContext)) {
                    alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    return;
                }
                // A bank that is not downloaded opens online and starts its download at the same
                // time.
                openOnLineTiku(bean);
                downloadTK(ho, bean, true);
                showLoading(ho, 2);
            }
        }
    }

}
