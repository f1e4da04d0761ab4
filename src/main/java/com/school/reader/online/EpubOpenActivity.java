/*
 * Opens an epub. It rejects a missing bookDir, and sends the book to the ebook detail screen when
 * SharedUtil.isZhenTiHuiBian returns a non-empty string for bookId. Otherwise it calls
 * ToolsUtil.downloadNcxPre, plays the open-book animation, and starts
 * EpubReaderOnlineSubChapterActivity with this same intent. When that reader returns, it plays the
 * closing animation and passes the reader's result code and data back to its own caller before
 * finishing.
 */
package com.school.reader.online;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.BookUtil;
import com.alrovia.util.BookUtil.BookAnimaListener;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

public class EpubOpenActivity extends BasePermissionActivity {
	private Activity mContext;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_epub);
		mContext = this;
		intent = getIntent();
		String bookId = intent.getStringExtra("bookId");
		String bookDir = intent.getStringExtra("bookDir");
		if (TextUtils.isEmpty(bookDir)) {
			DialogUtil.showToast(mContext, "目录不存在");
			mContext.finish();
			return;
		}
		// The detail screen is opened instead of the reader, and this activity finishes without
		// running the download or the animation.
		if (!TextUtils.isEmpty(SharedUtil.isZhenTiHuiBian(mContext, bookId))) {
			OpenActivityUtils.openEbookDetail(mContext, bookId);
			mContext.finish();
			return;
		}
		intent.putExtra("bookDir", bookDir);
		ToolsUtil.downloadNcxPre(mContext, bookDir, bookId);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);// 设置背景透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		findViewById(R.id.v_open_epub).postDelayed(new Runnable() {
			@Override
			public void run() {
				BookUtil.openBookAnimal(mContext, new BookAnimaListener() {
					@Override
					public void endAnima() {
						intent.setClass(mContext,EpubReaderOnlineSubChapterActivity.class);
						// Request code 106 must match the check in onActivityResult, or the
						// closing animation and result forwarding never run.
						mContext.startActivityForResult(intent, 106);
						// Transitions are set to 0,0 so only the book animation is shown between
						// the two screens.
						mContext.overridePendingTransition(0,0);
					}
					
					@Override
					public void startAnima() {
						
					}
				});
			}
		}, 10);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are ignored. For 106, the result code and data are
		// forwarded unchanged once the close animation ends.
		if (requestCode==106) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BookUtil.closeBookAnimal(mContext, new BookAnimaListener() {
						@Override
						public void endAnima() {
							mContext.setResult(resultCode, data);
							mContext.finish();
							mContext.overridePendingTransition(0,0);
						}
						
						@Override
						public void startAnima() {
							
						}
					});
				}
			});
			
		}
	}
}
