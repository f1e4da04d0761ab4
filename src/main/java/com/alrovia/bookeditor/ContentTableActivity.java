/*
 * Edits one book's table of contents: chapters, each with its own draggable list of sections,
 * loaded from SharedUtil storage and saved back by saveLocalCatalog, which also writes
 * catalog.html. Tapping the cover, a chapter or a section first passes ToolsUtil.checkEditRight
 * and may download the draft HTML on a task thread. It then starts an editor activity, and
 * onActivityResult merges that editor's result into cList through replaceList. Every edit path
 * sets isEdit, and a 30 s timer autosaves. Leaving with edits and a network opens
 * BookDraftSaveDialog, which checks rights and the server version, then uploads pending files and
 * the catalog.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.school.reader.previsualization.HtmlsPreviewActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.RightEntity;
import com.alrovia.net.HttpUtil;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.DragSortListView;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 目录编辑
 * 
 */
public class ContentTableActivity extends BasePermissionActivity {

	/**
	 * Working copy of the book, reloaded in onCreate from local storage for the current user by
	 * the bookId of the intent extra; almost every method reads temp.bookId, so everything after
	 * onCreate assumes this was filled.
	 */
	private BookEntity temp;// 要发布的书籍
	/**
	 * Chapter list behind parentListView; the same object is handed to cAdapter and assigned to
	 * temp.chapterList before each save, so in-place edits to entities are seen by the adapter and
	 * by the next persisted copy alike.
	 */
	private ArrayList<ChapterEntity> cList;
	private ChapterAdapter cAdapter;
	private ChapterEntity tempChap;
	/**
	 * Rotations of the right-hand indicator: H_V turns it 0 to 90 degrees when a tool strip opens,
	 * V_H turns it back; both keep their end state after finishing because fillAfter is set.
	 */
	private Animation animation_H_V, animation_V_H;

	/**
	 * ll_no_cover is revealed when publishing is attempted with no cover template chosen;
	 * rl_bookcover is the cover row whose click runs the cover flow.
	 */
	private View ll_no_cover, rl_bookcover;
	/**
	 * Its height is set by hand to the sum of all visible rows, and every add, delete, expand or
	 * collapse adjusts that height by multiples of 50 dp.
	 */
	private DragSortListView parentListView;

	// 全局相关
	private Activity mContext;
	private Timer timer;
	private TimerTask task;
	/**
	 * Whichever dialog was stored last; delete and conflict prompts dismiss through this field, so
	 * a newer assignment changes which dialog a pending button closes.
	 */
	private Dialog alert;
	/**
	 * Shared progress dialog; show returns the instance that is then stored back here, and each
	 * caller checks isShowing first, so overlapping steps reuse one dialog instead of stacking
	 * several.
	 */
	private MyProgressDialog pd;

	/**
	 * Autosave interval in milliseconds, used both as the first delay and as the period of the
	 * timer.
	 */
	private int time = 30000;

	ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageView iv_cover_pic;
	private TextView top_right;

	/**
	 * Name colours: darker when the chapter or section has a local file, lighter when filePath is
	 * empty.
	 */
	private int colorEdit = Color.parseColor("#333333");
	private int colorNull = Color.parseColor("#777777");

	/**
	 * Content observers for class, cover and chapter change notifications; registered in onCreate
	 * and unregistered in onDestroy.
	 */
	private MyObserver mClassChangeObserver;
	private MyCoverObserver mCoverChangeObserver;
	private MyChapObserver mChapChangeObserver;

