/*
 * Queues videos by id and downloads them one at a time into a private "videos" directory as
 * "<id>.vsc" files. addVideoDownload and addVideoDownloadAll fill an insertion-ordered map, and
 * when nothing is current they queue one task on the video task manager. That task takes the first
 * entry, resolves its download URL, downloads it, removes it and calls itself for the next entry.
 * downloadMap, tempDown, netState and downState are shared between callers, the network receiver
 * and the running task. pauseVideoDownload and stopAllDownload work by emptying that shared state,
 * and listener callbacks plus content-provider notifications report progress, completion and
 * failures.
 */
package com.alrovia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.school.utils.StorageUtil;
import com.alrovia.bean.ChildEntity;
import com.alrovia.bean.GroupEntity;
import com.alrovia.bean.VideoBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.net.HttpUtil;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoDownload {
	/**
	 * Insertion order makes the first entry the next one to download; the synchronized wrapper
	 * lets callers and the download task touch it concurrently.
	 */
	private Map<String, VideoBean> downloadMap = Collections.synchronizedMap(new LinkedHashMap<String, VideoBean>());
	private static VideoDownload mDownload;
	/**
	 * Entry currently being downloaded; null means no download loop is active, which is the
	 * condition addVideoDownload checks before starting a new task.
	 */
	private volatile Map.Entry<String, VideoBean> tempDown;
	private File videoPathDir;
	VideoDownloadListener listener;
	/**
	 * Network level captured when a download loop starts (0 none, 1 mobile, 2 wifi); the loop
	 * stops or pauses once netState falls below it, e.g. started on wifi (2) and now on mobile
	 * (1).
	 */
	private volatile int downState;
	/**
	 * Current network level on the same 0/1/2 scale, rewritten by NetChangeReceiver and by
	 * addVideoDownload.
	 */
	private volatile int netState;
	private String bookId;
	NetChangeReceiver mNetChangeReceiver;

	class NetChangeReceiver extends BroadcastReceiver {
		public void onReceive(Context paramContext, Intent paramIntent) {
			try {
				ConnectivityManager manager = (ConnectivityManager) paramContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = manager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Wifi is tested first, so when both networks report connected the level is 2.
				if ((wifiNetInfo != null) && (wifiNetInfo.isConnected())) {
					netState = 2;
				} else if ((mobNetInfo != null) && (mobNetInfo.isConnected())) {
					netState = 1;
				} else {
					netState = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lazily created without synchronization; the first context passed fixes the directory and the
	 * receiver registration.
	 */
	public static VideoDownload getInstance(Context context) {
		if (mDownload == null) {
			mDownload = new VideoDownload(context);
		}
		return mDownload;
	}

	public VideoDownload(Context context) {
		videoPathDir = new File(context.getFilesDir(), "videos");
		if (!videoPathDir.exists()) {
			// A .nomedia marker is created so media scanners skip the video files.
			if (videoPathDir.mkdirs()) {
				try {
					new File(videoPathDir, ".nomedia").createNewFile();
				} catch (Exception e2) {
					Logger.e("", "nomedia文件创建失败");
				}
			} else {
				Logger.e("", "创建私有目录失败");
				// If the private directory cannot be made, the book directory from StorageUtil is
				// used instead.
				videoPathDir = new File(StorageUtil.getBookDirectory(context),
						"videos");
				if (!videoPathDir.exists()) {
					videoPathDir.mkdirs();
					try {
						new File(videoPathDir, ".nomedia").createNewFile();
					} catch (Exception e2) {
						Logger.e("", "nomedia文件创建失败");
					}
				}
			}
		}
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mNetChangeReceiver = new NetChangeReceiver();
		// Registers on the given context so every connectivity broadcast updates netState.
		context.registerReceiver(mNetChangeReceiver, localIntentFilter);
	}

	public void setDownloadBook(String bookId) {
		// Switching to a different book empties the queue and clears video tasks; repeating the
		// same id does nothing.
		if (!bookId.equals(this.bookId)) {
			this.bookId = bookId;
			stopAllDownload();
		}
	}

	/***
	 * 添加监听器
	 * 
	 * @param listener
	 */
	void addDownloadListener(Activity context, VideoDownloadListener listener) {
		// Only one listener is held; each call replaces the previous one.
		this.listener = listener;
	}

	public int getDownloadState(Activity context, VideoBean vb) {
		int state = 0;// 未下载
		try {
			// A queued id reports 1 even if its file is already complete, because the map is
			// checked first.
			if (downloadMap.containsKey(vb.getId())) {
				state = 1;// 正在下载
			} else {
				String loaclPath = getDownloadVideo(context, vb.getId());
				if (!TextUtils.isEmpty(loaclPath)) {
					state = 2;// 已经下载
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/*****
	 * 是否下载
	 * 
	 * @param videoId
	 * @return
	 */
	public String getDownloadVideo(Activity context, String videoId) {
		if (TextUtils.isEmpty(videoId)) {
			return null;
		}
		// Same "<dir>/<id>.vsc" path convention used by the download loop and deleteVideoDownload.
		String savePath = videoPathDir.getAbsolutePath() + "/" + videoId + ".vsc";
		if (FileDownloader.createFileDownloader(context).isFileDownloadComple(
				context, videoId, savePath)) {
			return savePath;
		}
		return null;
	}

	/*****
	 * 下载进度
	 * 
	 * @param vb
	 * @return
	 */
	public int getDownloadPercent(Activity context, VideoBean vb) {
		int per = 0;
		try {
			int[] lengs = FileDownloader.createFileDownloader(context)
					.getDownloadLength(vb.getId());
			// lengs[0] is bytes done and lengs[1] the total; a non-positive total yields 0.
			if (lengs[1] <= 0) {
				return per;
			}
			// Rounded up, e.g. 3 of 7 gives ceil(42.86) = 43.
			per = (int) Math.ceil(100d * lengs[0] / lengs[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return per;
	}

	public void addVideoDownload(final Activity mContext, VideoBean vb) {
		// A duplicate id keeps its original queue position.
		if (!downloadMap.containsKey(vb.getId())) {
			downloadMap.put(vb.getId(), vb);
		}
		if (tempDown == null) {
			if (HttpUtil.isWifi(mContext)) {
				netState = 2;
			} else if (HttpUtil.checkNet(mContext)) {
				netState = 1;
			} else {
				netState = 0;
			}
			downState = netState;
			// Old video tasks are cleared before one new task is added; taskCode is compared
			// through codeChange before each item and in isCancel.
			TaskManagerFactory.clearVideoTask();
			final int taskCode = TaskManagerFactory.createVideoTaskManager().hashCode();
			TaskManagerFactory.createVideoTaskManager().addTask(
					new ITask() {
						
						@Override
						public void onTaskNumChanged(int num) {
						}
						
						@Override
						public void execute() {
							downloadSingleVideo();
						}
						
						// Recursion drives the queue: after each success or failure the method
						// calls itself until the map is empty or a stop condition returns.
						private void downloadSingleVideo() {
							try {
								if (TaskManagerFactory.createVideoTaskManager()
										.codeChange(taskCode)) {
									return;
								}
								if (videoPathDir == null) {
									stopAllDownload();
									if (listener != null) {
										listener.onError("SD卡不存在，请检查");
									}
									mContext.getContentResolver()
											.notifyChange(
													MyContentProvider
															.getUri("sc_video_down"),
													null);
									return;
								}
								// If the network dropped below the level seen at start, the whole
								// queue is discarded rather than paused.
								if (netState < downState) {
									stopAllDownload();
									return;
								}
								if (downloadMap.size() <= 0) {
									return;
								}
								// 判断剩余空间，无SD卡时同样提示
								boolean lowSpace = true;
								if (ToolsUtil.ExistSDCard()) {
									double total = ToolsUtil.getSDFreeSize();
									lowSpace = (100d * total / ToolsUtil.getSDAllSize()) < 10d;
								}
								if (lowSpace) {
									if (listener != null) {
										listener.onWarn("手机剩余空间不足10%，请及时清理");
									}
								}
								ArrayList<Map.Entry<String, VideoBean>> entryList = new ArrayList<Map.Entry<String, VideoBean>>(
										downloadMap.entrySet());
								// Takes the oldest entry still queued.
								tempDown = entryList.get(0);
								final String downKey = tempDown.getKey();
								String downUrl = tempDown.getValue()
										.getVideoUrl();
								// A "_v2" suffix on the stored video URL selects which safe-URL
								// request is made.
								boolean isv2 = downUrl.endsWith("_v2");
								String url = ParserJson.getDownloadPath(NetUtil
										.GetChapVideoSafeUrl(mContext, downKey,
												isv2));
								// A failed URL lookup reports the id, drops it and moves on to the
								// next entry.
								if (TextUtils.isEmpty(url)) {// 获取服务器地址失败
									if (listener != null) {
										listener.onFalse(downKey, downKey
												+ ":服务器异常,下载失败");
									}
									mContext.getContentResolver()
											.notifyChange(
													MyContentProvider
															.getUri("sc_video_down"),
													null);
									downloadMap.remove(downKey);
									tempDown = null;
									downloadSingleVideo();// 下载失败
									return;
								}
								FileDownloader.MediaListener mediaListener = new FileDownloader.MediaListener() {

									@Override
									public boolean isCancel() {
										return TaskManagerFactory
												.createVideoTaskManager()
												.codeChange(taskCode);
									}

									@Override
									public boolean isPause() {
										// Removing the id through pauseVideoDownload or
										// stopAllDownload makes the downloader see a pause.
										if (!downloadMap
												.containsKey(downKey)) {
											return true;
										}
										if (netState < downState) {
											return true;
										}
										return false;
									}

									@Override
									public void update(String dId, int finish,
											int total) {
										// E.g. 512 of 2048 bytes gives 25, rounded up like
										// getDownloadPercent.
										double per = 100d * finish
												/ total;
										per = Math.ceil(per);
										if (listener != null) {
											listener.onProgress(dId, (float) per);
										}
										mContext.getContentResolver().notifyChange(
												MyContentProvider
														.getUri("sc_video_down_progress"), null);
									}
								};
								String savePath = videoPathDir
										.getAbsolutePath() + "/" + downKey
										+ ".vsc";
								FileDownloader downLoader = FileDownloader
										.createFileDownloader(mContext);
								// An already complete file skips downloading and goes straight to
								// onFinish.
								if (!downLoader.isFileDownloadComple(mContext,
										downKey, savePath)) {
									// This local array shadows the field: index 0 is success, and
									// when index 1 is true the onFalse message is suppressed.
									boolean[] downState = downLoader
											.downloadMedia(mContext, downKey,
													url, savePath,
													mediaListener);
									if (!downState[0]) {// 下载失败
										downloadMap.remove(downKey);
										tempDown = null;
										if (listener != null
												&& !downState[1]) {
											listener.onFalse(downKey, downKey
													+ "文件下载失败");
										}
										mContext.getContentResolver()
												.notifyChange(
														MyContentProvider
																.getUri("sc_video_down"),
														null);// 下载失败
										downloadSingleVideo();
										return;
									}
								}
								if (listener != null) {
									listener.onFinish(downKey, savePath);
								}
								mContext.getContentResolver().notifyChange(
										MyContentProvider
												.getUri("sc_video_down"), null);
								// Removed only after listeners are told, then the next entry
								// starts.
								downloadMap.remove(downKey);
								tempDown = null;
								downloadSingleVideo();// 下载
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
		}
	}
// 将未下载的视频批量加入下载队列
	public void addVideoDownloadAll(Activity context, ArrayList<VideoBean> list) {
		for (int i = 0; i < list.size(); i++) {
			VideoBean vb = list.get(i);
			// Skips empty ids, ids already queued and videos whose file is already complete.
			if (TextUtils.isEmpty(vb.getId())
					|| downloadMap.containsKey(vb.getId())) {
				continue;
			}
			if (!TextUtils.isEmpty(getDownloadVideo(context, vb.getId()))) {
				continue;
			}
			downloadMap.put(vb.getId(), vb);
		}
		// Starts the loop only when none is running, using the first queued bean.
		if (tempDown == null) {
			ArrayList<Map.Entry<String, VideoBean>> entryList = new ArrayList<Map.Entry<String, VideoBean>>(
					downloadMap.entrySet());
			if (entryList.size() > 0) {
				addVideoDownload(context, entryList.get(0).getValue());// 下载
			}
		}
	}

	public void stopAllDownload(String bookId) {
		// Stops only when the id matches the current book.
		if (bookId.equals(this.bookId)) {
			stopAllDownload();
		}
	}

	// 暂停下载，删除所有任务
	public void stopAllDownload() {
		try {
			// Clearing the map makes isPause true for the running download and ends the loop at
			// its next check.
			downloadMap.clear();
			tempDown = null;
			TaskManagerFactory.clearVideoTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteVideoDownload(Activity mContext, VideoBean vb) {
		try {
			// Removes the .vsc file, then the downloader's own record for that id.
			File file = new File(videoPathDir.getAbsolutePath() + "/" + vb.getId()
					+ ".vsc");
			if (file.exists()) {
				file.delete();
			} 
			FileDownloader.createFileDownloader(mContext).deleteFile(vb.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void deleteAllVideoDownloadList(final Activity mContext, final ArrayList<VideoBean> vedioList) {
		// Runs on a new thread so many file deletions do not block the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (VideoBean video : vedioList) {
						if (TextUtils.isEmpty(video.getId())) {
							continue;
						}
						deleteVideoDownload(mContext, video);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void deleteAllVideoDownloadNew(final Activity mContext, final String bookId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Walks every group and child of the stored book, deleting both old-style
					// video lists and single newVideo entries.
					for (GroupEntity g : SharedUtil.getQtBookNew(mContext, bookId).groups) {
						for (ChildEntity c : g.children) {
							if(c.videoBean != null){
								for (VideoBean video : c.videoBean.getVedios()) {
									deleteVideoDownload(mContext, video);
								}
							}
							if(c.newVideo != null){
								String videoId = JsonUtil.getObjValue(c.newVideo, "id", "");
								String videoUrl = JsonUtil.getObjValue(c.newVideo, "videoType", "");
								// deleteVideoDownload only uses the id, so the built URL does not
								// affect which file is deleted.
								VideoBean bean = new VideoBean();
								bean.setId(videoId);
								bean.setVideoUrl(videoId+"_"+videoUrl);
								deleteVideoDownload(mContext, bean);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void pauseVideoDownload(Activity mContext, VideoBean vb) {
		try {
			// Removing the id pauses it if it is the current download; the partial file is kept.
			if (downloadMap.containsKey(vb.getId())) {
				downloadMap.remove(vb.getId());
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks from the download loop: onError when there is no directory, onWarn for low space,
	 * onFalse for a failed video.
	 */
	public interface VideoDownloadListener {
		public void onProgress(String id, float per);

		public void onError(String mess);

		public void onWarn(String mess);

		public void onFinish(String id, String savePath);

		public void onFalse(String id, String mess);
	}
}
