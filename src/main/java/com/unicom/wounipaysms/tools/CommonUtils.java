/*
 * Static helpers for drawables, phone-number checks and text resources. loadMapFromResource reads
 * a class resource line by line and splits each line with splitWords. randomKey can then pick one
 * key of such a map at random. The compiled IP pattern is the only static state.
 */
package com.unicom.wounipaysms.tools;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * Matches dotted text of four decimal octets, each 0-255 with no leading zero: an octet of 255
	 * passes, while 256 or 01 fails.
	 */
	static Pattern IP_ADDRESS_PATTERN = Pattern.compile("((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)(\\.((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)){3}");

	public static Drawable toDrawable(Bitmap bmp){
        return new BitmapDrawable(bmp);
    }
    public static NinePatchDrawable toNinePatchDrawable(Bitmap bitmap) {   
    	// Returns null when the bitmap carries no valid nine-patch chunk.
    	final byte[] chunk = bitmap.getNinePatchChunk();   
    	return NinePatch.isNinePatchChunk(chunk) ? new NinePatchDrawable(bitmap, chunk, new Rect(), null) : null;  
    }
    
    public static boolean isMobileNumber(String phone){
		// Requires exactly 11 digits starting with 1, matched against the whole string; a null
		// phone throws.
		Pattern PHONE_PATTERN = Pattern.compile("1[0-9]{10}");
		if (PHONE_PATTERN.matcher(phone).matches()){
			return true;
		}
		return false;
	}
	// Reads whitespace-separated key/value lines from a class resource.
	public static HashMap<String,String> loadMapFromResource(Class clazz, String fileName){
		
		HashMap<String,String> resultMap = new HashMap<String, String>();
		InputStream inStream = null;
		InputStreamReader fileReader = null;
		BufferedReader reader = null;
		try{
			
			inStream = clazz.getResourceAsStream(fileName);
			// A missing resource yields an empty map rather than an error.
			if (inStream == null) {
				return resultMap;
			}
			fileReader = new InputStreamReader(inStream);
			reader = new BufferedReader(fileReader);
			String line = null;
			while((line = reader.readLine()) != null){
				line = line.trim();
				String[] keyValues = splitWords(line);
				// Blank lines and one-word lines are skipped, and words after the second are
				// ignored. A repeated key keeps its last value.
				if(keyValues != null && keyValues.length > 1){
					resultMap.put(keyValues[0], keyValues[1]);
				}
			}
			
		} catch (IOException e){
			Log.e("getVerifyCodeByFileName", e.getMessage());
		} finally{
			try {
				if (inStream != null) {
					inStream.close();
					fileReader.close();
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return resultMap;
	}
	public static String[] splitWords(String txt){
		// Trimming first avoids an empty leading element, so " a  b " gives [a, b].
		txt = txt.trim();
		return txt.split("[\\p{Space}]+");
	}
	public static String randomKey(HashMap<String,String> dataMap){
		String toReturn = "";
		if(dataMap != null && dataMap.size() > 0){
			String keys[] = dataMap.keySet().toArray(new String[]{});
			// Each key has an equal chance. A null or empty map gives an empty string.
			int index = new Random().nextInt(keys.length);
			toReturn = keys[index];
		}
		return toReturn;
	}
}
