/*
 * Queues audio items for download one at a time and reports results through a single listener.
 * Callers add items to an insertion-ordered map keyed by id; when nothing is in progress, a task
 * on the audio task manager takes the first entry, fetches its lyric file and then its media file,
 * removes the entry and repeats until the map is empty. A broadcast receiver updates the shared
 * network level, and the worker pauses or stops when that level drops below the level recorded at
 * start. Pausing removes an item from the map; stopping clears the map and the current item.
 */
package com.alrovia.audioplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.school.utils.StorageUtil;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * tempDown being null means no item is being fetched; addAudioDownload only starts a worker in
 * that state.
 */
public class AudioDownload {

    private File audioPathDir;
    /**
     * Network level: 2 on Wi-Fi, 1 on mobile data, 0 when offline; written by NetChangeReceiver
     * and by addAudioDownload.
     */
    private volatile int netState;
    /**
     * Network level captured when the worker started; the worker stops or pauses once netState
     * falls below it.
     */
    private volatile int downState;
    /**
     * Insertion order decides which queued item downloads next.
     */
    private LinkedHashMap<Integer, AudioEntity> downloadMap = new LinkedHashMap<>();
    NetChangeReceiver mNetChangeReceiver;
    private volatile Map.Entry<Integer, AudioEntity> tempDown;
    private AudioDownloadListener listener;
    private String groupId;
    private static AudioDownload mDownload;

    /**
     * Returns the first instance created; a later Activity argument is ignored once one exists.
     */
    public static AudioDownload getInstance(Activity activity) {
        if (mDownload == null) {
            mDownload = new AudioDownload(activity);
        }
        return mDownload;
    }

    /**
     * 切换下载组，组变化时停止所有下载
     *
     * @param groupId 下载组标识
     */
    public void setDownloadGroup(String groupId) {
        // groupId must not be null, since equals is called on it; passing the current group keeps
        // the queue as it is.
        if (!groupId.equals(this.groupId)) {
            this.groupId = groupId;
            stopAllDownload();
        }
    }

    public AudioDownload(Activity activity) {
        // Files go to the app's private files directory, falling back to the book directory only
        // when mkdirs fails.
        audioPathDir = new File(activity.getFilesDir(), "audios");
        if (!audioPathDir.exists()) {
            boolean mkRs = audioPathDir.mkdirs();
            if (mkRs) {
                // A .nomedia file keeps Android's media scanner from indexing the downloaded
                // audio.
                String containMedia = audioPathDir.getAbsolutePath() + File.separator + ".nomedia";
                try {
                    new File(containMedia).createNewFile();
                } catch (Exception e) {
                    Logger.e("", "nomedia文件创建失败");
                }
            } else {
                Logger.e("", "创建私有目录失败");
                //私有目录创建失败，改用书籍目录
                File bookRoot = StorageUtil.getBookDirectory(activity);
                audioPathDir = new File(bookRoot, "audios");
                if (!audioPathDir.exists()) {
                    audioPathDir.mkdirs();
                    String containMedia = audioPathDir.getAbsolutePath() + File.separator + ".nomedia";
                    try {
                        new File(containMedia).createNewFile();
                    } catch (Exception e) {
                        Logger.e("", "nomedia文件创建失败");
                    }
                }
            }
        }

        //定义一个IntentFilter
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mNetChangeReceiver = new NetChangeReceiver();
        // The receiver keeps netState current so a running download can react to network loss or a
        // change from Wi-Fi to mobile.
        activity.registerReceiver(mNetChangeReceiver, filter);
    }

    public synchronized void addAudioDownloadAll(Activity mContext, ArrayList<AudioEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            AudioEntity preDown = list.get(i);
            // Items already queued are skipped, and items whose media is already complete on disk
            // are never queued.
            if (!downloadMap.containsKey(preDown._Id)) {
                //已下载过就不要加入了
                String hostGet = getDownloadAudio(mContext, "" + preDown._Id);
                if (TextUtils.isEmpty(hostGet)) {
                    downloadMap.put(preDown._Id, preDown);
                }
            }
        }

