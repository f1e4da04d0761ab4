/*
 * Downloads or incrementally updates one question bank on a background thread, driven by an
 * update.xml manifest fetched from the server. run() sends state 0 to upload() and state 1 to
 * update(); both first call preparDownLoad, which parses update.xml (and updateold.xml) into lists
 * and restores resume offsets from the OffLineTikuBean. When the manifest root names a whole
 * package with an MD5, downloadAllZip hands it to TikuFileDownloader, checks the MD5, extracts it
 * with upZip and flattens its subfolders with moveDir. Otherwise each listed zip is fetched with a
 * ranged HTTP resume into a RandomAccessFile and extracted in turn. Progress and status go back to
 * the bean, the DownloadTikuHelper store and content-URI notifications, and on completion
 * saveTikuVersion copies update.xml over updateold.xml so the next update diffs against it.
 */
package com.alrovia.tk.download;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.alrovia.SCApplication;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.bean.XMLBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.AntZipUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

//异步执行ZIP包下载, 完成保存及解压
@SuppressLint("NewApi")
/**
 * status: 0,未下载；1正在下载；2，暂停；3，下载完毕；4，没有解压；5，正在拷贝；
 * 
 * 
 */
public class DownloadVideoThread extends BaseThread
{
	private static final String TAG = "DownloadVideoThread";
	/**
	 * Progress counted in tenths per manifest entry during download: each entry is worth 10
	 * points, matching the entries*10 total that getXML stores as allProgress; update() reuses it
	 * as a plain percentage.
	 */
	private static final int PROCESSING = 1;
	private static final String TEMP = "Temp/";
	private static final String UPLOAD = "Upload/";
	private static final String IMAGES = "images/";
	private static final String OUTICON = "Upload/OutIcon/";
	private static final String YUYIN = "yuyin/";
	private static final String TempFile = "Temp";
	private static final int FAILURE = -1;
	private int progress = 0;
	private Context context;
	private OffLineTikuBean tBean;
	/**
	 * MD5 of the whole package, read from the manifest root's md5 attribute and checked in
	 * downloadAllZip's onFinish.
	 */
	private String fileMd5;
	private int version;
	/**
	 * Whole-package path from the manifest root's path attribute; the per-file loops declare a
	 * local with the same name that hides it.
	 */
	private String fileName;
	/**
	 * Target name handed to TikuFileDownloader; upZip looks for this same name in the save
	 * directory.
	 */
	private static final String FILE_NAME = "UpdateFiles._.zip";
	/**
	 * Filled by parseXML with the keys isNewVersion, version, updateFile and updateFileMd5.
	 */
	private HashMap<String, String> tikuVersionInfo;
	/**
	 * Set only by parseXML when both root path and md5 are non-empty; it steers upload() away from
	 * the per-file loop. Nothing in this class sets it back to false after that.
	 */
	private boolean hasFilePackage;
	private DownloadTikuHelper helper;
	private int allProgress;
	/**
	 * Status code held as a string; the finally blocks branch on "2" (paused) and "3" (finished).
	 */
	private String downloadState;
	/**
	 * ver of the entry currently being resumed; when the next entry's ver differs, the byte offset
	 * starts again at 0.
	 */
	private String saveName;
	private String url;
	/**
	 * Entries parsed from the current update.xml, in document order.
	 */
	private List<XMLBean> xmlList;
	/**
	 * Entries from updateold.xml; parsed into a list only in update mode, since parseOldXML
	 * returns null.
	 */
	private List<XMLBean> oldList;
	/**
	 * Bytes of the current zip already written, used as the seek and range offset on resume.
	 */
	private long downloadSize;
	/**
	 * Total size of the current zip, taken from the server's Content-Length.
	 */
	private long zipSize;
	/**
	 * Position in xmlList where the download loop resumes, found by matching the saved saveName.
	 */
	private int index;
	/**
	 * Download directory for this question bank, set from StorageUtil before any file work.
	 */
	private String save;
	private AntZipUtil zipUtil;
	private String questionID;

	private String unZipFile;

	/**
	 * Selects the job in run(): 0 is a first download, 1 is an update.
	 */
	private int state;

	/**
	 * Status of update(), seeded from SharedUtil and decided by the loop; the finally block acts
	 * on "2" or "3".
	 */
	private String updateState;

	/**
	 * Manifest entries whose version differs from the installed one; only these are fetched by
	 * update().
	 */
	private List<XMLBean> compareList;

	/**
	 * save plus "/Temp", where update() writes the per-file zips before extracting them.
	 */
	private String tempSave;
	/**
	 * Entry count used as the divisor for update progress.
	 */
	int allSize;
	public DownloadVideoThread(Context context, OffLineTikuBean tBean,int state)
	{
		// Clears the inherited stop flag; both transfer loops poll it and pause when it is set.
		isStop = false;
		this.context = context;
		this.tBean = tBean;
		questionID = tBean.getQuestionID();
		helper = DownloadTikuHelper.getInstance(this.context);
		// The bean's allProgress must be a numeric string here, or construction throws
		// NumberFormatException.
		allProgress = Integer.parseInt(tBean.getAllProgress());
		downloadState = tBean.getDownloadState();
		zipUtil = new AntZipUtil();
		tikuVersionInfo = new HashMap<String, String>();
		hasFilePackage = false;
		this.state = state;
	}

	@Override
	public void run()
	{
		// Any state other than 0 or 1 makes the thread end without doing anything.
		if (state==0) {
			upload();
		}else if (state == 1) {
			update();
		}
	}

