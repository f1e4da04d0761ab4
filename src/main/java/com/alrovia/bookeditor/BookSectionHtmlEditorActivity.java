package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.MediaEntity;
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
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.InnerScrollView;
import com.alrovia.view.InterceptLinearLayout;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;

public class BookSectionHtmlEditorActivity extends BasePermissionActivity{
	private String sectionId;
	private Activity mContext;
	private String categoryId,bookId,chapName;
	private RichEditor richText;

	/**
	 * Screen pixel size from ToolsUtil.getScreenPixels; the layout math below uses index 0 as the
	 * width and index 1 as the height.
	 */
	private int[] screen;
	private View line_rootView,rl_content,v_seize,ll_bottom_view,rl_top_keyboard;
	private RelativeLayout rl_book_cover;
	private InterceptLinearLayout line_intercept;
	/**
	 * Last measured keyboard height in pixels. The emoji, "more" and spacer panels are resized
	 * only when this changes, so they cover exactly the keyboard area.
	 */
	private int keyboardHeight=0;
	private ImageView iv_undo,iv_redo,iv_text_input,iv_text_style,iv_text_color,iv_text_emoji,iv_text_iamge,
	iv_plate_mode,iv_text_more,iv_style_align,tv_style_title1,tv_style_title2,tv_style_title3,
	iv_text_align_left,iv_text_align_center;
	private TextView tv_style_size,tv_size,tv_size_increase,tv_size_decrease,tv_style_align,tv_style_font,
	tv_style_level,tv_style_color;

	private ImageView tv_style_bold,tv_style_italic,tv_style_decoration,tv_style_underline;
	private View tv_done,ll_text_more,ll_text_style_algin,ll_text_style_font,ll_text_style_size,
	ll_text_style_level,iv_text_align_right,colorPopView,textPopView,
	rl_small_title,rl_big_title,rl_unlist,ll_quote,ll_text_style;
	/**
	 * minHeight is the visible editor height: screen height minus the 48dp top bar and the status
	 * bar. Example at density 3 on a 1920px screen with a 72px status bar: 1920 - 144 - 72 =
	 * 1704px. onSelectHeight never makes the WebView shorter than this.
	 */
	private int minHeight,colorSelecet,colorUnSelect;
	private ListView lv_fonts;
	private View topView;
	private MyProgressDialog pd;
	private SectionEntity section;
	private String name="";
	/**
	 * tempId, tempTag and tempSrc hold the element id and source of a tapped editor object,
	 * because the chosen action only arrives later in onActivityResult. tempTag is copied into
	 * tempId once the follow-up action is picked.
	 */
	private String tempId,tempTag,chapterId,tempSrc;
	private FileDownloader downloader;
	private InnerScrollView isv;
	private RadioGroup ll_text_style_color;
	private FontAdapter fontAdapter;
	private FaceView faceView;
	/**
	 * Last value reported by onSelectChange. The layout listener reapplies it whenever the
	 * keyboard appears, so the top keyboard bar matches the editor's selection state.
	 */
	private boolean isShowKeyboardTop;
	private boolean isKeyboradShow;
	/**
	 * Current size in the font-size stepper. It starts at 16, and textSizeDecrease keeps it at 10
	 * or above.
	 */
	private int tempSize=16;
	/**
	 * While false, the two size runnables reschedule themselves every 150ms. Setting it true, as
	 * mTimerForHideTrue does, ends the repeat at the next tick.
	 */
	private boolean isHide = true;
	/**
	 * saveShow becomes true on an in-place save and stops onSelectHeight from dismissing the
	 * progress dialog. isSaving blocks a second save, and makes Exsit finish at once while a save
	 * or an exit check is under way.
	 */
	private boolean saveShow,isSaving;
	private Dialog alert;
	/**
	 * Id of the link being edited, read by the dialog callback that runs after the tap that set
	 * it.
	 */
	private String tempTagId;
	Runnable mTimerForHideTrue = new Runnable() {
		@Override
		public void run() {
			isHide = true;
		}
	};
	/**
	 * Lowers the size by one and reposts itself after 150ms; a value below 10 is clamped back to
	 * 10 and the decrease button turns grey. Example: from 11, one tick gives 10 and the button
	 * stays dark; the next tick gives 9, which is clamped to 10, and the button turns grey.
	 */
	Runnable textSizeDecrease = new Runnable() {
		@Override
		public void run() {
			if (!isHide) {
				tempSize--;
				if(tempSize<10){
					tempSize=10;
					tv_size_decrease.setBackgroundResource(R.drawable.bg_grey_corners_stroke);
					tv_size_decrease.setTextColor(Color.parseColor("#bdbdbd"));
				}
				tv_size.setText(""+tempSize);
				richText.setFontSize(tempSize);
				richText.postDelayed(textSizeDecrease, 150);
			}
		}
	};
	/**
	 * Raises the size by one on each 150ms tick, with no upper clamp. Any size above 10 restores
	 * the dark decrease button, undoing the grey style set at the minimum.
	 */
	Runnable textSizeIncrease = new Runnable() {
		@Override
		public void run() {
			if (!isHide) {
				tempSize++;
				if(tempSize>10){
					tv_size_decrease.setBackgroundResource(R.drawable.bg_black_corners_stroke);
					tv_size_decrease.setTextColor(Color.parseColor("#333333"));
				}
				tv_size.setText(""+tempSize);
				richText.setFontSize(tempSize);
				richText.postDelayed(textSizeIncrease, 150);
			}
		}
	};
	/**
	 * Last height difference seen by the layout listener; it starts at 0.
	 */
	private int tempheight=0;
	private boolean clickAble=true;
	/**
	 * Stores the value and returns true only when it differs from the previous call, so repeated
	 * layout passes at the same keyboard height are ignored. A first call with 0 returns false
	 * because the stored value also starts at 0.
	 */
	private boolean heightChange(int nowheight) {
		if (tempheight == nowheight) {
			return false;
		}
		tempheight = nowheight;
		return true;
	}

