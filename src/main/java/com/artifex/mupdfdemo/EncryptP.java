/*
 * Copies files through a framed encoding: encrypt and encryptXOR read the source in chunks of up
 * to block bytes, transform each chunk with a password-based cipher or a single-byte XOR, and
 * write it as a 4-byte little-endian length followed by the transformed bytes. decrypt and
 * decryptXOR walk those frames using bytesToInt, the inverse of intToByte, and write the restored
 * bytes to a new file. A file must be decoded by the counterpart of the method that encoded it,
 * because both share the frame layout but not the payload transform. getCachePath, getBytes,
 * makeFile and deleteFile choose a directory and read, write or remove whole files, with paths
 * formed by concatenating a directory string and a file name.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.os.Environment;

import com.alrovia.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EncryptP {
	
	/**
	 * Both encryptRaw and decryptRaw build their cipher and key factory from this name, so
	 * changing it makes files written earlier no longer decodable by decrypt.
	 */
	private static final String KEY_ALGORITHM = "PBEWithMD5AndDES";
	public static final String OFILENAME = "o.pdf";
	private static final String password = "PASSWORD_PLACEHOLDER";
	/**
	 * Salt and iterationCount go into PBEParameterSpec in both encryptRaw and decryptRaw; they
	 * must match between the two calls or decryption fails.
	 */
	private static byte[] salt = ("SALT0000").getBytes();//pbe或srt
	private static int iterationCount = 200;//pbe

	/**
	 * Reassigned by every encryptRaw and decryptRaw call before use, so it holds only the cipher
	 * of the latest call.
	 */
	private static Cipher cipher;
	
	
	/**
	 * XOR with the same byte is its own inverse, which is why XOREncryptRaw serves both encryptXOR
	 * and decryptXOR.
	 */
	private static final byte XOR_CONST = (byte) 0x9D;
	
	/**
	 * Chunk size for encrypt and encryptXOR. Each frame holds at most this many source bytes, but
	 * the cipher output, and so the stored length, may be longer.
	 */
	public static int block= 1024*1024;	
	
	/**
	 * Returns a directory path ending in '/', so callers can append a file name directly. The
	 * external folder is created if it is missing, and app-internal storage is used when external
	 * storage is not mounted.
	 */
	public static String getCachePath(Context context){
		String cachePath;
		String e=Environment.getExternalStorageState();		// 判断外部储存是否可用 进行存储
		if (Environment.MEDIA_MOUNTED.equals(e)) {
			File file=new File(Environment.getExternalStorageDirectory()+"/.appvendor/cache/");			// 创建
			if (!file.exists()) {
				file.mkdirs();
			}	
			cachePath=Environment.getExternalStorageDirectory()+"/.appvendor/cache/";
		} else {
			cachePath=context.getFilesDir().toString()+'/'; // 外部存储不可用的情况下 使用内存储存
		}
		return cachePath;
	}
	
	/**
	 * Removes only a regular file; a missing path or a directory is left alone, and the delete
	 * result is not reported.
	 */
	public static void deleteFile(String filePath,String fileName){
		File file = new File(filePath+fileName);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
	
	/**
	 * Returns the whole file in memory, or null if it cannot be opened or read, because exceptions
	 * are only printed.
	 */
	public static byte[] getBytes(String filePath,String fileName){
		 
	     File saveFolder = new File(filePath);
	     if(!saveFolder.exists()&&saveFolder.isDirectory()){
	    	 saveFolder.mkdirs();
	     }
	     File file = new File(filePath+fileName);
	     FileInputStream fin ;
	     byte[] buffer =null;
	    	 try {
				fin = new FileInputStream(file);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				
				// 至少一个字节, 否则空文件时 read 一直返回 0
				byte[] tmpBuffer = new byte[Math.max((int)file.length(), 1)];
				int n; 
				// A buffer sized to the file usually takes it in one read; the loop still collects
				// anything a shorter read left behind.
				while ((n = fin.read(tmpBuffer)) != -1) { 
					outStream.write(tmpBuffer, 0, n); 
					} 
				fin.close(); 
				outStream.close(); 
				buffer = outStream.toByteArray();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		 return buffer;
	}
	/**
	 * Overwrites fileName with bfile and creates the directory if needed; failures are printed,
	 * not thrown.
	 */
	public static void makeFile(byte[] bfile,String filePath, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
		    File dir = new File(filePath);
			if(!dir.exists()){//判断文件目录是否存在  
			    dir.mkdirs();  
			} 
			file = new File(filePath+fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
			
		} catch (Exception e) {
				e.printStackTrace();
		} finally {
				// Closing bos flushes it into fos and closes fos too; the separate fos close
				// covers the case where bos was never created.
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if (fos != null) {
					try {					
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
		}
	}
	/**
	 * 加密文件
	 * 
	 * @param originPath
	 * @param originFileName
	 * @param newPath
	 * @param newFileName
	 * @throws Exception
	 */
	public static void encrypt(String originPath, String originFileName, String newPath, String newFileName) throws Exception {

		RandomAccessFile rf = null;
		try {
			
			// If opening fails, rf stays null and the first write below throws
			// NullPointerException, which these catch blocks do not handle, so it reaches the
			// caller.
			rf = new RandomAccessFile(newPath + newFileName, "rw");			
		} catch (Exception e) {
			Logger.d("", e.toString());
		}
		
		FileInputStream fis = null;

		BufferedInputStream bis = null;

		try {

			fis = new FileInputStream(originPath + originFileName);

			bis = new BufferedInputStream(fis);

			int size = block;

			byte[] buf = new byte[size];
			int temp = 0;
			int length = 0;

			// 每块写入: 4字节长度 + 加密后的数据
			while ((temp = bis.read(buf)) != -1) {

				// Copying trims buf to the bytes actually read, so a shorter last chunk carries no
				// stale bytes from the previous read.
				byte[] tempByte = new byte[temp];

				System.arraycopy(buf, 0, tempByte, 0, temp);
				// Each chunk gets its own complete cipher run, so every frame can be decrypted on
				// its own.
				tempByte = encryptRaw(tempByte);
				length = tempByte.length;

				// Example: a 2,500,000-byte file usually reads as chunks of 1,048,576, 1,048,576
				// and 402,848 bytes, each written as its encrypted length followed by its
				// ciphertext.
				byte[] buffer = intToByte(length);
				rf.write(buffer);
				rf.write(tempByte);
			}
			return;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 解密文件
	 * 
	 * @param originPath
	 * @param originFileName
	 * @param newPath
	 * @param newFileName
	 * @throws Exception
	 */
	public static void decrypt(String originPath, String originFileName, String newPath, String newFileName) throws Exception {
		RandomAccessFile sf = null;

		BufferedOutputStream bos = null;

		long size = -1;

		int realsize = -1;

		try {

			sf = new RandomAccessFile(originPath+originFileName, "rw");

			bos = new BufferedOutputStream(new FileOutputStream(newPath+newFileName));			

			int temp;
			// numwrite is the total encoded length, and size counts bytes consumed so far,
			// including each 4-byte header.
			long numwrite = sf.length();
			byte[] realsizeByte = new byte[4];
			// A file of 4 bytes or fewer holds no complete frame: realsize stays -1, the loop is
			// skipped and the output file is left empty.
			if (numwrite > realsizeByte.length) {
				temp=sf.read(realsizeByte, 0, realsizeByte.length);

				realsize = bytesToInt(realsizeByte);
				size = realsizeByte.length;
			}
			while (realsize != -1) {
				byte[] tempByte = new byte[realsize];
				temp = sf.read(tempByte);
				size += temp;

				// Throws if the frame is truncated or the key parameters differ; the catch below
				// logs how far decoding got.
				tempByte = decryptRaw(tempByte); // 解密

				bos.write(tempByte);
				// Example: frames of 100 and 40 bytes give a 148-byte file; size goes 4, 104, then
				// 108 and 148, which equals numwrite, so the loop ends.
				if (size >= numwrite) {
					break;
				}

				temp = sf.read(realsizeByte, 0, realsizeByte.length);// update realsize
				realsize = bytesToInt(realsizeByte);
				// bytesToInt yields -1 only when all four bytes are 0xFF.
				if (realsize == -1) {
					break;
				}
				size += realsizeByte.length;

			}
			return;

		} catch (Exception e) {
			Logger.d("", "" + size);
			e.printStackTrace();
		} finally {

			// 关闭应用程序中的已经打开的文件
			if (sf != null) {
				try {
					sf.close();
				} catch (IOException e) {
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}

		}

	}
	
	/**
	 * 转化成4位字节的数组 int数值类型
	 * 
	 * @param i
	 * @return
	 */
	public static byte[] intToByte(int i) {

		// Little-endian: 1,048,576 (0x00100000) becomes {0x00, 0x00, 0x10, 0x00}.
		byte[] b = new byte[4];

		b[0] = (byte) (0xff & i);

		b[1] = (byte) ((0xff00 & i) >> 8);

		b[2] = (byte) ((0xff0000 & i) >> 16);

		// 0xff000000 is a negative int, so the shift is arithmetic, but the byte cast keeps only
		// the low 8 bits, which are still correct.
		b[3] = (byte) ((0xff000000 & i) >> 24);

		return b;

	}
	
	/**
	 * 把4位字节的数组转化成int
	 * 
	 * @param bytes
	 * @return
	 */
	public static int bytesToInt(byte[] bytes) {

		// Reads exactly bytes[0..3] as little-endian; an array shorter than 4 throws
		// ArrayIndexOutOfBoundsException.
		int iOutcome = 0;

		byte bLoop;

		for (int i = 0; i < 4; i++) {

			bLoop = bytes[i];

			// & 0xFF stops sign extension for bytes of 0x80 and up; the shifted bytes never
			// overlap, so += acts as OR. {0x00, 0x00, 0x10, 0x00} gives 0x10 << 16 = 1,048,576.
			iOutcome += (bLoop & 0xFF) << (8 * i);

		}

		return iOutcome;

	}
	
	/**
	 * 加密
	 * 
	 * @param data
	 * @return encrypt bytes
	 * @throws Exception
	 */
	private static byte[] encryptRaw(byte[] data) throws Exception {

		// A fresh cipher and key are derived from password on every call, so chunks share no
		// chaining state.
		cipher = Cipher.getInstance(KEY_ALGORITHM);
		// Initialize the secret key
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);

		PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());

		SecretKey key = keyFactory.generateSecret(keySpec);

		// Initialize the cipher
		cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(salt, iterationCount));
		byte[] result = cipher.doFinal(data);
		
		return result;
	}

	/**
	 * 解密
	 * 
	 * @param encrypt
	 * @return decrypt bytes
	 * @throws Exception
	 */
	private static byte[] decryptRaw(byte[] encrypt) throws Exception {
		// Must mirror encryptRaw in algorithm, password, salt and iterationCount, or doFinal
		// throws or returns wrong bytes.
		cipher = Cipher.getInstance(KEY_ALGORITHM);
		// Initialize the secret key
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
		PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());

		SecretKey key = keyFactory.generateSecret(keySpec);

		// Initialize the cipher
		cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, iterationCount));
		byte[] result = cipher.doFinal(encrypt);
		return result;
	}
	
	/**
	 * 异或加密/解密字节数组 (原地修改)
	 * 
	 * @param origin
	 * @return xor bytes
	 */
	public static byte[] XOREncryptRaw(byte[] origin) {
	    // XOR加密
	    for (int i = 0; i < origin.length; i++) {
	        // Example: 0x25 becomes 0xB8, and a second pass restores 0x25.
	        origin[i] ^= XOR_CONST; // 与常量进行异或操作
	    }
	    return origin;
	}
	
	public static void encryptXOR(String originPath, String originFileName, String newPath, String newFileName) throws Exception {

		RandomAccessFile rf = null;
		
		File file = new File(originPath+originFileName);//判断源文件是否存在
		// new File never returns null, so the condition reduces to file.exists(); a missing source
		// produces no output file.
		if (file==null||file!=null&&file.exists()) {
			try {
				
				rf = new RandomAccessFile(newPath + newFileName, "rw");			
			} catch (Exception e) {
				Logger.d("", e.toString());
			}
			
			FileInputStream fis = null;

			BufferedInputStream bis = null;

			try {

				fis = new FileInputStream(originPath + originFileName);

				bis = new BufferedInputStream(fis);

				int size = block;

				byte[] buf = new byte[size];
				int temp = 0;
				int length = 0;

				while ((temp = bis.read(buf)) != -1) {

					byte[] tempByte = new byte[temp];

					System.arraycopy(buf, 0, tempByte, 0, temp);
					// Same frame layout as encrypt, but XOR keeps the length, so each stored
					// length equals the chunk length.
					tempByte = XOREncryptRaw(tempByte);
					length = tempByte.length;

					byte[] buffer = intToByte(length);
					rf.write(buffer);
					rf.write(tempByte);
				}
				return;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		

	}
	
	/**
	 * 解密异或加密的PDF文件
	 * 
	 * @param originPath
	 * @param originFileName
	 * @param newPath
	 * @param newFileName
	 * @throws Exception
	 */
	public static void decryptXOR(String originPath, String originFileName, String newPath, String newFileName) throws Exception {
		RandomAccessFile sf = null;

		BufferedOutputStream bos = null;

		long size = -1;

		int realsize = -1;

		try {

			sf = new RandomAccessFile(originPath+originFileName, "rw");

			bos = new BufferedOutputStream(new FileOutputStream(newPath+newFileName));			

			int temp;
			long numwrite = sf.length();
			byte[] realsizeByte = new byte[4];
			if (numwrite > realsizeByte.length) {
				temp=sf.read(realsizeByte, 0, realsizeByte.length);

				realsize = bytesToInt(realsizeByte);
				size = realsizeByte.length;
			}
			while (realsize != -1) {
				byte[] tempByte = new byte[realsize];
				temp = sf.read(tempByte);
				size += temp;

				// XOR reverses itself, so the same routine that encoded the frame restores it.
				tempByte = XOREncryptRaw(tempByte); // 解密

				bos.write(tempByte);
				if (size >= numwrite) {
					break;
				}

				temp = sf.read(realsizeByte, 0, realsizeByte.length);// update realsize
				realsize = bytesToInt(realsizeByte);
				if (realsize == -1) {
					break;
				}
				size += realsizeByte.length;

			}
			return;

		} catch (Exception e) {
			Logger.d("", "" + size);
			e.printStackTrace();
		} finally {

			// 关闭应用程序中的已经打开的文件
			if (sf != null) {
				try {
					sf.close();
				} catch (IOException e) {
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}

		}

	}

}