	private void upload()
	{
		// Must run first: it sets save, xmlList, hasFilePackage, index and the resume offsets that
		// the branches below read.
		preparDownLoad();

		if (!hasFilePackage)
		{// 分包下载
			try
			{
				Logger.d(TAG, "开始分包下载文件数量 :  " + xmlList.size() + "个");
				// Chunk counter; progress is written and broadcast once it reaches 5, that is on
				// every fifth 8 KB read (about 40 KB), which keeps database writes down.
				int jish = 1;
				// Starts at the restored index so entries finished in an earlier run are skipped.
				for (int index = this.index; index < xmlList.size(); index++)
				{

					if (isStop)
					{
						downloadState = String.valueOf(2);// 暂停
						return;
					}

					XMLBean xmlBean = xmlList.get(index);
					String ver = xmlBean.getVer();//

					// The zip is named after the last path segment, e.g. path "/a/b/q1" gives
					// "q1._.zip" in save.
					int zipName = xmlBean.getPath().lastIndexOf("/");
					String fileName = xmlBean.getPath().substring(zipName + 1);
					File zipFile = new File(save, fileName + "._.zip");// 新建文件
					if (!zipFile.exists())
					{
						zipFile.createNewFile();
					}
					zipFile.setWritable(true);

					unZipFile = zipFile.toString();

					url = URL.BaseInterface_TKDown + tBean.getQuestionID() + xmlBean.getPath() + "._.zip";// 拼url

					// A new ver means this entry was not the one being resumed, so writing starts
					// from byte 0.
					if (!saveName.equals(ver))
					{// 新包
						saveName = ver;
						downloadSize = 0;
					}
					zipSize = Http.getContentLength(url);// 文件总大小

					// An offset equal to the full size means this file was already complete, so it
					// is fetched again from the start instead of asking for an empty range.
					if (downloadSize == zipSize)
					{// 下载过清header
						downloadSize = 0;
					}

					tBean.setSaveName(ver);
					tBean.setDownloadSize(String.valueOf(downloadSize));
					tBean.setZipSize(String.valueOf(zipSize));
					// Requests bytes from downloadSize onward; a null entity is handled as a pause
					// and also sets isStop so nothing further runs.
					HttpEntity entity = Http.breakPointHttpGet(url, downloadSize, zipSize);
					if (null == entity)
					{
						downloadState = String.valueOf(2);
						tBean.setDownloadState(downloadState);
						isStop = true;
						return;
					}

					InputStream in = entity.getContent();

					byte[] b = new byte[8 * 1024];
					int len = -1;
					// Opening with "rw" keeps bytes already on disk, and the seek appends after
					// the resume offset.
					RandomAccessFile oSavedFile = new RandomAccessFile(zipFile, "rw");// 断点续写
					try
					{
					oSavedFile.seek(downloadSize);

					// Ends at end of stream or as soon as a stop is requested, leaving
					// downloadSize at the last written byte.
					while ((len = in.read(b)) != -1 && !isStop)

					{
						oSavedFile.write(b, 0, len);
						this.downloadSize += len;

						if (jish / 5 == 1)
						{

							// Whole entries count 10 each plus tenths of the current file, e.g.
							// index 2 with 300 of 1000 bytes gives 20 + 3 = 23.
							progress = index * 10 + getProgress(downloadSize, zipSize);
							tBean.setProgress(String.valueOf(progress));
							tBean.setDownloadSize(String.valueOf(downloadSize));
							helper.updateTikuProgress(tBean);
							context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_stateandprogress"), null);
							jish = 1;
						}
						else
						{
							jish++;
						}
					}

					if (entity != null)
					{
						entity.consumeContent();
					}
					if (in != null)
					{
						in.close();
					}
					oSavedFile.close();
					}
					finally
					{
						oSavedFile.close();
						in.close();
					}

					if (isStop)
					{
						downloadState = String.valueOf(2);
					}

					// A stream that ended early without a stop request counts as a pause; finally
					// saves downloadSize so the next run continues from there.
					if (!isStop && downloadSize != zipSize)
					{// 连接提前断开，暂停以便续传
						downloadState = String.valueOf(2);
						return;
					}

					boolean isTrue = false;
					if (downloadSize == zipSize)// 实际文件大小和返回size一致,下载完并解压
					{
						progress = index * 10 + getProgress(downloadSize, zipSize);
						tBean.setProgress(String.valueOf(progress));
						tBean.setDownloadSize(String.valueOf(downloadSize));
						
						// The zip is deleted only when extraction succeeds, so a failed extraction
						// leaves it on disk.
						boolean unZip = zipUtil.unZip(unZipFile, save, fileName);
						isTrue = true;
						
						if (unZip)
						{
							zipFile.delete();
						}
					}

					tBean.setProgress(String.valueOf(progress));
					tBean.setDownloadSize(String.valueOf(downloadSize));

					// Finished state is set only after the last entry has been fully received;
					// earlier entries leave downloadState unchanged.
					if ((index == (xmlList.size() - 1)) && isTrue)// 已经全部下载完毕
					{
						downloadState = String.valueOf(3);
					}

				}

			}
			catch (Exception e)
			{
				// Any exception during the loop, including file creation or network errors, turns
				// into a pause.
				downloadState = String.valueOf(2);
				e.printStackTrace();
			}
			finally
			{
				// The byte offset is always stored on the bean; state 2 also persists and
				// broadcasts, and state 3 additionally records the version and drops the task from
				// DownLoadService.
				tBean.setDownloadSize(String.valueOf(downloadSize));
				if (downloadState.equals(String.valueOf(2)))
				{
					downloadState = String.valueOf(2);
					tBean.setDownloadState(downloadState);
					helper.updateTikuStateAndProgress(tBean);
					// 发送广播
					context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_stateandprogress"), null);

					context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_state"), null);
					Logger.i(TAG, "下载暂停");
				}
				else if (downloadState.equals(String.valueOf(3)))
				{
					tBean.setDownloadState(downloadState);
					helper.updateTikuStateAndProgress(tBean);
					// 发送广播
					context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_stateandprogress"), null);
					context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_state"), null);
					saveTikuVersion();// 保存题库版本信息
					DownLoadService.mDownLoadThreads.remove(tBean.getQuestionID());
					DownLoadService.mDownload.remove(tBean.getQuestionID());
					Logger.i(TAG, "下载完成");
				}

			}
		}
		else if (tBean.getDownloadState().equals(String.valueOf(4)))
		{// 继续解压，解压完再拷贝

			upZip();

			// The state is read back from storage because upZip writes state 5 only after a
			// successful extraction that started from a stored state of 4.
			OffLineTikuBean querryBean = helper.querryBean(questionID, tBean.getUserID());// 检查是否解压完成
			if (querryBean != null && querryBean.getDownloadState() != null && querryBean.getDownloadState().equals(String.valueOf(5)))
			{// 解压完成开始拷贝
				Logger.i("解压完毕，开始拷贝", System.currentTimeMillis() + "");
				moveDir();
			}

			// moveDir writes no state, so this check passes whenever the stored state is still 5
			// after the move.
			OffLineTikuBean querryBean2 = helper.querryBean(questionID, tBean.getUserID());// 检查是否拷贝完成
			if (querryBean2 != null && querryBean2.getDownloadState() != null && querryBean2.getDownloadState().equals(String.valueOf(5)))
			{// 拷贝完成修改版本
				Logger.i("拷贝完毕", System.currentTimeMillis() + "");
				saveTikuVersion();// 保存题库版本信息
				downloadState = String.valueOf(3);// 新版本报完成
				DownLoadService.mDownLoadThreads.remove(tBean.getQuestionID());
				DownLoadService.mDownload.remove(tBean.getQuestionID());
				tBean.setDownloadState(downloadState);
				helper.updateTikuStateAndProgress(tBean);
				// 发送广播
				context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_stateandprogress"), null);
				context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_state"), null);
			}

		}
		else if (tBean.getDownloadState().equals(String.valueOf(5)))
		{// 点击开始继续拷贝
			// State 5 means extraction is done and only the folder moves remain.
			moveDir();
			OffLineTikuBean querryBean2 = helper.querryBean(questionID, tBean.getUserID());// 检查是否拷贝完成
			if (querryBean2 != null && querryBean2.getDownloadState() != null && querryBean2.getDownloadState().equals(String.valueOf(5)))
			{// 拷贝完成修改版本
				Logger.i("拷贝完毕", System.currentTimeMillis() + "");
				saveTikuVersion();// 保存题库版本信息
				downloadState = String.valueOf(3);// 新版本报完成
				DownLoadService.mDownLoadThreads.remove(tBean.getQuestionID());
				DownLoadService.mDownload.remove(tBean.getQuestionID());
				tBean.setDownloadState(downloadState);
				helper.updateTikuStateAndProgress(tBean);
				// 发送广播
				context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_stateandprogress"), null);
				context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_state"), null);
			}

		}
		else
		{
			// Reached with any other stored state while a whole package is listed, such as a first
			// start or a resume from pause.
			downloadAllZip();// 整包下载
		}

	}

