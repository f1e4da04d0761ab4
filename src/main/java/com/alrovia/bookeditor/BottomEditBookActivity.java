/*
 * Shows a bottom menu of actions for one book, passed in the "bookBean" extra, over a backdrop
 * that dims after a delay. A published book offers read and share, and an unpublished one offers
 * publish; both offer edit, settings and delete. Edit, publish and settings start other screens
 * for a result, and an OK result for request code 50 or 75 is passed on to this screen's caller
 * before it closes. Back, a tap on the backdrop and a confirmed delete all close the menu through
 * Exist.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.ModeBean;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 电子书主页（底部菜单)
 */
public class BottomEditBookActivity extends Activity {

	private Activity mContext;
	private RelativeLayout root_View;
	private BookEntity bean;
	/**
	 * Kept as a field so the dialog's own button listeners can dismiss it.
	 */
	private Dialog alert;//弹出框
	private View tv_bottom_read;
	private View tv_bottom_share;
	private View tv_bottom_publish;
	private View tv_bottom_delete;
	private View tv_bottom_set;
	private View tv_bottom_edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_bookedit);
		this.mContext = this;
		
		// Every handler and the visibility check below read this entity, so the extra must be
		// present.
		this.bean = ((BookEntity) this.getIntent().getSerializableExtra("bookBean"));
		
		root_View = (RelativeLayout) findViewById(R.id.root_View);
		
		// Dims the backdrop 500 ms after creation; Exist sets it back to transparent before
		// finishing.
		root_View.postDelayed(new Runnable() {
			@Override
			public void run() {
				root_View.setBackgroundColor(mContext.getResources().getColor(R.color.half_transparent));
			}
		}, 500);
		root_View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the backdrop simulates a Back key press, which reaches onBackPressed
				// and so Exist. The key is sent from a task on the data task manager instead of
				// inline, because Instrumentation's synchronous key sending is not allowed on the
				// main thread. Any exception is printed and ignored.
				TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

					@Override
					public void execute() {
						try {
							Instrumentation inst = new Instrumentation();
							inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onTaskNumChanged(int num) {
						
					}
				});
			}
		});
		
		tv_bottom_share = findViewById(R.id.tv_bottom_share);
		tv_bottom_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(mContext, BottomShareActivity.class);
					intent.putExtra("LEFT_TITLE", "返回");
					// Fills the share template: "{#name#}" in the title and description becomes
					// the book name, so "Read {#name#}" with book "Tides" becomes "Read Tides".
					// The link gets the ebookId and platform id "0". Any failure, such as a
					// missing template, is printed, and the share screen is not opened.
					ModeBean shareBean = ToolsUtil.getShareProduct(mContext);
					String modeTitle = shareBean.getModeTitle();
					String modeDesc = shareBean.getModeDesc();
					modeTitle = modeTitle.replace("{#name#}", bean.bookName);
					modeDesc = modeDesc.replace("{#name#}", bean.bookName);
					shareBean.setModeTitle(modeTitle);
					shareBean.setModeDesc(modeDesc);
					shareBean.setModePic("http://www.publisher.example/uploads/MemberPrepareEbook/"+bean.bookId+"/OEBPS/images/cover_Thumb.jpg");
					String modeUrl = shareBean.getModeUrl();
					modeUrl = modeUrl.replace("{#productID#}", bean.ebookId);
					modeUrl = modeUrl.replace("{#platID#}", "0");
					shareBean.setModeUrl(modeUrl);
					intent.putExtra("shareBean", shareBean);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		tv_bottom_read = findViewById(R.id.tv_bottom_read);
		tv_bottom_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BookInfoActivity.class);
				intent.putExtra("id", bean.ebookId);
				intent.putExtra("LEFT_TITLE", "返回");
				intent.putExtra("name", "");
				intent.putExtra("isBuy", true);
				// Request code 81 has no branch in onActivityResult, so returning from the detail
				// page leaves this menu open.
				mContext.startActivityForResult(intent, 81);
			}
		});
		
		tv_bottom_publish = findViewById(R.id.tv_bottom_publish);
		tv_bottom_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentTemp = new Intent(mContext, BookPublishActivity.class);
				intentTemp.putExtra("bookEntity", bean);
				intentTemp.putExtra("LEFT_TITLE", "返回");
				// Publish and settings open the same screen with code 75, so an OK result from
				// either one closes this menu.
				mContext.startActivityForResult(intentTemp, 75);
			}
		});
		
		
		tv_bottom_edit = findViewById(R.id.tv_bottom_edit);
		tv_bottom_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentTemp = new Intent(mContext, ContentTableActivity.class);
				intentTemp.putExtra("bookEntity", bean);
				intentTemp.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intentTemp, 50);
			}
		});
		
		tv_bottom_set = findViewById(R.id.tv_bottom_set);
		tv_bottom_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentTemp = new Intent(mContext, BookPublishActivity.class);
				intentTemp.putExtra("bookEntity", bean);
				intentTemp.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intentTemp, 75);
			}
		});
		
		tv_bottom_delete = findViewById(R.id.tv_bottom_delete);
		tv_bottom_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is deleted until the confirm button is pressed; cancel only dismisses
				// the dialog.
				alert = DialogUtil.showAlert(mContext, "温馨提示", "未发布书籍删除后无法恢复，是否删除本书？", "确定", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The local copy is removed first, and the server request is queued
						// without being awaited. The response is only logged and errors are
						// dropped, so the menu reports success either way.
						SharedUtil.deleteLocalBook(mContext, bean, SharedUtil.getUserId(mContext));
						Map<String, String> params = new HashMap<String, String>();
						params.put("tempBookId", bean.bookId);
						// The token is the MD5 of "Delete_" followed by the bookId and a fixed
						// suffix; for example, bookId 42 hashes "Delete_42" plus that suffix.
						String token = MD5Util.md5To32("Delete_" + bean.bookId + "_TOKEN_SALT_PLACEHOLDER");
						params.put("token", token);
						PostResquest.LogURL("接口", "http://service.publisher.example/AppMakerPublish.ashx?method=Delete", params, "删除电子书");
						SCApplication.mQueue.add(new PostResquest(params, 1, "http://service.publisher.example/AppMakerPublish.ashx?method=Delete", new Response.Listener<String>() {
							
							@Override
							public void onResponse(String arg0) {
								String jsonResult = NetUtil.JSONTokener(arg0);
								Logger.e("", jsonResult);
							}
						}, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError arg0) {
								
							}
						}));
						// An empty OK result tells the caller the book is gone.
						Intent intent = new Intent();
						mContext.setResult(RESULT_OK, intent);
						alert.dismiss();
						Exist();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alert.dismiss();
					}
				});
			}
		});
		
		// Published books hide publish; unpublished books hide share and read.
		if (bean.isPublish) {
			this.tv_bottom_publish.setVisibility(View.GONE);
		}else {
			this.tv_bottom_share.setVisibility(View.GONE);
			this.tv_bottom_read.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Routes Back through Exist, so it gets the same undimming and slide-out as the other
		// exits.
		Exist();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OK results from the contents screen (50) or the publish screen (75) are handed to the
		// caller unchanged, and the menu closes at once without Exist's animation.
		if ((requestCode == 50)
			&& resultCode == RESULT_OK) {
			this.mContext.setResult(RESULT_OK, data);
			this.finish();
		}

		if ((requestCode == 75)
			&& resultCode == RESULT_OK) {
			this.mContext.setResult(RESULT_OK, data);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Clears the dim immediately, then posts finish to the view's queue so it runs after the
	 * current event, followed by the top-to-bottom slide transition.
	 */
	private void Exist() {
		root_View.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		root_View.post(new Runnable() {
			@Override
			public void run() {
				finish();
				mContext.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
			}
		});
	}
}
