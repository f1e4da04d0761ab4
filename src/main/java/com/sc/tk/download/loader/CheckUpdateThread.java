/*
 * Runs in the background to check fully downloaded question banks for newer versions. run lists
 * every offLine_tiku row with downloadState "3". For each one it downloads a zipped update list
 * into that bank's folder, unzips it to updatetemp.xml and compares its entries with the local
 * update.xml. When the entry counts differ, or any paired version string differs, the row's
 * isUpdate column is set to "1" for its questionID and userID. The temporary archive is deleted in
 * the finally block whatever the outcome, and IO errors are printed before the loop moves on to
 * the next bank.
 */
package com.sc.tk.download.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.bean.XMLBean;
import com.sc.tk.db.DownloadTikuHelper;
import com.alrovia.tk.util.AntZipUtil;
import com.sc.tk.utils.FilePathUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckUpdateThread extends Thread {

	Context mContext;
	AntZipUtil zipUtil;
	DownloadTikuHelper helper;

	public CheckUpdateThread(Context mContext) {
		super();
		this.mContext = mContext;
		this.zipUtil = new AntZipUtil();
		this.helper = DownloadTikuHelper.getInstance(mContext);
	}

	@Override
	public void run() {
		String path = FilePathUtils.getDefaultDataBasePath(mContext);
		File file_db = new File(path, "downloadtiku.db");
		// Without the download database file there are no banks to check, so the thread ends at
		// once.
		if (!file_db.exists()) {
			return;
		}

		List<OffLineTikuBean> tikulist = getAllTiku(helper);

		for (int i = 0; i < tikulist.size(); i++) {
			final String questionID = tikulist.get(i).getQuestionID();
			final String userID = tikulist.get(i).getUserID();

			String url_zip = "http://tiku.example/" + questionID
					+ "/" + "update.xml._.zip";

			String savePath = "";
			// User ID "0" keeps banks directly under the download root; any other user gets a
			// subfolder, e.g. root/42/questionID.
			if (userID.equals("0")) {
				savePath = StorageUtil.getDownloadPath(mContext) + "/"
						+ questionID;

			} else {
				savePath = StorageUtil.getDownloadPath(mContext) + "/" + userID
						+ "/" + questionID;
			}

			File saveFiel = new File(savePath, "/"
					+ "updatetemp.xml._zip");
			// An existing temporary archive in that folder makes this bank be skipped on this
			// pass.
			if (saveFiel.exists()) {
				continue;
			} else {
				FileOutputStream fos = null;
				InputStream is = null;
				try {
					saveFiel.createNewFile();
					fos = new FileOutputStream(saveFiel);

					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url_zip);
					HttpResponse response = client.execute(get);
					// Integer division accepts every 2xx status, such as 200 or 204; any other
					// status skips the comparison but still reaches the finally cleanup.
					if (response.getStatusLine().getStatusCode() / 100 == 2) {
						is = response.getEntity().getContent();

						byte by[] = new byte[8192];

						int count;
						while ((count = is.read(by)) != -1) {
							fos.write(by, 0, count);
						}

						// The archive is removed as soon as it unzips; the extracted
						// updatetemp.xml stays in the folder for the comparison below.
						if (zipUtil.unZip(saveFiel.toString(), savePath,
								"updatetemp.xml")) {
							saveFiel.delete();
						}

						fos.flush();
						is.close();
						fos.close();

						// Compare the versions of the downloaded update list with the local one
						File file_temp = new File(savePath,
								"updatetemp.xml");
						List<XMLBean> list_new = Utils.parseXML(new FileInputStream(file_temp));

						File file_update = new File(savePath, "update.xml");
						List<XMLBean> list_old = Utils.parseXML(new FileInputStream(file_update));
						
						// A different number of entries marks the bank as updatable without
						// comparing versions; continue still runs the finally block.
						if (list_old.size()!=list_new.size()) {
							ContentValues values = new ContentValues();
							values.put("isUpdate", "1");
							helper.getWritableDatabase().update("offLine_tiku",
									values, "questionID=? and userID=?",
									new String[] { questionID, userID });
							continue;
						}
						// Entries are paired by position, so old versions [1, 1, 2] against new
						// [1, 2, 2] differ at index 1; the first mismatch marks the row and stops
						// the scan.
						for (int j = 0; j < list_new.size(); j++) {
							if (!list_new.get(j).getVer().equals(list_old.get(j).getVer())) {
								ContentValues values = new ContentValues();
								values.put("isUpdate", "1");
								helper.getWritableDatabase().update("offLine_tiku",
										values, "questionID=? and userID=?",
										new String[] { questionID, userID });
								break;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closing here covers the paths where an exception skipped the explicit close
					// calls above.
					closeQuietly(is);
					closeQuietly(fos);
					saveFiel.delete();
				}
			}
		}
	}

	/**
	 * Closes the stream if present, printing any IOException instead of throwing it, so cleanup of
	 * the other resources continues.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Reads every bank whose downloadState is "3" into beans, one per row; when no rows match, the
	 * list is empty.
	 */
	private List<OffLineTikuBean> getAllTiku(DownloadTikuHelper helper) {
		List<OffLineTikuBean> list = new ArrayList<OffLineTikuBean>();

		String sql = "select * from offLine_tiku where downloadState=?";

		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { "3" });

		if (cursor != null) {
			while (cursor.moveToNext()) {
				OffLineTikuBean bean = new OffLineTikuBean();

				String questionName = cursor.getString(cursor
						.getColumnIndex("questionName"));
				bean.setQuestionName(questionName);
				String questionID = cursor.getString(cursor
						.getColumnIndex("questionID"));
				bean.setQuestionID(questionID);
				String questionCount = cursor.getString(cursor
						.getColumnIndex("questionCount"));
				bean.setQuestionCount(questionCount);
				String isBuy = cursor.getString(cursor.getColumnIndex("isBuy"));
				bean.setIsBuy(isBuy);
				String downloadState = cursor.getString(cursor
						.getColumnIndex("downloadState"));
				bean.setDownloadState(downloadState);
				String quessionSize = cursor.getString(cursor
						.getColumnIndex("questionSize"));
				bean.setQuestionSize(quessionSize);

				// Concatenating with an empty string turns a null saveName column into the text
				// "null" instead of a null reference.
				String saveName = "" + cursor.getString(cursor
						.getColumnIndex("saveName"));
				bean.setSaveName(saveName);

				String userID = cursor.getString(cursor
						.getColumnIndex("userID"));
				bean.setUserID(userID);
				String allProgress = cursor.getString(cursor
						.getColumnIndex("allProgress"));
				bean.setAllProgress(allProgress);
				String progress = cursor.getString(cursor
						.getColumnIndex("progress"));
				bean.setProgress(progress);
				String downloadSize = cursor.getString(cursor
						.getColumnIndex("downloadSize"));
				bean.setDownloadSize(downloadSize);
				String zipSize = cursor
						.getString(cursor.getColumnIndex("zipSize"));
				bean.setZipSize(zipSize);
				String isUpdate = cursor.getString(cursor
						.getColumnIndex("isUpdate"));
				bean.setIsUpdate(isUpdate);
				String user_ID = cursor.getString(cursor
						.getColumnIndex("userID"));
				bean.setUserID(user_ID);

				list.add(bean);
			}
			cursor.close();
		}

		return list;
	}
}
