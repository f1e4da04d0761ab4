package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.MediaEntity;
import com.alrovia.bookeditor.FaceView.ItemCLickListener;
import com.alrovia.bookeditor.RichEditor.AfterInitialLoadListener;
import com.alrovia.bookeditor.RichEditor.HrefListener;
import com.alrovia.bookeditor.RichEditor.HtmlEditListener;
import com.alrovia.bookeditor.RichEditor.ObjClickListener;
import com.alrovia.bookeditor.RichEditor.PasteListener;
import com.alrovia.bookeditor.RichEditor.SelectionChangeListener;
import com.alrovia.bookeditor.RichEditor.SwitchListener;
import com.alrovia.bookeditor.RichEditor.getHtmlListener;
import com.alrovia.bookeditor.RichEditor.saveHtmlListener;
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
import com.alrovia.util.ToolsUtil.EditRightListener;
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

/**
 * Extends BasePermissionActivity; the camera path in onActivityResult asks for its permission
 * group through GPermisson before opening the camera screen.
 */
public class BookChapHtmlEditorActivity extends BasePermissionActivity {
	/**
	 * Holds this activity so the many anonymous listeners can reach the context; it is set at the
	 * start of onCreate, before any listener is registered.
	 */
	private Activity mContext;

	private RichEditor richText;
	private InnerScrollView isv;

	/**
	 * Copied from chapter.id and used in the local file name "chapter" + chapterId + ".html".
	 */
	private String chapterId;

	private View ll_text_more, ll_quote, rl_top_keyboard, ll_bottom_view,
			textPopView, colorPopView, v_seize;
	private ImageView iv_redo, iv_undo, iv_text_input, iv_text_style,
			iv_text_color, tv_style_bold, tv_style_italic, tv_style_decoration,
			tv_style_underline, tv_style_title1, tv_style_title2,
			tv_style_title3, iv_style_align, iv_text_emoji, iv_text_iamge,
			iv_plate_mode, iv_text_more;

	private InterceptLinearLayout line_intercept;
	/**
	 * Read from the "chapter" extra. A non-empty filePath means a saved file is loaded, otherwise
	 * the asset template is used; saveHtml writes the new title and path into it before returning
	 * it as the result.
	 */
	private ChapterEntity chapter;
	/**
	 * Reassigned from the value returned by pd.show(...) each time a progress message is shown, so
	 * later dismiss calls act on the most recently shown dialog.
	 */
	private MyProgressDialog pd;
	private String name = "";
	/**
	 * Set false once an image screen is launched, so a second tap cannot open another one;
	 * onActivityResult sets it back to true after handling any result.
	 */
	private boolean clickAble = true;
	private RelativeLayout rl_book_cover;
	private String categoryId;
	/**
	 * Crop output URI built when request 12 starts the crop screen; request 2034 reads the cropped
	 * image back from it.
	 */
	private Uri uritempFile;
	/**
	 * Temporary rotated JPEG passed to the crop screen; it is deleted once request 2034 has
	 * inserted the cropped result.
	 */
	private File cameraFile;
	private String bookName;
	private String bookId;
	/**
	 * The link dialog currently shown; onHrefClick opens a new one only when this is null or not
	 * showing.
	 */
	private Dialog alert;
	private View topView;
	/**
	 * Exsit sets this to true before it checks for edits. It goes back to false once saveHtml has
	 * written the file, and showErr and doResult also reset it when the user stays in the editor.
	 * While it is true, SaveHtml only shows progress and a second Exsit finishes at once.
	 */
	private boolean isSaving;
	/**
	 * Set by saveHtml(0); once set, onSelectHeight stops dismissing the progress dialog, so the
	 * save progress is not closed by a selection callback.
	 */
	private boolean saveShow;
	/**
	 * tempId is the element id that updateImageView or updateMaskView targets. tempTag keeps the
	 * id from a mask or modify click until the user picks replace or edit. tempTagId keeps the id
	 * of the link being edited.
	 */
	private String tempId, tempTag, tempTagId;
	/**
	 * Smallest height, in pixels, that onSelectHeight gives the editor, and the visible band that
	 * onSlideEnd checks against.
	 */
	private int minHeight;
	private FileDownloader downloader;
	private View line_rootView;
	/**
	 * Last keyboard height the layout listener measured; it starts at 0, so a first measurement of
	 * 0 counts as unchanged.
	 */
	private int tempheight = 0;

	/**
	 * Returns true and stores the new value only when it differs from the last one, so layout
	 * passes that do not change the keyboard height are ignored.
	 */
	private boolean heightChange(int height) {
		if (tempheight == height) {
			return false;
		}
		tempheight = height;
		return true;
	}

