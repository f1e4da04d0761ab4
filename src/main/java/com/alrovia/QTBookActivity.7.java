package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alrovia.bean.BookBean;
import com.alrovia.listener.ChangeListener;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.DoTiKu1Activity;
import com.alrovia.tk.OffDoTiKu1Activity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.BaseThread;
import com.alrovia.tk.download.DownLoadSave;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.DownloadReceiver;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.download.TikuFileDownloader;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.NoScrollListView;
import com.alrovia.view.RoundProgressBar;

import java.io.File;

public class QTBookActivity extends BasePermissionActivity implements ChangeListener {
    private Activity mContext;
    private BookBean bookBean;
    private DownloadTikuHelper helper;
    private long updatetime = 0;

    private Dialog alert;

    /**
     * Adapter for the book page. View types 1 to 12 (no 4) select the layout parts bound in
     * MyViewHolder.
     */
    private class QTAdapter extends RecyclerView.Adapter {
        private TikuFileDownloader tikudownloader;
        private final int width;
        /**
         * Each view type binds only the views its layout has; all other fields stay null for that
         * holder.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            private View ll_check_detail;
            private ImageView iv;
            private TextView tv_name;
            private TextView tv_hour;
            private TextView tv_title;
            private TextView tv_description;
            private TextView tv_open;
            private ImageView iv_video_play;
            private ImageView iv_video_delete;
            private View rl_book_download;
            private ImageView iv_video_down;
            private NoScrollListView lv_videos;
            private View rl_buy;
            private RoundProgressBar roundProgressBar;
            private TextView tv_video_size;
            private ImageView iv_up_down;
            private TextView tv_video_time;
            private TextView tv_buy_vip;
            private TextView tv_buy_now;
            private TextView tv_download_complete;
            private ImageView iv_book_download;
            private TextView tv_book_delete;
            private ImageView iv_open;
            private HorizontalScrollView sview;
            private ImageView hasNew;
            private View rl;
            private View rl_item;
            private View ll_open;
            private TextView tv_info;

            public MyViewHolder(View inflate, int viewType) {
                super(inflate);
                switch (viewType) {
                    case 1:
                        tv_info = inflate.findViewById(R.id.tv_info);
                        rl_buy = inflate.findViewById(R.id.rl_buy);
                        tv_buy_now = inflate.findViewById(R.id.tv_buy_now);
                        tv_buy_vip = inflate.findViewById(R.id.tv_buy_vip);
                        ToolsUtil.setYearVipName(mContext,inflate);
                        break;

                    case 2:
                        tv_title = inflate.findViewById(R.id.tv_title);
                        break;

                    case 3:
                        tv_description = inflate.findViewById(R.id.tv_description);
                        break;

                    case 5:
                    case 6:
                        ll_check_detail = (LinearLayout) inflate.findViewById(R.id.ll_check_detail);
                        rl = inflate.findViewById(R.id.rl);
                        // Types 5 and 6 fix the content row to the adapter's width, and the
                        // horizontal scroll view reveals the delete action beside it.
                        rl.setLayoutParams(new LinearLayout.LayoutParams(QTAdapter.this.width, LinearLayout.LayoutParams.WRAP_CONTENT));
                        iv = inflate.findViewById(R.id.iv);
                        hasNew = inflate.findViewById(R.id.qtbook_item_hasnew);
                        tv_name = inflate.findViewById(R.id.tv_name);
                        ll_open = (LinearLayout) inflate.findViewById(R.id.ll_open);
                        iv_open = inflate.findViewById(R.id.iv_open);
                        tv_open = inflate.findViewById(R.id.tv_open);
                        sview = inflate.findViewById(R.id.hs_sview);
                        tv_book_delete = inflate.findViewById(R.id.tv_book_delete);
                        rl_book_download = inflate.findViewById(R.id.rl_book_download);
                        iv_book_download = inflate.findViewById(R.id.iv_book_download);
                        roundProgressBar = inflate.findViewById(R.id.roundProgressBar);
                        // Progress for these rows is shown on a 0–100 scale.
                        roundProgressBar.setMax(100);
                        break;

                    case 7:
                        rl_item = inflate.findViewById(R.id.rl_item);
                        iv_video_down = inflate.findViewById(R.id.iv_video_down);
                        iv_up_down = inflate.findViewById(R.id.iv_up_down);
                        tv_name = inflate.findViewById(R.id.tv_name);
                        tv_hour = inflate.findViewById(R.id.tv_hour);
                        lv_videos = inflate.findViewById(R.id.lv_videos);
                        break;

                    case 8:
                        tv_name = inflate.findViewById(R.id.tv_name);
                        break;

                    case 9:
                        tv_name = inflate.findViewById(R.id.tv_name);
                        ImageView iv_type = inflate.findViewById(R.id.iv_type);
                        iv_type.setImageResource(R.drawable.color_point_e53737);
                        break;

                    case 10:
                        iv = inflate.findViewById(R.id.iv);
                        tv_name = inflate.findViewById(R.id.tv_name);
                        rl = inflate.findViewById(R.id.rl);
                        ll_open = inflate.findViewById(R.id.ll_open);
                        break;

                    case 11:
                        iv = inflate.findViewById(R.id.iv);
                        tv_name = inflate.findViewById(R.id.tv_name);
                        rl = inflate.findViewById(R.id.rl);
                        break;

                    case 12:
                        iv = inflate.findViewById(R.id.iv_video_bg);
                        tv_name = inflate.findViewById(R.id.tv_name);
                        rl = inflate.findViewById(R.id.rl_item);
                        tv_video_time = inflate.findViewById(R.id.tv_video_time);
                        tv_video_size = inflate.findViewById(R.id.tv_video_size);
                        tv_download_complete = inflate.findViewById(R.id.tv_download_complete);
                        iv_video_play = inflate.findViewById(R.id.iv_video_play);
                        rl_book_download = inflate.findViewById(R.id.rl_video_download);
                        iv_video_down = inflate.findViewById(R.id.iv_video_download);
                        iv_video_delete = inflate.findViewById(R.id.iv_video_delete);
                        roundProgressBar = inflate.findViewById(R.id.roundProgressBar);
                        break;
                }
            }

        }
        /**
         * 打开在线题库
         *
         * @param bookBean
         */
        public void openOnLineTiku(OffLineTikuBean bookBean) {
            Logger.i(bookBean.getQuestionID(), "打开在线题库");
            Intent intent = new Intent();
            // The whole book bean travels as "qtInfo" alongside the per-question bundle.
            intent.putExtra("qtInfo", QTBookActivity.this.bookBean);
            Bundle bundle = new Bundle();;
            Logger.e("questionID",bookBean.getQuestionID());
            bundle.putString("questionID", bookBean.getQuestionID());
            bundle.putString("questionName", bookBean.getQuestionName());
            bundle.putString("questionCount", bookBean.getQuestionCount());
            bundle.putString("questionCharge", bookBean.getPrice());
            // isBuy is passed as the string "1" or "0" and is also stored per question and friend
            // id for the tiku screen.
            bundle.putString("isBuy", QTBookActivity.this.bookBean.isBuy() ? "1" : "0");
            SharedUtil.setQTProductIsBuy(mContext, bookBean.getQuestionID(), SharedUtil.getFriendId(mContext), QTBookActivity.this.bookBean.isBuy() ? "1" : "0");
            bundle.putString("key_tiku_six_level_qname", bookBean.getQuestionName());
            bundle.putSerializable("key_tiku_six_level",null);
            bundle.putString("questionSize",bookBean.getQuestionSize());
            bundle.putString("pic",bookBean.getQuestionImage());
            intent.setClass(mContext, DoTiKu1Activity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);

        }

