/*
 * Downloads native libraries and font packs on demand and loads the native ones into the process.
 * The static bitmask deposit_flags decides which resource types are tracked, and getDeposit reads
 * it. downloadResource and downloadResourceImpl fetch a manifest into lris and keep the entries
 * that are fonts or match the device ABI from getCpuRisc. For each entry whose stored timestamp or
 * files are out of date, they hand a download to DownloadUtil with a callback that checks the MD5,
 * copies and unzips the file, then saves or clears that timestamp in SharedUtil.
 * checkRunningEnvironment tests for required .so files and starts a download when they are
 * missing. loadLibrary and loadAllLibrary load those files, using per-path flags in SharedUtil so
 * no path is loaded twice.
 */
package com.alrovia;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.alrovia.bean.ResourceInfo;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.IResDownloadInterface;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.ResourceUtils;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ZipUitl;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Description : 资源下载辅助类 
 */
public class DownloadTools {

	/**
	 * Context given on the first get2Instance call; later calls with a different context keep this
	 * one.
	 */
	private final Context context;
	private static DownloadTools instance = null;
	/**
	 * Latest manifest entries from downloadResourceImpl; the download callbacks search it by URL
	 * to find the id and timestamp to store, and each new fetch replaces it.
	 */
	private List<ResourceInfo>	lris = null;
	
	/**
	 * One bit per resource type, tested by getDeposit; for example 0x03 means epub and pdf are
	 * tracked and the rest are not.
	 */
	private static int deposit_flags=0x00;	
	public static final int FLAGS_EPUB = 0x01;
	public static final int FLAGS_PDF = 0x02;
	public static final int FLAGS_UNITY = 0x04;
	public static final int FLAGS_MOBCHAT = 0x08;
	public static final int FLAGS_FONT = 0x10;
	public static final int FLAGS_ALL = 0xFF;

	/**
	 * 获取关注业务的状态
	 * @param RES_TYPE	(all : epub, pdf, unity, mobchat, font)
	 * @return true : 关注. false : 不关注
	 */
	public static boolean getDeposit(String RES_TYPE)
	{
		// Unknown type names match no branch and stay false; the do/while(false) only lets break
		// jump straight to the return.
		boolean rtn = false;
		
		do{
			
			//所有类型都关注时才算关注
			if (RES_TYPE.equalsIgnoreCase("all")) {
				
				// "all" is true only when all five type bits are set: 0x1F gives true, while 0x0F
				// (font bit clear) gives false.
				rtn = true;
				if( !getDeposit("epub") || 
					!getDeposit("pdf") ||
					!getDeposit("unity") ||
					!getDeposit("mobchat") ||
					!getDeposit("font")){
					rtn = false;
					break;
				}
				
			}else if (RES_TYPE.equalsIgnoreCase("epub")) {
				if( (deposit_flags&FLAGS_EPUB) != 0x00 ){
					rtn = true;
				}
			}else if (RES_TYPE.equalsIgnoreCase("pdf")) {
				if( (deposit_flags&FLAGS_PDF) != 0x00 ){
					rtn = true;
				}
			}else if (RES_TYPE.equalsIgnoreCase("unity")) {
				if( (deposit_flags&FLAGS_UNITY) != 0x00 ){
					rtn = true;
				}
			}else if (RES_TYPE.equalsIgnoreCase("mobchat")) {
				if( (deposit_flags&FLAGS_MOBCHAT) != 0x00 ){
					rtn = true;
				}
			}else if (RES_TYPE.equalsIgnoreCase("font")) {
				if( (deposit_flags&FLAGS_FONT) != 0x00 ){
					rtn = true;
				}
			}
			
		}while(false);
				
		return rtn;
		
	}
	
	private DownloadTools(Context context) {
		super();
		this.context = context;
	}
	
	public static boolean getDeposit2(){
		return false;
	}
	
	/**
	 * The singleton is created lazily on the first call and reused afterwards.
	 */
	public static DownloadTools get2Instance(Context context) {
		
		if (instance == null ) {
			instance = new DownloadTools(context);
		}
		
		// Each call resets the download-error flag; every failure path in this class sets it back
		// to true.
		SharedUtil.setResourceDownloadFlag(context, false);
		
		return instance;
	}
	
