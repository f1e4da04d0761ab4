/*
 * Static helpers for downloading and updating offline question banks, and for preparing their HTML
 * for display. A download or update starts by checking network and storage, then registering the
 * bean with DownLoadService under its question ID, then broadcasting a begin message that carries
 * only that ID. The receiver can therefore resolve the bean only because registration comes first.
 * Update manifests are read with SAX through MyHandler, whose public fields hold the root's
 * version, path and md5 plus one XMLBean per file element. Per-bank state lives in SharedUtil
 * preferences and in DownLoadService's static maps, which removeDownloadTask clears together.
 */
package com.alrovia.tk.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Response;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.net.HttpUtil;
import com.alrovia.tk.bean.LoginBean;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.bean.XMLBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.Preferences;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Utils {

    private static final String tag = "Utils";

    /**
     * Set to true only when the user confirms the dialog from isDownload; nothing in this class
     * resets it to false.
     */
    public static boolean IS_DOWNLOAD = false;

    /**
     * 文件名中非法字符
     */
    private final static char[] noFileName = {'?', '\\', ':', '*', '?', '"', '<',
            '>', '|', '/'};

    /**
     * Swaps each character in noFileName for an underscore, one replace pass per character, so
     * "a:b/c?.txt" becomes "a_b_c_.txt"; a null name throws.
     */
    public static String replaceIllegalityChar(String getFileName) {

        for (int i = 0; i < noFileName.length; i++) {
            getFileName = getFileName.replace(noFileName[i], '_');
        }
        return getFileName;
    }

    /**
     * 判断是否是wifi连接
     */
    public static boolean isWifiConnect(Context context) {

        // Compares the active network's type name with "wifi" ignoring case; no active network, no
        // ConnectivityManager or any exception all give false.
        try {
            ConnectivityManager cConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cConnectivityManager != null) {
                NetworkInfo mNetworkInfo = cConnectivityManager
                        .getActiveNetworkInfo();

                if (mNetworkInfo != null) {

                    return "wifi".equalsIgnoreCase(mNetworkInfo.getTypeName());
                }
            }
        } catch (Exception e) {

            Logger.d("isWifiConnect error", e.toString());
        }
        return false;
    }

    /**
     * show() does not block, so IS_DOWNLOAD is still unchanged when this method returns; callers
     * must read the flag later, after the user has pressed the confirm button.
     */
    public static void isDownload(Context cContext) {
        final Resources res = cContext.getResources();
        new AlertDialog.Builder(cContext)
                .setTitle(res.getString(R.string.alert))
                .setMessage(res.getString(R.string.download_alert))
                .setPositiveButton(res.getString(R.string.submit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IS_DOWNLOAD = true;
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(res.getString(R.string.cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * 使用SAX方式来解析XML文件，解析update.xml
     */
    public static List<XMLBean> parseXML(InputStream inputStream) {

        // A parse failure gives an empty list rather than a partial one, and a document without an
        // update root also gives an empty list because the handler's list stays null.
        MyHandler myhander = new MyHandler();

        try {

            // 实例化一个解析SAX解析器工厂
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // MyHandler matches on localName, which a namespace-aware parser fills in; without
            // this the names may be empty and no element would match.
            spf.setNamespaceAware(true);

            // 获得SAX解析器
            SAXParser saxParser;
            saxParser = spf.newSAXParser();

            // 从SAX解析器中获得读取XML的对象
            XMLReader xmlReader = saxParser.getXMLReader();

            // 给read对象指定处理类
            xmlReader.setContentHandler(myhander);
            xmlReader.parse(new InputSource(inputStream));

        } catch (Exception e) {

            e.printStackTrace();
            return new ArrayList<XMLBean>();
        }

        return myhander.list != null ? myhander.list : new ArrayList<XMLBean>();
    }

    /**
     * 读取update.xml中的数据，判断是否需要更新
     */
    public static HashMap<String, String> getNewVersionInfo(InputStream inputStream) {

        // The result always has an "isNewVersion" key: "1" with version, updateFile and
        // updateFileMd5 when the root carried both a non-empty path and md5, else "0" alone. For
        // example, <update ver="3" path="u.zip" md5="ab"> gives isNewVersion "1" and version "3".
        HashMap<String, String> hashMap = new HashMap<String, String>();
        MyHandler myhander = new MyHandler();

        try {

            // 实例化一个解析SAX解析器工厂
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);

            // 获得SAX解析器
            SAXParser saxParser;
            saxParser = spf.newSAXParser();

            // 从SAX解析器中获得读取XML的对象
            XMLReader xmlReader = saxParser.getXMLReader();

            // 给read对象指定处理类
            xmlReader.setContentHandler(myhander);
            xmlReader.parse(new InputSource(inputStream));

        } catch (Exception e) {

            // A parse error is logged but not returned, so the check below still runs on whatever
            // root attributes the handler read before the error.
            e.printStackTrace();
        }

        if (myhander.updateFilePath == null || "".equals(myhander.updateFilePath)
                || myhander.updateFileMd5 == null || "".equals(myhander.updateFileMd5)) {

            hashMap.put("isNewVersion", "0");
        } else {

            hashMap.put("isNewVersion", "1");
            hashMap.put("version", myhander.version + "");
            hashMap.put("updateFile", myhander.updateFilePath);
            hashMap.put("updateFileMd5", myhander.updateFileMd5);
        }

        return hashMap;
    }

    /**
     * 保存最新文件信息
     *
     * @param context
     * @param tikuId
     * @param fis
     */
    public static void saveVersion(Context context, String tikuId,
                                   InputStream fis) {

        // Writes the manifest's version, update time, file name and md5 into per-bank preferences;
        // if parsing throws, it returns before writing anything.
        MyHandler myhander = new MyHandler();
        try {

            // 实例化一个解析SAX解析器工厂
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);

            // 获得SAX解析器
            SAXParser saxParser;
            saxParser = spf.newSAXParser();

            // 从SAX解析器中获得读取XML的对象
            XMLReader xmlReader = saxParser.getXMLReader();

            // 给read对象指定处理类
            xmlReader.setContentHandler(myhander);
            xmlReader.parse(new InputSource(fis));
        } catch (Exception e) {

            e.printStackTrace();
            return;
        }
        // 每次同步更新的时间
        SharedUtil.setTikuUpdateTime(context, tikuId,
                System.currentTimeMillis());
        // Version is always written, falling back to the handler's default of 1 when the root had
        // no ver attribute, while name and md5 are kept from before when missing.
        SharedUtil.setTikuVersion(context, tikuId, myhander.version);
        if (myhander.updateFilePath != null
                && !"".equals(myhander.updateFilePath))
            SharedUtil.setTikuFileName(context, tikuId,
                    myhander.updateFilePath);
        if (myhander.updateFileMd5 != null & !"".equals(myhander.updateFileMd5))
            SharedUtil.setTikuFileMd5(context, tikuId, myhander.updateFileMd5);
    }

    /**
     * 开始下载题库
     */
    public static void startTikuDownLoad(Activity activity,
                                         OffLineTikuBean offLineTikuBean, boolean isCheckNeted) {

        // With isCheckNeted false, both the network check and the storage check are skipped, and
        // the download is started unconditionally; autoTikuDown uses this mode.
        try {

            if (isCheckNeted && !HttpUtil.checkNet(activity)) {
                PostResquest.showError(activity);
                return;
            }

            // The storage test only applies when checks are on; the threshold is compared with
            // ToolsUtil.getSDFreeSize() in whatever unit that method returns.
            if ((!ToolsUtil.ExistSDCard() || ToolsUtil.getSDFreeSize() < 100)
                    && isCheckNeted) {
                DialogUtil.showToast(activity, activity.getResources()
                        .getString(R.string.card_nomore));
                return;
            }

            // The bean must be registered before the broadcast, since the intent carries only the
            // questionID and the receiver looks the bean up by that key.
            DownLoadService.setmDownload(offLineTikuBean.getQuestionID(),
                    offLineTikuBean);

            Intent intent = new Intent();

            // From Android 8 (API 26), implicit broadcasts no longer reach most receivers declared
            // in the manifest, so the intent names DownloadReceiver explicitly there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                intent.setComponent(new ComponentName(activity, DownloadReceiver.class));

            intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
            intent.putExtra("questionID", offLineTikuBean.getQuestionID());
            activity.sendBroadcast(intent);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 自动下载
     */
    public static void autoTikuDown(Activity activity, OffLineTikuBean offBean) {

        // Runs only when auto-download is on and SharedUtil.isRightTk accepts the bean. A missing
        // user ID becomes "0", so guest downloads are stored under that ID. If no record exists,
        // the bean is stamped with the user ID and inserted, unless one already exists. Only beans
        // whose state parses to 0 or 2 are started: the state is set to 1 and saved first, then
        // the download begins without checks. A non-numeric state throws and is swallowed.
        try {

            if (!ToolsUtil.isAutoDownload(activity)) {
                return;
            }
            if (SharedUtil.isRightTk(activity, offBean) == false) {
                return;
            }
            String userId = SharedUtil.getTkUserId(activity);
            if (TextUtils.isEmpty(userId))
                userId = "0";
            DownloadTikuHelper downloadTikuHelper = DownloadTikuHelper
                    .getInstance(activity);
            OffLineTikuBean tempbean = downloadTikuHelper.checkTikuDown(
                    offBean.getQuestionID(), userId);
            if (tempbean == null) {
                offBean.setUserID(userId);
                if (!downloadTikuHelper.isOfflineTikuExit(offBean, userId))
                    downloadTikuHelper.insertTiku(offBean);
                tempbean = offBean;
            }
            int downStatus = Integer.parseInt(tempbean.getDownloadState());
            if (downStatus == 0 || downStatus == 2) {
                tempbean.setDownloadState(String
                        .valueOf(1));
                downloadTikuHelper.updateTikuDownloadState(tempbean);
                startTikuDownLoad(activity, tempbean, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除题库下载/更新任务
     */
    public static void removeDownloadTask(Activity activity, String tkId) {
        // Clears the sync dates and state first, so a later sync will not treat the bank as
        // already synced. It then stops any running thread before removing the bank from both
        // DownLoadService maps. The DB cleanup has its own try, so a failure there still leaves
        // the task removed; the offline DB key is friend ID, underscore, bank ID.
        try {
            //清空同步状态，免得再次可以同步数据
            SharedUtil.setTkSynchroDate(activity, tkId, 0L);
            SharedUtil.setTkCollectSyncDate(activity, tkId, 0L);
            SharedUtil.setTikuState(activity, tkId, "0");
            BaseThread baseThread = DownLoadService.mDownLoadThreads.get(tkId);
            // 如果已经存在，先终止原来的下载任务
            if (baseThread != null) {
                baseThread.stopDownLoad();
            }
            DownLoadService.mDownLoadThreads.remove(tkId);
            DownLoadService.mDownload.remove(tkId);
            try {
                DownloadDBHelper.offlinedbs.put(tkId, null);
                OffLineDBHelper.reset(SharedUtil.getFriendId(activity) + "_" + tkId, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除资料缓存比包括下载文件
     *
     * @param mContext
     */
    public static void deleteTkFileCache(Activity mContext, String tkId, MyProgressDialog pdd) {
        // Returns at once, with no dialog, when the bank's folder does not exist. Otherwise files
        // are deleted on a new thread, and the pending zip download for the bank is paused and its
        // file deleted. The dialog is shown only if it was given and not already showing; a null
        // pdd means no dialog at all.
        try {
            String downLoadFolder = StorageUtil.getTkDownloadPath(mContext, tkId);
            final File dir = new File(downLoadFolder);
            if (!dir.exists()) return;
            final MyProgressDialog pd = pdd != null && !pdd.isShowing()
                    ? pdd.show(mContext, "正在删除本地缓存...", true, null) : pdd;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ToolsUtil.deleteFiles(dir);
                        String zipFileDownUrl = URL.BaseInterface_TKDown + tkId + "/UpdateFiles._.zip";
                        TikuFileDownloader mFileDownloader = TikuFileDownloader.createFileDownloader(mContext);
                        mFileDownloader.pause(zipFileDownUrl);
                        mFileDownloader.deleteFile(zipFileDownUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Dismissal sits in finally and is posted to the UI thread, so the dialog
                        // closes even when deletion throws, and is never touched from the worker
                        // thread.
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (pd != null) pd.dismiss();
                            }
                        });
                    }

                }
            }).start();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * 检查题库更新
     *
     * @param activity
     */
    public static void checkAndUpdateTk(final Activity activity, final String tkId) {

        // Does nothing unless auto-download is on and the bank is already downloaded. It then
        // posts a GetVersions request whose callback decides whether to start an update.
        try {

            // 判断是否自动更新
            if (!ToolsUtil.isAutoDownload(activity))
                return;
            // 判断题库是否已下载
            if (!ToolsUtil.tkIsDownloaded(activity, tkId))
                return;

            Map<String, String> params = new HashMap<String, String>();
            params.put("QuePlans", tkId);
            // The token is the 32-character MD5 of a string built from the bank ID, so it changes
            // with each bank.
            params.put("token", MD5Util.md5To32("GetVersions_" + tkId + "_YOUR_MD5_KEY"));
            PostResquest.LogURL(activity.getLocalClassName(), URL.GetVersions, params, "检查题库更新" + tkId);
            PostResquest request = new PostResquest(params, 1,
                    URL.GetVersions, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {

                        // Only the first element of "data" is read; an empty or missing array ends
                        // the callback without changes.
                        JSONArray data = JsonUtil.getJsonArray(response,
                                "data");
                        if (data == null || data.length() == 0)
                            return;// 无数据
                        JSONObject tkData = JsonUtil.getJsonObject(
                                data, 0);
                        // 题库版本信息
                        int versionNum = JsonUtil.getObjValue(tkData,
                                "Version", 0);
                        // 题库更新信息
                        JSONObject tkTime = JsonUtil
                                .getObjValue(tkData, "tkTime",
                                        new JSONObject());

                        // 判断服务器数据没更新时间是否总得比本地同步时间大
                        String status = JsonUtil
                                .getObjValue(tkTime, "status", "");
                        // serverTimeStamp stays 0 unless tkTime.status is "1". A stored update
                        // time of 0 or more then fails the comparison below, so no update starts.
                        long serverTimeStamp = 0;
                        if ("1".equals(status)) {
                            String updateTimeStr = JsonUtil
                                    .getObjValue(tkTime, "time",
                                            "");
                            serverTimeStamp = TimeUtil
                                    .stringToDate(updateTimeStr,
                                            "yyyy-MM-dd HH:mm:ss");
                        }

                        // The callback can run after the activity is gone, so it uses the
                        // application context for preferences and the broadcast.
                        Context context = SCApplication.appcontext;
                        long lastUpdateTime = SharedUtil
                                .getTikuUpdateTime(context, tkId);
                        if (serverTimeStamp > lastUpdateTime) {
                            // 更新题库

                            String updateState = SharedUtil
                                    .getTikuUpdateState(context, tkId);
                            // An update state of "1" means the bank is already updating, so a
                            // second request does not start a duplicate.
                            if ("1".equals(updateState))// 已再更新
                                return;
                            // The bank ID must be numeric, since it is parsed here; a non-numeric
                            // ID throws and is caught below, as is a bank with no local product,
                            // which simply returns.
                            Object product = SharedUtil.getLocalProduct(context,
                                    3, Integer.parseInt(tkId),
                                    null);
                            if (product == null)
                                return;
                            OffLineTikuBean offbean = (OffLineTikuBean) product;
                            // 标记该题库开始更新，此时该题库无法答题、收藏等
                            SharedUtil.setTikuState(context,
                                    offbean.getQuestionID(), "1");
                            // State "1" and progress 0 are stored before the broadcast, so screens
                            // that read them see the bank as updating from the start.
                            SharedUtil.setTikuProgress(context,
                                    offbean.getQuestionID(), 0);
                            {
                                // 开启题库更新
                                DownLoadService.setmDownload(
                                        offbean.getQuestionID(), offbean);

                                // Same register-then-broadcast order as startTikuDownLoad, but
                                // with the update message instead of the download message.
                                Intent intent_update = new Intent();
                                intent_update
                                        .setAction(DownLoadSave.MESSAGE_BEGIN_UPDATE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    intent_update
                                            .setComponent(new ComponentName(
                                                    context,
                                                    DownloadReceiver.class));
                                intent_update.putExtra("questionID",
                                        offbean.getQuestionID());
                                context.sendBroadcast(intent_update);
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }

            }, null);
            SCApplication.mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 读取更新文件，并与服务器从更新传下来的文件进行比对
     *
     * @param path
     * @return
     * @throws FileNotFoundException
     */
    public static List<XMLBean> getUpdataList(Context context, String path)
            throws FileNotFoundException {
        // 首先获取本地的update目录
        String pathUpdate = StorageUtil.getDownloadPath(context);
        // Files sit directly under the download path when no login status is stored, else under a
        // subfolder named by the user ID.
        if (Preferences.getLoadStatus(context) == null) {
            pathUpdate = pathUpdate + "/" + path;
        } else {
            pathUpdate = pathUpdate + "/"
                    + Preferences.getUserInfo(context).getUserID() + "/" + path;
        }
        File file = new File(pathUpdate);

        // 服务器下发的临时更新文件
        File fileXml = new File(file, "/updatetemp.xml");

        List<XMLBean> updateList = new ArrayList<XMLBean>();

        File fileLocal = new File(file, "/update.xml");
        // A missing update.xml throws FileNotFoundException to the caller before any stream is
        // opened; a missing updatetemp.xml throws inside the try, and finally still closes the
        // local stream.
        FileInputStream localis = new FileInputStream(fileLocal);
        FileInputStream serverIs = null;
        List<XMLBean> xmlLocal;
        List<XMLBean> xmlServer;
        try {
            serverIs = new FileInputStream(fileXml);// 从服务器上获取下来的xml文档

            xmlLocal = parseXML(localis);
            xmlServer = parseXML(serverIs);
        } finally {
            closeQuietly(localis);
            closeQuietly(serverIs);
        }

        // Entries are matched by position, not by path. A server entry is kept when its ver
        // differs from the local one at the same index, or when the local list is shorter. For
        // example, local [v1, v1] and server [v1, v2, v3] return server entries 1 and 2.
        for (int i = 0; i < xmlServer.size(); i++) {
            if (i < xmlLocal.size()) {
                XMLBean xmlBeanLocal = xmlLocal.get(i);
                XMLBean xmlBeanServer = xmlServer.get(i);
                if (!xmlBeanLocal.getVer().equals(xmlBeanServer.getVer())) {
                    updateList.add(xmlBeanServer);
                }
            } else {
                updateList.add(xmlServer.get(i));
            }
        }
        return updateList;
    }

    /**
     * Null streams are ignored and close errors are logged, so one failed close never hides the
     * stream or result it guards.
     */
    private static void closeQuietly(InputStream is) {
        if (is == null) return;
        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对网络读取后的html文本进行处理，给所有未带样式的图片添加公用样式class="Picture"
     *
     * @param content
     * @return
     */
    public static String replaceImageOnline(String content) {
        // Null or empty input returns "". Each match runs from "img" to the nearest "/>". If the
        // match does not already start with "img class=", every copy of it in content gets
        // class="Picture" after "img". For example, <img src="a.png"/> becomes <img
        // class="Picture" src="a.png"/>. The matcher walks the original text, so rewriting content
        // does not shift later matches.
        if (content == null || content.equals("")) {
            return "";
        }
        String regex = "img(.*?)/>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            Logger.d("", matcher.group());
            String train = matcher.group(0);
            if (!train.startsWith("img class=")) {
                String trainStyle = train.replace("img",
                        "img class=\"Picture\"");
                content = content.replace(train, trainStyle);
            }
        }

        return content;
    }

    /**
     * 判断是否是同一条音频链接
     *
     * @return
     */
    public static boolean isSameAudio(String url1, String url2) {
        if (url1 == null || url1.equals("")) {
            return false;
        }
        if (url2 == null || url2.equals("")) {
            return false;
        }
        try {
            String regex = "http://(.*?).mp3";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(url1);
            while (matcher.find()) {
                Logger.d("", matcher.group());
                String train = matcher.group(0);
                url1 = train;
            }

            Pattern pattern2 = Pattern.compile(regex);
            Matcher matcher2 = pattern2.matcher(url2);
            while (matcher2.find()) {
                Logger.d("", matcher2.group());
                String train = matcher2.group(0);
                url2 = train;
            }

            if (url1.equals(url2)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 对离线读取后的html文本进行处理，把图片路径替换为本地路径，并添加公用样式和点击事件
     *
     * @param context
     * @param path
     * @param content
     * @return
     */
    public static String replaceImage(Context context, String path,
                                      String content, boolean isNewUrl) {
        // Empty content is returned unchanged. The local folder includes the user ID only when
        // isNewUrl is true.
        if (content.equals("")) {
            return content;
        }

        String fileStrLocal = StorageUtil.getDownloadPath(context);
        if (isNewUrl) {
            LoginBean loginBean = Preferences.getUserInfo(context);
            fileStrLocal = fileStrLocal + "/" + loginBean.getUserID() + "/"
                    + path + "/";
        } else {
            fileStrLocal = fileStrLocal + "/" + path + "/";
        }

        String regex = "src=\"../../images/(.*?)\"";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            Logger.d("", matcher.group());
            String train = matcher.group(0);
            String trainLocal = train.replace("src=\"../../images/",
                    "onclick=\"fun(this)\" class=\"Picture\" " + "src=\"file://"
                            + fileStrLocal);
            content = content.replace(train, trainLocal);
        }

        return content;
    }

    /**
     * 替换在线视频路径
     *
     * @param context
     * @param path
     * @param content
     * @return
     */
    public static String replaceVideoPath(Context context, String path,
                                          String content) {

        String fileStrLocal = null;
        if (Preferences.getLoadStatus(context) == null) {
            fileStrLocal = StorageUtil.getDownloadPath(context) + "/" + path
                    + "/";
        } else {
            LoginBean loginBean = Preferences.getUserInfo(context);
            fileStrLocal = StorageUtil.getDownloadPath(context) + "/"
                    + loginBean.getUserID() + "/" + path + "/";
        }

        return "file://" + fileStrLocal
                + content.substring(content.lastIndexOf("/") + 1);
    }

    /**
     * 把html文本中的音频object标签替换为audio标签
     *
     * @param onlyAudioBean onlyAudioBean
     * @return
     */
    public static String replaceAudioUrl(String onlyAudioBean) {
        // The URL starts 4 characters after "mp3=", which skips that prefix. It ends at the next
        // single quote, or at the next double quote if there is none. The whole first
        // <object>…</object> is then replaced by an audio tag whose click calls fun2 with the URL.
        // Any exception leaves the input unchanged, since onlyAudioBean is reassigned only on
        // success.
        try {
            if (!onlyAudioBean.contains("mp3=http://")) {
                return onlyAudioBean;
            }
            int posStart = onlyAudioBean.indexOf("mp3=http://");
            int posEnd = onlyAudioBean.indexOf("'", posStart);
            if (posEnd <= 0) {
                posEnd = onlyAudioBean.indexOf("\"", posStart);
            }
            if (posEnd <= 0) {
                posEnd = 0;
            }
            String audioUrl = onlyAudioBean.substring(posStart + 4, posEnd);

            String originObjectTag = onlyAudioBean.substring(
                    onlyAudioBean.indexOf("<object"),
                    onlyAudioBean.indexOf("</object>") + "</object>".length());
            String onlyAudioBeanLocal = "<audio src=\"" + audioUrl
                    + "\" onclick=\"fun2('";
            onlyAudioBeanLocal += audioUrl + "')\"/>";
            onlyAudioBean = onlyAudioBean.replace(originObjectTag,
                    onlyAudioBeanLocal);
        } catch (Exception e) {
        }

        return onlyAudioBean;
    }

    /**
     * 使用SAX方式来解析XML文件，解析update.xml
     */
    public static class MyHandler extends DefaultHandler {

        /**
         * 日志标签
         */
        private final String TAG = "MyHander";

        /**
         * 更新xml的根元素
         */
        public final String ELE_ROOT = "update";

        /**
         * 文件元素
         */
        public final String ELE_FILE = "file";

        /**
         * 版本属性
         */
        public final String ATTR_VER = "ver";

        /**
         * 路径属性
         */
        public final String ATTR_PATH = "path";

        /**
         * md5属性
         */
        public final String ATTR_MD5 = "md5";

        /**
         * 用于描述中间节点的变量，主要在处理特定的元素对象时更容易设置元素项
         */
        private XMLBean bean = null;

        /**
         * 当前元素的文本内容
         */
        private StringBuilder text = new StringBuilder();

        /**
         * Stays null until an update root element is met, and is reused and cleared if a second
         * root appears.
         */
        public List<XMLBean> list = null;

        /**
         * Defaults to 1 and keeps that value when the root has no ver or an empty ver.
         */
        public int version = 1;

        public String updateFilePath = null;
        public String updateFileMd5 = null;

        @Override
        public void startDocument() throws SAXException {
            Logger.d(TAG, "Start document...");

            super.startDocument();

        }

        /**
         * this method is called at the end of the parsing of XML document, you can
         * perform work
         */
        @Override
        public void endDocument() throws SAXException {

            super.endDocument();
            Logger.d(TAG, "End document...");

        }

        /**
         * this method is called at the beginning of parsing xml document 处理
         * <开始标签</> 标签
         */

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {

            // Element names are compared ignoring case. A root element resets the list and reads
            // its ver, path and md5. A non-numeric ver throws inside the empty catch, so path and
            // md5 keep their earlier values for that root. Each file element starts a new bean
            // holding its ver and its path with backslashes turned into slashes; a file element
            // with no path attribute throws.
            if (localName.equalsIgnoreCase(ELE_ROOT)) {

                // 表示一开始，应该对整个的实体集合创建一个最原始的集合对象
                if (list == null) {
                    list = new ArrayList<XMLBean>();
                } else {
                    list.clear();
                }
                try {
                    if (attributes.getValue(ATTR_VER) == null
                            || "".equals(attributes.getValue(ATTR_VER))) {
                        version = 1;
                    } else {
                        version = Integer.parseInt(attributes.getValue(ATTR_VER));
                    }
                    updateFilePath = attributes.getValue(ATTR_PATH);
                    updateFileMd5 = attributes.getValue(ATTR_MD5);
                } catch (Exception e) {
                }

            } else if (localName.equalsIgnoreCase(ELE_FILE)) {
                bean = new XMLBean();
                String ver = attributes.getValue(ATTR_VER);
                String path = attributes.getValue(ATTR_PATH).replace("\\", "/");
                bean.setVer(ver);
                bean.setPath(path);
            }
        }

        /**
         * 处理
         * <Element>content</ Element>标签内的字符串内容
         */

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {

            // Each chunk of text replaces the previous one rather than adding to it, so text holds
            // only the last chunk the parser delivered.
            text.setLength(0);
            // 在每次处理字符串的时候都应该先清空，接收之后再赋予目标
            text.append(String.valueOf(ch, start, length));
        }

        /**
         * 处理 </>结束标签
         */
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {

            // 每个file元素结束时存入集合
            if (localName.equalsIgnoreCase(ELE_ROOT)) {
                // nothing
            } else if (localName.equalsIgnoreCase(ELE_FILE)) {
                // A file element's bean is added to the list only when the element closes, so the
                // list order follows document order.
                list.add(bean);
            }
        }

    }
	/** 离线题目中的音频对象换成播放图标（同 com.alrovia.util.Utils） */
	public static String replaceOffYpPath(Context context, String id, String content) {
		// Passes straight through to com.alrovia.util.Utils with the same arguments and returns
		// its result.
		return com.alrovia.util.Utils.replaceOffYpPath(context, id, content);
	}

	/** 在线题目中的播放图标指向 assets 里的图标（同 com.alrovia.util.Utils） */
	public static String replaceOnYpPath(String content) {
		// Passes straight through to com.alrovia.util.Utils and returns its result unchanged.
		return com.alrovia.util.Utils.replaceOnYpPath(content);
	}
}
