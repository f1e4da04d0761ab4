/*
 * Extracts zip archives with zip4j and rejects archives whose entries would resolve outside the
 * target directory. unZipEpub keeps one static ZipFile across calls. When that instance is still
 * extracting the same source in a thread, a call only polls its progress. Otherwise the call opens
 * the file afresh, checks the entry paths, starts a background task that reports progress to the
 * listener, and extracts on the calling thread. unZip extracts directly with no listener.
 */
package com.alrovia.util;

import android.app.Activity;

import com.alrovia.downloder.FileDownloader;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipUitl {
	/**
	 * Shared across calls; it is set back to null only when the waiting branch sees 100 percent.
	 */
	static ZipFile zipFile;

	public static boolean unZipEpub(final Activity activity, String sourceFile,
			String destFile, final FileDownloader.EpubListener listener) {
		try {
			if(zipFile==null){
				zipFile = new ZipFile(sourceFile);	
			}
			if (zipFile.isEncrypted()) {
				zipFile.setPassword("ZIP_PASSWORD_PLACEHOLDER");
			}
			// 同一文件仍在解压中时，只等待并汇报进度
			if (zipFile.isRunInThread() && zipFile.getFile().getPath().equals(new File(sourceFile).getPath())) {
				Logger.e("", "解压任务还在继续"+sourceFile);
				final ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
				for (int i = 0; i < 600; i++) {
					// Exceptions here, including interruption of the sleep, are swallowed, and the
					// loop moves on to the next round.
					try {
						Thread.sleep(500);
						int percentDone = progressMonitor.getPercentDone();
						if(listener!=null&&(listener.isCancel()||listener.isPause())){
							return false;
						}
						if(percentDone>=100){
							zipFile=null;
							return true;
						}
						if(listener!=null){listener.updateUnzip(percentDone);}
						Logger.d("解压进度",percentDone + "%---"+ progressMonitor.getFileName());
						
					} catch (Exception e) {
					}
				}
				return false;
			}
			// Reopening replaces the shared instance so the checks and extraction below read
			// sourceFile rather than an earlier archive.
			zipFile = new ZipFile(sourceFile);
			if (zipFile.isEncrypted()) {
				zipFile.setPassword("ZIP_PASSWORD_PLACEHOLDER");
			}
			List<?> headers = zipFile.getFileHeaders();
			if (headers != null) {
				File destDir = new File(destFile);
				// A single entry outside destDir aborts the whole extraction before any file is
				// written.
				for (Object header : headers) {
					String entryName = ((FileHeader) header).getFileName();
					if (!isInsideDir(destDir, entryName)) {
						Logger.e("解压失败", "条目路径超出目标目录:" + entryName);
						return false;
					}
				}
			}
			final ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
			if(listener!=null){
				// The task only reports progress. It stops on cancel, pause, 100 percent, or after
				// the same 600 half-second rounds, and it cannot stop the extraction itself.
				TaskManagerFactory.createMiscTaskManager().addTask(new ITask() {
					@Override
					public void onTaskNumChanged(int taskManagerNum) {
						
					}
					
					@Override
					public void execute() {
						for (int i = 0; i < 600; i++) {
							try {
								Thread.sleep(500);
								int percentDone = progressMonitor.getPercentDone();
								if(listener.isCancel()||listener.isPause()){
									return;
								}
								if(percentDone>=100){
									return;
								}
								listener.updateUnzip(percentDone);
								Logger.d("解压进度",percentDone + "%---"+ progressMonitor.getFileName());
							} catch (Exception e) {
							}
						}
					}
				});
			}
			Logger.e("", "开启解压任务"+sourceFile);
			// Extraction runs on this thread, and the method returns true once it completes; any
			// exception is logged and becomes false.
			zipFile.extractAll(destFile);
			return true;
		} catch (final Exception e) {
			Logger.e("解压失败",e.getMessage());
			return false;
		}
	}

	/**
	 * Compares canonical paths so entries containing .. or symbolic links are judged by where they
	 * actually land. The separator suffix keeps out a sibling that shares the prefix: for base
	 * /data/book, /data/book/a.html passes but /data/books/a.html fails.
	 */
	private static boolean isInsideDir(File baseDir, String entryName) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String entryPath = new File(baseDir, entryName).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return entryPath.equals(basePath) || entryPath.startsWith(prefix);
	}
	/** 把zip文件解压到目录 */
	public static boolean unZip(String zipFile, String destDir) throws Exception {
		new ZipFile(zipFile).extractAll(destDir);
		return true;
	}
}
