/*
 * Runs an Android service that turns queued download tasks into worker threads. Callers add tasks
 * to the static mDownload map, keyed by URL, and start the service; onStartCommand records the
 * DownOrUpdate mode and starts a ListenerThread, which launches a DownloadVideoThread for every
 * key that has no entry in mDownLoadThreads. When the task map is empty, the listener stops the
 * service. A receiver registered in onCreate sets the stop flag on every registered thread when a
 * connectivity or shutdown broadcast finds no connected network.
 */
package com.alrovia.tk.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.Toast;

import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:多线程 下载服务
 */
public class DownLoadService extends Service
{
    private static final String TAG = "DownLoadService";
    /**
     * 正在下载的线程
     **/
    public static Map<String, BaseThread> mDownLoadThreads = new HashMap<String, BaseThread>();
    /**
     * 下载任务集合，循环集合数据就可以实现同时下载
     **/
    public static Map<String, OffLineTikuBean> mDownload = new HashMap<String, OffLineTikuBean>();
    /**
     * Keeps ListenerThread looping; it is cleared when the task map is found empty, after which
     * any listener of this service instance exits at once.
     */
    private boolean flag = true;
    /**
     * Mode from the last start intent, default 0, handed to each download thread created
     * afterwards.
     */
    private int state = 0;
    private SReceiver sReceiver;
    private ListenerThread listenerThread;
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "onCreate");
        sReceiver=new SReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(sReceiver, intentFilter);
        state = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Locks the service so two start commands cannot both see no live listener and start two.
        synchronized (this)
        {
            if (intent != null)
            {
                try
                {
                    state = intent.getIntExtra("DownOrUpdate", 0);
                } catch (Exception e)
                {
                }
            }
            // Restarts the listener if it has not been made yet or has already returned, for
            // example after it exited once every task had a thread.
            if (listenerThread == null || !listenerThread.isAlive())
            {
                listenerThread = new ListenerThread();
                listenerThread.start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.i(TAG, "onBind");
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(sReceiver);
        Logger.i(TAG, "onDestroy");
    }

    /**
     * An existing key keeps its first task; a repeated put for the same URL is ignored.
     */
    public synchronized static void setmDownload(String key, OffLineTikuBean value)
    {
        if (!mDownload.containsKey(key))
        {
            mDownload.put(key, value);
        }
    }

    /**
     * The identity check lets a worker see whether it is still the thread registered for its key.
     */
    public synchronized static boolean compareThread(String key, BaseThread thread)
    {
        return mDownLoadThreads.get(key) == thread;
    }

    public synchronized static void setmDownLoadThreads(String key, BaseThread value)
    {
        // Registers before starting, so the new thread already finds itself in the map when it
        // calls compareThread.
        mDownLoadThreads.put(key, value);
        value.start();
    }

    /**
     * 描述:判断线程中是否存在初始化为-1
     *
     * 线程在集合中为-1，进度条显示为1，为正常数
     *
     * 线程显示为100或-1  表示下载线程和集合线程存在不一致
     **/

    public static int isThreadRun(String url)
    {
        // Returns the task's stored zip progress, or -1 when no task exists for the URL.
        if (null != DownLoadService.mDownload && DownLoadService.mDownload.containsKey(url))
        {
            OffLineTikuBean bean = DownLoadService.mDownload.get(url);
            int percent = bean.getZipProgress();
            return percent;
        } else
        {
            return -1;
        }

    }

    /*
    * 描述:下载完压缩包后的解压进度，若在解压过程中杀死应用，下载时能通过该方法获得进度，设置UI
    * @param url   该下载包的关键字
    * @param percent 解压进度
    * **/
    public static void setUnZipPercent(String url, int percent)
    {
        if (null != DownLoadService.mDownload && DownLoadService.mDownload.containsKey(url))
        {
            OffLineTikuBean bean = DownLoadService.mDownload.get(url);
            // Caps the value below 100, so 100 or 120 both become 99 and the stored progress never
            // reaches 100.
            percent = percent >= 100 ? 99 : percent;
            bean.setZipProgress(percent);
            DownLoadService.mDownload.put(url, bean);
        }
    }

    /**
     * 描述:扫描下载任务，为尚无线程的任务启动下载线程
     **/
    private class ListenerThread extends Thread
    {
        @Override
        public void run()
        {
            while (flag)
            {
                if (!mDownload.isEmpty())
                {
                    // Threads are created only while there are more tasks than registered threads;
                    // once the counts match, the listener returns and ends.
                    if (mDownload.size() > mDownLoadThreads.size())
                    {
                        // Holding the class monitor keeps the network receiver's stop loop and
                        // other static synchronized calls off mDownLoadThreads during the scan;
                        // setmDownLoadThreads reenters the same monitor.
                        synchronized (DownLoadService.class)
                        {
                            for (Map.Entry<String, OffLineTikuBean> entry : mDownload.entrySet())
                            {
                                String key = entry.getKey();
                                OffLineTikuBean entry_ = entry.getValue();
                                if (!DownLoadService.mDownLoadThreads.containsKey(key))
                                {
                                    setmDownLoadThreads(key, new DownloadVideoThread(DownLoadService.this, entry_, state));
                                }

                            }
                        }
                    } else
                    {
                        return;
                    }
                } else
                {
                    stopSelf();//销毁Service
                    flag = false;
                }
            }
        }
    }


    private class SReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent){
            boolean isConnect = false;
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                NetworkInfo[] networkInfos = conn.getAllNetworkInfo() ;
                // Any network in the CONNECTED state counts as online; with no
                // ConnectivityManager, the device is treated as offline.
                for (int n = 0;n < networkInfos .length; n++ ){
                    NetworkInfo. State state = networkInfos[n].getState() ;
                    if (NetworkInfo. State.CONNECTED == state){
                        isConnect = true;
                        break;
                    }
                }
            }
            // Threads are only told to stop and are not removed from mDownLoadThreads, so the
            // listener will not start replacements for them.
            if(!isConnect){
                Toast.makeText(context, "网络连接断开,下载暂停", Toast.LENGTH_LONG).show();
                // Uses the class monitor, the same one as the static synchronized methods.
                synchronized (DownLoadService.class){
                    for (Map.Entry<String, BaseThread> entry : mDownLoadThreads.entrySet()) {
                        entry.getValue().stopDownLoad();
                    }
                }

            }
        }
    }

}
