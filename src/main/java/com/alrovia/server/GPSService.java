/*
 * Runs as a started Android service whose 30-second repeating timer drives every background chore
 * here, with the counter n choosing which chores run on each tick. Every 100th tick it uploads the
 * local log file and checks the server for a new APK and a new theme package. Every tick it keeps
 * JPush running and aliased to the stored user. Even ticks then check the server's push token for
 * the user, and odd ticks resend one saved study-history record. Download progress for the APK is
 * kept in SharedUtil's app state, where "0" is reset and "2" means the file passed its MD5 check.
 */
package com.alrovia.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.school.utils.StorageUtil;
import com.alrovia.SCApplication;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.bean.ThemeBean;
import com.alrovia.downloder.DownloadListener;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.jpush.TagAliasOperatorHelper;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GPSService extends Service {
	String TAG = "com.alrovia.server.GPSService";
	Context mContext;
	private Timer timer;
	private TimerTask task;
	/**
	 * Both the first delay and the period of the timer, in milliseconds.
	 */
	private int time = 30 * 1000;
	/**
	 * Highest size reported by the APK download listener; reset to 0 before each new download.
	 */
	private int current_down = 0;
	private int timelimite = 10 * 60000;
	private static long lasttime = 0;
	/**
	 * Starts at -1 so that the first tick increments it to 0, which satisfies both n % 100 == 0
	 * and n % 2 == 0.
	 */
	private int n = -1;

	/**
	 * mContext is set on every start, but the null check means repeated start commands reuse the
	 * existing timer instead of stacking more; START_STICKY asks the system to restart the service
	 * after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this;
		Logger.i(TAG, "GPSService启动");
		if (null == timer || null == task) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					// With a 30-second period, n % 100 == 0 occurs once every 50 minutes,
					// beginning with the very first tick.
					n++;
					if (n % 100 == 0) {
						try {
							File file = new File(ToolsUtil.PATH_LOG,
									"scebooklog.txt");
							if (file.exists()) {
								// Reading and uploading happen on a new thread, so this tick goes
								// straight on to the version and theme checks without waiting for
								// them.
								new Thread(new Runnable() {

									@Override
									public void run() {
										FileInputStream fileInputStream = null;
										try {
											fileInputStream = new FileInputStream(
													file);
											// The buffer is sized from available() and filled by a
											// single read call.
											byte[] buffer = new byte[fileInputStream
													.available()];
											fileInputStream.read(buffer);
											if (buffer.length > 0) {
												String friendId = SharedUtil
														.getFriendId(mContext);
												if (friendId == null
														|| friendId
																.equals("")) {
													// Used as the uploader id when no user id is stored.
													friendId = "10000";
												}
												String[] results = ParserJson
														.getCreateGroupResult(NetUtil
																.uploadLog(mContext,
																		friendId,
																		buffer));
												fileInputStream.close();
												// The file is deleted only when the parsed reply's
												// first element is "1"; otherwise it stays and is
												// sent again 100 ticks later.
												if (results != null
														&& results[0]
																.equals("1")) {
													file.delete();
												}
											} else {
												fileInputStream.close();
											}
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											if (fileInputStream != null) {
												try {
													fileInputStream.close();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										}
									}
								}).start();
							}
							checkAndDownloadNewVersion();
							checkAndDownloadTheme();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						if (ToolsUtil.isPushOpen(mContext) == 1) {
							String friendId = SharedUtil
									.getFriendId(mContext);
							// The returned registration id is not used here.
							JPushInterface.getRegistrationID(mContext);
							// When push is stopped, this tick only resumes it; the alias check
							// waits for a later tick on which push is running.
							if (JPushInterface.isPushStopped(mContext)) {
								JPushInterface.resumePush(mContext);
							} else {
								// The alias is set only when a user id exists and differs from the
								// stored alias; the same sequence number 2 goes to both the helper
								// and setAlias.
								if (!TextUtils.isEmpty(friendId)
										&& !friendId.equals(SharedUtil
												.getAlias(mContext))) {
									Logger.e("jpush", "设置推送别名");
									TagAliasOperatorHelper
											.getInstance()
											.put(2, friendId);
									JPushInterface
											.setAlias(mContext, 2,
													friendId);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Alternates the two checks, so each runs once a minute: login on even ticks,
					// history on odd ones.
					if (n % 2 == 0) {
						checkUserLogin();
					} else {
						checkLocalHistory();
					}
				}
			};
			timer.schedule(task, time, time);
		}
		return START_STICKY;
	}

	// 补上传历史记录
	private void checkLocalHistory() {
		// Work is queued on the upload task manager instead of being done on the timer thread.
		TaskManagerFactory.createUploadTaskManager().addTask(new ITask() {

			@Override
			public void execute() {
				try {
					final ArrayList<HistoryEntity> hList = SharedUtil
							.getLocalHistory(mContext);
					if (hList != null && hList.size() > 0) {
						HistoryEntity first = null;
						// Takes the first entry with positive progress; entries with percent 0 are
						// passed over and never sent by this method.
						for (HistoryEntity h : hList) {
							if (h != null && h.percent > 0) {
								first = h;
								break;
							}
						}
						final HistoryEntity temp = first;
						// Tourist sessions upload nothing and leave the saved history as it is.
						if (SharedUtil.getTourist(mContext)) {
							return;
						}
						if (temp == null || temp.percent <= 0) {
							return;
						}
						Map<String, String> params = new HashMap<String, String>();
						params.put("userId", temp.userId);
						params.put("bookId", temp.productId);
						params.put("chapId", temp.chapId);
						params.put("chapName", temp.chapName);
						params.put("startTime",
								TimeUtil.dateToString(temp.startTime,
										"yyyy-MM-dd HH:mm:ss"));
						params.put("endTime",
								TimeUtil.dateToString(temp.endTime,
										"yyyy-MM-dd HH:mm:ss"));
						// Rounded half-up to two places, e.g. a percent of 0.4567 is sent as 0.46.
						params.put("useRate",
								""
										+ new BigDecimal(temp.percent).setScale(
												2, BigDecimal.ROUND_HALF_UP)
												.doubleValue());
						params.put("osType", "android");
						params.put("version",
								ToolsUtil.getVersionName(mContext));
						// The request token is the 32-character MD5 of
						// "Add_<userId>_<productId>_<chapId>_scxuexi".
						params.put("token", MD5Util.md5To32("Add_"
								+ temp.userId + "_" + temp.productId + "_"
								+ temp.chapId + "_scxuexi"));
						String url = URL.AddStudyRecord;
						// 视频
						if (temp.productType == 2) {
							url = URL.AddStudyRecordVideo;
							params.put("totalSeconds",
									String.valueOf(temp.total / 1000));
							params.put("processSeconds",
									String.valueOf(temp.progress / 1000));
						}
						// Product type 3 sends total and progress as question and right-answer
						// counts, plus paper fields and the device UUID.
						if (temp.productType == 3) {
							url = URL.AddStudyRecordTk;
							params.put("questionCount",
									String.valueOf(temp.total));
							params.put("rightCount",
									String.valueOf(temp.progress));
							params.put("paperId", temp.chapId);
							params.put("paperName", temp.chapName);
							params.put("doType", temp.mode);
							params.put("pushToken",
									ToolsUtil.getUUID(mContext));
						}
						PostResquest.LogURL("", url, params, "补交学习历史记录");
						// No error listener is given, so a failed request leaves the record saved
						// for a later odd tick.
						SCApplication.mQueue.add(new PostResquest(params,
								Request.Method.POST, url,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										String data = NetUtil
												.JSONTokener(response);
										try {
											JSONObject jsonObject = new JSONObject(
													data);
											if (jsonObject.has("result")
													&& jsonObject
															.getInt("result") == 1) {
												// The list is read again, because entries may have
												// changed while the request was pending. Every entry
												// whose JSON equals the sent one is removed, and i--
												// keeps the index on the element that shifted into
												// the removed slot. Only one record is sent per odd
												// tick, so a backlog drains at one record a minute.
												ArrayList<HistoryEntity> list = SharedUtil
														.getLocalHistory(mContext);
												if (list != null
														&& list.size() > 0) {
													for (int i = 0; i < list
															.size(); i++) {
														HistoryEntity entity = list
																.get(i);
														if (temp.getJson()
																.toString()
																.equals(entity
																		.getJson()
																		.toString())) {
															list.remove(entity);
															i--;
														}
													}
													SharedUtil
															.setLocalHistory(
																	mContext,
																	list);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, null));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTaskNumChanged(int arg0) {
			}
		});
	}

	// 验证登陆置换
	private void checkUserLogin() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			final String userId = SharedUtil.getFriendId(mContext);
			// Skipped with no stored user or in tourist mode, so no request is made.
			if (TextUtils.isEmpty(userId)) {
				return;
			}
			if (SharedUtil.getTourist(mContext)) {
				return;
			}
			params.put("userId", userId);
			// Pads are reported as "androidpad" so the server returns the token for that device
			// class.
			params.put("osType",
					DensityUtil.isPad(this) ? "androidpad" : "android");
			// 取缓存的PushToken
			SCApplication.mQueue.add(new PostResquest(params,
					Request.Method.POST, URL.GetPushToken,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								String data = NetUtil.JSONTokener(response);
								JSONObject jsonObject = new JSONObject(data);
								if (jsonObject.has("pushToken")) {
									String loginToken = jsonObject
											.getString("pushToken");
									String shebei = jsonObject
											.getString("shebei");
									String time = jsonObject.getString("time");
									String mobile = jsonObject
											.getString("mobile");
									String pushToken = ToolsUtil
											.getUUID(mContext);
									String jPushId = SharedUtil
											.getUUID(mContext);
									Logger.e("checkUserLogin", "loginToken:"
											+ loginToken + ";pushToken:"
											+ pushToken + ";isForeground:"
											+ ToolsUtil.isForeground(mContext));
									// The user id is compared again in the reply, since the stored
									// user may have changed while the request was in flight.
									if (userId.equals(SharedUtil
											.getFriendId(mContext))) {
										// The user is taken offline only when the server token
										// matches neither local identifier, the session is not a
										// tourist one and the app is in the foreground. In the
										// background nothing happens, and the check repeats on the
										// next even tick.
										if (!loginToken.equals(pushToken)
												&& !loginToken
														.equals(jPushId)) {
											if (!SharedUtil
													.getTourist(mContext)) {
												if (ToolsUtil
														.isForeground(mContext)) {
													ToolsUtil.userOffLine(
															mContext, shebei,
															time, mobile);
												}
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Both the timer and the task are nulled so that a later onStartCommand passes its null
		// check and builds a fresh pair.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		task = null;
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	// 主题包下载
	private void checkAndDownloadTheme() {
		// Sends an empty POST; only the reply's md5 and url are used.
		HashMap<String, String> parmas = new HashMap<String, String>();
		SCApplication.mQueue.add(new PostResquest(parmas, Request.Method.POST,
				URL.checkTheme, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String file_dir = StorageUtil
									.getDiskFileDir("theme");// 获取路径
							String data = NetUtil.JSONTokener(response);
							ThemeBean newBean = ParserJson.getTheme(data);
							// The cached JSON is read before it is overwritten below, so the
							// comparison is against the previous reply.
							String localJson = SharedUtil.getLocalJson(
									mContext, URL.checkTheme);
							ThemeBean localBean = ParserJson
									.getTheme(localJson);
							// The cache is replaced only by a reply that carries a non-empty md5.
							if (!TextUtils.isEmpty(data)
									&& !TextUtils.isEmpty(newBean.getMd5())) {
								SharedUtil.setLocalJson(mContext,
										URL.checkTheme, data);
							}
							// Downloading is skipped only when the md5 is unchanged and ToolsUtil
							// confirms the file on disk for that url and md5.
							if (!TextUtils.isEmpty(localJson)
									&& newBean.getMd5().equals(
											localBean.getMd5())
									&& ToolsUtil.checkThemeFileDown(mContext,
											newBean.getUrl(), file_dir,
											newBean.getMd5())) {
								Logger.e("checkAndDownloadTheme",
										"主题包下载完毕且Md5无误，无需再下载");
								return;
							}
							// Downloads start only on Wi-Fi. The listener ignores all outcomes, so
							// an unfinished download is caught by the file check on a later round.
							if (HttpUtil.isWifi(mContext)) {
								if (!TextUtils.isEmpty(newBean.getMd5())) {
									ToolsUtil.downloadTheme(mContext,
											newBean.getUrl(), file_dir,
											newBean.getMd5(),
											new DownloadListener() {

												@Override
												public void onFinish() {
												}

												@Override
												public void onException(
														Exception arg0) {
												}

												@Override
												public void onDownloadSize(
														int arg0) {
												}
											});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null));
	}

	private String AddHttp(String head) {
		try {
			if (!head.startsWith("http")) {
				head = "http://" + head;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return head;
	}

	// a > b
	private boolean isNeed(String a, String b) {
		try {
			if (Integer.parseInt(a) > Integer.parseInt(b))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 检测是否有新版本,并启动更新
	 */
	protected void checkAndDownloadNewVersion() {
		try {
			HashMap<String, String> paras = new HashMap<String, String>();
			SCApplication.mQueue.add(new PostResquest(paras,
					Request.Method.POST, URL.checkNewVersion,
					new Response.Listener<String>() {
						public void onResponse(String response) {
							try {
								String data = NetUtil.JSONTokener(response);
								JSONObject jsonObject = new JSONObject(data);
								String status = jsonObject.getString("Status");

								// Any Status other than "1" ends the check with no change to
								// stored state.
								if (status != null && "1".equals(status)) {

									// 安装包的Md5
									String path = jsonObject.getString("path");

									if (path == null) {
										path = "";
									}

									JSONObject dataObject = jsonObject
											.getJSONObject("Data");
									String versionName = dataObject
											.getString("Version");// 最新版本号
									int newVersionCode = Integer
											.parseInt(versionName.replace(".",
													""));// 版本号最后进行字符串截取成int

									String allowVersion = dataObject
											.getString("LowestVersion");

									// 最低允许版本号
									Integer.parseInt(allowVersion
											.replace(".", ""));
									String newVersionUrl = dataObject
											.getString("ApkUrl");
									String VersionInfo = dataObject
											.getString("Memo").replace("|",
													"\n");// 版本更新说明
									int local_version_code = Integer
											.parseInt(ToolsUtil
													.getVersionName(
															GPSService.this)
													.replace(".", ""));
									// A negative compareVersion result means the installed version
									// is older than the server's; otherwise the else branch resets
									// the app state to "0".
									if (ToolsUtil.compareVersion(ToolsUtil.getVersionName(GPSService.this), versionName) < 0) // 当前手机的版本号
																				// <
																				// 最新版本号，则需要更新
									{
										File file = new File(FileDownloader
												.mLocalCachePath(mContext)
												+ "lfina.apk");
										// With no APK file on disk, any paused or partial download
										// for the URL is stopped and removed, and the state goes
										// back to "0".
										if (!file.exists()) {
											FileDownloader
													.createFileDownloader(
															GPSService.this)
													.pause(newVersionUrl);
											FileDownloader
													.createFileDownloader(
															GPSService.this)
													.deleteFile(newVersionUrl);
											SharedUtil.setAppState(mContext,
													"0");
										}
										// A server version that differs from the stored one also
										// discards the old download, so a file for an older
										// release is not resumed.
										if (!SharedUtil
												.getNewVersionCode(mContext)
												.equals(versionName)) {
											FileDownloader
													.createFileDownloader(
															GPSService.this)
													.pause(newVersionUrl);
											FileDownloader
													.createFileDownloader(
															GPSService.this)
													.deleteFile(newVersionUrl);
											SharedUtil.setAppState(mContext,
													"0");
										}
										// Metadata is saved before the Wi-Fi check, so it is
										// current even when the download is put off; path is
										// stored as the expected MD5 of the APK.
										SharedUtil.setNewVersionCode(
												GPSService.this, versionName);
										SharedUtil.setNewVersionUrl(
												GPSService.this, newVersionUrl);
										SharedUtil.setNewVersionInfo(
												GPSService.this, VersionInfo);
										SharedUtil.setAllowVersionCode(
												GPSService.this, allowVersion);
										SharedUtil.setFileMd5(mContext, path);
										if (!HttpUtil.isWifi(mContext))
											return;
										Logger.d("", "下载状态"
												+ SharedUtil
														.getAppState(mContext));
										// A state of "1" skips starting another download.
										if (SharedUtil.getAppState(mContext)
												.equals("1")) {
											return;
										}
										final FileDownloader ftp_download = FileDownloader
												.createFileDownloader(GPSService.this);
										current_down = 0;
										Logger.d("", "开始下载新版本");
										ftp_download
												.downloadWithDir(
														mContext,
														newVersionUrl,
														FileDownloader
																.mLocalCachePath(mContext),
														"lfina.apk",
														new DownloadListener() {
															@Override
															public void onFinish() {
																Logger.i(
																		TAG,
																		"新版本下载完毕，开始校验");
																// The finished file is hashed and compared with the
																// MD5 saved above. A match sets state "2", while a
																// mismatch deletes the file, resets to "0" and runs
																// the whole check again, including a new server
																// request.
																if (MD5Util
																		.checkMd5FromFile(
																				new File(
																						FileDownloader
																								.mLocalCachePath(mContext),
																						"lfina.apk"),
																				SharedUtil
																						.getFileMd5(mContext))) {
																	Logger.i(
																			TAG,
																			"校验通过，等待安装");
																	SharedUtil
																			.setAppState(
																					mContext,
																					"2");
																} else {
																	ftp_download
																			.deleteFile(newVersionUrl);
																	SharedUtil
																			.setAppState(
																					mContext,
																					"0");
																	Logger.e(
																			TAG,
																			"校验失败，删除重新下载");
																	checkAndDownloadNewVersion();
																}
															}

															@Override
															public void onException(
																	Exception arg0) {
																// On an error the download is paused and the state
																// reset to "0", so the next 100-tick round can start
																// it again.
																ftp_download
																		.pause(newVersionUrl);
																SharedUtil
																		.setAppState(
																				mContext,
																				"0");
																Logger.e(TAG,
																		"下载暂停");
															}

															@Override
															public void onDownloadSize(
																	int download_size) {
																// Keeps only the largest size reported, so a smaller
																// report never lowers current_down.
																if(download_size>current_down){
																	current_down = download_size;
																}
															}
														}, true);
									} else
										SharedUtil.setAppState(mContext, "0");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
