/*
 * Edits an article as a vertical stack of text rows, each holding one EditText, mixed with image,
 * video and audio blocks, and turns the stack into an HTML article. The key, focus and text
 * listeners built in init are shared by every text row. lastFocusEdit is the shared target of the
 * toolbar calls (style, colour, emoji, link, media). The textStyle field is both the current
 * paragraph style and the style createEditText gives each new row. Formatting lives as spans:
 * buildEditData reads the rows into MixedBean and TextBean lists, getHtmlString uploads media and
 * renders them with the HTML templates, and insertData rebuilds rows from the same beans. Audio
 * blocks share one MediaPlayer, one progress Timer and the tempAudioView marker.
 */
package com.alrovia.view;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.bean.MediaEntity;
import com.alrovia.huanxin3.SmileUtils;
import com.alrovia.hudong.MediaPreviewActivity;
import com.alrovia.hudong.MyImageSpan;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.MixedBean;
import com.alrovia.tk.bean.TextBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xml.sax.XMLReader;

@SuppressLint("NewApi")
public class RichTextEditor extends InterceptLinearLayout {
	/**
	 * Passed through DensityUtil.dip2px in init for the first row only; for styles 1 to 4
	 * createEditText later replaces the top padding with DensityUtil.dip2px(context, 8), so this
	 * value only shows for other style codes.
	 */
	private static final int EDIT_FIRST_PADDING_TOP = 10;// 第一个EditText的paddingtop值
	private static final int EDIT_PADDING = 0;// edittext常规padding
	/**
	 * Shared by text rows and by the image, video and audio layouts, so the numbers rise across
	 * both kinds of child in creation order and are never reused within one editor.
	 */
	private int viewTagIndex = 1; // 新生的view都会打一个tag，对每个view来说，这都是唯一的。

	/**
	 * Paragraph style code: 1 and 2 use the big and small title appearances, 3 the body
	 * appearance, 4 the list appearance with the iv_ul marker shown. createEditText reads it, so
	 * every new row takes whatever value it holds at that moment; it starts at 3.
	 */
	private int textStyle = 3;
	/**
	 * Width-to-height ratio for video blocks, about 16/9: a 1080-pixel-wide editor gives 1080 /
	 * 1.7777778 = 607.5, truncated to a 607-pixel-high block.
	 */
	private float W_H = 1.7777778F;
	/**
	 * Child index of the media view most recently removed through onImageCloseClick, recorded just
	 * before the removal.
	 */
	private int disappearingImageIndex = 0;

	private View tempAudioView;// 当前正在播放的音频View
	/**
	 * Created on the first playback and reused afterwards; its task only posts UI work while
	 * player is playing, so it idles between clips. onDetachedFromWindow cancels it.
	 */
	private Timer timer;
	/**
	 * The one MediaPlayer shared by all audio blocks; stopAudio and the error listener release it
	 * and set it to null, and the timer task checks for null before each read.
	 */
	private MediaPlayer player;

	/**
	 * HTML templates whose placeholder words are swapped in with String.replace, which changes
	 * every occurrence; in herfLink that is how urlName fills both the title attribute and the
	 * anchor text.
	 */
	private final static String imageHtml = "<p class=\"M-Art-ImgBox\"><img src=\"imageUrl\"/></p>";
	private final static String vedioHtml = "<p class=\"M-Art-VideoBox\"><video controls=\"controls\" data-duration=\"vedioDuration\" data-size=\"vedioSize\" poster=\"posterImage\" src=\"vedioUrl\"></video></p>";
	private final static String audioHtml = "<p class=\"M-Art-AudioBox\"><audio controls=\"controls\" data-duration=\"audioDuration\" src=\"audioUrl\"></audio></p>";
	private final static String reContext = "<p class=\"M-Art-P\">replaceContent</p>";
	private final static String bigTitle = "<p class=\"M-Art-H1\">replaceContent</p>";
	private final static String smallTitle = "<p class=\"M-Art-H2\">replaceContent</p>";
	private final static String unList = "<ul class=\"M-Art-Ul\"><li>replaceContent</li></ul>";
	/**
	 * styleContent receives the class list that getSpanHtml builds, each class name followed by a
	 * space.
	 */
	private final static String span_styles = "<span class=\"styleContent\">replaceContent</span>";
	private final static String herfLink = "<a class=\"M-Art-A\" href=\"urlLink\" target=\"_blank\" title=\"urlName\">urlName</a>";

	/**
	 * Built once when the class loads, from URL.BaseInterface_G; replaceEmoji puts the digits of a
	 * [faceN] token in place of replaceContent to name the image file.
	 */
	private final static String emojiHtml = "<img class=\"M-Art-Face\" src=\""+URL.BaseInterface_G+"/CssModel/100eshu/app/images/face/replaceContent.gif\"/>";

	/**
	 * Holds the HTML of the last successful getHtmlString run; it is set on the UI thread just
	 * before buildComplete is called.
	 */
	String articleString;

	/**
	 * Link-editing dialog opened by the link spans' click handlers; kept in a field so their
	 * onSure callback can dismiss it.
	 */
	private Dialog alert;// 对话框

	private int editNormalPadding = 0;
	private LayoutInflater inflater;
	private OnKeyListener keyListener;
	private OnClickListener btnListener;
	private OnFocusChangeListener focusListener;
	private TextWatcher textChangeListener;
	private OnClickListener preViewListener;
	private OnClickListener playListener;
	/**
	 * Rows added or merged by addEditTextAtIndex, addEditViewAtIndex and onBackspacePress are
	 * changed with this transition detached and then reattached.
	 */
	private LayoutTransition mTransitioner; // 只在图片View添加或remove时，触发transition动画
	/**
	 * Target of every toolbar method; it is set on focus, on Enter, on merge, by insertImage and
	 * by insertData, and starts as the first row created in init.
	 */
	private EditText lastFocusEdit; // 最近被聚焦的EditText
	private LayoutClickListener mLayoutClickListener;
	private LinearLayout allLayout;
	/**
	 * Set to true whenever a text row gains focus; only setEditTouch sets it back.
	 */
	private boolean isEditTouch;
	private ImageLoader mImageLoader;
	private Context context;

	/**
	 * Maps each ClickableSpan object to its URL. addLink and addEditViewAtIndex add entries, the
	 * link dialog updates them, and buildEditData reads them for TextBean.link; lookups go by span
	 * instance, so a span copied into another string keeps its URL.
	 */
	Map<ClickableSpan, String> linkMap = new HashMap<ClickableSpan, String>();

	public void setLayoutClickListener(LayoutClickListener mLayoutClickListener) {
		this.mLayoutClickListener = mLayoutClickListener;
	}

	/**
	 * Host callbacks: layoutClick on each touch release seen by onInterceptTouchEvent, getFocus
	 * when a text row gains focus, and getImageFocus with the frame, entity and child index of an
	 * image block added from a MediaEntity.
	 */
	public interface LayoutClickListener {
		public void layoutClick();

		public void getFocus();

		public void getImageFocus(int top, int left, int width, int height,
				MediaEntity mdia, int postion);

	}

	/**
	 * Result of getHtmlString, delivered on the UI thread: buildComplete with the article HTML, or
	 * buildFail when any media file has no cached upload result after the upload pass.
	 */
	public interface BuildDataListener {
		public void buildComplete(String resultString);

		public void buildFail();
	}

	public RichTextEditor(Context context) {
		this(context, null);
	}

	public RichTextEditor(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	public void setIntercept(boolean intercept) {
		super.setIntercept(intercept);
	}

	@SuppressWarnings("deprecation")
	public RichTextEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stored before init because every listener built there uses it.
		this.context = context;
		mImageLoader = ImageLoader.getInstance();
		init();
	}
	
