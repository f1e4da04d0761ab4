/*
 * Collects the paths of files directly in the external storage root whose names end in "html". It
 * passes them to HtmlsPrevisualizationActivity in the "HtmlsList" extra and finishes at once, so
 * it never shows a screen of its own.
 */
package com.school.reader.previsualization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取外部存储根目录下的 html 文件并打开预览
 */
public class HtmlsTestActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startPreview();
		
	}

	private void startPreview() {
		Intent intent = new Intent();
		intent.setClass(HtmlsTestActivity.this, HtmlsPrevisualizationActivity.class);
		// The cast holds because getHtmls always builds an ArrayList; an unlistable root gives an
		// empty list, not null.
		ArrayList<String> info =  (ArrayList<String>) getHtmls();
		intent.putStringArrayListExtra("HtmlsList",info);
		startActivity(intent);
		// Finishing here removes this activity from the back stack, so leaving the preview does
		// not return to it.
		this.finish();
	}
	
	public List<String> getHtmls(){  
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();  
        File[] htmls = getFiles(new File(path), "html");
        List<String> htmlList = new ArrayList<String>();  
        if (htmls == null) {
            return htmlList;
        }
        for(File f : htmls){  
            if(f.exists()){
            	htmlList.add(f.getAbsolutePath());  
            }  
        }  
        return htmlList;  
    }
	
	/*** 
	 * 列出指定目录下名称以关键字结尾的文件（不含子目录）
	 */  
    public File[] getFiles(File dir, final String keyword) {  
        // listFiles returns null when the directory cannot be listed. Directories are never
        // accepted, and the plain suffix test also matches names like page.xhtml.
        File[] filterFiles = dir.listFiles(new FileFilter() { 
  
                    @Override 
                    public boolean accept(File pathname) { 
                        if (pathname.isFile() && pathname.getName().endsWith(keyword)) {  
                            return true; 
                        } else if (pathname.isDirectory()) {  
                        }  
                        return false; 
                    }  
                });  
  
        return filterFiles; 
    }

}