        // When idle, only the first queued item is handed to addAudioDownload; the worker then
        // walks the rest of the map on its own.
        if (tempDown == null) {
            ArrayList<Map.Entry<Integer, AudioEntity>> audioGroupEntities = new ArrayList<>(downloadMap.entrySet());
            if (audioGroupEntities.size() > 0) {
                AudioEntity curDown = audioGroupEntities.get(0).getValue();
                addAudioDownload(mContext, curDown);
            }
        }
    }

    public synchronized void stopAllDownload() {
        try {
            // Clearing tempDown lets the next addAudioDownload start a new worker right away.
            downloadMap.clear();
            tempDown = null;
            //也停止当前文件的下载
            TaskManagerFactory.clearAudioTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void addAudioDownload(Activity mContext, AudioEntity curDown) {
        if (!downloadMap.containsKey(curDown._Id)) {
            //不在队列中才加入
            downloadMap.put(curDown._Id, curDown);
        }

        //下载
        if (tempDown == null) {
            if (HttpUtil.isWifi(mContext)) {
                netState = 2;
            } else if (HttpUtil.checkNet(mContext)) {
                //手机流量
                netState = 1;
            } else {
                //断网
                netState = 0;
            }
            // Example: starting on Wi-Fi sets both to 2; if the receiver later sets netState to 1,
            // the worker stops at its next check.
            downState = netState;

            // Clearing first means an older worker sees codeChange for its own taskCode and
            // returns.
            TaskManagerFactory.clearAudioTask();
            // taskCode identifies this run; codeChange(taskCode) is checked both on entry and as
            // the media download's cancel signal.
            final int taskCode = TaskManagerFactory.createAudioTaskManager().hashCode();
            ITask downSingle = new ITask() {

                @Override
                public void execute() {
                    downloadSingleAudio();
                }

                private void downloadSingleAudio() {
                    try {
                        if (TaskManagerFactory.createAudioTaskManager().codeChange(taskCode))
                            return;
                        if (audioPathDir == null) {
                            stopAllDownload();
                            if (listener != null) {
                                listener.onError("SD卡不存在，请检查");
                            }
                            return;
                        }
                        // A network downgrade since start ends the whole queue instead of using
                        // mobile data.
                        if (netState < downState) {
                            stopAllDownload();
                            return;
                        }
                        if (downloadMap.size() <= 0)
                            return;
                        //1.判断空间大小是否小于百分之十，无SD卡时同样提示
                        boolean lowSpace = true;
                        // When no SD card is reported, lowSpace stays true and the warning fires
                        // anyway.
                        if (ToolsUtil.ExistSDCard()) {
                            long avaliSdSize = ToolsUtil.getSDFreeSize();

                            // Example: 5 GB free of 64 GB gives about 7.8, below 10, so onWarn
                            // fires; the download still proceeds.
                            double freeSdPer = (avaliSdSize * 100.0) / ToolsUtil.getSDAllSize();
                            lowSpace = freeSdPer < 10;
                        }
                        if (lowSpace) {
                            //提示空间不⾜
                            if (listener != null) {
                                listener.onWarn("手机剩余空间不足10%，请及时清理");
                            }
                        }

                        synchronized (AudioDownload.this) {
                            // Checked again under the lock because another thread may have cleared
                            // the map since the unlocked check.
                            if (downloadMap.size() <= 0)
                                return;
                            ArrayList<Map.Entry<Integer, AudioEntity>> audioGroupEntities = new ArrayList<>(downloadMap.entrySet());
                            tempDown = audioGroupEntities.get(0);
                        }
                        final FileDownloader downloader = FileDownloader.createFileDownloader(mContext);
                        // Copied into a final local so the listener and later removals keep the
                        // key even after tempDown is reset.
                        final int downKey = tempDown.getKey();
                        String lrcFileName = audioPathDir.getAbsolutePath() + File.separator + downKey + ".lrc";
                        // The lyric file's completion is keyed by its URL, while the media file
                        // below is keyed by the id string.
                        boolean isComplete = downloader.isFileDownloadComple(mContext, tempDown.getValue()._LrcUrl, lrcFileName);
                        if (!isComplete) {
                            //先下载文本
                            boolean isDwText = downloader.urlDownloadToFile(mContext, tempDown.getValue()._LrcUrl, lrcFileName);
                            if (listener != null) {
                                listener.onTxtResult(isDwText, downKey, lrcFileName);
                            }
                        } else {
                            if (listener != null) {
                                listener.onTxtResult(true, downKey, lrcFileName);
                            }
                        }

                        String downKeyFile = "" + downKey;
                        String fileName = audioPathDir.getAbsolutePath() + File.separator + downKeyFile + ".asc";

                        boolean isMediaComplete = downloader.isFileDownloadComple(mContext, downKeyFile, fileName);
                        if (!isMediaComplete) {
                            //开启下载器
                            boolean[] ret = downloader.downloadMedia(mContext, downKeyFile, tempDown.getValue()._SrcUrl, fileName, new FileDownloader.MediaListener() {

                                @Override
                                public boolean isCancel() {
                                    return TaskManagerFactory.createAudioTaskManager().codeChange(taskCode);
                                }

                                @Override
                                public void update(String fileName, int downloadSize, int fileSize) {
                                    // Example: 1 of 3 units gives 33.33, and ceil reports 34.
                                    double per = (downloadSize * 100.0) / fileSize;
                                    float pro = (float) Math.ceil(per);
                                    if (listener != null) {
                                        listener.onProgress(fileName, pro);
                                    }
                                }

                                @Override
                                public boolean isPause() {
                                    synchronized (AudioDownload.this) {
                                        // Returns true when the item was removed by
                                        // pauseAudioDownload or stopAllDownload, or when the
                                        // network has dropped below the starting level.
                                        return !downloadMap.containsKey(downKey) || netState < downState;
                                    }
                                }
                            });
                            // The failed item leaves the queue and onFalse fires (only when
                            // ret[1] is false) before recursing to the rest of the queue.
                            if (!ret[0]) {
                                //下载未完成，移出队列
                                synchronized (AudioDownload.this) {
                                    downloadMap.remove(downKey);
                                    tempDown = null;
                                }
                                if (listener != null && !ret[1]) {
                                    listener.onFalse("" + downKey, downKey + "文件下载失败");
                                }
                                //递归，下载下一个
                                downloadSingleAudio();
                                return;
                            }
                            if (listener != null) {
                                listener.onFinish("" + downKey, fileName);
                            }
                            //下一个
                            synchronized (AudioDownload.this) {
                                // Dequeuing before recursing moves the next call to the following
                                // entry; the recursion ends when the map is empty.
                                downloadMap.remove(downKey);
                                tempDown = null;
                            }
                            //递归，下载下一个
                            downloadSingleAudio();
                        } else {
                            // Media already complete on disk is dequeued without an onFinish call.
                            synchronized (AudioDownload.this) {
                                downloadMap.remove(downKey);
                                tempDown = null;
                            }
                            downloadSingleAudio();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTaskNumChanged(int taskNum) {

                }
            };
            TaskManagerFactory.createAudioTaskManager().addTask(downSingle);

        }

    }

    /**
     * Returns the .asc path only when the downloader reports that file complete under this name,
     * otherwise null.
     */
    public String getDownloadAudio(Activity mContext, String fileName) {
        String getFile = audioPathDir.getAbsolutePath() + "/" + fileName + ".asc";
        FileDownloader downloader = FileDownloader.createFileDownloader(mContext);
        if (downloader.isFileDownloadComple(mContext, fileName, getFile)) {
            return getFile;
        }
        return null;
    }

    /**
     * Returns 1 when queued (including the item in progress), 2 when its media is complete on
     * disk, and 0 otherwise or on any exception.
     */
    public synchronized int getDownloadState(Activity mContext, AudioEntity entity) {
        int curState = 0;
        try {
            if (downloadMap.containsKey(entity._Id)) {
                curState = 1;
            } else {
                String fileName = "" + entity._Id;
                String hostGet = getDownloadAudio(mContext, fileName);
                if (!TextUtils.isEmpty(hostGet)) {
                    curState = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curState;
    }

    public int getDownloadPercent(Activity mContext, AudioEntity entity) {
        int percent = 0;
        try {
            FileDownloader downloader = FileDownloader.createFileDownloader(mContext);
            int[] totalLengs = downloader.getDownloadLength("" + entity._Id);
            // Index 0 is taken as bytes downloaded and index 1 as total; a zero total yields 0
            // instead of dividing by zero.
            if (totalLengs[1] > 0) {
                double per = (totalLengs[0] * 100.0) / totalLengs[1];
                percent = (int) Math.ceil(per);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return percent;
    }

    /**
     * Only removes the item from the queue; a running download notices through isPause, and a
     * later add starts it again.
     */
    public synchronized void pauseAudioDownload(Activity mContext, AudioEntity entity) {
        try {
            if (downloadMap.containsKey(entity._Id)) {
                int downKey = entity._Id;
                downloadMap.remove(downKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes both files and the downloader's records under the same keys used to check
     * completion: the id for media and the lyric URL for text.
     */
    public void deleteAudioDownload(Activity mContext, AudioEntity entity) {
        try {
            String fileName = audioPathDir.getAbsolutePath() + "/" + entity._Id + ".asc";
            File diskFile = new File(fileName);
            if (diskFile.exists()) {
                diskFile.delete();
            }
            FileDownloader downloader = FileDownloader.createFileDownloader(mContext);
            downloader.deleteFile("" + entity._Id);
            //txt
            String fileLName = audioPathDir.getAbsolutePath() + "/" + entity._Id + ".lrc";
            File diskLFile = new File(fileLName);
            if (diskLFile.exists()) {
                diskLFile.delete();
            }
            FileDownloader.createFileDownloader(mContext).deleteFile(entity._LrcUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllAudioDownload(final Activity mContext, final ArrayList<AudioEntity> list) {
        // Deletion runs as a task on the data task manager, away from the caller's thread.
        TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                for (AudioEntity del : list) {
                    deleteAudioDownload(mContext, del);
                }
            }

            @Override
            public void onTaskNumChanged(int taskNum) {

            }
        });
    }

    /**
     * 拿文本内容
     */
    public String getDownloadTxt(Activity mContext, AudioEntity entity) {
        // Returns the .lrc path only when its download is complete under the lyric URL key,
        // otherwise null.
        String fileLName = audioPathDir.getAbsolutePath() + File.separator + entity._Id + ".lrc";
        FileDownloader downloader = FileDownloader.createFileDownloader(mContext);
        if (downloader.isFileDownloadComple(mContext, entity._LrcUrl, fileLName)) {
            return fileLName;
        }
        return null;
    }

    public void addDownloadListener(Activity mActivity, AudioDownloadListener listener) {
        // Only one listener is kept; a new call replaces the previous one, and the Activity
        // argument is unused.
        this.listener = listener;
    }

    public interface AudioDownloadListener {
        void onFalse(String fileName, String toastStr);

        void onFinish(String fileName, String filePath);

        /**
         * Called once per item, with true when the lyric file was already complete.
         */
        void onTxtResult(boolean isLrcDown, int downKey, String lrcFileName);

        void onProgress(String fileName, float pro);

        void onError(String error);

        void onWarn(String warn);
    }

    class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // Wi-Fi is checked first, so when both networks are connected the level is 2.
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    //wifi
                    netState = 2;
                } else if (mobileInfo != null && mobileInfo.isConnected()) {
                    //手机流量
                    netState = 1;
                } else {
                    //断网
                    netState = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