        /**
         * 打开本地题库
         *
         * @param tiKuListBean
         */
        public void openOffLineTiku(OffLineTikuBean tiKuListBean, MyViewHolder holder) {
            Logger.i(tiKuListBean.getQuestionID(), "打开离线题库");
            try {
                // Constructing the helper serves as the integrity check. If it throws, the
                // downloaded bank is treated as broken: it is wiped and downloaded again, and the
                // method returns without opening anything.
                DownloadDBHelper dbHelper = new DownloadDBHelper(mContext, tiKuListBean.getQuestionID());// 检查下载文件是否有误
            } catch (Exception e) {
                try {
                    DialogUtil.showToast(mContext, "下载题库有误或已被删除，重新下载");

                    File file = new File(StorageUtil.getDownloadPath(mContext), "/" + tiKuListBean.getQuestionID());
                    if (file.exists()) {// 删除旧的文件
                        // The folder is renamed to a timestamped name before deletion. This frees
                        // the original path at once for the new download while the slow recursive
                        // delete runs on a background thread. Nothing is deleted if the rename
                        // fails.
                        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
                        if (file.renameTo(to)) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    ToolsUtil.deleteFiles(to);
                                }
                            }).start();
                        }
                    }
                    // This URL must match the one built in downloadTK, because pause and
                    // deleteFile identify the download by this exact string.
                    String sDownLoadURL = URL.BaseInterface_TKDown + tiKuListBean.getQuestionID() + "/UpdateFiles._.zip";