	/**
	 * 
	 * @param RES_TYPE : 下载库的类型： all, epub, pdf, unity, mobchat, font
	 */
	public void downloadResource(String RES_TYPE) {
		
		// Untracked types return here without any network access.
		if(!getDeposit(RES_TYPE)){
			return ;
		}
		
		String resAddress = null; 
		
		// "mobchat" has no branch, so resAddress stays null and String.valueOf passes the text
		// "null", whose URL parse throws into the outer catch of downloadResourceImpl.
		if (RES_TYPE.equalsIgnoreCase("all")) {
			resAddress = context.getResources().getString(R.string.resource_url);
		} else
			if (RES_TYPE.equalsIgnoreCase("epub")) {
				resAddress = context.getResources().getString(R.string.resource_url_epub);
			} else
				if (RES_TYPE.equalsIgnoreCase("pdf")) {
					resAddress = context.getResources().getString(R.string.resource_url_pdf);
				} else
					if (RES_TYPE.equalsIgnoreCase("unity")) {
						resAddress = context.getResources().getString(R.string.resource_url_unity);
					} else
					if (RES_TYPE.equalsIgnoreCase("font")) {
						resAddress = context.getResources().getString(R.string.resource_url_font);
					} 
		downloadResourceImpl(String.valueOf(resAddress));
		
	}
	
