/*
 * Opens EpubReaderActivity from the given activity, passing the book location as the Intent string
 * extra "url".
 */
package com.school.utils;

import android.app.Activity;
import android.content.Intent;

import com.school.reader.activity.EpubReaderActivity;

/**
 * @description 书籍工具类
 */
public class BookUtil {
	public static void startReadBook(Activity activity, String url){
		Intent intent = new Intent(activity, EpubReaderActivity.class);
		intent.putExtra("url", url);
        activity.startActivity(intent);
	}
}
