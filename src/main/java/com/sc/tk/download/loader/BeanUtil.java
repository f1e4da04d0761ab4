/*
 * Static helpers that build a DownloadBean from raw progress values and remove a download's saved
 * file together with its database row.
 */
package com.sc.tk.download.loader;

import android.content.Context;

import com.sc.tk.bean.DownloadBean;

import java.io.File;

public class BeanUtil {

	public static DownloadBean getBean(String m_url, long allSize,
			long alreadySize, int state, String m_savename) {
		DownloadBean bean = new DownloadBean();
		bean.setmUrl(m_url);
		bean.setSize(allSize);
		// Progress is stored as a whole percentage: 512 of 2048 bytes gives 25, and a total of 0
		// or less yields 0 rather than dividing by zero.
		int tempAlready = allSize > 0 ? (int) (alreadySize * 100 / allSize) : 0;
		bean.setDownloadNum(tempAlready);
		bean.setDownState(state);
		bean.setM_savename(m_savename);
		return bean;
	}

	public static void deleteDownLoadInfoByUrl(Context mCX, String softId,
			DatabaseHelper.DatabaseCallBackInterface mBackInterface) {
		String fName = DatabaseHelper.getInstance(mCX).getSaveNameByUrl(softId);
		if (fName != null) {
			File mFile = new File(fName);
			if(mFile.exists()){
				mFile.delete();
			}
		}
		DatabaseHelper.getInstance(mCX).deleteDownByUrl(softId, mBackInterface);
	}
}
