/*
 * Downloads a question bank's archives one by one as listed in its update.xml, resuming each from
 * a saved byte offset, unzipping finished archives into a save directory and recording progress
 * through DownloadTikuHelper. run calls upload, which first calls preparDownLoad; that fetches
 * update.xml with getXML when the stored total progress is "0", then loads the saved offsets,
 * sizes, version and progress. The download loop and the final block share downloadSize, zipSize,
 * progress, downloadState and the inherited isStop flag. State "2" means paused and "3" means
 * finished, and only those two states are written to the database at the end.
 */
package com.sc.tk.download.loader;

import android.content.Context;
import android.util.Log;

import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.bean.XMLBean;
import com.sc.tk.db.DownloadTikuHelper;
import com.sc.tk.store.Preferences;
import com.alrovia.tk.util.AntZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class DownloadVideoThread extends BaseThread {

	private Context context;
	private OffLineTikuBean tBean;
	private final String tag = "DownloadVideoThread";
	private List<XMLBean> xmlList;
	private String save;
	private String downloadState;
	private AntZipUtil zipUtil;
	/**
	 * Bytes of the current archive already written to disk, and the offset the next write resumes
	 * from.
	 */
	private long downloadSize;
	private long zipSize;
	private int allProgress;
	private int progress = 0;
	/**
	 * Position in xmlList where downloading resumes; it stays 0 when no entry matches the saved
	 * version.
	 */
	private int index;
	/**
	 * Version of the archive being downloaded; a change of version resets downloadSize to 0.
	 */
	private String saveName;
	private String unZipFile;
	private String url;
	private String questionID;
	private DownloadTikuHelper helper;

	public DownloadVideoThread(Context context, OffLineTikuBean tBean) {
		this.isStop = false;
		this.context = context;
		this.tBean = tBean;
		this.questionID = tBean.getQuestionID();
		helper = DownloadTikuHelper.getInstance(context);
		allProgress = Integer.parseInt(tBean.getAllProgress());
		downloadState = tBean.getDownloadState();
		zipUtil = new AntZipUtil();
	}

	@Override
	public void run() {
		Log.e("!!!", "开始下载");
		upload();
	}

	private void upload() {

		// preparDownLoad runs outside the try below, so a parse error on the stored numbers is not
		// caught here and the final block does not run.
		preparDownLoad();
		try {
			int chacheTime = 1;
			Log.i(tag, "文件数量 :  " + String.valueOf(xmlList.size()) + "个");
			for (int i = index; i < xmlList.size(); i++) {
				boolean finish = false;
				if (isStop) {

					// state 2: paused
					downloadState = String.valueOf(2);
					break;
				}
				XMLBean xbean = xmlList.get(i);
				String videoID = xbean.getVer();

				int lastInterval = xbean.getPath().lastIndexOf("/");
				String topPath = xbean.getPath().substring(lastInterval + 1);

				// The archive is named after the last path segment, so an entry path "/a/b" is
				// saved as "b._.zip" in the save directory.
				File saveZip = new File(save, topPath + "._.zip");
				if (!saveZip.exists()) {
					saveZip.createNewFile();
				}
				saveZip.setWritable(true);
				unZipFile = saveZip.toString();

				url = "http://tiku-files.example/" + tBean.getQuestionID() + xbean.getPath()
						+ "._.zip";

				// a new version restarts the download from the beginning
				if (!saveName.equals(videoID)) {
					saveName = videoID;
					downloadSize = 0;
				}

				zipSize = Http.getContentLength(url); // 压缩包大小

				// Equal sizes mean the saved offset already covers the whole archive, so the
				// archive is fetched again from byte 0.
				if (downloadSize == zipSize) {
					downloadSize = 0;
				}
				tBean.setSaveName(videoID);
				tBean.setDownloadSize(String.valueOf(downloadSize));
				tBean.setZipSize(String.valueOf(zipSize));

				// The resume offset and total size go to Http.breakPointHttpGet, and a null entity
				// is treated as a pause that ends the whole loop.
				HttpEntity entity = Http.breakPointHttpGet(url, downloadSize,
						zipSize);
				if (null == entity) {
					downloadState = String.valueOf(2);
					tBean.setDownloadState(downloadState);
					isStop = true;
					break;
				}
				InputStream is = entity.getContent();
				byte[] b = new byte[1024 * 8];

				RandomAccessFile accessFile = null;
				try {
				accessFile = new RandomAccessFile(saveZip,
						"rw");
				// Seeking to the saved offset appends after the bytes kept from an earlier run,
				// because "rw" mode does not truncate the file.
				accessFile.seek(downloadSize);
				int len = 0;

				while ((len = is.read(b)) != -1) {
					if (isStop) {
						break;
					} else {
						accessFile.write(b, 0, len);
						downloadSize = downloadSize + len;

						// persist the progress every fifth chunk
						if (chacheTime / 5 == 1) {

							// Each archive is worth 10 progress points, so for index 2 with 512 of
							// 1024 bytes written the progress is 2*10 + 5 = 25.
							progress = i * 10
									+ getProgress(downloadSize, zipSize);
							tBean.setProgress(String.valueOf(progress));
							tBean.setDownloadSize(String.valueOf(downloadSize));
							helper.updateTikuProgress(tBean);
							chacheTime = 1;
						} else {
							chacheTime += 1;
						}

					}
				}
				if (entity != null) {
					entity.consumeContent();
				}
				} finally {
					if (null != accessFile) {
						accessFile.close();
					}
					is.close();
				}

				if (isStop) {
					downloadState = String.valueOf(2);
				}

				// The stream ended without a stop request but the byte count is short, so the
				// download is marked paused and no later archive is tried.
				if (!isStop && downloadSize != zipSize) {
					downloadState = String.valueOf(2);
					break;
				}

				if (downloadSize == zipSize) {
					finish = true;
					progress = i * 10 + getProgress(downloadSize, zipSize);
					tBean.setProgress(String.valueOf(progress));
					tBean.setDownloadSize(String.valueOf(downloadSize));

					// The archive is deleted only when unzipping reports success, so a failed
					// unzip leaves the zip on disk.
					if (zipUtil.unZip(unZipFile, save, topPath)) {
						saveZip.delete();
					}

				}

				tBean.setProgress(String.valueOf(progress));
				tBean.setDownloadSize(String.valueOf(downloadSize));

				// Only the last archive finishing in this run marks the whole download as
				// finished.
				if (i == xmlList.size() - 1 && finish == true) {
					// state 3: finished
					downloadState = String.valueOf(3);
				}

			}

		} catch (Exception e) {
			downloadState = String.valueOf(2);

			e.printStackTrace();

		} finally {

			tBean.setDownloadSize(String.valueOf(downloadSize));
			// Any other state leaves the stored state unchanged, although the size set above is
			// kept on the bean.
			if (downloadState.equals(String.valueOf(2))) {

				downloadState = String.valueOf(2);

				tBean.setDownloadState(downloadState);
				helper.updateTikuStateAndProgress(tBean);
				Log.i(tag, "下载暂停");
			} else if (downloadState.equals(String
					.valueOf(3))) {
				tBean.setDownloadState(downloadState);
				helper.updateTikuStateAndProgress(tBean);
				Log.i(tag, "下载完成");
			}
		}

	}

	private void preparDownLoad() {

		// A total progress of "0" means update.xml has not been fetched yet.
		if (tBean.getAllProgress().equals("0")) {
			getXML();
		}

		String savePath = StorageUtil.getDownloadPath(context);

		Log.e(tag, questionID + "-----------");
		// With no login status the files go under the download path by question ID; otherwise they
		// go under a folder named for the user ID.
		if (Preferences.getLoadStatus(context) == null) {
			save = savePath + "/" + questionID;
		} else {
			LoginBean bean = Preferences.getUserInfo(context);
			save = savePath + "/" + bean.getUserID() + "/" + questionID;
		}

		File saveDir = new File(save);
		if (!saveDir.exists()) {
			try {
				saveDir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// update.xml解析
		FileInputStream fis = null;
		try {
			xmlList = new ArrayList<XMLBean>();
			File xmlFile = new File(saveDir, "/update.xml");
			fis = new FileInputStream(xmlFile);
			// If update.xml is missing, xmlList stays empty and the state becomes paused, so
			// upload's loop runs zero times and the pause is saved.
			xmlList = Utils.parseXML(fis);

		} catch (FileNotFoundException e) {
			downloadState = String.valueOf(2);
			e.printStackTrace();
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		saveName = tBean.getSaveName();// 当前下载的版本号
		for (int i = 0; i < xmlList.size(); i++) {
			XMLBean bean = xmlList.get(i);
			if (bean.getVer().equals(saveName)) {
				index = i;
				break;
			}
		}

		// 字节数
		String strZipSize = tBean.getZipSize();
		String strDownloadSize = tBean.getDownloadSize();

		// These come back as strings from the bean, and non-numeric values throw
		// NumberFormatException.
		zipSize = Long.parseLong(strZipSize);
		downloadSize = Long.parseLong(strDownloadSize);

		progress = Integer.parseInt(tBean.getProgress());// 进度

	}

	/**
	 * The ratio is truncated to whole tenths, so 999 of 1000 bytes gives 9 and only a complete
	 * archive gives 10.
	 */
	private int getProgress(long downloadByteSize, long ZipByteSize) {
		return (int) ((downloadByteSize / (float) ZipByteSize) * 10);
	}

	private void getXML() {
		String url = "http://tiku-files.example/" + questionID + "/update.xml._.zip";
		Log.e(tag, url + "------------");
		HttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter(
				HttpConnectionParams.SO_TIMEOUT, 60000);
		client.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
		HttpGet get = new HttpGet(url);
		FileInputStream fis = null;
		try {
			HttpResponse response = client.execute(get);

			int statusCode = response.getStatusLine().getStatusCode();
			// Integer division by 200 accepts any status from 200 to 399.
			if (statusCode / 200 == 1) {
				HttpEntity entity = response.getEntity();

				InputStream is = null;
				FileOutputStream fos = null;
				File saveDir;
				File seveFile;

				try {
					is = entity.getContent();

					String savePath;
					// The folder layout matches preparDownLoad, except that a user ID of "0" is
					// saved without a user folder.
					if (Preferences.getLoadStatus(context) == null) {
						savePath = StorageUtil.getDownloadPath(context);
					} else {
						if (tBean.getUserID().equals("0")) {
							savePath = StorageUtil.getDownloadPath(context);
						} else {
							savePath = StorageUtil.getDownloadPath(context)
									+ "/" + tBean.getUserID();
						}

					}

					saveDir = new File(savePath, "/" + questionID);
					if (!saveDir.exists()) {
						saveDir.mkdirs();
					}

					seveFile = new File(saveDir, "/update.xml._.zip");
					if (!seveFile.exists())
						seveFile.createNewFile();

					fos = new FileOutputStream(seveFile);
					int bytesize = 0;
					byte[] buf = new byte[1024 * 8];
					while ((bytesize = is.read(buf)) != -1) {
						fos.write(buf, 0, bytesize);
					}
					fos.flush();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (null != fos) {
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				try {
					AntZipUtil zipUtil = new AntZipUtil();
					boolean flag = zipUtil.unZip(seveFile.toString(),
							saveDir.toString(), "/update.xml");
					if (flag) {
						seveFile.delete();
					}

					File xmlFile = new File(saveDir, "/update.xml");

					fis = new FileInputStream(xmlFile);

					List<XMLBean> list = Utils.parseXML(fis);

					// Total progress is 10 per archive, so four entries give 40, and it is set
					// even when the list is empty.
					tBean.setAllProgress(String.valueOf(list.size() * 10));

					if (list.size() == 0) {
						return;
					}
					// The first entry's version becomes the starting saveName, so preparDownLoad
					// resumes at index 0.
					tBean.setSaveName(list.get(0).getVer());

					helper.updateTikuStateAndProgress(tBean);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			// A request failure marks the download paused and sets isStop, so upload's loop breaks
			// on its first pass.
			downloadState = String.valueOf(2);
			isStop = true;
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The client's connections are released whether or not the request succeeded.
			client.getConnectionManager().shutdown();
		}

	}
}