                    tikudownloader.pause(sDownLoadURL);
                    tikudownloader.deleteFile(sDownLoadURL);
                    // Drops the service's per-question thread and bean entries before the fresh
                    // start below registers the bean again.
                    DownLoadService.mDownLoadThreads.remove(tiKuListBean.getQuestionID());
                    DownLoadService.mDownload.remove(tiKuListBean.getQuestionID());

                    SharedUtil.setTkSynchroDate(mContext, tiKuListBean.getQuestionID(), 0L);
                    SharedUtil.setTkCollectSyncDate(mContext, tiKuListBean.getQuestionID(), 0L);

                    try {
                        // 重置离线数据库
                        DownloadDBHelper.offlinedbs.put(tiKuListBean.getQuestionID(), null);
                        OffLineDBHelper.reset(SharedUtil.getFriendId(mContext) + "_" + tiKuListBean.getQuestionID(), null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }


                    // The bean is zeroed and persisted before startTikuDownLoad. State "0" is
                    // neither 4 nor 5, so that method moves it to 1.
                    tiKuListBean.setDownloadState(String.valueOf(0));
                    tiKuListBean.setProgress("0");
                    tiKuListBean.setAllProgress("0");
                    tiKuListBean.setProgress("0");
                    tiKuListBean.setZipSize("0");
                    tiKuListBean.setDownloadSize("0");
                    tiKuListBean.setIsUpdate("0");
                    helper.updateTikuStateAndProgress(tiKuListBean);

                    Logger.i(tiKuListBean.getQuestionID(), "开始下载");

                    startTikuDownLoad(tiKuListBean);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The broken bank is never opened; the user has to tap again once the new download
                // finishes.
                return;
            }

            Intent intent = new Intent();
            // Same extras as the online path, but it opens the offline activity and adds a
            // back-button title.
            intent.putExtra("qtInfo", QTBookActivity.this.bookBean);
            intent.setClass(mContext, OffDoTiKu1Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("questionID", tiKuListBean.getQuestionID());
            bundle.putString("pic", tiKuListBean.getQuestionImage());
            bundle.putString("questionName", tiKuListBean.getQuestionName());
            bundle.putString("questionCount", tiKuListBean.getQuestionCount());
            bundle.putString("questionCharge", tiKuListBean.getPrice());
            bundle.putString("isBuy", QTBookActivity.this.bookBean.isBuy() ? "1" : "0");
            SharedUtil.setQTProductIsBuy(mContext, tiKuListBean.getQuestionID(), SharedUtil.getFriendId(mContext), QTBookActivity.this.bookBean.isBuy() ? "1" : "0");
            intent.putExtra("bundle", bundle);
            intent.putExtra("LEFT_TITLE", "返回");

            startActivity(intent);
        }

