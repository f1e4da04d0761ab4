package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.MediaEntity;
import com.alrovia.bookeditor.AddPicDialog.ActivityCallback;
import com.alrovia.bookeditor.FaceView.ItemCLickListener;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.AudioRecorderActivity;
import com.alrovia.hudong.MultipleCameraActivity;
import com.alrovia.hudong.NewCameraActivity;
import com.alrovia.hudong.SingleCameraActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.util.Utility;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.DialogUtil.LinkListener;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.ToolsUtil.DownLoadListener;
import com.alrovia.view.InnerScrollView;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Editor state lives in fields because editor callbacks, child-activity results and background
 * upload tasks run at different times and share data only through them.
 */
public class AddArticleActivity extends BasePermissionActivity{
	
	private EditText      et_title;
	private ArticleEditor richText;
	private InnerScrollView isv;
	private FaceView faceView;
	private ImageView iv_text_style,iv_text_color,iv_text_input,iv_text_emoji,iv_style_align,tv_style_title1,
	tv_style_title2,tv_style_title3,tv_style_bold,tv_style_italic,tv_style_decoration,tv_style_underline,
	iv_text_iamge,iv_text_more,iv_undo,iv_redo,iv_plate_mode,iv_text_align_left,iv_text_align_center,iv_text_align_right;
	private RadioGroup ll_text_style_color;
	private View rl_top_keyboard,ll_bottom_view,v_seize,ll_text_more,colorPopView,textPopView,iv_delete,ll_quote,tv_done,line_rootView;
	private Uri uritempFile;
	private File cameraFile;
	private Activity          mContext;
	private View              topView;
	private TextView top_save;
	/**
	 * isPublish is set by the save button and selects the publish path in onHtmlSave, showErr and
	 * doResult. isSaving stops a second save, and makes a second Exit finish at once. isExsit is
	 * set by Exit so that onHtmlSave finishes the activity. isShowHelp asks for the help overlay
	 * once, the next time the keyboard opens after images are chosen.
	 */
	private boolean isPublish,isSaving,isExsit,isShowHelp;
	private ArticleEntity entity;
	/**
	 * tempId is the editor element that the image editor or camera result must update. tempTag and
	 * tempSrc hold the id and src picked in the mask and modify menus, and are copied into tempId
	 * once an action is chosen. tempTagId is the link being edited.
	 */
	private String tempId,tempTag,tempSrc,tempTagId;
	private Dialog alert;
	private AddPicDialog addAlert;
	private MyProgressDialog pd;
	/**
	 * Last keyboard height in pixels above the 200px threshold. The face panel, the "more" panel
	 * and the v_seize spacer are sized to it, so swapping the keyboard for a panel keeps the
	 * layout height.
	 */
	private int keyboardHeight=0;
	private int colorSelect = Color.parseColor("#ffffff");
	private int colorSelectUn = Color.parseColor("#ff5145");
	/**
	 * Previous keyboard height difference seen by the layout listener; heightChange compares
	 * against it.
	 */
	private int tempheight=0;
	private int[] screen;
	private FileDownloader downloader;
	private View helpView;
	private boolean isShowKeyboard=false;
	private EditText edt_url;
	private TranslateAnimation mShowRight;
	private TranslateAnimation mHiddenRight;
	private TranslateAnimation mShowLeft;
	private TranslateAnimation mHiddenLeft;
	private int colorSelecet;
	private int colorUnSelect;
	/**
	 * Screen height minus the 98dp of toolbars and the status bar. It is the lowest height the
	 * editor is given and the visible band used by onSlideEnd. For example, 1920px at density 3
	 * with a 72px status bar gives 1920-294-72 = 1554.
	 */
	private int minHeight;
	/**
	 * Whether the toolbar above the keyboard should show. The editor's onSelectChange sets it, and
	 * focusing the title field clears it.
	 */
	private boolean isShowKeyboardTop;
	
	/**
	 * Returns true only when the height differs from the previous call, and records it. For
	 * example, 0 then 800 gives true, and 800 again gives false, so the layout listener acts once
	 * per keyboard change.
	 */
	private boolean heightChange(int height){
		if(tempheight==height){
			return false;
		}
		tempheight=height;
		return true;
	}
	
	/**
	 * Set to false when a camera or image editor is launched, so repeated taps do nothing until
	 * onActivityResult sets it back to true at its end.
	 */
	private boolean clickAble=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden and the window pans instead of resizing. The keyboard height
		// is therefore measured from the visible display frame, not from a resized layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_article_editor_html);
		mContext=this;
		pd=new MyProgressDialog(mContext);
		mHiddenLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenLeft.setDuration(300);

		mShowLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowLeft.setDuration(300);

		mHiddenRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mHiddenRight.setDuration(300);

		mShowRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowRight.setDuration(300);
		// The caller must pass an ArticleEntity under "article"; its bookId, filePath, url and
		// articleName are read below without a null check.
		entity=(ArticleEntity) getIntent().getSerializableExtra("article");
		screen=ToolsUtil.getScreenPixels(mContext);
		downloader=FileDownloader.createFileDownloader(mContext);
		colorSelecet = mContext.getResources()
				.getColor(R.color.text_select2);
		colorUnSelect = mContext.getResources()
				.getColor(R.color.info_grey);
		minHeight=screen[1]-DensityUtil.dip2px(mContext, 98)-ViewUtil.getStatusBarHeight(mContext);
		line_rootView = findViewById(R.id.rl_root);
		// Treats a gap of more than 200px between the root view height and the visible frame
		// bottom as an open keyboard, then sizes panels and the toolbar to match. A smaller gap
		// closes the spacer and the popups.
		line_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
		        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(r); 	//获取当前页面窗口的显示范围
		        int screenHeight = mContext.getWindow().getDecorView().getRootView().getHeight();
		        int   heightDiff = screenHeight - r.bottom; 	//计算键盘的高度 
		        // After the 500ms delay clears isShowHelp, any later layout pass hides the help
		        // overlay.
		        if(!isShowHelp&&helpView.getVisibility()==View.VISIBLE){
		        	helpView.setVisibility(View.GONE);
		        }
		        // Layout passes that do not change the gap, such as typing, stop here.
		        if(!heightChange(heightDiff)){
		        	return;
		        }
		        if (heightDiff > 200) {
					Logger.e("键盘弹出", heightDiff+"");
					
					// Panels are resized only when the height changes, for example when a
					// different keyboard opens at 850px instead of 800px.
					if (keyboardHeight != heightDiff && heightDiff > 200) {
						keyboardHeight =heightDiff;
						faceView
								.setLayoutParams(new LinearLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										keyboardHeight));
						faceView.initView(keyboardHeight);
						ll_text_more.setLayoutParams(new LinearLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								keyboardHeight));
						v_seize.setLayoutParams(new LinearLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								keyboardHeight));
					}
					
					// An open keyboard means the emoji and "more" panels are no longer showing, so
					// their buttons are deselected.
					iv_text_emoji.setSelected(false);
					iv_text_more.setSelected(false);
					if(isShowKeyboardTop){
						
						rl_top_keyboard.setVisibility(View.VISIBLE);
						if(isShowHelp){
							helpView.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									isShowHelp=false;
								}
							}, 500);
							
							// Places the overlay 20dp below the bottom bar's top in window
							// coordinates, minus the keyboard height and the status bar.
							int[] pointerX=new int[2];
							ll_bottom_view.getLocationInWindow(pointerX);
							helpView.setPadding(0, pointerX[1]-heightDiff+DensityUtil.dip2px(mContext, 20)-ViewUtil.getStatusBarHeight(mContext), 0, 0);
							helpView.setVisibility(View.VISIBLE);
						}
						richText.getFocusHeight();
					}else{
						rl_top_keyboard.setVisibility(View.GONE);
					}
					
					// Shows the spacer and hides the other panels, keeping the area under the
					// toolbar at keyboard height.
					setBottomLayout(v_seize);
				}else{
					// Keyboard closed: the spacer and both style popups are hidden and their
					// buttons deselected.
					v_seize.setVisibility(View.GONE);
					iv_text_style.setSelected(false);
					if(textPopView!=null){
						textPopView.setVisibility(View.GONE);
					}
					iv_text_color.setSelected(false);
					if(colorPopView!=null){
						colorPopView.setVisibility(View.GONE);
					}
					
				}
			}
		});
		topView = findViewById(R.id.top_view);
		((TextView) topView.findViewById(R.id.tv_top_left))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Exit();
					}
				});
		((TextView) topView.findViewById(R.id.top_right))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						richText.getPreviewHtml();
					}
				});
		top_save=((TextView) topView.findViewById(R.id.top_save));
		top_save.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Publish save: the progress dialog shows while the editor produces its
						// HTML. The editor is hidden until initEnd makes it visible again after
						// the reload that follows the save.
						if (pd != null && !pd.isShowing()) {
							pd = pd.show(mContext, "正在保存编辑内容...", true, null);
							pd.setCanceledOnTouchOutside(false);
						}
						isSaving=true;
						isPublish=true;
						richText.setVisibility(View.INVISIBLE);
						richText.getSaveHtml();
						
					}
				});
		isv=(InnerScrollView) findViewById(R.id.isv);
		richText = (ArticleEditor) findViewById(R.id.articleEditor);
		// Binds the editor to this book; onHtmlSave and the upload paths use the same bookId for
		// file paths and uploads.
		richText.initAttr(mContext, entity.bookId);
		
		minHeight=screen[1]-DensityUtil.dip2px(mContext, 98)-ViewUtil.getStatusBarHeight(mContext);
		richText.setEditListenet(new ArticleEditor.EditListener() {
			// Fires when the editor finishes loading. It shows the editor, passes in the stored
			// title HTML and name, and closes any load or save progress dialog.
			@Override
			public void initEnd() {
				richText.setVisibility(View.VISIBLE);
				richText.innerTitle(entity.titleHtml , entity.articleName);
				if(pd!=null&&pd.isShowing()){
					pd.dismiss();
				}
			}
			
			// top2 is the content height and top is the caret position, both in dp as strings. The
			// editor is made at least minHeight tall, plus 200dp while the add-picture dialog is
			// open. The view then scrolls so the caret sits between the top toolbar and the bottom
			// bar.
			@Override
			public void selectionHeight(final String top,final String top2) {
				richText.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							int height0 =  DensityUtil.dip2px(mContext,Float.parseFloat(top2));
							if(height0<minHeight){
								height0=minHeight;
							}
							if(addAlert!=null&&addAlert.isShowing()){
								height0+=DensityUtil.dip2px(mContext, 200);
							}
								ViewGroup.LayoutParams lp = richText.getLayoutParams();
								// Layout params are set only on a real change, because
								// setLayoutParams requests a new layout pass.
								if(lp.height!=height0){
									lp.height=height0;
									richText.setLayoutParams(lp);
								}
							
							int dip2px = DensityUtil.dip2px(mContext,Float.parseFloat(top));
							// A negative position means there is no caret to follow, so no
							// scrolling is done.
							if(dip2px<0){
								return;
							}
							int[] pointerX=new int[2];
							ll_bottom_view.getLocationInWindow(pointerX);
							// Caret y on screen: the caret's content offset minus the scroll, plus
							// the 98dp toolbars and the status bar. A negative value after
							// removing those offsets means the caret is above the visible area, so
							// the view scrolls up by that amount.
							int height = dip2px-isv.getScrollY()+DensityUtil.dip2px(mContext, 98)+ViewUtil.getStatusBarHeight(mContext);
							if(height-DensityUtil.dip2px(mContext, 98)-ViewUtil.getStatusBarHeight(mContext)<0){
								isv.smoothScrollBy(0, height-DensityUtil.dip2px(mContext, 98)-ViewUtil.getStatusBarHeight(mContext));
							}
							
							// Amount by which the caret, plus a 36dp line, passes the top of the
							// bottom bar. For example, a caret at 1366px with the bar at 1200px at
							// density 3 gives 1366+108-1200 = 274, so the view scrolls down 274px.
							int scroll=height+DensityUtil.dip2px(mContext, 36)-pointerX[1];
							Logger.e("文本滚动", scroll+"");
							if(scroll>0){
								isv.smoothScrollBy(0, scroll);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
			}
			// Shows the top keyboard toolbar when the editor reports a selection. Hiding it also
			// closes any bottom panel.
			@Override
			public void onSelectChange(boolean show) {
				isShowKeyboardTop=show;
				if(show){
					rl_top_keyboard.setVisibility(View.VISIBLE);
				}else{
					rl_top_keyboard.setVisibility(View.GONE);
					hideBottomLayout();
				}
			}
			
			// Scrolls to an absolute content position given in dp; a negative value is ignored.
			@Override
			public void scrolltoPosition(final String top) {
				int dip2px = DensityUtil.dip2px(mContext,Float.parseFloat(top));
				if(dip2px<0){
					return;
				}
				isv.smoothScrollTo(0, dip2px);
			}
			
			// Stores the mask element's id and src and opens the chooser with type 2. The 122
			// result either takes a new photo (request 80) or edits the current one (request 66),
			// and both update the mask through tempId.
			@Override
			public void onMaskClick(String id, String src, int width, int height,
					int top, int left) {
				tempTag = id;
				tempSrc = src;
				Intent intent = new Intent();
				intent.setClass(AddArticleActivity.this, BottomLinkActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 122);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
			}
			
			// Replaces an image with a fresh single-camera photo. The 89 result gives "coverPage",
			// which updateImageView applies to tempId.
			@Override
			public void onImageReplace(String id, String src) {
				if(!clickAble){
					return;
				}
				tempId=id;
				clickAble=false;
				Intent intent=new Intent(AddArticleActivity.this, SingleCameraActivity.class);
				intent.putExtra("aspect", false);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 89);
			}
			@Override
			public void onImageEdit(String id, String src) {
				if(!clickAble){
					return;
				}
				tempId = id;
				try {
					if (src.startsWith("file://")) {

						File file = new File(URI.create(src));
						if (!file.exists()) {
							DialogUtil.showToast(mContext, "文件不存在，请重新添加");
							return;
						} else {
							try {
								clickAble=false;
								Intent intent = new Intent(
										AddArticleActivity.this,
										ImageEditorNewActivity.class);
								intent.putExtra("LEFT_TITLE", "返回");
								intent.putExtra("imagePath", file.getAbsolutePath());
								startActivityForResult(intent, 90);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return;
					} else {
						String imgName = ToolsUtil.getFileName(src);

						File imageFile = new File(ToolsUtil.COVER_IMAGE, imgName);
						// A zero-length cached file counts as missing, so the image is downloaded
						// again.
						if (imageFile == null || !imageFile.exists()
								|| imageFile.length() <= 0) {
							pd = pd.show(mContext, "图片加载中，请稍后...", true, null);

							ToolsUtil.downLoadImage(downloader, src,
									new DownLoadListener() {

										@Override
										public void onSucess(String filePath) {
											
											try {
												pd.dismiss();
												File imageFile = new File(
														filePath);
												if (imageFile == null
														|| !imageFile.exists()
														|| imageFile.length() <= 0) {
													return;
												}
												clickAble=false;
												Intent intent = new Intent(
														AddArticleActivity.this,
														ImageEditorNewActivity.class);
												intent.putExtra("LEFT_TITLE", "返回");
												intent.putExtra("imagePath", imageFile
														.getAbsolutePath());
												startActivityForResult(intent, 90);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFail(String err) {

											try {
												pd.dismiss();
												DialogUtil.showToast(mContext, err);
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									});
							return;
						} else {
							clickAble=false;
							Intent intent = new Intent(AddArticleActivity.this,
									ImageEditorNewActivity.class);
							intent.putExtra("LEFT_TITLE", "返回");
							intent.putExtra("imagePath", imageFile.getAbsolutePath());
							startActivityForResult(intent, 90);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			// Like the mask menu, but the 112 result replaces the image by camera (request 89) or
			// edits it (request 90).
			@Override
			public void onImageModify(String id, String src) {
				tempTag = id;
				tempSrc = src;
				Intent intent = new Intent();
				intent.setClass(AddArticleActivity.this, BottomLinkActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 112);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
			}
			
			// Only one link dialog can be open at a time. The confirmed link is applied to
			// tempTagId on the editor's thread before the dialog is closed.
			@Override
			public void onHrefClick(String id,String url,String title) {
				tempTagId = id;
				
				if (alert == null || !alert.isShowing()){
					
					alert = DialogUtil.showLink(AddArticleActivity.this,
						"修改网址链接", new LinkListener() {
							
							@Override
							public void onSure(final String url,final String title) {
								richText.post(new Runnable() {
									
									@Override
									public void run() {
										richText.updateLink(tempTagId, url, title);
										alert.dismiss();
									}
								});
								
							}
						}, url, title, new OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								
							}
						});
				}
				
				
			}

			// Paste content can arrive off the main thread, so the progress dialog is closed and
			// the HTML inserted on the UI thread.
			@Override
			public void getPasteContent(final String copyData) {
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(pd!=null){
							pd.dismiss();
						}
						richText.addHTML(copyData);
					}
				});
				
				
			}

			// Starts the paste progress dialog. With len 0 the data is inserted at once; otherwise
			// insertion and dismissal wait for getPasteContent.
			@Override
			public void getPasteStart(final String copyData, final int len) {
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在导入剪切板内容...", true, null);
				}
				if(len==0){
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(pd!=null){
								pd.dismiss();
							}
							richText.addHTML(copyData);
						}
					});
				}
				
			}

			// Builds the preview page. A title block containing the current et_title text is
			// placed in front of the inner HTML of the body's first element, and the result
			// replaces the first match of that inner HTML in the full page. For example, the title
			// "Trip" adds <p class="ArtH1">Trip</p> before that content.
			@Override
			public void onHtmlGet(final String html) {
				
					final String title = et_title.getText().toString()
							.trim();
					
					// The body must have at least one child element, because child(0) throws
					// otherwise.
					Document document = Jsoup.parse(html);
					Element element = document.body().child(0);
					String string = element.html();
					String replaceOld="<div class=\"M-ChapTitle-Temp M-ChapTitle-Temp0\">\n"
		  	  						+"  <div class=\"M-ChapTitle-Inner\">\n"
		  	  						+"    <p class=\"ArtH1\" >"+title+"</p>\n"
		  	  						+"  </div>\n"
		  	  						+"</div>";
					String newElm=replaceOld+string;
					// Pattern.quote and Matcher.quoteReplacement stop regex characters and "$" in
					// the article text from being read as pattern syntax or group references.
					String data = html.replaceFirst(Pattern.quote(string), Matcher.quoteReplacement(newElm));
							Intent intent = new Intent(
									AddArticleActivity.this,
									PreViewHtmlActivityNew.class);
							intent.putExtra("title", "预览");
							intent.putExtra("data", data);
							intent.putExtra("LEFT_TITLE", "返回");
							startActivity(intent);
						
			}
			// Receives the saved HTML with its name, summary and media lists, each list separated
			// by ";". The HTML is always written to EDITOR_BOOKS/<bookId>/article.html first, and
			// the entity's filePath points to that file.
			@Override
			public void onHtmlSave(final String dataStr,final String articlename, final String imageList,
					final String audioList, final String videoList,
					final String summary,final String titleHtml) {
			
				File fole = new File(ToolsUtil.EDITOR_BOOKS + entity.bookId);

				if (!fole.exists()) {
					fole.mkdirs();
				}
				
				ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS
						+ entity.bookId, "article.html", dataStr);
				final String filepath = ToolsUtil.EDITOR_BOOKS
						+ entity.bookId + "/" + "article.html";
				entity.filePath = filepath;
				
				// A publish with no name and no media is rejected. The file was already written
				// above, and the editor reloads from it.
				if (isPublish&&TextUtils.isEmpty(articlename)
						&&TextUtils.isEmpty(imageList)
						&&TextUtils.isEmpty(audioList)
						&&TextUtils.isEmpty(videoList)) {
					isSaving=false;
					DialogUtil.showToast(mContext, "请先填写内容");
					richText.loadLocalUrl(mContext, entity);
				}else{
					entity.titleHtml=titleHtml;
					// Removes the two-character text sequences "/n" and "/r", not line-break
					// characters.
					String tempSummary=summary.replace("/n", "").replace("/r", "");
					String realname = "";
					// The name comes from the summary first, then the title text (the page's, else
					// the one typed in et_title) cut to 15 characters, then the user's masked name
					// followed by "发布的图文". For example, a 20-character title keeps its first 15 characters.
					String title = TextUtils.isEmpty(articlename) ? et_title.getText().toString().trim() : articlename;
					if(!TextUtils.isEmpty(tempSummary)){
						realname  = tempSummary;
					}else if (!TextUtils.isEmpty(title)) {
						if (title.length() > 15) {
							realname = title.substring(0, 15);
						} else {
							realname = title;
						}
					}
					
					// When neither summary nor title gives a name, the user's masked name is used.
					if (TextUtils.isEmpty(realname)) {
						String name = SharedUtil.getUserNameHideMoblie(mContext,
								null, true);
						entity.articleName = name + "发布的图文";
					} else {
						entity.articleName = realname;
					}
					
					// The entity is stamped and stored locally under the user id before any upload
					// starts, so a failed upload still leaves the draft listed.
					entity.curTime = System.currentTimeMillis();
					SharedUtil.addLocalArticle(mContext, entity,
							SharedUtil.getUserId(mContext));

					// A publish uploads now. An auto-save without exit (isExsit false) only
					// reloads the editor. An exit returns the entity to the caller, finishes, and
					// still starts the upload, whose reply doResult handles on the non-publish
					// path.
					if (isPublish) {
						uploadMedia(dataStr, imageList,
								audioList, videoList, entity.articleName,
								filepath);
					} else {
						
						if(!isExsit){
							Logger.e("图文", "切换到后台，自动保存草稿");
							richText.loadLocalUrl(mContext, entity);
						}else{
						isSaving=false;
						Intent intent=new Intent();
						intent.putExtra("article", entity);
						mContext.setResult(Activity.RESULT_OK,intent);
						TaskManagerFactory.clearDownload();
						mContext.finish();
						
						uploadMedia(dataStr, imageList,
								audioList, videoList, entity.articleName,
								filepath);
						}
					}
				
				}
			}

			// Shows the editor's error and closes any progress dialog, on the UI thread.
			@Override
			public void loadError(final String err) {
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DialogUtil.showToast(mContext, err);
						if(pd!=null&&pd.isShowing()){
							pd.dismiss();
						}
					}
				});
			}

			// Undo and redo, disabled in initBottomTools, follow the editor's history state.
			@Override
			public void checkMutation(boolean canUndo, boolean canRedo) {
				iv_undo.setEnabled(canUndo);
				iv_redo.setEnabled(canRedo);
			}
			// Scrolls after a drag selection ends. Moving up keeps the top edge 50dp below the
			// viewport top. Moving down keeps the bottom edge inside minHeight: with scrollY 500,
			// bottom 2200 and minHeight 1554, 2200 > 2054, so the view scrolls to 646.
			@Override
			public void onSlideEnd(final int top,final int bottom,final boolean up) {
				Logger.e(up + "", top + "/" + bottom+","+isv.getScrollY());
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (up) {
							if ((top - DensityUtil.dip2px(mContext,
									50)) < isv
									.getScrollY()) {
								isv.smoothScrollTo(
										0,
										top
												- DensityUtil.dip2px(
														mContext, 50));
							}
						} else {
							if (bottom > isv.getScrollY()
									+ minHeight) {
								isv.smoothScrollTo(0,
										bottom - minHeight);
							}
						}
					}
				});
				
			}
			
			// Opens the title background chooser; the 121 result passes "titleHtml" to
			// updateTitle.
			@Override
			public void selectTitle() {
				Intent intent=new Intent(mContext, TitleBgChooseActivity.class);
			    startActivityForResult(intent, 121);
			}
			
			@Override
			public void onBottomClick() {
				hideBottomLayout();
			}
			// Mirrors the editor's style at the caret into the popups. The icons exist only once
			// initTextPopView or initColorPopView has run, hence the null checks. Each tag is set
			// along with the selection state because the click handlers read the tag as the
			// current state.
			@Override
			public void checkStyle(int pos, int align, boolean bold, boolean italic,
					int underline, int color) {
				if(textPopView!=null){
					// pos 0 is body text and 1 to 3 the heading levels; at most one heading icon
					// is selected.
					switch (pos) {
					case 0:
						tv_style_title1.setSelected(false);
						tv_style_title1.setTag(false);
						tv_style_title2.setSelected(false);
						tv_style_title2.setTag(false);
						tv_style_title3.setSelected(false);
						tv_style_title3.setTag(false);
						break;
					case 1:
						tv_style_title1.setSelected(true);
						tv_style_title1.setTag(true);
						tv_style_title2.setSelected(false);
						tv_style_title2.setTag(false);
						tv_style_title3.setSelected(false);
						tv_style_title3.setTag(false);
						break;
					case 2:
						tv_style_title1.setSelected(false);
						tv_style_title1.setTag(false);
						tv_style_title2.setSelected(true);
						tv_style_title2.setTag(true);
						tv_style_title3.setSelected(false);
						tv_style_title3.setTag(false);
						break;
					case 3:
						tv_style_title1.setSelected(false);
						tv_style_title1.setTag(false);
						tv_style_title2.setSelected(false);
						tv_style_title2.setTag(false);
						tv_style_title3.setSelected(true);
						tv_style_title3.setTag(true);
						
						break;

					}
					
					// Editor align codes 1, 2 and 3 map to the tags -1, 0 and 1 that the align
					// button cycles through.
					switch (align) {
					case 1:
						iv_style_align.setTag(-1);
						iv_style_align.setImageResource(R.drawable.tv_style_align_left);
						break;
					case 2:
						iv_style_align.setTag(0);
						iv_style_align.setImageResource(R.drawable.tv_style_align_center);
						break;
					case 3:
						iv_style_align.setTag(1);
						iv_style_align.setImageResource(R.drawable.tv_style_align_right);
						break;

					}
					
					if(bold){
						tv_style_bold.setSelected(true);
						tv_style_bold.setTag(true);
					}else {
						tv_style_bold.setSelected(false);
						tv_style_bold.setTag(false);
					}
					if(italic){
						tv_style_italic.setSelected(true);
						tv_style_italic.setTag(true);
					}else {
						tv_style_italic.setSelected(false);
						tv_style_italic.setTag(false);
					}
					
					// 1 is underline and 2 the other decoration. They exclude each other, as in
					// the click handler; 0 clears both.
					switch (underline) {
					case 1:
						tv_style_underline.setSelected(true);
						tv_style_underline.setTag(true);
						tv_style_decoration.setSelected(false);
						tv_style_decoration.setTag(false);
						break;
					case 2:
						tv_style_underline.setSelected(false);
						tv_style_underline.setTag(false);
						tv_style_decoration.setSelected(true);
						tv_style_decoration.setTag(true);
						break;
					case 0:
						tv_style_underline.setSelected(false);
						tv_style_underline.setTag(false);
						tv_style_decoration.setSelected(false);
						tv_style_decoration.setTag(false);
						break;

					}
				}
				
				// RadioGroup.check notifies the checked-change listener when the id changes, so
				// mirroring a color here also sends setFontColor back to the editor.
				if(colorPopView!=null){
					//1:黑2:灰3:红4:黄5:绿6:蓝7:紫
					switch (color) {
					case 1:
						ll_text_style_color.check(R.id.rb_text_color_black);
						break;
					case 2:
						ll_text_style_color.check(R.id.rb_text_color_grey);
						break;
					case 3:
						ll_text_style_color.check(R.id.rb_text_color_red);
						break;
					case 4:
						ll_text_style_color.check(R.id.rb_text_color_yellow);
						break;
					case 5:
						ll_text_style_color.check(R.id.rb_text_color_green);
						break;
					case 6:
						ll_text_style_color.check(R.id.rb_text_color_blue);
						break;
					case 7:
						ll_text_style_color.check(R.id.rb_text_color_purple);
						break;

					}
				}
				
			}
		});
		
		// Must run before ll_quote is used, because it assigns ll_quote and the toolbar views the
		// layout listener touches.
		initBottomTools();
		ll_quote.setVisibility(View.GONE);
		// helpView is assigned after the layout listener that reads it was registered; that
		// listener runs only on later layout passes.
		helpView = findViewById(R.id.iv_help_view);
		helpView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				helpView.setVisibility(View.GONE);
			}
		});
		// The article starts from the template when filePath is empty, or when the file is missing
		// and there is no url. A missing file that has a url goes to loadLocalUrl instead.
		boolean isNewObb=TextUtils.isEmpty(entity.filePath);
		if(isNewObb||!new File(entity.filePath).exists()){
			if(TextUtils.isEmpty(entity.url)){
				isNewObb=true;
			}
		}
		if(isNewObb){
			
			// New articles load the bundled HTML template from assets.
			String newString = ToolsUtil.readAsset(mContext.getResources().getAssets(), "books/articlemuban.html");
			richText.loadUrlBase(mContext, newString);
			// The add-picture dialog opens on the first layout pass after the template loads. The
			// listener stays registered, but the addAlert null check means it shows only once.
			richText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					if(addAlert==null){
						addAlert=new AddPicDialog(mContext, new ActivityCallback() {

							@Override
							public void imageChange(MediaEntity entity) {
								// Checking an image inserts it at one third of the screen height,
								// converted to dp; unchecking removes it from the editor.
								if (entity.ischoose) {
									richText
											.insertImage(
													entity,
													DensityUtil
															.px2dip(
																	mContext,
																	screen[1] / 3));
								} else {
									richText.deleteImage(entity);
								}
							}

							// After choosing, the local images are uploaded and the help overlay
							// is armed. 200ms later the keyboard opens and the editor scrolls to
							// the end, so the next keyboard layout pass shows the help.
							@Override
							public void chooseEnd(ArrayList<MediaEntity> list) {
								richText.uploadLocalImage(list);
								isShowHelp=true;
								hideBottomLayout();
								richText.postDelayed(new Runnable() {
									@Override
									public void run() {
										ToolsUtil.showSoftKeyboard(
												mContext, richText);
										richText.scrollToBottom();
									}
								}, 200);
							}
						});
						addAlert.show();
					}
				}
			});
		}else{
			
			// Existing articles load from their saved file; initEnd or loadError closes this
			// dialog.
			pd=pd.show(mContext, "正在玩命加载...", true, null);
			richText.loadLocalUrl(mContext, entity);
		}
		
		et_title =  (EditText)findViewById(R.id.et_title);
		// Typing in the title hides the editor's top keyboard toolbar the next time the keyboard
		// opens.
		et_title.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					isShowKeyboardTop=false;
				}
			}
		});
		et_title.addTextChangedListener(new TextWatcher() {
			
			// Keeps the title on one line by removing "\n". setText runs this watcher again, but
			// the second pass finds no change and stops. entity.articleName follows the trimmed
			// text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					String tempString = s.toString().replaceAll("\n", "");
					if (!tempString.equals(et_title.getText().toString())) {
						et_title.setText(tempString);
						et_title.setSelection(tempString.length());
					}
				}
				entity.articleName=et_title.getText().toString().trim();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Setting the stored name runs the watcher, which writes the same trimmed name back to the
		// entity.
		if (!TextUtils.isEmpty(entity.articleName)) {
			et_title.setText(entity.articleName);
		}
		// Delayed 200ms so the login check runs after the first layout.
		richText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ToolsUtil.checkTourist(mContext, "需要登录才可以发布图文！");
			}
		}, 200);
	}
	
	/**
	 * Finds and wires the toolbar. The panels under it (spacer, face view, "more" panel) are
	 * siblings that setBottomLayout shows one at a time.
	 */
	private void initBottomTools() {
		
		ll_bottom_view=findViewById(R.id.ll_bottom_view);
		v_seize=findViewById(R.id.v_seize);
		rl_top_keyboard=findViewById(R.id.rl_top_keyboard);
		iv_undo=(ImageView)findViewById(R.id.iv_undo);
		// Stays disabled until the editor's checkMutation reports history.
		iv_undo.setEnabled(false);
		iv_undo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				richText.undo();	
			}
		});
		iv_redo=(ImageView)findViewById(R.id.iv_redo);
		iv_redo.setEnabled(false);
		iv_redo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				richText.redo();
			}
		});
		ll_quote=findViewById(R.id.ll_quote);
		ll_quote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, AddQuoteActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 120);
			}
		});
		
		// Returns to plain typing: the keyboard, top toolbar and bottom panels are closed.
		iv_text_input=(ImageView)findViewById(R.id.iv_text_input);
		iv_text_input.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setImageSelect(iv_text_input);
				ToolsUtil.hideSoftKeyboard(mContext, richText);
				rl_top_keyboard.setVisibility(View.GONE);
				hideBottomLayout();
				
			}
		});
		iv_text_style=(ImageView)findViewById(R.id.iv_text_style);
		iv_text_style.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// First tap opens the keyboard with the spacer and shows the style popup. A second
				// tap closes the popup only if it is visible, leaving the button selected
				// otherwise.
				if(!iv_text_style.isSelected()){
					setBottomLayout(v_seize);
					setImageSelect(iv_text_style);
					ToolsUtil.showSoftKeyboard(mContext, richText);
					initTextPopView(iv_text_style);
				}else{
					if(textPopView!=null&&textPopView.getVisibility()==View.VISIBLE){
						iv_text_style.setSelected(false);
						textPopView.setVisibility(View.GONE);
					}
				}
			}
		});
		iv_text_color=(ImageView)findViewById(R.id.iv_text_color);
		iv_text_color.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same toggle as the style button, for the color popup.
				if(!iv_text_color.isSelected()){
					setBottomLayout(v_seize);
					setImageSelect(iv_text_color);
					ToolsUtil.showSoftKeyboard(mContext, richText);
					initColorPopView(iv_text_color);
				}else{
					if(colorPopView!=null&&colorPopView.getVisibility()==View.VISIBLE){
						iv_text_color.setSelected(false);
						colorPopView.setVisibility(View.GONE);
					}
				}
			}

			
		});
		
		iv_text_emoji=(ImageView)findViewById(R.id.iv_text_emoji);
		iv_text_emoji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the keyboard for the emoji panel, which is sized to keyboardHeight. A
				// second tap swaps back to the keyboard.
				if(!iv_text_emoji.isSelected()){
					setImageSelect(iv_text_emoji);
					setBottomLayout(faceView);
					ToolsUtil.hideSoftKeyboard(mContext, richText);
				}else{
					setImageSelect(iv_text_input);
					setBottomLayout(v_seize);
					ToolsUtil.showSoftKeyboard(mContext, richText);
				}
			}
		});
		iv_text_iamge=(ImageView)findViewById(R.id.iv_text_iamge);
		iv_text_iamge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records whether the keyboard was open, so a cancelled 87 result can reopen it.
				// mediaTooMuch is sent when the editor holds more than 30 media items.
				Rect r = new Rect();
				mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);	//获取当前页面窗口的显示范围
				int screenHeight = mContext.getWindow().getDecorView().getRootView().getHeight();
				int   heightDiff = screenHeight - r.bottom; 	//计算键盘的高度 
				isShowKeyboard = heightDiff>200;
				Intent intent = new Intent();
				intent.setClass(AddArticleActivity.this, BottomLinkActivity.class);
				intent.putExtra("mediaTooMuch", richText.mediaCount>30);
				intent.putExtra("type", 1);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 87);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
			}
		});
		
		// Layout templates are picked in PlateModeActivity; the 61 result passes the list to
		// insertMode.
		iv_plate_mode=(ImageView)findViewById(R.id.iv_plate_mode);
		iv_plate_mode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, PlateModeActivity.class);
				
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent,61);
			}
		});
		
		iv_text_more=(ImageView)findViewById(R.id.iv_text_more);
		iv_text_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!iv_text_more.isSelected()){
					setImageSelect(iv_text_more);
					setBottomLayout(ll_text_more);
					ToolsUtil
							.hideSoftKeyboard(mContext, richText);
				}else{
					setImageSelect(iv_text_input);
					setBottomLayout(v_seize);
					ToolsUtil
					.showSoftKeyboard(mContext, richText);
				}
			}
		});
		
		
		
		
		faceView=(FaceView)findViewById(R.id.ll_face_contain);
		faceView.init(new ItemCLickListener() {

			@Override
			public void onEmojiClick(View v, String text) {
				// The "delete_expression" key deletes the previous expression; any other key is
				// inserted in brackets, so "smile" becomes "[smile]".
				if(!"delete_expression".equals(text)){
					richText.addEmoji("["+text+"]");
				}else{
					richText.deleteExpression();
				}
			}

			@Override
			public void onSymbolClick(View v, String text) {
				if(!"delete_expression".equals(text)){
					richText.addSymbol("["+text+"]");
				}else{
					richText.deleteExpression();
				}
				
			}

			@Override
			public void onGifClick(View v, AnimationEntity entity) {
				// A single GIF is wrapped in a list because insertAnimate takes a list, as for the
				// 62 result.
				try {
					ArrayList<AnimationEntity> list=new ArrayList<AnimationEntity>();
					
					list.add(entity);
					richText.insertAnimate(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		ll_text_more=findViewById(R.id.ll_text_more);
		findViewById(R.id.rl_audio).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recording needs external storage. The 46 result inserts the returned MediaData.
				if(!ToolsUtil.ExistSDCard()){
					DialogUtil.showToast(mContext, "SD卡不存在，不能录音");
					return;
				}
				Intent intent = new Intent(mContext,
						AudioRecorderActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 46);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
			}
		});
		findViewById(R.id.rl_link).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces the alert field so onDestroy can close this dialog too.
				alert = DialogUtil.showLink(AddArticleActivity.this, "插入网址链接",
						new LinkListener() {

							@Override
							public void onSure(String url, String title) {
								richText.addLink(url,title);
								alert.dismiss();
								setImageSelect(iv_text_input);
							}

						}, "", "", new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

							}
						});

			}
		});
		
		
	}

	/**
	 * Builds the color popup once, on first use, then shows it and hides the text popup so only
	 * one popup is open.
	 */
	private void initColorPopView(ImageView target){
		try {
			if (colorPopView==null) {
				colorPopView = (View) findViewById(R.id.ll_color_window);
				ll_text_style_color=(RadioGroup) colorPopView.findViewById(R.id.ll_text_style_color);
				ll_text_style_color.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						colorPopView.setVisibility(View.GONE);
						colorPopView.setVisibility(View.VISIBLE);
						richText.setFontColor(checkedId);
					}
				});
				// Integer division runs first: a 121px icon gives 60*5 = 300px, minus 100dp, as
				// the popup's left margin.
				int pointerLeft = target.getWidth()/2*5
						- DensityUtil.dip2px(mContext, 100);
				RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) colorPopView
						.getLayoutParams();
				relParams.leftMargin = pointerLeft;
				colorPopView.setLayoutParams(relParams);
			}
			
			colorPopView.setVisibility(View.VISIBLE);
			if(textPopView!=null){
				textPopView.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void initTextPopView(ImageView target){
		try {
			if (textPopView==null) {
				textPopView = (View) findViewById(R.id.ll_text_window);
				tv_style_bold=(ImageView)textPopView.findViewById(R.id.tv_style_bold);
				// Each tag starts as false because the handlers unbox it as a boolean, and a null
				// tag would throw.
				tv_style_bold.setTag(false);
				tv_style_italic=(ImageView)textPopView.findViewById(R.id.tv_style_italic);
				tv_style_italic.setTag(false);
				tv_style_decoration=(ImageView)textPopView.findViewById(R.id.tv_style_decoration);
				tv_style_decoration.setTag(false);
				tv_style_underline=(ImageView)textPopView.findViewById(R.id.tv_style_underline);
				tv_style_underline.setTag(false);
				View.OnClickListener styleClickLisneter=new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utility.avoidViolentOperation(mContext, v, 500);
						switch(v.getId()){
						case R.id.tv_style_bold:
							if((boolean)tv_style_bold.getTag()){
								tv_style_bold.setTag(false);
								tv_style_bold.setSelected(false);
							}else{
								tv_style_bold.setTag(true);
								tv_style_bold.setSelected(true);
							}
							richText.setFontBold((boolean)tv_style_bold.getTag());
							break;
						case R.id.tv_style_italic:
							if((boolean)tv_style_italic.getTag()){
								tv_style_italic.setTag(false);
								tv_style_italic.setSelected(false);
							}else{
								tv_style_italic.setTag(true);
								tv_style_italic.setSelected(true);
							}
							richText.setFontItalic((boolean)tv_style_italic.getTag());
							break;
						// Strike decoration and underline exclude each other: turning one on turns
						// the other off and tells the editor before the new state is applied.
						case R.id.tv_style_decoration:
							if((boolean)tv_style_decoration.getTag()){
								tv_style_decoration.setTag(false);
								tv_style_decoration.setSelected(false);
							}else{
								tv_style_decoration.setTag(true);
								tv_style_decoration.setSelected(true);
								if((boolean)tv_style_underline.getTag()){
									tv_style_underline.setTag(false);
									tv_style_underline.setSelected(false);
									richText.setFontUnderLine((boolean)tv_style_underline.getTag());
								}
							}
							richText.setFontDecoration((boolean)tv_style_decoration.getTag());
							break;
						case R.id.tv_style_underline:
							if((boolean)tv_style_underline.getTag()){
								tv_style_underline.setTag(false);
								tv_style_underline.setSelected(false);
							}else{
								tv_style_underline.setTag(true);
								tv_style_underline.setSelected(true);
								if((boolean)tv_style_decoration.getTag()){
									tv_style_decoration.setTag(false);
									tv_style_decoration.setSelected(false);
									richText.setFontDecoration((boolean)tv_style_decoration.getTag());
								}
							}
							
							richText.setFontUnderLine((boolean)tv_style_underline.getTag());
							break;
						}
					}
				};
				tv_style_bold.setOnClickListener(styleClickLisneter);
				tv_style_italic.setOnClickListener(styleClickLisneter);
				tv_style_decoration.setOnClickListener(styleClickLisneter);
				tv_style_underline.setOnClickListener(styleClickLisneter);
				
				tv_style_title1=(ImageView)textPopView.findViewById(R.id.tv_style_title1);
				tv_style_title1.setTag(false);
				tv_style_title2=(ImageView)textPopView.findViewById(R.id.tv_style_title2);
				tv_style_title2.setTag(false);
				tv_style_title3=(ImageView)textPopView.findViewById(R.id.tv_style_title3);
				tv_style_title3.setTag(false);
				// Heading levels exclude each other. Tapping the active level returns the
				// paragraph to body text with setParagraphP.
				OnClickListener onclick=new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utility.avoidViolentOperation(mContext, v, 500);
						switch(v.getId()){
						case R.id.tv_style_title1:
							if((boolean)tv_style_title1.getTag()){
								tv_style_title1.setTag(false);
								tv_style_title1.setSelected(false);
								richText.setParagraphP();
							}else{
								tv_style_title1.setTag(true);
								tv_style_title1.setSelected(true);
								tv_style_title2.setTag(false);
								tv_style_title2.setSelected(false);
								tv_style_title3.setTag(false);
								tv_style_title3.setSelected(false);
								richText.setParagraphTitle(1);
							}
							break;
						case R.id.tv_style_title2:
							if((boolean)tv_style_title2.getTag()){
								tv_style_title2.setTag(false);
								tv_style_title2.setSelected(false);
								richText.setParagraphP();
							}else{
								tv_style_title2.setTag(true);
								tv_style_title2.setSelected(true);
								tv_style_title1.setTag(false);
								tv_style_title1.setSelected(false);
								tv_style_title3.setTag(false);
								tv_style_title3.setSelected(false);
								richText.setParagraphTitle(2);
							}
							break;
						case R.id.tv_style_title3:
							if((boolean)tv_style_title3.getTag()){
								tv_style_title3.setTag(false);
								tv_style_title3.setSelected(false);
								richText.setParagraphP();
							}else{
								tv_style_title3.setTag(true);
								tv_style_title3.setSelected(true);
								tv_style_title2.setTag(false);
								tv_style_title2.setSelected(false);
								tv_style_title1.setTag(false);
								tv_style_title1.setSelected(false);
								richText.setParagraphTitle(3);
							}
							break;
						}
					}
				};
				tv_style_title1.setOnClickListener(onclick);
				tv_style_title2.setOnClickListener(onclick);
				tv_style_title3.setOnClickListener(onclick);
				
				iv_style_align=(ImageView)textPopView.findViewById(R.id.iv_style_align);
				// The align tag cycles -1, 0, 1 and back, matching the left, center and right
				// icons passed to setTextAlign.
				iv_style_align.setTag(-1);
				iv_style_align.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utility.avoidViolentOperation(mContext, v, 500);
						if ((int)iv_style_align.getTag()==-1) {
							iv_style_align.setTag(0);
							iv_style_align.setImageResource(R.drawable.tv_style_align_center);
							richText.setTextAlign(0);
						} else if ((int)iv_style_align.getTag()==0) {
							iv_style_align.setTag(1);
							iv_style_align.setImageResource(R.drawable.tv_style_align_right);
							richText.setTextAlign(1);
						} else if ((int)iv_style_align.getTag()==1) {
							iv_style_align.setTag(-1);
							iv_style_align.setImageResource(R.drawable.tv_style_align_left);
							richText.setTextAlign(-1);
						}
					}
				});
				
				
				
				// Left margin is one and a half icon widths (integer division first) minus 55dp.
				int pointerLeft = target.getWidth()/2*3-DensityUtil.dip2px(mContext, 55);
				RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) textPopView
						.getLayoutParams();
				relParams.leftMargin = pointerLeft;
				textPopView.setLayoutParams(relParams);
			}
			textPopView.setVisibility(View.VISIBLE);
			if(colorPopView!=null){
				colorPopView.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Closes open dialogs so none outlive the window, then takes the web view out of its parent
	 * and clears it before destroy.
	 */
	@Override
	protected void onDestroy() {
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
		if (addAlert != null && addAlert.isShowing()) {
			addAlert.dismiss();
		}
		try {
			if (richText != null) {
				ViewGroup parent = (ViewGroup) richText.getParent();
				parent.removeView(richText);
				// The page is emptied and loading stopped before the clients are removed and
				// destroy is called.
				richText.loadUrl("");
				richText.stopLoading();
				richText.setWebChromeClient(null);
				richText.setWebViewClient(null);
				richText.removeAllViews();
				richText.destroy();
				richText = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		Exit();
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	/**
	 * The first call saves through getSaveHtml, and isExsit makes onHtmlSave return the entity and
	 * finish. If a save is already running, such as a second back press, the activity finishes at
	 * once and pending downloads are cleared.
	 */
	private void Exit() {
		isPublish=false;
		isExsit=true;
		if(isSaving){
			TaskManagerFactory.clearDownload();
			finish();
		}else{
			isSaving=true;
			richText.getSaveHtml();
		}
	}
	
	/**
	 * Deselects every ImageView sibling, selects the given one, and closes whichever popup does
	 * not belong to it.
	 */
	private void setImageSelect(ImageView iv_img){
		try {
			ViewGroup parent=(ViewGroup) iv_img.getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				if(parent.getChildAt(i) instanceof ImageView){
					parent.getChildAt(i).setSelected(false);
				}
			}
			iv_img.setSelected(true);
			if(iv_img.getId()!=R.id.iv_text_color){
				if(colorPopView!=null&&colorPopView.getVisibility()==View.VISIBLE){
					colorPopView.setVisibility(View.GONE);
				}
			}
			if(iv_img.getId()!=R.id.iv_text_style){
				if(textPopView!=null&&textPopView.getVisibility()==View.VISIBLE){
					textPopView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Shows one panel and hides its siblings; children that are RelativeLayouts are left as they
	 * are.
	 */
	private void setBottomLayout(View view){
		try {
			ViewGroup parent=(ViewGroup) view.getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (!(parent.getChildAt(i) instanceof RelativeLayout)
						&& view != parent.getChildAt(i)) {
					parent.getChildAt(i).setVisibility(View.GONE);
				}
			}
			view.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Hides every LinearLayout child of the toolbar's parent, which closes all bottom panels.
	 */
	private void hideBottomLayout(){
		try {
			ViewGroup parent=(ViewGroup) rl_top_keyboard.getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				if(parent.getChildAt(i) instanceof LinearLayout){
					parent.getChildAt(i).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The lists arrive as ";"-separated entries. A trailing ";" is trimmed first, so "a;b;"
	 * becomes "a;b". Uploads run on a data task; with no media the page is uploaded directly.
	 */
	private void uploadMedia(String html, String extraimg, String extraAudio,String extraVedio,
			String articlename,String fileName) {
		String imageList = extraimg;
		String audioList = extraAudio;
		String videoList = extraVedio;
		String dataHtml = html;
		
		if(imageList.length()>0&&imageList.endsWith(";")){
			imageList=imageList.substring(0,imageList.length()-1);
		}
		if(audioList.length()>0&&audioList.endsWith(";")){
			audioList=audioList.substring(0,audioList.length()-1);
		}
		if(videoList.length()>0&&videoList.endsWith(";")){
			videoList=videoList.substring(0,videoList.length()-1);
		}
		if (imageList.length() > 0||audioList.length() > 0||videoList.length() > 0) {

			final String[] listI = imageList.split(";");
			final String[] listA = audioList.split(";");
			final String[] listV = videoList.split(";");
			// Runs on a task-manager worker. It uploads each local file, replaces its local path
			// in the HTML with the returned URL, and collects errors instead of stopping.
			TaskManagerFactory.createDataTaskManager().addTask(
					new ITask() {

						@Override
						public void onTaskNumChanged(int taskNum) {
							
						}

						@Override
						public void execute() {
								try {
									boolean err=false;
									String errMsg="内容有误，上传失败";
									String htmlTemp = dataHtml;
									String imageStr="";
									for (int i = 0; i < listI.length; i++) {
										// Spaces are removed from the path used to open the file,
										// but the HTML replacement matches the original entry
										// text.
										String filePath = listI[i].replace(" ", "");
										if (listI[i]
												.indexOf("file://") >= 0) {
											File file = new File(URI.create(filePath));
											if (file.exists()) {
												// Images are scaled to fit 800x800 before upload.
												filePath = ToolsUtil
														.compressImage(mContext,
																file.getAbsolutePath(),
																800, 800);

												byte[] data = ToolsUtil
														.getImageByte(new File(
																filePath));

												String uploadImage = NetUtil
														.uploadBookFile(mContext,
																file.getName(),
																null, data,
																entity.bookId, "",null,null);
												Logger.d("上传文件", uploadImage);
												String[] parserUpload = ParserJson
														.getUploadResult(uploadImage);
												// Result slot 0 is the status: "1" is success with
												// the URL in slot 1, and "0" carries a server
												// message in slot 1.
												if (parserUpload[0].equals("1")) {
													htmlTemp = htmlTemp.replace(listI[i],
															parserUpload[1]);
													boolean tooSmall=false;
													try {
														// Adds the returned width and height as data
														// attributes to the image tag. For example, 300x200
														// is below 320x240, so the image is marked too small
														// and left out of imageStr.
														htmlTemp = htmlTemp.replace("src=\""+parserUpload[1]+"\"", "src=\""+parserUpload[1]+"\" data-width=\""+parserUpload[3]+"\" data-height=\""+parserUpload[4]+"\"");
														tooSmall=Integer.parseInt(parserUpload[3])<320||Integer.parseInt(parserUpload[4])<240;
													} catch (Exception e) {
														e.printStackTrace();
													}
													// images smaller than 320x240 are left out of the image list
													if(!tooSmall){
														imageStr+=parserUpload[1]+",";
													}
													
												}else{
													err=true;
													if(parserUpload[0].equals("0")){
														errMsg=parserUpload[1];
													}else{
														errMsg="图片"+listI[i]+"上传失败,请重试";
													}
												}
											}else{
												err=true;
												errMsg="图片"+listI[i]+"不存在或无法访问";
											}
										}else {
											if (!TextUtils.isEmpty(filePath)) {
												imageStr+=filePath+",";
											}
										}
									}
									for (int i = 0; i < listA.length; i++) {
										if (listA[i]
												.indexOf("file://") >= 0) {
											String filePath = listA[i].replace(" ", "");
											File file = new File(URI.create(filePath));
											if (file.exists()) {

												FileInputStream fis = new FileInputStream(
														file);
												byte[] data = new byte[fis.available()];
												fis.read(data);
												fis.close();
												
												String uploadImage = NetUtil
														.uploadBookFile(mContext,
																file.getName(),
																null, data,
																entity.bookId, "",null,null);
												Logger.d("上传文件", uploadImage);
												String[] parserUpload = ParserJson
														.getUploadResult(uploadImage);
												if (parserUpload[0].equals("1")) {
													htmlTemp = htmlTemp.replace(listA[i],
															parserUpload[1] );
													
												}else{
													err=true;
													if(parserUpload[0].equals("0")){
														errMsg=parserUpload[1];
													}else{
														errMsg="音频"+listA[i]+"上传失败,请重试";
													}
												}
											}else{
												err=true;
												errMsg="音频"+listA[i]+"不存在或无法访问";
											}
										}
									}
									for (int i = 0; i < listV.length; i++) {
										if (listV[i]
												.indexOf("file://") >= 0) {
											String filePath = listV[i].replace(" ", "");
											// A video entry is "path,name": the path part is the
											// file, and the name part is replaced in the HTML by
											// the returned thumbnail URL in slot 2.
											String[] split = filePath.split(",");
											filePath=split[0];
											// This fixed name is kept when the entry has no second
											// part.
											String imgName="d5f6gh2j5y6uik6h";
											try {
												imgName=split[1];
											} catch (Exception e) {
											}
											File file = new File(URI.create(filePath));
											// Kind 1 is MediaStore.Video.Thumbnails.MINI_KIND; the
											// thumbnail is sent as a JPEG with the video.
											final Bitmap bitmap = ThumbnailUtils
													.createVideoThumbnail(file.getAbsolutePath(), 1);
											ByteArrayOutputStream baos=new ByteArrayOutputStream();
											bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
											byte[] imagedata = baos.toByteArray();
											
											// A non-empty compressed copy in COVER_IMAGE is
											// uploaded when present; otherwise the original file
											// is.
											String CompressName=ToolsUtil.COVER_IMAGE+"compress"+ToolsUtil.getFileName(filePath);
											File Compressfile=new File(CompressName);
											if(!Compressfile.exists()||Compressfile.length()<=0){
												Compressfile=file;
											}
											if (Compressfile.exists()) {
												
												FileInputStream fis = new FileInputStream(
														Compressfile);
												byte[] data = new byte[fis.available()];
												fis.read(data);
												fis.close();
												
												String uploadImage = NetUtil
														.uploadBookVedioFile(mContext,
																Compressfile.getName(),
																 data,imagedata, entity.bookId, "");
												Logger.d("上传文件", uploadImage);
												String[] parserUpload = ParserJson
														.getUploadResult(uploadImage);
												if (parserUpload[0].equals("1")) {
													htmlTemp = htmlTemp.replace(filePath,
															parserUpload[1] ).replace(imgName, parserUpload[2]);
												}else{
													err=true;
													if(parserUpload[0].equals("0")){
														errMsg=parserUpload[1];
													}else{
														errMsg="视频"+listV[i]+"上传失败,请重试";
													}
												}
											}else{
												err=true;
												errMsg="视频"+listV[i]+"不存在或无法访问";
											}
										}
									}
									
									

									// The rewritten HTML is written back even on error, so later
									// saves keep the URLs of uploads that worked.
									ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS
											+ entity.bookId, "article.html", htmlTemp);
									if(!err&&htmlTemp.indexOf("file://")<0){
										uploadHtml(fileName,imageStr);
									}else{
										showErr(errMsg);
									}
									
								} catch (Exception e) {
									
									e.printStackTrace();
									showErr("内容有误，上传失败");
								}
						}

						
					});
		}else {
			// No media to upload, so the page goes up with an empty image list.
			uploadHtml(fileName,"");
		}

	}
	
	/**
	 * Errors return on the UI thread. Only a publish shows the message, clears isSaving and
	 * reloads the editor; an exit upload fails silently.
	 */
	private void showErr(final String err) {
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(pd!=null&&pd.isShowing()){
					pd.dismiss();
				}
				if (isPublish) {
					isSaving=false;
					DialogUtil.showToast(mContext, "" + err);
					richText.loadLocalUrl(mContext, entity);
				}
			}
		});
	}
	/**
	 * Stores the image list on the entity and saves it locally, then uploads the saved HTML file
	 * on a worker. The reply goes to doResult.
	 */
	private void uploadHtml(final String filePath,final String imageStr) {
		entity.imageUrls=imageStr;
		SharedUtil.addLocalArticle(mContext, entity,
				SharedUtil.getUserId(mContext));
		TaskManagerFactory.createDataTaskManager().addTask(
				new ITask() {

					@Override
					public void onTaskNumChanged(int taskNum) {
						
					}

					@Override
					public void execute() {
						try {
							File file = new File(filePath);
							if (file.exists()) {
								Logger.d("上传章节文件", file.getAbsolutePath());

								FileInputStream fis = new FileInputStream(file);
								byte[] data = new byte[fis.available()];
								fis.read(data);
								fis.close();
								String xwtags=null;
								long bookModuleId=0;
								
								// The existing server file name, taken from entity.url, is sent
								// with the upload.
								String uploadImage = NetUtil
										.uploadArticleVideoFile(
												mContext,
												entity.articleName,entity.titleHtml,
												ToolsUtil.getFileName(entity.url),
												data, entity.bookId,
												imageStr, null, bookModuleId, xwtags);
								Logger.d("上传图文html", uploadImage);
								String[] parserUpload = ParserJson
										.getUploadResult(uploadImage);
								doResult(parserUpload);

							}
						} catch (Exception e) {
							e.printStackTrace();
							showErr("内容有误，上传失败");
						}
					}

					
				});
	}
	
	/**
	 * Handles the reply on the UI thread. After an exit save, success only updates the entity's
	 * URL and version, stores it and notifies "sc_article_change" observers. After a publish,
	 * success opens ArticlePublish (request 75), failure shows a message, and the editor reloads
	 * in both cases.
	 */
	private void doResult(final String[] result) {
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!isPublish){
					if(result[0].equals("1")){
						if(entity!=null){
							entity.url=result[1];
							entity.version++;
							SharedUtil.addLocalArticle(mContext, entity,
								SharedUtil.getUserId(mContext));
							SharedUtil.addUrlOnline(mContext, entity);
							mContext.getContentResolver().notifyChange(
									MyContentProvider
											.getUri("sc_article_change"),
									null);
						}
					}
				}else{
					if(pd!=null&&pd.isShowing()){
						pd.dismiss();
					}
					isSaving=false;
					// isPublish is cleared only on success, so a failed publish keeps the flags
					// for a retry from the save button.
					if(result[0].equals("1")){
						isPublish=false;
						
						if (entity != null) {
							entity.url=result[1];
							entity.version++;
							SharedUtil.addLocalArticle(mContext, entity,
									SharedUtil
											.getUserId(mContext));
						}
						Intent intent=new Intent(mContext,
								ArticlePublish.class);
						intent.putExtra("LEFT_TITLE", "返回");
						intent.putExtra("bean", entity);
						mContext.startActivityForResult(intent, 75);
						
					}else{
						if(result[0].equals("0")){
							DialogUtil.showResultToast(mContext, result[1], false);
						}else{
							DialogUtil.showResultToast(mContext, "内容上传失败,请稍后重试", false);
						}
					}
					richText.loadLocalUrl(mContext, entity);
				}
			}
		});
	}
	
	
	/**
	 * Logs each key code, then keeps normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.e("onKeyDown", event.getKeyCode()+"");
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Routes child-activity results by request code into the editor. Image replace and edit
	 * results (89, 90, 66, 80) use tempId. Media results (46, 47, 12, 2034) call insertMedia sized
	 * to one third of the screen. Chooser results (87, 88, 112, 122) start the next activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// The image editor returns "imagePath"; the update is posted so it runs on the editor's
		// thread after this call.
		if (requestCode == 90 && resultCode == Activity.RESULT_OK) {

			try {
				String image = data.getStringExtra("imagePath");

				if(image!=null&&tempId!=null){
					richText.post(new Runnable() {

						@Override
						public void run() {
							richText.updateImageView(image,tempId);
						}
					});
				}
				

			} catch (Exception e) {

				e.printStackTrace();
			}

		}  else if (requestCode == 89 && resultCode == Activity.RESULT_OK) {
			
			// The single camera returns the new photo as "coverPage".
			try {
				String image = data.getStringExtra("coverPage");
				if (image != null&&tempId!=null) {
					richText.post(new Runnable() {

						@Override
						public void run() {
							richText.updateImageView(image,tempId);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
			try {
				final WebEntity web=(WebEntity) data.getSerializableExtra("web");
				if(web!=null){
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							richText.insertWeb(web);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}else if (requestCode == 87 && resultCode == Activity.RESULT_OK) {
			// linkType 0 picks images, 1 picks with type 1, and 2 takes a photo after the camera
			// permission is granted (request 12).
			final int type = data.getIntExtra("linkType", 0);
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (type == 0) {
						
						Intent mediaIntent = new Intent(mContext,
								MultipleCameraActivity.class);
						mediaIntent.putExtra("LEFT_TITLE", "返回");
						mediaIntent.putExtra("type", 0);
						mContext.startActivityForResult(mediaIntent, 46);
					} else if (type == 1) {
						Intent mediaIntent = new Intent(mContext,
								MultipleCameraActivity.class);
						mediaIntent.putExtra("LEFT_TITLE", "返回");
						mediaIntent.putExtra("type", 1);
						mContext.startActivityForResult(mediaIntent, 46);
					} else if (type == 2) {
						if(!ToolsUtil.ExistSDCard()){
							DialogUtil.showToast(mContext, "SD卡不存在，不能拍摄");
							return ;
						}
						GPermisson.with(mContext)
								.permisson(GPermisson.GROP_CAMERA.permissions)
								.callback(new PermissionCallback() {
									@Override
									public void onPermissionGranted() {
										Intent cameraIntent = new Intent(mContext, NewCameraActivity.class);
										cameraIntent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivityForResult(cameraIntent, 12);
									}

									@Override
									public void onPermissionReject(ArrayList<String> deniedPermissions, ArrayList<String> rejectPermissions) {
										// An empty denied list shows a short notice; otherwise the
										// user is offered the app settings screen.
										if (deniedPermissions.size() == 0) {
											DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
										} else {
											DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback() {
												@Override
												public void rightClick() {
													GPermisson.startSettingsActivity(mContext);
												}

												@Override
												public void leftClick() {
												}
											});
										}
									}
								}).request();
					}
				}
			});
			
		}else if (requestCode == 87 && resultCode == Activity.RESULT_CANCELED) {
			// The media chooser was cancelled, so the keyboard reopens if it was open when the
			// chooser started.
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(isShowKeyboard){
						isShowKeyboard=false;
						setBottomLayout(v_seize);
						richText.post(new Runnable() {
							
							@Override
							public void run() {
								ToolsUtil.showSoftKeyboard(mContext, richText);
							}
						});
					}
				}
			});
			
		}else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			try {

				// A photo comes as "imagepath" or "pic". It is rotated back by 360 minus the
				// reported degree, saved as JPEG at quality 60 under a timestamped name, and sent
				// to the system crop action (request 2034).
				if(data.hasExtra("imagepath")||data.hasExtra("pic")){
					File pic = null;
				if(data.hasExtra("imagepath")){
					pic = new File(data.getStringExtra("imagepath"));
				}else{
					pic = new File(data.getStringExtra("pic"));
				}
				int degree = data.getIntExtra("degree", 0);
				if (pic.exists()) {
					Options options=new Options();
					options.inJustDecodeBounds=false;
					Bitmap bitmap  = BitmapFactory.decodeFile(pic.getPath(), options);

					if (degree != 0) {

						Matrix m = new Matrix();
						m.setRotate(360 - degree);// 旋转angle度

						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), m, true);// 新生成图片
					}
					// 拍照后要进行裁切
					cameraFile = new File(Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ "ashengcai"
							+ File.separator
							+ System.currentTimeMillis() + ".jpg");
					// Creates the folder on external storage before the file is written.
					cameraFile.getParentFile().mkdirs();
					FileOutputStream outputStream = new FileOutputStream(
							cameraFile);

					try {
						bitmap.compress(CompressFormat.JPEG, 60, outputStream);
						outputStream.flush();
					} finally {
						outputStream.close();
					}
					Intent intent = new Intent("com.android.camera.action.CROP");
					Uri cir = Uri.fromFile(cameraFile);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						cir = FileProvider.getUriForFile(mContext,
								"com.alrovia.fileprovider", cameraFile);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					intent.setDataAndType(cir, "image/*");
					intent.putExtra("crop", "true");

					// The crop output goes to a separate timestamped file; the 2034 result reads
					// it back from uritempFile.
					uritempFile = Uri.parse("file://"
							+ File.separator
							+ Environment.getExternalStorageDirectory()
									.getPath() + File.separator + "ashengcai"
							+ File.separator + System.currentTimeMillis()
							+ "crop.jpg");
					intent.putExtra("output", uritempFile);
					intent.putExtra("outputFormat",
							CompressFormat.JPEG.toString());// 返回格式

					intent.putExtra("LEFT_TITLE", "返回");
					startActivityForResult(intent, 2034);
				}
					
				}
				
				// The camera can also return a recorded video as MediaData, which is inserted
				// directly.
				if(data.hasExtra("videopath")&&data.getSerializableExtra("MediaData")!=null){
					ArrayList<MediaEntity> videoData = (ArrayList<MediaEntity>) data.getSerializableExtra("MediaData");
					if (videoData != null) {
						richText.insertMedia(videoData,
								DensityUtil.px2dip(mContext, screen[1] / 3));
					}
				}
				

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

		}else if (requestCode == 2034 && resultCode == Activity.RESULT_OK) {
			try {
				// The cropped image is inserted as a type 1 media item, and the uncropped photo is
				// deleted.
				String imagepath = ToolsUtil.getImageAbsolutePath(mContext, uritempFile);

				ArrayList<MediaEntity> medias = new ArrayList<MediaEntity>();

				MediaEntity media = new MediaEntity();
				media.type = 1;
				media.filePath = imagepath;

				medias.add(media);

				richText.insertMedia(medias,
						DensityUtil.px2dip(mContext, screen[1] / 3));
				
				if(cameraFile.exists()){
					cameraFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 46 && resultCode == Activity.RESULT_OK) {
			
			// Media picker and audio recorder results share request 46 and insert the returned
			// MediaData.
			if(data.getSerializableExtra("MediaData")!=null){
				ArrayList<MediaEntity> audioData = (ArrayList<MediaEntity>) data.getSerializableExtra("MediaData");
				if (audioData != null) {
					richText.insertMedia(audioData,
							DensityUtil.px2dip(mContext, screen[1] / 3));
				}
			}
			
		}else if (requestCode == 88 && resultCode == Activity.RESULT_OK) {
			// linkType 0 records with the camera after camera and microphone permissions (request
			// 47); 1 picks existing media (request 46).
			final int type = data.getIntExtra("linkType", 0);
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (type == 0) {
						if(!ToolsUtil.ExistSDCard()){
							DialogUtil.showToast(mContext, "SD卡不存在，不能拍摄");
							return ;
						}
						GPermisson.with(mContext)
								.permisson(GPermisson.GROP_CAMERA_MICROPHONE.permissions)
								.callback(new PermissionCallback() {
									@Override
									public void onPermissionGranted() {
										Intent cameraIntent = new Intent(mContext, NewCameraActivity.class);
										cameraIntent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivityForResult(cameraIntent, 47);
									}

									@Override
									public void onPermissionReject(ArrayList<String> deniedPermissions, ArrayList<String> rejectPermissions) {
										if (deniedPermissions.size() == 0) {
											DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
										} else {
											DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback() {
												@Override
												public void rightClick() {
													GPermisson.startSettingsActivity(mContext);
												}

												@Override
												public void leftClick() {
												}
											});
										}
									}
								}).request();
						
					} else if (type == 1) {
						Intent mediaIntent = new Intent(mContext,
								MultipleCameraActivity.class);
						mediaIntent.putExtra("LEFT_TITLE", "返回");
						mediaIntent.putExtra("type", 1);
						mContext.startActivityForResult(mediaIntent, 46);
					} 
				}
			});
			
		}else if (requestCode == 47 && resultCode == Activity.RESULT_OK) {
			
			if(data.getSerializableExtra("MediaData")!=null){
				ArrayList<MediaEntity> videoData = (ArrayList<MediaEntity>) data.getSerializableExtra("MediaData");
				if (videoData != null) {
					richText.insertMedia(videoData,
							DensityUtil.px2dip(mContext, screen[1] / 3));
				}
			}
			
		}else if (requestCode == 62&& resultCode == Activity.RESULT_OK) {
			// Animation lists come back as "dataList".
			ArrayList<AnimationEntity> animationList = (ArrayList<AnimationEntity>) data.getSerializableExtra("dataList");
			if(animationList!=null){
				richText.insertAnimate(animationList);
			}
		}else if (requestCode == 61&& resultCode == Activity.RESULT_OK) {
			// Layout template lists from PlateModeActivity also come back as "dataList".
			ArrayList modeList = (ArrayList) data.getSerializableExtra("dataList");
			if(modeList!=null){
				richText.insertMode(modeList);
			}
		}else if (requestCode == 75&& resultCode == Activity.RESULT_OK) {
			// ArticlePublish's result is passed on to this activity's caller, and the editor
			// closes.
			setResult(resultCode, data);
			finish();
		}else if (requestCode == 66&& resultCode == Activity.RESULT_OK) {
			// The image editor's result for a mask updates the mask, not the image.
			try {
				String image = data.getStringExtra("imagePath");

				if(image!=null&&tempId!=null){
					richText.post(new Runnable() {

						@Override
						public void run() {
							richText.updateMaskView(image,tempId);
						}
					});
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode == 80&& resultCode == Activity.RESULT_OK) {
		
			try {
				String image = data.getStringExtra("coverPage");
				if (image != null&&tempId!=null) {
					richText.post(new Runnable() {

						@Override
						public void run() {
							richText.updateMaskView(image,tempId);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}else if (requestCode == 122 && resultCode == Activity.RESULT_OK) {
			
			// Mask menu choice: 0 takes a new photo (request 80), 1 edits the current image
			// (request 66). Both copy tempTag into tempId for the result.
			final int type = data.getIntExtra("linkType", 0);
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (type == 0) {

						if (!clickAble) {
							return;
						}
						tempId=tempTag;
						Intent cameraIntent = new Intent(mContext, SingleCameraActivity.class);
						cameraIntent.putExtra("aspect", false);
						cameraIntent.putExtra("LEFT_TITLE", "返回");
						mContext.startActivityForResult(cameraIntent, 80);
						
					} else if (type == 1) {
						if (!clickAble) {
							return;
						}
						tempId=tempTag;
						try {
							// Same local, cached or downloaded lookup as onImageEdit, but the
							// result comes back as request 66.
							if (tempSrc.startsWith("file://")) {

								File file = new File(URI.create(tempSrc));
								if (!file.exists()) {
									DialogUtil.showToast(mContext, "文件不存在，请重新添加");
									return;
								} else {
									try {

										Intent intent = new Intent(
												AddArticleActivity.this,
												ImageEditorNewActivity.class);
										intent.putExtra("LEFT_TITLE", "返回");
										intent.putExtra("imagePath", file.getAbsolutePath());
										startActivityForResult(intent, 66);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								return;
							} else {
								String imgName = ToolsUtil.getFileName(tempSrc);

								File imageFile = new File(ToolsUtil.COVER_IMAGE, imgName);
								if (imageFile == null || !imageFile.exists()
										|| imageFile.length() <= 0) {
									pd = pd.show(mContext, "图片加载中，请稍后...", true, null);

									ToolsUtil.downLoadImage(downloader, tempSrc,
											new DownLoadListener() {

												@Override
												public void onSucess(String filePath) {
													
													try {
														pd.dismiss();
														File imageFile = new File(
																filePath);
														if (imageFile == null
																|| !imageFile.exists()
																|| imageFile.length() <= 0) {
															return;
														}
														
														Intent intent = new Intent(
																AddArticleActivity.this,
																ImageEditorNewActivity.class);
														intent.putExtra("LEFT_TITLE", "返回");
														intent.putExtra("imagePath", imageFile
																.getAbsolutePath());
														startActivityForResult(intent, 66);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFail(String err) {

													try {
														pd.dismiss();
														DialogUtil.showToast(mContext, err);
													} catch (Exception e) {
														e.printStackTrace();
													}

												}
											});
									return;
								} else {
									
									Intent intent = new Intent(AddArticleActivity.this,
											ImageEditorNewActivity.class);
									intent.putExtra("LEFT_TITLE", "返回");
									intent.putExtra("imagePath", imageFile.getAbsolutePath());
									startActivityForResult(intent, 66);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
			});
			
		
		
		}else if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
			
			// Image menu choice: 0 takes an uncropped photo (request 89), 1 edits the current
			// image (request 90). Both set clickAble to false until a result arrives.
			final int type = data.getIntExtra("linkType", 0);
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (type == 0) {

						if(!clickAble){
							return;
						}
						tempId=tempTag;
						clickAble=false;
						Intent cameraIntent = new Intent(mContext, SingleCameraActivity.class);
						cameraIntent.putExtra("aspect", false);
						cameraIntent.putExtra("crop", false);
						cameraIntent.putExtra("LEFT_TITLE", "返回");
						mContext.startActivityForResult(cameraIntent, 89);
						
					} else if (type == 1) {

						if (!clickAble) {
							return;
						}
						tempId=tempTag;
						try {
							if (tempSrc.startsWith("file://")) {

								File file = new File(URI.create(tempSrc));
								if (!file.exists()) {
									DialogUtil.showToast(mContext, "文件不存在，请重新添加");
									return;
								} else {
									try {
										clickAble=false;
										Intent intent = new Intent(
												AddArticleActivity.this,
												ImageEditorNewActivity.class);
										intent.putExtra("LEFT_TITLE", "返回");
										intent.putExtra("imagePath", file.getAbsolutePath());
										startActivityForResult(intent, 90);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								return;
							} else {
								String imgName = ToolsUtil.getFileName(tempSrc);

								File imageFile = new File(ToolsUtil.COVER_IMAGE, imgName);
								if (imageFile == null || !imageFile.exists()
										|| imageFile.length() <= 0) {
									pd = pd.show(mContext, "图片加载中，请稍后...", true, null);

									ToolsUtil.downLoadImage(downloader, tempSrc,
											new DownLoadListener() {

												@Override
												public void onSucess(String filePath) {
													
													try {
														pd.dismiss();
														File imageFile = new File(
																filePath);
														if (imageFile == null
																|| !imageFile.exists()
																|| imageFile.length() <= 0) {
															return;
														}
														clickAble=false;
														Intent intent = new Intent(
																AddArticleActivity.this,
																ImageEditorNewActivity.class);
														intent.putExtra("LEFT_TITLE", "返回");
														intent.putExtra("imagePath", imageFile
																.getAbsolutePath());
														startActivityForResult(intent, 90);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFail(String err) {

													try {
														pd.dismiss();
														DialogUtil.showToast(mContext, err);
													} catch (Exception e) {
														e.printStackTrace();
													}

												}
											});
									return;
								} else {
									clickAble=false;
									Intent intent = new Intent(AddArticleActivity.this,
											ImageEditorNewActivity.class);
									intent.putExtra("LEFT_TITLE", "返回");
									intent.putExtra("imagePath", imageFile.getAbsolutePath());
									startActivityForResult(intent, 90);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
			});
		}else if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
			
			// An empty titleHtml leaves the title unchanged.
			try {
				final String titleHtml=data.getStringExtra("titleHtml");
				if (!TextUtils.isEmpty(titleHtml)) {
					richText.post(new Runnable() {
						
						@Override
						public void run() {
							richText.updateTitle(titleHtml);
						}
					});
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}else if (requestCode == 128 && resultCode == Activity.RESULT_OK) {
			
			// Replaces the imported block with id "id" with the returned "html".
			if(data.hasExtra("html")){
				String html=data.getStringExtra("html");
				String tagOld=data.getStringExtra("id");
				richText.updateImport(tagOld, html);
			}
		
		}
		// Runs after the branch chain, whatever the request code or result, so tapping images
		// works again after any child activity returns.
		clickAble=true;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
