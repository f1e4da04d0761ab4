/*
 * Previews an imported web article passed in as a serialized WebEntity extra and lets the user
 * publish it. Its HTML is merged into an asset template and shown in a WebView. After the page
 * finishes loading, a delayed script reads the body height and calls logHeight, which resizes the
 * WebView to fit its content. Publishing is a chain of steps: a POST obtains an ArticleEntity with
 * a bookId, the merged html is saved under that id, and a queued task uploads it before
 * ArticlePublish opens for result. The html field links onCreate to the publish flow.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.JavaBridgeCommon;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class ImportPreViewActivity extends BasePermissionActivity {
	private Activity mContext;
	private MyProgressDialog pd;
	private WebView webView;
	private WebEntity web;
	private String html;

	private String jsStr = "<script type=\"text/javascript\" src=\"file:///android_asset/books/rich_pre.js\"></script>\n"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-1.8.3.min.js\"></script>\n";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_article_import_preview);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		// A missing extra or a failed cast leaves web null, and the check below then finishes the
		// activity.
		try {
			web = (WebEntity) getIntent().getSerializableExtra("web");
		} catch (Exception e) {

		}
		if (web == null) {
			finish();
			return;
		}

		this.findViewById(R.id.tv_top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.findViewById(R.id.top_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the dialog only if it is not already up; show returns the dialog instance
				// kept in pd.
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在发布...", true, null);
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put("osType", "android");
				params.put("ebookUID", SharedUtil.getUserId(mContext));
				params.put("bookType", "ZhuanFa");
				// The token is the 32-character MD5 hex of "AddBookService_", the user id and a
				// fixed suffix, converted to upper case.
				params.put("token", MD5Util.md5To32("AddBookService_" + SharedUtil.getUserId(mContext) + "_YOUR_SALT").toUpperCase());
				PostResquest.LogURL("接口", URL.AddArticleServerPath, params, "创建转发图文ID");

				SCApplication.mQueue.add(new PostResquest(params, 1, URL.AddArticleServerPath, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A null ArticleEntity means the server gave no usable id and is handled
						// as a failed submit below.
						ArticleEntity temp = ParserJson.getArticlePath(NetUtil.JSONTokener(response));
						if (temp != null) {
							Logger.e("转发图文Id", temp.bookId);
							// The per-article folder is EDITOR_BOOKS plus bookId, so for bookId 42
							// the file below is EDITOR_BOOKS + "42/article.html"; the folder must
							// exist before writing.
							File file = new File(ToolsUtil.EDITOR_BOOKS + temp.bookId);
							if (!file.exists())
								file.mkdirs();
							ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS + temp.bookId, "article.html", html);
							final String fileName = ToolsUtil.EDITOR_BOOKS + temp.bookId + "/article.html";

							// The upload is queued as an ITask; every UI change inside it goes
							// back through runOnUiThread.
							TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
								@Override
								public void onTaskNumChanged(int num) {}
								@Override
								public void execute() {
									try {
										File f = new File(fileName);
										if (!f.exists())
											return;
										Logger.d("上传转发文件", f.getAbsolutePath());
										FileInputStream input = new FileInputStream(f);
										final String[] str;
										try {
											// The buffer is sized from available() and filled by a
											// single read of the saved html.
											byte[] b = new byte[input.available()];
											input.read(b);
											String title = web.title;
											// If the title is empty, the user's display name
											// followed by a fixed suffix is used instead.
											if (TextUtils.isEmpty(web.title))
												title = SharedUtil.getUserNameHideMoblie(mContext, null, true) + "转发的图文";
											// The name is stored on temp so the same entity
											// carries it to ArticlePublish.
											temp.articleName = title;
											String res = NetUtil.uploadImportArticleFile(mContext, temp.articleName, b, temp.bookId, web.images, web.getImportObj());
											Logger.d("上传转发的图文html", res);
											// str[0] is the status: "1" is success, "0" means
											// str[1] holds the server's message, and anything else
											// gets a generic failure toast.
											str = ParserJson.getUploadResult(res);
										} finally {
											input.close();
										}
										mContext.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (pd != null && pd.isShowing())
													pd.dismiss();
												if (str[0].equals("1")) {
													Intent i = new Intent(mContext, ArticlePublish.class);
													i.putExtra("LEFT_TITLE", "返回");
													i.putExtra("bean", temp);
													i.putExtra("isImport", true);
													// The request code 75 is the one onActivityResult
													// checks.
													mContext.startActivityForResult(i, 75);
												} else if (str[0].equals("0")) {
													DialogUtil.showResultToast(mContext, str[1], false);
												} else {
													DialogUtil.showResultToast(mContext, "内容上传失败,请稍后重试", false);
												}
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
										mContext.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (pd != null && pd.isShowing())
													pd.dismiss();
												DialogUtil.showResultToast(mContext, "内容上传失败,请稍后重试", false);
											}
										});
									}
								}
							});
						} else {
							DialogUtil.showToast(mContext, "提交失败");
							pd.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
						pd.dismiss();
					};
				}));
			}
		});

		TextView title = (TextView) findViewById(R.id.tv_import_title);
		if (!TextUtils.isEmpty(web.title))
			title.setText(web.title);
		TextView date = (TextView) findViewById(R.id.tv_date);
		try {
			// Keeps the first 10 characters of the date string; a shorter string throws, and the
			// catch leaves the field unset.
			if (!TextUtils.isEmpty(web.date))
				date.setText(web.date.substring(0, 10));
			else
				date.setText(ParserJson.getDateString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView author = (TextView) findViewById(R.id.tv_author);
		if (!TextUtils.isEmpty(web.author))
			author.setText(SharedUtil.getUserNameHideMoblie(mContext, web.author, false));
		TextView shop = (TextView) findViewById(R.id.tv_shop);
		if (!TextUtils.isEmpty(web.organization))
			shop.setText(web.organization);

		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// The bridge is registered before the page loads, so the height script can reach
		// logHeight.
		ToolsUtil.addJavascriptInterface(webView, this, JavaBridgeCommon.INTERFACE_NAME);
		webView.clearCache(true);
		webView.clearHistory();
		// The template's "replaceTitle" markers are removed and "replaceContext" becomes the
		// article body; this merged html is what the publish step writes to disk.
		html = ToolsUtil.readAsset(mContext.getResources().getAssets(), "books/chapter_muban.html");
		html = html.replace("replaceTitle", "");
		html = html.replace("replaceContext", web.html);
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The 200 ms delay gives layout time to finish before action measures the body
				// height.
				webView.postDelayed(action, 200);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops every link from navigating inside the preview.
				return true;
			};
		});
	};

	/**
	 * Runs on the bridge thread, so the resize is posted to the view. h is treated as dp, so "500"
	 * becomes dip2px(500) pixels of height. Text that is not a number is silently ignored.
	 */
	@JavascriptInterface
	public void logHeight(String h) {
		try {
			final int lheight = Integer.parseInt(h);
			webView.post(new Runnable() {
				@Override
				public void run() {
					// LinearLayout.LayoutParams requires the WebView's parent to be a
					// LinearLayout.
					webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, lheight)));
				}
			});
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a publish result carrying "BookEntity" goes back to MainActivity, with tab 4 set
		// through the static tempTab and extra type 1; CLEAR_TOP drops the activities above it.
		if (requestCode == 75 && resultCode == RESULT_OK && data.hasExtra("BookEntity")) {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MainActivity.tempTab = 4;
			intent.putExtra("type", 1);
			mContext.startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Measures the rendered page height and reports it back through the JS bridge
	Runnable action = new Runnable() {
		@Override
		public void run() {
			try {
				webView.loadUrl("javascript:var height = document.body.offsetHeight;window.do_question.logHeight(height);");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
