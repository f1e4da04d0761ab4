/*
 * Loads a text asset into a static string cache. The first successful call reads the asset line by
 * line, drops everything before the first "var" and stores the rest in script. Later calls return
 * script without opening any asset.
 */
package com.valteren.reader.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
	
	/**
	 * Empty means nothing is loaded yet; because the field is public and static, any caller can
	 * set it back to "" to force the next call to read again.
	 */
	public static String script = "";

	/**
	 * Reads the asset once and caches it; the cached text starts at the first "var".
	 */
	public static String stringFromAssets(Context ctx, String file) {
		String currentContent = "";
		if (!TextUtils.isEmpty(script)) {
			currentContent = script;
		} else {
			StringBuilder buf = new StringBuilder();  

			  AssetManager am = null;  
			  InputStream json = null;
			  InputStreamReader isr = null;
			  BufferedReader br = null;  
			  
			  try {  
				    am = ctx.getResources().getAssets();  
				    json = am.open(file, AssetManager.ACCESS_RANDOM);
				    isr = new InputStreamReader(json);
				    br = new BufferedReader(isr);  
				    String line="";

				    while((line = br.readLine())!=null){  
				     buf.append(line);  
				     // Every line, including the last, gets CR LF appended, whatever line ending
				     // the asset used.
				     buf.append((char)0x0d);   
				     buf.append((char)0x0a);   ///\r\n 
				    }  
				   } catch (Exception e) {  
				   Log.e("FileUtils", "Failed to read asset " + file, e);
				   // On a read failure the partial text is discarded, so script stays empty and
				   // the next call tries again.
				   buf.setLength(0);
				  }finally{
					  try {
						if(isr!=null){
						 isr.close();
						}
						if(json != null){
							json.close(); 
						}
						if(br != null){
							br.close();
						}	
			    	  }catch (Exception e) {
			    		  e.getMessage();
			      		}
				 }
				  String tempScript = buf.toString();
				  // Example: lines "a" and "var x" give "a", CR LF, "var x", CR LF; "var" sits at
				  // index 3, so script becomes "var x" plus CR LF.
				  int functionsIndex = tempScript.indexOf("var");
				   if (functionsIndex != -1) {
					   script = tempScript.substring(functionsIndex);
				   } else {
					   script = tempScript.toString();
				   }
			    
				  currentContent = script;
		}
		return currentContent;

	}

}
