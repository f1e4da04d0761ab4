/*
 * Builds a DownloadBean from a URL, sizes, a state and a save name, and removes a download both
 * from disk and from the database helper. getBean turns the byte counts into a whole percentage.
 */
package com.alrovia.tk.download;

import android.content.Context;

import com.alrovia.tk.bean.DownloadBean;

import java.io.File;

/**
 * 用于生成DownloadBean及删除下载信息
 */
public class BeanUtil {

	public static DownloadBean getBean(String url, long allLength,
			long progress, int state, String saveName) {

		DownloadBean bean = new DownloadBean();
		bean.setmUrl(url);
		bean.setSize(allLength);
		// Integer percentage: progress 512 of allLength 2048 gives 51200 / 2048 = 25. A length of
		// 0 or less gives 0, which avoids dividing by zero.
		int downloadNum = allLength > 0 ? (int) (progress * 100 / allLength) : 0;
		bean.setDownloadNum(downloadNum);
		bean.setDownState(state);
		bean.setM_savename(saveName);
		return bean;
	}

	public static void deleteDownLoadInfoByUrl(Context context, String url,
			DatabaseHelper.DatabaseCallBackInterface call) {

		// The saved path is read before the record is removed by the last call.
		String path = DatabaseHelper.getInstance(context)
				.getSaveNameByUrl(url);
		// When no path is found or the file is gone, deletion is skipped and the record is still
		// removed.
		if (path != null) {
			File file = new File(path);

			if (file.exists()) {
				file.delete();
			}

		}
		DatabaseHelper.getInstance(context).deleteDownByUrl(url, call);
	}
}