	/**
	 * Reads the section, categoryId, chapName and bookId extras, wires the layout listener, top
	 * bar, editor callbacks and toolbar, then loads the content. A loading dialog is shown before
	 * the load starts and is closed by the first onSelectHeight callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden and the window pans instead of resizing, so the root view
		// keeps its height. The keyboard size must therefore be derived from the visible frame in
		// the listener below.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_section_editor_html);

		mContext = this;
		pd= new MyProgressDialog(mContext);
		downloader=FileDownloader.createFileDownloader(mContext);
		screen = ToolsUtil.getScreenPixels(mContext);
		colorSelecet = mContext.getResources().getColor(R.color.text_select2);
		colorUnSelect= mContext.getResources().getColor(R.color.info_grey);
		minHeight=screen[1]-DensityUtil.dip2px(mContext, 48)-ViewUtil.getStatusBarHeight(mContext);

		section=(SectionEntity)getIntent().getSerializableExtra("section");
		categoryId=getIntent().getStringExtra("categoryId");
		chapName=getIntent().getStringExtra("chapName");
		bookId=getIntent().getStringExtra("bookId");
		line_rootView=findViewById(R.id.rl_root);
		// Keyboard detection: the root view's height minus the bottom of the visible window frame.
		// Example: 1920 - 1100 = 820, which is over 200, so the keyboard counts as open and the
		// panels are sized to 820px. A difference of 200 or less counts as closed: the spacer is
		// hidden and the style and color pops are closed.
		line_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				Rect rect = new Rect();
				mContext.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
				int heightDifference = mContext.getWindow().getDecorView()
						.getRootView().getHeight() - rect.bottom;
				Logger.e("键盘高度",heightDifference+"");
				if(!heightChange(heightDifference)){
					return;
				}
				if (heightDifference > 200) {
					if(keyboardHeight!=heightDifference){
						keyboardHeight=heightDifference;
						// The face, "more" and spacer panels take the keyboard height, so
						// switching between them and the keyboard does not move the toolbar.
						faceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightDifference));
						faceView.initView(keyboardHeight);
						ll_text_more.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, heightDifference));
						v_seize.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, heightDifference));	
					}
					// Shows the empty spacer behind the keyboard and hides the other panels.
					setBottomLayout(v_seize);
					if(isShowKeyboardTop){
						rl_top_keyboard.setVisibility(View.VISIBLE);
					}else{
						rl_top_keyboard.setVisibility(View.GONE);
					}
					
				} else {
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

		topView = (View) findViewById(R.id.top_view);
		TextView tv_left = (TextView) topView.findViewById(R.id.tv_top_left);
		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.avoidViolentOperation(mContext, v, 1000);
				Exsit();
			}
		});
		TextView tv_title = (TextView) topView.findViewById(R.id.top_title);
		TextView tv_right = (TextView) topView.findViewById(R.id.top_right);
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The HTML arrives asynchronously, so the preview activity starts only once the
				// editor delivers it.
				richText.getPreviewHtml(new RichEditor.getHtmlListener() {
					@Override
					public void onHtmlGet(String html) {
						Intent intent=new Intent(mContext,PreViewHtmlActivityNew.class);
						intent.putExtra("title", "预览");
						intent.putExtra("data", html);
						intent.putExtra("LEFT_TITLE", "返回");
						startActivity(intent);
					}
				});

			}
		});
		TextView tv_save = (TextView) topView.findViewById(R.id.top_save);
		tv_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.avoidViolentOperation(mContext, v, 1000);
				SaveHtml();
			}
		});

		rl_book_cover=(RelativeLayout) findViewById(R.id.rl_book_cover);
		isv=(InnerScrollView) findViewById(R.id.isv);

		line_intercept=(InterceptLinearLayout)findViewById(R.id.line_intercept);
		richText=(RichEditor) findViewById(R.id.richText);
		richText.initAttr(mContext, bookId);
		// Posted so it runs after the first layout; it makes the WebView full screen width and
		// minHeight pixels tall.
		richText.post(new Runnable() {
			@Override
			public void run() {
				minHeight=screen[1]-
						DensityUtil.dip2px(mContext, 48)-ViewUtil.getStatusBarHeight(mContext);
				richText.setLayoutParams(new LinearLayout.LayoutParams(screen[0], minHeight));
			}
		});
		richText.setChapType("section");
		richText.setObjClickListener(new RichEditor.ObjClickListener() {

			@Override
			public void onMaskClick(String id, String src, int width, int height, int top, int left) {
				tempTag=id;
				tempSrc=src;
				Intent intent = new Intent();
				intent.setClass(mContext,BottomLinkActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 122);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			}

			@Override
			public void onImageReplace(String id, String src) {
				// clickAble is cleared before the picker opens, so a second tap cannot open
				// another one; onActivityResult sets it back for any result. The chosen image
				// returns as request 89.
				if (!clickAble)
					return;
				tempId=id;
				clickAble = false;
				Intent intent = new Intent(mContext, SingleCameraActivity.class);
				intent.putExtra("aspect", false);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 89);
			}

			@Override
			public void onImageEdit(String id, String src) {
				if (!clickAble)
					return;
				tempId=id;
				try {
					if(src.startsWith("file://")){
						File file=new File(URI.create(src));
						if(!file.exists()){
							DialogUtil.showToast(mContext, "文件不存在，请重新添加");
							return;
						}
						try{
							clickAble = false;
							Intent intent=new Intent(mContext,ImageEditorNewActivity.class);
							intent.putExtra("LEFT_TITLE", "返回");
							intent.putExtra("imagePath", file.getAbsolutePath());
							startActivityForResult(intent, 90);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						String name=ToolsUtil.getFileName(src);
						File file=new File(ToolsUtil.COVER_IMAGE,name);
						if(file.exists()&&file.length()>0){
							clickAble = false;
							Intent intent=new Intent(mContext,ImageEditorNewActivity.class);
							intent.putExtra("LEFT_TITLE", "返回");
							intent.putExtra("imagePath", file.getAbsolutePath());
							startActivityForResult(intent, 90);
						}else{
							// pd.show returns the dialog instance, which replaces pd so the later
							// dismiss calls close this dialog.
							pd=pd.show(mContext, "图片加载中，请稍后...", true, null);
							richText.downLoadImage(src, file.getAbsoluteFile(), new RichEditor.DownLoadListener() {

								@Override
								public void onSucess(String path) {
									try{
										pd.dismiss();
										File file=new File(path);
										if(file.exists()&&file.length()>0){
											clickAble = false;
											Intent intent=new Intent(mContext,ImageEditorNewActivity.class);
											intent.putExtra("LEFT_TITLE", "返回");
											intent.putExtra("imagePath", file.getAbsolutePath());
											startActivityForResult(intent, 90);
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}

								@Override
								public void onFail(String error) {
									try{
										pd.dismiss();
										DialogUtil.showToast(mContext,error);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							});
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void checkMutation(boolean canUndo, boolean canRedo) {
				// The undo and redo buttons follow the editor's history; initBottomTools starts
				// them disabled.
				iv_undo.setEnabled(canUndo);
				iv_redo.setEnabled(canRedo);
			}

			@Override
			public void onSlideEnd(final int height, final int scrollheight,
					final boolean isUp) {
				// Keeps a dragged element in view. Moving up, if the element's top less 50dp lies
				// above the current scroll, the view scrolls there: top 800, 50dp = 150, scroll
				// 1000 gives 650. Moving down, if the element's bottom lies past scroll plus
				// minHeight, its bottom is brought to the lower edge: bottom 3000, minHeight 1704,
				// scroll 1000 gives 1296.
				Logger.e(isUp+"", height+"/"+scrollheight+","+isv.getScrollY());
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isUp){
							//向上移动						
							if(height-DensityUtil.dip2px(mContext, 50)<isv.getScrollY()){
								isv.smoothScrollTo(0,height-DensityUtil.dip2px(mContext, 50));
							}
						}else{
							//向下移动
							if(scrollheight>isv.getScrollY()+minHeight){
								isv.smoothScrollTo(0,scrollheight-minHeight);
							}
						}
					}
				});
			}

			@Override
			public void onImageModify(String id, String src) {
				tempTag=id;
				tempSrc=src;
				Intent intent = new Intent();
				intent.setClass(mContext,BottomLinkActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 112);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			}

			@Override
			public void selectTitle() {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent=new Intent(mContext,SectionMubanActivity.class);
						intent.putExtra("LEFT_TITLE", "返回");
						intent.putExtra("categoryId", categoryId);
						intent.putExtra("bookId", bookId);
						mContext.startActivityForResult(intent, 91);
					}
				});
			}
		});

		richText.setOnSelectionChangeListener(new RichEditor.SelectionChangeListener() {
			@Override
			public void onSelectHeight(String y, String height) {
				// Receives y and height as strings in dp from the page. It grows the WebView to
				// the content height, never below minHeight, then scrolls the outer
				// InnerScrollView so the cursor is neither under the top bar nor hidden behind the
				// bottom toolbar.
				try{		
					// The first callback after loading also closes the loading dialog, unless an
					// in-place save is showing it.
					if(!saveShow&&pd!=null&&pd.isShowing()){
						pd.dismiss();
					}
					int webHeight=DensityUtil.dip2px(mContext, Float.parseFloat(height));
					if(webHeight<minHeight){
						webHeight=minHeight;
					}
					ViewGroup.LayoutParams layoutParams = richText.getLayoutParams();
					if (layoutParams.height != webHeight) {
						// 更新webView的高
						layoutParams.height = webHeight;
						richText.setLayoutParams(layoutParams);
						Logger.e("","高度改变"+webHeight);
					}
					final int cursorY = DensityUtil.dip2px(mContext,Float.parseFloat(y));
					// A negative y gives no usable cursor position, so no scrolling is done.
					if (cursorY < 0) return;
					richText.post(new Runnable() {
						@Override
						public void run() {
							try{
								int[] localtion = new int[2];
								ll_bottom_view.getLocationInWindow(localtion);
								// scrollY is the cursor's y in the window: its offset in the
								// content, minus the scroll, plus the top bar and status bar
								// heights.
								int scrollY=cursorY - isv.getScrollY()+DensityUtil.dip2px(mContext, 48)+ViewUtil.getStatusBarHeight(mContext);
								Logger.e("光标在屏幕位置", (cursorY - isv.getScrollY()+DensityUtil.dip2px(mContext, 48)+ViewUtil.getStatusBarHeight(mContext))+"");
								// If the cursor lies above the bottom of the top bar, the negative
								// difference scrolls the view up by that amount.
								if (scrollY-DensityUtil.dip2px(mContext, 48)-ViewUtil.getStatusBarHeight(mContext) < 0) {
									//工具栏顶部不能再往上推
									isv.smoothScrollBy(0, scrollY-DensityUtil.dip2px(mContext, 48)-ViewUtil.getStatusBarHeight(mContext));
								}
								Logger.e("文本框底部位置", localtion[1]+"");
								// How far the cursor line plus a 76dp margin reaches past the top
								// of the bottom toolbar. Example: scrollY 1500, 76dp = 228,
								// toolbar top 1600 gives 128, so the view scrolls down 128px.
								int different = scrollY +DensityUtil.dip2px(mContext, 76) - localtion[1];
								if (different > 0) {
									isv.smoothScrollBy(0, different);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onSelectChange(boolean show) {
				// Remembered for the layout listener; hiding the bar also closes every bottom
				// panel.
				isShowKeyboardTop=show;
				if(show){
					rl_top_keyboard.setVisibility(View.VISIBLE);
				}else{
					rl_top_keyboard.setVisibility(View.GONE);
					hideBottomLayout();
				}
			}
		});

		richText.setOnHrefClickListener(new RichEditor.HrefListener() {
			@Override
			public void onHrefClick(String id, String url, String title) {
				// The id is kept in a field because the dialog callback runs later. The check
				// stops a second tap from opening another dialog while one is showing, and the
				// update is posted to the editor.
				tempTagId=id;
				if(alert==null||!alert.isShowing()){
					alert = DialogUtil.showLink(mContext,"修改网址链接",new DialogUtil.LinkListener() {
						@Override
						public void onSure(final String url, final String name) {
							richText.post(new Runnable() {
								@Override
								public void run() {
									richText.updateLink(tempTagId, url, name);
									alert.dismiss();
								}
							});
						}
					}, url, title, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
				}


			}
		});
		// The editor turns the outer scroll view's touch handling off while it handles a gesture,
		// and back on afterwards.
		richText.setOnScrollSwitchListener(new RichEditor.SwitchListener() {

			@Override
			public void onSwitchOn() {
				isv.setTouch(true);
				isv.invalidate();
				Logger.e("", "禁止滑动");
			}

			@Override
			public void onSwitchOff() {
				isv.setTouch(false);
				isv.invalidate();
				Logger.e("", "恢复滑动");
			}
		});

		richText.setOnPasteListener(new RichEditor.PasteListener() {
			@Override
			public void getPasteContent(final String text) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(pd!=null){
							pd.dismiss();
						}
						richText.addHTML(text);
					}
				});
			}

			@Override
			public void getPasteStart(final String text, int textCount) {
				if(pd!=null&&!pd.isShowing()){
					pd=pd.show(mContext, "正在导入剪切板内容...", true, null);			
				}
				if(textCount==0){
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(pd!=null){
								pd.dismiss();
							}
							richText.addHTML(text);
						}
					});
				}
			}
		});

		richText.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {
			@Override
			public void onAfterInitialLoad(boolean isReady) {
				// Marks the section as pending once the page has loaded; Exsit clears the mark
				// when no edit was made.
				if(section!=null){
					section.isPending=true;
				}
			}
		});
		initBottomTools();

		if(!TextUtils.isEmpty(chapName)){
			tv_title.setText(chapName);
		}
		if (section!=null) {
			name=section.sectionName;
			// chapterId is read only when a section exists. saveHtml and Exsit return it with each
			// result.
			chapterId=getIntent().getStringExtra("chapterId");
			sectionId=section.id;
		}
		// A section with no saved file path counts as new. The bundled template is loaded with its
		// default template class suffix 0 replaced by the book's stored chapter and section
		// template numbers. Example: a stored section template of 2 turns "M-SectionTitle-Temp
		// M-SectionTitle-Temp0" into "M-SectionTitle-Temp M-SectionTitle-Temp2".
		boolean isCreat=section==null||TextUtils.isEmpty(section.filePath);
		pd= pd.show(mContext, "正在玩命加载...", true, null);

		if(isCreat)
		{
			String html=ToolsUtil.readAsset(mContext.getResources().getAssets(), "books/editor.html");
			html=html.replace("M-ChapTitle-Temp M-ChapTitle-Temp0", "M-ChapTitle-Temp M-ChapTitle-Temp" + SharedUtil.getBookChapMuban(mContext, bookId)).replace("M-SectionTitle-Temp M-SectionTitle-Temp0", "M-SectionTitle-Temp M-SectionTitle-Temp" + SharedUtil.getBookSectionMuban(mContext, bookId));
			richText.loadUrlBase(mContext, html, name);
		}else{
			richText.loadLocalUrl(mContext,section.filePath, "");
		}
		// The chapter-mode switch is hidden; the section-mode switch opens the same picker as
		// selectTitle.
		findViewById(R.id.iv_change_mode_chap).setVisibility(View.GONE);
		findViewById(R.id.iv_change_mode_section).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,SectionMubanActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				intent.putExtra("categoryId", categoryId);
				intent.putExtra("bookId", bookId);
				mContext.startActivityForResult(intent, 91);
			}
		});
	}

	/**初始化工具栏*/
	private void initBottomTools(){
		// Finds the toolbar views and sets their listeners. Panel and icon changes go through
		// setBottomLayout and setImageSelect, which hide the other panels and deselect the other
		// icons.
		ll_bottom_view=findViewById(R.id.ll_bottom_view);
		v_seize=findViewById(R.id.v_seize);
		rl_top_keyboard=findViewById(R.id.rl_top_keyboard);
		//撤销
		iv_undo=(ImageView) findViewById(R.id.iv_undo);
		iv_undo.setEnabled(false);
		iv_undo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				richText.undo();
			}
		});
		//还原
		iv_redo=(ImageView) findViewById(R.id.iv_redo);
		iv_redo.setEnabled(false);
		iv_redo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				richText.redo();
			}
		});
		//引用
		ll_quote=findViewById(R.id.ll_quote);
		ll_quote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,AddQuoteActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent,120);
			}
		});
		//键盘输入
		iv_text_input=(ImageView) findViewById(R.id.iv_text_input);
		// Hides the soft keyboard, the top keyboard bar and every bottom panel, leaving only the
		// toolbar.
		iv_text_input.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setImageSelect((ImageView)v);
				ToolsUtil.hideSoftKeyboard(mContext,richText);
				rl_top_keyboard.setVisibility(View.GONE);
				hideBottomLayout();
			}
		});
		iv_text_style=(ImageView) findViewById(R.id.iv_text_style);
		iv_text_style.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap opens the spacer panel, the keyboard and the style pop. A tap
				// while the icon is selected only closes the pop if it is visible; when the pop is
				// not visible, the icon stays selected.
				if(!iv_text_style.isSelected()){
					setBottomLayout(v_seize);
					setImageSelect((ImageView)v);
					ToolsUtil.showSoftKeyboard(mContext,richText);
					initTextPopView((ImageView)v);
				}else{
					if(textPopView!=null&&textPopView.getVisibility()==View.VISIBLE){
						iv_text_style.setSelected(false);
						textPopView.setVisibility(View.GONE);
					}
				}
			}
		});

		iv_text_color=(ImageView) findViewById(R.id.iv_text_color);
		iv_text_color.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!iv_text_color.isSelected()){
					setBottomLayout(v_seize);
					setImageSelect((ImageView)v);
					ToolsUtil.showSoftKeyboard(mContext,richText);
					initColorPopView((ImageView)v);
				}else{
					if(colorPopView!=null&&colorPopView.getVisibility()==View.VISIBLE){
						iv_text_color.setSelected(false);
						colorPopView.setVisibility(View.GONE);
					}
				}
			}
		});
		
		iv_text_emoji=(ImageView) findViewById(R.id.iv_text_emoji);
		iv_text_emoji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the emoji panel with the keyboard hidden, and the keyboard with
				// the spacer panel, giving the selection back to the input icon.
				if(!iv_text_emoji.isSelected()){
					setImageSelect((ImageView)v);
					setBottomLayout(faceView);
					ToolsUtil.hideSoftKeyboard(mContext,richText);
				}else{
					setImageSelect(iv_text_input);
					setBottomLayout(v_seize);
					ToolsUtil.showSoftKeyboard(mContext,richText);
				}
			}
		});
		iv_text_iamge=(ImageView) findViewById(R.id.iv_text_iamge);
		iv_text_iamge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext,BottomLinkActivity.class);
				// mediaTooMuch is true at 31 or more inserted media. The chooser receives it with
				// type 1 and answers as request 87.
				intent.putExtra("mediaTooMuch",richText.mediaCount>30);
				intent.putExtra("type", 1);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 87);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			}
		});
		iv_plate_mode=(ImageView) findViewById(R.id.iv_plate_mode);
		iv_plate_mode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,PlateModeActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 61);
			}
		});
		iv_text_more=(ImageView) findViewById(R.id.iv_text_more);
		iv_text_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same toggle as the emoji icon, for the "more" panel that holds the audio and
				// link entries.
				if(!iv_text_more.isSelected()){
					setImageSelect((ImageView)v);
					setBottomLayout(ll_text_more);
					ToolsUtil.hideSoftKeyboard(mContext,richText);
				}else{
					setImageSelect(iv_text_input);
					setBottomLayout(v_seize);
					ToolsUtil.showSoftKeyboard(mContext,richText);
				}
			}
		});
		
		faceView=(FaceView) findViewById(R.id.ll_face_contain);
		faceView.init(new FaceView.ItemCLickListener() {
			@Override
			public void onEmojiClick(View v, String item) {
				// The delete item removes the previous expression; any other item is inserted in
				// square brackets, so "smile" becomes "[smile]".
				if (!"delete_expression".equals(item)) { 
					richText.addEmoji("["+item+"]");
				} else { 
					richText.deleteExpression();
				}
			}
			
			@Override
			public void onSymbolClick(View v, String item) {
				if (!"delete_expression".equals(item)) { 
					richText.addSymbol("["+item+"]");
				} else { 
					richText.deleteExpression();
				}
			}
			
			@Override
			public void onGifClick(View v, AnimationEntity item) {
				try{
					ArrayList<AnimationEntity> list=new ArrayList<AnimationEntity>();
					list.add(item);
					richText.insertAnimate(list);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		ll_text_more=findViewById(R.id.ll_text_more);
		findViewById(R.id.rl_audio).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recording needs external storage. The recording returns as request 46, the same
				// as picked media.
				if(!ToolsUtil.ExistSDCard()){
					DialogUtil.showToast(mContext, "SD卡不存在，不能录音");
					return;
				}
				Intent intent=new Intent(mContext,AudioRecorderActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 46);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			}
		});
		findViewById(R.id.rl_link).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// alert is reassigned to this dialog so that onSure can dismiss it after inserting
				// the link.
				alert=DialogUtil.showLink(mContext, "插入网址链接", new DialogUtil.LinkListener() {
					@Override
					public void onSure(String url, String title) {
						richText.addLink(url, title);
						alert.dismiss();
						setImageSelect(iv_text_input);
					}
				},"", "",new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {

					}
				});
			}
		});

	}

	/**初始化颜色弹框*/
	private void initColorPopView(ImageView v){
		// Builds the color pop once, keeps it in colorPopView, and shows it on every call. Its
		// left margin is two and a half icon widths less 100dp, with integer division done first:
		// width 144 at density 3 gives 72 * 5 - 300 = 60px.
		try{
			if (colorPopView == null) {
				colorPopView = findViewById(R.id.ll_color_window);
				RadioGroup ll_text_style_color=(RadioGroup) colorPopView.findViewById(R.id.ll_text_style_color);
				ll_text_style_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						colorPopView.setVisibility(View.GONE);
						colorPopView.setVisibility(View.VISIBLE);
						// setFontColor receives the view id of the checked radio button.
						richText.setFontColor(checkedId);
					}
				});

				int left= v.getWidth() / 2 * 5 - DensityUtil.dip2px(mContext, 100);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)colorPopView.getLayoutParams();
				layoutParams.leftMargin = left;
				colorPopView.setLayoutParams(layoutParams);
			}
			colorPopView.setVisibility(View.VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**初始化样式弹框*/
	private void initTextPopView(ImageView v){
		// Builds the style pop once, then only shows it. Each toggle keeps its on/off state as a
		// Boolean tag, mirrored by setSelected, and passes the new state to the editor.
		try {
			if (textPopView == null) {
				textPopView = findViewById(R.id.ll_text_window);
				tv_style_bold = (ImageView) textPopView.findViewById(R.id.tv_style_bold);
				tv_style_bold.setTag(false);
				tv_style_italic = (ImageView) textPopView.findViewById(R.id.tv_style_italic);
				tv_style_italic.setTag(false);
				tv_style_decoration = (ImageView) textPopView.findViewById(R.id.tv_style_decoration);
				tv_style_decoration.setTag(false);
				tv_style_underline = (ImageView) textPopView.findViewById(R.id.tv_style_underline);
				tv_style_underline.setTag(false);
				OnClickListener listener=new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utility.avoidViolentOperation(mContext, v, 500);
						switch (v.getId()) {
						case R.id.tv_style_bold:
							if ((Boolean) tv_style_bold.getTag()) {
								tv_style_bold.setTag(false);
								tv_style_bold.setSelected(false);
							} else {
								tv_style_bold.setTag(true);
								tv_style_bold.setSelected(true);
							}
							richText.setFontBold((Boolean) tv_style_bold.getTag());
							break;
						case R.id.tv_style_italic:
							if ((Boolean) tv_style_italic.getTag()) {
								tv_style_italic.setTag(false);
								tv_style_italic.setSelected(false);
							} else {
								tv_style_italic.setTag(true);
								tv_style_italic.setSelected(true);
							}
							richText.setFontItalic((Boolean) tv_style_italic.getTag());
							break;
						// Decoration and underline exclude each other: turning one on clears the
						// other's tag and sends false for it before applying the new state.
						case R.id.tv_style_decoration:
							if ((Boolean) tv_style_decoration.getTag()) {
								tv_style_decoration.setTag(false);
								tv_style_decoration.setSelected(false);
							} else {
								tv_style_decoration.setTag(true);
								tv_style_decoration.setSelected(true);
								if ((Boolean) tv_style_underline.getTag()) {
									tv_style_underline.setTag(false);
									tv_style_underline.setSelected(false);
									richText.setFontUnderLine((Boolean) tv_style_underline.getTag());
								}
							}
							richText.setFontDecoration((Boolean) tv_style_decoration.getTag());
							break;
						case R.id.tv_style_underline:
							if ((Boolean) tv_style_underline.getTag()) {
								tv_style_underline.setTag(false);
								tv_style_underline.setSelected(false);
							} else {
								tv_style_underline.setTag(true);
								tv_style_underline.setSelected(true);
								if ((Boolean) tv_style_decoration.getTag()) {
									tv_style_decoration.setTag(false);
									tv_style_decoration.setSelected(false);
									richText.setFontDecoration((Boolean) tv_style_decoration.getTag());
								}
							}
							richText.setFontUnderLine((Boolean) tv_style_underline.getTag());
							break;
						}

					}
				};
				tv_style_bold.setOnClickListener(listener);
				tv_style_italic.setOnClickListener(listener);
				tv_style_decoration.setOnClickListener(listener);
				tv_style_underline.setOnClickListener(listener);

				tv_style_title1 = (ImageView) textPopView.findViewById(R.id.tv_style_title1);
				tv_style_title1.setTag(false);
				tv_style_title2 = (ImageView) textPopView.findViewById(R.id.tv_style_title2);
				tv_style_title2.setTag(false);
				tv_style_title3 = (ImageView) textPopView.findViewById(R.id.tv_style_title3);
				tv_style_title3.setTag(false);
				// Title levels 1 to 3 act as one group. Selecting a level clears the other two,
				// and tapping the active level returns the paragraph to plain with setParagraphP.
				OnClickListener listener2=new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utility.avoidViolentOperation(mContext, v, 500);
						switch (v.getId()) {
						case R.id.tv_style_title1:
							if ((Boolean) tv_style_title1.getTag()) {
								tv_style_title1.setTag(false);
								tv_style_title1.setSelected(false);
								richText.setParagraphP();
							} else {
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
							if ((Boolean) tv_style_title2.getTag()) {
								tv_style_title2.setTag(false);
								tv_style_title2.setSelected(false);
								richText.setParagraphP();
							} else {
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
							if ((Boolean) tv_style_title3.getTag()) {
								tv_style_title3.setTag(false);
								tv_style_title3.setSelected(false);
								richText.setParagraphP();
							} else {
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
				tv_style_title1.setOnClickListener(listener2);
				tv_style_title2.setOnClickListener(listener2);
				tv_style_title3.setOnClickListener(listener2);

				iv_style_align=(ImageView) textPopView.findViewById(R.id.iv_style_align);
				// The alignment tag cycles -1, 0, 1 and back to -1. Each value is passed to
				// setTextAlign together with the matching icon.
				iv_style_align.setTag(-1);
				iv_style_align.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utility.avoidViolentOperation(mContext, v, 500);
						if((int)iv_style_align.getTag()==-1){
							//中
							iv_style_align.setTag(0);
							iv_style_align.setImageResource(R.drawable.tv_style_align_center);
							richText.setTextAlign(0);
						}else if((int)iv_style_align.getTag()==0){
							//右
							iv_style_align.setTag(1);
							iv_style_align.setImageResource(R.drawable.tv_style_align_right);
							richText.setTextAlign(1);
						}else if((int)iv_style_align.getTag()==1){
							//左
							iv_style_align.setTag(-1);
							iv_style_align.setImageResource(R.drawable.tv_style_align_left);
							richText.setTextAlign(-1);
						}
					}
				});

				// The left margin is one and a half icon widths less 55dp: width 144 at density 3
				// gives 72 * 3 - 165 = 51px.
				int left= v.getWidth() / 2 * 3 - DensityUtil.dip2px(mContext, 55);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)textPopView.getLayoutParams();
				layoutParams.leftMargin = left;
				textPopView.setLayoutParams(layoutParams);
			}
			textPopView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows v and hides each sibling except v itself and RelativeLayout children, which keep their
	 * visibility. v's parent must be a ViewGroup; failures are only logged.
	 */
	private void setBottomLayout(View v){
		try{
			ViewGroup parent=(ViewGroup)v.getParent();
			for(int i=0;i<parent.getChildCount();i++){		
				if(parent.getChildAt(i) instanceof RelativeLayout){

				}else{				
					if(v==parent.getChildAt(i)){

					}else{
						parent.getChildAt(i).setVisibility(View.GONE);
					}
				}
			}
			v.setVisibility(View.VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Hides each LinearLayout child of the keyboard bar's parent; other children keep their
	 * visibility.
	 */
	private void hideBottomLayout(){
		try {
			ViewGroup parent = (ViewGroup) rl_top_keyboard.getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (parent.getChildAt(i) instanceof LinearLayout) {
					parent.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Deselects each ImageView sibling, selects v, and closes the color and style pops unless v is
	 * the icon that owns them.
	 */
	private void setImageSelect(ImageView v){
		try{
			ViewGroup parent=(ViewGroup)v.getParent();
			for(int i=0;i<parent.getChildCount();i++){		
				if(parent.getChildAt(i) instanceof ImageView){
					parent.getChildAt(i).setSelected(false);					
				}
			}
			v.setSelected(true);
			if(v.getId()!=R.id.iv_text_color){
				if(colorPopView!=null&&colorPopView.getVisibility()==View.VISIBLE){
					colorPopView.setVisibility(View.GONE);
				}
			}
			if(v.getId()!=R.id.iv_text_style){
				if(textPopView!=null&&textPopView.getVisibility()==View.VISIBLE){
					textPopView.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**保存*/
	private void SaveHtml(){
		// The rights check runs first, and its callbacks manage the progress dialog. Success hides
		// the WebView, marks saving and starts an in-place save. A false result saves locally and
		// leaves through saveHtml(2). An error only closes the dialog.
		if(!isSaving){
			ToolsUtil.checkEditRight(mContext, bookId, new ToolsUtil.EditRightListener() {
				@Override
				public void checkSuccess() {
					try {
						if(pd!=null&&pd.isShowing()){					
							pd.setMessage("正在保存...");			
						}
						// isSaving is checked again because this callback runs later, after
						// another save may have begun.
						if(!isSaving){
							// The WebView stays hidden during the save; showErr or doResult shows
							// it again.
							richText.setVisibility(View.INVISIBLE);
							isSaving=true;
							saveHtml(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void checkError() {
					if(pd!=null&&pd.isShowing()){
						pd.dismiss();
					}	
				}

				@Override
				public void checkFalse() {
					saveHtml(2);
				}

				@Override
				public void showPd() {
					if(pd!=null&&!pd.isShowing()){
						pd= pd.show(mContext, "正在获取编辑权限...", true, null);
						pd.setCanceledOnTouchOutside(false);
					}
				}

				@Override
				public void dismissPd() {
					if(pd!=null&&pd.isShowing()){
						pd.dismiss();
					}		
				}
			});
		}
	}
	/**
	 * type selects what follows writing the HTML: 0 saves and uploads while staying open; 1
	 * returns the result and finishes, then uploads; 2 finishes with directQuit true and no
	 * upload; 3 finishes without upload.
	 */
	private void saveHtml(final int type){
		if(type==0){
			// Keeps onSelectHeight from closing the progress dialog while the save runs.
			saveShow=true;
		}
		richText.getSaveHtml(new RichEditor.saveHtmlListener() {
			@Override
			public void onHtmlSave(String y, String images, String audios, String videos, String chapName) {
				File file=new File(ToolsUtil.EDITOR_BOOKS+bookId);
				if(!file.exists()){
					file.mkdirs();
				}
				// Writes to EDITOR_BOOKS + bookId + "/chapter" + sectionId + ".html". For example,
				// bookId "b7" and sectionId "s3" give EDITOR_BOOKS + "b7/chapters3.html". The same
				// path is rebuilt as fileName for the upload.
				ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS+bookId, "chapter" + sectionId + ".html", y);	
				// Stays true only for the in-place save, until showErr or doResult clears it; the
				// exit types set it false.
				isSaving=(type==0);
				String fileName=ToolsUtil.EDITOR_BOOKS+bookId + "/" + "chapter" + sectionId + ".html";
				Intent intent = new Intent();
				if(section!=null){
					// The section takes the page's title and the local path, so the caller
					// receives them in "bookChapter".
					section.sectionName=chapName;
					section.filePath = fileName;
					intent.putExtra("bookChapter", section);
				}
				switch (type) {
				case 0:
					//保存
					uploadMedia(y,images, audios,videos,chapName,fileName,false);
					break;
				case 1:
					//点击返回保存
					intent.putExtra("chapterId", chapterId);
					// In this branch type is 1, so directQuit is false.
					intent.putExtra("directQuit", type == 2);
					mContext.setResult(RESULT_OK, intent);
					TaskManagerFactory.clearDownload();
					// finish runs before uploadMedia. With isOut true, the later results only
					// update the stored URL and notify observers.
					mContext.finish();
					uploadMedia(y,images, audios,videos,chapName,fileName,true);
					break;
				case 2:
					//直接返回
					intent.putExtra("chapterId", chapterId);
					intent.putExtra("directQuit", true);
					mContext.setResult(RESULT_OK, intent);
					TaskManagerFactory.clearDownload();
					mContext.finish();
					break;
				// Used after the rights check fails with an error on exit; the result carries no
				// directQuit extra.
				case 3:
					intent.putExtra("chapterId", chapterId);
					mContext.setResult(RESULT_OK, intent);
					TaskManagerFactory.clearDownload();
					mContext.finish();
					break;
				}

			}
		});
	}
	
	/***关闭*/
	private void Exsit() {
		// While a save or an earlier exit check is running, leaving finishes at once. Otherwise
		// isSaving is set before the asynchronous edit check, so a repeated back press finishes
		// instead of starting a second check.
		if(isSaving){
			TaskManagerFactory.clearDownload();
			finish();
		}else{
			isSaving=true;
			richText.checkEdit(new RichEditor.HtmlEditListener() {
				@Override
				public void onHtmlEdit(boolean isEdit) {
					// With edits, the rights check decides: success saves, uploads and finishes
					// (type 1); an error finishes and keeps the local file (type 3); a false
					// result finishes with directQuit (type 2).
					if(isEdit){
						ToolsUtil.checkEditRight(mContext, bookId, new ToolsUtil.EditRightListener() {
							@Override
							public void checkSuccess() {
								try {
									if(pd!=null&&pd.isShowing()){					
										pd.setMessage("正在保存...");			
									}
									saveHtml(1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void checkError() {
								if(pd!=null&&pd.isShowing()){
									pd.dismiss();
								}
								saveHtml(3);
							}

							@Override
							public void checkFalse() {
								saveHtml(2);
							}

							@Override
							public void showPd() {
								if(pd!=null&&!pd.isShowing()){
									pd= pd.show(mContext, "正在获取编辑权限...", true, null);
									pd.setCanceledOnTouchOutside(false);
								}
							}

							@Override
							public void dismissPd() {
								if(pd!=null&&pd.isShowing()){
									pd.dismiss();
								}		
							}
						});
					}else{
						// Without edits, the section is returned as not pending with result code
						// 131 instead of RESULT_OK.
						Intent intent = new Intent();
						section.isPending=false;
						intent.putExtra("chapterId", chapterId);
						intent.putExtra("bookChapter", section);
						mContext.setResult(131, intent);
						TaskManagerFactory.clearDownload();
						mContext.finish();
					}	
				}
			});

		}
	}
	/**
	 * 上传多媒体信息
	 */
	private void uploadMedia(final String dataHtml,final String imageSrcs,final String audioSrcs,final String videoSrcs,final String chapName,final String fileName,final boolean isOut){
		String images=imageSrcs;
		if(imageSrcs.length()>0&&imageSrcs.endsWith(";")){
			images=imageSrcs.substring(0, imageSrcs.length()-1);
		}
		String audios=audioSrcs;
		if(audioSrcs.length()>0&&audioSrcs.endsWith(";")){
			audios=audioSrcs.substring(0, audioSrcs.length()-1);
		}
		String videos=videoSrcs;
		if(videoSrcs.length()>0&&videoSrcs.endsWith(";")){
			videos=videoSrcs.substring(0, videoSrcs.length()-1);
		}
		if(images.length()<=0&&audios.length()<=0&&videos.length()<=0){
			uploadHtml(fileName,chapName,isOut);
			return;
		}
		final String[] listI=images.split(";");
		final String[] listA=audios.split(";");
		final String[] listV=videos.split(";");
		// The uploads run as a task on the data task manager. UI work from the task goes through
		// showErr and doResult, which use runOnUiThread.
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				// dataHtmlEdit collects the URL replacements; error keeps the message of the last
				// item that failed, and the loops go on after a failure.
				String dataHtmlEdit=dataHtml;
				String error="内容有误，上传失败";
				boolean isError = false;
				try {
					// 逐个上传，失败时记录最后一次的错误并继续
					for (int i = 0; i < listI.length; i++) {
						if(listI[i].indexOf("file://")>=0){
							// Spaces are removed before the URI is parsed, while the HTML
							// replacement below uses the original entry.
							String img=listI[i].replace(" ", "");
							File file=new File(URI.create(img));
							if(file.exists()){
								// Images are compressed to at most 800 by 800 before the upload.
								String newFile=ToolsUtil.compressImage(mContext, file.getAbsolutePath(), 800, 800);
								byte[] image=ToolsUtil.getImageByte(new File(newFile));
								String result=NetUtil.uploadBookFile(mContext,file.getName(),null, image, bookId,"",null,null);
								Logger.d("上传文件",result);
								// getUploadResult puts a status in [0]: "1" means success with the
								// remote URL in [1], "0" means a server message in [1], and
								// anything else means a generic failure.
								String[] success = ParserJson.getUploadResult(result);
								if(success[0].equals("1")){
									//代表上传成功了
									dataHtmlEdit=dataHtmlEdit.replace(listI[i],success[1]);
								}else if(success[0].equals("0")){
									error = success[1];
									isError = true;
								}else{
									error = "图片" + listI[i] + "上传失败,请重试";
									isError = true;
								}
							}else{
								error = "图片" + listI[i] + "不存在或无法访问";
								isError = true;
							}

						}					
					}
					for (int i = 0; i < listA.length; i++) {
						if (listA[i].indexOf("file://") >= 0) {
							String audio = listA[i].replace(" ", "");
							File file = new File(URI.create(audio));
							if (file.exists()) {
								FileInputStream input = new FileInputStream(file);
								// available() sizes the buffer for the whole local file, which is
								// read in one call.
								byte[] data = new byte[input.available()];
								input.read(data);
								input.close();
								String result = NetUtil.uploadBookFile(mContext, file.getName(), null, data,
										bookId, "", null, null);
								Logger.d("上传文件", result);
								String[] success = ParserJson.getUploadResult(result);
								if (success[0].equals("1")) {
									// 代表上传成功了
									dataHtmlEdit = dataHtmlEdit.replace(listA[i], success[1]);
								} else if (success[0].equals("0")) {
									error = success[1];
									isError = true;
								} else {
									error = "音频" + listA[i] + "上传失败,请重试";
									isError = true;
								}
							} else {
								error = "音频" + listA[i] + "不存在或无法访问";
								isError = true;
							}
						}								
					}
					for (int i = 0; i < listV.length; i++) {
						if (listV[i].indexOf("file://") >= 0) {
							// Each video entry is "video,poster". With no comma, sources[1] throws
							// and the literal above stays as the poster, so the replacement looks
							// for that literal.
							String sources[] = listV[i].replace(" ", "").split(",");
							String video = sources[0];
							String poster = "d5f6gh2j5y6uik6h";
							try {
								poster = sources[1];
							} catch (Exception e) {
							}
							File file = new File(URI.create(video));
							// If no thumbnail can be made, compress throws, and the outer catch
							// reports the generic error for the whole save.
							Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
							ByteArrayOutputStream partStream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, partStream);
							byte[] thumbData = partStream.toByteArray();
							// A compressed copy in COVER_IMAGE, named "compress" plus the video
							// file name, is uploaded if it exists and is not empty; otherwise the
							// original file is. This local fileName is scoped to the block, so
							// uploadHtml below gets the chapter path parameter.
							String fileName = ToolsUtil.COVER_IMAGE + "compress" + ToolsUtil.getFileName(video);
							File file2 = new File(fileName);
							if (!file2.exists() || file2.length() <= 0) {
								file2 = file;
							}
							if (file2.exists()) {
								FileInputStream input = new FileInputStream(file2);
								byte[] data = new byte[input.available()];
								input.read(data);
								input.close();
								String result = NetUtil.uploadBookVedioFile(mContext, file2.getName(), data,
										thumbData, bookId, "");
								Logger.d("上传文件", result);
								String[] success = ParserJson.getUploadResult(result);
								// On success, [1] holds the video URL and [2] the poster URL, and
								// both replace their local references in the HTML.
								if (success[0].equals("1")) {
									// 代表上传成功了
									dataHtmlEdit = dataHtmlEdit.replace(video, success[1]).replace(poster,
											success[2]);
								} else if (success[0].equals("0")) {
									error = success[1];
									isError = true;
								} else {
									error = "视频" + listV[i] + "上传失败,请重试";
									isError = true;
								}
							} else {
								error = "视频" + listV[i] + "不存在或无法访问";
								isError = true;
							}

						}								
					}
					Logger.e("保存本地html",dataHtmlEdit);
					// The rewritten HTML is written back even when some uploads failed, so the
					// finished uploads are kept for the next save.
					ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS + bookId,
							"chapter" + sectionId + ".html", dataHtmlEdit);
					if (!isError && dataHtmlEdit.indexOf("file://") < 0) {
						uploadHtml(fileName,chapName,isOut);
						return;
					}
					showErr(error, isOut);
				} catch (Exception e) {
					e.printStackTrace();
					showErr("内容有误，上传失败", isOut);
				}
			}
		});	
	}

	/**
	 * Runs on the UI thread and closes the dialog. For an in-place save it clears isSaving, shows
	 * the message, and reloads the saved local file into the editor, making it visible again. With
	 * isOut true, only the dialog is closed.
	 */
	private void showErr(final String error,final boolean isOut){
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					if(pd!=null&&pd.isShowing()){
						pd.dismiss();
					}
					if(!isOut){
						isSaving=false;
						DialogUtil.showToast(mContext, ""+error);
						richText.loadLocalUrl(mContext,section.filePath, "");
						richText.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Reads the whole chapter file and uploads it as type "chap", passing the file name of the
	 * current section URL. A missing file or any exception is reported as a chapter upload error.
	 */
	private void uploadHtml(final String fileName,final String chapName,final boolean isOut){
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				try {
					File file=new File(fileName);
					if(file.exists()){
						Logger.d("上传章节文件",file.getAbsolutePath());
						FileInputStream input1=new FileInputStream(file);
						byte[] data = new byte[input1.available()];
						input1.read(data);
						input1.close();
						String result=NetUtil.uploadBookFile(mContext,file.getName(),ToolsUtil.getFileName(section.url), data, bookId,"chap",null,null);
						Logger.d("上传章节文件",result);
						String[] success = ParserJson.getUploadResult(result);
						doResult(success,isOut);
					}else{
						showErr("章节上传失败,请稍后重试", isOut);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showErr("章节上传失败,请稍后重试", isOut);
				}
			}
		});
	}

	/**
	 * On success the section URL is stored with SharedUtil.addUrlOnline and observers of
	 * "sc_bookchap_change" are notified, for exits and in-place saves alike. Only in-place saves
	 * close the dialog, clear isSaving, show a result toast and reload the local file into the
	 * editor.
	 */
	private void doResult(final String[] success, final boolean isExsit) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isExsit) {
						if (success[0].equals("1") && section != null) {
							section.url = success[1];
							SharedUtil.addUrlOnline(mContext, bookId, chapterId, section.id, section.url);
							mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_bookchap_change"), null);
						}
					} else {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						isSaving = false;
						if (success[0].equals("1")) {
							DialogUtil.showResultToast(mContext, "保存成功", true);
							if (section != null) {
								section.url = success[1];
								SharedUtil.addUrlOnline(mContext, bookId, chapterId, section.id, section.url);
								mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_bookchap_change"), null);
							}
						} else if (success[0].equals("0")) {
							DialogUtil.showResultToast(mContext, success[1], false);
						} else {
							DialogUtil.showResultToast(mContext, "章节上传失败,请稍后重试", false);
						}
						richText.loadLocalUrl(mContext, section.filePath, "");
						richText.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Back goes through the same exit check as the top-left button.
	 */
	@Override
	public void onBackPressed() {
		Exsit();
	}

	/**
	 * The WebView is detached from its parent, emptied and stopped, and its clients are cleared
	 * before it is destroyed and the field set to null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			if(richText!=null){   		        
				((ViewGroup) richText.getParent()).removeView(richText);
				richText.loadUrl("");
				richText.stopLoading();
				richText.setWebChromeClient(null);
				richText.setWebViewClient(null);
				richText.removeAllViews();
				richText.destroy();
				richText = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * uritempFile and cameraFile are kept in fields between the camera result (12) and the crop
	 * result (2034). cameraFile is the rotated photo handed to the crop activity and deleted after
	 * the crop; uritempFile is where the crop writes its output.
	 */
	private Uri uritempFile;
	private File cameraFile;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed by request code: 122 leads to 66 or 80 for masks; 112 leads to 89 or
		// 90 for images, which taps can also start directly; 87 leads to 46, or to 12 and then
		// 2034, for media; 91, 61, 120 and 128 handle templates, plates, quotes and imports.
		if (requestCode == 91) {
			// 章节模板
			try {
				if (resultCode == RESULT_OK && data.getSerializableExtra("sectionMode") != null) {
					ChapModeEntity sectionMode = (ChapModeEntity) data.getSerializableExtra("sectionMode");
					if (sectionMode != null) {
						richText.changeTitleMode(sectionMode.html);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 90) {
			// 编辑图片
			if (resultCode == RESULT_OK) {
				try {
					final String filename = data.getStringExtra("imagePath");
					// tempId must have been set by the tap that opened the editor; the update is
					// posted to the WebView.
					if (filename != null&&tempId!=null) {
						richText.post(new Runnable() {

							@Override
							public void run() {
								richText.updateImageView(filename, tempId);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 89) {
			// 替换图片
			if (resultCode == RESULT_OK) {
				try {
					final String filename = data.getStringExtra("coverPage");
					if (filename != null&&tempId!=null) {
						richText.post(new Runnable() {

							@Override
							public void run() {
								richText.updateImageView(filename, tempId);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 112) {
			if (resultCode == RESULT_OK) {
				// linkType 0 replaces the image through the picker (request 89); 1 edits it
				// (request 90), with the same source lookup as onImageEdit but downloading through
				// ToolsUtil.downLoadImage and the shared downloader.
				int type = data.getIntExtra("linkType", 0);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (type == 0) {
							if (!clickAble)
								return;
							tempId=tempTag;
							clickAble = false;
							Intent intent1 = new Intent(mContext, SingleCameraActivity.class);
							intent1.putExtra("aspect", false);
							intent1.putExtra("crop", false);
							intent1.putExtra("LEFT_TITLE", "返回");
							mContext.startActivityForResult(intent1, 89);
						} else if (type == 1) {
							if (!clickAble)
								return;
							tempId=tempTag;
							try {
								if(tempSrc.startsWith("file://")){
									File file=new File(URI.create(tempSrc));
									if(!file.exists()){
										DialogUtil.showToast(mContext, "文件不存在，请重新添加");
										return;
									}
									try{
										clickAble = false;
										Intent intent1 = new Intent(mContext, ImageEditorNewActivity.class);
										intent1.putExtra("LEFT_TITLE", "返回");
										intent1.putExtra("imagePath", file.getAbsolutePath());
										mContext.startActivityForResult(intent1, 90);
									}catch(Exception e){
										e.printStackTrace();
									}
								}else{
									String name=ToolsUtil.getFileName(tempSrc);
									File file = new File(ToolsUtil.COVER_IMAGE, name);
									if (file.exists()&&file.length()>0) {
										clickAble = false;
										Intent intent1 = new Intent(mContext, ImageEditorNewActivity.class);
										intent1.putExtra("LEFT_TITLE", "返回");
										intent1.putExtra("imagePath", file.getAbsolutePath());
										mContext.startActivityForResult(intent1, 90);
									} else {
										pd = pd.show(mContext, "图片加载中，请稍后...", true, null);
										ToolsUtil.downLoadImage(downloader, tempSrc, new ToolsUtil.DownLoadListener() {

											@Override
											public void onSucess(String path) {
												try {
													pd.dismiss();
													File file = new File(path);
													if (file.exists() && file.length() > 0) {
														clickAble = false;
														Intent intent = new Intent(mContext, ImageEditorNewActivity.class);
														intent.putExtra("LEFT_TITLE", "返回");
														intent.putExtra("imagePath", file.getAbsolutePath());
														mContext.startActivityForResult(intent, 90);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onFail(String error) {
												try {
													pd.dismiss();
													DialogUtil.showToast(mContext, error);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		} else if (requestCode == 66) {
			// 编辑图片
			if (resultCode == RESULT_OK) {
				try {
					final String filename = data.getStringExtra("imagePath");
					if (filename != null&&tempId!=null) {
						richText.post(new Runnable() {

							@Override
							public void run() {
								richText.updateMaskView(filename, tempId);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 80) {
			// 替换图片
			if (resultCode == RESULT_OK) {
				try {
					final String filename = data.getStringExtra("coverPage");
					if (filename != null&&tempId!=null) {
						richText.post(new Runnable() {

							@Override
							public void run() {
								richText.updateMaskView(filename, tempId);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 122) {
			if (resultCode == RESULT_OK) {
				// The mask version: 0 opens the picker with request 80 and 1 opens the editor with
				// request 66, and both later call updateMaskView. This path does not clear
				// clickAble.
				int type = data.getIntExtra("linkType", 0);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (type == 0) {
							if (!clickAble)
								return;
							tempId=tempTag;
							Intent intent1 = new Intent(mContext, SingleCameraActivity.class);
							intent1.putExtra("aspect", false);
							intent1.putExtra("LEFT_TITLE", "返回");
							mContext.startActivityForResult(intent1, 80);
						} else if (type == 1) {
							if (!clickAble)
								return;							
							tempId=tempTag;
							try {
								if(tempSrc.startsWith("file://")){
									File file=new File(URI.create(tempSrc));
									if(!file.exists()){
										DialogUtil.showToast(mContext, "文件不存在，请重新添加");
										return;
									}
									try{
										Intent intent1 = new Intent(mContext, ImageEditorNewActivity.class);
										intent1.putExtra("LEFT_TITLE", "返回");
										intent1.putExtra("imagePath", file.getAbsolutePath());
										mContext.startActivityForResult(intent1, 66);
									}catch(Exception e){
										e.printStackTrace();
									}
								}else{
									String name=ToolsUtil.getFileName(tempSrc);
									File file = new File(ToolsUtil.COVER_IMAGE, name);
									if (file.exists()&&file.length()>0) {
										Intent intent1 = new Intent(mContext, ImageEditorNewActivity.class);
										intent1.putExtra("LEFT_TITLE", "返回");
										intent1.putExtra("imagePath", file.getAbsolutePath());
										mContext.startActivityForResult(intent1, 66);
									} else {
										pd = pd.show(mContext, "图片加载中，请稍后...", true, null);
										ToolsUtil.downLoadImage(downloader, tempSrc, new ToolsUtil.DownLoadListener() {

											@Override
											public void onSucess(String path) {
												try {
													pd.dismiss();
													File file = new File(path);
													if (file.exists() && file.length() > 0) {
														Intent intent = new Intent(mContext, ImageEditorNewActivity.class);
														intent.putExtra("LEFT_TITLE", "返回");
														intent.putExtra("imagePath", file.getAbsolutePath());
														mContext.startActivityForResult(intent, 66);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onFail(String error) {
												try {
													pd.dismiss();
													DialogUtil.showToast(mContext, error);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		} else if (requestCode == 87) {
			// 媒体类型选择
			if (resultCode == RESULT_OK) {
				// Chooser result: 0 and 1 open the multi picker with that type (result 46); 2
				// takes a photo after the camera permission is granted (result 12). Without
				// external storage the photo option stops with a toast.
				int type = data.getIntExtra("linkType", 0);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (type == 0) {
							Intent intent1 = new Intent(mContext, MultipleCameraActivity.class);
							intent1.putExtra("LEFT_TITLE", "返回");
							intent1.putExtra("type", 0);
							mContext.startActivityForResult(intent1, 46);
						} else if (type == 1) {
							Intent intent1 = new Intent(mContext, MultipleCameraActivity.class);
							intent1.putExtra("LEFT_TITLE", "返回");
							intent1.putExtra("type", 1);
							mContext.startActivityForResult(intent1, 46);
						} else if (type == 2) {
							if (!ToolsUtil.ExistSDCard()) {
								DialogUtil.showToast(mContext, "SD卡不存在，不能拍摄");
								return;
							}

							GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
								@Override
								public void onPermissionGranted() {
									Intent intent1 = new Intent(mContext, NewCameraActivity.class);
									intent1.putExtra("LEFT_TITLE", "返回");
									mContext.startActivityForResult(intent1, 12);
								}
								@Override
								public void onPermissionReject(ArrayList<String> denyAndNeverAsk, ArrayList<String> denyMessages) {
									// Permissions denied with "never ask again" lead to an offer
									// to open the app settings; other denials only show a toast.
									if(denyAndNeverAsk.size()>0){
										DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有"+GPermisson.GROP_CAMERA.name+"该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback() {
											@Override
											public void rightClick() {
												GPermisson.startSettingsActivity(mContext);
											}
											@Override
											public void leftClick() {

											}
										});
									}else{
										DialogUtil.showToast(mContext, "该功能需要申请"+GPermisson.GROP_CAMERA.name+"！");
									}
								}
							}).request();
						}
					}
				});
			}
		} else if (requestCode == 12) {
			if (resultCode == RESULT_OK) {
				try {
					// The camera returns a path in "imagepath" or "pic", and "degree" is the
					// rotation to undo.
					if(data.hasExtra("imagepath")||data.hasExtra("pic")){
						File file;
						if(data.hasExtra("imagepath")){
							file=new File(data.getStringExtra("imagepath"));
						}else{
							file=new File(data.getStringExtra("pic"));
						}
						int degree=data.getIntExtra("degree", 0);
						if (file.exists()) {
							BitmapFactory.Options options=new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(),options);
							if(degree!=0){
								Matrix m = new Matrix();      		       		        		
								// Rotating by 360 - degree turns the photo back; for example,
								// degree 90 gives a 270 degree rotation.
								m.setRotate(360-degree);
								bitmap = Bitmap.createBitmap(bitmap, 
										0, 
										0,         
										bitmap.getWidth(), 
										bitmap.getHeight(), 
										m, 
										true);
							}
							// The rotated photo is written as JPEG at quality 60, under a folder
							// on external storage with a millisecond timestamp name, then handed
							// to the system crop intent.
							cameraFile=new File(Environment.getExternalStorageDirectory()+File.separator+"ashengcai"
									+File.separator+System.currentTimeMillis()+".jpg");
							cameraFile.getParentFile().mkdirs();
							FileOutputStream out = new FileOutputStream(cameraFile);
							try {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
								out.flush();
							} finally {
								out.close();
							}
							Intent intent1 = new Intent("com.android.camera.action.CROP");
							Uri imageUri = Uri.fromFile(cameraFile);
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
								imageUri = FileProvider.getUriForFile(mContext, "com.alrovia.fileprovider", cameraFile);
								intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}
							intent1.setDataAndType(imageUri, "image/*");
							intent1.putExtra("crop", "true");
							// The crop writes its output to a separate timestamped file URI, which
							// request 2034 reads back.
							uritempFile = Uri.parse("file://" + File.separator
									+ Environment.getExternalStorageDirectory().getPath() + File.separator + "ashengcai" + File.separator + System.currentTimeMillis() + "crop.jpg");
							intent1.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
							intent1.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
							intent1.putExtra("LEFT_TITLE", "返回");
							startActivityForResult(intent1, 2034);
						}
					}
					// A video result carries MediaData instead, and is inserted directly.
					if(data.hasExtra("videopath")){
						if(data.getSerializableExtra("MediaData")!=null){
							ArrayList<MediaEntity> mediaList =(ArrayList<MediaEntity>) data.getSerializableExtra("MediaData");
							if(mediaList!= null){
								// insertMedia gets a third of the screen height in dp: 1920 / 3 =
								// 640px, about 213dp at density 3.
								richText.insertMedia(mediaList,DensityUtil.px2dip(mContext, screen[1] / 3));
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if (requestCode == 2034) {
			if (resultCode == RESULT_OK) {
				try {
					// The crop output URI is resolved to a path and inserted as a single media
					// item of type 1; the intermediate rotated photo is then deleted.
					String realPath=ToolsUtil.getImageAbsolutePath(mContext, uritempFile);
					ArrayList<MediaEntity> mediaList=new ArrayList<MediaEntity>();
					MediaEntity item=new MediaEntity();
					item.type=1;
					item.filePath=realPath;
					mediaList.add(item);
					richText.insertMedia(mediaList,DensityUtil.px2dip(mContext, screen[1] / 3));
					if(cameraFile.exists()){
						cameraFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if (requestCode == 46) {
			if (resultCode == RESULT_OK) {								
				if(data.getSerializableExtra("MediaData")!=null){
					ArrayList<MediaEntity> mediaList =(ArrayList<MediaEntity>) data.getSerializableExtra("MediaData");
					if(mediaList!=null){
						richText.insertMedia(mediaList,DensityUtil.px2dip(mContext, screen[1] / 3));
					}
				}
			}
		}else if (requestCode == 61) {
			if (resultCode == RESULT_OK) {
				// The "dataList" extra holds the chosen ModeEntity plates, which are inserted.
				ArrayList<ModeEntity> htmlContent=(ArrayList<ModeEntity>) data.getSerializableExtra("dataList");
				if(htmlContent!=null){
					richText.insertMode(htmlContent);
				}
			}
		}else if (requestCode == 120) {
			if (resultCode == RESULT_OK) {
				try {
					final WebEntity web = (WebEntity) data.getSerializableExtra("web");
					if (web != null) {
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
			}
		}else if(requestCode==128){
			//导入多媒体修改内容
			if(resultCode==RESULT_OK&&data.hasExtra("html")){
				// Replaces the imported element with the given id by the returned HTML.
				richText.updateImport(data.getStringExtra("id"),data.getStringExtra("html"));
			}
		}
		// Set back to true after the routing above, whatever the request code or result code, so
		// the next tap can open a picker or editor.
		clickAble = true;
		super.onActivityResult(requestCode, resultCode, data);
	}
}
