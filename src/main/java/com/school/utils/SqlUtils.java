/*
 * Reads a text resource into one string, either from the class path or from the app's assets.
 * stringFromClass and stringFromAssets cache their result in the static fields script_class and
 * script. While that cache is non-empty they return it without looking at path, while
 * stringFromClassNative reads fresh on each call. Read errors are swallowed, so each method
 * returns whatever was read before the failure, possibly an empty string.
 */
package com.school.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SqlUtils {
	public static String script = "";
	
	public static String script_class = "";

	public static String stringFromClassNative(String path) {
		// Lines are joined with no separator, so line breaks vanish from the result.
		StringBuilder ReturnString = new StringBuilder();
		InputStream fileIn = null;
		InputStreamReader reader = null;
		BufferedReader buffer = null;
		try {
			// A missing resource gives a null stream, and the reader constructor then throws, so
			// the empty builder is returned. No charset is passed, so bytes are decoded with the
			// platform default.
			fileIn = SqlUtils.class.getResourceAsStream(path);
			reader = new InputStreamReader(fileIn);
			buffer = new BufferedReader(reader);
			String line = "";
			while ((line = buffer.readLine()) != null) {
				ReturnString.append(line);
			}
		} catch (Exception e1) {
			e1.getMessage();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (fileIn != null)
					fileIn.close();
				if (buffer != null)
					buffer.close();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return ReturnString.toString();
	}
	
	public static String stringFromClass(String path) {
		// An empty result is not cached, so a failed read is retried on the next call.
		if(TextUtils.isEmpty(script_class)){
			StringBuilder ReturnString = new StringBuilder();
			InputStream fileIn = null;
			InputStreamReader reader = null;
			BufferedReader buffer = null;
			try {
				fileIn = SqlUtils.class.getResourceAsStream(path);
				reader = new InputStreamReader(fileIn);
				buffer = new BufferedReader(reader);
				String line = "";
				while ((line = buffer.readLine()) != null) {
					ReturnString.append(line);
					ReturnString.append("\r\n");
				}
			} catch (Exception e1) {
				e1.getMessage();
			} finally {
				try {
					if (reader != null)
						reader.close();
					if (fileIn != null)
						fileIn.close();
					if (buffer != null)
						buffer.close();
				} catch (Exception e2) {
					e2.getMessage();
				}
			}
			String temp  = ReturnString.toString();
			// Everything before the first occurrence of the letters var is dropped, even when they
			// sit inside a word. For example, "// x\r\nvar a=1;" becomes "var a=1;\r\n". Without
			// any occurrence the whole text is kept.
			int index = temp.indexOf("var");
			if(index!=-1)
			script_class = temp.substring(index);
			else 
				script_class = temp.toString();
		}
		return script_class;
	}

	public static String stringFromAssets(Context context, String path) {
		// Like stringFromClass, this caches only a non-empty result and ignores path once script
		// is set.
		if(TextUtils.isEmpty(script)){
		StringBuilder ReturnString = new StringBuilder();
		InputStream fileIn = null;
		InputStreamReader reader = null;
		BufferedReader buffer = null;
		try {
			fileIn = context.getResources().getAssets().open(path,AssetManager.ACCESS_RANDOM);
			reader = new InputStreamReader(fileIn);
			buffer = new BufferedReader(reader);
			String line = "";
			while ((line = buffer.readLine()) != null) {
				ReturnString.append(line);
				ReturnString.append("\r\n");
			}
		} catch (Exception e1) {
			e1.getMessage();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (fileIn != null)
					fileIn.close();
				if (buffer != null)
					buffer.close();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		String temp  = ReturnString.toString();
		int index = temp.indexOf("var");
		if(index!=-1)
			script = temp.substring(index);
		else 
			script = temp.toString();
		}
		return script;
	}
}
