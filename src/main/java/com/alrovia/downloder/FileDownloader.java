/*
 * Keeps resumable HTTP downloads on local storage, storing for each key a downloaded byte count
 * and a total byte count through DBFileService so that an interrupted transfer can continue with a
 * Range request. Most download methods follow the same steps: read the stored counts and return at
 * once if the file exists and is complete; otherwise probe the server for the length, preallocate
 * the file, and save the counts; then stream from the saved offset, calling update after each
 * chunk to store progress and report a percentage. A synchronized map of DownloadModel entries
 * keyed by URL holds the listener and pause flag of a running download, and it stops download and
 * urlDownloadZipFile from starting the same URL twice. It also has helpers for storage paths,
 * reading image dimensions from file headers, checking whether a remote file changed, and
 * reordering a task list. createFileDownloader shares one instance until closeFileDownloader
 * releases it.
 */
package com.alrovia.downloder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alrovia.R;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文件下载器
 */
public class FileDownloader {
    protected static final String TAG = "FileDownloader";
    /**
     * Progress store used by every download path: getLength yields an int array whose index 0 is
     * read as bytes downloaded and index 1 as total bytes, and update writes the running count
     * after each chunk. The download worker replaces it when it catches an IllegalStateException.
     */
    private DBFileService mDBFileService;// 下载数据库service
    /**
     * Holds an entry only while a download started by download or urlDownloadZipFile is
     * registered. update, pause, setDownloadListener and getHttpUrlConnection look up the listener
     * and pause flag here. deleteFile removes an entry, and so do failures and the end of the
     * download worker.
     */
    private HashMap<String, DownloadModel> downloadMap;// 下载map
    /**
     * Last-Modified values from the server, keyed by the request URL. The file, epub and
     * update-epub methods store a value only when it is positive.
     */
    public HashMap<String, Long> tempTime;// 记录服务器文件的修改时间
    private static FileDownloader mFileDownloader;
    /**
     * Ordered task list that isTaskExsit searches by bookId and putTaskTop reorders.
     */
    public ArrayList<BookModel> taskList;// 任务列表

    /**
     * 获取本地地址
     *
     * @param context
     * @return
     */
    public final static String mLocalDataPath(Context context) {
        // Creates the hidden folder under the external storage root if it is absent. The result of
        // mkdirs is not checked, so the same path string is returned either way, with a trailing
        // separator so a file name can be appended directly.
        File dir = new File(Environment.getExternalStorageDirectory() + "/.alrovia/file/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return Environment.getExternalStorageDirectory() + "/.alrovia/file/";
    }

    /**
     * 获取文件缓存目录
     */
    public static final String mLocalCachePath(Context context) {
        // On API 24 and above this is a "file" folder inside the app's internal cache, which is
        // not created here; on older versions it falls back to the external data folder, which
        // mLocalDataPath does create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getCacheDir().getPath() + File.separator + "file" + File.separator;
        } else {
            return mLocalDataPath(context);
        }
    }

    /**
     * 获取主题目录
     *
     * @param context
     * @return
     */
    public final static String mLocalThemePath(Context context) {
        // Works like mLocalDataPath for the "theme" folder: it creates the folder if needed and
        // returns its path with a trailing separator.
        File mkdir = new File(Environment.getExternalStorageDirectory() + "/.alrovia/theme/");
        if (!mkdir.exists()) {
            mkdir.mkdirs();
        }
        return Environment.getExternalStorageDirectory() + "/.alrovia/theme/";
    }

    /**
     * 生成单实例
     *
     * @param context
     * @return
     */
    public static FileDownloader createFileDownloader(Context context) {
        // Lazy single instance. Only the context given on the first call, or on the first call
        // after closeFileDownloader, reaches DBFileService; later contexts are ignored while the
        // instance exists.
        if (mFileDownloader == null) {
            mFileDownloader = new FileDownloader(context);
        }
        return mFileDownloader;
    }

