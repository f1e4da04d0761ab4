/*
 * Loads a native image library once when the class is first used and keeps an AssetManager that
 * initLib must supply before open_file_binary is called. Files are opened from the assets first,
 * then from the file system. Two methods filter a copy of a bitmap natively: one passes the bitmap
 * itself, the other moves its ARGB_8888 pixels through a byte array and back.
 */
package com.example.zphotoengine.imageprocess;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.alrovia.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ZPhotoEngine {

	static {  
		// The library must be loaded before any native method below is called.
		System.loadLibrary("ZPhotoEngine");
		Logger.d("loadlibrary","load photoengine done!");
	 }
	
	private static String LOG_TAG= "ZPhotoEngine"; 
	
	public static void initLib(AssetManager am) {
		assetMgr = am;
	}

	public static AssetManager assetMgr = null;
	
	// Opens the named file from the assets, falling back to the file system when it is not an asset.
	public static InputStream open_file_binary(String name) {
		if(null == name) return null;
		InputStream binary = null;
		try {
			// This dereferences assetMgr, so initLib has to run first.
			binary = assetMgr.open(name);
   			if (binary == null) return null;
   			int size = binary.available();
   			if (binary.markSupported() == false) {
   				Logger.d(LOG_TAG, "markSupported = flase");
   			}
   			// The read limit is the available() count, so a caller can reset() to the start after
   			// reading that many bytes.
   			binary.mark(size);
		} catch (IOException e) {
			Logger.e(LOG_TAG, e.getMessage());
			// Only a missing asset leads to the fallback, which treats name as a file-system path.
			if (e instanceof FileNotFoundException) {
				try {
			       	binary = new FileInputStream(name);
					int size = binary.available();
		   			if (binary.markSupported() == false) {
		   				Logger.d(LOG_TAG, "markSupported = flase");
		   			}
		   			binary.mark(size);
				} catch (Exception e2) {
					Logger.e(LOG_TAG, e2.getMessage());
				}
			}
		}
		return binary;
	}
	
	private native static void native_XIUSDK_Filter(Bitmap bitmap, int filterid);
	private static native int XIUSDK_Filter(byte[] data,int w, int h, int stride,  int filterId);
	
	public Bitmap XIUSDKFilter(Bitmap bitmap, int filterId) {
		// The native filter writes to this copy, which leaves the caller's bitmap unchanged.
		Bitmap copybitmap = bitmap.copy(bitmap.getConfig(), false);
		
		long startTime = System.currentTimeMillis();
		
		native_XIUSDK_Filter(copybitmap, filterId);
		
		Logger.e("XIUSDKFilter timecost:  ", String.valueOf(System.currentTimeMillis()-startTime));
		
        return copybitmap;
	}


	
	public Bitmap MyXIUSDK_Filter(Bitmap srcbitmap, int filterId) {	
		// The buffer holds 4 bytes per ARGB_8888 pixel, so a 100x50 bitmap needs 20000 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(srcbitmap.getWidth() * srcbitmap.getHeight() * 4);
        
		// The copy must be mutable because copyPixelsFromBuffer writes into it later.
		Bitmap result = srcbitmap.copy(Bitmap.Config.ARGB_8888, true);
         
		result.copyPixelsToBuffer(buffer);
        
		long startTime = System.currentTimeMillis();
		
        // The native code edits the buffer's backing array in place, and each row is width * 4
        // bytes long.
        XIUSDK_Filter(buffer.array(), srcbitmap.getWidth(), srcbitmap.getHeight(), srcbitmap.getWidth() * 4, filterId);
        // copyPixelsToBuffer moved the position to the end, so it is reset here so the pixels are
        // read back from the start.
        buffer.rewind();
        result.copyPixelsFromBuffer(buffer);
		
        Logger.e("XIUSDKFilter timecost:  ", String.valueOf(System.currentTimeMillis()-startTime));
         
        return result;
	}
	

}
