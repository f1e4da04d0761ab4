/*
 * Static file helpers for the reader: making storage directories, copying classpath assets and
 * local files, moving files, deleting recursively, parsing path strings, downloading a URL, and
 * building epublib resources for split chapters. makeExtraDirectory returns a directory path
 * ending in a separator, or null. downloadGlobalFile saves to makeExtraDirectory(context, "") plus
 * a separator plus the URL's file name, and copyGlobalFileToDevice reads from that same path. Most
 * failures are caught and printed, and show up as false, null or a debug line rather than as
 * exceptions.
 */
package com.school.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.school.reader.interfacer.IDownloadNotify;

import nl.siegmann.epublib.domain.Resource;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ResourceUtil {
	
	Context context;
	public ResourceUtil(Context c){
		context = c;
	}

	public static void debug(String message) {
		DebugTagUtil.debug_resouce(message);
	}

	/**
	 * Streams are closed explicitly on success and again here from finally blocks; a second close
	 * of these streams has no effect, and on a failure mid-copy this is what releases them.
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
	 * Strips the last extension: "/a/b/book.epub" gives "/a/b/book". The path is returned
	 * unchanged for an existing directory, a name without a dot, or a name whose only dot is first
	 * (".nomedia"), and null for an empty path or any exception.
	 */
	public static String removeExtention(String filePath) {
	    try
	    {
	    	File f = new File(filePath);
		    if(f != null && !TextUtils.isEmpty(filePath)){
		    	if (!f.isDirectory()){
			        String name = f.getName();
			        final int lastPeriodPos = name.lastIndexOf('.');
			        if (lastPeriodPos > 0) {
		                File renamed = new File(f.getParent(), name.substring(0, lastPeriodPos));
		                filePath = renamed.getPath();
			        }
		    	}
		    } else {
		    	filePath = null;
		    }
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	filePath = null;
	    }
	    
	    return filePath; 
	}
	
	//复制文件（目标文件已存在时不复制）
	public static boolean copyFile(String oldPath, String newPath) {
	    try {
	        int bytesum = 0;
	        int byteread = 0;
	        // Despite its name, this File is the destination, newPath, whose existence decides
	        // whether to copy.
	        File oldfile = new File(newPath);
	        if (!oldfile.exists()) {  
	            InputStream inStream = null;
	            FileOutputStream fs = null;
	            try {
	                inStream = new FileInputStream(oldPath);
	                fs = new FileOutputStream(newPath);
	                byte[] buffer = new byte[1024];
	                while ( (byteread = inStream.read(buffer)) != -1) {
	                    bytesum += byteread; 
	                    fs.write(buffer, 0, byteread);
	                }
	                inStream.close();
	                fs.close();
	                return true;
	            } finally {
	                closeQuietly(inStream);
	                closeQuietly(fs);
	            }
	        }  		
	    } catch (Exception e) { 
	        e.printStackTrace();  
	    }
	    
	    
	    return false;
	}
	
	//移动文件
	public static boolean moveFile(String oldPath, String newPath) {
	    try {
	        int bytesum = 0;
	        int byteread = 0;
	            debug("moveFile :: from " + oldPath + " to " + newPath);
	            InputStream inStream = null;
	            FileOutputStream fs = null;
	            try {
	                inStream = new FileInputStream(oldPath);
	                fs = new FileOutputStream(newPath);
	                byte[] buffer = new byte[1024];
	                while ( (byteread = inStream.read(buffer)) != -1) {
	                    bytesum += byteread; 
	                    fs.write(buffer, 0, byteread);
	                }
	                inStream.close();
	                fs.close();
	            } finally {
	                closeQuietly(inStream);
	                closeQuietly(fs);
	            }
	            debug("moveFile :: sucess & delete file  " + oldPath);
	        	File fromFile = new File(oldPath);
	        	fromFile.delete();
	            return true;
	    } catch (Exception e) { 
	        e.printStackTrace(); 
	    }
	    
	    
	    return false;
	}
	
	/**
	 * 创建有关包文件目录
	 */
	public static String makeExtraPackageDirectory(Context context, String strSubPath) {
		String filePath = null;
		String sdcardState = Environment.getExternalStorageState();
		boolean bisexisted = Environment.MEDIA_MOUNTED.equals(sdcardState);
		// SD卡存在的时候，首先选择SD卡文件目录，根据包名创建文件目录
		if (bisexisted) {
			filePath = context.getExternalFilesDir(null).getAbsolutePath();
			filePath = new String(filePath + File.separator + strSubPath);
		} else { // 否则在应用程序文件目录下根据包名创建目录
			filePath = context.getFilesDir().toString() + File.separator;
			filePath = new String(filePath + File.separator + strSubPath);
		}
		
		debug("makeExtraPackageDirectory 创建目录(包有关) : " + filePath);
		File destDir = new File(filePath);
		if (!destDir.exists()) { // 如果目录没有存在
			if (destDir.mkdirs()) { // 创建目录
				debug("makeExtraPackageDirectory 创建目录(包有关) : 创建成功");
			}
			else
			{
				debug("makeExtraPackageDirectory 创建目录(包有关) : 创建失败");
				filePath = null;
			}
		}
		else
		{
			debug("makeExtraPackageDirectory 创建目录(包有关) : 已经存在。");
		}
		
		return filePath;
	}

	/**
	 * 创建与包无关的文件目录
	 */
	public static String makeExtraDirectory(Context context, String strSubPath) {
		boolean bisexisted = false;

		String filePath = null;
		boolean result;
		String sdcardState = Environment.getExternalStorageState();
		// 检查SD卡是否可用
		bisexisted = Environment.MEDIA_MOUNTED.equals(sdcardState);
		if (bisexisted) { // SD卡存在
			String destPath = "com.example/epub/";

			if (TextUtils.isEmpty(destPath)) { // 子目录为空
				filePath = Environment.getExternalStorageDirectory() + File.separator;
			} else {
				filePath = Environment.getExternalStorageDirectory() + File.separator + destPath + File.separator;
			}
			// 确保根目录存在
		    File destDir = new File(filePath);	
	        if (!destDir.exists()) {
	        	destDir.mkdirs();
	        }
			
			// 在SD卡目录下创建子目录
			filePath = new String(filePath  + strSubPath + File.separator);
			debug("makeExtraDirectory 创建目录(包无关) : " + filePath);
			File destDir2 = new File(filePath);
			if (destDir2.exists()) {
				debug("makeExtraDirectory 创建目录(包无关) : 已经存在.");
				return filePath;
			}
			result = destDir2.mkdirs(); // 创建目录
		}
		else
		{
			result = false;
		}
		
		if (result) {
			debug("makeExtraDirectory 创建目录(包无关) : 创建成功");
		} else {
			debug("makeExtraDirectory 创建目录(包无关) : 创建失败");
			filePath = null;
		}

		return filePath;
	}
	
	/**
	 * Copies classpath resource /assets/js/<fileName> to targetFolder/fileName, overwriting an
	 * existing file (existence is only logged); if the resource isn't found nothing is written,
	 * yet the success line is still logged.
	 */
	public static void copyJsToDevice(Context context, String fileName, String targetFolder) {
		InputStream localInputStream = null;
		FileOutputStream localFileOutputStream = null;
		String host = targetFolder + File.separator + fileName;
		try {
			File targetFile = new File(host);
			if ( targetFile.exists() ) {
				debug("copyJsToDevice " + host + " js" + fileName + "文件已经存在.");
			}
			
			// A leading '/' makes the name absolute, so it resolves from the classpath root rather
			// than this class's package.
			localInputStream = ResourceUtil.class.getResourceAsStream("/assets/js/" + fileName);
			if ( localInputStream != null ) {
				localFileOutputStream = new FileOutputStream(host);
				byte[] arrayOfByte = new byte[1024];
				while (true) {
					int offset = localInputStream.read(arrayOfByte);
					// read() returns -1 at end of stream; both streams are closed here and again
					// by closeQuietly in finally.
					if (offset <= 0) {
						localFileOutputStream.close();
						localInputStream.close();
						break;
					}
					localFileOutputStream.write(arrayOfByte, 0, offset);
				}
			}
			debug("copyJsToDevice " + host + " 成功.");
		} catch (Exception e) {
			e.printStackTrace();
			debug("copyJsToDevice " + host + " 失败.");
		} finally {
			closeQuietly(localInputStream);
			closeQuietly(localFileOutputStream);
		}
	}

	/**
	 * Writes only when targetName doesn't exist; the source is classpath resource
	 * /assets/<assetFilename>.
	 */
	public static void copyAssetImageToTarget(Context context, String assetFilename, String targetName) {
		InputStream localInputStream = null;
		FileOutputStream localFileOutputStream = null;
		try {
			File imgFile = new File(targetName);
			if( !imgFile.exists() ){
				localInputStream = ResourceUtil.class.getResourceAsStream("/assets/"+assetFilename);
				localFileOutputStream = new FileOutputStream(targetName);
				byte[] arrayOfByte = new byte[1024];
				while (true) {
					int offset = localInputStream.read(arrayOfByte);
					if (offset <= 0) {
						localFileOutputStream.close();
						localInputStream.close();
						break;
					}
					localFileOutputStream.write(arrayOfByte, 0, offset);
				}
			}else{
				debug("copyImageToDevice " + targetName + " 文件已经存在.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(localInputStream);
			closeQuietly(localFileOutputStream);
		}
	}
	
	/**
	 * makeExtraDirectory's result ends with a separator, so fileName is appended directly. A
	 * missing resource throws before the target file is opened, so no empty file is created.
	 */
	public static void copyImageToDevice(Context context, String fileName) {
		InputStream localInputStream = null;
		FileOutputStream localFileOutputStream = null;
		String targetFolder = makeExtraDirectory(context, "images");
		String host = targetFolder + fileName;
		try {			
			File imgFile = new File(host);
			if( !imgFile.exists() ){
				localInputStream = ResourceUtil.class.getResourceAsStream("/assets/images/" + fileName);
				if (localInputStream == null) {
					throw new FileNotFoundException("/assets/images/" + fileName);
				}
				localFileOutputStream = new FileOutputStream(host);
				byte[] arrayOfByte = new byte[1024];
				while (true) {
					int offset = localInputStream.read(arrayOfByte);
					if (offset <= 0) {
						localFileOutputStream.close();
						localInputStream.close();
						break;
					}
					localFileOutputStream.write(arrayOfByte, 0, offset);
				}
				debug("copyImageToDevice " + host + " 成功.");
			}else{
				debug("copyImageToDevice " + host + " 文件已经存在.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			debug("copyImageToDevice " + host + " 失败.");
		} finally {
			closeQuietly(localInputStream);
			closeQuietly(localFileOutputStream);
		}
	}
	
	/**
	 * String.split drops trailing empty strings: "a/b/c.html" gives "b", "a/b/" gives "a", and a
	 * string without '/' gives "".
	 */
	public static String getLastSecondPathComponent(String url) {
		String[] pathSegments = url.split("/");
		
		if (pathSegments.length >= 2)
			return pathSegments[pathSegments.length - 2];
		
		return "";
	}
	
	/**
	 * "a/b/c.html" gives "c.html"; because trailing empties are dropped, "a/b/" gives "b".
	 */
	public static String getLastPathComponent(String url) {
		String[] pathSegments = url.split("/");
		String lastPathComponent = pathSegments[pathSegments.length-1];
		
		return lastPathComponent;
	}
	
	/**
	 * Text after the last '.', or the whole string when there is none (index -1 + 1 = 0):
	 * "x/y.tar.gz" gives "gz".
	 */
	public static String getFileExtension(String url) {
		String extension = url.substring(url.lastIndexOf(".")+1);
		
		return extension;
	}
	
	/**
	 * Text after the last '/', the whole string if there is none, and "" for a trailing slash.
	 */
	public static String getFileName(String url){
		String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
		return fileName;
	}
	
	// 获取 文件名(不包含扩展名) 
	public static String getPureName(String url){
		String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
		int dotIndex = fileName.lastIndexOf('.');
		String fileNameWithoutExtn = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
		
		return fileNameWithoutExtn;	
	}
	
	/**
	 * Empties dir but leaves dir itself. Subdirectories are emptied before their own delete(),
	 * since File.delete removes only empty directories. A non-directory argument does nothing, and
	 * exceptions are caught here.
	 */
	public static void deleteExtractedFiles(File dir) {
		try {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					File temp = new File(dir, children[i]);
					if (temp.isDirectory()) {
						deleteExtractedFiles(temp);

						temp.delete();
					} else {
						temp.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same recursion by path, logging each plain file before deleting it.
	 */
	public static void deleteExtractedFiles(String filePath) {
		
		try {
			File dir = new File(filePath);
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					File temp = new File(dir, children[i]);
					if (temp.isDirectory()) {
						deleteExtractedFiles(temp.getAbsolutePath());
						temp.delete();
					}else {
						DebugTagUtil.debug_openbook("deleteExtractedFiles :: " + temp.getAbsolutePath());
						temp.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * bookPath needs a '/', or substring throws. The book's directory and its contents are
	 * removed, and true is returned only from the grandparent branch.
	 */
	public static boolean clear(String bookPath){
		boolean bSucc = false;
		// The directory holding the book: "/x/author/title/book.epub" gives "/x/author/title".
		String fileDirPath = bookPath.substring(0,bookPath.lastIndexOf("/"));
		File fileDir = new File(fileDirPath);
		debug("fileDir: "+fileDir);
		
		if (fileDir.isDirectory()){
			try {
				deleteExtractedFiles(fileDir);
				fileDir.delete();
			} catch (Exception ioe){
				debug("IOException: "+ioe+"\nOn File: "+fileDir);
				return bSucc;
			}
			// The parent of the book directory, e.g. "/x/author", is examined only after the book
			// directory has been removed.
			String authorDirPath = fileDirPath.substring(0, fileDirPath.lastIndexOf("/"));
			File authorDirs = new File(authorDirPath);
			// deleteExtractedFiles removes contents only, so an empty author directory stays on
			// disk; bSucc records that it was found empty.
			if(authorDirs.isDirectory() && authorDirs.list().length == 0) {
				try {
					deleteExtractedFiles(authorDirs);
					bSucc = true;
				}catch (Exception e) {
					debug("IOException: "+e+"\nOn File: "+authorDirs);
				}
			}
		}
		
		return bSucc;
	}
	
	/**
	 * Does blocking network and file I/O on the calling thread. An empty URL does nothing and no
	 * callback fires. Only HTTP 200 reaches the callback path; other codes and errors end silently
	 * after the stack trace is printed.
	 */
	public static void downloadGlobalFile(Activity context, String urlStr, IDownloadNotify idn, String localFile){		
		HttpURLConnection httpConn = null;
		InputStream is = null;
		FileOutputStream localFileOutputStream = null;
		File partFile = null;
		if(!TextUtils.isEmpty(urlStr)) {
			if(!TextUtils.isEmpty(localFile)){
				File file = new File(localFile);
				if(file.exists()){
					if (idn != null) {
						// When localFile exists, the callback gets the shared-directory path built
						// from the URL's file name, not localFile, and no request is made.
						idn.downloadFinished(new StringBuilder(String.valueOf(makeExtraDirectory(context, ""))).append(File.separator).append(getFileName(urlStr)).toString());
					}
					
					return;
				}
			}
			
			try {
				URL url = new URL(urlStr);
				httpConn = (HttpURLConnection) url.openConnection();  
				httpConn.setRequestMethod("GET");  
				httpConn.setConnectTimeout(5000);
				httpConn.setReadTimeout(5000);
				httpConn.connect();
				
				int code = httpConn.getResponseCode();
				if(code == 200) {
					long conLength = httpConn.getContentLength();
					
					String path = new StringBuilder(String.valueOf(makeExtraDirectory(context, ""))).append(File.separator).append(getFileName(urlStr)).toString();
					File file = new File(path);
					// A file of the same length as Content-Length counts as already downloaded,
					// e.g. 5120 bytes on disk for a length of 5120. A missing file has length 0
					// and an unknown length is -1, so either leads to a fresh download.
					if(null != file && file.length() == conLength){
						DebugTagUtil.debug_warning(new StringBuilder(urlStr).append(" 已经下载.").toString());
						
						if (idn != null) {
							idn.downloadFinished(path);
						}
						
						return;
					}
					is = httpConn.getInputStream();
					// partFile is set while writing so that finally deletes a partly written file
					// if reading or writing throws.
					partFile = file;
					localFileOutputStream = new FileOutputStream(path);
					byte[] arrayOfByte = new byte[1024];
					while (true) {
						int offset = is.read(arrayOfByte);
						if (offset <= 0) {
							localFileOutputStream.close();
							is.close();
							break;
						}
						localFileOutputStream.write(arrayOfByte, 0, offset);
					}
					// Cleared once the copy finishes, so finally keeps the complete file.
					partFile = null;
					if (idn != null) {
						idn.downloadFinished(path);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(is);
				closeQuietly(localFileOutputStream);
				if (partFile != null) {
					partFile.delete();
				}
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
		}		
	}
	
	// copy css&&js files to device
	public static void copyGlobalFileToDevice(Activity activity, String urlStr, String targetFolder) {
		String filename = getFileName(urlStr);
		FileOutputStream localFileOutputStream = null;
		InputStream localInputStream = null;
		
		String host = targetFolder + File.separator + filename;
		try {
			File targetFile = new File(host);
			if ( targetFile.exists() ) {
				debug("copyJsToDevice " + host + " js" + filename + "文件已经存在.");
			}
			
			localInputStream = new FileInputStream(new StringBuilder(String.valueOf(makeExtraDirectory(activity, ""))).append(File.separator).append(getFileName(urlStr)).toString());
			if ( localInputStream != null ) {
				localFileOutputStream = new FileOutputStream(host);
				byte[] arrayOfByte = new byte[1024];
				while (true) {
					int offset = localInputStream.read(arrayOfByte);
					if (offset <= 0) {
						localFileOutputStream.close();
						localInputStream.close();
						break;
					}
					localFileOutputStream.write(arrayOfByte, 0, offset);
				}
			}
			debug("copyCssToDevice " + host + " 成功.");
		} catch (Exception e) {
			e.printStackTrace();
			debug("copyCssToDevice " + host + " 失败.");
		} finally {
			closeQuietly(localInputStream);
			closeQuietly(localFileOutputStream);
		}
	}

	/**
	 * Makes the resource for fragment {@code index} of a long chapter that was split in parts: the
	 * part's html as UTF-8, the chapter's media type, and the chapter's href for the first part or
	 * the href with "_index" before its extension for the others ("Text/c1.xhtml" gives
	 * "Text/c1_2.xhtml" for part 2). Returns null when the content is null.
	 */
	public static Resource createResource(String content, Resource chapter, int index) {
		if (content == null) {
			return null;
		}
		String href = chapter.getHref();
		if (index > 0) {
			// The dot counts as an extension only if it comes after the last '/': "OEBPS.d/c1"
			// gives "OEBPS.d/c1_2" rather than splitting the directory name.
			int dot = href.lastIndexOf('.');
			href = dot > href.lastIndexOf('/') ? href.substring(0, dot) + "_" + index + href.substring(dot)
					: href + "_" + index;
		}
		try {
			Resource part = new Resource(content.getBytes("UTF-8"), href);
			part.setMediaType(chapter.getMediaType());
			part.setInputEncoding("UTF-8");
			// Part ids follow the same rule as hrefs: part 0 keeps the chapter id, and part 2 of
			// "c1" gets "c1_2".
			part.setId(index > 0 ? chapter.getId() + "_" + index : chapter.getId());
			return part;
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			return null;
		}
	}
}
