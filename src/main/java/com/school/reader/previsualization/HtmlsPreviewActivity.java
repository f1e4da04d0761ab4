/*
 * Opens a full-screen preview of an edited book from the directory and cover image paths passed in
 * the Intent. Once both paths are confirmed to exist, it gives the reader view the book info and
 * cover, loads its tools, and then parses catalog.html under the book directory into the chapter
 * list. A missing cover or directory shows a toast and finishes the activity before the reader is
 * touched, which leaves reader null.
 */
package com.school.reader.previsualization;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.school.reader.online.ChapOnlineEntity;
import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class HtmlsPreviewActivity extends BasePermissionActivity {

	private Activity mContext;
	private MyProgressDialog pd;
	private EpubReaderPreView reader;
	private String bookDir, bookCover;
	private ArrayList<ChapOnlineEntity> chapList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// 去掉信息栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_reader_preview);
		bookDir = getIntent().getStringExtra("bookDir");
		bookCover = getIntent().getStringExtra("coverImage");
		if (TextUtils.isEmpty(bookCover) || !new File(bookCover).exists())
			ErrorOut("封面未编辑");
		else if (TextUtils.isEmpty(bookDir) || !new File(bookDir).exists())
			ErrorOut("目录不存在");
		else {
			reader = (EpubReaderPreView) findViewById(R.id.readerView);
			reader.setBookInfo(mContext, bookDir, bookCover);
			reader.initCover(mContext);
			reader.loadTools();
			// The catalog path is built by plain concatenation, so bookDir must end with a path
			// separator.
			chapList = ToolsUtil.parseCatalog(mContext, bookDir + "catalog.html", bookDir);
			reader.setChapList(chapList);
		}
	}

	private void ErrorOut(String errorInfo) {
		DialogUtil.showToast(mContext, errorInfo);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 31 go to the reader's imageBack whatever the result code.
		if (requestCode == 31) {
			reader.imageBack();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// reader stays null when onCreate exited through ErrorOut, so cleanup is skipped.
			if(reader!=null){
				reader.recycleAllView();
				reader = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