	private void downloadAllZip()
	{

		try
		{
			Logger.d(TAG, "开始整包下载");

			// The whole-package URL is base + questionID + "/" + the root path attribute.
			String url = URL.BaseInterface_TKDown + tBean.getQuestionID() + "/" + fileName;// 拼url

			File file = new File(save);
			// Throws IOException if the manifest's name resolves outside save; the catch below
			// turns that into a pause.
			final File zipFile = getFileInSaveDir(fileName);// 整包文件
			tBean.setSaveName(fileName);
			final TikuFileDownloader httpDownload = TikuFileDownloader.createFileDownloader(context);

			httpDownload.setBeanAndPath(tBean, file.toString());
			DownloadListener listener = new DownloadListener()
			{
				// Listener passed to TikuFileDownloader.download; the MD5 result decides between
				// extract-and-copy (states 4, 5, then 3) and discarding the file with state 2.
				@Override
				public void onFinish()
				{
					// 校验文件是否正确、MD5
					boolean isRightFile = MD5Util.checkMd5FromFile(zipFile, fileMd5);
					Logger.e(TAG, "fileMd5=" + fileMd5);
					Logger.e(TAG, "isRightFile=" + isRightFile);

					if (isRightFile)// 下载完成
					{

						// State 4 is stored before extracting so that an interrupted extraction
						// resumes through upload()'s state-4 branch.
						downloadState = String.valueOf(4);// 下载完毕没有解压
						tBean.setDownloadState(downloadState);
						helper.updateTikuStateAndProgress(tBean);
						context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_stateandprogress"), null);

						context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_state"), null);
						Logger.i("开始解压", System.currentTimeMillis() + "");
						upZip();// 解压中
						OffLineTikuBean querryBean = helper.querryBean(questionID, tBean.getUserID());// 检查是否解压完成
						if (querryBean != null && querryBean.getDownloadState() != null && querryBean.getDownloadState().equals(String.valueOf(5)))
						{// 解压完成开始拷贝
							Logger.i("解压完毕，开始拷贝", System.currentTimeMillis() + "");
							moveDir();
						}
						OffLineTikuBean querryBean2 = helper.querryBean(questionID, tBean.getUserID());// 检查是否拷贝完成
						if (querryBean2 != null && querryBean2.getDownloadState() != null && querryBean2.getDownloadState().equals(String.valueOf(5)))
						{// 拷贝完成修改版本
							Logger.i("拷贝完毕", System.currentTimeMillis() + "");
							saveTikuVersion();// 保存题库版本信息
							downloadState = String.valueOf(3);// 新版本报完成
							DownLoadService.mDownLoadThreads.remove(tBean.getQuestionID());
							DownLoadService.mDownload.remove(tBean.getQuestionID());
							tBean.setDownloadState(downloadState);
							helper.updateTikuStateAndProgress(tBean);
							// 发送广播
							context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_stateandprogress"), null);
							context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_state"), null);
						}
					}
					else
					{
						try
						{// 下载完成，校验文件失败，重下吧
							// A file with a bad MD5 is deleted through the downloader so the next
							// start fetches it again; errors here are ignored.
							downloadState = String.valueOf(2);// 暂停
							tBean.setDownloadState(downloadState);
							helper.updateTikuStateAndProgress(tBean);
							DownLoadService.mDownLoadThreads.remove(tBean.getQuestionID());
							httpDownload.deleteFile(URL.BaseInterface_TKDown + tBean.getQuestionID() + "/" + fileName);
							context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_state"), null);
						}
						catch (Exception e)
						{
						}
					}
					Logger.i(TAG, "下载完成");

				}

				@Override
				public void onException(Exception e)
				{
					// Only the field changes in this callback; nothing is stored or broadcast from
					// it.
					downloadState = String.valueOf(2);// 暂停
				}

				@Override
				public void onDownloadSize(int downloadSize)
				{
					// The bean's progress here holds the raw count reported by the downloader, not
					// tenths.
					tBean.setProgress("" + downloadSize);
					helper.updateTikuProgress(tBean);
					context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_stateandprogress"), null);

				}
			};
			httpDownload.download(context, tBean.getQuestionID(), URL.BaseInterface_TKDown + tBean.getQuestionID() + "/" + fileName, FILE_NAME, listener, true);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			downloadState = String.valueOf(2);// 暂停
		}
		finally
		{
			// State 2 is stored and broadcast; state 3 only removes this task from
			// DownLoadService's maps.
			if (downloadState.equals(String.valueOf(2)))
			{
				tBean.setDownloadState(downloadState);
				helper.updateTikuStateAndProgress(tBean);
				// 发送广播
				context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_stateandprogress"), null);

				context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_state"), null);
				Logger.i(TAG, "下载暂停");
			}
			else if (downloadState.equals(String.valueOf(3)))
			{
				DownLoadService.mDownLoadThreads.remove(tBean.getQuestionID());
				DownLoadService.mDownload.remove(tBean.getQuestionID());
			}

		}

	}

