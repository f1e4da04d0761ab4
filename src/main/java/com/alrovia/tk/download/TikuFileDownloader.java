/*
 * Downloads question-bank packages into a per-question directory and resumes interrupted transfers
 * with an HTTP Range request, starting from the byte count kept in a database service. Callers
 * register a bean and directory with setBeanAndPath, then call download. Each URL gets a
 * DownloadModel in downloadMap holding its listener and pause flag, and the transfer runs as a
 * task on a shared task manager. That task probes the size with a plain GET, preallocates the
 * file, records size and offset, then streams from the saved offset, reporting each chunk through
 * update. pause and deleteFile act on the same map the running task polls; static helpers choose
 * cache and files directories.
 */
package com.alrovia.tk.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 题库下载
 * */
public class TikuFileDownloader {

    protected static final String TAG = "FileDownloader";
    
	/**
	 * Holds the single instance; createFileDownloader builds it on the first call, and later calls
	 * return it and ignore their context argument.
	 */
	private static TikuFileDownloader mFileDownloader;
	
	public static TikuFileDownloader createFileDownloader(Context context){
		if (mFileDownloader == null) {
			mFileDownloader = new TikuFileDownloader(context);
		}
		return mFileDownloader;
	}
	
	/**
	 * Errors from closing the database are printed and swallowed, and the singleton reference
	 * stays in place.
	 */
	public void closeFileDownloader(){
		try {
			if (mDBFileService != null) {
				mDBFileService.closeDB();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private DBFileService mDBFileService;
    
	/**
	 * 正在进行的下载任务，以url为键
	 */
	private HashMap<String, DownloadModel> downloadMap;
	/**
	 * Keyed by question id; the download task reads the bean here to store the probed total size,
	 * so setBeanAndPath must run for that question before download.
	 */
	private HashMap<String, OffLineTikuBean> tikuBeanMap;
	private HashMap<String, String> pathMap;
	private DownloadTikuHelper helper;
	
	public TikuFileDownloader(Context context) {
		mDBFileService = new DBFileService(context);
		downloadMap = new HashMap<String, DownloadModel>();
		tikuBeanMap = new HashMap<String, OffLineTikuBean>();
		pathMap = new HashMap<String, String>();
		helper = DownloadTikuHelper.getInstance(context);
	}
	
	public void setBeanAndPath(OffLineTikuBean bean, String path){
		pathMap.put(bean.getQuestionID(), path);
		tikuBeanMap.put(bean.getQuestionID(), bean);
	}
	
	/**
	 * The directory registered for the id plus a trailing slash; with nothing registered the
	 * result is the text null followed by a slash.
	 */
	public String mLocalDataPath(String questionId){
		return pathMap.get(questionId) + "/";
	}

	/**
	 * Download
	 * <p/>
	 * if file not download complete,call update DownloadListener
	 * <p/>
	 * otherwise call finish DownloadListerner
	 *
	 * @param savePath file name under the question's data directory
	 * @param listener Download listener
	 */
	public void download(final Context context, final String questionId, final String url, final String savePath, DownloadListener listener, final boolean startFlag) {
		// The first call for a URL registers a model and queues a task; while an entry exists, a
		// repeat call only swaps the listener and queues nothing.
		if (downloadMap.get(url) == null) {
			DownloadModel model = new DownloadModel(listener, false);
			downloadMap.put(url, model);
		} else {
			setDownloadListener(url, listener);
			try {
				int[] results = mDBFileService.getLength(url);
				// Index 0 is treated as bytes downloaded and index 1 as total size, so a stored
				// pair such as 500 and 500 reports onFinish again without any network traffic.
				if (results[0] == results[1] && results[0] > 0) {
					if (downloadMap.get(url).getListener() != null) {
						downloadMap.get(url).getListener().onFinish();
					}
				}
				return;
			} catch (final Exception e) {
				e.printStackTrace();
				return;
			}
		}

		TaskManagerFactory.createTikuDownloadTaskManager().addTask(new ITask() {
			
			@Override
            public void execute() {
                try {
                	Logger.d("题库整包下载", "下载线程启动了");

                    //判断是网络连接
					if (!HttpUtil.checkNet(context)) {
						throw new RuntimeException("no net");
					}
                    
                    File fileDir = new File(mLocalDataPath(questionId));
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}

                    File saveFile = new File(fileDir, savePath);
                    int[] data = mDBFileService.getLength(url);
					// A complete file reports its full size and returns at once; the map entry is
					// left in place, so later download calls for this URL take the early branch.
					if (saveFile.exists() && data[1] > 0 && data[0] == data[1]) {
                        update(url, data[0], data[1]);
                        return;
                    }
					int downloadedSize = data[0];
					// A missing file restarts at zero even if the database still holds an offset.
					if (!saveFile.exists()) {
						downloadedSize = 0;
					}
					Logger.d("题库整包下载", "获取已下载文件长度:" + downloadedSize);
					int size = data[1];
					// Probes with a non-Range GET when the file is missing or no size is stored,
					// taking Content-Length as the total; these 10 second timeouts replace the 5
					// second connect timeout set when the connection is built.
					if (!saveFile.exists() || size == 0) {
						Logger.d("题库整包下载", "连接服务器文件。。。");
						// 第一次访问资源，从服务器获取文件大小
						HttpURLConnection connection = getHttpUrlConnection(url, downloadedSize, size, false);
						connection.setConnectTimeout(10000);
						connection.setReadTimeout(10000);

						printResponseHeader(connection, url);

						int responseCode = connection.getResponseCode();
						size = connection.getContentLength();

						if (responseCode == 200) {
							connection.getInputStream().close();
						}
						connection.disconnect();

						if (responseCode == 200) {
							Logger.d("题库整包下载", "获取文件大小:" + size);

							// A size of zero or less is an error only when a listener is set;
							// otherwise size stays at, for example, -1, and the transfer below is
							// skipped.
							if (size <= 0 && downloadMap.get(url).getListener() != null) {
								throw new RuntimeException("Unkown file size:" + size);
							}

							// The total is stored on the bean as text and persisted through the
							// helper.
							tikuBeanMap.get(questionId).setAllProgress(""+size);

							//保存题库大小
							helper.updateTikuStateAndProgress(tikuBeanMap.get(questionId));

						} else if (downloadMap.get(url).getListener() != null) {
							throw new RuntimeException("server no response:" + responseCode);
						}

						// Preallocates the file to the full size so the later seek to the saved
						// offset lands inside it.
						RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
						try {
							if (size > 0) {
								randOut.setLength(size);
							}
						} finally {
							randOut.close();
						}
					}

					// Stores size and offset before streaming, so a later run resumes from this
					// point.
					mDBFileService.save(url, size, downloadedSize);

					// With startFlag false the entry is flagged paused, so the loop below stops
					// before writing its first chunk, while file and database record are already
					// prepared.
					if (!startFlag) {
						pause(url);
					} else {
                        // 线程停止标志位
                        if (downloadMap.get(url) != null){
                            downloadMap.get(url).setPause(false);
                        }
					}

					if (downloadedSize < size) {

						Logger.d("题库整包下载", "下载正式开始:" + downloadedSize+"/"+size);

						HttpURLConnection connection = null;
						RandomAccessFile randOut   = null;
						try {
							// Requests bytes=offset- so the server sends only the rest; with
							// 1048576 bytes saved the body starts at that byte.
							connection = getHttpUrlConnection(url, downloadedSize, size, true);
							InputStream inStream = connection.getInputStream();
							byte[] buffer = new byte[4096];
							int offset;
							print("start download from position " + downloadedSize);

							// Mode rwd makes every write reach storage synchronously, so the
							// offset saved by update matches what is on disk.
							randOut = new RandomAccessFile(saveFile, "rwd");

							// 设置开始写文件的位置
							randOut.seek(downloadedSize);
							// For each chunk of up to 4096 bytes: check the network, stop if the
							// entry was paused or removed, write, advance the offset, and report
							// it to listener and database.
							while ((offset = inStream.read(buffer, 0, 4096)) != -1) {
								if (!HttpUtil.checkNet(context)) {
									throw new RuntimeException("no net");
								}
								if (downloadMap.get(url) == null || downloadMap.get(url).isPause()) {
									break;
								}
								randOut.write(buffer, 0, offset);
								downloadedSize += offset;
								update(url, downloadedSize, size);
							}

							// onFinish fires only when the count equals size exactly; a paused
							// loop leaves its offset in the database for resumption.
							if (downloadedSize == size && downloadMap.get(url).getListener() != null) {
								downloadMap.get(url).getListener().onFinish();
							}

							print("download finish");
						} catch (Exception e) {
							e.printStackTrace();
							if (downloadMap.get(url).getListener() != null) {
								downloadMap.get(url).getListener().onException(e);
								downloadMap.remove(url);
							}
						} finally {
							if (randOut != null) {
								try {
									randOut.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (connection != null) {
								try {
									connection.getInputStream().close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								connection.disconnect();
							}
							try {
								// The entry is always removed once streaming ends, so the next
								// download call for the URL queues a fresh task that resumes from
								// the stored offset.
								downloadMap.remove(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {

						// Reached when nothing is left to fetch, such as an offset already equal
						// to the size or an unknown size of -1.
						Logger.e("题库整包下载", "下载未进行:" + downloadedSize+"/"+size);

						if (downloadMap.get(url).getListener() != null) {
							downloadMap.get(url).getListener().onFinish();
						}

					}

                } catch (Exception e) {
                    e.printStackTrace();
                    // The null check is needed because an inner handler may already have removed
                    // the entry.
                    if (downloadMap.get(url) != null && downloadMap.get(url).getListener() != null) {
                        downloadMap.get(url).getListener().onException(e);
                        downloadMap.remove(url);
                    }
                }
            }
            
            @Override
            public void onTaskNumChanged(int tasknum) {
            }
        });
	}

	/**
	 * Only sets the flag; a running loop sees it at its next chunk and stops without reporting
	 * finish.
	 */
	public void pause(final String url) {
		if (downloadMap.get(url) != null) {
			downloadMap.get(url).setPause(true);
		}
	}

	/**
	 * 设置download监听对象
	 */
	public void setDownloadListener(String url, DownloadListener listerner) {
		if (downloadMap.get(url) != null) {
			downloadMap.get(url).setListener(listerner);
		}
	}

	/**
	 * Removing the entry makes a running loop stop at its next chunk; the database record is
	 * deleted and the file on disk is left alone.
	 */
	public void deleteFile(String url) {
		downloadMap.remove(url);
		mDBFileService.delete(url);
	}

	/**
	 * 获取HttpURLConnection连接对象
	 *
	 * @param downloadUrl    Http url
	 * @param downloadedSize start position of the Range header
	 * @param isPartial      whether to request a Range
	 * @return HttpURLConnection
	 */
	private HttpURLConnection getHttpUrlConnection(String downloadUrl, int downloadedSize, int size, boolean isPartial) {
		// Only builds the request; the connection opens on getResponseCode or getInputStream. A
		// malformed URL is reported to the listener and null is returned, so the caller then fails
		// into its own catch.
		try {
			URL url = new URL(downloadUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setRequestMethod("GET");
			con.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			con.setRequestProperty("Accept-Language", "zh-CN");
			con.setRequestProperty("Referer", downloadUrl);
			con.setRequestProperty("Charset", "UTF-8");
			if (isPartial) {
				con.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
			}
			con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			con.setRequestProperty("Connection", "Keep-Alive");
			return con;
		} catch (Exception e) {
            e.printStackTrace();
            if (downloadMap.get(downloadUrl).getListener() != null) {
                downloadMap.get(downloadUrl).getListener().onException(e);
                downloadMap.remove(downloadUrl);
            }
        }
        return null;
	}

	/**
	 * 实时更新文件的下载长度
	 */
	private void update(String url, int downloadedSize, int range) {
		// Runs once per chunk, notifying the listener before writing the new offset to the
		// database.
		if (downloadMap.get(url) != null){
		    if(downloadMap.get(url).getListener() != null) {
		        downloadMap.get(url).getListener().onDownloadSize(downloadedSize);
		    }
		}
	    mDBFileService.update(url, downloadedSize);
	}

	/**
	 * 获取Http响应头字段
	 */
	private static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
		// A LinkedHashMap keeps server order; repeated keys overwrite earlier values.
		Map<String, String> header = new LinkedHashMap<String, String>();
		// Index 0 is the status line with a null key; the loop ends at the first index with no
		// value.
		for (int i = 0; ; i++) {
			String mine = http.getHeaderField(i);
			if (mine == null) break;
			header.put(http.getHeaderFieldKey(i), mine);
		}
		return header;
	}

	/**
	 * 打印Http头字段
	 */
	private static void printResponseHeader(HttpURLConnection http, String url) {
		Map<String, String> header = getHttpResponseHeader(http);
		for (Map.Entry<String, String> entry : header.entrySet()) {
			// The status line has no key, so it is printed without a prefix.
			String key = entry.getKey() != null ? entry.getKey() + ":" : "";
			print(url + "------ ---" + key + entry.getValue());
		}
	}

	/**
	 * The body is empty, so messages passed here are discarded.
	 */
	private static void print(String msg) {
	}

	/**
	 * 获取SD卡Cache目录，如果不存在就创建
	 */
	public static String getAppCacheStorageDir(Context context, String dirName) {
		String cacheRoot;
		String state = Environment.getExternalStorageState();
		// Uses the external cache directory when storage is mounted and the directory exists or
		// can be created, otherwise the internal cache; dirName is appended but not created.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (checkOrRebaseAppExtCacheDir(context)) {
				cacheRoot = context.getExternalCacheDir().getPath();
			} else {
				cacheRoot = context.getCacheDir().getPath();// internal
			}
		} else {
			cacheRoot = context.getCacheDir().getPath();
		}

		return cacheRoot + File.separator + dirName;
	}

	/**
	 * 创建SD卡Cache目录
	 */
	public static boolean checkOrRebaseAppExtCacheDir(Context context) {
		boolean result = false;
		String extCachePath = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Builds the path Android/data/<package>/cache under external storage; it stays null
			// when storage is not mounted, and then the method returns false.
			extCachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "cache";
		}

		if (extCachePath != null) {
			File targetDir = new File(extCachePath);
			if (!targetDir.exists()) {
				// For a missing directory, permissions on the parent levels are changed first,
				// then the result reflects whether mkdirs succeeded.
				getPermissionForAppExtCacheDir(context);
				result = targetDir.mkdirs();
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 给用户授权SD卡Cache路径读写权限
	 */
	public static void getPermissionForAppExtCacheDir(Context context) {
		// Builds one chmod 777 command over four directories, from Android down to the package
		// cache directory, separated by spaces.
		StringBuilder chmodCmd = new StringBuilder();
		chmodCmd.append("chmod ");
		chmodCmd.append("777 ");
		chmodCmd.append(Environment.getExternalStorageDirectory().getPath());
		chmodCmd.append(File.separator + "Android" + " ");
		chmodCmd.append(Environment.getExternalStorageDirectory().getPath());
		chmodCmd.append(File.separator + "Android" + File.separator + "data" + " ");
		chmodCmd.append(Environment.getExternalStorageDirectory().getPath());
		chmodCmd.append(File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName() + " ");
		chmodCmd.append(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "cache");

		Runtime runtime = Runtime.getRuntime();
		try {
			// The process is started but not waited for, so mkdirs in the caller may run before
			// chmod finishes.
			runtime.exec(chmodCmd.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取缓存目录
	 */
	@SuppressLint("NewApi")
	public static String getDiskCacheDir(final Context context) {
		File cacheDir = null;
		// The cache directory is chosen only when external storage is mounted or not removable;
		// otherwise null is returned and a storage-full toast is posted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cacheDir = context.getCacheDir();
		}
		if (cacheDir != null) {
			return cacheDir.getPath() + File.separator;
		} else {
			// 获取SD卡容量不足
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The toast is shown on the main Looper, so this thread ends after posting it.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "可用空间不够，请清理下您的设备.", Toast.LENGTH_LONG).show();
						}
					});
				}
			}).start();
			return null;
		}
	}

	/**
	 * 获取文件目录
	 */
	@SuppressLint("NewApi")
	public static String getDiskFilesDir(final Context context) {
		File filesDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			filesDir = context.getFilesDir();
		} else {
			filesDir = context.getFilesDir();
		}
		// Both branches above use the internal files directory, so the null branch is reached only
		// if getFilesDir returns null.
		if (filesDir != null) {
			return filesDir.getPath() + File.separator;
		} else {
			// 获取SD卡容量不足
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The background thread needs its own Looper for the toast, and Looper.loop
					// keeps that thread running afterwards.
					Looper.prepare();
					Toast.makeText(context, "可用空间不够，请清理下您的设备.", Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}).start();
			return null;
		}
	}
}
