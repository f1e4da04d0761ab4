/*
 * Thread base whose volatile isStop flag lets another thread ask a running download to stop.
 */
package com.alrovia.tk.download;

public class BaseThread extends Thread
{
    public volatile boolean isStop = false;

    /**
     * 描述:终止下载
     */
    public void stopDownLoad()
    {
        this.isStop = true;
    }
}
