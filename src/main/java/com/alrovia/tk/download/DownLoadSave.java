/*
 * Holds shared constants for the download feature: sample download addresses, the base folder for
 * saved files, write-throttling counts, message action and key strings, and integer codes for
 * download states. Most fields are public static and not final, so any code can change them at run
 * time.
 */
package com.alrovia.tk.download;

import android.os.Environment;

/**
 * Has only static fields; nothing here needs an instance.
 */
public class DownLoadSave
{

    /**
     * 测试用数据
     **/

    public static String DOWN_LOAD_1 = "http://down8.apkxyx.com:8020/youxi/%E4%BA%8C%E6%88%98%E9%A3%8E%E4%BA%91v1.0.apk";

    public static String DOWN_LOAD_2 = "http://down7.apkxyx.com:8020/tuisong/%E5%8D%88%E5%A4%9C%E6%A1%8C%E7%90%833.apk";

    /**
     * Computed once when the class loads, from the external storage root plus /nsc/download; it is
     * not recomputed if storage changes later.
     */
    public static String BASE_DOWN_FILE = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/nsc/download";
    /**
     * 测试使用----开关闭
     **/
    public static boolean UPDATE_DATABASE_CHANGE_PAGE = false;
    /**
     * Both test switches default to false; since they are not final, other code may flip them at
     * run time.
     */
    public static boolean UPDATE_DATABASE = false;

    /**
     * 间隔若干次写一次数据库防止数据重复率过高生成卡顿
     **/
    public static int AUTO_CLIEN_TIMES = 10;
    /**
     * Mutable like the other tuning ints, so a change here affects every reader at once.
     */
    public static int UPDATA_PROGRESSBAR_TIMES = 614;
    /**
     * 100 is the full mark of the percent progress described in the state list below, where a
     * finished download reads 100%.
     */
    public static int PROGRESS_ = 100;

    /**
     * 开始下载或更新的消息
     */
    public static String MESSAGE_BEGIN_DOWNLOAD = "com.alrovia.begin";
    /**
     * Distinct from MESSAGE_BEGIN_DOWNLOAD, so a receiver can filter update starts separately.
     */
    public static String MESSAGE_BEGIN_UPDATE = "com.alrovia.update.begin";
    /**
     * A generic key named message, separate from the action strings around it.
     */
    public static String MESSAGE = "message";

    /**
     * 文件下载过程中进度信息
     */
    public static String MESSAGE_ACTION_ALROVIA = "com.lm.progress.alrovia";
    /**
     * 开始线程
     */
    public static String MESSAGE_BEGIN_THREAD_ACTION = "com.lm.begin";
    /**
     * 文件下载过程中进度信息
     */
    public static String MESSAGE_ACTION = "com.lm.progress";
    /**
     * 停止下载的消息
     */
    public static String MESSAGE_STOP_THREAD_ACTION = "com.lm.stopthread";
    /**
     * 成功下载的消息
     */
    public static String MESSAGE_OK_ACTION = "com.lm.download.ok";

    /**
     * 下载EXCEPTION消息
     */
    public static String MESSAGE_DOWNLOAD_EXCEPTION__ACTION = "com.lm.down.exception";
    /**
     * 下载服务消息
     */
    public static String MESSAGE_DOWNLOAD_SERVICE = "com.lm.down.service";
    /**
     * 需要停止下载的URl
     */
    public static String MESSAGE_STOP_URL = "stopUrl";
    /**
     * 软件ID
     */
    public static String MESSAGE_ID = "id";
    /**
     * 传递进度
     */
    public static String MESSAGE_PROGRESS = "progress";
    /**
     * 下载链接
     */
    public static String MESSAGE_URL = "url";
    /**
     * 软件大小
     */
    public static String MESSAGE_MAX = "maxsize";
    /**
     * 文件状态
     */
    public static String MESSAGE_DOWNSTATE = "downloadstate";

    /**
     * 下载过程中的状态总共分为5种
     * 0：未下载，初始化安装和未下载完成，此时该文件为空，没有生成任何文件。
     * 1：下载中，下载过程中尽数据写入到数据库中，进度小于100%
     * 2：暂停，下载过程外出现的状态，例如网络断开，程序异常等。此时进度大于等于1%，小于100%生成文件，文件大小为成功下载的普通文件。
     * 3：下载完成，下载完成的状态，生成文件，进度为100%
     * 4：下载打包，下载ZIP文件过程中(只有离线题库存在此状态)
     * 5：解压过程，对下载的ZIP文件进行解压(只有离线题库存在此状态)
     **/
    /**
     * 该软件未被下载
     **/
    public static final int DOWNLOAD_STATE_UNDOWN = 0;
    /**
     * 该软件下载过程中
     **/
    public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
    /**
     * 该软件下载过程中出现异常停止下载
     **/
    public static final int DOWNLOAD_STATE_STOP = 2;
    /**
     * 该软件下载成功
     **/
    public static final int DOWNLOAD_STATE_OK = 3;
    /**
     * 该软件已经删除
     **/
    public static final int DOWNLOAD_STATE_DELETE = 3;
    /**
     * 该软件已经打开
     **/
    public static int DOWNLOAD_STATE_OPEN = 3;
    /**
     * 该软件下载打包过程
     **/
    public static final int DOWNLOAD_STATE_PACKAGE_DOWN = 4;

    /**
     * 该软件正在解压
     **/
    public static final int DOWNLOAD_STATE_UNZIP = 5;
}
