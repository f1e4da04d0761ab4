/*
 * Reacts to download broadcasts. The begin-download and begin-update actions start DownLoadService
 * with a DownOrUpdate extra of 0 or 1, and three progress actions are ignored. The completion
 * action removes the finished entry from the service's shared static mDownLoadThreads map, then
 * opens the downloaded file and passes it to Utils.saveVersion.
 */
package com.alrovia.tk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); // 获得Action
		if (action.equals(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD)) {
			// 启动Service服务传递在DownLoadService类中进行
			Intent mIntent = new Intent(context, DownLoadService.class);
			mIntent.putExtra("DownOrUpdate", 0);
			// 传递数据
			context.startService(mIntent); // 启动Service
		} else if (action.equals(DownLoadSave.MESSAGE_BEGIN_UPDATE)) {
			// 启动Service服务传递在DownLoadService类中进行
			Intent mIntent = new Intent(context, DownLoadService.class);
			mIntent.putExtra("DownOrUpdate", 1);
			// 传递数据
			context.startService(mIntent); // 启动Service

		} else if (action.equals(DownLoadSave.MESSAGE_ACTION)) {
			// 不做处理
		} else if (action.equals(DownLoadSave.MESSAGE_BEGIN_THREAD_ACTION)) {
			// 不做处理
		} else if (action.equals(DownLoadSave.MESSAGE_STOP_THREAD_ACTION)) {
			// 不做处理
		} else if (action.equals(DownLoadSave.MESSAGE_OK_ACTION)) {
			// 下载完成：移除下载线程并保存版本数据
			Bundle bundle = intent.getExtras();
			// questionID is the key for the service's thread map and is also passed to saveVersion
			// along with the file contents.
			String string = bundle.getString("questionID");
			String filePath = bundle.getString("saveDir");
			String fileName = bundle.getString("fileName");
			// The thread entry is removed before the file is opened, so it is cleared even when
			// the file cannot be found.
			DownLoadService.mDownLoadThreads.remove(string);

			FileInputStream in = null;
			try {

				File f = new File(filePath, fileName);
				in = new FileInputStream(f);
				// saveVersion reads from the open stream; the finally block closes it whether or
				// not reading succeeded.
				Utils.saveVersion(context, string, in);

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Converts a byte count to a whole percentage by float division, then truncates: 512 of 2048
	 * gives 25.
	 */
	private int getPercent(long downloaded, long size) {
		return (int) (((float) downloaded / size) * 100);
	}
}