	/**
	 * Makes the editor its own vertical container, creates the listeners that all text rows share,
	 * then adds the first body row. The listeners must exist before createEditText runs, because
	 * it attaches them to the new row.
	 */
	private void init() {
		inflater = LayoutInflater.from(context);
		allLayout = this;
		allLayout.setOrientation(LinearLayout.VERTICAL);
		allLayout.setBackgroundColor(Color.rgb(255, 255, 255));
		// 1. 初始化allLayout的LayoutTransition动画
		setupLayoutTransitions();
		// 2. 初始化键盘退格键侦听
		// 主要用来处理点击回删按钮时，view的一系列合并操作
		keyListener = new OnKeyListener() {

			// Enter is consumed by returning true, so the EditText never receives a newline and
			// the paragraph is split instead. Delete returns false, so the row still performs its
			// own deletion; onBackspacePress only acts when the selection starts at 0.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 判断是否点击退格键
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					EditText edit = (EditText) v;
					onBackspacePress(edit);
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					EditText edit = (EditText) v;
					// Passing false makes the new paragraph copy this row's style tag into
					// textStyle before it is created.
					onEnterPress(edit, false);
					return true;
				}
				return false;
			}
		};
		// 3. 图片删除的点击事件
		// 主要用来处理点击差号按钮时，移除对应的view
		btnListener = new OnClickListener() {
			// v is the close icon, so its parent is the media layout. A clip playing in that
			// layout is stopped first, which also nulls player, so the timer stops updating the
			// removed view.
			@Override
			public void onClick(View v) {
				RelativeLayout parentView = (RelativeLayout) v.getParent();
				if (tempAudioView != null && tempAudioView == parentView) {
					stopAudio();
				}
				onImageCloseClick(parentView);
			}
		};
		preViewListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// v is iv_main; the MediaEntity sits on its parent layout under the R.id.iv_main
				// key. Audio is stopped, then the preview screen opens with a one-item list. The
				// cast to Activity for the slide animation runs after startActivity, so a
				// non-Activity context still opens the preview and the catch absorbs the cast
				// failure.
				try {
					View layout = (View) v.getParent();
					MediaEntity media = (MediaEntity) layout
							.getTag(R.id.iv_main);
					if (null != media) {
						stopAudio();
						ArrayList<MediaEntity> mediaList = new ArrayList<MediaEntity>();
						mediaList.add(media);
						Intent intent = new Intent();
						intent.setClass(context, MediaPreviewActivity.class);
						intent.putExtra("mediaList", mediaList);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		playListener = new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// v is the whole audio layout. Tapping while a clip plays stops it; tapping the
				// same layout again stops there, like a toggle, while tapping another layout goes
				// on to start that one.
				if (tempAudioView != null) {// 暂停上一个音频
					stopAudio();
					if (tempAudioView == v) {
						tempAudioView = null;
						return;
					}
				}
				MediaEntity media = (MediaEntity) v.getTag(R.id.iv_main);
				final TextView tv_duration = (TextView) v
						.findViewById(R.id.tv_duration);
				final SeekBar sb_progress = (SeekBar) v
						.findViewById(R.id.sb_progress);
				if (player != null) {
					player.stop();
				}
				// MediaPlayer.create returns an already-prepared player, or null when the source
				// cannot be opened, so the null check is the only failure path at this step.
				Uri uri = Uri.parse(media.filePath);
				player = MediaPlayer.create(context, uri);
				if (player == null) {
					// 获取对应的链接的音频失败
					Toast.makeText(context, "\u65e0\u6cd5\u64ad\u653e\u6b64\u97f3\u9891!", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// 设置播放错误的执行事件
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					// Releases and nulls the shared player so the timer and stopAudio skip it.
					// Returning false means the framework then also calls the completion listener.
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						try {
							Toast.makeText(context,
									"\u64ad\u653e\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5!(" + what + "," + extra + ")",
									Toast.LENGTH_SHORT).show();
							if (player != null) {
								player.release(); // 释放资源
								player = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}
				});

				// 当播放结束，播放事件
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// 播放完毕
					}
				});
				// create已准备好播放器(不会再回调onPrepared),直接设置总时长并开始播放
				try {
					// The seek bar maximum here and the progress the timer reads from
					// getCurrentPosition both come from the player, in milliseconds.
					int mMax = player.getDuration();
					tv_duration.setText("0:00/"
							+ ToolsUtil.getTime(mMax));
					sb_progress.setMax(mMax);
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set even when start threw, so the next tap on this layout is treated as a stop.
				tempAudioView = v;
				// Created only once; later clips reuse it because its task reads the player and
				// tempAudioView fields at each tick instead of capturing them.
				if (timer == null) {
					timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							try {
								if (player != null && player.isPlaying()) {
									// TimerTask runs on the Timer's own thread, so the seek bar
									// and label updates are posted to the UI thread.
									post(new Runnable() {
										@Override
										public void run() {
											// 取得歌曲的当前位置并完成更新
											try {
												int position = player
														.getCurrentPosition();
												int mMax = player.getDuration();
												SeekBar sb = ((SeekBar) tempAudioView
														.findViewById(R.id.sb_progress));
												sb.setProgress(position);
												TextView tv_duration = ((TextView) tempAudioView
														.findViewById(R.id.tv_duration));
												tv_duration.setText(ToolsUtil
														.getTime(position)
														+ "/"
														+ ToolsUtil
																.getTime(mMax));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					// First run at once, then every 500 ms.
					timer.schedule(timerTask, 0, 500);
				}
			}

		};

		// 4. 处理输入框焦点变化
		focusListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each row's hint switches between #333333 while focused and #999999 otherwise;
				// lastFocusEdit only ever moves to a row that gains focus, never away from one
				// that loses it.
				if (hasFocus) {
					isEditTouch = true;
					lastFocusEdit = (EditText) v;
					Logger.d("", "\u6b63\u6587\u7126\u70b9");
					lastFocusEdit.setHintTextColor(Color
							.parseColor("#333333"));
					if (mLayoutClickListener != null) {
						mLayoutClickListener.getFocus();
					}
				}else{
					((TextView)v).setHintTextColor(Color.parseColor("#999999"));
				}
			}
		};

		// 5.edittext content changeListener
		textChangeListener = new TextWatcher() {
			private boolean resetText;
			private int cursorPos;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Any change of one or more characters is scanned; if
					// ToolsUtil.isEmojiCharacter flags any character, the whole inserted chunk
					// start..start+count is removed, not just that character, and a toast is
					// shown.
					if (!resetText && count >= 1) {
						// This one watcher is shared by every box. It assumes the change happened
						// in lastFocusEdit.
						CharSequence newInput = s.subSequence(start, start
								+ count);
						for (int i = 0; i < newInput.length();i ++) {
							// 1.emjio and other text input ,filter
							// 2.other input method change,reset
							if (ToolsUtil.isEmojiCharacter(newInput.charAt(i))) {
								// Raised before the delete: the nested callbacks that the delete
								// fires see it, so beforeTextChanged skips recording the cursor,
								// and the nested onTextChanged, whose count is 0, falls into the
								// else branch and clears it again.
								resetText = true;
								lastFocusEdit.getEditableText().delete(start, start + count);
								lastFocusEdit.invalidate();
								Toast.makeText(context, "\u6682\u4e0d\u652f\u6301\u5176\u4ed6\u8868\u60c5\u8f93\u5165\uff0c\u8bf7\u4f7f\u7528\u8f93\u5165\u6cd5\u9876\u90e8\u8868\u60c5\u680f", Toast.LENGTH_SHORT).show();
								break;
							}
						}
					} else {
						resetText = false;
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 记住修改前光标所在的位置
				if (!resetText) {
					if (null != lastFocusEdit) {
						cursorPos = lastFocusEdit.getSelectionEnd();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		// MATCH_PARENT height makes the first row fill the editor while it is the only child.
		LayoutParams firstEditParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		editNormalPadding = DensityUtil.dip2px(context, EDIT_PADDING);
		// Created with the hint and the larger first-row padding; lastFocusEdit points at it so
		// toolbar calls have a target before the user taps anything.
		View editView = createEditText("\u6b63\u6587",
				DensityUtil.dip2px(context, EDIT_FIRST_PADDING_TOP));
		allLayout.addView(editView, firstEditParam);
		lastFocusEdit = (EditText) editView.findViewById(R.id.et_content);
	}

	// redTextEditor点击遮拦，获取点击事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The intercept hook is also offered events on their way to child views, so layoutClick
		// fires on releases over the text rows and media blocks too; the return value is left to
		// the superclass.
		Logger.d("", "\u622a\u83b7RichText\u7684TouchEvent");
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (mLayoutClickListener != null) {
				mLayoutClickListener.layoutClick();
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 处理回车键，将当前输入框从光标处分成两段
	 * 
	 * @param editTxt
	 * @param isFromBtn
	 *            ：为true时不从当前输入框读取文字类型
	 */
	private void onEnterPress(EditText editTxt, boolean isFromBtn) {
		// Only the selection start matters: a selected range is not deleted, the text is cut at
		// its start. A negative start, meaning no selection, does nothing.
		int startSelection = editTxt.getSelectionStart();
		int endSelection = editTxt.getSelectionEnd();
		if (startSelection < 0) {
			return;
		}
		// Snapshot of the row with its spans, taken before either setText call rewrites the rows.
		SpannableString oldspannableString = new SpannableString(
				editTxt.getText());
		// str1 and str2 come from lastFocusEdit while the spans come from editTxt, so callers pass
		// the row lastFocusEdit points at; for key events the focus listener has already set it.
		CharSequence str1 = lastFocusEdit.getText().subSequence(0,
				startSelection);
		CharSequence str2 = lastFocusEdit.getText().subSequence(
				startSelection, oldspannableString.length());
		SpannableString spannableStringCur = new SpannableString(str1);
		SpannableString spannableStringNext = new SpannableString(str2);

		// Tail spans are shifted left by the head length and clipped to start at the cut. For
		// "hello world" with bold on 3..8 and the cursor at 5, the tail " world" gets bold on
		// 0..3, covering " wo"; spans ending at or before the cut are skipped.
		Object[] spans = (Object[]) oldspannableString.getSpans(
				startSelection, oldspannableString.length(), Object.class);
		for (int i = 0; i < spans.length; i++) {
			Object span = spans[i];
			int spanStart = editTxt.getText().getSpanStart(span);
			int spanEnd = editTxt.getText().getSpanEnd(span);
			if (spanStart < startSelection) {
				if (startSelection >= spanEnd) {
					continue;
				}
				spanStart = startSelection;
			}
			int spanflags = editTxt.getText().getSpanFlags(span);
			spannableStringNext.setSpan(span, spanStart - str1.length(),
					spanEnd - str1.length(), spanflags);
		}

		// The new row goes right after editTxt's row.
		int nextEditIndex = allLayout.indexOfChild((View) editTxt.getParent()) + 1;
		// With isFromBtn true the caller has already set textStyle, so the new row takes that
		// style rather than this row's.
		if (!isFromBtn) {
			textStyle = (Integer) editTxt.getTag(R.id.textStyle);
		}

		// 分段，前半段+后段
		addEditTextAtIndex(nextEditIndex, "");
		// 获取分段后新的EditText焦点
		EditText nextEdit = (EditText) allLayout.getChildAt(nextEditIndex)
				.findViewById(R.id.et_content);
		// The tail row is filled after it is attached, from the snapshot, so its spans do not
		// depend on the head row being rewritten.
		nextEdit.setText(spannableStringNext);

		// Head spans are clipped to end at the cut; in the example above the head "hello" keeps
		// bold on 3..5. The same span object now sits in both halves, which isExistSpan relies on
		// when they are joined again.
		spans = (Object[]) oldspannableString.getSpans(0, startSelection,
				Object.class);
		for (int i = 0; i < spans.length; i++) {
			Object span = spans[i];
			int spanStart = editTxt.getText().getSpanStart(span);
			int spanEnd = editTxt.getText().getSpanEnd(span);
			if (spanEnd > startSelection) {
				if (spanStart >= startSelection) {
					continue;
				}
				spanEnd = startSelection;
			}
			int spanflags = editTxt.getText().getSpanFlags(span);
			spannableStringCur.setSpan(span, spanStart, spanEnd, spanflags);
		}
		// The head row is rewritten last; focus, the cursor at 0 and lastFocusEdit all move to the
		// tail row.
		editTxt.setText(spannableStringCur);
		nextEdit.requestFocus();
		nextEdit.setSelection(0, 0);
		lastFocusEdit = nextEdit;
	}

	/**
	 * 处理软键盘backSpace回退事件：光标在最前面时删除前一个多媒体view，
	 * 或与前一个EditText合并
	 */
	private void onBackspacePress(EditText editTxt) {
		// Joins this row to what is above it, but only when the cursor sits at the very start.
		int startSelection = editTxt.getSelectionStart();
		// 只有在光标已经顶到文本输入框的最前方，在判定是否是删除图片
		if (startSelection == 0) {
			// For the first row editIndex is 0, getChildAt(-1) returns null, and nothing happens.
			int editIndex = allLayout.indexOfChild((View) editTxt.getParent());
			View view = allLayout.getChildAt(editIndex - 1); // 获取EditText的前一个view

			if (null != view) {
				// Media blocks are RelativeLayouts and text rows are LinearLayouts; this class
				// tells them apart only by these two types.
				if (view instanceof RelativeLayout) { // 图片
					onImageCloseClick(view);
				} else if (view instanceof LinearLayout) { // 两个EditText合并
					EditText preEdit = (EditText) view.findViewById(R.id.et_content);
					// The merged string starts as the plain text of both rows; spans are added
					// back only inside the branch below.
					SpannableString spannableString = new SpannableString(
							preEdit.getText().toString()
									+ editTxt.getText().toString());
					int length = preEdit.getText().toString().length();
					// 只有发现在已经设置好了样式的情况下，才设置前面的样式
					if ((Integer) preEdit.getTag(R.id.textStyle) > 2) {
						SpannableString spannableStr1 = new SpannableString(
								preEdit.getText());
						SpannableString spannableStr2 = new SpannableString(
								editTxt.getText());
						int length1 = spannableStr1.length();
						Object[] spans = (Object[]) spannableStr1.getSpans(0,
								length1, Object.class);
						// Only the five span kinds this editor creates are copied, and any other
						// span type is left behind; ends past the upper row's length are clipped.
						for (int i = 0; i < spans.length; i++) {
							Object span = spans[i];
							if (span instanceof StyleSpan
									|| span instanceof ForegroundColorSpan
									|| span instanceof UnderlineSpan
									|| span instanceof ClickableSpan
									|| span instanceof MyImageSpan) {
								int spanStart = preEdit.getText().getSpanStart(
										span);
								int spanEnd = preEdit.getText()
										.getSpanEnd(span);
								if (spanEnd > spannableStr1.length()) {
									spanEnd = spannableStr1.length();
									if (spanStart >= spanEnd) {
										continue;
									}
								}
								spannableString.setSpan(span, spanStart,
										spanEnd, preEdit.getText()
												.getSpanFlags(span));
								Logger.d("\u8bbe\u7f6e\u524d\u9762\u6837\u5f0f", span.toString() + ":\u4f4d\u7f6e"
										+ spanStart + "," + spanEnd);
							}
						}
						spans = (Object[]) spannableStr2.getSpans(0,
								spannableStr2.length(), Object.class);
						for (int i = 0; i < spans.length; i++) {
							Object span = spans[i];
							if (span instanceof StyleSpan
									|| span instanceof ForegroundColorSpan
									|| span instanceof UnderlineSpan
									|| span instanceof ClickableSpan
									|| span instanceof MyImageSpan) {
								int spanStart = editTxt.getText().getSpanStart(
										span);
								int spanEnd = editTxt.getText().getSpanEnd(span);
								if (spanEnd > spannableStr2.length()) {
									spanEnd = spannableStr2.length();
									if (spanStart >= spanEnd) {
										continue;
									}
								}
								int spanflags = editTxt.getText().getSpanFlags(
										span);
								// Lower-row spans are shifted by the upper row's length. Rejoining
								// the split example: length is 5, the head bold is already on
								// 3..5, the tail bold would land on 5..8, and isExistSpan finds
								// the same object ending at 5 and stretches it to 3..8.
								int newstart = spanStart + length;
								int newend = spanEnd + length;
								if (!isExistSpan(span, spannableString,
										newstart, newend)) {
									spannableString.setSpan(span, newstart,
											newend, spanflags);
									Logger.d("\u8bbe\u7f6e\u540e\u9762\u6837\u5f0f", span.toString() + ":\u4f4d\u7f6e"
											+ newstart + "," + newend);
								}

							}
						}
					}
					// The lower row is removed with the transition detached so the merge does not
					// animate, then the transition is put back.
					preEdit.setText(spannableString);
					allLayout.setLayoutTransition(null);
					allLayout.removeView((View) editTxt.getParent());
					allLayout.setLayoutTransition(mTransitioner);

					preEdit.requestFocus();
					// The cursor lands at the join point, the old length of the upper row.
					preEdit.setSelection(length, length);
					lastFocusEdit = preEdit;
				}
			}
		}
	}

	/**
	 * 若相同的样式已在currstart处结束，则把它延长到currend
	 *
	 * @param span
	 * @param spannableStringCur
	 * @param currstart
	 * @param currend
	 */
	private boolean isExistSpan(Object span, SpannableString spannableStringCur, int currstart, int currend) {
		// Looks for the same span (by equals) already placed in the merged string and ending
		// exactly at currstart. setSpan on an object that is already present moves it, so without
		// this check the lower range would replace the upper one instead of joining it. Returns
		// true after stretching it to currend with SPAN_EXCLUSIVE_EXCLUSIVE flags; false leaves
		// the caller to set it.
		Object[] spans = (Object[]) spannableStringCur.getSpans(0, spannableStringCur.length(), Object.class);
		for (int i = 0; i < spans.length; i++) {
			Object span2 = spans[i];
			if (span.equals(span2) && spannableStringCur.getSpanEnd(span2) == currstart) {
				Logger.d("\u5408\u5e76\u6837\u5f0f", span2.toString() + ":\u4f4d\u7f6e" + spannableStringCur.getSpanStart(span2) + "," + currend);
                spannableStringCur.setSpan(span2, spannableStringCur.getSpanStart(span2), currend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return true;
			}
		}
		return false;
	}

	/**
	 * 处理图片删除的点击事件
	 * 
	 * @param view
	 *            :外层View
	 */
	private void onImageCloseClick(View view) {
		// Taps that arrive while mTransitioner is animating are ignored, so a removal cannot start
		// mid-animation; the index is read while the view is still a child.
		if (!mTransitioner.isRunning()) {
			disappearingImageIndex = allLayout.indexOfChild(view);
			allLayout.removeView(view);
		}
	}

	/**
	 * 生成文本输入框
	 */
	private View createEditText(String hint, int paddingTop) {
		// Each row gets the shared key, focus and text listeners plus two tags: a unique number,
		// and under R.id.textStyle the textStyle value at creation, which onEnterPress,
		// onBackspacePress and buildEditData read back. The isInEditMode guard leaves the layout
		// preview with a bare inflated row.
		View contentText = inflater.inflate(R.layout.item_mixed_text, null);
		EditText textEdt = (EditText) contentText.findViewById(R.id.et_content);
		View ivUl = contentText.findViewById(R.id.iv_ul);
		if (!isInEditMode()) {
		textEdt.setOnKeyListener(keyListener);
		textEdt.setTag(viewTagIndex++);// 设置tag

		// For styles 1 to 4 the switch below replaces this padding, so paddingTop only survives
		// for other style codes.
		textEdt.setPadding(editNormalPadding, paddingTop,
				editNormalPadding, 0);
			textEdt.setHint(hint);
		textEdt.setOnFocusChangeListener(focusListener);
		textEdt.addTextChangedListener(textChangeListener);
		textEdt.setTag(R.id.textStyle, textStyle);
			// Style 4 also indents the text by 8 on the left and shows the iv_ul marker; the other
			// styles hide it.
			switch (textStyle) {
			case 1:
				textEdt.setTextAppearance(context, R.style.bigTitleEditText);
				textEdt.setPadding(0, DensityUtil.dip2px(context, 8), 0, 0);
				ivUl.setVisibility(View.GONE);
				break;
			case 2:
				textEdt.setTextAppearance(context, R.style.smallTitleEditText);
				textEdt.setPadding(0, DensityUtil.dip2px(context, 8), 0, 0);
				ivUl.setVisibility(View.GONE);
				break;
			case 3:
				textEdt.setTextAppearance(context, R.style.contentEditText);
				textEdt.setPadding(0, DensityUtil.dip2px(context, 8), 0, 0);
				ivUl.setVisibility(View.GONE);
				break;
			case 4:
				textEdt.setTextAppearance(context, R.style.unOrderEditText);
				textEdt.setPadding(DensityUtil.dip2px(context, 8),
						DensityUtil.dip2px(context, 8), 0, 0);
				ivUl.setVisibility(View.VISIBLE);
				break;
			}
		}
		return contentText;
	}

	/**
	 * Stops playback, forgets the playing view and cancels the timer so its 500 ms task does not
	 * outlive the view; a later playback creates a new timer because the field is null again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// 离开页面时停止播放并取消进度定时器
		stopAudio();
		tempAudioView = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}

	public void stopAudio() {
		// Resets the playing layout's label to 0:00 over the entity's duration and its seek bar to
		// 0, then stops and releases the shared player. tempAudioView itself is left as is;
		// playListener and onDetachedFromWindow clear it. Any exception is logged and swallowed.
		try {
			if (tempAudioView != null) {
				MediaEntity media = (MediaEntity) tempAudioView
						.getTag(R.id.iv_main);
				TextView tv_duration = (TextView) tempAudioView
						.findViewById(R.id.tv_duration);
				SeekBar sb_progress = (SeekBar) tempAudioView
						.findViewById(R.id.sb_progress);
				tv_duration.setText("0:00/" + ToolsUtil.getTime(media.duration));
				sb_progress.setProgress(0);
			}
			if (player != null) {
				// 取消播放
				player.stop();
				player.release();
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建一个RelativeLayout，包含一个imageview和一个删除按钮
	 * 
	 * @return
	 */
	private RelativeLayout createImageLayout() {
		// The close icon copies the layout's unique tag, though the close handler finds the layout
		// through getParent; tapping the picture opens the preview.
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.item_mixed_image, null);
		layout.setTag(viewTagIndex++);
		View closeView = layout.findViewById(R.id.iv_close);
		closeView.setTag(layout.getTag());
		closeView.setOnClickListener(btnListener);
		View mainView = layout.findViewById(R.id.iv_main);
		mainView.setOnClickListener(preViewListener);
		return layout;
	}

	/**
	 * Same wiring as the image layout, inflated from the video row layout.
	 */
	private RelativeLayout createVedioLayout() {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.item_mixed_vedio, null);
		layout.setTag(viewTagIndex++);
		View closeView = layout.findViewById(R.id.iv_close);
		closeView.setTag(layout.getTag());
		closeView.setOnClickListener(btnListener);
		View mainView = layout.findViewById(R.id.iv_main);
		mainView.setOnClickListener(preViewListener);
		return layout;
	}

	/**
	 * No preview listener here: addAudioViewAtIndex makes the whole layout the play button
	 * instead.
	 */
	private RelativeLayout createAudioLayout() {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.item_mixed_audio, null);
		layout.setTag(viewTagIndex++);
		View closeView = layout.findViewById(R.id.iv_close);
		closeView.setTag(layout.getTag());
		closeView.setOnClickListener(btnListener);
		return layout;
	}

	/**
	 * 根据绝对路径添加view
	 * 
	 * @param imagePath
	 */
	public void insertImage(String imagePath) {
		// The bitmap is scaled against the current editor width, so the editor must already be
		// laid out: getScaledBitmap divides by that width when the image is wider.
		Bitmap bmp = getScaledBitmap(imagePath, getWidth());
		insertImage(bmp, imagePath);
	}

	/**
	 * 在光标处拆分当前输入框并插入一张图片
	 */
	private void insertImage(Bitmap bitmap, String imagePath) {
		// Splits the row as plain text: both halves lose their spans and are trimmed. For "ab cd"
		// with the cursor at 3 the row keeps "ab" and a new row gets "cd".
		String lastEditStr = lastFocusEdit.getText().toString();
		int cursorIndex = lastFocusEdit.getSelectionStart();
		String editStr1 = lastEditStr.substring(0, cursorIndex).trim();
		int lastEditIndex = allLayout.indexOfChild((View) lastFocusEdit.getParent());
		lastFocusEdit.setText(editStr1);
		String editStr2 = lastEditStr.substring(cursorIndex).trim();
		addEditTextAtIndex(lastEditIndex + 1, editStr2);
		// The new text row is added now at lastEditIndex + 1; the picture is added at the same
		// index 200 ms later, pushing that row down, so the final order is head, picture, tail.
		addImageViewAtIndex(lastEditIndex + 1, bitmap, imagePath);
		lastFocusEdit.requestFocus();
		lastFocusEdit.setSelection(editStr1.length(), editStr1.length());
		hideKeyBoard();
	}

	/**
	 * 隐藏小键盘
	 */
	public void hideKeyBoard() {
		// Uses the window token of lastFocusEdit, so that row must be attached.
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(lastFocusEdit.getWindowToken(), 0);
	}

	/**
	 * 在特定位置添加EditText
	 */
	private void addEditTextAtIndex(final int index, String editStr) {
		// The new row takes the current textStyle and has no hint; the transition is detached for
		// the add so text rows appear without animation. An index of -1 appends, which
		// insertImageByURL uses.
		View layout = createEditText("", EDIT_PADDING);
		EditText editText = (EditText) layout.findViewById(R.id.et_content);
		editText.setText(editStr);
		allLayout.setLayoutTransition(null);
		allLayout.addView(layout, index);
		allLayout.setLayoutTransition(mTransitioner);
	}

	/**
	 * 在特定位置插入一段带样式的文字
	 */
	private void addEditViewAtIndex(final int index, MixedBean mixBean) {

		// Written into the shared field first because createEditText reads it; the field keeps
		// this value afterwards.
		textStyle = mixBean.textstyle;
		View layout = createEditText("", EDIT_PADDING);
		EditText editText = (EditText) layout.findViewById(R.id.et_content);
		// When lastFocusEdit is null, the first row created this way becomes the focus target;
		// insertData after a clear relies on this.
		if (null == lastFocusEdit) {
			lastFocusEdit = editText;
		}
		// TextBean start and end are char offsets into content; offsets outside it make setSpan
		// throw.
		SpannableString spanString = new SpannableString(mixBean.content);
		if (mixBean.texts != null) {
			for (int i = 0; i < mixBean.texts.size(); i++) {
				TextBean textbean = mixBean.texts.get(i);
				if (textbean.type == 1) {// 字体的样式
					// Style codes: 1 bold, 2 italic, 3 bold-italic; any other code leaves 0, which
					// is Typeface.NORMAL.
					int styles = 0;
					if (textbean.style == 1) {
						styles = Typeface.BOLD;
					}
					if (textbean.style == 2) {
						styles = Typeface.ITALIC;
					}
					if (textbean.style == 3) {
						styles = Typeface.BOLD_ITALIC;
					}
					spanString.setSpan(new StyleSpan(styles), textbean.start,
							textbean.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (textbean.type == 2) {// 下划线
					spanString.setSpan(new UnderlineSpan(), textbean.start,
							textbean.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (textbean.type == 3) {// 字体的颜色
					// Colour codes 1 to 7 map to the same palette that setChooseText uses; an
					// unknown code falls back to #333333.
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#333333"));
					switch (textbean.color) {
					case 1:
						foregroundColorSpan = new ForegroundColorSpan(
								Color.parseColor("#333333"));
						break;
					case 2:
						foregroundColorSpan = new ForegroundColorSpan(
								Color.parseColor("#888888"));
						break;
					case 3:
						foregroundColorSpan = new ForegroundColorSpan(
								Color.parseColor("#f43530"));
						break;
					case 4:
						foregroundColorSpan = new ForegroundColorSpan(
								Color.parseColor("#ff9d00"));
						break;
					case 5:
						foregroundColorSpan = new ForegroundColorSpan(
								Color.parseColor("#09ba07"));
						break;
					case 6:
						foregroundColorSpan = new ForegroundColorSpan(
								Color.parseColor("#00a0e9"));
						break;
					case 7:
						foregroundColorSpan = new ForegroundColorSpan(
								Color.parseColor("#ab47ee"));
						break;
					}
					spanString.setSpan(foregroundColorSpan, textbean.start,
							textbean.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (textbean.type == 4) {// 超链接
					// Clicking opens the link dialog with this span's current URL from linkMap and
					// the text it covers; the handler matches the one in addLink.
					ClickableSpan clickable = new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							final EditText mEdit = (EditText) widget;
							final int p1 = mEdit.getText().getSpanStart(this);
							final int p2 = mEdit.getText().getSpanEnd(this);
							String linkUrl = linkMap.get(this);
							String linkword = mEdit.getText().toString()
									.substring(p1, p2);
							alert = DialogUtil.showLink(context, "\u4fee\u6539\u94fe\u63a5",
									new DialogUtil.LinkListener() {
										@Override
										public void onSure(String linkUrl,
														   String linkName) {
											// After the covered text is replaced with the new
											// name, the span found at p1 is set again to cover
											// exactly that name and its URL in linkMap is updated,
											// so the code does not rely on how replace moved the
											// span's ends.
											alert.dismiss();
											mEdit.getText().replace(p1, p2,
													linkName);
											SpannableString ss = new SpannableString(
													mEdit.getText());
											ClickableSpan[] myClickableSpans = ss
													.getSpans(p1, p1,
															ClickableSpan.class);
											if (myClickableSpans.length != 0) {
												ss.setSpan(
														myClickableSpans[0],
														p1,
														p1 + linkName.length(),
														Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												linkMap.put(myClickableSpans[0], linkUrl);
											}
											mEdit.setText(ss);
											mEdit.requestFocus();
											mEdit.setSelection(p1
													+ linkName.length(), p1
													+ linkName.length());
										}
									}, linkUrl, linkword,
									new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface arg0) {
											// Cancelling only puts the cursor after the link.
											mEdit.requestFocus();
											mEdit.setSelection(p2, p2);
										}
									});
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							// Links are drawn in #007aff with no underline and no shadow.
							ds.setColor(Color.parseColor("#007aff"));
							ds.setUnderlineText(false);
							ds.clearShadowLayer();
						}
					};
					linkMap.put(clickable, textbean.link);
					spanString.setSpan(clickable, textbean.start, textbean.end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

			}
		}
		// Every match of each SmileUtils.emoticons2 pattern gets a MyImageSpan with the mapped
		// value. An older MyImageSpan lying wholly inside the match is replaced; one reaching
		// outside it blocks the new span, so two image spans are not left overlapping.
		for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spanString);
			while (matcher.find()) {
				boolean set = true;
				for (MyImageSpan span : spanString.getSpans(matcher.start(),
						matcher.end(), MyImageSpan.class))
					if (spanString.getSpanStart(span) >= matcher.start()
							&& spanString.getSpanEnd(span) <= matcher.end())
						spanString.removeSpan(span);
					else {
						set = false;
						break;
					}
				if (set) {
					spanString.setSpan(
							new MyImageSpan(context, entry.getValue()),
							matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		editText.setText(spanString);

		// Added with the transition detached, like the other text rows.
		allLayout.setLayoutTransition(null);
		allLayout.addView(layout, index);
		allLayout.setLayoutTransition(mTransitioner);
	}

	public void updateImageViewAtIndex(MediaEntity ent, final int index) {
		Logger.e("", "\u4f4d\u7f6e" + index + "\u66f4\u65b0\u56fe\u7247");
		try {
			View layout = allLayout.getChildAt(index);
			if (layout instanceof RelativeLayout) {
				Bitmap bmp = getScaledBitmap(ent.filePath, getWidth());
				// 调整imageView的高度
				ImageView imageView = (ImageView) layout
						.findViewById(R.id.iv_main);
				// The height keeps the bitmap's aspect ratio at full width, multiplying before
				// dividing so integer rounding happens once: a 540 x 960 bitmap in a 1080-pixel
				// editor gives 1080 * 960 / 540 = 1920.
				int imageHeight = getWidth() * bmp.getHeight() / bmp.getWidth();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
				imageView.setLayoutParams(lp);
				imageView.setImageBitmap(bmp);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Replaces the stored entity, so buildEditData and getMediaDataAtIndex report the
				// new one.
				layout.setTag(R.id.iv_main, ent);// 多媒体信息保存到该view的tag中
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取对应位置存放的多媒体信息，一般编辑状态设置点击获取多媒体id位置
	 * 
	 * @param index
	 * @return
	 */
	public MediaEntity getMediaDataAtIndex(final int index) {
		// Returns null for a text row, for an index outside the children (getChildAt gives null
		// there) and on any exception.
		try {
			View layout = allLayout.getChildAt(index);
			if (layout instanceof RelativeLayout) {
				return (MediaEntity) layout.getTag(R.id.iv_main);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 在特定位置添加ImageView（实际是insert）
	 */
	private void addImageViewAtIndex(final int index, MediaEntity media) {
		Logger.e("", "\u4f4d\u7f6e" + index + "\u63d2\u5165\u56fe\u7247");
		Bitmap bmp = getScaledBitmap(media.filePath, getWidth());
		final RelativeLayout imageLayout = createImageLayout();
		final ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.iv_main);
		int imageHeight = getWidth() * bmp.getHeight() / bmp.getWidth();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
		imageView.setLayoutParams(lp);
		imageView.setImageBitmap(bmp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLayout.setTag(R.id.iv_main, media);// 多媒体信息保存到该view的tag中

		allLayout.addView(imageLayout, index);
		// The frame is reported 50 ms later, once a layout pass has had time to run; read at once,
		// a just-added view still has zero top and height. The index passed is the one used for
		// the insert, not re-read.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mLayoutClickListener != null) {
					mLayoutClickListener.getImageFocus(imageLayout.getTop(),
							imageLayout.getLeft(), imageLayout.getWidth(),
							imageLayout.getHeight(),
							(MediaEntity) imageLayout.getTag(R.id.iv_main),
							index);
				}
			}
		}, 50);
	}

	private void addVedioViewAtIndex(final int index, final MediaEntity media) {
		Logger.e("", "\u4f4d\u7f6e" + index + "\u63d2\u5165\u89c6\u9891");
		final RelativeLayout vedioLayout = createVedioLayout();
		int imageWidth = getWidth();
		// Height from the fixed W_H ratio, because the thumbnail is not ready when the block is
		// added.
		int imageHeight = (int) ((float) imageWidth / W_H);
		vedioLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, imageHeight));
		final ImageView imageView = (ImageView) vedioLayout
				.findViewById(R.id.iv_main);
		// The thumbnail is made by ThumbnailUtils inside a task given to the image task manager
		// and applied through imageView.post, so the view is only touched from its own thread; a
		// null thumbnail leaves iv_main as inflated.
		TaskManagerFactory.createImageTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				final Bitmap bmp = ThumbnailUtils.createVideoThumbnail(
						media.filePath, MediaStore.Video.Thumbnails.MINI_KIND);
				if (bmp != null) {
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bmp);
						}
					});
				}
			}
		});
		((TextView) vedioLayout.findViewById(R.id.tv_duration))
				.setText(ToolsUtil.getTime(media.duration));
		((TextView) vedioLayout.findViewById(R.id.tv_size)).setText(ToolsUtil
				.getSize(media.size));
		vedioLayout.setTag(R.id.iv_main, media);
		allLayout.addView(vedioLayout, index);
	}

	private void addAudioViewAtIndex(final int index, final MediaEntity media) {
		Logger.e("", "\u4f4d\u7f6e" + index + "\u63d2\u5165\u97f3\u9891");
		final RelativeLayout audioLayout = createAudioLayout();
		((TextView) audioLayout.findViewById(R.id.tv_duration))
				.setText("0:00/" + ToolsUtil.getTime(media.duration));
		SeekBar sb = (SeekBar) audioLayout.findViewById(R.id.sb_progress);
		// The seek bar only displays progress; its maximum is the entity's duration until playback
		// replaces it with the player's own.
		sb.setEnabled(false);
		sb.setMax(media.duration);
		// Clicks anywhere on the block go to playListener, which reads the entity from the
		// R.id.iv_main tag set next.
		audioLayout.setOnClickListener(playListener);
		audioLayout.setTag(R.id.iv_main, media);
		allLayout.addView(audioLayout, index);
	}

	/**
	 * 在特定位置添加ImageView（实际是insert）
	 */
	private void addImageViewAtIndex(final int index, Bitmap bmp,
			String imagePath) {
		final RelativeLayout imageLayout = createImageLayout();
		ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.iv_main);
		imageView.setImageBitmap(bmp);
		int imageHeight = getWidth() * bmp.getHeight() / bmp.getWidth();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
		imageView.setLayoutParams(lp);
		// The view is added 200 ms later, at the index the caller computed at call time.
		allLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				allLayout.addView(imageLayout, index);
			}
		}, 200);
	}

	public void insertImageByURL(String url) {
		// A null url does nothing. The image block and then an empty text row are appended at the
		// end; the block gets its height only when the loader delivers the bitmap, at full width
		// and the bitmap's aspect ratio.
		if (url == null) {
			return;
		}
		final RelativeLayout imageLayout = createImageLayout();
		final ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.iv_main);
		allLayout.addView(imageLayout);
		addEditTextAtIndex(-1, "");
		mImageLoader.displayImage(url, imageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bmp) {
						imageView.setImageBitmap(bmp);
						int imageHeight = getWidth() * bmp.getHeight()
								/ bmp.getWidth();
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
						imageView.setLayoutParams(lp);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				});
	}

	private Bitmap getScaledBitmap(String filePath, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// For a 4000-pixel-wide file and width 1080: 4000 / 1080 = 3, plus 1 gives 4, decoding
		// about 1000 pixels wide. The +1 keeps the result narrower than width before the decoder
		// rounds the sample size down to a power of two; files no wider than width decode at full
		// size.
		int sampleSize = options.outWidth > width ? options.outWidth / width
				+ 1 : 1;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 初始化transition动画
	 */
	private void setupLayoutTransitions() {
		// 1.初始化layoutTransition
		mTransitioner = new LayoutTransition();
		// Stays attached except around the text-row changes that detach it.
		allLayout.setLayoutTransition(mTransitioner);
		// 2.设置动画的监听
		mTransitioner.addTransitionListener(new LayoutTransition.TransitionListener() {

			@Override
			public void startTransition(LayoutTransition transition,
					ViewGroup container, View view, int transitionType) {

			}

			@Override
			public void endTransition(LayoutTransition transition,
					final ViewGroup container, View view, int transitionType) {
				transition.isRunning();
			}
		});
		// One duration for every change type the transition animates.
		mTransitioner.setDuration(300);
	}

	/**
	 * 图片删除时 做的动画已经结束 合并be删除图片前后的两个 EditText
	 */

	private void mergeEditText() {
		View preView = allLayout.getChildAt(disappearingImageIndex - 1);
		View nextView = allLayout.getChildAt(disappearingImageIndex);
		if (null != preView && preView instanceof LinearLayout
				&& null != nextView && nextView instanceof LinearLayout) {
			EditText preEdit = (EditText) preView.findViewById(R.id.et_content);
			EditText nextEdit = (EditText) nextView.findViewById(R.id.et_content);
			String str1 = preEdit.getText().toString();
			String str2 = nextEdit.getText().toString();

			SpannableString spannableString = new SpannableString(str1);

			if (str2.length() > 0) {
				spannableString = new SpannableString(str1 + "\n" + str2);
			}
			allLayout.setLayoutTransition(null);
			allLayout.removeView(nextEdit);
			preEdit.setText(spannableString);
			preEdit.requestFocus();
			preEdit.setSelection(str1.length(), str1.length());
			allLayout.setLayoutTransition(mTransitioner);
		}
	}

	public ArrayList<MixedBean> parseHtml(String html) {
		ArrayList<MixedBean> editLists = new ArrayList<MixedBean>();
		Document doc = Jsoup.parse(html);
		Element body = doc.getElementsByTag("body").get(0);
		Elements pElePls = body.children();
		for (Element tagOne : pElePls) {
			if (tagOne.tagName().equalsIgnoreCase("p")
					|| tagOne.tagName().equalsIgnoreCase("h1")
					|| tagOne.tagName().equalsIgnoreCase("h2")
					|| tagOne.tagName().equalsIgnoreCase("ul")) {
				String classString = tagOne.className();
				if (classString.equals("M-Art-P")) {
					Elements pEles = tagOne.children();
					if (pEles != null) {
						for (Element element : pEles) {
							if (element.tagName().equalsIgnoreCase("img")
									&& element.className().equals("M-Art-Face")) {
								Logger.e("", "\u8868\u60c5\u56fe\u7247" + element.toString());
								Logger.e("", "\u8868\u60c5\u56fe\u7247" + element.html());
							}
							if (element.tagName().equalsIgnoreCase("a")
									&& element.className().equals("M-Art-A")) {
								Logger.e("", "\u8d85\u94fe\u63a5url:"
										+ element.attr("href") + ";"
										+ element.toString());
								Logger.e("", "\u8d85\u94fe\u63a5url:"
										+ element.attr("href") + ";"
										+ element.html());
							}
							if (element.tagName().equalsIgnoreCase("span")) {
								Set<String> cstyle = element.classNames();
								boolean isBlod = cstyle
										.contains("M-Art-Font-Strong");
								boolean isItlc = cstyle.contains("M-Art-Font-Italic");
								boolean isUline = cstyle
										.contains("M-Art-Font-UnderLine");
								boolean isColor1 = cstyle.contains("M-Art-Color-1");
								boolean isColor2 = cstyle.contains("M-Art-Color-2");
								boolean isColor3 = cstyle.contains("M-Art-Color-3");
								boolean isColor4 = cstyle.contains("M-Art-Color-4");
								boolean isColor5 = cstyle.contains("M-Art-Color-5");
								boolean isColor6 = cstyle.contains("M-Art-Color-6");
								boolean isColor7 = cstyle.contains("M-Art-Color-7");

							}
						}
					}
					tagOne.html();
				} else if (classString.equals("M-Art-Ul")) {
				} else if (classString.equals("M-Art-H1")) {
					Elements pEles = tagOne.children();
					if (pEles != null) {
						for (Element element : pEles) {
							if (element.tagName().equalsIgnoreCase("img")
									&& element.className().equals("M-Art-Face")) {
								Logger.e("", "\u8868\u60c5\u56fe\u7247" + element.toString());
								Logger.e("", "\u8868\u60c5\u56fe\u7247" + element.html());
							}
						}
					}
					tagOne.html();

				} else if (classString.equals("M-Art-H2")) {
					Elements pEles = tagOne.children();
					if (pEles != null) {
						for (Element element : pEles) {
							if (element.tagName().equalsIgnoreCase("img")
									&& element.className().equals("M-Art-Face")) {
								Logger.e("", "\u8868\u60c5\u56fe\u7247" + element.toString());
								Logger.e("", "\u8868\u60c5\u56fe\u7247" + element.html());
							}
						}
					}
					tagOne.html();

				} else if (classString.equals("M-Art-VideoBox")) {
				} else if (classString.equals("M-Art-ImgBox")) {
				} else if (classString.equals("M-Art-AudioBox")) {
				}
			}
		}
		System.gc();
		return editLists;
	}

	/**
	 * 对外提供的接口, 生成编辑数据上传
	 */
	public void getHtmlString(final BuildDataListener listener) {
		try {
			// The rows are read here on the calling thread, because that touches views; the task
			// below works only on this list.
			final ArrayList<MixedBean> sstList = buildEditData();
			TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
				@Override
				public void onTaskNumChanged(int taskNum) {

				}

				@Override
				public void execute() {
					// When no friend id is stored, a fixed fallback id is used for the uploads.
					String tid = SharedUtil.getFriendId(context);
					if (tid == null || tid.equals("")) {
						tid = "10009";
					}
					boolean uploadFailed = false;
					for (int i = 0; i < sstList.size(); i++) {
						// Upload results are cached by local file path in SharedUtil, so files
						// already uploaded by an earlier run are skipped and a retry only sends
						// what is still missing.
						if (sstList.get(i).mixedtype == 1) {// 上传过程
							if (SharedUtil.getUpload(context,
									sstList.get(i).media.filePath) == null) {
								try {
									File file = new File(
											sstList.get(i).media.filePath);
									if (file.exists()) {
										Logger.d("\u4e0a\u4f20\u6587\u4ef6", file.getName());
										FileInputStream fis = new FileInputStream(
												file);
										// The whole file is read into one array sized by
										// available() and sent in a single call.
										byte[] b = new byte[fis.available()];
										fis.read(b);
										fis.close();

										// The last argument is true for media taller than wide.
										String result = NetUtil.uploadFile(
												context,
												tid,
												file.getName(),
												b,
												sstList.get(i).media.height > sstList
														.get(i).media.width);
										Logger.d("\u4e0a\u4f20\u6587\u4ef6", result);
										// Type 1 replies are parsed as images, type 2 as video and
										// anything else as audio; a null parse result leaves the
										// cache empty for that path.
										if (sstList.get(i).media.type == 1) {
											MediaEntity one = ParserJson
													.getImageBean(result);
											if (one != null) {
												SharedUtil.setUpload(context,
														sstList.get(i).media.filePath,
														one);
											}
										} else if (sstList.get(i).media.type == 2) {
											MediaEntity one = ParserJson
													.getVedioBean(result);
											if (one != null) {
												SharedUtil.setUpload(context,
														sstList.get(i).media.filePath,
														one);
											}
										} else {
											MediaEntity one = ParserJson
													.getAudioBean(result);
											if (one != null) {
												SharedUtil.setUpload(context,
														sstList.get(i).media.filePath,
														one);
											}
										}
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The cache is checked again after the attempt: a missing file, an
							// exception or an unparsable reply all leave it empty and mark the
							// build as failed, though the loop still tries the remaining files.
							if (SharedUtil.getUpload(context,
									sstList.get(i).media.filePath) == null) {
								uploadFailed = true;// 上传失败,文章中的媒体将没有地址
							}
						}
					}
					final boolean failed = uploadFailed;
					try {
						// The result goes back through post so the listener runs on the UI thread;
						// HTML is built only when every media item has a cached upload.
						post(new Runnable() {
							@Override
							public void run() {
								if (failed) {
									listener.buildFail();
									return;
								}
								articleString = buildHtmlData(sstList);
								listener.buildComplete(articleString);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildHtmlData(ArrayList<MixedBean> sstList) {
		// One fragment per bean in row order, each followed by a newline.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sstList.size(); i++) {
			sb.append(getTextHtml(sstList.get(i)));
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * 按伦家的格式拼接
	 */
	public ArrayList<MixedBean> buildEditData() {
		// Text rows become mixedtype 0 with content and textstyle; media rows become mixedtype 1
		// with the entity from their R.id.iv_main tag.
		ArrayList<MixedBean> dataList = new ArrayList<MixedBean>();
		int num = allLayout.getChildCount();
		for (int index = 0; index < num; index++) {
			View itemView = allLayout.getChildAt(index);
			MixedBean itemData = new MixedBean();
			if (itemView instanceof LinearLayout) { // 文字数据

				EditText item = (EditText) itemView.findViewById(R.id.et_content);
				itemData.mixedtype = 0;
				itemData.content = item.getText().toString();
				itemData.textstyle = (Integer) item.getTag(R.id.textStyle);
				// Only body (3) and list (4) rows record spans; title rows leave texts unset.
				if (itemData.textstyle > 2) {// 记录所有的字体样式
					// 记录段落中的每处字体样式，包括起始位置、大小、颜色、颜色等
					SpannableString spanStr2 = new SpannableString(
							item.getText());
					Object[] spans = (Object[]) spanStr2.getSpans(0, spanStr2.length(),
							Object.class);
					itemData.texts = new ArrayList<TextBean>();
					for (int i = 0; i < spans.length; i++) {
						Object span = spans[i];
						// StyleSpans with Typeface.NORMAL, which setChooseText creates when
						// neither bold nor italic is chosen, match no case and are not recorded.
						if (span instanceof StyleSpan) {
							int spanStart = item.getText().getSpanStart(span);
							int spanEnd = item.getText().getSpanEnd(span);
							TextBean mTextBean = new TextBean();
							mTextBean.type = 1;
							mTextBean.start = spanStart;
							mTextBean.end = spanEnd;
							switch (((StyleSpan) span).getStyle()) {
							case Typeface.BOLD:
								mTextBean.style = 1;
								itemData.texts.add(mTextBean);
								Logger.d("", "\u5b57\u4f53\u52a0\u7c97," + mTextBean.start + ","
										+ mTextBean.end);
								break;
							case Typeface.ITALIC:
								mTextBean.style = 2;
								itemData.texts.add(mTextBean);
								Logger.d("", "\u5b57\u4f53\u659c\u4f53," + mTextBean.start + ","
										+ mTextBean.end);
								break;
							case Typeface.BOLD_ITALIC:
								mTextBean.style = 3;
								itemData.texts.add(mTextBean);
								Logger.d("", "\u5b57\u4f53\u52a0\u7c97\u659c\u4f53," + mTextBean.start + ","
										+ mTextBean.end);
								break;

							}
						} else if (span instanceof UnderlineSpan) {
							int spanStart = item.getText().getSpanStart(span);
							int spanEnd = item.getText().getSpanEnd(span);
							TextBean mTextBean = new TextBean();
							mTextBean.type = 2;
							mTextBean.start = spanStart;
							mTextBean.end = spanEnd;
							itemData.texts.add(mTextBean);
							Logger.d("", "\u5b57\u4f53\u4e0b\u5212\u7ebf," + mTextBean.start + ","
									+ mTextBean.end);
						} else if (span instanceof ForegroundColorSpan) {
							int spanStart = item.getText().getSpanStart(span);
							int spanEnd = item.getText().getSpanEnd(span);
							TextBean mTextBean = new TextBean();
							mTextBean.type = 3;
							mTextBean.start = spanStart;
							mTextBean.end = spanEnd;
							int tmpColor = ((ForegroundColorSpan) span)
									.getForegroundColor();
							// #333333 matches no branch, so spans in that colour are not recorded
							// and colour code 1 is never produced here.
							if (tmpColor == Color.parseColor("#888888")) {
								mTextBean.color = 2;
								itemData.texts.add(mTextBean);
								Logger.d("", "\u5b57\u4f53\u7070\u8272," + mTextBean.start + ","
										+ mTextBean.end);
							} else if (tmpColor == Color.parseColor("#f43530")) {
								mTextBean.color = 3;
								itemData.texts.add(mTextBean);
								Logger.d("", "\u5b57\u4f53\u7ea2\u8272," + mTextBean.start + ","
										+ mTextBean.end);
							} else if (tmpColor == Color.parseColor("#ff9d00")) {
								mTextBean.color = 4;
								itemData.texts.add(mTextBean);
								Logger.d("", "\u5b57\u4f53\u9ec4\u8272," + mTextBean.start + ","
										+ mTextBean.end);
							} else if (tmpColor == Color.parseColor("#09ba07")) {
								mTextBean.color = 5;
								itemData.texts.add(mTextBean);
								Logger.d("", "\u5b57\u4f53\u7eff\u8272," + mTextBean.start + ","
										+ mTextBean.end);
							} else if (tmpColor == Color.parseColor("#00a0e9")) {
								mTextBean.color = 6;
								itemData.texts.add(mTextBean);
								Logger.d("", "\u5b57\u4f53\u84dd\u8272," + mTextBean.start + ","
										+ mTextBean.end);
							} else if (tmpColor == Color.parseColor("#ab47ee")) {
								mTextBean.color = 7;
								itemData.texts.add(mTextBean);
								Logger.d("", "\u5b57\u4f53\u7d2b\u8272," + mTextBean.start + ","
										+ mTextBean.end);
							}

						} else if (span instanceof ClickableSpan) {
							int spanStart = item.getText().getSpanStart(span);
							int spanEnd = item.getText().getSpanEnd(span);
							TextBean mTextBean = new TextBean();
							mTextBean.type = 4;
							mTextBean.start = spanStart;
							mTextBean.end = spanEnd;
							// The URL is looked up in linkMap by this span instance.
							mTextBean.link = linkMap.get(span);
							itemData.texts.add(mTextBean);
							Logger.d("", "\u5b57\u4f53\u8d85\u94fe\u63a5," + mTextBean.start + ","
									+ mTextBean.end + ",url:" + mTextBean.link);
						}
					}
				}
			} else if (itemView instanceof RelativeLayout) { // 多媒体
				MediaEntity media = (MediaEntity) itemView
						.getTag(R.id.iv_main);
				itemData.mixedtype = 1;
				itemData.media = media;
				Logger.d("", "\u591a\u5a92\u4f53" + media.type + "," + media.filePath);
			}
			dataList.add(itemData);
		}
		return dataList;
	}

	private String getTextHtml(MixedBean itemData) {
		// For styles 3 and 4 the bean's content is overwritten with the HTML built from it, so
		// each bean should be rendered only once.
		String textString = "";
		if (itemData.mixedtype == 0) {
			// Titles are escaped as a whole and ignore texts; [faceN] tokens pass through
			// htmlEncode unchanged and are turned into images afterwards.
			if (itemData.textstyle == 1) {
				textString = bigTitle.replace("replaceContent",
						replaceEmoji(TextUtils.htmlEncode(itemData.content)));
			} else if (itemData.textstyle == 2) {
				textString = smallTitle.replace("replaceContent",
						replaceEmoji(TextUtils.htmlEncode(itemData.content)));
			} else if (itemData.textstyle == 3) {// 内容
				// With no span list the paragraph is just escaped; otherwise replaceContent
				// escapes and wraps it run by run.
				if (itemData.texts != null) {
					itemData.content = replaceContent(itemData);
				} else {
					itemData.content = TextUtils.htmlEncode(itemData.content);
				}
				textString = reContext.replace("replaceContent",
						replaceEmoji(itemData.content));
			} else if (itemData.textstyle == 4) {
				if (itemData.texts != null) {
					itemData.content = replaceContent(itemData);
				} else {
					itemData.content = TextUtils.htmlEncode(itemData.content);
				}
				textString = unList.replace("replaceContent",
						replaceEmoji(itemData.content));
			}
		} else {
			if (itemData.media.type == 1) {
				// Media URLs come from the upload cache by local path; without an entry the tag
				// gets an empty source. Size and duration come from the local entity, not from the
				// upload result.
				MediaEntity media = SharedUtil.getUpload(context,
						itemData.media.filePath);
				if (null != media) {
					textString = imageHtml.replace("imageUrl", media.url);
				} else {
					textString = imageHtml.replace("imageUrl", "");
				}

			} else if (itemData.media.type == 2) {
				MediaEntity media = SharedUtil.getUpload(context,
						itemData.media.filePath);
				if (null != media) {
					textString = vedioHtml.replace("vedioUrl", media.url)
							.replace("posterImage", media.posterUrl)
							.replace("vedioSize", String.valueOf(itemData.media.size))
							.replace("vedioDuration", String.valueOf(itemData.media.duration));
				} else {
					textString = vedioHtml.replace("vedioUrl", "")
							.replace("posterImage", "")
							.replace("vedioSize", String.valueOf(itemData.media.size))
							.replace("vedioDuration", String.valueOf(itemData.media.duration));
				}
			} else if (itemData.media.type == 3) {
				MediaEntity media = SharedUtil.getUpload(context,
						itemData.media.filePath);
				if (null != media) {
					textString = audioHtml.replace("audioUrl", media.url)
							.replace("audioDuration", String.valueOf(itemData.media.duration));
				} else {
					textString = audioHtml.replace("audioUrl", "")
							.replace("audioDuration", String.valueOf(itemData.media.duration));
				}

			}
		}
		Logger.e("\u6bb5\u843d\u6837\u5f0f", textString);
		return textString;
	}

	private String replaceContent(MixedBean itemData) {
		// One style map per character of content, each TextBean marking its characters; get(j)
		// throws if a bean ends past the content length.
		ArrayList<Map<String, String>> spanList = creatNewSpanListMap(itemData.content
				.length());
		for (int i = 0; i < itemData.texts.size(); i++) {
			TextBean mTextBean = itemData.texts.get(i);
			if (mTextBean.type == 1) {
				int start = mTextBean.start;
				int end = mTextBean.end;
				if (mTextBean.style == 1) {
					for (int j = start; j < end; j++) {
						spanList.get(j).put("M-Art-Font-Strong", "1");
					}
				}
				if (mTextBean.style == 2) {
					for (int j = start; j < end; j++) {
						spanList.get(j).put("M-Art-Font-Italic", "1");
					}
				}
				if (mTextBean.style == 3) {
					for (int j = start; j < end; j++) {
						spanList.get(j).put("M-Art-Font-Strong", "1");
						spanList.get(j).put("M-Art-Font-Italic", "1");
					}
				}
			}
			if (mTextBean.type == 2) {
				int start = mTextBean.start;
				int end = mTextBean.end;
				for (int j = start; j < end; j++) {
					spanList.get(j).put("M-Art-Font-UnderLine", "1");
				}
			}
			if (mTextBean.type == 3) {
				int start = mTextBean.start;
				int end = mTextBean.end;
				if (mTextBean.color == 2) {
					for (int j = start; j < end; j++) {
						spanList.get(j).put("M-Art-Color-2", "1");
					}
				}
				if (mTextBean.color == 3) {
					for (int j = start; j < end; j++) {
						spanList.get(j).put("M-Art-Color-3", "1");
					}
				}
				if (mTextBean.color == 4) {
					for (int j = start; j < end; j++) {
						spanList.get(j).put("M-Art-Color-4", "1");
					}
				}
				if (mTextBean.color == 5) {
					for (int j = start; j < end; j++) {
						spanList.get(j).put("M-Art-Color-5", "1");
					}
				}
				if (mTextBean.color == 6) {
					for (int j = start; j < end; j++) {
						spanList.get(j).put("M-Art-Color-6", "1");
					}
				}
				if (mTextBean.color == 7) {
					for (int j = start; j < end; j++) {
						spanList.get(j).put("M-Art-Color-7", "1");
					}
				}

			}
			if (mTextBean.type == 4) {
				int start = mTextBean.start;
				int end = mTextBean.end;
				String url = mTextBean.link;
				for (int j = start; j < end; j++) {
					spanList.get(j).put("M-Art-A", url);
				}
			}
		}
		// 重新拼接style一样的节点
		StringBuffer tmpString = new StringBuffer(itemData.content);
		// Characters are grouped into runs with equal maps. For "abcd" with bold on 1..3 the runs
		// are "a" with no style, "bc" bold and "d", which gives a<span class="M-Art-Font-Strong
		// ">bc</span>d.
		Map<String, String> currStyleMap = null;
		Map<String, String> nextStyleMap = null;
		int charIndex = 0;
		int strIndex = 0;
		int residueLength = 0;
		for (; charIndex < spanList.size(); charIndex++) {
			nextStyleMap = spanList.get(charIndex);
			// A linked character keeps only its URL, so a linked run becomes a bare anchor and any
			// bold, colour or underline on it is left out of the HTML.
			if (nextStyleMap.containsKey("M-Art-A")) {
				String url = nextStyleMap.get("M-Art-A");
				nextStyleMap.clear();
				nextStyleMap.put("M-Art-A", url);
			}
			if (currStyleMap != null) {
				if (isSameSpan(currStyleMap, nextStyleMap)) {
					continue;
				}
				String spanString = getSpanHtml(currStyleMap,
						itemData.content.subSequence(strIndex, charIndex));
				tmpString = tmpString.replace(strIndex + residueLength,
						charIndex + residueLength, spanString);
				// tmpString grows as plain runs are escaped and styled runs are wrapped, so
				// residueLength shifts the original offsets into the buffer. In the "x<yz" example
				// the first run becomes "x&lt;" (5 chars for 2), so residueLength is 3. The bold
				// run is then replaced at 5..7 rather than 2..4.
				residueLength += spanString.length()
						- itemData.content.subSequence(strIndex, charIndex)
								.length();
				strIndex = charIndex;
			}
			currStyleMap = nextStyleMap;
		}
		// The last run is flushed after the loop. For empty content spanList is empty,
		// currStyleMap stays null and getSpanHtml returns the empty string.
		String spanString = getSpanHtml(currStyleMap,
				itemData.content.subSequence(strIndex, spanList.size()));
		tmpString = tmpString.replace(strIndex + residueLength,
				spanList.size() + residueLength, spanString);
		return tmpString.toString();
	}

	private String getSpanHtml(Map<String, String> fontStyle,
			CharSequence subSequence) {
		// The run is escaped before wrapping; an empty or null map returns just the escaped text.
		String text = TextUtils.htmlEncode(subSequence.toString());
		if (fontStyle == null || fontStyle.size() == 0) {
			return text;
		}
		String spanString = "";
		// The href is the escaped URL, or empty when the URL is null; urlName fills both the title
		// and the link text.
		if (fontStyle.containsKey("M-Art-A")) {
			String url = fontStyle.get("M-Art-A");
			spanString = herfLink.replace("urlName", text).replace(
					"urlLink", url == null ? "" : TextUtils.htmlEncode(url));
		} else {
			// The class list is every key of the map followed by a space, in HashMap iteration
			// order.
			String styCls = "";
			Set<Map.Entry<String, String>> set = fontStyle.entrySet();
			Iterator<Map.Entry<String, String>> iterator = set.iterator();
			while (iterator.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry mentry = (Map.Entry) iterator.next();
				styCls += mentry.getKey() + " ";
			}
			spanString = span_styles.replace("styleContent", styCls).replace(
					"replaceContent", text);
		}
		return spanString;
	}

	private boolean isSameSpan(Map<String, String> currStyleMap,
			Map<String, String> nextStyleMap) {
		// Equal when the sizes match and every key of the first maps to an equal value in the
		// second; with equal sizes that makes the key sets identical.
		if (currStyleMap.size() != nextStyleMap.size()) {
			return false;
		}
		Set<java.util.Map.Entry<String, String>> entryset = currStyleMap
				.entrySet();
		Iterator<java.util.Map.Entry<String, String>> it = entryset.iterator();
		while (it.hasNext()) {
			java.util.Map.Entry<String, String> entry = it.next();
			if (nextStyleMap.containsKey(entry.getKey())
					&& nextStyleMap.get(entry.getKey()).equals(entry.getValue())) {

			} else {
				return false;
			}
		}
		return true;
	}

	private ArrayList<Map<String, String>> creatNewSpanListMap(int charlen) {
		ArrayList<Map<String, String>> spanList = new ArrayList<Map<String, String>>();
		// Maps start empty; a character that no bean marks keeps an empty map and is emitted as
		// plain escaped text.
		for (int i = 0; i < charlen; i++) {
			Map<String, String> customMap = new HashMap<String, String>();
			spanList.add(customMap);
		}
		return spanList;
	}

	private String replaceEmoji(String content) {
		String emotion = "";
		String emCode = "";
		// Each [face<digits>] token becomes the emoji image tag with those digits as the file
		// name. For "hi[face3]" the result is "hi" followed by the img tag for 3.gif.
		Pattern p = Pattern.compile("\\[face\\d+\\]");
		Matcher m = p.matcher(content);
		String regg = content;
		while (m.find()) {
			CharSequence emo = content.subSequence(m.start(), m.end());
			Logger.e("", "\u627e\u5230\u8868\u60c5\u7b26\u53f7\uff1a" + emo);
			Pattern p1 = Pattern.compile("\\d+");
			Matcher m1 = p1.matcher(emo);
			// A token holds one run of digits, so emCode ends up as that run.
			while (m1.find()) {
				emCode = (String) emo.subSequence(m1.start(), m1.end());
				emotion = emojiHtml.replace("replaceContent", emCode);
			}
			// String.replace swaps every copy of the token at its first match, so later matches of
			// the same token find nothing left to change.
			regg = regg.replace(emo, emotion);
		}
		return regg;
	}

	public int getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(int textStyle) {
		// Stored first so rows created later by Enter take this style too; the switch then
		// restyles lastFocusEdit in place.
		this.textStyle = textStyle;
		int startSelection = lastFocusEdit.getSelectionStart();
		int endSelection = lastFocusEdit.getSelectionEnd();
		switch (textStyle) {
		case 1:
			lastFocusEdit.setTextAppearance(context, R.style.bigTitleEditText);
			lastFocusEdit.setPadding(0, DensityUtil.dip2px(context, 8), 0, 0);
			lastFocusEdit.setTag(R.id.textStyle, 1);
			((View) lastFocusEdit.getParent()).findViewById(R.id.iv_ul).setVisibility(
					View.GONE);
			// 标题只保留超链接和表情
			SpannableString spannableString1 = new SpannableString(
					lastFocusEdit.getText().toString());
			// Titles keep only link and emoji image spans: the text is rebuilt from the plain
			// string and just those spans are copied back with their original ranges and flags, so
			// bold, italic, underline and colour are removed.
			SpannableString spannableString2 = new SpannableString(
					lastFocusEdit.getText());
			Object[] spans = (Object[]) spannableString2.getSpans(0,
					spannableString2.length(), Object.class);
			for (int i = 0; i < spans.length; i++) {
				Object span = spans[i];
				if (span instanceof ClickableSpan
						|| span instanceof MyImageSpan) {
					spannableString1.setSpan(span, lastFocusEdit.getText()
							.getSpanStart(span), lastFocusEdit.getText()
							.getSpanEnd(span), lastFocusEdit.getText()
							.getSpanFlags(span));
				}
			}
			lastFocusEdit.setText(spannableString1);
			// A range selection is restored as it was; a collapsed one puts the cursor back at its
			// old offset.
			if (endSelection > startSelection) {
				lastFocusEdit.setSelection(startSelection, endSelection);
			} else {
				Selection.setSelection(lastFocusEdit.getText(), startSelection,
						startSelection);
			}
			break;
		case 3:
			// Body style changes the appearance and padding only; existing spans stay on the text.
			lastFocusEdit.setTextAppearance(context, R.style.contentEditText);
			lastFocusEdit.setPadding(0, DensityUtil.dip2px(context, 8), 0, 0);
			lastFocusEdit.setTag(R.id.textStyle, 3);
			((View) lastFocusEdit.getParent()).findViewById(R.id.iv_ul).setVisibility(
					View.GONE);
			SpannableString spannableString3 = new SpannableString(
					lastFocusEdit.getText());
			if (endSelection > startSelection) {
				lastFocusEdit.setSelection(startSelection, endSelection);
			} else {
				Selection.setSelection(spannableString3, startSelection);
			}
			break;
		case 2:
			lastFocusEdit.setTextAppearance(context, R.style.smallTitleEditText);
			lastFocusEdit.setPadding(0, DensityUtil.dip2px(context, 8), 0, 0);
			lastFocusEdit.setTag(R.id.textStyle, 2);
			((View) lastFocusEdit.getParent()).findViewById(R.id.iv_ul).setVisibility(
					View.GONE);
			SpannableString spannableStringText = new SpannableString(
					lastFocusEdit.getText().toString());
			SpannableString spannableString2Text = new SpannableString(
					lastFocusEdit.getText());
			Object[] spans2 = (Object[]) spannableString2Text.getSpans(0,
					spannableString2Text.length(), Object.class);
			for (int i = 0; i < spans2.length; i++) {
				Object span = spans2[i];
				if (span instanceof ClickableSpan
						|| span instanceof MyImageSpan) {
					spannableStringText.setSpan(span, lastFocusEdit.getText()
							.getSpanStart(span), lastFocusEdit.getText()
							.getSpanEnd(span), lastFocusEdit.getText()
							.getSpanFlags(span));
				}
			}
			lastFocusEdit.setText(spannableStringText);
			if (endSelection > startSelection) {
				lastFocusEdit.setSelection(startSelection, endSelection);
			} else {
				Selection.setSelection(lastFocusEdit.getText(), startSelection,
						startSelection);
			}
			break;
		case 4:
			// The list style indents the text by 8 on the left and shows the iv_ul marker; spans
			// stay on the text.
			lastFocusEdit.setTextAppearance(context, R.style.unOrderEditText);
			lastFocusEdit.setPadding(DensityUtil.dip2px(context, 8), DensityUtil.dip2px(
					context, 8), 0, 0);
			lastFocusEdit.setTag(R.id.textStyle, 4);
			((View) lastFocusEdit.getParent()).findViewById(R.id.iv_ul).setVisibility(
					View.VISIBLE);
			SpannableString unOrderString = new SpannableString(
					lastFocusEdit.getText());
			if (endSelection > startSelection) {
				lastFocusEdit.setSelection(startSelection, endSelection);
			} else {
				Selection.setSelection(unOrderString, startSelection);
			}
			break;
		}

	}

	public EditText getLastFocusEdit() {
		return lastFocusEdit;
	}

	public void setLastFocusEdit(EditText lastFocusEdit) {
		this.lastFocusEdit = lastFocusEdit;
	}

	public boolean isEditTouch() {
		return isEditTouch;
	}

	public void setEditTouch(boolean isEditTouch) {
		this.isEditTouch = isEditTouch;
	}

	public void setChooseText(boolean isBold, boolean isItalic,
			boolean isUnderline, int textColor) {
		Logger.d("\u8bbe\u7f6e\u989c\u8272\u3001\u5b57\u4f53", isBold + "," + isItalic + "," + isUnderline + ","
				+ textColor);
		// textColor is a radio button id matched against R.id.rb_text_color_*, and an unknown id
		// gets #333333. A collapsed selection changes nothing.
		int startSelection = lastFocusEdit.getSelectionStart();
		int endSelection = lastFocusEdit.getSelectionEnd();
		if (startSelection < 0 || endSelection < 0) {
			return;
		}
		CharSequence sourceString = lastFocusEdit.getText().subSequence(
				startSelection, endSelection);
		if (endSelection > startSelection) {
			Logger.e("", "\u9009\u4e2d\u6587\u5b57\uff1a" + sourceString);
			int styles = 0;
			if (isBold && isItalic) {
				styles = Typeface.BOLD_ITALIC;
			} else if (isBold && !isItalic) {
				styles = Typeface.BOLD;
			} else if (!isBold && isItalic) {
				styles = Typeface.ITALIC;
			} else if (!isBold && !isItalic) {
				styles = Typeface.NORMAL;
			}
			// The new string starts from plain text; the chosen style, optional underline and
			// colour are laid over the selection, and the old spans are copied back around it.
			SpannableString oldspannableString = new SpannableString(
					lastFocusEdit.getText());
			SpannableString spannableString1 = new SpannableString(lastFocusEdit.getText()
					.toString());
			spannableString1.setSpan(new StyleSpan(styles), startSelection,
					endSelection, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (isUnderline) {
				spannableString1.setSpan(new UnderlineSpan(), startSelection,
						endSelection, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#333333"));
			switch (textColor) {
			case R.id.rb_text_color_black:
				foregroundColorSpan = new ForegroundColorSpan(
						Color.parseColor("#333333"));
				break;
			case R.id.rb_text_color_grey:
				foregroundColorSpan = new ForegroundColorSpan(
						Color.parseColor("#888888"));
				break;
			case R.id.rb_text_color_red:
				foregroundColorSpan = new ForegroundColorSpan(
						Color.parseColor("#f43530"));
				break;
			case R.id.rb_text_color_yellow:
				foregroundColorSpan = new ForegroundColorSpan(
						Color.parseColor("#ff9d00"));
				break;
			case R.id.rb_text_color_green:
				foregroundColorSpan = new ForegroundColorSpan(
						Color.parseColor("#09ba07"));
				break;
			case R.id.rb_text_color_blue:
				foregroundColorSpan = new ForegroundColorSpan(
						Color.parseColor("#00a0e9"));
				break;
			case R.id.rb_text_color_purple:
				foregroundColorSpan = new ForegroundColorSpan(
						Color.parseColor("#ab47ee"));
				break;
			}
			spannableString1.setSpan(foregroundColorSpan, startSelection,
					endSelection, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Spans before the selection are copied back, cut off at startSelection; spans lying
			// wholly inside or after it are skipped here.
			Object[] spans = (Object[]) oldspannableString.getSpans(0,
					startSelection, Object.class);
			// 重新设置段落中之前的字体样式
			for (int i = 0; i < spans.length; i++) {
				Object span = spans[i];
				int spanStart = lastFocusEdit.getText().getSpanStart(span);
				int spanEnd = lastFocusEdit.getText().getSpanEnd(span);
				if (spanEnd > startSelection) {
					if (spanStart >= startSelection) {
						continue;
					}
					spanEnd = startSelection;
				}
				int spanflags = lastFocusEdit.getText().getSpanFlags(span);
				spannableString1.setSpan(span, spanStart, spanEnd, spanflags);
			}
			// Spans after the selection are copied back, starting no earlier than endSelection.
			spans = (Object[]) oldspannableString.getSpans(endSelection,
					oldspannableString.length(), Object.class);
			// 设置段落中之后的字体样式
			for (int i = 0; i < spans.length; i++) {
				Object span = spans[i];
				int spanStart = lastFocusEdit.getText().getSpanStart(span);
				int spanEnd = lastFocusEdit.getText().getSpanEnd(span);
				if (spanStart < endSelection) {
					if (endSelection >= spanEnd) {
						continue;
					}
					spanStart = endSelection;
				}
				int spanflags = lastFocusEdit.getText().getSpanFlags(span);
				spannableString1.setSpan(span, spanStart, spanEnd, spanflags);
			}
			// Inside the selection only link and emoji image spans survive, with their full
			// original ranges; older style, underline and colour spans there give way to the new
			// ones. For "abcdef" with bold on 0..4, selecting 2..5 and choosing italic red leaves
			// bold on 0..2 and italic plus red on 2..5.
			spans = (Object[]) oldspannableString.getSpans(startSelection,
					endSelection, Object.class);
			// 设置超链接不会改变
			for (int i = 0; i < spans.length; i++) {
				Object span = spans[i];
				if (span instanceof ClickableSpan
						|| span instanceof MyImageSpan) {
					spannableString1.setSpan(span, lastFocusEdit.getText()
							.getSpanStart(span), lastFocusEdit.getText()
							.getSpanEnd(span), lastFocusEdit.getText()
							.getSpanFlags(span));
				}
			}
			lastFocusEdit.setText(spannableString1);
			// The same range stays selected so it can be restyled again.
			lastFocusEdit.setSelection(startSelection, endSelection);

			spans = (Object[]) spannableString1.getSpans(0,
					spannableString1.length(), Object.class);
			for (int i = 0; i < spans.length; i++) {
				Object span = spans[i];
				if (span instanceof StyleSpan) {
					int spanStart = lastFocusEdit.getText()
							.getSpanStart(span);
					int spanEnd = lastFocusEdit.getText().getSpanEnd(span);
					Logger.d("", "\u5b57\u4f53\u6837\u5f0f"
							+ lastFocusEdit.getText().getSpanFlags(span) + ":\u4f4d\u7f6e"
							+ spanStart + "," + spanEnd);
				}
				if (span instanceof UnderlineSpan) {
					int spanStart = lastFocusEdit.getText()
							.getSpanStart(span);
					int spanEnd = lastFocusEdit.getText().getSpanEnd(span);
					Logger.d("", "\u4e0b\u5212\u7ebf\u6837\u5f0f"
							+ lastFocusEdit.getText().getSpanFlags(span) + ":\u4f4d\u7f6e"
							+ spanStart + "," + spanEnd);
				}
				if (span instanceof ForegroundColorSpan) {
					int spanStart = lastFocusEdit.getText()
							.getSpanStart(span);
					int spanEnd = lastFocusEdit.getText().getSpanEnd(span);
					Logger.d("", "\u989c\u8272\u6837\u5f0f"
							+ lastFocusEdit.getText().getSpanFlags(span) + ":\u4f4d\u7f6e"
							+ spanStart + "," + spanEnd);
				}
			}
		}
	}

	public void addEmoji(String emoji) {
		// The code is inserted at the cursor, then the whole row is rescanned for emoticon
		// patterns; the copy of the text keeps the existing spans.
		int startSelection = lastFocusEdit.getSelectionStart();
		lastFocusEdit.getText().insert(startSelection, emoji);
		SpannableString spannableString1 = new SpannableString(
				lastFocusEdit.getText());
		for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannableString1);
			while (matcher.find()) {
				boolean set = true;
				for (MyImageSpan span : spannableString1.getSpans(
						matcher.start(), matcher.end(), MyImageSpan.class))
					if (spannableString1.getSpanStart(span) >= matcher
							.start()
							&& spannableString1.getSpanEnd(span) <= matcher
									.end())
						spannableString1.removeSpan(span);
					else {
						set = false;
						break;
					}
				if (set) {
					spannableString1.setSpan(
							new MyImageSpan(context, entry.getValue()),
							matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		lastFocusEdit.setText(spannableString1);
		// The cursor goes right after the inserted code.
		lastFocusEdit.setSelection(startSelection + emoji.length());

	}

	public void deleteExpression() {
		if (!TextUtils.isEmpty(lastFocusEdit.getText())) {

			int selectionStart;
			String text = "";
			selectionStart = lastFocusEdit.getSelectionStart();
			// With the cursor at 0 in a non-empty row nothing is deleted.
			if (selectionStart > 0) {
				text = lastFocusEdit.getText().toString()
						.substring(0, selectionStart);
				// A bracket token just before the cursor is removed whole when
				// SmileUtils.containsKey2 accepts it. For "hi[abc]" with the cursor at 7, tempStr
				// is "[abc]" and an accepted token leaves "hi"; otherwise only the "]" goes.
				// lastIndexOf searches the whole text before the cursor.
				if (text.endsWith("]")) {
					int start = text.lastIndexOf("[");
					if (start != -1) {
						String tempStr = text.substring(start, selectionStart)
								.toString();
						if (SmileUtils.containsKey2(tempStr))
							lastFocusEdit.getEditableText().delete(start,
									selectionStart);
						else
							lastFocusEdit.getEditableText().delete(
									selectionStart - 1, selectionStart);
						return;
					}
				}
				lastFocusEdit.getEditableText().delete(selectionStart - 1,
						selectionStart);
			}
		} else {
			// An empty row behaves like backspace at position 0: it joins the row above or removes
			// the media block above it.
			onBackspacePress(lastFocusEdit);
		}
	}

	public void addLink(final String urlString, String urlName) {
		// With no name, the URL itself becomes the link text.
		if (TextUtils.isEmpty(urlName)) {
			urlName = urlString;
		}
		Logger.d("\u6dfb\u52a0\u8d85\u94fe\u63a5", urlName + ":" + urlString);
		int startSelection = lastFocusEdit.getSelectionStart();
		// The name is inserted as text at the cursor and the clickable span then covers exactly
		// those characters.
		lastFocusEdit.getText().insert(startSelection, urlName);
		SpannableString spannableString1 = new SpannableString(
				lastFocusEdit.getText());
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				final EditText mEdit = (EditText) widget;
				final int p1 = mEdit.getText().getSpanStart(this);
				final int p2 = mEdit.getText().getSpanEnd(this);
				String linkUrl = linkMap.get(this);
				String linkword = mEdit.getText().toString()
						.substring(p1, p2);
				alert = DialogUtil.showLink(context, "\u4fee\u6539\u94fe\u63a5",
						new DialogUtil.LinkListener() {

							@Override
							public void onSure(String linkUrl, String linkName) {
								alert.dismiss();
								mEdit.getText()
										.replace(p1, p2, linkName);
								SpannableString ss = new SpannableString(
										mEdit.getText());
								ClickableSpan[] myClickableSpans = ss
										.getSpans(p1, p1,
												ClickableSpan.class);
								// The span touching p1 is set again to cover the new name, and its
								// URL is updated in linkMap.
								if (myClickableSpans.length != 0) {
									ss.setSpan(
											myClickableSpans[0],
											p1,
											p1 + linkName.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									linkMap.put(myClickableSpans[0], linkUrl);
								}
								mEdit.setText(ss);
								mEdit.requestFocus();
								mEdit.setSelection(p1 + linkName.length(),
										p1 + linkName.length());
							}
						}, linkUrl, linkword, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								mEdit.requestFocus();
								mEdit.setSelection(p2, p2);
							}
						});
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.parseColor("#007aff"));
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}
		};
		// The URL is stored against the span object; buildEditData later finds it by that object.
		linkMap.put(clickable, urlString);
		spannableString1.setSpan(clickable, startSelection,
				startSelection + urlName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		lastFocusEdit.setText(spannableString1);
	}

	public void insertMedia(final ArrayList<MediaEntity> mediaList) {
		// Runs through post, after pending UI work. Each item splits the focused row at its cursor
		// and goes in front of the tail. Starting from "ab|cd" with two images the rows become
		// "ab", image, "", image, "cd", because the second split happens at the tail's cursor
		// position 0.
		super.post(new Runnable() {
			@Override
			public void run() {
				// Forces the body style for the rows the splits create.
				textStyle = 3;
				for (int i = 0; i < mediaList.size(); i++) {
					MediaEntity ml = mediaList.get(i);
					if (ml.type == 1) {

						// After the split lastFocusEdit is the tail row, so its index is where the
						// media goes.
						onEnterPress(lastFocusEdit, true);
						int index = allLayout.indexOfChild((View) lastFocusEdit
								.getParent());

						addImageViewAtIndex(index, ml);
					} else if (ml.type == 2) {

						onEnterPress(lastFocusEdit, true);
						int index = allLayout.indexOfChild((View) lastFocusEdit
								.getParent());
						addVedioViewAtIndex(index, ml);
					} else if (ml.type == 3) {

						onEnterPress(lastFocusEdit, true);
						int index = allLayout.indexOfChild((View) lastFocusEdit
								.getParent());
						addAudioViewAtIndex(index, ml);
					}
				}
			}
		});

	}

	/**
	 * 插入一段数据
	 * 
	 * @param mixBeanList
	 * @param clear
	 */
	public void insertData(final ArrayList<MixedBean> mixBeanList,
			final boolean clear) {
		super.post(new Runnable() {
			@Override
			public void run() {
				// A clear removes every row, so the beans rebuild the editor from index 0.
				if (clear) {
					allLayout.removeAllViews();
					lastFocusEdit = null;
				}
				// Item i goes at index + i + 1, placing the beans in order after the focused row:
				// with the focused row at 2, three beans land at 3, 4 and 5, and after a clear at
				// 0, 1 and 2.
				int index = lastFocusEdit == null ? -1 : allLayout
						.indexOfChild((View) lastFocusEdit.getParent());
				for (int i = 0; i < mixBeanList.size(); i++) {
					MixedBean mixBean = mixBeanList.get(i);
					if (mixBean.mixedtype == 0) {// 文字
						addEditViewAtIndex((index + i + 1), mixBean);
					} else {
						if (mixBean.media.type == 1) {

							addImageViewAtIndex((index + i + 1), mixBean.media);
						}
						if (mixBean.media.type == 2) {
							addVedioViewAtIndex((index + i + 1), mixBean.media);
						}
						if (mixBean.media.type == 3) {

							addAudioViewAtIndex((index + i + 1), mixBean.media);
						}
					}
				}
			}
		});

	}

	public class RichTextHandler implements Html.TagHandler {

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {

		}

	}

}
