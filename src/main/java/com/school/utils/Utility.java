package com.school.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.school.reader.bean.Selection;

/**
 * Reader helpers: the clipboard, dp to px and the heading of a note.
 */
public class Utility {

	/**
	 * Copies the selected text and says so.
	 */
	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText("text", text));
			Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
		}
	}

	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Where a note stands: "第N章 第M页" (chapter and page counted from 1).
	 */
	public static String formatNoteChapter(Selection selection) {
		return "第" + (selection.getChapterIndex() + 1) + "章 第" + (selection.getPageNumber() + 1) + "页";
	}
}