    /**
     * 关闭下载数据库并释放单实例
     */
    public void closeFileDownloader() {
        // The static instance is cleared only after closeDB returns normally. If mDBFileService is
        // null, or closeDB throws (the exception is printed), the old instance stays cached and
        // createFileDownloader keeps returning it.
        try {
            if (mDBFileService != null) {
                mDBFileService.closeDB();
                mFileDownloader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileDownloader(Context context) {
        mDBFileService = new DBFileService(context);
        // Anonymous HashMap subclass that makes get, put and remove synchronized on the map,
        // because task-queue workers and caller threads touch the same entries. Each call is
        // atomic on its own, but a get followed by a put in another method is not one atomic step.
        downloadMap = new HashMap<String, DownloadModel>() {
            @Override
            public synchronized DownloadModel get(Object key) {
                return super.get(key);
            }

            @Override
            public synchronized DownloadModel put(String key, DownloadModel value) {
                return super.put(key, value);
            }

            @Override
            public synchronized DownloadModel remove(Object key) {
                return super.remove(key);
            }
        };
        taskList = new ArrayList<BookModel>();
        tempTime = new HashMap<String, Long>();
    }

    /**
     * 检测是否已下载
     *
     * @param downloadUrl
     * @return
     */
    public boolean isDown(String downloadUrl) {
        // True only when the stored downloaded and total counts match and are positive; for
        // example 500/500 gives true, and 0/0 or 300/500 give false. The file on disk is not
        // checked, unlike in isFileDownloadComple. A failing store lookup is printed and gives
        // false.
        try {
            int[] data = mDBFileService.getLength(downloadUrl);
            if (data[0] == data[1] && data[0] > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 读取下载记录中的已下载大小和文件总大小
     *
     * @return
     */
    public int[] getDownloadLength(String downloadUrl) {
        // Returns the store's array as is: index 0 is downloaded bytes and index 1 is the total,
        // which is how the download methods read it.
        return mDBFileService.getLength(downloadUrl);
    }

    // 按字节序从流中读取整数
    private int readInt(InputStream input, int length, boolean bigEndian)
            throws IOException {
        // Builds an int from length bytes, highest byte first when bigEndian. For bytes 0x01 0x02,
        // big-endian starts with shift 8 and gives 0x0102 = 258, while little-endian starts at
        // shift 0 and gives 0x0201 = 513. At end of stream read() returns -1, and ORing that into
        // the value sets all the high bits.
        int value = 0;
        int i = bigEndian ? (length - 1) * 8 : 0;
        for (int j = 0; j < length; j++, i += bigEndian ? -8 : 8) {
            value |= input.read() << i;
        }
        return value;
    }

    /**
     * 获取图片大小
     *
     * @param url
     * @param listener
     */
    public void getImageInfo(final String url, final ImageInfoListener listener) {
        // Queued on the download task manager so the network read happens on a worker thread. The
        // listener is called from that thread, and only for a 200 reply with a recognised format;
        // any other outcome is printed and the listener is never called.
        TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int i) {
            }

            public void execute() {
                HttpURLConnection conn = null;
                try {
                    // Plain GET with no Range header. Only the first header bytes are read, and
                    // the connection is closed in the finally block.
                    conn = getHttpUrlConnection(url, 0, 0, false);
                    conn.setConnectTimeout(6 * 1000);
                    conn.setReadTimeout(6 * 1000);
                    printResponseHeader(conn, url);
                    if (conn.getResponseCode() == 200) {
                        InputStream input = conn.getInputStream();
                        String imageFormat = null;
                        int imageWidth = -1;
                        int imageHeight = -1;

                        // The first three bytes pick the format; TIFF needs a fourth byte, which
                        // is read only in the final branch.
                        int head0 = input.read();
                        int head1 = input.read();
                        int head2 = input.read();

                        Logger.e("ImageInfo", head0 + "," + head1 + "," + head2);
                        if (head0 == 'G' && head1 == 'I' && head2 == 'F') {
                            // Head found, this is a GIF file.
                            imageFormat = "image/gif";
                            // After the 3-byte "GIF" signature, this skips the 3-byte version so
                            // the stream is at the logical screen width and height, each 16-bit
                            // little-endian.
                            input.skip(3);
                            imageWidth = readInt(input, 2, false);
                            imageHeight = readInt(input, 2, false);
                        } else if (head0 == 0xFF && head1 == 0xD8) {
                            // JPEG，查找SOF段读取宽高
                            while (head2 == 0xFF) {
                                // Each pass reads the marker byte after 0xFF and then the
                                // big-endian segment length, which counts its own two bytes. SOF0,
                                // SOF1 and SOF2 (0xC0 to 0xC2) hold a precision byte, then height,
                                // then width. Any other segment is skipped by len - 2; for example
                                // a length of 16 skips 14 bytes. The loop ends when the next byte
                                // is not 0xFF, which leaves the format null and leads to the
                                // exception below.
                                int marker = input.read();
                                int len = readInt(input, 2, true);
                                if (marker == 0xC0 || marker == 0xC1 || marker == 0xC2) {
                                    input.skip(1);
                                    imageHeight = readInt(input, 2, true);
                                    imageWidth = readInt(input, 2, true);
                                    imageFormat = "image/jpeg";
                                    break;
                                }
                                input.skip(len - 2);
                                head2 = input.read();
                            }
                        } else if (head0 == 137 && head1 == 80 && head2 == 78) {
                            //PNG image
                            imageFormat = "image/png";
                            // Three bytes are already read, so skipping 15 reaches offset 18. The
                            // IHDR width is 4 bytes big-endian at offsets 16 to 19, so the 2 bytes
                            // read here are its low half. Skipping 2 more reaches 22 for the low
                            // half of the height. Values above 65535 are therefore cut to 16 bits.
                            input.skip(15);
                            imageWidth = readInt(input, 2, true);
                            input.skip(2);
                            imageHeight = readInt(input, 2, true);
                        } else if (head0 == 'B' && head1 == 'M') {
                            // Head found, this is a Windows or OS/2 bitmap file.
                            imageFormat = "image/bmp";
                            // Also reaches offset 18. There the bitmap info header holds the width
                            // as 4 bytes little-endian, so the first 2 bytes are its low half.
                            // After skipping 2, offset 22 gives the low half of the height the
                            // same way.
                            input.skip(15);
                            imageWidth = readInt(input, 2, false);
                            input.skip(2);
                            imageHeight = readInt(input, 2, false);
                        } else {
                            // The fourth byte completes the byte-order mark plus the 42 magic
                            // number: "MM" with 0,42 means big-endian, and "II" with 42,0 means
                            // little-endian.
                            int head3 = input.read();
                            if ((head0 == 'M' && head1 == 'M' && head2 == 0 && head3 == 42)
                                    || (head0 == 'I' && head1 == 'I' && head2 == 42 && head3 == 0)) {
                                // Head found, this is a TIFF file.
                                // "MM"为大端字节序
                                boolean bigEndian = (head0 == 'M');
                                // The 4-byte value is the offset of the first image directory.
                                // Eight header bytes have been consumed by this point, so the code
                                // skips offset - 8; the usual offset of 8 skips nothing.
                                input.skip(readInt(input, 4, bigEndian) - 8);
                                // Directory entry count. Each entry is 12 bytes: tag (2), type
                                // (2), count (4, skipped) and a 4-byte value field. For type 3 or
                                // 8 the value is in the first 2 bytes and the other 2 are skipped;
                                // otherwise all 4 bytes are read. Tag 256 is the width and tag 257
                                // the height.
                                int tags = readInt(input, 2, bigEndian);
                                imageWidth = -1;
                                imageHeight = -1;
                                for (int i = 1; i <= tags; i++) {
                                    int tag = readInt(input, 2, bigEndian);
                                    int format = readInt(input, 2, bigEndian);
                                    input.skip(4);
                                    int value;
                                    if (format == 3 || format == 8) {
                                        value = readInt(input, 2, bigEndian);
                                        input.skip(2);
                                    } else {
                                        value = readInt(input, 4, bigEndian);
                                    }
                                    if (tag == 256) {
                                        imageWidth = value;
                                    } else if (tag == 257) {
                                        imageHeight = value;
                                    }
                                    // Stops as soon as both dimensions are found. If the loop ends
                                    // without both, the format stays null and the image counts as
                                    // unsupported.
                                    if (imageWidth != -1 && imageHeight != -1) {
                                        imageFormat = "image/tiff";
                                        break;
                                    }
                                }
                            }
                        }

                        if (imageFormat == null) {
                            // Thrown inside the try, so the catch below only prints it and the
                            // listener is not called.
                            throw new IOException("Unsupported image type");
                        }
                        listener.getInfo(imageFormat, imageWidth, imageHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        try {
                            // getInputStream can throw here when the reply was not 200, which is
                            // why it has its own catch before disconnect.
                            conn.getInputStream().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        conn.disconnect();
                    }
                }
            }

        });
    }

    /**
     * 检测结果回调
     */
    public interface checkResult {
        void onResult(boolean update);
    }


    /**
     * 检测文件是否被破坏
     *
     * @param mActivity
     * @param downloadUrl
     * @param path
     * @return
     */
    public boolean isFileDownloadComple(Context mActivity, String downloadUrl, String path) {
        // True only when the file exists, the stored total is positive, the stored downloaded
        // count equals the total, and the file length equals the total. The download methods
        // preallocate the file to its full size, so the length check alone would also pass halfway
        // through; the stored counts are what tell a finished file from one in progress.
        try {
            File file = new File(path);
            int[] dataf = mDBFileService.getLength(downloadUrl);
            if (file.exists() && dataf[1] > 0 && dataf[0] == dataf[1]) {
                if (file.length() == dataf[1]) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断从服务器下载的文件是否有更新（按大小或者修改时间判断）
     *
     * @param mActivity
     * @param fileUrl
     * @return
     */
    public boolean isFileChange(Activity mActivity, String fileUrl, String oldFile) {
        // Returns false without a request when there is no network, and returns false for any
        // exception. Otherwise there are two tests. First, a size test: for example, stored
        // 1000/1000 and a server length of 1200 gives true, while stored 600/1000 skips this test.
        // Second, a time test: it applies only when SharedUtil has a positive time for oldFile and
        // the server's Last-Modified is later.
        HttpURLConnection conn = null;
        try {
            if (!HttpUtil.checkNet(mActivity)) {
                return false;
            }

            int[] data = mDBFileService.getLength(fileUrl);
            int fileLength = data[0];
            conn = getHttpUrlConnection(fileUrl, 0, 0, false);
            conn.setConnectTimeout(3 * 1000);
            conn.setReadTimeout(3 * 1000);
            printResponseHeader(conn, fileUrl);
            if (conn.getResponseCode() == 200) {//文件是否有更新
                long oldTime = SharedUtil.getFileTime(mActivity, oldFile);
                int connLenght = conn.getContentLength();
                // fileLength is the stored downloaded count, which equals the stored total
                // whenever the size test applies, because the test also requires data[0] ==
                // data[1].
                if ((connLenght > 0 && data[0] > 0 && connLenght != fileLength && data[0] == data[1]) || (oldTime > 0 && oldTime < conn.getLastModified())) {
                    //已下载完成但总大小不同，或服务器文件修改时间更新，则判定服务器上的文件有更新
                    Logger.e("文件检测", "文件有更新" + fileUrl + "," + connLenght);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                try {
                    conn.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * 下载过程中更新文件
     *
     * @param context
     * @param downloadUrl
     * @param localfile
     * @return
     * @throws IOException
     */
    private boolean downloadUpdateFile(Context context, String downloadUrl, String fileUrl, String localfile) throws IOException {
        // Same resume steps as urlDownloadToFile, but progress is stored under downloadUrl while
        // bytes come from fileUrl, so the stored record and listener can use a key other than the
        // server address. A failed size probe throws. A failure during the transfer loop is caught
        // and returns false.
        Logger.e("文件更新", "开始更新文件:" + fileUrl);
        if (!HttpUtil.checkNet(context)) {
            throw new RuntimeException(context.getResources().getString(R.string.net_enable));
        }
        File saveFile = new File(localfile);
        RandomAccessFile randOut = null;
        int downloadedSize = 0;
        int fileSize = 0;
        //取得数据库信息判断是否下载
        int[] dataf = mDBFileService.getLength(downloadUrl);
        // Already complete: update rewrites the stored count and reports 100% to any registered
        // listener, with no network request.
        if (saveFile.exists() && dataf[1] > 0 && dataf[0] == dataf[1]) {//如果文件存在并且已经下载完毕则
            update(downloadUrl, dataf[0], dataf[1]);
            return true;
        } else {
            downloadedSize = dataf[0];//取得已下载大小
            // A count with no file behind it cannot be resumed, so the transfer restarts from byte
            // 0.
            if (!saveFile.exists()) downloadedSize = 0;
            Logger.e("文件更新", "更新进度:" + downloadedSize);
            fileSize = dataf[1];//取得文件大小
            HttpURLConnection conn = null;
            // The probe runs only when the file is missing or no total is stored. An existing file
            // with a known total resumes directly from the stored offset without a size request.
            if (!saveFile.exists() || fileSize == 0) {//如果文件未存在则创建
                conn = getHttpUrlConnection(fileUrl, downloadedSize, fileSize, false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                printResponseHeader(conn, fileUrl);
                if (conn.getResponseCode() == 200) {
                    fileSize = conn.getContentLength();//根据响应获取文件大小
                    Logger.e("文件更新", "获取更新大小:" + fileSize);
                    if (fileSize <= 0) {
                        conn.disconnect();
                        throw new RuntimeException("Unkown file size:" + fileSize);
                    }
                } else {
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    throw new RuntimeException("server no response:" + code);
                }
                // Setting the full length up front makes any later seek offset valid and lets the
                // file grow in place as chunks arrive.
                randOut = new RandomAccessFile(saveFile, "rw");
                try {
                    if (fileSize > 0) randOut.setLength(fileSize);//设置文件大小
                } finally {
                    randOut.close();
                }
                if (conn != null) {
                    try {
                        conn.getInputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    conn.disconnect();
                }

            }
        }
        //保存文件大小
        mDBFileService.save(downloadUrl, fileSize, downloadedSize);
        // The save just above stores the total and the start offset before any bytes move, so an
        // interrupted run can resume from that offset.
        if (downloadedSize < fileSize) {//未下载完成
            HttpURLConnection http = null;
            RandomAccessFile randOut2 = null;
            try {
                // Ranged GET starting at downloadedSize. A server that honours it replies 206 with
                // only the remaining bytes.
                http = getHttpUrlConnection(fileUrl, downloadedSize, fileSize, true);
                // A 200 reply means the whole body is coming, so the offset is reset and the file
                // is overwritten from the start.
                if (downloadedSize > 0 && http.getResponseCode() == 200) downloadedSize = 0;
                InputStream inStream = http.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int offset = 0;
                // Mode "rwd" writes content to the device on each write, so by the time update
                // stores the new count, the bytes it covers are already written. With 4096-byte
                // reads, a 10000-byte remainder takes three writes (4096, 4096, 1808), assuming
                // each read fills the buffer.
                randOut2 = new RandomAccessFile(saveFile, "rwd");
                randOut2.seek(downloadedSize);
                while ((offset = inStream.read(buffer, 0, 1024 * 4)) != -1) {
                    // Network state is checked on every chunk. Losing it throws, the catch below
                    // returns false, and the stored count stays at the last chunk written.
                    if (!HttpUtil.checkNet(context)) {
                        throw new RuntimeException(context.getResources().getString(R.string.net_enable));
                    }
                    randOut2.write(buffer, 0, offset);
                    downloadedSize += offset;
                    update(downloadUrl, downloadedSize, fileSize);
                }
                // If the stream ends before the total, the throw goes to the catch below, which
                // returns false instead of true.
                if (downloadedSize == fileSize) {
                    Logger.d(TAG, "更新完成" + localfile);
                    return true;
                } else
                    throw new RuntimeException("网络中断，更新暂停");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (randOut2 != null) {
                    try {
                        randOut2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (http != null) {
                    try {
                        http.getInputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    http.disconnect();
                }
            }
        } else {
            // Reached only when the stored count is not below the total but the fast path above
            // did not apply, for example a leftover count at least as large as a freshly probed
            // size. Nothing is transferred.
            Logger.d(TAG, "更新完成" + localfile + "" + downloadedSize + "/" + fileSize);
            return true;
        }
    }

    //更新文件
    public boolean updateBookFile(Activity context, String downloadUrl, String fileUrl, String localfile) throws IOException {
        // When the local copy is complete, only the server's length is compared with it. For
        // example, stored 2048 against a server length of 4096 deletes the record and the file,
        // then downloads again; an unknown length (-1) or a non-200 reply keeps the local copy and
        // returns true.
        if (isFileDownloadComple(context, downloadUrl, localfile)) {
            int[] data = mDBFileService.getLength(downloadUrl);
            int fileLength = data[0];
            HttpURLConnection conn = getHttpUrlConnection(fileUrl, 0, 0, false);
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(6 * 1000);
            printResponseHeader(conn, fileUrl);
            int connLenght = 0;
            // The code and length are read before the stream is closed and the connection dropped,
            // because both are needed after disconnect.
            int connCode = conn.getResponseCode();
            if (connCode == 200) {//文件是否要更新
                connLenght = conn.getContentLength();
            }
            try {
                conn.getInputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            conn.disconnect();
            if (connCode == 200 && connLenght > 0 && connLenght != fileLength) {
                Logger.e("文件检测", "文件有更新" + fileUrl + "," + connLenght);
                // deleteFile clears the map entry and the stored counts, so downloadUpdateFile
                // starts from byte 0 instead of from the old offset.
                deleteFile(downloadUrl);
                File mLocalPath = new File(localfile);
                ToolsUtil.deleteFiles(mLocalPath);
                return downloadUpdateFile(context, downloadUrl, fileUrl, localfile);
            }
            return true;//文件没有更新
        } else {
            File mFile = new File(localfile);
            // With no local file, the stale record is cleared before resuming, so no old total or
            // count carries over.
            if (!mFile.exists()) {
                deleteFile(downloadUrl);
            }
            return downloadUpdateFile(context, downloadUrl, fileUrl, localfile);//文件未下载完成，继续下载
        }
    }

    /**
     * 判断链接是否存在
     *
     * @param downloadUrl
     * @return 1存在，-1不存在，0无法判断
     */
    public int isNetFileExist(Context context, String downloadUrl) {
        // No network gives 0 before any request. A 200 reply with a missing or zero length also
        // gives 0, as do status codes other than 200 and 404 and any exception. getResponseCode is
        // called twice, which HttpURLConnection answers from its cached status.
        if (!HttpUtil.checkNet(context)) {
            return 0;
        }
        HttpURLConnection http = null;
        try {
            http = getHttpUrlConnection(downloadUrl, 0, 0, false);
            http.setConnectTimeout(6 * 1000);
            http.setReadTimeout(6 * 1000);
            printResponseHeader(http, downloadUrl);
            if (http.getResponseCode() == 200) {
                if (http.getContentLength() > 0)
                    return 1;
            } else if (http.getResponseCode() == 404) {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
        return 0;
    }

    //更新epub
    public boolean urlUpdateEpub(Activity mContext, String urlstr, String localfile) throws IOException {
        // Progress is stored under "update" plus the URL, so an update run keeps its own offset
        // apart from the normal download record for the same address. This method has no catch:
        // after cleanup in finally, failures and early stream ends reach the caller as exceptions.
        if (!HttpUtil.checkNet(mContext)) {
            throw new RuntimeException(mContext.getResources().getString(R.string.net_enable));
        }
        File saveFile = new File(localfile);
        RandomAccessFile randOut = null;
        int downloadedSize = 0;
        int fileSize = 0;
        String downloadUrl = "update" + urlstr;
        //取得数据库信息判断是否下载
        int[] dataf = mDBFileService.getLength(downloadUrl);
        if (saveFile.exists() && dataf[1] > 0 && dataf[0] == dataf[1]) {//如果文件存在并且已经下载完毕则
            update(downloadUrl, dataf[0], dataf[1]);
            return true;
        } else {
            downloadedSize = dataf[0];//取得已下载大小
            if (!saveFile.exists()) downloadedSize = 0;
            fileSize = dataf[1];//取得文件大小
            HttpURLConnection conn = null;
            if (!saveFile.exists() || fileSize == 0) {//如果文件未存在则创建
                conn = getHttpUrlConnection(urlstr, downloadedSize, fileSize, false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                printResponseHeader(conn, urlstr);
                if (conn.getResponseCode() == 200) {
                    long tctime = conn.getLastModified();
                    fileSize = conn.getContentLength();//根据响应获取文件大小
                    if (tctime > 0) tempTime.put(urlstr, tctime);
                    if (fileSize <= 0) {
                        conn.disconnect();
                        throw new RuntimeException("获取文件大小失败");
                    }
                } else {
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    throw new RuntimeException("服务器无响应：" + code);
                }
                randOut = new RandomAccessFile(saveFile, "rw");
                try {
                    if (fileSize > 0) randOut.setLength(fileSize);//设置文件大小
                } finally {
                    randOut.close();
                }
                if (conn != null) {
                    try {
                        conn.getInputStream().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    conn.disconnect();
                }
            }
        }
        //保存文件大小
        mDBFileService.save(downloadUrl, fileSize, downloadedSize);
        if (downloadedSize < fileSize) {//未下载完成
            HttpURLConnection http = null;
            RandomAccessFile randOut2 = null;
            try {
                http = getHttpUrlConnection(urlstr, downloadedSize, fileSize, true);
                // A 200 reply to the ranged request carries the full body, so writing restarts at
                // byte 0.
                if (downloadedSize > 0 && http.getResponseCode() == 200) downloadedSize = 0;
                long xpc = http.getLastModified();
                // A positive Last-Modified from the transfer reply overwrites the one stored
                // during the probe.
                if (xpc > 0) tempTime.put(urlstr, xpc);
                InputStream inStream = http.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int offset = 0;
                print("start download from position " + downloadedSize);
                randOut2 = new RandomAccessFile(saveFile, "rwd");
                randOut2.seek(downloadedSize);
                while ((offset = inStream.read(buffer, 0, 1024 * 4)) != -1) {
                    if (!HttpUtil.checkNet(mContext)) {
                        // The file is closed before the throw. The finally block closes it again,
                        // which has no effect on a RandomAccessFile that is already closed.
                        try {
                            randOut2.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        throw new RuntimeException(mContext.getResources().getString(R.string.net_enable));
                    }
                    randOut2.write(buffer, 0, offset);
                    downloadedSize += offset;
                    update(downloadUrl, downloadedSize, fileSize);
                }
            } finally {
                if (randOut2 != null) {
                    try {
                        randOut2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (http != null) {
                    try {
                        http.getInputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    http.disconnect();
                }
            }
            if (downloadedSize == fileSize) {
                return true;
            } else
                throw new RuntimeException("网络中断，下载暂停");
        } else {
            return true;
        }
    }

    /*
     * 下载epub
     */
    public boolean urlDownloadEpub(Activity mContext, String downloadUrl, String localfile, EpubListener listener) throws IOException {
        // Same steps as urlUpdateEpub but keyed by the URL itself, and with listener callbacks.
        // Pause and cancel are reported by throwing a RuntimeException whose message contains
        // "202", the marker that downloadMedia checks for. updateUnzip is not called here.
        if (!HttpUtil.checkNet(mContext)) {
            throw new RuntimeException(mContext.getResources().getString(R.string.net_enable));
        }
        File saveFile = new File(localfile);
        RandomAccessFile randOut = null;
        int downloadedSize = 0;
        int fileSize = 0;
        //取得数据库信息判断是否下载
        int[] dataf = mDBFileService.getLength(downloadUrl);
        if (saveFile.exists() && dataf[1] > 0 && dataf[0] == dataf[1]) {//如果文件存在并且已经下载完毕则
            update(downloadUrl, dataf[0], dataf[1]);
            return true;
        } else {
            downloadedSize = dataf[0];//取得已下载大小
            if (!saveFile.exists()) downloadedSize = 0;
            fileSize = dataf[1];//取得文件大小
            HttpURLConnection conn = null;
            if (!saveFile.exists() || fileSize == 0) {//如果文件未存在则创建
                conn = getHttpUrlConnection(downloadUrl, downloadedSize, fileSize, false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                printResponseHeader(conn, downloadUrl);
                if (conn.getResponseCode() == 200) {
                    long tctime = conn.getLastModified();
                    fileSize = conn.getContentLength();//根据响应获取文件大小
                    if (tctime > 0) tempTime.put(downloadUrl, tctime);
                    if (fileSize <= 0) {
                        conn.disconnect();
                        throw new RuntimeException("获取文件大小失败");
                    }
                } else {
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    throw new RuntimeException("服务器无响应：" + code);
                }
                randOut = new RandomAccessFile(saveFile, "rw");
                try {
                    if (fileSize > 0) randOut.setLength(fileSize);//设置文件大小
                } finally {
                    randOut.close();
                }
                if (conn != null) {
                    try {
                        conn.getInputStream().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    conn.disconnect();
                }
            }
        }
        //保存文件大小
        mDBFileService.save(downloadUrl, fileSize, downloadedSize);
        if (downloadedSize < fileSize) {//未下载完成
            HttpURLConnection http = null;
            RandomAccessFile randOut2 = null;
            try {
                http = getHttpUrlConnection(downloadUrl, downloadedSize, fileSize, true);
                if (downloadedSize > 0 && http.getResponseCode() == 200) downloadedSize = 0;
                long xpc = http.getLastModified();
                if (xpc > 0) tempTime.put(downloadUrl, xpc);
                InputStream inStream = http.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int offset = 0;
                print("start download from position " + downloadedSize);
                randOut2 = new RandomAccessFile(saveFile, "rwd");
                randOut2.seek(downloadedSize);
                while ((offset = inStream.read(buffer, 0, 1024 * 4)) != -1) {
                    if (!HttpUtil.checkNet(mContext)) {
                        try {
                            randOut2.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        throw new RuntimeException(mContext.getResources().getString(R.string.net_enable));
                    }
                    // Checked before the chunk is written, so the bytes just read are dropped and
                    // the stored count stays at the last written byte; a later call resumes at
                    // exactly that offset.
                    if (listener != null && (listener.isCancel() || listener.isPause())) {
                        //已取消或暂停
                        throw new RuntimeException("下载任务已暂停：202");
                    }
                    randOut2.write(buffer, 0, offset);
                    downloadedSize += offset;
                    update(downloadUrl, downloadedSize, fileSize);
                    // update reports a percentage only to a map entry, while this listener gets
                    // the raw byte counts.
                    if (listener != null) listener.update(downloadUrl, downloadedSize, fileSize);
                }
            } finally {
                if (randOut2 != null) {
                    try {
                        randOut2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (http != null) {
                    try {
                        http.getInputStream().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    http.disconnect();
                }
            }
            if (downloadedSize == fileSize) {
                return true;
            } else
                throw new RuntimeException("网络中断，下载暂停");
        } else {
            return true;
        }
    }

    //下载多媒体文件
    public boolean[] downloadMedia(Activity context, String downloadUrl, String fileUrl, String localfile, MediaListener listener) {
        // Index 0 means the download finished and the target is in place. Index 1 means it stopped
        // because of pause or cancel. Every failure returns the array instead of throwing.
        boolean[] result = new boolean[]{false, false};
        try {
            if (!HttpUtil.checkNet(context)) {
                return result;
            }
            String oldfile = localfile;
            if (ToolsUtil.getFileName(localfile) != null)//先下载到临时文件
                localfile = localfile.replace(ToolsUtil.getFileName(localfile), "temp" + ToolsUtil.getFileName(localfile));
            File mediaFile = new File(localfile);
            // With no temp file, any stored offset refers to nothing, so the record is cleared and
            // the transfer starts over.
            if (!mediaFile.exists())//临时文件不存在则清除下载记录
                deleteFile(downloadUrl);
            result[0] = urlDownloadMedia(context, downloadUrl, fileUrl, localfile, listener);
            if (result[0] && !localfile.equals(oldfile)) {//下载完成后从临时文件复制到目标文件
                // Copies the finished temp file over the target and then removes the temp file. A
                // later call with no temp file clears the record and downloads again.
                ToolsUtil.copyFile(localfile, oldfile);
                File afile = new File(localfile);
                if (afile.exists()) afile.delete();
            }
            return result;
        } catch (IOException e) {
            Logger.e("", "文件异常，下载暂停" + fileUrl);
            return result;
        } catch (RuntimeException e) {
            Logger.e("", e.getMessage() + fileUrl);
            // The pause and cancel throws in urlDownloadMedia carry "202" in their message, which
            // is how they are told apart from network or server failures.
            if (e.getMessage() != null && e.getMessage().indexOf("202") >= 0)
                result[1] = true;//下载被暂停或取消
            return result;
        } catch (Exception e) {
            Logger.e("", "程序异常，下载停止" + fileUrl);
            return result;
        }
    }

    //下载多媒体文件
    public boolean urlDownloadMedia(Activity mContext, String downloadUrl, String fileUrl, String localfile, MediaListener listener) throws IOException {
        // Same steps as urlDownloadEpub, with progress stored under downloadUrl and bytes read
        // from fileUrl. No Last-Modified value is kept.
        if (!HttpUtil.checkNet(mContext)) {
            throw new RuntimeException(mContext.getResources().getString(R.string.net_enable));
        }
        File saveFile = new File(localfile);
        RandomAccessFile randOut = null;
        int downloadedSize = 0;
        int fileSize = 0;
        //取得数据库信息判断是否下载
        int[] dataf = mDBFileService.getLength(downloadUrl);
        if (saveFile.exists() && dataf[1] > 0 && dataf[0] == dataf[1]) {//如果文件存在并且已经下载完毕则
            update(downloadUrl, dataf[0], dataf[1]);
            return true;
        } else {
            downloadedSize = dataf[0];//取得已下载大小
            if (!saveFile.exists()) downloadedSize = 0;
            fileSize = dataf[1];//取得文件大小
            HttpURLConnection conn = null;
            if (!saveFile.exists() || fileSize == 0) {//如果文件未存在则创建
                conn = getHttpUrlConnection(fileUrl, downloadedSize, fileSize, false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                printResponseHeader(conn, fileUrl);
                if (conn.getResponseCode() == 200) {
                    fileSize = conn.getContentLength();//根据响应获取文件大小
                    if (fileSize <= 0) {
                        conn.disconnect();
                        throw new RuntimeException("获取文件大小失败");
                    }
                } else {
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    throw new RuntimeException("服务器无响应：" + code);
                }
                randOut = new RandomAccessFile(saveFile, "rw");
                try {
                    if (fileSize > 0) randOut.setLength(fileSize);//设置文件大小
                } finally {
                    randOut.close();
                }
                if (conn != null) {
                    try {
                        conn.getInputStream().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    conn.disconnect();
                }
            }
        }
        //保存文件大小
        mDBFileService.save(downloadUrl, fileSize, downloadedSize);
        if (downloadedSize < fileSize) {//未下载完成
            HttpURLConnection http = null;
            RandomAccessFile randOut2 = null;
            try {
                http = getHttpUrlConnection(fileUrl, downloadedSize, fileSize, true);
                if (downloadedSize > 0 && http.getResponseCode() == 200) downloadedSize = 0;
                InputStream inStream = http.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int offset = 0;
                print("start download from position " + downloadedSize);
                randOut2 = new RandomAccessFile(saveFile, "rwd");
                randOut2.seek(downloadedSize);
                while ((offset = inStream.read(buffer, 0, 1024 * 4)) != -1) {
                    if (!HttpUtil.checkNet(mContext)) {
                        try {
                            randOut2.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        throw new RuntimeException(mContext.getResources().getString(R.string.net_enable));
                    }
                    if (listener != null && (listener.isCancel() || listener.isPause())) {
                        //已取消或暂停
                        throw new RuntimeException("下载任务已暂停：202");
                    }
                    randOut2.write(buffer, 0, offset);
                    downloadedSize += offset;
                    update(downloadUrl, downloadedSize, fileSize);
                    if (listener != null) listener.update(downloadUrl, downloadedSize, fileSize);
                }
            } finally {
                if (randOut2 != null) {
                    try {
                        randOut2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (http != null) {
                    try {
                        http.getInputStream().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    http.disconnect();
                }
            }
            if (downloadedSize == fileSize) {
                return true;
            } else
                throw new RuntimeException("网络中断，下载暂停");
        } else {
            return true;
        }
    }


    //下载文件到本地
    public boolean urlDownloadToFile(Context context, String downloadUrl, String localfile) throws IOException {
        // Same resume steps without a listener of its own. Progress reaches a caller only through
        // update, and only if a map entry exists for this URL.
        if (!HttpUtil.checkNet(context)) {
            throw new RuntimeException(context.getResources().getString(R.string.net_enable));
        }
        File saveFile = new File(localfile);
        RandomAccessFile randOut = null;
        int downloadedSize = 0;
        int fileSize = 0;
        //取得数据库信息判断是否下载
        int[] dataf = mDBFileService.getLength(downloadUrl);
        if (saveFile.exists() && dataf[1] > 0 && dataf[0] == dataf[1]) {//如果文件存在并且已经下载完毕则
            update(downloadUrl, dataf[0], dataf[1]);
            return true;
        } else {
            downloadedSize = dataf[0];//取得已下载大小
            if (!saveFile.exists()) downloadedSize = 0;
            fileSize = dataf[1];//取得文件大小
            HttpURLConnection conn = null;
            if (!saveFile.exists() || fileSize == 0) {//如果文件未存在则创建
                conn = getHttpUrlConnection(downloadUrl, downloadedSize, fileSize, false);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                printResponseHeader(conn, downloadUrl);
                if (conn.getResponseCode() == 200) {
                    long tctime = conn.getLastModified();
                    if (tctime > 0) tempTime.put(downloadUrl, tctime);
                    fileSize = conn.getContentLength();//根据响应获取文件大小
                    if (fileSize <= 0) {
                        conn.disconnect();
                        throw new RuntimeException("获取文件大小失败");
                    }
                } else {
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    throw new RuntimeException("服务器无响应：" + code);
                }
                randOut = new RandomAccessFile(saveFile, "rw");
                try {
                    if (fileSize > 0) randOut.setLength(fileSize);//设置文件大小
                } finally {
                    randOut.close();
                }
                if (conn != null) {
                    try {
                        conn.getInputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    conn.disconnect();
                }
            }
        }
        //保存文件大小
        mDBFileService.save(downloadUrl, fileSize, downloadedSize);
        if (downloadedSize < fileSize) {//未下载完成
            HttpURLConnection http = null;
            RandomAccessFile randOut2 = null;
            try {
                http = getHttpUrlConnection(downloadUrl, downloadedSize, fileSize, true);
                if (downloadedSize > 0 && http.getResponseCode() == 200) downloadedSize = 0;
                long tctime2 = http.getLastModified();
                if (tctime2 > 0) tempTime.put(downloadUrl, tctime2);
                InputStream inStream = http.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int offset = 0;
                print("start download from position " + downloadedSize);
                randOut2 = new RandomAccessFile(saveFile, "rwd");
                randOut2.seek(downloadedSize);
                while ((offset = inStream.read(buffer, 0, 1024 * 4)) != -1) {
                    if (!HttpUtil.checkNet(context)) {
                        try {
                            randOut2.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        throw new RuntimeException(context.getResources().getString(R.string.net_enable));
                    }
                    randOut2.write(buffer, 0, offset);
                    downloadedSize += offset;
                    update(downloadUrl, downloadedSize, fileSize);
                }
            } finally {
                if (randOut2 != null) {
                    try {
                        randOut2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (http != null) {
                    try {
                        http.getInputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    http.disconnect();
                }
            }
            if (downloadedSize == fileSize) {
                return true;
            } else
                throw new RuntimeException("网络中断，下载暂停");
        } else {
            return true;
        }
    }

    /**
     * 下载压缩包文件
     *
     * @param downloadUrl
     * @param localfile
     * @return
     * @throws IOException
     */
    public boolean urlDownloadZipFile(Context context, String downloadUrl, String localfile, DownloadListener listener) throws IOException {
        // The map entry guards against a second start for the same URL. A failed attempt removes
        // it; otherwise later calls take the else branch until deleteFile clears the entry.
        if (downloadMap.get(downloadUrl) == null) {
            // Runs on the caller's thread, unlike download, which queues a worker. The entry is
            // registered before any network access, so a second call during this one only
            // re-attaches its listener.
            DownloadModel downloadUnit = new DownloadModel(listener, false);
            downloadMap.put(downloadUrl, downloadUnit);
            Logger.e("文件下载", "开始下载文件:" + downloadUrl);
            try {
            if (!HttpUtil.checkNet(context)) {
                throw new RuntimeException(context.getResources().getString(R.string.net_enable));
            }
            File saveFile = new File(localfile);
            RandomAccessFile randOut = null;
            int downloadedSize = 0;
            int fileSize = 0;
            //取得数据库信息判断是否下载
            int[] dataf = mDBFileService.getLength(downloadUrl);
            if (saveFile.exists() && dataf[1] > 0 && dataf[0] == dataf[1]) {//如果文件存在并且已经下载完毕则
                update(downloadUrl, dataf[0], dataf[1]);
                // Already complete: returns true and keeps the map entry.
                return true;
            } else {
                downloadedSize = dataf[0];//取得已下载大小
                if (!saveFile.exists()) downloadedSize = 0;
                Logger.e("文件下载", "下载进度:" + downloadedSize);
                fileSize = dataf[1];//取得文件大小
                HttpURLConnection conn = null;
                if (!saveFile.exists() || fileSize == 0) {//如果文件未存在则创建
                    conn = getHttpUrlConnection(downloadUrl, downloadedSize, fileSize, false);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    printResponseHeader(conn, downloadUrl);
                    if (conn.getResponseCode() == 200) {
                        fileSize = conn.getContentLength();//根据响应获取文件大小
                        Logger.e("文件下载", "获取文件大小:" + fileSize);
                        // A missing size or a non-200 reply throws, with or without a listener.
                        if (fileSize <= 0) {
                            conn.disconnect();
                            throw new RuntimeException("获取文件大小失败");
                        }
                    } else {
                        int code = conn.getResponseCode();
                        conn.disconnect();
                        throw new RuntimeException("服务器无响应：" + code);
                    }
                    randOut = new RandomAccessFile(saveFile, "rw");
                    try {
                        if (fileSize > 0) randOut.setLength(fileSize);//设置文件大小
                    } finally {
                        randOut.close();
                    }
                    if (conn != null) {
                        try {
                            conn.getInputStream().close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        conn.disconnect();
                    }
                }
            }

            //保存文件大小
            mDBFileService.save(downloadUrl, fileSize, downloadedSize);
            if (downloadedSize < fileSize) {//未下载完成
                Logger.e("文件下载", "下载正式开始:" + downloadedSize + "/" + fileSize);
                HttpURLConnection http = null;
                RandomAccessFile randOut2 = null;
                try {
                    http = getHttpUrlConnection(downloadUrl, downloadedSize, fileSize, true);
                    if (downloadedSize > 0 && http.getResponseCode() == 200) downloadedSize = 0;
                    InputStream inStream = http.getInputStream();
                    byte[] buffer = new byte[1024 * 4];
                    int offset = 0;
                    print("start download from position " + downloadedSize);
                    randOut2 = new RandomAccessFile(saveFile, "rwd");
                    randOut2.seek(downloadedSize);
                    while ((offset = inStream.read(buffer, 0, 1024 * 4)) != -1) {
                        if (!HttpUtil.checkNet(context)) {
                            try {
                                randOut2.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            throw new RuntimeException(context.getResources().getString(R.string.net_enable));
                        }
                        randOut2.write(buffer, 0, offset);
                        downloadedSize += offset;
                        update(downloadUrl, downloadedSize, fileSize);
                    }
                } finally {
                    if (randOut2 != null) {
                        try {
                            randOut2.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (http != null) {
                        try {
                            http.getInputStream().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        http.disconnect();
                    }
                }
                if (downloadedSize == fileSize) {
                    return true;
                } else
                    throw new RuntimeException("网络中断，下载暂停");
            } else {
                return true;
            }
            } catch (IOException e) {
                // Removing the entry on failure lets a later call with the same URL start over
                // instead of falling into the else branch.
                downloadMap.remove(downloadUrl);
                throw e;
            } catch (RuntimeException e) {
                downloadMap.remove(downloadUrl);
                throw e;
            }
        } else {
            // Swaps in the new listener. If the stored counts are equal, including both being 0,
            // it calls onFinish at once on the caller's thread.
            setDownloadListener(downloadUrl, listener);
            try {
                int[] dataf = mDBFileService.getLength(downloadUrl);
                if (dataf[0] == dataf[1] && downloadMap.get(downloadUrl).getListener() != null) {
                    downloadMap.get(downloadUrl).getListener().onFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 重载下载
     *
     * @param downloadUrl      下载连接
     * @param dir              保存目录，为空时使用本地数据目录
     * @param file             保存文件名
     * @param listener         下载监听
     * @param isStart          是否直接开始
     */
    public void downloadWithDir(Context context, final String downloadUrl, final String dir, String file, final DownloadListener listener, boolean isStart) {
        // A null or empty dir falls back to mLocalDataPath. The folder is created if needed, and
        // any exception, including one from a listener call in the else branch of download, is
        // printed and swallowed.
        try {
            String filedir = dir;
            if (TextUtils.isEmpty(filedir))
                filedir = mLocalDataPath(context);
            File path = new File(filedir);
            if (!path.exists()) path.mkdirs();
            download(context, downloadUrl, new File(path, file), listener, isStart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载文件
     *
     * @param downloadUrl      下载连接
     * @param listener         下载监听
     * @param isStart          是否直接开始
     * @param saveFile         保存文件
     */
    private void download(Context context, final String downloadUrl, final File saveFile, final DownloadListener listener, boolean isStart) {
        // Registers the entry on the caller's thread before queueing, so a second call for the
        // same URL while this one runs only re-attaches the listener.
        if (downloadMap.get(downloadUrl) == null) {
            DownloadModel downloadUnit = new DownloadModel(listener, false);
            downloadMap.put(downloadUrl, downloadUnit);
            Logger.e("文件下载", "开始下载文件:" + downloadUrl);
            // The anonymous task captures copies of isStart and context.
            final boolean startFlag = isStart;
            final Context context2 = context;
            TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
                @Override
                public void onTaskNumChanged(int i) {
                }

                public void execute() {
                    try {
                        Logger.e("文件下载", "下载线程启动了");
                        if (!HttpUtil.checkNet(context2)) {
                            throw new RuntimeException("no net");
                        }
                        RandomAccessFile randOut = null;
                        int downloadedSize = 0;
                        int fileSize = 0;
                        //取得数据库信息判断是否下载
                        int[] dataf = mDBFileService.getLength(downloadUrl);
                        // Complete: this fires onFinish and then removes the entry, so a later
                        // call for this URL goes through the full check again and ends here at
                        // once.
                        if (saveFile.exists() && dataf[1] > 0 && dataf[0] == dataf[1]) {//如果文件存在并且已经下载完毕则
                            update(downloadUrl, dataf[0], dataf[1]);
                            if (downloadMap.get(downloadUrl) != null && downloadMap.get(downloadUrl).getListener() != null) {
                                downloadMap.get(downloadUrl).getListener().onFinish();
                            }
                            downloadMap.remove(downloadUrl);
                            return;
                        } else {
                            downloadedSize = dataf[0];//取得已下载大小
                            if (!saveFile.exists()) downloadedSize = 0;
                            Logger.e("文件下载", "下载进度:" + downloadedSize);
                            fileSize = dataf[1];//取得文件大小
                            HttpURLConnection conn = null;
                            if (!saveFile.exists() || fileSize == 0) {//如果文件未存在则创建
                                conn = getHttpUrlConnection(downloadUrl, downloadedSize, fileSize, false);
                                conn.setConnectTimeout(10000);
                                conn.setReadTimeout(10000);
                                printResponseHeader(conn, downloadUrl);
                                if (conn.getResponseCode() == 200) {
                                    fileSize = conn.getContentLength();//根据响应获取文件大小
                                    Logger.e("文件下载", "获取文件大小:" + fileSize);
                                    // Unlike the other methods, this throws only when a listener
                                    // is registered. With none, a non-positive size or a non-200
                                    // reply falls through: the file is opened without a length
                                    // being set, a total of 0 is saved, and the transfer below is
                                    // skipped.
                                    if (fileSize <= 0 && downloadMap.get(downloadUrl).getListener() != null) {
                                        conn.disconnect();
                                        throw new RuntimeException("Unkown file size:" + fileSize);
                                    }
                                } else {
                                    if (downloadMap.get(downloadUrl).getListener() != null) {
                                        int length = conn.getContentLength();
                                        conn.disconnect();
                                        // The message carries the reply's content length, not its
                                        // status code.
                                        throw new RuntimeException("server no response:" + length);
                                    }
                                }
                                randOut = new RandomAccessFile(saveFile, "rw");
                                try {
                                    if (fileSize > 0) randOut.setLength(fileSize);//设置文件大小
                                } finally {
                                    randOut.close();
                                }
                                if (conn != null) {
                                    try {
                                        conn.getInputStream().close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    conn.disconnect();
                                }
                            }
                        }

                        //保存文件大小
                        mDBFileService.save(downloadUrl, fileSize, downloadedSize);
                        // With isStart false, the pause flag is set right after the counts are
                        // saved. The loop below then breaks on its first chunk, leaving a
                        // preallocated file and a saved offset, and the finally block drops the
                        // entry. With isStart true, a pause flag left from an earlier pause call
                        // is cleared.
                        if (!startFlag) pause(downloadUrl);
                        else if (downloadMap.get(downloadUrl) != null) downloadMap.get(downloadUrl).setPause(false);
                        if (downloadedSize < fileSize) {//未下载完成
                            Logger.e("文件下载", "下载正式开始:" + downloadedSize + "/" + fileSize);
                            HttpURLConnection http = null;
                            RandomAccessFile randOut2 = null;
                            try {
                                http = getHttpUrlConnection(downloadUrl, downloadedSize, fileSize, true);
                                // A 200 reply to a ranged request carries the whole body, so it is written from byte 0.
                                if (downloadedSize > 0 && http.getResponseCode() == 200) downloadedSize = 0;
                                InputStream inStream = http.getInputStream();
                                byte[] buffer = new byte[1024 * 4];
                                int offset = 0;
                                print("start download from position " + downloadedSize);
                                randOut2 = new RandomAccessFile(saveFile, "rwd");
                                randOut2.seek(downloadedSize);
                                while ((offset = inStream.read(buffer, 0, 1024 * 4)) != -1) {
                                    if (!HttpUtil.checkNet(context2)) {
                                        throw new RuntimeException("no net");
                                    }
                                    // pause() is seen here once per chunk. Breaking drops the
                                    // chunk just read, and the stored count still matches what was
                                    // written.
                                    if (downloadMap.get(downloadUrl) != null && downloadMap.get(downloadUrl).isPause()) {
                                        //暂停时退出循环，不作为异常处理
                                        break;
                                    }
                                    randOut2.write(buffer, 0, offset);
                                    downloadedSize += offset;
                                    update(downloadUrl, downloadedSize, fileSize);
                                }
                                // onFinish fires only when the count reaches the total. A pause or
                                // an early end of stream finishes silently, and the entry is still
                                // removed in finally.
                                if (downloadedSize == fileSize && downloadMap.get(downloadUrl).getListener() != null) {
                                    downloadMap.get(downloadUrl).getListener().onFinish();
                                }
                                print("download finish");
                            } catch (Exception e) {
                                e.printStackTrace();
                                // With a listener, the error is reported and the entry removed.
                                // With none, the error is only printed, and the finally block
                                // removes the entry anyway.
                                if (downloadMap.get(downloadUrl).getListener() != null) {
                                    downloadMap.get(downloadUrl).getListener().onException(e);
                                    downloadMap.remove(downloadUrl);
                                }
                            } finally {
                                if (randOut2 != null) {
                                    try {
                                        randOut2.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (http != null) {
                                    try {
                                        http.getInputStream().close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    http.disconnect();
                                }
                                // Every path through the transfer ends with the entry removed, so
                                // the same URL can be downloaded again.
                                downloadMap.remove(downloadUrl);
                            }
                        } else {
                            // Nothing left to fetch; the total is 0 or already covered. A
                            // registered listener gets onFinish.
                            Logger.e("文件下载", "下载未进行:" + downloadedSize + "/" + fileSize);
                            if (downloadMap.get(downloadUrl).getListener() != null) {
                                downloadMap.get(downloadUrl).getListener().onFinish();
                            }
                        }
                    } catch (IllegalStateException ex) {
                        // Catches an IllegalStateException from anywhere in the worker. It builds
                        // a new DBFileService from the task's context but does not retry or notify
                        // the listener. The entry stays in the map unless the transfer's finally
                        // block already removed it.
                        Logger.e("数据库异常", "重新打开filedownload数据库");
                        mDBFileService = new DBFileService(context2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Also handles the "no net" throw from the start of the worker. The
                        // listener gets the exception and the entry is dropped.
                        if (downloadMap.get(downloadUrl) != null && downloadMap.get(downloadUrl).getListener() != null) {
                            downloadMap.get(downloadUrl).getListener().onException(e);
                            downloadMap.remove(downloadUrl);
                        }
                    }
                }
            });
        } else {
            setDownloadListener(downloadUrl, listener);
            try {
                int[] dataf = mDBFileService.getLength(downloadUrl);
                if (dataf[0] == dataf[1] && downloadMap.get(downloadUrl).getListener() != null) {
                    downloadMap.get(downloadUrl).getListener().onFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载链接内容为字节数组
     *
     * @param bitmapUrl
     * @return
     */
    public byte[] getFileBytesFromURL(String bitmapUrl) {
        // deleteFile first clears any map entry and stored counts for this URL. The whole body is
        // then read into memory. A non-200 reply, an IOException or a null connection gives null.
        HttpURLConnection conn = null;
        deleteFile(bitmapUrl);
        try {
            conn = getHttpUrlConnection(bitmapUrl, 0, 0, false);
            if (conn != null) {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                printResponseHeader(conn, bitmapUrl);
                if (conn.getResponseCode() == 200) {
                    byte[] data = null;

                    InputStream is = conn.getInputStream();
                    if (is != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        int offset = 0;
                        byte[] buffer = new byte[1024 * 4];
                        while ((offset = is.read(buffer, 0, 1024 * 4)) != -1) {
                            out.write(buffer, 0, offset);
                        }
                        data = out.toByteArray();
                    }
                    return data;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    // Runs after the return value is computed, so closing the stream here does not
                    // affect the returned bytes.
                    conn.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * 暂停下载
     */
    public void pause(String downloadUrl) {
        // Sets the flag only when an entry exists. Only the loop in download reads it, once per
        // chunk, so a transfer stops at its next read.
        if (downloadMap.get(downloadUrl) != null) {
            downloadMap.get(downloadUrl).setPause(true);
        }
    }

    /**
     * 设置下载监听
     */
    public void setDownloadListener(String downloadUrl, DownloadListener listener) {
        // Without an entry the listener is dropped, so it only takes effect on a download that is
        // registered.
        if (downloadMap.get(downloadUrl) != null) {
            downloadMap.get(downloadUrl).setListener(listener);
        }
    }

    /**
     * 删除文件
     */
    public void deleteFile(String downloadUrl) {
        // Clears the running entry and the stored counts but leaves the local file in place. Each
        // download method then restarts from byte 0 or probes the server again.
        downloadMap.remove(downloadUrl);
        mDBFileService.delete(downloadUrl);
    }

    public interface ImageInfoListener {
        void getInfo(String fileType, int imageWidth, int imageHeight);
    }

    /**
     * 获取下载链接
     */
    private HttpURLConnection getHttpUrlConnection(String downloadUrl, int downloadedSize, int fileSize, boolean isTransport) {
        // Builds a GET request without connecting; the request is sent on the first call that
        // needs the reply, such as getResponseCode or getHeaderField. When isTransport is set, the
        // Range header depends only on downloadedSize; for example 5000 gives "bytes=5000-", which
        // runs to the end of the file. On any exception, a registered listener gets onException,
        // the entry is removed and null is returned. Only getFileBytesFromURL checks for null
        // before using the result.
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(5 * 1000);
            http.setRequestMethod("GET");
            http.setRequestProperty(
                    "Accept",
                    "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            http.setRequestProperty("Accept-Language", "zh-CN");
            // The Referer header is the requested URL itself.
            http.setRequestProperty("Referer", downloadUrl);
            http.setRequestProperty("Charset", "UTF-8");
            if (isTransport) {
                http.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                http.setReadTimeout(10 * 1000);
            }
            http.setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            http.setRequestProperty("Connection", "Keep-Alive");
            http.setRequestProperty("Accept-Encoding", "identity");//不使用gzip压缩，使内容长度与文件大小一致
            return http;
        } catch (Exception e) {
            e.printStackTrace();
            if (downloadMap.get(downloadUrl) != null && downloadMap.get(downloadUrl).getListener() != null) {
                downloadMap.get(downloadUrl).getListener().onException(e);
                downloadMap.remove(downloadUrl);
            }
            return null;
        }
    }

    /**
     * 更新进度
     */
    public void update(String downloadUrl, int downloadedSize, int fileSize) {
        // Rounds to the nearest percent by adding 0.5 and truncating. For example, 1000 of 3000
        // gives 33.33 + 0.5 → 33, and 2995 of 3000 gives 100.33, which is capped to 100. A total
        // of 0 gives NaN for 0 downloaded, which casts to 0, and Infinity otherwise, which is
        // capped to 100. The stored count is updated even when no listener is registered.
        if (downloadMap.get(downloadUrl) != null && downloadMap.get(downloadUrl).getListener() != null) {
            float result = downloadedSize * 100.0f / fileSize + 0.5f;
            if (result > 100) result = 100;
            downloadMap.get(downloadUrl).getListener().onDownloadSize((int) result);
        }
        mDBFileService.update(downloadUrl, downloadedSize);
    }

    /**
     * Walks header indexes until getHeaderField returns null. Index 0 is the status line, whose
     * key is null. LinkedHashMap keeps the server's order, and a repeated header name keeps only
     * its last value.
     */
    private static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (int i = 0; ; i++) {
            String mine = http.getHeaderField(i);
            if (mine == null)
                break;
            header.put(http.getHeaderFieldKey(i), mine);
        }
        return header;
    }

    /**
     * Reading the headers sends the request if it has not been sent, so callers have to set their
     * timeouts before calling this. print has an empty body, so nothing is written out.
     */
    private static void printResponseHeader(HttpURLConnection http, String url) {
        Map<String, String> header = getHttpResponseHeader(http);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            String key = entry.getKey() != null ? entry.getKey() + ":" : "";
            print(url + "------ ---" + key + entry.getValue());
        }
    }

    private static void print(String msg) {
    }


    /**
     * urlDownloadEpub polls isCancel and isPause before each chunk and passes raw byte counts to
     * update.
     */
    public interface EpubListener {
        void update(String url, int doneSize, int maxSize);

        void updateUnzip(int doneSize);

        boolean isPause();

        boolean isCancel();
    }

    /**
     * urlDownloadMedia uses it like EpubListener, without an unzip callback.
     */
    public interface MediaListener {
        void update(String url, int doneSize, int maxSize);

        boolean isPause();

        boolean isCancel();
    }


    /**
     * Uses the external cache only when storage is mounted and checkOrRebaseAppExtCacheDir finds
     * or creates the folder; otherwise it uses the internal cache. The folder named storageDirName
     * is not created, and the path has no trailing separator.
     */
    public static String getAppCacheStorageDir(Context context, String storageDirName) {
        String filesDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (checkOrRebaseAppExtCacheDir(context)) {
                filesDir = context.getExternalCacheDir().getPath() + File.separator + storageDirName;
            } else {
                filesDir = context.getCacheDir().getPath() + File.separator + storageDirName;
            }
        } else {
            filesDir = context.getCacheDir().getPath() + File.separator + storageDirName;
        }
        return filesDir;
    }

    /**
     * 如果发现应用对应的外部缓存目录不存在，则动态创建此目录
     */
    public static boolean checkOrRebaseAppExtCacheDir(Context context) {
        // Builds the Android/data/<package>/cache path under the external root by hand. Returns
        // false when storage is not mounted or mkdirs fails.
        String dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android"
                    + File.separator + "data" + File.separator + context.getPackageName()
                    + File.separator + "cache";
        }
        if (dir != null) {
            File file = new File(dir);
            if (file.exists()) {
                return true;
            } else {
                // Runs before mkdirs on each miss. exec only starts the process and does not wait,
                // so mkdirs may run before the chmod ends.
                getPermissionForAppExtCacheDir(context);
                if (file.mkdirs()) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public static void getPermissionForAppExtCacheDir(Context context) {
        // One command line naming four folders, each path ending before the space written inside
        // the next literal: Android, Android/data, Android/data/<package>, and that folder's
        // cache.
        String cmd = "chmod 777 " + Environment.getExternalStorageDirectory().getPath()
                + File.separator + "Android " + Environment.getExternalStorageDirectory().getPath()
                + File.separator + "Android" + File.separator + "data " + Environment.getExternalStorageDirectory().getPath()
                + File.separator + "Android" + File.separator + "data"
                + File.separator + context.getPackageName() + " " + Environment.getExternalStorageDirectory().getPath()
                + File.separator + "Android" + File.separator + "data"
                + File.separator + context.getPackageName() + File.separator + "cache";
        Runtime rt = Runtime.getRuntime();
        try {
            // Runtime.exec(String) splits the command on whitespace, so each path must be free of
            // spaces to stay one argument. The process output and exit code are not read.
            rt.exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存文件路径
     * <p/>
     * 外部存储未挂载且可移除时返回null并提示空间不够
     */
    @SuppressLint("NewApi")
    public static String getDiskCacheDir(final Context context) {
        // The internal cache is chosen when external storage is mounted or cannot be removed; only
        // removable, unmounted storage leaves it null. The returned path ends with a separator.
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir != null)
            return cacheDir.getPath() + File.separator;

        // The toast is posted to the main looper so it can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Toast needs a Looper on the thread that shows it, so it is shown on the main
                // thread.
                Toast.makeText(context, "可用空间不够，请清理下您的设备.", Toast.LENGTH_LONG).show();
            }
        });

        return null;
    }

    /**
     * 获取应用私有文件目录路径
     */
    @SuppressLint("NewApi")
    public static String getDiskFilesDir(final Context context) {
        // Whatever the storage state, this returns the internal files folder with a trailing
        // separator. It gives null and a toast only if getFilesDir returns null.
        File cacheDir = null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            cacheDir = context.getFilesDir();
        } else {
            cacheDir = context.getFilesDir();
        }
        if (cacheDir != null)
            return cacheDir.getPath() + File.separator;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepares a Looper on the new thread before showing the toast, and loop() then
                // keeps that thread running.
                Looper.prepare();
                Toast.makeText(context, "可用空间不够，请清理下您的设备.", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }).start();

        return null;
    }

    /**
     * 任务管理，判断任务是否存在
     */
    public int isTaskExsit(String mFid) {
        // Linear search by bookId that returns the first match's index, or -1. Any exception, such
        // as an element with a null bookId, is printed and also gives -1.
        try {
            for (int i = 0; i < taskList.size(); i++) {
                BookModel mTask = taskList.get(i);
                if (mTask.bookId.equals(mFid)) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 任务管理，将任务置顶
     */
    public void putTaskTop(int position) {
        // Moves one task to the front and shifts the ones before it back; for example [A, B, C]
        // with position 2 becomes [C, A, B]. An out-of-range position is printed and leaves the
        // list as it was.
        try {
            BookModel mTask = taskList.get(position);
            taskList.remove(position);
            taskList.add(0, mTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
