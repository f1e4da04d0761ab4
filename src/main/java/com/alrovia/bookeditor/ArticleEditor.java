package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlavia.im.sdk.CompressListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.MediaEntity;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.net.CustomMultipartEntity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Lint is silenced because the constructor enables JavaScript, and every editing command is a
 * javascript: call.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ArticleEditor extends WebView {
	
	//添加段落
	private static final String insertP = "<p class=\"M-Art-P\"></p>";
	
	//插入表情
	private static final String insertEmoji =  "<img class=\"M-Art-Face\" src=\"" + URL.BaseInterface_G 
			+ "/CssModel/100eshu/app/images/face/replaceContent.gif\"/>";
	
	//插入至图片
	private static final String insertImage = "<div class=\"M-Art-ImgGroup\" id=\"new\">"
			+ "<p class=\"M-Art-ImgBox\"><img src=\"imageUrl\" imgwh=\"imgscale\"/></p></div>";
	
	//插入前图片
	private static final String preInsertImage = "<div class=\"M-Art-ImgGroup\" id=\"new\" preimage=\"imageUrl\">"
			+ "<p class=\"M-Art-ImgBox\"><img src=\"imageUrl\" imgwh=\"imgscale\"/></p></div>";

	//插入网页
	private static final String insertWeb = "<div class=\"M-Art-Quote\">"
			+ "  <div id=\"webContent\" class=\"M-Art-Quote-Con\">"
			+ "    <p class=\"M-Art-Quote-H1\">replaceTitle</p>"
			+ "    <p class=\"M-Art-Quote-Base-Info\"><span class=\"M-Art-Quote-Date\">replaceDate</span><span class=\"M-Art-Quote-From\">replaceFrom</span></p>"
			+ "    replaceContent"
			+ "  <div class=\"M-Art-Quote-Source\">"
			+ "    <div>本文引用自网络，版权归原作者</div>"
			+ "    <div class=\"M-Art-Quote-Source-Url\">replaceUrl</div>"
			+ "  </div></div>";
	
	//插入超链接
	private static final String herfLink ="<a class=\"M-Art-A\" href=\"urlLink\" target=\"_blank\" title=\"urlName\">urlName</a>";
	
	//插入视频
	private static final String insertVedio = "<p class=\"M-Art-VideoBox\">"
			+ "<video controls=\"controls\" data-duration=\"vedioDuration\" data-size=\"vedioSize\" poster=\"posterImage\" src=\"vedioUrl\"></video></p>";
	
	//插入音频
	private static final String insertAudio ="<p class=\"M-Art-AudioBox\">"
			+ "<audio controls=\"controls\" data-duration=\"audioDuration\" src=\"audioUrl\"></audio></p>";

	/**
	 * Set only by initAttr. It is an Activity because editImport needs startActivityForResult and
	 * alert needs runOnUiThread.
	 */
	private Activity mContext;
	/**
	 * Null until setEditListenet runs. Bridge methods that test it drop the event while it is
	 * null.
	 */
	private EditListener mEditListener;
	
	/**
	 * Passed with every upload to NetUtil.uploadBookFileNew. It is set together with mContext in
	 * initAttr.
	 */
	private String bookId;
	//页面是否加载完成
	protected boolean isReady;
	private FileDownloader downloader;
	
	/** 点击事件 */
	private static final int MAX_INTERVAL_FOR_CLICK = 300 ;
	/**
	 * Both limits are raw MotionEvent pixels and milliseconds. A tap counts as a click only if the
	 * finger lifts within 300 ms of going down and moves at most 100 px on each axis.
	 */
	private static final int MAX_DISTANCE_FOR_CLICK = 100 ;
	/**
	 * mDownX and mDownY keep the ACTION_DOWN position. mTempX and mTempY keep the ACTION_UP
	 * position for the distance test.
	 */
	int mDownX = 0 ;
	int mDownY = 0 ;
	int mTempX = 0 ;
	int mTempY = 0 ;
	/**
	 * True from ACTION_DOWN until the matching ACTION_UP or until mTimerForUpEvent fires. While it
	 * is false, an up event is not judged as a click.
	 */
	boolean mIsWaitUpEvent = false ;
	/**
	 * Posted on each ACTION_DOWN. If it runs before the finger lifts, the press took longer than
	 * 300 ms and the later up is ignored.
	 */
	Runnable mTimerForUpEvent = new Runnable() {

		@Override
		public void run() {
			if (mIsWaitUpEvent) mIsWaitUpEvent = false ;
		}
	} ;
	
	/**
	 * Configures the WebView once: JavaScript, DOM storage, clients and the bridge. It also clears
	 * cache and history, so each editor starts without earlier pages.
	 */
	@SuppressLint("JavascriptInterface")
	public ArticleEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		// In the layout editor preview the view stops here, so no WebView settings or app-level
		// helpers are touched.
		if (isInEditMode()){
			return;
		}
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new EditorWebViewClient());
		// Page scripts reach every @JavascriptInterface method of the controller through the name
		// do_question.
		ToolsUtil.addJavascriptInterface(this, new JavaBridgeController(this),
				JavaBridgeController.INTERFACE_NAME);
		
		downloader = FileDownloader.createFileDownloader(context);
		// Automatic image loading is on from KITKAT upward and off below it.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			this.getSettings().setLoadsImagesAutomatically(true);
        }else{
        	this.getSettings().setLoadsImagesAutomatically(false);
        }
		clearCache(true);
		clearHistory();
		this.getSettings().setDomStorageEnabled(true);
	}

	/**
	 * Falls back to the platform webViewStyle attribute, so the view is styled like a plain
	 * WebView.
	 */
	public ArticleEditor(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public ArticleEditor(Context context) {
		this(context, null);
	}

	/**
	 * webView的js监听
	 */
	public class JavaBridgeController {

		/**
		 * 和JS被调用方法名称相同 do_question
		 */
		public static final String INTERFACE_NAME = "do_question";

		/**
		 * Target for post. Bridge methods run on a WebView background thread, and posting moves
		 * listener calls onto the UI thread.
		 */
		private WebView web;

		public JavaBridgeController(WebView web) {
			this.web = web;
		}

		@JavascriptInterface
		public void checkStyle(final String left, 
								final String top, 
								final String right, 
								final String buttom, 
								final String webHeight,
								final String height){
		}
		
		/**
		 * 撤销、重做
		 */
		@JavascriptInterface
		public void checkMutation(final String canUndo,final String canRedo){
			// The page sends "true" or "false" as text. Boolean.parseBoolean turns any other
			// value, null included, into false.
			web.post(new Runnable() {
				public void run() {
					if(mEditListener != null){
						mEditListener.checkMutation(Boolean.parseBoolean(canUndo),
								Boolean.parseBoolean(canRedo));
					}
				}
			});
		}
		
		//获取选择范围 bodyHeight:正文高度,locY:锚点位置
		@JavascriptInterface
		public void selectionHeight(final String bodyHeight,final String locY){
			// The listener receives the arguments in the opposite order: locY first, then
			// bodyHeight.
			web.post(new Runnable() {
				public void run() {
					if(mEditListener != null){
						mEditListener.selectionHeight(locY,bodyHeight);
					}
				}
			});
		}
		
		//获取保存的内容
		@JavascriptInterface
		public void onHtmlGet(final String html){
			// Removes the exact jsStr block injected at load time and sets every
			// contenteditable="true" to "false". The HTML handed on then opens read-only and
			// carries no asset script tags. Failures such as a null html are only logged.
			web.post(new Runnable() {
				public void run() {
					try {
						String _html = html.replace(jsStr, "")
								.replaceAll("contenteditable=\"true\"", "contenteditable=\"false\"");
						Logger.e("", _html);
						if(mEditListener != null)
							mEditListener.onHtmlGet(_html);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		
		//获取保存的内容
		@JavascriptInterface
		public void saveHtml(final String htmlContent, final String unReader, final String preView,
				final String foreHtml, final String endHtml, final String str, final String imageList) {
			// Unlike onHtmlGet, this is not posted, so onHtmlSave runs on the bridge thread.
			try {
				String _html = htmlContent.replace(jsStr, "")
						.replaceAll("contenteditable=\"true\"", "contenteditable=\"false\"");
				Logger.e("", _html);
				if (mEditListener != null) {
					// Line breaks are dropped from unReader and the ends are trimmed. The other
					// strings are passed on unchanged.
					String _unReader = unReader.replace("\n", "").trim();
					mEditListener.onHtmlSave(_html,_unReader,preView,foreHtml,endHtml,str,imageList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/***
		 * 文字跟随
		 */
		@JavascriptInterface
		public void selectionChange(final String className) {
			if (mEditListener != null) {
				web.post(new Runnable() {
					@Override
					public void run() {
						// True when the class list contains any text-block class: paragraph, H1 to
						// H3 or list. For example "M-Art-H2 M-Art-AlignCenter" gives true, while
						// "M-Art-ImgBox" or null gives false.
						if (className != null && (className.indexOf("M-Art-P") >= 0 
								|| className.indexOf("M-Art-H1") >= 0 
								|| className.indexOf("M-Art-H2") >= 0 
								|| className.indexOf("M-Art-H3") >= 0
								|| className.indexOf("M-Art-Ul") >= 0)) {
							mEditListener.onSelectChange(true);
						} else {
							mEditListener.onSelectChange(false);
						}
					}
				});
			}
		}
		
		/***
		 * 文字菜单距离底部
		 */
		@JavascriptInterface
		public void slideEnd(String x,String y,String isShowFontColor) {
			// Runs on the bridge thread without posting. The page sends dip values as text, which
			// are parsed and converted to pixels against mContext.
			mEditListener.onSlideEnd(DensityUtil.dip2px(mContext, Float.parseFloat(x)),
					DensityUtil.dip2px(mContext, Float.parseFloat(y)), 
							Boolean.parseBoolean(isShowFontColor));
		}
		
		
		/**
		 * 编辑公式
		 * */
		@JavascriptInterface
		public void editImport(final String tempId,final String divHtml) {
			// Opens ImportEditActivity with the element id and its HTML. The result comes back to
			// mContext's onActivityResult under request code 128.
			web.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(mContext,ImportEditActivity.class);
					intent.putExtra("id", tempId);
					intent.putExtra("html", divHtml);
					mContext.startActivityForResult(intent,128);
				}
			});
		}
		
		@JavascriptInterface
		public void pasteContent() {
			// Only the first clip item is read. An HTML clip is flattened by ParseHtml into image
			// and text elements and rebuilt as editor blocks. A plain-text clip is inserted
			// directly.
			try {
				ClipboardManager cmb = (ClipboardManager) SCApplication.appcontext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData data = cmb.getPrimaryClip();
				// An empty clipboard gives a null clip and a runtime exception here. The outer
				// catch logs it and nothing is pasted.
				final ClipData.Item item = data.getItemAt(0);
				Logger.d("获取剪切板", "text:"+item.getText()+"\nintent:"+item.getIntent()
						+"\nuri:"+item.getUri()+"\nhtml:"+item.getHtmlText());
                // HTML content wins over plain text when the clip holds both.
                if(!TextUtils.isEmpty(item.getHtmlText())){
                	// Only the children of body are flattened. A body with no element children
                	// gives an empty result, and only getPasteStart fires.
                	Element element=Jsoup.parse(item.getHtmlText()).getElementsByTag("body").get(0);
                	Elements result=new Elements();  
                	Elements eles= element.children(); 
                	if(eles!=null&&eles.size() > 0)
            		{
            			ParseHtml(eles, result);
            		}
                	final Elements pasteResult = result;
                	web.post(new Runnable() {
                	@Override
                	public void run() {
                	try {
                	// One-element arrays let the Volley listeners below change the running HTML
                	// and counter, because captured locals must be effectively final.
                	final String[] pasteHtml = {""};
                	// Counts image uploads still pending. Each image adds one, and each response
                	// or error subtracts one.
                	final int[] pasteCount = {0};
                	for(int i=0;i<pasteResult.size();i++){
                		String nodeName=pasteResult.get(i).nodeName();
                		if(nodeName != null && nodeName.equalsIgnoreCase("img")){
                			pasteCount[0]++;
                			final String imageUrl=pasteResult.get(i).attr("src");
                			// The src is HTML-encoded here. The same encoded text is searched for
                			// later to swap in the server URL.
                			final String imageHtml = insertImage.replace("imageUrl", TextUtils.htmlEncode(imageUrl)).replace("imgscale", "");
                			pasteHtml[0]+=imageHtml;
                			Map<String,String> map = new HashMap<String,String>();
                			// The token is an upper-cased MD5 digest of a fixed string. It is sent
                			// with the source URL so the server can fetch the image itself.
                			String token = MD5Util.md5To32("android"+"|"+"YOUR_UPLOAD_TOKEN_SALT").toUpperCase();
                			map.put("url", imageUrl);
                			map.put("webSiteName", "android");
                			map.put("token", token);
                			PostResquest.LogURL("接口", URL.UploadImageUrl, map, "上传在线图片到服务器");
                			SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST,URL.UploadImageUrl,
											new Response.Listener<String>() {
												@Override
												public void onResponse(String arg0) {
													try {
														String data = NetUtil.JSONTokener(arg0);
														Logger.e("", data);
														JSONObject json=new JSONObject(data);
														// Success only when "error" equals "0". The encoded
														// original URL is then replaced by the encoded
														// server url. Any other reply, or a parse failure,
														// removes that image's whole block.
														if(json.has("error")&&json.getString("error").equals("0")){
															String url = json.getString("url");
															pasteHtml[0] = pasteHtml[0].replace(TextUtils.htmlEncode(imageUrl), TextUtils.htmlEncode(url));
														}else{
															pasteHtml[0] = pasteHtml[0].replace(imageHtml, "");
														}
													} catch (Exception e) {
														pasteHtml[0] = pasteHtml[0].replace(imageHtml, "");
													}
													// The last response to arrive sends the finished
													// HTML. For example, two images and one text
													// paragraph give getPasteStart with count 2 and,
													// after both replies, one getPasteContent without
													// failed images.
													pasteCount[0]--;
													if(pasteCount[0]==0){
														if(mEditListener!=null){
															mEditListener.getPasteContent(pasteHtml[0]);
														}
													}
												}
											}, new Response.ErrorListener() {
												@Override
												public void onErrorResponse(VolleyError arg0) {
													// A network error also removes the image block and
													// counts down, so the final getPasteContent still
													// fires.
													pasteCount[0]--;
													pasteHtml[0] = pasteHtml[0].replace(imageHtml, "");
													if(pasteCount[0]==0){
														if(mEditListener!=null){
															mEditListener.getPasteContent(pasteHtml[0]);
														}
													}
												}
											}));
                		}else{
                			// Non-image elements keep only their text, HTML-encoded, inside an
                			// empty paragraph template. Inline formatting is dropped.
                			pasteHtml[0]+=insertP.replace("</p>", TextUtils.htmlEncode(pasteResult.get(i).text())+"</p>");
                		}
                	}
                	// Receives the HTML built so far and the number of pending uploads. With no
                	// images the count is 0 and getPasteContent is never called.
                	if(mEditListener!=null){
            			mEditListener.getPasteStart(pasteHtml[0],pasteCount[0]);
            		}
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                	}
                	});
                }else if(!TextUtils.isEmpty(item.getText())){
                	web.post(new Runnable() {
        				@Override
        				public void run() {
        					// Each non-empty line becomes its own paragraph. Blank lines are
        					// skipped.
        					String[] texts=item.getText().toString().split("\n");
    	                	if(texts.length>1){
    	                		String textHtml="";
    	                		for(String text:texts){
    	                			if(!TextUtils.isEmpty(text))
    	                			textHtml += insertP.replace("</p>", TextUtils.htmlEncode(text)+"</p>");	
    	                		}
    	                		 // escapeJs keeps quotes, backslashes and line breaks in the
    	                		 // pasted text from ending the single-quoted JavaScript literal.
    	                		 exec("javascript:RE.addHTML('" + escapeJs(textHtml) + "','paste');");
    	                	}else{
    	                		// A single line is HTML-encoded, stripped of newlines and inserted
    	                		// at the caret.
    	                		exec("javascript:RE.insertHTML('" + escapeJs(TextUtils.htmlEncode(item.getText().toString().replace("\n", ""))) + "');");
    	                	}
        				}
        			});
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 粘贴文本
		 * */
		@JavascriptInterface
		public void pasteText() {
			try {
				ClipboardManager cmb = (ClipboardManager) SCApplication.appcontext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData data = cmb.getPrimaryClip();
				final ClipData.Item item = data.getItemAt(0);
				Logger.d("获取剪切板", "text:"+item.getText()+"\nintent:"+item.getIntent()
						+"\nuri:"+item.getUri()+"\nhtml:"+item.getHtmlText());
                if(!TextUtils.isEmpty(item.getText())){
	                post(new Runnable() {
						@Override
						public void run() {
							 // Plain text only: newlines are removed and the text is
							 // JavaScript-escaped but not HTML-encoded before RE.insertTEXT.
							 exec("javascript:RE.insertTEXT('" + escapeJs(item.getText().toString().replace("\n", "")) + "');");
						}
					});
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 滚动到指定位置
		 * */
		@JavascriptInterface
		public void scrolltoPosition(final String scrollY) {
			if (mEditListener != null) {
				web.post(new Runnable() {
					@Override
					public void run() {
						// The position is forwarded as the page's string, not parsed.
						mEditListener.scrolltoPosition(scrollY);
					}
				});
			}
		}
		
		/**
		 * js数据log
		 * */
		@JavascriptInterface
		public void logger(final String tag,final String msg) {
			Logger.e(tag, msg);
		}
		
		/**
		 * Kept in a field so the button listener can dismiss it. Each call replaces the reference
		 * with the newest dialog.
		 */
		private Dialog alert;
		@JavascriptInterface
		public void alert(final String title, final String mess) {
			// Dialogs must be built on the UI thread, so this goes through mContext rather than
			// the bridge thread.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alert = DialogUtil.showAlert(mContext,
							title, mess, "我知道了", "",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}
							}, null);
				}
			});
		}
		
		@JavascriptInterface
		public void imageUpLoad(String url) {
			// Expects a file: URI string. Malformed text or a non-file URI throws here, before the
			// try, back to the calling script.
			String file = new File(URI.create(url)).getAbsolutePath();
			// getCanonicalPath resolves ".." segments and symbolic links before the prefix test.
			// The appended File.separator keeps a sibling directory whose name merely starts with
			// the storage path from matching.
			try {
				// 只上传存储卡上的文件（相册的图片、拍照裁剪和编辑后的图片都存在卡上），应用私有目录里的数据库、配置等不上传
				if (new File(file).getCanonicalPath().startsWith(
						Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
					uploadImage(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void imageEdit(final String tagId, final String ext) {
			// Forwards the page's image element id and extra value to the listener on the UI
			// thread. Listener errors are logged.
			web.post(new Runnable() {
				public void run() {
					try {
						if (mEditListener != null) {
							mEditListener.onImageEdit(tagId, ext);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		};

		@JavascriptInterface
		public void imageReplace(final String tagId, final String ext) {
			// Same hand-off as imageEdit, but to onImageReplace.
			web.post(new Runnable() {
				public void run() {
					try {
						if (mEditListener != null) {
							mEditListener.onImageReplace(tagId, ext);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		};

		@JavascriptInterface
		public void imageModify(final String tagId, final String ext) {
			// Same hand-off as imageEdit, but to onImageModify.
			web.post(new Runnable() {
				public void run() {
					try {
						if (mEditListener != null) {
							mEditListener.onImageModify(tagId, ext);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		};

		@JavascriptInterface
		public void hrefClick(final String tagId,final String ext, final String title) {
			// One trailing slash is removed before forwarding, so "docs/" becomes "docs" and
			// "docs//" becomes "docs/".
			String href = ext;
			if(href != null && href.endsWith("/")){
				href=href.substring(0, href.length()-1);
			}
			final String hreff=href;
			if (mEditListener != null) {
				web.post(new Runnable() {
					public void run() {
						mEditListener.onHrefClick(tagId,hreff,title);
					}
				});
			}
		}

		@JavascriptInterface
		public void unCheck(String isCheck) {
			// "0" turns click reporting off and cancels any pending restore. Any other value or
			// null leaves isCheck unchanged. The next finger-up in onTouchEvent schedules
			// mTimerForCheckEvent, which turns reporting back on 300 ms later.
			if (isCheck != null) {
				if (isCheck.equals("0")) {
					ArticleEditor.this.isCheck = false;
					ArticleEditor.this.removeCallbacks(mTimerForCheckEvent);
				}
			}
		}

		@JavascriptInterface
		public void maskClick(
				final String tagId,
				final String ext, 
				final String top,
				final String left,
				final String width,
				final String height) {
			if (mEditListener != null) {
				web.post(new Runnable() {
					public void run() {
						// Position and size arrive as text and are parsed to int on the UI thread
						// before being passed on.
						mEditListener.onMaskClick(tagId, ext, 
								Integer.parseInt(top), 
								Integer.parseInt(left), 
								Integer.parseInt(width), 
								Integer.parseInt(height));
					}
				});
			}
		}

		@JavascriptInterface
		public void logMediaCount(String count) {
			// Written only from the page. Text that isn't an integer throws NumberFormatException
			// back to the script.
			mediaCount = Integer.parseInt(count);
		}

		@JavascriptInterface
		public void selectTitle() {
			// Called straight on the bridge thread, not posted.
			mEditListener.selectTitle();
		}

		@JavascriptInterface
		public void initEnd() {
			web.post(new Runnable() {
				public void run() {
					// Shown and focused only after the page reports that its own setup has ended.
					setVisibility(View.VISIBLE);
					requestFocus(View.FOCUS_DOWN);
				}
			});
		}

		@JavascriptInterface
		public void onBottomClick() {
			web.post(new Runnable() {
				public void run() {
					mEditListener.onBottomClick();
				}
			});
		}
	}

	/**
	 * Last media count reported by the page through logMediaCount. It is 0 until the page reports.
	 */
	public int mediaCount;

	/**
	 * While the page is not ready, the same command is re-posted every 100 ms with no limit.
	 * loadUrlBase and loadLocalUrl clear isReady, so commands issued during a reload wait for the
	 * new page.
	 */
	protected void exec(final String trigger) {
		if (isReady) {
			ToolsUtil.loadJavaScript(ArticleEditor.this, trigger);
		} else {
			// 重试
			postDelayed(new Runnable() {
				@Override
				public void run() {
					exec(trigger);
				}
			}, 100);
		}
	}

	protected class EditorWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.e("跳转检测", url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// isReady is set before initChap, so that call runs at once instead of being
			// re-queued.
			isReady = true;
			exec("javascript:RE.initChap();");
			if (mEditListener != null) {
				mEditListener.initEnd();
			}
		}
	}

	/**
	 * 编辑监听
	 */
	public interface EditListener {
		/**
		 * Receives the final pasted HTML after every image upload has finished or been removed.
		 */
		public void getPasteContent(String html);

		/**
		 * ImageCount is the number of image uploads still pending when the first draft of the
		 * paste is ready.
		 */
		public void getPasteStart(String html,int ImageCount);
		
		public void onMaskClick(String tagId, String text,
				int top, int left, int width, int height);

		public void onImageReplace(String tagId, String value);

		public void onImageModify(String tagId, String value);

		public void onHrefClick(String tagId, String href, String title);

		public void onBottomClick();

		public void initEnd();

		public void selectTitle();

		void onImageEdit(String tagId, String href);

		void onHtmlSave(String html, String unReader, String preView, String foreHtml,
				String endHtml, String str, String imageList);
		
		public void onSelectChange(boolean isParent);

		public void onSlideEnd(int y, int delY, boolean isShowFontColor);

		void onHtmlGet(String html);

		void checkStyle(int top, int left, boolean b, boolean c, int width, int height);
		
		void scrolltoPosition(String scrollY);
		
		void checkMutation(boolean canUndo, boolean canRedo);
		
		/**
		 * Called by loadLocalUrl when the article download warns or fails, with the reason text.
		 */
		void loadError(String message);
		
		/**
		 * locY comes first here, while the page sends bodyHeight first.
		 */
		void selectionHeight(String locY, String bodyHeight);
	}
	
	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setEditListenet(EditListener listener) {
		mEditListener = listener;
	}
	
	/**
	 * Inserted before </head> on every load and removed from HTML returned by onHtmlGet and
	 * saveHtml. Those removals work only if this text matches what was inserted, character for
	 * character.
	 */
	private String jsStr = "<script type=\"text/javascript\" src=\"file:///android_asset/books/article_editor.js\"></script>\n"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-1.8.3.min.js\"></script>\n"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/books/index4.js\"></script>\n"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/books/mutation.js\"></script>\n";

	public void loadUrlBase(Activity context,String html) {
		isReady = false;
		// The second replace targets the </head> that now follows jsStr, so the font HTML lands
		// after the scripts. Every </head> occurrence gets both blocks. Without a </head> nothing
		// is injected.
		String loadHtml = html.replace("</head>", jsStr+"</head>").replace("</head>", FontAdapter.getFontHtml(context)+"</head>");
	    // The asset base URL makes relative references in the article resolve inside the app's
	    // assets.
	    loadDataWithBaseURL("file:///android_asset/", loadHtml, "text/html", "utf-8", null);
	}
	
	/**
	 * inJustDecodeBounds reads only the size, without loading pixels, to compute the
	 * width-to-height ratio. For example, 1200x800 gives imgwh 1.5. If decoding fails, both sizes
	 * are -1 and the ratio becomes 1.0.
	 */
	public void insertImage(MediaEntity bean,int ImageWidth) {
	      BitmapFactory.Options options = new BitmapFactory.Options();
	      options.inJustDecodeBounds = true;
	      BitmapFactory.decodeFile(bean.filePath, options);
	      double div = options.outWidth/(double)options.outHeight;
	      String html = preInsertImage.replace("imageUrl", "file://" + bean.filePath)
					.replace("imgscale", div+"");
	      if (!TextUtils.isEmpty(html)) {
			exec("javascript:RE.addImage('"+html+"');");
		  }
	}
	
	
	//获取焦点位置
	public void getFocusHeight(){
		try {
			// Asks the page to back up its current selection range.
			exec("javascript:RE.backuprange();");
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	public void deleteImage(MediaEntity entity) {
		exec("javascript:RE.deleteImage('file://" + entity.filePath + "');");
	}

	public void uploadLocalImage(final ArrayList<MediaEntity> list) {
		TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {
			@Override
			public void execute() {
				ToolsUtil.getScreenPixels(mContext);
				for (int i = 0; i < list.size(); i++) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					MediaEntity bean = list.get(i);
					String url = ToolsUtil.compressImage(mContext,bean.filePath, 800.0F, 800.0F);
					String resultInfo = NetUtil.uploadBookFileNew(mContext,
							new File(url),null,bookId,"",
							null, null, new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num, long total) {
							// Percent is num/total in float arithmetic, times 100, truncated. For
							// example, 512 of 2048 bytes gives 25.
							final int progress = (int) ((float) num / total * 100.0F);
							ArticleEditor.this.post(new Runnable() {
								@Override
								public void run() {
									exec("javascript:RE.uploadProgress('file://"
											+ bean.filePath + "','"
											+ progress + "');");
								}
							});
						}
					});
					Logger.e("上传结果", resultInfo);
					final String[] result = ParserJson.getUploadResult(resultInfo);
					ArticleEditor.this.post(new Runnable() {
						@Override
						public void run() {
							try {
								// "1" in the first slot means success, and slots 1, 3 and 4 go to
								// RE.replaceImage. A null result throws here and the catch marks
								// the image failed.
								if (result[0].equals("1")) {
									exec("javascript:RE.replaceImage('file://"
											+ bean.filePath + "','"
											+ result[1] + "','"
											+ result[3] + "','"
											+ result[4] + "');");
								} else {
									exec("javascript:RE.uploadFalse('file://"
											+ bean.filePath + "');");
								}
							} catch (Exception e) {
								exec("javascript:RE.uploadFalse('file://"
										+ bean.filePath + "');");
							}
						}
					});
				}
			}

			@Override
			public void onTaskNumChanged(int taskNum) {

			}
		});
	}

	
	
	/**
	 * 初始化材料
	 * @param mbookId DIY作品式
	 * **/
	public void initAttr(Activity context,String mbookId) {
		// Must be called before any upload, alert, slideEnd or editImport, because all of them
		// read these fields.
		mContext = context;
		bookId=mbookId;
	}

	/** 设置字体大小 */
	public void setFontSize(int size) {
		try {
			// The size is sent as a CSS pixel string, so 16 becomes '16px'.
			exec("javascript:RE.setFontSize('"+size+"px');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 设置字体粗体 */
	public void setFontBold(boolean isBold) {
		try {
			// Booleans go to the page as '1' or '0'. The italic, underline and strike-through
			// setters below use the same form.
			exec("javascript:RE.setFontBold('" + (isBold ? "1":"0") + "');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 设置字体斜体 */
	public void setFontItalic(boolean isItalic) {
		try {
			exec("javascript:RE.setFontItalic('" + (isItalic ? "1":"0") + "');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 字体下划线 */
	public void setFontUnderLine(boolean isUnderLine) {
		try {
			exec("javascript:RE.setFontUnderLine('" + (isUnderLine ? "1":"0") + "');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 设置字体删除线 */
	public void setFontDecoration(boolean isDecoration) {
		try {
			exec("javascript:RE.setFontDecoration('" + (isDecoration ? "1":"0") + "');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 设置标题大小 */
	public void setParagraphTitle(int size) {
		try {
			// Only sizes 1, 2 and 3 map to heading classes. Any other size sends nothing.
			switch(size){
			case 1:
				exec("javascript:RE.setParagraphTitle('M-Art-H1');");
				break;
			case 2:
				exec("javascript:RE.setParagraphTitle('M-Art-H2');");
				break;
			case 3:
				exec("javascript:RE.setParagraphTitle('M-Art-H3');");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 设置段落文字 */
	public void setParagraphP() {
		try {
			exec("javascript:RE.setParagraphP();");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 设置段落无序 */
	public void setParagraphUnOrder() {
		try {
			exec("javascript:RE.setParagraphUnOrder();");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 初始化字体*/
	public void injectFonts(Activity context) {
		try {
			// Sends the same font HTML that is injected into the head at load time.
			exec("javascript:RE.injectFontFace('"+FontAdapter.getFontHtml(context)+"');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 设置字体*/
	public void setFontFamily(String family) {
		try {
			exec("javascript:RE.setFontFamily('"+family+"');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置字体颜色
	 * */
	public void setFontColor(int type) {
		try {
			String msg = "";
			// Maps the color radio button id to a page class. Any other id falls back to
			// M-Art-Color-1.
			switch (type) {
			case R.id.rb_text_color_yellow:
				msg = "M-Art-Color-4";
				break;
			case R.id.rb_text_color_grey:
				msg = "M-Art-Color-2";
				break;
			case R.id.rb_text_color_red:
				msg = "M-Art-Color-3";
				break;
			case R.id.rb_text_color_green:
				msg = "M-Art-Color-5";
				break;
			case R.id.rb_text_color_blue:
				msg = "M-Art-Color-6";
				break;
			case R.id.rb_text_color_purple:
				msg = "M-Art-Color-7";
				break;
			default:
				msg = "M-Art-Color-1";
				break;
			}
			exec("javascript:RE.setFontColor('"+msg+"');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置段落对齐方式
	 * */
	public void setTextAlign(int type) {
		try {
			// -1 means left, 0 centre and 1 right. Any other value keeps the left default.
			String msg = "M-Art-AlignLeft";
			switch (type) {
			case 0:
				msg = "M-Art-AlignCenter";
				break;
			case -1:
				msg = "M-Art-AlignLeft";
				break;
			case 1:
				msg = "M-Art-AlignRight";
				break;
			}
			exec("javascript:RE.setParagraphAlign('"+msg+"');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 添加表情
	 * */
	public void addEmoji(String symbol) {
		try {
			// Strips "face" and the brackets, so "[face12]" becomes "12", which fills the gif name
			// in the emoji template.
			String faceMsg = symbol.replace("face", "").replace("[", "").replace("]", "");
			String html = insertEmoji.replace("replaceContent", faceMsg);
			exec("javascript:RE.insertHTML('"+html+"');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 添加标点
	 * */
	public void addSymbol(String symbol) {
		try {
			// Brackets are removed and the rest is used as the image src.
			symbol = symbol.replace("[", "").replace("]", "");
			String html = "<img class=\"M-Art-Symbol\" src=\""+symbol+"\"/>";
			exec("javascript:RE.insertHTML('"+html+"');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 撤销
	 * */
	public void undo() {
		try {
			// Undo and redo go to the page's mu object rather than RE.
			exec("javascript:mu.undo();");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重做
	 * */
	public void redo() {
		try {
			exec("javascript:mu.redo();");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除表情
	 * */
	public void deleteExpression() {
		try {
			// Runs the page's Delete command on the current selection.
			exec("javascript:RE.execCommand('Delete');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新遮罩
	 * 
	 * @param path
	 * @param tag
	 */
	public void updateMaskView(String path,String tag) {
		// The mask is updated to show the local file right away.
		String src = "file://"+path;
		exec("javascript:RE.updateMask('"+tag+"','"+src+"');");
	}

	/**
	 * 更新图片
	 * 
	 * @param path
	 * @param tag
	 */
	public void updateImageView(String path,String tag) {
		// The upload starts first on a background task. Meanwhile the page shows the local file,
		// which RE.replaceImage swaps once the upload finishes.
		uploadImage(path);
		String src = "file://"+path;
		exec("javascript:RE.updateImage('"+tag+"','"+src+"');");
	}
	
	/**
	 * Single-file form of the upload loop in uploadLocalImage. A null parse result is checked
	 * explicitly, and RE.uploadFalse is sent both for a null result and for any status other than
	 * "1".
	 */
	private void uploadImage(final String filePath){
		TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {
			@Override
			public void execute() {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToolsUtil.getScreenPixels(mContext);
				String url = ToolsUtil.compressImage(mContext,filePath, 800.0F, 800.0F);
				String resultInfo = NetUtil.uploadBookFileNew(mContext,
						new File(url),null,bookId,"",
						null, null, new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num, long total) {
						final int progress = (int) ((float) num / total * 100.0F);
						ArticleEditor.this.post(new Runnable() {
							@Override
							public void run() {
								exec("javascript:RE.uploadProgress('file://"
										+ filePath + "','"
										+ progress + "')");
							}
						});
					}
				});
				Logger.e("上传结果", resultInfo);
				final String[] result = ParserJson.getUploadResult(resultInfo);
				if(result != null){
					ArticleEditor.this.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (result != null && result[0].equals("1")) {
									exec("javascript:RE.replaceImage('file://"
											+ filePath + "','"
											+ result[1] + "','"
											+ result[3] + "','"
											+ result[4] + "');");
								} else {
									exec("javascript:RE.uploadFalse('file://"
											+ filePath + "')");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					ArticleEditor.this.post(new Runnable() {
						@Override
						public void run() {
							exec("javascript:RE.uploadFalse('file://"
									+ filePath + "')");
						}
					});
				}
			}

			@Override
			public void onTaskNumChanged(int taskNum) {

			}
		});
	}

	/**
	 * 更新链接
	 * 
	 * @param tag
	 * @param url
	 * @param title
	 */
	public void updateLink(String tag,String url,String title) {
		try {
			
			// The url and title are JavaScript-escaped; the tag is inserted as given.
			String msg = "javascript:RE.updateLink('"+tag+"','"+escapeJs(url)+"','"+escapeJs(title)+"');";
			exec(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入链接
	 * 
	 * @param url
	 * @param title
	 */
	public void addLink(String url,String title) {
		try {
			
			String href=title;
			// An empty title makes the URL itself the visible link text.
			if(TextUtils.isEmpty(title)){
				href=url;
			}
			// The text and URL are HTML-encoded into the anchor template, then the whole anchor is
			// JavaScript-escaped for the call.
			String link = herfLink.replace("urlName", TextUtils.htmlEncode(href)).replace("urlLink", TextUtils.htmlEncode(url));
			exec("javascript:RE.insertHTML('"+escapeJs(link)+"');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入网页
	 * @param bean
	 */
	public void insertWeb(final WebEntity bean) {
		try {
			// bean.html goes in unencoded, while the other fields are HTML-encoded. String.valueOf
			// turns a null title or url into the text "null". An empty date or organization leaves
			// that span empty.
			String content = insertWeb.replace("replaceContent", bean.html)
					.replace("replaceTitle", TextUtils.htmlEncode(String.valueOf(bean.title)))
					.replace("replaceUrl", TextUtils.htmlEncode(String.valueOf(bean.url)))
					.replace("replaceDate", TextUtils.isEmpty(bean.date)?"":TextUtils.htmlEncode(bean.date))
					.replace("replaceFrom", !TextUtils.isEmpty(bean.organization)?TextUtils.htmlEncode(bean.organization):"");
			exec("javascript:RE.addHTML('"+escapeJs(content)+"','web');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入模板
	 * 
	 * @param list
	 */
	public void insertMode(final ArrayList<ModeEntity> list) {
		// Joins the templates with one empty paragraph between each pair, none after the last.
		// Three templates A, B and C give A P B P C. Newlines are then removed.
		super.post(new Runnable() {
			@Override
			public void run() {
				String html = "";
				for (int i = 0; i < list.size(); i++) {
					ModeEntity bean = list.get(i);
					html += bean.html;
					if (i < list.size() - 1) {
						html += insertP;
					}
				}
				if (!TextUtils.isEmpty(html)) {
					html = html.replace("\n", "").replace("\r", "");
					exec("javascript:RE.addHTML('" + escapeJs(html) + "','imagetext');");
				}
			}
		});
	}

	/**
	 * 插入图片
	 * 
	 * @param list
	 */
	public void insertAnimate(final ArrayList<AnimationEntity> list) {
		// Builds image blocks from server URLs with each entity's W_H as the ratio. The blocks are
		// joined with empty paragraphs like insertMode.
		super.post(new Runnable() {
			@Override
			public void run() {
				String html = "";
				for (int j = 0; j < list.size(); j++) {
					AnimationEntity bean = list.get(j);
					float div = bean.W_H;
					String img = insertImage.replace("imageUrl", bean.url).replace("imgscale", div + "");
					html += img;
					if (j < list.size() - 1) {
						html += insertP;
					}
				}
				if (!TextUtils.isEmpty(html)) {
					exec("javascript:RE.addHTML('" + html + "','media');");
				}
			}
		});
    }

	/**
	 * 插入媒体
	 * 
	 * @param list
	 */
	public void insertMedia(final ArrayList<MediaEntity> list, final int scrrenWidth) {
		// Builds one HTML batch for the page: type 1 is an image, type 2 a video with a cover,
		// type 3 an audio clip; other types add nothing. It then queues background uploads, which
		// run only for type 1 images.
		super.post(new Runnable() {
			@Override
			public void run() {
				try {
					String html = "";
					for (int j = 0; j < list.size(); j++) {
						MediaEntity bean = list.get(j);
						if (bean.type == 1) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(bean.filePath, options);
							// Bounds-only decode, as in insertImage, to get the width-to-height
							// ratio for imgwh.
							double div = ((double) options.outWidth / (double) options.outHeight);
							String img = insertImage.replace("imageUrl", "file://" + bean.filePath)
									.replace("imgscale", String.valueOf(div));
							html += img;
							if (j < list.size() - 1) {
								html += insertP;
							}
						} else if (bean.type == 2) {
							String imageName = ToolsUtil.getFileName(bean.filePath);
							// The cover is named after the video without its extension, so
							// clip.mp4 gives COVER_IMAGE plus clip.jpg. A name without a dot makes
							// substring throw, and the outer catch ends the whole insertion.
							String coverName = imageName.substring(0, imageName.lastIndexOf("."));
							String coverImage = ToolsUtil.COVER_IMAGE + coverName + ".jpg";
							File image = new File(coverImage);
							// The cover is generated once per name and reused on later insertions.
							if (!image.exists()) {
								Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(bean.filePath,1);
								if (bitmap != null) {
									FileOutputStream out = new FileOutputStream(coverImage);
									try {
										bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
										out.flush();
									} finally {
										out.close();
									}
								}
							}
							String compressedPath = ToolsUtil.COVER_IMAGE + "compress"+ ToolsUtil.getFileName(bean.filePath);
							File compressed = new File(compressedPath);
							// A non-empty compressed copy from an earlier run replaces the path.
							// Otherwise compression is started and this insertion keeps the
							// original path.
							if (compressed.exists() && compressed.length() > 0) {
								bean.filePath = compressedPath;
							}else{
								//压缩视频
								ToolsUtil.compressMp4(SCApplication.appcontext,bean.filePath,compressedPath,
										new CompressListener() {
											@Override
											public void onCompressError(String paramError) {
												Logger.e("压缩失败", paramError);
											}

											@Override
											public void onCompressComplete(String paramSuccess) {
												Logger.e("压缩完成", paramSuccess);
											}

									});
							}
							// The size and duration are written as data attributes so the page can
							// read them from the video tag.
							String vedio = insertVedio.replace("vedioUrl", "file://"	+ bean.filePath)
									.replace("posterImage","file://" + coverImage)
									.replace("vedioSize", String.valueOf(bean.size))
									.replace("vedioDuration",String.valueOf(bean.duration));
							html += vedio;
							if (j < list.size() - 1) {
								html += insertP;
							}
						} else if (bean.type == 3) {
							String audioId =System.currentTimeMillis()+j+"";
							String audio = insertAudio.replace("audioUrl", "file://"+bean.filePath)
									.replace("audioDuration", String.valueOf(bean.duration).replace("audioId", audioId));
							html += audio;
							if (j < list.size() - 1) {
								html += insertP;
							}
						}
					}
					// Nothing is sent when the list is empty or holds only unknown types.
					if (!TextUtils.isEmpty(html)) {
						exec("javascript:RE.addHTML('" + html + "','media');");
					}
					TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {
						@Override
						public void execute() {
							ToolsUtil.getScreenPixels(mContext);
							for (int i = 0; i < list.size(); i++) {
								try {
									Thread.sleep(500);
								} catch (Exception e) {
									e.printStackTrace();
								}
								final MediaEntity bean = list.get(i);
								if (bean.type == 1) {
									//上传
									String url = ToolsUtil.compressImage(mContext,
											bean.filePath, 800.0F, 800.0F);
									String resultInfo = NetUtil.uploadBookFileNew(mContext,
											new File(url),null,bookId,
											"",null, null, new CustomMultipartEntity.ProgressListener() {
										@Override
										public void transferred(long num, long total) {
											final int progress = (int) ((float) num / total * 100.0F);
											ArticleEditor.this.post(new Runnable() {
												@Override
												public void run() {
													exec("javascript:RE.uploadProgress('file://"
															+ bean.filePath
															+ "','"
															+ progress + "')");
												}
											});
										}
									});
									Logger.e("上传结果", resultInfo);
									final String[] result = ParserJson.getUploadResult(resultInfo);
									ArticleEditor.this.post(new Runnable() {
										@Override
										public void run() {
											try {
												if (result[0].equals("1")) {		
													exec("javascript:RE.replaceImage('file://"
															+ bean.filePath
															+ "','"
															+ result[1]
															+ "','"
															+ result[3]
															+ "','"
															+ result[4]
															+ "');");
												} else {
													exec("javascript:RE.uploadFalse('file://"
															+ bean.filePath
															+ "')");
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}else if(bean.type == 2){
									
								}else if(bean.type == 3){
									
								}
							}
						}

						@Override
						public void onTaskNumChanged(int taskNum) {
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 追加HTML
	 * 
	 * @param content
	 */
	@SuppressLint("NewApi")
	public void addHTML(String content) {
		try {
			// The content is JavaScript-escaped and appended with the 'paste' mode.
			exec("javascript:RE.addHTML('"+escapeJs(content)+"','paste');");
			Logger.e("插入内容", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		// Sixteen extra characters of capacity leave room for a few escapes before the builder
		// grows.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '%': sb.append("\\u0025"); break;
			case '<': sb.append("\\u003C"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Flattens a pasted DOM into a list of img elements and text-bearing elements. jsoup's
	 * getElementsByTag also matches the element itself, so <p><b>x</b><i>y</i></p> recurses and
	 * adds b and i as separate entries.
	 */
	private void ParseHtml(Elements eles, Elements result){
		for(Element ele:eles){
			if(ele.getElementsByTag("img").size() > 0){
				Elements child = ele.children();
				// A container with several children is searched again. A sole img child, or the
				// element itself if it is an img, is added directly.
				if(child != null && child.size() > 1)
				{
					ParseHtml(child,result);
				}else if(child != null && child.size() == 1 && child.get(0).tagName().equalsIgnoreCase("img")){
					result.add(child.get(0));
				}else if(ele.tagName().equalsIgnoreCase("img")){
					result.add(ele);
				}else{
					// Anything else with an image below it is kept as one text entry if its text
					// is not empty.
					if(!TextUtils.isEmpty(ele.text())){
						result.add(ele);
					}
				}
			}else{
				Elements child= ele.children();
				if(child != null && child.size() > 1)
				{
					// A multi-child element holding any of these block or inline tags is split
					// further. For example, <div><p>a</p><p>b</p></div> gives p a and p b.
					if(ele.getElementsByTag("span").size() > 0
							|| ele.getElementsByTag("p").size() > 0
							|| ele.getElementsByTag("div").size() > 0
							|| ele.getElementsByTag("ul").size() > 0
							|| ele.getElementsByTag("ol").size() > 0
							|| ele.getElementsByTag("li").size() > 0
							|| ele.getElementsByTag("dl").size() > 0
							|| ele.getElementsByTag("dt").size() > 0
							|| ele.getElementsByTag("dd").size() > 0
							|| ele.getElementsByTag("tr").size() > 0
							|| ele.getElementsByTag("h1").size() > 0
							|| ele.getElementsByTag("h2").size() > 0
							|| ele.getElementsByTag("h3").size() > 0
							|| ele.getElementsByTag("h4").size() > 0
							|| ele.getElementsByTag("h5").size() > 0
							|| ele.getElementsByTag("h6").size() > 0){
						ParseHtml(child,result);
					}else if(!TextUtils.isEmpty(ele.text())){
						result.add(ele);
					}
				}else if(!TextUtils.isEmpty(ele.text())){
					result.add(ele);
				}
			}
		}
	}
	
	/**
	 * While false, taps are not reported to the page. It is cleared through unCheck and restored
	 * by mTimerForCheckEvent.
	 */
	private boolean isCheck=true;//检测
	/**
	 * 点击时把点击位置传给网页
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Masking drops the pointer-index bits, so multi-touch actions compare as their base
		// action.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// ACTION_DOWN is always recorded. Other actions count only while an up is still awaited
		// within the 300 ms window.
		if (mIsWaitUpEvent || action == MotionEvent.ACTION_DOWN) {
			if (action == MotionEvent.ACTION_DOWN) {
				mDownX = (int) ev.getX();
				mDownY = (int) ev.getY();
				mIsWaitUpEvent = true;
				postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);
			}
			if (action == MotionEvent.ACTION_UP) {
				if(isCheck){
					mTempX = (int) ev.getX() ;
					mTempY = (int) ev.getY() ;
					removeCallbacks(mTimerForUpEvent);
					mIsWaitUpEvent = false;
					int distanceX = Math.abs(mTempX - mDownX) ;
					int distanceY = Math.abs(mTempY - mDownY) ;
					// A qualifying tap sends the down position converted from pixels to dip, so
					// the page receives CSS-pixel coordinates.
					if ((distanceX <=MAX_DISTANCE_FOR_CLICK) && (distanceY <= MAX_DISTANCE_FOR_CLICK)) {
						exec("javascript:RE.bottomClick('"+
								DensityUtil.px2dip(getContext(), mDownX)
								+"','"+DensityUtil.px2dip(getContext(), mDownY)
								+"');");
					} 
				}else{
					// While reporting is off, each finger-up restarts the 300 ms restore timer.
					// removeCallbacks first avoids stacking duplicate restores.
					removeCallbacks(mTimerForCheckEvent);
					postDelayed(mTimerForCheckEvent, MAX_INTERVAL_FOR_CLICK);
				}
			}
		}
		// Every event still reaches the WebView, so the page keeps its normal touch handling, and
		// the super result is returned.
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Turns tap reporting back on once 300 ms have passed after the last finger-up.
	 */
	Runnable mTimerForCheckEvent = new Runnable() {

		@Override
		public void run() {
			if (!isCheck)
				isCheck = true;
		}
	};
	
	
	/**
	 * 滚动到底部
	 * */
	public void scrollToBottom() {
		// Asks the page to scroll to its end.
		exec("javascript:RE.scrollToBottom();");
	}
	
	/**
	 * 获取预览内容
	 * */
	public void getPreviewHtml() {
		// Nothing is returned here. The page must report its result through a bridge method.
		exec("javascript:RE.getPreViewHtml();");
	}
	
	/**
	 * 获取保存内容
	 * */
    public void getSaveHtml(){
    	// The page is expected to answer through saveHtml on the bridge, which reaches onHtmlSave.
    	exec("javascript:RE.saveHtml();");
    }
    
	/**
	 * Loads the article from bean.filePath when that file has content. Otherwise it downloads from
	 * bean.url first. If both are empty, nothing loads and isReady stays false, so queued exec
	 * calls keep retrying.
	 */
	public void loadLocalUrl(final Activity context,final ArticleEntity bean) {
		isReady = false;
		String content = ToolsUtil.readingStringFromFileAbsolute(context, bean.filePath);
		if(!TextUtils.isEmpty(content)){
			// The same head injection as loadUrlBase: scripts first, then the font HTML.
			String htmlStr = content.replace("</head>", jsStr+"</head>").replace("</head>", FontAdapter.getFontHtml(context)+"</head>");	
			loadDataWithBaseURL("file:///android_asset/", htmlStr, "text/html", "utf-8", null);
		}else if(!TextUtils.isEmpty(bean.url)){
			ToolsUtil.downloadArticleHtml(context, bean, new ToolsUtil.DownLoadCallback() {			
				@Override
				public void downWarn(String reason) {
					if(mEditListener!=null){
						mEditListener.loadError(reason);
					}
				}		
				@Override
				public void downSuccess(String filePath) {
					// Re-reads the article from bean.filePath after the download succeeds.
					String temp =ToolsUtil.readingStringFromFileAbsolute(context, bean.filePath);
					final String htmlStr  = temp.replace("</head>", jsStr+"</head>").replace("</head>", FontAdapter.getFontHtml(context)+"</head>");	
					// The WebView is loaded through runOnUiThread, since the callback's thread is
					// not tied to this view.
					context.runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							loadDataWithBaseURL("file:///android_asset/", htmlStr, "text/html", "utf-8", null);
						}
					});
				}
				@Override
				public void downFalse(String reason) {
					if(mEditListener!=null){
						mEditListener.loadError(reason);
					}
				}
			});
		}
	}
	
	/**
	 * 添加标题
	 * */
	public void innerTitle(String html,String bookName) {
		// With no saved title HTML, a default title block is built with bookName as its text, or
		// empty text when bookName is empty. Otherwise the given HTML is wrapped. Both versions
		// end with the title-background button.
		exec("javascript:RE.innerTitle('" 
				+ (
					TextUtils.isEmpty(html) ? 
						"<div class=\"M-Art-View-Title\"><div class=\"M-Art-Head M-Art-Head-Default\"><div class=\"M-Art-Title\" data-placeholder=\"请输入标题\">{BookName}</div></div><div class=\"Btn-Select-Template\">标题背景</div></div>"
							.replace("{BookName}", TextUtils.isEmpty(bookName) ? "" : bookName) 
						: 
					 "<div class=\"M-Art-View-Title\">" + html+"<div class=\"Btn-Select-Template\">标题背景</div></div>"	
				)+ "');");
	}
	
	/**
	 * 更新标题
	 * */
   public void updateTitle(String classname) {
		// The class name goes into the call as given.
		exec("javascript:RE.updateTitle('"+classname+"');");
	}
   
	public void updateImport(final String id,String html) {
		// Line breaks are removed, and quotes, commas and backslashes are rewritten, before the
		// HTML becomes a single-quoted argument.
		final String temp = html.replace("\n", "").replace("\r", "")
				.replace("'", "&quote").replace(",", "&comma").replace("\\", "\\\\");
		// Posted so the command is issued from the UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				exec("javascript:RE.updateImport('" + id + "','"+temp+"');");
			}
		});
	}
}
