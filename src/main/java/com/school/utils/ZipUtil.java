/*
 * Extracts zip archives into a directory through a ZipInputStream, writing each entry with
 * unzipEntry. unzipAll hands an existing target to ResourceUtil.deleteExtractedFiles, recreates it
 * and extracts every entry under its own path. unzipAllImage keeps only image, style and font
 * entries, adds to what is already there and does not overwrite existing files. Both skip any
 * entry whose resolved path falls outside the target, as judged by isInsideDir.
 */
package com.school.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
private static final int BUFFER_SIZE = 4096;
	
	/**
	 * The message is discarded, so the debug calls have no effect.
	 */
	public static void debug(String string) {
	}
	
	/**
	 *   解压全部文件
	 * @param zipFile
	 * @param targetDir
	 * @throws IOException
	 */
	public static final void unzipAll(File zipFile, File targetDir)
			throws IOException {
		debug("[METHOD] void unzipAll(zipFile:" + zipFile + ", targetDir:"
				+ targetDir + ")");

		// A failure is printed and thrown on to the caller, as a partly extracted directory can remain.
		ZipInputStream zis = null;
		try {
		// open zip file
			zis = new ZipInputStream(new FileInputStream(zipFile));
	
			if (targetDir.exists()) {
				ResourceUtil.deleteExtractedFiles(targetDir);
				targetDir.mkdirs();
			}else{
				targetDir.mkdirs();
			}
			debug("targetDir: " + targetDir);
		
			// enum files
			while (true) {
				// get next zip entry
				ZipEntry zentry = zis.getNextEntry();
				if (zentry == null)
					break;
				String fileNameToUnzip = zentry.getName();
				File targetFile = new File(targetDir, fileNameToUnzip);
				if (!isInsideDir(targetDir, targetFile)) {
					continue;
				}

				// create directory
				if (zentry.isDirectory()) {
					new File(targetFile.getAbsolutePath()).mkdirs();
					continue;
				}

				// write file
				File unzipParentFolder = new File(targetFile.getParent());
				unzipParentFolder.mkdirs();
				unzipEntry(zis, targetFile);
				debug("Unzip file: " + targetFile);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// close zip file
			if (zis != null) {
				zis.close();
			}
		}

	}
	
	/**
	 *  解压图片及样式文件
	 * @param zipFile
	 * @param targetDir
	 * @throws IOException
	 */
	public static final void unzipAllImage(File zipFile, File targetDir) throws IOException {
		
		// open zip file
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));		
		
		if (!targetDir.exists()){
			 targetDir.mkdirs();
		 }	
		
		try {
		// enum files
		while (true) {
			// get next zip entry
			ZipEntry zentry = zis.getNextEntry();
			if (zentry == null)
				break;
			String fileNameToUnzip = zentry.getName();
			File targetFile = null;
			
			// Matching is on the bare suffix, so a name ending in xjpg also counts. Images go to a
			// subfolder named by ResourceUtil.getLastSecondPathComponent, while css, xpgt and ttf
			// files land directly in targetDir under their file name.
			if(fileNameToUnzip.endsWith("jpg")||fileNameToUnzip.endsWith("png")||fileNameToUnzip.endsWith("gif")){
				targetFile = new File(targetDir + "/" + ResourceUtil.getLastSecondPathComponent(fileNameToUnzip)+"/", ResourceUtil.getFileName(fileNameToUnzip));
			}else if(fileNameToUnzip.endsWith("css")||fileNameToUnzip.endsWith("xpgt")||fileNameToUnzip.endsWith("ttf")){
				targetFile = new File(targetDir, ResourceUtil.getFileName(fileNameToUnzip));
			}else{
				continue;
			}
			if (!isInsideDir(targetDir, targetFile)) {
				continue;
			}

			// directories are skipped
			if (zentry.isDirectory())
			{
			} else if(fileNameToUnzip.endsWith("jpg")||fileNameToUnzip.endsWith("png")||fileNameToUnzip.endsWith("gif")||fileNameToUnzip.endsWith("css")||fileNameToUnzip.endsWith("xpgt")||fileNameToUnzip.endsWith("ttf")){
				
				File unzipParentFolder = new File(targetFile.getParent());
				unzipParentFolder.mkdirs();
				// write file
				if (!targetFile.exists()) {
					unzipEntry(zis, targetFile);
					debug("Unzip file: " + targetFile);
				}
			}
		}
	
		} finally {
			// close zip file
			zis.close();
		}
		
	}
	
	/**
	 * Canonical paths resolve .. segments and symbolic links before the comparison, and the
	 * separator on the prefix stops a sibling such as /data/bookx from passing for /data/book. For
	 * example, entry ../x under /data/book resolves to /data/x, fails both tests and returns
	 * false.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Copies the current entry in 4096-byte chunks until read returns -1 at the entry's end,
	 * replacing any existing file. Only the output stream is closed, which leaves zis open for the
	 * caller's next getNextEntry.
	 */
	private static final File unzipEntry(ZipInputStream zis, File targetFile)
			throws IOException {

		// open output stream
		FileOutputStream fos = new FileOutputStream(targetFile);

		try {
			// unzipping
			byte[] buffer = new byte[BUFFER_SIZE];
			while (true) {
				// reading and writing
				int len = zis.read(buffer);
				if (len == -1)
					break;
				fos.write(buffer, 0, len);
			}
		} finally {
			fos.close();
		}

		return targetFile;
	}

}
