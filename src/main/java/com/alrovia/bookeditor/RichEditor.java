package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alrovia.downloder.FileDownloader;
import com.alrovia.util.ToolsUtil;

import java.io.File;

/**
 * 章节编辑器：章、节的正文在网页中编辑（页面脚本 books/rich_editor.js），
 * 字体、段落、插入等命令沿用 ArticleEditor 的 RE.* 调用。
 */
@SuppressLint("SetJavaScriptEnabled")
public class RichEditor extends ArticleEditor {

	private String jsStr = "<script type=\"text/javascript\" src=\"file:///android_asset/books/rich_editor.js\"></script>\n";

	/** chap 章, section 节 */
	private String chapType = "chap";
	/** 页面加载完成后填入的标题 */
	private String initTitle = "";
	private FileDownloader downloader;

	private ObjClickListener mObjClickListener;
	private SelectionChangeListener mSelectionChangeListener;
	private HrefListener mHrefListener;
	private SwitchListener mSwitchListener;
	private PasteListener mPasteListener;
	private AfterInitialLoadListener mLoadListener;
	private getHtmlListener mHtmlListener;
	private saveHtmlListener mSaveListener;
	private HtmlEditListener mEditListener;

	@SuppressLint("JavascriptInterface")
	public RichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}
		setWebViewClient(new RichWebViewClient());
		ToolsUtil.addJavascriptInterface(this, new RichBridge(), RichBridge.INTERFACE_NAME);
		downloader = FileDownloader.createFileDownloader(context);
	}

	/**
	 * 页面脚本回调
	 */
	public class RichBridge {

		public static final String INTERFACE_NAME = "rich_editor";

		@JavascriptInterface
		public void checkMutation(final String canUndo, final String canRedo) {
			post(new Runnable() {
				public void run() {
					if (mObjClickListener != null) {
						mObjClickListener.checkMutation(Boolean.parseBoolean(canUndo), Boolean.parseBoolean(canRedo));
					}
				}
			});
		}

		/** top:光标位置, height:正文高度 */
		@JavascriptInterface
		public void selectionHeight(final String top, final String height) {
			post(new Runnable() {
				public void run() {
					if (mSelectionChangeListener != null) {
						mSelectionChangeListener.onSelectHeight(top, height);
					}
				}
			});
		}

		/** 光标是否在正文段落中 */
		@JavascriptInterface
		public void selectionChange(final String isText) {
			post(new Runnable() {
				public void run() {
					if (mSelectionChangeListener != null) {
						mSelectionChangeListener.onSelectChange(Boolean.parseBoolean(isText));
					}
				}
			});
		}

		@JavascriptInterface
		public void imageModify(final String tagId, final String src) {
			post(new Runnable() {
				public void run() {
					if (mObjClickListener != null) {
						mObjClickListener.onImageModify(tagId, src);
					}
				}
			});
		}

		@JavascriptInterface
		public void maskClick(final String tagId, final String src, final String width, final String height,
				final String top, final String left) {
			post(new Runnable() {
				public void run() {
					if (mObjClickListener != null) {
						mObjClickListener.onMaskClick(tagId, src, Integer.parseInt(width), Integer.parseInt(height),
								Integer.parseInt(top), Integer.parseInt(left));
					}
				}
			});
		}

		@JavascriptInterface
		public void hrefClick(final String tagId, final String href, final String title) {
			post(new Runnable() {
				public void run() {
					if (mHrefListener != null) {
						mHrefListener.onHrefClick(tagId, href, title);
					}
				}
			});
		}

		/** 拖动页面中的对象时禁止外层滑动 */
		@JavascriptInterface
		public void scrollSwitch(final String on) {
			post(new Runnable() {
				public void run() {
					if (mSwitchListener != null) {
						if (Boolean.parseBoolean(on)) {
							mSwitchListener.onSwitchOn();
						} else {
							mSwitchListener.onSwitchOff();
						}
					}
				}
			});
		}

		/** 粘贴的文本按行转为段落 */
		@JavascriptInterface
		public void pasteText(final String text) {
			post(new Runnable() {
				public void run() {
					if (mPasteListener != null && !TextUtils.isEmpty(text)) {
						String html = "";
						for (String line : text.split("\n")) {
							if (!TextUtils.isEmpty(line.trim())) {
								html += "<p class=\"M-Art-P\">" + TextUtils.htmlEncode(line) + "</p>";
							}
						}
						mPasteListener.getPasteStart(html, 0);
					}
				}
			});
		}

		@JavascriptInterface
		public void logMediaCount(String count) {
			mediaCount = Integer.parseInt(count);
		}

		@JavascriptInterface
		public void onHtmlGet(final String html) {
			post(new Runnable() {
				public void run() {
					if (mHtmlListener != null) {
						mHtmlListener.onHtmlGet(html);
					}
				}
			});
		}

		@JavascriptInterface
		public void saveHtml(final String html, final String imgs, final String audios, final String videos,
				final String title) {
			post(new Runnable() {
				public void run() {
					if (mSaveListener != null) {
						mSaveListener.onHtmlSave(html, imgs, audios, videos, title);
					}
				}
			});
		}

		@JavascriptInterface
		public void editCheck(final String isEdited) {
			post(new Runnable() {
				public void run() {
					if (mEditListener != null) {
						mEditListener.onHtmlEdit(Boolean.parseBoolean(isEdited));
					}
				}
			});
		}
	}

	protected class RichWebViewClient extends EditorWebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			isReady = true;
			exec("javascript:RE.initChap('" + chapType + "','" + escapeJs(initTitle) + "');");
			if (mLoadListener != null) {
				mLoadListener.onAfterInitialLoad(isReady);
			}
		}
	}

	public void setChapType(String type) {
		chapType = type;
	}

	/**
	 * 加载模板
	 * @param name 标题
	 */
	public void loadUrlBase(Activity context, String html, String name) {
		isReady = false;
		initTitle = name == null ? "" : name;
		String loadHtml = html.replace("</head>", jsStr + FontAdapter.getFontHtml(context) + "</head>");
		loadDataWithBaseURL("file:///android_asset/", loadHtml, "text/html", "utf-8", null);
	}

	/**
	 * 加载已保存的章节
	 * @param name 标题，空时沿用文件中的标题
	 */
	public void loadLocalUrl(Activity context, String filePath, String name) {
		loadUrlBase(context, ToolsUtil.readingStringFromFileAbsolute(context, filePath), name);
	}

	/** 更换章标题模板 */
	public void changeChapMode(String html) {
		exec("javascript:RE.changeTitleMode('" + escapeJs(html) + "');");
	}

	/** 更换节标题模板 */
	public void changeTitleMode(String html) {
		exec("javascript:RE.changeTitleMode('" + escapeJs(html) + "');");
	}

	public void getPreviewHtml(getHtmlListener listener) {
		mHtmlListener = listener;
		exec("javascript:RE.getPreViewHtml();");
	}

	public void getSaveHtml(saveHtmlListener listener) {
		mSaveListener = listener;
		exec("javascript:RE.saveHtml();");
	}

	public void checkEdit(HtmlEditListener listener) {
		mEditListener = listener;
		exec("javascript:RE.checkEdit();");
	}

	/**
	 * 网络图片下载到 file
	 */
	public void downLoadImage(final String src, final File file, final DownLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					file.getParentFile().mkdirs();
					ok = downloader.urlDownloadToFile(getContext(), src, file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok && file.exists() && file.length() > 0;
				post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							listener.onSucess(file.getAbsolutePath());
						} else {
							listener.onFail("图片下载失败");
						}
					}
				});
			}
		}).start();
	}

	public void setObjClickListener(ObjClickListener listener) {
		mObjClickListener = listener;
	}

	public void setOnSelectionChangeListener(SelectionChangeListener listener) {
		mSelectionChangeListener = listener;
	}

	public void setOnHrefClickListener(HrefListener listener) {
		mHrefListener = listener;
	}

	public void setOnScrollSwitchListener(SwitchListener listener) {
		mSwitchListener = listener;
	}

	public void setOnPasteListener(PasteListener listener) {
		mPasteListener = listener;
	}

	public void setOnInitialLoadListener(AfterInitialLoadListener listener) {
		mLoadListener = listener;
	}

	public interface ObjClickListener {
		void onMaskClick(String tagId, String src, int width, int height, int top, int left);

		void onImageReplace(String tagId, String src);

		void onImageEdit(String tagId, String src);

		void onImageModify(String tagId, String src);

		void checkMutation(boolean canUndo, boolean canRedo);

		void onSlideEnd(int height, int top, boolean isMove);

		void selectTitle();
	}

	public interface SelectionChangeListener {
		void onSelectHeight(String top, String height);

		void onSelectChange(boolean isShowKeyboard);
	}

	public interface HrefListener {
		void onHrefClick(String tagId, String href, String title);
	}

	public interface SwitchListener {
		void onSwitchOn();

		void onSwitchOff();
	}

	public interface PasteListener {
		void getPasteContent(String html);

		void getPasteStart(String html, int imageCount);
	}

	public interface AfterInitialLoadListener {
		void onAfterInitialLoad(boolean isReady);
	}

	public interface getHtmlListener {
		void onHtmlGet(String html);
	}

	public interface saveHtmlListener {
		void onHtmlSave(String html, String imgs, String audios, String videos, String title);
	}

	public interface HtmlEditListener {
		void onHtmlEdit(boolean isEdited);
	}

	public interface DownLoadListener {
		void onSucess(String path);

		void onFail(String msg);
	}
}
