/*
 * Downloads and removes book files, fonts and native-library resources through FileDownloader, and
 * reports whether a book's file is already on the device. Resource downloads report to
 * IResDownloadInterface. Book downloads write progress to the download table and to a Handler.
 * Deletion clears a book's file, its cache copy and its reading progress. fontDownload queues a
 * task that downloads a zip, checks every entry stays inside the target directory, extracts it,
 * and reports each stage to a DownloadAndUnZipListener. Epub paths come from md5To16 of the book
 * file url with "ebook" appended.
 */
package com.alrovia.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.alrovia.bean.BookBean;
import com.alrovia.bean.ResourceInfo;
import com.alrovia.bookeditor.FontEntity;
import com.alrovia.db.DBAdapter;
import com.alrovia.downloder.DownloadListener;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.listener.DownloadAndUnZipListener;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.download.DBFileService;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class DownloadUtil {
	DBFileService mDBFileService;

	/**
	 * Resources download into mLocalDataPath, except the four ABI types, which download into the
	 * private libs directory. A url without a file name is ignored and gets no
	 * callback. Only font and the four ABI types report success; other types get no success
	 * callback.
	 */
	public static void addDownloadRes(final Context ctx, final IResDownloadInterface downInterface, final ResourceInfo resourceInfo, boolean overwriteFile) {
		final String fileName = ToolsUtil.getFileName(resourceInfo.getUrl());
		if ("".equals(fileName)) {
			return;
		}
		final FileDownloader downloader = FileDownloader.createFileDownloader(ctx);
		// 字体文件的目标路径；so文件的目标路径通过getDir获取程序目录下的libs目录
		final String fontDir = FileDownloader.mLocalDataPath(ctx) + "/" + fileName;
		final File libsDir = ctx.getApplicationContext().getDir("libs", Context.MODE_PRIVATE);
		final String armeabiV7aDir = new File(libsDir, fileName).getAbsolutePath();
		final DownloadListener downloadListener = new DownloadListener() {
			Message msg = null;

			@Override
			public void onDownloadSize(int i) {
			}

			@Override
			public void onFinish() {
				Logger.i("DownloadUtil", "资源文件下载完成.");
				if (downInterface != null) {
					if(resourceInfo.getType().equalsIgnoreCase("font")){
						downInterface.downloadSuccess(resourceInfo.getUrl(), fontDir);
					}else if(resourceInfo.getType().equalsIgnoreCase("armeabi-v7a")
							|| resourceInfo.getType().equalsIgnoreCase("armeabi")
							|| resourceInfo.getType().equalsIgnoreCase("x86")
							|| resourceInfo.getType().equalsIgnoreCase("mips")){
						downInterface.downloadSuccess(resourceInfo.getUrl(), armeabiV7aDir);
					}
				}
				Logger.i("DownloadUtil", "删除下载过程中使用的临时记录.");
				// Runs after the success callback, with the url as the key, so the listener
				// already has the path.
				downloader.pause(resourceInfo.getUrl());
				downloader.deleteFile(resourceInfo.getUrl());
			}

			@Override
			public void onException(Exception e) {
				Logger.i("DownloadUtil", "资源下载错误" + e.getMessage());
				if (downInterface != null) {
					downInterface.downloadError(resourceInfo.getUrl(), "下载失败");
				}
			}
		};
		// ABI types are saved into libsDir and every other type into the data path, matching the
		// success paths built above.
		final boolean isAbi = "armeabi-v7a".equalsIgnoreCase(resourceInfo.getType())
				|| "armeabi".equalsIgnoreCase(resourceInfo.getType())
				|| "x86".equalsIgnoreCase(resourceInfo.getType())
				|| "mips".equalsIgnoreCase(resourceInfo.getType());
		downloader.downloadWithDir(ctx, resourceInfo.getUrl(), isAbi ? libsDir.getAbsolutePath() : FileDownloader.mLocalDataPath(ctx), fileName, downloadListener, true);
	}

	/**
	 * 判断本地源文件是否存在:存在返回所在路径，否则返回null（zip类型返回null）:压缩文件也可能是book_file包含.zip字串因而需要其它途径判断
	 *
	 * @param bookBean
	 * @return
	 */
	public static String getEpubBookPath(Context context, BookBean bookBean) {
		// A book_file ending in ".zip" returns null at once. Otherwise the path is data path +
		// md5To16(book_file + "ebook") + ".epub", and null is returned if no file is there.
		if (bookBean.getBook_file().endsWith(".zip"))
			return null;

		try {
			String key = MD5Util.md5To16(bookBean.getBook_file() + "ebook");
			String pathString = FileDownloader.mLocalDataPath(context) + key + ".epub";
			if (new File(pathString).exists()) {
				Logger.e("down load---", pathString);
				return pathString;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 递归删除文件和文件夹
	 *
	 * @param file 要删除的根目录
	 */
	public static void delete(File file) {
		// Directories are emptied depth-first, then removed. A path that is neither a file nor a
		// directory is left alone.
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				delete(f);
			}
			file.delete(); // 如要保留文件夹，只删除文件，请注释这行
		}
	}

	// 删除epub文件
	public static void deleteDownload(Context context, BookBean beans) {
		FileDownloader downloader = FileDownloader.createFileDownloader(context);
		// The url's download is paused and its record deleted before the local copies are removed.
		downloader.pause(beans.getBook_file());
		downloader.deleteFile(beans.getBook_file());
		try {
			String url = BookUtil.getEpubOrigPath(context, beans);
			String fileName = url
					.substring(url.lastIndexOf("/") + 1, url.length());
			// Two copies are removed: the cache file named after the last segment of the orig
			// path, and the epub at the md5-derived path.
			String epubCache = FileDownloader.getDiskCacheDir(context)
					+ ToolsUtil.getFileName(url);// 删除缓存文件
			String key = MD5Util.md5To16(beans.getBook_file() + "ebook");
			String epub = FileDownloader.mLocalDataPath(context) + key + ".epub";
			ToolsUtil.deleteFiles(new File(epub));
			Logger.e("删除epub文件", epub);
			ToolsUtil.deleteFiles(new File(epubCache));
			Logger.e("删除epub缓存文件", epubCache);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reading progress is cleared even when file deletion threw.
		SharedUtil.deleteReadProgressEntity(context, beans.getId());
	}

	public static void deleteZip(Context context, BookBean beans) {
		String key = MD5Util.md5To16(beans.getBook_file() + "ebook");
		// Same md5 key as the epub path, but with no extension appended.
		String zip = FileDownloader.mLocalDataPath(context) + key;
		new File(zip).delete();
	}

	/**
	 * 判断Epub是否存在
	 *
	 * @param act
	 * @param bo
	 * @return
	 */
	public static boolean checkEpubExist(Activity act, BookBean bo) {
		// A null book gives false. Otherwise the result follows getEpubBookPath, so books whose
		// file ends in ".zip" report false.
		if (bo == null) {
			return false;
		}
		// 判断Epub文件是否存在
		if (getEpubBookPath(act, bo) == null) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Rejects the archive if any entry's canonical path falls outside destDir. For example, "../x"
	 * under "/data/f" resolves to "/data/x" and throws. Appending the separator stops
	 * "/data/fonts2" from counting as inside "/data/f". A null destDir skips the check, and an
	 * IOException is rethrown as a ZipException, so callers report it as an unzip failure.
	 */
	private static void checkZipEntries(ZipFile zip, String destDir) throws ZipException {
		if (destDir == null) {
			return;
		}
		try {
			String base = new File(destDir).getCanonicalPath();
			for (Object header : zip.getFileHeaders()) {
				String name = ((FileHeader) header).getFileName();
				String target = new File(destDir, name).getCanonicalPath();
				if (!target.equals(base) && !target.startsWith(base + File.separator)) {
					throw new ZipException("invalid zip entry: " + name);
				}
			}
		} catch (IOException e) {
			throw new ZipException(e.getMessage());
		}
	}

	public void fontDownload(Context mContext,final FontEntity bean, final String fileName,final DownloadAndUnZipListener mListener) throws IOException {
		mDBFileService = new DBFileService(mContext);
		final Context context = mContext;
		final FileDownloader downloader = FileDownloader.createFileDownloader(mContext);
		// Any earlier record for the url is deleted, so the download starts over.
		downloader.deleteFile(bean.DownloadUrl);
		// The work happens when the task manager executes the task; fontDownload returns after
		// queueing it.
		TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
			File zipFile = new File(fileName);
			FontEntity mbean = bean;
			DownloadAndUnZipListener myListener = mListener;

			@Override
			public void execute() {
				try {
					mListener.onDownloadStart(mbean);
					if (downloader.urlDownloadZipFile(context, mbean.DownloadUrl, zipFile.getAbsolutePath(),new DownloadListener() {
						@Override
						public void onException(Exception e){}

						@Override
						public void onFinish(){}

						@Override
						public void onDownloadSize(int persent) {
							// Progress 100 reports finish here. The success branch below reports
							// finish again before it extracts.
							if (persent == 100) {
								mListener.onDownloadFinish(bean);
							} else {
								persent = persent == 100?99:persent;
								mListener.onDownloadProgress(persent, mbean);
							}
						}
					}
					)//使用这个方法可以更新下载进度
							) {
						// A zero-length file after a reported success counts as a download failure
						// and is not extracted.
						if(zipFile.length() == 0){
							mListener.onDownloadException(mbean);
							return;
						}
						Logger.d(DownloadUtil.class.getName(), "下载成功，解压");
						myListener.onDownloadFinish(mbean);
						// Entries are validated against the zip's parent directory, then extracted
						// there.
						String unZipDir = zipFile.getParent();
						ZipFile zip = new ZipFile(zipFile.getAbsolutePath());
						checkZipEntries(zip, unZipDir);
						zip.extractAll(unZipDir);
						myListener.onUnZipFinish(mbean);
					} else {
						myListener.onDownloadException(mbean);
					}
				} catch (IOException e) {
					// An IOException is reported as a download failure, and a ZipException
					// (including a rejected entry path) as an unzip failure.
					myListener.onDownloadException(mbean);
					e.printStackTrace();
				} catch (ZipException e) {
					myListener.onUnZipException(mbean);
					e.printStackTrace();
				}

			}
			@Override
			public void onTaskNumChanged(int num) {
			}
		});
	}
	/**
	 * 下载书的文件（旧的列表页用，下载表的记录由调用者先建好）：进度、完成、失败经 handler 告知
	 * （what 0 下载中，obj 为百分数；1 完成；2 失败），下载表记下进度；完成后刷新 adapter；
	 * overwriteFile 时先删掉本地的旧文件
	 */
	public static void addDownload(final Context ctx, final Handler handler, final BookBean bean, final BaseAdapter adapter,
			boolean overwriteFile) {
		// Does nothing for a null bean or an empty book_file.
		if (bean == null || TextUtils.isEmpty(bean.getBook_file())) {
			return;
		}
		final DBAdapter db = DBAdapter.createDBAdapter(ctx);
		final String user = SharedUtil.getUserKey(ctx);
		// downloadWithDir writes into this file's parent under its name, so the download lands at
		// the getEpubOrigPath location.
		final File target = new File(BookUtil.getEpubOrigPath(ctx, bean));
		if (overwriteFile) {
			target.delete();
		}
		// The table flag is set to 1 and the bean is marked as downloading before the download
		// starts. onFinish and onException reset the flag to 0.
		db.updateDownD(bean.getId(), user, 1);
		bean.setDownload(true);
		FileDownloader.createFileDownloader(ctx).downloadWithDir(ctx, bean.getBook_file(), target.getParent(),
				target.getName(), new DownloadListener() {
					@Override
					public void onDownloadSize(int size) {
						// Each progress value is saved to the table and sent as what 0, with the
						// int as obj.
						db.updateDownP(bean.getId(), user, size);
						send(handler, 0, size);
					}

					@Override
					public void onFinish() {
						db.updateDownP(bean.getId(), user, 100);
						db.updateDownD(bean.getId(), user, 0);
						send(handler, 1, null);
						// handler.post runs notifyDataSetChanged on the handler's thread. Without
						// a handler, the adapter is not refreshed.
						if (adapter != null && handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
					}

					@Override
					public void onException(Exception e) {
						db.updateDownD(bean.getId(), user, 0);
						// obj is null when the exception or its message is null.
						send(handler, 2, e == null ? null : e.getMessage());
					}
				}, true);
	}

	/**
	 * With a null handler the message is dropped, though the table is still updated.
	 */
	private static void send(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	/** 书在本机的位置（zip 书为它的目录，其它为书的文件），不在本机时为 null */
	public static String getBookPath(Context ctx, BookBean bean) {
		File file = new File(BookUtil.getEpubOrigPath(ctx, bean));
		// For a zip book, the parent directory of the orig path is checked instead of the file.
		if (bean.getBook_file() != null && bean.getBook_file().endsWith(".zip")) {
			file = file.getParentFile();
		}
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/** 书的原文件在本机的路径（同 BookUtil.getEpubOrigPath） */
	public static String getEpubBookOrigPath(Context ctx, BookBean bean) {
		return BookUtil.getEpubOrigPath(ctx, bean);
	}
	/** 离开旧的下载列表时：停下书的下载，下载表里标为未在下载 */
	public static void hiddenDownload(Context ctx, BookBean bean) {
		// Acts only on a bean marked as downloading; null or idle beans are left unchanged.
		if (bean == null || !bean.isDownload()) {
			return;
		}
		FileDownloader.createFileDownloader(ctx).pause(bean.getBook_file());
		DBAdapter.createDBAdapter(ctx).updateDownD(bean.getId(), SharedUtil.getUserKey(ctx), 0);
		bean.setDownload(false);
	}
}