	/**
	 * Runs the manifest request on the calling thread; only the connect step has the 5000 ms
	 * timeout.
	 */
	private void downloadResourceImpl(final String resAddress) {
		try {			
			URL url = new URL(resAddress);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");// 使用get请求
			conn.setConnectTimeout(5 * 1000);// 超时
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Toast needs a thread with a Looper, so this worker prepares one before showing
				// the message and then loops.
				new Thread(new Runnable(){
					public void run() {
						Looper.prepare();
						String msg = "忧伤，无法获取到当前文档打开需要的库的链接.告诉客服吧.";
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
						Looper.loop();
					}
				}).start();
			}else
			{
				InputStream is = conn.getInputStream();
				lris = ResourceUtils.getResourceInfo(is);
								
				String cpuRisc = getCpuRisc(); //"x86" or "armeabi-v7a" or "armeabi" or "mips" or "unknown"
				// Only font entries and entries typed exactly as the device ABI pass; on an
				// armeabi-v7a device, entries typed "armeabi" are skipped.
				for (final ResourceInfo ri : lris) {
					if (ri.getType().equalsIgnoreCase("font")
							|| cpuRisc.equalsIgnoreCase(ri.getType())) {
						String sz = ri.getUrl(); 
						String dz = SharedUtil.getResourceManager(context, ri.getId());
						// True when the stored timestamp differs from the manifest; failure paths
						// store "", which always differs, so the resource is fetched again.
						boolean flags = !dz.equals(ri.getTimestamp());
						
						boolean isExist = judgeExist(ri);
						// Same timestamp with files present skips the entry; same timestamp with
						// files missing, or a changed timestamp, leads to a fresh download.
						if(!flags){//时间戳没有变化
							if(isExist){
								continue;
							}else{
								FileDownloader fl = FileDownloader.createFileDownloader(context);
								fl.deleteFile(ri.getUrl());
								flags = true; //需要重新下载
							}
						}
						
						if (flags) {
							Logger.i("DownloadUtil",
									"保存到本地的信息显示本资源没有下载（先启动接口开始下载）:" + ri.getUrl());
							
							//删除历史下载记录
							FileDownloader fl = FileDownloader.createFileDownloader(context);
							fl.deleteFile(ri.getUrl());
							
							// Each queued resource gets its own thread that only registers the
							// job; ri is final so the callback below can read its MD5.
							new Thread(new Runnable() {
								public void run() {
									//设定下载业务接口
									IResDownloadInterface downInterface = new IResDownloadInterface() {
										// The downloaded file is looked up by the URL's file name
										// in the downloader's local data path, checked against the
										// manifest MD5, copied to targetFullPath and unzipped
										// beside it.
										public void downloadSuccess(String url ,String targetFullPath) {
											String zipPath = targetFullPath;
											File fileDir = new File(
													FileDownloader
															.mLocalDataPath(context));
											String fileName = com.alrovia.util.ToolsUtil
													.getFileName(url);
											File srcFile = new File(
													fileDir, fileName);
											try {
										        //md5 校验
												if (MD5Util.checkMd5FromFile(srcFile, ri.getMd5())) {
													//复制文件
													Logger.i("DownloadUtil",
															 "文件拷贝源地址 ："+srcFile.getAbsolutePath()+"(?"+srcFile.exists()+")");
													Logger.i("DownloadUtil",
															 "文件拷贝目标地址 ："+zipPath);
													
										        	FileOutputStream os = new FileOutputStream(zipPath);
													copyFile(new FileInputStream(srcFile),os);

													Logger.i("DownloadUtil", "文件拷贝完成.");
													unZipFile(zipPath);

													Logger.i("DownloadUtil", url
															+ " 下载成功.");													
													// Saving the manifest timestamp under the resource
													// id is what lets the next run skip this entry while
													// its files exist.
													if (lris != null) {
														for (ResourceInfo ris : lris) {
															if (ris.getUrl().equals(url)) {
																Logger.i(
																		"DownloadUtil",
																		"保存到下载已成功的信息到本地库 ."
																				+ ris.getUrl());
																SharedUtil
																		.setResourceManager(
																				context,
																				ris.getId(),
																				ris.getTimestamp());
																break;
															}
														}
													}													
												} else {
													// On an MD5 mismatch the file is deleted, the error
													// flag is set and the stored timestamp is cleared so
													// the next run downloads again.
													Logger.i("DownloadUtil",
															"md5校验异常.");
													
													if (srcFile != null) {
														srcFile.delete();
													}

													SharedUtil.setResourceDownloadFlag(
															context, true);

													if (lris != null) {
														for (ResourceInfo ris : lris) {
															if (ris.getUrl().equals(url)) {
																Logger.i(
																		"DownloadUtil",
																		"清空本地信息库."
																				+ ris.getUrl());
																SharedUtil
																		.setResourceManager(
																				context,
																				ris.getId(),
																				"");
																break;
															}
														}
													}
												}

											} catch (Exception e) {
												// Any exception during copy or unzip gets the same
												// cleanup as an MD5 mismatch.
												Logger.i("DownloadUtil",
														"文件拷贝出现异常.");
												
												if (srcFile != null) {
													srcFile.delete();
												}

												SharedUtil.setResourceDownloadFlag(context, true);
												
												if (lris != null) {
													for (ResourceInfo ris : lris) {
														if (ris.getUrl().equals(url)) {
															Logger.i("DownloadUtil",
																			"清空本地信息库."
																					+ ris.getUrl());
															SharedUtil.setResourceManager(context, ris.getId(), "");
															break;
														}
													}
												}
											}
										}

										// A failed download also clears the stored timestamp so
										// the entry is retried on the next manifest fetch.
										public void downloadError(String url ,String errMsg) {
											Logger.i("DownloadUtil",
													url + " 下载失败.");

											SharedUtil
													.setResourceDownloadFlag(
															context, true);
											
											if (lris != null) {
												for (ResourceInfo ris : lris) {
													if (ris.getUrl().equals(url)) {
														Logger.i("DownloadUtil",
																 "清空本地信息库."
																+ ris.getUrl());
														SharedUtil
																.setResourceManager(
																		context,
																		ris.getId(),
																		"");
														break;
													}
												}
											}
										}
									};
									//添加下载业务
									DownloadUtil.addDownloadRes(context, downInterface, ri ,true);
								}
							}).start();
						}else {
							Logger.i("DownloadUtil",
									"保存到本地的信息显示本资源已经下载:"
											+ ri.getUrl());
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure to connect, parse or walk the manifest is only logged and flagged; nothing
			// is retried here.
			Logger.i("DownloadUtil",
					"更新资源信息时，出现问题: " + e.getMessage());
			SharedUtil.setResourceDownloadFlag(context, true);
		}
	}
	
	// 判断库文件是否存在
	private boolean judgeExist(String fName) {
		// Android's getDir creates the private "libs" directory if it does not exist, so this
		// checks only the named file inside it.
		String unZipPath = context.getApplicationContext().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
		String targetfullPath = unZipPath+File.separator+fName;
		File f = new File(targetfullPath);
		return f.exists();
	}

	// 判断资源是否存在
	private boolean judgeExist(ResourceInfo ri) {
		boolean t1 = false;

		// Strips the extension from the URL file name: ".../libmupdf.zip" becomes "libmupdf" and
		// is checked as "libmupdf.so"; a name without a dot makes substring throw, which ends in
		// the caller's outer catch.
		String fileName = com.alrovia.util.ToolsUtil.getFileName(ri.getUrl());
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
		
		String fontDir = "";
		// Every ABI uses the same private "libs" directory; only the type string chosen decides
		// which branch checks it.
		String armeabiV7a = context.getApplicationContext().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
		String armeabi = armeabiV7a;

		String cpuRisc = getCpuRisc();
		if(cpuRisc.equalsIgnoreCase("armeabi")){
			if (ri.getType().equalsIgnoreCase("font")) {
				String fp = fontDir + "/" + fileName + ".ttf";
				File f = new File(fp);
				t1 = f.exists();
			} else 
			if (ri.getType().equalsIgnoreCase("armeabi")) {
				String fp = armeabi + "/" + fileName + ".so";
				File f = new File(fp);
				t1 = f.exists();
			}
		}else 
		if(cpuRisc.equalsIgnoreCase("armeabi-v7a")){
			if (ri.getType().equalsIgnoreCase("font")) {
				String fp = fontDir + "/" + fileName + ".ttf";
				File f = new File(fp);
				t1 = f.exists();
			} else 
			if (ri.getType().equalsIgnoreCase("armeabi-v7a")) {
				String fp = armeabiV7a + "/" + fileName + ".so";
				File f = new File(fp);
				t1 = f.exists();
			}
		}else 
		if(cpuRisc.equalsIgnoreCase("mips")){
			if (ri.getType().equalsIgnoreCase("font")) {
				String fp = fontDir + "/" + fileName + ".ttf";
				File f = new File(fp);
				t1 = f.exists();
			} else 
			if (ri.getType().equalsIgnoreCase("mips")) {
				String fp = armeabiV7a + "/" + fileName + ".so";
				File f = new File(fp);
				t1 = f.exists();
			}
		}
		else
		if(cpuRisc.equalsIgnoreCase("x86")){
			if (ri.getType().equalsIgnoreCase("font")) {
				String fp = fontDir + "/" + fileName + ".ttf";
				File f = new File(fp);
				t1 = f.exists();
			} else 
			if (ri.getType().equalsIgnoreCase("x86")) {
				String fp = armeabiV7a + "/" + fileName + ".so";
				File f = new File(fp);
				t1 = f.exists();
			}
		}

		// Stays false for an "unknown" ABI or when the entry type matches neither font nor the
		// device ABI.
		return t1;
	}

	/**
	 * 把输入流的内容复制到文件，完成后关闭两个流
	 * 
	 * @param is
	 *            输入流
	 * @param fos
	 *            目标文件输出流
	 */
	public static void copyFile(InputStream	is ,FileOutputStream	fos)
			throws IOException {

		Logger.i("DownloadUtil ", "copyFile..... ");
		// Copies in 1024-byte chunks until read returns -1, then flushes and closes both streams.
		byte[] buffer = new byte[1024];
		while (true) {
			int len = is.read(buffer);
			if (len == -1) {// 当值为-1时，代表已经全部读完
				break;
			}
			fos.write(buffer, 0, len);
		}
		fos.flush();
		fos.close();
		is.close();
	}

	/**
	 * Only paths ending in ".zip" (case-sensitive) are handled; the archive is extracted into its
	 * own parent directory, and the result is ZipUitl.unZip's value, or false on any exception.
	 */
	public static boolean unZipFile(String targetFullPath) {
		boolean result = false;
		String unZipPath;

		if (!targetFullPath.endsWith(".zip")) {
			Logger.i("DownloadUtil ", "unZipFile :" + targetFullPath + " :Y的不是zip文件");
			result = false;
			return result;
		}

		if (!new File(targetFullPath).getParentFile().exists()) {
			new File(targetFullPath).getParentFile().mkdirs();
		}

		String zipPath = targetFullPath;
		try {
			// 解压到压缩包所在目录
			unZipPath = new File(targetFullPath).getParentFile()
					.getAbsolutePath();

			File zipFile = new File(zipPath);
			File dirFile = new File(unZipPath);

			Logger.i("DownloadUtil ", "unZipFile :" + targetFullPath + " to " + dirFile);

			result = ZipUitl.unZip(zipPath, unZipPath);

			Logger.i("DownloadUtil ", "unZipFile :" + targetFullPath + " 成功");

		} catch (Exception e) {
			e.printStackTrace();
			Logger.i("DownloadUtil ", "unZipFile :" + targetFullPath + " 失败");
			result = false;
		}

		return result;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Does not unload anything: when the unity type is tracked it marks each .so in "libs" as not
	 * loaded, so the next loadLibrary on those paths calls System.load again.
	 */
	public void freeeLibrary(){
		
		if(!getDeposit("unity")){
			
		}else{
			String unZipPath = context.getApplicationContext().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
			File[] files = getFiles(new File(unZipPath), ".so");
			if (files != null && files.length > 0) {

				for (File file : files) {
					Logger.i("DownloadUtil","freeeLibrary :" + file.getAbsolutePath());
					SharedUtil.setLibraryLoadingFlag(context, file.getAbsolutePath(), "false");
				}
			}
		}
		
	}
	
	private static void loadLibraryTools(Context context,ResourceInfo ri){
		
		String fileName = com.alrovia.util.ToolsUtil.getFileName(ri.getUrl());
		// Assumes the URL file name contains ".zip"; without it lastIndexOf gives -1 and substring
		// throws.
		fileName = fileName.substring(0, fileName.lastIndexOf(".zip"));
		
		String armeabiV7a = context.getApplicationContext().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
		
		// Only the two ARM types load anything here; other types do nothing.
		if (ri.getType().equalsIgnoreCase("armeabi-v7a")) {
			String fp = armeabiV7a + "/" + fileName + ".so";
			loadLibrary(context, fp,false);
		} else 
		if (ri.getType().equalsIgnoreCase("armeabi")) {
			String fp = armeabiV7a + "/" + fileName + ".so";
			loadLibrary(context, fp,false);
		}
		
	}

	
	public static boolean loadLibrary(Context context,String path ,boolean loading){
		
		boolean result = false;
		
		// A stored "true" skips the load and returns false, so true means this call itself loaded
		// the library.
		if((SharedUtil.getLibraryLoadingFlag(context, path)).equalsIgnoreCase("true")){
			Logger.i("DownloadUtil","已经加载："+path);
		}else{
		    try {
		        System.load(path);
		        SharedUtil.setLibraryLoadingFlag(context, path , "true");
		        Logger.i("DownloadUtil","加载成功："+path);
		        result = true;
		    } catch (Exception | UnsatisfiedLinkError e) {
				SharedUtil.setLibraryLoadingFlag(context, path , "false");
		        Logger.i("DownloadUtil", "加载失败："+path);
		    }
		}
		
		return result;
	}
	
	/**
	 * Loads every .so in targetFullPath's folder in two passes: first paths containing "mono" or
	 * "main", then the rest, with the stored flags skipping those already loaded. For example,
	 * with libunity.so, libmono.so and libmain.so, the mono and main files load before
	 * libunity.so.
	 */
	public static void loadAllLibrary(Context context,String targetFullPath){
		
		String unPath = new File(targetFullPath).getParentFile().getAbsolutePath();
		File[] files = getFiles(new File(unPath), ".so");
		//优先加载指定的库
		if (files != null && files.length > 0) {

			for (File file : files) {
				try {

					String fp = file.getAbsolutePath();
					// contains runs on the absolute path, so directory names can match as well as
					// file names; within each pass the order is whatever listFiles returns.
					if (fp.contains("mono")) {
						loadLibrary(context, file.getAbsolutePath(),true);
					}else if(fp.contains("main")){
						loadLibrary(context, file.getAbsolutePath(),true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (File file : files) {
				try {
					String fp = file.getAbsolutePath();
					if (fp.contains("unity")) {
						loadLibrary(context, file.getAbsolutePath(),true);
					} else
					if (fp.contains("webrtc_jni")) {
						loadLibrary(context, file.getAbsolutePath(),true);
					} else
					if (fp.contains("Vuforia")) {
						loadLibrary(context, file.getAbsolutePath(),true);
					} else{
						if(loadLibrary(context, file.getAbsolutePath(),false)){
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		
	}
	
	/**
	 * Non-recursive; keeps regular files whose names end with the keyword (case-sensitive).
	 * listFiles returns null when the folder is missing, which callers check.
	 */
	public static File[] getFiles(File folder, final String keyword) {
		return folder.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isFile()) {
					if (pathname.getName().endsWith(keyword)) {
						return true;
					}
				} else if (pathname.isDirectory()) {
					return false;
				}
				return false;
			}
		});
	}
	
	/**
	 * 
	 * @return "x86" or "armeabi-v7a" or "armeabi" or "mips" or "unknown"
	 */
	public static String getCpuRisc(){
		
		String result = "unknown";
		String CPU_ABI = Build.CPU_ABI; /// cpu指令集
		String CPU_ABI2 = "none"; /// cpu指令集
		
		// CPU_ABI2 is read by reflection; if that fails it stays "none" and only CPU_ABI decides.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			try {
				CPU_ABI2 = (String) Build.class.getDeclaredField("CPU_ABI2").get(null);
			} catch (Exception e) {
			}
		}
		
		// x86 and mips are matched on the primary ABI only, and armeabi-v7a wins over armeabi: a
		// primary of arm64-v8a with a secondary of armeabi-v7a gives "armeabi-v7a".
		if (CPU_ABI.equalsIgnoreCase("x86")) {
			result = "x86";
		} else if (CPU_ABI.equalsIgnoreCase("armeabi-v7a")
				|| CPU_ABI2.equalsIgnoreCase("armeabi-v7a")) {
			result = "armeabi-v7a";
		} else if (CPU_ABI.equalsIgnoreCase("armeabi")
				|| CPU_ABI2.equalsIgnoreCase("armeabi")) {
			result = "armeabi";
		}else if (CPU_ABI.equalsIgnoreCase("mips")) {
			result = "mips";
		}else {
			result = "unknown";
		}
		
		return result;
	}
	
	/**
	 * 根据库的类型，检查当前环境是否可以运行
	 * @param RES_TYPE : all , epub , pdf , unity , mobchat
	 * @return true : 可以运行，false : 不可以
	 */
	public boolean checkRunningEnvironment(String RES_TYPE){
		boolean rb = true;

		do{
			
			// An untracked type counts as runnable, so nothing is checked or downloaded for it.
			if(!getDeposit(RES_TYPE)){
				rb = true;
				break;
			}


			// "all" and "font" have no check of their own, so rb stays false and a download is
			// started for them.
			rb = false;
			
			if (RES_TYPE.equalsIgnoreCase("epub")) {
				rb = checkEpubEnvironment();
			}else
			if (RES_TYPE.equalsIgnoreCase("pdf")) {
				rb = checkPdfEnviroment();
			}else
			if (RES_TYPE.equalsIgnoreCase("unity")) {
				rb = checkUnityEnviroment();
			}else
			if (RES_TYPE.equalsIgnoreCase("mobchat")) {
				rb = checkEasemobChatEnviroment();
			}
			
			// The download runs asynchronously, so a missing "pdf" library still returns false on
			// this call even after the download is queued.
			if(!rb) {
				downloadResource(RES_TYPE);
			}
			
		}while(false);
		
		return rb;
	}
	
	/**
	 * 检查epub阅读控件的必要库是否存在
	 * @return true : 存在，false : 不存在
	 */
	public boolean checkEpubEnvironment() {
		boolean rb = false;

		// All three files must be in "libs"; one missing file makes the epub check fail.
		rb = judgeExist("libLineBreak-v2.so") &&
				judgeExist("libDeflatingDecompressor-v3.so") &&
				judgeExist("libNativeFormats-v4.so");
		
		return rb;
	}
	
	public boolean checkPdfEnviroment(){
		boolean rb = false;

		rb = judgeExist("libmupdf.so");
		
		return rb;
	}
	
	public boolean checkUnityEnviroment(){
		boolean rb = false;

		do{
			// Both files are required, with the same && short-circuit as the epub check.
			rb = judgeExist("libmono.so") &&
					judgeExist("libunity.so");
		}while(false);
		
		return rb;
	}
	
	public boolean checkEasemobChatEnviroment(){
		boolean rb = false;

		// The mobchat type needs only this one library present in "libs".
		rb = judgeExist("libwebrtc_jni.so");
		return rb;
	}
	
	
}
