/*
 * Packs a file or directory tree into a ZIP archive and copies an archive's entries back to disk,
 * using the zip classes of the tk.ant package. doZip opens the output stream and passes it to
 * handleFile, which recurses through directories, while unZip walks the archive's entries. Both
 * methods use buf as their copy buffer.
 */
package com.alrovia.tk.util;

import com.alrovia.tk.ant.ZipEntry;
import com.alrovia.tk.ant.ZipFile;
import com.alrovia.tk.ant.ZipOutputStream;
import com.alrovia.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.Deflater;

public class AntZipUtil
{
	private static final String tag = "AntZipUtil";
	private ZipOutputStream zipOut; // 文件输出流
	private ZipFile zipFile; // 压缩文件
	private int bufSize = 4096; // 缓冲区大小
	private byte[] buf = new byte[bufSize];

	// 创建新的ZIP文件
	public void doZip(String sourcePath, String zipPath)
	{
		File file = new File(sourcePath); // 源文件
		zipOut = null;
		try
		{
			// Entry names are encoded as GBK and every entry is deflated at the strongest level.
			// The empty rootPath makes the source's own name the first path segment, so zipping a
			// folder data that holds x.txt gives the entry data/x.txt.
			zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
			zipOut.setComment("comment");
			zipOut.setEncoding("GBK");
			zipOut.setMethod(ZipEntry.DEFLATED); // 设置压缩方式
			zipOut.setLevel(Deflater.BEST_COMPRESSION);
			handleFile(file, zipOut, "");
			// On an IOException the stream is closed in the catch, and the caller is not told that
			// the archive failed.
			zipOut.close();
		} catch (IOException e)
		{
			e.printStackTrace();
			if (zipOut != null)
				try
				{
					zipOut.close();
				} catch (IOException ex)
				{
				}
		}
	}

	// 判断指定是文件还是文件夹
	@SuppressWarnings("resource")
	private void handleFile(File file, ZipOutputStream zipOut, String rootPath) throws IOException
	{
		Logger.d("", "遍历文件：" + file.getName());
		FileInputStream in = null;
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			// An empty directory gets an entry ending in the separator so that it survives in the
			// archive. Other directories appear only through their files' paths.
			if (files.length == 0)
			{
				zipOut.putNextEntry(new ZipEntry(rootPath + file.getName() + File.separator));
				zipOut.closeEntry();
			}
			else
			{
				for (int j = 0, length = files.length; j < length; j++)
				{
					handleFile(files[j], zipOut, rootPath + file.getName() + File.separator);
				}
			}
		}
		else
		{
			in = new FileInputStream(file);
			try
			{
				zipOut.putNextEntry(new ZipEntry(rootPath + file.getName()));
				int len = 0;
				while ((len = in.read(buf)) > 0)
				{
					zipOut.write(buf, 0, len);
				}
				zipOut.closeEntry();
			} finally
			{
				in.close();
			}
		}
	}

	public boolean unZip(String zipFileName, String tkId, String subFolder)
	{ // zip包名，题库名，子文件夹名
		// This becomes true only after every entry is copied and the archive is closed; any
		// IOException leaves it false.
		boolean isOk = false;
		zipFile = null;
		try
		{
			zipFile = new ZipFile(zipFileName);
			@SuppressWarnings("rawtypes")
			Enumeration emu = zipFile.getEntries(); // 返回 ZIP 文件条目的枚举
			while (emu.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) emu.nextElement();
				if (entry.isDirectory())
				{
					// A directory entry only makes sure that tkId/subFolder exists. For example,
					// tkId "/sd/123" and subFolder "db" give /sd/123/db.
					File file = new File(tkId + File.separator + subFolder);
					Logger.i(tag, file.toString());
					file.mkdirs();
					continue;
				}
				// 每个条目都写入 题库名/子文件夹名 指定的文件
				File file = new File(tkId + File.separator + subFolder);
				Logger.i(tag, file.toString());
				// The parent, /sd/123 in the example, must exist before FileOutputStream can
				// create the file.
				File parent = file.getParentFile();
				if (!parent.exists())
				{
					parent.mkdirs();
				}
				InputStream in = zipFile.getInputStream(entry); // 返回条目内容的输入流
				int len = 0;
				try
				{
					FileOutputStream out = new FileOutputStream(file); // 将提取的文件写入
					try
					{
						while ((len = in.read(buf)) > 0)
						{
							out.write(buf, 0, len);
						}
					} finally
					{
						out.close();
					}
				} finally
				{
					if (in != null)
						in.close();
				}
			}
			if (zipFile != null)
				zipFile.close(); // 关闭文件流
			isOk = true;
		} catch (IOException e)
		{
			e.printStackTrace();
			if (zipFile != null)
				try
				{
					zipFile.close();
				} catch (IOException ex)
				{
				}
		}
		return isOk;
	}
}