	/**
	 * Reads the extras, finds views and registers every editor callback, then shows a loading
	 * dialog and loads either the saved chapter file or the asset template.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With ADJUST_PAN the window is not resized when the keyboard opens, so its height has to
		// be derived from the visible display frame in the global layout listener below.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_section_editor_html);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		downloader = FileDownloader.createFileDownloader(mContext);
		// Screen size in pixels; index 1 is the height, used for minHeight and for the media
		// height passed to insertMedia.
		screen = ToolsUtil.getScreenPixels(mContext);
		// Example: a 1920 px screen at density 3 with a 72 px status bar gives 1920 - 144 - 72 =
		// 1704. The value is replaced after the editor is found.
		minHeight = screen[1] - DensityUtil.dip2px(mContext, 48)
				- ViewUtil.getStatusBarHeight(mContext);
		chapter = (ChapterEntity) getIntent().getSerializableExtra("chapter");
		categoryId = getIntent().getStringExtra("categoryId");
		bookName = getIntent().getStringExtra("bookName");
		bookId = getIntent().getStringExtra("bookId");

		// Runs on each layout of the root view to find out whether the soft keyboard is open and
		// how tall it is.
		line_rootView = findViewById(R.id.rl_root);
		line_rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						// The hidden height is the root height minus the bottom of the visible
						// frame; for example 1920 - 1100 = 820 px means the keyboard is up.
						Rect r = new Rect();
						// 1、获取main在窗体的可视区域
						mContext.getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(r);
						// 2、获取main在窗体的不可视区域高度
						int bottom = mContext.getWindow()
								.getDecorView().getRootView().getHeight()
								- r.bottom;
						Logger.e("键盘高度", bottom + "");
						// Skips the work unless the hidden height changed since the last pass.
						if (!heightChange(bottom)) {// 高度没有变化
							return;
						}
						// Gaps of 200 px or less are treated as no keyboard.
						if (bottom > 200) {// 键盘显示

							// The face panel, the "more" panel and the v_seize placeholder are
							// resized to the keyboard height only when it changes, so swapping one
							// of them in for the keyboard keeps the editor at the same position.
							if (keyboardHeight != bottom) {// 高度不一样的
								keyboardHeight = bottom;
								faceView.setLayoutParams(new LinearLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										bottom));
								faceView.initView(keyboardHeight);
								ll_text_more
										.setLayoutParams(new LinearLayout.LayoutParams(
												RelativeLayout.LayoutParams.MATCH_PARENT,
												bottom));
								v_seize.setLayoutParams(new LinearLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										bottom));
							}
							// Shows the placeholder and hides the other bottom panels while the
							// keyboard covers that area.
							setBottomLayout(v_seize);
							// isShowKeyboardTop comes from onSelectChange, so the top bar
							// reappears only if the editor last asked for it.
							if (isShowKeyboardTop) {
								rl_top_keyboard.setVisibility(View.VISIBLE);
							} else {
								rl_top_keyboard.setVisibility(View.GONE);
							}
						} else {// 键盘隐藏了
							// When the keyboard closes, the placeholder goes away and both style
							// pop-ups are closed and their icons cleared.
							v_seize.setVisibility(View.GONE);
							iv_text_style.setSelected(false);
							if (textPopView != null) {
								textPopView.setVisibility(View.GONE);
							}
							iv_text_color.setSelected(false);
							if (colorPopView != null) {
								colorPopView.setVisibility(View.GONE);
							}
						}

					}
				});

		topView = findViewById(R.id.top_view);
		((TextView) topView.findViewById(R.id.tv_top_left))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Utility.avoidViolentOperation(mContext, arg0, 1000);
						Exsit();
					}
				});
		TextView top_title = (TextView) topView.findViewById(R.id.top_title);

		((TextView) topView.findViewById(R.id.top_right))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Fetches the preview HTML through a callback and hands it to the preview
						// screen in the "data" extra.
						richText.getPreviewHtml(new getHtmlListener() {

							@Override
							public void onHtmlGet(String html) {
								Intent intent = new Intent(mContext,
										PreViewHtmlActivityNew.class);
								intent.putExtra("title", "预览");
								intent.putExtra("data", html);
								intent.putExtra("LEFT_TITLE", "返回");
								startActivity(intent);
							}
						});

					}
				});

		((TextView) topView.findViewById(R.id.top_save))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Utility.avoidViolentOperation(mContext, arg0, 1000);
						SaveHtml();
					}
				});

		rl_book_cover = (RelativeLayout) findViewById(R.id.rl_book_cover);

		isv = (InnerScrollView) findViewById(R.id.isv);
		line_intercept = (InterceptLinearLayout) findViewById(R.id.line_intercept);
		richText = (RichEditor) findViewById(R.id.richText);
		// Binds the editor to this context and the book id before any content is loaded.
		richText.initAttr(mContext,bookId);
		// Overrides the earlier value with 98 dp instead of 48 dp; this is the value onSlideEnd
		// and onSelectHeight use. At density 3 with a 72 px status bar: 1920 - 294 - 72 = 1554.
		minHeight = screen[1] - DensityUtil.dip2px(mContext, 98)
				- ViewUtil.getStatusBarHeight(mContext);
		richText.setChapType("chap");
		// Callbacks from the editor for taps on images and masks, undo state, slide ends and title
		// selection.
		richText.setObjClickListener(new ObjClickListener() {// 图片替换

					// Remembers the mask id and source, then opens the action sheet (type 2) as
					// request 122; that result chooses between replacing (request 80) and editing
					// (request 66) the mask image.
					@Override
					public void onMaskClick(String id, String src, int width,
							int height, int w, int h) {
						tempTag = id;
						tempSrc = src;
						Intent intent = new Intent();
						intent.setClass(mContext, BottomLinkActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("LEFT_TITLE", "返回");
						mContext.startActivityForResult(intent, 122);
						mContext.overridePendingTransition(
								R.anim.slide_in_from_bottom,
								R.anim.slide_out_to_top);
					}

					// 替换图片
					@Override
					public void onImageReplace(String id, String src) {
						if (!clickAble) {
							return;
						}
						tempId = id;
						clickAble = false;
						Intent intent = new Intent(mContext,
								SingleCameraActivity.class);
						intent.putExtra("aspect", false);
						intent.putExtra("LEFT_TITLE", "返回");
						mContext.startActivityForResult(intent, 89);
					}

					// 图片编辑
					@Override
					public void onImageEdit(String id, String src) {
						if (!clickAble) {
							return;
						}
						tempId = id;
						try {
							// URI.create needs a well-formed URI; any exception from a bad source
							// is caught by the outer try and nothing opens.
							if (src.startsWith("file://")) {
								File file = new File(URI.create(src));
								if (!file.exists()) {
									DialogUtil.showToast(mContext,
											"文件不存在，请重新添加");
									return;
								}
								try {
									clickAble = false;
									Intent intent = new Intent(mContext,
											ImageEditorNewActivity.class);
									intent.putExtra("LEFT_TITLE", "返回");
									intent.putExtra("imagePath",
											file.getAbsolutePath());
									startActivityForResult(intent, 90);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								String filename = ToolsUtil.getFileName(src);
								File file = new File(ToolsUtil.COVER_IMAGE,
										filename);
								// A cached copy of zero length is treated as missing and is
								// downloaded again.
								if (file != null && file.exists()
										&& file.length() > 0) {
									clickAble = false;
									Intent intent = new Intent(mContext,
											ImageEditorNewActivity.class);
									intent.putExtra("LEFT_TITLE", "返回");
									intent.putExtra("imagePath",
											file.getAbsolutePath());
									startActivityForResult(intent, 90);
								} else {
									// The progress dialog stays up until the download listener
									// calls onSucess or onFail.
									pd = pd.show(mContext,
											"图片加载中，请稍后...", true, null);
									richText.downLoadImage(src,
											file.getAbsoluteFile(),
											new RichEditor.DownLoadListener() {

												@Override
												public void onSucess(String path) {
													try {
														pd.dismiss();
														File file = new File(
																path);
														// The editor is opened only if the downloaded file
														// exists and is not empty; otherwise the dialog just
														// closes.
														if (file != null
																&& file.exists()
																&& file.length() > 0) {
															clickAble = false;
															Intent intent = new Intent(
																	mContext,
																	ImageEditorNewActivity.class);
															intent.putExtra(
																			"LEFT_TITLE",
																			"返回");
															intent.putExtra(
																			"imagePath",
																			file.getAbsolutePath());
															startActivityForResult(
																	intent, 90);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFail(String msg) {
													try {
														pd.dismiss();
														DialogUtil
																.showToast(
																		mContext,
																		msg);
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

					@Override
					public void checkMutation(boolean canUndo, boolean canRedo) {
						iv_undo.setEnabled(canUndo);
						iv_redo.setEnabled(canRedo);
					}

					@Override
					public void onSlideEnd(final int height, final int top,
							final boolean isMove) {
						Logger.e(isMove + "", height + "/" + top + ","
								+ isv.getScrollY());
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isMove) {
									// 控制最上边不被键盘挡住
									if (height
											- DensityUtil
													.dip2px(mContext, 50) < isv
												.getScrollY()) {
										isv.smoothScrollTo(
												0,
												height
														- DensityUtil
																.dip2px(
																		mContext,
																		50));
									}

								} else {
									// 控制最底部不被键盘挡住
									if (top > isv.getScrollY() + minHeight) {
										isv.smoothScrollTo(0, top
												- minHeight);
									}

								}
							}
						});

					}

					// 修改图片
					@Override
					public void onImageModify(String id, String src) {
						tempTag = id;
						tempSrc = src;
						Intent intent = new Intent();
						intent.setClass(mContext, BottomLinkActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("LEFT_TITLE", "返回");
						mContext.startActivityForResult(intent, 112);
						mContext.overridePendingTransition(
								R.anim.slide_in_from_bottom,
								R.anim.slide_out_to_top);
					}

					@Override
					public void selectTitle() {
						mContext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								rl_top_keyboard.setVisibility(View.GONE);
								Intent intent = new Intent(mContext,
										ChapMubanActivity.class);
								intent.putExtra("LEFT_TITLE", "返回");
								intent.putExtra("categoryId", categoryId);
								intent.putExtra("bookId", bookId);
								mContext.startActivityForResult(intent, 86);
							}
						});

					}
				});

		// section切换
		richText.setOnSelectionChangeListener(new SelectionChangeListener() {
			@Override
			public void onSelectHeight(String top, String height) {
				try {
					// The first height report also closes the loading dialog from onCreate, unless
					// a save has set saveShow.
					if (!saveShow && pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// Example at density 3: height "300" gives 900 px, which is below a minHeight
					// of 1554, so the editor is set to 1554 px.
					int h = DensityUtil.dip2px(mContext,
							Float.parseFloat(height));
					// 控制最小高度=minHeight
					if (h < minHeight) {
						h = minHeight;
					}
					ViewGroup.LayoutParams params = richText.getLayoutParams();
					// The layout params are reapplied only on a real change, which avoids a layout
					// pass for every selection.
					if (params.height != h) {
						params.height = h;
						richText.setLayoutParams(params);
					}
					final int sectionY = DensityUtil.dip2px(mContext,
							Float.parseFloat(top));
					// A negative section offset means there is no section position to scroll to.
					if (sectionY < 0) {
						return;
					}
					// Posted so that any height change above has been laid out before positions
					// are measured.
					richText.post(new Runnable() {
						@Override
						public void run() {
							try {
								int[] location = new int[2];
								ll_bottom_view.getLocationInWindow(location);// 获取底部工具栏位置
								// Turns the section's offset inside the editor into a window y
								// coordinate by removing the scroll and adding the 48 dp title bar
								// and the status bar.
								int cursorTop = sectionY
										- isv.getScrollY()
										+ DensityUtil.dip2px(mContext, 48)
										+ ViewUtil.getStatusBarHeight(mContext);
								// 控制最上边被键盘挡住
								if (cursorTop
										- DensityUtil.dip2px(mContext, 48)
										- ViewUtil
												.getStatusBarHeight(mContext) < 0) {
									isv.smoothScrollBy(
											0,
											cursorTop
													- DensityUtil.dip2px(
															mContext, 48)
													- ViewUtil
															.getStatusBarHeight(mContext));
								}
								// 控制最下边被键盘挡住
								int cursorBottom = cursorTop
										+ DensityUtil.dip2px(mContext, 76);
								int keyboard = cursorBottom - location[1];
								if (keyboard > 0) {
									isv.smoothScrollBy(0, keyboard);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSelectChange(boolean isShowKeyboard) {
				isShowKeyboardTop = isShowKeyboard;
				if (isShowKeyboard) {
					rl_top_keyboard.setVisibility(View.VISIBLE);
				} else {
					rl_top_keyboard.setVisibility(View.GONE);
					hideBottomLayout();
				}
			}
		});

		// 替换超链接
		richText.setOnHrefClickListener(new HrefListener() {
			@Override
			public void onHrefClick(String id, String url, String name) {
				tempTagId = id;
				if (alert == null || !alert.isShowing()) {
					alert = DialogUtil.showLink(mContext, "修改网址链接",
							new DialogUtil.LinkListener() {

								@Override
								public void onSure(String url, String name) {
									richText.post(new Runnable() {
										@Override
										public void run() {
											richText.updateLink(tempTagId, url,
													name);
											alert.dismiss();
										}
									});

								}
							}, url, name, new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {

								}
							});
				}
			}
		});

		// 控制scrollview是否可滑动
		richText.setOnScrollSwitchListener(new SwitchListener() {
			// Switches the InnerScrollView's touch flag; the log text pairs setTouch(true) with
			// stopping scrolling and setTouch(false) with restoring it.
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

		// 复制粘贴的监听
		richText.setOnPasteListener(new PasteListener() {
			@Override
			public void getPasteContent(final String html) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pd != null) {
							pd.dismiss();
						}
						richText.addHTML(html);
					}
				});
			}

			@Override
			public void getPasteStart(final String html, int flag) {
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在导入剪切板内容...", true, null);
				}
				if (flag == 0) {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd != null) {
								pd.dismiss();
							}
							richText.addHTML(html);
						}
					});
				}
			}
		});
		richText.setOnInitialLoadListener(new AfterInitialLoadListener() {
			@Override
			public void onAfterInitialLoad(boolean isReady) {
				chapter.isPending = true;
				Logger.e("mzy", "加载完毕");
			}
		});
		// The keyboard listener and the selection callbacks use views found here, so this has to
		// run inside onCreate.
		initBottomTools();
		if (!TextUtils.isEmpty(bookName)) {
			top_title.setText(bookName);
		}
		// A chapter that has no saved filePath, or no chapter at all, opens the asset template.
		boolean isTemplate = true;
		if (chapter != null) {
			this.name = chapter.chapterName;
			chapterId = chapter.id;
			if (!TextUtils.isEmpty(chapter.filePath)) {
				isTemplate = false;
			}
		}
		// This dialog is closed by the first onSelectHeight callback.
		pd = pd.show(mContext, "正在玩命加载...", true, null);
		if (!isTemplate) {
			richText.loadLocalUrl(mContext, chapter.filePath, "");
		} else {
			AssetManager asset = mContext.getResources().getAssets();
			String dataS = ToolsUtil.readAsset(asset, "books/chap_editor.html");
			// Appends this book's stored chapter and section template choices to the template
			// class names; if the chapter choice were 2, "M-ChapTitle-Temp0" would become
			// "M-ChapTitle-Temp2".
			dataS = dataS.replace(
					"M-ChapTitle-Temp M-ChapTitle-Temp0",
					"M-ChapTitle-Temp M-ChapTitle-Temp"
							+ SharedUtil.getBookChapMuban(mContext, bookId))
					.replace(
							"M-SectionTitle-Temp M-SectionTitle-Temp0",
							"M-SectionTitle-Temp M-SectionTitle-Temp"
									+ SharedUtil.getBookSectionMuban(mContext,
											bookId));
			richText.loadUrlBase(mContext, dataS, name);
		}

		// Same template picker as selectTitle, opened from a button.
		findViewById(R.id.iv_change_mode_chap).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						rl_top_keyboard.setVisibility(View.GONE);
						Intent intent = new Intent(mContext,
								ChapMubanActivity.class);
						intent.putExtra("LEFT_TITLE", "返回");
						intent.putExtra("categoryId", categoryId);
						intent.putExtra("bookId", bookId);
						mContext.startActivityForResult(intent, 86);
					}
				});
	}

	/**
	 * 初始化工具栏
	 */
	private void initBottomTools() {
		// Finds the toolbar views and connects each button to an editor command or to a screen
		// launched for a result.
		ll_bottom_view = findViewById(R.id.ll_bottom_view);
		v_seize = findViewById(R.id.v_seize);
		rl_top_keyboard = findViewById(R.id.rl_top_keyboard);
		iv_undo = (ImageView) findViewById(R.id.iv_undo);
		// Undo and redo start disabled until checkMutation reports what the editor allows.
		iv_undo.setEnabled(false);
		iv_undo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				richText.undo();
			}
		});
		iv_redo = (ImageView) findViewById(R.id.iv_redo);
		iv_redo.setEnabled(false);
		iv_redo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				richText.redo();
			}
		});

		// The quote screen returns a WebEntity under request 120.
		ll_quote = findViewById(R.id.ll_quote);
		ll_quote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddQuoteActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 120);
			}
		});
		iv_text_input = (ImageView) findViewById(R.id.iv_text_input);
		// Switches back to plain typing: selects this icon, hides the keyboard, the top bar and
		// every bottom panel.
		iv_text_input.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setImageSelect(iv_text_input);
				ToolsUtil.hideSoftKeyboard(mContext, richText);
				rl_top_keyboard.setVisibility(View.GONE);
				hideBottomLayout();
			}
		});
		iv_text_style = (ImageView) findViewById(R.id.iv_text_style);
		// First tap reserves keyboard space, selects the icon, opens the keyboard and shows the
		// style pop-up. A tap while the icon is selected only closes the pop-up if it is visible.
		iv_text_style.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!iv_text_style.isSelected()) {
					setBottomLayout(v_seize);
					setImageSelect(iv_text_style);
					ToolsUtil.showSoftKeyboard(mContext, richText);
					initTextPopView(iv_text_style);
				} else {
					if (textPopView != null
							&& textPopView.getVisibility() == View.VISIBLE) {
						iv_text_style.setSelected(false);
						textPopView.setVisibility(View.GONE);
					}
				}
			}
		});
		iv_text_color = (ImageView) findViewById(R.id.iv_text_color);
		// Works like the style button but for the colour pop-up.
		iv_text_color.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!iv_text_color.isSelected()) {
					setBottomLayout(v_seize);
					setImageSelect(iv_text_color);
					ToolsUtil.showSoftKeyboard(mContext, richText);
					initColorPopView(iv_text_color);
				} else {
					if (colorPopView != null
							&& colorPopView.getVisibility() == View.VISIBLE) {
						iv_text_color.setSelected(false);
						colorPopView.setVisibility(View.GONE);
					}
				}
			}
		});
		iv_text_emoji = (ImageView) findViewById(R.id.iv_text_emoji);
		// Toggles between the emoji panel and the keyboard; the panel has the keyboard's height,
		// so the editor does not jump.
		iv_text_emoji.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!iv_text_emoji.isSelected()) {
					setImageSelect(iv_text_emoji);
					setBottomLayout(faceView);
					ToolsUtil.hideSoftKeyboard(mContext, richText);
				} else {
					setImageSelect(iv_text_input);
					setBottomLayout(v_seize);
					ToolsUtil.showSoftKeyboard(mContext, richText);
				}
			}
		});
		iv_text_iamge = (ImageView) findViewById(R.id.iv_text_iamge);
		// Opens the media action sheet (type 1) as request 87 and flags when the editor already
		// has more than 30 media items.
		iv_text_iamge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, BottomLinkActivity.class);
				intent.putExtra("mediaTooMuch", richText.mediaCount > 30);
				intent.putExtra("type", 1);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 87);
				mContext.overridePendingTransition(
						R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			}
		});
		iv_plate_mode = (ImageView) findViewById(R.id.iv_plate_mode);
		// The layout picker returns a list of HTML blocks under request 61.
		iv_plate_mode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PlateModeActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 61);
			}
		});
		iv_text_more = (ImageView) findViewById(R.id.iv_text_more);
		// Toggles between the "more" panel and the keyboard, like the emoji button.
		iv_text_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!iv_text_more.isSelected()) {
					setImageSelect(iv_text_more);
					setBottomLayout(ll_text_more);
					ToolsUtil.hideSoftKeyboard(mContext, richText);
				} else {
					setImageSelect(iv_text_input);
					setBottomLayout(v_seize);
					ToolsUtil.showSoftKeyboard(mContext, richText);
				}
			}
		});
		faceView = (FaceView) findViewById(R.id.ll_face_contain);
		// Emoji and symbols are inserted in brackets, so "smile" becomes "[smile]"; the
		// "delete_expression" item deletes one expression.
		faceView.init(new ItemCLickListener() {

			@Override
			public void onEmojiClick(View v, String symbol) {
				if (!"delete_expression".equals(symbol)) {
					richText.addEmoji("[" + symbol + "]");
				} else {
					richText.deleteExpression();
				}
			}

			@Override
			public void onSymbolClick(View v, String symbol) {
				if (!"delete_expression".equals(symbol)) {
					richText.addSymbol("[" + symbol + "]");
				} else {
					richText.deleteExpression();
				}
			}

			@Override
			public void onGifClick(View view, AnimationEntity item) {
				try {
					ArrayList<AnimationEntity> animates = new ArrayList<>();
					animates.add(item);
					richText.insertAnimate(animates);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ll_text_more = findViewById(R.id.ll_text_more);
		// Recording needs external storage. The recorder reports back through request 46, the same
		// code that inserts picked media.
		findViewById(R.id.rl_audio).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ToolsUtil.ExistSDCard()) {
					DialogUtil.showToast(mContext, "SD卡不存在，不能录音");
					return;
				}
				Intent intent = new Intent(mContext, AudioRecorderActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 46);
				mContext.overridePendingTransition(
						R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			}
		});

		// Opens an empty link dialog; on confirm the link is inserted and the typing icon is
		// selected again.
		findViewById(R.id.rl_link).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alert = DialogUtil.showLink(mContext, "插入网址链接",
						new DialogUtil.LinkListener() {

							@Override
							public void onSure(String url, String name) {
								richText.addLink(url, name);
								alert.dismiss();
								setImageSelect(iv_text_input);
							}
						}, "", "", new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {

							}
						});
			}
		});
	}

	/**
	 * 初始化颜色选择的布局如果没初始化那么就初始化，然后定位。设置字体颜色
	 */
	private void initColorPopView(ImageView view) {
		// Finds the colour pop-up and wires it only the first time; later calls just show it
		// again.
		try {
			if (colorPopView == null) {
				colorPopView = (View) findViewById(R.id.ll_color_window);
				((RadioGroup) colorPopView
						.findViewById(R.id.ll_text_style_color))
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// Hides and then shows the pop-up again after each colour choice
								// before applying the colour.
								colorPopView.setVisibility(View.GONE);
								colorPopView.setVisibility(View.VISIBLE);
								// The checked radio button's view id is passed as the colour
								// argument.
								richText.setFontColor(checkedId);
							}
						});
				// Integer division happens first: a 144 px wide icon gives 72 * 5 = 360, minus 300
				// px (100 dp at density 3) = 60 px left margin.
				int leftMargin = (int) (view.getWidth() / 2 * 5 - DensityUtil
						.dip2px(mContext, 100));
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) colorPopView
						.getLayoutParams();// 取控件当前的布局参数
				param.leftMargin = leftMargin;
				colorPopView.setLayoutParams(param);// 使设置好的布局参数应用到控件上
			}

			colorPopView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化字体样式的布局如果没初始化那么就初始化，然后定位。
	 */
	private void initTextPopView(ImageView view) {
		// Finds the style pop-up and wires it only once. Each toggle keeps its on/off state as a
		// Boolean tag that matches its selected look.
		try {
			if (textPopView == null) {
				textPopView = (View) findViewById(R.id.ll_text_window);
				tv_style_bold = (ImageView) textPopView
						.findViewById(R.id.tv_style_bold);
				tv_style_bold.setTag(false);
				tv_style_italic = (ImageView) textPopView
						.findViewById(R.id.tv_style_italic);
				tv_style_italic.setTag(false);
				tv_style_decoration = (ImageView) textPopView
						.findViewById(R.id.tv_style_decoration);
				tv_style_decoration.setTag(false);
				tv_style_underline = (ImageView) textPopView
						.findViewById(R.id.tv_style_underline);
				tv_style_underline.setTag(false);
				// One listener for the four character styles. Each tap flips the tag and the
				// selected state, then sends the new value to the editor.
				OnClickListener styleClick = new OnClickListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.tv_style_bold:
							if (((Boolean) tv_style_bold.getTag())) {
								tv_style_bold.setTag(false);
								tv_style_bold.setSelected(false);
							} else {
								tv_style_bold.setTag(true);
								tv_style_bold.setSelected(true);
							}
							richText.setFontBold((Boolean) tv_style_bold
									.getTag());
							break;
						case R.id.tv_style_italic:
							if (((Boolean) tv_style_italic.getTag())) {
								tv_style_italic.setTag(false);
								tv_style_italic.setSelected(false);
							} else {
								tv_style_italic.setTag(true);
								tv_style_italic.setSelected(true);
							}
							richText.setFontItalic((Boolean) tv_style_italic
									.getTag());
							break;
						case R.id.tv_style_decoration:
							if (((Boolean) tv_style_decoration.getTag())) {
								tv_style_decoration.setTag(false);
								tv_style_decoration.setSelected(false);
							} else {
								tv_style_decoration.setTag(true);
								tv_style_decoration.setSelected(true);
								// Strike-through and underline exclude each other: turning one on
								// turns the other off and tells the editor about both.
								if ((Boolean) tv_style_underline.getTag()) {
									tv_style_underline.setTag(false);
									tv_style_underline.setSelected(false);
									richText.setFontUnderLine((Boolean) tv_style_underline
											.getTag());
								}
							}
							richText.setFontDecoration((Boolean) tv_style_decoration
									.getTag());
							break;
						case R.id.tv_style_underline:
							if (((Boolean) tv_style_underline.getTag())) {
								tv_style_underline.setTag(false);
								tv_style_underline.setSelected(false);
							} else {
								tv_style_underline.setTag(true);
								tv_style_underline.setSelected(true);
								if ((Boolean) tv_style_decoration.getTag()) {
									tv_style_decoration.setTag(false);
									tv_style_decoration.setSelected(false);
									richText.setFontDecoration((Boolean) tv_style_decoration
											.getTag());
								}
							}
							richText.setFontUnderLine((Boolean) tv_style_underline
									.getTag());
							break;
						}
					}
				};
				tv_style_bold.setOnClickListener(styleClick);
				tv_style_italic.setOnClickListener(styleClick);
				tv_style_decoration.setOnClickListener(styleClick);
				tv_style_underline.setOnClickListener(styleClick);

				tv_style_title1 = (ImageView) textPopView
						.findViewById(R.id.tv_style_title1);
				tv_style_title1.setTag(false);
				tv_style_title2 = (ImageView) textPopView
						.findViewById(R.id.tv_style_title2);
				tv_style_title2.setTag(false);
				tv_style_title3 = (ImageView) textPopView
						.findViewById(R.id.tv_style_title3);
				tv_style_title3.setTag(false);
				// The three heading buttons act like radio buttons. Choosing one clears the others
				// and sets that heading level; tapping the active one returns the paragraph to
				// plain text.
				OnClickListener titleClick = new OnClickListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.tv_style_title1:
							if (((Boolean) tv_style_title1.getTag()) == true) {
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
							if (((Boolean) tv_style_title2.getTag()) == true) {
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
							if (((Boolean) tv_style_title3.getTag()) == true) {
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
				tv_style_title1.setOnClickListener(titleClick);
				tv_style_title2.setOnClickListener(titleClick);
				tv_style_title3.setOnClickListener(titleClick);

				iv_style_align = (ImageView) textPopView
						.findViewById(R.id.iv_style_align);
				// The alignment tag cycles -1 → 0 → 1 → -1. Each step shows the icon for the next
				// alignment and sends the new value to the editor.
				iv_style_align.setTag(-1);
				iv_style_align.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (((Integer) iv_style_align.getTag()) == -1) {
							iv_style_align.setTag(0);
							iv_style_align
									.setImageResource(R.drawable.tv_style_align_center);
							richText.setTextAlign(0);
						} else if (((Integer) iv_style_align.getTag()) == 0) {
							iv_style_align.setTag(1);
							iv_style_align
									.setImageResource(R.drawable.tv_style_align_right);
							richText.setTextAlign(1);
						} else if (((Integer) iv_style_align.getTag()) == 1) {
							iv_style_align.setTag(-1);
							iv_style_align
									.setImageResource(R.drawable.tv_style_align_left);
							richText.setTextAlign(-1);
						}
					}
				});
				// Example: a 144 px icon gives 72 * 3 = 216, minus 165 px (55 dp at density 3) =
				// 51 px left margin.
				int leftMargin = (int) (view.getWidth() / 2 * 3 - DensityUtil
						.dip2px(mContext, 55));
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textPopView
						.getLayoutParams();// 取控件当前的布局参数
				param.leftMargin = leftMargin;
				textPopView.setLayoutParams(param);// 使设置好的布局参数应用到控件上
			}
			textPopView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setBottomLayout(View v) {
		// Shows v and hides its siblings, except RelativeLayout children, which stay as they are.
		// A view without a parent throws, and the exception is caught and logged.
		try {
			ViewGroup viewGroup = (ViewGroup) v.getParent();// 父布局
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				if (viewGroup.getChildAt(i) instanceof RelativeLayout) {
					continue;
				}
				if (v == viewGroup.getChildAt(i)) {
					continue;
				}
				viewGroup.getChildAt(i).setVisibility(View.GONE);
			}
			v.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideBottomLayout() {
		// Hides every LinearLayout child of the top bar's parent, which closes all bottom panels
		// while the top bar keeps its own visibility.
		try {
			ViewGroup viewGroup = (ViewGroup) rl_top_keyboard.getParent();// 父布局
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				if (viewGroup.getChildAt(i) instanceof LinearLayout) {
					viewGroup.getChildAt(i).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setImageSelect(ImageView v) {
		// Clears the selection of every ImageView sibling, selects v, and closes whichever style
		// or colour pop-up belongs to a different icon.
		try {
			ViewGroup viewGroup = (ViewGroup) v.getParent();// 父布局
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				if (viewGroup.getChildAt(i) instanceof ImageView) {
					viewGroup.getChildAt(i).setSelected(false);// 此处控制为false
				}
			}
			v.setSelected(true);
			if (v.getId() != R.id.iv_text_color && colorPopView != null
					&& colorPopView.getVisibility() == View.VISIBLE) {
				colorPopView.setVisibility(View.GONE);
			}
			if (v.getId() != R.id.iv_text_style && textPopView != null
					&& textPopView.getVisibility() == View.VISIBLE) {
				textPopView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存文章
	 */
	private void SaveHtml() {
		// While a save is running, a second tap only brings the progress dialog back.
		if (isSaving) {// 保存中
			if (pd != null && !pd.isShowing()) {
				pd = pd.show(mContext, "正在保存...", true, null);
			}
		} else {
			// Checks edit permission for the book first; the listener switches the dialog between
			// permission and save messages.
			ToolsUtil.checkEditRight(mContext, bookId, new EditRightListener() {

				@Override
				public void showPd() {
					if (pd != null && !pd.isShowing()) {
						pd = pd
								.show(mContext, "正在获取编辑权限...", true, null);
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
							pd.setMessage("正在保存...");
						}
						// The editor is hidden while saving; showErr or doResult makes it visible
						// again and reloads the file.
						if (!isSaving) {
							richText.setVisibility(View.INVISIBLE);
							saveHtml(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void checkFalse() {
					// Without edit permission the HTML is still written locally and the screen
					// closes with directQuit, without uploading.
					saveHtml(2);
				}

				@Override
				public void checkError() {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			});
		}
	}

	/**
	 * type 0 saves and uploads while staying in the editor; 1 finishes first and uploads in the
	 * background; 2 finishes with directQuit and no upload; 3 finishes without upload.
	 */
	private void saveHtml(final int type) {
		if (type == 0) {
			saveShow = true;
		}
		richText.getSaveHtml(new saveHtmlListener() {
			@Override
			public void onHtmlSave(String html, String imgs, String voices,
					String videos, String chapTitle) {
				// Creates the book folder before the first write; for chapterId 7 the file is
				// chapter7.html inside EDITOR_BOOKS + bookId.
				File file = new File(ToolsUtil.EDITOR_BOOKS + bookId);
				if (!file.exists()) {
					file.mkdirs();
				}
				ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS
						+ bookId, "chapter" + chapterId + ".html", html);
				isSaving = false;
				String filePath = ToolsUtil.EDITOR_BOOKS + bookId + "/chapter"
						+ chapterId + ".html";
				Intent intent = new Intent();
				if (chapter != null) {
					// The returned chapter carries the title read from the HTML and the local
					// path, and is sent back in the "bookChapter" extra.
					chapter.chapterName = chapTitle;
					chapter.filePath = filePath;
					intent.putExtra("bookChapter", chapter);
				}
				switch (type) {
				case 0:
					uploadMedia(html, imgs, voices, videos, chapTitle, filePath,false);
					break;
				case 1:
					mContext.setResult(Activity.RESULT_OK, intent);
					TaskManagerFactory.clearDownload();
					// The screen closes before uploadMedia starts. With isOut true, showErr and
					// doResult skip the toast and reload, and doResult only records the new URL.
					mContext.finish();
					uploadMedia(html, imgs, voices, videos, chapTitle, filePath,true);
					break;
				case 2:
					intent.putExtra("directQuit", true);
					mContext.setResult(Activity.RESULT_OK, intent);
					TaskManagerFactory.clearDownload();
					mContext.finish();
					break;
				case 3:
					mContext.setResult(Activity.RESULT_OK, intent);
					TaskManagerFactory.clearDownload();
					mContext.finish();
					break;
				}
			}
		});
	}

	/**
	 * 退出
	 */
	private void Exsit() {
		// A second exit while isSaving is already true leaves at once and discards the pending
		// check.
		if (isSaving) {
			TaskManagerFactory.clearDownload();
			finish();
		} else {
			// Set before the asynchronous edit check so that a repeated back press takes the quick
			// exit above.
			isSaving = true;
			richText.checkEdit(new HtmlEditListener() {

				@Override
				public void onHtmlEdit(boolean isEdited) {
					if (isEdited) {
						ToolsUtil.checkEditRight(mContext, bookId,
								new EditRightListener() {

									@Override
									public void showPd() {
										if (pd != null && !pd.isShowing()) {
											pd = pd.show(mContext,
													"正在获取编辑权限...", true, null);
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
												pd.setMessage("正在保存...");
											}
											// Edited and allowed: save, finish, and upload in the
											// background.
											saveHtml(1);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void checkFalse() {
										saveHtml(2);
									}

									@Override
									public void checkError() {
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}
										// If the permission check fails, the file is still saved
										// locally and the screen closes without uploading.
										saveHtml(3);
									}
								});
					} else {
						// Unchanged content returns result code 130 with isPending cleared and
						// nothing is written.
						Intent intent = new Intent();
						chapter.isPending = false;
						intent.putExtra("bookChapter", chapter);
						mContext.setResult(130, intent);
						TaskManagerFactory.clearDownload();
						mContext.finish();
					}
				}
			});
		}
	}

	private void uploadMedia(final String dataHtml, final String imageSrcs,
			final String audioSrcs, final String videoSrcs,
			final String chapName, final String fileName,final boolean isOut) {
		String imgs = imageSrcs;
		String voices = audioSrcs;
		String videos = videoSrcs;
		// Drops one trailing separator, so "a;b;" becomes "a;b" and splits into two items instead
		// of leaving an empty last item.
		if (imgs.length() > 0 && imgs.endsWith(";")) {
			imgs = imgs.substring(0, imgs.length() - 1);
		}
		if (voices.length() > 0 && voices.endsWith(";")) {
			voices = voices.substring(0, voices.length() - 1);
		}
		if (videos.length() > 0 && videos.endsWith(";")) {
			videos = videos.substring(0, videos.length() - 1);
		}
		if (imgs.length() > 0 || voices.length() > 0 || videos.length() > 0) {
			final String[] imageItems = imgs.split(";");
			final String[] audioItems = voices.split(";");
			final String[] videoItems = videos.split(";");

			TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
				@Override
				public void onTaskNumChanged(int number) {

				}

				@Override
				public void execute() {
					try {
						// 上传文件
						String data = dataHtml;
						boolean isFailed = false;
						String errString = "内容有误，上传失败";
						for (int i = 0; i < imageItems.length; i++) {
							if (imageItems[i].indexOf("file://") >= 0) {
								// Spaces and quotes are stripped only to build the URI; the
								// replacement below searches for the original item text, because
								// that is how it appears in the HTML.
								String saveSrc = imageItems[i].replace(" ", "")
										.replace("\"", "").replace("'", "");
								File file = new File(URI.create(saveSrc));
								if (file.exists()) {
									// Uploads a copy compressed to fit 800 by 800 instead of the
									// original file.
									String path = ToolsUtil.compressImage(
											mContext, file.getAbsolutePath(),
											800f, 800f);
									byte[] b = ToolsUtil.getImageByte(new File(
											path));
									String result = NetUtil
											.uploadBookFile(mContext,
													file.getName(), null, b,
													bookId, "", null, null);
									Logger.d("上传文件", result);
									// 解析返回结果。
									String[] info = ParserJson
											.getUploadResult(result);
									// Result code "1" carries the new URL in info[1]; "0" carries
									// a message from the server; any other code gets a generic
									// message. A failure does not stop the loop, so the last
									// failure's message is the one reported.
									if (info[0].equals("1")) {
										data = data.replace(imageItems[i],
												info[1]);
									} else {// 未上传成功
										isFailed = true;
										if (info[0].equals("0")) {
											errString = info[1];// 提示错误原因
										} else {
											errString = "图片" + imageItems[i]
													+ "上传失败,请重试";
										}
									}
								} else {
									isFailed = true;
									errString = "图片" + imageItems[i]
											+ "不存在或无法访问";
								}
							}
						}
						for (int i = 0; i < audioItems.length; i++) {
							if (audioItems[i].indexOf("file://") >= 0) {
								// Audio files are read whole and uploaded as raw bytes.
								String saveSrc = audioItems[i].replace(" ", "");
								File file = new File(URI.create(saveSrc));
								if (file.exists()) {
									FileInputStream fis = new FileInputStream(
											file);
									byte[] b = new byte[fis.available()];
									fis.read(b);
									fis.close();
									String result = NetUtil
											.uploadBookFile(mContext,
													file.getName(), null, b,
													bookId, "", null, null);
									Logger.d("上传文件", result);
									// 解析返回结果。
									String[] info = ParserJson
											.getUploadResult(result);
									// 上传成功
									if (info[0].equals("1")) {
										data = data.replace(audioItems[i],
												info[1]);
									} else {// 未上传成功
										isFailed = true;
										if (info[0].equals("0")) {
											errString = info[1];// 提示错误原因
										} else {
											errString = "音频" + audioItems[i]
													+ "上传失败,请重试";
										}
									}
								} else {
									isFailed = true;
									errString = "音频" + audioItems[i]
											+ "不存在或无法访问";
								}
							}
						}
						for (int i = 0; i < videoItems.length; i++) {
							if (videoItems[i].indexOf("file://") >= 0) {
								// A video entry is "videoPath,posterPath". When there is no second
								// part, reading pathList[1] throws and saveSrc2 keeps its initial
								// literal.
								String pathList[] = videoItems[i].split(",");
								String saveSrc = pathList[0];
								String saveSrc2 = "d5f6gh2j5y6uik6h";
								try {
									saveSrc2 = pathList[1];
								} catch (Exception e) {
								}
								File file = new File(URI.create(saveSrc));
								// A thumbnail is taken from the video file, encoded as JPEG at
								// quality 100, and uploaded with it as the cover.
								Bitmap bitmap = ThumbnailUtils
										.createVideoThumbnail(
												file.getAbsolutePath(),
												MediaStore.Video.Thumbnails.MINI_KIND);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG,
										100, baos);
								byte[] b2 = baos.toByteArray();
								// A compressed copy in COVER_IMAGE named "compress" + file name is
								// uploaded when it exists and is not empty; otherwise the original
								// video is.
								String videoPaath = ToolsUtil.COVER_IMAGE
										+ "compress"
										+ ToolsUtil.getFileName(saveSrc);
								File videoFile = new File(videoPaath);
								if (videoFile == null || !videoFile.exists()
										|| videoFile.length() <= 0) {
									videoFile = file;
								}
								if (videoFile.exists()) {
									FileInputStream fis = new FileInputStream(
											videoFile);
									byte[] b = new byte[fis.available()];
									fis.read(b);
									fis.close();
									String result = NetUtil
											.uploadBookVedioFile(mContext,
													videoFile.getName(), b, b2,
													bookId, "");
									Logger.d("上传文件", result);
									// 解析返回结果。
									String[] info = ParserJson
											.getUploadResult(result);
									if (info[0].equals("1")) {
										// On success the video path becomes info[1] and the poster
										// path becomes info[2].
										data = data.replace(saveSrc, info[1])
												.replace(saveSrc2, info[2]);
									} else {
										isFailed = true;
										if (info[0].equals("0")) {
											errString = info[1];// 提示错误原因
										} else {
											errString = "视频" + videoItems[i]
													+ "上传失败,请重试";
										}
									}
								} else {
									isFailed = true;
									errString = "视频" + videoItems[i]
											+ "不存在或无法访问";
								}
							}
						}
						// The rewritten HTML is stored even when some uploads failed, so URLs that
						// did upload are kept for the next save.
						ToolsUtil.writeStringToFile(mContext,
								ToolsUtil.EDITOR_BOOKS + bookId, "chapter"
										+ chapterId + ".html", data);
						if (isFailed || data.indexOf("file://") >= 0) {
							showErr(errString,isOut);
						} else {
							uploadHtml(fileName, chapName,isOut);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showErr("内容有误，上传失败",isOut);
					}
				}
			});
		} else {
			uploadHtml(fileName, chapName,isOut);
		}

	}

	private void showErr(final String errString, final boolean isOut) {
		// Runs on the UI thread. When the user stayed in the editor, it clears isSaving, shows the
		// message, reloads the saved file and shows the editor that SaveHtml hid.
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (!isOut) {
					isSaving = false;
					DialogUtil.showToast(mContext, errString + "");
					richText.loadLocalUrl(mContext, chapter.filePath, "");
					richText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Uploads the chapter file as type "chap" on the task queue, passing the file name of the
	 * chapter's current url. A missing file or a failed upload goes to showErr.
	 */
	private void uploadHtml(final String fileName, final String chapName,
			final boolean isOut) {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int number) {

			}

			@Override
			public void execute() {
				try {
					// fileName is the local chapter path that saveHtml built; the file already
					// contains the URLs that uploadMedia rewrote.
					File file = new File(fileName);
					if (file.exists()) {
						Logger.d("上传章节文件", file.getAbsolutePath());
						// 上传章节文件
						FileInputStream fis = new FileInputStream(file);
						byte[] b = new byte[fis.available()];
						fis.read(b);
						fis.close();
						String result = NetUtil.uploadBookFile(mContext,
								file.getName(),
								ToolsUtil.getFileName(chapter.url), b, bookId,
								"chap", null, null);
						Logger.d("上传章节文件", result);
						// 解析返回结果。
						String[] info = ParserJson.getUploadResult(result);
						doResult(info,isOut);
					} else {
						showErr("章节上传失败,请稍后重试", isOut);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showErr("章节上传失败,请稍后重试", isOut);
				}
			}
		});
	}

	private void doResult(final String[] success, final boolean isOut) {
		// Applies the upload result on the UI thread. Result code "1" stores success[1] as the
		// chapter URL, records it through SharedUtil and notifies observers of
		// "sc_bookchap_change".
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// After the screen has closed, only a successful result is recorded and the
					// user sees nothing.
					if (isOut) {
						if (success[0].equals("1")) {
							if (chapter != null) {
								chapter.url = success[1];
								SharedUtil.addUrlOnline(mContext, bookId, "",
										chapter.id, chapter.url);
								mContext.getContentResolver().notifyChange(
										MyContentProvider
												.getUri("sc_bookchap_change"),
										null);
							}
						}
					} else {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						isSaving = false;
						if (success[0].equals("1")) {
							DialogUtil.showResultToast(mContext, "保存成功", true);
							if (chapter != null) {
								chapter.url = success[1];
								SharedUtil.addUrlOnline(mContext, bookId, "",
										chapter.id, chapter.url);
								mContext.getContentResolver().notifyChange(
										MyContentProvider
												.getUri("sc_bookchap_change"),
										null);
							}
						} else {
							// Code "0" shows the server's message; any other failure code shows a
							// generic retry message.
							if (success[0].equals("0")) {
								DialogUtil.showResultToast(mContext,
										success[1], false);
							} else {
								DialogUtil.showResultToast(mContext,
										"章节上传失败,请稍后重试", false);
							}
						}
						// The editor reloads the saved local file whether or not the upload
						// succeeded, and becomes visible again.
						richText.loadLocalUrl(mContext, chapter.filePath, "");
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

	@Override
	public void onBackPressed() {
		// Back goes through the same edit check and save flow as the top-left button.
		Exsit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The web view is detached from its parent and its clients are cleared before destroy;
			// the field is then set to null.
			if (richText != null) {
				((ViewGroup) richText.getParent()).removeView(richText);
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
	}

	/**
	 * Source of the image behind the last mask or modify click, used when the user chooses to edit
	 * it.
	 */
	private String tempSrc;
	private int[] screen;
	/**
	 * Last keyboard height applied to the bottom panels; they are resized only when a new height
	 * differs.
	 */
	private int keyboardHeight = 0;
	private FaceView faceView;
	/**
	 * Last top bar state reported by onSelectChange.
	 */
	private boolean isShowKeyboardTop;

	/**
	 * Routes each result by request code to the editor. Request 86 is checked on its own; the
	 * others form one else-if chain. clickAble is set back to true after the chain.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 86) {// 选择模版
			try {
				if (resultCode == Activity.RESULT_OK) {
					// The chosen template's HTML replaces the chapter template in the editor.
					if (data.getSerializableExtra("chapMode") != null) {
						ChapModeEntity chapMode = (ChapModeEntity) data
								.getSerializableExtra("chapMode");
						if (chapMode != null) {
							richText.changeChapMode(chapMode.html);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// The edited image path from ImageEditorNewActivity replaces the image whose id is in
		// tempId, on the editor's thread.
		if (requestCode == 90) {// 编辑图片
			if (resultCode == RESULT_OK) {
				try {
					String path = data.getStringExtra("imagePath");
					if (path != null && tempId != null) {
						final String filename = path;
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
		} else if (requestCode == 89) {// 更换图片
			if (resultCode == RESULT_OK) {
				try {
					String path = data.getStringExtra("coverPage");
					if (path != null && tempId != null) {
						final String filename = path;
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
		} else if (requestCode == 112) {// 修改图片
			if (resultCode == RESULT_OK) {
				// linkType 0 replaces the image through the picker with crop off (request 89).
				// linkType 1 edits it (request 90), and a remote source is fetched with the shared
				// FileDownloader first.
				final int type = data.getIntExtra("linkType", 0);
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (type == 0) {
							if (!clickAble) {
								return;
							}
							tempId = tempTag;
							clickAble = false;
							Intent intent = new Intent(mContext,
									SingleCameraActivity.class);
							intent.putExtra("aspect", false);
							intent.putExtra("crop", false);
							intent.putExtra("LEFT_TITLE", "返回");
							mContext.startActivityForResult(intent, 89);
						} else if (type == 1) {// 编辑
							if (!clickAble) {
								return;
							}
							tempId = tempTag;
							try {
								if (tempSrc.startsWith("file://")) {
									File file = new File(URI.create(tempSrc));
									if (!file.exists()) {
										DialogUtil.showToast(mContext,
												"文件不存在，请重新添加");
										return;
									}
									try {
										clickAble = false;
										Intent intent = new Intent(mContext,
												ImageEditorNewActivity.class);
										intent.putExtra("LEFT_TITLE", "返回");
										intent.putExtra("imagePath",
												file.getAbsolutePath());
										startActivityForResult(intent, 90);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									String filename = ToolsUtil
											.getFileName(tempSrc);
									File file = new File(ToolsUtil.COVER_IMAGE,
											filename);
									if (file != null && file.exists()
											&& file.length() > 0) {
										clickAble = false;
										Intent intent = new Intent(mContext,
												ImageEditorNewActivity.class);
										intent.putExtra("LEFT_TITLE", "返回");
										intent.putExtra("imagePath",
												file.getAbsolutePath());
										startActivityForResult(intent, 90);
									} else {
										pd = pd.show(mContext,
												"图片加载中，请稍后...", true, null);
										ToolsUtil.downLoadImage(downloader,
												tempSrc,
												new ToolsUtil.DownLoadListener() {

													@Override
													public void onSucess(
															String path) {
														try {
															pd.dismiss();
															File file = new File(
																	path);
															if (file != null
																	&& file.exists()
																	&& file.length() > 0) {
																clickAble = false;
																Intent intent = new Intent(
																		mContext,
																		ImageEditorNewActivity.class);
																intent.putExtra(
																				"LEFT_TITLE",
																				"返回");
																intent.putExtra(
																				"imagePath",
																				file.getAbsolutePath());
																startActivityForResult(
																		intent,
																		90);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFail(
															String msg) {
														try {
															pd.dismiss();
															DialogUtil
																	.showToast(
																			mContext,
																			msg);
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
		} else if (requestCode == 66) {// 编辑图片
			if (resultCode == RESULT_OK) {
				try {
					String path = data.getStringExtra("imagePath");
					if (path != null && tempId != null) {
						final String filename = path;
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
		} else if (requestCode == 80) {// 更换图片
			if (resultCode == RESULT_OK) {
				try {
					String path = data.getStringExtra("coverPage");
					if (path != null && tempId != null) {
						final String filename = path;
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

		} else if (requestCode == 122) {// 蒙版 更换图片
			if (resultCode == RESULT_OK) {
				final int type = data.getIntExtra("linkType", 0);
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (type == 0) {
							if (!clickAble) {
								return;
							}
							tempId = tempTag;
							Intent intent = new Intent(mContext,
									SingleCameraActivity.class);
							intent.putExtra("aspect", false);
							intent.putExtra("LEFT_TITLE", "返回");
							mContext.startActivityForResult(intent, 80);
						} else if (type == 1) {// 编辑
							if (!clickAble) {
								return;
							}
							tempId = tempTag;
							try {
								if (tempSrc.startsWith("file://")) {
									File file = new File(URI.create(tempSrc));
									if (!file.exists()) {
										DialogUtil.showToast(mContext,
												"文件不存在，请重新添加");
										return;
									}
									try {
										Intent intent = new Intent(mContext,
												ImageEditorNewActivity.class);
										intent.putExtra("LEFT_TITLE", "返回");
										intent.putExtra("imagePath",
												file.getAbsolutePath());
										startActivityForResult(intent, 66);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									String filename = ToolsUtil
											.getFileName(tempSrc);
									File file = new File(ToolsUtil.COVER_IMAGE,
											filename);
									if (file != null && file.exists()
											&& file.length() > 0) {
										Intent intent = new Intent(mContext,
												ImageEditorNewActivity.class);
										intent.putExtra("LEFT_TITLE", "返回");
										intent.putExtra("imagePath",
												file.getAbsolutePath());
										startActivityForResult(intent, 66);
									} else {
										pd = pd.show(mContext,
												"图片加载中，请稍后...", true, null);
										ToolsUtil.downLoadImage(downloader,
												tempSrc,
												new ToolsUtil.DownLoadListener() {

													@Override
													public void onSucess(
															String path) {
														try {
															pd.dismiss();
															File file = new File(
																	path);
															if (file != null
																	&& file.exists()
																	&& file.length() > 0) {
																Intent intent = new Intent(
																		mContext,
																		ImageEditorNewActivity.class);
																intent.putExtra(
																				"LEFT_TITLE",
																				"返回");
																intent.putExtra(
																				"imagePath",
																				file.getAbsolutePath());
																startActivityForResult(
																		intent,
																		66);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFail(
															String msg) {
														try {
															pd.dismiss();
															DialogUtil
																	.showToast(
																			mContext,
																			msg);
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

		} else if (requestCode == 87) {// 图片 或者拍摄
			if (resultCode == RESULT_OK) {
				final int type = data.getIntExtra("linkType", 0);
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (type == 0) {
							Intent intent = new Intent(mContext,
									MultipleCameraActivity.class);
							intent.putExtra("LEFT_TITLE", "返回");
							intent.putExtra("type", 0);
							mContext.startActivityForResult(intent, 46);
						} else if (type == 1) {
							Intent intent = new Intent(mContext,
									MultipleCameraActivity.class);
							intent.putExtra("LEFT_TITLE", "返回");
							intent.putExtra("type", 1);
							mContext.startActivityForResult(intent, 46);
						} else if (type == 2) {
							if (!ToolsUtil.ExistSDCard()) {
								DialogUtil.showToast(mContext, "SD卡不存在，不能拍摄");
								return;
							}
							GPermisson.with(mContext)
									.permisson(
											GPermisson.GROP_CAMERA.permissions)
									.callback(new PermissionCallback() {
										/**
										 * 权限回调接口。 成功。
										 */
										@Override
										public void onPermissionGranted() {
											Intent intent = new Intent(
													mContext,
													NewCameraActivity.class);
											intent.putExtra("LEFT_TITLE", "返回");
											mContext.startActivityForResult(
													intent, 12);
										}

										/**
										 * 权限回调接口。 失败。
										 */
										@Override
										public void onPermissionReject(
												final ArrayList<String> rejectList,
												ArrayList<String> permitList) {
											// If any permission was refused, a dialog offers the
											// app settings; otherwise only a toast names the
											// needed permission.
											if (rejectList.size() > 0) {
												DialogUtil
														.showAlertWithCallback(
																mContext,
																"权限获取失败",
																"没有"
																		+ GPermisson.GROP_CAMERA.name
																		+ "该功能不能使用，是否进入应用设置中进行权限设置?",
																"好的",
																"取消",
																new ClickCallback() {
																	@Override
																	public void rightClick() {
																		GPermisson
																				.startSettingsActivity(mContext);
																	}

																	@Override
																	public void leftClick() {

																	}

																});

											} else {
												DialogUtil.showToast(mContext,
														"该功能需要申请"
																+ GPermisson.GROP_CAMERA.name
																+ "！");
											}
										}

									}).request();
						}
					}
				});
			}
		} else if (requestCode == 120) {// 插入引用网页
			if (resultCode == RESULT_OK) {
				try {
					WebEntity web = (WebEntity) data
							.getSerializableExtra("web");
					if (web != null) {
						// Inserts the chosen web quote on the UI thread.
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
		} else if (requestCode == 12) {// 拍摄图片
			if (resultCode == RESULT_OK) {
				try {
					// A photo path is read from "imagepath" first, then from "pic"; a video result
					// is handled below and can come in the same intent.
					if (data.hasExtra("imagepath") || data.hasExtra("pic")) {
						File file;
						if (data.hasExtra("imagepath")) {
							file = new File(data.getStringExtra("imagepath"));
						} else {
							file = new File(data.getStringExtra("pic"));
						}
						int degree = data.getIntExtra("degree", 0);
						if (file.exists()) {
							Options options = new Options();
							options.inJustDecodeBounds = false;
							Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(),
									options);
							if (degree != 0) {
								// 旋转图片
								Matrix m = new Matrix();
								// Rotates by 360 - degree, so a reported 90 becomes a 270
								// rotation.
								m.setRotate(360 - degree);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0,
										bitmap.getWidth(), bitmap.getHeight(), m,
										true);
							}
							cameraFile = new File(
									Environment.getExternalStorageDirectory() + "/"
											+ "ashengcai" + "/"
											+ System.currentTimeMillis() + ".jpg");
							cameraFile.getParentFile().mkdirs();
							FileOutputStream cameratemp = new FileOutputStream(
									cameraFile);
							try {
								// The rotated photo is saved at JPEG quality 60 under a time-based
								// name, then passed to the system crop action.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 60,
										cameratemp);
								cameratemp.flush();
							} finally {
								cameratemp.close();
							}

							Intent intent = new Intent("com.android.camera.action.CROP");
							Uri uriTemp = Uri.fromFile(cameraFile);
							// From API 24 the crop screen gets a content URI with a read grant
							// instead of a file URI.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								uriTemp = FileProvider.getUriForFile(mContext,
										"com.alrovia.fileprovider", cameraFile);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}
							intent.setDataAndType(uriTemp, "image/*");
							intent.putExtra("crop", "true");
							// 设置图片的最终输出目录
							uritempFile = Uri
									.parse("file://"
											+ "/"
											+ Environment
													.getExternalStorageDirectory()
													.getPath() + "/" + "ashengcai"
											+ "/" + System.currentTimeMillis()
											+ "crop.jpg");
							// The crop writes its output to uritempFile, which request 2034 reads
							// back.
							intent.putExtra("output", uritempFile);
							intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
							intent.putExtra("LEFT_TITLE", "返回");
							startActivityForResult(intent, 2034);
						}
					}
					// 插入视频
					if (data.hasExtra("videopath")) {
						if (data.getSerializableExtra("MediaData") != null) {
							ArrayList<MediaEntity> MediaData = (ArrayList<MediaEntity>) data
									.getSerializableExtra("MediaData");
							if (MediaData != null) {
								// The max media height is a third of the screen, in dp; for a 1920
								// px screen at density 3 that is 640 px, about 213 dp.
								richText.insertMedia(
										MediaData,
										DensityUtil.px2dip(mContext,
												screen[1] / 3));
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 2034) {// 启动裁剪回调
			if (resultCode == RESULT_OK) {
				try {
					String path = ToolsUtil.getImageAbsolutePath(mContext,
							uritempFile);
					// Wraps the cropped file as a single media item of type 1, inserts it, then
					// deletes the temporary camera file.
					ArrayList<MediaEntity> MediaData = new ArrayList<>();
					MediaEntity item = new MediaEntity();
					item.type = 1;
					item.filePath = path;
					MediaData.add(item);
					richText.insertMedia(MediaData,
							DensityUtil.px2dip(mContext, screen[1] / 3));
					if (cameraFile.exists()) {
						cameraFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else if (requestCode == 46) {// 插入媒体
			if (resultCode == RESULT_OK) {
				// Covers picker, recorder and multi-camera results; a null list is ignored.
				if (data.getSerializableExtra("MediaData") != null) {
					ArrayList<MediaEntity> MediaData = (ArrayList<MediaEntity>) data
							.getSerializableExtra("MediaData");
					if (MediaData != null) {
						richText.insertMedia(MediaData,
								DensityUtil.px2dip(mContext, screen[1] / 3));
					}
				}
			}
		} else if (requestCode == 61) {// 板式
			if (resultCode == RESULT_OK) {
				// The layout picker returns a raw list of HTML blocks that insertMode adds to the
				// document.
				ArrayList htmls = (ArrayList) data
						.getSerializableExtra("dataList");
				if (htmls != null) {
					richText.insertMode(htmls);
				}
			}
		} else if (requestCode == 128) {// 导入后编辑
			if (resultCode == RESULT_OK) {
				// Replaces the element with the given id by the edited HTML.
				if (data.hasExtra("html")) {
					String id = data.getStringExtra("id");
					String html = data.getStringExtra("html");
					richText.updateImport(id, html);
				}
			}
		}
		// Runs after the chain for every request code, so image taps work again even when the
		// launched screen was cancelled.
		clickAble = true;
		super.onActivityResult(requestCode, resultCode, data);
	}
}