	private ScrollView sv_content;
	/**
	 * Screen size in pixels; index 1 is compared with a strip's bottom edge to decide how far to
	 * scroll it into view.
	 */
	int[] screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		screen = ToolsUtil.getScreenPixels(mContext);
		pd = new MyProgressDialog(mContext);
		// The intent extra only supplies bookId; the book itself comes from the locally stored
		// copy, and a failed lookup is only printed, leaving temp unset.
		try {
			BookEntity mBook = (BookEntity) getIntent().getSerializableExtra(
					"bookEntity");
			temp = SharedUtil
					.getLocalBook(mContext, SharedUtil
							.getUserId(mContext), mBook.bookId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_content_table);

		// Both rotations pivot on the view centre (0.5 of its own width and height) and run for
		// 300 ms.
		animation_H_V = new RotateAnimation(0f, 90f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation_H_V.setDuration(300);
		animation_H_V.setFillEnabled(true);
		animation_H_V.setFillAfter(true);
		animation_H_V.setFillBefore(false);

		animation_V_H = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation_V_H.setDuration(300);
		animation_V_H.setFillEnabled(true);
		animation_V_H.setFillAfter(true);
		animation_V_H.setFillBefore(false);

		View top_view = findViewById(R.id.top_view);
		TextView tv_top_left = (TextView) top_view
				.findViewById(R.id.tv_top_left);
		tv_top_left.setVisibility(View.VISIBLE);
		tv_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exist();
			}
		});

		top_right = (TextView) top_view.findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks repeat taps on the button for 1000 ms before the publish checks start.
				Utility.avoidViolentOperation(mContext, v, 1000);
				// Publishing needs at least one chapter and a stored cover category; a category of
				// 0 reveals ll_no_cover and stops, while an exception while reading it lets the
				// flow continue.
				if (cList == null || cList.size() == 0) {
					DialogUtil.showToast(mContext, "目录异常，无法发布");
					return;
				} else {
					try {
						int coverCategoryId = SharedUtil.getCoverCategoryId(mContext,
								temp.bookId);
						if (coverCategoryId == 0) {
							ll_no_cover.setVisibility(View.VISIBLE);
							return;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				// The publish steps run only in checkSuccess; checkFalse saves and closes the
				// screen, and checkError just hides the progress dialog.
				ToolsUtil.checkEditRight(mContext, temp.bookId, new ToolsUtil.EditRightListener() {
					@Override
					public void showPd() {
						if (pd != null && !pd.isShowing()) {
							pd = pd.show(mContext, "正在获取编辑权限...", true, null);
							pd.setCanceledOnTouchOutside(false);
						}
					}

					@Override
					public void dismissPd() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}

					@Override
					public void checkSuccess() {
						// ToolsUtil.checkPending reports through checkResult; on false nothing is
						// uploaded and the user stays here.
						ToolsUtil.checkPending(mContext, temp.bookId, cList, new ToolsUtil.CheckPendingListener() {
							@Override
							public void checkResult(boolean isSuccess) {
								if (!isSuccess)
									return;
								// Saves first so the local copy and catalog.html match the catalog
								// about to be uploaded.
								saveLocalCatalog();
								
								// Upload fields; the token is the upper-cased 32-character MD5 of
								// a fixed prefix, the bookId and a fixed suffix, and osType names
								// this device by UUID.
								Map<String, String> map = new HashMap<String, String>();	
								map.put("toolType", "AppEbook");
								map.put("tempBookId", temp.bookId);
								temp.chapterList = cList;
								map.put("catalog", temp.getJsonArray());
								map.put("osType", "android_"+ToolsUtil.getUUID(mContext));
								map.put("token",
										MD5Util.md5To32("UploadBookCatalog_" + temp.bookId
												+ "_scxuexi").toUpperCase());
								PostResquest.LogURL("接口", URL.UploadBookCatalog, map,
										"提交目录排序");
								// The request is queued and the publish screen below is started
								// without waiting; the response handler only updates temp.version
								// when result is 1, and a failure is ignored.
								SCApplication.mQueue
										.add(new PostResquest(map, 1,
												URL.UploadBookCatalog,
												new Response.Listener<String>() {
													@Override
													public void onResponse(
															String jsonStr) {
														jsonStr = NetUtil
																.JSONTokener(jsonStr);
														Logger.e("", jsonStr);
														try {
															JSONObject jObject = new JSONObject(
																	jsonStr);
															if (jObject
																	.has("result")
																	&& jObject
																			.getInt("result") == 1) {
																temp.version = jObject.getInt("catalogVersion");
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												},
												new Response.ErrorListener() {
													@Override
													public void onErrorResponse(
															VolleyError arg0) {
													}
												}));
								// Request code 75; onActivityResult copies isPublish and ebookId
								// back from the returned book, forwards the result, releases the
								// edit right and finishes.
								Intent intent = new Intent(mContext,
										BookPublishActivity.class);
								intent.putExtra("bookEntity", temp);
								intent.putExtra("LEFT_TITLE", "返回");
								mContext.startActivityForResult(intent, 75);
							}
						});
					}

					@Override
					public void checkFalse() {
						directQuit();
					}

					@Override
					public void checkError() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
			}
		});
		
		// catalog.html is rewritten first so the preview shows the current order; the preview gets
		// the book folder and the path of cover.jpg inside it.
		TextView top_preview = (TextView) top_view.findViewById(R.id.top_preview);
		top_preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCateLogHtml();
				Intent intent = new Intent();
				intent.setClass(mContext, HtmlsPreviewActivity.class);
				intent.putExtra("bookDir", ToolsUtil.EDITOR_BOOKS
						+ temp.bookId + "/");
				intent.putExtra("coverImage", ToolsUtil.EDITOR_BOOKS
						+ temp.bookId + "/cover.jpg");
				intent.putExtra("LEFT_TITLE", "返回");
				startActivity(intent);
			}
		});

		ll_no_cover = findViewById(R.id.ll_no_cover);
		parentListView = (DragSortListView) findViewById(R.id.parentListView);
		
		rl_bookcover = findViewById(R.id.rl_bookcover);
		rl_bookcover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.avoidViolentOperation(mContext, v, 1000);
				// Cover row: after the edit right is granted, either a template is chosen first,
				// or the cover editor opens, downloading cover.html first when no local copy
				// exists.
				ToolsUtil.checkEditRight(mContext, temp.bookId, new ToolsUtil.EditRightListener() {
					@Override
					public void showPd() {
						if (pd != null && !pd.isShowing()) {
							pd = pd.show(mContext, "正在获取编辑权限...", true, null);
							pd.setCanceledOnTouchOutside(false);
						}
					}

					@Override
					public void dismissPd() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}

					@Override
					public void checkSuccess() {
						try {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// With no stored category but a book classId other than "0", the
							// classId becomes the category and is stored with template 0; a
							// non-numeric classId throws in parseInt, is caught, and nothing
							// opens.
							int coverCategoryId = SharedUtil.getCoverCategoryId(mContext,
									temp.bookId);
							if(coverCategoryId==0 && !"0".equals(temp.classId)){
								coverCategoryId = Integer.parseInt(temp.classId);
								SharedUtil.setCoverModelInfo(mContext, temp.bookId, coverCategoryId, 0);
							}
							// Still 0 means no template yet: ChooseModeActivity runs with request
							// 93, and its OK result hides ll_no_cover and clicks this row again.
							if (coverCategoryId == 0) {
								Intent intent = new Intent(mContext,
										ChooseModeActivity.class);
								intent.putExtra("bookBean", temp);
								intent.putExtra("LEFT_TITLE", "返回");
								startActivityForResult(intent, 93);
							} else {
								String html = ToolsUtil.readingStringFromFile(mContext,
										ToolsUtil.EDITOR_BOOKS + temp.bookId,
										"cover.html");
								// An empty or missing cover.html triggers a download of the cover
								// on the download task manager before the editor can open.
								if (TextUtils.isEmpty(html)) {
									if (pd != null
											&& !pd.isShowing()) {
										pd = pd.show(
												mContext,
												"正在同步封面...", true,
												null);
										pd.setCanceledOnTouchOutside(false);
									}
									// execute runs on the task manager's worker, so dialog
									// dismissal is posted to the UI thread; the editor is started
									// only when downloadBookCover returns true, and a false result
									// just hides the dialog.
									TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
										@Override
										public void onTaskNumChanged(int taskNum) {
										}
										
										@Override
										public void execute() {
											if (ToolsUtil.downloadBookCover(mContext, temp)) {
												mContext.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (pd != null && pd.isShowing()) {
															pd.dismiss();
														}
													}
												});
												Intent intent = new Intent(mContext,
														BookCoverHtmlActivity.class);
												intent.putExtra("bookId", temp.bookId);
												intent.putExtra("LEFT_TITLE", "返回");
												startActivityForResult(intent, 70);
											} else {
												mContext.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (pd != null && pd.isShowing()) {
															pd.dismiss();
														}
													}
												});
											}
										}
									});
								} else {
									Intent intent = new Intent(mContext,
											BookCoverHtmlActivity.class);
									intent.putExtra("bookId", temp.bookId);
									intent.putExtra("LEFT_TITLE", "返回");
									startActivityForResult(intent, 70);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void checkFalse() {
						directQuit();
					}

					@Override
					public void checkError() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
			}
		});

		iv_cover_pic = (ImageView) findViewById(R.id.iv_cover_pic);

		// Must run after temp is loaded and the views are found, since it reads temp.bookId and
		// sizes parentListView.
		initListView();
		// Applies any pending whole-book template change before editing starts.
		checkMubanChange();
		// The TimerTask runs on the timer's own thread, so the save is posted to the UI thread
		// where every other change to cList happens.
		if (timer == null || task == null) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							saveLocalCatalog();
						}
					});
				}
			};
			// First autosave 30 s after creation, then every 30 s until onDestroy cancels the
			// timer.
			timer.schedule(task, time, time);
		}
		
		// Each observer gets a Handler created here on the main thread and watches its URI and its
		// descendants; the three keys are the ones other screens notify on.
		mClassChangeObserver = new MyObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(
				MyContentProvider.getUri("sc_classid_change"), true,
				mClassChangeObserver);
		mCoverChangeObserver = new MyCoverObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(
				MyContentProvider.getUri("sc_bookcover_change"), true,
				mCoverChangeObserver);
		mChapChangeObserver = new MyChapObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_bookchap_change"), true,
				mChapChangeObserver);

		// Passes the login-required message to ToolsUtil.checkTourist.
		ToolsUtil.checkTourist(mContext, "需要登录才可以制作软件产品！");
	}

	/**
	 * Reads the stored template state as [flag, chapter template id, section template id]; flag 1
	 * hands the change to ToolsUtil.changeMubanForAllBook, flag 2 only asks the server to switch
	 * templates, and any other flag does nothing.
	 */
	private void checkMubanChange(){
		try {
			int[] muban = SharedUtil.getMubanChangeState(mContext, temp.bookId);
			if(muban[0]==1){
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在同步在线数据...", true, null);
					pd.setCanceledOnTouchOutside(false);
				}
				ToolsUtil.changeMubanForAllBook(mContext, temp.bookId, muban[1], muban[2], new ToolsUtil.MubanCallBack() {
					@Override
					public void serverComplete(boolean isSuccess) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						if(isSuccess){
							DialogUtil.showToast(mContext, "同步完成");
						}
					}
					
					@Override
					public void localComplete() {
					}
				});
			} else if(muban[0]==2){
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在同步在线数据...", true, null);
					pd.setCanceledOnTouchOutside(false);
				}
				// Server-only branch: on success the state is stored again with flag 0, so the
				// request is not repeated; any failure leaves flag 2 and the next onCreate
				// retries.
				Map<String, String> map = new HashMap<String, String>();
				map.put("tempBookId", temp.bookId);
				// Unlike the catalog upload, this token is not upper-cased and its key starts with
				// a capital letter.
				map.put("Token", MD5Util.md5To32("ChangeAllTemplate_" + temp.bookId + "_scxuexi"));
				map.put("chapTemplateId", ""+muban[1]);
				// CSS class names are the template id appended to a fixed prefix; chapter template
				// 3 gives "M-ChapTitle-Temp3".
				map.put("chapTemplateCssName", "M-ChapTitle-Temp"+muban[1]);
				map.put("sectionTemplateId", ""+muban[2]);
				map.put("sectionTemplateCssName", "M-SectionTitle-Temp"+muban[2]);
				PostResquest.LogURL("接口", URL.ChangeAllTemplate, map, "替换全书章节模板");
				SCApplication.mQueue.add(new PostResquest(map, 1,
						URL.ChangeAllTemplate, new Response.Listener<String>() {
							@Override
							public void onResponse(String jsonStr) {
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								jsonStr = NetUtil.JSONTokener(jsonStr);
								Logger.e("", jsonStr);
								// result[0] equal to "1" is success; a null or other value leaves
								// the stored flag unchanged.
								String[] result = ParserJson.getChangeMubanResult(jsonStr);
								if (result[0] != null
										&& result[0].equals("1")) {
									SharedUtil.setMubanChangeState(mContext, temp.bookId, muban[1], muban[2], 0);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							}
						}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling and clearing the timer and task stops autosaves after the activity is gone;
		// any exception here is swallowed so super.onDestroy always runs.
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (task != null) {
				task.cancel();
				task = null;
			}
			
			if (mClassChangeObserver != null) {
				mContext.getContentResolver().unregisterContentObserver(
						mClassChangeObserver);
				mClassChangeObserver = null;
			}
			if (mCoverChangeObserver != null) {
				mContext.getContentResolver().unregisterContentObserver(
						mCoverChangeObserver);
				mCoverChangeObserver = null;
			}
			if (mChapChangeObserver != null) {
				mContext.getContentResolver().unregisterContentObserver(
						mChapChangeObserver);
				mChapChangeObserver = null;
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Exist();
	}

	/**
	 * Skips an empty catalog; otherwise links cList into temp, stamps curTime, rewrites
	 * catalog.html and stores the book both in the user's local book list and as book detail.
	 */
	private void saveLocalCatalog() {
		try {
			if (cList != null && cList.size() > 0) {
				temp.chapterList = cList;
				temp.curTime = System.currentTimeMillis();
				saveCateLogHtml();
				// 保存本地
				SharedUtil.addLocalBook(mContext, temp, SharedUtil
						.getUserId(mContext));
				SharedUtil.setBookDetail(mContext, temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves and finishes with RESULT_OK; unlike Exist, the edit right is not released here.
	 */
	private void directQuit(){
		saveLocalCatalog();
		Intent intent = new Intent();
		mContext.setResult(RESULT_OK, intent);
		finish();
	}
	
	// 退出
	private boolean isEdit = false;

	/**
	 * isEdit is set by drags, adds, deletes, editor results and observer notices. With edits, a
	 * non-empty catalog and a network, the draft dialog decides the exit and releases the right
	 * only when it reports true; without a network the catalog is still saved, then the right is
	 * released; with no edits it just releases and finishes.
	 */
	private void Exist() {
		if (isEdit && cList != null && cList.size() > 0) {
			saveLocalCatalog();
			if (HttpUtil.checkNet(mContext)) {
				BookDraftSaveDialog alert = new BookDraftSaveDialog(mContext, R.style.DataDialog, new SaveListener() {
					@Override
					public void onResult(boolean isOK) {
						// The dialog's result only controls releasing the edit right; the screen
						// closes through directQuit either way.
						if (isOK) {
							releaseRight();
						}
						directQuit();
					}
				});
				alert.show();
				return;
			}
		}
		releaseRight();
		Intent intent = new Intent();
		mContext.setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Result of BookDraftSaveDialog: true when the dialog ends normally or the user declines to
	 * continue, false when the edit-conflict dialog reports checkFalse.
	 */
	private interface SaveListener {
		void onResult(boolean isOK);
	}

	/**
	 * Request codes: 70 cover editor, 93 template chooser, 94 publish retry, 85 chapter editor, 73
	 * section editor, 75 publish screen; result codes 130 and 131 merge an editor result without
	 * setting isEdit or honouring directQuit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (requestCode == 70 && resultCode == RESULT_OK) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isEdit = true;
					// The editor may ask this screen to save and close as well, which directQuit
					// does.
					if (data.getBooleanExtra("directQuit", false)) {
						directQuit();
					} else {
						// A returned cover replaces temp.bookCover and bookName, and the image is
						// reloaded from cover.jpg in the book folder.
						if (data.hasExtra("bookCover")) {
							temp.bookCover = (ChapterEntity) data
									.getSerializableExtra("bookCover");
							temp.bookName = data.getStringExtra("bookName");
							mImageLoader
									.displayImage("file://"
											+ ToolsUtil.EDITOR_BOOKS
											+ temp.bookId + "/cover.jpg",
											iv_cover_pic);
						}
					}
				}
			});

		} else if (requestCode == 93 && resultCode == RESULT_OK) {
			try {
				// Once a template is chosen, hiding the prompt and clicking the cover row again
				// reruns the cover flow, which now finds a category.
				ll_no_cover.setVisibility(View.GONE);
				rl_bookcover.performClick();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 94 && resultCode == RESULT_OK) {
			try {
				// Reruns the whole publish flow from the top-right button.
				top_right.performClick();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 85 && resultCode == RESULT_OK) {
			// The returned chapter is matched by id and copied into the existing entity, keeping
			// its sections and expand state.
			if (data.hasExtra("bookChapter")) {
				isEdit = true;
				ChapterEntity chapter = (ChapterEntity) data
						.getSerializableExtra("bookChapter");
				Logger.e("mzy", "退出章编辑" + chapter.isPending);
				cList = replaceList(cList, chapter);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (data.getBooleanExtra("directQuit", false)) {
							directQuit();
						} else {
							cAdapter.setList(cList);
							cAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		} else if (requestCode == 85 && resultCode == 130) {
			// Same merge as the OK case, but isEdit stays as it was and the list is only
			// refreshed.
			if (data.hasExtra("bookChapter")) {
				ChapterEntity chapter = (ChapterEntity) data
						.getSerializableExtra("bookChapter");
				Logger.e("mzy", "退出章编辑" + chapter.isPending);
				cList = replaceList(cList, chapter);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cAdapter.setList(cList);
						cAdapter.notifyDataSetChanged();
					}
				});
			}
		} else if (requestCode == 73 && resultCode == RESULT_OK) {
			// The section comes back under the key "bookChapter" with its chapter id alongside;
			// both ids must match an existing entry for anything to change.
			if (data.hasExtra("bookChapter")) {
				isEdit = true;
				SectionEntity section = (SectionEntity) data
						.getSerializableExtra("bookChapter");
				String chapterId = data.getStringExtra("chapterId");
				cList = replaceList(cList, chapterId, section);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (data.getBooleanExtra("directQuit", false)) {
							directQuit();
						} else {
							cAdapter.setList(cList);
							cAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		} else if (requestCode == 73 && resultCode == 131) {
			if (data.hasExtra("bookChapter")) {
				SectionEntity section = (SectionEntity) data
						.getSerializableExtra("bookChapter");
				String chapterId = data.getStringExtra("chapterId");
				cList = replaceList(cList, chapterId, section);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cAdapter.setList(cList);
						cAdapter.notifyDataSetChanged();
					}
				});
			}
		} else if (requestCode == 75 && resultCode == RESULT_OK) {
			// The returned book's key is "BookEntity", capitalised unlike the "bookEntity" extra
			// this screen is started with.
			if (data.hasExtra("BookEntity")) {
				BookEntity orgBook = (BookEntity) data.getSerializableExtra("BookEntity");
            	temp.isPublish = orgBook.isPublish;
            	temp.ebookId = orgBook.ebookId;
				// The publish result is forwarded unchanged to this screen's caller before the
				// right is released.
				setResult(resultCode, data);
				releaseRight();
				finish();
			}
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 校验线上书本
	private ArrayList<ChapterEntity> checkChapOnline(
			ArrayList<ChapterEntity> temp0) {
		// Stored entries are string triples [chapterId, itemId, url]: an empty first element
		// targets chapter itemId, otherwise section itemId inside that chapter. A match gets the
		// url, has isPending cleared and its triple removed; e.g. ["", "c1", "u"] updates chapter
		// c1 and ["c1", "s2", "u"] its section s2. Triples with no match stay stored, and the list
		// is changed in place and returned.
		ArrayList<String[]> catalogArr = SharedUtil.getUrlOnline(mContext,
				temp.bookId);
		if (catalogArr != null && catalogArr.size() > 0) {
			for (int i = 0; i < catalogArr.size(); i++) {
				String[] itemstr = catalogArr.get(i);
				if (TextUtils.isEmpty(itemstr[0])) {
					for (int cIndex = 0; cIndex < temp0.size(); cIndex++) {
						if (temp0.get(cIndex).id.equals(itemstr[1])) {
							Logger.e("目录", "替换章:" + temp0.get(cIndex).chapterName
									+ "id:" + itemstr[1] + "url:" + itemstr[2]);
							temp0.get(cIndex).url = itemstr[2];
							temp0.get(cIndex).isPending = false;
							SharedUtil.removeUrlOnline(mContext, temp.bookId,
									itemstr[0], itemstr[1]);
						}
					}
				} else {
					for (int cIndex = 0; cIndex < temp0.size(); cIndex++) {
						if (temp0.get(cIndex).id.equals(itemstr[0])) {
							for (int sIndex = 0; sIndex < temp0.get(cIndex).sList
									.size(); sIndex++) {
								if (temp0.get(cIndex).sList.get(sIndex).id
										.equals(itemstr[1])) {
									Logger.e("目录", "替换节:"
											+ temp0.get(cIndex).sList
													.get(sIndex).sectionName
											+ "id:" + itemstr[1] + "url:"
											+ itemstr[2]);
									temp0.get(cIndex).sList.get(sIndex).url = itemstr[2];
									temp0.get(cIndex).sList.get(sIndex).isPending = false;
									SharedUtil.removeUrlOnline(mContext,
											temp.bookId, itemstr[0],
											itemstr[1]);
								}
							}
						}
					}
				}
			}
			// Read again only to log how many triples were left unmatched.
			ArrayList<String[]> catalogArr2 = SharedUtil.getUrlOnline(
					mContext, temp.bookId);
			if (catalogArr != null) {
				Logger.e("目录", "校验完毕，剩余" + catalogArr2.size());
			} else {
				Logger.e("目录", "校验完毕，剩余0");
			}
		}
		return temp0;
	}

	/**
	 * Finds the chapter by chapterId, then the section by id, and copies name, url, filePath,
	 * count and isPending into the existing entity, keeping fields such as isShowTools. An empty
	 * incoming name keeps the old name or, if that is empty too, becomes "第n节" with n = sIndex +
	 * 1, so the third section gets "第3节". A null chapterId throws.
	 */
	private ArrayList<ChapterEntity> replaceList(
			ArrayList<ChapterEntity> temp0, String chapterId,
			SectionEntity section) {
		for (int cIndex = 0; cIndex < temp0.size(); cIndex++) {
			if (chapterId.equals(temp0.get(cIndex).id)) {
				for (int sIndex = 0; sIndex < temp0.get(cIndex).sList.size(); sIndex++) {
					if (section.id.equals(temp0.get(cIndex).sList
							.get(sIndex).id)) {
						if (TextUtils.isEmpty(section.sectionName)) {
							int num = sIndex + 1;
							section.sectionName = "第" + num + "节";
							if (TextUtils.isEmpty(temp0.get(cIndex).sList
									.get(sIndex).sectionName)) {
								section.sectionName = "第" + num + "节";
							} else {
								section.sectionName = temp0.get(cIndex).sList
										.get(sIndex).sectionName;
							}
						}
						temp0.get(cIndex).sList.get(sIndex).sectionName = section.sectionName;
						temp0.get(cIndex).sList.get(sIndex).url = section.url;
						temp0.get(cIndex).sList.get(sIndex).filePath = section.filePath;
						temp0.get(cIndex).sList.get(sIndex).count = section.count;
						temp0.get(cIndex).sList.get(sIndex).isPending = section.isPending;
					}
				}
			}
		}
		return temp0;
	}

	/**
	 * 用id比较章
	 */
	private ArrayList<ChapterEntity> replaceList(
			ArrayList<ChapterEntity> temp0, ChapterEntity chapter) {
		// Chapter counterpart of the section merge: matched by id, the same five fields are
		// copied, and an empty name falls back to the old name or "第(i+1)章", e.g. the first
		// chapter becomes "第1章". Each row's exception is caught so one bad entry does not stop the
		// loop.
		for (int i = 0; i < temp0.size(); i++) {
			try {
				if (chapter.id.equals(temp0.get(i).id)) {
					if (TextUtils.isEmpty(chapter.chapterName)) {
						if (TextUtils.isEmpty(temp0.get(i).chapterName)) {
							chapter.chapterName = "第" + (i + 1) + "章";
						} else {
							chapter.chapterName = temp0.get(i).chapterName;
						}
					}
					temp0.get(i).chapterName = chapter.chapterName;
					temp0.get(i).url = chapter.url;
					temp0.get(i).filePath = chapter.filePath;
					temp0.get(i).count = chapter.count;
					temp0.get(i).isPending = chapter.isPending;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return temp0;
	}

	/**
	 * Ordered file list: catalog.html first, then each chapter file followed by its section files;
	 * e.g. two chapters with one section each give catalog, ch1, s1, ch2, s2. Sections of a
	 * chapter with no file are skipped, and the catalog file is rewritten as a side effect.
	 */
	private ArrayList<String> getHtmlList() {
		ArrayList<String> hList = new ArrayList<String>();
		String filePath = saveCateLogHtml();
		if (!TextUtils.isEmpty(filePath)) {
			hList.add(filePath);
		}
		for (int i = 0; i < cList.size(); i++) {
			if (!TextUtils.isEmpty(cList.get(i).filePath)) {
				hList.add(cList.get(i).filePath);
				if (cList.get(i).sList != null) {
					for (int j = 0; j < cList.get(i).sList.size(); j++) {
						if (!TextUtils.isEmpty(cList.get(i).sList.get(j).filePath)) {
							hList.add(cList.get(i).sList.get(j).filePath);
						}
					}
				}
			}
		}
		return hList;
	}
	
	/**
	 * 保存目录到本地
	 */
	private String saveCateLogHtml() {
		// Returns the absolute path of the written catalog.html, or null if any step throws.
		String result = null;
		try {
			String mubanHtml = ToolsUtil.getMuBan(mContext, "books/catalog_muban.html");

			// Placeholder templates: replaceTitle and replacePath are swapped by plain
			// String.replace, chapters as CatH1 paragraphs and sections as CatH2.
			String chapter_content = "<p class=\"CatH1\"><a href=\"replacePath\">replaceTitle</a></p>";
			String section_content = "<p class=\"CatH2\"><a href=\"replacePath\">replaceTitle</a></p>";
			String allChapter = "";
			for (int i = 0; i < cList.size(); i++) {
				String chapterStr = "";
				// Only chapters and sections with a local file appear, so entries that were never
				// edited are left out of catalog.html.
				if (!TextUtils.isEmpty(cList.get(i).filePath)) {
					chapterStr = chapter_content
							.replace("replaceTitle", cList.get(i).chapterName)
							.replace("replacePath", cList.get(i).filePath)
							+ "\n";
				}
				String sectionStr = "";
				if (cList.get(i).sList != null) {
					for (int j = 0; j < cList.get(i).sList.size(); j++) {
						if (!TextUtils.isEmpty(cList.get(i).sList.get(j).filePath)) {
							sectionStr += section_content
									.replace(
											"replaceTitle",
											cList.get(i).sList.get(j).sectionName)
									.replace("replacePath",
											cList.get(i).sList.get(j).filePath)
									+ "\n";
						}
					}
				}
				allChapter += chapterStr + sectionStr;
			}
			// The collected paragraphs go where the template holds replaceContent.
			allChapter = mubanHtml.replace("replaceContent", allChapter);

			// 保存书籍目录为文件
			File file = new File(ToolsUtil.EDITOR_BOOKS + temp.bookId);
			// Creates the book folder if needed so the write below has a target.
			if (!file.exists()) {
				file.mkdirs();
			}
			ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS + temp.bookId, "catalog.html", allChapter);
			result = ToolsUtil.EDITOR_BOOKS + temp.bookId +"/catalog.html";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Loads the chapter list; an empty store gets a default catalog of one open chapter holding
	 * one section, and only that default is passed through checkChapOnline. The list then gets a
	 * fixed height of one 50 dp header plus getListHeight, so the ScrollView rather than the list
	 * scrolls.
	 */
	private void initListView() {
		cList = SharedUtil.getChapList(mContext, temp.bookId);
		if (cList == null || cList.size() == 0) {
			// 生成默认目录
			cList = new ArrayList<ChapterEntity>();
			ChapterEntity chap0 = new ChapterEntity();
			chap0.chapterName = "第一章或部分、卷等";
			chap0.id = String.valueOf(System.currentTimeMillis());
			chap0.url = "";
			chap0.filePath = "";
			chap0.isOpen = true;
			ArrayList<SectionEntity> sList = new ArrayList<SectionEntity>();
			SectionEntity section = new SectionEntity();
			section.sectionName = "第1节";
			// The section id adds 1 to the time so it cannot equal the chapter id taken from the
			// same clock moments earlier.
			section.id = String.valueOf(System.currentTimeMillis() + 1);
			section.url = "";
			section.filePath = "";
			sList.add(section);
			chap0.sList = sList;
			cList.add(chap0);

			// 检验线上回传的添加的和修改的
			cList = checkChapOnline(cList);
		}
		//父亲和子ListView实际高度计算
		int listViewHeight = getListHeight(cList);
		
		// Header allowance of 50 dp plus every chapter, tool strip and open section row, each 50
		// dp.
		LinearLayout.LayoutParams parllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 50)
						+ listViewHeight);
		parentListView.setLayoutParams(parllp);
		Logger.e("初始化", "" + (listViewHeight + DensityUtil.dip2px(mContext, 50)));
		cAdapter = new ChapterAdapter(mContext, cList);
		parentListView.setAdapter(cAdapter);
		// A chapter drop moves the entity within cList; the row count is unchanged, so the list
		// height stays as it is.
		parentListView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (from != to) {
					isEdit = true;
					ChapterEntity listItem = (ChapterEntity) cAdapter.getItem(from);
					cList.remove(listItem);
					cList.add(to, listItem);
					cAdapter.setList(cList);
					cAdapter.notifyDataSetChanged();
				}
			}
		});
		
		sv_content = (ScrollView) findViewById(R.id.sv_content);
		// Posted so it runs after layout; resets the outer ScrollView to the top once the tall
		// list has been measured.
		parentListView.post(new Runnable() {
			@Override
			public void run() {
				sv_content.scrollTo(0, 0);
			}
		});
		
		// An empty ChapterEntity stands in when no cover is stored, so later code can read
		// temp.bookCover without a null check.
		temp.bookCover = SharedUtil.getBookCover(mContext, temp.bookId);
		if (temp.bookCover == null) {
			ChapterEntity chap0 = new ChapterEntity();
			temp.bookCover = chap0;
		}
		mImageLoader.displayImage("file://" + ToolsUtil.EDITOR_BOOKS
				+ temp.bookId + "/cover.jpg", iv_cover_pic);
	}
	
	/**
	 * Each chapter adds 50 dp, plus 50 dp when its tool strip is open; an open chapter adds 50 dp
	 * per section plus 50 dp per section showing tools. Two chapters, the first open with three
	 * sections and one strip open, the second closed, give 2*50 + 3*50 + 50 = 300 dp in pixels.
	 */
	private int getListHeight(ArrayList<ChapterEntity> cList){
		int listViewHeight = 0;
		
		for (int i = 0; i < cList.size(); i++) {
			listViewHeight += DensityUtil.dip2px(mContext, 50);
			ChapterEntity chapterEntity = cList.get(i);
			if (chapterEntity.isShowTools) {
				listViewHeight += DensityUtil.dip2px(mContext, 50);
			}

			if (chapterEntity.sList != null&&chapterEntity.isOpen) {
				for (int j = 0; j < chapterEntity.sList.size(); j++) {
					listViewHeight += DensityUtil.dip2px(mContext, 50);
					if (chapterEntity.sList.get(j).isShowTools) {
						listViewHeight += DensityUtil.dip2px(mContext, 50);
					}
				}
			}
		}
		return listViewHeight;
	}
	
	/**
	 * On a class change notice, re-reads the stored book and copies classId, className and
	 * bookName into temp, marking the catalog as edited; nothing changes if the book is not found.
	 */
	class MyObserver extends ContentObserver {
		public MyObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						BookEntity mBook = SharedUtil
								.getBookById(mContext, SharedUtil
										.getUserId(mContext),
										temp.bookId);
						if (mBook != null) {
							isEdit = true;
							Logger.e("", "收到广播，修改分类 Id: " + mBook.classId
									+ ">>>>" + mBook.className);
							temp.classId = mBook.classId;
							temp.className = mBook.className;
							temp.bookName = mBook.bookName;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * On a cover change notice, copies bookName and IsComplete and clears the cached image for
	 * cover.jpg, so ImageLoader reloads the new file rather than showing the cached bitmap.
	 */
	class MyCoverObserver extends ContentObserver {
		public MyCoverObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						BookEntity mBook = SharedUtil
								.getBookById(mContext, SharedUtil
										.getUserId(mContext),
										temp.bookId);
						if (mBook != null) {
							isEdit = true;
							Logger.e("", "收到广播，修改封面图片" + "file://"
									+ ToolsUtil.EDITOR_BOOKS + temp.bookId
									+ "/cover.jpg");
							
							temp.bookName = mBook.bookName;
							temp.IsComplete = mBook.IsComplete;
							
							ToolsUtil.deleteImageCache("file://"
									+ ToolsUtil.EDITOR_BOOKS + temp.bookId
									+ "/cover.jpg", true, true);
							mImageLoader.displayImage("file://"
									+ ToolsUtil.EDITOR_BOOKS + temp.bookId
									+ "/cover.jpg", iv_cover_pic);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * On a chapter change notice, bumps the version, stores the book, then applies stored online
	 * URLs to the current list and refreshes the adapter.
	 */
	class MyChapObserver extends ContentObserver {
		public MyChapObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						isEdit = true;
						// Incremented before addLocalBook so the stored copy carries the new
						// version.
						temp.version++;
						SharedUtil.addLocalBook(mContext, temp,
								SharedUtil.getUserId(mContext));
						cList = checkChapOnline(cList);
						cAdapter.setList(cList);
						cAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Each row is a chapter header, a tool strip and a nested DragSortListView of sections with
	 * its own SectionAdapter, all rebuilt on every bind. The holder is the tag of the row view;
	 * hideAllTools and SectionAdapter reach it as
	 * parentListView.getChildAt(i).getChildAt(0).getTag(), and since the list is tall enough for
	 * every row, child index matches data position.
	 */
	public class ChapterAdapter extends BaseAdapter{
		private ArrayList<ChapterEntity> mlist;
		private LayoutInflater inflater;
		private Drawable deleteDisable, deleteEnable;

		public ChapterAdapter(Activity context, ArrayList<ChapterEntity> mList) {
			super();
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mList;
			// setCompoundDrawables draws at each drawable's own bounds, so both delete icons are
			// sized to 20 dp squares here.
			deleteDisable = context.getResources().getDrawable(R.drawable.iv_catalog_delete_un);
			deleteDisable.setBounds(0, 0, DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
			deleteEnable = context.getResources().getDrawable(R.drawable.iv_catalog_delete);
			deleteEnable.setBounds(0, 0, DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
		}

		/**
		 * Only swaps the reference; callers follow with notifyDataSetChanged.
		 */
		public void setList(ArrayList<ChapterEntity> mList) {
			this.mlist = mList;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_chapter_info, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.childListView = (DragSortListView) convertView.findViewById(R.id.childListView);
				holder.iv_indicator_right = convertView.findViewById(R.id.iv_indicator_right);
				holder.iv_indicator_left = (ImageView) convertView.findViewById(R.id.iv_indicator_left);
				holder.tv_chapter_info = (TextView) convertView.findViewById(R.id.tv_chapter_info);
				holder.ll_chap_tools =  convertView.findViewById(R.id.ll_chap_tools);
				holder.tv_add_chapter =  convertView.findViewById(R.id.tv_add_chapter);
				holder.tv_add_section =  convertView.findViewById(R.id.tv_add_section);
				holder.tv_catalog_delete = (TextView) convertView.findViewById(R.id.tv_catalog_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ChapterEntity bean = mlist.get(position);
			
			// A chapter with sections shows the lighter disabled delete icon; its click handler
			// refuses the delete too.
			if (bean.sList != null && bean.sList.size() > 0) {
				holder.tv_catalog_delete.setTextColor(Color.parseColor("#ffb3b3"));
				holder.tv_catalog_delete.setCompoundDrawables(null, deleteDisable, null, null);
			}else{
				holder.tv_catalog_delete.setTextColor(Color.parseColor("#ff6c6c"));
				holder.tv_catalog_delete.setCompoundDrawables(null, deleteEnable, null, null);
			}
			
			// An empty name shows the hint text instead.
			if (TextUtils.isEmpty(bean.chapterName)) {
				holder.tv_name.setHint("请填写章名称");
			} else {
				holder.tv_name.setText(bean.chapterName);
			}
			
			if (TextUtils.isEmpty(bean.filePath)) {
				holder.tv_name.setTextColor(colorNull);
			} else {
				holder.tv_name.setTextColor(colorEdit);
			}
			
			holder.tv_chapter_info.setText(bean.count + "字");
			
			// On ACTION_DOWN the touch point goes to DragSortListView with a single-click
			// callback, letting the list decide between a drag and a tap; returning false leaves
			// the event to other handlers.
			holder.tv_name.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						int dragPos0 = (int) event.getX();
						int dragPos1 = (int) event.getY();
						parentListView.setStartActionDown(dragPos0, dragPos1, new DragSortListView.SingleClickListener() {
							@Override
							public void onSingleClick() {
								ToolsUtil.checkEditRight(mContext,
										temp.bookId, new ToolsUtil.EditRightListener() {
											@Override
											public void showPd() {
												if (pd != null && !pd.isShowing()) {
													pd = pd.show(mContext, "正在获取编辑权限...", true, null);
													pd.setCanceledOnTouchOutside(false);
												}
											}
											
											@Override
											public void dismissPd() {
												if (pd != null && pd.isShowing()) {
													pd.dismiss();
												}
											}
											
											@Override
											public void checkSuccess() {
												try {
													if (pd != null && pd.isShowing()) {
														pd.dismiss();
													}
													// isExist holds only when url, filePath and the
													// file's content are all non-empty; a chapter with a
													// url but no readable local copy is downloaded
													// first, anything else opens directly.
													boolean isExist = false;
													if(!TextUtils.isEmpty(bean.url)){
														if(!TextUtils.isEmpty(bean.filePath)){
															String str = ToolsUtil.readingStringFromFileAbsolute(mContext, bean.filePath);
															if(!TextUtils.isEmpty(str)){
																isExist = true;
															}
														}
													}
													if (!TextUtils.isEmpty(bean.url) && !isExist) {
														if (pd != null && !pd.isShowing()) {
															pd = pd.show(mContext, "正在获取云端数据...", true, null);
															pd.setCanceledOnTouchOutside(false);
														}
														TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
															@Override
															public void onTaskNumChanged(int taskNum) {
															}
															
															@Override
															public void execute() {
																// Runs on the download worker: the HTML is saved
																// under the file name taken from the url, filePath
																// is pointed at it and the book detail stored.
																String chapHtml = NetUtil.getHtmlStr(bean.url);
																if (TextUtils.isEmpty(chapHtml)) {
																	DialogUtil.showToast(mContext,
																			"章节草稿获取失败，请稍后重试！" + bean.url);
																} else {
																	String fileName = ToolsUtil.getFileName(bean.url);
																	ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS + temp.bookId, fileName, chapHtml);
																	bean.filePath = ToolsUtil.EDITOR_BOOKS + temp.bookId
																			+ "/" + fileName;
																	
																	cList = replaceList(cList, tempChap);
																	
																	temp.chapterList = cList;
																	SharedUtil.setBookDetail(mContext, temp);
																}
																
																// The editor opens only if the progress dialog was
																// still showing and the download succeeded, so
																// dismissing the dialog abandons the open.
																mContext.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (pd != null
																				&& pd.isShowing()) {
																			pd.dismiss();
																			if (!TextUtils
																					.isEmpty(chapHtml)) {
																				openLocalChap(bean);
																			}
																		}
																	}
																});
															}
														});
													} else {
														openLocalChap(bean);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void checkFalse() {
												directQuit();
											}

											@Override
											public void checkError() {
												if (pd != null && pd.isShowing()) {
													pd.dismiss();
												}
											}
										});
							}
						});
					}

					// Returning false keeps the touch flowing to the list's own drag handling.
					return false;
				}
			});

			if (bean.sList != null && bean.sList.size() > 0) {
				holder.iv_indicator_left.setVisibility(View.VISIBLE);
			}else{
				holder.iv_indicator_left.setVisibility(View.INVISIBLE);
			}
			
			// Toggles isOpen on the chapter, then moves the parent height by 50 dp per section and
			// sets the child list height to 0 when closing or to all sections, plus one strip if
			// any section shows tools, when opening; four sections change the parent by 200 dp.
			holder.iv_indicator_left
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// isOpen is set through bean and both lists; when they hold the same
							// entity, these all reach one object.
							if (bean.isOpen) {
								v.setSelected(false);
								bean.isOpen = false;
								((ChapterEntity) mlist.get(position)).isOpen = false;
								((ChapterEntity) cList.get(position)).isOpen = false;
								int closeHeight = (bean.sList.size()) * DensityUtil.dip2px(mContext, 50);
								
								ViewGroup.LayoutParams layoutParams = parentListView.getLayoutParams();
								layoutParams.height -= closeHeight;
								parentListView.setLayoutParams(layoutParams);
								
								if(bean.isShowTools||(checkTools(bean)>=0)){
									DensityUtil.dip2px(mContext, 50);
								}
								
								ViewGroup.LayoutParams layoutParams1 = holder.childListView.getLayoutParams();
								layoutParams1.height = 0;
								holder.childListView.setLayoutParams(layoutParams1);
								
								Logger.e("收起章", "" + layoutParams.height);
							} else {
								v.setSelected(true);
								bean.isOpen = true;
								((ChapterEntity) mlist.get(position)).isOpen = true;
								((ChapterEntity) cList.get(position)).isOpen = true;
								int openHeight = (bean.sList.size()) * DensityUtil.dip2px(mContext, 50);
								
								ViewGroup.LayoutParams layoutParams = parentListView.getLayoutParams();
								layoutParams.height += openHeight;
								parentListView.setLayoutParams(layoutParams);
								
								if(bean.isShowTools||(checkTools(bean)>=0)){
									openHeight += DensityUtil.dip2px(mContext, 50);
								}
								
								ViewGroup.LayoutParams layoutParams1 = holder.childListView.getLayoutParams();
								layoutParams1.height = openHeight;
								holder.childListView.setLayoutParams(layoutParams1);
								
								Logger.e("展开章", "" + layoutParams.height);
							}
						}
					});

			
			if (bean.isShowTools) {
				holder.ll_chap_tools
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
										mContext, 50)));
			} else {
				holder.ll_chap_tools
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 0));
			}
			
			// The child list height covers all sections when open, plus 50 dp when any section's
			// tool strip is open, even while the chapter is closed.
			if (bean.sList != null) {
				int listViewHeight = 0;
				if (bean.isOpen) {
					int datacount = bean.sList.size();
					listViewHeight = datacount * DensityUtil.dip2px(mContext, 50);
					
					holder.iv_indicator_left.setSelected(true);
				}else{
					holder.iv_indicator_left.setSelected(false);
				}
				
				if(checkTools(bean)>=0){
					listViewHeight += DensityUtil.dip2px(mContext, 50);
				}
				
				LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listViewHeight);
				holder.childListView.setLayoutParams(mlp);
				// Each bind creates a new SectionAdapter over the chapter's own sList, with
				// position telling it which chapter it belongs to.
				final SectionAdapter sAdapter = new SectionAdapter(mContext,
						bean.sList, position);
				holder.childListView.setAdapter(sAdapter);
				// Section tap: same rights check and download-if-missing path as the chapter name,
				// ending in openLocalSection.
				holder.childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int cindex, long id) {
						Utility.avoidViolentOperation(mContext, view, 1000);
						ToolsUtil.checkEditRight(mContext,
								temp.bookId, new ToolsUtil.EditRightListener() {
									@Override
									public void showPd() {
										if (pd != null && !pd.isShowing()) {
											pd = pd.show(mContext, "正在获取编辑权限...", true, null);
											pd.setCanceledOnTouchOutside(false);
										}
									}
									
									@Override
									public void dismissPd() {
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}
									}
									
									@Override
									public void checkSuccess() {
										try {
											if (pd != null && pd.isShowing()) {
												pd.dismiss();
											}

											// cindex is the tapped section's index in this
											// chapter's sList.
											final SectionEntity tempSection = bean.sList
													.get(cindex);

											boolean isExist = false;
											if(!TextUtils.isEmpty(tempSection.url)){
												if(!TextUtils.isEmpty(tempSection.filePath)){
													String str = ToolsUtil.readingStringFromFileAbsolute(mContext, tempSection.filePath);
													if(!TextUtils.isEmpty(str)){
														isExist = true;
													}
												}
											}
											// A url with no readable local file means the draft
											// must be fetched before editing.
											if (!TextUtils.isEmpty(tempSection.url) && !isExist) {
												if (pd != null && !pd.isShowing()) {
													pd = pd.show(mContext, "正在获取云端数据...", true, null);
													pd.setCanceledOnTouchOutside(false);
												}
												TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
													@Override
													public void onTaskNumChanged(int taskNum) {
													}
													
													@Override
													public void execute() {
														String sectionHtml = NetUtil
																.getHtmlStr(tempSection.url);
														if (TextUtils.isEmpty(sectionHtml)) {
															DialogUtil.showToast(mContext,
																	"章节草稿获取失败，请稍后重试！" + tempSection.url);
														} else {
															String fileName = ToolsUtil.getFileName(tempSection.url);
															ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS + temp.bookId, fileName, sectionHtml);
															tempSection.filePath = ToolsUtil.EDITOR_BOOKS + temp.bookId + "/" + fileName;
															cList = replaceList(cList, bean.id, tempSection);

															temp.chapterList = cList;
															SharedUtil.setBookDetail(mContext, temp);
														}
														mContext.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if (pd != null
																		&& pd.isShowing()) {
																	pd.dismiss();
																	if (!TextUtils
																			.isEmpty(sectionHtml)) {
																		openLocalSection(bean, tempSection);
																	}
																}
															}
														});
													}
												});
											} else {
												openLocalSection(bean, bean.sList.get(cindex));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void checkFalse() {
										directQuit();
									}

									@Override
									public void checkError() {
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}
									}
								});
					}
				});
				// A section drop reorders the chapter's sList in place and refreshes only the
				// child adapter; no heights change.
				holder.childListView.setDropListener(new DragSortListView.DropListener() {
					@Override
					public void drop(int from, int to) {
						if (from != to) {
							isEdit = true;
							SectionEntity listItem = (SectionEntity) sAdapter.getItem(from);
							bean.sList.remove(listItem);
							bean.sList.add(to, listItem);
							sAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			
			// Only one tool strip stays open: hideAllTools closes whichever is open first, and if
			// that was this one the click just closes it.
			holder.iv_indicator_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean.isShowTools) {
						hideAllTools(null);
					} else {
						hideAllTools(null);
						bean.isShowTools = true;
						((ChapterEntity) mlist.get(position)).isShowTools = true;
						((ChapterEntity) cList.get(position)).isShowTools = true;
						holder.iv_indicator_right.startAnimation(animation_H_V);
						holder.ll_chap_tools.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
												DensityUtil.dip2px(mContext, 50)));
						// Posted to run after layout: when the strip's bottom in window
						// coordinates lies below the screen height, the ScrollView scrolls by the
						// overflow, e.g. bottom 2000 px on a 1920 px screen scrolls 80 px.
						holder.ll_chap_tools.post(new Runnable() {
							@Override
							public void run() {
								int[] point = new int[2];
								holder.ll_chap_tools.getLocationInWindow(point);
								int y = point[1] +holder.ll_chap_tools.getHeight();
								int scroll = y - screen[1];
								if(scroll>0){
									sv_content.smoothScrollBy(scroll, scroll);
								}
							}
						});
					}
				}
			});

			// Inserts a new empty chapter right after this one and grows the parent by one 50 dp
			// header row.
			holder.tv_add_chapter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isEdit = true;
					holder.tv_add_chapter.setEnabled(false);
					hideAllTools(null);
					holder.tv_add_chapter.setEnabled(true);
					ViewGroup.LayoutParams layoutParams1 = parentListView
							.getLayoutParams();
					layoutParams1.height += DensityUtil.dip2px(mContext, 50);
					parentListView.setLayoutParams(layoutParams1);
					Logger.e("添加章", "" + layoutParams1.height);
					ChapterEntity chapter = new ChapterEntity();
					chapter.id = String.valueOf(System.currentTimeMillis());
					// Named from its new position, e.g. clicked at position 0 gives "第2章" at index
					// 1; later chapters keep their old names.
					chapter.chapterName = "第" + (position+2) + "章";
					chapter.url = "";
					chapter.filePath = "";

					chapter.sList = new ArrayList<SectionEntity>();

					cList.add(position + 1, chapter);
					cAdapter.setList(cList);
					cAdapter.notifyDataSetChanged();
				}
			});

			// Adds a section at the end of this chapter and opens it; a closed chapter's existing
			// sections become visible too, so their rows are added to the height as well as the
			// new one.
			holder.tv_add_section.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isEdit = true;
					holder.tv_add_section.setEnabled(false);
					hideAllTools(null);
					holder.tv_add_section.setEnabled(true);
					ViewGroup.LayoutParams layoutParams1 = parentListView
							.getLayoutParams();
					layoutParams1.height += DensityUtil.dip2px(mContext, 50);
					final ChapterEntity tempChapter = (ChapterEntity) cAdapter.getItem(position);
					// Removing and re-adding at the same position leaves the order unchanged while
					// the chapter is updated.
					cList.remove(tempChapter);
					if (tempChapter.sList == null) {
						tempChapter.sList = new ArrayList<SectionEntity>();
					}
					if(!tempChapter.isOpen){
						layoutParams1.height += tempChapter.sList.size() * DensityUtil.dip2px(mContext, 50);
					}
					parentListView.setLayoutParams(layoutParams1);
					
					Logger.e("添加节", "" + layoutParams1.height);
					SectionEntity section = new SectionEntity();
					// Named from the new count, so a chapter with two sections gets "第3节".
					int num = tempChapter.sList.size() + 1;
					section.sectionName = "第" + num + "节";
					section.id = String.valueOf(System.currentTimeMillis());
					section.url = "";
					section.filePath = "";

					tempChapter.isOpen = true;
					tempChapter.sList.add(section);
					cList.add(position, tempChapter);
					cAdapter.setList(cList);
					cAdapter.notifyDataSetChanged();
				}
			});

			holder.tv_catalog_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.avoidViolentOperation(mContext, holder.tv_catalog_delete, 500);
					final ChapterEntity tempChapter = (ChapterEntity) cAdapter.getItem(position);
					// Deleting is refused for a chapter with sections, and the catalog must keep
					// at least one chapter.
					if (tempChapter.sList != null && tempChapter.sList.size() > 0) {
						return;
					}
					if (cList.size() <= 1) {
						DialogUtil.showToast(mContext, "只剩最后一章喽");
					} else {
						alert = DialogUtil.showAlert(mContext, "温馨提示",
								"删除后将无法恢复，确定删除吗？", "删除", "取消",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										isEdit = true;
										alert.dismiss();
										hideAllTools(null);
										
										// Height to remove: the header row plus, when open, one
										// row per section.
										int removeHeight = DensityUtil.dip2px(
												mContext, 50);
										if (tempChapter.isOpen
												&& tempChapter.sList != null) {
											removeHeight += DensityUtil
													.dip2px(mContext, 50)
													* tempChapter.sList.size();
										}
										ViewGroup.LayoutParams layoutParams1 = parentListView
												.getLayoutParams();
										layoutParams1.height -= removeHeight;
										parentListView
												.setLayoutParams(layoutParams1);
										Logger.e("删除章", ""
												+ layoutParams1.height);
										// Local files are deleted before the entity is removed; a
										// failure here is printed and the removal still goes
										// ahead.
										try {
											if (tempChapter.filePath != null
													&& !tempChapter.filePath
															.equals("")) {
												File file = new File(
														tempChapter.filePath);
												if (file.exists()) {
													file.delete();
												}
											}
											for (int ti = 0; ti < tempChapter.sList
													.size(); ti++) {
												SectionEntity tempSection = tempChapter.sList
														.get(ti);
												if (tempSection.filePath != null
														&& !tempSection.filePath
																.equals("")) {
													File file = new File(
															tempSection.filePath);
													if (file.exists()) {
														file.delete();
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										// The removal is stored at once through setBookDetail
										// rather than waiting for the autosave.
										cList.remove(tempChapter);
										temp.chapterList = cList;
										SharedUtil.setBookDetail(mContext, temp);
										cAdapter.setList(cList);
										cAdapter.notifyDataSetChanged();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
					}
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_name;
			public TextView tv_chapter_info;
			public DragSortListView childListView;

			public View iv_indicator_right;
			public ImageView iv_indicator_left;
			
			public View ll_chap_tools, tv_add_chapter, tv_add_section;
			public TextView tv_catalog_delete;
		}

		

		/**
		 * Stores the current catalog first so the editor reads fresh data, then starts the chapter
		 * editor with request 85.
		 */
		private void openLocalChap(final ChapterEntity tempChap) {
			try {
				temp.chapterList = cList;
				temp.curTime = System.currentTimeMillis();
				SharedUtil.setBookDetail(mContext, temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent it = new Intent(mContext, BookChapHtmlEditorActivity.class);
			it.putExtra("contentType", "chap");
			it.putExtra("categoryId", temp.classId);
			it.putExtra("chapter", tempChap);
			it.putExtra("bookId", temp.bookId);
			it.putExtra("bookName", temp.bookName);
			startActivityForResult(it, 85);
		}

		/**
		 * Request 73; the chapter id and name go along so the returned section can be merged into
		 * the right chapter.
		 */
		private void openLocalSection(final ChapterEntity bean,
				final SectionEntity tempSection) {
			try {
				temp.chapterList = cList;
				temp.curTime = System.currentTimeMillis();
				SharedUtil.setBookDetail(mContext, temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent it = new Intent(mContext, BookSectionHtmlEditorActivity.class);
			it.putExtra("contentType", "chap");
			it.putExtra("section", tempSection);
			it.putExtra("chapterId", bean.id);
			it.putExtra("bookId", temp.bookId);
			it.putExtra("bookName", temp.bookName);
			it.putExtra("categoryId", temp.classId);
			it.putExtra("chapName", bean.chapterName);
			startActivityForResult(it, 73);
		}
	}

	/**
	 * Binds the sections of one chapter; index is that chapter's position in cList and is used to
	 * reach the owning chapter and its row holder.
	 */
	public class SectionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<SectionEntity> mlist;
		private int index;

		public SectionAdapter(Activity context,
				ArrayList<SectionEntity> sectionList, int index) {
			super();
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = sectionList;
			this.index = index;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_section_info, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_indicator_right = convertView.findViewById(R.id.iv_indicator_right);
				
				holder.tv_section_info = (TextView) convertView.findViewById(R.id.tv_section_info);
				
				holder.ll_section_tools =  convertView.findViewById(R.id.ll_section_tools);
				holder.tv_add_section =  convertView.findViewById(R.id.tv_add_section);
				
				holder.tv_catalog_delete = convertView.findViewById(R.id.tv_catalog_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SectionEntity bean = mlist.get(position);
			if (TextUtils.isEmpty(bean.sectionName)) {
				holder.tv_name.setHint("请填写节名称");
			} else {
				holder.tv_name.setText(bean.sectionName);
			}
			
			if (TextUtils.isEmpty(bean.filePath)) {
				holder.tv_name.setTextColor(colorNull);
			} else {
				holder.tv_name.setTextColor(colorEdit);
			}

			// A zero-height strip is the hidden state; 50 dp shows it.
			if (bean.isShowTools) {
				holder.ll_section_tools
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
										mContext, 50)));
			} else {
				holder.ll_section_tools
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 0));
			}
			
			holder.tv_section_info.setText(bean.count + "字");

			// Opening a section strip also grows the owning chapter's child list by 50 dp through
			// the row holder at index; hideAllTools shrinks it again.
			holder.iv_indicator_right
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (bean.isShowTools) {
								hideAllTools(null);
							} else {
								hideAllTools(null);
								bean.isShowTools = true;
								((ChapterEntity) cList.get(index)).sList.get(position).isShowTools = true;
								((SectionEntity) mlist.get(position)).isShowTools = true;
								holder.iv_indicator_right.startAnimation(animation_H_V);
								holder.ll_section_tools.setLayoutParams(
										new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
												DensityUtil.dip2px(mContext, 50)));

								ChapterAdapter.ViewHolder fh = (ChapterAdapter.ViewHolder) ((ViewGroup) parentListView
										.getChildAt(index)).getChildAt(0)
										.getTag();
								ViewGroup.LayoutParams layoutParams2 = fh.childListView
										.getLayoutParams();
								layoutParams2.height += DensityUtil.dip2px(
										mContext, 50);
								fh.childListView.setLayoutParams(layoutParams2);
								
								holder.ll_section_tools.post(new Runnable() {
									@Override
									public void run() {
										int[] point = new int[2];
										holder.ll_section_tools.getLocationInWindow(point);
										int y = point[1] +holder.ll_section_tools.getHeight();
										int scroll = y - screen[1];
										if(scroll>0){
											sv_content.smoothScrollBy(scroll, scroll);
										}
									}
								});
							}
						}
					});

			// Inserts a new section right after this one and grows the parent list by 50 dp for
			// it.
			holder.tv_add_section.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isEdit = true;
					holder.tv_add_section.setEnabled(false);
					hideAllTools(null);
					holder.tv_add_section.setEnabled(true);
					
					ViewGroup.LayoutParams fatherParams = parentListView
							.getLayoutParams();
					fatherParams.height +=DensityUtil.dip2px(
							mContext, 50);
					parentListView.setLayoutParams(fatherParams);
					Logger.e("添加节", "" + fatherParams.height);

					ChapterEntity tempChapter = (ChapterEntity) cAdapter.getItem(index);
					cList.remove(tempChapter);
					if (tempChapter.sList == null) {
						tempChapter.sList = new ArrayList<SectionEntity>();
					}

					SectionEntity tempSection = new SectionEntity();
					// Named from the new position, e.g. clicking on section 0 gives "第2节" at index
					// 1; later sections keep their names.
					tempSection.sectionName = "第" + (position + 2) + "节";

					tempSection.id = String.valueOf(System.currentTimeMillis());
					tempSection.url = "";
					tempSection.filePath = "";

					tempChapter.sList.add(position + 1, tempSection);

					cList.add(index, tempChapter);
					cAdapter.setList(cList);
					cAdapter.notifyDataSetChanged();
				}
			});

			// Deletes this section after confirmation: the parent shrinks by one row, the local
			// file is deleted, the section is removed from the chapter and the book stored at
			// once.
			holder.tv_catalog_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.avoidViolentOperation(mContext, holder.tv_catalog_delete, 500);
					alert = DialogUtil.showAlert(mContext, "温馨提示", "删除后将无法恢复，确定删除吗？", "删除", "取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isEdit = true;
								alert.dismiss();
								hideAllTools(null);
								int removeHeight = DensityUtil.dip2px(mContext, 50);
								
								ViewGroup.LayoutParams fatherParams = parentListView.getLayoutParams();
								fatherParams.height -= removeHeight;
								parentListView
										.setLayoutParams(fatherParams);
								ChapterEntity tempChapter = (ChapterEntity) cAdapter.getItem(index);
								Logger.e("删除节", "" + fatherParams.height);
								// 删除本地文件
								try {
									SectionEntity tempSection = tempChapter.sList.get(position);
									if (tempSection.filePath != null && !tempSection.filePath.equals("")) {
										File file = new File(tempSection.filePath);
										if (file.exists()) {
											file.delete();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// The chapter is removed and re-added at index around the change,
								// leaving cList order unchanged.
								cList.remove(tempChapter);
								tempChapter.sList.remove(position);
								cList.add(index, tempChapter);
								temp.chapterList = cList;
								SharedUtil.setBookDetail(mContext, temp);
								cAdapter.setList(cList);
								cAdapter.notifyDataSetChanged();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}
						});
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_name;
			
			public View iv_indicator_right;
			
			public TextView tv_section_info;
			
			public View ll_section_tools, tv_add_section;
			
			public View tv_catalog_delete;
		}
	}

	/**
	 * Index of the first section with an open tool strip, or -1 when none; a null sList throws.
	 */
	protected int checkTools(ChapterEntity bean) {
		for (int i = 0; i < bean.sList.size(); i++) {
			if(bean.sList.get(i).isShowTools){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Scans chapters in order and closes the first open tool strip found, chapter or section,
	 * returning true; with none open, or on an exception, it returns false. The indicator handlers
	 * keep at most one strip open, so closing the first one found is enough.
	 */
	private boolean hideAllTools(AnimationEndListener listener) {
		try {
			for (int i = 0; i < cList.size(); i++) {
				if (cList.get(i).isShowTools) {
					// Reaches the row holder through the list child at the same index, relying on
					// every row being laid out.
					ChapterAdapter.ViewHolder holder = (ChapterAdapter.ViewHolder) ((ViewGroup) parentListView.getChildAt(i)).getChildAt(0).getTag();
					cList.get(i).isShowTools = false;
					holder.ll_chap_tools.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 0));
					holder.iv_indicator_right.startAnimation(animation_V_H);

					return true;
				}else{
					// A closed section strip also shrinks the chapter's child list by the 50 dp
					// added when it opened.
					for (int j = 0; j < cList.get(i).sList.size(); j++) {
						if (cList.get(i).sList.get(j).isShowTools) {
							ChapterAdapter.ViewHolder holder = (ChapterAdapter.ViewHolder) ((ViewGroup) parentListView.getChildAt(i)).getChildAt(0).getTag();
							
							final SectionAdapter.ViewHolder sh = (SectionAdapter.ViewHolder) ((ViewGroup) holder.childListView.getChildAt(j)).getChildAt(0).getTag();
							cList.get(i).sList.get(j).isShowTools = false;
							sh.ll_section_tools.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT, 0));
							// The listener stays on the shared animation_V_H, so later reverse
							// rotations also call it at their end.
							animation_V_H.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation arg0) {
								}
								
								@Override
								public void onAnimationRepeat(Animation arg0) {
								}
								
								@Override
								public void onAnimationEnd(Animation arg0) {
									sh.iv_indicator_right.clearAnimation();
								}
							});
							sh.iv_indicator_right.startAnimation(animation_V_H);

							DragSortListView childListView = holder.childListView;
							ViewGroup.LayoutParams layoutParams1 = childListView
									.getLayoutParams();
							layoutParams1.height -= DensityUtil.dip2px(mContext, 50);
							childListView.setLayoutParams(layoutParams1);
							
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public interface AnimationEndListener {
		public void onAnimationEnd();
	}

	/**
	 * Exit dialog: savePercent 0 to 100 shows the local save and 100 to 200 the upload, advanced
	 * by saveAction every 80 ms. The real steps run alongside: checkEditRight, then
	 * checkBookVersion, checkPending uploading the files, and saveBookDraftToServer, which sets
	 * saveSuccess. The upload bar stops at 199 until saveSuccess; showError stops the ticks and
	 * offers a retry.
	 */
	private class BookDraftSaveDialog extends Dialog {
		private SaveListener saveCallback;
		private ImageView iv_save_local, iv_save_net;
		private TextView tv_save, tv_upload, tv_save_percent, tv_upload_percent;
		private View alert_yes, alert_no;
		/**
		 * True while every upload so far has succeeded; the upload loop stops at the first false.
		 */
		private boolean isPending;
		/**
		 * falseCount counts showError calls; after the third, the button that leaves without
		 * uploading appears.
		 */
		private int savePercent, falseCount;
		/**
		 * checkEnd lets saveAction move into the upload phase once the version check has answered;
		 * saveSuccess is set when the catalog upload returns result 1.
		 */
		private boolean checkEnd, saveSuccess;
		public BookDraftSaveDialog(Activity context, int theme, SaveListener saveCallback) {
			super(context, theme);
			this.saveCallback = saveCallback;
			savePercent = 0;
			falseCount = 0;
			checkEnd = false;
			saveSuccess = false;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.save_bookdraft_dialog);
			iv_save_local = (ImageView) findViewById(R.id.iv_save_local);
			iv_save_net = (ImageView) findViewById(R.id.iv_save_net);
			tv_upload = (TextView) findViewById(R.id.tv_upload);
			tv_save_percent = (TextView) findViewById(R.id.tv_save_percent);
			tv_save = (TextView) findViewById(R.id.tv_save);
			tv_upload_percent = (TextView) findViewById(R.id.tv_upload_percent);
			
			alert_yes = findViewById(R.id.alert_yes);
			// Retry: runs the rights check again and restarts the ticks.
			alert_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.avoidViolentOperation(mContext, v, 2000);
					checkEditRight();
					tv_save.post(saveAction);
				}
			});
			
			alert_no = findViewById(R.id.alert_no);
			// Leaves without finishing the upload, still reporting true so the edit right is
			// released.
			alert_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.avoidViolentOperation(mContext, v, 2000);
					dismiss();
					saveCallback.onResult(true);
				}
			});
			
			// Ticks and the rights check start as soon as the dialog is created.
			tv_save.post(saveAction);
			checkEditRight();
			
			setCanceledOnTouchOutside(false);
			// Dropping pending saveAction callbacks on dismiss stops the ticks; run also returns
			// at once when the dialog is not showing.
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					tv_save.removeCallbacks(saveAction);
				}
			});
		}
		
		// 模拟保存与提交进度
		private Runnable saveAction = new Runnable() {
			@Override
			public void run() {
				if(!isShowing()){
					return;
				}
				// Local phase: adds a random 0 to 9 per tick and caps at 100, e.g. 95 plus 8
				// becomes 100.
				if(savePercent<100){
					int add = (int)(Math.random()*10);
					savePercent += add;
					if(savePercent>100){
						savePercent = 100;
					}
					tv_save.setText("正在保存到本地");
					tv_save.setTextColor(Color.parseColor("#333333"));
					tv_save_percent.setText(savePercent+"%");
					iv_save_local.setImageResource(R.drawable.ic_save_done);
				} else if(!checkEnd){
					if(savePercent>100){
						savePercent = 100;
					}
					tv_save.setText("已保存到本地");
					tv_save.setTextColor(Color.parseColor("#a6a6a6"));
					tv_save_percent.setText("");
					iv_save_local.setImageResource(R.drawable.ic_save_end);
					
					tv_upload.setText("正在提交服务器");
					tv_upload.setTextColor(Color.parseColor("#333333"));
					tv_upload_percent.setText("0%");
					iv_save_net.setImageResource(R.drawable.ic_save_done);
				} else if(savePercent<200){
					int add = (int)(Math.random()*10);
					savePercent += add;
					if(savePercent>=200){
						if(saveSuccess){
							savePercent = 200;
						} else {
							savePercent = 199;
						}
					}
					tv_save.setText("已保存到本地");
					tv_save.setTextColor(Color.parseColor("#a6a6a6"));
					tv_save_percent.setText("");
					iv_save_local.setImageResource(R.drawable.ic_save_end);
					tv_upload.setText("正在提交服务器");
					tv_upload.setTextColor(Color.parseColor("#333333"));
					tv_upload_percent.setText((savePercent-100)+"%");
					iv_save_net.setImageResource(R.drawable.ic_save_done);
				} else if(saveSuccess && savePercent>=200){
					tv_upload.setText("已提交服务器");
					tv_upload.setTextColor(Color.parseColor("#a6a6a6"));
					tv_upload_percent.setText("");
					iv_save_net.setImageResource(R.drawable.ic_save_end);
					
					tv_upload.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								dismiss();
								saveCallback.onResult(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 200);
					return;
				}
				tv_save.postDelayed(saveAction, 80);
			}
		};
		
		/**
		 * Records the failure, overwrites checkEnd and saveSuccess with the arguments, stops the
		 * ticks with the local part shown as saved and the upload as failed, and reveals the retry
		 * button.
		 */
		private void showError(boolean check, boolean success){
			falseCount++;
			checkEnd = check;
			saveSuccess = success;

			tv_save.removeCallbacks(saveAction);
			if(savePercent>100){
				savePercent = 100;
			}
			tv_save.setText("已保存到本地");
			tv_save.setTextColor(Color.parseColor("#a6a6a6"));
			tv_save_percent.setText("");
			iv_save_local.setImageResource(R.drawable.ic_save_end);
			tv_upload.setText("网络异常，提交失败");
			tv_upload.setTextColor(Color.parseColor("#ff5353"));
			tv_upload_percent.setText("");
			iv_save_net.setImageResource(R.drawable.ic_save_error);
			
			alert_yes.setVisibility(View.VISIBLE);
			if (falseCount > 2) {
				alert_no.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Stops the ticks and shows the local save done and the upload waiting; used before a
		 * conflict prompt appears.
		 */
		private void showLocalSuccess(){
			tv_save.removeCallbacks(saveAction);
			if(savePercent>100){
				savePercent = 100;
			}
			tv_save.setText("已保存到本地");
			tv_save.setTextColor(Color.parseColor("#a6a6a6"));
			tv_save_percent.setText("");
			iv_save_local.setImageResource(R.drawable.ic_save_end);
			tv_upload.setText("等待提交服务器");
			tv_upload.setTextColor(Color.parseColor("#a6a6a6"));
			tv_upload_percent.setText("");
			iv_save_net.setImageResource(R.drawable.ic_save_end);
		}
		
		/**
		 * Asks the server who holds the edit right; no parsed entity or a network error shows the
		 * error state. A stored local code equal to the server's code goes straight to the version
		 * check.
		 */
		private void checkEditRight(){
			Map<String, String> map = new HashMap<String, String>();
			map.put("method", "GetCurrentRight");
			map.put("tempBookId", temp.bookId);
			map.put("ebookUID", SharedUtil.getUserId(mContext));
			PostResquest.LogURL("接口", URL.BookRight, map, "查询编辑权限");
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.BookRight,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String jsonStr) {
							jsonStr = NetUtil.JSONTokener(jsonStr);
							final RightEntity entity = ParserJson.getBookRight(jsonStr);
							if (entity == null) {
								showError(false, false);
							} else {
								String localRight = SharedUtil.getLocalJson(mContext,
										temp.bookId + "_localCode");
								// An empty server code or one that differs from the stored local
								// code means another device holds the right, so the conflict
								// dialog opens after 200 ms.
								if (TextUtils.isEmpty(entity.code)
										|| !localRight.equals(entity.code)) {
									showLocalSuccess();
									tv_upload.postDelayed(new Runnable() {
										@Override
										public void run() {
											long time;
											if (entity.time > 0) {
												time = entity.time;
											} else {
												time = System.currentTimeMillis();
											}
											String osTypeStr;
											if (!TextUtils.isEmpty(entity.osType)) {
												osTypeStr = entity.osType;
											} else {
												osTypeStr = "其他设备";
											}
											alert = new ClashDialog(mContext, R.style.DataDialog,
													temp.bookId, "编辑冲突", "　　您已在" + osTypeStr + "编辑本书，仍要编辑可能会造成内容丢失！请在"
														+ osTypeStr + "上保存退出后再继续编辑。", 
													"暂不编辑", "仍要编辑", new ToolsUtil.EditRightListener() {
												@Override
												public void showPd() {
													if (pd != null && !pd.isShowing()) {
														pd = pd.show(mContext, "正在获取编辑权限...", true, null);
														pd.setCanceledOnTouchOutside(false);
													}
												}
												
												@Override
												public void dismissPd() {
													if (pd != null && pd.isShowing()) {
														pd.dismiss();
													}
												}
												
												@Override
												public void checkSuccess() {
													if (pd != null && pd.isShowing()) {
														pd.dismiss();
													}
													// Once the right is taken over, the flow continues
													// with the version check and the ticks resume.
													checkBookVersion();
													tv_save.post(saveAction);
												}

												@Override
												public void checkFalse() {
													// Declining the conflict closes the draft dialog
													// with false, so Exist keeps the edit right and
													// still quits.
													dismiss();
													saveCallback.onResult(false);
												}

												@Override
												public void checkError() {
													if (pd != null && pd.isShowing()) {
														pd.dismiss();
													}
												}
											});
											alert.show();
										}
									}, 200);
								} else {
									checkBookVersion();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							showError(false, false);
						}
					}));
		}
		
		/**
		 * Fetches the server's copy of the book and prompts when it is the same book, has a higher
		 * version, and was saved from another device; otherwise, or when parsing fails, the upload
		 * proceeds through checkPending.
		 */
		private void checkBookVersion(){
			Map<String, String> map = new HashMap<String, String>();
			map.put("tempBookId", temp.bookId+"");
			map.put("ebookUID", SharedUtil.getUserId(mContext));
			PostResquest.LogURL("接口", URL.GetUserAppMakerBooks, map, "检查草稿更新");
			SCApplication.mQueue.add(new PostResquest(map, 1,
					URL.GetUserAppMakerBooks,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String jsonStr) {
							// Any response lets saveAction enter the upload phase, whether or not
							// a conflict follows.
							checkEnd = true;
							try {
								jsonStr = NetUtil
										.JSONTokener(jsonStr);
								ArrayList<BookEntity> mList = ParserJson
										.getMakerBooks(jsonStr);
								if (mList != null && mList.size() > 0) {
									final BookEntity check = mList.get(0);
									String localOsType = "android_"+ToolsUtil.getUUID(mContext);
									// A server osType equal to this device's "android_" plus UUID,
									// or exactly "android", is not treated as a conflict.
									if(temp.bookId.equals(check.bookId) && (check.version > temp.version)
											&& !localOsType.equals(check.osType)
											&& !check.osType.equals("android")){
										showLocalSuccess();
										tv_upload.postDelayed(new Runnable() {
											@Override
											public void run() {
												long time;
												if(check.curTime>0){
													time = check.curTime;
												} else {
													time = System.currentTimeMillis();
												}
												// Device label chosen by osType prefix: "pc", "ios"
												// or "android", with the generic label otherwise.
												String osTypeStr = "其他设备";
												if (check.osType.startsWith("pc")) {
													osTypeStr = "电脑";
												}
												if (check.osType.startsWith("ios")) {
													osTypeStr = "苹果设备";
												}
												if (check.osType.startsWith("android")) {
													osTypeStr = "安卓设备";
												}
												alert = DialogUtil.showAlert(mContext,
														"温馨提示", "本次修改内容与您"
																+ TimeUtil.getStringTimeToNow(time)
																+ "在" + osTypeStr
																+ "上修改的内容冲突了！需要提交吗？",
														"立即提交", "暂不提交", new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																alert.dismiss();
																// Submitting despite the conflict uploads the files
																// and restarts the ticks.
																checkPending();
																tv_save.post(saveAction);
															}
														}, new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																alert.dismiss();
																dismiss();
																saveCallback.onResult(true);
															}
														});
												alert.setCancelable(false);
												alert.setCanceledOnTouchOutside(false);
											}
										}, 200);
										return;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// No conflict: reached after a normal check and after any parse
							// exception.
							checkPending();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							showError(false, false);
						}
					}));
		}
			
		/**
		 * On a data task thread, uploads every chapter and then its sections in order, numbering
		 * each "k/total" from ToolsUtil.checkPending(cList); success of all leads on the UI thread
		 * to the catalog upload, any failure to showError(true, false).
		 */
		private void checkPending(){
			TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
				@Override
				public void execute() {
					int totalCount = ToolsUtil.checkPending(cList);
					
					// Starts true so the first item is attempted; each upload result replaces it.
					isPending = true;
					try {
						int uploadIndex = 1;
						for (int i = 0; i < cList.size(); i++) {
							if (isPending
									&& cList.get(i) != null) {

								// && binds tighter than ||: an item uploads when isPending is set,
								// or when it has a local file but no url yet.
								if (cList.get(i).isPending
										|| TextUtils.isEmpty(cList.get(i).url)
										&& !TextUtils
												.isEmpty(cList.get(i).filePath)) {
									isPending = uploadChap(mContext,
											temp.bookId, cList.get(i),
											uploadIndex + "/" + totalCount);
									uploadIndex++;
								}

								if (cList.get(i).sList != null
										&& cList.get(i).sList.size() > 0) {
									for (int j = 0; j < cList.get(i).sList
											.size(); j++) {
										SectionEntity sectionInfo = cList
												.get(i).sList.get(j);
										if (isPending && sectionInfo != null) {
											if (sectionInfo.isPending
													|| TextUtils
															.isEmpty(sectionInfo.url)
													&& !TextUtils
															.isEmpty(sectionInfo.filePath)) {
												isPending = uploadSection(
														mContext, temp.bookId,
														sectionInfo,
														uploadIndex + "/"
																+ totalCount);
												uploadIndex++;
											}
										} else {
											// A failed upload or a null section ends the section
											// loop, and the next chapter then ends the outer loop
											// because isPending is false.
											break;
										}
									}
								}

							} else {
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(isPending){
								saveBookDraftToServer();
							} else {
								showError(true, false);
							}
						}
					});
				}
				
				@Override
				public void onTaskNumChanged(int taskNum) {
				}
			});
		}
		
		/**
		 * Uploads the catalog with the book name (empty when null); result 1 sets saveSuccess,
		 * stores the returned catalogVersion and saves the book locally, and any other answer,
		 * parse failure or network error shows the error state.
		 */
		private void saveBookDraftToServer(){
			try {
				Map<String, String> map = new HashMap<String, String>();	
				map.put("toolType", "AppEbook");
				map.put("tempBookId", temp.bookId);
				map.put("tempBookName", temp.bookName==null?"":temp.bookName);//保存书名
				map.put("catalog", temp.getJsonArray());
				map.put("osType", "android_"+ToolsUtil.getUUID(mContext));
				map.put("token",
						MD5Util.md5To32("UploadBookCatalog_" + temp.bookId
								+ "_scxuexi").toUpperCase());
				PostResquest.LogURL("接口", URL.UploadBookCatalog,
						map, "提交目录排序");
				SCApplication.mQueue.add(new PostResquest(
						map, 1, URL.UploadBookCatalog,
						new Response.Listener<String>() {
							@Override
							public void onResponse(
									String jsonStr) {
								jsonStr = NetUtil
										.JSONTokener(jsonStr);
								Logger.e("提交目录排序", jsonStr);
								try {
									JSONObject jObject = new JSONObject(
											jsonStr);
									if (jObject
											.has("result")
											&& jObject.getInt("result") == 1) {
										saveSuccess = true;
										temp.version = jObject.getInt("catalogVersion");
										// 保存本地
										SharedUtil.addLocalBook(mContext,
												temp,
												SharedUtil
														.getUserId(mContext));
									} else {
										showError(true, false);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showError(true, false);
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(
									VolleyError arg0) {
								showError(true, false);
							}
						}));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Reads the chapter file and uploads it under its local name, paired with the file name
		 * from its current url; result "1" stores the returned url and clears isPending. A missing
		 * file, a server "0" or an exception returns false.
		 */
		private boolean uploadChap(Activity context, String bookId, ChapterEntity chap, String index) {
			boolean isSuccess = false;
			try {
				Logger.d("uploadChap", "正在提交章草稿： "+index+": " + chap.chapterName);
				File file = new File(chap.filePath);
				if (file.exists()) {
					Logger.d("上传章节文件", file.getAbsolutePath());
					FileInputStream fis = new FileInputStream(file);
					try {
					// The buffer is sized from available() and filled by a single read before
					// upload.
					byte[] body = new byte[fis.available()];
					fis.read(body);
					String jsonStr = NetUtil.uploadBookFile(
							context, file.getName(),
							ToolsUtil.getFileName(chap.url), body,
							bookId, "chap", null, null);
					
					Logger.d("上传章节文件", jsonStr);
					String[] result = ParserJson
							.getUploadResult(jsonStr);
					if (result[0].equals("1")) {
						chap.url = result[1];
						chap.isPending = false;
						isSuccess = true;
					} else if (result[0].equals("0")) {
						Logger.e("uploadChap", "" + result[1]);
					} else {
						Logger.e("uploadChap", "章节上传失败,"
								+ chap.filePath);
					}
					} finally {
						fis.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isSuccess;
		}
		
		/**
		 * Section counterpart of uploadChap, sending the same "chap" type and returning true only
		 * on result "1".
		 */
		private boolean uploadSection(Activity context, String bookId, SectionEntity sectionInfo, String index) {
			boolean isSuccess = false;
			try {
				Logger.d("uploadSection", "正在提交节草稿： "+index+": " +sectionInfo.sectionName);
				File file = new File(sectionInfo.filePath);
				if (file.exists()) {
					Logger.d("上传章节文件", file.getAbsolutePath());
					FileInputStream fis = new FileInputStream(file);
					try {
					byte[] body = new byte[fis.available()];
					fis.read(body);
					String jsonStr = NetUtil.uploadBookFile(
							context, file.getName(),
							ToolsUtil.getFileName(sectionInfo.url), body,
							bookId, "chap", null, null);

					Logger.d("上传章节文件", jsonStr);
					String[] result = ParserJson
							.getUploadResult(jsonStr);
					if (result[0].equals("1")) {
						sectionInfo.url = result[1];
						sectionInfo.isPending = false;
						isSuccess = true;
					} else if (result[0].equals("0")) {
						Logger.e("uploadSection", "" + result[1]);
					} else {
						Logger.e("uploadChap", "章节上传失败,"
								+ sectionInfo.filePath);
					}
					} finally {
						fis.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isSuccess;
		}
	}
	
	/**
	 * Runs only when a local right code is stored: sends EmptyRight with the code, a device
	 * description and the user id; there is no error listener, and callers finish without waiting
	 * for the reply.
	 */
	private void releaseRight(){
		String localRight = SharedUtil.getLocalJson(mContext, temp.bookId+"_localCode");
		if (!TextUtils.isEmpty(localRight)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("method", "EmptyRight");
			map.put("tempBookId", temp.bookId);
			map.put("osType", "安卓设备（"+ToolsUtil.getPhoneType()+"）");
			map.put("machineInfo",
					ToolsUtil.getOsType() + "_" + ToolsUtil.getUUID(mContext) + "_" + ToolsUtil.getVersionName(mContext));
			map.put("code", localRight);
			map.put("ebookUID", SharedUtil.getUserId(mContext));
			PostResquest.LogURL("接口", URL.BookRight, map, "释放编辑权限");
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.BookRight, new Response.Listener<String>() {
						@Override
						public void onResponse(String jsonStr) {
							jsonStr = NetUtil.JSONTokener(jsonStr);
							RightEntity entity = ParserJson.getBookRight(jsonStr);
							// An empty code in the reply clears the stored local code, so later
							// calls send nothing.
							if (entity != null) {
								if(TextUtils.isEmpty(entity.code))
									SharedUtil.setLocalJson(mContext, temp.bookId+"_localCode", "");
							}
						}
					}, null));
		}
	}
}