        /**
         * 下载子题库
         *
         * @param tiKuListBean
         */
        private void downloadTK(MyViewHolder holder, OffLineTikuBean tiKuListBean, boolean isUpdate) {
            // When isUpdate is true, the call proceeds only if auto-download is enabled. With
            // isUpdate false it always proceeds.
            if (isUpdate && !ToolsUtil.isAutoDownload(mContext)) {
                return;
            }
            String userID = SharedUtil.getTkUserId(mContext);
            // A null or empty user id is stored and looked up as "0", so records without a user
            // stay consistent.
            if (userID == null || userID.equals("")) {
                userID = "0";
            }
            // If no row exists, one is inserted and read back, so bean is always the stored row
            // from here on. A null or non-numeric downloadState makes parseInt throw.
            OffLineTikuBean bean = helper.checkTikuDown(tiKuListBean.getQuestionID(), userID);
            if (bean == null) {// 本地没有下载信息
                tiKuListBean.setUserID(userID);
                helper.insertTiku(tiKuListBean);
                bean = helper.checkTikuDown(tiKuListBean.getQuestionID(), userID);
            }
            int state = Integer.parseInt(bean.getDownloadState());
            // States handled here are 0 not downloaded, 1 downloading, 2 paused and 3 complete.
            // States 4 and 5 get their own branch below.
            if (state == 3) {// 下载完成
                if ("1".equals(tiKuListBean.getIsUpdate())) {
                    if (HttpUtil.checkNet(mContext)) {

                        // An update state of "1" means an update is already running, so no second
                        // update is started.
                        if (SharedUtil.getTikuUpdateState(mContext, tiKuListBean.getQuestionID()) != null
                                && SharedUtil.getTikuUpdateState(mContext, tiKuListBean.getQuestionID()).equals("1")) {
                            // 正在更新
                        } else {
                            startTikuUpdate(bean, isUpdate);
                            showLoading(holder, 2);
                        }

                    } else {
                        // The dialog is kept in a field so its button listener can dismiss it.
                        alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });
                        return;
                    }
                } else {
                    showComplete(holder, 2);
                }
            } else {// 未下载完成
                if (HttpUtil.checkNet(mContext)) {
                    // Only an explicit call (isUpdate false) pauses a running download. With
                    // isUpdate true a state-1 bank falls through and nothing changes.
                    if (state == 1 && !isUpdate) {// 正在下载，被点击后置于暂停状态
                        Logger.i(bean.getQuestionID(), "暂停下载");
                        bean.setDownloadState(String.valueOf(2));
                        // The download thread is stopped and removed from the service maps before
                        // the downloader pause and the database write. The UI shows paused only
                        // after state 2 is persisted.
                        BaseThread thread = DownLoadService.mDownLoadThreads.get(bean.getQuestionID());
                        if (thread != null) {
                            thread.stopDownLoad();
                        }
                        DownLoadService.mDownLoadThreads.remove(bean.getQuestionID());
                        DownLoadService.mDownload.remove(bean.getQuestionID());

                        String sDownLoadURL = URL.BaseInterface_TKDown + bean.getQuestionID() + "/UpdateFiles._.zip";

                        tikudownloader.pause(sDownLoadURL);
                        helper.updateTikuDownloadState(bean);
                        showPause(holder, 2);
                    } else if (state == 2 || state == 0) {// 暂停或未下载
                        Logger.i(bean.getQuestionID(), "开始下载");
                        showLoading(holder, 2);
                        startTikuDownLoad(bean);
                    } else if (state == 4 || state == 5) {
                        showLoading(holder, 2);
                        // For states 4 and 5 a download starts only if the service reports no
                        // thread (-1) for this question. This avoids a second thread for the same
                        // bank.
                        if (DownLoadService.isThreadRun(bean.getQuestionID()) == -1) {
                            showLoading(holder, 2);
                            startTikuDownLoad(bean);// 如果线程不存在
                        }
                    }
                } else {
                    alert = DialogUtil.showAlert(mContext, "温馨提示", "网络连接失败，请稍后重试!", "", "确定", null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    return;
                }
            }
        }

        private void startTikuDownLoad(OffLineTikuBean bean) {
            try {
                if (!HttpUtil.checkNet(mContext)) {
                    Logger.d("startTikuDownLoad", "无网络，未下载");
                    return;
                }
                // Missing or low storage only shows a warning; the download still proceeds.
                if (!ToolsUtil.ExistSDCard() || ToolsUtil.getSDFreeSize() < 100) {
                    DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.card_nomore));
                }
                // States 4 and 5 are kept as they are. Every other state becomes 1 before it is
                // written to the database.
                if (Integer.parseInt(bean.getDownloadState()) == 4 || Integer.parseInt(bean.getDownloadState()) == 5) {

                } else {
                    bean.setDownloadState(String.valueOf(1));
                }
                helper.updateTikuDownloadState(bean);

                // The bean is registered with the service before the broadcast, which carries only
                // the questionID.
                DownLoadService.setmDownload(bean.getQuestionID(), bean);
                Intent mIntent = new Intent();
                // From Android 8.0 (API 26), implicit broadcasts are not delivered to
                // manifest-declared receivers, so the receiver is named explicitly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mIntent.setComponent(new ComponentName(mContext, DownloadReceiver.class));
                }
                mIntent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
                mIntent.putExtra("questionID", bean.getQuestionID());
                mContext.sendBroadcast(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void startTikuUpdate(OffLineTikuBean bean, boolean isUpdate) {
            try {
                if (isUpdate && !ToolsUtil.isAutoDownload(mContext)) {
                    return;
                }
                // Update state "1" and progress 0 are written before the network check, so they
                // are set even when no update is sent.
                SharedUtil.setTikuState(mContext, bean.getQuestionID(), "1");
                SharedUtil.setTikuProgress(mContext, bean.getQuestionID(), 0);
                if (!HttpUtil.checkNet(mContext)) {
                    Logger.d("startTikuUpdate", "无网络，未更新");
                    return;
                }
                if (!ToolsUtil.ExistSDCard() || ToolsUtil.getSDFreeSize() < 100) {
                    DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.card_nomore));
                }
                DownLoadService.setmDownload(bean.getQuestionID(), bean);
                Intent mIntent = new Intent();
                // Same sequence as startTikuDownLoad, but with the update action, and without a
                // database state write.
                mIntent.setAction(DownLoadSave.MESSAGE_BEGIN_UPDATE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mIntent.setComponent(new ComponentName(mContext, DownloadReceiver.class));
                }
                mIntent.putExtra("questionID", bean.getQuestionID());
                mContext.sendBroadcast(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * 下载进度
         */
        class TikuDownloadProgressObserver extends ContentObserver {

            public TikuDownloadProgressObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Progress refreshes are throttled to one per 200 ms. The download and update
                    // progress observers share updatetime, so either one suppresses the other.
                    // With a refresh at t=1000, a change at t=1150 is dropped and one at t=1210
                    // refreshes.
                    if (currentTimeMillis - updatetime < 200) return;
                    updatetime = currentTimeMillis;
                    refelshAllTiku(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 下载状态
         */
        class TikuDownloadStateObserver extends ContentObserver {

            public TikuDownloadStateObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                // State changes are never throttled and do not touch updatetime, so a final state
                // change always redraws the list.
                super.onChange(selfChange);
                try {
                    refelshAllTiku(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 更新进度
         */
        class TikuUpdateProgressObserver extends ContentObserver {

            public TikuUpdateProgressObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - updatetime < 200) return;
                    updatetime = currentTimeMillis;
                    refelshAllTiku(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 更新状态
         */
        class TikuUpdateStateObserver extends ContentObserver {

            public TikuUpdateStateObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                try {
                    refelshAllTiku(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
