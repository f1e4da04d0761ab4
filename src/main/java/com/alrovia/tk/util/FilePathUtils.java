/*
 * Builds the app's storage paths under external storage, falling back to the cache directory when
 * external storage is not mounted. It also measures, formats and deletes files. getPath writes the
 * shared static SDCARD_PATH, and each getDefault method calls it first, so its result reflects the
 * storage state at the moment of the call.
 */
package com.alrovia.tk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class FilePathUtils
{
	public static String SDCARD_PATH;

	/**
	 * Mounted external storage gives its absolute root. Otherwise the app's private cache
	 * directory is used, and every derived path then lies under that directory.
	 */
	public static void getPath(Context context)
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else
		{
			SDCARD_PATH = context.getCacheDir().getPath();
		}
	}

	/**
	 * 获取SDCARD的解压路径
	 * 
	 * @param context
	 * @return SDCARD_PATH/package name/unZip
	 */
	public static String getDefaultUnzipPath(Context context)
	{
		getPath(context);
		if (null != context && null != SDCARD_PATH)
		{
			// For example, root /storage/emulated/0 and package p give
			// /storage/emulated/0/p/unZip. The sibling methods differ only in the last segment.
			return SDCARD_PATH + "/" + context.getPackageName() + "/" + "unZip";
		} else
		{
			return null;
		}
	}

	/**
	 * 获取SDCARD的数据库路径
	 * 
	 * @param context
	 * @return SDCARD_PATH/package name/database
	 */
	public static String getDefaultDataBasePath(Context context)
	{
		getPath(context);
		if (null != context && null != SDCARD_PATH)
		{
			return SDCARD_PATH + "/" + context.getPackageName() + "/" + "database";
		} else
		{
			return null;
		}
	}

	/**
	 * 获取SDCARD的图片路径
	 * 
	 * @param context
	 * @return SDCARD_PATH/package name/image
	 */
	public static String getDefaultImagePath(Context context)
	{
		getPath(context);
		if (null != context && null != SDCARD_PATH)
		{
			return SDCARD_PATH + "/" + context.getPackageName() + "/" + "image";
		} else
		{
			return null;
		}
	}

	/**
	 * 获取SDCARD的数据路径
	 * 
	 * @param context
	 * @return SDCARD_PATH/package name/data
	 */
	public static String getDefaultDataPath(Context context)
	{
		getPath(context);
		if (null != context && null != SDCARD_PATH)
		{
			return SDCARD_PATH + "/" + context.getPackageName() + "/" + "data";
		} else
		{
			return null;
		}
	}

	public static String getDefaultDownLoadPath(Context context)
	{
		getPath(context);
		if (context != null && SDCARD_PATH != null)
		{
			return SDCARD_PATH + File.separator + context.getPackageName() + File.separator + "download";
		} else
		{
			return null;
		}
	}

	/**
	 * 取得文件大小
	 * 
	 * @param file
	 * @return
	 */
	@SuppressWarnings("resource")
	public static long getFileSize(File file)
	{
		// A file that does not exist, or any exception, yields 0.
		long size = 0;
		try
		{
			if (file.exists())
			{
				FileInputStream fis = null;
				fis = new FileInputStream(file);
				try
				{
					size = file.length();
				} finally
				{
					fis.close();
				}
			}
		} catch (Exception e)
		{
		}
		return size;
	}

	/**
	 * 取得文件夹大小
	 * 
	 * @param file
	 * @return
	 */
	public static long getFolderSize(File file)
	{
		long size = 0;
		try
		{
			File[] fileList = file.listFiles();
			// Each subfolder's total is added through recursion. If listing or summing throws, the
			// exception is swallowed and the sum reached so far is returned.
			for (int i = 0; i < fileList.length; i++)
			{
				if (fileList[i].isDirectory())
				{
					size = size + getFolderSize(fileList[i]);
				} else
				{
					size = size + getFileSize(fileList[i]);
				}
			}
		} catch (Exception e)
		{
		}
		return size;
	}

	/**
	 * 转换文件大小
	 * 
	 * @param fileS
	 * @return
	 */
	public static String FormetFileSize(long fileS)
	{
		// Bytes print as a whole number; "#.00" keeps two decimals for the larger units. 512 gives
		// "512 Byte", 1536 gives "1.50 KB".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// The thresholds are powers of 1024, so 1048576 falls into the MB branch and prints as
		// "1.00 MB".
		if (fileS < 1024)
		{
			fileSizeString = fileS + " Byte";
		} else if (fileS < Math.pow(1024d, 2d))
		{
			fileSizeString = df.format((double) fileS / 1024d) + " KB";
		} else if (fileS < Math.pow(1024d, 3d))
		{
			fileSizeString = df.format((double) fileS / (Math.pow(1024d, 2d))) + " MB";
		} else
		{
			fileSizeString = df.format((double) fileS / (Math.pow(1024d, 3d))) + " GB";
		}
		return fileSizeString;
	}

	/**
	 * 递归删除文件和文件夹
	 * 
	 * @param file
	 */
	private static void deleteFile(File file)
	{
		// Children are deleted before their directory because File.delete fails on a directory
		// that is not empty. A null listing skips the children.
		if (file.exists())
		{
			if (file.isFile())
			{
				file.delete();
			} else if (file.isDirectory())
			{
				File[] files = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++)
				{
					deleteFile(files[i]);
				}
				file.delete();
			}
		}
	}

	/**
	 * 清空缓存目录
	 * 
	 * @param context
	 */
	public static void clearCache(Context context)
	{
		// Removes the whole tree at getSaveFilePath, including that directory itself.
		String path = getSaveFilePath();
		File file = new File(path);
		deleteFile(file);
	}

	/**
	 * 应用在SD卡上的缓存目录
	 * 
	 * @return 外部存储目录/Android/data/com.shorigo.shengcaitiku
	 */
	public static String getSaveFilePath()
	{
		return Environment.getExternalStorageDirectory() + "/Android/data/com.shorigo.shengcaitiku";
	}
}