	/**
	 * Canonicalizes both paths and requires the target to lie strictly inside save, e.g. save
	 * "/d/q" with name "../x.zip" resolves to "/d/x.zip", which lacks the "/d/q/" prefix and
	 * throws.
	 */
	private File getFileInSaveDir(String name) throws IOException
	{
		File base = new File(save).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator))
		{
			throw new IOException("invalid file name: " + name);
		}
		return target;
	}

	private void upZip()
	{// 解压中

		// Looks for the fixed package name; if it is absent the method returns and the stored
		// state stays as it was.
		File zipFile = new File(save + "/" + "UpdateFiles._.zip");
		File outFile = new File(save);
		if (!outFile.exists()) outFile.mkdirs();
		if (zipFile.exists())
		{

		}
		else
		{
			return;
		}
		if (xmlList != null && xmlList.size() > 0)
		{
			Logger.e(TAG, "开始解压，文件个数" + xmlList.size());
		}

		boolean unZip = unZip(zipFile.toString(), outFile.toString());

		OffLineTikuBean querryBean = helper.querryBean(questionID, tBean.getUserID());

		// The stored state must be a numeric string; it is re-read so that the move to state 5
		// happens only from state 4.
		int parseInt = Integer.parseInt(querryBean.getDownloadState());
		
		// Moves to state 5 only when extraction returned true, the zip still exists and the stored
		// state is 4; the zip is deleted afterwards.
		if (unZip && zipFile.exists() && parseInt == 4)// 当前状态是解压
		{
			
			downloadState = String.valueOf(5);
			tBean.setDownloadState(downloadState);
			helper.updateTikuStateAndProgress(tBean);
			context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_state"), null);
			zipFile.delete();
		}

	}

	private void moveDir()
	{// 5

		Logger.e(TAG, "开始移动文件夹");

		// Lifts the contents of yuyin, Upload/OutIcon, images and Upload into save itself.
		File srcDir = new File(save);
		File srcYuyinDir = new File(srcDir.toString() + "/" + YUYIN);
		File srcImagesDir = new File(srcDir.toString() + "/" + IMAGES);
		File srcOutIconDir = new File(srcDir.toString() + "/" + OUTICON);
		File srcUploadDir = new File(srcDir.toString() + "/" + UPLOAD);

		moveDirectory(srcYuyinDir.toString() + "/", srcDir.toString());
		// OutIcon is flattened before Upload because moving Upload recurses into subfolders, which
		// would carry OutIcon to save/OutIcon instead of save.
		moveDirectory(srcOutIconDir.toString() + "/", srcDir.toString());
		moveDirectory(srcImagesDir.toString() + "/", srcDir.toString());
		moveDirectory(srcUploadDir.toString() + "/", srcDir.toString());

	}

	/**
	 * Extracts the whole archive on the calling thread with zip4j. A side task polls its
	 * ProgressMonitor once a second for up to 600 seconds and publishes the percentage. Returns
	 * false only for a ZipException.
	 */
	public boolean unZip(String zipFile, String outFilePath)
	{
		try
		{
			ZipFile zFile = new ZipFile(zipFile);
			final ProgressMonitor progressMonitor = zFile.getProgressMonitor();
			TaskManagerFactory.createBitmapCacheTaskManager(context).addTask(new ITask()
			{

				@Override
				public void onTaskNumChanged(int TaskNumber)
				{

				}

				@Override
				public void execute()
				{
					int percentDone = 0;
					int old = 0;
					for (int i = 0; i < 600; i++)
					{
						try
						{
							Thread.sleep(1000);
							percentDone = progressMonitor.getPercentDone();
							// Polling stops if the percentage drops below the previous reading or
							// DownLoadService no longer reports this task as running.
							if (old > percentDone || DownLoadService.isThreadRun(tBean.getQuestionID()) == -1) return;
							DownLoadService.setUnZipPercent(tBean.getQuestionID(), percentDone);
							old = percentDone;
							context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_tikudown_state"), null);
							Logger.d("解压进度", percentDone + "%---" + xmlList.size());
							// At 100 percent the side task ends; exceptions inside one poll are
							// ignored and the next poll continues.
							if (percentDone >= 100) return;
						}
						catch (Exception e)
						{
						}
					}
				}
			});
			zFile.extractAll(outFilePath);
		}
		catch (ZipException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Moves one regular file into destFilePath by renaming, creating the folder if needed; returns
	 * false when the source is missing or is a directory, otherwise the result of renameTo.
	 */
	public boolean moveFile(String sourceFilePath, String destFilePath)
	{

		File srcFile = new File(sourceFilePath);
		if (!srcFile.exists() || !srcFile.isFile())
		{
			return false;
		}

		File destDir = new File(destFilePath);
		if (!destDir.exists())
			destDir.mkdirs();
		return srcFile.renameTo(new File(destFilePath + File.separator + srcFile.getName()));

	}

	/**
	 * Moves files straight into destDirPath and each subfolder into destDirPath/name, recursively.
	 * The result is whether the now-emptied source folder could be deleted, so it is false when
	 * any child stayed behind.
	 */
	public boolean moveDirectory(String sourceDirPath, String destDirPath)
	{
		File srcDir = new File(sourceDirPath);
		try
		{

			if (!srcDir.exists() || !srcDir.isDirectory())
			{
				return false;
			}

			File destDir = new File(destDirPath);
			if (!destDir.exists())
				destDir.mkdirs();

			File[] files = srcDir.listFiles();
			for (File srcFile : files)
			{
				if (srcFile.isFile())
				{
					moveFile(srcFile.getAbsolutePath(), destDir.getAbsolutePath());
				}
				else if (srcFile.isDirectory())
				{
					moveDirectory(srcFile.toString(), destDir.toString() + File.separator + srcFile.getName());
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return srcDir.delete();
	}

	private void update()
	{
		// A fresh manifest is fetched first so the diff below compares the server's latest
		// versions with the installed ones in updateold.xml.
		getXML();
		preparDownLoad();
		// In update mode preparDownLoad parses updateold.xml with parseXML, so oldList is a real
		// list here.
		compareList = compareXMLList(xmlList, oldList);
		
		
		tempSave = save+"/"+TempFile;
		if (compareList != null && compareList.size() > 0) {
			allSize = compareList.size();
			progress = 0;
		}
		try
		{
			updateState = SharedUtil.getTikuUpdateState(context, questionID);
			Logger.d(TAG, "开始更新文件数量 :  " + compareList.size() + "个");
			File temp = new File(tempSave);
			if (!temp.exists()) {
				temp.mkdir();
			}
			// An empty diff counts as success; finally then still moves Temp, saves the version
			// and asks for the bank details.
			if (compareList.size()==0) {
				// 没有需要更新的文件，当作成功处理
				updateState = String.valueOf(3);
				return;
			}
			for (int i = 0; i < compareList.size(); i++)
			{

				if (isStop)
				{
					updateState = String.valueOf(2);// 暂停
					return;
				}
				//设置更新题库进度条
				progress = i*100/allSize;
				SharedUtil.setTikuProgress(context, questionID, progress);
				context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_tiku_update_progress"), null); 

				XMLBean xmlBean = compareList.get(i);
				String ver = xmlBean.getVer();//

				int zipName = xmlBean.getPath().lastIndexOf("/");
				String fileName = xmlBean.getPath().substring(zipName + 1);

				Logger.i(TAG, "fileName :  " + fileName + "._.zip");// 文件名

				// Update zips are written under Temp and extracted into save.
				File zipFile = new File(tempSave, fileName + "._.zip");// 新建文件
				if (!zipFile.exists())
				{
					zipFile.createNewFile();
				}
				zipFile.setWritable(true);

				unZipFile = zipFile.toString();

				url = URL.BaseInterface_TKDown + tBean.getQuestionID() + xmlBean.getPath() + "._.zip";// 拼url

				// Same resume rules as the download loop: a new ver restarts at 0, and a size
				// equal to the full length restarts the file.
				if (!saveName.equals(ver))
				{// 新包
					saveName = ver;
					downloadSize = 0;
				}
				zipSize = Http.getContentLength(url);// 文件总大小

				if (downloadSize == zipSize)
				{// 下载过清header
					downloadSize = 0;
				}

				HttpEntity entity = Http.breakPointHttpGet(url, downloadSize, zipSize);
				if (null == entity)
				{
					updateState = String.valueOf(2);
					isStop = true;
					return;
				}

				InputStream in = entity.getContent();

				byte[] b = new byte[8 * 1024];
				int len = -1;
				RandomAccessFile oSavedFile = new RandomAccessFile(zipFile, "rw");// 断点续写
				try
				{
				oSavedFile.seek(downloadSize);
				while ((len = in.read(b)) != -1 && !isStop)

				{
					oSavedFile.write(b, 0, len);
					this.downloadSize += len;
				}

				if (entity != null)
				{
					entity.consumeContent();
				}
				if (in != null)
				{
					in.close();
				}
				oSavedFile.close();
				}
				finally
				{
					oSavedFile.close();
					in.close();
				}

				if (isStop)
				{
					updateState = String.valueOf(2);
				}

				// A file that ended short without a stop request is not extracted and the loop
				// moves on; state 3 requires the last entry to be complete.
				boolean isTrue = false;
				if (downloadSize == zipSize)// 实际文件大小和返回size一致,下载完并解压
				{
					
					boolean unZip = zipUtil.unZip(unZipFile, save, fileName);
					isTrue = true;
					if (unZip)
					{
						zipFile.delete();
					}
				}

				if ((i == (compareList.size() - 1)) && isTrue)// 已经全部下载完毕
				{
					updateState = String.valueOf(3);
				}
			}
		}
		catch (Exception e)
		{
			updateState = String.valueOf(2);
			e.printStackTrace();
		}
		finally
		{
			// State 2 is written to SharedUtil and broadcast. State 3 also moves Temp's contents
			// into save, records the version and posts a details request. Every outcome removes
			// the task and resets the cached offline database handles.
			if (updateState.equals(String.valueOf(2)))
			{
				SharedUtil.setTikuState(context, questionID, "2");
				Logger.i(tBean.getQuestionName(), "更新失败");
				context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_tiku_update_state"), null);
			}
			else
			{
				if (updateState.equals(String.valueOf(3)))
				{
					SharedUtil.setTikuState(context, questionID, "3");
					File file = new File(save);
					File file2 = new File(file.toString()+"/"+TEMP);
					moveDirectory(file2.toString()+"/", file.toString());
					saveTikuVersion();// 保存题库版本信息
					
					try {
						String userId = SharedUtil.getTkUserId(context);
						JSONObject obj = new JSONObject();
						obj.put("id", questionID);
						obj.put("userId", userId);
						// 请求题库详情
						RSAResquest resquest = new RSAResquest(Request.Method.POST, URL.GetTikuDetailsNew, obj,new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									String jsonStr = NetUtil.JSONTokener(response);
									ParserJson.GetTikuDetails(context, jsonStr);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, null);
						SCApplication.mQueue.add(resquest);
					} catch (Exception e) {
						e.printStackTrace();
					}
					context.getContentResolver().notifyChange(MyContentProvider.getUri("sc_tiku_update_state"), null);
				}
				Logger.i(TAG, "更新完成");
			}
			DownLoadService.mDownLoadThreads.remove(tBean.getQuestionID());
			DownLoadService.mDownload.remove(tBean.getQuestionID());
			try
			{// 重置db文件避免占用状态
				DownloadDBHelper.offlinedbs.put(tBean.getQuestionID(), null);
				OffLineDBHelper.reset(SharedUtil.getFriendId(context) + "_" + tBean.getQuestionID(), null);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	private void  saveTikuVersion()
	{
		// Recomputes save because this can run on paths where preparDownLoad did not run in this
		// thread. xmlList is replaced with an empty list as a side effect.
		save = StorageUtil.getTkDownloadPath(context, questionID);

		FileInputStream in = null;
		File pareFile = new File(save);
		try
		{
			xmlList = new ArrayList<XMLBean>();

			// Opening update.xml is only a presence check: if it is missing, FileNotFoundException
			// skips both the copy and the broadcast.
			File file = new File(pareFile, "/update.xml");// 原表
			in = new FileInputStream(file);

			File f = new File(pareFile, "/updateold.xml");// 目标表
			if (!f.exists())
			{
				try
				{
					f.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// Overwrites updateold.xml with the current manifest so the next compareXMLList treats
			// these versions as installed.
			copyFile(file, f);
			Intent newIntent = new Intent();
			newIntent.putExtra("questionID", questionID);
			newIntent.putExtra("saveDir", pareFile.toString());
			newIntent.putExtra("fileName", "/update.xml");
			// From Android 8.0 implicit broadcasts no longer reach most manifest-declared
			// receivers, so the receiver is named explicitly there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  
				newIntent.setComponent(new ComponentName(context,DownloadReceiver.class));
			} 
			newIntent.setAction(DownLoadSave.MESSAGE_OK_ACTION);
			context.sendBroadcast(newIntent);

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Builds path-to-ver maps for both manifests; a repeated path keeps its last ver. Returns new
	 * entries whose path is absent from the old map or whose ver differs, in new-manifest order.
	 * With no old entries every new entry is returned. Example: old {a:1, b:2}, new {a:1, b:3,
	 * c:1} gives [b:3, c:1]; paths dropped from the new manifest are ignored.
	 */
	private List<XMLBean> compareXMLList(List<XMLBean> newList,List<XMLBean> oldList){
		List<XMLBean> compareList = new ArrayList<XMLBean>();
		XMLBean xmlBean = new XMLBean();
		//旧表做成
		LinkedHashMap<String, String> linkHashMap = new LinkedHashMap<String, String>();
		if (oldList!=null&&oldList.size()>0) {
			for (int i = 0; i < oldList.size(); i++) {
				xmlBean =  oldList.get(i);
				linkHashMap.put(xmlBean.getPath(), xmlBean.getVer());
			}
		}
		//新表
		LinkedHashMap<String, String> linkHashMap2 = new LinkedHashMap<String, String>();
		for (int i = 0; i < newList.size(); i++) {
			xmlBean = newList.get(i);
			linkHashMap2.put(xmlBean.getPath(), xmlBean.getVer());
		}
		for (Map.Entry<String, String> entry : linkHashMap2.entrySet()) {
			if (linkHashMap.size()>0) {
				//更新包中的key
				if (entry.getValue().equals(linkHashMap.get(entry.getKey()))) {
					//版本号一致
					continue;
				}else {
					xmlBean = new XMLBean();
					xmlBean.setPath(entry.getKey());
					xmlBean.setVer(entry.getValue());
					compareList.add(xmlBean);
				}
			}else {
				//没有旧表，全部更新
				xmlBean = new XMLBean();
				xmlBean.setPath(entry.getKey());
				xmlBean.setVer(entry.getValue());
				compareList.add(xmlBean);
			}
		}
		return compareList;
	}
	/**
	 * Overwrites targetFile with srcFile's bytes through 5 KB buffered copies; errors are printed,
	 * not thrown, so a failure can leave the target partly written.
	 */
	public static void copyFile(File srcFile, File targetFile)
	{
		FileInputStream fi = null;
		FileOutputStream fo = null;
		BufferedInputStream bufferedInput = null;
		BufferedOutputStream bufferedOutput = null;
		try
		{
			// 新建文件输入流并对它进行缓冲
			fi = new FileInputStream(srcFile);
			bufferedInput = new BufferedInputStream(fi);

			// 新建文件输出流并对它进行缓冲
			fo = new FileOutputStream(targetFile);
			bufferedOutput = new BufferedOutputStream(fo);

			// 缓冲数组
			byte[] b = new byte[1024 * 5];
			int len;
			while ((len = bufferedInput.read(b)) != -1)
			{
				bufferedOutput.write(b, 0, len);
			}
			// 刷新此缓冲的输出流
			bufferedOutput.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// 关闭流
			try
			{
				if (bufferedInput != null)
				{
					bufferedInput.close();
				}
				if (bufferedOutput != null)
				{
					bufferedOutput.close();
				}
				if (fo != null)
				{
					fo.close();
				}
				if (fi != null)
				{
					fi.close();
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void preparDownLoad()
	{

		// An allProgress of "0" means the manifest has never been fetched for this bean.
		if (tBean.getAllProgress().equals("0")) {
			Logger.d("准备下载", "下载配置文件");
			getXML();
		}
		save = StorageUtil.getTkDownloadPath(context, questionID);

		FileInputStream in = null;
		FileInputStream inold = null;
		File pareFile = new File(save);
		try
		{
			xmlList = new ArrayList<XMLBean>();

			// If update.xml is missing, state becomes 2 and xmlList stays an empty list, so the
			// loops that follow do nothing.
			File file = new File(pareFile, "/update.xml");// 原表
			in = new FileInputStream(file);
			xmlList = parseXML(in);

			oldList = new ArrayList<XMLBean>();
			File f = new File(pareFile, "/updateold.xml");// 旧表
			// A missing old manifest is created empty, leaving oldList empty so that every entry
			// counts as new.
			if (!f.exists())
			{
				try
				{
					f.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					inold = new FileInputStream(f);
					// An empty old manifest is not parsed.
					if (inold.available() > 0)
					{
						// Only update mode needs the old list; parseOldXML returns null, so in
						// download mode oldList ends up null.
						if (state == 1)
						{
							oldList = parseXML(inold);
						}
						else
						{
							oldList = parseOldXML(inold);
						}
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (FileNotFoundException e)
		{
			downloadState = String.valueOf(2);
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (inold != null)// 老表
			{
				try
				{
					inold.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}

		saveName = tBean.getSaveName();// 包名
		// Resumes at the first entry whose ver equals the saved saveName; with no match index
		// keeps its current value, which is 0 for a new thread.
		for (int i = 0; i < xmlList.size(); i++)
		{
			String ver = xmlList.get(i).getVer();
			if (ver.equals(saveName))
			{
				index = i;
				break;
			}
		}
		String size = tBean.getZipSize();// 总包大小
		String downloadSize = tBean.getDownloadSize();// 已下载大小
		// The bean's zipSize, downloadSize and progress must be numeric strings, or these parses
		// throw.
		zipSize = Long.parseLong(size);
		this.downloadSize = Long.parseLong(downloadSize);
		progress = Integer.parseInt(tBean.getProgress());
		Logger.d("准备下载", "配置文件解析完毕");

	}

	/**
	 * 解析旧表，只解析不返回列表
	 */
	public List<XMLBean> parseOldXML(InputStream input)
	{
		XMLReader xmlReader = null;
		MyHandler handler = new MyHandler();
		try
		{
			// 创建解析工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handler matches on localName, which SAX fills reliably only when namespace
			// awareness is on.
			factory.setNamespaceAware(true);
			// 创建解析器对象
			SAXParser parser = factory.newSAXParser();
			xmlReader = parser.getXMLReader();
			// 禁止解析外部实体
			try
			{
				// External entities are turned off; if the reader rejects these features the error
				// is ignored and parsing goes on with its defaults.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception e)
			{
			}
			xmlReader.setContentHandler(handler);
			InputSource inputSource = new InputSource(input);
			xmlReader.parse(inputSource);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		// The parse runs, but its result is always discarded and null returned.
		return null;
	}

	/**
	 * 解析更新表，并记录整包更新信息
	 */
	public List<XMLBean> parseXML(InputStream input)
	{
		XMLReader xmlReader = null;
		MyHandler handler = new MyHandler();
		try
		{
			// 创建解析工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// 创建解析器对象
			SAXParser parser = factory.newSAXParser();
			xmlReader = parser.getXMLReader();
			// 禁止解析外部实体
			try
			{
				// Same entity settings as in parseOldXML; a reader that rejects them still parses.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception e)
			{
			}
			xmlReader.setContentHandler(handler);
			InputSource inputSource = new InputSource(input);
			xmlReader.parse(inputSource);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// With no update root element the handler's list stays null, so an empty list is used
		// instead.
		List<XMLBean> xmlList = handler.list != null ? handler.list : new ArrayList<XMLBean>();

		// A whole package is recorded as new only when both path and md5 are non-empty; either way
		// the same four keys are stored.
		if (handler.updateFilePath == null || "".equals(handler.updateFilePath) || handler.updateFileMd5 == null || "".equals(handler.updateFileMd5))

		{// 没有更新包
			tikuVersionInfo.put("isNewVersion", "0");// 0 没有更新包，1 有更新包
			tikuVersionInfo.put("version", handler.version + "");
			tikuVersionInfo.put("updateFile", handler.updateFilePath);
			tikuVersionInfo.put("updateFileMd5", handler.updateFileMd5);

		}
		else
		{// 有更新包
			tikuVersionInfo.put("isNewVersion", "1");
			tikuVersionInfo.put("version", handler.version + "");
			tikuVersionInfo.put("updateFile", handler.updateFilePath);
			tikuVersionInfo.put("updateFileMd5", handler.updateFileMd5);
		}

		// version comes from the root ver attribute, or 1 when it is missing.
		version = Integer.parseInt(tikuVersionInfo.get("version"));
		fileName = tikuVersionInfo.get("updateFile");
		fileMd5 = tikuVersionInfo.get("updateFileMd5");

		if (fileName != null && !"".equals(fileName) && fileMd5 != null && !"".equals(fileMd5))
		{
			// 直接下载整包
			hasFilePackage = true;
		}
		return xmlList;
	}

	private void getXML()
	{
		// The manifest is served zipped under the question's folder.
		String url = URL.BaseInterface_TKDown + questionID + "/update.xml._.zip";// 拼url
		Logger.e(TAG, url + "------------");
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000); // 设置等待数据超时60秒
		httpclient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000); // 设置连接超时60秒
		HttpGet httpPost = new HttpGet(url);
		InputStream is = null;
		FileInputStream in = null;
		HttpResponse httpResponse = null;
		try
		{
			httpResponse = httpclient.execute(httpPost);// 发送请求并等待响应
			int STATUS_SUCCESS = 200;
			// Integer division accepts every code from 200 to 399, e.g. 206 / 200 = 1 while 404 /
			// 200 = 2.
			if (httpResponse.getStatusLine().getStatusCode() / STATUS_SUCCESS == 1)
			{// 请求成功时
				is = httpResponse.getEntity().getContent();

				String zipFile = StorageUtil.getTkDownloadPath(context, questionID);

				// Any earlier copy of the zipped manifest in save is overwritten.
				File zFile = new File(zipFile, "/update.xml._.zip");// 新建文件
				if (!zFile.exists())
				{
					zFile.createNewFile();
				}

				// 保存到本地
				FileOutputStream fileOutputStream = new FileOutputStream(zFile);
				try
				{
				byte[] buf = new byte[1024 * 8];
				int length = 0;

				while ((length = is.read(buf)) != -1)
				{
					fileOutputStream.write(buf, 0, length);
				}

				fileOutputStream.flush();
				}
				finally
				{
					fileOutputStream.close();
					is.close();
				}
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				if (fileOutputStream != null)
				{
					try
					{
						fileOutputStream.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				try
				{
					AntZipUtil zipUtil = new AntZipUtil();
					// The zip is removed only when extraction succeeds; update.xml is then read
					// from save whatever the result.
					boolean unZip = zipUtil.unZip(zFile.getAbsolutePath(), zipFile, "update.xml");
					if (unZip)
					{
						zFile.delete();
					}

					File file = new File(zipFile, "update.xml");
					in = new FileInputStream(file);
					// Parsing also refreshes tikuVersionInfo, fileName, fileMd5 and hasFilePackage
					// as a side effect.
					List<XMLBean> xmlList = parseXML(in);
					// Each entry is worth 10 progress points, matching index * 10 in upload();
					// e.g. 7 entries give 70.
					tBean.setAllProgress(String.valueOf(xmlList.size()*10));
					Logger.i("tk下载", "总大小"+String.valueOf(xmlList.size()*10));
					// With an empty manifest nothing is stored, so the bean keeps its previous
					// saveName.
					if (xmlList.size() == 0) {
						return;
					}
					// A fresh download resumes from the first entry's version.
					tBean.setSaveName(xmlList.get(0).getVer());
					helper.updateTikuStateAndProgress(tBean);
					
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// The connection manager is shut down on every path, including failures.
			httpclient.getConnectionManager().shutdown();
		}
	}

	private int getProgress(long downloadSize, long zipSize)
	{
		// Returns tenths of the file received, from 0 to 10, e.g. 300 of 1000 bytes gives 3; a 0/0
		// ratio is NaN and casts to 0.
		int baifen = (int) ((float) downloadSize / zipSize * 10);

		return baifen;
	}

	/**
	 * SAX handler for the manifest format: a root update element with optional ver, path and md5
	 * attributes, holding file elements with ver and path.
	 */
	public static class MyHandler extends DefaultHandler
	{

		public final String ELE_ROOT = "update";

		public final String ELE_FILE = "file";

		public final String ATTR_VER = "ver";

		public final String ATTR_PATH = "path";

		public final String ATTR_MD5 = "md5";

		private XMLBean bean = null;

		private StringBuilder text = new StringBuilder();

		public List<XMLBean> list = null;

		/**
		 * Default whole-package version, kept when the root has no ver attribute.
		 */
		public int version = 1;

		public String updateFilePath = null;

		public String updateFileMd5 = null;

		@Override
		public void startDocument() throws SAXException
		{
			Logger.d(TAG, "Start document...");
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException
		{
			super.endDocument();
			Logger.d(TAG, "End document...");
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{

			// Each root element restarts the list, so a document yields only the files of its last
			// update element.
			if (localName.equalsIgnoreCase(ELE_ROOT))
			{// 根节点

				// 实例化集和
				if (null == this.list)
				{
					this.list = new ArrayList<XMLBean>();
				}
				else
				{
					this.list.clear();
				}

				try
				{
					// 获取整包更新版本版本属性
					if (attributes.getValue(ATTR_VER) != null && !"".equals(attributes.getValue(ATTR_VER)))
					{
						// A non-numeric ver throws; the silent catch also skips reading path and
						// md5, so both stay null.
						this.version = Integer.parseInt(attributes.getValue(ATTR_VER));
					}
					else
					{
						this.version = 1;
					}

					this.updateFilePath = attributes.getValue(ATTR_PATH);// 更新文件路径
					this.updateFileMd5 = attributes.getValue(ATTR_MD5);

				}
				catch (Exception e)
				{
				}

			}

			else if (localName.equalsIgnoreCase(ELE_FILE))
			{
				this.bean = new XMLBean();
				String ver = attributes.getValue(ATTR_VER);
				String path = attributes.getValue(ATTR_PATH);
				// Backslashes become forward slashes, e.g. "\a\q1" becomes "/a/q1", so the
				// download loops can split off the name at the last "/".
				path = path.replace("\\", "/");
				bean.setVer(ver);
				bean.setPath(path);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			text.setLength(0);
			text.append(String.valueOf(ch, start, length));
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{

			if (localName.equalsIgnoreCase(ELE_ROOT))
			{// 最后一个
			}
			else if (localName.equalsIgnoreCase(ELE_FILE))
			{
				// Needs the root element to have been seen first, since only it creates the list.
				this.list.add(bean);
			}
		}
	}

}
